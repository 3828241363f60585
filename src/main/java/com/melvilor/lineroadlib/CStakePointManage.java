/*
 * Wraps a native stake-point list behind the handle swigCPtr, and every method forwards to
 * lineroadLibJNI with that handle and the wrapper itself. Nodes go in through add, insert or set
 * and come back through get or getItem. stakeCalculate and getLatestIndex take an index or a
 * north/east position and work on the stored list. swigCMemOwn decides whether delete frees the
 * native list, and finalize calls delete.
 */
package com.melvilor.lineroadlib;

public class CStakePointManage {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * Wraps a pointer that already exists; with cMemoryOwn false, delete only zeroes the handle and
   * leaves the native list alive.
   */
  protected CStakePointManage(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public boolean add(tagStakeNode stakePoint) {
    return lineroadLibJNI.CStakePointManage_add__SWIG_1(
        swigCPtr, this, tagStakeNode.getCPtr(stakePoint), stakePoint);
  }

  public boolean insert(tagStakeNode stakePoint, int nInsertPos) {
    return lineroadLibJNI.CStakePointManage_add__SWIG_0(
        swigCPtr, this, tagStakeNode.getCPtr(stakePoint), stakePoint, nInsertPos);
  }

  public void clear() {
    lineroadLibJNI.CStakePointManage_clear(swigCPtr, this);
  }

  /**
   * The flag is cleared before the native delete and the handle is zeroed, so a second call, or
   * finalize after an explicit delete, frees nothing again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_CStakePointManage(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public tagStakeNode get(int nIndex) {
    // The wrapper is built with ownership true, so it frees its own native node when deleted or
    // finalized.
    return new tagStakeNode(lineroadLibJNI.CStakePointManage_get(swigCPtr, this, nIndex), true);
  }

  public boolean getItem(int nIndex, tagStakeNode stakePoint) {
    return lineroadLibJNI.CStakePointManage_getItem(
        swigCPtr, this, nIndex, tagStakeNode.getCPtr(stakePoint), stakePoint);
  }

  @Override
  protected void finalize() {
    delete();
  }

  public int getLatestIndex(double dNorth, double dEast) {
    return lineroadLibJNI.CStakePointManage_getLatestIndex(swigCPtr, this, dNorth, dEast);
  }

  public boolean set(int nIndex, tagStakeNode stakePoint) {
    return lineroadLibJNI.CStakePointManage_set(
        swigCPtr, this, nIndex, tagStakeNode.getCPtr(stakePoint), stakePoint);
  }

  public boolean setStakeMask(int nIndex, boolean bMask) {
    return lineroadLibJNI.CStakePointManage_setStakeMask(swigCPtr, this, nIndex, bMask);
  }

  public int size() {
    return lineroadLibJNI.CStakePointManage_size(swigCPtr, this);
  }

  public ErrorType stakeCalculate(
      int nIndex, double dNorth, double dEast, double dHeight, tagStakeResult stakeResult) {
    // If the native status has no ErrorType constant, fromValue throws IllegalArgumentException
    // here.
    return ErrorType.fromValue(lineroadLibJNI.CStakePointManage_stakeCalculate(
        swigCPtr, this, nIndex, dNorth, dEast, dHeight, tagStakeResult.getCPtr(stakeResult), stakeResult));
  }

  public CStakePointManage() {
    this(lineroadLibJNI.new_CStakePointManage(), true);
  }

}
