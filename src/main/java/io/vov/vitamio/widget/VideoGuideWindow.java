/*
 * Guide overlay with a confirm button and two bold texts whose last two characters are recolored.
 * It reuses GuideWindow's dismiss paths and adds a show that skips anchors not yet attached to a
 * window.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorlanex.android.player.R;

public class VideoGuideWindow extends GuideWindow {
  private Button okButton;
  private TextView leftText;
  private TextView rightText;

  public void show(View parentView) {
    // 加上判断，可以防止badtoken异常
    if (parentView == null) {
      return;
    }
    // An anchor without a window token is not attached, so the call is skipped with no retry.
    if (parentView.getWindowToken() != null) {
      showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }
  }
  public VideoGuideWindow(Context context) {
    super(context, R.layout.layout_video_guide_window);
    okButton = (Button) getContentView().findViewById(R.id.try_button);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    leftText = (TextView) getContentView().findViewById(R.id.left_text);
    leftText.getPaint().setFakeBoldText(true);
    rightText = (TextView) getContentView().findViewById(R.id.right_text);
    rightText.getPaint().setFakeBoldText(true);
    Spannable span = new SpannableString(leftText.getText());
    // The span covers the last two characters, so each text needs at least two or setSpan throws;
    // a five-character text gets indices 3 to 5 colored.
    span.setSpan(new ForegroundColorSpan(Color.parseColor("#19b8f2")), span.length() - 2, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    leftText.setText(span);
    span = new SpannableString(rightText.getText());
    span.setSpan(new ForegroundColorSpan(Color.parseColor("#19b8f2")), span.length() - 2, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // Setting the Spannable as the text keeps the color span.
    rightText.setText(span);
  }
}
