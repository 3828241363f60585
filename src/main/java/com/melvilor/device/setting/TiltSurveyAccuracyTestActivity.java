/*
 * Runs a tilt-survey accuracy test. The OK button resets state and raises m_bMeasuring. After
 * that, each DisconnectEvent that arrives while measuring samples a record from LiveLocationCache.
 * The record is kept only if the tilt state, a tilt angle of at least 10°, the chosen interval and
 * a per-quadrant azimuth quota all allow it, and each kept record refreshes the result panels.
 * Collection ends when the chosen count is reached or Stop is pressed; stopSurvey then drops the
 * chosen percentage of records farthest from the mean, plots the points and refreshes the results.
 * The handler pushes status text and the record count to the timer view, and finish is refused
 * while the progress panel shows.
 */
package com.melvilor.device.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomSurveyTitle;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.CustomTimerView;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandParseType;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceTypeEnum;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.connect.DeviceConnectActivity;
import com.melvilor.device.gnssinfo.GnssStateActivity;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.project.ProjectDetailsActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.DrawCoordPointView;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.GnssSurveyRecord;

import app.device.link.ConnectListener;
import app.survey.config.WorkMode;
import app.event.DisconnectEvent;
import app.event.ShowEvent;

import java.util.ArrayList;
import java.util.List;

public class TiltSurveyAccuracyTestActivity extends CommonEventBaseActivity implements OnClickListener
{
	//正在测量倾斜精度
	private boolean                 m_bMeasuring = false;
	
	/**
	 * Records accepted in the current run. startSurvey clears it, the DisconnectEvent handler
	 * appends to it, and stopSurvey trims it in place, so after a stop it holds only the kept
	 * records.
	 */
	private List<GnssSurveyRecord>	m_listGnssSurveyRecord	= new ArrayList<>();

	//象限计数
	private int						m_nDirectionQuadrant1	= 0;
	/**
	 * Together with m_nDirectionQuadrant1, these count accepted records whose azimuth fell in
	 * [90,180), [180,270) and every other value. startSurvey resets them, and they are capped by
	 * the quotas derived from the chosen count.
	 */
	private int						m_nDirectionQuadrant2	= 0;
	private int						m_nDirectionQuadrant3	= 0;
	private int						m_nDirectionQuadrant4	= 0;

	//Handle
	private Handler					handler					= new Handler()
															{
																@Override
																public void handleMessage(Message msg)
																{
																	// Bound to the main thread's looper because the
																	// field is created with the activity. what 0 carries
																	// SolutionState text and a StateColor for the timer
																	// prompt; what 1 sets the timer's progress to the
																	// record count as it stands when the message is
																	// handled.
																	switch (msg.what)
																	{
																	case 0:
																	{
																		String stringText = msg.getData().getString("SolutionState");
																		CustomTimerView customTimerView = (CustomTimerView) findViewById(R.id.timerView);
																		customTimerView.setTextColor(msg.getData().getInt("StateColor"));
																		customTimerView.setPromptTextString(stringText);
																	}
																	break;
																	case 1:
																	{
																		CustomTimerView customTimerView = (CustomTimerView) findViewById(R.id.timerView);
																		customTimerView.setPosValue( m_listGnssSurveyRecord.size() );
																	}
																	default:
																		break;
																	}
																}
															};

	//更新结果
	private void updateResult()
	{
		// With no records the extreme seeds below would be shown as results, so nothing is
		// updated.
		if (m_listGnssSurveyRecord.size() < 1)
		{
			return;
		}

		CustomTextViewListLayout customTextViewListLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);
		customTextViewListLayout.setVisibility(View.VISIBLE);
		customTextViewListLayout.clearValues();

		// Seeds lie far outside any expected coordinate, so the first record replaces them.
		double fMinNorth = 10000000000d;
		double fMaxNorth = -10000000000d;
		double fMinEast = 10000000000d;
		double fMaxEast = -10000000000d;
		double fMinHeight = 10000000000d;
		double fMaxHeight = -10000000000d;
		double fSumNorth = 0;
		double fSumEast = 0;
		double fSumHeight = 0;
		double fMaxInclinedAngle = -10000000000d;
		for (int i = 0; i < m_listGnssSurveyRecord.size(); i++)
		{
			tagNEhCoord coord = m_listGnssSurveyRecord.get(i).getNeCoord();

			fMinNorth = Math.min(fMinNorth, coord.getNorth());
			fMinEast = Math.min(fMinEast, coord.getEast());
			fMinHeight = Math.min(fMinHeight, coord.getHeight());

			fMaxNorth = Math.max(fMaxNorth, coord.getNorth());
			fMaxEast = Math.max(fMaxEast, coord.getEast());
			fMaxHeight = Math.max(fMaxHeight, coord.getHeight());

			// The mean is built by adding each value divided by the count, e.g. north values 10.0
			// and 10.2 over two records give 5.0 + 5.1 = 10.1.
			fSumNorth += coord.getNorth() / m_listGnssSurveyRecord.size();
			fSumEast += coord.getEast() / m_listGnssSurveyRecord.size();
			fSumHeight += coord.getHeight() / m_listGnssSurveyRecord.size();

			fMaxInclinedAngle = Math.max(fMaxInclinedAngle,  m_listGnssSurveyRecord.get(i).getTiltAngle());
		}

		double fMaxPlaneError = 0.0;
		double fMaxHeightError = 0.0;
		for (int i = 0; i < m_listGnssSurveyRecord.size(); i++)
		{
			tagNEhCoord coord = m_listGnssSurveyRecord.get(i).getNeCoord();

			// Plane error is the horizontal distance from the mean, ignoring height; height error
			// below is the vertical offset alone. Both are kept as maxima over all records.
			double viewMaxPlaneError = Math.sqrt((fSumNorth - coord.getNorth()) * (fSumNorth - coord.getNorth()) + (fSumEast - coord.getEast()) * (fSumEast - coord.getEast()));
			fMaxPlaneError = Math.max(fMaxPlaneError, viewMaxPlaneError);

			double viewMaxHeightError = Math.abs(fSumHeight - coord.getHeight());
			fMaxHeightError = Math.max(fMaxHeightError, viewMaxHeightError);
		}

		int nPlaneErrorColor = 0xFF000000;
		int nHeightErrorColor = 0xFF000000;
		// The limit is 0.03 m, shown ×1000 as mm, so a 31.00mm spread turns red while 30.00mm
		// stays black.
		if (fMaxPlaneError > 0.03)
		{
			nPlaneErrorColor = 0xFFFF0000;
		}
		if (fMaxHeightError > 0.03)
		{
			nHeightErrorColor = 0xFFFF0000;
		}

		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
		customTextViewListLayout.addColoredTextView(getString(R.string.string_gps_control_point_plane_max), TextUtil.format2("%.2fmm", fMaxPlaneError * 1000), nPlaneErrorColor);
		customTextViewListLayout.addColoredTextView(getString(R.string.string_gps_control_point_height_max), TextUtil.format2("%.2fmm", fMaxHeightError * 1000), nHeightErrorColor);
		customTextViewListLayout.addTextView(getString(R.string.string_max_incline_angle), angleFormat.formatWithMode(fMaxInclinedAngle));

		// Coordinates are held in meters and converted to the project length unit only for
		// display.
		customTextViewListLayout.addTextView(getString(R.string.string_gps_control_point_min_north), TextUtil.format2("%s%s", TextUtil.formatDouble(ProjectManager.getInstance().getLengthUnit().fromMeters(fMinNorth)), ProjectManager.getInstance().getLengthUnit().getSuffix()));
		customTextViewListLayout.addTextView(getString(R.string.string_gps_control_point_max_north), TextUtil.format2("%s%s", TextUtil.formatDouble(ProjectManager.getInstance().getLengthUnit().fromMeters(fMaxNorth)), ProjectManager.getInstance().getLengthUnit().getSuffix()));
		customTextViewListLayout.addTextView(getString(R.string.string_gps_control_point_min_east), TextUtil.format2("%s%s", TextUtil.formatDouble(ProjectManager.getInstance().getLengthUnit().fromMeters(fMinEast)), ProjectManager.getInstance().getLengthUnit().getSuffix()));
		customTextViewListLayout.addTextView(getString(R.string.string_gps_control_point_max_east), TextUtil.format2("%s%s", TextUtil.formatDouble(ProjectManager.getInstance().getLengthUnit().fromMeters(fMaxEast)), ProjectManager.getInstance().getLengthUnit().getSuffix()));
		customTextViewListLayout.addTextView(getString(R.string.string_gps_control_point_min_height), TextUtil.format2("%s%s", TextUtil.formatDouble(ProjectManager.getInstance().getLengthUnit().fromMeters(fMinHeight)), ProjectManager.getInstance().getLengthUnit().getSuffix()));
		customTextViewListLayout.addTextView(getString(R.string.string_gps_control_point_max_height), TextUtil.format2("%s%s", TextUtil.formatDouble(ProjectManager.getInstance().getLengthUnit().fromMeters(fMaxHeight)), ProjectManager.getInstance().getLengthUnit().getSuffix()));

		// The record panel repeats the two error maxima, then shows quadrant progress as
		// accepted/quota.
		customTextViewListLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Record);
		customTextViewListLayout.clearValues();
		customTextViewListLayout.addColoredTextView(getString(R.string.string_gps_control_point_plane_max), TextUtil.format2("%.2fmm", fMaxPlaneError * 1000), nPlaneErrorColor);
		customTextViewListLayout.addColoredTextView(getString(R.string.string_gps_control_point_height_max), TextUtil.format2("%.2fmm", fMaxHeightError * 1000), nHeightErrorColor);

		int nRecordCount = getIntValueById(R.id.layoutSelectEdit_Count);
		// The chosen count is split across four quadrants so that the quotas add up to it: 60
		// gives 15/15/15/15 and 10 gives 3/3/2/2, with remainders going to the lower quadrants
		// first. The same formula caps collection in the DisconnectEvent handler, so both must
		// stay in step.
		int nQuaradant1Count = (nRecordCount + 3) / 4;
		int nQuaradant2Count = (nRecordCount + 2) / 4;
		int nQuaradant3Count = (nRecordCount + 1) / 4;
		int nQuaradant4Count = (nRecordCount + 0) / 4;
		customTextViewListLayout.addColoredDoubleTextView("0°~90°", TextUtil.format2("%d/%d", m_nDirectionQuadrant1, nQuaradant1Count), 0xFF0000FF, 
				"90°~180°", TextUtil.format2("%d/%d", m_nDirectionQuadrant2, nQuaradant2Count), 0xFF0000FF);
		customTextViewListLayout.addColoredDoubleTextView("180°~270°", TextUtil.format2("%d/%d", m_nDirectionQuadrant3, nQuaradant3Count), 0xFF0000FF, 
				"270°~360°", TextUtil.format2("%d/%d", m_nDirectionQuadrant4, nQuaradant4Count), 0xFF0000FF);
	}

	/**
	 * 初始化视图组件
	 */
	private void initViews()
	{
		//添加监听器
		setClickListenerById(R.id.linearLayout_Antenna, this);
		// Binds each clickable control to onClick. This runs from onCreate and again after each
		// configuration change, because setContentView replaces every view.
		setClickListenerById(R.id.button_Calibration, this);
		setClickListenerById(R.id.linearLayout_sate, this);
		setClickListenerById(R.id.linearLayout_rms, this);
		setClickListenerById(R.id.linearLayout_state_age, this);
		setClickListenerById(R.id.button_Stop, this);
		setClickListenerById(R.id.button_OK, this);
		setClickListenerById(R.id.button_Back, this);
		
		CustomTextViewLayoutSelectEdit customTextViewLayoutSelectEdit = (CustomTextViewLayoutSelectEdit) findViewById(R.id.layoutSelectEdit_Count);
		// Record count choices. The value caps collection, sets the timer maximum and drives the
		// quadrant quotas.
		customTextViewLayoutSelectEdit.addValueArray(new String[]{"10", "20", "30", "60", "90", "120"});
		customTextViewLayoutSelectEdit.acceptText("60");

		customTextViewLayoutSelectEdit = (CustomTextViewLayoutSelectEdit) findViewById(R.id.layoutSelectEdit_Interval);
		// Minimum spacing between accepted records, compared in seconds against record timestamps.
		customTextViewLayoutSelectEdit.addValueArray(new String[]{"0.2", "0.5", "1", "2", "5", "10"});
		customTextViewLayoutSelectEdit.acceptText("1");

		customTextViewLayoutSelectEdit = (CustomTextViewLayoutSelectEdit) findViewById(R.id.layoutSelectEdit_Exclusion);
		// Percentage of records to drop in stopSurvey, applied with integer division over the
		// record count.
		customTextViewLayoutSelectEdit.addValueArray(new String[]{"0", "2", "3", "5", "8", "10"});
		customTextViewLayoutSelectEdit.acceptText("0");

		// 显示天线高
		if (AppHelper.getConfig().isAntennaTypeDisplayed())
		{
			// With type display on, shows the entered height and the height type label; otherwise
			// shows the entered height plus the difference to the calculated height.
			// onActivityResult repeats this so the label stays current after the antenna screen
			// returns.
			setTextById(
					R.id.textView_AntennaValue,
					TextUtil.format2("%s%s[%s]",
							TextUtil.formatDoubleAuto(ProjectManager.getInstance().getLengthUnit().fromMeters(AntennaConfig.getInstance().getHeightValue()), true), ProjectManager.getInstance().getLengthUnit().getSuffix(),
							AntennaConfig.getInstance().getHeightType().getLabel()));
		} else
		{
			setTextById(
					R.id.textView_AntennaValue,
					TextUtil.format2("%s+%s%s",
							TextUtil.formatDoubleAuto(ProjectManager.getInstance().getLengthUnit().fromMeters(AntennaConfig.getInstance().getHeightValue()), true),
							TextUtil.formatDouble(ProjectManager.getInstance().getLengthUnit().fromMeters(AntennaConfig.getInstance().getCalculatedHeight() - AntennaConfig.getInstance().getHeightValue())), ProjectManager.getInstance().getLengthUnit().getSuffix()));
		}
		
		// 支持倾斜校准的设备才显示校准按钮
		if (CommandType.TYPE_COMMAND_TERSUS == DeviceCommand.getInstance().getCommandType()
			|| CommandType.TYPE_COMMAND_NMEA_GIM_MINI == DeviceCommand.getInstance().getCommandType()
			|| CommandType.TYPE_COMMAND_GEO == DeviceCommand.getInstance().getCommandType()
			|| CommandType.TYPE_COMMAND_ZX == DeviceCommand.getInstance().getCommandType()
			|| CommandType.TYPE_COMMAND_TX == DeviceCommand.getInstance().getCommandType()
			|| (CommandType.TYPE_COMMAND_HI_TARGET == DeviceCommand.getInstance().getCommandType() && AppHelper.getConfig() == AppId.APP_ID_SURVEY_MERIDIAN)
			|| CommandType.TYPE_COMMAND_ALPHA == DeviceCommand.getInstance().getCommandType()
			|| CommandType.TYPE_COMMAND_SINGULAR == DeviceCommand.getInstance().getCommandType()
			|| CommandType.TYPE_COMMAND_SINGULAR_P2 == DeviceCommand.getInstance().getCommandType()
			|| CommandType.TYPE_COMMAND_GOOD_SURVEY == DeviceCommand.getInstance().getCommandType()
			|| CommandType.TYPE_COMMAND_GOOD_SURVEY_K6 == DeviceCommand.getInstance().getCommandType()
			|| CommandType.TYPE_COMMAND_GUOQING == DeviceCommand.getInstance().getCommandType()
			|| CommandType.TYPE_COMMAND_ALPHA == DeviceCommand.getInstance().getCommandType())
        {
			// The calibration button appears only for the listed command types, and
			// TYPE_COMMAND_HI_TARGET qualifies only when the app config equals
			// APP_ID_SURVEY_MERIDIAN.
			setVisibilityById(R.id.button_Calibration,View.VISIBLE);
		}
	}

	/**
	 * Starts a run only when the coordinate system is usable and the live tilt state allows it.
	 * Each failed check opens the screen that can correct it and leaves m_bMeasuring false.
	 */
	private void startSurvey()
	{
		// A coordinate system of type RTCM with invalid parameters sends the user to project
		// details in edit mode instead of measuring.
		if (ProjectManager.getInstance().getUseCoordSystemType() == SystemType.SYSTEM_TYPE_RTCM && !CoordSystemManager2.getInstance().getCoordinateSystemParameter().isValid())
		{
			Intent intent = new Intent(TiltSurveyAccuracyTestActivity.this, ProjectDetailsActivity.class);
			intent.putExtra("CoordinateSystemEdit", true);
			startActivity(intent);
			return;
		}
		//设置天线高
		if (DeviceManager.getInstance().getParseType() == CommandParseType.PARSE_TYPE_SINGULAR)
		{
			if (DeviceManager.getInstance().getTiltSensorType() == DeviceTypeEnum.TYPE_POLE)
			{
				// For PARSE_TYPE_SINGULAR with a pole tilt sensor, the antenna height settings are
				// queued as device commands and sending starts. This happens before the tilt
				// check, so the commands go out even if that check stops the start.
				ArrayList<CommandItem> listCommand = DeviceCommand.getInstance().getHeightItems(AntennaConfig.getInstance().getPhaseCenterLabel(), AntennaConfig.getInstance().getHeightValue(), AntennaConfig.getInstance().getCalculatedHeight());
				NtripCommandSender.getInstance().addCommands(listCommand);
				NtripCommandSender.getInstance().startSending();
			}
		}
		
		//倾斜状态不满足测量条件
		if ((LiveLocationCache.getInstance().getTiltState() & 0x405) > 0)
		{
			// Any set bit of mask 0x405 in the live tilt state opens tilt initialisation and
			// returns without measuring.
			FunctionDispatcher.getInstance().startTiltInitActivity();
			return;
		}
		
		
		//开始测量
        setVisibilityById(R.id.linearLayout_Progress, View.VISIBLE);
        CustomTimerView timerView = ((CustomTimerView) findViewById(R.id.timerView));
		// The timer counts accepted records up to the chosen count; the handler's what 1 message
		// advances it.
		timerView.setMaxValue(getIntValueById(R.id.layoutSelectEdit_Count));
		timerView.setPosValue(0);
		timerView.setMode(0);
    	
		setVisibilityById(R.id.linearLayout_Result,View.GONE);
		setVisibilityById(R.id.linearLayout_Map,View.GONE);
		
    	// Records and quadrant counters are reset before m_bMeasuring is raised, so the event
    	// handler never sees counts from an earlier run.
    	m_listGnssSurveyRecord.clear();
    	m_nDirectionQuadrant1 = 0;
    	m_nDirectionQuadrant2 = 0;
    	m_nDirectionQuadrant3 = 0;
    	m_nDirectionQuadrant4 = 0;
    	
    	CustomTextViewListLayout customTextViewListLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Record);
    	// The record panel stays disabled while measuring and is re-enabled in stopSurvey.
    	customTextViewListLayout.setEnabled(false);
		customTextViewListLayout.clearValues();
    	
		m_bMeasuring = true;
	}
	
	/**
	 * nCurrent is passed as the CurrentItem extra to pick the GNSS state page (4 from the
	 * satellite row, 0 from the rms row). Without a successful link, the connect screen opens
	 * instead.
	 */
	private void openGnssOrConnect(int nCurrent)
	{
		if (ConnectListener.ConnectState.SUCCESS == DeviceLinkManager.getInstance().getConnectState())
		{
			Intent intent = new Intent(TiltSurveyAccuracyTestActivity.this, GnssStateActivity.class);
			intent.putExtra("CurrentItem", nCurrent);
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(TiltSurveyAccuracyTestActivity.this, DeviceConnectActivity.class);
			startActivity(intent);
		}
	}
	
	private void openSettingsOrConnect()
	{
		Intent intent;
    	// Settings open only over a successful non-LOCAL link, and the screen follows rtkConfig's
    	// role. A role other than Static, Base or Rover, or no usable link, opens the connect
    	// screen.
    	if (ConnectListener.ConnectState.SUCCESS == DeviceLinkManager.getInstance().getConnectState() && DeviceLinkType.LOCAL != DeviceLinkManager.getInstance().getConnectionType())
    	{
    		if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Static)
    		{
        		intent = new Intent(TiltSurveyAccuracyTestActivity.this, StaticSettingActivity.class);
        		startActivity(intent);
    		}
    		else if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Base)
    		{
        		intent = new Intent(TiltSurveyAccuracyTestActivity.this, BaseModeSettingActivity.class);
        		startActivity(intent);
    		}
    		else if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Rover)
    		{
        		intent = new Intent(TiltSurveyAccuracyTestActivity.this, RoverModeSettingActivity.class);
        		startActivity(intent);
    		}
    		else
    	    {
    	    	intent = new Intent(TiltSurveyAccuracyTestActivity.this, DeviceConnectActivity.class);
    	    	startActivity(intent);
    	    }
    	}
    	else
    	{
    		intent = new Intent(TiltSurveyAccuracyTestActivity.this, DeviceConnectActivity.class);
    		startActivity(intent);
    	}
	}
	
	/**
	 * 停止测试
	 */
	private void stopSurvey()
	{
		//隐藏进度
        setVisibilityById(R.id.linearLayout_Progress, View.GONE);
		
		// Clearing the flag stops the event handler from adding records. Hiding the progress panel
		// just above lets finish close the activity again.
		m_bMeasuring = false;
		((CustomTextViewListLayout) findViewById(R.id.linearLayout_Record)).setEnabled(true);
		
		setTextById(R.id.button_OK, getString(R.string.button_re_start));
		
		// With fewer than two records there is no map and no exclusion, and whatever updateResult
		// last showed stays.
		if (m_listGnssSurveyRecord.size() < 2)
		{
			return;
		}
		setVisibilityById(R.id.linearLayout_Map, View.VISIBLE);
		
		//排除精度差的点
		int nExclusionSize = getIntValueById(R.id.layoutSelectEdit_Exclusion) * m_listGnssSurveyRecord.size() / 100;
		ArrayList<tagNEhCoord> listPointData = new ArrayList<tagNEhCoord>();
		tagNEhCoord averageCoord = new tagNEhCoord();
		double fSumNorth = 0;
		double fSumEast = 0;
		double fSumHeight = 0;
		for (int i = 0; i < m_listGnssSurveyRecord.size(); i++)
		{
			tagNEhCoord coord = m_listGnssSurveyRecord.get(i).getNeCoord();
			// listPointData and averageCoord are built from every record before exclusion. The map
			// therefore plots all collected points around their overall mean, while updateResult
			// later uses only the kept records.
			listPointData.add(coord);

			fSumNorth += coord.getNorth() / m_listGnssSurveyRecord.size();
			fSumEast += coord.getEast() / m_listGnssSurveyRecord.size();
			fSumHeight += coord.getHeight() / m_listGnssSurveyRecord.size();
		}
		averageCoord.setNorth(fSumNorth);
		averageCoord.setEast(fSumEast);
		averageCoord.setHeight(fSumHeight);

		if (nExclusionSize > 0)
		{
			List<Integer> listExclusionIndex = new ArrayList<Integer>();
			List<Double> listDistance = new ArrayList<Double>();

			// 按到平均点的距离从小到大排序
			for (int i = 0; i < m_listGnssSurveyRecord.size(); i++)
			{
				tagNEhCoord coord = m_listGnssSurveyRecord.get(i).getNeCoord();

				// This distance is 3D and includes height, unlike the plane error in updateResult.
				double dDistance = Math.sqrt((fSumNorth - coord.getNorth()) * (fSumNorth - coord.getNorth()) + (fSumEast - coord.getEast()) * (fSumEast - coord.getEast()) + (fSumHeight - coord.getHeight())
						* (fSumHeight - coord.getHeight()));
				boolean bAdd = false;
				// Insertion keeps listDistance ascending, with listExclusionIndex holding the
				// matching record indices. A distance equal to an existing one goes after it
				// because the test is strict.
				for (int j = 0; j < listDistance.size(); j++)
				{
					if (listDistance.get(j) > dDistance)
					{
						listDistance.add(j, dDistance);
						listExclusionIndex.add(j, i);
						bAdd = true;
						break;
					}
				}
				if (!bAdd)
				{
					listDistance.add(dDistance);
					listExclusionIndex.add(i);
				}
			}
			
			// Removes entries from the far end until only the size − nExclusionSize closest
			// indices remain, e.g. 60 records with 3 excluded keeps 57.
			while (listExclusionIndex.size() > 0 && listExclusionIndex.size() > m_listGnssSurveyRecord.size() - nExclusionSize)
			{
				listExclusionIndex.remove(listExclusionIndex.size() - 1);
			}
			
			// Walks backwards so the indices still to be checked keep pointing at the same
			// records. contains(i) boxes i, so it tests whether that index value was kept.
			for (int i = m_listGnssSurveyRecord.size() - 1; i >= 0; i--)
			{
				if (!listExclusionIndex.contains(i))
				{
					m_listGnssSurveyRecord.remove(i);
				}
			}
		}
		
		DrawCoordPointView drawCoordPointView = (DrawCoordPointView) findViewById(R.id.view_DrawPanel);
		drawCoordPointView.setCenterCoord(averageCoord);
		drawCoordPointView.setPointDatas(listPointData);
		// The plot uses the same 0.03 limit as the error colouring in updateResult.
		drawCoordPointView.setLimitValue(0.03);
		drawCoordPointView.invalidate();
		
		updateResult();
	}
	
	@Override
	public void finish()
	{
		// While the progress panel is visible, i.e. during a run, finish does nothing, so
		// button_Back and any other finish call cannot leave mid-run. stopSurvey hides the panel.
		View view = (View) findViewById(R.id.linearLayout_Progress);
		if (null != view && view.getVisibility() == View.VISIBLE)
		{
			return;
		}
		
		super.finish();
	}

	/**
	 * 返回监听消息
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            返回码
	 * @param data
	 *            意图数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Matches when the low 16 bits of the request code equal 1421, then refreshes the antenna
		// label with the same formatting as initViews. Other results go to the base class.
		if (1421 == (0xFFFF & requestCode))
		{
			// 显示天线高
			if (AppHelper.getConfig().isAntennaTypeDisplayed())
			{
				setTextById(
						R.id.textView_AntennaValue,
						TextUtil.format2("%s%s[%s]",
								TextUtil.formatDoubleAuto(ProjectManager.getInstance().getLengthUnit().fromMeters(AntennaConfig.getInstance().getHeightValue()), true), ProjectManager.getInstance().getLengthUnit().getSuffix(),
								AntennaConfig.getInstance().getHeightType().getLabel()));
			} else
			{
				setTextById(
						R.id.textView_AntennaValue,
						TextUtil.format2("%s+%s%s",
								TextUtil.formatDoubleAuto(ProjectManager.getInstance().getLengthUnit().fromMeters(AntennaConfig.getInstance().getHeightValue()), true),
								TextUtil.formatDouble(ProjectManager.getInstance().getLengthUnit().fromMeters(AntennaConfig.getInstance().getCalculatedHeight() - AntennaConfig.getInstance().getHeightValue())), ProjectManager.getInstance().getLengthUnit()
										.getSuffix()));
			}
		} else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_OK:
			startSurvey();
			break;
		//停止测试
		case R.id.button_Stop:
			stopSurvey();
			break;
		case R.id.button_Back:
			finish();
			break;

		//第一行,卫星状态
		case R.id.linearLayout_sate:
		{
			openGnssOrConnect(4);
		}
		break;
		//第一行,定位状态
		case R.id.linearLayout_rms:
		{
			openGnssOrConnect(0);
		}
		break;
		//第一行,电台状态
		case R.id.linearLayout_state_age:
		{
			openSettingsOrConnect();
		}
		break;

		//第二行,显示天线高
		case R.id.linearLayout_Antenna:
		{
			FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING.getId());
		}
		break;
		
		case R.id.button_Calibration:
			// Calibration needs INS sensor mode; otherwise the prompt resource is passed to
			// clearTextById and nothing opens.
			if (SensorMode.MODE_SENSOR_INS != SystemConfig.getInstance().getCoordinateSensorMode())
			{
				clearTextById(R.string.string_prompt_sensor_measurements_not_exist);
				return;
			}

			// FMI and POLE sensors share one calibration screen, and tilt sensor types not listed
			// here open nothing.
			if (DeviceManager.getInstance().getTiltSensorType() == DeviceTypeEnum.TYPE_FMI 
				|| DeviceManager.getInstance().getTiltSensorType() == DeviceTypeEnum.TYPE_POLE)
	    	{
				Intent intent = new Intent(AppHelper.appContext, TiltSurveyCalibrationActivity_ZX.class);
				startActivity(intent);
	    	}
			else if (DeviceManager.getInstance().getTiltSensorType() == DeviceTypeEnum.TYPE_UNICORE)
	    	{
				Intent intent = new Intent(AppHelper.appContext, TiltSurveyCalibrationActivity_Unicore.class);
				startActivity(intent);
				return;
	    	}
			else if (DeviceManager.getInstance().getTiltSensorType() == DeviceTypeEnum.TYPE_TERSUS)
	    	{
				Intent intent = new Intent(AppHelper.appContext, TiltSurveyCalibrationActivity_Tersus.class);
				startActivity(intent);
				return;
	    	}
			else if (DeviceManager.getInstance().getTiltSensorType() == DeviceTypeEnum.TYPE_GEO)
	    	{
				Intent intent = new Intent(AppHelper.appContext, TiltSurveyCalibrationActivity.class);
				startActivity(intent);
				return;
	    	}
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Reapplies the chosen language, then re-inflates and rebinds the layout. The records,
		// quadrant counters and m_bMeasuring survive, but the new views start from their layout
		// state, so result panels stay blank until updateResult or stopSurvey runs again.
		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		setContentView(R.layout.activity_tilt_survey_accuracy_test);
		
		initViews();
	}
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.activity_tilt_survey_accuracy_test);

		initViews();
		
		//改变传感器为INS模式
		if (SensorMode.MODE_SENSOR_INS != SystemConfig.getInstance().getCoordinateSensorMode())
		{
			// The test runs in INS sensor mode, the same mode onClick requires before opening
			// calibration.
			FunctionDispatcher.getInstance().applySensorMode(SensorMode.MODE_SENSOR_INS);
		}
		
		DeviceLinkManager.getInstance().setSaveEnabled(true);
		DeviceLinkManager.getInstance().resumeNmea();
    }
	
	/**
	 * 
	 * @param event
	 * 更新标题栏电量显示
	 */
	public void onEventMainThread(ShowEvent event)
	{
		// Refreshes the title's power display whenever a ShowEvent arrives.
		CustomSurveyTitle customActivityTitle = (CustomSurveyTitle) findViewById(R.id.customActivityTitle);
		customActivityTitle.updatePowerView();
	}
	
	/**
	 * 更新状态,测量中时采集倾斜记录
	 * @param event
	 */
	public void onEventMainThread(DisconnectEvent event)
	{
		// Each DisconnectEvent refreshes the title status. Only while m_bMeasuring is set does it
		// also show live tilt and azimuth and try to add a record.
		if (null == event)
			return;
		
		//0.更新连接状态
		CustomSurveyTitle customActivityTitle = (CustomSurveyTitle) findViewById(R.id.customActivityTitle);
		customActivityTitle.updateStatusInfo();
		
		if (!m_bMeasuring)
		{
			return;
		}
		
		// Uses the system angle format here, while updateResult uses the project's.
		AngleFormat angleFormat = SystemConfig.getInstance().getAngleFormatType();
		
		//2.显示倾斜角和方位角
		setTextById(R.id.linearLayout_InclineAngle, angleFormat.formatWithMode( LiveLocationCache.getInstance().getTiltAngle()));
		setTextById(R.id.linearLayout_AzimuthAngle, angleFormat.formatWithMode( LiveLocationCache.getInstance().getAzimuth()));
		
		//3.获取测量记录
		GnssSurveyRecord gnssSurveyRecord = LiveLocationCache.getInstance().buildSnapshot();
		// Without a snapshot there is nothing to judge on this event.
		if (null == gnssSurveyRecord)
			return;

		Message message = new Message();
		Bundle bundle = new Bundle();
		message.what = 0;
		
		//倾斜状态不可用
		if (gnssSurveyRecord.getTiltState() != 0 && (gnssSurveyRecord.getTiltState() & 0x02) <= 0)
		{
			bundle.putString("SolutionState", LiveLocationCache.getInstance().getSolutionDescription());
			bundle.putInt("StateColor", 0xFFFF0000);
			message.setData(bundle);
			handler.sendMessage(message);
			return;
		}
		
		//倾斜角小于10度
		if (gnssSurveyRecord.getTiltAngle() < 10)
		{
			// Samples tilted less than 10° are rejected with a red prompt naming the limit.
			bundle.putString("SolutionState",
					TextUtil.format2("%s(%s<10°)", gnssSurveyRecord.getSolutionDescription(), getString(R.string.textview_inclined_angle)));
			bundle.putInt("StateColor", 0xFFFF0000);
			message.setData(bundle);
			handler.sendMessage(message);
			return;
		}
		
		// The prompt turns black only here, and the interval and quadrant checks below can still
		// reject the sample.
		bundle.putString("SolutionState", LiveLocationCache.getInstance().getSolutionDescription());
		bundle.putInt("StateColor", 0xFF000000);
		message.setData(bundle);
		handler.sendMessage(message);
		
		//间隔时间
		if (m_listGnssSurveyRecord.size() > 0)
		{
			tagDateTime dateTime = gnssSurveyRecord.getDateTime();
			// Times are seconds of day with milliseconds. When the new time is earlier than the
			// last record's, it is moved to the next day, e.g. last 23:59:59.5 (86399.5) and new
			// 00:00:00.5 (0.5 + 86400) give 1.0 s.
			double dStartTime = dateTime.getHour() * 3600 + dateTime.getMinute() * 60 + dateTime.getSecond() + 0.001 * dateTime.getMillisecond();

			dateTime = m_listGnssSurveyRecord.get(m_listGnssSurveyRecord.size() - 1).getDateTime();
			double dEndTime = dateTime.getHour() * 3600 + dateTime.getMinute() * 60 + dateTime.getSecond() + 0.001 * dateTime.getMillisecond();

			if (dStartTime < dEndTime)
			{
				dStartTime += 24 * 3600;
			}

			// Samples closer than the chosen interval to the last accepted record are skipped; the
			// first record of a run skips this check.
			if ((dStartTime - dEndTime) < getDoubleValueById(R.id.layoutSelectEdit_Interval))
			{
				return;
			}
		}
		
		//象限限制
		int nRecordCount = getIntValueById(R.id.layoutSelectEdit_Count);
		// Same split as updateResult. A sample whose quadrant is already full is dropped, so a run
		// can only reach its count by covering all four directions.
		int nQuaradant1Count = (nRecordCount + 3) / 4;
		int nQuaradant2Count = (nRecordCount + 2) / 4;
		int nQuaradant3Count = (nRecordCount + 1) / 4;
		int nQuaradant4Count = (nRecordCount + 0) / 4;
		// [0,90), [90,180) and [180,270) each have a branch; any other azimuth, including 360,
		// negative values or NaN, counts toward the fourth quadrant.
		double dDirection = gnssSurveyRecord.getAzimuth();
		if (dDirection >= 0 && dDirection < 90)
		{
			if (m_nDirectionQuadrant1 >= nQuaradant1Count)
				return;
			m_nDirectionQuadrant1++;
		}
		else if (dDirection >= 90 && dDirection < 180)
		{
			if (m_nDirectionQuadrant2 >= nQuaradant2Count)
				return;
			m_nDirectionQuadrant2++;
		}
		else if (dDirection >= 180 && dDirection < 270)
		{
			if (m_nDirectionQuadrant3 >= nQuaradant3Count)
				return;
			m_nDirectionQuadrant3++;
		}
		else
		{
			if (m_nDirectionQuadrant4 >= nQuaradant4Count)
				return;
			m_nDirectionQuadrant4++;
		}
		
		//添加记录
		m_listGnssSurveyRecord.add(gnssSurveyRecord);
		// The record is added first, so the timer message and updateResult both see the new count.
		// Because the quotas sum to the chosen count, reaching it means every quadrant is full,
		// and stopSurvey then ends the run.
		handler.sendEmptyMessage(1);
		
		updateResult();
		
		//达到数量, 自动结束
		if (m_listGnssSurveyRecord.size() >= getIntValueById(R.id.layoutSelectEdit_Count))
			stopSurvey();
	}
}
