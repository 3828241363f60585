package com.melvilor.coordconvert;

/**
 * Values 0 to 6 follow declaration order and match the ordinals.
 */
public enum DatumType {
  TYPE_DATUM_NULL(0),

  TYPE_DATUM_BURSA,

  TYPE_DATUM_MOLODENSKY,

  TYPE_DATUM_BURSA_STRICT,

  TYPE_DATUM_BURSA_ORIGIN,

  TYPE_DATUM_HELMERT,

  TYPE_DATUM_HELMERT_ORIGIN;

  public final int getValue() {
    return value;
  }

  /**
   * Codes outside the list throw IllegalArgumentException.
   */
  public static DatumType fromValue(int value) {
    DatumType[] values = DatumType.class.getEnumConstants();
    if (value < values.length && value >= 0 && values[value].value == value)
      return values[value];
    for (DatumType item : values)
      if (item.value == value)
        return item;
    throw new IllegalArgumentException("No enum " + DatumType.class + " with value " + value);
  }

  private DatumType() {
    this.value = SwigNext.next++;
  }

  private DatumType(int swigValue) {
    this.value = swigValue;
    SwigNext.next = swigValue + 1;
  }

  private final int value;

  // Running value counter; enum constructors may not touch the enum's own static fields
  private static class SwigNext {
    private static int next;
  }
}
