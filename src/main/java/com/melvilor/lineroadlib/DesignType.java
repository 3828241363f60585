/*
 * Maps native design kinds to Java constants and back through getValue and fromValue, with
 * DESIGN_TYPE_NULL as -1.
 */
package com.melvilor.lineroadlib;

public enum DesignType {
  DESIGN_TYPE_NULL(-1),

  DESIGN_TYPE_INTERSECT(0),

  DESIGN_TYPE_ELEMENT,

  DESIGN_TYPE_COORDINATE;

  public final int getValue() {
    return value;
  }

  public static DesignType fromValue(int value) {
    DesignType[] values = DesignType.class.getEnumConstants();
    // Values sit one below their index, so this check never matches; fromValue(2) sees ELEMENT
    // holding 1 at index 2, and the loop returns COORDINATE.
    if (value < values.length && value >= 0 && values[value].value == value)
      return values[value];
    for (DesignType item : values)
      if (item.value == value)
        return item;
    throw new IllegalArgumentException("No enum " + DesignType.class + " with value " + value);
  }

  private DesignType() {
    this.value = SwigNext.next++;
  }

  private DesignType(int swigValue) {
    this.value = swigValue;
    // NULL(-1) leaves the counter at 0 and INTERSECT(0) sets it to 1, so ELEMENT gets 1 and
    // COORDINATE gets 2.
    SwigNext.next = swigValue + 1;
  }

  private final int value;

  // Running value counter; enum constructors may not touch the enum's own static fields
  private static class SwigNext {
    private static int next;
  }
}
