package com.melvilor.device.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FirmwareFileParserTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private File hexFile(String... lines) throws IOException {
    File file = folder.newFile();
    try (FileWriter writer = new FileWriter(file)) {
      for (String line : lines) {
        writer.write(line + "\r\n");
      }
    }
    return file;
  }

  private static byte[] bytes(ByteBuffer buffer) {
    return buffer.array();
  }

  @Test
  public void hexImageStartsAtItsLowestAddressWithGapsErased() throws IOException {
    // extended linear address 0x0800, then data at 0x08000010 and, before it, at 0x08000000
    File file = hexFile(
        ":020000040800F2",
        ":020010001122BB",
        ":02000000AABB99",
        ":00000001FF");

    assertEquals(0x08000000, FirmwareFileParser.parseEraseAddress(hexFile(
        ":020000040800F2", ":02000000AABB99", ":00000001FF")));
    assertEquals("erase starts at the first data record", 0x08000010,
        FirmwareFileParser.parseEraseAddress(file));

    byte[] image = bytes(FirmwareFileParser.parseHex(file));
    assertEquals(0x12, image.length);
    assertEquals((byte) 0xAA, image[0]);
    assertEquals((byte) 0xBB, image[1]);
    assertEquals("unwritten flash reads as erased", (byte) 0xFF, image[2]);
    assertEquals((byte) 0x11, image[0x10]);
    assertEquals((byte) 0x22, image[0x11]);
  }

  @Test
  public void corruptOrEmptyHexFilesAreRefused() throws IOException {
    try {
      FirmwareFileParser.parseHex(hexFile(":02000000AABB98", ":00000001FF"));
      fail("a record with a wrong checksum must not be flashed");
    } catch (IOException expected) {
    }
    try {
      FirmwareFileParser.parseHex(hexFile(":00000001FF"));
      fail("a file without data must not be flashed");
    } catch (IOException expected) {
    }
  }

  @Test
  public void blocksCoverTheImageAndAnswersAreRead() {
    byte[] firmware = new byte[30];
    for (int i = 0; i < firmware.length; i++) {
      firmware[i] = (byte) i;
    }

    int offset = 0;
    ByteBuffer sent = ByteBuffer.allocate(firmware.length);
    while (offset < firmware.length) {
      byte[] frame = FirmwareBlockCodec.sendBlock(0x1000 + offset, firmware, offset);
      int length = FirmwareBlockCodec.sendBlockLength(firmware, offset);
      assertEquals("a frame fits one BLE write", true, frame.length <= 20);
      assertEquals(length, frame[5]);
      sent.put(frame, 6, length);
      offset += length;
    }
    assertArrayEquals(firmware, sent.array());

    byte[] report = {0x01, 1, 0x00, 0x10, 0x00, 0x00, 0x00, 0x08, 0x00, 0x00};
    ImageInfo info = OtaParser.parseImageInfo(report);
    assertEquals(ImageType.BOOT, info.getType());
    assertEquals(0x1000, info.getStartAddress());
    assertEquals(0x800, info.getBlockSize());
    assertEquals(null, OtaParser.parseImageInfo(new byte[] {0x01, 9, 0, 0, 0, 0, 0, 0, 0, 0}));

    assertEquals(true, OtaParser.parseBlock(new byte[] {0x02, 0}));
    assertEquals(false, OtaParser.parseBlock(new byte[] {0x02, 1}));
    assertEquals(false, OtaParser.parseStatus(new byte[] {0x02, 0}));
    assertEquals(true, OtaParser.parseStatus(new byte[] {0x04, 0}));
  }
}
