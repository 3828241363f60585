/*
 * Takes the callback objects from the receiver library's QxDeviceManager and turns them into the
 * app's shared device state, location items and an outgoing NMEA GGA sentence. Each handler is
 * picked by the attribute name in its @Attr annotation. Handlers that have a body first check the
 * command type and return unless it is TYPE_COMMAND_QXWZ. Three fields carry state from one
 * callback to the next: getQxImuReport and getQxDeviceStatus set the tilt state, getQxBSPosition
 * fills the reference station, and getQxSatellites fills the satellite list. getQxPosition reads
 * all three when it builds each location item and GGA sentence.
 */
package com.melvilor.device.location;

import com.qx.wz.device.QxDeviceManager;
import com.qx.wz.device.annotion.Attr;
import com.qx.wz.device.annotion.AttrName;
import com.qx.wz.device.bean.QxAntenna;
import com.qx.wz.device.bean.QxBSPosition;
import com.qx.wz.device.bean.QxBattery;
import com.qx.wz.device.bean.QxChList;
import com.qx.wz.device.bean.QxCurrent;
import com.qx.wz.device.bean.QxDevInfo;
import com.qx.wz.device.bean.QxFindCM;
import com.qx.wz.device.bean.QxFirmware;
import com.qx.wz.device.bean.QxImuReport;
import com.qx.wz.device.bean.QxPosition;
import com.qx.wz.device.bean.QxRecordStatus;
import com.qx.wz.device.bean.QxRegValid;
import com.qx.wz.device.bean.QxRegister;
import com.qx.wz.device.bean.QxSatellites;
import com.qx.wz.device.bean.QxSetting;
import com.qx.wz.device.bean.Satellite;
import com.qx.wz.device.bean.StatusDataDouble;
import com.qx.wz.device.bean.StatusDataInt;
import com.qx.wz.device.enumeration.DeviceChannel;
import com.qx.wz.device.enumeration.DeviceWorkMode;
import com.qx.wz.sdk.bean.SolutionStatus;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.ProtocolDeviceConfig;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.device.ntrip.CorsAccountLoader;
import com.melvilor.device.ntrip.NtripClient;
import com.melvilor.device.setting.DeviceSettingManager;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.SatelliteStatus;
import com.melvilor.nmeaparse.SatelliteSystem;
import com.melvilor.nmeaparse.SensorType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssLocationItem;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.nmeaparse.tagSatelliteInfo;
import com.melvilor.nmeaparse.tagSatelliteInfoListItem;
import com.melvilor.nmeaparse.tagVectorSatelliteInfoList;
import com.melvilor.software.TenantAppConfig;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;

import app.advert.ActivationManager;
import app.survey.config.DataLinkType;
import app.survey.config.RadioConfig;
import app.survey.config.RadioPower;
import app.survey.config.RtkConfig;
import app.survey.config.WorkMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class QxwzLocation
{
	/**
	 * One location item is reused for every position callback and handed to DeviceLinkManager each
	 * time, so its fields hold values from the latest position.
	 */
	private tagGnssLocationItem			qxLocationItem = new tagGnssLocationItem();
	/**
	 * Filled only by getQxBSPosition. Until a base position arrives its latitude and longitude
	 * stay at their initial values, and getResultGGA reads it for the last GGA field.
	 */
	private tagGnssRefStationItem		qxGnssRefStationItem = new tagGnssRefStationItem();
	/**
	 * Rebuilt by getQxSatellites. getResultGGA uses its lock count when the position reports no
	 * satellites in use.
	 */
	private tagSatelliteInfoListItem	qxSatelliteInfoListItem = new tagSatelliteInfoListItem();
	/**
	 * Uses the default time zone, so the date and time stored in the location item are local time.
	 * The GGA sentence uses utcFormat instead.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// The same pattern in UTC, for the GGA time field.
	private SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	{
		// This instance initializer runs during construction, before any callback, so every GGA
		// time field is formatted in UTC.
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	/**
	 * Set to 0 (no tilt), 2 (IMU report accepted) or 4 (any other IMU report). getQxPosition
	 * applies tilt correction only at 2 and marks the sensor as tilt for any nonzero value.
	 */
	private int					nTiltState = 0;

	/**
	 * Builds a complete $GPGGA sentence with its checksum and CRLF, or returns an empty string
	 * when both latitude and longitude are within 1e-8 of zero.
	 */
	private String getResultGGA(QxPosition qxPosition)
	{
		// Absolute values are used because the hemisphere letters carry the sign.
		double L = Math.abs(qxPosition.getLatitude());
		double I = Math.abs(qxPosition.getLongitude());

		// A zero position gives an empty string, and getQxPosition then skips sending it to
		// NtripClient.
		if((L + I) < 1e-8)
		{
			return "";
		}

		// Splits each value into whole degrees and decimal minutes. Latitude 31.5 gives B1 31 and
		// B2 0.5*60 = 30.0, written "3130.00000000". Longitude 121.25 gives "12115.00000000".
		int B1 = (int)L;
		int L1 = (int)I;
		double B2 = (L - B1);
		double L2 = (I - L1);
		B2 *= 60;
		L2 *= 60;
		// Any latitude below 1e-8 is marked S and any longitude below 1e-8 is marked W.
		char north = qxPosition.getLatitude() < 1e-8 ? 'S' : 'N';
		char east = qxPosition.getLongitude() < 1e-8 ? 'W' : 'E';
		int age = 0;
		// Runs only when a reference station position is known. The distance from
		// NumberParser.calcDistance is truncated to int and capped at 1023, then written as the
		// last GGA field.
		if((Math.abs(this.qxGnssRefStationItem.getLatitude()) + Math.abs(this.qxGnssRefStationItem.getLongitude())) > 1e-8)
		{
			age = (int) NumberParser.calcDistance(qxPosition.getLatitude(), qxPosition.getLongitude(), qxPosition.getAltitude(), this.qxGnssRefStationItem.getLatitude(), this.qxGnssRefStationItem.getLongitude(), this.qxGnssRefStationItem.getAltitude());
			if(age > 1023)
			{
				age = 1023;
			}
		}

		// Uses the receiver's count of satellites in use. If that count is zero or negative, it
		// falls back to the lock count from the last satellite callback.
		int nSV = qxPosition.getUseSatCount();
		if(nSV <= 0 && null != qxSatelliteInfoListItem)
		{
			nSV = qxSatelliteInfoListItem.getSatInLock();
		}

		// Time of day comes from formatting the timestamp in UTC and parsing it
		// back into a tagDateTime.
		tagDateTime date = new tagDateTime();
		// Parses the UTC text back into a tagDateTime so the hour, minute and second can be read.
		date.parse(utcFormat.format(new Date(qxPosition.getUtcTime())));

		// Field order is time, latitude, N/S, longitude, E/W, fix quality from getType, satellite
		// count (three digits), HDOP, altitude, undulation, integer age and the capped distance.
		// The string ends with '*' so the checksum can follow it.
		String temp = TextUtil.format2("$GPGGA,%02d%02d%02d,%02d%s%.8f,%c,%03d%s%.8f,%c,%d,%03d,%.1f,%.3f,M,%.3f,M,%d,%d*",
				date.getHour(), date.getMinute(), date.getSecond(), B1, B2 < 10 ? "0" : "", B2, north, L1, L2 < 10 ? "0" : "", L2, east,
				qxPosition.getType(), nSV, qxPosition.getHdop(), qxPosition.getAltitude(), qxPosition.getUndulation(),
				(int) qxPosition.getAge(), age
				);

        // The checksum is the XOR of every byte between '$' and '*'. The loop starts at index 1,
        // just past '$', and stops before the last byte, which is '*'.
        byte[] bytes = temp.getBytes();
        int sum = bytes[1] & 0xFF;
        for (int i = 2; i < bytes.length - 1; i++)
        {
            sum ^= bytes[i] & 0xFF;
        }

        // Appends the checksum as two uppercase hex digits, followed by CRLF. For example, a sum
        // of 0x4F appends "4F\r\n".
        return temp + (String.format("%02X\r\n", sum & 0xFF));
	}

	/**
	 * Handles each position fix. It maps the solution status, copies accuracy values, applies
	 * either a straight antenna height or tilt compensation, then publishes the item and the GGA
	 * sentence.
	 */
	@Attr(attrName = AttrName.POSITION)
	public void getQxPosition(QxPosition qxPosition)
	{
		if(DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_QXWZ)
		{
			return;
		}

		// Search maps to invalid and autonomous to GPS. Any status not listed below also falls
		// back to FIX_TYPE_GPS.
		SolutionStatus solutionType = SolutionStatus.getSolutionStatus(SolutionStatus.convertCmdType(qxPosition.getType()));
		if (solutionType == SolutionStatus.SEARCHING)
		{  				// 搜索
			qxLocationItem.setSolutionType(FixType.FIX_TYPE_INVALID);
		} else if (solutionType == SolutionStatus.AUTONOMOUS) { 		// 单点定位
			qxLocationItem.setSolutionType(FixType.FIX_TYPE_GPS);
		} else if (solutionType == SolutionStatus.SBAS) { 		// SBAS
			qxLocationItem.setSolutionType(FixType.FIX_TYPE_DGPS);
		} else if (solutionType == SolutionStatus.FLOAT || solutionType == SolutionStatus.S_FLOAT
				|| solutionType == SolutionStatus.A_FLOAT) { 		// 浮点解
			qxLocationItem.setSolutionType(FixType.FIX_TYPE_FRTK);
		} else if (solutionType == SolutionStatus.FIX || solutionType == SolutionStatus.S_FIX
				|| solutionType == SolutionStatus.A_FIX) { 		// 固定解
			qxLocationItem.setSolutionType(FixType.FIX_TYPE_FIXED);
		} else if (solutionType == SolutionStatus.OUTDATE) { 								// 差分不可用
			qxLocationItem.setSolutionType(FixType.FIX_TYPE_OUTDATE);
		} else {
			qxLocationItem.setSolutionType(FixType.FIX_TYPE_GPS);
		}


		// The stored altitude is the receiver altitude plus undulation. The phase values start as
		// plain copies and are overwritten below.
		qxLocationItem.setLatitude(qxPosition.getLatitude());
		qxLocationItem.setLongitude(qxPosition.getLongitude());
		qxLocationItem.setAltitude(qxPosition.getAltitude() + qxPosition.getUndulation());
		qxLocationItem.setPhaseLatitude(qxLocationItem.getLatitude());
		qxLocationItem.setPhaseLongitude(qxLocationItem.getLongitude());
		qxLocationItem.setPhaseAltitude(qxLocationItem.getAltitude());
		qxLocationItem.setUndulation((float) qxPosition.getUndulation());
		qxLocationItem.setAgeOfDiff((float) qxPosition.getAge());
		qxLocationItem.setHrms((float) qxPosition.getHrms());
		qxLocationItem.setVrms((float) qxPosition.getVrms());
		qxLocationItem.setPdop((float) qxPosition.getPdop());
		qxLocationItem.setHdop((float) qxPosition.getHdop());
		qxLocationItem.setVdop((float) qxPosition.getVdop());
		qxLocationItem.setHeading((float) qxPosition.getHeading());
		qxLocationItem.setGgaSatInLock(qxPosition.getUseSatCount());
		// The phase height is the calculated antenna height from AntennaConfig. Both branches
		// below use it.
		qxLocationItem.setPhaseHeight(AntennaConfig.getInstance().getCalculatedHeight());

		// 倾斜测量
		if (nTiltState != 2)
		{
			// Without accepted tilt, the antenna height is added to the altitude and the result is
			// written back to altitude. For example, altitude 10 plus undulation 5 plus height 1.8
			// gives 16.8 for both altitude and phase altitude.
			qxLocationItem.setPhaseLatitude(qxLocationItem.getLatitude());
			qxLocationItem.setPhaseLongitude(qxLocationItem.getLongitude());
			qxLocationItem.setPhaseAltitude(qxLocationItem.getAltitude() + qxLocationItem.getPhaseHeight());

			qxLocationItem.setAltitude(qxLocationItem.getPhaseAltitude());		// render the COORDINATES TYPE is phase center
		}
		else
		{
			// Pitch, roll and heading are used here as radians. They are converted to degrees
			// further down.
			double pitchRad = qxPosition.getPitch();
			double rollRad = qxPosition.getRoll();
			double headingRad = qxPosition.getHeading();

			// Builds the pole's direction vector from the attitude angles.
			double z = Math.cos(pitchRad);
			double phase_x = (-Math.cos(headingRad) * Math.sin(rollRad)) + (Math.sin(headingRad) * Math.sin(pitchRad) * Math.cos(rollRad));
			double phase_y = (Math.sin(headingRad) * Math.sin(rollRad)) + (Math.cos(headingRad) * Math.sin(pitchRad) * Math.cos(rollRad));
			double phase_z = z * Math.cos(rollRad);


			double B;
			// B is the horizontal direction of the pole. When phase_y is within 1e-15 of zero, B
			// is set to PI/2 whatever phase_x is.
			if(Math.abs(phase_y) > 1e-15)
			{
				B = Math.atan2(phase_x, phase_y);
			}
			else
			{
				B = Math.PI/2;
			}

			// L is the pole's angle above the horizontal plane. When the horizontal part is within
			// 1e-15 of zero, L falls back to PI/2.
			double l2d = phase_x * phase_x + phase_y * phase_y;
			double L;
			if(Math.abs(l2d) > 1e-15)
			{
				L = Math.atan(phase_z / Math.sqrt(l2d));
			}
			else
			{
				L = Math.PI/2;
			}

			// Splits a pole of length l, taken from the phase height, into local components e_, n_
			// and u_.
			final double l = qxLocationItem.getPhaseHeight();
			double e_ = Math.cos(L) * l * Math.cos(B);
			double n_ = Math.cos(L) * l * Math.sin(B);
			double u_ = -l * Math.sin(L);

			final double M_PI = 3.141592653589793;

			// The station's latitude and longitude are converted to radians for the rotation into
			// earth-centered axes.
			double B0 = qxLocationItem.getLatitude() * M_PI / 180;
			double L0 = qxLocationItem.getLongitude() * M_PI / 180;

			// Rotates the local offset into earth-centered X, Y and Z components, using the
			// station's latitude and longitude.
			double e = -Math.sin(B0) * Math.cos(L0) * e_ - Math.sin(L0) * n_ + Math.cos(B0) * Math.cos(L0) * u_;
			double n = -Math.sin(B0) * Math.sin(L0) * e_ + Math.cos(L0) * n_ + Math.cos(B0) * Math.sin(L0) * u_;
			double u = Math.cos(B0) * e_ + Math.sin(B0) * u_;

			double[] dLatitude = new double[1];
			double[] dLongitude = new double[1];
			double[] dHeight = new double[1];

			double[] dLatitude1 = new double[1];
			double[] dLongitude1 = new double[1];
			double[] dHeight1 = new double[1];

			// Converts the position to earth-centered X, Y and Z, subtracts the rotated offset,
			// and converts back. Single-element arrays serve as output parameters, and despite
			// their names dLatitude, dLongitude and dHeight hold X, Y and Z. Only the phase fields
			// change, and the altitude used here does not include the antenna height.
			NumberParser.blhToXyz(qxLocationItem.getLatitude(), qxLocationItem.getLongitude(), qxLocationItem.getAltitude(), dLatitude, dLongitude, dHeight);
			NumberParser.xyzToBlh(dLatitude[0] - e, dLongitude[0] - n, dHeight[0] - u, dLatitude1, dLongitude1, dHeight1);
			qxLocationItem.setPhaseLatitude(dLatitude1[0]);
			qxLocationItem.setPhaseLongitude(dLongitude1[0]);
			qxLocationItem.setPhaseAltitude(dHeight1[0]);
		}

		// Uses the local-time formatter, so the item's time can differ from the GGA time by the
		// zone offset.
		tagDateTime postime = new tagDateTime();
		postime.parse(format.format(new Date(qxPosition.getUtcTime())));

		qxLocationItem.setDateTime(postime);
		qxLocationItem.setBaseId(TextUtil.formatLong(qxPosition.getBaseStationId()));
		// Tilt states 2 and 4 both report a tilt sensor, but only state 2 changed the phase
		// position above.
		qxLocationItem.setTiltState(nTiltState);
		qxLocationItem.setSensorType(nTiltState != 0 ? SensorType.TYPE_SENSOR_TILT : SensorType.TYPE_SENSOR_NULL);
		// Attitude angles are stored on the item in degrees.
		qxLocationItem.setSensorPitch(qxPosition.getPitch() * 180 / Math.PI);
		qxLocationItem.setSensorRoll(qxPosition.getRoll() * 180 / Math.PI);
		qxLocationItem.setSensorAzimuth(qxPosition.getHeading() * 180 / Math.PI);

		//  拼接GGA
		String gpsGGAString = getResultGGA(qxPosition);
		// An empty sentence means a zero position, so nothing is sent to NtripClient.
		if (!gpsGGAString.isEmpty())
		{
			NtripClient.getInstance().setNmeaSentence(gpsGGAString);
		}

		// Publishes the same reused item object on every fix.
		DeviceLinkManager.getInstance().onLocationItem(qxLocationItem);
	}

	/**
	 * Copies the device identity into DeviceManager.deviceInfo, loads the stored RTK settings for
	 * this serial number, and sets the antenna values by model name.
	 */
	@Attr(attrName = AttrName.DEVINFO)
	public void getQxDevInfo(QxDevInfo qxDevInfo)
	{
		if(DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_QXWZ)
		{
			return;
		}

		DeviceManager.getInstance().deviceInfo.serialNumber = qxDevInfo.getSerialNumber();
		DeviceManager.getInstance().deviceInfo.partNumber = qxDevInfo.getPartNumber();
		DeviceManager.getInstance().deviceInfo.stationAlias = qxDevInfo.getModel();
		DeviceManager.getInstance().deviceInfo.firmwareVersion = qxDevInfo.getFirmwareVersion();
		DeviceManager.getInstance().deviceInfo.hardwareVersion = qxDevInfo.getHardwareVersion();
		DeviceManager.getInstance().deviceInfo.osVersion = qxDevInfo.getOsVersion();
		DeviceManager.getInstance().deviceInfo.roverInfo.siteOwner = qxDevInfo.getGnssVersion();
		DeviceManager.getInstance().deviceInfo.ntripInfo.firmware = qxDevInfo.getRadioVersion();

		// Copies the four setting groups from the stored per-serial-number config into the live
		// rtkConfig, so the saved settings replace the current ones for this device.
		RtkConfig rtkConfig = DeviceSettingManager.getInstance().getRtkConfig(qxDevInfo.getSerialNumber());
		DeviceManager.getInstance().rtkConfig.roverSettings.copyFrom(rtkConfig.roverSettings);
		DeviceManager.getInstance().rtkConfig.baseSettings.copyFrom(rtkConfig.baseSettings);
		DeviceManager.getInstance().rtkConfig.staticSettings.copyFrom(rtkConfig.staticSettings);
		DeviceManager.getInstance().rtkConfig.linkSettings.copyFrom(rtkConfig.linkSettings);



		//设置天线参数
		if(qxDevInfo.getModel().indexOf("SR6") >= 0
			|| qxDevInfo.getModel().indexOf("Q600") >= 0)
		{
			// Models are checked in order. A name containing SR6 or Q600 matches this branch
			// first, even if it also contains "mini".
			DeviceManager.getInstance().deviceInfo.baseInfo.pointName = qxDevInfo.getModel();
			DeviceManager.getInstance().deviceInfo.baseInfo.elevation = 0.08420000000000001;
			DeviceManager.getInstance().deviceInfo.baseInfo.scaleFactor = 0.0757;
			DeviceManager.getInstance().deviceInfo.baseInfo.easting = 0.0;
			DeviceManager.getInstance().deviceInfo.baseInfo.northing = 0.1240;
		}
		else if(qxDevInfo.getModel().indexOf("mini") >= 0)
		{
			DeviceManager.getInstance().deviceInfo.baseInfo.pointName = qxDevInfo.getModel();
			DeviceManager.getInstance().deviceInfo.baseInfo.elevation = 0.0655;
			DeviceManager.getInstance().deviceInfo.baseInfo.scaleFactor = 0.057100000000000005;
			DeviceManager.getInstance().deviceInfo.baseInfo.easting = 0.0;
			DeviceManager.getInstance().deviceInfo.baseInfo.northing = 0.1240;

			// Only in the survey cloud map app is "SRmini" renamed, so "SRmini2" becomes "MINI2".
			if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP)
			{
				DeviceManager.getInstance().deviceInfo.baseInfo.pointName = DeviceManager.getInstance().deviceInfo.baseInfo.pointName.replace("SRmini", "MINI");
			}
		}
		else if(qxDevInfo.getModel().equalsIgnoreCase("A100")
				|| qxDevInfo.getModel().equalsIgnoreCase("K10")
				|| qxDevInfo.getModel().equalsIgnoreCase("Q300"))
		{
			// These three names must match the whole model name, ignoring case. A model that
			// matches no branch keeps its previous antenna values.
			DeviceManager.getInstance().deviceInfo.baseInfo.pointName = qxDevInfo.getModel();
			DeviceManager.getInstance().deviceInfo.baseInfo.elevation = 0.0655;
			DeviceManager.getInstance().deviceInfo.baseInfo.scaleFactor = 0.057100000000000005;
			DeviceManager.getInstance().deviceInfo.baseInfo.easting = 0.0;
			DeviceManager.getInstance().deviceInfo.baseInfo.northing = 0.1240;
		}


		// Tenant lookup and activation start only for a connection that is not remote, and only in
		// the survey cloud map app.
		if(!DeviceLinkManager.getInstance().getConnectionType().isRemote())
		{
			if(AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP)
			{
				TenantAppConfig.getInstance().queryTenantByDevice(qxDevInfo.getSerialNumber());
				ActivationManager.getInstance().beginActivation();
			}
		}
	}

	/**
	 * Stores the charging flag and battery text. A negative level for battery B means only battery
	 * A is reported.
	 */
	@Attr(attrName = AttrName.BATTERY)
	public void getQxBattery(QxBattery qxBattery)
	{
		if(DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_QXWZ)
		{
			return;
		}

		// no level for battery B: report battery A only
		if(qxBattery.getBBatteryLevel() < 0)
		{
			// The text is a single level, such as "85". With two batteries it becomes "85|60", and
			// charging is true if either status equals 1.
			DeviceManager.getInstance().deviceInfo.charging = qxBattery.getABatteryChargeStatus() == 1;
			DeviceManager.getInstance().deviceInfo.batteryText = TextUtil.format2("%d", qxBattery.getABatteryLevel());
		}
		else
		{
			DeviceManager.getInstance().deviceInfo.charging = qxBattery.getABatteryChargeStatus() == 1 || qxBattery.getBBatteryChargeStatus() == 1;
			DeviceManager.getInstance().deviceInfo.batteryText = TextUtil.format2("%d|%d", qxBattery.getABatteryLevel(), qxBattery.getBBatteryLevel());
		}
	}

	/**
	 * Writes the registration expiry into deviceInfo.ownerName. A negative expiry timestamp gives
	 * "2999-12-31", and an invalid registration gives an empty string.
	 */
	@Attr(attrName = AttrName.REGVALID)
	public void getQxRegValid(QxRegValid qxRegValid)
	{
		if(DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_QXWZ)
		{
			return;
		}

		if(qxRegValid.getValid() != 0)
		{
			if(qxRegValid.getDevExpireTimestamp() < 0)
			{
				DeviceManager.getInstance().deviceInfo.ownerName = "2999-12-31";
			}
			else
			{
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Adds NumberParser's zone offset to the timestamp and then formats it with a
				// default-zone formatter.
				DeviceManager.getInstance().deviceInfo.ownerName = dateFormat.format(qxRegValid.getDevExpireTimestamp() + NumberParser.getTimeZoneOffset(Calendar.getInstance()));
			}
		}
		else
		{
			DeviceManager.getInstance().deviceInfo.ownerName = "";
		}
	}

	/**
	 * Stores the key and codes joined by a comma, as "key,codes".
	 */
	@Attr(attrName = AttrName.REGISTER)
	public void getQxRegister(QxRegister qxRegister)
	{
		if(DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_QXWZ)
		{
			return;
		}

		DeviceManager.getInstance().deviceInfo.registrationCode = String.format("%s,%s", qxRegister.getSecretKey(), qxRegister.getCodes());
	}

	/**
	 * Reference station maps to Base and static station maps to Static. Every other result maps to
	 * Rover.
	 */
	@Attr(attrName = AttrName.DEVICEWORKMODE)
	public void getWorkMode(StatusDataInt qxWorkMode)
	{
		if(DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_QXWZ)
		{
			return;
		}

		if(DeviceWorkMode.REFERENCE_STATION.getType() == qxWorkMode.getResult())
		{
			DeviceManager.getInstance().rtkConfig.role = WorkMode.Base;
		}
		else if(DeviceWorkMode.STATIC_STATION.getType() == qxWorkMode.getResult())
		{
			DeviceManager.getInstance().rtkConfig.role = WorkMode.Static;
		}
		else
		{
			DeviceManager.getInstance().rtkConfig.role = WorkMode.Rover;
		}

		//非移动站模式时重置CORS账号加载
		if(DeviceManager.getInstance().rtkConfig.role != WorkMode.Rover)
		{
			// The CORS account loader is reset whenever the role becomes Base or Static.
			CorsAccountLoader.getInstance().reset();
		}
	}

	/**
	 * The cut angle is truncated toward zero and stored in both fields, so 15.7 becomes 15.
	 */
	@Attr(attrName = AttrName.CUTANGLE)
	public void getQxCutangle(StatusDataDouble qxCutangle)
	{
		if(DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_QXWZ)
		{
			return;
		}

		DeviceManager.getInstance().rtkConfig.baseSettings.elevationMask = (int) qxCutangle.getResult();
		DeviceManager.getInstance().rtkConfig.roverSettings.pollInterval = (int) qxCutangle.getResult();
	}

	/**
	 * Works on a copy of the current network settings and copies it back, so only protocol, baud
	 * rate and power change.
	 */
	@Attr(attrName = AttrName.SETTING)
	public void getQxSetting(QxSetting qxSetting)
	{
		if(DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_QXWZ)
		{
			return;
		}

		RadioConfig radioConfig = new RadioConfig();
		radioConfig.copyFrom(DeviceManager.getInstance().rtkConfig.linkSettings.networkSettings);


		radioConfig.deviceType = qxSetting.getProtocol();
		radioConfig.baudRate = qxSetting.getBaudRate();
		// A power value of exactly 1 is High. Any other value is Low.
		radioConfig.power = qxSetting.getPower() == 1 ? RadioPower.High : RadioPower.Low;

		DeviceManager.getInstance().rtkConfig.linkSettings.networkSettings.copyFrom(radioConfig);
	}

	/**
	 * Hands the channel list to DeviceManager cast to ProtocolDeviceConfig. The cast throws
	 * ClassCastException if the instance is not that type.
	 */
	@Attr(attrName = AttrName.CHLIST)
	public void getQxChList(QxChList qxChList)
	{
		if(DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_QXWZ)
		{
			return;
		}

		((ProtocolDeviceConfig)DeviceManager.getInstance()).loadProtocolList(qxChList);
	}

	/**
	 * Maps the current channel to a data-link type. Any unlisted channel sets None.
	 */
	@Attr(attrName = AttrName.CURRENT)
	public void getQxLinkCurrent(QxCurrent qxCurrent)
	{
		if(DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_QXWZ)
		{
			return;
		}
		if(DeviceChannel.RADIO_INNER.getType() == qxCurrent.getChannel())
		{
			DeviceManager.getInstance().rtkConfig.linkSettings.workMode = DataLinkType.UHF;
		}
		else if(DeviceChannel.MOVE_STATION_NET.getType() == qxCurrent.getChannel())
		{
			// 当前正在使用的移动站网络
			DeviceManager.getInstance().rtkConfig.linkSettings.workMode = DataLinkType.Network;
		}
		else if(DeviceChannel.CONTROLLER_NET.getType() == qxCurrent.getChannel())
		{
			// 当前正在使用的控手板网络
			DeviceManager.getInstance().rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
		}
		else if(DeviceChannel.RADIO_OUTER.getType() == qxCurrent.getChannel())
		{
			DeviceManager.getInstance().rtkConfig.linkSettings.workMode = DataLinkType.ExtendSerialPort;

			// Only for the outer radio: with that CORS connect mode and the account loader not
			// running, the controller data is reset.
			if(DeviceManager.getInstance().rtkConfig.linkSettings.ntripSettings.connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_COLUD_MAP && !CorsAccountLoader.getInstance().isRunning())
			{
				QxDeviceManager.getInstance().resetControllerData();
			}
		}
		else if(DeviceChannel.STAR_STATION.getType() == qxCurrent.getChannel())
		{
			DeviceManager.getInstance().rtkConfig.linkSettings.workMode = DataLinkType.PPP;
		}
		else
		{
			DeviceManager.getInstance().rtkConfig.linkSettings.workMode = DataLinkType.None;
		}
	}

	/**
	 * Converts the reference station's earth-centered X, Y and Z to latitude, longitude and
	 * height. It stores them in the shared station item that getResultGGA reads, then publishes
	 * that item.
	 */
	@Attr(attrName = AttrName.BSPOSITION)
	public void getQxBSPosition(QxBSPosition qxBSPosition)
	{
		if(DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_QXWZ)
		{
			return;
		}
		if(null == qxBSPosition)
		{
			return;
		}

		this.qxGnssRefStationItem.setBaseId(String.valueOf(qxBSPosition.getId()));

		double[] dLatitude = new double[1];
		double[] dLongitude = new double[1];
		double[] Altitude = new double[1];
		NumberParser.xyzToBlh(qxBSPosition.getX(), qxBSPosition.getY(), qxBSPosition.getZ(), dLatitude, dLongitude, Altitude);
		this.qxGnssRefStationItem.setLatitude(dLatitude[0]);
		this.qxGnssRefStationItem.setLongitude(dLongitude[0]);
		this.qxGnssRefStationItem.setAltitude(Altitude[0]);

		DeviceLinkManager.getInstance().onRefStationItem(this.qxGnssRefStationItem);
	}

	/**
	 * A null report or status 0 clears the tilt state. Status 4, 5 or 6 with one of the two listed
	 * codes sets state 2. Anything else sets state 4.
	 */
	@Attr(attrName = AttrName.REPORT)
	public void getQxImuReport(QxImuReport qxImuReport)
	{
		if(DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_QXWZ)
		{
			return;
		}

		//  状态监听
		if(null == qxImuReport || qxImuReport.getStatus() == 0x00)
		{
			this.nTiltState = 0;
		}
		else if((qxImuReport.getStatus() == 0x04 || qxImuReport.getStatus() == 0x05 || qxImuReport.getStatus() == 0x06)
				&& (qxImuReport.getCodes() == 0x15F90 || qxImuReport.getCodes() == 0x16762))
		{
			this.nTiltState = 2;
		}
		else
		{
			this.nTiltState = 4;
		}
	}

	/**
	 * Only three result values are handled. Any other result returns before the tilt reset at the
	 * end.
	 */
	@Attr(attrName = AttrName.STATUS)
	public void getQxDeviceStatus(StatusDataInt qxDeviceStatusData)
	{
		if(DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_QXWZ)
		{
			return;
		}

		if(qxDeviceStatusData.getResult() == 0x2B0A)
		{
			// 设备已断开连接
			DeviceLinkManager.getInstance().onDisconnect();
		}
		else if(qxDeviceStatusData.getResult() == 0x2B09)
		{
			// 设备状态正常可以作业
			// 按传感器模式设置IMU工作状态
			QxDeviceManager.getInstance().getNoCacheSendHandler().exeQxImuWork(SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS ? 1 : 0);

			// The IMU mode is sent before the connect result is reported. It is 1 when the sensor
			// mode is INS and 0 otherwise. The info queries follow, the first six through the
			// no-cache handler and the last five through the regular send handler.
			DeviceLinkManager.getInstance().onConnectResult(true);

			// 发送指令获取设备信息
			QxDeviceManager.getInstance().getNoCacheSendHandler().getQxDevInfo();
			QxDeviceManager.getInstance().getNoCacheSendHandler().getQxReceiver();
			QxDeviceManager.getInstance().getNoCacheSendHandler().getQxDevOtaFirmware();
			QxDeviceManager.getInstance().getNoCacheSendHandler().getQxDevBattery();
			QxDeviceManager.getInstance().getNoCacheSendHandler().getQxDevRegValid();
			QxDeviceManager.getInstance().getNoCacheSendHandler().getQxLinkNetWorkFindCM("1");
			QxDeviceManager.getInstance().getSendHandler().getQxDevWorkMode();
			QxDeviceManager.getInstance().getSendHandler().getQxLinkCurrent();
			QxDeviceManager.getInstance().getSendHandler().getQxGnssCutangle();
			QxDeviceManager.getInstance().getSendHandler().getQxLinkRadioChList();
			QxDeviceManager.getInstance().getSendHandler().getQxLinkRadioSetting();
		}
		else if(qxDeviceStatusData.getResult() == -0x2ECE)
		{
			// 设备异常无法连接
			DeviceLinkManager.getInstance().onConnectResult(false);
		}
		else
		{
			return;
		}

		// All three handled results clear the tilt state, so tilt correction stays off until a new
		// IMU report sets state 2.
		nTiltState = 0;
	}

	/**
	 * Apart from the command-type check, this handler does nothing with the firmware data.
	 */
	@Attr(attrName = AttrName.GETQXDEVOTAFIRMWARE)
	public void getQxFirmware(QxFirmware qxFirmware){
		if(DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_QXWZ)
		{
			return;
		}

	}

	/**
	 * Has no body and no command-type check, so FINDCM callbacks leave all state unchanged.
	 */
	@Attr(attrName = AttrName.FINDCM)
	public void getQxFindCM(QxFindCM qxFindCM)
	{

	}

	/**
	 * Rebuilds the satellite list and its per-system lock counts. SNR values are matched to
	 * satellites by index.
	 */
	@Attr(attrName = AttrName.SATELLITES)
	public void getQxSatellites(QxSatellites qxSatellites)
	{
		if(DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_QXWZ)
		{
			return;
		}
		// The list is cleared first so satellites from the previous callback are not kept.
		qxSatelliteInfoListItem.clear();
		tagVectorSatelliteInfoList satelliteInfoList = qxSatelliteInfoListItem.getSatelliteInfoList();
		float[] snr1List = qxSatellites.getQxGNSSSrn1List();
		float[] snr2List = qxSatellites.getQxGNSSSrn2List();
		float[] snr3List = qxSatellites.getQxGNSSSrn3List();
		List<Satellite> satellites = qxSatellites.getSatellites();
		int nGPSCount = 0;
		int nGlonassCount = 0;
		int nGalileoCount = 0;
		int nBDCount = 0;
		int nQZSSCount = 0;
		for(int i=0; i<satellites.size(); i++)
		{
			Satellite satellite = satellites.get(i);
			tagSatelliteInfo satelliteInfo = new tagSatelliteInfo();
			satelliteInfo.setPrn(satellite.getPrn());
			satelliteInfo.setAzimuth((float) satellite.getAzimuth());
			satelliteInfo.setElevation((float) satellite.getElevationAngle());
			// Each SNR array can be shorter than the satellite list. Satellites past the end of an
			// array keep that SNR at its default.
			if(i < snr1List.length)
			{
				satelliteInfo.setSnr1(snr1List[i]);
			}
			if(i < snr2List.length)
			{
				satelliteInfo.setSnr2(snr2List[i]);
			}
			if(i < snr3List.length)
			{
				satelliteInfo.setSnr3(snr3List[i]);
			}

			satelliteInfo.setStatus(satellite.getLock() > 0 ? SatelliteStatus.SATSTA_RESOLVE : SatelliteStatus.SATSTA_VISIBLE);

			String scsName = satellite.getSystem();
			// Only satellites with a lock above zero count toward their system's total. Unknown
			// system names get SATSYS_NULL and are never counted as locked.
			if(scsName.equals("GPS"))
			{
				if(satellite.getLock() > 0)
				{
					nGPSCount++;
				}
				satelliteInfo.setType(SatelliteSystem.SATSYS_GPS);
			}
			else if(scsName.equals("GLO"))
			{
				if(satellite.getLock() > 0)
				{
					nGlonassCount++;
				}
				satelliteInfo.setType(SatelliteSystem.SATSYS_GLONASS);
			}
			else if(scsName.equals("GAL"))
			{
				if(satellite.getLock() > 0)
				{
					nGalileoCount++;
				}
				satelliteInfo.setType(SatelliteSystem.SATSYS_GALILEO);
			}
			else if(scsName.equals("BDS"))
			{
				if(satellite.getLock() > 0)
				{
					nBDCount++;
				}
				satelliteInfo.setType(SatelliteSystem.SATSYS_BD);
			}
			else if(scsName.equals("QZS"))
			{
				if(satellite.getLock() > 0)
				{
					nQZSSCount++;
				}
				satelliteInfo.setType(SatelliteSystem.SATSYS_QZSS);
			}
			else
			{
				satelliteInfo.setType(SatelliteSystem.SATSYS_NULL);
			}

			satelliteInfoList.add(satelliteInfo);
		}


		qxSatelliteInfoListItem.setGpsInLock(nGPSCount);
		qxSatelliteInfoListItem.setGlonassInLock(nGlonassCount);
		qxSatelliteInfoListItem.setGaileoInLock(nGalileoCount);
		qxSatelliteInfoListItem.setBdInLock(nBDCount);
		qxSatelliteInfoListItem.setQzssInLock(nQZSSCount);
		// For example, 3 locked GPS, 1 unlocked GLO and 1 unknown system give 3 in lock and 5 in
		// view.
		qxSatelliteInfoListItem.setSatInLock(nGPSCount + nGlonassCount + nGalileoCount + nBDCount + nQZSSCount);
		qxSatelliteInfoListItem.setSatInView((int)satelliteInfoList.size());
		qxSatelliteInfoListItem.setSatelliteInfoList(satelliteInfoList);


		// Publishes the reused list item. getResultGGA later reads its lock count from this same
		// object.
		DeviceLinkManager.getInstance().onSatelliteInfo(qxSatelliteInfoListItem);
	}

	/**
	 * Has no body, so antenna callbacks are ignored.
	 */
	@Attr(attrName = AttrName.ANTENNA)
	public void getQxAntenna(QxAntenna qxAntenna)
	{

	}

	/**
	 * Has no body, so record-status callbacks are ignored.
	 */
	@Attr(attrName = AttrName.REPORTSTATUS)
	public void getQxRecordStatus(QxRecordStatus qxRecordStatus)
	{

	}
	
}
