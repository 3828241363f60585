package com.melvilor.device.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import app.device.link.BluetoothConnection;

import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YModemOtaTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static void await(BooleanSupplier condition) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  private static byte[] frame(InputStream sink, int length) throws Exception {
    byte[] frame = new byte[length];
    int n = 0;
    long end = System.currentTimeMillis() + 20000;
    while (n < length) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      if (sink.available() > 0) {
        n += sink.read(frame, n, Math.min(sink.available(), length - n));
      } else {
        Thread.sleep(5);
      }
    }
    return frame;
  }

  private static void send(OutputStream toApp, int b) throws Exception {
    send(toApp, new byte[] {(byte) b});
  }

  private static void send(OutputStream toApp, byte[] bytes) throws Exception {
    toApp.write(bytes);
    toApp.flush();
  }

  /** CRC-16/XMODEM of a frame's data, as the boot loader checks it against the last two bytes. */
  private static void assertCrc(byte[] frame) {
    int crc = 0;
    for (int i = 3; i < frame.length - 2; i++) {
      crc ^= (frame[i] & 0xff) << 8;
      for (int b = 0; b < 8; b++) {
        crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
      }
    }
    assertEquals(crc & 0xffff, ((frame[frame.length - 2] & 0xff) << 8) | (frame[frame.length - 1] & 0xff));
  }

  @Test
  public void firmwareGoesOverYModem() throws Exception {
    byte[] firmware = new byte[1500];
    for (int i = 0; i < firmware.length; i++) {
      firmware[i] = (byte) (i * 7);
    }
    File file = folder.newFile("fw.bin");
    Files.write(file.toPath(), firmware);

    DeviceLinkManager.getInstance().setConnectionType(DeviceLinkType.BLUETOOTH);
    DeviceLinkManager.getInstance().getConnection().setSource("RTK|00:11:22:33:44:55");
    AtomicBoolean finished = new AtomicBoolean();
    AtomicReference<String> failed = new AtomicReference<>();
    AtomicReference<String> step = new AtomicReference<>("");
    YModemOta ota = new YModemOta(RuntimeEnvironment.getApplication());
    ota.startUpdate(file.getPath(), new UpdateCallback() {
      @Override
      public void onUpdateProgress(String message, int progress) {
        step.set(message + " " + progress);
      }

      @Override
      public void onUpdateFinished() {
        finished.set(true);
      }

      @Override
      public void onUpdateFailed(String errorMessage) {
        failed.set(errorMessage);
      }

      @Override
      public void onUpdateAborted() {
        failed.set("aborted");
      }
    });
    Field linkField = YModemOta.class.getDeclaredField("connection");
    linkField.setAccessible(true);
    Field socketField = BluetoothConnection.class.getDeclaredField("socket");
    socketField.setAccessible(true);
    BluetoothConnection link = (BluetoothConnection) linkField.get(ota);
    await(() -> step.get().equals("Send firmware 0"));
    BluetoothSocket socket = (BluetoothSocket) socketField.get(link);
    OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
    InputStream fromApp = shadowOf(socket).getOutputStreamSink();

    try {
      // the boot loader asks for the file with 'C' until the header comes
      long end = System.currentTimeMillis() + 20000;
      while (fromApp.available() == 0) {
        assertTrue("no header", System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        send(toApp, 'C');
        Thread.sleep(100);
      }
      byte[] header = frame(fromApp, 133);
      assertEquals(0x01, header[0]);
      assertEquals(0, header[1]);
      assertEquals((byte) 0xFF, header[2]);
      String text = new String(header, 3, 128, StandardCharsets.UTF_8);
      assertTrue(text, text.startsWith("fw.bin\u00001500 "));
      assertCrc(header);

      send(toApp, new byte[] {0x06, 'C'});
      byte[] first = frame(fromApp, 1029);
      assertEquals(0x02, first[0]);
      assertEquals(1, first[1]);
      assertEquals((byte) 0xFE, first[2]);
      assertArrayEquals(Arrays.copyOfRange(firmware, 0, 1024), Arrays.copyOfRange(first, 3, 1027));
      assertCrc(first);

      send(toApp, 0x06);
      byte[] second = frame(fromApp, 1029);
      assertEquals(2, second[1]);
      assertArrayEquals(Arrays.copyOfRange(firmware, 1024, 1500), Arrays.copyOfRange(second, 3, 479));
      assertEquals(0x1A, second[479]);
      assertCrc(second);

      send(toApp, 0x06);
      assertEquals(0x04, frame(fromApp, 1)[0]);
      send(toApp, 0x15);
      assertEquals(0x04, frame(fromApp, 1)[0]);
      send(toApp, new byte[] {0x06, 'C'});
      byte[] last = frame(fromApp, 133);
      assertEquals(0, last[1]);
      assertEquals(0, last[3]);
      send(toApp, 0x06);
      await(() -> finished.get() || failed.get() != null);
      assertEquals(null, failed.get());
    } finally {
      ota.stop();
    }
  }

  @Test
  public void headerCarriesAllLeadingZerosOfTheDigest() throws Exception {
    // MD5 of "firmware 51" is 00029b5b339fa2175e96cac5a31e71fd
    File file = folder.newFile("fw.bin");
    Files.write(file.toPath(), "firmware 51".getBytes(StandardCharsets.US_ASCII));
    DeviceLinkManager.getInstance().setConnectionType(DeviceLinkType.BLUETOOTH);
    DeviceLinkManager.getInstance().getConnection().setSource("RTK|00:11:22:33:44:55");
    AtomicReference<String> step = new AtomicReference<>("");
    YModemOta ota = new YModemOta(RuntimeEnvironment.getApplication());
    ota.startUpdate(file.getPath(), new UpdateCallback() {
      @Override
      public void onUpdateProgress(String message, int progress) {
        step.set(message + " " + progress);
      }

      @Override
      public void onUpdateFinished() {
      }

      @Override
      public void onUpdateFailed(String errorMessage) {
      }

      @Override
      public void onUpdateAborted() {
      }
    });
    Field linkField = YModemOta.class.getDeclaredField("connection");
    linkField.setAccessible(true);
    Field socketField = BluetoothConnection.class.getDeclaredField("socket");
    socketField.setAccessible(true);
    await(() -> step.get().equals("Send firmware 0"));
    BluetoothSocket socket = (BluetoothSocket) socketField.get(linkField.get(ota));
    InputStream fromApp = shadowOf(socket).getOutputStreamSink();
    try {
      long end = System.currentTimeMillis() + 20000;
      while (fromApp.available() == 0) {
        assertTrue("no header", System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        send(shadowOf(socket).getInputStreamFeeder(), 'C');
        Thread.sleep(100);
      }
      String text = new String(frame(fromApp, 133), 3, 128, StandardCharsets.UTF_8);
      assertEquals("fw.bin\u000011 00029b5b339fa2175e96cac5a31e71fd", text.substring(0, text.indexOf('\u0000', 7)));
    } finally {
      ota.stop();
    }
  }
}
