package com.melvilor.nmeaparse;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The state of one NmeaParseManage: it cuts the byte stream into lines, decodes the position,
 * satellite and base sentences into its own structs and hands them to the listener. Every other
 * line goes to the listener's onDeviceRespondCallBack as it came (line end cut; a "#" reply's valid
 * checksum cut too).
 */
final class NmeaDecoder {
  private static final int MAX_LINE = 4096;
  private static final long GPS_EPOCH_MILLIS = 315964800000L;
  private static final int GPS_LEAP_SECONDS = 18;

  iNmeaOutputListener listener;
  int parseType;
  boolean tiltSurvey;
  double antennaHeight;
  int arithmeticType;

  private final byte[] line = new byte[MAX_LINE];
  private int lineLength;
  private final byte[] rtcm = new byte[3 + 1023 + 3];
  private int rtcmLength;

  private final long locationHandle = nmealibJNI.new_tagGnssLocationItem();
  private final nmealibJNI.Location location = nmealibJNI.location(locationHandle);
  private final tagGnssLocationItem locationItem = new tagGnssLocationItem(locationHandle, false);
  private final long location2Handle = nmealibJNI.new_tagGnssLocation2Item();
  private final nmealibJNI.Location2 location2 = nmealibJNI.location2(location2Handle);
  private final tagGnssLocation2Item location2Item = new tagGnssLocation2Item(location2Handle, false);
  private final long refStationHandle = nmealibJNI.new_tagGnssRefStationItem();
  private final nmealibJNI.RefStation refStation = nmealibJNI.refStation(refStationHandle);
  private final tagGnssRefStationItem refStationItem = new tagGnssRefStationItem(refStationHandle, false);
  private final long satellitesHandle = nmealibJNI.new_tagSatelliteInfoListItem();
  private final nmealibJNI.SatelliteList satellites = nmealibJNI.satelliteList(satellitesHandle);
  private final tagSatelliteInfoListItem satellitesItem = new tagSatelliteInfoListItem(satellitesHandle, false);

  // UTC date from RMC/ZDA/vendor logs, joined to the time of each position
  private int year, month, day;
  private boolean ggaSeen;
  private boolean bestPosSeen;
  private String resultGGA = "";

  // Satellites of the current run of GSV/SNR/GSI sentences, keyed by system * 1000 + prn
  private final Map<Integer, nmealibJNI.Satellite> satelliteRun = new LinkedHashMap<>();
  private final Set<Integer> lockedInRun = new HashSet<>();
  private boolean inSatelliteRun;
  private boolean gsvInRun;
  // PRNs in use from the last GSA group
  private final Set<Integer> usedSatellites = new HashSet<>();
  private boolean lastWasGsa;

  // Pole-tip position from $INS.NAVI, used while tilt survey is on
  private boolean insValid;
  private double insLatitude, insLongitude, insAltitude;

  synchronized void clear() {
    lineLength = 0;
    rtcmLength = 0;
    location.clear();
    location2.clear();
    refStation.clear();
    satellites.clear();
    year = month = day = 0;
    ggaSeen = false;
    bestPosSeen = false;
    resultGGA = "";
    satelliteRun.clear();
    lockedInRun.clear();
    inSatelliteRun = false;
    gsvInRun = false;
    usedSatellites.clear();
    lastWasGsa = false;
    insValid = false;
  }

  void release() {
    nmealibJNI.unregister(locationHandle);
    nmealibJNI.unregister(location2Handle);
    nmealibJNI.unregister(refStationHandle);
    nmealibJNI.unregister(satellitesHandle);
  }

  String getResultGGA() {
    if (!resultGGA.isEmpty() || location.solutionType <= nmealibJNI.FIX_TYPE_INVALID) {
      return resultGGA;
    }
    // No GGA from the receiver: one is made from the last position.
    double latitude = Math.abs(location.latitude);
    double longitude = Math.abs(location.longitude);
    String sentence = String.format(Locale.US, "$GPGGA,%02d%02d%02d.%02d,%02d%011.8f,%c,%03d%011.8f,%c,%d,%02d,%.1f,%.4f,M,%.4f,M,%.1f,%s",
        location.dateTime.hour, location.dateTime.minute, location.dateTime.second, location.dateTime.millisecond / 10,
        (int) latitude, (latitude - (int) latitude) * 60, location.latitude < 0 ? 'S' : 'N',
        (int) longitude, (longitude - (int) longitude) * 60, location.longitude < 0 ? 'W' : 'E',
        toGgaQuality(location.solutionType), location.ggaSatInLock, location.hdop,
        location.altitude - location.undulation, location.undulation, location.ageOfDiff, location.baseId);
    return appendChecksum(sentence);
  }

  synchronized boolean processParse(byte[] data, int length) {
    boolean consumed = false;
    for (int i = 0; i < length && i < data.length; i++) {
      byte b = data[i];
      if (b == '\r' || b == '\n') {
        if (lineLength > 0) {
          consumed |= handleLine();
          lineLength = 0;
        }
      } else {
        if (lineLength == MAX_LINE) {
          lineLength = 0;
        }
        line[lineLength++] = b;
      }
    }
    return consumed;
  }

  private boolean handleLine() {
    // Binary bytes before the text (a frame glued to the next sentence) are cut off.
    int start = 0;
    for (int i = 0; i < lineLength; i++) {
      int c = line[i] & 0xff;
      if (c < 0x20 && c != '\t') {
        start = i + 1;
      }
    }
    if (start >= lineLength) {
      return false;
    }
    String text = new String(line, start, lineLength - start, StandardCharsets.UTF_8).trim();
    if (text.isEmpty()) {
      return false;
    }
    if (!decode(text) && listener != null) {
      // a reply ("#GET,...") goes on without its valid checksum, so its last field reads as sent
      int star = text.length() - 3;
      if (text.startsWith("#") && star > 0 && text.charAt(star) == '*' && appendChecksum(text.substring(0, star)).trim().equalsIgnoreCase(text)) {
        text = text.substring(0, star);
      }
      listener.onDeviceRespondCallBack(text);
    }
    return true;
  }

  /**
   * Decodes one sentence; false when the sentence is not one of the data sentences.
   */
  boolean decode(String text) {
    int star = text.lastIndexOf('*');
    String body = star > 0 ? text.substring(0, star) : text;
    String header = body;
    String data = "";
    if (body.startsWith("#")) {
      int semicolon = body.indexOf(';');
      if (semicolon < 0) {
        return false;
      }
      header = body.substring(0, semicolon);
      data = body.substring(semicolon + 1);
    }
    String[] f = header.split(",", -1);
    String address = f[0];

    if (address.equals("#BESTPOSA") || address.equals("#BESTPOS2A") || address.equals("#HEADINGA")) {
      String[] d = data.split(",", -1);
      endSatelliteRun();
      try {
        if (address.equals("#HEADINGA")) {
          decodeHeading(d);
        } else {
          decodeBestPos(f, d, address.equals("#BESTPOS2A"));
        }
      } catch (RuntimeException e) {
        // a damaged log is dropped
      }
      lastWasGsa = false;
      return true;
    }

    String kind = null;
    if (address.equals("$PSIC") && f.length > 1 && (f[1].equals("PST") || f[1].equals("GSI") || f[1].equals("BSI"))) {
      kind = "PSIC" + f[1];
    } else if (address.equals("$GPSNR") || address.equals("$INS.NAVI") || address.equals("@GEREF") || address.equals("@GESNR")
        || address.equals("@GEYAW") || address.equals("@GEPOSE")) {
      kind = address.substring(1);
    } else if (address.length() == 6 && address.charAt(0) == '$') {
      String type = address.substring(3);
      switch (type) {
        case "GGA": case "RMC": case "ZDA": case "GSA": case "GSV": case "GST": case "VTG": case "HDT":
          kind = type;
          break;
        default:
          break;
      }
    }
    if (kind == null) {
      return false;
    }
    // a sentence whose two-digit checksum does not match is dropped
    if (star > 0 && star == text.length() - 3 && !appendChecksum(body).trim().equalsIgnoreCase(text)) {
      return true;
    }

    boolean satelliteSentence = kind.equals("GSV") || kind.equals("GPSNR") || kind.equals("GESNR") || kind.equals("PSICGSI");
    if (satelliteSentence) {
      if (!inSatelliteRun) {
        satelliteRun.clear();
        lockedInRun.clear();
        gsvInRun = false;
        inSatelliteRun = true;
      }
    } else {
      endSatelliteRun();
    }

    try {
      switch (kind) {
        case "GGA": decodeGga(text, f); break;
        case "RMC": decodeRmc(f); break;
        case "ZDA": decodeZda(f); break;
        case "GSA": decodeGsa(f); break;
        case "GSV": decodeGsv(f); break;
        case "GST": decodeGst(f); break;
        case "VTG": decodeVtg(f); break;
        case "HDT": location.heading = (float) number(f[1]); break;
        case "GPSNR": decodeSnr(f, 4); break;
        case "GESNR": decodeSnr(f, 2); break;
        case "GEREF": decodeGeRef(f); break;
        case "GEYAW": decodeGeYaw(f); break;
        case "GEPOSE": decodeGePose(f); break;
        case "INS.NAVI": decodeInsNavi(f); break;
        case "PSICPST": decodePst(f); break;
        case "PSICGSI": decodeGsi(f); break;
        case "PSICBSI": decodeBsi(f); break;
        default: break;
      }
    } catch (RuntimeException e) {
      // a damaged sentence is dropped
    }
    lastWasGsa = kind.equals("GSA");
    return true;
  }

  // ----- positions -----

  private void decodeGga(String text, String[] f) {
    ggaSeen = true;
    resultGGA = (text.indexOf('*') > 0 ? text : appendChecksum(text).trim()) + "\r\n";
    if (arithmeticType == 1 && bestPosSeen) {
      return;
    }
    parseTime(f[1], location.dateTime);
    setDate(location.dateTime);
    location.latitude = degrees(f[2], f[3]);
    location.longitude = degrees(f[4], f[5]);
    location.solutionType = fromGgaQuality((int) number(f[6]));
    location.ggaSatInLock = (int) number(f[7]);
    location.ggaSatInView = satellites.satInView;
    location.hdop = (float) number(f[8]);
    location.undulation = (float) number(f[11]);
    location.altitude = number(f[9]) + number(f[11]);
    location.ageOfDiff = f.length > 13 ? (float) number(f[13]) : 0;
    location.baseId = f.length > 14 ? f[14].trim() : "";
    outputLocation();
  }

  private void decodePst(String[] f) {
    // $PSIC,PST,yyyyMMdd,time,lat,N,lon,E,quality*10,satellites,..,..,..,..,sigmaN,sigmaE,sigmaU,height,separation,age,base id
    location.nrms = (float) number(f[14]);
    location.erms = (float) number(f[15]);
    location.vrms = (float) number(f[16]);
    location.hrms = (float) Math.hypot(location.nrms, location.erms);
    if (f[2].length() >= 8) {
      year = Integer.parseInt(f[2].substring(0, 4));
      month = Integer.parseInt(f[2].substring(4, 6));
      day = Integer.parseInt(f[2].substring(6, 8));
    }
    if (ggaSeen) {
      return;
    }
    parseTime(f[3], location.dateTime);
    setDate(location.dateTime);
    location.latitude = degrees(f[4], f[5]);
    location.longitude = degrees(f[6], f[7]);
    location.solutionType = fromGgaQuality((int) number(f[8]) / 10);
    location.ggaSatInLock = (int) number(f[9]);
    location.ggaSatInView = satellites.satInView;
    location.undulation = (float) number(f[18]);
    location.altitude = number(f[17]) + number(f[18]);
    location.ageOfDiff = (float) number(f[19]);
    location.baseId = f[20].trim();
    outputLocation();
  }

  private void decodeBestPos(String[] header, String[] d, boolean second) {
    // header: #BESTPOSA,port,sequence,idle,time status,week,seconds,...
    // data: solution status,position type,lat,lon,height,undulation,datum,sigma lat,sigma lon,sigma height,"station",diff age,solution age,#SVs,#solution SVs,...
    nmealibJNI.DateTime time = second ? location2.dateTime : location.dateTime;
    fromGpsTime((int) number(header[5]), number(header[6]), time);
    double undulation = number(d[5]);
    double sigmaLat = number(d[7]);
    double sigmaLon = number(d[8]);
    if (second) {
      location2.latitude = number(d[2]);
      location2.longitude = number(d[3]);
      location2.altitude = number(d[4]) + undulation;
      location2.solutionType = fromPositionType(d[1]);
      location2.hrms = (float) Math.hypot(sigmaLat, sigmaLon);
      location2.vrms = (float) number(d[9]);
      location2.ageOfDiff = (float) number(d[11]);
      location2.ggaSatInLock = (int) number(d[14]);
      if (listener != null) {
        listener.onLocation2ItemCallBack(location2Item);
      }
      return;
    }
    bestPosSeen = true;
    if (arithmeticType != 1 && ggaSeen) {
      return;
    }
    year = time.year;
    month = time.month;
    day = time.day;
    location.latitude = number(d[2]);
    location.longitude = number(d[3]);
    location.undulation = (float) undulation;
    location.altitude = number(d[4]) + undulation;
    location.solutionType = fromPositionType(d[1]);
    location.nrms = (float) sigmaLat;
    location.erms = (float) sigmaLon;
    location.hrms = (float) Math.hypot(sigmaLat, sigmaLon);
    location.vrms = (float) number(d[9]);
    location.baseId = d[10].replace("\"", "").trim();
    location.ageOfDiff = (float) number(d[11]);
    location.ggaSatInView = (int) number(d[13]);
    location.ggaSatInLock = (int) number(d[14]);
    outputLocation();
  }

  private void decodeHeading(String[] d) {
    // solution status,position type,baseline length,heading,pitch,...
    location.baseLength = (float) number(d[2]);
    location.heading = (float) number(d[3]);
  }

  private void decodeInsNavi(String[] f) {
    // $INS.NAVI,time,lat,lon,height,...,status: the pole-tip position and, last, the INS status
    // (the tilt state: 2 ready, 4 inaccurate, ...; SimulatedNmeaLink sends 1026)
    insLatitude = number(f[2]);
    insLongitude = number(f[3]);
    insAltitude = number(f[4]);
    insValid = true;
    location.tiltState = (int) number(f[f.length - 1]);
  }

  private void outputLocation() {
    location.phaseLatitude = location.latitude;
    location.phaseLongitude = location.longitude;
    location.phaseAltitude = location.altitude;
    location.phaseHeight = antennaHeight;
    if (tiltSurvey && insValid) {
      location.latitude = insLatitude;
      location.longitude = insLongitude;
      location.altitude = insAltitude;
    }
    if (listener != null) {
      listener.onLocationItemCallBack(locationItem);
    }
  }

  private void decodeRmc(String[] f) {
    if (f[9].length() >= 6) {
      day = Integer.parseInt(f[9].substring(0, 2));
      month = Integer.parseInt(f[9].substring(2, 4));
      year = 2000 + Integer.parseInt(f[9].substring(4, 6));
    }
    location.velocity = (float) (number(f[7]) * 0.514444);
    location.azimuth = (float) number(f[8]);
  }

  private void decodeZda(String[] f) {
    day = Integer.parseInt(f[2]);
    month = Integer.parseInt(f[3]);
    year = Integer.parseInt(f[4]);
  }

  private void decodeVtg(String[] f) {
    location.azimuth = (float) number(f[1]);
    location.velocity = (float) (number(f[7]) / 3.6);
  }

  private void decodeGst(String[] f) {
    location.nrms = (float) number(f[6]);
    location.erms = (float) number(f[7]);
    location.vrms = (float) number(f[8]);
    location.hrms = (float) Math.hypot(location.nrms, location.erms);
  }

  private void decodeGeYaw(String[] f) {
    if (f.length > 1 && !f[1].isEmpty()) {
      location.heading = (float) number(f[1]);
    }
    if (f.length > 2 && !f[2].isEmpty()) {
      location.baseLength = (float) number(f[2]);
    }
  }

  private void decodeGePose(String[] f) {
    // @GEPOSE,time,pitch,roll,azimuth,...
    if (!tiltSurvey) {
      return;
    }
    location.sensorType = nmealibJNI.TYPE_SENSOR_TILT;
    location.sensorPitch = number(f[2]);
    location.sensorRoll = number(f[3]);
    location.sensorAzimuth = number(f[4]);
  }

  // ----- satellites -----

  private void decodeGsa(String[] f) {
    if (!lastWasGsa) {
      usedSatellites.clear();
      location.pdop = (float) number(f[15]);
      location.hdop = (float) number(f[16]);
      location.vdop = (float) number(f[17]);
    }
    String talker = f[0].substring(1, 3);
    int systemId = f.length > 18 && !f[18].isEmpty() ? Integer.parseInt(f[18].trim(), 16) : 0;
    for (int i = 3; i <= 14; i++) {
      if (f[i].isEmpty()) {
        continue;
      }
      int prn = Integer.parseInt(f[i].trim());
      int system;
      switch (systemId) {
        case 1: system = prn > 32 ? nmealibJNI.SATSYS_SBAS : nmealibJNI.SATSYS_GPS; break;
        case 2: system = nmealibJNI.SATSYS_GLONASS; break;
        case 3: system = nmealibJNI.SATSYS_GALILEO; break;
        case 4: system = nmealibJNI.SATSYS_BD; break;
        case 5: system = nmealibJNI.SATSYS_QZSS; break;
        case 6: system = nmealibJNI.SATSYS_IRNSS; break;
        default: system = systemOf(talker, prn); break;
      }
      usedSatellites.add(system * 1000 + prn);
    }
  }

  private void decodeGsv(String[] f) {
    gsvInRun = true;
    String talker = f[0].substring(1, 3);
    int groups = (f.length - 4) / 4;
    int signal = (f.length - 4) % 4 == 1 && !f[f.length - 1].isEmpty() ? Integer.parseInt(f[f.length - 1].trim(), 16) : 0;
    for (int g = 0; g < groups; g++) {
      int i = 4 + g * 4;
      if (f[i].isEmpty()) {
        continue;
      }
      int prn = Integer.parseInt(f[i].trim());
      int system = systemOf(talker, prn);
      nmealibJNI.Satellite satellite = runSatellite(system, prn);
      satellite.elevation = (float) number(f[i + 1]);
      satellite.azimuth = (float) number(f[i + 2]);
      float snr = (float) number(f[i + 3]);
      switch (signalBand(system, signal)) {
        case 2: satellite.snr2 = snr; break;
        case 3: satellite.snr3 = snr; break;
        default: satellite.snr1 = snr; break;
      }
    }
  }

  /**
   * $GPSNR,total,number,count,(prn,snr1,snr2,snr3)... and @GESNR,count,(prn,snr1,snr2,snr3)...,
   * with the receiver's one-range PRN numbering.
   */
  private void decodeSnr(String[] f, int first) {
    for (int i = first; i + 3 < f.length; i += 4) {
      if (f[i].isEmpty()) {
        continue;
      }
      int number = Integer.parseInt(f[i].trim());
      int system = systemOf("GN", number);
      int prn = number;
      if (system == nmealibJNI.SATSYS_BD) {
        prn = number - 160;
      } else if (system == nmealibJNI.SATSYS_GALILEO) {
        prn = number - 260;
      }
      int key = system * 1000 + prn;
      nmealibJNI.Satellite satellite = satelliteRun.get(key);
      if (satellite == null) {
        // Alongside GSV only the SNR of the satellites it lists is taken.
        if (gsvInRun) {
          continue;
        }
        satellite = runSatellite(system, prn);
        lockedInRun.add(key);
      }
      satellite.snr1 = (float) number(f[i + 1]);
      satellite.snr2 = (float) number(f[i + 2]);
      satellite.snr3 = (float) number(f[i + 3]);
    }
  }

  private void decodeGsi(String[] f) {
    // $PSIC,GSI,total,number,count,(Sprn,elevation,azimuth,status,snr1,snr2,snr3)...
    for (int i = 5; i + 6 < f.length; i += 7) {
      if (f[i].length() < 2) {
        continue;
      }
      int system;
      switch (f[i].charAt(0)) {
        case 'G': system = nmealibJNI.SATSYS_GPS; break;
        case 'R': system = nmealibJNI.SATSYS_GLONASS; break;
        case 'E': system = nmealibJNI.SATSYS_GALILEO; break;
        case 'C': system = nmealibJNI.SATSYS_BD; break;
        case 'J': system = nmealibJNI.SATSYS_QZSS; break;
        case 'S': system = nmealibJNI.SATSYS_SBAS; break;
        case 'I': system = nmealibJNI.SATSYS_IRNSS; break;
        default: continue;
      }
      int prn = Integer.parseInt(f[i].substring(1).trim());
      nmealibJNI.Satellite satellite = runSatellite(system, prn);
      satellite.elevation = (float) number(f[i + 1]);
      satellite.azimuth = (float) number(f[i + 2]);
      if ((int) number(f[i + 3]) == 2) {
        lockedInRun.add(system * 1000 + prn);
      }
      satellite.snr1 = (float) number(f[i + 4]);
      satellite.snr2 = (float) number(f[i + 5]);
      satellite.snr3 = (float) number(f[i + 6]);
    }
  }

  private nmealibJNI.Satellite runSatellite(int system, int prn) {
    int key = system * 1000 + prn;
    nmealibJNI.Satellite satellite = satelliteRun.get(key);
    if (satellite == null) {
      satellite = new nmealibJNI.Satellite();
      satellite.type = system;
      satellite.prn = prn;
      satelliteRun.put(key, satellite);
    }
    return satellite;
  }

  /**
   * At the first data sentence after a run of satellite sentences the epoch's list is complete.
   */
  private void endSatelliteRun() {
    if (!inSatelliteRun) {
      return;
    }
    inSatelliteRun = false;
    satellites.clear();
    for (Map.Entry<Integer, nmealibJNI.Satellite> entry : satelliteRun.entrySet()) {
      nmealibJNI.Satellite satellite = entry.getValue();
      boolean locked = usedSatellites.contains(entry.getKey()) || lockedInRun.contains(entry.getKey());
      satellite.status = locked ? nmealibJNI.SATSTA_RESOLVE : nmealibJNI.SATSTA_VISIBLE;
      satellites.vector.add(satellite);
      satellites.satInView++;
      if (!locked) {
        continue;
      }
      satellites.satInLock++;
      switch (satellite.type) {
        case nmealibJNI.SATSYS_GPS: satellites.gpsInLock++; break;
        case nmealibJNI.SATSYS_GLONASS: satellites.glonassInLock++; break;
        case nmealibJNI.SATSYS_SBAS: satellites.sbasInLock++; break;
        case nmealibJNI.SATSYS_GALILEO: satellites.gaileoInLock++; break;
        case nmealibJNI.SATSYS_BD: satellites.bdInLock++; break;
        case nmealibJNI.SATSYS_QZSS: satellites.qzssInLock++; break;
        case nmealibJNI.SATSYS_IRNSS: satellites.ignssInLock++; break;
        default: break;
      }
    }
    satelliteRun.clear();
    if (listener != null) {
      listener.onSatelliteInfoListCallBack(satellitesItem);
    }
  }

  private static int systemOf(String talker, int prn) {
    switch (talker) {
      case "GP":
        return (prn > 32 && prn <= 64) || (prn >= 120 && prn <= 158) ? nmealibJNI.SATSYS_SBAS : nmealibJNI.SATSYS_GPS;
      case "GL": return nmealibJNI.SATSYS_GLONASS;
      case "GA": return nmealibJNI.SATSYS_GALILEO;
      case "GB": case "BD": return nmealibJNI.SATSYS_BD;
      case "GQ": case "QZ": return nmealibJNI.SATSYS_QZSS;
      case "GI": return nmealibJNI.SATSYS_IRNSS;
      default:
        break;
    }
    if (prn <= 32) {
      return nmealibJNI.SATSYS_GPS;
    } else if (prn <= 64 || (prn >= 120 && prn <= 158)) {
      return nmealibJNI.SATSYS_SBAS;
    } else if (prn <= 96) {
      return nmealibJNI.SATSYS_GLONASS;
    } else if (prn >= 161 && prn <= 223) {
      return nmealibJNI.SATSYS_BD;
    } else if (prn >= 261 && prn <= 300) {
      return nmealibJNI.SATSYS_GALILEO;
    }
    return nmealibJNI.SATSYS_GPS;
  }

  /**
   * The SNR column of an NMEA 4.1 signal id: 1 for L1/E1/B1, 2 for L2/E5b/B2, 3 for L5/E5a/B3.
   */
  private static int signalBand(int system, int signal) {
    switch (system) {
      case nmealibJNI.SATSYS_GPS:
      case nmealibJNI.SATSYS_QZSS:
        return signal >= 7 ? 3 : (signal >= 4 ? 2 : 1);
      case nmealibJNI.SATSYS_GLONASS:
        return signal >= 3 ? 2 : 1;
      case nmealibJNI.SATSYS_GALILEO:
        return signal == 1 ? 3 : (signal == 2 ? 2 : 1);
      case nmealibJNI.SATSYS_BD:
        return signal >= 8 ? 3 : (signal >= 5 ? 2 : 1);
      default:
        return 1;
    }
  }

  // ----- base stations -----

  private void decodeGeRef(String[] f) {
    // @GEREF,lat,lon,height,id
    outputRefStation(f[4].trim(), number(f[1]), number(f[2]), number(f[3]), 0);
  }

  private void decodeBsi(String[] f) {
    // $PSIC,BSI,time,lat,N,lon,E,height,..,..,id
    outputRefStation(f[10].trim(), degrees(f[3], f[4]), degrees(f[5], f[6]), number(f[7]), 0);
  }

  private void outputRefStation(String baseId, double latitude, double longitude, double altitude, int diffType) {
    refStation.baseId = baseId;
    refStation.latitude = latitude;
    refStation.longitude = longitude;
    refStation.altitude = altitude;
    refStation.diffType = diffType;
    refStation.dateTime.copy(location.dateTime);
    if (listener != null) {
      listener.onRefStationItemCallBack(refStationItem);
    }
  }

  synchronized boolean processRtcm(byte[] data, int length) {
    boolean found = false;
    for (int i = 0; i < length && i < data.length; i++) {
      if (rtcmLength == 0 && (data[i] & 0xff) != 0xD3) {
        continue;
      }
      rtcm[rtcmLength++] = data[i];
      while (rtcmLength >= 3) {
        int payload = ((rtcm[1] & 0x03) << 8) | (rtcm[2] & 0xff);
        int total = 3 + payload + 3;
        if (rtcmLength < total) {
          break;
        }
        int crc = ((rtcm[total - 3] & 0xff) << 16) | ((rtcm[total - 2] & 0xff) << 8) | (rtcm[total - 1] & 0xff);
        int drop = 1;
        if (crc24q(rtcm, 3 + payload) == crc) {
          found |= decodeRtcmMessage(payload);
          drop = total;
        }
        // Drop the frame, or on a bad CRC the false preamble, and resync on the next 0xD3.
        int next = drop;
        while (next < rtcmLength && (rtcm[next] & 0xff) != 0xD3) {
          next++;
        }
        System.arraycopy(rtcm, next, rtcm, 0, rtcmLength - next);
        rtcmLength -= next;
      }
    }
    return found;
  }

  private boolean decodeRtcmMessage(int payload) {
    if (payload < 19) {
      return false;
    }
    int type = (int) bits(24, 12);
    if (type != 1005 && type != 1006) {
      return false;
    }
    int stationId = (int) bits(36, 12);
    double x = signedBits(24 + 34, 38) * 0.0001;
    double y = signedBits(24 + 74, 38) * 0.0001;
    double z = signedBits(24 + 114, 38) * 0.0001;
    double[] blh = ecefToGeodetic(x, y, z);
    outputRefStation(String.valueOf(stationId), blh[0], blh[1], blh[2], 3);
    return true;
  }

  private long bits(int position, int count) {
    long value = 0;
    for (int i = position; i < position + count; i++) {
      value = (value << 1) | ((rtcm[i >> 3] >> (7 - (i & 7))) & 1);
    }
    return value;
  }

  private long signedBits(int position, int count) {
    long value = bits(position, count);
    return (value & (1L << (count - 1))) != 0 ? value - (1L << count) : value;
  }

  static int crc24q(byte[] data, int length) {
    int crc = 0;
    for (int i = 0; i < length; i++) {
      crc ^= (data[i] & 0xff) << 16;
      for (int b = 0; b < 8; b++) {
        crc <<= 1;
        if ((crc & 0x1000000) != 0) {
          crc ^= 0x1864CFB;
        }
      }
    }
    return crc & 0xFFFFFF;
  }

  /**
   * WGS84 ECEF metres to latitude, longitude (degrees) and ellipsoidal height.
   */
  static double[] ecefToGeodetic(double x, double y, double z) {
    double a = 6378137.0;
    double f = 1 / 298.257223563;
    double e2 = f * (2 - f);
    double p = Math.hypot(x, y);
    double latitude = Math.atan2(z, p * (1 - e2));
    double height = 0;
    for (int i = 0; i < 10; i++) {
      double sin = Math.sin(latitude);
      double n = a / Math.sqrt(1 - e2 * sin * sin);
      height = p / Math.cos(latitude) - n;
      latitude = Math.atan2(z, p * (1 - e2 * n / (n + height)));
    }
    return new double[] {Math.toDegrees(latitude), Math.toDegrees(Math.atan2(y, x)), height};
  }

  // ----- fields -----

  private static double number(String text) {
    text = text.trim();
    return text.isEmpty() ? 0 : Double.parseDouble(text);
  }

  /**
   * "ddmm.mmmm" with its hemisphere letter to signed degrees.
   */
  private static double degrees(String value, String hemisphere) {
    double raw = number(value);
    int degrees = (int) (raw / 100);
    double result = degrees + (raw - degrees * 100) / 60.0;
    return hemisphere.equals("S") || hemisphere.equals("W") ? -result : result;
  }

  /**
   * "hhmmss.sss"; a second fraction part ("hhmmss.SSS.00") is ignored.
   */
  private static void parseTime(String text, nmealibJNI.DateTime time) {
    if (text.length() < 6) {
      return;
    }
    time.hour = Integer.parseInt(text.substring(0, 2));
    time.minute = Integer.parseInt(text.substring(2, 4));
    String seconds = text.substring(4);
    int dot = seconds.indexOf('.');
    if (dot >= 0 && seconds.indexOf('.', dot + 1) > 0) {
      seconds = seconds.substring(0, seconds.indexOf('.', dot + 1));
    }
    double value = Double.parseDouble(seconds);
    time.second = (int) value;
    time.millisecond = Math.min(999, (int) Math.round((value - time.second) * 1000));
  }

  private void setDate(nmealibJNI.DateTime time) {
    time.year = year;
    time.month = month;
    time.day = day;
  }

  private static void fromGpsTime(int week, double seconds, nmealibJNI.DateTime time) {
    long millis = GPS_EPOCH_MILLIS + week * 604800000L + Math.round(seconds * 1000) - GPS_LEAP_SECONDS * 1000L;
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    calendar.setTimeInMillis(millis);
    time.year = calendar.get(Calendar.YEAR);
    time.month = calendar.get(Calendar.MONTH) + 1;
    time.day = calendar.get(Calendar.DAY_OF_MONTH);
    time.hour = calendar.get(Calendar.HOUR_OF_DAY);
    time.minute = calendar.get(Calendar.MINUTE);
    time.second = calendar.get(Calendar.SECOND);
    time.millisecond = calendar.get(Calendar.MILLISECOND);
  }

  static int fromGgaQuality(int quality) {
    switch (quality) {
      case 1: case 6: case 8: return nmealibJNI.FIX_TYPE_GPS;
      case 2: case 3: case 9: return nmealibJNI.FIX_TYPE_DGPS;
      case 4: return nmealibJNI.FIX_TYPE_FIXED;
      case 5: return nmealibJNI.FIX_TYPE_FRTK;
      case 7: return nmealibJNI.FIX_TYPE_FIXEDPOS;
      default: return nmealibJNI.FIX_TYPE_INVALID;
    }
  }

  private static int toGgaQuality(int solutionType) {
    switch (solutionType) {
      case nmealibJNI.FIX_TYPE_GPS: return 1;
      case nmealibJNI.FIX_TYPE_DGPS: return 2;
      case nmealibJNI.FIX_TYPE_FIXED: case nmealibJNI.FIX_TYPE_FIXED_TAP: return 4;
      case nmealibJNI.FIX_TYPE_FRTK: case nmealibJNI.FIX_TYPE_FRTK_TAP:
      case nmealibJNI.FIX_TYPE_PPP: case nmealibJNI.FIX_TYPE_PPP_CONVERGING: return 5;
      case nmealibJNI.FIX_TYPE_FIXEDPOS: return 7;
      default: return 0;
    }
  }

  private static int fromPositionType(String type) {
    type = type.trim();
    if (type.endsWith("_INT") || type.equals("INS_RTKFIXED")) {
      return nmealibJNI.FIX_TYPE_FIXED;
    } else if (type.endsWith("FLOAT")) {
      return nmealibJNI.FIX_TYPE_FRTK;
    } else if (type.equals("PSRDIFF") || type.equals("SBAS") || type.equals("WAAS") || type.equals("INS_PSRDIFF")) {
      return nmealibJNI.FIX_TYPE_DGPS;
    } else if (type.equals("PPP_CONVERGING")) {
      return nmealibJNI.FIX_TYPE_PPP_CONVERGING;
    } else if (type.equals("PPP")) {
      return nmealibJNI.FIX_TYPE_PPP;
    } else if (type.equals("FIXEDPOS")) {
      return nmealibJNI.FIX_TYPE_FIXEDPOS;
    } else if (type.equals("SINGLE") || type.equals("INS_PSRSP")) {
      return nmealibJNI.FIX_TYPE_GPS;
    }
    return nmealibJNI.FIX_TYPE_INVALID;
  }

  private static String appendChecksum(String sentence) {
    int checksum = 0;
    for (int i = 1; i < sentence.length(); i++) {
      checksum ^= sentence.charAt(i);
    }
    return String.format(Locale.US, "%s*%02X\r\n", sentence, checksum);
  }
}
