/*
 * Defines the numeric field codes and display labels used to lay out and label survey data: point
 * coordinates, GNSS record quality, stakeout, line, road, transect, piling and total-station (TPS)
 * values. Each constant carries an int code, either given explicitly or one more than the previous
 * constant's code, so the declaration order fixes the numbering. fromCode turns a stored code back
 * into a constant and falls back to FORMAT_FIELD_NULL for unknown codes. toString looks up a
 * localized label through AppHelper at call time, so the text follows the current resources and,
 * for some constants, the current app or piling configuration.
 */
package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.project.config.PilingStakeoutConfig;

/**
 * 格式代码枚举
 */
public enum FormatField {
	/**
	 * The three sentinel constants take negative codes (-3, -2, -1), so they can never collide
	 * with a real data field, which all start at 0.
	 */
	FORMAT_FIELD_MORE(-3),
	FORMAT_FIELD_ENTER(-2),
	FORMAT_FIELD_NULL(-1),
	/////////////////////////////////////////////////////
	/**
	 * 点ID
	 */
	FORMAT_FIELD_ID(0),
	/**
	 * This block counts up from FORMAT_FIELD_ID at 0: NAME is 1, CODE is 2, LATITUDE is 3, and so
	 * on, ending with POINT_ATTRIBUTE at 61. Inserting a constant anywhere in this block shifts
	 * the code of every later constant up to GROUND_NORTH, which has its own explicit value.
	 */
	FORMAT_FIELD_NAME,
	FORMAT_FIELD_CODE,
	FORMAT_FIELD_LATITUDE,
	FORMAT_FIELD_LONGITUDE,
	FORMAT_FIELD_ALTITUDE,
	FORMAT_FIELD_X,
	FORMAT_FIELD_Y,
	FORMAT_FIELD_Z,
	FORMAT_FIELD_NORTH,
	FORMAT_FIELD_EAST,
	FORMAT_FIELD_ELEVATION,

	FORMAT_FIELD_POINT_TYPE,
	
	//采集记录
	FORMAT_FIELD_LOCAL_TIME,
	FORMAT_FIELD_UTC_TIME,
	FORMAT_FIELD_START_TIME,
	FORMAT_FIELD_END_TIME,
	FORMAT_FIELD_SOLUTION_STATE,
	FORMAT_FIELD_DIFF_DELAY,
	FORMAT_FIELD_DIFF_DELAY_WORST,
	FORMAT_FIELD_DIFF_DELAY_BEST,
	FORMAT_FIELD_SOLUTION_NUM,
	FORMAT_FIELD_TRACKED_SATE_NUM,
	FORMAT_FIELD_ELEV_MASK,
	FORMAT_FIELD_MOUNT_POINT,
	FORMAT_FIELD_RECORD_MODE,
	FORMAT_FIELD_EPOCH_COUNT,
	
	/**
	 * RMS continues the running count at 27, and HRMS through VDOP follow at 28 to 32.
	 */
	FORMAT_FIELD_RMS,
	FORMAT_FIELD_HRMS,
	FORMAT_FIELD_VRMS,
	FORMAT_FIELD_PDOP,
	FORMAT_FIELD_HDOP,
	FORMAT_FIELD_VDOP,
	
	FORMAT_FIELD_NRMS,
	FORMAT_FIELD_ERMS,
	
	FORMAT_FIELD_SPEED,
	FORMAT_FIELD_HEADING,
	
	FORMAT_FIELD_ANTENNA_TYPE,
	FORMAT_FIELD_ANTENNA_MEASURE_TYPE,
	FORMAT_FIELD_ANTENNA_MEASURE_HEIGHT,
	FORMAT_FIELD_ANTENNA_HEIGHT,
	FORMAT_FIELD_REF_ID,
	FORMAT_FIELD_REF_LATITUDE,
	FORMAT_FIELD_REF_LONGITUDE,
	FORMAT_FIELD_REF_ALTITUDE,
	FORMAT_FIELD_REF_DISTANCE,
	FORMAT_FIELD_ORG_LATITUDE,
	FORMAT_FIELD_ORG_LONGITUDE,
	FORMAT_FIELD_ORG_ALTITUDE,
	FORMAT_FIELD_UNDULATION_HEIGHT,
	
	FORMAT_FIELD_BASE_CORRECTION_NORTH,
	FORMAT_FIELD_BASE_CORRECTION_EAST,
	FORMAT_FIELD_BASE_CORRECTION_HEIGHT,
	
	FORMAT_FIELD_SENSOR_CORRECTION_TYPE,
	FORMAT_FIELD_SENSOR_PITCH,
	FORMAT_FIELD_SENSOR_ROLL,
	FORMAT_FIELD_SENSOR_YAW,
	FORMAT_FIELD_INCLINED_ANGLE,
	FORMAT_FIELD_PROJECTED_ANGLE,
	
	FORMAT_FIELD_INSTRUMENT_SERIAL,
	FORMAT_FIELD_CODE_NAME,
	/**
	 * POINT_ATTRIBUTE gets code 61. The next explicit start, 0x70 (112), leaves codes 62 to 111
	 * unused, and fromCode returns FORMAT_FIELD_NULL for any of them.
	 */
	FORMAT_FIELD_POINT_ATTRIBUTE,
	//////////////////////////////////////////////////////////////
	/**
	 * 测量放样
	 */
	FORMAT_FIELD_GROUND_NORTH(0X70),
	/**
	 * Codes continue from 0x70: GROUND_EAST is 113, GROUND_HEIGHT 114, the three scale factors 115
	 * to 117, and LASER_DISTANCE 118.
	 */
	FORMAT_FIELD_GROUND_EAST,
	FORMAT_FIELD_GROUND_HEIGHT,
	
	FORMAT_FIELD_ELEV_SCALE_FACTOR,
	FORMAT_FIELD_GRID_SCALE_FACTOR,
	FORMAT_FIELD_COMBINED_SCALE_FACTOR,
	
	FORMAT_FIELD_LASER_DISTANCE,
	
	/**
	 * The stakeout block restarts at 0x80 (128), so TARGET is 129 and POINT_DISTANCE_3D ends the
	 * block at 138. Each explicit start must stay above the last code of the block before it;
	 * otherwise two constants would share a code and fromCode would return only the first.
	 */
	FORMAT_FIELD_STAKE_TYPE(0X80),
	FORMAT_FIELD_TARGET,
	FORMAT_FIELD_MILEAGE,
	FORMAT_FIELD_OFFSET,
	FORMAT_FIELD_NORTH_DIFF,
	FORMAT_FIELD_EAST_DIFF,
	FORMAT_FIELD_HEIGHT_DIFF,
	FORMAT_FIELD_DISTANCE,
	FORMAT_FIELD_DISTANCE_3D,
	FORMAT_FIELD_POINT_DISTANCE,
	FORMAT_FIELD_POINT_DISTANCE_3D,
	
	/**
	 * The line block starts at 0x100 (256). It runs through LINE_END_ELEVATION at 264 and
	 * continues with LINE_START_DIST 265 up to LENGTH 268.
	 */
	FORMAT_FIELD_LINE_NAME(0X100),
	FORMAT_FIELD_LINE_START_NAME,
	FORMAT_FIELD_LINE_START_NORTH,
	FORMAT_FIELD_LINE_START_EAST,
	FORMAT_FIELD_LINE_START_ELEVATION,
	FORMAT_FIELD_LINE_END_NAME,
	FORMAT_FIELD_LINE_END_NORTH,
	FORMAT_FIELD_LINE_END_EAST,
	FORMAT_FIELD_LINE_END_ELEVATION,
	
	FORMAT_FIELD_LINE_START_DIST,
	FORMAT_FIELD_LINE_END_DIST,
	FORMAT_FIELD_AZIMUTH,
	FORMAT_FIELD_LENGTH,
	
	/**
	 * 当前值/标记点
	 */
	FORMAT_FIELD_TITLE_NAME(0X110),
	/**
	 * TITLE_NAME is 0x110 (272), so KNOWN_NORTH is 273 and GNSS_ELEVATION closes the block at 281.
	 */
	FORMAT_FIELD_KNOWN_NORTH,
	FORMAT_FIELD_KNOWN_EAST,
	FORMAT_FIELD_KNOWN_ELEVATION,
	FORMAT_FIELD_GNSS_LATITUDE,
	FORMAT_FIELD_GNSS_LONGITUDE,
	FORMAT_FIELD_GNSS_ALTITUDE,
	FORMAT_FIELD_GNSS_NORTH,
	FORMAT_FIELD_GNSS_EAST,
	FORMAT_FIELD_GNSS_ELEVATION,
	
	/**
	 * 放样桩
	 */
	FORMAT_FIELD_PILING_STATE(0X120),
	/**
	 * PILING_STATE is 0x120 (288), so PILING_TYPE is 289 and PILING_END_TIME is 293.
	 */
	FORMAT_FIELD_PILING_TYPE,
	FORMAT_FIELD_PILING_ANGLE,
	FORMAT_FIELD_PILING_LENGTH,
	FORMAT_FIELD_PILING_START_TIME,
	FORMAT_FIELD_PILING_END_TIME,

	/**
	 * 道路/ROAD
	 */
	FORMAT_FIELD_ROAD_NAME(0X200),
	/**
	 * ROAD_NAME is 0x200 (512), so this is 513. The count runs on to ROAD_LINE_TYPE at 523 before
	 * the next explicit value.
	 */
	FORMAT_FIELD_ROAD_POINT_NAME,
	FORMAT_FIELD_ROAD_POINT_MILEAGE,

	FORMAT_FIELD_ROAD_RADIUS,
	FORMAT_FIELD_ROAD_LS_LENGTH,
	FORMAT_FIELD_ROAD_LS_LENGTH_1,
	FORMAT_FIELD_ROAD_LS_LENGTH_2,
	FORMAT_FIELD_ROAD_LS_PARAM,
	FORMAT_FIELD_ROAD_LS_PARAM_1,
	FORMAT_FIELD_ROAD_LS_PARAM_2,
	FORMAT_FIELD_ROAD_LINE_LENGTH,
	FORMAT_FIELD_ROAD_LINE_TYPE,
	/**
	 * This jumps from 523 to 0x220 (544), so ROAD_BROKEN_AFTER is 545 and ROAD_CHANGE_TYPE ends
	 * this run at 553.
	 */
	FORMAT_FIELD_ROAD_BROKEN_BEFORE(0X220),
	FORMAT_FIELD_ROAD_BROKEN_AFTER,
	FORMAT_FIELD_ROAD_ELEVATION,
	FORMAT_FIELD_ROAD_RADIUS_1,
	FORMAT_FIELD_ROAD_RADIUS_2,
	FORMAT_FIELD_ROAD_CURVE_LENGTH,

	FORMAT_FIELD_ROAD_WIDTH,
	FORMAT_FIELD_ROAD_SLOPE,
	FORMAT_FIELD_ROAD_ELEVATION_DIFF,
	FORMAT_FIELD_ROAD_CHANGE_TYPE,
	/**
	 * CENTER_NORTH restarts at 0x240 (576), which places ROAD_SLOPE_BUTTON at 583.
	 */
	FORMAT_FIELD_CENTER_NORTH(0X240),
	FORMAT_FIELD_CENTER_EAST,
	FORMAT_FIELD_CENTER_HEIGHT,
	FORMAT_FIELD_DESIGN_HEIGHT,
	FORMAT_FIELD_CROSS_SECTION_LEFT,
	FORMAT_FIELD_CROSS_SECTION_RIGHT,
	FORMAT_FIELD_ROAD_SLOPE_TOP,
	FORMAT_FIELD_ROAD_SLOPE_BUTTON,

	/**
	 * 道路/TRANSECT
	 */
	FORMAT_FIELD_TRANSECT_NAME(0X260),
	/**
	 * TRANSECT_NAME is 0x260 (608), so TRANSECT_MILEAGE is 609 and TRANSECT_DIFF_HEIGHT is 616.
	 */
	FORMAT_FIELD_TRANSECT_MILEAGE,

	FORMAT_FIELD_TRANSECT_MID_HEIGHT,
	FORMAT_FIELD_TRANSECT_OFFSET,
	FORMAT_FIELD_TRANSECT_V_OFFSET,
	FORMAT_FIELD_TRANSECT_COUNT,
	FORMAT_FIELD_TRANSECT_DIFF_NORTH,
	FORMAT_FIELD_TRANSECT_DIFF_EAST,
	FORMAT_FIELD_TRANSECT_DIFF_HEIGHT,
	
	
	/**
	 * TPS测量/RECORD
	 */
	FORMAT_FIELD_TPS_S_DIST(0X300),
	/**
	 * TPS_S_DIST is 0x300 (768), so TPS_H_DIST is 769 and TPS_PRISM_CONSTANT, the last constant,
	 * is 784.
	 */
	FORMAT_FIELD_TPS_H_DIST,

	FORMAT_FIELD_TPS_V_DIFF,
	FORMAT_FIELD_TPS_H_ANGLE,
	FORMAT_FIELD_TPS_V_ANGLE,
	FORMAT_FIELD_TPS_PPM,
	FORMAT_FIELD_TPS_STATION_COORD_NAME,
	
	FORMAT_FIELD_TPS_STATION_COORD_NORTH,
	FORMAT_FIELD_TPS_STATION_COORD_EAST,
	FORMAT_FIELD_TPS_STATION_COORD_HEIGHT,
	FORMAT_FIELD_TPS_INSTRUMENT_HEIGHT,
	FORMAT_FIELD_TPS_DIRECTION_ANGLE,
	/**
	 * TPS_ANGLE_DIFF (780) has no case in toString, so its label is the empty string.
	 */
	FORMAT_FIELD_TPS_ANGLE_DIFF,

	/**
	 * TPS_SETUP_TIME (781) also has no case in toString and likewise yields an empty label.
	 */
	FORMAT_FIELD_TPS_SETUP_TIME,
	FORMAT_FIELD_TPS_TARGET_TYPE,
	FORMAT_FIELD_TPS_TARGET_HEIGHT,
	FORMAT_FIELD_TPS_PRISM_CONSTANT,
	
	/**
	 * Java runs the enum constructors in declaration order, top to bottom. The implicit codes
	 * depend on that order, so reordering constants without explicit values changes their codes.
	 */
	;
	
	/**
	 * Fetches the resource string on every call rather than caching it. The label therefore
	 * reflects whatever resources AppHelper resolves at that moment.
	 */
	private String resolveText(int resourceID)
	{
		return AppHelper.getStringById(resourceID);
	}
	
	/**
	 * Maps a stored code back to its constant and returns FORMAT_FIELD_NULL when no constant
	 * carries that code. Negative sentinel codes such as -2 resolve to their own constants,
	 * because the scan compares codes, not ordinals.
	 */
	public static FormatField fromCode(int code) {
		// 优先通过枚举值直接查找（假设code在有效范围内）
		FormatField[] values = FormatField.class.getEnumConstants();
		// The shortcut applies only when the constant at ordinal code happens to carry that same
		// code. For example, fromCode(0) finds values[0] is FORMAT_FIELD_MORE with code -3, so it
		// drops to the scan, which returns FORMAT_FIELD_ID.
		if (code < values.length && code >= 0 && values[code].code == code) {
			return values[code];
		}
		// 后备逻辑：遍历所有枚举值匹配code
		for (FormatField field : values) {
			// The scan returns the first constant in declaration order whose code matches. Keeping
			// codes unique across blocks is what makes this lookup unambiguous.
			if (field.code == code) {
				return field;
			}
		}
		// Unused codes such as 100 (between 61 and 112) or anything above 784 land here, so
		// callers never receive null.
		return FORMAT_FIELD_NULL;
	}

	/**
	 * Builds a user-facing label, not the constant name. Several constants share one resource (for
	 * example START_TIME and PILING_START_TIME), so a label cannot be turned back into a constant.
	 * Use getCode and fromCode for that.
	 */
	@Override
	public String toString()
	{
		// Any constant not matched by a case keeps this empty string as its label.
		String strDes = "";
		switch (this)
		{
		case FORMAT_FIELD_ID:
			strDes = resolveText(R.string.label_point_detail_id);
			break;
		case FORMAT_FIELD_NAME:
			strDes = resolveText(R.string.label_point_detail_name);
			break;
		case FORMAT_FIELD_TITLE_NAME:
			strDes = resolveText(R.string.string_server_name);
			break;
		case FORMAT_FIELD_CODE:
			strDes = resolveText(R.string.label_point_detail_code);
			break;
		case FORMAT_FIELD_CODE_NAME:
			strDes = resolveText(R.string.label_point_detail_code_name);
			break;
		case FORMAT_FIELD_POINT_ATTRIBUTE:
			strDes = resolveText(R.string.string_point_attributes);
			break;
		case FORMAT_FIELD_ORG_LATITUDE:
			strDes = resolveText(R.string.label_point_detail_org_latitude);
			break;
		case FORMAT_FIELD_ORG_LONGITUDE:
			strDes = resolveText(R.string.label_point_detail_org_longitude);
			break;
		case FORMAT_FIELD_ORG_ALTITUDE:
			strDes = resolveText(R.string.label_point_detail_org_altitude);
			break;
		case FORMAT_FIELD_UNDULATION_HEIGHT:
			strDes = resolveText(R.string.label_point_detail_undulation);
			break;
		case FORMAT_FIELD_LATITUDE:
			strDes = resolveText(R.string.label_point_detail_latitude);
			break;
		case FORMAT_FIELD_LONGITUDE:
			strDes = resolveText(R.string.label_point_detail_longitude);
			break;
		case FORMAT_FIELD_ALTITUDE:
			strDes = resolveText(R.string.label_point_detail_altitude);
			break;
		case FORMAT_FIELD_NORTH:
			strDes = resolveText(R.string.label_point_detail_north);
			break;
		case FORMAT_FIELD_EAST:
			strDes = resolveText(R.string.label_point_detail_east);
			break;
		case FORMAT_FIELD_ELEVATION:
		// ELEVATION and ROAD_ELEVATION fall through to one case and show the same elevation label.
		case FORMAT_FIELD_ROAD_ELEVATION:
			strDes = resolveText(R.string.label_point_detail_elevation);
			break;
			
		case FORMAT_FIELD_KNOWN_NORTH:
			// The known-point labels reuse the plain north, east and elevation labels, with a
			// known-point qualifier passed through the "%s(%s)" pattern. This keeps them apart
			// from the GNSS variants below.
			strDes = TextUtil.format2("%s(%s)", resolveText(R.string.label_point_detail_north), resolveText(R.string.string_known_point));
			break;
		case FORMAT_FIELD_KNOWN_EAST:
			strDes = TextUtil.format2("%s(%s)", resolveText(R.string.label_point_detail_east), resolveText(R.string.string_known_point));
			break;
		case FORMAT_FIELD_KNOWN_ELEVATION:
			strDes = TextUtil.format2("%s(%s)", resolveText(R.string.label_point_detail_elevation), resolveText(R.string.string_known_point));
			break;
			
		case FORMAT_FIELD_GNSS_LATITUDE:
			// The GNSS variants follow the same "%s(%s)" pattern, using the current-GNSS qualifier
			// in place of the known-point one.
			strDes = TextUtil.format2("%s(%s)", resolveText(R.string.label_point_detail_latitude), resolveText(R.string.string_current_gnss));
			break;
		case FORMAT_FIELD_GNSS_LONGITUDE:
			strDes = TextUtil.format2("%s(%s)", resolveText(R.string.label_point_detail_longitude), resolveText(R.string.string_current_gnss));
			break;
		case FORMAT_FIELD_GNSS_ALTITUDE:
			strDes = TextUtil.format2("%s(%s)", resolveText(R.string.label_point_detail_altitude), resolveText(R.string.string_current_gnss));
			break;
		case FORMAT_FIELD_GNSS_NORTH:
			strDes = TextUtil.format2("%s(%s)", resolveText(R.string.label_point_detail_north), resolveText(R.string.string_current_gnss));
			break;
		case FORMAT_FIELD_GNSS_EAST:
			strDes = TextUtil.format2("%s(%s)", resolveText(R.string.label_point_detail_east), resolveText(R.string.string_current_gnss));
			break;
		case FORMAT_FIELD_GNSS_ELEVATION:
			strDes = TextUtil.format2("%s(%s)", resolveText(R.string.label_point_detail_elevation), resolveText(R.string.string_current_gnss));
			break;
			
		case FORMAT_FIELD_PILING_STATE:
			strDes = resolveText(R.string.string_piling_state);
			break;
		case FORMAT_FIELD_PILING_TYPE:
			strDes = resolveText(R.string.string_piling_type);
			break;
		case FORMAT_FIELD_PILING_ANGLE:
			strDes = resolveText(R.string.string_piling_azimuth);
			break;
		case FORMAT_FIELD_PILING_LENGTH:
			// This label depends on the piling stakeout config at call time. Type 1 (square) shows
			// side length, and any other type shows diameter. The same constant can therefore read
			// differently after the config changes.
			strDes = resolveText(PilingStakeoutConfig.getInstance().getPilingType() == 1 ? R.string.string_piling_side_length : R.string.string_piling_diameter);
			break;
		case FORMAT_FIELD_PILING_START_TIME:
			// Piling start and end times reuse the same resources as START_TIME and END_TIME
			// further down, so both pairs display identical text.
			strDes = resolveText(R.string.string_start_time);
			break;
		case FORMAT_FIELD_PILING_END_TIME:
			strDes = resolveText(R.string.string_adjust_station_refresh_end_time);
			break;
			
		case FORMAT_FIELD_X:
			strDes = resolveText(R.string.label_point_detail_X);
			break;
		case FORMAT_FIELD_Y:
			strDes = resolveText(R.string.label_point_detail_Y);
			break;
		case FORMAT_FIELD_Z:
			strDes = resolveText(R.string.label_point_detail_Z);
			break;
		case FORMAT_FIELD_SENSOR_PITCH:
			// Pitch, Roll and Yaw are returned as fixed English literals and do not change with
			// the resource language.
			strDes = "Pitch";
			break;
		case FORMAT_FIELD_SENSOR_ROLL:
			strDes = "Roll";
			break;
		case FORMAT_FIELD_SENSOR_YAW:
			strDes = "Yaw";
			break;
			
		case FORMAT_FIELD_EPOCH_COUNT:
			strDes = resolveText(R.string.string_record_epoch_number);
			break;
			
		case FORMAT_FIELD_SOLUTION_NUM:
			strDes = resolveText(R.string.label_point_detail_solution_sate_num);
			break;
			
		case FORMAT_FIELD_TRACKED_SATE_NUM:
			strDes = resolveText(R.string.label_point_detail_tracked_sate_num);
			break;
			
		case FORMAT_FIELD_RMS:
			strDes = resolveText(R.string.label_point_detail_rms);
			break;

		case FORMAT_FIELD_HRMS:
			strDes = resolveText(R.string.label_point_detail_hrms);
			break;
			
		case FORMAT_FIELD_VRMS:
			strDes = resolveText(R.string.label_point_detail_vrms);
			break;
			
		case FORMAT_FIELD_PDOP:
			strDes = resolveText(R.string.label_point_detail_pdop);
			break;
			
		case FORMAT_FIELD_HDOP:
			strDes = resolveText(R.string.label_point_detail_hdop);
			break;
			
		case FORMAT_FIELD_VDOP:
			strDes = resolveText(R.string.label_point_detail_vdop);
			break;
			
		case FORMAT_FIELD_SOLUTION_STATE:
			strDes = resolveText(R.string.label_point_detail_solution_state);
			break;
			
		case FORMAT_FIELD_DIFF_DELAY:
			strDes = resolveText(R.string.label_point_detail_diff_delay);
			break;
			
		case FORMAT_FIELD_DIFF_DELAY_WORST:
			strDes = resolveText(R.string.label_point_detail_diff_delay_worst);
			break;
			
		case FORMAT_FIELD_DIFF_DELAY_BEST:
			strDes = resolveText(R.string.label_point_detail_diff_delay_best);
			break;
			
		case FORMAT_FIELD_ELEV_MASK:
			strDes = resolveText(R.string.string_cut_angle);
			break;
			
		case FORMAT_FIELD_MOUNT_POINT:
			strDes = resolveText(R.string.string_ntrip_mount_point);
			break;
			
		case FORMAT_FIELD_LOCAL_TIME:
			strDes = resolveText(R.string.label_point_detail_localTime);
			break;
			
		case FORMAT_FIELD_UTC_TIME:
			strDes = resolveText(R.string.label_point_detail_utcTime);
			break;
			
		case FORMAT_FIELD_START_TIME:
			// The same start-time resource as PILING_START_TIME, which is why the two labels read
			// the same.
			strDes = resolveText(R.string.string_start_time);
			break;
			
		case FORMAT_FIELD_END_TIME:
			strDes = resolveText(R.string.string_adjust_station_refresh_end_time);
			break;
			
		case FORMAT_FIELD_ANTENNA_TYPE:
			strDes = resolveText(R.string.label_antenna_type);
			break;
			
		case FORMAT_FIELD_ANTENNA_MEASURE_TYPE:
			strDes = resolveText(R.string.label_point_detail_measuring_type);
			break;
			
		case FORMAT_FIELD_ANTENNA_MEASURE_HEIGHT:
			strDes = resolveText(R.string.label_point_detail_measuring_height);
			break;
			
		case FORMAT_FIELD_ANTENNA_HEIGHT:
			strDes = resolveText(R.string.label_point_detail_antenna_height);
			break;

		case FORMAT_FIELD_REF_ID:
			strDes = resolveText(R.string.label_point_detail_base_id);
			break;
			
		case FORMAT_FIELD_REF_LATITUDE:
			strDes = resolveText(R.string.label_point_detail_base_latitude);
			break;
			
		case FORMAT_FIELD_REF_LONGITUDE:
			strDes = resolveText(R.string.label_point_detail_base_longitude);
			break;
			
		case FORMAT_FIELD_REF_ALTITUDE:
			strDes = resolveText(R.string.label_point_detail_base_altitude);
			break;
			
		case FORMAT_FIELD_REF_DISTANCE:
			strDes = resolveText(R.string.label_point_detail_ref_distance);
			break;
			
		case FORMAT_FIELD_SPEED:
			strDes = resolveText(R.string.label_point_detail_speed);
			break;
			
		case FORMAT_FIELD_HEADING:
			strDes = resolveText(R.string.label_point_detail_heading);
			break;

		case FORMAT_FIELD_STAKE_TYPE:
			strDes = resolveText(R.string.string_stakeout_type);
			break;
			
		case FORMAT_FIELD_TARGET:
			strDes = resolveText(R.string.string_display_bar_target);
			break;
			
		case FORMAT_FIELD_MILEAGE:
			strDes = resolveText(R.string.string_display_bar_mileage);
			break;
			
		case FORMAT_FIELD_DISTANCE:
			strDes = resolveText(R.string.string_display_bar_distance);
			break;
			
		case FORMAT_FIELD_DISTANCE_3D:
			strDes = resolveText(R.string.string_display_bar_distance_3d);
			break;
			
		case FORMAT_FIELD_POINT_DISTANCE:
			strDes = resolveText(R.string.string_display_bar_point_distance_h);
			break;
			
		case FORMAT_FIELD_POINT_DISTANCE_3D:
			strDes = resolveText(R.string.string_display_bar_point_distance);
			break;
			
		case FORMAT_FIELD_GROUND_NORTH:
			strDes = resolveText(R.string.label_ground_value_north);
			break;
			
		case FORMAT_FIELD_GROUND_EAST:
			strDes = resolveText(R.string.label_ground_value_east);
			break;
			
		case FORMAT_FIELD_GROUND_HEIGHT:
			strDes = resolveText(R.string.label_ground_value_height);
			break;
			
		case FORMAT_FIELD_ELEV_SCALE_FACTOR:
			strDes = resolveText(R.string.string_elevation_scale_factor);
			break;
			
		case FORMAT_FIELD_GRID_SCALE_FACTOR:
			strDes = resolveText(R.string.string_grid_scale_factor);
			break;
			
		case FORMAT_FIELD_COMBINED_SCALE_FACTOR:
			strDes = resolveText(R.string.string_combined_scale_factor);
			break;
			
		case FORMAT_FIELD_LASER_DISTANCE:
			strDes = resolveText(R.string.string_laser_distance);
			break;
			
		case FORMAT_FIELD_OFFSET:
			strDes = resolveText(R.string.string_display_bar_offset);
			break;
			
		case FORMAT_FIELD_NORTH_DIFF:
			// NORTH_DIFF and EAST_DIFF borrow the transect difference resources, which
			// TRANSECT_DIFF_NORTH and TRANSECT_DIFF_EAST also use.
			strDes = resolveText(R.string.string_display_bar_transect_diff_north);
			break;
			
		case FORMAT_FIELD_EAST_DIFF:
			strDes = resolveText(R.string.string_display_bar_transect_diff_east);
			break;
			
		case FORMAT_FIELD_HEIGHT_DIFF:
			// HEIGHT_DIFF shares its resource with TRANSECT_DIFF_HEIGHT.
			strDes = resolveText(R.string.string_display_bar_height_diff);
			break;
			
		case FORMAT_FIELD_LINE_START_DIST:
			strDes = resolveText(R.string.string_display_bar_start_distance);
			break;
			
		case FORMAT_FIELD_LINE_END_DIST:
			strDes = resolveText(R.string.string_display_bar_end_distance);
			break;
			
		case FORMAT_FIELD_SENSOR_CORRECTION_TYPE:
			strDes = resolveText(R.string.label_point_detail_inclination_correction);
			break;
			
		case FORMAT_FIELD_INCLINED_ANGLE:
			strDes = resolveText(R.string.label_point_detail_inclined_angle);
			break;
			
		case FORMAT_FIELD_PROJECTED_ANGLE:
			strDes = resolveText(R.string.label_point_detail_projected_angle);
			break;
			
		case FORMAT_FIELD_INSTRUMENT_SERIAL:
			strDes = resolveText(R.string.string_instrument_serial_no);
			break;
			
		case FORMAT_FIELD_BASE_CORRECTION_NORTH:
			strDes = resolveText(R.string.label_point_detail_correction_lat);
			break;
			
		case FORMAT_FIELD_BASE_CORRECTION_EAST:
			strDes = resolveText(R.string.label_point_detail_correction_lon);
			break;
			
		case FORMAT_FIELD_BASE_CORRECTION_HEIGHT:
			strDes = resolveText(R.string.label_point_detail_correction_alt);
			break;
			
		case FORMAT_FIELD_NRMS:
			strDes = resolveText(R.string.string_export_field_define_nrms);
			break;
			
		case FORMAT_FIELD_ERMS:
			strDes = resolveText(R.string.string_export_field_define_erms);
			break;
			
		case FORMAT_FIELD_POINT_TYPE:
			strDes = resolveText(R.string.string_point_type);
			break;
			
		case FORMAT_FIELD_RECORD_MODE:
			strDes = resolveText(R.string.label_point_detail_record_mode);
			break;
			
		case FORMAT_FIELD_AZIMUTH:
			strDes = resolveText(R.string.string_azimuth);
			break;
			
		case FORMAT_FIELD_LENGTH:
			strDes = resolveText(R.string.string_length);
			break;

		/** 放样道路 */
		case FORMAT_FIELD_CENTER_NORTH:
			strDes = resolveText(R.string.string_display_bar_transect_north);
			break;
			
		case FORMAT_FIELD_CENTER_EAST:
			strDes = resolveText(R.string.string_display_bar_transect_east);
			break;
			
		case FORMAT_FIELD_DESIGN_HEIGHT:
			strDes = resolveText(R.string.string_display_bar_design_height);
			break;
			
		case FORMAT_FIELD_CENTER_HEIGHT:
			strDes = resolveText(R.string.string_display_bar_road_design_height);
			break;
			
		case FORMAT_FIELD_CROSS_SECTION_LEFT:
			strDes = resolveText(R.string.string_display_bar_section_weith_left);
			break;
			
		case FORMAT_FIELD_CROSS_SECTION_RIGHT:
			strDes = resolveText(R.string.string_display_bar_section_weith_right);
			break;
			
		case FORMAT_FIELD_ROAD_SLOPE_TOP:
			strDes = resolveText(R.string.string_display_bar_slope_top);
			break;
			
		case FORMAT_FIELD_ROAD_SLOPE_BUTTON:
			strDes = resolveText(R.string.string_display_bar_slope_bottom);
			break;
			
			/** 道路/ROAD */
		case FORMAT_FIELD_ROAD_NAME:
			strDes = resolveText(R.string.string_road_name);
			break;
			
		case FORMAT_FIELD_ROAD_POINT_NAME:
			strDes = resolveText(R.string.string_cross_point_name);
			break;
			
		case FORMAT_FIELD_ROAD_POINT_MILEAGE:
			strDes = resolveText(R.string.string_cross_point_mileage);
			break;
			
		case FORMAT_FIELD_ROAD_LS_LENGTH:
			strDes = resolveText(R.string.title_transition_curve_length);
			break;
			
		case FORMAT_FIELD_ROAD_LS_LENGTH_1:
			strDes = resolveText(R.string.label_ls1_len);
			break;
			
		case FORMAT_FIELD_ROAD_LS_LENGTH_2:
			strDes = resolveText(R.string.label_ls2_len);
			break;
			
		case FORMAT_FIELD_ROAD_LS_PARAM:
			strDes = resolveText(R.string.title_transition_curve_parameter);
			break;
			
		case FORMAT_FIELD_ROAD_LS_PARAM_1:
			strDes = resolveText(R.string.label_ls1_par);
			break;
			
		case FORMAT_FIELD_ROAD_LS_PARAM_2:
			strDes = resolveText(R.string.label_ls2_par);
			break;
			
		case FORMAT_FIELD_ROAD_LINE_LENGTH:
			strDes = resolveText(R.string.string_line_length);
			break;
			
		case FORMAT_FIELD_ROAD_LINE_TYPE:
			strDes = resolveText(R.string.string_line_type);
			break;
			
		case FORMAT_FIELD_ROAD_BROKEN_BEFORE:
			strDes = resolveText(R.string.string_road_broken_chain_before_mileage);
			break;
			
		case FORMAT_FIELD_ROAD_BROKEN_AFTER:
			strDes = resolveText(R.string.string_road_broken_chain_after_mileage);
			break;
			
		case FORMAT_FIELD_ROAD_RADIUS:
			strDes = resolveText(R.string.string_radius);
			break;
			
		case FORMAT_FIELD_ROAD_RADIUS_1:
			strDes = resolveText(R.string.label_r_protruding);
			break;
			
		case FORMAT_FIELD_ROAD_RADIUS_2:
			strDes = resolveText(R.string.label_r_concave);
			break;
			
		case FORMAT_FIELD_ROAD_CURVE_LENGTH:
			strDes = resolveText(R.string.label_curve_length);
			break;
			
		case FORMAT_FIELD_ROAD_WIDTH:
			strDes = resolveText(R.string.title_road_cross_section_width);
			break;
			
		case FORMAT_FIELD_ROAD_SLOPE:
			strDes = resolveText(R.string.title_road_cross_section_slope);
			break;
			
		case FORMAT_FIELD_ROAD_ELEVATION_DIFF:
			strDes = resolveText(R.string.title_road_cross_section_elevation_diff);
			break;
			
		case FORMAT_FIELD_ROAD_CHANGE_TYPE:
			strDes = resolveText(R.string.string_road_ultra_gradient_model);
			break;

			/** 道路/TRANSECT */
		case FORMAT_FIELD_TRANSECT_NAME:
			strDes = resolveText(R.string.string_display_bar_transect_name);
			break;

			case FORMAT_FIELD_TRANSECT_MILEAGE:
				strDes = resolveText(R.string.string_display_bar_transect_mileage);
				break;
				
			case FORMAT_FIELD_TRANSECT_MID_HEIGHT:
				strDes = resolveText(R.string.string_display_bar_transect_mid_height);
				break;
				
			case FORMAT_FIELD_TRANSECT_OFFSET:
				strDes = resolveText(R.string.string_display_bar_transect_offset);
				break;
				
			case FORMAT_FIELD_TRANSECT_COUNT:
				strDes = resolveText(R.string.string_display_bar_transect_count);
				break;

			case FORMAT_FIELD_TRANSECT_DIFF_NORTH:
				strDes = resolveText(R.string.string_display_bar_transect_diff_north);
				break;

			case FORMAT_FIELD_TRANSECT_DIFF_EAST:
				strDes = resolveText(R.string.string_display_bar_transect_diff_east);
				break;

			case FORMAT_FIELD_TRANSECT_DIFF_HEIGHT:
				strDes = resolveText(R.string.string_display_bar_height_diff);
				break;
				
			case FORMAT_FIELD_TRANSECT_V_OFFSET:
				strDes = resolveText(R.string.string_display_bar_vertical_distance);
				break;

			case FORMAT_FIELD_LINE_NAME:
				strDes = resolveText(R.string.label_line_detail_name);
				break;
				
			case FORMAT_FIELD_LINE_START_NAME:
				strDes = resolveText(R.string.label_line_detail_start_point_name);
				break;
				
			case FORMAT_FIELD_LINE_START_NORTH:
				strDes = resolveText(R.string.label_line_detail_start_point_north);
				break;
				
			case FORMAT_FIELD_LINE_START_EAST:
				strDes = resolveText(R.string.label_line_detail_start_point_east);
				break;
				
			case FORMAT_FIELD_LINE_START_ELEVATION:
				strDes = resolveText(R.string.label_line_detail_start_point_elevation);
				break;
			case FORMAT_FIELD_LINE_END_NAME:
				strDes = resolveText(R.string.label_line_detail_end_point_name);
				break;
				
			case FORMAT_FIELD_LINE_END_NORTH:
				strDes = resolveText(R.string.label_line_detail_end_point_north);
				break;
				
			case FORMAT_FIELD_LINE_END_EAST:
				strDes = resolveText(R.string.label_line_detail_end_point_east);
				break;
				
			case FORMAT_FIELD_LINE_END_ELEVATION:
				strDes = resolveText(R.string.label_line_detail_end_point_elevation);
				break;
				
				
		case FORMAT_FIELD_TPS_S_DIST:
			// The "[TPS]" suffix is appended only while AppHelper's config reports
			// isDirectConnect(), and it is re-evaluated on each call. The same constant can show
			// "slope distance" or "slope distance[TPS]" depending on the connection setting at
			// that moment.
			strDes = resolveText(R.string.string_tps_slope_distance) + (AppHelper.getConfig().isDirectConnect() ? "[TPS]" : "");
			break;
			
		case FORMAT_FIELD_TPS_H_DIST:
			strDes = resolveText(R.string.string_tps_horizontal_distance) + (AppHelper.getConfig().isDirectConnect() ? "[TPS]" : "");
			break;
			
		case FORMAT_FIELD_TPS_V_DIFF:
			strDes = resolveText(R.string.string_tps_vertical_distance) + (AppHelper.getConfig().isDirectConnect() ? "[TPS]" : "");
			break;
		case FORMAT_FIELD_TPS_H_ANGLE:
			strDes = resolveText(R.string.string_tps_horizontal_angle) + (AppHelper.getConfig().isDirectConnect() ? "[TPS]" : "");
			break;
		case FORMAT_FIELD_TPS_V_ANGLE:
			strDes = resolveText(R.string.string_tps_vertical_angle) + (AppHelper.getConfig().isDirectConnect() ? "[TPS]" : "");
			break;
		case FORMAT_FIELD_TPS_PPM:
			// Unlike most TPS fields, PPM never gets the "[TPS]" suffix. TARGET_TYPE and
			// PRISM_CONSTANT below also never get it.
			strDes = resolveText(R.string.string_tps_ppm);
			break;
		case FORMAT_FIELD_TPS_STATION_COORD_NAME:
			strDes = resolveText(R.string.string_tps_setup_point) + (AppHelper.getConfig().isDirectConnect() ? "[TPS]" : "");
			break;
		case FORMAT_FIELD_TPS_DIRECTION_ANGLE:
			strDes = resolveText(R.string.string_known_direction_azimuth) + (AppHelper.getConfig().isDirectConnect() ? "[TPS]" : "");
			break;
		case FORMAT_FIELD_TPS_STATION_COORD_NORTH:
			strDes = resolveText(R.string.string_tps_station_north) + (AppHelper.getConfig().isDirectConnect() ? "[TPS]" : "");
			break;
		case FORMAT_FIELD_TPS_STATION_COORD_EAST:
			strDes = resolveText(R.string.string_tps_station_east) + (AppHelper.getConfig().isDirectConnect() ? "[TPS]" : "");
			break;
		case FORMAT_FIELD_TPS_STATION_COORD_HEIGHT:
			strDes = resolveText(R.string.string_tps_station_height) + (AppHelper.getConfig().isDirectConnect() ? "[TPS]" : "");
			break;
		
		case FORMAT_FIELD_TPS_TARGET_TYPE:
			strDes = resolveText(R.string.string_tps_reflector_type);
			break;
		case FORMAT_FIELD_TPS_INSTRUMENT_HEIGHT:
			strDes = resolveText(R.string.string_instrument_height) + (AppHelper.getConfig().isDirectConnect() ? "[TPS]" : "");
			break;
		
		case FORMAT_FIELD_TPS_PRISM_CONSTANT:
			strDes = resolveText(R.string.string_prism_constant);
			break;
		case FORMAT_FIELD_TPS_TARGET_HEIGHT:
			strDes = resolveText(R.string.string_target_height) + (AppHelper.getConfig().isDirectConnect() ? "[TPS]" : "");
			break;
			
		case FORMAT_FIELD_NULL:
			// The null sentinel shows the null resource wrapped in parentheses, so an empty slot
			// in a layout is visibly marked rather than blank.
			strDes = TextUtil.format2("(%s)", AppHelper.getStringById(R.string.string_null));
			break;
		case FORMAT_FIELD_ENTER:
			// ENTER and MORE reuse resources named under the transect display bar. They are the
			// only non-null sentinels with labels.
			strDes = resolveText(R.string.string_display_bar_transect_enter);
			break;
		case FORMAT_FIELD_MORE:
			strDes = resolveText(R.string.string_display_bar_transect_more);
			break;
		

		// Reached by constants without a case, currently TPS_ANGLE_DIFF and TPS_SETUP_TIME, which
		// leaves strDes as "".
		default:

			break;
		}

		return strDes;
	}

	/**
	 * Set exactly once per constant by one of the two constructors. It is distinct from ordinal():
	 * FORMAT_FIELD_ID has ordinal 3 but code 0.
	 */
	private final int code;

	// 未指定编码的常量沿用上一个编码加一
    private static class FormatCodeCounter {
        /**
         * The counter lives in a nested holder class because an enum constructor may not read the
         * enum's own non-constant static fields. Those are initialized only after all constants
         * have been built. The holder is initialized on the first constructor call, so the counter
         * is ready when FORMAT_FIELD_MORE is created. After the last constant, it is left at 785
         * and is not read again.
         */
        private static int nextCode = 0;
    }

    /**
     * Used by constants without an explicit value: takes the current counter and post-increments
     * it. For example, after ID(0) sets the counter to 1, NAME receives 1 and leaves the counter
     * at 2.
     */
    FormatField() {
        this.code = FormatCodeCounter.nextCode++;
    }

    /**
     * Used by constants with an explicit value: pins this code and resets the counter so that the
     * following implicit constants continue from startValue + 1. For example, GROUND_NORTH(0X70)
     * sets 112 and makes GROUND_EAST 113.
     */
    FormatField(int startValue) {
        this.code = startValue;
        FormatCodeCounter.nextCode = startValue + 1;
    }

    /**
     * Returns the stable numeric code, which fromCode maps back to the constant. Unlike ordinal(),
     * it does not change when constants are inserted before an explicitly numbered block start.
     */
    public int getCode() {
        return code;
    }

}
