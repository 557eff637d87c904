/*
 * Measures how much of a video was actually played by comparing the view's playback position with
 * a start mark. Each sample clamps the difference at zero and adds it both to a pending amount
 * still to report and to a running total seeded from the bean, then moves the mark to the current
 * position. Callers attach a view with setVideoView and read the pending amount through
 * getVideoPlayTime. After reporting, they subtract what was sent with resetTempDuration.
 * Separately, an HqTimer started by resume and paused by pause gives the elapsed time through
 * getDuration.
 */
package io.vov.vitamio.caidao;

import android.util.Log;

import base.IVideoView;

import com.edu24.data.db.entity.DBUploadVideoLog;
import com.lorlanex.android.platform.utils.HqTimer;
import com.yy.android.educommon.log.YLog;

/**
 * 播放时长计时器。
 * 1、记录播放时间
 * 2、可累加历史播放时长
 */

public class TimeKeeper {

    public static final int MODE_NATIVE_VIDEO = 1;
    public static final int MODE_NET_VIDEO = 2;

    private TimeKeeperBean mTimeKeeperBean;//视频播放时长数据，应由外部传入
    private IVideoView mVideoView;
    private long mKeeperStartTime;//记录开始计时时视频的播放时间戳
    private long mTempDuration;   //在当前时间内计时完一共要提交多少时长
    /**
     * Running play time. It starts from the bean's total and is written back to the bean in
     * getTimeKeeperBean.
     */
    private long mTotalDuration;
    private HqTimer mTimer;//计时器，用于记录当前播放时长

    private DBUploadVideoLog mDBUploadVideoLog;

    public TimeKeeper(TimeKeeperBean timeKeeperBean) {
        mTimeKeeperBean = timeKeeperBean;
        if (mTimeKeeperBean != null) {
            mKeeperStartTime = mTimeKeeperBean.getCurrentPosition();
            mTempDuration = 0;
            mTotalDuration = mTimeKeeperBean.getTotalPlayTime();
        }
        mDBUploadVideoLog = new DBUploadVideoLog();
        mTimer = new HqTimer();
    }

    private void updateDuration() {
        updateDurationInner();
    }

    /**
     * Worked example: with the mark at 10000 and the view at 25000, 15000 is added to both sums
     * and the mark moves to 25000. A seek backwards gives a negative difference, which counts as
     * 0.
     */
    private void updateDurationInner() {
        if (mVideoView == null) {
            YLog.warn(this, "the object of mVideoView inTimeKeeper is null!");
            return;
        }
        Log.e("updateDurationInner", "updateDurationInner mVideoView.getCurrentPosition() = "+ mVideoView.getCurrentPosition() +"  mKeeperStartTime = " + mKeeperStartTime);
        long duration = mVideoView.getCurrentPosition() - mKeeperStartTime;
        if (duration < 0)
            duration = 0;

        mTempDuration += duration;
        mTotalDuration += duration;
        long currentPlayTime = mVideoView.getCurrentPosition();
        // A position of 0 leaves the mark unchanged, so the next sample still measures from the
        // last nonzero position.
        if (currentPlayTime == 0) {
            return;
        }
        mKeeperStartTime = currentPlayTime;
    }

    /**
     * Subtracts only the reported amount, so play time gathered since the report is kept. For
     * example, 15000 pending minus 12000 sent leaves 3000.
     */
    public void resetTempDuration(long result) {
        mTempDuration -= result;
    }

    public void resetStartTime(long initPosition) {
        if (mVideoView == null) {
            YLog.warn(this, "the object of mVideoView inTimeKeeper is null!");
        }
        // The mark is kept even without a view, so a view attached later measures from it.
        mKeeperStartTime = initPosition;
    }

    /**
     * Timer-based time, unrelated to the position-based sums.
     */
    public long getDuration() {
        return mTimer.getTime();
    }

    public long getVideoPlayTime() {
        updateDuration();
        return mTempDuration;
    }

    public void completed() {
        mTimer.cancel();
    }

    public void onDestroy() {
        mTimer.cancel();
        mVideoView = null;
    }

    public TimeKeeperBean getTimeKeeperBean() {
        if (mTimeKeeperBean == null)
            return null;
        // Samples first, so the bean gets the total including play since the last sample.
        updateDuration();
        if (mVideoView != null) {
            mTimeKeeperBean.setCurrentPosition(mVideoView.getCurrentPosition());
        }
        mTimeKeeperBean.setTotalPlayTime(mTotalDuration);
        return mTimeKeeperBean;
    }

    public void setTimeKeeperBean(TimeKeeperBean bean) {
        // The bean is replaced and the counters reseeded only when the lesson or resource id
        // differs. Passing a bean for the same content keeps the current bean and sums.
        if (bean != null && (mTimeKeeperBean == null || bean.getLessonId() != mTimeKeeperBean.getLessonId() || bean.getResourceId() != mTimeKeeperBean.getResourceId())) {
            mTimeKeeperBean = bean;
            mKeeperStartTime = mTimeKeeperBean.getCurrentPosition();
            mTempDuration = 0;
            mTotalDuration = mTimeKeeperBean.getTotalPlayTime();

        }
    }

    public void setDBUploadVideoLog() {
        mDBUploadVideoLog = new DBUploadVideoLog();
    }

    public DBUploadVideoLog getDBUploadVideoLog() {
        if (mDBUploadVideoLog == null) {
            mDBUploadVideoLog = new DBUploadVideoLog();
        }
        return mDBUploadVideoLog;
    }

    public void setVideoView(IVideoView videoView) {
        mVideoView = videoView;
    }

    public void resume() {
        YLog.info("VideoPlay", "timer resume");
        mTimer.start();
    }

    public void pause() {
        YLog.info("VideoPlay", "timer pause");
        // The guard keeps a repeated pause from sampling twice.
        if (!mTimer.isTimerPaused()) {
            mTimer.pause();
            updateDuration();
        }
    }

    public void reset() {
        mDBUploadVideoLog = new DBUploadVideoLog();

        YLog.info("VideoPlay", "timer reset");
        mTimer.pause();
        mTimer.reset();
        if (mVideoView != null) {
            // With the mark at Integer.MAX_VALUE, the next sample's difference is negative and
            // counts as 0. That sample adds nothing but moves the mark to the real position.
            mKeeperStartTime = Integer.MAX_VALUE;
        } else {
            resetStartTime(0);
        }
        mTempDuration = 0;
        mTotalDuration = 0;
    }
}
