/*
 * Shows the player's popup windows over a plain activity and checks what each one displays and
 * when it closes. Guide windows close on a tap, the seek-bar and pause tips windows show the
 * values set on them, and the take-weike tips window shows queued messages one after another. The
 * time-driven cases advance the main looper by hand.
 */
package io.vov.vitamio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlanex.android.player.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupWindowsTest {
    /**
     * Field initializers run once per test method, since JUnit makes a fresh instance for each
     * test, so every test gets its own activity and parent.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);

    {
        // Makes parent the activity's content before any test anchors a window to it.
        activity.setContentView(parent);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Casts to TextView, so id must name a TextView inside the popup's content view.
     */
    private static String text(PopupWindow window, int id) {
        return ((TextView) window.getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void guideWindowsShowAndCloseOnTap() {
        GuideWindow.show(activity, parent, R.layout.layout_window_take_weike_tips);
        // The test keeps no reference from show, so it fetches the window as the application's
        // latest popup.
        PopupWindow guide = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        guide.getContentView().performClick();
        assertFalse(guide.isShowing());

        VideoGuideWindow videoGuide = new VideoGuideWindow(activity);
        // The null anchor has no assertion: the test only requires that the call not throw, then
        // shows the window properly on parent.
        videoGuide.show(null);
        videoGuide.show(parent);
        assertTrue(videoGuide.isShowing());
        Spanned left = (Spanned) ((TextView) videoGuide.getContentView().findViewById(R.id.left_text)).getText();
        ForegroundColorSpan span = left.getSpans(0, left.length(), ForegroundColorSpan.class)[0];
        // The colour span is expected to start two characters before the end of left_text.
        assertEquals(left.length() - 2, left.getSpanStart(span));
        videoGuide.getContentView().findViewById(R.id.try_button).performClick();
        assertFalse(videoGuide.isShowing());
    }

    @Test
    public void tipsAndSeekBarWindowsShowWhatTheyAreGiven() {
        SeekBarWindow seekBar = new SeekBarWindow(activity);
        seekBar.setTitle("音量");
        seekBar.setProgress(40);
        seekBar.show(parent);
        assertEquals("音量", text(seekBar, R.id.title));
        assertEquals(40, ((android.widget.ProgressBar) seekBar.getContentView().findViewById(R.id.progressbar)).getProgress());

        VideoPauseTipsWindow pause = new VideoPauseTipsWindow(activity);
        pause.setTipsText("Next");
        pause.setEnterTipsText("Lesson 2");
        pause.show(parent, 0);
        assertTrue(pause.isShowing());
        assertEquals("Lesson 2", text(pause, R.id.tips_text1));
        // The pause tips window is expected to be as wide as the screen.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, pause.getWidth());
    }

    @Test
    public void takeWeikeTipsShowQueuedMessagesFourSecondsEach() {
        VideoTakeWeikeTipsWindow tips = new VideoTakeWeikeTipsWindow(activity, parent);
        tips.addMessage("first");
        tips.addMessage("second");
        // idle(0) runs only what is already due: the first message appears as soon as the looper
        // turns.
        idle(0);
        assertTrue(tips.isShowing());
        assertEquals("first", text(tips, R.id.tips_text));
        idle(4000);
        assertEquals("second", text(tips, R.id.tips_text));
        // At 4000 + 3900 = 7900 ms the second message still shows; at 8000 the queue is empty and
        // the window closes.
        idle(3900);
        assertTrue(tips.isShowing());
        idle(100);
        assertFalse(tips.isShowing());

        // Nothing shows over a finishing Activity.
        activity.finish();
        tips.addMessage("third");
        idle(0);
        assertFalse(tips.isShowing());
    }
}
