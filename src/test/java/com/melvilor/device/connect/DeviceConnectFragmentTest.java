package com.melvilor.device.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.melvilor.base.IniFile;
import com.melvilor.base.widget.CustomTextViewLayoutSelectCustom;
import com.melvilor.project.ProjectManager;
import com.melvilor.device.command.DeviceCategory;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.splash.MainMenuController;
import com.melvilor.splash.MenuType;

import com.melvilor.device.command.ConnectionManager;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.ReferenceLocation;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.device.tps.command.TpsConnectManagerStationTest;
import com.melvilor.device.tps.command.TpsDeviceCommand;
import com.melvilor.nmeaparse.FixType;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import app.device.link.ConnectListener;
import app.event.BearingEvent;
import standin.GnssReceiver;
import standin.TotalStation;

/**
 * The connect page the menu's entry starts, and its Connect button: configureConnection with the
 * chosen model, link and parameter, then startConnect (the page's own hooks, as its click runs
 * them; the pager's fragments are not attached here).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectFragmentTest {

  private final List<BearingEvent> bearings = new ArrayList<>();

  public void onEvent(BearingEvent event) {
    synchronized (bearings) {
      bearings.add(event);
    }
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }

  /** The page the menu entry's screen creates, for the device category in force. */
  private static DeviceConnectFragment menuPage(DeviceCategory category, MenuType menuType) {
    SystemConfig.getInstance().setDeviceType(category);
    Intent intent = MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), menuType);
    DeviceConnectActivity activity = Robolectric.buildActivity(DeviceConnectActivity.class, intent).create().get();
    ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager_Fragment);
    return (DeviceConnectFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
  }

  @Test
  public void receiverConnectsOverTcpAndItsPositionGoesLive() throws Exception {
    GnssReceiver receiver = new GnssReceiver(30.5, 114.25, 20.0, 4, 0, 0);
    receiver.start(0);
    DeviceConnectFragment page = menuPage(DeviceCategory.TYPE_GNSS, MenuType.MENU_TYPE_DEVICE_COMMUNICATION);
    assertFalse(page.isTpsDevice());
    // the page is shown on its screen, which sends the startup commands itself
    DeviceConnectActivity.isActive = true;
    try {
      page.configureConnection(DeviceModel.TYPE_MODEL_TX_RTK, DeviceLinkType.NETWORK_TCP,
          "127.0.0.1:" + receiver.getPort(), 115200);
      assertTrue(page.startConnect());
      LiveLocationCache live = LiveLocationCache.getInstance();
      waitFor(() -> Math.abs(live.getLatitude() - 30.5) < 1e-6);
      assertEquals(ConnectListener.ConnectState.SUCCESS, DeviceLinkManager.getInstance().getConnectState());
      assertEquals(30.5, live.getLatitude(), 1e-8);
      assertEquals(114.25, live.getLongitude(), 1e-8);
      assertEquals(FixType.FIX_TYPE_FIXED, live.getSolutionType());
    } finally {
      page.disconnectDevice();
      DeviceConnectActivity.isActive = false;
      receiver.stop();
    }
  }

  @Test
  public void receiverConsoleSendsToTheConnectedReceiverAndListsItsReply() throws Exception {
    GnssReceiver receiver = new GnssReceiver(30.5, 114.25, 20.0, 4, 0, 0);
    receiver.start(0);
    SystemConfig.getInstance().setDeviceType(DeviceCategory.TYPE_GNSS);
    Intent intent = MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), MenuType.MENU_TYPE_DEVICE_COMMUNICATION);
    DeviceConnectActivity activity = Robolectric.buildActivity(DeviceConnectActivity.class, intent).setup().get();
    ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager_Fragment);
    DeviceConnectFragment page = (DeviceConnectFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
    try {
      page.configureConnection(DeviceModel.TYPE_MODEL_TX_RTK, DeviceLinkType.NETWORK_TCP,
          "127.0.0.1:" + receiver.getPort(), 115200);
      assertTrue(page.startConnect());
      waitFor(() -> DeviceLinkManager.getInstance().getConnectState() == ConnectListener.ConnectState.SUCCESS);

      // the page's Debug button opens the console on the receiver's link
      page.getView().findViewById(R.id.button_Debug).performClick();
      Intent opened = shadowOf(activity).getNextStartedActivity();
      Activity console = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(opened.getComponent().getClassName()), opened).setup().get();
      ((EditText) console.findViewById(R.id.editText_Command)).setText("GET,MODE");
      console.findViewById(R.id.button_Send).performClick();
      ListView list = (ListView) console.findViewById(R.id.listView_DataList);
      waitFor(() -> listed(list, "#GET,MODE,ROVER*"));
      // the stand-in starts in rover mode
      assertTrue(listed(list, "#GET,MODE,ROVER*"));
    } finally {
      page.disconnectDevice();
      receiver.stop();
    }
  }

  @Test
  public void assistDeviceConnectsOverBleAndGivesTheReferencePosition() throws Exception {
    // the assist receiver's GGA: 372.5 m with a separation of 0, so 372.5 m ellipsoidal
    GnssReceiver receiver = new GnssReceiver(31.25, 121.5, 372.5, 4, 0, 0);
    receiver.start(0);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
    // the connect settings' model (the assist device speaks the TX commands)
    DeviceConnectConfig.getInstance().setModelType(DeviceModel.TYPE_MODEL_TX_RTK);
    Intent intent = MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), MenuType.MENU_TYPE_DEVICE_SETTING_COMMUNICATION);
    DeviceSettingConnectActivity activity = Robolectric.buildActivity(DeviceSettingConnectActivity.class, intent).setup().get();
    // the device picked on the Bluetooth search screen
    activity.onActivityResult(1471, Activity.RESULT_OK, new Intent().putExtra("BluetoothName", "ICE-1").putExtra("BluetoothAddress", "00:11:22:33:44:55"));
    ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager_Fragment);
    DeviceSettingConnectFragment page = (DeviceSettingConnectFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
    try (BleReceiver ble = new BleReceiver(receiver.getPort())) {
      page.getView().findViewById(R.id.button_Connect).performClick();
      ble.attach(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
      waitFor(() -> ConnectionManager.getInstance().getConnectState() == ConnectListener.ConnectState.SUCCESS
          && ReferenceLocation.getInstance().isValid());
      assertEquals(ConnectListener.ConnectState.SUCCESS, ConnectionManager.getInstance().getConnectState());
      assertEquals(31.25, ReferenceLocation.getInstance().getLatitude(), 1e-8);
      assertEquals(121.5, ReferenceLocation.getInstance().getLongitude(), 1e-8);
      // no pole on the assist device: its height is the reported one
      assertEquals(372.5, ReferenceLocation.getInstance().getBlhCoord().getHeight(), 1e-6);
      // the page shows the link as up: the waiting layout gone, Stop in place of Connect
      waitFor(() -> activity.findViewById(R.id.waittingLayout).getVisibility() == View.GONE);
      assertEquals(View.GONE, activity.findViewById(R.id.waittingLayout).getVisibility());
      assertEquals(View.VISIBLE, page.getView().findViewById(R.id.button_Stop).getVisibility());
      assertEquals(View.GONE, page.getView().findViewById(R.id.button_Connect).getVisibility());
    } finally {
      page.stopConnect();
      receiver.stop();
    }
  }

  /**
   * The receiver stand-in seen over BLE: one GATT characteristic (fff1, the ICEGPS link's write and
   * notify one) whose writes go to the stand-in's TCP port and whose notifications carry what it
   * sends back.
   */
  private static class BleReceiver implements AutoCloseable {
    private final Socket socket;

    BleReceiver(int port) throws IOException {
      socket = new Socket(InetAddress.getLoopbackAddress(), port);
    }

    /** The GATT the app opened to the device: its services offered, then the link comes up. */
    void attach(BluetoothDevice device) {
      BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
      ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
      BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
          BluetoothGattService.SERVICE_TYPE_PRIMARY);
      BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
          BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
          BluetoothGattCharacteristic.PERMISSION_WRITE);
      data.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
          BluetoothGattDescriptor.PERMISSION_WRITE));
      service.addCharacteristic(data);
      shadowGatt.addDiscoverableService(service);
      BluetoothGattCallback app = shadowGatt.getGattCallback();
      shadowGatt.setGattCallback(new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
          app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
          app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
          app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
          try {
            socket.getOutputStream().write(characteristic.getValue());
          } catch (IOException e) {
            throw new AssertionError(e);
          }
          app.onCharacteristicWrite(g, characteristic, status);
        }
      });
      Thread notifier = new Thread(() -> {
        byte[] buffer = new byte[512];
        try {
          for (int n = socket.getInputStream().read(buffer); n > 0; n = socket.getInputStream().read(buffer)) {
            data.setValue(Arrays.copyOf(buffer, n));
            app.onCharacteristicChanged(gatt, data);
          }
        } catch (IOException e) {
          // closed
        }
      });
      notifier.setDaemon(true);
      notifier.start();
      shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    @Override
    public void close() throws IOException {
      socket.close();
    }
  }

  /** Whether a listed chunk of what the device sent holds the text. */
  private static boolean listed(ListView list, String text) {
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (String.valueOf(list.getAdapter().getItem(i)).contains(text)) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void demoLinkStreamsTheFixItIsGiven() throws Exception {
    DeviceConnectFragment page = menuPage(DeviceCategory.TYPE_GNSS, MenuType.MENU_TYPE_DEVICE_COMMUNICATION);
    DeviceConnectActivity.isActive = true;
    try {
      // DemoActivity's "lat,lon,height,heading,speed,fix quality"
      page.configureConnection(DeviceModel.TYPE_MODEL_TX_RTK, DeviceLinkType.DEMO, "31.25,121.5,15.0,0,0,5", 115200);
      assertTrue(page.startConnect());
      LiveLocationCache live = LiveLocationCache.getInstance();
      waitFor(() -> Math.abs(live.getLatitude() - 31.25) < 1e-6);
      assertEquals(31.25, live.getLatitude(), 1e-7);
      assertEquals(121.5, live.getLongitude(), 1e-7);
      assertEquals(FixType.FIX_TYPE_FRTK, live.getSolutionType());
    } finally {
      page.disconnectDevice();
      DeviceConnectActivity.isActive = false;
    }
  }

  @Test
  public void totalStationConnectsReadsItsAnglesAndAnswersTheConsole() throws Exception {
    // target 100 m east and 100 m north of the station, 10 m up
    TotalStation station = new TotalStation(new double[] {1000, 2000, 50}, new double[] {1100, 2100, 60});
    station.start(0);
    DeviceConnectFragment page = menuPage(DeviceCategory.TYPE_TPS, MenuType.MENU_TYPE_TPS_DEVICE_COMMUNICATION);
    assertTrue(page.isTpsDevice());
    EventBus.getDefault().register(this);
    try {
      page.configureConnection(DeviceModel.TYPE_MODEL_TPS_SOUTH_NS10, DeviceLinkType.NETWORK_TCP,
          "127.0.0.1:" + station.getPort(), 115200);
      assertTrue(page.startConnect());
      waitFor(() -> TpsConnectManager.getInstance().getConnectState() == ConnectListener.ConnectState.SUCCESS);
      assertEquals(ConnectListener.ConnectState.SUCCESS, TpsConnectManager.getInstance().getConnectState());

      TpsConnectManager.getInstance().sendText(TpsDeviceCommand.getInstance().getMeasureCommand() + "\r\n");
      waitFor(() -> count() >= 1);
      assertEquals(45.0, last().getAzimuth(), 1e-6);

      // the raw I/O console: a typed request goes out and the instrument's reply is listed
      DebugTpsIoDataActivity console = Robolectric.buildActivity(DebugTpsIoDataActivity.class).setup().get();
      ((EditText) console.findViewById(R.id.editText_Command)).setText("%R1Q,2023,0:");
      console.findViewById(R.id.button_Send).performClick();
      ListView list = (ListView) console.findViewById(R.id.listView_DataList);
      waitFor(() -> list.getAdapter().getCount() > 0);
      assertTrue(String.valueOf(list.getAdapter().getItem(0)).startsWith("%R1P,0,0:0,"));
    } finally {
      EventBus.getDefault().unregister(this);
      page.disconnectDevice();
      station.stop();
      TpsConnectManagerStationTest.awaitClosedLink();
      SystemConfig.getInstance().setDeviceType(DeviceCategory.TYPE_GNSS);
    }
  }

  @Test
  public void tpsConsoleListsTheSavedCustomCommands() {
    IniFile saved = new IniFile();
    saved.setString("Battery", "GET,BATTERY\r\n");
    saved.save(ProjectManager.getInstance().getDataPath() + "/commandTpsCustomList.ini");
    DebugTpsIoDataActivity console = Robolectric.buildActivity(DebugTpsIoDataActivity.class).setup().get();
    CustomTextViewLayoutSelectCustom commands = console.findViewById(R.id.layoutSelectCustom_Command);
    assertEquals("Battery", commands.getLabel(commands.getCount() - 1));
  }

  private int count() {
    synchronized (bearings) {
      return bearings.size();
    }
  }

  private BearingEvent last() {
    synchronized (bearings) {
      return bearings.get(bearings.size() - 1);
    }
  }
}
