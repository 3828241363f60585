package app.device.link;

import com.melvilor.device.command.DeviceLinkType;

public class WifiZxLink extends WifiLink
{
	public WifiZxLink()
	{
	}
	
	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.WIFI_ZX;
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
		host = "10.10.10.10";
		port = 8200;
		
		return true;
	}
}
