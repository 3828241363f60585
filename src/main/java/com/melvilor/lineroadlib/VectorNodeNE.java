package com.melvilor.lineroadlib;

public class VectorNodeNE {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected VectorNodeNE(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VectorNodeNE obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_VectorNodeNE(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public int size() {
    return lineroadLibJNI.VectorNodeNE_size(swigCPtr, this);
  }

  public tagNodeNE get(int i) {
    return new tagNodeNE(lineroadLibJNI.VectorNodeNE_get(swigCPtr, this, i), true);
  }

  public void add(tagNodeNE x) {
    lineroadLibJNI.VectorNodeNE_add(swigCPtr, this, tagNodeNE.getCPtr(x), x);
  }

  public void clear() {
    lineroadLibJNI.VectorNodeNE_clear(swigCPtr, this);
  }

  public VectorNodeNE() {
    this(lineroadLibJNI.new_VectorNodeNE(), true);
  }

}
