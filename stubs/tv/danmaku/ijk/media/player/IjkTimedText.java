// Stand-in for the native ijk engine's subtitle text, which is not rebuilt here.
package tv.danmaku.ijk.media.player;

/**
 * Keeps only the text, whereas ijkplayer's IjkTimedText also holds bounds.
 */
public final class IjkTimedText {
    private final String mText;

    public IjkTimedText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
