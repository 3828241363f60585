/*
 * An NTRIP client over SocketLink. Once the socket connects, sendRequest sends an HTTP/1.0 GET for
 * the mount point with Basic authorization. onDataReceived then waits for a 200 OK reply and
 * passes every later byte to dataConsumer. In raw mode, set by connectRaw, the request asks for
 * the root path and all received data is forwarded without checking the reply. setSource and
 * getSource keep the caster settings as one colon-separated string.
 */
package app.device.link;

import android.util.Base64;

import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceLinkType;

public class NtripClientLink extends SocketLink
{
	private boolean authorized   = false;
	/**
	 * True means raw mode; setSource resets it.
	 */
	private boolean mode         = false;
	protected String mountPoint   = "";
	protected String username     = "";
	protected String password     = "";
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
			this.authorized = false;
			// Each connection starts with a fresh buffer and authorization cleared, so leftover
			// reply bytes from an earlier attempt cannot authorize this one.
			this.buffer = new ByteQueue();
			String auth = this.username + ":" + this.password;
			String b64  = this.mountPoint; // verwendet als MountPoint
			String b64enc = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);

			String req = this.mode ? "GET / HTTP/1.0\r\n"
					: "GET /" + b64 + " HTTP/1.0\r\n";
			req += TextUtil.format2("User-Agent: NTRIP %s/%s\r\n", AppHelper.getConfig().getDisplayName(),
					AppHelper.getVersionName());
			req += "Accept: */*\r\n";
			req += "Connection: close\r\n";
			req += "Authorization: Basic ";
			req += b64enc;
			req += "\r\n\r\n";
			writeText(req);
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
		this.authorized = false;
		if (null != this.statusListener)
			this.statusListener.onConnectionLost();
	}

	@Override
	protected void onDataReceived(int len, byte[] data)
	{
		if (this.mode)
		{
			if (null != this.dataConsumer)
				this.dataConsumer.onData(len, data);
			return;
		}

		if (this.authorized)
		{
			if (null != this.dataConsumer)
				this.dataConsumer.onData(len, data);
			return;
		}

		boolean lineEnded = containsLineEnd(len, data);
		try
		{
			this.buffer.append(data, len);

			// Scans byte by byte for 200 OK at the buffer head and needs more than six bytes to
			// try. ICY 200 OK\r\n drops ICY and its space, matches, and forwards the trailing \r\n
			// to dataConsumer.
			while (this.buffer.size() > 6)
			{
				if (this.buffer.peek(0) != '2' || this.buffer.peek(1) != '0' || this.buffer.peek(2) != '0'
						|| this.buffer.peek(3) != ' ' || this.buffer.peek(4) != 'O' || this.buffer.peek(5) != 'K')
				{
					this.buffer.discard(1);
					continue;
				}
				this.authorized = true;
				if (null != this.statusListener)
					this.statusListener.onResult(true);
				this.buffer.discard(6);
				int rest = this.buffer.size();
				if (rest > 0)
				{
					byte[] tail = new byte[rest];
					this.buffer.read(tail, rest);
					if (null != this.dataConsumer)
						this.dataConsumer.onData(rest, tail);
				}
				break;
			}
		}
		catch (Exception ignored)
		{
		}

		// A chunk that ends a reply line without "200 OK" ends the session and reports failure.
		if (!this.authorized && lineEnded)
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

	// ---------- Setup ----------
	public void connectRaw()
	{
		// Closes the old session first. Raw mode stays on until setSource clears it.
		this.close();
		this.mode = true;
		super.open();
	}

	@Override
	public boolean setSource(String param)
	{
		this.mode = false;

		String[] paramList = param.split(":");
		// Expects host:port:mountpoint:user[:password]. With fewer than four fields the old values
		// stay, yet true is still returned. A password containing a colon keeps only the part
		// before it.
		if (paramList.length >= 4)
		{
			this.host = paramList[0];
			this.port = NumberParser.parseInt(paramList[1]);
			this.mountPoint = paramList[2];
			this.username = paramList[3];
			this.password = paramList.length >= 5 ? paramList[4] : "";
		}

		return true;
	}

	@Override
	public String getSource()
	{
		// Gives the same field order that setSource reads, including the password.
		return TextUtil.format2("%s:%d:%s:%s:%s", this.host, this.port, this.mountPoint, this.username, this.password);
	}

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.NETWORK_NTRIP_CLINT;
	}
}
