/*
 * Shows the main location solution from LiveLocationCache: per-constellation satellite counts, the
 * solution description, BLH coordinates and offset-adjusted NEh coordinates, differential age,
 * speed and heading, accuracy and DOP, tilt sensor readings, UTC and local time, and the distance
 * to the reference station. onCreateView inflates the layout once and hides the projected fields
 * without an open project. loadData refreshes every field whenever the host calls it. The title
 * gets "[A]" when dual location is enabled, pairing this page with the "[B]" page.
 */
package com.melvilor.device.gnssinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.SensorType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagSatelliteInfoListItem;
import com.melvilor.project.ProjectManager;

import app.survey.config.WorkMode;

public class GnssLocationDetailFragment extends CommonV4Fragment
{
	
	@Override
	public void loadData() 
	{
		if (null == rootView)
		{
			return;
		}
		
		LiveLocationCache liveLocationCache = LiveLocationCache.getInstance();
		
		tagSatelliteInfoListItem satelliteInfo = liveLocationCache.getSatelliteInfo();
		String sateliteNumber = "";
		// With satellite info present, each group with a positive locked count adds its letter and
		// count, joined by '+'. For example, 8 from getGpsInLock and 10 from getBdInLock with 25
		// in view give "G8+C10/25". When none are locked, the part before '/' becomes "0".
		if (null != satelliteInfo && satelliteInfo.getSatInView() > 0)
		{
			if (satelliteInfo.getGpsInLock() > 0)
				sateliteNumber = TextUtil.format2("G%d", satelliteInfo.getGpsInLock());
			if (satelliteInfo.getGlonassInLock() > 0)
				sateliteNumber += ((sateliteNumber.isEmpty() ? "" : "+") + TextUtil.format2("R%d", satelliteInfo.getGlonassInLock()));
			if (satelliteInfo.getBdInLock() > 0)
				sateliteNumber += ((sateliteNumber.isEmpty() ? "" : "+") +  TextUtil.format2("C%d", satelliteInfo.getBdInLock()));
			if (satelliteInfo.getGaileoInLock() > 0)
				sateliteNumber += ((sateliteNumber.isEmpty() ? "" : "+") +  TextUtil.format2("E%d", satelliteInfo.getGaileoInLock()));
			if (satelliteInfo.getQzssInLock() > 0)
				sateliteNumber += ((sateliteNumber.isEmpty() ? "" : "+") +  TextUtil.format2("Q%d", satelliteInfo.getQzssInLock()));
			if (satelliteInfo.getIgnssInLock() > 0)
				sateliteNumber += ((sateliteNumber.isEmpty() ? "" : "+") +  TextUtil.format2("I%d", satelliteInfo.getIgnssInLock()));
			if (sateliteNumber.isEmpty())
				sateliteNumber = "0";
			sateliteNumber = TextUtil.format2("%s/%d", sateliteNumber, satelliteInfo.getSatInView());
		}
		else if (liveLocationCache.getGgaSatInLock() > 0)
		{
			sateliteNumber = TextUtil.format2("%d", liveLocationCache.getGgaSatInLock());
		}

		setTextValue(R.id.editText_SolutionState, liveLocationCache.getSolutionDescription());
		// A non-empty count is wrapped in parentheses, e.g. "(G8+C10/25)".
		setTextValue(R.id.editText_SatelliteNum, sateliteNumber.length() > 0 ? String.format("(%s)", sateliteNumber) : sateliteNumber);
		
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		
		AngleFormat rAngleFormat = ProjectManager.getInstance().getAngleFormat();
		tagBLHCoord coordBlh = liveLocationCache.getBlhCoord();		
		setTextValue(R.id.editText_Longitude, rAngleFormat.formatDirected(coordBlh.getLongitude(), AngleFormat.AXIS_EAST_WEST));
		setTextValue(R.id.editText_Latitude, rAngleFormat.formatDirected(coordBlh.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
		setTextValue(R.id.editText_Altitude, TextUtil.formatDouble(unitType.fromMeters(coordBlh.getHeight())) + unitType.getSuffix());
		
		// Each projected component is shown minus liveLocationCache.offsetCoord, e.g. north
		// 1000.00 with offset 10.00 shows 990.00.
		tagNEhCoord coord = liveLocationCache.getNeCoord();
		setTextValue(R.id.editText_North, TextUtil.formatDouble(unitType.fromMeters(coord.getNorth() - liveLocationCache.offsetCoord.getNorth())) + unitType.getSuffix());
		setTextValue(R.id.editText_East, TextUtil.formatDouble(unitType.fromMeters(coord.getEast() - liveLocationCache.offsetCoord.getEast())) + unitType.getSuffix());
		setTextValue(R.id.editText_Height, TextUtil.formatDouble(unitType.fromMeters(coord.getHeight() - liveLocationCache.offsetCoord.getHeight())) + unitType.getSuffix());
		
		// Rounded up, so an age of 1.2 shows as 2.
		setTextValue(R.id.editText_DiffAge, TextUtil.formatDoubleAuto(Math.ceil(liveLocationCache.getAgeOfDiff()), true));
		// velocity in m/s shown as km/h
		setTextValue(R.id.editText_Speed, TextUtil.formatDouble(liveLocationCache.getVelocity() * 3.6));
		// Azimuth printed with two decimals directly, not through the project angle format that
		// the tilt fields use below.
		setTextValue(R.id.editText_Heading, TextUtil.format2("%.2f", liveLocationCache.getAzimuth()));
		
		// Values at or below 0.0001 m show "NA". The three DOP fields below are shown only when
		// getVrms passes the same threshold.
		setTextValue(R.id.editText_HRMS, liveLocationCache.getHrms() > 0.0001 ? TextUtil.formatDouble(unitType.fromMeters(liveLocationCache.getHrms())) + unitType.getSuffix() : "NA");
		setTextValue(R.id.editText_VRMS, liveLocationCache.getVrms() > 0.0001 ? TextUtil.formatDouble(unitType.fromMeters(liveLocationCache.getVrms())) + unitType.getSuffix() : "NA");
		setTextValue(R.id.editText_PDOP, liveLocationCache.getVrms() > 0.0001 ? TextUtil.formatDouble(liveLocationCache.getPdop()) : "NA");
		setTextValue(R.id.editText_HDOP, liveLocationCache.getVrms() > 0.0001 ? TextUtil.formatDouble(liveLocationCache.getHdop()) : "NA");
		setTextValue(R.id.editText_VDOP, liveLocationCache.getVrms() > 0.0001 ? TextUtil.formatDouble(liveLocationCache.getVdop()) : "NA");
		
		// Tilt angle is visible for sensor types whose value is at or above TYPE_SENSOR_BUBBLE;
		// tilt azimuth only at or above TYPE_SENSOR_INCLINE. Both texts are written regardless.
		setViewVisibility(R.id.editText_incline_angle, liveLocationCache.getSensorType().getValue() >= SensorType.TYPE_SENSOR_BUBBLE.getValue() ? View.VISIBLE : View.GONE);
		setViewVisibility(R.id.editText_project_azimuth, liveLocationCache.getSensorType().getValue() >= SensorType.TYPE_SENSOR_INCLINE.getValue() ? View.VISIBLE : View.GONE);
		
		AngleFormat rAngleFormatA = ProjectManager.getInstance().getAngleFormat();
		setTextValue(R.id.editText_incline_angle, rAngleFormatA.formatWithMode(liveLocationCache.getTiltAngle()));
		setTextValue(R.id.editText_project_azimuth, rAngleFormatA.formatWithMode(liveLocationCache.getTiltAzimuth()));
		
		tagDateTime dateTime = liveLocationCache.getDateTime();
		setTextValue(R.id.editText_UtcDateTime, 
				TextUtil.format2("%d-%02d-%02d %02d:%02d:%02d.%03d", 
						dateTime.getYear(), 
						dateTime.getMonth(), 
						dateTime.getDay(), 
						dateTime.getHour(),
						dateTime.getMinute(),
						dateTime.getSecond(),
						dateTime.getMillisecond() 
						));
		tagDateTime localDateTime = liveLocationCache.getLocalDateTime();
		setTextValue(R.id.editText_LocalDateTime, 
				TextUtil.format2("%d-%02d-%02d %02d:%02d:%02d.%03d", 
						localDateTime.getYear(), 
						localDateTime.getMonth(), 
						localDateTime.getDay(), 
						localDateTime.getHour(),
						localDateTime.getMinute(),
						localDateTime.getSecond(),
						localDateTime.getMillisecond() 
						));
		
		// Distance is shown only when a station exists and the device role is Rover; otherwise the
		// localized "none" string appears.
		setTextValue(R.id.editText_RefDistance, liveLocationCache.getRefStation() != null && DeviceManager.getInstance().rtkConfig.role == WorkMode.Rover ? TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(liveLocationCache.getRefStationDistance())), unitType.getSuffix()) : AppHelper.getStringById(R.string.string_none));
	}
	
	@Override
	public boolean isInputValid() 
	{
		return true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
		if (null != rootView)
		{
			return rootView;
		}

		rootView = inflater.inflate(R.layout.fragment_location_detail, container, false);
		
		bindViewPair(R.id.editText_North, R.id.editText_East);
		
		// Projected fields are hidden without an open project; loadData still writes them.
		if (!ProjectManager.getInstance().isProjectOpened())
		{
			setViewVisibility(R.id.editText_North, View.GONE);
			setViewVisibility(R.id.editText_East, View.GONE);
			setViewVisibility(R.id.editText_Height, View.GONE);	
		}
	
		return rootView;
	}

	@Override
	public String getTitle() 
	{
		return AppHelper.getStringById(R.string.title_gnss_info_detail) + (AppHelper.getConfig().isDualLocationEnabled() ? "[A]" : "");
	}
}
