package com.melvilor.device.command;

import android.util.Base64;

import com.alpha.surpro.R;
import com.prirara.visual.surveying.VisualSurvey;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.device.ntrip.MountPointManager;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.TenantAppConfig;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import app.advert.ActivationManager;
import app.survey.config.DataLinkType;
import app.survey.config.GnssOption;
import app.survey.config.HeightMeasureMode;
import app.survey.config.NetworkType;
import app.survey.config.PppSourceItem;
import app.survey.config.RadioPower;
import app.survey.config.RadioProtocol;
import app.survey.config.RadioProtocolType;
import app.survey.config.StartUpMode;
import app.survey.config.TiltMode;
import app.survey.config.WifiMode;
import app.survey.config.WorkMode;
import app.event.EventPoster;

/**
 * Instance flags and parameter strings are filled by parseResponse; linkCodeReceived,
 * DeviceSettings.laserEnabled and the DeviceSettings offsets are static, so they are shared beyond
 * a single instance.
 */
public class DeviceSettingCommand extends DeviceManager
{
	/**
	 * Set only by a TX LINKCODE reply; initialize() does not clear it.
	 */
	public static boolean linkCodeReceived = false;

	/**
	 * Set true by a FEATURES reply containing PPP under the ZX command type, or by a TX PPP reply
	 * of ENABLE or DISABLE; read through isPppEnabled.
	 */
	private boolean pppEnabled = false;
	/**
	 * True when field 7 of the SATELLITESYSTEM reply is non-empty; initialize() does not reset it.
	 */
	private boolean satelliteExtended = false;
	private boolean voiceEnabled = false;
	private boolean wifiEnabled = false;
	/**
	 * Set by a PPK reply, or by a RECORD reply under TX. Once true, ROVER and MARKER_NAME replies
	 * store their name field as a pin instead of comparing it with the serial.
	 */
	private boolean ppkMode = false;
	/**
	 * Set by any XLINK reply; getDataLinkTypes then offers XLINK to rovers.
	 */
	private boolean xlinkEnabled = false;
	/**
	 * True only when a CAMERA STAKEOUT INTRINSICPARA reply carries a non-empty value.
	 */
	private boolean cameraAvailable = false;

	/**
	 * These hold the raw field-4 text of CAMERA replies and are not parsed here; the two pole
	 * strings hold two numbers with one decimal each, joined by "|".
	 */
	public String intrinsicParam = "";
	public String extrinsicParam = "";
	public String aimIntrinsicParam = "";
	public String aimExtrinsicParam = "";
	public String laserExtrinsicParam = "";
	public String videoSurveyParam = "";
	public String stakeoutPole = "";
	public String aimPole = "";

	/**
	 * Raw RADIO_POWER_LIST field. Empty means the device has not reported one, and getRadioPowers
	 * then falls back to a default list.
	 */
	private String radioPowerList = "";

	/**
	 * Recomputed on each getDataLinkTypes call and read by getConnectModes, so connect modes
	 * reflect the most recent data-link query.
	 */
	private boolean ntripEnabled = true;

	/**
	 * XORs every byte from index 1 to the end, which leaves out the leading marker character, and
	 * appends "*", two uppercase hex digits and CRLF. The command needs at least two bytes, or
	 * byteData[1] throws. Example: "#AB" gives 0x41 ^ 0x42 = 0x03, so the result is "#AB*03\r\n".
	 */
	private String appendChecksum(String cmd) {
		byte[] byteData = cmd.getBytes();
		byte xorValue = byteData[1];
		for (int i = 2; i < byteData.length; i++) {
			xorValue ^= byteData[i];
		}
		return cmd + String.format("*%02X\r\n", xorValue);
	}

	/**
	 * Decides whether the CMCC cloud connect mode is offered and whether a rover keeps the Network
	 * link when the NTRIP flag is off.
	 */
	public static boolean isCmccAvailable() {
		return AppHelper.isChineseCustomLanguage();
	}

	/**
	 * An empty list gives Low and High. Otherwise each keyword is found by substring search, and
	 * the result is always ordered Low, Medium, High no matter how the reply orders them. For
	 * example, "HIGH|LOW" gives [Low, High].
	 */
	@Override
	public ArrayList<RadioPower> getRadioPowers() {
		ArrayList<RadioPower> powerList = new ArrayList<>();
		if (radioPowerList.isEmpty()) {
			powerList.add(RadioPower.Low);
			powerList.add(RadioPower.High);
		} else {
			if (radioPowerList.indexOf("LOW") >= 0) {
				powerList.add(RadioPower.Low);
			}
			if (radioPowerList.indexOf("MIDDLE") >= 0) {
				powerList.add(RadioPower.Medium);
			}
			if (radioPowerList.indexOf("HIGH") >= 0) {
				powerList.add(RadioPower.High);
			}
		}
		return powerList;
	}

	/**
	 * Clears the map and fills it with fixed sample values, keyed the way parseResponse reads
	 * them, so processCommand can answer GET requests without hardware. Only SERIAL is taken from
	 * the authorization singleton.
	 */
	@Override
	public void initValues(Map<String, String> propertyMap) {
		propertyMap.clear();
		propertyMap.put("FEATURES", "BLUETOOTH|EXSERIAL|INS|MOBILE|RADIO|STORAGE|VOICE|WIFI");
		propertyMap.put("SERIAL", SoftwareAuthorization.getInstance().getSerialPrefix());
		propertyMap.put("VERSION", "M65-20200410,1.36.2008.448,v2.1,,,,");
		propertyMap.put("MANUFACTUREDATE", "20-07-28");
		propertyMap.put("EXPIREDATE", "2099-12-31");
		propertyMap.put("POWER.SOURCE", "BATTERY");
		propertyMap.put("POWER.BATTERYLEVEL", "98%");
		propertyMap.put("ANTENNA", "ZX-M65-1,77.5,65.9,29.7,23.8");
		propertyMap.put("DISKINFO", "1790315793,25769803776");
		propertyMap.put("INS.INFO", "IM19,0EC2922D3550563FAB077D1F818F8CB6,B1.2_A2.7_382e5e6776bcde,9999");
		propertyMap.put("MODE", "ROVER");
		propertyMap.put("DATALINK", "BLUETOOTH");
		propertyMap.put("PID", "47002C0004505341T01R091113200490");
		propertyMap.put("CUTOFF", "10");
		propertyMap.put("STATIC", "10,3.0000,1000,Z30316567004244,VERTICAL,2.0000");
		propertyMap.put("ROVER", "10,30");
		propertyMap.put("BASE", "20,10,2.0000,113.4295562948|23.1650741772|56.5387,RTCM23,REPEAT,RTD|RTCM23|RTCM30|RTCM32");
		propertyMap.put("RADIO", "9,3,LOW,H20180101,V1.2.3,441.000|442.000|443.000|444.000|445.000|446.000|447.000|448.000|449.000|450.000|451.000|452.000|453.000|454.000|455.000|456.000,3|4|9|10");
		propertyMap.put("RADIO_CHANNEL", "441.000|442.000|443.000|444.000|445.000|446.000|447.000|448.000|449.000|450.000|451.000|452.000|453.000|454.000|455.000|456.000");
		propertyMap.put("NETWORK", "ntrip,203.0.113.10,6070,Z30316567004244,abcdefg,1234567,ctlte,ctnet@mycdma.cn,vnet.mobi");
		propertyMap.put("EXTEND", "38400");
		propertyMap.put("VOICE", "ENABLE");
		propertyMap.put("STATE", "BASE_INFO,070331,1,55");
		propertyMap.put("SATELLITESYSTEM", "ENABLE,ENABLE,ENABLE,ENABLE,ENABLE,ENABLE,ENABLE");
		propertyMap.put("MOUNTPOINTLIST", "203.0.113.10,6070,YOUR_USERNAME,YOUR_PASSWORD,QXWZ_0001_RTCM32|E600132021674|0001_T_RAW|0001_RTCM32|SINAN_RTCM32|0001_RTD|23KM_U_RAW|23KM_T_RAW|23KM_U_RTCM32|23KM_H_RAW|23KM_H_RTCM32|23KM_T_RTCM32|55KM_U_RAW|55KM_T_RAW|55KM_T_RTCM32|55KM_U_RTCM32|QXWZ_0001_GGGQB|M1-0021|UIOA|28KM_U_RAW|28KM_T_RTCM32|28KM_U_RTCM32|28KM_T_RAW|Mosaic|5000_H_ROX|5000_H_RTCM32|5000_T_SCMRX|5000_T_RAW|5000_U_RAW|5000_T_RTCM32|5000_U_RTCM32|CONG_U_RAW|CONG_T_RTCM32|CONG_T_RAW|CONG_H_RAW|CONG_U_RTCM32|CONG_H_RTCM32|6FEN|TEST111|DQJ_TEST_QIN|DQJ_TEST1|E5003A20000080|P400000|1234567890000|8976543212313,OK");
		propertyMap.put("WLAN0", "AP,Z30316567004244,");
		propertyMap.put("WLAN1", "STATION,EXAMPLE_WIFI,WIFI_PASSWORD");
		propertyMap.put("AUTHCODE", "");
	}

	@Override
	public boolean isTtsSupported() {
		return voiceEnabled;
	}

	@Override
	public boolean isWifiSupported() {
		return wifiEnabled;
	}

	@Override
	public boolean isCameraSupported() {
		return cameraAvailable;
	}

	@Override
	public boolean isPpkMode() {
		return ppkMode;
	}

	@Override
	public boolean isPppEnabled() {
		return pppEnabled;
	}

	@Override
	public boolean isSatelliteExtended() {
		return satelliteExtended;
	}

	@Override
	public CommandParseType getParseType() {
		return CommandParseType.PARSE_TYPE_ZX;
	}

	/**
	 * Resets per-device state after the base class does. satelliteExtended and videoSurveyParam
	 * keep their values until a matching reply arrives again.
	 */
	@Override
	public void initialize() {
		super.initialize();

		pppEnabled = false;
		xlinkEnabled = false;
		voiceEnabled = false;
		wifiEnabled = false;

		intrinsicParam = "";
		extrinsicParam = "";
		stakeoutPole = "";

		aimIntrinsicParam = "";
		aimExtrinsicParam = "";
		aimPole = "";
		laserExtrinsicParam = "";
		DeviceSettings.offsetX = 0;
		DeviceSettings.offsetY = 0;
		cameraAvailable = false;
		ppkMode = false;

		radioPowerList = "";

		// Default rover rate, kept until a RECORD_INTERVAL_MIN reply recomputes it.
		deviceInfo.roverInfo.maxFrequency = 5;

		// Seeds three PPP sources with indices 0 to 2; the names depend on the command type. A
		// later PPP_MODE_LIST reply clears and replaces them.
		DeviceManager.pppSources.clear();
		if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
			DeviceManager.pppSources.add(new PppSourceItem("BDS", 0));
			DeviceManager.pppSources.add(new PppSourceItem("HAS", 1));
			DeviceManager.pppSources.add(new PppSourceItem("RXN", 2));
		} else {
			DeviceManager.pppSources.add(new PppSourceItem("B2B", 0));
			DeviceManager.pppSources.add(new PppSourceItem("E6", 1));
			DeviceManager.pppSources.add(new PppSourceItem("SSR", 2));
		}
	}

	/**
	 * Field 0 is the command type and field 1 is the key, both uppercased. commandValue is
	 * everything after the second comma, so commas inside the value survive. Example:
	 * "SET,CUTOFF,15" stores "15" under CUTOFF and replies "#SET,CUTOFF,15,OK" plus checksum. A
	 * GET replies "#GET,KEY,value" from the map.
	 */
	@Override
	public String processCommand(Map<String, String> propertyMap, String command) {
		StringSplitter sp1 = new StringSplitter();
		sp1.split(command, ",");
		String commandType = sp1.getString(0).toUpperCase();
		String commandKey = sp1.getString(1).toUpperCase();
		String commandValue = "";
		// Uses "> 0" rather than ">= 0", so a command that begins with a comma does not have its
		// value cut at that position.
		if (command.indexOf(',') > 0) {
			commandValue = command.substring(command.indexOf(',') + 1);
		}
		if (commandValue.indexOf(',') > 0) {
			commandValue = commandValue.substring(commandValue.indexOf(',') + 1);
		}

		String response;
		if (commandType.equals("GET")) {
			response = appendChecksum(TextUtil.format2("#GET,%s,%s", commandKey, propertyMap.get(commandKey)));
		} else if (commandType.equals("SET")) {
			propertyMap.put(commandKey, commandValue);
			response = appendChecksum(TextUtil.format2("#%s,OK", command));
		} else {
			response = appendChecksum(TextUtil.format2("#%s,OK", command));
		}

		return response;
	}

	/**
	 * Checks three cases in order: correction output, then lines without "#GET" (laser
	 * acknowledgements and measurements), then "#GET" replies dispatched by key. Everything in
	 * front of "#GET" is dropped before splitting.
	 */
	@Override
	public void parseResponse(String response) {
		// Correction lines are forwarded only while the NTRIP TCP client is connected; otherwise
		// they are discarded. In both cases the method returns, so such a line never reaches key
		// dispatch. The hex is read from offset 19, which assumes the prefix starts at index 0.
		if (response.indexOf("#OUTPUT,DIFFERENCE,") >= 0) {
			if (com.melvilor.device.ntrip.NtripTcpClient.getInstance().isConnected()) {
				// hex-encoded correction data follows the 19-character prefix
				int dataLen = (response.length() - 19) / 2;

				byte[] diffData = new byte[dataLen];
				for (int i = 0; i < dataLen; ++i) {
					// A pair that is not hex leaves that byte at zero, and the buffer is still
					// sent at full length.
					try {
						diffData[i] = (byte) Integer.parseInt(response.substring(19 + i * 2, 21 + i * 2), 16);
					} catch (Exception e) {
						continue;
					}
				}

				com.melvilor.device.ntrip.NtripTcpClient.getInstance().sendData(dataLen, diffData);
			}
			return;
		}
		int commandIndex = response.indexOf("#GET");
		if (commandIndex == -1) {
			// $laser,1 (on) and $laser,2 (off) are acknowledged $LASER,1,OK and $LASER,2,OK
			if (response.equals("$LASER,1,OK") || response.equals("$LASER,2,OK")) {
				DeviceSettings.laserEnabled = response.equals("$LASER,1,OK");
				return;
			}
			// While the laser is on, any other line containing "$LASER," is a measurement. Field 2
			// is scaled by 0.001 (1523 becomes 1.523) and field 3 is the code; the three remaining
			// values are posted as zero.
			if (DeviceSettings.laserEnabled && response.indexOf("$LASER,") >= 0) {
				sharedState.split(response, ",");
				int laserCode = sharedState.getInt(3);
				double distanceValue = sharedState.getDouble(2) * 0.001;

				EventPoster.postMeasurementFull(laserCode, distanceValue, 0.0, 0.0, 0.0);
			}

			return;
		}

		// sharedState is the splitter shared with other methods here, so its fields are valid only
		// until the next split call.
		String commandContent = response.substring(commandIndex);
		sharedState.split(commandContent, ",");

		String commandKey = sharedState.getString(1);

		// Stores the serial, which ROVER, MARKER_NAME and MODE later compare or check. Outside
		// demo connections it may start a tenant lookup or activation, depending on app id and
		// command type, and then resets the link counter.
		if (commandKey.equalsIgnoreCase("SERIAL")) {
			deviceInfo.stationCode = sharedState.getString(2);

			if (!DeviceLinkManager.getInstance().getConnectionType().isDemo()) {
				if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
					if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP) {
						TenantAppConfig.getInstance().queryTenantByDevice(deviceInfo.stationCode);
					}
					if (AppHelper.getConfig().isTaixuanFamily()) {
						ActivationManager.getInstance().beginActivation();
					}
				} else {
					if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_PING_GIS) {
						ActivationManager.getInstance().beginActivation();
					}
				}

				DeviceLinkManager.getInstance().resetCounter();
			}
		} else if (commandKey.equalsIgnoreCase("VERSION")) {
			deviceInfo.stationRemark = sharedState.getString(2);
			deviceInfo.firmwareVersion = sharedState.getString(3);

			if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX) {
				if (deviceInfo.stationRemark.indexOf('-') > 0) {
					deviceInfo.stationAlias = deviceInfo.stationRemark.substring(0, deviceInfo.stationRemark.indexOf('-'));
				}
			}

			// For this factory type, a remark starting with M65 is replaced and baseInfo gets
			// fixed offsets. That makes pointName non-empty, so a later ANTENNA reply no longer
			// overwrites these values.
			switch (DeviceConnectConfig.getInstance().getFactoryType()) {
				case TYPE_FACTORY_ALPHA_GEO:
					if (deviceInfo.stationRemark.indexOf("M65") == 0) {
						deviceInfo.stationRemark = "L8";
						deviceInfo.baseInfo.pointName = "L8";
						deviceInfo.baseInfo.northing = 0.0775;
						deviceInfo.baseInfo.easting = 0.0659;
						deviceInfo.baseInfo.elevation = 0.0297;
						deviceInfo.baseInfo.scaleFactor = 0.0238;
					}
					break;

				default:
					break;
			}
		} else if (commandKey.equalsIgnoreCase("PID")) {
			// An ERROR in field 3 leaves the station name unchanged. Under TX the PID is also
			// passed to VisualSurvey.
			if (!sharedState.getString(3).equals("ERROR")) {
				deviceInfo.stationName = sharedState.getString(2);

				if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
					VisualSurvey.getInstance().setDevicePID(deviceInfo.stationName);
				}
			}
		} else if (commandKey.equalsIgnoreCase("DEVICE")) {
			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
				if (sharedState.getString(2).equals("LINKCODE")) {
					VisualSurvey.getInstance().setDeviceLinkCode(sharedState.getString(3));

					linkCodeReceived = true;
				}
			}
		} else if (commandKey.equalsIgnoreCase("NTRIPCASTER") || commandKey.equalsIgnoreCase("NTRIP_CASTER")) {
			EventPoster.postIndexedName(32, commandContent);
		} else if (commandKey.equalsIgnoreCase("EXPIREDATE")) {
			deviceInfo.siteNote = sharedState.getString(2).replace("-", "");
		} else if (commandKey.equalsIgnoreCase("REGISTER")) {
			deviceInfo.channelName = sharedState.getString(2);
		} else if (commandKey.equalsIgnoreCase("FUNCTION")) {
			// Stores field 2 and field 3 as "a|b" (for example "1|0"). getDataLinkTypes splits
			// this string back into two flags that gate UHF and NTRIP. It is written only under TX
			// and when the app is not Alpha Geo.
			if (!sharedState.getString(2).equalsIgnoreCase("ERROR") && !sharedState.getString(2).equalsIgnoreCase("NULL")) {
				if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
					if (!AppHelper.getConfig().isAlphaGeo()) {
						deviceInfo.ownerName = TextUtil.format2("%d|%d", sharedState.getInt(2), sharedState.getInt(3));
					}
				}
			}
		} else if (commandKey.equalsIgnoreCase("RADIO_POWER_LIST")) {
			radioPowerList = sharedState.getString(2);
		} else if (commandKey.equalsIgnoreCase("MOUNTPOINTLIST")) {
			// Fields 2 to 5 are host, port, user and password, field 6 is the list and field 7 is
			// the status. The list is rewrapped in the "@GNSS,GET,NETWORK.MOUNTPOINTLIST,OK," form
			// so MountPointManager's line parser can read it; visibility is posted true only on
			// OK.
			if (sharedState.getString(7).equals("OK")) {
				String content = "@GNSS,GET,NETWORK.MOUNTPOINTLIST,OK," + sharedState.getString(6);

				MountPointManager.getInstance().parseMountPointLine(content);
				EventPoster.postVisible(true);
			} else {
				EventPoster.postVisible(false);
			}
		} else if (commandKey.equalsIgnoreCase("POWER.BATTERYLEVEL")) {
			// fillDeviceInfo strips any "%" from this text and adds one back.
			deviceInfo.batteryText = sharedState.getString(2);
		} else if (commandKey.equalsIgnoreCase("POWER.SOURCE")) {
			deviceInfo.enabled = sharedState.getString(2).equals("EXTEND");
		} else if (commandKey.equalsIgnoreCase("RECORD_INTERVAL_MIN")) {
			// Intervals below 5, including 0 and negatives, are treated as 200, which also rules
			// out a division by zero. E.g. 100 gives 1000 / 100 = 10, and anything under 5 gives
			// 5, the same default initialize() sets.
			int dataInterval = sharedState.getInt(2);
			if (dataInterval < 5) {
				dataInterval = 200;
			}

			deviceInfo.roverInfo.maxFrequency = 1000 / dataInterval;
		} else if (commandKey.equalsIgnoreCase("ANTENNA")) {
			String antennaName = sharedState.getString(2);
			// Fills the antenna offsets only while pointName is empty, so the first source wins.
			// Each field is scaled by 0.001, so 77.5 becomes 0.0775.
			if (deviceInfo.baseInfo.pointName.isEmpty()) {
				deviceInfo.baseInfo.pointName = antennaName;

				deviceInfo.baseInfo.northing = sharedState.getDouble(3) * 0.001;
				deviceInfo.baseInfo.easting = sharedState.getDouble(4) * 0.001;
				deviceInfo.baseInfo.elevation = sharedState.getDouble(5) * 0.001;
				deviceInfo.baseInfo.scaleFactor = sharedState.getDouble(6) * 0.001;

				// For this factory type, an easting within 0.0001 of 0.0402 gains 0.02. For
				// example, a reported 40.2 ends as 0.0602.
				if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_GINTEC) {
					if (Math.abs(deviceInfo.baseInfo.easting - 0.0402) < 0.0001)
						deviceInfo.baseInfo.easting += 0.02;
				}
			}
		} else if (commandKey.equalsIgnoreCase("MODE")) {
			// Any role other than STATIC or BASE is treated as rover. A rover with a known serial
			// resets the link counter.
			if (sharedState.getString(2).equalsIgnoreCase("STATIC")) {
				rtkConfig.role = WorkMode.Static;
			} else if (sharedState.getString(2).equalsIgnoreCase("BASE")) {
				rtkConfig.role = WorkMode.Base;
			} else {
				rtkConfig.role = WorkMode.Rover;
				if (!deviceInfo.stationCode.isEmpty()) {
					DeviceLinkManager.getInstance().resetCounter();
				}
			}
			// Static mode asks for the session state, whose reply is handled under STATIC_STATE.
			// Other roles send SET,SCHEME with the Base64 of an empty string, which is itself
			// empty.
			if (rtkConfig.role == WorkMode.Static) {
				DeviceLinkManager.getInstance().sendCommand("GET,STATIC_STATE\r\n");
			} else {
				String rawCommand = "";
				rawCommand = TextUtil.format2("SET,SCHEME,%s\r\n", Base64.encodeToString(rawCommand.getBytes(), Base64.NO_WRAP));
				DeviceLinkManager.getInstance().sendCommand(rawCommand);
			}
			EventPoster.postRequest();
		} else if (commandKey.equalsIgnoreCase("CUTOFF")) {
			// The same integer goes into three settings. A later STATIC or BASE reply overwrites
			// decimals and sampleInterval, so the result depends on reply order.
			rtkConfig.roverSettings.pollInterval = sharedState.getInt(2);

			rtkConfig.staticSettings.decimals = sharedState.getInt(2);

			rtkConfig.baseSettings.sampleInterval = sharedState.getInt(2);
		} else if (commandKey.equalsIgnoreCase("STATIC")) {
			// Fields 2 to 8 are decimals, offset, timeout, pin code, height mode, height and file
			// type. BUTTOM, BOTTOM and unrecognized height modes keep the UPRIGHT_DEVICE_BOTTON
			// default.
			rtkConfig.staticSettings.decimals = sharedState.getInt(2);
			rtkConfig.staticSettings.offset = sharedState.getDouble(3);
			rtkConfig.staticSettings.timeout = sharedState.getInt(4);
			rtkConfig.staticSettings.pinCode = sharedState.getString(5);

			HeightMeasureMode tiltMode = HeightMeasureMode.UPRIGHT_DEVICE_BOTTON;
			if (sharedState.getString(6).equalsIgnoreCase("PHASE")) {
				tiltMode = HeightMeasureMode.PHASE_CENTER;
			} else if (sharedState.getString(6).equalsIgnoreCase("SLOPE")) {
				tiltMode = HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE;
			} else if (sharedState.getString(6).equalsIgnoreCase("VERTICAL")) {
				tiltMode = HeightMeasureMode.UPRIGHT_FORM_MEASEURING_LINE;
			} else if (sharedState.getString(6).equalsIgnoreCase("BUTTOM")) {
			} else if (sharedState.getString(6).equalsIgnoreCase("BOTTOM")) {
			}
			rtkConfig.staticSettings.heightSettings.setMode(tiltMode);
			rtkConfig.staticSettings.heightSettings.setHeight(sharedState.getDouble(7));

			// The file type is looked up in the list from STATIC_FILE_TYPE_LIST. The last matching
			// position wins, and the channel stays 0 when nothing matches, so that list must
			// arrive first. Example: list "A|B" and field "B" give channel 1.
			String fileType = sharedState.getString(8);
			rtkConfig.staticSettings.channel = 0;
			String[] fileTypeList = rtkConfig.staticSettings.description.split("\\|");
			if (fileTypeList != null) {
				for (int i = 0; i < fileTypeList.length; ++i) {
					if (fileTypeList[i].equals(fileType)) {
						rtkConfig.staticSettings.channel = i;
					}
				}
			}
		} else if (commandKey.equalsIgnoreCase("ROVER")) {
			// A timeout of zero or less becomes 30. Outside PPK mode, a field 4 equal to the
			// serial (ignoring case) turns autoSave off and keeps the old pin.
			rtkConfig.roverSettings.pollInterval = sharedState.getInt(2);
			rtkConfig.roverSettings.timeout = sharedState.getInt(3);
			if (rtkConfig.roverSettings.timeout <= 0) {
				rtkConfig.roverSettings.timeout = 30;
			}
			String fileType = sharedState.getString(4);
			if (ppkMode) {
				rtkConfig.roverSettings.pin = fileType;
			} else {
				if (fileType.equalsIgnoreCase(deviceInfo.stationCode)) {
					rtkConfig.roverSettings.autoSave = false;
				} else {
					rtkConfig.roverSettings.autoSave = true;
					rtkConfig.roverSettings.pin = fileType;
				}
			}
		} else if (commandKey.equalsIgnoreCase("BASE")) {
			// Fields: 2 name, 3 interval, 4 height limit, 5 "lon|lat|height", 6 protocol, 7 start
			// mode (REPEAT, anything else is SINGLE), 8 protocol list. One splitter is reused
			// first for the coordinates and then for the list.
			rtkConfig.baseSettings.name = sharedState.getString(2);
			rtkConfig.baseSettings.sampleInterval = sharedState.getInt(3);
			rtkConfig.baseSettings.heightLimit = sharedState.getDouble(4);

			StringSplitter splitter = new StringSplitter();

			splitter.split(sharedState.getString(5), "\\|");
			rtkConfig.baseSettings.baseCoord.setLongitude(splitter.getDouble(0));
			rtkConfig.baseSettings.baseCoord.setLatitude(splitter.getDouble(1));
			rtkConfig.baseSettings.baseCoord.setHeight(splitter.getDouble(2));

			if (sharedState.getString(7).equalsIgnoreCase("REPEAT")) {
				rtkConfig.baseSettings.mode = StartUpMode.REPEAT;
			} else {
				rtkConfig.baseSettings.mode = StartUpMode.SINGLE;
			}
			rtkConfig.baseSettings.protocol = sharedState.getString(6);

			String protocolList = sharedState.getString(8);
			// An empty list falls back to RTCM23, RTCM30 and RTCM32. The shared diffTypes list
			// is replaced, not merged.
			if (protocolList.isEmpty())
				protocolList = "RTCM23|RTCM30|RTCM32";
			splitter.split(protocolList, "\\|");
			splitter.removeEmpty();
			DeviceManager.diffTypes.clear();
			for (int i = 0; i < splitter.getCount(); ++i) {
				DeviceManager.diffTypes.add(splitter.getString(i));
			}
		} else if (commandKey.equalsIgnoreCase("DATALINK")) {
			// Unknown link names map to ExtendSource, but under TX a current PPP link is kept.
			if (sharedState.getString(2).equalsIgnoreCase("RADIO")) {
				rtkConfig.linkSettings.workMode = DataLinkType.UHF;
			} else if (sharedState.getString(2).equalsIgnoreCase("NETWORK")) {
				rtkConfig.linkSettings.workMode = DataLinkType.Network;
			} else if (sharedState.getString(2).equalsIgnoreCase("EXTEND")) {
				rtkConfig.linkSettings.workMode = DataLinkType.ExtendSerialPort;
			} else if (sharedState.getString(2).equalsIgnoreCase("XLINK")) {
				rtkConfig.linkSettings.workMode = DataLinkType.XLINK;
			} else if (sharedState.getString(2).equalsIgnoreCase("PPP")) {
				rtkConfig.linkSettings.workMode = DataLinkType.PPP;
			} else {
				if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
					if (rtkConfig.linkSettings.workMode != DataLinkType.PPP)
						rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
				} else {
					rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
				}
			}
		} else if (commandKey.equalsIgnoreCase("PPP.TYPE")) {
			String pppSource = sharedState.getString(2);
			rtkConfig.linkSettings.dataLinkSettings.selectProtocolByName(pppSource);
		} else if (commandKey.equalsIgnoreCase("PPP")) {
			// Under TX, either ENABLE or DISABLE shows the device supports PPP, so pppEnabled is
			// set in both cases. ENABLE selects the PPP link; DISABLE moves a PPP link to
			// ExtendSource. Other values are ignored. Under ZX, field 2 names the protocol
			// instead.
			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
				String pppSource = sharedState.getString(2);
				if (pppSource.equals("ENABLE") || pppSource.equals("DISABLE")) {
					pppEnabled = true;

					if (pppSource.equals("ENABLE")) {
						rtkConfig.linkSettings.workMode = DataLinkType.PPP;
					} else {
						if (rtkConfig.linkSettings.workMode == DataLinkType.PPP) {
							rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
						}
					}
				}
			} else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX) {
				String pppSource = sharedState.getString(2);
				rtkConfig.linkSettings.dataLinkSettings.selectProtocolByName(pppSource);
			}
		} else if (commandKey.equalsIgnoreCase("SBAS_MODE_LIST")) {
			// Empty entries are skipped, but each kept entry keeps its position as its value, so
			// "A||C" gives A=0 and C=2. SATELLITESYSTEM maps its mode through this list, so the
			// list must arrive first for the mapping to apply.
			StringSplitter splitter = new StringSplitter();
			splitter.split(sharedState.getString(2), "\\|");

			DeviceManager.sbasModes.clear();
			for (int i = 0; i < splitter.getCount(); ++i) {
				String gnssSource = splitter.getString(i);
				if (!gnssSource.isEmpty()) {
					GnssOption gnssOption = new GnssOption(gnssSource, i);
					DeviceManager.sbasModes.add(gnssOption);
				}
			}
		} else if (commandKey.equalsIgnoreCase("PPP_MODE_LIST")) {
			StringSplitter splitter = new StringSplitter();
			splitter.split(sharedState.getString(2), "\\|");

			// Uses the same positional indexing as the SBAS list and replaces the defaults set by
			// initialize().
			DeviceManager.pppSources.clear();
			for (int i = 0; i < splitter.getCount(); ++i) {
				String pppSource = splitter.getString(i);
				if (!pppSource.isEmpty()) {
					DeviceManager.pppSources.add(new PppSourceItem(pppSource, i));
				}
			}
		} else if (commandKey.equalsIgnoreCase("XLINK")) {
			// XLINK, NETWORK and MOBILE replies all write the same account fields, so the last of
			// these replies wins.
			xlinkEnabled = true;

			rtkConfig.linkSettings.baseSettings.account.host = sharedState.getString(2);
			rtkConfig.linkSettings.baseSettings.account.account = sharedState.getString(3);
			rtkConfig.linkSettings.baseSettings.account.password = sharedState.getString(4);
		} else if (commandKey.equalsIgnoreCase("RADIO_CHANNEL")) {
			rtkConfig.linkSettings.networkSettings.parseFrequencies(sharedState.getString(2));

			EventPoster.postNotify();
		} else if (commandKey.equalsIgnoreCase("RADIO")) {
			// Fields: 2 channel, 3 device type, 4 power (HIGH, MIDDLE, anything else is Low), 5
			// hardware version, 6 firmware, 7 frequencies, 8 protocol codes. The shared
			// radioProtocols list is rebuilt from the codes.
			rtkConfig.linkSettings.networkSettings.setChannel(sharedState.getInt(2));
			rtkConfig.linkSettings.networkSettings.deviceType = sharedState.getInt(3);
			if (sharedState.getString(4).equalsIgnoreCase("HIGH")) {
				rtkConfig.linkSettings.networkSettings.power = RadioPower.High;
			} else if (sharedState.getString(4).equalsIgnoreCase("MIDDLE")) {
				rtkConfig.linkSettings.networkSettings.power = RadioPower.Medium;
			} else {
				rtkConfig.linkSettings.networkSettings.power = RadioPower.Low;
			}
			deviceInfo.ntripInfo.hardwareVersion = sharedState.getString(5);
			deviceInfo.ntripInfo.firmware = sharedState.getString(6);
			rtkConfig.linkSettings.networkSettings.parseFrequencies(sharedState.getString(7));

			StringSplitter splitter = new StringSplitter();
			splitter.split(sharedState.getString(8), "\\|");
			splitter.removeEmpty();
			DeviceManager.radioProtocols.clear();
			for (int i = 0; i < splitter.getCount(); ++i) {
				RadioProtocolType radioProtocolType = RadioProtocolType.fromCode(splitter.getInt(i));
				DeviceManager.radioProtocols.add(new RadioProtocol(radioProtocolType.getName(), radioProtocolType.getCode()));
			}
		} else if (commandKey.equalsIgnoreCase("NETWORK.CONNECTTYPE")) {
			// CLOUD and KWAPPS select their cloud modes. Any other non-ERROR value drops either
			// cloud mode back to NTRIP but leaves NTRIP or TCP_CLIENT unchanged.
			if (!sharedState.getString(2).equalsIgnoreCase("ERROR")) {
				if (sharedState.getString(2).equalsIgnoreCase("CLOUD")) {
					rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.CMCC_TAIXUAN;
				} else if (sharedState.getString(2).equalsIgnoreCase("KWAPPS")) {
					rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.KPL_KWAPPS;
				} else {
					if (rtkConfig.linkSettings.baseSettings.connectMode == ConnectMode.CMCC_TAIXUAN || rtkConfig.linkSettings.baseSettings.connectMode == ConnectMode.KPL_KWAPPS)
						rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.NTRIP;
				}
			}
		} else if (commandKey.equalsIgnoreCase("NETWORK.CLOUD.CORSTIME")) {
			if (!sharedState.getString(2).equalsIgnoreCase("ERROR")) {
				rtkConfig.linkSettings.baseSettings.description = sharedState.getString(2);
			}
		} else if (commandKey.equalsIgnoreCase("NETWORK")) {
			// "tcpclient" is matched ignoring case. Host and account fields are read whatever mode
			// results.
			if (sharedState.getString(2).equalsIgnoreCase("tcpclient")) {
				rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.TCP_CLIENT;
			} else {
				// Cloud modes chosen by NETWORK.CONNECTTYPE are kept. Fields are read as SET,NETWORK
				// writes them: host 3, port 4, mount point 5, user 6, password 7, then APN account 8
				// to 10.
				if (rtkConfig.linkSettings.baseSettings.connectMode != ConnectMode.CMCC_TAIXUAN && rtkConfig.linkSettings.baseSettings.connectMode != ConnectMode.KPL_KWAPPS)
					rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.NTRIP;
			}

			rtkConfig.linkSettings.baseSettings.host = sharedState.getString(3);
			rtkConfig.linkSettings.baseSettings.port = sharedState.getInt(4);
			rtkConfig.linkSettings.baseSettings.mountPoint = sharedState.getString(5);
			rtkConfig.linkSettings.baseSettings.username = sharedState.getString(6);
			rtkConfig.linkSettings.baseSettings.password = sharedState.getString(7);

			rtkConfig.linkSettings.baseSettings.account.host = sharedState.getString(8);
			rtkConfig.linkSettings.baseSettings.account.account = sharedState.getString(9);
			rtkConfig.linkSettings.baseSettings.account.password = sharedState.getString(10);
		} else if (commandKey.equalsIgnoreCase("EXTEND")) {
			rtkConfig.linkSettings.radioSettings.baudRate = sharedState.getInt(2);
		} else if (commandKey.equalsIgnoreCase("STATIC_FILE_TYPE_LIST")) {
			// Pipe-separated list that the STATIC handler searches for its file type.
			rtkConfig.staticSettings.description = sharedState.getString(2);
		} else if (commandKey.equalsIgnoreCase("MARKER_NAME")) {
			// Same pattern as ROVER, applied to the base: a marker equal to the serial turns local
			// coordinates off and keeps the old pin.
			String pointName = sharedState.getString(2);
			if (ppkMode) {
				rtkConfig.baseSettings.pin = pointName;
			} else {
				if (pointName.equalsIgnoreCase(deviceInfo.stationCode)) {
					rtkConfig.baseSettings.useLocalCoord = false;
				} else {
					rtkConfig.baseSettings.useLocalCoord = true;
					rtkConfig.baseSettings.pin = pointName;
				}
			}
		} else if (commandKey.equalsIgnoreCase("SCHEME")) {
			// The scheme is used only when STATIC_STATE has already stored a session name. That
			// name is read as eight date digits, a separator at index 8, and six time digits from
			// index 9.
			String applicationScheme = new String(Base64.decode(sharedState.getString(2).getBytes(), Base64.NO_WRAP));
			if (!rtkConfig.staticSettings.stationName.isEmpty()) {
				String applicationPoint = "";
				int applicationTimeout = 0;
				// Parts are split on ";". "utc," gives the target time, "delay," a duration,
				// "shutdown" sets step 0 and "mode,rover" sets step 1.
				if (applicationScheme.indexOf("utc,") == 0) {
					StringSplitter splitter = new StringSplitter();

					int schemeCount = splitter.split(applicationScheme, ";");
					for (int k = 0; k < schemeCount; ++k) {
						String schemePart = splitter.getString(k);
						if (schemePart.indexOf("utc,") == 0) {
							applicationPoint = schemePart.substring("utc,".length());
						} else if (schemePart.indexOf("delay,") == 0) {
							// delay is written as e.g. "1h30m10s"
							String delayPart = schemePart.substring(schemePart.indexOf(',') + 1);
							int hourOffset = 0;
							int minuteOffset = 0;
							int secondOffset = 0;
							// Each unit needs a digit before it, since position 0 is rejected.
							// "1h30m10s" gives 3600 + 1800 + 10 = 5410 seconds; "45m" gives 2700.
							if (delayPart.indexOf('h') > 0) {
								hourOffset = NumberParser.parseInt(delayPart.substring(0, delayPart.indexOf('h')));
								delayPart = delayPart.substring(delayPart.indexOf('h') + 1);
							}

							if (delayPart.indexOf('m') > 0) {
								minuteOffset = NumberParser.parseInt(delayPart.substring(0, delayPart.indexOf('m')));
								delayPart = delayPart.substring(delayPart.indexOf('m') + 1);
							}

							if (delayPart.indexOf('s') > 0) {
								secondOffset = NumberParser.parseInt(delayPart.substring(0, delayPart.indexOf('s')));
							}

							applicationTimeout = hourOffset * 60 * 60 + minuteOffset * 60 + secondOffset;
						} else if (schemePart.indexOf("shutdown") == 0) {
							rtkConfig.staticSettings.step = 0;
						} else if (schemePart.indexOf("mode,rover") == 0) {
							rtkConfig.staticSettings.step = 1;
						}
					}
				}

				// With a delay, the session start plus the delay becomes the next point name. It
				// is sent back as a new scheme with the matching shutdown or rover action, which
				// continues the schedule.
				if (applicationTimeout > 0) {
					String stationName = rtkConfig.staticSettings.stationName;

					Calendar calendar = Calendar.getInstance();
					// Calendar months are zero-based, hence the minus one.
					calendar.set(NumberParser.parseInt(stationName.substring(0, 4)), NumberParser.parseInt(stationName.substring(4, 6)) - 1, NumberParser.parseInt(stationName.substring(6, 8)), NumberParser.parseInt(stationName.substring(9, 11)), NumberParser.parseInt(stationName.substring(11, 13)), NumberParser.parseInt(stationName.substring(13)));

					Date date = new Date(calendar.getTime().getTime() + applicationTimeout * 1000);
					rtkConfig.staticSettings.pointName = TextUtil.formatDate("yyyyMMdd-HHmmss", date);

					String nextApplicationScheme = String.format("utc,%s;", TextUtil.formatDate("yyyyMMdd-HHmmss", date));
					if (rtkConfig.staticSettings.step == 0)
						nextApplicationScheme += "shutdown;";
					else
						nextApplicationScheme += "mode,rover;";
					DeviceLinkManager.getInstance().sendCommand(TextUtil.format2("SET,SCHEME,%s\r\n", Base64.encodeToString(nextApplicationScheme.getBytes(), Base64.NO_WRAP)));
				} else if (!applicationPoint.isEmpty()) {
					rtkConfig.staticSettings.pointName = applicationPoint;

					String stationName = rtkConfig.staticSettings.stationName;

					applicationTimeout = 3600 * (NumberParser.parseInt(applicationPoint.substring(applicationPoint.length() - 6, applicationPoint.length() - 4)) - NumberParser.parseInt(stationName.substring(stationName.length() - 6, stationName.length() - 4))) + 60 * (NumberParser.parseInt(applicationPoint.substring(applicationPoint.length() - 4, applicationPoint.length() - 2)) - NumberParser.parseInt(stationName.substring(stationName.length() - 4, stationName.length() - 2))) + (NumberParser.parseInt(applicationPoint.substring(applicationPoint.length() - 2)) - NumberParser.parseInt(stationName.substring(stationName.length() - 2)));
				} else {
					rtkConfig.staticSettings.pointName = "";
				}

				// The timeout in seconds, or 0 when the scheme had neither a delay nor a target.
				rtkConfig.staticSettings.maxRange = applicationTimeout;
			}
		} else if (commandKey.equalsIgnoreCase("STATIC_STATE")) {
			// When static recording is disabled, step 1 switches the role to rover and a full
			// GET,ALL refresh is requested. Otherwise field 3 is the session name: non-empty asks
			// for the scheme, empty resets sortOrder.
			if (sharedState.getString(2).equals("DISABLED")) {
				if (rtkConfig.staticSettings.step == 1) {
					rtkConfig.role = WorkMode.Rover;
				}

				DeviceLinkManager.getInstance().sendCommand("GET,ALL\r\n");
			} else {
				rtkConfig.staticSettings.stationName = sharedState.getString(3);
				if (!rtkConfig.staticSettings.stationName.isEmpty()) {
					String rawCommand = "GET,SCHEME\r\n";
					DeviceLinkManager.getInstance().sendCommand(rawCommand);
				} else {
					rtkConfig.staticSettings.sortOrder = 0;
				}
			}

			EventPoster.postRequest();

			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX) {
				EventPoster.postIndexedName(80, commandContent);
			}
		} else if (commandKey.equalsIgnoreCase("FEATURES")) {
			// Features are found by substring search. supportedModes is rebuilt each time and
			// always ends with ExtendSource. The sample list gives Network, UHF, ExtendSerialPort,
			// ExtendSource.
			String featuresInfo = sharedState.getString(2);
			// With INS, saving is enabled only if the coordinate sensor mode is already INS;
			// without INS, the sensor mode is reset to none.
			if (featuresInfo.contains("INS")) {
				deviceInfo.deviceType = TiltMode.TiltSurvey;

				DeviceLinkManager.getInstance().setSaveEnabled(SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS);
			} else {
				SystemConfig.getInstance().setCoordinateSensorMode(SensorMode.MODE_SENSOR_NULL);
				deviceInfo.deviceType = TiltMode.None;
			}

			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX) {
				pppEnabled = featuresInfo.contains("PPP");
			}
			rtkConfig.linkSettings.supportedModes.clear();

			if (featuresInfo.contains("MOBILE")) {
				rtkConfig.linkSettings.supportedModes.add(DataLinkType.Network);
			}
			if (featuresInfo.contains("RADIO")) {
				rtkConfig.linkSettings.supportedModes.add(DataLinkType.UHF);
			}
			if (featuresInfo.contains("EXSERIAL")) {
				rtkConfig.linkSettings.supportedModes.add(DataLinkType.ExtendSerialPort);
			}

			rtkConfig.linkSettings.supportedModes.add(DataLinkType.ExtendSource);

			if (featuresInfo.contains("VOICE")) {
				voiceEnabled = true;
			}

			if (featuresInfo.contains("WIFI")) {
				// WiFi support is never set under the TX command type.
				if (DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_TX) {
					wifiEnabled = true;
				}
			}

			// Under ZX the role list is ROVER, with BASE added unless NO_BASE appears and STATIC
			// added when STORAGE appears, for example "ROVER|BASE|STATIC".
			if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX) {
				rtkConfig.remark = "ROVER";

				if (!featuresInfo.contains("NO_BASE"))
					rtkConfig.remark += "|BASE";

				if (featuresInfo.contains("STORAGE"))
					rtkConfig.remark += "|STATIC";
			}
		} else if (commandKey.equalsIgnoreCase("STATE")) {
			if (sharedState.getString(2).equals("BASE_INFO")) {
				deviceInfo.heightSystem = sharedState.getString(5);
			} else if (sharedState.getString(2).equals("STATIC")) {
				rtkConfig.staticSettings.sortOrder = sharedState.getInt(4);
			}
		} else if (commandKey.equalsIgnoreCase("INS.INFO")) {
			deviceInfo.serverTag = sharedState.getString(2);
			deviceInfo.startTime = sharedState.getString(3);
		} else if (commandKey.equalsIgnoreCase("SATELLITESYSTEM")) {
			// Fields 2 to 7 are the constellation switches. Field 8 first gives 0 for DISABLE and
			// 1 otherwise, then takes the value of a matching SBAS_MODE_LIST name.
			gnssConfig.gpsEnabled = sharedState.getString(2).equalsIgnoreCase("ENABLE");
			gnssConfig.glonassEnabled = sharedState.getString(3).equalsIgnoreCase("ENABLE");
			gnssConfig.beidouEnabled = sharedState.getString(4).equalsIgnoreCase("ENABLE");
			gnssConfig.galileoEnabled = sharedState.getString(5).equalsIgnoreCase("ENABLE");
			gnssConfig.qzssEnabled = sharedState.getString(6).equalsIgnoreCase("ENABLE");
			satelliteExtended = !sharedState.getString(7).isEmpty();
			gnssConfig.irnssEnabled = sharedState.getString(7).equalsIgnoreCase("ENABLE");

			gnssConfig.mode = sharedState.getString(8).equalsIgnoreCase("DISABLE") ? 0 : 1;
			for (int i = 0; i < DeviceManager.sbasModes.size(); ++i) {
				if (sharedState.getString(8).equals(DeviceManager.sbasModes.get(i).getName()))
					gnssConfig.mode = DeviceManager.sbasModes.get(i).getValue();
			}
		} else if (commandKey.equalsIgnoreCase("WLAN0")) {
			// AP and STATION map to their modes; anything else is none. The SIM source is chosen
			// for every mode except station.
			String wifiMode = sharedState.getString(2);
			WifiMode gatewayMode = WifiMode.TYPE_NULL;

			if (wifiMode.equalsIgnoreCase("AP")) {
				gatewayMode = WifiMode.TYPE_AP;
			} else if (wifiMode.equalsIgnoreCase("STATION")) {
				gatewayMode = WifiMode.TYPE_CLIENT;
			}

			rtkConfig.linkSettings.baseSettings.serverConfig.port = 3;

			deviceInfo.wifiEnabled = gatewayMode != WifiMode.TYPE_NULL;

			rtkConfig.linkSettings.baseSettings.sourceType = (gatewayMode == WifiMode.TYPE_CLIENT) ? NetworkType.TYPE_WIFI : NetworkType.TYPE_SIM;
			rtkConfig.linkSettings.baseSettings.serverConfig.protocol = gatewayMode;
			rtkConfig.linkSettings.baseSettings.serverConfig.ip = sharedState.getString(3);
			rtkConfig.linkSettings.baseSettings.serverConfig.domain = sharedState.getString(4);
		} else if (commandKey.equalsIgnoreCase("WLAN0_STATUS")) {
			// Fields 5 to 7 fill the server config. DISABLE clears username, which hides the "Wifi
			// IP" row in fillDeviceInfo.
			rtkConfig.linkSettings.baseSettings.serverConfig.username = sharedState.getString(5);
			rtkConfig.linkSettings.baseSettings.serverConfig.password = sharedState.getString(6);
			rtkConfig.linkSettings.baseSettings.serverConfig.mountPoint = sharedState.getString(7);

			if (sharedState.getString(2).equals("DISABLE")) {
				rtkConfig.linkSettings.baseSettings.serverConfig.username = "";
			}

			EventPoster.postClear();
		} else if (commandKey.equalsIgnoreCase("VOICE")) {
			deviceInfo.locked = sharedState.getString(2).equalsIgnoreCase("ENABLE");
		} else if (commandKey.equalsIgnoreCase("IMEI")) {
			deviceInfo.rtkInfo.imei = sharedState.getString(2);
		} else if (commandKey.equalsIgnoreCase("PPK")) {
			// Under a non-TX registry PPK also sets local-coordinate use. autoSave follows ENABLE
			// in every case.
			ppkMode = true;
			if (DirectionTypeRegistry.getInstance().getCommandType() != CommandType.TYPE_COMMAND_TX)
				rtkConfig.baseSettings.useLocalCoord = sharedState.getString(2).equalsIgnoreCase("ENABLE");
			rtkConfig.roverSettings.autoSave = sharedState.getString(2).equalsIgnoreCase("ENABLE");
		} else if (commandKey.equalsIgnoreCase("RECORD_INTERVAL")) {
			rtkConfig.baseSettings.timeout = sharedState.getInt(2);

			rtkConfig.roverSettings.maxRecords = sharedState.getInt(2);
		} else if (commandKey.equalsIgnoreCase("RECORD")) {
			if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
				ppkMode = true;
				rtkConfig.baseSettings.useLocalCoord = sharedState.getString(2).equalsIgnoreCase("ENABLE");
			}
		} else if (commandKey.equalsIgnoreCase("ZXVPN")) {
			// Field 7 is read as hex pairs, one character per pair. Any exception ends the loop
			// and keeps the characters built so far.
			String remark = "";
			try {
				String subString = sharedState.getString(7);
				for (int i = 0; i < subString.length() - 1; ++i) {
					remark += (char) Integer.parseInt(subString.substring(i * 2, i * 2 + 2), 16);
				}
			} catch (Exception e) {
			}

			EventPoster.postRecord(sharedState.getString(2).equalsIgnoreCase("ENABLE"), sharedState.getString(3), sharedState.getInt(4), sharedState.getString(5), sharedState.getString(6),
					remark);
		} else if (commandKey.equalsIgnoreCase("ZXVPN_STATUS")) {
			EventPoster.postPair(sharedState.getString(2), sharedState.getString(3));
		} else if (commandKey.equalsIgnoreCase("MOBILE")) {
			rtkConfig.linkSettings.baseSettings.useProxy = sharedState.getString(2).equalsIgnoreCase("ENABLE");

			rtkConfig.linkSettings.baseSettings.account.host = sharedState.getString(3);
			rtkConfig.linkSettings.baseSettings.account.account = sharedState.getString(4);
			rtkConfig.linkSettings.baseSettings.account.password = sharedState.getString(5);
		} else if (commandKey.equalsIgnoreCase("CAMERA")) {
			// An ERROR or NULL value ends handling. The AIM CORRECTION pair is truncated to
			// integers, so "12.7|-3.4" gives 12 and -3.
			if (sharedState.getString(4).equalsIgnoreCase("ERROR") || sharedState.getString(4).equalsIgnoreCase("NULL"))
				return;

			if (sharedState.getString(2).equals("STAKEOUT")) {
				if (sharedState.getString(3).equals("INTRINSICPARA")) {
					intrinsicParam = sharedState.getString(4);
					cameraAvailable = !intrinsicParam.isEmpty();
				} else if (sharedState.getString(3).equals("EXTRINSICPARA")) {
					extrinsicParam = sharedState.getString(4);
				} else if (sharedState.getString(3).equals("POLE")) {
					stakeoutPole = TextUtil.format2("%.1f|%.1f", sharedState.getDouble(4), sharedState.getDouble(5));
				}
			} else if (sharedState.getString(2).equals("AIM")) {
				if (sharedState.getString(3).equals("INTRINSICPARA")) {
					aimIntrinsicParam = sharedState.getString(4);
				} else if (sharedState.getString(3).equals("EXTRINSICPARA")) {
					aimExtrinsicParam = sharedState.getString(4);
				} else if (sharedState.getString(3).equals("CORRECTION")) {
					StringSplitter stringSplitter = new StringSplitter();
					stringSplitter.split(sharedState.getString(4), "\\|");
					DeviceSettings.offsetX = (int) stringSplitter.getDouble(0);
					DeviceSettings.offsetY = (int) stringSplitter.getDouble(1);
				} else if (sharedState.getString(3).equals("POLE")) {
					aimPole = TextUtil.format2("%.1f|%.1f", sharedState.getDouble(4), sharedState.getDouble(5));
				}
			}
		} else if (commandKey.equalsIgnoreCase("LASER")) {
			// Only EXTRINSICPARA is stored; it also sets cameraType.
			if (sharedState.getString(3).equalsIgnoreCase("ERROR") || sharedState.getString(3).equalsIgnoreCase("NULL"))
				return;

			if (sharedState.getString(2).equals("EXTRINSICPARA")) {
				cameraType = CommandDeviceType.TYPE_TX;
				laserExtrinsicParam = sharedState.getString(3);
			}
		} else if (commandKey.equalsIgnoreCase("VIDEO")) {
			if (sharedState.getString(3).equalsIgnoreCase("ERROR") || sharedState.getString(3).equalsIgnoreCase("NULL"))
				return;

			if (sharedState.getString(2).equals("SURVEYPARA")) {
				videoSurveyParam = sharedState.getString(3);
			}
		}
	}

	/**
	 * NTRIP comes first when ntripEnabled. A Base work mode gets at most NTRIP; other modes may
	 * add KPL, CMCC and TCP_CLIENT by app id. The list is empty for Base when ntripEnabled is
	 * false.
	 */
	@Override
	public ArrayList<ConnectMode> getConnectModes(WorkMode workMode) {
		ArrayList<ConnectMode> typeList = new ArrayList<>();

		if (ntripEnabled)
			typeList.add(ConnectMode.NTRIP);

		if (WorkMode.Base != workMode) {
			if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_TAIXUAN_KPL) {
				typeList.add(ConnectMode.KPL_KWAPPS);
			}

			if (isCmccAvailable()) {
				if (AppHelper.getConfig().isTaixuanFamily())
					typeList.add(ConnectMode.CMCC_TAIXUAN);
			}

			if (ntripEnabled)
				typeList.add(ConnectMode.TCP_CLIENT);
		}

		return typeList;
	}

	/**
	 * The BASE reply reads REPEAT or else SINGLE, and getBaseItems sends REPEAT or AUTO.
	 */
	@Override
	public ArrayList<StartUpMode> getStartUpModes() {
		ArrayList<StartUpMode> modeList = new ArrayList<>();
		modeList.add(StartUpMode.SINGLE);
		modeList.add(StartUpMode.REPEAT);
		return modeList;
	}

	public boolean isXlinkEnabled() {
		return xlinkEnabled;
	}

	/**
	 * Starts from the base-class list and adds XLINK for rovers when an XLINK reply was seen.
	 * Under TX, a stored FUNCTION value "a|b" gates the rest: a false first flag removes UHF, and
	 * a false second flag turns NTRIP off and removes Network unless this is a rover with CMCC
	 * available.
	 */
	@Override
	public ArrayList<DataLinkType> getDataLinkTypes(WorkMode workMode) {
		ArrayList<DataLinkType> linkModes = new ArrayList<DataLinkType>();

		linkModes.addAll(super.getDataLinkTypes(workMode));

		if (workMode == WorkMode.Rover) {
			if (xlinkEnabled) {
				linkModes.add(DataLinkType.XLINK);
			}
		}

		// Reset before each evaluation, so without a FUNCTION value NTRIP stays allowed.
		ntripEnabled = true;

		if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
			if (!deviceInfo.ownerName.isEmpty()) {
				StringSplitter sp = new StringSplitter();
				// Splits into the shared splitter that parseResponse uses, so this must not run
				// between a split and its reads there.
				sharedState.split(deviceInfo.ownerName, "\\|");

				if (!sharedState.getBoolean(0)) {
					linkModes.remove(DataLinkType.UHF);
				}

				ntripEnabled = sharedState.getBoolean(1);
				if (!ntripEnabled) {
					if (!isCmccAvailable() || workMode != WorkMode.Rover) {
						linkModes.remove(DataLinkType.Network);
					}
				}
			}
		}

		return linkModes;
	}

	/**
	 * Fills two parallel lists, clearing both first, so each label matches the value at the same
	 * index. Battery "98%" or "98" both display as "98%". Optional rows appear only when their
	 * source text is non-empty. Always returns true.
	 */
	@Override
	public boolean fillDeviceInfo(ArrayList<String> labelList, ArrayList<String> valueList) {
		labelList.clear();
		valueList.clear();

		labelList.add(AppHelper.getStringById(R.string.label_detail_device_info_serial));
		valueList.add(deviceInfo.stationCode);

		labelList.add(AppHelper.getStringById(R.string.label_detail_device_info_firmware_version));
		valueList.add(deviceInfo.firmwareVersion);

		if (!deviceInfo.ntripInfo.name.isEmpty()) {
			labelList.add(AppHelper.getStringById(R.string.label_device_radio));
			valueList.add(deviceInfo.ntripInfo.name);
		}

		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_GEODEX) {
			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
				labelList.add(AppHelper.getStringById(R.string.label_detail_device_info_oem_serial));
				valueList.add("1408");
			}
		}

		if (rtkConfig.role == WorkMode.Base || rtkConfig.role == WorkMode.Rover) {
			labelList.add(AppHelper.getStringById(R.string.label_detail_device_info_current_datalink));
			valueList.add(rtkConfig.linkSettings.workMode.getDisplayName());
		}

		labelList.add(AppHelper.getStringById(R.string.label_detail_device_info_battery_power));
		valueList.add(TextUtil.format2("%s%s", deviceInfo.batteryText.replace("%", ""), "%"));

		labelList.add(AppHelper.getStringById(R.string.label_activate_time));
		valueList.add(deviceInfo.siteNote);

		if (!rtkConfig.linkSettings.baseSettings.serverConfig.username.isEmpty()) {
			labelList.add("Wifi IP");
			valueList.add(rtkConfig.linkSettings.baseSettings.serverConfig.username);
		}

		return true;
	}

	/**
	 * This and the four checks after it return true whatever the device reports.
	 */
	@Override
	public boolean supportsStakeout() {
		return true;
	}

	@Override
	public boolean supportsPpk() {
		return true;
	}

	@Override
	public boolean isSettingSupported() {
		return true;
	}

	@Override
	public boolean supportsBaseMode() {
		return true;
	}

	@Override
	public boolean supportsRoverMode() {
		return true;
	}
}
