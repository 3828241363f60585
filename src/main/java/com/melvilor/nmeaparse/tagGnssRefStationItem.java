/*
 * Java handle over one native record of a base identifier, position, time and difference type. The
 * handle works the same way as the other item wrappers: a native address plus an ownership flag,
 * with each accessor forwarding both to nmealibJNI. Ownership and freeing follow the same rules
 * through delete and finalize.
 */
package com.melvilor.nmeaparse;

public class tagGnssRefStationItem {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagGnssRefStationItem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tagGnssRefStationItem obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void clear() {
    nmealibJNI.tagGnssRefStationItem_clear(swigCPtr, this);
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, and ownership is cleared before freeing, so the native delete runs at most once
   * per wrapper.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        nmealibJNI.delete_tagGnssRefStationItem(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public double getAltitude() {
    return nmealibJNI.tagGnssRefStationItem_altitude_get(swigCPtr, this);
  }

  public String getBaseId() {
    return nmealibJNI.tagGnssRefStationItem_baseId_get(swigCPtr, this);
  }

  /**
   * A 0 address yields null; otherwise the returned wrapper does not own the memory, so deleting
   * or collecting it frees nothing.
   */
  public tagDateTime getDateTime() {
    long cPtr = nmealibJNI.tagGnssRefStationItem_dateTime_get(swigCPtr, this);
    return (cPtr == 0) ? null : new tagDateTime(cPtr, false);
  }

  public int getDiffType() {
    return nmealibJNI.tagGnssRefStationItem_diffType_get(swigCPtr, this);
  }

  /**
   * Read-only: it calls a native getKeyId routine rather than a field getter, and the class offers
   * no matching setter.
   */
  public String getKeyId() {
    return nmealibJNI.tagGnssRefStationItem_getKeyId(swigCPtr, this);
  }

  public double getLatitude() {
    return nmealibJNI.tagGnssRefStationItem_latitude_get(swigCPtr, this);
  }

  public double getLongitude() {
    return nmealibJNI.tagGnssRefStationItem_longitude_get(swigCPtr, this);
  }

  /**
   * A null other is passed to native code as address 0 via getCPtr, and other is passed along so
   * it stays reachable during the call.
   */
  public void set(tagGnssRefStationItem other) {
    nmealibJNI.tagGnssRefStationItem_set(swigCPtr, this, tagGnssRefStationItem.getCPtr(other), other);
  }

  public void setAltitude(double value) {
    nmealibJNI.tagGnssRefStationItem_altitude_set(swigCPtr, this, value);
  }

  public void setBaseId(String value) {
    nmealibJNI.tagGnssRefStationItem_baseId_set(swigCPtr, this, value);
  }

  public void setDateTime(tagDateTime value) {
    nmealibJNI.tagGnssRefStationItem_dateTime_set(swigCPtr, this, tagDateTime.getCPtr(value), value);
  }

  public void setDiffType(int value) {
    nmealibJNI.tagGnssRefStationItem_diffType_set(swigCPtr, this, value);
  }

  public void setLatitude(double value) {
    nmealibJNI.tagGnssRefStationItem_latitude_set(swigCPtr, this, value);
  }

  public void setLongitude(double value) {
    nmealibJNI.tagGnssRefStationItem_longitude_set(swigCPtr, this, value);
  }

  /**
   * Allocates and owns a new native record; the caller should delete it or leave it to finalize.
   */
  public tagGnssRefStationItem() {
    this(nmealibJNI.new_tagGnssRefStationItem(), true);
  }

}
