package com.melvilor.nmeaparse;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

/**
 * The parser module behind the proxies of this package, in plain Java. Every struct lives in a
 * handle table: a proxy holds the handle as its pointer, and handle 0 reads as a default struct.
 */
public class nmealibJNI {
  private static final Map<Long, Object> handles = new ConcurrentHashMap<>();
  private static final AtomicLong nextHandle = new AtomicLong(1);

  static long register(Object item) {
    long handle = nextHandle.getAndIncrement();
    handles.put(handle, item);
    return handle;
  }

  static void unregister(long handle) {
    Object item = handles.remove(handle);
    if (item instanceof Location) {
      handles.remove(((Location) item).dateTimeHandle);
    } else if (item instanceof Location2) {
      handles.remove(((Location2) item).dateTimeHandle);
    } else if (item instanceof RefStation) {
      handles.remove(((RefStation) item).dateTimeHandle);
    } else if (item instanceof SatelliteList) {
      SatelliteList list = (SatelliteList) item;
      list.vector.clear();
      handles.remove(list.vectorHandle);
    } else if (item instanceof SatelliteVector) {
      ((SatelliteVector) item).clear();
    }
  }

  /**
   * The struct behind the handle, or, for a handle that holds none, a fresh default one built only
   * then and detached so the handles it registered itself do not stay in the table.
   */
  private static <T> T get(long handle, Class<T> type, Supplier<T> fallback) {
    Object item = handles.get(handle);
    return type.isInstance(item) ? type.cast(item) : detached(fallback.get());
  }

  private static <T> T detached(T item) {
    unregister(register(item));
    return item;
  }

  static DateTime dateTime(long h) { return get(h, DateTime.class, DateTime::new); }
  static Location location(long h) { return get(h, Location.class, Location::new); }
  static Location2 location2(long h) { return get(h, Location2.class, Location2::new); }
  static RefStation refStation(long h) { return get(h, RefStation.class, RefStation::new); }
  static Satellite satellite(long h) { return get(h, Satellite.class, Satellite::new); }
  static SatelliteList satelliteList(long h) { return get(h, SatelliteList.class, SatelliteList::new); }
  static SatelliteVector satelliteVector(long h) { return get(h, SatelliteVector.class, SatelliteVector::new); }
  static PoseSensor poseSensor(long h) { return get(h, PoseSensor.class, PoseSensor::new); }
  static NmeaDecoder parser(long h) { return get(h, NmeaDecoder.class, NmeaDecoder::new); }
  static Listener listener(long h) { return get(h, Listener.class, Listener::new); }

  // ----- structs -----

  static final class DateTime {
    int year, month, day, hour, minute, second, millisecond;

    void copy(DateTime o) {
      year = o.year; month = o.month; day = o.day;
      hour = o.hour; minute = o.minute; second = o.second; millisecond = o.millisecond;
    }
  }

  static final class Location {
    double latitude, longitude, altitude;
    double phaseLatitude, phaseLongitude, phaseAltitude, phaseHeight;
    double sensorPitch, sensorRoll, sensorAzimuth, sensorAngle, sensorHRMS, sensorVRMS;
    float hrms, vrms, erms, nrms, pdop, hdop, vdop, ageOfDiff, velocity, azimuth, heading, baseLength, undulation;
    String baseId = "";
    int ggaSatInLock, ggaSatInView, tiltState;
    int solutionType = FIX_TYPE_NO_DATA;
    int sensorType = TYPE_SENSOR_NULL;
    final DateTime dateTime = new DateTime();
    final long dateTimeHandle = register(dateTime);

    void copy(Location o) {
      latitude = o.latitude; longitude = o.longitude; altitude = o.altitude;
      phaseLatitude = o.phaseLatitude; phaseLongitude = o.phaseLongitude;
      phaseAltitude = o.phaseAltitude; phaseHeight = o.phaseHeight;
      sensorPitch = o.sensorPitch; sensorRoll = o.sensorRoll; sensorAzimuth = o.sensorAzimuth;
      sensorAngle = o.sensorAngle; sensorHRMS = o.sensorHRMS; sensorVRMS = o.sensorVRMS;
      hrms = o.hrms; vrms = o.vrms; erms = o.erms; nrms = o.nrms;
      pdop = o.pdop; hdop = o.hdop; vdop = o.vdop; ageOfDiff = o.ageOfDiff;
      velocity = o.velocity; azimuth = o.azimuth; heading = o.heading; baseLength = o.baseLength;
      undulation = o.undulation; baseId = o.baseId;
      ggaSatInLock = o.ggaSatInLock; ggaSatInView = o.ggaSatInView; tiltState = o.tiltState;
      solutionType = o.solutionType; sensorType = o.sensorType;
      dateTime.copy(o.dateTime);
    }

    void clear() {
      copy(detached(new Location()));
    }
  }

  static final class Location2 {
    double latitude, longitude, altitude;
    float hrms, vrms, ageOfDiff;
    int ggaSatInLock;
    int solutionType = FIX_TYPE_NO_DATA;
    final DateTime dateTime = new DateTime();
    final long dateTimeHandle = register(dateTime);

    void copy(Location2 o) {
      latitude = o.latitude; longitude = o.longitude; altitude = o.altitude;
      hrms = o.hrms; vrms = o.vrms; ageOfDiff = o.ageOfDiff;
      ggaSatInLock = o.ggaSatInLock; solutionType = o.solutionType;
      dateTime.copy(o.dateTime);
    }

    void clear() {
      copy(detached(new Location2()));
    }
  }

  static final class RefStation {
    String baseId = "";
    double latitude, longitude, altitude;
    int diffType;
    final DateTime dateTime = new DateTime();
    final long dateTimeHandle = register(dateTime);

    void copy(RefStation o) {
      baseId = o.baseId; latitude = o.latitude; longitude = o.longitude; altitude = o.altitude;
      diffType = o.diffType;
      dateTime.copy(o.dateTime);
    }

    void clear() {
      copy(detached(new RefStation()));
    }

    String getKeyId() {
      return String.format(Locale.US, "%s_%.8f_%.8f_%.3f", baseId, latitude, longitude, altitude);
    }
  }

  static final class Satellite {
    int prn;
    int type = SATSYS_NULL;
    int status = SATSTA_VISIBLE;
    float elevation, azimuth, snr1, snr2, snr3;

    void copy(Satellite o) {
      prn = o.prn; type = o.type; status = o.status;
      elevation = o.elevation; azimuth = o.azimuth; snr1 = o.snr1; snr2 = o.snr2; snr3 = o.snr3;
    }
  }

  /** A vector of satellites; each element keeps its own handle while it is in the vector. */
  static final class SatelliteVector {
    final ArrayList<Long> elements = new ArrayList<>();

    void add(Satellite source) {
      Satellite copy = new Satellite();
      copy.copy(source);
      elements.add(register(copy));
    }

    void clear() {
      for (long element : elements) {
        handles.remove(element);
      }
      elements.clear();
    }

    void copy(SatelliteVector o) {
      if (o == this) {
        return;
      }
      clear();
      for (long element : o.elements) {
        add(satellite(element));
      }
    }
  }

  static final class SatelliteList {
    int satInView, satInLock, gpsInLock, glonassInLock, sbasInLock, gaileoInLock, bdInLock, qzssInLock, ignssInLock;
    final SatelliteVector vector = new SatelliteVector();
    final long vectorHandle = register(vector);

    void copy(SatelliteList o) {
      satInView = o.satInView; satInLock = o.satInLock; gpsInLock = o.gpsInLock;
      glonassInLock = o.glonassInLock; sbasInLock = o.sbasInLock; gaileoInLock = o.gaileoInLock;
      bdInLock = o.bdInLock; qzssInLock = o.qzssInLock; ignssInLock = o.ignssInLock;
      vector.copy(o.vector);
    }

    void clear() {
      satInView = satInLock = gpsInLock = glonassInLock = sbasInLock = gaileoInLock = bdInLock = qzssInLock = ignssInLock = 0;
      vector.clear();
    }
  }

  static final class PoseSensor {
    boolean bIsCalculateOK, bIsMagneticInterference, bIsStationary;
    double dAcc_x, dAcc_y, dAcc_z, dGyro_x, dGyro_y, dGyro_z;
    double dMag_x, dMag_y, dMag_z, dMag_x_2, dMag_y_2, dMag_z_2;
    double dPitch, dRoll, dYaw, dYaw_2, dYaw_Y, dRot, dAzimuthAngle, dInclineAngle;
    double dCorrect_h, dCorrect_x, dCorrect_y;
    int nProgress;
  }

  static final class Listener {
    iNmeaOutputListener self;
  }

  // ----- enum values -----

  static final int FIX_TYPE_OUTDATE = -2;
  static final int FIX_TYPE_NO_DATA = -1;
  static final int FIX_TYPE_INVALID = 0;
  static final int FIX_TYPE_GPS = 1;
  static final int FIX_TYPE_DGPS = 2;
  static final int FIX_TYPE_FIXED = 4;
  static final int FIX_TYPE_FRTK = 5;
  static final int FIX_TYPE_FIXEDPOS = 7;
  static final int FIX_TYPE_PPP_CONVERGING = 8;
  static final int FIX_TYPE_PPP = 9;
  static final int FIX_TYPE_FIXED_TAP = 10;
  static final int FIX_TYPE_FRTK_TAP = 11;
  static final int FIX_TYPE_RESERVED_T = 12;

  static final int GNSS_PARSE_ASCII_NULL = 0;

  static final int SATSYS_NULL = 0;
  static final int SATSYS_GPS = 1;
  static final int SATSYS_GLONASS = 2;
  static final int SATSYS_SBAS = 3;
  static final int SATSYS_GALILEO = 4;
  static final int SATSYS_BD = 5;
  static final int SATSYS_QZSS = 6;
  static final int SATSYS_IRNSS = 7;

  static final int SATSTA_VISIBLE = 0;
  static final int SATSTA_RESOLVE = 2;

  static final int TYPE_SENSOR_NULL = 0;
  static final int TYPE_SENSOR_TILT = 3;

  public static int FIX_TYPE_OUTDATE_get() { return FIX_TYPE_OUTDATE; }
  public static int FIX_TYPE_NO_DATA_get() { return FIX_TYPE_NO_DATA; }
  public static int FIX_TYPE_INVALID_get() { return FIX_TYPE_INVALID; }
  public static int FIX_TYPE_GPS_get() { return FIX_TYPE_GPS; }
  public static int FIX_TYPE_DGPS_get() { return FIX_TYPE_DGPS; }
  public static int FIX_TYPE_FIXED_get() { return FIX_TYPE_FIXED; }
  public static int FIX_TYPE_FRTK_get() { return FIX_TYPE_FRTK; }
  public static int FIX_TYPE_FIXEDPOS_get() { return FIX_TYPE_FIXEDPOS; }
  public static int FIX_TYPE_PPP_CONVERGING_get() { return FIX_TYPE_PPP_CONVERGING; }
  public static int FIX_TYPE_PPP_get() { return FIX_TYPE_PPP; }
  public static int FIX_TYPE_FIXED_TAP_get() { return FIX_TYPE_FIXED_TAP; }
  public static int FIX_TYPE_FRTK_TAP_get() { return FIX_TYPE_FRTK_TAP; }
  public static int FIX_TYPE_RESERVED_T_get() { return FIX_TYPE_RESERVED_T; }
  public static int GNSS_PARSE_ASCII_NULL_get() { return GNSS_PARSE_ASCII_NULL; }
  public static int SATSYS_NULL_get() { return SATSYS_NULL; }
  public static int SATSTA_VISIBLE_get() { return SATSTA_VISIBLE; }
  public static int TYPE_SENSOR_NULL_get() { return TYPE_SENSOR_NULL; }

  // ----- NmeaParseManage -----

  public static long new_NmeaParseManage() { return register(new NmeaDecoder()); }
  public static void delete_NmeaParseManage(long h) { parser(h).release(); unregister(h); }
  public static void NmeaParseManage_clear(long h, NmeaParseManage self) { parser(h).clear(); }
  public static void NmeaParseManage_regOutputListener(long h, NmeaParseManage self, long listenerHandle, iNmeaOutputListener listener) { parser(h).listener = listener; }
  public static void NmeaParseManage_setParseTpye(long h, NmeaParseManage self, int parseType) { parser(h).parseType = parseType; }
  public static boolean NmeaParseManage_processParse(long h, NmeaParseManage self, byte[] data, int length) { return parser(h).processParse(data, length); }
  public static boolean NmeaParseManage_processRtcm(long h, NmeaParseManage self, byte[] data, int length) { return parser(h).processRtcm(data, length); }
  public static String NmeaParseManage_getResultGGA(long h, NmeaParseManage self) { return parser(h).getResultGGA(); }
  public static void NmeaParseManage_enableTiltSurvey(long h, NmeaParseManage self, boolean enabled) { parser(h).tiltSurvey = enabled; }
  public static boolean NmeaParseManage_isEnableTiltSurvey(long h, NmeaParseManage self) { return parser(h).tiltSurvey; }
  public static void NmeaParseManage_setAntennaHeight(long h, NmeaParseManage self, double height) { parser(h).antennaHeight = height; }
  public static void NmeaParseManage_setArithmeticType(long h, NmeaParseManage self, int type) { parser(h).arithmeticType = type; }

  // ----- iNmeaOutputListener (the base implementations do nothing) -----

  public static long new_iNmeaOutputListener() { return register(new Listener()); }
  public static void delete_iNmeaOutputListener(long h) { unregister(h); }
  public static void iNmeaOutputListener_director_connect(iNmeaOutputListener self, long h, boolean own, boolean weak) { listener(h).self = self; }
  public static void iNmeaOutputListener_change_ownership(iNmeaOutputListener self, long h, boolean own) { }
  public static void iNmeaOutputListener_onDeviceRespondCallBack(long h, iNmeaOutputListener self, String response) { }
  public static void iNmeaOutputListener_onLocationItemCallBack(long h, iNmeaOutputListener self, long itemHandle, tagGnssLocationItem item) { }
  public static void iNmeaOutputListener_onLocation2ItemCallBack(long h, iNmeaOutputListener self, long itemHandle, tagGnssLocation2Item item) { }
  public static void iNmeaOutputListener_onRefStationItemCallBack(long h, iNmeaOutputListener self, long itemHandle, tagGnssRefStationItem item) { }
  public static void iNmeaOutputListener_onSatelliteInfoListCallBack(long h, iNmeaOutputListener self, long itemHandle, tagSatelliteInfoListItem item) { }
  public static void iNmeaOutputListener_onPoseSensorItemCallBack(long h, iNmeaOutputListener self, long itemHandle, tagGnssPoseSensorItem item) { }

  // ----- tagDateTime -----

  public static long new_tagDateTime() { return register(new DateTime()); }
  public static void delete_tagDateTime(long h) { unregister(h); }
  public static int tagDateTime_year_get(long h, tagDateTime self) { return dateTime(h).year; }
  public static void tagDateTime_year_set(long h, tagDateTime self, int v) { dateTime(h).year = v; }
  public static int tagDateTime_month_get(long h, tagDateTime self) { return dateTime(h).month; }
  public static void tagDateTime_month_set(long h, tagDateTime self, int v) { dateTime(h).month = v; }
  public static int tagDateTime_day_get(long h, tagDateTime self) { return dateTime(h).day; }
  public static void tagDateTime_day_set(long h, tagDateTime self, int v) { dateTime(h).day = v; }
  public static int tagDateTime_hour_get(long h, tagDateTime self) { return dateTime(h).hour; }
  public static void tagDateTime_hour_set(long h, tagDateTime self, int v) { dateTime(h).hour = v; }
  public static int tagDateTime_minute_get(long h, tagDateTime self) { return dateTime(h).minute; }
  public static void tagDateTime_minute_set(long h, tagDateTime self, int v) { dateTime(h).minute = v; }
  public static int tagDateTime_second_get(long h, tagDateTime self) { return dateTime(h).second; }
  public static void tagDateTime_second_set(long h, tagDateTime self, int v) { dateTime(h).second = v; }
  public static int tagDateTime_millisecond_get(long h, tagDateTime self) { return dateTime(h).millisecond; }
  public static void tagDateTime_millisecond_set(long h, tagDateTime self, int v) { dateTime(h).millisecond = v; }

  // ----- tagGnssLocationItem -----

  public static long new_tagGnssLocationItem() { return register(new Location()); }
  public static void delete_tagGnssLocationItem(long h) { unregister(h); }
  public static void tagGnssLocationItem_clear(long h, tagGnssLocationItem self) { location(h).clear(); }
  public static void tagGnssLocationItem_set(long h, tagGnssLocationItem self, long other, tagGnssLocationItem o) { location(h).copy(location(other)); }
  public static double tagGnssLocationItem_latitude_get(long h, tagGnssLocationItem self) { return location(h).latitude; }
  public static void tagGnssLocationItem_latitude_set(long h, tagGnssLocationItem self, double v) { location(h).latitude = v; }
  public static double tagGnssLocationItem_longitude_get(long h, tagGnssLocationItem self) { return location(h).longitude; }
  public static void tagGnssLocationItem_longitude_set(long h, tagGnssLocationItem self, double v) { location(h).longitude = v; }
  public static double tagGnssLocationItem_altitude_get(long h, tagGnssLocationItem self) { return location(h).altitude; }
  public static void tagGnssLocationItem_altitude_set(long h, tagGnssLocationItem self, double v) { location(h).altitude = v; }
  public static double tagGnssLocationItem_phaseLatitude_get(long h, tagGnssLocationItem self) { return location(h).phaseLatitude; }
  public static void tagGnssLocationItem_phaseLatitude_set(long h, tagGnssLocationItem self, double v) { location(h).phaseLatitude = v; }
  public static double tagGnssLocationItem_phaseLongitude_get(long h, tagGnssLocationItem self) { return location(h).phaseLongitude; }
  public static void tagGnssLocationItem_phaseLongitude_set(long h, tagGnssLocationItem self, double v) { location(h).phaseLongitude = v; }
  public static double tagGnssLocationItem_phaseAltitude_get(long h, tagGnssLocationItem self) { return location(h).phaseAltitude; }
  public static void tagGnssLocationItem_phaseAltitude_set(long h, tagGnssLocationItem self, double v) { location(h).phaseAltitude = v; }
  public static double tagGnssLocationItem_phaseHeight_get(long h, tagGnssLocationItem self) { return location(h).phaseHeight; }
  public static void tagGnssLocationItem_phaseHeight_set(long h, tagGnssLocationItem self, double v) { location(h).phaseHeight = v; }
  public static double tagGnssLocationItem_sensorPitch_get(long h, tagGnssLocationItem self) { return location(h).sensorPitch; }
  public static void tagGnssLocationItem_sensorPitch_set(long h, tagGnssLocationItem self, double v) { location(h).sensorPitch = v; }
  public static double tagGnssLocationItem_sensorRoll_get(long h, tagGnssLocationItem self) { return location(h).sensorRoll; }
  public static void tagGnssLocationItem_sensorRoll_set(long h, tagGnssLocationItem self, double v) { location(h).sensorRoll = v; }
  public static double tagGnssLocationItem_sensorAzimuth_get(long h, tagGnssLocationItem self) { return location(h).sensorAzimuth; }
  public static void tagGnssLocationItem_sensorAzimuth_set(long h, tagGnssLocationItem self, double v) { location(h).sensorAzimuth = v; }
  public static double tagGnssLocationItem_sensorAngle_get(long h, tagGnssLocationItem self) { return location(h).sensorAngle; }
  public static void tagGnssLocationItem_sensorAngle_set(long h, tagGnssLocationItem self, double v) { location(h).sensorAngle = v; }
  public static double tagGnssLocationItem_sensorHRMS_get(long h, tagGnssLocationItem self) { return location(h).sensorHRMS; }
  public static void tagGnssLocationItem_sensorHRMS_set(long h, tagGnssLocationItem self, double v) { location(h).sensorHRMS = v; }
  public static double tagGnssLocationItem_sensorVRMS_get(long h, tagGnssLocationItem self) { return location(h).sensorVRMS; }
  public static void tagGnssLocationItem_sensorVRMS_set(long h, tagGnssLocationItem self, double v) { location(h).sensorVRMS = v; }
  public static float tagGnssLocationItem_hrms_get(long h, tagGnssLocationItem self) { return location(h).hrms; }
  public static void tagGnssLocationItem_hrms_set(long h, tagGnssLocationItem self, float v) { location(h).hrms = v; }
  public static float tagGnssLocationItem_vrms_get(long h, tagGnssLocationItem self) { return location(h).vrms; }
  public static void tagGnssLocationItem_vrms_set(long h, tagGnssLocationItem self, float v) { location(h).vrms = v; }
  public static float tagGnssLocationItem_erms_get(long h, tagGnssLocationItem self) { return location(h).erms; }
  public static void tagGnssLocationItem_erms_set(long h, tagGnssLocationItem self, float v) { location(h).erms = v; }
  public static float tagGnssLocationItem_nrms_get(long h, tagGnssLocationItem self) { return location(h).nrms; }
  public static void tagGnssLocationItem_nrms_set(long h, tagGnssLocationItem self, float v) { location(h).nrms = v; }
  public static float tagGnssLocationItem_pdop_get(long h, tagGnssLocationItem self) { return location(h).pdop; }
  public static void tagGnssLocationItem_pdop_set(long h, tagGnssLocationItem self, float v) { location(h).pdop = v; }
  public static float tagGnssLocationItem_hdop_get(long h, tagGnssLocationItem self) { return location(h).hdop; }
  public static void tagGnssLocationItem_hdop_set(long h, tagGnssLocationItem self, float v) { location(h).hdop = v; }
  public static float tagGnssLocationItem_vdop_get(long h, tagGnssLocationItem self) { return location(h).vdop; }
  public static void tagGnssLocationItem_vdop_set(long h, tagGnssLocationItem self, float v) { location(h).vdop = v; }
  public static float tagGnssLocationItem_ageOfDiff_get(long h, tagGnssLocationItem self) { return location(h).ageOfDiff; }
  public static void tagGnssLocationItem_ageOfDiff_set(long h, tagGnssLocationItem self, float v) { location(h).ageOfDiff = v; }
  public static float tagGnssLocationItem_velocity_get(long h, tagGnssLocationItem self) { return location(h).velocity; }
  public static void tagGnssLocationItem_velocity_set(long h, tagGnssLocationItem self, float v) { location(h).velocity = v; }
  public static float tagGnssLocationItem_azimuth_get(long h, tagGnssLocationItem self) { return location(h).azimuth; }
  public static void tagGnssLocationItem_azimuth_set(long h, tagGnssLocationItem self, float v) { location(h).azimuth = v; }
  public static float tagGnssLocationItem_heading_get(long h, tagGnssLocationItem self) { return location(h).heading; }
  public static void tagGnssLocationItem_heading_set(long h, tagGnssLocationItem self, float v) { location(h).heading = v; }
  public static float tagGnssLocationItem_baseLength_get(long h, tagGnssLocationItem self) { return location(h).baseLength; }
  public static void tagGnssLocationItem_baseLength_set(long h, tagGnssLocationItem self, float v) { location(h).baseLength = v; }
  public static float tagGnssLocationItem_undulation_get(long h, tagGnssLocationItem self) { return location(h).undulation; }
  public static void tagGnssLocationItem_undulation_set(long h, tagGnssLocationItem self, float v) { location(h).undulation = v; }
  public static String tagGnssLocationItem_baseId_get(long h, tagGnssLocationItem self) { return location(h).baseId; }
  public static void tagGnssLocationItem_baseId_set(long h, tagGnssLocationItem self, String v) { location(h).baseId = v == null ? "" : v; }
  public static int tagGnssLocationItem_ggaSatInLock_get(long h, tagGnssLocationItem self) { return location(h).ggaSatInLock; }
  public static void tagGnssLocationItem_ggaSatInLock_set(long h, tagGnssLocationItem self, int v) { location(h).ggaSatInLock = v; }
  public static int tagGnssLocationItem_ggaSatInView_get(long h, tagGnssLocationItem self) { return location(h).ggaSatInView; }
  public static void tagGnssLocationItem_ggaSatInView_set(long h, tagGnssLocationItem self, int v) { location(h).ggaSatInView = v; }
  public static int tagGnssLocationItem_tiltState_get(long h, tagGnssLocationItem self) { return location(h).tiltState; }
  public static void tagGnssLocationItem_tiltState_set(long h, tagGnssLocationItem self, int v) { location(h).tiltState = v; }
  public static int tagGnssLocationItem_solutionType_get(long h, tagGnssLocationItem self) { return location(h).solutionType; }
  public static void tagGnssLocationItem_solutionType_set(long h, tagGnssLocationItem self, int v) { location(h).solutionType = v; }
  public static int tagGnssLocationItem_sensorType_get(long h, tagGnssLocationItem self) { return location(h).sensorType; }
  public static void tagGnssLocationItem_sensorType_set(long h, tagGnssLocationItem self, int v) { location(h).sensorType = v; }
  public static long tagGnssLocationItem_dateTime_get(long h, tagGnssLocationItem self) { return h == 0 ? 0 : location(h).dateTimeHandle; }
  public static void tagGnssLocationItem_dateTime_set(long h, tagGnssLocationItem self, long v, tagDateTime value) { location(h).dateTime.copy(dateTime(v)); }

  // ----- tagGnssLocation2Item -----

  public static long new_tagGnssLocation2Item() { return register(new Location2()); }
  public static void delete_tagGnssLocation2Item(long h) { unregister(h); }
  public static void tagGnssLocation2Item_clear(long h, tagGnssLocation2Item self) { location2(h).clear(); }
  public static void tagGnssLocation2Item_set(long h, tagGnssLocation2Item self, long other, tagGnssLocation2Item o) { location2(h).copy(location2(other)); }
  public static double tagGnssLocation2Item_latitude_get(long h, tagGnssLocation2Item self) { return location2(h).latitude; }
  public static double tagGnssLocation2Item_longitude_get(long h, tagGnssLocation2Item self) { return location2(h).longitude; }
  public static double tagGnssLocation2Item_altitude_get(long h, tagGnssLocation2Item self) { return location2(h).altitude; }
  public static float tagGnssLocation2Item_hrms_get(long h, tagGnssLocation2Item self) { return location2(h).hrms; }
  public static void tagGnssLocation2Item_hrms_set(long h, tagGnssLocation2Item self, float v) { location2(h).hrms = v; }
  public static float tagGnssLocation2Item_vrms_get(long h, tagGnssLocation2Item self) { return location2(h).vrms; }
  public static void tagGnssLocation2Item_vrms_set(long h, tagGnssLocation2Item self, float v) { location2(h).vrms = v; }
  public static float tagGnssLocation2Item_ageOfDiff_get(long h, tagGnssLocation2Item self) { return location2(h).ageOfDiff; }
  public static int tagGnssLocation2Item_ggaSatInLock_get(long h, tagGnssLocation2Item self) { return location2(h).ggaSatInLock; }
  public static int tagGnssLocation2Item_solutionType_get(long h, tagGnssLocation2Item self) { return location2(h).solutionType; }
  public static long tagGnssLocation2Item_dateTime_get(long h, tagGnssLocation2Item self) { return h == 0 ? 0 : location2(h).dateTimeHandle; }

  // ----- tagGnssRefStationItem -----

  public static long new_tagGnssRefStationItem() { return register(new RefStation()); }
  public static void delete_tagGnssRefStationItem(long h) { unregister(h); }
  public static void tagGnssRefStationItem_clear(long h, tagGnssRefStationItem self) { refStation(h).clear(); }
  public static void tagGnssRefStationItem_set(long h, tagGnssRefStationItem self, long other, tagGnssRefStationItem o) { refStation(h).copy(refStation(other)); }
  public static String tagGnssRefStationItem_getKeyId(long h, tagGnssRefStationItem self) { return refStation(h).getKeyId(); }
  public static String tagGnssRefStationItem_baseId_get(long h, tagGnssRefStationItem self) { return refStation(h).baseId; }
  public static void tagGnssRefStationItem_baseId_set(long h, tagGnssRefStationItem self, String v) { refStation(h).baseId = v == null ? "" : v; }
  public static double tagGnssRefStationItem_latitude_get(long h, tagGnssRefStationItem self) { return refStation(h).latitude; }
  public static void tagGnssRefStationItem_latitude_set(long h, tagGnssRefStationItem self, double v) { refStation(h).latitude = v; }
  public static double tagGnssRefStationItem_longitude_get(long h, tagGnssRefStationItem self) { return refStation(h).longitude; }
  public static void tagGnssRefStationItem_longitude_set(long h, tagGnssRefStationItem self, double v) { refStation(h).longitude = v; }
  public static double tagGnssRefStationItem_altitude_get(long h, tagGnssRefStationItem self) { return refStation(h).altitude; }
  public static void tagGnssRefStationItem_altitude_set(long h, tagGnssRefStationItem self, double v) { refStation(h).altitude = v; }
  public static int tagGnssRefStationItem_diffType_get(long h, tagGnssRefStationItem self) { return refStation(h).diffType; }
  public static void tagGnssRefStationItem_diffType_set(long h, tagGnssRefStationItem self, int v) { refStation(h).diffType = v; }
  public static long tagGnssRefStationItem_dateTime_get(long h, tagGnssRefStationItem self) { return h == 0 ? 0 : refStation(h).dateTimeHandle; }
  public static void tagGnssRefStationItem_dateTime_set(long h, tagGnssRefStationItem self, long v, tagDateTime value) { refStation(h).dateTime.copy(dateTime(v)); }

  // ----- tagSatelliteInfo -----

  public static long new_tagSatelliteInfo() { return register(new Satellite()); }
  public static void delete_tagSatelliteInfo(long h) { unregister(h); }
  public static int tagSatelliteInfo_prn_get(long h, tagSatelliteInfo self) { return satellite(h).prn; }
  public static void tagSatelliteInfo_prn_set(long h, tagSatelliteInfo self, int v) { satellite(h).prn = v; }
  public static int tagSatelliteInfo_type_get(long h, tagSatelliteInfo self) { return satellite(h).type; }
  public static void tagSatelliteInfo_type_set(long h, tagSatelliteInfo self, int v) { satellite(h).type = v; }
  public static int tagSatelliteInfo_status_get(long h, tagSatelliteInfo self) { return satellite(h).status; }
  public static void tagSatelliteInfo_status_set(long h, tagSatelliteInfo self, int v) { satellite(h).status = v; }
  public static float tagSatelliteInfo_elevation_get(long h, tagSatelliteInfo self) { return satellite(h).elevation; }
  public static void tagSatelliteInfo_elevation_set(long h, tagSatelliteInfo self, float v) { satellite(h).elevation = v; }
  public static float tagSatelliteInfo_azimuth_get(long h, tagSatelliteInfo self) { return satellite(h).azimuth; }
  public static void tagSatelliteInfo_azimuth_set(long h, tagSatelliteInfo self, float v) { satellite(h).azimuth = v; }
  public static float tagSatelliteInfo_snr1_get(long h, tagSatelliteInfo self) { return satellite(h).snr1; }
  public static void tagSatelliteInfo_snr1_set(long h, tagSatelliteInfo self, float v) { satellite(h).snr1 = v; }
  public static float tagSatelliteInfo_snr2_get(long h, tagSatelliteInfo self) { return satellite(h).snr2; }
  public static void tagSatelliteInfo_snr2_set(long h, tagSatelliteInfo self, float v) { satellite(h).snr2 = v; }
  public static float tagSatelliteInfo_snr3_get(long h, tagSatelliteInfo self) { return satellite(h).snr3; }
  public static void tagSatelliteInfo_snr3_set(long h, tagSatelliteInfo self, float v) { satellite(h).snr3 = v; }

  // ----- tagVectorSatelliteInfoList -----

  public static long new_tagVectorSatelliteInfoList() { return register(new SatelliteVector()); }
  public static void delete_tagVectorSatelliteInfoList(long h) { unregister(h); }
  public static long tagVectorSatelliteInfoList_size(long h, tagVectorSatelliteInfoList self) { return satelliteVector(h).elements.size(); }
  public static long tagVectorSatelliteInfoList_get(long h, tagVectorSatelliteInfoList self, int index) { return satelliteVector(h).elements.get(index); }
  public static void tagVectorSatelliteInfoList_add(long h, tagVectorSatelliteInfoList self, long item, tagSatelliteInfo value) { satelliteVector(h).add(satellite(item)); }

  // ----- tagSatelliteInfoListItem -----

  public static long new_tagSatelliteInfoListItem() { return register(new SatelliteList()); }
  public static void delete_tagSatelliteInfoListItem(long h) { unregister(h); }
  public static void tagSatelliteInfoListItem_clear(long h, tagSatelliteInfoListItem self) { satelliteList(h).clear(); }
  public static void tagSatelliteInfoListItem_set(long h, tagSatelliteInfoListItem self, long other, tagSatelliteInfoListItem o) { satelliteList(h).copy(satelliteList(other)); }
  public static int tagSatelliteInfoListItem_satInView_get(long h, tagSatelliteInfoListItem self) { return satelliteList(h).satInView; }
  public static void tagSatelliteInfoListItem_satInView_set(long h, tagSatelliteInfoListItem self, int v) { satelliteList(h).satInView = v; }
  public static int tagSatelliteInfoListItem_satInLock_get(long h, tagSatelliteInfoListItem self) { return satelliteList(h).satInLock; }
  public static void tagSatelliteInfoListItem_satInLock_set(long h, tagSatelliteInfoListItem self, int v) { satelliteList(h).satInLock = v; }
  public static int tagSatelliteInfoListItem_gpsInLock_get(long h, tagSatelliteInfoListItem self) { return satelliteList(h).gpsInLock; }
  public static void tagSatelliteInfoListItem_gpsInLock_set(long h, tagSatelliteInfoListItem self, int v) { satelliteList(h).gpsInLock = v; }
  public static int tagSatelliteInfoListItem_glonassInLock_get(long h, tagSatelliteInfoListItem self) { return satelliteList(h).glonassInLock; }
  public static void tagSatelliteInfoListItem_glonassInLock_set(long h, tagSatelliteInfoListItem self, int v) { satelliteList(h).glonassInLock = v; }
  public static int tagSatelliteInfoListItem_sbasInLock_get(long h, tagSatelliteInfoListItem self) { return satelliteList(h).sbasInLock; }
  public static void tagSatelliteInfoListItem_sbasInLock_set(long h, tagSatelliteInfoListItem self, int v) { satelliteList(h).sbasInLock = v; }
  public static int tagSatelliteInfoListItem_gaileoInLock_get(long h, tagSatelliteInfoListItem self) { return satelliteList(h).gaileoInLock; }
  public static void tagSatelliteInfoListItem_gaileoInLock_set(long h, tagSatelliteInfoListItem self, int v) { satelliteList(h).gaileoInLock = v; }
  public static int tagSatelliteInfoListItem_bdInLock_get(long h, tagSatelliteInfoListItem self) { return satelliteList(h).bdInLock; }
  public static void tagSatelliteInfoListItem_bdInLock_set(long h, tagSatelliteInfoListItem self, int v) { satelliteList(h).bdInLock = v; }
  public static int tagSatelliteInfoListItem_qzssInLock_get(long h, tagSatelliteInfoListItem self) { return satelliteList(h).qzssInLock; }
  public static void tagSatelliteInfoListItem_qzssInLock_set(long h, tagSatelliteInfoListItem self, int v) { satelliteList(h).qzssInLock = v; }
  public static int tagSatelliteInfoListItem_ignssInLock_get(long h, tagSatelliteInfoListItem self) { return satelliteList(h).ignssInLock; }
  public static void tagSatelliteInfoListItem_ignssInLock_set(long h, tagSatelliteInfoListItem self, int v) { satelliteList(h).ignssInLock = v; }
  public static long tagSatelliteInfoListItem_satelliteInfoList_get(long h, tagSatelliteInfoListItem self) { return h == 0 ? 0 : satelliteList(h).vectorHandle; }
  public static void tagSatelliteInfoListItem_satelliteInfoList_set(long h, tagSatelliteInfoListItem self, long v, tagVectorSatelliteInfoList value) { satelliteList(h).vector.copy(satelliteVector(v)); }

  // ----- tagGnssPoseSensorItem -----

  public static long new_tagGnssPoseSensorItem() { return register(new PoseSensor()); }
  public static void delete_tagGnssPoseSensorItem(long h) { unregister(h); }
  public static boolean tagGnssPoseSensorItem_bIsCalculateOK_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).bIsCalculateOK; }
  public static void tagGnssPoseSensorItem_bIsCalculateOK_set(long h, tagGnssPoseSensorItem self, boolean v) { poseSensor(h).bIsCalculateOK = v; }
  public static boolean tagGnssPoseSensorItem_bIsMagneticInterference_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).bIsMagneticInterference; }
  public static void tagGnssPoseSensorItem_bIsMagneticInterference_set(long h, tagGnssPoseSensorItem self, boolean v) { poseSensor(h).bIsMagneticInterference = v; }
  public static boolean tagGnssPoseSensorItem_bIsStationary_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).bIsStationary; }
  public static void tagGnssPoseSensorItem_bIsStationary_set(long h, tagGnssPoseSensorItem self, boolean v) { poseSensor(h).bIsStationary = v; }
  public static double tagGnssPoseSensorItem_dAcc_x_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dAcc_x; }
  public static void tagGnssPoseSensorItem_dAcc_x_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dAcc_x = v; }
  public static double tagGnssPoseSensorItem_dAcc_y_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dAcc_y; }
  public static void tagGnssPoseSensorItem_dAcc_y_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dAcc_y = v; }
  public static double tagGnssPoseSensorItem_dAcc_z_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dAcc_z; }
  public static void tagGnssPoseSensorItem_dAcc_z_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dAcc_z = v; }
  public static double tagGnssPoseSensorItem_dAzimuthAngle_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dAzimuthAngle; }
  public static void tagGnssPoseSensorItem_dAzimuthAngle_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dAzimuthAngle = v; }
  public static double tagGnssPoseSensorItem_dCorrect_h_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dCorrect_h; }
  public static void tagGnssPoseSensorItem_dCorrect_h_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dCorrect_h = v; }
  public static double tagGnssPoseSensorItem_dCorrect_x_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dCorrect_x; }
  public static void tagGnssPoseSensorItem_dCorrect_x_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dCorrect_x = v; }
  public static double tagGnssPoseSensorItem_dCorrect_y_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dCorrect_y; }
  public static void tagGnssPoseSensorItem_dCorrect_y_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dCorrect_y = v; }
  public static double tagGnssPoseSensorItem_dGyro_x_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dGyro_x; }
  public static void tagGnssPoseSensorItem_dGyro_x_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dGyro_x = v; }
  public static double tagGnssPoseSensorItem_dGyro_y_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dGyro_y; }
  public static void tagGnssPoseSensorItem_dGyro_y_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dGyro_y = v; }
  public static double tagGnssPoseSensorItem_dGyro_z_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dGyro_z; }
  public static void tagGnssPoseSensorItem_dGyro_z_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dGyro_z = v; }
  public static double tagGnssPoseSensorItem_dInclineAngle_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dInclineAngle; }
  public static void tagGnssPoseSensorItem_dInclineAngle_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dInclineAngle = v; }
  public static double tagGnssPoseSensorItem_dMag_x_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dMag_x; }
  public static void tagGnssPoseSensorItem_dMag_x_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dMag_x = v; }
  public static double tagGnssPoseSensorItem_dMag_x_2_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dMag_x_2; }
  public static void tagGnssPoseSensorItem_dMag_x_2_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dMag_x_2 = v; }
  public static double tagGnssPoseSensorItem_dMag_y_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dMag_y; }
  public static void tagGnssPoseSensorItem_dMag_y_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dMag_y = v; }
  public static double tagGnssPoseSensorItem_dMag_y_2_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dMag_y_2; }
  public static void tagGnssPoseSensorItem_dMag_y_2_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dMag_y_2 = v; }
  public static double tagGnssPoseSensorItem_dMag_z_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dMag_z; }
  public static void tagGnssPoseSensorItem_dMag_z_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dMag_z = v; }
  public static double tagGnssPoseSensorItem_dMag_z_2_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dMag_z_2; }
  public static void tagGnssPoseSensorItem_dMag_z_2_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dMag_z_2 = v; }
  public static double tagGnssPoseSensorItem_dPitch_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dPitch; }
  public static void tagGnssPoseSensorItem_dPitch_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dPitch = v; }
  public static double tagGnssPoseSensorItem_dRoll_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dRoll; }
  public static void tagGnssPoseSensorItem_dRoll_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dRoll = v; }
  public static double tagGnssPoseSensorItem_dRot_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dRot; }
  public static void tagGnssPoseSensorItem_dRot_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dRot = v; }
  public static double tagGnssPoseSensorItem_dYaw_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dYaw; }
  public static void tagGnssPoseSensorItem_dYaw_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dYaw = v; }
  public static double tagGnssPoseSensorItem_dYaw_2_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dYaw_2; }
  public static void tagGnssPoseSensorItem_dYaw_2_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dYaw_2 = v; }
  public static double tagGnssPoseSensorItem_dYaw_Y_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).dYaw_Y; }
  public static void tagGnssPoseSensorItem_dYaw_Y_set(long h, tagGnssPoseSensorItem self, double v) { poseSensor(h).dYaw_Y = v; }
  public static int tagGnssPoseSensorItem_nProgress_get(long h, tagGnssPoseSensorItem self) { return poseSensor(h).nProgress; }
  public static void tagGnssPoseSensorItem_nProgress_set(long h, tagGnssPoseSensorItem self, int v) { poseSensor(h).nProgress = v; }
}
