package com.melvilor.trianglelib;

/**
 * Java handle over a native triangle record.
 */
public class tagTriangleItem {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagTriangleItem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tagTriangleItem obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        trianglelibJNI.delete_tagTriangleItem(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void setX1(double value) {
    trianglelibJNI.tagTriangleItem_x1_set(swigCPtr, this, value);
  }

  public double getX1() {
    return trianglelibJNI.tagTriangleItem_x1_get(swigCPtr, this);
  }

  public void setY1(double value) {
    trianglelibJNI.tagTriangleItem_y1_set(swigCPtr, this, value);
  }

  public double getY1() {
    return trianglelibJNI.tagTriangleItem_y1_get(swigCPtr, this);
  }

  public void setZ1(double value) {
    trianglelibJNI.tagTriangleItem_z1_set(swigCPtr, this, value);
  }

  public double getZ1() {
    return trianglelibJNI.tagTriangleItem_z1_get(swigCPtr, this);
  }

  public void setX2(double value) {
    trianglelibJNI.tagTriangleItem_x2_set(swigCPtr, this, value);
  }

  public double getX2() {
    return trianglelibJNI.tagTriangleItem_x2_get(swigCPtr, this);
  }

  public void setY2(double value) {
    trianglelibJNI.tagTriangleItem_y2_set(swigCPtr, this, value);
  }

  public double getY2() {
    return trianglelibJNI.tagTriangleItem_y2_get(swigCPtr, this);
  }

  public void setZ2(double value) {
    trianglelibJNI.tagTriangleItem_z2_set(swigCPtr, this, value);
  }

  public double getZ2() {
    return trianglelibJNI.tagTriangleItem_z2_get(swigCPtr, this);
  }

  public void setX3(double value) {
    trianglelibJNI.tagTriangleItem_x3_set(swigCPtr, this, value);
  }

  public double getX3() {
    return trianglelibJNI.tagTriangleItem_x3_get(swigCPtr, this);
  }

  public void setY3(double value) {
    trianglelibJNI.tagTriangleItem_y3_set(swigCPtr, this, value);
  }

  public double getY3() {
    return trianglelibJNI.tagTriangleItem_y3_get(swigCPtr, this);
  }

  public void setZ3(double value) {
    trianglelibJNI.tagTriangleItem_z3_set(swigCPtr, this, value);
  }

  public double getZ3() {
    return trianglelibJNI.tagTriangleItem_z3_get(swigCPtr, this);
  }

  public tagTriangleItem() {
    this(trianglelibJNI.new_tagTriangleItem(), true);
  }

}
