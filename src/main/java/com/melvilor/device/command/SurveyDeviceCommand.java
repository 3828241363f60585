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
   * Stays empty until a $limit_check reply arrives. The device info page shows it only when it is
   * non-empty.
   */
  private String rtkState = "";
  private boolean bInit = false;
  private boolean bSurvey = false;
  /**
   * Becomes true on any $get_PPP reply other than "fail".
   */
  private boolean ppp = false;

  public SurveyDeviceCommand() {}

  @Override
  public ArrayList<RadioPower> getPrecisionLevels() {
    ArrayList<RadioPower> levels = new ArrayList<>();
    levels.add(RadioPower.Low);
    levels.add(RadioPower.High);
    return levels;
  }

  @Override
  public void clearExtraParams(Map<String, String> params) {
    // This device uses no extra parameters, so any passed in are dropped.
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
  public void initDevice() {
    // The base setup runs first, so the values set below replace its defaults.
    super.initDevice();
    DrawPanel.serialNumber = DeviceConnectConfig.getInstance().getBluetoothName();

    String strDefaultFrequency = SystemConfig.getInstance().getDefaultFrequencyString();
    // Frequencies are pipe-separated. The fallback uses the same units that $Chain produces, where
    // a reply of 463125 times 0.001 gives 463.125.
    if (strDefaultFrequency.isEmpty()) {
      strDefaultFrequency = "463.125|464.125|465.125|466.125|463.625|464.625|465.625|466.625";
    }
    SurveyConfig.receiverConfig
        .networkSettings
        .setFrequencyList(strDefaultFrequency);

    // This is the list before the device reports its features. A $get_features reply rebuilds it.
    SurveyConfig.receiverConfig.supportedModes.clear();
    SurveyConfig.receiverConfig.supportedModes.add(DataLinkType.Network);
    SurveyConfig.receiverConfig.supportedModes.add(DataLinkType.UHF);
    SurveyConfig.receiverConfig.supportedModes.add(DataLinkType.ExtendSerialPort);
    SurveyConfig.receiverConfig.supportedModes.add(DataLinkType.ExtendSource);

    DeviceManager.protocolNames.clear();
    // Names are stored in upper case, so "sCMRx" is stored as "SCMRX".
    String strProtocols = "CMR|sCMRx|RTCM32|RTCM30".toUpperCase();
    String[] items = strProtocols.trim().split("\\|");
    for (int i = 0; i < items.length; ++i) {
      DeviceManager.protocolNames.add(items[i]);
    }

    SurveyConfig.receiverConfig.baseSettings.extraSettings.mode = 3;

    ArrayList<Integer> baudRateList = new ArrayList<>();
    baudRateList.add(9600);
    baudRateList.add(19200);

    // Protocol ids are not contiguous because 4 is absent. A protocol's position in the list is
    // not its id.
    DeviceManager.radioProtocols.clear();
    radioProtocols.add(new RadioProtocol("TRANSEOT", 0, baudRateList));
    radioProtocols.add(new RadioProtocol("Trimtalk", 1, baudRateList));
    radioProtocols.add(new RadioProtocol("HI-TARGET", 2, baudRateList));
    radioProtocols.add(new RadioProtocol("SOUTH", 3, baudRateList));
    radioProtocols.add(new RadioProtocol("SATEL", 5, baudRateList));

    bInit = true;
    DrawPanel.versionInfo.state = 1;
    // Clears any state left from an earlier connection so the info page does not show it.
    rtkState = "";

    // Offsets stay zero until an OK reply to $get_camera_offset or $set_camera_offset.
    DeviceSettings.cameraOffsetX = 0;
    DeviceSettings.cameraOffsetY = 0;
  }

  @Override
  public void parseResponse(String strASCll) {
    if (strASCll.indexOf("$") == -1) {
      return;
    }

    SicParser.lineSplitter.split(strASCll, ",");

    String strHeader = SicParser.lineSplitter.getString(0);

    if (strHeader.equalsIgnoreCase("$SYDL")) {
      DrawPanel.batteryLevel = SicParser.lineSplitter.getString(1).trim();
    } else if (strHeader.equalsIgnoreCase("$YQPZ")) {
      // A reply whose field 1 is not OK changes nothing.
      if (!SicParser.lineSplitter.getString(1).equalsIgnoreCase("OK")) {
        return;
      }

      int iWrokMode = SicParser.lineSplitter.getInt(2);
      // Mode code 3 means Static and 2 means Base. Any other code means Rover.
      if (3 == iWrokMode) {
        SurveyConfig.workMode = WorkMode.Static;
      } else if (2 == iWrokMode) {
        SurveyConfig.workMode = WorkMode.Base;
      } else {
        SurveyConfig.workMode = WorkMode.Rover;
      }

      // 更新配置
      String strRoverSettings = SicParser.lineSplitter.getString(3);
      String strBaseSettings = SicParser.lineSplitter.getString(4);
      String strStaticSettings = SicParser.lineSplitter.getString(5);
      // Fields 3 to 5 are braced groups, so "{a:b}" becomes "a:b". A group of two characters or
      // fewer, such as "{}", is kept as it is.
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

      // Host and port are taken only from the group that matches the current work mode.
      if (SurveyConfig.workMode == WorkMode.Rover) {
        hostInfo.host = splitter.getText(0);
        hostInfo.port = splitter.getText(1);
      }

      SurveyConfig.linkSettings.channel = splitter.getInt(2);
      SurveyConfig.linkSettings.linkName = splitter.getDouble(3);
      SurveyConfig.linkSettings.linkAddress = splitter.getText(5);

      splitter.split(strBaseSettings, ":");

      if (SurveyConfig.workMode == WorkMode.Base) {
        hostInfo.host = splitter.getText(0);
        hostInfo.port = splitter.getText(1);
      }

      SurveyConfig.ntripConfig.port = splitter.getInt(2);
      SurveyConfig.ntripConfig.user = splitter.getDouble(3);

      splitter.getInt(4);
      int R2 = splitter.getInt(5);
      // A value of 1 means a single start. Any other value means repeat.
      if (R2 == 1) {
        SurveyConfig.ntripConfig.startUpMode = StartUpMode.SINGLE;
      } else {
        SurveyConfig.ntripConfig.startUpMode = StartUpMode.REPEAT;
      }

      // Unknown protocol codes fall back to RTCM30.
      int type = splitter.getInt(6);
      if (type == 1) {
        SurveyConfig.ntripConfig.protocol = "CMR";
      } else if (type == 2) {
        SurveyConfig.ntripConfig.protocol = "sCMRx";
      } else if (type == 4) {
        SurveyConfig.ntripConfig.protocol = "RTCM30";
      } else if (type == 17) {
        SurveyConfig.ntripConfig.protocol = "RTCM32";
      } else {
        SurveyConfig.ntripConfig.protocol = "RTCM30";
      }

      SurveyConfig.ntripConfig.account.setHost(splitter.getDouble(7));
      SurveyConfig.ntripConfig.account.setPort(splitter.getDouble(8));
      SurveyConfig.ntripConfig.account.setMountPoint(splitter.getDouble(9));
      SurveyConfig.ntripConfig.flag = splitter.getText(10);

      StringSplitter splitter2 = new StringSplitter();
      splitter2.split(strStaticSettings, ":");

      if (SurveyConfig.workMode == WorkMode.Static) {
        hostInfo.host = splitter2.getText(0);
        hostInfo.port = splitter2.getText(1);
      }

      SurveyConfig.measureSettings.slotIndex = splitter2.getInt(2);
      SurveyConfig.measureSettings.pointName = splitter2.getDouble(3);
      SurveyConfig.measureSettings.offsetValue = splitter2.getText(4);
      // The device sends seconds, so 30 becomes 30000 ms.
      SurveyConfig.measureSettings.timeoutMs = splitter2.getInt(5) * 1000;

      splitter2.getText(6);
      SurveyConfig.measureSettings.heightMeasure.setMode(HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE);
      SurveyConfig.measureSettings.heightMeasure.setValue(splitter2.getDouble(7));
      SurveyConfig.measureSettings.codeText = splitter2.getString(8);

      // A zero in top-level field 6 overrides the mode set from field 2, after all the other
      // fields have been stored.
      if (SicParser.lineSplitter.getInt(6) == 0) {
        SurveyConfig.workMode = WorkMode.NULL;
      }
    } else if (strHeader.equalsIgnoreCase("$Chain")) {
      if (!SicParser.lineSplitter.getString(1).equalsIgnoreCase("OK")) {
        return;
      }

      // The value 2 lets the rover group set the data link. Any other value leaves that to the
      // base group in the second pass.
      int fixType = SicParser.lineSplitter.getInt(2);

      String strRoverSettings = SicParser.lineSplitter.getString(3);
      String strBaseSettings = SicParser.lineSplitter.getString(4);
      String strStaticSettings = SicParser.lineSplitter.getString(5);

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

      int iMode = splitter.getInt(0);

      if (fixType == 2) // 分别设置基准站 移动站
      {
        // rover sic
        if (iMode == 1) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.UHF;
        } else if (iMode == 2) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.ExtendSerialPort;
        } else if (iMode == 3) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.Network;
          SurveyConfig.receiverConfig.baseSettings.networkType = NetworkType.TYPE_SIM;
        } else if (iMode == 14) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.Network;
          SurveyConfig.receiverConfig.baseSettings.networkType = NetworkType.TYPE_WIFI;
        } else if (iMode == 22) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.Network;
          SurveyConfig.receiverConfig.baseSettings.networkType = NetworkType.TYPE_WIFI;
        } else if (iMode == 28) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.PPP;
        } else {
          // Unknown codes default to UHF.
          SurveyConfig.receiverConfig.workMode = DataLinkType.UHF;
        }
      }

      // The reply gives thousandths, so 463125 becomes 463.125.
      SurveyConfig.receiverConfig.networkSettings.setFrequency(splitter.getInt(2) * 0.001);
      SurveyConfig.receiverConfig.networkSettings.slot = splitter.getInt(3);

      // Power code 2 means High and 1 means Medium. Anything else means Low.
      iMode = splitter.getInt(4);
      if (iMode == 2) {
        SurveyConfig.receiverConfig.networkSettings.power = RadioPower.High;
      } else if (iMode == 1) {
        SurveyConfig.receiverConfig.networkSettings.power = RadioPower.Medium;
      } else {
        SurveyConfig.receiverConfig.networkSettings.power = RadioPower.Low;
      }

      SurveyConfig.receiverConfig.networkSettings.channel = splitter.getInt(5);
      SurveyConfig.receiverConfig.baseSettings.antennaHeight = splitter.getString(6);
      SurveyConfig.receiverConfig.baseSettings.heightMode = splitter.getInt(7);
      SurveyConfig.receiverConfig.baseSettings.slantValue = splitter.getString(8);

      SurveyConfig.receiverConfig.baseSettings.latitudeValue = splitter.getString(9);
      SurveyConfig.receiverConfig.baseSettings.altitudeValue = splitter.getString(10);

      // The second pass overwrites the link, frequency, slot, power and channel set above, so
      // these values win. For fixType 2 it rereads the rover group with a wider code table.
      // Otherwise it reads the base group.
      StringSplitter splitter2 = new StringSplitter();
      if (fixType == 2) {
        splitter2.split(strRoverSettings, ":");
        iMode = splitter2.getInt(0);

        if (iMode == 1) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.UHF;
        } else if (iMode == 2) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.ExtendSerialPort;
        } else if (iMode == 3) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.Network;
          SurveyConfig.receiverConfig.baseSettings.networkType = NetworkType.TYPE_SIM;
        } else if (iMode == 4) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.Network;
          SurveyConfig.receiverConfig.baseSettings.networkType = NetworkType.TYPE_SIM;
        } else if (iMode == 14) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.Network;
          SurveyConfig.receiverConfig.baseSettings.networkType = NetworkType.TYPE_WIFI;
        } else if (iMode == 21) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.UHF;
        } else if (iMode == 22) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.Network;
          SurveyConfig.receiverConfig.baseSettings.networkType = NetworkType.TYPE_WIFI;
        } else if (iMode == 28) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.PPP;
        } else {
          SurveyConfig.receiverConfig.workMode = DataLinkType.UHF;
        }
      } else {
        splitter2.split(strBaseSettings, ":");
        iMode = splitter2.getInt(0);
        if (iMode == 1) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.UHF;
        } else if (iMode == 3) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.Network;
          SurveyConfig.receiverConfig.baseSettings.networkType = NetworkType.TYPE_SIM;
        } else if (iMode == 14) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.Network;
          SurveyConfig.receiverConfig.baseSettings.networkType = NetworkType.TYPE_WIFI;
        } else if (iMode == 5) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.Network;
          SurveyConfig.receiverConfig.baseSettings.networkType = NetworkType.TYPE_SIM;
        } else if (iMode == 6) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.UHF;
        } else if (iMode == 7) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.Network;
          SurveyConfig.receiverConfig.baseSettings.networkType = NetworkType.TYPE_SIM;
        } else if (iMode == 22) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.Network;
          SurveyConfig.receiverConfig.baseSettings.networkType = NetworkType.TYPE_WIFI;
        } else if (iMode == 23) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.UHF;
        } else if (iMode == 25) {
          SurveyConfig.receiverConfig.workMode = DataLinkType.ExtendSource;
        } else {
          // Unknown base codes default to ExtendSource.
          SurveyConfig.receiverConfig.workMode = DataLinkType.ExtendSource;
        }
      }
      SurveyConfig.receiverConfig.networkSettings.setFrequency(splitter2.getInt(2) * 0.001);
      SurveyConfig.receiverConfig.networkSettings.slot = splitter2.getInt(3);

      iMode = splitter2.getInt(4);
      if (iMode == 2) {
        SurveyConfig.receiverConfig.networkSettings.power = RadioPower.High;
      } else if (iMode == 1) {
        SurveyConfig.receiverConfig.networkSettings.power = RadioPower.Medium;
      } else {
        SurveyConfig.receiverConfig.networkSettings.power = RadioPower.Low;
      }

      SurveyConfig.receiverConfig.networkSettings.channel = splitter2.getInt(5);
      // The base group keeps height and position at indices 11 to 15 and 17 to 18, not 6 to 10.
      SurveyConfig.receiverConfig.baseSettings.antennaHeight = splitter2.getString(11);
      SurveyConfig.receiverConfig.baseSettings.heightMode = splitter2.getInt(12);
      SurveyConfig.receiverConfig.baseSettings.offsetValue = splitter2.getString(13);

      SurveyConfig.receiverConfig.baseSettings.latitudeValue = splitter2.getString(14);
      SurveyConfig.receiverConfig.baseSettings.altitudeValue = splitter2.getString(15);

      SurveyConfig.receiverConfig.baseSettings.extraSettings.extraX = splitter2.getString(17);
      SurveyConfig.receiverConfig.baseSettings.extraSettings.extraY = splitter2.getString(18);

      StringSplitter splitterStatic = new StringSplitter();
      splitterStatic.split(strStaticSettings, ":");

      // Only field 2 of the static group is used here.
      DrawPanel.outputCode = splitterStatic.getText(2);
    } else if (strHeader.equalsIgnoreCase("$static")) {
      if (!SicParser.lineSplitter.getString(1).equalsIgnoreCase("OK")) {
        return;
      }

      // Unlike $YQPZ, these fields are flat and not braced.
      SurveyConfig.measureSettings.codeText = SicParser.lineSplitter.getString(2);
      SurveyConfig.measureSettings.heightMeasure.setMode(HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE);

      SurveyConfig.measureSettings.heightMeasure.setValue(SicParser.lineSplitter.getDouble(3));
      // The device sends seconds and this converts them to milliseconds.
      SurveyConfig.measureSettings.timeoutMs = SicParser.lineSplitter.getInt(4) * 1000;
      SurveyConfig.measureSettings.slotIndex = SicParser.lineSplitter.getInt(5);
      SurveyConfig.measureSettings.pointName = SicParser.lineSplitter.getDouble(6);

      SicParser.lineSplitter.getText(7);
    } else if (strHeader.equalsIgnoreCase("$JSJZC")) {
      int iType = SicParser.lineSplitter.getInt(1);
      // Type 5 carries the activation time in field 3. It returns without posting a result.
      if (5 == iType) {
        SicParser.lineSplitter.getInt(2);
        DrawPanel.activateTime = SicParser.lineSplitter.getString(3);
        return;
      }

      // Any other reply posts success or failure depending on whether field 1 is OK.
      if (!SicParser.lineSplitter.getString(1).equalsIgnoreCase("OK")) {
        EventPoster.postResult(ActivationCode.CODE_ACTIVATION_FAILED); // 激活不成功
        return;
      }

      DrawPanel.activateTime = SicParser.lineSplitter.getString(2);
      EventPoster.postResult(ActivationCode.CODE_ACTIVATION_SUCCESS); //激活成功
    } else if (strHeader.equalsIgnoreCase("$GPSver")) {
      DrawPanel.firmwareVersion = SicParser.lineSplitter.getString(1);
    } else if (strHeader.equalsIgnoreCase("$gps")) {
      // Only the "ver" subtype is stored.
      if (SicParser.lineSplitter.getString(1).equalsIgnoreCase("ver")) {
        DrawPanel.versionInfo.oemVersion = SicParser.lineSplitter.getString(2);
      }
    } else if (strHeader.equalsIgnoreCase("$hc_apn_config")) {
      int nOperatorIndex = SicParser.lineSplitter.getInt(1);
      // Only operator index 2 updates the APN settings.
      if (nOperatorIndex == 2) {
        SurveyConfig.receiverConfig.baseSettings.apnConfig.apnName = SicParser.lineSplitter.getString(2);
        SurveyConfig.receiverConfig.baseSettings.apnConfig.apnUser = SicParser.lineSplitter.getString(3);
        SurveyConfig.receiverConfig.baseSettings.apnConfig.apnPassword = SicParser.lineSplitter.getString(4);
      }
    } else if (strHeader.equalsIgnoreCase("$get_rtk_volume")) {
      DrawPanel.rtkVolume = SicParser.lineSplitter.getInt(1);
    } else if (strHeader.equalsIgnoreCase("$get_antenna")) {
      DrawPanel.antennaInfo.name = SicParser.lineSplitter.getString(1);
      DrawPanel.antennaInfo.heightValue = SicParser.lineSplitter.getDouble(2);
      DrawPanel.antennaInfo.slantValue = SicParser.lineSplitter.getDouble(3);
      DrawPanel.antennaInfo.heightLabel = SicParser.lineSplitter.getDouble(4);
      DrawPanel.antennaInfo.slantLabel = SicParser.lineSplitter.getDouble(4);
    } else if (strHeader.equalsIgnoreCase("$hc_get_imei")) {
      DrawPanel.networkInfo.imei = SicParser.lineSplitter.getString(1);
    } else if (strHeader.equalsIgnoreCase("$limit_check")) {
      // Stored as "first(second)", for example "a(b)".
      rtkState =
          TextUtil.format2("%s(%s)", SicParser.lineSplitter.getString(1), SicParser.lineSplitter.getString(2));
      EventPoster.postClear();
    } else if (strHeader.equalsIgnoreCase("$get_features")) {
      String featrueCommand = SicParser.lineSplitter.getString(1);

      // This is a substring test. Saving is enabled only when the configured sensor mode is
      // already INS.
      if (featrueCommand.contains("INS")) {
        DrawPanel.tiltMode = TiltMode.TiltSurvey;

        DataFormatManager.getInstance().setSaveEnabled(SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS);
      }
      else {
        // A receiver without INS forces the sensor mode to NULL.
        SystemConfig.getInstance().setCoordinateSensorMode(SensorMode.MODE_SENSOR_NULL);

        DrawPanel.tiltMode = TiltMode.None;
      }

      // The list is rebuilt from scratch. UHF is added only when RADIO is reported, and the other
      // modes are always present.
      SurveyConfig.receiverConfig.supportedModes.clear();
      SurveyConfig.receiverConfig.supportedModes.add(DataLinkType.Network);
      if (featrueCommand.contains("RADIO")) {
        SurveyConfig.receiverConfig.supportedModes.add(DataLinkType.UHF);
      }
      SurveyConfig.receiverConfig.supportedModes.add(DataLinkType.ExtendSerialPort);
      SurveyConfig.receiverConfig.supportedModes.add(DataLinkType.ExtendSource);

      if (featrueCommand.contains("LASER")) {
        if (AppHelper.getConfig().isSdkEnabled()) {
          cameraType = CameraType.TYPE_GOOD_SURVEY;
        }
        else
        {
          cameraType = CameraType.TYPE_GOOD_SURVEY_SDK;
        }
      }
      else {
        // A receiver without LASER gets no camera.
        cameraType = CameraType.TYPE_NULL;
      }
    } else if (strHeader.equalsIgnoreCase("$get_PPP")) {
      String strPPPSet = SicParser.lineSplitter.getString(1);
      // The match is exact and case-sensitive, unlike the OK checks. The source list is rebuilt
      // each time so it never holds duplicates.
      if (!strPPPSet.equals("fail")) {
        ppp = true;
        pppSources.clear();
        pppSources.add(new PppSourceItem("B2B", 0));
        pppSources.add(new PppSourceItem("E6", 1));
        pppSources.add(new PppSourceItem("RXN", 2));
        SurveyConfig.receiverConfig
            .dataLinkSettings
            .setPppSource(SicParser.lineSplitter.getString(2));
      }
    } else if (strHeader.equalsIgnoreCase("$cors_tables")) {

      // On failure the mount point list is hidden and left unchanged.
      if (!SicParser.lineSplitter.getString(1).equalsIgnoreCase("OK")) {
        EventPoster.postVisible(false);
        return;
      }

      StringSplitter splitter = new StringSplitter();
      String joindString = "";
      // Entries from field 2 onward look like "name:...". Entries without a colon are skipped and
      // only the name is kept.
      for (int i = 2; i < SicParser.lineSplitter.getCount(); ++i) {
        String strName = SicParser.lineSplitter.getString(i);
        if (2 <= (splitter.split(strName, ":"))) {
          if (!joindString.isEmpty()) {
            joindString += "|";
          }

          joindString += splitter.getString(0);
        }
      }

      // This wraps the names in the line form MountPointManager parses. "$cors_tables,OK,A:1,B:2"
      // becomes "@GNSS,GET,NETWORK.MOUNTPOINTLIST,OK,A|B". With no valid entries the list part is
      // empty.
      joindString = "@GNSS,GET,NETWORK.MOUNTPOINTLIST,OK," + joindString;

      MountPointManager.getInstance().parseMountPointLine(joindString);

      EventPoster.postVisible(true);
    } else if (strHeader.equalsIgnoreCase("$get_camera_offset")
        || strHeader.equalsIgnoreCase("$set_camera_offset")) {
      // Get and set replies share one format. Offsets change only on OK.
      if (SicParser.lineSplitter.getString(1).equalsIgnoreCase("OK")) {
        DeviceSettings.cameraOffsetX = SicParser.lineSplitter.getInt(2);
        DeviceSettings.cameraOffsetY = SicParser.lineSplitter.getInt(3);
      }

    } else if (strHeader.equalsIgnoreCase("$camera")) {
      // The status is in field 3 and the data is in field 2.
      if (SicParser.lineSplitter.getString(3).equalsIgnoreCase("OK")) {
        DeviceSettings.cameraInfo = SicParser.lineSplitter.getText(2);
      }
    } else if (strHeader.equalsIgnoreCase("$laser")) {
      // Flag 3 is a test reply. Any other flag with OK in field 2 acknowledges open or close. The
      // rest are measurement pushes.
      int cmdFlag = SicParser.lineSplitter.getInt(1);
      // 测试命令
      if (3 == cmdFlag) {
        // On failure, field 2 carries a code and the values are posted as zeros.
        if (SicParser.lineSplitter.getString(3).equalsIgnoreCase("fail")) {
          EventPoster.postMeasurementFull(SicParser.lineSplitter.getInt(2), 0.0, 0.0, 0.0, 0.0);
        } else if (SicParser.lineSplitter.getString(6).equalsIgnoreCase("OK")) {
          EventPoster.postMeasurementFull(
              0,
              SicParser.lineSplitter.getDouble(2),
              SicParser.lineSplitter.getDouble(3),
              SicParser.lineSplitter.getDouble(4),
              SicParser.lineSplitter.getDouble(5));
        }
      }
      // 打开关闭
      else if (SicParser.lineSplitter.getString(2).equalsIgnoreCase("OK")) {
        if (SicParser.lineSplitter.getInt(1) == 1) { // open
          DeviceSettings.laserEnabled = true;
        } else if (SicParser.lineSplitter.getInt(1) == 2) { // close
          DeviceSettings.laserEnabled = false;

          // 当关闭激光测距以后，清除实时数据
          LiveLocationCache.currentRecord = null;
        }
      }
      // 自动测量的返回数据
      else {
        if (cmdFlag == 5) // 激光测距成果
        {
          // Results are dropped while the laser is off.
          if (DeviceSettings.laserEnabled && SicParser.lineSplitter.getCount() > 8) {
            // Fields 3 to 9 are joined with "|" and passed along with the distance from field 2.
            String strCorrection =
                TextUtil.format2(
                    "%s|%s|%s|%s|%s|%s|%s",
                    SicParser.lineSplitter.getString(3),
                    SicParser.lineSplitter.getString(4),
                    SicParser.lineSplitter.getString(5),
                    SicParser.lineSplitter.getString(6),
                    SicParser.lineSplitter.getString(7),
                    SicParser.lineSplitter.getString(8),
                    SicParser.lineSplitter.getString(9));
            EventPoster.postMeasurementNamed(
                0, SicParser.lineSplitter.getDouble(2), strCorrection);
          }
        } else if (cmdFlag == 9) // 设置镜杆
        {
          // The raw line is forwarded unchanged.
          EventPoster.postIndexedName(48, strASCll);
        }
      }
    }
  }

  @Override
  public ArrayList<ConnectMode> getSupportedNetworkTypes(WorkMode workMode) {
    ArrayList<ConnectMode> list = new ArrayList<>();
    list.add(ConnectMode.NTRIP);
    return list;
  }

  @Override
  public ArrayList<StartUpMode> getSupportedMeasureModes() {
    ArrayList<StartUpMode> list = new ArrayList<>();
    list.add(StartUpMode.REPEAT);
    list.add(StartUpMode.SURVEY_POINT);
    return list;
  }

  @Override
  public String buildCommand(Map<String, String> params, String key) {
    // Returns an empty string for every key.
    return "";
  }

  @Override
  public boolean getDeviceInfo(ArrayList<String> title, ArrayList<String> text) {
    title.clear();
    text.clear();

    title.add(AppHelper.getStringById(R.string.label_detail_device_info_serial));
    text.add(DrawPanel.serialNumber);

    title.add(AppHelper.getStringById(R.string.label_detail_device_info_firmware_version));
    text.add(DrawPanel.firmwareVersion);

    title.add(AppHelper.getStringById(R.string.label_detail_device_info_oem_version));
    text.add(DrawPanel.versionInfo.oemVersion);

    title.add(AppHelper.getStringById(R.string.label_detail_network_info_imei));
    text.add(DrawPanel.networkInfo.imei);

    // The radio row appears only when a radio name is known.
    if (!DrawPanel.radioInfo.radioName.isEmpty()) {
      title.add(AppHelper.getStringById(R.string.label_device_radio));
      text.add(DrawPanel.radioInfo.radioName);
    }

    // The data link row appears only in Base or Rover mode.
    if (SurveyConfig.workMode == WorkMode.Base || SurveyConfig.workMode == WorkMode.Rover) {
      title.add(AppHelper.getStringById(R.string.label_detail_device_info_current_datalink));
      text.add(SurveyConfig.receiverConfig.workMode.getDisplayName());
    }

    if (this.rtkState.length() > 0) {
      title.add(AppHelper.getStringById(R.string.label_detail_device_info_rtk_state));
      text.add(rtkState);
    }

    title.add(AppHelper.getStringById(R.string.label_detail_device_info_battery_power));
    // Any "%" is stripped and one is appended, so "85%" and "85" both show as "85%".
    text.add(TextUtil.format2("%s%s", DrawPanel.batteryLevel.replace("%", ""), "%"));

    title.add(AppHelper.getStringById(R.string.label_activate_time));
    text.add(DrawPanel.activateTime);

    return true;
  }

  @Override
  public boolean supportsAntennaSetting() {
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
  public boolean supportsRadioSetting() {
    return true;
  }

  @Override
  public boolean supportsPppSetting() {
    return true;
  }
}
