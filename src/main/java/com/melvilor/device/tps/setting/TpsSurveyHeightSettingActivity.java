/*
 * Lets the user pick a total-station target type (prism, remote prism, sheet or reflectorless),
 * its height and a prism constant, and lists earlier choices kept by TpsUsedTargetStore. When
 * opened with a "TargetMode" extra it runs in station mode: values go back to the caller in a
 * result intent and no device command is sent. When opened without that extra, OK or a list tap
 * builds a command list for TpsCommandManager and waits in the command layout. Only on success are
 * the values copied into TpsAntennaSettings. Prism constants confirmed with OK are remembered in
 * the "PrismConfig" preferences, and IndexEvent messages drive the laser-level radios.
 */
package com.melvilor.device.tps.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridEventBaseActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.CommonListAdapter;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.tps.command.SurveyModeManager;
import com.melvilor.device.tps.command.TpsCommandManager;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.device.tps.command.TpsDeviceCommand;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsAntennaSettings;

import app.event.IndexEvent;
import survey.geometry.TargetReading;
import survey.geometry.TargetType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Controller for adjusting survey height settings on TPS devices.
 */
public class TpsSurveyHeightSettingActivity extends CommonGridEventBaseActivity {
  
  /**
   * Display strings for the grid, one per TpsUsedTargetStore entry at the same index; deleteItem
   * and openItem rely on that alignment.
   */
  private ArrayList<String> targetDescriptions = new ArrayList<>();
  /**
   * Set in setupAdapter from the presence of the TargetMode extra. When true, no device commands
   * are sent and saveTargetSetting returns values through the result intent instead of writing the
   * antenna settings.
   */
  private boolean isStationMode = false;

  /**
   * Applies the selected target type, height, and prism constant for the survey.
   */
  private void applyTargetSetting(){
    // The checks run in order and a later checked radio wins; with no type radio checked the
    // target stays reflectorless.
    TargetType targetType = TargetType.TYPE_TARGET_REFLECTORLESS;
    if (((RadioButton) findViewById(R.id.radio_button_prism)).isChecked()) {
      targetType = TargetType.TYPE_TARGET_PRISM;
    }
    if (((RadioButton) findViewById(R.id.radio_button_long_prism)).isChecked()) {
      targetType = TargetType.TYPE_TARGET_REMOTE_PRISM;
    }
    if (((RadioButton) findViewById(R.id.radio_button_sheet)).isChecked()) {
      targetType = TargetType.TYPE_TARGET_SHEET;
    }

    // Commands are sent only outside station mode and only when the device command helper returns
    // a command for this type; otherwise the values are saved at once.
    String commandSetMode = TpsDeviceCommand.getInstance().getTypeCommand(targetType);
    if (commandSetMode != null && !isStationMode) {
      // Tracking is cleared and the thread pauses 250 ms before the command list is built;
      // onCommandFinished and onCancel both stop tracking again afterwards.
      SurveyModeManager.getInstance().setNullMode();

      try {
        Thread.sleep(250);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      // The first command sets the target mode. Each item is retried up to 3 times with timeout 9
      // and is matched against its response text.
      ArrayList<CommandItem> commandArrayList = new ArrayList<>();
      CommandItem commandItem = new CommandItem();
      commandItem.command = commandSetMode;
      commandItem.response = "@TPOK;";
      commandItem.retryCount = 3;
      commandItem.timeout = 9;
      commandItem.description = AppHelper.getStringById(R.string.command_function_set_prism);
      commandArrayList.add(commandItem);

      // Only the two pad command types get extra prism-constant commands, and only for prism
      // targets; any other command type sends the mode command alone.
      if (TpsDeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TPS_FOIF_PAD) {
        if (targetType == TargetType.TYPE_TARGET_PRISM || targetType == TargetType.TYPE_TARGET_REMOTE_PRISM) {
          commandItem = new CommandItem();
          // The constant is formatted with pattern %.4f, so -30 is sent as -30.0000.
          commandItem.command = "%R1Q,2024,999:" + TextUtil.format2("%.4f", getDoubleValueById(R.id.editText_PrismConstant));
          commandItem.response = "@TPOK;";
          commandItem.retryCount = 3;
          commandItem.timeout = 9;
          commandItem.description = AppHelper.getStringById(R.string.command_function_set_prism);
          commandArrayList.add(commandItem);

          commandItem = new CommandItem();
          commandItem.command = "%R1Q,2023,2023:";
          commandItem.response = "%R1P,0,2023:";
          commandItem.retryCount = 3;
          commandItem.timeout = 9;
          commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
          commandArrayList.add(commandItem);
        }
      } else if (TpsDeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TPS_ALPHA_PAD) {
        // For this type only a plain prism gets the constant, and it is scaled by 0.001 before
        // formatting: -30 gives -0.0300.
        if (targetType == TargetType.TYPE_TARGET_PRISM) {
          commandItem = new CommandItem();
          commandItem.command = "%R1Q,2022:" + TextUtil.format2("%.4f", 0.001 * getDoubleValueById(R.id.editText_PrismConstant));
          commandItem.response = "@TPOK;";
          commandItem.retryCount = 3;
          commandItem.timeout = 9;
          commandItem.description = AppHelper.getStringById(R.string.command_function_set_prism);
          commandArrayList.add(commandItem);

          commandItem = new CommandItem();
          commandItem.command = "%R1Q,2023:";
          commandItem.response = "%R1P,0,2023:";
          commandItem.retryCount = 3;
          commandItem.timeout = 9;
          commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
          commandArrayList.add(commandItem);
        }
      }

      // Starting the waiting layout sends the queued list; saveTargetSetting runs from
      // onCommandFinished only when the result is true.
      TpsCommandManager.getInstance().setCommands(commandArrayList);

      ((CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout)).start();

    } else {
      saveTargetSetting();
    }
  }

  /**
   * Records the selected target in the used-target list, then either returns it to the caller
   * or stores it in the antenna settings.
   */
  private void saveTargetSetting()
  {
    // Uses the same radio order as applyTargetSetting, so both methods agree on the chosen type.
    TargetType targetType = TargetType.TYPE_TARGET_REFLECTORLESS;
    if (((RadioButton) findViewById(R.id.radio_button_prism)).isChecked()) {
      targetType = TargetType.TYPE_TARGET_PRISM;
    }
    if (((RadioButton) findViewById(R.id.radio_button_long_prism)).isChecked()) {
      targetType = TargetType.TYPE_TARGET_REMOTE_PRISM;
    }
    if (((RadioButton) findViewById(R.id.radio_button_sheet)).isChecked()) {
      targetType = TargetType.TYPE_TARGET_SHEET;
    }

    if (isStationMode) {
      // In station mode the reading starts empty; only type, height and constant are filled before
      // it is offered to the store.
      TargetReading reading = new TargetReading();
      reading.type = targetType;
      reading.setDistance(getConvertedValueById(R.id.editText_PrismHeight));
      reading.prismConstant = getDoubleValueById(R.id.editText_PrismConstant);

      // addEntry returns false for a near-identical entry, so the file is rewritten only when the
      // list actually changed.
      if (TpsUsedTargetStore.getInstance().addEntry(reading)) {
        TpsUsedTargetStore.getInstance().saveEntries();
      }

      Intent intent = new Intent();
      intent.putExtra("TargetMode", targetType.getCode());
      intent.putExtra("TargetHeight", getConvertedValueById(R.id.editText_PrismHeight));
      intent.putExtra("PrismConstant", getDoubleValueById(R.id.editText_PrismConstant));

      // The station height is passed back exactly as it arrived in the intent, since its field is
      // hidden in station mode.
      intent.putExtra("StationHeight", getConvertedValueById(R.id.editText_StationHeight));

      // Callers receive code 998 with the four extras in station mode, and code 100 with no extras
      // otherwise.
      setResult(998, intent);
    } else {
      TargetReading reading = new TargetReading();
      // Copying the current antenna settings first keeps their other fields, such as the per-type
      // distances, so only type, height and constant change.
      reading.copyFrom(TpsAntennaSettings.getInstance());

      reading.type = targetType;
      reading.setDistance(getConvertedValueById(R.id.editText_PrismHeight));
      reading.prismConstant = getDoubleValueById(R.id.editText_PrismConstant);

      if (TpsUsedTargetStore.getInstance().addEntry(reading)) {
        TpsUsedTargetStore.getInstance().saveEntries();
      }

      TpsAntennaSettings.getInstance().copyFrom(reading);
      TpsAntennaSettings.getInstance().save();

      setResult(100);
    }

    // The input view must be hidden before finish(), because the overridden finish only hides a
    // visible input view and returns without closing the screen.
    setVisibilityById(R.id.inputViewCustom, View.GONE);
    finish();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_tps_survey_height_setting;
  }

  /**
   * Builds the grid from the store, decides the mode, and wires every listener. The order matters:
   * radio listeners go on before the initial checks, and the height is written after them.
   */
  @Override
  protected void setupAdapter() {
    try {
      if (selectionManager == null) {
        selectionManager = new CommonListAdapter(this, this, targetDescriptions);
      }

      // The list is filled only while empty, so a repeated call adds no duplicate rows. Each row
      // is the type's display name, then the height converted from metres to the project length
      // unit with its suffix, then for prism types the constant followed by "mm".
      if (targetDescriptions.size() <= 0) {
        UnitType heightUnit = ProjectManager.getInstance().getLengthUnit();

        for (int n = 0; n < TpsUsedTargetStore.getInstance().getEntryCount(); n++) {
          TargetReading reading = TpsUsedTargetStore.getInstance().getEntry(n);

          String strItem =
              reading.type.getDisplayName() + "," + TextUtil.formatDoubleAuto(heightUnit.fromMeters(reading.getDistance()), true)
                  + heightUnit.getSuffix();
          if (reading.type == TargetType.TYPE_TARGET_PRISM || reading.type == TargetType.TYPE_TARGET_REMOTE_PRISM) {
            strItem += ("," + TextUtil.formatDoubleAuto(reading.getConstant(), true) + "mm");
          }

          targetDescriptions.add(strItem);
        }
      }
    } catch (Exception e) {
      // Any failure while building the list returns before the adapter and all listeners below are
      // set.
      e.printStackTrace();
      return;
    }

    gridView.setAdapter(selectionManager);
    TargetReading reading = new TargetReading();
    // A missing TargetMode (default -1) or any negative value means normal mode, seeded from the
    // antenna settings. Any other value switches to station mode, seeded from the intent extras.
    int nTargetMode = getIntent().getIntExtra("TargetMode", -1);
    if (nTargetMode < 0) {
      isStationMode = false;
      reading.copyFrom(TpsAntennaSettings.getInstance());
    } else {
      isStationMode = true;
      reading.type = TargetType.fromCode(nTargetMode);
      reading.setDistance(getIntent().getDoubleExtra("TargetHeight", 0));
      reading.prismConstant = getIntent().getDoubleExtra("PrismConstant", 0);

      // The station height is kept in its hidden field so that saveTargetSetting can pass it back.
      setDistanceValue(R.id.editText_StationHeight, getIntent().getDoubleExtra("StationHeight", 0));
      setVisibilityById(R.id.editText_StationHeight, View.GONE);
    }

    setClickListenerById(R.id.button_OK, new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        //记忆棱镜常数
        if (getCheckedById(R.id.radio_button_prism) || getCheckedById(R.id.radio_button_long_prism)) {
          // Prism constants are kept as one comma-separated string. The entered value is appended
          // only when no stored value lies within 0.01 of it: with 0 and -30 stored, -30.005 adds
          // nothing, while -34.4 is appended.
          SharedPreferences sharedPreferences = AppHelper.currentActivity.getApplication().getSharedPreferences("PrismConfig", Activity.MODE_PRIVATE);

          boolean bFind = false;
          String strPrismConstantList = sharedPreferences.getString("PrismConstantList", "");
          String strPrismConstantNew = strPrismConstantList;
          if (strPrismConstantList != null && !strPrismConstantList.isEmpty()) {
            StringSplitter stringSplitter = new StringSplitter();
            int nCount = stringSplitter.split(strPrismConstantList, ",");
            for (int n = 0; n < nCount; n++) {
              double dPrism = stringSplitter.getDouble(n);
              if (Math.abs(dPrism - getDoubleValueById(R.id.editText_PrismConstant)) < 0.01) {
                bFind = true;
                break;
              }
            }

            if(!bFind)
            {
              strPrismConstantNew += ("," + TextUtil.formatDouble(getDoubleValueById(R.id.editText_PrismConstant)));
            }
          } else {
            // An empty or missing list is replaced by the single entered value.
            strPrismConstantNew = TextUtil.formatDouble(getDoubleValueById(R.id.editText_PrismConstant));
          }

          // Preferences are written only when the string changed, and commit writes synchronously.
          if(!strPrismConstantNew.equals(strPrismConstantList))
          {
            // write the preferences in the file
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putString("PrismConstantList", strPrismConstantNew);
            sharedPreferencesEditor.commit(); // return true if committed, false if not.
          }
        }

        // Runs after the constant is remembered, whether or not device commands follow.
        applyTargetSetting();
      }
    });

    CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
    // The height fields use the custom input view only when it exists and the system config is
    // ready.
    if (customInputView != null && SystemConfig.getInstance().isReady()) {
      bindInputView(R.id.editText_StationHeight, customInputView);
      bindInputView(R.id.editText_PrismHeight, customInputView);
    }

    // 手持命令返回事件
    CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
    commandWaittingLayout.setCommandSendManage(TpsCommandManager.getInstance());
    commandWaittingLayout.setOnCommandListener(new CustomCommandWaittingLayout.CommandListener() {
      @Override
      public void onCommandFinished(boolean bResult) {
        // Tracking is stopped on success, failure and cancel. Only success saves and closes the
        // screen, so after a failed command the user stays here.
        SurveyModeManager.getInstance().stopTracking();
        if (bResult) {
          saveTargetSetting();
        }
      }

      @Override
      public void onCancel() { SurveyModeManager.getInstance().stopTracking(); }
    });

    // Keeps the four type radios mutually exclusive by hand. Unchecking the others re-enters this
    // listener with isChecked false, and that pass only refreshes the constant field and the
    // height.
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        RadioButton radioPrism = (RadioButton) findViewById(R.id.radio_button_prism);
        RadioButton radioLongPrism = (RadioButton) findViewById(R.id.radio_button_long_prism);
        RadioButton radioSheet = (RadioButton) findViewById(R.id.radio_button_sheet);
        RadioButton radioReflectorless = (RadioButton) findViewById(R.id.radio_button_null);

        if (isChecked) {
            if (radioPrism.getId() != buttonView.getId()) {
              radioPrism.setChecked(false);
            }

            if (radioLongPrism.getId() != buttonView.getId()) {
                radioLongPrism.setChecked(false);
            }

            if (radioSheet.getId() != buttonView.getId()) {
            radioSheet.setChecked(false);
          }
          if (radioReflectorless.getId() != buttonView.getId()) {
            radioReflectorless.setChecked(false);
          }
        }

        // The constant field is shown only for prism and remote prism.
        setVisibilityById(R.id.editText_PrismConstant,
            (radioPrism.isChecked() || radioLongPrism.isChecked())  ? View.VISIBLE : View.GONE);

        // The height switches to the distance stored for the chosen kind in the reading that
        // setupAdapter built.
        setDistanceValue(R.id.editText_PrismHeight,
            (radioPrism.isChecked() || radioLongPrism.isChecked()) ? reading.prismDistance
                : (radioSheet.isChecked() ? reading.sheetDistance : reading.reflectorlessDistance));
      }
    };

    RadioButton radioButtonPrism = (RadioButton) findViewById(R.id.radio_button_prism);
    // Listeners are attached before the initial setChecked, so the first check already sets the
    // constant field's visibility and the height.
    radioButtonPrism.setOnCheckedChangeListener(onCheckedChangeListener);
    if (reading.type == TargetType.TYPE_TARGET_PRISM) {
      radioButtonPrism.setChecked(true);
    }

    RadioButton radioButtonSheet = (RadioButton) findViewById(R.id.radio_button_sheet);
    radioButtonSheet.setOnCheckedChangeListener(onCheckedChangeListener);
    if (reading.type == TargetType.TYPE_TARGET_SHEET) {
      radioButtonSheet.setChecked(true);
    }

    RadioButton radioButtonNull = (RadioButton) findViewById(R.id.radio_button_null);
    radioButtonNull.setOnCheckedChangeListener(onCheckedChangeListener);
    if (reading.type == TargetType.TYPE_TARGET_REFLECTORLESS) {
      radioButtonNull.setChecked(true);
    }

    RadioButton radioButtonLongPrism = (RadioButton) findViewById(R.id.radio_button_long_prism);
    radioButtonLongPrism.setOnCheckedChangeListener(onCheckedChangeListener);
    // The remote-prism choice is offered only for TYPE_COMMAND_TPS_FOIF_PAD.
    if (TpsDeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TPS_FOIF_PAD) {
    if (reading.type == TargetType.TYPE_TARGET_REMOTE_PRISM) {
      radioButtonLongPrism.setChecked(true);
    }
    } else {
      // INVISIBLE keeps the button's layout space. openItem can make it visible again for a
      // remote-prism entry.
      radioButtonLongPrism.setVisibility(View.INVISIBLE);
    }

    CustomTextViewLayoutSelectEdit editTextPrismConstant = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_PrismConstant);
    // The choices are the defaults 0, -30 and -34.4 plus the remembered values. Exact duplicates
    // are skipped through Double equality, and the list is sorted descending: stored -30,5 gives
    // 5, 0, -30, -34.4.
    editTextPrismConstant.clearValues();
    SharedPreferences sharedPreferences = AppHelper.currentActivity.getApplication().getSharedPreferences("PrismConfig", Activity.MODE_PRIVATE);
    StringSplitter stringSplitter = new StringSplitter();
    ArrayList<Double> arrayListPrismConstant = new ArrayList<Double>();
    arrayListPrismConstant.add(0.0);
    arrayListPrismConstant.add(-30.0);
    arrayListPrismConstant.add(-34.4);
    int nCount = stringSplitter.split(sharedPreferences.getString("PrismConstantList", ""), ",");
    for (int n = 0; n < nCount; n++) {
      double dPrism = stringSplitter.getDouble(n);
      if (arrayListPrismConstant.indexOf(dPrism) >= 0) {
        continue;
      }

      arrayListPrismConstant.add(dPrism);
    }

    Collections.sort(arrayListPrismConstant, new Comparator<Double>() {
      @Override
      public int compare(Double o1, Double o2) {
        return o2.compareTo(o1);
      }
    });

    for (int n = 0; n < arrayListPrismConstant.size(); n++) {
      editTextPrismConstant.addValue(TextUtil.formatDoubleAuto(arrayListPrismConstant.get(n), true));
    }

    // Shows the starting reading's constant even when it is not among the choices.
    editTextPrismConstant.acceptText(TextUtil.formatDoubleAuto(reading.prismConstant, true));

    // Set after the radio setup so it replaces the per-type distance that the radio listener
    // wrote.
    setDistanceValue(R.id.editText_PrismHeight, reading.getDistance());

    if(!isStationMode)
    {
      // Outside station mode a type-specific text command is sent to the device. The laser panel
      // appears only when a later IndexEvent reaches messageHandler, and for
      // TYPE_COMMAND_TPS_ALPHA_PAD only off and on remain.
      if (TpsDeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TPS_FOIF_PAD) {
          TpsConnectManager.getInstance().sendText("%R1Q,50024,50024:3\r\n");
      } else if(TpsDeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TPS_ALPHA_PAD) {
        TpsConnectManager.getInstance().sendText("%R1Q,1005:\r\n");
        setVisibilityById(R.id.radio_button_laser_level1, View.GONE);
        setTextById(R.id.radio_button_laser_level2, getString(R.string.string_laser_on));
      }
    }
  }
	
  @Override
  public void finish() {
    // A visible input view is closed first, so the first finish or back press only hides it.
    View inputViewLayout = findViewById(R.id.inputViewCustom);
    if (inputViewLayout != null && inputViewLayout.getVisibility() == View.VISIBLE) {
      inputViewLayout.setVisibility(View.GONE);
      return;
    }

    super.finish();
  }

  @Override
  protected void onAddItem() {

  }

  @Override
  public void onSelectModeChanged() {

  }

  @Override
  protected void importItems() {

  }

  @Override
  protected void exportItems() {

  }

  @Override
  protected void confirmSelection() {

  }

  @Override
  protected void toggleBatchMode() {

  }

  @Override
  protected void shareItems() {

  }

  @Override
  protected void deleteItems(ArrayList<Integer> arraySelectedIndexArrayList) {

  }

  @Override
  public void onItemLongClicked(int item) {

  }


  @Override
  public void onItemChecked(int item) {
  }

  @Override
  public void deleteItem(int entryIndex)
  {
    // The grid row and the store entry are removed at the same index to keep both lists aligned;
    // the file is then rewritten.
    targetDescriptions.remove(entryIndex);
    TpsUsedTargetStore.getInstance().removeEntry(entryIndex);
    TpsUsedTargetStore.getInstance().saveEntries();
    selectionManager.notifyDataSetChanged();
  }

  @Override
  public void openItem(int entryIndex)
  {
    // Tapping an entry applies it at once without going through OK, so its constant is not added
    // to the remembered list.
    TargetReading reading = TpsUsedTargetStore.getInstance().getEntry(entryIndex);
    if (reading.type == TargetType.TYPE_TARGET_PRISM) {
      // The constant is set before the radio is checked; the radio listener does not touch the
      // constant.
      setDistanceById(R.id.editText_PrismConstant, reading.prismConstant);
      ((RadioButton) findViewById(R.id.radio_button_prism)).setChecked(true);
    } else if (reading.type == TargetType.TYPE_TARGET_SHEET) {
      ((RadioButton) findViewById(R.id.radio_button_sheet)).setChecked(true);
    } else if (reading.type == TargetType.TYPE_TARGET_REFLECTORLESS) {
      ((RadioButton) findViewById(R.id.radio_button_null)).setChecked(true);
    } else if (reading.type == TargetType.TYPE_TARGET_REMOTE_PRISM) {
      setDistanceById(R.id.editText_PrismConstant, reading.prismConstant);
      RadioButton radioButton = ((RadioButton) findViewById(R.id.radio_button_long_prism));
      radioButton.setVisibility(View.VISIBLE);
      radioButton.setChecked(true);
    }

    // Set after the radio is checked so that the entry's height replaces the per-type distance the
    // radio listener wrote.
    setDistanceValue(R.id.editText_PrismHeight, reading.getDistance());

    applyTargetSetting();
  }

  @Override
	public void onSelectionChanged()
	{
	}

  /**
   * The no-argument Handler binds to the looper of the thread that constructs the activity, so the
   * view changes below run on that thread.
   */
  private Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Level 3 checks the first laser radio, 1 or 2 checks the second, and any other value checks
      // off.
      if (msg.what == 0) {
        setVisibilityById(R.id.linearLayout_LaserParam, View.VISIBLE);

        if (msg.getData().getInt("LaserLevel") == 3) {
          setCheckedById(R.id.radio_button_laser_level1, true);
        } else if (msg.getData().getInt("LaserLevel") == 2 || msg.getData().getInt("LaserLevel") == 1) {
          setCheckedById(R.id.radio_button_laser_level2, true);
        } else {
          setCheckedById(R.id.radio_button_laser_off, true);
        }

        // The change listeners are attached after the initial check is set, so on the first event
        // showing the device's current level sends no command.
        RadioButton radioLaserOff = (RadioButton) findViewById(R.id.radio_button_laser_off);
        radioLaserOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              if (TpsDeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TPS_ALPHA_PAD) {
                // The off and second-level commands differ between TYPE_COMMAND_TPS_ALPHA_PAD and
                // other types; the first level uses one command for all.
                TpsConnectManager.getInstance().sendText("%R1Q,1004:0\r\n");
              } else {
                TpsConnectManager.getInstance().sendText("%R1Q,1004,0:0\r\n");
              }
            }
          }
        });

        RadioButton radioLaser1 = (RadioButton) findViewById(R.id.radio_button_laser_level1);
        radioLaser1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              TpsConnectManager.getInstance().sendText("%R1Q,1004,0:3\r\n");
            }
          }
        });

        RadioButton radioLaser2 = (RadioButton) findViewById(R.id.radio_button_laser_level2);
        radioLaser2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              if (TpsDeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TPS_ALPHA_PAD) {
                TpsConnectManager.getInstance().sendText("%R1Q,1004:1\r\n");
              } else {
                TpsConnectManager.getInstance().sendText("%R1Q,1004,0:2\r\n");
              }
            }
          }
        });
      }
    }
  };

  public void onEventMainThread(IndexEvent indexEvent) {
    // A null event is ignored; otherwise the index travels as LaserLevel in a message with what 0
    // to messageHandler.
    if (indexEvent == null) {
      return;
    }

    Bundle data = new Bundle();
    data.putInt("LaserLevel", indexEvent.getIndex());
    Message message = new Message();
    message.what = 0;
    message.setData(data);
    if (messageHandler != null) {
      messageHandler.sendMessage(message);
    }
  }
}
