// Stand-in for the MxDraw CAD engine's function API: settings kept, commands run on one engine thread
// calling back the activity, entities kept in memory, a plain 2-D view where a tap selects the entity
// under it; DXF files are read and written (group 10 is the drawing x, 20 its y), DWG files are refused.
package com.MxDraw;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MxFunction {
  private static final ExecutorService engine = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "MxDraw engine");
    t.setDaemon(true);
    return t;
  });
  private static final HashMap<String, Long> sysVars = new HashMap<>();
  private static McGeMatrix3d ucsMatrix = new McGeMatrix3d();
  private static volatile boolean asyncRunning;
  private static String fileName = "";
  private static boolean modified;
  private static int backgroundColor = Color.BLACK;
  // View: document point at the view centre, document units per pixel, rotation in radians.
  private static double centerX;
  private static double centerY;
  private static double unitsPerPixel = 1;
  private static double viewAngle;
  private static View view;

  private MxFunction() {
  }

  // ---- engine plumbing used by MxDrawActivity and the surface view ----

  static void post(Runnable r) {
    engine.execute(r);
  }

  public static void attachView(View v) {
    view = v;
  }

  /**
   * A tap on the view: a waiting point prompt takes the point of the drawing under the finger
   * (with its height); otherwise an entity under the finger is selected (selectModified) and the
   * tap is reported (touchesEvent).
   */
  public static void tap(float x, float y) {
    double[] doc = viewToDoc(x, y);
    final double[] hit = pick(doc[0], doc[1], viewLongToDoc(10));
    if (MrxDbgUiPrPoint.offer(hit != null ? hit : new double[] {doc[0], doc[1], 0})) {
      return;
    }
    final MxDrawActivity a = MxDrawActivity.current;
    if (a != null) {
      post(() -> {
        if (hit != null) {
          a.selectModified((long) hit[3]);
        }
        a.touchesEvent(0, doc[0], doc[1]);
      });
    }
  }

  /**
   * The entity point nearest to (x, y) within tol: a vertex or point as it is, else the foot on
   * the nearest segment with its height interpolated; {x, y, z, id}, or null when nothing is near.
   */
  private static double[] pick(double x, double y, double tol) {
    double[] best = null;
    double bestDist = tol;
    boolean bestVertex = false;
    synchronized (MxStore.class) {
      for (Map.Entry<Long, MxStore.Ent> entry : MxStore.entities.entrySet()) {
        long id = entry.getKey();
        if (MxStore.inBlock(id) || MxStore.layer(MxStore.layerId(entry.getValue().layer)).off) {
          continue;
        }
        McGePoint3d[] pts = new McDbCurve(id).getSamplePoints(0);
        for (int i = 0; i < pts.length; i++) {
          double d = Math.hypot(pts[i].x - x, pts[i].y - y);
          if (d <= tol && (!bestVertex || d < bestDist)) {
            best = new double[] {pts[i].x, pts[i].y, pts[i].z, id};
            bestDist = d;
            bestVertex = true;
          }
          if (bestVertex || i == 0) {
            continue;
          }
          McGePoint3d p = pts[i - 1];
          McGePoint3d q = pts[i];
          double len2 = (q.x - p.x) * (q.x - p.x) + (q.y - p.y) * (q.y - p.y);
          double t = len2 > 0 ? ((x - p.x) * (q.x - p.x) + (y - p.y) * (q.y - p.y)) / len2 : 0;
          if (t < 0 || t > 1) {
            continue;
          }
          double fx = p.x + t * (q.x - p.x);
          double fy = p.y + t * (q.y - p.y);
          d = Math.hypot(fx - x, fy - y);
          if (d < bestDist) {
            best = new double[] {fx, fy, p.z + t * (q.z - p.z), id};
            bestDist = d;
          }
        }
      }
    }
    return best;
  }

  private static int viewWidth() {
    return view != null && view.getWidth() > 0 ? view.getWidth() : 1;
  }

  private static int viewHeight() {
    return view != null && view.getHeight() > 0 ? view.getHeight() : 1;
  }

  public static void drawTo(Canvas canvas, int width, int height) {
    canvas.drawColor(backgroundColor);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.STROKE);
    synchronized (MxStore.class) {
      for (Map.Entry<Long, MxStore.Ent> entry : MxStore.entities.entrySet()) {
        long id = entry.getKey();
        MxStore.Ent e = entry.getValue();
        if (MxStore.inBlock(id) || MxStore.layer(MxStore.layerId(e.layer)).off) {
          continue;
        }
        int[] rgb = new McDbEntity(id).getColor();
        paint.setColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        if (e.type.equals("McDbText") || e.type.equals("McDbMText")) {
          double[] p = docToView(e.pt(0).x, e.pt(0).y);
          paint.setTextSize((float) Math.max(8, e.height / unitsPerPixel));
          canvas.drawText(e.text, (float) p[0], (float) p[1], paint);
        } else if (e.type.equals("McDbPoint") || e.type.equals("McDbBlockReference")) {
          double[] p = docToView(e.pt(0).x, e.pt(0).y);
          canvas.drawCircle((float) p[0], (float) p[1], 2, paint);
        } else {
          McGePoint3d[] pts = new McDbCurve(id).getSamplePoints(0);
          for (int i = 1; i < pts.length; i++) {
            double[] a = docToView(pts[i - 1].x, pts[i - 1].y);
            double[] b = docToView(pts[i].x, pts[i].y);
            canvas.drawLine((float) a[0], (float) a[1], (float) b[0], (float) b[1], paint);
          }
        }
      }
    }
  }

  private static void refresh() {
    View v = view;
    if (v != null) {
      v.postInvalidate();
    }
  }

  private static double[] docToView(double x, double y) {
    double dx = (x - centerX) / unitsPerPixel;
    double dy = (y - centerY) / unitsPerPixel;
    double c = Math.cos(-viewAngle);
    double s = Math.sin(-viewAngle);
    return new double[] {viewWidth() / 2.0 + dx * c - dy * s, viewHeight() / 2.0 - (dx * s + dy * c)};
  }

  // ---- files ----

  private static void open(final String path) {
    asyncRunning = true;
    post(() -> {
      // Only DXF can be read without the engine; other drawings are refused.
      boolean ok = MxDxf.isDxf(path) && MxDxf.read(path);
      if (ok) {
        fileName = path;
        modified = false;
        zoomAll();
      }
      asyncRunning = false;
      refresh();
      MxDrawActivity a = MxDrawActivity.current;
      if (a != null) {
        a.openComplete(ok);
      }
    });
  }

  public static void openFile(String path) {
    open(path);
  }

  public static void openFileEx(String path, int flags) {
    open(path);
  }

  public static void asyncOpenFile(String path) {
    open(path);
  }

  public static void asyncOpenBufferFile(String path) {
    open(path);
  }

  public static boolean isAsyncRunning() {
    return asyncRunning;
  }

  public static void newFile() {
    MxStore.clear();
    fileName = "";
    modified = false;
    refresh();
    post(() -> {
      MxDrawActivity a = MxDrawActivity.current;
      if (a != null) {
        a.openComplete(true);
      }
    });
  }

  /** Writes DXF; DWG can't be written without the engine. */
  public static boolean writeFile(String path) {
    if (!MxDxf.isDxf(path) || !MxDxf.write(path)) {
      return false;
    }
    fileName = path;
    modified = false;
    return true;
  }

  public static String currentFileName() {
    return fileName;
  }

  public static boolean isModifyed() {
    return modified;
  }

  public static String getWorkDir() {
    return MxDrawActivity.workDir;
  }

  // ---- set-up (kept or ignored) ----

  public static void initMxDraw(boolean b, String s1, String s2, String s3, String s4) {
  }

  public static void initReserve(Activity activity) {
  }

  public static boolean is64Bit() {
    return true;
  }

  public static void setAnimationInterval(double interval) {
  }

  public static void enableIdleStopRefresh(boolean enable) {
  }

  public static void enableThreadSafety() {
  }

  public static void enablePartialUpdate() {
  }

  public static void enableUndo() {
  }

  public static void enableSelect(boolean enable) {
  }

  public static void enableGridEdit(boolean enable) {
  }

  public static void enablePopToolbar(boolean enable) {
  }

  public static void enableBlockInstance(boolean enable) {
  }

  public static void enableTTF(boolean enable) {
  }

  public static void disabledCommandToolbar(boolean disabled) {
  }

  public static void useTTFReplaceShx(boolean use) {
  }

  public static void useUtf8StringFormat(boolean use) {
  }

  public static void setShowUpToolBar(boolean show) {
  }

  public static void setShowDownToolBar(boolean show) {
  }

  public static void setShowReturnButton(boolean show) {
  }

  public static void setShowTitle(boolean show) {
  }

  public static void setShowTip(boolean show) {
  }

  public static void setShowFileBrowse(boolean show) {
  }

  public static void setShowDrawParamToolBar(boolean show) {
  }

  public static void setToolFile(String file) {
  }

  public static void setMenuFile(String file) {
  }

  public static void setReadFileContent(int flags) {
  }

  public static void addSupportAppName(String name) {
  }

  public static void setSaveZValue(boolean save) {
  }

  public static void setOsnapZValue(boolean use) {
  }

  public static void setAutoRegen(boolean auto) {
  }

  public static void setAsyncMode(boolean async) {
  }

  public static void setAuditDatabase(boolean audit) {
  }

  public static void setAutoCreateCommentLayer(boolean create) {
  }

  public static void setHighPrecisionSelect(boolean high) {
  }

  public static void setTouchReleaseSelect(boolean release) {
  }

  public static void setNewModeSavePreview(boolean newMode) {
  }

  public static void setSaveDwgVersion(int version) {
  }

  public static void setMaxDrawTextNum(long count) {
  }

  public static void setSystemDefaultCodePage(int codePage) {
  }

  public static void setCursorRectWidth(double width) {
  }

  public static void setInputOffsetDistance(int distance) {
  }

  public static void setPointSize(double size) {
  }

  public static void clearDefaultFavorite() {
  }

  public static void addDefaultFavorite(String name, String path) {
  }

  public static void setViewColor(int r, int g, int b) {
    backgroundColor = Color.rgb(r, g, b);
    refresh();
  }

  public static void setSysVarLong(String name, long value) {
    synchronized (sysVars) {
      sysVars.put(name.toUpperCase(), value);
    }
  }

  public static long getSysVarLong(String name) {
    synchronized (sysVars) {
      Long v = sysVars.get(name.toUpperCase());
      return v == null ? 0 : v;
    }
  }

  // ---- commands ----

  public static void doCommand(final int id) {
    post(() -> {
      MxDrawActivity a = MxDrawActivity.current;
      if (a != null) {
        a.commandEvent(id);
        a.commandEnded(String.valueOf(id));
      }
      refresh();
    });
  }

  public static void doThreadCommand(int id) {
    doCommand(id);
  }

  public static void sendStringToExecute(String command) {
    if (command.isEmpty()) {
      MrxDbgUiPrPoint.cancel();
    }
    if ("Mx_RegenEx".equals(command)) {
      post(() -> {
        MxDrawActivity a = MxDrawActivity.current;
        if (a != null) {
          a.regenStart();
          a.regenComplete();
        }
      });
    }
    refresh();
  }

  public static void inValidPaint() {
    refresh();
  }

  // ---- database ----

  public static McDbDatabase getCurrentDatabase() {
    return new McDbDatabase();
  }

  public static long[] getAllLayer() {
    synchronized (MxStore.class) {
      long[] ids = new long[MxStore.layers.size()];
      int i = 0;
      for (long id : MxStore.layers.keySet()) {
        ids[i++] = id;
      }
      return ids;
    }
  }

  public static String getTypeName(long id) {
    synchronized (MxStore.class) {
      MxStore.Ent e = MxStore.entities.get(id);
      return e == null ? "" : e.type;
    }
  }

  public static void deleteObject(long id) {
    synchronized (MxStore.class) {
      MxStore.entities.remove(id);
      for (MxStore.Block b : MxStore.blocks.values()) {
        b.entities.remove(id);
      }
    }
    modified = true;
    refresh();
  }

  public static void deleteLayerAndEntitys(String layer) {
    synchronized (MxStore.class) {
      MxStore.entities.values().removeIf(e -> e.layer.equalsIgnoreCase(layer));
      if (!"0".equals(layer)) {
        MxStore.layers.values().removeIf(l -> l.name.equalsIgnoreCase(layer));
      }
    }
    modified = true;
    refresh();
  }

  public static void clearSelect() {
  }

  static void entityAdded() {
    modified = true;
    refresh();
  }

  // ---- view and coordinates ----

  /** Fits the view to the extents of the drawing. */
  public static void zoomAll() {
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    synchronized (MxStore.class) {
      for (long id : MxStore.entities.keySet()) {
        if (MxStore.inBlock(id)) {
          continue;
        }
        for (McGePoint3d p : new McDbCurve(id).getSamplePoints(0)) {
          minX = Math.min(minX, p.x);
          minY = Math.min(minY, p.y);
          maxX = Math.max(maxX, p.x);
          maxY = Math.max(maxY, p.y);
        }
      }
    }
    if (minX > maxX) {
      return;
    }
    centerX = (minX + maxX) / 2;
    centerY = (minY + maxY) / 2;
    double size = Math.max((maxX - minX) / viewWidth(), (maxY - minY) / viewHeight());
    unitsPerPixel = size > 0 ? size * 1.1 : 1;
    refresh();
  }

  /** Turns the view by the given angle (radians). */
  public static void zoomRotation(double angle) {
    viewAngle += angle;
    refresh();
  }

  public static double getViewAngle() {
    return viewAngle;
  }

  public static double[] viewToDoc(double x, double y) {
    double dx = (x - viewWidth() / 2.0) * unitsPerPixel;
    double dy = (viewHeight() / 2.0 - y) * unitsPerPixel;
    double c = Math.cos(viewAngle);
    double s = Math.sin(viewAngle);
    return new double[] {centerX + dx * c - dy * s, centerY + dx * s + dy * c};
  }

  public static double viewLongToDoc(double length) {
    return length * unitsPerPixel;
  }

  public static double[] wcsToUcs(double x, double y, double z) {
    return ucsMatrix.inverse().apply(x, y, z);
  }

  public static double[] ucsToWcs(double x, double y, double z) {
    return ucsMatrix.apply(x, y, z);
  }

  public static McGeMatrix3d getUcsMatrix() {
    McGeMatrix3d m = new McGeMatrix3d();
    for (int i = 0; i < 4; i++) {
      m.entry[i] = ucsMatrix.entry[i].clone();
    }
    return m;
  }

  public static void setUcsMatrix(McGeMatrix3d matrix) {
    ucsMatrix = matrix != null ? matrix : new McGeMatrix3d();
  }

}
