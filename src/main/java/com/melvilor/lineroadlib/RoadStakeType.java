/*
 * Maps native road-stake modes, numbered from 1, to Java constants and back through getValue and
 * fromValue.
 */
package com.melvilor.lineroadlib;

public enum RoadStakeType {
  ROAD_STAKE_TYPE_WAY(1),

  ROAD_STAKE_TYPE_POINT,

  ROAD_STAKE_TYPE_TRANSECT,

  ROAD_STAKE_TYPE_CONICAL_SLOPE,

  ROAD_STAKE_TYPE_CROSS_SECTION,

  ROAD_STAKE_TYPE_ASSIST_ROAD,

  ROAD_STAKE_TYPE_SKEW_BRIDGE,

  ROAD_STAKE_TYPE_SKEW_OJBECT;

  public final int getValue() {
    return value;
  }

  public static RoadStakeType fromValue(int value) {
    RoadStakeType[] values = RoadStakeType.class.getEnumConstants();
    // Numbering starts at 1, so values[i] holds i+1 and this check never matches. fromValue(3)
    // sees CONICAL_SLOPE holding 4 at index 3, and the loop returns TRANSECT. Inputs of 0 or 9 end
    // in IllegalArgumentException.
    if (value < values.length && value >= 0 && values[value].value == value)
      return values[value];
    for (RoadStakeType item : values)
      if (item.value == value)
        return item;
    throw new IllegalArgumentException("No enum " + RoadStakeType.class + " with value " + value);
  }

  private RoadStakeType() {
    this.value = SwigNext.next++;
  }

  private RoadStakeType(int swigValue) {
    this.value = swigValue;
    SwigNext.next = swigValue + 1;
  }

  private final int value;

  // Running value counter; enum constructors may not touch the enum's own static fields
  private static class SwigNext {
    private static int next;
  }
}
