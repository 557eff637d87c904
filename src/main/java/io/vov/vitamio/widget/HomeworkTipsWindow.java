/*
 * Small 88 by 35 dp tip popup with an underlined text. It dismisses on an outside touch, and
 * callers attach the click action through setOnTipsClickListener.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.lorlanex.android.platform.utils.DisplayUtils;
import com.lorlanex.android.player.R;

public class HomeworkTipsWindow extends CustomPopupWindow{
  private TextView click_text;

  public HomeworkTipsWindow(Context context) {
    super(context);
    setContentView(R.layout.layout_window_homework_tips);
    setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent_background));
    // Must follow setContentView, because findViewById searches the inflated content.
    click_text = (TextView) findViewById(R.id.click_text);
    click_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    setWidth(DisplayUtils.dip2px(context, 88));
    setHeight(DisplayUtils.dip2px(context, 35));
    setOutsideTouchable(true);
  }

  public void setOnTipsClickListener(View.OnClickListener tipsClickListener) {
    // Only the underlined text gets this listener; taps elsewhere in the window are not forwarded
    // to it.
    click_text.setOnClickListener(tipsClickListener);
  }
}
