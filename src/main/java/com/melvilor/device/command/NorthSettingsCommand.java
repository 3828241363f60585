package com.melvilor.device.command;

import com.melvilor.device.ntrip.ConnectMode;
import app.survey.config.DataLinkType;
import app.survey.config.StartUpMode;
import app.survey.config.WorkMode;

import java.util.ArrayList;

public class NorthSettingsCommand extends DeviceManager {

  @Override
  public CommandParseType getParseType() {
    return CommandParseType.PARSE_TYPE_NORTH;
  }

  @Override
  public void initSupportedFormats() {
    super.initSupportedFormats();

    // Discards whatever the base class added, leaving exactly RTCM23, RTCM30 and CMR in that
    // order.
    supportedFormats.clear();
    String strFormatList = "RTCM23|RTCM30|CMR".toUpperCase().trim();
    String[] formatList = strFormatList.split("\\|");
    for (int i = 0; i < formatList.length; i++) {
      supportedFormats.add(formatList[i]);
    }
  }

  /**
   * 解析设置项
   *
   * @param setting 接收机设置指令
   */
  @Override
  public void parseConfigLine(final String setting) {
    // Lines with fewer than three ';'-separated fields are ignored. Every branch reads field 2.
    if (ResponseFields.splitter.countFields(setting, ";") < 3) {
      return;
    }

    // Lines whose field 0 reads as a non-zero integer are ignored.
    if (0 != ResponseFields.splitter.getInt(0)) {
      return;
    }

    String strCommand = ResponseFields.splitter.getString(0);

    if (strCommand.equals("$SRTKMOD")) {

      // Modes 0 to 2 give a rover, 3 to 9 a base, and any other value a rover. For example, mode 7
      // gives a base on network auto caster with pendingCount set.
      int nMode = ResponseFields.splitter.getInt(2);
      if (nMode >= 0 && nMode <= 2) {
        config.role = WorkMode.Rover;
      } else if (nMode >= 3 && nMode <= 9) {
        config.role = WorkMode.Base;
      } else {
        // 默认流动站
        config.role = WorkMode.Rover;
      }

      // Modes 6 and 10, values above 16 and negative values leave the data link unchanged.
      if (nMode == 1 || nMode == 3 || nMode == 7 || nMode == 9 || nMode == 13 || nMode == 14) {
        // 基准网络：自动CORS
        config.linkSettings.workMode = DataLinkType.Network;
        config.linkSettings.baseSettings.connectMode = ConnectMode.AUTO_CASTER;

        // Only modes 7, 9 and 14 set pendingCount; modes 1, 3 and 13 clear it.
        config.baseSettings.pendingCount = nMode == 7 || nMode == 9 || nMode == 14;
      } else if (nMode == 0 || nMode == 11 || nMode == 12) {
        // 基准网络：NTRIP
        config.linkSettings.workMode = DataLinkType.Network;
        config.linkSettings.baseSettings.connectMode = ConnectMode.NTRIP;
      } else if (nMode == 2 || nMode == 4 || nMode == 8 || nMode == 15 || nMode == 16) {
        // 基准电台：电台
        config.linkSettings.workMode = DataLinkType.UHF;
      } else if (nMode == 5) {
        // 扩展串口
        config.linkSettings.workMode = DataLinkType.ExtendSerialPort;
      }
    } else if (strCommand.equals("$GPAPN")) {
      config.linkSettings.baseSettings.apnSettings.apn = ResponseFields.splitter.getString(2);
      config.linkSettings.baseSettings.apnSettings.apnUser = ResponseFields.splitter.getString(3);
      config.linkSettings.baseSettings.apnSettings.apnPassword = ResponseFields.splitter.getString(4);
    } else if (strCommand.equals("$CORURL")) {
      // The host comes from $CORURL unless the mode is auto caster, and from $GPURL only when it
      // is. The result therefore depends on $SRTKMOD having been parsed before these lines.
      if (config.linkSettings.baseSettings.connectMode != ConnectMode.AUTO_CASTER) {
        config.linkSettings.baseSettings.host = ResponseFields.splitter.getString(2);
      }
      config.linkSettings.baseSettings.port = ResponseFields.splitter.getInt(3);
    } else if (strCommand.equals("$CORUSR")) {
      config.linkSettings.baseSettings.mountpoint = ResponseFields.splitter.getString(2);
      config.linkSettings.baseSettings.username = ResponseFields.splitter.getString(3);
    } else if (strCommand.equals("$CORSTR")) {
      // Field 2 is always stored as the password, and for a base also as the caster string. The
      // role comes from an earlier $SRTKMOD line.
      config.linkSettings.baseSettings.password = ResponseFields.splitter.getString(2);
      if (config.role == WorkMode.Base) {
        config.linkSettings.baseSettings.casterString = ResponseFields.splitter.getString(2);
      }
    } else if (strCommand.equals("$GPURL")) {
      if (config.linkSettings.baseSettings.connectMode == ConnectMode.AUTO_CASTER) {
        config.linkSettings.baseSettings.host = ResponseFields.splitter.getString(2);
      }
      config.linkSettings.baseSettings.sendPort = ResponseFields.splitter.getInt(3);
      config.linkSettings.baseSettings.receivePort = ResponseFields.splitter.getInt(4);
    } else if (strCommand.equals("$GPIMEI")) {
      // 不解析
    } else if (strCommand.equals("$SOSVER")) {
      // 不解析
    }
  }

  @Override
  public ArrayList<ConnectMode> getNtripModes(WorkMode role) {
    ArrayList<ConnectMode> modeList = new ArrayList<>();
    // A base is offered auto caster only; other roles get NTRIP first.
    if (role != WorkMode.Base) {
      modeList.add(ConnectMode.NTRIP);
    }
    modeList.add(ConnectMode.AUTO_CASTER);
    return modeList;
  }

  @Override
  public ArrayList<DataLinkType> getNetworkTypes(WorkMode role) {
    // Every role is offered the same three link types.
    ArrayList<DataLinkType> modeList = new ArrayList<>();

    modeList.add(DataLinkType.Network);
    modeList.add(DataLinkType.UHF);
    modeList.add(DataLinkType.ExtendSerialPort);

    return modeList;
  }

  @Override
  public ArrayList<StartUpMode> getRecordTypes() {
    ArrayList<StartUpMode> modeList = new ArrayList<>();

    modeList.add(StartUpMode.REPEAT);
    modeList.add(StartUpMode.SURVEY_POINT);

    return modeList;
  }
}
