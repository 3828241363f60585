// Stand-in for the Prirara MJPEG viewer (the receiver camera's video view): a plain view that keeps its
// settings; the receiver's camera can't be reached, so starting the stream reports a connection failure
// and no frame is shown.
package com.prirara.mjpegviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MjpegView extends FrameLayout {
  private MjpegViewStateChangeListener listener;
  private String url = "";
  private int timeout;
  private int mode;
  private int rotate;
  private boolean adjustHeight;
  private boolean pinchZoomAndPan;
  private boolean gestureZoom;

  public MjpegView(Context context) {
    super(context);
  }

  public MjpegView(Context context, AttributeSet attrs) {
    super(context, attrs);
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
    if (listener != null) {
      listener.onError(MjpegViewError.CONNECTION_FAILED);
    }
  }

  public void stopStream() {
  }
}
