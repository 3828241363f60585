/*
 * Maps native VtcSectionCalcMode values to the circular, parabola and aparabola constants and back
 * through getValue and fromValue.
 */
package com.melvilor.lineroadlib;

public enum VtcSectionCalcMode {
  VTC_SECTION_CALC_MODE_CIRCULAR(0),

  VTC_SECTION_CALC_MODE_PARABOLA,

  VTC_SECTION_CALC_MODE_APARABOLA;

  public final int getValue() {
    return value;
  }

  public static VtcSectionCalcMode fromValue(int value) {
    VtcSectionCalcMode[] values = VtcSectionCalcMode.class.getEnumConstants();
    // The three values 0, 1 and 2 match their indices, so fromValue(1) returns
    // VTC_SECTION_CALC_MODE_PARABOLA here; values outside 0 to 2 scan without a match and throw
    // IllegalArgumentException.
    if (value < values.length && value >= 0 && values[value].value == value)
      return values[value];
    for (VtcSectionCalcMode item : values)
      if (item.value == value)
        return item;
    throw new IllegalArgumentException("No enum " + VtcSectionCalcMode.class + " with value " + value);
  }

  private VtcSectionCalcMode() {
    this.value = SwigNext.next++;
  }

  private VtcSectionCalcMode(int swigValue) {
    this.value = swigValue;
    SwigNext.next = swigValue + 1;
  }

  private final int value;

  // Running value counter; enum constructors may not touch the enum's own static fields
  private static class SwigNext {
    private static int next;
  }
}
