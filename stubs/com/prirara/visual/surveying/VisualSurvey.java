// Stand-in for the Prirara visual surveying SDK (camera/laser receivers): it keeps the configuration it
// is given but has no camera or laser model, so it computes nothing: positions come back as NaN, no
// image pixel (-1) and no pixel location (null, which the callers take as a failed projection).
package com.prirara.visual.surveying;

import com.prirara.visual.surveying.bean.VideoSurveyData;

public class VisualSurvey {
  private static final VisualSurvey instance = new VisualSurvey();
  private double[] laserConfig = new double[9];
  private double[] cameraConfig = new double[10];
  private String videoSurvey = "";
  private String devicePid = "";
  private String deviceLinkCode = "";

  public static VisualSurvey getInstance() {
    return instance;
  }

  public void setDevicePID(String pid) {
    devicePid = pid;
  }

  public void setDeviceLinkCode(String code) {
    deviceLinkCode = code;
  }

  public void setLaserConfig(double a, double b, double c, double d, double e, double f, double g, double h, double i) {
    laserConfig = new double[] {a, b, c, d, e, f, g, h, i};
  }

  public void setCameraConfig(double a, double b, double c, double d, double e, double f, double g, double h,
      double i, double j) {
    cameraConfig = new double[] {a, b, c, d, e, f, g, h, i, j};
  }

  public void setVideoSurvey(String parameters) {
    videoSurvey = parameters;
  }

  public double[] calculateLaserLocation(double lat, double lon, double height, double pitch, double roll,
      double yaw, double distance) {
    return new double[] {Double.NaN, Double.NaN, Double.NaN};
  }

  public double[] calculatePixelLocation(int coordSystem, double north, double east, double height, double pitch,
      double roll, double azimuth, double targetNorth, double targetEast, double targetHeight, int imageWidth,
      int imageHeight) {
    return null;
  }

  public VideoSurveyData calculateVideoLocation(double lat, double lon, double height, double pitch, double roll,
      double azimuth, double distance) {
    return new VideoSurveyData(Double.NaN, Double.NaN, Double.NaN, -1, -1);
  }
}
