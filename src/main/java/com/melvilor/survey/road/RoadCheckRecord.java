package com.melvilor.survey.road;

/**
 * One line of a road check file: a measured point given by mileage and offset or by position,
 * and the design values computed for it.
 */
public class RoadCheckRecord {
  public String name = "";
  public boolean hasMileage = false;
  public double mileage = 0.0;
  public boolean isMileageBack = false;
  public double offset = 0.0;
  public boolean hasNorthEast = false;
  public double north = 0.0;
  public double east = 0.0;
  public boolean hasElevation = false;
  public double elevation = 0.0;
  public double designNorth = 0.0;
  public double designEast = 0.0;
  public double designHeight = 0.0;
  public double direction = 0.0;
}
