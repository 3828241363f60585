package com.melvilor.device.ntrip;

/**
 * KPL CORS service: one shared NTRIP connection over TCP.
 */
public class KplNtripClient extends NtripTcpConnection
{
	private static KplNtripClient instance = null;

	public static synchronized KplNtripClient getInstance()
	{
		if (null == instance)
		{
			instance = new KplNtripClient();
		}
		return instance;
	}

	private KplNtripClient() {
	}

	@Override
	public NtripMode getStatus() {
		return NtripMode.MODE_KPL_SDK;
	}
}
