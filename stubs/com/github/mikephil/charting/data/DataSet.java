// Replacement for MPAndroidChart (1.x API) data set: labelled entries drawn in one colour.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

public class DataSet<T extends Entry> {
  private final ArrayList<T> entries;
  private final String label;
  private int color = Color.rgb(140, 234, 255);

  public DataSet(ArrayList<T> entries, String label) {
    this.entries = entries != null ? entries : new ArrayList<T>();
    this.label = label;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public int getColor() {
    return color;
  }

  public ArrayList<T> getYVals() {
    return entries;
  }
}
