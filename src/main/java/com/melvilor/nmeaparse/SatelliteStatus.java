/*
 * Names the three satellite tracking states. The first value comes from the native library and the
 * next two follow it as v+1 and v+2. fromValue takes a native integer and returns the matching
 * state, or throws IllegalArgumentException.
 */
package com.melvilor.nmeaparse;

public enum SatelliteStatus {
  SATSTA_VISIBLE(nmealibJNI.SATSTA_VISIBLE_get()),
  SATSTA_LOCK,
  SATSTA_RESOLVE;
  
  private final int swigValue;
  
  public final int getValue() {
    return this.swigValue;
  }
  
  public static SatelliteStatus fromValue(int value) {
    SatelliteStatus[] values = SatelliteStatus.class.getEnumConstants();
    // This direct index lookup is used only when the constant at that position reports that same
    // number.
    if (value < values.length && value >= 0 && values[value].swigValue == value)
      return values[value]; 
    for (SatelliteStatus satelliteStatus : values) {
      if (satelliteStatus.swigValue == value)
        return satelliteStatus; 
    } 
    throw new IllegalArgumentException("No enum " + SatelliteStatus.class + " with value " + value);
  }
  
  private SatelliteStatus() {
    this.swigValue = SwigNext.next++;
  }
  
  private SatelliteStatus(int value) {
    this.swigValue = value;
    SwigNext.next = value + 1;
  }
  
  // Value given to the next constant declared without an explicit one.
  private static class SwigNext {
    private static int next;
  }
}
