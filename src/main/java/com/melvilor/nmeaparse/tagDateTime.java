package com.melvilor.nmeaparse;

import java.util.Locale;

public class tagDateTime {
  protected tagDateTime(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  protected static long getCPtr(tagDateTime obj) {
    return (obj == null) ? 0L : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwn) {
        this.swigCMemOwn = false;
        nmealibJNI.delete_tagDateTime(this.swigCPtr);
      }
      this.swigCPtr = 0L;
    }
  }

  protected void finalize() {
    delete();
  }

  public int getYear() {
    return nmealibJNI.tagDateTime_year_get(this.swigCPtr, this);
  }

  public int getMonth() {
    return nmealibJNI.tagDateTime_month_get(this.swigCPtr, this);
  }

  public int getDay() {
    return nmealibJNI.tagDateTime_day_get(this.swigCPtr, this);
  }

  public int getHour() {
    return nmealibJNI.tagDateTime_hour_get(this.swigCPtr, this);
  }

  public int getMinute() {
    return nmealibJNI.tagDateTime_minute_get(this.swigCPtr, this);
  }

  public int getSecond() {
    return nmealibJNI.tagDateTime_second_get(this.swigCPtr, this);
  }

  public int getMillisecond() {
    return nmealibJNI.tagDateTime_millisecond_get(this.swigCPtr, this);
  }

  public void setYear(int value) {
    nmealibJNI.tagDateTime_year_set(this.swigCPtr, this, value);
  }

  public void setMonth(int value) {
    nmealibJNI.tagDateTime_month_set(this.swigCPtr, this, value);
  }

  public void setDay(int value) {
    nmealibJNI.tagDateTime_day_set(this.swigCPtr, this, value);
  }

  public void setHour(int value) {
    nmealibJNI.tagDateTime_hour_set(this.swigCPtr, this, value);
  }

  public void setMinute(int value) {
    nmealibJNI.tagDateTime_minute_set(this.swigCPtr, this, value);
  }

  public void setSecond(int value) {
    nmealibJNI.tagDateTime_second_set(this.swigCPtr, this, value);
  }

  public void setMillisecond(int value) {
    nmealibJNI.tagDateTime_millisecond_set(this.swigCPtr, this, value);
  }

  public void copyFrom(tagDateTime other) {
    setYear(other.getYear());
    setMonth(other.getMonth());
    setDay(other.getDay());
    setHour(other.getHour());
    setMinute(other.getMinute());
    setSecond(other.getSecond());
    setMillisecond(other.getMillisecond());
  }

  /**
   * "yyyy-MM-dd HH:mm:ss", the text parse() reads back.
   */
  @Override
  public String toString() {
    return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", getYear(), getMonth(), getDay(), getHour(), getMinute(), getSecond());
  }

  /**
   * Reads "yyyy-MM-dd HH:mm:ss" with an optional ".SSS"; returns false and keeps the value when
   * the text does not match.
   */
  public boolean parse(String text) {
    String[] parts = text.trim().split("[-: .T]");
    if (parts.length < 6) {
      return false;
    }
    int[] values = new int[7];
    try {
      for (int i = 0; i < parts.length && i < 7; i++) {
        values[i] = Integer.parseInt(parts[i]);
      }
    } catch (NumberFormatException e) {
      return false;
    }
    setYear(values[0]);
    setMonth(values[1]);
    setDay(values[2]);
    setHour(values[3]);
    setMinute(values[4]);
    setSecond(values[5]);
    setMillisecond(values[6]);
    return true;
  }

  public tagDateTime() {
    this(nmealibJNI.new_tagDateTime(), true);
  }

  private long swigCPtr;

  protected boolean swigCMemOwn;
}
