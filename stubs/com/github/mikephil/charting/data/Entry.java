// Replacement for MPAndroidChart (1.x API) entry: a value at an x index.
package com.github.mikephil.charting.data;

public class Entry {
  private final float val;
  private final int xIndex;

  public Entry(float val, int xIndex) {
    this.val = val;
    this.xIndex = xIndex;
  }

  public float getVal() {
    return val;
  }

  public int getXIndex() {
    return xIndex;
  }
}
