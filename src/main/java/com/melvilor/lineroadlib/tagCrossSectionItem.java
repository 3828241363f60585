/*
 * Wraps a native cross-section record behind swigCPtr. Scalar fields such as mileage, offset,
 * height and the forward flag go through one native accessor each. Section nodes, Lift slope nodes
 * and Right slope nodes are read back by index, and each list has its own count method. isEqual
 * and stakeCalculate run in native code on the record's data. swigCMemOwn decides whether delete
 * frees the record, and finalize calls delete.
 */
package com.melvilor.lineroadlib;

public class tagCrossSectionItem {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * Wraps a pointer that already exists; with cMemoryOwn false, delete only zeroes the handle.
   */
  protected tagCrossSectionItem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tagCrossSectionItem obj) {
    // A null wrapper yields handle 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void addSectionNode(tagSectionNode item) {
    lineroadLibJNI.tagCrossSectionItem_addSectionNode__SWIG_1(
        swigCPtr, this, tagSectionNode.getCPtr(item), item);
  }

  public void clear() {
    lineroadLibJNI.tagCrossSectionItem_clear(swigCPtr, this);
  }

  /**
   * The flag is cleared before the native delete and the handle is zeroed, so a second call or a
   * later finalize frees nothing again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_tagCrossSectionItem(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean isAfterMileage() {
    return lineroadLibJNI.tagCrossSectionItem_afterMileage_get(swigCPtr, this);
  }

  public double getCrossAngle() {
    return lineroadLibJNI.tagCrossSectionItem_crossAngle_get(swigCPtr, this);
  }

  @Override
  protected void finalize() {
    delete();
  }

  public double getLeftOffset() {
    return lineroadLibJNI.tagCrossSectionItem_getLeftOffset(swigCPtr, this);
  }

  public int getLiftSlopeCount() {
    return lineroadLibJNI.tagCrossSectionItem_getLiftSlopeCount(swigCPtr, this);
  }

  public tagSectionNode getLiftSlopeNode(int nIndex) {
    // Each call builds a new wrapper with ownership true, so that wrapper frees its native node
    // when it is deleted or finalized.
    return new tagSectionNode(
        lineroadLibJNI.tagCrossSectionItem_getLiftSlopeNode(swigCPtr, this, nIndex), true);
  }

  public double getMileage() {
    return lineroadLibJNI.tagCrossSectionItem_mileage_get(swigCPtr, this);
  }

  public double getOffset() {
    return lineroadLibJNI.tagCrossSectionItem_offset_get(swigCPtr, this);
  }

  public double getRightOffset() {
    return lineroadLibJNI.tagCrossSectionItem_getRightOffset(swigCPtr, this);
  }

  public int getRightSlopeCount() {
    return lineroadLibJNI.tagCrossSectionItem_getRightSlopeCount(swigCPtr, this);
  }

  public tagSectionNode getRightSlopeNode(int nIndex) {
    // As with getLiftSlopeNode, the returned wrapper owns its native node.
    return new tagSectionNode(
        lineroadLibJNI.tagCrossSectionItem_getRightSlopeNode(swigCPtr, this, nIndex), true);
  }

  public int getSectionCount() {
    return lineroadLibJNI.tagCrossSectionItem_getSectionCount(swigCPtr, this);
  }

  public tagSectionNode getSectionNode(int nIndex) {
    // As with getLiftSlopeNode, the returned wrapper owns its native node.
    return new tagSectionNode(
        lineroadLibJNI.tagCrossSectionItem_getSectionNode(swigCPtr, this, nIndex), true);
  }

  public VectorNodeText getSlopeScaleDrawText() {
    // The returned vector wrapper is built with ownership true and frees its native object on
    // delete or finalize.
    return new VectorNodeText(
        lineroadLibJNI.tagCrossSectionItem_getSlopeScaleDrawText(swigCPtr, this), true);
  }

  public boolean isEqual(double dMile, boolean bAfterMileage, double dOffset, double dHeight) {
    // The comparison runs in native code against the given mileage, after-mileage flag, offset and
    // height.
    return lineroadLibJNI.tagCrossSectionItem_isEqual(
        swigCPtr, this, dMile, bAfterMileage, dOffset, dHeight);
  }

  public void resetNodeType() {
    lineroadLibJNI.tagCrossSectionItem_reSetNodeType(swigCPtr, this);
  }

  public void setAfterMileage(boolean value) {
    lineroadLibJNI.tagCrossSectionItem_afterMileage_set(swigCPtr, this, value);
  }

  @Override
  public String toString() {
    return lineroadLibJNI.tagCrossSectionItem_toString(swigCPtr, this);
  }

  public void setHeight(double value) {
    lineroadLibJNI.tagCrossSectionItem_height_set(swigCPtr, this, value);
  }

  public void setMileage(double value) {
    lineroadLibJNI.tagCrossSectionItem_mileage_set(swigCPtr, this, value);
  }

  public void setOffset(double value) {
    lineroadLibJNI.tagCrossSectionItem_offset_set(swigCPtr, this, value);
  }

  public void stakeCalculate(
      double dOffset, double dHeight, tagSectionStakeResult sectionStakeResult) {
    // Returns nothing; the outcome reaches the caller through sectionStakeResult, which is passed
    // by its native handle.
    lineroadLibJNI.tagCrossSectionItem_stakeCalculate(
        swigCPtr, this, dOffset, dHeight, tagSectionStakeResult.getCPtr(sectionStakeResult), sectionStakeResult);
  }

  public void setForward(boolean value) {
    lineroadLibJNI.tagCrossSectionItem_forward_set(swigCPtr, this, value);
  }

  public boolean isForward() {
    return lineroadLibJNI.tagCrossSectionItem_forward_get(swigCPtr, this);
  }

  /**
   * +1 when the section faces forward, -1 when it faces back.
   */
  public double getSide() {
    // Each call reads the forward flag from native code, so the sign follows the latest
    // setForward.
    return isForward() ? 1.0 : -1.0;
  }

  public tagCrossSectionItem() {
    // Creates a new native item through the no-argument overload and owns it.
    this(lineroadLibJNI.new_tagCrossSectionItem__SWIG_0(), true);
  }

}
