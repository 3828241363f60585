package com.melvilor.lineroadlib;

/**
 * Java handle over a native super-elevation point record.
 */
public class tagSuperHighItem {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagSuperHighItem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tagSuperHighItem obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_tagSuperHighItem(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void setMileage(double value) {
    lineroadLibJNI.tagSuperHighItem_mileage_set(swigCPtr, this, value);
  }

  public double getMileage() {
    return lineroadLibJNI.tagSuperHighItem_mileage_get(swigCPtr, this);
  }

  public void setSlope(double value) {
    lineroadLibJNI.tagSuperHighItem_slope_set(swigCPtr, this, value);
  }

  public double getSlope() {
    return lineroadLibJNI.tagSuperHighItem_slope_get(swigCPtr, this);
  }

  public void setMode(SurerMode value) {
    lineroadLibJNI.tagSuperHighItem_mode_set(swigCPtr, this, value.getValue());
  }

  public SurerMode getMode() {
    return SurerMode.fromValue(lineroadLibJNI.tagSuperHighItem_mode_get(swigCPtr, this));
  }

  public void parseString(String strText) {
    lineroadLibJNI.tagSuperHighItem_parseString(swigCPtr, this, strText);
  }

  public String toString() {
    return lineroadLibJNI.tagSuperHighItem_toString(swigCPtr, this);
  }

  public tagSuperHighItem() {
    this(lineroadLibJNI.new_tagSuperHighItem(), true);
  }

}
