/*
 * Maps native section-node kinds to Java constants and back through getValue and fromValue, with
 * TYPE_NULL as -1.
 */
package com.melvilor.lineroadlib;

public enum SectionNodeType {
  TYPE_NULL(-1),

  TYPE_SLOPE(0),

  TYPE_PLATFORM,

  TYPE_SECTION,

  TYPE_KERB;

  public final int getValue() {
    return value;
  }

  public static SectionNodeType fromValue(int value) {
    SectionNodeType[] values = SectionNodeType.class.getEnumConstants();
    // Index and value differ by one, so lookups go through the loop: fromValue(3) finds TYPE_KERB.
    if (value < values.length && value >= 0 && values[value].value == value)
      return values[value];
    for (SectionNodeType item : values)
      if (item.value == value)
        return item;
    throw new IllegalArgumentException("No enum " + SectionNodeType.class + " with value " + value);
  }

  private SectionNodeType() {
    this.value = SwigNext.next++;
  }

  private SectionNodeType(int swigValue) {
    this.value = swigValue;
    // After TYPE_SLOPE(0) the counter is 1, so PLATFORM, SECTION and KERB take 1, 2 and 3.
    SwigNext.next = swigValue + 1;
  }

  private final int value;

  // Running value counter; enum constructors may not touch the enum's own static fields
  private static class SwigNext {
    private static int next;
  }
}
