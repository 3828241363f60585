package com.melvilor.device.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.IniFile;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomHexInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.connect.DeviceConnectActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.splash.MainMenuController;
import com.melvilor.splash.MenuType;
import com.melvilor.testutil.Finger;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.device.link.ConnectListener;
import app.survey.config.DataLinkType;
import app.survey.config.RtkConfig;
import standin.FirmwareServer;
import standin.GnssReceiver;

/**
 * The receiver's information screen and the parameter screens the work-mode screens open (presets,
 * radio channel tables, APN operators, PPK recording) and static recording, for the TX receiver,
 * connected to the receiver stand-in over the TCP link as the connect page does it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverInformationScreensTest {

  private GnssReceiver receiver;

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 60000;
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
    // the connect page the menu entry starts, shown while it connects
    Intent page = MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), MenuType.MENU_TYPE_DEVICE_COMMUNICATION);
    ActivityController<DeviceConnectActivity> connectPage = Robolectric.buildActivity(DeviceConnectActivity.class, page).create();
    DeviceConnectActivity.isActive = true;
    DeviceLinkManager.getInstance().setConnectionTypeWithFlags(DeviceLinkType.NETWORK_TCP, 115200);
    DeviceLinkManager.getInstance().setDeviceType(DeviceModel.TYPE_MODEL_TX_RTK);
    DeviceLinkManager.getInstance().sendSetting("127.0.0.1:" + receiver.getPort());
    assertTrue(DeviceLinkManager.getInstance().connect());
    waitFor(() -> DeviceLinkManager.getInstance().getConnectState() == ConnectListener.ConnectState.SUCCESS
        && NtripCommandSender.getInstance().getCommandCount() > 0);
    DeviceConnectActivity.isActive = false;
    // the connect page's command overlay sends the startup commands
    NtripCommandSender.getInstance().startSending();
    DeviceLinkManager.getInstance().initContext(RuntimeEnvironment.getApplication());
    // and keeps the page until they have ended; then Back closes it, so no earlier test's page
    // hears this connection and counts down the commands' timeouts too
    waitFor(() -> NtripCommandSender.getInstance().getCommandCount() == 0);
    connectPage.destroy();
  }

  @After
  public void disconnect() throws Exception {
    DeviceLinkManager.getInstance().disconnect();
    receiver.stop();
    // hand the bus the events still queued: Robolectric drops them before the next test, which
    // would leave the bus's main thread poster waiting on them for the rest of the class
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static Activity menuScreen(MenuType menuType) {
    Intent intent = MainMenuController.buildMenuIntent(RuntimeEnvironment.getApplication(), menuType);
    try {
      @SuppressWarnings("unchecked")
      Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      return Robolectric.buildActivity(screen, intent).setup().get();
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  private static void texts(View view, List<String> out) {
    if (view instanceof TextView) {
      out.add(((TextView) view).getText().toString());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
        texts(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  @Test
  public void informationShowsWhatTheConnectQueryRead() throws Exception {
    String serial = ask("SERIAL");
    // the startup commands read the receiver's settings (GET,ALL)
    waitFor(() -> DeviceManager.getInstance().deviceInfo.stationCode.startsWith(serial)
        && !DeviceManager.getInstance().deviceInfo.baseInfo.pointName.isEmpty());
    assertTrue(DeviceManager.getInstance().deviceInfo.stationCode.startsWith(serial));

    Activity information = menuScreen(MenuType.MENU_TYPE_DEVICE_INFORMATION);
    List<String> shown = new ArrayList<>();
    texts(information.findViewById(R.id.linearLayout_BasicInfo), shown);
    assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.startsWith(serial)));
    // the antenna's radius and height, read in mm and shown in mm
    List<String> antenna = new ArrayList<>();
    texts(information.findViewById(R.id.linearLayout_Antenna), antenna);
    assertTrue(antenna.toString(), antenna.contains("R:77.5 mm") && antenna.contains("H:65.9 mm"));
  }

  /** The work-mode editor the manage screen starts for "Add", filled in and confirmed. */
  private static void addPreset(DeviceWorkModeConfigManageActivity manage, String name, String cutAngle) {
    manage.findViewById(R.id.button_Add).performClick();
    ShadowActivity.IntentForResult add = shadowOf(manage).getNextStartedActivityForResult();
    EditDeviceWorkModeConfigActivity edit =
        Robolectric.buildActivity(EditDeviceWorkModeConfigActivity.class, add.intent).setup().get();
    ((EditText) edit.findViewById(R.id.editText_Name)).setText(name);
    ((CustomTextViewLayoutSelectEdit) edit.findViewById(R.id.editText_RoverCutAngle)).acceptText(cutAngle);
    edit.findViewById(R.id.button_OK).performClick();
    assertEquals(998, shadowOf(edit).getResultCode());
    shadowOf(manage).receiveResult(add.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
  }

  @Test
  public void roverPresetIsSavedOpenedAndApplied() throws Exception {
    Activity rover = menuScreen(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
    rover.findViewById(R.id.linearLayout_BasicInfo).findViewById(R.id.imageButton_Right).performClick();
    ShadowActivity.IntentForResult presets = shadowOf(rover).getNextStartedActivityForResult();
    DeviceWorkModeConfigManageActivity manage =
        Robolectric.buildActivity(DeviceWorkModeConfigManageActivity.class, presets.intent).setup().get();
    WorkModeConfigManager manager = WorkModeConfigManager.getInstance();
    int count = manager.getCount();
    addPreset(manage, "Low", "5");
    addPreset(manage, "High", "25");
    assertEquals(count + 2, manager.getCount());
    assertEquals("High", manager.getItem(count + 1).title);

    // opening "High" hands its index back to the rover screen, which takes its parameters
    manage.openItem(count + 1);
    assertEquals(998, shadowOf(manage).getResultCode());
    shadowOf(rover).receiveResult(presets.intent, 998, shadowOf(manage).getResultIntent());
    rover.findViewById(R.id.button_Apply).performClick();
    waitFor(() -> {
      try {
        return ask("ROVER").startsWith("25,");
      } catch (Exception e) {
        return false;
      }
    });
    assertTrue(ask("ROVER"), ask("ROVER").startsWith("25,"));

    // a preset added after one is deleted gets an index of its own
    int high = manager.getItem(count + 1).configIndex;
    manager.removeItem(count);
    RtkConfig other = new RtkConfig();
    other.title = "Other";
    assertTrue(manager.save(other));
    assertTrue(other.configIndex != high);
    assertEquals("High", manager.getParam(high).title);
  }

  private static View imageButton(View view) {
    if (view instanceof ImageButton) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
        View found = imageButton(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  public void radioChannelTableIsAddedChosenAndSentToTheReceiver() throws Exception {
    // the data-link screens start the default channel screen without extras
    RadioDefaultSettingActivity channels = Robolectric.buildActivity(RadioDefaultSettingActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), RadioDefaultSettingActivity.class)).setup().get();
    imageButton(channels.findViewById(R.id.linearLayout_Title)).performClick();
    ShadowActivity.IntentForResult tables = shadowOf(channels).getNextStartedActivityForResult();
    RadioChannelManageActivity manage =
        Robolectric.buildActivity(RadioChannelManageActivity.class, tables.intent).setup().get();

    manage.findViewById(R.id.button_Add).performClick();
    ShadowActivity.IntentForResult add = shadowOf(manage).getNextStartedActivityForResult();
    EditRadioChannelActivity edit = Robolectric.buildActivity(EditRadioChannelActivity.class, add.intent).setup().get();
    ((EditText) edit.findViewById(R.id.editText_Name)).setText("Site");
    int[] ids = {R.id.editText_Channel0, R.id.editText_Channel1, R.id.editText_Channel2, R.id.editText_Channel3,
        R.id.editText_Channel4, R.id.editText_Channel5, R.id.editText_Channel6, R.id.editText_Channel7,
        R.id.editText_Channel8};
    for (int i = 0; i < ids.length; ++i) {
      ((EditText) edit.findViewById(ids[i])).setText(String.valueOf(450.125 + i));
    }
    edit.findViewById(R.id.button_OK).performClick();
    assertEquals(998, shadowOf(edit).getResultCode());
    shadowOf(manage).receiveResult(add.intent, 998, shadowOf(edit).getResultIntent());

    int last = RadioChannelManager.getInstance().getChannelCount() - 1;
    assertEquals("Site", RadioChannelManager.getInstance().getChannel(last).name);
    manage.openItem(last);
    assertEquals(998, shadowOf(manage).getResultCode());
    shadowOf(channels).receiveResult(tables.intent, 998, shadowOf(manage).getResultIntent());

    channels.findViewById(R.id.button_OK).performClick();
    waitFor(() -> {
      try {
        return ask("RADIO_CHANNEL").startsWith("451.125|");
      } catch (Exception e) {
        return false;
      }
    });
    // channels 1 to 8 (the TX receiver numbers them from 1)
    assertEquals("451.125|452.125|453.125|454.125|455.125|456.125|457.125|458.125", ask("RADIO_CHANNEL"));
  }

  /** A user channel table (numbered from 256) is ticked by a long press and goes by the batch delete. */
  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void aUserChannelTableIsTickedAndDeletedInABatch() throws Exception {
    RadioChannel site = new RadioChannel();
    site.parseFrom("Site,450.125,451.125,452.125,453.125");
    RadioChannelManager.getInstance().addChannel(site);
    int count = RadioChannelManager.getInstance().getChannelCount();
    RadioChannelManageActivity manage = Robolectric.buildActivity(RadioChannelManageActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), RadioChannelManageActivity.class)).setup().get();
    View window = manage.getWindow().getDecorView();
    // the user scrolls down to the last table
    ((android.widget.GridView) manage.findViewById(R.id.gridView_DataList)).setSelection(count - 1);
    shadowOf(Looper.getMainLooper()).idle();

    Finger.longPress(window, Finger.find(window, "Site"));
    Finger.tap(window, Finger.find(manage.findViewById(R.id.linearLayout_Batch), "Delete"));
    View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    Finger.tap(dialog, Finger.find(dialog, "OK"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(count - 1, RadioChannelManager.getInstance().getChannelCount());
  }

  @Test
  public void apnOperatorIsAddedAndFillsTheNetworkLink() throws Exception {
    // the rover screen's network data link editor
    Intent link = new Intent(RuntimeEnvironment.getApplication(), EditRoverDataLinkParamActivity.class);
    link.putExtra("EditConnectMode", true);
    link.putExtra("DataLinkType", DataLinkType.Network.getCode());
    link.putExtra("NetworkParam", DeviceManager.getInstance().rtkConfig.linkSettings.baseSettings.toString());
    EditRoverDataLinkParamActivity editor = Robolectric.buildActivity(EditRoverDataLinkParamActivity.class, link).setup().get();
    editor.findViewById(R.id.linearLayout_APN).findViewById(R.id.imageButton_Right).performClick();
    ShadowActivity.IntentForResult operators = shadowOf(editor).getNextStartedActivityForResult();
    ApnOperatorManageActivity manage =
        Robolectric.buildActivity(ApnOperatorManageActivity.class, operators.intent).setup().get();

    manage.findViewById(R.id.button_Add).performClick();
    ShadowActivity.IntentForResult add = shadowOf(manage).getNextStartedActivityForResult();
    EditApnOperatorItemActivity item = Robolectric.buildActivity(EditApnOperatorItemActivity.class, add.intent).setup().get();
    ((EditText) item.findViewById(R.id.editText_Name)).setText("Field SIM");
    ((EditText) item.findViewById(R.id.editText_APN_Name)).setText("field.apn");
    ((EditText) item.findViewById(R.id.editText_APN_User)).setText("surveyor");
    ((EditText) item.findViewById(R.id.editText_APN_Password)).setText("secret");
    item.findViewById(R.id.button_OK).performClick();
    assertEquals(998, shadowOf(item).getResultCode());
    shadowOf(manage).receiveResult(add.intent, 998, shadowOf(item).getResultIntent());

    int last = ApnOperatorManager.getInstance().getCount() - 1;
    manage.openItem(last);
    assertEquals(998, shadowOf(manage).getResultCode());
    shadowOf(editor).receiveResult(operators.intent, 998, shadowOf(manage).getResultIntent());
    assertEquals("field.apn", ((EditText) editor.findViewById(R.id.editText_APN_Name)).getText().toString());
    assertEquals("surveyor", ((EditText) editor.findViewById(R.id.editText_APN_User)).getText().toString());
    assertEquals("secret", ((EditText) editor.findViewById(R.id.editText_APN_Password)).getText().toString());
  }

  @Test
  public void basePpkRecordingParametersReachTheReceiver() throws Exception {
    Activity base = menuScreen(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
    base.findViewById(R.id.linearLayout_PPK).findViewById(R.id.linearLayout_Content).performClick();
    ShadowActivity.IntentForResult ppk = shadowOf(base).getNextStartedActivityForResult();
    EditPPKRecordParamActivity edit = Robolectric.buildActivity(EditPPKRecordParamActivity.class, ppk.intent).setup().get();
    ((CheckBox) edit.findViewById(R.id.checkButton_PPK)).setChecked(true);
    ((EditText) edit.findViewById(R.id.editText_PPKPointName)).setText("PK01");
    ((CustomTextViewLayoutSelect) edit.findViewById(R.id.layoutSelect_PPKRecordInterval)).selectById(5000);
    edit.findViewById(R.id.button_OK).performClick();
    assertEquals(998, shadowOf(edit).getResultCode());
    shadowOf(base).receiveResult(ppk.intent, 998, shadowOf(edit).getResultIntent());

    base.findViewById(R.id.button_Apply).performClick();
    waitFor(() -> {
      try {
        return "ENABLE".equals(ask("RECORD"));
      } catch (Exception e) {
        return false;
      }
    });
    assertEquals("PK01", ask("MARKER_NAME"));
    // the interval goes out in milliseconds
    assertEquals("5000", ask("RECORD_INTERVAL"));
    assertEquals("ENABLE", ask("RECORD"));
  }

  @Test
  public void staticRecordingFromTheFunctionKeyStartsOnTheReceiver() throws Exception {
    String serial = ask("SERIAL");
    waitFor(() -> DeviceManager.getInstance().deviceInfo.stationCode.startsWith(serial));
    // a survey screen's function key, with the rover screen shown
    Activity rover = menuScreen(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
    FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_DEVICE_STATIC_RECORD.getId());
    Intent started = shadowOf(rover).getNextStartedActivity();
    assertEquals(RecordStaticDataActivity.class.getName(), started.getComponent().getClassName());
    RecordStaticDataActivity record = Robolectric.buildActivity(RecordStaticDataActivity.class, started).setup().get();
    ((EditText) record.findViewById(R.id.editText_Name)).setText("ST01");
    record.findViewById(R.id.button_Start).performClick();
    waitFor(() -> {
      try {
        return ask("STATIC").contains(",ST01,");
      } catch (Exception e) {
        return false;
      }
    });
    assertTrue(ask("STATIC"), ask("STATIC").contains(",ST01,"));
    assertEquals("STATIC", ask("MODE"));
  }

  @Test
  public void functionCodeTypedOnTheKeypadGoesToTheReceiver() throws Exception {
    Activity register = menuScreen(MenuType.MENU_TYPE_DEVICE_FUNCTION_REGISTER);
    CustomHexInputView code = register.findViewById(R.id.edit_auth_code);
    for (int key : new int[] {R.id.btn_hex_a, R.id.btn_hex_1, R.id.btn_hex_f, R.id.btn_hex_0, R.id.btn_hex_c}) {
      code.findViewById(key).performClick();
    }
    assertEquals("A1F0C", code.getValue(false));
    ShadowToast.reset();
    register.findViewById(R.id.button_Activation).performClick();
    // the receiver checks the code with its maker, which is not here: it refuses it
    String failed = register.getString(R.string.string_prompt_device_register_failed);
    waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(failed, ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void newVersionFindsTheNewerFirmwareOnTheServerOfTheSetting() throws Exception {
    String serial = ask("SERIAL");
    waitFor(() -> DeviceManager.getInstance().deviceInfo.stationCode.startsWith(serial));
    // the server keeps 1.2.0 for the product: the serial's first four characters and the app's suffix
    File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "firmware");
    folder.mkdirs();
    Files.write(new File(folder, serial.substring(0, 4) + "_YC_1.2.0.bin").toPath(), new byte[] {1, 2, 3});
    Files.write(new File(folder, serial.substring(0, 4) + "_YC_1.2.0.txt").toPath(), "Faster fix".getBytes(StandardCharsets.UTF_8));
    FirmwareServer firmware = new FirmwareServer(folder);
    firmware.start(0);
    try {
      String settings = ProjectManager.getInstance().getConfigPath() + "/ConfigDeviceSettings.ini";
      IniFile ini = new IniFile();
      ini.load(settings);
      ini.setString("[FirmwareServerAddress]", "http://127.0.0.1:" + firmware.getPort());
      ini.save(settings);

      Activity information = menuScreen(MenuType.MENU_TYPE_DEVICE_INFORMATION);
      information.findViewById(R.id.button_New_Version).performClick();
      Intent[] update = new Intent[1];
      // the receiver runs 1.0.0, numbered 100: 1.2.0 (120) is newer, so its update screen opens
      // (after the command-send screen that the connection may start first)
      waitFor(() -> (update[0] = shadowOf(information).getNextStartedActivity()) != null
          && DeviceUpdateActivity_TX.class.getName().equals(update[0].getComponent().getClassName()));
      assertEquals(DeviceUpdateActivity_TX.class.getName(), update[0].getComponent().getClassName());
      assertEquals("120", update[0].getStringExtra("Version"));
      assertEquals("Faster fix", update[0].getStringExtra("UpdateInfo"));
    } finally {
      firmware.stop();
    }
  }

  @Test
  public void presetsAreExportedToAFileAndImportedBack() throws Exception {
    Activity rover = menuScreen(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
    rover.findViewById(R.id.linearLayout_BasicInfo).findViewById(R.id.imageButton_Right).performClick();
    ShadowActivity.IntentForResult presets = shadowOf(rover).getNextStartedActivityForResult();
    DeviceWorkModeConfigManageActivity manage =
        Robolectric.buildActivity(DeviceWorkModeConfigManageActivity.class, presets.intent).setup().get();
    WorkModeConfigManager manager = WorkModeConfigManager.getInstance();
    int count = manager.getCount();
    addPreset(manage, "Hill", "15");
    String hill = manager.getItem(count).toString();

    // Export: the file picker hands back the file the user named
    File file = new File(ProjectManager.getInstance().getExportPath(), "presets.txt");
    file.getParentFile().mkdirs();
    manage.findViewById(R.id.button_Export).performClick();
    ShadowActivity.IntentForResult export = shadowOf(manage).getNextStartedActivityForResult();
    assertEquals(FileSelectActivity.class.getName(), export.intent.getComponent().getClassName());
    shadowOf(manage).receiveResult(export.intent, 998, new Intent().putExtra("RootPath", file.getPath()));
    // one preset a line, beginning with its name
    List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    assertEquals(count + 1, lines.size());
    assertTrue(lines.get(count), lines.get(count).startsWith("Hill;"));

    // deleted, then imported from the file: the same preset is back
    manage.deleteItem(count);
    assertEquals(count, manager.getCount());
    manage.findViewById(R.id.button_Import).performClick();
    ShadowActivity.IntentForResult open = shadowOf(manage).getNextStartedActivityForResult();
    shadowOf(manage).receiveResult(open.intent, 998, new Intent().putExtra("RootPath", file.getPath()));
    assertEquals(count + 1, manager.getCount());
    assertEquals(hill, manager.getItem(count).toString());
  }
}
