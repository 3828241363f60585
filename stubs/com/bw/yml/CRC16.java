// Replacement for the YModem library's CRC: CRC-16/XMODEM (polynomial 0x1021, initial value 0).
package com.bw.yml;

public class CRC16 {

  public int calcCRC(byte[] bytes) {
    return calcCRC(bytes, 0, bytes.length);
  }

  int calcCRC(byte[] bytes, int offset, int length) {
    int crc = 0;
    for (int i = offset; i < offset + length; i++) {
      crc ^= (bytes[i] & 0xff) << 8;
      for (int b = 0; b < 8; b++) {
        crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
      }
    }
    return crc & 0xffff;
  }
}
