package com.melvilor.device.command;

/**
 * The four display flags and the size a Singular receiver reports in its @GECN06 line.
 */
public class LabelSettings {
    public boolean showHeight = false;
    public boolean showTotal = false;
    public boolean showSlope = false;
    public boolean showArea = false;
    public int labelSize = 0;
}
