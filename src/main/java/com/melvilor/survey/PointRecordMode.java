package com.melvilor.survey;

/** How a point is recorded; the value keys the record settings of each mode. */
public enum PointRecordMode
{
	POINT_RECORD_MODE_NULL(0),
	POINT_RECORD_MODE_SMOOTH(1),
	POINT_RECORD_MODE_CONTINUUM(2),
	POINT_RECORD_MODE_CONTROL(3),
	POINT_RECORD_MODE_SMOOTH_CONTROL(4),
	POINT_RECORD_MODE_BASE_SURVEY(5),
	POINT_RECORD_MODE_STOP_GO(6),
	POINT_RECORD_MODE_TPS_SURVEY(7),
	POINT_RECORD_MODE_ELECTRIC(8),
	POINT_RECORD_MODE_GIS(9);

	private final int value;

	PointRecordMode(int value)
	{
		this.value = value;
	}

	public int getPointRecordValue()
	{
		return value;
	}

	public static PointRecordMode fromValue(int value)
	{
		for (PointRecordMode mode : values())
		{
			if (mode.value == value)
				return mode;
		}
		return POINT_RECORD_MODE_NULL;
	}

	/** Total-station records, which the TPS recorder takes instead of the GNSS one. */
	public boolean isTpsMode()
	{
		return this == POINT_RECORD_MODE_TPS_SURVEY;
	}
}
