package com.melvilor.lineroadlib;

/**
 * Java handle over a native conical slope record.
 */
public class tagConicalSlopeItem {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagConicalSlopeItem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tagConicalSlopeItem obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_tagConicalSlopeItem(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void setName(String value) {
    lineroadLibJNI.tagConicalSlopeItem_name_set(swigCPtr, this, value);
  }

  public String getName() {
    return lineroadLibJNI.tagConicalSlopeItem_name_get(swigCPtr, this);
  }

  public void setMileage(double value) {
    lineroadLibJNI.tagConicalSlopeItem_mileage_set(swigCPtr, this, value);
  }

  public double getMileage() {
    return lineroadLibJNI.tagConicalSlopeItem_mileage_get(swigCPtr, this);
  }

  public void setMileageBack(boolean value) {
    lineroadLibJNI.tagConicalSlopeItem_mileageBack_set(swigCPtr, this, value);
  }

  public boolean isMileageBack() {
    return lineroadLibJNI.tagConicalSlopeItem_mileageBack_get(swigCPtr, this);
  }

  public void setLocationType(int value) {
    lineroadLibJNI.tagConicalSlopeItem_locationType_set(swigCPtr, this, value);
  }

  public int getLocationType() {
    return lineroadLibJNI.tagConicalSlopeItem_locationType_get(swigCPtr, this);
  }

  public void setIntersectAngle(double value) {
    lineroadLibJNI.tagConicalSlopeItem_intersectAngle_set(swigCPtr, this, value);
  }

  public double getIntersectAngle() {
    return lineroadLibJNI.tagConicalSlopeItem_intersectAngle_get(swigCPtr, this);
  }

  public void setTopOffset(double value) {
    lineroadLibJNI.tagConicalSlopeItem_topOffset_set(swigCPtr, this, value);
  }

  public double getTopOffset() {
    return lineroadLibJNI.tagConicalSlopeItem_topOffset_get(swigCPtr, this);
  }

  public void setTopHeight(double value) {
    lineroadLibJNI.tagConicalSlopeItem_topHeight_set(swigCPtr, this, value);
  }

  public double getTopHeight() {
    return lineroadLibJNI.tagConicalSlopeItem_topHeight_get(swigCPtr, this);
  }

  public void setHeight(double value) {
    lineroadLibJNI.tagConicalSlopeItem_height_set(swigCPtr, this, value);
  }

  public double getHeight() {
    return lineroadLibJNI.tagConicalSlopeItem_height_get(swigCPtr, this);
  }

  public void setSlopeMode(int value) {
    lineroadLibJNI.tagConicalSlopeItem_slopeMode_set(swigCPtr, this, value);
  }

  public int getSlopeMode() {
    return lineroadLibJNI.tagConicalSlopeItem_slopeMode_get(swigCPtr, this);
  }

  public void setSlopeHorizontal(double value) {
    lineroadLibJNI.tagConicalSlopeItem_slopeHorizontal_set(swigCPtr, this, value);
  }

  public double getSlopeHorizontal() {
    return lineroadLibJNI.tagConicalSlopeItem_slopeHorizontal_get(swigCPtr, this);
  }

  public void setSlopeVertical(double value) {
    lineroadLibJNI.tagConicalSlopeItem_slopeVertical_set(swigCPtr, this, value);
  }

  public double getSlopeVertical() {
    return lineroadLibJNI.tagConicalSlopeItem_slopeVertical_get(swigCPtr, this);
  }

  public void setDistanceHorizontal(double value) {
    lineroadLibJNI.tagConicalSlopeItem_distanceHorizontal_set(swigCPtr, this, value);
  }

  public double getDistanceHorizontal() {
    return lineroadLibJNI.tagConicalSlopeItem_distanceHorizontal_get(swigCPtr, this);
  }

  public void setDistanceVertical(double value) {
    lineroadLibJNI.tagConicalSlopeItem_distanceVertical_set(swigCPtr, this, value);
  }

  public double getDistanceVertical() {
    return lineroadLibJNI.tagConicalSlopeItem_distanceVertical_get(swigCPtr, this);
  }

  public void setNorth(double value) {
    lineroadLibJNI.tagConicalSlopeItem_north_set(swigCPtr, this, value);
  }

  public double getNorth() {
    return lineroadLibJNI.tagConicalSlopeItem_north_get(swigCPtr, this);
  }

  public void setEast(double value) {
    lineroadLibJNI.tagConicalSlopeItem_east_set(swigCPtr, this, value);
  }

  public double getEast() {
    return lineroadLibJNI.tagConicalSlopeItem_east_get(swigCPtr, this);
  }

  public void setRoadPositioned(boolean value) {
    lineroadLibJNI.tagConicalSlopeItem_roadPositioned_set(swigCPtr, this, value);
  }

  public boolean isRoadPositioned() {
    return lineroadLibJNI.tagConicalSlopeItem_roadPositioned_get(swigCPtr, this);
  }

  public void setRoadNorth(double value) {
    lineroadLibJNI.tagConicalSlopeItem_roadNorth_set(swigCPtr, this, value);
  }

  public void setRoadEast(double value) {
    lineroadLibJNI.tagConicalSlopeItem_roadEast_set(swigCPtr, this, value);
  }

  public void setRoadAzimuth(double value) {
    lineroadLibJNI.tagConicalSlopeItem_roadAzimuth_set(swigCPtr, this, value);
  }

  public tagNodeNE getCenter() {
    return new tagNodeNE(lineroadLibJNI.tagConicalSlopeItem_getCenter(swigCPtr, this), true);
  }

  public void getCurveNodes(VectorNodeNE nodes) {
    lineroadLibJNI.tagConicalSlopeItem_getCurveNodes(swigCPtr, this, VectorNodeNE.getCPtr(nodes), nodes);
  }

  public void parseString(String strText) {
    lineroadLibJNI.tagConicalSlopeItem_parseString(swigCPtr, this, strText);
  }

  public String toString() {
    return lineroadLibJNI.tagConicalSlopeItem_toString(swigCPtr, this);
  }

  public tagConicalSlopeItem() {
    this(lineroadLibJNI.new_tagConicalSlopeItem(), true);
  }

}
