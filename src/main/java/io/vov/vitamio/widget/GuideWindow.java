/*
 * Shows a full-size guide overlay inflated from a layout. It closes on a tap inside it, a touch
 * outside it, or the Back key. The static show centers it on the parent view with focus on; the
 * constructor wires all three dismiss paths.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 封装的PopupWindow[弹出窗口]扩展类.
 */
public class GuideWindow extends PopupWindow {

  /**
   * 在父视图中央显示指定布局的引导窗口
   */
  public static void show(Context context, View parentView, int resourceId) {
    GuideWindow guideWindow = new GuideWindow(context, resourceId);
    // Focus lets the content view receive key events, and the Back key listener depends on that.
    guideWindow.setFocusable(true);
    guideWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
  }

  public GuideWindow(Context context, int layoutId) {

    final LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contentView = inflater.inflate(layoutId, null);

    setContentView(contentView);
    // 设置宽高
    setWindowLayoutMode(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    // 设置可触
    setOutsideTouchable(true);
    // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景.
    setBackgroundDrawable(new BitmapDrawable());

    setTouchInterceptor(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
          dismiss();
        }
        // Returns false in every case, so the touch still reaches the popup's normal handling
        // after a dismiss.
        return false;
      }
    });

    contentView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        // Clears focus after closing, so a later showAtLocation on this instance runs unfocused
        // unless focus is set again.
        setFocusable(false);
      }
    });

    contentView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          dismiss();
        }
        // Returning false leaves the Back event unconsumed for other handlers.
        return false;
      }
    });
  }
}
