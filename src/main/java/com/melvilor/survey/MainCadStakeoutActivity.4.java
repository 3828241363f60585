package com.melvilor.survey;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomDropDownSpinner;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInfoView;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.cad.mxcad.MxCadDrawPanelView;
import com.melvilor.cad.mxcad.MxCadEventBaseActivity;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.config.CadStakeoutConfig;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.curve.StakeoutCurveController;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.RecordViewCallback;
import com.melvilor.survey.section.CustomSectionManageActivity;
import com.melvilor.survey.stakeout.ExcavationStakeSettingActivity;
import com.melvilor.survey.stakeout.LineStakeout;
import com.melvilor.survey.stakeout.StakeoutController2;
import com.melvilor.survey.triangle.StakeTriangleController;

import app.cad.entity.BoundedEntity;
import app.cad.entity.DrawableElement;
import app.cad.entity.PointEntity;
import app.cad.entity.PolylineElement;
import app.survey.config.TiltMode;
import java.util.ArrayList;

/**
 * CAD stakeout screen. Stake mode, offset type and mileage type are three linked dropdowns:
 * choosing a mode refills offset types, and choosing an offset type refills mileage types.
 */
public class MainCadStakeoutActivity extends MxCadEventBaseActivity
    implements View.OnClickListener, ToolMenuClickListener,
               FunctionDispatcher.FunctionActionListener,
               RecordViewCallback, DrawPanelView.DrawPanelListener {

  private boolean autoRecordEnabled = false;

  private void initStakeoutControls() {
    setViewVisibility(R.id.editText_Offset, View.VISIBLE);
    setViewVisibility(R.id.linearLayout_RoadBridge, View.GONE);

    // 桩间距设置
    setViewOnClickListener(R.id.imageButton_Setting, new View.OnClickListener() {
      public void onClick(View v) {
        // While the move lock is active, taps on these controls do nothing.
        if (FunctionType.FUNCTION_TYPE_MOVE_LOCK.isActive()) {
          return;
        }

        LinearLayout linearlayoutMessage = (LinearLayout)(getLayoutInflater().inflate(R.layout.layout_pile_interval, null));
        final CustomCheckButton checkButtonI = (CustomCheckButton)linearlayoutMessage.findViewById(R.id.checkButton_IncludeKeyPoint);
        checkButtonI.setChecked(CadStakeoutConfig.getInstance().isIncludeKeyPoint());
        final CustomEditTextLayout editTextI = (CustomEditTextLayout)linearlayoutMessage.findViewById(R.id.editText_PileInterval);
        // Shown with the project's distance decimal places.
        editTextI.setFormattedUnitValue(CadStakeoutConfig.getInstance().getStakePileInterval(), SystemConfig.getInstance().getDistanceDecimal());

        MessageDialog messageDialog = new MessageDialog(AppHelper.currentActivity, linearlayoutMessage, getString(R.string.title_setting), getString(R.string.button_ok), getString(R.string.button_no));
        messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
          @Override
          public void onPositiveClick(View btn, DialogInterface dialog, int which) {
            // Settings are stored only on OK. Cancel discards the edited values.
            CadStakeoutConfig.getInstance().setIncludeKeyPoint(checkButtonI.isChecked());
            CadStakeoutConfig.getInstance().setStakePileInterval(editTextI.getUnitDoubleValue());
            CadStakeoutConfig.getInstance().save();
          }

          @Override
          public void onNegativeClick(View btn, DialogInterface dialog, int which) {}
        });
        messageDialog.show2();
      }
    });

    // 里程定位
    findViewById(R.id.linearLayout_Mileage).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (FunctionType.FUNCTION_TYPE_MOVE_LOCK.isActive()) {
          return;
        }

        // Only point stakeout offers node picking. Other stake types ignore the tap.
        switch (StakeoutController2.getInstance().getStakeType()) {
          case ROAD_STAKE_TYPE_POINT: {
            ArrayList<tagStakeNode>         stakeNodeList = new ArrayList<>();
            StakeoutController2.getInstance().copyStakeNodes(stakeNodeList);

            ArrayList<String> strStakeNodeList = new ArrayList<>();
            for (int i = 0; i < stakeNodeList.size(); i++) {
              strStakeNodeList.add(stakeNodeList.get(i).getName());
            }

            CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
            builder.title(AppHelper.getStringById(R.string.cad_element_type_select_point));
            builder.mode(2);
            builder.valueList(strStakeNodeList);
            builder.listener(new CustomInputActivity.ResultListener() {
              @Override
              public void onResult(String description, int nPos) {
                // nPos indexes the name list, which was built in the same order as the copied
                // stake nodes, so it is also the node index.
                StakeoutController2.getInstance().selectNode(nPos);
              }
            });
            builder.show();
          }
          break;
          default:
            break;
        }
      }
    });

    // 边坡设置
    findViewById(R.id.linearLayout_StakeItem).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (FunctionType.FUNCTION_TYPE_MOVE_LOCK.isActive()) {
          return;
        }
        switch(StakeoutController2.getInstance().getStakeType())
        {
          case ROAD_STAKE_TYPE_CROSS_SECTION:
          {
            Intent intent = new Intent(AppHelper.currentActivity, CustomSectionManageActivity.class);
            intent.putExtra("SurveyWorkMode", SurveyManager.getInstance().getCurrentSurvey().getWorkModeCode());
            // The function id doubles as the request code, so the result can be matched when it
            // comes back.
            startActivityForResult(intent, FunctionType.FUNCTION_TYPE_STAKE_CUSTOM_CROSS_SECTION_LIBRARY.getId());
          }
            break;
          case ROAD_STAKE_TYPE_CONICAL_SLOPE:
          {
            // Excavation settings open without a result callback.
            final Intent intent = new Intent(AppHelper.currentActivity, ExcavationStakeSettingActivity.class);
            startActivity(intent);
          }
            break;
          default:
            break;
        }
      }
    });


    ((CustomEditText)findViewById(R.id.editText_Mileage)).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable arg0) {
        // Runs on every text change, so the interval is re-applied after each keystroke, including
        // on partial input.
        StakeoutController2.getInstance().applyInterval(getEditTextValue(R.id.editText_Mileage));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}
    });
    setEditTextValue(R.id.editText_Mileage, StakeoutController2.getInstance().getStakeDistance());



    ((CustomEditText)findViewById(R.id.editText_Offset)).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable arg0) {
        // Like the mileage field, every edit pushes the offset straight to the controller.
        StakeoutController2.getInstance().setOffsetValue(getEditTextValue(R.id.editText_Offset));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}
    });
    setEditTextValue(R.id.editText_Offset, StakeoutController2.getInstance().getOffsetValue());

    CustomDropDownSpinner customDropDownSpinnerMileageType = (CustomDropDownSpinner) findViewById(R.id.dropDownSpinnerMileageType);
    customDropDownSpinnerMileageType.clear();
    customDropDownSpinnerMileageType.setOnSelectListener(new CustomDropDownSpinner.OnSelectListener() {
      @Override
      public void onSelected(View view, String strText, int id) {
        // Mileage types 1, 3 and 4 take a typed value. Only type 1 also has the pile-interval
        // settings button. Type 2 uses the node picker instead.
        setViewVisibility(R.id.editText_Mileage, (id == 1 || id == 3 || id == 4) ? View.VISIBLE : View.GONE);
        setViewVisibility(R.id.imageButton_Setting, (id == 1) ? View.VISIBLE : View.GONE);
        setViewVisibility(R.id.linearLayout_Mileage, (id == 2) ? View.VISIBLE : View.GONE);
        StakeoutController2.getInstance().setMileageType(id);

        // The offset row exists only for point stakeout and is hidden while offset mode is 0.
        if (StakeoutController2.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT) {
          setViewVisibility(R.id.linearLayout_Offset, StakeoutController2.getInstance().getOffsetMode() == 0 ? View.GONE : View.VISIBLE);
        }
      }
    });
    customDropDownSpinnerMileageType.setSelectedId(StakeoutController2.getInstance().getEffectiveLayoutMode());

    CustomDropDownSpinner customDropDownSpinnerStakeType = (CustomDropDownSpinner) findViewById(R.id.dropDownSpinnerStakeType);
    customDropDownSpinnerStakeType.setOnSelectListener(new CustomDropDownSpinner.OnSelectListener() {


      @Override
      public void onSelected(View view, String strText, int id) {
        if (StakeoutController2.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT) {
          setViewVisibility(R.id.linearLayout_Offset, (id == 0) ? View.GONE : View.VISIBLE);
        }

        StakeoutController2.getInstance().setOffsetMode(id);

        CustomDropDownSpinner customDropDownSpinnerMileageType = (CustomDropDownSpinner) findViewById(R.id.dropDownSpinnerMileageType);
        customDropDownSpinnerMileageType.clear();
        // Offset mode 3 has no mileage type 0. Mileage type 2 (pick a node) is offered only when
        // there are several stakes. The item ids stay fixed, so the visibility rules in the
        // mileage listener still apply.
        if(3 != id)
        {
          customDropDownSpinnerMileageType.addItem(getString(R.string.string_pile_type_0), 0);
        }
        customDropDownSpinnerMileageType.addItem(getString(R.string.string_pile_type_1), 1);
        if (StakeoutController2.getInstance().hasMultipleStakes()) {
          customDropDownSpinnerMileageType.addItem(getString(R.string.string_pile_type_3), 2);
        }
        customDropDownSpinnerMileageType.addItem(getString(R.string.string_pile_type_4), 3);
        customDropDownSpinnerMileageType.addItem(getString(R.string.string_pile_type_5), 4);

        // The list was just rebuilt, so the effective mode is selected again against the new
        // items.
        customDropDownSpinnerMileageType.setSelectedId(StakeoutController2.getInstance().getEffectiveLayoutMode());

        CustomDropDownSpinner customDropDownSpinnerOffsetType = (CustomDropDownSpinner) findViewById(R.id.dropDownSpinnerOffsetType);
        customDropDownSpinnerOffsetType.clear();
        customDropDownSpinnerOffsetType.addItem(getString(R.string.string_offset_distance), 0);
        // Only one offset type is ever added here, so the dropdown arrow is always hidden.
        customDropDownSpinnerOffsetType.setHideImageView(customDropDownSpinnerOffsetType.getItemCount() == 1);
        customDropDownSpinnerOffsetType.setSelectedId(0);
      }
    });
    customDropDownSpinnerStakeType.setSelectedId(StakeoutController2.getInstance().getOffsetMode());

    CustomDropDownSpinner customDropDownSpinnerStakeMode = (CustomDropDownSpinner) findViewById(R.id.dropDownSpinnerStakeMode);
    customDropDownSpinnerStakeMode.clear();
    customDropDownSpinnerStakeMode.addItem(getString(R.string.main_menu_survey_road_stakeout_point), RoadStakeType.ROAD_STAKE_TYPE_POINT.getValue());
    // Point-only configurations offer just point stakeout. Excavation stakeout also needs the line
    // data to be a closed polyline.
    if (!AppHelper.getConfig().isRoadStakePointOnly()) {
      customDropDownSpinnerStakeMode.addItem(getString(R.string.main_menu_survey_slope_stakeout), RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION.getValue());

      DrawableElement entity = StakeoutController2.getInstance().getLineData();
      if (entity instanceof PolylineElement) {
        if (((PolylineElement)entity).isClosed2())
          customDropDownSpinnerStakeMode.addItem(getString(R.string.main_menu_survey_excavation_stakeout), RoadStakeType.ROAD_STAKE_TYPE_CONICAL_SLOPE.getValue());
      }
    }
    customDropDownSpinnerStakeMode.setOnSelectListener(new CustomDropDownSpinner.OnSelectListener() {
      @Override
      public void onSelected(View view, String strText, int id) {
        // Item ids were added as RoadStakeType values, so the id maps straight back to the stake
        // type.
        RoadStakeType stakeType = RoadStakeType.fromValue(id);
        StakeoutController2.getInstance().setStakeType(stakeType);
        CustomDropDownSpinner moStakeType = (CustomDropDownSpinner)findViewById(R.id.dropDownSpinnerStakeType);
        // Both dependent dropdowns are emptied. For cross-section and conical-slope modes they
        // stay empty and are hidden or replaced by the stake-item row.
        moStakeType.clear();
        CustomDropDownSpinner moMileageType = (CustomDropDownSpinner)findViewById(R.id.dropDownSpinnerMileageType);
        moMileageType.clear();
        switch (stakeType) {
          case ROAD_STAKE_TYPE_POINT: {
            moStakeType.addItem(getString(R.string.string_stake_type_0), 0);
            moStakeType.addItem(getString(R.string.string_stake_type_1), 1);
            moStakeType.addItem(getString(R.string.string_stake_type_2), 2);
            moStakeType.addItem(getString(R.string.string_stake_type_3), 3);
            // Four items are always added here, so the dropdown is always visible and a selection
            // is always made.
            moStakeType.setVisibility(moStakeType.getItemCount() > 0 ? View.VISIBLE : View.GONE);
            if (moStakeType.getItemCount() > 0) {
              moStakeType.setSelectedId(StakeoutController2.getInstance().getOffsetMode());
            }
            setViewVisibility(R.id.linearLayout_Offset, (StakeoutController2.getInstance().getOffsetMode() == 0) ? View.GONE : View.VISIBLE);
            setViewVisibility(R.id.dropDownSpinnerStakeType, View.VISIBLE);
            setViewVisibility(R.id.linearLayout_RoadMileage, View.VISIBLE);
            setViewVisibility(R.id.linearLayout_StakeItem, View.GONE);
          }
            break;
          case ROAD_STAKE_TYPE_CROSS_SECTION:
          case ROAD_STAKE_TYPE_CONICAL_SLOPE:
          {
            setViewVisibility(R.id.dropDownSpinnerStakeType, View.GONE);
            setViewVisibility(R.id.linearLayout_RoadMileage, View.GONE);
            setViewVisibility(R.id.linearLayout_StakeItem, View.VISIBLE);
          }
            break;
          default:
            break;
        }

        // Runs after the visibility changes so the stake info matches the chosen mode.
        StakeoutController2.getInstance().updateStakeInfo();
      }
    });

    // The initial selection is made last, after all three dropdown listeners are registered.
    customDropDownSpinnerStakeMode.setSelectedId(StakeoutController2.getInstance().getStakeType().getValue());


  }


  protected boolean m_bBusy = false;

  private ArrayList<WorkMode> m_nWorkModeStack = new ArrayList<>();

  private MxCadDrawPanelView drawPanel = null;

  private FunctionType currentFunctionType = FunctionType.FUNCTION_TYPE_NULL;

  private boolean m_bElectronBubbleOff = false;

  private long m_nLastTime = 0L;

  //更新信息面板
  private void updateDisplayBar() {
    ((CustomInfoView) findViewById(R.id.custom_display_info_view)).invalidate();

    String source = "";
    switch (getWorkMode()) {
      case WORK_MODE_SURVEY:
        source = "";
        break;
      case WORK_MODE_STAKEOUT_POINT:
        source = TextUtil.format2("%s:", getString(R.string.string_display_bar_target));
        if (StakeoutPointManager.getInstance().getSelectedPoint() != null) {
          source += StakeoutPointManager.getInstance().getSelectedPoint().getName();
        }
        break;
      case WORK_MODE_STAKEOUT_LINE:
        source = TextUtil.format2("%s:", getString(R.string.string_display_bar_target));
        if (LineStakeout.getInstance().getActiveLine() != null) {
          source +=
              LineStakeout.getInstance().getActiveLine().getName();

          if (LineStakeout.getInstance().getCurrentNode() != null) {
            source += TextUtil.format2("(%s)", LineStakeout.getInstance().getCurrentNode().getName());
          }
        }
        break;
      case WORK_MODE_STAKEOUT_CURVE:
        source = TextUtil.format2("%s:", getString(R.string.string_display_bar_target));
        if (StakeoutCurveController.getInstance().getCurrentDesign() != null) {
          source += StakeoutCurveController.getInstance().getCurrentDesign().name;

          if (StakeoutCurveController.getInstance().getCurrentStakeNode() != null) {
            source +=
                TextUtil.format2("(%s)", StakeoutCurveController.getInstance().getCurrentStakeNode().getName());
          }
        }
        break;
      case WORK_MODE_STAKEOUT_TRIANGLE:
        source = TextUtil.format2("%s:", getString(R.string.string_display_bar_target));
        if (StakeTriangleController.getInstance().getCurrentItem() != null) {
          source += StakeTriangleController.getInstance().getCurrentItem().name;
        }
        break;
      case WORK_MODE_SURVEY_GIS:
      case WORK_MODE_SURVEY_POLYLINE:
      case WORK_MODE_CUSTOM_FUNCTION:
      case WORK_MODE_SURVEY_POLYGON:
        source = FunctionType.FUNCTION_TYPE_GIS_ENTITY_LIBRARY.getTitle();
        break;
      default:
        // Modes not listed above show the current CAD layer name.
        source = String.format("%s:%s", getString(R.string.label_map_layer), CadDataManager.getInstance().getCurrentLayer().getName());
        break;
    }

    setViewText(R.id.textView_ModeValue, source);

    // The measure-height row is always hidden here.
    setViewVisibility(R.id.linearLayout_MeasureHeight, View.GONE);
  }

  private float m_fScale = 0.f;
  private double m_dCoordinate = 0.f;
  private long m_nEntityId = 0;

  boolean m_bFlagclose = false;

  private boolean m_bFlagM = false;

  private int m_nMessgaeCount = 0;

  /**
   * -1 never equals a drawable resource id, so the first update always sets the icon.
   */
  private int lastRecIcon = -1;

  /**
   * Icon precedence: recording shows stop. A TPS device shows the TPS icon. Otherwise, without a
   * recent valid fix the icon stays invalid. A positive tilt state picks one of the INS icons.
   * NMEA output picks the INS-false icon. After that the solution type decides fixed, float or
   * single.
   */
  private void updateRecordButton() {
    int iBtnId = R.drawable.main_menu_survey_record_invalid;
    ImageButton imageButton = (ImageButton) findViewById(R.id.imageButton_Record);
    if (imageButton.isSelected()) {
      iBtnId = R.drawable.main_menu_survey_record_stop;
    } else {
      if (AppHelper.isTpsDevice()) {
        setViewVisibility(R.id.linearLayout_ins_state, View.GONE);
        setViewVisibility(R.id.imageButton_Imu, View.GONE);
        // Follows the record button. INVISIBLE rather than GONE keeps the row's layout space when
        // recording is hidden.
        setViewVisibility(R.id.imageButton_Save, (getViewVisibility(R.id.imageButton_Record) == View.VISIBLE) ? View.VISIBLE : View.INVISIBLE);
        
        iBtnId = R.drawable.main_menu_survey_record_tps;
      } else {
        int nTiltState = LiveLocationCache.getInstance().getTiltState();
        
        setViewVisibility(R.id.imageButton_Save, View.GONE);
        // The IMU button appears only when the electronic bubble is off and the device is in
        // tilt-survey mode.
        if (m_bElectronBubbleOff && DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey) {
          setViewVisibility(R.id.imageButton_Imu, (getViewVisibility(R.id.imageButton_Record) == View.VISIBLE) ? View.VISIBLE : View.INVISIBLE);
        } else {
          setViewVisibility(R.id.imageButton_Imu, View.GONE);
        }
        if (nTiltState > 0) {
          setViewVisibility(R.id.linearLayout_ins_state, (getViewVisibility(R.id.imageButton_Record) == View.VISIBLE) ? View.VISIBLE : View.INVISIBLE);
        } else {
          setViewVisibility(R.id.linearLayout_ins_state, View.GONE);
        }

        // Caches the last tilt state so the status text is only rebuilt when it changes. The cache
        // starts at 0, so a state of 0 at startup never sets the text.
        if (m_nMessgaeCount != nTiltState) {
          m_nMessgaeCount = nTiltState;
          setViewText(R.id.text_ins_state, LiveLocationCache.getInstance().getInsStatusText(nTiltState));
        }
        
        if (LiveLocationCache.getInstance().isFixRecent() && LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID) {
          FixType nSolutionType = LiveLocationCache.getInstance().getSolutionType();
          if (nTiltState > 0) {
            // Bit 0x8000 is tested before 0x0002, so a state with both bits set shows the center
            // icon.
            if ((nTiltState & 0x8000) > 0) {
              iBtnId = R.drawable.main_menu_survey_ins_center;
            } else if ((nTiltState & 0x0002) > 0) {
              iBtnId = R.drawable.main_menu_survey_ins_true;
            } else {
              iBtnId = R.drawable.main_menu_survey_ins_false;
            }
          } else {
            if (DeviceLinkManager.getInstance().isNmeaRunning()) {
              iBtnId = R.drawable.main_menu_survey_ins_false;
            } else if (FixType.FIX_TYPE_FIXED == nSolutionType
                || nSolutionType == FixType.FIX_TYPE_PPP
                || nSolutionType == FixType.FIX_TYPE_FIXED_TAP) {
              iBtnId = R.drawable.main_menu_survey_record_fix;
            } else if (FixType.FIX_TYPE_FRTK == nSolutionType
                || nSolutionType == FixType.FIX_TYPE_FRTK_TAP
                || nSolutionType == FixType.FIX_TYPE_DGPS) {
              iBtnId = R.drawable.main_menu_survey_record_float;
            } else {
              iBtnId = R.drawable.main_menu_survey_record_sigle;
            }
          }
        } else {
          // With no recent valid fix the INS row is hidden even if the tilt state made it visible
          // above.
          setViewVisibility(R.id.linearLayout_ins_state, View.GONE);
        }
      }
    }

    // 图标未变化时不重复设置
    if (lastRecIcon != iBtnId) {
      lastRecIcon = iBtnId;
      imageButton.setImageDrawable(getDrawable(iBtnId));
    }
  }

  /**
   * Asks before deleting the given element. Points are marked deleted in the project database. Any
   * other element must be a BoundedEntity or the cast fails.
   */
  private void confirmDeleteRecordPoint(final DrawableElement entity) {
    final MessageDialog dialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_message_delete_record_point, R.string.button_ok, R.string.button_cancel);
    dialog.setListener(new MessageDialog.OnButtonClickListener() {
      @Override
      public void onPositiveClick(View btn, DialogInterface dialog2, int which) {
        // With a null element the dialog still closes, but nothing is deleted.
        if (null == entity) {
          return;
        }

        if (entity instanceof PointEntity) {
          ProjectDatabase.getInstance().markPointDeleted(entity.getEntityId());
        } else {
          CadDataManager.getInstance().deleteEntity((BoundedEntity) entity);
        }
        // Selection is cleared before the redraw so the deleted element is not drawn as selected.
        // Then the bottom menu is reset.
        CadDataManager.getInstance().clearSelection();
        drawPanel.invalidate();

        resetBottomMenu();
      }

      @Override
      public void onNegativeClick(View btn, DialogInterface dialog2, int which) {}
    });

    dialog.show2();
  }
}
