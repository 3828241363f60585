/*
 * Maps native cross-section kinds to Java constants, and getValue and fromValue convert between a
 * constant and its native integer.
 */
package com.melvilor.lineroadlib;

public enum CrossSectionType {
  CROSS_SECTION_TYPE_DESIGN(0),

  CROSS_SECTION_TYPE_POINT;

  public final int getValue() {
    return value;
  }

  public static CrossSectionType fromValue(int value) {
    CrossSectionType[] values = CrossSectionType.class.getEnumConstants();
    // DESIGN is 0 and POINT is 1, matching their indices, so fromValue(1) returns values[1] here;
    // any other value goes on to the scan and then to the exception.
    if (value < values.length && value >= 0 && values[value].value == value)
      return values[value];
    for (CrossSectionType item : values)
      if (item.value == value)
        return item;
    throw new IllegalArgumentException(
        "No enum " + CrossSectionType.class + " with value " + value);
  }

  private CrossSectionType() {
    this.value = SwigNext.next++;
  }

  private CrossSectionType(int swigValue) {
    this.value = swigValue;
    SwigNext.next = swigValue + 1;
  }

  private final int value;

  // Running value counter; enum constructors may not touch the enum's own static fields
  private static class SwigNext {
    private static int next;
  }
}
