/*
 * Hands the Wi-Fi connection to the QxDeviceManager SDK. open() builds a WifiOption from the
 * stored SSID, a fixed IP and port, and the controller's Wi-Fi device type, then passes it to the
 * SDK's send handler. close() passes null to the same call. No bytes can be written through this
 * link.
 */
package app.device.link;

import com.qx.wz.device.QxDeviceManager;
import com.qx.wz.device.bean.WifiOption;
import com.qx.wz.device.util.ControllerModel;
import com.melvilor.device.command.DeviceLinkType;

public class QxWzSdkLink extends DataLink
{
	private String ssid = "";

	public QxWzSdkLink()
	{
	}
	
	@Override
	public void open()
	{
		if(ssid.isEmpty())
		{
			return;
		}
		
		WifiOption wifiOption = new WifiOption();
		wifiOption.setIp("1.1.1.1");
		wifiOption.setPort(15158);
		wifiOption.setSsid(ssid);
		wifiOption.setDeviceType(ControllerModel.getWifiDeviceType());
		QxDeviceManager.getInstance().getSendHandler().switchToWifiConnent(wifiOption);
	}
	
	@Override
	public void close()
	{
		QxDeviceManager.getInstance().getSendHandler().switchToWifiConnent(null);
	}

	@Override
	public String getSource()
	{
		return ssid;
	}

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.WIFI_QXWZ_SDK;
	}
	
	@Override
	public boolean writeBytes(int length, byte[] bytes)
	{
		return false;
	}
	
	@Override
	public boolean setSource(String value)
	{
		// Only the first '|' field is kept, so "Rover|x" sets ssid to "Rover".
		String[] subStringArray = value.split("\\|");
		//设备名称
		if(subStringArray != null && subStringArray.length >= 1)
		{
			ssid = subStringArray[0];
		}
		
		return true;
	}
}
