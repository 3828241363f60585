// Replacement for MPAndroidChart (1.x API) bar data set.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarDataSet extends DataSet<BarEntry> {

  public BarDataSet(ArrayList<BarEntry> entries, String label) {
    super(entries, label);
  }
}
