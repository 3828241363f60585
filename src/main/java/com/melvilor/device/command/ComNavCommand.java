/*
 * Builds the ordered command lists that set up a receiver as rover or base, manage static
 * recording, NTRIP, GNSS systems, NMEA output, antenna height and registration. It also wraps
 * buffered raw bytes in checksummed frames. Each list holds CommandItem entries that pair a
 * command with the reply prefix, retry count and timeout to wait for, so list order is the order
 * the steps must run. Several builders write the chosen settings into the shared DeviceManager
 * rtkConfig or gnssConfig and save them through DeviceSettingManager under the station code, or
 * store frequency and NMEA strings in SystemConfig. processData drains the byte queue in chunks of
 * at most 55 bytes, and wrapFrame puts each chunk in its own frame.
 */
package com.melvilor.device.command;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.device.setting.DeviceSettingManager;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;

import app.device.link.ConnectListener.ConnectState;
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
import app.survey.config.RtkConfig;
import app.survey.config.ServerConfig;
import app.survey.config.StartUpMode;
import app.survey.config.BaseSettings;
import app.survey.config.WorkMode;

import java.util.ArrayList;

/**
 * The only per-instance state is buffer; every other setting is read from the DeviceManager,
 * SystemConfig and AntennaConfig singletons, so each list reflects their values at the moment it
 * is built.
 */
public class ComNavCommand extends DeviceCommand
{
	/**
	 * Collects bytes handed to processData across calls; anything beyond the 55 bytes drained per
	 * call stays queued for the next call.
	 */
	protected ByteQueue buffer = new ByteQueue();

	/** XOR of all bytes after the two-byte "$$" header */
	private byte xorChecksum(byte[] src, int size)
	{
		// Starting at index 2 skips the two "$$" bytes; with size 2 or less the loop never runs
		// and the result is 0.
		byte sum = 0;
		for (int i = 2; i < size; ++i)
		{
			sum ^= src[i];
		}
		return sum;
	}

	@Override
	public byte[] processData(byte[] receiveBuffer, int receiveSize)
	{
		// A call with receiveSize 0 appends nothing but still drains what earlier calls queued, so
		// an empty read flushes the queue one chunk at a time.
		if (receiveSize > 0)
		{
			buffer.append(receiveBuffer, receiveSize);
		}

		if (buffer.size() > 0)
		{
			// The 55-byte cap keeps each frame's single length byte in range; for example 120
			// queued bytes leave as frames of 55, 55 and 10 over three calls.
			int nSize = 55;

			if (buffer.size() < nSize)
			{
				nSize = buffer.size();
			}

			byte[] byData = new byte[nSize];

			int nDstSize = buffer.read(byData, nSize);

			if (nDstSize > 0)
			{
				return wrapFrame(byData, nDstSize);
			}
		}

		// Returns an empty array, not null, when nothing is queued, so callers can check the
		// length alone.
		return new byte[0];
	}

	@Override
	public ArrayList<CommandItem> getResetCommands()
	{
		ArrayList<CommandItem> commandList = new ArrayList<CommandItem>();

		CommandItem command = new CommandItem();
		// A one-step list whose reply must start with the generic OK prefix, with up to three
		// tries.
		command.command = "rtkcommand reset";
		command.response = "@GECNOK;";
		command.retryCount = 3;
		command.timeout = -1;
		commandList.add(command);

		return commandList;
	}

	/** 更新电池电量 */
	@Override
	public String readBattery()
	{
		// Only a local link in the SUCCESS state takes the level from the phone's own battery.
		// Other links leave batteryText (the battery text) as it is.
		if (DeviceLinkManager.getInstance().getConnectionType().isLocal()
				&& DeviceLinkManager.getInstance().getConnectState() == ConnectState.SUCCESS)
		{
			// Stays 0 below SDK level 21, where the capacity property is not read, so the text
			// then shows a zero level.
			int nBatteryLevel = 0;
			try
			{
				BatteryManager batteryManager = (BatteryManager) AppHelper.appContext
						.getSystemService(Context.BATTERY_SERVICE);
				if (Build.VERSION.SDK_INT >= 21)
					nBatteryLevel = batteryManager
							.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

			} catch (Exception e)
			{
				// battery level stays 0
			}
			DeviceManager.getInstance().deviceInfo.batteryText = TextUtil.formatInt(nBatteryLevel) + "%";
		}
		// Always returns an empty string; the level reaches other code only through
		// deviceInfo.batteryText.
		return "";
	}

	@Override
	public boolean hasCapability()
	{
		return true;
	}

	@Override
	public boolean supportsPpkRecordInterval()
	{
		return true;
	}

	@Override
	public boolean supportsPpkPointName()
	{
		return true;
	}

	/** 重置基站到流動站 */
	@Override
	public ArrayList<CommandItem> getRoverItems(MeasureSetting measureParams,
			ReceiverConfig receiverConfig)
	{
		// Steps run in a fixed order: stop RTCM forwarding and PPP, set up the data link, clear
		// logs and any fixed position, restore the undulation table, set interface modes, add
		// optional PPP, start output logs, and finally save the rover configuration.
		ArrayList<CommandItem> commandList = new ArrayList<CommandItem>();
		CommandItem commandItem = null;

		commandItem = new CommandItem();
		// Three commands go in one item separated by CR LF, so one OK reply acknowledges all of
		// them.
		commandItem.command = "set rtcmforward off\r\nset pppsolutionmode NONE\r\nfindcm disconn";
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
		commandList.add(commandItem);

		// 數據鏈
		switch (receiverConfig.workMode)
		{
		case UHF:
		{
			commandItem = new CommandItem();
			commandItem.command = "set datalink radio on";
			commandItem.response = "@GECNOK;";
			commandItem.retryCount = 7;
			commandItem.timeout = 6;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_uhf);
			commandList.add(commandItem);

			// 本地存储通道与频率
			if ((Math.abs(receiverConfig.networkSettings.getFrequencyValue()
					- receiverConfig.networkSettings.getFrequency()) > 0.0001))
			{
				// Runs only when the stored frequency value and the selected frequency differ by
				// more than 0.0001; the selected one is written back and the whole list saved as
				// the default, so an unchanged frequency causes no config write.
				receiverConfig.networkSettings.setFrequency(receiverConfig.networkSettings.getFrequency());
				SystemConfig.getInstance().setDefaultFrequencyString(receiverConfig.networkSettings.getFrequencyList());
				SystemConfig.getInstance().saveConfig();
			}

			RadioPower radioPower = receiverConfig.networkSettings.resolvePower();

			// Radio setup string: frequency times 10000 as seven zero-padded digits, then 1 in
			// this rover list (0 in the base list), the device port index, and a power code of 2
			// for TopCon_2000, 0 for TopCon_500, 1 otherwise; 463.125 gives the field 4631250.
			String CommandPrefix = TextUtil.format2("$$0000A%07d%d%d%d",
					(int) (receiverConfig.networkSettings.getFrequency() * 10000), 1,
					receiverConfig.networkSettings.resolveDeviceType().getPortIndex(),
					radioPower == RadioPower.TopCon_2000 ? 2
							: (radioPower == RadioPower.TopCon_500 ? 0 : 1));

			byte[] byHeaderDataString = CommandPrefix.getBytes();
			int dwPackLength = byHeaderDataString.length;

			// XOR checksum of the radio command
			byte byFlag = xorChecksum(byHeaderDataString, dwPackLength);

			// The suffix is "*" plus two upper-case hex digits of the XOR over every character
			// after "$$", so changing any field in the prefix changes the suffix.
			String pkgCommand = CommandPrefix + "*" + TextUtil.format2("%02X", byFlag);

			commandItem = new CommandItem();
			commandItem.command = pkgCommand;
			// This step waits for "@GECNSR;" rather than the generic OK, with nine retries and a
			// timeout of 15, more than the plain setting steps get.
			commandItem.response = "@GECNSR;";
			commandItem.retryCount = 9;
			commandItem.timeout = 15;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_uhf);

			commandList.add(commandItem);
		}
			break;
		case Network:
		{
			commandItem = new CommandItem();
			// Radio off comes before GPRS on and the com2 binding, all in one multi-line command.
			commandItem.command = "set datalink radio off\r\nset datalink gprs on\r\ntst connect com2 gprs";
			commandItem.response = "@GECNOK;";
			commandItem.retryCount = 3;
			commandItem.timeout = -1;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_network_param);
			commandList.add(commandItem);

			commandItem = new CommandItem();
			// Drops any existing CORS connection, then dials with the account, password and host
			// from baseSettings.account.
			commandItem.command = TextUtil.format2("tst setcors disconn\r\ntst setgprs %s %s %s",
					receiverConfig.baseSettings.account.account,
					receiverConfig.baseSettings.account.password,
					receiverConfig.baseSettings.account.host);
			commandItem.response = "@GECNOK;";
			commandItem.retryCount = 3;
			commandItem.timeout = -1;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_network_param);
			commandList.add(commandItem);

			commandItem = new CommandItem();
			// The rover connects as a TCP Client; the base list sends the same command with TCP
			// Server.
			commandItem.command = TextUtil.format2("set datalink gprs cors param %s %s %s TCP Client",
					receiverConfig.baseSettings.account.account,
					receiverConfig.baseSettings.host,
					receiverConfig.baseSettings.port);
			commandItem.response = "@GECNOK;";
			commandItem.retryCount = 3;
			commandItem.timeout = -1;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_network_param);
			commandList.add(commandItem);

			commandItem = new CommandItem();
			commandItem.command = TextUtil.format2("set datalink gprs cors srctable %s %s %s",
					receiverConfig.baseSettings.password,
					receiverConfig.baseSettings.mountpoint,
					receiverConfig.baseSettings.username);
			commandItem.response = "@GECNOK;";
			commandItem.retryCount = 3;
			commandItem.timeout = -1;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_network_param);
			commandList.add(commandItem);

			commandItem = new CommandItem();
			// Empty command: this step sends nothing and only waits for an "@GECNMB" reply, with
			// 120 retries and a timeout of 120, far more than any other step, while the GPRS
			// connection comes up.
			commandItem.command = "";
			commandItem.response = "@GECNMB";
			commandItem.retryCount = 4 * 30;
			commandItem.timeout = 4 * 30;
			commandItem.description = AppHelper.getStringById(R.string.SYS_GPRS_CONNECTING);
			commandList.add(commandItem);
		}
			break;
		default:
			break;
		}

		commandItem = new CommandItem();
		// Both elevation cutoffs take measureParams.pollInterval; unlogall and fix none clear
		// earlier output and any fixed position before the rover logs are set again below.
		commandItem.command = TextUtil.format2("ecutoff %d\r\ngloecutoff %d\r\nunlogall\r\nfix none",
				measureParams.pollInterval, measureParams.pollInterval);
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
		commandList.add(commandItem);

		commandItem = new CommandItem();
		commandItem.command = "undulation table";
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
		commandList.add(commandItem);

		// 數據鏈
		switch (receiverConfig.workMode)
		{
		case UHF:
		{
			// In this second switch the active link's interface gets "auto auto" and the others
			// "compass compass"; ExtendSource got no link setup in the first switch and is handled
			// only here.
			commandItem = new CommandItem();
			commandItem.command = TextUtil.format2(
					"interfacemode radio auto auto on\r\ntst setcors disconn\r\ninterfacemode gprs compass compass on");
			commandItem.response = "@GECNOK;";
			commandItem.retryCount = 3;
			commandItem.timeout = -1;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
			commandList.add(commandItem);
		}
			break;
		case Network:
		{
			commandItem = new CommandItem();
			commandItem.command = TextUtil.format2(
					"interfacemode gprs auto auto on\r\ninterfacemode radio compass compass on\r\nset datalink radio off");
			commandItem.response = "@GECNOK;";
			commandItem.retryCount = 3;
			commandItem.timeout = -1;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
			commandList.add(commandItem);
		}
			break;
		case ExtendSource:
		{
			commandItem = new CommandItem();
			commandItem.command = TextUtil.format2(
					"interfacemode bluetooth auto auto on\r\ninterfacemode gprs compass compass on\r\ninterfacemode radio compass compass on\r\ntst setcors disconn\r\nset datalink radio off");
			commandItem.response = "@GECNOK;";
			commandItem.retryCount = 3;
			commandItem.timeout = -1;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
			commandList.add(commandItem);
		}
			break;
		default:
			break;
		}

		// 輸出pppsettings
		if (DeviceManager.getInstance().isPppEnabled())
		{
			commandItem = new CommandItem();
			// Added only when the device reports PPP enabled; ppp is on only for the PPP link
			// type, the coordinate system is WGS84 for channel 0 and ITRF otherwise, and the
			// source is the name of the protocol found from dataLinkSettings.
			commandItem.command = TextUtil.format2("set ppp %s\r\nset pppcoordsys %s\r\nset pppsource %s",
					receiverConfig.workMode == DataLinkType.PPP ? "on" : "off",
					receiverConfig.dataLinkSettings.channel == 0 ? "WGS84" : "ITRF",
					receiverConfig.dataLinkSettings.findProtocol().getName());
			commandItem.response = "@GECNOK;";
			commandItem.retryCount = 3;
			commandItem.timeout = -1;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
			commandList.add(commandItem);
		}

		// 数据输出设置
		commandItem = new CommandItem();
		// In INS sensor mode the position log interval is 1 over the INS frequency, so 5 gives
		// 0.2; otherwise it is the GGA interval in milliseconds over 1000, so 200 gives 0.2. The
		// other logs run at fixed intervals of 1 or 5, and saveconfig ends the command.
		if (SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS)
		{
			commandItem.command = TextUtil.format2(
					"log bestposb ontime %s\r\nlog m925b ontime 1\r\nlog psrdopb ontime 1\r\nlog psrvelb ontime 1\r\nlog refstationb ontime 5\r\nsaveconfig",
					TextUtil.formatDoubleAuto(1.0d / SystemConfig.getInstance().getInsFrequency(), true),
					TextUtil.formatDoubleAuto(1.0d / SystemConfig.getInstance().getInsFrequency(), true),
					TextUtil.formatDoubleAuto(1.0d / SystemConfig.getInstance().getInsFrequency(), true));
		}
		else
		{
			commandItem.command = TextUtil.format2(
					"log bestposb ontime %s\r\nlog m925b ontime 1\r\nlog psrdopb ontime 1\r\nlog psrvelb ontime 1\r\nlog refstationb ontime 5\r\nsaveconfig",
					TextUtil.formatDoubleAuto(SystemConfig.getInstance().getGgaFrequency() / 1000.0, true));
		}
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
		commandList.add(commandItem);


		// 存储参数到AppContent对象中
		RtkConfig pRtkConfig = new RtkConfig();
		// Copies the current rtkConfig, sets the role to Rover, overlays the rover and link
		// settings, writes the copy back and saves it under the station code; this happens when
		// the list is built, before any step in it has been answered.
		pRtkConfig.copyFrom(DeviceManager.getInstance().rtkConfig);
		pRtkConfig.role = WorkMode.Rover;
		pRtkConfig.roverSettings.copyFrom(measureParams);
		pRtkConfig.linkSettings.copyFrom(receiverConfig);

		DeviceManager.getInstance().rtkConfig.copyFrom(pRtkConfig);
		DeviceSettingManager.getInstance().saveRtkConfig(DeviceManager.getInstance().deviceInfo.stationCode,
				pRtkConfig);


		return commandList;
	}

	/** 創建基站 */
	@Override
	public ArrayList<CommandItem> getBaseItems(BaseSettings coordSettings,
			ReceiverConfig receiverConfig)
	{
		// Steps run in a fixed order: clear PPP and CORS state, set up the chosen link, set
		// interface formats, send one large command that fixes the position and starts correction
		// output, add optional static record steps, then save the base configuration.
		ArrayList<CommandItem> commandList = new ArrayList<CommandItem>();
		CommandItem commandItem = null;

		commandItem = new CommandItem();
		commandItem.command = "set pppsolutionmode NONE\r\nfindcm disconn\r\ntst setcors disconn\r\nsaveconfig";
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
		commandList.add(commandItem);

		// strInterfaceName names the port every correction log goes to; strSendCom1String is
		// non-empty only for the serial link, where the baud command is repeated inside the large
		// output command.
		String strInterfaceName = "";
		String strSendCom1String = "";

		// 數據鏈
		switch (receiverConfig.workMode)
		{
		case UHF:
		{
			commandItem = new CommandItem();
			commandItem.command = "set datalink radio on";
			commandItem.response = "@GECNOK;";
			commandItem.retryCount = 7;
			commandItem.timeout = 6;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_uhf);
			commandList.add(commandItem);

			// 本地存储通道与频率
			if ((Math.abs(receiverConfig.networkSettings.getFrequencyValue()
					- receiverConfig.networkSettings.getFrequency()) > 0.0001))
			{
				receiverConfig.networkSettings.setFrequency(receiverConfig.networkSettings.getFrequency());
				SystemConfig.getInstance().setDefaultFrequencyString(receiverConfig.networkSettings.getFrequencyList());
				SystemConfig.getInstance().saveConfig();
			}

			RadioPower radioPower = receiverConfig.networkSettings.resolvePower();

			// Same layout and checksum as the rover radio command, except that the digit after the
			// frequency is 0 here instead of 1.
			String CommandPrefix = TextUtil.format2("$$0000A%07d%d%d%d",
					(int) (receiverConfig.networkSettings.getFrequency() * 10000), 0,
					receiverConfig.networkSettings.resolveDeviceType().getPortIndex(),
					radioPower == RadioPower.TopCon_2000 ? 2
							: (radioPower == RadioPower.TopCon_500 ? 0 : 1));

			byte[] byHeaderDataString = CommandPrefix.getBytes();
			int dwPackLength = byHeaderDataString.length;

			// XOR checksum of the radio command
			byte byFlag = xorChecksum(byHeaderDataString, dwPackLength);

			String pkgCommand = CommandPrefix + "*" + TextUtil.format2("%02X", byFlag);

			commandItem = new CommandItem();
			commandItem.command = pkgCommand;
			commandItem.response = "@GECNSR;";
			commandItem.retryCount = 9;
			commandItem.timeout = 15;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_uhf);

			commandList.add(commandItem);

			strInterfaceName = "radio";
		}
			break;
		case Network:
		{
			commandItem = new CommandItem();
			commandItem.command = "set datalink radio off\r\nset datalink gprs on\r\ntst connect com2 gprs";
			commandItem.response = "@GECNOK;";
			commandItem.retryCount = 3;
			commandItem.timeout = -1;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_uhf);
			commandList.add(commandItem);

			commandItem = new CommandItem();
			commandItem.command = TextUtil.format2("tst setcors disconn\r\ntst setgprs %s %s %s",
					receiverConfig.baseSettings.account.account,
					receiverConfig.baseSettings.account.password,
					receiverConfig.baseSettings.account.host);
			commandItem.response = "@GECNOK;";
			commandItem.retryCount = 3;
			commandItem.timeout = -1;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_network_param);
			commandList.add(commandItem);

			commandItem = new CommandItem();
			// The base uses TCP Server, where the rover and NTRIP lists use TCP Client.
			commandItem.command = TextUtil.format2("set datalink gprs cors param %s %s %s TCP Server",
					receiverConfig.baseSettings.account.account,
					receiverConfig.baseSettings.host,
					receiverConfig.baseSettings.port);
			commandItem.response = "@GECNOK;";
			commandItem.retryCount = 3;
			commandItem.timeout = -1;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_network_param);
			commandList.add(commandItem);

			commandItem = new CommandItem();
			commandItem.command = TextUtil.format2("set datalink gprs cors srctable %s %s %s",
					receiverConfig.baseSettings.getMountPoint(),
					receiverConfig.baseSettings.mountpoint,
					receiverConfig.baseSettings.username);
			commandItem.response = "@GECNOK;";
			commandItem.retryCount = 3;
			commandItem.timeout = -1;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_network_param);
			commandList.add(commandItem);

			commandItem = new CommandItem();
			commandItem.command = "";
			commandItem.response = "@GECNMB";
			commandItem.retryCount = 4 * 30;
			commandItem.timeout = 4 * 30;
			commandItem.description = AppHelper.getStringById(R.string.SYS_GPRS_CONNECTING);
			commandList.add(commandItem);

			strInterfaceName = "gprs";
		}
			break;
		case ExtendSerialPort:
		{
			// The serial link has no connection step, only the com1 baud rate; the same baud
			// command is also placed again at the start of the output command below.
			strInterfaceName = "com1";
			strSendCom1String = TextUtil.format2("com com1 %d\r\n",
					receiverConfig.radioSettings.baudRate);

			commandItem = new CommandItem();
			commandItem.command = TextUtil.format2("com com1 %d",
					receiverConfig.radioSettings.baudRate);
			commandItem.response = "@GECNOK;";
			commandItem.retryCount = 3;
			commandItem.timeout = -1;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
			commandList.add(commandItem);
		}
			break;
		default:
			break;
		}

		commandItem = new CommandItem();
		// All three interfaces are set to compass in and out whatever link was chosen.
		commandItem.command = "interfacemode com1 compass compass on\r\ninterfacemode radio compass compass on\r\ninterfacemode gprs compass compass on";
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
		commandList.add(commandItem);

		// The output command first clears any fixed position, optionally resets the com1 baud, and
		// stops all logs on com1, radio and gprs, so no earlier output keeps running on a port.
		String strCommand = "" + TextUtil.format2("fix none\r\n%sunlogall com1\r\nunlogall radio\r\nunlogall gprs\r\n",
				strSendCom1String);

		// SINGLE start-up lets the receiver fix its own position; any other mode zeroes the
		// undulation and fixes the given latitude, longitude and height with 12, 12 and 6
		// decimals.
		if (coordSettings.mode == StartUpMode.SINGLE)
		{
			strCommand += "fix auto\r\n";
		}
		else
		{
			strCommand += TextUtil.format2(
					"undulation user 0.000\r\nfix position %.12f %.12f %.6f\r\n",
					coordSettings.baseCoord.getLatitude(), coordSettings.baseCoord.getLongitude(),
					coordSettings.baseCoord.getHeight());
		}

		// 數據鏈
		if (coordSettings.protocol.equalsIgnoreCase("CMR"))
		{
			// Protocol names match ignoring case; a name that matches none of them falls through
			// to the final else, which logs RTCM 1004, 1104, 1012, 1005, 1230 and 4078 messages.
			strCommand += TextUtil.format2(
					"log %s cmrrefb ontime 5.00\r\nlog %s cmrobsb ontime 1.00\r\nlog %s rtcm1230b ontime 10.00\r\nlog %s rtcm4078sm257b ontime 1.00",
					strInterfaceName, strInterfaceName, strInterfaceName, strInterfaceName);
		}
		else if (coordSettings.protocol.equalsIgnoreCase("RTCM30(NO BD)"))
		{
			if ((DataLinkType.Network == receiverConfig.workMode))
			{
				strCommand += TextUtil.format2(
						"log %s rtcm1004b ontime 1.00\r\nlog %s rtcm1012b ontime 1.00\r\nlog %s rtcm1005b ontime 5.00\r\nlog %s rtcm1033b ontime 10.00",
						strInterfaceName, strInterfaceName, strInterfaceName, strInterfaceName);
			}
			else
			{
				strCommand += TextUtil.format2(
						"log %s rtcm1004b ontime 1.00\r\nlog %s rtcm1012b ontime 1.00\r\nlog %s rtcm1005b ontime 5.00\r\nlog %s rtcm1033b ontime 10.00",
						strInterfaceName, strInterfaceName, strInterfaceName, strInterfaceName);
			}
		}
		else if (coordSettings.protocol.equalsIgnoreCase("RTCM32"))
		{
			if ((DataLinkType.Network == receiverConfig.workMode))
			{
				// Over the network each observation message goes every 1.00 and ephemeris messages
				// 1019, 1020, 1042 and 1046 are added; the other branch uses 3.00 with extra
				// trailing numbers on some lines and leaves those ephemeris messages out.
				strCommand += TextUtil.format2(
						"log %s rtcm1074b ontime 1.00\r\nlog %s rtcm1084b ontime 1.00\r\nlog %s rtcm1124b ontime 1.00\r\nlog %s rtcm1094b ontime 1.00\r\nlog %s rtcm1005b ontime 5.00\r\nlog %s rtcm1033b ontime 5.00\r\nlog %s rtcm1114b ontime 1.00\r\nlog %s rtcm1019b ontime 10.00\r\nlog %s rtcm1020b ontime 10.00\r\nlog %s rtcm1042b ontime 10.00\r\nlog %s rtcm1046b ontime 10.00\r\nlog %s rtcm1230b ontime 10.00\r\nlog %s rtcm1230b ontime 10.00\r\nlog %s rtcm4078sm257b ontime 1.00",
						strInterfaceName, strInterfaceName, strInterfaceName, strInterfaceName,
						strInterfaceName, strInterfaceName, strInterfaceName, strInterfaceName,
						strInterfaceName, strInterfaceName, strInterfaceName, strInterfaceName,
						strInterfaceName, strInterfaceName);
			}
			else
			{
				strCommand += TextUtil.format2(
						"log %s rtcm1074b ontime 3.00\r\nlog %s rtcm1084b ontime 3.00 2\r\nlog %s rtcm1124b ontime 3.00 1\r\nlog %s rtcm1094b ontime 3.00 1\r\nlog %s rtcm1005b ontime 3.00 2\r\nlog %s rtcm1033b ontime 3.00 2\r\nlog %s rtcm1114b ontime 3.00\r\nlog %s rtcm1230b ontime 10.00\r\nlog %s rtcm1230b ontime 10.00\r\nlog %s rtcm4078sm257b ontime 1.00",
						strInterfaceName, strInterfaceName, strInterfaceName, strInterfaceName,
						strInterfaceName, strInterfaceName, strInterfaceName, strInterfaceName,
						strInterfaceName, strInterfaceName);
			}
		}
		else if (coordSettings.protocol.equalsIgnoreCase("RTCM32(MSM5)"))
		{
			if ((DataLinkType.Network == receiverConfig.workMode))
			{
				strCommand += TextUtil.format2(
						"log %s rtcm1075b ontime 1.00\r\nlog %s rtcm1085b ontime 1.00\r\nlog %s rtcm1125b ontime 1.00\r\nlog %s rtcm1095b ontime 1.00\r\nlog %s rtcm1005b ontime 5.00\r\nlog %s rtcm1033b ontime 5.00\r\nlog %s rtcm1115b ontime 1.00\r\nlog %s rtcm1019b ontime 10.00\r\nlog %s rtcm1020b ontime 10.00\r\nlog %s rtcm1042b ontime 10.00\r\nlog %s rtcm1046b ontime 10.00\r\nlog %s rtcm1230b ontime 10.00\r\nlog %s rtcm1230b ontime 10.00\r\nlog %s rtcm4078sm257b ontime 1.00",
						strInterfaceName, strInterfaceName, strInterfaceName, strInterfaceName,
						strInterfaceName, strInterfaceName, strInterfaceName, strInterfaceName,
						strInterfaceName, strInterfaceName, strInterfaceName, strInterfaceName,
						strInterfaceName, strInterfaceName);
			}
			else
			{
				strCommand += TextUtil.format2(
						"log %s rtcm1075b ontime 3.00\r\nlog %s rtcm1085b ontime 3.00 2\r\nlog %s rtcm1125b ontime 3.00 1\r\nlog %s rtcm1095b ontime 3.00 1\r\nlog %s rtcm1005b ontime 3.00 2\r\nlog %s rtcm1033b ontime 3.00 2\r\nlog %s rtcm1114b ontime 3.00\r\nlog %s rtcm1230b ontime 10.00\r\nlog %s rtcm1230b ontime 10.00\r\nlog %s rtcm4078sm257b ontime 1.00",
						strInterfaceName, strInterfaceName, strInterfaceName, strInterfaceName,
						strInterfaceName, strInterfaceName, strInterfaceName, strInterfaceName,
						strInterfaceName, strInterfaceName);
			}
		}
		else if (coordSettings.protocol.equalsIgnoreCase("RTCM32(MSM)"))
		{
			if ((DataLinkType.Network == receiverConfig.workMode))
			{
				// RTCM32(MSM) sends every message at 1.00 on both branches, including 1005 and
				// 1033.
				strCommand += TextUtil.format2(
						"log %s rtcm1075b ontime 1.00\r\nlog %s rtcm1085b ontime 1.00\r\nlog %s rtcm1125b ontime 1.00\r\nlog %s rtcm1095b ontime 1.00\r\nlog %s rtcm1005b ontime 1.00\r\nlog %s rtcm1033b ontime 1.00\r\nlog %s rtcm1115b ontime 1.00\r\nlog %s rtcm1019b ontime 1.00\r\nlog %s rtcm1020b ontime 1.00\r\nlog %s rtcm1042b ontime 1.00\r\nlog %s rtcm1046b ontime 1.00\r\nlog %s rtcm1230b ontime 1.00\r\nlog %s rtcm1230b ontime 1.00\r\nlog %s rtcm4078sm257b ontime 1.00",
						strInterfaceName, strInterfaceName, strInterfaceName, strInterfaceName,
						strInterfaceName, strInterfaceName, strInterfaceName, strInterfaceName,
						strInterfaceName, strInterfaceName, strInterfaceName, strInterfaceName,
						strInterfaceName, strInterfaceName);
			}
			else
			{
				strCommand += TextUtil.format2(
						"log %s rtcm1075b ontime 1.00\r\nlog %s rtcm1085b ontime 1.00\r\nlog %s rtcm1125b ontime 1.00\r\nlog %s rtcm1095b ontime 1.00\r\nlog %s rtcm1005b ontime 1.00\r\nlog %s rtcm1033b ontime 1.00\r\nlog %s rtcm1114b ontime 1.00\r\nlog %s rtcm1230b ontime 1.00\r\nlog %s rtcm1230b ontime 1.00\r\nlog %s rtcm4078sm257b ontime 1.00",
						strInterfaceName, strInterfaceName, strInterfaceName, strInterfaceName,
						strInterfaceName, strInterfaceName, strInterfaceName, strInterfaceName,
						strInterfaceName, strInterfaceName);
			}
		}
		else if (coordSettings.protocol.equalsIgnoreCase("DGPS"))
		{
			// DGPS does not depend on the link type and sends the rtcm41 messages plus rtcm3b.
			strCommand += TextUtil.format2(
					"log %s rtcm41bds ontime 1.00\r\nlog %s rtcm41gps ontime 1.00\r\nlog %s rtcm41glo ontime 1.00\r\nlog %s rtcm3b ontime 5.00\r\nlog %s rtcm1230b ontime 10.00\r\nlog %s rtcm4078sm257b ontime 1.00",
					strInterfaceName, strInterfaceName, strInterfaceName, strInterfaceName,
					strInterfaceName, strInterfaceName);
		}
		else
		{
			if ((DataLinkType.Network == receiverConfig.workMode))
			{
				strCommand += TextUtil.format2(
						"log %s rtcm1004b ontime 1.00\r\nlog %s rtcm1104b ontime 1.00\r\nlog %s rtcm1012b ontime 1.00\r\nlog %s rtcm1005b ontime 5.00\r\nlog %s rtcm1230b ontime 10.00\r\nlog %s rtcm4078sm257b ontime 1.00",
						strInterfaceName, strInterfaceName, strInterfaceName, strInterfaceName,
						strInterfaceName, strInterfaceName);
			}
			else
			{
				strCommand += TextUtil.format2(
						"log %s rtcm1004b ontime 3.00\r\nlog %s rtcm1104b ontime 3.00 1\r\nlog %s rtcm1012b ontime 3.00 2\r\nlog %s rtcm1005b ontime 5.00\r\nlog %s rtcm1230b ontime 10.00\r\nlog %s rtcm4078sm257b ontime 1.00",
						strInterfaceName, strInterfaceName, strInterfaceName, strInterfaceName,
						strInterfaceName, strInterfaceName);
			}
		}
		// smoothedpvt, saveconfig and the elevation mask close the same command, so the whole base
		// setup is one item answered by a single OK.
		strCommand += "\r\nset smoothedpvt on\r\nsaveconfig";

		strCommand += TextUtil.format2("\r\necutoff %d\r\ngloecutoff %d",
				coordSettings.elevationMask, coordSettings.elevationMask);

		commandItem = new CommandItem();
		commandItem.command = strCommand;
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
		commandList.add(commandItem);

		// Base recording is handled only when isNetworkSaveSupported; with useLocalCoord the list
		// configures and starts recording, otherwise it stops any recording.
		if (isNetworkSaveSupported())
		{
			if (coordSettings.useLocalCoord)
			{
				DeviceSettings staticRecordParams = DeviceManager.getInstance().rtkConfig.staticSettings;

				commandItem = new CommandItem();
				// The file name is pin plus ".cnb" for channel 1 and ".rinex" otherwise, so pin
				// B001 on channel 1 gives B001.cnb; coordSettings.timeout is in milliseconds and
				// goes out as seconds, so 5000 gives 5.0000.
				commandItem.command = TextUtil.format2(
						"set datarecord %s %s %.4f %d %d %d %.4f %d", coordSettings.pin,
						coordSettings.pin
								+ (staticRecordParams.channel == 1 ? ".cnb"
										: ".rinex"),
						coordSettings.timeout / 1000.0, 0, staticRecordParams.channel,
						staticRecordParams.useTilt ? 1 : 0, 600.0,
						staticRecordParams.autoSave ? 1 : 0);
				commandItem.response = "@GECNOK;";
				commandItem.retryCount = 3;
				commandItem.timeout = -1;
				commandItem.description = AppHelper.getStringById(R.string.command_function_set_static_parameter);
				commandList.add(commandItem);

				commandItem = new CommandItem();
				commandItem.command = TextUtil.format2("set datarecord start %s", coordSettings.pin
						+ (staticRecordParams.channel == 1 ? ".cnb" : ".rinex"));
				// The start step waits for "@GECNSS;" with a timeout of 9 instead of the generic
				// OK.
				commandItem.response = "@GECNSS;";
				commandItem.retryCount = 3;
				commandItem.timeout = 9;
				commandItem.description = AppHelper.getStringById(R.string.command_function_set_start_record);
				commandList.add(commandItem);
			}
			else
			{
				commandItem = new CommandItem();
				commandItem.command = "set datarecord stop";
				commandItem.response = "@GECNOK;";
				commandItem.retryCount = 3;
				commandItem.timeout = -1;
				commandItem.description = AppHelper.getStringById(R.string.command_function_set_stop_record);
				commandList.add(commandItem);
			}
		}

		// 存储参数到AppContent对象中
		RtkConfig pRtkConfig = new RtkConfig();
		// Saved the same way as in the rover list, with role Base and the base settings overlaid.
		pRtkConfig.copyFrom(DeviceManager.getInstance().rtkConfig);
		pRtkConfig.role = WorkMode.Base;
		pRtkConfig.baseSettings.copyFrom(coordSettings);
		pRtkConfig.linkSettings.copyFrom(receiverConfig);

		DeviceManager.getInstance().rtkConfig.copyFrom(pRtkConfig);
		DeviceSettingManager.getInstance().saveRtkConfig(DeviceManager.getInstance().deviceInfo.stationCode,
				pRtkConfig);


		return commandList;
	}

	/** 静态 -断开基站Rtcm数据流 */
	@Override
	public ArrayList<CommandItem> getCommandList()
	{
		// Leaves base mode: stops forwarding and PPP, clears logs and the fixed position, restores
		// the undulation table and restarts the normal position output.
		ArrayList<CommandItem> commandList = new ArrayList<CommandItem>();
		CommandItem commandItem = null;

		commandItem = new CommandItem();
		commandItem.command = "set rtcmforward off\r\nset pppsolutionmode NONE\r\nfindcm disconn";
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_stop);
		commandList.add(commandItem);

		commandItem = new CommandItem();
		commandItem.command = TextUtil.format2("unlogall\r\nfix none");
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_stop);
		commandList.add(commandItem);

		commandItem = new CommandItem();
		commandItem.command = "undulation table";
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_stop);
		commandList.add(commandItem);


		commandItem = new CommandItem();

		if (SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS)
		{
			commandItem.command = TextUtil.format2(
					"log bestposb ontime %s\r\nlog m925b ontime 1\r\nlog psrdopb ontime 1\r\nlog psrvelb ontime 1\r\nlog refstationb ontime 5\r\nsaveconfig",
					TextUtil.formatDoubleAuto(1.0d / SystemConfig.getInstance().getInsFrequency(), true),
					TextUtil.formatDoubleAuto(1.0d / SystemConfig.getInstance().getInsFrequency(), true),
					TextUtil.formatDoubleAuto(1.0d / SystemConfig.getInstance().getInsFrequency(), true));

		}
		else
		{
			commandItem.command = TextUtil.format2(
					"log bestposb ontime %s\r\nlog m925b ontime 1\r\nlog psrdopb ontime 1\r\nlog psrvelb ontime 1\r\nlog refstationb ontime 5\r\nsaveconfig",
					TextUtil.formatDoubleAuto(SystemConfig.getInstance().getGgaFrequency() / 1000.0, true));
		}

		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
		commandList.add(commandItem);

		// The role changes only in memory here; unlike the rover and base builders, nothing is
		// saved through DeviceSettingManager.
		DeviceManager.getInstance().rtkConfig.role = WorkMode.Rover;

		return commandList;
	}

	@Override
	public ArrayList<CommandItem> getOptionItems(int port, String strNmea0183)
	{
		// Stops all com1 logs and sets the com1 baud to port, then adds one log step per enabled
		// NMEA sentence and ends with the RTK and PVT rates.
		ArrayList<CommandItem> commandList = new ArrayList<CommandItem>();

		CommandItem commandItem = new CommandItem();
		commandItem.command = TextUtil.format2("unlogall com1");
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.string_device_param);
		commandList.add(commandItem);

		commandItem = new CommandItem();
		commandItem.command = TextUtil.format2("com com1 %d", port);
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.string_device_param);
		commandList.add(commandItem);


		StringSplitter sp = new StringSplitter();
		StringSplitter sp2 = new StringSplitter();
		// strNmea0183 is a "|"-separated list of NAME:milliseconds pairs, for example
		// "GGA:200|GSV:1000".
		int nCount = sp.split(strNmea0183, "\\|");
		// This rate is used when no GGA entry is enabled.
		int nFrequency = 5;

		for (int i = 0; i < nCount; i++)
		{
			sp2.split(sp.getString(i), ":");

			// Entries with an interval of 0 or below add no step and leave the rate unchanged.
			if (sp2.getInt(1) > 0)
			{
				String strCommand = "";

				if (sp2.getString(0).equals("GGA"))
				{
					// The rate is 1000 over the GGA interval with integer division, so 200 gives 5
					// and 100 gives 10; any interval above 200 falls back to 5, and a later GGA
					// entry replaces an earlier one.
					if (sp2.getInt(1) > 200)
					{
						nFrequency = 5;

					}
					else
					{
						nFrequency = 1000 / sp2.getInt(1);
					}
					strCommand = "gpgga";
				}
				else if (sp2.getString(0).equals("GSA"))
				{
					strCommand = "gpgsa";
				}
				else if (sp2.getString(0).equals("GSV"))
				{
					strCommand = "gpgsv";
				}
				else if (sp2.getString(0).equals("GST"))
				{
					strCommand = "gpgst";
				}
				else if (sp2.getString(0).equals("VTG"))
				{
					strCommand = "gpvtg";
				}
				else if (sp2.getString(0).equals("RMC"))
				{
					strCommand = "gprmc";
				}
				else if (sp2.getString(0).equals("GLL"))
				{
					strCommand = "gpgll";
				}
				else if (sp2.getString(0).equals("ZDA"))
				{
					strCommand = "gpzda";
				}
				else if (sp2.getString(0).equals("GRS"))
				{
					strCommand = "gpgrs";
				}

				// Unknown sentence names leave strCommand empty and add no step; the interval goes
				// out in seconds, so 1000 milliseconds gives 1.
				if (!strCommand.isEmpty())
				{
					commandItem = new CommandItem();
					commandItem.command = TextUtil.format2("log com1 %s ontime %s", strCommand, TextUtil.formatDoubleAuto(sp2.getInt(1) / 1000.0d, true));
					commandItem.response = "@GECNOK;";
					commandItem.retryCount = 3;
					commandItem.timeout = -1;
					commandItem.description = AppHelper.getStringById(R.string.string_device_param);
					commandList.add(commandItem);
				}
			}
		}
		commandItem = new CommandItem();
		// rtkfreq and pvtfreq both take the same rate, and saveconfig keeps it.
		commandItem.command = TextUtil.format2("set rtkfreq %d\r\nset pvtfreq %d\r\nsaveconfig", nFrequency, nFrequency);
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.string_device_param);
		commandList.add(commandItem);

		// The raw option string is stored and saved when the list is built, before any step is
		// answered.
		SystemConfig.getInstance().setComNmea0183String(strNmea0183);
		SystemConfig.getInstance().saveConfig();

		return commandList;
	}

	@Override
	public ArrayList<CommandItem> getInitialItems()
	{
		// Called only for its side effect of refreshing deviceInfo.batteryText; the empty return
		// value is not used.
		readBattery();

		ArrayList<CommandItem> commandList = new ArrayList<CommandItem>();
		CommandItem commandItem = null;

		// 发送读取所以参数的指令
		commandItem = new CommandItem();
		// A hex byte string rather than a text command; the reply must start with "@GECNSI;".
		commandItem.command = "24 24 53 49 18 00 02 0D 0A";
		commandItem.response = "@GECNSI;";
		commandItem.retryCount = 3;
		commandItem.timeout = 9;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
		commandList.add(commandItem);

		// 发送获取 版本信息指令
		commandItem = new CommandItem();
		commandItem.command = "log versionb";
		commandItem.response = "@GECNVB;";
		commandItem.retryCount = 3;
		commandItem.timeout = 9;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
		commandList.add(commandItem);

		// 发送获取固件版本信息指令
		commandItem = new CommandItem();
		commandItem.command = "log compversionb";
		commandItem.response = "@GECNPV;";
		commandItem.retryCount = 3;
		commandItem.timeout = 9;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
		commandList.add(commandItem);

		commandItem = new CommandItem();
		// Binds the lemo port before asking for the registration source; this reply is matched on
		// "ID:" instead of an @GECN prefix.
		commandItem.command = "tst connect lemo os\r\nlog regsource";
		commandItem.response = "ID:";
		commandItem.retryCount = 3;
		commandItem.timeout = 9;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
		commandList.add(commandItem);

		commandItem = new CommandItem();
		commandItem.command = "log reglist";
		commandItem.response = "Valid Registered";
		commandItem.retryCount = 3;
		commandItem.timeout = 9;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
		commandList.add(commandItem);

		commandItem = new CommandItem();
		if (SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS)
		{
			// Stops several text logs before starting the binary output logs, using the same
			// interval rules as the rover list.
			commandItem.command = TextUtil.format2(
					"unlog satmsg\r\nunlog loglista\r\nunlog timea\r\nunlog gpgga\r\nunlog gpzda\r\nlog bestposb ontime %s\r\nlog m925b ontime 1\r\nlog psrdopb ontime 1\r\nlog psrvelb ontime 1\r\nlog refstationb ontime 5\r\nsaveconfig",
					TextUtil.formatDoubleAuto(1.0d / SystemConfig.getInstance().getInsFrequency(), true),
					TextUtil.formatDoubleAuto(1.0d / SystemConfig.getInstance().getInsFrequency(), true),
					TextUtil.formatDoubleAuto(1.0d / SystemConfig.getInstance().getInsFrequency(), true));
		}
		else
		{
			commandItem.command = TextUtil.format2(
					"unlog satmsg\r\nunlog loglista\r\nunlog timea\r\nunlog gpgga\r\nunlog gpzda\r\nlog bestposb ontime %s\r\nlog m925b ontime 1\r\nlog psrdopb ontime 1\r\nlog psrvelb ontime 1\r\nlog refstationb ontime 5\r\nsaveconfig",
					TextUtil.formatDoubleAuto(SystemConfig.getInstance().getGgaFrequency() / 1000.0, true));

		}
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
		commandList.add(commandItem);

		// The dead-reckon value depends on the link manager's arithmetic type: 59 for type 1 and
		// 32 for any other value.
		if (DeviceLinkManager.getInstance().getArithmeticType() == 1)
		{
			commandItem = new CommandItem();
			commandItem.command = "set rtkdeadreckon 59";
			commandItem.response = "@GECNOK;";
			commandItem.retryCount = 3;
			commandItem.timeout = -1;
			commandItem.description = AppHelper.getStringById(R.string.command_function_solving_setting);
			commandList.add(commandItem);
		}
		else
		{
			commandItem = new CommandItem();
			commandItem.command = "set rtkdeadreckon 32";
			commandItem.response = "@GECNOK;";
			commandItem.retryCount = 3;
			commandItem.timeout = -1;
			commandItem.description = AppHelper.getStringById(R.string.command_function_solving_setting);
			commandList.add(commandItem);
		}

		// The antenna height step goes last, built from the current AntennaConfig values through
		// getHeightItems.
		commandList.addAll(getHeightItems(AntennaConfig.getInstance().getPhaseCenterLabel(), AntennaConfig.getInstance().getHeightValue(), AntennaConfig.getInstance().getCalculatedHeight()));

		return commandList;
	}

	/** Handshake query, sent as hex bytes */
	@Override
	public String getInitCommand()
	{
		return "24 24 53 47 B8 00 AC 0D 0A";
	}

	@Override
	public int getPollInterval()
	{
		return 0;
	}

	/** Connects GPRS and requests the mount point list */
	@Override
	public ArrayList<CommandItem> getNtripItems(NtripConfig pNtripInfo,
			DeviceAccount deviceAccount, ServerConfig serverAccount)
	{
		// Drops CORS, switches from radio to GPRS, dials with the device account, then opens a TCP
		// Client link to the NTRIP host and port.
		ArrayList<CommandItem> commandList = new ArrayList<CommandItem>();
		CommandItem commandItem;

		commandItem = new CommandItem();
		commandItem.command = "tst setcors disconn\r\nset datalink radio off\r\nset datalink gprs on";
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_network_param);
		commandList.add(commandItem);

		commandItem = new CommandItem();
		commandItem.command = TextUtil.format2("tst connect com2 gprs\r\ntst setgprs %s %s %s",
				deviceAccount.account, deviceAccount.password, deviceAccount.host);
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_network_param);
		commandList.add(commandItem);

		commandItem = new CommandItem();
		commandItem.command = TextUtil.format2("set datalink gprs cors param %s %s %s TCP Client", deviceAccount.account, pNtripInfo.host, pNtripInfo.port);
		// The last step waits for the mount point list reply, allowing 30 retries and a timeout of
		// 90.
		commandItem.response = "@GNSS,GET,NETWORK.MOUNTPOINTLIST";
		commandItem.retryCount = 30;
		commandItem.timeout = 90;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_start_get_mount_point);
		commandList.add(commandItem);

		return commandList;
	}

	/** Starts static data recording */
	@Override
	public ArrayList<CommandItem> getDeviceItems(DeviceSettings deviceSettings)
	{
		ArrayList<CommandItem> commandList = new ArrayList<CommandItem>();
		CommandItem commandItem = null;

		// Antenna mode is 10 for the UPRIGHT_FORM_MEASEURING_LINE height mode and 1 for any other.
		int nAntennaMode = deviceSettings.heightSettings.getMode() == HeightMeasureMode.UPRIGHT_FORM_MEASEURING_LINE ? 10 : 1;

		commandItem = new CommandItem();
		// The height goes with four decimals, followed by the mode and the remark text.
		commandItem.command = TextUtil.format2("set antenna %.4f %d %s", deviceSettings.heightSettings.getHeight(),
				nAntennaMode, deviceSettings.remark);
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_static_parameter);
		commandList.add(commandItem);

		commandItem = new CommandItem();
		// Fields in order: pin code, file name, interval in seconds from milliseconds, maxRange,
		// channel, tilt flag, a fixed 600.0, and the auto-save flag; channel 1 gives a ".cnb"
		// file, any other ".rinex".
		commandItem.command = TextUtil.format2("set datarecord %s %s %.4f %d %d %d %.4f %d", deviceSettings.pinCode,
				deviceSettings.pinCode + (deviceSettings.channel == 1 ? ".cnb" : ".rinex"), deviceSettings.timeout / 1000.0,
				deviceSettings.maxRange, deviceSettings.channel, deviceSettings.useTilt ? 1 : 0, 600.0,
				deviceSettings.autoSave ? 1 : 0);
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_static_parameter);
		commandList.add(commandItem);

		commandItem = new CommandItem();
		// Same suffix rule with the test written the other way: any channel other than 1 gives
		// ".rinex".
		commandItem.command = TextUtil.format2("set datarecord start %s", deviceSettings.pinCode
				+ (deviceSettings.channel != 1 ? ".rinex" : ".cnb"));
		commandItem.response = "@GECNSS;";
		commandItem.retryCount = 3;
		commandItem.timeout = 9;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_start_record);
		commandList.add(commandItem);

		// 檢測是否成功
		commandItem = new CommandItem();
		// Reads the record status after the start, with the reply expected to begin "@GECNDR;".
		commandItem.command = "log datarecord";
		commandItem.response = "@GECNDR;";
		commandItem.retryCount = 3;
		commandItem.timeout = 9;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_start_record);
		commandList.add(commandItem);

		// 存储参数到AppContent对象中
		RtkConfig pRtkConfig = new RtkConfig();
		// Only staticSettings is overlaid; role and link settings keep their earlier values before
		// the copy is saved.
		pRtkConfig.copyFrom(DeviceManager.getInstance().rtkConfig);
		pRtkConfig.staticSettings.copyFrom(deviceSettings);

		DeviceManager.getInstance().rtkConfig.copyFrom(pRtkConfig);
		DeviceSettingManager.getInstance().saveRtkConfig(DeviceManager.getInstance().deviceInfo.stationCode,
				pRtkConfig);

		return commandList;
	}

	/** Stops static data recording */
	@Override
	public ArrayList<CommandItem> getStopStaticCommands()
	{
		ArrayList<CommandItem> commandList = new ArrayList<CommandItem>();
		CommandItem commandItem = null;

		commandItem = new CommandItem();
		// Stopping is followed by a status read, the same check used after starting.
		commandItem.command = "set datarecord stop";
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_stop_record);
		commandList.add(commandItem);

		commandItem = new CommandItem();
		commandItem.command = "log datarecord";
		commandItem.response = "@GECNDR;";
		commandItem.retryCount = 3;
		commandItem.timeout = 9;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_stop_record);
		commandList.add(commandItem);

		return commandList;
	}

	/** 啟動停止靜態监测 */
	@Override
	public ArrayList<CommandItem> getStopRecordCommands()
	{
		ArrayList<CommandItem> commandList = new ArrayList<CommandItem>();
		CommandItem commandItem = null;

		DataLinkType datalinkType = DeviceManager.getInstance().rtkConfig.linkSettings.workMode;
		boolean openRadio = (datalinkType == DataLinkType.UHF);

		// Holds one status query only when static recording is enabled in rtkConfig; otherwise the
		// list is empty.
		if (DeviceManager.getInstance().rtkConfig.staticSettings.enabled)
		{
			commandItem = new CommandItem();
			commandItem.command = "log datarecord";
			commandItem.response = "@GECNDR;";
			commandItem.retryCount = 3;
			commandItem.timeout = 9;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_stop_record);
			commandList.add(commandItem);
		}

		return commandList;
	}

	/** 注册指令 */
	@Override
	public ArrayList<CommandItem> getRegisterCommands(String strReg)
	{
		ArrayList<CommandItem> commandList = new ArrayList<CommandItem>();
		CommandItem commandItem = null;

		commandItem = new CommandItem();
		// The code is sent after FUNCTIONREG:, and the next step reads the register list, waiting
		// for "Valid Registered".
		commandItem.command = TextUtil.format2("FUNCTIONREG:%s", strReg);
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.title_instrument_register);
		commandList.add(commandItem);

		commandItem = new CommandItem();
		commandItem.command = "log reglist";
		commandItem.response = "Valid Registered";
		commandItem.retryCount = 3;
		commandItem.timeout = 9;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
		commandList.add(commandItem);
		return commandList;
	}

	@Override
	public CommandType getCommandType()
	{
		return CommandType.TYPE_COMMAND_COMNAV;
	}

	@Override
	public ArrayList<CommandItem> getOemRegisterCommands(String command)
	{
		return new ArrayList<CommandItem>();

	}

	@Override
	public boolean isStaticRecordSupported()
	{
		return true;
	}

	@Override
	public boolean supportsTilt()
	{
		return false;
	}

	/** Wraps a payload in a "$$VD" frame: header, one length byte, payload, XOR checksum, CR LF */
	protected byte[] wrapFrame(byte[] payload, int payloadSize)
	{
		// Returns null for a null or empty payload; processData only calls this with a size of at
		// least 1.
		if (payload == null || payloadSize <= 0)
		{
			return null;
		}

		// Six header bytes, the payload, one checksum byte, then CR and LF, so a 55-byte payload
		// gives a 64-byte frame.
		byte[] retBuffer = new byte[payloadSize + 9];

		retBuffer[0] = '$';
		retBuffer[1] = '$';
		retBuffer[2] = 'V';
		retBuffer[3] = 'D';
		retBuffer[4] = 0x18;

		// The length is a single byte, so payloadSize must stay at or below 255; processData sends
		// at most 55.
		retBuffer[5] = (byte) ((payloadSize) & 0xFF);
		System.arraycopy(payload, 0, retBuffer, 6, payloadSize);

		// The XOR covers indices 2 through 5 plus payloadSize: the two type letters, the 0x18
		// byte, the length byte and the payload, skipping "$$".
		retBuffer[6 + payloadSize] = xorChecksum(retBuffer, 6 + payloadSize);
		retBuffer[6 + payloadSize + 1] = 0x0D;
		retBuffer[6 + payloadSize + 2] = 0x0A;

		return retBuffer;
	}

	@Override
	public boolean isRelaySupported()
	{
		return false;
	}

	@Override
	public boolean isDiMapApp()
	{
		return AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP;
	}

	@Override
	public boolean isNetworkSaveSupported()
	{
		// The same flag decides whether getBaseItems adds static record steps.
		return AppHelper.getConfig().isCompactPad();
	}

	@Override
	public boolean supportsDeviceRegister()
	{
		return true;
	}

	@Override
	public ArrayList<CommandItem> getGnssItems(GnssConfig params)
	{
		ArrayList<CommandItem> commandList = new ArrayList<CommandItem>();
		CommandItem commandItem = null;

		String strCommand = "";

		// Each system line unlocks when enabled and locks when disabled; BD2 and BD3 both follow
		// beidouEnabled.
		strCommand += TextUtil.format2("%s GPS\r\n",
				params.gpsEnabled == true ? "UNLOCKOUTSYSTEM" : "LOCKOUTSYSTEM");
		strCommand += TextUtil.format2("%s BD2\r\n",
				params.beidouEnabled == true ? "UNLOCKOUTSYSTEM" : "LOCKOUTSYSTEM");
		strCommand += TextUtil.format2("%s BD3\r\n",
				params.beidouEnabled == true ? "UNLOCKOUTSYSTEM" : "LOCKOUTSYSTEM");
		strCommand += TextUtil.format2("%s GLONASS\r\n",
				params.glonassEnabled == true ? "UNLOCKOUTSYSTEM" : "LOCKOUTSYSTEM");
		strCommand += TextUtil.format2("%s GALILEO\r\n",
				params.galileoEnabled == true ? "UNLOCKOUTSYSTEM" : "LOCKOUTSYSTEM");
		// The QZSS line is added only when the device reports QZSS support, and its state comes
		// from sbasEnabled.
		if (DeviceManager.getInstance().isQzssSupported())
		{
			strCommand += TextUtil.format2("%s QZSS\r\n",
					params.sbasEnabled == true ? "UNLOCKOUTSYSTEM" : "LOCKOUTSYSTEM");
		}

		// All lines form one command ending in SAVECONFIG, answered by a single OK.
		strCommand += "SAVECONFIG";

		commandItem = new CommandItem();
		commandItem.command = strCommand;
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_used_gps);

		commandList.add(commandItem);

		// The settings go into the shared gnssConfig and are saved under the station code when the
		// list is built.
		DeviceManager.getInstance().gnssConfig.copyFrom(params);
		DeviceSettingManager.getInstance().saveGnssConfig(DeviceManager.getInstance().deviceInfo.stationCode,
				params);

		return commandList;
	}

	@Override
	public ArrayList<CommandItem> getRadioItems(RadioConfig params)
	{
		ArrayList<CommandItem> commandList = new ArrayList<CommandItem>();

		// No command goes to the receiver; the frequency list is parsed into rtkConfig's network
		// settings and saved as the default, and the returned list is always empty.
		String strFrequencies = params.getFrequencyList();

		DeviceManager.getInstance().rtkConfig.linkSettings.networkSettings.parseFrequencies(strFrequencies);
		SystemConfig.getInstance().setDefaultFrequencyString(strFrequencies);
		SystemConfig.getInstance().saveConfig();

		return commandList;
	}

	@Override
	public ArrayList<CommandItem> getHeightItems(HeightMeasureMode measureMode,
			double antennaHeight, double highHeight)
	{
		ArrayList<CommandItem> commandList = new ArrayList<CommandItem>();
		CommandItem commandItem = null;

		commandItem = new CommandItem();
		// anthigh takes highHeight and antheight takes antennaHeight, both with three decimals, so
		// 1.8 becomes 1.800.
		commandItem.command = TextUtil.format2("set anthigh %.3f\r\nset antheight %.3f", highHeight,
				antennaHeight);
		commandItem.response = "@GECNOK;";
		commandItem.retryCount = 3;
		commandItem.timeout = -1;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_ant_height);
		commandList.add(commandItem);

		return commandList;
	}

	@Override
	public boolean isSatelliteSettingSupported()
	{
		return true;
	}

	@Override
	public boolean supportsImuCalibration()
	{
		return false;
	}

}
