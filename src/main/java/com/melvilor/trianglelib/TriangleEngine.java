package com.melvilor.trianglelib;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.triangulate.DelaunayTriangulationBuilder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Triangulation, volumes and surface lookup behind trianglelibJNI. x is north, y is east.
 */
class TriangleEngine {
  /** State of a CTriangleNetCalculate. */
  static class Net {
    final ArrayList<Coordinate> points = new ArrayList<>();
    final ArrayList<Coordinate> boundary = new ArrayList<>();
    final ArrayList<TriangleData.TriangleItem> triangles = new ArrayList<>();
    int mode;
    double referenceHeight, slopeX, slopeY, length, sideLength;

    boolean triangulate() {
      triangles.clear();
      ArrayList<Coordinate> sites = new ArrayList<>(points);
      sites.addAll(boundary);
      if (sites.size() < 3) {
        return false;
      }
      GeometryFactory factory = new GeometryFactory();
      DelaunayTriangulationBuilder builder = new DelaunayTriangulationBuilder();
      builder.setSites(factory.createMultiPoint(sites.toArray(new Coordinate[0])));
      Geometry result = builder.getTriangles(factory);
      Polygon area = null;
      if (boundary.size() >= 3) {
        ArrayList<Coordinate> ring = new ArrayList<>(boundary);
        ring.add(new Coordinate(boundary.get(0)));
        area = factory.createPolygon(factory.createLinearRing(ring.toArray(new Coordinate[0])), null);
      }
      for (int i = 0; i < result.getNumGeometries(); i++) {
        Geometry g = result.getGeometryN(i);
        if (area != null && !area.contains(g.getInteriorPoint())) {
          continue;
        }
        Coordinate[] c = g.getCoordinates();
        TriangleData.TriangleItem t = new TriangleData.TriangleItem();
        t.x1 = c[0].x;
        t.y1 = c[0].y;
        t.z1 = c[0].z;
        t.x2 = c[1].x;
        t.y2 = c[1].y;
        t.z2 = c[1].z;
        t.x3 = c[2].x;
        t.y3 = c[2].y;
        t.z3 = c[2].z;
        triangles.add(t);
      }
      return !triangles.isEmpty();
    }

    double datum(double x, double y) {
      double x0 = points.isEmpty() ? 0 : points.get(0).x;
      double y0 = points.isEmpty() ? 0 : points.get(0).y;
      return referenceHeight + slopeX * (x - x0) + slopeY * (y - y0);
    }

    boolean volume(double[] cut, double[] fill) {
      if (triangles.isEmpty() && !triangulate()) {
        return false;
      }
      double c = 0, f = 0;
      if (mode == 1) {
        if (length < 1e-4 || sideLength < 1e-4) {
          return false;
        }
        double[] box = bounds(triangles);
        for (double x = box[0] + length / 2; x < box[2]; x += length) {
          for (double y = box[1] + sideLength / 2; y < box[3]; y += sideLength) {
            int k = find(triangles, x, y);
            if (k < 0) {
              continue;
            }
            double d = (height(triangles.get(k), x, y) - datum(x, y)) * length * sideLength;
            if (d > 0) {
              c += d;
            } else {
              f -= d;
            }
          }
        }
      } else {
        for (TriangleData.TriangleItem t : triangles) {
          double a = Math.abs(area(t));
          double d1 = t.z1 - datum(t.x1, t.y1), d2 = t.z2 - datum(t.x2, t.y2), d3 = t.z3 - datum(t.x3, t.y3);
          double[] v = prism(a, d1, d2, d3);
          c += v[0];
          f += v[1];
        }
      }
      cut[0] = c;
      fill[0] = f;
      return true;
    }
  }

  /**
   * Volume above and below zero of a prism with plan area a and heights d1..d3 at the corners; a
   * triangle crossing zero is split along the zero line.
   */
  static double[] prism(double a, double d1, double d2, double d3) {
    double total = a * (d1 + d2 + d3) / 3.0;
    int pos = (d1 > 0 ? 1 : 0) + (d2 > 0 ? 1 : 0) + (d3 > 0 ? 1 : 0);
    int neg = (d1 < 0 ? 1 : 0) + (d2 < 0 ? 1 : 0) + (d3 < 0 ? 1 : 0);
    if (neg == 0) {
      return new double[] {total, 0};
    }
    if (pos == 0) {
      return new double[] {0, -total};
    }
    // the single corner on its own side of zero
    double s, o1, o2;
    if ((d1 > 0) != (d2 > 0) && (d1 > 0) != (d3 > 0)) {
      s = d1; o1 = d2; o2 = d3;
    } else if ((d2 > 0) != (d1 > 0) && (d2 > 0) != (d3 > 0)) {
      s = d2; o1 = d1; o2 = d3;
    } else {
      s = d3; o1 = d1; o2 = d2;
    }
    double lone = a * s * s * s / (3.0 * (s - o1) * (s - o2));
    double rest = total - lone;
    return s > 0 ? new double[] {lone, -rest} : new double[] {rest, -lone};
  }

  static double area(TriangleData.TriangleItem t) {
    return ((t.x2 - t.x1) * (t.y3 - t.y1) - (t.x3 - t.x1) * (t.y2 - t.y1)) / 2.0;
  }

  static double[] bounds(ArrayList<TriangleData.TriangleItem> list) {
    double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
    for (TriangleData.TriangleItem t : list) {
      for (double[] p : new double[][] {{t.x1, t.y1}, {t.x2, t.y2}, {t.x3, t.y3}}) {
        b[0] = Math.min(b[0], p[0]);
        b[1] = Math.min(b[1], p[1]);
        b[2] = Math.max(b[2], p[0]);
        b[3] = Math.max(b[3], p[1]);
      }
    }
    return b;
  }

  /** Index of the triangle containing (x, y), or -1. */
  static int find(ArrayList<TriangleData.TriangleItem> list, double x, double y) {
    for (int i = 0; i < list.size(); i++) {
      TriangleData.TriangleItem t = list.get(i);
      double a = area(t);
      if (Math.abs(a) < 1e-12) {
        continue;
      }
      double l1 = ((t.x2 - x) * (t.y3 - y) - (t.x3 - x) * (t.y2 - y)) / 2.0 / a;
      double l2 = ((t.x3 - x) * (t.y1 - y) - (t.x1 - x) * (t.y3 - y)) / 2.0 / a;
      double l3 = 1 - l1 - l2;
      if (l1 >= -1e-9 && l2 >= -1e-9 && l3 >= -1e-9) {
        return i;
      }
    }
    return -1;
  }

  /** Height of the triangle's plane at (x, y). */
  static double height(TriangleData.TriangleItem t, double x, double y) {
    double a = area(t);
    double l1 = ((t.x2 - x) * (t.y3 - y) - (t.x3 - x) * (t.y2 - y)) / 2.0 / a;
    double l2 = ((t.x3 - x) * (t.y1 - y) - (t.x1 - x) * (t.y3 - y)) / 2.0 / a;
    return l1 * t.z1 + l2 * t.z2 + (1 - l1 - l2) * t.z3;
  }

  /** State of a CStakeTriangleManage. */
  static class Stake {
    final ArrayList<TriangleData.TriangleItem> triangles = new ArrayList<>();
    TriangleData.DatumPalne datum;

    /** A .sjw file: one triangle a line, x1,y1,z1,x2,y2,z2,x3,y3,z3 separated by commas or blanks. */
    boolean load(String path) {
      triangles.clear();
      try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
        String line;
        while ((line = r.readLine()) != null) {
          String[] v = line.trim().split("[,;\\s]+");
          if (v.length < 9) {
            continue;
          }
          try {
            TriangleData.TriangleItem t = new TriangleData.TriangleItem();
            int k = v.length - 9;
            t.x1 = Double.parseDouble(v[k]);
            t.y1 = Double.parseDouble(v[k + 1]);
            t.z1 = Double.parseDouble(v[k + 2]);
            t.x2 = Double.parseDouble(v[k + 3]);
            t.y2 = Double.parseDouble(v[k + 4]);
            t.z2 = Double.parseDouble(v[k + 5]);
            t.x3 = Double.parseDouble(v[k + 6]);
            t.y3 = Double.parseDouble(v[k + 7]);
            t.z3 = Double.parseDouble(v[k + 8]);
            triangles.add(t);
          } catch (NumberFormatException e) {
            // a header or note line
          }
        }
      } catch (IOException e) {
        return false;
      }
      return !triangles.isEmpty();
    }

    boolean stake(double x, double y, double z, TriangleData.StakeTriangleResult r) {
      if (!triangles.isEmpty()) {
        int k = find(triangles, x, y);
        if (k < 0) {
          return false;
        }
        r.triangleIndex = k;
        r.surfaceHeight = height(triangles.get(k), x, y);
      } else if (datum != null) {
        double az = Math.toRadians(datum.azimuth);
        double dn = x - datum.north, de = y - datum.east;
        double along = dn * Math.cos(az) + de * Math.sin(az);
        double across = -dn * Math.sin(az) + de * Math.cos(az);
        r.triangleIndex = -1;
        r.surfaceHeight = datum.height + datum.slope * along + datum.crossSlope * across;
      } else {
        return false;
      }
      r.heightDifference = r.surfaceHeight - z;
      return true;
    }
  }

  /** 3DFACE entities of an ASCII DXF file (group codes 10-13, 20-23, 30-33). */
  static ArrayList<TriangleData.TriangleItem> readDxf(String path) {
    ArrayList<TriangleData.TriangleItem> out = new ArrayList<>();
    try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.ISO_8859_1))) {
      String code;
      double[] v = null;
      while ((code = r.readLine()) != null) {
        String value = r.readLine();
        if (value == null) {
          break;
        }
        int c;
        try {
          c = Integer.parseInt(code.trim());
        } catch (NumberFormatException e) {
          return out;
        }
        if (c == 0) {
          if (v != null) {
            out.add(face(v, 0, 1, 2));
            if (v[9] != v[6] || v[10] != v[7] || v[11] != v[8]) {
              out.add(face(v, 0, 2, 3));
            }
          }
          v = "3DFACE".equals(value.trim()) ? new double[12] : null;
        } else if (v != null && ((c >= 10 && c <= 13) || (c >= 20 && c <= 23) || (c >= 30 && c <= 33))) {
          v[(c / 10 - 1) + 3 * (c % 10)] = Double.parseDouble(value.trim());
        }
      }
    } catch (IOException | NumberFormatException e) {
      return new ArrayList<>();
    }
    return out;
  }

  /** The triangle of corners a, b, c; DXF x is east and y is north. */
  private static TriangleData.TriangleItem face(double[] v, int a, int b, int c) {
    TriangleData.TriangleItem t = new TriangleData.TriangleItem();
    t.x1 = v[3 * a + 1];
    t.y1 = v[3 * a];
    t.z1 = v[3 * a + 2];
    t.x2 = v[3 * b + 1];
    t.y2 = v[3 * b];
    t.z2 = v[3 * b + 2];
    t.x3 = v[3 * c + 1];
    t.y3 = v[3 * c];
    t.z3 = v[3 * c + 2];
    return t;
  }
}
