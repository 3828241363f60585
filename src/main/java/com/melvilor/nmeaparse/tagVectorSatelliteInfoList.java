package com.melvilor.nmeaparse;

/**
 * A vector of tagSatelliteInfo records; get() returns a view of the element, add() copies.
 */
public class tagVectorSatelliteInfoList {
  protected tagVectorSatelliteInfoList(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  protected static long getCPtr(tagVectorSatelliteInfoList obj) {
    return (obj == null) ? 0L : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwn) {
        this.swigCMemOwn = false;
        nmealibJNI.delete_tagVectorSatelliteInfoList(this.swigCPtr);
      }
      this.swigCPtr = 0L;
    }
  }

  protected void finalize() {
    delete();
  }

  public long size() {
    return nmealibJNI.tagVectorSatelliteInfoList_size(this.swigCPtr, this);
  }

  public tagSatelliteInfo get(int index) {
    return new tagSatelliteInfo(nmealibJNI.tagVectorSatelliteInfoList_get(this.swigCPtr, this, index), false);
  }

  public void add(tagSatelliteInfo value) {
    nmealibJNI.tagVectorSatelliteInfoList_add(this.swigCPtr, this, tagSatelliteInfo.getCPtr(value), value);
  }

  public tagVectorSatelliteInfoList() {
    this(nmealibJNI.new_tagVectorSatelliteInfoList(), true);
  }

  private long swigCPtr;

  protected boolean swigCMemOwn;
}
