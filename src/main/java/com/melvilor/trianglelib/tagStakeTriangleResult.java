package com.melvilor.trianglelib;

/**
 * Java handle over a native surface stake result record.
 */
public class tagStakeTriangleResult {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagStakeTriangleResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tagStakeTriangleResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        trianglelibJNI.delete_tagStakeTriangleResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public double getSurfaceHeight() {
    return trianglelibJNI.tagStakeTriangleResult_surfaceHeight_get(swigCPtr, this);
  }

  public double getHeightDifference() {
    return trianglelibJNI.tagStakeTriangleResult_heightDifference_get(swigCPtr, this);
  }

  public int getTriangleIndex() {
    return trianglelibJNI.tagStakeTriangleResult_triangleIndex_get(swigCPtr, this);
  }

  public tagStakeTriangleResult() {
    this(trianglelibJNI.new_tagStakeTriangleResult(), true);
  }

}
