package com.melvilor.lineroadlib;

/**
 * Java handle over a native stake node record.
 */
public class tagStakeNode {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagStakeNode(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tagStakeNode obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_tagStakeNode(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void setName(String value) {
    lineroadLibJNI.tagStakeNode_name_set(swigCPtr, this, value);
  }

  public String getName() {
    return lineroadLibJNI.tagStakeNode_name_get(swigCPtr, this);
  }

  public void setCode(String value) {
    lineroadLibJNI.tagStakeNode_code_set(swigCPtr, this, value);
  }

  public String getCode() {
    return lineroadLibJNI.tagStakeNode_code_get(swigCPtr, this);
  }

  public void setMileageText(String value) {
    lineroadLibJNI.tagStakeNode_mileageText_set(swigCPtr, this, value);
  }

  public String getMileageText() {
    return lineroadLibJNI.tagStakeNode_mileageText_get(swigCPtr, this);
  }

  public void setMileage(double value) {
    lineroadLibJNI.tagStakeNode_mileage_set(swigCPtr, this, value);
  }

  public double getMileage() {
    return lineroadLibJNI.tagStakeNode_mileage_get(swigCPtr, this);
  }

  public void setNorth(double value) {
    lineroadLibJNI.tagStakeNode_north_set(swigCPtr, this, value);
  }

  public double getNorth() {
    return lineroadLibJNI.tagStakeNode_north_get(swigCPtr, this);
  }

  public void setEast(double value) {
    lineroadLibJNI.tagStakeNode_east_set(swigCPtr, this, value);
  }

  public double getEast() {
    return lineroadLibJNI.tagStakeNode_east_get(swigCPtr, this);
  }

  public void setHeight(double value) {
    lineroadLibJNI.tagStakeNode_height_set(swigCPtr, this, value);
  }

  public double getHeight() {
    return lineroadLibJNI.tagStakeNode_height_get(swigCPtr, this);
  }

  public void setOffset(double value) {
    lineroadLibJNI.tagStakeNode_offset_set(swigCPtr, this, value);
  }

  public double getOffset() {
    return lineroadLibJNI.tagStakeNode_offset_get(swigCPtr, this);
  }

  public void setAzimuth(double value) {
    lineroadLibJNI.tagStakeNode_azimuth_set(swigCPtr, this, value);
  }

  public double getAzimuth() {
    return lineroadLibJNI.tagStakeNode_azimuth_get(swigCPtr, this);
  }

  public void setAfterMileage(boolean value) {
    lineroadLibJNI.tagStakeNode_afterMileage_set(swigCPtr, this, value);
  }

  public boolean isAfterMileage() {
    return lineroadLibJNI.tagStakeNode_afterMileage_get(swigCPtr, this);
  }

  public void setStaked(boolean value) {
    lineroadLibJNI.tagStakeNode_staked_set(swigCPtr, this, value);
  }

  public boolean isStaked() {
    return lineroadLibJNI.tagStakeNode_staked_get(swigCPtr, this);
  }

  public tagStakeNode() {
    this(lineroadLibJNI.new_tagStakeNode(), true);
  }

}
