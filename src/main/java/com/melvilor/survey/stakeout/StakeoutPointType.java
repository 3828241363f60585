/*
 * Gives integer codes to stakeout point kinds; a constant without an explicit code takes the
 * previous code plus one, so TYPE_CATCH_POINT is 1, the road entries run 21 to 27 and
 * TYPE_ELECTRIC_ANGLE_BISECTOR is 32.
 */
package com.melvilor.survey.stakeout;

public enum StakeoutPointType {
	TYPE_NULL(-1),						// 无类型
	TYPE_POINT(0),						// 独立点

	TYPE_CATCH_POINT,					// 碎部点(1)
	TYPE_TRIANGLE(6),					// 三角高程点

	TYPE_LINE(10),							// 线

	TYPE_LINE_POINT,					// 线上点(11)
	TYPE_CURVE(16),						// 曲线

	TYPE_CURVE_POINT,					// 曲线点(17)
	TYPE_ROAD(20),						// 公路中线
	TYPE_ROAD_POINT,					// 公路中线点(21)
	TYPE_ROAD_TRANSECT,				// 公路路面横断面点(22)
	TYPE_ROAD_CROSS_SECTION,		// 公路左右断面点(23)
	TYPE_ROAD_ASSIST,					// 公路辅助中线点(24)
	TYPE_ROAD_SKEW_BRIDGE,		// 公路斜交桥(25)
	TYPE_ROAD_SKEW_OBJECT,		// 公路斜交中线(26)
	TYPE_ROAD_TRANSECT_MID,   // 公路路面横断面中线(27)
	TYPE_ELECTRIC_LINE(30),    // 电力杆塔线

	TYPE_ELECTRIC_TOWER,	    // 电力杆塔点(31)
	TYPE_ELECTRIC_ANGLE_BISECTOR;		// 电力杆塔角分线

	private final int value;

	StakeoutPointType() {
		this.value = StakeoutPointTypeCounter.nextValue++;
	}

	StakeoutPointType(int newValue) {
		this.value = newValue;
		StakeoutPointTypeCounter.nextValue = value + 1;
	}

	/**
	 * The counter sits in a nested class because enum constructors may not read the enum's own
	 * non-constant static fields.
	 */
	private static class StakeoutPointTypeCounter {
		private static int nextValue;
	}

	public static StakeoutPointType fromValue(int value) {
		StakeoutPointType[] enums = StakeoutPointType.class.getEnumConstants();

		// The fast path applies only where the ordinal equals the code; TYPE_NULL occupies ordinal
		// 0 with code −1, so 0 falls through to the linear scan. Unknown codes give TYPE_NULL.
		if(value < enums.length && value >= 0 && enums[value].value == value)	{
			return enums[value];
		}

		for (StakeoutPointType item : enums) {
			if(item.value == value)	{
				return item;
			}
		}

		return StakeoutPointType.TYPE_NULL;
	}

	public int getValue() {
		return value;
	}
	
	public String getLabel() {
		return "";
	}
}
