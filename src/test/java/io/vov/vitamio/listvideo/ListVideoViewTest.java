/*
 * Drives ListVideoView over Robolectric's shadow MediaPlayer: surface creation and release, a
 * start position and rate set before the path, an automatic pause after the first seek, media
 * keys, failed opens, and seeks held until preparation ends. Every listener appends a label to the
 * shared events list, and the tests compare the whole list, so both which callbacks fire and their
 * order are fixed. The last test covers ListVideoTipsView's loading and no-network views on their
 * own.
 */
package io.vov.vitamio.listvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import base.IBaseVideoView;
import base.IVideoPlayer;

import com.lorlanex.android.player.R;
import com.zaltenex.ijkwrapper.IJKMediaPlayer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListVideoViewTest {
    /**
     * Labels appended by every listener in firing order; the list is never cleared inside a test,
     * so later assertions repeat the earlier entries.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private ListVideoView view;
    /**
     * The android MediaPlayer behind the view's IJKMediaPlayer, caught by the create listener;
     * each new player overwrites it, so it is always the latest one.
     */
    private MediaPlayer engine;

    @Before
    public void setUp() {
        // Every source lasts 10000 ms and prepares in 100 ms of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 100));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> engine = mp);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new ListVideoView(activity);
        activity.setContentView(view);
        view.addOnPlayEventListener(new IBaseVideoView.OnPlayEventListener() {
            public void onMediaStart() {
                events.add("start");
            }

            public void onMediaPause() {
                events.add("pause");
            }
        });
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void opensPathStartsSeeksAndPausesOnFirstFrame() {
        assertNull(view.getSurface());
        // Called directly rather than through a real attach; the view has no surface until a
        // texture is offered.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        assertNotNull(view.getSurface());
        view.setOnPreparedListener(mp -> events.add("prepared"));
        view.setOnSeekCompleteListener(mp -> events.add("seek " + view.getCurrentPosition()));
        view.setOnBufferingUpdateListener(new IVideoPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(IVideoPlayer mp, int percent) {
                events.add("buffer " + percent);
            }

            public void onBufferStart() {
            }

            public void onBufferEnd() {
            }
        });
        view.setOnPlayStateChangeListener(new IVideoPlayer.OnPlayStateChangeListener() {
            public void onOpenVideo() {
            }

            public void onStartEvent() {
                events.add("start event");
            }

            public void onPauseEvent() {
                events.add("pause event");
            }

            public void onMediaPause() {
            }

            public void onFirstPlay() {
            }
        });
        // Set before the path so they apply to the coming prepare: playback should begin at 3000
        // at rate 1.5.
        view.setPosition(3000);
        view.setRate(1.5f);
        view.setVideoPath("http://host/v.mp4");
        assertTrue(view.getMediaPlayer() instanceof IJKMediaPlayer);
        assertFalse(view.isLocalVideo());
        idle(100);
        assertTrue(view.isPlaying());
        assertEquals(3000, view.getCurrentPosition());
        assertEquals(10000, view.getDuration());
        assertEquals(1.5f, view.getCurrentPlayRate(), 0);
        // No call pauses here: the view is expected to pause by itself once the seek to 3000
        // completes, as the event order shows.
        idle(500);
        assertFalse(view.isPlaying());
        // Takes the listener the view registered on the engine from MediaPlayer's private field
        // and calls it with 42, as if the engine had reported that much buffered.
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(engine, "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(engine, 42);
        // prepared comes before the start events, and the seek completes before the automatic
        // pause.
        assertEquals(List.of("prepared", "start event", "start", "seek 3000", "pause event", "pause", "buffer 42"), events);

        // Media keys play and pause while the player can play.
        view.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertTrue(view.isPlaying());
        // Each key press adds its own pair of events: play-pause gives start event and start,
        // pause gives pause event and pause, and play gives start event and start again.
        view.onKeyDown(KeyEvent.KEYCODE_MEDIA_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        assertFalse(view.isPlaying());
        view.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        assertTrue(view.isPlaying());

        // A second source starts from its beginning: the stored position was used once.
        view.setVideoPath("http://host/w.mp4");
        idle(100);
        // After the three key pairs, the new source adds prepared, start event and start with no
        // seek entry, since the first source used up the 3000.
        assertEquals(List.of("prepared", "start event", "start", "seek 3000", "pause event", "pause", "buffer 42",
                "start event", "start", "pause event", "pause", "start event", "start",
                "prepared", "start event", "start"), events);
        // Below 3000 because playback began at 0 and ran only briefly.
        assertTrue(view.getCurrentPosition() < 3000);

        // Destroying the texture drops the surface; stopping then releases the player and leaves
        // no playback state.
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0));
        assertNull(view.getSurface());
        view.stopPlayback();
        assertNull(view.getMediaPlayer());
        assertFalse(view.isInPlaybackState());
    }

    @Test
    public void failedOpenReachesTheErrorListener() {
        // The shadow throws IOException from setDataSource for this path, so the open fails at
        // once, with no idle needed.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/missing.mp4"), new IOException("gone"));
        view.setOnErrorListener((mp, what, extra) -> events.add("error " + what + " " + extra));
        view.setVideoPath("/sdcard/missing.mp4");
        // A bare file path counts as local, unlike the http path in the first test.
        assertTrue(view.isLocalVideo());
        assertFalse(view.isInPlaybackState());
        // The IOException is reported as what 1 and extra 0.
        assertEquals(List.of("error 1 0"), events);
        // A seek while nothing plays waits for the next prepare.
        view.seekTo(2000);
        assertEquals(0, view.getCurrentPosition());
        // So does one asked for while the next source prepares.
        view.setVideoPath("http://host/v.mp4");
        view.seekTo(5000);
        idle(100);
        // The 5000 asked for before preparation ended is applied once it ends.
        assertEquals(5000, view.getCurrentPosition());
    }

    @Test
    public void tipsViewShowsLoadingAndRetriesWithoutNetwork() {
        // Built on its own, without a ListVideoView.
        ListVideoTipsView tips = new ListVideoTipsView(activity);
        tips.setOnNetDisconnectListener(new io.vov.vitamio.widget.IVideoTipsBehavior.OnNoNetClickListener() {
            public void onRetryClick(View v) {
                events.add("retry");
            }

            public void onBackClick(View v) {
            }
        });
        assertFalse(tips.isShowing());
        tips.showLoadingView();
        tips.setNetSpeedLoading("128KB/s");
        // Loading shows the llyt_loading block, with the speed text placed verbatim in
        // tv_progress.
        assertEquals(View.VISIBLE, tips.findViewById(R.id.llyt_loading).getVisibility());
        assertEquals("128KB/s", ((android.widget.TextView) tips.findViewById(R.id.tv_progress)).getText().toString());
        tips.hideLoadingView();
        assertEquals(View.GONE, tips.findViewById(R.id.llyt_loading).getVisibility());
        // With loading hidden and the no-network view not yet shown, isShowing is false.
        assertFalse(tips.isShowing());
        tips.showNoNetView();
        assertTrue(tips.isNoNetViewShowing());
        // Clicking the whole no-network view reaches onRetryClick; events ends with only retry, so
        // onBackClick is never called.
        tips.findViewById(R.id.net_disconnect_view).performClick();
        tips.hideNoNetView();
        assertFalse(tips.isNoNetViewShowing());
        assertEquals(List.of("retry"), events);
    }
}
