package com.melvilor.lineroadlib;

/**
 * Java handle over a native vertical curve point (PVI) record.
 */
public class tagVtcSectionItem {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagVtcSectionItem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tagVtcSectionItem obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_tagVtcSectionItem(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void setMileage(double value) {
    lineroadLibJNI.tagVtcSectionItem_mileage_set(swigCPtr, this, value);
  }

  public double getMileage() {
    return lineroadLibJNI.tagVtcSectionItem_mileage_get(swigCPtr, this);
  }

  public void setAfterMileage(boolean value) {
    lineroadLibJNI.tagVtcSectionItem_afterMileage_set(swigCPtr, this, value);
  }

  public boolean isAfterMileage() {
    return lineroadLibJNI.tagVtcSectionItem_afterMileage_get(swigCPtr, this);
  }

  public void setHeight(double value) {
    lineroadLibJNI.tagVtcSectionItem_height_set(swigCPtr, this, value);
  }

  public double getHeight() {
    return lineroadLibJNI.tagVtcSectionItem_height_get(swigCPtr, this);
  }

  public void setRadius(double value) {
    lineroadLibJNI.tagVtcSectionItem_radius_set(swigCPtr, this, value);
  }

  public double getRadius() {
    return lineroadLibJNI.tagVtcSectionItem_radius_get(swigCPtr, this);
  }

  public void setCurveLength(double value) {
    lineroadLibJNI.tagVtcSectionItem_curveLength_set(swigCPtr, this, value);
  }

  public double getCurveLength() {
    return lineroadLibJNI.tagVtcSectionItem_curveLength_get(swigCPtr, this);
  }

  public void setCurveLengthMode(boolean value) {
    lineroadLibJNI.tagVtcSectionItem_curveLengthMode_set(swigCPtr, this, value);
  }

  public boolean isCurveLengthMode() {
    return lineroadLibJNI.tagVtcSectionItem_curveLengthMode_get(swigCPtr, this);
  }

  public double getSlopeIn() {
    return lineroadLibJNI.tagVtcSectionItem_slopeIn_get(swigCPtr, this);
  }

  public double getSlopeOut() {
    return lineroadLibJNI.tagVtcSectionItem_slopeOut_get(swigCPtr, this);
  }

  public double getTangentLength() {
    return lineroadLibJNI.tagVtcSectionItem_tangentLength_get(swigCPtr, this);
  }

  public void parseString(String strText) {
    lineroadLibJNI.tagVtcSectionItem_parseString(swigCPtr, this, strText);
  }

  public String toString() {
    return lineroadLibJNI.tagVtcSectionItem_toString(swigCPtr, this);
  }

  public tagVtcSectionItem() {
    this(lineroadLibJNI.new_tagVtcSectionItem(), true);
  }

}
