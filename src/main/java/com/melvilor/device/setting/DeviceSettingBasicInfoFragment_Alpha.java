/*
 * Alpha variant of the basic settings page, with its own layout holding a GGA-rate selector, a USB
 * channel selector and an IMU reliability selector. onCreateView builds these views once and then
 * queries the device for both current values. onCommandResponse parses replies of the form
 * field,GET,key,OK,value and selects the matching entry. buildCommandList sends a BESTNAVB rate
 * command only when the GGA period changed, but always sends the USB channel and IMU reliability
 * settings.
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
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class DeviceSettingBasicInfoFragment_Alpha extends DeviceSettingBasicInfoFragment
{
	@Nullable
	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			@Nullable
			ViewGroup container, 
			Bundle savedInstanceState) 
	{
		if(rootView != null)
		{
			return rootView;
		}
		
		// The parent's initSettingViews is private, so this class's own private initSettingViews
		// is the one called.
		this.rootView = inflater.inflate(R.layout.layout_device_setting_basic_info_alpha, container, false);
		
		initSettingViews();
		
		// The queries go out after the views exist, so onCommandResponse has selectors to update;
		// both travel in one write, separated by CRLF.
		DeviceLinkManager.getInstance().sendCommand("GET,DEVICE.USB.CHANNEL\r\nGET,IMU.RELIABILITY\r\n");
		
		return rootView;
	}
	
	/**
	 * Unlike the parent, offers 10HZ with no command-type checks and no solution, INS or toggle
	 * controls.
	 */
	private void initSettingViews()
	{
		CustomTextViewLayoutSelect ecSelectGGA = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.editText_GGAFrequency);
		ecSelectGGA.addLabelWithId("1HZ", 1000);
		ecSelectGGA.setVisibility(View.VISIBLE);
		ecSelectGGA.addLabelWithId("2HZ", 500);
		ecSelectGGA.addLabelWithId("5HZ", 200);
		ecSelectGGA.addLabelWithId("10HZ", 100);
		ecSelectGGA.selectById(SystemConfig.getInstance().getGgaFrequency());
		
		CustomTextViewLayoutSelect usbChannelSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.editText_UsbChannel);
		usbChannelSelect.addLabel(getString(R.string.string_device_linker_type_usb));
		usbChannelSelect.addLabel(getString(R.string.string_device_linker_type_serial_port));
		// Starts at id 0 until the device's reply overrides it.
		usbChannelSelect.selectById(0);

		CustomTextViewLayoutSelect insAccSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.editText_InsAccuracy);
		// Reliability ids 1, 4 and 7 are sent verbatim; 4 (medium) is shown until the device
		// answers.
		insAccSelect.addLabelWithId(getString(R.string.string_power_low), 1);
		insAccSelect.addLabelWithId(getString(R.string.string_power_medium), 4);
		insAccSelect.addLabelWithId(getString(R.string.string_power_high), 7);
		insAccSelect.selectById(4);
	}

	@Override
	public ArrayList<CommandItem> buildCommandList()
	{
		ArrayList<CommandItem> commandItemList = new ArrayList<CommandItem>();

		boolean bFrequencyGGAChange = false;
		CommandItem commandItem = null;
		
		CustomTextViewLayoutSelect ecSelectGGA = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.editText_GGAFrequency);
		// The new period is saved immediately, before any command is sent.
		if (SystemConfig.getInstance().getGgaFrequency() != ecSelectGGA.getSelectedId())
		{
			SystemConfig.getInstance().setGgaFrequency(ecSelectGGA.getSelectedId());
			SystemConfig.getInstance().saveConfig();
			bFrequencyGGAChange = true;
		}
		
		// 设置串口功能
		CustomTextViewLayoutSelect usbChannelSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.editText_UsbChannel);
		
		if (bFrequencyGGAChange)
		{
			// 发送更新频率
			commandItem = new CommandItem();
						
			// The assignment inside the argument sets command first, then response wraps it.
			// Integer division turns the period back into a rate: 200 ms gives 5, so
			// "LOG,BESTNAVB,ONTIME,5HZ" expects "@GNSS,LOG,BESTNAVB,ONTIME,5HZ,OK".
			commandItem.response = TextUtil.format2("@GNSS,%s,OK", 
					commandItem.command = TextUtil.format2("LOG,BESTNAVB,ONTIME,%dHZ", 1000/SystemConfig.getInstance().getGgaFrequency()));
			commandItem.retryCount = 3;
			commandItem.timeout = 5;

			commandItem.description = AppHelper.getStringById(R.string.title_setting);
			
			commandItemList.add(commandItem);
		}
		
		// Sent on every build, changed or not; id 1 yields "SET,DEVICE.USB.CHANNEL,1".
		commandItem = new CommandItem();
		
		commandItem.response = TextUtil.format2("@GNSS,%s,OK", 
				commandItem.command = TextUtil.format2("SET,DEVICE.USB.CHANNEL,%d", usbChannelSelect.getSelectedId()));
		commandItem.retryCount = 3;
		commandItem.timeout = 5;
		commandItem.description = AppHelper.getStringById(R.string.title_setting);
		commandItemList.add(commandItem);
		
		CustomTextViewLayoutSelect insAccSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.editText_InsAccuracy);
		
		commandItem = new CommandItem();
		
		commandItem.response = TextUtil.format2("@GNSS,%s,OK", 
				commandItem.command = TextUtil.format2("SET,IMU.RELIABILITY,%d", insAccSelect.getSelectedId()));
		commandItem.retryCount = 3;
		commandItem.timeout = 5;
		commandItem.description = AppHelper.getStringById(R.string.title_setting);

		commandItemList.add(commandItem);
		
		return commandItemList;
	}

	@Override
	public void onCommandResponse(String strResponse)
	{
		// Replies are ignored while no view has been inflated.
		if(rootView == null)
			return;
		StringSplitter sstr = new StringSplitter();
		sstr.split(strResponse, ",");
		
		// Expects comma fields with "GET" at index 1, the key at 2, "OK" at 3 and the integer
		// value at 4; "...,GET,IMU.RELIABILITY,OK,7" selects high.
		if(sstr.getString(1).equals("GET")
				&& sstr.getString(3).equals("OK"))
		{
			String strCommand = sstr.getString(2);
			if(strCommand.equals("DEVICE.USB.CHANNEL"))
			{
				CustomTextViewLayoutSelect usbChannelSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.editText_UsbChannel);
				usbChannelSelect.selectById(sstr.getInt(4));
			}
			else if(strCommand.equals("IMU.RELIABILITY"))
			{
				CustomTextViewLayoutSelect insAccSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.editText_InsAccuracy);
				insAccSelect.selectById(sstr.getInt(4));
			}
		}

	}
		
	@Override
	public boolean isInputValid()
	{
		return true;
	}
}
