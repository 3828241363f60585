package com.melvilor.device.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alpha.surpro.R;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.connect.DeviceConnectActivity;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.ntrip.EditServerItemActivity;
import com.melvilor.device.ntrip.NtripClient;
import com.melvilor.device.ntrip.NtripTcpClient;
import com.melvilor.device.ntrip.ServerIPManageActivity;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.splash.MainMenuController;
import com.melvilor.splash.MenuType;
import com.melvilor.survey.record.TextBasePointSurveyActivity;
import com.melvilor.testutil.Finger;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.device.link.ConnectListener;
import app.event.ActivationCode;
import app.event.EventPoster;
import app.event.ResultEvent;
import app.survey.config.AntennaType;
import app.survey.config.DataLinkType;
import app.survey.config.NtripConfig;
import app.survey.config.StartUpMode;
import de.greenrobot.event.EventBus;
import standin.GnssReceiver;
import standin.NtripCaster;

@RunWith(RobolectricTestRunner.class)
public class ReceiverSettingScreensTest {

  private GnssReceiver receiver;

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 40000;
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
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void baseAppliesItsModeByAFingersTapOnAPhoneSizedScreen() throws Exception {
    Finger.tapText(menuScreen(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE), "Apply");
    waitFor(() -> "BASE".equals(receiverMode()));
    assertEquals("BASE", ask("MODE"));
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void baseStartModeOffersSingleAndRepeatAndRepeatReachesTheReceiver() throws Exception {
    readReceiverSettings();
    assertEquals("SINGLE", receiverValue("BASE").split(",")[5]);

    Activity base = repeatStartBase();

    // the summary is rebuilt for a repeat start at the receiver's base (30.5 N, 114.25 E, 20 m):
    // 0.5° is 30', 0.25° is 15', and the mark lies the base antenna's 1.8 m below: 20 - 1.8 = 18.2
    View summary = base.findViewById(R.id.linearLayout_BaseStartPosition);
    assertEquals("Lat:N30°30′00″", Finger.find(summary, "Lat:").getText().toString());
    assertEquals("Lon:E114°15′00″", Finger.find(summary, "Lon:").getText().toString());
    assertEquals("Alt:18.2m", Finger.find(summary, "Alt:").getText().toString());

    // the receiver's BASE record (name,interval,limit,position,protocol,start,...) starts REPEAT
    Finger.tapText(base, "Apply");
    waitFor(() -> String.valueOf(receiverValue("BASE")).contains(",REPEAT,"));
    assertEquals("REPEAT", receiverValue("BASE").split(",")[5]);
  }

  /** The base screen with Start mode set to Repeat station start by a finger on its list. */
  private static Activity repeatStartBase() {
    Activity base = menuScreen(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
    choose(base, "Start mode", "Single point start", "Repeat station start");
    return base;
  }

  /** The list the screen's {@code row} opens, each of {@code offered} on it, the last tapped by a finger. */
  private static void choose(Activity screen, String row, String... offered) {
    Finger.tapText(screen, row);
    ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
    CustomInputActivity list = Robolectric.buildActivity(CustomInputActivity.class, opened.intent).setup().windowFocusChanged(true).get();
    View items = list.findViewById(R.id.list_items);
    for (String item : offered) {
      Finger.find(items, item);
    }
    Finger.tap(list.getWindow().getDecorView(), Finger.find(items, offered[offered.length - 1]));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    shadowOf(screen).receiveResult(opened.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static ShadowActivity.IntentForResult startPointForm;

  /** The start point form the base screen opens from its summary, its window focused for the keypad. */
  private static Activity openStartPointForm(Activity base) {
    Finger.tapText(base, "Lat:");
    startPointForm = shadowOf(base).getNextStartedActivityForResult();
    return Robolectric.buildActivity(BaseCoordinateSettingActivity.class, startPointForm.intent).setup().windowFocusChanged(true).get();
  }

  /** The form's OK, its answer handed back to the base screen. */
  private static void closeStartPointForm(Activity base, Activity form) {
    Finger.tapText(form, "OK");
    shadowOf(base).receiveResult(startPointForm.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The form's Survey, a point recorded on the survey screen it opens and handed back to the form. */
  private static void surveyOnTheForm(Activity form) throws InterruptedException {
    waitFor(() -> LiveLocationCache.getInstance().isFixRecent());
    Finger.tapText(form, "Survey");
    ShadowActivity.IntentForResult surveyed = shadowOf(form).getNextStartedActivityForResult();
    Activity survey = Robolectric.buildActivity(TextBasePointSurveyActivity.class, surveyed.intent).setup().get();
    Finger.tap(survey.getWindow().getDecorView(), survey.findViewById(R.id.imageButton_Record));
    // the launcher's 1 s timer drives the recording
    DeviceLinkManager.getInstance().initContext(RuntimeEnvironment.getApplication());
    waitFor(survey::isFinishing);
    shadowOf(form).receiveResult(surveyed.intent, shadowOf(survey).getResultCode(), shadowOf(survey).getResultIntent());
  }

  /** The mark's altitude on the base screen, and the antenna's altitude the receiver is sent on Apply. */
  private void assertBaseSentAtTheAntennasHeight(Activity base, String markShown, String antennaSent) throws Exception {
    assertEquals(markShown, Finger.find(base.findViewById(R.id.linearLayout_BaseStartPosition), "Alt:").getText().toString());
    Finger.tapText(base, "Apply");
    waitFor(() -> String.valueOf(receiverValue("BASE")).contains(",REPEAT,"));
    assertEquals(antennaSent, receiverValue("BASE").split(",")[3].split("\\|")[2]);
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void repeatStartPointSurveyedOnTheFormReachesTheReceiverAtTheAntennasHeight() throws Exception {
    BackgroundFileLayersTest.openProject("BaseStart");
    readReceiverSettings();
    Activity base = repeatStartBase();
    Activity form = openStartPointForm(base);
    // the antenna height typed on the form survives its Survey
    EditText height = form.findViewById(R.id.editText_MeasureHeight);
    Finger.type(form, height, "C 1 . 4 3 6 OK");
    surveyOnTheForm(form);
    assertEquals("1.436", height.getText().toString());
    closeStartPointForm(base, form);

    // the antenna at 20 m on the typed 1.436 m pole: the surveyed mark is 20 - 1.436 = 18.564, and
    // the receiver is told its antenna's height, 18.564 + 1.436 = 20
    assertBaseSentAtTheAntennasHeight(base, "Alt:18.564m", "20.0000");
    // the base pole's 1.8 m again for the tests after
    AntennaConfig.getInstance().getBaseAntenna().setHeightValue(1.8);
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void measuringPlatePoleLengthTypedOnTheFormSurvivesItsSurveyAndReachesTheReceiver() throws Exception {
    BackgroundFileLayersTest.openProject("BasePlate");
    double poleLength = SystemConfig.getInstance().getExtendPoleLength();
    readReceiverSettings();
    Activity base = repeatStartBase();
    Activity form = openStartPointForm(base);
    choose(form, "Antenna measure type", "Measuring plate");
    Finger.type(form, form.findViewById(R.id.editText_MeasureHeight), "C 2 . 0 4 7 OK");
    EditText pole = form.findViewById(R.id.editText_ExtendPoleLength);
    Finger.type(form, pole, "C 0 . 4 1 8 OK");
    surveyOnTheForm(form);
    assertEquals("0.418", pole.getText().toString());
    closeStartPointForm(base, form);

    // the plate's height, 0.0956 + sqrt(2.047² - 0.418²) = 2.0995: the surveyed mark lies that
    // far below the antenna at 20 m, 17.9005, and the receiver is told 17.9005 + 2.0995 = 20
    assertBaseSentAtTheAntennasHeight(base, "Alt:17.901m", "20.0000");
    // the base's Upright 1.8 m and the pole length again for the tests after
    AntennaConfig.getInstance().getBaseAntenna().setHeightType(AntennaType.Upright);
    AntennaConfig.getInstance().getBaseAntenna().setHeightValue(1.8);
    SystemConfig.getInstance().setExtendPoleLength(poleLength);
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void baseScreenShowsTheAltitudeAndAntennaHeightWithTheAntennasOffsetsForATypedPole() throws Exception {
    readReceiverSettings();
    Activity base = repeatStartBase();
    Activity form = openStartPointForm(base);
    choose(form, "Antenna measure type", "Pole");
    Finger.type(form, form.findViewById(R.id.editText_MeasureHeight), "C 1 . 4 3 7 OK");
    closeStartPointForm(base, form);

    // the receiver's antenna (STANDIN, 77.5/65.9/29.7 mm) on the 1.437 m pole: 0.0297 + 0.0659 +
    // 1.437 = 1.5326; the mark stays the receiver base's 20 - 1.8 = 18.2 and is sent as the
    // antenna's 18.2 + 1.5326 = 19.7326
    assertBaseSentAtTheAntennasHeight(base, "Alt:18.2m", "19.7326");
    assertEquals("Antenna height:1.533m", Finger.find(base.findViewById(R.id.linearLayout_BaseStartPosition), "Antenna height:").getText().toString());
    // the base's Upright 1.8 m again for the tests after
    AntennaConfig.getInstance().getBaseAntenna().setHeightType(AntennaType.Upright);
    AntennaConfig.getInstance().getBaseAntenna().setHeightValue(1.8);
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void startPointTakenWithNoProjectOpenReachesTheReceiverAtTheAntennasHeight() throws Exception {
    // no project opened (an earlier test of this sandbox may have left one open)
    ProjectManager.getInstance().closeProject();
    readReceiverSettings();
    Activity base = repeatStartBase();
    Activity form = openStartPointForm(base);
    waitFor(() -> LiveLocationCache.getInstance().isFixRecent());
    Finger.tapText(form, "Survey");
    closeStartPointForm(base, form);

    // the live altitude, 20 m, is the antenna's on the 1.8 m base pole: the mark is 18.2, and the
    // receiver is told 18.2 + 1.8 = 20
    assertBaseSentAtTheAntennasHeight(base, "Alt:18.2m", "20.0000");
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void startPointFormOffersTheStartModesAndHandsTheChosenOneBack() throws Exception {
    readReceiverSettings();
    Activity base = repeatStartBase();
    Activity form = openStartPointForm(base);
    choose(form, "Start mode", "Repeat station start", "Single point start");
    closeStartPointForm(base, form);
    assertEquals(StartUpMode.SINGLE.getCode(), shadowOf(form).getResultIntent().getIntExtra("BaseStartUpType", -1));
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void baseLinkStartUpLimitPickedOnTheFormIsHandedBack() throws Exception {
    readReceiverSettings();
    Activity base = repeatStartBase();
    Activity form = openStartPointForm(base);
    choose(form, "Start mode", "Repeat station start", "Base link start");
    choose(form, "Start-up limit", "0.1", "0.3");
    closeStartPointForm(base, form);
    assertEquals(0.3, shadowOf(form).getResultIntent().getDoubleExtra("StartUpLimit", -1), 1e-9);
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

  /**
   * The startup queries (GET,ALL) queued at the connect: the connect screen runs them when the
   * link's connect result (the lock event) reaches it, read until the FEATURES reply.
   */
  private static void readReceiverSettings() throws InterruptedException {
    menuScreen(MenuType.MENU_TYPE_DEVICE_COMMUNICATION);
    EventPoster.postLock(true);
    waitFor(() -> DeviceManager.getInstance().rtkConfig.linkSettings.supportedModes.contains(DataLinkType.UHF));
  }

  private static ShadowActivity.IntentForResult linkEditor;

  /** The data-link editor a mode screen opens from its link row, filled by the test and closed with OK. */
  private static Activity openLinkEditor(Activity screen) {
    screen.findViewById(R.id.linearLayout_DataLink).findViewById(R.id.linearLayout_Content).performClick();
    linkEditor = shadowOf(screen).getNextStartedActivityForResult();
    return Robolectric.buildActivity((Class<? extends Activity>) toClass(linkEditor.intent), linkEditor.intent).setup().get();
  }

  private static void closeLinkEditor(Activity screen, Activity editor) {
    editor.findViewById(R.id.button_OK).performClick();
    shadowOf(screen).receiveResult(linkEditor.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
  }

  private static void type(Activity screen, int id, String text) {
    ((EditText) screen.findViewById(id)).setText(text);
  }

  @Test
  public void roverLogsTheReceiversOwnNtripClientInToTheCaster() throws Exception {
    NtripCaster caster = new NtripCaster("surveyor", "pa55", "RTCM32", 30.5, 114.25, 20.0);
    caster.start(0);
    try {
      readReceiverSettings();
      Activity rover = menuScreen(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
      // the receiver reports MOBILE in FEATURES: its internal network is offered
      assertTrue(((CustomTextViewLayoutSelect) rover.findViewById(R.id.layoutSelect_DataLink)).selectById(DataLinkType.Network.getCode()));
      Activity editor = openLinkEditor(rover);
      type(editor, R.id.editText_IP, "127.0.0.1");
      type(editor, R.id.editText_Port, String.valueOf(caster.getPort()));
      type(editor, R.id.editText_User, "surveyor");
      type(editor, R.id.editText_Password, "pa55");
      closeLinkEditor(rover, editor);
      ((CustomTextViewLayoutSelectEdit) rover.findViewById(R.id.layoutSelectEdit_MountPoint)).acceptText("RTCM32");
      rover.findViewById(R.id.button_Apply).performClick();

      // the caster answers only a login with that user, password and mount point
      waitFor(() -> caster.lastGga.startsWith("$GPGGA"));
      assertEquals("NETWORK", ask("DATALINK"));
      assertEquals("NTRIP,127.0.0.1," + caster.getPort() + ",RTCM32,surveyor,pa55,,,", ask("NETWORK"));
      assertTrue(caster.lastGga.startsWith("$GPGGA"));
      // and the app reads them back from the receiver in the same places
      assertEquals("RTCM32", DeviceManager.getInstance().rtkConfig.linkSettings.baseSettings.mountPoint);
      assertEquals("surveyor", DeviceManager.getInstance().rtkConfig.linkSettings.baseSettings.username);
      assertEquals("pa55", DeviceManager.getInstance().rtkConfig.linkSettings.baseSettings.password);
    } finally {
      caster.stop();
    }
  }

  @Test
  public void baseSetsTheReceiversRadioChannelAndFrequency() throws Exception {
    readReceiverSettings();
    Activity base = menuScreen(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
    assertTrue(((CustomTextViewLayoutSelect) base.findViewById(R.id.layoutSelect_DataLink)).selectById(DataLinkType.UHF.getCode()));
    Activity editor = openLinkEditor(base);
    // the receiver's table is 441|442|443|444 MHz on channels 1-4 (TX counts from 1); the last
    // entry is the custom one, here set to 445.5 MHz
    assertTrue(((CustomTextViewLayoutSelect) editor.findViewById(R.id.layoutSelect_Channel)).selectById(3));
    type(editor, R.id.editText_Frequency, "445.5");
    closeLinkEditor(base, editor);
    base.findViewById(R.id.button_Apply).performClick();

    waitFor(() -> "RADIO".equals(receiverValue("DATALINK")));
    assertEquals("RADIO", ask("DATALINK"));
    assertEquals("441|442|443|445.5", ask("RADIO_CHANNEL"));
    // channel 4 with the first protocol the receiver offers (3), and the new table in the record
    String radio = ask("RADIO");
    assertTrue(radio, radio.startsWith("4,3,"));
    assertEquals("441|442|443|445.5", radio.split(",")[5]);
  }

  @Test
  public void phoneNtripLogsInWithTheServerListsEntry() throws Exception {
    NtripCaster caster = new NtripCaster("surveyor", "pa55", "RTCM32", 30.5, 114.25, 20.0);
    caster.start(0);
    try {
      Activity rover = menuScreen(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
      assertTrue(((CustomTextViewLayoutSelect) rover.findViewById(R.id.layoutSelect_DataLink)).selectById(DataLinkType.ExtendSource.getCode()));
      Activity editor = openLinkEditor(rover);

      // the editor's server list: a new entry named "Lake RTK" for the caster, then picked
      editor.findViewById(R.id.textViewListLayout_Bluetooth_CORS).findViewById(R.id.imageButton_Right).performClick();
      ShadowActivity.IntentForResult listed = shadowOf(editor).getNextStartedActivityForResult();
      ServerIPManageActivity list = Robolectric.buildActivity(ServerIPManageActivity.class, listed.intent).setup().get();
      list.findViewById(R.id.button_Add).performClick();
      ShadowActivity.IntentForResult adding = shadowOf(list).getNextStartedActivityForResult();
      EditServerItemActivity item = Robolectric.buildActivity(EditServerItemActivity.class, adding.intent).setup().get();
      type(item, R.id.editText_Name, "Lake RTK");
      type(item, R.id.editText_IP, "127.0.0.1");
      type(item, R.id.editText_Port, String.valueOf(caster.getPort()));
      type(item, R.id.editText_User, "surveyor");
      type(item, R.id.editText_Password, "pa55");
      item.findViewById(R.id.button_OK).performClick();
      shadowOf(list).receiveResult(adding.intent, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
      // its row tapped, then the row's Apply
      GridView grid = list.findViewById(R.id.gridView_DataList);
      int row = grid.getAdapter().getCount() - 1;
      grid.getAdapter().getView(row, null, grid).findViewById(R.id.grid_item_layout).performClick();
      grid.getAdapter().getView(row, null, grid).findViewById(R.id.button_Apply).performClick();
      assertEquals(998, shadowOf(list).getResultCode());
      shadowOf(editor).receiveResult(listed.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
      assertEquals("127.0.0.1", ((EditText) editor.findViewById(R.id.editText_Bluetooth_IP)).getText().toString());
      closeLinkEditor(rover, editor);

      ((CustomTextViewLayoutSelectEdit) rover.findViewById(R.id.layoutSelectEdit_MountPoint)).acceptText("RTCM32");
      rover.findViewById(R.id.button_Start).performClick();
      // the launcher's 1 s timer sends the rover's GGA up once logged in; the caster keeps the GGA
      // only of a client whose user and password it took
      DeviceLinkManager.getInstance().initContext(RuntimeEnvironment.getApplication());
      waitFor(() -> caster.lastGga.startsWith("$GPGGA"));
      assertTrue(caster.lastGga.startsWith("$GPGGA"));
    } finally {
      NtripClient.getInstance().stop();
      caster.stop();
    }
  }

  @Test
  public void baseUploadRefusedByTheCasterUnlocksTheScreensDataLink() throws Exception {
    NtripCaster caster = new NtripCaster("surveyor", "pa55", "RTCM32", 30.5, 114.25, 20.0);
    caster.start(0);
    // the phone's upload of the base's corrections, its caster password mistyped
    NtripConfig upload = DeviceManager.getInstance().rtkConfig.linkSettings.ntripSettings;
    String host = upload.host;
    int port = upload.port;
    String password = upload.password;
    upload.host = "127.0.0.1";
    upload.port = caster.getPort();
    upload.password = "pa56";
    try {
      readReceiverSettings();
      Activity base = menuScreen(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
      View dataLink = base.findViewById(R.id.linearLayout_DataLink).findViewById(R.id.linearLayout_Content);
      base.findViewById(R.id.button_Start).performClick();
      assertFalse(dataLink.isEnabled());
      // the caster refuses the upload: the data link can be edited again
      waitFor(dataLink::isEnabled);
      assertTrue(dataLink.isEnabled());
    } finally {
      NtripTcpClient.getInstance().disconnect();
      upload.host = host;
      upload.port = port;
      upload.password = password;
      caster.stop();
    }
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
    return receiverValue("MODE");
  }

  private String receiverValue(String key) {
    try {
      return ask(key);
    } catch (Exception e) {
      return null;
    }
  }
}
