/*
 * Overlays tips on a video player: a buffering text, an adjust panel for progress, brightness or
 * volume, a download tip that hides itself, a first-loading cover and a no-network view with a
 * retry click. All child views are looked up once after inflation, so the layout must contain each
 * id used. The flag behind isShowing covers only the loading, adjust and no-network views: each
 * show method sets it, and each of their hide methods recomputes it from the other two. The
 * download tip hides itself 2000 ms after its latest text, and the first-loading cover is handled
 * apart from the flag.
 */
package io.vov.vitamio.caidao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.lorlanex.android.player.R;

import io.vov.vitamio.utils.StringUtils;
import io.vov.vitamio.widget.IVideoTipsBehavior;

/**
 * @描述: 播放器提示视图（加载中、调节、下载提示、网络断开）
 */

public class ControllerTipsView extends RelativeLayout implements View.OnClickListener, IVideoTipsBehavior {
    private static final String TAG = "ControllerTipsView";
    private final int MSG_DISMISS = 0;
    private LinearLayout mLlytLoading;
    private TextView mTvLoading;
    private TextView mDownloadTips;
    private View mRlytAdjust;
    private ImageView mIvAdjust;
    private TextView mTvAdjust;
    private View mNoNetView;
    public static final int MODE_INIT = 0;

    public static final int MODE_ADJUST_PROGRESS = 1;

    public static final int MODE_ADJUST_BRIGHTNESS = 2;

    public static final int MODE_ADJUST_VOLUME = 3;

    public static final int MODE_DOWNLOAD = 4;

    public static final int MODE_LOADING = 5;

    public static final int MODE_PAUSE = 6;

    public static final int MODE_NET_DISCONNECT = 7;
    private IVideoTipsBehavior.OnNoNetClickListener mOnNoNetClickListener;

    public ControllerTipsView(Context context) {
        super(context);
        initContentView(context);
    }

    public ControllerTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView(context);
    }

    public ControllerTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContentView(context);
    }

    protected void initContentView(Context context) {
        // With attachToRoot true, inflate returns this view, so findViewById on contentView and on
        // this search the same tree.
        View contentView = LayoutInflater.from(context).inflate(R.layout.widget_media_controller_tips, ControllerTipsView.this, true);
        mLlytLoading = (LinearLayout) contentView.findViewById(R.id.llyt_loading);
        mTvLoading = (TextView) contentView.findViewById(R.id.tv_progress);
        mDownloadTips = (TextView) contentView.findViewById(R.id.iv_download_tips);
        mRlytAdjust = contentView.findViewById(R.id.rlyt_adjust);
        mIvAdjust = (ImageView) contentView.findViewById(R.id.iv_video_adjust);
        mTvAdjust = (TextView) contentView.findViewById(R.id.tv_video_adjust);
        mNoNetView = findViewById(R.id.net_disconnect_view);
        firstLoadingView = findViewById(R.id.first_loading_layout_view);
        // Taps on the no-network view reach onClick, which passes them to the retry listener.
        mNoNetView.setOnClickListener(this);
    }

    @Override
    public void setOnNetDisconnectListener(IVideoTipsBehavior.OnNoNetClickListener onNoNetClickListener) {
        this.mOnNoNetClickListener = onNoNetClickListener;
    }

    public void adjustProgress(long current, long total) {
        // A resource id of 0 clears the image, so the adjust panel shows text only; the two times
        // are formatted by StringUtils.generateTime and joined with " / ".
        mIvAdjust.setImageResource(0);
        String tvProgress = StringUtils.generateTime(current) + " / " + StringUtils.generateTime(total);
        mTvAdjust.setText(tvProgress);
    }

    public void adjustBrightness(int percent) {
        mIvAdjust.setImageResource(0);
        // No clamping: 75 shows "75%", and 130 or -5 show as given.
        String tvPercent = String.valueOf(percent) + "%";
        mTvAdjust.setText(tvPercent);
    }

    public void adjustVolume(int percent) {
        mIvAdjust.setImageResource(0);
        String tvPercent = String.valueOf(percent) + "%";
        mTvAdjust.setText(tvPercent);
    }

    public void setDownloadTips(String tips1, String tips2) {
        mDownloadTips.setVisibility(View.VISIBLE);
        // String concatenation turns a null part into the text "null".
        mDownloadTips.setText(tips1 + tips2);
        // A new tip cancels the earlier timer, so each tip shows for its full 2000 ms.
        mDownloadTips.removeCallbacks(mHideDownloadTips);
        mDownloadTips.postDelayed(mHideDownloadTips, 2000);
    }

    /**
     * Held in a field so removeCallbacks matches the very instance that was posted.
     */
    private final Runnable mHideDownloadTips = new Runnable() {
        @Override
        public void run() {
            hideDownloadTips();
        }
    };

    private long lastUpdateTime = 0;

    @Override
    public void setLoading(int percent) {
        long currentUpdateTime = System.currentTimeMillis();
        // Calls within 20 ms of the last accepted one are dropped: after one at 1000 ms, a call at
        // 1015 is ignored and one at 1020 goes through. The text is a fixed buffering label
        // whatever percent is.
        if (currentUpdateTime - lastUpdateTime < 20) {
            return;
        }
        lastUpdateTime = currentUpdateTime;
        String progress = "正在缓冲... ";
        mTvLoading.setText(progress);
    }

    @Override
    public void setNetSpeedLoading(String speedLoading) {
        mTvLoading.setText(speedLoading);
    }

    public void setInitializing() {
        String initializing = "初始化播放器";
        mTvLoading.setText(initializing);
    }

    /**
     * Set by the show methods and read through isShowing(); each hide method keeps it true only
     * while another of the loading, adjust and no-network views still shows.
     */
    private boolean showing;

    /**
     * Unlike showTipsNetDisconnect, this also sets showing.
     */
    public void showNoNetView() {
        showTipsNetDisconnect();
        showing = true;
    }

    public void showAdjustView() {
        mRlytAdjust.setVisibility(View.VISIBLE);
        showing = true;
    }

    /**
     * Kept apart from the view's visibility so the hide methods can read it directly.
     */
    private boolean noNetViewShowing = false;

    @Override
    public void showLoadingView() {
        mLlytLoading.setVisibility(View.VISIBLE);
        showing = true;
    }

    @Override
    public boolean isNoNetViewShowing() {
        return noNetViewShowing;
    }

    public void showTipsNetDisconnect() {
        mNoNetView.setVisibility(VISIBLE);
        noNetViewShowing = true;
    }

    @Override
    public void hideNoNetView() {
        mNoNetView.setVisibility(GONE);
        noNetViewShowing = false;
        // For example, with the loading view visible and the adjust panel gone, showing stays
        // true.
        showing = mLlytLoading.getVisibility() == View.VISIBLE || mRlytAdjust.getVisibility() == View.VISIBLE;
    }

    public void hideAdjustView() {
        mRlytAdjust.setVisibility(View.GONE);
        // The icon and text are cleared so the next adjust starts blank.
        mIvAdjust.setImageDrawable(null);
        mTvAdjust.setText("");
        showing = mLlytLoading.getVisibility() == View.VISIBLE || noNetViewShowing;
    }

    /**
     * The download tip never changes showing.
     */
    public void hideDownloadTips() {
        mDownloadTips.setVisibility(View.GONE);
    }

    @Override
    public void hideLoadingView() {
        mLlytLoading.setVisibility(View.GONE);
        mTvLoading.setText("");
        showing = mRlytAdjust.getVisibility() == View.VISIBLE || noNetViewShowing;
    }

    /**
     * Shown and hidden on its own; showing does not track it.
     */
    private View firstLoadingView;

    public void showFirstLoadingView() {
        firstLoadingView.setVisibility(VISIBLE);
    }

    public void hideFirstLoadingView() {
        firstLoadingView.setVisibility(GONE);
    }

    public void setFirstLoadingViewBackground(@DrawableRes int res) {
        firstLoadingView.setBackgroundResource(res);
    }

    public void setLoadingStatusViewDrawableTop(@DrawableRes int res) {
        // Looked up on each call rather than stored in a field.
        TextView loadingStatusView = (TextView) findViewById(R.id.tv_loading_net_status_view);
        loadingStatusView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, res, 0, 0);
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the no-network view is registered, and a missing retry listener makes the tap do
        // nothing.
        if (id == R.id.net_disconnect_view) {
            if (mOnNoNetClickListener != null) {
                mOnNoNetClickListener.onRetryClick(v);
            }
        }
    }
}
