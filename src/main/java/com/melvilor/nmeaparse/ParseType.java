/*
 * Numbers the receiver data formats for the native parser. The first constant takes its value from
 * the native library and each later one counts up by one, so if that value is v, NMEA gets v+1 and
 * SOKKIA gets v+2. Only the value getter is offered, with no reverse lookup.
 */
package com.melvilor.nmeaparse;

public enum ParseType {
  GNSS_PARSE_ASCII_NULL(nmealibJNI.GNSS_PARSE_ASCII_NULL_get()),
  GNSS_PARSE_ASCII_NMEA,
  GNSS_PARSE_ASCII_SOKKIA,
  GNSS_PARSE_ASCII_ZHD,
  GNSS_PARSE_ASCII_HI_TARGET,
  GNSS_PARSE_BINARY_TRIMBLE,
  GNSS_PARSE_BINARY_NOVATEL,
  GNSS_PARSE_ASCII_KQGEO,
  GNSS_PARSE_ASCII_ZX,
  GNSS_PARSE_ASCII_ALLYNAV,
  GNSS_PARSE_ASCII_COMNAV,
  GNSS_PARSE_ASCII_UBLOX,
  GNSS_PARSE_ASCII_GOOD_SURVEY,
  GNSS_PARSE_ASCII_TERSUS,
  GNSS_PARSE_ASCII_NORTH,
  GNSS_PARSE_ASCII_ICEGPS,
  GNSS_PARSE_ASCII_SINGULAR,
  GNSS_PARSE_ASCII_FMI,
  GNSS_PARSE_ASCII_5HZ,
  GNSS_PARSE_ASCII_TX,
  GNSS_PARSE_ASCII_UNICORE,
  GNSS_PARSE_ASCII_EMILID,
  GNSS_PARSE_ASCII_PPP;
  
  private final int swigValue;
  
  public final int getValue() {
    return this.swigValue;
  }
  
  private ParseType() {
    this.swigValue = SwigNext.next++;
  }
  
  private ParseType(int value) {
    this.swigValue = value;
    // Seeds the counter. It lives in a nested class because an enum constructor cannot read the
    // enum's own static fields.
    SwigNext.next = value + 1;
  }
  
  // Value given to the next constant declared without an explicit one.
  private static class SwigNext {
    private static int next;
  }
}
