/*
 * Turns the integer status returned by native staking calls into named constants through
 * fromValue; SUCCEED is 0 and the rest count up from 1.
 */
package com.melvilor.lineroadlib;

public enum ErrorType {
	SUCCEED(0),

	ERROR_TYPE_LACK_POINT,

	ERROR_TYPE_LACK_ELEMENT,

	ERROR_TYPE_FIRST_LACK_POINT,

	ERROR_TYPE_LENGTH_INVALID,

	ERROR_TYPE_Z_Z,

	ERROR_TYPE_RADIUS_INVALID,

	ERROR_TYPE_INVALID_TYPE,

	ERROR_TYPE_MAKE_TYPE,

	ERROR_TYPE_OVERSTEP,

	ERROR_TYPE_RADIUS_ZERO,

	ERROR_TYPE_MODE_INVALID,

	ERROR_TYPE_ANGLE_INVALID,

	ERROR_TYPE_2PT_EQUAL,

	ERROR_TYPE_3PT_ONLINE,

	ERROR_TYPE_DIST_NOT_EQUAL;

	public static ErrorType fromValue(int value) {
		ErrorType[] values = ErrorType.class.getEnumConstants();
		// Each constant's value equals its index, so any in-range code returns here: 9 gives
		// ERROR_TYPE_OVERSTEP. A code such as 16 or -1 fails the check, the scan finds nothing,
		// and IllegalArgumentException is thrown.
		if (value < values.length && value >= 0 && values[value].value == value)
			return values[value];
		for (ErrorType item : values)
			if (item.value == value)
				return item;
		throw new IllegalArgumentException("No enum " + ErrorType.class + " with value " + value);
	}

	private ErrorType() {
		this.value = SwigNext.next++;
	}

	private ErrorType(int swigValue) {
		this.value = swigValue;
		SwigNext.next = swigValue + 1;
	}

	private final int value;

	// Running value counter; enum constructors may not touch the enum's own static fields
	private static class SwigNext {
		private static int next;
	}
}
