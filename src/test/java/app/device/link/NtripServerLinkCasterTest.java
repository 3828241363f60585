package app.device.link;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melvilor.base.AppHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.NtripCaster;

@RunWith(RobolectricTestRunner.class)
public class NtripServerLinkCasterTest {

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
  }

  private static NtripServerLink source(int port, String password, List<Boolean> results) {
    NtripServerLink link = new NtripServerLink();
    link.setSource("127.0.0.1:" + port + ":UP1:" + password);
    link.setStatusListener(new ConnectListener() {
      @Override
      public void onResult(boolean success) {
        results.add(success);
      }

      @Override
      public void onConnectionLost() {
      }
    });
    link.open();
    return link;
  }

  /** A caster that answers a request in two reads: "ICY 2", then "00 OK\r\n" with what follows. */
  private static ServerSocket splitCaster(byte[] tail) throws Exception {
    ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    new Thread(() -> {
      try (Socket peer = server.accept()) {
        InputStream in = peer.getInputStream();
        StringBuilder request = new StringBuilder();
        while (!request.toString().endsWith("\r\n\r\n")) {
          request.append((char) in.read());
        }
        peer.getOutputStream().write("ICY 2".getBytes(StandardCharsets.ISO_8859_1));
        Thread.sleep(300);
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        rest.write("00 OK\r\n".getBytes(StandardCharsets.ISO_8859_1));
        rest.write(tail);
        peer.getOutputStream().write(rest.toByteArray());
        while (in.read() >= 0) {
          // held open until the link closes
        }
      } catch (Exception e) {
        // the test ends the caster
      }
    }).start();
    return server;
  }

  private static ConnectListener results(List<Boolean> results) {
    return new ConnectListener() {
      @Override
      public void onResult(boolean success) {
        results.add(success);
      }

      @Override
      public void onConnectionLost() {
      }
    };
  }

  @Test
  public void aCasterReplySplitOverTwoReadsStillLetsTheBaseUpload() throws Exception {
    AppHelper.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    try (ServerSocket caster = splitCaster(new byte[0])) {
      List<Boolean> results = new CopyOnWriteArrayList<>();
      NtripServerLink link = source(caster.getLocalPort(), "secret", results);
      waitFor(() -> !results.isEmpty());
      assertEquals(Arrays.asList(true), results);
      link.close();
    }
  }

  @Test
  public void aRoverLoginSplitOverTwoReadsPassesOnTheCorrectionsThatCameWithIt() throws Exception {
    AppHelper.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    byte[] rtcm = { (byte) 0xD3, 0x00, 0x02, 0x3E, (byte) 0xD0, 0x11, 0x22, 0x33 };
    try (ServerSocket caster = splitCaster(rtcm)) {
      List<Boolean> results = new CopyOnWriteArrayList<>();
      ByteArrayOutputStream received = new ByteArrayOutputStream();
      NtripClientLink link = new NtripClientLink();
      link.setSource("127.0.0.1:" + caster.getLocalPort() + ":BASE1:user:secret");
      link.setStatusListener(results(results));
      link.setDataConsumer(new DataListener() {
        @Override
        public void onData(int length, byte[] data) {
          received.write(data, 0, length);
        }
      });
      link.open();
      waitFor(() -> received.size() >= rtcm.length || results.contains(false));
      assertEquals(Arrays.asList(true), results);
      byte[] got = received.toByteArray();
      assertArrayEquals(rtcm, Arrays.copyOfRange(got, got.length - rtcm.length, got.length));
      link.close();
    }
  }

  @Test
  public void baseUploadReachesTheCasterClientsAndABadPasswordIsRefused() throws Exception {
    // the screen in front when the base starts its upload
    AppHelper.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    NtripCaster caster = new NtripCaster("user", "secret", "BASE1", 30.5, 114.25, 20.0);
    caster.start(0);
    try {
      List<Boolean> refused = new CopyOnWriteArrayList<>();
      NtripServerLink wrong = source(caster.getPort(), "nope", refused);
      waitFor(() -> !refused.isEmpty());
      assertEquals(Arrays.asList(false), refused);
      wrong.close();

      List<Boolean> results = new CopyOnWriteArrayList<>();
      NtripServerLink link = source(caster.getPort(), "secret", results);
      waitFor(() -> !results.isEmpty());
      assertEquals(Arrays.asList(true), results);

      try (Socket rover = new Socket(InetAddress.getLoopbackAddress(), caster.getPort())) {
        rover.setSoTimeout(3000);
        rover.getOutputStream().write(("GET /UP1 HTTP/1.0\r\nAuthorization: Basic "
            + Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.ISO_8859_1)) + "\r\n\r\n")
            .getBytes(StandardCharsets.ISO_8859_1));
        InputStream in = rover.getInputStream();
        byte[] head = new byte[12];
        int got = 0;
        while (got < head.length) {
          got += in.read(head, got, head.length - got);
        }
        assertTrue(new String(head, StandardCharsets.ISO_8859_1).startsWith("ICY 200 OK"));
        byte[] rtcm = { (byte) 0xD3, 0x00, 0x02, 0x3E, (byte) 0xD0, 0x11, 0x22, 0x33 };
        byte[] relayed = new byte[rtcm.length];
        rover.setSoTimeout(250);
        // the caster joins the rover to the mount just after its answer: the base sends again
        // until the rover has it
        got = 0;
        for (int i = 0; i < 20 && got == 0; ++i) {
          assertTrue(link.writeBytes(rtcm.length, rtcm));
          try {
            got = in.read(relayed, 0, relayed.length);
          } catch (SocketTimeoutException e) {
            // not joined yet
          }
        }
        while (got < relayed.length) {
          got += in.read(relayed, got, relayed.length - got);
        }
        assertArrayEquals(rtcm, relayed);
      }
      link.close();
    } finally {
      caster.stop();
    }
  }
}
