// Stand-in for the MxDraw CAD engine's 4x4 transformation matrix (a new one is the identity).
package com.MxDraw;

public class McGeMatrix3d {
  final double[][] entry = new double[4][4];

  public McGeMatrix3d() {
    for (int i = 0; i < 4; i++) {
      entry[i][i] = 1;
    }
  }

  // The axes become the columns and the origin the translation.
  public McGeMatrix3d setCoordSystem(McGePoint3d origin, McGeVector3d xAxis, McGeVector3d yAxis, McGeVector3d zAxis) {
    McGeVector3d[] axes = {xAxis, yAxis, zAxis};
    for (int j = 0; j < 3; j++) {
      entry[0][j] = axes[j].x;
      entry[1][j] = axes[j].y;
      entry[2][j] = axes[j].z;
    }
    entry[0][3] = origin.x;
    entry[1][3] = origin.y;
    entry[2][3] = origin.z;
    return this;
  }

  double[] apply(double x, double y, double z) {
    double[] r = new double[3];
    for (int i = 0; i < 3; i++) {
      r[i] = entry[i][0] * x + entry[i][1] * y + entry[i][2] * z + entry[i][3];
    }
    return r;
  }

  McGeMatrix3d inverse() {
    // Inverse of an affine matrix: transpose-free Gauss-Jordan on the 3x3 part.
    double[][] a = new double[3][6];
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        a[i][j] = entry[i][j];
      }
      a[i][3 + i] = 1;
    }
    for (int c = 0; c < 3; c++) {
      int p = c;
      for (int r = c + 1; r < 3; r++) {
        if (Math.abs(a[r][c]) > Math.abs(a[p][c])) {
          p = r;
        }
      }
      double[] t = a[c];
      a[c] = a[p];
      a[p] = t;
      double d = a[c][c];
      if (d == 0) {
        return new McGeMatrix3d();
      }
      for (int j = 0; j < 6; j++) {
        a[c][j] /= d;
      }
      for (int r = 0; r < 3; r++) {
        if (r != c) {
          double f = a[r][c];
          for (int j = 0; j < 6; j++) {
            a[r][j] -= f * a[c][j];
          }
        }
      }
    }
    McGeMatrix3d m = new McGeMatrix3d();
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        m.entry[i][j] = a[i][3 + j];
      }
    }
    for (int i = 0; i < 3; i++) {
      m.entry[i][3] = -(m.entry[i][0] * entry[0][3] + m.entry[i][1] * entry[1][3] + m.entry[i][2] * entry[2][3]);
    }
    return m;
  }
}
