package com.melvilor.coordconvert;

/**
 * Values 0 to 2 follow declaration order and match the ordinals.
 */
public enum HorizontalTransformType {
  TYPE_HORIZONTAL_NULL(0),

  TYPE_HORIZONTAL_FOUR,

  TYPE_HORIZONTAL_TGO;

  public final int getValue() {
    return value;
  }

  /**
   * Codes outside the list throw IllegalArgumentException.
   */
  public static HorizontalTransformType fromValue(int value) {
    HorizontalTransformType[] values = HorizontalTransformType.class.getEnumConstants();
    if (value < values.length && value >= 0 && values[value].value == value)
      return values[value];
    for (HorizontalTransformType item : values)
      if (item.value == value)
        return item;
    throw new IllegalArgumentException("No enum " + HorizontalTransformType.class + " with value " + value);
  }

  private HorizontalTransformType() {
    this.value = SwigNext.next++;
  }

  private HorizontalTransformType(int swigValue) {
    this.value = swigValue;
    SwigNext.next = swigValue + 1;
  }

  private final int value;

  // Running value counter; enum constructors may not touch the enum's own static fields
  private static class SwigNext {
    private static int next;
  }
}
