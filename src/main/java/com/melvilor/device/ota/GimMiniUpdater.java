package com.melvilor.device.ota;

import android.content.Context;

/**
 * Firmware update of the GIM mini receivers: the file goes over a second link to the receiver by
 * YModem, as for the other receivers with a YModem loader.
 */
public class GimMiniUpdater extends YModemOta
{
	public GimMiniUpdater(Context context)
	{
		super(context);
	}
}
