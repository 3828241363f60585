/*
 * Runs the pile-stakeout screen. It shows the current target pile, the distance and offsets to it,
 * and a start/finish/undo button that walks each pile through flag bits. Those bits and the pile's
 * settings are written to ProjectDatabase on every change. Location events trigger
 * SurveyManager.calculateStake, and refreshStakeoutInfo then reads the current point and stake
 * result from PilingStakeoutManager and rewrites every view. State lives in singletons, so this
 * activity must register as the FunctionDispatcher listener in onResume and clear that listener
 * and the coordinate transform in closeActivity.
 */
package com.melvilor.survey.piling;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.umeng.analytics.MobclickAgent;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCompass;
import com.melvilor.base.widget.CustomInfoView;
import com.melvilor.base.widget.CustomSurveyTitle;
import com.melvilor.base.widget.CustomToolMenu;
import com.melvilor.base.widget.CustomToolMenuHorizontal;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.CommandDeviceType;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.tps.command.TpsDeviceCommand;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PilingStakeoutConfig;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.setting.ShortcutManager;
import com.melvilor.software.settings.DisplayInfoService;
import com.melvilor.software.settings.PilingCorrectConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.splash.ProgramApplication;
import com.melvilor.survey.CompassSensorListener;
import com.melvilor.survey.DrawPanelView;
import com.melvilor.survey.ScreenClickMode;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.display.SurveyDisplayConfig;
import com.melvilor.survey.setting.SurveySettingActivity;

import app.cad.entity.EntityType;
import app.cad.entity.PointElement;
import app.cad.entity.PointEntity;
import app.event.DisconnectEvent;
import app.event.ShowEvent;
import app.map.MapTransform;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the FunctionDispatcher action listener while resumed, and as the click handler for the
 * start button, the two tool menus and the target and delta panels.
 */
public class MainPilingStakeoutActivity extends CommonEventBaseActivity implements View.OnClickListener, ToolMenuClickListener, FunctionDispatcher.FunctionActionListener
{
	/**
	 * 绘图面板对象
	 */
	private DrawPanelView			drawPanel							= null;

	/**
	 * 方向传感器监听器
	 */
	private CompassSensorListener	sensorListener;

	/**
	 * 更新工作信息
	 */
	private void refreshStakeoutInfo()
	{
		// getColor(int) on a Context exists only from API 23 (M), so every text-colour change
		// below is guarded by this version check.
		int sdkVersion = Build.VERSION.SDK_INT;

		CustomInfoView customInfoView = findViewById(R.id.custom_display_info_view);
		customInfoView.invalidate();

		UnitType unit = ProjectManager.getInstance().getLengthUnit();
		String   currentTarget = TextUtil.format2("%s:", getString(R.string.string_display_bar_target));

		// Both the button state and the texts are rebuilt from scratch on each call, so calling
		// this repeatedly always leaves the screen matching the current point and stake result.
		PointElement pointElement = PilingStakeoutManager.getInstance().getCurrentPoint();
		Button       btnStart     = findViewById(R.id.button_Start);
		if (pointElement != null)
		{
			currentTarget += pointElement.name;

			setTextById(R.id.textView_North, TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unit.fromMeters(pointElement.x))));
			setTextById(R.id.textView_East, TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unit.fromMeters(pointElement.y))));

			int flags = pointElement.flags;
			// Flag bit 0x40 is checked before 0x20 because a finished pile carries both (0x60, set
			// in onClick). With 0x40 set the button shows the finished label; with only 0x20 set
			// it offers finishing; with neither it offers starting.
			if ((flags & 0x40) == 64)
			{
				btnStart.setBackground(getDrawable(R.drawable.selector_main_button));
				btnStart.setText(R.string.string_piling_finish);
				if (sdkVersion >= Build.VERSION_CODES.M)
				{
					btnStart.setTextColor(getColor(R.color.application_main_text_color));
				}
			}
			else if ((flags & 0x20) == 32)
			{
				btnStart.setBackground(getDrawable(R.drawable.selector_application_button_background));
				btnStart.setText(R.string.button_finish_piling);
				if (sdkVersion >= Build.VERSION_CODES.M)
				{
					btnStart.setTextColor(getColor(R.color.application_button_text_color));
				}
			}
			else
			{
				btnStart.setBackground(getDrawable(R.drawable.selector_application_button_background));
				btnStart.setText(R.string.button_start_piling);
				if (sdkVersion >= Build.VERSION_CODES.M)
				{
					btnStart.setTextColor(getColor(R.color.application_button_text_color));
				}
			}
		}
		else
		{
			setTextById(R.id.textView_North, TextUtil.format2("%s:%s", getString(R.string.string_n), "?"));
			setTextById(R.id.textView_East, TextUtil.format2("%s:%s", getString(R.string.string_e), "?"));

			btnStart.setBackground(getDrawable(R.drawable.selector_application_button_background));
			btnStart.setText(R.string.button_start_piling);
			if (sdkVersion >= Build.VERSION_CODES.M)
			{
				btnStart.setTextColor(getColor(R.color.application_button_text_color));
			}
		}
		setTextById(R.id.textView_ModeValue, currentTarget);

		tagStakeResult stakeResult = PilingStakeoutManager.getInstance().getStakeResult();
		if (null != stakeResult)
		{
			// Disables the button only for a pile that has not started (0x20 clear) and is not yet
			// within the record range. With a range of 0.5 and a distance of 0.8 it is disabled,
			// and at 0.3 it is enabled. A started pile is always enabled so it can be finished at
			// any distance, and a NaN distance also fails the comparison and disables it.
			if (pointElement != null && (pointElement.flags & 0x20) <= 0 && !(stakeResult.getDistance() < PilingStakeoutConfig.getInstance().getStakeoutRecordRange()))
			{
				btnStart.setEnabled(false);
				// Overrides the background chosen in the flag block above, so this block must stay
				// after it.
				btnStart.setBackground(getDrawable(R.drawable.selector_main_button));
			}
			else
			{
				btnStart.setEnabled(true);
			}

			((DrawPilingCompassView) findViewById(R.id.drawPilingCompassView))
							.setOffsets(stakeResult.getDeltaNorth(), stakeResult.getDeltaEast(), stakeResult.getDeltaForward(), stakeResult.getDeltaRight());

			// The compass view above always receives the raw north/east offsets, even when the
			// text below uses corrected ones.
			setTextById(R.id.textView_Distance, TextUtil.format2("%s:%s", getString(R.string.string_display_bar_to_target_distance), TextUtil.formatDouble(unit.fromMeters(stakeResult.getDistance()))));
			// Only piling type 1 shows the azimuth difference; any other type hides that row.
			if (PilingStakeoutConfig.getInstance().getPilingType() == 1)
			{
				AngleFormat angleFormat = SystemConfig.getInstance().getAngleFormatType();
				// The difference is folded into the range -45 to 45 by steps of 90. A piling
				// azimuth of 130 against a heading of 0 gives 130, then 40; -100 becomes -10;
				// exactly ±45 is left unchanged.
				double      dDeltaAngle = PilingStakeoutConfig.getInstance().getPilingAzimuth() - LiveLocationCache.getInstance().getHeading();
				// 方位差折算到 ±45° 以内
				while (dDeltaAngle < -45)
				{
					dDeltaAngle += 90;
				}
				while (dDeltaAngle > 45)
				{
					dDeltaAngle -= 90;
				}

				setTextById(R.id.textView_DeltaAngle, TextUtil.format2("%s:%s", getString(R.string.string_azimuth_diff), angleFormat.formatPlain(dDeltaAngle, AngleFormat.MODE_DEFAULT, 0)));
				setVisibilityById(R.id.textView_DeltaAngle, View.VISIBLE);
			}
			else
			{
				setVisibilityById(R.id.textView_DeltaAngle, View.GONE);
			}

			// The sign picks the label and the magnitude is shown unsigned. A deltaForward of
			// -0.25 displays as the backward label with 0.25, converted to the project length
			// unit.
			if (PilingStakeoutConfig.getInstance().isPromptDirection())
			{
				double deltaForward = stakeResult.getDeltaForward();
				setTextById(R.id.textView_DeltaNorth, TextUtil.format2("%s:%s", deltaForward >= 0.0 ? getString(R.string.string_display_bar_forward)
								: getString(R.string.string_display_bar_backward), TextUtil.formatDouble(unit.fromMeters(Math.abs(deltaForward)))));

				double deltaRight = stakeResult.getDeltaRight();
				setTextById(R.id.textView_DeltaEast, TextUtil.format2("%s:%s", deltaRight >= 0.0 ? getString(R.string.string_display_bar_right)
								: getString(R.string.string_display_bar_left), TextUtil.formatDouble(unit.fromMeters(Math.abs(deltaRight)))));
			}
			else
			{
				double deltaNorth;
				// When corrected azimuth is on, the corrected north and east deltas from the stake
				// result are shown instead of the raw ones; the same setting is read separately
				// for each axis.
				if (PilingStakeoutConfig.getInstance().isCorrectedAzimuth())
				{
					deltaNorth = stakeResult.getCorrectedDeltaNorth();
				}
				else
				{
					deltaNorth = stakeResult.getDeltaNorth();
				}
				setTextById(R.id.textView_DeltaNorth, TextUtil.format2("%s:%s", deltaNorth >= 0.0 ? getString(R.string.string_display_bar_to_north)
								: getString(R.string.string_display_bar_to_south), TextUtil.formatDouble(unit.fromMeters(Math.abs(deltaNorth)))));

				double deltaX;
				if (PilingStakeoutConfig.getInstance().isCorrectedAzimuth())
				{
					deltaX = stakeResult.getCorrectedDeltaEast();
				}
				else
				{
					deltaX = stakeResult.getDeltaEast();
				}
				setTextById(R.id.textView_DeltaEast, TextUtil.format2("%s:%s", deltaX >= 0.0 ? getString(R.string.string_display_bar_to_east) : getString(R.string.string_display_bar_to_west),
								TextUtil.formatDouble(unit.fromMeters(Math.abs(deltaX)))));
			}
		}
		else
		{
			// Without a stake result the button is disabled and the compass cleared, and every
			// value shows "?". The delta labels still follow the prompt-direction setting so their
			// wording matches the mode.
			btnStart.setEnabled(false);

			btnStart.setBackground(getDrawable(R.drawable.selector_main_button));

			((DrawPilingCompassView) findViewById(R.id.drawPilingCompassView)).clear();

			setTextById(R.id.textView_Distance, TextUtil.format2("%s:%s", getString(R.string.string_display_bar_to_target_distance), "?"));
			setVisibilityById(R.id.textView_DeltaAngle, View.GONE);

			if (PilingStakeoutConfig.getInstance().isPromptDirection())
			{
				setTextById(R.id.textView_DeltaNorth, TextUtil.format2("%s:%s", getString(R.string.string_display_bar_forward), "?"));
				setTextById(R.id.textView_DeltaEast, TextUtil.format2("%s:%s", getString(R.string.string_display_bar_right), "?"));
			}
			else
			{
				setTextById(R.id.textView_DeltaNorth, TextUtil.format2("%s:%s", getString(R.string.string_display_bar_to_north), "?"));
				setTextById(R.id.textView_DeltaEast, TextUtil.format2("%s:%s", getString(R.string.string_display_bar_to_east), "?"));
			}
		}
	}

	@Override
	public void handleEvent(FunctionDispatcher.EventType eventType)
	{
		// Unlisted event types are ignored. A map refresh also refreshes the stakeout texts, while
		// a redraw only notifies the map transform.
		switch (eventType)
		{
		case EVENT_TYPE_REFRESH_MAP:
			MapTransform.getInstance().notifyRefresh();
			refreshStakeoutInfo();
			break;

		case EVENT_TYPE_REDRAW_MAP:
			MapTransform.getInstance().notifyUpdated();
			break;

		case EVENT_TYPE_ZOOM_ALL:
			if (drawPanel != null)
			{
				drawPanel.locateTarget();
			}
			break;

		case EVENT_TYPE_MOVE_TO_CENTER:
			if (drawPanel != null)
			{
				drawPanel.updateLocation();
			}
			break;

		case EVENT_TYPE_REFRESH_DISPLAY:
			// Display items come from the saved configuration for the piling work mode, and the
			// info is refreshed afterwards so the new items are filled in.
			SurveyDisplayConfig config = DisplayInfoService.getInstance().getDisplayConfig(getWorkMode());

			// 数据显示栏
			CustomInfoView customInfoView = findViewById(R.id.custom_display_info_view);
			customInfoView.setItems(config.getSavedDisplayItems());

			refreshStakeoutInfo();
			break;

		case EVENT_TYPE_REFRESH_MENU:
			SurveyDisplayConfig displayConfig = DisplayInfoService.getInstance().getDisplayConfig(getWorkMode());

			// 菜单
			CustomToolMenu toolMenu = findViewById(R.id.tool_menu_left);
			// The left menu is cleared and rebuilt from the stake function list, skipping any
			// function the connected device or app config cannot serve. The electronic bubble is
			// always skipped.
			toolMenu.clearFunctions();

			ArrayList<Integer> functionList = displayConfig.getStakeFunctionItems();
			for (int i = 0; i < functionList.size(); i++)
			{
				FunctionType functionType = FunctionType.fromId(functionList.get(i));
				if (functionType == FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE)
				{
					continue;
				}
				else if (functionType == FunctionType.FUNCTION_TYPE_TPS_MEASURE_MODE && !TpsDeviceCommand.getInstance().isMeasureModeSupported())
				{
					continue;
				}
				else if (functionType == FunctionType.FUNCTION_TYPE_LASER_POWER && DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_NULL)
				{
					continue;
				}
				else if (functionType == FunctionType.FUNCTION_TYPE_OPEN_CAMERA && !DeviceManager.getInstance().getDeviceType().isTxOrGoodSurveyType())
				{
					continue;
				}
				else if ((functionType == FunctionType.FUNCTION_TYPE_PPK_SURVEY || functionType == FunctionType.FUNCTION_TYPE_DEVICE_STATIC_RECORD) && !DeviceCommand.getInstance().isStaticRecordSupported())
				{
					continue;
				}
				else if (functionType == FunctionType.FUNCTION_TYPE_DEVICE_RESET && !DeviceCommand.getInstance().isResetSupported())
				{
					continue;
				}
				else if (functionType == FunctionType.FUNCTION_TYPE_CAD_LAYER && !AppHelper.getConfig().isCadLayerEnabled())
				{
					continue;
				}

				toolMenu.addFunction(functionType);
			}
			toolMenu.updateView();

			CustomToolMenuHorizontal toolMenuHorizontal = findViewById(R.id.tool_menu_bottom);
			toolMenuHorizontal.clearItems();

			// The bottom menu is rebuilt from the saved function list without any of the filtering
			// applied to the left menu.
			functionList = displayConfig.getSavedFunctionItems();
			for (int i = 0; i < functionList.size(); i++)
			{
				toolMenuHorizontal.addItem(FunctionType.fromId(functionList.get(i)));
			}
			toolMenuHorizontal.refresh();
			break;

		default:
			break;
		}
	}

	/**
	 * The mode is fixed, so display config, analytics and settings launches in this activity
	 * always use the piling stakeout mode.
	 */
	private WorkMode getWorkMode()
	{
		return WorkMode.WORK_MODE_STAKEOUT_PILING;
	}

	private void registerSensors(boolean enabled)
	{
		// A listener is created only when enabled is true. With false, as in onResume, an existing
		// listener is re-registered and nothing else happens.
		if (this.sensorListener == null && enabled)
		{
			this.sensorListener = new CompassSensorListener(this, new CompassSensorListener.HeadingListener()
			{
				@Override
				public void onHeadingChanged(float roll, float azimuth, float pitch)
				{
					float heading;
					CustomCompass compassView = findViewById(R.id.compassState);
					// While the panel has a draw pending, the raw azimuth goes to the compass
					// widget. Otherwise the azimuth is negated and wrapped into 0 to 360 for the
					// map, so 30 becomes -30 and then 330, and the compass widget is hidden.
					if (drawPanel.isPendingDraw())
					{
						heading = azimuth;
						compassView.getVisibility();
						compassView.setHeading(heading);
					}
					else
					{
						heading = -azimuth;
						if (heading < 0.0F)
							heading += 360.0F;

						drawPanel.setSensorAzimuth(heading);

						if (compassView.getVisibility() == View.VISIBLE)
							compassView.setVisibility(View.GONE);
					}
				}
			});
		}
		if (this.sensorListener != null)
		{
			// All three sensors are registered at normal delay against the same listener; onPause
			// unregisters it from all of them at once.
			SensorManager sm = (SensorManager) getSystemService("sensor");
			Sensor msensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			Sensor asensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			Sensor osensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			sm.registerListener(this.sensorListener, msensor, SensorManager.SENSOR_DELAY_NORMAL);
			sm.registerListener(this.sensorListener, asensor, SensorManager.SENSOR_DELAY_NORMAL);
			sm.registerListener(this.sensorListener, osensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews()
	{
		// Each of these three views routes to onClick, which switches on the view id.
		setClickListenerById(R.id.button_Start, this);
		setClickListenerById(R.id.linearLayout_ModeValue, this);
		setClickListenerById(R.id.linearLayout_Delta, this);

		drawPanel = findViewById(R.id.view_DrawPanel);

		CustomSurveyTitle customSurveyTitle = findViewById(R.id.customActivityTitle);

		customSurveyTitle.setWordModeVisibility(View.VISIBLE);
		customSurveyTitle.setHeadingA(true);

		((CustomToolMenuHorizontal) findViewById(R.id.tool_menu_bottom)).setToolMenuClickListener(this);
		((CustomToolMenu) findViewById(R.id.tool_menu_left)).setToolMenuClickListener(this);
	}

	/**
	 * 开始一种新的测量模式
	 */
	private void setWorkMode(WorkMode workMode)
	{
		// The work mode is set first so that the menu and display refreshes below read
		// configuration for it.
		SurveyManager.getInstance().setWorkMode(workMode);

		// The analytics event is sent only after the application has initialized and only for
		// non-internal modes, with the mode name as its single attribute.
		if (ProgramApplication.initialized)
		{
			if (!workMode.isInternal())
			{
				HashMap<String, String> hmap = new HashMap<>();
				hmap.put("mode", workMode.toString());

				MobclickAgent.onEvent(this, "survey", hmap);
			}
		}

		// 更新显示信息
		handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
		handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_DISPLAY);
	}

	/**
	 * 关闭Activity.
	 */
	private void closeActivity()
	{
		// 解绑定位数据更新通知
		LiveLocationCache.getInstance().setCoordTransform(null);

		// 解绑功能响应对象
		FunctionDispatcher.getInstance().setListener(null);

		// Calls the superclass finish directly, so the in-progress guard in the overridden finish
		// does not apply here.
		super.finish();
	}

	/**
	 * 更新抬头标题栏
	 */
	private void refreshTitle()
	{
		CustomSurveyTitle customSurveyTitle = findViewById(R.id.customActivityTitle);
		customSurveyTitle.updateStatusInfo();
	}

	@Override
	public void finish()
	{
		// 当前桩正在打桩时不允许退出
		PointElement entity = PilingStakeoutManager.getInstance().getCurrentPoint();
		// The mask keeps bits 0x20 and 0x40. Exit is blocked only when 0x20 is set without 0x40:
		// flags 0x25 block, while 0x65 or 0x15 allow closing.
		if (entity != null && (entity.flags & 0x60) == 32)
		{
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_finish_current_piling));
			return;
		}
		closeActivity();
	}

	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();
		switch (viewId)
		{
		case R.id.button_Start:
			final PointElement element = PilingStakeoutManager.getInstance().getCurrentPoint();
			if (null == element)
			{
				break;
			}

			// A finished pile (0x40) asks for confirmation before its piling mark is cleared; a
			// started one asks before finishing. An unstarted pile starts at once, without a
			// dialog.
			if ((element.flags & 0x40) == 64)
			{
				MessageDialog dialog = new MessageDialog(MainPilingStakeoutActivity.this, getString(R.string.string_prompt),
						getString(R.string.string_prompt_cancel_piling_mark), getString(R.string.button_yes), getString(R.string.button_no));
				dialog.setListener(new MessageDialog.OnButtonClickListener()
				{
					@Override
					public void onPositiveClick(View view, DialogInterface dialog, int which)
					{
						// The mask 0xff8f clears bits 0x10, 0x20 and 0x40 before 0x10 is set, so
						// 0x65 becomes 0x05 and then 0x15. The correction fields are reset only
						// when bit 0x100 of correctMode is clear.
						element.flags = element.flags & 0xff8f | 0x10;
						element.settings.startTime = "";
						element.settings.finishTime = "";
						if ((element.settings.correctMode & 0x100) <= 0)
						{
							element.settings.correctMode = -1;
							element.settings.azimuth = 0.0;
							element.settings.offset = 0.0;
						}
						// Flags and settings are persisted by entity id in two separate writes,
						// then the screen is refreshed to show the new button state.
						ProjectDatabase.getInstance().updateStakeState(element.getEntityId(), element.flags);
						ProjectDatabase.getInstance().updatePointDescription(element.getEntityId(), element.settings);

						refreshStakeoutInfo();
					}

					@Override
					public void onNegativeClick(View view, DialogInterface dialog, int which)
					{
					}
				});
				dialog.show();
			}
			else if ((element.flags & 0x20) == 32)
			{
				MessageDialog dialog = new MessageDialog(MainPilingStakeoutActivity.this, getString(R.string.string_prompt), getString(R.string.string_prompt_finish_piling),
						getString(R.string.button_yes), getString(R.string.button_no));
				dialog.setListener(new MessageDialog.OnButtonClickListener()
				{
					@Override
					public void onPositiveClick(View view, DialogInterface dialog, int which)
					{
						// Clears the three state bits and sets 0x60, so 0x25 becomes 0x65; only
						// the finish time is stamped, and the start time is kept.
						element.flags = element.flags & 0xff8f | 0x60;
						element.settings.finishTime = LiveLocationCache.getInstance().getLocalDateTime().toString();

						ProjectDatabase.getInstance().updateStakeState(element.getEntityId(), element.flags);
						ProjectDatabase.getInstance().updatePointDescription(element.getEntityId(), element.settings);

						// Advancing to the nearest point before refreshing makes the screen show
						// the next target rather than the pile just finished.
						PilingStakeoutManager.getInstance().moveToNearestPoint();

						refreshStakeoutInfo();
					}

					@Override
					public void onNegativeClick(View view, DialogInterface dialog, int which)
					{
					}
				});
				dialog.show();
			}
			else
			{
				// Clears the state bits and sets 0x20, so 0x05 becomes 0x25. The current piling
				// type and azimuth are copied into the pile's settings so the record keeps the
				// configuration in force at start.
				element.flags = element.flags & 0xff8f | 0x20;
				element.settings.startTime = LiveLocationCache.getInstance().getLocalDateTime().toString();
				element.settings.finishTime = "";

				element.settings.correctMode = PilingStakeoutConfig.getInstance().getPilingType();
				element.settings.azimuth = PilingStakeoutConfig.getInstance().getPilingAzimuth();
				element.settings.offset = 0.0;

				ProjectDatabase.getInstance().updateStakeState(element.getEntityId(), element.flags);
				ProjectDatabase.getInstance().updatePointDescription(element.getEntityId(), element.settings);

				refreshStakeoutInfo();
			}
			break;

		case R.id.linearLayout_Delta:
			FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_MAP_NAV.getId());
			break;

		case R.id.linearLayout_ModeValue:
			// The view id doubles as the request code, which onActivityResult matches to refresh
			// the target after a point is picked from the library.
			Intent intent = new Intent(this, PointLibraryActivityV2.class);
			intent.putExtra("PointLibraryMode", PointMode.MODE_POINT_PILING.getValue());
			startActivityForResult(intent, R.id.linearLayout_ModeValue);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		// Each branch is keyed on the request code. Calibration and settings only take effect when
		// the result code is 100, and the last branch compares just the low 16 bits of the request
		// code.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == R.id.linearLayout_ModeValue)
		{
			refreshStakeoutInfo();
		}
		else if (requestCode == FunctionType.FUNCTION_TYPE_PILING_CALIBRATION.getId() && resultCode == 100)
		{
			// 数据通道刷新配置项
			LiveLocationCache.getInstance().setCoordTransform(PilingCorrectConfig.getInstance());
		}
		else if (requestCode == FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId() && 100 == resultCode)
		{
			// 更新显示信息
			handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
			handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_DISPLAY);
		}
		else if (1486 == (requestCode & 0xFFFF))
		{
			((CustomSurveyTitle) findViewById(R.id.customActivityTitle)).setWordModeVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Order matters: views are bound before the panel's click mode is set, and the coordinate
		// transform is attached before the nearest pile is chosen. setWorkMode runs last so its
		// display refresh already sees that chosen pile.
		setContentView(R.layout.activity_main_piling_stakeout);

		exchangeViewsById(R.id.textView_North, R.id.textView_East);

		initViews();

		// 设置鼠标动作
		drawPanel.setClickMode(ScreenClickMode.MODE_CLICK_STAKE_POINT_SELECT);

		// 绑定定位数据更新通知
		LiveLocationCache.getInstance().setCoordTransform(PilingCorrectConfig.getInstance());

		// 寻找距离最近的桩对象
		PilingStakeoutManager.getInstance().selectPoint(-1L);

		PilingStakeoutManager.getInstance().moveToNearestPoint();

		setWorkMode(getWorkMode());
	}

	/**
	 * Only the title bar's power view is updated for this event.
	 */
	public void onEventMainThread(ShowEvent event)
	{
		((CustomSurveyTitle) findViewById(R.id.customActivityTitle)).updatePowerView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the settings shortcut is passed as available. Any other non-null function the
		// shortcut manager returns is still dispatched and the key consumed.
		ArrayList<FunctionType> availableFunctions = new ArrayList<>();
		availableFunctions.add(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);

		FunctionType functionType = ShortcutManager.getInstance().findFunctionByKey(keyCode, availableFunctions);

		if (functionType == FunctionType.FUNCTION_TYPE_SURVEY_SETTING)
		{
			// Opens settings with the request code equal to the function id, so onActivityResult
			// can rebuild the menu and display when it returns 100.
			Intent intent = new Intent(this, SurveySettingActivity.class);
			intent.putExtra("SurveyWorkMode", getWorkMode().getCode());
			startActivityForResult(intent, functionType.getId());

			// 消耗掉该事件
			return true;
		}
		else if (functionType != FunctionType.FUNCTION_TYPE_NULL)
		{
			FunctionDispatcher.getInstance().executeFunction(functionType.getId());

			// 消耗掉该事件
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause()
	{
		// Unregisters from every sensor the listener was registered with, so no sensor callbacks
		// reach the activity while it is paused.
		if (this.sensorListener != null)
		{
			SensorManager sm = (SensorManager) getSystemService("sensor");
			sm.unregisterListener(this.sensorListener);
		}
		super.onPause();
	}

	@Override
	public void onResume()
	{
		// Sensors are re-registered before super.onResume, and the dispatcher listener is set
		// after it; closeActivity clears that listener again.
		registerSensors(false);

		super.onResume();

		FunctionDispatcher.getInstance().setListener(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void onToolMenuClick(View view, int nFunctinId)
	{
		// Settings is opened for a result here too; every other menu function goes straight to the
		// dispatcher.
		if (nFunctinId == FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId())
		{
			Intent intent = new Intent(this, SurveySettingActivity.class);
			intent.putExtra("SurveyWorkMode", getWorkMode().getCode());
			startActivityForResult(intent, nFunctinId);
		}
		else
		{
			FunctionDispatcher.getInstance().executeFunction(nFunctinId);
		}
	}

	public void onEventMainThread(DisconnectEvent event)
	{
		// A null event is ignored without refreshing anything.
		if (null == event)
		{
			return;
		}

		// A new stake is computed only with a recent fix that is not invalid; otherwise the
		// refresh shows whatever result the manager already holds.
		if (LiveLocationCache.getInstance().isFixRecent() && LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID)
		{
			tagNEhCoord coord = LiveLocationCache.getInstance().getNeCoord();

			// 保存当前点位
			SurveyManager.getInstance().calculateStake(coord.getNorth(), coord.getEast(), coord.getHeight());
		}

		refreshTitle();
		refreshStakeoutInfo();

		// With auto move-center on, the panel recentres only if idle; otherwise it is just
		// redrawn.
		if (drawPanel != null)
		{
			if (SystemConfig.getInstance().isAutoMoveCenter())
			{
				drawPanel.updateLocationIfIdle();
			}
			else
			{
				drawPanel.invalidate();
			}
		}
	}

	/**
	 * These dispatcher callbacks do nothing in this activity.
	 */
	@Override
	public void handleCommand(EntityType entityType)
	{
	}

	@Override
	public void setFunctionType(FunctionType functionType)
	{
	}

	@Override
	public void notifyValue(double value, String strNote)
	{

	}

	@Override
	public void startDrawingEntity(EntityType entityType)
	{

	}

	@Override
	public FunctionType getFunctionType()
	{
		// Returns null, so callers get no active function type from this screen.
		return null;
	}

	@Override
	public DrawPanelView getDrawPanel()
	{
		// Returns the panel bound in initViews; it is null before onCreate runs.
		return drawPanel;
	}

	@Override
	public void onLayerChanged()
	{
	}
}
