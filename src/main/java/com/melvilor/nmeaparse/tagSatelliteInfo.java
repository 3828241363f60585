/*
 * Wraps one native satellite record, known only by a long address, and reads or writes its fields
 * through static nmealibJNI calls. Each accessor passes that address and this object to the call.
 * Status and system values are converted through SatelliteStatus and SatelliteSystem using
 * fromValue and getValue. The public constructor creates a record and owns it, while the protected
 * one wraps an existing address with the ownership flag it is given.
 */
package com.melvilor.nmeaparse;

public class tagSatelliteInfo {
  /**
   * True while this wrapper is responsible for releasing the native record; delete() clears it
   * before the release, so this object releases the record at most once.
   */
  protected boolean swigCMemOwn;
  /**
   * Native address of the record, 0 after delete(); accessors pass it unchanged, so calls made
   * after delete() hand 0 to nmealibJNI.
   */
  private long swigCPtr;

  protected tagSatelliteInfo(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  protected static long getCPtr(tagSatelliteInfo obj) {
    // A null wrapper maps to address 0, so callers can pass an absent object where a native
    // address is expected.
    return (obj == null) ? 0L : obj.swigCPtr;
  }

  /**
   * Synchronized so an explicit call and a finalizer call cannot both reach the release; a
   * non-owning wrapper only forgets its address here.
   */
  public synchronized void delete() {
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwn) {
        this.swigCMemOwn = false;
        nmealibJNI.delete_tagSatelliteInfo(this.swigCPtr);
      }
      this.swigCPtr = 0L;
    }
  }

  public float getAzimuth() {
    return nmealibJNI.tagSatelliteInfo_azimuth_get(this.swigCPtr, this);
  }

  public float getElevation() {
    return nmealibJNI.tagSatelliteInfo_elevation_get(this.swigCPtr, this);
  }

  public int getPrn() {
    return nmealibJNI.tagSatelliteInfo_prn_get(this.swigCPtr, this);
  }

  public float getSnr1() {
    return nmealibJNI.tagSatelliteInfo_snr1_get(this.swigCPtr, this);
  }

  /**
   * Runs delete() when the wrapper is collected, so an owned record that was never explicitly
   * deleted is still released.
   */
  protected void finalize() {
    delete();
  }

  public float getSnr2() {
    return nmealibJNI.tagSatelliteInfo_snr2_get(this.swigCPtr, this);
  }

  public float getSnr3() {
    return nmealibJNI.tagSatelliteInfo_snr3_get(this.swigCPtr, this);
  }

  public SatelliteStatus getStatus() {
    return SatelliteStatus.fromValue(nmealibJNI.tagSatelliteInfo_status_get(this.swigCPtr, this));
  }

  public SatelliteSystem getType() {
    return SatelliteSystem.fromValue(nmealibJNI.tagSatelliteInfo_type_get(this.swigCPtr, this));
  }

  public void setAzimuth(float value) {
    nmealibJNI.tagSatelliteInfo_azimuth_set(this.swigCPtr, this, value);
  }

  public void setElevation(float value) {
    nmealibJNI.tagSatelliteInfo_elevation_set(this.swigCPtr, this, value);
  }

  public void setPrn(int value) {
    nmealibJNI.tagSatelliteInfo_prn_set(this.swigCPtr, this, value);
  }

  public void setSnr1(float value) {
    nmealibJNI.tagSatelliteInfo_snr1_set(this.swigCPtr, this, value);
  }

  public void setSnr2(float value) {
    nmealibJNI.tagSatelliteInfo_snr2_set(this.swigCPtr, this, value);
  }

  public void setSnr3(float value) {
    nmealibJNI.tagSatelliteInfo_snr3_set(this.swigCPtr, this, value);
  }

  public void setStatus(SatelliteStatus value) {
    // A null status throws NullPointerException at getValue() before any native call is made.
    nmealibJNI.tagSatelliteInfo_status_set(this.swigCPtr, this, value.getValue());
  }

  public void setType(SatelliteSystem value) {
    nmealibJNI.tagSatelliteInfo_type_set(this.swigCPtr, this, value.getValue());
  }

  public tagSatelliteInfo() {
    this(nmealibJNI.new_tagSatelliteInfo(), true);
  }
}
