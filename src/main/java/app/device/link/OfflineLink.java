package app.device.link;

import com.melvilor.device.command.DeviceLinkType;

/**
 * No transport behind it: open always succeeds at once, close reports loss, writes always fail,
 * and every config is rejected.
 */
public class OfflineLink extends DataLink
{

	@Override
	public void open()
	{
		if (null != this.statusListener)
			this.statusListener.onResult(true);
	}

	@Override
	public void close()
	{
		if (null != this.statusListener)
			this.statusListener.onConnectionLost();
	}

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.OFFLINE;
	}

	@Override
	public String getAddress()
	{
		return "";
	}

	@Override
	public boolean parseConfig(String address)
	{
		return false;
	}

	@Override
	public boolean writeBytes(int len, byte[] data)
	{
		return false;
	}
}
