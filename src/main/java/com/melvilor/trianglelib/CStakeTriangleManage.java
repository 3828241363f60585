package com.melvilor.trianglelib;

public class CStakeTriangleManage {
  private long cPtr;
  protected boolean memOwn;

  protected CStakeTriangleManage(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  public boolean loadFile(String strFilePath) {
    return trianglelibJNI.CStakeTriangleManage_loadFile(cPtr, this, strFilePath);
  }

  public int getTriangleNumber() {
    return trianglelibJNI.CStakeTriangleManage_getTriangleNumber(cPtr, this);
  }

  public boolean getTriangleItem(int index, tagTriangleItem item) {
    return trianglelibJNI.CStakeTriangleManage_getTriangleItem(cPtr, this, index, tagTriangleItem.getCPtr(item), item);
  }

  public void addTriangle(tagTriangleItem item) {
    trianglelibJNI.CStakeTriangleManage_addTriangle(cPtr, this, tagTriangleItem.getCPtr(item), item);
  }

  public void clearTriangles() {
    trianglelibJNI.CStakeTriangleManage_clearTriangles(cPtr, this);
  }

  public void setDatumPoint(tagDatumPalne datum) {
    trianglelibJNI.CStakeTriangleManage_setDatumPoint(cPtr, this, tagDatumPalne.getCPtr(datum), datum);
  }

  /**
   * Finds the triangle under (x, y), or the datum plane when no triangles are held, and gives the
   * surface height there and the surface height minus z.
   */
  public boolean calculateStake(double x, double y, double z, tagStakeTriangleResult result) {
    return trianglelibJNI.CStakeTriangleManage_calculateStake(cPtr, this, x, y, z, tagStakeTriangleResult.getCPtr(result), result);
  }

  @Override
  protected void finalize() {
    release();
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (memOwn) {
        memOwn = false;
        trianglelibJNI.delete_CStakeTriangleManage(cPtr);
      }
      cPtr = 0;
    }
  }

  public CStakeTriangleManage() {
    this(trianglelibJNI.new_CStakeTriangleManage(), true);
  }

}
