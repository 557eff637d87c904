/*
 * Shows one network or local video per view on a TextureView, driving a single IJK-backed player
 * at a time and passing its callbacks on to listeners the app sets. setVideoPath and setVideoURI
 * store the source, then openVideo releases any earlier player, builds a new one, wires the
 * internal listeners and calls prepare. When preparation ends, onPrepared binds the render holder,
 * starts playback, applies any pending seek and, by default, pauses half a second later so the
 * first frame stays on screen. The render callback sets the holder when the surface appears and
 * clears it when the surface goes; binding runs both there and in onPrepared, so the player
 * reaches the surface whichever event comes last. start, pause, seekTo and the queries touch the
 * player only while isInPlaybackState holds, and otherwise record a target state or a pending
 * position.
 */
package io.vov.vitamio.listvideo;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;

import base.IBaseVideoView;
import base.IVideoPlayer;

import com.zaltenex.ijkwrapper.IJKMediaPlayer;
import com.yy.android.educommon.log.YLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import render.IRender;
import render.RenderTextureView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ListVideoView extends RenderTextureView
        implements IBaseVideoView {

    public static final String TAG = "ListVideoView";

    /**
     * Only PREPARED, PLAYING and PAUSED count as playback states; ERROR comes from the error
     * listener or a failed openVideo, and IDLE from release.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;

    /**
     * Told of surface creation before the holder is stored, and of destruction before it is
     * cleared.
     */
    private SurfaceEventListener mSurfaceEventListener;
    // mCurrentState is a VideoView object's current state.
    // mTargetState is the state that a method caller intends to reach.
    // For instance, regardless the VideoView object's current state,
    // calling pause() intends to bring the object to a target state
    // of STATE_PAUSED.
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;

    // All the stuff we need for playing and showing a video
    private IVideoPlayer mMediaPlayer = null;
    /**
     * Width and height stay 0 until a size callback or onPrepared fills them, so isVerticalVideo
     * is false until then.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Cached duration in ms, where -1 means not yet known; openVideo resets it, and so does
     * getDuration when called outside a playback state.
     */
    private long mDuration;

    private IVideoPlayer.OnCompletionListener mOnCompletionListener;
    private IVideoPlayer.OnPreparedListener mOnPreparedListener;
    private IVideoPlayer.OnErrorListener mOnErrorListener;
    private IVideoPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    /**
     * Handed straight to each new player in openVideo, so setting it later takes effect only from
     * the next openVideo.
     */
    private IVideoPlayer.OnPlayStateChangeListener mOnPlayStateChangeListener;
    private IVideoPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private long mSeekWhenPrepared; // recording the seek position while preparing
    private Uri mUri;

    /**
     * Stays 0 until setRate is called; only a positive value is reapplied to each newly built
     * player.
     */
    private float mCurrentPlayRate; //当前播放速率

    /**
     * Example: 720x1280 gives true, while 1280x720 and 0x0 give false.
     */
    public boolean isVerticalVideo() {
        return mVideoWidth > 0 && mVideoHeight > 0 && mVideoHeight > mVideoWidth;
    }

    public void onResume() {

    }

    public void onStart() {

    }

    public void onPause() {

    }

    /**
     * Recorded as a target even before preparation, because pause stores STATE_PAUSED whatever the
     * current state.
     */
    public void onStop() {
        pause();
    }

    /**
     * Forwards the view's current player to the app rather than the callback's own argument.
     */
    private IVideoPlayer.OnCompletionListener mCompletionListener = new IVideoPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IVideoPlayer mp) {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mMediaPlayer);
            }
        }
    };

    /**
     * Every size is stored, but only a portrait size (height above width) is passed on to
     * updateVideoSize.
     */
    IVideoPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IVideoPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IVideoPlayer mp, int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            if (isVerticalVideo()) {
                updateVideoSize(mVideoWidth, mVideoHeight);
            }
        }
    };

    IVideoPlayer.OnPreparedListener mPreparedListener = new IVideoPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IVideoPlayer mp) {
            YLog.info(TAG, "onPrepared : " + mTargetState);
            // The state becomes PREPARED before the app listener runs, so start or seekTo called
            // from inside it already act on the player.
            mCurrentState = STATE_PREPARED;
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mMediaPlayer);
            }
            // Read after the app listener, so during that listener getVideoWidth still returns the
            // earlier or size-callback value.
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();

            // A stored position is used once, so a later source starts from its own beginning.
            long seekToPosition = mSeekWhenPrepared; // mSeekWhenPrepared may be
            // changed after seekTo() call
            mSeekWhenPrepared = 0;

            // The surface may already exist by now, in which case this is the only point where the
            // new player gets bound to it.
            bindRenderHolder(mRenderHolder);
            // Playback starts before the pending seek, so seekTo runs in a playback state and goes
            // straight to the player.
            start();
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }

            // Pause shortly after starting so the first frame is shown
            if (pausesOnFirstFrame()) {
                // After 500 ms, pause checks the state again, so a player that was released or
                // already paused in the meantime is left alone.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pause();
                    }
                }, 500);
            }
        }
    };

    /**
     * A list shows each video's first frame and waits; a player view that plays on returns false.
     */
    protected boolean pausesOnFirstFrame() {
        return true;
    }
    private boolean mHardwareDecoder = false;
    private int mBufSize;
    /**
     * Used both to build the player and to find the external cache directory.
     */
    private Context mContext;

    /**
     * Set by onSurfaceCreated and cleared by onSurfaceDestroy; bindRenderHolder does nothing while
     * it is null.
     */
    private IRender.IRenderHolder mRenderHolder;
    private IVideoPlayer.OnErrorListener mErrorListener = new IVideoPlayer.OnErrorListener() {
        @Override
        public boolean onError(IVideoPlayer mp, int framework_err,
                               int impl_err) {
            YLog.error(TAG, "MediaPlayer Error: %d, %d", framework_err, impl_err);

            // Both states are set, so isInPlaybackState stays false until release or a new
            // openVideo.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;

            /* If an error handler has been supplied, use it and finish. */
            if (mOnErrorListener != null) {
                return mOnErrorListener.onError(mMediaPlayer, framework_err, impl_err);
            }

            // With no app listener the error counts as handled.
            return true;
        }

    };
    /**
     * Local sources suppress the percentage and buffer-start events, but onBufferEnd is forwarded
     * for every source.
     */
    private IVideoPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IVideoPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IVideoPlayer mp, int percent) {
            if (isLocalVideo()) {
                return;
            }
            if (null != mOnBufferingUpdateListener) {
                mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }

        @Override
        public void onBufferStart() {
            if (isLocalVideo()) {
                return;
            }

            if (null != mOnBufferingUpdateListener) {
                mOnBufferingUpdateListener.onBufferStart();
            }
        }

        @Override
        public void onBufferEnd() {
            if (null != mOnBufferingUpdateListener) {
                mOnBufferingUpdateListener.onBufferEnd();
            }
        }
    };

    @Override
    public void setOnPlayStateChangeListener(IVideoPlayer.OnPlayStateChangeListener onPlayStateChangeListener) {
        mOnPlayStateChangeListener = onPlayStateChangeListener;
    }
    /**
     * The app's seek listener receives the view's current player, not the callback's argument.
     */
    private IVideoPlayer.OnSeekCompleteListener mSeekCompleteListener = new IVideoPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IVideoPlayer mp) {
            if (null != mOnSeekCompleteListener) {
                mOnSeekCompleteListener.onSeekComplete(mMediaPlayer);
            }
        }
    };

    public ListVideoView(Context context) {
        super(context);
        initVideoView(context);
    }

    public ListVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    /**
     * Focus lets onKeyDown receive media keys; inside an Activity, the volume keys are made to
     * control the music stream.
     */
    private void initVideoView(Context ctx) {

        mContext = ctx;
        mVideoWidth = 0;
        mVideoHeight = 0;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        addTextureView();
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;

        if (ctx instanceof Activity) {
            ((Activity) ctx).setVolumeControlStream(
                    AudioManager.STREAM_MUSIC);
        }
    }

    private void bindRenderHolder(IRender.IRenderHolder holder) {
        if (null != holder) {
            holder.bindPlayer(mMediaPlayer);
        }
    }

    private IRender.IRenderCallback mRenderCallback = new IRender.IRenderCallback() {
        @Override
        public void onSurfaceCreated(IRender.IRenderHolder holder, int width, int height) {
            if (mSurfaceEventListener != null) {
                mSurfaceEventListener.onSurfaceCreated();
            }
            // Stored so that a later onPrepared can bind the player to this surface.
            mRenderHolder = holder;
            // Binds at once when a player already exists, which covers a surface that appears
            // after preparation.
            bindRenderHolder(mRenderHolder);
        }

        @Override
        public void onSurfaceChanged(IRender.IRenderHolder holder, int format, int width, int height) {

        }

        @Override
        public void onSurfaceDestroy(IRender.IRenderHolder holder) {
            if (mSurfaceEventListener != null) {
                mSurfaceEventListener.onSurfaceDestroy();
            }

            // Cleared so that a later onPrepared does not bind to a destroyed surface.
            mRenderHolder = null;
        }
    };

    private void addTextureView() {
        setRenderCallback(mRenderCallback);
    }

    @Override
    public IVideoPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    private boolean isLocalVideo = false;

    public boolean isLocalVideo() {
        return isLocalVideo;
    }

    /**
     * 根据视频路径的特点，初始化isLocalVideo来说明是否为本地视频
     */
    public void initLocalVideoParam(String videoPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            // 非http/https地址视为本地视频
            if (!videoPath.startsWith("http://") && !videoPath.startsWith("https://")) {
                isLocalVideo = true;
            } else {
                isLocalVideo = false;
            }
        } else {
            isLocalVideo = false;
        }

    }

    public void setVideoPath(String path) {
        // The local flag is updated before the empty check, so an empty path resets it but leaves
        // the current player untouched.
        initLocalVideoParam(path);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (!isLocalVideo) {
            setVideoURI(Uri.parse(path));
        } else {
            setVideoURI(Uri.parse(path));
        }
    }

    public void setVideoURI(Uri uri) {
        // A null URI makes openVideo return before release, so any player already running is kept.
        mUri = uri;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Without a player this does nothing; otherwise the player is paused and then released, which
     * returns both states to IDLE.
     */
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            setKeepScreenOn(false);
            mMediaPlayer.pause();
            release();
        }
    }

    private void openVideo() {
        // Locks the view so that two opens cannot interleave release and setup.
        synchronized (this) {
            if (mUri == null) {
                // not ready for playback just yet, will try again later
                return;
            }
            // Release comes first so at most one player exists; it also resets both states to
            // IDLE.
            release();
            try {
                mDuration = -1;
                IJKMediaPlayer ijkMediaPlayer = new IJKMediaPlayer(mContext, false);
                // The cache directory is set only when external storage gives one; otherwise the
                // player keeps its own default.
                if (null != mContext.getExternalCacheDir()) {
                    ijkMediaPlayer.setCacheFileDir(mContext.getExternalCacheDir().getAbsolutePath());
                }
                mMediaPlayer = ijkMediaPlayer;
                mMediaPlayer.setOnPreparedListener(mPreparedListener);
                mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
                mMediaPlayer.setOnCompletionListener(mCompletionListener);
                mMediaPlayer.setOnInfoListener(new IVideoPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(IVideoPlayer mp, int what, int extra) {
                        if (IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED == what) {
                            // The rotation reported by the player, given in extra, is applied to
                            // this whole view.
                            ListVideoView.this.setRotation(extra);
                        }
                        // Returning false reports the info event as not handled here.
                        return false;
                    }
                });
                mMediaPlayer.setOnErrorListener(mErrorListener);
                mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
                mMediaPlayer.setOnPlayStateChangeListener(mOnPlayStateChangeListener);
                mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);

                // A surface that is already available is attached at once; otherwise the render
                // callback binds one later.
                if (getSurface() != null) {
                    mMediaPlayer.setSurface(getSurface());
                }
                if (mCurrentPlayRate > 0) {
                    mMediaPlayer.setRate(mCurrentPlayRate);
                }
                attachSurfaceView();
                YLog.info(TAG, " setDataSource : " + mUri);
                mMediaPlayer.setDataSource(mContext, mUri);
                // Until onPrepared, isInPlaybackState() is false: a caller's start() and seekTo()
                // are deferred and carried out there.
                mCurrentState = STATE_PREPARING;
                mMediaPlayer.prepare();
            } catch (IOException | IllegalArgumentException | IllegalStateException ex) {
                // On failure, both states become ERROR and the internal error listener passes the
                // problem on to the app's listener.
                YLog.error("", "Unable to open content: " + mUri, ex);
                mCurrentState = STATE_ERROR;
                mTargetState = STATE_ERROR;
                mErrorListener.onError(mMediaPlayer, 1, 0);
                return;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    public void setOnPreparedListener(IVideoPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IVideoPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IVideoPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    @Override
    public void setOnBufferingUpdateListener(IVideoPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    @Override
    public void setOnSeekCompleteListener(IVideoPlayer.OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }


    /**
     * Only a player that exists is released; the pending seek and the stored rate survive for the
     * next openVideo.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.safeRelease();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, volume, menu and call keys always fall through to the superclass.
        boolean isKeyToMediaController = (keyCode != KeyEvent.KEYCODE_BACK)
                && (keyCode != KeyEvent.KEYCODE_VOLUME_UP)
                && (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
                && (keyCode != KeyEvent.KEYCODE_MENU)
                && (keyCode != KeyEvent.KEYCODE_CALL)
                && (keyCode != KeyEvent.KEYCODE_ENDCALL);
        // Outside a playback state, every key goes to the superclass.
        if (isInPlaybackState() && isKeyToMediaController) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || keyCode == KeyEvent.KEYCODE_SPACE) {
                if (mMediaPlayer.isPlaying()) {
                    pause();
                } else {
                    start();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (!mMediaPlayer.isPlaying()) {
                    start();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (mMediaPlayer.isPlaying()) {
                    pause();
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void attachSurfaceView() {
    }

    private void detachSurfaceView() {
    }


    public void start() {
        // Outside a playback state only the target is recorded, and the start actually happens in
        // onPrepared.
        if (isInPlaybackState()) {
            YLog.debug(TAG, "=========Player start");
            setKeepScreenOn(true);
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            // The player itself tells mOnPlayStateChangeListener of each start and pause.
            // Adding or removing a listener from inside onMediaStart or onMediaPause changes the
            // list mid-iteration and throws ConcurrentModificationException.
            for (OnPlayEventListener listener : mOnPlayEventListeners) {
                listener.onMediaStart();
            }
        }
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState()) {
            YLog.debug(TAG, "=========Player pause");
            setKeepScreenOn(false);
            // The state and the pause events change only if the player was really playing, but
            // keep-screen-on is cleared either way.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mCurrentState = STATE_PAUSED;
                for (OnPlayEventListener listener : mOnPlayEventListeners) {
                    listener.onMediaPause();
                }
            }
        }
        mTargetState = STATE_PAUSED;
    }

    public void resume() {
    }

    @Override
    public long getDuration() {
        // The first positive value is cached; a value of 0 or less is fetched again on every call.
        if (isInPlaybackState()) {
            if (mDuration > 0) {
                return mDuration;
            }
            mDuration = mMediaPlayer.getDuration();
            return mDuration;
        }
        mDuration = -1;
        return mDuration;
    }

    @Override
    public long getCurrentPosition() {
        if (isInPlaybackState()) {
            return mMediaPlayer.getCurrentPosition();
        }
        // Outside a playback state the position reads as 0.
        return 0;
    }

    @Override
    public void seekTo(long msec) {
        if (isInPlaybackState()) {
            // Example: seekTo(0) or seekTo(-5) while playing moves to 1000 ms, and a pending -5
            // passes through here from onPrepared and does the same.
            if (msec <= 0) {
                msec = 1000;
            }
            // The position is narrowed to an int number of milliseconds.
            mMediaPlayer.seekTo((int) msec);
        } else {
            // Stored raw and used once in onPrepared, where a stored 0 means no seek.
            mSeekWhenPrepared = msec;
        }
        // The app's listener hears the seek once the player has finished it (mSeekCompleteListener).
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Without a player the volume is dropped and not reapplied to the next one.
        if (null != mMediaPlayer) {
            mMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setBufferSize(int bufSize) {
        mBufSize = bufSize;
    }

    /**
     * @return true if the mMediaPlayer is in a valid state (among
     * "Prepared", "Started" and "Paused").
     */
    @Override
    public boolean isInPlaybackState() {
        return (mMediaPlayer != null &&
                (mCurrentState == STATE_PREPARED
                        || mCurrentState == STATE_PLAYING
                        || mCurrentState == STATE_PAUSED));
    }

    @Override
    public void setPosition(long startPosition) {
        mSeekWhenPrepared = startPosition;
    }

    @Override
    public void setRate(float rate) {
        if (null != mMediaPlayer) {
            mMediaPlayer.setRate(rate);
        }
        mCurrentPlayRate = rate;
    }

    @Override
    public float getCurrentPlayRate() {
        return mCurrentPlayRate;
    }

    public void setSurfaceEventListener(SurfaceEventListener observer) {
        mSurfaceEventListener = observer;
    }

    /**
     * Lets the app follow the surface's life apart from the player.
     */
    public interface SurfaceEventListener {
        void onSurfaceCreated();

        void onSurfaceDestroy();
    }

    /**
     * Listeners are kept in the order they were added, are called in that order, and can be
     * replaced by subclasses.
     */
    protected List<OnPlayEventListener> mOnPlayEventListeners = new ArrayList<>();

    @Override
    public void addOnPlayEventListener(OnPlayEventListener onPlayEventListener) {
        // A listener already present, judged by equals, is not added a second time.
        if (!mOnPlayEventListeners.contains(onPlayEventListener)) {
            mOnPlayEventListeners.add(onPlayEventListener);
        }
    }

    @Override
    public void removeOnPlayEventListener(OnPlayEventListener onPlayEventListener) {
        // Removing a listener that is not in the list does nothing.
        mOnPlayEventListeners.remove(onPlayEventListener);
    }

}
