/*
 * Lets the user set up, start and stop static data recording on a connected receiver. onCreate
 * builds the form, loads the receiver's stored static settings and sends a query for antenna and
 * record status to the device. Event-bus callbacks turn device replies into Message objects for
 * uiHandler, which updates the recording flag, the form, the enabled state of the controls and the
 * disk-space text. Start and Stop turn the form into a command list for NtripCommandSender and
 * show the waiting layout. That layout's finish callback posts message 0 to close the screen on
 * success, or message 1 on failure.
 */
package com.melvilor.device.setting;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomSurveyTitle;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.software.settings.SystemConfig;

import app.survey.config.DeviceSettings;
import app.survey.config.HeightMeasureMode;
import app.event.DisconnectEvent;
import app.event.GridEvent;
import app.event.NumberEvent;
import app.event.ShowEvent;

import java.util.ArrayList;

public class RecordStaticDataActivity_ComNav extends CommonEventBaseActivity implements View.OnClickListener, CustomTextViewLayoutSelect.OnItemSelectListener
{	
	/**
	 * Working copy of the static settings. showRecordSettings overwrites it from the device
	 * config, and readInputSettings and onItemSelected write form values into it before
	 * startRecord builds commands from it.
	 */
	private DeviceSettings  recordSettings                                  = new DeviceSettings();
	
	/**
	 * Set only by message 3, where a device record status of 1 means recording. It chooses which
	 * of Start or Stop is shown and whether the inputs are locked.
	 */
	private boolean         isRecording                                      = false;
	
	/**
	 * Message codes: 0 closes the screen, 1 reports a numbered error, 2 refreshes the title
	 * status, 3 applies a record-status reply. Event callbacks and the command listener post here,
	 * so all UI changes run on this handler's thread.
	 */
	private Handler  uiHandler   =  new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{   
			switch (msg.what)
			{
			case 0:
				// Hidden first because the finish override would otherwise only close the input
				// panel and return without closing the activity.
				RecordStaticDataActivity_ComNav.this.setVisibilityById(R.id.inputViewCustom, View.GONE);
				
				RecordStaticDataActivity_ComNav.this.finish();
				break;
			case 1:
				{
					// An empty message from the command listener's failure path has no Errcode
					// entry, so getInt yields 0 and neither branch runs.
					int errcode = msg.getData().getInt("Errcode");
					
					if (1 == errcode)
					{
						RecordStaticDataActivity_ComNav.this.showPromptById(R.string.SYS_FS_NOT_ENOUGH_CORE);
						
						((CustomCommandWaittingLayout)RecordStaticDataActivity_ComNav.this.findViewById(R.id.commandWaittingLayout)).hideWaiting();
					}
					else
					if (2 == errcode)
					{
						RecordStaticDataActivity_ComNav.this.showPromptById(R.string.string_prompt_name_repetition);
						
						((CustomCommandWaittingLayout)RecordStaticDataActivity_ComNav.this.findViewById(R.id.commandWaittingLayout)).hideWaiting();
					}
				}
				break;
			case 2:
				((CustomSurveyTitle)findViewById(R.id.customActivityTitle)).updateStatusInfo();
				break;
			case 3:
				{
					// Only these three values are read from the bundle that
					// onEventMainThread(GridEvent) packs.
					int recordStatus = msg.getData().getInt("RecordStatus");
					double storageSpace = msg.getData().getDouble("StorageSpace");
					double freeSpace = msg.getData().getDouble("FreeSpace");
					
					RecordStaticDataActivity_ComNav.this.isRecording = (1 == recordStatus);
					
					// Runs before updateControlsEnabled and after isRecording is set, because it
					// picks the name to show from isRecording.
					RecordStaticDataActivity_ComNav.this.showRecordSettings();
					
					RecordStaticDataActivity_ComNav.this.updateControlsEnabled();

			        // Shows storage space, then free space, each followed by M and separated by a
			        // slash.
			        RecordStaticDataActivity_ComNav.this.setTextById(R.id.editText_DiskSize, TextUtil.format2("%sM/%sM", TextUtil.formatDoubleAuto(storageSpace, true), TextUtil.formatDoubleAuto(freeSpace, true)));
				}
				break;
			default:
				break;
			}
		}  
	};

	/**
	 * Interval ids are periods in milliseconds, so "20HZ" maps to 1000 / 20 = 50 ms and the
	 * default 1000 is 1 Hz. Record-time ids are minutes, with 0 meaning no limit and 60 as the
	 * default. Format ids 1 to 3 go into recordSettings.channel.
	 */
	private void initLayoutSelects()
	{
		CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_RecordInterval);
		layoutSelect.addLabelWithId("60s", 60000);
		layoutSelect.addLabelWithId("30s", 30000);
		layoutSelect.addLabelWithId("15s", 15000);
		layoutSelect.addLabelWithId("5s", 5000);
		layoutSelect.addLabelWithId("2s", 2000);
		layoutSelect.addLabelWithId("1HZ", 1000);
		layoutSelect.addLabelWithId("2HZ", 500);
		layoutSelect.addLabelWithId("5HZ", 200);
		layoutSelect.addLabelWithId("10HZ", 100);
		layoutSelect.addLabelWithId("20HZ", 50);
		layoutSelect.selectById(1000);

		layoutSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_RecordTime);
		layoutSelect.addLabelWithId(getString(R.string.string_not_limit), 0);
		layoutSelect.addLabelWithId("15min", 15);
		layoutSelect.addLabelWithId("60min", 60);
		layoutSelect.addLabelWithId("120min", 120);
		layoutSelect.addLabelWithId("240min", 240);
		layoutSelect.addLabelWithId("1440min", 1440);
		layoutSelect.selectById(60);
		
		layoutSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_DataFormat);

        // CNB is left out under this one app config, so only the two RINEX entries remain.
        if(AppHelper.getConfig() != AppId.APP_ID_SURVEY_DI_MAP)
        {
            layoutSelect.addLabelWithId("CNB", 1);
        }
		layoutSelect.addLabelWithId("RINEX2.10", 2);
		layoutSelect.addLabelWithId("RINEX3.02", 3);
		layoutSelect.setDefaultIndex(1);
		layoutSelect.selectById(1);
		
		layoutSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_MeasureType);
		// The listener is registered before the items are added, so height-mode changes reach
		// onItemSelected.
		layoutSelect.setOnItemSelectListener(this);
		layoutSelect.addLabelWithId(HeightMeasureMode.UPRIGHT_FORM_MEASEURING_LINE.getTitle(), HeightMeasureMode.UPRIGHT_FORM_MEASEURING_LINE.getCode());
		layoutSelect.addLabelWithId(HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE.getTitle(), HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE.getCode());
		layoutSelect.selectById(HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE.getCode());
	}

	/**
	 * Runs on create and again after each configuration change, so it re-wires listeners on the
	 * freshly inflated layout each time.
	 */
	private void initViews()
	{
		((CustomSurveyTitle)findViewById(R.id.customActivityTitle)).setStaticSetting(true);
		
		setClickListenerById(R.id.button_Start, this);
		setClickListenerById(R.id.button_Stop, this);
		
		setVisibilityById(R.id.editText_RecordSpace, View.GONE);
		
		CustomInputView inputView = (CustomInputView)findViewById(R.id.inputViewCustom);
		// The input fields are bound to the custom input panel only when the panel exists and the
		// system config is ready.
		if (null != inputView && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_RecordName, inputView);
			bindInputView(R.id.editText_Name, inputView);
			bindInputView(R.id.editText_RecordSpace, inputView);
			bindInputView(R.id.editText_MeasureHeight, inputView);
		}
		
		((CustomCommandWaittingLayout)findViewById(R.id.commandWaittingLayout)).setOnCommandListener(new CustomCommandWaittingLayout.CommandListener()
		{	
			@Override
			public void onCancel()
			{
			}
			
			@Override
			public void onCommandFinished(boolean commandSuccess)
			{
				// Only posts to uiHandler, so the close or error handling runs there instead of
				// inside the layout's callback.
				if (commandSuccess)
				{
					uiHandler.sendEmptyMessage(0);
				}
				else
				{
					uiHandler.sendEmptyMessage(1);
				}
			}
		});
		
		initLayoutSelects();
	}
	
	private void startRecord()
	{
		// A false result means a prompt has already been shown, so nothing is sent.
		if (!readInputSettings())
		{
			return;
		}
		
		// Builds the device commands from the values that readInputSettings just stored. If the
		// list is null, no command is sent and no waiting layout appears.
		ArrayList<CommandItem> listCmdItem = DeviceCommand.getInstance().getDeviceItems(recordSettings);
		if (null != listCmdItem)
		{
			NtripCommandSender.getInstance().setCommands(listCmdItem);
			((CustomCommandWaittingLayout)findViewById(R.id.commandWaittingLayout)).start(false);
		}
	}
	
	private void stopRecord()
	{
		// Needs no form input, so stopping works even while every input is disabled.
		ArrayList<CommandItem> listCmdItem = DeviceCommand.getInstance().getStopRecordCommands();
		if (null != listCmdItem)
		{
			NtripCommandSender.getInstance().setCommands(listCmdItem);
			((CustomCommandWaittingLayout)findViewById(R.id.commandWaittingLayout)).start(false);
		}
	}
	
	/**
	 * While recording, every setting input is locked and only Stop is shown. When idle, the inputs
	 * are unlocked and only Start is shown.
	 */
	private void updateControlsEnabled()
	{
		setViewEnabled(R.id.editText_Name, !isRecording);
		
		setViewEnabled(R.id.layoutSelect_RecordInterval, !isRecording);
		
		setViewEnabled(R.id.layoutSelect_RecordTime, !isRecording);
		
		setViewEnabled(R.id.layoutSelect_DataFormat, !isRecording);

		setViewEnabled(R.id.checkButtonLoop, !isRecording);
		
		setViewEnabled(R.id.editText_RecordSpace, !isRecording);
		
		setViewEnabled(R.id.checkButtonStaticRecordAutoRec, !isRecording);
		
		setViewEnabled(R.id.layoutSelect_MeasureType, !isRecording);
		
		setViewEnabled(R.id.editText_MeasureHeight, !isRecording);
		
		setVisibilityById(R.id.button_Start, isRecording?View.GONE:View.VISIBLE);
		
		setVisibilityById(R.id.button_Stop, isRecording?View.VISIBLE:View.GONE);
	}
	
	private boolean readInputSettings()
	{
		// An empty name is rejected only when the name field is visible. A hidden empty field
		// passes and an empty pinCode is stored.
		if (0 == getTextById(R.id.editText_Name).length())
		{
			if (View.VISIBLE == getVisibilityById(R.id.editText_Name))
			{
				showPromptById(R.string.string_prompt_input_name_error);
				
				return false;
			}
		}
		
		recordSettings.pinCode = getTextById(R.id.editText_Name);
		
		CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_RecordInterval);
		// Stores the interval in milliseconds, the record length in minutes and the format id.
		recordSettings.timeout = layoutSelect.getSelectedId();
		
		layoutSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_RecordTime);
		recordSettings.maxRange = layoutSelect.getSelectedId();
		
		layoutSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_DataFormat);
		recordSettings.channel = layoutSelect.getSelectedId();
		
		recordSettings.useTilt = getCheckedById(R.id.checkButtonLoop);
		
		recordSettings.autoSave = getCheckedById(R.id.checkButtonStaticRecordAutoRec);
		
		layoutSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_MeasureType);
		
		recordSettings.heightSettings.setMode(HeightMeasureMode.fromCode(layoutSelect.getSelectedId()));
		
		recordSettings.heightSettings.setHeight(getConvertedValueById(R.id.editText_MeasureHeight));
		
		return true;
	}
	
	/**
	 * Copies the device's static settings over recordSettings, so unsaved form edits are replaced
	 * each time a status reply arrives. Height mode and height are read straight from the device
	 * config.
	 */
	private void showRecordSettings()
	{
		recordSettings.copyFrom(DeviceManager.getInstance().rtkConfig.staticSettings);

		if (this.isRecording )
		{
			setTextById(R.id.editText_Name, recordSettings.pinCode);
		}
		else
		{
			// When idle, it suggests the next serial name after the last used one, so a new
			// session does not reuse an existing name (error code 2).
			setTextById(R.id.editText_Name, TextUtil.nextSerialName(recordSettings.pinCode));
		}
		
		((CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_RecordInterval)).selectById(recordSettings.timeout);
		((CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_RecordTime)).selectById(recordSettings.maxRange);
		((CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_DataFormat)).selectById(recordSettings.channel);
		
		setCheckedById(R.id.checkButtonLoop, recordSettings.useTilt);
		
		setCheckedById(R.id.checkButtonStaticRecordAutoRec, recordSettings.autoSave);
		
		((CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_MeasureType)).selectById(DeviceManager.getInstance().rtkConfig.staticSettings.heightSettings.getMode().getCode());
		
		setDistanceValue(R.id.editText_MeasureHeight, DeviceManager.getInstance().rtkConfig.staticSettings.heightSettings.getHeight());
	}

	@Override
	public void onItemSelected(View view, String strItem, int selectedId)
	{
		// The mode is stored at once, so the antenna height shown below reflects the new mode
		// before Start is pressed.
		recordSettings.heightSettings.setMode(HeightMeasureMode.fromCode(selectedId));
		
		// The pole-length field is shown only for the slanting altimetry mode and hidden for every
		// other code.
		setVisibilityById(R.id.editText_ExtendPoleLength, (HeightMeasureMode.fromCode(selectedId) == HeightMeasureMode.SLANTING_FORM_ALTIMETRY)?View.VISIBLE:View.GONE);
		
		setDistanceValue(R.id.textView_AntennaHeight, recordSettings.heightSettings.getMeasuredHeight());
	}
	
	
	@Override
	public void finish()
	{
		// Back and finish close an open input panel first, without leaving the screen.
		View view = (View)findViewById(R.id.inputViewCustom);

		if (view != null && view.getVisibility() == View.VISIBLE)
		{
			view.setVisibility(View.GONE);

			return;
		}

		// 主动退出，取消注册
		CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout)findViewById(R.id.commandWaittingLayout);
		// Leaving is refused while commands are in progress.
		if(commandWaittingLayout.getVisibility() == View.VISIBLE)
		{
			return;
		}
		
		// Clears the listener so a late command result cannot post to uiHandler after the activity
		// has closed.
		commandWaittingLayout.setOnCommandListener(null);
			
		super.finish();
	}  
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.button_Start:
				// 开始记录
				startRecord();
				break;
			case R.id.button_Stop:
				// 停止记录
				stopRecord();
				break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// Re-applies the chosen language before re-inflating, so the new layout's strings use that
		// locale.
		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		
		this.setContentView(R.layout.activity_record_static_data_comnav);
		
		initViews();

		// Repeats the onCreate sequence on the new layout and asks the device again, whose reply
		// refreshes the record state.
		showRecordSettings();
		
		DeviceLinkManager.getInstance().sendCommand("log antenna\r\nlog datarecord\r\n");	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_static_data_comnav);
		
		initViews();

		showRecordSettings();
		
		// The device's reply arrives as a GridEvent and becomes message 3.
		DeviceLinkManager.getInstance().sendCommand("log antenna\r\nlog datarecord\r\n");	
	}
	
	/**
	 * Forwards the device's numeric error as message 1. Code 1 means not enough storage, 2 means a
	 * repeated name, and any other code is ignored.
	 */
	public void onEventMainThread(NumberEvent number)
	{
		if (number == null)
		{
			return;
		}
		
		Message m = new Message();  
        m.what = 1; 
        Bundle b = new Bundle();
        b.putInt("Errcode", number.getNumber());
        m.setData(b); 
        
        if (uiHandler != null)
		{
        	uiHandler.sendMessage(m);
		}

        return;
	}
	
	public void onEventMainThread(ShowEvent event)
	{
		((CustomSurveyTitle)findViewById(R.id.customActivityTitle)).updatePowerView();	
	}
	
	public void onEventMainThread(DisconnectEvent dis)
	{
		if (dis == null)
		{
			return;
		}

		// Only refreshes the title's connection status, and the form stays as it is.
		uiHandler.sendEmptyMessage(2);
	}
	
	/**
	 * Reuses GridEvent's fields to carry the record-status reply: index is the record status,
	 * offset is the storage space and tolerance is the free space.
	 */
	public void onEventMainThread(GridEvent gridEvent)
	{
		if (gridEvent == null)
		{
			return;
		}
		
		Message m = new Message();  
        m.what = 3; 
        Bundle b = new Bundle();
        b.putInt("RecordStatus", gridEvent.getIndex());
        b.putInt("DataFormat", gridEvent.getTotal());
        b.putInt("SampleInterval", gridEvent.getRows());
        b.putInt("FileInterval", gridEvent.getColumns());
        b.putBoolean("UseLoop", gridEvent.getReversed());
        b.putDouble("StorageSpace", gridEvent.getOffset());
        b.putDouble("FreeSpace", gridEvent.getTolerance());
        b.putBoolean("AutoRecord", gridEvent.getLocked());
        b.putInt("Errcode", gridEvent.getMode());
        m.setData(b); 

		if (uiHandler != null)
		{
			uiHandler.sendMessage(m);
		}
		
        return;
	}
}
