/*
 * Square 140 dp popup showing an icon, a title and a progress bar. Its setters forward straight to
 * those views, and CustomPopupWindow's show methods display it.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlanex.android.platform.utils.DisplayUtils;
import com.lorlanex.android.player.R;

public class SeekBarWindow extends CustomPopupWindow{
  private ImageView icon;
  private TextView titleText;
  private ProgressBar progressBar;
  public SeekBarWindow(Context context) {
    super(context);
    setContentView(R.layout.layout_window_seekbar);
    setBackgroundDrawable(context.getResources().getDrawable(R.drawable.window_backgroud));
    icon = (ImageView) findViewById(R.id.icon);
    titleText = (TextView) findViewById(R.id.title);
    progressBar = (ProgressBar) findViewById(R.id.progressbar);
    // Converts once and uses the result for both width and height, so the two match in pixels.
    int size = DisplayUtils.dip2px(context, 140);
    setWidth(size);
    setHeight(size);
  }
  public void setIcon(int res) {
    icon.setImageResource(res);
  }
  public void setTitle(String text) {
    titleText.setText(text);
  }
  public void setTitle(int textId){
    titleText.setText(textId);
  }
  public void setProgress(int progress) {
    // ProgressBar clamps progress to its current max, so when both change, set the max first:
    // setProgress(150) with max 100 shows a full bar.
    progressBar.setProgress(progress);
  }
  public void setMax(int maxProgress) {
    progressBar.setMax(maxProgress);
  }
}
