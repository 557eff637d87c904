/*
 * Holds one playlist entry (a name, a start position and a map from definition code to
 * VideoDefinition) and picks which URL to play from that map. The map is keyed by each
 * VideoDefinition's own code. Every URL chooser reads it through getVideoUrlByDefinition and falls
 * back in the order ULTRA, HD, STANDARTD. The Parcel constructor and writeToParcel must keep the
 * same field order: name, start position, entry count, then key/value pairs.
 */
package base;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SimplePlayListItem implements BasePlayListItem {

    protected String name;
    protected long mStartPlayPosition;
    //当前播放地址的清晰度
    protected int playUrlDefinition;
    //支持的清晰度
    protected HashMap<Integer, VideoDefinition> mSupportVideoDefinitions = new HashMap<>();

    public SimplePlayListItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and a count of 0 leaves the map
     * empty. Only the name, start position and map are restored, so playUrlDefinition starts at 0
     * on the rebuilt item.
     */
    protected SimplePlayListItem(Parcel in) {
        name = in.readString();
        mStartPlayPosition = in.readLong();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            int key = in.readInt();
            VideoDefinition value = in.readParcelable(VideoDefinition.class.getClassLoader());
            mSupportVideoDefinitions.put(key, value);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(mStartPlayPosition);
        // The count goes first so the reader knows how many key/value pairs to read before
        // stopping.
        dest.writeInt(mSupportVideoDefinitions.size());
        for (Map.Entry<Integer, VideoDefinition> entry : mSupportVideoDefinitions.entrySet()) {
            dest.writeInt(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SimplePlayListItem> CREATOR = new Creator<SimplePlayListItem>() {
        @Override
        public SimplePlayListItem createFromParcel(Parcel in) {
            return new SimplePlayListItem(in);
        }

        @Override
        public SimplePlayListItem[] newArray(int size) {
            return new SimplePlayListItem[size];
        }
    };

    /**
     * Returns the live map, so changes the caller makes show up in this item.
     */
    public HashMap<Integer, VideoDefinition> getSupportVideoDefinitions() {
        return mSupportVideoDefinitions;
    }

    /**
     * Keys the entry by its own definition code, so adding a second entry with the same code
     * replaces the first.
     */
    public void addSupportVideoDefinition(VideoDefinition videoDefinition) {
        mSupportVideoDefinitions.put(videoDefinition.getDefinition(), videoDefinition);
    }

    /**
     * Keeps the given map itself as the backing store, so later changes to it through the caller's
     * reference are seen here.
     */
    public void setSupportVideoDefinitions(HashMap<Integer, VideoDefinition> supportVideoDefinitions) {
        mSupportVideoDefinitions = supportVideoDefinitions;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartPlayPosition() {
        return mStartPlayPosition;
    }

    public void setStartPlayPosition(long startPlayPosition) {
        mStartPlayPosition = startPlayPosition;
    }

    // 根据默认清晰度选择播放地址，默认地址必须存在，否则选个有的地址
    public String getPlayVideoUrl(int defaultVideoDefinition) {
        // 先获取默认清晰度地址，有则用，没有则根据如下优先级选择一个
        if (!TextUtils.isEmpty(getVideoUrlByDefinition(defaultVideoDefinition))) {
            return getVideoUrlByDefinition(defaultVideoDefinition);
        }
        // 优先获取超清，其次为高清， 最后为标清
        if (!TextUtils.isEmpty(getVideoUrlByDefinition(VideoDefinition.ULTRA))) {
            // Example: the default is HD with no URL but ULTRA has one, so the ULTRA URL is
            // returned here. Unlike getDefaultVideoUrl, this path leaves playUrlDefinition
            // unchanged.
            return getVideoUrlByDefinition(VideoDefinition.ULTRA);
        }

        if (!TextUtils.isEmpty(getVideoUrlByDefinition(VideoDefinition.HD))) {
            return getVideoUrlByDefinition(VideoDefinition.HD);
        }

        if (!TextUtils.isEmpty(getVideoUrlByDefinition(VideoDefinition.STANDARTD))) {
            return getVideoUrlByDefinition(VideoDefinition.STANDARTD);
        }

        return null;
    }

    /**
     * Returns null both when no entry exists for the code and when the entry's URL is null.
     * Callers test the result with TextUtils.isEmpty, which treats an empty URL as absent too.
     */
    public String getVideoUrlByDefinition(int videoDefinition) {
        String videoUrl = null;
        if (mSupportVideoDefinitions.get(videoDefinition) != null) {
            videoUrl = mSupportVideoDefinitions.get(videoDefinition) != null
                    ? mSupportVideoDefinitions.get(videoDefinition).getVideoUrl() : null;
        }
        return videoUrl;
    }

    /**
     * Returns the key of an entry whose non-empty URL equals url, or -1 when none matches or url
     * is null or empty. HashMap iteration order is unspecified, so if two definitions share a URL,
     * either key may come back.
     */
    public int getVideoDefinitionByUrl(String url) {
        Iterator<Map.Entry<Integer, VideoDefinition>> iterator = mSupportVideoDefinitions.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, VideoDefinition> entry = iterator.next();
            String videoUrl = entry.getValue().getVideoUrl();
            int videoDefinition = entry.getKey();
            if (!TextUtils.isEmpty(videoUrl) && videoUrl.equals(url)) {
                return videoDefinition;
            }
        }
        return -1;
    }

    /**
     * True when at least one of ULTRA, HD or STANDARTD has a non-empty URL. Entries stored under
     * any other key are not counted.
     */
    public boolean isValidVideo() {
        return !(TextUtils.isEmpty(getVideoUrlByDefinition(VideoDefinition.ULTRA))
                && TextUtils.isEmpty(getVideoUrlByDefinition(VideoDefinition.HD))
                && TextUtils.isEmpty(getVideoUrlByDefinition(VideoDefinition.STANDARTD)));
    }

    public String getPlayVideoUrl() {
        return getDefaultVideoUrl();
    }

    /**
     * Uses the same ULTRA, HD, STANDARTD order as the fallback in getPlayVideoUrl(int), but also
     * records the chosen code in playUrlDefinition. When nothing matches, it returns null and
     * leaves playUrlDefinition as it was.
     */
    protected String getDefaultVideoUrl() {
        if (!TextUtils.isEmpty(getVideoUrlByDefinition(VideoDefinition.ULTRA))) {
            playUrlDefinition = VideoDefinition.ULTRA;
            return getVideoUrlByDefinition(VideoDefinition.ULTRA);
        }

        if (!TextUtils.isEmpty(getVideoUrlByDefinition(VideoDefinition.HD))) {
            playUrlDefinition = VideoDefinition.HD;
            return getVideoUrlByDefinition(VideoDefinition.HD);
        }

        if (!TextUtils.isEmpty(getVideoUrlByDefinition(VideoDefinition.STANDARTD))) {
            playUrlDefinition = VideoDefinition.STANDARTD;
            return getVideoUrlByDefinition(VideoDefinition.STANDARTD);
        }

        return null;
    }

}
