/*
 * Java handle over one native location record that holds position, accuracy, sensor and time
 * fields. Each instance keeps only a native address and an ownership flag. Every getter and setter
 * passes that address, plus the object itself, to a matching static native method in nmealibJNI,
 * so no field value is stored or cached on the Java side. The public constructor has native code
 * allocate a record and takes ownership of it, while the protected one adopts an address obtained
 * elsewhere. delete frees an owned record once and zeroes the address, and finalize calls delete
 * as a fallback; enum fields cross the boundary as ints via fromValue and getValue.
 */
package com.melvilor.nmeaparse;

public class tagGnssLocationItem {
  /**
   * True only when this wrapper is responsible for freeing the native record; delete clears it
   * before freeing, so the native delete runs at most once per wrapper.
   */
  protected boolean swigCMemOwn;
  /**
   * Native address of the record, or 0 once delete has run; every accessor passes it to native
   * code without checking it first.
   */
  private long swigCPtr;

  /**
   * Adopts an existing native address; with cMemoryOwn false the record is never freed by this
   * wrapper, which is how getDateTime hands out its tagDateTime.
   */
  protected tagGnssLocationItem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Exposes the raw address to code that passes this type into native calls; a null object maps to
   * 0, so set(null) reaches native code as address 0 instead of throwing in Java.
   */
  protected static long getCPtr(tagGnssLocationItem obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Delegates entirely to the native clear routine for this record; there is no Java-side state to
   * reset.
   */
  public void clear() {
    nmealibJNI.tagGnssLocationItem_clear(swigCPtr, this);
  }

  /**
   * Calls delete when the collector reclaims this object, so an owned record that was never
   * deleted explicitly is still freed; after an explicit delete this does nothing because the
   * address is already 0.
   */
  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that an explicit call and the finalizer cannot both see ownership as true and
   * free the record twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is dropped before the native free, so a repeated call finds it false and skips
        // the free.
        swigCMemOwn = false;
        nmealibJNI.delete_tagGnssLocationItem(swigCPtr);
      }
      // Zeroed for non-owning wrappers too, so after delete every accessor passes 0 rather than an
      // address that may no longer be valid.
      swigCPtr = 0;
    }
  }

  /**
   * Each scalar getter reads one field from native memory on every call. Passing this along with
   * the address keeps the wrapper reachable for the duration of the native call, so finalize
   * cannot free the record mid-read.
   */
  public float getAgeOfDiff() {
    return nmealibJNI.tagGnssLocationItem_ageOfDiff_get(swigCPtr, this);
  }

  public double getAltitude() {
    return nmealibJNI.tagGnssLocationItem_altitude_get(swigCPtr, this);
  }

  public float getAzimuth() {
    return nmealibJNI.tagGnssLocationItem_azimuth_get(swigCPtr, this);
  }

  /**
   * Native code builds the string on each call; because Java strings are immutable, changing the
   * record requires setBaseId.
   */
  public String getBaseId() {
    return nmealibJNI.tagGnssLocationItem_baseId_get(swigCPtr, this);
  }

  public float getBaseLength() {
    return nmealibJNI.tagGnssLocationItem_baseLength_get(swigCPtr, this);
  }

  public tagDateTime getDateTime() {
    long cPtr = nmealibJNI.tagGnssLocationItem_dateTime_get(swigCPtr, this);
    // A 0 address becomes null. Otherwise the wrapper is created with ownership false, so deleting
    // or collecting it frees nothing and the memory stays under native control.
    return (cPtr == 0) ? null : new tagDateTime(cPtr, false);
  }

  public float getErms() {
    return nmealibJNI.tagGnssLocationItem_erms_get(swigCPtr, this);
  }

  public int getGgaSatInLock() {
    return nmealibJNI.tagGnssLocationItem_ggaSatInLock_get(swigCPtr, this);
  }

  public int getGgaSatInView() {
    return nmealibJNI.tagGnssLocationItem_ggaSatInView_get(swigCPtr, this);
  }

  public float getHdop() {
    return nmealibJNI.tagGnssLocationItem_hdop_get(swigCPtr, this);
  }

  public float getHeading() {
    return nmealibJNI.tagGnssLocationItem_heading_get(swigCPtr, this);
  }

  public float getHrms() {
    return nmealibJNI.tagGnssLocationItem_hrms_get(swigCPtr, this);
  }

  public double getLatitude() {
    return nmealibJNI.tagGnssLocationItem_latitude_get(swigCPtr, this);
  }

  public double getLongitude() {
    return nmealibJNI.tagGnssLocationItem_longitude_get(swigCPtr, this);
  }

  public float getNrms() {
    return nmealibJNI.tagGnssLocationItem_nrms_get(swigCPtr, this);
  }

  public float getPdop() {
    return nmealibJNI.tagGnssLocationItem_pdop_get(swigCPtr, this);
  }

  public double getPhaseAltitude() {
    return nmealibJNI.tagGnssLocationItem_phaseAltitude_get(swigCPtr, this);
  }

  public double getPhaseHeight() {
    return nmealibJNI.tagGnssLocationItem_phaseHeight_get(swigCPtr, this);
  }

  public double getPhaseLatitude() {
    return nmealibJNI.tagGnssLocationItem_phaseLatitude_get(swigCPtr, this);
  }

  public double getPhaseLongitude() {
    return nmealibJNI.tagGnssLocationItem_phaseLongitude_get(swigCPtr, this);
  }

  public double getSensorAngle() {
    return nmealibJNI.tagGnssLocationItem_sensorAngle_get(swigCPtr, this);
  }

  public double getSensorAzimuth() {
    return nmealibJNI.tagGnssLocationItem_sensorAzimuth_get(swigCPtr, this);
  }

  public double getSensorHRMS() {
    return nmealibJNI.tagGnssLocationItem_sensorHRMS_get(swigCPtr, this);
  }

  public double getSensorPitch() {
    return nmealibJNI.tagGnssLocationItem_sensorPitch_get(swigCPtr, this);
  }

  public double getSensorRoll() {
    return nmealibJNI.tagGnssLocationItem_sensorRoll_get(swigCPtr, this);
  }

  public SensorType getSensorType() {
    // Native code stores the sensor type as an int; fromValue maps it back to the enum on each
    // read.
    return SensorType.fromValue(nmealibJNI.tagGnssLocationItem_sensorType_get(swigCPtr, this));
  }

  public double getSensorVRMS() {
    return nmealibJNI.tagGnssLocationItem_sensorVRMS_get(swigCPtr, this);
  }

  public FixType getSolutionType() {
    // Same int-to-enum mapping as getSensorType, here through FixType.fromValue.
    return FixType.fromValue(nmealibJNI.tagGnssLocationItem_solutionType_get(swigCPtr, this));
  }

  public int getTiltState() {
    return nmealibJNI.tagGnssLocationItem_tiltState_get(swigCPtr, this);
  }

  public float getUndulation() {
    return nmealibJNI.tagGnssLocationItem_undulation_get(swigCPtr, this);
  }

  public float getVdop() {
    return nmealibJNI.tagGnssLocationItem_vdop_get(swigCPtr, this);
  }

  public float getVelocity() {
    return nmealibJNI.tagGnssLocationItem_velocity_get(swigCPtr, this);
  }

  public float getVrms() {
    return nmealibJNI.tagGnssLocationItem_vrms_get(swigCPtr, this);
  }

  public void set(tagGnssLocationItem other) {
    // Passes this record's address and other's address to the native set routine. A null other
    // arrives there as 0 through getCPtr, and other itself is passed so it stays reachable during
    // the call.
    nmealibJNI.tagGnssLocationItem_set(swigCPtr, this, tagGnssLocationItem.getCPtr(other), other);
  }

  public void setAgeOfDiff(float value) {
    nmealibJNI.tagGnssLocationItem_ageOfDiff_set(swigCPtr, this, value);
  }

  public void setAltitude(double value) {
    nmealibJNI.tagGnssLocationItem_altitude_set(swigCPtr, this, value);
  }

  public void setAzimuth(float value) {
    nmealibJNI.tagGnssLocationItem_azimuth_set(swigCPtr, this, value);
  }

  public void setBaseId(String value) {
    nmealibJNI.tagGnssLocationItem_baseId_set(swigCPtr, this, value);
  }

  public void setBaseLength(float value) {
    nmealibJNI.tagGnssLocationItem_baseLength_set(swigCPtr, this, value);
  }

  public void setDateTime(tagDateTime value) {
    // Only the address of value crosses the boundary, taken through tagDateTime.getCPtr; value is
    // passed too so it cannot be collected while native code reads it.
    nmealibJNI.tagGnssLocationItem_dateTime_set(swigCPtr, this, tagDateTime.getCPtr(value), value);
  }

  public void setErms(float value) {
    nmealibJNI.tagGnssLocationItem_erms_set(swigCPtr, this, value);
  }

  public void setGgaSatInLock(int value) {
    nmealibJNI.tagGnssLocationItem_ggaSatInLock_set(swigCPtr, this, value);
  }

  public void setGgaSatInView(int value) {
    nmealibJNI.tagGnssLocationItem_ggaSatInView_set(swigCPtr, this, value);
  }

  public void setHdop(float value) {
    nmealibJNI.tagGnssLocationItem_hdop_set(swigCPtr, this, value);
  }

  public void setHeading(float value) {
    nmealibJNI.tagGnssLocationItem_heading_set(swigCPtr, this, value);
  }

  public void setHrms(float value) {
    nmealibJNI.tagGnssLocationItem_hrms_set(swigCPtr, this, value);
  }

  public void setLatitude(double value) {
    nmealibJNI.tagGnssLocationItem_latitude_set(swigCPtr, this, value);
  }

  public void setLongitude(double value) {
    nmealibJNI.tagGnssLocationItem_longitude_set(swigCPtr, this, value);
  }

  public void setNrms(float value) {
    nmealibJNI.tagGnssLocationItem_nrms_set(swigCPtr, this, value);
  }

  public void setPdop(float value) {
    nmealibJNI.tagGnssLocationItem_pdop_set(swigCPtr, this, value);
  }

  public void setPhaseAltitude(double value) {
    nmealibJNI.tagGnssLocationItem_phaseAltitude_set(swigCPtr, this, value);
  }

  public void setPhaseHeight(double value) {
    nmealibJNI.tagGnssLocationItem_phaseHeight_set(swigCPtr, this, value);
  }

  public void setPhaseLatitude(double value) {
    nmealibJNI.tagGnssLocationItem_phaseLatitude_set(swigCPtr, this, value);
  }

  public void setPhaseLongitude(double value) {
    nmealibJNI.tagGnssLocationItem_phaseLongitude_set(swigCPtr, this, value);
  }

  public void setSensorAngle(double value) {
    nmealibJNI.tagGnssLocationItem_sensorAngle_set(swigCPtr, this, value);
  }

  public void setSensorAzimuth(double value) {
    nmealibJNI.tagGnssLocationItem_sensorAzimuth_set(swigCPtr, this, value);
  }

  public void setSensorHRMS(double value) {
    nmealibJNI.tagGnssLocationItem_sensorHRMS_set(swigCPtr, this, value);
  }

  public void setSensorPitch(double value) {
    nmealibJNI.tagGnssLocationItem_sensorPitch_set(swigCPtr, this, value);
  }

  public void setSensorRoll(double value) {
    nmealibJNI.tagGnssLocationItem_sensorRoll_set(swigCPtr, this, value);
  }

  public void setSensorType(SensorType value) {
    // A null value throws NullPointerException at getValue before any native call is made, unlike
    // set, which turns null into address 0.
    nmealibJNI.tagGnssLocationItem_sensorType_set(swigCPtr, this, value.getValue());
  }

  public void setSensorVRMS(double value) {
    nmealibJNI.tagGnssLocationItem_sensorVRMS_set(swigCPtr, this, value);
  }

  public void setSolutionType(FixType value) {
    // Uses the same int encoding as setSensorType, via FixType.getValue; a null value likewise
    // fails before reaching native code.
    nmealibJNI.tagGnssLocationItem_solutionType_set(swigCPtr, this, value.getValue());
  }

  public void setTiltState(int value) {
    nmealibJNI.tagGnssLocationItem_tiltState_set(swigCPtr, this, value);
  }

  public void setUndulation(float value) {
    nmealibJNI.tagGnssLocationItem_undulation_set(swigCPtr, this, value);
  }

  public void setVdop(float value) {
    nmealibJNI.tagGnssLocationItem_vdop_set(swigCPtr, this, value);
  }

  public void setVelocity(float value) {
    nmealibJNI.tagGnssLocationItem_velocity_set(swigCPtr, this, value);
  }

  public void setVrms(float value) {
    nmealibJNI.tagGnssLocationItem_vrms_set(swigCPtr, this, value);
  }

  public tagGnssLocationItem() {
    // Allocates a fresh native record and takes ownership of it, so the caller should call delete
    // or leave the record to finalize.
    this(nmealibJNI.new_tagGnssLocationItem(), true);
  }

}
