// Stand-in for the FMI Theia AR/IMU camera library: it keeps its set-up but has no native AR engine, so
// calibration never completes (empty feedback, no capture) and position remapping gives no result.
package com.fmi.theia;

public class LibARCore {
  private static final LibARCore instance = new LibARCore();
  private String logFile = "";

  public static LibARCore getInstance() {
    return instance;
  }

  public static void init() {
  }

  public void setLogFile(String path) {
    logFile = path;
  }

  public void init2(double[] angles, double[] imageSize, double[] offsets, double[] cameraParameters) {
  }

  public void imuAppend(byte[] data, int length) {
  }

  public void caliStart(int columns, int rows, int squareSize) {
  }

  public void caliStop() {
  }

  public boolean caliCapture() {
    return false;
  }

  public String caliUpdate(int height, int width, int depth, byte[] image) {
    return "";
  }

  public void caliResult(double[] results) {
  }

  public String posRemap(double[] blh, boolean fixed, String time) {
    return "";
  }
}
