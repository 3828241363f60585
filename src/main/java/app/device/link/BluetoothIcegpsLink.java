/*
 * A BLE link with fixed UUIDs that BleLink uses to find its service and characteristics. The
 * notify and write roles share one characteristic, so commands and replies pass through the same
 * channel.
 */
package app.device.link;

import android.content.Context;

import com.melvilor.device.command.DeviceLinkType;

import java.util.UUID;

public class BluetoothIcegpsLink extends BleLink
{

	public BluetoothIcegpsLink(Context context)
	{
		super(context);
	}

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.BLUETOOTH_ICEGPS_BLE;
	}

	@Override
	protected UUID getServiceUuid()
	{
		return UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	}

	@Override
	protected UUID getNotifyUuid()
	{
		return UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	}

	@Override
	protected UUID getWriteUuid()
	{
		return UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	}
}
