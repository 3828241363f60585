// Replacement for MPAndroidChart (1.x API) value formatter.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
  String getFormattedValue(float value);
}
