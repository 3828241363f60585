/*
 * Simulates a receiver with a background thread that drains a queue of text sentences to the data
 * consumer. Whenever the queue is empty, the thread sleeps 10 ms and runs one generation tick,
 * which moves a simulated position and enqueues position and heading sentences, plus satellite
 * sentences less often. Commands written to the link are split into lines, and each non-empty line
 * is answered with an ACK entry in the same queue. One lock guards the queue and the command
 * buffer. The thread field marks the active reader, so clearing it in close() ends the thread on
 * its next dequeue.
 */
package app.device.link;

import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DataLinkCommandSet;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import com.melvilor.base.ByteQueue;

/** Generates simulated receiver output (position, heading and satellite sentences) for demo mode. */
public class DemoDataLink extends DataLink {
  private Object lock = new Object();
  /**
   * Holds a pending override in the form lat,lon,height,heading,speed,fixQuality; the next tick
   * that finds six fields applies it and clears it.
   */
  private String source = "";
  private DemoThread thread = null;
  /**
   * Collects written command bytes until complete lines can be read out.
   */
  private ByteQueue buffer = new ByteQueue();

  class DemoThread extends Thread {
    @Override
    public void run() {
      byte[] recvbuffer = new byte[1024];

      while (!isInterrupted()) {
        int dwWriteByte = dequeueSentence(recvbuffer);
        if (dwWriteByte >= 0) {
          // A count of zero means the queue was empty, and that is when a new batch is generated.
          if (dwWriteByte > 0 && dwWriteByte <= 1024) {
            if (dataConsumer != null) {
              dataConsumer.onData(dwWriteByte, recvbuffer);
            }
          } else
            try {
              Thread.sleep(10);
              generateSentences();
            } catch (Exception ignored) {
            }
        }
        // -1 means the link has been closed.
        else {
          // -1 arrives once close() has cleared thread or open() has started a newer thread;
          // close() repeats only in the first case, so a replacement thread keeps running.
          if (thread == null) {
            close();
          }
          break;
        }

      }

    }

  }

  int tick = 0;
  private boolean paused = false;

  private void generateSentences() {
    if (paused) {
      return;
    }
    // Wrapping the counter keeps the modulo checks below from ever reaching overflow.
    if (++tick >= 1000000) {
      tick = 0;
    }
    // Generation proceeds only every getGgaFrequency()*100/1000 ticks; with a frequency of 50 that
    // is 5000/1000 = 5, so only every 5th tick passes.
    if (tick % (SystemConfig.getInstance().getGgaFrequency() * 100 / 1000) != 0) {
      return;
    }

    // Receive new source string and parse it
    String[] parts = source.split(",");
    // Only a six-field value replaces the simulated state; any other non-empty value stays in
    // source and is split again on later ticks.
    if (parts != null && parts.length == 6) {
      latitude = NumberParser.parseDouble(parts[0]);
      longitude = NumberParser.parseDouble(parts[1]);
      height = NumberParser.parseDouble(parts[2]);
      heading = NumberParser.parseDouble(parts[3]);
      speed = NumberParser.parseDouble(parts[4]);
      fixQuality = NumberParser.parseInt(parts[5]);
      source = "";
    }

    // A negative heading selects wandering mode: a random offset below 360 is added, the result is
    // folded back into [-360, 0) so it stays negative, and height jitters by up to half of speed
    // either way.
    if (heading < 0.0) {
      heading += random.nextDouble() * 360.0;
      if (heading >= 0.0) {
        heading = heading - 360.0;
      }
      if (heading < -360.0) {
        heading = heading + 360.0;
      }
      height += (random.nextDouble() - 0.5) * speed;
    }

    tagBLHCoord blhCoord = new tagBLHCoord();
    blhCoord.setLatitude(latitude);
    blhCoord.setLongitude(longitude);
    blhCoord.setHeight(height);

    // Use the current longitude as central meridian when the configured one is more than 3 degrees away.
    double dCentorlLongitude = CoordSystemManager2.getInstance().getProjectParameter().getCentralMeridian();
    if (Math.abs(dCentorlLongitude - longitude) > 3.0) {
      dCentorlLongitude = longitude;
    }

    // Moves the point by speed along the heading in the projected plane (north by cos, east by
    // sin), so heading 90 with speed 0.1 adds 0.1 east and nothing north, then converts back.
    tagNEhCoord nehCoord = CoordSystemManager2.getInstance().blhToNeh(blhCoord, dCentorlLongitude, 0);
    nehCoord.setNorth(nehCoord.getNorth() + Math.cos(heading * Math.PI / 180.0) * speed);
    nehCoord.setEast(nehCoord.getEast() + Math.sin(heading * Math.PI / 180.0) * speed);
    blhCoord = CoordSystemManager2.getInstance().nehToBlh(nehCoord, dCentorlLongitude, 0);
    latitude = blhCoord.getLatitude();
    longitude = blhCoord.getLongitude();
    height = blhCoord.getHeight();

    // A positive fixQuality from source is used as it is; otherwise tick % 100 chooses the value:
    // 0–9 gives 1, 10–14 gives 2, 15–19 gives 5, and 20–99 gives 4.
    int iFixQuality = fixQuality;
    if (iFixQuality <= 0) {
      if (tick % 100 < 10) {
        iFixQuality = 1;
      } else if (tick % 100 < 15) {
        iFixQuality = 2;
      } else if (tick % 100 < 20) {
        iFixQuality = 5;
      } else {
        iFixQuality = 4;
      }
    }

    // Quality 5 maps to L1_FLOAT, 4 to WIDE_INT and 2 to SBAS; 1 and any other value report
    // SINGLE.
    String strSolutionType = "SINGLE";
    if (iFixQuality == 5) {
      strSolutionType = "L1_FLOAT";
    } else if (iFixQuality == 4) {
      strSolutionType = "WIDE_INT";
    } else if (iFixQuality == 2) {
      strSolutionType = "SBAS";
    }

    // Subtracts the time-zone offset from the current time before the calendar fields are read and
    // converted to GPS week and seconds.
    Date dateNow = new Date(Calendar.getInstance().getTime().getTime() - NumberParser.getTimeZoneOffset(Calendar.getInstance()));
    Calendar calendarGPS = Calendar.getInstance();
    calendarGPS.setTime(dateNow);
    tagDateTime dataTime = new tagDateTime();
    dataTime.setYear(calendarGPS.get(Calendar.YEAR));
    dataTime.setMonth(calendarGPS.get(Calendar.MONTH) + 1);
    dataTime.setDay(calendarGPS.get(Calendar.DAY_OF_MONTH));
    dataTime.setHour(calendarGPS.get(Calendar.HOUR_OF_DAY));
    dataTime.setMinute(calendarGPS.get(Calendar.MINUTE));
    dataTime.setSecond(calendarGPS.get(Calendar.SECOND));
    int iWeek[] = new int[1];
    double dSecond[] = new double[1];
    NumberParser.toGpsWeekSecond(dataTime, 0, iWeek, dSecond);

    // The height field adds back the constant 5.081 that appears negated right after it; the field
    // after "1" is 0 for quality 1 and otherwise cycles from 1 to 5 with sentCount.
    enqueue(TextUtil.format2("#BESTPOSA,COM1,0,48.0,FINE,%d,%.3f,95741432,29,18;SOL_COMPUTED,%s,%.10f,%.10f,%.4f,-5.081,WGS84,0.0605,0.0572,0.1072,\"1\",%d,0.000,45,31,31,8,0,00,00,d3*d283787d\r\n",
        iWeek[0], dSecond[0], strSolutionType, latitude, longitude, height + 5.081,
        (iFixQuality == 1) ? 0 : (sentCount % 5) + 1));
    enqueue(TextUtil.format2(
        "#HEADINGA,COM1,0,48.0,FINE,%d,%.3f,95741432,31,18;SOL_COMPUTED,NARROW_INT,1,%.6f,0.0625,0.0000,5.5301,5.1368,\"999\",15,10,10,8,3,01,0,d3*31bc9617\r\n",
        iWeek[0], dSecond[0], heading));

    // BESTPOS2A reports a second point one unit further along the heading from the updated
    // position.
    nehCoord = CoordSystemManager2.getInstance().blhToNeh(blhCoord, dCentorlLongitude, 0);
    nehCoord.setNorth(nehCoord.getNorth() + Math.cos(heading * Math.PI / 180.0));
    nehCoord.setEast(nehCoord.getEast() + Math.sin(heading * Math.PI / 180.0));
    blhCoord = CoordSystemManager2.getInstance().nehToBlh(nehCoord, dCentorlLongitude, 0);
    enqueue(TextUtil.format2("#BESTPOS2A,COM1,0,48.0,FINE,%d,%.3f,95741432,29,18;SOL_COMPUTED,%s,%.10f,%.10f,%.4f,-5.081,WGS84,0.0605,0.0572,0.1072,\"1\",%d,0.000,45,31,31,8,0,00,00,d3*d283787d\r\n",
        iWeek[0], dSecond[0], strSolutionType, blhCoord.getLatitude(), blhCoord.getLongitude(), blhCoord.getHeight() + 5.081,
        (iFixQuality == 1) ? 0 : (sentCount % 5) + 1));

    // sentCount drives the count field above, the GSA value and the every-fifth-pass satellite
    // block.
    sentCount++;

    // GSA and GSV output happens only on ticks divisible by 10, which with a divisor of 5 is every
    // other generation pass.
    if (tick % 10 != 0) {
      return;
    }

    // Only the first GSA is built at run time, with its first trailing number cycling from 0.25 to
    // 0.34 through 0.25 + 0.01 * (sentCount % 10), and it is passed through addChecksum.
    enqueue(DataLinkCommandSet.addChecksum(TextUtil.format2("GNGSA,M,3,10,12,14,15,18,20,21,24,25,32,,,%.2f,0.1,0.2,1",
        0.25 + 0.01 * (sentCount % 10))) + "\r\n");
    enqueue("$GNGSA,M,3,66,75,76,77,81,82,,,,,,,0.25,0.1,0.2,2*0A\r\n");
    enqueue("$GNGSA,M,3,01,12,26,,,,,,,,,,0.25,0.1,0.2*12\r\n");
    enqueue("$GNGSA,M,3,01,02,,,,,,,,,,,0.25,0.1,0.2,6*0D\r\n");
    enqueue("$GNGSA,M,3,101,102,103,104,105,106,107,108,109,110,113,,0.25,0.1,0.2,4*3F\r\n");

    // This check runs after sentCount++, so the GSV sets and the GEREF line go out when sentCount
    // is a multiple of 5 on a tick that is a multiple of 10.
    if (sentCount % 5 == 0) {
      enqueue("$GPGSV,4,1,13,10,33,326,47,12,26,117,45,14,09,267,36,15,24,055,49,1*62\r\n");
      enqueue("$GPGSV,4,2,13,18,61,347,51,20,36,115,48,21,53,228,51,24,54,039,48,1*6C\r\n");
      enqueue("$GPGSV,4,3,13,25,18,161,38,31,02,216,,32,25,284,47,42,45,122,40,1*6E\r\n");
      enqueue("$GPGSV,4,4,13,50,45,122,41,,,,,,,,,,,,,1*56\r\n");

      enqueue("$GLGSV,3,1,09,65,23,082,35,66,42,014,50,67,15,321,,75,13,029,41,1*70\r\n");
      enqueue("$GLGSV,3,2,09,76,59,061,49,77,45,176,38,81,20,245,45,82,14,295,42,1*73\r\n");
      enqueue("$GLGSV,3,3,09,88,03,198,,,,,,,,,,,,,,1*42\r\n");

      enqueue("$GAGSV,1,1,03,01,52,084,42,12,44,210,37,26,25,038,37*5F\r\n");

      enqueue("$GBGSV,3,1,11,101,49,128,50,102,47,234,46,103,61,187,50,104,31,111,45,1*79\r\n");
      enqueue("$GBGSV,3,2,11,105,24,254,43,106,55,021,52,107,55,163,51,108,15,188,42,1*7E\r\n");
      enqueue("$GBGSV,3,3,11,109,48,335,50,110,36,188,49,113,28,215,46,,,,,1*76\r\n");

      enqueue("$GQGSV,1,1,04,01,46,116,41,02,31,166,41,03,60,059,44,07,58,148,39,1*61\r\n");

      // Rounds the position to two decimals (23.456 gives (int) 2346.1 = 2346, then 23.46) and
      // replaces the first character of the checksummed text with @.
      enqueue("@" + DataLinkCommandSet.addChecksum(TextUtil.format2("GEREF,%.10f,%.10f,27.2,22", ((int) (latitude * 100 + 0.5)) * 0.01,
          ((int) (longitude * 100 + 0.5)) * 0.01)).substring(1) + "\r\n");
    }
  }

  private int sentCount = 0;

  private double latitude = 23.0;
  private double longitude = 113.0;
  private double height = 0.0;
  /**
   * Package-visible, like speed and fixQuality; a fixQuality of 0 or below selects the cycling
   * quality.
   */
  double heading = -1.0;
  double speed = 0.1;
  int fixQuality = 0;

  Random random = new Random();

  private ArrayList<String> sentenceQueue = new ArrayList<>();

  /**
   * Any thread other than the current demo thread gets -1; the demo thread gets one queued
   * sentence copied into buffer with its length returned, or 0 when the queue is empty.
   */
  private int dequeueSentence(byte[] buffer) {
    if (thread != Thread.currentThread())
      return -1;

    synchronized (lock) {
      if (sentenceQueue.size() > 0) {
        String sentence = sentenceQueue.get(0);
        sentenceQueue.remove(0);
        byte[] content = sentence.getBytes();
        // The oversized sentence has already been removed, so it is dropped, and the caller treats
        // the 0 like an empty queue.
        if (content.length > 1000) {
          return 0;
        }

        System.arraycopy(content, 0, buffer, 0, content.length);
        return content.length;
      }
    }
    return 0;
  }

  @Override
  public void open() {
    // If a thread is already running, open() does nothing and does not call onResult a second
    // time.
    if (null != thread) {
      return;
    }

    thread = new DemoThread();
    thread.start();

    if (statusListener != null) {
      statusListener.onResult(true);
    }
  }

  @Override
  public void close() {
    if (statusListener != null) {
      statusListener.onConnectionLost();
    }
    // After close(), setStatusListener is needed again before a reopened link reports status.
    statusListener = null;
    if (thread != null) {
      // The interrupt stops the isInterrupted loop, and clearing thread makes dequeueSentence
      // return -1 if the thread is between checks.
      thread.interrupt();
      thread = null;
    }
  }

  @Override
  public DataLink unwrap() {
    // Returns null, while the base class returns this.
    return null;
  }

  @Override
  public String getSource() {
    return source;
  }

  @Override
  public DeviceLinkType getType() {
    return DeviceLinkType.DEMO_HEADING;
  }

  @Override
  public boolean writeBytes(int length, byte[] content) {
    // Commands are refused until open() has started the thread.
    if (thread == null)
      return false;

    synchronized (lock) {
      buffer.append(content, length);
      byte[] temp = new byte[4096];

      // Each complete line read from buffer gets one ACK; a negative count ends the loop, and a
      // zero count produces no reply.
      while (true) {
        int n = buffer.readLine(temp, false);
        if (n < 0)
          break;
        if (n > 0)
          acknowledge(new String(temp, 0, n));
      }

      return true;
    }
  }

  @Override
  public boolean setSource(String source) {
    // Not parsed here; the next generation pass that gets past the frequency check reads it.
    this.source = source;
    return true;
  }

  protected void enqueue(String sentence) {
    synchronized (lock) {
      sentenceQueue.add(sentence);
    }
  }

  protected boolean acknowledge(String strCommandResult) {
    // The reply is the bare text ACK with no line ending, queued behind any sentences already
    // pending.
    enqueue("ACK");

    return true;

  }

}
