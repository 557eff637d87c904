/*
 * Pairs a definition code with the URL for that quality and carries both through a Parcel, writing
 * the code and then the URL and reading them back in that order. The ULTRA, HD and STANDARTD
 * constants are the codes SimplePlayListItem uses as map keys and in its URL fallback order.
 */
package base;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoDefinition implements Parcelable {

    /**
     * 超清
     */
    public static final int ULTRA = 1;
    /**
     * 高清
     */
    public static final int HD = 2;
    /**
     * 标清
     */
    public static final int STANDARTD = 3;

    private int definition;
    private String videoUrl;

    public VideoDefinition() {
    }

    /**
     * Nothing checks that definition is one of the three constants or that videoUrl is non-empty;
     * SimplePlayListItem treats a null or empty URL as absent.
     */
    public VideoDefinition(int definition, String videoUrl) {
        this.definition = definition;
        this.videoUrl = videoUrl;
    }

    protected VideoDefinition(Parcel in) {
        definition = in.readInt();
        videoUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(definition);
        dest.writeString(videoUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoDefinition> CREATOR = new Creator<VideoDefinition>() {
        @Override
        public VideoDefinition createFromParcel(Parcel in) {
            return new VideoDefinition(in);
        }

        @Override
        public VideoDefinition[] newArray(int size) {
            return new VideoDefinition[size];
        }
    };

    public int getDefinition() {
        return definition;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
