/*
 * Wraps the native ijkplayer in the BaseMediaPlayer contract. Most public calls check that a
 * native player exists and that the numeric status from getState allows the call, forward it,
 * update the status and post a numbered player event. openVideo creates the native player on first
 * use, or else stops and resets it, then prepares asynchronously. The prepared callback later
 * applies any pending seek and the last requested target state. Native callbacks become player or
 * error events. Two main-looper handlers watch buffering time and log playback status. Courseware
 * package URLs are also parsed so that their paragraphs can be read back sorted by timestamp.
 */
package playerbase.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import base.BasePlayListItem;

import com.lorlanex.android.player.PlayerConfig;
import com.lorlanex.android.player.PlayerUriToken;
import com.yy.android.educommon.log.YLog;
import com.yy.yycwpack.IYYCourseware;
import com.yy.yycwpack.WarePara;
import com.yy.yycwpack.WareVideo;
import com.yy.yycwpack.YYCourewareCreator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import playerbase.event.BundlePool;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

public class IJKMediaPlayer extends BaseMediaPlayer {
    private static final String TAG = "IJKMediaPlayer";

    //Player
    private IjkMediaPlayer ijkMediaPlayer;

    private Context mContext;
    /**
     * Last buffering percent from onBufferingUpdate. It is -1 until the first update, which
     * getBufferPercentage clamps to 0 but the status log prints as is.
     */
    private int mBuffering = -1;
    /**
     * State the caller last asked for, which onPrepared applies once preparation ends.
     * Integer.MAX_VALUE matches none of its branches, so a fresh open with no call stays at status
     * 2 without starting.
     */
    private int mTargetState = Integer.MAX_VALUE;
    /**
     * Start position in milliseconds saved by start(int) when the player cannot seek yet.
     * onPrepared consumes it, and the first rendered video frame clears it.
     */
    private int startSeekPos;

    /**
     * When true, initPlayer raises the native log level to debug. The one-argument constructor
     * passes true.
     */
    private boolean mEnableLog;

    private BasePlayListItem mDataSource;
    private BufferTimeoutCounter mBufferTimeoutCounter;
    private PlayStatusLogger mPlayStatusLogger;

    public IJKMediaPlayer(Context context) {
        this(context, true);
    }

    public IJKMediaPlayer(Context context, boolean enableLog) {
        mContext = context;
        mEnableLog = enableLog;
    }

    /**
     * Directory for courseware attachments. It is read only when a .edu5 URL is opened, so it must
     * be set before setDataSource to have any effect.
     */
    private String mCacheFileDir;

    public void setCacheFileDir(String cacheFilePath) {
        mCacheFileDir = cacheFilePath;
    }

    @Override
    public void setDataSource(BasePlayListItem dataSource) {
        // A null item is ignored, and the current player, status and target are left unchanged.
        if (dataSource == null) {
            return;
        }
        openVideo(dataSource);
    }

    /**
     * init player
     */
    private void initPlayer() {
        // Both handlers are created only here, so the callbacks and openVideo paths that start or
        // cancel them rely on initPlayer having run first.
        mBufferTimeoutCounter = new BufferTimeoutCounter();
        mPlayStatusLogger = new PlayStatusLogger();
        ijkMediaPlayer = new IjkMediaPlayer(mContext);
        if (mEnableLog) {
            // native_setLogLevel is called on the class, not on this instance.
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);
        }

        setListener();
    }

    private void setListener() {
        ijkMediaPlayer.setOnPreparedListener(mPreparedListener);
        ijkMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
        ijkMediaPlayer.setOnCompletionListener(mCompletionListener);
        ijkMediaPlayer.setOnErrorListener(mErrorListener);
        ijkMediaPlayer.setOnInfoListener(mInfoListener);
        ijkMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        ijkMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
        ijkMediaPlayer.setOnTimedTextListener(mOnTimedTextListener);
    }

    private void openVideo(BasePlayListItem dataSource) {
        try {
            // Later opens reuse the same native instance. stop acts only in statuses 2, 3, 4 and
            // 6, while reset acts whenever the player exists, so the instance ends idle before it
            // gets the new source.
            if (ijkMediaPlayer == null) {
                initPlayer();
            } else {
                stop();
                reset();
            }
            // Clearing the target means a start or pause requested for the previous source does
            // not carry over. A caller must ask again, either before or after preparation ends.
            mTargetState = Integer.MAX_VALUE;
            updateStatus(1);
            String url = dataSource.getPlayVideoUrl();
            YLog.info(TAG," openVideo Url  : " + url);
            // Courseware packages go to the player as a raw URL. The package is then parsed so
            // getLectureParas can return its sorted paragraphs.
            if (url.endsWith(".edu5")) {
                ijkMediaPlayer.setDataSource(url);
                getCoursewarePakVideoReadParam(url, mCacheFileDir);
            } else {
                // rtsp and rtmp URLs go in raw. Every other URL goes through the token URI and the
                // configured headers.
                if (url.startsWith("rtsp://") || url.startsWith("rtmp://")) {
                    ijkMediaPlayer.setDataSource(url);
                } else {
                    ijkMediaPlayer.setDataSource(PlayerUriToken.INSTANCE.getMtsHlsUriToken(url), PlayerConfig.INSTANCE.getHeaders());
                }
            }
            ijkMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            ijkMediaPlayer.setScreenOnWhilePlaying(true);
            // prepareAsync returns at once and the status stays 1 until onPrepared sets 2. A
            // start() in between therefore only records target 3.
            ijkMediaPlayer.prepareAsync();
            // Arms the buffer timeout for the prepare phase. Buffering end, the first video frame
            // or an error cancels it.
            mBufferTimeoutCounter.start();
            // Logs once now and then every five seconds. Only destroy cancels it, and each reopen
            // restarts it.
            mPlayStatusLogger.start();

            // The item is kept only after setup succeeded. The completion event later carries it.
            mDataSource = dataSource;
            Bundle bundle = BundlePool.obtain();
            bundle.putParcelable("parcelable_data", dataSource);
            submitPlayerEvent(-99001, bundle);
        } catch (Exception ex) {
            ex.printStackTrace();
            updateStatus(-1);
            mTargetState = -1;
            submitErrorEvent(-88011, null);
        }
    }

    @Override
    public void start() {
        // Acts only in statuses 2, 4 and 6. In other statuses it records only target 3, which
        // onPrepared acts on.
        if (available() && (getState() == 2 || getState() == 4 || getState() == 6)) {
            ijkMediaPlayer.start();
            updateStatus(3);
            submitPlayerEvent(-99004, null);
        }
        mTargetState = 3;
    }

    @Override
    public void start(int msc) {
        // Example: start(30000) during status 1 stores 30000, and the nested start() records
        // target 3. onPrepared then seeks to 30000, clears it and starts. A non-positive msc
        // leaves any earlier stored position as it was.
        if (getState() == 2 && msc > 0) {
            start();
            ijkMediaPlayer.seekTo(msc);
        } else {
            if (msc > 0) {
                startSeekPos = msc;
            }
            if (available()) {
                start();
            }
        }
    }

    @Override
    public void pause() {
        try {
            int state = getState();
            // not in end, error, idle, initialized, paused or stopped state
            if (available() && state != -2 && state != -1 && state != 0 && state != 1 && state != 4 && state != 5) {
                ijkMediaPlayer.pause();
                updateStatus(4);
                submitPlayerEvent(-99005, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mTargetState = 4;
    }

    @Override
    public void resume() {
        try {
            // Resumes only from status 4. Otherwise it records only target 3.
            if (available() && getState() == 4) {
                ijkMediaPlayer.start();
                updateStatus(3);
                submitPlayerEvent(-99006, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mTargetState = 3;
    }

    @Override
    public void seekTo(int msc) {
        if (available() && (getState() == 2 || getState() == 3 || getState() == 4 || getState() == 6)) {
            // Positions at or below zero become 1000 ms, so seekTo(0) lands at one second. The
            // same bundle goes with the events before and after the native call, and
            // onSeekComplete reports the finished seek separately.
            if (msc <= 0) {
                msc = 1000;
            }
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_data", msc);
            submitPlayerEvent(-98013, bundle);
            ijkMediaPlayer.seekTo(msc);
            submitPlayerEvent(-99013, bundle);
        }
    }

    @Override
    public void stop() {
        // Stops only from statuses 2, 3, 4 or 6. Target 5 makes a pending prepare end in reset.
        if (available() && (getState() == 2 || getState() == 3 || getState() == 4 || getState() == 6)) {
            ijkMediaPlayer.stop();
            updateStatus(5);
            submitPlayerEvent(-99007, null);
        }
        mTargetState = 5;
    }

    @Override
    public void reset() {
        // Resets from any status while the player exists. Target 0 makes a pending prepare end in
        // reset as well.
        if (available()) {
            ijkMediaPlayer.reset();
            updateStatus(0);
            submitPlayerEvent(-99008, null);
        }
        mTargetState = 0;
    }

    @Override
    public boolean isPlaying() {
        if (available()) {
            // In error status it returns false without asking the native player.
            if (getState() != -1) {
                return ijkMediaPlayer.isPlaying();
            }
        }
        return false;
    }

    @Override
    public boolean isPaused() {
        if (available()) {
            return getState() == 4;
        }
        return false;
    }

    @Override
    public int getCurrentPosition() {
        if (available() && (getState() == 2 || getState() == 3 || getState() == 4 || getState() == 6)) {
            // The native position is a long in milliseconds, truncated to int. It is 0 outside
            // statuses 2, 3, 4 and 6.
            return (int) ijkMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        // getState(): IDLE = 0;INITIALIZED = 1;PREPARED = 2;STARTED = 3;PAUSED = 4;STOPPED = 5;ERROR = -1;PLAYBACK_COMPLETE = 6
        if (available() && getState() != -1 && getState() != 1 && getState() != 0) {
            return (int) ijkMediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        if (available()) {
            return ijkMediaPlayer.getVideoWidth();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (available()) {
            return ijkMediaPlayer.getVideoHeight();
        }
        return 0;
    }

    @Override
    public void destroy() {
        if (available()) {
            // Status -2 is set first, and listeners are detached before release so no callback
            // reaches this object. Nulling the player makes every later available() check fail.
            updateStatus(-2);
            ijkMediaPlayer.resetListeners();
            ijkMediaPlayer.release();
            ijkMediaPlayer = null;
            submitPlayerEvent(-99009, null);
        }
        // The handlers are cancelled even when no native player exists.
        if (mBufferTimeoutCounter != null) {
            mBufferTimeoutCounter.cancel();
        }
        if (mPlayStatusLogger != null) {
            mPlayStatusLogger.cancel();
        }
        mContext = null;
        mDataSource = null;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        try {
            if (available()) {
                ijkMediaPlayer.setDisplay(sh);
                submitPlayerEvent(-99002, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setSurface(Surface surface) {
        try {
            if (available()) {
                ijkMediaPlayer.setSurface(surface);
                submitPlayerEvent(-99003, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setVolume(float left, float right) {
        if (available()) {
            ijkMediaPlayer.setVolume(left, right);
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (available()) {
            ijkMediaPlayer.setSpeed(speed);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        // The base class receives the flag even when no native player exists. The flag is
        // forwarded only to an existing one.
        super.setLooping(looping);
        if (available()) {
            ijkMediaPlayer.setLooping(looping);
        }
    }

    /**
     * Example: before any update mBuffering is -1, so this returns 0.
     */
    @Override
    public int getBufferPercentage() {
        // The last percent received; 0 before any.
        return Math.max(mBuffering, 0);
    }

    @Override
    public int getAudioSessionId() {
        if (available()) {
            return ijkMediaPlayer.getAudioSessionId();
        }
        return 0;
    }

    // inner
    private boolean available() {
        // False before the first successful setDataSource and after destroy.
        return ijkMediaPlayer != null;
    }


    //////////////////////////////////////////////////////////////////////////////
    // 使用课件SDK添加接口

    // 课件SDK接口创建
    private final YYCourewareCreator mCourseWareCreator = new YYCourewareCreator();

    // 视频尺寸
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Sorted paragraphs of the last parsed package. It is null when that package returned no
     * paragraph list.
     */
    private List<WarePara> lectureParas;

    /**
     * Checks the current native data source, so after a switch to an ordinary URL a stale list
     * from an earlier package is not returned.
     */
    public List<WarePara> getLectureParas() {
        if (ijkMediaPlayer == null) {
            return null;
        }
        String datasource = ijkMediaPlayer.getDataSource();
        if (!TextUtils.isEmpty(datasource) && datasource.endsWith(".edu5")) {
            return lectureParas;
        }
        return null;
    }

    // 课件SDK接口使用
    private WareVideo getCoursewarePakVideoReadParam(String mrl, String cacheFileDir) {
        // Cleared first so that a package without paragraphs leaves null rather than the previous
        // list.
        lectureParas = null;
        WareVideo videoInfo = null;
        {
            //- (1) 创建课件解析对象
            IYYCourseware coursewarePak = mCourseWareCreator.createYYCourware(mrl);
            Log.w(TAG, "Warning: All media will be treated as enrypted media");
            //- (2) 解析课件头数据
            int ret = coursewarePak.parsePak();
            //- (3) 解析课件包文件
            Log.w(TAG, "Parse course ware package file.header ret ->: " + ret);
            Log.w(TAG, "Parse course ware package file. courseid:\t " + coursewarePak.getLessonId());
            Log.w(TAG, "Parse course ware package file. name:\t " + coursewarePak.getName());
            Log.w(TAG, "Parse course ware package file. layout:\t " + coursewarePak.getWareLayout());
            Log.w(TAG, "Parse course ware package file. thumbfile:\t " + coursewarePak.getThumbFile());
            // Attachments are built only when a cache directory was set.
            if (!TextUtils.isEmpty(cacheFileDir)) {
                coursewarePak.buildAllAttach(cacheFileDir);
            }
            videoInfo = coursewarePak.getWareVideo();
            //- (4) 获取课件视频描述数据
            if (videoInfo != null) {
                Log.w(TAG, "Parse course ware package file. video read parameter:\t " + videoInfo.pakfile + " pos:" + videoInfo.pos + " len:" + videoInfo.len);
            }
            List<WarePara> paras = coursewarePak.getWareParas();
            if (paras != null) {
                //- (5) 获取课件版面数据
                Collections.sort(paras, new Comparator<WarePara>() {
                    @Override
                    public int compare(WarePara lhs, WarePara rhs) {
                        // Explicit comparisons avoid the overflow that subtracting the two values
                        // could cause.
                        if (lhs.ts == rhs.ts) {
                            return 0;
                        } else if (lhs.ts < rhs.ts) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                });
                lectureParas = paras;
                Log.w(TAG, "Parse course ware package file. paras couont:\t " + paras.size());
                for (int i = 0; i < paras.size(); i++) {
                    Log.w(TAG, "Parse course ware package file. paragraph read parameter:\t " + paras.get(i).ts);
                    Log.w(TAG, "Parse course ware package file. --------------------->\t " + paras.get(i).name);
                    Log.w(TAG, "Parse course ware package file. --------------------->\t " + paras.get(i).ncontbytes);
                    if (paras.get(i).ncontbytes > 0) {
                        // Decodes the first ncontbytes bytes of content with the platform default
                        // charset, for logging only.
                        String conts = new String(paras.get(i).content, 0, paras.get(i).ncontbytes);
                        Log.w(TAG, "Parse course ware package file. -->\t " + conts);
                    }
                    Log.w(TAG, "Parse course ware package file. --------------------->\t " + paras.get(i).lecpath);
                }
            }
        }
        return videoInfo;
    }
    //////////////////////////////////////////////////////////////////////////////

    /**
     * MediaPlayer callback inner OnVideoSizeChangedListener start
     */
    IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
            // Width and height are read back from the player rather than taken from the callback
            // arguments. The sample aspect ratio is passed through.
            mVideoWidth = iMediaPlayer.getVideoWidth();
            mVideoHeight = iMediaPlayer.getVideoHeight();
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_arg1", mVideoWidth);
            bundle.putInt("int_arg2", mVideoHeight);
            bundle.putInt("int_arg3", sar_num);
            bundle.putInt("int_arg4", sar_den);
            submitPlayerEvent(-99017, bundle);
        }
    };
    /**
     * MediaPlayer callback inner OnCompletionListener start
     */
    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            // Status and target both become 6, and start() accepts 6, so a start after completion
            // replays.
            updateStatus(6);
            mTargetState = 6;

            Bundle bundle = BundlePool.obtain();
            bundle.putParcelable("parcelable_data", mDataSource);
            submitPlayerEvent(-99016, bundle);
        }
    };
    /**
     * MediaPlayer callback inner OnPreparedListener start
     */
    IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Status 2 is set before the target is applied so that the status checks in start,
            // pause and reset pass.
            updateStatus(2);

            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();

            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_arg1", mVideoWidth);
            bundle.putInt("int_arg2", mVideoHeight);
            submitPlayerEvent(-99018, bundle);

            int seekToPosition = startSeekPos;
            // A saved position is applied only when the reported duration is positive. Otherwise
            // it stays until the first rendered frame clears it.
            if (seekToPosition > 0 && mp.getDuration() > 0) {
                ijkMediaPlayer.seekTo(seekToPosition);
                startSeekPos = 0;
            }
            // Only targets 3, 4, 5 and 0 are acted on. Integer.MAX_VALUE, 6 and -1 leave the
            // player prepared at status 2.
            if (mTargetState == 3) {
                start();
            } else if (mTargetState == 4) {
                pause();
            } else if (mTargetState == 5 || mTargetState == 0) {
                reset();
            }
        }
    };
    /**
     * MediaPlayer callback inner OnInfoListener start
     */
    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            switch (what) {
                // Buffering start restarts the buffer timeout. Buffering end and the first rendered
                // frame cancel it.
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    submitPlayerEvent(-99010, null);
                    mBufferTimeoutCounter.start();
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    submitPlayerEvent(-99011, null);
                    mBufferTimeoutCounter.cancel();
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    startSeekPos = 0;
                    submitPlayerEvent(-99015, null);
                    mBufferTimeoutCounter.cancel();
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    submitPlayerEvent(-99025, null);
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    submitPlayerEvent(-99026, null);
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    submitPlayerEvent(-99027, null);
                    break;
                case 900:
                    submitPlayerEvent(-99028, null);
                    break;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    submitPlayerEvent(-99029, null);
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    submitPlayerEvent(-99030, null);
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    Bundle bundle = BundlePool.obtain();
                    bundle.putInt("int_data", extra);
                    submitPlayerEvent(-99020, bundle);
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    submitPlayerEvent(-99021, null);
                    break;
                case 10003:
                    submitPlayerEvent(-99022, null);
                    break;
                // Codes not listed are ignored, and every code is reported as handled by returning
                // true.
                default:

                    break;
            }
            return true;
        }
    };
    /**
     * MediaPlayer callback inner OnErrorListener start
     */
    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            // Setting target -1 keeps a later onPrepared from acting. what and extra go to
            // listeners unchanged, since the switch has only a default branch.
            updateStatus(-1);
            mTargetState = -1;
            mBufferTimeoutCounter.cancel();
            switch (what) {
                default:
                    Bundle bundle = BundlePool.obtain();
                    bundle.putInt("int_arg1", what);
                    bundle.putInt("int_arg2", extra);
                    submitErrorEvent(-88011, bundle);
                    break;
            }
            return true;
        }
    };
    /**
     * MediaPlayer callback inner OnBufferingUpdateListener start
     */
    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int buffered) {
            // Every update is forwarded. The stored value and the log change only when the percent
            // differs from the last one.
            submitBufferingUpdate(buffered, null);
            if (mBuffering != buffered) {
                mBuffering = buffered;
                YLog.info(TAG,"onBufferingUpdate " + buffered);
            }
        }
    };

    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer iMediaPlayer) {
            submitPlayerEvent(-99014, null);
        }
    };

    private IMediaPlayer.OnTimedTextListener mOnTimedTextListener = new IMediaPlayer.OnTimedTextListener() {
        @Override
        public void onTimedText(IMediaPlayer iMediaPlayer, IjkTimedText ijkTimedText) {
            // A null text clears the subtitle.
            YLog.info(TAG,"onTimedText " + (ijkTimedText == null ? null : ijkTimedText.getText()));
        }
    };

    /**
     * A main-looper handler holding at most one pending timeout message, because start removes any
     * earlier one. If 90 seconds pass without a cancel, it only logs a warning.
     */
    private class BufferTimeoutCounter extends Handler {
        private static final int TIMEOUT_EVENT = 8012;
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

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIMEOUT_EVENT) {
                YLog.warn(TAG,"buffer timeout");
            }
        }
    }

    /**
     * Logs position, buffer percent and TCP speed once on start, then again every DELTA_TIME
     * milliseconds by reposting its own message.
     */
    private class PlayStatusLogger extends Handler {
        private static final int LOG_EVENT = 1246;
        private static final int DELTA_TIME = 5000;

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
         * Reads ijkMediaPlayer directly on the main looper, so it relies on destroy cancelling
         * this handler before the reference is left null.
         */
        private void logPlayStatus() {
            StringBuilder sb = new StringBuilder("PSI: ");
            sb.append("pos: ").append(ijkMediaPlayer.getCurrentPosition()).append("ms, ");
            sb.append("buf: ").append(mBuffering).append("%, ");
            sb.append("tcp: ").append(ijkMediaPlayer.getTcpSpeed()).append("B/s");
            YLog.info(TAG,sb.toString());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LOG_EVENT) {
                logPlayStatus();
                // Reposting keeps the loop alive until cancel, which runs on the next start or in
                // destroy.
                sendEmptyMessageDelayed(LOG_EVENT, DELTA_TIME);
            }
        }
    }

    @Override
    public long getNetSpeed() {
        // Same TCP speed as the status log prints in bytes per second. It is 0 without a native
        // player.
        if (ijkMediaPlayer != null) {
            return ijkMediaPlayer.getTcpSpeed();
        }

        return 0;
    }

    @Override
    public void disableVideo(boolean disable) {
        if (available()) {
            // Sets the player option vn to 1 when disabling and to 0 otherwise. It does nothing
            // without a native player.
            ijkMediaPlayer.setOption(4, "vn", disable ? 1L : 0L);
        }
    }

    @Override
    public void disableAudio(boolean disable) {
        if (available()) {
            // Sets the player option an in the same way as disableVideo sets vn.
            ijkMediaPlayer.setOption(4, "an", disable ? 1L : 0L);
        }
    }
}
