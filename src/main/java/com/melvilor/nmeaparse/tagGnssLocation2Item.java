/*
 * Wraps one native position record holding latitude, longitude, altitude, accuracy figures,
 * differential age, satellites in lock, fix type and time. Every getter and setter reads or writes
 * the native fields through the address held here, and setFrom copies another record into this one
 * natively. A record built with the public constructor owns its memory and frees it on delete or
 * finalize.
 */
package com.melvilor.nmeaparse;

public class tagGnssLocation2Item {
  protected tagGnssLocation2Item(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.nativePtr = cPtr;
  }
  
  protected static long getCPtr(tagGnssLocation2Item item) {
    return (item == null) ? 0L : item.nativePtr;
  }
  
  public void clear() {
    nmealibJNI.tagGnssLocation2Item_clear(this.nativePtr, this);
  }
  
  public synchronized void delete() {
    if (this.nativePtr != 0L) {
      if (this.swigCMemOwn) {
        this.swigCMemOwn = false;
        nmealibJNI.delete_tagGnssLocation2Item(this.nativePtr);
      } 
      this.nativePtr = 0L;
    } 
  }
  
  public float getAgeOfDiff() {
    return nmealibJNI.tagGnssLocation2Item_ageOfDiff_get(this.nativePtr, this);
  }
  
  public double getAltitude() {
    return nmealibJNI.tagGnssLocation2Item_altitude_get(this.nativePtr, this);
  }
  
  public tagDateTime getDateTime() {
    long l = nmealibJNI.tagGnssLocation2Item_dateTime_get(this.nativePtr, this);
    // Wraps the returned address without ownership, so deleting the time object frees nothing. A
    // zero address gives null.
    return (l == 0L) ? null : new tagDateTime(l, false);
  }
  
  @Override
  protected void finalize() {
    delete();
  }
  
  public int getGgaSatInLock() {
    return nmealibJNI.tagGnssLocation2Item_ggaSatInLock_get(this.nativePtr, this);
  }
  
  public float getHrms() {
    return nmealibJNI.tagGnssLocation2Item_hrms_get(this.nativePtr, this);
  }
  
  public double getLatitude() {
    return nmealibJNI.tagGnssLocation2Item_latitude_get(this.nativePtr, this);
  }
  
  public double getLongitude() {
    return nmealibJNI.tagGnssLocation2Item_longitude_get(this.nativePtr, this);
  }
  
  public FixType getSolutionType() {
    // Throws IllegalArgumentException if the native field holds a number that no FixType carries.
    return FixType.fromValue(nmealibJNI.tagGnssLocation2Item_solutionType_get(this.nativePtr, this));
  }
  
  public float getVrms() {
    return nmealibJNI.tagGnssLocation2Item_vrms_get(this.nativePtr, this);
  }
  
  public void setFrom(tagGnssLocation2Item item) {
    // A null source passes address zero.
    nmealibJNI.tagGnssLocation2Item_set(this.nativePtr, this, getCPtr(item), item);
  }
  
  public void setHrms(float hrms) {
    nmealibJNI.tagGnssLocation2Item_hrms_set(this.nativePtr, this, hrms);
  }
  
  public void setVrms(float vrms) {
    nmealibJNI.tagGnssLocation2Item_vrms_set(this.nativePtr, this, vrms);
  }
  
  public tagGnssLocation2Item() {
    this(nmealibJNI.new_tagGnssLocation2Item(), true);
  }
  
  private long nativePtr;
  
  protected boolean swigCMemOwn;
}
