/*
 * Simulates a GNSS receiver by generating NMEA text and passing it to dataConsumer as device
 * output. open starts an OutputThread that delivers one queued string per pass through
 * readOutgoing. Only when the queue is empty does the thread sleep 10 ms and call
 * generateSentences, which moves a simulated position and queues a GGA sentence plus periodic VTG,
 * ZDA, GSA, GST, GSV and @GEREF lines. Each line written to the link is answered with ACK. close
 * interrupts and drops the thread, after which writes return false and the thread exits.
 */
package app.device.link;

import com.melvilor.base.ByteQueue;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class NmeaSimulator2 extends DataLink {
    /**
     * Guards outbox and frameBuffer, which the output thread and callers of writeBytes use
     * concurrently.
     */
    private Object lock = new Object();
    /**
     * Six comma-separated values set by setSource. They are applied and cleared at the next
     * emission only when there are exactly six fields; any other content stays and is ignored.
     */
    private String pendingConfig = "";
    private OutputThread outputThread = null;
    private ByteQueue frameBuffer = new ByteQueue();
    /**
     * Counts generateSentences calls and wraps to 0 at 1,000,000. It drives the emission interval,
     * the fix-quality cycle and the 10-tick extra sentences.
     */
    int tick = 0;
    private boolean paused = false;
    private int sentenceCount = 0;
    private double latitude = 23.0D;
    private double longitude = 113.0D;
    private double height = 0.0D;
    /**
     * A negative value makes the heading wander randomly at each emission; zero or more is a fixed
     * heading in degrees.
     */
    double heading = -1.0D;
    double moveStep = 0.1D;
    /**
     * Zero or less cycles the reported fix quality by tick; a positive value is reported as is.
     */
    int fixQuality = 0;
    Random random = new Random();
    /**
     * FIFO of ready-to-send strings, filled by generateSentences and acknowledge and drained one
     * entry per pass by readOutgoing.
     */
    private ArrayList<String> outbox = new ArrayList();

    private void generateSentences() {
        if (!this.paused) {
            ++this.tick;
            if (this.tick >= 1000000) {
                this.tick = 0;
            }

            // Emits every (getGgaFrequency() * 100 / 1000) ticks. For a value of 50 that is 5000 /
            // 1000 = 5, so every fifth call.
            if (this.tick % (SystemConfig.getInstance().getGgaFrequency() * 100 / 1000) == 0) {
                // Optional start config: lat,lon,height,heading,step,fixQuality
                String[] contents = this.pendingConfig.split(",");
                // Example: "22.5,114.1,10,-1,0.5,0" restarts at latitude 22.5, longitude 114.1,
                // height 10, with random heading, step 0.5 and cycling fix quality.
                if (contents != null && contents.length == 6) {
                    this.latitude = NumberParser.parseDouble(contents[0]);
                    this.longitude = NumberParser.parseDouble(contents[1]);
                    this.height = NumberParser.parseDouble(contents[2]);
                    this.heading = NumberParser.parseDouble(contents[3]);
                    this.moveStep = NumberParser.parseDouble(contents[4]);
                    this.fixQuality = NumberParser.parseInt(contents[5]);
                    this.pendingConfig = "";
                }

                // Adding a draw in [0, 360) and then shifting by 360 keeps the heading in [-360,
                // 0), so random mode persists. From -1, a draw of 200 gives 199, then -161.
                if (this.heading < 0.0D) {
                    this.heading += this.random.nextDouble() * 360.0D;
                    if (this.heading >= 0.0D) {
                        this.heading -= 360.0D;
                    }

                    if (this.heading < -360.0D) {
                        this.heading += 360.0D;
                    }

                    // Height drifts by up to half of moveStep either way, but only while the
                    // heading is random.
                    this.height += (this.random.nextDouble() - 0.5D) * this.moveStep;
                }

                tagBLHCoord blh = new tagBLHCoord();
                blh.setLatitude(this.latitude);
                blh.setLongitude(this.longitude);
                blh.setHeight(this.height);
                double cm = CoordSystemManager2.getInstance().getProjectParameter().getCentralMeridian();
                // When the project's central meridian is more than 3 degrees from the position,
                // the current longitude is used as the central meridian instead.
                if (Math.abs(cm - this.longitude) > 3.0D) {
                    cm = this.longitude;
                }

                // The step is applied on the projected grid: convert to north/east, add moveStep
                // along the heading (cos to north, sin to east), then convert back to latitude and
                // longitude.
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

                // Splits degrees into whole degrees and decimal minutes: 23.1 gives 23 and 6.0.
                int ld = (int)lat;
                double lm = (lat - (double) ld) * 60.0D;
                int lgd = (int)lon;
                double lgm = (lon - (double)lgd) * 60.0D;
                String cl = TextUtil.format2("%02d%.8f", new Object[]{ld, lm});
                // Minutes below 10 get an extra 0 to keep two minute digits, so 23.1 becomes
                // "2306.00000000" rather than "236.00000000".
                if (lm < 10.0D) {
                    cl = TextUtil.format2("%02d0%.8f", new Object[]{ld, lm});
                }

                String clg = TextUtil.format2("%03d%.8f", new Object[]{lgd, lgm});
                if (lgm < 10.0D) {
                    clg = TextUtil.format2("%03d0%.8f", new Object[]{lgd, lgm});
                }

                // Within each 100 ticks this gives quality 1 for ticks 0-9, 2 for 10-14, 5 for
                // 15-19 and 4 for the remaining 80.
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

                // Shifts the current time by the offset NumberParser reports. The same instant
                // feeds the GGA time and the ZDA date.
                Date now = new Date(Calendar.getInstance().getTime().getTime() - NumberParser.getTimeZoneOffset(Calendar.getInstance()));
                Calendar c = Calendar.getInstance();
                c.setTime(now);
                String tm = TextUtil.formatDate("HHmmss", now);
                // Height is written as height + 5.081 beside a separation of -5.081. The final
                // field is 1 for quality 4, 0 for quality 1, and otherwise cycles 1-5 with
                // sentenceCount.
                String sentence = TextUtil.format2("$GPGGA,%s.00,%s,%c,%s,%c,%d,27,0.5,%.4f,M,-5.081,M,%d,", new Object[]{tm, cl, northFlag ? 'N' : 'S', clg, eastFlag ? 'E' : 'W', fq, this.height + 5.081D, fq == 4 ? 1 : (fq == 1 ? 0 : this.sentenceCount % 5 + 1)});
                sentence = this.appendChecksum(sentence);
                this.enqueue(sentence);
                ++this.sentenceCount;
                // Only emission ticks that are also multiples of 10 add these sentences. Fixed
                // strings carry their own checksum; formatted ones get it from appendChecksum.
                if (this.tick % 10 == 0) {
                    this.enqueue("$GPVTG,29.76,T,32.60,M,0.01,N,0.02,K,A*2D\r\n");
                    // Calendar fields 5, 2 and 1 are day of month, zero-based month (hence +1) and
                    // year.
                    sentence = TextUtil.format2("$GPZDA,%s.00,%d,%d,%d,00,00", new Object[]{tm, c.get(5), c.get(2) + 1, c.get(1)});
                    sentence = this.appendChecksum(sentence);
                    this.enqueue(sentence);
                    // This value cycles from 0.25 to 0.34 with sentenceCount; a count of 7 gives
                    // 0.32.
                    sentence = TextUtil.format2("$GNGSA,M,3,10,12,14,15,18,20,21,24,25,32,,,%.2f,0.1,0.2,1", new Object[]{(double)(this.sentenceCount % 10) * 0.01D + 0.25D});
                    sentence = this.appendChecksum(sentence);
                    this.enqueue(sentence);
                    this.enqueue("$GNGSA,M,3,66,75,76,77,81,82,,,,,,,0.25,0.1,0.2,2*0A\r\n");
                    this.enqueue("$GNGSA,M,3,01,12,26,,,,,,,,,,0.25,0.1,0.2*12\r\n");
                    this.enqueue("$GNGSA,M,3,01,02,,,,,,,,,,,0.25,0.1,0.2,6*0D\r\n");
                    this.enqueue("$GNGSA,M,3,101,102,103,104,105,106,107,108,109,110,113,,0.25,0.1,0.2,4*3F\r\n");
                    // The three values cycle with sentenceCount; a count of 7 gives 0.017, 0.014
                    // and 0.027.
                    sentence = TextUtil.format2("$GPGST,005546.00,2.071,0.062,0.050,289.980,%.3f,%.3f,%.3f", new Object[]{(double)(this.sentenceCount % 8) * 0.001D + 0.01D, 0.015D - (double)(this.sentenceCount % 6) * 0.001D, (double)(this.sentenceCount % 5) * 0.001D + 0.025D});
                    sentence = this.appendChecksum(sentence);
                    this.enqueue(sentence);
                    // sentenceCount was already incremented, so this block follows every fifth GGA
                    // that also lands on a 10-tick boundary.
                    if (this.sentenceCount % 5 == 0) {
                        this.enqueue("$GPGSV,4,1,13,10,33,326,47,12,26,117,45,14,09,267,36,15,24,055,49,1*62\r\n");
                        this.enqueue("$GPGSV,4,2,13,18,61,347,51,20,36,115,48,21,53,228,51,24,54,039,48,1*6C\r\n");
                        this.enqueue("$GPGSV,4,3,13,25,18,161,38,31,02,216,,32,25,284,47,42,45,122,40,1*6E\r\n");
                        this.enqueue("$GPGSV,4,4,13,50,45,122,41,,,,,,,,,,,,,1*56\r\n");
                        this.enqueue("$GLGSV,3,1,09,65,23,082,35,66,42,014,50,67,15,321,,75,13,029,41,1*70\r\n");
                        this.enqueue("$GLGSV,3,2,09,76,59,061,49,77,45,176,38,81,20,245,45,82,14,295,42,1*73\r\n");
                        this.enqueue("$GLGSV,3,3,09,88,03,198,,,,,,,,,,,,,,1*42\r\n");
                        this.enqueue("$GAGSV,1,1,03,01,52,084,42,12,44,210,37,26,25,038,37*5F\r\n");
                        this.enqueue("$GBGSV,3,1,11,101,49,128,50,102,47,234,46,103,61,187,50,104,31,111,45,1*79\r\n");
                        this.enqueue("$GBGSV,3,2,11,105,24,254,43,106,55,021,52,107,55,163,51,108,15,188,42,1*7E\r\n");
                        this.enqueue("$GBGSV,3,3,11,109,48,335,50,110,36,188,49,113,28,215,46,,,,,1*76\r\n");
                        this.enqueue("$GQGSV,1,1,04,01,46,116,41,02,31,166,41,03,60,059,44,07,58,148,39,1*61\r\n");
                        // Rounds to two decimals by adding 0.5 before truncating: 23.456 gives
                        // 2346, then 23.46.
                        sentence = TextUtil.format2("@GEREF,%.10f,%.10f,27.2,22", new Object[]{(double)((int)(this.latitude * 100.0D + 0.5D)) * 0.01D, (double)((int)(this.longitude * 100.0D + 0.5D)) * 0.01D});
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

        // %02X adds two upper-case hex digits, and CRLF ends the sentence.
        return input + String.format("*%02X\r\n", check);
    }

    /**
     * Returns -1 once close has dropped the thread and 0 when nothing is queued. Otherwise it
     * returns the byte count of the oldest entry copied into output.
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
                    // The oversize entry was already removed from the queue, so it is dropped and
                    // the pass reports 0.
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
        // Calling open while the thread runs does nothing; the listener hears success only from
        // the call that starts it.
        if (this.outputThread == null) {
            this.outputThread = new NmeaSimulator2.OutputThread();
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

        // Clearing the listener means the close the output thread makes after seeing -1 sends no
        // second onConnectionLost.
        this.statusListener = null;
        if (this.outputThread != null) {
            this.outputThread.interrupt();
            this.outputThread = null;
        }

    }

    /**
     * Returns the start config still waiting, or an empty string once it has been applied.
     */
    @Override
    public String getSource() {
        return this.pendingConfig;
    }

    @Override
    public DeviceLinkType getType() {
        return DeviceLinkType.DEMO_UNKNOWN;
    }

    @Override
    public boolean writeBytes(int len, byte[] buf) {
        if (this.outputThread == null) {
            return false;
        } else {
            synchronized(this.lock) {
                // Bytes accumulate in frameBuffer, and lines are taken out until readLine returns
                // a negative count; empty lines get no reply.
                this.frameBuffer.append(buf, len);
                byte[] frame = new byte[4096];
                int frameLen;
                for(frameLen = this.frameBuffer.readLine(frame, false); frameLen >= 0; frameLen = this.frameBuffer.readLine(frame, false)) {
                    if (frameLen > 0) {
                        this.acknowledge(new String(frame, 0, frameLen));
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

    /**
     * Every command line gets the same reply, and "ACK" carries no line ending, unlike the
     * generated sentences.
     */
    protected boolean acknowledge(String command) {
        this.enqueue("ACK");
        return true;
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
                int length = NmeaSimulator2.this.readOutgoing(data);
                // -1 means close has dropped this thread, so the loop calls close (the listener is
                // already cleared) and exits.
                if (length < 0) {
                    NmeaSimulator2.this.close();
                    break;
                }

                // Queued strings go out one per pass with no pause. Generation waits for an empty
                // queue, so each burst is fully delivered before the next tick.
                if (length > 0 && length <= 1024) {
                    if (NmeaSimulator2.this.dataConsumer != null) {
                        NmeaSimulator2.this.dataConsumer.onData(length, data);
                    }
                } else {
                    // A sleep interrupt is caught below and clears the flag, so the catch sets it
                    // again and the loop ends.
                    try {
                        Thread.sleep(10L);
                        NmeaSimulator2.this.generateSentences();
                    } catch (Exception e) {
                        if (e instanceof InterruptedException) {
                            this.interrupt();
                        }
                    }
                }
            }

        }
    }
}
