/*
 * Drives a serial receiver on /dev/ttyHS2 at 115200 baud whose power goes through three sysfs GPIO
 * nodes. open() runs openPort() on a new thread under a per-instance lock. openPort() writes "1"
 * to every node, waits one second, opens the port through SerialLink and then sends a fixed
 * command list. close() closes the port first and then writes "0" to the same nodes.
 */
package app.device.link;

import com.melvilor.device.command.DeviceLinkType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class LovdSerialLink extends SerialLink
{
	private static final	String[]	gpioPaths = new String[]
	{
			"/sys/class/ext_dev/function/beijia_en",
			"/sys/class/ext_dev/function/peijian_gpio_0",
			"/sys/class/ext_dev/function/peijian_gpio_1",
	};
	
	/**
	 * Does nothing if the node is absent and swallows write errors, so a missing GPIO node does
	 * not stop the open or close sequence.
	 */
	private	void	writeSysFile(String filename, String content)
	{
		File nodeGpio = new File(filename);
		try
		{
			if (!nodeGpio.exists())
			{
				return;
			}
	
			FileOutputStream outputStream = null;
			outputStream = new FileOutputStream(nodeGpio);
			try
			{
				outputStream.write(content.getBytes());
			}
			finally
			{
				outputStream.close();
			}
		}
		catch (Exception e)
		{
		}
	}
	
	//连接状态锁
	private Object lock = new Object();
	
	public LovdSerialLink()
	{
		deviceName = "/dev/ttyHS2";
		baudRate = 115200;
	}
	
	@Override
	public void open()
	{
		if(deviceName.isEmpty())
		{
			return;
		}
		
		// The slow power-up runs off the caller's thread, and a failure is reported only through
		// statusListener.onResult(false).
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

		for(String filePath : gpioPaths)
		{
			writeSysFile(filePath, "0");
		}
	}

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.COM_LOVD;
	}

	@Override
	public boolean setSource(String value)
	{
		return true;
	}

	@Override
	protected void openPort()
	{
		for(String filePath : gpioPaths)
		{
			writeSysFile(filePath, "1");
		}

		try
		{
			// Gives the powered module time to start before the port is opened.
			Thread.sleep(1000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		super.openPort();
		
		if(isConnected())
		{
			List<String> commandList = new ArrayList<String>();
			commandList.add("GPGGA 1\r\n");
			commandList.add("GPGSV 5\r\n");
			commandList.add("GPGSA 1\r\n");
			commandList.add("GPGST 1\r\n");
			commandList.add("GPZDA 1\r\n");
			
			// Each command waits 500 ms before it is written, so the five take about 2.5 s in all.
			for(int i=0;i<commandList.size();++i)
			{
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				writeText(commandList.get(i));
			}
		}
	}
}
