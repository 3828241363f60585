/*
 * Holds one curve design record and converts it to and from a single comma-separated line of 21
 * fields: name, length, type code, three named 3D points, start and end stations, start azimuth,
 * closed flag, sort order and total length. parseFrom reads each field by its position through a
 * StringSplitter, and toString writes them in the same order. Adding, removing or moving a field
 * therefore means changing both methods together.
 */
package com.melvilor.survey.curve;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;

import app.cad.entity.PointEntity;

public class CurveDesign {

    public CurveDesign() {

    }

    public void parseFrom(String string)
    {
        // Null or empty input returns at once and leaves every field as it was.
        if (string == null || string.isEmpty()) {
            return;
        }

        StringSplitter stringSplitter = new StringSplitter();
        stringSplitter.split(string, ",");

        name = stringSplitter.getString(0);
        length = stringSplitter.getDouble(1);
        // A code with no matching constant comes back from CurveType.fromValue as CURVE_TYPE_LINE.
        type = CurveType.fromValue(stringSplitter.getInt(2));

        // Point values are written into the PointEntity objects these fields already hold, not
        // into new ones, so anything holding those references sees the parsed values.
        startSegment.name = stringSplitter.getString(3);
        startSegment.x = stringSplitter.getDouble(4);
        startSegment.y = stringSplitter.getDouble(5);
        startSegment.z = stringSplitter.getDouble(6);

        middleSegment.name = stringSplitter.getString(7);
        middleSegment.x = stringSplitter.getDouble(8);
        middleSegment.y = stringSplitter.getDouble(9);
        middleSegment.z = stringSplitter.getDouble(10);

        endSegment.name = stringSplitter.getString(11);
        endSegment.x = stringSplitter.getDouble(12);
        endSegment.y = stringSplitter.getDouble(13);
        endSegment.z = stringSplitter.getDouble(14);

        startStation = stringSplitter.getDouble(15);
        endStation = stringSplitter.getDouble(16);

        startAzimuth = stringSplitter.getDouble(17);

        isClosed = stringSplitter.getBoolean(18);

        sortOrder = stringSplitter.getInt(19);
        totalLength = stringSplitter.getDouble(20);

    }

    @Override
    public String toString()
    {
        // The type is written as its numeric code, which fromValue maps back to the constant. The
        // closed flag is written as 1 or 0. Azimuth and total length go through formatFixed with
        // 10 digits, while the other numbers are written with four decimals.
        return TextUtil.format2("%s,%.4f,%d,%s,%.4f,%.4f,%.4f,%s,%.4f,%.4f,%.4f,%s,%.4f,%.4f,%.4f,%.4f,%.4f,%s,%d,%d,%s",
                name,
                length,
                type.getValue(),
                startSegment.name,
                startSegment.x,
                startSegment.y,
                startSegment.z,
                middleSegment.name,
                middleSegment.x,
                middleSegment.y,
                middleSegment.z,
                endSegment.name,
                endSegment.x,
                endSegment.y,
                endSegment.z,
                startStation,
                endStation,
                TextUtil.formatFixed(startAzimuth, 10, true),
                isClosed ? 1 : 0,
                sortOrder,
                TextUtil.formatFixed(totalLength, 10, true));
    }


    public String name = "";

    public double length = 0.0;

    /**
     * This default type is kept when parseFrom gets null or empty input.
     */
    public CurveType type = CurveType.CURVE_TYPE_CIRCLE_RADIUS;

    public PointEntity startSegment = new PointEntity();

    public PointEntity middleSegment = new PointEntity();

    public PointEntity endSegment = new PointEntity();

    public double startStation = 0.0;

    public double endStation = 0.0;

    public double startAzimuth = 0.0;

    public boolean isClosed = false;

    public int sortOrder = 0;

    public double totalLength = 0.0;

}
