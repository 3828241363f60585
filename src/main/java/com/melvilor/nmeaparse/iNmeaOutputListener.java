/*
 * Serves as the callback target for parser output and is backed by a native listener object. The
 * public constructor creates that object and connects it back to this Java instance, so native
 * code can route device responses, positions, sensor poses, reference-station data and satellite
 * lists here. Subclasses override the callback methods, while the base versions forward to the
 * native implementation. Ownership of the native object can be handed over or taken back, and
 * delete frees it only while it is owned.
 */
package com.melvilor.nmeaparse;

public class iNmeaOutputListener {
  protected iNmeaOutputListener(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }
  
  protected static long getCPtr(iNmeaOutputListener listener) {
    // Returns zero for null so callers can pass an absent listener as a null native address.
    return (listener == null) ? 0L : listener.swigCPtr;
  }
  
  public synchronized void delete() {
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwn) {
        this.swigCMemOwn = false;
        nmealibJNI.delete_iNmeaOutputListener(this.swigCPtr);
      } 
      this.swigCPtr = 0L;
    } 
  }
  
  @Override
  protected void finalize() {
    delete();
  }
  
  public void onDeviceRespondCallBack(String response) {
    nmealibJNI.iNmeaOutputListener_onDeviceRespondCallBack(this.swigCPtr, this, response);
  }
  
  public void onLocation2ItemCallBack(tagGnssLocation2Item item) {
    nmealibJNI.iNmeaOutputListener_onLocation2ItemCallBack(this.swigCPtr, this, tagGnssLocation2Item.getCPtr(item), item);
  }
  
  public void onLocationItemCallBack(tagGnssLocationItem item) {
    nmealibJNI.iNmeaOutputListener_onLocationItemCallBack(this.swigCPtr, this, tagGnssLocationItem.getCPtr(item), item);
  }
  
  public void onPoseSensorItemCallBack(tagGnssPoseSensorItem item) {
    nmealibJNI.iNmeaOutputListener_onPoseSensorItemCallBack(this.swigCPtr, this, tagGnssPoseSensorItem.getCPtr(item), item);
  }
  
  public void onRefStationItemCallBack(tagGnssRefStationItem item) {
    nmealibJNI.iNmeaOutputListener_onRefStationItemCallBack(this.swigCPtr, this, tagGnssRefStationItem.getCPtr(item), item);
  }
  
  public void onSatelliteInfoListCallBack(tagSatelliteInfoListItem item) {
    nmealibJNI.iNmeaOutputListener_onSatelliteInfoListCallBack(this.swigCPtr, this, tagSatelliteInfoListItem.getCPtr(item), item);
  }
  
  protected void swigDirectorDisconnect() {
    // Drops ownership before delete, so only the Java address is cleared and the native object is
    // left alone.
    this.swigCMemOwn = false;
    delete();
  }
  
  public void swigReleaseOwnership() {
    this.swigCMemOwn = false;
    nmealibJNI.iNmeaOutputListener_change_ownership(this, this.swigCPtr, false);
  }
  
  public void swigTakeOwnership() {
    this.swigCMemOwn = true;
    nmealibJNI.iNmeaOutputListener_change_ownership(this, this.swigCPtr, true);
  }
  
  public iNmeaOutputListener() {
    this(nmealibJNI.new_iNmeaOutputListener(), true);
    nmealibJNI.iNmeaOutputListener_director_connect(this, this.swigCPtr, this.swigCMemOwn, true);
  }
  
  private long swigCPtr;
  
  protected boolean swigCMemOwn;
}
