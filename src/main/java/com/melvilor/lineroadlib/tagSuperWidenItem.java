package com.melvilor.lineroadlib;

/**
 * Java handle over a native widening point record.
 */
public class tagSuperWidenItem {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagSuperWidenItem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tagSuperWidenItem obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_tagSuperWidenItem(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void setMileage(double value) {
    lineroadLibJNI.tagSuperWidenItem_mileage_set(swigCPtr, this, value);
  }

  public double getMileage() {
    return lineroadLibJNI.tagSuperWidenItem_mileage_get(swigCPtr, this);
  }

  public void setWidth(double value) {
    lineroadLibJNI.tagSuperWidenItem_width_set(swigCPtr, this, value);
  }

  public double getWidth() {
    return lineroadLibJNI.tagSuperWidenItem_width_get(swigCPtr, this);
  }

  public void setMode(SurerMode value) {
    lineroadLibJNI.tagSuperWidenItem_mode_set(swigCPtr, this, value.getValue());
  }

  public SurerMode getMode() {
    return SurerMode.fromValue(lineroadLibJNI.tagSuperWidenItem_mode_get(swigCPtr, this));
  }

  public void parseString(String strText) {
    lineroadLibJNI.tagSuperWidenItem_parseString(swigCPtr, this, strText);
  }

  public String toString() {
    return lineroadLibJNI.tagSuperWidenItem_toString(swigCPtr, this);
  }

  public tagSuperWidenItem() {
    this(lineroadLibJNI.new_tagSuperWidenItem(), true);
  }

}
