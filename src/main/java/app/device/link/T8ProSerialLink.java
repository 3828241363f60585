/*
 * Serial link for /dev/ttyHSL3 at 115200 baud whose receiver is switched by an Android broadcast
 * carrying an "active" extra. openPort() replaces SerialLink's version: it broadcasts active=true,
 * calls SerialPort.powerh8(1), waits three seconds, opens the port and starts the read thread,
 * then writes fixed configuration commands. close() closes the port and broadcasts active=false.
 */
package app.device.link;

import android.content.Intent;

import com.melvilor.base.AppHelper;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.serialportlib.SerialPort;

public class T8ProSerialLink extends SerialLink
{
	//连接状态锁
	private Object lock = new Object();
	
	public T8ProSerialLink()
	{
		deviceName = "/dev/ttyHSL3";
		baudRate = 115200;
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

		try
		{
			Intent intent = new Intent("android.intent.action.SINO_GNSS_CONTROL");
			intent.putExtra("active", false);
			// Needs AppHelper.currentActivity; if the broadcast throws, the error is printed and
			// close still completes.
			AppHelper.currentActivity.sendBroadcast(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.COM_T8PRO;
	}

	@Override
	public boolean setSource(String value)
	{
		return true;
	}

	@Override
	protected void openPort()
	{
        try
        {
        	Intent intent = new Intent("android.intent.action.SINO_GNSS_CONTROL");
        	intent.putExtra("active", true);
        	AppHelper.currentActivity.sendBroadcast(intent);
			// An exception anywhere in this block skips the 250 ms wait, and opening continues.
			Thread.sleep(250);
		}
        catch (Exception e)
        {
			e.printStackTrace();
		}

        SerialPort.powerh8(1);

        port = new SerialPort(deviceName, baudRate, 0);

		try
		{
			Thread.sleep(3000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		// Repeats SerialLink.openPort's stream, thread and callback steps without its logging,
		// since the port is constructed earlier with the three-second wait in between.
		if (port.openPort())
		{
			input = port.getInputStream();
			output = port.getOutputStream();

			readThread = new SerialReadThread();
			readThread.start();

			ConnectListener listener2 = statusListener;
			if (listener2 != null)
			{
				listener2.onResult(true);
			}
		}
		else
		{
			port = null;
			ConnectListener listener2 = statusListener;
			if (listener2 != null)
			{
				listener2.onResult(false);
			}
		}

		if(isConnected())
		{
			try
			{
				// Commands go out only after a successful open, 200 ms after onResult(true), back
				// to back with no pause between them.
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			writeText("interfacemode compass compass on\r\n");
			writeText("unlogall\r\n");
			writeText("log bestposa ontime 1\r\n");
			writeText("log gpgsv ontime 5\r\n");
			writeText("log gpgsa ontime 1\r\n");
			writeText("saveconfig\r\n");
			writeText("interfacemode auto auto on\r\n");
		}
	}
}
