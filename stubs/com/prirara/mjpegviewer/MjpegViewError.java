// Stand-in for the Prirara MJPEG viewer's stream error.
package com.prirara.mjpegviewer;

public enum MjpegViewError {
  CONNECTION_FAILED
}
