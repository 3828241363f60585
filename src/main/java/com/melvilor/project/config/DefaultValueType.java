/*
 * Defines the default-value modes as an enum whose constants carry integer codes. Unnumbered
 * constants take the next code after the previous constant. The integer codes map back to
 * constants through fromValue, and to localized labels through getDisplayName.
 */
package com.melvilor.project.config;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.survey.electric.dh.PointCode;

public enum DefaultValueType
{
    DEFAULT_TYPE_EMPTY(0),
    DEFAULT_TYPE_SAME_PRE,
    DEFAULT_TYPE_STEP_ADD,
    DEFAULT_TYPE_STAKE_POINT_NAME,    //放样点点号
    DEFAULT_TYPE_STAKE_POINT_NAME_ADD,    //放样点点号+加减
    DEFAULT_TYPE_TARGET_MILEAGE,      //目标里程
    DEFAULT_TYPE_STAKE_MILEAGE,       //放样里程 
    DEFAULT_TYPE_STAKE_POINT_NAME_K,	//加减放样点点号添加K前缀
    DEFAULT_TYPE_TARGET_MILEAGE_K,		//目标里程添加K前缀
    
    DEFAULT_TYPE_NEXT_CODE_SAME_DIRECTION(14),		//跟随上一个点的编码 同向
    DEFAULT_TYPE_NEXT_CODE_ZIG_ZAG,		//跟随上一个点的编码 折线
    DEFAULT_TYPE_CENTER_SECTION(16);		//中线和断面

    private final int value;
    
    /**
     * Takes the running counter and advances it, so constants after EMPTY(0) get 1 through 8. The
     * constant after the one fixed at 14 gets 15.
     */
    DefaultValueType()
    {
        this.value = DefaultTypeCounter.nextValue++;
    }
    
    /**
     * Fixes this constant's code and restarts the counter just past it. Codes 9 to 13 therefore
     * belong to no constant.
     */
    DefaultValueType(int value)
    {
        this.value = value;
        DefaultTypeCounter.nextValue = value + 1;
    }
    
    /**
     * The counter lives in a nested class because an enum constructor may not read a non-constant
     * static field of its own enum.
     */
    private static class DefaultTypeCounter
    {
        private static int nextValue = 0;
    }
    
    
    public int getValue()
    {
        return this.value;
    }

	/**
	 * Most labels come from string resources. CENTER_SECTION reuses the display name of
	 * PointCode.POINT_CODE_13.
	 */
	public String getDisplayName() {
		switch (this) {
		case DEFAULT_TYPE_EMPTY:
			return AppHelper.getStringById(R.string.string_default_value_type_0);
		case DEFAULT_TYPE_SAME_PRE:
			return AppHelper.getStringById(R.string.string_default_value_type_1);
		case DEFAULT_TYPE_STEP_ADD:
			return AppHelper.getStringById(R.string.string_default_value_type_2);
		case DEFAULT_TYPE_STAKE_POINT_NAME:
			return AppHelper.getStringById(R.string.string_default_value_type_3);
		case DEFAULT_TYPE_STAKE_POINT_NAME_ADD:
			return AppHelper.getStringById(R.string.string_default_value_type_4);
		case DEFAULT_TYPE_TARGET_MILEAGE:
			return AppHelper.getStringById(R.string.string_default_value_type_5);
		case DEFAULT_TYPE_STAKE_MILEAGE:
			return AppHelper.getStringById(R.string.string_default_value_type_6);
		case DEFAULT_TYPE_STAKE_POINT_NAME_K:
			return AppHelper.getStringById(R.string.string_default_value_type_7);
		case DEFAULT_TYPE_TARGET_MILEAGE_K:
			return AppHelper.getStringById(R.string.string_default_value_type_8);

		case DEFAULT_TYPE_NEXT_CODE_SAME_DIRECTION:
			return AppHelper.getStringById(R.string.string_code_value_type_e);

		case DEFAULT_TYPE_NEXT_CODE_ZIG_ZAG:
			return AppHelper.getStringById(R.string.string_code_value_type_f);

		case DEFAULT_TYPE_CENTER_SECTION:
			return PointCode.POINT_CODE_13.getDisplayName();

		default:
			return "";
		}
	}


    /**
     * Scans the constants linearly. Any unmatched code falls back to DEFAULT_TYPE_EMPTY, so
     * fromValue(10) returns EMPTY and fromValue(15) returns NEXT_CODE_ZIG_ZAG.
     */
    public static DefaultValueType fromValue(int value) {
        for (DefaultValueType type : DefaultValueType.class.getEnumConstants()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return DEFAULT_TYPE_EMPTY;
    }

}
