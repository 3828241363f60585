/*
 * Shows the reference station the receiver works against: its ID, its corrected geodetic position,
 * its projected north/east/height, its time stamp and distance, and the power, correction format
 * and satellite values from DeviceManager.deviceInfo. onCreateView inflates the layout once and
 * decides from the data link and connect mode whether a base antenna applies. It then calls
 * setupControls, which shows or hides the antenna controls from that choice, so the antenna must
 * be chosen first. loadData redraws every field from LiveLocationCache, BaseCorrectConfig and
 * DeviceManager and may be called repeatedly. The antenna button opens SettingRoverAntennaActivity
 * through the host activity; the result comes back in onActivityResult, which updates the antenna,
 * saves AntennaConfig and redraws.
 */
package com.melvilor.device.gnssinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.data.SaveBasePointActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.SettingRoverAntennaActivity;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.BaseCorrectConfig;
import com.melvilor.software.settings.SystemConfig;

import app.survey.config.AntennaHeight;
import app.survey.config.AntennaType;
import app.survey.config.CoordRecord;
import app.survey.config.DataLinkType;
import app.survey.config.ReceiverConfig;
import app.survey.config.WorkMode;

public class GnssBaseDetailFragment extends CommonV4Fragment implements View.OnClickListener
{
	/**
	 * Base antenna taken from AntennaConfig in onCreateView, or null when the link gives no base
	 * antenna. Null hides the antenna button and the height text, drops the antenna reduction from
	 * the station height, and makes onActivityResult ignore results. onActivityResult changes this
	 * object in place and then calls AntennaConfig.save().
	 */
	private AntennaHeight antenna;

	public GnssBaseDetailFragment()
	{
		antenna = null;
	}

	/**
	 * Does nothing without an antenna. The type code, measured height and antenna description go
	 * out under the same keys onActivityResult reads back. The screen is started from the host
	 * activity, so the result reaches GnssStateActivity.onActivityResult, which forwards it here
	 * with the request code masked to 16 bits.
	 */
	private void startAntennaSettings()
	{
		if (null != antenna)
		{
			Intent intent_data = new Intent();
			intent_data.putExtra("AntennaMeasureType", antenna.getHeightType().getCode());
			intent_data.putExtra("AntennaMeasureHeight", antenna.getHeightValue());
			intent_data.putExtra("AntennaInfo", antenna.getAntenna().toString());
			
			intent_data.setClass(getActivity(), SettingRoverAntennaActivity.class);

			// onActivityResult matches this same request code; it fits within 16 bits, so the
			// host's masking leaves it unchanged.
			getActivity().startActivityForResult(intent_data, 0x000c9);							
		}			
	}		
	
	@Override
	public void loadData() 
	{
		// Guards calls from the host that arrive before onCreateView has inflated the layout.
		if (null == rootView)
		{
			return;
		}
		
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		
		LiveLocationCache liveLocationCache = LiveLocationCache.getInstance();
		tagGnssRefStationItem refStationItem = liveLocationCache.getRefStation();
		// With no reference station, every position field shows "?" and the optional device fields
		// and the button row are hidden. The antenna height is still shown, because it comes from
		// configuration and not from the station.
		if (null == refStationItem)
		{
			setTextValue(R.id.editText_BaseID, "?");
			setTextValue(R.id.editText_Longitude, "?");
			setTextValue(R.id.editText_Latitude, "?");
			setTextValue(R.id.editText_Altitude, "?");
			setTextValue(R.id.editText_North, "?");
			setTextValue(R.id.editText_East, "?");
			setTextValue(R.id.editText_Height, "?");
			setTextValue(R.id.textView_DateTime, "?");
			
			if (null != antenna)
			{
				double antenna_original_height = antenna.getHeightValue();
				double antenna_height = antenna.getCalculatedHeight();
				
				// Shown as the measured height plus the difference to the calculated height, then
				// the unit suffix. For example, measured 1.5 m and calculated 1.58 m give the
				// parts 1.5 and 0.08 joined by '+'. This branch formats the first part with
				// formatDoubleAuto, the station branch with formatDouble.
				setTextValue(R.id.textView_AntennaHeight, String.format("%s+%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(antenna_original_height), true), TextUtil.formatDouble(unitType.fromMeters(antenna_height - antenna_original_height)), unitType.getSuffix()));
			}
			setTextValue(R.id.editText_RefDistance, "?");			
			setViewVisibility(R.id.editText_BasePowerLevel, View.GONE);
			setViewVisibility(R.id.editText_BaseFormat, View.GONE);
			setViewVisibility(R.id.editText_BaseSatellite, View.GONE);
			
			setViewVisibility(R.id.linearLayout_Button, View.GONE);
		}
		else
		{
			setViewVisibility(R.id.linearLayout_Button, View.VISIBLE);
			
			setTextValue(R.id.editText_BaseID, refStationItem.getBaseId());
			
			AngleFormat rAngleFormat = ProjectManager.getInstance().getAngleFormat();
			
			// blh to nez
			tagBLHCoord baseOffset = BaseCorrectConfig.getInstance().correctOffset;
			// Each component of the received station position gets the BaseCorrectConfig offset
			// added before it is displayed and converted.
			tagBLHCoord coordBlh = new tagBLHCoord();
			coordBlh.setLatitude(refStationItem.getLatitude() + baseOffset.getLatitude());
			coordBlh.setLongitude(refStationItem.getLongitude() + baseOffset.getLongitude());
			// The received altitude is also reduced by the calculated antenna height. For example,
			// altitude 100.00 m, offset height 0.02 m and antenna 1.58 m give 98.44 m; without an
			// antenna only the offset applies.
			if (null != antenna)
			{
				coordBlh.setHeight(refStationItem.getAltitude() + baseOffset.getHeight() - antenna.getCalculatedHeight());				
			}
			else
			{	
				coordBlh.setHeight(refStationItem.getAltitude() + baseOffset.getHeight());
			}									
			
			setTextValue(R.id.editText_Longitude, rAngleFormat.formatDirected(coordBlh.getLongitude(), AngleFormat.AXIS_EAST_WEST));
			setTextValue(R.id.editText_Latitude, rAngleFormat.formatDirected(coordBlh.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
			setTextValue(R.id.editText_Altitude, TextUtil.formatDouble(unitType.fromMeters(coordBlh.getHeight())) + unitType.getSuffix());			
			
			// Projects the corrected, antenna-reduced position through the current coordinate
			// system, so north/east/height carry the same corrections as the BLH fields.
			tagNEhCoord coord = CoordSystemManager2.getInstance().blhToNeh(coordBlh.getLatitude(), coordBlh.getLongitude(), coordBlh.getHeight());
			setTextValue(R.id.editText_North, TextUtil.formatDouble(unitType.fromMeters(coord.getNorth())) + unitType.getSuffix());
			setTextValue(R.id.editText_East, TextUtil.formatDouble(unitType.fromMeters(coord.getEast())) + unitType.getSuffix());
			setTextValue(R.id.editText_Height, TextUtil.formatDouble(unitType.fromMeters(coord.getHeight())) + unitType.getSuffix());
			setTextValue(R.id.textView_DateTime, refStationItem.getDateTime().toString());
			
			if (null != antenna)
			{
				double antenna_original_height = antenna.getHeightValue();
				double antenna_height = antenna.getCalculatedHeight();
				
				setTextValue(R.id.textView_AntennaHeight, String.format("%s+%s%s", TextUtil.formatDouble(unitType.fromMeters(antenna_original_height)), TextUtil.formatDouble(unitType.fromMeters(antenna_height - antenna_original_height)), unitType.getSuffix()));
			}
			// Distance from LiveLocationCache, converted from meters like the other lengths.
			setTextValue(R.id.editText_RefDistance, String.format("%s%s",TextUtil.formatDouble(unitType.fromMeters(liveLocationCache.getRefStationDistance())), unitType.getSuffix()));
			
			// The text read from deviceInfo.heightSystem is shown as a power level. An empty
			// string leaves the view's visibility untouched, so it stays hidden only if an earlier
			// no-station pass hid it.
			String basePowerLevel = DeviceManager.getInstance().deviceInfo.heightSystem;
			if (basePowerLevel.length() > 0)
			{
				String basePowerLevelText = "";
				// "A|B" holds the levels of two batteries
				if (basePowerLevel.contains("|"))
				{
					String[] infos = basePowerLevel.split("\\|");
					
					// Missing parts become 0, so "80|45" shows "A: 80%|B: 45%" and "80|" shows "A:
					// 80%|B: 0%".
					int value0 = (null != infos && infos.length > 0) ? (NumberParser.parseInt(infos[0])) : 0;
					int value1 = (null != infos && infos.length > 1) ? (NumberParser.parseInt(infos[1])) : 0;
					
					basePowerLevelText = TextUtil.format2("A: %d%s|B: %d%s", value0, "%", value1, "%");
				}
				else
				{
					// Strips any '%' and then appends one, so both "75" and "75%" show "75%".
					basePowerLevelText = TextUtil.format2("%s%s", basePowerLevel.replace("%", ""), "%");
				}
				
				setViewVisibility(R.id.editText_BasePowerLevel, View.VISIBLE);				
				setTextValue(R.id.editText_BasePowerLevel, basePowerLevelText);
			}

			// The value from deviceInfo.minSatellites picks the correction format name. A negative
			// value leaves the view untouched, and values above 6 show an empty text in a visible
			// view.
			int baseDiffFormat = DeviceManager.getInstance().deviceInfo.minSatellites;
			if (baseDiffFormat >= 0)
			{
				setViewVisibility(R.id.editText_BaseFormat, View.VISIBLE);
				
				String string_format = baseDiffFormat == 0 ? "CMR" : 
					baseDiffFormat == 1 ? "CMR+" :  
					baseDiffFormat == 2 ? "SCMRx" : 
					baseDiffFormat == 3 ? "RTCM2.3" : 
					baseDiffFormat == 4 ? "RTCM3" : 
					baseDiffFormat == 5 ? "RTCM3.2" : 
					baseDiffFormat == 6 ? "RTD" : "";
				setTextValue(R.id.editText_BaseFormat, string_format);			
			}

			// Count from deviceInfo.maxSatellites. The text is always written, but the view is
			// visible only when the count is positive.
			int base_satellite_num = DeviceManager.getInstance().deviceInfo.maxSatellites;
			setViewVisibility(R.id.editText_BaseSatellite, base_satellite_num > 0 ? View.VISIBLE : View.GONE);
			
			setTextValue(R.id.editText_BaseSatellite, String.valueOf(base_satellite_num));
		}
	}
	
	/**
	 * Called once from onCreateView after antenna has been chosen, because the last two visibility
	 * calls depend on it.
	 */
	public void setupControls()
	{
		setClickListener(R.id.button_Save_Base, this);
		setClickListener(R.id.button_BaseAntennaParam, this);
		
		CustomCheckButton autoSaveCheckButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_AutoSave);
		// The toggle starts from SystemConfig, and each change is written back and saved at once.
		autoSaveCheckButton.setChecked(SystemConfig.getInstance().isSaveBaseCoordinate());
		autoSaveCheckButton.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(Button buttonView, boolean isChecked)
			{
				SystemConfig.getInstance().setAutoSaveBaseCoordinate(isChecked);
				SystemConfig.getInstance().saveConfig();
			}
		});
		
		// Without an open project, the projected fields and the auto-save toggle are hidden;
		// loadData still writes text into the hidden fields.
		if (!ProjectManager.getInstance().isProjectOpened())
		{
			setViewVisibility(R.id.editText_North, View.GONE);
			setViewVisibility(R.id.editText_East, View.GONE);
			setViewVisibility(R.id.editText_Height, View.GONE);
			setViewVisibility(R.id.checkButton_AutoSave, View.GONE);
		}
		
		setViewVisibility(R.id.button_BaseAntennaParam, null != antenna ? View.VISIBLE : View.GONE);
		setViewVisibility(R.id.textView_AntennaHeight, null != antenna ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public boolean isInputValid() 
	{
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only the antenna screen's result is handled; a null intent or an absent antenna leaves
		// everything as it was.
		if (0x000c9 == requestCode)
		{
			if (null == data)
			{
				return;
			}
			
			if (null != antenna)
			{
				if (null != antenna)
				{
					// Falls back to Upright and 0.0 when the extras are absent.
					antenna.setHeightType(AntennaType.fromCode(data.getIntExtra("AntennaMeasureType", AntennaType.Upright.getCode())));
					antenna.setHeightValue(data.getDoubleExtra("AntennaMeasureHeight", 0.0f));					
				}

				// The antenna description is parsed back from the string form sent by
				// startAntennaSettings.
				CoordRecord coordRecord = new CoordRecord();
				coordRecord.parse(data.getStringExtra("AntennaInfo"));
				antenna.setAntenna(coordRecord);
				// Persists the changed antenna, then redraws so the height text and the derived
				// coordinates use the new values.
				AntennaConfig.getInstance().save();
				
				loadData();
			}
		}		
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
		// Returns the cached view when the pager asks again, which keeps the earlier antenna
		// choice and listeners.
		if (null != rootView)
		{
			return rootView;
		}

		rootView = inflater.inflate(R.layout.fragment_base_detail, container, false);
		
		ReceiverConfig receiverConfig = DeviceManager.getInstance().rtkConfig.linkSettings;
		// A rover on a network link or on an external source gets no antenna for the listed
		// connect modes. Every other case, including roles other than Rover, uses the configured
		// base antenna.
		if (receiverConfig.workMode == DataLinkType.Network 
				&& DeviceManager.getInstance().rtkConfig.role == WorkMode.Rover)
		{
			ConnectMode connectMode = receiverConfig.baseSettings.connectMode;
			if (connectMode == ConnectMode.CMCC_HI_TARGET || connectMode == ConnectMode.CMCC_TERSUS || connectMode == ConnectMode.CMCC_TAIXUAN || connectMode == ConnectMode.KPL_KWAPPS)
			{
				// these services provide no base antenna
			}
			else
			{
				antenna = AntennaConfig.getInstance().getBaseInfoAntenna();
			}
		}
		else if (receiverConfig.workMode == DataLinkType.ExtendSource 
				&& DeviceManager.getInstance().rtkConfig.role == WorkMode.Rover)
		{
			ConnectMode connectMode = receiverConfig.ntripSettings.connectMode;
			if (connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_ALLY_NAV 
					|| connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_ALPHA 
					|| connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_STONEX 
					|| connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_PING_GIS 
					|| connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_TERSUS 
					|| connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_TAIXUAN 
					|| connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_COLUD_MAP 
					|| connectMode == ConnectMode.CORS_CONNECT_MODE_KPL
					|| connectMode == ConnectMode.CORS_CONNECT_MODE_NTRIP_JIEBO 
					)
			{
				// these services provide no base antenna
			}
			else
			{
				antenna = AntennaConfig.getInstance().getBaseInfoAntenna();
			}
		}
		else
		{
			antenna = AntennaConfig.getInstance().getBaseInfoAntenna();
		}
		
		bindViewPair(R.id.editText_North, R.id.editText_East);
		
		setupControls();	
	
		return rootView;
	}

	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.title_gnss_info_base);
	}

	@Override
	public void onClick(View v)
	{		
		if (v.getId() == R.id.button_Save_Base)
		{
			// Saving opens only when a station is present. SaveBasePointActivity.editingPoint is a
			// static field and is set to null before the launch.
			if (null != LiveLocationCache.getInstance().getRefStation())
			{
				Intent intent = new Intent();
				SaveBasePointActivity.editingPoint = null;
				
				intent.setClass(getActivity(), SaveBasePointActivity.class);
				startActivity(intent);
			}
		}
		else if (v.getId() == R.id.button_BaseAntennaParam)
		{
			startAntennaSettings();
		}	
	}
}
