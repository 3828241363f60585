/*
 * Wraps a native coordinate record behind swigCPtr. Each getter and setter reads or writes one
 * native field. The type field crosses as an int through the nested CoordinateType enum.
 * parseString and toString pass text into and out of native code. swigCMemOwn decides whether
 * delete frees the record, and finalize calls delete.
 */
package com.melvilor.lineroadlib;

public class tagCoordinateItem {
	private long swigCPtr;
	protected boolean swigCMemOwn;

	/**
	 * Wraps a pointer that already exists; with cMemoryOwn false, this wrapper never frees it.
	 */
	protected tagCoordinateItem(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(tagCoordinateItem obj) {
		// A null wrapper yields handle 0, so callers need no null check before passing a handle.
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * The flag is cleared before the native delete and the handle is zeroed, so repeated calls and
	 * finalize after an explicit delete do nothing more.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				lineroadLibJNI.delete_tagCoordinateItem(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public boolean isDirectionR() {
		return lineroadLibJNI.tagCoordinateItem_directionR_get(swigCPtr, this);
	}

	public double getEast() {
		return lineroadLibJNI.tagCoordinateItem_east_get(swigCPtr, this);
	}

	public double getLength() {
		return lineroadLibJNI.tagCoordinateItem_length_get(swigCPtr, this);
	}

	public double getMileage() {
		return lineroadLibJNI.tagCoordinateItem_mileage_get(swigCPtr, this);
	}

	@Override
	protected void finalize() {
		delete();
	}

	public double getNorth() {
		return lineroadLibJNI.tagCoordinateItem_north_get(swigCPtr, this);
	}

	public double getRadius() {
		return lineroadLibJNI.tagCoordinateItem_radius_get(swigCPtr, this);
	}

	public CoordinateType getType() {
		// A native type outside 0 to 2 makes CoordinateType.fromValue throw
		// IllegalArgumentException.
		return CoordinateType.fromValue(lineroadLibJNI.tagCoordinateItem_type_get(swigCPtr, this));
	}

	public void parseString(String strCoordText) {
		lineroadLibJNI.tagCoordinateItem_parseString(swigCPtr, this, strCoordText);
	}

	public void setDirectionR(boolean value) {
		lineroadLibJNI.tagCoordinateItem_directionR_set(swigCPtr, this, value);
	}

	public void setEast(double value) {
		lineroadLibJNI.tagCoordinateItem_east_set(swigCPtr, this, value);
	}

	public void setLength(double value) {
		lineroadLibJNI.tagCoordinateItem_length_set(swigCPtr, this, value);
	}

	public void setMileage(double value) {
		lineroadLibJNI.tagCoordinateItem_mileage_set(swigCPtr, this, value);
	}

	public void setNorth(double value) {
		lineroadLibJNI.tagCoordinateItem_north_set(swigCPtr, this, value);
	}

	public void setRadius(double value) {
		lineroadLibJNI.tagCoordinateItem_radius_set(swigCPtr, this, value);
	}

	public void setType(CoordinateType value) {
		// A null value throws NullPointerException at getValue before the native setter runs.
		lineroadLibJNI.tagCoordinateItem_type_set(swigCPtr, this, value.getValue());
	}

	@Override
	public String toString() {
		return lineroadLibJNI.tagCoordinateItem_toString(swigCPtr, this);
	}

	public tagCoordinateItem() {
		this(lineroadLibJNI.new_tagCoordinateItem(), true);
	}

	public enum CoordinateType {
		COORDINATE_TYPE_POINT(0),

		COORDINATE_TYPE_LINE,

		COORDINATE_TYPE_CIRCLE;

		public final int getValue() {
			return value;
		}

		public static CoordinateType fromValue(int value) {
			CoordinateType[] values = CoordinateType.class.getEnumConstants();
			// All three values match their indices, so fromValue(2) returns COORDINATE_TYPE_CIRCLE
			// here without scanning.
			if (value < values.length && value >= 0 && values[value].value == value)
				return values[value];
			for (CoordinateType item : values)
				if (item.value == value)
					return item;
			throw new IllegalArgumentException(
					"No enum " + CoordinateType.class + " with value " + value);
		}

		private CoordinateType() {
			this.value = SwigNext.next++;
		}

		private CoordinateType(int swigValue) {
			this.value = swigValue;
			SwigNext.next = swigValue + 1;
		}

		private final int value;

		// Running value counter; enum constructors may not touch the enum's own static fields
		private static class SwigNext {
			private static int next;
		}
	}

}
