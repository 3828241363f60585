/*
 * Plain SerialLink reporting type COM_UBLOX_8P; its device and baud rate come from setSource, with
 * the baud at 57600 until then.
 */
package app.device.link;

import com.melvilor.device.command.DeviceLinkType;

public class UbloxSerialLink extends SerialLink
{
	public UbloxSerialLink()
	{
	}
	
	@Override
	public void close()
	{
		super.close();
	}

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.COM_UBLOX_8P;
	}
	
	@Override
	protected void openPort()
	{
		super.openPort();
		
		isConnected();
	}
}
