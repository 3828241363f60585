package com.melvilor.lineroadlib;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The entry points the proxies call. There is no native library: each handle is a key into a table
 * of Java records (RoadData) and engines (RoadEngine), 0 is null.
 */
public class lineroadLibJNI {
  private static final HashMap<Long, Object> objects = new HashMap<>();
  private static long nextHandle = 1;

  static synchronized long put(Object object) {
    long handle = nextHandle++;
    objects.put(handle, object);
    return handle;
  }

  static synchronized Object get(long handle) {
    return objects.get(handle);
  }

  static synchronized void remove(long handle) {
    objects.remove(handle);
  }

  private static RoadEngine.Road road(long handle) {
    return (RoadEngine.Road) get(handle);
  }

  @SuppressWarnings("unchecked")
  private static <T> ArrayList<T> list(long handle) {
    return (ArrayList<T>) get(handle);
  }

  private static <T> boolean valid(ArrayList<T> list, int index) {
    return index >= 0 && index < list.size();
  }

  public static long new_tagCoordinateItem() {
    return put(new RoadData.CoordinateItem());
  }

  public static void delete_tagCoordinateItem(long cPtr) {
    remove(cPtr);
  }

  public static boolean tagCoordinateItem_directionR_get(long cPtr, tagCoordinateItem self) {
    return ((RoadData.CoordinateItem) get(cPtr)).directionR;
  }

  public static void tagCoordinateItem_directionR_set(long cPtr, tagCoordinateItem self, boolean value) {
    ((RoadData.CoordinateItem) get(cPtr)).directionR = value;
  }

  public static double tagCoordinateItem_east_get(long cPtr, tagCoordinateItem self) {
    return ((RoadData.CoordinateItem) get(cPtr)).east;
  }

  public static void tagCoordinateItem_east_set(long cPtr, tagCoordinateItem self, double value) {
    ((RoadData.CoordinateItem) get(cPtr)).east = value;
  }

  public static double tagCoordinateItem_length_get(long cPtr, tagCoordinateItem self) {
    return ((RoadData.CoordinateItem) get(cPtr)).length;
  }

  public static void tagCoordinateItem_length_set(long cPtr, tagCoordinateItem self, double value) {
    ((RoadData.CoordinateItem) get(cPtr)).length = value;
  }

  public static double tagCoordinateItem_mileage_get(long cPtr, tagCoordinateItem self) {
    return ((RoadData.CoordinateItem) get(cPtr)).mileage;
  }

  public static void tagCoordinateItem_mileage_set(long cPtr, tagCoordinateItem self, double value) {
    ((RoadData.CoordinateItem) get(cPtr)).mileage = value;
  }

  public static double tagCoordinateItem_north_get(long cPtr, tagCoordinateItem self) {
    return ((RoadData.CoordinateItem) get(cPtr)).north;
  }

  public static void tagCoordinateItem_north_set(long cPtr, tagCoordinateItem self, double value) {
    ((RoadData.CoordinateItem) get(cPtr)).north = value;
  }

  public static double tagCoordinateItem_radius_get(long cPtr, tagCoordinateItem self) {
    return ((RoadData.CoordinateItem) get(cPtr)).radius;
  }

  public static void tagCoordinateItem_radius_set(long cPtr, tagCoordinateItem self, double value) {
    ((RoadData.CoordinateItem) get(cPtr)).radius = value;
  }

  public static int tagCoordinateItem_type_get(long cPtr, tagCoordinateItem self) {
    return ((RoadData.CoordinateItem) get(cPtr)).type;
  }

  public static void tagCoordinateItem_type_set(long cPtr, tagCoordinateItem self, int value) {
    ((RoadData.CoordinateItem) get(cPtr)).type = value;
  }

  public static long new_tagCrossSectionItem__SWIG_0() {
    return put(new RoadData.CrossSectionItem());
  }

  public static void delete_tagCrossSectionItem(long cPtr) {
    remove(cPtr);
  }

  public static boolean tagCrossSectionItem_afterMileage_get(long cPtr, tagCrossSectionItem self) {
    return ((RoadData.CrossSectionItem) get(cPtr)).afterMileage;
  }

  public static void tagCrossSectionItem_afterMileage_set(long cPtr, tagCrossSectionItem self, boolean value) {
    ((RoadData.CrossSectionItem) get(cPtr)).afterMileage = value;
  }

  public static double tagCrossSectionItem_crossAngle_get(long cPtr, tagCrossSectionItem self) {
    return ((RoadData.CrossSectionItem) get(cPtr)).crossAngle;
  }

  public static void tagCrossSectionItem_crossAngle_set(long cPtr, tagCrossSectionItem self, double value) {
    ((RoadData.CrossSectionItem) get(cPtr)).crossAngle = value;
  }

  public static double tagCrossSectionItem_height_get(long cPtr, tagCrossSectionItem self) {
    return ((RoadData.CrossSectionItem) get(cPtr)).height;
  }

  public static void tagCrossSectionItem_height_set(long cPtr, tagCrossSectionItem self, double value) {
    ((RoadData.CrossSectionItem) get(cPtr)).height = value;
  }

  public static double tagCrossSectionItem_mileage_get(long cPtr, tagCrossSectionItem self) {
    return ((RoadData.CrossSectionItem) get(cPtr)).mileage;
  }

  public static void tagCrossSectionItem_mileage_set(long cPtr, tagCrossSectionItem self, double value) {
    ((RoadData.CrossSectionItem) get(cPtr)).mileage = value;
  }

  public static double tagCrossSectionItem_offset_get(long cPtr, tagCrossSectionItem self) {
    return ((RoadData.CrossSectionItem) get(cPtr)).offset;
  }

  public static void tagCrossSectionItem_offset_set(long cPtr, tagCrossSectionItem self, double value) {
    ((RoadData.CrossSectionItem) get(cPtr)).offset = value;
  }

  public static boolean tagCrossSectionItem_forward_get(long cPtr, tagCrossSectionItem self) {
    return ((RoadData.CrossSectionItem) get(cPtr)).forward;
  }

  public static void tagCrossSectionItem_forward_set(long cPtr, tagCrossSectionItem self, boolean value) {
    ((RoadData.CrossSectionItem) get(cPtr)).forward = value;
  }

  public static long new_tagElementItem() {
    return put(new RoadData.ElementItem());
  }

  public static void delete_tagElementItem(long cPtr) {
    remove(cPtr);
  }

  public static double tagElementItem_azimuth_get(long cPtr, tagElementItem self) {
    return ((RoadData.ElementItem) get(cPtr)).azimuth;
  }

  public static void tagElementItem_azimuth_set(long cPtr, tagElementItem self, double value) {
    ((RoadData.ElementItem) get(cPtr)).azimuth = value;
  }

  public static boolean tagElementItem_directionR_get(long cPtr, tagElementItem self) {
    return ((RoadData.ElementItem) get(cPtr)).directionR;
  }

  public static void tagElementItem_directionR_set(long cPtr, tagElementItem self, boolean value) {
    ((RoadData.ElementItem) get(cPtr)).directionR = value;
  }

  public static double tagElementItem_east_get(long cPtr, tagElementItem self) {
    return ((RoadData.ElementItem) get(cPtr)).east;
  }

  public static void tagElementItem_east_set(long cPtr, tagElementItem self, double value) {
    ((RoadData.ElementItem) get(cPtr)).east = value;
  }

  public static double tagElementItem_endRadius_get(long cPtr, tagElementItem self) {
    return ((RoadData.ElementItem) get(cPtr)).endRadius;
  }

  public static void tagElementItem_endRadius_set(long cPtr, tagElementItem self, double value) {
    ((RoadData.ElementItem) get(cPtr)).endRadius = value;
  }

  public static boolean tagElementItem_error_get(long cPtr, tagElementItem self) {
    return ((RoadData.ElementItem) get(cPtr)).error;
  }

  public static void tagElementItem_error_set(long cPtr, tagElementItem self, boolean value) {
    ((RoadData.ElementItem) get(cPtr)).error = value;
  }

  public static double tagElementItem_length_get(long cPtr, tagElementItem self) {
    return ((RoadData.ElementItem) get(cPtr)).length;
  }

  public static void tagElementItem_length_set(long cPtr, tagElementItem self, double value) {
    ((RoadData.ElementItem) get(cPtr)).length = value;
  }

  public static double tagElementItem_mileage_get(long cPtr, tagElementItem self) {
    return ((RoadData.ElementItem) get(cPtr)).mileage;
  }

  public static void tagElementItem_mileage_set(long cPtr, tagElementItem self, double value) {
    ((RoadData.ElementItem) get(cPtr)).mileage = value;
  }

  public static String tagElementItem_name_get(long cPtr, tagElementItem self) {
    return ((RoadData.ElementItem) get(cPtr)).name;
  }

  public static void tagElementItem_name_set(long cPtr, tagElementItem self, String value) {
    ((RoadData.ElementItem) get(cPtr)).name = value;
  }

  public static double tagElementItem_north_get(long cPtr, tagElementItem self) {
    return ((RoadData.ElementItem) get(cPtr)).north;
  }

  public static void tagElementItem_north_set(long cPtr, tagElementItem self, double value) {
    ((RoadData.ElementItem) get(cPtr)).north = value;
  }

  public static double tagElementItem_startRadius_get(long cPtr, tagElementItem self) {
    return ((RoadData.ElementItem) get(cPtr)).startRadius;
  }

  public static void tagElementItem_startRadius_set(long cPtr, tagElementItem self, double value) {
    ((RoadData.ElementItem) get(cPtr)).startRadius = value;
  }

  public static int tagElementItem_type_get(long cPtr, tagElementItem self) {
    return ((RoadData.ElementItem) get(cPtr)).type;
  }

  public static void tagElementItem_type_set(long cPtr, tagElementItem self, int value) {
    ((RoadData.ElementItem) get(cPtr)).type = value;
  }

  public static long new_tagPolylineItem() {
    return put(new RoadData.PolylineItem());
  }

  public static void delete_tagPolylineItem(long cPtr) {
    remove(cPtr);
  }

  public static double tagPolylineItem_azimuth_get(long cPtr, tagPolylineItem self) {
    RoadData.PolylineItem p = (RoadData.PolylineItem) get(cPtr);
    return p.inputType == tagPolylineItem.InputType.TYPE_START_END.getValue() ? lineAzimuth(p) : p.azimuth;
  }

  public static void tagPolylineItem_azimuth_set(long cPtr, tagPolylineItem self, double value) {
    ((RoadData.PolylineItem) get(cPtr)).azimuth = value;
  }

  public static boolean tagPolylineItem_connectPoint_get(long cPtr, tagPolylineItem self) {
    return ((RoadData.PolylineItem) get(cPtr)).connectPoint;
  }

  public static void tagPolylineItem_connectPoint_set(long cPtr, tagPolylineItem self, boolean value) {
    ((RoadData.PolylineItem) get(cPtr)).connectPoint = value;
  }

  public static double tagPolylineItem_endEast_get(long cPtr, tagPolylineItem self) {
    return ((RoadData.PolylineItem) get(cPtr)).endEast;
  }

  public static void tagPolylineItem_endEast_set(long cPtr, tagPolylineItem self, double value) {
    ((RoadData.PolylineItem) get(cPtr)).endEast = value;
  }

  public static double tagPolylineItem_endHeight_get(long cPtr, tagPolylineItem self) {
    return ((RoadData.PolylineItem) get(cPtr)).endHeight;
  }

  public static void tagPolylineItem_endHeight_set(long cPtr, tagPolylineItem self, double value) {
    ((RoadData.PolylineItem) get(cPtr)).endHeight = value;
  }

  public static String tagPolylineItem_endName_get(long cPtr, tagPolylineItem self) {
    return ((RoadData.PolylineItem) get(cPtr)).endName;
  }

  public static void tagPolylineItem_endName_set(long cPtr, tagPolylineItem self, String value) {
    ((RoadData.PolylineItem) get(cPtr)).endName = value;
  }

  public static double tagPolylineItem_endNorth_get(long cPtr, tagPolylineItem self) {
    return ((RoadData.PolylineItem) get(cPtr)).endNorth;
  }

  public static void tagPolylineItem_endNorth_set(long cPtr, tagPolylineItem self, double value) {
    ((RoadData.PolylineItem) get(cPtr)).endNorth = value;
  }

  public static double tagPolylineItem_heightDiff_get(long cPtr, tagPolylineItem self) {
    return ((RoadData.PolylineItem) get(cPtr)).heightDiff;
  }

  public static void tagPolylineItem_heightDiff_set(long cPtr, tagPolylineItem self, double value) {
    ((RoadData.PolylineItem) get(cPtr)).heightDiff = value;
  }

  public static int tagPolylineItem_inputType_get(long cPtr, tagPolylineItem self) {
    return ((RoadData.PolylineItem) get(cPtr)).inputType;
  }

  public static void tagPolylineItem_inputType_set(long cPtr, tagPolylineItem self, int value) {
    ((RoadData.PolylineItem) get(cPtr)).inputType = value;
  }

  public static double tagPolylineItem_length_get(long cPtr, tagPolylineItem self) {
    RoadData.PolylineItem p = (RoadData.PolylineItem) get(cPtr);
    return p.inputType == tagPolylineItem.InputType.TYPE_START_END.getValue() ? Math.hypot(p.endNorth - p.startNorth, p.endEast - p.startEast) : p.length;
  }

  public static void tagPolylineItem_length_set(long cPtr, tagPolylineItem self, double value) {
    ((RoadData.PolylineItem) get(cPtr)).length = value;
  }

  public static double tagPolylineItem_mileage_get(long cPtr, tagPolylineItem self) {
    return ((RoadData.PolylineItem) get(cPtr)).mileage;
  }

  public static void tagPolylineItem_mileage_set(long cPtr, tagPolylineItem self, double value) {
    ((RoadData.PolylineItem) get(cPtr)).mileage = value;
  }

  public static String tagPolylineItem_name_get(long cPtr, tagPolylineItem self) {
    return ((RoadData.PolylineItem) get(cPtr)).name;
  }

  public static void tagPolylineItem_name_set(long cPtr, tagPolylineItem self, String value) {
    ((RoadData.PolylineItem) get(cPtr)).name = value;
  }

  public static double tagPolylineItem_startEast_get(long cPtr, tagPolylineItem self) {
    return ((RoadData.PolylineItem) get(cPtr)).startEast;
  }

  public static void tagPolylineItem_startEast_set(long cPtr, tagPolylineItem self, double value) {
    ((RoadData.PolylineItem) get(cPtr)).startEast = value;
  }

  public static double tagPolylineItem_startHeight_get(long cPtr, tagPolylineItem self) {
    return ((RoadData.PolylineItem) get(cPtr)).startHeight;
  }

  public static void tagPolylineItem_startHeight_set(long cPtr, tagPolylineItem self, double value) {
    ((RoadData.PolylineItem) get(cPtr)).startHeight = value;
  }

  public static String tagPolylineItem_startName_get(long cPtr, tagPolylineItem self) {
    return ((RoadData.PolylineItem) get(cPtr)).startName;
  }

  public static void tagPolylineItem_startName_set(long cPtr, tagPolylineItem self, String value) {
    ((RoadData.PolylineItem) get(cPtr)).startName = value;
  }

  public static double tagPolylineItem_startNorth_get(long cPtr, tagPolylineItem self) {
    return ((RoadData.PolylineItem) get(cPtr)).startNorth;
  }

  public static void tagPolylineItem_startNorth_set(long cPtr, tagPolylineItem self, double value) {
    ((RoadData.PolylineItem) get(cPtr)).startNorth = value;
  }

  public static String tagPolylineItem_code_get(long cPtr, tagPolylineItem self) {
    return ((RoadData.PolylineItem) get(cPtr)).code;
  }

  public static void tagPolylineItem_code_set(long cPtr, tagPolylineItem self, String value) {
    ((RoadData.PolylineItem) get(cPtr)).code = value;
  }

  public static String tagPolylineItem_remark_get(long cPtr, tagPolylineItem self) {
    return ((RoadData.PolylineItem) get(cPtr)).remark;
  }

  public static void tagPolylineItem_remark_set(long cPtr, tagPolylineItem self, String value) {
    ((RoadData.PolylineItem) get(cPtr)).remark = value;
  }

  public static int tagPolylineItem_type_get(long cPtr, tagPolylineItem self) {
    return ((RoadData.PolylineItem) get(cPtr)).type;
  }

  public static void tagPolylineItem_type_set(long cPtr, tagPolylineItem self, int value) {
    ((RoadData.PolylineItem) get(cPtr)).type = value;
  }

  public static double tagPolylineItem_height_get(long cPtr, tagPolylineItem self) {
    return ((RoadData.PolylineItem) get(cPtr)).height;
  }

  public static void tagPolylineItem_height_set(long cPtr, tagPolylineItem self, double value) {
    ((RoadData.PolylineItem) get(cPtr)).height = value;
  }

  public static double tagPolylineItem_startDistance_get(long cPtr, tagPolylineItem self) {
    return ((RoadData.PolylineItem) get(cPtr)).startDistance;
  }

  public static void tagPolylineItem_startDistance_set(long cPtr, tagPolylineItem self, double value) {
    ((RoadData.PolylineItem) get(cPtr)).startDistance = value;
  }

  public static double tagPolylineItem_backDistance_get(long cPtr, tagPolylineItem self) {
    return ((RoadData.PolylineItem) get(cPtr)).backDistance;
  }

  public static void tagPolylineItem_backDistance_set(long cPtr, tagPolylineItem self, double value) {
    ((RoadData.PolylineItem) get(cPtr)).backDistance = value;
  }

  public static double tagPolylineItem_offsetDistance_get(long cPtr, tagPolylineItem self) {
    return ((RoadData.PolylineItem) get(cPtr)).offsetDistance;
  }

  public static void tagPolylineItem_offsetDistance_set(long cPtr, tagPolylineItem self, double value) {
    ((RoadData.PolylineItem) get(cPtr)).offsetDistance = value;
  }

  public static long new_tagRoadBridgeItem() {
    return put(new RoadData.RoadBridgeItem());
  }

  public static void delete_tagRoadBridgeItem(long cPtr) {
    remove(cPtr);
  }

  public static boolean tagRoadBridgeItem_afterMileage_get(long cPtr, tagRoadBridgeItem self) {
    return ((RoadData.RoadBridgeItem) get(cPtr)).afterMileage;
  }

  public static void tagRoadBridgeItem_afterMileage_set(long cPtr, tagRoadBridgeItem self, boolean value) {
    ((RoadData.RoadBridgeItem) get(cPtr)).afterMileage = value;
  }

  public static double tagRoadBridgeItem_backWidth_get(long cPtr, tagRoadBridgeItem self) {
    return ((RoadData.RoadBridgeItem) get(cPtr)).backWidth;
  }

  public static void tagRoadBridgeItem_backWidth_set(long cPtr, tagRoadBridgeItem self, double value) {
    ((RoadData.RoadBridgeItem) get(cPtr)).backWidth = value;
  }

  public static int tagRoadBridgeItem_bridgeType_get(long cPtr, tagRoadBridgeItem self) {
    return ((RoadData.RoadBridgeItem) get(cPtr)).bridgeType;
  }

  public static void tagRoadBridgeItem_bridgeType_set(long cPtr, tagRoadBridgeItem self, int value) {
    ((RoadData.RoadBridgeItem) get(cPtr)).bridgeType = value;
  }

  public static double tagRoadBridgeItem_crossAngle_get(long cPtr, tagRoadBridgeItem self) {
    return ((RoadData.RoadBridgeItem) get(cPtr)).crossAngle;
  }

  public static void tagRoadBridgeItem_crossAngle_set(long cPtr, tagRoadBridgeItem self, double value) {
    ((RoadData.RoadBridgeItem) get(cPtr)).crossAngle = value;
  }

  public static double tagRoadBridgeItem_crossSlope_get(long cPtr, tagRoadBridgeItem self) {
    return ((RoadData.RoadBridgeItem) get(cPtr)).crossSlope;
  }

  public static void tagRoadBridgeItem_crossSlope_set(long cPtr, tagRoadBridgeItem self, double value) {
    ((RoadData.RoadBridgeItem) get(cPtr)).crossSlope = value;
  }

  public static double tagRoadBridgeItem_frontWidth_get(long cPtr, tagRoadBridgeItem self) {
    return ((RoadData.RoadBridgeItem) get(cPtr)).frontWidth;
  }

  public static void tagRoadBridgeItem_frontWidth_set(long cPtr, tagRoadBridgeItem self, double value) {
    ((RoadData.RoadBridgeItem) get(cPtr)).frontWidth = value;
  }

  public static boolean tagRoadBridgeItem_inputAzimuth_get(long cPtr, tagRoadBridgeItem self) {
    return ((RoadData.RoadBridgeItem) get(cPtr)).inputAzimuth;
  }

  public static void tagRoadBridgeItem_inputAzimuth_set(long cPtr, tagRoadBridgeItem self, boolean value) {
    ((RoadData.RoadBridgeItem) get(cPtr)).inputAzimuth = value;
  }

  public static double tagRoadBridgeItem_leftLength_get(long cPtr, tagRoadBridgeItem self) {
    return ((RoadData.RoadBridgeItem) get(cPtr)).leftLength;
  }

  public static void tagRoadBridgeItem_leftLength_set(long cPtr, tagRoadBridgeItem self, double value) {
    ((RoadData.RoadBridgeItem) get(cPtr)).leftLength = value;
  }

  public static double tagRoadBridgeItem_mileage_get(long cPtr, tagRoadBridgeItem self) {
    return ((RoadData.RoadBridgeItem) get(cPtr)).mileage;
  }

  public static void tagRoadBridgeItem_mileage_set(long cPtr, tagRoadBridgeItem self, double value) {
    ((RoadData.RoadBridgeItem) get(cPtr)).mileage = value;
  }

  public static String tagRoadBridgeItem_name_get(long cPtr, tagRoadBridgeItem self) {
    return ((RoadData.RoadBridgeItem) get(cPtr)).name;
  }

  public static void tagRoadBridgeItem_name_set(long cPtr, tagRoadBridgeItem self, String value) {
    ((RoadData.RoadBridgeItem) get(cPtr)).name = value;
  }

  public static String tagRoadBridgeItem_note_get(long cPtr, tagRoadBridgeItem self) {
    return ((RoadData.RoadBridgeItem) get(cPtr)).note;
  }

  public static void tagRoadBridgeItem_note_set(long cPtr, tagRoadBridgeItem self, String value) {
    ((RoadData.RoadBridgeItem) get(cPtr)).note = value;
  }

  public static double tagRoadBridgeItem_rightLength_get(long cPtr, tagRoadBridgeItem self) {
    return ((RoadData.RoadBridgeItem) get(cPtr)).rightLength;
  }

  public static void tagRoadBridgeItem_rightLength_set(long cPtr, tagRoadBridgeItem self, double value) {
    ((RoadData.RoadBridgeItem) get(cPtr)).rightLength = value;
  }

  public static double tagRoadBridgeItem_roadAzimuth_get(long cPtr, tagRoadBridgeItem self) {
    return ((RoadData.RoadBridgeItem) get(cPtr)).roadAzimuth;
  }

  public static void tagRoadBridgeItem_roadAzimuth_set(long cPtr, tagRoadBridgeItem self, double value) {
    ((RoadData.RoadBridgeItem) get(cPtr)).roadAzimuth = value;
  }

  public static double tagRoadBridgeItem_roadEast_get(long cPtr, tagRoadBridgeItem self) {
    return ((RoadData.RoadBridgeItem) get(cPtr)).roadEast;
  }

  public static void tagRoadBridgeItem_roadEast_set(long cPtr, tagRoadBridgeItem self, double value) {
    ((RoadData.RoadBridgeItem) get(cPtr)).roadEast = value;
  }

  public static double tagRoadBridgeItem_roadElevation_get(long cPtr, tagRoadBridgeItem self) {
    return ((RoadData.RoadBridgeItem) get(cPtr)).roadElevation;
  }

  public static void tagRoadBridgeItem_roadElevation_set(long cPtr, tagRoadBridgeItem self, double value) {
    ((RoadData.RoadBridgeItem) get(cPtr)).roadElevation = value;
  }

  public static double tagRoadBridgeItem_roadNorth_get(long cPtr, tagRoadBridgeItem self) {
    return ((RoadData.RoadBridgeItem) get(cPtr)).roadNorth;
  }

  public static void tagRoadBridgeItem_roadNorth_set(long cPtr, tagRoadBridgeItem self, double value) {
    ((RoadData.RoadBridgeItem) get(cPtr)).roadNorth = value;
  }

  public static long new_tagSectionNode__SWIG_0() {
    return put(new RoadData.SectionNode());
  }

  public static void delete_tagSectionNode(long cPtr) {
    remove(cPtr);
  }

  public static double tagSectionNode_height_get(long cPtr, tagSectionNode self) {
    return ((RoadData.SectionNode) get(cPtr)).height;
  }

  public static void tagSectionNode_height_set(long cPtr, tagSectionNode self, double value) {
    ((RoadData.SectionNode) get(cPtr)).height = value;
  }

  public static String tagSectionNode_nodeName_get(long cPtr, tagSectionNode self) {
    return ((RoadData.SectionNode) get(cPtr)).nodeName;
  }

  public static void tagSectionNode_nodeName_set(long cPtr, tagSectionNode self, String value) {
    ((RoadData.SectionNode) get(cPtr)).nodeName = value;
  }

  public static int tagSectionNode_nodeType_get(long cPtr, tagSectionNode self) {
    return ((RoadData.SectionNode) get(cPtr)).nodeType;
  }

  public static void tagSectionNode_nodeType_set(long cPtr, tagSectionNode self, int value) {
    ((RoadData.SectionNode) get(cPtr)).nodeType = value;
  }

  public static double tagSectionNode_offset_get(long cPtr, tagSectionNode self) {
    return ((RoadData.SectionNode) get(cPtr)).offset;
  }

  public static void tagSectionNode_offset_set(long cPtr, tagSectionNode self, double value) {
    ((RoadData.SectionNode) get(cPtr)).offset = value;
  }

  public static long new_tagSectionStakeResult() {
    return put(new RoadData.SectionStakeResult());
  }

  public static void delete_tagSectionStakeResult(long cPtr) {
    remove(cPtr);
  }

  public static double tagSectionStakeResult_designHeight_get(long cPtr, tagSectionStakeResult self) {
    return ((RoadData.SectionStakeResult) get(cPtr)).designHeight;
  }

  public static void tagSectionStakeResult_designHeight_set(long cPtr, tagSectionStakeResult self, double value) {
    ((RoadData.SectionStakeResult) get(cPtr)).designHeight = value;
  }

  public static double tagSectionStakeResult_detalFill_get(long cPtr, tagSectionStakeResult self) {
    return ((RoadData.SectionStakeResult) get(cPtr)).detalFill;
  }

  public static void tagSectionStakeResult_detalFill_set(long cPtr, tagSectionStakeResult self, double value) {
    ((RoadData.SectionStakeResult) get(cPtr)).detalFill = value;
  }

  public static double tagSectionStakeResult_detalH_get(long cPtr, tagSectionStakeResult self) {
    return ((RoadData.SectionStakeResult) get(cPtr)).detalH;
  }

  public static void tagSectionStakeResult_detalH_set(long cPtr, tagSectionStakeResult self, double value) {
    ((RoadData.SectionStakeResult) get(cPtr)).detalH = value;
  }

  public static double tagSectionStakeResult_detalR_get(long cPtr, tagSectionStakeResult self) {
    return ((RoadData.SectionStakeResult) get(cPtr)).detalR;
  }

  public static void tagSectionStakeResult_detalR_set(long cPtr, tagSectionStakeResult self, double value) {
    ((RoadData.SectionStakeResult) get(cPtr)).detalR = value;
  }

  public static double tagSectionStakeResult_detalRight_get(long cPtr, tagSectionStakeResult self) {
    return ((RoadData.SectionStakeResult) get(cPtr)).detalRight;
  }

  public static void tagSectionStakeResult_detalRight_set(long cPtr, tagSectionStakeResult self, double value) {
    ((RoadData.SectionStakeResult) get(cPtr)).detalRight = value;
  }

  public static double tagSectionStakeResult_detalUp_get(long cPtr, tagSectionStakeResult self) {
    return ((RoadData.SectionStakeResult) get(cPtr)).detalUp;
  }

  public static void tagSectionStakeResult_detalUp_set(long cPtr, tagSectionStakeResult self, double value) {
    ((RoadData.SectionStakeResult) get(cPtr)).detalUp = value;
  }

  public static int tagSectionStakeResult_fillIndex_get(long cPtr, tagSectionStakeResult self) {
    return ((RoadData.SectionStakeResult) get(cPtr)).fillIndex;
  }

  public static void tagSectionStakeResult_fillIndex_set(long cPtr, tagSectionStakeResult self, int value) {
    ((RoadData.SectionStakeResult) get(cPtr)).fillIndex = value;
  }

  public static int tagSectionStakeResult_rightIndex_get(long cPtr, tagSectionStakeResult self) {
    return ((RoadData.SectionStakeResult) get(cPtr)).rightIndex;
  }

  public static void tagSectionStakeResult_rightIndex_set(long cPtr, tagSectionStakeResult self, int value) {
    ((RoadData.SectionStakeResult) get(cPtr)).rightIndex = value;
  }

  public static int tagSectionStakeResult_upIndex_get(long cPtr, tagSectionStakeResult self) {
    return ((RoadData.SectionStakeResult) get(cPtr)).upIndex;
  }

  public static void tagSectionStakeResult_upIndex_set(long cPtr, tagSectionStakeResult self, int value) {
    ((RoadData.SectionStakeResult) get(cPtr)).upIndex = value;
  }

  public static double tagSectionStakeResult_slopeDistance_get(long cPtr, tagSectionStakeResult self) {
    return ((RoadData.SectionStakeResult) get(cPtr)).slopeDistance;
  }

  public static void tagSectionStakeResult_slopeDistance_set(long cPtr, tagSectionStakeResult self, double value) {
    ((RoadData.SectionStakeResult) get(cPtr)).slopeDistance = value;
  }

  public static long new_tagSlopeItem__SWIG_0() {
    return put(new RoadData.SlopeItem());
  }

  public static void delete_tagSlopeItem(long cPtr) {
    remove(cPtr);
  }

  public static int tagSlopeItem_mode_get(long cPtr, tagSlopeItem self) {
    return ((RoadData.SlopeItem) get(cPtr)).mode;
  }

  public static void tagSlopeItem_mode_set(long cPtr, tagSlopeItem self, int value) {
    ((RoadData.SlopeItem) get(cPtr)).mode = value;
  }

  public static double tagSlopeItem_slopeHeight_get(long cPtr, tagSlopeItem self) {
    return ((RoadData.SlopeItem) get(cPtr)).slopeHeight;
  }

  public static void tagSlopeItem_slopeHeight_set(long cPtr, tagSlopeItem self, double value) {
    ((RoadData.SlopeItem) get(cPtr)).slopeHeight = value;
  }

  public static double tagSlopeItem_slopeRatio_get(long cPtr, tagSlopeItem self) {
    return ((RoadData.SlopeItem) get(cPtr)).slopeRatio;
  }

  public static void tagSlopeItem_slopeRatio_set(long cPtr, tagSlopeItem self, double value) {
    ((RoadData.SlopeItem) get(cPtr)).slopeRatio = value;
  }

  public static double tagSlopeItem_width_get(long cPtr, tagSlopeItem self) {
    return ((RoadData.SlopeItem) get(cPtr)).width;
  }

  public static void tagSlopeItem_width_set(long cPtr, tagSlopeItem self, double value) {
    ((RoadData.SlopeItem) get(cPtr)).width = value;
  }

  public static long new_tagNodeNE() {
    return put(new RoadData.NodeNE());
  }

  public static void delete_tagNodeNE(long cPtr) {
    remove(cPtr);
  }

  public static double tagNodeNE_north_get(long cPtr, tagNodeNE self) {
    return ((RoadData.NodeNE) get(cPtr)).north;
  }

  public static void tagNodeNE_north_set(long cPtr, tagNodeNE self, double value) {
    ((RoadData.NodeNE) get(cPtr)).north = value;
  }

  public static double tagNodeNE_east_get(long cPtr, tagNodeNE self) {
    return ((RoadData.NodeNE) get(cPtr)).east;
  }

  public static void tagNodeNE_east_set(long cPtr, tagNodeNE self, double value) {
    ((RoadData.NodeNE) get(cPtr)).east = value;
  }

  public static double tagNodeNE_height_get(long cPtr, tagNodeNE self) {
    return ((RoadData.NodeNE) get(cPtr)).height;
  }

  public static void tagNodeNE_height_set(long cPtr, tagNodeNE self, double value) {
    ((RoadData.NodeNE) get(cPtr)).height = value;
  }

  public static long new_tagNodeText() {
    return put(new RoadData.NodeText());
  }

  public static void delete_tagNodeText(long cPtr) {
    remove(cPtr);
  }

  public static double tagNodeText_north_get(long cPtr, tagNodeText self) {
    return ((RoadData.NodeText) get(cPtr)).north;
  }

  public static void tagNodeText_north_set(long cPtr, tagNodeText self, double value) {
    ((RoadData.NodeText) get(cPtr)).north = value;
  }

  public static double tagNodeText_east_get(long cPtr, tagNodeText self) {
    return ((RoadData.NodeText) get(cPtr)).east;
  }

  public static void tagNodeText_east_set(long cPtr, tagNodeText self, double value) {
    ((RoadData.NodeText) get(cPtr)).east = value;
  }

  public static double tagNodeText_offset_get(long cPtr, tagNodeText self) {
    return ((RoadData.NodeText) get(cPtr)).offset;
  }

  public static void tagNodeText_offset_set(long cPtr, tagNodeText self, double value) {
    ((RoadData.NodeText) get(cPtr)).offset = value;
  }

  public static double tagNodeText_height_get(long cPtr, tagNodeText self) {
    return ((RoadData.NodeText) get(cPtr)).height;
  }

  public static void tagNodeText_height_set(long cPtr, tagNodeText self, double value) {
    ((RoadData.NodeText) get(cPtr)).height = value;
  }

  public static String tagNodeText_text_get(long cPtr, tagNodeText self) {
    return ((RoadData.NodeText) get(cPtr)).text;
  }

  public static void tagNodeText_text_set(long cPtr, tagNodeText self, String value) {
    ((RoadData.NodeText) get(cPtr)).text = value;
  }

  public static long new_tagRect() {
    return put(new RoadData.Rect());
  }

  public static void delete_tagRect(long cPtr) {
    remove(cPtr);
  }

  public static double tagRect_minNorth_get(long cPtr, tagRect self) {
    return ((RoadData.Rect) get(cPtr)).minNorth;
  }

  public static void tagRect_minNorth_set(long cPtr, tagRect self, double value) {
    ((RoadData.Rect) get(cPtr)).minNorth = value;
  }

  public static double tagRect_minEast_get(long cPtr, tagRect self) {
    return ((RoadData.Rect) get(cPtr)).minEast;
  }

  public static void tagRect_minEast_set(long cPtr, tagRect self, double value) {
    ((RoadData.Rect) get(cPtr)).minEast = value;
  }

  public static double tagRect_maxNorth_get(long cPtr, tagRect self) {
    return ((RoadData.Rect) get(cPtr)).maxNorth;
  }

  public static void tagRect_maxNorth_set(long cPtr, tagRect self, double value) {
    ((RoadData.Rect) get(cPtr)).maxNorth = value;
  }

  public static double tagRect_maxEast_get(long cPtr, tagRect self) {
    return ((RoadData.Rect) get(cPtr)).maxEast;
  }

  public static void tagRect_maxEast_set(long cPtr, tagRect self, double value) {
    ((RoadData.Rect) get(cPtr)).maxEast = value;
  }

  public static long new_tagStakeNode() {
    return put(new RoadData.StakeNode());
  }

  public static void delete_tagStakeNode(long cPtr) {
    remove(cPtr);
  }

  public static String tagStakeNode_name_get(long cPtr, tagStakeNode self) {
    return ((RoadData.StakeNode) get(cPtr)).name;
  }

  public static void tagStakeNode_name_set(long cPtr, tagStakeNode self, String value) {
    ((RoadData.StakeNode) get(cPtr)).name = value;
  }

  public static String tagStakeNode_code_get(long cPtr, tagStakeNode self) {
    return ((RoadData.StakeNode) get(cPtr)).code;
  }

  public static void tagStakeNode_code_set(long cPtr, tagStakeNode self, String value) {
    ((RoadData.StakeNode) get(cPtr)).code = value;
  }

  public static String tagStakeNode_mileageText_get(long cPtr, tagStakeNode self) {
    return ((RoadData.StakeNode) get(cPtr)).mileageText;
  }

  public static void tagStakeNode_mileageText_set(long cPtr, tagStakeNode self, String value) {
    ((RoadData.StakeNode) get(cPtr)).mileageText = value;
  }

  public static double tagStakeNode_mileage_get(long cPtr, tagStakeNode self) {
    return ((RoadData.StakeNode) get(cPtr)).mileage;
  }

  public static void tagStakeNode_mileage_set(long cPtr, tagStakeNode self, double value) {
    ((RoadData.StakeNode) get(cPtr)).mileage = value;
  }

  public static double tagStakeNode_north_get(long cPtr, tagStakeNode self) {
    return ((RoadData.StakeNode) get(cPtr)).north;
  }

  public static void tagStakeNode_north_set(long cPtr, tagStakeNode self, double value) {
    ((RoadData.StakeNode) get(cPtr)).north = value;
  }

  public static double tagStakeNode_east_get(long cPtr, tagStakeNode self) {
    return ((RoadData.StakeNode) get(cPtr)).east;
  }

  public static void tagStakeNode_east_set(long cPtr, tagStakeNode self, double value) {
    ((RoadData.StakeNode) get(cPtr)).east = value;
  }

  public static double tagStakeNode_height_get(long cPtr, tagStakeNode self) {
    return ((RoadData.StakeNode) get(cPtr)).height;
  }

  public static void tagStakeNode_height_set(long cPtr, tagStakeNode self, double value) {
    ((RoadData.StakeNode) get(cPtr)).height = value;
  }

  public static double tagStakeNode_offset_get(long cPtr, tagStakeNode self) {
    return ((RoadData.StakeNode) get(cPtr)).offset;
  }

  public static void tagStakeNode_offset_set(long cPtr, tagStakeNode self, double value) {
    ((RoadData.StakeNode) get(cPtr)).offset = value;
  }

  public static double tagStakeNode_azimuth_get(long cPtr, tagStakeNode self) {
    return ((RoadData.StakeNode) get(cPtr)).azimuth;
  }

  public static void tagStakeNode_azimuth_set(long cPtr, tagStakeNode self, double value) {
    ((RoadData.StakeNode) get(cPtr)).azimuth = value;
  }

  public static boolean tagStakeNode_afterMileage_get(long cPtr, tagStakeNode self) {
    return ((RoadData.StakeNode) get(cPtr)).afterMileage;
  }

  public static void tagStakeNode_afterMileage_set(long cPtr, tagStakeNode self, boolean value) {
    ((RoadData.StakeNode) get(cPtr)).afterMileage = value;
  }

  public static boolean tagStakeNode_staked_get(long cPtr, tagStakeNode self) {
    return ((RoadData.StakeNode) get(cPtr)).staked;
  }

  public static void tagStakeNode_staked_set(long cPtr, tagStakeNode self, boolean value) {
    ((RoadData.StakeNode) get(cPtr)).staked = value;
  }

  public static long new_tagBrokenChainItem() {
    return put(new RoadData.BrokenChainItem());
  }

  public static void delete_tagBrokenChainItem(long cPtr) {
    remove(cPtr);
  }

  public static double tagBrokenChainItem_beforeMileage_get(long cPtr, tagBrokenChainItem self) {
    return ((RoadData.BrokenChainItem) get(cPtr)).beforeMileage;
  }

  public static void tagBrokenChainItem_beforeMileage_set(long cPtr, tagBrokenChainItem self, double value) {
    ((RoadData.BrokenChainItem) get(cPtr)).beforeMileage = value;
  }

  public static double tagBrokenChainItem_afterMileage_get(long cPtr, tagBrokenChainItem self) {
    return ((RoadData.BrokenChainItem) get(cPtr)).afterMileage;
  }

  public static void tagBrokenChainItem_afterMileage_set(long cPtr, tagBrokenChainItem self, double value) {
    ((RoadData.BrokenChainItem) get(cPtr)).afterMileage = value;
  }

  public static long new_tagConicalSlopeItem() {
    return put(new RoadData.ConicalSlopeItem());
  }

  public static void delete_tagConicalSlopeItem(long cPtr) {
    remove(cPtr);
  }

  public static String tagConicalSlopeItem_name_get(long cPtr, tagConicalSlopeItem self) {
    return ((RoadData.ConicalSlopeItem) get(cPtr)).name;
  }

  public static void tagConicalSlopeItem_name_set(long cPtr, tagConicalSlopeItem self, String value) {
    ((RoadData.ConicalSlopeItem) get(cPtr)).name = value;
  }

  public static double tagConicalSlopeItem_mileage_get(long cPtr, tagConicalSlopeItem self) {
    return ((RoadData.ConicalSlopeItem) get(cPtr)).mileage;
  }

  public static void tagConicalSlopeItem_mileage_set(long cPtr, tagConicalSlopeItem self, double value) {
    ((RoadData.ConicalSlopeItem) get(cPtr)).mileage = value;
  }

  public static boolean tagConicalSlopeItem_mileageBack_get(long cPtr, tagConicalSlopeItem self) {
    return ((RoadData.ConicalSlopeItem) get(cPtr)).mileageBack;
  }

  public static void tagConicalSlopeItem_mileageBack_set(long cPtr, tagConicalSlopeItem self, boolean value) {
    ((RoadData.ConicalSlopeItem) get(cPtr)).mileageBack = value;
  }

  public static int tagConicalSlopeItem_locationType_get(long cPtr, tagConicalSlopeItem self) {
    return ((RoadData.ConicalSlopeItem) get(cPtr)).locationType;
  }

  public static void tagConicalSlopeItem_locationType_set(long cPtr, tagConicalSlopeItem self, int value) {
    ((RoadData.ConicalSlopeItem) get(cPtr)).locationType = value;
  }

  public static double tagConicalSlopeItem_intersectAngle_get(long cPtr, tagConicalSlopeItem self) {
    return ((RoadData.ConicalSlopeItem) get(cPtr)).intersectAngle;
  }

  public static void tagConicalSlopeItem_intersectAngle_set(long cPtr, tagConicalSlopeItem self, double value) {
    ((RoadData.ConicalSlopeItem) get(cPtr)).intersectAngle = value;
  }

  public static double tagConicalSlopeItem_topOffset_get(long cPtr, tagConicalSlopeItem self) {
    return ((RoadData.ConicalSlopeItem) get(cPtr)).topOffset;
  }

  public static void tagConicalSlopeItem_topOffset_set(long cPtr, tagConicalSlopeItem self, double value) {
    ((RoadData.ConicalSlopeItem) get(cPtr)).topOffset = value;
  }

  public static double tagConicalSlopeItem_topHeight_get(long cPtr, tagConicalSlopeItem self) {
    return ((RoadData.ConicalSlopeItem) get(cPtr)).topHeight;
  }

  public static void tagConicalSlopeItem_topHeight_set(long cPtr, tagConicalSlopeItem self, double value) {
    ((RoadData.ConicalSlopeItem) get(cPtr)).topHeight = value;
  }

  public static double tagConicalSlopeItem_height_get(long cPtr, tagConicalSlopeItem self) {
    return ((RoadData.ConicalSlopeItem) get(cPtr)).height;
  }

  public static void tagConicalSlopeItem_height_set(long cPtr, tagConicalSlopeItem self, double value) {
    ((RoadData.ConicalSlopeItem) get(cPtr)).height = value;
  }

  public static int tagConicalSlopeItem_slopeMode_get(long cPtr, tagConicalSlopeItem self) {
    return ((RoadData.ConicalSlopeItem) get(cPtr)).slopeMode;
  }

  public static void tagConicalSlopeItem_slopeMode_set(long cPtr, tagConicalSlopeItem self, int value) {
    ((RoadData.ConicalSlopeItem) get(cPtr)).slopeMode = value;
  }

  public static double tagConicalSlopeItem_slopeHorizontal_get(long cPtr, tagConicalSlopeItem self) {
    return ((RoadData.ConicalSlopeItem) get(cPtr)).slopeHorizontal;
  }

  public static void tagConicalSlopeItem_slopeHorizontal_set(long cPtr, tagConicalSlopeItem self, double value) {
    ((RoadData.ConicalSlopeItem) get(cPtr)).slopeHorizontal = value;
  }

  public static double tagConicalSlopeItem_slopeVertical_get(long cPtr, tagConicalSlopeItem self) {
    return ((RoadData.ConicalSlopeItem) get(cPtr)).slopeVertical;
  }

  public static void tagConicalSlopeItem_slopeVertical_set(long cPtr, tagConicalSlopeItem self, double value) {
    ((RoadData.ConicalSlopeItem) get(cPtr)).slopeVertical = value;
  }

  public static double tagConicalSlopeItem_distanceHorizontal_get(long cPtr, tagConicalSlopeItem self) {
    return ((RoadData.ConicalSlopeItem) get(cPtr)).distanceHorizontal;
  }

  public static void tagConicalSlopeItem_distanceHorizontal_set(long cPtr, tagConicalSlopeItem self, double value) {
    ((RoadData.ConicalSlopeItem) get(cPtr)).distanceHorizontal = value;
  }

  public static double tagConicalSlopeItem_distanceVertical_get(long cPtr, tagConicalSlopeItem self) {
    return ((RoadData.ConicalSlopeItem) get(cPtr)).distanceVertical;
  }

  public static void tagConicalSlopeItem_distanceVertical_set(long cPtr, tagConicalSlopeItem self, double value) {
    ((RoadData.ConicalSlopeItem) get(cPtr)).distanceVertical = value;
  }

  public static double tagConicalSlopeItem_north_get(long cPtr, tagConicalSlopeItem self) {
    return ((RoadData.ConicalSlopeItem) get(cPtr)).north;
  }

  public static void tagConicalSlopeItem_north_set(long cPtr, tagConicalSlopeItem self, double value) {
    ((RoadData.ConicalSlopeItem) get(cPtr)).north = value;
  }

  public static double tagConicalSlopeItem_east_get(long cPtr, tagConicalSlopeItem self) {
    return ((RoadData.ConicalSlopeItem) get(cPtr)).east;
  }

  public static void tagConicalSlopeItem_east_set(long cPtr, tagConicalSlopeItem self, double value) {
    ((RoadData.ConicalSlopeItem) get(cPtr)).east = value;
  }

  public static boolean tagConicalSlopeItem_roadPositioned_get(long cPtr, tagConicalSlopeItem self) {
    return ((RoadData.ConicalSlopeItem) get(cPtr)).roadPositioned;
  }

  public static void tagConicalSlopeItem_roadPositioned_set(long cPtr, tagConicalSlopeItem self, boolean value) {
    ((RoadData.ConicalSlopeItem) get(cPtr)).roadPositioned = value;
  }

  public static double tagConicalSlopeItem_roadNorth_get(long cPtr, tagConicalSlopeItem self) {
    return ((RoadData.ConicalSlopeItem) get(cPtr)).roadNorth;
  }

  public static void tagConicalSlopeItem_roadNorth_set(long cPtr, tagConicalSlopeItem self, double value) {
    ((RoadData.ConicalSlopeItem) get(cPtr)).roadNorth = value;
  }

  public static double tagConicalSlopeItem_roadEast_get(long cPtr, tagConicalSlopeItem self) {
    return ((RoadData.ConicalSlopeItem) get(cPtr)).roadEast;
  }

  public static void tagConicalSlopeItem_roadEast_set(long cPtr, tagConicalSlopeItem self, double value) {
    ((RoadData.ConicalSlopeItem) get(cPtr)).roadEast = value;
  }

  public static double tagConicalSlopeItem_roadAzimuth_get(long cPtr, tagConicalSlopeItem self) {
    return ((RoadData.ConicalSlopeItem) get(cPtr)).roadAzimuth;
  }

  public static void tagConicalSlopeItem_roadAzimuth_set(long cPtr, tagConicalSlopeItem self, double value) {
    ((RoadData.ConicalSlopeItem) get(cPtr)).roadAzimuth = value;
  }

  public static long new_tagIntersectItem() {
    return put(new RoadData.IntersectItem());
  }

  public static void delete_tagIntersectItem(long cPtr) {
    remove(cPtr);
  }

  public static String tagIntersectItem_name_get(long cPtr, tagIntersectItem self) {
    return ((RoadData.IntersectItem) get(cPtr)).name;
  }

  public static void tagIntersectItem_name_set(long cPtr, tagIntersectItem self, String value) {
    ((RoadData.IntersectItem) get(cPtr)).name = value;
  }

  public static double tagIntersectItem_north_get(long cPtr, tagIntersectItem self) {
    return ((RoadData.IntersectItem) get(cPtr)).north;
  }

  public static void tagIntersectItem_north_set(long cPtr, tagIntersectItem self, double value) {
    ((RoadData.IntersectItem) get(cPtr)).north = value;
  }

  public static double tagIntersectItem_east_get(long cPtr, tagIntersectItem self) {
    return ((RoadData.IntersectItem) get(cPtr)).east;
  }

  public static void tagIntersectItem_east_set(long cPtr, tagIntersectItem self, double value) {
    ((RoadData.IntersectItem) get(cPtr)).east = value;
  }

  public static double tagIntersectItem_radius_get(long cPtr, tagIntersectItem self) {
    return ((RoadData.IntersectItem) get(cPtr)).radius;
  }

  public static void tagIntersectItem_radius_set(long cPtr, tagIntersectItem self, double value) {
    ((RoadData.IntersectItem) get(cPtr)).radius = value;
  }

  public static double tagIntersectItem_spiralIn_get(long cPtr, tagIntersectItem self) {
    return ((RoadData.IntersectItem) get(cPtr)).spiralIn;
  }

  public static void tagIntersectItem_spiralIn_set(long cPtr, tagIntersectItem self, double value) {
    ((RoadData.IntersectItem) get(cPtr)).spiralIn = value;
  }

  public static double tagIntersectItem_spiralOut_get(long cPtr, tagIntersectItem self) {
    return ((RoadData.IntersectItem) get(cPtr)).spiralOut;
  }

  public static void tagIntersectItem_spiralOut_set(long cPtr, tagIntersectItem self, double value) {
    ((RoadData.IntersectItem) get(cPtr)).spiralOut = value;
  }

  public static double tagIntersectItem_parameterIn_get(long cPtr, tagIntersectItem self) {
    return ((RoadData.IntersectItem) get(cPtr)).parameterIn;
  }

  public static void tagIntersectItem_parameterIn_set(long cPtr, tagIntersectItem self, double value) {
    ((RoadData.IntersectItem) get(cPtr)).parameterIn = value;
  }

  public static double tagIntersectItem_parameterOut_get(long cPtr, tagIntersectItem self) {
    return ((RoadData.IntersectItem) get(cPtr)).parameterOut;
  }

  public static void tagIntersectItem_parameterOut_set(long cPtr, tagIntersectItem self, double value) {
    ((RoadData.IntersectItem) get(cPtr)).parameterOut = value;
  }

  public static double tagIntersectItem_mileage_get(long cPtr, tagIntersectItem self) {
    return ((RoadData.IntersectItem) get(cPtr)).mileage;
  }

  public static void tagIntersectItem_mileage_set(long cPtr, tagIntersectItem self, double value) {
    ((RoadData.IntersectItem) get(cPtr)).mileage = value;
  }

  public static boolean tagIntersectItem_inputLength_get(long cPtr, tagIntersectItem self) {
    return ((RoadData.IntersectItem) get(cPtr)).inputLength;
  }

  public static void tagIntersectItem_inputLength_set(long cPtr, tagIntersectItem self, boolean value) {
    ((RoadData.IntersectItem) get(cPtr)).inputLength = value;
  }

  public static double tagIntersectItem_lineLength_get(long cPtr, tagIntersectItem self) {
    return ((RoadData.IntersectItem) get(cPtr)).lineLength;
  }

  public static void tagIntersectItem_lineLength_set(long cPtr, tagIntersectItem self, double value) {
    ((RoadData.IntersectItem) get(cPtr)).lineLength = value;
  }

  public static boolean tagIntersectItem_clockwise_get(long cPtr, tagIntersectItem self) {
    return ((RoadData.IntersectItem) get(cPtr)).clockwise;
  }

  public static void tagIntersectItem_clockwise_set(long cPtr, tagIntersectItem self, boolean value) {
    ((RoadData.IntersectItem) get(cPtr)).clockwise = value;
  }

  public static double tagIntersectItem_startRadius_get(long cPtr, tagIntersectItem self) {
    return ((RoadData.IntersectItem) get(cPtr)).startRadius;
  }

  public static void tagIntersectItem_startRadius_set(long cPtr, tagIntersectItem self, double value) {
    ((RoadData.IntersectItem) get(cPtr)).startRadius = value;
  }

  public static long new_tagRoadSectionItem() {
    return put(new RoadData.RoadSectionItem());
  }

  public static void delete_tagRoadSectionItem(long cPtr) {
    remove(cPtr);
  }

  public static String tagRoadSectionItem_name_get(long cPtr, tagRoadSectionItem self) {
    return ((RoadData.RoadSectionItem) get(cPtr)).name;
  }

  public static void tagRoadSectionItem_name_set(long cPtr, tagRoadSectionItem self, String value) {
    ((RoadData.RoadSectionItem) get(cPtr)).name = value;
  }

  public static int tagRoadSectionItem_type_get(long cPtr, tagRoadSectionItem self) {
    return ((RoadData.RoadSectionItem) get(cPtr)).type;
  }

  public static void tagRoadSectionItem_type_set(long cPtr, tagRoadSectionItem self, int value) {
    ((RoadData.RoadSectionItem) get(cPtr)).type = value;
  }

  public static int tagRoadSectionItem_style_get(long cPtr, tagRoadSectionItem self) {
    return ((RoadData.RoadSectionItem) get(cPtr)).style;
  }

  public static void tagRoadSectionItem_style_set(long cPtr, tagRoadSectionItem self, int value) {
    ((RoadData.RoadSectionItem) get(cPtr)).style = value;
  }

  public static double tagRoadSectionItem_width_get(long cPtr, tagRoadSectionItem self) {
    return ((RoadData.RoadSectionItem) get(cPtr)).width;
  }

  public static void tagRoadSectionItem_width_set(long cPtr, tagRoadSectionItem self, double value) {
    ((RoadData.RoadSectionItem) get(cPtr)).width = value;
  }

  public static double tagRoadSectionItem_slope_get(long cPtr, tagRoadSectionItem self) {
    return ((RoadData.RoadSectionItem) get(cPtr)).slope;
  }

  public static void tagRoadSectionItem_slope_set(long cPtr, tagRoadSectionItem self, double value) {
    ((RoadData.RoadSectionItem) get(cPtr)).slope = value;
  }

  public static double tagRoadSectionItem_heightDiff_get(long cPtr, tagRoadSectionItem self) {
    return ((RoadData.RoadSectionItem) get(cPtr)).heightDiff;
  }

  public static void tagRoadSectionItem_heightDiff_set(long cPtr, tagRoadSectionItem self, double value) {
    ((RoadData.RoadSectionItem) get(cPtr)).heightDiff = value;
  }

  public static double tagRoadSectionItem_roadTooth_get(long cPtr, tagRoadSectionItem self) {
    return ((RoadData.RoadSectionItem) get(cPtr)).roadTooth;
  }

  public static void tagRoadSectionItem_roadTooth_set(long cPtr, tagRoadSectionItem self, double value) {
    ((RoadData.RoadSectionItem) get(cPtr)).roadTooth = value;
  }

  public static long new_tagSlopeCrossSectionItem() {
    return put(new RoadData.SlopeCrossSectionItem());
  }

  public static void delete_tagSlopeCrossSectionItem(long cPtr) {
    remove(cPtr);
  }

  public static double tagSlopeCrossSectionItem_mileage_get(long cPtr, tagSlopeCrossSectionItem self) {
    return ((RoadData.SlopeCrossSectionItem) get(cPtr)).mileage;
  }

  public static void tagSlopeCrossSectionItem_mileage_set(long cPtr, tagSlopeCrossSectionItem self, double value) {
    ((RoadData.SlopeCrossSectionItem) get(cPtr)).mileage = value;
  }

  public static long new_tagSuperHighItem() {
    return put(new RoadData.SuperHighItem());
  }

  public static void delete_tagSuperHighItem(long cPtr) {
    remove(cPtr);
  }

  public static double tagSuperHighItem_mileage_get(long cPtr, tagSuperHighItem self) {
    return ((RoadData.SuperHighItem) get(cPtr)).mileage;
  }

  public static void tagSuperHighItem_mileage_set(long cPtr, tagSuperHighItem self, double value) {
    ((RoadData.SuperHighItem) get(cPtr)).mileage = value;
  }

  public static double tagSuperHighItem_slope_get(long cPtr, tagSuperHighItem self) {
    return ((RoadData.SuperHighItem) get(cPtr)).slope;
  }

  public static void tagSuperHighItem_slope_set(long cPtr, tagSuperHighItem self, double value) {
    ((RoadData.SuperHighItem) get(cPtr)).slope = value;
  }

  public static int tagSuperHighItem_mode_get(long cPtr, tagSuperHighItem self) {
    return ((RoadData.SuperHighItem) get(cPtr)).mode;
  }

  public static void tagSuperHighItem_mode_set(long cPtr, tagSuperHighItem self, int value) {
    ((RoadData.SuperHighItem) get(cPtr)).mode = value;
  }

  public static long new_tagSuperWidenItem() {
    return put(new RoadData.SuperWidenItem());
  }

  public static void delete_tagSuperWidenItem(long cPtr) {
    remove(cPtr);
  }

  public static double tagSuperWidenItem_mileage_get(long cPtr, tagSuperWidenItem self) {
    return ((RoadData.SuperWidenItem) get(cPtr)).mileage;
  }

  public static void tagSuperWidenItem_mileage_set(long cPtr, tagSuperWidenItem self, double value) {
    ((RoadData.SuperWidenItem) get(cPtr)).mileage = value;
  }

  public static double tagSuperWidenItem_width_get(long cPtr, tagSuperWidenItem self) {
    return ((RoadData.SuperWidenItem) get(cPtr)).width;
  }

  public static void tagSuperWidenItem_width_set(long cPtr, tagSuperWidenItem self, double value) {
    ((RoadData.SuperWidenItem) get(cPtr)).width = value;
  }

  public static int tagSuperWidenItem_mode_get(long cPtr, tagSuperWidenItem self) {
    return ((RoadData.SuperWidenItem) get(cPtr)).mode;
  }

  public static void tagSuperWidenItem_mode_set(long cPtr, tagSuperWidenItem self, int value) {
    ((RoadData.SuperWidenItem) get(cPtr)).mode = value;
  }

  public static long new_tagVtcSectionItem() {
    return put(new RoadData.VtcSectionItem());
  }

  public static void delete_tagVtcSectionItem(long cPtr) {
    remove(cPtr);
  }

  public static double tagVtcSectionItem_mileage_get(long cPtr, tagVtcSectionItem self) {
    return ((RoadData.VtcSectionItem) get(cPtr)).mileage;
  }

  public static void tagVtcSectionItem_mileage_set(long cPtr, tagVtcSectionItem self, double value) {
    ((RoadData.VtcSectionItem) get(cPtr)).mileage = value;
  }

  public static boolean tagVtcSectionItem_afterMileage_get(long cPtr, tagVtcSectionItem self) {
    return ((RoadData.VtcSectionItem) get(cPtr)).afterMileage;
  }

  public static void tagVtcSectionItem_afterMileage_set(long cPtr, tagVtcSectionItem self, boolean value) {
    ((RoadData.VtcSectionItem) get(cPtr)).afterMileage = value;
  }

  public static double tagVtcSectionItem_height_get(long cPtr, tagVtcSectionItem self) {
    return ((RoadData.VtcSectionItem) get(cPtr)).height;
  }

  public static void tagVtcSectionItem_height_set(long cPtr, tagVtcSectionItem self, double value) {
    ((RoadData.VtcSectionItem) get(cPtr)).height = value;
  }

  public static double tagVtcSectionItem_radius_get(long cPtr, tagVtcSectionItem self) {
    return ((RoadData.VtcSectionItem) get(cPtr)).radius;
  }

  public static void tagVtcSectionItem_radius_set(long cPtr, tagVtcSectionItem self, double value) {
    ((RoadData.VtcSectionItem) get(cPtr)).radius = value;
  }

  public static double tagVtcSectionItem_curveLength_get(long cPtr, tagVtcSectionItem self) {
    return ((RoadData.VtcSectionItem) get(cPtr)).curveLength;
  }

  public static void tagVtcSectionItem_curveLength_set(long cPtr, tagVtcSectionItem self, double value) {
    ((RoadData.VtcSectionItem) get(cPtr)).curveLength = value;
  }

  public static boolean tagVtcSectionItem_curveLengthMode_get(long cPtr, tagVtcSectionItem self) {
    return ((RoadData.VtcSectionItem) get(cPtr)).curveLengthMode;
  }

  public static void tagVtcSectionItem_curveLengthMode_set(long cPtr, tagVtcSectionItem self, boolean value) {
    ((RoadData.VtcSectionItem) get(cPtr)).curveLengthMode = value;
  }

  public static double tagVtcSectionItem_slopeIn_get(long cPtr, tagVtcSectionItem self) {
    return ((RoadData.VtcSectionItem) get(cPtr)).slopeIn;
  }

  public static void tagVtcSectionItem_slopeIn_set(long cPtr, tagVtcSectionItem self, double value) {
    ((RoadData.VtcSectionItem) get(cPtr)).slopeIn = value;
  }

  public static double tagVtcSectionItem_slopeOut_get(long cPtr, tagVtcSectionItem self) {
    return ((RoadData.VtcSectionItem) get(cPtr)).slopeOut;
  }

  public static void tagVtcSectionItem_slopeOut_set(long cPtr, tagVtcSectionItem self, double value) {
    ((RoadData.VtcSectionItem) get(cPtr)).slopeOut = value;
  }

  public static double tagVtcSectionItem_tangentLength_get(long cPtr, tagVtcSectionItem self) {
    return ((RoadData.VtcSectionItem) get(cPtr)).tangentLength;
  }

  public static void tagVtcSectionItem_tangentLength_set(long cPtr, tagVtcSectionItem self, double value) {
    ((RoadData.VtcSectionItem) get(cPtr)).tangentLength = value;
  }

  public static long new_tagStakeResult() {
    return put(new RoadData.StakeResult());
  }

  public static void delete_tagStakeResult(long cPtr) {
    remove(cPtr);
  }

  public static String tagStakeResult_name_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).name;
  }

  public static void tagStakeResult_name_set(long cPtr, tagStakeResult self, String value) {
    ((RoadData.StakeResult) get(cPtr)).name = value;
  }

  public static int tagStakeResult_index_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).index;
  }

  public static void tagStakeResult_index_set(long cPtr, tagStakeResult self, int value) {
    ((RoadData.StakeResult) get(cPtr)).index = value;
  }

  public static double tagStakeResult_mileage_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).mileage;
  }

  public static void tagStakeResult_mileage_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).mileage = value;
  }

  public static boolean tagStakeResult_afterMileage_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).afterMileage;
  }

  public static void tagStakeResult_afterMileage_set(long cPtr, tagStakeResult self, boolean value) {
    ((RoadData.StakeResult) get(cPtr)).afterMileage = value;
  }

  public static double tagStakeResult_deltaMileage_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).deltaMileage;
  }

  public static void tagStakeResult_deltaMileage_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).deltaMileage = value;
  }

  public static double tagStakeResult_offset_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).offset;
  }

  public static void tagStakeResult_offset_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).offset = value;
  }

  public static double tagStakeResult_designOffset_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).designOffset;
  }

  public static void tagStakeResult_designOffset_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).designOffset = value;
  }

  public static double tagStakeResult_distance_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).distance;
  }

  public static void tagStakeResult_distance_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).distance = value;
  }

  public static double tagStakeResult_azimuth_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).azimuth;
  }

  public static void tagStakeResult_azimuth_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).azimuth = value;
  }

  public static double tagStakeResult_deltaNorth_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).deltaNorth;
  }

  public static void tagStakeResult_deltaNorth_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).deltaNorth = value;
  }

  public static double tagStakeResult_deltaEast_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).deltaEast;
  }

  public static void tagStakeResult_deltaEast_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).deltaEast = value;
  }

  public static double tagStakeResult_deltaHeight_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).deltaHeight;
  }

  public static void tagStakeResult_deltaHeight_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).deltaHeight = value;
  }

  public static double tagStakeResult_designHeight_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).designHeight;
  }

  public static void tagStakeResult_designHeight_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).designHeight = value;
  }

  public static double tagStakeResult_deltaForward_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).deltaForward;
  }

  public static void tagStakeResult_deltaForward_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).deltaForward = value;
  }

  public static double tagStakeResult_deltaRight_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).deltaRight;
  }

  public static void tagStakeResult_deltaRight_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).deltaRight = value;
  }

  public static double tagStakeResult_footNorth_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).footNorth;
  }

  public static void tagStakeResult_footNorth_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).footNorth = value;
  }

  public static double tagStakeResult_footEast_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).footEast;
  }

  public static void tagStakeResult_footEast_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).footEast = value;
  }

  public static boolean tagStakeResult_hasFootPoint_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).hasFootPoint;
  }

  public static void tagStakeResult_hasFootPoint_set(long cPtr, tagStakeResult self, boolean value) {
    ((RoadData.StakeResult) get(cPtr)).hasFootPoint = value;
  }

  public static boolean tagStakeResult_outOfRange_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).outOfRange;
  }

  public static void tagStakeResult_outOfRange_set(long cPtr, tagStakeResult self, boolean value) {
    ((RoadData.StakeResult) get(cPtr)).outOfRange = value;
  }

  public static double tagStakeResult_offsetDiff_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).offsetDiff;
  }

  public static void tagStakeResult_offsetDiff_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).offsetDiff = value;
  }

  public static double tagStakeResult_rawOffset_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).rawOffset;
  }

  public static void tagStakeResult_rawOffset_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).rawOffset = value;
  }

  public static double tagStakeResult_lineAzimuth_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).lineAzimuth;
  }

  public static void tagStakeResult_lineAzimuth_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).lineAzimuth = value;
  }

  public static double tagStakeResult_height_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).height;
  }

  public static void tagStakeResult_height_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).height = value;
  }

  public static double tagStakeResult_correctedDeltaNorth_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).correctedDeltaNorth;
  }

  public static void tagStakeResult_correctedDeltaNorth_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).correctedDeltaNorth = value;
  }

  public static double tagStakeResult_correctedDeltaEast_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).correctedDeltaEast;
  }

  public static void tagStakeResult_correctedDeltaEast_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).correctedDeltaEast = value;
  }

  public static double tagStakeResult_correctedAzimuth_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).correctedAzimuth;
  }

  public static void tagStakeResult_correctedAzimuth_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).correctedAzimuth = value;
  }

  public static double tagStakeResult_azimuthOffset_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).azimuthOffset;
  }

  public static void tagStakeResult_azimuthOffset_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).azimuthOffset = value;
  }

  public static double tagStakeResult_azimuthDiff_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).azimuthDiff;
  }

  public static void tagStakeResult_azimuthDiff_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).azimuthDiff = value;
  }

  public static double tagStakeResult_correction_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).correction;
  }

  public static void tagStakeResult_correction_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).correction = value;
  }

  public static double tagStakeResult_endNorth_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).endNorth;
  }

  public static void tagStakeResult_endNorth_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).endNorth = value;
  }

  public static double tagStakeResult_endEast_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).endEast;
  }

  public static void tagStakeResult_endEast_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).endEast = value;
  }

  public static boolean tagStakeResult_endpoint_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).endpoint;
  }

  public static void tagStakeResult_endpoint_set(long cPtr, tagStakeResult self, boolean value) {
    ((RoadData.StakeResult) get(cPtr)).endpoint = value;
  }

  public static double tagStakeResult_extendX_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).extendX;
  }

  public static void tagStakeResult_extendX_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).extendX = value;
  }

  public static double tagStakeResult_extendY_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).extendY;
  }

  public static void tagStakeResult_extendY_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).extendY = value;
  }

  public static boolean tagStakeResult_extended_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).extended;
  }

  public static void tagStakeResult_extended_set(long cPtr, tagStakeResult self, boolean value) {
    ((RoadData.StakeResult) get(cPtr)).extended = value;
  }

  public static double tagStakeResult_startDistance_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).startDistance;
  }

  public static void tagStakeResult_startDistance_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).startDistance = value;
  }

  public static double tagStakeResult_endDistance_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).endDistance;
  }

  public static void tagStakeResult_endDistance_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).endDistance = value;
  }

  public static double tagStakeResult_remainDistance_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).remainDistance;
  }

  public static void tagStakeResult_remainDistance_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).remainDistance = value;
  }

  public static double tagStakeResult_mileageRemain_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).mileageRemain;
  }

  public static void tagStakeResult_mileageRemain_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).mileageRemain = value;
  }

  public static double tagStakeResult_alongDistance_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).alongDistance;
  }

  public static void tagStakeResult_alongDistance_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).alongDistance = value;
  }

  public static double tagStakeResult_sideDistance_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).sideDistance;
  }

  public static void tagStakeResult_sideDistance_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).sideDistance = value;
  }

  public static double tagStakeResult_frontBackOffset_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).frontBackOffset;
  }

  public static void tagStakeResult_frontBackOffset_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).frontBackOffset = value;
  }

  public static double tagStakeResult_leftRightOffset_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).leftRightOffset;
  }

  public static void tagStakeResult_leftRightOffset_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).leftRightOffset = value;
  }

  public static double tagStakeResult_pegDistance_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).pegDistance;
  }

  public static void tagStakeResult_pegDistance_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).pegDistance = value;
  }

  public static double tagStakeResult_pegHeight_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).pegHeight;
  }

  public static void tagStakeResult_pegHeight_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).pegHeight = value;
  }

  public static double tagStakeResult_crossDistance_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).crossDistance;
  }

  public static void tagStakeResult_crossDistance_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).crossDistance = value;
  }

  public static double tagStakeResult_crossHeight_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).crossHeight;
  }

  public static void tagStakeResult_crossHeight_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).crossHeight = value;
  }

  public static double tagStakeResult_relativeX_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).relativeX;
  }

  public static void tagStakeResult_relativeX_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).relativeX = value;
  }

  public static double tagStakeResult_relativeY_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).relativeY;
  }

  public static void tagStakeResult_relativeY_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).relativeY = value;
  }

  public static double tagStakeResult_relativeAngle_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).relativeAngle;
  }

  public static void tagStakeResult_relativeAngle_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).relativeAngle = value;
  }

  public static double tagStakeResult_screenX_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).screenX;
  }

  public static void tagStakeResult_screenX_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).screenX = value;
  }

  public static double tagStakeResult_screenY_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).screenY;
  }

  public static void tagStakeResult_screenY_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).screenY = value;
  }

  public static double tagStakeResult_shiftX_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).shiftX;
  }

  public static void tagStakeResult_shiftX_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).shiftX = value;
  }

  public static double tagStakeResult_shiftY_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).shiftY;
  }

  public static void tagStakeResult_shiftY_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).shiftY = value;
  }

  public static double tagStakeResult_offsetX_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).offsetX;
  }

  public static void tagStakeResult_offsetX_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).offsetX = value;
  }

  public static double tagStakeResult_offsetY_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).offsetY;
  }

  public static void tagStakeResult_offsetY_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).offsetY = value;
  }

  public static boolean tagStakeResult_skewFlag_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).skewFlag;
  }

  public static void tagStakeResult_skewFlag_set(long cPtr, tagStakeResult self, boolean value) {
    ((RoadData.StakeResult) get(cPtr)).skewFlag = value;
  }

  public static boolean tagStakeResult_left_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).left;
  }

  public static void tagStakeResult_left_set(long cPtr, tagStakeResult self, boolean value) {
    ((RoadData.StakeResult) get(cPtr)).left = value;
  }

  public static double tagStakeResult_rawDeltaN_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).rawDeltaN;
  }

  public static void tagStakeResult_rawDeltaN_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).rawDeltaN = value;
  }

  public static double tagStakeResult_centerDeltaNorth_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).centerDeltaNorth;
  }

  public static void tagStakeResult_centerDeltaNorth_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).centerDeltaNorth = value;
  }

  public static double tagStakeResult_centerDeltaEast_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).centerDeltaEast;
  }

  public static void tagStakeResult_centerDeltaEast_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).centerDeltaEast = value;
  }

  public static boolean tagStakeResult_designReversed_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).designReversed;
  }

  public static void tagStakeResult_designReversed_set(long cPtr, tagStakeResult self, boolean value) {
    ((RoadData.StakeResult) get(cPtr)).designReversed = value;
  }

  public static double tagStakeResult_designMileage_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).designMileage;
  }

  public static void tagStakeResult_designMileage_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).designMileage = value;
  }

  public static double tagStakeResult_rawDeltaE_get(long cPtr, tagStakeResult self) {
    return ((RoadData.StakeResult) get(cPtr)).rawDeltaE;
  }

  public static void tagStakeResult_rawDeltaE_set(long cPtr, tagStakeResult self, double value) {
    ((RoadData.StakeResult) get(cPtr)).rawDeltaE = value;
  }

  public static long new_CRoadDesignManage() {
    return put(new RoadEngine.Road());
  }

  public static void delete_CRoadDesignManage(long cPtr) {
    remove(cPtr);
  }

  public static long new_CStakeRoadManage() {
    return put(new RoadEngine.Road());
  }

  public static void delete_CStakeRoadManage(long cPtr) {
    remove(cPtr);
  }

  public static long CStakeRoadManage_SWIGUpcast(long cPtr) {
    return cPtr;
  }

  public static long new_CStakeCurveManage() {
    return put(new RoadEngine.Road());
  }

  public static void delete_CStakeCurveManage(long cPtr) {
    remove(cPtr);
  }

  public static long CStakeCurveManage_SWIGUpcast(long cPtr) {
    return cPtr;
  }

  public static boolean CRoadDesignManage_addBrokenChainItem__SWIG_1(long cPtr, CRoadDesignManage self, long itemPtr, tagBrokenChainItem item) {
    RoadEngine.Road r = road(cPtr);
    r.chains.add(((RoadData.BrokenChainItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_getBrokenChainItem(long cPtr, CRoadDesignManage self, int index, long itemPtr, tagBrokenChainItem item) {
    RoadEngine.Road r = road(cPtr);
    if (!valid(r.chains, index)) {
      return false;
    }
    ((RoadData.BrokenChainItem) get(itemPtr)).set(r.chains.get(index));
    return true;
  }

  public static boolean CRoadDesignManage_addConicalSlopeItem__SWIG_1(long cPtr, CRoadDesignManage self, long itemPtr, tagConicalSlopeItem item) {
    RoadEngine.Road r = road(cPtr);
    r.conicals.add(((RoadData.ConicalSlopeItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_getConicalSlopeItem(long cPtr, CRoadDesignManage self, int index, long itemPtr, tagConicalSlopeItem item) {
    RoadEngine.Road r = road(cPtr);
    if (!valid(r.conicals, index)) {
      return false;
    }
    ((RoadData.ConicalSlopeItem) get(itemPtr)).set(r.conicals.get(index));
    return true;
  }

  public static boolean CRoadDesignManage_setConicalSlopeItem(long cPtr, CRoadDesignManage self, int index, long itemPtr, tagConicalSlopeItem item) {
    RoadEngine.Road r = road(cPtr);
    if (!valid(r.conicals, index)) {
      return false;
    }
    r.conicals.set(index, ((RoadData.ConicalSlopeItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_addCoordinateItem__SWIG_0(long cPtr, CRoadDesignManage self, long itemPtr, tagCoordinateItem item, int index) {
    RoadEngine.Road r = road(cPtr);
    if (index < 0) index = r.coordinates.size();
    if (index > r.coordinates.size()) {
      return false;
    }
    r.coordinates.add(index, ((RoadData.CoordinateItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_addCoordinateItem__SWIG_1(long cPtr, CRoadDesignManage self, long itemPtr, tagCoordinateItem item) {
    RoadEngine.Road r = road(cPtr);
    r.coordinates.add(((RoadData.CoordinateItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_getCoordinateItem(long cPtr, CRoadDesignManage self, int index, long itemPtr, tagCoordinateItem item) {
    RoadEngine.Road r = road(cPtr);
    if (!valid(r.coordinates, index)) {
      return false;
    }
    ((RoadData.CoordinateItem) get(itemPtr)).set(r.coordinates.get(index));
    return true;
  }

  public static boolean CRoadDesignManage_setCoordinateItem(long cPtr, CRoadDesignManage self, int index, long itemPtr, tagCoordinateItem item) {
    RoadEngine.Road r = road(cPtr);
    if (!valid(r.coordinates, index)) {
      return false;
    }
    r.coordinates.set(index, ((RoadData.CoordinateItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_removeCoordinateItem(long cPtr, CRoadDesignManage self, int index) {
    RoadEngine.Road r = road(cPtr);
    if (!valid(r.coordinates, index)) {
      return false;
    }
    r.coordinates.remove(index);
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_addElementItem__SWIG_0(long cPtr, CRoadDesignManage self, long itemPtr, tagElementItem item, int index) {
    RoadEngine.Road r = road(cPtr);
    if (index < 0) index = r.elements.size();
    if (index > r.elements.size()) {
      return false;
    }
    r.elements.add(index, ((RoadData.ElementItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_addElementItem__SWIG_1(long cPtr, CRoadDesignManage self, long itemPtr, tagElementItem item) {
    RoadEngine.Road r = road(cPtr);
    r.elements.add(((RoadData.ElementItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_getElementItem__SWIG_1(long cPtr, CRoadDesignManage self, int index, long itemPtr, tagElementItem item) {
    RoadEngine.Road r = road(cPtr);
    if (!valid(r.elements, index)) {
      return false;
    }
    ((RoadData.ElementItem) get(itemPtr)).set(r.elements.get(index));
    return true;
  }

  public static boolean CRoadDesignManage_setElementItem(long cPtr, CRoadDesignManage self, int index, long itemPtr, tagElementItem item) {
    RoadEngine.Road r = road(cPtr);
    if (!valid(r.elements, index)) {
      return false;
    }
    r.elements.set(index, ((RoadData.ElementItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_removeElementItem(long cPtr, CRoadDesignManage self, int index) {
    RoadEngine.Road r = road(cPtr);
    if (!valid(r.elements, index)) {
      return false;
    }
    r.elements.remove(index);
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_addIntersectItem__SWIG_0(long cPtr, CRoadDesignManage self, long itemPtr, tagIntersectItem item, int index) {
    RoadEngine.Road r = road(cPtr);
    if (index < 0) index = r.intersects.size();
    if (index > r.intersects.size()) {
      return false;
    }
    r.intersects.add(index, ((RoadData.IntersectItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_addIntersectItem__SWIG_1(long cPtr, CRoadDesignManage self, long itemPtr, tagIntersectItem item) {
    RoadEngine.Road r = road(cPtr);
    r.intersects.add(((RoadData.IntersectItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_getIntersectItem__SWIG_1(long cPtr, CRoadDesignManage self, int index, long itemPtr, tagIntersectItem item) {
    RoadEngine.Road r = road(cPtr);
    if (!valid(r.intersects, index)) {
      return false;
    }
    ((RoadData.IntersectItem) get(itemPtr)).set(r.intersects.get(index));
    return true;
  }

  public static boolean CRoadDesignManage_setIntersectItem(long cPtr, CRoadDesignManage self, int index, long itemPtr, tagIntersectItem item) {
    RoadEngine.Road r = road(cPtr);
    if (!valid(r.intersects, index)) {
      return false;
    }
    r.intersects.set(index, ((RoadData.IntersectItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_removeIntersectItem(long cPtr, CRoadDesignManage self, int index) {
    RoadEngine.Road r = road(cPtr);
    if (!valid(r.intersects, index)) {
      return false;
    }
    r.intersects.remove(index);
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_addRoadBridgeItem__SWIG_1(long cPtr, CRoadDesignManage self, long itemPtr, tagRoadBridgeItem item) {
    RoadEngine.Road r = road(cPtr);
    r.bridges.add(((RoadData.RoadBridgeItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_getRoadBridgeItem(long cPtr, CRoadDesignManage self, int index, long itemPtr, tagRoadBridgeItem item) {
    RoadEngine.Road r = road(cPtr);
    if (!valid(r.bridges, index)) {
      return false;
    }
    ((RoadData.RoadBridgeItem) get(itemPtr)).set(r.bridges.get(index));
    return true;
  }

  public static boolean CRoadDesignManage_setRoadBridgeItem(long cPtr, CRoadDesignManage self, int index, long itemPtr, tagRoadBridgeItem item) {
    RoadEngine.Road r = road(cPtr);
    if (!valid(r.bridges, index)) {
      return false;
    }
    r.bridges.set(index, ((RoadData.RoadBridgeItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_addVtcSectionItem__SWIG_0(long cPtr, CRoadDesignManage self, long itemPtr, tagVtcSectionItem item, int index) {
    RoadEngine.Road r = road(cPtr);
    if (index < 0) index = r.vtcs.size();
    if (index > r.vtcs.size()) {
      return false;
    }
    r.vtcs.add(index, ((RoadData.VtcSectionItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_addVtcSectionItem__SWIG_1(long cPtr, CRoadDesignManage self, long itemPtr, tagVtcSectionItem item) {
    RoadEngine.Road r = road(cPtr);
    r.vtcs.add(((RoadData.VtcSectionItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_getVtcSectionItem(long cPtr, CRoadDesignManage self, int index, long itemPtr, tagVtcSectionItem item) {
    RoadEngine.Road r = road(cPtr);
    r.updateProfile();
    if (!valid(r.vtcs, index)) {
      return false;
    }
    ((RoadData.VtcSectionItem) get(itemPtr)).set(r.vtcs.get(index));
    return true;
  }

  public static boolean CRoadDesignManage_setVtcSectionItem(long cPtr, CRoadDesignManage self, int index, long itemPtr, tagVtcSectionItem item) {
    RoadEngine.Road r = road(cPtr);
    if (!valid(r.vtcs, index)) {
      return false;
    }
    r.vtcs.set(index, ((RoadData.VtcSectionItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_removeVtcSectionItem(long cPtr, CRoadDesignManage self, int index) {
    RoadEngine.Road r = road(cPtr);
    if (!valid(r.vtcs, index)) {
      return false;
    }
    r.vtcs.remove(index);
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_addRoadSectionItem__SWIG_0(long cPtr, CRoadDesignManage self, boolean bLeft, long itemPtr, tagRoadSectionItem item, int index) {
    RoadEngine.Road r = road(cPtr);
    ArrayList<RoadData.RoadSectionItem> l = r.sections(bLeft);
    if (index < 0) index = l.size();
    if (index > l.size()) {
      return false;
    }
    l.add(index, ((RoadData.RoadSectionItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_addRoadSectionItem__SWIG_1(long cPtr, CRoadDesignManage self, boolean bLeft, long itemPtr, tagRoadSectionItem item) {
    RoadEngine.Road r = road(cPtr);
    r.sections(bLeft).add(((RoadData.RoadSectionItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_getRoadSectionItem(long cPtr, CRoadDesignManage self, boolean bLeft, int index, long itemPtr, tagRoadSectionItem item) {
    ArrayList<RoadData.RoadSectionItem> l = road(cPtr).sections(bLeft);
    if (!valid(l, index)) {
      return false;
    }
    ((RoadData.RoadSectionItem) get(itemPtr)).set(l.get(index));
    return true;
  }

  public static boolean CRoadDesignManage_setRoadSectionItem(long cPtr, CRoadDesignManage self, boolean bLeft, int index, long itemPtr, tagRoadSectionItem item) {
    RoadEngine.Road r = road(cPtr);
    ArrayList<RoadData.RoadSectionItem> l = r.sections(bLeft);
    if (!valid(l, index)) {
      return false;
    }
    l.set(index, ((RoadData.RoadSectionItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_removeRoadSectionItem(long cPtr, CRoadDesignManage self, boolean bLeft, int index) {
    RoadEngine.Road r = road(cPtr);
    ArrayList<RoadData.RoadSectionItem> l = r.sections(bLeft);
    if (!valid(l, index)) {
      return false;
    }
    l.remove(index);
    r.changed();
    return true;
  }

  public static void CRoadDesignManage_clearRoadSection__SWIG_1(long cPtr, CRoadDesignManage self, boolean bLeft) {
    road(cPtr).sections(bLeft).clear();
    road(cPtr).changed();
  }

  public static int CRoadDesignManage_getRoadSectionCount__SWIG_0(long cPtr, CRoadDesignManage self) {
    return road(cPtr).leftSections.size() + road(cPtr).rightSections.size();
  }

  public static int CRoadDesignManage_getRoadSectionCount__SWIG_1(long cPtr, CRoadDesignManage self, boolean bLeft) {
    return road(cPtr).sections(bLeft).size();
  }

  public static void CRoadDesignManage_resetSymmetrySection(long cPtr, CRoadDesignManage self, boolean bLeftSide) {
    RoadEngine.Road r = road(cPtr);
    ArrayList<RoadData.RoadSectionItem> to = r.sections(!bLeftSide);
    to.clear();
    for (RoadData.RoadSectionItem s : r.sections(bLeftSide)) {
      to.add(s.copy());
    }
    r.changed();
  }

  public static boolean CRoadDesignManage_addSlopeCrossSectionItem__SWIG_0(long cPtr, CRoadDesignManage self, boolean bCutSide, boolean bLeftSide, long itemPtr, tagSlopeCrossSectionItem item, int index) {
    RoadEngine.Road r = road(cPtr);
    ArrayList<RoadData.SlopeCrossSectionItem> l = r.slopeList(bCutSide, bLeftSide);
    if (index < 0) index = l.size();
    if (index > l.size()) {
      return false;
    }
    l.add(index, ((RoadData.SlopeCrossSectionItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_addSlopeCrossSectionItem__SWIG_1(long cPtr, CRoadDesignManage self, boolean bCutSide, boolean bLeftSide, long itemPtr, tagSlopeCrossSectionItem item) {
    RoadEngine.Road r = road(cPtr);
    r.slopeList(bCutSide, bLeftSide).add(((RoadData.SlopeCrossSectionItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_getSlopeCrossSectionItem(long cPtr, CRoadDesignManage self, boolean bCutSide, boolean bLeftSide, int index, long itemPtr, tagSlopeCrossSectionItem item) {
    ArrayList<RoadData.SlopeCrossSectionItem> l = road(cPtr).slopeList(bCutSide, bLeftSide);
    if (!valid(l, index)) {
      return false;
    }
    ((RoadData.SlopeCrossSectionItem) get(itemPtr)).set(l.get(index));
    return true;
  }

  public static boolean CRoadDesignManage_setSlopeCrossSectionItem(long cPtr, CRoadDesignManage self, boolean bCutSide, boolean bLeftSide, int index, long itemPtr, tagSlopeCrossSectionItem item) {
    RoadEngine.Road r = road(cPtr);
    ArrayList<RoadData.SlopeCrossSectionItem> l = r.slopeList(bCutSide, bLeftSide);
    if (!valid(l, index)) {
      return false;
    }
    l.set(index, ((RoadData.SlopeCrossSectionItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_removeSlopeCrossSectionItem(long cPtr, CRoadDesignManage self, boolean bCutSide, boolean bLeftSide, int index) {
    RoadEngine.Road r = road(cPtr);
    ArrayList<RoadData.SlopeCrossSectionItem> l = r.slopeList(bCutSide, bLeftSide);
    if (!valid(l, index)) {
      return false;
    }
    l.remove(index);
    r.changed();
    return true;
  }

  public static int CRoadDesignManage_getSlopeCrossSectionCount__SWIG_0(long cPtr, CRoadDesignManage self) {
    int n = 0;
    for (ArrayList<RoadData.SlopeCrossSectionItem> l : road(cPtr).slopes) {
      n += l.size();
    }
    return n;
  }

  public static int CRoadDesignManage_getSlopeCrossSectionCount__SWIG_1(long cPtr, CRoadDesignManage self, boolean bCutSide, boolean bLeftSide) {
    return road(cPtr).slopeList(bCutSide, bLeftSide).size();
  }

  public static boolean CRoadDesignManage_addCrossSectionItem(long cPtr, CRoadDesignManage self, long itemPtr, tagCrossSectionItem item) {
    RoadEngine.Road r = road(cPtr);
    r.crossSections.add(((RoadData.CrossSectionItem) get(itemPtr)).copy());
    r.changed();
    return true;
  }

  public static boolean CRoadDesignManage_getCrossSectionItem__SWIG_0(long cPtr, CRoadDesignManage self, int index, long itemPtr, tagCrossSectionItem item) {
    RoadEngine.Road r = road(cPtr);
    if (!valid(r.crossSections, index)) {
      return false;
    }
    ((RoadData.CrossSectionItem) get(itemPtr)).set(r.crossSections.get(index));
    return true;
  }

  public static long CRoadDesignManage_getCrossSectionItem__SWIG_1(long cPtr, CRoadDesignManage self, double fMileage, boolean bLeftSide) {
    RoadEngine.Road r = road(cPtr);
    int index = nearestCrossSection(r, fMileage, bLeftSide);
    return put(index >= 0 ? r.crossSections.get(index).copy() : r.sectionAt(fMileage, bLeftSide, Double.NaN));
  }

  public static int CRoadDesignManage_getNearestCrossSectionIndex(long cPtr, CRoadDesignManage self, double fMileage, boolean bLeftSide) {
    return nearestCrossSection(road(cPtr), fMileage, bLeftSide);
  }

  public static boolean CRoadDesignManage_removeCrossSectionItem(long cPtr, CRoadDesignManage self, int index) {
    RoadEngine.Road r = road(cPtr);
    if (!valid(r.crossSections, index)) {
      return false;
    }
    r.crossSections.remove(index);
    r.changed();
    return true;
  }

  public static int CRoadDesignManage_getCrossSectionCount(long cPtr, CRoadDesignManage self) {
    return road(cPtr).crossSections.size();
  }

  /**
   * The design section at a mileage; without a vertical profile the centre takes the given
   * height. The given offset is kept with the section.
   */
  public static long CRoadDesignManage_getRoadCrossSectionItem(long cPtr, CRoadDesignManage self, double fMileage, boolean bAfterMileage, double fHeight, double fOffset) {
    RoadEngine.Road r = road(cPtr);
    RoadData.CrossSectionItem x = r.sectionAt(fMileage, bAfterMileage, r.vtcs.isEmpty() ? fHeight : Double.NaN);
    x.offset = fOffset;
    return put(x);
  }

  public static int CRoadDesignManage_getBrokenChainCount(long cPtr, CRoadDesignManage self) {
    return road(cPtr).chains.size();
  }

  public static int CRoadDesignManage_getConicalSlopeCount(long cPtr, CRoadDesignManage self) {
    return road(cPtr).conicals.size();
  }

  public static int CRoadDesignManage_getCoordinateCount(long cPtr, CRoadDesignManage self) {
    return road(cPtr).coordinates.size();
  }

  public static int CRoadDesignManage_getElementCount(long cPtr, CRoadDesignManage self) {
    return road(cPtr).elements.size();
  }

  public static int CRoadDesignManage_getIntersectCount(long cPtr, CRoadDesignManage self) {
    return road(cPtr).intersects.size();
  }

  public static int CRoadDesignManage_getRoadBridgeCount(long cPtr, CRoadDesignManage self) {
    return road(cPtr).bridges.size();
  }

  public static int CRoadDesignManage_getVtcSectionCount(long cPtr, CRoadDesignManage self) {
    return road(cPtr).vtcs.size();
  }

  public static void CRoadDesignManage_clearBrokenChain(long cPtr, CRoadDesignManage self) {
    road(cPtr).chains.clear();
    road(cPtr).changed();
  }

  public static void CRoadDesignManage_clearConicalSlope(long cPtr, CRoadDesignManage self) {
    road(cPtr).conicals.clear();
    road(cPtr).changed();
  }

  public static void CRoadDesignManage_clearIntersect(long cPtr, CRoadDesignManage self) {
    road(cPtr).intersects.clear();
    road(cPtr).changed();
  }

  public static void CRoadDesignManage_clearRoadBridge(long cPtr, CRoadDesignManage self) {
    road(cPtr).bridges.clear();
    road(cPtr).changed();
  }

  public static void CRoadDesignManage_clearVtcSection(long cPtr, CRoadDesignManage self) {
    road(cPtr).vtcs.clear();
    road(cPtr).changed();
  }

  public static void CRoadDesignManage_clear(long cPtr, CRoadDesignManage self) {
    road(cPtr).clear();
  }

  public static boolean CRoadDesignManage_existSuperHigh(long cPtr, CRoadDesignManage self) {
    for (RoadData.RoadSectionItem s : road(cPtr).leftSections) {
      if (!s.superHighs.isEmpty()) return true;
    }
    for (RoadData.RoadSectionItem s : road(cPtr).rightSections) {
      if (!s.superHighs.isEmpty()) return true;
    }
    return false;
  }

  public static boolean CRoadDesignManage_existSuperWiden(long cPtr, CRoadDesignManage self) {
    for (RoadData.RoadSectionItem s : road(cPtr).leftSections) {
      if (!s.superWidens.isEmpty()) return true;
    }
    for (RoadData.RoadSectionItem s : road(cPtr).rightSections) {
      if (!s.superWidens.isEmpty()) return true;
    }
    return false;
  }

  public static boolean CRoadDesignManage_isEditChange(long cPtr, CRoadDesignManage self) {
    return road(cPtr).editChange;
  }

  public static boolean CRoadDesignManage_isCalcChange(long cPtr, CRoadDesignManage self) {
    return road(cPtr).calcChange;
  }

  public static boolean CRoadDesignManage_isSupportRealCrossSection(long cPtr, CRoadDesignManage self) {
    return !road(cPtr).crossSections.isEmpty();
  }

  public static int CRoadDesignManage_getCrossSectionType(long cPtr, CRoadDesignManage self) {
    return road(cPtr).crossSectionType;
  }

  public static void CRoadDesignManage_setCrossSectionType(long cPtr, CRoadDesignManage self, int type) {
    road(cPtr).crossSectionType = type;
  }

  public static int CRoadDesignManage_getRoadDesignType(long cPtr, CRoadDesignManage self) {
    return road(cPtr).designType;
  }

  public static void CRoadDesignManage_setRoadDesignType(long cPtr, CRoadDesignManage self, int type) {
    road(cPtr).designType = type;
    road(cPtr).changed();
  }

  public static String CRoadDesignManage_getRoadName(long cPtr, CRoadDesignManage self) {
    return road(cPtr).roadName;
  }

  public static void CRoadDesignManage_setRoadName(long cPtr, CRoadDesignManage self, String name) {
    road(cPtr).roadName = name == null ? "" : name;
    road(cPtr).editChange = true;
  }

  public static double CRoadDesignManage_getStartMileage(long cPtr, CRoadDesignManage self) {
    return road(cPtr).toStated(road(cPtr).startMileage, null);
  }

  public static void CRoadDesignManage_setStartMileage(long cPtr, CRoadDesignManage self, double mileage) {
    RoadEngine.Road r = road(cPtr);
    r.startMileage = mileage;
    if (!r.elements.isEmpty() && r.elements.get(0).type == 0) {
      r.elements.get(0).mileage = mileage;
    }
    if (!r.intersects.isEmpty()) {
      r.intersects.get(0).mileage = mileage;
    }
    r.changed();
  }

  public static double CRoadDesignManage_getEndMileage(long cPtr, CRoadDesignManage self) {
    return road(cPtr).toStated(road(cPtr).endContinuous(), null);
  }

  public static double CRoadDesignManage_getTotalLength(long cPtr, CRoadDesignManage self) {
    return road(cPtr).totalLength();
  }

  public static int CRoadDesignManage_getVtcSectionCalcMode(long cPtr, CRoadDesignManage self) {
    return road(cPtr).vtcCalcMode;
  }

  public static void CRoadDesignManage_setVtcSectionCalcMode(long cPtr, CRoadDesignManage self, int mode) {
    road(cPtr).vtcCalcMode = mode;
    road(cPtr).changed();
  }

  public static void CRoadDesignManage_setLanguage(long cPtr, CRoadDesignManage self, int language) {
    road(cPtr).language = language;
  }

  public static void CRoadDesignManage_setLengthUnitType(long cPtr, CRoadDesignManage self, int unitType) {
    road(cPtr).unitType = unitType;
  }

  public static int CRoadDesignManage_calculateElement(long cPtr, CRoadDesignManage self) {
    RoadEngine.Road r = road(cPtr);
    int err = r.calculateElement();
    r.updateProfile();
    return err;
  }

  public static int CRoadDesignManage_designCalculate(long cPtr, CRoadDesignManage self, int makeType, double fMakeMileage, double fMakeHeight) {
    return road(cPtr).designCalculate(makeType, fMakeMileage, fMakeHeight);
  }

  public static double CRoadDesignManage_getElementEndAzimuth(long cPtr, CRoadDesignManage self, int index) {
    RoadEngine.Road r = road(cPtr);
    if (!valid(r.elements, index)) {
      return 0;
    }
    RoadData.ElementItem e = r.elements.get(index);
    for (RoadEngine.Seg s : r.segs) {
      if (Math.abs(s.mileage - e.mileage) < RoadEngine.EPS && Math.abs(s.length - e.length) < RoadEngine.EPS) {
        return s.endAzimuth();
      }
    }
    return e.azimuth;
  }

  public static void CRoadDesignManage_resetElementAzimuth(long cPtr, CRoadDesignManage self) {
    RoadEngine.Road r = road(cPtr);
    r.chainElements();
  }

  public static double CRoadDesignManage_getKeyMileage(long cPtr, CRoadDesignManage self, double fKeyMileage, boolean bUpSearch) {
    RoadEngine.Road r = road(cPtr);
    ArrayList<Double> ms = new ArrayList<>();
    r.keyPoints(ms, new ArrayList<String>());
    double best = fKeyMileage;
    double bestD = Double.MAX_VALUE;
    for (double c : ms) {
      double m = r.toStated(c, null);
      double d = bUpSearch ? m - fKeyMileage : fKeyMileage - m;
      if (d > 1e-6 && d < bestD) {
        bestD = d;
        best = m;
      }
    }
    return best;
  }

  public static boolean CRoadDesignManage_getMapRange(long cPtr, CRoadDesignManage self, double[] minX, double[] minY, double[] maxX, double[] maxY, boolean bViewCoord) {
    return road(cPtr).mapRange(minX, minY, maxX, maxY);
  }

  public static boolean CRoadDesignManage_getNodeFormMileage(long cPtr, CRoadDesignManage self, double fMileage, boolean bAfterMileage, double fOffset, double fOffsetAngle, long nodePtr, tagStakeNode node) {
    return road(cPtr).nodeAt(fMileage, bAfterMileage, fOffset, fOffsetAngle, (RoadData.StakeNode) get(nodePtr));
  }

  public static boolean CRoadDesignManage_getNodeList__SWIG_0(long cPtr, CRoadDesignManage self, double fStep, long listPtr, VectorNodeNE vectorNodeNE) {
    ArrayList<RoadData.NodeNE> out = list(listPtr);
    out.clear();
    road(cPtr).polyline(0, fStep > 0 ? fStep : 1.0, null, out);
    return !out.isEmpty();
  }

  public static boolean CRoadDesignManage_getNodeList__SWIG_1(long cPtr, CRoadDesignManage self, long rectPtr, tagRect rect, double fScaleFactor, long listPtr, VectorNodeNE vectorNodeNE) {
    ArrayList<RoadData.NodeNE> out = list(listPtr);
    out.clear();
    road(cPtr).polyline(0, Math.max(0.05, Math.abs(fScaleFactor)), (RoadData.Rect) get(rectPtr), out);
    return !out.isEmpty();
  }

  public static boolean CRoadDesignManage_getAssistRoadNodeList__SWIG_2(long cPtr, CRoadDesignManage self, long rectPtr, tagRect rect, boolean bRightSide, int nSectionIndex, double fLateralOffset, double fStep, long listPtr, VectorNodeNE vectorNodeNE) {
    ArrayList<RoadData.NodeNE> out = list(listPtr);
    out.clear();
    road(cPtr).assistLine((RoadData.Rect) get(rectPtr), bRightSide, nSectionIndex, fLateralOffset, fStep > 0 ? fStep : 1.0, out);
    return !out.isEmpty();
  }

  public static boolean CRoadDesignManage_getNodeTextList(long cPtr, CRoadDesignManage self, long listPtr, VectorNodeText ponitList, boolean bDivideText, boolean bMileageName, boolean bMileageValue) {
    ArrayList<RoadData.NodeText> out = list(listPtr);
    out.clear();
    road(cPtr).nodeTexts(out, bDivideText, bMileageName, bMileageValue);
    return !out.isEmpty();
  }

  public static int CRoadDesignManage_getRoadNodeCount(long cPtr, CRoadDesignManage self) {
    return road(cPtr).nodes.size();
  }

  public static boolean CRoadDesignManage_getRoadNodeItem(long cPtr, CRoadDesignManage self, int index, long nodePtr, tagStakeNode node) {
    RoadEngine.Road r = road(cPtr);
    if (!valid(r.nodes, index)) {
      return false;
    }
    ((RoadData.StakeNode) get(nodePtr)).set(r.nodes.get(index));
    return true;
  }

  public static double CRoadDesignManage_getSectionOffset(long cPtr, CRoadDesignManage self, boolean bLeft, int index) {
    return road(cPtr).sectionOffset(bLeft, index);
  }

  public static double CRoadDesignManage_getSectionWidth(long cPtr, CRoadDesignManage self, boolean bLeft, int index, double fMileage, boolean bAfterMileage) {
    return road(cPtr).sectionWidth(bLeft, index, fMileage, bAfterMileage);
  }

  public static double CRoadDesignManage_getVtcSectionDesignHeight(long cPtr, CRoadDesignManage self, double fMileage, boolean bAfterMileage) {
    return road(cPtr).designHeight(road(cPtr).toContinuous(fMileage, bAfterMileage));
  }

  public static boolean CRoadDesignManage_getVtcSectionNodeList(long cPtr, CRoadDesignManage self, int index, double fStep, long listPtr, VectorNodeNE vectorNodeNE) {
    RoadEngine.Road r = road(cPtr);
    ArrayList<RoadData.NodeNE> out = list(listPtr);
    out.clear();
    ArrayList<RoadData.VtcSectionItem> p = r.profile();
    if (index < 0 || index + 1 >= p.size()) {
      return false;
    }
    double a = p.get(index).mileage, b = p.get(index + 1).mileage;
    int n = Math.max(1, (int) Math.ceil(Math.abs(b - a) / (fStep > 0 ? fStep : 1.0)));
    for (int i = 0; i <= n; i++) {
      double c = a + (b - a) * i / n;
      RoadData.NodeNE node = new RoadData.NodeNE();
      node.north = r.designHeight(c);
      node.east = r.toStated(c, null);
      node.height = node.north;
      out.add(node);
    }
    return true;
  }

  public static boolean CRoadDesignManage_isDoubleMileage(long cPtr, CRoadDesignManage self, double fMileage) {
    return road(cPtr).isDoubleMileage(fMileage);
  }

  public static boolean CRoadDesignManage_isVaildMileage(long cPtr, CRoadDesignManage self, double fMileage) {
    return road(cPtr).isValidMileage(fMileage);
  }

  public static boolean CRoadDesignManage_loadFile(long cPtr, CRoadDesignManage self, String filename) {
    return road(cPtr).load(filename);
  }

  public static boolean CRoadDesignManage_saveFile(long cPtr, CRoadDesignManage self, String filename) {
    return road(cPtr).save(filename);
  }

  public static boolean CRoadDesignManage_importIPFile(long cPtr, CRoadDesignManage self, String filename) {
    return road(cPtr).importIP(filename);
  }

  public static boolean CRoadDesignManage_importRodFile(long cPtr, CRoadDesignManage self, String filename) {
    return road(cPtr).importRod(filename);
  }

  private static int nearestCrossSection(RoadEngine.Road r, double mileage, boolean after) {
    int best = -1;
    double bestD = Double.MAX_VALUE;
    for (int i = 0; i < r.crossSections.size(); i++) {
      RoadData.CrossSectionItem x = r.crossSections.get(i);
      double d = Math.abs(x.mileage - mileage) + (x.afterMileage == after ? 0 : 1e6);
      if (d < bestD) {
        bestD = d;
        best = i;
      }
    }
    return best;
  }

  // ------------------------------------------------------------------ CStakeRoadManage

  public static boolean CStakeRoadManage_calculateMileageAndAngle(long cPtr, CStakeRoadManage self, double dStart, double dDist, double dTheta, double dStep, double[] dMile, boolean[] bJunction, double[] dAngle) {
    RoadEngine.Road r = road(cPtr);
    RoadData.StakeNode start = new RoadData.StakeNode();
    if (!r.nodeAt(dStart, false, 0, 90, start)) {
      return false;
    }
    double dir = Math.toRadians(start.azimuth + dTheta);
    double[] pr = new double[6];
    if (!r.project(start.north + dDist * Math.cos(dir), start.east + dDist * Math.sin(dir), pr)) {
      return false;
    }
    dMile[0] = r.toStated(pr[0], null);
    bJunction[0] = pr[5] != 0 && Math.abs(pr[1]) <= Math.max(dStep, 1e-6);
    dAngle[0] = RoadEngine.norm(Math.toDegrees(pr[4]));
    return true;
  }

  public static boolean CStakeRoadManage_getMileageBound(long cPtr, CStakeRoadManage self, double[] dFromMile, double[] dToMile) {
    RoadEngine.Road r = road(cPtr);
    dFromMile[0] = r.useBound ? r.boundFrom : r.toStated(r.startMileage, null);
    dToMile[0] = r.useBound ? r.boundTo : r.toStated(r.endContinuous(), null);
    return r.useBound;
  }

  public static void CStakeRoadManage_setMileageBound(long cPtr, CStakeRoadManage self, boolean bUseBound, double dFromMile, double dToMile) {
    RoadEngine.Road r = road(cPtr);
    r.useBound = bUseBound;
    r.boundFrom = dFromMile;
    r.boundTo = dToMile;
  }

  public static boolean CStakeRoadManage_getSkewBridgeNodeList(long cPtr, CStakeRoadManage self, double dMile, boolean bLeft, double dWidth, double dSampleDistance, double dSnapRadius, long listPtr, VectorNodeNE roadNodeList) {
    RoadEngine.Road r = road(cPtr);
    ArrayList<RoadData.NodeNE> out = list(listPtr);
    out.clear();
    double step = dSampleDistance > 0 ? dSampleDistance : 1.0;
    double from = dMile - Math.max(dSnapRadius, step);
    double to = dMile + Math.max(dSnapRadius, step);
    RoadData.StakeNode n = new RoadData.StakeNode();
    for (double m = from; m <= to + RoadEngine.EPS; m += step) {
      if (!r.nodeAt(m, false, bLeft ? -dWidth : dWidth, 90, n)) {
        return false;
      }
      RoadData.NodeNE p = new RoadData.NodeNE();
      p.north = n.north;
      p.east = n.east;
      p.height = n.height;
      out.add(p);
    }
    return !out.isEmpty();
  }

  public static int CStakeRoadManage_getStakeMode(long cPtr, CStakeRoadManage self) {
    return road(cPtr).stakeMode;
  }

  /**
   * dStep is the mileage of a transect target and bExtendStake its side of a broken chain,
   * dExtendDist the transect's angle to the road, nSmoothLevel the signed side line index and
   * dOvertake a lateral offset (see RoadEngine.Road).
   */
  public static void CStakeRoadManage_setStakeMode(long cPtr, CStakeRoadManage self, int stakeMode, double dStep, boolean bExtendStake, double dExtendDist, int nSmoothLevel, double dOvertake) {
    RoadEngine.Road r = road(cPtr);
    r.stakeMode = stakeMode;
    r.stakeMileage = dStep;
    r.stakeAfter = bExtendStake;
    r.stakeAngle = dExtendDist;
    r.sideIndex = nSmoothLevel;
    r.lateralOffset = dOvertake;
  }

  public static int CStakeRoadManage_stakeCalculate(long cPtr, CStakeRoadManage self, double dNorth, double dEast, double dHeight, long resultPtr, tagStakeResult stakeResult) {
    return road(cPtr).stakeCalculate(dNorth, dEast, dHeight, (RoadData.StakeResult) get(resultPtr));
  }

  // ------------------------------------------------------------------ CStakeCurveManage

  private static RoadData.IntersectItem vertex(double north, double east, double radius, double spiral) {
    RoadData.IntersectItem v = new RoadData.IntersectItem();
    v.north = north;
    v.east = east;
    v.radius = radius;
    v.spiralIn = spiral;
    v.spiralOut = spiral;
    return v;
  }

  private static int byVertices(RoadEngine.Road r, RoadData.IntersectItem... items) {
    r.clear();
    for (RoadData.IntersectItem v : items) {
      r.intersects.add(v);
    }
    r.designType = DesignType.DESIGN_TYPE_INTERSECT.getValue();
    return r.calculateElement();
  }

  public static int CStakeCurveManage_calcBy2Point(long cPtr, CStakeCurveManage self, int nIntersectionVertexCount, double fIntersectionVertexX, double fIntersectionVertexY, double fPt1X, double fPt1Y, double fPt1Angle, double fPt2X, double fPt2Y, double fPt2Angle, boolean bClockwise) {
    RoadEngine.Road r = road(cPtr);
    double chord = Math.hypot(fPt2X - fPt1X, fPt2Y - fPt1Y);
    if (chord < RoadEngine.EPS) {
      return ErrorType.ERROR_TYPE_2PT_EQUAL.ordinal();
    }
    double delta = Math.atan2(fPt2Y - fPt1Y, fPt2X - fPt1X) - Math.toRadians(fPt1Angle);
    while (delta > Math.PI) delta -= 2 * Math.PI;
    while (delta < -Math.PI) delta += 2 * Math.PI;
    if (Math.abs(Math.sin(delta)) < RoadEngine.EPS) {
      return ErrorType.ERROR_TYPE_3PT_ONLINE.ordinal();
    }
    if ((delta > 0) != bClockwise) {
      return ErrorType.ERROR_TYPE_ANGLE_INVALID.ordinal();
    }
    double radius = chord / (2 * Math.abs(Math.sin(delta)));
    r.clear();
    RoadData.ElementItem p = new RoadData.ElementItem();
    p.type = 0;
    p.north = fPt1X;
    p.east = fPt1Y;
    p.azimuth = RoadEngine.norm(fPt1Angle);
    r.elements.add(p);
    r.elements.add(RoadEngine.Road.element(2, radius * 2 * Math.abs(delta), radius, radius, bClockwise));
    r.designType = DesignType.DESIGN_TYPE_ELEMENT.getValue();
    return r.calculateElement();
  }

  public static int CStakeCurveManage_calcBy3Point(long cPtr, CStakeCurveManage self, double fIntersectionVertexX, double fIntersectionVertexY, double fInCurveX, double fInCurveY, double fOutCurveX, double fOutCurveY, double fRadius, double fOffset) {
    if (fRadius <= 0) {
      return ErrorType.ERROR_TYPE_RADIUS_ZERO.ordinal();
    }
    double cross = (fIntersectionVertexX - fInCurveX) * (fOutCurveY - fInCurveY) - (fIntersectionVertexY - fInCurveY) * (fOutCurveX - fInCurveX);
    if (Math.abs(cross) < RoadEngine.EPS) {
      return ErrorType.ERROR_TYPE_3PT_ONLINE.ordinal();
    }
    RoadEngine.Road r = road(cPtr);
    int err = byVertices(r, vertex(fInCurveX, fInCurveY, 0, 0), vertex(fIntersectionVertexX, fIntersectionVertexY, fRadius, 0), vertex(fOutCurveX, fOutCurveY, 0, 0));
    r.startMileage = fOffset;
    if (err == 0) {
      r.elements.get(0).mileage = fOffset;
      err = r.calculateElement();
    }
    return err;
  }

  public static int CStakeCurveManage_calcByIntersectPt(long cPtr, CStakeCurveManage self, int nIntersectType, double fIntersectionVertexX, double fIntersectionVertexY, double fLeftPtX, double fLeftPtY, double fRightPtX, double fRightPtY, double fRadius, boolean bWithTransitionCurve) {
    if (fRadius <= 0) {
      return ErrorType.ERROR_TYPE_RADIUS_ZERO.ordinal();
    }
    return byVertices(road(cPtr), vertex(fLeftPtX, fLeftPtY, 0, 0), vertex(fIntersectionVertexX, fIntersectionVertexY, fRadius, 0), vertex(fRightPtX, fRightPtY, 0, 0));
  }

  public static int CStakeCurveManage_calcLineBy2Points(long cPtr, CStakeCurveManage self, double fPt1X, double fPt1Y, double fPt2X, double fPt2Y, double fOffsetStart, double fOffsetEnd) {
    double length = Math.hypot(fPt2X - fPt1X, fPt2Y - fPt1Y);
    if (length < RoadEngine.EPS) {
      return ErrorType.ERROR_TYPE_2PT_EQUAL.ordinal();
    }
    RoadEngine.Road r = road(cPtr);
    r.clear();
    double az = Math.atan2(fPt2Y - fPt1Y, fPt2X - fPt1X);
    RoadData.ElementItem p = new RoadData.ElementItem();
    p.type = 0;
    p.north = fPt1X - fOffsetStart * Math.cos(az);
    p.east = fPt1Y - fOffsetStart * Math.sin(az);
    p.azimuth = RoadEngine.norm(Math.toDegrees(az));
    p.mileage = -fOffsetStart;
    r.elements.add(p);
    r.elements.add(RoadEngine.Road.element(1, length + fOffsetStart + fOffsetEnd, 0, 0, false));
    r.designType = DesignType.DESIGN_TYPE_ELEMENT.getValue();
    return r.calculateElement();
  }

  public static int CStakeCurveManage_calcTransitionCurve(long cPtr, CStakeCurveManage self, double fThisIntersectionVertexX, double fThisIntersectionVertexY, double fLastIntersectionVertexX, double fLastIntersectionVertexY, double fNextIntersectionVertexX, double fNextIntersectionVertexY, double fRadius, double fTransitionCurveL0, boolean bClockwise) {
    if (fRadius <= 0) {
      return ErrorType.ERROR_TYPE_RADIUS_ZERO.ordinal();
    }
    double cross = (fThisIntersectionVertexX - fLastIntersectionVertexX) * (fNextIntersectionVertexY - fThisIntersectionVertexY) - (fThisIntersectionVertexY - fLastIntersectionVertexY) * (fNextIntersectionVertexX - fThisIntersectionVertexX);
    if (Math.abs(cross) < RoadEngine.EPS) {
      return ErrorType.ERROR_TYPE_3PT_ONLINE.ordinal();
    }
    if ((cross > 0) != bClockwise) {
      return ErrorType.ERROR_TYPE_ANGLE_INVALID.ordinal();
    }
    return byVertices(road(cPtr), vertex(fLastIntersectionVertexX, fLastIntersectionVertexY, 0, 0), vertex(fThisIntersectionVertexX, fThisIntersectionVertexY, fRadius, fTransitionCurveL0), vertex(fNextIntersectionVertexX, fNextIntersectionVertexY, 0, 0));
  }

  // ------------------------------------------------------------------ CStakeLineManage

  public static long new_CStakeLineManage() {
    return put(new ArrayList<RoadData.PolylineItem>());
  }

  public static void delete_CStakeLineManage(long cPtr) {
    remove(cPtr);
  }

  public static boolean CStakeLineManage_add__SWIG_0(long cPtr, CStakeLineManage self, long itemPtr, tagPolylineItem item, int index) {
    ArrayList<RoadData.PolylineItem> l = list(cPtr);
    if (index < 0 || index > l.size()) {
      return false;
    }
    l.add(index, ((RoadData.PolylineItem) get(itemPtr)).copy());
    return true;
  }

  public static boolean CStakeLineManage_add__SWIG_1(long cPtr, CStakeLineManage self, long itemPtr, tagPolylineItem item) {
    ArrayList<RoadData.PolylineItem> l = list(cPtr);
    return l.add(((RoadData.PolylineItem) get(itemPtr)).copy());
  }

  public static void CStakeLineManage_clear(long cPtr, CStakeLineManage self) {
    list(cPtr).clear();
  }

  public static long CStakeLineManage_get(long cPtr, CStakeLineManage self, int index) {
    ArrayList<RoadData.PolylineItem> l = list(cPtr);
    return put(valid(l, index) ? l.get(index).copy() : new RoadData.PolylineItem());
  }

  public static boolean CStakeLineManage_getItem(long cPtr, CStakeLineManage self, int index, long itemPtr, tagPolylineItem item) {
    ArrayList<RoadData.PolylineItem> l = list(cPtr);
    if (!valid(l, index)) {
      return false;
    }
    ((RoadData.PolylineItem) get(itemPtr)).set(l.get(index));
    return true;
  }

  public static boolean CStakeLineManage_getMapRange(long cPtr, CStakeLineManage self, double[] minX, double[] minY, double[] maxX, double[] maxY, boolean bViewCoord) {
    ArrayList<RoadData.PolylineItem> l = list(cPtr);
    if (l.isEmpty()) {
      return false;
    }
    minX[0] = minY[0] = Double.MAX_VALUE;
    maxX[0] = maxY[0] = -Double.MAX_VALUE;
    for (RoadData.PolylineItem p : l) {
      double[] ends = lineEnds(p);
      for (int i = 0; i < 4; i += 2) {
        minX[0] = Math.min(minX[0], ends[i]);
        maxX[0] = Math.max(maxX[0], ends[i]);
        minY[0] = Math.min(minY[0], ends[i + 1]);
        maxY[0] = Math.max(maxY[0], ends[i + 1]);
      }
    }
    return true;
  }

  public static boolean CStakeLineManage_remove(long cPtr, CStakeLineManage self, int index) {
    ArrayList<RoadData.PolylineItem> l = list(cPtr);
    if (!valid(l, index)) {
      return false;
    }
    l.remove(index);
    return true;
  }

  public static boolean CStakeLineManage_set(long cPtr, CStakeLineManage self, int index, long itemPtr, tagPolylineItem item) {
    ArrayList<RoadData.PolylineItem> l = list(cPtr);
    if (!valid(l, index)) {
      return false;
    }
    l.set(index, ((RoadData.PolylineItem) get(itemPtr)).copy());
    return true;
  }

  public static int CStakeLineManage_size(long cPtr, CStakeLineManage self) {
    return list(cPtr).size();
  }

  /** Start and end north/east of a line record whatever its input type. */
  static double[] lineEnds(RoadData.PolylineItem p) {
    double az = Math.toRadians(p.azimuth);
    if (p.inputType == tagPolylineItem.InputType.TYPE_START_END.getValue()) {
      return new double[] {p.startNorth, p.startEast, p.endNorth, p.endEast};
    }
    if (p.inputType == tagPolylineItem.InputType.TYPE_END_AZIMUTH_LENGTH.getValue()
        || p.inputType == tagPolylineItem.InputType.TYPE_END_BEARING_LENGTH.getValue()) {
      return new double[] {p.endNorth - p.length * Math.cos(az), p.endEast - p.length * Math.sin(az), p.endNorth, p.endEast};
    }
    return new double[] {p.startNorth, p.startEast, p.startNorth + p.length * Math.cos(az), p.startEast + p.length * Math.sin(az)};
  }

  // ------------------------------------------------------------------ CStakePointManage

  public static long new_CStakePointManage() {
    return put(new ArrayList<RoadData.StakeNode>());
  }

  public static void delete_CStakePointManage(long cPtr) {
    remove(cPtr);
  }

  public static boolean CStakePointManage_add__SWIG_0(long cPtr, CStakePointManage self, long nodePtr, tagStakeNode stakePoint, int nInsertPos) {
    ArrayList<RoadData.StakeNode> l = list(cPtr);
    if (nInsertPos < 0 || nInsertPos > l.size()) {
      return false;
    }
    l.add(nInsertPos, ((RoadData.StakeNode) get(nodePtr)).copy());
    return true;
  }

  public static boolean CStakePointManage_add__SWIG_1(long cPtr, CStakePointManage self, long nodePtr, tagStakeNode stakePoint) {
    ArrayList<RoadData.StakeNode> l = list(cPtr);
    return l.add(((RoadData.StakeNode) get(nodePtr)).copy());
  }

  public static void CStakePointManage_clear(long cPtr, CStakePointManage self) {
    list(cPtr).clear();
  }

  public static long CStakePointManage_get(long cPtr, CStakePointManage self, int nIndex) {
    ArrayList<RoadData.StakeNode> l = list(cPtr);
    return put(valid(l, nIndex) ? l.get(nIndex).copy() : new RoadData.StakeNode());
  }

  public static boolean CStakePointManage_getItem(long cPtr, CStakePointManage self, int nIndex, long nodePtr, tagStakeNode stakePoint) {
    ArrayList<RoadData.StakeNode> l = list(cPtr);
    if (!valid(l, nIndex)) {
      return false;
    }
    ((RoadData.StakeNode) get(nodePtr)).set(l.get(nIndex));
    return true;
  }

  public static int CStakePointManage_getLatestIndex(long cPtr, CStakePointManage self, double dNorth, double dEast) {
    ArrayList<RoadData.StakeNode> l = list(cPtr);
    int best = -1;
    double bestD = Double.MAX_VALUE;
    for (int i = 0; i < l.size(); i++) {
      double d = Math.hypot(l.get(i).north - dNorth, l.get(i).east - dEast);
      if (!l.get(i).staked && d < bestD) {
        bestD = d;
        best = i;
      }
    }
    return best;
  }

  public static boolean CStakePointManage_set(long cPtr, CStakePointManage self, int nIndex, long nodePtr, tagStakeNode stakePoint) {
    ArrayList<RoadData.StakeNode> l = list(cPtr);
    if (!valid(l, nIndex)) {
      return false;
    }
    l.set(nIndex, ((RoadData.StakeNode) get(nodePtr)).copy());
    return true;
  }

  public static boolean CStakePointManage_setStakeMask(long cPtr, CStakePointManage self, int nIndex, boolean bMask) {
    ArrayList<RoadData.StakeNode> l = list(cPtr);
    if (!valid(l, nIndex)) {
      return false;
    }
    l.get(nIndex).staked = bMask;
    return true;
  }

  public static int CStakePointManage_size(long cPtr, CStakePointManage self) {
    return list(cPtr).size();
  }

  public static int CStakePointManage_stakeCalculate(long cPtr, CStakePointManage self, int nIndex, double dNorth, double dEast, double dHeight, long resultPtr, tagStakeResult stakeResult) {
    ArrayList<RoadData.StakeNode> l = list(cPtr);
    if (!valid(l, nIndex)) {
      return ErrorType.ERROR_TYPE_OVERSTEP.ordinal();
    }
    RoadData.StakeNode n = l.get(nIndex);
    RoadData.StakeResult r = (RoadData.StakeResult) get(resultPtr);
    r.name = n.name;
    r.index = nIndex;
    r.mileage = n.mileage;
    r.afterMileage = n.afterMileage;
    r.offset = n.offset;
    r.deltaNorth = n.north - dNorth;
    r.deltaEast = n.east - dEast;
    r.designHeight = n.height;
    r.deltaHeight = n.height - dHeight;
    r.distance = Math.hypot(r.deltaNorth, r.deltaEast);
    r.azimuth = RoadEngine.norm(Math.toDegrees(Math.atan2(r.deltaEast, r.deltaNorth)));
    return ErrorType.SUCCEED.ordinal();
  }

  // ------------------------------------------------------------------ struct methods

  public static void tagCoordinateItem_parseString(long cPtr, tagCoordinateItem self, String text) {
    ((RoadData.CoordinateItem) get(cPtr)).parse(text, ",");
  }

  public static String tagCoordinateItem_toString(long cPtr, tagCoordinateItem self) {
    return ((RoadData.CoordinateItem) get(cPtr)).toText(",");
  }

  public static void tagElementItem_parseString(long cPtr, tagElementItem self, String text) {
    ((RoadData.ElementItem) get(cPtr)).parse(text, ",");
  }

  public static String tagElementItem_toString(long cPtr, tagElementItem self) {
    return ((RoadData.ElementItem) get(cPtr)).toText(",");
  }

  public static void tagSlopeItem_parseString(long cPtr, tagSlopeItem self, String text) {
    // a field of the templates' ',' and ';' lists (SlopeSectionList, CrossSectionTemplate)
    ((RoadData.SlopeItem) get(cPtr)).parse(text, "|");
  }

  public static String tagSlopeItem_toString(long cPtr, tagSlopeItem self) {
    return ((RoadData.SlopeItem) get(cPtr)).toText("|");
  }

  public static double tagSlopeItem_getValueSlopeHeight(long cPtr, tagSlopeItem self) {
    return RoadEngine.Road.valueHeight((RoadData.SlopeItem) get(cPtr));
  }

  public static double tagSlopeItem_getValueWidth(long cPtr, tagSlopeItem self) {
    return RoadEngine.Road.valueWidth((RoadData.SlopeItem) get(cPtr));
  }

  public static String tagSectionNode_toString(long cPtr, tagSectionNode self) {
    return ((RoadData.SectionNode) get(cPtr)).toText(",");
  }

  public static void tagRoadBridgeItem_parseString(long cPtr, tagRoadBridgeItem self, String text) {
    ((RoadData.RoadBridgeItem) get(cPtr)).parse(text, ",");
  }

  public static String tagRoadBridgeItem_toString(long cPtr, tagRoadBridgeItem self) {
    return ((RoadData.RoadBridgeItem) get(cPtr)).toText(",");
  }

  /** Nodes 0 to 2 lie on the front edge (left, centre, right), 3 to 5 on the back edge. */
  public static boolean tagRoadBridgeItem_getNode(long cPtr, tagRoadBridgeItem self, int nIndex, long nodePtr, tagNodeNE plineNode) {
    RoadData.RoadBridgeItem b = (RoadData.RoadBridgeItem) get(cPtr);
    if (nIndex < 0 || nIndex >= 6) {
      return false;
    }
    double road = Math.toRadians(b.roadAzimuth);
    double axis = Math.toRadians(b.roadAzimuth + (Math.abs(b.crossAngle) < RoadEngine.EPS ? 90 : b.crossAngle));
    double along = nIndex < 3 ? b.frontWidth : -b.backWidth;
    int k = nIndex % 3;
    double across = k == 0 ? -b.leftLength : (k == 2 ? b.rightLength : 0);
    RoadData.NodeNE n = (RoadData.NodeNE) get(nodePtr);
    n.north = b.roadNorth + along * Math.cos(road) + across * Math.cos(axis);
    n.east = b.roadEast + along * Math.sin(road) + across * Math.sin(axis);
    n.height = b.roadElevation + across * b.crossSlope;
    return true;
  }

  public static void tagPolylineItem_parseString(long cPtr, tagPolylineItem self, String text) {
    ((RoadData.PolylineItem) get(cPtr)).parse(text, ",");
  }

  public static String tagPolylineItem_toString(long cPtr, tagPolylineItem self) {
    return ((RoadData.PolylineItem) get(cPtr)).toText(",");
  }

  public static void tagPolylineItem_set(long cPtr, tagPolylineItem self, long otherPtr, tagPolylineItem other) {
    ((RoadData.PolylineItem) get(cPtr)).set((RoadData.PolylineItem) get(otherPtr));
  }

  public static String tagPolylineItem_getKeyId(long cPtr, tagPolylineItem self) {
    RoadData.PolylineItem p = (RoadData.PolylineItem) get(cPtr);
    return p.startName + "-" + p.endName;
  }

  private static double lineAzimuth(RoadData.PolylineItem p) {
    double[] e = lineEnds(p);
    return RoadEngine.norm(Math.toDegrees(Math.atan2(e[3] - e[1], e[2] - e[0])));
  }

  /** The quadrant bearing (0 to 90 degrees) of the line; getBearingType gives the quadrant. */
  public static double tagPolylineItem_getBearing(long cPtr, tagPolylineItem self) {
    double az = lineAzimuth((RoadData.PolylineItem) get(cPtr));
    switch ((int) (az / 90.0) % 4) {
      case 0: return az;
      case 1: return 180.0 - az;
      case 2: return az - 180.0;
      default: return 360.0 - az;
    }
  }

  /** 0 north-east, 1 south-east, 2 south-west, 3 north-west. */
  public static int tagPolylineItem_getBearingType(long cPtr, tagPolylineItem self) {
    return (int) (lineAzimuth((RoadData.PolylineItem) get(cPtr)) / 90.0) % 4;
  }

  public static double tagPolylineItem_getHeightDiffValue(long cPtr, tagPolylineItem self) {
    RoadData.PolylineItem p = (RoadData.PolylineItem) get(cPtr);
    return p.inputType == tagPolylineItem.InputType.TYPE_START_END.getValue() ? p.endHeight - p.startHeight : p.heightDiff;
  }

  public static double tagPolylineItem_getLengthValue(long cPtr, tagPolylineItem self) {
    RoadData.PolylineItem p = (RoadData.PolylineItem) get(cPtr);
    double[] e = lineEnds(p);
    return Math.hypot(e[2] - e[0], e[3] - e[1]);
  }

  // tagCrossSectionItem

  public static void tagCrossSectionItem_addSectionNode__SWIG_1(long cPtr, tagCrossSectionItem self, long nodePtr, tagSectionNode item) {
    ((RoadData.CrossSectionItem) get(cPtr)).nodes.add(((RoadData.SectionNode) get(nodePtr)).copy());
  }

  public static void tagCrossSectionItem_clear(long cPtr, tagCrossSectionItem self) {
    RoadData.CrossSectionItem x = (RoadData.CrossSectionItem) get(cPtr);
    x.nodes.clear();
    x.leftSlopes.clear();
    x.rightSlopes.clear();
  }

  public static double tagCrossSectionItem_getLeftOffset(long cPtr, tagCrossSectionItem self) {
    double o = 0;
    for (RoadData.SectionNode n : ((RoadData.CrossSectionItem) get(cPtr)).nodes) {
      o = Math.min(o, n.offset);
    }
    return o;
  }

  public static double tagCrossSectionItem_getRightOffset(long cPtr, tagCrossSectionItem self) {
    double o = 0;
    for (RoadData.SectionNode n : ((RoadData.CrossSectionItem) get(cPtr)).nodes) {
      o = Math.max(o, n.offset);
    }
    return o;
  }

  public static int tagCrossSectionItem_getLiftSlopeCount(long cPtr, tagCrossSectionItem self) {
    return ((RoadData.CrossSectionItem) get(cPtr)).leftSlopes.size();
  }

  public static long tagCrossSectionItem_getLiftSlopeNode(long cPtr, tagCrossSectionItem self, int nIndex) {
    ArrayList<RoadData.SectionNode> l = ((RoadData.CrossSectionItem) get(cPtr)).leftSlopes;
    return put(valid(l, nIndex) ? l.get(nIndex).copy() : new RoadData.SectionNode());
  }

  public static int tagCrossSectionItem_getRightSlopeCount(long cPtr, tagCrossSectionItem self) {
    return ((RoadData.CrossSectionItem) get(cPtr)).rightSlopes.size();
  }

  public static long tagCrossSectionItem_getRightSlopeNode(long cPtr, tagCrossSectionItem self, int nIndex) {
    ArrayList<RoadData.SectionNode> l = ((RoadData.CrossSectionItem) get(cPtr)).rightSlopes;
    return put(valid(l, nIndex) ? l.get(nIndex).copy() : new RoadData.SectionNode());
  }

  public static int tagCrossSectionItem_getSectionCount(long cPtr, tagCrossSectionItem self) {
    return ((RoadData.CrossSectionItem) get(cPtr)).nodes.size();
  }

  public static long tagCrossSectionItem_getSectionNode(long cPtr, tagCrossSectionItem self, int nIndex) {
    ArrayList<RoadData.SectionNode> l = ((RoadData.CrossSectionItem) get(cPtr)).nodes;
    return put(valid(l, nIndex) ? l.get(nIndex).copy() : new RoadData.SectionNode());
  }

  /** "1:n" labels at the middle of every slope segment, placed at (offset, height). */
  public static long tagCrossSectionItem_getSlopeScaleDrawText(long cPtr, tagCrossSectionItem self) {
    RoadData.CrossSectionItem x = (RoadData.CrossSectionItem) get(cPtr);
    ArrayList<RoadData.NodeText> out = new ArrayList<>();
    for (ArrayList<RoadData.SectionNode> side : java.util.Arrays.asList(x.leftSlopes, x.rightSlopes)) {
      RoadData.SectionNode prev = null;
      for (RoadData.SectionNode n : side) {
        if (prev == null) {
          prev = side == x.leftSlopes ? first(x.nodes) : last(x.nodes);
        }
        double dh = n.height - (prev == null ? 0 : prev.height);
        double dw = n.offset - (prev == null ? 0 : prev.offset);
        if (prev != null && Math.abs(dh) > RoadEngine.EPS) {
          RoadData.NodeText t = new RoadData.NodeText();
          t.offset = (n.offset + prev.offset) / 2;
          t.height = (n.height + prev.height) / 2;
          t.north = t.height;
          t.east = t.offset;
          t.text = String.format(java.util.Locale.US, "1:%.2f", Math.abs(dw / dh));
          out.add(t);
        }
        prev = n;
      }
    }
    return put(out);
  }

  private static RoadData.SectionNode first(ArrayList<RoadData.SectionNode> l) {
    return l.isEmpty() ? null : l.get(0);
  }

  private static RoadData.SectionNode last(ArrayList<RoadData.SectionNode> l) {
    return l.isEmpty() ? null : l.get(l.size() - 1);
  }

  /**
   * Callers pass the height third and the offset fourth, the order getRoadCrossSectionItem takes.
   */
  public static boolean tagCrossSectionItem_isEqual(long cPtr, tagCrossSectionItem self, double dMile, boolean bAfterMileage, double dOffset, double dHeight) {
    RoadData.CrossSectionItem x = (RoadData.CrossSectionItem) get(cPtr);
    return Math.abs(x.mileage - dMile) < 1e-4 && x.afterMileage == bAfterMileage && Math.abs(x.height - dOffset) < 1e-4 && Math.abs(x.offset - dHeight) < 1e-4;
  }

  /** Nodes without a type become section nodes; a vertical step between two nodes marks a kerb. */
  public static void tagCrossSectionItem_reSetNodeType(long cPtr, tagCrossSectionItem self) {
    ArrayList<RoadData.SectionNode> l = ((RoadData.CrossSectionItem) get(cPtr)).nodes;
    for (int i = 0; i < l.size(); i++) {
      RoadData.SectionNode n = l.get(i);
      boolean step = i > 0 && Math.abs(l.get(i - 1).offset - n.offset) < 1e-6;
      if (step) {
        n.nodeType = SectionNodeType.TYPE_KERB.getValue();
      } else if (n.nodeType == SectionNodeType.TYPE_NULL.getValue()) {
        n.nodeType = SectionNodeType.TYPE_SECTION.getValue();
      }
    }
  }

  /**
   * Compares a measured (offset, height) with the design section: detalH is design minus
   * measured height, detalRight the distance to the next node to the right, detalUp the height to
   * the nearest node, detalR the distance to it, detalFill the height to the slope line beyond the
   * section edge on the measured side.
   */
  public static void tagCrossSectionItem_stakeCalculate(long cPtr, tagCrossSectionItem self, double offset, double height, long resultPtr, tagSectionStakeResult result) {
    RoadData.CrossSectionItem x = (RoadData.CrossSectionItem) get(cPtr);
    RoadData.SectionStakeResult r = (RoadData.SectionStakeResult) get(resultPtr);
    ArrayList<RoadData.SectionNode> all = new ArrayList<>();
    for (int i = x.leftSlopes.size() - 1; i >= 0; i--) {
      all.add(x.leftSlopes.get(i));
    }
    all.addAll(x.nodes);
    all.addAll(x.rightSlopes);
    r.upIndex = r.rightIndex = r.fillIndex = -1;
    r.designHeight = x.height;
    r.detalH = r.detalRight = r.detalUp = r.detalR = r.detalFill = 0;
    if (all.isEmpty()) {
      return;
    }
    double design = all.get(0).height;
    if (offset >= all.get(all.size() - 1).offset) {
      design = all.get(all.size() - 1).height;
    }
    for (int i = 0; i + 1 < all.size(); i++) {
      RoadData.SectionNode a = all.get(i), b = all.get(i + 1);
      if (offset >= a.offset && offset <= b.offset) {
        design = b.offset - a.offset < RoadEngine.EPS ? b.height : a.height + (b.height - a.height) * (offset - a.offset) / (b.offset - a.offset);
        break;
      }
    }
    r.designHeight = design;
    r.detalH = design - height;
    r.detalUp = r.detalH;
    for (int i = 0; i < x.nodes.size(); i++) {
      RoadData.SectionNode n = x.nodes.get(i);
      if (n.offset > offset + RoadEngine.EPS) {
        r.rightIndex = i;
        r.detalRight = n.offset - offset;
        break;
      }
    }
    double best = Double.MAX_VALUE;
    for (int i = 0; i < x.nodes.size(); i++) {
      double d = Math.abs(x.nodes.get(i).offset - offset);
      if (d < best) {
        best = d;
        r.upIndex = i;
        r.detalUp = x.nodes.get(i).height - height;
        r.detalR = x.nodes.get(i).offset - offset;
      }
    }
    // catch point: where the slope line beyond the edge on the measured side reaches the measured height
    ArrayList<RoadData.SectionNode> slopes = offset < 0 ? x.leftSlopes : x.rightSlopes;
    RoadData.SectionNode prev = offset < 0 ? first(x.nodes) : last(x.nodes);
    for (int i = 0; prev != null && i < slopes.size(); i++) {
      RoadData.SectionNode n = slopes.get(i);
      double lo = Math.min(prev.height, n.height), hi = Math.max(prev.height, n.height);
      if (height >= lo - RoadEngine.EPS && height <= hi + RoadEngine.EPS && Math.abs(n.height - prev.height) > RoadEngine.EPS) {
        double catchOffset = prev.offset + (n.offset - prev.offset) * (height - prev.height) / (n.height - prev.height);
        r.fillIndex = i + 1;
        r.detalR = catchOffset - offset;
        r.detalFill = design - height;
        break;
      }
      prev = n;
    }
  }

  public static String tagCrossSectionItem_toString(long cPtr, tagCrossSectionItem self) {
    return ((RoadData.CrossSectionItem) get(cPtr)).toText(",");
  }

  // missing structs

  public static double tagBrokenChainItem_getLength(long cPtr, tagBrokenChainItem self) {
    RoadData.BrokenChainItem b = (RoadData.BrokenChainItem) get(cPtr);
    return Math.abs(b.beforeMileage - b.afterMileage);
  }

  public static boolean tagBrokenChainItem_isLongType(long cPtr, tagBrokenChainItem self) {
    RoadData.BrokenChainItem b = (RoadData.BrokenChainItem) get(cPtr);
    return b.beforeMileage > b.afterMileage;
  }

  public static void tagBrokenChainItem_parseString(long cPtr, tagBrokenChainItem self, String text) {
    ((RoadData.BrokenChainItem) get(cPtr)).parse(text, ",");
  }

  public static String tagBrokenChainItem_toString(long cPtr, tagBrokenChainItem self) {
    return ((RoadData.BrokenChainItem) get(cPtr)).toText(",");
  }

  /** The top corner of the cone: given, or beside the road point on the side of the location type. */
  private static double[] conicalCenter(RoadData.ConicalSlopeItem c) {
    if (c.roadPositioned) {
      return new double[] {c.north, c.east};
    }
    double az = Math.toRadians(c.roadAzimuth);
    double side = (c.locationType % 2 == 0) ? -1 : 1;
    return new double[] {c.roadNorth + side * c.topOffset * Math.cos(az + Math.PI / 2), c.roadEast + side * c.topOffset * Math.sin(az + Math.PI / 2)};
  }

  public static long tagConicalSlopeItem_getCenter(long cPtr, tagConicalSlopeItem self) {
    RoadData.ConicalSlopeItem c = (RoadData.ConicalSlopeItem) get(cPtr);
    double[] o = conicalCenter(c);
    RoadData.NodeNE n = new RoadData.NodeNE();
    n.north = o[0];
    n.east = o[1];
    n.height = c.topHeight;
    return put(n);
  }

  /** The foot of the cone: a quarter ellipse around the top corner from the road axis outwards. */
  public static void tagConicalSlopeItem_getCurveNodes(long cPtr, tagConicalSlopeItem self, long listPtr, VectorNodeNE nodes) {
    RoadData.ConicalSlopeItem c = (RoadData.ConicalSlopeItem) get(cPtr);
    ArrayList<RoadData.NodeNE> out = list(listPtr);
    out.clear();
    double[] o = conicalCenter(c);
    double a = c.slopeMode == 1 ? c.height * c.slopeHorizontal : c.distanceHorizontal;
    double b = c.slopeMode == 1 ? c.height * c.slopeVertical : c.distanceVertical;
    double az = Math.toRadians(c.roadAzimuth) + (c.locationType < 2 ? 0 : Math.PI);
    double side = (c.locationType % 2 == 0) ? -1 : 1;
    double angle = Math.abs(c.intersectAngle) < RoadEngine.EPS ? Math.PI / 2 : Math.toRadians(c.intersectAngle);
    double az2 = az + side * angle;
    for (int i = 0; i <= 32; i++) {
      double t = Math.PI / 2 * i / 32;
      RoadData.NodeNE n = new RoadData.NodeNE();
      n.north = o[0] + a * Math.cos(t) * Math.cos(az) + b * Math.sin(t) * Math.cos(az2);
      n.east = o[1] + a * Math.cos(t) * Math.sin(az) + b * Math.sin(t) * Math.sin(az2);
      n.height = c.topHeight - c.height;
      out.add(n);
    }
  }

  public static void tagConicalSlopeItem_parseString(long cPtr, tagConicalSlopeItem self, String text) {
    ((RoadData.ConicalSlopeItem) get(cPtr)).parse(text, ",");
  }

  public static String tagConicalSlopeItem_toString(long cPtr, tagConicalSlopeItem self) {
    return ((RoadData.ConicalSlopeItem) get(cPtr)).toText(",");
  }

  public static void tagIntersectItem_parseString(long cPtr, tagIntersectItem self, String text) {
    ((RoadData.IntersectItem) get(cPtr)).parse(text, ",");
  }

  public static String tagIntersectItem_toString(long cPtr, tagIntersectItem self) {
    return ((RoadData.IntersectItem) get(cPtr)).toText(",");
  }

  public static void tagRoadSectionItem_parseString(long cPtr, tagRoadSectionItem self, String text) {
    ((RoadData.RoadSectionItem) get(cPtr)).parse(text, ",");
  }

  public static String tagRoadSectionItem_toString(long cPtr, tagRoadSectionItem self) {
    return ((RoadData.RoadSectionItem) get(cPtr)).toText(",");
  }

  public static void tagRoadSectionItem_addSuperHighItem(long cPtr, tagRoadSectionItem self, long itemPtr, tagSuperHighItem item) {
    ((RoadData.RoadSectionItem) get(cPtr)).superHighs.add(((RoadData.SuperHighItem) get(itemPtr)).copy());
  }

  public static int tagRoadSectionItem_getSuperHighItemCount(long cPtr, tagRoadSectionItem self) {
    return ((RoadData.RoadSectionItem) get(cPtr)).superHighs.size();
  }

  public static long tagRoadSectionItem_getSuperHighItem(long cPtr, tagRoadSectionItem self, int index) {
    ArrayList<RoadData.SuperHighItem> l = ((RoadData.RoadSectionItem) get(cPtr)).superHighs;
    return put(valid(l, index) ? l.get(index).copy() : new RoadData.SuperHighItem());
  }

  public static void tagRoadSectionItem_clearSuperHighItems(long cPtr, tagRoadSectionItem self) {
    ((RoadData.RoadSectionItem) get(cPtr)).superHighs.clear();
  }

  public static void tagRoadSectionItem_addSuperWidenItem(long cPtr, tagRoadSectionItem self, long itemPtr, tagSuperWidenItem item) {
    ((RoadData.RoadSectionItem) get(cPtr)).superWidens.add(((RoadData.SuperWidenItem) get(itemPtr)).copy());
  }

  public static int tagRoadSectionItem_getSuperWidenItemCount(long cPtr, tagRoadSectionItem self) {
    return ((RoadData.RoadSectionItem) get(cPtr)).superWidens.size();
  }

  public static long tagRoadSectionItem_getSuperWidenItem(long cPtr, tagRoadSectionItem self, int index) {
    ArrayList<RoadData.SuperWidenItem> l = ((RoadData.RoadSectionItem) get(cPtr)).superWidens;
    return put(valid(l, index) ? l.get(index).copy() : new RoadData.SuperWidenItem());
  }

  public static void tagRoadSectionItem_clearSuperWidenItems(long cPtr, tagRoadSectionItem self) {
    ((RoadData.RoadSectionItem) get(cPtr)).superWidens.clear();
  }

  public static void tagSlopeCrossSectionItem_addSlope(long cPtr, tagSlopeCrossSectionItem self, long itemPtr, tagSlopeItem item) {
    ((RoadData.SlopeCrossSectionItem) get(cPtr)).slopes.add(((RoadData.SlopeItem) get(itemPtr)).copy());
  }

  public static int tagSlopeCrossSectionItem_getSlopeCount(long cPtr, tagSlopeCrossSectionItem self) {
    return ((RoadData.SlopeCrossSectionItem) get(cPtr)).slopes.size();
  }

  public static long tagSlopeCrossSectionItem_getSlope(long cPtr, tagSlopeCrossSectionItem self, int index) {
    ArrayList<RoadData.SlopeItem> l = ((RoadData.SlopeCrossSectionItem) get(cPtr)).slopes;
    return put(valid(l, index) ? l.get(index).copy() : new RoadData.SlopeItem());
  }

  public static void tagSlopeCrossSectionItem_parseString(long cPtr, tagSlopeCrossSectionItem self, String text) {
    ((RoadData.SlopeCrossSectionItem) get(cPtr)).parse(text, ",");
  }

  public static String tagSlopeCrossSectionItem_toString(long cPtr, tagSlopeCrossSectionItem self) {
    return ((RoadData.SlopeCrossSectionItem) get(cPtr)).toText(",");
  }

  public static void tagSuperHighItem_parseString(long cPtr, tagSuperHighItem self, String text) {
    ((RoadData.SuperHighItem) get(cPtr)).parse(text, ",");
  }

  public static String tagSuperHighItem_toString(long cPtr, tagSuperHighItem self) {
    return ((RoadData.SuperHighItem) get(cPtr)).toText(",");
  }

  public static void tagSuperWidenItem_parseString(long cPtr, tagSuperWidenItem self, String text) {
    ((RoadData.SuperWidenItem) get(cPtr)).parse(text, ",");
  }

  public static String tagSuperWidenItem_toString(long cPtr, tagSuperWidenItem self) {
    return ((RoadData.SuperWidenItem) get(cPtr)).toText(",");
  }

  public static void tagVtcSectionItem_parseString(long cPtr, tagVtcSectionItem self, String text) {
    ((RoadData.VtcSectionItem) get(cPtr)).parse(text, ",");
  }

  public static String tagVtcSectionItem_toString(long cPtr, tagVtcSectionItem self) {
    return ((RoadData.VtcSectionItem) get(cPtr)).toText(",");
  }

  public static void tagStakeResult_reset(long cPtr, tagStakeResult self) {
    ((RoadData.StakeResult) get(cPtr)).set(new RoadData.StakeResult());
  }

  // vectors

  public static long new_VectorNodeNE() {
    return put(new ArrayList<RoadData.NodeNE>());
  }

  public static void delete_VectorNodeNE(long cPtr) {
    remove(cPtr);
  }

  public static int VectorNodeNE_size(long cPtr, VectorNodeNE self) {
    return list(cPtr).size();
  }

  public static long VectorNodeNE_get(long cPtr, VectorNodeNE self, int index) {
    ArrayList<RoadData.NodeNE> l = list(cPtr);
    if (!valid(l, index)) {
      throw new IndexOutOfBoundsException("vector index out of range");
    }
    return put(l.get(index).copy());
  }

  public static void VectorNodeNE_add(long cPtr, VectorNodeNE self, long nodePtr, tagNodeNE node) {
    ArrayList<RoadData.NodeNE> l = list(cPtr);
    l.add(((RoadData.NodeNE) get(nodePtr)).copy());
  }

  public static void VectorNodeNE_clear(long cPtr, VectorNodeNE self) {
    list(cPtr).clear();
  }

  public static long new_VectorNodeText() {
    return put(new ArrayList<RoadData.NodeText>());
  }

  public static void delete_VectorNodeText(long cPtr) {
    remove(cPtr);
  }

  public static int VectorNodeText_size(long cPtr, VectorNodeText self) {
    return list(cPtr).size();
  }

  public static long VectorNodeText_get(long cPtr, VectorNodeText self, int index) {
    ArrayList<RoadData.NodeText> l = list(cPtr);
    if (!valid(l, index)) {
      throw new IndexOutOfBoundsException("vector index out of range");
    }
    return put(l.get(index).copy());
  }
}
