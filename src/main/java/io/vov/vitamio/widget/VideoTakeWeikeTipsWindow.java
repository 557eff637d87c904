/*
 * Shows queued text tips one at a time, each for four seconds, in a full-width strip placed
 * against the anchor view. addMessage appends to a list and, when the list was empty, posts a show
 * message. The handler takes the head, shows it, then posts the next show after 4000 ms or, once
 * the list is empty, a dismiss. Example: adding A and B before the first show runs displays A,
 * then B four seconds later, then dismisses four seconds after that.
 */
package io.vov.vitamio.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lorlanex.android.platform.utils.DisplayUtils;
import com.lorlanex.android.platform.utils.SignalHandler;
import com.lorlanex.android.player.R;

import java.util.ArrayList;

public class VideoTakeWeikeTipsWindow extends CustomPopupWindow {
  private TextView tips_text;
  private View parentView;

  public VideoTakeWeikeTipsWindow(Context context, View parentView) {
    super(context);
    setContentView(R.layout.layout_window_take_weike_tips);
    setBackgroundDrawable(context.getResources().getDrawable(
        R.drawable.transparent_background));
    tips_text = (TextView) findViewById(R.id.tips_text);
    setWidth(DisplayUtils.getScreenWidth(getContext()));
    setHeight(DisplayUtils.dip2px(context, 60));
    setOutsideTouchable(true);
    mSignalDelayedHandler = new SignalDelayedHandler(this);
    this.parentView = parentView;
  }

  private SignalDelayedHandler mSignalDelayedHandler;
  private ArrayList<String> weikeTipsList = new ArrayList<String>();

  public void addMessage(String message) {
    synchronized (this) {
      weikeTipsList.add(message);
      // Only a message that lands in an empty list starts a show. Later ones wait in the list for
      // the handler's next pass.
      if (weikeTipsList.size() <= 1) {
        mSignalDelayedHandler.sendSignalMessage(mSignalDelayedHandler
            .obtainMessage(MSG_SHOW_MESSAGE));
      }
    }
  }

  private final int MSG_SHOW_MESSAGE = 1;
  private final int MSG_DISMISS_MESSAGE = 2;

  private class SignalDelayedHandler extends
      SignalHandler<VideoTakeWeikeTipsWindow> {

    public SignalDelayedHandler(VideoTakeWeikeTipsWindow reference) {
      super(reference);
    }

    @Override
    protected void handleMessage(VideoTakeWeikeTipsWindow reference, Message msg) {
      switch (msg.what) {
      case MSG_SHOW_MESSAGE:
        synchronized (this) {
          if (weikeTipsList.size() > 0) {
            String message = weikeTipsList.get(0);
            // remove(Object) drops the first equal entry, which is the head just read, even when
            // the same text is queued twice.
            weikeTipsList.remove(message);
            showMessage(message);
            if (weikeTipsList.size() > 0) {
              sendSignalMessageDelayed(obtainMessage(MSG_SHOW_MESSAGE), 4000L);
            } else {
              sendSignalMessageDelayed(obtainMessage(MSG_DISMISS_MESSAGE), 4000L);
            }
          }
        }
        break;
      case MSG_DISMISS_MESSAGE:
        // Dismisses only while the anchor is still attached to a window.
        if (parentView != null && parentView.getWindowToken() != null) {
          dismiss();
        }
      }
    }
  }

  public void showMessage(String message) {
    Context context = getContext();
    // 只在未结束的Activity中显示
    if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
      return;
    }
    tips_text.setText(message);
    // Offsets are applied in parentView's window with horizontal centering, and -270 is passed as
    // the y offset in pixels.
    showAtLocation(parentView, Gravity.CENTER_HORIZONTAL, 0, -270);
  }

}
