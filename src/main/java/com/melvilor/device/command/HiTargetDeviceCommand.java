/*
 * Interprets the text replies of one receiver type and sets up the options it supports. initialize
 * resets device info and fills the differential formats, default UHF frequencies and radio
 * protocols. The option getters return fixed lists for the settings screens. parseResponse first
 * applies an activation gate: a reply starting with '<' records activateOk and activationPending,
 * and until activation succeeds other replies are only shown as toast text. After the gate it
 * splits the reply into sharedState fields and dispatches on the first field to update deviceInfo,
 * rtkConfig and gnssConfig, which fillDeviceInfo later reads back as caption/value rows.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;
import app.event.ActivationCode;
import app.event.EventPoster;
import app.survey.config.CoordinateSystemType;
import app.survey.config.DataLinkType;
import app.survey.config.HeightMeasureMode;
import app.survey.config.RadioPower;
import app.survey.config.RadioProtocol;
import app.survey.config.RtcmNodeType;
import app.survey.config.StartUpMode;
import app.survey.config.TiltMode;
import app.survey.config.WorkMode;

import java.util.ArrayList;

public class HiTargetDeviceCommand extends DeviceManager {
	
	/**
	 * UHF channel from field 2 of a DLK UHF reply; 100 until such a reply arrives, and initialize
	 * sets it back to 100.
	 */
	private int 	uhfChannel = 100;
	/**
	 * Frequency from a CFG FRQ reply, kept only when that reply's channel field is 100; -1 means
	 * none is recorded.
	 */
	private double	frequency = -1;
	/**
	 * Both flags come from the latest '<' activation reply and gate every other reply in
	 * parseResponse.
	 */
	private boolean	activateOk = false;
	private boolean activationPending = false;

	@Override
	public CommandParseType getParseType() {
		return CommandParseType.PARSE_TYPE_HI_TARGET;
	}
	
	@Override
	public void initialize() {
		super.initialize();
		// Sets the state on the instance returned by getInstance, not through this object's own
		// deviceInfo field.
		DeviceManager.getInstance().deviceInfo.versionInfo.state = 1;
		
		// Provisional serial number; a DEV INFO reply overwrites it with field 4.
		deviceInfo.serialNumber = DeviceConnectConfig.getInstance().getBluetoothName();
		rtkConfig.staticSettings.pointName = "AUTO";
		deviceInfo.deviceType = TiltMode.TiltSurvey;
		// Saving is enabled only in INS sensor mode; a later CFG TILT reply changes the sensor
		// mode but does not recompute this flag.
		DeviceLinkManager.getInstance().setSaveEnabled(SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS);

		frequency = -1.0;
		
		uhfChannel = 100;

		// supported differential data formats
		diffTypes.clear();
		// split takes a regex, so the bar is escaped; this yields four format names in the order
		// given.
		String[] lRadioNameArray = "RTCM3.0|RTCM3.2|CMR|RTCM2.X".toUpperCase().trim().split("\\|");
		for (int i = 0; i < lRadioNameArray.length; ++i)
		{
			diffTypes.add(lRadioNameArray[i]);
		}

		// HITARGET UHF default frequencylist string
		String lDefaultValue = SystemConfig.getInstance().getDefaultFrequencyString();
		// An empty configured string falls back to eight built-in frequencies.
		if (lDefaultValue.isEmpty())
			lDefaultValue = "463.125|464.125|465.125|466.125|463.625|464.625|465.625|466.625";

		rtkConfig.linkSettings.networkSettings.parseFrequencies(lDefaultValue);

		radioProtocols.clear();
		// Each protocol pairs a display name with a numeric code; the codes are used as listed,
		// with 6 to 9 absent.
		radioProtocols.add(new RadioProtocol("HI-TARGET19200",	1));
		radioProtocols.add(new RadioProtocol("HI-TARGET9600",	2));
		radioProtocols.add(new RadioProtocol("TRIMTALK450S",		3));
		radioProtocols.add(new RadioProtocol("TRIMMARK3",		4));
		radioProtocols.add(new RadioProtocol("TRANSEOT",			5));
		radioProtocols.add(new RadioProtocol("SOUTH19200",		10));
		radioProtocols.add(new RadioProtocol("SOUTH9600",		11));
		radioProtocols.add(new RadioProtocol("CHC19200",		12));
		radioProtocols.add(new RadioProtocol("CHC9600",		13));
	}
	
	@Override
	public ArrayList<RadioPower>	getRadioPowers() {
		ArrayList<RadioPower>	lList = new ArrayList<RadioPower>();
		lList.add(RadioPower.Low);
		lList.add(RadioPower.Medium);
		lList.add(RadioPower.High);
		return lList;
	}

	@Override
	public ArrayList<ConnectMode>	getConnectModes(WorkMode pRole) {
		ArrayList<ConnectMode> lList = new ArrayList<ConnectMode>();
		lList.add(ConnectMode.NTRIP);
		
		// The CMCC option is added only for rovers when the app runs in the custom Chinese
		// language; other roles get NTRIP alone.
		if (pRole == WorkMode.Rover && AppHelper.isChineseCustomLanguage())
		{
			lList.add(ConnectMode.CMCC_HI_TARGET);
		}
		
		return lList;
	}

	@Override
	public ArrayList<DataLinkType>	getDataLinkTypes(WorkMode pRole) {
		ArrayList<DataLinkType>	lList = new ArrayList<DataLinkType>();

		lList.add(DataLinkType.Network);
		lList.add(DataLinkType.UHF);
		lList.add(DataLinkType.ExtendSerialPort);
		lList.add(DataLinkType.ExtendSource);

		return lList;
	}
	
	@Override
	public ArrayList<StartUpMode>	getStartUpModes() {
		ArrayList<StartUpMode> lList = new ArrayList<StartUpMode>();
		lList.add(StartUpMode.REPEAT);
		lList.add(StartUpMode.SURVEY_POINT);

		return lList;
	}

	@Override
	public void parseResponse(String strResponse) {
		// INS calibration lines are dropped before the activation gate, so they never change
		// activation state.
		if (strResponse.contains("$INS.CAL"))
		{
			return;
		}

		// activation reply
		if (strResponse.indexOf('<') == 0)
		{
			// Both checks look for the word after position 0. For example, "<OK SET>" sets both
			// flags, while "<OK>" sets activateOk and clears activationPending.
			activateOk = strResponse.indexOf("OK") > 0;
			activationPending = strResponse.indexOf("SET") > 0;
			return;
		}

		// remove trailing #
		if (strResponse.endsWith("#"))
		{
			// The trailing '#' is stripped so the last field compares cleanly; "PWR X 80%#" gives
			// a battery text of "80%".
			strResponse = strResponse.substring(0, strResponse.length() - 1);
		}
	
		// report the activation result
		if (strResponse.indexOf("REG HTB") >= 0)
		{
			// The result is posted only if the last '<' reply contained SET; activationPending is
			// not cleared here.
			if (activationPending)
			{
				EventPoster.postResult(activateOk ? ActivationCode.CODE_ACTIVATION_SUCCESS : ActivationCode.CODE_ACTIVATION_FAILED);
			}
			return;
		}

		// not activated: show the message after the last ':'
		if (activateOk == false)
		{
			String lErrorMessage = "";
			// A colon at position 0 does not count. For "ERR:no licence" the toast shows "no
			// licence"; a reply without a colon shows nothing.
			if (strResponse.indexOf(':') > 0)
			{
				lErrorMessage = strResponse.substring(strResponse.lastIndexOf(':') + 1);
			}
			if (lErrorMessage.length() > 0)
			{
				AppHelper.showToastMessage(lErrorMessage, true);
			}
			return;
		}

		// While an activation is pending, normal replies are ignored until a new '<' reply clears
		// the flag.
		if (activationPending)
			return;

		// too few fields, return
		if (sharedState.split(strResponse, " ") < 2)
			return;

		// parse receiver info
		String	strCommand = sharedState.getString(0);
		if (strCommand.equals("DEV"))
		{
			String	strCmd2 = sharedState.getString(1);
			if (strCmd2.equals("INFO"))
			{
				// DEV INFO layout: field 2 is hardware, 4 is serial, 5 is firmware and 6 is the
				// site note; field 3 is skipped.
				deviceInfo.hardwareVersion		= sharedState.getString(2);
				deviceInfo.serialNumber			= sharedState.getString(4);
				deviceInfo.firmwareVersion		= sharedState.getString(5);
				// Slashes are removed, so "1/2/3" is stored as "123"; fillDeviceInfo shows this
				// value under the activation-time label.
				deviceInfo.siteNote			= sharedState.getString(6).replace("/", "");			
			}
			else if (strCmd2.equals("BRD"))
			{
				deviceInfo.stationRemark			= sharedState.getString(3);
				deviceInfo.versionInfo.oemVersion			= sharedState.getString(4);
				deviceInfo.roverInfo.siteLabel	= sharedState.getString(5);
			}
			else if (strCmd2.equals("RDO"))
			{
				deviceInfo.ntripInfo.model		= sharedState.getString(2);
				deviceInfo.ntripInfo.firmware	= sharedState.getString(3);
				// These fields are read but their values are discarded.
				sharedState.getString(4);
				sharedState.getLong(11);
			}
		}
		else if (strCommand.equals("MODE"))
		{
			String lField2 = sharedState.getString(1);
			if (lField2.equals("BASE"))
			{
				rtkConfig.role = WorkMode.Base;
				// A non-empty field 5 means a position is present. Fields 2 and 3 are converted to
				// degrees, so 0.5 rad becomes about 28.648°. Field 4 is kept as the height, and
				// field 5 is stored as pin.
				String	lPosition = sharedState.getString(5);
				if (!lPosition.isEmpty())
				{
					// position is reported in radians
					rtkConfig.baseSettings.baseCoord.setLatitude(sharedState.getDouble(2) * 180.0 / Math.PI);
					rtkConfig.baseSettings.baseCoord.setLongitude(sharedState.getDouble(3) * 180.0 / Math.PI);
					rtkConfig.baseSettings.baseCoord.setHeight(sharedState.getDouble(4));
					rtkConfig.baseSettings.pin = lPosition;
				}
			}
			else if (lField2.equals("ROVER"))
			{
				rtkConfig.role = WorkMode.Rover;
			}
			else if (lField2.equals("STC"))
			{
				rtkConfig.role = WorkMode.Static;
				// Static settings are parsed only when field 9, the height mode, is present.
				if (!sharedState.getString(9).isEmpty())
				{
					rtkConfig.staticSettings.autoSave = sharedState.getString(2).equals("ON");
					// The value is scaled by 1000, so 1.5 becomes 1500.
					rtkConfig.staticSettings.timeout = (int)(sharedState.getDouble(3) * 1000.);
					String	lPrefix = sharedState.getString(4);
					if (lPrefix.equals("NULL"))
					{
						rtkConfig.staticSettings.pointName = "AUTO";
					}
					else
					{
						// The prefix is truncated to four characters, so "ABCDEF" becomes "ABCD".
						if (lPrefix.length() > 4)
						{
							lPrefix = lPrefix.substring(0, 4);
						}
						rtkConfig.staticSettings.pointName = lPrefix;
					}
					
					rtkConfig.staticSettings.dataFormat = sharedState.getString(6);
					// minutes to seconds
					rtkConfig.staticSettings.maxRange = sharedState.getInt(7) * 60;

					rtkConfig.staticSettings.heightSettings.setHeight(sharedState.getDouble(8));
					// Unrecognised height modes fall back to the same mode as "Pole".
					if (sharedState.getString(9).equals("Pole"))
					{
						rtkConfig.staticSettings.heightSettings.setMode(HeightMeasureMode.UPRIGHT_DEVICE_BOTTON);
					}
					else if (sharedState.getString(9).equals("Vertical"))
					{
						rtkConfig.staticSettings.heightSettings.setMode(HeightMeasureMode.UPRIGHT_FORM_MEASEURING_LINE);
					}
					else if (sharedState.getString(9).equals("Slant"))
					{
						rtkConfig.staticSettings.heightSettings.setMode(HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE);
					}
					else
					{
						rtkConfig.staticSettings.heightSettings.setMode(HeightMeasureMode.UPRIGHT_DEVICE_BOTTON);
					}
					
					rtkConfig.staticSettings.sequence = sharedState.getInt(10);
					// A request event is posted only after all static fields have been applied.
					EventPoster.postRequest();
				}
			}
		}
		else if (strCommand.equals("DLK"))
		{
			String	lField2 = sharedState.getString(1);
			if (lField2.equals("HPC"))
			{
				rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
			}
			else if (lField2.equals("UHF"))
			{
				rtkConfig.linkSettings.workMode = DataLinkType.UHF;
				// Field 2 goes to uhfChannel and field 3 to the settings channel. An unrecognised
				// power word in field 4 leaves the power unchanged.
				uhfChannel = sharedState.getInt(2);
				rtkConfig.linkSettings.networkSettings.channel = sharedState.getInt(3);
				if (sharedState.getString(4).equals("HIGH"))
				{
					rtkConfig.linkSettings.networkSettings.power = RadioPower.High;
				}
				else if (sharedState.getString(4).equals("MID"))
				{
					rtkConfig.linkSettings.networkSettings.power = RadioPower.Medium;
				}
				else if (sharedState.getString(4).equals("LOW"))
				{
					rtkConfig.linkSettings.networkSettings.power = RadioPower.Low;
				}
			}
			else if (lField2.equals("VRS"))
			{
				rtkConfig.linkSettings.workMode = DataLinkType.Network;
				// VRS replies carry NTRIP host, port, mount point, user and password in fields 2
				// to 6; the mount point is stored both as current and as saved.
				rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.NTRIP;
				rtkConfig.linkSettings.baseSettings.host = sharedState.getString(2);
				rtkConfig.linkSettings.baseSettings.port = sharedState.getInt(3);
				rtkConfig.linkSettings.baseSettings.mountPoint = sharedState.getString(4);
				rtkConfig.linkSettings.baseSettings.savedMountPoint = sharedState.getString(4);
				rtkConfig.linkSettings.baseSettings.username = sharedState.getString(5);
				rtkConfig.linkSettings.baseSettings.password = sharedState.getString(6);
			}
			else if (lField2.equals("SVRS"))
			{
				rtkConfig.linkSettings.workMode = DataLinkType.Network;
				rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.CMCC_HI_TARGET;
				// Coordinate type comes from field 3 and falls back to CGCS2000 for any other
				// value.
				if (sharedState.getString(3).equals("WGS84"))
				{
					rtkConfig.linkSettings.baseSettings.coordType = CoordinateSystemType.TYPE_WGS84;
				}
				else if (sharedState.getString(3).equals("ITRF2008"))
				{
					rtkConfig.linkSettings.baseSettings.coordType = CoordinateSystemType.TYPE_ITRF2008;
				}
				else
				{
					rtkConfig.linkSettings.baseSettings.coordType = CoordinateSystemType.TYPE_CGCS2000;
				}


				// Node comes from field 4; any unlisted value maps to NODE11, the same as
				// "NODE11".
				if (sharedState.getString(4).equals("NODE1"))
				{
					rtkConfig.linkSettings.baseSettings.nodeType = RtcmNodeType.TYPE_NODE_1;
				}
				else if (sharedState.getString(4).equals("NODE3"))
				{
					rtkConfig.linkSettings.baseSettings.nodeType = RtcmNodeType.TYPE_NODE_3;
				}
				else if (sharedState.getString(4).equals("NODE4"))
				{
					rtkConfig.linkSettings.baseSettings.nodeType = RtcmNodeType.TYPE_NODE_4;
				}
				else if (sharedState.getString(4).equals("NODE9"))
				{
					rtkConfig.linkSettings.baseSettings.nodeType = RtcmNodeType.TYPE_NODE_9;
				}
				else if (sharedState.getString(4).equals("NODE11"))
				{
					rtkConfig.linkSettings.baseSettings.nodeType = RtcmNodeType.TYPE_NODE_11;
				}
				else
				{
					rtkConfig.linkSettings.baseSettings.nodeType = RtcmNodeType.TYPE_NODE_11;
				}
			}
			else if (lField2.equals("ETL"))
			{
				rtkConfig.linkSettings.workMode = DataLinkType.ExtendSerialPort;
			}
			else if (lField2.equals("PPP"))
			{
				rtkConfig.linkSettings.workMode = DataLinkType.PPP;
			}
		}
		else if (strCommand.equals("PWR"))
		{
			deviceInfo.batteryText = sharedState.getString(2);
			// The battery counts as empty only for the exact text "0%".
			deviceInfo.batteryEmpty = deviceInfo.batteryText.equals("0%");
		}
		else if (strCommand.equals("PPK"))
		{
			// NULL becomes AUTO before the length check, so "AUTO" is never truncated. Field 1 and
			// the scaled field 2 are written to both base and rover settings.
			String lPrefix = sharedState.getString(3);
			if (lPrefix.equals("NULL"))
			{
				lPrefix = "AUTO";
			}
			else if (lPrefix.length() > 4)
			{
				lPrefix = lPrefix.substring(0, 4);
			}			
			rtkConfig.baseSettings.enableLog = sharedState.getString(1).equals("ON");
			rtkConfig.baseSettings.timeout = (int)(sharedState.getDouble(2) * 1000.0);
			rtkConfig.baseSettings.pin = lPrefix;

			rtkConfig.roverSettings.autoSave = sharedState.getString(1).equals("ON");
			rtkConfig.roverSettings.maxRecords = (int)(sharedState.getDouble(2) * 1000.0);
			rtkConfig.roverSettings.pin = lPrefix;
			
			EventPoster.postRequest();			
		}
		else if (strCommand.equals("MTP"))
		{
			sharedState.getString(1);
		}
		else if (strCommand.equals("CFG"))
		{
			String lField2 = sharedState.getString(1);

			if (lField2.equals("LANG"))
			{
				// language setting is ignored
			}
			else if (lField2.equals("FRQ"))
			{
				// With channel field 100, the frequency is remembered and applied. Otherwise a
				// positive field 3 is applied but frequency is reset to -1, so getFrequency
				// reports -1.
				if (sharedState.getInt(2) == 100)
				{
					frequency = sharedState.getDouble(3);
					rtkConfig.linkSettings.networkSettings.setFrequency(frequency);
				}
				else
				{
					if (sharedState.getDouble(3) > 0.0)
					{
						frequency = -1.;
						rtkConfig.linkSettings.networkSettings.setFrequency(sharedState.getDouble(3));
					}
				}
			}
			else if (lField2.equals("TILT"))
			{
				// "ON" selects the INS sensor mode; any other value selects none.
				SystemConfig.getInstance().setCoordinateSensorMode(sharedState.getString(2).equals("ON") ? SensorMode.MODE_SENSOR_INS : SensorMode.MODE_SENSOR_NULL);
			}
		}
		else if (strCommand.equals("ELM"))
		{
			// elevation mask
			rtkConfig.baseSettings.elevationMask = sharedState.getInt(1);
			// The same field 1 value is copied into all three settings.
			rtkConfig.roverSettings.pollInterval = sharedState.getInt(1);
			rtkConfig.staticSettings.decimals = sharedState.getInt(1);
		}
		else if (strCommand.equals("APN"))
		{
			rtkConfig.linkSettings.baseSettings.account.account = sharedState.getString(1);
			rtkConfig.linkSettings.baseSettings.account.operatorCode = sharedState.getString(2);
			rtkConfig.linkSettings.baseSettings.account.host = sharedState.getString(3);
		}
		else if (strCommand.equals("ANT"))
		{
			String lField2 = sharedState.getString(1);
			if (lField2.equals("GNSS"))
			{
				deviceInfo.baseInfo.pointName = sharedState.getString(2);
				// the values start at field 4 when it is numeric, else at field 5
				int i = 5;
				try 
				{
					Double.parseDouble(sharedState.getString(4));
				    // If field 4 parses as a number, the four values are read from fields 4 to 7;
				    // otherwise any exception leaves i at 5 and they are read from fields 5 to 8.
				    i = 4;
				}
				catch (Exception e)
				{
				}

				deviceInfo.baseInfo.northing = sharedState.getDouble(i++);
				deviceInfo.baseInfo.easting = sharedState.getDouble(i++);
				deviceInfo.baseInfo.elevation = sharedState.getDouble(i++);
				deviceInfo.baseInfo.scaleFactor = sharedState.getDouble(i++);
			}
		}
		else if (strCommand.equals("SATCFGLIST"))
		{
			sharedState.getString(1);
		}
		else if (strCommand.equals("TRACK"))
		{
			// satellite systems as NAME-ON / NAME-OFF separated by '|'
			String[] lArray = strResponse.substring(6).split("\\|");
			if (lArray != null)
			{
				for (int i = 0; i < lArray.length; ++i)
				{
					if (lArray[i].indexOf("GPS") == 0)
					{
						gnssConfig.gpsEnabled = lArray[i].endsWith("ON");
					}
					else if (lArray[i].indexOf("BDS") == 0)
					{
						gnssConfig.beidouEnabled = lArray[i].endsWith("ON");
					}
					else if (lArray[i].indexOf("GLO") == 0)
					{
						gnssConfig.glonassEnabled = lArray[i].endsWith("ON");
					}
					else if (lArray[i].indexOf("GAL") == 0)
					{
						gnssConfig.galileoEnabled = lArray[i].endsWith("ON");
					}
					else if (lArray[i].indexOf("SBAS") == 0)
					{
						// SBAS has no flag of its own; it sets gnssConfig.mode to 1 for ON and 0
						// otherwise.
						gnssConfig.mode = lArray[i].endsWith("ON") ? 1 : 0;
					}
					else if (lArray[i].indexOf("QZSS") == 0)
					{
						gnssConfig.qzssEnabled = lArray[i].endsWith("ON");
					}
				}
			}
			
			
		}
	}
	
	/**
	 * Returns the channel from the last DLK UHF reply, or 100.
	 */
	public int getUhfChannel() {
		return uhfChannel;
	}
	
	public double getFrequency() {
		return frequency;
	}

	@Override
	public boolean isCustomFrequency() {
		// Every capability query in this class answers true, with no dependence on parsed state.
		return true;
	}

	public boolean supportsTiltSurvey() {
		return true;
	}

	public boolean supportsSurveyRecord() {
		return true;
	}

	public boolean supportsAutoLevel() {
		return true;
	}

	public boolean supportsRtkInit() {
		return true;
	}

	public boolean supportsBatteryCheck() {
		return true;
	}

	@Override
	public boolean fillDeviceInfo(ArrayList<String> strCaption, ArrayList<String> strValue) {
		
		// Both lists are cleared first so they stay index-aligned: caption i always pairs with
		// value i.
		strCaption.clear();
		strValue.clear();
		
		strCaption.add(AppHelper.getStringById(R.string.label_detail_device_info_serial));
		strValue.add(deviceInfo.serialNumber);

		strCaption.add(AppHelper.getStringById(R.string.label_detail_device_info_firmware_version));
		strValue.add(deviceInfo.firmwareVersion);
		
		strCaption.add(AppHelper.getStringById(R.string.label_activate_time));
		strValue.add(deviceInfo.siteNote);

		strCaption.add(AppHelper.getStringById(R.string.label_detail_device_info_oem_model));
		strValue.add(deviceInfo.stationRemark);

		strCaption.add(AppHelper.getStringById(R.string.label_detail_device_info_oem_serial));
		strValue.add(deviceInfo.roverInfo.siteLabel);

		strCaption.add(AppHelper.getStringById(R.string.label_detail_device_info_oem_version));
		strValue.add(deviceInfo.versionInfo.oemVersion);	
		
		// The data link row appears only for base and rover roles, not for static.
		if (rtkConfig.role == WorkMode.Base || rtkConfig.role == WorkMode.Rover)
		{
			strCaption.add(AppHelper.getStringById(R.string.label_detail_device_info_current_datalink));
			strValue.add(rtkConfig.linkSettings.workMode.getDisplayName());
		}

		strCaption.add(AppHelper.getStringById(R.string.label_detail_device_info_battery_power));
		// Any '%' is removed before one is appended, so both "80%" and "80" display as "80%".
		strValue.add(TextUtil.format2("%s%s", deviceInfo.batteryText.replace("%", ""), "%"));

		return true;
	}

}
