package com.melvilor.lineroadlib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The road design and stakeout engine behind lineroadLibJNI. North is x, east is y, azimuths are in
 * degrees clockwise from north, offsets are positive to the right, curvature is positive for a
 * right (clockwise) turn, slopes of sections are ratios (shown in percent).
 */
class RoadEngine {
  static final double EPS = 1e-9;

  /** One alignment element: line, arc or spiral with curvature linear in length. */
  static class Seg {
    double north, east, az, length, k0, k1, mileage;
    int type;
    String name = "";

    /** Fills out[0..2] with north, east and azimuth (radians) at distance s from the start. */
    void pointAt(double s, double[] out) {
      double x, y, th;
      if (Math.abs(k0) < EPS && Math.abs(k1) < EPS) {
        x = s;
        y = 0;
        th = 0;
      } else if (Math.abs(k1 - k0) < EPS) {
        th = k0 * s;
        x = Math.sin(th) / k0;
        y = (1 - Math.cos(th)) / k0;
      } else {
        double c = (k1 - k0) / length;
        th = k0 * s + c * s * s / 2;
        double t0 = k0 / c;
        double t1 = t0 + s;
        double a = c / 2;
        if (Math.abs(a * t0 * t0) <= 3 && Math.abs(a * t1 * t1) <= 3) {
          double[] p0 = clothoid(a, t0);
          double[] p1 = clothoid(a, t1);
          double dx = p1[0] - p0[0];
          double dy = p1[1] - p0[1];
          double r = -a * t0 * t0;
          x = dx * Math.cos(r) - dy * Math.sin(r);
          y = dx * Math.sin(r) + dy * Math.cos(r);
        } else {
          // Simpson's rule on the heading polynomial where the series would lose precision.
          int n = 256;
          double h = s / n;
          x = 0;
          y = 0;
          for (int i = 0; i <= n; i++) {
            double u = i * h;
            double w = (i == 0 || i == n) ? 1 : (i % 2 == 1 ? 4 : 2);
            double t = k0 * u + c * u * u / 2;
            x += w * Math.cos(t);
            y += w * Math.sin(t);
          }
          x *= h / 3;
          y *= h / 3;
        }
      }
      double a0 = Math.toRadians(az);
      out[0] = north + x * Math.cos(a0) - y * Math.sin(a0);
      out[1] = east + x * Math.sin(a0) + y * Math.cos(a0);
      out[2] = a0 + th;
    }

    double curvature(double s) {
      return length > EPS ? k0 + (k1 - k0) * s / length : k0;
    }

    double endAzimuth() {
      double[] p = new double[3];
      pointAt(length, p);
      return norm(Math.toDegrees(p[2]));
    }
  }

  /** Clothoid x, y at arc length t from the inflection point, heading a*t*t, by series. */
  static double[] clothoid(double a, double t) {
    double x = 0, y = 0;
    double fact = 1;
    double pw = t;
    for (int n = 0; n < 30; n++) {
      // x: (-1)^n a^(2n) t^(4n+1) / ((2n)! (4n+1))
      double tx = pw / (fact * (4 * n + 1));
      double py = pw * a * t * t;
      double ty = py / (fact * (2 * n + 1) * (4 * n + 3));
      if (n % 2 == 1) {
        tx = -tx;
        ty = -ty;
      }
      x += tx;
      y += ty;
      if (Math.abs(tx) < 1e-15 * Math.abs(t) && Math.abs(ty) < 1e-15 * Math.abs(t)) {
        break;
      }
      pw = pw * a * a * t * t * t * t;
      fact = fact * (2 * n + 1) * (2 * n + 2);
    }
    return new double[] {x, y};
  }

  static double norm(double deg) {
    deg %= 360.0;
    return deg < 0 ? deg + 360.0 : deg;
  }

  static double curvatureOf(double radius, boolean right) {
    // a radius of zero or less (the element editor's -1) is infinite
    if (radius < EPS || Double.isInfinite(radius)) {
      return 0;
    }
    return (right ? 1 : -1) / Math.abs(radius);
  }

  /** The design of one road, the state behind CRoadDesignManage and its subclasses. */
  static class Road {
    String roadName = "";
    int designType = 1;
    double startMileage;
    int crossSectionType;
    int vtcCalcMode;
    int language;
    int unitType;
    boolean editChange, calcChange;
    final ArrayList<RoadData.ElementItem> elements = new ArrayList<>();
    final ArrayList<RoadData.IntersectItem> intersects = new ArrayList<>();
    final ArrayList<RoadData.CoordinateItem> coordinates = new ArrayList<>();
    final ArrayList<RoadData.VtcSectionItem> vtcs = new ArrayList<>();
    final ArrayList<RoadData.RoadSectionItem> leftSections = new ArrayList<>();
    final ArrayList<RoadData.RoadSectionItem> rightSections = new ArrayList<>();
    @SuppressWarnings("unchecked")
    final ArrayList<RoadData.SlopeCrossSectionItem>[] slopes = new ArrayList[] {new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()};
    final ArrayList<RoadData.CrossSectionItem> crossSections = new ArrayList<>();
    final ArrayList<RoadData.BrokenChainItem> chains = new ArrayList<>();
    final ArrayList<RoadData.RoadBridgeItem> bridges = new ArrayList<>();
    final ArrayList<RoadData.ConicalSlopeItem> conicals = new ArrayList<>();
    final ArrayList<Seg> segs = new ArrayList<>();
    final ArrayList<RoadData.StakeNode> nodes = new ArrayList<>();
    // stakeout settings
    // stake target: the stake type, the mileage (and its side of a broken chain) of a transect,
    // the angle of the transect to the road, the signed side line index (n > 0 the outer edge of
    // right section item n - 1, n < 0 the same on the left) and a lateral offset
    int stakeMode = 1;
    double stakeMileage, stakeAngle = 90.0, lateralOffset;
    boolean stakeAfter;
    int sideIndex;
    boolean useBound;
    double boundFrom, boundTo;

    /** The slope templates of one side and kind, keyed the way the design screens pass them. */
    ArrayList<RoadData.SlopeCrossSectionItem> slopeList(boolean right, boolean fill) {
      return slopes[(right ? 0 : 2) + (fill ? 0 : 1)];
    }

    /** The standard section items of one side, keyed the way the design screens pass them. */
    ArrayList<RoadData.RoadSectionItem> sections(boolean right) {
      return right ? rightSections : leftSections;
    }

    void changed() {
      editChange = true;
      calcChange = true;
    }

    void clear() {
      roadName = "";
      startMileage = 0;
      elements.clear();
      intersects.clear();
      coordinates.clear();
      vtcs.clear();
      leftSections.clear();
      rightSections.clear();
      for (ArrayList<RoadData.SlopeCrossSectionItem> l : slopes) {
        l.clear();
      }
      crossSections.clear();
      chains.clear();
      bridges.clear();
      conicals.clear();
      segs.clear();
      nodes.clear();
      changed();
    }

    // ---------------------------------------------------------------- horizontal alignment

    /** Builds the segment list from the elements of the active design method. */
    int calculateElement() {
      segs.clear();
      int err;
      if (designType == 0) {
        err = intersectToElements();
      } else if (designType == 2) {
        err = coordinatesToElements();
      } else {
        err = 0;
      }
      if (err != 0) {
        return err;
      }
      err = chainElements();
      calcChange = false;
      return err;
    }

    int chainElements() {
      segs.clear();
      if (elements.isEmpty()) {
        return ErrorType.ERROR_TYPE_LACK_POINT.ordinal();
      }
      RoadData.ElementItem first = elements.get(0);
      if (first.type != 0) {
        return ErrorType.ERROR_TYPE_FIRST_LACK_POINT.ordinal();
      }
      if (elements.size() < 2) {
        return ErrorType.ERROR_TYPE_LACK_ELEMENT.ordinal();
      }
      double n = first.north, e = first.east, az = first.azimuth;
      double m = first.mileage;
      startMileage = m;
      first.error = false;
      double[] p = new double[3];
      boolean fromPoint = true;
      for (int i = 1; i < elements.size(); i++) {
        RoadData.ElementItem it = elements.get(i);
        it.error = false;
        if (it.type == 0) {
          // a new point restarts the chain from its own coordinates
          n = it.north;
          e = it.east;
          az = it.azimuth;
          fromPoint = true;
          continue;
        }
        // the first element after a point starts in its own direction when one was entered
        if (fromPoint && Math.abs(it.azimuth) > EPS) {
          az = it.azimuth;
        }
        fromPoint = false;
        if (it.length <= 0) {
          it.error = true;
          return ErrorType.ERROR_TYPE_LENGTH_INVALID.ordinal();
        }
        Seg s = new Seg();
        s.type = it.type;
        s.name = it.name;
        s.north = n;
        s.east = e;
        s.az = az;
        s.length = it.length;
        s.mileage = m;
        if (it.type == 1) {
          s.k0 = s.k1 = 0;
        } else if (it.type == 2) {
          if (Math.abs(it.startRadius) < EPS) {
            it.error = true;
            return ErrorType.ERROR_TYPE_RADIUS_INVALID.ordinal();
          }
          s.k0 = s.k1 = curvatureOf(it.startRadius, it.directionR);
        } else if (it.type == 3) {
          s.k0 = curvatureOf(it.startRadius, it.directionR);
          s.k1 = curvatureOf(it.endRadius, it.directionR);
          if (Math.abs(s.k0 - s.k1) < EPS) {
            it.error = true;
            return ErrorType.ERROR_TYPE_RADIUS_INVALID.ordinal();
          }
        } else {
          it.error = true;
          return ErrorType.ERROR_TYPE_INVALID_TYPE.ordinal();
        }
        it.north = n;
        it.east = e;
        it.azimuth = az;
        it.mileage = m;
        segs.add(s);
        s.pointAt(s.length, p);
        n = p[0];
        e = p[1];
        az = norm(Math.toDegrees(p[2]));
        m += s.length;
      }
      return segs.isEmpty() ? ErrorType.ERROR_TYPE_LACK_ELEMENT.ordinal() : 0;
    }

    /** Intersection method: spiral-arc-spiral at every inner vertex, lines between. */
    int intersectToElements() {
      if (intersects.size() < 2) {
        return ErrorType.ERROR_TYPE_LACK_POINT.ordinal();
      }
      elements.clear();
      int count = intersects.size();
      double[] tIn = new double[count];
      double[] tOut = new double[count];
      double[] alpha = new double[count];
      double[] azIn = new double[count];
      for (int i = 1; i < count; i++) {
        RoadData.IntersectItem a = intersects.get(i - 1), b = intersects.get(i);
        if (Math.hypot(b.north - a.north, b.east - a.east) < EPS) {
          return ErrorType.ERROR_TYPE_2PT_EQUAL.ordinal();
        }
        azIn[i] = Math.atan2(b.east - a.east, b.north - a.north);
      }
      for (int i = 1; i < count - 1; i++) {
        RoadData.IntersectItem v = intersects.get(i);
        double d = azIn[i + 1] - azIn[i];
        while (d > Math.PI) d -= 2 * Math.PI;
        while (d < -Math.PI) d += 2 * Math.PI;
        alpha[i] = d;
        double r = v.radius;
        if (Math.abs(d) < EPS || r <= 0) {
          continue;
        }
        double l1 = spiralLength(v.spiralIn, v.parameterIn, r, v.inputLength);
        double l2 = spiralLength(v.spiralOut, v.parameterOut, r, v.inputLength);
        double p1 = l1 * l1 / (24 * r) - Math.pow(l1, 4) / (2688 * Math.pow(r, 3));
        double p2 = l2 * l2 / (24 * r) - Math.pow(l2, 4) / (2688 * Math.pow(r, 3));
        double q1 = l1 / 2 - Math.pow(l1, 3) / (240 * r * r);
        double q2 = l2 / 2 - Math.pow(l2, 3) / (240 * r * r);
        double ad = Math.abs(d);
        tIn[i] = q1 + (r + p2) / Math.sin(ad) - (r + p1) / Math.tan(ad);
        tOut[i] = q2 + (r + p1) / Math.sin(ad) - (r + p2) / Math.tan(ad);
        if (ad - (l1 + l2) / (2 * r) < -EPS) {
          return ErrorType.ERROR_TYPE_Z_Z.ordinal();
        }
      }
      RoadData.IntersectItem start = intersects.get(0);
      RoadData.ElementItem pt = new RoadData.ElementItem();
      pt.type = 0;
      pt.name = start.name;
      pt.north = start.north;
      pt.east = start.east;
      pt.azimuth = norm(Math.toDegrees(azIn[1]));
      pt.mileage = start.mileage;
      elements.add(pt);
      for (int i = 1; i < count; i++) {
        RoadData.IntersectItem a = intersects.get(i - 1), b = intersects.get(i);
        double line = Math.hypot(b.north - a.north, b.east - a.east) - tOut[i - 1] - tIn[i];
        if (line < -1e-6) {
          return ErrorType.ERROR_TYPE_LENGTH_INVALID.ordinal();
        }
        if (line > 1e-6) {
          elements.add(element(1, line, 0, 0, false));
        }
        if (i < count - 1 && Math.abs(alpha[i]) >= EPS && b.radius > 0) {
          double r = b.radius;
          boolean right = alpha[i] > 0;
          double l1 = spiralLength(b.spiralIn, b.parameterIn, r, b.inputLength);
          double l2 = spiralLength(b.spiralOut, b.parameterOut, r, b.inputLength);
          double lc = r * (Math.abs(alpha[i]) - (l1 + l2) / (2 * r));
          if (l1 > EPS) {
            elements.add(element(3, l1, 0, r, right));
          }
          if (lc > 1e-6) {
            elements.add(element(2, lc, r, r, right));
          }
          if (l2 > EPS) {
            elements.add(element(3, l2, r, 0, right));
          }
        }
      }
      return 0;
    }

    /** The spiral length as input, or from its parameter A (L = A^2 / R) when that was input. */
    static double spiralLength(double length, double parameter, double radius, boolean inputLength) {
      if (inputLength || parameter <= EPS || radius <= EPS) {
        return length;
      }
      return parameter * parameter / radius;
    }

    static RoadData.ElementItem element(int type, double length, double r0, double r1, boolean right) {
      RoadData.ElementItem e = new RoadData.ElementItem();
      e.type = type;
      e.length = length;
      e.startRadius = r0;
      e.endRadius = r1;
      e.directionR = right;
      return e;
    }

    /** Coordinate method: every item starts an element that ends at the next item. */
    int coordinatesToElements() {
      if (coordinates.size() < 2) {
        return ErrorType.ERROR_TYPE_LACK_POINT.ordinal();
      }
      elements.clear();
      RoadData.CoordinateItem c0 = coordinates.get(0), c1 = coordinates.get(1);
      RoadData.ElementItem pt = new RoadData.ElementItem();
      pt.type = 0;
      pt.north = c0.north;
      pt.east = c0.east;
      pt.mileage = c0.mileage;
      double chordAz = Math.atan2(c1.east - c0.east, c1.north - c0.north);
      if (c0.type == 2 && c0.radius > 0) {
        double chord = Math.hypot(c1.east - c0.east, c1.north - c0.north);
        double half = Math.asin(Math.min(1, chord / (2 * c0.radius)));
        chordAz += c0.directionR ? -half : half;
      }
      pt.azimuth = norm(Math.toDegrees(chordAz));
      elements.add(pt);
      for (int i = 0; i + 1 < coordinates.size(); i++) {
        RoadData.CoordinateItem a = coordinates.get(i), b = coordinates.get(i + 1);
        double chord = Math.hypot(b.east - a.east, b.north - a.north);
        if (chord < EPS) {
          return ErrorType.ERROR_TYPE_2PT_EQUAL.ordinal();
        }
        if (a.type == 2) {
          if (a.radius <= 0 || chord > 2 * a.radius) {
            return ErrorType.ERROR_TYPE_RADIUS_INVALID.ordinal();
          }
          double angle = 2 * Math.asin(chord / (2 * a.radius));
          elements.add(element(2, a.radius * angle, a.radius, a.radius, a.directionR));
        } else {
          elements.add(element(1, chord, 0, 0, false));
        }
      }
      return 0;
    }

    double totalLength() {
      double l = 0;
      for (Seg s : segs) {
        l += s.length;
      }
      return l;
    }

    /** Continuous mileage of the end of the alignment. */
    double endContinuous() {
      return startMileage + totalLength();
    }

    /** North, east, azimuth (radians) at a continuous mileage; outside the ends the tangent is extended. */
    boolean pointAtContinuous(double c, double[] out) {
      if (segs.isEmpty()) {
        return false;
      }
      Seg last = segs.get(segs.size() - 1);
      if (c < segs.get(0).mileage) {
        Seg s = segs.get(0);
        s.pointAt(0, out);
        double d = c - s.mileage;
        out[0] += d * Math.cos(out[2]);
        out[1] += d * Math.sin(out[2]);
        return true;
      }
      for (Seg s : segs) {
        if (c <= s.mileage + s.length + EPS) {
          s.pointAt(Math.max(0, c - s.mileage), out);
          return true;
        }
      }
      last.pointAt(last.length, out);
      double d = c - last.mileage - last.length;
      out[0] += d * Math.cos(out[2]);
      out[1] += d * Math.sin(out[2]);
      return true;
    }

    /**
     * Projects a point onto the alignment: out = {continuous mileage, offset, footN, footE,
     * azimuth rad, inside(1/0)}.
     */
    boolean project(double n, double e, double[] out) {
      if (segs.isEmpty()) {
        return false;
      }
      double best = Double.MAX_VALUE;
      boolean found = false;
      double[] p = new double[3];
      for (Seg s : segs) {
        int samples = Math.max(4, (int) Math.min(200, s.length / 5));
        double bs = 0, bd = Double.MAX_VALUE;
        for (int i = 0; i <= samples; i++) {
          double t = s.length * i / samples;
          s.pointAt(t, p);
          double d = Math.hypot(n - p[0], e - p[1]);
          if (d < bd) {
            bd = d;
            bs = t;
          }
        }
        // Newton on the tangential component of the vector to the point
        double t = bs;
        for (int k = 0; k < 30; k++) {
          s.pointAt(t, p);
          double dn = n - p[0], de = e - p[1];
          double f = dn * Math.cos(p[2]) + de * Math.sin(p[2]);
          double lat = -dn * Math.sin(p[2]) + de * Math.cos(p[2]);
          double df = -1 + lat * s.curvature(t);
          if (Math.abs(df) < EPS) {
            break;
          }
          double step = -f / df;
          t += step;
          if (Math.abs(step) < 1e-10) {
            break;
          }
        }
        boolean inside = t >= -1e-6 && t <= s.length + 1e-6;
        t = Math.max(0, Math.min(s.length, t));
        s.pointAt(t, p);
        double dn = n - p[0], de = e - p[1];
        double along = dn * Math.cos(p[2]) + de * Math.sin(p[2]);
        double lat = -dn * Math.sin(p[2]) + de * Math.cos(p[2]);
        boolean first = s == segs.get(0), last = s == segs.get(segs.size() - 1);
        double c = s.mileage + t;
        if (!inside && first && along < 0) {
          c += along;
          p[0] += along * Math.cos(p[2]);
          p[1] += along * Math.sin(p[2]);
          inside = false;
        } else if (!inside && last && along > 0) {
          c += along;
          p[0] += along * Math.cos(p[2]);
          p[1] += along * Math.sin(p[2]);
          inside = false;
        } else if (Math.abs(along) > 1e-4) {
          inside = false;
        } else {
          inside = true;
        }
        double dist = inside ? Math.abs(lat) : Math.hypot(along, lat) + 1e-3;
        if (dist < best) {
          best = dist;
          found = true;
          out[0] = c;
          out[1] = lat;
          out[2] = p[0];
          out[3] = p[1];
          out[4] = p[2];
          out[5] = inside ? 1 : 0;
        }
      }
      return found;
    }

    // ---------------------------------------------------------------- broken chains

    /** The stated mileage (and whether it is the back one of a long chain) of a continuous mileage. */
    double toStated(double c, boolean[] after) {
      double m = c;
      boolean back = false;
      for (RoadData.BrokenChainItem b : sortedChains()) {
        double pos = b.beforeMileage - (m - c);
        if (c >= pos) {
          m += b.afterMileage - b.beforeMileage;
          back = b.beforeMileage > b.afterMileage && c - pos < b.beforeMileage - b.afterMileage;
        } else {
          break;
        }
      }
      if (after != null && after.length > 0) {
        after[0] = back;
      }
      return m;
    }

    /** The continuous mileage of a stated mileage; after picks the back range of a long chain. */
    double toContinuous(double stated, boolean after) {
      double shift = 0;
      for (RoadData.BrokenChainItem b : sortedChains()) {
        double pos = b.beforeMileage - shift;
        boolean longChain = b.beforeMileage > b.afterMileage;
        if (longChain && stated >= b.afterMileage && stated <= b.beforeMileage) {
          return after ? pos + (stated - b.afterMileage) : stated - shift;
        }
        if (stated < b.beforeMileage) {
          return stated - shift;
        }
        if (!longChain && stated < b.afterMileage) {
          return pos;
        }
        shift += b.afterMileage - b.beforeMileage;
      }
      return stated - shift;
    }

    ArrayList<RoadData.BrokenChainItem> sortedChains() {
      return chains;
    }

    boolean isDoubleMileage(double m) {
      for (RoadData.BrokenChainItem b : chains) {
        if (b.beforeMileage > b.afterMileage && m >= b.afterMileage && m <= b.beforeMileage) {
          return true;
        }
      }
      return false;
    }

    boolean isValidMileage(double m) {
      for (RoadData.BrokenChainItem b : chains) {
        if (b.beforeMileage < b.afterMileage && m > b.beforeMileage && m < b.afterMileage) {
          return false;
        }
      }
      double c = toContinuous(m, false);
      return !segs.isEmpty() && c >= startMileage - 1e-6 && c <= endContinuous() + 1e-6;
    }

    // ---------------------------------------------------------------- vertical profile

    ArrayList<RoadData.VtcSectionItem> profile() {
      ArrayList<RoadData.VtcSectionItem> list = new ArrayList<>();
      for (RoadData.VtcSectionItem v : vtcs) {
        RoadData.VtcSectionItem c = v.copy();
        c.mileage = toContinuous(v.mileage, v.afterMileage);
        list.add(c);
      }
      return list;
    }

    /** Fills the derived grades and tangent lengths of the PVI list. */
    void updateProfile() {
      ArrayList<RoadData.VtcSectionItem> p = profile();
      for (int i = 0; i < vtcs.size(); i++) {
        RoadData.VtcSectionItem v = vtcs.get(i);
        v.slopeIn = i > 0 ? grade(p, i - 1) : 0;
        v.slopeOut = i + 1 < p.size() ? grade(p, i) : 0;
        v.tangentLength = (i > 0 && i + 1 < p.size()) ? curveLength(v, v.slopeIn, v.slopeOut) / 2 : 0;
      }
    }

    static double grade(List<RoadData.VtcSectionItem> p, int i) {
      double dm = p.get(i + 1).mileage - p.get(i).mileage;
      return Math.abs(dm) < EPS ? 0 : (p.get(i + 1).height - p.get(i).height) / dm;
    }

    static double curveLength(RoadData.VtcSectionItem v, double g1, double g2) {
      return v.curveLengthMode ? v.curveLength : v.radius * Math.abs(g2 - g1);
    }

    /** Design height of the centre line at a continuous mileage. */
    double designHeight(double c) {
      ArrayList<RoadData.VtcSectionItem> p = profile();
      if (p.isEmpty()) {
        return 0;
      }
      if (p.size() == 1) {
        return p.get(0).height;
      }
      int i = 0;
      while (i < p.size() - 2 && c > p.get(i + 1).mileage) {
        i++;
      }
      double g = grade(p, i);
      double h = p.get(i).height + g * (c - p.get(i).mileage);
      for (int j = Math.max(1, i); j <= Math.min(p.size() - 2, i + 1); j++) {
        RoadData.VtcSectionItem v = p.get(j);
        double g1 = grade(p, j - 1), g2 = grade(p, j);
        double l = curveLength(v, g1, g2);
        double t = l / 2;
        if (l <= EPS || Math.abs(c - v.mileage) >= t) {
          continue;
        }
        double x = c - (v.mileage - t);
        double tangent = v.height - g1 * t + g1 * x;
        if (vtcCalcMode == 0 && !v.curveLengthMode && v.radius > EPS) {
          // the circle of radius r tangent to both grade lines, centre (mc, hc)
          double r = v.radius, s = Math.signum(g2 - g1);
          double s1 = Math.sqrt(1 + g1 * g1), s2 = Math.sqrt(1 + g2 * g2);
          double mc = v.mileage + r * (s1 - s2) / Math.abs(g2 - g1);
          double hc = v.height + g1 * (mc - v.mileage) + s * r * s1;
          if (c <= mc + s * r * g1 / s1) {
            return v.height + g1 * (c - v.mileage);
          }
          if (c >= mc + s * r * g2 / s2) {
            return v.height + g2 * (c - v.mileage);
          }
          return hc - s * Math.sqrt(r * r - (c - mc) * (c - mc));
        }
        return tangent + (g2 - g1) * x * x / (2 * l);
      }
      return h;
    }

    // ---------------------------------------------------------------- cross sections

    static double surer(double t, int mode) {
      t = Math.max(0, Math.min(1, t));
      if (mode == 1) {
        return t * t * (3 - 2 * t);
      }
      if (mode == 2) {
        return t <= 0.5 ? 8 * Math.pow(t, 4) : 1 - 8 * Math.pow(1 - t, 4);
      }
      return t;
    }

    /** Interpolates a value along the mileage-sorted items, base before the first item. */
    static double along(double m, double base, double[] ms, double[] vs, int[] modes) {
      if (ms.length == 0 || m <= ms[0]) {
        return ms.length == 0 ? base : (m < ms[0] ? base : vs[0]);
      }
      for (int i = 0; i + 1 < ms.length; i++) {
        if (m <= ms[i + 1]) {
          double t = (ms[i + 1] - ms[i]) < EPS ? 1 : (m - ms[i]) / (ms[i + 1] - ms[i]);
          return vs[i] + (vs[i + 1] - vs[i]) * surer(t, modes[i + 1]);
        }
      }
      return vs[vs.length - 1];
    }

    static double superSlope(RoadData.RoadSectionItem s, double m) {
      int n = s.superHighs.size();
      double[] ms = new double[n], vs = new double[n];
      int[] md = new int[n];
      for (int i = 0; i < n; i++) {
        ms[i] = s.superHighs.get(i).mileage;
        vs[i] = s.superHighs.get(i).slope;
        md[i] = s.superHighs.get(i).mode;
      }
      return along(m, s.slope, ms, vs, md);
    }

    static double widenWidth(RoadData.RoadSectionItem s, double m) {
      int n = s.superWidens.size();
      double[] ms = new double[n], vs = new double[n];
      int[] md = new int[n];
      for (int i = 0; i < n; i++) {
        ms[i] = s.superWidens.get(i).mileage;
        vs[i] = s.superWidens.get(i).width;
        md[i] = s.superWidens.get(i).mode;
      }
      return s.width + along(m, 0, ms, vs, md);
    }

    /**
     * Offset of the outer edge of section item index (all items for a negative index) at stated
     * mileage m, widening included.
     */
    double sectionWidth(boolean right, int index, double m, boolean after) {
      ArrayList<RoadData.RoadSectionItem> l = sections(right);
      int last = index < 0 ? l.size() - 1 : index;
      double o = 0;
      for (int i = 0; i <= last && i < l.size(); i++) {
        o += widenWidth(l.get(i), m);
      }
      return o;
    }

    double sectionOffset(boolean right, int index) {
      ArrayList<RoadData.RoadSectionItem> l = sections(right);
      double o = 0;
      for (int i = 0; i <= index && i < l.size(); i++) {
        o += l.get(i).width;
      }
      return o;
    }

    /** Height above the centre line at a signed offset (left negative) at stated mileage m. */
    double sectionRise(double m, double offset) {
      ArrayList<RoadData.RoadSectionItem> l = sections(offset > 0);
      double rest = Math.abs(offset);
      double h = 0;
      for (RoadData.RoadSectionItem s : l) {
        if (rest <= 0) {
          break;
        }
        double w = widenWidth(s, m);
        h += s.heightDiff;
        double d = Math.min(rest, w);
        h += d * superSlope(s, m);
        rest -= w;
      }
      return h;
    }

    /**
     * The design section at a stated mileage as nodes (offset, height), slopes beside it; the
     * centre height is taken from the profile unless given (not NaN).
     */
    RoadData.CrossSectionItem sectionAt(double m, boolean after, double centreHeight) {
      for (RoadData.CrossSectionItem real : crossSections) {
        if (crossSectionType == 1 && Math.abs(real.mileage - m) < 1e-4 && real.afterMileage == after) {
          return real.copy();
        }
      }
      RoadData.CrossSectionItem x = new RoadData.CrossSectionItem();
      x.mileage = m;
      x.afterMileage = after;
      x.crossAngle = 90;
      double hc = Double.isNaN(centreHeight) ? designHeight(toContinuous(m, after)) : centreHeight;
      x.height = hc;
      for (int side = 0; side < 2; side++) {
        boolean left = side == 0;
        ArrayList<RoadData.RoadSectionItem> l = sections(!left);
        ArrayList<RoadData.SectionNode> pts = new ArrayList<>();
        double o = 0, h = hc;
        for (RoadData.RoadSectionItem s : l) {
          if (Math.abs(s.heightDiff) > EPS) {
            h += s.heightDiff;
            pts.add(node(left ? -o : o, h, s.name, SectionNodeType.TYPE_KERB.getValue()));
          }
          double w = widenWidth(s, m);
          o += w;
          h += w * superSlope(s, m);
          pts.add(node(left ? -o : o, h, s.name, SectionNodeType.TYPE_SECTION.getValue()));
        }
        if (left) {
          for (int i = pts.size() - 1; i >= 0; i--) {
            x.nodes.add(pts.get(i));
          }
          x.nodes.add(node(0, hc, "", SectionNodeType.TYPE_SECTION.getValue()));
        } else {
          x.nodes.addAll(pts);
        }
        ArrayList<RoadData.SectionNode> slopesOut = left ? x.leftSlopes : x.rightSlopes;
        RoadData.SlopeCrossSectionItem sl = slopeAt(!left, true, m);
        if (sl != null) {
          for (RoadData.SlopeItem it : sl.slopes) {
            o += valueWidth(it);
            h -= valueHeight(it);
            slopesOut.add(node(left ? -o : o, h, "", it.mode));
          }
        }
      }
      return x;
    }

    RoadData.SlopeCrossSectionItem slopeAt(boolean right, boolean fill, double m) {
      RoadData.SlopeCrossSectionItem best = null;
      for (RoadData.SlopeCrossSectionItem s : slopeList(right, fill)) {
        if (best == null || s.mileage <= m + EPS) {
          best = s;
        }
      }
      return best;
    }

    static RoadData.SectionNode node(double offset, double height, String name, int type) {
      RoadData.SectionNode n = new RoadData.SectionNode();
      n.offset = offset;
      n.height = height;
      n.nodeName = name == null ? "" : name;
      n.nodeType = type;
      return n;
    }

    static double valueWidth(RoadData.SlopeItem s) {
      return s.mode == SectionNodeType.TYPE_SLOPE.getValue() ? s.slopeHeight * s.slopeRatio : s.width;
    }

    static double valueHeight(RoadData.SlopeItem s) {
      return s.mode == SectionNodeType.TYPE_SLOPE.getValue() ? s.slopeHeight : 0;
    }

    // ---------------------------------------------------------------- nodes

    /** A node at stated mileage and offset along a direction at offsetAngle to the centre line. */
    boolean nodeAt(double m, boolean after, double offset, double offsetAngle, RoadData.StakeNode node) {
      if (segs.isEmpty()) {
        return false;
      }
      double c = toContinuous(m, after);
      double[] p = new double[3];
      pointAtContinuous(c, p);
      double dir = p[2] + Math.toRadians(offsetAngle);
      node.north = p[0] + offset * Math.cos(dir);
      node.east = p[1] + offset * Math.sin(dir);
      double lateral = offset * Math.sin(Math.toRadians(offsetAngle));
      node.height = designHeight(c) + sectionRise(m, lateral);
      node.mileage = m;
      node.afterMileage = after && isDoubleMileage(m);
      node.offset = offset;
      node.azimuth = norm(Math.toDegrees(p[2]));
      node.mileageText = mileageText(m);
      return true;
    }

    String mileageText(double m) {
      long km = (long) Math.floor(m / 1000.0);
      double rest = m - km * 1000.0;
      return String.format(java.util.Locale.US, "K%d+%07.3f", km, rest);
    }

    static final String[][] KEY_NAMES = {
        {"QD", "ZD", "ZH", "HY", "YH", "HZ", "ZY", "YZ", "GQ", "QZ"},
        {"BP", "EP", "TS", "SC", "CS", "ST", "BC", "EC", "PCC", "MC"},
        {"BP", "EP", "TS", "SC", "CS", "ST", "BC", "EC", "PCC", "MC"}};

    String keyName(int index) {
      int l = language >= 0 && language < KEY_NAMES.length ? language : 0;
      return KEY_NAMES[l][index];
    }

    /** The name of the point between two elements. */
    String jointName(Seg a, Seg b) {
      if (a == null) {
        return keyName(0);
      }
      if (b == null) {
        return keyName(1);
      }
      boolean aLine = a.type == 1, bLine = b.type == 1;
      if (aLine && b.type == 3) {
        return keyName(2);
      }
      if (a.type == 3 && b.type == 2) {
        return keyName(3);
      }
      if (a.type == 2 && b.type == 3) {
        return keyName(4);
      }
      if (a.type == 3 && bLine) {
        return keyName(5);
      }
      if (aLine && b.type == 2) {
        return keyName(6);
      }
      if (a.type == 2 && bLine) {
        return keyName(7);
      }
      return keyName(8);
    }

    /** Continuous mileages and names of the key points. */
    void keyPoints(List<Double> ms, List<String> names) {
      if (segs.isEmpty()) {
        return;
      }
      for (int i = 0; i <= segs.size(); i++) {
        Seg a = i > 0 ? segs.get(i - 1) : null;
        Seg b = i < segs.size() ? segs.get(i) : null;
        ms.add(b != null ? b.mileage : a.mileage + a.length);
        names.add(jointName(a, b));
        if (b != null && b.type == 2) {
          // mid point of a circular arc
          ms.add(b.mileage + b.length / 2);
          names.add(keyName(9));
        }
      }
    }

    int designCalculate(int makeType, double interval, double height) {
      nodes.clear();
      if (segs.isEmpty()) {
        int err = calculateElement();
        if (err != 0) {
          return err;
        }
      }
      if (interval <= 0) {
        // the design screens pass -1: the key nodes only
        makeType = 3;
      }
      ArrayList<Double> ms = new ArrayList<>();
      ArrayList<String> names = new ArrayList<>();
      keyPoints(ms, names);
      java.util.TreeMap<Double, String> all = new java.util.TreeMap<>();
      for (int i = 0; i < ms.size(); i++) {
        all.put(Math.round(ms.get(i) * 1e6) / 1e6, names.get(i));
      }
      double s = startMileage, e = endContinuous();
      if (makeType == 0) {
        double first = Math.ceil(toStated(s, null) / interval) * interval;
        for (double m = first; ; m += interval) {
          double c = toContinuous(m, false);
          if (c > e + EPS) {
            break;
          }
          all.putIfAbsent(Math.round(c * 1e6) / 1e6, "");
        }
      } else if (makeType == 1) {
        for (double c = s; c <= e + EPS; c += interval) {
          all.putIfAbsent(Math.round(c * 1e6) / 1e6, "");
        }
      } else if (makeType == 2) {
        for (Seg g : segs) {
          int n = Math.max(1, (int) Math.ceil(g.length / interval - EPS));
          for (int i = 0; i < n; i++) {
            all.putIfAbsent(Math.round((g.mileage + g.length * i / n) * 1e6) / 1e6, "");
          }
        }
      } else if (makeType != 3) {
        return ErrorType.ERROR_TYPE_MAKE_TYPE.ordinal();
      }
      for (java.util.Map.Entry<Double, String> en : all.entrySet()) {
        double c = en.getKey();
        if (c < s - EPS || c > e + EPS) {
          continue;
        }
        boolean[] after = new boolean[1];
        double m = toStated(c, after);
        RoadData.StakeNode n = new RoadData.StakeNode();
        nodeAt(m, after[0], 0, 90, n);
        n.height += height;
        n.name = en.getValue().isEmpty() ? n.mileageText : en.getValue();
        n.code = en.getValue();
        nodes.add(n);
      }
      return 0;
    }

    // ---------------------------------------------------------------- drawing data

    boolean mapRange(double[] minN, double[] minE, double[] maxN, double[] maxE) {
      if (segs.isEmpty()) {
        return false;
      }
      double a = Double.MAX_VALUE, b = Double.MAX_VALUE, c = -Double.MAX_VALUE, d = -Double.MAX_VALUE;
      double[] p = new double[3];
      for (Seg s : segs) {
        int n = Math.max(2, (int) (s.length / 2));
        for (int i = 0; i <= n; i++) {
          s.pointAt(s.length * i / n, p);
          a = Math.min(a, p[0]);
          b = Math.min(b, p[1]);
          c = Math.max(c, p[0]);
          d = Math.max(d, p[1]);
        }
      }
      minN[0] = a;
      minE[0] = b;
      maxN[0] = c;
      maxE[0] = d;
      return true;
    }

    /** Points of a line parallel to the centre line, every step metres, inside rect (or all). */
    void polyline(double offset, double step, RoadData.Rect rect, ArrayList<RoadData.NodeNE> out) {
      double[] p = new double[3];
      for (Seg s : segs) {
        int n = Math.max(1, (int) Math.ceil(s.length / Math.max(step, 0.01)));
        if (s.type == 1) {
          n = 1;
        }
        for (int i = (out.isEmpty() ? 0 : 1); i <= n; i++) {
          s.pointAt(s.length * i / n, p);
          RoadData.NodeNE node = new RoadData.NodeNE();
          node.north = p[0] + offset * Math.cos(p[2] + Math.PI / 2);
          node.east = p[1] + offset * Math.sin(p[2] + Math.PI / 2);
          out.add(node);
        }
      }
      clip(rect, out);
    }

    /**
     * A side line: the outer edge of section item index on the given side (none for a negative
     * index, right for true) plus a lateral offset (positive to the right), every step metres.
     */
    void assistLine(RoadData.Rect rect, boolean right, int index, double lateral, double step, ArrayList<RoadData.NodeNE> out) {
      double[] p = new double[3];
      boolean[] after = new boolean[1];
      for (Seg s : segs) {
        int n = Math.max(1, (int) Math.ceil(s.length / Math.max(step, 0.01)));
        for (int i = (out.isEmpty() ? 0 : 1); i <= n; i++) {
          double t = s.length * i / n;
          s.pointAt(t, p);
          double offset = lateral;
          if (index >= 0) {
            double m = toStated(s.mileage + t, after);
            offset += (right ? 1 : -1) * sectionWidth(right, index, m, after[0]);
          }
          RoadData.NodeNE node = new RoadData.NodeNE();
          node.north = p[0] + offset * Math.cos(p[2] + Math.PI / 2);
          node.east = p[1] + offset * Math.sin(p[2] + Math.PI / 2);
          out.add(node);
        }
      }
      clip(rect, out);
    }

    static void clip(RoadData.Rect rect, ArrayList<RoadData.NodeNE> out) {
      if (rect != null && rect.maxNorth > rect.minNorth && rect.maxEast > rect.minEast) {
        ArrayList<RoadData.NodeNE> in = new ArrayList<>();
        for (int i = 0; i < out.size(); i++) {
          RoadData.NodeNE q = out.get(i);
          boolean keep = inside(rect, q) || (i > 0 && inside(rect, out.get(i - 1))) || (i + 1 < out.size() && inside(rect, out.get(i + 1)));
          if (keep) {
            in.add(q);
          }
        }
        out.clear();
        out.addAll(in);
      }
    }

    static boolean inside(RoadData.Rect r, RoadData.NodeNE q) {
      return q.north >= r.minNorth && q.north <= r.maxNorth && q.east >= r.minEast && q.east <= r.maxEast;
    }

    void nodeTexts(ArrayList<RoadData.NodeText> out, boolean divide, boolean mileageName, boolean mileageValue) {
      ArrayList<Double> ms = new ArrayList<>();
      ArrayList<String> names = new ArrayList<>();
      keyPoints(ms, names);
      double[] p = new double[3];
      for (int i = 0; i < ms.size(); i++) {
        pointAtContinuous(ms.get(i), p);
        RoadData.NodeText t = new RoadData.NodeText();
        t.north = p[0];
        t.east = p[1];
        double m = toStated(ms.get(i), null);
        StringBuilder b = new StringBuilder();
        if (mileageName) {
          b.append(names.get(i));
        }
        if (mileageValue) {
          if (b.length() > 0) {
            b.append(divide ? "\n" : " ");
          }
          b.append(mileageText(m));
        }
        t.text = b.toString();
        t.offset = 0;
        t.height = designHeight(ms.get(i));
        out.add(t);
      }
    }

    // ---------------------------------------------------------------- stakeout

    int stakeCalculate(double n, double e, double h, RoadData.StakeResult r) {
      double[] pr = new double[6];
      if (!project(n, e, pr)) {
        return ErrorType.ERROR_TYPE_LACK_ELEMENT.ordinal();
      }
      boolean[] after = new boolean[1];
      double m = toStated(pr[0], after);
      r.mileage = m;
      r.afterMileage = after[0];
      r.offset = pr[1];
      r.footNorth = pr[2];
      r.footEast = pr[3];
      r.hasFootPoint = true;
      r.lineAzimuth = norm(Math.toDegrees(pr[4]));
      r.designHeight = designHeight(pr[0]) + sectionRise(m, pr[1]);
      r.outOfRange = pr[5] == 0 || (useBound && (m < Math.min(boundFrom, boundTo) || m > Math.max(boundFrom, boundTo)));
      double target = pr[0];
      if (pr[5] == 0) {
        // beyond the ends of the road the way leads to the nearer end
        target = Math.max(startMileage, Math.min(endContinuous(), target));
      }
      double targetOffset = lateralOffset;
      if (stakeMode == RoadStakeType.ROAD_STAKE_TYPE_ASSIST_ROAD.getValue() && sideIndex != 0) {
        boolean right = sideIndex > 0;
        targetOffset += (right ? 1 : -1) * sectionWidth(right, Math.abs(sideIndex) - 1, m, after[0]);
      } else if (stakeMode == RoadStakeType.ROAD_STAKE_TYPE_TRANSECT.getValue()) {
        // the point of the transect at the measured offset
        target = toContinuous(stakeMileage, stakeAfter);
        double sin = Math.sin(Math.toRadians(stakeAngle));
        targetOffset = pr[1];
        if (Math.abs(sin) > EPS) {
          double[] q = new double[3];
          pointAtContinuous(target, q);
          double dir = q[2] + Math.toRadians(stakeAngle);
          double along = (n - q[0]) * Math.cos(dir) + (e - q[1]) * Math.sin(dir);
          targetOffset = along * sin;
        }
      }
      double[] p = new double[3];
      pointAtContinuous(target, p);
      double dir = p[2] + (stakeMode == RoadStakeType.ROAD_STAKE_TYPE_TRANSECT.getValue() ? Math.toRadians(stakeAngle) : Math.PI / 2);
      double reach = stakeMode == RoadStakeType.ROAD_STAKE_TYPE_TRANSECT.getValue() && Math.abs(Math.sin(dir - p[2])) > EPS ? targetOffset / Math.sin(dir - p[2]) : targetOffset;
      double tn = p[0] + reach * Math.cos(dir);
      double te = p[1] + reach * Math.sin(dir);
      r.deltaNorth = tn - n;
      r.deltaEast = te - e;
      r.deltaMileage = target - pr[0];
      r.deltaForward = target - pr[0];
      r.deltaRight = targetOffset - pr[1];
      r.designOffset = targetOffset;
      double th = designHeight(target) + sectionRise(toStated(target, null), targetOffset);
      r.deltaHeight = th - h;
      r.distance = Math.hypot(r.deltaNorth, r.deltaEast);
      r.azimuth = r.distance > EPS ? norm(Math.toDegrees(Math.atan2(r.deltaEast, r.deltaNorth))) : r.lineAzimuth;
      r.height = th;
      r.endNorth = tn;
      r.endEast = te;
      r.correctedDeltaNorth = r.deltaNorth;
      r.correctedDeltaEast = r.deltaEast;
      r.correctedAzimuth = r.azimuth;
      r.frontBackOffset = r.deltaForward;
      r.leftRightOffset = r.deltaRight;
      r.pegDistance = r.distance;
      r.pegHeight = th;
      r.crossDistance = 1e10;
      if (pr[5] == 0) {
        // beyond the ends of the road
        r.offset = 1e10;
        return ErrorType.ERROR_TYPE_OVERSTEP.ordinal();
      }
      return 0;
    }

    // ---------------------------------------------------------------- files

    boolean save(String path) {
      try (PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8))) {
        w.println("ROB,1");
        w.println("NAME," + RoadData.clean(roadName));
        w.println("TYPE," + designType + "," + startMileage + "," + crossSectionType + "," + vtcCalcMode);
        for (RoadData.ElementItem x : elements) w.println("EL," + x.toText(","));
        for (RoadData.IntersectItem x : intersects) w.println("IP," + x.toText(","));
        for (RoadData.CoordinateItem x : coordinates) w.println("CO," + x.toText(","));
        for (RoadData.VtcSectionItem x : vtcs) w.println("VC," + x.toText(","));
        for (RoadData.RoadSectionItem x : leftSections) w.println("SL," + x.toText(","));
        for (RoadData.RoadSectionItem x : rightSections) w.println("SR," + x.toText(","));
        for (int i = 0; i < 4; i++) {
          for (RoadData.SlopeCrossSectionItem x : slopes[i]) w.println("SP" + i + "," + x.toText(","));
        }
        for (RoadData.CrossSectionItem x : crossSections) w.println("CS," + x.toText(","));
        for (RoadData.BrokenChainItem x : chains) w.println("BC," + x.toText(","));
        for (RoadData.RoadBridgeItem x : bridges) w.println("BR," + x.toText(","));
        for (RoadData.ConicalSlopeItem x : conicals) w.println("CN," + x.toText(","));
        editChange = false;
        return !w.checkError();
      } catch (IOException e) {
        return false;
      }
    }

    boolean load(String path) {
      File f = new File(path);
      if (!f.isFile()) {
        return false;
      }
      Road old = new Road();
      old.copyFrom(this);
      try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
        String line = r.readLine();
        if (line == null || !line.startsWith("ROB")) {
          return false;
        }
        clear();
        while ((line = r.readLine()) != null) {
          int c = line.indexOf(',');
          if (c < 0) continue;
          String tag = line.substring(0, c), rest = line.substring(c + 1);
          switch (tag) {
            case "NAME": roadName = rest; break;
            case "TYPE": {
              String[] v = RoadData.fields(rest, ",", 4);
              designType = RoadData.toInt(v[0]);
              startMileage = RoadData.toDouble(v[1]);
              crossSectionType = RoadData.toInt(v[2]);
              vtcCalcMode = RoadData.toInt(v[3]);
              break;
            }
            case "EL": { RoadData.ElementItem x = new RoadData.ElementItem(); x.parse(rest, ","); elements.add(x); break; }
            case "IP": { RoadData.IntersectItem x = new RoadData.IntersectItem(); x.parse(rest, ","); intersects.add(x); break; }
            case "CO": { RoadData.CoordinateItem x = new RoadData.CoordinateItem(); x.parse(rest, ","); coordinates.add(x); break; }
            case "VC": { RoadData.VtcSectionItem x = new RoadData.VtcSectionItem(); x.parse(rest, ","); vtcs.add(x); break; }
            case "SL": { RoadData.RoadSectionItem x = new RoadData.RoadSectionItem(); x.parse(rest, ","); leftSections.add(x); break; }
            case "SR": { RoadData.RoadSectionItem x = new RoadData.RoadSectionItem(); x.parse(rest, ","); rightSections.add(x); break; }
            case "CS": { RoadData.CrossSectionItem x = new RoadData.CrossSectionItem(); x.parse(rest, ","); crossSections.add(x); break; }
            case "BC": { RoadData.BrokenChainItem x = new RoadData.BrokenChainItem(); x.parse(rest, ","); chains.add(x); break; }
            case "BR": { RoadData.RoadBridgeItem x = new RoadData.RoadBridgeItem(); x.parse(rest, ","); bridges.add(x); break; }
            case "CN": { RoadData.ConicalSlopeItem x = new RoadData.ConicalSlopeItem(); x.parse(rest, ","); conicals.add(x); break; }
            default:
              if (tag.startsWith("SP") && tag.length() == 3) {
                RoadData.SlopeCrossSectionItem x = new RoadData.SlopeCrossSectionItem();
                x.parse(rest, ",");
                slopes[tag.charAt(2) - '0'].add(x);
              }
          }
        }
        int err = calculateElement();
        updateProfile();
        editChange = false;
        return err == 0 || elements.isEmpty();
      } catch (IOException | RuntimeException e) {
        copyFrom(old);
        return false;
      }
    }

    private void copyFrom(Road o) {
      roadName = o.roadName;
      designType = o.designType;
      startMileage = o.startMileage;
      crossSectionType = o.crossSectionType;
      vtcCalcMode = o.vtcCalcMode;
      editChange = o.editChange;
      calcChange = o.calcChange;
      copyList(elements, o.elements);
      copyList(intersects, o.intersects);
      copyList(coordinates, o.coordinates);
      copyList(vtcs, o.vtcs);
      copyList(leftSections, o.leftSections);
      copyList(rightSections, o.rightSections);
      for (int i = 0; i < slopes.length; i++) {
        copyList(slopes[i], o.slopes[i]);
      }
      copyList(crossSections, o.crossSections);
      copyList(chains, o.chains);
      copyList(bridges, o.bridges);
      copyList(conicals, o.conicals);
      copyList(segs, o.segs);
      copyList(nodes, o.nodes);
    }

    private static <T> void copyList(ArrayList<T> to, ArrayList<T> from) {
      to.clear();
      to.addAll(from);
    }

    /** Intersection points from a text file: name,N,E,R,Ls1,Ls2 per line, first line may hold the start mileage. */
    boolean importIP(String path) {
      List<String[]> rows = readRows(path);
      if (rows == null) {
        return false;
      }
      intersects.clear();
      for (String[] v : rows) {
        if (v.length < 3) continue;
        RoadData.IntersectItem x = new RoadData.IntersectItem();
        x.name = v[0];
        x.north = RoadData.toDouble(v[1]);
        x.east = RoadData.toDouble(v[2]);
        x.radius = v.length > 3 ? RoadData.toDouble(v[3]) : 0;
        x.spiralIn = v.length > 4 ? RoadData.toDouble(v[4]) : 0;
        x.spiralOut = v.length > 5 ? RoadData.toDouble(v[5]) : x.spiralIn;
        x.mileage = v.length > 6 ? RoadData.toDouble(v[6]) : 0;
        intersects.add(x);
      }
      designType = 0;
      changed();
      return intersects.size() >= 2 && calculateElement() == 0;
    }

    /** Vertical points from a text file: mileage,height,radius per line. */
    boolean importRod(String path) {
      List<String[]> rows = readRows(path);
      if (rows == null) {
        return false;
      }
      vtcs.clear();
      for (String[] v : rows) {
        if (v.length < 2) continue;
        RoadData.VtcSectionItem x = new RoadData.VtcSectionItem();
        x.mileage = RoadData.toDouble(v[0]);
        x.height = RoadData.toDouble(v[1]);
        x.radius = v.length > 2 ? RoadData.toDouble(v[2]) : 0;
        vtcs.add(x);
      }
      updateProfile();
      changed();
      return !vtcs.isEmpty();
    }

    static List<String[]> readRows(String path) {
      ArrayList<String[]> rows = new ArrayList<>();
      try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
        String line;
        while ((line = r.readLine()) != null) {
          line = line.trim();
          if (line.isEmpty() || line.startsWith("#")) continue;
          String[] v = line.split("[,;\\s]+");
          if (v.length > 1 && !Double.isNaN(RoadData.toDouble(v[1])) && v[1].matches("[-+0-9.eE]+")) {
            rows.add(v);
          }
        }
        return rows;
      } catch (IOException e) {
        return null;
      }
    }
  }
}
