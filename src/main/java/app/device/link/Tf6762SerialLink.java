/*
 * Serial link for a fixed /dev/ttyS1 port at 115200 baud that powers its module by writing to
 * /dev/gnss_module. open() runs openPort() on a new thread under a per-instance lock. openPort()
 * writes the power node, waits one second and opens the port through SerialLink. close() writes
 * the node again after closing the port.
 */
package app.device.link;

import com.melvilor.device.command.DeviceLinkType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Tf6762SerialLink extends SerialLink
{
	//连接状态锁
	private Object lock = new Object();
	
	public Tf6762SerialLink()
	{
		deviceName = "/dev/ttyS1";
		baudRate = 115200;
	}
	
	private static void setGnssPower(boolean bEnable)
	{
		File nodeGpio = new File("/dev/gnss_module");
		try
		{
			OutputStream	outputStream = new 	FileOutputStream(nodeGpio);
		
			// Enabling writes "1"; an I/O error is printed and ignored, so opening proceeds even
			// if the node is missing.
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

		setGnssPower(false);
	}

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.COM_TF6762;
	}

	@Override
	public boolean setSource(String value)
	{
		// Accepts any value without change, because the port is fixed.
		return true;
	}

	@Override
	protected void openPort()
	{
		setGnssPower(true);
		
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
