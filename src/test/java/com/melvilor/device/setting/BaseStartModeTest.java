package com.melvilor.device.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.connect.DeviceConnectActivity;
import com.melvilor.splash.MainMenuController;
import com.melvilor.splash.MenuType;
import com.melvilor.testutil.Finger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.device.link.ConnectListener;
import app.event.EventPoster;
import app.survey.config.DataLinkType;
import standin.GnssReceiver;

/** The base mode screen's Start mode with the TX receiver stand-in, by finger on a 720x1280 phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BaseStartModeTest {

  private GnssReceiver receiver;

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }

  /** The receiver's stored BASE record (name,interval,limit,position,protocol,start,...), asked over a second connection. */
  private String receiverBase() {
    try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), receiver.getPort())) {
      socket.setSoTimeout(3000);
      OutputStream out = socket.getOutputStream();
      out.write("GET,BASE\r\n".getBytes(StandardCharsets.ISO_8859_1));
      out.flush();
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        if (line.startsWith("#GET,BASE,")) {
          return line.substring(10).replaceAll("\\*.*", "");
        }
      }
    } catch (Exception e) {
      return null;
    }
    return null;
  }

  private static Activity menuScreen(MenuType menuType) throws Exception {
    Intent intent = MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), menuType);
    Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    return Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).get();
  }

  @After
  public void disconnect() throws Exception {
    DeviceLinkManager.getInstance().disconnect();
    receiver.stop();
  }

  @Test
  public void startModeOffersSingleAndRepeatAndRepeatReachesTheReceiver() throws Exception {
    receiver = new GnssReceiver(30.5, 114.25, 20.0, 4, 0, 0);
    receiver.start(0);
    // the connect page's own steps, then its startup queries (GET,ALL) read to the FEATURES reply
    DeviceConnectActivity.isActive = true;
    DeviceLinkManager.getInstance().setConnectionTypeWithFlags(DeviceLinkType.NETWORK_TCP, 115200);
    DeviceLinkManager.getInstance().setDeviceType(DeviceModel.TYPE_MODEL_TX_RTK);
    DeviceLinkManager.getInstance().sendSetting("127.0.0.1:" + receiver.getPort());
    assertTrue(DeviceLinkManager.getInstance().connect());
    waitFor(() -> DeviceLinkManager.getInstance().getConnectState() == ConnectListener.ConnectState.SUCCESS
        && NtripCommandSender.getInstance().getCommandCount() > 0);
    DeviceConnectActivity.isActive = false;
    menuScreen(MenuType.MENU_TYPE_DEVICE_COMMUNICATION);
    EventPoster.postLock(true);
    waitFor(() -> DeviceManager.getInstance().rtkConfig.linkSettings.supportedModes.contains(DataLinkType.UHF));
    assertTrue(receiverBase().contains(",SINGLE,"));

    Activity base = menuScreen(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
    Finger.tapText(base, "Start mode");
    ShadowActivity.IntentForResult opened = shadowOf(base).getNextStartedActivityForResult();
    assertEquals(CustomInputActivity.class.getName(), opened.intent.getComponent().getClassName());
    CustomInputActivity list = Robolectric.buildActivity(CustomInputActivity.class, opened.intent).setup().windowFocusChanged(true).get();
    View items = list.findViewById(R.id.list_items);
    Finger.find(items, "Single point start");
    Finger.tap(list.getWindow().getDecorView(), Finger.find(items, "Repeat station start"));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    shadowOf(base).receiveResult(opened.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();

    // the summary is rebuilt for a repeat start at the receiver's base (30.5 N, 114.25 E, 20 m):
    // 0.5° is 30', 0.25° is 15', and the mark lies the base antenna's 1.8 m below: 20 - 1.8 = 18.2
    View summary = base.findViewById(R.id.linearLayout_BaseStartPosition);
    assertEquals("Lat:N30°30′00″", Finger.find(summary, "Lat:").getText().toString());
    assertEquals("Lon:E114°15′00″", Finger.find(summary, "Lon:").getText().toString());
    assertEquals("Alt:18.2m", Finger.find(summary, "Alt:").getText().toString());

    Finger.tapText(base, "Apply");
    waitFor(() -> {
      String record = receiverBase();
      return record != null && record.contains(",REPEAT,");
    });
    assertEquals("REPEAT", receiverBase().split(",")[5]);
  }
}
