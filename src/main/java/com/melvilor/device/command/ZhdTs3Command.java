/*
 * Builds the command sequences for a receiver that runs with one of two OEM boards, chosen by the
 * oemType field. The NovAtel dialect sends plain ASCII commands, and the Trimble dialect sends
 * binary packets assembled as hex text. applyOemType sets that field and registers the matching
 * parser, and every item getter branches on it; until it is called the field stays NovAtel. The
 * base and rover getters extend the parent's lists, so the parent's items are sent first. Each
 * item carries the command text, a retry count, a timeout, the expected reply prefix and a
 * localized description.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.nmeaparse.ParseType;

import app.survey.config.MeasureSetting;
import app.survey.config.OemType;
import app.survey.config.ReceiverConfig;
import app.survey.config.BaseSettings;

import java.util.ArrayList;

public class ZhdTs3Command extends BaseCommand {

  /**
   * Chooses the dialect every getter emits. Any value other than NovAtel or Trimble makes the
   * getters add nothing of their own.
   */
  protected OemType oemType = OemType.TYPE_OEM_NOVATEL;

  @Override
  public CommandType getCommandType() {
    return CommandType.TYPE_COMMAND_ZHD_TS3;
  }

  @Override
  public ArrayList<CommandItem> getInitialItems() {
    // Initial handshake of three queries built through buildCommand with empty payloads. Each
    // expects @GE followed by its own two-letter code, so SV expects @GESV. Timeouts shrink from
    // 120 on the first query to 9 on the last, and all three share one description.
    ArrayList<CommandItem> commonCommandList = new ArrayList<CommandItem>();

    CommandItem commandItem = new CommandItem();
    commandItem.command = buildCommand("SV", "");
    commandItem.retryCount = 3;
    commandItem.timeout = 120;
    commandItem.response = "@GESV";
    commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);

    commonCommandList.add(commandItem);

    commandItem = new CommandItem();
    commandItem.command = buildCommand("VC", "");
    commandItem.retryCount = 3;
    commandItem.timeout = 60;
    commandItem.response = "@GEVC";
    commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
    commonCommandList.add(commandItem);

    commandItem = new CommandItem();
    commandItem.command = buildCommand("IB", "");
    commandItem.retryCount = 3;
    commandItem.timeout = 9;
    commandItem.response = "@GEIB";
    commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
    commonCommandList.add(commandItem);

    return commonCommandList;
  }

  @Override
  public String getHeartbeatCommand() {
    // Same command text as the second initial item, rebuilt on every call.
    return buildCommand("VC", "");
  }

  /// <summary>
  /// 基准站配置和差分输出指令
  /// </summary>
  @Override
  public ArrayList<CommandItem> getBaseItems(BaseSettings surveyConfig, ReceiverConfig receiverConfig) {
    // OEM-specific items are appended after the parent's base items, so the parent's commands are
    // sent first.
    ArrayList<CommandItem> commonCommandList = super.getBaseItems(surveyConfig, receiverConfig);

    // Each NovAtel item expects @GEOK. The order is: release any fixed position, stop com2 logs,
    // set datum and undulation, cutoff, com2 baud, fix the base position, and only then start the
    // differential logs. Stopping com2 first leaves only the logs chosen below on that port.
    if (oemType == OemType.TYPE_OEM_NOVATEL) {
      CommandItem commandItem = new CommandItem();
      commandItem.command = "fix none";
      commandItem.retryCount = 3;
      commandItem.timeout = 5;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
      commonCommandList.add(commandItem);

      commandItem = new CommandItem();
      commandItem.command = "unlogall com2"; // 停止串口2的差分数据输出
      commandItem.retryCount = 3;
      commandItem.timeout = 5;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
      commonCommandList.add(commandItem);

      commandItem = new CommandItem();
      commandItem.command = "datum wgs84";
      commandItem.retryCount = 3;
      commandItem.timeout = 2;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
      commonCommandList.add(commandItem);

      commandItem = new CommandItem();
      commandItem.command = "undulation table";
      commandItem.retryCount = 3;
      commandItem.timeout = 2;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
      commonCommandList.add(commandItem);

      // 设置卫星截止角
      commandItem = new CommandItem();
      // The value comes from surveyConfig.sampleInterval and is written as a decimal integer, so
      // 10 gives "ecutoff 10".
      commandItem.command = TextUtil.format2("ecutoff %d", surveyConfig.sampleInterval);
      commandItem.retryCount = 3;
      commandItem.timeout = 5;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
      commonCommandList.add(commandItem);

      commandItem = new CommandItem();
      commandItem.command = "com com2 115200";
      commandItem.retryCount = 3;
      commandItem.timeout = 5;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
      commonCommandList.add(commandItem);

      commandItem = new CommandItem();
      // Latitude and longitude are in degrees, printed with ten decimals, and height with four.
      // For example, 31.5, 121.25 and 12.3 give "fix position 31.5000000000 121.2500000000
      // 12.3000".
      commandItem.command = TextUtil.format2("fix position %.10f %.10f %.4f", surveyConfig.baseCoord.getLatitude(), surveyConfig.baseCoord.getLongitude(),
          surveyConfig.baseCoord.getHeight());
      commandItem.retryCount = 3;
      commandItem.timeout = 5;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
      commonCommandList.add(commandItem);

      // The protocol match ignores case. CMR, RTCM23 and RTCM30 each get their own log set, and
      // any other string falls into the MSM branch. A null protocol throws here before any log
      // item is added.
      if (surveyConfig.protocol.equalsIgnoreCase("CMR")) {
        commandItem = new CommandItem();
        // Observation logs use period 1 and the reference and description logs use period 10, the
        // same 1/10 split as the RTCM branches below.
        commandItem.command = "log com2 cmrobs ontime 1";
        commandItem.retryCount = 3;
        commandItem.timeout = 5;
        commandItem.response = "@GEOK";
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commonCommandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = "log com2 cmrgloobs ontime 1";
        commandItem.retryCount = 3;
        commandItem.timeout = 5;
        commandItem.response = "@GEOK";
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commonCommandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = "log com2 cmrref ontime 10";
        commandItem.retryCount = 3;
        commandItem.timeout = 5;
        commandItem.response = "@GEOK";
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commonCommandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = "log com2 cmrddesc ontime 10";
        commandItem.retryCount = 3;
        commandItem.timeout = 5;
        commandItem.response = "@GEOK";
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commonCommandList.add(commandItem);
      } else if (surveyConfig.protocol.equalsIgnoreCase("RTCM23")) {
        commandItem = new CommandItem();
        // RTCM 2.3 set: one log at period 1 and one at period 10.
        commandItem.command = "log com2 rtcm1819 ontime 1";
        commandItem.retryCount = 3;
        commandItem.timeout = 5;
        commandItem.response = "@GEOK";
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commonCommandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = "log com2 rtcm24 ontime 10";
        commandItem.retryCount = 3;
        commandItem.timeout = 5;
        commandItem.response = "@GEOK";
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commonCommandList.add(commandItem);
      } else if (surveyConfig.protocol.equalsIgnoreCase("RTCM30")) {
        commandItem = new CommandItem();
        // RTCM 3.0 set: observation messages 1004 and 1012 at period 1, then station messages 1006
        // and 1008 at period 10.
        commandItem.command = "log com2 rtcm1004 ontime 1";
        commandItem.retryCount = 3;
        commandItem.timeout = 5;
        commandItem.response = "@GEOK";
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commonCommandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = "log com2 rtcm1012 ontime 1";
        commandItem.retryCount = 3;
        commandItem.timeout = 5;
        commandItem.response = "@GEOK";
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commonCommandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = "log com2 rtcm1006 ontime 10";
        commandItem.retryCount = 3;
        commandItem.timeout = 5;
        commandItem.response = "@GEOK";
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commonCommandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = "log com2 rtcm1008 ontime 10";
        commandItem.retryCount = 3;
        commandItem.timeout = 5;
        commandItem.response = "@GEOK";
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commonCommandList.add(commandItem);
      } else
      // MSM
      {
        // Default branch: MSM messages 1074, 1084 and 1124 (GPS, GLONASS and BeiDou) at period 1,
        // followed by the same 1006/1008 pair as RTCM30.
        commandItem = new CommandItem();
        commandItem.command = "log com2 rtcm1074 ontime 1";
        commandItem.retryCount = 3;
        commandItem.timeout = 5;
        commandItem.response = "@GEOK";
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commonCommandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = "log com2 rtcm1084 ontime 1";
        commandItem.retryCount = 3;
        commandItem.timeout = 5;
        commandItem.response = "@GEOK";
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commonCommandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = "log com2 rtcm1124 ontime 1";
        commandItem.retryCount = 3;
        commandItem.timeout = 5;
        commandItem.response = "@GEOK";
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commonCommandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = "log com2 rtcm1006 ontime 10";
        commandItem.retryCount = 3;
        commandItem.timeout = 5;
        commandItem.response = "@GEOK";
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commonCommandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = "log com2 rtcm1008 ontime 10";
        commandItem.retryCount = 3;
        commandItem.timeout = 5;
        commandItem.response = "@GEOK";
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commonCommandList.add(commandItem);
      }

    } else if (oemType == OemType.TYPE_OEM_TRIMBLE) {
      // 设置卫星截止角
      CommandItem commandItem = new CommandItem();
      // The Trimble cutoff goes through buildCommand as FJ with the payload "0A " plus the value
      // as two-digit uppercase hex, so 15 becomes "0A 0F ". Its reply prefix is @GEFJ, not @GEOK.
      commandItem.command = buildCommand("FJ", TextUtil.format2("0A %02X ", surveyConfig.sampleInterval));
      commandItem.retryCount = 3;
      commandItem.timeout = 9;
      commandItem.response = "@GEFJ";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_cut_off_angle);
      commonCommandList.add(commandItem);

      // 设置差分数据输出参数
      String commandString = "";

      commandString += "07 08 FF 01 00 00 00 00 00 00 ";

      // Only this one group varies by protocol. As in the NovAtel branch, an unmatched protocol
      // takes the last group.
      if (surveyConfig.protocol.equalsIgnoreCase("CMR")) {
        commandString += "07 08 02 01 03 00 02 00 00 00 ";
      } else if (surveyConfig.protocol.equalsIgnoreCase("RTCM23")) {
        commandString += "07 08 03 01 03 00 09 00 00 00 ";
      } else if (surveyConfig.protocol.equalsIgnoreCase("RTCM30")) {
        commandString += "07 08 03 01 03 00 21 00 00 00 ";
      } else
      // MSM
      {
        commandString += "07 08 03 01 03 00 31 00 00 00 ";
      }

      commandString += "03 25 00 00 00 00 00 00 00 00 00 00 ";

      // 基准站坐标：纬度、经度（弧度）及高度
      byte[] pData = NumberParser.doubleToBytes(surveyConfig.baseCoord.getLatitude() * Math.PI / 180.0);
      int i;
      for (i = 0; i < pData.length; i++) {
        commandString += TextUtil.format2("%02X ", pData[i]);
      }

      pData = NumberParser.doubleToBytes(surveyConfig.baseCoord.getLongitude() * Math.PI / 180.0);
      for (i = 0; i < pData.length; i++) {
        commandString += TextUtil.format2("%02X ", pData[i]);
      }

      pData = NumberParser.doubleToBytes(surveyConfig.baseCoord.getHeight());
      for (i = 0; i < pData.length; i++) {
        commandString += TextUtil.format2("%02X ", pData[i]);
      }

      // Padding and trailing groups follow the coordinates. The rover packet repeats the "02 06"
      // and "08 0C" groups but uses different "01 08" and "17 04" groups.
      commandString += "00 00 00 ";

      commandString += "01 08 0A 00 63 00 00 01 00 00 ";

      commandString += "02 06 01 04 00 00 00 00 ";

      commandString += "17 04 00 00 00 01 ";

      commandString += "08 0C 00 00 00 00 00 00 00 00 00 00 00 00 ";

      commandItem = new CommandItem();
      // The seven-token prefix is prepended and the packet is built with type byte 0x64. This item
      // gets a timeout of 30, against 9 for the cutoff item before it.
      commandItem.command = buildHexCommand((byte) 0x64, "00 00 00 03 00 01 00 " + commandString);
      commandItem.retryCount = 3;
      commandItem.timeout = 30;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
      commonCommandList.add(commandItem);
    }
    return commonCommandList;
  }

  @Override
  public void applyOemType(OemType oemType) {
    // The field is stored before the listener check, so the getters switch dialect even when no
    // listener is attached.
    this.oemType = oemType;

    // NovAtel mode adds the NovAtel binary parser, which matches the binary "b" logs requested in
    // getBestPosOutputCommands. Trimble mode adds the ZHD ASCII parser. Any other OEM is stored
    // but registers no parser.
    switch (oemType) {
      case TYPE_OEM_NOVATEL:
        if (listener != null) {
          listener.addNmeaListener(ParseType.GNSS_PARSE_BINARY_NOVATEL);
        }
        break;
      case TYPE_OEM_TRIMBLE:
        if (listener != null) {
          listener.addNmeaListener(ParseType.GNSS_PARSE_ASCII_ZHD);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public ArrayList<CommandItem> getBestPosOutputCommands() {
    // Unlike the base and rover getters, this starts from an empty list, so only the items below
    // are returned, and an unrecognized OEM gets an empty list.
    ArrayList<CommandItem> commonCommandList = new ArrayList<CommandItem>();
    if (oemType == OemType.TYPE_OEM_NOVATEL) {
      CommandItem commandItem = new CommandItem();
      // Clearing com1 first leaves that port carrying only the position, DOP, compressed range,
      // satellites-in-view and reference-station logs requested next. Satellites-in-view uses
      // period 5 and the others period 1.
      commandItem.command = "unlogall com1";
      commandItem.retryCount = 3;
      commandItem.timeout = 9;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
      commonCommandList.add(commandItem);

      commandItem = new CommandItem();
      commandItem.command = "log ecutoff";
      commandItem.retryCount = 3;
      commandItem.timeout = 9;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
      commonCommandList.add(commandItem);

      commandItem = new CommandItem();
      commandItem.command = "log com1 bestposb ontime 1";
      commandItem.retryCount = 3;
      commandItem.timeout = 9;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
      commonCommandList.add(commandItem);

      commandItem = new CommandItem();
      commandItem.command = "log com1 psrdopb ontime 1";
      commandItem.retryCount = 3;
      commandItem.timeout = 5;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
      commonCommandList.add(commandItem);

      commandItem = new CommandItem();
      commandItem.command = "log com1 rangecmpb ontime 1";
      commandItem.retryCount = 3;
      commandItem.timeout = 9;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
      commonCommandList.add(commandItem);

      commandItem = new CommandItem();
      commandItem.command = "log com1 gpgsv ontime 5";
      commandItem.retryCount = 3;
      commandItem.timeout = 9;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
      commonCommandList.add(commandItem);

      commandItem = new CommandItem();
      commandItem.command = "log com1 refstationb ontime 1";
      commandItem.retryCount = 3;
      commandItem.timeout = 5;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
      commonCommandList.add(commandItem);
    } else if (oemType == OemType.TYPE_OEM_TRIMBLE) {
      // The Trimble branch first queries FJ with no payload, expecting @GEFJ, then sends one hex
      // packet of output groups.
      CommandItem commandItem0 = new CommandItem();
      commandItem0.command = buildCommand("FJ", "");
      commandItem0.retryCount = 3;
      commandItem0.timeout = 9;
      commandItem0.response = "@GEFJ";
      commandItem0.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
      commonCommandList.add(commandItem0);

      CommandItem commandItem = new CommandItem();
      String commandString = "";

      // Same 0x64 framing and prefix as the base packet; only the groups differ. The same eight
      // groups are repeated in the second packet of getRoverItems.
      commandString += "07 08 FF 00 00 00 00 00 00 00 ";
      commandString += "07 08 06 00 03 00 00 00 00 00 ";
      commandString += "07 08 08 00 03 00 00 00 00 00 ";
      commandString += "07 08 12 00 05 00 00 00 00 00 ";
      commandString += "07 08 26 00 03 00 00 00 00 00 ";
      commandString += "07 08 0D 00 03 00 00 00 00 00 ";
      commandString += "07 08 0C 00 03 00 00 00 00 00 ";
      commandString += "07 08 29 00 03 00 00 00 00 00 ";

      commandItem.command = buildHexCommand((byte) 0x64, "00 00 00 03 00 01 00 " + commandString);
      commandItem.retryCount = 3;
      commandItem.timeout = 9;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
      commonCommandList.add(commandItem);
    }
    return commonCommandList;
  }

  /// <summary>
  /// 流动站配置和差分输入指令
  /// </summary>
  @Override
  public ArrayList<CommandItem> getRoverItems(MeasureSetting measureSetting, ReceiverConfig receiverConfig) {
    // Rover items extend the parent's list in the same way as getBaseItems.
    ArrayList<CommandItem> commonCommandList = super.getRoverItems(measureSetting, receiverConfig);
    if (oemType == OemType.TYPE_OEM_NOVATEL) {
      CommandItem commandItem = new CommandItem();
      // The NovAtel rover sequence mirrors the base one through the cutoff, but sends "fix none"
      // after the cutoff instead of first. It never fixes a position or starts com2 logs.
      commandItem.command = "unlogall com2"; // 停止串口2的差分数据输出
      commandItem.retryCount = 3;
      commandItem.timeout = 5;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
      commonCommandList.add(commandItem);

      commandItem = new CommandItem();
      commandItem.command = "datum wgs84";
      commandItem.retryCount = 3;
      commandItem.timeout = 2;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
      commonCommandList.add(commandItem);

      commandItem = new CommandItem();
      commandItem.command = "undulation table";
      commandItem.retryCount = 3;
      commandItem.timeout = 2;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
      commonCommandList.add(commandItem);

      // 设置卫星截止角
      commandItem = new CommandItem();
      // Here the cutoff value comes from measureSetting.pollInterval, formatted the same way as in
      // the base branch.
      commandItem.command = TextUtil.format2("ecutoff %d", measureSetting.pollInterval);
      commandItem.retryCount = 3;
      commandItem.timeout = 5;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
      commonCommandList.add(commandItem);

      commandItem = new CommandItem();
      commandItem.command = "fix none";
      commandItem.retryCount = 3;
      commandItem.timeout = 9;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
      commonCommandList.add(commandItem);

      // 添加差分数据输入方式
      commandItem = new CommandItem();
      // Sets com2 to automatic input detection with NovAtel-format output, so incoming corrections
      // on com2 are accepted in whatever format they arrive.
      commandItem.command = "interfacemode com2 auto novatel";
      commandItem.retryCount = 3;
      commandItem.timeout = 9;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
      commonCommandList.add(commandItem);

      commandItem = new CommandItem();
      // Sets the NMEA talker ID to GP.
      commandItem.command = "nmeatalker gp";
      commandItem.retryCount = 3;
      commandItem.timeout = 2;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
      commonCommandList.add(commandItem);

      // 输出基准站坐标信息
      commandItem = new CommandItem();
      commandItem.command = "log com1 refstationb ontime 1";
      commandItem.retryCount = 3;
      commandItem.timeout = 5;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
      commonCommandList.add(commandItem);
    } else if (oemType == OemType.TYPE_OEM_TRIMBLE) {
      // 设置卫星截止角
      CommandItem commandItem2 = new CommandItem();
      // Same FJ cutoff encoding as the base branch, here taken from pollInterval, so 10 becomes
      // "0A 0A ".
      commandItem2.command = buildCommand("FJ", TextUtil.format2("0A %02X ", measureSetting.pollInterval));
      commandItem2.retryCount = 3;
      commandItem2.timeout = 9;
      commandItem2.response = "@GEFJ";
      commandItem2.description = AppHelper.getStringById(R.string.command_function_set_cut_off_angle);
      commonCommandList.add(commandItem2);

      // The rover sends two 0x64 packets. The first is a configuration packet without coordinate
      // bytes, timeout 30. The second repeats the output groups of getBestPosOutputCommands,
      // timeout 9.
      String commandString = "";

      commandString += "07 08 FF 01 00 00 00 00 00 00 ";

      commandString += "01 08 05 00 63 00 00 01 00 00 ";

      commandString += "02 06 01 04 00 00 00 00 ";

      // Ends in 00, where the base packet's matching group ends in 01; its "01 08" group likewise
      // differs in the third byte, 05 against 0A.
      commandString += "17 04 00 00 00 00 ";

      commandString += "08 0C 00 00 00 00 00 00 00 00 00 00 00 00 ";

      CommandItem commandItem = new CommandItem();
      commandItem.command = buildHexCommand((byte) 0x64, "00 00 00 03 00 01 00 " + commandString);
      commandItem.retryCount = 3;
      commandItem.timeout = 30;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
      commonCommandList.add(commandItem);

      // The string is reset so the second packet carries only the output groups and none of the
      // configuration above.
      commandString = "";

      commandString += "07 08 FF 00 00 00 00 00 00 00 ";
      commandString += "07 08 06 00 03 00 00 00 00 00 ";
      commandString += "07 08 08 00 03 00 00 00 00 00 ";
      commandString += "07 08 12 00 05 00 00 00 00 00 ";
      commandString += "07 08 26 00 03 00 00 00 00 00 ";
      commandString += "07 08 0D 00 03 00 00 00 00 00 ";
      commandString += "07 08 0C 00 03 00 00 00 00 00 ";
      commandString += "07 08 29 00 03 00 00 00 00 00 ";

      commandItem = new CommandItem();
      commandItem.command = buildHexCommand((byte) 0x64, "00 00 00 03 00 01 00 " + commandString);
      commandItem.retryCount = 3;
      commandItem.timeout = 9;
      commandItem.response = "@GEOK";
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
      commonCommandList.add(commandItem);
    }
    return commonCommandList;
  }
}
