package com.melvilor.survey.curve;

import com.melvilor.lineroadlib.CStakeCurveManage;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.lineroadlib.tagVtcSectionItem;
import com.melvilor.project.ProjectManager;

import app.cad.entity.PointEntity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The curve library of curve stakeout (one CurveDesign a line in the project's CurveLibrary.txt)
 * and the building of a curve's road geometry. Point x is north and y is east.
 */
public class CurveStakeoutBase {

  protected final ArrayList<CurveDesign> curves = new ArrayList<>();

  public int getCurveCount() {
    return curves.size();
  }

  public CurveDesign getCurve(int index) {
    return curves.get(index);
  }

  public void addCurve(CurveDesign curve) {
    curves.add(curve);
  }

  public void setCurve(int index, CurveDesign curve) {
    curves.set(index, curve);
  }

  public void removeCurve(int index) {
    curves.remove(index);
  }

  private static String libraryPath() {
    return ProjectManager.getInstance().getProjectConfigPath() + "/CurveLibrary.txt";
  }

  public boolean loadCurves() {
    curves.clear();
    return readCurves(libraryPath());
  }

  /**
   * Adds the curves of a file written in the library's own format and saves the library.
   */
  public boolean importCurves(String path) {
    return readCurves(path) && saveCurves();
  }

  private boolean readCurves(String path) {
    try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
      String line;
      while ((line = r.readLine()) != null) {
        if (!line.trim().isEmpty()) {
          CurveDesign curve = new CurveDesign();
          curve.parseFrom(line);
          curves.add(curve);
        }
      }
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  public boolean saveCurves() {
    try (PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(libraryPath()), StandardCharsets.UTF_8))) {
      for (CurveDesign curve : curves) {
        w.println(curve.toString());
      }
      return !w.checkError();
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Builds the geometry of a curve: a line from start to end; an arc leaving the start point at
   * startAzimuth, or with radius length (negative turns left), or through the middle point, to
   * the end point; or spirals of length totalLength and an arc of radius length at the middle
   * (intersection) point. When the points give no curve the manager holds none.
   */
  public static CStakeCurveManage createStakeManage(CurveDesign curve) {
    CStakeCurveManage manage = new CStakeCurveManage();
    PointEntity s = curve.startSegment, m = curve.middleSegment, e = curve.endSegment;
    int result;
    switch (curve.type) {
      case CURVE_TYPE_LINE:
        result = manage.calcLineBy2Points(s.x, s.y, e.x, e.y, 0.0, 0.0);
        break;
      case CURVE_TYPE_CIRCLE_AZIMUTH: {
        double chord = Math.toDegrees(Math.atan2(e.y - s.y, e.x - s.x));
        double turn = normalize(chord - curve.startAzimuth);
        result = manage.calcBy2Point(0, 0.0, 0.0, s.x, s.y, curve.startAzimuth, e.x, e.y, 0.0, turn > 0);
        break;
      }
      case CURVE_TYPE_CIRCLE_RADIUS: {
        double chordLength = Math.hypot(e.x - s.x, e.y - s.y);
        double radius = Math.abs(curve.length);
        if (radius < chordLength / 2.0) {
          return manage;
        }
        boolean right = curve.length > 0;
        double half = Math.toDegrees(Math.asin(chordLength / (2.0 * radius)));
        double chord = Math.toDegrees(Math.atan2(e.y - s.y, e.x - s.x));
        result = manage.calcBy2Point(0, 0.0, 0.0, s.x, s.y, right ? chord - half : chord + half, e.x, e.y, 0.0, right);
        break;
      }
      case CURVE_TYPE_CIRCLE_POINT: {
        // centre of the circle through the three points
        double d = 2.0 * (s.x * (m.y - e.y) + m.x * (e.y - s.y) + e.x * (s.y - m.y));
        if (Math.abs(d) < 1e-12) {
          return manage;
        }
        double s2 = s.x * s.x + s.y * s.y, m2 = m.x * m.x + m.y * m.y, e2 = e.x * e.x + e.y * e.y;
        double cx = (s2 * (m.y - e.y) + m2 * (e.y - s.y) + e2 * (s.y - m.y)) / d;
        double cy = (s2 * (e.x - m.x) + m2 * (s.x - e.x) + e2 * (m.x - s.x)) / d;
        boolean right = (m.x - s.x) * (e.y - s.y) - (m.y - s.y) * (e.x - s.x) > 0;
        double radial = Math.toDegrees(Math.atan2(s.y - cy, s.x - cx));
        double azimuth = right ? radial + 90.0 : radial - 90.0;
        result = manage.calcBy2Point(0, 0.0, 0.0, s.x, s.y, azimuth, e.x, e.y, 0.0, right);
        break;
      }
      case CURVE_TYPE_CURVE_SPIRAL: {
        boolean right = (m.x - s.x) * (e.y - m.y) - (m.y - s.y) * (e.x - m.x) > 0;
        result = manage.calcTransitionCurve(m.x, m.y, s.x, s.y, e.x, e.y, Math.abs(curve.length), curve.totalLength, right);
        break;
      }
      default:
        return manage;
    }
    if (result != 0) {
      return manage;
    }
    if (Math.abs(curve.startStation) > 1e-9) {
      manage.setStartMileage(curve.startStation);
      manage.calculateElement();
    }
    // The design heights are the ones the curve holds: of its start and end points, and of the
    // middle point of a circle through three points, which lies on the curve.
    addHeight(manage, manage.getStartMileage(), s.z);
    if (curve.type == CurveType.CURVE_TYPE_CIRCLE_POINT) {
      tagStakeResult middle = new tagStakeResult();
      if (manage.stakeCalculate(m.x, m.y, m.z, middle) == ErrorType.SUCCEED) {
        addHeight(manage, middle.getMileage(), m.z);
      }
    }
    addHeight(manage, manage.getEndMileage(), e.z);
    return manage;
  }

  private static void addHeight(CStakeCurveManage manage, double mileage, double height) {
    tagVtcSectionItem point = new tagVtcSectionItem();
    point.setMileage(mileage);
    point.setHeight(height);
    manage.addVtcSectionItem(point);
  }

  private static double normalize(double degrees) {
    degrees %= 360.0;
    if (degrees > 180.0) {
      degrees -= 360.0;
    } else if (degrees < -180.0) {
      degrees += 360.0;
    }
    return degrees;
  }
}
