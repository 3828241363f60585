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
import app.device.link.ConnectState;
import survey.geometry.SurveyMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes menu actions to dialogs and settings screens and reports the results back through the
 * listener; every callback checks for a null listener first.
 */
public class FunctionDispatcher {

	/** 功能动作监听器 */
	public interface FunctionActionListener{
		
		/** 处理动作事件
		 * @param event 动作事件枚举
		 * */
		void handleEvent(EventType event);
		
		void handleCommand(EntityType commandItem);
		
		/**获取功能类型 */
		FunctionType getFunctionType();
		/**设置功能类型 */
		void setFunctionType(FunctionType functionType);	

		void notifyValue(double value, String text);
		
		void handleMessage2(EntityType item);
		
		DrawPanelView getDrawPanel();
		
		/**
		 * Called after a new network map type is stored, before the menu refresh event.
		 */
		void onLayerChanged();
	}
	
	private FunctionActionListener	listener	= null;
	private boolean					enabled		= true;
	private long					lastActionTime	= 0;
	
    private void showMeasureModeDialog()
    {
    	// Nothing is shown unless the TPS command reports that it needs polling.
    	if(!TpsDeviceCommand.getInstance().needsPolling())
    		return;
    	
		List<SurveyMode> modeList = TpsDeviceCommand.getInstance().getModes();
		
		ArrayList<String> valueList = new ArrayList<String>();
		for(int i = 0; i < modeList.size(); ++i)
		{
			valueList.add(modeList.get(i).getDisplayName());
		}
		
		int index = modeList.indexOf(SystemConfig.getInstance().getDistanceSurveyMode());
		// A stored mode missing from the list falls back to the first entry, except for the
		// ALPHA_PAD command type, where the indexOf result is passed on unchanged.
		if(TpsDeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TPS_ALPHA_PAD || index >= 0)
			;
		else
		{
			//使用默认测量模式
			index = 0;
		}
		
		CustomInputActivity.ResultListener surveyModeListener = new CustomInputActivity.ResultListener() {
			
			@Override
			public void onResult(String text, int index) {
				 // The mode list is read again when the result arrives, and the chosen index is
				 // applied to that list.
				 List<SurveyMode> modeList = TpsDeviceCommand.getInstance().getModes();

				 // Picking the mode already stored sends no command and saves nothing.
				 if(modeList.get(index) != SystemConfig.getInstance().getDistanceSurveyMode())
				 {
					 if(TpsDeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TPS_ALPHA_PAD)
					 {
						 // Any mode other than tracking or sketchy sends code 2; tracking sends 6,
						 // sketchy sends 1.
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
						 TpsConnectManager.getInstance().sendCommand("%R1Q,2020:" + TextUtil.format("%d\r\n", nLaserMode));
					 }
					 
					 //设置当前测量模式
					 SystemConfig.getInstance().setDistanceSurveyMode(modeList.get(index));
					 // Saved at once, so the chosen mode persists across restarts.
					 SystemConfig.getInstance().saveConfig();
				 }
			}
		};

		CustomInputActivity.InputIntentBuilder inputDlgBuilder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
		inputDlgBuilder.title(AppHelper.getStringById(R.string.string_tps_measure_mode));
		inputDlgBuilder.mode(2);
		inputDlgBuilder.valueList(valueList);
		inputDlgBuilder.selectedIndex(index);
		inputDlgBuilder.listener(surveyModeListener);
		inputDlgBuilder.show();
    }
    
	/**
	 * Any connect state other than SUCCESS counts as not connected and shows a toast.
	 */
	private boolean isDeviceConnected() {
		if (ConnectState.SUCCESS != DeviceLinkManager.getInstance().getConnectState()) {
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));
			return false;
		}
		
		return true;
	}
	
	private boolean isTpsConnected() {
		if (ConnectState.SUCCESS != TpsConnectManager.getInstance().getConnectState()) {
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));
			return false;
		}
		
		return true;
	}

	
    /**
     * Created lazily on first call; after that every caller shares this one dispatcher.
     */
    public static FunctionDispatcher getInstance() {
    	if(instance==null) {
    		instance = new FunctionDispatcher();
    	}
    	return instance;
    };
    private static FunctionDispatcher instance = null;
	
	/** 显示偏心点测量对话框 */
	private void showOffsetPointDialog(){
		
        LayoutInflater layoutInflater = LayoutInflater.from(AppHelper.currentActivity);
        View view = layoutInflater.inflate(R.layout.layout_offset_point_survey, null, false);
        
		final CustomEditTextLayout editTextDistance	= (CustomEditTextLayout)view.findViewById(R.id.editText_Distance);
		// A limit of 0.0001 or less is shown as an empty field rather than as zero.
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
		    	PointSurveyConfig.getInstance().setLimitVertical(editTextHeightDiff.getDoubleValue());
		    	PointSurveyConfig.getInstance().setEnableSurveyCheck(true);
				
				if(listener != null) {
					listener.handleEvent(EventType.EVENT_TYPE_REFRESH_MENU);
				}
			}

			@Override
			public void onNegativeClick(View view, DialogInterface dialog, int id) {

			}
		});
		inputDialog.show2();
	}
	
	//删除最后一个测量点
	private void showDeleteLastPointDialog() {
		final PointEntity pt = StakeoutPointManager.getInstance().getLastPoint();
		// Without a last point no dialog is shown.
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
				CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
				StyledFeature styledFeature = null;
				if (null != codeLibrary) {
					styledFeature = codeLibrary.findFeature(pt.code);
				}
				
				// Only features whose connect type is not NULL are drawn as lines, so only those
				// need the point taken out of their line entities.
				if (styledFeature != null && styledFeature.connectType != ConnectType.TYPE_CONNECT_NULL) {
					ArrayList<String> listGroupName = pt.getGroupNames();
					for(int i = 0; i < listGroupName.size(); ++i)
					{
						// The label, the group and the point code together pick the line entity,
						// once for each group the point belongs to.
						BoundedEntity lineItem = CadDataManager.getInstance().findMatchingEntity(styledFeature.label,
								listGroupName.get(i), pt.code);
						if (lineItem != null) {
							lineItem.prepareRemoval();
							lineItem.hitTest(pt.north, pt.east);
							// After the hit test at the point's north and east, an entity with no
							// elements left is deleted instead of refreshed.
							if(lineItem.getElementCount() < 1)
								CadDataManager.getInstance().deleteEntity(lineItem);
							else
								lineItem.onElementsChanged();
						}
					}
				}

				// The point is marked deleted only after its line entities have been updated.
				ProjectDatabase.getInstance().markPointDeleted(pt.getEntityId());
				
				//刷新名称和编码
				TextView textViewName = (TextView) AppHelper.currentActivity.findViewById(R.id.editText_Name);
				if(null != textViewName)
					textViewName.setText(SurveyManager.getInstance().getNameText());
				CustomEditTextCodeSpinner textViewCode = (CustomEditTextCodeSpinner) AppHelper.currentActivity.findViewById(R.id.editText_Code);
				if(null != textViewCode)
					textViewCode.setText(SurveyManager.getInstance().getCodeText());
			}

			@Override
			public void onNegativeClick(View view, DialogInterface dialog, int id) {

			}
		});
		messageDialog.show2();
	}
	
	//选择编码
	private void showCodeSelectDialog() {
		CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
		if (null == codeLibrary || codeLibrary.getItemCount() == 0) {
			// The library screen opens instead only when there is no library at all; if libraries
			// exist, the selector still opens, even with an empty or missing current library.
			if(CodeLibraryManager.getInstance().getLibraryList().size() == 0) {
				AppHelper.showToast(AppHelper.getStringById(R.string.toast_not_used_code_library));
				Intent pIntent = new Intent();
				pIntent.setClass(AppHelper.currentActivity, EntityCodeLibraryActivity.class);
				AppHelper.startActivityForResult(pIntent, 1111);
				return;
			}
		}
		
		View viewName = AppHelper.currentActivity.findViewById(R.id.editText_Code);
		Intent pIntent = new Intent();
		// The code and note extras are sent only when the current activity has a code field.
		if (null != viewName) {
			if (viewName instanceof CustomEditTextCodeSpinner)
				pIntent.putExtra("CodeValue", ((CustomEditTextCodeSpinner) viewName).getText());
			else if (viewName instanceof EditText)
				pIntent.putExtra("CodeValue", ((EditText) viewName).getText().toString());
			
			TextView textView = (TextView) AppHelper.currentActivity.findViewById(R.id.textView_Note);
			pIntent.putExtra("NoteValue", (null!=textView) ? textView.getText() : "");
		}
		pIntent.setClass(AppHelper.currentActivity, CustomCodeSelectActivity.class);
		// Uses request code 1111, like the library screen above.
		AppHelper.startActivityForResult(pIntent, 1111);
	}
	
	//提示接收机重新定位并重发指令
	private void onLayerChanged() {
		MessageDialog messageDialog = new MessageDialog(AppHelper.currentActivity, //
				R.string.string_prompt, 				//
				R.string.string_prompt_message_receiver_to_reposition, //
				R.string.button_ok, 					//
				R.string.button_cancel);
		messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
			
			@Override
			public void onPositiveClick(View view, DialogInterface dialog, int id) {
				ArrayList<CommandItem> listCommand = DeviceCommand.getInstance().getPendingCommands();
				// The pending commands are resent only on OK and only when there are any.
				if (listCommand != null && listCommand.size() > 0) {
					NtripCommandSender.getInstance().setCommands(listCommand);
					NtripCommandSender.getInstance().startSending();
				}
			}
			
			@Override
			public void onNegativeClick(View view, DialogInterface dialog, int id) {

			}
		});
		messageDialog.show2();
	}
	
	/** 显示参数设置的背景色 */
	private void showDrawBgColorDialog(final boolean isMxCadDraw){
		ArrayList<String> listValue = new ArrayList<String>();
		listValue.add(AppHelper.getStringById(R.string.string_color_white));	
		listValue.add(AppHelper.getStringById(R.string.string_color_gray));	
		listValue.add(AppHelper.getStringById(R.string.string_color_black));	
		
		int nColor = isMxCadDraw ? SystemConfig.getInstance().getMxCadBackgroundColor() : SystemConfig.getInstance().getBackgroundColor();
		int nIndex = 0;
		// These are the int values of Color.WHITE (-1), Color.GRAY (-7829368) and Color.BLACK
		// (-16777216), the same values onResult stores. Any other stored value preselects white.
		switch(nColor) {
        case -1:
        	nIndex = 0;
            break;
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
					// Index 0 stores white, 1 stores gray, and any other index stores black.
					SystemConfig.getInstance().setMxCadBackgroundColor(index == 0 ? Color.WHITE : index == 1 ? Color.GRAY : Color.BLACK);
					
					//通知CAD绘图工具变更
					if(CadSettings.drawingOpen) {
						int colorCad = SystemConfig.getInstance().getMxCadBackgroundColor();
						// Only the red, green and blue parts are passed, so alpha is dropped.
						MxFunction.setViewColor(Color.red(colorCad), Color.green(colorCad), Color.blue(colorCad));
						MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_REGEN_EX.getCommandCode());
					}
				}
				else {
					SystemConfig.getInstance().setBackgroundColor(index == 0 ? Color.WHITE : index == 1 ? Color.GRAY : Color.BLACK);
				}

				if(listener != null) {	
					listener.handleEvent(EventType.EVENT_TYPE_REDRAW_MAP);
				}	
			}			
		});
		inputDlgBuilder.show();
	}

	/** 显示坐标系切换对话框 */
	private void showCoordinateTypeDialog() {

		ArrayList<String> listType = new ArrayList<String>();		
		listType.add(AppHelper.getStringById(R.string.string_wcs));
		
		// The UCS entry exists only when a UCS matrix is set, so index 1 can only be picked in
		// that case.
		if(null != CadSettings.ucsMatrix)
			listType.add(AppHelper.getStringById(R.string.string_ucs));
		
		CustomInputActivity.InputIntentBuilder inputDlgBuilder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
		inputDlgBuilder.title(AppHelper.getStringById(R.string.string_coordinate_type));
		inputDlgBuilder.mode(2);
		inputDlgBuilder.valueList(listType);
		// The preselected entry follows the active flag.
		inputDlgBuilder.selectedIndex(CadSettings.ucsActive ? 1 : 0);			
		inputDlgBuilder.listener(new CustomInputActivity.ResultListener() {
			@Override
			public void onResult(String text, int index) {
				// Any index other than 1 replaces the UCS with a freshly constructed matrix.
				if(index == 1)
					MxFunction.setUcsMatrix(CadSettings.ucsMatrix);
				else
					MxFunction.setUcsMatrix(new McGeMatrix3d());
					
				((MxCadDrawPanelView)getDrawPanel2()).updateViewFromSelection();
				
				if(listener != null) {
					listener.handleEvent(EventType.EVENT_TYPE_REFRESH_MENU);
				}
			}			
		});
		inputDlgBuilder.show();
	}
	
	private void showPointStyleDialog(boolean updateCad) {

		 LayoutInflater layoutInflater = LayoutInflater.from(AppHelper.currentActivity);
        View viewStyle = layoutInflater.inflate(R.layout.layout_point_style_select, null);
		
		final CustomDialog styleDialog = new CustomDialog(AppHelper.currentActivity, R.style.CommonDialog);		
		
		styleDialog.addContentView(viewStyle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// Cancel and a click both dismiss the dialog and then reapply immersive mode to the
		// activity.
		styleDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(styleDialog != null)
					styleDialog.dismiss();
				MessageDialog.applyImmersiveToActivity();
			}
		});
		
		View.OnClickListener onStyleSelectItemListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click on anything other than a PointStyleView only closes the dialog.
				if (v instanceof PointStyleView) {
					CadConfig.getInstance().setPointStyle(((PointStyleView) v).getPointStyle());
					CadConfig.getInstance().saveConfig();
					
					// PDMODE is pushed only when the caller asks for it and a drawing is open; the
					// style itself is always saved.
					if(updateCad) {
						//通知CAD绘图工具变更
						if(CadSettings.drawingOpen) {
							MxFunction.setSysVarLong("PDMODE", CadConfig.getInstance().getPointStyleCode());
							MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_REGEN_EX.getCommandCode());
						}
					}
					
    				if(listener != null) {
    					listener.handleEvent(EventType.EVENT_TYPE_REDRAW_MAP);
    				}
				}
				
				if(styleDialog != null)
					styleDialog.dismiss();
				MessageDialog.applyImmersiveToActivity();
			}
		};

		PointStyleView pointView = (PointStyleView) viewStyle.findViewById(R.id.pointStyleView0);
		pointView.setPointStyle(0, true);
		pointView.setSelected(CadConfig.getInstance().getPointSymbolSize() == 0);
		pointView.setOnClickListener(onStyleSelectItemListener);

		pointView = (PointStyleView) viewStyle.findViewById(R.id.pointStyleView1);
		// This entry is set up like the others but stays hidden.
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
		
		final ArrayList<NetworkMapType>		listMapType = NetworkMapType.availableMapTypes();
		
		ArrayList<String> listValue = new ArrayList<String>();	
		for (int i = 0; i < listMapType.size(); i++){
			listValue.add(listMapType.get(i).getDisplayName());
		}
		
		int nIndex = listMapType.indexOf(SystemConfig.getInstance().getNetworkMapType());
		
		CustomInputActivity.ResultListener networkMapTypeListener = new CustomInputActivity.ResultListener() {
			
			@Override
			public void onResult(String text, int index) {
				// These two entries open settings screens and are never stored as the map type;
				// their request codes come from FunctionType ids.
				if(listMapType.get(index) == NetworkMapType.NETWORK_MAP_MAP_SETTING) {
					Intent intent = new Intent();
					intent.putExtra("ReturnToSurveyMain", true);
					// The network layer is prepared before the correction screen starts.
					NetworkMapCorrectCalculateActivity.networkLayer.prepare();
					intent.setClass(AppHelper.currentActivity, NetworkMapCorrectCalculateActivity.class);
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
					
					if(listener != null) {
						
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
	
	public enum EventType {
		/**
		 * NULL fixes the counter start; its constructor sets the counter to 0.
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
			Counter.next++;
		}

		EventType(int value) {
			Counter.next = value + 1;
		}

		/**
		 * The counter sits in a nested class because an enum constructor may not read the enum's
		 * own non-constant static fields.
		 */
		private static class Counter {
			private static int next;
		}
	}
}
