/*
 * Classifies points by how they were obtained: field survey, offset or laser computation, TPS
 * work, input, calculation or screen picks. It maps each kind to an icon, a long label and a short
 * label. Each constant carries an int value, and the explicit values leave gaps and mark range
 * ends that isSurvey, isOffset, isTps and isInput test. The static lookups take a raw int and go
 * through fromValue, which falls back to POINT_TYPE_INPUT for numbers no constant holds.
 */
package com.melvilor.base;

import com.alpha.surpro.R;

public enum PointType {
	
	/**
	 * The value -1 resets the counter to 0, so the implicit values run from POINT_TYPE_SURVEY = 0
	 * to POINT_TYPE_SURVEY_PPK = 5.
	 */
	POINT_TYPE_NULL(-1),                 //未定义
	
	POINT_TYPE_SURVEY,                  //测量点开始标记
	POINT_TYPE_SURVEY_SMOOTH,           //常规测量
	POINT_TYPE_SURVEY_CONTINUUM,        //连续测量
	POINT_TYPE_SURVEY_CONTROL,          //控制测量
	POINT_TYPE_SURVEY_BASE,             //基站
	POINT_TYPE_SURVEY_PPK,              //后处理静态
	
	/**
	 * The explicit 14 leaves 6 to 13 unused and makes the next three constants 15, 16 and 17.
	 * Inserting a constant above this point shifts every implicit value up to the next explicit
	 * one.
	 */
	POINT_TYPE_SURVEY_END(14),          //测量点结束标记

	POINT_TYPE_SURVEY_AVERAGE,          //点位平均测量

	POINT_TYPE_OFFSET_SURVEY,           //定线放样之偏移测量点开始

	POINT_TYPE_LASER_SURVEY,            //计算导入之激光点(定线放样之偏移测量点)

	/**
	 * The value 23 ends the offset range, and the TPS constants after it take 24 to 30.
	 */
	POINT_TYPE_OFFSET_SURVEY_END(23),   //定线放样之偏移测量点结束

	POINT_TYPE_TPS_SURVEY,              //测量点位标记
	POINT_TYPE_TPS_SETUP,               //架站
	POINT_TYPE_TPS_MULTIPLE,            //多测回
	POINT_TYPE_TPS_ANGLE_OFFSET,        //夹角解算
	POINT_TYPE_TPS_DISTANCE_OFFSET,     //距离解算
	POINT_TYPE_TPS_PLANE_OFFSET,        //面解算
	POINT_TYPE_TPS_CYLINDER_OFFSET,     //圆解算

	POINT_TYPE_TPS_SURVEY_END(31),      //测量点位标记结束

	/**
	 * POINT_TYPE_INPUT is fixed at 32, so the calculate, screen, input control and input stake
	 * types are 33 to 36, and all of them count as input.
	 */
	POINT_TYPE_INPUT(32),               //坐标输入
	
	POINT_TYPE_CALCULATE,              //计算
	
	POINT_TYPE_SCREEN,                 //屏幕
	POINT_TYPE_INPUT_CONTROL,          //控制点 input control point
	POINT_TYPE_INPUT_STAKE,            //放样点 input stakeout point
	;

	/**
	 * Unknown numbers such as 20 or 99 come back as POINT_TYPE_INPUT, while -1 is found by the
	 * scan and gives POINT_TYPE_NULL.
	 */
	public static PointType fromValue(int nValue) {
		PointType[] rTypes = PointType.class.getEnumConstants();
		if(nValue < rTypes.length && nValue >= 0 && rTypes[nValue].getValue() == nValue)
		{
			return rTypes[nValue];
		}
		
		for(PointType eType: rTypes)
		{
			if(eType.getValue() == nValue)
			{
				return eType;
			}
		}
		
		return PointType.POINT_TYPE_INPUT;
	}

	/**
	 * Sits in a nested class because Java bars enum constructors from reading the enum's own
	 * non-constant static fields.
	 */
	private static class NextValueHolder
	{
		private static int nextValue = 0;
	}

	private final int value;

	PointType()
	{
		this.value = NextValueHolder.nextValue++;
	}

	PointType(int value)
	{
		this.value = value;
		NextValueHolder.nextValue = value + 1;
	}

	public int getValue()
	{
		return this.value;
	}

	/**
	 * Numbers outside -1 to 36, the values of the first and last constants, return -1 without a
	 * lookup. Inside that range, gaps such as 20 resolve to POINT_TYPE_INPUT and get the input
	 * icon. Types with no case of their own, such as POINT_TYPE_NULL or POINT_TYPE_SURVEY, also
	 * get the input icon.
	 */
	public static int getIconResource(int nValue)
	{
		PointType[] rTypes = PointType.values();
		if (nValue < rTypes[0].getValue() || nValue > rTypes[rTypes.length - 1].getValue())
		{
			return -1;
		}

		int nIconRes;

		switch (PointType.fromValue(nValue))
		{
			case POINT_TYPE_SURVEY_SMOOTH:
				nIconRes = R.drawable.icon_point_type_survey;
				break;

			case POINT_TYPE_SURVEY_PPK:
				nIconRes = R.drawable.icon_point_type_ppk;
				break;

			case POINT_TYPE_SCREEN:
				nIconRes = R.drawable.icon_point_type_screen;
				break;

			case POINT_TYPE_SURVEY_CONTROL:
				nIconRes = R.drawable.icon_point_type_control_survey;
				break;

			case POINT_TYPE_SURVEY_CONTINUUM:
				nIconRes = R.drawable.icon_point_type_auto_survey;
				break;

			case POINT_TYPE_SURVEY_AVERAGE:
				nIconRes = R.drawable.icon_point_type_average;
				break;

			case POINT_TYPE_OFFSET_SURVEY:
			case POINT_TYPE_LASER_SURVEY:
			case POINT_TYPE_CALCULATE:
				nIconRes = R.drawable.icon_point_type_calculate;
				break;

			case POINT_TYPE_SURVEY_BASE:
				nIconRes = R.drawable.icon_point_type_base;
				break;

			case POINT_TYPE_TPS_SURVEY:
			case POINT_TYPE_TPS_SETUP:
			case POINT_TYPE_TPS_ANGLE_OFFSET:
			case POINT_TYPE_TPS_DISTANCE_OFFSET:
			case POINT_TYPE_TPS_PLANE_OFFSET:
			case POINT_TYPE_TPS_CYLINDER_OFFSET:
			case POINT_TYPE_TPS_MULTIPLE:
				nIconRes = R.drawable.icon_point_type_tps;
				break;

			case POINT_TYPE_INPUT:
			default:
				nIconRes = R.drawable.icon_point_type_input;
				break;
		}

		return nIconRes;
	}

	/**
	 * Unlike getIconResource, this does no range check, so numbers no constant holds become
	 * POINT_TYPE_INPUT and get its label. Constants without a case, such as POINT_TYPE_SURVEY or
	 * POINT_TYPE_NULL, return the number itself as text, "0" or "-1".
	 */
	public static String labelOf(int type) {
		switch (PointType.fromValue(type)) {
			case POINT_TYPE_SURVEY_SMOOTH:
				return AppHelper.getStringById(R.string.string_smooth_point);

			case POINT_TYPE_SURVEY_PPK:
				return AppHelper.getStringById(R.string.string_stop_and_go_point);

			case POINT_TYPE_SCREEN:
				return AppHelper.getStringById(R.string.string_screen_point);

			case POINT_TYPE_SURVEY_CONTROL:
			case POINT_TYPE_INPUT_CONTROL:
				return AppHelper.getStringById(R.string.string_control_point);

			case POINT_TYPE_SURVEY_CONTINUUM:
				return AppHelper.getStringById(R.string.string_auto_point);

			case POINT_TYPE_SURVEY_AVERAGE:
				return AppHelper.getStringById(R.string.string_average_point);

			case POINT_TYPE_OFFSET_SURVEY:
				return AppHelper.getStringById(R.string.string_offset_point);

			case POINT_TYPE_LASER_SURVEY:
				return AppHelper.getStringById(R.string.string_laser_survey_point);

			case POINT_TYPE_CALCULATE:
				return AppHelper.getStringById(R.string.string_calculate_point);

			case POINT_TYPE_INPUT:
				return AppHelper.getStringById(R.string.string_input_point);

			case POINT_TYPE_INPUT_STAKE:
				return AppHelper.getStringById(R.string.string_stakeout_point);

			case POINT_TYPE_SURVEY_BASE:
				return AppHelper.getStringById(R.string.label_property_type_base);

			case POINT_TYPE_TPS_SURVEY:
				return AppHelper.getStringById(R.string.string_tps_point);

			case POINT_TYPE_TPS_SETUP:
				return AppHelper.getStringById(R.string.string_tps_setup_point);
			case POINT_TYPE_TPS_ANGLE_OFFSET:
			case POINT_TYPE_TPS_PLANE_OFFSET:
			case POINT_TYPE_TPS_CYLINDER_OFFSET:
			case POINT_TYPE_TPS_DISTANCE_OFFSET:
				return AppHelper.getStringById(R.string.string_tps_offset_point);

			case POINT_TYPE_TPS_MULTIPLE:
				return AppHelper.getStringById(R.string.string_tps_multiple_point);

			default:
				return String.valueOf(type);
		}
	}

	/**
	 * Covers only the survey, offset and laser kinds and returns an empty string for the rest. The
	 * base type uses a different string resource here than in labelOf.
	 */
	public String getShortLabel() {
		switch (this) {
			case POINT_TYPE_SURVEY_SMOOTH:
				return AppHelper.getStringById(R.string.string_smooth_point);

			case POINT_TYPE_SURVEY_PPK:
				return AppHelper.getStringById(R.string.string_stop_and_go_point);

			case POINT_TYPE_SURVEY_CONTROL:
				return AppHelper.getStringById(R.string.string_control_point);

			case POINT_TYPE_SURVEY_CONTINUUM:
				return AppHelper.getStringById(R.string.string_auto_point);

			case POINT_TYPE_SURVEY_AVERAGE:
				return AppHelper.getStringById(R.string.string_average_point);

			case POINT_TYPE_OFFSET_SURVEY:
				return AppHelper.getStringById(R.string.string_offset_point);

			case POINT_TYPE_LASER_SURVEY:
				return AppHelper.getStringById(R.string.string_laser_survey_point);

			case POINT_TYPE_SURVEY_BASE:
				return AppHelper.getStringById(R.string.string_base_point);

			default:
				return "";
		}
	}

	public String getLabel() {
		return labelOf(value);
	}

	/**
	 * True for values from 32 up: input, calculate, screen, input control and input stake.
	 */
	public boolean isInput() {
		return getValue() >= POINT_TYPE_INPUT.getValue();
	}

	/**
	 * Tests the inclusive range 16 to 23, which holds POINT_TYPE_OFFSET_SURVEY,
	 * POINT_TYPE_LASER_SURVEY and the end marker itself.
	 */
	public boolean isOffset() {
		return getValue() >= POINT_TYPE_OFFSET_SURVEY.getValue() && getValue() <= POINT_TYPE_OFFSET_SURVEY_END.getValue();
	}

	/**
	 * There is no lower bound, so POINT_TYPE_NULL at -1 counts as survey along with the values 0
	 * to 14.
	 */
	public boolean isSurvey() {
		return getValue() <= POINT_TYPE_SURVEY_END.getValue();
	}

	/**
	 * Tests the inclusive range 24 to 31, which holds the TPS constants and their end marker.
	 */
	public boolean isTps() {
		return getValue() >= POINT_TYPE_TPS_SURVEY.getValue() && getValue() <= POINT_TYPE_TPS_SURVEY_END.getValue();
	}
}
