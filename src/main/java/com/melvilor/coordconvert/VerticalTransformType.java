package com.melvilor.coordconvert;

/**
 * Values 0 to 6 follow declaration order and match the ordinals.
 */
public enum VerticalTransformType {
  TYPE_VERTUCAL_NULL(0),

  TYPE_VERTUCAL_FIX_HEIGHT,

  TYPE_VERTUCAL_PLANE,

  TYPE_VERTUCAL_SURFACE,

  TYPE_VERTUCAL_STRIP,

  TYPE_VERTUCAL_TGO,

  TYPE_VERTUCAL_AUTO;

  public final int getValue() {
    return value;
  }

  /**
   * Codes outside the list throw IllegalArgumentException.
   */
  public static VerticalTransformType fromValue(int value) {
    VerticalTransformType[] values = VerticalTransformType.class.getEnumConstants();
    if (value < values.length && value >= 0 && values[value].value == value)
      return values[value];
    for (VerticalTransformType item : values)
      if (item.value == value)
        return item;
    throw new IllegalArgumentException("No enum " + VerticalTransformType.class + " with value " + value);
  }

  private VerticalTransformType() {
    this.value = SwigNext.next++;
  }

  private VerticalTransformType(int swigValue) {
    this.value = swigValue;
    SwigNext.next = swigValue + 1;
  }

  private final int value;

  // Running value counter; enum constructors may not touch the enum's own static fields
  private static class SwigNext {
    private static int next;
  }
}
