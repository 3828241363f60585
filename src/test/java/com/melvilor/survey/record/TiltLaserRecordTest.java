package com.melvilor.survey.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.device.command.CommandSendActivity;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.survey.LaserSurveyActivity_TX;
import com.melvilor.survey.PhotoSurveyActivity_TX;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.device.link.ConnectListener;
import standin.GnssReceiver;

import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.CommandDeviceType;
import com.melvilor.setting.coordsystem.CoordSystemManager2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

  private static int projects = 0;
  private GnssReceiver receiver;

  static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 30000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }

  /** A tap on the draggable record button, which takes touches rather than clicks. */
  private static void tap(View button) {
    long now = SystemClock.uptimeMillis();
    button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
    button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
  }

  private void tell(String command) throws Exception {
    try (Socket socket = new Socket(InetAddress.getByName(DeviceConnectConfig.getInstance().getTcpIp()), receiver.getPort())) {
      socket.setSoTimeout(3000);
      OutputStream out = socket.getOutputStream();
      out.write((command + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
      out.flush();
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
      for (String line = in.readLine(); line != null && !line.startsWith("#" + command); line = in.readLine()) {
        // the stream until the answer
      }
    }
  }

  @After
  public void disconnect() throws Exception {
    if (receiver != null) {
      DeviceLinkManager.getInstance().setReconnect(false);
      DeviceLinkManager.getInstance().disconnect();
      receiver.stop();
    }
  }

  /**
   * The TX receiver with a camera, a tilt sensor and a calibrated laser, at 30.5 N 114.25 E, 20 m, on a
   * loopback address of its own (its camera takes port 8080 there), connected as the connect page does.
   * The laser, at the antenna (laser and antenna offsets both 0.1 m up the body), points east 30 degrees
   * down at a target 10 m away: 8.660254 m east, 5 m down, i.e. 8.660254 / ((N + h) cos 30.5 deg) =
   * 8.660254 / ((6383643.480 + 20) * 0.8616292) rad = 9.02117e-5 deg of longitude east, at 15 m.
   */
  void connect() throws Exception {
    connect(true);
  }

  /** As connect(), the receiver's camera streaming or not. */
  void connect(boolean camera) throws Exception {
    ProjectManager manager = ProjectManager.getInstance();
    new File(manager.getProjectsPath()).mkdirs();
    Robolectric.buildActivity(ProjectManageActivity.class).setup();
    tagCoordinateSystemParameter plane = new tagCoordinateSystemParameter();
    plane.getProjectParameter().setCentralMeridian(114.25);
    assertTrue(manager.createProject(manager.getProjectsPath(), "Laser" + (++projects), "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, plane));
    PointRecordParams params = RecordPointConfig.getInstance().getCurrentCondition();
    params.fixType = FixType.FIX_TYPE_FIXED;
    params.minSatellites = 0;
    params.diffAge = 0;
    params.recordInterval = 1;

    long n = System.nanoTime();
    String host = "127.0." + (1 + n % 250) + "." + (1 + n / 250 % 250);
    receiver = new GnssReceiver(LAT_TX, LON_TX, 20.0, 4, 0, 0);
    receiver.setAttitude(-30.0, 0.0, 90.0);
    receiver.setLaserTarget(LAT_TX, LON_TX + 9.02117e-5, 15.0);
    receiver.start(InetAddress.getByName(host), 0);
    if (camera) {
      receiver.startCamera(8080);
    }
    DeviceConnectConfig.getInstance().setTcpIp(host);
    tell("SET,LASER,EXTRINSICPARA,0.1|0|0|0|0|0.1|0|0|0.1");
    tell("SET,FEATURES,BLUETOOTH|EXSERIAL|MOBILE|RADIO|STORAGE|INS");

    AppHelper.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    DeviceLinkManager link = DeviceLinkManager.getInstance();
    link.initContext(RuntimeEnvironment.getApplication());
    link.setConnectionTypeWithFlags(DeviceLinkType.NETWORK_TCP, 115200);
    link.setDeviceType(DeviceModel.TYPE_MODEL_TX_RTK);
    link.sendSetting(host + ":" + receiver.getPort());
    assertTrue(link.connect());
    Intent[] send = new Intent[1];
    waitFor(() -> send[0] != null || (send[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
    assertEquals(CommandSendActivity.class.getName(), send[0].getComponent().getClassName());
    Activity queries = Robolectric.buildActivity(CommandSendActivity.class, send[0]).setup().get();
    waitFor(queries::isFinishing);
    assertTrue(queries.isFinishing());
  }

  static final double LAT_TX = 30.5;
  static final double LON_TX = 114.25;

  /** The screen's record button: the laser's next shot makes the point, once the camera's frame is in. */
  private static PointRecord3 record(Activity screen, String name) throws Exception {
    waitFor(() -> (LiveLocationCache.getInstance().getTiltState() & 2) != 0);
    ((TextView) screen.findViewById(R.id.editText_Name)).setText(name);
    tap(screen.findViewById(R.id.imageButton_Record));
    PointRecord3[] saved = new PointRecord3[1];
    waitFor(() -> {
      for (PointRecord3 point : ProjectDatabase.getInstance().getAllNonDeletedPoints()) {
        if (name.equals(point.name)) {
          saved[0] = point;
        }
      }
      return saved[0] != null;
    });
    assertNotNull(saved[0]);
    return saved[0];
  }

  private static void assertAtTheTarget(PointRecord3 point) {
    assertAtTheTarget(point, 10.0);
  }

  /** A laser point the given distance along the laser: 30 degrees down to the east (see connect). */
  private static void assertAtTheTarget(PointRecord3 point, double distance) {
    assertEquals(PointType.POINT_TYPE_LASER_SURVEY, point.getPointType());
    tagBLHCoord blh = ((TiltLaserRecord) point.offsetRecord).blhCoord;
    assertEquals(distance, ((TiltLaserRecord) point.offsetRecord).measuredDistance, 0.001);
    assertEquals(LAT_TX, blh.getLatitude(), 1e-8);
    assertEquals(LON_TX + 9.02117e-6 * distance, blh.getLongitude(), 1e-8);
    assertEquals(20.0 - distance / 2, blh.getHeight(), 0.002);
  }

  @Test
  public void laserSurveyRecordsThePointTheLaserHits() throws Exception {
    connect();
    Activity survey = Robolectric.buildActivity(LaserSurveyActivity_TX.class,
        new Intent(RuntimeEnvironment.getApplication(), LaserSurveyActivity_TX.class)).setup().get();
    // idle, nothing recorded: neither the record's timer nor its Continue shows
    assertFalse(survey.findViewById(R.id.timerView).isShown() || survey.findViewById(R.id.button_Continue).isShown());
    assertAtTheTarget(record(survey, "L1"));
    // the next point, twice as far along the laser: 17.320508 m east, 10 m down (twice the first's
    // offsets); the surveyor taps once the screen shows it
    TextView east = survey.findViewById(R.id.editText_East);
    String first = east.getText().toString();
    receiver.setLaserTarget(LAT_TX, LON_TX + 2 * 9.02117e-5, 10.0);
    waitFor(() -> !east.getText().toString().equals(first));
    assertAtTheTarget(record(survey, "L2"), 20.0);
  }

  @Test
  public void photoSurveyRecordsThePointWithTheCamerasPhoto() throws Exception {
    connect();
    Activity survey = Robolectric.buildActivity(PhotoSurveyActivity_TX.class,
        new Intent(RuntimeEnvironment.getApplication(), PhotoSurveyActivity_TX.class)).setup().get();
    PointRecord3 point = record(survey, "P1");
    assertAtTheTarget(point);
    // the screen shows the point it records
    String east = TextUtil.formatDouble(((TiltLaserRecord) point.offsetRecord).nehCoord.getEast());
    assertTrue(((TextView) survey.findViewById(R.id.editText_East)).getText().toString().contains(east));
    // the frame the camera streamed is the point's photo
    assertTrue(new File(ProjectManager.getInstance().getProjectImagesPath(), point.recordId + ".jpg").length() > 0);
  }

  @Test
  public void surveyScreensRecordThePointWhenTheCameraSendsNoFrame() throws Exception {
    connect(false);
    // the receiver's camera is off: each screen still records its point, without a photo
    for (Class<? extends Activity> screen : new Class[] {PhotoSurveyActivity_TX.class, LaserSurveyActivity_TX.class}) {
      Activity survey = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
      PointRecord3 point = record(survey, screen.getSimpleName());
      assertAtTheTarget(point);
      assertFalse(new File(ProjectManager.getInstance().getProjectImagesPath(), point.recordId + ".jpg").exists());
    }
  }
}
