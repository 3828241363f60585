/*
 * Second DeviceConnectConfig singleton that keeps its settings in ConfigAssistDeviceConnect.ini
 * and reports priority 1; getInstance creates and loads it on first use.
 */
package com.melvilor.software.settings;

public class AssistDeviceConnectConfig extends DeviceConnectConfig
{
	private static AssistDeviceConnectConfig	instance;

	public static AssistDeviceConnectConfig getInstance()
	{
		if (instance == null)
		{
			instance = new AssistDeviceConnectConfig();
			instance.load();
		}

		return instance;
	}

	@Override
	protected String getConfigFileName()
	{
		return "ConfigAssistDeviceConnect.ini";
	}

	@Override
	public int getPriority()
	{
		// 辅助设备
		return 1;
	}
}
