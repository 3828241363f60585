/*
 * Holds one point's coordinate type, BLH and NEH coordinates and record time, and converts them to
 * and from a fixed 60-byte buffer. The layout matches the first 60 bytes written by
 * PointGroupRecord, with the same offsets and the same date and time packing.
 */
package com.melvilor.survey.record;

import com.melvilor.base.ByteUtils;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagDateTime;

import java.sql.Date;
import java.util.Calendar;

// 点坐标数据记录
public class PointRecord2 {
    public CoordType coordType;                        //坐标系统
    public tagBLHCoord blh;                            //BLH坐标
    public tagNEhCoord neh;                            //NEH坐标
    public tagDateTime dateTime;                       //记录时间

    /**
     * Defaults to the NEH coordinate type and stamps the current local time to the second, with
     * milliseconds set to 0.
     */
    public PointRecord2() {
        coordType = CoordType.TYPE_COORD_NEH;
        blh = new tagBLHCoord();
        neh = new tagNEhCoord();
        dateTime = new tagDateTime();

        final Calendar time = Calendar.getInstance();
        time.setTime(new Date(Calendar.getInstance().getTime().getTime()));

        dateTime.setYear(time.get(Calendar.YEAR));
        dateTime.setMonth(time.get(Calendar.MONTH) + 1); // 0-11, so add 1
        dateTime.setDay(time.get(Calendar.DAY_OF_MONTH));

        dateTime.setHour(time.get(Calendar.HOUR_OF_DAY));
        dateTime.setMinute(time.get(Calendar.MINUTE));
        dateTime.setSecond(time.get(Calendar.SECOND));
        dateTime.setMillisecond(0);
    }

    /**
     * Writes the type at offset 0, latitude, longitude and height at 4, 12 and 20, north, east and
     * height at 28, 36 and 44, and the date and time ints at 52 and 56. Unlike the group record,
     * this layout has no count field.
     */
    public byte[] toBytes() {
        // coordType (4) + blh (8*3) + neh (8*3) + dateTime(8)

        byte[] buffer = new byte[60];
        ByteUtils.writeInt(coordType.getValue(), buffer, 0);

        ByteUtils.writeDouble(blh.getLatitude(), buffer, 4);
        ByteUtils.writeDouble(blh.getLongitude(), buffer, 12);
        ByteUtils.writeDouble(blh.getHeight(), buffer, 20);

        ByteUtils.writeDouble(neh.getNorth(), buffer, 28);
        ByteUtils.writeDouble(neh.getEast(), buffer, 36);
        ByteUtils.writeDouble(neh.getHeight(), buffer, 44);

        // The time 23:59:59.999 packs to 235959999, the largest value this scheme yields, and it
        // still fits in an int.
        ByteUtils.writeInt(dateTime.getYear() * 10000 + dateTime.getMonth() * 100 + dateTime.getDay(), buffer, 52);
        ByteUtils.writeInt(dateTime.getHour() * 10000000 + dateTime.getMinute() * 100000 + dateTime.getSecond() * 1000 + dateTime.getMillisecond(), buffer, 56);

        return buffer;
    }

    /**
     * Copies into this record's own blh, neh and dateTime objects through their copyFrom methods
     * rather than taking the source's references; coordType is a plain enum assignment.
     */
    public void copyFrom(final PointRecord2 pointRecord) {
        this.coordType = pointRecord.coordType;
        this.blh.copyFrom(pointRecord.blh);
        this.neh.copyFrom(pointRecord.neh);

        this.dateTime.copyFrom(pointRecord.dateTime);
    }


    /**
     * Reads the toBytes layout into the existing objects. Any exception while reading is
     * swallowed, and the fields read before it keep their new values.
     */
    public void fromBytes(byte[] buffer) {
        try {
            int iOffset = 0;

            coordType = CoordType.fromValue(ByteUtils.readInt(buffer, iOffset));
            iOffset += 4;
            blh.setLatitude(ByteUtils.readDouble(buffer, iOffset));
            iOffset += 8;
            blh.setLongitude(ByteUtils.readDouble(buffer, iOffset));
            iOffset += 8;
            blh.setHeight(ByteUtils.readDouble(buffer, iOffset));
            iOffset += 8;
            neh.setNorth(ByteUtils.readDouble(buffer, iOffset));
            iOffset += 8;
            neh.setEast(ByteUtils.readDouble(buffer, iOffset));
            iOffset += 8;
            neh.setHeight(ByteUtils.readDouble(buffer, iOffset));
            iOffset += 8;

            int iTimeCache = ByteUtils.readInt(buffer, iOffset);
            iOffset += 4;
            dateTime.setYear(iTimeCache / 10000);
            dateTime.setMonth((iTimeCache % 10000) / 100);
            dateTime.setDay(iTimeCache % 100);
            iTimeCache = ByteUtils.readInt(buffer, iOffset);
            iOffset += 4;
            // For 130709000 this yields hour 13, minute 7, second 9 and millisecond 0.
            dateTime.setHour(iTimeCache / 10000000);
            dateTime.setMinute((iTimeCache % 10000000) / 100000);
            dateTime.setSecond((iTimeCache % 100000) / 1000);
            dateTime.setMillisecond(iTimeCache % 1000);
        } catch (Exception ex) {

        }
    }
}
