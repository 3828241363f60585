/*
 * Adds a vertical-angle-mode selector to the base device settings page for a total station. When
 * the page is inflated, the selector is filled from SystemConfig. It is hidden when a device is
 * connected and does not use DMS angles. buildCommandList saves the chosen mode to SystemConfig
 * and returns the device commands to send. Only the GeoMax command type gets a command; every
 * other type gets an empty list.
 */
package com.melvilor.device.tps.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.TextUtil;
import com.melvilor.base.AppHelper;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.setting.DeviceSettingBasicInfoFragment;
import com.melvilor.device.tps.command.TpsDeviceCommand;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.software.settings.SystemConfig;

import survey.geometry.AngleMode;

import java.util.ArrayList;

public class TpsDeviceSettingBasicInfoFragment extends DeviceSettingBasicInfoFragment
{
	/**
	 * Needs rootView to be inflated first; onCreateView calls it right after inflating.
	 */
	private void initSettingViews()
	{
		CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) rootView
				.findViewById(R.id.layoutSelect_VerticalAngleMode);
		layoutSelect.addLabelWithId(AngleMode.TYPE_VERTICAL.getDisplayName(), AngleMode.TYPE_VERTICAL.getCode());
		layoutSelect.addLabelWithId(AngleMode.TYPE_HORIZONTAL.getDisplayName(), AngleMode.TYPE_HORIZONTAL.getCode());

		// The selector stays visible while offline, so the mode can still be chosen without a
		// device.
		if (!TpsConnectManager.getInstance().isOffline() //
				&& !TpsDeviceCommand.getInstance().usesDmsAngle())
		{
			layoutSelect.setVisibility(View.GONE);
		}
		// The saved mode is selected even when the selector is hidden, so buildCommandList writes
		// it back unchanged.
		layoutSelect.selectById(SystemConfig.getInstance().getVerticalAngleMode().getCode());
	}

	@Override
	public ArrayList<CommandItem> buildCommandList()
	{
		CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) rootView
				.findViewById(R.id.layoutSelect_VerticalAngleMode);
		// The config is saved before any command is built, so the choice is kept even if the
		// command later fails.
		SystemConfig.getInstance().setVerticalAngleMode(AngleMode.fromCode(layoutSelect.getSelectedId()));
		SystemConfig.getInstance().saveConfig();

		ArrayList<CommandItem> listCommand = new ArrayList<CommandItem>();
		// For any command type other than GeoMax the list stays empty.
		if (TpsDeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TPS_GEOMAX)
		{
			CommandItem command = new CommandItem();
			// Sends 0 for the vertical mode and 1 for every other mode.
			command.command = TextUtil.format2(
					"USER,SETVTY:%d",
					SystemConfig.getInstance().getVerticalAngleMode() == AngleMode.TYPE_VERTICAL ? 0 : 1);
			// The device must reply with this text; the command is tried up to 3 times, with a
			// timeout of 9 in the command's own units.
			command.response = "USER,0,0:0";
			command.retryCount = 3;
			command.timeout = 9;
			command.description = AppHelper
					.getStringById(R.string.command_function_set_data_output);
			listCommand.add(command);
		}

		return listCommand;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
	{
		// The view is reused, so the selector is filled only once and labels are not added twice.
		if (null != rootView)
			return rootView;

		rootView = inflater.inflate(R.layout.layout_device_setting_basic_info_tps, container, false);

		initSettingViews();

		return rootView;
	}

}
