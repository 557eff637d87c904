/*
 * Tests IJKMediaPlayer over Robolectric's shadow MediaPlayer. It checks the numbered state after
 * each call, the event codes and bundles sent to the listeners, calls made while a source
 * prepares, calls refused before one is open, and lecture paragraphs read from a package file. The
 * player, error and buffering listeners all append to one events list, so each list assertion
 * fixes the codes and their order together. Engines created underneath are collected so the tests
 * can fire their buffering, info and error callbacks.
 */
package playerbase.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;

import base.SimplePlayListItem;
import base.VideoDefinition;

import com.yy.yycwpack.PakFiles;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IJKMediaPlayerTest {
    /**
     * A fresh directory for each test, removed afterwards, where PakFiles.sample writes the
     * package.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Event codes, error codes and raw buffer percentages share this list; bundles gets an entry
     * only from the player and error listeners, so the indices of the two lists do not line up.
     */
    private final List<Integer> events = new ArrayList<>();
    private final List<Bundle> bundles = new ArrayList<>();
    /**
     * Every MediaPlayer created underneath, in order; engines.get(0) is the one opened by the
     * first setDataSource.
     */
    private final List<MediaPlayer> engines = new ArrayList<>();
    private final IJKMediaPlayer player = new IJKMediaPlayer(RuntimeEnvironment.getApplication(), false);
    private final SimplePlayListItem item = new SimplePlayListItem();

    @Before
    public void setUp() {
        // Each source lasts 10000 ms and prepares after 100 ms of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 100));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> engines.add(mp));
        player.setOnPlayerEventListener((code, bundle) -> {
            events.add(code);
            bundles.add(bundle);
        });
        player.setOnErrorEventListener((code, bundle) -> {
            events.add(code);
            bundles.add(bundle);
        });
        player.setOnBufferingListener((percent, extra) -> events.add(percent));
        item.addSupportVideoDefinition(new VideoDefinition(VideoDefinition.HD, "http://host/v.mp4"));
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void opensItemAndSubmitsNumberedEvents() {
        player.setDataSource(item);
        assertSame(item, bundles.get(0).getParcelable("parcelable_data"));
        // State is 1 until the 100 ms prepare delay passes, then 2.
        assertEquals(1, player.getState());
        idle(100);
        assertEquals(2, player.getState());
        player.start();
        assertTrue(player.isPlaying());
        player.seekTo(0);
        assertEquals(1000, bundles.get(bundles.size() - 1).getInt("int_data"));
        // Runs whatever the seek queued on the looper before the pause.
        idle(0);
        player.pause();
        assertTrue(player.isPaused());
        player.resume();
        assertEquals(0, player.getBufferPercentage());
        // The buffering listener the player put on the engine, taken from MediaPlayer's private
        // field and called with 64; the same 64 also lands in events.
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(engines.get(0), "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(engines.get(0), 64);
        assertEquals(64, player.getBufferPercentage());
        shadowOf(engines.get(0)).invokeInfoListener(701, 0);
        shadowOf(engines.get(0)).invokeInfoListener(702, 0);
        // Ten seconds covers the whole 10000 ms duration, so playback runs to its end and the
        // state becomes 6.
        idle(10000);
        assertEquals(6, player.getState());
        // The error's what and extra come back as int_arg1 and int_arg2, and the state drops to
        // -1.
        shadowOf(engines.get(0)).invokeErrorListener(1, -1004);
        Bundle error = bundles.get(bundles.size() - 1);
        assertEquals(1, error.getInt("int_arg1"));
        assertEquals(-1004, error.getInt("int_arg2"));
        assertEquals(-1, player.getState());
        player.destroy();
        // The 64 from the buffering call marks where that report fell among the numbered events.
        assertEquals(List.of(-99001, -99018, -99004, -98013, -99013, -99014, -99005, -99006, 64, -99010, -99011,
                -99016, -88011, -99009), events);
        assertFalse(player.isPlaying());
    }

    @Test
    public void replaysWhatWasAskedWhilePreparing() {
        player.setDataSource(item);
        // Both calls come during preparation; once it ends they are replayed in order, leaving
        // state 4 at position 4000.
        player.start(4000);
        player.pause();
        assertEquals(1, player.getState());
        idle(100);
        assertEquals(4, player.getState());
        assertEquals(4000, player.getCurrentPosition());

        // A start asked for while preparing plays once prepared.
        player.setDataSource(item);
        player.start();
        idle(100);
        assertTrue(player.isPlaying());

        // A stop asked for while preparing resets instead.
        player.setDataSource(item);
        player.stop();
        idle(100);
        // The queued stop turns into a reset: state 0, with -99008 as the last event.
        assertEquals(0, player.getState());
        assertEquals(-99008, (int) events.get(events.size() - 1));
    }

    @Test
    public void stateGuardsKeepCallsFromTheWrongState() throws Exception {
        // Nothing happens before a source is open.
        player.start();
        player.pause();
        player.seekTo(3000);
        player.setLooping(true);
        player.disableVideo(true);
        player.disableAudio(true);
        // None of these calls sends an event, and duration reads 0 with no source open.
        assertEquals(0, player.getDuration());
        assertTrue(events.isEmpty());

        player.setDataSource(item);
        // Drops the events from opening so that only the calls below are checked.
        events.clear();
        // Without idling, the source is still preparing: the seek and resume send nothing and
        // leave position and duration at 0.
        player.seekTo(3000);
        player.resume();
        assertEquals(0, player.getCurrentPosition());
        assertEquals(0, player.getDuration());
        assertTrue(events.isEmpty());

        // An item without a URL ends in the error state.
        player.setDataSource(new SimplePlayListItem());
        // A SimplePlayListItem with no definition has no URL, so setDataSource fails at once, with
        // -88011 as the last event.
        assertEquals(-1, player.getState());
        assertEquals(-88011, (int) events.get(events.size() - 1));

        // A package is parsed for its paragraphs, sorted by time.
        SimplePlayListItem pak = new SimplePlayListItem();
        // PakFiles.sample writes a package into the temporary folder, and its path serves as the
        // HD URL.
        pak.addSupportVideoDefinition(new VideoDefinition(VideoDefinition.HD, PakFiles.sample(folder.getRoot()).getPath()));
        player.setDataSource(pak);
        // Paragraphs are read during setDataSource, with no idling, and come back in ascending ts
        // order: 10, then 30.
        assertEquals(10, player.getLectureParas().get(0).ts);
        assertEquals(30, player.getLectureParas().get(1).ts);
    }
}
