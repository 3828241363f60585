package com.melvilor.coordconvert;

/**
 * Values 0 to 2 follow declaration order and match the ordinals.
 */
public enum CoordType {
  TYPE_COORD_NEH(0),

  TYPE_COORD_BLH,

  TYPE_COORD_XYZ;

  public final int getValue() {
    return value;
  }

  /**
   * Codes outside the list throw IllegalArgumentException.
   */
  public static CoordType fromValue(int value) {
    CoordType[] values = CoordType.class.getEnumConstants();
    if (value < values.length && value >= 0 && values[value].value == value)
      return values[value];
    for (CoordType item : values)
      if (item.value == value)
        return item;
    throw new IllegalArgumentException("No enum " + CoordType.class + " with value " + value);
  }

  /**
   * Reads a type written as its value or as NEh, BLH or XYZ; anything else is NEh.
   */
  public static CoordType fromText(String text) {
    String value = text == null ? "" : text.trim();
    for (CoordType item : CoordType.class.getEnumConstants())
      if (value.equals(String.valueOf(item.value)) || item.name().endsWith("_" + value.toUpperCase()))
        return item;
    return TYPE_COORD_NEH;
  }

  private CoordType() {
    this.value = SwigNext.next++;
  }

  private CoordType(int swigValue) {
    this.value = swigValue;
    SwigNext.next = swigValue + 1;
  }

  private final int value;

  // Running value counter; enum constructors may not touch the enum's own static fields
  private static class SwigNext {
    private static int next;
  }
}
