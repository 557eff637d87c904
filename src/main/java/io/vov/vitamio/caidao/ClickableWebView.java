/*
 * Sorts a touch on a web view into a click or a move and calls one click listener for clicks. On
 * DOWN it saves the start point and posts a long-press timer. Each MOVE, until one is judged a
 * move, measures the distance from that point against the touch slop. On UP the listener fires
 * only if neither the timer nor a move has cleared isClick.
 */
package io.vov.vitamio.caidao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lorlanex.android.platform.widgets.HqWebView;

/**
 * @描述: 移动距离在系统 touch slop 以内且未超过长按时长时视为点击，否则视为移动
 */

public class ClickableWebView extends HqWebView {
    /**
     * Cleared by CheckForTap when the press outlasts the long-press timeout, or by tendToMove once
     * the finger passes the slop; read only on UP.
     */
    private boolean isClick = true;
    private float mDownX, mDownY;
    private CheckForTap mPendingCheckForTap;
    private boolean isMoving;
    /**
     * Touch slop in pixels, scaled for screen density; tendToMove compares it squared so no square
     * root is needed.
     */
    private int mTouchSlop;

    public ClickableWebView(Context context) {
        super(context);
        init(context);
    }

    public ClickableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClickableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so secondary-pointer events carry index bits, match no case and
        // go straight to super.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // A cancelled gesture sends no UP, so each gesture starts out as a click.
                isMoving = false;
                isClick = true;
                if (mPendingCheckForTap == null) {
                    mPendingCheckForTap = new CheckForTap();
                }
                // One CheckForTap instance is reused, so removeCallbacks on UP or on a move always
                // cancels the pending timer.
                postDelayed(mPendingCheckForTap, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(mPendingCheckForTap);
                // A click returns true before super runs, so the WebView never gets this UP; flags
                // are reset only on the non-click path or the next DOWN.
                if (isClick && mOnWebViewClickListener != null) {
                    mOnWebViewClickListener.onClick(ClickableWebView.this);
                    return true;
                }
                isMoving = false;
                isClick = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX() - mDownX;
                float moveY = event.getY() - mDownY;
                // Once a move is found, later MOVE events skip the check until the next DOWN
                // resets isMoving.
                if (!isMoving) {
                    tendToMove(moveX, moveY);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void tendToMove(float moveX, float moveY) {
        // Squared distance truncated to int: moveX 6 and moveY 8 give 100; with a slop of 8 (64)
        // that counts as a move, while 4 and 5 give 41 and stay a click.
        int distance = (int) (moveX * moveX + moveY * moveY);
        isMoving = distance > mTouchSlop * mTouchSlop;
        if (isMoving) {
            if (mPendingCheckForTap != null) {
                removeCallbacks(mPendingCheckForTap);
            }
            isClick = false;
        }
    }

    private class CheckForTap implements Runnable {
        @Override
        public void run() {
            isClick = false;
        }
    }

    /**
     * When null, no click is reported and every UP goes on to super.
     */
    private View.OnClickListener mOnWebViewClickListener;

    public void setOnWebViewClickListener(View.OnClickListener listener) {
        mOnWebViewClickListener = listener;
    }
}
