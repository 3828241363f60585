package com.melvilor.survey.road;

/**
 * A point measured on a road transect: its record id, name, offset from the centre line and height.
 */
public class RoadStakeRecord {
  public long recordId = -1;
  public String name = "";
  public double offset = 0.0;
  public double height = 0.0;
}
