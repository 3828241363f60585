/*
 * A BLE link whose service, notify and write characteristic UUIDs come from the user's connection
 * settings rather than being fixed. open() copies the three UUID strings from DeviceConnectConfig
 * and refuses to connect when any of them is empty. Otherwise it hands over to BleLink, whose UUID
 * getters then parse the stored strings.
 */
package app.device.link;

import android.content.Context;

import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.software.settings.DeviceConnectConfig;

import java.util.UUID;

public class BluetoothCustomLink extends BleLink
{
	private String serviceUuidText = "";
	private String notifyUuidText = "";
	private String writeUuidText = "";


	public BluetoothCustomLink(Context context)
	{
		super(context);
	}

	public void setServiceUuidText(String serviceUuidText)
	{
		this.serviceUuidText = serviceUuidText;
	}

	public void setNotifyUuidText(String notifyUuidText)
	{
		this.notifyUuidText = notifyUuidText;
	}

	public void setWriteUuidText(String writeUuidText)
	{
		this.writeUuidText = writeUuidText;
	}

	@Override
    public void open()
    {
        this.setServiceUuidText(DeviceConnectConfig.getInstance().getBleServerUuid());
        this.setNotifyUuidText(DeviceConnectConfig.getInstance().getBleReadUuid());
        this.setWriteUuidText(DeviceConnectConfig.getInstance().getBleWriteUuid());
        // A blank UUID reports failure and skips super.open(). All three fields are reloaded from
        // config on every open, so values passed to the setters beforehand are overwritten.
        if (this.serviceUuidText.isEmpty() || this.notifyUuidText.isEmpty() || this.writeUuidText.isEmpty())
        {
            if (null != this.statusListener)
                this.statusListener.onResult(false);

			return;
		}

		super.open();
	}

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.BLUETOOTH_BLE_CUSTOM;
	}

	@Override
	protected UUID getServiceUuid()
	{
		return UUID.fromString(this.serviceUuidText);
	}

	@Override
	protected UUID getNotifyUuid()
	{
		return UUID.fromString(this.notifyUuidText);
	}

	@Override
	protected UUID getWriteUuid()
	{
		return UUID.fromString(this.writeUuidText);
	}
}
