package com.melvilor.trianglelib;

/**
 * Java handle over a native datum plane record.
 */
public class tagDatumPalne {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagDatumPalne(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tagDatumPalne obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        trianglelibJNI.delete_tagDatumPalne(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void setNorth(double value) {
    trianglelibJNI.tagDatumPalne_north_set(swigCPtr, this, value);
  }

  public double getNorth() {
    return trianglelibJNI.tagDatumPalne_north_get(swigCPtr, this);
  }

  public void setEast(double value) {
    trianglelibJNI.tagDatumPalne_east_set(swigCPtr, this, value);
  }

  public double getEast() {
    return trianglelibJNI.tagDatumPalne_east_get(swigCPtr, this);
  }

  public void setHeight(double value) {
    trianglelibJNI.tagDatumPalne_height_set(swigCPtr, this, value);
  }

  public double getHeight() {
    return trianglelibJNI.tagDatumPalne_height_get(swigCPtr, this);
  }

  public void setAzimuth(double value) {
    trianglelibJNI.tagDatumPalne_azimuth_set(swigCPtr, this, value);
  }

  public double getAzimuth() {
    return trianglelibJNI.tagDatumPalne_azimuth_get(swigCPtr, this);
  }

  public void setSlope(double value) {
    trianglelibJNI.tagDatumPalne_slope_set(swigCPtr, this, value);
  }

  public double getSlope() {
    return trianglelibJNI.tagDatumPalne_slope_get(swigCPtr, this);
  }

  public void setCrossSlope(double value) {
    trianglelibJNI.tagDatumPalne_crossSlope_set(swigCPtr, this, value);
  }

  public double getCrossSlope() {
    return trianglelibJNI.tagDatumPalne_crossSlope_get(swigCPtr, this);
  }

  public tagDatumPalne() {
    this(trianglelibJNI.new_tagDatumPalne(), true);
  }

}
