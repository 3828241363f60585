package com.melvilor.device.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.melvilor.device.command.DeviceCategory;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.splash.MainMenuController;
import com.melvilor.splash.MenuType;

import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.device.tps.command.TpsDeviceCommand;
import com.melvilor.nmeaparse.FixType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
      SystemConfig.getInstance().setDeviceType(DeviceCategory.TYPE_GNSS);
    }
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
