/*
 * Wraps a native road-bridge record: setters and getters pass the address in swigCPtr and the
 * wrapper to lineroadLibJNI, and parseString and toString carry text across. getNode passes a
 * caller-supplied tagNodeNE to native code together with an index. getCenterDistance is the one
 * value computed in Java, from the left and right lengths. The afterMileage and inputAzimuth flags
 * can only be read here, and the road azimuth, north and east values can only be written. The
 * native record is owned and freed as governed by swigCMemOwn and delete.
 */
package com.melvilor.lineroadlib;

public class tagRoadBridgeItem {
  /**
   * Set while this wrapper must free the native record; delete clears it before freeing so the
   * free happens only once.
   */
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagRoadBridgeItem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Null maps to address 0, so a missing wrapper reaches native code as a null pointer.
   */
  protected static long getCPtr(tagRoadBridgeItem obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void setName(String value) {
    lineroadLibJNI.tagRoadBridgeItem_name_set(swigCPtr, this, value);
  }

  public void setNote(String value) {
    lineroadLibJNI.tagRoadBridgeItem_note_set(swigCPtr, this, value);
  }

  public void setRoadElevation(double value) {
    lineroadLibJNI.tagRoadBridgeItem_roadElevation_set(swigCPtr, this, value);
  }

  public void setBridgeType(int value) {
    lineroadLibJNI.tagRoadBridgeItem_bridgeType_set(swigCPtr, this, value);
  }

  public void setMileage(double value) {
    lineroadLibJNI.tagRoadBridgeItem_mileage_set(swigCPtr, this, value);
  }

  public void setFrontWidth(double value) {
    lineroadLibJNI.tagRoadBridgeItem_frontWidth_set(swigCPtr, this, value);
  }

  public void setBackWidth(double value) {
    lineroadLibJNI.tagRoadBridgeItem_backWidth_set(swigCPtr, this, value);
  }

  public void setCrossSlope(double value) {
    lineroadLibJNI.tagRoadBridgeItem_crossSlope_set(swigCPtr, this, value);
  }

  public void setCrossAngle(double value) {
    lineroadLibJNI.tagRoadBridgeItem_crossAngle_set(swigCPtr, this, value);
  }

  public void setLeftLength(double value) {
    lineroadLibJNI.tagRoadBridgeItem_leftLength_set(swigCPtr, this, value);
  }

  public void setRightLength(double value) {
    lineroadLibJNI.tagRoadBridgeItem_rightLength_set(swigCPtr, this, value);
  }

  public void setRoadAzimuth(double value) {
    lineroadLibJNI.tagRoadBridgeItem_roadAzimuth_set(swigCPtr, this, value);
  }

  public void setRoadNorth(double value) {
    lineroadLibJNI.tagRoadBridgeItem_roadNorth_set(swigCPtr, this, value);
  }

  public void setRoadEast(double value) {
    lineroadLibJNI.tagRoadBridgeItem_roadEast_set(swigCPtr, this, value);
  }

  /**
   * Synchronized against a concurrent finalizer. A non-owning wrapper just drops its address, and
   * any later call finds 0 and returns.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_tagRoadBridgeItem(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    // Frees the record at collection time if no explicit delete happened; otherwise delete sees
    // address 0 and returns.
    delete();
  }

  public String getName() {
    return lineroadLibJNI.tagRoadBridgeItem_name_get(swigCPtr, this);
  }

  public double getMileage() {
    return lineroadLibJNI.tagRoadBridgeItem_mileage_get(swigCPtr, this);
  }

  public double getRoadElevation() {
    return lineroadLibJNI.tagRoadBridgeItem_roadElevation_get(swigCPtr, this);
  }

  public String getNote() {
    return lineroadLibJNI.tagRoadBridgeItem_note_get(swigCPtr, this);
  }

  public int getBridgeType() {
    return lineroadLibJNI.tagRoadBridgeItem_bridgeType_get(swigCPtr, this);
  }

  public boolean getAfterMileage() {
    return lineroadLibJNI.tagRoadBridgeItem_afterMileage_get(swigCPtr, this);
  }

  public boolean getInputAzimuth() {
    return lineroadLibJNI.tagRoadBridgeItem_inputAzimuth_get(swigCPtr, this);
  }

  public double getFrontWidth() {
    return lineroadLibJNI.tagRoadBridgeItem_frontWidth_get(swigCPtr, this);
  }

  public double getBackWidth() {
    return lineroadLibJNI.tagRoadBridgeItem_backWidth_get(swigCPtr, this);
  }

  public double getCrossSlope() {
    return lineroadLibJNI.tagRoadBridgeItem_crossSlope_get(swigCPtr, this);
  }

  public double getCrossAngle() {
    return lineroadLibJNI.tagRoadBridgeItem_crossAngle_get(swigCPtr, this);
  }

  public double getLeftLength() {
    return lineroadLibJNI.tagRoadBridgeItem_leftLength_get(swigCPtr, this);
  }

  public double getRightLength() {
    return lineroadLibJNI.tagRoadBridgeItem_rightLength_get(swigCPtr, this);
  }

  public boolean getNode(int nIndex, tagNodeNE plineNode) {
    // Sends both the native address and the object of plineNode, so the native side works on that
    // node directly; a null node becomes address 0. The boolean result comes straight from native
    // code, and nIndex is not range-checked in Java.
    return lineroadLibJNI.tagRoadBridgeItem_getNode(swigCPtr, this, nIndex, tagNodeNE.getCPtr(plineNode), plineNode);
  }

  public void parseString(String strText) {
    lineroadLibJNI.tagRoadBridgeItem_parseString(swigCPtr, this, strText);
  }

  public String toString() {
    return lineroadLibJNI.tagRoadBridgeItem_toString(swigCPtr, this);
  }

  /**
   * Distance from the road centre line to the middle of the bridge across the road.
   */
  public double getCenterDistance() {
    // Example: left 3.0 and right 7.0 give (7.0 - 3.0) / 2.0 = 2.0. Equal lengths give 0, and a
    // longer left side gives a negative result. Each length is a separate native read.
    return (getRightLength() - getLeftLength()) / 2.0;
  }

  public tagRoadBridgeItem() {
    // Allocates a new native record and takes ownership of it.
    this(lineroadLibJNI.new_tagRoadBridgeItem(), true);
  }

}
