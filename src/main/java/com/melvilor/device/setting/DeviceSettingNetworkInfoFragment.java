package com.melvilor.device.setting;

import com.melvilor.base.CommonV4Fragment;
import com.melvilor.device.command.CommandItem;

import java.util.ArrayList;

/**
 * The network tab of the receiver settings: a page that checks its input and builds the commands
 * that apply it.
 */
public abstract class DeviceSettingNetworkInfoFragment extends CommonV4Fragment
{
	public abstract ArrayList<CommandItem> buildCommandList();
}
