/*
 * Builds the device-settings page for one receiver family. It fills a tilt-mode selector, a GGA
 * rate selector capped by the rover's reported maximum, and TTS, WIFI and network-sharing
 * checkboxes from DeviceManager and SystemConfig. When settings are applied, buildCommandList
 * compares the widgets with the stored values and writes the GGA and INS rates back to
 * SystemConfig. It returns device commands only for the settings that changed, followed by a
 * GETALL query. onCreateView must run first, because both methods read their views from the
 * inflated rootView.
 */
package com.melvilor.device.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class DeviceSettingBasicInfoFragment_GuoQing extends DeviceSettingBasicInfoFragment 
{	
	/**
	 * Fills the widgets from the current state. It runs once per inflated rootView, called from
	 * onCreateView.
	 */
	private void initSettingViews() {
		// 倾斜
		CustomTextViewLayoutSelect customTextViewLayoutSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_TiltSurvey);
		customTextViewLayoutSelect.addLabelWithId(AppHelper.getStringById(R.string.string_disable), SensorMode.MODE_SENSOR_NULL.getValue());
		customTextViewLayoutSelect.addLabelWithId(AppHelper.getStringById(R.string.string_tilt_correction), SensorMode.MODE_SENSOR_INS.getValue());
		// Selects the entry whose id matches the stored sensor mode. Only the disabled and
		// tilt-correction modes are offered.
		customTextViewLayoutSelect.selectById(SystemConfig.getInstance().getCoordinateSensorMode().getValue());

		// GGA 输出频率
		customTextViewLayoutSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.editText_GGAFrequency);
		// Each id is the output interval in milliseconds, 1000 divided by the rate in the label.
		// That id is what SystemConfig stores and what buildCommandList sends.
		customTextViewLayoutSelect.addLabelWithId("1HZ", 1000);
		int ggaFrequency = DeviceManager.getInstance().deviceInfo.roverInfo.maxFrequency;
		// A missing or zero maximum falls back to 5, so the list offers 1, 2 and 5 Hz. A rover
		// reporting 10 gets 1, 2, 5 and 10 Hz, and 20 or more also adds 20 Hz.
		if (ggaFrequency <= 0) {
			ggaFrequency = 5;
		}
		if (ggaFrequency >= 2) {
			customTextViewLayoutSelect.addLabelWithId("2HZ", 500);
		}
		if (ggaFrequency >= 5) {
			customTextViewLayoutSelect.addLabelWithId("5HZ", 200);
		}
		if (ggaFrequency >= 10) {
			customTextViewLayoutSelect.addLabelWithId("10HZ", 100);
		}
		if (ggaFrequency >= 20) {
			customTextViewLayoutSelect.addLabelWithId("20HZ", 50);
		}

		customTextViewLayoutSelect.selectById(SystemConfig.getInstance().getGgaFrequency());

		// Each checkbox gets the device's current state even while hidden. It is only made visible
		// here, when the device reports support, and is never hidden.
		setCheckedValue(R.id.checkBox_tts, DeviceManager.getInstance().deviceInfo.ttsEnabled);
		if (DeviceManager.getInstance().isTtsSupported()) {
			setViewVisibility(R.id.checkBox_tts, View.VISIBLE);	
		}
		
		// WIFI
		setCheckedValue(R.id.checkBox_wifi, DeviceManager.getInstance().deviceInfo.wifiEnabled);
		if (DeviceManager.getInstance().isWifiSupported()) {
			setViewVisibility(R.id.checkBox_wifi, View.VISIBLE);
		}

		// 网络共享
		setCheckedValue(R.id.checkBox_ShareNet, DeviceManager.getInstance().deviceInfo.shareNetEnabled);
		if (DeviceManager.getInstance().isShareNetSupported()) {
			setViewVisibility(R.id.checkBox_ShareNet, View.VISIBLE);
		}
	}
	
	@Override
	public ArrayList<CommandItem> buildCommandList() {
		// Set when the GGA selection differs from SystemConfig. It gates the LOGLIST command
		// below.
		boolean update_y0001 = false;
		
		CustomTextViewLayoutSelect customTextViewLayoutSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.editText_GGAFrequency);
		if (SystemConfig.getInstance().getGgaFrequency() != customTextViewLayoutSelect.getSelectedId()) {
			update_y0001 = true;
			SystemConfig.getInstance().setGgaFrequency(customTextViewLayoutSelect.getSelectedId());
		}
		
		// 惯导输出频率
		CustomTextViewLayoutSelect ctlsInsFrequency = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.editText_InsFrequency);	
		// The INS rate is only saved locally; no device command is built for it in this class.
		if (SystemConfig.getInstance().getInsFrequency() != ctlsInsFrequency.getSelectedId()) {
			SystemConfig.getInstance().setInsFrequency(ctlsInsFrequency.getSelectedId());
		}
		
		// Saving happens before any command is built, so the new rates stay stored whatever
		// happens to the commands later.
		SystemConfig.getInstance().saveConfig();
				
		ArrayList<CommandItem> commandItemList = new ArrayList<CommandItem>();
		
		if (update_y0001) {
			CommandItem commandItem = new CommandItem();
			// The GGA field takes the selected interval id, so 200 for 5 Hz gives GGA:200; the
			// other log entries are fixed. The expected reply echoes the whole command between
			// @GNSS, and ,OK.
			commandItem.command = TextUtil.format2("SET,DEVICE.LOGLIST,GGA:%d|GSA:1000|GSV:5000|ZDA:1000|GST:1000|GLL:0|RMC:0|VTG:1000", SystemConfig.getInstance().getGgaFrequency());
			commandItem.response = TextUtil.format2("@GNSS,%s,OK", commandItem.command);
			commandItem.retryCount = 5;
			commandItem.timeout = 15;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
			commandItemList.add(commandItem);
		}
		
		// Each toggle command is queued only when the device supports the feature and the checkbox
		// differs from the state last read from the device.
		if(DeviceManager.getInstance().isTtsSupported() && getCheckedValue(R.id.checkBox_tts) != DeviceManager.getInstance().deviceInfo.ttsEnabled)
		{
			CommandItem commandItem = new CommandItem();
			commandItem.command = TextUtil.format2("SET,DEVICE.ENABLE_TTS,%s", getCheckedValue(R.id.checkBox_tts) ? "YES" : "NO");
			commandItem.response = TextUtil.format2("@GNSS,%s,OK", commandItem.command);
			commandItem.retryCount = 3;
			commandItem.timeout = 5;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_tts);
			commandItemList.add(commandItem);					
		}
		
		if(DeviceManager.getInstance().isWifiSupported() && DeviceManager.getInstance().deviceInfo.wifiEnabled != getCheckedValue(R.id.checkBox_wifi))
		{
			CommandItem commandItem = new CommandItem();
			commandItem.command = TextUtil.format2("SET,DEVICE.ENABLE_WIFI,%s", getCheckedValue(R.id.checkBox_wifi) ? "YES" : "NO");
			commandItem.response = TextUtil.format2("@GNSS,%s,OK", commandItem.command);
			commandItem.retryCount = 3;
			commandItem.timeout = 5;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_wifi);
			commandItemList.add(commandItem);					
		}
		
		if(DeviceManager.getInstance().isShareNetSupported() && DeviceManager.getInstance().deviceInfo.shareNetEnabled != getCheckedValue(R.id.checkBox_ShareNet))
		{
			CommandItem commandItem = new CommandItem();
			commandItem.command = TextUtil.format2("SET,NETWORK.SHARE_NET,%s", getCheckedValue(R.id.checkBox_ShareNet) ? "YES" : "NO");
			commandItem.response = TextUtil.format2("@GNSS,%s,OK", commandItem.command);
			commandItem.retryCount = 3;
			commandItem.timeout = 5;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_network_param);
			commandItemList.add(commandItem);					
		}
		
		// Any queued change is followed by GETALL, so a non-empty list always ends with it. A page
		// with no changes returns an empty list.
		if (commandItemList.size() > 0) {
			CommandItem commandItem = new CommandItem();
			commandItem.command = "GETALL";
			commandItem.response = "@GNSS,GET,DEVICE.CUR_DATALINK";
			commandItem.retryCount = 5;
			commandItem.timeout = -1;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
			commandItemList.add(commandItem);
		}
		
		return commandItemList;
	}
	
	// 创建Fragment显示的View
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// Reuses the existing view, so initSettingViews runs only once per fragment instance
		// rather than on each view recreation.
		if (rootView != null) {
			return rootView;
		}

		rootView = inflater.inflate(R.layout.layout_device_setting_basic_info_guoqing, container, false);
		initSettingViews();

		return rootView;
	}	
}
