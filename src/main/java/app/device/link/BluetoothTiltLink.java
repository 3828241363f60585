/*
 * Talks to a BLE tilt sensor. During discovery it captures the data, control and appearance
 * characteristics. It turns accelerometer notifications into heading and pitch for
 * DeviceLinkManager, and it sends AT text or single-byte commands through BleLink's sendThread.
 * status holds a bit field read from the appearance characteristic, which getSurveyType and
 * isAutoFixSupported test. Each command method returns quietly when the send thread is missing or
 * interrupted and swallows exceptions, so only startCalibration gives a result.
 */
package app.device.link;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.melvilor.base.ByteUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceManager;
import app.event.EventPoster;
import app.survey.config.TiltMode;

import java.util.ArrayList;
import java.util.UUID;

public class BluetoothTiltLink extends BleLink
{
	private ArrayList<BluetoothGattCharacteristic> pendingReads = new ArrayList<>();
	/**
	 * The default 0xC000 sets both the 0x8000 and 0x4000 bits. Before the first appearance read,
	 * getSurveyType therefore returns TiltSurvey and isAutoFixSupported returns true.
	 */
	private int status = 0xC000;
	private BluetoothGattCharacteristic controlChar = null;
	private BluetoothGattCharacteristic readChar = null;
	private BluetoothGattCharacteristic writeChar = null;

	private boolean tiltEnabled = false;

	private double heading = 0.0;
	private double pitch = 0.0;
	private double roll = 0.0;

	public BluetoothTiltLink(Context context)
	{
		super(context);
	}

	// little-endian unsigned 16-bit value at the given offset
	private int readShort(byte[] b, int off)
	{
		// For example, {0x34, 0x12} gives 0x1234. Callers cast to short where a sign is needed.
		return ((b[off + 1] << 8) & 0xFF00) | (b[off + 0] & 0xFF);
	}

	@Override
	protected boolean acceptCharacteristic(String serviceUuid, String characteristicUuid, BluetoothGattCharacteristic c)
	{
		// Base-class matches win. The data characteristic is accepted in any service when
		// getServiceUuid is null, and matching it resets the attitude to zero.
		if (super.acceptCharacteristic(serviceUuid, characteristicUuid, c))
			return true;

		if ((this.getServiceUuid() == null || serviceUuid.equals(this.getServiceUuid().toString()))
				&& characteristicUuid.equals(this.getDataUuid().toString()))
		{
			this.writeChar = c;

			this.pitch = 0;
			this.heading = 0;
			this.roll = 0;
			return true;
		}
		else if (this.getStatusUuid() != null && serviceUuid.equals("0000181a-0000-1000-8000-00805f9b34fb") &&
				characteristicUuid.equals(this.getStatusUuid().toString()))
		{
			this.controlChar = c;
			return true;
		}
		else if (serviceUuid.equals("0000180f-0000-1000-8000-00805f9b34fb") &&
				characteristicUuid.equals(this.getBatteryUuid().toString()))
		{
			return true;
		}
		else if (serviceUuid.equals("00001800-0000-1000-8000-00805f9b34fb") &&
				characteristicUuid.equals(this.getAppearanceUuid().toString()))
		{
			this.readChar = c;
		}

		return false;
	}

	public void setAutoFix(boolean on)
	{
		try
		{
			if (this.sendThread == null || this.sendThread.isInterrupted())
				return;

			byte[] payload = TextUtil.format2("AT+AUTO_FIX=%s\r\n", on ? "ENABLE" : "DISABLE").getBytes();
			this.writeChar.setValue(payload);
			this.sendThread.enqueueWrite(payload, this.writeChar);
		}
		catch (Exception ex)
		{
		}
	}

	public double getRoll()
	{
		return this.roll;
	}

	public TiltMode getSurveyType()
	{
		// For example, status 0x8123 masks to 0x8000 and gives TiltSurvey, while 0x4000 gives
		// None.
		int f = this.status & 0xF000;
		if ((f & 0x8000) > 0)
			return TiltMode.TiltSurvey;

		return TiltMode.None;
	}

	public double getPitch()
	{
		return this.pitch;
	}

	public double getHeading()
	{
		return this.heading;
	}

	@Override
	protected UUID getServiceUuid()
	{
		return UUID.fromString("00000000-0001-11e1-9ab4-0002a5d5c51b");
	}

	protected UUID getDataUuid()
	{
		return UUID.fromString("00c00000-0001-11e1-ac36-0002a5d5c51b");
	}

	protected UUID getStatusUuid()
	{
		return UUID.fromString("00002a8e-0000-1000-8000-00805f9b34fb");
	}

	private UUID getBatteryUuid()
	{
		return UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
	}

	private UUID getAppearanceUuid()
	{
		return UUID.fromString("00002a01-0000-1000-8000-00805f9b34fb");
	}

	@Override
	protected UUID getWriteUuid()
	{
		return UUID.fromString("00140000-0001-11e1-ac36-0002a5d5c51b");
	}

	@Override
	protected UUID getNotifyUuid()
	{
		return UUID.fromString("00140000-0001-11e1-ac36-0002a5d5c51b");
	}

	public boolean isTiltEnabled()
	{
		return this.tiltEnabled;
	}

	public boolean isAutoFixSupported()
	{
		int f = this.status & 0xF000;
		return (f & 0x4000) > 0;
	}

	public void readSettings()
	{
		if (this.readChar != null && this.gatt != null)
		{
			this.gatt.readCharacteristic(this.readChar);
		}
	}

	public void sendReset()
	{
		try
		{
			if (this.sendThread == null || this.sendThread.isInterrupted())
				return;

			// Sends the single byte 0x02 to controlChar; setTiltEnabled writes 0 or 1 to the same
			// characteristic.
			byte[] payload = new byte[]{ 0x02 };
			this.sendThread.enqueueWrite(payload, this.controlChar);
		}
		catch (Exception ex)
		{
		}
	}

	public void saveSettings()
	{
		try
		{
			if (this.sendThread == null || this.sendThread.isInterrupted())
				return;

			byte[] payload = TextUtil.format2("AT+SAVE_ALL\r\n").getBytes();
			this.writeChar.setValue(payload);
			this.sendThread.enqueueWrite(payload, this.writeChar);
		}
		catch (Exception ex)
		{
		}
	}

	public void setClubLength(double length)
	{
		try
		{
			if (this.sendThread == null || this.sendThread.isInterrupted())
				return;

			// The length goes out with four decimals, so 1.8 becomes AT+CLUB_VECTOR=0,0,1.8000.
			byte[] payload = TextUtil.format2("AT+CLUB_VECTOR=0,0,%.4f\r\n", length).getBytes();
			this.writeChar.setValue(payload);
			this.sendThread.enqueueWrite(payload, this.writeChar);
		}
		catch (Exception ex)
		{
		}
	}

	public void setTiltEnabled(boolean val)
	{
		// The flag is stored before the send-thread check, so it changes even when nothing is
		// sent. close and the status-notification handler both read it.
		this.tiltEnabled = val;

		try
		{
			if (this.sendThread == null || this.sendThread.isInterrupted())
				return;

			byte v = (byte) (val ? 1 : 0);
			byte[] payload = new byte[]{ v };

			this.sendThread.enqueueWrite(payload, this.controlChar);
		}
		catch (Exception ex)
		{
		}
	}

	public void setOutputMode(int v)
	{
		try
		{
			if (this.sendThread == null || this.sendThread.isInterrupted())
				return;

			byte[] payload = new byte[]{ (byte) v };
			this.writeChar.setValue(payload);
			this.sendThread.enqueueWrite(payload, this.writeChar);
		}
		catch (Exception ex)
		{
		}
	}

	public boolean startCalibration()
	{
		try
		{
			if (this.sendThread == null || this.sendThread.isInterrupted())
				return false;

			byte[] payload = new byte[]{ 0x01 };
			// Written to readChar, not writeChar. Returns false when nothing was sent.
			this.readChar.setValue(payload);
			this.sendThread.enqueueWrite(payload, this.readChar);
		}
		catch (Exception ex)
		{
			return false;
		}

		return true;
	}

	@Override
	public void close()
	{
		// The disable command is queued before super.close runs, and controlChar is cleared only
		// afterwards.
		if (this.tiltEnabled)
			this.setTiltEnabled(false);

		super.close();
		this.controlChar = null;
	}

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.BLUETOOTH_BLE_GIM;
	}

	@Override
	protected boolean handleCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic)
	{
		if (super.handleCharacteristicChanged(gatt, characteristic))
			return true;

		if (this.getDataUuid().equals(characteristic.getUuid()))
		{
			byte[] data = characteristic.getValue();

			// Bytes 2–7 hold three signed little-endian values scaled by 0.001, so 1000 becomes
			// 1.0.
			float ax = (float) ((short) readShort(data, 2) * 0.001);
			float ay = (float) ((short) readShort(data, 4) * 0.001);
			float az = (float) ((short) readShort(data, 6) * 0.001);

			// Pitch is the y axis's angle out of the x–z plane in degrees: ax=0, ay=1, az=0 gives
			// 90.
			this.pitch = (float) (Math.asin(ay / (float) Math.sqrt((ax * ax) + (ay * ay) + (az * az))) * 180.0 / Math.PI);
			// When ax and az are both near zero, heading is skipped and keeps its last value.
			// Otherwise atan2 plus 180 puts it between 0 and 360, so ax=0, az=1 gives 180. Roll is
			// always reported as 0.
			if (Math.abs(ax) + Math.abs(az) > 0.00000001)
				this.heading = (float) (Math.atan2(ax, az) * 180.0 / Math.PI) + 180f;

			this.roll = 0;

			DeviceLinkManager.getInstance().updateSensorAttitude(this.heading, this.pitch, this.roll);
		}
		else if (this.getBatteryUuid().equals(characteristic.getUuid()))
		{
			byte[] data = characteristic.getValue();
			if (data != null && data.length > 0)
			{
				// The value is a signed byte. 0–100 becomes the battery text, while values above
				// 100, or 128 and up read as negative, only post a refresh.
				if (data[0] >= 0 && data[0] <= 100)
				{
					DeviceManager.getInstance().deviceInfo.batteryText = TextUtil.format2("%d", data[0]);
				}
				else
				{
					EventPoster.postRefresh();
				}
			}
		}
		else if (this.getStatusUuid().equals(characteristic.getUuid()))
		{
			byte[] data = characteristic.getValue();
			if (data != null && data.length > 1)
			{
				// Takes the first two bytes little-endian and multiplies by 0.001, so {0xE8, 0x03}
				// is 1000 and posts 1.0. While tilt is on, every status notification re-sends the
				// enable byte.
				int pivotArmLength = readShort(characteristic.getValue(), 0);
				EventPoster.postMeasurement(pivotArmLength * 0.001);
			}

			if (this.tiltEnabled)
			{
				this.setTiltEnabled(true);
			}
		}
		else
		{
			this.setLabel("readUUID:" + characteristic.getUuid().toString());
			return false;
		}

		return true;
	}

	@Override
	protected boolean handleCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status)
	{
		this.setLabel("Read:" + characteristic.getUuid().toString());

		if (status == BluetoothGatt.GATT_SUCCESS)
		{
			// On a successful read, the next queued characteristic, if any, is read, so
			// pendingReads drains one read at a time.
			if (this.pendingReads.size() > 0)
			{
				try
				{
					BluetoothGattCharacteristic c = this.pendingReads.get(0);
					this.pendingReads.remove(0);
					this.gatt.readCharacteristic(c);
				}
				catch (Exception ignored)
				{
				}
			}

			if (this.getAppearanceUuid().equals(characteristic.getUuid()))
			{
				// The appearance value replaces status, and this read is not passed to the base
				// class.
				this.status = ByteUtils.bytesToShort(characteristic.getValue(), 0);
				return true;
			}
		}

		return super.handleCharacteristicRead(gatt, characteristic, status);
	}

	@Override
	protected void onSendComplete()
	{
		// After each send completes, the appearance characteristic is read again, which refreshes
		// status.
		this.readSettings();
	}
}
