package com.melvilor.survey;

import android.content.Intent;
import android.graphics.Rect;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import com.MxDraw.MxFunction;
import com.alpha.surpro.R;
import com.umeng.analytics.MobclickAgent;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCompass;
import com.melvilor.base.widget.CustomSurveyTitle;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.cad.mxcad.CadCommandType;
import com.melvilor.cad.mxcad.MxCadDrawPanelView;
import com.melvilor.cad.mxcad.MxCadEntityBehavior;
import com.melvilor.cad.mxcad.MxCadEventBaseActivity;
import com.melvilor.device.laser.FloatWindowManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.OffsetPointCorrectConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsAntennaSettings;
import com.melvilor.splash.ProgramApplication;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.RecordBase;
import com.melvilor.survey.record.RecordViewCallback;
import com.melvilor.survey.record.TpsSurveyRecorder;
import com.melvilor.survey.setting.SurveySettingActivity;

import app.cad.entity.CadCircle;
import app.cad.entity.CadLine;
import app.cad.entity.CadPointElement;
import app.cad.entity.ElementType;
import app.cad.entity.EntityRecord;
import app.cad.entity.EntityType;
import app.cad.entity.PointEntity;
import app.cad.entity.PolylineElement;
import app.cad.tools.ToolManager;
import app.survey.config.AntennaHeight;
import survey.geometry.TargetType;
import java.util.ArrayList;
import java.util.HashMap;

public class MainCadStakeoutActivity extends MxCadEventBaseActivity implements View.OnClickListener, ToolMenuClickListener, FunctionDispatcher.FunctionActionListener, RecordViewCallback, DrawPanelView.DrawPanelListener
{
	private boolean		autoRecordEnabled = false;

	protected boolean		busy = false;
	
	/**
	 * Work modes entered in this screen, with no consecutive duplicates. Size 1 means only the
	 * first mode.
	 */
	private ArrayList<WorkMode> workModeStack = new ArrayList<>();
	
	private MxCadDrawPanelView			drawPanel = null;
	
	private boolean			electronBubbleOff = false;

	private long			lastClickTime = 0;

	/**
	 * Largest panel height so far for which message 59 was sent.
	 */
	private float			currentScale = 0f;

	private long			lastEntityHandle = 0;

	boolean					closing = false;

	private boolean			flagM = false;

	private int pendingMessageCount = 0;

	private void applyWorkMode(WorkMode mode) {
		SurveyManager.getInstance().pushWorkMode(mode);

		// The local stack never holds the same mode twice in a row. Re-entering the current mode
		// adds nothing, so the size check on the top menu is not inflated.
		if (workModeStack.size() > 0) {
			if (mode != workModeStack.get(workModeStack.size() - 1)) {
				workModeStack.add(mode);
			}
		} else {
			workModeStack.add(mode);
		}

		// 顶部菜单开关
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_K_PAD) {
			setViewVisibility(R.id.linearLayout_MenuTop, mode == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN ? View.VISIBLE : View.GONE);
		} else {
			// Outside the K pad config, the top menu shows for mountain stakeout, or once more
			// than one mode has been entered and the mode is not plain map point selection.
			setViewVisibility(R.id.linearLayout_MenuTop, (mode != WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN && (workModeStack.size() <= 1 || mode == WorkMode.WORK_MODE_SELECT_MAP_POINT)) ? View.GONE : View.VISIBLE);
		}

		// Analytics are reported only after the app has initialized, and never for select modes.
		if (ProgramApplication.initialized && !mode.isSelectMode()) {
			HashMap<String, String> hashEvent = new HashMap<>();
			hashEvent.put("mode", mode.toString());
			MobclickAgent.onEvent(this, "survey", hashEvent);
		}

		// CAD鼠标处理
		if (WorkMode.WORK_MODE_STAKEOUT_POINT == mode) {
			drawPanel.setClickMode(ScreenClickMode.MODE_CLICK_STAKE_POINT_SELECT);
		} else {
			drawPanel.pushClickMode(ScreenClickMode.MODE_CLICK_STAKE_POINT_SELECT);
		}

		if (WorkMode.WORK_MODE_STAKEOUT_LINE == mode) {
			drawPanel.setClickMode(ScreenClickMode.MODE_CLICK_STAKE_LINE_SELECT);
		} else {
			// Line selection is popped only when it is the current click mode, so other modes on
			// the stack are left alone.
			if (ScreenClickMode.MODE_CLICK_STAKE_LINE_SELECT == drawPanel.getScreenClickMode()) {
				drawPanel.popClickMode();
			}
		}

		if (WorkMode.WORK_MODE_STAKEOUT_OBJECT == mode) {
			drawPanel.setClickMode(ScreenClickMode.MODE_CLICK_STAKE_OBJECT_SELECT);
		} else {
			drawPanel.pushClickMode(ScreenClickMode.MODE_CLICK_STAKE_OBJECT_SELECT);
		}

		if (mode == WorkMode.WORK_MODE_CAD_EDIT) {
			drawPanel.setClickMode(ScreenClickMode.MODE_CLICK_SCREEN_SELECT_ENTITY);
		} else {
			drawPanel.pushClickMode(ScreenClickMode.MODE_CLICK_SCREEN_SELECT_ENTITY);
		}

		// Leaving screen point selection turns off screen CAD point catching before the MX catch
		// mode is set, so the two catch paths are not both active.
		if (mode == WorkMode.WORK_MODE_CAD_FUNCTION || mode == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN || mode == WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT) {
			if (ScreenClickMode.MODE_CLICK_SCREEN_SELECT_POINT == drawPanel.getScreenClickMode()) {
				drawPanel.popClickMode();
				drawPanel.setScreenCatchCadPoint(false);
			}
			drawPanel.setClickMode(ScreenClickMode.MODE_CLICK_MX_CAD_CATCH_STAKE_POINT);
		} else {
			drawPanel.pushClickMode(ScreenClickMode.MODE_CLICK_MX_CAD_CATCH_STAKE_POINT);
		}

		CustomCompass compass = findViewById(R.id.compassState);

		// Info点击事件
		View infoPanel = findViewById(R.id.custom_display_info_view);
		// The info panel opens survey settings for the current work mode on every config except
		// the singular pad. The result comes back under the survey setting function id.
		if (AppHelper.getConfig() != AppId.APP_ID_SURVEY_SINGULAR_PAD) {
			infoPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainCadStakeoutActivity.this, SurveySettingActivity.class);
					intent.putExtra("SurveyWorkMode", getWorkMode().getValue());
					intent.putExtra("DisplayView", true);
					startActivityForResult(intent, FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId());
				}
			});
		}

		// 添加事件
		bindClickListener(R.id.linearLayout_FunctionValue, this);

		bindClickListener(R.id.button_function_cancel, this);
		bindClickListener(R.id.button_function_undo, this);
		bindClickListener(R.id.button_function_value_ok, this);
		bindClickListener(R.id.button_function_value_library, this);
		bindClickListener(R.id.button_function_finish, this);

		bindClickListener(R.id.button_selected_cancel, this);
		bindClickListener(R.id.button_selected_extract, this);
		bindClickListener(R.id.button_selected_details, this);
		bindClickListener(R.id.button_selected_delete, this);
		bindClickListener(R.id.button_selected_edit, this);
		bindClickListener(R.id.button_selected_distance, this);
		bindClickListener(R.id.button_selected_stakeout, this);

		if (mode == WorkMode.WORK_MODE_STAKEOUT_OBJECT) {
			// With enter confirmation on, the record row is hidden in object stakeout.
			setViewVisibility(R.id.linearLayout_Record, PointSurveyConfig.getInstance().isEnterConfirmEnabled() ? View.GONE : View.VISIBLE);
			setViewVisibility(R.id.linearLayout_Road, View.VISIBLE);
			setViewVisibility(R.id.linearLayout_SurveySettings, View.GONE);

			initStakeoutControls();
		} else if (mode.isSelectMode()) {
			compass.setNorthUp(false);
			// This runs after every click mode step above, so in select modes screen point
			// selection is the final click mode.
			drawPanel.setClickMode(ScreenClickMode.MODE_CLICK_SCREEN_SELECT_POINT);

			setViewVisibility(R.id.linearLayout_Right, View.GONE);
			setTextById(R.id.custom_title_text_title, getString(R.string.title_coordinate_select));
			if (infoPanel.getVisibility() == View.VISIBLE) {
				infoPanel.setVisibility(View.GONE);
				setViewVisibility(R.id.custom_title_text_title, View.VISIBLE);
				setViewVisibility(R.id.linearLayout_RTK, View.GONE);
				setViewVisibility(R.id.linearLayout_SurveySettings, View.GONE);
				setViewVisibility(R.id.linearLayout_Record, View.GONE);
				setViewVisibility(R.id.imageButton_Record, View.INVISIBLE);
				setViewVisibility(R.id.linearLayout_Road, View.GONE);
				View insState = findViewById(R.id.linearLayout_ins_state);
				// Views already GONE stay GONE. Only shown ones become INVISIBLE, which keeps
				// their space and lets the restore branch bring back just these.
				if(insState.getVisibility() != View.GONE) insState.setVisibility(View.INVISIBLE);
				View imuBtn = findViewById(R.id.imageButton_Imu);
				if(imuBtn.getVisibility() != View.GONE) imuBtn.setVisibility(View.INVISIBLE);
				View saveLineBtn = findViewById(R.id.imageButton_Save);
				if(saveLineBtn.getVisibility() != View.GONE) saveLineBtn.setVisibility(View.INVISIBLE);
			}
			
			// The multi-select buttons, including OK, are wired only for point list and range
			// selection.
			if (getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_LIST || getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_RANGE) {
				bindClickListener(R.id.button_multi_selected_cancel, this);
				bindClickListener(R.id.button_multi_selected_undo, this);
				bindClickListener(R.id.button_multi_selected_delete, this);

				setViewVisibility(R.id.button_multi_selected_ok, View.VISIBLE);
				bindClickListener(R.id.button_multi_selected_ok, this);
			}

			// In select modes the stakeout button confirms the chosen point, so it is labelled OK.
			setTextById(R.id.button_selected_stakeout, getString(R.string.button_ok));

		} else {
			// Drops the screen point selection left by an earlier select mode, so map clicks go
			// back to the stakeout handlers.
			if (ScreenClickMode.MODE_CLICK_SCREEN_SELECT_POINT == drawPanel.getScreenClickMode()) {
				drawPanel.popClickMode();
			}

			if (mode == WorkMode.WORK_MODE_CAD_FUNCTION || mode == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN) {
				setViewVisibility(R.id.linearLayout_Right, View.VISIBLE);

				bindClickListener(R.id.button_multi_selected_cancel, this);
				bindClickListener(R.id.button_multi_selected_undo, this);
				// In CAD function and mountain modes the undo button clears, so it is relabelled.
				setTextById(R.id.button_multi_selected_undo, getString(R.string.button_clear));

				bindClickListener(R.id.button_multi_selected_delete, this);
			}

			setViewVisibility(R.id.linearLayout_Road, View.GONE);
			compass.setNorthUp(!AppHelper.isTpsDevice());
			if (infoPanel.getVisibility() == View.GONE) {
				infoPanel.setVisibility(View.VISIBLE);
				setViewVisibility(R.id.custom_title_text_title, View.GONE);
				setViewVisibility(R.id.linearLayout_RTK, View.VISIBLE);
				setViewVisibility(R.id.linearLayout_SurveySettings, View.VISIBLE);

				setViewVisibility(R.id.imageButton_Record, View.VISIBLE);
				View insState1 = findViewById(R.id.linearLayout_ins_state);
				// Restores only the views that the select branch made INVISIBLE. GONE views stay
				// hidden.
				if(insState1.getVisibility() != View.GONE) insState1.setVisibility(View.VISIBLE);
				View imuBtn1 = findViewById(R.id.imageButton_Imu);
				if(imuBtn1.getVisibility() != View.GONE) imuBtn1.setVisibility(View.VISIBLE);
				View saveLineBtn1 = findViewById(R.id.imageButton_Save);
				if(saveLineBtn1.getVisibility() != View.GONE) saveLineBtn1.setVisibility(View.VISIBLE);
			}
			setViewVisibility(R.id.linearLayout_SurveySettings, View.VISIBLE);
			setViewVisibility(R.id.linearLayout_Record, View.VISIBLE);
		}

		refreshNameAndCode();
		handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
		handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_DISPLAY);

		UnitType unitType = ProjectManager.getInstance().getUnitType();
		AntennaHeight antennaHeight = AntennaConfig.getInstance();

		// 天线高
		if (findViewById(R.id.linearLayout_MeasureHeight).getVisibility() == View.VISIBLE) {
			antennaHeight.getHeightType().getLabel();
			setDoubleTextById(R.id.editText_MeasureHeight, antennaHeight.getHeightValue());
		} else {
			// 天线高
			ImageView imageView = findViewById(R.id.imageView_AntennaImage);
			String antennaString;
			if (AppHelper.isTpsDevice()) {								//TPS专用处理
				TargetType targetType = TpsAntennaSettings.getInstance().targetType;
				imageView.setBackgroundResource(targetType.getIconResId());
				antennaString = TextUtil.formatDoubleAuto(unitType.fromMeters(TpsAntennaSettings.getInstance().getHeight()), true) + unitType.getSuffix();
				// Only prism targets carry a prism constant, and it is always shown in millimetres
				// whatever the project unit.
				if (targetType == TargetType.TYPE_TARGET_PRISM || targetType == TargetType.TYPE_TARGET_REMOTE_PRISM) {
					antennaString += ("," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getPrismConstant(), true) + "mm");
				}
			} else {
				imageView.setBackgroundResource(antennaHeight.getHeightType().getIconResource());
				if (AppHelper.getConfig().isCompactAntennaText()) {
					  antennaString = TextUtil.format2("%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getHeightValue()), true), unitType.getSuffix(), antennaHeight.getHeightType().getLabel());
				} else {
					// Shows the entered height plus the correction to the calculated height. For
					// example, 1.500 entered and 1.562 calculated show 1.5 followed by a 0.062
					// correction, both in project units.
					antennaString = TextUtil.format2("%s+%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getHeightValue()), true), TextUtil.formatDouble(unitType.fromMeters(antennaHeight.getCalculatedHeight() - antennaHeight.getHeightValue())), unitType.getSuffix());
				}
			}
			setTextById(R.id.textView_AntennaValue, antennaString);
		}

		// 天线高
		{
			ImageView imageView = findViewById(R.id.imageView_Antenna);
			String antennaString = "";
			if (AppHelper.isTpsDevice()) {		//TPS专用处理
				imageView.setBackgroundResource(TpsAntennaSettings.getInstance().targetType.getIconResId());
				antennaString = TextUtil.format2("%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(TpsAntennaSettings.getInstance().getHeight()), true), unitType.getSuffix());
			} else {
				imageView.setBackgroundResource(antennaHeight.getHeightType().getIconResource());
				antennaString = TextUtil.format2("%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getHeightValue()), true), unitType.getSuffix());
			}
			setTextById(R.id.textView_Antenna, antennaString);
		}
	}

	private void updateFunctionValueInput(ElementType elementType) {
		EditText editTextValue = findViewById(R.id.text_function_value);
		if (editTextValue == null)
			return;
		
		String value = editTextValue.getText().toString();

		switch (elementType) {
			case ELEMENT_TYPE_LENGTH:
			case ELEMENT_TYPE_ANGLE:
				editTextValue.setVisibility(View.VISIBLE);
				editTextValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

				try {
					// Text that does not parse for the new numeric type is cleared. Empty text
					// also throws here, which leaves it empty. An integer type clears a decimal
					// such as 1.5.
					Double.valueOf(value);
				} catch (NumberFormatException e) {
					editTextValue.setText("");
				}
				break;
			case ELEMENT_TYPE_NUMBER:
				editTextValue.setVisibility(View.VISIBLE);
				editTextValue.setInputType(InputType.TYPE_CLASS_NUMBER);

				try {
					Integer.valueOf(value);
				} catch (NumberFormatException e) {
					editTextValue.setText("");
				}
				break;
			case ELEMENT_TYPE_TEXT:
				editTextValue.setVisibility(View.VISIBLE);
				editTextValue.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
			default:				
				editTextValue.setVisibility(View.GONE);				
				editTextValue.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
		}

		// The OK button follows the value box, so types with no typed value show no OK button.
		setViewVisibility(R.id.button_function_value_ok, editTextValue.getVisibility());
		setViewVisibility(R.id.button_function_value_library, (elementType == ElementType.ELEMENT_TYPE_POINT) ? View.VISIBLE : View.GONE);
		// Skip is always hidden here. refreshFunctionPanel may show it again afterwards, so that
		// call has to come after this one.
		setViewVisibility(R.id.button_function_value_skip, View.GONE);
	}

	/**
	 * 保存功能界面控件的相关状态并关闭界面
	 */
	private void saveAndFinish() {
		// A laser that is still switched on is handled by running the laser power function before
		// leaving.
		if (FunctionType.FUNCTION_TYPE_LASER_POWER.isLaserEnabled()) {
			FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_LASER_POWER.getId());
		}

		drawPanel.clearSavedRange();
		PointSurveyConfig.getInstance().setEnableSurveyCheck(false);
		CodeLibraryManager.getInstance().reload();
		FloatWindowManager.getInstance().hideFloat(this);

		// 记录按钮的位置
		ImageButton btnRecord = findViewById(R.id.imageButton_Record);
		Rect rectgle= new Rect();
		Window window= getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		// Stores the record button's centre as a fraction of the visible window frame. The centre
		// is cut to a whole pixel before dividing, so left 900 and right 1001 give 950, and a 1000
		// px wide frame gives 0.95.
		float percentX = (float)((btnRecord.getRight() + btnRecord.getLeft())/ 2 )/ rectgle.width();
		float percentY = (float)((btnRecord.getBottom() + btnRecord.getTop())/ 2 ) / rectgle.height();

		SystemConfig.getInstance().setSurveyRecordPercentX(percentX);
		SystemConfig.getInstance().setSurveyRecordPercentY(percentY);
		SystemConfig.getInstance().saveConfig();

		// Callbacks and listeners are detached before finishing, so the shared managers no longer
		// call into this activity.
		if (RecordBase.getInstance() != null) {
			RecordBase.getInstance().setCallback(null);
		}
		
		TpsSurveyRecorder.getInstance().setCallback(null);

		// Puts the location cache back on the general offset correction config when stakeout ends.
		LiveLocationCache.getInstance().setOffsetConfig(OffsetPointCorrectConfig.getInstance());
		
		FunctionDispatcher.getInstance().setListener(null);
		drawPanel.setPanelCallback(null);
		
		// Stake points are saved and entity states reset before the activity closes.
		StakeoutPointManager.getInstance().saveStakePoints();
		CadDataManager.getInstance().resetEntityStates();
		
		super.finish();
	}

	/**
	 * 刷新功能浮窗
	 */
	private void refreshFunctionPanel() {
		drawPanel.invalidate();

		// 绘图工具浮窗
		if (ToolManager.getInstance().hasTool()) {
			setViewVisibility(R.id.linearLayout_FunctionValue, View.VISIBLE);

			updateFunctionValueInput(ToolManager.getInstance().getElementType());
            if (ToolManager.getInstance().isReady()) {
                setViewVisibility(R.id.button_function_finish, View.VISIBLE);
            } else {
                setViewVisibility(R.id.button_function_finish, View.GONE);
            }

			// Rectangle and two-point angle tools show skip instead of the library button once
			// exactly one element has been entered.
			if ((ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_RECT_DRAW || ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_RECT_OFFSET_POINT ||
					ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_2PT_LINE_ANGLE) &&
					ToolManager.getInstance().getElementCount() == 1) {
				setViewVisibility(R.id.button_function_value_library, View.GONE);
				setViewVisibility(R.id.button_function_value_skip, View.VISIBLE);
			}

			if (ToolManager.getInstance().hasProgress()) {
				setViewVisibility(R.id.button_function_undo, View.VISIBLE);
			} else {
				setViewVisibility(R.id.button_function_undo, View.GONE);
			}
			
			setTextById(R.id.text_function_info, ToolManager.getInstance().getPromptText(this));
		}
		// 编辑浮窗
		else if (CadDataManager.getInstance().hasEntity()) {
			setViewVisibility(R.id.linearLayout_FunctionValue, View.VISIBLE);
			
			updateFunctionValueInput(CadDataManager.getInstance().getEntityType());
            if (CadDataManager.getInstance().isEntityEditable()) {
                setViewVisibility(R.id.button_function_finish, View.VISIBLE);
            } else {
                setViewVisibility(R.id.button_function_finish, View.GONE);
            }

			if (CadDataManager.getInstance().hasEditedVertices()) {
				setViewVisibility(R.id.button_function_undo, View.VISIBLE);
			} else {
				setViewVisibility(R.id.button_function_undo, View.GONE);
			}

			// Unsaved entity edits replace the entity description with the finish prompt.
			if(CadDataManager.getInstance().hasPendingChanges()){
				setTextById(R.id.text_function_info, getString(R.string.cad_entity_state_finish));
			} else {
				setTextById(R.id.text_function_info, CadDataManager.getInstance().getEntityDescription(this));
			}
		} else {
			setViewVisibility(R.id.linearLayout_FunctionValue, View.GONE);
		}
	}

	/**
	 * 更新name和code显示
	 */
	private void refreshNameAndCode() {
		setInputTextById(R.id.editText_Name, SurveyManager.getInstance().getName(), true);
		setInputTextById(R.id.editText_Code, SurveyManager.getInstance().getCode(), true);
	}

	private void refreshTitleAndCompass() {
		CustomCompass compass = findViewById(R.id.compassState);
		compass.invalidate();

		CustomSurveyTitle title = findViewById(R.id.customActivityTitle);
		title.updateStatusInfo();

		updateRecordButton();
		updateDisplayBar();
	}

	/**
	 * 刷新选中点按钮
	 */
	private void refreshSelectionButtons() {
		EntityRecord entityRecord = CadDataManager.getInstance().getSelectedPoint();

		if (entityRecord != null) {
			setViewVisibility(R.id.linearLayout_SelectButton, View.VISIBLE);
			if (entityRecord.geometry.isVisible()) {
				if ((entityRecord.bounds instanceof CadCircle) || (entityRecord.bounds instanceof CadPointElement)) {
					setViewVisibility(R.id.button_selected_extract, View.VISIBLE);
				} else {
					setViewVisibility(R.id.button_selected_extract, View.GONE);
				}

				// Only MX CAD entities can be edited or deleted here. For other visible entities
				// both buttons are hidden.
				if(entityRecord.geometry instanceof MxCadEntityBehavior){
					// Any polyline can be edited except a plain CadLine.
					if((entityRecord.bounds instanceof PolylineElement) && !(entityRecord.bounds instanceof CadLine)){
						setViewVisibility(R.id.button_selected_edit, View.VISIBLE);
					} else {
						setViewVisibility(R.id.button_selected_edit, View.GONE);
					}
					
					setViewVisibility(R.id.button_selected_delete, View.VISIBLE);
				} else {
					setViewVisibility(R.id.button_selected_edit, View.GONE);
					setViewVisibility(R.id.button_selected_delete, View.GONE);
				}
			} else {
				// A selected entity whose geometry is hidden can always be deleted, but never
				// extracted.
				setViewVisibility(R.id.button_selected_delete, View.VISIBLE);
				setViewVisibility(R.id.button_selected_extract, View.GONE);

				if((entityRecord.bounds instanceof PolylineElement) && !(entityRecord.bounds instanceof CadLine)){
					setViewVisibility(R.id.button_selected_edit, View.VISIBLE);
				} else {
					setViewVisibility(R.id.button_selected_edit, View.GONE);
				}
			}

			if (getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION) {
				// Distance is offered only in CAD function mode, for point entities, on basic
				// configs.
				setViewVisibility(R.id.button_selected_distance, (entityRecord.bounds instanceof PointEntity) && AppHelper.getConfig().isBasic() ? View.VISIBLE : View.GONE);
			} else {
				setViewVisibility(R.id.button_selected_distance, View.GONE);
			}
		} else {
			// With nothing selected, the MX selection is cleared as well, so the drawing does not
			// keep a highlight the buttons no longer show.
			MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_CLEAR_MX_SELECT.getValue());
			setViewVisibility(R.id.linearLayout_SelectButton, View.GONE);
		}

		if (findViewById(R.id.linearLayout_SelectButton).getVisibility() == View.VISIBLE) {			// 选择浮窗
			setViewVisibility(R.id.linearLayout_MenuBottom, View.GONE);

			// Layouts without the custom area hide recording and settings while the selection
			// panel is open.
			if (findViewById(R.id.linearLayout_Custom) == null) {
				setViewVisibility(R.id.linearLayout_Record, View.GONE);
				setViewVisibility(R.id.linearLayout_SurveySettings, View.GONE);
			}

			// Only while the map has no fixed zoom level (-1). Each taller panel height is
			// recorded, so the message is sent once per increase and not on every refresh.
			if(getDrawPanel().getScreenMapConvert().getZoomLevel() == -1 && currentScale < drawPanel.getHeight()) {
				currentScale = drawPanel.getHeight();
				if (messageHandler != null) messageHandler.sendEmptyMessage(59);
			}
		} else {
			if(findViewById(R.id.linearLayout_Function).getVisibility() == View.VISIBLE){
				setViewVisibility(R.id.linearLayout_MenuBottom, View.GONE);
			} else {
				setViewVisibility(R.id.linearLayout_MenuBottom, View.VISIBLE);
			}

			if (getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_OBJECT) {
				setViewVisibility(R.id.linearLayout_Record, PointSurveyConfig.getInstance().isEnterConfirmEnabled() ? View.GONE : View.VISIBLE);
				setViewVisibility(R.id.linearLayout_SurveySettings, View.GONE);
			} else {
				setViewVisibility(R.id.linearLayout_Record, View.VISIBLE);
				setViewVisibility(R.id.linearLayout_SurveySettings, View.VISIBLE);
			}
		}
	}

}
