package com.melvilor.device.tps.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CoordinateInputActivity;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.TpsAntennaSettings;
import com.melvilor.software.settings.TpsOrientationSettings;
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
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.TotalStation;
import survey.geometry.SightGroup;

@RunWith(RobolectricTestRunner.class)
public class TpsFreeStationTest {

  // the instrument's axis at E 1000, N 2000, H 50; the prism it is turned to is moved by the test
  private final double[] prism = { 1030, 2040, 60 };
  private final TotalStation station = new TotalStation(new double[] { 1000, 2000, 50 }, prism);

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
    assertTrue(manager.createProject(manager.getProjectsPath(), "Free" + System.nanoTime(), "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));

    station.start(0);
    // the connect page's steps for a total station on a TCP link
    TpsConnectManager tps = TpsConnectManager.getInstance();
    tps.setConnectionType(DeviceLinkType.NETWORK_TCP);
    tps.sendCommandString("127.0.0.1:" + station.getPort());
    tps.setDeviceType(DeviceModel.TYPE_MODEL_TPS_SOUTH_NS10);
    tps.startOverTimeCheck();
    assertTrue(tps.connect());
    waitFor(() -> tps.getConnectState() == ConnectListener.ConnectState.SUCCESS);
  }

  @After
  public void disconnect() throws Exception {
    TpsConnectManager.getInstance().disconnect();
    station.stop();
  }

  private static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  /** The next screen started, of the class given (earlier starts are passed over). */
  private static Intent started(Class<?> screen) {
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    while (intent != null && !screen.getName().equals(intent.getComponent().getClassName())) {
      intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
    return intent;
  }

  /** Add: the known point typed on the coordinate input screen. */
  private static void addKnownPoint(Activity screen, String name, double north, double east, double height) {
    screen.findViewById(R.id.button_Add).performClick();
    Intent input = started(CoordinateInputActivity.class);
    Activity entry = Robolectric.buildActivity(CoordinateInputActivity.class, input).setup().get();
    type(entry, R.id.editText_Name, name);
    type(entry, R.id.editText_North, String.valueOf(north));
    type(entry, R.id.editText_East, String.valueOf(east));
    type(entry, R.id.editText_Elevation, String.valueOf(height));
    entry.findViewById(R.id.button_OK).performClick();
    shadowOf(screen).receiveResult(input, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
  }

  /** A row picked, then its observe button: the instrument measures the prism. */
  private static void observe(Activity screen, int row) throws InterruptedException {
    GridView grid = screen.findViewById(R.id.gridView_DataList);
    grid.getAdapter().getView(row, null, grid).findViewById(R.id.grid_item_layout).performClick();
    grid.getAdapter().getView(row, null, grid).findViewById(R.id.button_Apply).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, screen.findViewById(R.id.waittingLayout).getVisibility());
    SightGroup group = (SightGroup) grid.getAdapter().getItem(row);
    waitFor(() -> group.isComplete() && screen.findViewById(R.id.waittingLayout).getVisibility() == View.GONE);
    assertTrue("point " + row + " measured", group.isComplete());
  }

  @Test
  public void freeStationFromTwoKnownPointsIsComputedSavedAndOrientsTheInstrument() throws Exception {
    // the instrument's circle reads 57.3 degrees off the grid azimuth to the first point
    request("%R1Q,2113,0:1.0");
    double prismHeight = TpsAntennaSettings.getInstance().getDistance();

    Activity screen = menuScreen(MenuType.MENU_TYPE_TPS_DEVICE_AUTO_SETUP);
    assertTrue(screen instanceof TpsFreeSetupSettingActivity);
    type(screen, R.id.editText_StationHeight, "1.5");
    // the ground marks under the prism
    addKnownPoint(screen, "K1", 2040, 1030, 60 - prismHeight);
    observe(screen, 0);
    // one known point gives no station
    screen.findViewById(R.id.button_OK).performClick();
    assertEquals(View.GONE, screen.findViewById(R.id.viewListLayout_Result).getVisibility());

    addKnownPoint(screen, "K2", 2010, 950, 55 - prismHeight);
    // the instrument turned to the second point
    prism[0] = 950;
    prism[1] = 2010;
    prism[2] = 55;
    observe(screen, 1);

    // calculate: the station is shown, OK turns to save
    screen.findViewById(R.id.button_OK).performClick();
    assertEquals(View.VISIBLE, screen.findViewById(R.id.viewListLayout_Result).getVisibility());
    assertEquals(screen.getString(R.string.button_save_apply), ((android.widget.Button) screen.findViewById(R.id.button_OK)).getText().toString());

    // save: the setup point screen stores the station, the instrument is asked to set its circle
    screen.findViewById(R.id.button_OK).performClick();
    Intent save = started(TpsSetupPointSaveActivity.class);
    Activity saver = Robolectric.buildActivity(TpsSetupPointSaveActivity.class, save).setup().get();
    saver.findViewById(R.id.button_OK).performClick();
    assertEquals(998, shadowOf(saver).getResultCode());
    shadowOf(screen).receiveResult(save, shadowOf(saver).getResultCode(), shadowOf(saver).getResultIntent());
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
    waitFor(screen::isFinishing);
    assertTrue(screen.isFinishing());

    // the instrument, still on K2, now reads the grid azimuth from the station
    double azimuth = Math.toDegrees(Math.atan2(950 - 1000, 2010 - 2000)) + 360;
    assertEquals(azimuth, horizontalReading(), 1e-4);
    TpsOrientationSettings saved = TpsOrientationSettings.getInstance();
    assertEquals(2000, saved.point.x, 1e-3);
    assertEquals(1000, saved.point.y, 1e-3);
    assertEquals(50 - 1.5, saved.point.z, 1e-3);
    assertEquals(1.5, saved.targetHeight, 1e-9);
  }

  private static Activity menuScreen(MenuType menuType) throws Exception {
    Intent intent = MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), menuType);
    return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
  }
}
