/*
 * Names the satellite constellations with integers shared with the native library. SATSYS_NULL
 * takes the native value and the seven after it count up by one. fromValue converts an integer
 * back, first by array position and then by scanning, and throws when nothing matches.
 */
package com.melvilor.nmeaparse;

public enum SatelliteSystem {
  SATSYS_NULL(nmealibJNI.SATSYS_NULL_get()),
  SATSYS_GPS,
  SATSYS_GLONASS,
  SATSYS_SBAS,
  SATSYS_GALILEO,
  SATSYS_BD,
  SATSYS_QZSS,
  SATSYS_IRNSS;
  
  private final int swigValue;
  
  public final int getValue() {
    return this.swigValue;
  }
  
  public static SatelliteSystem fromValue(int value) {
    SatelliteSystem[] values = SatelliteSystem.class.getEnumConstants();
    if (value < values.length && value >= 0 && values[value].swigValue == value)
      return values[value]; 
    for (SatelliteSystem satelliteSystem : values) {
      if (satelliteSystem.swigValue == value)
        return satelliteSystem; 
    } 
    throw new IllegalArgumentException("No enum " + SatelliteSystem.class + " with value " + value);
  }
  
  private SatelliteSystem() {
    this.swigValue = SwigNext.next++;
  }
  
  private SatelliteSystem(int value) {
    this.swigValue = value;
    // Resets the counter so the next constant declared without a value gets this one plus one.
    SwigNext.next = value + 1;
  }
  
  // Value given to the next constant declared without an explicit one.
  private static class SwigNext {
    private static int next;
  }
}
