/*
 * Lists the sensor kinds known to the native parser, each tied to an integer. The first is read
 * from the native library and the eight that follow take successive values. fromValue maps an
 * integer back, checking the declaration index before a linear search, and rejects unknown values
 * with IllegalArgumentException.
 */
package com.melvilor.nmeaparse;

public enum SensorType {
  TYPE_SENSOR_NULL(nmealibJNI.TYPE_SENSOR_NULL_get()),
  TYPE_SENSOR_BUBBLE,
  TYPE_SENSOR_INCLINE,
  TYPE_SENSOR_TILT,
  TYPE_SENSOR_TILT_COMVAV,
  TYPE_SENSOR_TILT_ICEGPS,
  TYPE_SENSOR_UNICORE,
  TYPE_SENSOR_TILT_TERSUS,
  TYPE_SENSOR_TILT_EMILID;
  
  private final int swigValue;
  
  public final int getValue() {
    return this.swigValue;
  }
  
  public static SensorType fromValue(int value) {
    SensorType[] values = SensorType.class.getEnumConstants();
    if (value < values.length && value >= 0 && values[value].swigValue == value)
      return values[value]; 
    for (SensorType sensorType : values) {
      if (sensorType.swigValue == value)
        return sensorType; 
    } 
    throw new IllegalArgumentException("No enum " + SensorType.class + " with value " + value);
  }
  
  private SensorType() {
    // Takes the shared counter, then bumps it for the next constant.
    this.swigValue = SwigNext.next++;
  }
  
  private SensorType(int value) {
    this.swigValue = value;
    SwigNext.next = value + 1;
  }
  
  // Value given to the next constant declared without an explicit one.
  private static class SwigNext {
    private static int next;
  }
}
