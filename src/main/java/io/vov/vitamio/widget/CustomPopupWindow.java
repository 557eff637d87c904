/*
 * Base class for the player's small popups. It keeps the context, sets a transparent background
 * and wrap-content size, and records the screen size at construction. Subclasses inflate their
 * layout with setContentView(int) before calling findViewById. Callers then show the window
 * against an anchor view using the stored gravity and offsets.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 封装的PopupWindow[弹出窗口]扩展类.
 */
public abstract class CustomPopupWindow extends PopupWindow {
  protected int mScreenWidth;
  protected int mScreenHeight;
  protected Context mContext;
  private int mPopupX = 0;
  private int mPopupY;
  private int mGravity = 0;

  public CustomPopupWindow(Context context) {
    super(context);
    mContext = context;
    setBackgroundDrawable(new ColorDrawable(0x00000000));
    WindowManager windowManager =
        (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    // Screen size is read once and never refreshed, so it reflects the orientation at
    // construction.
    mScreenWidth = windowManager.getDefaultDisplay().getWidth();
    mScreenHeight = windowManager.getDefaultDisplay().getHeight();
    setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
    setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
  }

  public void setContentView(int layout) {
    setContentView(LayoutInflater.from(mContext).inflate(layout, null));
  }

  protected int getScreenWidth() {
    return mScreenWidth;
  };

  protected int getScreenHeight() {
    return mScreenHeight;
  }

  public void show(View view) {
    // Uses x 0, y mPopupY and the gravity from setGravity; the default gravity 0 means no gravity.
    showAtLocation(view, mPopupX);
  }

  public void show(View view, int x) {
    showAtLocation(view, x);
  }

  private void showAtLocation(View view, int x) {
    showAtLocation(view, mGravity, x, mPopupY);
  }

  protected Context getContext() {
    return mContext;
  }

  protected View findViewById(int id) {
    // Needs a content view first: before setContentView, getContentView is null and this throws.
    return getContentView().findViewById(id);
  }

  public void setGravity(int gravity) {
    mGravity = gravity;
  }
}
