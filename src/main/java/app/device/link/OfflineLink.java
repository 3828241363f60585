/*
 * A link with no transport. open reports success at once, close reports a lost connection, and
 * writes and source changes are refused by returning false.
 */
package app.device.link;

import com.melvilor.device.command.DeviceLinkType;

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
	public String getSource()
	{
		return "";
	}

	@Override
	public boolean setSource(String address)
	{
		return false;
	}

	@Override
	public boolean writeBytes(int len, byte[] data)
	{
		return false;
	}
}
