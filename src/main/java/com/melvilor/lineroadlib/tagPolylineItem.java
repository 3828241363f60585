/*
 * Exposes a native polyline record through Java getters and setters, each forwarding the address
 * in swigCPtr and the wrapper to lineroadLibJNI. The record covers a start and an end point, the
 * azimuth, length and height difference between them, and naming, code, remark and offset values.
 * InputType maps the native integer stored as the input type. Besides the plain field accessors,
 * several getters call native methods of their own, and copyFrom copies another record on the
 * native side. Ownership follows swigCMemOwn, as in delete.
 */
package com.melvilor.lineroadlib;

public class tagPolylineItem {
  /**
   * True only while this wrapper must free the native record; delete clears it before freeing, so
   * the free runs once.
   */
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagPolylineItem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Null maps to address 0, so an absent wrapper can be passed to native calls.
   */
  protected static long getCPtr(tagPolylineItem obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void setConnectPoint(boolean value) {
    lineroadLibJNI.tagPolylineItem_connectPoint_set(swigCPtr, this, value);
  }

  public void setName(String value) {
    lineroadLibJNI.tagPolylineItem_name_set(swigCPtr, this, value);
  }

  public void setStartNorth(double value) {
    lineroadLibJNI.tagPolylineItem_startNorth_set(swigCPtr, this, value);
  }

  public void setStartEast(double value) {
    lineroadLibJNI.tagPolylineItem_startEast_set(swigCPtr, this, value);
  }

  public void setStartHeight(double value) {
    lineroadLibJNI.tagPolylineItem_startHeight_set(swigCPtr, this, value);
  }

  public void setStartName(String value) {
    lineroadLibJNI.tagPolylineItem_startName_set(swigCPtr, this, value);
  }

  public void setEndName(String value) {
    lineroadLibJNI.tagPolylineItem_endName_set(swigCPtr, this, value);
  }

  public void setEndNorth(double value) {
    lineroadLibJNI.tagPolylineItem_endNorth_set(swigCPtr, this, value);
  }

  public void setEndEast(double value) {
    lineroadLibJNI.tagPolylineItem_endEast_set(swigCPtr, this, value);
  }

  public void setEndHeight(double value) {
    lineroadLibJNI.tagPolylineItem_endHeight_set(swigCPtr, this, value);
  }

  public void setAzimuth(double value) {
    lineroadLibJNI.tagPolylineItem_azimuth_set(swigCPtr, this, value);
  }

  public void setLength(double value) {
    lineroadLibJNI.tagPolylineItem_length_set(swigCPtr, this, value);
  }

  public void setHeightDiff(double value) {
    lineroadLibJNI.tagPolylineItem_heightDiff_set(swigCPtr, this, value);
  }

  public void setMileage(double value) {
    lineroadLibJNI.tagPolylineItem_mileage_set(swigCPtr, this, value);
  }

  public void setInputType(InputType value) {
    // value.getValue() is evaluated first, so a null InputType throws NullPointerException before
    // any native call.
    lineroadLibJNI.tagPolylineItem_inputType_set(swigCPtr, this, value.getValue());
  }

  /**
   * Synchronized so that an explicit call and the finalizer cannot both free the record. A
   * non-owning wrapper only forgets its address, and a repeat call sees 0 and does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_tagPolylineItem(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    // Runs at garbage collection for wrappers never deleted explicitly; after an explicit delete
    // the address is already 0, so this does nothing.
    delete();
  }

  public boolean getConnectPoint() {
    return lineroadLibJNI.tagPolylineItem_connectPoint_get(swigCPtr, this);
  }

  public String getName() {
    return lineroadLibJNI.tagPolylineItem_name_get(swigCPtr, this);
  }

  public double getStartNorth() {
    return lineroadLibJNI.tagPolylineItem_startNorth_get(swigCPtr, this);
  }

  public double getStartEast() {
    return lineroadLibJNI.tagPolylineItem_startEast_get(swigCPtr, this);
  }

  public double getStartHeight() {
    return lineroadLibJNI.tagPolylineItem_startHeight_get(swigCPtr, this);
  }

  public String getStartName() {
    return lineroadLibJNI.tagPolylineItem_startName_get(swigCPtr, this);
  }

  public String getEndName() {
    return lineroadLibJNI.tagPolylineItem_endName_get(swigCPtr, this);
  }

  public double getEndNorth() {
    return lineroadLibJNI.tagPolylineItem_endNorth_get(swigCPtr, this);
  }

  public double getEndEast() {
    return lineroadLibJNI.tagPolylineItem_endEast_get(swigCPtr, this);
  }

  public double getEndHeight() {
    return lineroadLibJNI.tagPolylineItem_endHeight_get(swigCPtr, this);
  }

  public double getAzimuth() {
    return lineroadLibJNI.tagPolylineItem_azimuth_get(swigCPtr, this);
  }

  public double getLength() {
    return lineroadLibJNI.tagPolylineItem_length_get(swigCPtr, this);
  }

  public double getHeightDiff() {
    return lineroadLibJNI.tagPolylineItem_heightDiff_get(swigCPtr, this);
  }

  public double getMileage() {
    return lineroadLibJNI.tagPolylineItem_mileage_get(swigCPtr, this);
  }

  public InputType getInputType() {
    return InputType.fromValue(lineroadLibJNI.tagPolylineItem_inputType_get(swigCPtr, this));
  }

  public String getKeyId() {
    // Calls a native method of its own rather than a field accessor, as do the four getters below,
    // so their results need not match any setter shown here.
    return lineroadLibJNI.tagPolylineItem_getKeyId(swigCPtr, this);
  }

  public double getBearing() {
    return lineroadLibJNI.tagPolylineItem_getBearing(swigCPtr, this);
  }

  public int getBearingType() {
    // The bearing type comes back as a raw int, with no enum mapping.
    return lineroadLibJNI.tagPolylineItem_getBearingType(swigCPtr, this);
  }

  public double getHeightDiffValue() {
    return lineroadLibJNI.tagPolylineItem_getHeightDiffValue(swigCPtr, this);
  }

  public double getLengthValue() {
    return lineroadLibJNI.tagPolylineItem_getLengthValue(swigCPtr, this);
  }

  public void parseString(String strText) {
    lineroadLibJNI.tagPolylineItem_parseString(swigCPtr, this, strText);
  }

  public String toString() {
    return lineroadLibJNI.tagPolylineItem_toString(swigCPtr, this);
  }

  public void setCode(String value) {
    lineroadLibJNI.tagPolylineItem_code_set(swigCPtr, this, value);
  }

  public String getCode() {
    return lineroadLibJNI.tagPolylineItem_code_get(swigCPtr, this);
  }

  public void setRemark(String value) {
    lineroadLibJNI.tagPolylineItem_remark_set(swigCPtr, this, value);
  }

  public String getRemark() {
    return lineroadLibJNI.tagPolylineItem_remark_get(swigCPtr, this);
  }

  public void setType(int value) {
    // Stored as a raw int, unlike inputType, which goes through InputType.
    lineroadLibJNI.tagPolylineItem_type_set(swigCPtr, this, value);
  }

  public int getType() {
    return lineroadLibJNI.tagPolylineItem_type_get(swigCPtr, this);
  }

  public void setHeight(double value) {
    lineroadLibJNI.tagPolylineItem_height_set(swigCPtr, this, value);
  }

  public double getHeight() {
    return lineroadLibJNI.tagPolylineItem_height_get(swigCPtr, this);
  }

  public void setStartDistance(double value) {
    lineroadLibJNI.tagPolylineItem_startDistance_set(swigCPtr, this, value);
  }

  public double getStartDistance() {
    return lineroadLibJNI.tagPolylineItem_startDistance_get(swigCPtr, this);
  }

  public void setBackDistance(double value) {
    lineroadLibJNI.tagPolylineItem_backDistance_set(swigCPtr, this, value);
  }

  public double getBackDistance() {
    return lineroadLibJNI.tagPolylineItem_backDistance_get(swigCPtr, this);
  }

  public void setOffsetDistance(double value) {
    lineroadLibJNI.tagPolylineItem_offsetDistance_set(swigCPtr, this, value);
  }

  public double getOffsetDistance() {
    return lineroadLibJNI.tagPolylineItem_offsetDistance_get(swigCPtr, this);
  }

  public tagPolylineItem() {
    // Allocates a new native record and owns it, so delete or finalize frees it.
    this(lineroadLibJNI.new_tagPolylineItem(), true);
  }

  public void copyFrom(tagPolylineItem recordLineLog) {
    // Copies natively from recordLineLog into this record. The source object is passed along with
    // its address, which keeps it reachable for the duration of the call. A null source is sent as
    // address 0 by getCPtr.
    lineroadLibJNI.tagPolylineItem_set(swigCPtr, this, tagPolylineItem.getCPtr(recordLineLog), recordLineLog);
  }

  public enum InputType {
    TYPE_START_END,
    TYPE_START_AZIMUTH_LENGTH,
    TYPE_END_AZIMUTH_LENGTH,
    /**
     * The explicit value 0x11 (17) breaks the ordinal sequence: the constants before it are 0, 1
     * and 2, and the counter then makes TYPE_END_BEARING_LENGTH 18.
     */
    TYPE_START_BEARING_LENGTH(0x11),
    TYPE_END_BEARING_LENGTH;

    public final int getValue() { return value; }
    public static InputType fromValue(int value) {
      InputType[] swigValues = InputType.class.getEnumConstants();
      // Only the first three constants pass this check. fromValue(17) fails the bound (17 >= 5)
      // and is found by the scan, and fromValue(3) finds value 17 at index 3 and also falls
      // through to the scan.
      if (value < swigValues.length && value >= 0 && swigValues[value].value == value)
        return swigValues[value];
      for (InputType swigValue : swigValues)
        if (swigValue.value == value)
          return swigValue;
      // Codes 3 through 16, codes 19 and above, and negative codes match nothing and throw.
      throw new IllegalArgumentException("No enum " + InputType.class + " with value " + value);
    }

    @SuppressWarnings("unused")
    private InputType() {
      this.value = ValueCounter.nextValue++;
    }

    @SuppressWarnings("unused")
    private InputType(int value) {
      this.value = value;
      // Resets the counter so that later implicit constants continue from this value.
      ValueCounter.nextValue = value+1;
    }

    private final int value;
    /**
     * Kept in a nested class because enum constructors cannot read non-constant static fields of
     * their own enum.
     */
    private static class ValueCounter { private static int nextValue = 0; }
  }

}
