/*
 * Exercises the player's MediaController overlay against a VideoView in a Robolectric activity,
 * with ShadowMediaPlayer as the engine and every media 125 s long. setUp puts video and controller
 * in one frame, links them, installs a Listener that records each app-facing callback in calls,
 * and lays the controller out at 1000 by 500 so touch gestures have a known size. Tests then drive
 * the view through clicks, the engine's info callbacks, seek-bar tracking, synthetic touch streams
 * and looper time. They check what the controller shows, what the video does and which callbacks
 * reach the app.
 */
package io.vov.vitamio.caidao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.edu24.data.server.entity.Paragraph;
import com.lorlanex.android.player.R;

import io.vov.vitamio.widget.VideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaControllerTest {
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private VideoView video;
    private MediaController controller;
    private ShadowMediaPlayer engine;

    @Before
    public void setUp() {
        // 125000 ms shows as 02:05 and is over a minute, which the drag-seek arithmetic relies on;
        // preparation takes 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(125000, 100));
        // Keeps the newest engine so tests can fire its info callbacks.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> engine = shadow);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        video = new VideoView(activity);
        controller = new MediaController(activity);
        root.addView(video);
        root.addView(controller);
        activity.setContentView(root);
        video.setMediaController(controller);
        controller.setMCOnClickListener(new Listener());
        // Measured and laid out by hand so getWidth and getHeight in the gesture test are 1000 and
        // 500.
        controller.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        controller.layout(0, 0, 1000, 500);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends View> T find(int id) {
        return controller.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /**
     * The resource id the play button's drawable was created from tells the play icon from the
     * pause icon.
     */
    private int icon() {
        return shadowOf(((ImageView) find(R.id.chk_controller_start)).getDrawable()).getCreatedFromResId();
    }

    private void openPlaying() {
        video.setVideoPath("http://host/v.mp4");
        video.start();
        // Covers the 100 ms preparation delay so start has taken effect.
        idle(100);
    }

    @Test
    public void playsPausesSeeksAndShowsTimes() {
        openPlaying();
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.selector_controller_pause, icon());
        assertEquals("02:05", text(R.id.tv_controller_total_time));
        controller.show();
        idle(1000);
        // Progress counts seconds: 1 after one second here, and 100 below seeks to 100000 ms.
        assertEquals("00:01", text(R.id.tv_controller_current_time));
        assertEquals(1, ((SeekBar) find(R.id.sbar_controller)).getProgress());
        // Buffering shows the loading tip until it ends.
        engine.invokeInfoListener(701, 0);
        assertEquals(View.VISIBLE, find(R.id.llyt_loading).getVisibility());
        engine.invokeInfoListener(702, 0);
        assertEquals(View.GONE, find(R.id.llyt_loading).getVisibility());

        // The play button toggles; pausing swaps in the play drawable.
        find(R.id.chk_controller_start).performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.selector_controller_play, icon());

        // A drag on the seek bar seeks to its share of the length and plays on.
        SeekBar bar = find(R.id.sbar_controller);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Start tracking, set the progress, stop tracking, in the order a user's drag produces
        // them.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(100);
        listener.onStopTrackingTouch(bar);
        idle(0);
        // The 100 ms tolerance leaves room for playback after the seek.
        assertEquals(100000, video.getCurrentPosition(), 100);
        assertTrue(video.isPlaying());
        assertEquals("01:40", text(R.id.tv_controller_current_time));

        // The sixth speed entry sets 2.0 on both controller and video and relabels the speed
        // button.
        find(R.id.revise_play_speed).performClick();
        assertEquals(View.VISIBLE, find(R.id.play_speed_view).getVisibility());
        find(R.id.play_speed_6).performClick();
        assertEquals(2.0f, controller.getRate(), 0);
        assertEquals(2.0f, video.getCurrentPlayRate(), 0);
        assertEquals("2.0X", text(R.id.revise_play_speed));

        // An empty standard URL hides the standard option; the current definition starts as high.
        controller.setDefinitionData("http://u", "http://h", "", DefinitionView.DEF_HIGH);
        assertEquals("高清", text(R.id.tv_controller_definition));
        find(R.id.tv_controller_definition).performClick();
        assertEquals(View.VISIBLE, find(R.id.llyt_definition).getVisibility());
        assertEquals(View.GONE, find(R.id.tv_definition_standard).getVisibility());
        // Choosing ultra clear relabels the button and reports definition 1 to the app, the first
        // entry in calls.
        find(R.id.tv_definition_ultra_clear).performClick();
        assertEquals("超清", text(R.id.tv_controller_definition));

        find(R.id.iv_controller_back).performClick();
        find(R.id.iv_controller_next).performClick();
        find(R.id.feedback_btn).performClick();
        find(R.id.tv_key_points).performClick();
        // Hiding and then showing with true leaves the download icon visible.
        controller.hideDownloadIcon();
        controller.showDownloadIcon(true);
        assertEquals(View.VISIBLE, find(R.id.iv_controller_download).getVisibility());
        // The Listener answers DOWNLOAD_ADD_NEW_DOWNLOAD, which makes the controller show the
        // queued-for-download tip.
        find(R.id.iv_controller_download).performClick();
        assertTrue(text(R.id.iv_download_tips).startsWith("成功加入下载队列"));
        // Play, pause, seek, speed and the opening of the definition panel report nothing here;
        // only these callbacks reach the app, in this order.
        assertEquals(List.of("definition 1", "back", "next", "feedback", "key points", "download"), calls);
    }

    @Test
    public void hidesAfterFourSecondsAndKeepsOneRefreshLoop() {
        // A one-element array lets the anonymous listener count each progress refresh.
        int[] ticks = {0};
        controller.setParagraphHomeworkListener(new MediaController.ParagraphHomeworkListener() {
            public void judeShowParagraphHomework() {
                ticks[0]++;
            }

            public void onClickParhgraphHomework(Paragraph paragraph) {
            }

            public void onClickAskQuestion() {
            }
        });
        openPlaying();
        controller.show();
        // Two more starts on top of any started by show must still leave a single loop, as the
        // tick count below checks.
        controller.sendUpdataProgressMsg();
        controller.sendUpdataProgressMsg();
        // 3900 ms is just under the 4 s auto-hide.
        idle(3900);
        assertTrue(controller.isShowing());
        // A click restarts the countdown.
        find(R.id.revise_play_speed).performClick();
        idle(3900);
        assertTrue(controller.isShowing());
        // 200 ms more passes 4 s since the click.
        idle(200);
        assertFalse(controller.isShowing());
        // One refresh loop ticks every 800 to 1000 ms, however often it was started.
        assertTrue(ticks[0] >= 8 && ticks[0] <= 11);
        // Once the bars have slid out, the system bars are hidden again.
        idle(500);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                activity.getWindow().getDecorView().getSystemUiVisibility());
        // onDestroy stops the refresh loop: five more seconds add no ticks.
        controller.onDestroy();
        int ticked = ticks[0];
        idle(5000);
        assertEquals(ticked, ticks[0]);
    }

    @Test
    public void lecturePanelPausesAndResumes() {
        openPlaying();
        // The content starts null so the first tap finds the lecture still loading.
        String[] lecture = {null};
        controller.setLectureCallback(new MediaController.LectureCallback() {
            public String getLectureContent() {
                return lecture[0];
            }

            public void onLoadLecture() {
                calls.add("load lecture");
                controller.setLecture(lecture[0]);
            }
        });
        // A tap while the lecture loads leaves the panel shut, and the next tap opens it.
        find(R.id.tv_controller_watchTxt).performClick();
        // The loading toast appears and the app still gets "lecture true", but onLoadLecture is
        // not called.
        assertEquals("亲，讲义正在加载中，请稍候", ShadowToast.getTextOfLatestToast());
        lecture[0] = "<p>notes</p>";
        // With content present the tap reports "lecture true" again, calls onLoadLecture, whose
        // setLecture hands the HTML over, and opens the panel.
        find(R.id.tv_controller_watchTxt).performClick();
        // A second of looper time lets the panel finish opening.
        idle(1000);
        assertTrue(controller.isShowingLectureView());
        assertEquals(View.VISIBLE, find(R.id.rlyt_lacture_view).getVisibility());
        // Opening the lecture pauses the video and relabels the button.
        assertFalse(video.isPlaying());
        assertEquals("看视频", text(R.id.tv_controller_watchTxt));

        find(R.id.tv_controller_watchTxt).performClick();
        // Closing the panel reports "lecture false" and resumes play.
        idle(1000);
        assertEquals(View.GONE, find(R.id.rlyt_lacture_view).getVisibility());
        assertTrue(video.isPlaying());
        assertEquals(List.of("lecture true", "lecture true", "load lecture", "lecture false"), calls);

        // A video whose lecture is empty says so instead.
        controller.setLectureCallback(new MediaController.LectureCallback() {
            public String getLectureContent() {
                return "";
            }

            public void onLoadLecture() {
            }
        });
        controller.showLectureView();
        assertEquals("亲，本视频暂无讲义哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeworkDotsTipsAndPauseTipsReachTheApp() {
        controller.setParagraphHomeworkListener(new MediaController.ParagraphHomeworkListener() {
            public void judeShowParagraphHomework() {
            }

            public void onClickParhgraphHomework(Paragraph paragraph) {
                calls.add("homework " + paragraph.point);
            }

            public void onClickAskQuestion() {
                calls.add("ask");
            }
        });
        Paragraph first = new Paragraph();
        first.point = 30;
        Paragraph second = new Paragraph();
        second.point = 60;
        // With a length of 0 no dot can be placed, so none are added.
        controller.showParagraphHomeworkPoints(List.of(first, second), 0);
        android.widget.RelativeLayout dots = find(R.id.homework_point_view);
        assertEquals(0, dots.getChildCount());
        // With 120000 ms each paragraph gets a dot; point is read in seconds, so 30 sits at a
        // quarter of the length.
        controller.showParagraphHomeworkPoints(List.of(first, second), 120000);
        assertEquals(2, dots.getChildCount());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int dot = activity.getResources().getDimensionPixelSize(R.dimen.homework_point_view_height);
        // Left margin = screen width * 30000 / 120000 - dot / 2, centring the dot on its spot; the
        // display width is used, not the controller's.
        assertEquals(width / 4 - dot / 2, ((android.widget.RelativeLayout.LayoutParams) dots.getChildAt(0).getLayoutParams()).leftMargin, 1);

        // Lets the dots lay out so they have screen positions for the popup.
        idle(0);
        dots.getChildAt(1).performClick();
        idle(0);
        // Clicking the second dot opens a tips popup, found as the latest popup window shown.
        android.widget.PopupWindow tips = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(tips.isShowing());
        // The tips window is centred over its dot.
        android.graphics.Rect rect = new android.graphics.Rect();
        dots.getChildAt(1).getGlobalVisibleRect(rect);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) tips.getContentView().getRootView().getLayoutParams();
        assertEquals(rect.centerX(), at.x + tips.getWidth() / 2, 1);
        // The popup's click text reports that dot's paragraph as "homework 60" and dismisses the
        // popup.
        tips.getContentView().findViewById(R.id.click_text).performClick();
        assertFalse(tips.isShowing());
        // The ask-question button reports "ask".
        find(R.id.tv_controller_ask_question).performClick();

        controller.setVideoPauseTipsViewEvent(new MediaController.VideoPauseTipsViewEvent() {
            public void onEnterVideoTipsViewDismiss() {
                calls.add("enter video");
            }

            public void onEnterHomeworkTipsviewDismiss() {
                calls.add("enter homework");
            }

            public void onNextVideoTipsViewDismiss() {
                calls.add("next video");
            }
        });
        controller.showNextVideoTipsView("Next", "Lesson 2");
        // The next-video tip dismisses itself within 2 s and reports "next video".
        idle(2000);
        controller.showEnterHomeworkTipsView("Homework", "Go");
        // Dismissing the homework tip by hand reports "enter homework".
        controller.dismissVideoPauseTipsView();
        assertEquals(List.of("homework 60", "ask", "next video", "enter homework"), calls);
    }

    @Test
    public void uploadsByIntervalOnlyWithNetwork() {
        controller.startUploadVideoHandler();
        // Starting twice still leaves one timer: one upload per five minutes.
        controller.startUploadVideoHandler();
        idle(5 * 60 * 1000);
        assertEquals(List.of("upload"), calls);
        idle(5 * 60 * 1000);
        assertEquals(List.of("upload", "upload"), calls);

        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the timer skips the upload.
        shadowOf(manager).setActiveNetworkInfo(null);
        idle(5 * 60 * 1000);
        assertEquals(2, calls.size());
    }

    @Test
    public void dragsSeekAndSetBrightnessAndVolume() {
        openPlaying();
        controller.setTotalTime();
        long t = SystemClock.uptimeMillis();
        float w = controller.getWidth();
        float h = controller.getHeight();
        // A horizontal drag over half the width moves on by half the full-width span, which for
        // a video over a minute long is sqrt(minutes) * 60 s.
        drag(t, 0.2f * w, 0.5f * h, 0.7f * w, 0.5f * h);
        idle(0);
        // 125000 / 60000 is about 2.083 minutes, whose square root is about 1.443; times 60 that
        // is 86.6, cast to 86 s for the full width, and half the width gives 86 * 500 = 43000 ms.
        assertEquals((long) (Math.sqrt(125000 / 60000.0) * 60) * 500, video.getCurrentPosition(), 100);

        // Up on the left half brightens; down on the right half lowers the volume.
        activity.getWindow().getAttributes().screenBrightness = 0.5f;
        drag(t + 1000, 0.1f * w, 0.8f * h, 0.1f * w, 0.3f * h);
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
        // A drag down longer than the scale stops at the dimmest level.
        drag(t + 2000, 0.1f * w, 0.1f * h, 0.1f * w, 1.5f * h);
        // The dimmest level is 1 on a 0 to 255 scale, written to the window as 1/255.
        assertEquals(1, controller.getCurrentBrightness(), 0);
        assertEquals(1f / 255, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume starts at the maximum; a drop of half the height lowers it by max / 2, leaving
        // max - max / 2.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        drag(t + 3000, 0.9f * w, 0.2f * h, 0.9f * w, 0.7f * h);
        assertEquals(max - max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The volume drag shows an adjust popup titled with the volume label, which closes within
        // a second.
        android.widget.PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertEquals("音量", ((TextView) window.getContentView().findViewById(R.id.title)).getText().toString());
        idle(1000);
        assertFalse(window.isShowing());

        // A double tap pauses what plays.
        assertTrue(video.isPlaying());
        // Two taps 100 ms apart form a double tap.
        tap(t + 4000, 0.5f * w, 0.5f * h);
        tap(t + 4100, 0.5f * w, 0.5f * h);
        assertFalse(video.isPlaying());
        // onDestroy gives brightness back to the system by resetting the window override.
        controller.onDestroy();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0);
    }

    /**
     * Feeds one gesture: DOWN, ten evenly spaced MOVEs 20 ms apart, then UP at 600 ms, all with
     * down time t; callers space their t a second apart so gestures never overlap.
     */
    private void drag(long t, float x1, float y1, float x2, float y2) {
        controller.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            controller.onTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        controller.onTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /**
     * DOWN and UP at one spot 30 ms apart.
     */
    private void tap(long t, float x, float y) {
        controller.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        controller.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Records each app-facing controller callback in calls; the value onDownloadClick returns
     * decides the download tip checked above.
     */
    private class Listener implements MediaController.OnClickListener {
        public void onBackClick(View v) {
            calls.add("back");
        }

        public int onDownloadClick(View v) {
            calls.add("download");
            return MediaController.DOWNLOAD_ADD_NEW_DOWNLOAD;
        }

        public void onVideoOrTextClick(View v, boolean isChecked) {
            calls.add("lecture " + isChecked);
        }

        public void onNextClick(View v) {
            calls.add("next");
        }

        public void onBuyClick(View v) {
        }

        public int onAskQuestionClick(View v) {
            return 0;
        }

        public void onKeyPointsBtnClick(View v) {
            calls.add("key points");
        }

        public void onClickFeedback() {
            calls.add("feedback");
        }

        public void onDefinitionChanged(int def) {
            calls.add("definition " + def);
        }

        public void onUploadByIntervalHandler() {
            calls.add("upload");
        }
    }
}
