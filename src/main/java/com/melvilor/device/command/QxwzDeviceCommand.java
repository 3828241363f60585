/*
 * Drives a receiver through the QxDeviceManager SDK rather than through returned command lists.
 * Base, rover and static setup each fill a fresh DeviceInfo with work mode, differential link,
 * radio, antenna-height and app credential fields, then hand it to setConnectedCommands. Each then
 * copies the same inputs into a new RtkConfig, which replaces DeviceManager's rtkConfig and is
 * saved under the current station code. Antenna height is also sent on its own through
 * getHeightItems, which rover setup and getInitialItems call. No method adds items to its list, so
 * callers always receive empty lists; the real effect is the SDK calls and the saved settings.
 */
package com.melvilor.device.command;

import com.qx.wz.device.QxDeviceManager;
import com.qx.wz.device.bean.CoordSystem;
import com.qx.wz.device.bean.DeviceInfo;
import com.qx.wz.device.bean.QxAntenna;
import com.qx.wz.device.enumeration.DeviceDiffMode;
import com.qx.wz.device.enumeration.DeviceWorkMode;
import com.qx.wz.device.enumeration.MeasureMode;
import com.qx.wz.device.enumeration.StartUpType;
import com.qx.wz.device.enumeration.TaskMode;
import com.qx.wz.sdk.Static;
import com.qx.wz.sdk.bean.BaseStationType;
import com.qx.wz.sdk.bean.NtripType;
import com.qx.wz.sdk.util.AppUtil;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.device.setting.DeviceSettingManager;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.SystemConfig;
import app.survey.config.AntennaHeight;
import app.survey.config.CoordinateSystemType;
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

public class QxwzDeviceCommand extends DeviceCommand {

	@Override
	public CommandType getCommandType() {
		return CommandType.TYPE_COMMAND_QXWZ;
	}

	@Override
	public String getDeviceName() {
		return "";
	}

	@Override
	public boolean isStaticRecordSupported() {
		return true;
	}

	@Override
	public boolean hasCapability() {
		return true;
	}

	public int getRetryCount() {
		return 15;
	}

	public boolean needsRadioRestart() {
		return false;
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public boolean isLongRange() {
		return false;
	}

	@Override
	public boolean supportsBaseMode() {
		return true;
	}

	@Override
	public boolean needsReset() {
		return false;
	}

	@Override
	public ArrayList<CommandItem> getNtripItems(NtripConfig ntripSettings, DeviceAccount deviceAccount,
			ServerConfig serverSettings) {

		return new ArrayList<>();
	}

	@Override
	public ArrayList<CommandItem> getOemRegisterCommands(String strText) {

		ArrayList<CommandItem> listCommand = new ArrayList<>();

		return listCommand;
	}

	@Override
	public ArrayList<CommandItem> getRegisterCommands(String strText) {

		return new ArrayList<>();
	}

	@Override
	public byte[] processData(byte[] buffer, int size) {
		// Incoming bytes are not parsed here, and callers get null rather than an empty array.
		return null;
	}

	@Override
	public ArrayList<CommandItem> getInitialItems() {
		ArrayList<CommandItem> listCommand = new ArrayList<>();
		// Sends the saved antenna height to the device at once as a side effect; getHeightItems
		// returns an empty list, so the initial list stays empty.
		listCommand.addAll(getHeightItems(AntennaConfig.getInstance().getPhaseCenterLabel(), AntennaConfig.getInstance().getHeightValue(),
				AntennaConfig.getInstance().getCalculatedHeight()));

		return listCommand;
	}

	// Asks the device for its battery state; the answer arrives through the SDK
	@Override
	public String readBattery() {
		QxDeviceManager.getInstance().getNoCacheSendHandler().getQxDevBattery();
		return null;
	}

	/**
	 * Configures the device as a reference station. The data-link type picks the differential mode
	 * and its extra fields, the start-up mode picks automatic or manual start, and the base
	 * antenna record supplies height and measuring style. A link type other than Network, UHF or
	 * ExtendSerialPort leaves the differential mode unset.
	 */
	@Override
	public ArrayList<CommandItem> getBaseItems(BaseSettings stationSetting, ReceiverConfig deviceSetting) {
		ArrayList<CommandItem> listCommand = new ArrayList<>();
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setNetwork(null);

		deviceInfo.setDeviceWorkMode(DeviceWorkMode.REFERENCE_STATION);
		// Network link: host, port and credentials are read from the link's baseSettings, with a
		// fixed NTRIP name and base type 1.
		if (deviceSetting.workMode == DataLinkType.Network) {
			deviceInfo.setDeviceDiffMode(DeviceDiffMode.STAR_MOMENT);

			deviceInfo.ntripType = NtripType.OTHER_NTRIP.getCode();
			deviceInfo.ntripName = "strong";
			deviceInfo.ntripHost = deviceSetting.baseSettings.host;
			deviceInfo.ntripPort = deviceSetting.baseSettings.port;
			deviceInfo.ntripMount = deviceSetting.baseSettings.password;
			deviceInfo.ntripBaseType = 1;

			deviceInfo.ntripAccount = deviceSetting.baseSettings.mountpoint;
			deviceInfo.ntripPwd = deviceSetting.baseSettings.username;
		} else if (deviceSetting.workMode == DataLinkType.UHF) {
			// When the two frequency values held by the radio settings differ by more than 0.0001,
			// the frequency is set again and the frequency list is persisted as the system default
			// before anything reaches the device.
			if (Math.abs(deviceSetting.networkSettings.getFrequencyValue() - deviceSetting.networkSettings.getFrequency()) > 0.0001) {
				deviceSetting.networkSettings.setFrequency(deviceSetting.networkSettings.getFrequency());
				SystemConfig.getInstance().setDefaultFrequencyString(deviceSetting.networkSettings.getFrequencyList());
				SystemConfig.getInstance().saveConfig();
			}

			// High radio power selects long-distance task mode; any other power level selects
			// long-endurance.
			deviceInfo.setTaskMode((deviceSetting.networkSettings.resolvePower() == RadioPower.High) ? TaskMode.LONG_DISTANCE : TaskMode.LONG_ENDURANCE);
			deviceInfo.setDeviceDiffMode(DeviceDiffMode.RADIO_STATION_INNER);
		} else if (deviceSetting.workMode == DataLinkType.ExtendSerialPort) {
			deviceInfo.setDeviceDiffMode(DeviceDiffMode.RADIO_STATION_OUTER);
		}
		// Radio protocol, frequency and baud rate are filled for every link type, not only UHF or
		// serial, because networkSettings is read unconditionally.
		deviceInfo.setRadioProtocol(deviceSetting.networkSettings.resolveDeviceType().getPortIndex());
		deviceInfo.setRadioFrequency(deviceSetting.networkSettings.getFrequency());
		deviceInfo.setRadioBaudrate(deviceSetting.networkSettings.resolveBaudRate());

		AntennaHeight antennaHeight = AntennaConfig.getInstance().getBaseAntenna();

		// SINGLE starts automatically at an unset position. REPEAT starts manually at the stored
		// base latitude, longitude and height with local height 0. Any other mode leaves the start
		// mode unset.
		if (stationSetting.mode == StartUpMode.SINGLE) {
			deviceInfo.setStartMode(StartUpType.AUTO);

		} else if (stationSetting.mode == StartUpMode.REPEAT) {
			deviceInfo.setStartMode(StartUpType.MANUAL);
			deviceInfo.setLocalHeight(0);
			deviceInfo.setB(stationSetting.baseCoord.getLatitude());
			deviceInfo.setL(stationSetting.baseCoord.getLongitude());
			deviceInfo.setH(stationSetting.baseCoord.getHeight());

		}

		// Both branches send the same height value; only the measure mode differs, tilt for slant
		// measurement and altitude otherwise.
		if (antennaHeight.getPhaseCenterLabel() == HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE) {
			deviceInfo.setMeasureMode(MeasureMode.TILT_HEIGHT);
			deviceInfo.setAntennaHeight(antennaHeight.getHeightValue());
		} else {
			deviceInfo.setMeasureMode(MeasureMode.ALTITUDE_HEIGHT);
			deviceInfo.setAntennaHeight(antennaHeight.getHeightValue());
		}
		// setCutAngel receives the station's sample interval.
		deviceInfo.setCutAngel(stationSetting.sampleInterval);
		// Context and app credentials are read from static SDK fields at call time.
		deviceInfo.setContext(Static.CONTEXT);
		deviceInfo.setAppkey(AppUtil.mAppKey);
		deviceInfo.setAppSecret(AppUtil.mAppSecret);
		deviceInfo.setDeviceId(AppUtil.mDeviceId);
		deviceInfo.setDeviceType(AppUtil.mDeviceType);
		// The whole configuration goes in one call. The next line then requests the radio setting
		// through the regular send handler, not the no-cache handler used for battery and antenna.
		QxDeviceManager.getInstance().setConnectedCommands(deviceInfo);
		QxDeviceManager.getInstance().getSendHandler().getQxLinkRadioSetting();

		// A copy of the current config is edited and copied back, so only role, base and link
		// settings change and other fields are kept. The same copy is then saved under the current
		// station code.
		RtkConfig m_rtkSetting = new RtkConfig();
		m_rtkSetting.copyFrom(DeviceManager.getInstance().rtkConfig);
		m_rtkSetting.role = WorkMode.Base;
		m_rtkSetting.baseSettings.copyFrom(stationSetting);
		m_rtkSetting.linkSettings.copyFrom(deviceSetting);
		DeviceManager.getInstance().rtkConfig.copyFrom(m_rtkSetting);
		DeviceSettingManager.getInstance().saveRtkConfig(DeviceManager.getInstance().deviceInfo.stationCode, m_rtkSetting);

		return listCommand;
	}

	/**
	 * Configures the device as a moving station. Unlike base setup, it also picks a coordinate
	 * system from the active link's settings. UHF, serial and PPP links leave that system as
	 * TYPE_NULL, so nothing is sent for it.
	 */
	@Override
	public ArrayList<CommandItem> getRoverItems(MeasureSetting stationSetting, ReceiverConfig deviceSetting) {
		ArrayList<CommandItem> listCommand = new ArrayList<>();

		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setNetwork(null);
		deviceInfo.setDeviceWorkMode(DeviceWorkMode.MOVING_STATION);
		// The same antenna height value is also passed to setAntennaHeight further down.
		deviceInfo.setHeight(AntennaConfig.getInstance().getHeightValue());

		CoordinateSystemType eCoordinateSystem = CoordinateSystemType.TYPE_NULL;

		// ExtendSource reads ntripSettings and Network reads baseSettings. Both fill the same
		// NTRIP fields and choose QX_OSS only for their own connect-mode constant,
		// CORS_CONNECT_MODE_QIANXUN and QIANXUN respectively.
		if (deviceSetting.workMode == DataLinkType.ExtendSource) {
			deviceInfo.setDeviceDiffMode(DeviceDiffMode.THIN_HAND);
			eCoordinateSystem = deviceSetting.ntripSettings.coordType;

			if (deviceSetting.ntripSettings.connectMode == ConnectMode.CORS_CONNECT_MODE_QIANXUN) {
				deviceInfo.setNtripType(NtripType.QX_OSS.getCode());
			} else {
				deviceInfo.setNtripType(NtripType.OTHER_NTRIP.getCode());
			}
			deviceInfo.ntripName = "strong";
			deviceInfo.ntripHost = deviceSetting.ntripSettings.host;
			deviceInfo.ntripPort = deviceSetting.ntripSettings.port;
			deviceInfo.ntripMount = deviceSetting.ntripSettings.password;
			deviceInfo.ntripBaseType = 1;

			deviceInfo.ntripAccount = deviceSetting.ntripSettings.mountpoint;
			deviceInfo.ntripPwd = deviceSetting.ntripSettings.username;
		} else if (deviceSetting.workMode == DataLinkType.Network) {
			deviceInfo.setDeviceDiffMode(DeviceDiffMode.STAR_MOMENT);
			eCoordinateSystem = deviceSetting.baseSettings.coordType;

			if (deviceSetting.baseSettings.connectMode == ConnectMode.QIANXUN) {
				deviceInfo.setNtripType(NtripType.QX_OSS.getCode());
			} else {
				deviceInfo.setNtripType(NtripType.OTHER_NTRIP.getCode());
			}
			deviceInfo.ntripName = "strong";
			deviceInfo.ntripHost = deviceSetting.baseSettings.host;
			deviceInfo.ntripPort = deviceSetting.baseSettings.port;
			deviceInfo.ntripMount = deviceSetting.baseSettings.password;
			deviceInfo.ntripBaseType = 1;

			deviceInfo.ntripAccount = deviceSetting.baseSettings.mountpoint;
			deviceInfo.ntripPwd = deviceSetting.baseSettings.username;
		} else if (deviceSetting.workMode == DataLinkType.UHF) {
			if (Math.abs(deviceSetting.networkSettings.getFrequencyValue() - deviceSetting.networkSettings.getFrequency()) > 0.0001) {
				deviceSetting.networkSettings.setFrequency(deviceSetting.networkSettings.getFrequency());
				SystemConfig.getInstance().setDefaultFrequencyString(deviceSetting.networkSettings.getFrequencyList());
				SystemConfig.getInstance().saveConfig();
			}
			deviceInfo.setDeviceDiffMode(DeviceDiffMode.RADIO_STATION_INNER);
		} else if (deviceSetting.workMode == DataLinkType.ExtendSerialPort) {
			deviceInfo.setDeviceDiffMode(DeviceDiffMode.RADIO_STATION_OUTER);
		} else if (deviceSetting.workMode == DataLinkType.PPP) {
			// PPP needs no NTRIP or radio link fields beyond the common radio values set below.
			deviceInfo.setDeviceDiffMode(DeviceDiffMode.STAR_STAION);
		}

		// Only these three types map to an SDK coordinate system; any other value leaves it unset.
		if (eCoordinateSystem == CoordinateSystemType.TYPE_ITRF2008) {
			deviceInfo.setCoordSystem(CoordSystem.ITRF2008);
		} else if (eCoordinateSystem == CoordinateSystemType.TYPE_WGS84) {
			deviceInfo.setCoordSystem(CoordSystem.WGS84);
		} else if (eCoordinateSystem == CoordinateSystemType.TYPE_CGCS2000) {
			deviceInfo.setCoordSystem(CoordSystem.CGCS2000);
		}

		deviceInfo.setRadioProtocol(deviceSetting.networkSettings.resolveDeviceType().getPortIndex());
		deviceInfo.setRadioFrequency(deviceSetting.networkSettings.getFrequency());
		deviceInfo.setRadioBaudrate(deviceSetting.networkSettings.resolveBaudRate());

		if (AntennaConfig.getInstance().getPhaseCenterLabel() == HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE) { // 斜高
			deviceInfo.setMeasureMode(MeasureMode.TILT_HEIGHT);
		} else {
			deviceInfo.setMeasureMode(MeasureMode.ALTITUDE_HEIGHT);
		}
		deviceInfo.setAntennaHeight(AntennaConfig.getInstance().getHeightValue());
		// pollInterval is passed to setCutAngel here, as sampleInterval is in base setup.
		deviceInfo.setCutAngel(stationSetting.pollInterval);
		deviceInfo.setContext(Static.CONTEXT);
		deviceInfo.setAppkey(AppUtil.mAppKey);
		deviceInfo.setAppSecret(AppUtil.mAppSecret);
		deviceInfo.setDeviceId(AppUtil.mDeviceId);
		deviceInfo.setDeviceType(AppUtil.mDeviceType);
		QxDeviceManager.getInstance().setConnectedCommands(deviceInfo);

		// After setConnectedCommands, the height is sent a second time through the separate
		// antenna call.
		listCommand.addAll(getHeightItems(AntennaConfig.getInstance().getPhaseCenterLabel(), AntennaConfig.getInstance().getHeightValue(),
				AntennaConfig.getInstance().getCalculatedHeight()));

		RtkConfig m_rtkSetting = new RtkConfig();
		m_rtkSetting.copyFrom(DeviceManager.getInstance().rtkConfig);
		m_rtkSetting.role = WorkMode.Rover;
		// Keep the stored server settings for the CMCC cloud connection
		if (deviceSetting.ntripSettings.connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_COLUD_MAP) {
			// These four fields are written into the caller's deviceSetting, so the caller's
			// object changes too. The check reads ntripSettings whatever the active link type is.
			deviceSetting.ntripSettings.host = m_rtkSetting.linkSettings.ntripSettings.host;
			deviceSetting.ntripSettings.port = m_rtkSetting.linkSettings.ntripSettings.port;
			deviceSetting.ntripSettings.mountpoint = m_rtkSetting.linkSettings.ntripSettings.mountpoint;
			deviceSetting.ntripSettings.username = m_rtkSetting.linkSettings.ntripSettings.username;
		}
		// The overwrite above must come before linkSettings.copyFrom(deviceSetting); otherwise the
		// caller's values would replace the stored CMCC server settings.
		m_rtkSetting.roverSettings.copyFrom(stationSetting);
		m_rtkSetting.linkSettings.copyFrom(deviceSetting);
		DeviceManager.getInstance().rtkConfig.copyFrom(m_rtkSetting);
		DeviceSettingManager.getInstance().saveRtkConfig(DeviceManager.getInstance().deviceInfo.stationCode, m_rtkSetting);

		return listCommand;
	}

	/**
	 * GNSS settings are ignored and nothing is sent.
	 */
	@Override
	public ArrayList<CommandItem> getGnssItems(GnssConfig deviceSetting) {
		ArrayList<CommandItem> listCommand = new ArrayList<>();

		return listCommand;
	}

	/**
	 * Builds a QxAntenna and sends it straight to the device through the no-cache handler; the
	 * offset argument is not used. Mode is always the moving-station code. UPRIGHT_DEVICE_BOTTON
	 * maps to measurement type 0 and SLANTING_FORM_MEASEURING_LINE to 1; any other mode leaves the
	 * type unset.
	 */
	@Override
	public ArrayList<CommandItem> getHeightItems(HeightMeasureMode mode, double antennaHeight, double offset) {
		ArrayList<CommandItem> listCommand = new ArrayList<>();
		QxAntenna antenna = new QxAntenna();
		antenna.setMode(BaseStationType.MOVING_STATION.getCode());
		// The height is scaled by 1000 and rounded to the nearest int. For example, 1.5 becomes
		// 1500, and 1.005 becomes 1005.
		antenna.setHeight((int) Math.round(antennaHeight * 1000));
		if (mode == HeightMeasureMode.UPRIGHT_DEVICE_BOTTON) {
			antenna.setMeasumentType(0);
		} else if (mode == HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE) {
			antenna.setMeasumentType(1);
		}
		antenna.setExt(0);

		QxDeviceManager.getInstance().getNoCacheSendHandler().setQxDevAntenna(antenna);
		return listCommand;
	}

	/**
	 * Parses the frequency list into the live link settings held by DeviceManager and persists it
	 * as the system default; nothing is sent to the device.
	 */
	@Override
	public ArrayList<CommandItem> getRadioItems(RadioConfig settings) {
		ArrayList<CommandItem> listCommand = new ArrayList<>();

		String frequencyStrings = settings.getFrequencyList();
		DeviceManager.getInstance().rtkConfig.linkSettings.networkSettings.parseFrequencies(frequencyStrings);
		SystemConfig.getInstance().setDefaultFrequencyString(frequencyStrings);
		SystemConfig.getInstance().saveConfig();

		return listCommand;
	}

	public ArrayList<CommandItem> getCommands() {
		return new ArrayList<>();
	}

	/**
	 * Configures static recording with a point name, height mode and measured height, a collection
	 * gap taken from timeout, and decimals passed to setCutAngel. No link or radio fields are set.
	 * The Static role and staticSettings are saved in the same way as in the other setups.
	 */
	@Override
	public ArrayList<CommandItem> getDeviceItems(DeviceSettings stationSetting) {
		ArrayList<CommandItem> listCommand = new ArrayList<>();
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setNetwork(null);

		deviceInfo.setDeviceWorkMode(DeviceWorkMode.STATIC_STATION);
		deviceInfo.setPointName(stationSetting.pinCode);
		if (stationSetting.heightSettings.getMode() == HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE) {
			deviceInfo.setMeasureMode(MeasureMode.TILT_HEIGHT);
		} else {
			deviceInfo.setMeasureMode(MeasureMode.ALTITUDE_HEIGHT);
		}
		deviceInfo.setAntennaHeight(stationSetting.heightSettings.getMeasuredHeight());
		deviceInfo.setCollectionGap(stationSetting.timeout);
		deviceInfo.setCutAngel(stationSetting.decimals);
		deviceInfo.setContext(Static.CONTEXT);
		deviceInfo.setAppkey(AppUtil.mAppKey);
		deviceInfo.setAppSecret(AppUtil.mAppSecret);
		deviceInfo.setDeviceId(AppUtil.mDeviceId);
		deviceInfo.setDeviceType(AppUtil.mDeviceType);
		QxDeviceManager.getInstance().setConnectedCommands(deviceInfo);

		RtkConfig m_rtkSetting = new RtkConfig();
		m_rtkSetting.copyFrom(DeviceManager.getInstance().rtkConfig);
		m_rtkSetting.role = WorkMode.Static;
		m_rtkSetting.staticSettings.copyFrom(stationSetting);
		DeviceManager.getInstance().rtkConfig.copyFrom(m_rtkSetting);
		DeviceSettingManager.getInstance().saveRtkConfig(DeviceManager.getInstance().deviceInfo.stationCode, m_rtkSetting);

		return listCommand;
	}
}
