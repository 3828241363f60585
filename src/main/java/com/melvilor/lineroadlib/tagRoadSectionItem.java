package com.melvilor.lineroadlib;

/**
 * Java handle over a native standard section item with its super-elevation and widening lists record.
 */
public class tagRoadSectionItem {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagRoadSectionItem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tagRoadSectionItem obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_tagRoadSectionItem(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void setName(String value) {
    lineroadLibJNI.tagRoadSectionItem_name_set(swigCPtr, this, value);
  }

  public String getName() {
    return lineroadLibJNI.tagRoadSectionItem_name_get(swigCPtr, this);
  }

  public void setType(int value) {
    lineroadLibJNI.tagRoadSectionItem_type_set(swigCPtr, this, value);
  }

  public int getType() {
    return lineroadLibJNI.tagRoadSectionItem_type_get(swigCPtr, this);
  }

  public void setStyle(int value) {
    lineroadLibJNI.tagRoadSectionItem_style_set(swigCPtr, this, value);
  }

  public int getStyle() {
    return lineroadLibJNI.tagRoadSectionItem_style_get(swigCPtr, this);
  }

  public void setWidth(double value) {
    lineroadLibJNI.tagRoadSectionItem_width_set(swigCPtr, this, value);
  }

  public double getWidth() {
    return lineroadLibJNI.tagRoadSectionItem_width_get(swigCPtr, this);
  }

  public void setSlope(double value) {
    lineroadLibJNI.tagRoadSectionItem_slope_set(swigCPtr, this, value);
  }

  public double getSlope() {
    return lineroadLibJNI.tagRoadSectionItem_slope_get(swigCPtr, this);
  }

  public void setHeightDiff(double value) {
    lineroadLibJNI.tagRoadSectionItem_heightDiff_set(swigCPtr, this, value);
  }

  public double getHeightDiff() {
    return lineroadLibJNI.tagRoadSectionItem_heightDiff_get(swigCPtr, this);
  }

  public void setRoadTooth(double value) {
    lineroadLibJNI.tagRoadSectionItem_roadTooth_set(swigCPtr, this, value);
  }

  public double getRoadTooth() {
    return lineroadLibJNI.tagRoadSectionItem_roadTooth_get(swigCPtr, this);
  }

  public void parseString(String strText) {
    lineroadLibJNI.tagRoadSectionItem_parseString(swigCPtr, this, strText);
  }

  public String toString() {
    return lineroadLibJNI.tagRoadSectionItem_toString(swigCPtr, this);
  }

  public void addSuperHighItem(tagSuperHighItem item) {
    lineroadLibJNI.tagRoadSectionItem_addSuperHighItem(swigCPtr, this, tagSuperHighItem.getCPtr(item), item);
  }

  public int getSuperHighItemCount() {
    return lineroadLibJNI.tagRoadSectionItem_getSuperHighItemCount(swigCPtr, this);
  }

  public tagSuperHighItem getSuperHighItem(int index) {
    return new tagSuperHighItem(lineroadLibJNI.tagRoadSectionItem_getSuperHighItem(swigCPtr, this, index), true);
  }

  public void clearSuperHighItems() {
    lineroadLibJNI.tagRoadSectionItem_clearSuperHighItems(swigCPtr, this);
  }

  public void addSuperWidenItem(tagSuperWidenItem item) {
    lineroadLibJNI.tagRoadSectionItem_addSuperWidenItem(swigCPtr, this, tagSuperWidenItem.getCPtr(item), item);
  }

  public int getSuperWidenItemCount() {
    return lineroadLibJNI.tagRoadSectionItem_getSuperWidenItemCount(swigCPtr, this);
  }

  public tagSuperWidenItem getSuperWidenItem(int index) {
    return new tagSuperWidenItem(lineroadLibJNI.tagRoadSectionItem_getSuperWidenItem(swigCPtr, this, index), true);
  }

  public void clearSuperWidenItems() {
    lineroadLibJNI.tagRoadSectionItem_clearSuperWidenItems(swigCPtr, this);
  }

  public tagRoadSectionItem() {
    this(lineroadLibJNI.new_tagRoadSectionItem(), true);
  }

}
