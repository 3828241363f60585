/*
 * Turns integer function ids from the survey screens' menus and toolbars into actions, and runs
 * the point-recording flow. executeFunction is the single entry point: it maps the id to a
 * FunctionType, then either toggles a stored setting, opens a picker dialog, switches the draw
 * panel's click mode, sends device commands, or builds an Intent that it launches at the end.
 * Cases only set flags for the menu, display and map refreshes, and these are sent to the listener
 * in that order after the switch. The listener is the current screen, registered through
 * setListener; every path checks it for null, so with no screen attached only the settings and
 * device side effects happen. saveRecord validates the name, connection and tilt state, picks a
 * TPS or GNSS recorder, and may show merge, nearest-point or duplicate-name dialogs before
 * recording starts through confirmStakeout. State shared across calls is the listener, the WFS
 * export choice and the last-record timestamp used to drop double taps.
 */
package com.melvilor.survey.display;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MxDraw.McGeMatrix3d;
import com.MxDraw.MxFunction;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CustomCodeSelectActivity;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomDialog;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cad.mxcad.CadCommandType;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.cad.mxcad.MxCadDrawPanelView;
import com.melvilor.cad.symbol.PointStyleView;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.device.tps.command.TpsDeviceCommand;
import com.melvilor.layer.NetworkMapType;
import com.melvilor.layer.wms.WmsServerConfigManageActivity;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.ConnectType;
import com.melvilor.project.EntityCodeLibraryActivity;
import com.melvilor.project.StyledFeature;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.correct.NetworkMapCorrectCalculateActivity;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.DrawPanelView;
import com.melvilor.survey.SurveyManager;

import app.cad.entity.BoundedEntity;
import app.cad.entity.EntityType;
import app.cad.entity.PointEntity;
import app.device.link.ConnectListener.ConnectState;
import survey.geometry.SurveyMode;

import java.util.ArrayList;
import java.util.List;
import com.melvilor.device.tps.command.SurveyModeManager;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.project.config.RailwayStakeoutConfig;
import com.melvilor.software.settings.TpsAntennaSettings;
import com.melvilor.survey.railway.RailwayAssistRoadListActivity;
import com.melvilor.survey.railway.RailwaySkewObjectLibraryManageActivity;
import com.melvilor.survey.railway.RailwayStakeManager;
import com.melvilor.survey.railway.RailwayStakeObjectNodeListActivity;
import com.melvilor.survey.railway.RailwayStakeoutTransectSettingActivity;
import survey.geometry.TargetType;
import com.qx.wz.device.QxDeviceManager;
import com.melvilor.base.UnitType;
import com.melvilor.device.command.CommandDeviceType;
import com.melvilor.device.command.DeviceTypeEnum;
import com.melvilor.device.command.DataLinkCommandSet;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.DirectionTypeRegistry;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.device.setting.TiltSurveyInitializeActivity;
import com.melvilor.device.setting.TiltSurveyInitializeActivity_ComNav;
import com.melvilor.device.setting.TiltSurveyInitializeActivity_Fmi;
import com.melvilor.device.setting.TiltSurveyInitializeActivity_HiTarget;
import com.melvilor.device.setting.TiltSurveyInitializeActivity_Unicore;
import com.melvilor.device.setting.TiltSurveyMagneticActivity;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.record.RecordBase;
import app.device.link.BluetoothTiltLink;
import app.device.link.DataLink;
import app.survey.config.AntennaType;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import com.goodsurvey.tiltlaserlibrary.TiltLaserMethod;
import com.melvilor.base.AppId;
import com.melvilor.base.NumberParser;
import com.melvilor.base.ToolsInputAngleActivity;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.cad.activity.EntityCadDrawLibraryActivity;
import com.melvilor.cad.mxcad.MxCadBlockLibraryActivity;
import com.melvilor.cad.mxcad.MxCadFileOpenRecordActivity;
import com.melvilor.cad.three_dimensional.CadView3DActivity;
import com.melvilor.cloud.InputDownloadCodeActivity;
import com.melvilor.cloud.InputShareCodeActivity;
import com.melvilor.cloud.TpsRemoteLoginUploadActivity;
import com.melvilor.custom.StaticPointStakeoutActivity;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.connect.WifiConnectHelper;
import com.melvilor.device.laser.FloatType;
import com.melvilor.device.laser.FloatWindowManager;
import com.melvilor.device.laser.overlay.OverlayPermissionChecker;
import com.melvilor.device.setting.RecordStaticDataActivity;
import com.melvilor.device.setting.SdkRegisterActivity_GoodSurvey;
import com.melvilor.device.tps.command.TpsCommand;
import com.melvilor.device.tps.setting.TpsEnterValueActivity;
import com.melvilor.device.tps.setting.TpsSurveyHeightSettingActivity;
import com.melvilor.gis.activity.DicEntityManageActivity;
import com.melvilor.gis.activity.GisEntityLibraryActivity;
import com.melvilor.instasdk.Insta360CameraActivity;
import com.melvilor.layer.LayerManager;
import com.melvilor.layer.LayerSettingActivity;
import com.melvilor.lineroadlib.CrossSectionType;
import com.melvilor.project.config.ElectricLineStakeoutConfig;
import com.melvilor.project.config.PilingStakeoutConfig;
import com.melvilor.project.config.RoadStakeoutConfig;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointLibraryPointAddActivity;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.PointSearchActivity;
import com.melvilor.project.data.StakePointDetailsActivity;
import com.melvilor.setting.SettingRoverAntennaActivity;
import com.melvilor.setting.correct.CalibrationModelSettingActivity;
import com.melvilor.setting.correct.MxCadCorrectParameterActivity;
import com.melvilor.setting.correct.OffsetPointCorrectCalculateActivity;
import com.melvilor.survey.PhotoStakeoutActivity;
import com.melvilor.survey.PhotoStakeoutActivity_Alpha;
import com.melvilor.survey.PhotoStakeoutActivity_TX;
import com.melvilor.survey.PointRecordMode;
import com.melvilor.survey.ScreenClickMode;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.curve.CurveLibraryActivity;
import com.melvilor.survey.curve.StakeoutCurveController;
import com.melvilor.survey.electric.ElectricAngleBisectorStakeActivity;
import com.melvilor.survey.electric.ElectricLineActivity;
import com.melvilor.survey.electric.ElectricLineStakeout;
import com.melvilor.survey.electric.ElectricPointCustomLibraryActivity;
import com.melvilor.survey.electric.ElectricStakeout;
import com.melvilor.survey.electric.ElectricTowerStakeActivity;
import com.melvilor.survey.electric.SurveyType;
import com.melvilor.survey.electric.TowerPointLibraryActivity;
import com.melvilor.survey.electric.dh.ElectricPointLibraryActivity_DH;
import com.melvilor.survey.electric.sw.ElectricPointLibraryActivity_SW;
import com.melvilor.survey.piling.PilingStakeoutManager;
import com.melvilor.survey.railway.RailwayAddPegActivity;
import com.melvilor.survey.railway.RailwayTransectListManageActivity;
import com.melvilor.survey.record.ControlPointSurveyActivity;
import com.melvilor.survey.record.TextPointSurveyActivity;
import com.melvilor.survey.record.TiltLaserRecord;
import com.melvilor.survey.record.TpsAngleOffsetPointSurveyActivity;
import com.melvilor.survey.record.TpsCylinderOffsetPointSurveyActivity;
import com.melvilor.survey.record.TpsDistanceOffsetPointSurveyActivity;
import com.melvilor.survey.record.TpsMultiplePointSurveyActivity;
import com.melvilor.survey.record.TpsPlaneOffsetPointSurveyActivity;
import com.melvilor.survey.record.TpsPointSurveyActivity;
import com.melvilor.survey.record.TpsRemoteHeightSurveyActivity;
import com.melvilor.survey.road.ConicalSlopeLibraryManageActivity;
import com.melvilor.survey.road.MeasurePointCalculateActivity;
import com.melvilor.survey.road.RoadBridgeLibraryManageActivity;
import com.melvilor.survey.road.RoadCalcStakeNodeActivity;
import com.melvilor.survey.road.RoadCheckCalculateActivity;
import com.melvilor.survey.road.RoadDesignMapActivity;
import com.melvilor.survey.road.RoadLibraryActivity;
import com.melvilor.survey.road.RoadManager;
import com.melvilor.survey.road.RoadStakeCrossSectionItemListActivity;
import com.melvilor.survey.road.RoadStakeCrossSectionNodeListActivity;
import com.melvilor.survey.road.RoadStakePointNodeListActivity;
import com.melvilor.survey.road.RoadStakeTransectNodeListActivity;
import com.melvilor.survey.section.CustomSectionManageActivity;
import com.melvilor.survey.setting.SurveySettingActivity;
import com.melvilor.survey.stakeout.LineLibraryType;
import com.melvilor.survey.stakeout.LineStakeout;
import com.melvilor.survey.stakeout.StakeoutController;
import com.melvilor.survey.stakeout.ElementStakeoutController;
import com.melvilor.survey.stakeout.StakeoutLineLibraryActivity;
import com.melvilor.tools.QrCodeHelper;
import com.melvilor.tools.ToolsAreaCalculateActivity;
import com.melvilor.tools.ToolsAzimuthAngleActivity;
import com.melvilor.tools.ToolsCalculatorActivity;
import com.melvilor.tools.ToolsEqualPointCalculateActivity;
import com.melvilor.tools.ToolsExtendPointCalculateActivity;
import com.melvilor.tools.ToolsFourKnownPointCalculateActivity;
import com.melvilor.tools.ToolsIncludedAngleActivity;
import com.melvilor.tools.ToolsOffSetAngleActivity;
import com.melvilor.tools.ToolsOffsetPointCalculateActivity;
import com.melvilor.tools.ToolsOffsetPointStakeoutActivity;
import com.melvilor.tools.ToolsSpaceDistanceActivity;
import com.melvilor.tools.ToolsTransformCoordinateActivity;
import com.melvilor.tools.ToolsTwoPointLineAngleCalculateActivity;
import com.melvilor.tools.ToolsTwoPointTwoAngleCalculateActivity;
import com.melvilor.tools.ToolsTwoPointTwoLineCalculateActivity;
import app.cad.entity.DrawableElement;
import app.cad.tools.ToolManager;
import app.device.link.ConnectListener;
import app.event.SimpleEventPoster;
import app.gis.layer.GisLayerManager;
import app.map.MeasureOverlay;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import com.melvilor.base.PointType;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectDetailsActivity;
import com.melvilor.project.data.QueryType;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.survey.RecordState;
import com.melvilor.survey.record.ConnectionPointSurveySettingActivity;
import com.melvilor.survey.record.ContinuumRecord;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.SmoothSurveyRecord;
import com.melvilor.survey.record.TpsSurveyRecorder;

/**
 * A single instance, created lazily by getInstance, serves all callers. Dialogs and activities are
 * always opened on AppHelper.currentActivity, so the methods that show UI expect to run on the
 * main thread while that activity is alive. Results come back through the FunctionActionListener
 * rather than through return values.
 */
public class FunctionDispatcher {

	/** 功能动作监听器 */
	public interface FunctionActionListener{
		
		/** 处理动作事件
		 * @param event 动作事件枚举
		 * */
		void handleEvent(EventType event);
		
		/**
		 * Receives the tool entity type for the CAD tool functions. It can be ENTITY_TYPE_NULL
		 * when a toggleable tool is pressed while already active, which the screen can treat as a
		 * request to stop that tool.
		 */
		void handleCommand(EntityType commandItem);
		
		/**获取功能类型 */
		FunctionType getFunctionType();
		/**设置功能类型 */
		void setFunctionType(FunctionType functionType);	

		/**
		 * Called only through dispatchResult, which moves the call onto the main thread before it
		 * reaches the screen.
		 */
		void notifyValue(double value, String text);
		
		/**
		 * Used for the plain CAD drawing functions, each of which maps to one entity type. The
		 * tool functions go to handleCommand instead.
		 */
		void startDrawingEntity(EntityType item);
		
		/**
		 * May return null. Every caller in this class checks for that before using the panel,
		 * except showCoordinateTypeDialog and the grid-line picker callback.
		 */
		DrawPanelView getDrawPanel();
		
		/**
		 * Called after a new network map type has been stored, before the menu refresh event. Not
		 * to be confused with this class's private onLayerChanged, which resends device commands.
		 */
		void onLayerChanged();
	}
	
	/**
	 * The screen currently attached. It is replaced, not stacked, by setListener, so only the most
	 * recent screen receives events.
	 */
	private FunctionActionListener	listener	= null;
	/**
	 * Remembers the last state of the export checkbox in the WFS download dialog, so the box opens
	 * with the previous choice and the worker thread reads it to choose the final event count.
	 */
	private boolean					enabled		= true;
	/**
	 * Time in milliseconds of the last accepted saveRecord call. saveRecord uses it to ignore
	 * calls that arrive less than 500 ms after the previous one.
	 */
	private long					lastActionTime	= 0;
	
    /**
     * Lets the user pick the distance survey mode of the connected total station from the modes
     * the device command object reports. The choice is stored in SystemConfig and saved, and for
     * one device type it is also sent to the instrument.
     */
    private void showMeasureModeDialog()
    {
    	// Devices that need no polling get no dialog at all; the call returns silently.
    	if(!TpsDeviceCommand.getInstance().needsPolling())
    		return;
    	
		// The list is read again inside the result callback rather than captured, so the callback
		// indexes the list as it is at the moment the user chooses.
		List<SurveyMode> modeList = TpsDeviceCommand.getInstance().getModes();
		
		ArrayList<String> valueList = new ArrayList<String>();
		for(int i = 0; i < modeList.size(); ++i)
		{
			valueList.add(modeList.get(i).getDisplayName());
		}
		
		// indexOf gives -1 when the stored mode is not offered by this device.
		int index = modeList.indexOf(SystemConfig.getInstance().getDistanceSurveyMode());
		// For the Alpha pad type the index is kept as it is, even -1, so no row may be
		// preselected. For every other type a missing mode falls back to index 0, e.g. stored mode
		// absent from a list of three gives a preselected first row.
		if(TpsDeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TPS_ALPHA_PAD || index >= 0)
			;
		else
		{
			//使用默认测量模式
			index = 0;
		}
		
		// Runs when the user confirms a row; index is the row position in valueList, which was
		// built in the same order as modeList.
		CustomInputActivity.ResultListener surveyModeListener = new CustomInputActivity.ResultListener() {
			
			@Override
			public void onResult(String text, int index) {
				 List<SurveyMode> modeList = TpsDeviceCommand.getInstance().getModes();

				 // Re-selecting the current mode changes nothing and sends nothing.
				 if(modeList.get(index) != SystemConfig.getInstance().getDistanceSurveyMode())
				 {
					 // Only the Alpha pad type gets a command sent; for other devices only the
					 // stored setting changes.
					 if(TpsDeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TPS_ALPHA_PAD)
					 {
						 // Default laser mode value sent for any mode other than the two handled
						 // below. Tracking sends 6, sketchy sends 1, e.g. choosing tracking
						 // produces the text ending in "6" followed by CR LF.
						 int nLaserMode = 2;
						 if(modeList.get(index) == SurveyMode.MODE_SURVEY_DISTANCE_TRACKING)
						 {
							 nLaserMode = 6;
						 }
						 else if(modeList.get(index) == SurveyMode.MODE_SURVEY_DISTANCE_SKETCHY)
						 {
							 nLaserMode = 1;
						 }

						 //设置阿尔法测距模式
						 TpsConnectManager.getInstance().sendText("%R1Q,2020:" + TextUtil.format2("%d\r\n", nLaserMode));
					 }
					 
					 //设置当前测量模式
					 SystemConfig.getInstance().setDistanceSurveyMode(modeList.get(index));
					 // Saved immediately so the choice survives a restart even if no measurement
					 // follows.
					 SystemConfig.getInstance().saveConfig();
				 }
			}
		};

		// mode(2) is used by every list picker in this class; the selection comes back through the
		// listener as the row index.
		CustomInputActivity.InputIntentBuilder inputDlgBuilder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
		inputDlgBuilder.title(AppHelper.getStringById(R.string.string_tps_measure_mode));
		// The preselected index computed above can be -1 only for the Alpha pad type.
		inputDlgBuilder.mode(2);
		inputDlgBuilder.valueList(valueList);
		inputDlgBuilder.selectedIndex(index);
		inputDlgBuilder.listener(surveyModeListener);
		inputDlgBuilder.show();
    }
    
	/**
	 * Checks the GNSS data link. On any state other than SUCCESS it shows the not-connected toast
	 * itself, so callers only need to return.
	 */
	private boolean isDeviceConnected() {
		if (ConnectState.SUCCESS != DeviceLinkManager.getInstance().getConnectState()) {
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Same check as isDeviceConnected, but against the total station link, with the same toast.
	 */
	private boolean isTpsConnected() {
		if (ConnectState.SUCCESS != TpsConnectManager.getInstance().getConnectState()) {
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));
			return false;
		}
		
		return true;
	}

	
    /**
     * Lazily creates the single dispatcher. There is no lock, so the first call is expected on one
     * thread.
     */
    public static FunctionDispatcher getInstance() {
    	if(instance==null) {
    		instance = new FunctionDispatcher();
    	}
    	return instance;
    };
    /**
     * Holds the one dispatcher instance returned by getInstance.
     */
    private static FunctionDispatcher instance = null;
	
	/** 显示偏心点测量对话框 */
	private void showOffsetPointDialog(){
		
        // Shows the horizontal and vertical limits used by the check-point survey and, on OK,
        // stores them and turns the check on. The dialog layout is inflated fresh each time, with
        // no parent.
        LayoutInflater layoutInflater = LayoutInflater.from(AppHelper.currentActivity);
        View view = layoutInflater.inflate(R.layout.layout_offset_point_survey, null, false);
        
		final CustomEditTextLayout editTextDistance	= (CustomEditTextLayout)view.findViewById(R.id.editText_Distance);
		// Limits at or below 0.0001 are treated as unset and shown as an empty field, e.g. a
		// stored 0.0 shows blank, while 0.02 is shown formatted.
		if(PointSurveyConfig.getInstance().getLimitHorizontal() > 0.0001) {
			editTextDistance.setTextSafely(TextUtil.formatDoubleAuto(PointSurveyConfig.getInstance().getLimitHorizontal(), true));			
		}
		else {
			editTextDistance.setTextSafely("");	
		}
		
		final CustomEditTextLayout editTextHeightDiff	= (CustomEditTextLayout)view.findViewById(R.id.editText_HeightDiff);
		if(PointSurveyConfig.getInstance().getLimitVertical() > 0.0001) {
			editTextHeightDiff.setTextSafely(TextUtil.formatDoubleAuto(PointSurveyConfig.getInstance().getLimitVertical(), true));			
		}
		else {
			editTextHeightDiff.setTextSafely("");	
		}

		// OK stores the values; Cancel leaves the stored limits and the enabled flag untouched.
		MessageDialog inputDialog = new MessageDialog(AppHelper.currentActivity,
				view, //
				AppHelper.getStringById(R.string.button_offset_point_survey), //
				AppHelper.getStringById(R.string.button_ok), //
				AppHelper.getStringById(R.string.button_cancel));
		inputDialog.setListener(new MessageDialog.OnButtonClickListener() {

			@Override
			public void onPositiveClick(View view, DialogInterface dialog, int id) {
				//保存偏心测量参数设置
		    	PointSurveyConfig.getInstance().setLimitHorizontal(editTextDistance.getDoubleValue());
		    	// Only the in-memory config is changed here; this listener calls no saveConfig.
		    	PointSurveyConfig.getInstance().setLimitVertical(editTextHeightDiff.getDoubleValue());
		    	// Confirming the dialog is what enables the check. The
		    	// FUNCTION_TYPE_OFFSET_POINT_SURVEY case turns it off without a dialog.
		    	PointSurveyConfig.getInstance().setEnableSurveyCheck(true);
				
				// The menu refresh lets the toggle button show the new enabled state.
				if(listener != null) {
					listener.handleEvent(EventType.EVENT_TYPE_REFRESH_MENU);
				}
			}

			@Override
			public void onNegativeClick(View view, DialogInterface dialog, int id) {

			}
		});
		inputDialog.show();
	}
	
	//删除最后一个测量点
	private void showDeleteLastPointDialog() {
		// Asks for confirmation and then removes the most recent stake point. With no last point
		// the method returns without a dialog.
		final PointEntity pt = StakeoutPointManager.getInstance().getLastPoint();
		// Nothing to delete, so no prompt is shown.
		if (pt == null) {
			return;
		}

		MessageDialog messageDialog = new MessageDialog(AppHelper.currentActivity, //
				R.string.string_prompt,//
				R.string.string_prompt_message_delete_last_point, //
				R.string.button_yes, //
				R.string.button_no);
		messageDialog.setListener(new MessageDialog.OnButtonClickListener() {

			@Override
			public void onPositiveClick(View view, DialogInterface dialog, int id) {
				// The point's code is looked up by blockName in the current code library, and only
				// coded points whose feature connects points into lines touch CAD entities.
				CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
				StyledFeature styledFeature = null;
				if (null != codeLibrary) {
					styledFeature = codeLibrary.findFeature(pt.blockName);
				}
				
				// A point with no feature, or a feature whose connect type is TYPE_CONNECT_NULL,
				// skips the line update and is only marked deleted.
				if (styledFeature != null && styledFeature.connectType != ConnectType.TYPE_CONNECT_NULL) {
					// A point can belong to several groups, so each group's line entity is looked
					// up and updated separately.
					ArrayList<String> listGroupName = pt.getGroupNames();
					for(int i = 0; i < listGroupName.size(); ++i)
					{
						// The entity is matched by feature label, group name and block name;
						// groups with no matching entity are skipped.
						BoundedEntity lineItem = CadDataManager.getInstance().findMatchingEntity(styledFeature.label,
								listGroupName.get(i), pt.blockName);
						if (lineItem != null) {
							// onPrepare runs before hitTest at the point's x and y. Afterwards an
							// entity left with no elements is deleted outright, and one with
							// elements left gets onElementsChanged.
							lineItem.onPrepare();
							// Uses the deleted point's plane coordinates, so the line vertex at
							// that position is the one this call acts on.
							lineItem.hitTest(pt.x, pt.y);
							// Fewer than one element means the line is now empty, e.g. a line
							// built from a single point.
							if(lineItem.getElementCount() < 1)
								CadDataManager.getInstance().deleteEntity(lineItem);
							else
								lineItem.onElementsChanged();
						}
					}
				}

				// The point is marked deleted by entity id after the line updates, so the line
				// lookups above still see it.
				ProjectDatabase.getInstance().markPointDeleted(pt.getEntityId());
				
				//刷新名称和编码
				TextView textViewName = (TextView) AppHelper.currentActivity.findViewById(R.id.editText_Name);
				// The name and code fields exist only on some screens; when present they are
				// refilled from SurveyManager so the next point name reflects the deletion.
				if(null != textViewName)
					textViewName.setText(SurveyManager.getInstance().getPointName());
				CustomEditTextCodeSpinner textViewCode = (CustomEditTextCodeSpinner) AppHelper.currentActivity.findViewById(R.id.editText_Code);
				if(null != textViewCode)
					textViewCode.setText(SurveyManager.getInstance().getPointCode());
			}

			@Override
			public void onNegativeClick(View view, DialogInterface dialog, int id) {

			}
		});
		messageDialog.show();
	}
	
	//选择编码
	private void showCodeSelectDialog() {
		// Opens the code picker, or the code library manager when no library exists.
		CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
		// An empty or missing current library only blocks the picker when there are no libraries
		// at all. With an empty current library but other libraries present, the picker below
		// still opens.
		if (null == codeLibrary || codeLibrary.getItemCount() == 0) {
			// No library at all: a toast is shown and the library manager opens instead, with
			// request code 1111, the same one the picker uses.
			if(CodeLibraryManager.getInstance().getCount() == 0) {
				AppHelper.showToast(AppHelper.getStringById(R.string.toast_not_used_code_library));
				Intent pIntent = new Intent();
				pIntent.setClass(AppHelper.currentActivity, EntityCodeLibraryActivity.class);
				AppHelper.startActivityForResult(pIntent, 1111);
				return;
			}
		}
		
		// The current code field can be either the spinner widget or a plain EditText, and its
		// text is passed on as CodeValue so the picker can preselect it.
		View viewName = AppHelper.currentActivity.findViewById(R.id.editText_Code);
		Intent pIntent = new Intent();
		// Without a code field on the current screen neither CodeValue nor NoteValue is sent.
		if (null != viewName) {
			if (viewName instanceof CustomEditTextCodeSpinner)
				pIntent.putExtra("CodeValue", ((CustomEditTextCodeSpinner) viewName).getText());
			else if (viewName instanceof EditText)
				pIntent.putExtra("CodeValue", ((EditText) viewName).getText().toString());
			
			TextView textView = (TextView) AppHelper.currentActivity.findViewById(R.id.textView_Note);
			// NoteValue falls back to an empty string when the screen has no note view.
			pIntent.putExtra("NoteValue", (null!=textView) ? textView.getText() : "");
		}
		// Request code 1111 is shared with the library-manager path above, so the result handler
		// sees the same code from either activity.
		pIntent.setClass(AppHelper.currentActivity, CustomCodeSelectActivity.class);
		AppHelper.startActivityForResult(pIntent, 1111);
	}
	
	//提示接收机重新定位并重发指令
	private void onLayerChanged() {
		// After confirmation, the device commands pending on DeviceCommand are handed to
		// NtripCommandSender and sending starts. Cancel does nothing. This method is reached from
		// FUNCTION_TYPE_DEVICE_RESET.
		MessageDialog messageDialog = new MessageDialog(AppHelper.currentActivity, //
				R.string.string_prompt, 				//
				R.string.string_prompt_message_receiver_to_reposition, //
				R.string.button_ok, 					//
				R.string.button_cancel);
		messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
			
			@Override
			public void onPositiveClick(View view, DialogInterface dialog, int id) {
				// A null or empty pending list sends nothing, and no message says so.
				ArrayList<CommandItem> listCommand = DeviceCommand.getInstance().getPendingCommands();
				// setCommands is called before startSending, so the sender works on this list
				// rather than a previous one.
				if (listCommand != null && listCommand.size() > 0) {
					NtripCommandSender.getInstance().setCommands(listCommand);
					NtripCommandSender.getInstance().startSending();
				}
			}
			
			@Override
			public void onNegativeClick(View view, DialogInterface dialog, int id) {

			}
		});
		messageDialog.show();
	}
	
	/** 显示参数设置的背景色 */
	private void showDrawBgColorDialog(final boolean isMxCadDraw){
		// The three rows are in white, gray, black order; the row index is the only link to the
		// colour, both when preselecting and when storing.
		ArrayList<String> listValue = new ArrayList<String>();
		listValue.add(AppHelper.getStringById(R.string.string_color_white));	
		listValue.add(AppHelper.getStringById(R.string.string_color_gray));	
		listValue.add(AppHelper.getStringById(R.string.string_color_black));	
		
		// The CAD view and the survey map keep separate background colours, chosen by the
		// isMxCadDraw flag the caller derives from the draw panel type.
		int nColor = isMxCadDraw ? SystemConfig.getInstance().getMxCadBackgroundColor() : SystemConfig.getInstance().getBackgroundColor();
		int nIndex = 0;
		// The case values are the ints of Color.WHITE, Color.GRAY and Color.BLACK. Any other
		// stored colour leaves the preselection at row 0.
		switch(nColor) {
        case -1:
        	nIndex = 0;
            break;
        // Color.GRAY is 0xFF888888, which as a signed int is -7829368.
        case -7829368:
        	nIndex = 1;
            break;
        case -16777216:
        	nIndex = 2;
            break;
		}
		
		CustomInputActivity.InputIntentBuilder inputDlgBuilder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
		inputDlgBuilder.title(AppHelper.getStringById(R.string.string_draw_bg_color));
		inputDlgBuilder.mode(2);
		inputDlgBuilder.valueList(listValue);
		inputDlgBuilder.selectedIndex(nIndex);	
		inputDlgBuilder.listener(new CustomInputActivity.ResultListener() {
			@Override
			public void onResult(String text, int index) {
				if(isMxCadDraw) {
					// Row 0 stores white, row 1 gray, and any other row black.
					SystemConfig.getInstance().setMxCadBackgroundColor(index == 0 ? Color.WHITE : index == 1 ? Color.GRAY : Color.BLACK);
					
					//通知CAD绘图工具变更
					if(CadSettings.initialized) {
						// The colour is read back from SystemConfig and split into red, green and
						// blue channels, e.g. Color.GRAY gives 136, 136, 136.
						int colorCad = SystemConfig.getInstance().getMxCadBackgroundColor();
						// The CAD view colour is only pushed when the CAD engine is initialised;
						// otherwise only the stored setting changes.
						MxFunction.setViewColor(Color.red(colorCad), Color.green(colorCad), Color.blue(colorCad));
						MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_REGEN_EX.getCode());
					}
				}
				else {
					// Unlike the CAD branch, this path does not call saveConfig here.
					SystemConfig.getInstance().setBackgroundColor(index == 0 ? Color.WHITE : index == 1 ? Color.GRAY : Color.BLACK);
				}

				// The map is redrawn in both branches so the screen picks up the new background.
				if(listener != null) {	
					listener.handleEvent(EventType.EVENT_TYPE_REDRAW_MAP);
				}	
			}			
		});
		inputDlgBuilder.show();
	}

	/** 显示坐标系切换对话框 */
	private void showCoordinateTypeDialog() {

		// WCS is always row 0. The UCS row exists only when CadSettings holds a UCS matrix, so
		// index 1 can only be returned in that case.
		ArrayList<String> listType = new ArrayList<String>();		
		listType.add(AppHelper.getStringById(R.string.string_wcs));
		
		// Without a UCS matrix the list has a single row.
		if(null != CadSettings.ucsMatrix)
			listType.add(AppHelper.getStringById(R.string.string_ucs));
		
		CustomInputActivity.InputIntentBuilder inputDlgBuilder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
		inputDlgBuilder.title(AppHelper.getStringById(R.string.string_coordinate_type));
		inputDlgBuilder.mode(2);
		inputDlgBuilder.valueList(listType);
		// Row 1 is preselected whenever UCS is enabled.
		inputDlgBuilder.selectedIndex(CadSettings.ucsEnabled ? 1 : 0);			
		inputDlgBuilder.listener(new CustomInputActivity.ResultListener() {
			@Override
			public void onResult(String text, int index) {
				// Selecting WCS installs a new default McGeMatrix3d instead of the stored UCS
				// matrix, and the stored matrix is kept for a later switch back.
				if(index == 1)
					MxFunction.setUcsMatrix(CadSettings.ucsMatrix);
				else
					MxFunction.setUcsMatrix(new McGeMatrix3d());
				// The flag is updated after the matrix, so the flag and the engine's matrix stay
				// in step.
				CadSettings.ucsEnabled = index == 1;
					
				((MxCadDrawPanelView)getDrawPanel()).updateViewFromSelection();
				
				// Unlike the colour dialog, only the menu is refreshed here; the view itself is
				// updated through updateViewFromSelection above.
				if(listener != null) {
					listener.handleEvent(EventType.EVENT_TYPE_REFRESH_MENU);
				}
			}			
		});
		inputDlgBuilder.show();
	}
	
	/**
	 * Shows seven point-style tiles for the CAD point style; tapping one stores it in CadConfig.
	 * When updateCad is true the CAD engine's point display is also updated.
	 */
	private void showPointStyleDialog(boolean updateCad) {

		 LayoutInflater layoutInflater = LayoutInflater.from(AppHelper.currentActivity);
        View viewStyle = layoutInflater.inflate(R.layout.layout_point_style_select, null);
		
		// Final, so the click and cancel listeners below can dismiss this same dialog.
		final CustomDialog styleDialog = new CustomDialog(AppHelper.currentActivity, R.style.CommonDialog);		
		
		styleDialog.addContentView(viewStyle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// Cancelling dismisses the dialog and reapplies the immersive mode of the activity.
		styleDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(styleDialog != null)
					styleDialog.dismiss();
				// Reapplied after every dismissal path, both here and in the click listener.
				MessageDialog.applyImmersiveToActivity();
			}
		});
		
		// Shared by all seven tiles. Any click closes the dialog, but only clicks on a
		// PointStyleView store a style.
		View.OnClickListener onStyleSelectItemListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The style comes from the tapped tile itself, so the tile order does not need to
				// match style numbers.
				if (v instanceof PointStyleView) {
					CadConfig.getInstance().setPointStyle(((PointStyleView) v).getPointStyle());
					CadConfig.getInstance().saveConfig();
					
					// Only set when the caller found an MxCad draw panel.
					if(updateCad) {
						//通知CAD绘图工具变更
						if(CadSettings.initialized) {
							MxFunction.setSysVarLong("PDMODE", CadConfig.getInstance().getPointStyleCode());
							MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_REGEN_EX.getCode());
						}
					}
					
    				if(listener != null) {
    					listener.handleEvent(EventType.EVENT_TYPE_REDRAW_MAP);
    				}
				}
				
				// Runs for every click, whether or not a style was stored.
				if(styleDialog != null)
					styleDialog.dismiss();
				MessageDialog.applyImmersiveToActivity();
			}
		};

		// Each tile is given its own index as its style, and is shown selected when that index
		// equals getPointSymbolSize.
		PointStyleView pointView = (PointStyleView) viewStyle.findViewById(R.id.pointStyleView0);
		pointView.setPointStyle(0, true);
		pointView.setSelected(CadConfig.getInstance().getPointSymbolSize() == 0);
		pointView.setOnClickListener(onStyleSelectItemListener);

		pointView = (PointStyleView) viewStyle.findViewById(R.id.pointStyleView1);
		// Tile 1 is configured like the others but hidden, so only six tiles are visible.
		pointView.setVisibility(View.GONE);
		pointView.setPointStyle(1, true);
		pointView.setSelected(CadConfig.getInstance().getPointSymbolSize() == 1);
		pointView.setOnClickListener(onStyleSelectItemListener);

		pointView = (PointStyleView) viewStyle.findViewById(R.id.pointStyleView2);
		pointView.setPointStyle(2, true);
		pointView.setSelected(CadConfig.getInstance().getPointSymbolSize() == 2);
		pointView.setOnClickListener(onStyleSelectItemListener);

		pointView = (PointStyleView) viewStyle.findViewById(R.id.pointStyleView3);
		pointView.setPointStyle(3, true);
		pointView.setSelected(CadConfig.getInstance().getPointSymbolSize() == 3);
		pointView.setOnClickListener(onStyleSelectItemListener);

		pointView = (PointStyleView) viewStyle.findViewById(R.id.pointStyleView4);
		pointView.setPointStyle(4, true);
		pointView.setSelected(CadConfig.getInstance().getPointSymbolSize() == 4);
		pointView.setOnClickListener(onStyleSelectItemListener);

		pointView = (PointStyleView) viewStyle.findViewById(R.id.pointStyleView5);
		pointView.setPointStyle(5, true);
		pointView.setSelected(CadConfig.getInstance().getPointSymbolSize() == 5);
		pointView.setOnClickListener(onStyleSelectItemListener);

		pointView = (PointStyleView) viewStyle.findViewById(R.id.pointStyleView6);
		pointView.setPointStyle(6, true);
		pointView.setSelected(CadConfig.getInstance().getPointSymbolSize() == 6);
		pointView.setOnClickListener(onStyleSelectItemListener);

		styleDialog.show();
	}
	
	/**选择显示的网络地图 */
	private void showNetworkMapDialog(){
		
		// The list comes from NetworkMapType.availableMapTypes(); row indexes map straight back
		// into it.
		final ArrayList<NetworkMapType>		listMapType = NetworkMapType.availableMapTypes();
		
		ArrayList<String> listValue = new ArrayList<String>();	
		for (int i = 0; i < listMapType.size(); i++){
			listValue.add(listMapType.get(i).getDisplayName());
		}
		
		// -1 when the stored type is not in the available list.
		int nIndex = listMapType.indexOf(SystemConfig.getInstance().getNetworkMapType());
		
		CustomInputActivity.ResultListener networkMapTypeListener = new CustomInputActivity.ResultListener() {
			
			@Override
			public void onResult(String text, int index) {
				// The MAP_SETTING and WMS_SETTING entries open an activity instead of storing a
				// map type, so the stored type stays the same.
				if(listMapType.get(index) == NetworkMapType.NETWORK_MAP_MAP_SETTING) {
					Intent intent = new Intent();
					intent.putExtra("ReturnToSurveyMain", true);
					// The shared networkLayer on the correction activity is reset before that
					// activity opens.
					NetworkMapCorrectCalculateActivity.networkLayer.reset();
					intent.setClass(AppHelper.currentActivity, NetworkMapCorrectCalculateActivity.class);
					// The request code is the id of FUNCTION_TYPE_NETWORK_MAP_DISPLAY, not of a
					// settings function.
					AppHelper.startActivityForResult(intent, FunctionType.FUNCTION_TYPE_NETWORK_MAP_DISPLAY.getId());
				}
				else if(listMapType.get(index) == NetworkMapType.NETWORK_MAP_WMS_SETTING) {
					Intent intent = new Intent();
					intent.setClass(AppHelper.currentActivity, WmsServerConfigManageActivity.class);
					AppHelper.startActivityForResult(intent, FunctionType.FUNCTION_TYPE_WMS_MAP.getId());
				}
				else {
					//设置地图模式
					SystemConfig.getInstance().setNetworkMapType(listMapType.get(index));
					SystemConfig.getInstance().saveConfig();
					
					// Both callbacks need a screen; with no listener the new type is stored but
					// not applied until some later refresh.
					if(listener != null) {
						
						// onLayerChanged runs before the menu refresh, so the menu already sees
						// the new layer.
						listener.onLayerChanged();
						listener.handleEvent(EventType.EVENT_TYPE_REFRESH_MENU);
					}
				}
			}
		};
		
		CustomInputActivity.InputIntentBuilder inputDlgBuilder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
		inputDlgBuilder.title(AppHelper.getStringById(R.string.string_display_network_map));
		inputDlgBuilder.mode(2);
		inputDlgBuilder.valueList(listValue);
		inputDlgBuilder.selectedIndex(nIndex);	
		inputDlgBuilder.listener(networkMapTypeListener);
		inputDlgBuilder.show();
	}
	
	/**
	 * Event kinds sent to FunctionActionListener.handleEvent, both directly and through
	 * deliverEvent.
	 */
	public enum EventType {
		/**
		 * Only the first constant passes an explicit value.
		 */
		EVENT_TYPE_NULL(-1),		//空操作
		EVENT_TYPE_ZOOM_ALL,		//放大全部显示
		EVENT_TYPE_MOVE_TO_CENTER,	//移动到中心
		EVENT_TYPE_REFRESH_MAP,		//更新地图显示
		EVENT_TYPE_REFRESH_MENU,	//更新菜单项显示
		EVENT_TYPE_REFRESH_DISPLAY,	//菜单显示项替换
		EVENT_TYPE_REDRAW_MAP,		//全图重刷
		EVENT_TYPE_REFRESH_ANTENNA,	//更新天线高设置
		EVENT_TYPE_REFRESH_NAME_CODE,	//更新编码和名称
		;

		// 未指定数值的枚举项在上一个数值基础上递增
		EventType() {
			// Each constant without a value adds one to the shared counter, so after
			// EVENT_TYPE_NULL sets it to 0 the next eight constants bring it to 8.
			Counter.next++;
		}

		/**
		 * Sets the counter to one past the given value, e.g. -1 gives 0.
		 */
		EventType(int value) {
			Counter.next = value + 1;
		}

		/**
		 * A nested class because enum constructors may not touch the enum's own static fields; its
		 * field is set up before the first constructor runs.
		 */
		private static class Counter {
			private static int next;
		}
	}

    /**
     * Same tile layout as showPointStyleDialog, but the selection is stored as SystemConfig's
     * point style and only the survey map is redrawn.
     */
    private void showPointStylePicker() {
        LayoutInflater inflater = LayoutInflater.from(AppHelper.currentActivity);
        View layoutView = inflater.inflate(R.layout.layout_point_style_select, null);

        CustomDialog customDialog = new CustomDialog(AppHelper.currentActivity, R.style.CommonDialog);
        // FILL_PARENT is the older name for MATCH_PARENT; both give full width.
        customDialog.addContentView(layoutView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        customDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        if (customDialog != null) {
                            customDialog.dismiss();
                        }
                        MessageDialog.applyImmersiveToActivity();
                    }
                }
        );

        // Any click closes the dialog; only PointStyleView clicks store a style.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof PointStyleView) {
                    // Saved immediately.
                    SystemConfig.getInstance().setPointStyle(((PointStyleView) v).getPointStyle());
                    SystemConfig.getInstance().saveConfig();

                    if (listener != null) {
                        listener.handleEvent(EventType.EVENT_TYPE_REDRAW_MAP);
                    }
                }
                if (customDialog != null) {
                    customDialog.dismiss();
                }
                MessageDialog.applyImmersiveToActivity();
            }
        };

        PointStyleView pointStyleView;
        // Each tile is shown selected when its index equals the stored point style.
        pointStyleView = layoutView.findViewById(R.id.pointStyleView0);
        pointStyleView.setPointStyle(0, true);
        pointStyleView.setSelected(SystemConfig.getInstance().getPointStyle() == 0);
        pointStyleView.setOnClickListener(onClickListener);

        pointStyleView = layoutView.findViewById(R.id.pointStyleView1);
        // Tile 1 is hidden here as well, leaving six visible styles.
        pointStyleView.setVisibility(View.GONE);
        pointStyleView.setPointStyle(1, true);
        pointStyleView.setSelected(SystemConfig.getInstance().getPointStyle() == 1);
        pointStyleView.setOnClickListener(onClickListener);

        pointStyleView = layoutView.findViewById(R.id.pointStyleView2);
        pointStyleView.setPointStyle(2, true);
        pointStyleView.setSelected(SystemConfig.getInstance().getPointStyle() == 2);
        pointStyleView.setOnClickListener(onClickListener);

        pointStyleView = layoutView.findViewById(R.id.pointStyleView3);
        pointStyleView.setPointStyle(3, true);
        pointStyleView.setSelected(SystemConfig.getInstance().getPointStyle() == 3);
        pointStyleView.setOnClickListener(onClickListener);

        pointStyleView = layoutView.findViewById(R.id.pointStyleView4);
        pointStyleView.setPointStyle(4, true);
        pointStyleView.setSelected(SystemConfig.getInstance().getPointStyle() == 4);
        pointStyleView.setOnClickListener(onClickListener);

        pointStyleView = layoutView.findViewById(R.id.pointStyleView5);
        pointStyleView.setPointStyle(5, true);
        pointStyleView.setSelected(SystemConfig.getInstance().getPointStyle() == 5);
        pointStyleView.setOnClickListener(onClickListener);

        pointStyleView = layoutView.findViewById(R.id.pointStyleView6);
        pointStyleView.setPointStyle(6, true);
        pointStyleView.setSelected(SystemConfig.getInstance().getPointStyle() == 6);
        pointStyleView.setOnClickListener(onClickListener);

        customDialog.show();
    }

    /**
     * Lets the user pick the railway stakeout type, then opens the list or settings screen that
     * goes with that type.
     */
    private void showStakeoutModeMenu() {
        final ArrayList<RoadStakeType> typeList = new ArrayList<>();

        ArrayList<String> vecValue = new ArrayList<>();
        vecValue.add(AppHelper.getStringById(R.string.main_menu_survey_road_stakeout_point));
        typeList.add(RoadStakeType.ROAD_STAKE_TYPE_POINT);

        vecValue.add(AppHelper.getStringById(R.string.main_menu_survey_road_stakeout_line));
        typeList.add(RoadStakeType.ROAD_STAKE_TYPE_WAY);

        vecValue.add(AppHelper.getStringById(R.string.main_menu_survey_road_stakeout_cross_section));
        typeList.add(RoadStakeType.ROAD_STAKE_TYPE_TRANSECT);

        vecValue.add(AppHelper.getStringById(R.string.string_road_stakeout_skew_bridge));
        typeList.add(RoadStakeType.ROAD_STAKE_TYPE_SKEW_BRIDGE);

        vecValue.add(AppHelper.getStringById(R.string.string_road_stakeout_assist_road));
        typeList.add(RoadStakeType.ROAD_STAKE_TYPE_ASSIST_ROAD);

        vecValue.add(AppHelper.getStringById(R.string.string_road_stakeout_skew_object));
        typeList.add(RoadStakeType.ROAD_STAKE_TYPE_SKEW_OJBECT);

        // typeList and vecValue are filled in parallel, so the index of the current stake type in
        // typeList is also its row. A type not in the list gives -1.
        int nSelectIndex = typeList.indexOf(RailwayStakeManager.getInstance().getStakeType());

        // resultCode here is the row index, used to index typeList.
        CustomInputActivity.ResultListener resultListener = new CustomInputActivity.ResultListener() {
            @Override
            public void onResult(String strInput, int resultCode) {
                // The menu and display are refreshed only when setStakeType reports a change.
                if (RailwayStakeManager.getInstance().setStakeType(typeList.get(resultCode))) {
                    if (null != listener) {
                        listener.handleEvent(EventType.EVENT_TYPE_REFRESH_MENU);
                        listener.handleEvent(EventType.EVENT_TYPE_REFRESH_DISPLAY);
                    }
                }

                // Runs even when the type did not change: the maximum distance goes back to 1e10
                // and the target index to 0.
                RailwayStakeoutConfig.getInstance().setMaxDistance(1e10);
                RailwayStakeoutConfig.getInstance().setTargetIndex(0);

                Intent intent;
                // Four of the six types open a follow-up screen. ROAD_STAKE_TYPE_WAY and
                // ROAD_STAKE_TYPE_SKEW_BRIDGE take the default branch and open nothing.
                switch (typeList.get(resultCode)) {
                    case ROAD_STAKE_TYPE_POINT:
                        intent = new Intent(AppHelper.currentActivity, RailwayStakeObjectNodeListActivity.class);
                        AppHelper.startActivity(intent);
                        break;

                    case ROAD_STAKE_TYPE_TRANSECT:
                        intent = new Intent(AppHelper.currentActivity, RailwayStakeoutTransectSettingActivity.class);
                        AppHelper.startActivity(intent);
                        break;

                    case ROAD_STAKE_TYPE_ASSIST_ROAD:
                        intent = new Intent(AppHelper.currentActivity, RailwayAssistRoadListActivity.class);
                        AppHelper.startActivity(intent);
                        break;

                    case ROAD_STAKE_TYPE_SKEW_OJBECT:
                        intent = new Intent(AppHelper.currentActivity, RailwaySkewObjectLibraryManageActivity.class);
                        AppHelper.startActivity(intent);
                        break;

                    // Reached for WAY and SKEW_BRIDGE.
                    default:
                        break;
                }
            }
        };

        CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
        builder.title(AppHelper.getStringById(R.string.string_stakeout_mode));
        builder.mode(2);
        builder.valueList(vecValue);
        builder.selectedIndex(nSelectIndex);
        builder.listener(resultListener);
        builder.show();
    }

    /**
     * Lets the user choose the total station reflector type, stores it in TpsAntennaSettings, and
     * sends the matching command to the instrument when one exists.
     */
    private void showReflectorTypeMenu() {
        ArrayList<String> vecValue = new ArrayList<>();
        vecValue.add(AppHelper.getStringById(R.string.string_tps_reflector_type_prism));
        vecValue.add(AppHelper.getStringById(R.string.string_tps_reflector_type_sheet));
        vecValue.add(AppHelper.getStringById(R.string.string_tps_reflector_type_null));
        vecValue.add(AppHelper.getStringById(R.string.string_tps_reflector_type_remote_prism));

        CustomInputActivity.ResultListener resultListener = new CustomInputActivity.ResultListener() {
            @Override
            public void onResult(String strInput, int resultCode) {
                // The row index is used as the TargetType code, so the four rows must stay in code
                // order.
                TargetType targetType = TargetType.fromCode(resultCode);
                TpsAntennaSettings.getInstance().type = targetType;
                TpsAntennaSettings.getInstance().save();

                // A null command means this device has no command for the type; the setting is
                // still stored.
                final String strCommandText = TpsDeviceCommand.getInstance().getTypeCommand(targetType);
                // When there is a command, the survey mode is first set to null, then the thread
                // pauses 250 ms, then the type command is sent.
                if (null != strCommandText) {
                    SurveyModeManager.getInstance().setNullMode();

                    try {
                        // The pause blocks the thread that runs this callback for 250 ms.
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Sent after the null-mode call and the pause, in that order.
                    TpsConnectManager.getInstance().sendText(strCommandText);
                }

                // The antenna display is refreshed whether or not a command was sent.
                if (null != listener) {
                    listener.handleEvent(EventType.EVENT_TYPE_REFRESH_ANTENNA);
                }
            }
        };

        CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
        builder.title(AppHelper.getStringById(R.string.main_menu_device_tps_prism_setting));
        builder.mode(2);
        builder.valueList(vecValue);
        // Preselects the row whose index equals the stored type's code.
        builder.selectedIndex(TpsAntennaSettings.getInstance().type.getCode());
        builder.listener(resultListener);
        builder.show();
    }


    /**
     * Stores the chosen sensor mode and sends the commands that switch the connected receiver's
     * sensor to it. The command set is chosen by the device command type, checked in a fixed
     * order, and most branches queue CommandItems on NtripCommandSender.
     */
    public void applySensorMode(SensorMode sensorType) {
        SystemConfig.getInstance().setCoordinateSensorMode(sensorType);
        SystemConfig.getInstance().saveConfig();

        // Saving happens first, so branches below that read SystemConfig's mode (ComNav, Alpha)
        // see the new value.
        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_QXWZ) {
            QxDeviceManager.getInstance().getNoCacheSendHandler()
                    .exeQxImuWork(sensorType == SensorMode.MODE_SENSOR_INS ? 1 : 0);
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_NMEA_GIM_MINI) {
            // Only a BluetoothTiltLink connection can take the output mode; for any other link
            // nothing is sent.
            DataLink connection = DeviceLinkManager.getInstance().getConnection();
            if (null != connection && connection instanceof BluetoothTiltLink) {
                BluetoothTiltLink linkCommand = (BluetoothTiltLink) connection;
                linkCommand.setOutputMode(sensorType == SensorMode.MODE_SENSOR_INS ? 2 : 0);
            }
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GEO) {
            // One command: the sensor frequency is insFrequency for INS, 0 for MODE_SENSOR_NULL
            // and 1 for any other mode.
            ArrayList<CommandItem> commandList = new ArrayList<>();
            CommandItem commandItem = new CommandItem();
            // The frequency is appended as a number, e.g. INS with insFrequency 5 gives
            // "SET,SENSOR.FREQUENCY,5".
            commandItem.command =
                    "SET,SENSOR.FREQUENCY," +
                            (sensorType == SensorMode.MODE_SENSOR_INS ? SystemConfig.getInstance().getInsFrequency()
                                    : (sensorType == SensorMode.MODE_SENSOR_NULL ? 0 : 1));
            // The expected reply is built from the command, e.g.
            // "@GNSS,SET,SENSOR.FREQUENCY,5,OK".
            commandItem.response = "@GNSS," + commandItem.command + ",OK";
            // Each item carries a timeout of 3 and 5 retries, which the sender uses while waiting
            // for the reply.
            commandItem.timeout = 3;
            commandItem.retryCount = 5;
            commandList.add(commandItem);

            NtripCommandSender.getInstance().setCommands(commandList);
            NtripCommandSender.getInstance().startSending();
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SOUTH_SIC_INS) {
            ArrayList<CommandItem> commandList = new ArrayList<>();
            CommandItem commandItem = new CommandItem();
            // The first item turns this setting OFF for MODE_SENSOR_NULL and to 1 for every other
            // mode; the reply string mirrors it.
            commandItem.command = "#SIC,,SET,GNSS.PSIC.SICTCM," + (sensorType == SensorMode.MODE_SENSOR_NULL ? "OFF" : "1");
            commandItem.response = "@SIC,,SET,GNSS.PSIC.SICTCM," + (sensorType == SensorMode.MODE_SENSOR_NULL ? "OFF" : "1") + ",OK";
            commandItem.timeout = 3;
            commandItem.retryCount = 5;
            commandList.add(commandItem);
            // Turning the sensor off is followed by three items that re-enable the GGA, GSA and
            // ZDA outputs. Any other mode turns all NMEA output off and enables a different status
            // output instead.
            if (sensorType == SensorMode.MODE_SENSOR_NULL) {
                commandItem = new CommandItem();
                commandItem.command =
                        TextUtil.format2("#sic,,set,gnss.nmea.gga,%s", TextUtil.formatDouble(SystemConfig.getInstance().getGgaFrequency() / 1000.0));
                // The GGA rate is ggaFrequency divided by 1000, formatted by
                // TextUtil.formatDouble, e.g. 200 gives 0.2. The same value appears in the command
                // and the expected reply.
                commandItem.response = TextUtil.format2("SIC,,SET,GNSS.NMEA.GGA,%s,OK", TextUtil.formatDouble(SystemConfig.getInstance().getGgaFrequency() / 1000.0));
                commandItem.retryCount = 3;
                commandItem.timeout = 5;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
                commandList.add(commandItem);

                commandItem = new CommandItem();
                commandItem.command = "#sic,,set,gnss.nmea.gsa,1";
                commandItem.response = "SIC,,SET,GNSS.NMEA.GSA,1,OK";
                commandItem.retryCount = 3;
                commandItem.timeout = 5;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
                commandList.add(commandItem);

                commandItem = new CommandItem();
                commandItem.command = "#sic,,set,gnss.nmea.zda,1";
                commandItem.response = "SIC,,SET,GNSS.NMEA.ZDA,1,OK";
                commandItem.retryCount = 3;
                commandItem.timeout = 5;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
                commandList.add(commandItem);
            } else {
                // Non-null modes disable all NMEA output first, then enable the SICPST output, in
                // that order.
                commandItem = new CommandItem();
                commandItem.command = "#sic,,set,gnss.nmea.all,off";
                commandItem.response = "@SIC,,SET,GNSS.NMEA.ALL,OFF,OK";
                commandItem.retryCount = 3;
                commandItem.timeout = 5;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
                commandList.add(commandItem);

                commandItem = new CommandItem();
                commandItem.command = "#SIC,,SET,GNSS.PSIC.SICPST,1";
                commandItem.response = "@SIC,,SET,GNSS.PSIC.SICPST,1,OK";
                commandItem.retryCount = 3;
                commandItem.timeout = 5;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
                commandList.add(commandItem);
            }

            // The whole list is queued at once; each item carries its own reply, timeout and retry
            // count.
            NtripCommandSender.getInstance().setCommands(commandList);
            NtripCommandSender.getInstance().startSending();
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALLYNAV
                || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALLYNAV_R10) {
            // For AllyNav receivers commands are sent only when the receiver works as a Rover; in
            // any other role nothing is sent or queued.
            if (DeviceManager.getInstance().rtkConfig.role == app.survey.config.WorkMode.Rover) {
                ArrayList<CommandItem> commandList = new ArrayList<>();

                // The R10 model in INS mode first gets four setup items (UART config, MODE4,
                // CTRL0, SAVE LIST) ahead of the INS command.
                if (sensorType == SensorMode.MODE_SENSOR_INS
                        && DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALLYNAV_R10) {
                    CommandItem commandItem = new CommandItem();
                    commandItem.command = "SET UART CONFIG";
                    commandItem.response = "@GEAN00;";
                    commandItem.retryCount = 3;
                    commandItem.timeout = 5;
                    commandList.add(commandItem);

                    commandItem = new CommandItem();
                    commandItem.command = TextUtil.format2("MODE%d", 4);
                    commandItem.response = "@GEAN00;";
                    commandItem.retryCount = 3;
                    commandItem.timeout = 5;
                    commandList.add(commandItem);

                    commandItem = new CommandItem();
                    commandItem.command = "CTRL0";
                    commandItem.response = "@GEAN00;";
                    commandItem.retryCount = 3;
                    commandItem.timeout = 5;
                    commandList.add(commandItem);

                    commandItem = new CommandItem();
                    commandItem.command = "SAVE LIST";
                    commandItem.response = "@GEAN0103;";
                    commandItem.retryCount = 3;
                    commandItem.timeout = 5;
                    commandList.add(commandItem);
                }

                // The INS command text depends on the model name; all three variants expect the
                // same reply.
                CommandItem commandInsItem = new CommandItem();
                String strModelName = DeviceManager.getInstance().deviceInfo.modelName;
                // Names longer than eight characters whose characters at indexes 4 to 6 are "086"
                // use the GYRO or CONFIG INS commands. Other names use the AT+FILTER_STOP
                // commands.
                if (strModelName.length() > 8 && "086".equals(strModelName.substring(4, 7))) {
                    // Within the "086" names, characters at indexes 2 and 3 equal to "31" choose
                    // the GYRO commands.
                    if ("31".equals(strModelName.substring(2, 4))) {
                        if (sensorType == SensorMode.MODE_SENSOR_INS) {
                            commandInsItem.command = "SET GYRO START";
                        } else {
                            commandInsItem.command = "SET GYRO STOP";
                        }
                    } else {
                        if (sensorType == SensorMode.MODE_SENSOR_INS) {
                            commandInsItem.command = "CONFIG INS SLANTMEAS";
                        } else {
                            commandInsItem.command = "CONFIG INS DISABLE";
                        }
                    }
                } else {
                    // Note the inversion: INS mode sends FILTER_STOP=DISABLE, any other mode
                    // FILTER_STOP=ENABLE.
                    if (sensorType == SensorMode.MODE_SENSOR_INS) {
                        commandInsItem.command = "AT+FILTER_STOP=DISABLE";
                    } else {
                        commandInsItem.command = "AT+FILTER_STOP=ENABLE";
                    }
                }
                commandInsItem.response = "@GEAN00;";
                commandInsItem.retryCount = 3;
                commandInsItem.timeout = 5;
                commandList.add(commandInsItem);

                // The IMU commands from DeviceCommand follow the INS item, built from the current
                // antenna height, height type and antenna.
                commandList.addAll(
                        DeviceCommand.getInstance()
                                .getImuCommandList(AntennaConfig.getInstance().getHeightValue(),
                                        AntennaConfig.getInstance().getHeightType(), AntennaConfig.getInstance().getAntenna()));
                NtripCommandSender.getInstance().setCommands(commandList);
                NtripCommandSender.getInstance().startSending();
            }
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS) {
            // Tersus takes a single "tilt" command.
            ArrayList<CommandItem> commandList = new ArrayList<>();

            CommandItem commandInsItem = new CommandItem();
            // INS mode forces the antenna height type to Pole, saving only when it changes,
            // because the command carries the pole height.
            if (sensorType == SensorMode.MODE_SENSOR_INS) {
                // The type is switched before the height is read into the command.
                if (AntennaConfig.getInstance().getHeightType() != AntennaType.Pole) {
                    AntennaConfig.getInstance().setHeightType(AntennaType.Pole);
                    AntennaConfig.getInstance().save();
                }

                // The height is written with four decimals, e.g. 1.8 becomes "tilt on 1.8000".
                commandInsItem.command = TextUtil.format2("tilt on %.4f", AntennaConfig.getInstance().getHeightValue());
            } else {
                commandInsItem.command = "tilt off";
            }
            commandInsItem.response = "<tilt";
            commandInsItem.retryCount = 3;
            commandInsItem.timeout = 9;
            commandList.add(commandInsItem);

            NtripCommandSender.getInstance().setCommands(commandList);
            NtripCommandSender.getInstance().startSending();
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_COMNAV) {
            // ComNav takes one item whose command text holds several lines separated by CR LF.
            ArrayList<CommandItem> commandList = new ArrayList<>();

            CommandItem commandInsItem = new CommandItem();
            // Reads the mode back from SystemConfig, which already holds sensorType from the save
            // at the top.
            if (SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS) {
                commandInsItem.command =
                        "set insrtk on\r\n"
                                + TextUtil.format2(
                                "LOG BESTPOSB ONTIME %s\r\nlog insrtkstatusb ontime 0.20\r\nlog tiltcompensationparab ontime "
                                        + "%s\r\nlog tiltsensorstatusb ontime %s\r\ninsrtk reset",
                                TextUtil.formatDoubleAuto(1.0 / SystemConfig.getInstance().getInsFrequency(), true),
                                TextUtil.formatDoubleAuto(1.0 / SystemConfig.getInstance().getInsFrequency(), true),
                                TextUtil.formatDoubleAuto(1.0 / SystemConfig.getInstance().getInsFrequency(), true));
            } else {
                // The non-INS text sets the BESTPOSB interval to ggaFrequency / 1000 and stops the
                // three INS logs, e.g. 1000 gives an interval of 1.
                commandInsItem.command =
                        TextUtil.format2(
                                "LOG BESTPOSB ONTIME %s\r\nunlog insrtkstatusb\r\nunlog tiltcompensationparab\r\n"
                                        + "unlog tiltsensorstatusb\r\nset insrtk off",
                                TextUtil.formatDoubleAuto(SystemConfig.getInstance().getGgaFrequency() / 1000.0, true));
            }
            commandInsItem.response = "@GECNOK;";
            commandInsItem.retryCount = 3;
            // This item uses a timeout of -1, unlike the other branches.
            commandInsItem.timeout = -1;
            commandList.add(commandInsItem);

            NtripCommandSender.getInstance().setCommands(commandList);
            NtripCommandSender.getInstance().startSending();
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA) {
            // The Alpha command set depends on the tilt sensor type reported by DeviceManager.
            ArrayList<CommandItem> commandList = new ArrayList<>();

            // Unicore tilt sensors get a single SLANTAPB ON or OFF item.
            if (DeviceManager.getInstance().getTiltSensorType() == DeviceTypeEnum.TYPE_UNICORE) {
                CommandItem commandInsItem = new CommandItem();
                commandInsItem.command =
                        TextUtil.format2(
                                "SET,IMU.SLANTAPB,%s", SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS ? "ON" : "OFF");
                commandInsItem.response = "@GNSS," + commandInsItem.command + ",OK";
                commandInsItem.retryCount = 3;
                commandInsItem.timeout = 5;
                commandList.add(commandInsItem);
            } else {
                // Other sensors get an IMU.NAVI ON or OFF item, plus a pole height item when INS
                // is on.
                CommandItem commandInsItem = new CommandItem();
                commandInsItem.command =
                        TextUtil.format2(
                                "SET,IMU.NAVI,%s", SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS ? "ON" : "OFF");
                commandInsItem.response = "@GNSS," + commandInsItem.command + ",OK";
                commandInsItem.retryCount = 3;
                commandInsItem.timeout = 5;
                commandList.add(commandInsItem);

                // In INS mode the height type is forced to Pole, saved only when it changes,
                // before the pole height command is built.
                if (SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS) {
                    commandInsItem = new CommandItem();
                    if (AntennaConfig.getInstance().getHeightType() != AntennaType.Pole) {
                        AntennaConfig.getInstance().setHeightType(AntennaType.Pole);
                        AntennaConfig.getInstance().save();
                    }
                    commandInsItem.command =
                            TextUtil.format2(
                                    "SET,DEVICE.POLE_HEIGHT,%s", TextUtil.formatDoubleAuto(AntennaConfig.getInstance().getHeightValue(), true));

                    commandInsItem.response = "@GNSS," + commandInsItem.command + ",OK";
                    commandInsItem.retryCount = 3;
                    commandInsItem.timeout = 5;

                    commandList.add(commandInsItem);
                }

            }
            NtripCommandSender.getInstance().setCommands(commandList);
            NtripCommandSender.getInstance().startSending();
        } else if (sensorType == SensorMode.MODE_SENSOR_INS && DeviceManager.getInstance().rtkConfig.role == app.survey.config.WorkMode.Rover) {
            // Hi-Target receivers also need the height type set to Pole before the IMU command
            // list is built.
            if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET) {
                if (AntennaConfig.getInstance().getHeightType() != AntennaType.Pole) {
                    AntennaConfig.getInstance().setHeightType(AntennaType.Pole);
                    AntennaConfig.getInstance().save();
                }
            }

            // The IMU command list alone is queued for these devices.
            ArrayList<CommandItem> commandList = new ArrayList<>();
            commandList.addAll(
                    DeviceCommand.getInstance()
                            .getImuCommandList(AntennaConfig.getInstance().getHeightValue(), AntennaConfig.getInstance().getHeightType(),
                                    AntennaConfig.getInstance().getAntenna()));
            NtripCommandSender.getInstance().setCommands(commandList);
            NtripCommandSender.getInstance().startSending();
        }
    }

    // 错误消息提示 | Error message prompt
    protected void showMessage(String strMessage) {
        // Passing null as the negative label gives a dialog with only an OK button.
        MessageDialog messageDialog =
                new MessageDialog(
                        AppHelper.currentActivity,
                        AppHelper.getStringById(R.string.string_prompt),
                        strMessage,
                        AppHelper.getStringById(R.string.button_ok),
                        null);
        // Cancelable, so the back key also closes it.
        messageDialog.setCancelable(true);
        messageDialog.show();
    }

    /**
     * Asks for an offset for the railway auxiliary road and stores the index that the stake
     * manager's offset calculator returns for it.
     */
    public void showInputOffsetDialog() {
        LayoutInflater inflater = LayoutInflater.from(AppHelper.currentActivity);
        View viewRoadInfo = inflater.inflate(R.layout.layout_input_offset, null, false);
        CustomEditTextLayout editTextOffset = (CustomEditTextLayout) viewRoadInfo.findViewById(R.id.editText_Offset);
        MessageDialog dlg = new MessageDialog(AppHelper.currentActivity, viewRoadInfo,
                AppHelper.getStringById(R.string.label_railway_auxiliary_road), AppHelper.getStringById(R.string.button_ok),
                AppHelper.getStringById(R.string.button_cancel));

        dlg.setListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick(View v, DialogInterface dialog, int which) {
                // getUnitDoubleValue is used for the offset, which the field converts from the
                // display unit.
                int nAuxRoad = RailwayStakeManager.getInstance().getOffsetCalculator().calcOffset(editTextOffset.getUnitDoubleValue());
                RailwayStakeManager.getInstance().setAuxRoadIndex(nAuxRoad);
            }

            @Override
            public void onNegativeClick(View v, DialogInterface dialog, int which) {

            }
        });

        // Not cancelable, so only OK or Cancel close the dialog.
        dlg.setCancelable(false);
        dlg.show();
    }

    /**
     * Asks for confirmation before recording when the current stake result is farther away than
     * the configured record range; otherwise starts recording at once.
     */
    public void confirmStakeout() {
        // Stays null outside point stakeout, so the distance check below is skipped in every other
        // work mode.
        tagStakeResult stakeResult = null;
        if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_POINT) {
            stakeResult = StakeoutPointManager.getInstance().getStakeResult();
        }

        // Recording without a prompt happens when the distance equals the range or is less, e.g. a
        // 0.03 m distance against a 0.05 m range.
        if ((null != stakeResult) && (stakeResult.getDistance() > StakeoutSettings.getInstance().getRecordRange())) {
            UnitType unitType = ProjectManager.getInstance().getLengthUnit();
            LayoutInflater inflater = LayoutInflater.from(AppHelper.currentActivity);
            View viewRoadInfo = inflater.inflate(R.layout.layout_stakeout_limit_prompt, null, false);
            TextView textViewPrompt = (TextView) viewRoadInfo.findViewById(R.id.textView_Prompt);
            textViewPrompt.setVisibility(View.VISIBLE);
            // All four values are converted from meters to the project length unit and given the
            // unit suffix.
            textViewPrompt.setText(
                    TextUtil.format2(
                            "%s:%s\r\n%s:%s\r\n%s:%s\r\n%s:%s",
                            AppHelper.getStringById(R.string.string_distance),
                            TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDistance())) + unitType.getSuffix(),
                            AppHelper.getStringById(R.string.string_display_bar_transect_diff_north),
                            TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaNorth())) + unitType.getSuffix(),
                            AppHelper.getStringById(R.string.string_display_bar_transect_diff_east),
                            TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaEast())) + unitType.getSuffix(),
                            AppHelper.getStringById(R.string.string_display_bar_height_diff),
                            TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDeltaHeight())) + unitType.getSuffix()));
            MessageDialog dlg =
                    new MessageDialog(
                            AppHelper.currentActivity,
                            viewRoadInfo,
                            AppHelper.getStringById(R.string.string_prompt),
                            AppHelper.getStringById(R.string.button_continue),
                            AppHelper.getStringById(R.string.button_cancel));

            dlg.setListener(
                    new MessageDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(View v, DialogInterface dialog, int which) {
                            startRecording();
                        }

                        @Override
                        public void onNegativeClick(View v, DialogInterface dialog, int which) {

                        }
                    });

            // Cancel closes the dialog and nothing is recorded.
            dlg.show();
        } else {
            // Reached when there is no stake result or the point is within range.
            startRecording();
        }
    }

    /**
     * Starts the actual record. GIM_MINI devices only get a link reset; all other devices check
     * tilt readiness, may trigger a laser distance read, and then reset RecordBase.
     */
    public void startRecording() {
        // The RecordBase reset at the end of the else branch does not run for GIM_MINI devices.
        if (DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_GIM_MINI) {
            DataLink connection = DeviceLinkManager.getInstance().getConnection();
            if (connection instanceof BluetoothTiltLink) {
                BluetoothTiltLink linkCommand = (BluetoothTiltLink) connection;
                // The reset is sent only while tilt is enabled on the link.
                if (linkCommand.isTiltEnabled()) {
                    linkCommand.sendReset();
                }
            }
        } else {
            // 倾斜测量 | Tilt measurement
            if (DeviceSettings.tiltMeasureEnabled) {
                // With tilt measurement enabled, bit 0x0002 of the tilt state must be set, e.g. a
                // state of 0x0001 shows the not-ready message and records nothing.
                if ((LiveLocationCache.getInstance().getTiltState() & 0x0002) <= 0) {
                    showMessage(AppHelper.getStringById(R.string.string_ins_status_not_Ready));
                    return;
                }

                // These two device kinds get a laser distance request before the record is reset.
                if (DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_GOOD_SURVEY) {
                    DeviceLinkManager.getInstance().sendCommand(TextUtil.format2("%s\r\n", DataLinkCommandSet.addChecksum("laser,3")));
                } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA) {
                    // Plain text command ending in CR LF; unlike the branch above no checksum is
                    // added.
                    DeviceLinkManager.getInstance().sendCommand("GET,LASER.DIST\r\n");
                }
            }

            // The height is cleared to 0.0 with an empty label before resetRecord.
            RecordBase.getInstance().setHeight(0.0, "");
            RecordBase.getInstance().resetRecord();
        }
    }

    //打开倾斜测量初始化窗口 | Open tilt measurement initialization window
    public void startTiltInitActivity() {
        // Checked in order: bit 0x0400 of the tilt state opens the magnetic activity first;
        // otherwise the direction registry's command type chooses the FMI (ZX or TX), ComNav or
        // Hi-Target screen; then Alpha or Singular types choose the Unicore screen or the generic
        // one by sensor type; everything else gets the generic screen.
        Intent intent =
                (LiveLocationCache.getInstance().getTiltState() & 0x0400) > 0
                        ? new Intent(AppHelper.currentActivity, TiltSurveyMagneticActivity.class)
                        : (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX
                        || DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX
                        ? new Intent(AppHelper.currentActivity, TiltSurveyInitializeActivity_Fmi.class)
                        : (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_COMNAV
                        ? new Intent(AppHelper.currentActivity, TiltSurveyInitializeActivity_ComNav.class)
                        : (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET
                        ? new Intent(AppHelper.currentActivity, TiltSurveyInitializeActivity_HiTarget.class)
                        : (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA
                        || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR
                        || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR_P2
                        ? (DeviceManager.getInstance().getTiltSensorType() == DeviceTypeEnum.TYPE_UNICORE
                        ? new Intent(AppHelper.currentActivity, TiltSurveyInitializeActivity_Unicore.class)
                        : new Intent(AppHelper.currentActivity, TiltSurveyInitializeActivity.class))
                        : new Intent(AppHelper.currentActivity, TiltSurveyInitializeActivity.class)))));
        AppHelper.startActivity(intent);
    }

    /**
     * Safe to call from a worker thread; the value reaches notifyValue on the main thread.
     */
    public void dispatchResult(final double result, final String info) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                // The listener is read into a local when the Runnable runs, not when it was
                // posted, so a listener set in between receives the value.
                FunctionActionListener currentListener = listener;
                if (null != currentListener) {
                    currentListener.notifyValue(result, info);
                }
            }
        });
    }

    /**
     * The listener is a screen and changes its views, so what the managers report from a worker
     * thread (a road loaded off the UI thread) reaches it on the main thread.
     */
    private void onMainThread(Runnable delivery) {
        // Already on the main thread, the delivery runs at once and synchronously; from any other
        // thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            new Handler(Looper.getMainLooper()).post(delivery);
        }
    }

    /**
     * Used by the refresh methods so they can be called from worker threads; the listener is
     * null-checked only when the event runs.
     */
    private void deliverEvent(final EventType event) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.handleEvent(event);
                }
            }
        });
    }


    /**
     * Null when no listener is attached or the listener has no panel.
     */
    public DrawPanelView getDrawPanel() {
        if (null != listener) {
            return listener.getDrawPanel();
        }

        return null;
    }

    /**
     * True only while the draw panel holds its position. executeFunction uses this to block every
     * function except the move lock.
     */
    public boolean isDrawPanelActive() {
        if (listener != null && listener.getDrawPanel() != null) {
            return listener.getDrawPanel().isHoldPosition();
        }
        return false;
    }

    /**
     * FUNCTION_TYPE_NULL when no screen is attached.
     */
    public FunctionType getCurrentFunction() {
        if (null != listener) {
            return listener.getFunctionType();
        }

        return FunctionType.FUNCTION_TYPE_NULL;
    }

    /**
     * 执行函数的统一入口
     */
    public void executeFunction(int functionId) {
        // 位置锁定时只响应移动锁定功能
        if (isDrawPanelActive() && FunctionType.FUNCTION_TYPE_MOVE_LOCK.getId() != functionId) {
            // While the panel holds position, every other function is dropped silently.
            return;
        }

        // The resolved type can be reassigned by a case (GIS entity library), which changes the
        // request code used for the launch at the end.
        FunctionType functionType = FunctionType.fromId(functionId);
        Intent intent = null;
        // Cases that set an intent also set this flag when the result must come back; the launch
        // itself happens after the switch.
        boolean bStartForResult = false;
        // The three refresh flags are sent after the switch as menu, then display, then map
        // events.
        boolean bNeedToRefreshMap = false;
        boolean bNeedToRefreshDisplay = false;
        boolean bNeedToRefreshMenu = false;

        // Cases that return early skip both the launch and the refresh events.
        switch (functionType) {
            case FUNCTION_TYPE_CAD_DRAW_SQUARE:
            case FUNCTION_TYPE_CAD_DRAW_SQUARE_CENTER:
            case FUNCTION_TYPE_CAD_DRAW_LINE:
            case FUNCTION_TYPE_CAD_DRAW_POLYLINE:
            case FUNCTION_TYPE_CAD_DRAW_RECT:
            case FUNCTION_TYPE_CAD_DRAW_RECT_CENTER:
            case FUNCTION_TYPE_CAD_DRAW_POLYGON:
            case FUNCTION_TYPE_CAD_DRAW_CIRCLE:
            case FUNCTION_TYPE_CAD_DRAW_CIRCLE_3P:
            case FUNCTION_TYPE_CAD_DRAW_ARC:
            case FUNCTION_TYPE_CAD_DRAW_B_SPLINE:
            case FUNCTION_TYPE_CAD_DRAW_SPLINE:
                {
                // Each drawing handle maps to exactly one CAD entity type and goes to
                // startDrawingEntity, not to handleCommand.
                EntityType entityType = EntityType.ENTITY_TYPE_NULL;
                switch (functionType) {
                    case FUNCTION_TYPE_CAD_DRAW_SQUARE:
                        entityType = EntityType.ENTITY_TYPE_SQUARE;
                        break;
                    case FUNCTION_TYPE_CAD_DRAW_SQUARE_CENTER:
                        entityType = EntityType.ENTITY_TYPE_SQUARE_CENTER;
                        break;

                    case FUNCTION_TYPE_CAD_DRAW_LINE:
                        entityType = EntityType.ENTITY_TYPE_CAD_LINE;
                        break;
                    case FUNCTION_TYPE_CAD_DRAW_POLYLINE:
                        entityType = EntityType.ENTITY_TYPE_CAD_POLYLINE;
                        break;
                    case FUNCTION_TYPE_CAD_DRAW_RECT:
                        entityType = EntityType.ENTITY_TYPE_RECT_BASE;
                        break;
                    case FUNCTION_TYPE_CAD_DRAW_RECT_CENTER:
                        entityType = EntityType.ENTITY_TYPE_RECT_CENTER;
                        break;

                    case FUNCTION_TYPE_CAD_DRAW_POLYGON:
                        entityType = EntityType.ENTITY_TYPE_CAD_POLYGON;
                        break;
                    case FUNCTION_TYPE_CAD_DRAW_CIRCLE:
                        entityType = EntityType.ENTITY_TYPE_CAD_CIRCLE;
                        break;
                    case FUNCTION_TYPE_CAD_DRAW_CIRCLE_3P:
                        entityType = EntityType.ENTITY_TYPE_CIRCLE_3P;
                        break;
                    case FUNCTION_TYPE_CAD_DRAW_ARC:
                        entityType = EntityType.ENTITY_TYPE_ARC_3P;
                        break;
                    case FUNCTION_TYPE_CAD_DRAW_B_SPLINE:
                        entityType = EntityType.ENTITY_TYPE_CAD_BSPLINE;
                        break;
                    case FUNCTION_TYPE_CAD_DRAW_SPLINE:
                        entityType = EntityType.ENTITY_TYPE_CAD_SPLINE;
                        break;
                    default:
                        break;
                }
                // Sent even when the type is ENTITY_TYPE_NULL, which the inner switch leaves only
                // for types not listed in it.
                if (null != listener) {
                    listener.startDrawingEntity(entityType);
                }
            } break;
            // These functions resolve to a tool entity type for handleCommand.
            case FUNCTION_TYPE_CAD_DRAW_RECT_OFFSET:
            case FUNCTION_TYPE_CAD_DRAW_SQUARE_OFFSET:
            case FUNCTION_TYPE_CAD_TOOL_SUB_RECT:
            case FUNCTION_TYPE_CAD_TOOL_2PT_2ANGLE:
            case FUNCTION_TYPE_CAD_TOOL_2PT_2LINE:
            case FUNCTION_TYPE_CAD_TOOL_2PT_LINE_ANGLE:
            case FUNCTION_TYPE_CAD_TOOL_4POINT_INTERSECT_POINT:
            case FUNCTION_TYPE_CAD_TOOL_4PT:
            case FUNCTION_TYPE_CAD_TOOL_DISTANCE_POINT:
            case FUNCTION_TYPE_CAD_TOOL_EXTEND_POINT:
            case FUNCTION_TYPE_CAD_TOOL_LINE_DIVIDE_POINT:
            case FUNCTION_TYPE_CAD_TOOL_LINE_INVERT:
            case FUNCTION_TYPE_CAD_TOOL_LINE_EXTEND:
            case FUNCTION_TYPE_CAD_TOOL_AREA_DIVISION_POINT:
            case FUNCTION_TYPE_CAD_TOOL_2CIRCLE_INTERSECT_POINT:
            case FUNCTION_TYPE_CAD_TOOL_OBJECT_INTERSECT_POINT:
            case FUNCTION_TYPE_CAD_TOOL_LINE_OFFSET_POINT:
            case FUNCTION_TYPE_CAD_TOOL_ENTITY_OFFSET:
            case FUNCTION_TYPE_CAD_TOOL_OFFSET_POINT:
            case FUNCTION_TYPE_CAD_TOOL_SQUARE_OFFSET_POINT:
            case FUNCTION_TYPE_CAD_TOOL_RECT_OFFSET_POINT:
            case FUNCTION_TYPE_CAD_TOOL_DIVIDE_POINT:
            case FUNCTION_TYPE_CAD_MULTI_SELECT:
            case FUNCTION_TYPE_CAD_TOOL_MEASURE_DISTANCE:
            case FUNCTION_TYPE_CAD_TOOL_MEASURE_ANGLE:
            case FUNCTION_TYPE_CAD_TOOL_MEASURE_OBJECT_DISTANCE: {
                // Stays ENTITY_TYPE_NULL when a toggleable tool is already active, so pressing it
                // again sends the null type.
                EntityType entityType = EntityType.ENTITY_TYPE_NULL;

                // 可切换的工具再次点击时取消,并刷新菜单
                switch (functionType) {
                    // Toggle pattern: the tool type is set only when ToolManager does not already
                    // run it, and the menu is refreshed either way so the button state follows.
                    case FUNCTION_TYPE_CAD_TOOL_2PT_2ANGLE:
                        if (ToolManager.getInstance().getEntityType() != EntityType.ENTITY_TYPE_TOOLS_2PT_2ANGLE) {
                            entityType = EntityType.ENTITY_TYPE_TOOLS_2PT_2ANGLE;
                        }
                        bNeedToRefreshMenu = true;
                        break;
                    case FUNCTION_TYPE_CAD_TOOL_2PT_2LINE:
                        if (ToolManager.getInstance().getEntityType() != EntityType.ENTITY_TYPE_TOOLS_2PT_2LINE) {
                            entityType = EntityType.ENTITY_TYPE_TOOLS_2PT_2LINE;
                        }
                        bNeedToRefreshMenu = true;
                        break;
                    case FUNCTION_TYPE_CAD_TOOL_2PT_LINE_ANGLE:
                        if (ToolManager.getInstance().getEntityType() != EntityType.ENTITY_TYPE_TOOLS_2PT_LINE_ANGLE) {
                            entityType = EntityType.ENTITY_TYPE_TOOLS_2PT_LINE_ANGLE;
                        }
                        bNeedToRefreshMenu = true;
                        break;
                    case FUNCTION_TYPE_CAD_TOOL_4POINT_INTERSECT_POINT:
                    case FUNCTION_TYPE_CAD_TOOL_4PT:
                        if (ToolManager.getInstance().getEntityType() != EntityType.ENTITY_TYPE_TOOLS_4_POINTS_INTERSECT_POINT) {
                            entityType = EntityType.ENTITY_TYPE_TOOLS_4_POINTS_INTERSECT_POINT;
                        }
                        bNeedToRefreshMenu = true;
                        break;
                    // Non-toggle tools always send their type and do not refresh the menu.
                    case FUNCTION_TYPE_CAD_TOOL_DISTANCE_POINT:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_DISTANCE_POINT;
                        break;
                    case FUNCTION_TYPE_CAD_TOOL_EXTEND_POINT:
                        // Empty branch: an already active extend tool leaves the type null, which
                        // acts as the second press.
                        if (ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_EXTEND_POINT) {
                        } else {
                            entityType = EntityType.ENTITY_TYPE_TOOLS_EXTEND_POINT;
                        }
                        bNeedToRefreshMenu = true;
                        break;
                    case FUNCTION_TYPE_CAD_TOOL_LINE_INVERT:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_LINE_INVERT;
                        break;
                    case FUNCTION_TYPE_CAD_TOOL_LINE_EXTEND:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_LINE_EXTEND;
                        break;
                    case FUNCTION_TYPE_CAD_DRAW_RECT_OFFSET:
                        if (ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_RECT_DRAW) {
                        } else {
                            entityType = EntityType.ENTITY_TYPE_RECT_DRAW;
                        }
                        bNeedToRefreshMenu = true;
                        break;
                    case FUNCTION_TYPE_CAD_DRAW_SQUARE_OFFSET:
                        if (ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_SQUARE_DRAW) {
                        } else {
                            entityType = EntityType.ENTITY_TYPE_SQUARE_DRAW;
                        }
                        bNeedToRefreshMenu = true;
                        break;
                    case FUNCTION_TYPE_CAD_TOOL_AREA_DIVISION_POINT:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_AREA_DIVISION_POINT;
                        break;
                    case FUNCTION_TYPE_CAD_TOOL_LINE_DIVIDE_POINT:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_LINE_DIVIDE_POINT;
                        break;
                    case FUNCTION_TYPE_CAD_TOOL_SUB_RECT:
                        if (ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_SUB_RECT) {
                        } else {
                            entityType = EntityType.ENTITY_TYPE_TOOLS_SUB_RECT;
                        }
                        bNeedToRefreshMenu = true;
                        break;
                    case FUNCTION_TYPE_CAD_TOOL_OFFSET_POINT:
                        if (ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_OFFSET_POINT) {
                        } else {
                            entityType = EntityType.ENTITY_TYPE_TOOLS_OFFSET_POINT;
                        }
                        bNeedToRefreshMenu = true;
                        break;
                    case FUNCTION_TYPE_CAD_TOOL_SQUARE_OFFSET_POINT:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_SQUARE_OFFSET_POINT;
                        break;
                    case FUNCTION_TYPE_CAD_TOOL_RECT_OFFSET_POINT:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_RECT_OFFSET_POINT;
                        break;
                    case FUNCTION_TYPE_CAD_TOOL_OBJECT_INTERSECT_POINT:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_OBJECT_INTERSECT_POINT;
                        break;
                    case FUNCTION_TYPE_CAD_TOOL_DIVIDE_POINT:
                        if (ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_DIVIDE_POINT) {
                        } else {
                            entityType = EntityType.ENTITY_TYPE_TOOLS_DIVIDE_POINT;
                        }
                        bNeedToRefreshMenu = true;
                        break;
                    case FUNCTION_TYPE_CAD_TOOL_2CIRCLE_INTERSECT_POINT:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_2CIRCLE_INTERSECT_POINT;
                        break;
                    case FUNCTION_TYPE_CAD_TOOL_ENTITY_OFFSET:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_ENTITY_OFFSET;
                        break;
                    case FUNCTION_TYPE_CAD_TOOL_LINE_OFFSET_POINT:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_DIST_OFFSET_POINT;
                        break;
                    case FUNCTION_TYPE_CAD_MULTI_SELECT:
                        entityType = EntityType.ENTITY_TYPE_MULTI_DELETE;
                        break;
                    case FUNCTION_TYPE_CAD_TOOL_MEASURE_DISTANCE:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_MEASURE_DISTANCE;
                        break;
                    case FUNCTION_TYPE_CAD_TOOL_MEASURE_ANGLE:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_MEASURE_ANGLE;
                        break;
                    case FUNCTION_TYPE_CAD_TOOL_MEASURE_OBJECT_DISTANCE:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_MEASURE_OBJECT_DISTANCE;
                        break;
                    default:
                        break;
                }

                // Called with the resolved type or with ENTITY_TYPE_NULL.
                if (null != listener) {
                    listener.handleCommand(entityType);
                }
            } break;

            // zoom In
            case FUNCTION_TYPE_ZOOM_IN: {
                // Zooming goes straight to the panel; with no panel nothing happens.
                if (null != listener && null != listener.getDrawPanel()) {
                    listener.getDrawPanel().zoomIn();
                }
            } break;
            // zoom out
            case FUNCTION_TYPE_ZOOM_OUT: {
                if (null != listener && null != listener.getDrawPanel()) {
                    listener.getDrawPanel().zoomOut();
                }
            } break;

            // 全屏显示
            case FUNCTION_TYPE_ZOOM_ALL: {
                if (null != listener) {
                    listener.handleEvent(EventType.EVENT_TYPE_ZOOM_ALL);
                }
            } break;

            // Zooms to the stakeout result through the panel; no refresh flag is set.
            case FUNCTION_TYPE_ZOOM_STAKE_ALL:
                if (null != listener && null != listener.getDrawPanel()) {
                    listener.getDrawPanel().zoomToResult();
                }
                break;

            case FUNCTION_TYPE_ZOOM_STAKE_AUTO:
                {final boolean autoZoomEnabled = StakeoutSettings.getInstance().isAutoZoom();

                // Flips and saves the auto-zoom setting; only the menu is refreshed.
                StakeoutSettings.getInstance().setAutoZoom(!autoZoomEnabled);
                StakeoutSettings.getInstance().save();
                bNeedToRefreshMenu = true;} break;

            case FUNCTION_TYPE_SELECT_DISABLE:
                {
                    // Click-mode toggle pattern used by many cases: if the panel is already in
                    // this mode it pops back to the previous mode, otherwise it switches to this
                    // one.
                    if (null != listener && null != listener.getDrawPanel()) {
                        DrawPanelView drawPanelView = listener.getDrawPanel();
                        // Pressing again pops the mode rather than setting a fixed one, so the
                        // mode in use before is restored.
                        if (ScreenClickMode.MODE_CLICK_SCREEN_MOVE == drawPanelView.getScreenClickMode()) {
                            drawPanelView.popClickMode();
                        } else {
                            drawPanelView.setClickMode(ScreenClickMode.MODE_CLICK_SCREEN_MOVE);
                        }
                    }
                    bNeedToRefreshMenu = true;
                } break;

            // 地图选择实体
            case FUNCTION_TYPE_GIS_ENTITY_SELECT:
                {
                    if (null != listener && null != listener.getDrawPanel()) {
                        DrawPanelView drawPanelView = listener.getDrawPanel();
                        if (ScreenClickMode.MODE_CLICK_GIS_SELECT_ENTITY == drawPanelView.getScreenClickMode()) {
                            drawPanelView.popClickMode();
                        } else {
                            drawPanelView.setClickMode(ScreenClickMode.MODE_CLICK_GIS_SELECT_ENTITY);
                        }
                    }
                    bNeedToRefreshMenu = true;
                } break;

            // 地图取点
            case FUNCTION_TYPE_SCREEN_SURVEY:
                {
                    if (null != listener && null != listener.getDrawPanel()) {
                        DrawPanelView drawPanelView = listener.getDrawPanel();
                        if (ScreenClickMode.MODE_CLICK_SCREEN_POINT == drawPanelView.getScreenClickMode()) {
                            drawPanelView.popClickMode();
                        } else {
                            drawPanelView.setClickMode(ScreenClickMode.MODE_CLICK_SCREEN_POINT);
                        }
                    }
                    bNeedToRefreshMenu = true;
                    bNeedToRefreshMap = true;
                } break;

            // PPK功能
            case FUNCTION_TYPE_PPK_SURVEY:
                // Turning PPK on while the laser is active first runs the laser function to switch
                // it off. This must come before the PPK flag is set, because the laser function
                // returns at once while PPK is enabled.
                if (!PointSurveyConfig.getInstance().isEnablePPK() && FunctionType.FUNCTION_TYPE_LASER_POWER.isActive()) {
                    executeFunction(FunctionType.FUNCTION_TYPE_LASER_POWER.getId());
                }
                // Toggled after the laser check, so the check above sees the old value.
                PointSurveyConfig.getInstance().setEnablePPK(!PointSurveyConfig.getInstance().isEnablePPK());
                PointSurveyConfig.getInstance().saveConfig();
                bNeedToRefreshMenu = true;
                break;

            // 放样方向提示
            case FUNCTION_TYPE_MAP_NAV:
                // Toggles the direction prompt in the piling stakeout config and saves it.
                PilingStakeoutConfig.getInstance()
                        .setPromptDirection(!PilingStakeoutConfig.getInstance().isPromptDirection());
                PilingStakeoutConfig.getInstance().save();
                bNeedToRefreshMenu = true;
                bNeedToRefreshMap = true;
                break;

            case FUNCTION_TYPE_CAD_POINT_SURVEY:
                CadConfig.getInstance().setEnableSurvey(!CadConfig.getInstance().isEnableSurvey());
                CadConfig.getInstance().saveConfig();
                bNeedToRefreshMenu = true;
                bNeedToRefreshMap = true;
                break;

            // 照片备注
            case FUNCTION_TYPE_MARK_SURVEY:
                // The mark flag is toggled first; the dialog appears only when the result is
                // enabled.
                PointSurveyConfig.getInstance().setEnableImageMark(!PointSurveyConfig.getInstance().isEnableImageMark());
                // Turning marks off shows no dialog.
                if (PointSurveyConfig.getInstance().isEnableImageMark()) {
                    LinearLayout linearLayoutAffirm =
                            (LinearLayout) AppHelper.currentActivity.getLayoutInflater().inflate(R.layout.layout_custom_affirm_dialog, null);
                    final CheckBox checkBox_Affirm = (CheckBox) linearLayoutAffirm.findViewById(R.id.checkBox_Affirm);
                    // The checkbox starts from the stored auto-finish setting.
                    checkBox_Affirm.setChecked(PointSurveyConfig.getInstance().isAutoFinishImageMark());
                    checkBox_Affirm.setText(AppHelper.getStringById(R.string.string_prompt_auto_finish_photo));
                    ((TextView) linearLayoutAffirm.findViewById(R.id.textView_Message)).setVisibility(View.GONE);

                    MessageDialog messageDialog =
                            new MessageDialog(
                                    AppHelper.currentActivity,
                                    linearLayoutAffirm,
                                    AppHelper.getStringById(R.string.button_image_note),
                                    AppHelper.getStringById(R.string.button_ok),
                                    AppHelper.getStringById(R.string.button_cancel));

                    messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(View var1, DialogInterface dialog, int which) {
                            // Only OK stores the checkbox; Cancel leaves auto-finish as it was,
                            // while the mark flag stays toggled either way.
                            PointSurveyConfig.getInstance().setAutoFinishImageMark(checkBox_Affirm.isChecked());
                        }

                        @Override
                        public void onNegativeClick(View var1, DialogInterface dialog, int which) {}
                    });
                    messageDialog.show();
                }
                bNeedToRefreshMenu = true;
                break;

            // Flips whether code lines are paused.
            case FUNCTION_TYPE_PAUSE_LINE:
                PointSurveyConfig.getInstance().setPauseCodeLine(!PointSurveyConfig.getInstance().isPauseCodeLine());
                bNeedToRefreshMenu = true;
                break;

            // 保存测量点
            case FUNCTION_TYPE_TPS_SAVE_SURVEY_POINT:
                PointSurveyConfig.getInstance().setEnableSaveSurveyPoint(
                        !PointSurveyConfig.getInstance().isEnableSaveSurveyPoint());
                PointSurveyConfig.getInstance().saveConfig();
                bNeedToRefreshMenu = true;
                break;

            case FUNCTION_TYPE_TPS_REMOTE_VIEW:
                intent = new Intent(AppHelper.currentActivity, TpsRemoteLoginUploadActivity.class);
                bStartForResult = true;
                break;

            // TPS输入角度
            case FUNCTION_TYPE_TPS_OFFLINE_ENTER_ANGLE:
                // These two entry screens open only when the total station link is offline;
                // online, the press does nothing.
                if (TpsConnectManager.getInstance().isOffline()) {
                    intent = new Intent(AppHelper.currentActivity, TpsEnterValueActivity.class);
                    intent.putExtra("EnterAngle", true);

                    bStartForResult = true;
                }
                break;

            // TPS输入坐标
            case FUNCTION_TYPE_TPS_OFFLINE_ENTER_DISTANCE:
                if (TpsConnectManager.getInstance().isOffline()) {
                    intent = new Intent(AppHelper.currentActivity, TpsEnterValueActivity.class);
                    bStartForResult = true;
                }
                break;

            // 删除上一个采集的点
            case FUNCTION_TYPE_POINT_UNDO:
                // Points on the measuring overlay are removed first; only when it has none is the
                // saved stake point deletion offered.
                if (MeasureOverlay.getInstance().removeLastPoint()) {
                    bNeedToRefreshMap = true;
                } else {
                    // The dialog returns at once when there is no last point.
                    showDeleteLastPointDialog();
                }
                break;

            case FUNCTION_TYPE_CODE_QUICK:
                PointSurveyConfig.getInstance().setEnableQuickCode(!PointSurveyConfig.getInstance().isEnableQuickCode());
                PointSurveyConfig.getInstance().saveConfig();

                bNeedToRefreshMenu = true;
                break;

            case FUNCTION_TYPE_TEXT_CODE_QUICK:
                PointSurveyConfig.getInstance().setEnableTextQuickCode(
                        !PointSurveyConfig.getInstance().isEnableTextQuickCode());
                PointSurveyConfig.getInstance().saveConfig();

                bNeedToRefreshMenu = true;
                break;

            // 检核点
            case FUNCTION_TYPE_OFFSET_POINT_SURVEY:
                // A second press turns the check off without a dialog; turning it on goes through
                // the dialog, which enables it only on OK.
                if (PointSurveyConfig.getInstance().isEnableSurveyCheck()) {
                    PointSurveyConfig.getInstance().setEnableSurveyCheck(false);

                    bNeedToRefreshMenu = true;
                } else {
                    showOffsetPointDialog();
                }
                break;

            case FUNCTION_TYPE_SCREEN_CAD_TEXT:
                {
                    if (null != listener && null != listener.getDrawPanel()) {
                        DrawPanelView drawPanelView = listener.getDrawPanel();
                        if (ScreenClickMode.MODE_CLICK_SCREEN_CAD_TEXT == drawPanelView.getScreenClickMode()) {
                            drawPanelView.popClickMode();
                        } else {
                            drawPanelView.setClickMode(ScreenClickMode.MODE_CLICK_SCREEN_CAD_TEXT);
                        }
                    }
                    bNeedToRefreshMenu = true;
                    bNeedToRefreshMap = true;
                } break;

            case FUNCTION_TYPE_SCREEN_NAVIGATION_POINT:
                {
                    if (null != listener && null != listener.getDrawPanel()) {
                        DrawPanelView drawPanelView = listener.getDrawPanel();
                        if (ScreenClickMode.MODE_CLICK_SCREEN_NAVIGATION_POINT == drawPanelView.getScreenClickMode()) {
                            drawPanelView.popClickMode();
                        } else {
                            drawPanelView.setClickMode(ScreenClickMode.MODE_CLICK_SCREEN_NAVIGATION_POINT);
                        }
                    }
                    bNeedToRefreshMenu = true;
                    bNeedToRefreshMap = true;
                } break;

            case FUNCTION_TYPE_POINT_SEARCH:
                // Opened for a result, with the function id as request code.
                intent = new Intent(AppHelper.currentActivity, PointSearchActivity.class);
                bStartForResult = true;
                break;

            // Click-mode toggle for choosing a stake point on the map.
            case FUNCTION_TYPE_STAKE_POINT:
                if (null != listener && null != listener.getDrawPanel()) {
                    DrawPanelView drawPanelView = listener.getDrawPanel();
                    if (ScreenClickMode.MODE_CLICK_STAKE_POINT_SELECT == drawPanelView.getScreenClickMode()) {
                        drawPanelView.popClickMode();
                    } else {
                        drawPanelView.setClickMode(ScreenClickMode.MODE_CLICK_STAKE_POINT_SELECT);
                    }
                }
                bNeedToRefreshMenu = true;
                bNeedToRefreshMap = true;
                break;

            case FUNCTION_TYPE_MX_CAD_UCS:
                // Outside piling builds, this opens the CAD correction parameter screen; piling
                // builds toggle the on-map calibration mode instead.
                if (!AppHelper.getConfig().isPiling()) {
                    intent = new Intent(AppHelper.currentActivity, MxCadCorrectParameterActivity.class);
                    bStartForResult = true;
                } else {
                    // Leaving calibration pops the mode and also resets the measure overlay's mode
                    // to MODE_CLICK_NULL.
                    if (null != listener && null != listener.getDrawPanel()) {
                        DrawPanelView drawPanelView = listener.getDrawPanel();
                        if (ScreenClickMode.MODE_CLICK_TOOLS_CAD_CALIBRATION == drawPanelView.getScreenClickMode()) {
                            drawPanelView.popClickMode();

                            MeasureOverlay.getInstance().setMode(ScreenClickMode.MODE_CLICK_NULL);
                        } else {
                            // Entering calibration from the area, angle or distance measuring mode
                            // pops that mode first, so calibration does not sit above a measuring
                            // mode.
                            if (ScreenClickMode.MODE_CLICK_TOOLS_AREA_MEASURE == drawPanelView.getScreenClickMode()
                                    || ScreenClickMode.MODE_CLICK_TOOLS_ANGLE_MEASURE == drawPanelView.getScreenClickMode()
                                    || ScreenClickMode.MODE_CLICK_TOOLS_DISTANCE_MEASURE == drawPanelView.getScreenClickMode()) {
                                drawPanelView.popClickMode();
                            }

                            // Set after the optional pop, so the previous mode restored on exit is
                            // the one below any measuring mode.
                            drawPanelView.setClickMode(ScreenClickMode.MODE_CLICK_TOOLS_CAD_CALIBRATION);
                        }
                    }
                    bNeedToRefreshMenu = true;
                    bNeedToRefreshMap = true;
                }
                break;

            // Area measuring toggle. Leaving resets the overlay mode; entering from distance
            // measuring or calibration pops that mode first.
            case FUNCTION_TYPE_SCREEN_AREA_MEASURE:
                if (null != listener && null != listener.getDrawPanel()) {
                    DrawPanelView drawPanelView = listener.getDrawPanel();
                    if (ScreenClickMode.MODE_CLICK_TOOLS_AREA_MEASURE == drawPanelView.getScreenClickMode()) {
                        drawPanelView.popClickMode();
                        MeasureOverlay.getInstance().setMode(ScreenClickMode.MODE_CLICK_NULL);
                    } else {
                        // The first test always holds in this branch; the pop depends only on the
                        // current mode being distance measuring or calibration. Angle measuring is
                        // not popped here.
                        if (ScreenClickMode.MODE_CLICK_TOOLS_AREA_MEASURE != drawPanelView.getScreenClickMode()
                                && (ScreenClickMode.MODE_CLICK_TOOLS_DISTANCE_MEASURE == drawPanelView.getScreenClickMode()
                                        || ScreenClickMode.MODE_CLICK_TOOLS_CAD_CALIBRATION == drawPanelView.getScreenClickMode())) {
                            drawPanelView.popClickMode();
                        }
                        drawPanelView.setClickMode(ScreenClickMode.MODE_CLICK_TOOLS_AREA_MEASURE);
                    }
                }
                bNeedToRefreshMenu = true;
                bNeedToRefreshMap = true;
                break;
            case FUNCTION_TYPE_SCREEN_DISTANCE_MEASURE:
                if (null != listener && null != listener.getDrawPanel()) {
                    DrawPanelView drawPanelView = listener.getDrawPanel();
                    // Leaving distance measuring pops the mode and resets the overlay mode.
                    if (ScreenClickMode.MODE_CLICK_TOOLS_DISTANCE_MEASURE == drawPanelView.getScreenClickMode()) {
                        drawPanelView.popClickMode();
                        MeasureOverlay.getInstance().setMode(ScreenClickMode.MODE_CLICK_NULL);
                    } else {
                        // Entering distance measuring from area, angle or calibration pops that
                        // mode first.
                        if (ScreenClickMode.MODE_CLICK_TOOLS_DISTANCE_MEASURE != drawPanelView.getScreenClickMode()
                                && (ScreenClickMode.MODE_CLICK_TOOLS_AREA_MEASURE == drawPanelView.getScreenClickMode()
                                        || ScreenClickMode.MODE_CLICK_TOOLS_ANGLE_MEASURE == drawPanelView.getScreenClickMode()
                                        || ScreenClickMode.MODE_CLICK_TOOLS_CAD_CALIBRATION == drawPanelView.getScreenClickMode())) {
                            drawPanelView.popClickMode();
                        }
                        drawPanelView.setClickMode(ScreenClickMode.MODE_CLICK_TOOLS_DISTANCE_MEASURE);
                    }
                }
                bNeedToRefreshMenu = true;
                bNeedToRefreshMap = true;
                break;
            case FUNCTION_TYPE_SCREEN_ANGLE_MEASURE:
                if (null != listener && null != listener.getDrawPanel()) {
                    DrawPanelView drawPanelView = listener.getDrawPanel();
                    if (ScreenClickMode.MODE_CLICK_TOOLS_ANGLE_MEASURE == drawPanelView.getScreenClickMode()) {
                        drawPanelView.popClickMode();
                        MeasureOverlay.getInstance().setMode(ScreenClickMode.MODE_CLICK_NULL);
                    } else {
                        // Entering angle measuring from area, distance or calibration pops that
                        // mode first.
                        if (ScreenClickMode.MODE_CLICK_TOOLS_ANGLE_MEASURE != drawPanelView.getScreenClickMode()
                                && (ScreenClickMode.MODE_CLICK_TOOLS_AREA_MEASURE == drawPanelView.getScreenClickMode()
                                        || ScreenClickMode.MODE_CLICK_TOOLS_DISTANCE_MEASURE == drawPanelView.getScreenClickMode()
                                        || ScreenClickMode.MODE_CLICK_TOOLS_CAD_CALIBRATION == drawPanelView.getScreenClickMode())) {
                            drawPanelView.popClickMode();
                        }
                        drawPanelView.setClickMode(ScreenClickMode.MODE_CLICK_TOOLS_ANGLE_MEASURE);
                    }
                }
                bNeedToRefreshMenu = true;
                bNeedToRefreshMap = true;
                break;

            // The coordinate-type dialog opens only when a draw panel exists, since its callback
            // uses the panel.
            case FUNCTION_TYPE_MX_CAD_WCS_UCS:
                if (null != listener && null != listener.getDrawPanel()) {
                    showCoordinateTypeDialog();
                }
                break;

            case FUNCTION_TYPE_MX_CAD_WCS: {
                // Flips the static rotation flag and then runs the engine's zoom-rotation command
                // on the engine's command thread.
                CadSettings.zoomRotation = !CadSettings.zoomRotation;
                bNeedToRefreshMenu = true;

                // doThreadCommand is used here and for the refresh below, while the dialogs above
                // use doCommand.
                MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_ZOOM_ROTATION.getCode());
            } break;

            case FUNCTION_TYPE_MX_REFRESH: {
                bNeedToRefreshMenu = true;
                // Regenerates the CAD drawing.
                MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_REGEN_EX.getCode());
            } break;

            case FUNCTION_TYPE_MX_BLOCK:
                intent = new Intent(AppHelper.currentActivity, MxCadBlockLibraryActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_MX_SAVE_SA:
                {
                    intent = new Intent(AppHelper.currentActivity, FileSelectActivity.class);

                    // The file picker offers the single DXF format and lets the user type a file
                    // name.
                    ArrayList<String> formatArrayList = new ArrayList<>();
                    String strFormatName2 =
                            TextUtil.format2("%s(*.dxf)", AppHelper.getStringById(R.string.label_format_name_cad));
                    formatArrayList.add(strFormatName2);

                    intent.putExtra("InputNameEnable", true);
                    // The GEO build saves into the project export path; other builds use the
                    // general export path.
                    if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_FOR_GEO) {
                        intent.putExtra("RootPath", ProjectManager.getInstance().getProjectExportPath());
                    } else {
                        intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
                    }
                    intent.putStringArrayListExtra("FileFormatList", formatArrayList);
                    bStartForResult = true;
                } break;

            case FUNCTION_TYPE_MX_CAD_OPEN:
                intent = new Intent(AppHelper.currentActivity, MxCadFileOpenRecordActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_MOVE_CENTER_CANCEL:
                // This resets the auto-center cycle that FUNCTION_TYPE_MOVE_CENTER_AUTO steps
                // through.
                SystemConfig.getInstance().setAutoMoveCenter(0);
                // Saved right away so the reset survives a restart.
                SystemConfig.getInstance().saveConfig();

                bNeedToRefreshMenu = true;
                break;

            case FUNCTION_TYPE_MOVE_CENTER_AUTO:
                // Work modes that allow it simply move the view to the center, without changing
                // the stored cycle.
                if (SurveyManager.getInstance().getWorkMode().canMoveToCenter()) {
                    if (null != listener) {
                        listener.handleEvent(EventType.EVENT_TYPE_MOVE_TO_CENTER);
                    }
                } else {
                    // The setting cycles through 0, 1 and 2: 0 becomes 1, 1 becomes 2, and 2 wraps
                    // to 0. FUNCTION_TYPE_MOVE_CENTER_CANCEL resets it to 0.
                    SystemConfig.getInstance()
                            .setAutoMoveCenter((SystemConfig.getInstance().getAutoMoveCenter() + 1) % 3);
                    // After the step, an enabled result centers the view and refreshes the map; a
                    // result of 0 redraws the map instead.
                    if (SystemConfig.getInstance().isAutoMoveCenter()) {
                        if (null != listener) {
                            listener.handleEvent(EventType.EVENT_TYPE_MOVE_TO_CENTER);
                        }
                        bNeedToRefreshMap = true;
                    } else {
                        if (null != listener) {
                            listener.handleEvent(EventType.EVENT_TYPE_REDRAW_MAP);
                        }
                    }
                    SystemConfig.getInstance().saveConfig();
                    bNeedToRefreshMenu = true;
                }
                break;

            // Plain launches without a result; their screens return nothing here.
            case FUNCTION_TYPE_TOOL_ANGLE_CONVERT:
                intent = new Intent(AppHelper.currentActivity, ToolsInputAngleActivity.class);
                break;

            case FUNCTION_TYPE_TOOL_COORD_CONVERT:
                intent = new Intent(AppHelper.currentActivity, ToolsTransformCoordinateActivity.class);
                break;

            // ReturnToSurveyMain is passed to the screen as true.
            case FUNCTION_TYPE_TOOL_AREA_CALCULATE:
                intent = new Intent(AppHelper.currentActivity, ToolsAreaCalculateActivity.class);
                intent.putExtra("ReturnToSurveyMain", true);
                break;

            case FUNCTION_TYPE_TOOL_CALCULATOR:
                intent = new Intent(AppHelper.currentActivity, ToolsCalculatorActivity.class);
                break;

            case FUNCTION_TYPE_TOOL_AZIMUTH_DIST:
                intent = new Intent(AppHelper.currentActivity, ToolsAzimuthAngleActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TOOL_ANGLE_OFFSET:
                intent = new Intent(AppHelper.currentActivity, ToolsOffSetAngleActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TOOL_SPACE_DIST:
                intent = new Intent(AppHelper.currentActivity, ToolsSpaceDistanceActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TOOL_INTERSECT_ANGLE:
                intent = new Intent(AppHelper.currentActivity, ToolsIncludedAngleActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TOOL_COORD_CALCULATE_4PT:
                intent = new Intent(AppHelper.currentActivity, ToolsFourKnownPointCalculateActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TOOL_COORD_CALCULATE_2PT_2LINE:
                intent = new Intent(AppHelper.currentActivity, ToolsTwoPointTwoLineCalculateActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TOOL_COORD_CALCULATE_2PT_2ANGLE:
                intent = new Intent(AppHelper.currentActivity, ToolsTwoPointTwoAngleCalculateActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TOOL_COORD_CALCULATE_2PT_LINE_ANGLE:
                intent = new Intent(AppHelper.currentActivity, ToolsTwoPointLineAngleCalculateActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TOOL_COORD_CALCULATE_OFFSET_POINT:
                intent = new Intent(AppHelper.currentActivity, ToolsOffsetPointCalculateActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TOOL_COORD_CALCULATE_EXTEND_POINT:
                intent = new Intent(AppHelper.currentActivity, ToolsExtendPointCalculateActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TOOL_COORD_CALCULATE_EQUAL_POINT:
                intent = new Intent(AppHelper.currentActivity, ToolsEqualPointCalculateActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_OFFSET_POINT_STAKEOUT:
                intent = new Intent(AppHelper.currentActivity, ToolsOffsetPointStakeoutActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_STAKE_POINT_INFO:
                {
                    // The details screen takes the point through a static field, set before it is
                    // opened.
                    DrawableElement drawableElement = StakeoutPointManager.getInstance().getSelectedPoint();
                    if (drawableElement != null) {
                        // Loaded from the database by the selected element's entity id.
                        StakePointDetailsActivity.stakePoint = ProjectDatabase.getInstance().getPoint(drawableElement.getEntityId());

                        intent = new Intent(AppHelper.currentActivity, StakePointDetailsActivity.class);
                    }
                } break;

            case FUNCTION_TYPE_STAKE_STATIC_POINT:
                intent = new Intent(AppHelper.currentActivity, StaticPointStakeoutActivity.class);
                break;

            case FUNCTION_TYPE_POINT_SURVEY:
                // TPS devices record with the TPS survey mode; every other device uses smooth
                // recording.
                if (AppHelper.isTpsDevice()) {
                    // 开始测量
                    saveRecord(PointRecordMode.POINT_RECORD_MODE_TPS_SURVEY);
                } else {
                    // 开始测量
                    saveRecord(PointRecordMode.POINT_RECORD_MODE_SMOOTH);
                }
                break;

            case FUNCTION_TYPE_TEXT_POINT_SURVEY:
                intent = new Intent(AppHelper.currentActivity, TextPointSurveyActivity.class);
                // In CAD edit mode the screen is told whether CAD data has entities, through
                // ReturnSurveyPoint.
                if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_CAD_EDIT) {
                    intent.putExtra("ReturnSurveyPoint", CadDataManager.getInstance().hasEntity());
                }
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TPS_SURVEY:
                intent = new Intent(AppHelper.currentActivity, TpsPointSurveyActivity.class);
                if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_CAD_EDIT) {
                    intent.putExtra("ReturnSurveyPoint", CadDataManager.getInstance().hasEntity());
                }
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TPS_MULTIPLE_SURVEY:
                intent = new Intent(AppHelper.currentActivity, TpsMultiplePointSurveyActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TPS_ANGLE_OFFSET:
                intent = new Intent(AppHelper.currentActivity, TpsAngleOffsetPointSurveyActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TPS_DISTANCE_OFFSET:
                intent = new Intent(AppHelper.currentActivity, TpsDistanceOffsetPointSurveyActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TPS_PLANE_OFFSET:
                intent = new Intent(AppHelper.currentActivity, TpsPlaneOffsetPointSurveyActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TPS_CYLINDER_OFFSET:
                intent = new Intent(AppHelper.currentActivity, TpsCylinderOffsetPointSurveyActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TPS_REMOTE_HEIGHT:
                intent = new Intent(AppHelper.currentActivity, TpsRemoteHeightSurveyActivity.class);
                break;

            case FUNCTION_TYPE_CAD_3D_VIEW:
                intent = new Intent(AppHelper.currentActivity, CadView3DActivity.class);
                break;

            case FUNCTION_TYPE_CONTROL_POINT_SURVEY:
                intent = new Intent(AppHelper.currentActivity, ControlPointSurveyActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_CONTINUUM_POINT_SURVEY:
                // 开始测量
                saveRecord(PointRecordMode.POINT_RECORD_MODE_CONTINUUM);
                break;

            case FUNCTION_TYPE_POINT_LIBRARY:
                // The library screen always opens, but only opens for a result, with stakeout
                // mode, in the two cases below.
                intent = new Intent(AppHelper.currentActivity, PointLibraryActivityV2.class);
                // Point stakeout mode always opens the library in stakeout mode.
                if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_POINT) {
                    intent.putExtra("PointLibraryMode", PointMode.MODE_POINT_STAKEOUT.getValue());
                    intent.putExtra("ReturnToSurveyMain", true);
                    bStartForResult = true;
                } else if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_SURVEY) {
                    DrawPanelView drawPanelView = FunctionDispatcher.getInstance().getDrawPanel();
                    if (drawPanelView != null && drawPanelView.getScreenClickMode() == ScreenClickMode.MODE_CLICK_STAKE_POINT_SELECT) {
                        intent.putExtra("PointLibraryMode", PointMode.MODE_POINT_STAKEOUT.getValue());
                        intent.putExtra("ReturnToSurveyMain", true);
                        bStartForResult = true;
                    }
                }
                break;

            case FUNCTION_TYPE_POINT_LIBRARY_SELECT:
                intent = new Intent(AppHelper.currentActivity, PointLibraryActivityV2.class);
                intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_GIS_ENTITY_LIBRARY:
                // 没有实体时先打开字典管理
                if (GisLayerManager.getInstance().getEntityCount() <= 0) {
                    // No GIS entities yet, so the dictionary manager opens first.
                    intent = new Intent(AppHelper.currentActivity, DicEntityManageActivity.class);
                    // Reassigned so the result comes back under the dictionary function's request
                    // code.
                    functionType = FunctionType.FUNCTION_TYPE_GIS_DIC_LIBRARY;
                } else {
                    intent = new Intent(AppHelper.currentActivity, GisEntityLibraryActivity.class);
                }
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_GIS_DIC_LIBRARY:
                intent = new Intent(AppHelper.currentActivity, DicEntityManageActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_STAKE_POINT_LEAST: {
                // Flips the arrow setting; the previous and next cases below turn it off before
                // moving.
                StakeoutSettings.getInstance().setArrowEnabled(!StakeoutSettings.getInstance().isArrowEnabled());

                bNeedToRefreshMenu = true;
                bNeedToRefreshMap = true;
            } break;

            case FUNCTION_TYPE_STAKE_POINT_PRE: {
                // Moving to another point ends arrow mode and refreshes the menu so the button
                // shows it off.
                if (StakeoutSettings.getInstance().isArrowEnabled()) {
                    StakeoutSettings.getInstance().setArrowEnabled(false);
                    bNeedToRefreshMenu = true;
                }

                // The step goes to the controller for the current work mode; other modes only
                // refresh the map.
                switch (SurveyManager.getInstance().getWorkMode()) {
                    case WORK_MODE_STAKEOUT_LINE:
                        LineStakeout.getInstance().movePrevious();
                        break;

                    case WORK_MODE_STAKEOUT_OBJECT:
                        ElementStakeoutController.getInstance().movePrevious();
                        break;

                    case WORK_MODE_STAKEOUT_MOUNTAIN:
                        StakeoutController.getInstance().stepBackward();
                        break;

                    // Point stakeout shows a message when there is no previous point, and always
                    // refreshes the name and code.
                    case WORK_MODE_STAKEOUT_POINT:
                        // A false result means the list has no earlier point.
                        if (!StakeoutPointManager.getInstance().moveToPreviousPoint()) {
                            showMessage(AppHelper.getStringById(R.string.string_staked_point_finish));
                        }
                        if (null != listener) {
                            listener.handleEvent(EventType.EVENT_TYPE_REFRESH_NAME_CODE);
                        }
                        break;

                    case WORK_MODE_STAKEOUT_CURVE:
                        StakeoutCurveController.getInstance().previousStep();
                        break;

                    case WORK_MODE_STAKEOUT_ROAD:
                        RoadManager.getInstance().movePrevious();
                        break;

                    case WORK_MODE_STAKEOUT_PILING:
                        PilingStakeoutManager.getInstance().moveToPreviousPoint();
                        break;

                    default:
                        break;
                }

                bNeedToRefreshMap = true;
            } break;

            case FUNCTION_TYPE_STAKE_POINT_NEXT: {
                // Same as the previous case, moving forward.
                if (StakeoutSettings.getInstance().isArrowEnabled()) {
                    StakeoutSettings.getInstance().setArrowEnabled(false);
                    bNeedToRefreshMenu = true;
                }

                switch (SurveyManager.getInstance().getWorkMode()) {
                    case WORK_MODE_STAKEOUT_LINE:
                        LineStakeout.getInstance().moveNext();
                        break;

                    case WORK_MODE_STAKEOUT_OBJECT:
                        ElementStakeoutController.getInstance().moveNext();
                        break;

                    case WORK_MODE_STAKEOUT_MOUNTAIN:
                        StakeoutController.getInstance().stepForward();
                        break;

                    // A false result means the end of the list was reached.
                    case WORK_MODE_STAKEOUT_POINT:
                        if (!StakeoutPointManager.getInstance().moveToNextPoint()) {
                            showMessage(AppHelper.getStringById(R.string.string_staked_point_finish));
                        }
                        if (null != listener) {
                            listener.handleEvent(EventType.EVENT_TYPE_REFRESH_NAME_CODE);
                        }
                        break;

                    case WORK_MODE_STAKEOUT_CURVE:
                        StakeoutCurveController.getInstance().nextStep();
                        break;

                    case WORK_MODE_STAKEOUT_ROAD:
                        RoadManager.getInstance().moveNext();
                        break;

                    case WORK_MODE_STAKEOUT_PILING:
                        PilingStakeoutManager.getInstance().moveToNextPoint();
                        break;

                    default:
                        break;
                }

                bNeedToRefreshMap = true;
            } break;

            case FUNCTION_TYPE_BLOCK_POINT_LEAST:
                // Resets the element stakeout controller and refreshes the map.
                ElementStakeoutController.getInstance().reset();
                bNeedToRefreshMap = true;
                break;

            case FUNCTION_TYPE_SURVEY_SETTING:
                intent = new Intent(AppHelper.currentActivity, SurveySettingActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_AR_STAKEOUT:
                // 蓝牙连接时需先连上设备的 WiFi
                if (DeviceManager.getInstance().isConnected()
                        && DeviceLinkManager.getInstance().getConnectionType() == DeviceLinkType.BLUETOOTH
                        && !WifiConnectHelper.isConnectedTo(DeviceManager.getInstance().deviceInfo.serialNumber)) {
                    // Bluetooth-connected devices need the phone on the device's WiFi, matched by
                    // serial number; without it the WiFi settings open and nothing else runs.
                    Intent intentWifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    // Settings open only when some activity handles the WiFi settings action.
                    if (intentWifi.resolveActivity(AppHelper.currentActivity.getPackageManager()) != null) {
                        AppHelper.startActivity(intentWifi);
                    }
                    // Returning here skips the photo stakeout launch and the refresh steps.
                    return;
                }

                // 根据设备型号
                if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA) {
                    // Alpha devices use their own screen whether or not connected.
                    intent = new Intent(AppHelper.currentActivity, PhotoStakeoutActivity_Alpha.class);
                } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX
                        && DeviceManager.getInstance().isConnected()) {
                    // The TX screen requires a live connection; a disconnected TX device falls
                    // through to the generic screen.
                    intent = new Intent(AppHelper.currentActivity, PhotoStakeoutActivity_TX.class);
                } else {
                    // Default screen for all other devices.
                    intent = new Intent(AppHelper.currentActivity, PhotoStakeoutActivity.class);
                }
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_STAKE_LINE_LIBRARY:
                intent = new Intent(AppHelper.currentActivity, StakeoutLineLibraryActivity.class);
                intent.putExtra("LineLibraryType", LineLibraryType.LineLibraryType_Lines.getValue());
                intent.putExtra("ReturnToSurveyMain", true);
                break;

            // Electric line screen, opened for a result.
            case FUNCTION_TYPE_ELECTRIC_LINE_LIBRARY:
                intent = new Intent(AppHelper.currentActivity, ElectricLineActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_ELECTRIC_TOWER_LIBRARY:
                intent = new Intent(AppHelper.currentActivity, ElectricTowerStakeActivity.class);
                intent.putExtra("ReturnToSurveyMain", true);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_ELECTRIC_ANGLE_BISECTOR:
                intent = new Intent(AppHelper.currentActivity, ElectricAngleBisectorStakeActivity.class);
                intent.putExtra("ReturnToSurveyMain", true);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_ELECTRIC_POINT_LIBRARY:
                // The point library screen depends on the survey type: DH and SW have their own
                // screens, codes at or above the custom type use the custom library, and anything
                // else the general library.
                if (ElectricLineStakeoutConfig.getInstance().getSurveyType() == SurveyType.SURVEY_TYPE_DH) {
                    intent = new Intent(AppHelper.currentActivity, ElectricPointLibraryActivity_DH.class);
                } else if (ElectricLineStakeoutConfig.getInstance().getSurveyType() == SurveyType.SURVEY_TYPE_SW) {
                    intent = new Intent(AppHelper.currentActivity, ElectricPointLibraryActivity_SW.class);
                } else if (ElectricLineStakeoutConfig.getInstance().getSurveyType().getCode()
                        >= SurveyType.SURVEY_TYPE_CUSTOM.getCode()) {
                    // Any code at or above SURVEY_TYPE_CUSTOM counts as custom.
                    intent = new Intent(AppHelper.currentActivity, ElectricPointCustomLibraryActivity.class);
                } else {
                    // Falls back to the general point library.
                    intent = new Intent(AppHelper.currentActivity, PointLibraryActivityV2.class);
                }
                break;

            case FUNCTION_TYPE_TOWER_POINT_LIBRARY:
                intent = new Intent(AppHelper.currentActivity, TowerPointLibraryActivity.class);
                break;

            // Both antenna screens use request code 1421 instead of the function id, so their
            // results share one code.
            case FUNCTION_TYPE_ANTENNA_SETTING:
                Intent intent_SetAntennaHeight = new Intent(AppHelper.currentActivity, SettingRoverAntennaActivity.class);
                // Launched here directly; intent stays null, so nothing else is launched at the
                // end.
                AppHelper.startActivityForResult(intent_SetAntennaHeight, 1421);
                break;

            case FUNCTION_TYPE_TPS_ANTENNA_SETTING:
                Intent intentSetSurveyHeight = new Intent(AppHelper.currentActivity, TpsSurveyHeightSettingActivity.class);
                AppHelper.startActivityForResult(intentSetSurveyHeight, 1421);
                break;

            case FUNCTION_TYPE_STAKE_LINE_PRE:
                // In road stakeout the line step moves the road manager; in any other mode it
                // selects the previous stake line.
                if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_ROAD) {
                    RoadManager.getInstance().movePrevious();

                    bNeedToRefreshDisplay = false;
                    bNeedToRefreshMap = true;
                } else {
                    // Selects the previous line rather than moving to a point.
                    LineStakeout.getInstance().selectPrevious();

                    bNeedToRefreshDisplay = false;
                    bNeedToRefreshMap = true;
                }
                break;

            case FUNCTION_TYPE_STAKE_LINE_NEXT:
                if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_ROAD) {
                    RoadManager.getInstance().moveNext();

                    bNeedToRefreshDisplay = false;
                    bNeedToRefreshMap = true;
                } else {
                    LineStakeout.getInstance().selectNext();

                    bNeedToRefreshDisplay = false;
                    bNeedToRefreshMap = true;
                }
                break;

            // Selects the line nearest to the current position; no refresh flag is set.
            case FUNCTION_TYPE_STAKE_LINE_LEAST:
                LineStakeout.getInstance().selectNearestLine();
                break;

            case FUNCTION_TYPE_STAKE_OBJECT_CROSS_SECTION_MAP: {
                // The three refreshes run only when the controller accepts the toggle.
                if (ElementStakeoutController.getInstance().setCrossSectionEnabled(!ElementStakeoutController.getInstance().isCrossSectionEnabled())) {
                    bNeedToRefreshDisplay = true;
                    bNeedToRefreshMap = true;
                    bNeedToRefreshMenu = true;
                }
            } break;

            // The tower and angle-bisector steps below each go to their own electric stakeout
            // controller and refresh only the map.
            case FUNCTION_TYPE_STAKE_TOWER_PRE: // 上一个点
                ElectricLineStakeout.getInstance().movePrevious();

                bNeedToRefreshDisplay = false;
                bNeedToRefreshMap = true;
                break;

            case FUNCTION_TYPE_STAKE_TOWER_NEXT: // 下一个点
                ElectricLineStakeout.getInstance().moveNext();

                bNeedToRefreshDisplay = false;
                bNeedToRefreshMap = true;
                break;

            case FUNCTION_TYPE_STAKE_TOWER_LINE_PRE: // 上一条线
                ElectricLineStakeout.getInstance().previousLine();

                bNeedToRefreshDisplay = false;
                bNeedToRefreshMap = true;
                break;

            case FUNCTION_TYPE_STAKE_TOWER_LINE_NEXT: // 下一条线
                ElectricLineStakeout.getInstance().nextLine();

                bNeedToRefreshDisplay = false;
                bNeedToRefreshMap = true;
                break;

            // The angle-bisector steps use ElectricStakeout, not ElectricLineStakeout.
            case FUNCTION_TYPE_STAKE_ANGLE_BISECTOR_NEXT: // 下一个点
                ElectricStakeout.getInstance().moveNext();

                bNeedToRefreshDisplay = false;
                bNeedToRefreshMap = true;
                break;

            case FUNCTION_TYPE_STAKE_ANGLE_BISECTOR_PRE: // 上一个点
                ElectricStakeout.getInstance().movePrevious();

                bNeedToRefreshDisplay = false;
                bNeedToRefreshMap = true;
                break;

            // The peg calculation screen is opened for a result.
            case FUNCTION_TYPE_STAKE_ADD_PEG:
                intent = new Intent(AppHelper.currentActivity, RoadCalcStakeNodeActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_ROAD_LIBRARY: // 选择放样点
                intent = new Intent(AppHelper.currentActivity, RoadLibraryActivity.class);
                // The current road stake type is passed as its value.
                intent.putExtra("RoadStakeMode", RoadManager.getInstance().getStakeType().getValue());
                intent.putExtra("ReturnToSurveyMain", true);
                break;

            case FUNCTION_TYPE_STAKE_ROAD_TARGET_LIBRARY: {
                // The target list screen depends on the road stake type; types not listed open
                // nothing and only refresh the display.
                switch (RoadManager.getInstance().getStakeType()) {
                    case ROAD_STAKE_TYPE_POINT:
                        intent = new Intent(AppHelper.currentActivity, RoadStakePointNodeListActivity.class);
                        break;
                    case ROAD_STAKE_TYPE_TRANSECT:
                        intent = new Intent(AppHelper.currentActivity, RoadStakeTransectNodeListActivity.class);
                        break;
                    case ROAD_STAKE_TYPE_CROSS_SECTION:

                        // Design cross sections list nodes; any other cross-section type lists
                        // items.
                        if (RoadManager.getInstance().getCrossSectionType() == CrossSectionType.CROSS_SECTION_TYPE_DESIGN) {
                            intent = new Intent(AppHelper.currentActivity, RoadStakeCrossSectionNodeListActivity.class);
                        } else {
                            intent = new Intent(AppHelper.currentActivity, RoadStakeCrossSectionItemListActivity.class);
                        }

                        break;
                    default:
                        // No screen for this stake type, so only the display is refreshed.
                        bNeedToRefreshDisplay = true;
                        break;
                }

                // Launched here with the FUNCTION_TYPE_STAKE_ROAD id as request code, then cleared
                // so the launch at the end does not open it again under this function's id.
                if (null != intent) {
                    AppHelper.startActivityForResult(intent, FunctionType.FUNCTION_TYPE_STAKE_ROAD.getId());
                    // Clearing the intent stops the common launch code from starting the screen a
                    // second time.
                    intent = null;
                }
            } break;

            case FUNCTION_TYPE_STAKE_ROAD_TRANSECT_NEXT:
            case FUNCTION_TYPE_STAKE_ROAD_BRIDGE_NEXT: {
                // Stepping turns road stakeout off first, refreshing the menu only when it was on.
                if (RoadStakeoutConfig.getInstance().isStakeoutEnabled()) {
                    RoadStakeoutConfig.getInstance().setStakeoutEnabled(false);
                    bNeedToRefreshMenu = true;
                }
                // Transect and bridge steps both move the road manager.
                RoadManager.getInstance().moveNext();
                bNeedToRefreshMap = true;
            } break;

            case FUNCTION_TYPE_STAKE_ROAD_TRANSECT_PRE:
            case FUNCTION_TYPE_STAKE_ROAD_BRIDGE_PRE: {
                if (RoadStakeoutConfig.getInstance().isStakeoutEnabled()) {
                    RoadStakeoutConfig.getInstance().setStakeoutEnabled(false);
                    bNeedToRefreshMenu = true;
                }

                RoadManager.getInstance().movePrevious();
                bNeedToRefreshMap = true;
            } break;

            case FUNCTION_TYPE_STAKE_ROAD_TRANSECT_LEAST: {
                // Flips road stakeout and refreshes menu and map.
                RoadStakeoutConfig.getInstance().setStakeoutEnabled(!RoadStakeoutConfig.getInstance().isStakeoutEnabled());
                bNeedToRefreshMenu = true;
                bNeedToRefreshMap = true;
            } break;

            case FUNCTION_TYPE_RAIL_ROAD_POINT_NEXT: // 放样下一个点
            case FUNCTION_TYPE_RAIL_ROAD_TRANSECT_NEXT: // 放样下一个点 - 前边
            case FUNCTION_TYPE_RAIL_SKEW_BRIDGE_NEXT: // 放样下一个点 - 右边
            case FUNCTION_TYPE_RAIL_SKEW_OBJECT_NEXT: // 放样下一个点 - 后边
            case FUNCTION_TYPE_RAIL_ASSIST_ROAD_NEXT: // 放样下一个点 - 左边
                // All five railway next functions share one step; only the map is refreshed.
                RailwayStakeManager.getInstance().moveNext();

                bNeedToRefreshDisplay = false;
                bNeedToRefreshMap = true;
                break;

            case FUNCTION_TYPE_RAIL_ROAD_POINT_PRE: // 放样上一个点
            case FUNCTION_TYPE_RAIL_ROAD_TRANSECT_PRE: // 放样上一个点 - 前边
            case FUNCTION_TYPE_RAIL_SKEW_BRIDGE_PRE: // 放样上一个点 - 右边
            case FUNCTION_TYPE_RAIL_SKEW_OBJECT_PRE: // 放样上一个点 - 左边
            case FUNCTION_TYPE_RAIL_ASSIST_ROAD_PRE: // 放样上一个点 - 后边
                // All five railway previous functions share one step.
                RailwayStakeManager.getInstance().movePrevious();

                bNeedToRefreshDisplay = false;
                bNeedToRefreshMap = true;
                break;

            // The two add-peg functions open the same screen, told apart by the road stake mode
            // extra.
            case FUNCTION_TYPE_RAIL_ROAD_POINT_ADD_PEG:
                intent = new Intent(AppHelper.currentActivity, RailwayAddPegActivity.class);
                intent.putExtra("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_POINT.getValue());
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_RAIL_ROAD_TRANSECT_ADD_PEG:
                intent = new Intent(AppHelper.currentActivity, RailwayAddPegActivity.class);
                intent.putExtra("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_TRANSECT.getValue());
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_RAIL_ASSIST_ROAD_ADD_PEG:
                // The auxiliary road gets an offset dialog instead of a screen.
                showInputOffsetDialog();
                break;

            case FUNCTION_TYPE_TPS_MEASURE_MODE:
                showMeasureModeDialog();
                break;

            case FUNCTION_TYPE_RAIL_ROAD_TRANSECT_LIST: // 横断面放样
                intent = new Intent(AppHelper.currentActivity, RailwayTransectListManageActivity.class);
                break;

            case FUNCTION_TYPE_STAKE_CUSTOM_CROSS_SECTION_LIBRARY: {
                intent = new Intent(AppHelper.currentActivity, CustomSectionManageActivity.class);
                intent.putExtra("SurveyWorkMode", SurveyManager.getInstance().getWorkMode().getCode());
                bStartForResult = true;
            } break;

            case FUNCTION_TYPE_STAKE_ROAD_CROSS_SECTION_MAP: {
                // Only when the road manager accepts the new section flag is the map redrawn at
                // once and the display and menu refreshed.
                if (RoadManager.getInstance().setSectionFlag(!RoadManager.getInstance().isSectionStake())) {
                    if (null != listener) {
                        listener.handleEvent(EventType.EVENT_TYPE_REDRAW_MAP);
                    }
                    bNeedToRefreshDisplay = true;
                    bNeedToRefreshMenu = true;
                }
            } break;

            // No state change here; the three refreshes alone redraw for the switched road.
            case FUNCTION_TYPE_RAIL_ROAD_SWITCH:
                bNeedToRefreshDisplay = true;
                bNeedToRefreshMap = true;
                bNeedToRefreshMenu = true;
                break;

            case FUNCTION_TYPE_RAIL_SKEW_OBJECT_SWITCH:
                // Direction 1 becomes 0, and any other value becomes 1.
                if (RailwayStakeManager.getInstance().getDirection() == 1) {
                    RailwayStakeManager.getInstance().setDirection(0);
                } else {
                    RailwayStakeManager.getInstance().setDirection(1);
                }
                bNeedToRefreshDisplay = true;
                bNeedToRefreshMap = true;
                bNeedToRefreshMenu = true;
                break;

            case FUNCTION_TYPE_STAKE_ROAD_BRIDGE_LIBRARY:
                intent = new Intent(AppHelper.currentActivity, RoadBridgeLibraryManageActivity.class);
                intent.putExtra("ReturnToSurveyMain", true);
                break;

            case FUNCTION_TYPE_RAIL_SKEW_OBJECT_LIBRARY:
                intent = new Intent(AppHelper.currentActivity, RailwaySkewObjectLibraryManageActivity.class);
                break;

            case FUNCTION_TYPE_STAKE_ROAD_CONICAL_SLOPE_LIBRARY:
                intent = new Intent(AppHelper.currentActivity, ConicalSlopeLibraryManageActivity.class);
                intent.putExtra("ReturnToSurveyMain", true);
                break;

            case FUNCTION_TYPE_STAKE_CURVE_LIBRARY:
                intent = new Intent(AppHelper.currentActivity, CurveLibraryActivity.class);
                intent.putExtra("ReturnToSurveyMain", true);
                break;

            case FUNCTION_TYPE_RAIL_ROAD_TRANSECT_SETTING:
                intent = new Intent(AppHelper.currentActivity, RailwayStakeoutTransectSettingActivity.class);
                break;

            case FUNCTION_TYPE_STAKE_ROAD_MEASURE:
                intent = new Intent(AppHelper.currentActivity, MeasurePointCalculateActivity.class);
                break;

            // Opened for a result, unlike the road map screens below.
            case FUNCTION_TYPE_PILING_CALIBRATION:
                intent = new Intent(AppHelper.currentActivity, CalibrationModelSettingActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_STAKE_ROAD_MAP:
                intent = new Intent(AppHelper.currentActivity, RoadDesignMapActivity.class);
                break;

            case FUNCTION_TYPE_STAKE_ROAD_CHECK:
                intent = new Intent(AppHelper.currentActivity, RoadCheckCalculateActivity.class);
                intent.putExtra("RoadStakeout", true);
                break;

            case FUNCTION_TYPE_RAIL_ROAD_POINT_LIBRARY:
                intent = new Intent(AppHelper.currentActivity, RailwayStakeObjectNodeListActivity.class);
                break;

            case FUNCTION_TYPE_RAIL_ASSIST_ROAD_LIBRARY:
                intent = new Intent(AppHelper.currentActivity, RailwayAssistRoadListActivity.class);
                break;

            // 补码传感器切换
            case FUNCTION_TYPE_ELECTRON_BUBBLE: {
                // Only with a successful device link and a tilt mode other than None; otherwise
                // the press does nothing.
                if (DeviceLinkManager.getInstance().getConnectState() == ConnectListener.ConnectState.SUCCESS
                        && DeviceManager.getInstance().getTiltMode() != app.survey.config.TiltMode.None) {
                    // 获取可用的定位模式列表
                    ArrayList<SensorMode> modes = DeviceManager.getInstance().getSensorModes();
                    // Steps to the next mode in the device's list, wrapping at the end. For modes
                    // A, B, C with B current, the index 1 becomes 2 and C is chosen; with C
                    // current, 3 % 3 gives A. A current mode not in the list gives indexOf -1, so
                    // the first mode is chosen.
                    int nextIndex = (modes.indexOf(SystemConfig.getInstance().getCoordinateSensorMode()) + 1) % modes.size();
                    // The new mode is applied through applySensorMode, which stores and saves it
                    // before sending commands.
                    SensorMode nextMode = modes.get(nextIndex);

                    applySensorMode(nextMode);

                    // NMEA is resumed only when switching to INS.
                    if (nextMode == SensorMode.MODE_SENSOR_INS) {
                        DeviceLinkManager.getInstance().resumeNmea();
                    }

                    bNeedToRefreshMenu = true;
                }
            } break;

            case FUNCTION_TYPE_LASER_POWER: {
                // The laser cannot be toggled while PPK is enabled; the press returns without
                // refreshing anything.
                if (PointSurveyConfig.getInstance().isEnablePPK()) {
                    return;
                }

                // A GIM_MINI camera toggles tilt on its Bluetooth link; other links are ignored.
                if (DeviceManager.getInstance().getCameraType() == CommandDeviceType.TYPE_GIM_MINI) {
                    DataLink dataLink = DeviceLinkManager.getInstance().getConnection();
                    if (null != dataLink && dataLink instanceof BluetoothTiltLink) {
                        BluetoothTiltLink bluetoothTiltLink = (BluetoothTiltLink) dataLink;
                        // The link's own tilt flag is flipped; DeviceSettings.laserEnabled is not
                        // touched in this branch.
                        bluetoothTiltLink.setTiltEnabled(!bluetoothTiltLink.isTiltEnabled());
                        bNeedToRefreshMenu = true;
                    }
                } else if (DeviceManager.getInstance().getCameraType() != CommandDeviceType.TYPE_NULL) {
                    // The SDK variant needs TiltLaserMethod activated; otherwise the registration
                    // screen opens and the laser state stays unchanged.
                    if (DeviceManager.getInstance().getCameraType() == CommandDeviceType.TYPE_GOOD_SURVEY_SDK) {
                        // Returning here leaves laserEnabled unchanged.
                        if (!TiltLaserMethod.isActivated()) {
                            AppHelper.startActivity(new Intent(AppHelper.currentActivity, SdkRegisterActivity_GoodSurvey.class));

                            return;
                        }

                        // Switching on sends mode 5 and switching off sends 2, e.g. "laser,5" with
                        // a checksum added and CR LF appended.
                        int laserMode = (!DeviceSettings.laserEnabled) ? 5 : 0x02;

                        String strCommandLaser = TextUtil.format2("laser,%d", laserMode);
                        DeviceLinkManager.getInstance().sendCommand(TextUtil.format2("%s\r\n", DataLinkCommandSet.addChecksum(strCommandLaser)));
                    } else if (DeviceManager.getInstance().getCameraType() == CommandDeviceType.TYPE_GOOD_SURVEY) {
                        // This device type sends 1 to switch on and 2 to switch off.
                        int laserMode = (!DeviceSettings.laserEnabled) ? 1 : 0x02;

                        String strCommandLaser = TextUtil.format2("laser,%d", laserMode);
                        DeviceLinkManager.getInstance().sendCommand(TextUtil.format2("%s\r\n", DataLinkCommandSet.addChecksum(strCommandLaser)));
                    } else if (DeviceManager.getInstance().getCameraType() == CommandDeviceType.TYPE_TX) {
                        // TX sends OFF when the laser is on and AUTO when it is off, as a plain
                        // text line without a checksum.
                        String strCommandLaser = TextUtil.format2("SET,LASER,SHOT,%s\r\n", DeviceSettings.laserEnabled ? "OFF" : "AUTO");

                        DeviceLinkManager.getInstance().sendCommand(strCommandLaser);
                    }

                    // Flipped after the command is built, so the command uses the old value.
                    DeviceSettings.laserEnabled = !DeviceSettings.laserEnabled;

                    // With the laser now on and a TX or SDK camera type, a new TiltLaserRecord
                    // becomes the current record; every other case clears it.
                    if (DeviceSettings.laserEnabled && DeviceManager.getInstance().getCameraType().isTxOrSdkType()) {
                        LiveLocationCache.currentRecord = new TiltLaserRecord();
                    } else {
                        LiveLocationCache.currentRecord = null;
                    }
                    bNeedToRefreshMenu = true;
                }
                break;
            }

            case FUNCTION_TYPE_INSTA_CAMERA: {
                intent = new Intent(AppHelper.currentActivity, Insta360CameraActivity.class);
                break;
            }

            case FUNCTION_TYPE_GRID_LINE: {
                // Any interval above -0.0001 counts as grid on, including 0.0, so this press turns
                // it off by storing -1.
                if (SystemConfig.getInstance().getGridLineInterval() > -0.0001) {
                    SystemConfig.getInstance().setGridLineInterval(-1);
                } else {
                    // AlphaGeo builds show an interval picker; other builds store 0.0 directly.
                    if (AppHelper.getConfig().isAlphaGeo()) {
                        ArrayList<String> settingList = new ArrayList<>();
                        settingList.add(AppHelper.getStringById(R.string.string_auto_adjust));
                        settingList.add("0.1");
                        settingList.add("0.5");
                        settingList.add("1");
                        settingList.add("2");
                        settingList.add("5");
                        settingList.add("10");
                        settingList.add("20");

                        String strValue = "";
                        // The current interval is shown as text only when positive; otherwise the
                        // picker starts with no value.
                        if (SystemConfig.getInstance().getGridLineInterval() > 0.0001) {
                            strValue = TextUtil.formatDoubleAuto(SystemConfig.getInstance().getGridLineInterval(), true);
                        }

                        CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
                        // mode(1) here, unlike the row pickers, and the preselection is by value
                        // text.
                        builder.mode(1);
                        builder.valueList(settingList);
                        builder.selectedValue(strValue);
                        builder.title(AppHelper.getStringById(R.string.label_gird_line));
                        builder.listener(new CustomInputActivity.ResultListener() {
                            @Override
                            public void onResult(String result, int nFlag) {
                                // Text equal to the close button label turns the grid off;
                                // anything else is parsed as a number.
                                if (result.equalsIgnoreCase(AppHelper.getStringById(R.string.button_close))) {
                                    SystemConfig.getInstance().setGridLineInterval(-1);
                                } else {
                                    // The parsed number is stored as the interval.
                                    SystemConfig.getInstance().setGridLineInterval(NumberParser.parseDouble(result));
                                }

                                SystemConfig.getInstance().saveConfig();

                                // The callback refreshes the menu and redraws the panel itself,
                                // because this case returns before the common refresh code runs.
                                FunctionDispatcher.getInstance().refreshMenu();
                                FunctionDispatcher.getInstance().getDrawPanel().invalidate();
                            }
                        });
                        builder.show();
                        return;
                    } else {
                        // Stored as 0.0, which the test at the top counts as on.
                        SystemConfig.getInstance().setGridLineInterval(0.0);
                    }
                }

                // Reached for both the off branch and the non-picker on branch.
                SystemConfig.getInstance().saveConfig();
                bNeedToRefreshMenu = true;
                bNeedToRefreshMap = true;
                break;
            }

            case FUNCTION_TYPE_MOVE_LOCK: {
                // This is the only function that still runs while the position is held, so it is
                // how the hold is released.
                if (null != listener && null != listener.getDrawPanel()) {
                    listener.getDrawPanel().setHoldPosition(!listener.getDrawPanel().isHoldPosition());

                    bNeedToRefreshMenu = true;
                }
                break;
            }

            case FUNCTION_TYPE_AVERAGE_TO_LAST_POINT: {
                if (null != listener && null != listener.getDrawPanel()) {
                    // Toggles merging the next record into the last point; saveRecord reads this
                    // flag and clears it after a merged record.
                    listener.getDrawPanel().setMergeToLastPoint(!listener.getDrawPanel().isMergeToLastPoint());

                    bNeedToRefreshMenu = true;
                }
                break;
            }

            case FUNCTION_TYPE_OPEN_CAMERA: {
                // The camera window is toggled only when the overlay permission check passes or
                // the SDK level is below 24.
                if (OverlayPermissionChecker.getInstance().checkOrRequestPermission(AppHelper.currentActivity) || Build.VERSION.SDK_INT < 24) {
                    // A camera window already showing is hidden, so the same press toggles it.
                    if (FloatWindowManager.getInstance().getType() == FloatType.TYPE_FLOAT_CAMERA) {
                        FloatWindowManager.getInstance().hideFloat(AppHelper.currentActivity);
                    } else {
                        // TX-type cameras on Bluetooth need the device WiFi; without it the WiFi
                        // settings open and the window is not shown.
                        if (DeviceManager.getInstance().getCameraType().isTxType() && DeviceLinkManager.getInstance().getConnectionType() == DeviceLinkType.BLUETOOTH
                                && !WifiConnectHelper.isConnectedTo(DeviceManager.getInstance().deviceInfo.serialNumber)) {
                            Intent intentWifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            if (intentWifi.resolveActivity(AppHelper.currentActivity.getPackageManager()) != null) {
                                AppHelper.startActivity(intentWifi);
                            }
                            return;
                        }

                        // Shown on the current activity.
                        FloatWindowManager.getInstance().showFloat(AppHelper.currentActivity);
                    }
                }
            } break;

            case FUNCTION_TYPE_DEVICE_STATIC_RECORD:
                // Static recording needs a successful link, the Rover role, and static recording
                // not already enabled; otherwise a failure toast is shown.
                if (ConnectListener.ConnectState.SUCCESS == DeviceLinkManager.getInstance().getConnectState()
                        && DeviceManager.getInstance().rtkConfig.role == app.survey.config.WorkMode.Rover
                        && !DeviceManager.getInstance().rtkConfig.staticSettings.enabled) {
                    // Devices that fail isCameraCapable get a not-supported toast instead of the
                    // screen.
                    if (DeviceCommand.getInstance().isCameraCapable()) {
                        intent = new Intent(AppHelper.currentActivity, RecordStaticDataActivity.class);
                    } else {
                        AppHelper.showToast(AppHelper.getStringById(R.string.toast_device_not_support));
                    }
                } else {
                    AppHelper.showToast(AppHelper.getStringById(R.string.toast_static_data_record_failed));
                }
                break;

            case FUNCTION_TYPE_TPS_LASER: {
                // 关闭时打开为设置值(默认2),打开时关闭
                int nMode = 2;
                // A count of 0 or less means the laser is off: it turns on using the stored
                // distance mode code when that is positive, otherwise 2. A positive count turns it
                // off with 0.
                if (TpsCommand.getInstance().getCount() <= 0) {
                    // e.g. a stored mode with code 3 sends 3, and one with code 0 keeps the
                    // default 2.
                    int nSettingMode = SystemConfig.getInstance().getDistanceSurveyMode().getCode();
                    if (nSettingMode > 0) {
                        nMode = nSettingMode;
                    }
                } else {
                    // 0 switches the laser off.
                    nMode = 0;
                }
                // The count is stored before the command is sent; the next press reads it to
                // decide on or off.
                TpsCommand.getInstance().setCount(nMode);
                // The command text comes from getBatteryCommand with the chosen mode.
                TpsConnectManager.getInstance().sendText(TpsDeviceCommand.getInstance().getBatteryCommand(nMode));
                bNeedToRefreshMenu = true;
            } break;

            // Code picker, or the library manager when there are no libraries.
            case FUNCTION_TYPE_CODE_LIBRARY: {
                showCodeSelectDialog();
            } break;

            case FUNCTION_TYPE_TPS_REFLECTOR: {
                showReflectorTypeMenu();
            } break;

            case FUNCTION_TYPE_DOWNLOAD_CODE: {
                intent = new Intent(AppHelper.currentActivity, InputDownloadCodeActivity.class);
                bStartForResult = true;
            } break;

            case FUNCTION_TYPE_SHARE_CODE: {
                intent = new Intent(AppHelper.currentActivity, InputShareCodeActivity.class);
            } break;

            case FUNCTION_TYPE_NETWORK_MAP_DISPLAY: {
                showNetworkMapDialog();
            } break;

            case FUNCTION_TYPE_OFFSET_POINT_CALIBRATION: {
                // Offset calibration is offered only for non-TPS devices; on a TPS device nothing
                // opens.
                if (!AppHelper.isTpsDevice()) {
                    intent = new Intent(AppHelper.currentActivity, OffsetPointCorrectCalculateActivity.class);
                }
            } break;

            // WFS - 更新矢量
            case FUNCTION_TYPE_DOWNLOAD_WFS: {
                // Builds a confirm dialog whose checkbox chooses whether the downloaded WFS data
                // is also exported.
                LinearLayout linearLayoutAffirm = (LinearLayout) AppHelper.currentActivity.getLayoutInflater().inflate(R.layout.layout_custom_affirm_dialog, null);
                final CheckBox checkBox_Affirm = (CheckBox) linearLayoutAffirm.findViewById(R.id.checkBox_Affirm);
                // The checkbox starts from the choice made last time.
                checkBox_Affirm.setChecked(enabled);
                checkBox_Affirm.setText(AppHelper.getStringById(R.string.string_wfs_export));

                TextView textViewMessage = (TextView) linearLayoutAffirm.findViewById(R.id.textView_Message);
                textViewMessage.setText(AppHelper.getStringById(R.string.string_wfs_update));

                MessageDialog messageDialog = new MessageDialog(AppHelper.currentActivity, linearLayoutAffirm,
                        AppHelper.getStringById(R.string.string_prompt), AppHelper.getStringById(R.string.button_download), AppHelper.getStringById(R.string.button_cancel), false);

                messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View var1, DialogInterface dialog, int which) {
                        // Stored in the field so the worker thread below and the next dialog read
                        // the same value.
                        enabled = checkBox_Affirm.isChecked();

                        // The download runs on a new thread; listener and panel are read on that
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != listener && null != listener.getDrawPanel()) {
                                    // A count of 10 is posted before the update, and 13 or 12
                                    // after it depending on the export choice.
                                    SimpleEventPoster.postCount(10);

                                    // The current view box of the screen-to-map converter gives
                                    // the bounds of the download.
                                    double[] d = listener.getDrawPanel().getScreenMapConvert().getViewBox();

                                    // The bounds are passed as elements 0, 2, 1 and 3, in that
                                    // order.
                                    LayerManager.getInstance().updateWfsBounds(d[0], d[2], d[1], d[3]);

                                    // Reads the field again on this thread, after the update
                                    // finishes.
                                    SimpleEventPoster.postCount(enabled ? 13 : 12);
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onNegativeClick(View var1, DialogInterface dialog, int which) {}
                });

                messageDialog.show();
            } break;

            case FUNCTION_TYPE_QR_SCAN: {
                // Starts the QR scanner; no refresh follows.
                QrCodeHelper.getInstance().startScan();
            } break;

            case FUNCTION_TYPE_POINT_ADD: {
                // Clearing the static edit point puts the add screen in add mode rather than edit.
                PointLibraryPointAddActivity.editPoint = null;

                Intent intentAddPoint = new Intent(AppHelper.currentActivity, PointLibraryPointAddActivity.class);
                // The suggested name is the serial name after the last point's name, advanced by
                // the configured step.
                String strNextName = TextUtil.nextSerialName(StakeoutPointManager.getInstance().getLastPointName(), PointSurveyConfig.getInstance().getPointNameAddStep());
                intentAddPoint.putExtra("PointName", strNextName);

                intentAddPoint.putExtra("PointLibrary", false);

                // Request code 194 is used instead of the function id.
                AppHelper.startActivityForResult(intentAddPoint, 194);
            } break;

            case FUNCTION_TYPE_CAD_DRAW:
            case FUNCTION_TYPE_CAD_TOOLS: {
                // These two switch the screen's function type, usually to show a drawing or tool
                // menu.
                if (null != listener) {
                    listener.setFunctionType(functionType);
                }
            } break;

            case FUNCTION_TYPE_CAD_LAYER: {
                intent = new Intent(AppHelper.currentActivity, LayerSettingActivity.class);
                // The MxCadLayer extra is set only when the panel is an MxCad draw panel.
                if (null != listener && (listener.getDrawPanel() instanceof MxCadDrawPanelView)) {
                    intent.putExtra("MxCadLayer", true);
                }
                bStartForResult = true;
            } break;

            // 背景图层
            case FUNCTION_TYPE_BG_LAYER: {
                intent = new Intent(AppHelper.currentActivity, LayerSettingActivity.class);
                // Same layer screen, opened for the background layer.
                intent.putExtra("BgLayer", true);
                bStartForResult = true;
            } break;

            // WMS网络地图设置
            case FUNCTION_TYPE_WMS_MAP: {
                intent = new Intent(AppHelper.currentActivity, WmsServerConfigManageActivity.class);
                bStartForResult = true;
            } break;

            case FUNCTION_TYPE_MAP_BACKGROUND:
                {
                    // The dialog edits the CAD background when the panel is an MxCad draw panel,
                    // otherwise the map background.
                    showDrawBgColorDialog(null != listener && listener.getDrawPanel() instanceof MxCadDrawPanelView);
                }
                break;

            case FUNCTION_TYPE_POINT_STYLE:
                {
                    showPointStylePicker();
                }
                break;

            case FUNCTION_TYPE_DEVICE_RESET:
                {
                    // Calls this class's private onLayerChanged, which resends pending device
                    // commands after confirmation.
                    onLayerChanged();
                }
                break;

            // 点样式设置
            case FUNCTION_TYPE_CAD_POINT_STYLE:
                {
                    // The CAD engine is updated only when the panel is an MxCad draw panel.
                    showPointStyleDialog(null != listener && listener.getDrawPanel() instanceof MxCadDrawPanelView);
                }
                break;

            case FUNCTION_TYPE_RAIL_ROAD_STAKE_MODE:
                {
                    showStakeoutModeMenu();
                }
                break;

            // 实体库
            case FUNCTION_TYPE_CAD_DRAW_SETTING: {
                intent = new Intent(AppHelper.currentActivity, EntityCadDrawLibraryActivity.class);
                bStartForResult = true;
            } break;

            // 长按捕捉
            case FUNCTION_TYPE_MX_CAD_CATCH: {
                // Toggles long-press catching of CAD points; only the map is refreshed.
                if (null != listener && null != listener.getDrawPanel()) {
                    DrawPanelView drawPanelView = listener.getDrawPanel();
                    // Flips the panel's own flag; nothing is saved.
                    drawPanelView.setScreenCatchCadPoint(!drawPanelView.isScreenCatchCadPoint());
                }
                bNeedToRefreshMap = true;
            } break;

            // 自动吸附结点
            case FUNCTION_TYPE_MX_SELECT_NODE: {
                if (null != listener && null != listener.getDrawPanel()) {
                    DrawPanelView drawPanelView = listener.getDrawPanel();
                    drawPanelView.setSelectNodeStake(!drawPanelView.isSelectNodeStake());
                }
                bNeedToRefreshMenu = true;
                bNeedToRefreshMap = true;
            } break;

            // These empty cases do nothing; listing them keeps them from reaching the default
            // branch and its setFunctionType call.
            case FUNCTION_TYPE_MX_CAD_CLOSE: {
            } break;

            case FUNCTION_TYPE_RAIL_SKEW_BRIDGE_ADD_PEG: {
            } break;

            case FUNCTION_TYPE_RAIL_SKEW_BRIDGE_LIBRARY: {
            } break;

            case FUNCTION_TYPE_STAKE_ROAD_BRIDGE_SWITCH: {
            } break;

            case FUNCTION_TYPE_MX_EXTRACT_POINT: {
                LinearLayout linearLayoutAffirm = (LinearLayout) AppHelper.currentActivity.getLayoutInflater().inflate(R.layout.layout_custom_extract_dialog, null);

                // In mountain stakeout three of the extract options are hidden.
                if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN) {
                    linearLayoutAffirm.findViewById(R.id.checkBox_CirclePoint).setVisibility(View.GONE);
                    linearLayoutAffirm.findViewById(R.id.checkBox_Point).setVisibility(View.GONE);
                    linearLayoutAffirm.findViewById(R.id.checkBox_NodePoint).setVisibility(View.GONE);
                }

                MessageDialog messageDialog =
                        new MessageDialog(
                                AppHelper.currentActivity,
                                linearLayoutAffirm,
                                AppHelper.getStringById(R.string.string_prompt),
                                AppHelper.getStringById(R.string.button_yes),
                                AppHelper.getStringById(R.string.button_cancel));

                // CadExtractButtonListener gets this dispatcher and the layout so it can read the
                // chosen options when a button is pressed.
                messageDialog.setListener(new CadExtractButtonListener(this, linearLayoutAffirm));
                messageDialog.show();
            } break;

            default:
                // Any function without a case is handed to the listener's setFunctionType.
                if (null != listener) {
                    listener.setFunctionType(functionType);
                }
                break;
        }

        // A single launch point for every case that left an intent, using the possibly reassigned
        // function type's id as the request code.
        if (intent != null) {
            if (bStartForResult) {
                AppHelper.startActivityForResult(intent, functionType.getId());
            } else {
                AppHelper.startActivity(intent);
            }
        }

        // Each event is sent at most once per call, however many times the flag was set.
        if (bNeedToRefreshMenu) {
            if (null != listener) {
                listener.handleEvent(EventType.EVENT_TYPE_REFRESH_MENU);
            }
        }

        // Display refresh goes after the menu refresh.
        if (bNeedToRefreshDisplay) {
            if (null != listener) {
                listener.handleEvent(EventType.EVENT_TYPE_REFRESH_DISPLAY);
            }
        }

        // Map refresh is sent last.
        if (bNeedToRefreshMap) {
            if (null != listener) {
                listener.handleEvent(EventType.EVENT_TYPE_REFRESH_MAP);
            }
        }
    }



    /**
     * Starts recording a point in the given mode after a series of checks. TPS modes record
     * through TpsSurveyRecorder; other modes pick a RecordBase subclass. Merge, nearest-point and
     * duplicate-name dialogs may come up first, and every GNSS path ends in confirmStakeout.
     */
    public void saveRecord(final PointRecordMode eSurveyConfig) {
        // Calls less than 500 ms apart are dropped, e.g. a second tap 300 ms after the first
        // returns here; the timestamp is updated only for accepted calls.
        if (System.currentTimeMillis() - lastActionTime < 500) {
            return;
        }
        lastActionTime = System.currentTimeMillis();

        // Transect road stakeout needs a current road; without one a toast asks the user to pick
        // one.
        if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_ROAD) {
            if (RoadManager.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_TRANSECT) {
                if (RoadManager.getInstance().getCurrentRoad() == null) {
                    AppHelper.showToastMessage(AppHelper.getStringById(R.string.string_prompt_select_item), true);
                    return;
                }
            }
        }

        // GIS work modes need a current layer; without one the dictionary manager opens through
        // executeFunction.
        if ((SurveyManager.getInstance().getWorkMode().isGisMode()) && GisLayerManager.getInstance().getCurrentLayer() == null) {
            AppHelper.showToast(AppHelper.getStringById(R.string.title_gis_dic_template_error));

            // Goes through executeFunction, so the same position-lock check applies.
            executeFunction(FunctionType.FUNCTION_TYPE_GIS_DIC_LIBRARY.getId());
            return;
        }

        // The name field and the record layout are looked up on the current activity; they exist
        // only on screens that record from a form.
        TextView name = (TextView) AppHelper.currentActivity.findViewById(R.id.editText_Name);
        View view = AppHelper.currentActivity.findViewById(R.id.linearLayout_Record);
        // A hidden record layout is treated like a missing one, so the name checks and
        // duplicate-name checks below are skipped.
        if (view != null && view.getVisibility() == View.GONE) {
            view = null;
        }

        // Stays empty when the screen has no name field.
        String pointName = "";
        if (name != null) {
            pointName = name.getText().toString();

            // An empty name or one with illegal characters stops the record, each with its own
            // toast.
            if (view != null) {
                //输入框的内容不能为空或有非法字符
                if ((null == pointName ||
                        pointName.isEmpty())) {
                    AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_input_name_null));
                    return;
                } else if (TextUtil.containsIllegalChar(pointName)) {
                    AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_name_error));    // 检查命名合法性
                    return;
                }
            }
        }

        // TPS modes need the total station link and an idle TPS recorder.
        if (eSurveyConfig.isTpsMode()) {
            if (!isTpsConnected()) {
                return;
            }

            // Any recorder state other than RECORD_STATE_NULL means a record is running, so this
            // call is ignored.
            if (TpsSurveyRecorder.getInstance().getRecordState() != RecordState.RECORD_STATE_NULL) {
                return;
            }

            // True when saving survey points, the duplicate-name check is on, and the name already
            // exists.
            boolean isMerge = false;

            // Requires the record layout to be visible, so formless screens never take this path.
            if (view != null && PointSurveyConfig.getInstance().isEnableSaveSurveyPoint() && PointSurveyConfig.getInstance().isNameRepetition() && StakeoutPointManager.getInstance().containsPointName(pointName)) {
                isMerge = true;
            }

            // When confirmation on enter is enabled, the dialog is skipped and the record goes
            // straight through the else branch.
            if (isMerge && !PointSurveyConfig.getInstance().isEnterConfirmEnabled()) {
                View vLayoutMessage = LayoutInflater.from(AppHelper.currentActivity).inflate(R.layout.layout_name_repetition_prompt, null, false);

                MessageDialog messageDialog = new MessageDialog(
                        AppHelper.currentActivity,
                        vLayoutMessage,
                        AppHelper.getStringById(R.string.string_prompt),
                        AppHelper.getStringById(R.string.button_continue),
                        AppHelper.getStringById(R.string.button_cancel));

                messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View v, DialogInterface dialog, int which) {
                        // The name is read again from the screen when the user confirms, not taken
                        // from pointName.
                        TextView tvName = (TextView) AppHelper.currentActivity.findViewById(R.id.editText_Name);
                        if (tvName != null) {
                            TpsSurveyRecorder.getInstance().setPointName(tvName.getText().toString());
                        }

                        // Replace and merge only count when their checkbox is both checked and
                        // visible.
                        CheckBox CB_Replace = vLayoutMessage.findViewById(R.id.checkBox_Replace);
                        // A checked replace sets the recalculation flag.
                        TpsSurveyRecorder.getInstance().setNeedRecalc(CB_Replace.isChecked() && CB_Replace.getVisibility() == View.VISIBLE);
                        CheckBox CB_Merge = vLayoutMessage.findViewById(R.id.checkBox_Merge);
                        // A checked merge marks the record dirty.
                        TpsSurveyRecorder.getInstance().setDirty(CB_Merge.isChecked() && CB_Merge.getVisibility() == View.VISIBLE);

                        // Code and note start empty and stay so when the screen has no code field.
                        CustomEditTextCodeSpinner codeSpinner = (CustomEditTextCodeSpinner) AppHelper.currentActivity.findViewById(R.id.editText_Code);
                        String code = "", note = "";
                        if (codeSpinner != null) {
                            code = codeSpinner.getText().toString();
                        }
                        // A code not found in the current library is added to it; a known code
                        // connecting into lines also takes the note when the note row is visible.
                        if (!code.isEmpty()) {
                            StyledFeature styledFeature = null;
                            CodeLibrary library = CodeLibraryManager.getInstance().getCurrentLibrary();
                            if (library != null) {
                                styledFeature = library.findCode(code);
                            }

                            // Known codes that do not connect keep an empty note.
                            if (styledFeature != null) {
                                if (styledFeature.connectType != ConnectType.TYPE_CONNECT_NULL) {
                                    View note_layout = AppHelper.currentActivity.findViewById(R.id.linearLayout_Note);
                                    if (note_layout != null && note_layout.getVisibility() == View.VISIBLE) {
                                        TextView textView_Note = (TextView) AppHelper.currentActivity.findViewById(R.id.textView_Note);
                                        note = textView_Note.getText().toString();
                                    }
                                }
                            } else {
                                // Also reached when there is no current library, since
                                // styledFeature then stays null.
                                CodeLibraryManager.getInstance().addCode(code);
                            }
                        }

                        TpsSurveyRecorder.getInstance().setPointCode(code);
                        TpsSurveyRecorder.getInstance().setPointNote(note);
                        // Whether to save survey points is passed to the recorder.
                        TpsSurveyRecorder.getInstance().startRecordingWithAveraging(PointSurveyConfig.getInstance().isEnableSaveSurveyPoint());
                    }

                    @Override
                    public void onNegativeClick(View v, DialogInterface dialog, int which) {

                    }
                });

                messageDialog.show();
            } else {
                // Without a code field, the name and code come from SurveyManager's survey-mode
                // defaults and the note is empty.
                CustomEditTextCodeSpinner codeSpinner = (CustomEditTextCodeSpinner) AppHelper.currentActivity.findViewById(R.id.editText_Code);
                if (codeSpinner != null) {
                    TpsSurveyRecorder.getInstance().setPointName(pointName);

                    String code = codeSpinner.getText().toString();
                    String note = "";
                    if (!code.isEmpty()) {
                        StyledFeature styledFeature = null;
                        CodeLibrary library = CodeLibraryManager.getInstance().getCurrentLibrary();
                        if (library != null) {
                            styledFeature = library.findCode(code);
                        }

                        if (styledFeature != null) {
                            if (styledFeature.connectType != ConnectType.TYPE_CONNECT_NULL) {
                                View note_layout = AppHelper.currentActivity.findViewById(R.id.linearLayout_Note);
                                if (note_layout != null && note_layout.getVisibility() == View.VISIBLE) {
                                    TextView textView_Note = (TextView) AppHelper.currentActivity.findViewById(R.id.textView_Note);
                                    note = textView_Note.getText().toString();
                                }
                            }
                        } else {
                            CodeLibraryManager.getInstance().addCode(code);
                        }
                    }

                    TpsSurveyRecorder.getInstance().setPointCode(code);
                    TpsSurveyRecorder.getInstance().setPointNote(note);
                }
                else    //没有界面的情况
                {
                    // This branch also skips the name typed on screen.
                    TpsSurveyRecorder.getInstance().setPointName(SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY));
                    TpsSurveyRecorder.getInstance().setPointCode(SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY));
                    TpsSurveyRecorder.getInstance().setPointNote("");
                }

                // The direct path never merges.
                TpsSurveyRecorder.getInstance().setDirty(false);
                TpsSurveyRecorder.getInstance().startRecordingWithAveraging(PointSurveyConfig.getInstance().isEnableSaveSurveyPoint());
            }
        } else {
            // GNSS modes need the device link, shown as a toast when missing.
            if (!isDeviceConnected()) {
                return;
            }

            // With the RTCM coordinate system, invalid parameters open the project details screen
            // in edit mode instead of recording.
            if (ProjectManager.getInstance().getUseCoordSystemType() == SystemType.SYSTEM_TYPE_RTCM) {
                if (!CoordSystemManager2.getInstance().getRtcmCoordinateSystemParameter().isValid()) {
                    Intent intent = new Intent(AppHelper.currentActivity, ProjectDetailsActivity.class);
                    intent.putExtra("CoordinateSystemEdit", true);
                    AppHelper.startActivity(intent);
                    return;
                }
            }

            // A running record blocks new ones.
            if (RecordBase.getInstance() != null && RecordBase.getInstance().getRecordState() != RecordState.RECORD_STATE_NULL) {
                return;
            }

            // A tilt state of 0 blocks recording only while NMEA is running; with NMEA stopped
            // recording goes on.
            if (LiveLocationCache.getInstance().getTiltState() == 0) {
                if (DeviceLinkManager.getInstance().isNmeaRunning()) {
                    AppHelper.showToastMessage(AppHelper.getStringById(R.string.string_ins_status_not_Ready), true);
                    return;
                }
            } else {
                // Bit 0x8000 clear while any of the 0x405 bits is set opens the tilt
                // initialisation screen instead, e.g. a state of 0x0401.
                if ((LiveLocationCache.getInstance().getTiltState() & 0x8000) <= 0 && (LiveLocationCache.getInstance().getTiltState() & 0x405) > 0) {
                    startTiltInitActivity();
                    return;
                }
            }

            // MODE_NULL means keep the mode of the existing record instance.
            PointRecordMode eSurveyConfignext = eSurveyConfig;
            // With no instance the null mode stays, and no recorder is created below.
            if (eSurveyConfig == PointRecordMode.POINT_RECORD_MODE_NULL && RecordBase.getInstance() != null) {
                eSurveyConfignext = RecordBase.getInstance().getSurveyConfig();
            }


            // A new recorder is created only for continuum and smooth modes, and only when the
            // mode differs from the existing one or there is no instance; other modes keep the
            // current instance.
            if (RecordBase.getInstance() == null || eSurveyConfignext != RecordBase.getInstance().getSurveyConfig()) {// 保存的模式不同 需要重新确定保存的类型
                switch (eSurveyConfignext) {
                    case POINT_RECORD_MODE_CONTINUUM:
                        RecordBase.setInstance(new ContinuumRecord());
                        break;
                    case POINT_RECORD_MODE_SMOOTH:
                        RecordBase.setInstance(new SmoothSurveyRecord());
                        break;
                    default:
                        break;
                }
            }

            // When the measured-height row is shown, its text replaces the antenna height,
            // converted from the project unit to meters.
            if (AppHelper.currentActivity.findViewById(R.id.linearLayout_MeasureHeight) != null) {
                if (AppHelper.currentActivity.findViewById(R.id.linearLayout_MeasureHeight).getVisibility() == View.VISIBLE) {
                    UnitType unit = ProjectManager.getInstance().getLengthUnit();
                    TextView textView = (TextView) AppHelper.currentActivity.findViewById(R.id.editText_MeasureHeight);
                    // The text is trimmed before it is parsed.
                    AntennaConfig.getInstance().setHeightValue(unit.toMeters(NumberParser.parseDouble(textView.getText().toString().trim())));
                }
            }


            // Continuum mode opens its settings screen with request code 213 and stops here.
            if (eSurveyConfignext == PointRecordMode.POINT_RECORD_MODE_CONTINUUM) {
                AppHelper.startActivityForResult(new Intent(AppHelper.currentActivity, ConnectionPointSurveySettingActivity.class), 213);
            } else {
                // Merging with the last point is on when the panel asks for it and a last survey
                // point exists.
                boolean isMerge = false;
                if (listener != null) {
                    if (listener.getDrawPanel() != null) {
                        // The record id is pointed at the last survey point even when merging is
                        // off; the nearest-point dialog below may point it elsewhere.
                        DrawableElement lastPoint = StakeoutPointManager.getInstance().getLastSurveyPoint();
                        if (lastPoint != null) {
                            isMerge = listener.getDrawPanel().isMergeToLastPoint();
                            // Called only when a last survey point exists.
                            RecordBase.getInstance().setRecordId(lastPoint.getEntityId());
                        }
                    }
                }

                //是否进行最邻点匹配
                if (PointSurveyConfig.getInstance().isDetectNearestPoint()
                        && RecordBase.getInstance().getPointType() == PointType.POINT_TYPE_SURVEY_SMOOTH
                        && !isMerge) { //平滑测量点模式下生效
                    // Only smooth records that are not merging look for a nearby point; with none
                    // found the duplicate-name check below runs.
                    PointRecord3 nearPoint = StakeoutPointManager.getInstance().findNearestPoint();
                    if (nearPoint != null) {
                        View vLayoutMessage = LayoutInflater.from(AppHelper.currentActivity).inflate(R.layout.layout_nearest_point_prompt, null, false);

                        // The four options are mutually exclusive; checking one clears the other
                        // three.
                        CheckBox
                                checkBox_Replace = vLayoutMessage.findViewById(R.id.checkBox_Replace),
                                checkBox_Merge = vLayoutMessage.findViewById(R.id.checkBox_Merge),
                                checkBox_Rename = vLayoutMessage.findViewById(R.id.checkBox_Rename),
                                checkBox_Keep = vLayoutMessage.findViewById(R.id.checkBox_Keep);

                        // The keep option appears only when the build enables it.
                        checkBox_Keep.setVisibility(AppHelper.getConfig().isKeepPointEnabled() ? View.VISIBLE : View.GONE);

                        // The editable name starts as the nearby point's name and is enabled only
                        // while rename is checked.
                        final CustomEditText sName = vLayoutMessage.findViewById(R.id.editText_Name);
                        sName.setText(nearPoint.name);
                        // Unchecking replace, merge or rename re-checks it when keep is visible
                        // and nothing else is checked, so one option stays selected. With keep
                        // hidden, all can end up unchecked.
                        checkBox_Replace.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    checkBox_Merge.setChecked(false);
                                    checkBox_Rename.setChecked(false);
                                    checkBox_Keep.setChecked(false);
                                } else {
                                    if (checkBox_Keep.getVisibility() == View.VISIBLE) {
                                        if (!checkBox_Keep.isChecked() && !checkBox_Merge.isChecked() && !checkBox_Rename.isChecked()) {
                                            checkBox_Replace.setChecked(true);
                                        }
                                    }
                                }
                            }
                        });
                        // Same rule for merge.
                        checkBox_Merge.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    checkBox_Replace.setChecked(false);
                                    checkBox_Rename.setChecked(false);
                                    checkBox_Keep.setChecked(false);
                                } else {
                                    if (checkBox_Keep.getVisibility() == View.VISIBLE) {
                                        if (!checkBox_Replace.isChecked() && !checkBox_Keep.isChecked() && !checkBox_Rename.isChecked()) {
                                            checkBox_Merge.setChecked(true);
                                        }
                                    }
                                }
                            }
                        });
                        // Keep is re-checked whenever all the others are clear, whether or not it
                        // is visible.
                        checkBox_Keep.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    checkBox_Replace.setChecked(false);
                                    checkBox_Merge.setChecked(false);
                                    checkBox_Rename.setChecked(false);
                                } else {
                                    if (!checkBox_Replace.isChecked() && !checkBox_Merge.isChecked() && !checkBox_Rename.isChecked()) {
                                        checkBox_Keep.setChecked(true);
                                    }
                                }
                            }
                        });
                        // The name field follows the rename box, and stays enabled when the box is
                        // re-checked.
                        checkBox_Rename.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                sName.setEnabled(isChecked);
                                if (isChecked) {
                                    checkBox_Replace.setChecked(false);
                                    checkBox_Merge.setChecked(false);
                                    checkBox_Keep.setChecked(false);
                                } else {
                                    if (checkBox_Keep.getVisibility() == View.VISIBLE) {
                                        if (!checkBox_Replace.isChecked() && !checkBox_Merge.isChecked() && !checkBox_Keep.isChecked()) {
                                            checkBox_Rename.setChecked(true);
                                            sName.setEnabled(true);
                                        }
                                    }

                                }
                            }
                        });
                        UnitType unit = ProjectManager.getInstance().getLengthUnit();

                        TextView textView_Prompt = (TextView) vLayoutMessage.findViewById(R.id.textView_Prompt);
                        textView_Prompt.setVisibility(View.VISIBLE);

                        // Differences are device minus stored point, e.g. a device north of 100.20
                        // and point north of 100.00 show +0.20 m in the current unit.
                        tagNEhCoord nePoint = nearPoint.getNehCoord();
                        tagNEhCoord neDev = LiveLocationCache.getInstance().getNeCoord();

                        // The first line also names the nearby point in brackets.
                        textView_Prompt.setText(TextUtil.format2("%s:%s[%s]\r\n%s:%s\r\n%s:%s\r\n%s:%s",
                                AppHelper.getStringById(R.string.string_distance),
                                TextUtil.formatDouble(unit.fromMeters(NumberParser.calcDistance(nePoint, neDev, true))) + unit.getSuffix(),
                                nearPoint.name,
                                AppHelper.getStringById(R.string.string_display_bar_transect_diff_north),
                                TextUtil.formatDouble(unit.fromMeters(neDev.getNorth() - nePoint.getNorth())) + unit.getSuffix(),
                                AppHelper.getStringById(R.string.string_display_bar_transect_diff_east),
                                TextUtil.formatDouble(unit.fromMeters(neDev.getEast() - nePoint.getEast())) + unit.getSuffix(),
                                AppHelper.getStringById(R.string.string_display_bar_height_diff),
                                TextUtil.formatDouble(unit.fromMeters(neDev.getHeight() - nePoint.getHeight())) + unit.getSuffix()
                        ));

                        // Averaged points start with merge checked.
                        if (nearPoint.getPointType() == PointType.POINT_TYPE_SURVEY_AVERAGE) {
                            checkBox_Merge.setChecked(true);
                        }

                        // The record id now targets the nearby point, replacing the one set from
                        // the last survey point.
                        RecordBase.getInstance().setRecordId(nearPoint.recordId);

                        MessageDialog messageDialog = new MessageDialog(
                                AppHelper.currentActivity,
                                vLayoutMessage,
                                AppHelper.getStringById(R.string.string_prompt),
                                AppHelper.getStringById(R.string.button_continue),
                                AppHelper.getStringById(R.string.button_cancel));

                        messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
                            @Override
                            public void onPositiveClick(View v, DialogInterface dialog, int which) {
                                // The screen name is stored first; a rename below overwrites it.
                                TextView tvName = (TextView) AppHelper.currentActivity.findViewById(R.id.editText_Name);
                                if (tvName != null) {
                                    RecordBase.getInstance().setPointName(tvName.getText().toString());
                                }

                                CheckBox CB_Replace = vLayoutMessage.findViewById(R.id.checkBox_Replace);
                                // Options count only when checked and visible.
                                RecordBase.getInstance().setNeedRecalc(CB_Replace.isChecked() && CB_Replace.getVisibility() == View.VISIBLE);
                                CheckBox CB_Merge = vLayoutMessage.findViewById(R.id.checkBox_Merge);
                                // A merge makes the record dirty and ignores rename.
                                boolean isDirty = CB_Merge.isChecked() && CB_Merge.getVisibility() == View.VISIBLE;
                                RecordBase.getInstance().setDirty(isDirty);

                                // The rename name is used only when not merging.
                                if (!isDirty) {
                                    CheckBox CB_Rename = vLayoutMessage.findViewById(R.id.checkBox_Rename);
                                    if (CB_Rename.isChecked()) {
                                        CustomEditText textName = (CustomEditText) vLayoutMessage.findViewById(R.id.editText_Name);
                                        RecordBase.getInstance().setPointName(textName.getText().toString());
                                    }
                                }

                                // Same code and note handling as the TPS dialog: unknown codes are
                                // added to the library, and notes are kept only for connecting
                                // codes with a visible note row.
                                CustomEditTextCodeSpinner codeSpinner = (CustomEditTextCodeSpinner) AppHelper.currentActivity.findViewById(R.id.editText_Code);
                                String code = "", note = "";
                                if (codeSpinner != null) {
                                    code = codeSpinner.getText().toString();
                                }
                                if (!code.isEmpty()) {
                                    StyledFeature styledFeature = null;
                                    CodeLibrary library = CodeLibraryManager.getInstance().getCurrentLibrary();
                                    if (library != null) {
                                        styledFeature = library.findCode(code);
                                    }

                                    if (styledFeature != null) {
                                        if (styledFeature.connectType != ConnectType.TYPE_CONNECT_NULL) {
                                            View note_layout = AppHelper.currentActivity.findViewById(R.id.linearLayout_Note);
                                            if (note_layout != null && note_layout.getVisibility() == View.VISIBLE) {
                                                TextView textView_Note = (TextView) AppHelper.currentActivity.findViewById(R.id.textView_Note);
                                                note = textView_Note.getText().toString();
                                            }
                                        }
                                    } else {
                                        // Also reached when there is no current library.
                                        CodeLibraryManager.getInstance().addCode(code);
                                    }
                                }

                                RecordBase.getInstance().setPointCode(code);
                                RecordBase.getInstance().setPointNote(note);
                                // Recording still passes through the stake distance check.
                                confirmStakeout();
                            }

                            @Override
                            public void onNegativeClick(View v, DialogInterface dialog, int which) {

                            }
                        });

                        messageDialog.show();
                        return;
                    }
                }

                //是否该名称的点位已经存在（排除合并点）
                boolean isNameRepeated = false;

                // Not checked while merging with the last point, since that point's name is
                // expected to repeat.
                if (view != null &&
                        !isMerge &&
                        PointSurveyConfig.getInstance().isNameRepetition()
                        && StakeoutPointManager.getInstance().containsPointName(pointName)) {
                    isNameRepeated = true;
                }

                // The isMerge test repeats the condition above; enter-confirm mode skips the
                // dialog.
                if (isNameRepeated && !PointSurveyConfig.getInstance().isEnterConfirmEnabled() && !isMerge) {
                    View vLayoutMessage = LayoutInflater.from(AppHelper.currentActivity).inflate(R.layout.layout_name_repetition_prompt, null, false);

                    // The option checkboxes are set up only for smooth records with exactly one
                    // matching point; otherwise the dialog shows with the layout defaults.
                    PointType pointType = RecordBase.getInstance().getPointType();
                    if (pointType == PointType.POINT_TYPE_SURVEY_SMOOTH) {
                        // Searches averaged and smooth points with exactly this name.
                        ArrayList<Long> recordIdArray = ProjectDatabase.getInstance().searchPointIdsByType(QueryType.TYPE_EQUAL_NAME, pointName, new PointType[] { PointType.POINT_TYPE_SURVEY_AVERAGE, PointType.POINT_TYPE_SURVEY_SMOOTH });
                        // Two or more matches show the dialog without this setup.
                        if (recordIdArray.size() == 1) {
                            final CheckBox
                                    checkBox_Replace = vLayoutMessage.findViewById(R.id.checkBox_Replace),
                                    checkBox_Merge = vLayoutMessage.findViewById(R.id.checkBox_Merge),
                                    checkBox_Rename = vLayoutMessage.findViewById(R.id.checkBox_Rename),
                                    checkBox_Keep = vLayoutMessage.findViewById(R.id.checkBox_Keep);

                            checkBox_Replace.setVisibility(View.VISIBLE);
                            checkBox_Merge.setVisibility(View.VISIBLE);
                            // Replace and merge are shown here; keep depends on the build.
                            checkBox_Keep.setVisibility(AppHelper.getConfig().isKeepPointEnabled() ? View.VISIBLE : View.GONE);

                            final CustomEditText sName = vLayoutMessage.findViewById(R.id.editText_Name);
                            // The rename field starts with the current point name from
                            // SurveyManager, not the duplicate's name.
                            sName.setText(SurveyManager.getInstance().getPointName());
                            vLayoutMessage.findViewById(R.id.linearLayout_Rename).setVisibility(View.VISIBLE);
                            checkBox_Replace.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        checkBox_Merge.setChecked(false);
                                        checkBox_Rename.setChecked(false);
                                        checkBox_Keep.setChecked(false);
                                    } else {
                                        if (checkBox_Keep.getVisibility() == View.VISIBLE) {
                                            if (!checkBox_Keep.isChecked() && !checkBox_Merge.isChecked() && !checkBox_Rename.isChecked()) {
                                                checkBox_Replace.setChecked(true);
                                            }
                                        }

                                    }
                                }
                            });
                            checkBox_Merge.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        checkBox_Replace.setChecked(false);
                                        checkBox_Rename.setChecked(false);
                                        checkBox_Keep.setChecked(false);
                                    } else {
                                        if (checkBox_Keep.getVisibility() == View.VISIBLE) {
                                            if (!checkBox_Replace.isChecked() && !checkBox_Keep.isChecked() && !checkBox_Rename.isChecked()) {
                                                checkBox_Merge.setChecked(true);
                                            }
                                        }

                                    }
                                }
                            });
                            checkBox_Keep.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        checkBox_Replace.setChecked(false);
                                        checkBox_Merge.setChecked(false);
                                        checkBox_Rename.setChecked(false);
                                    } else {
                                        if (!checkBox_Replace.isChecked() && !checkBox_Merge.isChecked() && !checkBox_Rename.isChecked()) {
                                            checkBox_Keep.setChecked(true);
                                        }
                                    }
                                }
                            });

                            // The only matching point is loaded to show the differences and to
                            // become the record target.
                            PointRecord3 nearPoint = ProjectDatabase.getInstance().getPoint(recordIdArray.get(0));

                            UnitType unit = ProjectManager.getInstance().getLengthUnit();

                            TextView textView_Prompt = (TextView) vLayoutMessage.findViewById(R.id.textView_Prompt);
                            textView_Prompt.setVisibility(View.VISIBLE);

                            tagNEhCoord nePoint = nearPoint.getNehCoord();
                            tagNEhCoord neDev = LiveLocationCache.getInstance().getNeCoord();

                            textView_Prompt.setText(TextUtil.format2("%s:%s\r\n%s:%s\r\n%s:%s\r\n%s:%s",
                                    AppHelper.getStringById(R.string.string_distance),
                                    TextUtil.formatDouble(unit.fromMeters(NumberParser.calcDistance(nePoint, neDev, true))) + unit.getSuffix(),
                                    AppHelper.getStringById(R.string.string_display_bar_transect_diff_north),
                                    TextUtil.formatDouble(unit.fromMeters(neDev.getNorth() - nePoint.getNorth())) + unit.getSuffix(),
                                    AppHelper.getStringById(R.string.string_display_bar_transect_diff_east),
                                    TextUtil.formatDouble(unit.fromMeters(neDev.getEast() - nePoint.getEast())) + unit.getSuffix(),
                                    AppHelper.getStringById(R.string.string_display_bar_height_diff),
                                    TextUtil.formatDouble(unit.fromMeters(neDev.getHeight() - nePoint.getHeight())) + unit.getSuffix()
                            ));

                            // An averaged duplicate starts with merge checked.
                            if (nearPoint.getPointType() == PointType.POINT_TYPE_SURVEY_AVERAGE) {
                                checkBox_Merge.setChecked(true);
                            }

                            // The record now targets the duplicate point.
                            RecordBase.getInstance().setRecordId(nearPoint.recordId);

                            checkBox_Rename.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    sName.setEnabled(isChecked);
                                    if (isChecked) {
                                        checkBox_Replace.setChecked(false);
                                        checkBox_Merge.setChecked(false);
                                        checkBox_Keep.setChecked(false);

                                    } else {
                                        if (checkBox_Keep.getVisibility() == View.VISIBLE) {
                                            if (!checkBox_Replace.isChecked() && !checkBox_Merge.isChecked() && !checkBox_Keep.isChecked()) {
                                                checkBox_Rename.setChecked(true);
                                                sName.setEnabled(true);
                                            }
                                        }

                                    }
                                }
                            });
                        }
                    }
                    // Built for both the configured and the default layouts.
                    MessageDialog messageDialog = new MessageDialog(
                            AppHelper.currentActivity,
                            vLayoutMessage,
                            AppHelper.getStringById(R.string.string_prompt),
                            AppHelper.getStringById(R.string.button_continue),
                            AppHelper.getStringById(R.string.button_cancel));

                    messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(View v, DialogInterface dialog, int which) {
                            TextView tvName = (TextView) AppHelper.currentActivity.findViewById(R.id.editText_Name);
                            if (tvName != null) {
                                RecordBase.getInstance().setPointName(tvName.getText().toString());
                            }

                            CheckBox CB_Replace = vLayoutMessage.findViewById(R.id.checkBox_Replace);
                            RecordBase.getInstance().setNeedRecalc(CB_Replace.isChecked() && CB_Replace.getVisibility() == View.VISIBLE);
                            CheckBox CB_Merge = vLayoutMessage.findViewById(R.id.checkBox_Merge);
                            boolean isDirty = CB_Merge.isChecked() && CB_Merge.getVisibility() == View.VISIBLE;
                            RecordBase.getInstance().setDirty(isDirty);

                            // Rename takes effect only when not merging.
                            if (!isDirty) {
                                CheckBox CB_Rename = vLayoutMessage.findViewById(R.id.checkBox_Rename);

                                if (CB_Rename.isChecked()) {
                                    CustomEditText textName = (CustomEditText) vLayoutMessage.findViewById(R.id.editText_Name);
                                    RecordBase.getInstance().setPointName(textName.getText().toString());
                                }
                            }

                            CustomEditTextCodeSpinner codeSpinner = (CustomEditTextCodeSpinner) AppHelper.currentActivity.findViewById(R.id.editText_Code);
                            String code = "", note = "";
                            if (codeSpinner != null) {
                                code = codeSpinner.getText().toString();
                            }
                            if (!code.isEmpty()) {
                                StyledFeature styledFeature = null;
                                CodeLibrary library = CodeLibraryManager.getInstance().getCurrentLibrary();
                                if (library != null) {
                                    styledFeature = library.findCode(code);
                                }

                                if (styledFeature != null) {
                                    if (styledFeature.connectType != ConnectType.TYPE_CONNECT_NULL) {
                                        View note_layout = AppHelper.currentActivity.findViewById(R.id.linearLayout_Note);
                                        if (note_layout != null && note_layout.getVisibility() == View.VISIBLE) {
                                            TextView textView_Note = (TextView) AppHelper.currentActivity.findViewById(R.id.textView_Note);
                                            note = textView_Note.getText().toString();
                                        }
                                    }
                                } else {
                                    CodeLibraryManager.getInstance().addCode(code);
                                }
                            }

                            RecordBase.getInstance().setPointCode(code);
                            RecordBase.getInstance().setPointNote(note);
                            confirmStakeout();
                        }

                        @Override
                        public void onNegativeClick(View v, DialogInterface dialog, int which) {

                        }
                    });

                    messageDialog.show();
                } else {
                    // The direct path used when there is no duplicate or enter-confirm is on.
                    CustomEditTextCodeSpinner codeSpinner = (CustomEditTextCodeSpinner) AppHelper.currentActivity.findViewById(R.id.editText_Code);
                    if (codeSpinner != null) {
                        RecordBase.getInstance().setPointName(pointName);

                        String code = codeSpinner.getText().toString();
                        String note = "";
                        if (!code.isEmpty()) {
                            StyledFeature styledFeature = null;
                            CodeLibrary library = CodeLibraryManager.getInstance().getCurrentLibrary();
                            if (library != null) {
                                styledFeature = library.findCode(code);
                            }

                            if (styledFeature != null) {
                                if (styledFeature.connectType != ConnectType.TYPE_CONNECT_NULL) {
                                    View note_layout = AppHelper.currentActivity.findViewById(R.id.linearLayout_Note);
                                    if (note_layout != null && note_layout.getVisibility() == View.VISIBLE) {
                                        TextView textView_Note = (TextView) AppHelper.currentActivity.findViewById(R.id.textView_Note);
                                        note = textView_Note.getText().toString();
                                    }
                                }
                            } else {
                                CodeLibraryManager.getInstance().addCode(code);
                            }
                        }

                        RecordBase.getInstance().setPointCode(code);
                        RecordBase.getInstance().setPointNote(note);
                    }
                    else    //没有界面的情况
                    {
                        // Screens without a code field take the survey-mode name and code from
                        // SurveyManager.
                        RecordBase.getInstance().setPointName(SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY));
                        RecordBase.getInstance().setPointCode(SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY));
                        RecordBase.getInstance().setPointNote("");
                    }

                    // Dirty only when merging with the last point.
                    RecordBase.getInstance().setDirty(isMerge);

                    // After a merged record the merge flag is cleared and the menu is refreshed,
                    // so merging applies to one record only.
                    if (isMerge) {//重置合并点信息
                        if (listener != null) {
                            if (listener.getDrawPanel() != null) {
                                listener.getDrawPanel().setMergeToLastPoint(false);
                                listener.handleEvent(EventType.EVENT_TYPE_REFRESH_MENU);
                            }
                        }
                    }
                    // Recording goes through the stake distance check.
                    confirmStakeout();
                }
            }
        }
    }

    /**
     * Thread-safe: the event reaches the screen on the main thread.
     */
    public void refreshDisplay() {
        deliverEvent(EventType.EVENT_TYPE_REFRESH_DISPLAY);
    }

    /**
     * Used by the grid-line picker callback and by other callers outside executeFunction.
     */
    public void refreshMenu() {
        deliverEvent(EventType.EVENT_TYPE_REFRESH_MENU);
    }

    public void refreshNameCode() {
        deliverEvent(EventType.EVENT_TYPE_REFRESH_NAME_CODE);
    }

    /**
     * Replaces the current screen; passing null detaches it, after which events are dropped.
     */
    public void setListener(FunctionActionListener listener) {
        this.listener = listener;
    }
}
