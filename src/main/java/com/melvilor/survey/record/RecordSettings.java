/*
 * Holds default point-recording options: the local coordinate system, 5 decimal digits, an empty
 * description, multiplier and step of 1, tolerance 0.02 and threshold 0.03.
 */
package com.melvilor.survey.record;

import com.melvilor.setting.coordsystem.SystemType;

//点记录配置参数
public class RecordSettings
{
    public SystemType coordSystemType = SystemType.SYSTEM_TYPE_LOCAL;     //坐标系统

    public int decimalDigits = 5;
    public String description = "";
    public int multiplier = 1;
    public int step = 1;

    public double tolerance = 0.02;
    public double threshold = 0.03;

};
