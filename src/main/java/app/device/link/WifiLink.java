/*
 * TCP link that opens only while the device is joined to the stored Wi-Fi network; otherwise
 * open() reports notifyStatus(false) without touching TCP. setSource keeps the first '|' field as
 * the SSID and sets a fixed host, using the port of the current device type from
 * DeviceLinkManager.
 */
package app.device.link;

import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.connect.WifiConnectHelper;

public class WifiLink extends TcpLink
{
	protected String		ssid = "";

	public WifiLink()
	{
	}

	@Override
	public void open()
	{
		if (!WifiConnectHelper.isConnectedTo(ssid))
		{
			notifyStatus(false);
			return;
		}
		
		super.open();
	}

	@Override
	public String getSource()
	{
		return ssid;
	}

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.WIFI;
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
		
		host = "192.168.10.1";
		port = DeviceLinkManager.getInstance().getDeviceTypeValue().getPort();
		
		return true;
	}

	@Override
	protected	boolean shouldResolveHost()
	{
		return false;
	}
}
