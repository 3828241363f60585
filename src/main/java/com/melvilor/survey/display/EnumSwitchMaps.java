/*
 * Builds six lookup tables that give chosen constants of five enums a fixed positive number for a
 * switch statement to branch on. Each table is an int array sized to its enum's constant count and
 * indexed by ordinal, and the slot of any constant not listed stays 0. Two static blocks run in
 * source order. The first fills the work-mode and display-item tables, and the second fills the
 * point-record, function, road-stake and stakeout work-mode tables. Each write sits in its own
 * try, so a constant missing from its enum at run time leaves only its own slot at 0.
 */
package com.melvilor.survey.display;

import com.melvilor.survey.WorkMode;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.survey.PointRecordMode;

/**
 * Holds only static data: six final int arrays and the two static initializers that fill them,
 * with no methods of its own. It is package-private, so only code in com.melvilor.survey.display
 * can read these tables. Each table is meaningful only together with the case labels written
 * against it, so a number changed here must change in the matching switch as well.
 */
class EnumSwitchMaps {

	/**
	 * Indexed by WorkMode ordinal. The 17 modes listed in the first static block get the numbers 1
	 * through 17 in the order written, and every other WorkMode constant reads 0. The same enum
	 * also has stakeoutWorkModeMap, which numbers its constants differently, so a switch must read
	 * the table its case labels were written for.
	 */
	static final int[] workModeMap;
	
	/**
	 * Indexed by DisplayItemType ordinal. It holds 110 listed constants, and the numbers 1 through
	 * 110 are each used exactly once, so no two listed items share a branch. Unlisted constants
	 * read 0.
	 */
	static final int[] displayItemTypeMap;

	static
	{
		// Sizing the array by values().length gives exactly one slot per WorkMode constant, so
		// every ordinal() used as an index below is within bounds. All slots start at 0, the
		// default for an int array, and 0 is the value left for constants this block does not
		// list.
		workModeMap = new int[WorkMode.values().length];
		// If this class runs against a WorkMode that lacks the referenced constant, the field
		// reference fails to link and throws NoSuchFieldError. Catching it leaves that one slot at
		// 0 and lets the following lines keep filling the table. Only NoSuchFieldError is caught.
		// Any other throwable escapes the static block, initialization of this class fails, and
		// later uses of the class then throw NoClassDefFoundError.
		try {
			// WORK_MODE_NULL gets 1 rather than being left at 0. A switch can therefore give this
			// constant its own case, separate from the 0 that unlisted or missing constants read.
			workModeMap[WorkMode.WORK_MODE_NULL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			// Worked case: if WORK_MODE_SURVEY had ordinal k, this line would set workModeMap[k] =
			// 2. A switch on workModeMap[mode.ordinal()] would then jump to its case 2 for that
			// mode, whatever k is.
			workModeMap[WorkMode.WORK_MODE_SURVEY.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			// WORK_MODE_STAKEOUT_POINT gets 3 in this table, while stakeoutWorkModeMap gives the
			// same constant 7. Reading the wrong table for a given switch would send this mode to
			// an unrelated case.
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
			// WORK_MODE_STAKEOUT_MOUNTAIN gets 10 here and 3 in stakeoutWorkModeMap, another
			// constant whose number depends on which table is read.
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
			// PILING closes this table at 17, while stakeoutWorkModeMap gives it 1. A new WorkMode
			// constant that needs its own branch here takes any number not yet used, such as 18,
			// plus a matching case label. If it is left out, it reads 0.
			workModeMap[WorkMode.WORK_MODE_STAKEOUT_PILING.ordinal()] = 17;
		} catch (NoSuchFieldError e) {}
		
		// This table is built only after every workModeMap line above has run. Its length is
		// DisplayItemType's constant count, so each ordinal written below is a valid index.
		displayItemTypeMap = new int[DisplayItemType.values().length];
		// From here down the try statements are indented one level less than those above, yet they
		// are still inside the same static block. That block closes just before the documentation
		// comment further down, so displayItemTypeMap is still assigned within the first
		// initializer.
		try {
		// DISTANCE takes 1. Every display-item number is positive, so a slot that reads 0 always
		// means the constant was unlisted or could not be resolved at run time.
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
		// LON takes 18 here, while LAT, written two entries later, takes 16. In this stretch the
		// numbers do not follow line order. A constant reaches a branch only through the number
		// stored for it, so moving these lines changes nothing, but changing a number must be
		// matched in the switch.
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_LON.ordinal()] = 18;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_LON.ordinal()] = 19;
	} catch (NoSuchFieldError e) {}
	try {
		// Worked case: with LAT stored as 16 and LON as 18, a switch reading
		// displayItemTypeMap[item.ordinal()] sends LAT to case 16 and LON to case 18, though LON's
		// line runs first. ASSIST_LAT and ASSIST_LON follow the same pattern with 17 and 19.
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_LAT.ordinal()] = 16;
	} catch (NoSuchFieldError e) {}
	try {
		displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_LAT.ordinal()] = 17;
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
		// LocalTime here (25) and LOCAL_TIME further down (56) are two separate constants, because
		// Java identifiers are case-sensitive. Each has its own slot and its own number, and a
		// switch handles them in separate cases unless it groups 25 and 56 together.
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
		// HRMS takes 38, and the entries from here to VDOP alternate between a plain constant and
		// its ASSIST_ counterpart, each pair taking two consecutive numbers (38 and 39, 40 and 41,
		// and so on up to 51).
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
	
	try {
		// The TPS_ constants from here through PRISM_CONSTANT take the unbroken run 59 to 76. A
		// new constant does not need to fit inside a run. Any unused number, such as 111, works as
		// long as the case label uses the same value.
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
		// Numbering resumes at 77 right after the TPS_ run. CAD_LAYER here belongs to
		// DisplayItemType and is a different constant from FunctionType.FUNCTION_TYPE_CAD_LAYER in
		// functionTypeMap, which takes 58 there.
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
        // Indented with spaces where its neighbours use tabs, but the try statement works the same
        // way. Layout here has no effect on which slot is written.
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_DISTANCE_3D.ordinal()] = 81;
    } catch (NoSuchFieldError e) {}
	
	try {
		// TPS_TARGET_AZIMUTH (82) and TARGET_AZIMUTH (80) are separate constants with separate
		// slots. The same holds for TPS_DISTANCE_3D (86) and DISTANCE_3D (81).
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
        // HEIGHT_DIFF at 90 is distinct from PointVDiff at 36 and TPS_VD at 63. Each is its own
        // constant with its own number, so no display item here is an alias of another.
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
        // TO_SECTION_RIGHT closes the table at 110, the highest number it uses. The next free
        // number for a new display item is 111, unless a gap is made elsewhere.
        displayItemTypeMap[DisplayItemType.DISPLAY_ITEM_TYPE_TO_SECTION_RIGHT.ordinal()] = 110;
    } catch (NoSuchFieldError e) {}
	}

	/**
	 * Lookup tables that turn an enum constant into a small int for switch statements. A switch reads
	 * one of these arrays at constant.ordinal() and branches on the number it finds there. The
	 * ordinals are taken from the enums when this class is initialized, so reordering an enum's
	 * constants changes only which slot holds a number, not which branch the constant reaches. The JVM
	 * runs the static block once, on first access to any field, and other threads wait until it
	 * completes, so a reader never sees a half-filled array. The fields are final, but the array
	 * elements are not. A write to an element from elsewhere would redirect every switch that reads
	 * that slot.
	 */
	// enum mapping used in switch
	static final int[] functionTypeMap;
	/**
	 * Indexed by PointRecordMode ordinal. Only SMOOTH (1) and CONTINUUM (2) are listed, so any
	 * other PointRecordMode constant reads 0.
	 */
	static final int[] pointRecordModeMap;
	/**
	 * Indexed by RoadStakeType ordinal. RoadStakeType comes from com.melvilor.lineroadlib rather
	 * than this project's survey package. It has seven listed constants numbered 1 through 7.
	 */
	static final int[] roadStakeTypeMap;
	/**
	 * Indexed by WorkMode ordinal, like workModeMap, but it lists only seven stakeout modes with
	 * their own numbers 1 through 7. Every other WorkMode, including WORK_MODE_SURVEY and
	 * WORK_MODE_NULL, reads 0 here.
	 */
	static final int[] stakeoutWorkModeMap;
	static {
		// In this second block the order of assignment differs from the order of declaration:
		// pointRecordModeMap is filled first, then functionTypeMap, roadStakeTypeMap and
		// stakeoutWorkModeMap. Only the assignment order decides when each table is built, and all
		// four must be assigned before the block ends.
		pointRecordModeMap = new int[PointRecordMode.values().length];
		{
			// Each try here is wrapped in an extra pair of braces. These only form a nested block
			// and change nothing about what is written or caught.
			try {
				// SMOOTH takes 1, leaving 0 for PointRecordMode constants that are unlisted or
				// absent at run time.
				pointRecordModeMap[PointRecordMode.POINT_RECORD_MODE_SMOOTH.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				pointRecordModeMap[PointRecordMode.POINT_RECORD_MODE_CONTINUUM.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
		}

		// Sized to FunctionType's constant count. The 208 entries that follow take the numbers 1
		// through 208 in the order the lines appear, so an entry's number equals its position in
		// this table.
		functionTypeMap = new int[FunctionType.values().length];
		{
			try {
				// Worked case: because the numbers run in line order, the tenth entry,
				// CAD_DRAW_ARC, takes 10, and the fifty-fourth, CAD_DRAW, takes 54. A switch's
				// case labels have to use these same values.
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_DRAW_SQUARE.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_DRAW_SQUARE_CENTER.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_DRAW_LINE.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_DRAW_POLYLINE.ordinal()] = 4;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_DRAW_RECT.ordinal()] = 5;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_DRAW_RECT_CENTER.ordinal()] = 6;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_DRAW_POLYGON.ordinal()] = 7;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_DRAW_CIRCLE.ordinal()] = 8;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_DRAW_CIRCLE_3P.ordinal()] = 9;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_DRAW_ARC.ordinal()] = 10;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_DRAW_B_SPLINE.ordinal()] = 11;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_DRAW_SPLINE.ordinal()] = 12;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_2CIRCLE_INTERSECT_POINT.ordinal()] = 13;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_4POINT_INTERSECT_POINT.ordinal()] = 14;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_4PT.ordinal()] = 15;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_OBJECT_INTERSECT_POINT.ordinal()] = 16;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_LINE_OFFSET_POINT.ordinal()] = 17;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_ENTITY_OFFSET.ordinal()] = 18;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_LINE_DIVIDE_POINT.ordinal()] = 19;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_DISTANCE_POINT.ordinal()] = 20;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_LINE_INVERT.ordinal()] = 21;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_LINE_EXTEND.ordinal()] = 22;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_AREA_DIVISION_POINT.ordinal()] = 23;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_SUB_RECT.ordinal()] = 24;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_DRAW_RECT_OFFSET.ordinal()] = 25;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_DRAW_SQUARE_OFFSET.ordinal()] = 26;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_EXTEND_POINT.ordinal()] = 27;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_OFFSET_POINT.ordinal()] = 28;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_DIVIDE_POINT.ordinal()] = 29;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_2PT_2LINE.ordinal()] = 30;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_2PT_2ANGLE.ordinal()] = 31;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_2PT_LINE_ANGLE.ordinal()] = 32;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_RECT_OFFSET_POINT.ordinal()] = 33;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_SQUARE_OFFSET_POINT.ordinal()] = 34;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_MULTI_SELECT.ordinal()] = 35;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_MEASURE_DISTANCE.ordinal()] = 36;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_MEASURE_ANGLE.ordinal()] = 37;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOL_MEASURE_OBJECT_DISTANCE.ordinal()] = 38;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				// ZOOM_IN (39) and ZOOM_OUT (40) are followed by SELECT_DISABLE (41) before the
				// other zoom constants resume at 42. The numbers follow line order only, with no
				// grouping by prefix.
				functionTypeMap[FunctionType.FUNCTION_TYPE_ZOOM_IN.ordinal()] = 39;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_ZOOM_OUT.ordinal()] = 40;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_SELECT_DISABLE.ordinal()] = 41;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_ZOOM_ALL.ordinal()] = 42;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_ZOOM_STAKE_AUTO.ordinal()] = 43;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_ZOOM_STAKE_ALL.ordinal()] = 44;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_GIS_ENTITY_SELECT.ordinal()] = 45;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_ANTENNA_SETTING.ordinal()] = 46;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING.ordinal()] = 47;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TPS_REFLECTOR.ordinal()] = 48;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CODE_LIBRARY.ordinal()] = 49;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_SHARE_CODE.ordinal()] = 50;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_DOWNLOAD_CODE.ordinal()] = 51;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_DOWNLOAD_WFS.ordinal()] = 52;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_QR_SCAN.ordinal()] = 53;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				// CAD_DRAW at 54 is a separate constant from the CAD_DRAW_ variants numbered 1
				// through 12 and gets its own case. A switch that should treat them alike has to
				// list each number.
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_DRAW.ordinal()] = 54;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_TOOLS.ordinal()] = 55;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_POINT_ADD.ordinal()] = 56;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_SCREEN_SURVEY.ordinal()] = 57;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_LAYER.ordinal()] = 58;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_BG_LAYER.ordinal()] = 59;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_MX_CAD_OPEN.ordinal()] = 60;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_MX_CAD_CLOSE.ordinal()] = 61;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_MX_CAD_CATCH.ordinal()] = 62;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_MX_SELECT_NODE.ordinal()] = 63;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_MX_EXTRACT_POINT.ordinal()] = 64;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_POINT_SEARCH.ordinal()] = 65;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_DRAW_SETTING.ordinal()] = 66;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_PPK_SURVEY.ordinal()] = 67;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_MARK_SURVEY.ordinal()] = 68;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_PAUSE_LINE.ordinal()] = 69;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TPS_SAVE_SURVEY_POINT.ordinal()] = 70;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TPS_REMOTE_VIEW.ordinal()] = 71;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_ANGLE.ordinal()] = 72;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_DISTANCE.ordinal()] = 73;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_POINT_UNDO.ordinal()] = 74;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CODE_QUICK.ordinal()] = 75;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TEXT_CODE_QUICK.ordinal()] = 76;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_OFFSET_POINT_SURVEY.ordinal()] = 77;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_SCREEN_CAD_TEXT.ordinal()] = 78;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_SCREEN_NAVIGATION_POINT.ordinal()] = 79;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_POINT.ordinal()] = 80;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_SCREEN_AREA_MEASURE.ordinal()] = 81;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_SCREEN_ANGLE_MEASURE.ordinal()] = 82;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_SCREEN_DISTANCE_MEASURE.ordinal()] = 83;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_MX_CAD_UCS.ordinal()] = 84;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_MX_CAD_WCS_UCS.ordinal()] = 85;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_MX_CAD_WCS.ordinal()] = 86;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_MX_REFRESH.ordinal()] = 87;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_MX_BLOCK.ordinal()] = 88;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_MX_SAVE_SA.ordinal()] = 89;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_MOVE_CENTER_CANCEL.ordinal()] = 90;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_MOVE_CENTER_AUTO.ordinal()] = 91;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_NETWORK_MAP_DISPLAY.ordinal()] = 92;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_WMS_MAP.ordinal()] = 93;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_OFFSET_POINT_CALIBRATION.ordinal()] = 94;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_POINT_SURVEY.ordinal()] = 95;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TOOL_ANGLE_CONVERT.ordinal()] = 96;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TOOL_COORD_CONVERT.ordinal()] = 97;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TOOL_AREA_CALCULATE.ordinal()] = 98;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TOOL_CALCULATOR.ordinal()] = 99;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TOOL_AZIMUTH_DIST.ordinal()] = 100;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TOOL_ANGLE_OFFSET.ordinal()] = 101;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TOOL_SPACE_DIST.ordinal()] = 102;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TOOL_INTERSECT_ANGLE.ordinal()] = 103;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TOOL_COORD_CALCULATE_4PT.ordinal()] = 104;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TOOL_COORD_CALCULATE_2PT_2LINE.ordinal()] = 105;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TOOL_COORD_CALCULATE_2PT_2ANGLE.ordinal()] = 106;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TOOL_COORD_CALCULATE_2PT_LINE_ANGLE.ordinal()] = 107;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TOOL_COORD_CALCULATE_OFFSET_POINT.ordinal()] = 108;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TOOL_COORD_CALCULATE_EXTEND_POINT.ordinal()] = 109;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TOOL_COORD_CALCULATE_EQUAL_POINT.ordinal()] = 110;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_OFFSET_POINT_STAKEOUT.ordinal()] = 111;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_POINT_INFO.ordinal()] = 112;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_STATIC_POINT.ordinal()] = 113;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				// POINT_SURVEY (114) is distinct from CAD_POINT_SURVEY (95), CONTROL_POINT_SURVEY
				// (124) and CONTINUUM_POINT_SURVEY (125), and each reaches its own branch.
				functionTypeMap[FunctionType.FUNCTION_TYPE_POINT_SURVEY.ordinal()] = 114;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TEXT_POINT_SURVEY.ordinal()] = 115;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TPS_SURVEY.ordinal()] = 116;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TPS_MULTIPLE_SURVEY.ordinal()] = 117;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TPS_ANGLE_OFFSET.ordinal()] = 118;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TPS_DISTANCE_OFFSET.ordinal()] = 119;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TPS_PLANE_OFFSET.ordinal()] = 120;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TPS_CYLINDER_OFFSET.ordinal()] = 121;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TPS_REMOTE_HEIGHT.ordinal()] = 122;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_3D_VIEW.ordinal()] = 123;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CONTROL_POINT_SURVEY.ordinal()] = 124;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CONTINUUM_POINT_SURVEY.ordinal()] = 125;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_POINT_LIBRARY.ordinal()] = 126;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_POINT_LIBRARY_SELECT.ordinal()] = 127;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_GIS_ENTITY_LIBRARY.ordinal()] = 128;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_POINT_PRE.ordinal()] = 129;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_POINT_NEXT.ordinal()] = 130;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_POINT_LEAST.ordinal()] = 131;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_BLOCK_POINT_LEAST.ordinal()] = 132;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_SURVEY_SETTING.ordinal()] = 133;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_AR_STAKEOUT.ordinal()] = 134;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_LINE_LIBRARY.ordinal()] = 135;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_ELECTRIC_LINE_LIBRARY.ordinal()] = 136;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_ELECTRIC_TOWER_LIBRARY.ordinal()] = 137;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_ELECTRIC_ANGLE_BISECTOR.ordinal()] = 138;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_ELECTRIC_POINT_LIBRARY.ordinal()] = 139;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TOWER_POINT_LIBRARY.ordinal()] = 140;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_LINE_PRE.ordinal()] = 141;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_LINE_NEXT.ordinal()] = 142;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_LINE_LEAST.ordinal()] = 143;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_OBJECT_CROSS_SECTION_MAP.ordinal()] = 144;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_TOWER_LINE_PRE.ordinal()] = 145;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_TOWER_LINE_NEXT.ordinal()] = 146;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_TOWER_PRE.ordinal()] = 147;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_TOWER_NEXT.ordinal()] = 148;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_ANGLE_BISECTOR_PRE.ordinal()] = 149;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_ANGLE_BISECTOR_NEXT.ordinal()] = 150;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_ADD_PEG.ordinal()] = 151;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_ROAD_LIBRARY.ordinal()] = 152;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_ROAD_TARGET_LIBRARY.ordinal()] = 153;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_ROAD_TRANSECT_PRE.ordinal()] = 154;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_ROAD_BRIDGE_PRE.ordinal()] = 155;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_ROAD_TRANSECT_NEXT.ordinal()] = 156;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_ROAD_BRIDGE_NEXT.ordinal()] = 157;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_ROAD_TRANSECT_LEAST.ordinal()] = 158;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				// The RAIL_ entries from here to RAIL_ROAD_TRANSECT_LIST run from 159 to 173 in
				// line order, PRE entries first, then NEXT and ADD_PEG. The order carries no
				// meaning beyond the numbers it produces.
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_ROAD_POINT_PRE.ordinal()] = 159;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_ROAD_TRANSECT_PRE.ordinal()] = 160;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_SKEW_BRIDGE_PRE.ordinal()] = 161;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_SKEW_OBJECT_PRE.ordinal()] = 162;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_ASSIST_ROAD_PRE.ordinal()] = 163;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_ROAD_POINT_NEXT.ordinal()] = 164;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_ROAD_TRANSECT_NEXT.ordinal()] = 165;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_SKEW_BRIDGE_NEXT.ordinal()] = 166;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_SKEW_OBJECT_NEXT.ordinal()] = 167;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_ASSIST_ROAD_NEXT.ordinal()] = 168;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_ROAD_POINT_ADD_PEG.ordinal()] = 169;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_ROAD_TRANSECT_ADD_PEG.ordinal()] = 170;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_ASSIST_ROAD_ADD_PEG.ordinal()] = 171;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_SKEW_BRIDGE_ADD_PEG.ordinal()] = 172;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_ROAD_TRANSECT_LIST.ordinal()] = 173;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_CUSTOM_CROSS_SECTION_LIBRARY.ordinal()] = 174;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_ROAD_CROSS_SECTION_MAP.ordinal()] = 175;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_ROAD_SWITCH.ordinal()] = 176;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_ROAD_BRIDGE_SWITCH.ordinal()] = 177;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_SKEW_OBJECT_SWITCH.ordinal()] = 178;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_ROAD_BRIDGE_LIBRARY.ordinal()] = 179;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_SKEW_BRIDGE_LIBRARY.ordinal()] = 180;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_SKEW_OBJECT_LIBRARY.ordinal()] = 181;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_ROAD_CONICAL_SLOPE_LIBRARY.ordinal()] = 182;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_CURVE_LIBRARY.ordinal()] = 183;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_ROAD_TRANSECT_SETTING.ordinal()] = 184;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_ROAD_MEASURE.ordinal()] = 185;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.ordinal()] = 186;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_LASER_POWER.ordinal()] = 187;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_INSTA_CAMERA.ordinal()] = 188;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_GRID_LINE.ordinal()] = 189;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_MOVE_LOCK.ordinal()] = 190;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_AVERAGE_TO_LAST_POINT.ordinal()] = 191;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_OPEN_CAMERA.ordinal()] = 192;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_DEVICE_STATIC_RECORD.ordinal()] = 193;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TPS_MEASURE_MODE.ordinal()] = 194;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_TPS_LASER.ordinal()] = 195;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_MAP_BACKGROUND.ordinal()] = 196;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_POINT_STYLE.ordinal()] = 197;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_CAD_POINT_STYLE.ordinal()] = 198;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_MAP_NAV.ordinal()] = 199;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_PILING_CALIBRATION.ordinal()] = 200;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_ROAD_MAP.ordinal()] = 201;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_STAKE_ROAD_CHECK.ordinal()] = 202;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_DEVICE_RESET.ordinal()] = 203;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_ROAD_STAKE_MODE.ordinal()] = 204;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_ROAD_POINT_LIBRARY.ordinal()] = 205;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_RAIL_ASSIST_ROAD_LIBRARY.ordinal()] = 206;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				functionTypeMap[FunctionType.FUNCTION_TYPE_GIS_DIC_LIBRARY.ordinal()] = 207;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				// FUNCTION_TYPE_NULL takes 208, the last number, rather than staying 0. A switch
				// can give it its own case instead of letting it fall to the branch reached by
				// unlisted or missing constants.
				functionTypeMap[FunctionType.FUNCTION_TYPE_NULL.ordinal()] = 208;
			} catch (NoSuchFieldError e) {
			}
		}
		// Built after functionTypeMap is complete. Calling RoadStakeType.values() here initializes
		// that enum from the other package if it is not initialized yet. A missing constant of it
		// is handled the same way, by catching NoSuchFieldError per entry.
		roadStakeTypeMap = new int[RoadStakeType.values().length];
		{
			try {
				// ROAD_STAKE_TYPE_POINT takes 1, which keeps 0 for RoadStakeType constants that
				// are unlisted here.
				roadStakeTypeMap[RoadStakeType.ROAD_STAKE_TYPE_POINT.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				roadStakeTypeMap[RoadStakeType.ROAD_STAKE_TYPE_TRANSECT.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				roadStakeTypeMap[RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				roadStakeTypeMap[RoadStakeType.ROAD_STAKE_TYPE_WAY.ordinal()] = 4;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				roadStakeTypeMap[RoadStakeType.ROAD_STAKE_TYPE_ASSIST_ROAD.ordinal()] = 5;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				roadStakeTypeMap[RoadStakeType.ROAD_STAKE_TYPE_SKEW_BRIDGE.ordinal()] = 6;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				// The seventh and last road-stake entry, ROAD_STAKE_TYPE_SKEW_OJBECT, takes 7. Any
				// further RoadStakeType constant reads 0 unless a line is added for it.
				roadStakeTypeMap[RoadStakeType.ROAD_STAKE_TYPE_SKEW_OJBECT.ordinal()] = 7;
			} catch (NoSuchFieldError e) {
			}
		}
		// A second WorkMode table with its own numbering. It calls WorkMode.values() again, which
		// yields an array of the same length as the one used for workModeMap, so the ordinals
		// below are valid indexes here as well.
		stakeoutWorkModeMap = new int[WorkMode.values().length];
		{
			try {
				// Worked case: PILING, numbered 17 in workModeMap, takes 1 here. A switch on
				// stakeoutWorkModeMap[mode.ordinal()] sends it to case 1, while a switch on
				// workModeMap sends it to case 17.
				stakeoutWorkModeMap[WorkMode.WORK_MODE_STAKEOUT_PILING.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				stakeoutWorkModeMap[WorkMode.WORK_MODE_STAKEOUT_LINE.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				// MOUNTAIN takes 3 here but 10 in workModeMap. The same WorkMode constant reaches
				// a different case label depending on which of the two tables a switch reads.
				stakeoutWorkModeMap[WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				stakeoutWorkModeMap[WorkMode.WORK_MODE_STAKEOUT_ROAD.ordinal()] = 4;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				stakeoutWorkModeMap[WorkMode.WORK_MODE_STAKEOUT_OBJECT.ordinal()] = 5;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				stakeoutWorkModeMap[WorkMode.WORK_MODE_STAKEOUT_CURVE.ordinal()] = 6;
			} catch (NoSuchFieldError e) {
			}
		}
		{
			try {
				// STAKEOUT_POINT is listed last with 7, so the seven stakeout modes here use 1
				// through 7 exactly once each. Stakeout modes from workModeMap that are not listed
				// here, such as RAILWAY and SLOPE, read 0 in this table.
				stakeoutWorkModeMap[WorkMode.WORK_MODE_STAKEOUT_POINT.ordinal()] = 7;
			} catch (NoSuchFieldError e) {
			}
		}
	}
}
