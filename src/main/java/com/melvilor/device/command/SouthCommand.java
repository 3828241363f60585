/*
 * Translates between the app and a GNSS receiver that speaks a comma-separated #SIC key/value text
 * protocol. parseResponse sorts each incoming sentence: $GPXXX status lines, $PSIC tilt and
 * base-moved sentences, "SOUTH,ALL," network dumps, and #SIC GET/SET replies. It writes what it
 * finds into the rtkConfig, deviceInfo, gnssConfig and radioProtocols state inherited from
 * DeviceManager. processCommand plays the receiver's side, answering #SIC commands from a settings
 * map that initValues fills with defaults, with appendChecksum sealing each reply. initialize
 * clears the capability flags, and the later replies set them again; isNewHardware, hasRtx,
 * isGalileoSupported and isRunning report those flags.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.TenantAppConfig;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;
import app.advert.ActivationManager;
import app.event.EventPoster;
import app.survey.config.ContinuousRtkType;
import app.survey.config.DataLinkType;
import app.survey.config.HeightMeasureMode;
import app.survey.config.OemType;
import app.survey.config.RadioPower;
import app.survey.config.RadioProtocol;
import app.survey.config.StartUpMode;
import app.survey.config.TiltMode;
import app.survey.config.WorkMode;

import java.util.ArrayList;
import java.util.Map;

/**
 * 南方接收机
 */
public class SouthCommand extends DeviceManager {

	/**
	 * 连续差分类型
	 */
	private ContinuousRtkType rtkType = ContinuousRtkType.TYPE_CONT_RTK_NULL;

	/**
	 * xFill算法
	 */
	private boolean xfillEnabled = false;

	/**
	 * 是否完整指令模式
	 */
	private boolean sicVersionReceived = false;

	/**
	 * 伽利略定位
	 */
	private boolean galileoConfigured = false;

	/**
	 * 基站开启状态
	 */
	private boolean baseStarted = false;

	/**
	 * 是否选取天线
	 */
	private boolean antennaInfoReceived = false;

	/**
	 * Needs at least five pipe-separated fields. Each number is scaled by 0.0001, and elevation
	 * and scaleFactor also have the new easting subtracted, so "A|645|925|1185|1147" gives
	 * northing 0.0645, easting 0.0925, elevation 0.026 and scaleFactor 0.0222. Setting
	 * antennaInfoReceived stops later $GPXXX status lines from overwriting these values.
	 */
	private void parseAntennaInfo(String pattern) {
		if (sharedState.split(pattern, "\\|") > 4) {
			antennaInfoReceived = true;
			deviceInfo.baseInfo.pointName = sharedState.getString(0);
			deviceInfo.baseInfo.northing = sharedState.getDouble(1) * 0.0001;
			deviceInfo.baseInfo.easting = sharedState.getDouble(2) * 0.0001;
			deviceInfo.baseInfo.elevation = sharedState.getDouble(3) * 0.0001 - deviceInfo.baseInfo.easting;
			deviceInfo.baseInfo.scaleFactor = sharedState.getDouble(4) * 0.0001 - deviceInfo.baseInfo.easting;
		}
	}

	private String appendChecksum(String message) {
		byte[] bytes = message.getBytes();
		byte ck = bytes[1];
		for (int i = 2; i < bytes.length; i++) {
			ck ^= bytes[i];
		}

		return message + String.format("*%02X\r\n", ck);
	}
	
	/**
	 * RADIO/UHF and the network words are matched as case-sensitive substrings and are checked in
	 * that order; the other link names must match the whole value, ignoring case. Any value not
	 * recognised becomes DataLinkType.None. The status-line parser falls back to UHF instead.
	 */
	private void parseDatalinkType(String linkType) {
		if (linkType.indexOf("RADIO") != -1 || linkType.indexOf("UHF") != -1) {
			rtkConfig.linkSettings.workMode = DataLinkType.UHF;
		} else if (linkType.indexOf("NET") != -1 || linkType.indexOf("GPRS") != -1 || linkType.indexOf("CDMA") != -1 || linkType.indexOf("VRS") != -1
				|| linkType.indexOf("NETWORK") != -1 || linkType.indexOf("CELLULAR_NET") != -1) {
			rtkConfig.linkSettings.workMode = DataLinkType.Network;
		} else if (linkType.equalsIgnoreCase("EXT")) {
			rtkConfig.linkSettings.workMode = DataLinkType.ExtendSerialPort;
		} else if (linkType.equalsIgnoreCase("BLUETOOTH") || linkType.equalsIgnoreCase("BLUE") || linkType.equalsIgnoreCase("BLU")) {
			rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
		} else if (linkType.equalsIgnoreCase("DUAL")) {
			rtkConfig.linkSettings.workMode = DataLinkType.DUAL;
		} else if (linkType.equalsIgnoreCase("SLINK")) {
			rtkConfig.linkSettings.workMode = DataLinkType.SLINK;
		} else {
			rtkConfig.linkSettings.workMode = DataLinkType.None;
		}
	}

	/**
	 * Needs at least four pipe fields, and field 2 is not read. Field 1 is multiplied by 1000 and
	 * truncated, so "0.2" stores 200.
	 */
	private void parseStaticParams(String pattern) {
		if (sharedState.split(pattern, "\\|") > 3) {
			rtkConfig.staticSettings.decimals = sharedState.getInt(0);
			rtkConfig.staticSettings.timeout = (int)(sharedState.getDouble(1) * 1000.0);
			rtkConfig.staticSettings.offset = sharedState.getDouble(3);
		}
	}

	/**
	 * The fields are read by pipe position with no count check; positions 10, 11, 17 and 19 are
	 * not read. Field 4 sets the connect mode first, and field 5 overrides it when it holds one of
	 * the three markers. With the default "|||||MODENTRIP|..." field 4 is empty, so the mode stays
	 * as it was until field 5 sets NTRIP.
	 */
	private void parseNetworkParams(String pattern) {
		sharedState.split(pattern, "\\|");

		deviceInfo.rtkInfo.ipType0 = sharedState.getString(0);
		deviceInfo.rtkInfo.ipType1 = sharedState.getString(1);
		deviceInfo.rtkInfo.dhcp0 = sharedState.getString(2);
		deviceInfo.rtkInfo.dhcp = sharedState.getString(3);

		String connect = sharedState.getString(4);

		if (connect.equalsIgnoreCase("MODEGSM")) {
			rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.CSD;
		} else if (connect.equalsIgnoreCase("MODEGPRS")) {
			rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.NTRIP;
		} else if (connect.equalsIgnoreCase("MODECDMA")) {
			rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.NTRIP;
		}

		String datalink = sharedState.getString(5);
		if (datalink.indexOf("MODESOUTH") != -1) {
			rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.CUSTOM;
		} else if (datalink.indexOf("MODEVRS") != -1) {
			rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.NTRIP;
		} else if (datalink.indexOf("MODENTRIP") != -1) {
			rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.NTRIP;
		}

		rtkConfig.linkSettings.baseSettings.host = sharedState.getString(6);
		rtkConfig.linkSettings.baseSettings.port = sharedState.getInt(7);
		rtkConfig.linkSettings.baseSettings.mountPoint = sharedState.getString(8);

		String address = sharedState.getString(9);
		// Field 9 holds "user:password", and splitField on ':' takes index 0 for the user and
		// index 1 for the password.
		rtkConfig.linkSettings.baseSettings.username = NtripCommandSender.getInstance().splitField(address, 0, ":");
		rtkConfig.linkSettings.baseSettings.password = NtripCommandSender.getInstance().splitField(address, 1, ":");

		rtkConfig.linkSettings.baseSettings.account.account = sharedState.getString(12);
		rtkConfig.linkSettings.baseSettings.account.host = sharedState.getString(13);
		rtkConfig.linkSettings.baseSettings.account.password = sharedState.getString(14);

		deviceInfo.rtkInfo.option15 = sharedState.getString(15);
		deviceInfo.rtkInfo.option16 = sharedState.getString(16);
		deviceInfo.rtkInfo.option18 = sharedState.getString(18);
		deviceInfo.rtkInfo.option20 = sharedState.getString(20);

		EventPoster.postClear();
	}

	/**
	 * Uses the same field layout as parseNetworkParams, but comma-separated and starting after the
	 * first "ALL,". The port goes through NumberParser because splitField returns strings. When
	 * "ALL," is absent no field changes, yet the clear event is still posted.
	 */
	private void parseAllNetworkParams(String valueList) {
		int nStart = valueList.indexOf("ALL,");

		if (nStart != -1) {
			String value = valueList.substring(nStart + 4);

			deviceInfo.rtkInfo.ipType0 = NtripCommandSender.getInstance().splitField(value, 0, ",");
			deviceInfo.rtkInfo.ipType1 = NtripCommandSender.getInstance().splitField(value, 1, ",");
			deviceInfo.rtkInfo.dhcp0 = NtripCommandSender.getInstance().splitField(value, 2, ",");
			deviceInfo.rtkInfo.dhcp = NtripCommandSender.getInstance().splitField(value, 3, ",");

			String connect = NtripCommandSender.getInstance().splitField(value, 4, ",");

			if (connect.equalsIgnoreCase("MODEGSM")) {
				rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.CSD;
			} else if (connect.equalsIgnoreCase("MODEGPRS")) {
				rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.NTRIP;
			} else if (connect.equalsIgnoreCase("MODECDMA")) {
				rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.NTRIP;
			}

			String datalink = NtripCommandSender.getInstance().splitField(value, 5, ",");
			if (datalink.indexOf("MODESOUTH") != -1) {
				rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.CUSTOM;
			} else if (datalink.indexOf("MODEVRS") != -1) {
				rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.NTRIP;
			} else if (datalink.indexOf("MODENTRIP") != -1) {
				rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.NTRIP;
			}

			rtkConfig.linkSettings.baseSettings.host = NtripCommandSender.getInstance().splitField(value, 6, ",");
			rtkConfig.linkSettings.baseSettings.port = NumberParser.parseInt(NtripCommandSender.getInstance().splitField(value, 7, ","));
			rtkConfig.linkSettings.baseSettings.mountPoint = NtripCommandSender.getInstance().splitField(value, 8, ",");

			String address = NtripCommandSender.getInstance().splitField(value, 9, ",");
			rtkConfig.linkSettings.baseSettings.username = NtripCommandSender.getInstance().splitField(address, 0, ":");
			rtkConfig.linkSettings.baseSettings.password = NtripCommandSender.getInstance().splitField(address, 1, ":");

			NtripCommandSender.getInstance().splitField(value, 10, ",");
			NtripCommandSender.getInstance().splitField(value, 11, ",");

			rtkConfig.linkSettings.baseSettings.account.account = NtripCommandSender.getInstance().splitField(value, 12, ",");
			rtkConfig.linkSettings.baseSettings.account.host = NtripCommandSender.getInstance().splitField(value, 13, ",");
			rtkConfig.linkSettings.baseSettings.account.password = NtripCommandSender.getInstance().splitField(value, 14, ",");

			deviceInfo.rtkInfo.option15 = NtripCommandSender.getInstance().splitField(value, 15, ",");
			deviceInfo.rtkInfo.option16 = NtripCommandSender.getInstance().splitField(value, 16, ",");
			NtripCommandSender.getInstance().splitField(value, 17, ",");
			deviceInfo.rtkInfo.option18 = NtripCommandSender.getInstance().splitField(value, 18, ",");
			deviceInfo.rtkInfo.option20 = NtripCommandSender.getInstance().splitField(value, 20, ",");
		}

		EventPoster.postClear();
	}

	/**
	 * Pipe layout: field 0 is skipped, then host, port, username, password and mount point. The
	 * default "ntrip|host|6070|test|PASSWORD|MOUNT01|" yields port 6070, user "test" and mount
	 * "MOUNT01".
	 */
	private void parseNtripWorkParams(String pattern) {
		sharedState.split(pattern, "\\|");

		sharedState.getString(0);

		rtkConfig.linkSettings.baseSettings.host = sharedState.getString(1);
		rtkConfig.linkSettings.baseSettings.port = sharedState.getInt(2);
		rtkConfig.linkSettings.baseSettings.username = sharedState.getString(3);
		rtkConfig.linkSettings.baseSettings.password = sharedState.getString(4);
		rtkConfig.linkSettings.baseSettings.mountPoint = sharedState.getString(5);

		EventPoster.postClear();
	}

	/**
	 * Uses its own splitter so the shared sharedState is left alone. Empty entries are
	 * dropped, and each name's position becomes its protocol id, so "A||B" gives A=0 and B=1. The
	 * list is replaced, not merged.
	 */
	private void parseUhfProtocols(String pattern) {
		StringSplitter ss = new StringSplitter();
		ss.split(pattern, "\\|");
		ss.removeEmpty();

		radioProtocols.clear();
		for (int i = 0; i < ss.getCount(); i++) {
			radioProtocols.add(new RadioProtocol(ss.getString(i), i));
		}
	}

	private void parseRadioFrequency(String pattern) {
		// Unlike the other parsers, this posts a notify event rather than a clear event after the
		// frequency list is replaced.
		rtkConfig.linkSettings.networkSettings.parseFrequencies(pattern);

		EventPoster.postNotify();
	}

	// 解析 $GPXXX 设备状态语句
	private boolean parseDeviceStatusLine(String pattern) {
		// Returning false sends parseResponse on to the generic #SIC split. Lines shorter than 30
		// characters or with fewer than 15 comma fields are rejected before any state changes.
		if (pattern.length() < 30) {
			return false;
		}

		int listLength = sharedState.split(pattern, ",");

		if (listLength < 15) {
			return false;
		}

		// The serial is taken only while it is still empty, so later status lines cannot change
		// it. A leading "8000" is cut when the serial is longer than five characters ("80001234"
		// becomes "1234"). Otherwise text up to the first '+' is dropped, but only when the '+' is
		// not the first character ("AB+123" becomes "123").
		if (deviceInfo.serialNumber.isEmpty()) {
			deviceInfo.serialNumber = sharedState.getString(1);
			if (deviceInfo.serialNumber.indexOf("8000") == 0 && deviceInfo.serialNumber.length() > 5) {
				deviceInfo.serialNumber = deviceInfo.serialNumber.substring(4);
			} else if (deviceInfo.serialNumber.indexOf('+') > 0) {
				deviceInfo.serialNumber = deviceInfo.serialNumber.substring(deviceInfo.serialNumber.indexOf('+') + 1);
			}

			// 查询用户所属租户
			if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP) {
				TenantAppConfig.getInstance().queryTenantByDevice(deviceInfo.serialNumber);
				ActivationManager.getInstance().beginActivation();
			}
		}

		// Field 9 sets the role, and any value other than ROVER or BASE counts as Static.
		if (sharedState.getString(9).equalsIgnoreCase("ROVER")) {
			rtkConfig.role = WorkMode.Rover;
		} else if (sharedState.getString(9).equalsIgnoreCase("BASE")) {
			rtkConfig.role = WorkMode.Base;
		} else {
			rtkConfig.role = WorkMode.Static;
		}

		deviceInfo.stationRemark = sharedState.getString(5);
		// Field 5 is stored as the board text and chooses the OEM type. Text without the "_T"/"-T"
		// or "_C"/"-C" markers falls to the last branch.
		if (deviceInfo.stationRemark.contains("OEM_T") || deviceInfo.stationRemark.contains("OEM-T")) {
			DeviceCommand.getInstance().applyOemType(OemType.TYPE_OEM_TRIMBLE);
		} else if (deviceInfo.stationRemark.contains("OEM_C") || deviceInfo.stationRemark.contains("OEM-C")) {
			DeviceCommand.getInstance().applyOemType(OemType.TYPE_OEM_COMPASS);
		} else {
			DeviceCommand.getInstance().applyOemType(OemType.TYPE_OEM_NOVATEL);
		}

		// This mirrors parseDatalinkType, with two differences: unrecognised values default to UHF
		// here, and "BLU" is not accepted.
		String datalink = sharedState.getString(6);

		if (datalink.indexOf("RADIO") != -1 || datalink.indexOf("UHF") != -1) {
			rtkConfig.linkSettings.workMode = DataLinkType.UHF;
		} else if (datalink.indexOf("NET") != -1 || datalink.indexOf("GPRS") != -1 || datalink.indexOf("CDMA") != -1 || datalink.indexOf("VRS") != -1
				|| datalink.indexOf("NETWORK") != -1) {
			rtkConfig.linkSettings.workMode = DataLinkType.Network;
		} else if (datalink.equalsIgnoreCase("EXT")) {
			rtkConfig.linkSettings.workMode = DataLinkType.ExtendSerialPort;
		} else if (datalink.equalsIgnoreCase("BLUETOOTH") || datalink.equalsIgnoreCase("BLUE")) {
			rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
		} else if (datalink.equalsIgnoreCase("DUAL")) {
			rtkConfig.linkSettings.workMode = DataLinkType.DUAL;
		} else if (datalink.equalsIgnoreCase("SLINK")) {
			rtkConfig.linkSettings.workMode = DataLinkType.SLINK;
		} else {
			rtkConfig.linkSettings.workMode = DataLinkType.UHF;
		}

		// The owner text is replaced only when field 3 has eight or more characters, so a short or
		// empty field keeps the value already held.
		if (sharedState.getString(3).length() >= 8) {
			deviceInfo.ownerName = sharedState.getString(3);
		}
		deviceInfo.firmwareVersion = sharedState.getString(8);

		deviceInfo.roverInfo.siteLabel = sharedState.getString(7);

		// The power field moves with the line length. With exactly 15 fields it is field 10 and
		// the base values sit in fields 11 to 14; with 16 or more it is field 11 and the base
		// values use 12 to 15. Either way the last index read stays within the field count.
		int nPowerIndex = 11;
		if (listLength < 16) {
			nPowerIndex = 10;
		}

		rtkConfig.linkSettings.networkSettings.power = RadioPower.fromCode(sharedState.getInt(nPowerIndex));

		// Status-line antenna values are used only until an ANTENNA.INFO reply has been parsed.
		// They use the same 0.0001 scaling and easting subtraction as parseAntennaInfo.
		if (!antennaInfoReceived) {
			deviceInfo.baseInfo.pointName = sharedState.getString(4);
			deviceInfo.baseInfo.northing = sharedState.getInt(nPowerIndex + 1) * 0.0001;
			deviceInfo.baseInfo.easting = sharedState.getInt(nPowerIndex + 2) * 0.0001;
			deviceInfo.baseInfo.elevation = sharedState.getInt(nPowerIndex + 3) * 0.0001 - deviceInfo.baseInfo.easting;
			deviceInfo.baseInfo.scaleFactor = sharedState.getInt(nPowerIndex + 4) * 0.0001 - deviceInfo.baseInfo.easting;
		}

		EventPoster.postClear();

		return true;
	}

	@Override
	public ArrayList<RadioPower> getRadioPowers() {
		// Returns an empty list unless the hardware is new and the radio model reported by
		// UHF.INFO.MODEL matches the one model in the check, ignoring case. In that case it offers
		// three levels in ascending order.
		ArrayList<RadioPower> powerLevels = new ArrayList<RadioPower>();
		if (isNewHardware() && deviceInfo.ntripInfo.model.equalsIgnoreCase("SDL400")) {
			powerLevels.add(RadioPower.Low);
			powerLevels.add(RadioPower.Medium);
			powerLevels.add(RadioPower.High);
		}

		return powerLevels;
	}

	@Override
	public void initValues(Map<String, String> settingParams) {
		// Clears the map and fills it with the replies processCommand gives back. The keys match
		// the ones parseResponse dispatches on, so a GET for any of them parses into a complete
		// set of values.
		settingParams.clear();

		settingParams.put("DEVICE.CUR_SYSMODE", "ROVER");
		settingParams.put("DEVICE.SYS_MODE", "ROVER");
		settingParams.put("DEVICE.CUR_DATALINK", "UHF");
		settingParams.put("DEVICE.RECORD.POINT_NAME", "0001");
		settingParams.put("DEVICE.RECORD.INTERVAL", "1");
		settingParams.put("DEVICE.RECORD.AUTO_REC", "ON");

		settingParams.put("GNSS.BASE.START_MODE", "SINGLE");
		settingParams.put("GNSS.BASE.START_POSITION", "23.156482|113.755853|21.32");
		settingParams.put("GNSS.BASE.SITE_ID", "0002");
		settingParams.put("GNSS.BASE.DELAY_START", "60");

		settingParams.put("GNSS.BASE.DIFFTYPE", "RTCM23");
		settingParams.put("GNSS.BASE.PDOP", "3.5");

		settingParams.put("ANTENNA.INFO", "HX-CSX049A|645|925|1185|1147");

		settingParams.put("DEVICE.RECORD.RTK_RECORD", "OFF");

		settingParams.put("DEVICE.INFO.SN", SoftwareAuthorization.getInstance().getSerialPrefix());
		settingParams.put("DEVICE.INFO.APP_VER", "1.2.200721");
		settingParams.put("DEVICE.EXPIRE_DATE", "20991231");
		settingParams.put("UHF.INFO.MODEL", "");

		settingParams.put("GNSS.INFO.SN", "0001354668");
		settingParams.put("GNSS.INFO.FIRMWARE_VER", "1.25");
		settingParams.put("DEVICE.INFO.BOARD", "BD970");

		settingParams.put("GNSS.SLINK.EXPIRE_DATE", "20200823");
		settingParams.put("GNSS.XFILL.EXPIRE_DATE", "20210123");

		settingParams.put("GNSS.XFILL.ENABLE", "OFF");

		settingParams.put("GNSS.CUTANGLE", "5");
		settingParams.put("GNSS.PDOP", "1.2");

		settingParams.put("DEVICE.POWER_FREE", "85");
		// 电台
		settingParams.put("UHF.POWER", "LOW");
		settingParams.put("RADIO.PROTOCOL", "SOUTH");
		settingParams.put("UHF.PROTOCOL", "SOUTH");
		settingParams.put("RADIO.CUR_CHANNEL", "5");
		settingParams.put("UHF.CUR_CHANNEL", "5");
		// This pipe list goes to parseUhfProtocols, so each name's position becomes its protocol
		// index.
		settingParams.put("UHF.AVAILABLE_PROTOCOL", "TRIMTALK|SOUTH|HUACE|SOUTH+|SOUTHx|SATEL|HI-TARGET|FarLink");
		settingParams.put("RADIO.FREQUENCY", "463.125|464.125|465.125|466.125|463.625|464.625|465.625|466.625");
		settingParams.put("UHF.FREQUENCY", "463.125|464.125|465.125|466.125|463.625|464.625|465.625|466.625");

		// 网络
		settingParams.put("NETWORK.ALLPARA", "|||||MODENTRIP|203.0.113.10|6070|MOUNT01|USER:PASSWORD|||CMNET|CARD|CARD|OFF|ON|OFF|||||");
		settingParams.put("TRANSPORTATION.NTRIP.WORKPARA", "ntrip|203.0.113.10|6070|test|PASSWORD|MOUNT01|");
		settingParams.put("NETWORK.CELLULAR_NET.APN", "CMNET");
		settingParams.put("NETWORK.CELLULAR_NET.APN_USER", "");
		settingParams.put("NETWORK.CELLULAR_NET.APN_PASSWORD", "");

		settingParams.put("GNSS.SATELLITE.ENABLE.GPS", "ALL");
		settingParams.put("GNSS.SATELLITE.ENABLE.GLONASS", "ALL");
		settingParams.put("GNSS.SATELLITE.ENABLE.BDS", "ALL");
		settingParams.put("GNSS.SATELLITE.ENABLE.GALILEO", "ALL");
		settingParams.put("GNSS.SATELLITE.ENABLE.SBAS", "");
	}

	@Override
	public boolean isRunning() {
		// Only the Base role can report running. baseStarted changes only on START_BASE/STOP_BASE
		// acknowledgements in parseResponse, so Rover and Static always return false.
		if (rtkConfig.role == WorkMode.Base) {
			return baseStarted;
		}

		return false;
	}

	@Override
	public boolean isNewHardware() {
		// Becomes true once any reply carrying DEVICE.SIC_VERSION is parsed. It gates the SLINK
		// link type, the radio power list, the continuous RTK type, the extra info rows and the
		// antenna height added to the base elevation.
		return sicVersionReceived;
	}

	@Override
	public boolean hasRtx() {
		// Follows the last GNSS.XFILL.ENABLE reply: only "ON" or "ENABLE" gives true.
		return xfillEnabled;
	}

	@Override
	public boolean isGalileoSupported() {
		// Turns true on any Galileo enable or disable reply, whatever its value, so it records
		// that the receiver answered rather than that Galileo is on.
		return galileoConfigured;
	}

	@Override
	public CommandParseType getParseType() {
		return CommandParseType.PARSE_TYPE_SOUTH;
	}

	@Override
	public void initialize() {
		// The base reset runs first and this class's flags are cleared afterwards. Finally the
		// default protocol list TRIMTALK|SOUTH|SOUTH+|FarLink|SATEL is loaded as indices 0 to 4,
		// and it stays until a UHF.AVAILABLE_PROTOCOL reply replaces it.
		super.initialize();

		galileoConfigured = false;
		antennaInfoReceived = false;

		sicVersionReceived = false;
		baseStarted = false;
		rtkType = ContinuousRtkType.TYPE_CONT_RTK_NULL;
		xfillEnabled = false;

		// Saving is enabled for every coordinate sensor mode except MODE_SENSOR_NULL.
		DeviceLinkManager.getInstance()
				.setSaveEnabled(SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_NULL ? false : true);

		// diffTypes is reached through the class name, so clearing it empties the single list that
		// every DeviceManager subclass reads. It is then refilled with the uppercase names in
		// their fixed order.
		DeviceManager.diffTypes.clear();
		String[] autoMode = "rtcm30|rtcm32|cmr|rtca|rtcm23|rtd|novatelx|scmrx".toUpperCase().trim().split("\\|");
		for (int i = 0; i < autoMode.length; i++) {
			DeviceManager.diffTypes.add(autoMode[i]);
		}

		// 电台协议
		parseUhfProtocols("TRIMTALK|SOUTH|SOUTH+|FarLink|SATEL");
	}

	/**
	 * 生成SIC回复指令
	 */
	@Override
	public String processCommand(Map<String, String> settingParams, String command) {
		String reponse = "";
		StringSplitter iss = new StringSplitter();

		// Uses a local splitter, so the sharedState used by parseResponse is not touched. Any
		// command whose first field is not "#sic", ignoring case, returns an empty string.
		int fieldCount = iss.split(command, ",");
		if (!(iss.getString(0).equalsIgnoreCase("#sic"))) {
			return "";
		}

		// Format
		// Index | 0 | 1 | 2 | 3 | 4 | 5 |
		// Field #SIC,,SET,ALARM,KEY,OK

		String commandType = iss.getString(2).toUpperCase();
		// Key and value are uppercased before use, so SET stores uppercase values in the map and
		// GET later echoes them back that way.
		String key = iss.getString(3).toUpperCase();
		String strValue = iss.getString(4).toUpperCase();
		String sampleInterval = iss.getString(5);

		// 查询参数
		if (commandType.equalsIgnoreCase("GET")) {
			// Echoes the map's value for the key. For example "#SIC,,GET,GNSS.PDOP" with the
			// defaults gives "@SIC,,GET,GNSS.PDOP,OK,1.2" plus its checksum.
			reponse = appendChecksum(TextUtil.format2("@SIC,,GET,%s,OK,%s", key, settingParams.get(key)));
		}
		// 设置参数
		else if (commandType.equalsIgnoreCase("SET")) {
			// With exactly four fields the reply carries no value, but the put below still runs
			// for both forms, storing whatever field 4 returns.
			if (fieldCount == 4) {
				reponse = appendChecksum(TextUtil.format2("@SIC,,SET,%s,OK", key));
			} else {
				reponse = appendChecksum(TextUtil.format2("@SIC,,SET,%s,%s,OK", key, strValue));
			}

			settingParams.put(key, strValue);

		}
		// 数据流 Field #SIC,,LOG,STATUS,2,,OK
		else if (commandType.equalsIgnoreCase("LOG") || commandType.equalsIgnoreCase("UNLOG")) {
			// LOG and UNLOG echo four, five or six fields and never touch the map. Any other field
			// count leaves the reply empty.
			if (fieldCount == 4) {
				reponse = appendChecksum(TextUtil.format2("@SIC,,%s,%s,OK", commandType, key));
			} else if (fieldCount == 5) {
				reponse = appendChecksum(TextUtil.format2("@SIC,,%s,%s,%s,OK", commandType, key, strValue));
			} else if (fieldCount == 6) {
				reponse = appendChecksum(TextUtil.format2("@SIC,,%s,%s,%s,%s,OK", commandType, key, strValue, sampleInterval));
			}
		}

		return reponse;
	}

	@Override
	public void parseResponse(String sentence) {
		// Status lines are found in upper or lower case. When parsing one fails, control drops to
		// the generic #SIC split below instead of returning.
		int nIndex = sentence.indexOf("$GPXXX");
		if (nIndex == -1) {
			nIndex = sentence.indexOf("$gpxxx");
		}
		if (nIndex != -1) {
			if (parseDeviceStatusLine(sentence)) {
				return;
			}
		} else {
			// Angle and tilt field observation
			// $PSIC,AAT,OK,0.0123,0.0456,5,66.8677,8912047.1785,0.2236*7A
			nIndex = sentence.indexOf("$PSIC,AAT");
			if (nIndex == -1) {
				nIndex = sentence.indexOf("$psic,aat");
			}
			if (nIndex != -1) {
				if (deviceInfo.deviceType != TiltMode.Incline_South) {
					deviceInfo.deviceType = TiltMode.Incline_South;
				}

				return;
			}
			// south全参数
			nIndex = sentence.indexOf("SOUTH,ALL,");
			if (nIndex == -1) {
				nIndex = sentence.indexOf("south,all,");
			}
			if (nIndex != -1) {
				parseAllNetworkParams(sentence);

				return;
			}
			// The base-moved alarm only posts a ping and returns.
			nIndex = sentence.indexOf("$PSIC,ALR,BASE,MOVE");
			if (nIndex != -1) {
				EventPoster.postPing();
				return;
			}
		}

		// key and value are copied out as Strings before any helper re-splits sharedState with the
		// value, so those helpers can reuse the shared splitter without losing them.
		sharedState.split(sentence, ",");

		String key = sharedState.getString(3);
		String value;

		// GET replies count only when field 4 is OK, and the value is in field 5.
		if (sharedState.getString(2).equalsIgnoreCase("GET")) {
			// Format
			// Index | 0 | 1 | 2 | 3 | 4 | 5 |
			// Field #SIC,,GET,GNSS.SATELLITE.ENABLE.GPS,OK,ALL
			if (!(sharedState.getString(4).equalsIgnoreCase("OK"))) {
				return;
			}

			value = sharedState.getString(5);
		} else if (sharedState.getString(2).equalsIgnoreCase("SET")) {
			// Format
			// Index | 0 | 1 |2 | 3 | 4 | 5 |
			// Field #SIC,,SET,DEVICE.SYS_MODE,ROVER,OK, Format 2
			// Index | 0 | 1 |2 | 3 | 4 |
			// Field #SIC,,SET,GNSS.SATELLITE.ENABLE.GPS,OK
			if (sharedState.getString(5).equalsIgnoreCase("OK")) {
				value = sharedState.getString(4);
			} else if (sharedState.getString(4).equalsIgnoreCase("OK")) {
				if (key.equalsIgnoreCase("GNSS.BASE.START_BASE") || key.equalsIgnoreCase("DEVICE.STARTBASE")) {
					baseStarted = true;
					EventPoster.postStart();
				} else if (key.equalsIgnoreCase("GNSS.BASE.STOP_BASE") || key.equalsIgnoreCase("DEVICE.STOPBASE")) {
					baseStarted = false;
					EventPoster.postStart();
				}

				return;
			} else {
				return;
			}
		} else {
			return;
		}

		// From here one key selects one branch. Keys that are not listed are ignored without
		// error.
		if (key.equalsIgnoreCase("DEVICE.SIC_VERSION")) {
			sicVersionReceived = true;
		} else if (key.equalsIgnoreCase("DEVICE.CUR_SYSMODE") || key.equalsIgnoreCase("DEVICE.SYS_MODE")) {
			if (value.equalsIgnoreCase("ROVER")) {
				rtkConfig.role = WorkMode.Rover;
			} else if (value.equalsIgnoreCase("BASE")) {
				rtkConfig.role = WorkMode.Base;
			} else {
				rtkConfig.role = WorkMode.Static;
			}
		} else if (key.equalsIgnoreCase("DEVICE.CUR_DATALINK")) {
			parseDatalinkType(value);
		} else if (key.equalsIgnoreCase("GNSS.BASE.START_MODE") || key.equalsIgnoreCase("GNSS.BASE.POSITION")) {
			// Manual single
			if (value.equalsIgnoreCase("REPEAT")) {
				rtkConfig.baseSettings.manual = false;
				rtkConfig.baseSettings.mode = StartUpMode.REPEAT;
			} else if (value.equalsIgnoreCase("SINGLE")) {
				rtkConfig.baseSettings.manual = false;
				rtkConfig.baseSettings.mode = StartUpMode.SINGLE;
			} else if (value.equalsIgnoreCase("MANUAL")) {
				rtkConfig.baseSettings.manual = true;
				rtkConfig.baseSettings.mode = StartUpMode.SINGLE;
			}
		} else if (key.equalsIgnoreCase("GNSS.BASE.START_POSITION")) {
			// Repeat参考坐标
			sharedState.split(value, "\\|");
			rtkConfig.baseSettings.baseCoord.setLatitude(sharedState.getDouble(0));
			rtkConfig.baseSettings.baseCoord.setLongitude(sharedState.getDouble(1));
			// 南方固件SIC模式高程是0表示的大地高
			double dElevation = sharedState.getDouble(2);
			if (isNewHardware()) {
				dElevation += AntennaConfig.getInstance().getBaseAntenna().calcHeightWith(null);
			}
			rtkConfig.baseSettings.baseCoord.setHeight(dElevation);
		} else if (key.equalsIgnoreCase("GNSS.BASE.DELAY_START")) {
			rtkConfig.baseSettings.elevationMask = NumberParser.parseInt(value);
		} else if (key.equalsIgnoreCase("GNSS.BASE.DIFFTYPE") || key.equalsIgnoreCase("GNSS.BASE.DIFF_TYPE")) {
			rtkConfig.baseSettings.protocol = value;
		} else if (key.equalsIgnoreCase("GNSS.BASE.PDOP")) {
			rtkConfig.baseSettings.heightLimit = NumberParser.parseDouble(value);
		} else if (key.equalsIgnoreCase("GNSS.BASE.SITE_ID")) {
			rtkConfig.baseSettings.name = value;
		} else if (key.equalsIgnoreCase("ANTENNA.MEASUREMENT.HEIGHT")) {
			// The integer is scaled by 0.001, so "1500" stores a height of 1.5.
			rtkConfig.staticSettings.heightSettings.setHeight(NumberParser.parseInt(value) * 0.001);
		} else if (key.equalsIgnoreCase("ANTENNA.MEASUREMENT.METHOD")) {
			rtkConfig.staticSettings.heightSettings.setMode(HeightMeasureMode.fromCode(NumberParser.parseInt(value)));
		} else if (key.equalsIgnoreCase("ANTENNA.INFO")) {
			parseAntennaInfo(value);
		} else if (key.equalsIgnoreCase("DEVICE.INFO.SN")) {
			deviceInfo.serialNumber = value;
			// 查询用户所属租户
			if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP) {
				TenantAppConfig.getInstance().queryTenantByDevice(deviceInfo.serialNumber);
				ActivationManager.getInstance().beginActivation();
			}
		} else if (key.equalsIgnoreCase("DEVICE.INFO.APP_VER")) {
			deviceInfo.firmwareVersion = value;
		} else if (key.equalsIgnoreCase("DEVICE.INFO.BOARD")) {
			deviceInfo.stationRemark = value;

			// Boards named in the check switch rtkType to XFILL. Nothing here sets it back, only
			// initialize does, and getContinuousRtkType reports it only on new hardware.
			if (deviceInfo.stationRemark.indexOf("BD990") >= 0 || deviceInfo.stationRemark.indexOf("BD970") >= 0) {
				rtkType = ContinuousRtkType.TYPE_CONT_RTK_XFILL;
			}
		} else if (key.equalsIgnoreCase("DEVICE.EXPIRE_DATE")) {
			deviceInfo.ownerName = value;
		} else if (key.equalsIgnoreCase("DEVICE.POWER_FREE")) {
			deviceInfo.batteryText = value;
		} else if (key.equalsIgnoreCase("GNSS.PDOP")) {
			rtkConfig.staticSettings.offset = NumberParser.parseDouble(value);
		} else if (key.equalsIgnoreCase("GNSS.CUTANGLE")) {
			// GNSS.CUTANGLE writes one integer into three settings, while GNSS.ROVER.CUTANGLE
			// updates only the rover's.
			rtkConfig.staticSettings.decimals = NumberParser.parseInt(value);
			rtkConfig.roverSettings.pollInterval = NumberParser.parseInt(value);
			rtkConfig.baseSettings.sampleInterval = NumberParser.parseInt(value);
		} else if (key.equalsIgnoreCase("GNSS.ROVER.CUTANGLE")) {
			rtkConfig.roverSettings.pollInterval = NumberParser.parseInt(value);
		} else if (key.equalsIgnoreCase("GNSS.INFO.SN")) {
			deviceInfo.roverInfo.siteLabel = value;
		} else if (key.equalsIgnoreCase("GNSS.INFO.FIRMWARE_VER")) {
			deviceInfo.roverInfo.siteOwner = value;
		} else if (key.equalsIgnoreCase("GNSS.SLINK.EXPIRE_DATE")) {
			deviceInfo.slinkExpireDate = value;
		} else if (key.equalsIgnoreCase("GNSS.XFILL.EXPIRE_DATE")) {
			deviceInfo.xfillExpireDate = value;
		} else if (key.equalsIgnoreCase("GNSS.XFILL.ENABLE")) {
			if (value.equalsIgnoreCase("ON") || value.equalsIgnoreCase("ENABLE")) {
				xfillEnabled = true;
			} else {
				xfillEnabled = false;
			}
		} else if (key.equalsIgnoreCase("GNSS.STATIC")) {
			parseStaticParams(value);
		} else if (key.equalsIgnoreCase("NETWORK.ALLPARA")) {
			parseNetworkParams(value);
		} else if (key.equalsIgnoreCase("TRANSPORTATION.NTRIP.WORKPARA")) {
			parseNtripWorkParams(value);
		} else if (key.equalsIgnoreCase("RADIO.FREQUENCY") || key.equalsIgnoreCase("UHF.FREQUENCY")) {
			parseRadioFrequency(value);
		} else if (key.equalsIgnoreCase("UHF.AVAILABLE_PROTOCOL")) {
			parseUhfProtocols(value);
		} else if (key.equalsIgnoreCase("UHF.INFO.MODEL")) {
			deviceInfo.ntripInfo.model = value;
		} else if (key.equalsIgnoreCase("UHF.POWER")) {
			// HIGH is tested before LOW as an uppercase substring, and anything else, for example
			// "MID", becomes Medium.
			if (value.toUpperCase().indexOf("HIGH") != -1) {
				rtkConfig.linkSettings.networkSettings.power = RadioPower.High;
			} else if (value.toUpperCase().indexOf("LOW") != -1) {
				rtkConfig.linkSettings.networkSettings.power = RadioPower.Low;
			} else {
				rtkConfig.linkSettings.networkSettings.power = RadioPower.Medium;
			}
		} else if (key.equalsIgnoreCase("RADIO.CUR_CHANNEL") || key.equalsIgnoreCase("UHF.CUR_CHANNEL")) {
			rtkConfig.linkSettings.networkSettings.setChannel(NumberParser.parseInt(value));
		} else if (key.equalsIgnoreCase("RADIO.PROTOCOL") || key.equalsIgnoreCase("UHF.PROTOCOL")) {
			// The name is matched against the current protocol list, ignoring case, and deviceType
			// gets that entry's index. With no match deviceType keeps its old value, so the
			// protocol list should be loaded first.
			for (int i = 0; i < radioProtocols.size(); i++) {
				if (radioProtocols.get(i).getDisplayName().equalsIgnoreCase(value)) {
					rtkConfig.linkSettings.networkSettings.deviceType = radioProtocols.get(i).getPortIndex();
					break;
				}
			}
		} else if (key.equalsIgnoreCase("DEVICE.RECORD.POINT_NAME") || key.equalsIgnoreCase("DEVICE.RECORD.POINTNAME")) {
			rtkConfig.staticSettings.pointName = value;
			rtkConfig.baseSettings.pin = value;
			rtkConfig.roverSettings.pin = value;
		} else if (key.equalsIgnoreCase("DEVICE.RECORD.INTERVAL")) {
			// 南方PPK记录间隔为浮点
			rtkConfig.staticSettings.timeout = (int) (NumberParser.parseDouble(value) * 1000.0);
			rtkConfig.baseSettings.timeout = (int) (NumberParser.parseDouble(value) * 1000.0);
			rtkConfig.roverSettings.maxRecords = (int) (NumberParser.parseDouble(value) * 1000.0);
		} else if (key.equalsIgnoreCase("DEVICE.RECORD.RTK_RECORD")) {
			if (value.equalsIgnoreCase("ON")) {
				rtkConfig.baseSettings.enableLog = true;
				rtkConfig.roverSettings.autoSave = true;
			} else {
				rtkConfig.baseSettings.enableLog = false;
				rtkConfig.roverSettings.autoSave = false;
			}
		} else if (key.equalsIgnoreCase("DEVICE.RECORD.AUTO_REC")) {
			if (value.equalsIgnoreCase("ON")) {
				rtkConfig.staticSettings.autoSave = true;
			} else {
				rtkConfig.staticSettings.autoSave = false;
			}
		} else if (key.equalsIgnoreCase("DEVICE.RECORD.STATUS")) {
			// Any non-zero integer turns static recording on.
			rtkConfig.staticSettings.enabled = NumberParser.parseInt(value) != 0;
		} else if (key.equalsIgnoreCase("NETWORK.CELLULAR_NET.APN")) {
			rtkConfig.linkSettings.baseSettings.account.account = value;
		} else if (key.equalsIgnoreCase("NETWORK.CELLULAR_NET.APN_USER")) {
			rtkConfig.linkSettings.baseSettings.account.host = value;
		} else if (key.equalsIgnoreCase("NETWORK.CELLULAR_NET.APN_PASSWORD")) {
			rtkConfig.linkSettings.baseSettings.account.password = value;
		} else if (key.equalsIgnoreCase("GNSS.SATELLITE.ENABLE.GPS")) {
			// #SIC,,GET,GNSS.SATELLITE.ENABLE.GPS,OK,ALL
			if (!value.isEmpty()) {
				gnssConfig.gpsEnabled = true;
			} else {
				gnssConfig.gpsEnabled = false;
			}
		} else if (key.equalsIgnoreCase("GNSS.SATELLITE.ENABLE.GALILEO")) {
			galileoConfigured = true;
			if (!value.isEmpty()) {
				gnssConfig.galileoEnabled = true;
			} else {
				gnssConfig.galileoEnabled = false;
			}
		} else if (key.equalsIgnoreCase("GNSS.SATELLITE.ENABLE.BDS")) {
			if (!value.isEmpty()) {
				gnssConfig.beidouEnabled = true;
			} else {
				gnssConfig.beidouEnabled = false;
			}
		} else if (key.equalsIgnoreCase("GNSS.SATELLITE.ENABLE.GLONASS")) {
			if (!value.isEmpty()) {
				gnssConfig.glonassEnabled = true;
			} else {
				gnssConfig.glonassEnabled = false;
			}
		} else if (key.equalsIgnoreCase("GNSS.SATELLITE.ENABLE.SBAS")) {
			// #SIC,,GET,GNSS.SATELLITE.ENABLE.SBAS,OK
			if (!value.isEmpty()) {
				gnssConfig.mode = 1;
			} else {
				gnssConfig.mode = 0;
			}
		} else if (key.equalsIgnoreCase("GNSS.SATELLITE.DISABLE.GPS")) {
			// #SIC,,GET,GNSS.SATELLITE.DISABLE.GPS,ok
			if (value.isEmpty()) {
				gnssConfig.gpsEnabled = true;
			} else {
				gnssConfig.gpsEnabled = false;
			}
		} else if (key.equalsIgnoreCase("GNSS.SATELLITE.DISABLE.GALILEO")) {
			galileoConfigured = true;
			// #SIC,,GET,GNSS.SATELLITE.DISABLE.GALILEO,ok
			if (value.isEmpty()) {
				gnssConfig.galileoEnabled = true;
			} else {
				gnssConfig.galileoEnabled = false;
			}
		} else if (key.equalsIgnoreCase("GNSS.SATELLITE.DISABLE.BDS")) {
			// #SIC,,GET,GNSS.SATELLITE.DISABLE.BDS,OK,ALL
			if (value.isEmpty()) {
				gnssConfig.beidouEnabled = true;
			} else {
				gnssConfig.beidouEnabled = false;
			}
		} else if (key.equalsIgnoreCase("GNSS.SATELLITE.DISABLE.GLONASS")) {
			// #SIC,,SET,GNSS.SATELLITE.DISABLE.GLONASS,ALL,ok
			if (value.isEmpty()) {
				gnssConfig.glonassEnabled = true;
			} else {
				gnssConfig.glonassEnabled = false;
			}
		} else if (key.equalsIgnoreCase("GNSS.SATELLITE.DISABLE.SBAS")) {
			// #SIC,,GET,GNSS.SATELLITE.DISABLE.SBAS,ok
			if (value.isEmpty()) {
				gnssConfig.mode = 1;
			} else {
				gnssConfig.mode = 0;
			}
		}
	}

	@Override
	public ContinuousRtkType getContinuousRtkType() {
		// The stored type is hidden as NULL until a SIC version reply has marked the hardware as
		// new.
		if (!isNewHardware()) {
			return ContinuousRtkType.TYPE_CONT_RTK_NULL;
		}
		return rtkType;
	}

	@Override
	public ArrayList<DataLinkType> getDataLinkTypes(WorkMode workMode) {
		// workMode is not consulted. Four link types are always offered, and SLINK is added only
		// on new hardware.
		ArrayList<DataLinkType> dataLinkTypes = new ArrayList<DataLinkType>();
		dataLinkTypes.add(DataLinkType.Network);
		dataLinkTypes.add(DataLinkType.UHF);

		dataLinkTypes.add(DataLinkType.ExtendSerialPort);
		dataLinkTypes.add(DataLinkType.ExtendSource);

		if (isNewHardware()) {
			dataLinkTypes.add(DataLinkType.SLINK);
		}

		return dataLinkTypes;
	}

	@Override
	public boolean fillDeviceInfo(ArrayList<String> labels, ArrayList<String> values) {
		// labels and values are parallel lists, cleared and then filled in matching order. The
		// radio row appears only when a model is known, the datalink row only for Base or Rover,
		// and the expiry rows only on new hardware.
		labels.clear();
		values.clear();

		labels.add(AppHelper.getStringById(R.string.label_detail_device_info_serial));
		values.add(deviceInfo.serialNumber);
		labels.add(AppHelper.getStringById(R.string.label_detail_device_info_firmware_version));
		values.add(deviceInfo.firmwareVersion);
		labels.add(AppHelper.getStringById(R.string.label_device_board));
		values.add(deviceInfo.stationRemark);

		if (!deviceInfo.ntripInfo.model.isEmpty()) {
			labels.add(AppHelper.getStringById(R.string.label_device_radio));
			values.add(deviceInfo.ntripInfo.model);
		}

		labels.add(AppHelper.getStringById(R.string.label_detail_device_info_oem_serial));
		values.add(deviceInfo.roverInfo.siteLabel);
		labels.add(AppHelper.getStringById(R.string.label_detail_device_info_oem_version));
		values.add(deviceInfo.roverInfo.siteOwner);

		// 基站或流动站
		if (rtkConfig.role == WorkMode.Base || rtkConfig.role == WorkMode.Rover) {
			labels.add(AppHelper.getStringById(R.string.label_detail_device_info_current_datalink));
			values.add(rtkConfig.linkSettings.workMode.getDisplayName());
		}

		labels.add(AppHelper.getStringById(R.string.label_detail_device_info_battery_power));
		// Any '%' is stripped before one is appended, so both "85" and "85%" display as "85%".
		values.add(TextUtil.format2("%s%s", deviceInfo.batteryText.replace("%", ""), "%"));
		labels.add(AppHelper.getStringById(R.string.label_activate_time));
		// The activation row shows ownerName, which is filled by DEVICE.EXPIRE_DATE replies and by
		// long enough status-line field 3 values.
		values.add(deviceInfo.ownerName);

		// 只针对最新的SIC指令
		if (isNewHardware()) {
			labels.add(AppHelper.getStringById(R.string.label_detail_gnss_info_slink_expire_date));
			values.add(deviceInfo.slinkExpireDate);
			labels.add(AppHelper.getStringById(R.string.label_detail_gnss_info_xfill_expire_date));
			values.add(deviceInfo.xfillExpireDate);
		}

		return true;
	}

	public boolean supportsStakeoutPlaceholder() {
		return true;
	}

	public boolean supportsStaticMode() {
		return true;
	}

	public boolean supportsSatelliteConfig() {
		return true;
	}

	@Override
	public TiltMode getTiltMode() {
		// When the command type is SIC_INS it overrides the device type stored by the tilt
		// sentence and returns TiltSurvey.
		if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SOUTH_SIC_INS) {
			return TiltMode.TiltSurvey;
		}
		return deviceInfo.deviceType;
	}
}
