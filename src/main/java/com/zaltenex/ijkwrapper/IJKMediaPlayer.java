/*
 * Adapts an IjkMediaPlayer to the IVideoPlayer interface by passing each call to the native player
 * and relaying native callbacks to the base-class listeners, with this wrapper as the source.
 * Preparing starts two main-thread Handlers: one raises an error if loading or buffering lasts 90
 * seconds, and one logs position, buffer percent and TCP speed every 5 seconds. Release cancels
 * both and drops the native player. Paths ending in ".edu5" are also parsed as courseware
 * packages, whose lecture entries are kept sorted by timestamp for getLectureParas, and
 * setCacheFileDir must come before setDataSource for package attachments to be built.
 */
package com.zaltenex.ijkwrapper;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import base.IVideoPlayer;

import com.lorlanex.android.player.PlayerConfig;
import com.lorlanex.android.player.PlayerUriToken;
import com.yy.android.educommon.log.YLog;
import com.yy.yycwpack.IYYCourseware;
import com.yy.yycwpack.WarePara;
import com.yy.yycwpack.WareVideo;
import com.yy.yycwpack.YYCourewareCreator;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

public class IJKMediaPlayer extends IVideoPlayer {
    private static final String TAG = "IJKMediaPlayer";

    private IjkMediaPlayer ijkMediaPlayer;

    /**
     * Last buffering percentage reported by the native player; it stays -1 until the first update
     * and is logged that way.
     */
    private int mBuffering = -1;
    private BufferTimeoutCounter mBufferTimeoutCounter = new BufferTimeoutCounter();
    private PlayStatusLogger mPlayStatusLogger = new PlayStatusLogger();

    /**
     * Lecture entries from the last parsed .edu5 package, sorted by ts; reset to null at the start
     * of each parse.
     */
    private List<WarePara> lectureParas;
    private String mCacheFileDir;
    private final Context mContext;

    public IJKMediaPlayer(Context context) {
        this(context, true);
    }

    /**
     * All native listeners are wired here, once, so callbacks reach this wrapper from construction
     * on; enableLog only raises the native log level to debug.
     */
    public IJKMediaPlayer(Context context, boolean enableLog) {
        mContext = context;
        ijkMediaPlayer = new IjkMediaPlayer(context);
        if (enableLog) {
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);
        }

        ijkMediaPlayer.setOnPreparedListener(mPreparedListener);
        ijkMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
        ijkMediaPlayer.setOnCompletionListener(mCompletionListener);
        ijkMediaPlayer.setOnErrorListener(mErrorListener);
        ijkMediaPlayer.setOnInfoListener(mInfoListener);
        ijkMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        ijkMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
        ijkMediaPlayer.setOnTimedTextListener(mOnTimedTextListener);
    }

    public void setCacheFileDir(String cacheFileDir) {
        mCacheFileDir = cacheFileDir;
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
        setDataSource(mContext, Uri.parse(path));
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, IllegalStateException {
        // A path ending in .edu5 goes to the native player as a plain file path and is also parsed
        // as a courseware package. Any other URI is passed through PlayerUriToken and sent with
        // the headers from PlayerConfig.
        if (null != uri.getPath() && uri.getPath().endsWith(".edu5")) {
            ijkMediaPlayer.setDataSource(uri.getPath());

            // Reads mCacheFileDir as it is at this moment, so the cache directory must be set
            // beforehand; with none set, no attachments are built.
            getCoursewarePakVideoReadParam(uri.getPath(), mCacheFileDir);
        } else {
            ijkMediaPlayer.setDataSource(context,
                    PlayerUriToken.INSTANCE.getMtsHlsUriToken(uri),
                    PlayerConfig.INSTANCE.getHeaders());
        }

        // Applies to both branches. After it, onOpenVideo reports the source as opened, although
        // preparation has not yet begun.
        ijkMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        ijkMediaPlayer.setScreenOnWhilePlaying(true);

        if (mOnPlayStateChangeListener != null) {
            mOnPlayStateChangeListener.onOpenVideo();
        }
    }

    /**
     * Always returns 0; no ratio is worked out from the video width and height.
     */
    @Override
    public float getVideoAspectRatio() {
        return 0;
    }

    /**
     * Both prepare variants call prepareAsync, so this returns before the player is ready, and
     * readiness arrives through mPreparedListener. The buffer timeout is armed now so that a
     * source that never renders a frame still reports an error after 90 seconds.
     */
    @Override
    public void prepare() throws IOException, IllegalStateException {
        ijkMediaPlayer.prepareAsync();
        mBufferTimeoutCounter.start();
        mPlayStatusLogger.start();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        ijkMediaPlayer.prepareAsync();
        mBufferTimeoutCounter.start();
        mPlayStatusLogger.start();
    }

    @Override
    public void start() throws IllegalStateException {
        ijkMediaPlayer.start();
        if (mOnPlayStateChangeListener != null) {
            mOnPlayStateChangeListener.onStartEvent();
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        // Does nothing unless playing, so pausing twice sends the two pause callbacks only once.
        if (ijkMediaPlayer.isPlaying()) {
            ijkMediaPlayer.pause();
            if (mOnPlayStateChangeListener != null) {
                mOnPlayStateChangeListener.onPauseEvent();
            }
            if (mOnPlayStateChangeListener != null) {
                mOnPlayStateChangeListener.onMediaPause();
            }
        }
    }

    /**
     * Stop fully releases the native player rather than just halting it. After stop or reset this
     * wrapper holds no player, so a new instance is needed to play again.
     */
    @Override
    public void stop() throws IllegalStateException {
        release();
    }

    @Override
    public void reset() {
        release();
    }

    @Override
    public boolean isPlaying() {
        return ijkMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        ijkMediaPlayer.seekTo(msec);
    }

    @Override
    public long getCurrentPosition() {
        return ijkMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return ijkMediaPlayer.getDuration();
    }

    @Override
    public void release() {
        safeRelease();
    }

    /**
     * Can be called more than once: after the first call the player is null, so later calls only
     * cancel the two Handlers.
     */
    @Override
    public void safeRelease() {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.reset();
            ijkMediaPlayer.release();
            ijkMediaPlayer = null;
        }
        // Cancelling here keeps a pending timeout error or status log from firing after release,
        // since the status log reads the player field that has just been nulled.
        mBufferTimeoutCounter.cancel();
        mPlayStatusLogger.cancel();
    }

    @Override
    public void setRate(float rate) {
        ijkMediaPlayer.setSpeed(rate);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        ijkMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        ijkMediaPlayer.setDisplay(sh);
    }

    @Override
    public int getVideoWidth() {
        return ijkMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return ijkMediaPlayer.getVideoHeight();
    }

    /**
     * Creates the package readers used by getCoursewarePakVideoReadParam.
     */
    private final YYCourewareCreator mCourseWareCreator = new YYCourewareCreator();
    /**
     * Returns the stored entries only while the player's current source ends in .edu5. After
     * release, or with any other source, it returns null even if a package was parsed earlier.
     */
    public List<WarePara> getLectureParas() {

        if (ijkMediaPlayer == null) {
            return null;
        }

        String dataSource = ijkMediaPlayer.getDataSource();
        if (!TextUtils.isEmpty(dataSource)
                && dataSource.endsWith(".edu5")) {
            return lectureParas;
        }

        return null;
    }

    /**
     * Opens the package at mrl, parses it, logs its metadata, and builds attachments into
     * cacheFileDir when one is given. It then sorts the lecture entries by ts, stores them in
     * lectureParas, and returns the package's video read parameters, or null if there are none.
     */
    private WareVideo getCoursewarePakVideoReadParam(String mrl, String cacheFileDir) {

        lectureParas = null;

        IYYCourseware cw = mCourseWareCreator.createYYCourware(mrl);
        Log.w(TAG, "Warning: All media will be treated as enrypted media");
        // The parsePak result is only logged; the steps below run whatever it returns.
        int ret = cw.parsePak();
        Log.w(TAG, "Parse course ware package file.header ret ->: " + ret);
        Log.w(TAG, "Parse course ware package file. courseid:\t " + cw.getLessonId());
        Log.w(TAG, "Parse course ware package file. name:\t " + cw.getName());
        Log.w(TAG, "Parse course ware package file. layout:\t " + cw.getWareLayout());
        Log.w(TAG, "Parse course ware package file. thumbfile:\t " + cw.getThumbFile());

        if (!TextUtils.isEmpty(cacheFileDir)) {
            cw.buildAllAttach(cacheFileDir);
        }

        WareVideo v = cw.getWareVideo();
        if (v != null) {
            Log.w(TAG, "Parse course ware package file. video read parameter:\t " +
                    v.pakfile + " pos:" + v.pos + " len:" + v.len);
        }

        List<WarePara> paras = cw.getWareParas();
        if (paras != null) {
            // 根据时间戳排序
            Collections.sort(paras, new Comparator<WarePara>() {
                @Override
                public int compare(WarePara lhs, WarePara rhs) {
                    if (lhs.ts == rhs.ts) {
                        return 0;
                    } else if (lhs.ts < rhs.ts) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });

            // The sorted list itself is kept, so getLectureParas returns it in timestamp order.
            lectureParas = paras;

            Log.w(TAG, "Parse course ware package file. paras couont:\t " + paras.size());

            for (int i = 0; i < paras.size(); i++) {
                Log.w(TAG, "Parse course ware package file. paragraph read parameter:\t " + paras.get(i).ts);
                Log.w(TAG, "Parse course ware package file. --------------------->\t " + paras.get(i).name);

                Log.w(TAG, "Parse course ware package file. --------------------->\t " + paras.get(i).ncontbytes);
                // Decodes only the first ncontbytes bytes of content with the platform default
                // charset; entries with no content bytes skip this.
                if(paras.get(i).ncontbytes > 0) {
                    String s = new String(paras.get(i).content, 0, paras.get(i).ncontbytes);
                    Log.w(TAG, "Parse course ware package file. -->\t " + s);
                }

                Log.w(TAG, "Parse course ware package file. --------------------->\t " + paras.get(i).lecpath);
            }
        }

        return v;
    }

    /**
     * Forwards only width and height; the sample aspect ratio numerator and denominator are
     * dropped.
     */
    IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener =
            new IMediaPlayer.OnVideoSizeChangedListener() {
                public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                               int sarNum, int sarDen) {
                    if (mOnVideoSizeChangedListener != null) {
                        mOnVideoSizeChangedListener.onVideoSizeChanged(IJKMediaPlayer.this, width, height);
                    }
                }
            };

    IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(IJKMediaPlayer.this);
            }
        }
    };

    private IMediaPlayer.OnCompletionListener mCompletionListener =
            new IMediaPlayer.OnCompletionListener() {
                public void onCompletion(IMediaPlayer mp) {
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(IJKMediaPlayer.this);
                    }
                }
            };

    private IMediaPlayer.OnInfoListener mInfoListener =
            new IMediaPlayer.OnInfoListener() {
                // Forwards every event to the outer listener first, then handles the few that
                // drive the timeout and state callbacks, and always returns true.
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    YLog.info(TAG, "onInfo " + what + ", " + extra);
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(IJKMediaPlayer.this, what, extra);
                    }
                    switch (what) {
                        // The first rendered frame means loading got through, so the timeout armed
                        // in prepare is cancelled here.
                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            YLog.info(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:");
                            if (mOnPlayStateChangeListener != null) {
                                mOnPlayStateChangeListener.onFirstPlay();
                            }
                            mBufferTimeoutCounter.cancel();
                            break;
                        // Each stall restarts the 90-second timeout; buffering end, an error or
                        // release cancels it again.
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            YLog.info(TAG, "MEDIA_INFO_BUFFERING_START:");
                            mOnBufferingUpdateListener.onBufferStart();
                            mBufferTimeoutCounter.start();
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            YLog.info(TAG, "MEDIA_INFO_BUFFERING_END:");
                            mOnBufferingUpdateListener.onBufferEnd();
                            mBufferTimeoutCounter.cancel();
                            break;
                        case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                            YLog.info(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                            break;
                        case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                            YLog.info(TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                            YLog.info(TAG, "MEDIA_INFO_NOT_SEEKABLE:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                            YLog.info(TAG, "MEDIA_INFO_METADATA_UPDATE:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                            YLog.info(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                            YLog.info(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                            YLog.info(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                            break;
                        case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                            YLog.info(TAG, "MEDIA_INFO_AUDIO_RENDERING_START:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                            YLog.info(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            };

    private IMediaPlayer.OnErrorListener mErrorListener =
            new IMediaPlayer.OnErrorListener() {
                // Stops the timeout so a pending timeout cannot report a second error for the same
                // failure, then forwards the error and returns true to mark it handled.
                public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
                    YLog.info(TAG, "onError: " + framework_err + ", " + impl_err);
                    mBufferTimeoutCounter.cancel();
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(IJKMediaPlayer.this, framework_err, impl_err);
                    }
                    return true;
                }
            };

    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener =
            new IMediaPlayer.OnBufferingUpdateListener() {
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    // Logs only when the percentage changes, but forwards every update to the
                    // outer listener.
                    if (mBuffering != percent) {
                        mBuffering = percent;
                        YLog.info(TAG, "onBufferingUpdate " + percent);
                    }
                    if (mOnBufferingUpdateListener != null) {
                        mOnBufferingUpdateListener.onBufferingUpdate(IJKMediaPlayer.this, percent);
                    }
                }
            };

    private IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener =
            new IMediaPlayer.OnSeekCompleteListener() {
                public void onSeekComplete(IMediaPlayer mp) {
                    YLog.info(TAG, "onSeekComplete");
                    if (mOnSeekCompleteListener != null) {
                        mOnSeekCompleteListener.onSeekComplete(IJKMediaPlayer.this);
                    }
                }
            };

    private IMediaPlayer.OnTimedTextListener mOnTimedTextListener =
            new IMediaPlayer.OnTimedTextListener() {
                @Override
                public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
                    // A null text clears the subtitle.
                    YLog.info(TAG, "onTimedText " + (text == null ? null : text.getText()));
                }
            };

    /**
     * Runs on the main looper, so the timeout error is delivered on the main thread. At most one
     * TIMEOUT_EVENT is ever pending, because start removes any earlier one before posting.
     */
    private class BufferTimeoutCounter extends Handler {
        private static final int TIMEOUT_EVENT = 8012;
        /**
         * 90 * 1000 = 90,000 ms, i.e. 90 seconds from the last start call.
         */
        private int timeout = 90 * 1000;

        public BufferTimeoutCounter() {
            super(Looper.getMainLooper());
        }

        public void start() {
            cancel();
            sendEmptyMessageDelayed(TIMEOUT_EVENT, timeout);
        }

        public void cancel() {
            removeMessages(TIMEOUT_EVENT);
        }

        /**
         * Reports the timeout through the ordinary error listener, with TIMEOUT_EVENT as the first
         * code and the timeout in milliseconds as the second.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIMEOUT_EVENT) {
                YLog.warn(TAG, "buffer timeout");

                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(IJKMediaPlayer.this,
                            TIMEOUT_EVENT, timeout);
                }
            }
        }
    }

    /**
     * Logs a status line at once on start, then every 5 seconds by reposting LOG_EVENT from
     * handleMessage, until cancel removes the pending message.
     */
    private class PlayStatusLogger extends Handler {
        private static final int LOG_EVENT = 1246;
        private static final int DELTA_TIME = 5 * 1000;

        public PlayStatusLogger() {
            super(Looper.getMainLooper());
        }

        public void start() {
            cancel();
            logPlayStatus();
            sendEmptyMessageDelayed(LOG_EVENT, DELTA_TIME);
        }

        public void cancel() {
            removeMessages(LOG_EVENT);
        }

        /**
         * Produces a line such as "PSI: pos: 12000ms, buf: 45%, tcp: 3000B/s", where buf shows -1
         * before any buffering update arrives.
         */
        private void logPlayStatus() {
            StringBuilder info = new StringBuilder("PSI: ");
            info.append("pos: ").append(ijkMediaPlayer.getCurrentPosition())
                    .append("ms").append(", ");
            info.append("buf: ").append(mBuffering).append("%, ");
            info.append("tcp: ").append(ijkMediaPlayer.getTcpSpeed())
                    .append("B/s");
            YLog.info(TAG, info.toString());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LOG_EVENT) {
                logPlayStatus();
                sendEmptyMessageDelayed(LOG_EVENT, DELTA_TIME);
            }
        }
    }
    /**
     * Returns 0 once released instead of reading a null player.
     */
    @Override
    public long getNetSpeed() {
        if (ijkMediaPlayer != null) {
            return ijkMediaPlayer.getTcpSpeed();
        }
        return 0;
    }

    /**
     * Has no effect once released; setOption below uses the same guard.
     */
    @Override
    public void setSurface(Surface surface) {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setSurface(surface);
        }
    }

    public void setOption(int category, String name, String value) {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setOption(category, name, value);
        }
    }
}
