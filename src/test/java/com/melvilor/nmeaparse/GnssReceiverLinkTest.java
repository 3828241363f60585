package com.melvilor.nmeaparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.GnssReceiver;

public class GnssReceiverLinkTest {

  @Test
  public void receiverStreamParsesToItsPositionAndAnswersCommands() throws Exception {
    GnssReceiver receiver = new GnssReceiver(30.5, 114.25, 20.0, 4, 0, 0);
    receiver.start(0);
    List<tagGnssLocationItem> locations = new ArrayList<>();
    List<String> replies = new ArrayList<>();
    NmeaParseManage parser = new NmeaParseManage();
    parser.setParseType(ParseType.GNSS_PARSE_ASCII_TX);
    parser.setOutputListener(new iNmeaOutputListener() {
      @Override
      public void onLocationItemCallBack(tagGnssLocationItem item) {
        tagGnssLocationItem copy = new tagGnssLocationItem();
        copy.set(item);
        locations.add(copy);
      }

      @Override
      public void onDeviceRespondCallBack(String response) {
        if (response.startsWith("#")) {
          replies.add(response);
        }
      }
    });
    try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), receiver.getPort())) {
      socket.setSoTimeout(200);
      OutputStream out = socket.getOutputStream();
      out.write("SET,MODE,BASE\r\nGET,MODE\r\nSET,REGISTER,1234\r\n".getBytes(StandardCharsets.ISO_8859_1));
      out.flush();
      InputStream in = socket.getInputStream();
      byte[] buffer = new byte[4096];
      long end = System.currentTimeMillis() + 20000;
      while (System.currentTimeMillis() < end && (locations.isEmpty() || replies.size() < 3)) {
        try {
          int n = in.read(buffer);
          if (n < 0) {
            break;
          }
          parser.processParse(buffer, n);
        } catch (SocketTimeoutException e) {
          // wait for the next epoch
        }
      }
    } finally {
      receiver.stop();
    }

    assertTrue(locations.size() >= 1);
    tagGnssLocationItem item = locations.get(0);
    assertEquals(30.5, item.getLatitude(), 1e-8);
    assertEquals(114.25, item.getLongitude(), 1e-8);
    assertEquals(20.0, item.getAltitude(), 1e-3);
    assertEquals(FixType.FIX_TYPE_FIXED, item.getSolutionType());
    assertEquals(10, item.getGgaSatInLock());
    assertEquals("#SET,MODE,BASE,OK", replies.get(0));
    assertEquals("#GET,MODE,BASE", replies.get(1));
    // a register code is refused
    assertEquals("#SET,REGISTER,1234,ERROR", replies.get(2));
  }
}
