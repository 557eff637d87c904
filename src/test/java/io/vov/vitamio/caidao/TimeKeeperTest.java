/*
 * Checks how TimeKeeper turns video positions into counted play time and adds it to a
 * TimeKeeperBean's total. The first test plays a VideoView over Robolectric's shadow player for
 * five seconds of looper time. The second feeds positions through a lambda that reads the position
 * field, to pin down backward seeks, a zero position, bean replacement by ids, and reset.
 */
package io.vov.vitamio.caidao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import io.vov.vitamio.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class TimeKeeperTest {
    /**
     * Read by the lambda given to setVideoView in the second test; assigning it moves the reported
     * position before each reading.
     */
    private long position;

    /**
     * Builds a bean from ids, a start position and an earlier total; the keeper measures from the
     * position and adds to the total.
     */
    private static TimeKeeperBean bean(int lessonId, long resourceId, long position, long total) {
        TimeKeeperBean bean = new TimeKeeperBean();
        bean.setLessonId(lessonId);
        bean.setResourceId(resourceId);
        bean.setCurrentPosition(position);
        bean.setTotalPlayTime(total);
        return bean;
    }

    /**
     * Moves the paused main looper's clock by ms and runs whatever falls due, which is what lets
     * preparation finish and play time build up.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void countsPlayedTimeOfTheVideoView() {
        // Every source reports a 60000 ms duration and takes 100 ms to prepare, so idle(100) below
        // finishes preparing.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 100));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoView video = new VideoView(activity);
        activity.setContentView(video);
        video.setVideoPath("http://host/v.mp4");
        idle(100);

        // The bean starts with a 1000 ms total, so 5000 ms of play should bring it to about 6000.
        TimeKeeper keeper = new TimeKeeper(bean(1, 2, 0, 1000));
        keeper.setVideoView(video);
        keeper.resume();
        idle(5000);
        keeper.pause();
        // The 50 ms tolerance allows for looper scheduling, while the keeper's duration is
        // expected to be exactly 5000.
        assertEquals(5000, keeper.getVideoPlayTime(), 50);
        assertEquals(5000, keeper.getDuration());
        TimeKeeperBean bean = keeper.getTimeKeeperBean();
        assertEquals(6000, bean.getTotalPlayTime(), 50);
        assertEquals(video.getCurrentPosition(), bean.getCurrentPosition());
        keeper.resetTempDuration(keeper.getVideoPlayTime());
        assertEquals(0, keeper.getVideoPlayTime());
    }

    @Test
    public void backwardSeeksCountNothingAndSameIdsKeepTallies() {
        TimeKeeperBean first = bean(1, 2, 10000, 0);
        TimeKeeper keeper = new TimeKeeper(first);
        keeper.setVideoView(() -> position);
        position = 25000;
        // The bean's start position of 10000 is the first mark: 25000 - 10000 = 15000 counted.
        assertEquals(15000, keeper.getVideoPlayTime());
        position = 5000;
        // Moving back to 5000 adds nothing but makes 5000 the new mark.
        assertEquals(15000, keeper.getVideoPlayTime());
        // A position of 0 keeps the mark, so the next span still starts at 5000.
        position = 0;
        keeper.getVideoPlayTime();
        position = 7000;
        // 7000 - 5000 = 2000 more, giving 17000.
        assertEquals(17000, keeper.getVideoPlayTime());

        // Lesson 1 and resource 2 match the current bean, so the keeper keeps it with its 17000
        // tally and ignores the new one.
        keeper.setTimeKeeperBean(bean(1, 2, 0, 0));
        assertSame(first, keeper.getTimeKeeperBean());
        assertEquals(17000, first.getTotalPlayTime());
        TimeKeeperBean other = bean(1, 3, 7000, 500);
        keeper.setTimeKeeperBean(other);
        position = 8000;
        // A different resource id replaces the bean, and its 7000 becomes the mark, so 8000 counts
        // 1000; added to its earlier 500, that gives 1500.
        assertEquals(1000, keeper.getVideoPlayTime());
        assertEquals(1500, keeper.getTimeKeeperBean().getTotalPlayTime());

        // After a reset the next span counts nothing, then counting starts from there.
        keeper.reset();
        position = 9000;
        // 9000 - 8000 would be 1000, but the first reading after reset counts 0 and sets the mark
        // at 9000.
        assertEquals(0, keeper.getVideoPlayTime());
        position = 9500;
        assertEquals(500, keeper.getVideoPlayTime());
    }
}
