/*
 * Maps native SurerMode values to Java constants and back through getValue and fromValue.
 */
package com.melvilor.lineroadlib;

public enum SurerMode {
  SURER_MODE_LINEAR(0),

  SURER_MODE_PARABOLA_3,

  SURER_MODE_PARABOLA_4;

  public final int getValue() {
    return value;
  }

  public static SurerMode fromValue(int value) {
    SurerMode[] values = SurerMode.class.getEnumConstants();
    // LINEAR is 0, PARABOLA_3 is 1 and PARABOLA_4 is 2, matching their indices, so 0 to 2 return
    // here; any other value throws IllegalArgumentException after the scan.
    if (value < values.length && value >= 0 && values[value].value == value)
      return values[value];
    for (SurerMode item : values)
      if (item.value == value)
        return item;
    throw new IllegalArgumentException("No enum " + SurerMode.class + " with value " + value);
  }

  private SurerMode() {
    this.value = SwigNext.next++;
  }

  private SurerMode(int swigValue) {
    this.value = swigValue;
    SwigNext.next = swigValue + 1;
  }

  private final int value;

  // Running value counter; enum constructors may not touch the enum's own static fields
  private static class SwigNext {
    private static int next;
  }
}
