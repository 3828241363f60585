package app.device.link;

import com.melvilor.device.command.DeviceLinkType;

public class WifiAlphaLink extends WifiLink
{
	public WifiAlphaLink()
	{
	}
	
	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.WIFI_ALPHA;
	}
		
	@Override
	public boolean setSource(String value)
	{
		String[] subStringArray = value.split("\\|");
		//设备名称
		if(subStringArray != null && subStringArray.length >= 1)
		{
			ssid = subStringArray[0];
		}
		
		// The address and port are fixed; only the first source field, the SSID, is taken from
		// value.
		host = "192.168.188.1";
		port = 23456;
		
		return true;
	}
}
