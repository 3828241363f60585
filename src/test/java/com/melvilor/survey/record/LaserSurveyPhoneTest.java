package com.melvilor.survey.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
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
import com.melvilor.testutil.Finger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.GnssReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Issue 40.3: the photo and laser survey screen (activity_photo_survey_tx.xml) on a 720x1280 phone.
 * The receiver and its laser are set up as in TiltLaserRecordTest: the TX receiver at 30.5 N 114.25 E,
 * 20 m, its laser 30 degrees down to the east at a target 10 m away (8.660254 m east, 5 m down).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaserSurveyPhoneTest {

  private static final double LAT_TX = 30.5;
  private static final double LON_TX = 114.25;

  private GnssReceiver receiver;

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 30000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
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

  /** A project on the receiver's meridian and the TX receiver connected, as TiltLaserRecordTest connects it. */
  private void connect() throws Exception {
    ProjectManager manager = ProjectManager.getInstance();
    new File(manager.getProjectsPath()).mkdirs();
    Robolectric.buildActivity(ProjectManageActivity.class).setup();
    tagCoordinateSystemParameter plane = new tagCoordinateSystemParameter();
    plane.getProjectParameter().setCentralMeridian(LON_TX);
    assertTrue(manager.createProject(manager.getProjectsPath(), "LaserPhone", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, plane));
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
    receiver.startCamera(8080);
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

  /**
   * The screen as the menu's laser survey entry opens it (MainMenuController, MENU_TYPE_DEVICE_LASER_SURVEY
   * with a TX receiver) shows the point's name and N/E/H below the camera panel, on the screen; a finger
   * on the record button records the point the laser hits: 9.02117e-5 deg of longitude east, 15 m.
   */
  @Test
  public void laserSurveyFitsAPhoneAndRecordsByFinger() throws Exception {
    connect();
    Activity survey = Robolectric.buildActivity(LaserSurveyActivity_TX.class,
        new Intent(RuntimeEnvironment.getApplication(), LaserSurveyActivity_TX.class)).setup().visible().get();
    waitFor(() -> (LiveLocationCache.getInstance().getTiltState() & 2) != 0);
    View window = survey.getWindow().getDecorView();
    for (int id : new int[] {R.id.editText_Name, R.id.editText_North, R.id.editText_East, R.id.editText_Height}) {
      View field = survey.findViewById(id);
      int[] at = new int[2];
      field.getLocationInWindow(at);
      assertTrue(field + " at y=" + at[1] + ", " + field.getHeight() + " px high",
          field.isShown() && field.getHeight() >= 40 && at[1] + field.getHeight() <= window.getHeight());
    }
    ((TextView) survey.findViewById(R.id.editText_Name)).setText("F1");
    Finger.tap(window, survey.findViewById(R.id.imageButton_Record));
    PointRecord3[] saved = new PointRecord3[1];
    waitFor(() -> {
      for (PointRecord3 point : ProjectDatabase.getInstance().getAllNonDeletedPoints()) {
        if ("F1".equals(point.name)) {
          saved[0] = point;
        }
      }
      return saved[0] != null;
    });
    assertNotNull(saved[0]);
    tagBLHCoord blh = ((TiltLaserRecord) saved[0].offsetRecord).blhCoord;
    assertEquals(LAT_TX, blh.getLatitude(), 1e-8);
    assertEquals(LON_TX + 9.02117e-5, blh.getLongitude(), 1e-8);
    assertEquals(15.0, blh.getHeight(), 0.002);
  }
}
