// Replacement for MPAndroidChart (1.x API) large value formatter: up to one decimal, with k, m, b, t for
// thousands and up.
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LargeValueFormatter implements ValueFormatter {
  private static final String[] SUFFIX = {"", "k", "m", "b", "t"};
  private final DecimalFormat format = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));

  @Override
  public String getFormattedValue(float value) {
    double v = value;
    int group = 0;
    while (Math.abs(v) >= 1000 && group < SUFFIX.length - 1) {
      v /= 1000;
      group++;
    }
    return format.format(v) + SUFFIX[group];
  }
}
