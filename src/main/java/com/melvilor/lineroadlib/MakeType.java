/*
 * Maps native make types to Java constants and back through getValue and fromValue.
 */
package com.melvilor.lineroadlib;

public enum MakeType {
  MAKE_TYPE_INTEGRAL_MARK(0),

  MAKE_TYPE_INTEGRAL_SPACE,

  MAKE_TYPE_SEGMENT,

  MAKE_TYPE_KEY_NODE;

  public final int getValue() {
    return value;
  }

  public static MakeType fromValue(int value) {
    MakeType[] values = MakeType.class.getEnumConstants();
    // Value equals index for all four constants, so fromValue(2) returns MAKE_TYPE_SEGMENT without
    // scanning.
    if (value < values.length && value >= 0 && values[value].value == value)
      return values[value];
    for (MakeType item : values)
      if (item.value == value)
        return item;
    throw new IllegalArgumentException("No enum " + MakeType.class + " with value " + value);
  }

  private MakeType() {
    this.value = SwigNext.next++;
  }

  /**
   * The explicit 0 on the first constant sets the counter to 1, so the rest take 1, 2 and 3 in
   * declaration order, and reordering them changes their native values.
   */
  private MakeType(int swigValue) {
    this.value = swigValue;
    SwigNext.next = swigValue + 1;
  }

  private final int value;

  // Running value counter; enum constructors may not touch the enum's own static fields
  private static class SwigNext {
    private static int next;
  }
}
