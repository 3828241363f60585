/*
 * Holds a native result record, read and written through lineroadLibJNI using the address in
 * swigCPtr. Its values come mostly in index and delta pairs: fillIndex with detalFill, upIndex
 * with detalUp, and rightIndex with detalRight, plus detalR and detalH. From Java, designHeight
 * can only be read and slopeDistance can only be written. An owned record is freed once by delete
 * or finalize.
 */
package com.melvilor.lineroadlib;

public class tagSectionStakeResult {
  protected boolean swigCMemOwn;
  /**
   * Native address; it is 0 after delete, and every accessor still forwards it unchanged.
   */
  private long swigCPtr;

  protected tagSectionStakeResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tagSectionStakeResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void setFillIndex(int value) {
    lineroadLibJNI.tagSectionStakeResult_fillIndex_set(swigCPtr, this, value);
  }

  public void setDetalFill(double value) {
    lineroadLibJNI.tagSectionStakeResult_detalFill_set(swigCPtr, this, value);
  }

  public void setUpIndex(int value) {
    lineroadLibJNI.tagSectionStakeResult_upIndex_set(swigCPtr, this, value);
  }

  public void setDetalUp(double value) {
    lineroadLibJNI.tagSectionStakeResult_detalUp_set(swigCPtr, this, value);
  }

  public void setRightIndex(int value) {
    lineroadLibJNI.tagSectionStakeResult_rightIndex_set(swigCPtr, this, value);
  }

  public void setDetalRight(double value) {
    lineroadLibJNI.tagSectionStakeResult_detalRight_set(swigCPtr, this, value);
  }

  public void setDetalR(double value) {
    lineroadLibJNI.tagSectionStakeResult_detalR_set(swigCPtr, this, value);
  }

  public void setDetalH(double value) {
    lineroadLibJNI.tagSectionStakeResult_detalH_set(swigCPtr, this, value);
  }

  /**
   * Synchronized with the finalizer. Ownership is cleared before the native free, so the record is
   * freed at most once, and a non-owning wrapper just zeroes its address.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_tagSectionStakeResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public int getFillIndex() {
    return lineroadLibJNI.tagSectionStakeResult_fillIndex_get(swigCPtr, this);
  }

  public double getDetalFill() {
    return lineroadLibJNI.tagSectionStakeResult_detalFill_get(swigCPtr, this);
  }

  public int getUpIndex() {
    return lineroadLibJNI.tagSectionStakeResult_upIndex_get(swigCPtr, this);
  }

  public double getDesignHeight() {
    // Has no Java setter; the value is only read back from the native record.
    return lineroadLibJNI.tagSectionStakeResult_designHeight_get(swigCPtr, this);
  }

  public double getDetalUp() {
    return lineroadLibJNI.tagSectionStakeResult_detalUp_get(swigCPtr, this);
  }

  public int getRightIndex() {
    return lineroadLibJNI.tagSectionStakeResult_rightIndex_get(swigCPtr, this);
  }

  public double getDetalRight() {
    return lineroadLibJNI.tagSectionStakeResult_detalRight_get(swigCPtr, this);
  }

  public double getDetalR() {
    return lineroadLibJNI.tagSectionStakeResult_detalR_get(swigCPtr, this);
  }

  public double getDetalH() {
    return lineroadLibJNI.tagSectionStakeResult_detalH_get(swigCPtr, this);
  }

  public void setSlopeDistance(double value) {
    lineroadLibJNI.tagSectionStakeResult_slopeDistance_set(swigCPtr, this, value);
  }

  public tagSectionStakeResult() {
    // Allocates a fresh native record and owns it, so delete or finalize frees it.
    this(lineroadLibJNI.new_tagSectionStakeResult(), true);
  }

}
