/*
 * Plain holder for one line coordinate result: a validity flag, mileage, offset, north, east,
 * height, azimuth, distance, height difference and a PointEntity.
 */
package com.melvilor.project.format;

import app.cad.entity.PointEntity;

public class LineCoordinateData {
    public boolean valid = false;
    public double mileage = 0.0;
    public double offset = 0.0;
    public double north = 0.0;
    public double east = 0.0;
    public double height = 0.0;
    public PointEntity point = new PointEntity();
    public double azimuth = 0.0;
    public double distance = 0.0;
    public double heightDifference = 0.0;
};
