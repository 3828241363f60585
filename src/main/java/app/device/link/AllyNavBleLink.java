/*
 * Runs a firmware-update exchange over one BLE characteristic, which acceptCharacteristic picks
 * out and which is both written and read. Each send method sets the characteristic value and
 * records in pendingOp which reply it expects, plus the page or chunk index where one applies. It
 * then starts a GATT write or read. The write callback either reports chunk progress to the
 * OtaListener or, for query operations, follows up with a read. The read callback parses the bytes
 * with OtaParser, re-reads while they are empty, resets pendingOp and notifies the listener.
 * pendingOp holds a single value, so a send made before the previous callback arrives replaces
 * what that callback acts on.
 */
package app.device.link;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.ota.FirmwareBlockCodec;
import com.melvilor.device.ota.ImageInfo;
import com.melvilor.device.ota.OtaListener;
import com.melvilor.device.ota.OtaParser;

import java.util.UUID;

public class AllyNavBleLink extends BleLink
{
	private OtaListener listener = null;
	/**
	 * Set only by sendWriteCommand. It is reported back with every later erase, chunk and check
	 * callback until the next sendWriteCommand.
	 */
	private int pendingPage  = 0;
	private int pendingIndex = 0;
	/**
	 * -1 means nothing is pending. The read and write callbacks both dispatch on this value.
	 */
	private int pendingOp    = -1;
	
	/**
	 * Operations 1 to 3 are answered by a characteristic read. Operations 4 to 6 finish in the
	 * write callback without a read.
	 */
	private static final int OP_READ_INFO   = 1;
	private static final int OP_READ_PAGE   = 2;
	private static final int OP_STATUS      = 3;
	private static final int OP_WRITE_PAGE  = 4;
	private static final int OP_DATA_CHUNK  = 5;
	private static final int OP_CHECK_CHUNK = 6;
	
	//------------------------------------------------------------

	public AllyNavBleLink(Context ctx)
	{
		super(ctx);
	}
	
	//------------------------------------------------------------
	// 接口

	public void sendWriteCommand(int page, int type)
	{
		// If building the value throws, pendingPage and pendingOp keep their previous
		// values.
		try
		{
			writeCharacteristic.setValue(FirmwareBlockCodec.encodeWrite(page, type));
			pendingPage = page;
			// Once this write succeeds, the default branch of handleCharacteristicWrite issues a
			// read. Its reply goes to onErase together with this page.
			pendingOp = OP_READ_PAGE;
			gatt.writeCharacteristic(writeCharacteristic);
		}
		catch (Exception ex) {}
	}
	
	public void sendStatusQuery()
	{
		try
		{
			writeCharacteristic.setValue(FirmwareBlockCodec.encodeStatusQuery());
			pendingOp = OP_READ_INFO;
			gatt.writeCharacteristic(writeCharacteristic);
		}
		catch (Exception ex) {}
	}
	
	public void requestRead()
	{
		try
		{
			// Set before the read is issued; the matching read callback reports onStatus.
			pendingOp = OP_STATUS;
			gatt.readCharacteristic(writeCharacteristic);
		}
		catch (Exception ex) {}
	}
	
	public boolean sendDataChunk(int index, byte[] data)
	{
		boolean ok = false;
		try
		{
			writeCharacteristic.setValue(data);
			pendingIndex = index;
			pendingOp = OP_DATA_CHUNK;
			ok = gatt.writeCharacteristic(writeCharacteristic);
		}
		catch (Exception ex) {}
		// Returns false if the try block threw or the write was not started.
		return ok;
	}
	
	public boolean sendStartCommand()
	{
		try
		{
			writeCharacteristic.setValue(FirmwareBlockCodec.encodeStart());
			// A successful write of this command makes the write callback call listener.close().
			pendingOp = OP_WRITE_PAGE;
			gatt.writeCharacteristic(writeCharacteristic);
		}
		catch (Exception ex) {}
		// Returns true whether or not the write was started.
		return true;
	}
	
	public boolean sendCheckChunk(int index, byte[] data)
	{
		boolean ok = false;
		try
		{
			writeCharacteristic.setValue(data);
			pendingIndex = index;
			pendingOp = OP_CHECK_CHUNK;
			ok = gatt.writeCharacteristic(writeCharacteristic);
		}
		catch (Exception ex) {}
		return ok;
	}
	
	public void setListener(OtaListener listener)
	{
		this.listener = listener;
	}
	
	//------------------------------------------------------------
	
	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.BLUETOOTH_ALLY_NAV_BLE;
	}

	@Override
	protected boolean acceptCharacteristic(String serviceUuid, String charUuid, BluetoothGattCharacteristic c)
	{
		// 多 Service 场景下，只取第一个匹配的
		if (charUuid.equals(getWriteUuid().toString()))
		{
			if (writeCharacteristic == null)
			{
				writeCharacteristic = c;
				return false;
			}
		}
		// Returns false whichever branch ran, including when the characteristic was just captured.
		return false;
	}

	@Override
	protected boolean handleCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
	{
		byte[] data = characteristic.getValue();
		// Any other value, such as -1 or 4 to 6, matches no case and falls through to return true
		// with nothing changed.
		switch (pendingOp)
			{
			// Unlike the two cases below, an empty reply is not re-read here. It goes to
			// parseImageInfo as it is.
			case OP_READ_INFO:
				pendingOp = -1;
				ImageInfo info = OtaParser.parseImageInfo(data);
				if (listener != null)
				{
					listener.onImageInfo(info);
				}
				break;

			case OP_READ_PAGE:
				// pendingOp is left as it is on empty data, so the repeated read lands in this
				// case again. There is no limit on the number of retries.
				if (data == null || data.length == 0)
				{
					// 数据为空时重新 read
					this.gatt.readCharacteristic(writeCharacteristic);
					return false;
				}
				else
				{
					pendingOp = -1;
					if (listener != null)
					{
						listener.onErase(pendingPage, OtaParser.parseBlock(data));
					}
				}
				break;

			case OP_STATUS:
				if (data == null || data.length == 0)
				{
					// 数据为空时重新 read
					this.gatt.readCharacteristic(writeCharacteristic);
					return false;
				}
				else
				{
					pendingOp = -1;
					if (listener != null)
					{
						listener.onVerify(OtaParser.parseStatus(data));
					}
				}
				break;
			}
		return true;
	}

	@Override
	protected boolean handleCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
	{		
		// A failed write returns false and leaves pendingOp unchanged.
		if (status != BluetoothGatt.GATT_SUCCESS)
			return false;
			
		switch (pendingOp)
		{
		// Chunk and start operations do not reset pendingOp, so another write callback without a
		// new send repeats the notification.
		case OP_DATA_CHUNK:
			if (listener != null)
			{
				listener.sendChunk(pendingPage, pendingIndex);
			}
			break;

		case OP_CHECK_CHUNK:
			if (listener != null)
			{
				listener.verifyChunk(pendingPage, pendingIndex);
			}
			break;

		case OP_WRITE_PAGE:
			if (listener != null)
			{
				listener.close();
			}
			break;

		default:
			// Only 1 to 3 can reach this test, since 4 to 6 are handled above, and -1 skips it.
			// Example: sendStatusQuery sets 1, its write succeeds, the read here runs, and the
			// reply becomes onImageInfo.
			if (pendingOp > 0)
			{
				// Write 通过后再 read 读取 status
				this.gatt.readCharacteristic(writeCharacteristic);
			}
			break;
		}
		return true;
	}

	@Override
	protected UUID getServiceUuid()
	{
		return UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
	}
	@Override
	protected UUID getNotifyUuid()
	{
		return UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
	}
	@Override
	protected UUID getWriteUuid()
	{
		// The same UUID as getNotifyUuid, so one characteristic serves both roles.
		return UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
	}
}
