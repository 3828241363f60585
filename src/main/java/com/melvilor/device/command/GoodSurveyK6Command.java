/*
 * Interprets a receiver's "$"-prefixed, comma-separated text replies and writes their fields into
 * inherited device info, RTK link, and GNSS settings, posting UI events for some replies.
 * initialize resets per-connection state before replies arrive, and a local connection immediately
 * enables PPP. The parsed state later feeds fillDeviceInfo's label/value rows and
 * getDataLinkTypes. A static flag makes the tilt-laser library initialize only once until release
 * clears it.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.goodsurvey.tiltlaserlibrary.TiltLaserMethod;
import com.melvilor.base.AppHelper;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;
import app.event.ActivationCode;
import app.event.EventPoster;
import app.survey.config.DataLinkType;
import app.survey.config.NetworkType;
import app.survey.config.PpkMarkerLogger;
import app.survey.config.PppSourceItem;
import app.survey.config.TiltMode;
import app.survey.config.WorkMode;

import java.util.ArrayList;

public class GoodSurveyK6Command extends NmeaOnlyReceiver {
	/**
	 * Shared by all instances; it is set before the library call, so repeated initTiltLaser calls
	 * do nothing.
	 */
	private static boolean bInitTiltLaserLibrary = false;

	public static void initTiltLaser() {
		if (!bInitTiltLaserLibrary) {
			bInitTiltLaserLibrary = true;

			// The activation callback ignores its result and message.
			TiltLaserMethod.init(
					AppHelper.currentActivity,
					new TiltLaserMethod.ActivateCallback() {
						@Override
						public void callback(boolean bActivate, String msg) {}
					});
		}
	}

	// The next initTiltLaser initializes the library again, e.g. after the receiver was registered.
	public static void release() {
		bInitTiltLaserLibrary = false;
	}

	@Override
	public boolean isPppEnabled() {
		return pppEnabled;
	}

	@Override
	public CommandDeviceType getLaserType() {
		return deviceType;
	}

	private boolean pppEnabled = false;

	/**
	 * Holds the text of the last $limit_check reply; empty until one arrives.
	 */
	private String rtkState = "";

	private CommandDeviceType deviceType = CommandDeviceType.TYPE_NULL;

	// k6终端协议
	@Override
	public CommandParseType getParseType() {
		return CommandParseType.PARSE_TYPE_GOOD_SURVEY_K6;
	}

	@Override
	public void initialize() {
		// The parent's setup runs first so the assignments below override whatever it sets.
		super.initialize();

		deviceInfo.deviceType = TiltMode.TiltSurvey;

		// Saving is enabled only when the coordinate sensor mode is INS.
		DeviceLinkManager.getInstance().setSaveEnabled(SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS);

		PpkMarkerLogger.outputPath = "";
		rtkConfig.coordinateEnabled = false;
		deviceInfo.roverInfo.mode = 1;
		deviceInfo.stationCode = DeviceConnectConfig.getInstance().getBluetoothName();

		// Cleared so that a limit-check state from an earlier session is not shown as a
		// device-info row.
		rtkState = "";

		// A local connection enables PPP with three sources, indexed 0 to 2, and selects B2B as
		// the protocol.
		if (DeviceLinkManager.getInstance().getConnectionType().isLocal()) {
			pppEnabled = true;
			deviceType = CommandDeviceType.TYPE_GOOD_SURVEY_SDK;

			DeviceManager.pppSources.clear();
			DeviceManager.pppSources.add(new PppSourceItem("B2B", 0));
			DeviceManager.pppSources.add(new PppSourceItem("E6", 1));
			DeviceManager.pppSources.add(new PppSourceItem("RXN", 2));

			rtkConfig.linkSettings.dataLinkSettings.selectProtocolByName("B2B");
		}
	}

	@Override
	public void parseResponse(String command) {
		// Lines without a '$' are ignored entirely.
		if (command.indexOf("$") == -1) {
			return;
		}

		sharedState.split(command, ",");

		// Field 0 is the reply tag; each branch compares it case-insensitively.
		String result = sharedState.getString(0);
		if (result.equalsIgnoreCase("$SYDL")) {
			deviceInfo.batteryText = sharedState.getString(1).trim();
		} else if (result.equalsIgnoreCase("$Chain")) {
			// Only replies whose field 1 is "OK" update the link settings.
			if (!sharedState.getString(1).equalsIgnoreCase("OK")) return;

			sharedState.getInt(2);

			String mode = sharedState.getString(4);
			// Drops the first and last character of field 4 when it is longer than two characters;
			// the result is split on ':'.
			if (mode.length() > 2) mode = mode.substring(1, mode.length() - 1);

			StringSplitter vstr = new StringSplitter();
			vstr.split(mode, ":");

			// Subfield 0 selects the work mode: 3, 5 and 7 give Network over SIM; 14 and 22 give
			// Network over WiFi; 28 gives PPP; 25 and every other value give ExtendSource. The
			// non-network branches leave sourceType as it was.
			int field = vstr.getInt(0);

			if (field == 3 ||
					field == 5 ||
					field == 7)
			{
				rtkConfig.linkSettings.workMode = DataLinkType.Network;
				rtkConfig.linkSettings.baseSettings.sourceType = NetworkType.TYPE_SIM;
			} else if (field == 14 ||
					field == 22)
			{
				rtkConfig.linkSettings.workMode = DataLinkType.Network;
				rtkConfig.linkSettings.baseSettings.sourceType = NetworkType.TYPE_WIFI;
			} else if (field == 25)
			{
				rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
			} else if (field == 28) {
				rtkConfig.linkSettings.workMode = DataLinkType.PPP;
			} else {
				rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
			}

			// Server and carrier details come from colon subfields 11 to 15, 17 and 18.
			rtkConfig.linkSettings.baseSettings.serverConfig.ip = vstr.getString(11);
			rtkConfig.linkSettings.baseSettings.securityType = vstr.getInt(12);
			rtkConfig.linkSettings.baseSettings.serverConfig.username = vstr.getString(13);
			rtkConfig.linkSettings.baseSettings.serverConfig.password = vstr.getString(14);
			rtkConfig.linkSettings.baseSettings.serverConfig.domain = vstr.getString(15);

			rtkConfig.linkSettings.baseSettings.carrierName = vstr.getString(17);
			rtkConfig.linkSettings.baseSettings.positionMode = vstr.getString(18);
		} else if (result.equalsIgnoreCase("$hc_get_imei")) {
			String value = sharedState.getString(1).trim();
			// For example, "Version:1.2-IMEI5" becomes "1.2-IMEI5" after the colon, then "1.2"
			// after cutting at the first '-'.
			if (value.indexOf("Version:") >= 0) {
				value = value.substring(value.indexOf(':') + 1);
			}
			if (value.indexOf("-IMEI") > 0) {
				value = value.substring(0, value.indexOf('-'));
			}
			deviceInfo.sensorVersion = value;
		} else if (result.equalsIgnoreCase("$get_antenna")) {
			deviceInfo.baseInfo.pointName = sharedState.getString(1);
			deviceInfo.baseInfo.northing = sharedState.getDouble(2);
			deviceInfo.baseInfo.easting = sharedState.getDouble(3);
			deviceInfo.baseInfo.elevation = sharedState.getDouble(4);
			deviceInfo.baseInfo.scaleFactor = sharedState.getDouble(5);
		} else if (result.equalsIgnoreCase("$get_features")) {
			String features = sharedState.getString(1);
			// The device type decided here also controls which data-link types getDataLinkTypes
			// offers.
			if (features.contains("LASER")) {
				deviceType = CommandDeviceType.TYPE_GOOD_SURVEY_SDK;
			} else {
				deviceType = CommandDeviceType.TYPE_NULL;
			}
		} else if (result.equalsIgnoreCase("$get_PPP")) {
			String state = sharedState.getString(1);
			// The comparison with "fail" is case-sensitive. Field 2 names the protocol to select.
			if (!state.equals("fail")) {
				pppEnabled = true;

				DeviceManager.pppSources.clear();
				DeviceManager.pppSources.add(new PppSourceItem("B2B", 0));
				DeviceManager.pppSources.add(new PppSourceItem("E6", 1));
				DeviceManager.pppSources.add(new PppSourceItem("RXN", 2));

				rtkConfig.linkSettings.dataLinkSettings.selectProtocolByName(sharedState.getString(2));
			}
		} else if (result.equalsIgnoreCase("$record")) {
			if (sharedState.getString(1).equalsIgnoreCase("OK")) EventPoster.postRefresh();
		} else if (result.equalsIgnoreCase("$JSJZC")) {
			// When field 1 is 5, field 3 becomes the site note and no event is posted. Otherwise
			// field 1 "OK" stores field 2 and reports activation success, and any other value
			// reports failure.
			int field = sharedState.getInt(1);
			if (field == 5) {
				sharedState.getInt(2);

				deviceInfo.siteNote = sharedState.getString(3);
			} else if (sharedState.getString(1).equalsIgnoreCase("OK")) {
				deviceInfo.siteNote = sharedState.getString(2);
				EventPoster.postResult(ActivationCode.CODE_ACTIVATION_SUCCESS);
			} else {
				EventPoster.postResult(ActivationCode.CODE_ACTIVATION_FAILED);
			}
		} else if (result.equalsIgnoreCase("$hc_apn_config")) {
			int field = sharedState.getInt(1);
			// Only subcommand 2 carries the account, host and password, in fields 2 to 4.
			if (field == 2) {
				rtkConfig.linkSettings.baseSettings.account.account = sharedState.getString(2);
				rtkConfig.linkSettings.baseSettings.account.host = sharedState.getString(3);
				rtkConfig.linkSettings.baseSettings.account.password = sharedState.getString(4);
			}
		} else if (result.equalsIgnoreCase("$GPSver")) {
			deviceInfo.firmwareVersion = sharedState.getString(1);
		} else if (result.equalsIgnoreCase("$gps")) {
			String info = sharedState.getString(1);
			if (info.equalsIgnoreCase("ver")) {
				deviceInfo.roverInfo.siteOwner = sharedState.getString(2);
			}
		} else if (result.equalsIgnoreCase("$hc_gnss_nmea")) {
			if (sharedState.getString(1).equalsIgnoreCase("get")) {
				// The whole raw reply is posted under index 0.
				EventPoster.postIndexedName(0, command);
			}
		} else if (result.equalsIgnoreCase("$gnss_cuf")) {
			// Field 1 sets both the datum index and the coordinate index.
			rtkConfig.datumIndex = sharedState.getInt(1);
			rtkConfig.coordinateIndex = sharedState.getInt(1);
		} else if (result.equalsIgnoreCase("$get_gps_on_off") || result.equalsIgnoreCase("$set_gps_on_off")) { // GPS system
			// Get and set replies update the same flag, so a set acknowledgement also refreshes
			// the stored state.
			gnssConfig.gpsEnabled = sharedState.getBoolean(1);
		} else if (result.equalsIgnoreCase("$get_beidou_on_off") || result.equalsIgnoreCase("$set_beidou_on_off")) { // Beidou Satellite System
			gnssConfig.beidouEnabled = sharedState.getBoolean(1);
		} else if (result.equalsIgnoreCase("$get_glonass_on_off") || result.equalsIgnoreCase("$set_glonass_on_off")) { // GLONASS system
			gnssConfig.glonassEnabled = sharedState.getBoolean(1);
		} else if (result.equalsIgnoreCase("$get_galileo_on_off") || result.equalsIgnoreCase("$set_galileo_on_off")) { // Galileo system
			gnssConfig.galileoEnabled = sharedState.getBoolean(1);
		} else if (result.equalsIgnoreCase("$get_sbas_on_off") || result.equalsIgnoreCase("$set_sbas_on_off")) { // SBAS system
			gnssConfig.sbasEnabled = sharedState.getBoolean(1);
		} else if (result.equalsIgnoreCase("$get_qzss_on_off") || result.equalsIgnoreCase("$set_qzss_on_off")) { // QZSS system
			gnssConfig.qzssEnabled = sharedState.getBoolean(1);
		} else if (result.equalsIgnoreCase("$limit_check")) { // Limit Check Status
			// For example, fields "A" and "B" give "A(B)", which fillDeviceInfo shows once it is
			// non-empty.
			rtkState = TextUtil.format2("%s(%s)", sharedState.getString(1), sharedState.getString(2));
			EventPoster.postClear();
		} else if (result.equalsIgnoreCase("$laser")) { // laser
			int field = sharedState.getInt(1);
			if (field == 5) {// laser data
				// Forwarded only when laser output is enabled and the reply has more than 9
				// fields. Field 2 is the measurement value, and fields 3–9 are joined with '|'.
				if (DeviceSettings.laserEnabled && sharedState.getCount() > (2 + 7)) {
					String laserData =
							TextUtil.format2("%s|%s|%s|%s|%s|%s|%s", sharedState.getString(3), sharedState.getString(4), sharedState.getString(5), sharedState.getString(6), sharedState.getString(7), sharedState.getString(8), sharedState.getString(9));

					EventPoster.postMeasurementNamed(0, sharedState.getDouble(2), laserData);
				}
			} else if (field == 9) {
				// Subcommand 9 forwards the raw reply under index 48.
				EventPoster.postIndexedName(48, command);
			}
		}
	}

	@Override
	public ArrayList<DataLinkType> getDataLinkTypes(WorkMode workMode) {
		// Once a device type is known, only Network and ExtendSource are offered; otherwise the
		// parent's list is used.
		if (deviceType != CommandDeviceType.TYPE_NULL) {
			ArrayList<DataLinkType> sourceTypes = new ArrayList<DataLinkType>();
			sourceTypes.add(DataLinkType.Network);
			sourceTypes.add(DataLinkType.ExtendSource);
			return sourceTypes;
		}

		return super.getDataLinkTypes(workMode);
	}

	@Override
	public boolean fillDeviceInfo(ArrayList<String> nameList, ArrayList<String> valueList) {
		// Both lists are cleared because names and values are paired by position.
		nameList.clear();
		valueList.clear();

		// ID..
		nameList.add(AppHelper.getStringById(R.string.label_detail_device_info_serial));
		valueList.add(deviceInfo.stationCode);

		// FirmwareVersion
		nameList.add(AppHelper.getStringById(R.string.label_detail_device_info_firmware_version));
		valueList.add(deviceInfo.firmwareVersion);

		// OEMVersion
		nameList.add(AppHelper.getStringById(R.string.label_detail_device_info_oem_version));
		valueList.add(deviceInfo.roverInfo.siteOwner);

		// The sensor version and RTK state rows appear only when non-empty, so the row count
		// varies.
		if (deviceInfo.sensorVersion.length() > 0) {
			nameList.add(AppHelper.getStringById(R.string.label_detail_device_info_sensor_version));
			valueList.add(deviceInfo.sensorVersion);
		}

		// rtk state
		if (rtkState.length() > 0) {
			nameList.add(AppHelper.getStringById(R.string.label_detail_device_info_rtk_state));
			valueList.add(rtkState);
		}

		// Battery
		nameList.add(AppHelper.getStringById(R.string.label_detail_device_info_battery_power));
		// Any '%' is stripped before one is appended, so "85" and "85%" both show as "85%".
		valueList.add(TextUtil.format2("%s%s", deviceInfo.batteryText.replace("%", ""), "%"));

		// Activate
		nameList.add(AppHelper.getStringById(R.string.label_activate_time));
		valueList.add(deviceInfo.siteNote);

		// Always reports success.
		return true;
	}

	/**
	 * This method and the two support flags below return constant true.
	 */
	public boolean supportsCustomSettings() {
		return true;
	}

	@Override
	public boolean isSettingSupported() {
		return true;
	}

	public boolean supportsStatusCheck() {
		return true;
	}

	public boolean supportsLogging() {
		return true;
	}
}
