package com.melvilor.lineroadlib;

public class VectorNodeText {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected VectorNodeText(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VectorNodeText obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_VectorNodeText(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public int size() {
    return lineroadLibJNI.VectorNodeText_size(swigCPtr, this);
  }

  public tagNodeText get(int i) {
    return new tagNodeText(lineroadLibJNI.VectorNodeText_get(swigCPtr, this, i), true);
  }

  public VectorNodeText() {
    this(lineroadLibJNI.new_VectorNodeText(), true);
  }

}
