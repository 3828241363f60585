package com.melvilor.lineroadlib;

/**
 * Java handle over a native label placed in the plan or section record.
 */
public class tagNodeText {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagNodeText(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tagNodeText obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_tagNodeText(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void setNorth(double value) {
    lineroadLibJNI.tagNodeText_north_set(swigCPtr, this, value);
  }

  public double getNorth() {
    return lineroadLibJNI.tagNodeText_north_get(swigCPtr, this);
  }

  public void setEast(double value) {
    lineroadLibJNI.tagNodeText_east_set(swigCPtr, this, value);
  }

  public double getEast() {
    return lineroadLibJNI.tagNodeText_east_get(swigCPtr, this);
  }

  public void setOffset(double value) {
    lineroadLibJNI.tagNodeText_offset_set(swigCPtr, this, value);
  }

  public double getOffset() {
    return lineroadLibJNI.tagNodeText_offset_get(swigCPtr, this);
  }

  public void setHeight(double value) {
    lineroadLibJNI.tagNodeText_height_set(swigCPtr, this, value);
  }

  public double getHeight() {
    return lineroadLibJNI.tagNodeText_height_get(swigCPtr, this);
  }

  public void setText(String value) {
    lineroadLibJNI.tagNodeText_text_set(swigCPtr, this, value);
  }

  public String getText() {
    return lineroadLibJNI.tagNodeText_text_get(swigCPtr, this);
  }

  public tagNodeText() {
    this(lineroadLibJNI.new_tagNodeText(), true);
  }

}
