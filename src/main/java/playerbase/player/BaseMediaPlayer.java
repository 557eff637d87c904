/*
 * Engine-neutral player base. Subclasses implement the transport and surface methods and record
 * their state through updateStatus. They report through submitPlayerEvent, submitErrorEvent and
 * submitBufferingUpdate, each of which forwards to at most one listener. Callers read the state
 * with getState and register listeners with the setters; when a kind has no listener, its events
 * are dropped.
 */
package playerbase.player;

import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;

import base.BasePlayListItem;

/**
 * Base of a playerbase player: it keeps the state and submits numbered
 * player, error and buffering events to the listeners a caller sets.
 * States: END -2, ERROR -1, IDLE 0, INITIALIZED 1, PREPARED 2, STARTED 3, PAUSED 4, STOPPED 5,
 * PLAYBACK_COMPLETE 6.
 */
public abstract class BaseMediaPlayer {

    /**
     * Starts at 0, IDLE. Only subclasses change it, through updateStatus, which stores any int
     * without checking that it is one of the listed states.
     */
    private int mState = 0;

    /**
     * One listener per kind: setting another replaces the earlier one, and null turns that kind of
     * event off.
     */
    private OnPlayerEventListener mOnPlayerEventListener;
    private OnErrorEventListener mOnErrorEventListener;
    private OnBufferingListener mOnBufferingListener;

    public abstract void setDataSource(BasePlayListItem dataSource);

    public abstract void start();

    public abstract void start(int msc);

    public abstract void pause();

    public abstract void resume();

    public abstract void seekTo(int msc);

    public abstract void stop();

    public abstract void reset();

    public abstract boolean isPlaying();

    public abstract boolean isPaused();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void destroy();

    public abstract void setDisplay(SurfaceHolder sh);

    public abstract void setSurface(Surface surface);

    public abstract void setVolume(float left, float right);

    public abstract void setSpeed(float speed);

    public abstract int getBufferPercentage();

    public abstract int getAudioSessionId();

    public abstract long getNetSpeed();

    public abstract void disableVideo(boolean disable);

    public abstract void disableAudio(boolean disable);

    /** The base keeps nothing here; a player hands the flag to its engine. */
    public void setLooping(boolean looping) {
    }

    /**
     * Final, so getState always returns exactly the last value passed here.
     */
    protected final void updateStatus(int status) {
        mState = status;
    }

    public int getState() {
        return mState;
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        mOnPlayerEventListener = listener;
    }

    public void setOnErrorEventListener(OnErrorEventListener listener) {
        mOnErrorEventListener = listener;
    }

    public void setOnBufferingListener(OnBufferingListener listener) {
        mOnBufferingListener = listener;
    }

    /**
     * The listener runs synchronously inside this call on the caller's thread, so a listener that
     * calls back into the player re-enters it.
     */
    protected final void submitPlayerEvent(int eventCode, Bundle bundle) {
        if (mOnPlayerEventListener != null) {
            mOnPlayerEventListener.onPlayerEvent(eventCode, bundle);
        }
    }

    protected final void submitErrorEvent(int eventCode, Bundle bundle) {
        if (mOnErrorEventListener != null) {
            mOnErrorEventListener.onErrorEvent(eventCode, bundle);
        }
    }

    /**
     * The percentage is forwarded as given, with no range check.
     */
    protected final void submitBufferingUpdate(int bufferPercentage, Bundle extra) {
        if (mOnBufferingListener != null) {
            mOnBufferingListener.onBufferingUpdate(bufferPercentage, extra);
        }
    }

    public interface OnPlayerEventListener {
        void onPlayerEvent(int eventCode, Bundle bundle);
    }

    public interface OnErrorEventListener {
        void onErrorEvent(int errorCode, Bundle bundle);
    }

    public interface OnBufferingListener {
        void onBufferingUpdate(int bufferPercentage, Bundle extra);
    }
}
