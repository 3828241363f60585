/*
 * Wraps one native parser object by its address, and every method forwards that address plus this
 * wrapper to the native bridge. Raw receiver bytes go in through processParse or processRtcm, the
 * setters configure the parser, and results reach the registered listener. After delete the
 * address is zero, and later calls pass zero on.
 */
package com.melvilor.nmeaparse;

public class NmeaParseManage {
  protected NmeaParseManage(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.nativePtr = cPtr;
  }
  
  public NmeaParseManage() {
    this(nmealibJNI.new_NmeaParseManage(), true);
  }
  
  public void clear() {
    nmealibJNI.NmeaParseManage_clear(this.nativePtr, this);
  }
  
  /**
   * Frees native memory only while this wrapper owns it. The flag is cleared first, so a second
   * call, including the one from finalize, does nothing.
   */
  public synchronized void delete() {
    if (this.nativePtr != 0L) {
      if (this.swigCMemOwn) {
        this.swigCMemOwn = false;
        nmealibJNI.delete_NmeaParseManage(this.nativePtr);
      } 
      this.nativePtr = 0L;
    } 
  }
  
  public void setTiltSurveyEnabled(boolean enabled) {
    nmealibJNI.NmeaParseManage_enableTiltSurvey(this.nativePtr, this, enabled);
  }
  
  public String getResultGGA() {
    return nmealibJNI.NmeaParseManage_getResultGGA(this.nativePtr, this);
  }
  
  public boolean isTiltSurveyEnabled() {
    return nmealibJNI.NmeaParseManage_isEnableTiltSurvey(this.nativePtr, this);
  }
  
  public boolean processParse(byte[] data, int length) {
    return nmealibJNI.NmeaParseManage_processParse(this.nativePtr, this, data, length);
  }
  
  @Override
  protected void finalize() {
    delete();
  }
  
  public boolean processRtcm(byte[] data, int length) {
    return nmealibJNI.NmeaParseManage_processRtcm(this.nativePtr, this, data, length);
  }
  
  public void setOutputListener(iNmeaOutputListener listener) {
    // Keeps a Java reference so the listener, whose native address is passed below, stays
    // reachable as long as this manager does. A null listener passes address zero.
    this.outputListener = listener;
    nmealibJNI.NmeaParseManage_regOutputListener(this.nativePtr, this, iNmeaOutputListener.getCPtr(listener), listener);
  }
  
  public void setAntennaHeight(double height) {
    nmealibJNI.NmeaParseManage_setAntennaHeight(this.nativePtr, this, height);
  }
  
  public void setArithmeticType(int type) {
    nmealibJNI.NmeaParseManage_setArithmeticType(this.nativePtr, this, type);
  }
  
  public void setParseType(ParseType parseType) {
    nmealibJNI.NmeaParseManage_setParseTpye(this.nativePtr, this, parseType.getValue());
  }
  
  private long nativePtr = 0L;
  
  private iNmeaOutputListener outputListener;
  
  protected boolean swigCMemOwn;
}
