/*
 * Base serial-port link for the device-specific subclasses. setSource() stores a "/dev/" device
 * path and a baud rate, and open() calls openPort(). openPort() opens the SerialPort, takes its
 * streams, starts a polling read thread that feeds dataConsumer, and reports the outcome to
 * statusListener. close() stops the thread, closes the streams and the port, and clears them, so
 * isConnected() then reads false.
 */
package app.device.link;

import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.serialportlib.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialLink extends DataLink
{
	//串口链接
	protected SerialPort	port = null;
	protected InputStream	input = null;
	protected OutputStream	output = null;
	
	//设备名称
	protected String deviceName = "";
	//波特率
	protected int	baudRate = 57600;
	
	//读线程
	SerialReadThread readThread = null;

	public SerialLink()
	{
	}

	@Override
	public void open()
	{
		if(deviceName.isEmpty())
		{
			return;
		}

		openPort();
	}
	
	@Override
	public void close()
	{
		logMessage("disConnect");
		
		if (readThread != null)
		{
			readThread.interrupt();
			readThread = null;
		}
		
		try
		{
			if(input != null)
			{
				input.close();
				input = null;
			}
			
			if(output != null)
			{
				output.close();
				output = null;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// Any exception here is swallowed, including a null port, so close() also works on a
			// link that never opened.
			port.closePort();
		}
		catch (Exception e)
		{
		}
		port = null;
	}

	@Override
	public String getSource()
	{
		if (deviceName.isEmpty())
		{
			return "";
		}
		// Strips the five-character "/dev/" prefix that setSource adds. For example,
		// "ttyS1|115200" is stored as "/dev/ttyS1" and comes back here as "ttyS1|115200".
		return deviceName.substring(5) + "|" + baudRate;
	}

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.COM;
	}
	
	@Override
	public boolean writeBytes(int length, byte[] bytes)
	{
		if (output == null)
		{
			return false;
		}
		
		try
		{
			output.write(bytes, 0, length);
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public boolean setSource(String value)
	{
		String[] subStringArray = value.split("\\|");
		// Needs exactly two non-empty fields; a non-numeric baud fails and leaves the current
		// settings unchanged.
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
		deviceName = "/dev/" + subStringArray[0];
		//波特率
		baudRate = baud;

		return true;
	}

	protected void openPort()
	{
		logMessage(TextUtil.format2("%s,%d", deviceName, baudRate));

		port = new SerialPort(deviceName, baudRate, 0);

		logMessage("connect...");
		if (port.openPort())
		{
			logMessage("connected!");
			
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
			// Clearing port keeps isConnected() false after a failed open.
			port = null;
			ConnectListener listener2 = statusListener;
			if (listener2 != null)
			{
				listener2.onResult(false);
			}
		}
	}
	
	public boolean isConnected()
	{
		return port != null;
	}
	
	private void logMessage(String message)
	{
	}
	
	class SerialReadThread extends Thread
	{
		@Override
		public void run()
		{
			// One buffer is reused for every read, so onData gets the same array each time, with
			// only the first rd bytes valid until the next read overwrites them.
			byte[] rcvBuffer = new byte[1024];
			while(!isInterrupted())
			{
				try
				{
					InputStream stream = input;
					if (stream == null)
					{
						return;
					}

					try
					{
						//无数据时等待
						if(stream.available() <= 0)
						{
							// Polls every 20 ms instead of blocking in read, so an interrupt from
							// close() during the sleep ends the thread without reporting a lost
							// connection.
							Thread.sleep(20);
							continue;
						}
					}
					catch(InterruptedException e)
					{
						return;
					}

					int rd = input.read(rcvBuffer);
					if (rd > 0 && rd <= rcvBuffer.length)
					{
						DataListener consumer = dataConsumer;
						if (consumer != null) consumer.onData(rd, rcvBuffer);
						continue;
					}

					// A read of zero or fewer bytes after available() reported data is treated as
					// a dropped connection and ends the thread.
					ConnectListener listener2 = statusListener;
					if (listener2 != null)
					{
						listener2.onConnectionLost();
					}
					return;
				}
				catch (Exception e)
				{
					ConnectListener listener2 = statusListener;
					if (listener2 != null)
					{
						listener2.onConnectionLost();
					}
					return;
				}
			}
		}
	}
}
