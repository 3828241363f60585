package com.melvilor.trianglelib;

public class CDxfTriangleRead {
  private long cPtr;
  protected boolean memOwn;

  protected CDxfTriangleRead(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  /**
   * Reads the 3DFACE entities of an ASCII DXF file. Other files (a DWG among them) give no
   * triangles.
   */
  public boolean readFile(String strFilePath) {
    return trianglelibJNI.CDxfTriangleRead_readFile(cPtr, this, strFilePath);
  }

  public int getCount() {
    return trianglelibJNI.CDxfTriangleRead_getCount(cPtr, this);
  }

  public tagTriangleItem getItem(int index) {
    return new tagTriangleItem(trianglelibJNI.CDxfTriangleRead_getItem(cPtr, this, index), true);
  }

  @Override
  protected void finalize() {
    release();
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (memOwn) {
        memOwn = false;
        trianglelibJNI.delete_CDxfTriangleRead(cPtr);
      }
      cPtr = 0;
    }
  }

  public CDxfTriangleRead() {
    this(trianglelibJNI.new_CDxfTriangleRead(), true);
  }

}
