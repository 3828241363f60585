package com.melvilor.lineroadlib;

/**
 * Java handle over a native slope template record.
 */
public class tagSlopeCrossSectionItem {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagSlopeCrossSectionItem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tagSlopeCrossSectionItem obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_tagSlopeCrossSectionItem(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void setMileage(double value) {
    lineroadLibJNI.tagSlopeCrossSectionItem_mileage_set(swigCPtr, this, value);
  }

  public double getMileage() {
    return lineroadLibJNI.tagSlopeCrossSectionItem_mileage_get(swigCPtr, this);
  }

  public void parseString(String strText) {
    lineroadLibJNI.tagSlopeCrossSectionItem_parseString(swigCPtr, this, strText);
  }

  public String toString() {
    return lineroadLibJNI.tagSlopeCrossSectionItem_toString(swigCPtr, this);
  }

  public void addSlope(tagSlopeItem item) {
    lineroadLibJNI.tagSlopeCrossSectionItem_addSlope(swigCPtr, this, tagSlopeItem.getCPtr(item), item);
  }

  public int getSlopeCount() {
    return lineroadLibJNI.tagSlopeCrossSectionItem_getSlopeCount(swigCPtr, this);
  }

  public tagSlopeItem getSlope(int index) {
    return new tagSlopeItem(lineroadLibJNI.tagSlopeCrossSectionItem_getSlope(swigCPtr, this, index), true);
  }

  public tagSlopeCrossSectionItem() {
    this(lineroadLibJNI.new_tagSlopeCrossSectionItem(), true);
  }

}
