// Stand-in for the MxDraw CAD engine's file input and output, for DXF only (DWG needs the engine):
// reads and writes the layers, blocks and entities the stand-in keeps, as ASCII DXF.
package com.MxDraw;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

final class MxDxf {

  private MxDxf() {
  }

  static boolean isDxf(String path) {
    return path != null && path.toLowerCase(Locale.ROOT).endsWith(".dxf");
  }

  // ---- reading ----

  private static final class Pair {
    final int code;
    final String value;

    Pair(int code, String value) {
      this.code = code;
      this.value = value;
    }

    double d() {
      return Double.parseDouble(value.trim());
    }

    int i() {
      return (int) Math.round(d());
    }
  }

  /** Replaces the kept drawing with the file's content; false when the file can't be read. */
  static boolean read(String path) {
    ArrayList<Pair> pairs = new ArrayList<>();
    try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), charset(path)))) {
      String code;
      while ((code = r.readLine()) != null) {
        String value = r.readLine();
        if (value == null) {
          break;
        }
        if (code.trim().isEmpty()) {
          continue;
        }
        pairs.add(new Pair(Integer.parseInt(code.trim()), value));
      }
    } catch (IOException | NumberFormatException e) {
      return false;
    }
    synchronized (MxStore.class) {
      MxStore.clear();
      String section = "";
      MxStore.Block block = null;
      for (int i = 0; i < pairs.size(); i++) {
        Pair p = pairs.get(i);
        if (p.code != 0) {
          continue;
        }
        String type = p.value.trim();
        int end = next(pairs, i);
        if (type.equals("SECTION") && i + 1 < pairs.size()) {
          section = pairs.get(i + 1).value.trim();
        } else if (type.equals("LAYER") && section.equals("TABLES")) {
          readLayer(pairs, i + 1, end);
        } else if (type.equals("BLOCK")) {
          block = readBlock(pairs, i + 1, end);
        } else if (type.equals("ENDBLK")) {
          block = null;
        } else if (section.equals("ENTITIES") || (section.equals("BLOCKS") && block != null)) {
          MxStore.Ent e = readEntity(type, pairs, i + 1, end);
          if (type.equals("POLYLINE") && e != null) {
            end = readVertices(e, pairs, end);
          }
          if (e != null) {
            long id = MxStore.add(e);
            if (block != null) {
              block.entities.add(id);
            }
          }
        }
        i = end - 1;
      }
    }
    return true;
  }

  /** The text encoding named by the file's $DWGCODEPAGE (ANSI_936 is GBK, and so on); UTF-8 otherwise. */
  private static Charset charset(String path) throws IOException {
    try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.ISO_8859_1))) {
      String line;
      int n = 0;
      while ((line = r.readLine()) != null && n++ < 2000) {
        if (line.trim().equals("$DWGCODEPAGE")) {
          r.readLine();
          String page = String.valueOf(r.readLine()).trim().toUpperCase(Locale.ROOT);
          String name = page.equals("ANSI_936") ? "GBK" : page.equals("ANSI_950") ? "Big5"
              : page.equals("ANSI_932") ? "Shift_JIS" : page.equals("ANSI_949") ? "EUC-KR"
              : page.startsWith("ANSI_") ? "windows-" + page.substring(5) : "";
          return Charset.isSupported(name) ? Charset.forName(name) : StandardCharsets.UTF_8;
        }
        if (line.trim().equals("ENTITIES")) {
          break;
        }
      }
    }
    return StandardCharsets.UTF_8;
  }

  /** Index of the next pair with code 0 after i. */
  private static int next(ArrayList<Pair> pairs, int i) {
    int j = i + 1;
    while (j < pairs.size() && pairs.get(j).code != 0) {
      j++;
    }
    return j;
  }

  private static void readLayer(ArrayList<Pair> pairs, int from, int to) {
    String name = null;
    int color = 7;
    int flags = 0;
    int rgb = -1;
    for (int k = from; k < to; k++) {
      Pair p = pairs.get(k);
      if (p.code == 2) {
        name = p.value.trim();
      } else if (p.code == 62) {
        color = p.i();
      } else if (p.code == 70) {
        flags = p.i();
      } else if (p.code == 420) {
        rgb = p.i();
      }
    }
    if (name == null) {
      return;
    }
    MxStore.Layer l = MxStore.layer(MxStore.layerId(name));
    l.off = color < 0;
    l.locked = (flags & 4) != 0;
    l.color = rgb >= 0 ? split(rgb) : aciToRgb(Math.abs(color));
  }

  private static MxStore.Block readBlock(ArrayList<Pair> pairs, int from, int to) {
    MxStore.Block b = new MxStore.Block();
    b.name = "";
    for (int k = from; k < to; k++) {
      Pair p = pairs.get(k);
      if (p.code == 2) {
        b.name = p.value.trim();
      } else if (p.code == 10) {
        b.origin.x = p.d();
      } else if (p.code == 20) {
        b.origin.y = p.d();
      } else if (p.code == 30) {
        b.origin.z = p.d();
      }
    }
    MxStore.blocks.put(MxStore.newId(), b);
    return b;
  }

  private static MxStore.Ent readEntity(String type, ArrayList<Pair> pairs, int from, int to) {
    MxStore.Ent e = new MxStore.Ent();
    switch (type) {
      case "LINE":
        e.type = "McDbLine";
        break;
      case "LWPOLYLINE":
        e.type = "McDbPolyline";
        break;
      case "POLYLINE":
        e.type = "McDbPolyline";
        break;
      case "ARC":
        e.type = "McDbArc";
        break;
      case "CIRCLE":
        e.type = "McDbCircle";
        break;
      case "ELLIPSE":
        e.type = "McDbEllipse";
        break;
      case "SPLINE":
        e.type = "McDbSpline";
        break;
      case "POINT":
        e.type = "McDbPoint";
        break;
      case "TEXT":
        e.type = "McDbText";
        break;
      case "MTEXT":
        e.type = "McDbMText";
        break;
      case "INSERT":
        e.type = "McDbBlockReference";
        break;
      default:
        return null;
    }
    ArrayList<McGePoint3d> fit = new ArrayList<>();
    ArrayList<McGePoint3d> control = new ArrayList<>();
    McGePoint3d second = null;
    String blockName = null;
    StringBuilder text = new StringBuilder();
    int flags = 0;
    boolean trueColor = false;
    for (int k = from; k < to; k++) {
      Pair p = pairs.get(k);
      switch (p.code) {
        case 8:
          e.layer = p.value.trim();
          break;
        case 6:
          e.linetype = p.value.trim();
          break;
        case 62:
          if (!trueColor) {
            e.colorIndex = p.i();
            e.rgb = aciToRgb(e.colorIndex);
          }
          break;
        case 420:
          trueColor = true;
          e.colorIndex = 0;
          e.rgb = split(p.i());
          break;
        case 370:
          e.lineWidth = Math.max(0, p.i()) / 100.0;
          break;
        case 10:
          if (type.equals("SPLINE")) {
            control.add(new McGePoint3d(p.d(), 0, 0));
          } else if (type.equals("LWPOLYLINE")) {
            e.pts.add(new McGePoint3d(p.d(), 0, 0));
            e.bulges.add(0.0);
          } else {
            e.setPt(0, new McGePoint3d(p.d(), e.pt(0).y, e.pt(0).z));
          }
          break;
        case 20:
          if (type.equals("SPLINE") && !control.isEmpty()) {
            control.get(control.size() - 1).y = p.d();
          } else if (type.equals("LWPOLYLINE") && !e.pts.isEmpty()) {
            e.pts.get(e.pts.size() - 1).y = p.d();
          } else if (!type.equals("SPLINE") && !type.equals("LWPOLYLINE")) {
            McGePoint3d q = e.pt(0);
            q.y = p.d();
            e.setPt(0, q);
          }
          break;
        case 30:
          if (type.equals("SPLINE") && !control.isEmpty()) {
            control.get(control.size() - 1).z = p.d();
          } else if (!type.equals("SPLINE") && !type.equals("LWPOLYLINE")) {
            McGePoint3d q = e.pt(0);
            q.z = p.d();
            e.setPt(0, q);
          }
          break;
        case 11:
          if (type.equals("SPLINE")) {
            fit.add(new McGePoint3d(p.d(), 0, 0));
          } else {
            second = new McGePoint3d(p.d(), 0, 0);
          }
          break;
        case 21:
          if (type.equals("SPLINE") && !fit.isEmpty()) {
            fit.get(fit.size() - 1).y = p.d();
          } else if (second != null) {
            second.y = p.d();
          }
          break;
        case 31:
          if (type.equals("SPLINE") && !fit.isEmpty()) {
            fit.get(fit.size() - 1).z = p.d();
          } else if (second != null) {
            second.z = p.d();
          }
          break;
        case 40:
          if (type.equals("ELLIPSE")) {
            e.ratio = p.d();
          } else if (type.equals("ARC") || type.equals("CIRCLE")) {
            e.radius = p.d();
          } else if (type.equals("TEXT") || type.equals("MTEXT")) {
            e.height = p.d();
          }
          break;
        case 41:
          if (type.equals("ELLIPSE")) {
            e.startAngle = p.d();
          } else if (type.equals("TEXT")) {
            e.widthFactor = p.d();
          } else if (type.equals("MTEXT")) {
            e.width = p.d();
          } else if (type.equals("INSERT")) {
            e.scale[0] = p.d();
          }
          break;
        case 42:
          if (type.equals("ELLIPSE")) {
            e.endAngle = p.d();
          } else if (type.equals("LWPOLYLINE") && !e.bulges.isEmpty()) {
            e.bulges.set(e.bulges.size() - 1, p.d());
          } else if (type.equals("INSERT")) {
            e.scale[1] = p.d();
          }
          break;
        case 43:
          if (type.equals("INSERT")) {
            e.scale[2] = p.d();
          } else if (type.equals("LWPOLYLINE")) {
            e.constantWidth = p.d();
          }
          break;
        case 50:
          if (type.equals("ARC")) {
            e.startAngle = Math.toRadians(p.d());
          } else {
            e.rotation = Math.toRadians(p.d());
          }
          break;
        case 51:
          if (type.equals("ARC")) {
            e.endAngle = Math.toRadians(p.d());
          }
          break;
        case 70:
          flags = p.i();
          break;
        case 71:
          if (type.equals("MTEXT")) {
            e.attachment = p.i();
          }
          break;
        case 72:
          if (type.equals("TEXT")) {
            e.horizontalMode = p.i();
          }
          break;
        case 73:
          if (type.equals("TEXT")) {
            e.verticalMode = p.i();
          }
          break;
        case 1:
        case 3:
          if (type.equals("TEXT") || type.equals("MTEXT")) {
            text.append(p.value);
          }
          break;
        case 2:
          blockName = p.value.trim();
          break;
        default:
          break;
      }
    }
    e.text = text.toString();
    if (type.equals("LINE")) {
      e.setPt(1, second != null ? second : e.pt(0));
    } else if (type.equals("ELLIPSE")) {
      if (second != null) {
        e.axis = new McGeVector3d(second.x, second.y, second.z);
      }
    } else if (type.equals("TEXT") && (e.horizontalMode != 0 || e.verticalMode != 0) && second != null) {
      e.setPt(0, second);
    } else if (type.equals("SPLINE")) {
      e.pts.clear();
      ArrayList<McGePoint3d> pts = fit.isEmpty() ? control : fit;
      for (int k = 0; k < pts.size(); k++) {
        e.setPt(k, pts.get(k));
      }
    } else if (type.equals("INSERT")) {
      for (Map.Entry<Long, MxStore.Block> b : MxStore.blocks.entrySet()) {
        if (b.getValue().name.equalsIgnoreCase(blockName)) {
          e.block = b.getKey();
        }
      }
    } else if (type.equals("POLYLINE")) {
      e.pts.clear();
      e.type = (flags & 8) != 0 ? "McDb3dPolyline" : "McDbPolyline";
    }
    if (type.endsWith("POLYLINE")) {
      e.closed = (flags & 1) != 0;
    }
    return e;
  }

  /** Reads the VERTEX records after a POLYLINE; returns the index after its SEQEND. */
  private static int readVertices(MxStore.Ent e, ArrayList<Pair> pairs, int i) {
    while (i < pairs.size() && pairs.get(i).value.trim().equals("VERTEX")) {
      int end = next(pairs, i);
      McGePoint3d v = new McGePoint3d();
      double bulge = 0;
      for (int k = i + 1; k < end; k++) {
        Pair p = pairs.get(k);
        if (p.code == 10) {
          v.x = p.d();
        } else if (p.code == 20) {
          v.y = p.d();
        } else if (p.code == 30) {
          v.z = p.d();
        } else if (p.code == 42) {
          bulge = p.d();
        }
      }
      e.pts.add(v);
      e.bulges.add(bulge);
      i = end;
    }
    if (i < pairs.size() && pairs.get(i).value.trim().equals("SEQEND")) {
      i = next(pairs, i);
    }
    return i;
  }

  // ---- writing ----

  /** Writes the kept drawing as DXF; false when the file can't be written. */
  static boolean write(String path) {
    try (Writer w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8))) {
      synchronized (MxStore.class) {
        pair(w, 0, "SECTION");
        pair(w, 2, "HEADER");
        pair(w, 9, "$ACADVER");
        pair(w, 1, "AC1009");
        pair(w, 0, "ENDSEC");
        pair(w, 0, "SECTION");
        pair(w, 2, "TABLES");
        pair(w, 0, "TABLE");
        pair(w, 2, "LAYER");
        pair(w, 70, String.valueOf(MxStore.layers.size()));
        for (MxStore.Layer l : MxStore.layers.values()) {
          pair(w, 0, "LAYER");
          pair(w, 2, l.name);
          pair(w, 70, l.locked ? "4" : "0");
          pair(w, 62, String.valueOf(l.off ? -nearestAci(l.color) : nearestAci(l.color)));
          pair(w, 6, "CONTINUOUS");
        }
        pair(w, 0, "ENDTAB");
        pair(w, 0, "ENDSEC");
        pair(w, 0, "SECTION");
        pair(w, 2, "BLOCKS");
        for (MxStore.Block b : MxStore.blocks.values()) {
          pair(w, 0, "BLOCK");
          pair(w, 8, "0");
          pair(w, 2, b.name);
          pair(w, 70, "0");
          point(w, 10, b.origin);
          pair(w, 3, b.name);
          for (long id : b.entities) {
            writeEntity(w, MxStore.entities.get(id));
          }
          pair(w, 0, "ENDBLK");
          pair(w, 8, "0");
        }
        pair(w, 0, "ENDSEC");
        pair(w, 0, "SECTION");
        pair(w, 2, "ENTITIES");
        for (Map.Entry<Long, MxStore.Ent> e : MxStore.entities.entrySet()) {
          if (!MxStore.inBlock(e.getKey())) {
            writeEntity(w, e.getValue());
          }
        }
        pair(w, 0, "ENDSEC");
        pair(w, 0, "EOF");
      }
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  private static void writeEntity(Writer w, MxStore.Ent e) throws IOException {
    if (e == null) {
      return;
    }
    switch (e.type) {
      case "McDbLine":
        head(w, "LINE", e);
        point(w, 10, e.pt(0));
        point(w, 11, e.pt(1));
        break;
      case "McDbArc":
        head(w, "ARC", e);
        point(w, 10, e.pt(0));
        pair(w, 40, num(e.radius));
        pair(w, 50, num(Math.toDegrees(e.startAngle)));
        pair(w, 51, num(Math.toDegrees(e.endAngle)));
        break;
      case "McDbCircle":
        head(w, "CIRCLE", e);
        point(w, 10, e.pt(0));
        pair(w, 40, num(e.radius));
        break;
      case "McDbPoint":
        head(w, "POINT", e);
        point(w, 10, e.pt(0));
        break;
      case "McDbText":
      case "McDbMText":
        head(w, "TEXT", e);
        point(w, 10, e.pt(0));
        pair(w, 40, num(e.height));
        pair(w, 1, e.text);
        pair(w, 50, num(Math.toDegrees(e.rotation)));
        if (e.type.equals("McDbText")) {
          pair(w, 41, num(e.widthFactor));
          pair(w, 72, String.valueOf(e.horizontalMode));
          pair(w, 73, String.valueOf(e.verticalMode));
          if (e.horizontalMode != 0 || e.verticalMode != 0) {
            point(w, 11, e.pt(0));
          }
        }
        break;
      case "McDbBlockReference":
        head(w, "INSERT", e);
        pair(w, 2, MxStore.block(e.block).name);
        point(w, 10, e.pt(0));
        pair(w, 41, num(e.scale[0]));
        pair(w, 42, num(e.scale[1]));
        pair(w, 43, num(e.scale[2]));
        pair(w, 50, num(Math.toDegrees(e.rotation)));
        break;
      case "McDbPolyline":
      case "McDb3dPolyline":
        polyline(w, e, e.type.equals("McDb3dPolyline"), e.pts.toArray(new McGePoint3d[0]), e.bulges, e.closed);
        break;
      default:
        // Ellipses and splines have no R12 entity: they are written as the polyline through their samples.
        if (e.type.equals("McDbEllipse") || e.type.equals("McDbSpline")) {
          long id = 0;
          for (Map.Entry<Long, MxStore.Ent> x : MxStore.entities.entrySet()) {
            if (x.getValue() == e) {
              id = x.getKey();
            }
          }
          polyline(w, e, true, new McDbCurve(id).getSamplePoints(0), new ArrayList<Double>(), false);
        }
        break;
    }
  }

  private static void polyline(Writer w, MxStore.Ent e, boolean is3d, McGePoint3d[] pts, ArrayList<Double> bulges,
      boolean closed) throws IOException {
    head(w, "POLYLINE", e);
    pair(w, 66, "1");
    point(w, 10, new McGePoint3d());
    pair(w, 70, String.valueOf((closed ? 1 : 0) | (is3d ? 8 : 0)));
    for (int i = 0; i < pts.length; i++) {
      pair(w, 0, "VERTEX");
      pair(w, 8, e.layer);
      point(w, 10, pts[i]);
      if (!is3d && i < bulges.size() && bulges.get(i) != 0) {
        pair(w, 42, num(bulges.get(i)));
      }
      if (is3d) {
        pair(w, 70, "32");
      }
    }
    pair(w, 0, "SEQEND");
    pair(w, 8, e.layer);
  }

  private static void head(Writer w, String type, MxStore.Ent e) throws IOException {
    pair(w, 0, type);
    pair(w, 8, e.layer);
    if (!"ByLayer".equalsIgnoreCase(e.linetype) && e.linetype != null && !e.linetype.isEmpty()) {
      pair(w, 6, e.linetype);
    }
    if (e.colorIndex != 256) {
      pair(w, 62, String.valueOf(e.colorIndex > 0 ? e.colorIndex : nearestAci(e.rgb)));
    }
  }

  private static void point(Writer w, int code, McGePoint3d p) throws IOException {
    pair(w, code, num(p.x));
    pair(w, code + 10, num(p.y));
    pair(w, code + 20, num(p.z));
  }

  private static void pair(Writer w, int code, String value) throws IOException {
    w.write(code + "\r\n" + value + "\r\n");
  }

  private static String num(double v) {
    return String.format(Locale.US, "%.15g", v).replaceAll("(\\.\\d*?)0+(e|$)", "$1$2").replaceAll("\\.(e|$)", "$1");
  }

  // ---- colours: the first nine AutoCAD colour indexes ----

  private static final int[][] ACI = {
      {0, 0, 0}, {255, 0, 0}, {255, 255, 0}, {0, 255, 0}, {0, 255, 255}, {0, 0, 255}, {255, 0, 255},
      {255, 255, 255}, {128, 128, 128}, {192, 192, 192}};

  private static int[] aciToRgb(int index) {
    return index >= 1 && index < ACI.length ? ACI[index].clone() : ACI[7].clone();
  }

  private static int nearestAci(int[] rgb) {
    int best = 7;
    int bestDist = Integer.MAX_VALUE;
    for (int i = 1; i < ACI.length; i++) {
      int d = 0;
      for (int c = 0; c < 3; c++) {
        d += (ACI[i][c] - rgb[c]) * (ACI[i][c] - rgb[c]);
      }
      if (d < bestDist) {
        bestDist = d;
        best = i;
      }
    }
    return best;
  }

  private static int[] split(int rgb) {
    return new int[] {(rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff};
  }
}
