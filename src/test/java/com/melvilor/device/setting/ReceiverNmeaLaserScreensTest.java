package com.melvilor.device.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.device.command.CommandSendActivity;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.device.command.CommandDeviceType;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.laser.LaserCalibrationActivity_TX;
import com.melvilor.device.laser.LaserRangingActivity;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.splash.MainMenuController;
import com.melvilor.splash.MenuType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.device.link.ConnectListener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GnssReceiver;

@RunWith(RobolectricTestRunner.class)
public class ReceiverNmeaLaserScreensTest {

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
  private void connect() throws Exception {
    receiver = new GnssReceiver(30.5, 114.25, 20.0, 4, 0, 0);
    receiver.start(0);
    AppHelper.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    DeviceLinkManager link = DeviceLinkManager.getInstance();
    link.initContext(RuntimeEnvironment.getApplication());
    link.setConnectionTypeWithFlags(DeviceLinkType.NETWORK_TCP, 115200);
    link.setDeviceType(DeviceModel.TYPE_MODEL_TX_RTK);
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

  /** How many of each sentence the receiver streams in two seconds, over a second connection. */
  private Map<String, Integer> streamed() throws Exception {
    Map<String, Integer> counts = new HashMap<>();
    try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), receiver.getPort())) {
      socket.setSoTimeout(100);
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
      long end = 0;
      while (end == 0 || System.currentTimeMillis() < end) {
        try {
          String line = in.readLine();
          if (end == 0) {
            end = System.currentTimeMillis() + 2050;
          }
          counts.merge(line.substring(3, 6), 1, Integer::sum);
        } catch (SocketTimeoutException e) {
          // the next epoch
        }
      }
    }
    return counts;
  }

  @Test
  public void nmeaOutputRatesGoToTheReceiverWhichStreamsAtThem() throws Exception {
    connect();
    Activity screen = Robolectric.buildActivity(NmeaConfigSettingActivity_TX.class,
        MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), MenuType.MENU_TYPE_DEVICE_NMEA_SETTING)).setup().get();
    // GGA at 5 Hz, GSV off, GST every 2 s, GLL every second
    ((CustomTextViewLayoutSelect) screen.findViewById(R.id.layoutSelect_GPGGA)).selectById(200);
    ((CustomTextViewLayoutSelect) screen.findViewById(R.id.layoutSelect_GPGSV)).selectById(0);
    ((CustomTextViewLayoutSelect) screen.findViewById(R.id.layoutSelect_GPGST)).selectById(2000);
    ((CustomTextViewLayoutSelect) screen.findViewById(R.id.layoutSelect_GPGLL)).selectById(1000);
    screen.findViewById(R.id.button_Apply).performClick();
    View waiting = screen.findViewById(R.id.commandWaittingLayout);
    assertEquals(View.VISIBLE, waiting.getVisibility());
    waitFor(() -> waiting.getVisibility() != View.VISIBLE);
    assertEquals(View.GONE, waiting.getVisibility());
    assertEquals(200, SystemConfig.getInstance().getGgaFrequency());

    Map<String, Integer> counts = streamed();
    assertTrue(counts.toString(), counts.getOrDefault("GGA", 0) >= 9 && counts.get("GGA") <= 11);
    assertTrue(counts.toString(), counts.getOrDefault("RMC", 0) >= 2 && counts.get("RMC") <= 3);
    assertTrue(counts.toString(), counts.getOrDefault("GLL", 0) >= 2 && counts.get("GLL") <= 3);
    assertTrue(counts.toString(), counts.getOrDefault("GST", 0) >= 1 && counts.get("GST") <= 2);
    assertEquals(counts.toString(), 0, (int) counts.getOrDefault("GSV", 0));
  }

  @Test
  public void laserCalibrationReadsTheReceiversParametersAndSavesNewOnes() throws Exception {
    connect();
    // the receiver's factory calibration
    tell("SET,LASER,EXTRINSICPARA,1|0|0|0|1|0|0|0|1");
    Activity screen = Robolectric.buildActivity(LaserCalibrationActivity_TX.class,
        MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), MenuType.MENU_TYPE_DEVICE_LASER_CALIBRATION)).setup().get();
    EditText param = screen.findViewById(R.id.editText_LaserParam);
    View waiting = screen.findViewById(R.id.commandWaittingLayout);
    waitFor(() -> waiting.getVisibility() != View.VISIBLE);
    assertEquals("1|0|0|0|1|0|0|0|1", param.getText().toString());

    // new parameters saved on the receiver, then read back into the field
    String calibrated = "0.9998|-0.0175|0.0021|0.0175|0.9998|-0.0004|0.0150|-0.0320|-2.5";
    param.setText(" " + calibrated + " ");
    screen.findViewById(R.id.button_Apply).performClick();
    assertEquals(View.VISIBLE, waiting.getVisibility());
    waitFor(() -> waiting.getVisibility() != View.VISIBLE);
    assertEquals("#GET,LASER,EXTRINSICPARA," + calibrated, tell("GET,LASER,EXTRINSICPARA").replaceAll("\\*.*", ""));
    // the field shows what the receiver answered (the spaces typed around it are gone)
    assertEquals(calibrated, param.getText().toString());
  }

  private static void texts(View view, java.util.List<String> out) {
    if (view instanceof android.widget.TextView) {
      out.add(((android.widget.TextView) view).getText().toString());
    } else if (view instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); ++i) {
        texts(((android.view.ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  @Test
  public void laserRangingShowsTheDistanceToTheTarget() throws Exception {
    connect();
    // a calibrated laser, aimed at a point 0.0005 deg of longitude east of the antenna at its height:
    // (N + h) cos(lat) dlon = (6383643.480 + 20) * cos(30.5 deg) * 0.0005 deg = 47.9996 m, 48.000 to the mm
    receiver.setLaserTarget(30.5, 114.2505, 20.0);
    tell("SET,LASER,EXTRINSICPARA,0|0|0|0|0|0.1|0|0|0.1");
    DeviceLinkManager.getInstance().sendCommand("GET,LASER,EXTRINSICPARA\r\n");
    waitFor(() -> DeviceManager.getInstance().getCameraType() == CommandDeviceType.TYPE_TX);
    try {
      Activity ranging = Robolectric.buildActivity(LaserRangingActivity.class,
          MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), MenuType.MENU_TYPE_TOOLS_LASER_RANGING)).setup().get();
      // the screen's own Laser box turns the laser on; the receiver acknowledges it
      ranging.findViewById(R.id.checkButton_Laser).performClick();
      waitFor(() -> DeviceSettings.laserEnabled);
      ranging.findViewById(R.id.button_OK).performClick();
      CustomTextViewListLayout results = ranging.findViewById(R.id.linearLayout_Result);
      waitFor(() -> results.getCount() > 0);
      java.util.List<String> shown = new java.util.ArrayList<>();
      texts(results, shown);
      assertTrue(shown.toString(), shown.contains("48.000m"));
    } finally {
      DeviceSettings.laserEnabled = false;
    }
  }

  @Test
  public void leavingLaserRangingWithTheLaserBoxCheckedTurnsTheLaserOff() throws Exception {
    connect();
    try {
      Activity ranging = Robolectric.buildActivity(LaserRangingActivity.class,
          MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), MenuType.MENU_TYPE_TOOLS_LASER_RANGING)).setup().get();
      ranging.findViewById(R.id.checkButton_Laser).performClick();
      waitFor(() -> DeviceSettings.laserEnabled);
      assertTrue(DeviceSettings.laserEnabled);
      ranging.finish();
      // the receiver acknowledges the laser going off
      waitFor(() -> !DeviceSettings.laserEnabled);
      assertFalse(DeviceSettings.laserEnabled);
    } finally {
      DeviceSettings.laserEnabled = false;
    }
  }
}
