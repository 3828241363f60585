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
    public ArrayList<Long> pointIds = new ArrayList<Long>();    //该组包含的点ID

    /**
     * New groups default to BLH and take the current local time to the second, with the last time
     * field zeroed.
     */
    public PointGroupRecord() {
        coordType = CoordType.TYPE_COORD_BLH;
        blh = new tagBLHCoord();
        neh = new tagNEhCoord();
        dateTime = new tagDateTime();
        final Calendar time = Calendar.getInstance();
        time.setTime(new Date(Calendar.getInstance().getTime().getTime()));

        dateTime.r(time.get(Calendar.YEAR));
        dateTime.p(time.get(Calendar.MONTH) + 1); // 0-11, so add 1
        dateTime.l(time.get(Calendar.DAY_OF_MONTH));

        dateTime.m(time.get(Calendar.HOUR_OF_DAY));
        dateTime.o(time.get(Calendar.MINUTE));
        dateTime.q(time.get(Calendar.SECOND));
        dateTime.n(0);
    }

    /**
     * Stores a backup copy of the point and keeps the backup's id, not pointId. All later reads go
     * through getBackupPoint.
     */
    public void addPoint(long pointId, CoordSystemRecord coordSystemRecord) {
        Long backupPointId = ProjectDatabase.getInstance().insertBackupPoint(pointId, PointType.POINT_TYPE_SURVEY_SMOOTH, coordSystemRecord.toBytes());
        pointIds.add(backupPointId);
    }

    /**
     * Rereads every member from the database and takes the plain mean of each coordinate; e.g. 10,
     * 11 and 12 give 11. The date and time come from the first member. With no members, every
     * coordinate becomes zero and dateTime is left as it was.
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
            blhxAngle += blhCoord.e() / coordSystemRecords.size();
            blhyAngle += blhCoord.b() / coordSystemRecords.size();

            blhHeight += blhCoord.d() / coordSystemRecords.size();

            tagNEhCoord nehCoord = coordSystemRecords.get(i).getNehCoord();
            neX += nehCoord.e() / coordSystemRecords.size();
            neY += nehCoord.c() / coordSystemRecords.size();
            neH += nehCoord.d() / coordSystemRecords.size();

        }
        // The setters follow the same order in which toBytes writes and fromBytes reads these
        // values.
        blh = new tagBLHCoord();
        blh.i(blhHeight);
        blh.j(blhxAngle);
        blh.h(blhyAngle);

        neh = new tagNEhCoord();
        neh.i(neX);
        neh.g(neY);
        neh.h(neH);
    }

    public byte[] toBytes() {
        // coordType (4) + blh (8*3) + neh (8*3) + dateTime(8) + count(4) + pointIds(8*size)

        byte[] buffer = new byte[64 + pointIds.size() * 8];
        ByteUtils.writeInt(coordType.getCode(), buffer, 0);

        ByteUtils.writeDouble(blh.d(), buffer, 4);
        ByteUtils.writeDouble(blh.e(), buffer, 12);
        ByteUtils.writeDouble(blh.b(), buffer, 20);

        ByteUtils.writeDouble(neh.e(), buffer, 28);
        ByteUtils.writeDouble(neh.c(), buffer, 36);
        ByteUtils.writeDouble(neh.d(), buffer, 44);

        // Packs three parts as a*10000 + b*100 + c; e.g. 1234, 5 and 6 give 12340506. b and c must
        // stay below 100 to decode.
        ByteUtils.writeInt(dateTime.i() * 10000 + dateTime.g() * 100 + dateTime.c(), buffer, 52);
        // Packs as a*10000000 + b*100000 + c*1000 + d; e.g. 12, 34, 56 and 789 give 123456789. a
        // must stay below 214 to fit an int, b and c below 100, and d below 1000.
        ByteUtils.writeInt(dateTime.d() * 10000000 + dateTime.f() * 100000 + dateTime.h() * 1000 + dateTime.e(), buffer, 56);

        int iOffset = 64;

        // The count sits at offset 60, but the ids start at 64, after the fixed 64-byte head.
        ByteUtils.writeInt(pointIds.size(), buffer, 60);
        for (int i = 0; i < pointIds.size(); ++i) {
            ByteUtils.writeLong(pointIds.get(i), buffer, iOffset);
            iOffset += 8;
        }

        return buffer;
    }

    /**
     * Recomputes grid coordinates only for members stored in the local system, adds each member's
     * offset and saves the member back. The database update must come before computeAverage, which
     * rereads every member from it.
     */
    public void transformLocalPoints() {
        for (int i = 0; i < pointIds.size(); ++i) {
            CoordSystemRecord coordSystemRecord = ProjectDatabase.getInstance().getBackupPoint(pointIds.get(i));
            if (coordSystemRecord.getSystemType() == SystemType.SYSTEM_TYPE_LOCAL) {
                tagBLHCoord pBLHCoord = coordSystemRecord.blhCoord;
                tagNEhCoord newCoord = coordSystemRecord.getNehCoord();

                final tagDateTime dateTimeNow = coordSystemRecord.getDateTime();
                CoordSystemManager2.getInstance().convertLocalToGrid(pBLHCoord, newCoord, dateTimeNow.i(), dateTimeNow.g(), dateTimeNow.c());

                // add offsetCoord
                newCoord.i(newCoord.e() + coordSystemRecord.offsetCoord.e());
                newCoord.g(newCoord.c() + coordSystemRecord.offsetCoord.c());
                newCoord.h(newCoord.d() + coordSystemRecord.offsetCoord.d());

                coordSystemRecord.setNeCoord(newCoord);

                ProjectDatabase.getInstance().updateBackupGnss(pointIds.get(i), coordSystemRecord);
            }
        }

        computeAverage();
    }

    /**
     * Reads the layout written by toBytes. Any exception stops parsing silently. Fields read so
     * far stay updated and the rest keep their old values, so pointIds may be partly filled.
     */
    public void fromBytes(byte[] buffer) {
        try {
            int iOffset = 0;

            coordType = CoordType.fromCode(ByteUtils.readInt(buffer, iOffset));
            iOffset += 4;
            blh.i(ByteUtils.readDouble(buffer, iOffset));
            iOffset += 8;
            blh.j(ByteUtils.readDouble(buffer, iOffset));
            iOffset += 8;
            blh.h(ByteUtils.readDouble(buffer, iOffset));
            iOffset += 8;
            neh.i(ByteUtils.readDouble(buffer, iOffset));
            iOffset += 8;
            neh.g(ByteUtils.readDouble(buffer, iOffset));
            iOffset += 8;
            neh.h(ByteUtils.readDouble(buffer, iOffset));
            iOffset += 8;

            int iTimeCache = ByteUtils.readInt(buffer, iOffset);
            iOffset += 4;
            dateTime.r(iTimeCache / 10000);
            dateTime.p((iTimeCache % 10000) / 100);
            dateTime.l(iTimeCache % 100);
            iTimeCache = ByteUtils.readInt(buffer, iOffset);
            iOffset += 4;
            dateTime.m(iTimeCache / 10000000);
            dateTime.o((iTimeCache % 10000000) / 100000);
            dateTime.q((iTimeCache % 100000) / 1000);
            dateTime.n(iTimeCache % 1000);

            // Cleared first, so repeated calls do not append to old ids.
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
