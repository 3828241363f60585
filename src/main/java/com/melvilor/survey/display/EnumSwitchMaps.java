package com.melvilor.survey.display;

import com.melvilor.survey.WorkMode;

/**
 * Holds two lookup tables, each indexed by an enum constant's ordinal(). Each constant gets a
 * small positive code, so a switch can key on a plain int instead of on the enum. A slot that no
 * block fills stays 0, and 0 is never handed out as a code. Callers can treat 0 as "no specific
 * case for this constant".
 */
class EnumSwitchMaps {

	/**
	 * Indexed by WorkMode.ordinal(). It holds codes 1 to 17, each given to exactly one constant.
	 */
	static final int[] workModeMap;
	
	/**
	 * Indexed by DisplayItemType.ordinal(). It holds codes 1 to 110, each given to exactly one
	 * constant. Codes only need to be distinct; they do not follow the enum's declaration order.
	 */
	static final int[] displayItemTypeMap;

	static
	{
		// The length comes from values() at run time rather than a fixed count, so every ordinal
		// the enum has at load time is a valid index. If a constant is added to WorkMode but not
		// listed here, its slot is still in range and simply reads 0. The array is created outside
		// any try, so the final field is always assigned exactly once even if every entry below
		// fails.
		workModeMap = new int[WorkMode.values().length];
		// Each entry has its own try. A NoSuchFieldError here means the named constant no longer
		// exists in the loaded enum. Catching it skips only that entry, so the rest of the table
		// still fills and this class still initializes. If one try wrapped all the entries, the
		// first missing constant would leave every later slot at 0.
		try {
			// The slot is picked by ordinal() when the class loads, not by a fixed number.
			// Reordering the WorkMode constants therefore moves the codes with them. For example,
			// if WORK_MODE_NULL were ordinal 0, slot 0 would get 1.
			workModeMap[WorkMode.WORK_MODE_NULL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			workModeMap[WorkMode.WORK_MODE_SURVEY.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			workModeMap[WorkMode.WORK_MODE_STAKEOUT_POINT.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			workModeMap[WorkMode.WORK_MODE_STAKEOUT_LINE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			workModeMap[WorkMode.WORK_MODE_STAKEOUT_ROAD.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			workModeMap[WorkMode.WORK_MODE_STAKEOUT_RAILWAY.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			workModeMap[WorkMode.WORK_MODE_STAKEOUT_OBJECT.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			workModeMap[WorkMode.WORK_MODE_STAKEOUT_SLOPE.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		try {
			workModeMap[WorkMode.WORK_MODE_STAKEOUT_EXCAVATION_LINE.ordinal()] = 9;
		} catch (NoSuchFieldError e) {}
		try {
			workModeMap[WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN.ordinal()] = 10;
		} catch (NoSuchFieldError e) {}
		try {
			workModeMap[WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT.ordinal()] = 11;
		} catch (NoSuchFieldError e) {}
		try {
			workModeMap[WorkMode.WORK_MODE_STAKEOUT_CURVE.ordinal()] = 12;
		} catch (NoSuchFieldError e) {}
		try {
			workModeMap[WorkMode.WORK_MODE_STAKEOUT_TRIANGLE.ordinal()] = 13;
		} catch (NoSuchFieldError e) {}
		try {
			workModeMap[WorkMode.WORK_MODE_ELECTRIC_SURVEY.ordinal()] = 14;
		} catch (NoSuchFieldError e) {}
		try {
			workModeMap[WorkMode.WORK_MODE_STAKEOUT_TOWER.ordinal()] = 15;
		} catch (NoSuchFieldError e) {}
		try {
			workModeMap[WorkMode.WORK_MODE_STAKEOUT_ANGLE_BISECTOR.ordinal()] = 16;
		} catch (NoSuchFieldError e) {}
		try {
			workModeMap[WorkMode.WORK_MODE_STAKEOUT_PILING.ordinal()] = 17;
		} catch (NoSuchFieldError e) {}
		
		// Built in the same static block and by the same rules as workModeMap. A DisplayItemType
		// constant with no entry below, including one added later, reads 0.
		displayItemTypeMap = new int[DisplayItemType.values().length];
		// To add a constant, give it the next unused code (111 onward) in its own try block.
		// Reusing a code would make two constants look identical to anything that switches on this
		// table.
		try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_DISTANCE.ordinal()] = 1;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_SLOPE_1.ordinal()] = 2;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_SLOPE_2.ordinal()] = 3;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_NAME.ordinal()] = 4;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_SOLUTION_STATUS.ordinal()] = 5;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_SOLUTION_STATUS.ordinal()] = 6;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_BASE_ID.ordinal()] = 7;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_DIFF_DELAY.ordinal()] = 8;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_DIFF_DELAY.ordinal()] = 9;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_NORTH.ordinal()] = 10;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_NORTH.ordinal()] = 11;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_EAST.ordinal()] = 12;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_EAST.ordinal()] = 13;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ELEVATION.ordinal()] = 14;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_ELEVATION.ordinal()] = 15;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_LON.ordinal()] = 16;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_LON.ordinal()] = 17;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_LAT.ordinal()] = 18;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_LAT.ordinal()] = 19;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ALT.ordinal()] = 20;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_ALT.ordinal()] = 21;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_AntennaHeight.ordinal()] = 22;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_AntennaHeight.ordinal()] = 23;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_Velocity.ordinal()] = 24;
	} catch (NoSuchFieldError e) {}
	try {
		// DISPLAY_ITEM_TYPE_LocalTime and DISPLAY_ITEM_TYPE_LOCAL_TIME (code 56 below) are
		// separate constants with separate codes. Changing one entry does not affect the other.
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_LocalTime.ordinal()] = 25;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_LocalTime.ordinal()] = 26;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_INCLINE_ANGLE.ordinal()] = 27;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_AZIMUTH_ANGLE.ordinal()] = 28;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_FORWARD_AZIMUTH.ordinal()] = 29;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_RefStationDist.ordinal()] = 30;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_RefStationDist_2D.ordinal()] = 31;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_RefStationDist.ordinal()] = 32;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_RefStationDist_height.ordinal()] = 33;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_PointDistance.ordinal()] = 34;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_PointHDiff.ordinal()] = 35;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_PointVDiff.ordinal()] = 36;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_CODE.ordinal()] = 37;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_HRMS.ordinal()] = 38;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_HRMS.ordinal()] = 39;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_VRHS.ordinal()] = 40;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_VRHS.ordinal()] = 41;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_NRMS.ordinal()] = 42;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_NRMS.ordinal()] = 43;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ERMS.ordinal()] = 44;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_ERMS.ordinal()] = 45;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_PDOP.ordinal()] = 46;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_PDOP.ordinal()] = 47;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_HDOP.ordinal()] = 48;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_HDOP.ordinal()] = 49;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_VDOP.ordinal()] = 50;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_VDOP.ordinal()] = 51;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_REAL_RADIUS.ordinal()] = 52;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_BASE_LINE_LENGTH.ordinal()] = 53;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_HEADING.ordinal()] = 54;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_LOCAL_DATE.ordinal()] = 55;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_LOCAL_TIME.ordinal()] = 56;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_UTC_DATE.ordinal()] = 57;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_UTC_TIME.ordinal()] = 58;
	} catch (NoSuchFieldError e) {}
	
	// Codes from 59 onward continue the same single numbering. The blank lines are only visual
	// breaks between blocks; the numbering does not restart anywhere.
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_HA.ordinal()] = 59;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_VA.ordinal()] = 60;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_SD.ordinal()] = 61;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_HD.ordinal()] = 62;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_VD.ordinal()] = 63;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_NORTH.ordinal()] = 64;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_EAST.ordinal()] = 65;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_HEIGHT.ordinal()] = 66;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_STATION_COORD_NORTH.ordinal()] = 67;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_STATION_COORD_EAST.ordinal()] = 68;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_STATION_COORD_HEIGHT.ordinal()] = 69;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_INSTRUMENT_HEIGHT.ordinal()] = 70;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DIRECTION_ANGLE.ordinal()] = 71;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_ANGLE_DIFF.ordinal()] = 72;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_SETUP_TIME.ordinal()] = 73;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_TARGET_TYPE.ordinal()] = 74;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_TARGET_HEIGHT.ordinal()] = 75;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_PRISM_CONSTANT.ordinal()] = 76;
	} catch (NoSuchFieldError e) {}

	
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_CAD_LAYER.ordinal()] = 77;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TARGET.ordinal()] = 78;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_DESIGN_H.ordinal()] = 79;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TARGET_AZIMUTH.ordinal()] = 80;
	} catch (NoSuchFieldError e) {}
	try {
        // The indentation changes in places, but every entry follows the same one-constant-per-try
        // pattern.
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_DISTANCE_3D.ordinal()] = 81;
    } catch (NoSuchFieldError e) {}
	
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_TARGET_AZIMUTH.ordinal()] = 82;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH.ordinal()] = 83;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH_DIFF.ordinal()] = 84;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE.ordinal()] = 85;
	} catch (NoSuchFieldError e) {}
	try{
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE_3D.ordinal()] = 86;
    } catch (NoSuchFieldError e) {}
	
    try {
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_Detal_N.ordinal()] = 87;
    } catch (NoSuchFieldError e) {}
    try {
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_Detal_E.ordinal()] = 88;
    } catch (NoSuchFieldError e) {}
    try {
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_Detal_H.ordinal()] = 89;
    } catch (NoSuchFieldError e) {}
    try {
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_HEIGHT_DIFF.ordinal()] = 90;
    } catch (NoSuchFieldError e) {}
    try {
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_FRONT_BACK.ordinal()] = 91;
    } catch (NoSuchFieldError e) {}
    try {
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TPS_LEFT_RIGHT.ordinal()] = 92;
    } catch (NoSuchFieldError e) {}
    try {
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_MILEAGE.ordinal()] = 93;
    } catch (NoSuchFieldError e) {}
    try {
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_OFFSET.ordinal()] = 94;
    } catch (NoSuchFieldError e) {}
    try {
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TO_LEFT_RIGHT.ordinal()] = 95;
    } catch (NoSuchFieldError e) {}
    try {
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TARGET_PEG.ordinal()] = 96;
    } catch (NoSuchFieldError e) {}
    try {
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TO_SLOPE_DIST.ordinal()] = 97;
    } catch (NoSuchFieldError e) {}
    try {
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TO_BIG_SMALL.ordinal()] = 98;
    } catch (NoSuchFieldError e) {}
    try {
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TO_START_MILEAGE.ordinal()] = 99;
    } catch (NoSuchFieldError e) {}
    try {
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TO_END_MILEAGE.ordinal()] = 100;
    } catch (NoSuchFieldError e) {}
    try {
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_START_DISTANCE.ordinal()] = 101;
    } catch (NoSuchFieldError e) {}
    try {
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_END_DISTANCE.ordinal()] = 102;
    } catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TARGET_OFFSET.ordinal()] = 103;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ROAD_OFFSET.ordinal()] = 104;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_HorizontalDist.ordinal()] = 105;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_VerticalDist.ordinal()] = 106;
	} catch (NoSuchFieldError e) {}
	try {
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_SLOPE_DIST.ordinal()] = 107;
    } catch (NoSuchFieldError e) {}
	try {
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TO_TOP_BOTTOM.ordinal()] = 108;
    } catch (NoSuchFieldError e) {}
	try {
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TO_SECTION_LEFT.ordinal()] = 109;
    } catch (NoSuchFieldError e) {}
	try {
        // This is the highest code in the table. Nothing here depends on the highest code matching
        // the enum's size, because unlisted slots stay 0 and codes are never used as indexes.
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TO_SECTION_RIGHT.ordinal()] = 110;
    } catch (NoSuchFieldError e) {}
	}
}
