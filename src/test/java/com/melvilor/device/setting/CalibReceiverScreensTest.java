package com.melvilor.device.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.device.command.CommandSendActivity;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.splash.MainMenuController;
import com.melvilor.splash.MenuType;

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
import app.survey.config.TiltMode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GnssReceiver;

@RunWith(RobolectricTestRunner.class)
public class CalibReceiverScreensTest {

  private GnssReceiver receiver;

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }

  private String tell(String command) throws Exception {
    try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), receiver.getPort())) {
      socket.setSoTimeout(3000);
      OutputStream out = socket.getOutputStream();
      out.write((command + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
      out.flush();
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        if (line.startsWith("#" + command)) {
          return line;
        }
      }
      return null;
    }
  }

  /** The connect page's steps for the receiver on a TCP link, with the launcher's timer running. */
  private void connect(String features) throws Exception {
    receiver = new GnssReceiver(30.5, 114.25, 20.0, 4, 0, 0);
    receiver.start(0);
    if (features != null) {
      tell("SET,FEATURES," + features);
    }
    AppHelper.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    DeviceLinkManager link = DeviceLinkManager.getInstance();
    link.initContext(RuntimeEnvironment.getApplication());
    link.setConnectionTypeWithFlags(DeviceLinkType.NETWORK_TCP, 115200);
    link.setDeviceType(DeviceModel.TYPE_MODEL_TX_RTK);
    // the connect page's TCP setting
    com.melvilor.software.settings.DeviceConnectConfig.getInstance().setTcpIp("127.0.0.1");
    com.melvilor.software.settings.DeviceConnectConfig.getInstance().setTcpPort(receiver.getPort());
    link.sendSetting("127.0.0.1:" + receiver.getPort());
    assertTrue(link.connect());
    waitFor(() -> link.getConnectState() == ConnectListener.ConnectState.SUCCESS);
    // the startup queries go out on the command screen the link opens
    Intent send = null;
    long end = System.currentTimeMillis() + 20000;
    while (send == null && System.currentTimeMillis() < end) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
    assertEquals(CommandSendActivity.class.getName(), send.getComponent().getClassName());
    Robolectric.buildActivity(CommandSendActivity.class, send).setup();
  }

  @After
  public void disconnect() throws Exception {
    DeviceLinkManager.getInstance().setReconnect(false);
    DeviceLinkManager.getInstance().disconnect();
    if (receiver != null) {
      receiver.stop();
    }
  }

  private static Activity menuScreen(MenuType menuType) throws Exception {
    Intent intent = MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), menuType);
    return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
  }

  @Test
  public void tiltAccuracyTestTakesNoRecordFromAnUprightPole() throws Exception {
    // a receiver with the inertial tilt sensor
    connect("BLUETOOTH|EXSERIAL|MOBILE|RADIO|STORAGE|INS");
    waitFor(() -> DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey);
    assertEquals(TiltMode.TiltSurvey, DeviceManager.getInstance().getTiltMode());

    Activity test = menuScreen(MenuType.MENU_TYPE_DEVICE_ADJUST_SENSOR);
    assertTrue(test instanceof TiltSurveyAccuracyTestActivity);
    assertEquals(SensorMode.MODE_SENSOR_INS, SystemConfig.getInstance().getCoordinateSensorMode());

    // the receiver reports fixed positions but no tilt: nothing is recorded
    test.findViewById(R.id.button_OK).performClick();
    assertEquals(View.VISIBLE, test.findViewById(R.id.linearLayout_Progress).getVisibility());
    long fixes = System.currentTimeMillis() + 2500;
    waitFor(() -> System.currentTimeMillis() > fixes);
    test.findViewById(R.id.button_Stop).performClick();
    assertEquals(View.GONE, test.findViewById(R.id.linearLayout_Progress).getVisibility());
    assertEquals(View.GONE, test.findViewById(R.id.linearLayout_Map).getVisibility());
    assertFalse(View.VISIBLE == test.findViewById(R.id.linearLayout_Result).getVisibility());
  }

  @Test
  public void tiltAccuracyTestOpensForAGimMiniOnAUsbLink() throws Exception {
    AppHelper.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    DeviceLinkManager link = DeviceLinkManager.getInstance();
    link.initContext(RuntimeEnvironment.getApplication());
    link.setConnectionTypeWithFlags(DeviceLinkType.USB, 115200);
    link.setDeviceType(DeviceModel.TYPE_MODEL_HUASI_GIM_MINI);
    SystemConfig.getInstance().setCoordinateSensorMode(SensorMode.MODE_SENSOR_NULL);

    // the screen the menu entry opens, started by its Intent, switches to INS without a crash
    Activity test = Robolectric.buildActivity(TiltSurveyAccuracyTestActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), TiltSurveyAccuracyTestActivity.class)).setup().get();
    assertFalse(test.isFinishing());
    assertEquals(View.VISIBLE, test.findViewById(R.id.button_OK).getVisibility());
  }

  @Test
  public void recordedLogReplaysIntoTheLivePosition() throws Exception {
    // record the receiver's stream as the raw data log
    File log = new File(RuntimeEnvironment.getApplication().getCacheDir(), "replay.dbg");
    log.delete();
    AppHelper.defaultText = log.getAbsolutePath();
    try {
      connect(null);
      waitFor(() -> log.length() > 600);
    } finally {
      AppHelper.defaultText = "";
    }
    // the connect page's disconnect
    DeviceLinkManager.getInstance().setReconnect(false);
    DeviceLinkManager.getInstance().disconnect();
    receiver.stop();
    receiver = null;
    assertTrue(log.length() > 600);

    // replay it through the debug link: the recorded fix becomes the live position
    LiveLocationCache.getInstance().setLatitude(0);
    LiveLocationCache.getInstance().setLongitude(0);
    DeviceLinkManager link = DeviceLinkManager.getInstance();
    link.setConnectionTypeWithFlags(DeviceLinkType.DEBUG, 0);
    link.setDeviceType(DeviceModel.TYPE_MODEL_TX_RTK);
    link.sendSetting(log.getAbsolutePath());
    assertTrue(link.connect());
    waitFor(() -> Math.abs(LiveLocationCache.getInstance().getLatitude() - 30.5) < 1e-6);
    assertEquals(30.5, LiveLocationCache.getInstance().getLatitude(), 1e-7);
    assertEquals(114.25, LiveLocationCache.getInstance().getLongitude(), 1e-7);
  }

  @Test
  public void compassCalibrationShowsItsAnimationAndClosesOnOk() throws Exception {
    // opened by the launcher when the compass needs calibrating
    CompassCalibrationActivity.calibrated = true;
    CompassCalibrationActivity screen = Robolectric.buildActivity(CompassCalibrationActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), CompassCalibrationActivity.class)).setup().get();
    assertTrue(screen.findViewById(R.id.imageView_Drawable).getBackground() instanceof android.graphics.drawable.AnimationDrawable);
    screen.findViewById(R.id.button_OK).performClick();
    assertTrue(screen.isFinishing());
    assertTrue("OK keeps the calibration done", CompassCalibrationActivity.calibrated);
  }

  /** The receiver's stored value of a plain key. */
  private String value(String key) throws Exception {
    String line = tell("GET," + key);
    return line == null ? null : line.substring(("#GET," + key + ",").length()).replaceAll("\\*.*", "");
  }

  @Test
  public void laserAimCorrectionTurnsCameraAimAndLaserOnThenOff() throws Exception {
    connect(null);
    com.melvilor.device.setting.DeviceSettings.laserEnabled = false;
    Activity aim = menuScreen(MenuType.MENU_TYPE_DEVICE_LASER_CORRECTION);
    assertTrue(aim instanceof com.melvilor.device.laser.LaserAimCorrectionActivity_TX);
    View waiting = aim.findViewById(R.id.commandWaittingLayout);
    waitFor(() -> waiting.getVisibility() != View.VISIBLE);
    assertEquals("ON", value("LASER"));
    assertEquals("AIM,ON", value("CAMERA"));

    // the mark moved right and up, then applied: the screen closes and the laser goes off again
    aim.findViewById(R.id.button_MoveRight).performClick();
    aim.findViewById(R.id.button_MoveUp).performClick();
    aim.findViewById(R.id.button_OK).performClick();
    waitFor(aim::isFinishing);
    assertTrue(aim.isFinishing());
    waitFor(() -> {
      try {
        return "OFF".equals(value("LASER"));
      } catch (Exception e) {
        return false;
      }
    });
    assertEquals("OFF", value("LASER"));
    assertEquals("AIM,OFF", value("CAMERA"));
  }

  @Test
  public void tiltCalibrationAsksForInitializationWhichEndsOnAFixedSolution() throws Exception {
    connect("BLUETOOTH|EXSERIAL|MOBILE|RADIO|STORAGE|INS");
    TiltSurveyInitializeActivity.isActive = false;

    // no tilt reading yet: Start opens the tilt initialization of this receiver instead of calibrating
    Activity calibration = Robolectric.buildActivity(TiltSurveyCalibrationActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), TiltSurveyCalibrationActivity.class)).setup().get();
    calibration.findViewById(R.id.button_OK).performClick();
    Intent init = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    while (init != null && !TiltSurveyInitializeActivity_Fmi.class.getName().equals(init.getComponent().getClassName())) {
      init = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
    assertTrue("the tilt initialization was opened", init != null);
    assertFalse(calibration.isFinishing());

    // the receiver's fixed solution without an initializing flag: the initialization is done
    Activity initialize = Robolectric.buildActivity(TiltSurveyInitializeActivity_Fmi.class, init).setup().get();
    waitFor(initialize::isFinishing);
    assertTrue(initialize.isFinishing());
    assertFalse(TiltSurveyInitializeActivity.isActive);

    // the magnetic prompt shows its animation and closes once the magnetic flag is gone
    Activity magnetic = Robolectric.buildActivity(TiltSurveyMagneticActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), TiltSurveyMagneticActivity.class)).setup().get();
    assertTrue(magnetic.findViewById(R.id.imageView_Drawable).getBackground() instanceof android.graphics.drawable.AnimationDrawable);
    waitFor(magnetic::isFinishing);
    assertTrue(magnetic.isFinishing());
    assertFalse(TiltSurveyInitializeActivity.isActive);
  }

  @Test
  public void tiltAccuracyTestShowsTheTiltOfThePole() throws Exception {
    connect("BLUETOOTH|EXSERIAL|MOBILE|RADIO|STORAGE|INS");
    // the menu offers the tilt test once the receiver has reported its tilt sensor
    waitFor(() -> DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey);
    // the pole leans 9 degrees forward and 12 to the right
    receiver.setAttitude(9.0, 12.0, 200.0);
    Activity test = menuScreen(MenuType.MENU_TYPE_DEVICE_ADJUST_SENSOR);
    test.findViewById(R.id.button_OK).performClick();
    assertEquals(View.VISIBLE, test.findViewById(R.id.linearLayout_Progress).getVisibility());
    // its tilt from the vertical: acos(cos 9 deg * cos 12 deg) = acos(0.98768834 * 0.97814760) = acos(0.96610498) = 14.960288544 deg
    String tilt = SystemConfig.getInstance().getAngleFormatType().formatWithMode(14.960288544);
    TextView shown = test.findViewById(R.id.linearLayout_InclineAngle);
    waitFor(() -> tilt.equals(shown.getText().toString()));
    assertEquals(tilt, shown.getText().toString());
    test.findViewById(R.id.button_Stop).performClick();
  }

  /** The records the tilt test holds: the sum of its quadrant counts ("taken/quota") on the record panel. */
  private static int records(View view) {
    if (view instanceof ViewGroup) {
      int sum = 0;
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
        sum += records(((ViewGroup) view).getChildAt(i));
      }
      return sum;
    }
    String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
    return text.matches("\\d+/\\d+") ? Integer.parseInt(text.substring(0, text.indexOf('/'))) : 0;
  }

  @Test
  public void tiltAccuracyTestKeepsAHalfSecondIntervalBetweenRecords() throws Exception {
    connect("BLUETOOTH|EXSERIAL|MOBILE|RADIO|STORAGE|INS");
    waitFor(() -> DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey);
    receiver.setAttitude(9.0, 12.0, 200.0);
    Activity test = menuScreen(MenuType.MENU_TYPE_DEVICE_ADJUST_SENSOR);
    // a record at most every half second
    ((CustomTextViewLayoutSelectEdit) test.findViewById(R.id.layoutSelectEdit_Interval)).acceptText("0.5");
    test.findViewById(R.id.button_OK).performClick();
    View panel = test.findViewById(R.id.linearLayout_Record);
    waitFor(() -> records(panel) > 0);
    int first = records(panel);
    assertTrue(first > 0);

    // three reports in a row, within one second of the receiver's 1 Hz fixes: not a record each
    for (int i = 0; i < 3; ++i) {
      DeviceLinkManager.getInstance().refreshReport();
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue("records " + first + " then " + records(panel), records(panel) - first < 3);
    test.findViewById(R.id.button_Stop).performClick();
  }
}
