/*
 * Builds the device-settings page for one receiver family. It covers GGA and INS output rates, the
 * UGypsophila option kept in SystemConfig, voice prompts, and a WIFI mode whose name can be picked
 * from a WIFI search screen. initSettingViews fills the widgets from SystemConfig and
 * DeviceManager, and setInputView binds the name and password fields. isInputValid checks the
 * password before buildCommandList compares the widgets with stored values. buildCommandList then
 * saves changed local settings and returns a text command for each changed item; the voice and
 * WIFI commands are each followed by a GET query that reads the new state back.
 */
package com.melvilor.device.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.connect.WifiSearchActivity;
import com.melvilor.software.settings.SystemConfig;

import app.survey.config.TiltMode;
import app.survey.config.WifiMode;

import java.util.ArrayList;

public class DeviceSettingBasicInfoFragment_ZX extends DeviceSettingBasicInfoFragment 
{	
	/**
	 * Fills each widget from the stored state. It runs once per inflated rootView, called from
	 * onCreateView before setInputView.
	 */
	private void initSettingViews() 
	{	
		// GGA 输出频率
		CustomTextViewLayoutSelect customTextViewLayoutSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.editText_GGAFrequency);
		// GGA ids are intervals in milliseconds, 1000 for 1 Hz and 200 for 5 Hz, matching the
		// value buildCommandList divides by 1000.
		customTextViewLayoutSelect.addLabelWithId("1HZ", 1000);
		customTextViewLayoutSelect.setVisibility(View.VISIBLE);
		customTextViewLayoutSelect.addLabelWithId("5HZ", 200);

		customTextViewLayoutSelect.selectById(SystemConfig.getInstance().getGgaFrequency());

		// 惯导输出频率
		CustomTextViewLayoutSelect ctlsInsFrequency = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.editText_InsFrequency);	
		// Unlike GGA, INS ids are the rate itself in Hz; buildCommandList turns them into a period
		// with 1.0 / rate.
		ctlsInsFrequency.addLabelWithId("1HZ", 1);
		ctlsInsFrequency.addLabelWithId("5HZ", 5);
		ctlsInsFrequency.selectById(SystemConfig.getInstance().getInsFrequency());

		// The INS selector is only made visible in tilt-survey mode and is never hidden here.
		if(DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey)
		{
			ctlsInsFrequency.setVisibility(View.VISIBLE);
		}
	
		// 水平柱
		setCheckedValue(R.id.checkBox_UGypsophila, SystemConfig.getInstance().isEnableUGypsophila());

		//语音
		setCheckedValue(R.id.checkBox_tts, DeviceManager.getInstance().deviceInfo.ttsEnabled);
		if (DeviceManager.getInstance().isTtsSupported()) {
			setViewVisibility(R.id.checkBox_tts, View.VISIBLE);	
		}

		// 共享WIFI
		CustomTextViewLayoutSelect customTextViewLayoutSelectWifi = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_WIFI);
		// Ids come from WifiMode codes, while the listener and isInputValid below test the raw ids
		// 0, 1 and 2.
		customTextViewLayoutSelectWifi.addLabelWithId(getString(R.string.button_close), WifiMode.TYPE_NULL.getCode());
		customTextViewLayoutSelectWifi.addLabelWithId(getString(R.string.string_wifi_mode_master), WifiMode.TYPE_AP.getCode());
		customTextViewLayoutSelectWifi.addLabelWithId(getString(R.string.string_wifi_mode_client), WifiMode.TYPE_CLIENT.getCode());
	
		customTextViewLayoutSelectWifi.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {		
			@Override
			public void onItemSelected(View view, String strLabel, int selectData) {
				// By id: 0 hides the name and password, 1 and 2 show them, and only 2 shows the
				// search button. Choosing 1 fills the name with the station code and clears the
				// password.
				setViewVisibility(R.id.imageView_Select, (selectData == 2) ? View.VISIBLE : View.GONE);	

				setViewVisibility(R.id.linearLayout_Name, selectData == 0 ? View.GONE : View.VISIBLE);

				setViewVisibility(R.id.editText_Password, (selectData == 0) ? View.GONE : View.VISIBLE);	
				if (selectData == 1) {
					setTextValue(R.id.editText_Name, DeviceManager.getInstance().deviceInfo.stationCode);
					setTextValue(R.id.editText_Password, "");
				}
			}
		});

		// The selection, name and password are read from the base server config's protocol, ip and
		// domain fields. buildCommandList compares against the same fields.
		customTextViewLayoutSelectWifi.selectById(DeviceManager.getInstance().rtkConfig.linkSettings.baseSettings.serverConfig.protocol.getCode());
		setTextValue(R.id.editText_Name, DeviceManager.getInstance().rtkConfig.linkSettings.baseSettings.serverConfig.ip);
		setTextValue(R.id.editText_Password, DeviceManager.getInstance().rtkConfig.linkSettings.baseSettings.serverConfig.domain);			
		if (DeviceManager.getInstance().isWifiSupported()) {
			customTextViewLayoutSelectWifi.setVisibility(View.VISIBLE);
		}

		// Opens the WIFI search screen with request code 1180. onActivityResult puts the returned
		// name into the name field.
		setClickListener(R.id.imageView_Select, new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), WifiSearchActivity.class);
				getActivity().startActivityForResult(intent, 1180);
			}
		});
	}

	@Override
	public void setInputView(CustomInputView customInputView) {
		super.setInputView(customInputView);
		
		// Binds both WIFI text fields to the given input view after the base class has handled it.
		bindInputView(R.id.editText_Name, customInputView);
		bindInputView(R.id.editText_Password, customInputView);
	}


	@Override
	public boolean isInputValid() {
		CustomTextViewLayoutSelect customTextViewLayoutSelectWifi = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_WIFI);
		int wifiMode = customTextViewLayoutSelectWifi.getSelectedId();

		String strPassword = getTextValue(R.id.editText_Password);

		// Only mode id 2 checks the password. An empty one passes, "abc" fails and shows an error,
		// and eight or more characters pass.
		if (wifiMode == 2 && !strPassword.isEmpty() && strPassword.length() < 8) {
			resetField(R.string.string_password_error);
			return false;
		}

		return true;
	}

	// 建立參數配置指令完整列表
	@Override
	public ArrayList<CommandItem> buildCommandList() {
		// update_y0001 tracks a GGA change and update_y0002 an INS change; each gates one LOG
		// command.
		boolean update_y0001 = false;
		boolean update_y0002 = false;
		
		CustomTextViewLayoutSelect customTextViewLayoutSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.editText_GGAFrequency);
		if (SystemConfig.getInstance().getGgaFrequency() != customTextViewLayoutSelect.getSelectedId()) {
			update_y0001 = true;
			SystemConfig.getInstance().setGgaFrequency(customTextViewLayoutSelect.getSelectedId());
		}
		
		// 惯导输出频率
		CustomTextViewLayoutSelect ctlsInsFrequency = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.editText_InsFrequency);	
		if (SystemConfig.getInstance().getInsFrequency() != ctlsInsFrequency.getSelectedId()) {
			SystemConfig.getInstance().setInsFrequency(ctlsInsFrequency.getSelectedId());
			update_y0002 = true;
		}

		// Saved before any command is built, so the new rates stay stored whatever happens to the
		// commands later.
		SystemConfig.getInstance().saveConfig();

		ArrayList<CommandItem> commandItemList = new ArrayList<CommandItem>();

		if (update_y0001) {
			CommandItem commandItem = new CommandItem();
			// Sends the interval in seconds: id 200 gives 200 / 1000.0 = 0.2, formatted by
			// formatDoubleAuto. The reply must echo the command as #<command>,OK.
			commandItem.command = TextUtil.format2("LOG,BESTPOS,ONTIME,%s", TextUtil.formatDoubleAuto(SystemConfig.getInstance().getGgaFrequency() / 1000.0, true));
			commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
			commandItem.timeout = 3;
			commandItem.retryCount = 5;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
			commandItemList.add(commandItem);
		}

		if (update_y0002) {
			CommandItem commandItem = new CommandItem();
			// A rate of 5 Hz gives 1.0 / 5 = 0.2 seconds between INS outputs.
			commandItem.command = "LOG,INS.NAVI,ONTIME," + TextUtil.formatDoubleAuto(1.0 / SystemConfig.getInstance().getInsFrequency(), true);
			commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
			commandItem.retryCount = 3;
			commandItem.timeout = 5;
			commandItem.description = AppHelper.getStringById(R.string.command_function_sensor_setting);
			commandItemList.add(commandItem);
		}

		// Compares with the device state whatever TTS support is reported. A change queues
		// SET,VOICE and then GET,VOICE, whose reply is matched on the #GET,VOICE prefix.
		if(DeviceManager.getInstance().deviceInfo.ttsEnabled != getCheckedValue(R.id.checkBox_tts))
		{	
			CommandItem commandItem = new CommandItem();
			commandItem.command = "SET,VOICE," + (getCheckedValue(R.id.checkBox_tts) ? "ENABLE" : "DISABLE");
			commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
			commandItem.retryCount = 3;
			commandItem.timeout = 5;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_tts);
			commandItemList.add(commandItem);	

			CommandItem commandItem2 = new CommandItem();
			commandItem2.command = "GET,VOICE";
			commandItem2.response = TextUtil.format2("#%s", commandItem2.command);
			commandItem2.retryCount = 3;
			commandItem2.timeout = 5;
			commandItem2.description = AppHelper.getStringById(R.string.command_function_set_tts);
			commandItemList.add(commandItem2);	
		}

		// 共享Wifi
		///STATION: 节点模式; /AP: 值阳模式; /DISABLE:关闭
		CustomTextViewLayoutSelect customTextViewLayoutSelectWifi = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_WIFI);
		// Maps the selection to the device keyword. Any mode other than AP or CLIENT, TYPE_NULL
		// included, sends DISABLE.
		WifiMode wifiMode = WifiMode.fromCode(customTextViewLayoutSelectWifi.getSelectedId());
		String strWifiMode = "DISABLE";
		if (wifiMode == WifiMode.TYPE_AP) {
			strWifiMode = "AP";
		}
		else if (wifiMode == WifiMode.TYPE_CLIENT) {
			strWifiMode = "STATION";
		}

		// Sent when the mode changes. When WIFI is not off, it is also sent when the name or
		// password differs, including a change in letter case alone.
		if (customTextViewLayoutSelectWifi.getSelectedId() != DeviceManager.getInstance().rtkConfig.linkSettings.baseSettings.serverConfig.protocol.getCode() 
		|| (wifiMode != WifiMode.TYPE_NULL 
		&& (!getTextValue(R.id.editText_Name).equals(DeviceManager.getInstance().rtkConfig.linkSettings.baseSettings.serverConfig.ip) 
		|| !getTextValue(R.id.editText_Password).equals(DeviceManager.getInstance().rtkConfig.linkSettings.baseSettings.serverConfig.domain)))) 
		{
			CommandItem commandItem = new CommandItem();
			// For example, client mode with name Field and password 12345678 gives
			// SET,WLAN0,STATION,Field,12345678, while DISABLE carries no name or password.
			// GET,WLAN0 follows to read the result back.
			commandItem.command = TextUtil.format2("SET,WLAN0,%s", strWifiMode) 
			+ (wifiMode != WifiMode.TYPE_NULL ? TextUtil.format2(",%s,%s", getTextValue(R.id.editText_Name), getTextValue(R.id.editText_Password)) : "");
			commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
			commandItem.retryCount = 3;
			commandItem.timeout = 9;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_wifi);
			commandItemList.add(commandItem);	

			CommandItem commandItem2 = new CommandItem();
			commandItem2.command = "GET,WLAN0";
			commandItem2.response = TextUtil.format2("#%s", commandItem2.command);
			commandItem2.retryCount = 3;
			commandItem2.timeout = 5;
			commandItem2.description = AppHelper.getStringById(R.string.command_function_set_wifi);
			commandItemList.add(commandItem2);	
		}

		// Stored and saved at once, separately from the earlier save. Enabling the option queues
		// UNLOG,SAU and disabling it queues LOG,SAU,ONTIME,1.
		if (getCheckedValue(R.id.checkBox_UGypsophila) != SystemConfig.getInstance().isEnableUGypsophila()) {
			SystemConfig.getInstance().setEnableUGypsophila(getCheckedValue(R.id.checkBox_UGypsophila));
			SystemConfig.getInstance().saveConfig();
			if (SystemConfig.getInstance().isEnableUGypsophila()) {
				CommandItem commandItem = new CommandItem();
				commandItem.command = "UNLOG,SAU";
				commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
				commandItem.timeout = 3;
				commandItem.retryCount = 9;
				commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
				commandItemList.add(commandItem);
			}
			else
			{
				CommandItem commandItem = new CommandItem();
				commandItem.command = "LOG,SAU,ONTIME,1";
				commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
				commandItem.timeout = 3;
				commandItem.retryCount = 9;
				commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
				commandItemList.add(commandItem);	
			}
		}

		return commandItemList;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	 	super.onActivityResult(requestCode, resultCode, data);

		// Masks to the low 16 bits, so 1180 still matches when upper bits are set in the delivered
		// request code. A null result leaves the name unchanged.
		if ((requestCode & 0xFFFF) == 1180 && data != null) {
			setTextValue(R.id.editText_Name, data.getStringExtra("WifiName"));
		}
	}
	

	// 创建Fragment显示的View
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// Returns the cached view, so the widgets are filled and bound only once per fragment
		// instance.
		if (rootView != null) {
			return rootView;
		}

		rootView = inflater.inflate(R.layout.layout_device_setting_basic_info_zx, container, false);	
		initSettingViews();

		// Binding comes after initSettingViews, once rootView holds the name and password fields.
		setInputView(inputView);

		return rootView;
	}
	
}
