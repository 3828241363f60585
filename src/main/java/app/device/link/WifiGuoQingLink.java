package app.device.link;

import com.melvilor.device.command.DeviceLinkType;

public class WifiGuoQingLink extends WifiLink
{
	public WifiGuoQingLink()
	{
	}

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.WIFI_GuoQing;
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
		host = "192.168.10.1";
		port = 8001;
		
		return true;
	}
}
