package com.melvilor.coordconvert;

/**
 * Values 0 to 5 follow declaration order and match the ordinals.
 */
public enum ItrfType {
  TYPE_ITRF_NULL(0),

  TYPE_ITRF2014To2000,

  TYPE_ITRF2008To2000,

  TYPE_ITRF2014To1997_TAP,

  TYPE_ITRF2000ToETRF2000,

  TYPE_ITRF_CUSTOM;

  public final int getValue() {
    return value;
  }

  /**
   * Codes outside the list throw IllegalArgumentException.
   */
  public static ItrfType fromValue(int value) {
    ItrfType[] values = ItrfType.class.getEnumConstants();
    if (value < values.length && value >= 0 && values[value].value == value)
      return values[value];
    for (ItrfType item : values)
      if (item.value == value)
        return item;
    throw new IllegalArgumentException("No enum " + ItrfType.class + " with value " + value);
  }

  private ItrfType() {
    this.value = SwigNext.next++;
  }

  private ItrfType(int swigValue) {
    this.value = swigValue;
    SwigNext.next = swigValue + 1;
  }

  private final int value;

  // Running value counter; enum constructors may not touch the enum's own static fields
  private static class SwigNext {
    private static int next;
  }
}
