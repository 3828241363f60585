/*
 * Wraps one native element record, reached through the address in swigCPtr, as a Java object.
 * Every accessor forwards that address and the wrapper itself to a static native method in
 * lineroadLibJNI. ElementType converts the native integer code to and from enum constants. The
 * public constructor allocates and owns a native record, while the protected one adopts an
 * existing address. delete, called directly or from finalize, frees the record only when
 * swigCMemOwn is set and then zeroes the address.
 */
package com.melvilor.lineroadlib;

public class tagElementItem {
  /**
   * True only while this wrapper must free the native record; delete clears it before freeing, so
   * the free happens at most once.
   */
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagElementItem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Null maps to address 0, so callers can pass an absent wrapper to native calls as a null
   * pointer.
   */
  protected static long getCPtr(tagElementItem obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Synchronized so that an explicit call racing the finalizer cannot free the record twice. A
   * non-owning wrapper only drops its address, and once the address is 0 a repeat call does
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_tagElementItem(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void setType(ElementType value) {
    // value.getValue() runs before the native call, so a null value throws NullPointerException
    // and leaves the record untouched.
    lineroadLibJNI.tagElementItem_type_set(swigCPtr, this, value.getValue());
  }

  public ElementType getType() {
    return ElementType.fromValue(lineroadLibJNI.tagElementItem_type_get(swigCPtr, this));
  }

  public void setName(String value) {
    lineroadLibJNI.tagElementItem_name_set(swigCPtr, this, value);
  }

  public String getName() {
    return lineroadLibJNI.tagElementItem_name_get(swigCPtr, this);
  }

  public void setNorth(double value) {
    lineroadLibJNI.tagElementItem_north_set(swigCPtr, this, value);
  }

  public double getNorth() {
    return lineroadLibJNI.tagElementItem_north_get(swigCPtr, this);
  }

  public void setEast(double value) {
    lineroadLibJNI.tagElementItem_east_set(swigCPtr, this, value);
  }

  public double getEast() {
    return lineroadLibJNI.tagElementItem_east_get(swigCPtr, this);
  }

  public void setMileage(double value) {
    lineroadLibJNI.tagElementItem_mileage_set(swigCPtr, this, value);
  }

  public double getMileage() {
    return lineroadLibJNI.tagElementItem_mileage_get(swigCPtr, this);
  }

  public void setAzimuth(double value) {
    lineroadLibJNI.tagElementItem_azimuth_set(swigCPtr, this, value);
  }

  public double getAzimuth() {
    return lineroadLibJNI.tagElementItem_azimuth_get(swigCPtr, this);
  }

  public void setDirectionR(boolean value) {
    lineroadLibJNI.tagElementItem_directionR_set(swigCPtr, this, value);
  }

  public boolean getDirectionR() {
    return lineroadLibJNI.tagElementItem_directionR_get(swigCPtr, this);
  }

  public void setLength(double value) {
    lineroadLibJNI.tagElementItem_length_set(swigCPtr, this, value);
  }

  public double getLength() {
    return lineroadLibJNI.tagElementItem_length_get(swigCPtr, this);
  }

  public void setStartRadius(double value) {
    lineroadLibJNI.tagElementItem_startRadius_set(swigCPtr, this, value);
  }

  public double getStartRadius() {
    return lineroadLibJNI.tagElementItem_startRadius_get(swigCPtr, this);
  }

  public void setEndRadius(double value) {
    lineroadLibJNI.tagElementItem_endRadius_set(swigCPtr, this, value);
  }

  public double getEndRadius() {
    return lineroadLibJNI.tagElementItem_endRadius_get(swigCPtr, this);
  }

  /**
   * Only a getter is exposed, so Java code can read the error flag but cannot set it.
   */
  public boolean getError() {
    return lineroadLibJNI.tagElementItem_error_get(swigCPtr, this);
  }

  public void parseString(String strText) {
    lineroadLibJNI.tagElementItem_parseString(swigCPtr, this, strText);
  }

  public String toString() {
    return lineroadLibJNI.tagElementItem_toString(swigCPtr, this);
  }

  public tagElementItem() {
    // Allocates a fresh native record and takes ownership, so delete or finalize frees it.
    this(lineroadLibJNI.new_tagElementItem(), true);
  }

  public enum ElementType {
    ELEMENT_TYPE_POINT,
    ELEMENT_TYPE_LINE,
    ELEMENT_TYPE_CIRCLE,
    ELEMENT_TYPE_EASE,
    ELEMENT_TYPE_EASE_CIRCLE_EASE,
    ELEMENT_TYPE_EASE_CIRCLE_EASE_CIRCLE_EASE;

    public final int getValue() { return value; }
    public static ElementType fromValue(int value) {
      ElementType[] swigValues = ElementType.class.getEnumConstants();
      // Fast path: with default numbering each constant's value equals its ordinal, so
      // fromValue(4) returns ELEMENT_TYPE_EASE_CIRCLE_EASE straight from the array. The equality
      // check guards against constants given explicit values.
      if (value < swigValues.length && value >= 0 && swigValues[value].value == value)
        return swigValues[value];
      // Fallback scan for values that do not sit at their ordinal; a code matching no constant,
      // such as 6 or -1, falls through to the exception.
      for (ElementType swigValue : swigValues)
        if (swigValue.value == value)
          return swigValue;
      throw new IllegalArgumentException("No enum " + ElementType.class + " with value " + value);
    }

    @SuppressWarnings("unused")
    private ElementType() {
      // Each constant without an explicit value takes the next counter value, so the six constants
      // here get 0 through 5 in declaration order.
      this.value = ValueCounter.nextValue++;
    }

    @SuppressWarnings("unused")
    private ElementType(int value) {
      this.value = value;
      ValueCounter.nextValue = value+1;
    }

    private final int value;
    /**
     * The counter lives in a nested class because an enum constructor may not read a non-constant
     * static field of its own enum.
     */
    private static class ValueCounter { private static int nextValue = 0; }
  }

}
