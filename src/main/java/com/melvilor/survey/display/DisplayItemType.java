/*
 * Defines the catalogue of values that a display bar or point detail can show. Each constant
 * carries a stable integer code, and that code is what callers store and pass around. Codes are
 * assigned at class load: a constant given an explicit number takes it, and each constant after it
 * counts up by one until the next explicit number. fromCode turns a stored integer back into a
 * constant, getLabel yields the caption shown to the user, and isAssistItem tests whether a code
 * lies in the band bounded by the ASSIST_START and ASSIST_END markers.
 */
package com.melvilor.survey.display;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;

/**
 * Codes fall into bands: 0 to 39 for the plain items, 69 to 96 for the assist band, 98 to 137 for
 * design, stakeout and measuring items, 200 to 204 and 256 for further items, and 512 to 533 for
 * the TPS band. Inserting a constant without an explicit code inside a band shifts the code of
 * every following constant up to the next explicit one, which changes what stored codes decode to.
 * Each explicit code must exceed every earlier code, or two constants would share a code.
 */
public enum DisplayItemType {
  /**
   * Sentinel with code -1. Its explicit constructor resets the counter to 0, so
   * DISPLAY_ITEM_TYPE_NAME gets code 0 even though its ordinal is 1.
   */
  DISPLAY_ITEM_TYPE_NULL(-1),
  DISPLAY_ITEM_TYPE_NAME,
  DISPLAY_ITEM_TYPE_CODE, // 1
  DISPLAY_ITEM_TYPE_NORTH,
  DISPLAY_ITEM_TYPE_EAST,
  DISPLAY_ITEM_TYPE_ELEVATION,
  DISPLAY_ITEM_TYPE_LON, // 5
  DISPLAY_ITEM_TYPE_LAT,
  DISPLAY_ITEM_TYPE_ALT,
  DISPLAY_ITEM_TYPE_Velocity,
  DISPLAY_ITEM_TYPE_LocalTime,
  DISPLAY_ITEM_TYPE_AntennaHeight, // 10
  DISPLAY_ITEM_TYPE_RefStationDist,
  DISPLAY_ITEM_TYPE_PointDistance,
  DISPLAY_ITEM_TYPE_PointHDiff,
  DISPLAY_ITEM_TYPE_PointVDiff,
  DISPLAY_ITEM_TYPE_NetworkDiff, // 15
  DISPLAY_ITEM_TYPE_NetworkArg,
  DISPLAY_ITEM_TYPE_HRMS,
  DISPLAY_ITEM_TYPE_VRHS,
  DISPLAY_ITEM_TYPE_NRMS,
  DISPLAY_ITEM_TYPE_ERMS, // 20
  DISPLAY_ITEM_TYPE_PDOP,
  DISPLAY_ITEM_TYPE_HDOP,
  DISPLAY_ITEM_TYPE_VDOP,
  DISPLAY_ITEM_TYPE_INCLINE_ANGLE,
  DISPLAY_ITEM_TYPE_AZIMUTH_ANGLE, // 25
  DISPLAY_ITEM_TYPE_LOCAL_DATETIME,
  DISPLAY_ITEM_TYPE_UTC_DATETIME,
  DISPLAY_ITEM_TYPE_LOCAL_DATE,
  DISPLAY_ITEM_TYPE_LOCAL_TIME,
  DISPLAY_ITEM_TYPE_UTC_DATE, // 30
  DISPLAY_ITEM_TYPE_UTC_TIME,
  DISPLAY_ITEM_TYPE_FORWARD_AZIMUTH,
  DISPLAY_ITEM_TYPE_TARGET_AZIMUTH,
  DISPLAY_ITEM_TYPE_BASE_LINE_LENGTH,
  DISPLAY_ITEM_TYPE_HEADING, // 35
  DISPLAY_ITEM_TYPE_SOLUTION_STATUS,
  DISPLAY_ITEM_TYPE_DIFF_DELAY,
  DISPLAY_ITEM_TYPE_BASE_ID,
  DISPLAY_ITEM_TYPE_RefStationDist_2D,
  /**
   * The explicit 69 skips codes 40 to 68, which no constant carries. This marker itself falls
   * inside the range that isAssistItem accepts.
   */
  DISPLAY_ITEM_TYPE_ASSIST_START(69), //跟随辅助显示值(固化)
  /**
   * The explicit 70 equals the counter's next value after 69. The assist items that follow
   * continue from 71 up to DISPLAY_ITEM_TYPE_ASSIST_DIFF_DELAY at 87.
   */
  DISPLAY_ITEM_TYPE_ASSIST_SOLUTION_STATUS(70), // 70
  DISPLAY_ITEM_TYPE_ASSIST_NORTH,
  DISPLAY_ITEM_TYPE_ASSIST_EAST,
  DISPLAY_ITEM_TYPE_ASSIST_ELEVATION,
  DISPLAY_ITEM_TYPE_ASSIST_LON,
  DISPLAY_ITEM_TYPE_ASSIST_LAT, // 75
  DISPLAY_ITEM_TYPE_ASSIST_ALT,
  DISPLAY_ITEM_TYPE_ASSIST_LocalTime,
  DISPLAY_ITEM_TYPE_ASSIST_AntennaHeight,
  DISPLAY_ITEM_TYPE_ASSIST_RefStationDist,
  DISPLAY_ITEM_TYPE_ASSIST_HRMS, // 80
  DISPLAY_ITEM_TYPE_ASSIST_VRHS,
  DISPLAY_ITEM_TYPE_ASSIST_NRMS,
  DISPLAY_ITEM_TYPE_ASSIST_ERMS,
  DISPLAY_ITEM_TYPE_ASSIST_PDOP,
  DISPLAY_ITEM_TYPE_ASSIST_HDOP, // 85
  DISPLAY_ITEM_TYPE_ASSIST_VDOP,
  DISPLAY_ITEM_TYPE_ASSIST_DIFF_DELAY,
  /**
   * Upper bound of the assist band at 96. Codes 88 to 95 belong to no constant, so fromCode maps
   * them to DISPLAY_ITEM_TYPE_NULL.
   */
  DISPLAY_ITEM_TYPE_ASSIST_END(96),
  /**
   * Setting 98 here makes the next constant, DISPLAY_ITEM_TYPE_RefStationDist_height, code 99.
   * Code 97 has no constant.
   */
  DISPLAY_ITEM_TYPE_CAD_LAYER(98),
  DISPLAY_ITEM_TYPE_RefStationDist_height,
  /**
   * Restarts numbering at 100 for the stakeout and measuring items. They count up to
   * DISPLAY_ITEM_TYPE_POLYGON_AREA_3D at 137.
   */
  DISPLAY_ITEM_TYPE_TARGET(100),
  DISPLAY_ITEM_TYPE_MILEAGE,//里程
  DISPLAY_ITEM_TYPE_DISTANCE, //到设计点距离
  DISPLAY_ITEM_TYPE_OFFSET, //偏移里程
  DISPLAY_ITEM_TYPE_Detal_N, // 北
  DISPLAY_ITEM_TYPE_Detal_E, //东
  DISPLAY_ITEM_TYPE_Detal_H, //高
  DISPLAY_ITEM_TYPE_TO_START_MILEAGE,//前方里程
  DISPLAY_ITEM_TYPE_TO_END_MILEAGE, //后方里程
  DISPLAY_ITEM_TYPE_DESIGN_H, //设计高程, 109
  DISPLAY_ITEM_TYPE_HEIGHT_DIFF, //高差
  DISPLAY_ITEM_TYPE_HorizontalDist,//水平距离
  DISPLAY_ITEM_TYPE_VerticalDist,//垂直距离
  DISPLAY_ITEM_TYPE_TO_SLOPE_DIST,// 到开坡口距离
  DISPLAY_ITEM_TYPE_TO_TOP_BOTTOM,// 距坡顶/坡脚距离
  DISPLAY_ITEM_TYPE_TARGET_PEG,// 目标桩
  DISPLAY_ITEM_TYPE_TO_BIG_SMALL,// 到 大/小 里程
  DISPLAY_ITEM_TYPE_TO_LEFT_RIGHT,// 距左/右侧开口距离
  DISPLAY_ITEM_TYPE_SLOPE_DIST,
  DISPLAY_ITEM_TYPE_START_DISTANCE,//起点距离
  DISPLAY_ITEM_TYPE_END_DISTANCE,//终点距离
  DISPLAY_ITEM_TYPE_SLOPE_1, //斜度(%)
  DISPLAY_ITEM_TYPE_SLOPE_2,  //斜度(1:N)
  DISPLAY_ITEM_TYPE_TO_SECTION_LEFT,  //路基设计(距左侧断面)
  DISPLAY_ITEM_TYPE_TO_SECTION_RIGHT,  //路基设计(距右侧断面)


  DISPLAY_ITEM_TYPE_LENGTH, // 距离
  DISPLAY_ITEM_TYPE_LENGTH_3D,
  DISPLAY_ITEM_TYPE_TOTAL_LENGTH,
  DISPLAY_ITEM_TYPE_TOTAL_LENGTH_3D,
  DISPLAY_ITEM_TYPE_AZIMUTH,
  DISPLAY_ITEM_TYPE_TARGET_OFFSET,
  DISPLAY_ITEM_TYPE_ROAD_OFFSET,
  DISPLAY_ITEM_TYPE_POLYGON_LENGTH, // 周长
  DISPLAY_ITEM_TYPE_POLYGON_LENGTH_3D,
  DISPLAY_ITEM_TYPE_POLYGON_AREA, // 面积
  DISPLAY_ITEM_TYPE_REAL_RADIUS, // 实际半径
  DISPLAY_ITEM_TYPE_DISTANCE_3D,
  DISPLAY_ITEM_TYPE_POLYGON_AREA_3D, // 面积
  /**
   * The azimuth and distance items starting here take codes 200 to 204.
   */
  DISPLAY_ITEM_TYPE_TPS_AZIMUTH(200), //方位角
  DISPLAY_ITEM_TYPE_TPS_DISTANCE, // 距离
  DISPLAY_ITEM_TYPE_TPS_DISTANCE_3D,
  DISPLAY_ITEM_TYPE_TPS_AZIMUTH_DIFF, //已知方位角差
  DISPLAY_ITEM_TYPE_TPS_TARGET_AZIMUTH, //目标的方位角
  /**
   * A single item at 256. The explicit 512 on the next line leaves 257 to 511 unassigned.
   */
  DISPLAY_ITEM_TYPE_TOWER_POINT(256), //塔点
  /**
   * Marker opening the TPS measurement band at 512. Items follow from 513 up to
   * DISPLAY_ITEM_TYPE_TPS_END at 533.
   */
  DISPLAY_ITEM_TYPE_TPS_START(512),
  DISPLAY_ITEM_TYPE_TPS_HA,
  DISPLAY_ITEM_TYPE_TPS_VA,
  DISPLAY_ITEM_TYPE_TPS_SD,
  DISPLAY_ITEM_TYPE_TPS_HD,
  DISPLAY_ITEM_TYPE_TPS_VD,
  DISPLAY_ITEM_TYPE_TPS_NORTH,
  DISPLAY_ITEM_TYPE_TPS_EAST,
  DISPLAY_ITEM_TYPE_TPS_HEIGHT,
  DISPLAY_ITEM_TYPE_TPS_STATION_COORD_NORTH,
  DISPLAY_ITEM_TYPE_TPS_STATION_COORD_EAST,
  DISPLAY_ITEM_TYPE_TPS_STATION_COORD_HEIGHT,
  DISPLAY_ITEM_TYPE_TPS_INSTRUMENT_HEIGHT,
  DISPLAY_ITEM_TYPE_TPS_ANGLE_DIFF,
  DISPLAY_ITEM_TYPE_TPS_SETUP_TIME, // 架站时间
  DISPLAY_ITEM_TYPE_TPS_FRONT_BACK, //前后
  DISPLAY_ITEM_TYPE_TPS_LEFT_RIGHT, //左右
  DISPLAY_ITEM_TYPE_TPS_DIRECTION_ANGLE, //已知方向角
  DISPLAY_ITEM_TYPE_TPS_TARGET_TYPE,//反射镜类型
  DISPLAY_ITEM_TYPE_TPS_TARGET_HEIGHT,// 目标高
  DISPLAY_ITEM_TYPE_TPS_PRISM_CONSTANT,// 棱镜常数
  /**
   * Closing marker of the TPS band at 533. Like DISPLAY_ITEM_TYPE_TPS_START, it gets an empty
   * caption from getLabel.
   */
  DISPLAY_ITEM_TYPE_TPS_END,;

  // Next code for constants declared without an explicit one
  private static class IdCounter {
    /**
     * An enum constructor may not read the enum's own static fields, because those are initialized
     * after the constants, so the counter lives in this nested holder. The holder is loaded by the
     * first constructor call, and that call's explicit -1 sets the counter to 0. From then on, the
     * counter holds the next code to hand out.
     */
    private static int counter = 0;
  }

  /**
   * Stable external identifier, separate from ordinal(). The two differ for every constant
   * (ordinal 1 is code 0, ordinal 41 is code 69), so they are not interchangeable.
   */
  private final int code;

  /**
   * Resolves a string resource id through AppHelper. It reads no enum state and only keeps the
   * getLabel cases short.
   */
  private String getString(int nId) {
    return AppHelper.getStringById(nId);
  }

  /**
   * Constants are constructed in declaration order. Each one takes the counter's current value and
   * advances it, so an implicit constant is one above the constant declared before it:
   * DISPLAY_ITEM_TYPE_LAT follows LON at 5 and gets 6.
   */
  DisplayItemType() {
    this.code = IdCounter.counter++;
  }

  /**
   * Fixes this constant's code and rebases the counter so the next implicit constant continues
   * from code + 1. For example, TARGET(100) makes MILEAGE 101.
   */
  DisplayItemType(int code) {
    this.code = code;
    IdCounter.counter = code + 1;
  }

  /**
   * Returns DISPLAY_ITEM_TYPE_NULL, not null, for any code that no constant carries, such as 40 or
   * 97. Callers therefore always get a usable constant.
   */
  public static DisplayItemType fromCode(int code) {
    DisplayItemType[] dataValue = DisplayItemType.class.getEnumConstants();
    // Shortcut for a constant whose array index equals its code. It checks the stored code before
    // trusting the index. For code 5, the index points at DISPLAY_ITEM_TYPE_ELEVATION, whose code
    // is 4, so the lookup falls through to the scan.
    if (code < dataValue.length && code >= 0 && dataValue[code].code == code) {
      return dataValue[code];
    }

    // Linear scan in declaration order, where the first constant with a matching code wins. For
    // example, code 5 finds DISPLAY_ITEM_TYPE_LON and code 70 finds
    // DISPLAY_ITEM_TYPE_ASSIST_SOLUTION_STATUS.
    for (DisplayItemType value : dataValue) {
      if (value.code == code) {
        return value;
      }
    }

    // Code -1 fails the index check, but the scan above still matches the sentinel. Only codes
    // outside every assigned value arrive here.
    return DISPLAY_ITEM_TYPE_NULL;
  }

  /**
   * Captions are looked up on every call rather than cached, so the text is whatever AppHelper
   * returns at that moment. Items that measure the same quantity in different bands share one
   * caption.
   */
  public String getLabel() {
    switch (this) {
      case DISPLAY_ITEM_TYPE_NULL:
        return getString(R.string.string_none);
      case DISPLAY_ITEM_TYPE_NAME:
        return getString(R.string.string_display_bar_name);
      // Plain and assist variants share one caption, so a label alone cannot tell an assist item
      // from its plain one. Use isAssistItem or the code for that.
      case DISPLAY_ITEM_TYPE_SOLUTION_STATUS:
      case DISPLAY_ITEM_TYPE_ASSIST_SOLUTION_STATUS:
        return getString(R.string.string_solution);
      case DISPLAY_ITEM_TYPE_DIFF_DELAY:
      case DISPLAY_ITEM_TYPE_ASSIST_DIFF_DELAY:
        return getString(R.string.label_point_detail_diff_delay);
      case DISPLAY_ITEM_TYPE_BASE_ID:
        return getString(R.string.label_point_detail_base_id);
      case DISPLAY_ITEM_TYPE_NORTH:
      case DISPLAY_ITEM_TYPE_TPS_NORTH:
      case DISPLAY_ITEM_TYPE_ASSIST_NORTH:
        return getString(R.string.string_display_bar_north);
      case DISPLAY_ITEM_TYPE_TPS_EAST:
      case DISPLAY_ITEM_TYPE_EAST:
      case DISPLAY_ITEM_TYPE_ASSIST_EAST:
        return getString(R.string.string_display_bar_east);
      case DISPLAY_ITEM_TYPE_TPS_HEIGHT:
      case DISPLAY_ITEM_TYPE_ELEVATION:
      case DISPLAY_ITEM_TYPE_ASSIST_ELEVATION:
        return getString(R.string.string_display_bar_height);
      case DISPLAY_ITEM_TYPE_LON:
      case DISPLAY_ITEM_TYPE_ASSIST_LON:
        return getString(R.string.string_display_bar_longitude);
      case DISPLAY_ITEM_TYPE_LAT:
      case DISPLAY_ITEM_TYPE_ASSIST_LAT:
        return getString(R.string.string_display_bar_latitude);
      case DISPLAY_ITEM_TYPE_ALT:
      case DISPLAY_ITEM_TYPE_ASSIST_ALT:
        return getString(R.string.string_display_bar_altitude);
      case DISPLAY_ITEM_TYPE_AntennaHeight:
      case DISPLAY_ITEM_TYPE_ASSIST_AntennaHeight:
        return getString(R.string.string_display_bar_antenna_height);
      case DISPLAY_ITEM_TYPE_Velocity:
        return getString(R.string.string_display_bar_velocity);
      case DISPLAY_ITEM_TYPE_LocalTime:
      case DISPLAY_ITEM_TYPE_ASSIST_LocalTime:
        return getString(R.string.string_display_bar_time);
      case DISPLAY_ITEM_TYPE_RefStationDist_height:
      case DISPLAY_ITEM_TYPE_RefStationDist:
      case DISPLAY_ITEM_TYPE_ASSIST_RefStationDist:
        return getString(R.string.string_display_bar_distance_to_base);
      case DISPLAY_ITEM_TYPE_RefStationDist_2D:
        return getString(R.string.string_display_bar_distance_to_base_2d);
      case DISPLAY_ITEM_TYPE_PointDistance:
        return getString(R.string.string_display_bar_point_distance);
      case DISPLAY_ITEM_TYPE_PointHDiff:
        return getString(R.string.string_display_bar_point_distance_h);
      case DISPLAY_ITEM_TYPE_PointVDiff:
        return getString(R.string.string_display_bar_point_distance_v);
      case DISPLAY_ITEM_TYPE_NetworkDiff:
        return getString(R.string.string_display_bar_network_transformation);
      case DISPLAY_ITEM_TYPE_NetworkArg:
        return getString(R.string.string_display_bar_network_delayed);
      case DISPLAY_ITEM_TYPE_CODE:
        return getString(R.string.string_export_field_define_code);
      case DISPLAY_ITEM_TYPE_NRMS:
      case DISPLAY_ITEM_TYPE_ASSIST_NRMS:
        return getString(R.string.string_export_field_define_nrms);
      case DISPLAY_ITEM_TYPE_ERMS:
      case DISPLAY_ITEM_TYPE_ASSIST_ERMS:
        return getString(R.string.string_export_field_define_erms);
      // The DOP and RMS captions are fixed abbreviations and bypass the string resources.
      case DISPLAY_ITEM_TYPE_PDOP:
      case DISPLAY_ITEM_TYPE_ASSIST_PDOP:
        return "PDOP";
      case DISPLAY_ITEM_TYPE_HDOP:
      case DISPLAY_ITEM_TYPE_ASSIST_HDOP:
        return "HDOP";
      case DISPLAY_ITEM_TYPE_VDOP:
      case DISPLAY_ITEM_TYPE_ASSIST_VDOP:
        return "VDOP";
      case DISPLAY_ITEM_TYPE_HRMS:
      case DISPLAY_ITEM_TYPE_ASSIST_HRMS:
        return "HRMS";
      // DISPLAY_ITEM_TYPE_VRHS and its assist twin are both captioned VRMS.
      case DISPLAY_ITEM_TYPE_VRHS:
      case DISPLAY_ITEM_TYPE_ASSIST_VRHS:
        return "VRMS";
      case DISPLAY_ITEM_TYPE_TARGET:
        return getString(R.string.string_display_bar_target);
      case DISPLAY_ITEM_TYPE_DISTANCE:
        return getString(R.string.string_display_bar_distance);
      case DISPLAY_ITEM_TYPE_DISTANCE_3D:
        return getString(R.string.string_display_bar_distance_3d);
      case DISPLAY_ITEM_TYPE_Detal_N:
        return getString(R.string.string_display_bar_to_north_south);
      case DISPLAY_ITEM_TYPE_Detal_E:
        return getString(R.string.string_display_bar_to_east_west);
      case DISPLAY_ITEM_TYPE_Detal_H:
        return getString(R.string.string_display_bar_to_fill_cut);
      case DISPLAY_ITEM_TYPE_HEIGHT_DIFF:
        return getString(R.string.string_display_bar_height_diff);
      case DISPLAY_ITEM_TYPE_MILEAGE:
        return getString(R.string.string_display_bar_mileage);
      case DISPLAY_ITEM_TYPE_OFFSET:
        return getString(R.string.string_display_bar_offset);
      case DISPLAY_ITEM_TYPE_CAD_LAYER:
        return getString(R.string.label_map_layer);
      case DISPLAY_ITEM_TYPE_TARGET_OFFSET:
        return getString(R.string.string_display_bar_target_offset);
      case DISPLAY_ITEM_TYPE_ROAD_OFFSET:
        return getString(R.string.string_display_bar_road_offset);
      case DISPLAY_ITEM_TYPE_TO_START_MILEAGE:
        return getString(R.string.string_display_bar_start_mileage_diff);
      case DISPLAY_ITEM_TYPE_TO_END_MILEAGE:
        return getString(R.string.string_display_bar_end_mileage_diff);
      case DISPLAY_ITEM_TYPE_DESIGN_H:
        return getString(R.string.string_display_bar_design_height);
      case DISPLAY_ITEM_TYPE_HorizontalDist:
        return getString(R.string.string_display_bar_level_distance);
      case DISPLAY_ITEM_TYPE_VerticalDist:
        return getString(R.string.string_display_bar_vertical_distance);
      case DISPLAY_ITEM_TYPE_TO_SLOPE_DIST:
        return getString(R.string.string_display_bar_to_slope_distance);
      case DISPLAY_ITEM_TYPE_TO_TOP_BOTTOM:
        return getString(R.string.string_display_bar_to_slope_top_bottom);
      case DISPLAY_ITEM_TYPE_TO_SECTION_LEFT:
        return getString(R.string.string_display_bar_to_section_left);
      case DISPLAY_ITEM_TYPE_TO_SECTION_RIGHT:
        return getString(R.string.string_display_bar_to_section_right);
      case DISPLAY_ITEM_TYPE_TARGET_PEG:
        return getString(R.string.string_display_bar_target_node);
      case DISPLAY_ITEM_TYPE_TO_BIG_SMALL:
        // The only caption that depends on live state. It reads the SurveyManager singleton's work
        // mode on each call, so this constant shows a different caption in road stakeout mode than
        // in any other mode.
        return (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_ROAD ?
            getString(R.string.string_display_bar_target_vertical_offset) : getString(R.string.string_display_bar_target_to_big_small));
      case DISPLAY_ITEM_TYPE_TO_LEFT_RIGHT:
        return getString(R.string.string_display_bar_target_to_left_right);
      case DISPLAY_ITEM_TYPE_SLOPE_DIST:
        return getString(R.string.string_display_bar_slope_distance);
      case DISPLAY_ITEM_TYPE_START_DISTANCE:
        return getString(R.string.string_display_bar_start_distance);
      case DISPLAY_ITEM_TYPE_END_DISTANCE:
        return getString(R.string.string_display_bar_end_distance);
      // Both slope items share the slope caption and differ only in the appended unit suffix:
      // percent or a 1:N ratio.
      case DISPLAY_ITEM_TYPE_SLOPE_1:
        return getString(R.string.string_slope) + "(%)";
      case DISPLAY_ITEM_TYPE_SLOPE_2:
        return getString(R.string.string_slope) + "(1:N)";
      case DISPLAY_ITEM_TYPE_TPS_HA:
        return getString(R.string.string_tps_horizontal_angle);
      case DISPLAY_ITEM_TYPE_TPS_VA:
        return getString(R.string.string_tps_vertical_angle);
      case DISPLAY_ITEM_TYPE_TPS_SD:
        return getString(R.string.string_display_bar_slope_distance);
      case DISPLAY_ITEM_TYPE_TPS_HD:
        return getString(R.string.string_display_bar_level_distance);
      case DISPLAY_ITEM_TYPE_TPS_VD:
        return getString(R.string.string_display_bar_height_diff);
      case DISPLAY_ITEM_TYPE_TPS_STATION_COORD_NORTH:
        return getString(R.string.string_tps_station_north);
      case DISPLAY_ITEM_TYPE_TPS_STATION_COORD_EAST:
        return getString(R.string.string_tps_station_east);
      case DISPLAY_ITEM_TYPE_TPS_STATION_COORD_HEIGHT:
        return getString(R.string.string_tps_station_height);
      case DISPLAY_ITEM_TYPE_TPS_DIRECTION_ANGLE:
        return getString(R.string.string_known_direction_azimuth);
      case DISPLAY_ITEM_TYPE_TPS_ANGLE_DIFF:
        return getString(R.string.string_azimuth_diff);
      case DISPLAY_ITEM_TYPE_TPS_SETUP_TIME:
        return getString(R.string.string_station_setup_point_time);
      case DISPLAY_ITEM_TYPE_TPS_TARGET_TYPE:
        return getString(R.string.string_tps_reflector_type);
      case DISPLAY_ITEM_TYPE_TPS_INSTRUMENT_HEIGHT:
        return getString(R.string.string_instrument_height);
      case DISPLAY_ITEM_TYPE_TPS_TARGET_HEIGHT:
        return getString(R.string.string_target_height);
      case DISPLAY_ITEM_TYPE_TPS_PRISM_CONSTANT:
        return getString(R.string.string_prism_constant);
      case DISPLAY_ITEM_TYPE_TPS_FRONT_BACK:
        return getString(R.string.string_display_front_back);
      case DISPLAY_ITEM_TYPE_TPS_LEFT_RIGHT:
        return getString(R.string.string_display_left_right);
      case DISPLAY_ITEM_TYPE_LENGTH:
        return getString(R.string.label_length_2d);
      case DISPLAY_ITEM_TYPE_LENGTH_3D:
        return getString(R.string.label_length_3d);
      case DISPLAY_ITEM_TYPE_TOTAL_LENGTH:
        return getString(R.string.label_total_length_2d);
      case DISPLAY_ITEM_TYPE_TOTAL_LENGTH_3D:
        return getString(R.string.label_total_length_3d);
      case DISPLAY_ITEM_TYPE_POLYGON_LENGTH:
        return getString(R.string.label_perimeter_2d);
      case DISPLAY_ITEM_TYPE_POLYGON_LENGTH_3D:
        return getString(R.string.label_perimeter_3d);
      case DISPLAY_ITEM_TYPE_POLYGON_AREA:
        return getString(R.string.label_area);
      case DISPLAY_ITEM_TYPE_POLYGON_AREA_3D:
        return getString(R.string.string_area_3d);
      case DISPLAY_ITEM_TYPE_AZIMUTH:
        return getString(R.string.string_display_bar_to_azimuth);
      case DISPLAY_ITEM_TYPE_FORWARD_AZIMUTH:
        return getString(R.string.string_display_bar_to_forward_azimuth);
      case DISPLAY_ITEM_TYPE_TARGET_AZIMUTH:
      case DISPLAY_ITEM_TYPE_TPS_TARGET_AZIMUTH:
      case DISPLAY_ITEM_TYPE_TPS_AZIMUTH:
        return getString(R.string.string_display_bar_to_target_azimuth);
      case DISPLAY_ITEM_TYPE_TPS_DISTANCE:
        return getString(R.string.string_display_bar_to_target_distance);
      case DISPLAY_ITEM_TYPE_TPS_DISTANCE_3D:
        return getString(R.string.string_display_bar_to_target_distance_3d);
      case DISPLAY_ITEM_TYPE_TPS_AZIMUTH_DIFF:
        return getString(R.string.string_azimuth_diff);
      case DISPLAY_ITEM_TYPE_BASE_LINE_LENGTH:
        return getString(R.string.label_point_detail_base_line_length);
      case DISPLAY_ITEM_TYPE_HEADING:
        return getString(R.string.label_point_detail_heading);
      case DISPLAY_ITEM_TYPE_INCLINE_ANGLE:
        return getString(R.string.string_incline_angle);
      case DISPLAY_ITEM_TYPE_AZIMUTH_ANGLE:
        return getString(R.string.string_projection_azimuth_angle);
      case DISPLAY_ITEM_TYPE_LOCAL_DATE:
        return getString(R.string.label_point_detail_localDate);
      case DISPLAY_ITEM_TYPE_LOCAL_TIME:
        return getString(R.string.label_point_detail_localTime);
      case DISPLAY_ITEM_TYPE_LOCAL_DATETIME:
        return getString(R.string.label_point_detail_localDateTime);
      case DISPLAY_ITEM_TYPE_UTC_DATE:
        return getString(R.string.label_point_detail_utcDate);
      case DISPLAY_ITEM_TYPE_UTC_TIME:
        return getString(R.string.label_point_detail_utcTime);
      case DISPLAY_ITEM_TYPE_UTC_DATETIME:
        return getString(R.string.label_point_detail_utcDateTime);
      case DISPLAY_ITEM_TYPE_REAL_RADIUS:
        return getString(R.string.label_point_detail_real_radius);
      case DISPLAY_ITEM_TYPE_TOWER_POINT:
        return getString(R.string.string_electric_tower_point);
      // Reached only by the four band markers, ASSIST_START, ASSIST_END, TPS_START and TPS_END,
      // which get an empty caption. A newly added constant without its own case would also land
      // here.
      default:
        return "";
    }
  }

  /**
   * Uses an inclusive range on codes, 69 to 96. Both markers therefore count as assist items
   * alongside the real ones at 70 to 87, while DISPLAY_ITEM_TYPE_CAD_LAYER at 98 does not. Because
   * the test compares codes, not ordinals, a new assist constant must get a code between the two
   * markers' codes.
   */
  public boolean isAssistItem() {
    return (getCode() >= DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_START.getCode()) && (getCode() <= DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_END.getCode());
  }

  /**
   * This is the value to store and to hand back to fromCode. Since no two constants share a code,
   * fromCode(x.getCode()) returns x for every constant.
   */
  public int getCode() {
    return code;
  }
}
