package com.melvilor.trianglelib;

import java.util.ArrayList;
import java.util.HashMap;

import com.vividsolutions.jts.geom.Coordinate;

/**
 * The entry points the proxies call. There is no native library: each handle is a key into a table
 * of Java records (TriangleData) and engines (TriangleEngine), 0 is null.
 */
public class trianglelibJNI {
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

  public static long new_tagTriangleItem() {
    return put(new TriangleData.TriangleItem());
  }

  public static void delete_tagTriangleItem(long cPtr) {
    remove(cPtr);
  }

  public static double tagTriangleItem_x1_get(long cPtr, tagTriangleItem self) {
    return ((TriangleData.TriangleItem) get(cPtr)).x1;
  }

  public static void tagTriangleItem_x1_set(long cPtr, tagTriangleItem self, double value) {
    ((TriangleData.TriangleItem) get(cPtr)).x1 = value;
  }

  public static double tagTriangleItem_y1_get(long cPtr, tagTriangleItem self) {
    return ((TriangleData.TriangleItem) get(cPtr)).y1;
  }

  public static void tagTriangleItem_y1_set(long cPtr, tagTriangleItem self, double value) {
    ((TriangleData.TriangleItem) get(cPtr)).y1 = value;
  }

  public static double tagTriangleItem_z1_get(long cPtr, tagTriangleItem self) {
    return ((TriangleData.TriangleItem) get(cPtr)).z1;
  }

  public static void tagTriangleItem_z1_set(long cPtr, tagTriangleItem self, double value) {
    ((TriangleData.TriangleItem) get(cPtr)).z1 = value;
  }

  public static double tagTriangleItem_x2_get(long cPtr, tagTriangleItem self) {
    return ((TriangleData.TriangleItem) get(cPtr)).x2;
  }

  public static void tagTriangleItem_x2_set(long cPtr, tagTriangleItem self, double value) {
    ((TriangleData.TriangleItem) get(cPtr)).x2 = value;
  }

  public static double tagTriangleItem_y2_get(long cPtr, tagTriangleItem self) {
    return ((TriangleData.TriangleItem) get(cPtr)).y2;
  }

  public static void tagTriangleItem_y2_set(long cPtr, tagTriangleItem self, double value) {
    ((TriangleData.TriangleItem) get(cPtr)).y2 = value;
  }

  public static double tagTriangleItem_z2_get(long cPtr, tagTriangleItem self) {
    return ((TriangleData.TriangleItem) get(cPtr)).z2;
  }

  public static void tagTriangleItem_z2_set(long cPtr, tagTriangleItem self, double value) {
    ((TriangleData.TriangleItem) get(cPtr)).z2 = value;
  }

  public static double tagTriangleItem_x3_get(long cPtr, tagTriangleItem self) {
    return ((TriangleData.TriangleItem) get(cPtr)).x3;
  }

  public static void tagTriangleItem_x3_set(long cPtr, tagTriangleItem self, double value) {
    ((TriangleData.TriangleItem) get(cPtr)).x3 = value;
  }

  public static double tagTriangleItem_y3_get(long cPtr, tagTriangleItem self) {
    return ((TriangleData.TriangleItem) get(cPtr)).y3;
  }

  public static void tagTriangleItem_y3_set(long cPtr, tagTriangleItem self, double value) {
    ((TriangleData.TriangleItem) get(cPtr)).y3 = value;
  }

  public static double tagTriangleItem_z3_get(long cPtr, tagTriangleItem self) {
    return ((TriangleData.TriangleItem) get(cPtr)).z3;
  }

  public static void tagTriangleItem_z3_set(long cPtr, tagTriangleItem self, double value) {
    ((TriangleData.TriangleItem) get(cPtr)).z3 = value;
  }

  public static long new_tagDatumPalne() {
    return put(new TriangleData.DatumPalne());
  }

  public static void delete_tagDatumPalne(long cPtr) {
    remove(cPtr);
  }

  public static double tagDatumPalne_north_get(long cPtr, tagDatumPalne self) {
    return ((TriangleData.DatumPalne) get(cPtr)).north;
  }

  public static void tagDatumPalne_north_set(long cPtr, tagDatumPalne self, double value) {
    ((TriangleData.DatumPalne) get(cPtr)).north = value;
  }

  public static double tagDatumPalne_east_get(long cPtr, tagDatumPalne self) {
    return ((TriangleData.DatumPalne) get(cPtr)).east;
  }

  public static void tagDatumPalne_east_set(long cPtr, tagDatumPalne self, double value) {
    ((TriangleData.DatumPalne) get(cPtr)).east = value;
  }

  public static double tagDatumPalne_height_get(long cPtr, tagDatumPalne self) {
    return ((TriangleData.DatumPalne) get(cPtr)).height;
  }

  public static void tagDatumPalne_height_set(long cPtr, tagDatumPalne self, double value) {
    ((TriangleData.DatumPalne) get(cPtr)).height = value;
  }

  public static double tagDatumPalne_azimuth_get(long cPtr, tagDatumPalne self) {
    return ((TriangleData.DatumPalne) get(cPtr)).azimuth;
  }

  public static void tagDatumPalne_azimuth_set(long cPtr, tagDatumPalne self, double value) {
    ((TriangleData.DatumPalne) get(cPtr)).azimuth = value;
  }

  public static double tagDatumPalne_slope_get(long cPtr, tagDatumPalne self) {
    return ((TriangleData.DatumPalne) get(cPtr)).slope;
  }

  public static void tagDatumPalne_slope_set(long cPtr, tagDatumPalne self, double value) {
    ((TriangleData.DatumPalne) get(cPtr)).slope = value;
  }

  public static double tagDatumPalne_crossSlope_get(long cPtr, tagDatumPalne self) {
    return ((TriangleData.DatumPalne) get(cPtr)).crossSlope;
  }

  public static void tagDatumPalne_crossSlope_set(long cPtr, tagDatumPalne self, double value) {
    ((TriangleData.DatumPalne) get(cPtr)).crossSlope = value;
  }

  public static long new_tagStakeTriangleResult() {
    return put(new TriangleData.StakeTriangleResult());
  }

  public static void delete_tagStakeTriangleResult(long cPtr) {
    remove(cPtr);
  }

  public static double tagStakeTriangleResult_surfaceHeight_get(long cPtr, tagStakeTriangleResult self) {
    return ((TriangleData.StakeTriangleResult) get(cPtr)).surfaceHeight;
  }

  public static void tagStakeTriangleResult_surfaceHeight_set(long cPtr, tagStakeTriangleResult self, double value) {
    ((TriangleData.StakeTriangleResult) get(cPtr)).surfaceHeight = value;
  }

  public static double tagStakeTriangleResult_heightDifference_get(long cPtr, tagStakeTriangleResult self) {
    return ((TriangleData.StakeTriangleResult) get(cPtr)).heightDifference;
  }

  public static void tagStakeTriangleResult_heightDifference_set(long cPtr, tagStakeTriangleResult self, double value) {
    ((TriangleData.StakeTriangleResult) get(cPtr)).heightDifference = value;
  }

  public static int tagStakeTriangleResult_triangleIndex_get(long cPtr, tagStakeTriangleResult self) {
    return ((TriangleData.StakeTriangleResult) get(cPtr)).triangleIndex;
  }

  public static void tagStakeTriangleResult_triangleIndex_set(long cPtr, tagStakeTriangleResult self, int value) {
    ((TriangleData.StakeTriangleResult) get(cPtr)).triangleIndex = value;
  }

  private static TriangleEngine.Net net(long cPtr) {
    return (TriangleEngine.Net) get(cPtr);
  }

  private static TriangleEngine.Stake stake(long cPtr) {
    return (TriangleEngine.Stake) get(cPtr);
  }

  public static long new_CTriangleNetCalculate() {
    return put(new TriangleEngine.Net());
  }

  public static void delete_CTriangleNetCalculate(long cPtr) {
    remove(cPtr);
  }

  public static void CTriangleNetCalculate_addPoint(long cPtr, CTriangleNetCalculate self, double x, double y, double z) {
    net(cPtr).points.add(new Coordinate(x, y, z));
  }

  public static void CTriangleNetCalculate_addBoundaryPoint(long cPtr, CTriangleNetCalculate self, double x, double y, double z) {
    net(cPtr).boundary.add(new Coordinate(x, y, z));
  }

  public static void CTriangleNetCalculate_addTriangle(long cPtr, CTriangleNetCalculate self, long itemPtr, tagTriangleItem item) {
    net(cPtr).triangles.add(((TriangleData.TriangleItem) get(itemPtr)).copy());
  }

  public static void CTriangleNetCalculate_clearTriangles(long cPtr, CTriangleNetCalculate self) {
    net(cPtr).triangles.clear();
  }

  public static boolean CTriangleNetCalculate_calculate__SWIG_0(long cPtr, CTriangleNetCalculate self) {
    return net(cPtr).triangulate();
  }

  public static boolean CTriangleNetCalculate_calculate__SWIG_1(long cPtr, CTriangleNetCalculate self, double[] dCutVolume, double[] dFillVolume) {
    return net(cPtr).volume(dCutVolume, dFillVolume);
  }

  public static int CTriangleNetCalculate_getTriangleCount(long cPtr, CTriangleNetCalculate self) {
    return net(cPtr).triangles.size();
  }

  public static long CTriangleNetCalculate_getTriangle(long cPtr, CTriangleNetCalculate self, int index) {
    return put(net(cPtr).triangles.get(index).copy());
  }

  public static void CTriangleNetCalculate_setCalculateMode(long cPtr, CTriangleNetCalculate self, int mode) {
    net(cPtr).mode = mode;
  }

  public static void CTriangleNetCalculate_setReferenceHeight(long cPtr, CTriangleNetCalculate self, double height) {
    net(cPtr).referenceHeight = height;
  }

  public static void CTriangleNetCalculate_setDatumSlopeX(long cPtr, CTriangleNetCalculate self, double slope) {
    net(cPtr).slopeX = slope;
  }

  public static void CTriangleNetCalculate_setDatumSlopeY(long cPtr, CTriangleNetCalculate self, double slope) {
    net(cPtr).slopeY = slope;
  }

  public static void CTriangleNetCalculate_setLength(long cPtr, CTriangleNetCalculate self, double length) {
    net(cPtr).length = length;
  }

  public static void CTriangleNetCalculate_setSideLength(long cPtr, CTriangleNetCalculate self, double length) {
    net(cPtr).sideLength = length;
  }

  public static long new_CStakeTriangleManage() {
    return put(new TriangleEngine.Stake());
  }

  public static void delete_CStakeTriangleManage(long cPtr) {
    remove(cPtr);
  }

  public static boolean CStakeTriangleManage_loadFile(long cPtr, CStakeTriangleManage self, String strFilePath) {
    return stake(cPtr).load(strFilePath);
  }

  public static int CStakeTriangleManage_getTriangleNumber(long cPtr, CStakeTriangleManage self) {
    return stake(cPtr).triangles.size();
  }

  public static boolean CStakeTriangleManage_getTriangleItem(long cPtr, CStakeTriangleManage self, int index, long itemPtr, tagTriangleItem item) {
    ArrayList<TriangleData.TriangleItem> l = stake(cPtr).triangles;
    if (index < 0 || index >= l.size()) {
      return false;
    }
    ((TriangleData.TriangleItem) get(itemPtr)).set(l.get(index));
    return true;
  }

  public static void CStakeTriangleManage_addTriangle(long cPtr, CStakeTriangleManage self, long itemPtr, tagTriangleItem item) {
    stake(cPtr).triangles.add(((TriangleData.TriangleItem) get(itemPtr)).copy());
  }

  public static void CStakeTriangleManage_clearTriangles(long cPtr, CStakeTriangleManage self) {
    stake(cPtr).triangles.clear();
  }

  public static void CStakeTriangleManage_setDatumPoint(long cPtr, CStakeTriangleManage self, long datumPtr, tagDatumPalne datum) {
    stake(cPtr).datum = datumPtr == 0 ? null : ((TriangleData.DatumPalne) get(datumPtr)).copy();
  }

  public static boolean CStakeTriangleManage_calculateStake(long cPtr, CStakeTriangleManage self, double x, double y, double z, long resultPtr, tagStakeTriangleResult result) {
    return stake(cPtr).stake(x, y, z, (TriangleData.StakeTriangleResult) get(resultPtr));
  }

  public static long new_CDxfTriangleRead() {
    return put(new ArrayList<TriangleData.TriangleItem>());
  }

  public static void delete_CDxfTriangleRead(long cPtr) {
    remove(cPtr);
  }

  @SuppressWarnings("unchecked")
  private static ArrayList<TriangleData.TriangleItem> faces(long cPtr) {
    return (ArrayList<TriangleData.TriangleItem>) get(cPtr);
  }

  public static boolean CDxfTriangleRead_readFile(long cPtr, CDxfTriangleRead self, String strFilePath) {
    ArrayList<TriangleData.TriangleItem> l = faces(cPtr);
    l.clear();
    l.addAll(TriangleEngine.readDxf(strFilePath));
    return !l.isEmpty();
  }

  public static int CDxfTriangleRead_getCount(long cPtr, CDxfTriangleRead self) {
    return faces(cPtr).size();
  }

  public static long CDxfTriangleRead_getItem(long cPtr, CDxfTriangleRead self, int index) {
    return put(faces(cPtr).get(index).copy());
  }
}
