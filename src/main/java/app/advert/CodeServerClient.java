package app.advert;

import com.melvilor.software.SoftwareAuthorization;

/**
 * Mirror of the receiver's data to the code server for remote support. Data goes out only while
 * a session is connected; while connected, a check message every 30 heartbeats (seconds) keeps
 * the session alive.
 */
public class CodeServerClient extends PacketClient
{
	private static CodeServerClient	instance		= null;

	private int						heartbeatCount	= 0;

	public static synchronized CodeServerClient getInstance()
	{
		if (instance == null)
		{
			instance = new CodeServerClient();
		}
		return instance;
	}

	public void heartbeat()
	{
		if (!connected)
		{
			heartbeatCount = 0;
			return;
		}
		if (++heartbeatCount >= 30)
		{
			heartbeatCount = 0;
			sendMessage(MessageCode.CODE_CHECK, SoftwareAuthorization.getInstance().getSerialPrefix());
		}
	}

	public void sendData(int length, byte[] data)
	{
		if (!connected || length <= 0)
		{
			return;
		}
		byte[] body = new byte[length];
		System.arraycopy(data, 0, body, 0, length);
		sendBytes(MessageCode.CODE_SERVER_PACKAGE, body);
	}
}
