package com.melvilor.lineroadlib;

/**
 * Java handle over a native intersection point (vertex) record.
 */
public class tagIntersectItem {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagIntersectItem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tagIntersectItem obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_tagIntersectItem(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void setName(String value) {
    lineroadLibJNI.tagIntersectItem_name_set(swigCPtr, this, value);
  }

  public String getName() {
    return lineroadLibJNI.tagIntersectItem_name_get(swigCPtr, this);
  }

  public void setNorth(double value) {
    lineroadLibJNI.tagIntersectItem_north_set(swigCPtr, this, value);
  }

  public double getNorth() {
    return lineroadLibJNI.tagIntersectItem_north_get(swigCPtr, this);
  }

  public void setEast(double value) {
    lineroadLibJNI.tagIntersectItem_east_set(swigCPtr, this, value);
  }

  public double getEast() {
    return lineroadLibJNI.tagIntersectItem_east_get(swigCPtr, this);
  }

  public void setRadius(double value) {
    lineroadLibJNI.tagIntersectItem_radius_set(swigCPtr, this, value);
  }

  public double getRadius() {
    return lineroadLibJNI.tagIntersectItem_radius_get(swigCPtr, this);
  }

  public void setSpiralIn(double value) {
    lineroadLibJNI.tagIntersectItem_spiralIn_set(swigCPtr, this, value);
  }

  public double getSpiralIn() {
    return lineroadLibJNI.tagIntersectItem_spiralIn_get(swigCPtr, this);
  }

  public void setSpiralOut(double value) {
    lineroadLibJNI.tagIntersectItem_spiralOut_set(swigCPtr, this, value);
  }

  public double getSpiralOut() {
    return lineroadLibJNI.tagIntersectItem_spiralOut_get(swigCPtr, this);
  }

  public void setParameterIn(double value) {
    lineroadLibJNI.tagIntersectItem_parameterIn_set(swigCPtr, this, value);
  }

  public double getParameterIn() {
    return lineroadLibJNI.tagIntersectItem_parameterIn_get(swigCPtr, this);
  }

  public void setParameterOut(double value) {
    lineroadLibJNI.tagIntersectItem_parameterOut_set(swigCPtr, this, value);
  }

  public double getParameterOut() {
    return lineroadLibJNI.tagIntersectItem_parameterOut_get(swigCPtr, this);
  }

  public void setMileage(double value) {
    lineroadLibJNI.tagIntersectItem_mileage_set(swigCPtr, this, value);
  }

  public double getMileage() {
    return lineroadLibJNI.tagIntersectItem_mileage_get(swigCPtr, this);
  }

  public void setInputLength(boolean value) {
    lineroadLibJNI.tagIntersectItem_inputLength_set(swigCPtr, this, value);
  }

  public boolean isInputLength() {
    return lineroadLibJNI.tagIntersectItem_inputLength_get(swigCPtr, this);
  }

  public void setLineLength(double value) {
    lineroadLibJNI.tagIntersectItem_lineLength_set(swigCPtr, this, value);
  }

  public double getLineLength() {
    return lineroadLibJNI.tagIntersectItem_lineLength_get(swigCPtr, this);
  }

  public void setClockwise(boolean value) {
    lineroadLibJNI.tagIntersectItem_clockwise_set(swigCPtr, this, value);
  }

  public boolean isClockwise() {
    return lineroadLibJNI.tagIntersectItem_clockwise_get(swigCPtr, this);
  }

  public void setStartRadius(double value) {
    lineroadLibJNI.tagIntersectItem_startRadius_set(swigCPtr, this, value);
  }

  public double getStartRadius() {
    return lineroadLibJNI.tagIntersectItem_startRadius_get(swigCPtr, this);
  }

  public void parseString(String strText) {
    lineroadLibJNI.tagIntersectItem_parseString(swigCPtr, this, strText);
  }

  public String toString() {
    return lineroadLibJNI.tagIntersectItem_toString(swigCPtr, this);
  }

  public tagIntersectItem() {
    this(lineroadLibJNI.new_tagIntersectItem(), true);
  }

}
