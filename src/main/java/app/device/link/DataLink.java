package app.device.link;

import java.io.UnsupportedEncodingException;

import com.melvilor.device.command.DeviceLinkType;

public abstract class DataLink {
  private static int instanceCount = 0;

  public DataLink() {
    ++instanceCount;
  }

  protected ConnectListener statusListener = null;
  protected DataListener dataConsumer = null;

  /**
   * Converts space-separated hex text (for example {@code "0A 1B 2C"}) to raw
   * bytes; any other data is returned unchanged.
   * <p>
   * Trailing NL / CR / space characters are ignored. The data is treated as hex
   * text when its third byte is a space and, where present, the sixth and ninth
   * bytes are spaces as well.<br>
   * Returns {@code null} when {@code data} is null or the hex text is malformed.
   */
  public static byte[] parseHexText(byte[] data) {
    // A null buffer yields null, so writeText reports failure instead of writing.
    if (data == null)
      return null;

    int len = data.length;
    // Trimming stops at two bytes, and hex text needs at least five, so a lone "0A" passes through
    // unchanged.
    while (len > 2 && (data[len - 1] == '\n' || data[len - 1] == '\r' || data[len - 1] == ' '))
      len--;

    if (len >= 5 && data[2] == ' ') {
      // Only the separators at bytes 5 and 8 are checked up front; later tokens are validated by
      // the length and parse checks below.
      if (len > 5 && data[5] != ' ' || len > 8 && data[8] != ' ')
        return data;

      String strData = new String(data, 0, len);
      String[] dataSummands = strData.split(" ");

      byte[] dataBuffer = new byte[dataSummands.length];
      int index = 0;
      for (String str : dataSummands) {
        // Any token that is not two characters long, such as one produced by a double space later
        // in the text, rejects the whole buffer.
        if (str.length() != 2)
          return null;

        try {
          dataBuffer[index] = (byte) Integer.parseInt(str, 16);
          ++index;
        } catch (Exception e) {
          return null;
        }
      }
      return dataBuffer;
    }
    return data;
  }

  public abstract void open();

  public abstract void close();

  public void setStatusListener(ConnectListener listener) {
    statusListener = listener;
  }

  public void setDataConsumer(DataListener consumer) {
    dataConsumer = consumer;
  }

  /**
   * FileDataLink and DemoDataLink override this to return null.
   */
  public DataLink unwrap() {
    return this;
  }

  public abstract boolean writeBytes(int length, byte[] content);

  public boolean writeText(String dataText) {
    byte[] dataBuffer = null;
    try {
      // If GB18030 is unavailable, dataBuffer stays null and the write returns false.
      dataBuffer = dataText.getBytes("GB18030");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    // "0A 1B\r\n" trims to five bytes and is sent as the two raw bytes 0x0A 0x1B.
    dataBuffer = parseHexText(dataBuffer);
    if (dataBuffer == null)
      return false;

    return writeBytes(dataBuffer.length, dataBuffer);
  }

  public abstract String getSource();

  public void setLabel(String label) {
  }

  public abstract DeviceLinkType getType();

  public abstract boolean setSource(String source);

}
