package com.melvilor.device.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melvilor.base.AppHelper;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.splash.MainMenuController;
import com.melvilor.splash.MenuType;
import com.melvilor.survey.record.GnssSurveyRecord;
import com.melvilor.survey.record.RecordBase;
import com.melvilor.survey.record.SmoothSurveyRecord;
import com.melvilor.survey.record.TiltLaserRecord;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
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
public class DeviceManagerLaserTest {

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

  /** The connect page's steps for the receiver on a TCP link; the startup queries run to their end. */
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
    Intent send = null;
    long end = System.currentTimeMillis() + 20000;
    while (send == null && System.currentTimeMillis() < end) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
    assertEquals(CommandSendActivity.class.getName(), send.getComponent().getClassName());
    Activity queries = Robolectric.buildActivity(CommandSendActivity.class, send).setup().get();
    waitFor(queries::isFinishing);
    assertTrue(queries.isFinishing());
  }

  @After
  public void disconnect() throws Exception {
    DeviceLinkManager.getInstance().setReconnect(false);
    DeviceLinkManager.getInstance().disconnect();
    if (receiver != null) {
      receiver.stop();
    }
  }

  @Test
  public void txReceiverReportingALaserGetsTheLaserMenuAndLaserPoints() throws Exception {
    connect();
    // the receiver reports no laser parameters: no laser entries, no laser point
    assertEquals(CommandDeviceType.TYPE_NULL, DeviceManager.getInstance().getLaserType());
    assertFalse(MainMenuController.getDeviceMenuTypes().contains(MenuType.MENU_TYPE_DEVICE_LASER_CORRECTION));
    // the survey screens' recorder, with the laser's 2 m
    RecordBase.setInstance(new SmoothSurveyRecord());
    RecordBase.getInstance().setHeight(2.0, "");
    assertNull(RecordBase.getInstance().buildLaserRecord(LiveLocationCache.getInstance().buildSnapshot()));

    // the receiver's laser is calibrated; the app reads its parameters again
    tell("SET,LASER,EXTRINSICPARA,1|0|0|0|1|0|0|0|0.1");
    DeviceLinkManager.getInstance().sendCommand("GET,LASER,EXTRINSICPARA\r\n");
    waitFor(() -> DeviceManager.getInstance().getLaserType() != CommandDeviceType.TYPE_NULL);
    assertEquals(CommandDeviceType.TYPE_TX, DeviceManager.getInstance().getLaserType());
    assertEquals(CommandDeviceType.TYPE_TX, DeviceManager.getInstance().getDeviceType());
    assertTrue(MainMenuController.getDeviceMenuTypes().contains(MenuType.MENU_TYPE_DEVICE_LASER_CORRECTION));
    assertTrue(MainMenuController.getDeviceMenuTypes().contains(MenuType.MENU_TYPE_DEVICE_LASER_CALIBRATION));

    // a laser point of 2 m from the live position goes through the TX laser model
    // no snapshot (no recent fix yet) is not yet
    GnssSurveyRecord[] fix = new GnssSurveyRecord[1];
    waitFor(() -> (fix[0] = LiveLocationCache.getInstance().buildSnapshot()) != null && Math.abs(fix[0].getPhaseLatitude() - 30.5) < 1e-4);
    TiltLaserRecord point = (TiltLaserRecord) RecordBase.getInstance().buildLaserRecord(fix[0]);
    assertEquals(CommandDeviceType.TYPE_TX, point.deviceType);
    assertEquals(2.0, point.measuredDistance, 0.0);
    assertEquals(30.5, point.observation.getPhaseLatitude(), 1e-4);
    assertEquals(114.25, point.observation.getPhaseLongitude(), 1e-4);
  }
}
