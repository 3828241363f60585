/*
 * Manages an index-addressed collection of tagPolylineItem through a handle forwarded to
 * lineroadLibJNI, with add, insert-at, get, set, remove, size, clear and map-range calls. An owned
 * handle is deleted once by release and then zeroed; finalize calls release.
 */
package com.melvilor.lineroadlib;

public class CStakeLineManage {
  /**
   * Handle passed to every call; it is 0 after release.
   */
  private long cPtr;
  protected boolean memOwn;

  protected CStakeLineManage(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  public boolean add(tagPolylineItem item) {
    return lineroadLibJNI.CStakeLineManage_add__SWIG_1(cPtr, this, tagPolylineItem.getCPtr(item), item);
  }

  /**
   * Reaches the _SWIG_0 overload with index after the item; add reaches _SWIG_1 without one.
   */
  public boolean addAt(tagPolylineItem item, int index) {
    return lineroadLibJNI.CStakeLineManage_add__SWIG_0(cPtr, this, tagPolylineItem.getCPtr(item), item, index);
  }

  public void clear() {
    lineroadLibJNI.CStakeLineManage_clear(cPtr, this);
  }

  /**
   * memOwn is cleared before the delete call, and the handle is zeroed afterwards, so repeated
   * calls never delete twice.
   */
  public synchronized void release() {
    if (cPtr != 0) {
      if (memOwn) {
        memOwn = false;
        lineroadLibJNI.delete_CStakeLineManage(cPtr);
      }
      cPtr = 0;
    }
  }

  /**
   * Builds a new tagPolylineItem that owns the returned handle; getItem instead takes the caller's
   * item and returns only a boolean.
   */
  public tagPolylineItem get(int index) {
    return new tagPolylineItem(lineroadLibJNI.CStakeLineManage_get(cPtr, this, index), true);
  }

  public boolean getItem(int index, tagPolylineItem item) {
    return lineroadLibJNI.CStakeLineManage_getItem(cPtr, this, index, tagPolylineItem.getCPtr(item), item);
  }

  @Override
  protected void finalize() {
    release();
  }

  public boolean getMapRange(double[] minX, double[] minY, double[] maxX, double[] maxY, boolean bViewCoord) {
    return lineroadLibJNI.CStakeLineManage_getMapRange(cPtr, this, minX, minY, maxX, maxY, bViewCoord);
  }

  public boolean remove(int index) {
    return lineroadLibJNI.CStakeLineManage_remove(cPtr, this, index);
  }

  public boolean set(int index, tagPolylineItem item) {
    return lineroadLibJNI.CStakeLineManage_set(cPtr, this, index, tagPolylineItem.getCPtr(item), item);
  }

  public int size() {
    return lineroadLibJNI.CStakeLineManage_size(cPtr, this);
  }

  public CStakeLineManage() {
    this(lineroadLibJNI.new_CStakeLineManage(), true);
  }

}
