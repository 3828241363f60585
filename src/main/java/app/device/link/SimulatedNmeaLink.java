/*
 * Simulates a GNSS receiver. A background SendThread drains queued text sentences to dataConsumer
 * and, whenever the queue is empty, sleeps 10 ms and calls simulateStep. simulateStep moves a
 * position along heading by speed on a projected north/east grid. It queues a $INS.NAVI line and a
 * GGA fix, plus VTG, ZDA, GSA and GST lines and, less often, GSV and SNR lines. Text written to
 * the link is split into lines and handled as commands against the settings map through
 * DeviceManager, and replies are queued the same way. outQueue is shared between the thread and
 * callers and guarded by syncLock.
 */
package app.device.link;

import com.melvilor.base.ByteQueue;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SimulatedNmeaLink extends DataLink
{
	private Object syncLock     = new Object();
	/**
	 * Holds six comma-separated values: latitude, longitude, altitude, heading, speed and fix
	 * type. They are applied once by simulateStep and then cleared.
	 */
	private String configString = "";
	
	private SendThread outputThread = null;
	private ByteQueue buffer        = new ByteQueue();
	
	/**
	 * Counts simulateStep calls. It wraps to 0 at 1,000,000, which is a multiple of 100, so the
	 * every-100th cadence is kept.
	 */
	int tickCounter      = 0;
	private boolean paused = false;
	/**
	 * Incremented once per GGA. It drives the cycling values and the every-fifth-step satellite
	 * block.
	 */
	private int sentenceCount = 0;
	
	// 状态
	private double  latitude  = 23.0;
	private double  longitude = 113.0;
	private double  altitude  = 0.0;
	int     fixType          = 0;
	/**
	 * A negative heading selects a random walk, and the start value of -1 enables it. A value of 0
	 * or more from configString holds the course fixed.
	 */
	double  heading          = -1.0;
	double  speed            = 0.1;
	
	Random  random = new Random();

	//------------------------------------------------------------
	// 设置寄存器

	protected Map<String, String> settings = new HashMap<String, String>();

	//------------------------------------------------------------

	// 输出队列（NMEA 语句）
	private ArrayList<String> outQueue = new ArrayList<String>();
	
	//------------------------------------------------------------
	
	private void simulateStep()
	{
		if (paused)
			return;
		// Only called while the queue is empty, after a 10 ms sleep, so a full step happens at
		// most once per 100 such calls.
		if (++tickCounter >= 1000000)
			tickCounter = 0;
		
		if (tickCounter % 100 != 0)
			return;
		
		String[] params = configString.split(",");
		// Any other field count leaves configString in place and keeps the current state.
		if (params != null && params.length == 6)
		{
			latitude = NumberParser.parseDouble(params[0]);
			longitude = NumberParser.parseDouble(params[1]);
			altitude = NumberParser.parseDouble(params[2]);
			heading = NumberParser.parseDouble(params[3]);
			speed = NumberParser.parseDouble(params[4]);
			fixType = NumberParser.parseInt(params[5]);
			
			configString = "";
		}

		// 航向更新
		if (heading < 0)
		{
			// Keeps heading negative, so the random walk continues each step. Example: -1 plus
			// 0.5*360 gives 179, and subtracting 360 gives -181.
			heading += random.nextDouble() * 360;
			if (heading >= 0)
				heading -= 360;
			if (heading < -360)
				heading += 360;
			
			// Altitude jitters by up to half of speed in either direction, and only during the
			// random walk.
			altitude += (random.nextDouble() - 0.5) * speed;	
		}
		
		// 位置更新
		tagBLHCoord blh      = new tagBLHCoord();
		blh.setLatitude(latitude);
		blh.setLongitude(longitude);
		blh.setHeight(altitude);
		double center_line = CoordSystemManager2.getInstance().getProjectParameter().getCentralMeridian();
		// Uses the project's central meridian unless it is more than 3 degrees away. Example: a
		// meridian of 114 with longitude 113 keeps 114, while longitude 120 uses 120 itself.
		if (Math.abs(center_line - longitude) > 3)
			center_line = longitude;
		tagNEhCoord neh      = CoordSystemManager2.getInstance().blhToNeh(blh, center_line, 0);
		// Moves cos(heading)*speed north and sin(heading)*speed east in the projection's units,
		// then converts back to latitude and longitude.
		neh.setNorth(neh.getNorth()+Math.cos(heading * Math.PI / 180) * speed);
		neh.setEast(neh.getEast()+Math.sin(heading * Math.PI / 180) * speed);
		
		// 缓存
		blh = CoordSystemManager2.getInstance().nehToBlh(neh, center_line, 0);
		latitude = blh.getLatitude();
		longitude = blh.getLongitude();
		double dLatitude = latitude;
		double dLongitude = longitude;
		
		int send_sat_no = (tickCounter/10) % 100;
		
		enqueue(appendChecksum(TextUtil.format2("$INS.NAVI,%s,%.8f,%.8f,%.4f,0.059,-0.124,-0.048,0.2230,-0.2314,0.9336,6.2800,0.094712,-0.0305117,-0.158783,0.0311602,-0.017037,-0.00571409,0,%d",
				TextUtil.formatDate("HHmmss.SSS", Calendar.getInstance().getTime()),
				dLatitude, dLongitude, altitude-2, 1026)));

		int iLatCode = 1;
		// 纬度
		if (dLatitude < 0)
		{
			dLatitude = Math.abs(dLatitude);
			iLatCode = 0;
		}
		
		int iLonCode = 1;
		// 经度
		if (dLongitude < 0)
		{
			dLongitude = Math.abs(dLongitude);
			iLonCode = 0;
		}
		
		// Converts to degrees and minutes. Example: 23.05 gives degree 23 and minute 3.0. The
		// extra 0 gives "2303.00000000", so minutes keep two integer digits.
		int iDegree = (int)dLatitude;
		int iDegree2 = (int)dLongitude;
		double dMinute = (dLatitude - iDegree) * 60.0;
		double dMinute2 = (dLongitude - iDegree2) * 60.0;
		String s = TextUtil.format2("%02d%.8f", iDegree, dMinute);
		if (dMinute < 10)
			s = TextUtil.format2("%02d0%.8f", iDegree, dMinute);
		String s2 = TextUtil.format2("%03d%.8f", iDegree2, dMinute2);
		if (dMinute2 < 10)
			s2 = TextUtil.format2("%03d0%.8f", iDegree2, dMinute2);
		
		// A fix type of 0 or less defaults to quality 4.
		int fixQ = (fixType > 0)?fixType:4;

		Date calendarUtc = Calendar.getInstance().getTime();

		// Shifts the current time back by NumberParser.getTimeZoneOffset. The GGA and ZDA times
		// and date come from this shifted value, while $INS.NAVI uses the unshifted time.
		Date calendarUtc0 = new Date(calendarUtc.getTime()-NumberParser.getTimeZoneOffset(Calendar.getInstance()));
		Calendar cal = Calendar.getInstance();
		cal.setTime(calendarUtc0);
		
		String szLocalTime = TextUtil.formatDate("HHmmss", calendarUtc0);

		enqueue(appendChecksum(TextUtil.format2("$GPGGA,%s.00,%s,%c,%s,%c,%d,27,0.5,%.4f,M,-5.081,M,%d,",
			szLocalTime, s, iLatCode == 0 ? 'S' : 'N', s2, iLonCode == 0 ? 'W' : 'E',
			fixQ, altitude+5.081, (fixQ == 4)?1: ((fixQ == 1)?0:(sentenceCount%5+1)))));
		sentenceCount++;
		// tickCounter is a multiple of 100 here, so this test passes every time and the lines
		// below go out with every GGA.
		if (tickCounter % 10 != 0)
			return;
		
		enqueue("$GPVTG,29.76,T,32.60,M,0.01,N,0.02,K,A*2D\r\n");
		enqueue(appendChecksum(TextUtil.format2("$GPZDA,%s.00,%d,%d,%d,00,00",
			szLocalTime, cal.get(Calendar.DATE), cal.get(Calendar.MONTH)+1, cal.get(Calendar.YEAR))));
		enqueue(appendChecksum(TextUtil.format2("$GNGSA,M,3,10,12,14,15,18,20,21,24,25,32,,,%.2f,0.1,0.2,1", 0.25 + (sentenceCount%10) * 0.01)));
		
		enqueue("$GNGSA,M,3,15,18,20,10,33,34,35,24,,,,,0.8,0.4,0.6*23\r\n");
		enqueue("$GNGSA,M,3,85,80,79,69,78,68,70,84,,,,,0.8,0.4,0.6*24\r\n");
		enqueue("$GNGSA,M,3,31,36,04,01,09,05,12,11,,,,,0.8,0.4,0.6*27\r\n");
		enqueue("$GNGSA,M,3,33,03,04,59,05,06,08,09,25,11,14,16,0.8,0.4,0.6*26\r\n");
		enqueue(appendChecksum(TextUtil.format2("$GPGST,005546.00,2.071,0.062,0.050,289.980,%.3f,%.3f,%.3f", 0.01+(sentenceCount%8)*0.001, 0.015-(sentenceCount%6) * 0.001, 0.025 + (sentenceCount%5) * 0.001)));

		// sentenceCount has already been incremented, so this block goes out on every fifth step.
		if (sentenceCount % 5 == 0)
		{
			enqueue("$GPGSV,2,1,05,15,38,034,45,18,72,273,48,20,42,332,45,24,73,100,49*79\r\n");
			enqueue("$GPGSV,2,2,05,10,15,311,42*4C\r\n");
			
			enqueue("$GLGSV,2,1,08,85,29,308,47,80,31,150,44,79,37,079,50,69,33,020,49*6F\r\n");
			enqueue("$GLGSV,2,2,08,84,46,232,41,78,08,034,44,68,07,066,39,70,24,311,42*62\r\n");
			
			enqueue("$GAGSV,2,1,08,31,26,130,39,36,42,299,43,04,37,036,42,01,19,075,38*68\r\n");
			enqueue("$GAGSV,2,2,08,09,49,318,44,05,15,271,38,11,57,211,43,12,16,165,28*6B\r\n");
			
			enqueue("$BDGSV,6,1,22,33,40,327,47,03,63,187,47,04,31,111,40,59,49,127,47*60\r\n");
			enqueue("$BDGSV,6,2,22,05,24,256,39,06,66,337,46,08,65,160,46,09,59,278,45*60\r\n");
			enqueue("$BDGSV,6,3,22,25,18,189,32,11,22,196,39,13,81,260,48,14,50,006,47*60\r\n");
			enqueue("$BDGSV,6,4,22,16,65,317,47,39,62,314,48,42,43,044,47,43,32,222,46*68\r\n");
			enqueue("$BDGSV,6,5,22,24,50,131,49,60,42,236,47,01,45,123,44,02,48,236,43*6C\r\n");
			enqueue("$BDGSV,6,6,22,38,70,168,49,26,34,063,45*61\r\n");
			
			enqueue("$GPSNR,10,1,40,10,42.2,39.2,39.3,15,45.2,43.4,,18,48.2,45.9,52.7,20,45.3,42.3,*4A\r\n");
			enqueue("$GPSNR,10,2,40,23,45.0,42.1,47.7,24,49.2,49.1,52.2,68,39.7,38.5,,69,49.6,44.5,*4C\r\n");
			enqueue("$GPSNR,10,3,40,70,42.6,,,78,44.1,41.3,,79,50.6,46.0,,80,44.3,41.3,*51\r\n");
			enqueue("$GPSNR,10,4,40,84,41.9,46.5,,85,47.5,44.1,,161,44.9,46.9,44.7,162,43.0,46.5,44.3*4D\r\n");
			enqueue("$GPSNR,10,5,40,163,47.2,47.8,46.4,164,40.9,44.8,43.6,165,39.2,42.5,41.5,166,46.2,46.9,46.7*4D\r\n");
			enqueue("$GPSNR,10,6,40,168,46.5,48.9,47.7,169,45.1,47.9,45.8,171,39.7,42.6,41.9,173,48.7,47.9,48.2*4F\r\n");
			enqueue("$GPSNR,10,7,40,174,47.0,50.1,50.2,176,47.6,46.5,45.3,184,49.2,,50.8,185,32.2,,33.3*47\r\n");
			enqueue("$GPSNR,10,8,40,186,45.6,,47.1,193,47.4,,48.6,198,49.8,,51.2,199,48.2,,49.9*4D\r\n");
			enqueue("$GPSNR,10,9,40,262,38.8,41.2,42.3,265,42.8,46.3,46.1,266,38.8,37.6,38.3,270,44.8,46.8,47.5*48\r\n");
			enqueue("$GPSNR,10,10,40,272,43.4,45.2,44.7,273,28.5,31.9,33.0,292,39.7,44.6,44.2,297,43.3,46.0,46.3*79\r\n");
			
			// Rounds the position to 0.1 degree. Example: latitude 23.46 gives (int)(235.1)=235,
			// which becomes 23.5.
			enqueue(appendChecksum(TextUtil.format2("@GEREF,%.10f,%.10f,27.0,22", ((int)(10.0*latitude+0.5))*0.1, ((int)(10.0*longitude+0.5))*0.1)));
		}
	}

	// 计算校验和
	private String appendChecksum(String sentence)
	{
		// XORs every byte after the first character, so the leading $, # or @ is excluded. The
		// sentence needs at least two bytes.
		byte[] bytes = sentence.getBytes();
		byte checksum = bytes[1];
		
		// 从第2个byte开始对所有字节进行异或运算
		for (int i = 2; i < bytes.length; ++i)
			checksum ^= bytes[i];
		
		return sentence+String.format("*%02X\r\n", checksum);
	}

	//------------------------------------------------------------

	private int dequeueOutput(byte[] dataBuffer)
	{
		// Returns -1 once close has cleared outputThread, which makes the send thread stop.
		if (outputThread == null)
			return -1;
		
		synchronized (syncLock)
		{
			if (outQueue.size() > 0)
			{
				String stringBuffer = outQueue.get(0);
				outQueue.remove(0);
				
				byte[] bytes = stringBuffer.getBytes();
				// A sentence over 1000 bytes is already removed, so it is dropped. The thread
				// treats the 0 as an empty queue.
				if (bytes.length > 1000)
					return 0;

				System.arraycopy(bytes, 0, dataBuffer, 0, bytes.length);
				return bytes.length;
			}
			return 0;
		}
	}

	@Override
	public void open()
	{
		// A second open while the thread exists does nothing.
		if (outputThread != null)
			return;

		// Publishes the settings map to DeviceManager before output begins.
		registerSettings();
		outputThread = new SendThread();
		outputThread.start();
		
		if (statusListener != null)
			statusListener.onResult(true);
	}

	@Override
	public void close()
	{
		if (statusListener != null)
			statusListener.onConnectionLost();
		// Cleared so that a later close, such as the one from the stopping thread, does not notify
		// again.
		statusListener = null;

		if (outputThread != null)
		{
			// If the thread is sleeping, the interrupt is swallowed by its catch. Its next
			// dequeueOutput then returns -1, because outputThread is now null, and the loop ends.
			outputThread.interrupt();
			outputThread = null;
		}
	}

	@Override
	public String getSource() { return configString; }

	@Override
	public DeviceLinkType getType() { return DeviceLinkType.DEMO_ZX; }

	@Override
	public boolean writeBytes(int length, byte[] dataBuffer)
	{
		if (outputThread == null)
			return false;
		
		synchronized (syncLock)
		{
			// handleCommand runs inside this lock, including its 200 ms sleep, so the send thread
			// waits in dequeueOutput meanwhile. enqueue re-enters the same lock, which Java
			// monitors allow.
			buffer.append(dataBuffer, length);

			byte[] workBuffer = new byte[4096];
			int read_size = buffer.readLine(workBuffer, false);
			
			// Empty lines, which give a size of 0, are skipped. Reading stops when readLine
			// returns a negative value.
			while (read_size >= 0)
			{
				if (read_size > 0)
				{
					String strConmmand = new String(workBuffer, 0, read_size);
					handleCommand(strConmmand);
				}

				read_size = buffer.readLine(workBuffer, false);
			}
		}
		return true;
	}

	@Override
	public boolean setSource(String source)
	{
		configString = source;
		return true;
	}

	//------------------------------------------------------------

	// 发送线程
	class SendThread extends Thread
	{
		@Override
		public void run()
		{
			byte[] workBuffer = new byte[1024];
			while (!isInterrupted())
			{
				int read_size = dequeueOutput(workBuffer);

				if (read_size >= 0)
				{
					if (read_size <= 0 || read_size > workBuffer.length)
					{
						// 空队列
						try
						{
							Thread.sleep(10);
							// Skipped when the sleep is interrupted, because the exception jumps
							// past it.
							simulateStep();
						}
						catch (Exception ignored) {}

						continue;
					}
					
					if (dataConsumer != null)
					{
						dataConsumer.onData(read_size, workBuffer);
					}
				}
				else
				{
					close();
					break;
				}
			}
		}
	}

	//------------------------------------------------------------

	protected void enqueue(String str)
	{
		synchronized (syncLock)
		{
			outQueue.add(str);
		}
	}

	// Resend all the set value.
	protected void sendAllSettings()
	{
		// Iteration follows HashMap order, so the reply order is not fixed.
		for (String name : settings.keySet())
		{
			String value = settings.get(name);
			enqueue(appendChecksum(TextUtil.format2("#GET,%s,%s", name, value)));
		}
	}

	// Publishes the settings registry to the device manager.
	protected void registerSettings()
	{
		DeviceManager.getInstance().initValues(settings);
	}

	//------------------------------------------------------------

	// 接收指令
	protected boolean handleCommand(String command)
	{
		// Commands longer than 500 characters are rejected with false.
		if (command.length() <= 500)
		{
			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}

			// GET,ALL is matched case-insensitively and answered from the local settings,
			// bypassing DeviceManager.
			if (command.equalsIgnoreCase("GET,ALL"))
			{
				sendAllSettings();
				return true;
			}


			String stringResult = DeviceManager.getInstance().processCommand(this.settings, command);
			// The reply is queued as returned, with no checksum added here.
			if (stringResult != null && stringResult.length() > 0)
				enqueue(stringResult);

			return true;
		}

		return false;
	}

	@Override
	public DataLink unwrap()
	{
		return null;
	}
}
