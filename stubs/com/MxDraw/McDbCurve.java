// Stand-in for the MxDraw CAD engine's curve handle: length and sample points of the kept curve.
package com.MxDraw;

import java.util.ArrayList;

public class McDbCurve extends McDbEntity {

  public McDbCurve(long id) {
    super(id);
  }

  public double GetLength() {
    McGePoint3d[] pts = getSamplePoints(0);
    double len = 0;
    for (int i = 1; i < pts.length; i++) {
      len += Math.sqrt(Math.pow(pts[i].x - pts[i - 1].x, 2) + Math.pow(pts[i].y - pts[i - 1].y, 2)
          + Math.pow(pts[i].z - pts[i - 1].z, 2));
    }
    return len;
  }

  /** Points along the curve no farther apart than step (arcs in 1-degree steps when step is 0). */
  public McGePoint3d[] getSamplePoints(double step) {
    MxStore.Ent e = ent();
    ArrayList<McGePoint3d> out = new ArrayList<>();
    switch (e.type) {
      case "McDbArc":
      case "McDbCircle":
        arc(out, e.pt(0), e.radius, e.radius, 0, e.startAngle, e.endAngle, step);
        break;
      case "McDbEllipse": {
        double major = Math.hypot(e.axis.x, e.axis.y);
        arc(out, e.pt(0), major, major * e.ratio, Math.atan2(e.axis.y, e.axis.x), e.startAngle, e.endAngle, step);
        break;
      }
      default: {
        int n = e.pts.size();
        int segs = e.closed && n > 1 ? n : n - 1;
        if (n > 0) {
          out.add(e.pt(0));
        }
        for (int i = 0; i < segs; i++) {
          McGePoint3d a = e.pt(i);
          McGePoint3d b = e.pt((i + 1) % n);
          double bulge = i < e.bulges.size() ? e.bulges.get(i) : 0;
          if (bulge != 0) {
            double theta = 4 * Math.atan(bulge);
            double chord = Math.hypot(b.x - a.x, b.y - a.y);
            double r = chord / (2 * Math.sin(theta / 2));
            double mid = Math.atan2(b.y - a.y, b.x - a.x) + Math.PI / 2 - theta / 2;
            McGePoint3d c = new McGePoint3d(a.x + r * Math.cos(mid), a.y + r * Math.sin(mid), a.z);
            double start = Math.atan2(a.y - c.y, a.x - c.x);
            ArrayList<McGePoint3d> seg = new ArrayList<>();
            arc(seg, c, Math.abs(r), Math.abs(r), 0, start, start + theta, step);
            seg.remove(0);
            seg.remove(seg.size() - 1);
            out.addAll(seg);
          } else if (step > 0) {
            double len = Math.hypot(b.x - a.x, b.y - a.y);
            int k = (int) Math.ceil(len / step);
            for (int j = 1; j < k; j++) {
              double t = (double) j / k;
              out.add(new McGePoint3d(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y), a.z + t * (b.z - a.z)));
            }
          }
          out.add(b);
        }
      }
    }
    return out.toArray(new McGePoint3d[0]);
  }

  private static void arc(ArrayList<McGePoint3d> out, McGePoint3d c, double rx, double ry, double rot,
      double a1, double a2, double step) {
    double sweep = a2 - a1;
    if (rx == ry && sweep < 0) {
      sweep += 2 * Math.PI;
    }
    int n = (int) Math.ceil(Math.abs(sweep) / Math.toRadians(1));
    if (step > 0 && rx > 0) {
      n = Math.max(n, (int) Math.ceil(Math.abs(sweep) * Math.max(rx, ry) / step));
    }
    n = Math.max(n, 1);
    for (int i = 0; i <= n; i++) {
      double t = a1 + sweep * i / n;
      double x = rx * Math.cos(t);
      double y = ry * Math.sin(t);
      out.add(new McGePoint3d(c.x + x * Math.cos(rot) - y * Math.sin(rot), c.y + x * Math.sin(rot) + y * Math.cos(rot), c.z));
    }
  }
}
