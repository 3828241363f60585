/*
 * Wraps one native satellite-list record, known by a long address, whose fields are read and
 * written through static nmealibJNI calls. Those fields are a set of per-system "in lock" counts,
 * the total locked and in-view counts, and an embedded satellite list. The list is exposed as a
 * tagVectorSatelliteInfoList that borrows the record's memory. set() copies another item into this
 * record, and clear() resets it, both on the native side. Ownership follows the same rule as
 * tagSatelliteInfo: only a wrapper made by the public constructor, or one created with cMemoryOwn
 * true, releases its record in delete().
 */
package com.melvilor.nmeaparse;

public class tagSatelliteInfoListItem {
  /**
   * Set only for records this wrapper must release; delete() clears it first so a second delete()
   * or the finalizer does not release the record again.
   */
  protected boolean swigCMemOwn;
  /**
   * Native address, zeroed by delete(); every later accessor passes 0 to nmealibJNI.
   */
  private long swigCPtr;

  protected tagSatelliteInfoListItem(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  protected static long getCPtr(tagSatelliteInfoListItem obj) {
    // Null maps to address 0, which set() relies on when given a null item.
    return (obj == null) ? 0L : obj.swigCPtr;
  }

  public void clear() {
    nmealibJNI.tagSatelliteInfoListItem_clear(this.swigCPtr, this);
  }

  /**
   * Synchronized so an explicit delete and the finalizer cannot both release the record.
   */
  public synchronized void delete() {
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwn) {
        this.swigCMemOwn = false;
        nmealibJNI.delete_tagSatelliteInfoListItem(this.swigCPtr);
      }
      this.swigCPtr = 0L;
    }
  }

  /**
   * Releases an owned record that was never explicitly deleted once the wrapper is collected.
   */
  protected void finalize() {
    delete();
  }

  public int getBdInLock() {
    return nmealibJNI.tagSatelliteInfoListItem_bdInLock_get(this.swigCPtr, this);
  }

  public int getGaileoInLock() {
    return nmealibJNI.tagSatelliteInfoListItem_gaileoInLock_get(this.swigCPtr, this);
  }

  public int getGlonassInLock() {
    return nmealibJNI.tagSatelliteInfoListItem_glonassInLock_get(this.swigCPtr, this);
  }

  public int getGpsInLock() {
    return nmealibJNI.tagSatelliteInfoListItem_gpsInLock_get(this.swigCPtr, this);
  }

  public int getIgnssInLock() {
    return nmealibJNI.tagSatelliteInfoListItem_ignssInLock_get(this.swigCPtr, this);
  }

  public int getQzssInLock() {
    return nmealibJNI.tagSatelliteInfoListItem_qzssInLock_get(this.swigCPtr, this);
  }

  public int getSatInLock() {
    return nmealibJNI.tagSatelliteInfoListItem_satInLock_get(this.swigCPtr, this);
  }

  public int getSatInView() {
    return nmealibJNI.tagSatelliteInfoListItem_satInView_get(this.swigCPtr, this);
  }

  public tagVectorSatelliteInfoList getSatelliteInfoList() {
    // The address points inside this item's record rather than at a separate allocation.
    long cPtr = nmealibJNI.tagSatelliteInfoListItem_satelliteInfoList_get(this.swigCPtr, this);
    // The returned wrapper is created non-owning, so deleting it never releases the list, and it
    // depends on this item's record staying alive; an address of 0 yields null.
    return (cPtr == 0L) ? null : new tagVectorSatelliteInfoList(cPtr, false);
  }

  public int getSbasInLock() {
    return nmealibJNI.tagSatelliteInfoListItem_sbasInLock_get(this.swigCPtr, this);
  }

  public void set(tagSatelliteInfoListItem other) {
    // The other item's address comes from getCPtr, so a null other is sent as address 0.
    nmealibJNI.tagSatelliteInfoListItem_set(this.swigCPtr, this, getCPtr(other), other);
  }

  public void setBdInLock(int value) {
    nmealibJNI.tagSatelliteInfoListItem_bdInLock_set(this.swigCPtr, this, value);
  }

  public void setGaileoInLock(int value) {
    nmealibJNI.tagSatelliteInfoListItem_gaileoInLock_set(this.swigCPtr, this, value);
  }

  public void setGlonassInLock(int value) {
    nmealibJNI.tagSatelliteInfoListItem_glonassInLock_set(this.swigCPtr, this, value);
  }

  public void setGpsInLock(int value) {
    nmealibJNI.tagSatelliteInfoListItem_gpsInLock_set(this.swigCPtr, this, value);
  }

  public void setIgnssInLock(int value) {
    nmealibJNI.tagSatelliteInfoListItem_ignssInLock_set(this.swigCPtr, this, value);
  }

  public void setQzssInLock(int value) {
    nmealibJNI.tagSatelliteInfoListItem_qzssInLock_set(this.swigCPtr, this, value);
  }

  public void setSatInLock(int value) {
    nmealibJNI.tagSatelliteInfoListItem_satInLock_set(this.swigCPtr, this, value);
  }

  public void setSatInView(int value) {
    nmealibJNI.tagSatelliteInfoListItem_satInView_set(this.swigCPtr, this, value);
  }

  public void setSatelliteInfoList(tagVectorSatelliteInfoList value) {
    // A null list is sent as address 0 through getCPtr.
    nmealibJNI.tagSatelliteInfoListItem_satelliteInfoList_set(this.swigCPtr, this, tagVectorSatelliteInfoList.getCPtr(value), value);
  }

  public void setSbasInLock(int value) {
    nmealibJNI.tagSatelliteInfoListItem_sbasInLock_set(this.swigCPtr, this, value);
  }

  public tagSatelliteInfoListItem() {
    // Creates a fresh native record that this wrapper owns and releases in delete().
    this(nmealibJNI.new_tagSatelliteInfoListItem(), true);
  }
}
