/*
 * Draws a small battery icon over the ImageView content: a stroked rounded body, a filled cap at
 * its left, and a bar whose width follows a power level. initView builds the three rectangles
 * once. setPower rebuilds only the fill rectangle and invalidates. onDraw paints all three with
 * one shared Paint, resetting its color and style on each pass.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 自定义View，绘制一个电池的效果，显示当前的电量
 */
public class BatteryView extends ImageView {
  private Paint mPaint;
  private float mBatteryStroke = 2;
  /**
   * Field initializers run after the ImageView constructor, so getResources is already usable here
   * for dp2px.
   */
  private float mBatteryHeight = dp2px(12);
  private float mBatteryWidth = dp2px(26);
  private float mCapHeight = dp2px(6);
  private float mCapWidth = dp2px(3);
  /**
   * setPower keeps this within 0 to 90; 90 draws a full bar.
   */
  private float mPower = 0;
  private float mPowerPadding = 1f;
  /**
   * The inner fill area is the body (the outline right of the cap) minus the stroke and the padding
   * on each side. Sizes are in dp-converted pixels; stroke and padding are raw pixels.
   */
  private float mPowerHeight = mBatteryHeight - mBatteryStroke - mPowerPadding * 2;
  private float mPowerWidth = mBatteryWidth - mCapWidth - mBatteryStroke - mPowerPadding * 2;
  private RectF mBatteryRect;
  private RectF mCapRect;
  private RectF mPowerRect;

  public BatteryView(Context context) {
    super(context);
    initView();
  }

  public BatteryView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public BatteryView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  public float dp2px(float dp) {
    float scale = getResources().getDisplayMetrics().density;
    return dp * scale + 0.5f;
  }

  private void initView() {
    mPaint = new Paint();
    mPaint.setColor(Color.GREEN);
    mPaint.setAntiAlias(true);
    mPaint.setStrokeWidth(mBatteryStroke);
    // The body starts at x equal to the cap width, which leaves the left edge for the cap.
    mBatteryRect = new RectF(mCapWidth, 0, mBatteryWidth, mBatteryHeight);
    // Centers the cap on the body's height: with a body of 12 and a cap of 6 (both scaled), it
    // spans 3 to 9.
    mCapRect = new RectF(0, (mBatteryHeight - mCapHeight) / 2, mCapWidth, (mBatteryHeight + mCapHeight) / 2);
    // The fill is anchored at the body's inner right edge. Its left edge moves right by the share
    // of the inner width that power leaves empty, so power 45 gives half the inner width and power
    // 0 gives zero width.
    mPowerRect = new RectF(mCapWidth + mBatteryStroke / 2 + mPowerPadding + mPowerWidth * (90 - mPower) / 90, mPowerPadding + mBatteryStroke / 2, mBatteryWidth - mPowerPadding - mBatteryStroke / 2, mBatteryStroke / 2 + mPowerPadding + mPowerHeight);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.save();
    // A stroke is centered on the rectangle edge, so shifting by the stroke width keeps the
    // outline's outer half from being clipped at the view's top and left.
    canvas.translate(mBatteryStroke, mBatteryStroke);
    mPaint.setColor(Color.WHITE);
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setStrokeWidth(mBatteryStroke);
    canvas.drawRoundRect(mBatteryRect, 2, 2, mPaint);
    mPaint.setStyle(Paint.Style.FILL);
    canvas.drawRoundRect(mCapRect, 2, 2, mPaint);
    // Exactly 15, the floor that setPower applies to low positive values, draws red.
    if (mPower > 15f) {
      mPaint.setColor(Color.GREEN);
    } else {
      mPaint.setColor(Color.RED);
    }
    mPaint.setStrokeWidth(1);
    canvas.drawRect(mPowerRect, mPaint);
    canvas.restore();

  }

  public void setPower(float power) {
    mPower = power;
    // Above 90 caps at 90. Between 0 and 15 rises to 15. Negatives become 0. Exactly 0 stays 0,
    // which gives a zero-width bar.
    if (mPower > 90) {
      mPower = 90;
    } else if (mPower < 15f && mPower > 0) {
      mPower = 15f;
    } else if (mPower < 0) {
      mPower = 0;
    }
    // Uses the same formula as initView; the two must stay in step.
    mPowerRect = new RectF(mCapWidth + mBatteryStroke / 2 + mPowerPadding + mPowerWidth * (90 - mPower) / 90, mPowerPadding + mBatteryStroke / 2, mBatteryWidth - mPowerPadding - mBatteryStroke / 2, mBatteryStroke / 2 + mPowerPadding + mPowerHeight);
    invalidate();
  }
}
