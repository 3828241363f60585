package com.melvilor.coordconvert;

/**
 * The values are stored in coordinate-system strings (121 is transverse Mercator in the
 * presets, 800 the Gauss zone type, 1001 Romania 1970), so they are fixed, not ordinals.
 */
public enum ProjectType {
  PRJ_UTM(120),

  PRJ_TRANSVERSE_MERCATOR,

  PRJ_TRANSVERSE_MERCATOR_SOUTH,

  PRJ_LAMBERT_CONFORMAL_CONIC_1SP,

  PRJ_LAMBERT_CONFORMAL_CONIC_2SP,

  PRJ_STEREA,

  PRJ_STERE,

  PRJ_CASSINI,

  PRJ_SOMERC,

  PRJ_OMERC,

  PRJ_KROVAK,

  ProjectType_Gauss_3(800),

  ProjectType_Gauss_6,

  ProjectType_Romania_70(1001),

  ProjectType_Romania_30;

  public final int getValue() {
    return value;
  }

  /**
   * Codes outside the list throw IllegalArgumentException.
   */
  public static ProjectType fromValue(int value) {
    ProjectType[] values = ProjectType.class.getEnumConstants();
    if (value < values.length && value >= 0 && values[value].value == value)
      return values[value];
    for (ProjectType item : values)
      if (item.value == value)
        return item;
    throw new IllegalArgumentException("No enum " + ProjectType.class + " with value " + value);
  }

  private ProjectType() {
    this.value = SwigNext.next++;
  }

  private ProjectType(int swigValue) {
    this.value = swigValue;
    SwigNext.next = swigValue + 1;
  }

  private final int value;

  // Running value counter; enum constructors may not touch the enum's own static fields
  private static class SwigNext {
    private static int next;
  }
}
