/*
 * Shows the second location solution, read from the LocationSolution singleton rather than from
 * LiveLocationCache: solution state, satellite count, BLH and NEh coordinates, differential age,
 * accuracy, baseline and heading, and UTC and local time. onCreateView inflates the layout once
 * and hides the projected fields when no project is open. loadData then refreshes every field each
 * time the host calls it. The title gets "[B]" when dual location is enabled, and
 * GnssStateActivity adds this page only in that case.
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
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.LocationSolution;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.project.ProjectManager;

public class GnssLocation2DetailFragment extends CommonV4Fragment
{	
	@Override
	public void loadData() 
	{
		if (null == rootView)
		{
			return;
		}

		LocationSolution liveLocationCache = LocationSolution.getInstance();
		
		String sateliteNumber = "";	
		// Only the GGA count exists here. Zero leaves the field empty rather than "()"; 12 shows
		// "(12)".
		if (liveLocationCache.getGgaSatInLock() > 0)
		{
			sateliteNumber = TextUtil.format2("%d", liveLocationCache.getGgaSatInLock());
		}

		setTextValue(R.id.editText_SolutionState, liveLocationCache.getSolutionText());
		setTextValue(R.id.editText_SatelliteNum, sateliteNumber.length() > 0 ? String.format("(%s)", sateliteNumber) : sateliteNumber);
		
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		AngleFormat rAngleFormat = ProjectManager.getInstance().getAngleFormat();
		// Coordinates come straight from LocationSolution, without the offsetCoord subtraction
		// used on the main location page.
		tagBLHCoord coordBlh = liveLocationCache.getBLHCoord();		
		setTextValue(R.id.editText_Longitude, rAngleFormat.formatDirected(coordBlh.getLongitude(), AngleFormat.AXIS_EAST_WEST));
		setTextValue(R.id.editText_Latitude, rAngleFormat.formatDirected(coordBlh.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
		setTextValue(R.id.editText_Altitude, TextUtil.formatDouble(unitType.fromMeters(coordBlh.getHeight())) + unitType.getSuffix());
		
		tagNEhCoord coord = liveLocationCache.getNEhCoord();
		setTextValue(R.id.editText_North, TextUtil.formatDouble(unitType.fromMeters(coord.getNorth())) + unitType.getSuffix());
		setTextValue(R.id.editText_East, TextUtil.formatDouble(unitType.fromMeters(coord.getEast())) + unitType.getSuffix());
		setTextValue(R.id.editText_Height, TextUtil.formatDouble(unitType.fromMeters(coord.getHeight())) + unitType.getSuffix());
		
		// Rounded up to a whole number, so an age of 1.2 shows as 2.
		setTextValue(R.id.editText_DiffAge, TextUtil.formatDoubleAuto(Math.ceil(liveLocationCache.getAgeOfDiff()), true));
			
		// Values at or below 0.0001 m count as no estimate and show "NA".
		setTextValue(R.id.editText_HRMS, liveLocationCache.getHrms() > 0.0001 ? TextUtil.formatDouble(unitType.fromMeters(liveLocationCache.getHrms())) + unitType.getSuffix() : "NA");
		setTextValue(R.id.editText_VRMS, liveLocationCache.getVrms() > 0.0001 ? TextUtil.formatDouble(unitType.fromMeters(liveLocationCache.getVrms())) + unitType.getSuffix() : "NA");
		// Baseline length and heading come from LiveLocationCache, not from the second solution.
		setTextValue(R.id.editText_BaselineLength, TextUtil.formatDouble(unitType.fromMeters(LiveLocationCache.getInstance().getBaseLength())) + unitType.getSuffix());
		setTextValue(R.id.editText_Heading, ProjectManager.getInstance().getAngleFormat().formatWithMode(LiveLocationCache.getInstance().getHeading()));
		
		tagDateTime dateTime = liveLocationCache.getDateTime();
		// Fields are zero-padded; for example 9 h 5 min 3 s 7 ms shows as 09:05:03.007.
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

		rootView = inflater.inflate(R.layout.fragment_location2_detail, container, false);
		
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
		return AppHelper.getStringById(R.string.title_gnss_info_detail) + (AppHelper.getConfig().isDualLocationEnabled() ? "[B]" : "");
	}
}
