package com.melvilor.device.tps.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alpha.surpro.R;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.device.tps.command.TpsConnectManagerStationTest;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.SoftwareSettings;
import com.melvilor.software.settings.TpsAntennaSettings;
import com.melvilor.software.settings.TpsOrientationSettings;
import com.melvilor.splash.MainMenuController;
import com.melvilor.splash.MenuType;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.testutil.Finger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.device.link.ConnectListener;
import app.event.StationEvent;
import de.greenrobot.event.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.TotalStation;
import survey.geometry.PolarObservation;
import survey.geometry.TargetType;

@RunWith(RobolectricTestRunner.class)
public class TpsSetupScreensTest {

  // the station at E 1000, N 2000, H 50; the backsight 30 m east and 40 m north of it, 10 m higher
  private final TotalStation station = new TotalStation(new double[] { 1000, 2000, 50 }, new double[] { 1030, 2040, 60 });

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }

  /** The instrument's Hz reading in degrees, asked over a second connection. */
  private double horizontalReading() throws Exception {
    return Math.toDegrees(Double.parseDouble(request("%R1Q,2107,0:0").split(",")[3]));
  }

  private String request(String text) throws Exception {
    try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), station.getPort())) {
      socket.setSoTimeout(3000);
      OutputStream out = socket.getOutputStream();
      out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
      out.flush();
      return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1)).readLine();
    }
  }

  @Before
  public void connect() throws Exception {
    ProjectManager manager = ProjectManager.getInstance();
    new File(manager.getProjectsPath()).mkdirs();
    Robolectric.buildActivity(ProjectManageActivity.class).setup();
    assertTrue(manager.createProject(manager.getProjectsPath(), "Station" + System.nanoTime(), "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));

    station.start(0);
    // the connect page's steps for a total station on a TCP link
    TpsConnectManager tps = TpsConnectManager.getInstance();
    tps.setConnectionType(DeviceLinkType.NETWORK_TCP);
    tps.sendCommandString("127.0.0.1:" + station.getPort());
    tps.setDeviceType(DeviceModel.TYPE_MODEL_TPS_SOUTH_NS10);
    // the launcher starts the instrument's polling timer
    tps.startOverTimeCheck();
    assertTrue(tps.connect());
    waitFor(() -> tps.getConnectState() == ConnectListener.ConnectState.SUCCESS);
  }

  @After
  public void disconnect() throws Exception {
    TpsConnectManager.getInstance().disconnect();
    station.stop();
    TpsConnectManagerStationTest.awaitClosedLink();
  }

  private static Activity menuScreen(MenuType menuType) throws Exception {
    Intent intent = MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), menuType);
    return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
  }

  private static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  @Test
  public void backsightOrientationMeasuresAndSetsTheInstrumentAngle() throws Exception {
    // the instrument's circle reads 57.3 degrees off the grid azimuth
    request("%R1Q,2113,0:1.0");
    assertEquals(Math.toDegrees(1.0), horizontalReading(), 1e-6);

    // station and backsight typed in
    SoftwareSettings.getInstance().setSetupPointManual(true);
    SoftwareSettings.getInstance().setBackSightPointManual(true);
    Activity screen = menuScreen(MenuType.MENU_TYPE_TPS_DEVICE_ORIENTATION);
    type(screen, R.id.editText_SetupNorth, "2000");
    type(screen, R.id.editText_SetupEast, "1000");
    type(screen, R.id.editText_SetupElevation, "50");
    type(screen, R.id.editText_BackSightNorth, "2040");
    type(screen, R.id.editText_BackSightEast, "1030");
    type(screen, R.id.editText_BackSightElevation, "60");

    // observe the backsight: the distance measurement is sent and its reading kept
    screen.findViewById(R.id.button_Observe).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
    waitFor(() -> measured(screen));
    assertTrue("the backsight was measured", measured(screen));

    // apply: the instrument is asked to set its circle to the grid azimuth, then the setup is saved
    screen.findViewById(R.id.button_OK).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
    waitFor(screen::isFinishing);
    assertTrue(screen.isFinishing());
    double azimuth = Math.toDegrees(Math.atan2(30, 40));
    assertEquals(azimuth, horizontalReading(), 1e-5);
    TpsOrientationSettings saved = TpsOrientationSettings.getInstance();
    assertEquals(2000, saved.point.x, 1e-6);
    assertEquals(1030, saved.aimPoint.y, 1e-6);
    assertEquals(0, saved.getCorrectedAzimuth(), 1e-5);
  }

  @Test
  public void orientationFromKnownPointsNearNorthLeavesOutTheStrayPoint() {
    // three known points sighted from the station; two give the orientation 359.999, the third 359.9
    com.melvilor.software.settings.Backsight setup = new com.melvilor.software.settings.Backsight();
    setup.type = com.melvilor.software.settings.BacksightType.TYPE_POINT_LIST;
    double[][] pointAndBearing = { { 100, 0, 0.001 }, { 0, 100, 90.001 }, { -100, 0, 180.1 } };
    for (double[] sight : pointAndBearing) {
      survey.geometry.SightGroup group = new survey.geometry.SightGroup();
      group.position.x = sight[0];
      group.position.y = sight[1];
      PolarObservation observation = new PolarObservation();
      observation.distance = 100;
      observation.zenithAngle = 90;
      observation.bearing = sight[2];
      group.observations.add(observation);
      setup.pointList.add(group);
    }
    assertTrue(setup.calculatePointListAzimuth());
    assertEquals(359.999, setup.getCorrectedAzimuth(), 1.0 / 3600);
    assertFalse(setup.pointList.get(2).selected);
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void axisPointRowTappedOpensItsEditButton() throws Exception {
    Activity screen = menuScreen(MenuType.MENU_TYPE_TPS_DEVICE_AXIS_LINE);
    assertFalse(screen.findViewById(R.id.button_AxisEdit).isShown());
    // the finger on the axis point's name opens the row's buttons; Axis Edit asks north or east
    Finger.tap(screen.getWindow().getDecorView(), screen.findViewById(R.id.textView_AxisName));
    Finger.tapText(screen, "Axis Edit");
    Intent next = shadowOf(screen).getNextStartedActivity();
    assertEquals(CustomInputActivity.class.getName(), next.getComponent().getClassName());
  }

  /** The result is shown and the OK button turns to "apply". */
  private static boolean measured(Activity screen) {
    return screen.getString(R.string.button_apply).contentEquals(((android.widget.Button) screen.findViewById(R.id.button_OK)).getText());
  }

  public static class Stations {
    final List<PolarObservation> observations = new CopyOnWriteArrayList<>();

    public void onEvent(StationEvent event) {
      observations.add(event.getObservation());
    }
  }

  @Test
  public void targetHeightAndManualEntryReachTheSurvey() throws Exception {
    // the antenna setting the survey screens open through the function dispatcher
    com.melvilor.base.AppHelper.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING.getId());
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    Activity heights = Robolectric.buildActivity(TpsSurveyHeightSettingActivity.class, started).setup().get();
    heights.findViewById(R.id.radio_button_prism).performClick();
    type(heights, R.id.editText_PrismHeight, "1.85");
    heights.findViewById(R.id.button_OK).performClick();
    waitFor(heights::isFinishing);
    assertTrue(heights.isFinishing());
    assertEquals(TargetType.TYPE_TARGET_PRISM, TpsAntennaSettings.getInstance().type);
    assertEquals(1.85, TpsAntennaSettings.getInstance().getDistance(), 1e-9);

    // manual entry of one observation: posted as the instrument's own reading
    Stations subscriber = new Stations();
    List<PolarObservation> observations = subscriber.observations;
    EventBus.getDefault().register(subscriber);
    try {
      Activity entry = Robolectric.buildActivity(TpsEnterValueActivity.class,
          new Intent(RuntimeEnvironment.getApplication(), TpsEnterValueActivity.class)).setup().get();
      type(entry, R.id.editText_HorizontalAngle, "45");
      type(entry, R.id.editText_VerticalAngle, "90");
      type(entry, R.id.editText_Distance, "12.5");
      entry.findViewById(R.id.button_OK).performClick();
      assertEquals(998, shadowOf(entry).getResultCode());
      assertEquals(12.5, shadowOf(entry).getResultIntent().getDoubleExtra("Distance", 0), 1e-9);
      assertEquals(1, observations.size());
      assertEquals(45, observations.get(0).bearing, 1e-9);
      assertEquals(12.5, observations.get(0).distance, 1e-9);

      // neither angle: refused, nothing posted
      Activity empty = Robolectric.buildActivity(TpsEnterValueActivity.class,
          new Intent(RuntimeEnvironment.getApplication(), TpsEnterValueActivity.class)).setup().get();
      empty.findViewById(R.id.button_OK).performClick();
      assertTrue(!empty.isFinishing());
      assertEquals(1, observations.size());
    } finally {
      EventBus.getDefault().unregister(subscriber);
    }
  }

  @Test
  public void commandScreenSendsTheQueueAndCancelDropsTheLink() throws Exception {
    TpsConnectManager tps = TpsConnectManager.getInstance();
    // a queue the instrument answers: the screen closes when it is through
    com.melvilor.device.command.CommandItem angle = new com.melvilor.device.command.CommandItem();
    angle.command = com.melvilor.device.tps.command.TpsDeviceCommand.getInstance().formatAngleCommand(10.0);
    angle.response = "@TPOK;";
    angle.retryCount = 3;
    angle.timeout = 9;
    com.melvilor.device.tps.command.TpsCommandManager.getInstance().setCommands(java.util.Collections.singletonList(angle));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.melvilor.device.tps.command.TpsCommandSendActivity.class);
    intent.putExtra("ConnectSuccess", true);
    Activity send = Robolectric.buildActivity(com.melvilor.device.tps.command.TpsCommandSendActivity.class, intent).setup().get();
    waitFor(send::isFinishing);
    assertTrue(send.isFinishing());
    assertEquals(10.0, horizontalReading(), 1e-5);
    assertEquals(ConnectListener.ConnectState.SUCCESS, tps.getConnectState());

    // a request the instrument does not answer: cancelling the screen drops the new link
    com.melvilor.device.command.CommandItem silent = new com.melvilor.device.command.CommandItem();
    silent.command = "%R1Q";
    silent.response = "@NEVER;";
    silent.retryCount = 3;
    silent.timeout = 9;
    com.melvilor.device.tps.command.TpsCommandManager.getInstance().setCommands(java.util.Collections.singletonList(silent));
    Activity waiting = Robolectric.buildActivity(com.melvilor.device.tps.command.TpsCommandSendActivity.class, intent).setup().get();
    android.view.ViewGroup layout = waiting.findViewById(R.id.commandWaittingLayout);
    assertEquals(android.view.View.VISIBLE, layout.getVisibility());
    layout.getChildAt(2).performClick();
    waitFor(waiting::isFinishing);
    assertTrue(waiting.isFinishing());
    assertEquals(ConnectListener.ConnectState.FAIL, tps.getConnectState());
  }

  @Test
  public void heightTransferFromAKnownElevationSetsTheStationHeight() throws Exception {
    Activity screen = menuScreen(MenuType.MENU_TYPE_TPS_DEVICE_HEIGHT_TRANSFER);
    // the prism stands on a point whose ground is at the target's height less the prism height
    double prism = TpsAntennaSettings.getInstance().getDistance();
    type(screen, R.id.editText_KnownElevation, String.valueOf(60 - prism));
    type(screen, R.id.editText_StationHeight, "1.5");
    assertEquals(android.view.View.GONE, screen.findViewById(R.id.button_OK).getVisibility());
    screen.findViewById(R.id.button_Observe).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    waitFor(() -> screen.findViewById(R.id.button_OK).getVisibility() == android.view.View.VISIBLE);
    assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.button_OK).getVisibility());
    screen.findViewById(R.id.button_OK).performClick();
    assertTrue(screen.isFinishing());
    // the instrument's axis is at 50
    assertEquals(50 - 1.5, TpsOrientationSettings.getInstance().point.z, 1e-3);
    assertEquals(1.5, TpsOrientationSettings.getInstance().targetHeight, 1e-9);
  }
}
