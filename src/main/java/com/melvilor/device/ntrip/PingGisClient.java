package com.melvilor.device.ntrip;

/**
 * PingGIS CORS service: a plain NTRIP connection over TCP. The service reports no account expiry
 * over NTRIP, so getExpiryDate stays empty.
 */
public class PingGisClient extends NtripTcpConnection
{
	private static String expiryDate = "";

	public static String getExpiryDate()
	{
		return expiryDate;
	}

	@Override
	public NtripMode getStatus() {
		return NtripMode.MODE_PING_GIS;
	}
}
