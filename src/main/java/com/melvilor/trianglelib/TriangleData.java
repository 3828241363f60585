package com.melvilor.trianglelib;

/**
 * The records behind the trianglelibJNI handles, one class per native struct.
 */
class TriangleData {
  static class TriangleItem {
    double x1;
    double y1;
    double z1;
    double x2;
    double y2;
    double z2;
    double x3;
    double y3;
    double z3;

    void set(TriangleItem o) {
      x1 = o.x1;
      y1 = o.y1;
      z1 = o.z1;
      x2 = o.x2;
      y2 = o.y2;
      z2 = o.z2;
      x3 = o.x3;
      y3 = o.y3;
      z3 = o.z3;
    }

    TriangleItem copy() {
      TriangleItem c = new TriangleItem();
      c.set(this);
      return c;
    }
  }

  static class DatumPalne {
    double north;
    double east;
    double height;
    double azimuth;
    double slope;
    double crossSlope;

    void set(DatumPalne o) {
      north = o.north;
      east = o.east;
      height = o.height;
      azimuth = o.azimuth;
      slope = o.slope;
      crossSlope = o.crossSlope;
    }

    DatumPalne copy() {
      DatumPalne c = new DatumPalne();
      c.set(this);
      return c;
    }
  }

  static class StakeTriangleResult {
    double surfaceHeight;
    double heightDifference;
    int triangleIndex;

    void set(StakeTriangleResult o) {
      surfaceHeight = o.surfaceHeight;
      heightDifference = o.heightDifference;
      triangleIndex = o.triangleIndex;
    }

    StakeTriangleResult copy() {
      StakeTriangleResult c = new StakeTriangleResult();
      c.set(this);
      return c;
    }
  }

}
