package com.melvilor.device.tps;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The host's part for a total station reached over Bluetooth: the host's RFCOMM socket (under
 * Robolectric one socket serves every remote device) is joined to the total-station stand-in's TCP
 * port on 127.0.0.1, and the stand-in is the device a Bluetooth search finds.
 */
public final class TpsBluetoothBridge {
  public static final String NAME = "TotalStation";
  public static final String ADDRESS = "00:11:22:33:44:55";

  private TpsBluetoothBridge() {
  }

  /** Joins the host's Bluetooth socket to the stand-in listening on the port. */
  public static void start(int port) throws IOException {
    BluetoothSocket socket = device().createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    ShadowBluetoothSocket shadow = shadowOf(socket);
    Socket tcp = new Socket(InetAddress.getLoopbackAddress(), port);
    pump(shadow.getOutputStreamSink(), tcp.getOutputStream(), tcp);
    pump(tcp.getInputStream(), shadow.getInputStreamFeeder(), tcp);
  }

  /** What the host reports while a Bluetooth discovery runs: the stand-in's device found. */
  public static void announce(Context context) {
    Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
    found.putExtra(BluetoothDevice.EXTRA_DEVICE, device());
    found.putExtra(BluetoothDevice.EXTRA_NAME, NAME);
    context.sendBroadcast(found);
  }

  private static BluetoothDevice device() {
    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
    shadowOf(device).setName(NAME);
    return device;
  }

  private static void pump(InputStream in, OutputStream out, Socket tcp) {
    Thread thread = new Thread(() -> {
      byte[] buffer = new byte[1024];
      try {
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
          out.write(buffer, 0, n);
          out.flush();
        }
      } catch (IOException e) {
        // one side went away
      }
      try {
        tcp.close();
      } catch (IOException e) {
        // already closed
      }
    });
    thread.setDaemon(true);
    thread.start();
  }
}
