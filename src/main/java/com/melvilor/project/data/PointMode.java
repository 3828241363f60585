/*
 * Enumerates point-selection modes, each carrying an integer code that fromValue maps back to a
 * constant, with MODE_NULL standing for any unknown code.
 */
package com.melvilor.project.data;

public enum PointMode
{
	MODE_NULL(-1), 
	MODE_POINT_STAKEOUT(0), // 放样点
	MODE_POINT_PILING, // 桩
	MODE_SELECT_INPUT_POINT,
	MODE_SELECT_SURVEY_POINT,
	MODE_SELECT_POINT,
	MODE_SELECT_STAKE_POINT_LIST,
	MODE_SELECT_PILING_POINT_LIST,
	MODE_SELECT_POINT_LIST,
	MODE_SELECT_RESTORE_DELETE_POINT, // 回收站
	MODE_SELECT_STAKE_POINT, // 放样
	MODE_SELECT_CONTROL_POINT;

	private final int value;

	public static PointMode fromValue(int code)
	{
		PointMode[] arrayFormatConfig = PointMode.class.getEnumConstants();
		// The fast path only hits when a constant's ordinal equals its code, but MODE_NULL shifts
		// every ordinal up by one. For code 1, index 1 holds MODE_POINT_STAKEOUT with value 0, so
		// the scan below finds MODE_POINT_PILING.
		if ((code < arrayFormatConfig.length) && (0 <= code) && (arrayFormatConfig[code].value == code))
			return arrayFormatConfig[code];
		for (PointMode formatType : arrayFormatConfig)
		{
			if (formatType.value == code)
				return formatType;
		}

		return MODE_NULL;
	}

	/**
	 * An explicit code resets the shared counter, so the no-arg constants after it continue from
	 * code+1: MODE_POINT_STAKEOUT(0) makes MODE_POINT_PILING 1, and so on up to
	 * MODE_SELECT_CONTROL_POINT at 10.
	 */
	private PointMode(int value)
	{
		this.value = value;
		OrdinalCounter.nextOrdinal = this.value + 1;
	}

	private PointMode()
	{
		this.value = OrdinalCounter.nextOrdinal++;
	}

	public int getValue()
	{
		return value;
	}

	/**
	 * The counter lives in a nested class because enum constructors may not read the enum's own
	 * non-constant static fields.
	 */
	private static class OrdinalCounter
	{
		private static int nextOrdinal = 0;
	}

}
