package com.melvilor.device.tps.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.device.link.ConnectListener;
import app.device.link.DataListener;
import app.event.BearingEvent;
import app.event.StationEvent;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.device.command.FactoryType;
import com.melvilor.device.connect.BluetoothSearchActivity;
import com.melvilor.device.connect.ConnectWarningActivity;
import com.melvilor.device.connect.DeviceConnectActivity;
import com.melvilor.device.connect.TpsConnectWarningActivity;
import com.melvilor.device.setting.DeviceSettingActivity;
import com.melvilor.device.tps.TpsBluetoothBridge;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.splash.MainMenuController;
import com.melvilor.splash.MainNavigationActivity;
import com.melvilor.splash.MenuType;

import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import standin.TotalStation;
import survey.geometry.AngleMode;
import survey.geometry.PolarObservation;

@RunWith(RobolectricTestRunner.class)
public class TpsConnectManagerStationTest {

  public static class Stations {
    final List<PolarObservation> observations = new CopyOnWriteArrayList<>();

    final List<BearingEvent> bearings = new CopyOnWriteArrayList<>();

    public void onEvent(StationEvent event) {
      observations.add(event.getObservation());
    }

    public void onEvent(BearingEvent event) {
      bearings.add(event);
    }
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
  }

  /** Queues one command as the setup screens do and lets the timer send it. */
  private static void send(String command) {
    CommandItem item = new CommandItem();
    item.command = command;
    item.response = "%R1P";
    item.retryCount = 3;
    item.timeout = 9;
    List<CommandItem> list = new ArrayList<>();
    list.add(item);
    TpsCommandManager.getInstance().setCommands(list);
    TpsCommandManager.getInstance().startSending();
    // the ticks of the connect manager's timer
    TpsCommandManager.getInstance().checkRetry();
    SurveyModeManager.getInstance().poll();
  }

  @Test
  public void ns10OverTcpSetsTheAngleAndMeasuresTheTarget() throws Exception {
    // target 30 m east and 40 m north of the station, 10 m higher
    TotalStation station = new TotalStation(new double[] { 1000, 2000, 50 }, new double[] { 1030, 2040, 60 });
    station.start(0);
    Stations stations = new Stations();
    EventBus.getDefault().register(stations);
    TpsConnectManager manager = TpsConnectManager.getInstance();
    StringBuffer raw = new StringBuffer();
    try {
      manager.setConnectionType(DeviceLinkType.NETWORK_TCP);
      manager.sendCommandString("127.0.0.1:" + station.getPort());
      manager.setDeviceType(DeviceModel.TYPE_MODEL_TPS_SOUTH_NS10);
      manager.setDataListener(new DataListener() {
        @Override
        public void onData(int length, byte[] data) {
          raw.append(new String(data, 0, length, StandardCharsets.ISO_8859_1));
        }
      });
      assertTrue(manager.connect());
      waitFor(manager::isConnected);
      assertTrue(manager.isConnected());

      // orientation: the backsight direction is set to 90 degrees
      send(TpsDeviceCommand.getInstance().formatAngleCommand(90.0));
      waitFor(() -> raw.indexOf("\n") >= 0);
      assertTrue(raw.toString(), raw.toString().startsWith("%R1P,0,0:0"));

      send(TpsDeviceCommand.getInstance().getOnCommand());
      // the angle reply may post a reading without distance first
      waitFor(() -> stations.observations.stream().anyMatch(o -> o.distance > 0));
      PolarObservation observation = stations.observations.stream().filter(o -> o.distance > 0).findFirst().get();
      assertEquals(Math.sqrt(50 * 50 + 10 * 10), observation.distance, 1e-3);
      assertEquals(90.0, observation.bearing, 1e-5);
      assertEquals(Math.toDegrees(Math.atan2(50, 10)), observation.zenithAngle, 1e-5);
    } finally {
      EventBus.getDefault().unregister(stations);
      manager.disconnect();
      station.stop();
      awaitClosedLink();
    }
  }

  @Test
  public void switchingTheLinkWhileConnectedLetsTheNewLinkConnect() throws Exception {
    TotalStation station = new TotalStation(new double[] { 1000, 2000, 50 }, new double[] { 1030, 2040, 60 });
    station.start(0);
    TpsConnectManager manager = TpsConnectManager.getInstance();
    try {
      manager.setConnectionType(DeviceLinkType.NETWORK_TCP);
      manager.sendCommandString("127.0.0.1:" + station.getPort());
      manager.setDeviceType(DeviceModel.TYPE_MODEL_TPS_SOUTH_NS10);
      assertTrue(manager.connect());
      waitFor(() -> manager.getConnectState() == ConnectListener.ConnectState.SUCCESS);

      // the old link closes, so the new one starts from a fresh state
      manager.setConnectionType(DeviceLinkType.OFFLINE);
      assertTrue(manager.connect());
    } finally {
      manager.disconnect();
      station.stop();
      awaitClosedLink();
    }
  }

  /** Lets the main looper run (the app's timers) while waiting. */
  private static void idleFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }

  /**
   * The app on a total-station controller (total-station mode), connected as a user does on the
   * connect screen the menu opens: factory and model South, link Bluetooth, the instrument picked on
   * the Bluetooth search, Connect; the host's Bluetooth socket reaches the stand-in. The launcher's
   * poll timer runs until the startup command has been sent.
   */
  public static DeviceConnectActivity connectSouthOverBluetooth(TotalStation station) throws Exception {
    ShadowBuild.setModel("ALPHA_Y");
    SystemConfig.getInstance().loadConfig();
    TpsBluetoothBridge.start(station.getPort());
    Intent intent = MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), MenuType.MENU_TYPE_TPS_DEVICE_COMMUNICATION);
    DeviceConnectActivity screen = Robolectric.buildActivity(DeviceConnectActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    ((CustomTextViewLayoutSelect) screen.findViewById(R.id.linearLayout_DeviceFactory)).selectById(FactoryType.TYPE_FACTORY_SOUTH.getCode());
    ((CustomTextViewLayoutSelect) screen.findViewById(R.id.linearLayout_ModelType)).selectById(DeviceModel.TYPE_MODEL_TPS_SOUTH.getCode());
    ((CustomTextViewLayoutSelect) screen.findViewById(R.id.linearLayout_ConnectType)).selectById(DeviceLinkType.BLUETOOTH.getCode());
    // the parameter row opens the Bluetooth search, where the instrument is found and picked
    screen.findViewById(R.id.linearLayout_ConnectParam).findViewById(R.id.linearLayout_Content).performClick();
    Intent searchIntent = shadowOf(screen).getNextStartedActivity();
    Activity search = Robolectric.buildActivity(BluetoothSearchActivity.class, searchIntent).setup().get();
    TpsBluetoothBridge.announce(search);
    shadowOf(Looper.getMainLooper()).idle();
    ((ViewGroup) search.findViewById(R.id.viewListLayoutAvailable).findViewById(R.id.linearLayout_Value)).getChildAt(0).performClick();
    shadowOf(screen).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    screen.findViewById(R.id.button_Connect).performClick();
    TpsConnectManager.getInstance().startOverTimeCheck();
    idleFor(() -> TpsConnectManager.getInstance().getConnectState() == ConnectListener.ConnectState.SUCCESS
        && TpsCommandManager.getInstance().getCommandCount() == 0);
    return screen;
  }

  /**
   * After the link is closed: waits until its reader thread has ended, then lets what it posted
   * reach the main thread. An event posted after a test's last idle is dropped with the main
   * looper's queue, and the event bus then delivers nothing on the main thread to later tests.
   */
  public static void awaitClosedLink() throws InterruptedException {
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getClass().getName().startsWith("app.device.link.") && thread.getClass().getSimpleName().equals("ReadThread")) {
        thread.join(10000);
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void southOverBluetoothFromTheConnectScreenReadsAnglesAndDistance() throws Exception {
    // target 30 m east and 40 m north of the station, 10 m higher
    TotalStation station = new TotalStation(new double[] { 1000, 2000, 50 }, new double[] { 1030, 2040, 60 });
    station.start(0);
    Stations stations = new Stations();
    EventBus.getDefault().register(stations);
    try {
      DeviceConnectActivity screen = connectSouthOverBluetooth(station);
      assertEquals(ConnectListener.ConnectState.SUCCESS, TpsConnectManager.getInstance().getConnectState());
      // the screen shows the instrument connected
      assertEquals(View.VISIBLE, screen.findViewById(R.id.button_Stop).getVisibility());

      // the timer's angle requests: Hz atan2(30, 40) = 36.8699 deg, V from the zenith atan2(50, 10) = 78.6901 deg
      idleFor(() -> !stations.bearings.isEmpty());
      BearingEvent bearing = stations.bearings.get(0);
      assertEquals(Math.toDegrees(Math.atan2(30, 40)), bearing.getOffset(), 1e-4);
      assertEquals(Math.toDegrees(Math.atan2(50, 10)), bearing.getAngle(), 1e-4);

      // a distance: sqrt(30^2 + 40^2 + 10^2) = 50.990 m
      SurveyModeManager.getInstance().startDistanceSurvey();
      idleFor(() -> !stations.observations.isEmpty());
      PolarObservation observation = stations.observations.get(0);
      assertEquals(Math.sqrt(2600), observation.distance, 1e-3);
      assertEquals(Math.toDegrees(Math.atan2(30, 40)), observation.bearing, 3e-4);
      assertEquals(Math.toDegrees(Math.atan2(50, 10)), observation.zenithAngle, 3e-4);
    } finally {
      EventBus.getDefault().unregister(stations);
      TpsConnectManager.getInstance().disconnect();
      station.stop();
      awaitClosedLink();
    }
  }

  @Test
  public void deviceSettingOpensWithTheAngleModeChoice() throws Exception {
    TotalStation station = new TotalStation(new double[] { 1000, 2000, 50 }, new double[] { 1030, 2040, 60 });
    station.start(0);
    try {
      connectSouthOverBluetooth(station);
      // angles read from the horizon (H0), as set before
      SystemConfig.getInstance().setVerticalAngleMode(AngleMode.TYPE_HORIZONTAL);
      Intent intent = MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), MenuType.MENU_TYPE_TPS_DEVICE_SETTING);
      Activity settings = Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
      shadowOf(Looper.getMainLooper()).idle();
      CustomTextViewLayoutSelect mode = settings.findViewById(R.id.layoutSelect_VerticalAngleMode);
      // the South instrument sends no DMS angles: the choice is hidden with the stored mode selected
      assertEquals(View.GONE, mode.getVisibility());
      assertEquals(AngleMode.TYPE_HORIZONTAL.getCode(), mode.getSelectedId());
      // the VPN button is a ZX receiver's only: not on a total station's page
      assertEquals(View.GONE, settings.findViewById(R.id.button_ZXVPN).getVisibility());
      // nothing to send to a South instrument: OK saves the mode and closes
      settings.findViewById(R.id.button_OK).performClick();
      assertTrue(settings.isFinishing());
      assertEquals(AngleMode.TYPE_HORIZONTAL, SystemConfig.getInstance().getVerticalAngleMode());
    } finally {
      TpsConnectManager.getInstance().disconnect();
      station.stop();
      awaitClosedLink();
    }
  }

  @Test
  public void launcherOnATotalStationControllerAsksForTheTotalStation() throws Exception {
    ShadowBuild.setModel("ALPHA_Y");
    SystemConfig.getInstance().loadConfig();
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    Robolectric.buildActivity(MainNavigationActivity.class).setup();
    // the splash runs out; the controller's own instrument link does not answer here
    List<String> started = new ArrayList<>();
    long end = System.currentTimeMillis() + 20000;
    while (!started.contains(TpsConnectWarningActivity.class.getName()) && System.currentTimeMillis() < end) {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
      for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
        started.add(next.getComponent().getClassName());
      }
    }
    assertTrue(started.toString(), started.contains(TpsConnectWarningActivity.class.getName()));
    assertTrue(started.toString(), !started.contains(ConnectWarningActivity.class.getName()));
  }
}
