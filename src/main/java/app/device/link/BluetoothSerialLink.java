/*
 * A fixed-UUID BLE link reported as the FMI link type. BleLink finds the service and one
 * characteristic that is both the notify source and the write target, so commands and replies
 * share a channel.
 */
package app.device.link;

import android.content.Context;

import com.melvilor.device.command.DeviceLinkType;

import java.util.UUID;

public class BluetoothSerialLink extends BleLink
{
	public BluetoothSerialLink(Context context)
	{
		super(context);
	}

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.BLUETOOTH_BLE_FMI;
	}

	@Override
	protected UUID getServiceUuid()
	{
		return UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	}

	@Override
	protected UUID getNotifyUuid()
	{
		return UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	}

	@Override
	protected UUID getWriteUuid()
	{
		return UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	}
}
