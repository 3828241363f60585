// Stand-in for the Prirara visual surveying SDK's video survey result (position and image pixel).
package com.prirara.visual.surveying.bean;

public class VideoSurveyData {
  private final double lat;
  private final double lon;
  private final double hgt;
  private final int imageX;
  private final int imageY;

  public VideoSurveyData(double lat, double lon, double hgt, int imageX, int imageY) {
    this.lat = lat;
    this.lon = lon;
    this.hgt = hgt;
    this.imageX = imageX;
    this.imageY = imageY;
  }

  public double getLat() {
    return lat;
  }

  public double getLon() {
    return lon;
  }

  public double getHgt() {
    return hgt;
  }

  public int getImageX() {
    return imageX;
  }

  public int getImageY() {
    return imageY;
  }
}
