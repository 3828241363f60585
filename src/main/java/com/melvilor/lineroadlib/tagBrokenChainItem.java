package com.melvilor.lineroadlib;

/**
 * Java handle over a native broken chain record.
 */
public class tagBrokenChainItem {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagBrokenChainItem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tagBrokenChainItem obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_tagBrokenChainItem(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void setBeforeMileage(double value) {
    lineroadLibJNI.tagBrokenChainItem_beforeMileage_set(swigCPtr, this, value);
  }

  public double getBeforeMileage() {
    return lineroadLibJNI.tagBrokenChainItem_beforeMileage_get(swigCPtr, this);
  }

  public void setAfterMileage(double value) {
    lineroadLibJNI.tagBrokenChainItem_afterMileage_set(swigCPtr, this, value);
  }

  public double getAfterMileage() {
    return lineroadLibJNI.tagBrokenChainItem_afterMileage_get(swigCPtr, this);
  }

  public double getLength() {
    return lineroadLibJNI.tagBrokenChainItem_getLength(swigCPtr, this);
  }

  public boolean isLongType() {
    return lineroadLibJNI.tagBrokenChainItem_isLongType(swigCPtr, this);
  }

  public void parseString(String strText) {
    lineroadLibJNI.tagBrokenChainItem_parseString(swigCPtr, this, strText);
  }

  public String toString() {
    return lineroadLibJNI.tagBrokenChainItem_toString(swigCPtr, this);
  }

  public tagBrokenChainItem() {
    this(lineroadLibJNI.new_tagBrokenChainItem(), true);
  }

}
