// Stand-in for the MxDraw CAD engine's spline handle (kept by its fit points).
package com.MxDraw;

public class McDbSpline extends McDbCurve {

  public McDbSpline(long id) {
    super(id);
  }

  public McGePoint3d[] getFitData(int[] degree, double[] tolerance) {
    MxStore.Ent e = ent();
    if (degree != null && degree.length > 0) {
      degree[0] = e.degree;
    }
    if (tolerance != null && tolerance.length > 0) {
      tolerance[0] = e.tolerance;
    }
    McGePoint3d[] pts = new McGePoint3d[e.pts.size()];
    for (int i = 0; i < pts.length; i++) {
      pts[i] = e.pt(i);
    }
    return pts;
  }

  public void setFitData(McGePoint3d[] points, int degree, double tolerance) {
    MxStore.Ent e = ent();
    e.pts.clear();
    for (int i = 0; i < points.length; i++) {
      e.setPt(i, points[i]);
    }
    e.degree = degree;
    e.tolerance = tolerance;
  }
}
