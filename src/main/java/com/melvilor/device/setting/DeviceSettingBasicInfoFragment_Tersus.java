/*
 * Offers an RTK solution-type selector, a device WIFI access-point toggle and a device log-dump
 * toggle for one receiver family, each mapped to a text command. onCreateView fills the widgets
 * and sends a wificfg query for the current WIFI mode. The reply arrives through
 * onCommandResponse, which reveals and sets the WIFI checkbox. buildCommandList then turns the
 * widgets into commands, sending the WIFI and log commands only when they change.
 */
package com.melvilor.device.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;

import java.util.ArrayList;

public class DeviceSettingBasicInfoFragment_Tersus extends DeviceSettingBasicInfoFragment 
{	
	/**
	 * Static, so the last requested log-dump state is shared by every instance and outlives this
	 * fragment. It is not read back from the device.
	 */
	private static boolean	debugEnabled = false;
	
	/**
	 * The WIFI AP state last reported by the device in a #wificfg reply; it stays false until one
	 * arrives.
	 */
	private boolean	wifiApEnabled = false;
	
	private void initSettingViews() {
		// 解算类型
		CustomTextViewLayoutSelect customTextViewLayoutSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_SolutionType);
		// Ids 0, 1 and 2 are the values sent in the rtkqual command.
		customTextViewLayoutSelect.addLabelWithId(AppHelper.getStringById(R.string.string_solution_type_rapid_fix), 0);
		customTextViewLayoutSelect.addLabelWithId(AppHelper.getStringById(R.string.string_solution_type_extreme_reliable), 1);
		customTextViewLayoutSelect.addLabelWithId(AppHelper.getStringById(R.string.string_solution_type_balance), 2);
		customTextViewLayoutSelect.selectById(DeviceManager.getInstance().getRtkQuality());

		DeviceManager.getInstance().getRtkQuality();

		setCheckedValue(R.id.checkBox_DeviceDebug, debugEnabled);
	}
	
	@Override
	public ArrayList<CommandItem> buildCommandList() {
		ArrayList<CommandItem> commandItemList = new ArrayList<CommandItem>();
		
		// 解算类型
		if (DeviceManager.getInstance().getRtkQuality() >= 0) {
			CustomTextViewLayoutSelect customTextViewLayoutSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_SolutionType);

			CommandItem commandItem = new CommandItem();
			commandItem.command = TextUtil.format2("rtkqual %d", customTextViewLayoutSelect.getSelectedId());
			commandItem.response = "#rtkqual";
			commandItem.retryCount = 2;
			commandItem.timeout = -1;
			commandItem.description = AppHelper.getStringById(R.string.command_function_solving_setting);
			commandItemList.add(commandItem);					
		}
		
		// WIFI
		CustomCheckButton ctcbWifi = (CustomCheckButton) rootView.findViewById(R.id.checkBox_wifi);
		// The checkbox becomes visible only after a non-error #wificfg reply, so without one no
		// WIFI command is sent.
		if (ctcbWifi.getVisibility() == View.VISIBLE && wifiApEnabled != ctcbWifi.isChecked()) {
			CommandItem commandItem = new CommandItem();
			commandItem.command = TextUtil.format2("wificfg %s", ctcbWifi.isChecked() ? "ap" : "off");
			commandItem.response = "#wificfg";
			commandItem.retryCount = 2;
			commandItem.timeout = -1;
			commandItem.description = AppHelper.getStringById(R.string.string_device_setting);
			commandItemList.add(commandItem);
		}
		
		// 设备日志输出
		if (debugEnabled != getCheckedValue(R.id.checkBox_DeviceDebug)) {
			// Updated as soon as the command is queued, before any reply, so the next apply
			// compares against the new value.
			debugEnabled = getCheckedValue(R.id.checkBox_DeviceDebug);
			CommandItem commandItem = new CommandItem();
			commandItem.command = getCheckedValue(R.id.checkBox_DeviceDebug) ? "logdump all on" : "logdump none";
			commandItem.response = "#logdump";
			commandItem.retryCount = 3;
			commandItem.timeout = 5;
			commandItem.description = AppHelper.getStringById(R.string.string_device_setting);
			commandItemList.add(commandItem);
		}		

		return commandItemList;
	}

	// 创建Fragment显示的View
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		if (rootView != null) {
			return rootView;
		}
		
		rootView = inflater.inflate(R.layout.layout_device_setting_basic_info_tersus, container, false);	
		initSettingViews();

		// 获取AP状态
		DeviceLinkManager.getInstance().sendCommand("wificfg\r\n");
		
		return rootView;
	}
	
	@Override
	public void onCommandResponse(String strResponse) {
		// Ignores replies while no view is inflated, since the widgets used below would not exist.
		if (rootView == null) {
			return;
		}
		
		StringSplitter stringSplitter = new StringSplitter();
		stringSplitter.split(strResponse, ",");

		// "#wificfg,ap" shows and checks the box, "#wificfg,off" shows it unchecked, and
		// "#wificfg,error" changes nothing. The tag match ignores case but the mode match does
		// not, so only lowercase "ap" counts as AP mode.
		if (stringSplitter.getString(0).equalsIgnoreCase("#wificfg")) {
			if (!stringSplitter.getString(1).equalsIgnoreCase("error")) {
				boolean apMode = stringSplitter.getString(1).equals("ap");
				setViewVisibility(R.id.checkBox_wifi, View.VISIBLE);
				wifiApEnabled = apMode;
				setCheckedValue(R.id.checkBox_wifi, apMode);
			}
		}
	}
}
