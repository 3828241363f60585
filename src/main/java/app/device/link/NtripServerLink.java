/*
 * An NTRIP server link that pushes data to a caster. After the socket connects, it sends a SOURCE
 * request with the password and mount point and treats a 200 OK in the reply as acceptance. From
 * then on, received bytes go to dataConsumer. Until then, a reply line without the match closes
 * the link and reports failure.
 */
package app.device.link;

import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceLinkType;

public class NtripServerLink extends SocketLink
{
	protected String mountPoint   = "";
	protected String password     = "";
	/**
	 * Set only when 200 OK is seen. onClosed reports a lost connection only if it was set, so a
	 * rejected attempt gives onResult(false) alone.
	 */
	protected boolean connected   = false;
	private ByteQueue buffer = new ByteQueue();

	@Override
	protected int getDefaultPort()
	{
		return 0;
	}

	@Override
	protected void sendRequest(boolean connected)
	{
		if (connected)
		{
			// The parameter shadows this field, so the field is reset explicitly for the new
			// attempt.
			this.connected = false;
			byte[] buf = String.format("SOURCE %s /%s\r\nSource-Agent: NTRIP %s/%s\r\n\r\n",
					this.password, this.mountPoint, AppHelper.getConfig().getDisplayName(),
					AppHelper.getVersionName()).getBytes();
			super.writeBytes(buf.length, buf);
		}
		else
		{
			if (null != this.statusListener)
				this.statusListener.onResult(false);
		}
	}

	@Override
	protected void onClosed()
	{
		if (this.connected)
		{
			this.connected = false;
			if (null != this.statusListener)
				this.statusListener.onConnectionLost();
		}
	}

	@Override
	protected void onDataReceived(int len, byte[] data)
	{
		if (this.connected)
		{
			if (null != this.dataConsumer)
				this.dataConsumer.onData(len, data);
			return;
		}

		try
		{
			this.buffer.append(data, len);

			while (this.buffer.size() > 6)
			{
				if (this.buffer.peek(0) != '2' || this.buffer.peek(1) != '0' || this.buffer.peek(2) != '0'
						|| this.buffer.peek(3) != ' ' || this.buffer.peek(4) != 'O' || this.buffer.peek(5) != 'K')
				{
					this.buffer.discard(1);
					continue;
				}
				this.connected = true;
				if (null != this.statusListener)
					this.statusListener.onResult(true);
				// Bytes after the match stay in buffer and are not forwarded; only later chunks
				// reach dataConsumer.
				this.buffer.discard(6);
				break;
			}
		}
		catch (Exception ignored)
		{
		}

		// A chunk that ends the reply line without a completed match closes the socket and reports
		// failure. A partial reply waits for more data.
		if (!this.connected && containsLineEnd(len, data))
		{
			try
			{
				if (this.socket != null)
				{
					this.socket.close();
					this.socket = null;
				}
			}
			catch (Exception ignored)
			{
			}
			this.close();
			if (null != this.statusListener)
				this.statusListener.onResult(false);
		}
	}

	@Override
	public boolean setSource(String param)
	{
		String[] paramList = param.split(":");
		// Expects host:port:mountpoint[:password]. Fewer than three fields keep the old values,
		// and true is returned either way.
		if (paramList.length >= 3)
		{
			this.host = paramList[0];
			this.port = NumberParser.parseInt(paramList[1]);
			this.mountPoint = paramList[2];
			this.password = paramList.length >= 4 ? paramList[3] : "";
		}
		return true;
	}

	@Override
	public String getSource()
	{
		return TextUtil.format2("%s:%d:%s:%s", this.host, this.port, this.mountPoint, this.password);
	}

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.NETWORK_NTRIP_SERVER;
	}
}
