/*
 * Simulates a receiver that speaks $PSIC sentences, feeding generated text to dataConsumer as
 * device output. open fills the responses map from DeviceManager and then starts an OutputThread.
 * The thread delivers queued strings one per pass and, only when the queue is empty, sleeps 10 ms
 * and calls generateSentences to move a simulated position and queue PSIC PST and GGA lines plus
 * periodic satellite and base-station lines. Lines written to the link go to handleCommand, which
 * can pause or resume generation, report every stored value, or pass the line to DeviceManager for
 * a reply. The outbox and frameBuffer are shared by the writing thread and the output thread under
 * lock.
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

public class PsicSimulator extends DataLink {
  private Object lock = new Object();
  private String pendingConfig = "";
  private PsicSimulator.OutputThread outputThread = null;
  private ByteQueue frameBuffer = new ByteQueue();
  int tick = 0;
  /**
   * Set by UNLOGALL and cleared by LOGALL. While it is true, generateSentences returns at once and
   * tick stops advancing.
   */
  private boolean paused = false;
  private int sentenceCount = 0;
  private double latitude = 23.0D;
  private double longitude = 113.0D;
  private double height = 0.0D;
  double heading = -1.0D;
  double moveStep = 0.1D;
  int fixQuality = 0;
  Random random = new Random();
  /**
   * Key/value pairs filled by DeviceManager.initValues at open and passed to processCommand with
   * each command; GETALL reports every entry.
   */
  protected Map<String, String> responses = new HashMap();
  private ArrayList<String> outbox = new ArrayList();

  private void generateSentences() {
    if (!this.paused) {
      ++this.tick;
      if (this.tick >= 1000000) {
        this.tick = 0;
      }

      // Emission interval in ticks: for a frequency value of 20 it is 2000 / 1000 = 2, so every
      // second call.
      if (this.tick % (SystemConfig.getInstance().getGgaFrequency() * 100 / 1000) == 0) {
        // Optional start config: lat,lon,height,heading,step,fixQuality
        String[] contents = this.pendingConfig.split(",");
        // Applied only when exactly six fields are present, then cleared so later emissions
        // continue from the simulated state.
        if (contents != null && contents.length == 6) {
          this.latitude = NumberParser.parseDouble(contents[0]);
          this.longitude = NumberParser.parseDouble(contents[1]);
          this.height = NumberParser.parseDouble(contents[2]);
          this.heading = NumberParser.parseDouble(contents[3]);
          this.moveStep = NumberParser.parseDouble(contents[4]);
          this.fixQuality = NumberParser.parseInt(contents[5]);
          this.pendingConfig = "";
        }

        // Keeps a random heading inside [-360, 0), so it stays in random mode; from -1, a draw of
        // 100 gives 99, then -261.
        if (this.heading < 0.0D) {
          this.heading += this.random.nextDouble() * 360.0D;
          if (this.heading >= 0.0D) {
            this.heading -= 360.0D;
          }

          if (this.heading < -360.0D) {
            this.heading += 360.0D;
          }

          this.height += (this.random.nextDouble() - 0.5D) * this.moveStep;
        }

        tagBLHCoord blh = new tagBLHCoord();
        blh.setLatitude(this.latitude);
        blh.setLongitude(this.longitude);
        blh.setHeight(this.height);
        double cm = CoordSystemManager2.getInstance().getProjectParameter().getCentralMeridian();
        // Beyond 3 degrees from the project's central meridian, the current longitude becomes the
        // central meridian.
        if (Math.abs(cm - this.longitude) > 3.0D) {
          cm = this.longitude;
        }

        // Moves moveStep along the heading on the projected grid (cos to north, sin to east) and
        // converts back.
        tagNEhCoord neh = CoordSystemManager2.getInstance().blhToNeh(blh, cm, 0.0D);
        neh.setNorth(neh.getNorth() + Math.cos(this.heading * 3.141592653589793D / 180.0D) * this.moveStep);
        neh.setEast(neh.getEast() + Math.sin(this.heading * 3.141592653589793D / 180.0D) * this.moveStep);
        blh = CoordSystemManager2.getInstance().nehToBlh(neh, cm, 0.0D);
        this.latitude = blh.getLatitude();
        this.longitude = blh.getLongitude();
        double lat = this.latitude;
        double lon = this.longitude;
        boolean northFlag = true;
        if (lat < 0.0D) {
          lat = Math.abs(lat);
          northFlag = false;
        }

        boolean eastFlag = true;
        if (lon < 0.0D) {
          lon = Math.abs(lon);
          eastFlag = false;
        }

        int ld = (int)lat;
        double lm = (lat - (double)ld) * 60.0D;
        int lgd = (int)lon;
        double lgm = (lon - (double)lgd) * 60.0D;
        String cl = TextUtil.format2("%02d%.8f", new Object[]{ld, lm});
        // The extra 0 keeps two minute digits: 22.05 gives 22 and 3.0, written "2203.00000000".
        if (lm < 10.0D) {
          cl = TextUtil.format2("%02d0%.8f", new Object[]{ld, lm});
        }

        String clg = TextUtil.format2("%03d%.8f", new Object[]{lgd, lgm});
        if (lgm < 10.0D) {
          clg = TextUtil.format2("%03d0%.8f", new Object[]{lgd, lgm});
        }

        // Cycle per 100 ticks: quality 1 for 0-9, 2 for 10-14, 5 for 15-19 and 4 otherwise.
        int fq = this.fixQuality;
        if (fq <= 0) {
          if (this.tick % 100 < 10) {
            fq = 1;
          } else if (this.tick % 100 < 15) {
            fq = 2;
          } else if (this.tick % 100 < 20) {
            fq = 5;
          } else {
            fq = 4;
          }
        }

        // tm includes milliseconds, and the GGA below uses it directly rather than appending ".00"
        // as the NMEA simulator does.
        Date now = new Date(Calendar.getInstance().getTime().getTime() - NumberParser.getTimeZoneOffset(Calendar.getInstance()));
        String dt = TextUtil.formatDate("yyyyMMdd", now);
        String tm = TextUtil.formatDate("HHmmss.SSS", now);
        // "%d0" writes the quality followed by a literal 0, so quality 4 becomes "40". The three
        // cycling values give 0.017, 0.014 and 0.027 at a count of 7, and height - 5.41 sits
        // before a fixed 5.41.
        String sentence = TextUtil.format2("$PSIC,PST,%s,%s,%s,%c,%s,%c,%d0,32,0.015,0.013,0.03,0.3315,%.3f,%.3f,%.3f,%.4f,5.41,%d,0000", new Object[]{dt, tm, cl, northFlag ? 'N' : 'S', clg, eastFlag ? 'E' : 'W', fq, (double)(this.sentenceCount % 8) * 0.001D + 0.01D, 0.015D - (double)(this.sentenceCount % 6) * 0.001D, (double)(this.sentenceCount % 5) * 0.001D + 0.025D, this.height - 5.41D, Integer.valueOf(fq == 4 ? 1 : (fq == 1 ? 0 : this.sentenceCount % 5 + 1))});
        sentence = this.appendChecksum(sentence);
        this.enqueue(sentence);
        sentence = TextUtil.format2("$GPGGA,%s,%s,%c,%s,%c,%d,27,0.5,%.4f,M,-5.081,M,%d,", new Object[]{tm, cl, northFlag ? 'N' : 'S', clg, eastFlag ? 'E' : 'W', fq, this.height + 5.081D, fq == 4 ? 1 : (fq == 1 ? 0 : this.sentenceCount % 5 + 1)});
        sentence = this.appendChecksum(sentence);
        this.enqueue(sentence);
        // Incremented after both sentences, so the PST and GGA of one emission share the same
        // cycling values.
        ++this.sentenceCount;
        if (this.tick % 10 == 0) {
          // Requires both a 10-tick boundary and a count that is a multiple of 5.
          if (this.sentenceCount % 5 == 0) {
            this.enqueue("$PSIC,GSI,9,1,35,G10,70,175,02,51,49,50,G12,17,042,02,42,42,00,G14,37,326,02,44,34,00,G20,38,162,02,44,35,00*5B\r\n");
            this.enqueue("$PSIC,GSI,9,2,35,G25,55,070,02,47,47,50,G26,20,200,00,31,00,00,G31,49,275,02,49,44,00,G32,53,002,02,49,47,49*5C\r\n");
            this.enqueue("$PSIC,GSI,9,3,35,R01,33,122,02,43,40,00,R02,62,020,02,53,46,00,R03,19,332,02,46,43,00,R10,08,029,00,42,00,00*51\r\n");
            this.enqueue("$PSIC,GSI,9,4,35,R11,07,029,02,38,36,00,R12,54,014,02,53,46,00,R13,59,239,02,47,43,00,R14,10,217,02,43,42,00*5D\r\n");
            this.enqueue("$PSIC,GSI,9,5,35,C01,49,130,02,40,45,41,C02,47,236,02,37,44,41,C03,62,188,02,42,46,41,C04,31,112,02,37,41,39*5F\r\n");
            this.enqueue("$PSIC,GSI,9,6,35,C05,24,254,02,35,41,38,C06,58,029,02,44,45,42,C07,66,166,02,46,45,42,C09,49,338,02,43,45,42*5D\r\n");
            this.enqueue("$PSIC,GSI,9,7,35,C10,43,196,02,41,43,40,C13,20,212,00,35,37,35,C14,78,104,02,47,49,46,C16,58,020,02,46,46,41*5B\r\n");
            this.enqueue("$PSIC,GSI,9,8,35,E01,10,036,02,40,00,39,E04,39,100,02,46,00,44,E05,23,320,02,43,00,43,E09,63,012,02,49,00,48*5E\r\n");
            this.enqueue("$PSIC,GSI,9,9,35,E24,61,206,02,50,00,46,E31,61,043,02,50,00,48,E36,06,244,02,38,00,39*00\r\n");
            // Base station position: current position rounded to 0.1 degree
            double bl = (double)((int)(lat * 10.0D + 0.5D)) * 0.1D;
            // Example: 23.04 gives (int)(230.4 + 0.5) = 230, then 23.0. lat and lon are already
            // magnitudes, so the hemisphere letters still come from the current position.
            double blg = (double)((int)(lon * 10.0D + 0.5D)) * 0.1D;
            ld = (int)bl;
            lm = (bl - (double)ld) * 60.0D;
            lgd = (int)blg;
            lgm = (blg - (double)lgd) * 60.0D;
            cl = TextUtil.format2("%02d%.8f", new Object[]{ld, lm});
            if (lm < 10.0D) {
              cl = TextUtil.format2("%02d0%.8f", new Object[]{ld, lm});
            }

            clg = TextUtil.format2("%03d%.8f", new Object[]{lgd, lgm});
            if (lgm < 10.0D) {
              clg = TextUtil.format2("%03d0%.8f", new Object[]{lgd, lgm});
            }

            // Only the position and hemisphere letters vary here; the rest of the sentence is
            // fixed text.
            sentence = TextUtil.format2("$PSIC,BSI,082502.00,%s,%c,%s,%c,16.9740,4,0,0000", new Object[]{cl, northFlag ? 'N' : 'S', clg, eastFlag ? 'E' : 'W'});
            sentence = this.appendChecksum(sentence);
            this.enqueue(sentence);
          }

        }
      }
    }
  }

  // NMEA checksum: XOR of all bytes after the leading '$' or '@'
  private String appendChecksum(String input) {
    byte[] array = input.getBytes();
    byte check = array[1];

    for(int i = 2; i < array.length; ++i) {
      check ^= array[i];
    }

    return input + String.format("*%02X\r\n", check);
  }

  /**
   * Returns -1 after close, 0 for an empty queue or a dropped entry over 1000 bytes, otherwise the
   * copied byte count.
   */
  private int readOutgoing(byte[] output) {
    if (this.outputThread == null) {
      return -1;
    } else {
      synchronized(this.lock) {
        if (this.outbox.size() <= 0) {
          return 0;
        } else {
          String content = this.outbox.get(0);
          this.outbox.remove(0);
          byte[] data = content.getBytes();
          if (data.length > 1000) {
            return 0;
          } else {
            System.arraycopy(data, 0, output, 0, data.length);
            return data.length;
          }
        }
      }
    }
  }

  @Override
  public void open() {
    // The map is filled before outputThread is set. writeBytes rejects input until then, so every
    // handled command sees the filled map.
    if (this.outputThread == null) {
      this.registerResponses();
      this.outputThread = new PsicSimulator.OutputThread();
      this.outputThread.start();
      if (this.statusListener != null) {
        this.statusListener.onResult(true);
      }

    }
  }

  @Override
  public void close() {
    if (this.statusListener != null) {
      this.statusListener.onConnectionLost();
    }

    this.statusListener = null;
    // Once outputThread is null, writes fail and readOutgoing returns -1, which ends the thread.
    if (this.outputThread != null) {
      this.outputThread.interrupt();
      this.outputThread = null;
    }

  }

  @Override
  public String getSource() {
    return this.pendingConfig;
  }

  @Override
  public DeviceLinkType getType() {
    return DeviceLinkType.DEMO_SOUTH;
  }

  @Override
  public boolean writeBytes(int len, byte[] buf) {
    if (this.outputThread == null) {
      return false;
    } else {
      synchronized(this.lock) {
        this.frameBuffer.append(buf, len);
        byte[] frame = new byte[4096];
        int frameLen;
        // handleCommand runs while the lock is held, including its 200 ms pause. readOutgoing
        // waits for it, so output stalls while commands are processed.
        for(frameLen = this.frameBuffer.readLine(frame, false); frameLen >= 0; frameLen = this.frameBuffer.readLine(frame, false)) {
          if (frameLen > 0) {
            this.handleCommand(new String(frame, 0, frameLen));
          }
        }

        return true;
      }
    }
  }

  @Override
  public boolean setSource(String source) {
    this.pendingConfig = source;
    return true;
  }

  protected void enqueue(String text) {
    synchronized(this.lock) {
      this.outbox.add(text);
    }
  }

  protected void sendAllValues() {
    for (String key : this.responses.keySet()) {
      this.enqueue(this.appendChecksum(TextUtil.format2("@SIC,,GET,%s,OK,%s", new Object[]{key, this.responses.get(key)})));
    }

  }

  protected void registerResponses() {
    DeviceManager.getInstance().initValues(this.responses);
  }

  protected boolean handleCommand(String command) {
    // Commands over 500 characters get no reply; writeBytes ignores the false result.
    if (command.length() > 500) {
      return false;
    } else {
      try {
        Thread.sleep(200L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      // GETALL, LOGALL and UNLOGALL act here and still fall through to processCommand, so they may
      // also get its reply. Only the RTK status query stops early with NAK.
      if (command.equalsIgnoreCase("GETALL")) {
        this.sendAllValues();
      } else if (command.equalsIgnoreCase("LOGALL")) {
        this.paused = false;
      } else if (command.equalsIgnoreCase("UNLOGALL")) {
        this.paused = true;
      } else if (command.equals("GET,DEVICE.RTK.STATUS")) {
        this.enqueue("NAK");
        return true;
      }

      // Only a non-empty reply from DeviceManager is queued.
      String result = DeviceManager.getInstance().processCommand(this.responses, command);
      if (result != null && result.length() > 0) {
        this.enqueue(result);
      }

      return true;
    }
  }

  @Override
  public DataLink unwrap() {
    return null;
  }

  class OutputThread extends Thread {
    @Override
    public void run() {
      byte[] data = new byte[1024];

      while(!this.isInterrupted()) {
        int length = PsicSimulator.this.readOutgoing(data);
        if (length < 0) {
          PsicSimulator.this.close();
          break;
        }

        if (length > 0 && length <= 1024) {
          if (PsicSimulator.this.dataConsumer != null) {
            PsicSimulator.this.dataConsumer.onData(length, data);
          }
        } else {
          // This catch drops an InterruptedException without restoring the flag, so after close
          // the loop continues. The next readOutgoing then returns -1 because outputThread is
          // null, and that path ends the thread.
          try {
            Thread.sleep(10L);
            PsicSimulator.this.generateSentences();
          } catch (Exception e) {
          }
        }
      }

    }
  }
}
