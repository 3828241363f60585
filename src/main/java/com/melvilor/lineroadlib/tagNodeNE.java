package com.melvilor.lineroadlib;

/**
 * Java handle over a native plan point record.
 */
public class tagNodeNE {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagNodeNE(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tagNodeNE obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_tagNodeNE(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void setNorth(double value) {
    lineroadLibJNI.tagNodeNE_north_set(swigCPtr, this, value);
  }

  public double getNorth() {
    return lineroadLibJNI.tagNodeNE_north_get(swigCPtr, this);
  }

  public void setEast(double value) {
    lineroadLibJNI.tagNodeNE_east_set(swigCPtr, this, value);
  }

  public double getEast() {
    return lineroadLibJNI.tagNodeNE_east_get(swigCPtr, this);
  }

  public void setHeight(double value) {
    lineroadLibJNI.tagNodeNE_height_set(swigCPtr, this, value);
  }

  public double getHeight() {
    return lineroadLibJNI.tagNodeNE_height_get(swigCPtr, this);
  }

  public tagNodeNE() {
    this(lineroadLibJNI.new_tagNodeNE(), true);
  }

}
