/*
 * An overlay for list video with a loading panel and a no-network view, inflated into this layout.
 * The show and hide methods switch visibility and keep two flags: one for the no-network view and
 * one for whether either view shows. Each hide recomputes that second flag from the other view.
 * Clicks on the no-network view go to the retry listener, if one is set.
 */
package io.vov.vitamio.listvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlanex.android.player.R;

import io.vov.vitamio.widget.IVideoTipsBehavior;

public class ListVideoTipsView extends RelativeLayout implements View.OnClickListener, IVideoTipsBehavior {

    private LinearLayout mLlytLoading;
    private TextView mTvLoading;
    private View mNoNetView;

    public ListVideoTipsView(Context context) {
        super(context);
        initContentView(context);
    }

    public ListVideoTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView(context);
    }

    public ListVideoTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContentView(context);
    }

    protected void initContentView(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.widget_media_controller_tips_list, this, true);
        mLlytLoading = root.findViewById(R.id.llyt_loading);
        mTvLoading = root.findViewById(R.id.tv_progress);
        mNoNetView = root.findViewById(R.id.net_disconnect_view);
        // Only the no-network view is given this click listener.
        mNoNetView.setOnClickListener(this);
    }

    private OnNoNetClickListener mOnNoNetClickListener;

    @Override
    public void setOnNetDisconnectListener(OnNoNetClickListener listener) {
        mOnNoNetClickListener = listener;
    }

    private long lastUpdateTime = 0;
    @Override
    public void setLoading(int percent) {
        long time = System.currentTimeMillis();
        // A call within 20 ms of the last accepted one is dropped. For example, with calls at 1000
        // and 1015 ms, only the first sets text. The text is fixed, and percent does not enter it.
        if (time - lastUpdateTime < 20) {
            return;
        } else {
            lastUpdateTime = time;
        }
        String tip = "正在缓冲... ";
        mTvLoading.setText(tip);
    }

    @Override
    public void setNetSpeedLoading(String netSpeedStr) {
        mTvLoading.setText(netSpeedStr);
    }

    public void showNoNetView() {
        showTipsNetDisconnect();
        // Set true here and in showLoadingView. Each hide method keeps it true only while the
        // other view still shows.
        showing = true;
    }

    /**
     * Set only by showTipsNetDisconnect and cleared only by hideNoNetView.
     */
    private boolean noNetViewShowing = false;

    @Override
    public void showLoadingView() {
        mLlytLoading.setVisibility(VISIBLE);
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
        // Still true if the loading panel is visible.
        showing = mLlytLoading.getVisibility() == VISIBLE;
    }

    @Override
    public void hideLoadingView() {
        mLlytLoading.setVisibility(GONE);
        // Clears net speed text so that the next show starts blank.
        mTvLoading.setText("");
        showing = noNetViewShowing;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    /**
     * Starts false until either view is shown.
     */
    private boolean showing;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.net_disconnect_view) {
            // Nothing happens if no listener was set.
            if (mOnNoNetClickListener != null) {
                mOnNoNetClickListener.onRetryClick(view);
            }
        }
    }
}
