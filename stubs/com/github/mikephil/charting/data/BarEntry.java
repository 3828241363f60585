// Replacement for MPAndroidChart (1.x API) bar entry.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

  public BarEntry(float val, int xIndex) {
    super(val, xIndex);
  }
}
