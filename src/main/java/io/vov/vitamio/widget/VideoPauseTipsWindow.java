/*
 * Full-screen tips popup with two text lines that ignores outside touches. It stores a type tag
 * for callers but does not act on it itself.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.TextView;

import com.lorlanex.android.platform.utils.DisplayUtils;
import com.lorlanex.android.player.R;

public class VideoPauseTipsWindow extends CustomPopupWindow {
  private TextView tips_text;
  private TextView enterTipsText;
  public static final int TYPE_ENTER_VIDEO = 1;
  public static final int TYPE_ENTER_HOMEWORK = 2;
  public static final int TYPE_NEXT_VIDEO = 3;
  /**
   * Meant to hold one of the TYPE_ constants, but setType accepts any int without checking.
   */
  private int type = TYPE_ENTER_VIDEO;

  public VideoPauseTipsWindow(Context context) {
    super(context);
    setContentView(R.layout.layout_window_video_pause_tips);
    setBackgroundDrawable(context.getResources()
        .getDrawable(R.drawable.transparent_background));
    tips_text = (TextView) findViewById(R.id.tips_text);
    enterTipsText = (TextView) findViewById(R.id.tips_text1);
    // With width and height equal to the screen size, the window covers the whole display.
    setWidth(DisplayUtils.getScreenWidth(getContext()));
    setHeight(DisplayUtils.getScreenHeight(getContext()));
    setOutsideTouchable(false);
  }

  public void setTipsText(String text) {
    tips_text.setText(text);
  }

  public void setEnterTipsText(String text) {
    enterTipsText.setText(text);
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }
}
