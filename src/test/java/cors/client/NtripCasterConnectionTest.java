package cors.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvilor.nmeaparse.NmeaParseManage;
import com.melvilor.nmeaparse.iNmeaOutputListener;
import com.melvilor.nmeaparse.tagGnssRefStationItem;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.NtripCaster;

@RunWith(RobolectricTestRunner.class)
public class NtripCasterConnectionTest {

  /** What one connection received, and whether the caster closed it. */
  private static class Received implements NtripConnection.ConnectionListener {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    volatile boolean closed;

    @Override
    public synchronized void onState(NetworkState state) {
      closed |= state == NetworkState.NETWORK_STATE_SERVER_DISCONNECT;
    }

    @Override
    public synchronized void onData(int readSize, byte[] data) {
      bytes.write(data, 0, readSize);
    }

    synchronized byte[] get() {
      return bytes.toByteArray();
    }
  }

  private static Received request(int port, String path, String user, String password, Predicate<Received> done) throws Exception {
    NtripConnection connection = new NtripConnection();
    Received received = new Received();
    connection.setListener(received);
    connection.setServer("127.0.0.1", port);
    connection.connect(false, null);
    // the request CorsManager builds
    connection.send("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\nUser-Agent: NTRIP test\r\nAccept: */*\r\n"
        + "Connection: close\r\nAuthorization: Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes()) + "\r\n");
    long end = System.currentTimeMillis() + 20000;
    while (!done.test(received) && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    if (!received.closed) {
      connection.disconnect();
    }
    return received;
  }

  @Test
  public void sourceTableThenBasePositionAndRefusedLogin() throws Exception {
    NtripCaster caster = new NtripCaster("user", "secret", "BASE1", 30.5, 114.25, 20.0);
    caster.start(0);
    try {
      Received table = request(caster.getPort(), "/", "user", "secret", r -> r.closed);
      AccessPointList points = new AccessPointList();
      points.parse(new String(table.get()));
      assertEquals(1, points.size());
      assertEquals("BASE1", points.get(0).name);

      Received stream = request(caster.getPort(), "/BASE1", "user", "secret", r -> r.get().length >= 12 + 25);
      byte[] data = stream.get();
      assertTrue(new String(data, 0, 12).startsWith("ICY 200 OK"));
      List<tagGnssRefStationItem> stations = new ArrayList<>();
      NmeaParseManage parser = new NmeaParseManage();
      parser.setOutputListener(new iNmeaOutputListener() {
        @Override
        public void onRefStationItemCallBack(tagGnssRefStationItem item) {
          tagGnssRefStationItem copy = new tagGnssRefStationItem();
          copy.set(item);
          stations.add(copy);
        }
      });
      byte[] rtcm = new byte[data.length - 12];
      System.arraycopy(data, 12, rtcm, 0, rtcm.length);
      parser.processRtcm(rtcm, rtcm.length);
      assertEquals(1, stations.size());
      assertEquals(30.5, stations.get(0).getLatitude(), 1e-7);
      assertEquals(114.25, stations.get(0).getLongitude(), 1e-7);
      assertEquals(20.0, stations.get(0).getAltitude(), 1e-3);

      Received refused = request(caster.getPort(), "/BASE1", "user", "wrong", r -> r.closed);
      assertTrue(new String(refused.get()).contains("HTTP 401 Unauthorized"));
    } finally {
      caster.stop();
    }
  }

  @Test
  public void aResetConnectionEndsItsReader() throws Exception {
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      NtripConnection connection = new NtripConnection();
      connection.setListener(new Received());
      connection.setServer("127.0.0.1", server.getLocalPort());
      connection.connect(false, null);
      Socket caster = server.accept();
      caster.setSoLinger(true, 0);
      caster.close(); // the caster resets the connection
      Thread.sleep(500);
      // the read error is logged once, and the reader stops
      assertEquals(1, ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("Cors接收数据异常")).count());
    }
  }
}
