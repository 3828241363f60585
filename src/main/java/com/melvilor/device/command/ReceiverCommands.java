/*
 * Builds the text commands that configure and query a GNSS receiver, and wraps raw correction
 * bytes for sending to it. Most methods return a fresh ArrayList of CommandItem. Each item pairs a
 * comma-separated command with the reply expected back, a retry count, a timeout and a localized
 * description; set items come first and GET read-backs follow. The rover and base builders append
 * the shared data-link sequence from getDataLinkCommands, and several builders read global state
 * from DeviceManager, AntennaConfig, SystemConfig and LiveLocationCache, while getDeviceItems also
 * writes its delay into DeviceManager's static settings. Correction bytes pass through
 * frameBuffer: processData appends them and drains up to 1000 at a time into one hex-encoded,
 * XOR-checked INPUT,DIFFERENCE line.
 */
package com.melvilor.device.command;

import android.util.Base64;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.TextUtil;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;

import app.survey.config.DataLinkType;
import app.survey.config.DeviceAccount;
import app.survey.config.DeviceSettings;
import app.survey.config.GnssConfig;
import app.survey.config.HeightMeasureMode;
import app.survey.config.MeasureSetting;
import app.survey.config.NtripConfig;
import app.survey.config.RadioConfig;
import app.survey.config.RadioPower;
import app.survey.config.ReceiverConfig;
import app.survey.config.ServerConfig;
import app.survey.config.StartUpMode;
import app.survey.config.BaseSettings;
import app.survey.config.WorkMode;

import java.util.ArrayList;

/**
 * Command set for receivers that answer with '#' followed by the echoed command. Every expected
 * reply built in this class starts with the '#' that getPrefix returns, and the capability flags
 * near the end all report true.
 */
public class ReceiverCommands extends DeviceCommand {

  /**
   * Holds correction bytes that have arrived but are not yet wrapped. It lives as long as the
   * command object, so bytes beyond one call's 1000-byte limit wait here for the next processData
   * call.
   */
  protected ByteQueue frameBuffer = new ByteQueue();

  /**
   * Appends the new bytes when length is positive, then drains at most 1000 buffered bytes into
   * one INPUT,DIFFERENCE line. A call with length 0 still flushes bytes left over from earlier
   * calls; with 2500 bytes buffered and no new input, three calls return frames for 1000, 1000 and
   * 500 bytes. An empty buffer yields a zero-length array rather than null.
   */
  @Override
  public byte[] processData(byte[] inputData, int length) {
    if (length > 0) frameBuffer.append(inputData, length);

    if (frameBuffer.size() > 0) {
      int bufferSize = frameBuffer.size();
      // Caps one frame at 1000 raw bytes, which becomes 2000 hex characters plus the header, the
      // '*' separator, two checksum digits and CRLF.
      if (bufferSize >= 1000) bufferSize = 1000;
      byte[] outputData = new byte[bufferSize];
      int readLength = frameBuffer.read(outputData, bufferSize);
      // Only a positive read count produces a frame; otherwise control falls through to the empty
      // array at the end.
      if (readLength > 0) {
        return wrapDifferenceCommand(outputData, bufferSize);
      }
    }

    // An empty array, not null, so callers always get an array back from this method.
    return new byte[0];
  }

  // 差分数据的包装
  protected byte[] wrapDifferenceCommand(byte[] differenceData, int dataLength) {
    if ((null != differenceData) && (dataLength > 0)) {
      StringBuffer strDifferenceCmd = new StringBuffer();
      for (int i = 0; i < dataLength; i++) {
        // The char cast sign-extends a negative byte to a 16-bit value, and the 0xFF mask brings
        // it back into 0..255, so byte -1 prints as FF rather than FFFF.
        int nValue = (char) differenceData[i] & 0x00FF;
        strDifferenceCmd.append(String.format("%02X", nValue));
      }

      String strPureData = strDifferenceCmd.toString();
      // The checksum is taken over these ASCII hex characters, not over the raw input bytes, so it
      // has to follow the encoding step.
      byte[] byteData = strPureData.getBytes();

      // 异或校验
      int calSum = 0;
      for (int i = 0; i < byteData.length; ++i) {
        if (0 == i) {
          // Seeding with the first byte gives the same result as starting from 0, because x XOR 0
          // is x; dataLength is positive here, so the hex text is never empty.
          calSum = byteData[i];
        } else {
          calSum = calSum ^ byteData[i];
        }
      }
      // Keeps only the low byte so %02X always prints exactly two digits.
      calSum = (0x00FF & calSum);
      // The INPUT,DIFFERENCE header and the '*' sit outside the checksum; only strPureData was
      // XORed, and the line ends with CRLF.
      strDifferenceCmd =
          new StringBuffer(
              TextUtil.format2(
                  "INPUT,DIFFERENCE,%s*%02X\r\n", strPureData, calSum));

      return strDifferenceCmd.toString().getBytes();
    } else {
      return null;
    }
  }

  // 基站信号播发频率设定
  @Override
  public ArrayList<CommandItem> getRadioItems(RadioConfig radioConfig) {
    // Two items: the full frequency list from radioConfig in one SET,RADIO_CHANNEL command, then a
    // GET,RADIO_CHANNEL read-back, both sharing the radio-frequency description.
    final ArrayList<CommandItem> commandItemList = new ArrayList<>();

    // 数传频率
    CommandItem commandTxRadioFrequency = new CommandItem();

    commandTxRadioFrequency.command =
        TextUtil.format2("SET,RADIO_CHANNEL,%s", radioConfig.getFrequencyList());
    // Only the fixed prefix is expected here, unlike the many items in this class whose expected
    // reply echoes the whole command.
    commandTxRadioFrequency.response = "#SET,RADIO_CHANNEL,";
    commandTxRadioFrequency.retryCount = 3;
    commandTxRadioFrequency.timeout = 9;
    commandTxRadioFrequency.description =
        AppHelper.getStringById(R.string.command_function_set_radio_frequency);
    commandItemList.add(commandTxRadioFrequency);

    // 数传频率查询
    CommandItem commandTxRadioFrequencyGet = new CommandItem();

    commandTxRadioFrequencyGet.command = TextUtil.format2("GET,RADIO_CHANNEL");
    commandTxRadioFrequencyGet.response = TextUtil.format2("#GET,RADIO_CHANNEL");
    commandTxRadioFrequencyGet.retryCount = 3;
    commandTxRadioFrequencyGet.timeout = 9;
    commandTxRadioFrequencyGet.description =
        AppHelper.getStringById(R.string.command_function_set_radio_frequency);
    commandItemList.add(commandTxRadioFrequencyGet);

    return commandItemList;
  }

  // 查询命令
  @Override
  public ArrayList<CommandItem> getQueryCommands() {
    // Builds the query list used at start-up: GET,ALL followed by the camera stake-out intrinsic
    // and laser extrinsic parameter queries, three items in total.
    final ArrayList<CommandItem> commandItemList = new ArrayList<>();
    CommandItem commandItem;

    commandItem = new CommandItem();
    commandItem.command = "GET,ALL";
    // GET,ALL is recognised by the #GET,MODE reply rather than by an echo of its own text.
    commandItem.response = "#GET,MODE";
    commandItem.retryCount = 3;
    commandItem.timeout = 9;
    commandItem.description =
        AppHelper.getStringById(R.string.command_function_set_getall_output);
    commandItemList.add(commandItem);

    // 获取IMEI（未加入列表）
    final CommandItem commandItemIMEI = new CommandItem();
    commandItemIMEI.command = "GET,IMEI";
    commandItemIMEI.response = "#GET,IMEI";
    commandItemIMEI.retryCount = 3;
    commandItemIMEI.timeout = 9;
    commandItemIMEI.description =
        AppHelper.getStringById(R.string.command_function_set_getall_output);

    // 相机内参
    commandItem = new CommandItem();
    commandItem.command = TextUtil.format2("GET,CAMERA,STAKEOUT,INTRINSICPARA");
    commandItem.response = TextUtil.format2("#%s", commandItem.command);
    commandItem.retryCount = 3;
    // The two parameter queries use timeout -1 where GET,ALL uses 9; the expected reply is the
    // query with '#' prepended, for example #GET,LASER,EXTRINSICPARA.
    commandItem.timeout = -1;
    commandItem.description =
        AppHelper.getStringById(R.string.command_function_set_getall_output);
    commandItemList.add(commandItem);

    // 外参
    commandItem = new CommandItem();
    commandItem.command = TextUtil.format2("GET,LASER,EXTRINSICPARA");
    commandItem.response = TextUtil.format2("#%s", commandItem.command);
    commandItem.retryCount = 3;
    commandItem.timeout = -1;
    commandItem.description =
        AppHelper.getStringById(R.string.command_function_set_getall_output);
    commandItemList.add(commandItem);

    return commandItemList;
  }

  // 系统复位
  @Override
  public ArrayList<CommandItem> getResetCommands() {
    // A single item, SET,FRESET,GNSS, expecting #SET,FRESET,GNSS,OK. No description is assigned
    // and no read-back follows it.
    final ArrayList<CommandItem> commandItemList = new ArrayList<>();

    CommandItem commandItem = new CommandItem();

    commandItem.command = TextUtil.format2("SET,FRESET,GNSS");
    commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
    commandItem.retryCount = 3;
    // Timeout -1, as on a few other items here, instead of the usual 9.
    commandItem.timeout = -1;

    commandItemList.add(commandItem);

    return commandItemList;
  }

  // 卫星系统频率设定
  @Override
  public ArrayList<CommandItem> getGnssItems(final GnssConfig config) {
    // One SET,SATELLITESYSTEM command built from the five per-system flags plus
    // config.isEnabled(), then a read-back. The sixth field is left empty and the line ends with a
    // trailing comma. Example: only GPS on and isEnabled() true gives
    // SET,SATELLITESYSTEM,ENABLE,DISABLE,DISABLE,DISABLE,DISABLE,,ENABLE, with that final comma.
    final ArrayList<CommandItem> commandItemList = new ArrayList<>();

    CommandItem commandGnssSys = new CommandItem();

    commandGnssSys.command =
        TextUtil.format2(
            "SET,SATELLITESYSTEM,%s,%s,%s,%s,%s,,%s,",
            config.gpsEnabled ? "ENABLE" : "DISABLE",
            config.glonassEnabled ? "ENABLE" : "DISABLE",
            config.beidouEnabled ? "ENABLE" : "DISABLE",
            config.galileoEnabled ? "ENABLE" : "DISABLE",
            config.qzssEnabled ? "ENABLE" : "DISABLE",
            config.isEnabled() ? "ENABLE" : "DISABLE");
    // Only the prefix is expected, so the reply need not repeat each ENABLE or DISABLE field.
    commandGnssSys.response = TextUtil.format2("#SET,SATELLITESYSTEM,");
    commandGnssSys.retryCount = 3;
    commandGnssSys.timeout = 9;
    commandGnssSys.description =
        AppHelper.getStringById(R.string.command_function_set_used_sate);
    commandItemList.add(commandGnssSys);

    // 查询
    commandGnssSys = new CommandItem();

    commandGnssSys.command = TextUtil.format2("GET,SATELLITESYSTEM");
    commandGnssSys.response = TextUtil.format2("#%s", commandGnssSys.command);
    commandGnssSys.retryCount = 3;
    commandGnssSys.timeout = 9;
    commandGnssSys.description =
        AppHelper.getStringById(R.string.command_function_set_getall_output);
    commandItemList.add(commandGnssSys);

    return commandItemList;
  }

  // 延迟关机控制
  @Override
  public ArrayList<CommandItem> getDeviceItems(final DeviceSettings deviceSettings) {
    // Switches the receiver to static logging. The order is: mode, then static parameters, then
    // the auto-shutdown scheme, then read-back queries. This method also copies
    // deviceSettings.maxRange into the shared static work settings. Because
    // getStaticModeCommandsWithoutDelay passes 0, calling it resets that shared value to 0.
    final ArrayList<CommandItem> commandItemList = new ArrayList<>();

    // Maps the height measure mode to the receiver's keyword. Any mode not listed stays BOTTOM,
    // the same as UPRIGHT_DEVICE_BOTTON. buildStartCommand repeats this mapping, so a new mode has
    // to be added in both places to be sent the same way.
    String strMountHeightMode = "BOTTOM";
    if (deviceSettings.heightSettings.getMode() == HeightMeasureMode.PHASE_CENTER)
      strMountHeightMode = "PHASE";
    else if (deviceSettings.heightSettings.getMode()
        == HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE) strMountHeightMode = "SLOPE";
    else if (deviceSettings.heightSettings.getMode()
        == HeightMeasureMode.UPRIGHT_FORM_MEASEURING_LINE) strMountHeightMode = "VERTICAL";
    else if (deviceSettings.heightSettings.getMode() == HeightMeasureMode.UPRIGHT_DEVICE_BOTTON)
      strMountHeightMode = "BOTTOM";

    // 静态模式
    CommandItem commandSetStaticMode = new CommandItem();
    commandSetStaticMode.command = TextUtil.format2("SET,MODE,STATIC");
    // The mode item expects #SET,MODE,STATIC,OK and sits first in the list, ahead of the static
    // parameters.
    commandSetStaticMode.response = TextUtil.format2("#%s,OK", commandSetStaticMode.command);
    commandSetStaticMode.retryCount = 3;
    commandSetStaticMode.timeout = 9;
    commandSetStaticMode.description =
        AppHelper.getStringById(R.string.command_function_set_static_mode_output);
    commandItemList.add(commandSetStaticMode);

    // 静态参数
    commandSetStaticMode = new CommandItem();
    // The cut angle and interval are printed as integers and the PDOP and height with four
    // decimals. The expected reply repeats this exact text, so the receiver must echo the same
    // formatting.
    commandSetStaticMode.command =
        TextUtil.format2(
            "SET,STATIC,%d,%.4f,%d,%s,%s,%.4f",
            deviceSettings.decimals,
            deviceSettings.offset,
            deviceSettings.timeout,
            deviceSettings.pinCode,
            strMountHeightMode,
            deviceSettings.heightSettings.getHeight());
    // Example: decimals 10, offset 0.5, timeout 5, pinCode X, phase-center mode and height 1.8
    // give SET,STATIC,10,0.5000,5,X,PHASE,1.8000, and the expected reply is
    // #SET,STATIC,10,0.5000,5,X,PHASE,1.8000,OK.
    commandSetStaticMode.response = TextUtil.format2("#%s,OK", commandSetStaticMode.command);
    commandSetStaticMode.retryCount = 3;
    commandSetStaticMode.timeout = 9;
    commandSetStaticMode.description =
        AppHelper.getStringById(R.string.command_function_set_static_mode_output);
    commandItemList.add(commandSetStaticMode);

    // 自动关机
    String strDelayCommand = "";

    // A positive maxRange, counted in seconds, builds a scheme from the receiver's current UTC
    // from LiveLocationCache, the delay split into hours, minutes and seconds, and a final step.
    // Zero or a negative value leaves the scheme empty. Example: maxRange 5400 gives
    // delay,1h30m0s; since 5400/3600 is 1, 1800/60 is 30 and 5400%60 is 0.
    if (deviceSettings.maxRange > 0) {
      // The time is read while the list is built, so the utc field records build time, not the
      // moment the item is sent.
      final tagDateTime currentDateTime = LiveLocationCache.getInstance().getDateTime();
      // Date and time parts are zero-padded to the yyyyMMdd-HHmmss layout; the delay parts are not
      // padded, so 65 seconds prints as 0h1m5s.
      strDelayCommand +=
          String.format(
              "utc,%04d%02d%02d-%02d%02d%02d;delay,%dh%dm%ds;",
              currentDateTime.getYear(),
              currentDateTime.getMonth(),
              currentDateTime.getDay(),
              currentDateTime.getHour(),
              currentDateTime.getMinute(),
              currentDateTime.getSecond(),
              deviceSettings.maxRange / 3600,
              (deviceSettings.maxRange % 3600) / 60,
              deviceSettings.maxRange % 60);
      // step 0 appends shutdown; any other value, negative included, appends mode,rover instead.
      if (0 == deviceSettings.step) {
        strDelayCommand += "shutdown;";
      } else {
        strDelayCommand += "mode,rover;";
      }
    }

    // 保持与会中正在使用的延迟时间一致
    DeviceManager.getInstance().rtkConfig.staticSettings.maxRange =
        deviceSettings.maxRange;

    commandSetStaticMode = new CommandItem();
    // NO_WRAP keeps the Base64 text free of line breaks, which would otherwise split the command.
    // An empty scheme encodes to nothing, giving SET,SCHEME, with nothing after the comma.
    commandSetStaticMode.command =
        TextUtil.format2(
            "SET,SCHEME,%s",
            Base64.encodeToString(strDelayCommand.getBytes(), Base64.NO_WRAP));
    // The reply is expected to echo the encoded scheme exactly after '#', with no ,OK suffix.
    commandSetStaticMode.response = TextUtil.format2("#%s", commandSetStaticMode.command);
    commandSetStaticMode.retryCount = 3;
    commandSetStaticMode.timeout = 9;
    commandSetStaticMode.description =
        AppHelper.getStringById(R.string.command_function_set_getall_output);
    commandItemList.add(commandSetStaticMode);

    // 查询
    commandSetStaticMode = new CommandItem();
    // GET,MODE and GET,STATIC come after all three set items and expect only the '#'-prefixed echo
    // of the query.
    commandSetStaticMode.command = TextUtil.format2("GET,MODE");
    commandSetStaticMode.response = TextUtil.format2("#%s", commandSetStaticMode.command);
    commandSetStaticMode.retryCount = 3;
    commandSetStaticMode.timeout = 9;
    commandSetStaticMode.description =
        AppHelper.getStringById(R.string.command_function_set_getall_output);
    commandItemList.add(commandSetStaticMode);

    commandSetStaticMode = new CommandItem();
    commandSetStaticMode.command = TextUtil.format2("GET,STATIC");
    commandSetStaticMode.response = TextUtil.format2("#%s", commandSetStaticMode.command);
    commandSetStaticMode.retryCount = 3;
    commandSetStaticMode.timeout = 9;
    commandSetStaticMode.description =
        AppHelper.getStringById(R.string.command_function_set_getall_output);
    commandItemList.add(commandSetStaticMode);

    return commandItemList;
  }

  // 不带延迟关机的静态模式
  @Override
  public ArrayList<CommandItem> getSettingItems(
      final DeviceSettings deviceSettings) {
    // Works on a copy so the caller's maxRange stays unchanged. Forcing maxRange to 0 makes
    // getDeviceItems build an empty scheme, so SET,SCHEME carries no utc, delay, shutdown or rover
    // step.
    final DeviceSettings localSetting = new DeviceSettings();
    localSetting.copyFrom(deviceSettings);
    localSetting.maxRange = 0;
    return getDeviceItems(localSetting);
  }

  @Override
  public ArrayList<CommandItem> getInitialItems() {
    // Delegates to getQueryCommands, so the initial list and the query list hold the same items,
    // rebuilt on each call.
    return getQueryCommands();
  }

  // PPK解算命令设定
  @Override
  public boolean isPpkSupported() {
    // Constant true; buildStartCommand and buildStopCommand below produce the PPK marker lines.
    return true;
  }

  @Override
  public String buildStopCommand() {
    // Returns PPK,MARKER-STOP with CRLF only while rover autoSave is on, otherwise an empty
    // string. Unlike the CommandItem commands built here, this string carries its own line ending.
    String strCommand = "";
    if (DeviceManager.getInstance().rtkConfig.roverSettings.autoSave)
      strCommand = TextUtil.format2("PPK,MARKER-STOP\r\n");

    return strCommand;
  }

  @Override
  public String buildStartCommand(
      int nPointID, String pointName, String pointCode, int nMeasureIndex) {
    // Builds the PPK marker-start line only while rover autoSave is on and returns an empty string
    // otherwise. Example: point P1, id 7, phase-center mode, antenna height 1.8 and measure index
    // 2 give PPK,MARKER-START,P1,7,PHASE,1.800,2,1000 with CRLF. The last field is always 1000.
    String strCommand = "";

    // Only pointName, nPointID and nMeasureIndex go into the command. The height mode and height
    // come from AntennaConfig, not from the caller. The height is printed with three decimals, for
    // example 1.800.
    if (DeviceManager.getInstance().rtkConfig.roverSettings.autoSave) {
      String strMountHeightMode = "BOTTOM";
      final HeightMeasureMode heightMeasureMode = AntennaConfig.getInstance().getPhaseCenterLabel();
      if (heightMeasureMode == HeightMeasureMode.PHASE_CENTER) strMountHeightMode = "PHASE";
      else if (heightMeasureMode == HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE)
        strMountHeightMode = "SLOPE";
      else if (heightMeasureMode == HeightMeasureMode.UPRIGHT_FORM_MEASEURING_LINE)
        strMountHeightMode = "VERTICAL";
      else if (heightMeasureMode == HeightMeasureMode.UPRIGHT_DEVICE_BOTTON)
        strMountHeightMode = "BOTTOM";

      // Read at call time from AntennaConfig, so a height changed there applies to the next marker
      // without any other update.
      double fAntennaHeight = AntennaConfig.getInstance().getHeightValue();
      strCommand =
          TextUtil.format2(
              "PPK,MARKER-START,%s,%d,%s,%.3f,%d,1000\r\n",
              pointName, nPointID, strMountHeightMode, fAntennaHeight, nMeasureIndex);
    }
    return strCommand;
  }

  // 基站模式停止
  @Override
  public ArrayList<CommandItem> getCommandList() {
    // Leaves base mode by sending SET,MODE,ROVER and reading the mode back. This differs from
    // createRoverModeCommands only in the description shown for the first item.
    final ArrayList<CommandItem> commandItemList = new ArrayList<>();
    CommandItem commandBaseMode = new CommandItem();
    commandBaseMode.command = TextUtil.format2("SET,MODE,ROVER");
    commandBaseMode.response = TextUtil.format2("#%s,OK", commandBaseMode.command);
    commandBaseMode.retryCount = 3;
    commandBaseMode.timeout = 9;
    commandBaseMode.description =
        AppHelper.getStringById(R.string.command_function_set_base_stop);
    commandItemList.add(commandBaseMode);

    // 查询
    commandBaseMode = new CommandItem();
    commandBaseMode.command = TextUtil.format2("GET,MODE");
    commandBaseMode.response = TextUtil.format2("#%s", commandBaseMode.command);
    commandBaseMode.retryCount = 3;
    commandBaseMode.timeout = 9;
    commandBaseMode.description =
        AppHelper.getStringById(R.string.command_function_set_getall_output);
    commandItemList.add(commandBaseMode);

    return commandItemList;
  }

  @Override
  public ArrayList<CommandItem> getRoverModeCommands() {
    // Returns a fresh list from createRoverModeCommands on each call.
    return createRoverModeCommands();
  }

  public ArrayList<CommandItem> createRoverModeCommands() {
    // Two items: the mode switch expecting #SET,MODE,ROVER,OK, then GET,MODE; the first item's
    // description is the static-mode string.
    final ArrayList<CommandItem> commandItemList = new ArrayList<>();
    CommandItem commandRoverMode = new CommandItem();
    commandRoverMode.command = TextUtil.format2("SET,MODE,ROVER"); // 设置工作模式
    commandRoverMode.response = TextUtil.format2("#%s,OK", commandRoverMode.command);
    commandRoverMode.retryCount = 3;
    commandRoverMode.timeout = 9;
    commandRoverMode.description =
        AppHelper.getStringById(R.string.command_function_set_static_mode_output);
    commandItemList.add(commandRoverMode);

    // 查询
    commandRoverMode = new CommandItem();
    commandRoverMode.command = TextUtil.format2("GET,MODE");
    commandRoverMode.response = TextUtil.format2("#%s", commandRoverMode.command);
    commandRoverMode.retryCount = 3;
    commandRoverMode.timeout = 9;
    commandRoverMode.description =
        AppHelper.getStringById(R.string.command_function_set_getall_output);
    commandItemList.add(commandRoverMode);

    return commandItemList;
  }

  @Override
  public String getPrefix() {
    // The leading character of every expected reply in this class.
    return "#";
  }

  // 设置移动站工作参数
  @Override
  public ArrayList<CommandItem> getRoverItems(
      final MeasureSetting measureSetting, final ReceiverConfig receiverSettings) {
    // Order: rover mode, rover parameters, record interval, PPK switch, four read-backs (PPK,
    // record interval, mode, rover), then the rover data-link sequence, and last the PPP pair, but
    // only when DeviceManager reports PPP enabled.
    final ArrayList<CommandItem> commandItemList = new ArrayList<>();
    CommandItem commandRoverMode = new CommandItem();
    commandRoverMode.command = TextUtil.format2("SET,MODE,ROVER"); // 设置工作模式
    commandRoverMode.response = TextUtil.format2("#%s,OK", commandRoverMode.command);
    commandRoverMode.retryCount = 3;
    commandRoverMode.timeout = 9;
    commandRoverMode.description =
        AppHelper.getStringById(R.string.command_function_set_rover_mode);
    commandItemList.add(commandRoverMode);

    String strDynamicMode = measureSetting.pin;

    commandRoverMode = new CommandItem();
    // Example: pollInterval 1, timeout 10 and pin X give SET,ROVER,1,10,X; pin is inserted
    // unchanged as the third field.
    commandRoverMode.command =
        TextUtil.format2(
            "SET,ROVER,%d,%d,%s",
            measureSetting.pollInterval, measureSetting.timeout, strDynamicMode);
    commandRoverMode.response = TextUtil.format2("#%s,OK", commandRoverMode.command);
    commandRoverMode.retryCount = 3;
    commandRoverMode.timeout = 9;
    commandRoverMode.description =
        AppHelper.getStringById(R.string.command_function_set_rover_mode);
    commandItemList.add(commandRoverMode);

    commandRoverMode = new CommandItem();
    // maxRecords is the value sent as the record interval.
    commandRoverMode.command =
        TextUtil.format2("SET,RECORD_INTERVAL,%d", measureSetting.maxRecords);
    commandRoverMode.response = TextUtil.format2("#%s", commandRoverMode.command);
    commandRoverMode.retryCount = 3;
    commandRoverMode.timeout = 9;
    commandRoverMode.description =
        AppHelper.getStringById(R.string.command_function_set_record_interval);
    commandItemList.add(commandRoverMode);

    commandRoverMode = new CommandItem();
    // autoSave decides both ENABLE or DISABLE and which of the two PPK description strings the
    // item shows.
    commandRoverMode.command =
        TextUtil.format2("SET,PPK,%s", measureSetting.autoSave ? "ENABLE" : "DISABLE");
    commandRoverMode.response = TextUtil.format2("#%s", commandRoverMode.command);
    commandRoverMode.retryCount = 3;
    commandRoverMode.timeout = 9;
    commandRoverMode.description =
        AppHelper.getStringById(
            measureSetting.autoSave
                ? R.string.string_setting_ppk_enable
                : R.string.string_setting_ppk_disable);
    commandItemList.add(commandRoverMode);

    commandRoverMode = new CommandItem();
    commandRoverMode.command = TextUtil.format2("GET,PPK");
    commandRoverMode.response = TextUtil.format2("#%s", commandRoverMode.command);
    commandRoverMode.retryCount = 3;
    commandRoverMode.timeout = 9;
    commandRoverMode.description =
        AppHelper.getStringById(R.string.command_function_set_getall_output);
    commandItemList.add(commandRoverMode);

    commandRoverMode = new CommandItem();
    commandRoverMode.command = TextUtil.format2("GET,RECORD_INTERVAL");
    commandRoverMode.response = TextUtil.format2("#%s", commandRoverMode.command);
    commandRoverMode.retryCount = 3;
    commandRoverMode.timeout = 9;
    commandRoverMode.description =
        AppHelper.getStringById(R.string.command_function_set_getall_output);
    commandItemList.add(commandRoverMode);

    commandRoverMode = new CommandItem();
    commandRoverMode.command = TextUtil.format2("GET,MODE");
    commandRoverMode.response = TextUtil.format2("#%s", commandRoverMode.command);
    commandRoverMode.retryCount = 3;
    commandRoverMode.timeout = 9;
    commandRoverMode.description =
        AppHelper.getStringById(R.string.command_function_set_getall_output);
    commandItemList.add(commandRoverMode);

    commandRoverMode = new CommandItem();
    commandRoverMode.command = TextUtil.format2("GET,ROVER");
    commandRoverMode.response = TextUtil.format2("#%s", commandRoverMode.command);
    commandRoverMode.retryCount = 3;
    commandRoverMode.timeout = 9;
    commandRoverMode.description =
        AppHelper.getStringById(R.string.command_function_set_getall_output);
    commandItemList.add(commandRoverMode);

    // 数据链设置
    commandItemList.addAll(getDataLinkCommands(receiverSettings, false));

    // 启动PPP
    if (DeviceManager.getInstance().isPppEnabled()) {
      // The receiver gets ENABLE only when the data link itself is PPP. With PPP available but
      // another link chosen, SET,PPP,DISABLE is still sent, so PPP is turned off explicitly.
      CommandItem commandPpp = new CommandItem();
      commandPpp.command =
          TextUtil.format2(
              "SET,PPP,%s",
              receiverSettings.workMode != DataLinkType.PPP ? "DISABLE" : "ENABLE");
      commandPpp.response = TextUtil.format2("#%s,OK", commandPpp.command);
      commandPpp.retryCount = 3;
      commandPpp.timeout = 9;
      commandPpp.description =
          AppHelper.getStringById(R.string.command_function_set_rover_mode);
      commandItemList.add(commandPpp);

      // 查询
      commandPpp = new CommandItem();
      commandPpp.command = TextUtil.format2("GET,PPP");
      commandPpp.response = TextUtil.format2("#%s", commandPpp.command);
      commandPpp.retryCount = 3;
      commandPpp.timeout = 9;
      commandPpp.description =
          AppHelper.getStringById(R.string.command_function_set_getall_output);
      commandItemList.add(commandPpp);
    }

    return commandItemList;
  }

  // 命令超时设置
  @Override
  public int getDefaultTimeout() {
    // Fixed at 30, above the 9 that most items here set for themselves.
    return 30;
  }

  /**
   * Builds the base-station sequence: mode, base parameters, mode and base read-backs, marker
   * name, record interval, recording switch, three more read-backs, then the data-link sequence
   * with the base-only radio power field. Only the SET,BASE item expects a bare prefix; the other
   * set items expect their full echo.
   */
  @Override
  public ArrayList<CommandItem> getBaseItems(
      final BaseSettings surveyConfig, final ReceiverConfig receiverSettings) {
    final ArrayList<CommandItem> commandItemList = new ArrayList<>();
    CommandItem commandBaseMode = new CommandItem();
    commandBaseMode.command = TextUtil.format2("SET,MODE,BASE"); // 设置工作模式
    commandBaseMode.response = TextUtil.format2("#%s,OK", commandBaseMode.command);
    commandBaseMode.retryCount = 3;
    commandBaseMode.timeout = 9;
    commandBaseMode.description =
        AppHelper.getStringById(R.string.command_function_set_base_mode);
    commandItemList.add(commandBaseMode);

    // SET,BASE packs name, sample interval, height limit, then longitude|latitude|height joined by
    // '|', the protocol from resolveProtocol, and REPEAT or AUTO, ending with a comma. Any
    // start-up mode other than REPEAT is sent as AUTO. Example: longitude 116.5, latitude 39.9 and
    // height 50 give 116.5000000000|39.9000000000|50.0000; longitude comes first.
    commandBaseMode = new CommandItem();
    commandBaseMode.command =
        TextUtil.format2(
            "SET,BASE,%s,%d,%.4f,%.10f|%.10f|%.4f,%s,%s,",
            surveyConfig.name,
            surveyConfig.sampleInterval,
            surveyConfig.heightLimit,
            surveyConfig.baseCoord.getLongitude(),
            surveyConfig.baseCoord.getLatitude(),
            surveyConfig.baseCoord.getHeight(),
            surveyConfig.resolveProtocol(),
            (surveyConfig.mode == StartUpMode.REPEAT ? "REPEAT" : "AUTO"));
    // Only #SET,BASE, is expected, so the reply does not have to reproduce the ten-decimal
    // coordinates.
    commandBaseMode.response = TextUtil.format2("#SET,BASE,"); // 启动基站模式
    commandBaseMode.retryCount = 3;
    commandBaseMode.timeout = 9;
    commandBaseMode.description =
        AppHelper.getStringById(R.string.command_function_set_base_mode);
    commandItemList.add(commandBaseMode);

    // 查询
    commandBaseMode = new CommandItem();
    commandBaseMode.command = TextUtil.format2("GET,MODE");
    commandBaseMode.response = TextUtil.format2("#%s", commandBaseMode.command);
    commandBaseMode.retryCount = 3;
    commandBaseMode.timeout = 9;
    commandBaseMode.description =
        AppHelper.getStringById(R.string.command_function_set_getall_output);
    commandItemList.add(commandBaseMode);

    commandBaseMode = new CommandItem();
    commandBaseMode.command = TextUtil.format2("GET,BASE");
    commandBaseMode.response = TextUtil.format2("#%s", commandBaseMode.command);
    commandBaseMode.retryCount = 3;
    commandBaseMode.timeout = 9;
    commandBaseMode.description =
        AppHelper.getStringById(R.string.command_function_set_getall_output);
    commandItemList.add(commandBaseMode);

    // The marker name comes from surveyConfig.pin and is inserted unchanged.
    String strMakerName = surveyConfig.pin;

    commandBaseMode = new CommandItem();
    commandBaseMode.command = TextUtil.format2("SET,MARKER_NAME,%s", strMakerName);
    commandBaseMode.response = TextUtil.format2("#%s", commandBaseMode.command);
    commandBaseMode.retryCount = 3;
    commandBaseMode.timeout = 9;
    commandBaseMode.description =
        AppHelper.getStringById(R.string.command_function_set_base_mode);
    commandItemList.add(commandBaseMode);

    commandBaseMode = new CommandItem();
    commandBaseMode.command =
        TextUtil.format2("SET,RECORD_INTERVAL,%d", surveyConfig.timeout);
    commandBaseMode.response = TextUtil.format2("#%s", commandBaseMode.command);
    commandBaseMode.retryCount = 3;
    commandBaseMode.timeout = 9;
    commandBaseMode.description =
        AppHelper.getStringById(R.string.command_function_set_record_interval);
    commandItemList.add(commandBaseMode);

    commandBaseMode = new CommandItem();
    // useLocalCoord drives SET,RECORD to ENABLE or DISABLE and also selects the description
    // string.
    commandBaseMode.command =
        TextUtil.format2("SET,RECORD,%s", surveyConfig.useLocalCoord ? "ENABLE" : "DISABLE");
    commandBaseMode.response = TextUtil.format2("#%s", commandBaseMode.command);
    commandBaseMode.retryCount = 3;
    commandBaseMode.timeout = 9;
    commandBaseMode.description =
        AppHelper.getStringById(
            surveyConfig.useLocalCoord
                ? R.string.string_setting_ppk_enable
                : R.string.string_setting_ppk_disable);
    commandItemList.add(commandBaseMode);

    commandBaseMode = new CommandItem();
    commandBaseMode.command = TextUtil.format2("GET,RECORD");
    commandBaseMode.response = TextUtil.format2("#%s", commandBaseMode.command);
    commandBaseMode.retryCount = 3;
    commandBaseMode.timeout = 9;
    commandBaseMode.description =
        AppHelper.getStringById(R.string.command_function_set_getall_output);
    commandItemList.add(commandBaseMode);

    commandBaseMode = new CommandItem();
    commandBaseMode.command = TextUtil.format2("GET,MARKER_NAME");
    commandBaseMode.response = TextUtil.format2("#%s", commandBaseMode.command);
    commandBaseMode.retryCount = 3;
    commandBaseMode.timeout = 9;
    commandBaseMode.description =
        AppHelper.getStringById(R.string.command_function_set_base_mode);
    commandItemList.add(commandBaseMode);

    commandBaseMode = new CommandItem();
    commandBaseMode.command = TextUtil.format2("GET,RECORD_INTERVAL");
    commandBaseMode.response = TextUtil.format2("#%s", commandBaseMode.command);
    commandBaseMode.retryCount = 3;
    commandBaseMode.timeout = 9;
    commandBaseMode.description =
        AppHelper.getStringById(R.string.command_function_set_base_mode);
    commandItemList.add(commandBaseMode);

    // 数据链设置
    commandItemList.addAll(getDataLinkCommands(receiverSettings, true));

    // The data-link items appended just above were built with the base flag set, which adds the
    // radio power field and leaves out the rover-only connect-type items.
    return commandItemList;
  }

  // 获取挂载点列表
  @Override
  public ArrayList<CommandItem> getNtripItems(
      final NtripConfig ntripConfig,
      final DeviceAccount deviceAccount,
      final ServerConfig serverConfig) {
    // Two items: the data link is switched to network, then the mount-point list is requested from
    // ntripConfig's host and port with its username and password. Only #SET,DATALINK,NETWORK and
    // the #GET,MOUNTPOINTLIST prefix are expected back.
    final ArrayList<CommandItem> commandItemList = new ArrayList<>();
    CommandItem commandMountPoint = new CommandItem();

    commandMountPoint.command = "SET,DATALINK,NETWORK";
    commandMountPoint.response = TextUtil.format2("#SET,DATALINK,NETWORK");
    commandMountPoint.retryCount = 3;
    commandMountPoint.timeout = 9;
    commandMountPoint.description =
        AppHelper.getStringById(R.string.command_function_set_start_get_mount_point);
    commandItemList.add(commandMountPoint);

    commandMountPoint = new CommandItem();
    commandMountPoint.command =
        TextUtil.format2(
            "GET,MOUNTPOINTLIST,%s,%d,%s,%s",
            ntripConfig.host, ntripConfig.port, ntripConfig.username, ntripConfig.password);
    commandMountPoint.response = TextUtil.format2("#GET,MOUNTPOINTLIST");
    // The list query allows 30 retries and a timeout of 90, ten times the usual 3 and 9.
    commandMountPoint.retryCount = 30;
    commandMountPoint.timeout = 90;
    commandMountPoint.description =
        AppHelper.getStringById(R.string.command_function_set_start_get_mount_point);
    commandItemList.add(commandMountPoint);

    return commandItemList;
  }

  // 设备断电
  @Override
  public String getPowerOffCommand() {
    // Returned as a raw line with its own CRLF rather than as a CommandItem, so no reply is
    // attached to it here.
    return "SET,POWEROFF\r\n";
  }

  @Override
  public ArrayList<CommandItem> getNoCommands() {
    // A new empty list on each call.
    final ArrayList<CommandItem> commandItemList = new ArrayList<>();

    return commandItemList;
  }

  /**
   * Sends an antenna height only in INS sensor mode, using fAppendHeight as formatted by
   * TextUtil.formatDoubleAuto; in any other mode the list is empty. Of the three arguments, only
   * fAppendHeight enters the command text.
   */
  @Override
  public ArrayList<CommandItem> getHeightItems(
      final HeightMeasureMode heightMeasureMode,
      double fAntennaHeight,
      double fAppendHeight) {
    final ArrayList<CommandItem> commandItemList = new ArrayList<>();

    if (SystemConfig.getInstance().getCoordinateSensorMode()
        == SensorMode.MODE_SENSOR_INS) // 陀螺仪模式
    {
      CommandItem commandEchoStake = new CommandItem();

      commandEchoStake.command =
          TextUtil.format2(
              "SET,INS.ANTHEIGHT,%s", TextUtil.formatDoubleAuto(fAppendHeight, true));
      // The reply has to echo the height in exactly the formatted form, followed by ,OK.
      commandEchoStake.response = TextUtil.format2("#%s,OK", commandEchoStake.command);
      commandEchoStake.retryCount = 3;
      commandEchoStake.timeout = 9;
      commandEchoStake.description =
          AppHelper.getStringById(R.string.command_function_set_ant_height);
      commandItemList.add(commandEchoStake);
    }

    return commandItemList;
  }

  @Override
  public ArrayList<CommandItem> getRegisterCommands(final String strRegisterCode) {
    final ArrayList<CommandItem> commandItemList = new ArrayList<>();

    // indexOf returns 0 only when the code starts with FUN, which takes the function-code path:
    // the whole code, prefix included, is sent, then FUNCTION and FEATURES are read back. Any
    // other code goes to SET,REGISTER and GET,EXPIREDATE. A null code throws NullPointerException
    // here.
    if (strRegisterCode.indexOf("FUN") == 0) // 功能码注册
    {
      CommandItem commandGetPID = new CommandItem();
      commandGetPID.command = TextUtil.format2("SET,FUNCTION,%s", strRegisterCode);
      commandGetPID.response = TextUtil.format2("#%s,OK", commandGetPID.command);
      commandGetPID.retryCount = 3;
      commandGetPID.timeout = 9;
      commandGetPID.description =
          AppHelper.getStringById(R.string.title_instrument_register);
      commandItemList.add(commandGetPID);

      commandGetPID = new CommandItem();
      commandGetPID.command = TextUtil.format2("GET,FUNCTION");
      commandGetPID.response = TextUtil.format2("#%s", commandGetPID.command);
      commandGetPID.retryCount = 3;
      commandGetPID.timeout = 9;
      commandGetPID.description =
          AppHelper.getStringById(R.string.command_function_set_getall_output);
      commandItemList.add(commandGetPID);

      commandGetPID = new CommandItem();
      commandGetPID.command = TextUtil.format2("GET,FEATURES");
      commandGetPID.response = TextUtil.format2("#%s", commandGetPID.command);
      commandGetPID.retryCount = 3;
      commandGetPID.timeout = 9;
      commandGetPID.description =
          AppHelper.getStringById(R.string.command_function_set_getall_output);
      commandItemList.add(commandGetPID);
    } else {
      CommandItem commandGetPID = new CommandItem();
      // Example: code ABC123 gives SET,REGISTER,ABC123, expecting #SET,REGISTER,ABC123,OK,
      // followed by the expiry-date query.
      commandGetPID.command = TextUtil.format2("SET,REGISTER,%s", strRegisterCode);
      commandGetPID.response = TextUtil.format2("#%s,OK", commandGetPID.command);
      commandGetPID.retryCount = 3;
      commandGetPID.timeout = 9;
      commandGetPID.description =
          AppHelper.getStringById(R.string.title_instrument_register);
      commandItemList.add(commandGetPID);

      commandGetPID = new CommandItem();
      commandGetPID.command = TextUtil.format2("GET,EXPIREDATE");
      commandGetPID.response = TextUtil.format2("#%s", commandGetPID.command);
      commandGetPID.retryCount = 3;
      commandGetPID.timeout = 9;
      commandGetPID.description =
          AppHelper.getStringById(R.string.command_function_set_getall_output);
      commandItemList.add(commandGetPID);
    }

    return commandItemList;
  }

  protected ArrayList<CommandItem> getDataLinkCommands(
      final ReceiverConfig receiverSettings, boolean bAddBaseRadioCommand) {
    // Builds items for the chosen link, then always ends with SET,DATALINK,<name> and
    // GET,DATALINK. bAddBaseRadioCommand is true for base setups; it adds radio power to
    // SET,RADIO, skips the rover-only connect-type items and forces NTRIP in SET,NETWORK. PPP and
    // ExtendSource leave the name at BLUETOOTH, and any unlisted mode clears it.
    final ArrayList<CommandItem> commandItemList = new ArrayList<>();

    String strDataLinkTypes = "BLUETOOTH";
    if (receiverSettings.workMode == DataLinkType.UHF) {
      strDataLinkTypes = "RADIO";

      // Frequency items are added only when getFrequency and getFrequencyValue differ by more than
      // 0.0001; values equal within that margin send no channel table.
      if (Math.abs(
              receiverSettings.networkSettings.getFrequency()
                  - receiverSettings.networkSettings.getFrequencyValue())
          > 0.0001) {
        // The chosen frequency goes into its channel's entry of the table sent below (as the other
        // command sets do), so a second call with the same config will not send it again.
        receiverSettings.networkSettings.setFrequency(receiverSettings.networkSettings.getFrequency());

        CommandItem commandTxRadioFrequency = new CommandItem();

        commandTxRadioFrequency.command =
            TextUtil.format2("SET,RADIO_CHANNEL,%s", receiverSettings.networkSettings.getFrequencyList());
        // As in getRadioItems, only the fixed prefix is expected back.
        commandTxRadioFrequency.response = "#SET,RADIO_CHANNEL,";
        commandTxRadioFrequency.retryCount = 3;
        commandTxRadioFrequency.timeout = 9;
        commandTxRadioFrequency.description =
            AppHelper.getStringById(R.string.command_function_set_radio_frequency);
        commandItemList.add(commandTxRadioFrequency);
      }

      CommandItem commandSetRadio = new CommandItem();
      // The base form adds the power field: RadioPower.High sends HIGH and every other power LOW.
      // Example: channel 3 on port index 1 gives SET,RADIO,3,1,HIGH for a base and SET,RADIO,3,1
      // for a rover.
      if (bAddBaseRadioCommand) {
        commandSetRadio.command =
            TextUtil.format2(
                "SET,RADIO,%d,%d,%s",
                receiverSettings.networkSettings.channel,
                receiverSettings.networkSettings.resolveDeviceType().getPortIndex(),
                receiverSettings.networkSettings.power == RadioPower.High ? "HIGH" : "LOW");
      } else {
        commandSetRadio.command =
            TextUtil.format2(
                "SET,RADIO,%d,%d",
                receiverSettings.networkSettings.channel,
                receiverSettings.networkSettings.resolveDeviceType().getPortIndex());
      }
      commandSetRadio.response = TextUtil.format2("#%s,OK", commandSetRadio.command);
      commandSetRadio.retryCount = 3;
      commandSetRadio.timeout = 9;
      commandSetRadio.description =
          AppHelper.getStringById(R.string.command_function_set_cur_dataLink_uhf);
      commandItemList.add(commandSetRadio);

      commandSetRadio = new CommandItem();
      commandSetRadio.command = TextUtil.format2("GET,RADIO");
      commandSetRadio.response = TextUtil.format2("#%s", commandSetRadio.command);
      commandSetRadio.retryCount = 3;
      commandSetRadio.timeout = 9;
      commandSetRadio.description =
          AppHelper.getStringById(R.string.command_function_set_getall_output);
      commandItemList.add(commandSetRadio);
    } else if (receiverSettings.workMode == DataLinkType.Network) {
      strDataLinkTypes = "NETWORK";

      // Rover setups under this one app id send a connect-type keyword picked by connectMode, read
      // it back, and in one further connect mode also query the cloud CORS time. The else-if below
      // is not reached for this app id, even if its conditions hold.
      if (!bAddBaseRadioCommand && AppHelper.getConfig() == AppId.APP_ID_SURVEY_TAIXUAN_KPL) {
        CommandItem commandSetNetwork = new CommandItem();

        commandSetNetwork.command =
            TextUtil.format2(
                "SET,NETWORK.CONNECTTYPE,%s",
                (receiverSettings.baseSettings.connectMode == ConnectMode.KPL_KWAPPS)
                    ? "KWAPPS"
                    : "LOCAL");
        commandSetNetwork.response = TextUtil.format2("#%s,OK", commandSetNetwork.command);
        commandSetNetwork.retryCount = 3;
        commandSetNetwork.timeout = 9;
        commandSetNetwork.description =
            AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
        commandItemList.add(commandSetNetwork);

        commandSetNetwork = new CommandItem();
        commandSetNetwork.command = TextUtil.format2("GET,NETWORK.CONNECTTYPE");
        commandSetNetwork.response = TextUtil.format2("#%s", commandSetNetwork.command);
        commandSetNetwork.retryCount = 3;
        commandSetNetwork.timeout = 9;
        commandSetNetwork.description =
            AppHelper.getStringById(R.string.command_function_set_getall_output);
        commandItemList.add(commandSetNetwork);

        // The CORSTIME read-back is tied to a single connect mode, the one the next branch sends
        // as CLOUD.
        if (receiverSettings.baseSettings.connectMode == ConnectMode.CMCC_TAIXUAN) {
          commandSetNetwork = new CommandItem();
          commandSetNetwork.command = TextUtil.format2("GET,NETWORK.CLOUD.CORSTIME");
          commandSetNetwork.response = TextUtil.format2("#%s", commandSetNetwork.command);
          commandSetNetwork.retryCount = 3;
          commandSetNetwork.timeout = 9;
          commandSetNetwork.description =
              AppHelper.getStringById(R.string.command_function_set_getall_output);
          commandItemList.add(commandSetNetwork);
        }
      }
      else if (!bAddBaseRadioCommand
          && AppHelper.getConfig().supportsCloudConnect()
          && AppHelper.isChineseCustomLanguage()) {
        // Reached only for rover setups when the app config supports cloud connect and the custom
        // language is Chinese. One connect mode is sent as CLOUD and all others as LOCAL.
        CommandItem commandSetNetwork = new CommandItem();

        commandSetNetwork.command =
            TextUtil.format2(
                "SET,NETWORK.CONNECTTYPE,%s",
                (receiverSettings.baseSettings.connectMode == ConnectMode.CMCC_TAIXUAN)
                    ? "CLOUD"
                    : "LOCAL");
        commandSetNetwork.response = TextUtil.format2("#%s,OK", commandSetNetwork.command);
        commandSetNetwork.retryCount = 3;
        commandSetNetwork.timeout = 9;
        commandSetNetwork.description =
            AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
        commandItemList.add(commandSetNetwork);

        commandSetNetwork = new CommandItem();
        commandSetNetwork.command = TextUtil.format2("GET,NETWORK.CONNECTTYPE");
        commandSetNetwork.response = TextUtil.format2("#%s", commandSetNetwork.command);
        commandSetNetwork.retryCount = 3;
        commandSetNetwork.timeout = 9;
        commandSetNetwork.description =
            AppHelper.getStringById(R.string.command_function_set_getall_output);
        commandItemList.add(commandSetNetwork);

        if (receiverSettings.baseSettings.connectMode == ConnectMode.CMCC_TAIXUAN) {
          commandSetNetwork = new CommandItem();
          commandSetNetwork.command = TextUtil.format2("GET,NETWORK.CLOUD.CORSTIME");
          commandSetNetwork.response = TextUtil.format2("#%s", commandSetNetwork.command);
          commandSetNetwork.retryCount = 3;
          commandSetNetwork.timeout = 9;
          commandSetNetwork.description =
              AppHelper.getStringById(R.string.command_function_set_getall_output);
          commandItemList.add(commandSetNetwork);
        }
      }

      // SET,NETWORK is skipped for the two connect modes tested here, in base and rover setups
      // alike. The first field is TCPCLIENT only for a rover whose connectMode is TCP_CLIENT; base
      // setups always send NTRIP. Nine fields follow in order: protocol, host, port, mount point,
      // user, password, then the account name, password and host.
      if ((receiverSettings.baseSettings.connectMode != ConnectMode.CMCC_TAIXUAN)
          && (receiverSettings.baseSettings.connectMode != ConnectMode.KPL_KWAPPS)) {
        CommandItem commandSetNetwork = new CommandItem();
        commandSetNetwork.command =
            TextUtil.format2(
                "SET,NETWORK,%s,%s,%d,%s,%s,%s,%s,%s,%s",
                (bAddBaseRadioCommand
                        || (receiverSettings.baseSettings.connectMode != ConnectMode.TCP_CLIENT))
                    ? "NTRIP"
                    : "TCPCLIENT",
                receiverSettings.baseSettings.host,
                receiverSettings.baseSettings.port,
                receiverSettings.baseSettings.mountPoint,
                receiverSettings.baseSettings.username,
                receiverSettings.baseSettings.password,
                receiverSettings.baseSettings.account.account,
                receiverSettings.baseSettings.account.password,
                receiverSettings.baseSettings.account.host);
        // The full command plus ,OK is expected, so every field, passwords included, must come
        // back unchanged in the reply.
        commandSetNetwork.response = TextUtil.format2("#%s,OK", commandSetNetwork.command);
        commandSetNetwork.retryCount = 3;
        commandSetNetwork.timeout = 9;
        commandSetNetwork.description =
            AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
        commandItemList.add(commandSetNetwork);

        commandSetNetwork = new CommandItem();
        commandSetNetwork.command = TextUtil.format2("GET,NETWORK");
        commandSetNetwork.response = TextUtil.format2("#%s", commandSetNetwork.command);
        commandSetNetwork.retryCount = 3;
        commandSetNetwork.timeout = 9;
        commandSetNetwork.description =
            AppHelper.getStringById(R.string.command_function_set_getall_output);
        commandItemList.add(commandSetNetwork);
      }
    } else if (receiverSettings.workMode == DataLinkType.ExtendSerialPort) {
      // Extended serial port: the baud rate from radioSettings is sent, for example
      // SET,EXTEND,115200, then GET,EXTEND.
      strDataLinkTypes = "EXTEND";

      CommandItem commandExtendDataLink = new CommandItem();

      commandExtendDataLink.command =
          TextUtil.format2("SET,EXTEND,%d", receiverSettings.radioSettings.baudRate);
      commandExtendDataLink.response = TextUtil.format2("#%s,OK", commandExtendDataLink.command);
      commandExtendDataLink.retryCount = 3;
      commandExtendDataLink.timeout = 9;
      commandExtendDataLink.description =
          AppHelper.getStringById(R.string.command_function_set_cur_datalink_ext);
      commandItemList.add(commandExtendDataLink);

      commandExtendDataLink = new CommandItem();
      commandExtendDataLink.command = TextUtil.format2("GET,EXTEND");
      commandExtendDataLink.response = TextUtil.format2("#%s", commandExtendDataLink.command);
      commandExtendDataLink.retryCount = 3;
      commandExtendDataLink.timeout = 9;
      commandExtendDataLink.description =
          AppHelper.getStringById(R.string.command_function_set_getall_output);
      commandItemList.add(commandExtendDataLink);
    } else if (receiverSettings.workMode == DataLinkType.ExtendSource) {
      // 数据链保持蓝牙
    } else if (receiverSettings.workMode == DataLinkType.PPP) {
      // PPP link: the protocol name from dataLinkSettings.findProtocol() is sent as PPP.TYPE.
      // strDataLinkTypes keeps BLUETOOTH in this branch, so the closing item is
      // SET,DATALINK,BLUETOOTH.
      CommandItem commandSetPPP = new CommandItem();
      commandSetPPP.command =
          TextUtil.format2(
              "SET,PPP.TYPE,%s", receiverSettings.dataLinkSettings.findProtocol().getName());
      commandSetPPP.response = TextUtil.format2("#%s,OK", commandSetPPP.command);
      commandSetPPP.retryCount = 3;
      commandSetPPP.timeout = 9;
      commandSetPPP.description =
          AppHelper.getStringById(R.string.command_function_set_cur_datalink_ext);
      commandItemList.add(commandSetPPP);

      commandSetPPP = new CommandItem();
      commandSetPPP.command = TextUtil.format2("GET,PPP.TYPE");
      commandSetPPP.response = TextUtil.format2("#%s", commandSetPPP.command);
      commandSetPPP.retryCount = 3;
      commandSetPPP.timeout = 9;
      commandSetPPP.description =
          AppHelper.getStringById(R.string.command_function_set_getall_output);
      commandItemList.add(commandSetPPP);
    } else {
      // Any other work mode sends SET,DATALINK, with an empty name and expects #SET,DATALINK,,OK.
      strDataLinkTypes = "";
    }

    CommandItem commandDataLink = new CommandItem();
    commandDataLink.command = TextUtil.format2("SET,DATALINK,%s", strDataLinkTypes);
    commandDataLink.response = TextUtil.format2("#%s,OK", commandDataLink.command);
    commandDataLink.retryCount = 3;
    // This set item uses timeout -1, while its read-back below uses 9.
    commandDataLink.timeout = -1;
    commandDataLink.description =
        AppHelper.getStringById(R.string.command_function_set_cur_dataLink);
    // The chosen link's name follows a colon so the progress text shows which link is being set.
    commandDataLink.description += TextUtil.format2(": %s", receiverSettings.workMode.getDisplayName());
    commandItemList.add(commandDataLink);

    // 查询
    commandDataLink = new CommandItem();
    commandDataLink.command = TextUtil.format2("GET,DATALINK");
    commandDataLink.response = TextUtil.format2("#%s", commandDataLink.command);
    commandDataLink.retryCount = 3;
    commandDataLink.timeout = 9;
    commandDataLink.description =
        AppHelper.getStringById(R.string.command_function_set_getall_output);
    commandItemList.add(commandDataLink);

    return commandItemList;
  }

  /**
   * Puts the receiver in rover mode and the link on Bluetooth, with no read-back items, unlike the
   * longer rover sequence in getRoverItems.
   */
  @Override
  public ArrayList<CommandItem> getExtendSourceItems() {
    final ArrayList<CommandItem> commandItemList = new ArrayList<>();

    CommandItem commandSetRoverMode = new CommandItem();

    commandSetRoverMode.command = TextUtil.format2("SET,MODE,ROVER");
    commandSetRoverMode.response = TextUtil.format2("#%s,OK", commandSetRoverMode.command);
    commandSetRoverMode.retryCount = 3;
    commandSetRoverMode.timeout = 9;
    commandSetRoverMode.description =
        AppHelper.getStringById(R.string.command_function_set_rover_mode);
    commandItemList.add(commandSetRoverMode);

    CommandItem commandDataLink = new CommandItem();
    commandDataLink.command = TextUtil.format2("SET,DATALINK,BLUETOOTH");
    commandDataLink.response = TextUtil.format2("#%s,OK", commandDataLink.command);
    commandDataLink.retryCount = 3;
    commandDataLink.timeout = 9;
    commandDataLink.description =
        AppHelper.getStringById(R.string.command_function_set_cur_dataLink);
    commandItemList.add(commandDataLink);

    return commandItemList;
  }

  /**
   * Ignores the command and returns a new empty list.
   */
  @Override
  public ArrayList<CommandItem> getOemRegisterCommands(final String strCommand) {
    return new ArrayList<>();
  }

  /**
   * Returns an empty string for any line format, meridian and protocol type.
   */
  @Override
  public String getPrefixCommand(
      final String strLineFormat,
      final String strCentralMeridian,
      int protocolType) {
    return "";
  }

  @Override
  public CommandType getCommandType() {
    // Reports this command set as the TX type.
    return CommandType.TYPE_COMMAND_TX;
  }

  /**
   * This flag and the seven after it are all constant true.
   */
  @Override
  public boolean supportsSetup() {
    return true;
  }

  @Override
  public boolean isStaticRecordSupported() {
    return true;
  }

  @Override
  public boolean supportsAntennaHeight() {
    return true;
  }

  @Override
  public boolean supportsBaseRadio() {
    return true;
  }

  @Override
  public boolean supportsDataLinkSwitch() {
    return true;
  }

  @Override
  public boolean supportsMountPointQuery() {
    return true;
  }

  @Override
  public boolean supportsPpkRecordInterval() {
    return true;
  }

  @Override
  public boolean isCameraCapable() {
    return true;
  }

  /**
   * Builds the full query sweep from current global state. The INS antenna height comes first,
   * then identity queries only while stationName is empty, PPK status always, record status only
   * in base role, and the camera queries in two separately tested groups.
   */
  @Override
  public ArrayList<CommandItem> getQueryAllCommands() {
    final ArrayList<CommandItem> commandItemList = new ArrayList<>();
    CommandItem commandTemp;

    if (SystemConfig.getInstance().getCoordinateSensorMode()
        == SensorMode.MODE_SENSOR_INS) // 陀螺仪模式
    {
      // In INS mode the height items carry AntennaConfig's calculated height, since getHeightItems
      // puts only its third argument into the command.
      commandItemList.addAll(
          getHeightItems(
              AntennaConfig.getInstance().getPhaseCenterLabel(),
              AntennaConfig.getInstance().getHeightValue(),
              AntennaConfig.getInstance().getCalculatedHeight()));
    }

    // Identity queries (PID, register code, function rights) run only while the station name is
    // empty; once it holds text they are left out of later sweeps.
    if (DeviceManager.getInstance().deviceInfo.stationName.isEmpty()) {
      // 获取PID
      commandTemp = new CommandItem();
      commandTemp.command = TextUtil.format2("GET,PID");
      commandTemp.response = TextUtil.format2("#%s", commandTemp.command);
      commandTemp.retryCount = 3;
      // PID and REGISTER use timeout 5 and FUNCTION uses -1, unlike the 9 used by the rest of the
      // sweep.
      commandTemp.timeout = 5;
      commandTemp.description =
          AppHelper.getStringById(R.string.command_function_set_getall_output);
      commandItemList.add(commandTemp);

      // 获取注册码
      commandTemp = new CommandItem();
      commandTemp.command = TextUtil.format2("GET,REGISTER");
      commandTemp.response = TextUtil.format2("#%s", commandTemp.command);
      commandTemp.retryCount = 3;
      commandTemp.timeout = 5;
      commandTemp.description =
          AppHelper.getStringById(R.string.command_function_set_getall_output);
      commandItemList.add(commandTemp);

      // 获取功能权限
      commandTemp = new CommandItem();
      commandTemp.command = TextUtil.format2("GET,FUNCTION");
      commandTemp.response = TextUtil.format2("#%s", commandTemp.command);
      commandTemp.retryCount = 3;
      commandTemp.timeout = -1;
      commandTemp.description =
          AppHelper.getStringById(R.string.command_function_set_getall_output);
      commandItemList.add(commandTemp);
    }

    // PPK 解算状态
    commandTemp = new CommandItem();
    commandTemp.command = TextUtil.format2("GET,PPK");
    commandTemp.response = TextUtil.format2("#%s", commandTemp.command);
    commandTemp.retryCount = 3;
    commandTemp.timeout = 9;
    commandTemp.description =
        AppHelper.getStringById(R.string.command_function_set_getall_output);
    commandItemList.add(commandTemp);

    // 获取记录参数
    if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Base) {
      // Record status is queried only when the configured role is base, matching the SET,RECORD
      // item that getBaseItems sends.
      commandTemp = new CommandItem();
      commandTemp.command = TextUtil.format2("GET,RECORD");
      commandTemp.response = TextUtil.format2("#%s", commandTemp.command);
      commandTemp.retryCount = 3;
      commandTemp.timeout = 9;
      commandTemp.description =
          AppHelper.getStringById(R.string.command_function_set_getall_output);
      commandItemList.add(commandTemp);
    }

    // 查询摄像机信息
    if (DeviceManager.getInstance().isCameraSupported()) {
      // 外参
      commandTemp = new CommandItem();
      // isCameraSupported adds three parameter queries: stake-out extrinsic, then aim intrinsic
      // and aim extrinsic.
      commandTemp.command = TextUtil.format2("GET,CAMERA,STAKEOUT,EXTRINSICPARA");
      commandTemp.response = TextUtil.format2("#%s", commandTemp.command);
      commandTemp.retryCount = 3;
      commandTemp.timeout = 9;
      commandTemp.description =
          AppHelper.getStringById(R.string.command_function_set_getall_output);
      commandItemList.add(commandTemp);

      // 内参
      commandTemp = new CommandItem();
      commandTemp.command = TextUtil.format2("GET,CAMERA,AIM,INTRINSICPARA");
      commandTemp.response = TextUtil.format2("#%s", commandTemp.command);
      commandTemp.retryCount = 3;
      commandTemp.timeout = 9;
      commandTemp.description =
          AppHelper.getStringById(R.string.command_function_set_getall_output);
      commandItemList.add(commandTemp);

      // 外参
      commandTemp = new CommandItem();
      commandTemp.command = TextUtil.format2("GET,CAMERA,AIM,EXTRINSICPARA");
      commandTemp.response = TextUtil.format2("#%s", commandTemp.command);
      commandTemp.retryCount = 3;
      commandTemp.timeout = 9;
      commandTemp.description =
          AppHelper.getStringById(R.string.command_function_set_getall_output);
      commandItemList.add(commandTemp);
    }

    // The second camera group is tested independently of isCameraSupported, so either group can be
    // sent without the other; it queries aim correction, link code and video survey parameters.
    if (DeviceManager.getInstance().getCameraType() != CommandDeviceType.TYPE_NULL) {
      commandTemp = new CommandItem();
      commandTemp.command = TextUtil.format2("GET,CAMERA,AIM,CORRECTION");
      commandTemp.response = TextUtil.format2("#%s", commandTemp.command);
      commandTemp.retryCount = 3;
      commandTemp.timeout = 9;
      commandTemp.description =
          AppHelper.getStringById(R.string.command_function_set_getall_output);
      commandItemList.add(commandTemp);

      // 相机加密码
      commandTemp = new CommandItem();
      commandTemp.command = TextUtil.format2("GET,DEVICE,LINKCODE");
      commandTemp.response = TextUtil.format2("#%s", commandTemp.command);
      commandTemp.retryCount = 3;
      commandTemp.timeout = 9;
      commandTemp.description =
          AppHelper.getStringById(R.string.command_function_set_getall_output);
      commandItemList.add(commandTemp);

      // 视频测量参数
      commandTemp = new CommandItem();
      commandTemp.command = TextUtil.format2("GET,VIDEO,SURVEYPARA");
      commandTemp.response = TextUtil.format2("#%s", commandTemp.command);
      commandTemp.retryCount = 3;
      commandTemp.timeout = 9;
      commandTemp.description =
          AppHelper.getStringById(R.string.command_function_set_getall_output);
      commandItemList.add(commandTemp);
    }

    return commandItemList;
  }

  @Override
  public String getHeartbeatCommand() {
    // Three queries in one string, each ending in CRLF: power source, battery level and base info,
    // sent together as one heartbeat.
    return "GET,POWER.SOURCE\r\nGET,POWER.BATTERYLEVEL\r\nGET,STATE,BASE_INFO\r\n";
  }

  @Override
  public boolean supportsPowerQuery() {
    // Constant true, in line with the power-source and battery-level queries in the heartbeat
    // string.
    return true;
  }
}
