/*
 * Edits a receiver's static-recording settings and the antenna height, then sends them to the
 * device as a list of commands. onCreate copies rtkConfig.staticSettings into the local
 * DeviceSettings, builds the views for the current command type and fills them from that copy. OK
 * runs collectInput, turns the settings into CommandItems through DeviceCommand and starts the
 * waiting layout. A successful command run goes through finishCallback and finishHandler to
 * finish(). The extension pole length is written straight to SystemConfig as it is typed, and
 * finish() saves the config when it differs from the value read at start.
 */
package com.melvilor.device.setting;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.software.settings.SystemConfig;

import app.survey.config.HeightMeasureMode;
import app.survey.config.DeviceSettings;

import java.util.ArrayList;

public class StaticSettingActivity extends CommonBaseActivity implements View.OnClickListener, CustomTextViewLayoutSelect.OnItemSelectListener {

    /**
     * Local working copy of the settings. The views read from it and write to it, and
     * DeviceManager's own copy is not edited here.
     */
    DeviceSettings settings = new DeviceSettings();
    /**
     * The extension pole length read in onCreate. finish() compares against it to decide whether
     * SystemConfig needs saving.
     */
    private double poleLength = 0;

    /**
     * Fills the selectors, so it runs on each layout build: in onCreate, and again after a
     * configuration change.
     */
    private void populateSelectors() {
        // Each interval id is its period in milliseconds: "1HZ" is 1000 and "10HZ" is 100.
        CustomTextViewLayoutSelect selectRecordInterval = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_RecordInterval);
        selectRecordInterval.addLabelWithId("60s", 60000);
        selectRecordInterval.addLabelWithId("30s", 30000);
        selectRecordInterval.addLabelWithId("15s", 15000);
        selectRecordInterval.addLabelWithId("10s", 10000);
        selectRecordInterval.addLabelWithId("5s", 5000);
        selectRecordInterval.addLabelWithId("2s", 2000);
        selectRecordInterval.addLabelWithId("1HZ", 1000);
        // Adds rates faster than 1 Hz only up to the receiver's maximum frequency. For example, a
        // maximum of 10 adds 2HZ, 5HZ and 10HZ but not 20HZ. A value of zero or less is treated as
        // 50, which offers every rate up to 50HZ.
        int nRate = DeviceManager.getInstance().deviceInfo.roverInfo.maxFrequency;
        if (nRate <= 0) {
            nRate = 50;
        }
        if (nRate >= 2) {
            selectRecordInterval.addLabelWithId("2HZ", 500);
        }
        if (nRate >= 5) {
            selectRecordInterval.addLabelWithId("5HZ", 200);
        }
        if (nRate >= 10) {
            selectRecordInterval.addLabelWithId("10HZ", 100);
        }
        if (nRate >= 20) {
            selectRecordInterval.addLabelWithId("20HZ", 50);
        }
        if (nRate >= 50) {
            selectRecordInterval.addLabelWithId("50HZ", 20);
        }
        if (nRate >= 100) {
            selectRecordInterval.addLabelWithId("100HZ", 10);
        }

        CustomTextViewLayoutSelect selectMeasureType = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_MeasureType);
        selectMeasureType.setOnItemSelectListener(this);

        // The measure types offered depend on the command type, and the add order sets the display
        // order. Ids are HeightMeasureMode codes, which onMeasureTypeSelected turns back with fromCode.
        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY)
        {
            selectMeasureType.addLabelWithId(HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE.getTitle(),
                    HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE.getCode());
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_QXWZ) {
            selectMeasureType.addLabelWithId(HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE.getTitle(),
                    HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE.getCode());

            selectMeasureType.addLabelWithId(HeightMeasureMode.UPRIGHT_DEVICE_BOTTON.getTitle(),
                    HeightMeasureMode.UPRIGHT_DEVICE_BOTTON.getCode());
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS) {
            selectMeasureType.addLabelWithId(HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE.getTitle(),
                    HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE.getCode());

            selectMeasureType.addLabelWithId(HeightMeasureMode.UPRIGHT_DEVICE_BOTTON.getTitle(),
                    HeightMeasureMode.UPRIGHT_DEVICE_BOTTON.getCode());

            selectMeasureType.addLabelWithId(HeightMeasureMode.PHASE_CENTER.getTitle(),
                    HeightMeasureMode.PHASE_CENTER.getCode());
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS) {
            // Same type as the branch above, so never reached
            selectMeasureType.addLabelWithId(HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE.getTitle(),
                    HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE.getCode());

            selectMeasureType.addLabelWithId(HeightMeasureMode.UPRIGHT_DEVICE_BOTTON.getTitle(),
                    HeightMeasureMode.UPRIGHT_DEVICE_BOTTON.getCode());

            selectMeasureType.addLabelWithId(HeightMeasureMode.UPRIGHT_FORM_MEASEURING_LINE.getTitle(),
                    HeightMeasureMode.UPRIGHT_FORM_MEASEURING_LINE.getCode());
        } else {
            selectMeasureType.addLabelWithId(HeightMeasureMode.PHASE_CENTER.getTitle(),
                    HeightMeasureMode.PHASE_CENTER.getCode());

            selectMeasureType.addLabelWithId(HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE.getTitle(),
                    HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE.getCode());

            selectMeasureType.addLabelWithId(HeightMeasureMode.UPRIGHT_FORM_MEASEURING_LINE.getTitle(),
                    HeightMeasureMode.UPRIGHT_FORM_MEASEURING_LINE.getCode());

            selectMeasureType.addLabelWithId(HeightMeasureMode.SLANTING_FORM_ALTIMETRY.getTitle(),
                    HeightMeasureMode.SLANTING_FORM_ALTIMETRY.getCode());

            selectMeasureType.addLabelWithId(HeightMeasureMode.UPRIGHT_DEVICE_BOTTON.getTitle(),
                    HeightMeasureMode.UPRIGHT_DEVICE_BOTTON.getCode());
        }
        // With one entry or none there is nothing to choose, so the selector is disabled. For
        // example, the GOOD_SURVEY branch adds only one mode.
        if(selectMeasureType.getCount() <= 1)
        {
            selectMeasureType.setEnabled(false);
        }

        // The PDOP box offers preset values but can also be typed into. collectInput limits the
        // value to 0 through 99.9 while the box is shown.
        CustomTextViewLayoutSelectEdit editText_PDOP = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_PDOP);
        editText_PDOP.addValueArray(new String[]{"0.5", "1.0", "2.0", "3.0", "5.0", "10.0", "15.0", "20.0", "50.0", "99.9"});
        if (!DeviceCommand.getInstance().isPdopSupported()) {
            setVisibilityById(R.id.editText_PDOP, View.GONE);
        }

        CustomTextViewLayoutSelectEdit editText_CutAngle = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_CutAngle);
        editText_CutAngle.addValueArray(new String[]{"1", "2", "3", "5", "10", "15", "20", "25", "30", "35", "40", "45"});
    }

    /**
     * Only a successful run closes the screen, and it does so through finishHandler. A failed run
     * or a cancel leaves the screen open.
     */
    private CustomCommandWaittingLayout.CommandListener finishCallback = new CustomCommandWaittingLayout.CommandListener() {
        @Override
        public void onCommandFinished(boolean bResult) {
            if(bResult)
            {
                finishHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onCancel() {

        }
    };


    /**
     * Hides or shows fields by command type, wires the buttons, input views and text watchers, and
     * then fills the selectors.
     */
    private void setupViews() {
        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_KQGEO_M8
                || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_KQGEO_M8mini
        || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_KQGEO_M8Pro) {
            setVisibilityById(R.id.editText_PDOP, View.GONE);
            setVisibilityById(R.id.checkButtonStaticRecordAutoRec, View.GONE);
            setVisibilityById(R.id.linearLayout_Antenna, View.GONE);
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALLYNAV) {
            setVisibilityById(R.id.editText_PDOP, View.GONE);
            // For ALLYNAV, the recording fields are shown only when the firmware version is longer
            // than five characters and its third and fourth characters are "31". Any other version
            // hides them all, and a name that is then hidden is not required by collectInput.
            String szVersion = DeviceManager.getInstance().deviceInfo.firmwareVersion;
            if (szVersion.length() > 5 && "31".equals(szVersion.substring(2, 4))) {
                setVisibilityById(R.id.editText_Name, View.VISIBLE);
                setVisibilityById(R.id.checkButtonStaticRecordAutoRec, View.VISIBLE);
                setVisibilityById(R.id.layoutSelect_RecordInterval, View.VISIBLE);
                setVisibilityById(R.id.editText_CutAngle, View.VISIBLE);
                setVisibilityById(R.id.linearLayout_Antenna, View.VISIBLE);
            } else {
                setVisibilityById(R.id.editText_Name, View.GONE);
                setVisibilityById(R.id.checkButtonStaticRecordAutoRec, View.GONE);
                setVisibilityById(R.id.layoutSelect_RecordInterval, View.GONE);
                setVisibilityById(R.id.editText_CutAngle, View.GONE);
                setVisibilityById(R.id.linearLayout_Antenna, View.GONE);
            }
        } else {
            if (!DeviceCommand.getInstance().isAutoRecordSupported()) {
                setVisibilityById(R.id.checkButtonStaticRecordAutoRec, View.GONE);
            }
        }

        setClickListenerById(R.id.button_OK, this);

        CustomInputView inputView = findViewById(R.id.inputViewCustom);
        // The custom input view is attached only when the layout contains it and SystemConfig is
        // ready; otherwise the fields keep their default input.
        if(inputView != null && SystemConfig.getInstance().isReady())
        {
            this.bindInputView(R.id.editText_Name, inputView);
            this.bindInputView(R.id.editText_ExtendPoleLength, inputView);
            this.bindInputView(R.id.editText_MeasureHeight, inputView);
        }

        CustomCommandWaittingLayout commandWaittingLayout = findViewById(R.id.commandWaittingLayout);
        commandWaittingLayout.setOnCommandListener(finishCallback);

        CustomEditTextLayout customEditTextLayout = findViewById(R.id.editText_MeasureHeight);
        customEditTextLayout.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit to the measured height updates the working settings and recomputes the
                // antenna height shown below it.
                double height = getConvertedValueById(R.id.editText_MeasureHeight);
                settings.heightSettings.setHeight(height);

                setDistanceValue(R.id.textView_AntennaHeight, settings.heightSettings.getMeasuredHeight());
            }
        });
        customEditTextLayout = findViewById(R.id.editText_ExtendPoleLength);
        customEditTextLayout.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The pole length is written straight into SystemConfig on every edit. finish()
                // later compares it with poleLength to decide whether to save.
                double dMeter = getConvertedValueById(R.id.editText_ExtendPoleLength);
                SystemConfig.getInstance().setExtendPoleLength(dMeter);

                // The antenna height is refreshed here as well; any effect of the pole length on
                // it comes through the height settings, not this activity.
                setDistanceValue(R.id.textView_AntennaHeight, settings.heightSettings.getMeasuredHeight());
            }
        });

        populateSelectors();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the layout in the new locale. The working settings are not copied again, so
        // values already taken in by collectInput stay in place.
        super.onConfigurationChanged(newConfig);

        SystemConfig.getInstance().getLanguageType().applyLocale(this);
        setContentView(R.layout.activity_static_setting);
        // This fills the pole-length box from the value read in onCreate. It runs before
        // setupViews attaches the TextWatcher, so filling the box does not write back to
        // SystemConfig.
        setDistanceValue(R.id.editText_ExtendPoleLength, poleLength);

        setupViews();

        loadSettingsToViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_setting);

        poleLength = SystemConfig.getInstance().getExtendPoleLength();
        // Set before setupViews attaches the pole-length watcher, so loading the stored value does
        // not call setExtendPoleLength.
        setDistanceValue(R.id.editText_ExtendPoleLength, poleLength);

        setupViews();

        // Copied after setupViews, so the selectors already have their entries when
        // loadSettingsToViews selects by id.
        settings.copyFrom(DeviceManager.getInstance().rtkConfig.staticSettings);
        loadSettingsToViews();
    }

    /**
     * Handles the successful-command message on the thread that built the activity. It hides the
     * input view before calling finish(), because a visible input view would make finish() only
     * hide it and return.
     */
    private Handler finishHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setVisibilityById(R.id.inputViewCustom, View.GONE);
                    finish();
                    break;
            }
        }
    };

    @Override
    public void finish() {
        View inputView = findViewById(R.id.inputViewCustom);
        if(inputView != null && inputView.getVisibility() == View.VISIBLE)
        {
            inputView.setVisibility(View.GONE);
            return;
        }

        CustomCommandWaittingLayout commandWaittingLayout = findViewById(R.id.commandWaittingLayout);
        if(commandWaittingLayout.getVisibility() == View.VISIBLE)
        {
            return;
        }
        // Detaches the listener so a command result that arrives late does not post another
        // finish.
        commandWaittingLayout.setOnCommandListener(null);

        // Saves only if the pole length changed by at least 0.0001 from the value loaded at start.
        // For example, going from 2.0 to 2.00005 does not save.
        if (Math.abs(poleLength - SystemConfig.getInstance().getExtendPoleLength()) >= 1e-4) {
            SystemConfig.getInstance().saveConfig();
        }

        super.finish();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.button_OK)
        {
            submitSettings();
        }
    }

    /**
     * Returns quietly on invalid input. When DeviceCommand builds no command list for these
     * settings, nothing is sent and the screen stays open.
     */
    private void submitSettings() {
        if (!collectInput()) {
            return;
        }

        ArrayList<CommandItem> commands = DeviceCommand.getInstance().getDeviceItems(settings);
        if (commands != null) {
            NtripCommandSender.getInstance().setCommands(commands);

            CustomCommandWaittingLayout commandWaittingLayout = findViewById(R.id.commandWaittingLayout);
            commandWaittingLayout.start();
        }
    }

    /**
     * Validates the visible fields and copies them into settings, returning false after showing a
     * prompt. The name is required only when its box is visible. PDOP is checked only when its box
     * is visible, so 100 is rejected there while a hidden box's value is stored unchecked.
     */
    private boolean collectInput() {
        if (isTextEmpty(R.id.editText_Name)
                && getVisibilityById(R.id.editText_Name) == View.VISIBLE)
        {
            clearTextById(R.string.string_prompt_input_name_error);
            return false;
        }

        CustomTextViewLayoutSelectEdit editText_PDOP = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_PDOP);
        double dPDOP = editText_PDOP.getDoubleValue();
        if (editText_PDOP.getVisibility() == View.VISIBLE && (dPDOP > 99.9 || dPDOP < 0)) {
            MessageDialog messageDialog = new MessageDialog(this, getString(R.string.string_prompt), getString(R.string.prompt_podp_limit), getString(R.string.button_ok), null);
            messageDialog.setCancelable(false);
            messageDialog.show();
            return false;
        }
        // The name goes into pinCode, PDOP into offset, the cut angle into decimals, and the
        // record interval in milliseconds into timeout.
        settings.pinCode = getTextById(R.id.editText_Name);
        settings.offset = dPDOP;

        CustomTextViewLayoutSelectEdit editText_CutAngle = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_CutAngle);
        settings.decimals = editText_CutAngle.getIntValue();

        CustomTextViewLayoutSelect select = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_RecordInterval);
        settings.timeout = select.getSelectedId();
        settings.autoSave = getCheckedById(R.id.checkButtonStaticRecordAutoRec);
        return true;
    }

    /**
     * Reverse of collectInput, using the same fields, plus the height mode, the entered height and
     * the derived antenna height.
     */
    private void loadSettingsToViews() {
        setTextById(R.id.editText_Name, settings.pinCode);

        CustomTextViewLayoutSelectEdit editText_PDOP = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_PDOP);
        editText_PDOP.acceptText(String.valueOf(settings.offset));

        CustomTextViewLayoutSelectEdit editText_CutAngle = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_CutAngle);
        editText_CutAngle.acceptText(String.valueOf(settings.decimals));

        CustomTextViewLayoutSelect select = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_RecordInterval);
        select.selectById(settings.timeout);
        setCheckedById(R.id.checkButtonStaticRecordAutoRec, settings.autoSave);

        CustomTextViewLayoutSelect selectMeasureType = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_MeasureType);
        // Selects the measure type by its HeightMeasureMode code, which matches the ids added in
        // populateSelectors.
        selectMeasureType.selectById(settings.heightSettings.getMode().getCode());
        setDistanceValue(R.id.editText_MeasureHeight, settings.heightSettings.getHeight());
        setDistanceValue(R.id.textView_AntennaHeight, settings.heightSettings.getMeasuredHeight());
    }

    @Override
    public void onItemSelected(View buttonView, String szLabelName, int nID) {
        settings.heightSettings.setMode(HeightMeasureMode.fromCode(nID));

        setVisibilityById(R.id.editText_ExtendPoleLength, HeightMeasureMode.fromCode(nID) == HeightMeasureMode.SLANTING_FORM_ALTIMETRY ? View.VISIBLE : View.GONE);

        setDistanceValue(R.id.textView_AntennaHeight, settings.heightSettings.getMeasuredHeight());
    }
}
