package com.melvilor.lineroadlib;

/**
 * Java handle over a native plan rectangle record.
 */
public class tagRect {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagRect(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tagRect obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_tagRect(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void setMinNorth(double value) {
    lineroadLibJNI.tagRect_minNorth_set(swigCPtr, this, value);
  }

  public double getMinNorth() {
    return lineroadLibJNI.tagRect_minNorth_get(swigCPtr, this);
  }

  public void setMinEast(double value) {
    lineroadLibJNI.tagRect_minEast_set(swigCPtr, this, value);
  }

  public double getMinEast() {
    return lineroadLibJNI.tagRect_minEast_get(swigCPtr, this);
  }

  public void setMaxNorth(double value) {
    lineroadLibJNI.tagRect_maxNorth_set(swigCPtr, this, value);
  }

  public double getMaxNorth() {
    return lineroadLibJNI.tagRect_maxNorth_get(swigCPtr, this);
  }

  public void setMaxEast(double value) {
    lineroadLibJNI.tagRect_maxEast_set(swigCPtr, this, value);
  }

  public double getMaxEast() {
    return lineroadLibJNI.tagRect_maxEast_get(swigCPtr, this);
  }

  public tagRect() {
    this(lineroadLibJNI.new_tagRect(), true);
  }

}
