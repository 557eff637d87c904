/*
 * Links a ListVideoView with a MediaController in both directions. Calls from the controller reach
 * this view as its player. This view's prepared, buffering, start and pause events reach the
 * controller, whose play button then follows the player's real state.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import base.IVideoView;

import io.vov.vitamio.caidao.MediaController;
import io.vov.vitamio.listvideo.ListVideoView;

/**
 * The full-screen player view that a MediaController drives. It opens and plays as ListVideoView
 * does; an app opens a path with setVideoPath and hands it its controller with setMediaController.
 */
public class VideoView extends ListVideoView implements IVideoView {

  public VideoView(Context context) {
    super(context);
  }

  public VideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The controller drives this view, hears when the player is prepared and buffers, and its play
   * button follows the player when it starts and pauses.
   */
  public void setMediaController(final MediaController controller) {
    controller.setMediaPlayer(this);
    setOnPreparedListener(controller);
    setOnBufferingUpdateListener(controller);
    // The anonymous listener captures this controller, which is why the parameter is final.
    addOnPlayEventListener(new OnPlayEventListener() {
      @Override
      public void onMediaStart() {
        controller.updatePausePlay(true);
      }

      @Override
      public void onMediaPause() {
        controller.updatePausePlay(false);
      }
    });
  }

  /** Once prepared it plays on rather than stopping on the first frame. */
  @Override
  protected boolean pausesOnFirstFrame() {
    return false;
  }

  /**
   * Passes the rate unchanged to setRate.
   */
  public void changePlaySpeed(float rate) {
    setRate(rate);
  }
}
