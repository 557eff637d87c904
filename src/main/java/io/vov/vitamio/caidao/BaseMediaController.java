/*
 * Abstract player overlay that turns touch gestures into brightness, volume and seek changes.
 * onTouchEvent keeps a copy of the down event and feeds every event to a GestureDetector. onDown
 * snapshots the starting brightness, volume and progress. The first scroll then picks a mode that
 * later scrolls in the same gesture keep: horizontal for seeking, vertical on the left half for
 * brightness, and vertical on the right half for volume. Seeks are previewed during a drag and
 * committed on finger up. Subclasses supply the current progress and react to changes through the
 * abstract hooks; until setTotalTime is called the seek factor is 0 and horizontal drags do not
 * move the position.
 */
package io.vov.vitamio.caidao;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public abstract class BaseMediaController extends RelativeLayout {
    /**
     * When true, scroll and fling gestures change nothing, while taps and double taps still go
     * through.
     */
    protected boolean mIsLocked = false;

    // 手指在屏幕上点了一下
    private final int TOUCH_MODE_TAP = 0;
    // 手指在屏幕左边上下滑动
    private final int TOUCH_MODE_ADJUST_BRIGHTNESS = 2;
    // 手指在屏幕右边上下滑动
    private final int TOUCH_MODE_ADJUST_VOLUME = 3;
    // 手指在屏幕上从左到右滑动
    private final int TOUCH_MODE_ADJUST_PROGRESS = 4;

    /**
     * Set by the first scroll of a gesture and reset to TOUCH_MODE_TAP on each down, so one drag
     * adjusts only one setting.
     */
    private int mTouchMode;

    private final float VALVE = 3f;

    /**
     * View size from onSizeChanged. Drag distances are divided by these to get the fraction of the
     * screen moved.
     */
    private int mWidth, mHeight;

    // 手指滑过整个屏幕宽度时快进或快退的秒数
    private long mProgressForwardFactor;

    private BrightnessManager mBrightnessManager;
    private VolumeManager mVolumeManager;

    private int mInitBrightness;
    private int mInitVolume;
    private long mInitProgress;

    /**
     * Target position of the current seek drag in ms: the start progress plus the drag offset.
     */
    private long mForwardOrBackwardProgress;

    private int mMaxVolume;

    // 当前屏幕亮度
    private float mCurrentBrightness;

    // 当前音量大小
    private float mCurrentVolume;

    public boolean isNeedChangeVolumeOrBright = true;
    /**
     * Copy of the latest ACTION_DOWN, recycled before it is replaced. ACTION_UP uses it to measure
     * the whole horizontal drag.
     */
    private MotionEvent mDownEvent;

    /**
     * True while a scroll is seeking, so that ACTION_UP commits the seek; it is cleared there.
     */
    private boolean mIsScrollProgress;

    private GestureDetector mGestureDetector;


    public boolean isEnableChangesSettings = true;

    public BaseMediaController(Context context) {
        super(context);
        init(context);
    }

    public BaseMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseMediaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mTouchMode = TOUCH_MODE_TAP;
        mBrightnessManager = new BrightnessManager(context);
        mVolumeManager = VolumeManager.getInstance(context);
        mMaxVolume = mVolumeManager.getMaxVolume();
        mGestureDetector = new GestureDetector(context, simpleOnGestureListener);
    }

    protected void setTotalTime(long time) {
        float secondFactor = time / 1000f;
        float minuteFactor = (float) (time / (1000 * 60.0));
        // Under one minute the factor is the length in seconds; for longer media it is the square
        // root of the minutes times 60. For example, 30,000 ms gives 30 s per screen width.
        // 3,600,000 ms is 60 minutes; sqrt 60 ≈ 7.75, and times 60 that gives 464 s per width. At
        // exactly one minute both formulas give 60.
        mProgressForwardFactor = (int) (minuteFactor < 1 ? secondFactor : Math.sqrt(minuteFactor) * 60);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    /**
     * 获得初始值
     */
    private void getInitSettingsValue() {
        mInitBrightness = mBrightnessManager.getUserBrightness();
        mInitVolume = mVolumeManager.getCurrentVolume();
        // Seek drags are measured from this position, so each gesture starts from where playback
        // was at the down event.
        mInitProgress = getCurrentProgress();
        mForwardOrBackwardProgress = 0;
        mTouchMode = TOUCH_MODE_TAP;
        mCurrentVolume = mVolumeManager.getCurrentVolume() * 100f / mVolumeManager.getMaxVolume();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        // A copy is kept because the framework recycles the dispatched event; the previous copy is
        // recycled first.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if(mDownEvent != null)
                mDownEvent.recycle();
            mDownEvent = MotionEvent.obtain(event);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP && mIsScrollProgress){
            mIsScrollProgress = false;
            setForwardOrBackwardProgress(event.getX() - mDownEvent.getX(), true, true);
            
        }
        return mGestureDetector.onTouchEvent(event);
                
    }

    /**
     * 针对手指在屏幕上左右移动，改变视频播放进度
     *
     * @param moveX
     * @param immediately
     */
    protected void setForwardOrBackwardProgress(float moveX, boolean immediately, boolean isTouchUp) {//左右滑动的作用
        // The offset in ms is seconds per width × fraction of width moved × 1000. For example,
        // with factor 60, a 540 px drag on a 1080 px view gives 30,000 ms forward. A negative
        // moveX seeks back.
        long increaseTime = (long) (mProgressForwardFactor * moveX / mWidth*1000);
        mForwardOrBackwardProgress = mInitProgress + increaseTime;
        onProgressChanged(mForwardOrBackwardProgress, immediately);
        mTouchMode = TOUCH_MODE_ADJUST_PROGRESS;
        if(isTouchUp){
        onStatEventByTime("滑动快进快退", mInitProgress, mForwardOrBackwardProgress);
        }
    }


    /**
     * 针对手指在屏幕左边上下移动，改变屏幕播放亮度
     *
     * @param moveY
     */
    private void setBrightness(float moveY) {
        // Dragging down (positive moveY) dims and dragging up brightens; a full-height drag spans
        // MAX_BRIGHTNESS. The result is clamped to the range 1 to MAX_BRIGHTNESS.
        float increaseValue = (BrightnessManager.MAX_BRIGHTNESS * moveY / mHeight);
        float brightness = mInitBrightness - increaseValue;
        brightness = (brightness >= mBrightnessManager.MAX_BRIGHTNESS) ? mBrightnessManager.MAX_BRIGHTNESS : brightness;
        brightness = (brightness < 1) ? 1 : brightness;
        mCurrentBrightness = brightness;
        mBrightnessManager.setScreenBrightness(brightness);

        onBrightnessChanged(brightness);
        mTouchMode = TOUCH_MODE_ADJUST_BRIGHTNESS;
    }

    public void setPlaySettingBrightness(float brightness){
        this.mCurrentBrightness = brightness;
        mBrightnessManager.setScreenBrightness(brightness);
    }

    /**
     * 针对手指在屏幕右边上下移动，改变声音播放大小
     *
     * @param moveY
     */
    private void setVolume(float moveY) {
        // The step is truncated to whole volume units. For example, with max 15, a 300 px upward
        // drag (moveY -300) on a 1200 px height gives -3.75, which is cast to -3, so volume rises
        // by 3.
        int increaseValue = (int) (moveY * mMaxVolume / mHeight);
        float volume = mInitVolume - increaseValue;
        volume = volume > mMaxVolume ? mMaxVolume : volume;
        volume = volume < 0 ? 0 : volume;
        mVolumeManager.setVolume(mInitVolume - increaseValue);
        onVolumeChanged(volume);
        // Stored as a rounded percentage of max; for example, 9 of 15 gives 60.
        mCurrentVolume = Math.round(volume / mMaxVolume * 100f);
        mTouchMode = TOUCH_MODE_ADJUST_VOLUME;
    }

    /**
     * 播放设置界面设置音量大小
     * @param current
     * 	当前音量占最大音量的百分比
     */
    public void setPlaySettingVolume(int current){
        // Only the stored percentage changes; the device volume is not touched here.
        mCurrentVolume = current;
    }

    /**
     * 获取当前亮度大小
     */
    public float getCurrentBrightness() {
        return mCurrentBrightness;
    }

    /**
     * 获取当前音量大小
     */
    public float getCurrentVolume() {
        return mCurrentVolume;
    }

    /**
     * Current playback position in ms, read at each down to anchor seek drags.
     */
    protected abstract long getCurrentProgress();

    /**
     * Called with the target position on every seek step; immediately is false during a scroll and
     * true on lift or fling.
     */
    protected abstract void onProgressChanged(long progress, boolean immediately);

    protected abstract void onVolumeChanged(float volume);

    protected abstract void onBrightnessChanged(float brightness);

    protected abstract void onChangeCompleted();

    protected abstract void seekTo(long progress);

    public void onDestroy() {
        // Hands brightness back to the system after gesture or settings changes.
        mBrightnessManager.restoreSystemBrightness();
    }


    private GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Returning true is required for GestureDetector to deliver the scroll, fling and tap
        // events of this gesture; it also takes the starting snapshot.
        public boolean onDown(MotionEvent e) {
            getInitSettingsValue();
            return true;
        };

        public boolean onSingleTapConfirmed(MotionEvent e) {
            performClick();
            return true;
        };

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!mIsLocked && isEnableChangesSettings()) {
                Log.d("BMC", "onScroll: " + mTouchMode + " " + distanceX + " " + distanceY);
                // In tap mode the first scroll chooses the mode: the larger of that step's x and y
                // distance picks the axis, and for vertical drags the half where the touch began
                // picks brightness or volume. Each setter then fixes mTouchMode for the rest of
                // the gesture.
                if (mTouchMode == TOUCH_MODE_TAP) {
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {//滑动的x值更大,左右滑动
                        mIsScrollProgress = true;
                        setForwardOrBackwardProgress(e2.getX() - e1.getX(), false, false);
                    }
                    else {
                        if (e1.getX() < mWidth / 2d)
                            setBrightness(e2.getY() - e1.getY());
                        else
                            setVolume(e2.getY() - e1.getY());
                    }
                }
                else if (mTouchMode == TOUCH_MODE_ADJUST_BRIGHTNESS)
                    setBrightness(e2.getY() - e1.getY());
                else if (mTouchMode == TOUCH_MODE_ADJUST_PROGRESS){
                    mIsScrollProgress = true;
                    setForwardOrBackwardProgress(e2.getX() - e1.getX(), false, false);
                }
                else if (mTouchMode == TOUCH_MODE_ADJUST_VOLUME)
                    setVolume(e2.getY() - e1.getY());
            }
            return true;
        };

        // In seek mode a fling applies the seek immediately but sends no stat event.
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!mIsLocked && isEnableChangesSettings()) {
                if (mTouchMode == TOUCH_MODE_TAP) {
                    if (velocityX > velocityY) {
                        setForwardOrBackwardProgress(e2.getX() - e1.getX(), true, false);
                    }
                    else {
                        if (e1.getX() < mWidth / 2d)
                            setBrightness(e2.getY() - e1.getY());
                        else
                            setVolume(e2.getY() - e1.getY());
                    }
                }
                else if (mTouchMode == TOUCH_MODE_ADJUST_BRIGHTNESS)
                    setBrightness(e2.getY() - e1.getY());
                else if (mTouchMode == TOUCH_MODE_ADJUST_PROGRESS)
                    setForwardOrBackwardProgress(e2.getX() - e1.getX(), true, false);
                else if (mTouchMode == TOUCH_MODE_ADJUST_VOLUME)
                    setVolume(e2.getY() - e1.getY());
            }
            return true;
        };

        // A double tap needs only the settings permission, not the unlocked state.
        public boolean onDoubleTap(MotionEvent e) {
            if (isEnableChangesSettings()){
                performDoubleClick();
            }

            return true;
        };
    };

    /**
     * Empty by default; subclasses override it to react to double taps.
     */
    protected void performDoubleClick(){

    }
    //是否有调节音量、亮度和进度的权限
    protected boolean isEnableChangesSettings(){
        return isEnableChangesSettings;
    }

    public void setEnableChangesSettings(boolean enableChangesSettings){
        this.isEnableChangesSettings = enableChangesSettings;
    }

    //判断是否可以双击
    protected boolean isEnableDoubleClick(){

        return true;
    }

    /**
     * Stat callbacks; seek drags report the start and end positions in ms.
     */
    public interface OnStatEventListener {
        public void onStatEventByTime(String actionType, long startPosition, long endPosition);

        public void onStatEventByStatus(String actionType, String startStatus, String endStatus);
    }

    OnStatEventListener mOnStatEventListener;

    protected void onStatEventByTime(String actionType, long startPosition, long endPosition) {
        // With no listener set, stat events are dropped.
        if (mOnStatEventListener != null) {
            mOnStatEventListener.onStatEventByTime(actionType, startPosition, endPosition);
        }
    }

    protected void onStatEventByStatus(String actionType, String startStatus, String endStatus) {
        if (mOnStatEventListener != null) {
            mOnStatEventListener.onStatEventByStatus(actionType, startStatus, endStatus);
        }
    }

    public void setOnStatEventListener(OnStatEventListener onStatEventListener) {
        mOnStatEventListener = onStatEventListener;
    }

}
