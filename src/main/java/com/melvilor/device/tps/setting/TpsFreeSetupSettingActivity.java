/*
 * Runs a total-station free setup: the user collects known points, sights each one to gather polar
 * observations, computes the station position and orientation from them, saves that as a setup
 * point, and writes the resulting backsight into the orientation settings. Points reach itemList
 * through coordinate input, map picking or the point library in onActivityResult. Tapping a row
 * starts a survey, and the StationEvent or BearingEvent callback adds the reading to the row at
 * measuringIndex. confirmSelection works in two steps keyed on stationResult: first it computes
 * the station and residuals, then it opens the save screen. The saved record returns to
 * onActivityResult, which builds setupData and may ask to set the instrument's horizontal angle
 * before applySetupAndExit writes it.
 */
package com.melvilor.device.tps.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridEventBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.PointResultAdapter;
import com.melvilor.base.widget.CoordinateInputActivity;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.tps.command.SurveyModeManager;
import com.melvilor.device.tps.command.TpsCommandManager;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.device.tps.command.TpsDeviceCommand;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.software.settings.Backsight;
import com.melvilor.software.settings.BacksightType;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsAntennaSettings;
import com.melvilor.software.settings.TpsOrientationSettings;
import com.melvilor.survey.MainCadStakeoutActivity_Map;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.PointListRecord;
import com.melvilor.survey.record.PointRecord3;

import app.cad.entity.PointEntity;
import app.event.BearingEvent;
import app.event.StationEvent;
import survey.geometry.GeodeticMath;
import survey.geometry.PolarObservation;
import survey.geometry.SightGroup;
import survey.geometry.TargetType;

import java.util.ArrayList;
import java.util.Calendar;

public class TpsFreeSetupSettingActivity extends CommonGridEventBaseActivity
{
	/**
	 * Chooses which survey openItem starts and which event accepts the reading: false starts a
	 * distance survey answered by StationEvent, true starts an azimuth survey answered by the
	 * BearingEvent face branch.
	 */
	private boolean		isSecondFace = false;
	
	//正在测量
	private int 		measuringIndex = -1;
	
	//测量值列表
	private ArrayList<SightGroup>	itemList = new ArrayList<SightGroup>();

	//测站计算结果
	private PointEntity stationResult = null;

	//制定点
	private Backsight	setupData = null;
	
	//仪器高
	private double		stationHeight = 0.0;
		
	/**
	 * Set only after the user agrees to set the horizontal angle, so the next BearingEvent goes to
	 * the angle command instead of the face or tip logic; resetMeasureState clears it.
	 */
	private 	boolean	isWaitingSetAzimuth = false;
	
    /**
     * The handler is created with the activity, so every case runs on the activity's thread: 0
     * shows the waiting overlay, 1 drops all results, 2 refreshes the list, and 3 sends the
     * horizontal-angle command.
     */
    private Handler messageHandler = new Handler()
    {
        public void handleMessage(Message msg)    
        {     
            switch (msg.what)
            {
			case 0:
				setWaitingVisible(true);
				break;
				
            case 1:
            	// A point whose set just completed changes the data behind the solution, so all
            	// residuals and the station result are dropped and the button goes back to
            	// Calculate.
            	for (int i = 0; i < itemList.size(); i++)
            	{
            		itemList.get(i).resetResult();
            	}
            	
            	stationResult = null;
            	refreshResultView();
            	
            	setWaitingVisible(false);
            	break;

            case 2: 
            	selectionManager.notifyDataSetChanged();
            	
            	setWaitingVisible(false);
            	break;
            	
            // Case 3 pauses 1 s, clears the survey mode and pauses 250 ms; if the device has a
            // second reply it sends that and waits 100 ms, then queues the angle command. These
            // sleeps block the handler's thread while they run.
            case 3:
            	{
                	// 等待1秒
                    try
                    {
                   	    Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    setWaitingVisible(false);

					// 测量到站工作模式－－置空
					SurveyModeManager.getInstance().setNullMode();

					// 延时
                    try
                    {
                   	    Thread.sleep(250);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

					// ... 二次指令
					if (null != TpsDeviceCommand.getInstance().getSecondReply())
					{
						TpsConnectManager.getInstance().sendText(TpsDeviceCommand.getInstance().getSecondReply());

						try
						{
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}

					// 发送校正水平角
					ArrayList<CommandItem>	commandList = new ArrayList<CommandItem>();
					CommandItem	commandItem = new CommandItem();
					// The target angle comes from the bundle filled by the set-azimuth branch of
					// the BearingEvent handler; the command succeeds on the @TPOK; reply, with 3
					// retries and a timeout of 9.
					commandItem.command = TpsDeviceCommand.getInstance().formatAngleCommand(msg.getData().getDouble("SetAzimuth"));
					commandItem.response = "@TPOK;";
					commandItem.retryCount = 3;
					commandItem.timeout = 9;
					commandItem.description = AppHelper.getStringById(R.string.command_function_set_horizontal_angle);
					
					commandList.add(commandItem);

					// 执行校准方位角指令
					TpsCommandManager.getInstance().setCommands(commandList);
					
                    // Starting the overlay runs the queued list through TpsCommandManager; the
                    // listener set in setupAdapter then applies the setup and closes.
                    CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);                    
                    commandWaittingLayout.start();
            	}
            	break;
            	
            default:
                break;
            }
        }
    };

	/////////////////////////////////////////////////////////////////
	
	private void promptSetAzimuth()
	{
    	//是否置数？
    	if(TpsConnectManager.getInstance().isOffline() || null == TpsDeviceCommand.getInstance().formatAngleCommand(0.0))
    	{
    		// Offline, or on a device with no angle command format, the question is skipped and
    		// the backsight is applied with the correction as computed.
    		applySetupAndExit();
    		return;
    	}
    	
		// Yes starts an azimuth survey and raises isWaitingSetAzimuth, so the next bearing reading
		// sends the angle. No applies the setup without touching the instrument.
		MessageDialog dlg = new MessageDialog(this, R.string.string_prompt
				, R.string.string_prompt_tps_set_angle
				, R.string.button_yes, R.string.button_no);

		dlg.setListener(new MessageDialog.OnButtonClickListener()
		{
			public void onPositiveClick(View v, DialogInterface dialog, int id)
			{
				isWaitingSetAzimuth = true;
				SurveyModeManager.getInstance().startAzimuthSurvey();
				
				// 显示等待界面
				messageHandler.sendEmptyMessage(0);
			}

			public void onNegativeClick(View v, DialogInterface dialog, int id)
			{
				applySetupAndExit();
			}
		});
		dlg.show();
	}
	
	 // 重设测量状态
	private void resetMeasureState() 
	{
		// Only an active measurement has a mode to stop, and the stop call matches the survey
		// openItem started for the current face.
		if (measuringIndex >= 0) 
		{
			if (isSecondFace) 
			{
				SurveyModeManager.getInstance().resetMode();
			}
			else
			{
				SurveyModeManager.getInstance().stopTrackingMode();
			}
		}
		measuringIndex = -1;
		isSecondFace = false;

		isWaitingSetAzimuth = false;
		
		// Tracking stops and the list refreshes in every case. Message 2 also hides the waiting
		// overlay, which is why tapping that overlay, or pressing back while it shows, ends up
		// here.
		SurveyModeManager.getInstance().stopTracking();
		messageHandler.sendEmptyMessage(2);
	}

	/////////////////////////////////////////////////////////////////

	private void editItem(int selectIndex)
	{
		if (selectIndex < 0)
		{
			return;
		}

		final SightGroup pointBlock = (SightGroup) selectionManager.getItem(selectIndex);

		// The current name and coordinates prefill the input screen. Position comes back in the
		// result so onActivityResult can replace the row at that index.
		Intent intent = new Intent();
		intent.putExtra("VaildCoordType", 1);
		intent.putExtra("CoordinateType", CoordType.TYPE_COORD_NEH.getValue());
		intent.putExtra("InputName", true);
		intent.putExtra("PointName", pointBlock.position.name);
		intent.putExtra("PointNorth", pointBlock.position.x);
		intent.putExtra("PointEast", pointBlock.position.y);
		intent.putExtra("PointHeight", pointBlock.position.z);
		intent.putExtra("Position", selectIndex);
		intent.setClass(this, CoordinateInputActivity.class);
		startActivityForResult(intent, R.id.button_Edit);
	}

	private void closeActivity()
	{
		// The chosen observation count is stored before finishing, so every exit through
		// closeActivity keeps it for the next setup.
		PointSurveyConfig.getInstance().setTpsFreeSetupSurveyCount(getIntValueById(R.id.layoutSelectEdit_Count));
		PointSurveyConfig.getInstance().saveConfig();

		// super.finish bypasses this class's finish override, which would otherwise run its
		// back-handling and prompts again.
		super.finish();
	}
	
	//刷新结果列表
    private void refreshResultView()
    {
    	//清空结果选择
    	selectionManager.setSelectedPosition(-1);
    	
    	// With no result the button reads Calculate and the result panel is hidden. With a result
    	// it reads Save and apply, matching the two branches of confirmSelection.
    	if (null == stationResult)
    	{
    		setVisibilityById(R.id.viewListLayout_Result, View.GONE);
    		setTextById(R.id.button_OK, getString(R.string.button_calculate));
    		return;
    	}

    	setTextById(R.id.button_OK, getString(R.string.button_save_apply));

    	//角度格式
    	AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
    	//单位长度
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();
        
        CustomTextViewListLayout resultView = (CustomTextViewListLayout) findViewById(R.id.viewListLayout_Result);
        resultView.setVisibility(View.VISIBLE);
        resultView.clearValues();
        // The northing/easting order follows the system setting. Coordinates are kept in metres
        // and converted to the project unit only for display.
        if (SystemConfig.getInstance().isDisplayNorthFirst())
        {
        	resultView.addTextView(getString(R.string.string_northing), TextUtil.formatDouble(unitType.fromMeters(stationResult.x)));	
	    	resultView.addTextView(getString(R.string.string_easting), TextUtil.formatDouble(unitType.fromMeters(stationResult.y)));
        }
        else
        {
        	resultView.addTextView(getString(R.string.string_easting), TextUtil.formatDouble(unitType.fromMeters(stationResult.y)));
	    	resultView.addTextView(getString(R.string.string_northing), TextUtil.formatDouble(unitType.fromMeters(stationResult.x)));
        }
        resultView.addTextView(getString(R.string.string_elevation), TextUtil.formatDouble(unitType.fromMeters(stationResult.z)));
        // The azimuth difference is recomputed from the current observations on each refresh, not
        // kept from confirmSelection.
        resultView.addTextView(getString(R.string.string_azimuth_diff), angleFormat.formatDefault(GeodeticMath.computeAverageAngle(itemList, stationResult), true));
    }
    
    public void applySetupAndExit()
    {
    	// setupData exists only after a setup point was saved and read back, so leaving without
    	// saving writes nothing to the orientation settings.
    	if (null != setupData)
    	{
        	TpsOrientationSettings.getInstance().copyFrom(setupData);
        	TpsOrientationSettings.getInstance().save();
        	TpsOrientationSettings.getInstance().persistChange();
    	}
    	
    	closeActivity();
    }
	/////////////////////////////////////////////////////////////////
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_tps_free_setup;
    }
    
    @Override
    protected void importItems()
	{

	}
	@Override
	protected void exportItems()
	{
	}

	@Override
	protected void toggleBatchMode()
	{
	}
	
	@Override
	protected void shareItems()
	{
		 
	}
	
	@Override
	public void onSelectModeChanged()
	{
		
	}

	@Override
	protected void setupAdapter()
	{
        // 键盘
		CustomInputView inputViewCustom = (CustomInputView) this.findViewById(R.id.inputViewCustom);
	    // The custom keyboard is bound to the height field only when the layout has one and the
	    // system config is ready.
	    if (null != inputViewCustom && SystemConfig.getInstance().isReady())
	    {
	    	bindInputView(R.id.editText_StationHeight, inputViewCustom);
	    }

	    CustomLabelLayout labelLayout = (CustomLabelLayout) findViewById(R.id.labelList);
	    labelLayout.setRightBackground(R.drawable.icon_menu_select_point);
	    // Map picking returns under request code button_Add, so it shares the add path in
	    // onActivityResult.
	    labelLayout.setOnRightClickListener(new View.OnClickListener() 
	    {
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
				intent.setClass(TpsFreeSetupSettingActivity.this, MainCadStakeoutActivity_Map.class);
				startActivityForResult(intent, R.id.button_Add);
			}
		});
	    
		setClickListenerById(R.id.button_Library, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The library returns its selection through the static selectedPointIds. The list
				// is cleared here first, and cleared again after onActivityResult reads it.
				PointLibraryActivityV2.selectedPointIds = null;
				
				Intent intent = new Intent();
				intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT_LIST.getValue());
				intent.setClass(TpsFreeSetupSettingActivity.this, PointLibraryActivityV2.class);
				startActivityForResult(intent, R.id.button_Library);
			}
		});

		setClickListenerById(R.id.button_Save, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			   
			}
		});

		setClickListenerById(R.id.linearLayout_Antenna, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING.getId());
			}
		});

		// 显示仪器高
	    setDistanceValue(R.id.editText_StationHeight, TpsOrientationSettings.getInstance().targetHeight);
		
		 //单位长度
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

		// The antenna summary is the target type and distance in the project unit, with the prism
		// constant in mm added only for the two prism types. The same text is rebuilt when the
		// antenna settings screen returns.
		String strAntenna = TpsAntennaSettings.getInstance().type.getDisplayName() + "," + TextUtil.formatDoubleAuto(unitType.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true) + unitType.getSuffix();
		if (TpsAntennaSettings.getInstance().type == TargetType.TYPE_TARGET_PRISM 
		|| TpsAntennaSettings.getInstance().type == TargetType.TYPE_TARGET_REMOTE_PRISM)
		{
			strAntenna += "," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm";
		}
	    setTextById(R.id.textView_AntennaValue, strAntenna);
		
	    CustomWaittingLayout waittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
	    // Tapping the overlay cancels the running measurement.
	    waittingLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				resetMeasureState();
			}
		});
	    
	    
	    CustomTextViewLayoutSelectEdit selectEdit = (CustomTextViewLayoutSelectEdit) findViewById(R.id.layoutSelectEdit_Count);
	    
	    // These are the counts offered. Each point's initObservations call receives twice the
	    // chosen count, so 3 gives 6.
	    selectEdit.addValueArray(new String[]
	    { "0", "1", "2", "3", "5", "8", "10" });
	    selectEdit.acceptText(String.valueOf(PointSurveyConfig.getInstance().getTpsFreeSetupSurveyCount()));
	    
	    CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
		commandWaittingLayout.setCommandSendManage(TpsCommandManager.getInstance());
		// This overlay runs the horizontal-angle command queued by message 3.
		commandWaittingLayout.setOnCommandListener(new CustomCommandWaittingLayout.CommandListener()
		{
			// Runs whether result is true or false. The correction is reset only when the angle was
			// set; either way the backsight is written and the screen closes.
			@Override
			public void onCommandFinished(boolean result)
			{
				// 停止跟踪
				SurveyModeManager.getInstance().stopTracking();
				
				if (result)
				{
					setupData.correction = setupData.getAzimuth();
				}
				applySetupAndExit();
			}
			
			@Override
			public void onCancel()
			{
				// 停止跟踪
				SurveyModeManager.getInstance().stopTracking();
			}
		});
		
		// On devices that need polling, the label's right button switches from map picking to the
		// measure-mode function, replacing the icon and listener set above.
		if (TpsDeviceCommand.getInstance().needsPolling())
		{
			CustomLabelLayout funcLayout = (CustomLabelLayout) findViewById(R.id.labelList);
			funcLayout.setRightBackground(R.drawable.icon_tps_measure_mode);
			funcLayout.setOnRightClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_MEASURE_MODE.getId());
				}
			});
		}

        try
        {
        	// The selectionManager wraps itemList, so list changes appear after notifyDataSetChanged.
        	if (null == selectionManager)
        	{
				selectionManager = new PointResultAdapter(this, this, itemList);
			}
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	return;
        }
		gridView.setAdapter(selectionManager);
	}

	@Override
	protected void onAddItem()
	{
		// Manual entry returns under button_Add; the input screen is limited to NEH coordinates
		// and asks for a name.
		Intent intent = new Intent();
		intent.putExtra("VaildCoordType", 1);
		intent.putExtra("CoordinateType", CoordType.TYPE_COORD_NEH.getValue());
		intent.putExtra("InputName", true);
		intent.setClass(this, CoordinateInputActivity.class);
		startActivityForResult(intent, R.id.button_Add);
	}

	@Override
	public void onItemEdit()
	{
		editItem(selectionManager.getSelectedPosition());	
	}

	@Override
	protected void deleteItem(int selectIndex)
	{
		// Removing a point invalidates the solution, so every row's residuals and the station
		// result are cleared.
		itemList.remove(selectIndex);
		
		for (int i = 0; i < itemList.size(); i++)
		{
			itemList.get(i).resetResult();
		}
		
		stationResult = null;
		refreshResultView();
	}

	
    @Override
	protected void deleteItems(ArrayList<Integer> itemsIndexList)
	{
    	// Removing from the end of the index list keeps the earlier indices valid when the list is
    	// ascending. For example, for [1,3], row 3 goes first, so 1 still names the same row.
    	for (int i = itemsIndexList.size() - 1; i >= 0; i--)
		{
    		itemList.remove((int)itemsIndexList.get(i));
		}
    	
    	// An empty index list leaves the current result in place.
    	if (itemsIndexList.size() > 0)
    	{
			for (int i = 0; i < itemList.size(); i++)
			{
				itemList.get(i).resetResult();
			}
			
			stationResult = null;
			refreshResultView();
		}
	}

	@Override
	public void finish()
	{
		// Back is handled one layer at a time: close the keyboard, then cancel a measurement, then
		// hide the command overlay, then offer to apply a result, and only after that close.
		View inputView = findViewById(R.id.inputViewCustom);
		if (null != inputView && View.VISIBLE == inputView.getVisibility())
		{
			inputView.setVisibility(View.GONE);
			return;
		}

		View waittingView = findViewById(R.id.waittingLayout);
		if (null != waittingView && View.VISIBLE == waittingView.getVisibility())
		{
			resetMeasureState();
			return;
		}
		
		waittingView = findViewById(R.id.commandWaittingLayout);
		if (null != waittingView && View.VISIBLE == waittingView.getVisibility())
		{
			hideWaiting();
			return;
		}
		
		// An unsaved result prompts first. Apply goes through confirmSelection, which with a result
		// present takes the save branch.
		if (null != stationResult)
		{
			MessageDialog dlg = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_apply_result, R.string.button_apply, R.string.button_no);

			dlg.setListener(new MessageDialog.OnButtonClickListener()
			{
				public void onPositiveClick(View v, DialogInterface dialog, int id)
				{
					confirmSelection();
				}

				public void onNegativeClick(View v, DialogInterface dialog, int id)
				{
					closeActivity();
				}
			});
			dlg.show();
			return;
		}
		
		closeActivity();
	}

	@Override
	protected void confirmSelection()
	{
		// First press computes the result. It needs at least two known points.
		if (null == stationResult)
		{
			if (itemList.size() < 2)
			{
				clearTextById(R.string.string_calculation_error);
				return;
			}
			
			// The instrument height is read now and kept in stationHeight for the residual heights
			// below.
			stationHeight = getConvertedValueById(R.id.editText_StationHeight);
			// 前方交会 => 测站点
			stationResult = GeodeticMath.computeIntersectionFix(itemList);
			// A null result means the intersection could not be solved. The button still reads
			// Calculate, so the user can change points and retry.
			if (null == stationResult)
			{
				clearTextById(R.string.string_calculation_error);
				return;
			}
			
			// 扣除仪器高
			stationResult.z -= stationHeight;

			// 求最优化定向角
			double fInitJZJ = GeodeticMath.computeAverageAngle(itemList, stationResult);
			// 判断镜向/正镜
			boolean bIsFaceLeft = true;
			// bIsFaceLeft stays true only if the last valid observation of every point isBackward;
			// a single one that is not turns it false.
			for (int i = 0; i < itemList.size(); i++)
			{
				final PolarObservation pntVaule2Face1Right = itemList.get(i).getLastValidObservation();
				if (bIsFaceLeft && (!pntVaule2Face1Right.isBackward()))
				{
					bIsFaceLeft = false;
				}
			}

			// 求改正数
			for (int i = 0; i < itemList.size(); i++)
			{
				SightGroup pointBlock = itemList.get(i);
				final PolarObservation pntVaule2Face1Right = pointBlock.getLastValidObservation();

				// 弧度
				double fTempAngle = (pntVaule2Face1Right.bearing + fInitJZJ) * Math.PI / 180.0;
				// The bearing plus the mean orientation gives a grid azimuth in degrees, which is
				// converted to radians. A point whose face differs from the common one is turned
				// by π. For example, bearing 30 with orientation 60 gives 90°, which is π/2.
				if (bIsFaceLeft != pntVaule2Face1Right.isBackward())
				{
					fTempAngle += Math.PI;
				}
				
				// 水平距离
				double	fDistance = pntVaule2Face1Right.getHorizontalDistance();

				// 校差（米）
				double dx = (pointBlock.position.x - (stationResult.x + fDistance * Math.cos(fTempAngle)));
				double dy = (pointBlock.position.y - (stationResult.y + fDistance * Math.sin(fTempAngle)));
				pointBlock.distance = Math.sqrt(dx * dx + dy * dy);

				// The height residual adds stationHeight back to the station elevation, since it
				// was subtracted above, along with the observed height difference. It also adds
				// the observation's correction distance to the known height.
				pointBlock.height = pointBlock.position.z + pntVaule2Face1Right.correction.getDistance() - (stationResult.z + stationHeight + pntVaule2Face1Right.getHeightDifference());
			}
			
			refreshResultView();
		}
		else
		{
			//保存前方交会点
			PointListRecord listRecord = new PointListRecord();
			// Second press saves. The record carries the instrument height, every known position
			// and its last valid observation, and the save screen returns under button_OK.
			listRecord.originHeight = getConvertedValueById(R.id.editText_StationHeight);
        	for (int i = 0; i < itemList.size(); ++i)
	    	{
      	    	listRecord.entries.add(itemList.get(i).position);
      	    	listRecord.points.add(itemList.get(i).getLastValidObservation());
	    	}

        	listRecord.computeAverage();

			Intent intentPointSave = new Intent();
			// The suggested name is the next serial after the last stakeout point name, stepped by
			// the configured increment.
			intentPointSave.putExtra("PointName", TextUtil.nextSerialName(StakeoutPointManager.getInstance().getLastPointNameOf(), PointSurveyConfig.getInstance().getPointNameAddStep()));
			intentPointSave.putExtra("PointCode", "");
			intentPointSave.putExtra("TpsIntersectPositionData", listRecord.toBytes());

			intentPointSave.setClass(this, TpsSetupPointSaveActivity.class);
			startActivityForResult(intentPointSave, R.id.button_OK);
		}
	}

	@Override
	protected void openItem(int selectIndex)
	{
		if (selectIndex < 0)
		{
			return;
		}
		
		final SightGroup pointItem = (SightGroup) selectionManager.getItem(selectIndex);
		
		// 清空方向值
		if (pointItem.isComplete())
		{
			// Re-measuring a complete point clears its observations first, sized to twice the
			// selected count.
			pointItem.initObservations(2*getIntValueById(R.id.layoutSelectEdit_Count), true);
			selectionManager.notifyDataSetChanged();
		}
		
		// 开始测量
		if (isSecondFace)
		{
			SurveyModeManager.getInstance().startAzimuthSurvey();
		}
		else
		{
			SurveyModeManager.getInstance().startDistanceSurvey();
		}
		
		// measuringIndex is set after the survey starts. The matching event handler reads it to
		// find the row and then clears it.
		measuringIndex = selectIndex;
		
		messageHandler.sendEmptyMessage(0);
	}
		
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Request codes are compared on their low 16 bits. This one, when it has data, re-sizes
        // every point's observations for the current count and drops the result.
        if (1251 == (0xFFFF & requestCode) && null != data)
        {
        	// 更改重数目
        	for (int i = 0; i < itemList.size(); i++) 
        	{
        		itemList.get(i).initObservations(2 * getIntValueById(R.id.layoutSelectEdit_Count), false);
			}
        	
        	stationResult = null;
        	refreshResultView();
        	return;
        }
        
        // An offline angle or distance entry that did not return success with data cancels the
        // measurement.
        if (requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_ANGLE.getId() 
        || requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_DISTANCE.getId())
        {
        	if (998 != resultCode || null == data)
        	{
        		resetMeasureState();
        	}
        	return;
        }
        
        // This refreshes the antenna summary after its settings screen, using the same text built
        // in setupAdapter.
        if (1421 == (0xFFFF & requestCode))
        {
        	//单位长度
            UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        	String strAntenna = TpsAntennaSettings.getInstance().type.getDisplayName() + "," + TextUtil.formatDoubleAuto(unitType.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true) + unitType.getSuffix();
        	if (TpsAntennaSettings.getInstance().type == TargetType.TYPE_TARGET_PRISM 
        	|| TpsAntennaSettings.getInstance().type == TargetType.TYPE_TARGET_REMOTE_PRISM)
        	{
        		strAntenna += "," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm";
        	}
    	    setTextById(R.id.textView_AntennaValue, strAntenna);
    	    return;
        }
        
        
        // 998 is the success code for the remaining requests. Any other code leaves the list and
        // result untouched.
        if (998 != resultCode)
        {
        	return;
        }

		// 获取设置结果
		if (R.id.button_OK == requestCode && null != data)
		{
			// Only a stored record of type TPS setup is accepted; otherwise the screen stays open
			// with its result intact.
			long index = data.getLongExtra("ObjectID", -1);
			PointRecord3 pointRecord3 = ProjectDatabase.getInstance().getPoint(index);
			if (pointRecord3 == null || pointRecord3.getPointType() != PointType.POINT_TYPE_TPS_SETUP)
			{
				return;
			}
			tagNEhCoord	pointCoord = pointRecord3.getNehCoord();
			
			setupData = new Backsight();
			setupData.recordId = pointRecord3.recordId;
			setupData.point.name = pointRecord3.name;
			setupData.point.x = pointCoord.getNorth();
			setupData.point.y = pointCoord.getEast();
			setupData.point.z = pointCoord.getHeight();
			setupData.targetHeight = ((PointListRecord) pointRecord3.tpsRecord).originHeight;

			// 求改正数
			setupData.type = BacksightType.TYPE_AZIMUTH;
			setupData.azimuth = 0.0;
			// The backsight is stored as azimuth 0, with a correction equal to minus the mean
			// orientation angle from the current observations and station.
			setupData.correction = 0.0 - GeodeticMath.computeAverageAngle(itemList, stationResult);
			
			//判断镜像/正镜
			boolean bIsFaceLeft = true;
			for (int i = 0; i < itemList.size(); i++)
			{
				final PolarObservation pntVaule2Face1Right = itemList.get(i).getLastValidObservation();
				if (bIsFaceLeft && (!pntVaule2Face1Right.isBackward()))
				{
					bIsFaceLeft = false;
				}
			}
			
			// The face flag uses the same all-backward rule as confirmSelection.
			setupData.faceFlag = bIsFaceLeft;
			setupData.displayTime = pointRecord3.getDateTime().toString();
			// fileTime is the current time formatted as yyyyMMddHHmmss, while displayTime comes
			// from the saved record.
			setupData.fileTime = TextUtil.formatDate("yyyyMMddHHmmss", Calendar.getInstance().getTime());

        	//是否置数？
			promptSetAzimuth();
			
			// Returning here skips the reset at the end, so the result stays in place while the
			// prompt is open.
			return; // 立即退出
		}
		
		else if (R.id.button_Library == requestCode && null != PointLibraryActivityV2.selectedPointIds)
		{
			// Each selected point becomes a new row with fresh observations. The static list is
			// then cleared so a later return does not add the points again.
			ArrayList<Long> pointIDs = PointLibraryActivityV2.selectedPointIds;
	        for (long index : pointIDs)
			{
	        	PointRecord3 pointRecord3 = ProjectDatabase.getInstance().getPoint(index);

				SightGroup pointBlock = new SightGroup();
				pointBlock.initObservations(2*getIntValueById(R.id.layoutSelectEdit_Count), true);
				pointBlock.position.name = pointRecord3.name;
				tagNEhCoord	pointCoord = pointRecord3.getNehCoord();
				pointBlock.position.x = pointCoord.getNorth();
				pointBlock.position.y = pointCoord.getEast();
				pointBlock.position.z = pointCoord.getHeight();

				itemList.add(pointBlock);
	        }

	        stationResult = null;
	        	
	        PointLibraryActivityV2.selectedPointIds = null;
		}
        // 增加新点
        else if ((R.id.button_Add == requestCode || R.id.button_Edit == requestCode) && null != data)
        {
			PointEntity pnt = new PointEntity();

			// 读取点号
			long index = data.getLongExtra("ObjectID", -1);
			// A non-negative ObjectID means a point chosen from the database. Otherwise the
			// coordinates come from the typed-in extras, defaulting to 0.
			if (index >= 0)
			{
				PointRecord3 pointRecord3 = ProjectDatabase.getInstance().getPoint(index);
				if (null == pointRecord3)
				{
					return;
				}

				pnt.name = pointRecord3.name;
				tagNEhCoord	pointCoord = pointRecord3.getNehCoord();
				pnt.x = pointCoord.getNorth();
				pnt.y = pointCoord.getEast();
				pnt.z = pointCoord.getHeight();
			}
			else 
			{
				pnt.name = data.getStringExtra("PointName");
				pnt.x = data.getDoubleExtra("PointNorth", 0);
				pnt.y = data.getDoubleExtra("PointEast", 0);
				pnt.z = data.getDoubleExtra("PointHeight", 0);
			}

			if (R.id.button_Add == requestCode)
			{
				SightGroup pointBlock = new SightGroup();
				pointBlock.initObservations(2*getIntValueById(R.id.layoutSelectEdit_Count), true);
				pointBlock.position.copyFrom(pnt);
				itemList.add(pointBlock);
			}
			// 修改点
			else if (R.id.button_Edit == requestCode)
			{
				// Position is the index editItem put in the request. The edited row gets new,
				// empty observations.
				int iPos = data.getIntExtra("Position", -1);

				SightGroup pointBlock = new SightGroup();
				pointBlock.initObservations(2*getIntValueById(R.id.layoutSelectEdit_Count), true);
				pointBlock.position.copyFrom(pnt);
				itemList.set(iPos, pointBlock);
			}

        	stationResult = null;
		}

    	// Every path that reaches here has changed the list, so all residuals and the result are
    	// cleared.
    	for (int i = 0; i < itemList.size(); i++)
    	{
    		itemList.get(i).resetResult();
    	}
    	
    	stationResult = null;
    	refreshResultView();
    }
    
    @Override
 	public void onConfigurationChanged(Configuration newConfig)
 	{
 		super.onConfigurationChanged(newConfig);
 		
 		// The locale is re-applied before the layout is inflated again, and initViews then binds
 		// the new views.
 		SystemConfig.getInstance().getLanguageType().applyLocale(this);
 	      
        setContentView(getLayoutId());
         
 		initViews();
 	}

    public void onEventMainThread(StationEvent pPoint)
	{
    	// A missing event or observation counts as a failed survey and cancels the measurement.
    	if (null == pPoint || null == pPoint.getObservation())
    	{
    		clearTextById(R.string.string_prompt_survey_failed);
    		resetMeasureState();
    		return;
    	}

    	// Readings that arrive outside a first-face measurement are ignored, though tracking is
    	// still stopped.
    	if (measuringIndex < 0 || isSecondFace)
    	{
    		SurveyModeManager.getInstance().stopTracking();
    		return;
    	}
    	
		SightGroup pointPolar = (SightGroup) selectionManager.getItem(measuringIndex);
		
    	// The index is cleared before the observation is added, so each reading fills one entry
    	// and the next reading needs another tap.
    	measuringIndex = -1;
		
		if (null != pointPolar)
		{
			pointPolar.addObservation(pPoint.getObservation());
		}
		
		if (null != pointPolar && pointPolar.isComplete())
		{
			// Message 1 is sent when the point's set is complete, because its data changed the
			// solution; otherwise message 2 only refreshes the row.
			messageHandler.sendEmptyMessage(1);
		}
		else
		{
			messageHandler.sendEmptyMessage(2);
		}
		
		SurveyModeManager.getInstance().stopTracking();
    }

    public void onEventMainThread(BearingEvent pPoint)
	{
    	if (null == pPoint)
    	{
    		return;
    	}
    	
    	// A second-face reading becomes an observation built from the event's offset and angle,
    	// with distance -1.0 and the configured vertical-angle mode.
    	if (measuringIndex >= 0 && isSecondFace)
    	{
    		SurveyModeManager.getInstance().resetMode();
    		
    		SightGroup pointPolar = (SightGroup) selectionManager.getItem(measuringIndex);
    		isSecondFace = false;
    		measuringIndex = -1;
    		
			if (null != pointPolar)
			{
				PolarObservation	pointValue = new PolarObservation();
				pointValue.distance = -1.0;
				pointValue.mode = SystemConfig.getInstance().getVerticalAngleMode();
				pointValue.bearing = pPoint.getOffset();
				pointValue.zenithAngle = pPoint.getAngle();
				pointPolar.addObservation(pointValue);
			}
    		
    		if (null != pointPolar && pointPolar.isComplete())
    		{
    			messageHandler.sendEmptyMessage(1);
    		}
    		else
    		{
    			messageHandler.sendEmptyMessage(2);
    		}
    	}
    	else if (isWaitingSetAzimuth)
    	{
    		isWaitingSetAzimuth = false;

    		SurveyModeManager.getInstance().resetMode();
    		
			// 发送校正水平角
			Message msg = new Message();
			msg.what = 3;
			Bundle data = new Bundle();
			// The angle sent is the event's offset plus the backsight's corrected azimuth,
			// normalised. Message 3 then sends it on the handler's thread.
			data.putDouble("SetAzimuth", NumberParser.normalizeAngle(pPoint.getOffset() + setupData.getCorrectedAzimuth()));
			
			msg.setData(data);
			
			if (null != messageHandler)
			{
				messageHandler.sendMessage(msg);
			}
			
			return;
    	}
		
    	// Otherwise the event drives the tip view for the selected row.
    	int index = selectionManager.getSelectedPosition();
    	if (index < 0)
    	{
    		View viewTip = findViewById(R.id.linearLayout_Tip);
    		if (viewTip.getVisibility() == View.VISIBLE)
    		{
    			viewTip.setVisibility(View.GONE);
    		}
    		return;
    	}
    	SightGroup pointPolar = (SightGroup) selectionManager.getItem(index);
		PolarObservation pointValue = pointPolar.getLastValidObservation();
		if(null != pointValue && (!pointPolar.isComplete()))
		{
			// The row's last bearing is compared with the current offset. A difference between 135
			// and 225 degrees hides the tip, under 45 or over 315 shows it, and values in between
			// leave it unchanged. For example, 200 and 20 give 180, so it is hidden; 50 and 40
			// give 10, so it is shown.
			double fAngleDiff = NumberParser.normalizeAngle(pointValue.bearing - pPoint.getOffset());
			View viewTip = findViewById(R.id.linearLayout_Tip);
			if (fAngleDiff > 135.0 && fAngleDiff < 225.0)
			{
				if (viewTip.getVisibility() == View.VISIBLE)
				{
					viewTip.setVisibility(View.GONE);
				}
			}
			else if (fAngleDiff < 45.0 || fAngleDiff > 315.0)
			{
				if (viewTip.getVisibility() == View.GONE)
				{
					viewTip.setVisibility(View.VISIBLE);
				}
			}
		}
		else
		{
    		View viewTip = findViewById(R.id.linearLayout_Tip);
    		if (viewTip.getVisibility() == View.VISIBLE)
    		{
    			viewTip.setVisibility(View.GONE);
    		}
		}
    }
}
