package com.melvilor.survey;

import com.melvilor.splash.MenuType;

/**
 * Work modes of the main survey screen. The code travels in intents ("SurveyWordModeId") and in
 * point records, so codes are fixed here and never reordered.
 */
public enum WorkMode
{
	WORK_MODE_NULL(0, MenuType.MENU_TYPE_NULL),
	WORK_MODE_SURVEY(1, MenuType.MENU_TYPE_SURVEY_POINT_SURVEY),
	WORK_MODE_SURVEY_TEXT(2, MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TEXT),
	WORK_MODE_SURVEY_TEXT_CONTROL(3, MenuType.MENU_TYPE_SURVEY_CONTROL_POINT_SURVEY),
	WORK_MODE_SURVEY_CONTROL_POINT(4, MenuType.MENU_TYPE_SURVEY_CONTROL_POINT_SURVEY),
	WORK_MODE_SURVEY_BASE_POINT(5, MenuType.MENU_TYPE_SURVEY_POINT_SURVEY),
	WORK_MODE_SURVEY_AUTO_POINT(6, MenuType.MENU_TYPE_SURVEY_POINT_SURVEY),
	WORK_MODE_SURVEY_TPS(7, MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TPS),
	WORK_MODE_SURVEY_TPS_OFFSET(8, MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TPS),
	WORK_MODE_SURVEY_POLYLINE(9, MenuType.MENU_TYPE_SURVEY_POLYLINE_SURVEY),
	WORK_MODE_SURVEY_POLYGON(10, MenuType.MENU_TYPE_SURVEY_POLYGON_SURVEY),
	WORK_MODE_SURVEY_GIS(11, MenuType.MENU_TYPE_SURVEY_GIS),
	WORK_MODE_CAD_EDIT(12, MenuType.MENU_TYPE_CAD_EDIT_FUNCTION),
	WORK_MODE_CAD_FUNCTION(13, MenuType.MENU_TYPE_CAD_STAKEOUT_FUNCTION),
	WORK_MODE_CUSTOM_FUNCTION(14, MenuType.MENU_TYPE_CUSTOM_FUNCTION),
	WORK_MODE_SELECT_POINT(15, MenuType.MENU_TYPE_NULL),
	WORK_MODE_SELECT_MAP_POINT(16, MenuType.MENU_TYPE_NULL),
	WORK_MODE_SELECT_MAP_POINT_LIST(17, MenuType.MENU_TYPE_NULL),
	WORK_MODE_SELECT_MAP_POINT_RANGE(18, MenuType.MENU_TYPE_NULL),
	WORK_MODE_STAKEOUT_POINT(19, MenuType.MENU_TYPE_SURVEY_POINT_STATEOUT),
	WORK_MODE_STAKEOUT_LINE(20, MenuType.MENU_TYPE_SURVEY_LINE_STATEOUT),
	WORK_MODE_STAKEOUT_ROAD(21, MenuType.MENU_TYPE_SURVEY_ROAD_STATEOUT),
	WORK_MODE_STAKEOUT_RAILWAY(22, MenuType.MENU_TYPE_SURVEY_RAILWAY),
	WORK_MODE_STAKEOUT_OBJECT(23, MenuType.MENU_TYPE_CAD_STAKEOUT_FUNCTION),
	WORK_MODE_STAKEOUT_SLOPE(24, MenuType.MENU_TYPE_SURVEY_SLOPE_STATEOUT),
	WORK_MODE_STAKEOUT_EXCAVATION_LINE(25, MenuType.MENU_TYPE_SURVEY_EXCAVATION_STATEOUT),
	WORK_MODE_STAKEOUT_MOUNTAIN(26, MenuType.MENU_TYPE_SURVEY_MOUNTAIN_STATEOUT),
	WORK_MODE_STAKEOUT_CATCH_POINT(27, MenuType.MENU_TYPE_SURVEY_POINT_STATEOUT),
	WORK_MODE_STAKEOUT_CURVE(28, MenuType.MENU_TYPE_SURVEY_CURVE_STATEOUT),
	WORK_MODE_STAKEOUT_TRIANGLE(29, MenuType.MENU_TYPE_SURVEY_ELEVATION_STATEOUT),
	WORK_MODE_STAKEOUT_TOWER(30, MenuType.MENU_TYPE_SURVEY_TOWER_STAKEOUT),
	WORK_MODE_STAKEOUT_ANGLE_BISECTOR(31, MenuType.MENU_TYPE_SURVEY_TOWER_STAKEOUT),
	WORK_MODE_STAKEOUT_PILING(32, MenuType.MENU_TYPE_SURVEY_PILING),
	WORK_MODE_STAKEOUT_GEOPHYSICAL(33, MenuType.MENU_TYPE_SURVEY_GEOPHYSICAL_STATEOUT),
	WORK_MODE_ELECTRIC_SURVEY(34, MenuType.MENU_TYPE_SURVEY_ELECTRIC);

	private final int code;
	private final MenuType functionCode;

	WorkMode(int code, MenuType functionCode)
	{
		this.code = code;
		this.functionCode = functionCode;
	}

	public int getCode()
	{
		return code;
	}

	/** The menu entry whose licence covers this mode. */
	public MenuType getFunctionCode()
	{
		return functionCode;
	}

	public static WorkMode fromCode(int code)
	{
		for (WorkMode mode : values())
		{
			if (mode.code == code)
				return mode;
		}
		return WORK_MODE_NULL;
	}

	public boolean isGisMode()
	{
		return this == WORK_MODE_SURVEY_GIS || this == WORK_MODE_SURVEY_POLYLINE || this == WORK_MODE_SURVEY_POLYGON
				|| this == WORK_MODE_CUSTOM_FUNCTION;
	}

	public boolean isSelectMode()
	{
		return this == WORK_MODE_SELECT_POINT || this == WORK_MODE_SELECT_MAP_POINT
				|| this == WORK_MODE_SELECT_MAP_POINT_LIST || this == WORK_MODE_SELECT_MAP_POINT_RANGE;
	}

	/** Modes that no menu entry starts: picking points for another screen, or none. */
	public boolean isInternal()
	{
		return this == WORK_MODE_NULL || isSelectMode();
	}

	public boolean isTpsMode()
	{
		return this == WORK_MODE_SURVEY_TPS || this == WORK_MODE_SURVEY_TPS_OFFSET;
	}

	/** Picking and drawing modes center the map once; measuring modes cycle auto-centering. */
	public boolean canMoveToCenter()
	{
		return isSelectMode() || this == WORK_MODE_CAD_EDIT || this == WORK_MODE_CAD_FUNCTION;
	}

	public boolean isStakeoutMode()
	{
		return name().startsWith("WORK_MODE_STAKEOUT_") || this == WORK_MODE_ELECTRIC_SURVEY;
	}

	/** Modes whose records take the type the mode gives them: automatic, base-station and text control points. */
	public boolean hasFixedPointType()
	{
		return this == WORK_MODE_SURVEY_AUTO_POINT || this == WORK_MODE_SURVEY_BASE_POINT || this == WORK_MODE_SURVEY_TEXT_CONTROL;
	}

	public boolean isCadMode()
	{
		return this == WORK_MODE_CAD_EDIT || this == WORK_MODE_CAD_FUNCTION;
	}

	/** Picking points for another screen records nothing. */
	public boolean isReadOnly()
	{
		return isSelectMode();
	}

	/** Range, tool and measure overlays are left out while picking points for another screen. */
	public boolean isOverlayHidden()
	{
		return isSelectMode();
	}

	/** Picking a position on the network map itself: the map is shown without its correction offset. */
	public boolean isMapCorrectionDisabled()
	{
		return this == WORK_MODE_SELECT_MAP_POINT;
	}
}
