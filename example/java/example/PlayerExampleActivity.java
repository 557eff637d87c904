/*
 * Builds a full-screen player by stacking a VideoView and its MediaController in one FrameLayout.
 * It then wires the controller to the view, opens a local file and starts playback with the
 * controller shown.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

import io.vov.vitamio.caidao.MediaController;
import io.vov.vitamio.widget.VideoView;

/** What an app writes: a screen with the player and its controller, playing one video. */
public class PlayerExampleActivity extends Activity {
    /**
     * Package-private so that RunPlayerExample can read the player's state directly.
     */
    VideoView videoView;
    MediaController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen player has no title bar over the controller's own top bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout screen = new FrameLayout(this);
        videoView = new VideoView(this);
        controller = new MediaController(this);
        screen.addView(videoView);
        // Added after the video, so the FrameLayout draws it on top.
        screen.addView(controller);
        setContentView(screen);

        videoView.setMediaController(controller);
        videoView.setVideoPath("/sdcard/lessons/lesson1.mp4");
        videoView.start();
        controller.show();
    }
}
