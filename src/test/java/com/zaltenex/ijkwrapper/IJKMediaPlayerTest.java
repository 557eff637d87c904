/*
 * Drives IJKMediaPlayer under Robolectric, with ShadowMediaPlayer as the engine behind it, and
 * checks the order of events it reports. setUp gives every data source the same 10 s media with a
 * 100 ms preparation delay, keeps each engine shadow as it is created, and turns every listener
 * callback into a string in events, so each test compares one list against the expected sequence.
 * Time moves only through idle, so preparation, seeks, scheduled info events and the buffering
 * timeout all fire at known points. A further test opens a courseware package and checks paragraph
 * order and extraction into the cache folder.
 */
package com.zaltenex.ijkwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import base.IVideoPlayer;

import com.yy.yycwpack.PakFiles;
import com.yy.yycwpack.WarePara;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IJKMediaPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * Holds engine shadows in creation order; engines.get(0) is the engine behind the player, so
     * tests can fire its error and info callbacks directly.
     */
    private final List<ShadowMediaPlayer> engines = new ArrayList<>();
    /**
     * Returned by the provider lambda for every data source, so a test can schedule info events on
     * it before calling setDataSource.
     */
    private ShadowMediaPlayer.MediaInfo media;
    private IJKMediaPlayer player;

    @Before
    public void setUp() {
        // 10000 ms long with a 100 ms preparation delay, which is why idle(100) after prepareAsync
        // is enough for onPrepared.
        media = new ShadowMediaPlayer.MediaInfo(10000, 100);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> media);
        // Registered before the player exists, so any engine it creates, at whatever step, lands
        // in engines.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> engines.add(shadow));
        player = new IJKMediaPlayer(context);
        player.setOnPreparedListener(mp -> events.add("prepared"));
        player.setOnCompletionListener(mp -> events.add("completion"));
        // The position is read when the seek completes, so "seek 4000" shows that the seek landed
        // where it was asked to.
        player.setOnSeekCompleteListener(mp -> events.add("seek " + mp.getCurrentPosition()));
        player.setOnErrorListener((mp, what, extra) -> events.add("error " + what + " " + extra));
        // Only the start and end of buffering are recorded; percentage updates are ignored so the
        // list does not depend on how often they come.
        player.setOnBufferingUpdateListener(new IVideoPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(IVideoPlayer mp, int percent) {
            }

            public void onBufferStart() {
                events.add("buffer start");
            }

            public void onBufferEnd() {
                events.add("buffer end");
            }
        });
        player.setOnPlayStateChangeListener(new IVideoPlayer.OnPlayStateChangeListener() {
            public void onOpenVideo() {
                events.add("open");
            }

            public void onStartEvent() {
                events.add("start");
            }

            public void onPauseEvent() {
                events.add("pause");
            }

            public void onMediaPause() {
                events.add("media pause");
            }

            public void onFirstPlay() {
                events.add("first play");
            }
        });
    }

    /**
     * Advances the paused main looper by ms, running every message and delayed callback due in
     * that span; idle(0) runs only what is already due.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsAUrlThroughItsListeners() throws Exception {
        player.setDataSource("http://host/v.mp4");
        player.prepareAsync();
        // 100 ms matches the preparation delay from setUp, so prepared has fired and the duration
        // is known.
        idle(100);
        assertEquals(10000, player.getDuration());
        player.start();
        assertTrue(player.isPlaying());
        player.seekTo(4000);
        // Runs the seek-complete callback posted by the engine.
        idle(0);
        // A timed-text event without text clears the subtitle.
        MediaPlayer engine = ReflectionHelpers.getField(engines.get(0), "player");
        ((MediaPlayer.OnTimedTextListener) ReflectionHelpers.getField(engine, "mOnTimedTextListener")).onTimedText(engine, null);
        player.pause();
        // The second pause must add nothing: the expected list holds one "pause" and one "media
        // pause".
        player.pause();
        assertFalse(player.isPlaying());
        player.start();
        // Playback resumes at 4000 ms, so 6000 ms more reaches the 10000 ms end and completion
        // fires.
        idle(6000);
        // -1004 is MediaPlayer's I/O error; an error after completion still reaches the listener
        // with what and extra unchanged.
        engines.get(0).invokeErrorListener(1, -1004);
        assertEquals(List.of("open", "prepared", "start", "seek 4000", "pause", "media pause", "start",
                "completion", "error 1 -1004"), events);
        // A plain URL is no courseware package, so there are no paragraphs.
        assertNull(player.getLectureParas());

        player.release();
        // Releasing twice must not throw, and the net speed reads 0 afterwards.
        player.release();
        assertEquals(0, player.getNetSpeed());
    }

    @Test
    public void opensCoursewarePackageWithSortedParagraphs() throws Exception {
        File cache = folder.newFolder("cache");
        // The cache directory is set before setDataSource so that opening the package can unpack
        // into it; img/a.txt is checked below.
        player.setCacheFileDir(cache.getPath());
        // Paragraphs come back ordered by ts, 10 before 30.
        player.setDataSource(PakFiles.sample(folder.getRoot()).getPath());
        List<WarePara> paras = player.getLectureParas();
        assertEquals(10, paras.get(0).ts);
        assertEquals(30, paras.get(1).ts);
        assertTrue(new File(cache, "img/a.txt").exists());
    }

    @Test
    public void reportsBufferTimeoutAfterNinetySeconds() throws Exception {
        // 701 and 702 are MediaPlayer's buffering start and end info codes, fired 1 s, 2 s and 3 s
        // into playback; the last stall never ends.
        media.scheduleInfoAtOffset(1000, 701, 0);
        media.scheduleInfoAtOffset(2000, 702, 0);
        media.scheduleInfoAtOffset(3000, 701, 0);
        player.setDataSource(context, Uri.parse("http://host/v.mp4"));
        player.prepareAsync();
        idle(100);
        player.start();
        // The first stall ends in time; the second one does not, and the error comes 90 s after it.
        idle(3000 + 89000);
        assertEquals(List.of("open", "prepared", "start", "buffer start", "buffer end", "buffer start", "completion"), events);
        // One more second crosses the 90 s mark; the error is 8012 with the timeout in ms as
        // extra.
        idle(1000);
        assertEquals("error 8012 90000", events.get(events.size() - 1));
    }

    @Test
    public void firstFrameEndsTheTimeout() throws Exception {
        // 3 is MediaPlayer's video-rendering-start info code, fired 10 ms into playback and
        // reported as "first play".
        media.scheduleInfoAtOffset(10, 3, 0);
        player.setDataSource(context, Uri.parse("http://host/v.mp4"));
        player.prepareAsync();
        idle(100);
        player.start();
        // 100 s is well past the 90 s timeout, yet no error follows.
        idle(100000);
        assertEquals(List.of("open", "prepared", "start", "first play", "completion"), events);
    }
}
