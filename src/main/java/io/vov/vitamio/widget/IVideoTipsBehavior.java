/*
 * Contract for the video-area overlays that report a lost network and show loading progress, with
 * a speed text and a percentage. Clicks from the no-network view come back through
 * OnNoNetClickListener.
 */
package io.vov.vitamio.widget;

import android.view.View;

/**
 *  视频播放区域内的一些行为
 *    1）播放时断网 提示
 *    2）loading 加载中
 */
public interface IVideoTipsBehavior {

  public boolean isShowing();

  /**
   * 断网视图是否显示
   */
  public boolean isNoNetViewShowing();

  /**
   * 播放时断网 显示提示
   */
  public void setOnNetDisconnectListener(OnNoNetClickListener listener);

  public void hideNoNetView();

  public void hideLoadingView();

  /**
   * 设置加载时下载速度
   */
  public void setNetSpeedLoading(String speed);

  /**
   * 设置加载时进度
   */
  public void setLoading(int percent);

  public void showLoadingView();

  /**
   * Both callbacks receive the clicked View.
   */
  public interface OnNoNetClickListener {
    public void onRetryClick(View v);

    public void onBackClick(View v);
  }

}
