/*
 * Simulates a GNSS receiver as a DataLink. open registers protocol state and starts a
 * SimulatorThread, which hands queued sentences to dataConsumer one at a time. When the queue is
 * empty, the thread sleeps 10 ms and calls step to make more. step moves a simulated position and
 * queues a GGA sentence at the configured rate, plus a block of status sentences on some ticks.
 * writeBytes splits incoming bytes into lines and answers each through handleCommand. The worker
 * and the callers of writeBytes share outQueue and inputQueue under lock, and close stops the
 * worker by clearing the worker field.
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
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class NmeaSimulator extends DataLink
{
    /**
     * Guards outQueue and inputQueue against the worker thread and writeBytes callers running at
     * once.
     */
    private Object lock = new Object();
    /**
     * Holds a pending "lat,lon,height,heading,speed,fixQuality" override. The next step that gets
     * past its rate checks applies it, but only if it has exactly six fields, and then clears it.
     */
    private String simParams = "";
    /**
     * volatile so the run loop sees close set this to null; the loop runs only while it still
     * refers to its own thread.
     */
    private volatile SimulatorThread worker = null;
    private ByteQueue inputQueue = new ByteQueue();

    /**
     * Counts step calls. It wraps to 0 at 1000000 and drives both the output rate and the
     * automatic fix status.
     */
    int tick = 0;
    /**
     * Set by UNLOGALL. While true, step returns before tick advances, so no sentences are made.
     */
    private boolean logSuppressed = false;
    private int sentenceCount = 0;
    private double latitude = 23.0d;
    private double longitude = 113.0d;
    private double height = 0.0d;
    /**
     * A negative heading selects random-walk mode; the starting -1 means the walk is on by
     * default.
     */
    double heading = -1;
    double speed = 0.1d;
    /**
     * Zero or below means step cycles the fix status from tick.
     */
    int     fixQuality = 0;
    Random random = new Random();

    //协议行为状态数据
    protected Map<String, String> values = new HashMap<String, String>();
    //消息发送队列
    private ArrayList<String> outQueue = new ArrayList<String>();

    private void step()
    {
        if (logSuppressed)
        {
            return;
        }

        tick++;
        if (tick >= 1000000)
        {
            tick = 0;
        }

        SystemConfig systemConfig = SystemConfig.getInstance();
        // The divisor is getGgaFrequency()*100/1000 in integer math. A value of 10 gives 1, so GGA
        // is made on every tick, and 50 gives 5. Any value below 10 gives 0, the modulo throws
        // ArithmeticException, and the run loop's catch swallows it, so no sentences are made.
        if (tick % (systemConfig.getGgaFrequency() * 100 / 1000) != 0)
        {
            return;
        }

        {
            // "23.1,113.2,10,90,0.5,4" places the point, heads east at 0.5 per step and fixes the
            // status at 4. Later steps keep moving from there.
            String[] values = simParams.split(",");
            if (values != null && values.length == 6)
            {
                latitude = NumberParser.parseDouble(values[0]);
                longitude = NumberParser.parseDouble(values[1]);
                height = NumberParser.parseDouble(values[2]);
                heading = NumberParser.parseDouble(values[3]);
                speed = NumberParser.parseDouble(values[4]);
                fixQuality = NumberParser.parseInt(values[5]);

                simParams = "";
            }
        }

        // 航向为负的时候，模拟一条随机运行轨迹
        if (heading < 0)
        {
            // Adding 0 to 360 and folding keeps the heading in [-360, 0), so the walk stays on
            // once started. The height also drifts by up to ±speed/2.
            heading += random.nextDouble() * 360;
            if (heading >= 0)
            {
                heading -= 360;
            }

            if (heading < -360)
            {
                heading += 360;
            }

            height += (random.nextDouble() - 0.5) * speed;
        }

        tagBLHCoord pos0 = new tagBLHCoord();
        pos0.setLatitude(latitude);
        pos0.setLongitude(longitude);
        pos0.setHeight(height);

        // The configured central meridian is used unless it lies more than 3 degrees from the
        // point; then the point's own longitude becomes the meridian.
        double L0 = CoordSystemManager2.getInstance().getProjectParameter().getCentralMeridian();
        if (Math.abs(L0 - longitude) > 3.0)
        {
            L0 = longitude;
        }
        tagNEhCoord pos1 = CoordSystemManager2.getInstance().blhToNeh(pos0, L0, 0);

        // The point moves by speed in projected north and east: heading 0 moves it north and
        // heading 90 moves it east.
        pos1.setNorth(pos1.getNorth() + Math.cos(heading * Math.PI / 180) * speed);
        pos1.setEast(pos1.getEast() + Math.sin(heading * Math.PI / 180) * speed);

        tagBLHCoord pos3 = CoordSystemManager2.getInstance().nehToBlh(pos1, L0, 0);
        latitude = pos3.getLatitude();
        longitude = pos3.getLongitude();

        double absLatitude = latitude;
        boolean bNorth = true;
        if (absLatitude < 0)
        {
            bNorth = false;
            absLatitude = Math.abs(absLatitude);
        }

        double absLongitude = longitude;
        boolean bEast = true;
        if (absLongitude < 0)
        {
            bEast = false;
            absLongitude = Math.abs(absLongitude);
        }

        // Builds NMEA degree-minute text. 23.5° becomes 23 and 30.0′, so "2330.00000000". At
        // 23.05° the minutes are 3.0, so a "0" is inserted to give "2303.00000000". Longitude uses
        // three degree digits.
        int latIntegerPart = (int) absLatitude;
        double latMinutePart = (absLatitude - latIntegerPart) * 60;
        int lonIntegerpart = (int) absLongitude;
        double lonMinutePart = (absLongitude - lonIntegerpart) * 60;

        String latMinute = TextUtil.format2("%02d%.8f", latIntegerPart, latMinutePart);
        if (latMinutePart < 10.0d)
        {
            latMinute = TextUtil.format2("%02d0%.8f", latIntegerPart, latMinutePart);
        }

        String lonMinute = TextUtil.format2("%03d%.8f", lonIntegerpart, lonMinutePart);
        if (lonMinutePart < 10.0d)
        {
            lonMinute = TextUtil.format2("%03d0%.8f", lonIntegerpart, lonMinutePart);
        }

        int nFixStatus = fixQuality;
        if (nFixStatus <= 0)
        {
            // Within each 100 ticks, ticks 0–9 give status 1, 10–14 give 2, 15–19 give 5 and 20–99
            // give 4.
            nFixStatus = tick % 100 < 10 ? 1 : (tick % 100 < 15 ? 2 : (tick % 100 < 20 ? 5 : 4));
        }

        // The time fields use the current time shifted back by NumberParser.getTimeZoneOffset.
        Date date = new Date(Calendar.getInstance().getTime().getTime() - NumberParser.getTimeZoneOffset(Calendar.getInstance()));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String timeString = TextUtil.formatDate("HHmmss", date);
        // The altitude field is height+5.081 and the separation is -5.081, so together they give
        // the simulated height. The last field is 0 for status 1, 1 for status 4, and cycles 1–5
        // with sentenceCount otherwise.
        String nmeaRMC =
                TextUtil.format2("$GPGGA,%s.00,%s,%c,%s,%c,%d,27,0.5,%.4f,M,-5.081,M,%d,",
                                 timeString,
                                 latMinute,
                                 bNorth
                                         ? 'N'
                                         : 'S',
                                 lonMinute,
                                 bEast
                                         ? 'E'
                                         : 'W',
                                 nFixStatus,
                                 height + 5.081,
                                 nFixStatus == 1
                                         ? 0
                                         : (nFixStatus == 4
                                                    ? 1
                                                    : sentenceCount % 5 + 1)
                );
        enqueue(appendChecksum(nmeaRMC));

        ++sentenceCount;

        // Only reached on GGA ticks, so the status block needs both checks to pass. With a divisor
        // of 5 it runs every 10 ticks; with a divisor of 3, every 30.
        if (tick % 10 != 0)
        {
            return;
        }

        // rmsHE steps from 0.25 to 0.34 as sentenceCount advances.
        double rmsHE = 0.25 + (sentenceCount % 10) * 0.01;

        // Sentences written with a literal "*hh\r\n" ending are queued as they are; the rest get
        // their checksum from appendChecksum.
        enqueue("$GPVTG,29.76,T,32.60,M,0.01,N,0.02,K,A*2D\r\n");
        enqueue(appendChecksum(TextUtil.format2("$GPZDA,%s.00,%d,%d,%d,00,00",
                                                timeString,
                                                calendar.get(Calendar.DAY_OF_MONTH),
                                                calendar.get(Calendar.MONTH) + 1,
                                                calendar.get(Calendar.YEAR))));
        enqueue(appendChecksum(TextUtil.format2("$GNGSA,M,3,10,12,14,15,18,20,21,24,25,32,,,%.2f,0.1,0.2,1",
                                 rmsHE))); // GPS
        enqueue("$GNGSA,M,3,66,75,76,77,81,82,,,,,,,0.25,0.1,0.2,2*0A\r\n"); // GLONASS
        enqueue("$GNGSA,M,3,01,12,26,,,,,,,,,,0.25,0.1,0.2*12\r\n"); // GALILEO
        enqueue("$GNGSA,M,3,01,02,,,,,,,,,,,0.25,0.1,0.2,6*0D\r\n");
        enqueue("$GNGSA,M,3,101,102,103,104,105,106,107,108,109,110,113,,0.25,0.1,0.2,4*3F\r\n"); // BEIDOU

        // 伪距残差及 椭球面位置标准差
        double rmsHP = 0.015 - (sentenceCount % 6) * 0.001;
        // rmsHP falls from 0.015 to 0.010 and rmsVP rises from 0.025 to 0.029 in cycles of
        // sentenceCount. The first varying GST field runs 0.010–0.017.
        double rmsVP = 0.025 + (sentenceCount % 5) * 0.001;
        enqueue(appendChecksum(TextUtil.format2("$GPGST,005546.00,2.071,0.062,0.050,289.980,%.3f,%.3f,%.3f", 0.01 + (sentenceCount % 8) * 0.001, rmsHP, rmsVP)));

        enqueue("@GEVCV,3.277133465,-0.350717694,-0.097599365,-0.350717694,0.514180005,-0.006817050,-0.097599365,-0.006817050,0.497908533*46\r\n");
        enqueue("@GEPOSE,005604.49,26.950000,-1.250000,26.983732,,,,,,1.0*3D\r\n");

        enqueue("@GEYAW,,*4D\r\n");

        enqueue("$SENSOR,452.636,-21.484,0.000,0.950,-1.250,-177.050,108.770,-31.390,-316.090,164.250,184.690,-227.030,470.000,-30.000,923.000*0A\r\n");

        // sentenceCount has already been incremented for this tick, so this block needs
        // sentenceCount % 5 == 0 on a status tick as well.
        if (sentenceCount % 5 == 0)
        {
            enqueue("$GPGSV,4,1,13,10,33,326,47,12,26,117,45,14,09,267,36,15,24,055,49,1*62\r\n");
            enqueue("$GPGSV,4,2,13,18,61,347,51,20,36,115,48,21,53,228,51,24,54,039,48,1*6C\r\n");
            enqueue("$GPGSV,4,3,13,25,18,161,38,31,02,216,,32,25,284,47,42,45,122,40,1*6E\r\n"); // GPS
            enqueue("$GPGSV,4,4,13,50,45,122,41,,,,,,,,,,,,,1*56\r\n");
            enqueue("$GLGSV,3,1,09,65,23,082,35,66,42,014,50,67,15,321,,75,13,029,41,1*70\r\n");
            enqueue("$GLGSV,3,2,09,76,59,061,49,77,45,176,38,81,20,245,45,82,14,295,42,1*73\r\n");
            enqueue("$GLGSV,3,3,09,88,03,198,,,,,,,,,,,,,,1*42\r\n");
            enqueue("$GAGSV,1,1,03,01,52,084,42,12,44,210,37,26,25,038,37*5F\r\n");
            enqueue("$GBGSV,3,1,11,101,49,128,50,102,47,234,46,103,61,187,50,104,31,111,45,1*79\r\n");
            enqueue("$GBGSV,3,2,11,105,24,254,43,106,55,021,52,107,55,163,51,108,15,188,42,1*7E\r\n");
            enqueue("$GBGSV,3,3,11,109,48,335,50,110,36,188,49,113,28,215,46,,,,,1*76\r\n");
            enqueue("$GQGSV,1,1,04,01,46,116,41,02,31,166,41,03,60,059,44,07,58,148,39,1*61\r\n");
            enqueue(appendChecksum("$SENSOR,452.636,-21.484,0.000,1.250,-1.250,-177.050,108.770,-31.390,-316.090,164.250,184.690,-227.030,470.000,-30.000,923.000"));
            enqueue("@GESNR,38,10,46,36,0,12,46,34,0,14,36,20,0,15,49,33,0,18,51,39,0,20,48,35,0,21,51,39,0,24,48,45,0,25,38,23,0,32,47,30,0,64,0,45,0,65,46,48,0,66,38,49,0,74,39,48,0,75,49,35,0,76,39,49,0,80,44,46,0,81,41,45,0,87,0,35,0,129,40,0,0,137,41,0,0,161,42,46,51,172,37,43,48,186,37,41,47,201,50,55,40,202,46,51,49,203,50,54,42,204,46,50,47,205,43,47,45,206,52,52,43,207,51,55,44,208,42,47,43,209,50,52,50,210,49,51,48,213,46,49,47,261,51,48,50,263,50,45,42,267,51,48,42*60\r\n");

            // Rounds to 0.01°: 23.456 gives (int)(2346.1)=2346, so 23.46. The cast truncates
            // toward zero, so -23.456 gives -2345, so -23.45.
            enqueue(appendChecksum(TextUtil.format2("@GEREF,%.10f,%.10f,27.2,22", ((int) (latitude * 100 + 0.5)) * 0.01, ((int) (longitude * 100 + 0.5)) * 0.01)));
        }
    }

    /*
     * 为NMEA语句添加校验码，返回添加校验码的NMEA语句
     */
    private String appendChecksum(String sentence)
    {
        byte checksum;

        byte[] bytes = sentence.getBytes();

        // XORs every byte after the first '$' or '@', using the platform default charset. The
        // sentence needs at least two bytes and no '*' yet. For "$AB", 0x41^0x42 gives 0x03, so
        // the result is "$AB*03\r\n".
        checksum = bytes[1];
        for (int i = 2; i < bytes.length; i++)
        {
            checksum ^= bytes[i];
        }

        // A negative byte formats as its unsigned value, so the field is always two hex digits.
        sentence += String.format("*%02X\r\n", checksum);

        return sentence;
    }

    /**
     * Worker loop that drains outQueue one sentence per pass and makes new sentences only when the
     * queue is empty.
     */
    class SimulatorThread extends Thread
    {
        @Override
        public void run()
        {
            int length = 0;
            final int MAX = 1024;
            byte[] data = new byte[MAX];

            while (!isInterrupted() && worker == this)
            {
                length = dequeue(data);

                // dequeue returns -1 only when worker is already null, so this close finds
                // statusListener cleared and reports nothing again.
                if (length < 0)
                {
                    close();
                    break;
                }
                else if (length == 0 || length > MAX)
                {
                    try
                    {
                        // Pacing comes from this sleep and from how fast the consumer takes data.
                        // An interrupt during the sleep throws and clears the interrupted flag, so
                        // after close it is the worker == this check that ends the loop.
                        Thread.sleep(10);
                        step();
                    }
                    catch (Exception ex)
                    {

                    }
                    continue;
                }

                if (dataConsumer != null)
                {
                    // The buffer is reused on every pass; only its first length bytes are valid,
                    // and the next sentence overwrites them.
                    dataConsumer.onData(length, data);
                }
            }
        }
    }

    private int dequeue(byte[] data)
    {
        if (worker == null)
        {
            return -1;
        }

        synchronized (lock)
        {
            final int MAX_SIZE = 1000;

            if (outQueue.size() > 0)
            {
                String nmea = outQueue.get(0);

                outQueue.remove(0);

                byte[] nmeaBytes = nmea.getBytes();
                // A sentence over 1000 bytes is removed and dropped and reported as 0, as if the
                // queue were empty. The cap keeps every copy inside the caller's 1024-byte buffer.
                if (nmeaBytes.length > MAX_SIZE)
                {
                    return 0;
                }

                System.arraycopy(nmeaBytes, 0, data, 0, nmeaBytes.length);
                return nmeaBytes.length;
            }
        }

        return 0;
    }

    @Override
    public void open()
    {
        // A second open while a worker exists is ignored.
        if (worker != null)
        {
            return;
        }

        // 注册数据引擎
        register();
        // register runs before the thread starts, so values holds the initial state before any
        // command is handled.
        worker = new SimulatorThread();
        worker.start();

        if (statusListener != null)
        {
            statusListener.onResult(true);
        }
    }

    @Override
    public void close()
    {
        if (statusListener != null)
        {
            statusListener.onConnectionLost();
        }
        statusListener = null;

        if (worker != null)
        {
            // The interrupt alone may be cleared by the sleep in run; nulling worker is what makes
            // the loop exit.
            worker.interrupt();
            worker = null;
        }
    }

    @Override
    public String getSource()
    {
        return simParams;
    }

    @Override
    public DeviceLinkType getType()
    {
        return DeviceLinkType.DEMO;
    }

    @Override
    public boolean writeBytes(int length, byte[] bytes)
    {
        // Input is refused until open has started a worker.
        if (null == worker)
        {
            return false;
        }

        synchronized (lock)
        {
            // Bytes build up in inputQueue, so a partial line waits for later writes. The loop
            // passes each complete non-empty line to handleCommand until readLine returns a
            // negative value. Because handleCommand sleeps 200 ms while lock is held, enqueue and
            // dequeue on the worker wait meanwhile.
            inputQueue.append(bytes, length);

            byte[] acceptData = new byte[4096];

            int nAcceptLength = inputQueue.readLine(acceptData, false);
            while (nAcceptLength >= 0)
            {
                if (nAcceptLength > 0)
                {
                    handleCommand(new String(acceptData, 0, nAcceptLength));
                }

                nAcceptLength = inputQueue.readLine(acceptData, false);
            }

            return true;
        }
    }

    @Override
    public boolean setSource(String params)
    {
        // After step applies a six-field string it clears it, so getSource then returns "".
        this.simParams = params;
        return true;
    }

    @Override
    public DataLink unwrap()
    {
        return null;
    }

    protected void enqueue(String nmea)
    {
        synchronized (lock)
        {
            outQueue.add(nmea);
        }
    }

    protected void replyAll()
    {
        // Queues one "@GNSS,GET,key,OK,value" sentence for each entry in values, in HashMap order.
        for (String key : values.keySet())
        {
            String value = values.get(key);

            enqueue(appendChecksum(TextUtil.format2("@GNSS,GET,%s,OK,%s", key, value)));
        }
    }

    protected void register()
    {
        DeviceManager.getInstance().initValues(values);
    }

    protected boolean handleCommand(String command)
    {
        // Commands over 500 characters are refused without a reply.
        if (command.length() > 500)
        {
            return false;
        }

        try
        {
            // delay a while....
            Thread.sleep(200);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        // GETALL, LOGALL and UNLOGALL still go on to processCommand below. Only the RTK status
        // query returns early, and its "NAK" has no checksum or line ending.
        if (command.equalsIgnoreCase("GETALL"))
        {
            replyAll();
        }
        else if (command.equalsIgnoreCase("LOGALL"))
        {
            logSuppressed = false;
        }
        else if (command.equalsIgnoreCase("UNLOGALL"))
        {
            logSuppressed = true;
        }
        else if (command.equals("GET,DEVICE.RTK.STATUS"))
        {
            enqueue("NAK");
            return true;
        }

        // processCommand receives the shared values map. Any non-empty result is queued exactly as
        // returned.
        String result = DeviceManager.getInstance().processCommand(values, command);
        if (result != null && result.length() > 0)
        {
            enqueue(result);
        }

        return true;
    }
}
