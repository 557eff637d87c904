/*
 * Abstract player that views drive through one API, whatever engine a subclass wraps. Subclasses
 * implement data source, preparation, transport, surface, volume and rate calls, and fire the
 * listener fields stored here when their engine reports. Each listener kind has exactly one slot:
 * a setter replaces any earlier listener, and passing null clears it.
 */
package base;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The player that the views drive. A subclass wraps an engine, fires the listeners held here and
 * implements the abstract calls.
 */
public abstract class IVideoPlayer {

    /**
     * Protected so that subclasses can fire them. They are null until set, so a subclass has to
     * check before calling one.
     */
    protected OnPreparedListener mOnPreparedListener;
    protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    protected OnCompletionListener mOnCompletionListener;
    protected OnErrorListener mOnErrorListener;
    protected OnInfoListener mOnInfoListener;
    protected OnBufferingUpdateListener mOnBufferingUpdateListener;
    protected OnSeekCompleteListener mOnSeekCompleteListener;
    protected OnPlayStateChangeListener mOnPlayStateChangeListener;

    public abstract void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException;

    public abstract void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, IllegalStateException;

    public abstract float getVideoAspectRatio();

    public abstract void prepare() throws IOException, IllegalStateException;

    public abstract void prepareAsync() throws IllegalStateException;

    public abstract void start() throws IllegalStateException;

    public abstract void pause() throws IllegalStateException;

    public abstract void stop() throws IllegalStateException;

    public abstract void reset();

    public abstract boolean isPlaying();

    public abstract void seekTo(int msec) throws IllegalStateException;

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void release();

    public abstract void safeRelease();

    public abstract void setRate(float rate);

    public abstract void setVolume(float leftVolume, float rightVolume);

    /**
     * Two ways to attach output: a SurfaceHolder, or a bare Surface such as the one
     * RenderTextureView hands over through IRender.IRenderHolder.bindPlayer.
     */
    public abstract void setDisplay(SurfaceHolder sh);

    public abstract void setSurface(Surface surface);

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract long getNetSpeed();

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
        mOnPlayStateChangeListener = listener;
    }

    /**
     * Each callback receives the player that fired it, so one listener object can serve several
     * players.
     */
    public interface OnPreparedListener {
        void onPrepared(IVideoPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IVideoPlayer mp, int width, int height);
    }

    public interface OnCompletionListener {
        void onCompletion(IVideoPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(IVideoPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(IVideoPlayer mp, int what, int extra);
    }

    /**
     * Unlike the other listeners it has three callbacks, so an implementer must supply all three,
     * even when it only needs the percentage.
     */
    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(IVideoPlayer mp, int percent);

        void onBufferStart();

        void onBufferEnd();
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(IVideoPlayer mp);
    }

    /**
     * None of these five callbacks receives the player, so a listener shared by several players
     * has to keep its own reference.
     */
    public interface OnPlayStateChangeListener {
        void onOpenVideo();

        void onStartEvent();

        void onPauseEvent();

        void onMediaPause();

        void onFirstPlay();
    }
}
