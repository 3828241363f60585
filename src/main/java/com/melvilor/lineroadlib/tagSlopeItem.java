/*
 * Wraps a native slope record holding a SectionNodeType mode, a slope height, a ratio and a width,
 * each read and written through lineroadLibJNI using the address in swigCPtr. getValueSlopeHeight
 * and getValueWidth call their own native methods instead of the field getters. parseString and
 * toString pass text across, and an owned record is freed once by delete or finalize.
 */
package com.melvilor.lineroadlib;

public class tagSlopeItem {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagSlopeItem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tagSlopeItem obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Synchronized so an explicit call and the finalizer cannot double-free. Clearing swigCMemOwn
   * first makes later calls no-ops.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_tagSlopeItem(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void setMode(SectionNodeType value) {
    // A null mode throws NullPointerException from getValue() before anything reaches native code.
    lineroadLibJNI.tagSlopeItem_mode_set(swigCPtr, this, value.getValue());
  }

  public void setSlopeHeight(double value) {
    lineroadLibJNI.tagSlopeItem_slopeHeight_set(swigCPtr, this, value);
  }

  public void setSlopeRatio(double value) {
    lineroadLibJNI.tagSlopeItem_slopeRatio_set(swigCPtr, this, value);
  }

  public void setWidth(double value) {
    lineroadLibJNI.tagSlopeItem_width_set(swigCPtr, this, value);
  }

  public SectionNodeType getMode() {
    return SectionNodeType.fromValue(lineroadLibJNI.tagSlopeItem_mode_get(swigCPtr, this));
  }

  public double getSlopeHeight() {
    return lineroadLibJNI.tagSlopeItem_slopeHeight_get(swigCPtr, this);
  }

  public double getSlopeRatio() {
    return lineroadLibJNI.tagSlopeItem_slopeRatio_get(swigCPtr, this);
  }

  public double getWidth() {
    return lineroadLibJNI.tagSlopeItem_width_get(swigCPtr, this);
  }

  public double getValueSlopeHeight() {
    return lineroadLibJNI.tagSlopeItem_getValueSlopeHeight(swigCPtr, this);
  }

  public double getValueWidth() {
    return lineroadLibJNI.tagSlopeItem_getValueWidth(swigCPtr, this);
  }

  public tagSlopeItem() {
    // Allocates a new native slope record and takes ownership of it.
    this(lineroadLibJNI.new_tagSlopeItem__SWIG_0(), true);
  }

  public void parseString(String strText) {
    lineroadLibJNI.tagSlopeItem_parseString(swigCPtr, this, strText);
  }

  public String toString() {
    return lineroadLibJNI.tagSlopeItem_toString(swigCPtr, this);
  }

}
