/*
 * Reuses the tilt-sensor link under its own link type. Returning null from getStatusUuid makes
 * BluetoothTiltLink skip capturing a control characteristic.
 */
package app.device.link;

import android.content.Context;

import com.melvilor.device.command.DeviceLinkType;

import java.util.UUID;

public class BluetoothGdmLink extends BluetoothTiltLink
{
	public BluetoothGdmLink(Context context)
	{
		super(context);
	}

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.BLUETOOTH_BLE_GDM;
	}

	@Override
	protected UUID getStatusUuid()
	{
		return null;
	}
}
