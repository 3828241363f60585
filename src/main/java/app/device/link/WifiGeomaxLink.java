/*
 * TCP link with a default host and port 8080. setSource replaces the host with the whole unsplit
 * value, and getSource returns it, while the port stays 8080.
 */
package app.device.link;

import com.melvilor.device.command.DeviceLinkType;

public class WifiGeomaxLink extends TcpLink
{
	public WifiGeomaxLink()
	{
		host = "192.168.43.1";
		port = 8080;
	}

	@Override
	public String getSource()
	{
		return host;
	}

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.WIFI_GEOMAX;
	}
	
	@Override
	public boolean setSource(String value)
	{
		this.host = value;
		
		return true;
	}
	
	@Override
	protected	boolean shouldResolveHost()
	{
		return false;
	}
}
