package com.melvilor.trianglelib;

public class CTriangleNetCalculate {
  private long cPtr;
  protected boolean memOwn;

  protected CTriangleNetCalculate(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  public void addPoint(double x, double y, double z) {
    trianglelibJNI.CTriangleNetCalculate_addPoint(cPtr, this, x, y, z);
  }

  public void addBoundaryPoint(double x, double y, double z) {
    trianglelibJNI.CTriangleNetCalculate_addBoundaryPoint(cPtr, this, x, y, z);
  }

  public void addTriangle(tagTriangleItem item) {
    trianglelibJNI.CTriangleNetCalculate_addTriangle(cPtr, this, tagTriangleItem.getCPtr(item), item);
  }

  public void clearTriangles() {
    trianglelibJNI.CTriangleNetCalculate_clearTriangles(cPtr, this);
  }

  /**
   * Triangulates the points (Delaunay); with boundary points only the triangles inside the
   * boundary polygon are kept.
   */
  public boolean calculate() {
    return trianglelibJNI.CTriangleNetCalculate_calculate__SWIG_0(cPtr, this);
  }

  /**
   * Volumes between the triangles (triangulated from the points when none were added) and the
   * datum plane: above it into dCutVolume, below it into dFillVolume.
   */
  public boolean calculate(double[] dCutVolume, double[] dFillVolume) {
    return trianglelibJNI.CTriangleNetCalculate_calculate__SWIG_1(cPtr, this, dCutVolume, dFillVolume);
  }

  public int getTriangleCount() {
    return trianglelibJNI.CTriangleNetCalculate_getTriangleCount(cPtr, this);
  }

  public tagTriangleItem getTriangle(int index) {
    return new tagTriangleItem(trianglelibJNI.CTriangleNetCalculate_getTriangle(cPtr, this, index), true);
  }

  /**
   * 0 prisms of the triangles, 1 a grid of setLength by setSideLength cells.
   */
  public void setCalculateMode(int mode) {
    trianglelibJNI.CTriangleNetCalculate_setCalculateMode(cPtr, this, mode);
  }

  public void setReferenceHeight(double height) {
    trianglelibJNI.CTriangleNetCalculate_setReferenceHeight(cPtr, this, height);
  }

  public void setDatumSlopeX(double slope) {
    trianglelibJNI.CTriangleNetCalculate_setDatumSlopeX(cPtr, this, slope);
  }

  public void setDatumSlopeY(double slope) {
    trianglelibJNI.CTriangleNetCalculate_setDatumSlopeY(cPtr, this, slope);
  }

  public void setLength(double length) {
    trianglelibJNI.CTriangleNetCalculate_setLength(cPtr, this, length);
  }

  public void setSideLength(double length) {
    trianglelibJNI.CTriangleNetCalculate_setSideLength(cPtr, this, length);
  }

  @Override
  protected void finalize() {
    release();
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (memOwn) {
        memOwn = false;
        trianglelibJNI.delete_CTriangleNetCalculate(cPtr);
      }
      cPtr = 0;
    }
  }

  public CTriangleNetCalculate() {
    this(trianglelibJNI.new_CTriangleNetCalculate(), true);
  }

}
