// Replacement for MPAndroidChart (1.x API) x-axis labels settings.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class XLabels {
  public enum XLabelPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

  private int textColor = Color.BLACK;
  private float textSize = 10f;
  private XLabelPosition position = XLabelPosition.TOP;
  private boolean centerXLabelText;
  private boolean adjustXLabels = true;
  private int spaceBetweenLabels = 4;

  public void setTextColor(int color) {
    textColor = color;
  }

  public int getTextColor() {
    return textColor;
  }

  /** Text size in dp. */
  public void setTextSize(float size) {
    textSize = size;
  }

  public float getTextSize() {
    return textSize;
  }

  public void setPosition(XLabelPosition pos) {
    position = pos;
  }

  public XLabelPosition getPosition() {
    return position;
  }

  public void setCenterXLabelText(boolean center) {
    centerXLabelText = center;
  }

  public boolean isCenterXLabelTextEnabled() {
    return centerXLabelText;
  }

  /** When on, labels are skipped so that at least spaceBetweenLabels characters lie between two. */
  public void setAdjustXLabels(boolean adjust) {
    adjustXLabels = adjust;
  }

  public boolean isAdjustXLabelsEnabled() {
    return adjustXLabels;
  }

  public void setSpaceBetweenLabels(int characters) {
    spaceBetweenLabels = characters;
  }

  public int getSpaceBetweenLabels() {
    return spaceBetweenLabels;
  }
}
