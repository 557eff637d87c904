/*
 * Checks the smaller views of the player UI one by one in a Robolectric activity: the tips overlay
 * in its loading, adjust, download and no-network states, the lecture panel's HTML loading, tap
 * detection in the web view, the definition chooser, the toolbar item labels and the battery
 * gauge. Most tests record callbacks as strings in calls and compare the list once at the end. The
 * battery test reads what BatteryView draws by passing a Canvas subclass that captures the width
 * and colour of each drawRect.
 */
package io.vov.vitamio.caidao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.lorlanex.android.player.R;

import io.vov.vitamio.widget.BatteryView;
import io.vov.vitamio.widget.IVideoTipsBehavior;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanelViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void controllerTipsShowLoadingAdjustDownloadAndNoNetwork() {
        ControllerTipsView tips = new ControllerTipsView(activity);
        activity.setContentView(tips);
        tips.setOnNetDisconnectListener(new IVideoTipsBehavior.OnNoNetClickListener() {
            public void onRetryClick(View v) {
                calls.add("retry");
            }

            public void onBackClick(View v) {
            }
        });
        tips.showLoadingView();
        // Initializing puts its label in the progress text while the loading view is up; a net
        // speed replaces it.
        tips.setInitializing();
        assertTrue(tips.isShowing());
        assertEquals("初始化播放器", text(tips, R.id.tv_progress));
        tips.setNetSpeedLoading("64KB/s");
        assertEquals("64KB/s", text(tips, R.id.tv_progress));
        tips.hideLoadingView();
        assertEquals(View.GONE, tips.findViewById(R.id.llyt_loading).getVisibility());
        assertFalse(tips.isShowing());

        tips.showAdjustView();
        tips.adjustProgress(65000, 3725000);
        // 65000 ms is 01:05, and 3725000 ms is 1 h 2 min 5 s, which gets an hour field as 1:02:05.
        assertEquals("01:05 / 1:02:05", text(tips, R.id.tv_video_adjust));
        // Volume shows as a percentage in the same text view.
        tips.adjustVolume(40);
        assertEquals("40%", text(tips, R.id.tv_video_adjust));
        tips.hideAdjustView();
        // Hiding clears the text and leaves nothing showing.
        assertEquals("", text(tips, R.id.tv_video_adjust));
        assertFalse(tips.isShowing());

        tips.setDownloadTips("a", "b");
        assertEquals("ab", text(tips, R.id.iv_download_tips));
        // Two seconds is long enough for the download tip to hide itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, tips.findViewById(R.id.iv_download_tips).getVisibility());

        tips.showNoNetView();
        assertTrue(tips.isNoNetViewShowing());
        // A click anywhere on the no-network view counts as retry.
        tips.findViewById(R.id.net_disconnect_view).performClick();
        assertEquals(List.of("retry"), calls);
    }

    @Test
    public void lectureShowsHtmlOrNoContent() {
        LectureView lecture = new LectureView(activity);
        lecture.setLactureOnClickListener(v -> calls.add("click"));
        ClickableWebView web = lecture.findViewById(R.id.webview_lacture);
        // '%' and '#' reach the page as text: the HTML goes base64-encoded.
        lecture.setContentHtml("<p>50% #1</p>");
        // The encoding is base64, and decoding the data as UTF-8 gives back the HTML unchanged.
        assertEquals("base64", shadowOf(web).getLastLoadData().encoding);
        assertEquals("<p>50% #1</p>", new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals(View.GONE, lecture.findViewById(R.id.rlyt_no_content).getVisibility());
        // The two-argument form loads with a base URL, so relative resources resolve against it.
        lecture.setContentHtml("<p>more</p>", "file:///cache/");
        assertEquals("file:///cache/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);

        // Empty HTML shows the no-content view, which passes its clicks to the lecture listener.
        lecture.setContentHtml("");
        View empty = lecture.findViewById(R.id.rlyt_no_content);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        assertEquals(List.of("click"), calls);
    }

    @Test
    public void webViewTellsTapFromMoveAndHold() {
        ClickableWebView web = new ClickableWebView(activity);
        activity.setContentView(web);
        web.setOnWebViewClickListener(v -> calls.add("tap"));
        // The move below goes slop + 2 pixels, just past the touch slop, so it counts as a drag
        // and not a tap.
        int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        long t = SystemClock.uptimeMillis();
        web.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // DOWN and UP at one point 50 ms apart make a tap.
        web.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(List.of("tap"), calls);

        web.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
        web.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE, 10 + slop + 2, 10, 0));
        web.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10 + slop + 2, 10, 0));
        assertEquals(1, calls.size());

        // A hold past the long-press time is no tap either.
        web.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The looper runs the whole long-press timeout before the UP arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        web.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(1, calls.size());
    }

    @Test
    public void definitionViewReportsOnlyNewChoices() {
        DefinitionView definitions = new DefinitionView(activity);
        definitions.setOnDefinitionClickListener(def -> calls.add("def " + def));
        // An empty high URL hides the high option; standard is current.
        definitions.setData("u", "", "s", DefinitionView.DEF_STANDARD);
        assertEquals(View.GONE, definitions.findViewById(R.id.tv_definition_high).getVisibility());
        assertEquals("超清", text(definitions, R.id.tv_definition_ultra_clear));
        // Clicking the current definition reports nothing, the first click on ultra clear reports
        // 1, and clicking it again reports nothing.
        definitions.findViewById(R.id.tv_definition_standard).performClick();
        definitions.findViewById(R.id.tv_definition_ultra_clear).performClick();
        definitions.findViewById(R.id.tv_definition_ultra_clear).performClick();
        assertEquals(List.of("def 1"), calls);
        // Each call toggles visibility, whatever the argument.
        definitions.showOrHideDependence(null);
        assertEquals(View.GONE, definitions.getVisibility());
        definitions.showOrHideDependence(null);
        assertEquals(View.VISIBLE, definitions.getVisibility());
    }

    @Test
    public void toolBarItemAndBatteryFollowTheirValues() {
        ToolBarItemInfo item = new ToolBarItemInfo(activity);
        item.setType(ToolBarItemInfo.TYPE_PLAY_LIST);
        assertEquals("选集", item.getText().toString());
        item.setType(ToolBarItemInfo.TYPE_VIDEO_DEFINITION);
        assertEquals("超清", item.getText().toString());
        // An unknown type is stored but keeps the previous label.
        item.setType(9);
        assertEquals(9, item.getType());
        assertEquals("超清", item.getText().toString());

        // The fill is red up to 15, green above; small levels show as 15 and levels past 90 as full.
        BatteryView battery = new BatteryView(activity);
        assertEquals(fill(battery, 15), fill(battery, 5), 0);
        assertEquals(fill(battery, 90), fill(battery, 200), 0);
        // 45 is half of 90, so the fill is half the full width.
        assertEquals(fill(battery, 90) / 2, fill(battery, 45), 0.01f);
        assertEquals(0f, fill(battery, -3), 0);
        // One colour per call of fill, in the order 15, 5, 90, 200, 90, 45, -3: red, red, then
        // green for the four above 15, and red again for -3, whose width is 0.
        assertEquals(List.of(Color.RED, Color.RED, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.RED), colors);
    }

    /**
     * Appended to by fill; Java evaluates assertEquals arguments left to right, which fixes the
     * order checked above.
     */
    private final List<Integer> colors = new ArrayList<>();

    /**
     * Sets the power, draws into an 80 by 40 bitmap and returns the width of the last rectangle
     * drawn, logging each rectangle's colour in colors.
     */
    private float fill(BatteryView battery, float power) {
        battery.setPower(power);
        float[] width = new float[1];
        battery.draw(new Canvas(Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                width[0] = rect.width();
                colors.add(paint.getColor());
            }
        });
        return width[0];
    }
}
