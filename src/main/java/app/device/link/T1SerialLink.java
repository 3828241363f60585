/*
 * Serial link for a fixed /dev/ttyS0 port at 115200 baud that powers its module through a GPIO
 * control node. openPort() writes the node, waits one second and then uses SerialLink's open.
 * open() runs that on a new thread under a per-instance lock, and close() writes the node again
 * after closing the port.
 */
package app.device.link;

import com.melvilor.device.command.DeviceLinkType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class T1SerialLink extends SerialLink
{
	//连接状态锁
	private Object lock = new Object();
	
	public T1SerialLink()
	{
		deviceName = "/dev/ttyS0";
		baudRate = 115200;
	}
	
	private static void setPowerPin(boolean bEnable)
	{
		File nodePowerPin = new File("/sys/bus/platform/devices/aeon_gpio/gpio5_ctr");
		try
		{
			OutputStream	outputStream = new 	FileOutputStream(nodePowerPin);
		
			// Enabling writes "1"; an I/O error is printed and ignored, so opening continues
			// regardless.
			byte[] dataArray = (bEnable ? "1" : "").getBytes();
			outputStream.write(dataArray);
			outputStream.flush();
			outputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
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
						openPort();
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
		super.close();

		setPowerPin(false);
	}

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.COM_T1;
	}

	@Override
	public boolean setSource(String value)
	{
		// Ignores the value and keeps the fixed port and baud rate.
		return true;
	}

	@Override
	protected void openPort()
	{
		setPowerPin(true);
		
		try
		{
			Thread.sleep(1000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		super.openPort();
	}
}
