/*
 * Serial link over a USB device, selected by its Android device name and a baud rate. open() runs
 * openUsbPort() on a new thread under a per-instance lock. That method finds a driver whose device
 * name matches, falling back to a CDC-ACM probe table, and requests USB permission if needed. It
 * then opens the first port at the baud rate with 8 data bits, one stop bit and no parity. A read
 * thread forwards data to dataConsumer until the port is cleared or a read fails. close() stops
 * the thread and releases the port and connection.
 */
package app.device.link;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.melvilor.base.AppHelper;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.usbserial.driver.CdcAcmSerialDriver;
import com.melvilor.device.usbserial.driver.ProbeTable;
import com.melvilor.device.usbserial.driver.UsbSerialDriver;
import com.melvilor.device.usbserial.driver.UsbSerialPort;
import com.melvilor.device.usbserial.driver.UsbSerialProber;

import java.io.IOException;
import java.util.List;

public class UsbSerialLink extends DataLink
{
	//连接状态锁
	private Object lock = new Object();
		
	//串口链接
	private UsbSerialPort	port = null;

	//usb device connection
	private UsbDeviceConnection connection = null;

	//设备名称
	protected String deviceName = "";
	//波特率
	protected int baudRate = 115200;
	
	//读线程
	UsbReadThread readThread = null;

	public UsbSerialLink() {}

	@Override
	public void open()
	{
		if(deviceName.isEmpty())
		{
			return;
		}

		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				synchronized (lock)
				{
					try
					{
						openUsbPort();
					}
					catch (Exception e)
					{
						ConnectListener	tmpListener = statusListener;
						if (tmpListener != null)
						{
							tmpListener.onResult(false);
						}
					}
				}
			}
		}).start();
	}
	
	@Override
	public void close()
	{
		if (readThread != null)
		{
			readThread.interrupt();
			readThread = null;
		}
		
		try
		{
			if(port != null)
			{
				port.close();
				port = null;
			}

			if(connection != null)
			{
				connection.close();
				connection = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public String getSource()
	{
		// The name is stored as given, with no "/dev/" handling, so "/dev/bus/usb/001/002|9600"
		// round-trips unchanged through setSource.
		return deviceName + "|" + baudRate;
	}

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.USB;
	}
	
	@Override
	public boolean writeBytes(int length, byte[] bytes)
	{
		if (port == null)
		{
			return false;
		}
		
		try
		{
			// The write call here takes no length, so only the first length bytes are copied into
			// an exact-size array; the write times out after 1000 ms.
			byte[] data = new byte[length];
			System.arraycopy(bytes, 0, data, 0, length);
			port.write(data, 1000);
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			logError(e.toString());
			return false;
		}
	}
	
	@Override
	public boolean setSource(String value)
	{
		// Needs exactly two non-empty fields, e.g. "name|115200". A non-numeric baud rate returns
		// false.
		String[] subStringArray = value.split("\\|");
		if (subStringArray.length != 2 || subStringArray[0].length() <= 0 || subStringArray[1].length() <= 0)
		{
			return false;
		}

		int baud;
		try
		{
			baud = Integer.valueOf(subStringArray[1]);
		}
		catch (NumberFormatException e)
		{
			return false;
		}

		//设备名称
		deviceName = subStringArray[0];
		//波特率
		baudRate = baud;

		return true;
	}
	
	private void logError(String message)
	{
	}

	protected void openUsbPort()
	{
		// Depends on AppHelper.currentActivity for the USB service, the permission broadcast and
		// registering the receiver.
		UsbManager usbManager = (UsbManager) AppHelper.currentActivity.getSystemService(Context.USB_SERVICE);
		List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);

		if (availableDrivers == null)
		{
			ConnectListener listener = statusListener;
			if (listener != null) listener.onResult(false);
		}

		UsbSerialDriver driver = null;
		if (availableDrivers != null)
		{
			// Matches the name from setSource without regard to case; the first match wins.
			for (int i = 0; i < availableDrivers.size(); i++)
			{
				if (availableDrivers.get(i).getDevice().getDeviceName().equalsIgnoreCase(deviceName))
				{
					driver = availableDrivers.get(i);
					break;
				}
			}
		}
		
		if (driver == null)
		{
			//默认探测未找到时，按指定的VID/PID作为CDC-ACM设备再探测
			ProbeTable customTable = new ProbeTable();
			// Maps three product IDs under one vendor ID to the CDC-ACM driver, used only when the
			// default prober found no device with that name.
			customTable.addProduct(0x303A, 0x4001, CdcAcmSerialDriver.class);
			customTable.addProduct(0x303A, 0x4002, CdcAcmSerialDriver.class);
			customTable.addProduct(0x303A, 0x4003, CdcAcmSerialDriver.class);

			UsbSerialProber prober = new UsbSerialProber(customTable);
			List<UsbSerialDriver> drivers = prober.findAllDrivers(usbManager);
			if (drivers != null)
			{
				for (int i = 0; i < drivers.size(); i++)
				{
					if (drivers.get(i).getDevice().getDeviceName().equalsIgnoreCase(deviceName))
					{
						driver = drivers.get(i);
						break;
					}
				}
			}
		}

		if ( driver != null && driver.getPorts().size() > 0)
		{
			// Without permission, this call only requests it and returns without reporting.
			// UsbPermissionReceiver calls open() again once the user grants it.
			if (usbManager.hasPermission(driver.getDevice()) == false)
			{
				UsbPermissionReceiver usbPermissionReceiver = new UsbPermissionReceiver();
				
				String ACTION_USB_PERMISSION = "com.android.USB_PERMISSION";
				Intent usbintent = new Intent(ACTION_USB_PERMISSION);
				PendingIntent usbpermissionIntent = PendingIntent.getBroadcast(AppHelper.currentActivity, 0, usbintent, 0);
				IntentFilter intentFilters = new IntentFilter(ACTION_USB_PERMISSION);
				AppHelper.currentActivity.registerReceiver(usbPermissionReceiver, intentFilters);			        	
				
				usbManager.requestPermission(driver.getDevice(), usbpermissionIntent);
				return;
			}

			// Releases any port, connection and read thread left from an earlier open before a new
			// connection is made.
			close();
			connection = usbManager.openDevice(driver.getDevice());
			
			if(null==connection)
			{
				ConnectListener listener = statusListener;
				if (listener != null) listener.onResult(false);
				return;
			}

			// Only the driver's first port is used.
			port = driver.getPorts().get(0);
			
			try
			{
				port.open(connection);
				port.setParameters(baudRate, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
			}
			catch (IOException e)
			{
				ConnectListener listener = statusListener;
				if (listener != null) listener.onResult(false);
				// Releases the connection opened above after the failure has been reported.
				close();
				return;
			}
			
			readThread = new UsbReadThread();
			readThread.start();

			ConnectListener listener = statusListener;
			if (listener != null) listener.onResult(true);
		}
		else
		{
			ConnectListener listener = statusListener;
			if (listener != null) listener.onResult(false);
		}
	}
	
	
	/**
	 * Waits for the answer to the permission request made in openUsbPort. For the matching device
	 * it unregisters itself and either calls open() again, repeating the whole search, or reports
	 * onResult(false). Broadcasts for other devices leave it registered.
	 */
	private	class	UsbPermissionReceiver	extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String ACTION_USB_PERMISSION = "com.android.USB_PERMISSION";
			if (ACTION_USB_PERMISSION.equals(intent.getAction()))
			{
				synchronized (this)
				{
					UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (usbDevice.getDeviceName().equalsIgnoreCase(deviceName))
					{
						context.unregisterReceiver(this);
						if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
						{
							//用户已授权访问该usb设备
							open();
						}
						else
						{
							//用户拒绝授权
							ConnectListener listener = statusListener;
							if (listener != null) listener.onResult(false);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reads with a 1000 ms timeout, so a read that returns no bytes passes nothing on and the
	 * interrupt and null-port checks run again. The reused buffer holds valid data only in its
	 * first rd bytes.
	 */
	class UsbReadThread extends Thread
	{
		int bufferSize = 1024;
		byte[] rcvBuffer = new byte[bufferSize];
		int rd = -1;

		@Override
		public void run()
		{
			while(!isInterrupted())
			{
				try
				{
					if(port != null)
					{
						rd = port.read(rcvBuffer, 1000);
						if (rd > 0 && rd <= rcvBuffer.length)
						{
							DataListener consumer = dataConsumer;
							if (consumer != null) consumer.onData(rd, rcvBuffer);
						}
					}
					else
					{
						break;
					}
				}
				catch (Exception e)
				{
					// Any exception from read is reported as a lost connection and ends the
					// thread.
					ConnectListener listener2 = statusListener;
					if (listener2 != null)
					{
						listener2.onConnectionLost();
					}
					break;
				}
			}
		}
	}
}
