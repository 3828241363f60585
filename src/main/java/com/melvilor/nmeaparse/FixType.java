/*
 * Maps each fix-quality constant to an integer that is read from the native library when the class
 * loads, and turns such integers back into constants. fromValue tries the declaration index first
 * and falls back to a full scan, throwing when no constant carries the value.
 */
package com.melvilor.nmeaparse;

public enum FixType {
  FIX_TYPE_OUTDATE(nmealibJNI.FIX_TYPE_OUTDATE_get()),
  FIX_TYPE_NO_DATA(nmealibJNI.FIX_TYPE_NO_DATA_get()),
  FIX_TYPE_INVALID(nmealibJNI.FIX_TYPE_INVALID_get()),
  FIX_TYPE_GPS(nmealibJNI.FIX_TYPE_GPS_get()),
  FIX_TYPE_DGPS(nmealibJNI.FIX_TYPE_DGPS_get()),
  FIX_TYPE_FIXED(nmealibJNI.FIX_TYPE_FIXED_get()),
  FIX_TYPE_FRTK(nmealibJNI.FIX_TYPE_FRTK_get()),
  FIX_TYPE_FIXEDPOS(nmealibJNI.FIX_TYPE_FIXEDPOS_get()),
  FIX_TYPE_PPP_CONVERGING(nmealibJNI.FIX_TYPE_PPP_CONVERGING_get()),
  FIX_TYPE_PPP(nmealibJNI.FIX_TYPE_PPP_get()),
  FIX_TYPE_FIXED_TAP(nmealibJNI.FIX_TYPE_FIXED_TAP_get()),
  FIX_TYPE_FRTK_TAP(nmealibJNI.FIX_TYPE_FRTK_TAP_get()),
  FIX_TYPE_RESERVED_T(nmealibJNI.FIX_TYPE_RESERVED_T_get());
  
  private final int swigValue;
  
  public final int getValue() {
    return this.swigValue;
  }
  
  public static FixType fromValue(int value) {
    FixType[] values = FixType.class.getEnumConstants();
    // This fast path holds only when a constant's native value equals its position. Index 3 is
    // accepted only if the fourth constant reports 3. Otherwise the loop below checks all thirteen
    // constants.
    if (value < values.length && value >= 0 && values[value].swigValue == value)
      return values[value]; 
    for (FixType fixType : values) {
      if (fixType.swigValue == value)
        return fixType; 
    } 
    throw new IllegalArgumentException("No enum " + FixType.class + " with value " + value);
  }
  
  private FixType(int value) {
    this.swigValue = value;
  }
}
