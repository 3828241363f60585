/*
 * Java handle over one native record of boolean flags, double-valued axis, angle and correction
 * readings, and an int progress value. The wrapper holds only a native address and an ownership
 * flag. Each getter and its matching setter forward that address and the wrapper to nmealibJNI, so
 * every read and write goes straight to native memory and nothing is cached. The no-argument
 * constructor allocates and owns a record, while the protected one adopts an existing address.
 * delete frees an owned record once and zeroes the address, and finalize calls it as a fallback;
 * unlike the other two item wrappers, this class has neither clear nor set.
 */
package com.melvilor.nmeaparse;

public class tagGnssPoseSensorItem {
  /**
   * True only while this wrapper must free the native record; delete sets it to false before
   * freeing.
   */
  protected boolean swigCMemOwn;
  /**
   * Native address passed to every accessor; it becomes 0 after delete, and accessors do not check
   * it.
   */
  private long swigCPtr;

  /**
   * Adopts an existing native address; with cMemoryOwn false the record outlives this wrapper and
   * is never freed by it.
   */
  protected tagGnssPoseSensorItem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Gives the raw address to code passing this type into native calls, mapping a null object to 0.
   */
  protected static long getCPtr(tagGnssPoseSensorItem obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Frees an owned record when the collector reclaims the wrapper; this does nothing if delete
   * already ran, since the address is then 0.
   */
  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that an explicit delete and the finalizer cannot both pass the ownership check
   * and free twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the native free, so any later call skips the free.
        swigCMemOwn = false;
        nmealibJNI.delete_tagGnssPoseSensorItem(swigCPtr);
      }
      // Reset for non-owning wrappers too, so the wrapper no longer refers to the native record
      // once delete has run.
      swigCPtr = 0;
    }
  }

  /**
   * Each getter fetches its field from native memory on every call. Passing this keeps the wrapper
   * reachable during the native call, so finalize cannot free the record underneath it.
   */
  public boolean getBIsCalculateOK() {
    return nmealibJNI.tagGnssPoseSensorItem_bIsCalculateOK_get(swigCPtr, this);
  }

  public boolean getBIsMagneticInterference() {
    return nmealibJNI.tagGnssPoseSensorItem_bIsMagneticInterference_get(swigCPtr, this);
  }

  public boolean getBIsStationary() {
    return nmealibJNI.tagGnssPoseSensorItem_bIsStationary_get(swigCPtr, this);
  }

  public double getDAcc_x() {
    return nmealibJNI.tagGnssPoseSensorItem_dAcc_x_get(swigCPtr, this);
  }

  public double getDAcc_y() {
    return nmealibJNI.tagGnssPoseSensorItem_dAcc_y_get(swigCPtr, this);
  }

  public double getDAcc_z() {
    return nmealibJNI.tagGnssPoseSensorItem_dAcc_z_get(swigCPtr, this);
  }

  public double getDAzimuthAngle() {
    return nmealibJNI.tagGnssPoseSensorItem_dAzimuthAngle_get(swigCPtr, this);
  }

  public double getDCorrect_h() {
    return nmealibJNI.tagGnssPoseSensorItem_dCorrect_h_get(swigCPtr, this);
  }

  public double getDCorrect_x() {
    return nmealibJNI.tagGnssPoseSensorItem_dCorrect_x_get(swigCPtr, this);
  }

  public double getDCorrect_y() {
    return nmealibJNI.tagGnssPoseSensorItem_dCorrect_y_get(swigCPtr, this);
  }

  public double getDGyro_x() {
    return nmealibJNI.tagGnssPoseSensorItem_dGyro_x_get(swigCPtr, this);
  }

  public double getDGyro_y() {
    return nmealibJNI.tagGnssPoseSensorItem_dGyro_y_get(swigCPtr, this);
  }

  public double getDGyro_z() {
    return nmealibJNI.tagGnssPoseSensorItem_dGyro_z_get(swigCPtr, this);
  }

  public double getDInclineAngle() {
    return nmealibJNI.tagGnssPoseSensorItem_dInclineAngle_get(swigCPtr, this);
  }

  public double getDMag_x() {
    return nmealibJNI.tagGnssPoseSensorItem_dMag_x_get(swigCPtr, this);
  }

  /**
   * Each _2 accessor reads a separate native field from its unsuffixed counterpart, so reading one
   * never returns the other's value.
   */
  public double getDMag_x_2() {
    return nmealibJNI.tagGnssPoseSensorItem_dMag_x_2_get(swigCPtr, this);
  }

  public double getDMag_y() {
    return nmealibJNI.tagGnssPoseSensorItem_dMag_y_get(swigCPtr, this);
  }

  public double getDMag_y_2() {
    return nmealibJNI.tagGnssPoseSensorItem_dMag_y_2_get(swigCPtr, this);
  }

  public double getDMag_z() {
    return nmealibJNI.tagGnssPoseSensorItem_dMag_z_get(swigCPtr, this);
  }

  public double getDMag_z_2() {
    return nmealibJNI.tagGnssPoseSensorItem_dMag_z_2_get(swigCPtr, this);
  }

  public double getDPitch() {
    return nmealibJNI.tagGnssPoseSensorItem_dPitch_get(swigCPtr, this);
  }

  public double getDRoll() {
    return nmealibJNI.tagGnssPoseSensorItem_dRoll_get(swigCPtr, this);
  }

  public double getDRot() {
    return nmealibJNI.tagGnssPoseSensorItem_dRot_get(swigCPtr, this);
  }

  public double getDYaw() {
    return nmealibJNI.tagGnssPoseSensorItem_dYaw_get(swigCPtr, this);
  }

  public double getDYaw_2() {
    return nmealibJNI.tagGnssPoseSensorItem_dYaw_2_get(swigCPtr, this);
  }

  public double getDYaw_Y() {
    return nmealibJNI.tagGnssPoseSensorItem_dYaw_Y_get(swigCPtr, this);
  }

  /**
   * The only int field; the others are booleans or doubles.
   */
  public int getNProgress() {
    return nmealibJNI.tagGnssPoseSensorItem_nProgress_get(swigCPtr, this);
  }

  /**
   * Each setter writes directly into the native record, so later getter calls, on this wrapper or
   * on any other wrapper of the same address, see the new value.
   */
  public void setBIsCalculateOK(boolean value) {
    nmealibJNI.tagGnssPoseSensorItem_bIsCalculateOK_set(swigCPtr, this, value);
  }

  public void setBIsMagneticInterference(boolean value) {
    nmealibJNI.tagGnssPoseSensorItem_bIsMagneticInterference_set(swigCPtr, this, value);
  }

  public void setBIsStationary(boolean value) {
    nmealibJNI.tagGnssPoseSensorItem_bIsStationary_set(swigCPtr, this, value);
  }

  public void setDAcc_x(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dAcc_x_set(swigCPtr, this, value);
  }

  public void setDAcc_y(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dAcc_y_set(swigCPtr, this, value);
  }

  public void setDAcc_z(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dAcc_z_set(swigCPtr, this, value);
  }

  public void setDAzimuthAngle(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dAzimuthAngle_set(swigCPtr, this, value);
  }

  public void setDCorrect_h(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dCorrect_h_set(swigCPtr, this, value);
  }

  public void setDCorrect_x(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dCorrect_x_set(swigCPtr, this, value);
  }

  public void setDCorrect_y(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dCorrect_y_set(swigCPtr, this, value);
  }

  public void setDGyro_x(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dGyro_x_set(swigCPtr, this, value);
  }

  public void setDGyro_y(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dGyro_y_set(swigCPtr, this, value);
  }

  public void setDGyro_z(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dGyro_z_set(swigCPtr, this, value);
  }

  public void setDInclineAngle(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dInclineAngle_set(swigCPtr, this, value);
  }

  public void setDMag_x(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dMag_x_set(swigCPtr, this, value);
  }

  public void setDMag_x_2(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dMag_x_2_set(swigCPtr, this, value);
  }

  public void setDMag_y(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dMag_y_set(swigCPtr, this, value);
  }

  public void setDMag_y_2(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dMag_y_2_set(swigCPtr, this, value);
  }

  public void setDMag_z(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dMag_z_set(swigCPtr, this, value);
  }

  public void setDMag_z_2(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dMag_z_2_set(swigCPtr, this, value);
  }

  public void setDPitch(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dPitch_set(swigCPtr, this, value);
  }

  public void setDRoll(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dRoll_set(swigCPtr, this, value);
  }

  public void setDRot(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dRot_set(swigCPtr, this, value);
  }

  public void setDYaw(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dYaw_set(swigCPtr, this, value);
  }

  public void setDYaw_2(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dYaw_2_set(swigCPtr, this, value);
  }

  public void setDYaw_Y(double value) {
    nmealibJNI.tagGnssPoseSensorItem_dYaw_Y_set(swigCPtr, this, value);
  }

  public void setNProgress(int value) {
    nmealibJNI.tagGnssPoseSensorItem_nProgress_set(swigCPtr, this, value);
  }

  /**
   * Allocates a fresh native record and owns it, so it must be deleted explicitly or left to
   * finalize.
   */
  public tagGnssPoseSensorItem() {
    this(nmealibJNI.new_tagGnssPoseSensorItem(), true);
  }

}
