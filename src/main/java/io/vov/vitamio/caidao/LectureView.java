/*
 * Shows lecture HTML in a ClickableWebView, or a no-content view when the HTML is null or empty.
 * Each load first sends the web view to about:blank, then loads the HTML base64-encoded or through
 * loadDataWithBaseURL, chosen by the base URL or the local flag. One click listener serves both
 * the web view's click detection and the no-content view. destroyWebView detaches and destroys the
 * web view, while clearWebView only clears its children and cache.
 */
package io.vov.vitamio.caidao;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.lorlanex.android.player.R;

import java.nio.charset.StandardCharsets;

/**
 * @描述: 显示课件的View
 */

public class LectureView extends RelativeLayout {

    private ClickableWebView mWbLacture;
    private View mVNoContent;
    private OnClickListener mOnClickListener;

    public LectureView(Context context) {
        super(context);
        initView(context);
    }

    public LectureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LectureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // attachToRoot is true, so the layout's children join this view and view is this view.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_media_controller_lacture, this, true);
        mWbLacture = (ClickableWebView) view.findViewById(R.id.webview_lacture);
        mVNoContent = view.findViewById(R.id.rlyt_no_content);
        initWebView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initWebView() {
        // findViewById gives null when the layout lacks the id, so setup stops here rather than
        // later.
        if (mWbLacture == null) {
            throw new RuntimeException("mWbLacture is null");
        }
        // Clicks come from ClickableWebView's own touch check and its listener, not from the View
        // click mechanism.
        mWbLacture.setClickable(false);
        WebSettings mSettings = mWbLacture.getSettings();
        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mSettings.setLoadsImagesAutomatically(true);
        mSettings.setDefaultTextEncodingName("utf-8");
        mSettings.setSupportZoom(false);
        mSettings.setBuiltInZoomControls(false);
        // Scripts in the loaded lecture HTML can run.
        mSettings.setJavaScriptEnabled(true);
    }

    public void destroyWebView() {
        if (mWbLacture != null) {
            if (mWbLacture.getParent() != null) {
                ((ViewGroup) mWbLacture.getParent()).removeView(mWbLacture);
            }
            // After leaving its parent, the web view's children and cache (disk files too, since
            // true is passed) are cleared before destroy.
            mWbLacture.removeAllViews();
            mWbLacture.clearCache(true);
            mWbLacture.destroy();
        }
    }

    /**
     * 移除 WebView 的子 View 并清除缓存
     */
    public void clearWebView() {
        if (mWbLacture != null) {
            mWbLacture.removeAllViews();
            mWbLacture.clearCache(true);
        }
    }

    /**
     * 设置课件内容
     *
     * @param html    课件 HTML 内容
     * @param baseUrl 为空时直接加载 HTML，否则以此为基准地址加载
     */
    public void setContentHtml(String html, String baseUrl) {
        if (TextUtils.isEmpty(html)) {
            // The listener is the one held at this call, so a listener set later reaches this view
            // only on the next empty load.
            mVNoContent.setVisibility(VISIBLE);
            // 设置课件点击事件
            mVNoContent.setOnClickListener(mOnClickListener);
            return;
        }
        mVNoContent.setVisibility(GONE);
        mWbLacture.getSettings();
        // Loading about:blank first replaces the previous lecture before the new one arrives.
        mWbLacture.loadUrl("about:blank");

        if (TextUtils.isEmpty(baseUrl)) {
            // Without a base URL the HTML loads base64-encoded, so '%' and '#' stay text; with
            // one, relative links resolve against baseUrl.
            loadDataBase64(html);
        } else {
            mWbLacture.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
        }

    }

    /**
     * 设置课件内容
     *
     * @param html    课件 HTML 内容
     * @param isLocal true为本地 false为远程
     */
    public void setContentViewByType(String html, boolean isLocal) {
        if (TextUtils.isEmpty(html)) {
            mVNoContent.setVisibility(VISIBLE);
            // 设置课件点击事件
            mVNoContent.setOnClickListener(mOnClickListener);
            return;
        }
        mVNoContent.setVisibility(GONE);
        mWbLacture.getSettings();
        mWbLacture.loadUrl("about:blank");
        // Local HTML goes base64 with no base URL; remote HTML goes through loadDataWithBaseURL
        // with a null base.
        if (isLocal) {
            loadDataBase64(html);
        } else {
            mWbLacture.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    /**
     * A null base URL sends the HTML down the base64 path.
     */
    public void setContentHtml(String html) {
        setContentHtml(html, null);
    }

    /** loadData reads its text as a URL unless it is base64, so '%' and '#' would be cut off. */
    private void loadDataBase64(String html) {
        // The bytes are UTF-8 to match the charset in the MIME type, and NO_WRAP keeps line breaks
        // out of the encoded text.
        mWbLacture.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html;charset=UTF-8", "base64");
    }

    /**
     * Also stored for the no-content view, which picks it up on the next empty load.
     */
    public void setLactureOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
        mWbLacture.setOnWebViewClickListener(onClickListener);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
