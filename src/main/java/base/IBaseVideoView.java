/*
 * Contract of a player view that owns an IVideoPlayer and forwards play-state, buffering and seek
 * listeners to it. It exposes duration, position, seeking, volume, start position and rate. It
 * also keeps OnPlayEventListeners that are told of starts and pauses.
 */
package base;

/**
 * A view that plays through an IVideoPlayer and reports its start and pause events.
 */
public interface IBaseVideoView {

    void setOnPlayStateChangeListener(IVideoPlayer.OnPlayStateChangeListener onPlayStateChangeListener);

    void setOnBufferingUpdateListener(IVideoPlayer.OnBufferingUpdateListener l);

    void setOnSeekCompleteListener(IVideoPlayer.OnSeekCompleteListener l);

    IVideoPlayer getMediaPlayer();

    long getDuration();

    long getCurrentPosition();

    /**
     * The position is a long in milliseconds, wider than the int that IVideoPlayer.seekTo takes.
     */
    void seekTo(long msec);

    void setVolume(float leftVolume, float rightVolume);

    boolean isInPlaybackState();

    void setPosition(long startPosition);

    void setRate(float rate);

    float getCurrentPlayRate();

    void addOnPlayEventListener(OnPlayEventListener onPlayEventListener);

    void removeOnPlayEventListener(OnPlayEventListener onPlayEventListener);

    interface OnPlayEventListener {
        void onMediaStart();

        void onMediaPause();
    }
}
