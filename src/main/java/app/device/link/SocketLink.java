package app.device.link;

import android.net.Network;
import android.os.Build;

import com.melvilor.device.ntrip.NetworkBinder;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * A TCP link with a protocol of its own on top: after the socket opens the subclass sends its
 * request (sendRequest), and every received chunk goes to the subclass (onDataReceived) rather
 * than straight to the data consumer.
 */
public abstract class SocketLink extends DataLink
{
	protected String host = "";
	protected int port = 0;
	protected Socket socket = null;
	private OutputStream output = null;
	/** The socket of a connect attempt still in progress, so that close() can abort it. */
	private Socket pendingSocket = null;

	/** The port used when the configuration gives none. */
	protected abstract int getDefaultPort();

	/** Called once the connect attempt is over: true with the socket open. */
	protected abstract void sendRequest(boolean connected);

	protected abstract void onDataReceived(int len, byte[] data);

	/** The peer closed the connection or it broke. */
	protected abstract void onClosed();

	@Override
	public void open()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Socket newSocket = new Socket();
				synchronized (SocketLink.this)
				{
					pendingSocket = newSocket;
				}
				try
				{
					Network network = NetworkBinder.getInstance().getNetwork();
					if (null != network && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						network.bindSocket(newSocket);
					}
					newSocket.connect(new InetSocketAddress(host, port > 0 ? port : getDefaultPort()), 10000);
					synchronized (SocketLink.this)
					{
						if (pendingSocket != newSocket)
						{
							throw new SocketException("Socket closed");
						}
						pendingSocket = null;
						socket = newSocket;
						output = newSocket.getOutputStream();
					}
				}
				catch (Exception e)
				{
					try
					{
						newSocket.close();
					}
					catch (Exception ignored)
					{
					}
					sendRequest(false);
					return;
				}

				sendRequest(true);
				read(newSocket);
			}
		}).start();
	}

	private void read(Socket readSocket)
	{
		byte[] buffer = new byte[4096];
		try
		{
			InputStream input = readSocket.getInputStream();
			int count;
			while ((count = input.read(buffer)) > 0)
			{
				onDataReceived(count, buffer);
			}
		}
		catch (Exception ignored)
		{
		}

		// A close() of our own has already dropped the socket; only a loss is reported.
		if (readSocket == socket)
		{
			close();
			onClosed();
		}
	}

	@Override
	public void close()
	{
		Socket oldSocket;
		Socket connecting;
		synchronized (this)
		{
			oldSocket = socket;
			connecting = pendingSocket;
			socket = null;
			output = null;
			pendingSocket = null;
		}
		if (null != connecting)
		{
			try
			{
				connecting.close();
			}
			catch (Exception ignored)
			{
			}
		}
		if (null != oldSocket)
		{
			try
			{
				oldSocket.close();
			}
			catch (Exception ignored)
			{
			}
		}
	}

	public boolean isConnected()
	{
		return null != socket && socket.isConnected() && !socket.isClosed();
	}

	@Override
	public boolean writeBytes(int length, byte[] content)
	{
		OutputStream stream = output;
		if (null == stream || null == content)
		{
			return false;
		}
		try
		{
			stream.write(content, 0, length);
			stream.flush();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** Whether the first len bytes of data end a reply line. */
	protected static boolean containsLineEnd(int len, byte[] data)
	{
		for (int i = 0; i < len; i++)
		{
			if (data[i] == '\n')
				return true;
		}
		return false;
	}
}
