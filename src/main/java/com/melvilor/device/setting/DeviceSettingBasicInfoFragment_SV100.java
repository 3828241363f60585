/*
 * Shows a WIFI enable checkbox and an IP address field for one receiver family and turns them into
 * a binary device command. initSettingViews ties the address field's visibility to the checkbox,
 * and setInputView binds that field to the shared input view. buildCommandList packs the checkbox
 * and address into a payload, followed by a second query command. Nothing is built when the device
 * does not support WIFI.
 */
package com.melvilor.device.setting;

import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.device.command.CommandBuilder;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceManager;

import java.util.ArrayList;

public class DeviceSettingBasicInfoFragment_SV100 extends DeviceSettingBasicInfoFragment 
{	
	private void initSettingViews() {
		// WIFI
		CustomCheckButton customCheckButton = (CustomCheckButton) rootView.findViewById(R.id.checkBox_wifi);
		// Attached before the stored state is applied. It shows the address field only while WIFI
		// is checked.
		customCheckButton.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(Button buttonView, boolean isChecked) {
				setViewVisibility(R.id.editText_Address, isChecked ? View.VISIBLE : View.GONE);
			}
		});

		setViewVisibility(R.id.checkBox_wifi, DeviceManager.getInstance().isWifiSupported() ? View.VISIBLE : View.GONE);
		setCheckedValue(R.id.checkBox_wifi, DeviceManager.getInstance().deviceInfo.wifiEnabled);

		setTextValue(R.id.editText_Address, DeviceManager.getInstance().deviceInfo.wifiAddress);

		CustomEditTextLayout customEditTextLayout = (CustomEditTextLayout) rootView.findViewById(R.id.editText_Address);
		// Restricts typing to digits and dots; the number of parts and their ranges are not
		// checked here.
		customEditTextLayout.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
	}

	@Override
	public void setInputView(CustomInputView customInputView) {
		super.setInputView(customInputView);

		bindInputView(R.id.editText_Address, customInputView);
	}
	
	@Override
	public ArrayList<CommandItem> buildCommandList() {
		ArrayList<CommandItem> commandItemList = new ArrayList<CommandItem>();

		if (DeviceManager.getInstance().isWifiSupported()) {
			// Payload layout: byte 0 is 1 for enabled and 0 for disabled, bytes 1 to 4 hold the
			// address octets, and bytes 5 to 7 stay zero.
			byte[] data = new byte[8];
			data[0] = getCheckedValue(R.id.checkBox_wifi) ? (byte) 1 : 0;
			
			StringSplitter stringSplitter = new StringSplitter();
			
			// Splits on a literal dot, because the argument is a regular expression. Any count
			// other than four parts leaves the address as 0.0.0.0.
			int count = stringSplitter.split(getTextValue(R.id.editText_Address), "\\.");
			int ip1 = 0;
			int ip2 = 0;
			int ip3 = 0;
			int ip4 = 0;
			// A part that is not an integer, such as the empty one in "192..1.2", also resets
			// every octet to zero.
			try {
				if (count == 4) {
					ip1 = Integer.parseInt(stringSplitter.getString(0));
					ip2 = Integer.parseInt(stringSplitter.getString(1));
					ip3 = Integer.parseInt(stringSplitter.getString(2));
					ip4 = Integer.parseInt(stringSplitter.getString(3));	
				}				
			} catch (Exception e) {
				// 地址无效时全部置零
				ip1 = 0;
				ip2 = 0;
				ip3 = 0;
				ip4 = 0;
			}

			data[1] = (byte) ip1;
			data[2] = (byte) ip2;
			data[3] = (byte) ip3;
			data[4] = (byte) ip4;
			
			CommandItem commandItem = new CommandItem();
			commandItem.command = CommandBuilder.createItem((short) 40, data, 2, 0);
			commandItem.response = "@GECN15;";
			commandItem.retryCount = 3;
			commandItem.timeout = 9;
			commandItem.description = AppHelper.getStringById(R.string.string_device_param);
			commandItemList.add(commandItem);
			
			// The second command uses the same code with a two-byte zero payload and different
			// trailing arguments. It is queued after the settings command.
			data = new byte[2];
			data[0] = 0;
			
			CommandItem commandItemGetAll = new CommandItem();
			commandItemGetAll.command = CommandBuilder.createItem((short) 40, data, 0, 0);
			commandItemGetAll.response = "@GECN28;";
			commandItemGetAll.retryCount = 3;
			commandItemGetAll.timeout = 9;
			commandItemGetAll.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
			commandItemList.add(commandItemGetAll);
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

		rootView = inflater.inflate(R.layout.layout_device_setting_basic_info_sv100, container, false);
		initSettingViews();

		setInputView(inputView);

		return rootView;
	}


	/**
	 * Always returns true, so an unparsable address is not rejected here and is sent as 0.0.0.0.
	 */
	@Override
	public boolean isInputValid() {

		return true;
	}

}
