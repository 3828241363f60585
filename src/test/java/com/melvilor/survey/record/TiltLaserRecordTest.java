package com.melvilor.survey.record;

import static org.junit.Assert.assertEquals;

import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.CommandDeviceType;
import com.melvilor.setting.coordsystem.CoordSystemManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TiltLaserRecordTest {

  private static final double LAT = 51.5;
  private static final double LON = 0.2;
  private static final double ALT = 50.0;

  /** The laser point as RecordBase builds it for the tilt laser receiver. */
  private static TiltLaserRecord measure(double pitch, double azimuth, double mountPitch) {
    TiltLaserRecord record = new TiltLaserRecord();
    record.observation.setPhaseLatitude(LAT);
    record.observation.setPhaseLongitude(LON);
    record.observation.setPhaseAltitude(ALT);
    record.observation.setSensorPitch(pitch);
    record.observation.setSensorRoll(0.0);
    record.observation.setSensorAzimuth(azimuth);
    record.deviceType = CommandDeviceType.TYPE_GOOD_SURVEY;
    record.measuredDistance = 2.0;
    record.mountPitch = mountPitch;
    record.mountRoll = 0.0;
    record.laserOffset = 0.05;
    record.updatePoint();
    return record;
  }

  private static void assertAt(TiltLaserRecord record, double north, double east, double up) {
    tagNEhCoord antenna = CoordSystemManager2.getInstance().blhToNeh(LAT, LON, ALT);
    assertEquals(north, record.nehCoord.getNorth() - antenna.getNorth(), 2e-3);
    assertEquals(east, record.nehCoord.getEast() - antenna.getEast(), 2e-3);
    assertEquals(up, record.nehCoord.getHeight() - antenna.getHeight(), 2e-3);
  }

  @Test
  public void laserPointLiesAlongTheLaser() {
    // level pole, laser along it: the point is below the antenna by the pole offset and the range
    assertAt(measure(0.0, 0.0, 0.0), 0.0, 0.0, -0.055 - 1.95);
    // pole pitched 10 degrees: the laser goes on along the tipped pole
    double s = Math.sin(Math.toRadians(10.0));
    double c = Math.cos(Math.toRadians(10.0));
    assertAt(measure(10.0, 0.0, 0.0), 2.005 * s, 0.0, -2.005 * c);
  }

  @Test
  public void laserMountedAcrossThePoleAimsWithTheHeading() {
    // a laser pitched 90 degrees on its mount points level, along the receiver's heading
    assertAt(measure(0.0, 0.0, 90.0), 1.95, 0.0, -0.055);
    assertAt(measure(0.0, 90.0, 90.0), 0.0, 1.95, -0.055);
    // a negative heading is the same direction as heading + 360
    assertAt(measure(0.0, -90.0, 90.0), 0.0, -1.95, -0.055);
  }

  @Test
  public void sdkLaserWithoutActivationGivesNoPoint() {
    TiltLaserRecord record = new TiltLaserRecord();
    record.observation.setPhaseLatitude(LAT);
    record.observation.setPhaseLongitude(LON);
    record.observation.setPhaseAltitude(ALT);
    record.configure(CommandDeviceType.TYPE_GOOD_SURVEY_SDK, 2.0, "0|0|0|0|0|0|0.05");
    // the laser library is not activated, so the record keeps no position
    assertEquals(0.0, record.blhCoord.getLatitude(), 0.0);
    assertEquals(0.0, record.nehCoord.getNorth(), 0.0);
    assertEquals(0.0, record.nehCoord.getHeight(), 0.0);
  }
}
