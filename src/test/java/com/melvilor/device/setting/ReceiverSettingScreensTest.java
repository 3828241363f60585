package com.melvilor.device.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alpha.surpro.R;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.connect.DeviceConnectActivity;
import com.melvilor.splash.MainMenuController;
import com.melvilor.splash.MenuType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.device.link.ConnectListener;
import app.event.ActivationCode;
import app.event.ResultEvent;
import de.greenrobot.event.EventBus;
import standin.GnssReceiver;

@RunWith(RobolectricTestRunner.class)
public class ReceiverSettingScreensTest {

  private GnssReceiver receiver;

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }

  /** What the receiver answers to "GET,<key>", asked over a second connection. */
  private String ask(String key) throws Exception {
    try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), receiver.getPort())) {
      socket.setSoTimeout(3000);
      OutputStream out = socket.getOutputStream();
      out.write(("GET," + key + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
      out.flush();
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        if (line.startsWith("#GET," + key + ",")) {
          return line.substring(6 + key.length()).replaceAll("\\*.*", "");
        }
      }
      return null;
    }
  }

  @Before
  public void connect() throws Exception {
    receiver = new GnssReceiver(30.5, 114.25, 20.0, 4, 0, 0);
    receiver.start(0);
    // the connect page's own steps, with its screen shown
    DeviceConnectActivity.isActive = true;
    DeviceLinkManager.getInstance().setConnectionTypeWithFlags(DeviceLinkType.NETWORK_TCP, 115200);
    DeviceLinkManager.getInstance().setDeviceType(DeviceModel.TYPE_MODEL_TX_RTK);
    DeviceLinkManager.getInstance().sendSetting("127.0.0.1:" + receiver.getPort());
    assertTrue(DeviceLinkManager.getInstance().connect());
    // connected, with the startup queries queued for the screen's command overlay
    waitFor(() -> DeviceLinkManager.getInstance().getConnectState() == ConnectListener.ConnectState.SUCCESS
        && NtripCommandSender.getInstance().getCommandCount() > 0);
    DeviceConnectActivity.isActive = false;
  }

  @After
  public void disconnect() throws Exception {
    DeviceLinkManager.getInstance().disconnect();
    receiver.stop();
  }

  /** The screen the menu entry starts for the receiver in force. */
  private static Activity menuScreen(MenuType menuType) {
    Intent intent = MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), menuType);
    return Robolectric.buildActivity((Class<? extends Activity>) toClass(intent), intent).setup().get();
  }

  private static Class<?> toClass(Intent intent) {
    try {
      return Class.forName(intent.getComponent().getClassName());
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void baseStaticAndRoverApplyTheirModeToTheReceiver() throws Exception {
    menuScreen(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE).findViewById(R.id.button_Apply).performClick();
    waitFor(() -> "BASE".equals(receiverMode()));
    assertEquals("BASE", ask("MODE"));

    menuScreen(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_STATIC).findViewById(R.id.button_Start).performClick();
    waitFor(() -> "STATIC".equals(receiverMode()));
    assertEquals("STATIC", ask("MODE"));

    menuScreen(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER).findViewById(R.id.button_Apply).performClick();
    waitFor(() -> "ROVER".equals(receiverMode()));
    assertEquals("ROVER", ask("MODE"));
  }

  @Test
  public void resetAsksFirstThenRestoresTheReceiverDefaults() throws Exception {
    menuScreen(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE).findViewById(R.id.button_Apply).performClick();
    waitFor(() -> "BASE".equals(receiverMode()));
    assertEquals("BASE", ask("MODE"));

    // the launcher's 1 s timer sends the queued commands
    DeviceLinkManager.getInstance().initContext(RuntimeEnvironment.getApplication());
    Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
    assertNull(MainMenuController.buildMenuIntent(menu, MenuType.MENU_TYPE_DEVICE_RESET));
    assertEquals("nothing is sent before the prompt is confirmed", "BASE", ask("MODE"));
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
    waitFor(() -> "ROVER".equals(receiverMode()));
    assertEquals("ROVER", ask("MODE"));
  }

  private final List<ActivationCode> results = new ArrayList<>();

  public void onEvent(ResultEvent event) {
    synchronized (results) {
      results.add(event.getResult());
    }
  }

  @Test
  public void registrationCodeIsRefusedAndTheExpiryStays() throws Exception {
    String expiry = ask("EXPIREDATE");
    EventBus.getDefault().register(this);
    try {
      Activity register = menuScreen(MenuType.MENU_TYPE_DEVICE_REGISTER);
      ((EditText) register.findViewById(R.id.edit_reg_input)).setText("0123456789ABCDEF");
      register.findViewById(R.id.button_Activation).performClick();
      waitFor(() -> {
        synchronized (results) {
          return !results.isEmpty();
        }
      });
    } finally {
      EventBus.getDefault().unregister(this);
    }
    assertEquals(ActivationCode.CODE_ACTIVATION_FAILED, results.get(0));
    assertEquals(expiry, ask("EXPIREDATE"));
  }

  private String receiverMode() {
    try {
      return ask("MODE");
    } catch (Exception e) {
      return null;
    }
  }
}
