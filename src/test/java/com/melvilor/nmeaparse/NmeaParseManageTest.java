package com.melvilor.nmeaparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class NmeaParseManageTest {

  private NmeaParseManage parser;
  private final List<tagGnssLocationItem> locations = new ArrayList<>();
  private final List<tagGnssRefStationItem> stations = new ArrayList<>();
  private final List<tagSatelliteInfoListItem> satelliteLists = new ArrayList<>();
  private final List<String> replies = new ArrayList<>();

  @Before
  public void setUp() {
    parser = new NmeaParseManage();
    parser.setParseType(ParseType.GNSS_PARSE_ASCII_NMEA);
    parser.setOutputListener(new iNmeaOutputListener() {
      @Override
      public void onLocationItemCallBack(tagGnssLocationItem item) {
        tagGnssLocationItem copy = new tagGnssLocationItem();
        copy.set(item);
        locations.add(copy);
      }

      @Override
      public void onRefStationItemCallBack(tagGnssRefStationItem item) {
        tagGnssRefStationItem copy = new tagGnssRefStationItem();
        copy.set(item);
        stations.add(copy);
      }

      @Override
      public void onSatelliteInfoListCallBack(tagSatelliteInfoListItem item) {
        tagSatelliteInfoListItem copy = new tagSatelliteInfoListItem();
        copy.set(item);
        satelliteLists.add(copy);
      }

      @Override
      public void onDeviceRespondCallBack(String response) {
        replies.add(response);
      }
    });
  }

  private void feed(String text) {
    byte[] data = text.getBytes(StandardCharsets.ISO_8859_1);
    parser.processParse(data, data.length);
  }

  @Test
  public void positionFromGgaWithDateSigmasAndDops() {
    feed("$GPZDA,015546.00,17,12,2026,00,00*66\r\n");
    feed("$GNGSA,M,3,10,12,14,,,,,,,,,,1.60,0.90,1.30,1*06\r\n");
    feed("$GPGST,015546.00,2.071,0.062,0.050,289.980,0.030,0.040,0.050*51\r\n");
    // Cut in the middle of a sentence, with the simulators' "hhmmss.SSS.00" time.
    feed("$GPGGA,015547.250.00,3030.1234500,S,11408.5000000,W,4,12,0.8,25.0810,M,");
    feed("-5.081,M,1.0,0012*4D\r\n");

    assertEquals(1, locations.size());
    tagGnssLocationItem item = locations.get(0);
    assertEquals(-(30 + 30.12345 / 60), item.getLatitude(), 1e-9);
    assertEquals(-(114 + 8.5 / 60), item.getLongitude(), 1e-9);
    // ellipsoidal height = MSL height + geoid separation
    assertEquals(20.0, item.getAltitude(), 1e-6);
    assertEquals(-5.081f, item.getUndulation(), 1e-6f);
    assertEquals(FixType.FIX_TYPE_FIXED, item.getSolutionType());
    assertEquals(12, item.getGgaSatInLock());
    assertEquals(1.0f, item.getAgeOfDiff(), 1e-6f);
    assertEquals("0012", item.getBaseId());
    assertEquals(0.03f, item.getNrms(), 1e-6f);
    assertEquals(0.04f, item.getErms(), 1e-6f);
    assertEquals(0.05f, item.getHrms(), 1e-6f);
    assertEquals(0.05f, item.getVrms(), 1e-6f);
    assertEquals(1.6f, item.getPdop(), 1e-6f);
    assertEquals(1.3f, item.getVdop(), 1e-6f);
    assertEquals(0.8f, item.getHdop(), 1e-6f);
    assertEquals("2026-12-17 01:55:47", item.getDateTime().toString());
    assertEquals(250, item.getDateTime().getMillisecond());
    assertTrue(parser.getResultGGA().startsWith("$GPGGA,015547.250.00,"));
    assertTrue(parser.getResultGGA().endsWith("*4D\r\n"));
    assertTrue(replies.isEmpty());
  }

  @Test
  public void sentenceWithWrongChecksumIsDropped() {
    feed("$GPGGA,010000.00,3000.0,N,11400.0,E,4,10,1.0,10.0,M,0.0,M,,*6E\r\n");
    // one digit of the latitude changed on the way, checksum as sent
    feed("$GPGGA,010000.00,3900.0,N,11400.0,E,4,10,1.0,10.0,M,0.0,M,,*6E\r\n");
    assertEquals(1, locations.size());
    assertEquals(30.0, locations.get(0).getLatitude(), 1e-9);
  }

  @Test
  public void fixTypesFromGgaQualityAndNovatelPositionType() {
    int[] qualities = {0, 1, 2, 4, 5, 7};
    FixType[] expected = {FixType.FIX_TYPE_INVALID, FixType.FIX_TYPE_GPS, FixType.FIX_TYPE_DGPS,
        FixType.FIX_TYPE_FIXED, FixType.FIX_TYPE_FRTK, FixType.FIX_TYPE_FIXEDPOS};
    for (int i = 0; i < qualities.length; i++) {
      feed("$GPGGA,010000.00,3000.0,N,11400.0,E," + qualities[i] + ",10,1.0,10.0,M,0.0,M,,\r\n");
      assertEquals(expected[i], locations.get(locations.size() - 1).getSolutionType());
    }
    // The numbers the app stores and the demo writes into GGA stay GGA's.
    assertEquals(4, FixType.FIX_TYPE_FIXED.getValue());
    assertEquals(-1, FixType.FIX_TYPE_NO_DATA.getValue());

    // A NovAtel receiver without GGA: BESTPOSA gives the position, its time from GPS week/seconds.
    parser.clear();
    locations.clear();
    feed("#BESTPOSA,COM1,0,48.0,FINE,2345,259218.000,95741432,29,18;SOL_COMPUTED,L1_FLOAT,30.5,114.25,"
        + "25.081,-5.081,WGS84,0.03,0.04,0.05,\"7\",2,0.000,45,31,31,8,0,00,00,d3*d283787d\r\n");
    feed("#BESTPOSA,COM1,0,48.0,FINE,2345,259219.000,95741432,29,18;SOL_COMPUTED,NARROW_INT,30.5,114.25,"
        + "25.081,-5.081,WGS84,0.03,0.04,0.05,\"7\",2,0.000,45,31,31,8,0,00,00,d3*d283787d\r\n");
    assertEquals(2, locations.size());
    assertEquals(FixType.FIX_TYPE_FRTK, locations.get(0).getSolutionType());
    assertEquals(FixType.FIX_TYPE_FIXED, locations.get(1).getSolutionType());
    assertEquals(20.0, locations.get(1).getAltitude(), 1e-6);
    assertEquals(0.05f, locations.get(1).getHrms(), 1e-6f);
    assertEquals("7", locations.get(1).getBaseId());
    // week 2345 began 2024-12-15; 259219 s GPS time less 18 leap seconds
    assertEquals("2024-12-18 00:00:01", locations.get(1).getDateTime().toString());
    // No GGA came from the receiver, so one is made for the caster.
    String gga = parser.getResultGGA();
    assertTrue(gga, gga.startsWith("$GPGGA,000001.00,3030.00000000,N,11415.00000000,E,4,31,"));
    int checksum = 0;
    for (int i = 1; i < gga.indexOf('*'); i++) {
      checksum ^= gga.charAt(i);
    }
    assertEquals(String.format("%02X", checksum), gga.substring(gga.indexOf('*') + 1, gga.indexOf('*') + 3));
  }

  @Test
  public void satellitesFromOneGsvCycleWithLocksFromGsa() {
    feed("$GNGSA,M,3,10,12,,,,,,,,,,,1.0,0.5,0.8,1*33\r\n");
    feed("$GNGSA,M,3,101,,,,,,,,,,,,1.0,0.5,0.8,4*04\r\n");
    feed("$GPGSV,2,1,05,10,33,326,47,12,26,117,45,14,09,267,36,42,45,122,40,1*6E\r\n");
    feed("$GPGSV,2,2,05,10,33,326,30,,,,,,,,,,,,,4*51\r\n");
    feed("$GLGSV,1,1,01,65,23,082,35,1*47\r\n");
    feed("$GBGSV,1,1,02,101,49,128,50,102,47,234,46,1*70\r\n");
    assertEquals("the list is sent once the cycle has ended", 0, satelliteLists.size());
    feed("$GPGGA,010000.00,3000.0,N,11400.0,E,1,10,1.0,10.0,M,0.0,M,,\r\n");

    assertEquals(1, satelliteLists.size());
    tagSatelliteInfoListItem list = satelliteLists.get(0);
    assertEquals(7, list.getSatInView());
    assertEquals(3, list.getSatInLock());
    assertEquals(2, list.getGpsInLock());
    assertEquals(1, list.getBdInLock());
    assertEquals(0, list.getGlonassInLock());
    tagVectorSatelliteInfoList satellites = list.getSatelliteInfoList();
    assertEquals(7, satellites.size());
    tagSatelliteInfo gps10 = satellites.get(0);
    assertEquals(10, gps10.getPrn());
    assertEquals(SatelliteSystem.SATSYS_GPS, gps10.getType());
    assertEquals(SatelliteStatus.SATSTA_RESOLVE, gps10.getStatus());
    assertEquals(33f, gps10.getElevation(), 0f);
    assertEquals(326f, gps10.getAzimuth(), 0f);
    // signal id 1 is L1, signal id 4 (L2 P) fills the second column
    assertEquals(47f, gps10.getSnr1(), 0f);
    assertEquals(30f, gps10.getSnr2(), 0f);
    tagSatelliteInfo sbas = satellites.get(3);
    assertEquals(42, sbas.getPrn());
    assertEquals(SatelliteSystem.SATSYS_SBAS, sbas.getType());
    assertEquals(SatelliteStatus.SATSTA_VISIBLE, satellites.get(2).getStatus());
    assertEquals(SatelliteSystem.SATSYS_GLONASS, satellites.get(4).getType());
    assertEquals(SatelliteSystem.SATSYS_BD, satellites.get(6).getType());
    assertEquals(SatelliteStatus.SATSTA_VISIBLE, satellites.get(6).getStatus());
    assertEquals(7, locations.get(0).getGgaSatInView());

    // South's own satellite sentence carries the lock state and three SNR columns.
    feed("$PSIC,GSI,1,1,2,G10,70,175,02,51,49,50,C12,17,042,00,42,41,40*6D\r\n");
    feed("$GPGGA,010001.00,3000.0,N,11400.0,E,1,10,1.0,10.0,M,0.0,M,,\r\n");
    list = satelliteLists.get(1);
    assertEquals(2, list.getSatInView());
    assertEquals(1, list.getSatInLock());
    assertEquals(1, list.getGpsInLock());
    assertEquals(40f, list.getSatelliteInfoList().get(1).getSnr3(), 0f);
  }

  @Test
  public void otherLinesGoToTheCommandQueueAsTheyCame() {
    feed("@GNSS,GET,DEVICE.INFO.SERIAL,OK,1234567*5A\r\n");
    feed("$PSIC,TPI,0A1F*11\r\n#GET,REGISTER,OK\r\n");
    feed("$GPTXT,01,01,02,ANTENNA OK*35\n");
    // binary bytes before a reply (an RTCM frame on the same stream) are cut away
    byte[] data = {(byte) 0xD3, 0x00, 0x13, 0x3E, (byte) 0xD0, 0x01, 'O', 'K', '\r', '\n'};
    parser.processParse(data, data.length);
    feed("STR;MOUNT1;");
    feed("RTCM32;\r\nENDSOURCETABLE\r\n");
    // vendor data sentences are taken as data
    feed("@GEREF,30.5000000000,114.2500000000,27.2,22*7F\r\n");
    // a receiver's reply goes on without its checksum when that is valid, as it came when not
    feed("#GET,CAMERA,AIM,CORRECTION,3|-2*4C\r\n#GET,ROVER,10,30*25\r\n");

    assertEquals(9, replies.size());
    assertEquals("@GNSS,GET,DEVICE.INFO.SERIAL,OK,1234567*5A", replies.get(0));
    assertEquals("$PSIC,TPI,0A1F*11", replies.get(1));
    assertEquals("#GET,REGISTER,OK", replies.get(2));
    assertEquals("$GPTXT,01,01,02,ANTENNA OK*35", replies.get(3));
    assertEquals("OK", replies.get(4));
    assertEquals("STR;MOUNT1;RTCM32;", replies.get(5));
    assertEquals("ENDSOURCETABLE", replies.get(6));
    assertEquals("#GET,CAMERA,AIM,CORRECTION,3|-2", replies.get(7));
    assertEquals("#GET,ROVER,10,30*25", replies.get(8));
    assertEquals(1, stations.size());
    assertEquals("22", stations.get(0).getBaseId());
    assertEquals(27.2, stations.get(0).getAltitude(), 1e-9);
    assertEquals(0, locations.size());
  }

  @Test
  public void basePositionFromRtcm1005AndBrokenFramesSkipped() {
    // ECEF of latitude 30.5, longitude 114.25, height 27.2 on WGS84
    double a = 6378137.0;
    double e2 = (1 / 298.257223563) * (2 - 1 / 298.257223563);
    double lat = Math.toRadians(30.5);
    double lon = Math.toRadians(114.25);
    double n = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
    long x = Math.round((n + 27.2) * Math.cos(lat) * Math.cos(lon) * 10000);
    long y = Math.round((n + 27.2) * Math.cos(lat) * Math.sin(lon) * 10000);
    long z = Math.round((n * (1 - e2) + 27.2) * Math.sin(lat) * 10000);

    byte[] frame = rtcm1005(2047, x, y, z);
    byte[] broken = frame.clone();
    broken[10] ^= 0x40;
    byte[] stream = new byte[broken.length + 1 + frame.length];
    System.arraycopy(broken, 0, stream, 0, broken.length);
    stream[broken.length] = 0x55;
    System.arraycopy(frame, 0, stream, broken.length + 1, frame.length);
    // fed in two pieces, cut inside the good frame
    parser.processRtcm(stream, 30);
    byte[] rest = new byte[stream.length - 30];
    System.arraycopy(stream, 30, rest, 0, rest.length);
    assertTrue(parser.processRtcm(rest, rest.length));

    assertEquals(1, stations.size());
    tagGnssRefStationItem station = stations.get(0);
    assertEquals("2047", station.getBaseId());
    assertEquals(3, station.getDiffType());
    assertEquals(30.5, station.getLatitude(), 1e-8);
    assertEquals(114.25, station.getLongitude(), 1e-8);
    assertEquals(27.2, station.getAltitude(), 1e-3);
  }

  private static byte[] rtcm1005(int station, long x, long y, long z) {
    long[][] fields = {{1005, 12}, {station, 12}, {0, 6}, {1, 1}, {0, 1}, {0, 1}, {0, 1},
        {x, 38}, {0, 1}, {0, 1}, {y, 38}, {0, 2}, {z, 38}};
    byte[] frame = new byte[3 + 19 + 3];
    frame[0] = (byte) 0xD3;
    frame[2] = 19;
    int bit = 24;
    for (long[] field : fields) {
      for (int i = (int) field[1] - 1; i >= 0; i--, bit++) {
        if (((field[0] >> i) & 1) != 0) {
          frame[bit >> 3] |= (byte) (0x80 >> (bit & 7));
        }
      }
    }
    int crc = NmeaDecoder.crc24q(frame, 22);
    frame[22] = (byte) (crc >> 16);
    frame[23] = (byte) (crc >> 8);
    frame[24] = (byte) crc;
    return frame;
  }
}
