/*
 * Lets the user set up an offset-point correction: pick or measure a first point and a second
 * point, fix an orientation angle from one of three sources, compute the result, and store it in
 * the shared OffsetPointCorrectConfig. All edits go to a private PointPairRecord that is loaded
 * from that config in onCreate and copied back only on OK or on confirming the prompt in finish.
 * The orientation selector decides which source feeds the angle: position 0 uses the heading in
 * LiveLocationCache, position 1 uses the azimuth between ReferenceLocation and LiveLocationCache,
 * and position 2 uses the phone compass. Picked points come back through onActivityResult, where
 * the request code tells which point was chosen. Event-bus handlers and the sensor listener keep
 * the live baseline and heading labels current while the screen is open.
 */
package com.melvilor.setting.correct;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomInfoView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.ConnectionManager;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.connect.DeviceSettingConnectActivity;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.ReferenceLocation;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.settings.AssistDeviceConnectConfig;
import com.melvilor.software.settings.OffsetPointCorrectConfig;
import com.melvilor.software.settings.PointPairRecord;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.CompassSensorListener;
import com.melvilor.survey.MainCadStakeoutActivity_Map;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.DisplayItemType;
import com.melvilor.survey.record.GnssSurveyRecord;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.TextPointSurveyActivity;
import com.melvilor.splash.MenuType;

import app.event.CompletionEvent;
import app.event.DisconnectEvent;

import java.util.ArrayList;

public class OffsetPointCorrectCalculateActivity extends CommonEventBaseActivity implements OnClickListener {
	/**
	 * Working copy of the correction. name/pointA hold the first point, remark/pointB the second,
	 * flags the orientation position and azimuthOffset the angle. It is compared with the saved
	 * config to decide whether anything needs saving.
	 */
	private PointPairRecord offsetData = new PointPairRecord();
	
	private double sensorHeading = 0.0f;
	/**
	 * Created once, on the first resume, and kept for the life of the activity. onPause
	 * unregisters it and each onResume registers it again.
	 */
	private CompassSensorListener headingSensor = null;
	/**
	 * Builds the compass listener the first time it is called with bEnable true. After that, every
	 * call registers the existing listener with the magnetic, accelerometer and orientation
	 * sensors. A call with bEnable false before any listener exists does nothing, and a later call
	 * with false still registers the existing listener.
	 */
	private void registerHeadingSensor(boolean bEnable)
	{
		if (null == headingSensor && bEnable)
		{
			headingSensor = new CompassSensorListener(this, new CompassSensorListener.HeadingListener() 
			{
				// Time of the last accepted sample, kept per listener instance, for the throttle
				// below.
				private long lastUpdateTime = 0;
				@Override
				public void onHeadingChanged(float roll, float heading, float pitch) 
				{
					// Drops samples that arrive less than 50 ms after the last accepted one, so
					// sensorHeading and the label change at most about 20 times a second.
					if (System.currentTimeMillis() - lastUpdateTime < 50)
					{
						return;
					}
					
					lastUpdateTime = System.currentTimeMillis();
					float fHeading = 0.0f;
					// Folds a reading at or above 360 back into range by subtracting 360 once. For
					// example, 365.0 becomes 5.0, while 720.0 would become 360.0.
					if (heading >= 360.0f)
					{
						fHeading = heading - 360.0f;
					}					
					else
					{
						fHeading = heading;
					}					
					
					sensorHeading = fHeading;
					
					// The heading label is shared with the other orientation sources, so the
					// compass writes it only while position 2 is selected. For positions 0 and 1
					// it is written by updateResultViews and the DisconnectEvent handler.
					if (((CustomTextViewLayoutSelect)findViewById(R.id.linearLayout_OrientationType)).getSelectedId() == 2)
					{
						AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
						setTextById(R.id.textView_Heading, TextUtil.format2("%s:%s", getString(R.string.label_point_detail_heading), angleFormat.formatWithMode(sensorHeading)));
					}
				}
			});
		}
		
		// Registration runs on every call, including every resume after the first, because onPause
		// removes the listener from all sensors.
		if (null != headingSensor)
		{
			SensorManager mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			
			Sensor sensorMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			Sensor sensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			Sensor sensorOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			
			mSensorManager.registerListener(headingSensor, sensorMagnetic, SensorManager.SENSOR_DELAY_NORMAL);
			mSensorManager.registerListener(headingSensor, sensorAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			mSensorManager.registerListener(headingSensor, sensorOrientation, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
		
	private void setupViews()
	{
		setClickListenerById(R.id.button_Clear, this);
		setClickListenerById(R.id.button_OK, this);
		setClickListenerById(R.id.button_Calculate, this);
		setClickListenerById(R.id.imageView_AngleRefresh, this);
		
		CustomTextViewLayoutSelect orientationtypeselect = (CustomTextViewLayoutSelect)findViewById(R.id.linearLayout_OrientationType);
		// The three labels are added in this order, so positions 0, 1 and 2 match the case values
		// used in refreshAngle, calculateOffset and onActivityResult.
		orientationtypeselect.clearItems();
		orientationtypeselect.addLabel(getString(R.string.string_orientation_type_0));
		orientationtypeselect.addLabel(getString(R.string.string_orientation_type_1));
		orientationtypeselect.addLabel(getString(R.string.string_orientation_type_2));
		orientationtypeselect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
			
			@Override
			public void onItemSelected(View v, String strTag, int position) {
				// The assist-device row is shown only for position 1, which reads the
				// ReferenceLocation. The baseline-length label is shown for positions 0 and 1, the
				// two that have a baseline.
				setVisibilityById(R.id.linearLayout_AssistDevice, (position == 1) ? View.VISIBLE : View.GONE);
				setVisibilityById(R.id.textView_BaselineLength, (position == 0 || position == 1) ? View.VISIBLE : View.GONE);
				
				// Moving to a different orientation source than the one stored in offsetData.flags
				// clears both points and the result, because an angle taken from another source no
				// longer applies. Re-selecting the stored position keeps the data.
				if (position != offsetData.flags)
				{
					offsetData.reset();
					updateResultViews();
				}
			}
		});
		
		((CustomTextViewListLayout)findViewById(R.id.listLayout_AssistDevice)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OffsetPointCorrectCalculateActivity.this, DeviceSettingConnectActivity.class);
		        // The request code only tells onActivityResult to redraw the assist-device
		        // summary, whatever result comes back.
		        startActivityForResult(intent, R.id.listLayout_AssistDevice);
			}
		});
		
		ArrayList<Integer> infoItemList = new ArrayList<Integer>();
		infoItemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_SOLUTION_STATUS.getCode());
		infoItemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_ELEVATION.getCode());
		infoItemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_NORTH.getCode());
		infoItemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_ASSIST_EAST.getCode());

		((CustomInfoView)findViewById(R.id.custom_display_info_view)).setItems(infoItemList);
		
		//起点组件
		CustomTextViewListLayout gnssPointView = (CustomTextViewListLayout)findViewById(R.id.linearLayout_GnssPoint);
		// The first-point row has three ways to get a point: tap to pick from the point library,
		// the location icon to measure one now, and the second icon to pick on the map. All three
		// use R.id.linearLayout_GnssPoint as the request code, and onActivityResult routes on it.
		gnssPointView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentPointLibraryActivity = new Intent();
				intentPointLibraryActivity.putExtra("PointLibraryMode", PointMode.MODE_SELECT_SURVEY_POINT.getValue());
				intentPointLibraryActivity.setClass(OffsetPointCorrectCalculateActivity.this, PointLibraryActivityV2.class);
				startActivityForResult(intentPointLibraryActivity, R.id.linearLayout_GnssPoint);
			}
		});
		gnssPointView.setFuncBackground(R.drawable.icon_location);
		gnssPointView.setOnFuncClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When checkOverTime returns true, no survey screen is opened.
				if (DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TEXT))
				{
					return;
				}
				
				Intent intent = new Intent();
				intent.putExtra("ReturnSurveyPoint", true);
				// Only the first-point measurement passes the OffsetCorrect extra. The second
				// point is measured without it.
				intent.putExtra("OffsetCorrect", true);
				intent.putExtra("SavePointPrompt", true);
				intent.setClass(OffsetPointCorrectCalculateActivity.this, TextPointSurveyActivity.class);
				startActivityForResult(intent, R.id.linearLayout_GnssPoint);
			}
		});	
		gnssPointView.setFunc2Background(R.drawable.icon_menu_select_point);
		gnssPointView.setOnFunc2ClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentMapActivity = new Intent();
				intentMapActivity.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_POINT.getCode());
				intentMapActivity.setClass(OffsetPointCorrectCalculateActivity.this, MainCadStakeoutActivity_Map.class);
				startActivityForResult(intentMapActivity, R.id.linearLayout_GnssPoint);
			}
		});
		
		//参考点组建
		CustomTextViewListLayout targetPointView = (CustomTextViewListLayout)findViewById(R.id.linearLayout_TargetPoint);
		// Mirrors the first-point row, but results come back under R.id.linearLayout_TargetPoint
		// and fill remark/pointB instead.
		targetPointView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentPointLibraryActivity = new Intent();
				intentPointLibraryActivity.putExtra("PointLibraryMode", PointMode.MODE_SELECT_SURVEY_POINT.getValue());
				intentPointLibraryActivity.setClass(OffsetPointCorrectCalculateActivity.this, PointLibraryActivityV2.class);
				startActivityForResult(intentPointLibraryActivity, R.id.linearLayout_TargetPoint);
			}
		});
		targetPointView.setFuncBackground(R.drawable.icon_location);
		targetPointView.setOnFuncClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TEXT))
				{
					return;
				}
				
				Intent intent = new Intent();
				intent.putExtra("ReturnSurveyPoint", true);
				intent.putExtra("SavePointPrompt", true);
				intent.setClass(OffsetPointCorrectCalculateActivity.this, TextPointSurveyActivity.class);
				startActivityForResult(intent, R.id.linearLayout_TargetPoint);
			}
		});	
		targetPointView.setFunc2Background(R.drawable.icon_menu_select_point);
		targetPointView.setOnFunc2ClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentMapActivity = new Intent();
				intentMapActivity.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_POINT.getCode());
				intentMapActivity.setClass(OffsetPointCorrectCalculateActivity.this, MainCadStakeoutActivity_Map.class);
				startActivityForResult(intentMapActivity, R.id.linearLayout_TargetPoint);
			}
		});
		
		((CustomTextViewListLayout)findViewById(R.id.linearLayout_Result)).clearValues();
	}

	/**
	 * Handles OK. When both points are set it recomputes first, and a failed computation keeps the
	 * screen open with the prompt shown by calculateOffset. When either point is missing it skips
	 * the computation and saves the current state as it is.
	 */
	private void saveAndExit()
	{
		// 有预期结果
		if (!(offsetData.name.isEmpty() && Math.abs(offsetData.pointA.getNorth()) + Math.abs(offsetData.pointA.getEast()) < 0.0001) &&
		    !(offsetData.remark.isEmpty() && Math.abs(offsetData.pointB.getNorth()) + Math.abs(offsetData.pointB.getEast()) < 0.0001))
		{
			// A false result here means the toast or prompt has already been shown, so the method
			// returns without saving or closing.
			if (!calculateOffset())
			{
				return;
			}
		}
		
		// Writes to file and project data only when the result differs from what is already saved,
		// so pressing OK with no changes causes no writes.
		if (!offsetData.equalsResult(OffsetPointCorrectConfig.getInstance()))
		{
			OffsetPointCorrectConfig.getInstance().copyFrom(offsetData);
			OffsetPointCorrectConfig.getInstance().saveToFile();
			OffsetPointCorrectConfig.getInstance().saveToProjectData();
		}
		
		// Result code 100 tells the caller a result was applied. The same code is used when the
		// exit prompt in finish is accepted.
		setResult(100);
		exitActivity();		
	}
	
	/**
	 * Handles the refresh icon by taking a fresh angle from the selected source. For positions 0
	 * and 1 it shows a toast and leaves the angle unchanged when there is no recent fix, or no
	 * valid reference location for position 1.
	 */
	private void refreshAngle()
	{
		switch (((CustomTextViewLayoutSelect)findViewById(R.id.linearLayout_OrientationType)).getSelectedId()) 
		{
			case 0:
				if (!LiveLocationCache.getInstance().isFixRecent())
				{
					AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_no_gnss_data));
					return;
				}
				
				// The GNSS heading in LiveLocationCache is used as the angle directly.
				offsetData.azimuthOffset = LiveLocationCache.getInstance().getHeading();
				break;

			case 1:
				if (!LiveLocationCache.getInstance().isFixRecent() || !ReferenceLocation.getInstance().isValid())
				{
					AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_no_gnss_data));
					return;
				}
				
				//计算方位角
				tagNEhCoord baseCoord = LiveLocationCache.getInstance().getNeCoord();				
				tagNEhCoord gnssCoord = ReferenceLocation.getInstance().getNeCoord();				
				// The angle is the result of NumberParser.calcAzimuth, with the ReferenceLocation
				// coordinates (gnssCoord) passed first and the LiveLocationCache coordinates
				// (baseCoord) second. The same argument order is used in onActivityResult and in
				// the label updates.
				offsetData.azimuthOffset = NumberParser.calcAzimuth(gnssCoord.getNorth(), gnssCoord.getEast(), baseCoord.getNorth(), baseCoord.getEast());
				break;

			case 2:
				offsetData.azimuthOffset = sensorHeading;
				break;
				
			default:
				break;
		}

		// Also runs on the default branch, where it just writes the unchanged angle back into the
		// field.
		setAngleValue(R.id.editText_Angle, offsetData.azimuthOffset);		
	}
	
	/**
	 * Checks that the selected source has data, stores the selected position in flags, checks that
	 * both points are set, and then runs PointPairRecord.recalculate. On success it fills the
	 * result list and returns true. Every failure shows a message and returns false without
	 * touching the result list. Position 2 needs no data check because the compass value is always
	 * present.
	 */
	private boolean calculateOffset()
	{
		CustomTextViewLayoutSelect orientationTypeLayoutSelect = (CustomTextViewLayoutSelect)findViewById(R.id.linearLayout_OrientationType);

		switch (orientationTypeLayoutSelect.getSelectedId()) {
			case 0:
				if (!LiveLocationCache.getInstance().isFixRecent())
				{
					AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_no_gnss_data));
					return false;
				}
				break;
			case 1:
				if (!LiveLocationCache.getInstance().isFixRecent() || !ReferenceLocation.getInstance().isValid())
				{
					AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_no_gnss_data));
					return false;
				}
				break;
			default:
				break;
		}
		
		// Stored before the point checks, so flags follows the selector even when the computation
		// then fails.
		offsetData.flags = orientationTypeLayoutSelect.getSelectedId();
		
		// 无预期结果
		if (offsetData.name.isEmpty() && Math.abs(offsetData.pointA.getNorth()) + Math.abs(offsetData.pointA.getEast()) < 0.0001)
		{
			// A point counts as missing when its name is empty and |N| + |E| < 0.0001. For
			// example, N = 0.00003 and E = -0.00005 give 0.00008, which counts as missing. A named
			// point at 0,0 counts as present.
			showPromptById(R.string.string_offset_point_calculate_fail);
			return false;
		}
		
		if (offsetData.remark.isEmpty() && Math.abs(offsetData.pointB.getNorth()) + Math.abs(offsetData.pointB.getEast()) < 0.0001)
		{
			showPromptById(R.string.string_offset_point_calculate_fail);
			return false;
		}
		
		// The result values come only from recalculate. This method just formats them for display.
		if (!offsetData.recalculate())
		{
			showPromptById(R.string.string_offset_point_calculate_fail);
			return false;
		}

		UnitType eUnitType = ProjectManager.getInstance().getLengthUnit();
		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

		// Shows the same four rows as the valid branch of updateResultViews, without the unit
		// suffix on the last two.
		CustomTextViewListLayout resultListViews = (CustomTextViewListLayout)findViewById(R.id.linearLayout_Result);
		resultListViews.clearValues();
		resultListViews.addTextView(getString(R.string.label_adjustment_time), offsetData.displayTime);
		resultListViews.addTextView(getString(R.string.string_offset_angle), angleFormat.formatWithMode(offsetData.distance));
		resultListViews.addTextView(getString(R.string.string_length), TextUtil.formatDouble(eUnitType.fromMeters(offsetData.angle)));
		resultListViews.addTextView(getString(R.string.label_height_diff), TextUtil.formatDouble(eUnitType.fromMeters(offsetData.heightDifference)));

		return true;
	}
	
	/**
	 * Closes the screen. The assist connection is dropped and disabled unless the saved config
	 * uses position 1 and is valid, because only that mode needs the assist device once the screen
	 * is gone. The check reads the saved config, not offsetData, so unsaved edits do not keep the
	 * link open.
	 */
	private void exitActivity()
	{
		if ((OffsetPointCorrectConfig.getInstance().flags != 1 || !OffsetPointCorrectConfig.getInstance().isValid()))
		{
			ConnectionManager.getInstance().disconnect();
			ConnectionManager.getInstance().setEnabled(false);
		}
		
		// Calls super.finish directly so the overridden finish, with its apply prompt, is not run
		// again.
		super.finish();
	}
	
	//刷新辅助设备
    private void refreshAssistDevice() {
        // Redraws the assist-device row from AssistDeviceConnectConfig according to its link type.
        // It shows the port name and baud, Bluetooth or Wi-Fi name and address, TCP/UDP address
        // and ports, the USB name, the debug file path, or the simulated position for demo types.
        // The row is cleared first, so each call replaces the previous content.
        CustomTextViewListLayout assistDeviceLayout = (CustomTextViewListLayout) findViewById(R.id.listLayout_AssistDevice);
        assistDeviceLayout.clearValues();

        switch (AssistDeviceConnectConfig.getInstance().getLinkerType()) {
            case COM:
            case COM_UBLOX_8P:
                assistDeviceLayout.setName(AssistDeviceConnectConfig.getInstance().getComName());
                assistDeviceLayout.addLabelTextView(1,
                        TextUtil.format2("%s:%d", getString(R.string.string_baud_rate), AssistDeviceConnectConfig.getInstance().getComBaud()),
                        "",
                        "",
                        "");
                break;
            case BLUETOOTH:
            case BLUETOOTH_CUSTOM:
            case BLUETOOTH_COM:
            case BLUETOOTH_LAICA:
            case BLUETOOTH_BLE:
            case BLUETOOTH_BLE_ALPHA:
            case BLUETOOTH_BLE_CUSTOM:
            case BLUETOOTH_BLE_GIM:
            case BLUETOOTH_BLE_GDM:
            case BLUETOOTH_ALPHA_BLE:
            case BLUETOOTH_BLE_FMI:
            case BLUETOOTH_ICEGPS_BLE:
            case BLUETOOTH_ALLY_NAV_BLE:
            case BLUETOOTH_QXWZ_SDK:
                // All Bluetooth link types share one inflated item layout showing device name and
                // address. The Wi-Fi branch below reuses that layout with a Wi-Fi icon.
                assistDeviceLayout.hideName();

                LayoutInflater inflater = LayoutInflater.from(this);
                View layoutView = inflater.inflate(R.layout.layout_gridview_bluetooth_item, null);

                ((TextView) layoutView.findViewById(R.id.textView_Name)).setText(AssistDeviceConnectConfig.getInstance().getBluetoothName());
                ((TextView) layoutView.findViewById(R.id.textView_Address)).setText(AssistDeviceConnectConfig.getInstance().getBluetoothAddress());

                assistDeviceLayout.addRowView(layoutView);
                break;
            case WIFI:
            case WIFI_ZX:
            case WIFI_GuoQing:
            case WIFI_ALPHA:
            case WIFI_QXWZ_SDK:
                assistDeviceLayout.hideName();

                LayoutInflater inflaterWIFI = LayoutInflater.from(this);
                View layoutViewWIFI = inflaterWIFI.inflate(R.layout.layout_gridview_bluetooth_item, null);

                ((TextView) layoutViewWIFI.findViewById(R.id.textView_Name)).setText(AssistDeviceConnectConfig.getInstance().getWifiName());
                ((TextView) layoutViewWIFI.findViewById(R.id.textView_Address)).setText(AssistDeviceConnectConfig.getInstance().getWifiAddress());
                ((ImageView) layoutViewWIFI.findViewById(R.id.imageView_Icon)).setImageResource(R.drawable.icon_wifi_signal);

                assistDeviceLayout.addRowView(layoutViewWIFI);
                break;
            case NETWORK_TCP:
                assistDeviceLayout.setName(AssistDeviceConnectConfig.getInstance().getTcpIp());
                assistDeviceLayout.addLabelTextView(1,
                        TextUtil.format2("%s:%d", getString(R.string.string_remote_port), AssistDeviceConnectConfig.getInstance().getTcpPort()),
                        "",
                        "",
                        "");
                break;
            case NETWORK_UDP:
                assistDeviceLayout.setName(AssistDeviceConnectConfig.getInstance().getUdpIp());
                assistDeviceLayout.addLabelTextView(2,
                        TextUtil.format2("%s:%d", getString(R.string.string_remote_rev_port), AssistDeviceConnectConfig.getInstance().getUdpRevPort()),
                        TextUtil.format2("%s:%d", getString(R.string.string_remote_send_port), AssistDeviceConnectConfig.getInstance().getUdpSendPort()),
                        "",
                        "");
                break;
            case WIFI_GEOMAX:
                assistDeviceLayout.setName(AssistDeviceConnectConfig.getInstance().getTcpIp());
                break;
            case USB:
                assistDeviceLayout.setName(AssistDeviceConnectConfig.getInstance().getUsbName());
                break;
            case DEBUG:
                assistDeviceLayout.addLabelTextView(1,
                        StorageUtils.toDisplayPath(AssistDeviceConnectConfig.getInstance().getDebugConfig()),
                        "",
                        "",
                        "");
                break;
            case DEMO:
            case DEMO_ZX:
            case DEMO_UNKNOWN:
            case DEMO_HEADING:
            case DEMO_SOUTH:
            case DEMO_QXWZ_SDK: {
                assistDeviceLayout.hideName();

                // The demo config is a comma-separated string read by index: 0 latitude, 1
                // longitude, 2 altitude, 3 heading, 4 speed and 5 fix type. Latitude, longitude
                // and heading are formatted as angles, and altitude and speed are converted from
                // meters.
                String strDemoGnssConfig = AssistDeviceConnectConfig.getInstance().getDemoDeviceConfig();
                StringSplitter stringSplitter = new StringSplitter();

                int nSplitCount = stringSplitter.split(strDemoGnssConfig, ",");

                AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
                UnitType eUnitType = ProjectManager.getInstance().getLengthUnit();

                // Any fix type other than single, DGPS, float or fixed is turned into
                // FIX_TYPE_NO_DATA, which the label chain below shows with the string_random text.
                FixType fixType = FixType.fromValue(stringSplitter.getInt(5));
                if (!(fixType == FixType.FIX_TYPE_GPS
                        || fixType == FixType.FIX_TYPE_DGPS
                        || fixType == FixType.FIX_TYPE_FRTK
                        || fixType == FixType.FIX_TYPE_FIXED)) {
                    fixType = FixType.FIX_TYPE_NO_DATA;
                }

                // The heading is read only when the string has more than three fields. Otherwise
                // it stays at -1.0, and any negative value is shown with the direction-random
                // label instead of an angle.
                double headingValue = -1.0;
                if (nSplitCount > 3) {
                    headingValue = stringSplitter.getDouble(3);
                }

                String fixTypeString =
                        fixType == FixType.FIX_TYPE_GPS ? AppHelper.getStringById(R.string.string_solution_single) :
                                fixType == FixType.FIX_TYPE_DGPS ? AppHelper.getStringById(R.string.string_solution_dgnss) :
                                        fixType == FixType.FIX_TYPE_FRTK ? AppHelper.getStringById(R.string.string_solution_float) :
                                                fixType == FixType.FIX_TYPE_FIXED ? AppHelper.getStringById(R.string.string_solution_fixed) :
                                                        AppHelper.getStringById(R.string.string_random);

                assistDeviceLayout.addLabelTextView(2,
                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_lat), angleFormat.formatWithDefaultDigits(stringSplitter.getDouble(0), AngleFormat.AXIS_NORTH_SOUTH, true)),
                        (headingValue < 0.0) ?
                                AppHelper.getStringById(R.string.string_direction_random) :
                                TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.label_point_detail_heading), angleFormat.formatDefault(headingValue, true)),
                        "",
                        ""
                );

                assistDeviceLayout.addLabelTextView(2,
                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_lon), angleFormat.formatWithDefaultDigits(stringSplitter.getDouble(1), AngleFormat.AXIS_EAST_WEST, true)),
                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.label_point_detail_speed), TextUtil.formatDouble(eUnitType.fromMeters(stringSplitter.getDouble(4)))),
                        "",
                        ""
                );

                assistDeviceLayout.addLabelTextView(2,
                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_alt), TextUtil.formatDouble(eUnitType.fromMeters(stringSplitter.getDouble(2)))),
                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.label_point_detail_solution_state), fixTypeString),
                        "",
                        ""
                );
            }
            break;
            case LOCAL:
            case COM_T8PRO:
            case COM_TF6762:
            case COM_T1:
            case LOCAL_T8PRO:
            case COM_LOVD:
            case LOCAL_SOUTH:
                // Local and built-in serial types show the transport label of the current
                // connection rather than a stored device name.
                assistDeviceLayout.setName(ConnectionManager.getInstance().getTransportType().getLabel());
                assistDeviceLayout.addTextView("", "");
                break;
            default:
                // Unknown link types get an empty name and one empty row, so stale content from a
                // previous call does not remain.
                assistDeviceLayout.setName("");
                assistDeviceLayout.addTextView("", "");
                break;
        }

    }

	/**
	 * Redraws the whole screen from offsetData and the live sources: the baseline and heading
	 * labels for positions 0 and 1, both point rows, the angle field and the result list. Position
	 * 2 gets no label update here because the compass listener writes that label.
	 */
	private void updateResultViews()
	{
		UnitType eUnitType = ProjectManager.getInstance().getLengthUnit();
		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

		CustomTextViewLayoutSelect orientationTypeLayoutSelect = (CustomTextViewLayoutSelect)findViewById(R.id.linearLayout_OrientationType);
		// When the source has no current data, both labels show "?" instead of stale numbers.
		if (orientationTypeLayoutSelect.getSelectedId() == 0)
		{
			if (LiveLocationCache.getInstance().isFixRecent())
			{
				setTextById(R.id.textView_BaselineLength, 
						TextUtil.format2("%s:%s", getString(R.string.label_point_detail_base_line_length), TextUtil.formatDouble(eUnitType.fromMeters(LiveLocationCache.getInstance().getBaseLength()))));
				setTextById(R.id.textView_Heading, 
						TextUtil.format2("%s:%s", getString(R.string.label_point_detail_heading), angleFormat.formatWithMode(LiveLocationCache.getInstance().getHeading())));
			}
			else
			{
				setTextById(R.id.textView_BaselineLength, 
						TextUtil.format2("%s:?", getString(R.string.label_point_detail_base_line_length)));
				setTextById(R.id.textView_Heading, 
						TextUtil.format2("%s:?", getString(R.string.label_point_detail_heading)));
			}
		}
		else if (orientationTypeLayoutSelect.getSelectedId() == 1)
		{
			if (LiveLocationCache.getInstance().isFixRecent() && ReferenceLocation.getInstance().isValid())
			{
				//计算基线长度
				tagNEhCoord baseCoord = LiveLocationCache.getInstance().getNeCoord();				
				tagNEhCoord gnssCoord = ReferenceLocation.getInstance().getNeCoord();
				// The baseline is the distance between the live and reference coordinates,
				// computed by NumberParser.calcDistance with its third argument set to true.
				double dBaseLineLength = NumberParser.calcDistance(baseCoord, gnssCoord, true);
				
				//计算方位角
				double BaseLineAngle = NumberParser.calcAzimuth(gnssCoord.getNorth(), gnssCoord.getEast(), baseCoord.getNorth(), baseCoord.getEast());				
				
				setTextById(R.id.textView_BaselineLength, 
						TextUtil.format2("%s:%s", getString(R.string.label_point_detail_base_line_length), TextUtil.formatDouble(eUnitType.fromMeters(dBaseLineLength))));

				setTextById(R.id.textView_Heading, 
						TextUtil.format2("%s:%s", getString(R.string.label_point_detail_heading), angleFormat.formatWithMode(BaseLineAngle)));
			}
			else
			{
				setTextById(R.id.textView_BaselineLength, 
						TextUtil.format2("%s:?", getString(R.string.label_point_detail_base_line_length)));
				setTextById(R.id.textView_Heading, 
						TextUtil.format2("%s:?", getString(R.string.label_point_detail_heading)));
			}
		}		

		CustomTextViewListLayout gnssPointView = (CustomTextViewListLayout)findViewById(R.id.linearLayout_GnssPoint);
		gnssPointView.clearValues();
		gnssPointView.setName(offsetData.name);
		// Same missing-point test as in calculateOffset. A missing point shows one empty row
		// instead of zero coordinates.
		if (offsetData.name.isEmpty() && Math.abs(offsetData.pointA.getNorth()) + Math.abs(offsetData.pointA.getEast()) < 0.0001)
		{
			gnssPointView.addTextView("", "");
		}
		else if (SystemConfig.getInstance().isDisplayNorthFirst())
		{
			// The north-first system setting only swaps the order of the N and E cells. Height is
			// always third, and all values are converted from meters to the project length unit.
			gnssPointView.addLabelTextView(3, 
					TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(eUnitType.fromMeters(offsetData.pointA.getNorth()))), 
					TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(eUnitType.fromMeters(offsetData.pointA.getEast()))),
					TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(eUnitType.fromMeters(offsetData.pointA.getHeight()))), "");
		}
		else
		{
			gnssPointView.addLabelTextView(3, 
					TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(eUnitType.fromMeters(offsetData.pointA.getEast()))),
					TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(eUnitType.fromMeters(offsetData.pointA.getNorth()))), 
					TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(eUnitType.fromMeters(offsetData.pointA.getHeight()))), "");
		}
		
		// The angle field always shows offsetData.azimuthOffset, so a newly chosen first point
		// replaces whatever the user typed there.
		setAngleValue(R.id.editText_Angle, offsetData.azimuthOffset);
		
		CustomTextViewListLayout targetPointView = (CustomTextViewListLayout)findViewById(R.id.linearLayout_TargetPoint);
		targetPointView.clearValues();
		targetPointView.setName(offsetData.remark);
		if (offsetData.remark.isEmpty() && Math.abs(offsetData.pointB.getNorth()) + Math.abs(offsetData.pointB.getEast()) < 0.0001)
		{
			targetPointView.addTextView("", "");
		}
		else if (SystemConfig.getInstance().isDisplayNorthFirst())
		{
			targetPointView.addLabelTextView(3, 
					TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(eUnitType.fromMeters(offsetData.pointB.getNorth()))),
					TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(eUnitType.fromMeters(offsetData.pointB.getEast()))), 
					TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(eUnitType.fromMeters(offsetData.pointB.getHeight()))), "");
		}
		else
		{
			targetPointView.addLabelTextView(3, 
					TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(eUnitType.fromMeters(offsetData.pointB.getEast()))),
					TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(eUnitType.fromMeters(offsetData.pointB.getNorth()))), 
					TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(eUnitType.fromMeters(offsetData.pointB.getHeight()))), "");
		}

		CustomTextViewListLayout resultListViews = (CustomTextViewListLayout)findViewById(R.id.linearLayout_Result);
		resultListViews.clearValues();
		// The result rows appear only when offsetData holds a valid result. After clearResult or
		// reset the list stays empty.
		if (offsetData.isValid())
		{
			resultListViews.addTextView(getString(R.string.label_adjustment_time), offsetData.displayTime);
			resultListViews.addTextView(getString(R.string.string_offset_angle), angleFormat.formatWithMode(offsetData.distance));
			resultListViews.addTextView(getString(R.string.string_length), TextUtil.formatDouble(eUnitType.fromMeters(offsetData.angle)) + eUnitType.getSuffix());
			resultListViews.addTextView(getString(R.string.label_height_diff), TextUtil.formatDouble(eUnitType.fromMeters(offsetData.heightDifference)) + eUnitType.getSuffix());
		}
	}

	/**
	 * Receives results from the assist-device screen and from the point pickers and survey
	 * screens. Results for the two point rows are used only when resultCode is 998 and an Intent
	 * is present. Anything else leaves offsetData untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Any return from the assist-device screen, including cancel, refreshes its summary.
		if (requestCode == R.id.listLayout_AssistDevice)
		{
			refreshAssistDevice();
			return;
		}
		
		if (resultCode == 998)
		{
			if (null == data)
			{
				return;
			}

			tagNEhCoord pointHeightFixOffset = null;
			tagNEhCoord Coord = null;
			String pointName = "";
			// An ObjectID of 0 or more means a point from the library, loaded by id. An id that no
			// longer resolves ends processing silently. A negative or absent id means the screen
			// sent raw PointNorth/PointEast/PointHeight extras and no name, each extra defaulting
			// to 0.0.
			long nPointID = data.getLongExtra("ObjectID", -1);
			if (nPointID >= 0L)
			{
				//从点库获取点坐标
				PointRecord3 point = ProjectDatabase.getInstance().getPoint(nPointID);
				if (null == point)
				{
					return;
				}

				pointName = point.name;

				Coord = point.getNehCoord();

				GnssSurveyRecord surveyRecord = point.surveyRecord; 
				// Library points with a survey record carry an offsetCoord, which is kept only so
				// it can be taken off the first point below.
				if (null != surveyRecord)
				{
					pointHeightFixOffset = surveyRecord.offsetCoord;
				}
			}
			else
			{
				//位置界面返回的为(N,E,H)
				Coord = new tagNEhCoord();
				Coord.setNorth(data.getDoubleExtra("PointNorth", 0.0));
				Coord.setEast(data.getDoubleExtra("PointEast", 0.0));
				Coord.setHeight(data.getDoubleExtra("PointHeight", 0.0));
			}
			
			// The request code, not the result, decides which point the coordinate fills.
			if (requestCode == R.id.linearLayout_GnssPoint)
			{
				offsetData.name = pointName;
				offsetData.pointA.copyFrom(Coord);

				//纠正坐标偏移
				if (null != pointHeightFixOffset)
				{
					// Subtracts the recorded offset axis by axis. For example, a stored N of
					// 1000.50 with an offset N of 0.30 gives pointA N = 1000.20. Only the first
					// point gets this correction. The second point is used as stored.
					offsetData.pointA.setNorth(offsetData.pointA.getNorth() - pointHeightFixOffset.getNorth());
					offsetData.pointA.setEast(offsetData.pointA.getEast() - pointHeightFixOffset.getEast());
					offsetData.pointA.setHeight(offsetData.pointA.getHeight() - pointHeightFixOffset.getHeight());
				}

				// A new first point resets the angle to 0 and then captures it from the selected
				// source. When that source has no data, the angle stays at 0.
				offsetData.azimuthOffset = 0.0;
				switch (((CustomTextViewLayoutSelect)findViewById(R.id.linearLayout_OrientationType)).getSelectedId()) 
				{
					case 0:
						if (LiveLocationCache.getInstance().isFixRecent())
						{
							offsetData.azimuthOffset = LiveLocationCache.getInstance().getHeading();
						}
						break;

					case 1:
						if (LiveLocationCache.getInstance().isFixRecent() && ReferenceLocation.getInstance().isValid())
						{
							//计算方位角
							tagNEhCoord baseCoord = LiveLocationCache.getInstance().getNeCoord();				
							tagNEhCoord gnssCoord = ReferenceLocation.getInstance().getNeCoord();				
							offsetData.azimuthOffset = NumberParser.calcAzimuth(gnssCoord.getNorth(), gnssCoord.getEast(), baseCoord.getNorth(), baseCoord.getEast());
						}
						break;

					case 2:
						offsetData.azimuthOffset = sensorHeading;
						break;
						
					default:
						break;
				}

				// Any stored result belonged to the old point, so it is dropped until Calculate or
				// OK runs again.
				offsetData.clearResult();

				updateResultViews();
			}
			else if (requestCode == R.id.linearLayout_TargetPoint)
			{
				// The second point's name is kept in remark. Raw coordinates from a survey screen
				// leave it empty, so the missing-point test then depends on the coordinates alone.
				offsetData.remark = pointName;
				offsetData.pointB.copyFrom(Coord);

				offsetData.clearResult();

				updateResultViews();
			}
		}
	}

	/**
	 * Runs on back navigation and on any other finish call. When offsetData has no valid result or
	 * matches the saved config, the screen closes at once. Otherwise a dialog asks whether to
	 * apply the result, saving and setting result 100 on apply, or closing without saving on the
	 * other button.
	 */
	@Override
	public void finish() 
	{
		if (offsetData.equalsResult(OffsetPointCorrectConfig.getInstance()) || !offsetData.isValid())
		{
			exitActivity();
			return;
		}
		
		// The final false argument is passed to MessageDialog's constructor. Both buttons end in
		// exitActivity, so the screen closes after either choice.
		MessageDialog dialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_apply_result, R.string.button_apply, R.string.button_no, false);
		dialog.setListener(new MessageDialog.OnButtonClickListener() {
			@Override
			public void onPositiveClick(View v, DialogInterface dialog, int which) 
			{
				OffsetPointCorrectConfig.getInstance().copyFrom(offsetData);
				OffsetPointCorrectConfig.getInstance().saveToFile();
				OffsetPointCorrectConfig.getInstance().saveToProjectData();
				
				setResult(100);
				
				exitActivity();
			}
			
			@Override
			public void onNegativeClick(View v, DialogInterface dialog, int which) 
			{
				exitActivity();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Calculate only computes and displays a result. Nothing is saved until OK or the prompt
		// in finish.
		switch (v.getId()) {		
		case R.id.button_OK:
			saveAndExit();
			break;

		case R.id.button_Calculate:
			calculateOffset();
			break;

		case R.id.button_Clear:
			// Clear wipes both points, the angle and the result in the working copy only. The
			// saved config stays as it was until OK.
			offsetData.reset();
			updateResultViews();
			break;
			
		case R.id.imageView_AngleRefresh:
			refreshAngle();
			break;
			
		default:
			break;
		}
	}

	/**
	 * Builds the views before loading data, so the selector listener and its labels exist when the
	 * stored position is selected.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculate_offset_point_correct);

		setupViews();

		// Loads the saved correction before selecting its position. If selectById notifies the
		// selector listener, the position then equals offsetData.flags and the loaded data is not
		// reset.
		offsetData.copyFrom(OffsetPointCorrectConfig.getInstance());
		
		((CustomTextViewLayoutSelect)findViewById(R.id.linearLayout_OrientationType)).selectById(offsetData.flags);
		
		updateResultViews();
		
		// The assist-device row is drawn from the saved link config, independent of offsetData.
		refreshAssistDevice();
	}

	/**
	 * On a disconnect event, re-reads the live sources so the baseline and heading labels for
	 * positions 0 and 1 switch to "?" or to current values. This repeats the first part of
	 * updateResultViews without touching the point rows or the result.
	 */
	public void onEventMainThread(DisconnectEvent event) {
		if (null == event) {
			return;
		}
		
		CustomTextViewLayoutSelect orientationTypeLayoutSelect = (CustomTextViewLayoutSelect)findViewById(R.id.linearLayout_OrientationType);
		if (orientationTypeLayoutSelect.getSelectedId() == 0)
		{
			if (LiveLocationCache.getInstance().isFixRecent())
			{
				UnitType eUnitType = ProjectManager.getInstance().getLengthUnit();
				AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
				
				setTextById(R.id.textView_BaselineLength, 
						TextUtil.format2("%s:%s", getString(R.string.label_point_detail_base_line_length), TextUtil.formatDouble(eUnitType.fromMeters(LiveLocationCache.getInstance().getBaseLength()))));
				setTextById(R.id.textView_Heading, 
						TextUtil.format2("%s:%s", getString(R.string.label_point_detail_heading), angleFormat.formatWithMode(LiveLocationCache.getInstance().getHeading())));
			}
			else
			{
				setTextById(R.id.textView_BaselineLength, 
						TextUtil.format2("%s:?", getString(R.string.label_point_detail_base_line_length)));
				setTextById(R.id.textView_Heading, 
						TextUtil.format2("%s:?", getString(R.string.label_point_detail_heading)));
			}
		}
		else if (orientationTypeLayoutSelect.getSelectedId() == 1)
		{
			if (LiveLocationCache.getInstance().isFixRecent() && ReferenceLocation.getInstance().isValid())
			{
				UnitType eUnitType = ProjectManager.getInstance().getLengthUnit();
				AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
				
				//计算基线长度
				tagNEhCoord baseCoord = LiveLocationCache.getInstance().getNeCoord();				
				tagNEhCoord gnssCoord = ReferenceLocation.getInstance().getNeCoord();
				double dBaseLineLength = NumberParser.calcDistance(baseCoord, gnssCoord, true);
				
				//计算方位角
				double BaseLineAngle = NumberParser.calcAzimuth(gnssCoord.getNorth(), gnssCoord.getEast(), baseCoord.getNorth(), baseCoord.getEast());				
				
				setTextById(R.id.textView_BaselineLength, 
						TextUtil.format2("%s:%s", getString(R.string.label_point_detail_base_line_length), TextUtil.formatDouble(eUnitType.fromMeters(dBaseLineLength))));

				setTextById(R.id.textView_Heading, 
						TextUtil.format2("%s:%s", getString(R.string.label_point_detail_heading), angleFormat.formatWithMode(BaseLineAngle)));
			}
			else
			{
				setTextById(R.id.textView_BaselineLength, 
						TextUtil.format2("%s:?", getString(R.string.label_point_detail_base_line_length)));
				setTextById(R.id.textView_Heading, 
						TextUtil.format2("%s:?", getString(R.string.label_point_detail_heading)));
			}
		}		
	}

	/**
	 * Unregisters the compass listener from all sensors while the screen is in the background. It
	 * stays allocated and is registered again in onResume.
	 */
	@Override
	public void onPause() 
	{
		if (null != headingSensor)
		{
			SensorManager mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			mSensorManager.unregisterListener(headingSensor);		
		}
		
		super.onPause();
	}

	/**
	 * Registers the compass listener, creating it on the first resume, before the base class
	 * resume runs.
	 */
	@Override
	public void onResume() 
	{
		registerHeadingSensor(true);
		
		super.onResume();
	}
	
	/**
	 * Redraws the assist-device info panel, which was set up in setupViews to show solution
	 * status, elevation, north and east, whenever a completion event arrives.
	 */
	public void onEventMainThread(CompletionEvent event)
	{
		if (null == event)
		{
			return;
		}
		
		((CustomInfoView)findViewById(R.id.custom_display_info_view)).invalidate();
	}
}
