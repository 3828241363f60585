/*
 * Drives a settings screen for starting and stopping static data recording on a connected
 * receiver. On create, a copy of the device's static settings is taken into the `settings` field
 * and written into the form. Start validates the form, copies it back into `settings`, asks
 * `DeviceCommand` for a command list and hands it to `NtripCommandSender` while the waiting layout
 * runs. Results come back through `messageHandler`: the waiting layout and the `onEventMainThread`
 * callbacks post codes 0 to 3, which close the screen, refresh the record state, update the title
 * and progress bar, or show the device's status text. The extend pole length goes straight to the
 * `SystemConfig` singleton, and `finish` saves that config only if the value moved from the one
 * read at create time.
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
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomProgressBar;
import com.melvilor.base.widget.CustomSurveyTitle;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectCustom;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.software.settings.SystemConfig;

import app.survey.config.HeightMeasureMode;
import app.survey.config.DeviceSettings;
import app.survey.config.WorkMode;
import app.event.IntStringEvent;
import app.event.DisconnectEvent;
import app.event.RequestEvent;
import app.event.ShowEvent;

import java.util.ArrayList;

public class StaticSettingActivity_ZX extends CommonEventBaseActivity implements View.OnClickListener, CustomTextViewLayoutSelect.OnItemSelectListener
{
	/**
	 * Working copy of the static settings: filled from `rtkConfig.staticSettings` in `onCreate`,
	 * rewritten by `collectRecordSettings`, and read back by `fillViewsFromSettings` after a
	 * rotation.
	 */
	private DeviceSettings  settings = new DeviceSettings();
	
    /**
     * Extend pole length read from `SystemConfig` in `onCreate`; `finish` compares the current
     * config value against it to decide whether to save.
     */
    private double          savedExtendPoleLength = 0.0;
    /**
     * Runs on the thread that creates the activity; codes 0 and 1 come from the waiting layout,
     * and 1, 2 and 3 come from the event-bus callbacks at the end of the class.
     */
    private Handler         messageHandler        = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    // The keyboard view is hidden first because the overridden `finish` only hides
                    // a visible keyboard and returns without closing the screen.
                    setVisibilityById(R.id.inputViewCustom, View.GONE);
                    finish();
                    break;

                case 1:
                    refreshRecordState();
                    break;

                case 2:
                    // Code 2 refreshes the title status and, for receivers in static mode, the
                    // elapsed-time progress bar.
                    CustomSurveyTitle customSurveyTitle = (CustomSurveyTitle)findViewById(R.id.customActivityTitle);
                    customSurveyTitle.updateStatusInfo();
                    if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Static)
                    {
                        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX
                                || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
                        {
                            // ZX receivers always poll the static state; TX receivers poll only
                            // while no station name is known yet.
                            if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX
                                    || DeviceManager.getInstance().rtkConfig.staticSettings.stationName.isEmpty())
                            {
                                DeviceLinkManager.getInstance().sendCommand("GET,STATIC_STATE\r\n");
                            }

                            // The station name's last six characters are read as HHMMSS, so the
                            // name must be at least six characters long and end in digits, and a
                            // recent fix is needed for a usable time.
                            if (!DeviceManager.getInstance().rtkConfig.staticSettings.stationName.isEmpty() && LiveLocationCache.getInstance().isFixRecent())
                            {
                                String _strTime = DeviceManager.getInstance().rtkConfig.staticSettings.stationName;
                                tagDateTime dateTime    = LiveLocationCache.getInstance().getDateTime();
                                // Gives the seconds since the time in the name. For name ending
                                // "083015" and fix time 08:45:20: 0*3600 + 15*60 + 5 + 18 = 923.
                                int         dateCount   = (dateTime.getHour() - NumberParser.parseInt(_strTime.substring(_strTime.length() - 6, _strTime.length() - 4))) * 3600
                                        + (dateTime.getMinute() - NumberParser.parseInt(_strTime.substring(_strTime.length() - 4, _strTime.length() - 2))) * 60
                                        + (dateTime.getSecond() - NumberParser.parseInt(_strTime.substring(_strTime.length() - 2)))
                        // 计算UTC时间与GPS时间相差18秒
                        + 18;
                                // A negative count means midnight was crossed. For name time
                                // 23:59:50 and fix time 00:00:10 the sum is -86362, and adding one
                                // day gives 38.
                                if (dateCount < 0)
                                {
                                    dateCount += 86400;
                                }
    
                                CustomProgressBar progressBar = (CustomProgressBar)findViewById(R.id.progressBar_TimeCount);
                                // The bar's maximum was set with the same +18 for ZX and TX, so it
                                // fills at the chosen record time.
                                progressBar.setProgress(dateCount);
                            }
                        }
                    }

                    break;

                case 3:
                	// Code 3 carries the raw status text in the "ConfigParam" bundle key, put
                	// there by the `IntStringEvent` handler.
                	String strRecordInfo = msg.getData().getString("ConfigParam");                	
                    showRecordInfo(strRecordInfo);
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Builds every dropdown. The choices depend on the receiver's command type and reported
     * capabilities, so this must run after the layout is inflated and before
     * `fillViewsFromSettings` selects values by id.
     */
    private void initSelectorOptions()
    {
        CustomTextViewLayoutSelect rateSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_RecordInterval);
        // Interval ids are milliseconds, e.g. "60s" is 60000 and "1HZ" is 1000;
        // `collectRecordSettings` stores the chosen id in `settings.timeout`.
        rateSelect.addLabelWithId("60s", 60000);
        rateSelect.addLabelWithId("30s", 30000);
        rateSelect.addLabelWithId("15s", 15000);
        rateSelect.addLabelWithId("10s", 10000);
        rateSelect.addLabelWithId("5s", 5000);
        rateSelect.addLabelWithId("2s", 2000);
        rateSelect.addLabelWithId("1HZ", 1000);
        
        int nMaxRev = DeviceManager.getInstance().deviceInfo.roverInfo.maxFrequency;
        // An unknown (zero or negative) max frequency is treated as 50, which offers every rate up
        // to 50HZ but not 100HZ.
        if (nMaxRev <= 0)
        {
        	nMaxRev = 50;
        }
        
        // Each faster rate appears only if the receiver supports it. With a max frequency of 10,
        // the options stop at 10HZ (id 100).
        if (nMaxRev >= 2)
        {
            rateSelect.addLabelWithId("2HZ", 500);
        }
        if (nMaxRev >= 5)
        {
            rateSelect.addLabelWithId("5HZ", 200);
        }
        if (nMaxRev >= 10)
        {
            rateSelect.addLabelWithId("10HZ", 100);
        }

        if (nMaxRev >= 20)
        {
        	rateSelect.addLabelWithId("20HZ", 50);
        }
        
        if (nMaxRev >= 50)
        {
        	rateSelect.addLabelWithId("50HZ", 20);
        }
        
        if (nMaxRev >= 100)
        {
        	rateSelect.addLabelWithId("100HZ", 10);
        }

        CustomTextViewLayoutSelect heightMeasureModeSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_MeasureType);
        // Only this dropdown uses the activity itself as listener, so `onItemSelected` below
        // always handles height-mode changes.
        heightMeasureModeSelect.setOnItemSelectListener(this);
        // Which height modes are offered, and in what order, depends on the command type; each
        // label's id is the mode code that `onItemSelected` turns back into a mode.
        if( DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS )
        {
            heightMeasureModeSelect.addLabelWithId(getString(R.string.string_antenna_measure_type_pole), HeightMeasureMode.UPRIGHT_DEVICE_BOTTON.getCode());
            heightMeasureModeSelect.addLabelWithId(getString(R.string.string_antenna_measure_type_slanting), HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE.getCode());
            heightMeasureModeSelect.addLabelWithId(getString(R.string.string_antenna_measure_type_upright), HeightMeasureMode.PHASE_CENTER.getCode());
        }
        else if( DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET )
        {
            heightMeasureModeSelect.addLabelWithId(HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE.getTitle(), HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE.getCode());
            heightMeasureModeSelect.addLabelWithId(HeightMeasureMode.UPRIGHT_DEVICE_BOTTON.getTitle(), HeightMeasureMode.UPRIGHT_DEVICE_BOTTON.getCode());
            heightMeasureModeSelect.addLabelWithId(HeightMeasureMode.UPRIGHT_FORM_MEASEURING_LINE.getTitle(), HeightMeasureMode.UPRIGHT_FORM_MEASEURING_LINE.getCode());
        }
        else
        {
            heightMeasureModeSelect.addLabelWithId(HeightMeasureMode.PHASE_CENTER.getTitle(), HeightMeasureMode.PHASE_CENTER.getCode());
            heightMeasureModeSelect.addLabelWithId(HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE.getTitle(), HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE.getCode());
            heightMeasureModeSelect.addLabelWithId(HeightMeasureMode.UPRIGHT_FORM_MEASEURING_LINE.getTitle(), HeightMeasureMode.UPRIGHT_FORM_MEASEURING_LINE.getCode());
            heightMeasureModeSelect.addLabelWithId(HeightMeasureMode.UPRIGHT_DEVICE_BOTTON.getTitle(), HeightMeasureMode.UPRIGHT_DEVICE_BOTTON.getCode());
        }

        CustomTextViewLayoutSelectEdit editPDOP = (CustomTextViewLayoutSelectEdit)findViewById(R.id.editText_PDOP);
        // A preset list of PDOP values for the combined dropdown and edit field;
        // `collectRecordSettings` accepts only values from 0 to 99.9.
        editPDOP.addValueArray(new String[]{"0.5", "1.0", "2.0", "3.0", "5.0", "10.0", "15.0","20.0", "50.0", "99.9"});
        
        if (!DeviceCommand.getInstance().isPdopSupported())        
        {
        	// When the command set has no PDOP support the field is hidden, but
        	// `collectRecordSettings` still reads and checks its value.
        	setVisibilityById(R.id.editText_PDOP, View.GONE);
        }

        CustomTextViewLayoutSelectEdit editCutAngle = (CustomTextViewLayoutSelectEdit)findViewById(R.id.editText_CutAngle);
        editCutAngle.addValueArray(new String[]{"1", "2", "3", "5", "10", "15", "20", "25", "30", "35", "40", "45"});

        // 记录时间
        CustomTextViewLayoutSelect recordTimeSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_RecordTime);
        // Record-time ids are seconds, and 0 means no limit, which keeps the progress bar hidden
        // in `refreshRecordState`.
        recordTimeSelect.addLabelWithId(getString(R.string.string_not_limit), 0);
        recordTimeSelect.addLabelWithId("15min", 15 * 60);
        recordTimeSelect.addLabelWithId("30min", 30 * 60);
        recordTimeSelect.addLabelWithId("60min", 60 * 60);
        recordTimeSelect.addLabelWithId("90min", 90 * 60);
        recordTimeSelect.addLabelWithId("120min", 120 * 60);
        recordTimeSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
        {
            @Override
            public void onItemSelected(View v, String strText, int nId)
            {
                CustomTextViewLayoutSelectCustom recordTimeSelect = (CustomTextViewLayoutSelectCustom) findViewById(R.id.layoutSelect_RecordTime);
                // A negative id is treated as a typed entry: text "45min" gives 45*60 = 2700
                // seconds, and the item is then reselected by its formatted text.
                int nMaxRecordTime = nId;
                if (nId < 0)
                {
                	nMaxRecordTime = 60 * NumberParser.parseInt(strText.replace("min", ""));
                	recordTimeSelect.selectByText(TextUtil.format2("%dmin", nMaxRecordTime / 60), false);
                }

                // 静态记录时间
                CustomProgressBar customProgressBar = (CustomProgressBar) findViewById(R.id.progressBar_TimeCount);
                if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX ||
                    DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
                {
                    // ZX and TX receivers get 18 extra seconds on the bar, matching the offset
                    // added to the elapsed count in handler case 2.
                    customProgressBar.setMaxTimeCount(nMaxRecordTime + 18);

                    // The finish-action choice is shown for ZX and TX only when the record-time
                    // choice is visible and a time limit is set.
                    setVisibilityById(R.id.layoutSelect_FinishExecute, (recordTimeSelect.getVisibility() == View.VISIBLE && nMaxRecordTime > 0) ? View.VISIBLE : View.GONE);
                }
                else
                {
                    customProgressBar.setMaxTimeCount(nMaxRecordTime);
                }
            }
        });

        // Preselects the 15-minute entry, id 900.
        recordTimeSelect.selectById(15 * 60);


        CustomTextViewLayoutSelect customDataFormatSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_DataFormat);
        // The format list is the device description split on "|", with empty pieces skipped, so
        // "A||B" offers A and B. The dropdown stays in its layout visibility if nothing is added.
        String[] formats = DeviceManager.getInstance().rtkConfig.staticSettings.description.split("\\|");
        if( formats != null && formats.length > 0 )
        {
        	for(int i = 0; i < formats.length; i++)
        	{
        		if(!formats[i].isEmpty())
        		{
        			customDataFormatSelect.addLabel(formats[i]);
        		}
        	}
        }
        
        if( customDataFormatSelect.getCount() > 0 )
        {
        	customDataFormatSelect.setVisibility(View.VISIBLE);
        }
        customDataFormatSelect.selectById(0);
        
        
        
        CustomTextViewLayoutSelect finishOptionSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_FinishExecute);
        // Finish-action labels are added with `addLabel`, and id 1 is then selected as the
        // default.
        finishOptionSelect.addLabel(getString(R.string.string_shut_down));
        finishOptionSelect.addLabel(getString(R.string.string_switch_to_rover));
        finishOptionSelect.selectById(1);
    }


	/**
	 * Wires up a freshly inflated layout. It is called from both `onCreate` and
	 * `onConfigurationChanged`, after `setContentView`, because each inflation creates new view
	 * objects with no listeners.
	 */
	private void initViewsAndListeners()
	{
		{
			CustomSurveyTitle customSurveyTitle = (CustomSurveyTitle) findViewById(R.id.customActivityTitle);
			customSurveyTitle.setStaticSetting(true);
		}
		// TERSUS receivers use the format dropdown as a RINEX choice and get both check buttons
		// instead of the finish-action choice; HI_TARGET receivers just hide the finish-action
		// choice.
		if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS)
		{
			// 文件类型选项下拉框
			CustomTextViewLayoutSelect customDataFormatSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_DataFormat);
			customDataFormatSelect.setTitle(getString(R.string.string_rinex_record));
			
			setVisibilityById(R.id.layoutSelect_FinishExecute, View.GONE);
			setVisibilityById(R.id.checkButtonStaticRecordAutoRec, View.VISIBLE);
			setVisibilityById(R.id.checkButton_RecordAntenna, View.VISIBLE);
		}
		else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET)
		{
        	setVisibilityById(R.id.layoutSelect_FinishExecute, View.GONE);
		}

        setClickListenerById(R.id.button_Start, this);
        setClickListenerById(R.id.button_Stop, this);

        
        CustomInputView keyboardView = (CustomInputView) findViewById(R.id.inputViewCustom);
        if(keyboardView != null)
        {
            // The custom keyboard is bound to the three text fields only when `SystemConfig`
            // reports itself ready; otherwise the fields keep their default input.
            if( SystemConfig.getInstance().isReady() )
            {
            	bindInputView(R.id.editText_Name, keyboardView);
            	bindInputView(R.id.editText_ExtendPoleLength, keyboardView);
            	bindInputView(R.id.editText_MeasureHeight, keyboardView);
            }
        }
        
        CustomProgressBar customProgressBar = (CustomProgressBar)findViewById(R.id.progressBar_TimeCount);
        // Starts the bar at 0 until a record time is picked by the record-time listener or by
        // `startStaticRecord`.
        customProgressBar.setMaxTimeCount(0);

        CustomCommandWaittingLayout commantWaitting = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
        commantWaitting.setOnCommandListener(new CustomCommandWaittingLayout.CommandListener()
        {
            @Override
            public void onCommandFinished(boolean bResult)
            {
                // Success posts code 0, which closes the screen; failure posts code 1, which only
                // refreshes the record state so the user can retry.
                if (bResult)
                {
                    if (messageHandler != null)
                    {
                        messageHandler.sendEmptyMessage(0);
                    }
                }
                else
                {
                    if (messageHandler != null)
                    {
                        messageHandler.sendEmptyMessage(1);
                    }
                }
            }

            @Override
            public void onCancel()
            {
            }
        });
        
        CustomEditTextLayout editText = (CustomEditTextLayout)findViewById(R.id.editText_MeasureHeight);
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable arg0)
            {
                // Each edit to the measured height updates `settings.heightSettings` at once, not
                // at collect time, and the derived antenna height label follows it.
                double dPoleHeight = StaticSettingActivity_ZX.this.getConvertedValueById(R.id.editText_MeasureHeight);
                
                // 这一步同时更新相位中心高
                StaticSettingActivity_ZX.this.settings.heightSettings.setHeight(dPoleHeight);

                setDistanceValue(R.id.textView_AntennaHeight, StaticSettingActivity_ZX.this.settings.heightSettings.getMeasuredHeight());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }
        });
        
        
        CustomEditTextLayout extendPoleLength = (CustomEditTextLayout)findViewById(R.id.editText_ExtendPoleLength);
        extendPoleLength.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable arg0)
            {
                // The pole length is written straight to the global config; `finish` later saves
                // that config if it moved from `savedExtendPoleLength`.
                double dExternalPoleLength = StaticSettingActivity_ZX.this.getConvertedValueById(R.id.editText_ExtendPoleLength);
                SystemConfig.getInstance().setExtendPoleLength(dExternalPoleLength);
                
                setDistanceValue(R.id.textView_AntennaHeight, StaticSettingActivity_ZX.this.settings.heightSettings.getMeasuredHeight());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }
        });
        
        // Runs last, so the dropdown contents exist by the time the callers go on to
        // `fillViewsFromSettings`.
        initSelectorOptions();

    }
	
	private void startStaticRecord()
	{
		// 收集表单数据
		if (!collectRecordSettings())
		{
			// An invalid form stops here, before any command is built or the progress maximum is
			// changed.
			return;
		}
		
        CustomTextViewLayoutSelect recordTimeSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_RecordTime);
        // Same negative-id rule as the record-time listener: a typed "45min" becomes 2700 seconds.
        int nMaxTime = recordTimeSelect.getSelectedId();
        if (nMaxTime < 0)
        {
            nMaxTime = 60 * NumberParser.parseInt(recordTimeSelect.getText().replace("min", ""));
        }

		// 静态记录时间
        CustomProgressBar customProgressBar = (CustomProgressBar) findViewById(R.id.progressBar_TimeCount);
        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX
                || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
        {
        	// The 18-second offset is added only here, for the bar; `settings.maxRange` was
        	// already stored without it.
        	nMaxTime += 18;
        	customProgressBar.setMaxTimeCount(nMaxTime);
        }
        else
        {
            customProgressBar.setMaxTimeCount(nMaxTime);
        }

		// A null list means the command set has nothing to send, and the waiting layout is not
		// started.
		ArrayList<CommandItem> commands = DeviceCommand.getInstance().getDeviceItems(settings);
		if (commands != null)
		{
			NtripCommandSender.getInstance().setCommands(commands);

			CustomCommandWaittingLayout commantWaitting = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
			// The waiting layout sends the queued commands and reports back through the listener
			// set in `initViewsAndListeners`.
			commantWaitting.start(false);
		}
	}
	
	private void stopStaticRecord()
	{
		// Same flow as start, but no form validation is needed.
		ArrayList<CommandItem> commands = DeviceCommand.getInstance().getStopStaticCommands();
		if (commands != null)
		{
            NtripCommandSender.getInstance().setCommands(commands);

			CustomCommandWaittingLayout commantWaitting = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
			commantWaitting.start(false);
		}
	}

	/**
	 * 静态存储状态更新
	 */
	private void refreshRecordState()
	{
        // 静态记录状态
        boolean isStaticRecord = DeviceManager.getInstance().rtkConfig.role == WorkMode.Static;
        // For TERSUS and HI_TARGET the recording flag comes from the static settings' `enabled`
        // value rather than the receiver role.
        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS
                || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET)
        {
        	isStaticRecord = DeviceManager.getInstance().rtkConfig.staticSettings.enabled;
        }

        // 静态采集
        setViewEnabled(R.id.editText_Name, !isStaticRecord);
        setViewEnabled(R.id.editText_PDOP, !isStaticRecord);
        setViewEnabled(R.id.editText_CutAngle, !isStaticRecord);
        setViewEnabled(R.id.layoutSelect_RecordInterval, !isStaticRecord);
        setViewEnabled(R.id.layoutSelect_RecordTime, !isStaticRecord);
        setViewEnabled(R.id.layoutSelect_DataFormat, !isStaticRecord);
        setViewEnabled(R.id.layoutSelect_FinishExecute, !isStaticRecord);
        setViewEnabled(R.id.checkButtonStaticRecordAutoRec, !isStaticRecord);
        setViewEnabled(R.id.checkButton_RecordAntenna, !isStaticRecord);
        
        setViewEnabled(R.id.layoutSelect_MeasureType, !isStaticRecord);
        setViewEnabled(R.id.editText_MeasureHeight, !isStaticRecord);

		CustomTextViewLayoutSelect recordTimeSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_RecordTime);
		int nMaxTime = recordTimeSelect.getSelectedId();
		// A limit of 0 (no limit) hides the progress bar even while recording.
		if (nMaxTime < 0)
		{
			nMaxTime = 60 * NumberParser.parseInt(recordTimeSelect.getText().replace("min", ""));
		}
        
        // 静态记录时间进度条
        setVisibilityById(R.id.progressBar_TimeCount, (isStaticRecord && nMaxTime > 0) ? View.VISIBLE : View.GONE);

        // For TERSUS, the prompt text and progress come from fields stored in
        // `rtkConfig.staticSettings`, not from the elapsed-time math in handler case 2.
        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS)
        {
        	setVisibilityById(R.id.textView_Prompt, isStaticRecord ? View.VISIBLE : View.GONE);
        	setTextById(R.id.textView_Prompt, DeviceManager.getInstance().rtkConfig.staticSettings.recordInfo);

            CustomProgressBar customProgressBar = (CustomProgressBar) findViewById(R.id.progressBar_TimeCount);
            customProgressBar.setProgress(DeviceManager.getInstance().rtkConfig.staticSettings.recordTime);
        }

        // 开始录制按钮
		setVisibilityById(R.id.button_Start, isStaticRecord ? View.GONE : View.VISIBLE);

        // 停止录制按钮
		setVisibilityById(R.id.button_Stop, isStaticRecord ? View.VISIBLE : View.GONE);
    }
    
	/**
	 * Shows the comma-separated status text from the device: field 3 is the start time, field 4
	 * the count and field 5 the file name.
	 */
	private void showRecordInfo(String commandResult)
	{
        // 记录状态新区域
        setVisibilityById(R.id.linearLayout_State, View.VISIBLE);

        StringSplitter staticParam = new StringSplitter();
        staticParam.split(commandResult, ",");

        // The state label says not recording unless the receiver role is Static; then it reads
        // pending while field 3 is empty and in progress once a start time arrives.
        boolean isStaticRecord = (DeviceManager.getInstance().rtkConfig.role == WorkMode.Static);

        String strStartTime = staticParam.getString(3);
        String strState = getString(R.string.SYS_STATIC_NOT_REC);
        if (isStaticRecord)
        {
            String  strTime = strStartTime.isEmpty() ? getString(R.string.SYS_STATIC_PENDING_REC) : getString(R.string.SYS_STATIC_IN_REC);
            strState = strTime;
        }
        setTextById(R.id.textView_RecordState, strState);

        setTextById(R.id.textView_StartTime, strStartTime);

        // The end-time label shows `staticSettings.pointName` and is hidden when that value is
        // empty.
        String strEndTime = DeviceManager.getInstance().rtkConfig.staticSettings.pointName;
        setVisibilityById(R.id.textView_EndTime, strEndTime.isEmpty() ? View.GONE : View.VISIBLE);
        setTextById(R.id.textView_EndTime, strEndTime);

        setTextById(R.id.textView_Count, staticParam.getString(4));

        setTextById(R.id.textView_FileName, staticParam.getString(5));
	}
	
	
	/**
	 * 收集表单，点按确定键后启动静态记录命令
	 * 
	 * @return 表单数据是否合法
	 */
	private boolean collectRecordSettings()
	{
		// Both checks run before any field of `settings` is written, so a false result leaves the
		// previous settings unchanged.
		if (getTextById(R.id.editText_Name).isEmpty())
		{
			showPromptById(R.string.string_prompt_input_name_error);
			return false;
		}

		CustomTextViewLayoutSelectEdit pdop = (CustomTextViewLayoutSelectEdit)findViewById(R.id.editText_PDOP);
		double dPDOP = pdop.getDoubleValue();
		
		// Values outside 0 to 99.9 show a dialog that can only be closed with its button.
		if( (dPDOP > 99.9) || (dPDOP < 0.0))
		{
	        MessageDialog messageDialog = new MessageDialog(this, this.getString(R.string.string_prompt), this.getString(R.string.prompt_podp_limit), this.getString(R.string.button_ok), null);
	        messageDialog.setCancelable(false);
	        messageDialog.show();
	        
			return false;
		}

		// The settings fields are used as the form maps them: the name goes in `pinCode`, PDOP in
		// `offset`, cut angle in `decimals`, interval in milliseconds in `timeout`, and record
		// time in seconds in `maxRange`.
		settings.pinCode = getTextById(R.id.editText_Name);
		settings.offset = dPDOP;
		
        CustomTextViewLayoutSelectEdit cutAngle = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_CutAngle);
        settings.decimals = cutAngle.getIntValue();
        
        CustomTextViewLayoutSelect rateSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_RecordInterval);
        settings.timeout = rateSelect.getSelectedId();


        CustomTextViewLayoutSelect recordTimeSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_RecordTime);
        int nMaxTime = recordTimeSelect.getSelectedId();
        if (nMaxTime < 0)
        {
            nMaxTime = 60 * NumberParser.parseInt(recordTimeSelect.getText().replace("min", ""));
        }

        settings.maxRange = nMaxTime;

        CustomTextViewLayoutSelect dataFormatSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_DataFormat);
        // The format and finish-action selections are stored by id in `channel` and `step`; the
        // two check buttons go into `autoSave` and `enabled`.
        settings.channel = dataFormatSelect.getSelectedId();
       
        CustomTextViewLayoutSelect optionSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_FinishExecute);
        settings.step = optionSelect.getSelectedId();

        settings.autoSave = getCheckedById(R.id.checkButtonStaticRecordAutoRec);
        settings.enabled = getCheckedById(R.id.checkButton_RecordAntenna);
        return true;
    }
    
	/**
	 * 更新表单输入项
	 */
	private void fillViewsFromSettings()
	{
        // Pushes every value in `settings` back into the form and then calls `refreshRecordState`,
        // so the locked state and the button shown match the device.
        setTextById(R.id.editText_Name, settings.pinCode);

        // PDOP取值与输入
        CustomTextViewLayoutSelectEdit pdop = (CustomTextViewLayoutSelectEdit)findViewById(R.id.editText_PDOP);
        pdop.acceptText(String.valueOf(settings.offset));

        // 截止角，1~45
        CustomTextViewLayoutSelectEdit cutAngle = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_CutAngle);
        cutAngle.acceptText(String.valueOf(settings.decimals));

        CustomTextViewLayoutSelect rateSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_RecordInterval);
        rateSelect.selectById(settings.timeout);

        CustomTextViewLayoutSelect recordTimeSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_RecordTime);
        boolean isExsited = false;
        // Scans the record-time ids for `settings.maxRange`, so a stored value that is not a
        // preset can still be selected.
        for(int i = 0; i < recordTimeSelect.getCount(); ++i)
        {
        	if( recordTimeSelect.getIdAt(i) == settings.maxRange )
        	{
        		isExsited = true;
        		break;
        	}
        }
        
        if( !isExsited )
        {
        	// Adds a missing time as a minutes label. 2700 gives "45min", while 90 gives "1min"
        	// with id 90, because the label uses integer division.
        	recordTimeSelect.addLabelWithId(TextUtil.format2("%dmin", settings.maxRange / 60), settings.maxRange);
        }
        recordTimeSelect.selectById(settings.maxRange);

        CustomTextViewLayoutSelect dataFormatSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_DataFormat);
        dataFormatSelect.selectById(settings.channel);

        CustomTextViewLayoutSelect optionSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_FinishExecute);
        optionSelect.selectById(settings.step);

        setCheckedById(R.id.checkButtonStaticRecordAutoRec, settings.autoSave);
        setCheckedById(R.id.checkButton_RecordAntenna, settings.enabled);

        CustomTextViewLayoutSelect antennaHeightMeasureType = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_MeasureType);
        // The height mode is chosen by its code, which is the same id `onItemSelected` decodes.
        antennaHeightMeasureType.selectById(settings.heightSettings.getMode().getCode());

        setDistanceValue(R.id.editText_MeasureHeight, settings.heightSettings.getHeight());
        
        setDistanceValue(R.id.textView_AntennaHeight, settings.heightSettings.getMeasuredHeight());
        
        refreshRecordState();
	}
	
	
	// 天线高量取方式选择
	@Override
	public void onItemSelected(View v, String strText, int nId)
	{
	    // Decodes the item id back into a height mode and stores it in `settings`, so
	    // `getMeasuredHeight` reflects the new mode at once.
	    settings.heightSettings.setMode(HeightMeasureMode.fromCode(nId));
        
        // The extend pole field is shown only when the decoded mode equals
        // SLANTING_FORM_ALTIMETRY.
        setVisibilityById(R.id.editText_ExtendPoleLength, (HeightMeasureMode.fromCode(nId) == HeightMeasureMode.SLANTING_FORM_ALTIMETRY) ? View.VISIBLE : View.GONE);
        setDistanceValue(R.id.textView_AntennaHeight, settings.heightSettings.getMeasuredHeight());
	}

	@Override
	public void finish()
	{
		// A first back press only hides a visible keyboard; a later call goes on to close the
		// screen.
		View keyboardView = findViewById(R.id.inputViewCustom);
		if (keyboardView != null && keyboardView.getVisibility() == View.VISIBLE)
		{
			keyboardView.setVisibility(View.GONE);
		}
		else
		{
			CustomCommandWaittingLayout commantWaitting = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
			// While commands are being sent the screen cannot be closed, so a send is never cut
			// off part way.
			if (commantWaitting.getVisibility() == View.VISIBLE)
			{
				// 强制用户必须发送完设置缓存，才能退出
				return;
			}

			// Clearing the listener stops a late command result from posting code 0 and calling
			// `finish` again.
			commantWaitting.setOnCommandListener(null);
			
			// 延长杆长度改变时保存配置
			if (Math.abs(savedExtendPoleLength - SystemConfig.getInstance().getExtendPoleLength()) >= 0.0001)
			{
				SystemConfig.getInstance().saveConfig();
			}
			
			super.finish();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_Start:
			startStaticRecord();
			break;

		case R.id.button_Stop:
			stopStaticRecord();
			break;

		default:
			break;
		}
	}
	
    // 屏幕方向发生变化时回调
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // The layout is rebuilt in place, so every view and listener is created anew here.
        super.onConfigurationChanged(newConfig);

        // 隐藏键盘 重新设置内容布局
        SystemConfig.getInstance().getLanguageType().applyLocale(this);
        setContentView(R.layout.activity_record_static_data);
        
		// 关键的一句，数据是动态变化的
        setDistanceValue(R.id.editText_ExtendPoleLength, savedExtendPoleLength);
        
        initViewsAndListeners();
        
        // 更新加载数据
        fillViewsFromSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record_static_data);

        // 关键的一句，数据是动态变化的
        savedExtendPoleLength = SystemConfig.getInstance().getExtendPoleLength();
        setDistanceValue(R.id.editText_ExtendPoleLength, savedExtendPoleLength);

        initViewsAndListeners();

        // The device settings are copied only after the dropdowns exist, and
        // `fillViewsFromSettings` then selects their values by id.
        settings.copyFrom(DeviceManager.getInstance().rtkConfig.staticSettings);
        
        // 更新加载数据
        fillViewsFromSettings();
    }

    public void onEventMainThread(ShowEvent event)
    {
        CustomSurveyTitle customSurveyTitle = (CustomSurveyTitle) findViewById(R.id.customActivityTitle);
        // A `ShowEvent` only refreshes the power indicator in the title.
        customSurveyTitle.updatePowerView();
    }

    public void onEventMainThread(DisconnectEvent event)
    {
        if (event == null)
        {
            return;
        }
        
        if (messageHandler != null)
        {
            // A `DisconnectEvent` posts code 2, which refreshes the title status and the
            // elapsed-time progress.
            messageHandler.sendEmptyMessage(2);
        }
    }

    public void onEventMainThread(RequestEvent event)
    {
		if (event == null)
		{
			return;
		}
		
		if( messageHandler != null )
		{
			// A `RequestEvent` posts code 1, which re-reads the record state.
			messageHandler.sendEmptyMessage(1);
		}
    }

    public void onEventMainThread(IntStringEvent event)
    {
		if (event == null)
		{
			return;
		}
		
		switch (event.getCode())
		{
		// Code 80 is the only code handled; its text is passed on to `showRecordInfo` through
		// handler code 3.
		case 80:  //更新静态配置状态信息
		    Message message = new Message();
            message.what              = 3;
            Bundle b = new Bundle();
            b.putString("ConfigParam", event.getText());
            message.setData(b);

		    if( messageHandler != null )
		    {
		    	messageHandler.sendMessage(message);
		    }
			break;
		}
    }
}
