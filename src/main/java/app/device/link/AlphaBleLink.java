/*
 * A BLE link that supplies only its link type and the GATT service, notify and write UUIDs. Notify
 * and write share one UUID, and everything else is inherited from BleLink.
 */
package app.device.link;

import android.content.Context;

import com.melvilor.device.command.DeviceLinkType;

import java.util.UUID;

public class AlphaBleLink extends BleLink
{
	public AlphaBleLink(Context ctx)
	{
		super(ctx);
	}

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.BLUETOOTH_ALPHA_BLE;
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
