/*
 * Drives one survey receiver model over an ASCII reply protocol. initialize seeds the default link
 * modes, differential formats, radio protocols and frequencies. parseResponse then splits each
 * reply on commas and branches on its dollar-prefixed header to fill rtkConfig, deviceInfo and the
 * static DeviceSettings. Several replies pack brace-wrapped, colon-separated groups for rover,
 * base and static settings, and the work mode decides which group supplies host and port.
 * Activation, laser, mount point and feature results are pushed out through EventPoster or shared
 * managers, and fillDeviceInfo later turns the parsed state into parallel label and value lists.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.device.ntrip.MountPointManager;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;
import app.event.ActivationCode;
import app.event.EventPoster;
import app.survey.config.DataLinkType;
import app.survey.config.HeightMeasureMode;
import app.survey.config.NetworkType;
import app.survey.config.PppSourceItem;
import app.survey.config.RadioPower;
import app.survey.config.RadioProtocol;
import app.survey.config.StartUpMode;
import app.survey.config.TiltMode;
import app.survey.config.WorkMode;

import java.util.ArrayList;
import java.util.Map;

// 测亮的命令集合
public class SurveyDeviceCommand extends DeviceManager {
  /**
   * Text from the last $limit_check reply, shaped as "a(b)"; initialize empties it and
   * fillDeviceInfo shows it only when non-empty.
   */
  private String rtkState = "";
  /**
   * Set by initialize and reported by isInitialized.
   */
  private boolean bInit = false;
  private boolean bSurvey = false;
  /**
   * Turned on by any $get_PPP reply other than "fail"; initialize does not reset it.
   */
  private boolean ppp = false;

  public SurveyDeviceCommand() {}

  @Override
  public ArrayList<RadioPower> getRadioPowers() {
    // Offers only Low and High, although a $Chain reply can still store Medium in
    // networkSettings.power.
    ArrayList<RadioPower> levels = new ArrayList<>();
    levels.add(RadioPower.Low);
    levels.add(RadioPower.High);
    return levels;
  }

  @Override
  public void initValues(Map<String, String> params) {
    // Empties the caller's map instead of filling it, so no default parameters are supplied.
    params.clear();
  }

  @Override
  public boolean isInitialized() {
    return bInit;
  }

  @Override
  public boolean isSurveyEnabled() {
    return bSurvey;
  }

  @Override
  public boolean isPppEnabled() {
    return ppp;
  }

  @Override
  public CommandParseType getParseType() {
    return CommandParseType.PARSE_TYPE_GOOD_SURVEY;
  }

  @Override
  public void initialize() {
    // Runs before the assignments below, so they take precedence over anything it sets in the same
    // fields.
    super.initialize();
    // The serial number shown by fillDeviceInfo is the Bluetooth name of the connection, not a
    // value read from the receiver.
    deviceInfo.serialNumber = DeviceConnectConfig.getInstance().getBluetoothName();

    String strDefaultFrequency = SystemConfig.getInstance().getDefaultFrequencyString();
    // An empty configured frequency string falls back to this pipe-separated list of eight
    // frequencies.
    if (strDefaultFrequency.isEmpty()) {
      strDefaultFrequency = "463.125|464.125|465.125|466.125|463.625|464.625|465.625|466.625";
    }
    rtkConfig.linkSettings
        .networkSettings
        .parseFrequencies(strDefaultFrequency);

    // Default data-link choices; a $get_features reply later rebuilds this list and may leave UHF
    // out.
    rtkConfig.linkSettings.supportedModes.clear();
    rtkConfig.linkSettings.supportedModes.add(DataLinkType.Network);
    rtkConfig.linkSettings.supportedModes.add(DataLinkType.UHF);
    rtkConfig.linkSettings.supportedModes.add(DataLinkType.ExtendSerialPort);
    rtkConfig.linkSettings.supportedModes.add(DataLinkType.ExtendSource);

    // diffTypes is reached through DeviceManager rather than this instance, so clearing it
    // replaces the formats for every user of that list.
    DeviceManager.diffTypes.clear();
    // toUpperCase turns the entries into CMR, SCMRX, RTCM32 and RTCM30, while $YQPZ parsing stores
    // the mixed-case "sCMRx" in baseSettings.protocol.
    String strProtocols = "CMR|sCMRx|RTCM32|RTCM30".toUpperCase();
    String[] items = strProtocols.trim().split("\\|");
    for (int i = 0; i < items.length; ++i) {
      DeviceManager.diffTypes.add(items[i]);
    }

    rtkConfig.linkSettings.baseSettings.extraSettings.mode = 3;

    ArrayList<Integer> baudRateList = new ArrayList<>();
    baudRateList.add(9600);
    baudRateList.add(19200);

    // Rebuilt with protocol codes 0, 1, 2, 3 and 5; all five are constructed with the same
    // baudRateList object offering 9600 and 19200.
    DeviceManager.radioProtocols.clear();
    radioProtocols.add(new RadioProtocol("TRANSEOT", 0, baudRateList));
    radioProtocols.add(new RadioProtocol("Trimtalk", 1, baudRateList));
    radioProtocols.add(new RadioProtocol("HI-TARGET", 2, baudRateList));
    radioProtocols.add(new RadioProtocol("SOUTH", 3, baudRateList));
    radioProtocols.add(new RadioProtocol("SATEL", 5, baudRateList));

    // Marks setup as done and clears the limit-check text, so a state from an earlier device is
    // not shown.
    bInit = true;
    deviceInfo.versionInfo.state = 1;
    rtkState = "";

    // Offsets return to zero until a $get_camera_offset or $set_camera_offset reply supplies new
    // ones.
    DeviceSettings.offsetX = 0;
    DeviceSettings.offsetY = 0;
  }

  @Override
  public void parseResponse(String strASCll) {
    // Only lines containing a dollar sign anywhere are parsed; the header is whatever precedes the
    // first comma.
    if (strASCll.indexOf("$") == -1) {
      return;
    }

    // sharedState holds the split fields for the branch below, and every later lookup is by
    // comma-field index, with field 0 as the header.
    sharedState.split(strASCll, ",");

    String strHeader = sharedState.getString(0);

    // Headers are matched case-insensitively, so "$sydl" is handled the same way.
    if (strHeader.equalsIgnoreCase("$SYDL")) {
      // Stored as sent after trimming; fillDeviceInfo removes any percent signs and appends one,
      // so "85%" and "85" both display as 85%.
      deviceInfo.batteryText = sharedState.getString(1).trim();
    } else if (strHeader.equalsIgnoreCase("$YQPZ")) {
      // Field 1 must read OK; any other status leaves all configuration untouched.
      if (!sharedState.getString(1).equalsIgnoreCase("OK")) {
        return;
      }

      // Field 2 picks the role: 3 is Static, 2 is Base and any other value is Rover. The role must
      // be set before the groups are read, because it decides which group's host and port are
      // kept.
      int iWrokMode = sharedState.getInt(2);
      if (3 == iWrokMode) {
        rtkConfig.role = WorkMode.Static;
      } else if (2 == iWrokMode) {
        rtkConfig.role = WorkMode.Base;
      } else {
        rtkConfig.role = WorkMode.Rover;
      }

      // 更新配置
      String strRoverSettings = sharedState.getString(3);
      String strBaseSettings = sharedState.getString(4);
      String strStaticSettings = sharedState.getString(5);
      // Each group arrives wrapped in braces, so "{a:b:c}" becomes "a:b:c"; the first and last
      // characters are dropped only when the text is longer than two, so "{}" stays as it is.
      if (strRoverSettings.length() > 2) {
        strRoverSettings =
            strRoverSettings.substring(1, strRoverSettings.length() - 1); // 大括号内的内容
      }

      if (strBaseSettings.length() > 2) {
        strBaseSettings = strBaseSettings.substring(1, strBaseSettings.length() - 1); // 大括号内的内容
      }

      if (strStaticSettings.length() > 2) {
        strStaticSettings =
            strStaticSettings.substring(1, strStaticSettings.length() - 1); // 大括号内的内容
      }

      StringSplitter splitter = new StringSplitter();
      splitter.split(strRoverSettings, ":");

      // Host and port come only from the group that matches the current role; the other groups
      // still update their own settings.
      if (rtkConfig.role == WorkMode.Rover) {
        deviceInfo.host = splitter.getString(0);
        deviceInfo.port = splitter.getString(1);
      }

      // Rover group: index 2 is the poll interval, 3 the scale and 5 the link address; index 4 is
      // not read.
      rtkConfig.roverSettings.pollInterval = splitter.getInt(2);
      rtkConfig.roverSettings.scale = splitter.getDouble(3);
      rtkConfig.linkSettings.linkAddress = splitter.getString(5);

      splitter.split(strBaseSettings, ":");

      if (rtkConfig.role == WorkMode.Base) {
        deviceInfo.host = splitter.getString(0);
        deviceInfo.port = splitter.getString(1);
      }

      // Base group: index 2 is the sample interval and 3 the height limit; index 4 is read and
      // discarded.
      rtkConfig.baseSettings.sampleInterval = splitter.getInt(2);
      rtkConfig.baseSettings.heightLimit = splitter.getDouble(3);

      splitter.getInt(4);
      int R2 = splitter.getInt(5);
      // A value of 1 selects single start-up; anything else selects repeat.
      if (R2 == 1) {
        rtkConfig.baseSettings.mode = StartUpMode.SINGLE;
      } else {
        rtkConfig.baseSettings.mode = StartUpMode.REPEAT;
      }

      // Protocol codes map 1 to CMR, 2 to sCMRx, 4 to RTCM30 and 17 to RTCM32; any other code also
      // falls back to RTCM30.
      int type = splitter.getInt(6);
      if (type == 1) {
        rtkConfig.baseSettings.protocol = "CMR";
      } else if (type == 2) {
        rtkConfig.baseSettings.protocol = "sCMRx";
      } else if (type == 4) {
        rtkConfig.baseSettings.protocol = "RTCM30";
      } else if (type == 17) {
        rtkConfig.baseSettings.protocol = "RTCM32";
      } else {
        rtkConfig.baseSettings.protocol = "RTCM30";
      }

      // Indices 7 to 9 give the base latitude, longitude and height, and index 10 the NTRIP flag.
      rtkConfig.baseSettings.baseCoord.setLatitude(splitter.getDouble(7));
      rtkConfig.baseSettings.baseCoord.setLongitude(splitter.getDouble(8));
      rtkConfig.baseSettings.baseCoord.setHeight(splitter.getDouble(9));
      rtkConfig.linkSettings.ntripSettings.flag = splitter.getString(10);

      StringSplitter splitter2 = new StringSplitter();
      splitter2.split(strStaticSettings, ":");

      if (rtkConfig.role == WorkMode.Static) {
        deviceInfo.host = splitter2.getString(0);
        deviceInfo.port = splitter2.getString(1);
      }

      // Static group: index 2 is decimals, 3 offset, 4 the rover offset value and 5 a timeout
      // scaled by 1000, so a reply of 30 stores 30000.
      rtkConfig.staticSettings.decimals = splitter2.getInt(2);
      rtkConfig.staticSettings.offset = splitter2.getDouble(3);
      rtkConfig.roverSettings.offsetValue = splitter2.getString(4);
      rtkConfig.staticSettings.timeout = splitter2.getInt(5) * 1000;

      // Index 6 is skipped; the height mode is fixed to SLANTING_FORM_MEASEURING_LINE, with the
      // height from index 7 and the pin code from index 8.
      splitter2.getString(6);
      rtkConfig.staticSettings.heightSettings.setMode(HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE);
      rtkConfig.staticSettings.heightSettings.setHeight(splitter2.getDouble(7));
      rtkConfig.staticSettings.pinCode = splitter2.getString(8);

      // A zero in top-level field 6 clears the role afterwards, but the host and port already
      // copied from the earlier role's group remain.
      if (sharedState.getInt(6) == 0) {
        rtkConfig.role = WorkMode.NULL;
      }
    } else if (strHeader.equalsIgnoreCase("$Chain")) {
      // Uses the same OK check and brace stripping as $YQPZ; field 2 is the fix type and fields 3
      // to 5 are the rover, base and static groups.
      if (!sharedState.getString(1).equalsIgnoreCase("OK")) {
        return;
      }

      int fixType = sharedState.getInt(2);

      String strRoverSettings = sharedState.getString(3);
      String strBaseSettings = sharedState.getString(4);
      String strStaticSettings = sharedState.getString(5);

      if (strRoverSettings.length() > 2) {
        strRoverSettings =
            strRoverSettings.substring(1, strRoverSettings.length() - 1); // 大括号内的内容
      }

      if (strBaseSettings.length() > 2) {
        strBaseSettings = strBaseSettings.substring(1, strBaseSettings.length() - 1); // 大括号内的内容
      }

      if (strStaticSettings.length() > 2) {
        strStaticSettings =
            strStaticSettings.substring(1, strStaticSettings.length() - 1); // 大括号内的内容
      }

      StringSplitter splitter = new StringSplitter();
      splitter.split(strRoverSettings, ":");

      // Index 0 of the rover group is the data-link mode code.
      int iMode = splitter.getInt(0);

      // With fix type 2 the rover code maps 1 to UHF, 2 to extended serial port, 3 to network over
      // SIM, 14 and 22 to network over Wi-Fi, 28 to PPP and anything else to UHF.
      if (fixType == 2) // 分别设置基准站 移动站
      {
        // rover sic
        if (iMode == 1) {
          rtkConfig.linkSettings.workMode = DataLinkType.UHF;
        } else if (iMode == 2) {
          rtkConfig.linkSettings.workMode = DataLinkType.ExtendSerialPort;
        } else if (iMode == 3) {
          rtkConfig.linkSettings.workMode = DataLinkType.Network;
          rtkConfig.linkSettings.baseSettings.sourceType = NetworkType.TYPE_SIM;
        } else if (iMode == 14) {
          rtkConfig.linkSettings.workMode = DataLinkType.Network;
          rtkConfig.linkSettings.baseSettings.sourceType = NetworkType.TYPE_WIFI;
        } else if (iMode == 22) {
          rtkConfig.linkSettings.workMode = DataLinkType.Network;
          rtkConfig.linkSettings.baseSettings.sourceType = NetworkType.TYPE_WIFI;
        } else if (iMode == 28) {
          rtkConfig.linkSettings.workMode = DataLinkType.PPP;
        } else {
          rtkConfig.linkSettings.workMode = DataLinkType.UHF;
        }
      }

      // The rover group supplies radio values first, whatever the fix type: index 2 is scaled by
      // 0.001, so 463125 becomes 463.125, and index 3 is the slot.
      rtkConfig.linkSettings.networkSettings.setFrequency(splitter.getInt(2) * 0.001);
      rtkConfig.linkSettings.networkSettings.slot = splitter.getInt(3);

      iMode = splitter.getInt(4);
      // Power code 2 is High, 1 is Medium and anything else Low; the same mapping repeats for the
      // second group below.
      if (iMode == 2) {
        rtkConfig.linkSettings.networkSettings.power = RadioPower.High;
      } else if (iMode == 1) {
        rtkConfig.linkSettings.networkSettings.power = RadioPower.Medium;
      } else {
        rtkConfig.linkSettings.networkSettings.power = RadioPower.Low;
      }

      // Rover indices 5 to 10 fill the channel, antenna height, height mode, slant value, latitude
      // and altitude; several of these are overwritten below.
      rtkConfig.linkSettings.networkSettings.channel = splitter.getInt(5);
      rtkConfig.linkSettings.baseSettings.antennaHeight = splitter.getString(6);
      rtkConfig.linkSettings.baseSettings.heightMode = splitter.getInt(7);
      rtkConfig.linkSettings.baseSettings.slantValue = splitter.getString(8);

      rtkConfig.linkSettings.baseSettings.latitudeValue = splitter.getString(9);
      rtkConfig.linkSettings.baseSettings.altitudeValue = splitter.getString(10);

      StringSplitter splitter2 = new StringSplitter();
      // The second group is the rover group again for fix type 2 and the base group otherwise. Its
      // values overwrite those set above, so this pass decides the final work mode, frequency,
      // slot, power and channel.
      if (fixType == 2) {
        splitter2.split(strRoverSettings, ":");
        // This mapping also handles code 4 as network over SIM and code 21 as UHF; in the first
        // pass code 4 resolved to UHF.
        iMode = splitter2.getInt(0);

        if (iMode == 1) {
          rtkConfig.linkSettings.workMode = DataLinkType.UHF;
        } else if (iMode == 2) {
          rtkConfig.linkSettings.workMode = DataLinkType.ExtendSerialPort;
        } else if (iMode == 3) {
          rtkConfig.linkSettings.workMode = DataLinkType.Network;
          rtkConfig.linkSettings.baseSettings.sourceType = NetworkType.TYPE_SIM;
        } else if (iMode == 4) {
          rtkConfig.linkSettings.workMode = DataLinkType.Network;
          rtkConfig.linkSettings.baseSettings.sourceType = NetworkType.TYPE_SIM;
        } else if (iMode == 14) {
          rtkConfig.linkSettings.workMode = DataLinkType.Network;
          rtkConfig.linkSettings.baseSettings.sourceType = NetworkType.TYPE_WIFI;
        } else if (iMode == 21) {
          rtkConfig.linkSettings.workMode = DataLinkType.UHF;
        } else if (iMode == 22) {
          rtkConfig.linkSettings.workMode = DataLinkType.Network;
          rtkConfig.linkSettings.baseSettings.sourceType = NetworkType.TYPE_WIFI;
        } else if (iMode == 28) {
          rtkConfig.linkSettings.workMode = DataLinkType.PPP;
        } else {
          rtkConfig.linkSettings.workMode = DataLinkType.UHF;
        }
      } else {
        // Base codes: 1, 6 and 23 are UHF; 3, 5 and 7 are network over SIM; 14 and 22 are network
        // over Wi-Fi; 25 and every unlisted code are extended source.
        splitter2.split(strBaseSettings, ":");
        iMode = splitter2.getInt(0);
        if (iMode == 1) {
          rtkConfig.linkSettings.workMode = DataLinkType.UHF;
        } else if (iMode == 3) {
          rtkConfig.linkSettings.workMode = DataLinkType.Network;
          rtkConfig.linkSettings.baseSettings.sourceType = NetworkType.TYPE_SIM;
        } else if (iMode == 14) {
          rtkConfig.linkSettings.workMode = DataLinkType.Network;
          rtkConfig.linkSettings.baseSettings.sourceType = NetworkType.TYPE_WIFI;
        } else if (iMode == 5) {
          rtkConfig.linkSettings.workMode = DataLinkType.Network;
          rtkConfig.linkSettings.baseSettings.sourceType = NetworkType.TYPE_SIM;
        } else if (iMode == 6) {
          rtkConfig.linkSettings.workMode = DataLinkType.UHF;
        } else if (iMode == 7) {
          rtkConfig.linkSettings.workMode = DataLinkType.Network;
          rtkConfig.linkSettings.baseSettings.sourceType = NetworkType.TYPE_SIM;
        } else if (iMode == 22) {
          rtkConfig.linkSettings.workMode = DataLinkType.Network;
          rtkConfig.linkSettings.baseSettings.sourceType = NetworkType.TYPE_WIFI;
        } else if (iMode == 23) {
          rtkConfig.linkSettings.workMode = DataLinkType.UHF;
        } else if (iMode == 25) {
          rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
        } else {
          rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
        }
      }
      // Indices 2 to 5 follow the same layout as the rover group, so the frequency, slot, power
      // and channel set above are replaced.
      rtkConfig.linkSettings.networkSettings.setFrequency(splitter2.getInt(2) * 0.001);
      rtkConfig.linkSettings.networkSettings.slot = splitter2.getInt(3);

      iMode = splitter2.getInt(4);
      if (iMode == 2) {
        rtkConfig.linkSettings.networkSettings.power = RadioPower.High;
      } else if (iMode == 1) {
        rtkConfig.linkSettings.networkSettings.power = RadioPower.Medium;
      } else {
        rtkConfig.linkSettings.networkSettings.power = RadioPower.Low;
      }

      rtkConfig.linkSettings.networkSettings.channel = splitter2.getInt(5);
      // From index 11 on, the layout differs from the first pass: 11 is antenna height, 12 height
      // mode, 13 offset value, 14 latitude, 15 altitude, and 17 and 18 the extra X and Y; index 16
      // is not read.
      rtkConfig.linkSettings.baseSettings.antennaHeight = splitter2.getString(11);
      rtkConfig.linkSettings.baseSettings.heightMode = splitter2.getInt(12);
      rtkConfig.linkSettings.baseSettings.offsetValue = splitter2.getString(13);

      rtkConfig.linkSettings.baseSettings.latitudeValue = splitter2.getString(14);
      rtkConfig.linkSettings.baseSettings.altitudeValue = splitter2.getString(15);

      rtkConfig.linkSettings.baseSettings.extraSettings.extraX = splitter2.getString(17);
      rtkConfig.linkSettings.baseSettings.extraSettings.extraY = splitter2.getString(18);

      // Only index 2 of the static group is used, as the output code.
      StringSplitter splitterStatic = new StringSplitter();
      splitterStatic.split(strStaticSettings, ":");

      deviceInfo.outputCode = splitterStatic.getString(2);
    } else if (strHeader.equalsIgnoreCase("$static")) {
      if (!sharedState.getString(1).equalsIgnoreCase("OK")) {
        return;
      }

      // A flat form of the static settings: pin code in field 2, height in 3, timeout in 4 scaled
      // by 1000, decimals in 5 and offset in 6; field 7 is read and discarded.
      rtkConfig.staticSettings.pinCode = sharedState.getString(2);
      rtkConfig.staticSettings.heightSettings.setMode(HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE);

      rtkConfig.staticSettings.heightSettings.setHeight(sharedState.getDouble(3));
      rtkConfig.staticSettings.timeout = sharedState.getInt(4) * 1000;
      rtkConfig.staticSettings.decimals = sharedState.getInt(5);
      rtkConfig.staticSettings.offset = sharedState.getDouble(6);

      sharedState.getString(7);
    } else if (strHeader.equalsIgnoreCase("$JSJZC")) {
      // Field 1 is first checked as a number: a type-5 reply only stores the note from field 3 and
      // posts no activation result.
      int iType = sharedState.getInt(1);
      if (5 == iType) {
        sharedState.getInt(2);
        deviceInfo.siteNote = sharedState.getString(3);
        return;
      }

      // Any other reply whose field 1 is not OK posts an activation failure; on OK, field 2
      // becomes the site note, which fillDeviceInfo shows under the activation-time label.
      if (!sharedState.getString(1).equalsIgnoreCase("OK")) {
        EventPoster.postResult(ActivationCode.CODE_ACTIVATION_FAILED); // 激活不成功
        return;
      }

      deviceInfo.siteNote = sharedState.getString(2);
      EventPoster.postResult(ActivationCode.CODE_ACTIVATION_SUCCESS); //激活成功
    } else if (strHeader.equalsIgnoreCase("$GPSver")) {
      // $GPSver and "$gps,ver" are separate headers: the first sets the firmware version, the
      // second the OEM version from field 2.
      deviceInfo.firmwareVersion = sharedState.getString(1);
    } else if (strHeader.equalsIgnoreCase("$gps")) {
      if (sharedState.getString(1).equalsIgnoreCase("ver")) {
        deviceInfo.versionInfo.oemVersion = sharedState.getString(2);
      }
    } else if (strHeader.equalsIgnoreCase("$hc_apn_config")) {
      // Only operator index 2 fills the account host, user and password; other indices are
      // ignored.
      int nOperatorIndex = sharedState.getInt(1);
      if (nOperatorIndex == 2) {
        rtkConfig.linkSettings.baseSettings.account.host = sharedState.getString(2);
        rtkConfig.linkSettings.baseSettings.account.account = sharedState.getString(3);
        rtkConfig.linkSettings.baseSettings.account.password = sharedState.getString(4);
      }
    } else if (strHeader.equalsIgnoreCase("$get_rtk_volume")) {
      deviceInfo.rtkVolume = sharedState.getInt(1);
    } else if (strHeader.equalsIgnoreCase("$get_antenna")) {
      // Fields 1 to 5 are the base point name, northing, easting, elevation and scale factor.
      deviceInfo.baseInfo.pointName = sharedState.getString(1);
      deviceInfo.baseInfo.northing = sharedState.getDouble(2);
      deviceInfo.baseInfo.easting = sharedState.getDouble(3);
      deviceInfo.baseInfo.elevation = sharedState.getDouble(4);
      deviceInfo.baseInfo.scaleFactor = sharedState.getDouble(5);
    } else if (strHeader.equalsIgnoreCase("$hc_get_imei")) {
      deviceInfo.rtkInfo.imei = sharedState.getString(1);
    } else if (strHeader.equalsIgnoreCase("$limit_check")) {
      // Fields 1 and 2 become "a(b)", shown as the RTK state by fillDeviceInfo; postClear is sent
      // after the text is stored.
      rtkState =
          TextUtil.format2("%s(%s)", sharedState.getString(1), sharedState.getString(2));
      EventPoster.postClear();
    } else if (strHeader.equalsIgnoreCase("$get_features")) {
      // Field 1 lists capabilities, and each check below is a case-sensitive substring test, so
      // "INS" also matches inside a longer token.
      String featrueCommand = sharedState.getString(1);

      if (featrueCommand.contains("INS")) {
        // Tilt-capable units enable saving only when the configured sensor mode is INS; other
        // units have the sensor mode reset to none.
        deviceInfo.deviceType = TiltMode.TiltSurvey;

        DeviceLinkManager.getInstance().setSaveEnabled(SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS);
      }
      else {
        SystemConfig.getInstance().setCoordinateSensorMode(SensorMode.MODE_SENSOR_NULL);

        deviceInfo.deviceType = TiltMode.None;
      }

      // Replaces the list from initialize with Network first and UHF only when RADIO is present;
      // the extended serial port and extended source are always added.
      rtkConfig.linkSettings.supportedModes.clear();
      rtkConfig.linkSettings.supportedModes.add(DataLinkType.Network);
      if (featrueCommand.contains("RADIO")) {
        rtkConfig.linkSettings.supportedModes.add(DataLinkType.UHF);
      }
      rtkConfig.linkSettings.supportedModes.add(DataLinkType.ExtendSerialPort);
      rtkConfig.linkSettings.supportedModes.add(DataLinkType.ExtendSource);

      // With LASER present, the camera type depends on whether the SDK is enabled; without LASER
      // the camera type is cleared.
      if (featrueCommand.contains("LASER")) {
        if (AppHelper.getConfig().isSdkEnabled()) {
          cameraType = CommandDeviceType.TYPE_GOOD_SURVEY;
        }
        else
        {
          cameraType = CommandDeviceType.TYPE_GOOD_SURVEY_SDK;
        }
      }
      else {
        cameraType = CommandDeviceType.TYPE_NULL;
      }
    } else if (strHeader.equalsIgnoreCase("$get_PPP")) {
      // Any field 1 other than the exact lowercase "fail" counts as PPP support; the source list
      // is rebuilt with three fixed entries, and field 2 names the protocol to select.
      String strPPPSet = sharedState.getString(1);
      if (!strPPPSet.equals("fail")) {
        ppp = true;
        pppSources.clear();
        pppSources.add(new PppSourceItem("B2B", 0));
        pppSources.add(new PppSourceItem("E6", 1));
        pppSources.add(new PppSourceItem("RXN", 2));
        rtkConfig.linkSettings
            .dataLinkSettings
            .selectProtocolByName(sharedState.getString(2));
      }
    } else if (strHeader.equalsIgnoreCase("$cors_tables")) {

      // A non-OK reply hides the mount point view and returns before any names are read.
      if (!sharedState.getString(1).equalsIgnoreCase("OK")) {
        EventPoster.postVisible(false);
        return;
      }

      StringSplitter splitter = new StringSplitter();
      String joindString = "";
      // Fields from 2 on are "name:detail" entries, and any entry that splits into fewer than two
      // parts is dropped, so "MP1:x", "bad", "MP2:y" yield "MP1|MP2".
      for (int i = 2; i < sharedState.getCount(); ++i) {
        String strName = sharedState.getString(i);
        if (2 <= (splitter.split(strName, ":"))) {
          if (!joindString.isEmpty()) {
            joindString += "|";
          }

          joindString += splitter.getString(0);
        }
      }

      // The prefix gives the joined names the shape of a mount point list reply before they go to
      // parseMountPointLine.
      joindString = "@GNSS,GET,NETWORK.MOUNTPOINTLIST,OK," + joindString;

      MountPointManager.getInstance().parseMountPointLine(joindString);

      EventPoster.postVisible(true);
    } else if (strHeader.equalsIgnoreCase("$get_camera_offset")
        || strHeader.equalsIgnoreCase("$set_camera_offset")) {
      // Get and set replies are handled alike: on OK, fields 2 and 3 become the X and Y offsets as
      // integers.
      if (sharedState.getString(1).equalsIgnoreCase("OK")) {
        DeviceSettings.offsetX = sharedState.getInt(2);
        DeviceSettings.offsetY = sharedState.getInt(3);
      }

    } else if (strHeader.equalsIgnoreCase("$camera")) {
      // In this reply the status sits in field 3 and the camera text in field 2.
      if (sharedState.getString(3).equalsIgnoreCase("OK")) {
        DeviceSettings.cameraInfo = sharedState.getString(2);
      }
    } else if (strHeader.equalsIgnoreCase("$laser")) {
      // Field 1 is the laser command flag; flag 3 is checked first, then field 2 for an OK status,
      // and only then the automatic-result flags.
      int cmdFlag = sharedState.getInt(1);
      // 测试命令
      if (3 == cmdFlag) {
        // A failed test posts the code from field 2 with zero readings; a successful one needs OK
        // in field 6 and posts code 0 with fields 2 to 5.
        if (sharedState.getString(3).equalsIgnoreCase("fail")) {
          EventPoster.postMeasurementFull(sharedState.getInt(2), 0.0, 0.0, 0.0, 0.0);
        } else if (sharedState.getString(6).equalsIgnoreCase("OK")) {
          EventPoster.postMeasurementFull(
              0,
              sharedState.getDouble(2),
              sharedState.getDouble(3),
              sharedState.getDouble(4),
              sharedState.getDouble(5));
        }
      }
      // 打开关闭
      else if (sharedState.getString(2).equalsIgnoreCase("OK")) {
        // Any flag other than 3 with OK in field 2 lands here, so a flag-5 or flag-9 reply that
        // carries OK in field 2 changes nothing.
        if (sharedState.getInt(1) == 1) { // open
          DeviceSettings.laserEnabled = true;
        } else if (sharedState.getInt(1) == 2) { // close
          DeviceSettings.laserEnabled = false;

          // 当关闭激光测距以后，清除实时数据
          LiveLocationCache.currentRecord = null;
        }
      }
      // 自动测量的返回数据
      else {
        if (cmdFlag == 5) // 激光测距成果
        {
          // Needs the laser on and at least ten fields, because indices 3 to 9 are joined with "|"
          // into the text posted with the value from field 2.
          if (DeviceSettings.laserEnabled && sharedState.getCount() > 9) {
            String strCorrection =
                TextUtil.format2(
                    "%s|%s|%s|%s|%s|%s|%s",
                    sharedState.getString(3),
                    sharedState.getString(4),
                    sharedState.getString(5),
                    sharedState.getString(6),
                    sharedState.getString(7),
                    sharedState.getString(8),
                    sharedState.getString(9));
            EventPoster.postMeasurementNamed(
                0, sharedState.getDouble(2), strCorrection);
          }
        } else if (cmdFlag == 9) // 设置镜杆
        {
          // Flag 9 forwards the whole raw line, not the split fields, under index 48.
          EventPoster.postIndexedName(48, strASCll);
        }
      }
    }
  }

  @Override
  public ArrayList<ConnectMode> getConnectModes(WorkMode workMode) {
    // Every work mode gets the same single choice, NTRIP; the argument is not consulted.
    ArrayList<ConnectMode> list = new ArrayList<>();
    list.add(ConnectMode.NTRIP);
    return list;
  }

  @Override
  public ArrayList<StartUpMode> getStartUpModes() {
    // Offers only REPEAT and SURVEY_POINT, although $YQPZ parsing can set SINGLE.
    ArrayList<StartUpMode> list = new ArrayList<>();
    list.add(StartUpMode.REPEAT);
    list.add(StartUpMode.SURVEY_POINT);
    return list;
  }

  @Override
  public String processCommand(Map<String, String> params, String key) {
    // Returns an empty string for every key; no command text is built here.
    return "";
  }

  @Override
  public boolean fillDeviceInfo(ArrayList<String> title, ArrayList<String> text) {
    // Both lists are cleared and then grown in step, so title i always labels text i.
    title.clear();
    text.clear();

    title.add(AppHelper.getStringById(R.string.label_detail_device_info_serial));
    text.add(deviceInfo.serialNumber);

    title.add(AppHelper.getStringById(R.string.label_detail_device_info_firmware_version));
    text.add(deviceInfo.firmwareVersion);

    title.add(AppHelper.getStringById(R.string.label_detail_device_info_oem_version));
    text.add(deviceInfo.versionInfo.oemVersion);

    title.add(AppHelper.getStringById(R.string.label_detail_network_info_imei));
    text.add(deviceInfo.rtkInfo.imei);

    // The radio row appears only with a non-empty NTRIP name, the data-link row only for the Base
    // or Rover role, and the RTK state row only after a $limit_check reply.
    if (!deviceInfo.ntripInfo.name.isEmpty()) {
      title.add(AppHelper.getStringById(R.string.label_device_radio));
      text.add(deviceInfo.ntripInfo.name);
    }

    if (rtkConfig.role == WorkMode.Base || rtkConfig.role == WorkMode.Rover) {
      title.add(AppHelper.getStringById(R.string.label_detail_device_info_current_datalink));
      text.add(rtkConfig.linkSettings.workMode.getDisplayName());
    }

    if (this.rtkState.length() > 0) {
      title.add(AppHelper.getStringById(R.string.label_detail_device_info_rtk_state));
      text.add(rtkState);
    }

    title.add(AppHelper.getStringById(R.string.label_detail_device_info_battery_power));
    // Strips every percent sign before adding one, so "85%" never shows as "85%%".
    text.add(TextUtil.format2("%s%s", deviceInfo.batteryText.replace("%", ""), "%"));

    title.add(AppHelper.getStringById(R.string.label_activate_time));
    text.add(deviceInfo.siteNote);

    // Always reports success.
    return true;
  }

  @Override
  public boolean supportsAntennaSetting() {
    // This model reports each of these capabilities as a fixed true.
    return true;
  }

  @Override
  public boolean supportsCameraOffset() {
    return true;
  }

  @Override
  public boolean supportsLaserSetting() {
    return true;
  }

  @Override
  public boolean isSettingSupported() {
    return true;
  }

  @Override
  public boolean hasPpp() {
    return true;
  }
}
