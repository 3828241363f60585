/*
 * Groups repeated observations of one point and reduces them to one averaged coordinate. addPoint
 * stores each observation as a backup point in the project database and keeps only the returned
 * id, so computeAverage and transformLocalPoints reload the observations by those ids.
 * transformLocalPoints rewrites local-system observations before averaging. toBytes and fromBytes
 * save and restore the averaged coordinates, the timestamp and the id list in a fixed binary
 * layout.
 */
package com.melvilor.survey.record;

import com.melvilor.base.ByteUtils;
import com.melvilor.base.PointType;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

// 点平滑组
public class PointGroupRecord {
    public CoordType coordType;                        //坐标系统
    public tagBLHCoord blh;                            //BLH坐标
    public tagNEhCoord neh;                            //NEH坐标
    public tagDateTime dateTime;                       //记录时间
    /**
     * Holds the ids returned by insertBackupPoint, not the ids passed to addPoint.
     */
    public ArrayList<Long> pointIds = new ArrayList<Long>();    //该组包含的点ID

    /**
     * Starts in the BLH coordinate type with new coordinate objects and the current local time to
     * the second; milliseconds are set to 0.
     */
    public PointGroupRecord() {
        coordType = CoordType.TYPE_COORD_BLH;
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

    public void addPoint(long pointId, CoordSystemRecord coordSystemRecord) {
        // Saves the serialized observation as a survey-smooth backup point and keeps the backup id
        // that the database returns.
        Long backupPointId = ProjectDatabase.getInstance().insertBackupPoint(pointId, PointType.POINT_TYPE_SURVEY_SMOOTH, coordSystemRecord.toBytes());
        pointIds.add(backupPointId);
    }

    /**
     * Loads every backup point in id order and adds each component divided by the count, which
     * gives the arithmetic mean: north values 100.00 and 100.04 give 100.02. The timestamp is
     * taken from the first observation. With an empty id list both loops do nothing, so blh and
     * neh become new objects and dateTime keeps its value.
     */
    public void computeAverage() {
        // 平均计算
        ArrayList<CoordSystemRecord> coordSystemRecords = new ArrayList<>();
        for (int i = 0; i < pointIds.size(); ++i) {
            CoordSystemRecord coordSystemRecord = ProjectDatabase.getInstance().getBackupPoint(pointIds.get(i));
            coordSystemRecords.add(coordSystemRecord);
        }

        double blhxAngle = 0.0;
        double blhyAngle = 0.0;
        double blhHeight = 0.0;
        double neX = 0.0;
        double neY = 0.0;
        double neH = 0.0;
        for (int i = 0; i < coordSystemRecords.size(); ++i) {
            if (0 == i) {
                dateTime = coordSystemRecords.get(i).getDateTime();
            }
            tagBLHCoord blhCoord = coordSystemRecords.get(i).getBlhCoord();
            // Each term is divided by the count before it is added, so no division is left to do
            // after the loop.
            blhxAngle += blhCoord.getLongitude() / coordSystemRecords.size();
            blhyAngle += blhCoord.getHeight() / coordSystemRecords.size();

            blhHeight += blhCoord.getLatitude() / coordSystemRecords.size();

            tagNEhCoord nehCoord = coordSystemRecords.get(i).getNeCoord();
            neX += nehCoord.getNorth() / coordSystemRecords.size();
            neY += nehCoord.getEast() / coordSystemRecords.size();
            neH += nehCoord.getHeight() / coordSystemRecords.size();

        }
        blh = new tagBLHCoord();
        blh.setLatitude(blhHeight);
        blh.setLongitude(blhxAngle);
        blh.setHeight(blhyAngle);

        neh = new tagNEhCoord();
        neh.setNorth(neX);
        neh.setEast(neY);
        neh.setHeight(neH);
    }

    /**
     * Writes a fixed 64-byte header and then 8 bytes per id. The header holds the type at 0,
     * latitude, longitude and height at 4, 12 and 20, north, east and height at 28, 36 and 44,
     * date at 52, time at 56 and the id count at 60. Three ids give an 88-byte buffer.
     */
    public byte[] toBytes() {
        // coordType (4) + blh (8*3) + neh (8*3) + dateTime(8) + count(4) + pointIds(8*size)

        byte[] buffer = new byte[64 + pointIds.size() * 8];
        ByteUtils.writeInt(coordType.getValue(), buffer, 0);

        ByteUtils.writeDouble(blh.getLatitude(), buffer, 4);
        ByteUtils.writeDouble(blh.getLongitude(), buffer, 12);
        ByteUtils.writeDouble(blh.getHeight(), buffer, 20);

        ByteUtils.writeDouble(neh.getNorth(), buffer, 28);
        ByteUtils.writeDouble(neh.getEast(), buffer, 36);
        ByteUtils.writeDouble(neh.getHeight(), buffer, 44);

        // The date packs as year*10000 + month*100 + day, so month 3, day 5 adds 305. The time
        // packs as hour*10^7 + minute*10^5 + second*1000 + millisecond, so 13:07:09.000 becomes
        // 130709000.
        ByteUtils.writeInt(dateTime.getYear() * 10000 + dateTime.getMonth() * 100 + dateTime.getDay(), buffer, 52);
        ByteUtils.writeInt(dateTime.getHour() * 10000000 + dateTime.getMinute() * 100000 + dateTime.getSecond() * 1000 + dateTime.getMillisecond(), buffer, 56);

        int iOffset = 64;

        ByteUtils.writeInt(pointIds.size(), buffer, 60);
        for (int i = 0; i < pointIds.size(); ++i) {
            ByteUtils.writeLong(pointIds.get(i), buffer, iOffset);
            iOffset += 8;
        }

        return buffer;
    }

    /**
     * For each stored observation in the local coordinate system, this passes its BLH, its NEH
     * object and its year, month and day to blhToNeh. It then adds offsetCoord to the NEH values
     * and writes the observation back; observations in other systems are left as they are.
     * Averaging runs last, so blh and neh reflect the rewritten values.
     */
    public void transformLocalPoints() {
        for (int i = 0; i < pointIds.size(); ++i) {
            CoordSystemRecord coordSystemRecord = ProjectDatabase.getInstance().getBackupPoint(pointIds.get(i));
            if (coordSystemRecord.getCoordSystemType() == SystemType.SYSTEM_TYPE_LOCAL) {
                tagBLHCoord pBLHCoord = coordSystemRecord.blhCoord;
                tagNEhCoord newCoord = coordSystemRecord.getNeCoord();

                final tagDateTime dateTimeNow = coordSystemRecord.getDateTime();
                CoordSystemManager2.getInstance().blhToNeh(pBLHCoord, newCoord, dateTimeNow.getYear(), dateTimeNow.getMonth(), dateTimeNow.getDay());

                // add offsetCoord
                newCoord.setNorth(newCoord.getNorth() + coordSystemRecord.offsetCoord.getNorth());
                newCoord.setEast(newCoord.getEast() + coordSystemRecord.offsetCoord.getEast());
                newCoord.setHeight(newCoord.getHeight() + coordSystemRecord.offsetCoord.getHeight());

                coordSystemRecord.setNeCoord(newCoord);

                // Writes back under the backup id, so the reads inside computeAverage see the
                // shifted coordinates.
                ProjectDatabase.getInstance().updateBackupGnss(pointIds.get(i), coordSystemRecord);
            }
        }

        computeAverage();
    }

    /**
     * Reads fields in the order toBytes writes them and fills the existing blh, neh and dateTime
     * objects. The id list is cleared before the stored count is read. Any exception while reading
     * ends parsing silently and leaves the fields already read in place.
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
            // Reverses the date packing: a value ending in 0305 gives month 3 and day 5.
            dateTime.setYear(iTimeCache / 10000);
            dateTime.setMonth((iTimeCache % 10000) / 100);
            dateTime.setDay(iTimeCache % 100);
            iTimeCache = ByteUtils.readInt(buffer, iOffset);
            iOffset += 4;
            // Reverses the time packing: 130709000 splits into hour 13, minute 7, second 9 and
            // millisecond 0.
            dateTime.setHour(iTimeCache / 10000000);
            dateTime.setMinute((iTimeCache % 10000000) / 100000);
            dateTime.setSecond((iTimeCache % 100000) / 1000);
            dateTime.setMillisecond(iTimeCache % 1000);

            pointIds.clear();
            int pointIdsSize = ByteUtils.readInt(buffer, iOffset);
            iOffset += 4;
            for (int i = 0; i < pointIdsSize; ++i) {
                long pointId = ByteUtils.readLong(buffer, iOffset);
                iOffset += 8;
                pointIds.add(pointId);
            }
        } catch (Exception ex) {

        }
    }
}
