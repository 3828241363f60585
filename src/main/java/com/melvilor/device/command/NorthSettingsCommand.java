/*
 * Handles receivers that use the PARSE_TYPE_NORTH reply format. initialize replaces the
 * differential formats with RTCM23, RTCM30 and CMR. parseResponse reads semicolon-separated
 * receiver replies through sharedState and writes role, data link and network details into
 * rtkConfig. The $SRTKMOD reply must be parsed before $CORURL, $GPURL and $CORSTR, because those
 * branches test the connectMode or role it sets. The get* methods list the options this receiver
 * type offers.
 */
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
  public void initialize() {
    super.initialize();

    // Cleared after super.initialize so that these three formats replace whatever the base class
    // added.
    diffTypes.clear();
    String strFormatList = "RTCM23|RTCM30|CMR".toUpperCase().trim();
    // split takes a regular expression, so the pipe is escaped; an unescaped "|" would split
    // between every character.
    String[] formatList = strFormatList.split("\\|");
    for (int i = 0; i < formatList.length; i++) {
      diffTypes.add(formatList[i]);
    }
  }

  /**
   * 解析设置项
   *
   * @param setting 接收机设置指令
   */
  @Override
  public void parseResponse(final String setting) {
    // Replies with fewer than 3 fields are ignored, so every later index up to 2 exists; fields 3
    // and 4 are read without a further check.
    if (sharedState.split(setting, ";") < 3) {
      return;
    }

    // A reply whose first field reads as a nonzero integer is dropped.
    if (0 != sharedState.getInt(0)) {
      return;
    }

    String strCommand = sharedState.getString(0);

    if (strCommand.equals("$SRTKMOD")) {

      int nMode = sharedState.getInt(2);
      // Modes 0 to 2 give Rover, 3 to 9 give Base, and anything else, including 13 and negative
      // values, falls back to Rover.
      if (nMode >= 0 && nMode <= 2) {
        rtkConfig.role = WorkMode.Rover;
      } else if (nMode >= 3 && nMode <= 9) {
        rtkConfig.role = WorkMode.Base;
      } else {
        // 默认流动站
        rtkConfig.role = WorkMode.Rover;
      }

      // The link type is chosen separately from the role. For example, 7 gives Base with network
      // auto-caster and pendingCount true, 13 gives Rover with auto-caster, and modes such as 6 or
      // 10 leave the link settings unchanged.
      if (nMode == 1 || nMode == 3 || nMode == 7 || nMode == 9 || nMode == 13 || nMode == 14) {
        // 基准网络：自动CORS
        rtkConfig.linkSettings.workMode = DataLinkType.Network;
        rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.AUTO_CASTER;

        // Only 7, 9 and 14 set this; 1, 3 and 13 clear it.
        rtkConfig.baseSettings.pendingCount = nMode == 7 || nMode == 9 || nMode == 14;
      } else if (nMode == 0 || nMode == 11 || nMode == 12) {
        // 基准网络：NTRIP
        rtkConfig.linkSettings.workMode = DataLinkType.Network;
        rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.NTRIP;
      } else if (nMode == 2 || nMode == 4 || nMode == 8 || nMode == 15 || nMode == 16) {
        // 基准电台：电台
        rtkConfig.linkSettings.workMode = DataLinkType.UHF;
      } else if (nMode == 5) {
        // 扩展串口
        rtkConfig.linkSettings.workMode = DataLinkType.ExtendSerialPort;
      }
    } else if (strCommand.equals("$GPAPN")) {
      rtkConfig.linkSettings.baseSettings.account.host = sharedState.getString(2);
      rtkConfig.linkSettings.baseSettings.account.account = sharedState.getString(3);
      rtkConfig.linkSettings.baseSettings.account.password = sharedState.getString(4);
    } else if (strCommand.equals("$CORURL")) {
      // In auto-caster mode the host is taken from $GPURL instead, so only one of the two replies
      // sets it, while the port is always stored.
      if (rtkConfig.linkSettings.baseSettings.connectMode != ConnectMode.AUTO_CASTER) {
        rtkConfig.linkSettings.baseSettings.host = sharedState.getString(2);
      }
      rtkConfig.linkSettings.baseSettings.port = sharedState.getInt(3);
    } else if (strCommand.equals("$CORUSR")) {
      rtkConfig.linkSettings.baseSettings.mountpoint = sharedState.getString(2);
      rtkConfig.linkSettings.baseSettings.username = sharedState.getString(3);
    } else if (strCommand.equals("$CORSTR")) {
      // Field 2 is always stored as the password, and for a base it is also copied into
      // casterString.
      rtkConfig.linkSettings.baseSettings.password = sharedState.getString(2);
      if (rtkConfig.role == WorkMode.Base) {
        rtkConfig.linkSettings.baseSettings.casterString = sharedState.getString(2);
      }
    } else if (strCommand.equals("$GPURL")) {
      if (rtkConfig.linkSettings.baseSettings.connectMode == ConnectMode.AUTO_CASTER) {
        rtkConfig.linkSettings.baseSettings.host = sharedState.getString(2);
      }
      rtkConfig.linkSettings.baseSettings.sendPort = sharedState.getInt(3);
      rtkConfig.linkSettings.baseSettings.receivePort = sharedState.getInt(4);
    } else if (strCommand.equals("$GPIMEI")) {
      // 不解析
    } else if (strCommand.equals("$SOSVER")) {
      // 不解析
    }
  }

  @Override
  public ArrayList<ConnectMode> getConnectModes(WorkMode role) {
    // A rover may use NTRIP or the auto caster; a base is offered only the auto caster.
    ArrayList<ConnectMode> modeList = new ArrayList<>();
    if (role != WorkMode.Base) {
      modeList.add(ConnectMode.NTRIP);
    }
    modeList.add(ConnectMode.AUTO_CASTER);
    return modeList;
  }

  @Override
  public ArrayList<DataLinkType> getDataLinkTypes(WorkMode role) {
    // The same three link types are offered whatever the role.
    ArrayList<DataLinkType> modeList = new ArrayList<>();

    modeList.add(DataLinkType.Network);
    modeList.add(DataLinkType.UHF);
    modeList.add(DataLinkType.ExtendSerialPort);

    return modeList;
  }

  @Override
  public ArrayList<StartUpMode> getStartUpModes() {
    ArrayList<StartUpMode> modeList = new ArrayList<>();

    modeList.add(StartUpMode.REPEAT);
    modeList.add(StartUpMode.SURVEY_POINT);

    return modeList;
  }
}
