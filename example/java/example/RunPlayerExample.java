/*
 * Drives PlayerExampleActivity under Robolectric with a faked media player. It prints three things
 * at three moments: whether the video is prepared, whether it is playing, and the controller's two
 * time labels. The moments are at start, after three seconds of main-looper time, and after the
 * controller's start button is clicked.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.lorlanex.android.player.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Runs the example screen under Robolectric and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class RunPlayerExample {

    @Test
    public void run() {
        // Robolectric plays the part of the device's media player: the video lasts 2:05 and takes
        // 200 ms to prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 200));
        // Starting the screen runs its first half second, in which the video is prepared.
        PlayerExampleActivity activity = Robolectric.buildActivity(PlayerExampleActivity.class).setup().get();
        print("started", activity);
        // Runs whatever the main looper has scheduled within the next three seconds of simulated
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        print("3 s later", activity);
        // Clicks the controller's start check box through its click listener, as a user tap would.
        activity.controller.findViewById(R.id.chk_controller_start).performClick();
        print("paused", activity);
    }

    private static void print(String moment, PlayerExampleActivity activity) {
        // A duration above zero counts as prepared, and the labels are read from the controller's
        // current-time and total-time views.
        System.out.printf("%-10s prepared: %-5s playing: %-5s controller shows %s / %s%n", moment,
                activity.videoView.getDuration() > 0, activity.videoView.isPlaying(),
                ((TextView) activity.controller.findViewById(R.id.tv_controller_current_time)).getText(),
                ((TextView) activity.controller.findViewById(R.id.tv_controller_total_time)).getText());
    }
}
