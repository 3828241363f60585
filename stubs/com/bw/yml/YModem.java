// Replacement for the YModem library: a YModem (batch, CRC16) sender driven by the receiver's replies.
// It waits for the receiver's 'C', sends the file header block (name, size and the MD5 when given),
// then the data in blocks of the chosen size, then EOT and the empty header that ends the batch;
// NAK resends the last frame, CAN cancels.
package com.bw.yml;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class YModem {
  static final byte SOH = 0x01;
  static final byte STX = 0x02;
  static final byte EOT = 0x04;
  static final byte ACK = 0x06;
  static final byte NAK = 0x15;
  static final byte CAN = 0x18;
  static final byte CRC_REQUEST = 'C';
  private static final int MAX_RETRIES = 10;

  private enum Step { WAIT_START, HEADER_SENT, WAIT_DATA_START, DATA_SENT, EOT_SENT, LAST_EOT_SENT, END_SENT, DONE }

  private final String filePath;
  private final String fileName;
  private final String md5;
  private final int blockSize;
  private final YModemListener listener;
  private final CRC16 crc = new CRC16();
  private byte[] file;
  private Step step = Step.DONE;
  private byte[] lastFrame;
  private int offset;
  private int blockLength;
  private int blockNumber;
  private int retries;

  private YModem(Builder b) {
    filePath = b.filePath;
    fileName = b.fileName;
    md5 = b.md5;
    blockSize = b.sendSize == 128 ? 128 : 1024;
    listener = b.listener;
  }

  public static class Builder {
    private String filePath;
    private String fileName;
    private String md5;
    private int sendSize = 1024;
    private YModemListener listener;

    public Builder with(Context context) {
      return this;
    }

    public Builder filePath(String path) {
      filePath = path;
      return this;
    }

    public Builder fileName(String name) {
      fileName = name;
      return this;
    }

    public Builder checkMd5(String digest) {
      md5 = digest;
      return this;
    }

    public Builder sendSize(int size) {
      sendSize = size;
      return this;
    }

    public Builder callback(YModemListener l) {
      listener = l;
      return this;
    }

    public YModem build() {
      return new YModem(this);
    }
  }

  /** Reads the file and waits for the receiver to ask for the transfer. */
  public synchronized void start() {
    try (FileInputStream in = new FileInputStream(filePath)) {
      file = new byte[(int) new File(filePath).length()];
      int n = 0;
      while (n < file.length) {
        int r = in.read(file, n, file.length - n);
        if (r < 0) {
          break;
        }
        n += r;
      }
    } catch (IOException e) {
      step = Step.DONE;
      listener.onFailed("file not readable: " + filePath);
      return;
    }
    offset = 0;
    blockNumber = 0;
    retries = 0;
    step = Step.WAIT_START;
  }

  public synchronized void stop() {
    step = Step.DONE;
  }

  /** Bytes from the receiver. */
  public synchronized void onReceiveData(byte[] data) {
    for (byte b : data) {
      if (step == Step.DONE) {
        return;
      }
      onByte(b);
    }
  }

  private void onByte(byte b) {
    if (b == CAN) {
      fail("cancelled by the receiver");
      return;
    }
    if (b == NAK && step != Step.WAIT_START && step != Step.EOT_SENT) {
      if (++retries > MAX_RETRIES) {
        fail("too many retries");
      } else {
        listener.onDataReady(lastFrame);
      }
      return;
    }
    switch (step) {
      case WAIT_START:
        if (b == CRC_REQUEST) {
          send(block(0, header(), 128));
          step = Step.HEADER_SENT;
        }
        break;
      case HEADER_SENT:
        if (b == ACK) {
          step = Step.WAIT_DATA_START;
        } else if (b == CRC_REQUEST) {
          // the receiver asks again when the header did not reach it
          send(lastFrame);
        }
        break;
      case WAIT_DATA_START:
        if (b == CRC_REQUEST) {
          blockNumber = 1;
          sendNextData();
        }
        break;
      case DATA_SENT:
        if (b == ACK) {
          offset += blockLength;
          blockNumber++;
          listener.onProgress(offset, file.length);
          sendNextData();
        }
        break;
      case EOT_SENT:
        if (b == NAK) {
          send(new byte[] {EOT});
          step = Step.LAST_EOT_SENT;
        } else if (b == ACK) {
          step = Step.LAST_EOT_SENT;
        }
        break;
      case LAST_EOT_SENT:
        if (b == CRC_REQUEST) {
          send(block(0, new byte[0], 128));
          step = Step.END_SENT;
        }
        break;
      case END_SENT:
        if (b == ACK) {
          step = Step.DONE;
          listener.onSuccess();
        }
        break;
      default:
        break;
    }
  }

  private void sendNextData() {
    if (offset >= file.length) {
      send(new byte[] {EOT});
      step = Step.EOT_SENT;
      return;
    }
    blockLength = Math.min(blockSize, file.length - offset);
    send(block(blockNumber, Arrays.copyOfRange(file, offset, offset + blockLength), blockLength <= 128 ? 128 : blockSize));
    step = Step.DATA_SENT;
  }

  private byte[] header() {
    String text = fileName + '\0' + file.length + (md5 != null && !md5.isEmpty() ? " " + md5 : "");
    return text.getBytes(StandardCharsets.UTF_8);
  }

  /** SOH/STX, block number, its complement, the data padded (0x1A for data, 0 for headers), CRC16 big-endian. */
  private byte[] block(int number, byte[] payload, int size) {
    byte[] frame = new byte[size + 5];
    frame[0] = size == 128 ? SOH : STX;
    frame[1] = (byte) number;
    frame[2] = (byte) ~number;
    Arrays.fill(frame, 3, 3 + size, number == 0 ? 0 : (byte) 0x1A);
    System.arraycopy(payload, 0, frame, 3, Math.min(payload.length, size));
    int c = crc.calcCRC(frame, 3, size);
    frame[size + 3] = (byte) (c >> 8);
    frame[size + 4] = (byte) c;
    return frame;
  }

  private void send(byte[] frame) {
    retries = 0;
    lastFrame = frame;
    listener.onDataReady(frame);
  }

  private void fail(String reason) {
    step = Step.DONE;
    listener.onFailed(reason);
  }
}
