/*
 * Builds slide-in and slide-out animations for player overlays in two forms. View
 * TranslateAnimations use offsets that are fractions of the view's own size. ObjectAnimators move
 * a target's translationX or translationY by pixel distances. Each TranslateAnimation factory
 * passes its result through setupAnimation, which sets the duration and keeps the end position.
 * The pixel distances come from three helpers: a controller height dimension resource, 258 dp, and
 * the default display's width. Callers start each returned animation themselves.
 */
package io.vov.vitamio.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.lorlanex.android.player.R;

public class AnimationUtils {

  private final int topHeight = 50;

  private final int bottomHeight = 55;

  public static TranslateAnimation getTopInAnimation(long duration) {
    // Starts one full view height above the resting spot (-1 relative to self) and ends at rest,
    // so the view drops in from the top.
    TranslateAnimation animation =
        new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0.0f);
    setupAnimation(animation, duration);
    return animation;
  }

  public static TranslateAnimation getTopOutAnimation(float statusBarHeight, long duration) {
    // The end offset is -statusBarHeight measured RELATIVE_TO_SELF, so the argument counts in
    // multiples of the view's own height, not pixels: 0.5 ends half a height up.
    TranslateAnimation animation = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f - statusBarHeight);
    setupAnimation(animation, duration);
    return animation;
  }

  public static TranslateAnimation getTopOutAnimation(long duration) {
    TranslateAnimation animation = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, -1f);
    setupAnimation(animation, duration);
    return animation;
  }

  public static TranslateAnimation getBottomInAnimation(long duration) {
    // Mirror of the top-in slide: starts one own height below (+1) and rises to rest.
    TranslateAnimation animation =
        new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.0f);
    setupAnimation(animation, duration);
    return animation;
  }

  public static TranslateAnimation getBottomOutAnimation(long duration) {
    TranslateAnimation animation =
        new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1f);
    setupAnimation(animation, duration);
    return animation;
  }

  public static ObjectAnimator getBottomInAnimator(Context context, View target, long duration) {
    // Animates from the controller height in pixels below the resting spot up to 0; the out
    // animator runs the same span in reverse.
    return ObjectAnimator.ofFloat(target, "translationY",
        getTranslationY(context), 0).setDuration(duration);
  }

  public static ObjectAnimator getBottomOutAnimator(Context context, View target, long duration) {
    return ObjectAnimator.ofFloat(target, "translationY",
        0, getTranslationY(context)).setDuration(duration);
  }

  public static ObjectAnimator getRightInAnimation(Context context, View target, long duration) {
    return ObjectAnimator.ofFloat(target, "translationX",
        getTranslationX(context), 0).setDuration(duration);
  }

  public static ObjectAnimator getRightOutAnimation(Context context, View target, long duration) {
    return ObjectAnimator.ofFloat(target, "translationX",
        0, getTranslationX(context)).setDuration(duration);
  }

  public static ObjectAnimator getLeftInAnimation(Context context, View target, long duration) {
    // Animates translationX from the display width in pixels back to 0.
    return ObjectAnimator.ofFloat(target, "translationX",
        getLeftTranslationX(context), 0).setDuration(duration);
  }

  public static ObjectAnimator getLeftOutAnimation(Context context, View target, long duration) {
    // Negates the display width, so the view ends a full screen width toward negative x.
    return ObjectAnimator.ofFloat(target, "translationX",
        0, -getLeftTranslationX(context)).setDuration(duration);
  }

  /**
   * Fill-after keeps the view drawn at the animation's end offset; without it, a slid-out view
   * would jump back into place when the animation finishes.
   */
  private static void setupAnimation(Animation animation, long duration) {
    animation.setFillAfter(true);
    animation.setDuration(duration);
  }

  private static int dpToPx(Context context, float dp) {
    float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the int cast rounds to nearest for positive values: 258 dp at density 2.75
    // is 709.5, plus 0.5 is 710.0, so 710 px.
    return (int) (dp * scale + 0.5f);
  }

  private static int getTranslationX(Context context) {
    return dpToPx(context, 258);
  }

  private static int getTranslationY(Context context) {
    // getDimension already returns pixels scaled for the display; the cast drops any fraction.
    return (int) context.getResources().getDimension(R.dimen.rlyt_controller_bottom_height);
  }

  private static int getLeftTranslationX (Context context) {
    // Reads the default display's full width in pixels into a fresh DisplayMetrics on each call.
    WindowManager mWm = ((WindowManager) context.getSystemService(
        Context.WINDOW_SERVICE));
    DisplayMetrics dm = new DisplayMetrics();
    mWm.getDefaultDisplay().getMetrics(dm);
    return dm.widthPixels;
  }
}
