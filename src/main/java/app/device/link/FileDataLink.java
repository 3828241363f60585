package app.device.link;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import com.melvilor.base.ByteQueue;
import com.melvilor.device.command.DeviceLinkType;

/**
 * Replays a recorded device data stream from a file.
 *
 * <p>Each record starts with a 10-byte header. Records beginning with
 * {@code >>>} carry data: the payload length is stored low byte first at offset 5
 * and the replay delay in milliseconds at offset 7. Records beginning with
 * {@code <<<} are skipped, as are bytes that start no record.</p>
 */
public class FileDataLink extends DataLink {
  private String filePath = "";
  private FileReaderThread readerThread = null;
  private ByteQueue buffer = new ByteQueue();
  private FileInputStream input = null;

  /**
   * Reads the payload of the next {@code >>>} record into {@code out},
   * refilling the buffer from the file as needed. Except for the first record
   * read from an empty buffer, sleeps for the record's replay delay before
   * returning.
   *
   * @param out output buffer for the payload
   * @return payload byte count, or -1 when no more data is available or the
   *         link is closed
   */
  private int readFrame(byte[] out) {
    // close() clears readerThread and open() replaces it, so a replay whose thread is no longer
    // the current reader ends with -1 on its next read.
    if (readerThread != Thread.currentThread())
      return -1;

    boolean isFirstRead = false;
    if (input == null) {
      // (Re)open the file; starting with an empty buffer, the first record is returned without delay.
      isFirstRead = (buffer.size() <= 0);
      try {
        input = new FileInputStream(filePath);
      } catch (IOException e) {
        e.printStackTrace();
        input = null;
      }
    }

    int skipRemaining = 0;
    while (true) {
      // Tops up the buffer by at most 8196 bytes per pass, so large files are never held in memory
      // whole.
      if (buffer.size() < 8196) {
        if (input != null) {
          byte[] buf = new byte[8196];
          try {
            int len = input.read(buf);
            if (len != -1)
              buffer.append(buf, len);
            else {
              input.close();
              // A null input marks end of file; an incomplete record after this point returns -1.
              input = null;
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }

      // Drops the rest of a "<<<" record that spans more than the buffered data.
      if (skipRemaining > 0) {
        int skipped = Math.min(skipRemaining, buffer.size());
        buffer.discard(skipped);
        skipRemaining -= skipped;
        if (skipRemaining > 0 && input == null)
          return -1;
        continue;
      }

      // A trailing fragment shorter than a header ends the replay.
      if (buffer.size() < 10)
        return -1;

      if (buffer.peek(0) == '>' && buffer.peek(1) == '>' && buffer.peek(2) == '>') {
        // The recorders write both values low byte first (ByteUtils.putShort): header bytes 5
        // and 6 of 0x2C 0x01 give a payload of 300 bytes; bytes 7 and 8 of 0x64 0x00 give a delay
        // of 100 ms.
        short valueLength = (short) (buffer.peek(6) << 8 & 0xFF00 | buffer.peek(5) & 0xFF);
        short pacDelay = (short) (buffer.peek(8) << 8 & 0xFF00 | buffer.peek(7) & 0xFF);
        if (buffer.size() >= valueLength + 10) {
          buffer.discard(10);
          // Replay at recorded timing: sleep for the delay stored in the record header.
          if (!isFirstRead && pacDelay > 10 && pacDelay <= 5000)
            try {
              // Sleeps 2 ms less than the recorded delay; delays of 10 ms or less, or over 5000
              // ms, are not waited for.
              Thread.sleep(pacDelay - 2);
            } catch (InterruptedException e) {
              e.printStackTrace();
              return -1;
            }
          // out must hold valueLength bytes; the reader thread passes a 4086-byte buffer.
          return buffer.read(out, valueLength);
        }
        // Waits for more file data unless the file is exhausted.
        if (input == null)
          return -1;
      } else if (buffer.peek(0) == '<' && buffer.peek(1) == '<' && buffer.peek(2) == '<') {
        short valueLength = (short) (buffer.peek(6) << 8 & 0xFF00 | buffer.peek(5) & 0xFF);
        // A "<<<" record is dropped whole, header plus payload, across buffer refills.
        skipRemaining = 10 + valueLength;
      } else
        buffer.discard(1);
    }
  }

  /**
   * Starts replaying the file from the beginning and reports to the status
   * listener whether the file exists.
   */
  @Override
  public void open() {
    // Opening again while a replay is running does nothing.
    if (readerThread != null)
      return;

    if (input != null) {
      try {
        input.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      input = null;
    }
    // Clearing the buffer and stream restarts the replay at the top of the file, and the first
    // record is delivered without delay.
    buffer.clear();

    File sourceFile = new File(filePath);
    if (!sourceFile.exists()) {
      if (statusListener != null)
        statusListener.onResult(false);
      return;
    }

    readerThread = new FileReaderThread();
    readerThread.start();

    if (statusListener != null)
      statusListener.onResult(true);
  }

  /**
   * Notifies and drops the status listener, interrupts the reader thread and
   * closes the file stream.
   */
  @Override
  public void close() {
    if (statusListener != null)
      statusListener.onConnectionLost();
    // The listener is dropped, so setStatusListener must be called again before reopening to
    // receive notifications.
    statusListener = null;

    if (readerThread != null) {
      readerThread.interrupt();
      readerThread = null;
    }
    if (input != null) {
      try {
        input.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      input = null;
    }
  }

  /** Background thread that continuously reads frames from the file. */
  class FileReaderThread extends Thread {
    @Override
    public void run() {
      byte[] recvbuffer = new byte[4086];

      while (!isInterrupted()) {
        int readCount = readFrame(recvbuffer);

        if (readCount >= 0) {
          if (readCount > 0 && readCount <= 4086) {
            if (dataConsumer != null)
              dataConsumer.onData(readCount, recvbuffer);
          } else
            try {
              // Empty or oversized frame: wait before reading the next one.
              Thread.sleep(1000);
            } catch (Exception ignored) {
            }
        } else {
          // -1 means no more data or the link was closed; only the current reader closes the link.
          if (readerThread == this)
            close();
          break;
        }
      }
    }
  }

  public FileDataLink() {
  }

  @Override
  public DataLink unwrap() {
    return null;
  }

  @Override
  public String getSource() {
    return filePath;
  }

  @Override
  public DeviceLinkType getType() {
    return DeviceLinkType.DEBUG;
  }

  /** No-op: file replay has no outgoing data on this path. */
  @Override
  public boolean writeBytes(int length, byte[] content) {
    return true;
  }

  /** Sets the path of the file to replay. */
  @Override
  public boolean setSource(String source) {
    filePath = source;
    return true;
  }
}
