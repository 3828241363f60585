// Small working replacement of the Prirara MJPEG viewer (the receiver camera's video view): it reads
// the multipart MJPEG stream at the URL it is given over HTTP (each part with its Content-Length),
// shows the latest frame scaled to the view and reports the connection, each frame and a failed
// connection to its listener on the main thread. Mode, rotation and zoom settings are kept only.
package com.prirara.mjpegviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class MjpegView extends FrameLayout {
  private MjpegViewStateChangeListener listener;
  private String url = "";
  private int timeout;
  private int mode;
  private int rotate;
  private boolean adjustHeight;
  private boolean pinchZoomAndPan;
  private boolean gestureZoom;
  private final Handler main = new Handler(Looper.getMainLooper());
  private volatile boolean running;
  private Thread reader;
  private Bitmap frame;

  public MjpegView(Context context) {
    super(context);
    setWillNotDraw(false);
  }

  public MjpegView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
  }

  public void setStateChangeListener(MjpegViewStateChangeListener l) {
    listener = l;
  }

  public void setUrl(String url, int timeout) {
    this.url = url;
    this.timeout = timeout;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setRotate(int degrees) {
    rotate = degrees;
  }

  public void setAdjustHeight(boolean adjust) {
    adjustHeight = adjust;
  }

  public void setSupportPinchZoomAndPan(boolean support) {
    pinchZoomAndPan = support;
  }

  public void setUseGestureZoom(boolean use) {
    gestureZoom = use;
  }

  public void startStream() {
    stopStream();
    running = true;
    final String address = url;
    final int wait = timeout;
    reader = new Thread(() -> read(address, wait), "mjpeg " + address);
    reader.setDaemon(true);
    reader.start();
  }

  public void stopStream() {
    running = false;
    if (reader != null) {
      reader.interrupt();
      reader = null;
    }
  }

  private void read(String address, int wait) {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(address).openConnection();
      connection.setConnectTimeout(wait);
      connection.setReadTimeout(wait);
      DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
      report(() -> {
        listener.onServerConnected();
        listener.onStreamDownloadStart();
      });
      while (running) {
        byte[] jpeg = part(in);
        if (jpeg == null) {
          break;
        }
        final Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap != null) {
          main.post(() -> {
            frame = bitmap;
            invalidate();
            if (listener != null) {
              listener.onNewFrame(bitmap);
            }
          });
        }
      }
      report(() -> listener.onStreamDownloadStop());
    } catch (IOException | RuntimeException e) {
      if (running) {
        report(() -> listener.onError(MjpegViewError.CONNECTION_FAILED));
      }
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  /** The next part's body: the headers up to a blank line, then Content-Length bytes; null at the end. */
  private static byte[] part(DataInputStream in) throws IOException {
    int length = -1;
    boolean headers = false;
    for (String line = line(in); line != null; line = line(in)) {
      if (line.isEmpty()) {
        if (headers && length >= 0) {
          byte[] body = new byte[length];
          in.readFully(body);
          return body;
        }
        continue;
      }
      headers = true;
      String lower = line.toLowerCase(Locale.ROOT);
      if (lower.startsWith("content-length:")) {
        length = Integer.parseInt(lower.substring(15).trim());
      }
    }
    return null;
  }

  private static String line(InputStream in) throws IOException {
    ByteArrayOutputStream text = new ByteArrayOutputStream();
    for (int c = in.read(); c >= 0; c = in.read()) {
      if (c == '\n') {
        return text.toString("ISO-8859-1").trim();
      }
      text.write(c);
    }
    return text.size() > 0 ? text.toString("ISO-8859-1").trim() : null;
  }

  private void report(Runnable call) {
    main.post(() -> {
      if (listener != null) {
        call.run();
      }
    });
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (frame != null) {
      canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
    }
  }
}
