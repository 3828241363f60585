/*
 * Drives a firmware update over BLE through step methods that an OtaListener calls in turn,
 * answering each step with a listener callback. acceptCharacteristic captures the image-info,
 * erase, write and command characteristics during discovery. requestImageInfo, eraseBlock and
 * writeChunk issue GATT operations and set state, and the read, write and notification handlers
 * use state to decide which callback fires. state is -1 when idle, 1 while image info is read, 2
 * while an erase is pending, 3 after startSendFirmware and 5 after a chunk write. Chunk and erase
 * sizes scale with mtuSize.
 */
package app.device.link;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import com.melvilor.base.ByteUtils;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.ota.ImageInfo;
import com.melvilor.device.ota.ImageType;
import com.melvilor.device.ota.OtaListener;

import java.util.UUID;

public class BluetoothOtaLink extends BleLink
{
	private OtaListener listener = null;
	private BluetoothGattCharacteristic imageInfoChar = null;
	private BluetoothGattCharacteristic eraseChar = null;
	private BluetoothGattCharacteristic notifyChar = null;
	private int blockAddress = 0;
	/**
	 * Holds the offset last passed to writeChunk. handleCharacteristicWrite uses it to decide
	 * whether the next chunk is requested at once.
	 */
	private int sentBytes = 0;
	private int state = -1;

	public BluetoothOtaLink(Context context)
	{
		super(context);
	}

	// GUID: 8a97f7c0-8506-11e3-baa7-0800200c9a66
	@Override
	protected UUID getServiceUuid()
	{
		return UUID.fromString("8a97f7c0-8506-11e3-baa7-0800200c9a66");
	}

	// GUID: 2bdc5760-8508-11e3-baa7-0800200c9a66
	private UUID getCommandUuid()
	{
		return UUID.fromString("2bdc5760-8508-11e3-baa7-0800200c9a66");
	}

	@Override
	protected UUID getNotifyUuid()
	{
		return this.getCommandUuid();
	}

	// GUID: 2691aa80-8508-11e3-baa7-0800200c9a66
	@Override
	protected UUID getWriteUuid()
	{
		return UUID.fromString("2691aa80-8508-11e3-baa7-0800200c9a66");
	}

	// GUID: 122e8cc0-8508-11e3-baa7-0800200c9a66
	private UUID getImageInfoUuid()
	{
		return UUID.fromString("122e8cc0-8508-11e3-baa7-0800200c9a66");
	}

	// GUID: 210f99f0-8508-11e3-baa7-0800200c9a66
	private UUID getBlockUuid()
	{
		return UUID.fromString("210f99f0-8508-11e3-baa7-0800200c9a66");
	}

	@Override
	protected boolean acceptCharacteristic(String serviceUuid, String characteristicUuid, BluetoothGattCharacteristic c)
	{
		// Keeps the first characteristic seen for each UUID and always returns false after
		// capturing.
		if (characteristicUuid.equals(this.getWriteUuid().toString()) && this.writeCharacteristic == null)
		{
			this.writeCharacteristic = c;
		}

		if (characteristicUuid.equals(this.getImageInfoUuid().toString()) && this.imageInfoChar == null)
		{
			this.imageInfoChar = c;
		}

		if (characteristicUuid.equals(this.getBlockUuid().toString()) && this.eraseChar == null)
		{
			this.eraseChar = c;
		}

		if (characteristicUuid.equals(this.getCommandUuid().toString()) && this.notifyChar == null)
		{
			this.notifyChar = c;
		}

		return false;
	}

	@Override
	protected boolean handleCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c)
	{
		byte[] b = c.getValue();
		// Only a 4-byte command notification is handled. Zero bytes 2–3 mean progress, and bytes
		// 0–1 form a little-endian chunk count turned into a byte offset: {0x03, 0x00, 0, 0} with
		// 128-byte chunks asks for the chunk at 384. Any other pair reports verification failure.
		if (this.getNotifyUuid().equals(c.getUuid()) && b.length == 4)
		{
			if(b[2] == 0 && b[3] == 0)
			{
				short v = (short) (((b[1] << 8) & 0xFF00) | (b[0] & 0xFF));
				if (null != this.listener)
					this.listener.sendChunk(this.blockAddress, v * this.getWriteChunkSize());
			}
			else
			{
				if (null != this.listener)
					this.listener.onVerify(false);
			}

			return true;
		}

		return false;
	}

	@Override
	protected boolean handleCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
	{
		byte[] b = characteristic.getValue();
		logBytes("Read:", b);

		// Only a read started by requestImageInfo is parsed, and state returns to -1 first. Bytes
		// 0–3 give the start address and bytes 4–7 an inclusive end, so start 0x1000 and end
		// 0x1FFF give size 4096.
		if (this.state == 1)
		{
			this.state = -1;
			if (status != BluetoothGatt.GATT_SUCCESS || b == null || b.length < 8)
			{
				if (null != this.listener)
					this.listener.onImageInfo(null);
				return false;
			}
			ImageInfo imageInfo = new ImageInfo();
			imageInfo.setType(ImageType.A);
			imageInfo.setStartAddress(ByteUtils.readInt(b, 0));
			imageInfo.setSize(ByteUtils.readInt(b, 4) - imageInfo.getStartAddress() + 1);

			if (null != this.listener)
				this.listener.onImageInfo(imageInfo);
		}

		return true;
	}

	@Override
	protected boolean handleCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status)
	{
		byte[] b = c.getValue();

		if (status != BluetoothGatt.GATT_SUCCESS)
			return false;

		if (this.state == 2)
		{
			this.state = -1;
			if (null != this.listener)
				this.listener.onErase(this.blockAddress, true);
		}

		if (this.state == 5)
		{
			// After a chunk write, an offset off an erase-size boundary asks for the next chunk at
			// once, for example 256 with a 2048 erase size. An offset on a boundary, such as 2048,
			// fires nothing here and leaves state at 5.
			if (this.sentBytes % this.getEraseSize() != 0)
			{
				this.state = -1;
				if (null != this.listener)
					this.listener.sendChunk(this.blockAddress, this.sentBytes);
			}
		}

		return true;
	}

	@Override
	protected void logDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status)
	{
		this.setLabel("描述符:" + d.getUuid().toString() + "--写-----state=" + (status == BluetoothGatt.GATT_SUCCESS));
	}

	public void requestImageInfo()
	{
		this.setLabel("getImageInfo");
		try
		{
			// Exceptions are swallowed and state stays unchanged, so no onImageInfo callback
			// follows.
			this.gatt.readCharacteristic(this.imageInfoChar);
			this.state = 1;
		}
		catch (Exception ignored)
		{
		}
	}

	public void eraseBlock(int v, int a)
	{
		this.setLabel("eraseAddressBlock:" + a);
		try
		{
			byte[] block = new byte[9];
			// Builds a nine-byte erase command. Byte 0 counts write chunks per erase unit
			// (2048/256 = 8, 128/128 = 1 or 128/16 = 8), bytes 1–4 carry a and bytes 5–8 carry v.
			block[0] = (byte) (this.getEraseSize() / this.getWriteChunkSize());
			ByteUtils.writeInt(a, block, 1);
			ByteUtils.writeInt(v, block, 5);

			this.eraseChar.setValue(block);
			this.gatt.writeCharacteristic(this.eraseChar);
			// State is set only after the write call returns. onErase(v, true) then fires from
			// handleCharacteristicWrite.
			this.blockAddress = v;
			this.state = 2;
		}
		catch (Exception ignored)
		{
			if (null != this.listener)
				this.listener.onErase(v, false);
		}
	}

	public boolean writeChunk(int offset, byte[] chunk)
	{
		try
		{
			this.writeCharacteristic.setValue(chunk);
			this.gatt.writeCharacteristic(this.writeCharacteristic);
			// Stores the offset passed in, not a running total. Returns false if the write throws.
			this.sentBytes = offset;
			this.state = 5;
		}
		catch (Exception ignored)
		{
			return false;
		}

		return true;
	}

	public int getWriteChunkSize()
	{
		// 0x104 is 260 and 0x84 is 132. An MTU of 260 or more gives 256-byte chunks, 132 to 259
		// gives 128, and anything smaller gives 16.
		return this.mtuSize >= 0x104 ? 256 : this.mtuSize >= 0x84 ? 128 : 16;
	}

	public int getEraseSize()
	{
		return this.mtuSize >= 0x104 ? 2048 : 128;
	}

	public void setUpdateListener(OtaListener listener)
	{
		this.listener = listener;
	}

	public void startSendFirmware()
	{
		this.setLabel("startSendFirmware:");

		// 确保已通知
		if (this.notifyChar.getDescriptors().size() > 0)
		{
			BluetoothGattDescriptor d = this.notifyChar.getDescriptors().get(0);

			d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			if (this.gatt != null)
				this.gatt.writeDescriptor(d);
		}

		this.sentBytes = 0;
		this.state = 3;

		if (this.gatt != null)
			this.gatt.setCharacteristicNotification(this.notifyChar, true);
	}

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.BLUETOOTH_BLE_GIM;
	}
}
