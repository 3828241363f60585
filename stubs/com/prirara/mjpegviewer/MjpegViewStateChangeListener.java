// Stand-in for the Prirara MJPEG viewer's state listener.
package com.prirara.mjpegviewer;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface MjpegViewStateChangeListener {
  void onScaleChanged(float scale);

  void onOffsetChanged(float dx, float dy);

  void onServerConnected();

  void onNewFrame(Bitmap frame);

  void onStreamDownloadStart();

  void onStreamDownloadStop();

  void onError(MjpegViewError error);

  void onMeasurementChanged(Rect rect);
}
