// Replacement for MPAndroidChart (1.x API) bar data: x labels and the data sets drawn side by side.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarData {
  private final ArrayList<String> xVals;
  private final ArrayList<BarDataSet> dataSets;
  private float groupSpace = 80f;

  public BarData(ArrayList<String> xVals, ArrayList<BarDataSet> dataSets) {
    this.xVals = xVals != null ? xVals : new ArrayList<String>();
    this.dataSets = dataSets != null ? dataSets : new ArrayList<BarDataSet>();
  }

  /** Space between groups of bars, in percent of one bar's width. */
  public void setGroupSpace(float percent) {
    groupSpace = percent;
  }

  public float getGroupSpace() {
    return groupSpace;
  }

  public ArrayList<String> getXVals() {
    return xVals;
  }

  public ArrayList<BarDataSet> getDataSets() {
    return dataSets;
  }
}
