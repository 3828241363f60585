// Stand-in for the MxDraw CAD engine's drawing API: each call adds an entity to the kept drawing
// with the current style and returns its id.
package com.MxDraw;

public class MxLibDraw {
  private static int[] color = {255, 255, 255};
  private static String layer = "0";
  private static String lineType = "ByLayer";
  private static double lineWidth;
  private static MxStore.Ent path;

  private MxLibDraw() {
  }

  public static void setDrawColor(long[] rgb) {
    color = new int[] {(int) rgb[0], (int) rgb[1], (int) rgb[2]};
  }

  public static void setDrawColor(int[] rgb) {
    color = new int[] {rgb[0], rgb[1], rgb[2]};
  }

  public static void setDrawColor(int rgb) {
    color = new int[] {(rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff};
  }

  public static void setLayerName(String name) {
    layer = name == null || name.isEmpty() ? "0" : name;
    MxStore.layerId(layer);
  }

  public static long addLayer(String name) {
    return MxStore.layerId(name);
  }

  public static void setLineType(String name) {
    lineType = name;
  }

  public static void addLinetype(String name, String definition, float scale) {
  }

  public static void setLineWidth(float width) {
    lineWidth = width;
  }

  private static MxStore.Ent ent(String type) {
    MxStore.Ent e = new MxStore.Ent();
    e.type = type;
    e.layer = layer;
    e.rgb = color.clone();
    e.colorIndex = 0;
    e.linetype = lineType;
    e.lineWidth = lineWidth;
    return e;
  }

  private static long add(MxStore.Ent e) {
    long id = MxStore.add(e);
    MxFunction.entityAdded();
    return id;
  }

  public static long drawLine(double x1, double y1, double x2, double y2) {
    MxStore.Ent e = ent("McDbLine");
    e.setPt(0, new McGePoint3d(x1, y1, 0));
    e.setPt(1, new McGePoint3d(x2, y2, 0));
    return add(e);
  }

  public static long drawCircle(double x, double y, double r) {
    MxStore.Ent e = ent("McDbCircle");
    e.setPt(0, new McGePoint3d(x, y, 0));
    e.radius = r;
    return add(e);
  }

  public static long drawArc(double x, double y, double r, double startAngle, double endAngle) {
    MxStore.Ent e = ent("McDbArc");
    e.setPt(0, new McGePoint3d(x, y, 0));
    e.radius = r;
    e.startAngle = startAngle;
    e.endAngle = endAngle;
    return add(e);
  }

  public static long drawEllipseArc(double x, double y, double majorX, double majorY, double ratio,
      double startAngle, double endAngle) {
    MxStore.Ent e = ent("McDbEllipse");
    e.setPt(0, new McGePoint3d(x, y, 0));
    e.axis = new McGeVector3d(majorX, majorY, 0);
    e.ratio = ratio;
    e.startAngle = startAngle;
    e.endAngle = endAngle;
    return add(e);
  }

  public static long drawPoint(double x, double y, double z) {
    MxStore.Ent e = ent("McDbPoint");
    e.setPt(0, new McGePoint3d(x, y, z));
    return add(e);
  }

  public static long drawText(double x, double y, double height, String text) {
    MxStore.Ent e = ent("McDbText");
    e.setPt(0, new McGePoint3d(x, y, 0));
    e.height = height;
    e.text = text == null ? "" : text;
    return add(e);
  }

  public static long drawMText(double x, double y, String text, double height) {
    MxStore.Ent e = ent("McDbMText");
    e.setPt(0, new McGePoint3d(x, y, 0));
    e.height = height;
    e.text = text == null ? "" : text;
    return add(e);
  }

  public static long drawBlockReference2(double x, double y, long blockRecordId, double scale, double angle) {
    MxStore.Ent e = ent("McDbBlockReference");
    e.setPt(0, new McGePoint3d(x, y, 0));
    e.block = blockRecordId;
    e.scale = new double[] {scale, scale, scale};
    e.rotation = angle;
    return add(e);
  }

  public static void pathMoveTo(double x, double y) {
    pathMoveToEx(x, y, 0, 0, 0);
  }

  public static void pathMoveTo3D(double x, double y, double z) {
    path = ent("");
    path.pts.add(new McGePoint3d(x, y, z));
    path.bulges.add(0.0);
  }

  public static void pathMoveToEx(double x, double y, double startWidth, double endWidth, double bulge) {
    path = ent("");
    path.pts.add(new McGePoint3d(x, y, 0));
    path.bulges.add(bulge);
    path.constantWidth = startWidth;
  }

  public static void pathLineTo(double x, double y) {
    pathLineTo3D(x, y, 0);
  }

  public static void pathLineTo3D(double x, double y, double z) {
    if (path == null) {
      pathMoveTo3D(x, y, z);
      return;
    }
    path.pts.add(new McGePoint3d(x, y, z));
    path.bulges.add(0.0);
  }

  private static long drawPath(String type) {
    if (path == null || path.pts.isEmpty()) {
      return 0;
    }
    MxStore.Ent e = path;
    path = null;
    e.type = type;
    return add(e);
  }

  public static long drawPathToPolyline() {
    return drawPath("McDbPolyline");
  }

  public static long drawPathTo3DPolyline() {
    return drawPath("McDb3dPolyline");
  }

  public static long drawPathToSpline() {
    return drawPath("McDbSpline");
  }
}
