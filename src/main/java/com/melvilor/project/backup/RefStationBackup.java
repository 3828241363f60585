/*
 * Packs a GNSS reference station entry, held in the tagGnssRefStationItem it extends, into bytes
 * and back. The layout is the record id, the base id as length-prefixed UTF-8, the differential
 * type as a 4-byte int, and latitude, longitude and altitude as 8-byte doubles. The date-time
 * comes last as length-prefixed text. fromBytes reads the same order and pushes each value through
 * the inherited setters.
 */
package com.melvilor.project.backup;

import android.util.Log;

import com.melvilor.base.ByteUtils;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssRefStationItem;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class RefStationBackup extends tagGnssRefStationItem implements BackupData {
    public long recordId = -1;

    @Override
    public byte[] toBytes() {
        byte[] baseIdBytes;
        byte[] timeBytes;

        try {
            baseIdBytes = this.getBaseId().getBytes("UTF-8");
            // The date-time is saved as its toString text; restoring it depends on
            // tagDateTime.parse accepting that same text.
            timeBytes = this.getDateTime().toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        // 计算需要分配的总字节数
        int totalBytes = 8 + 4 + baseIdBytes.length + 4
                + 8 + 8 + 8 + 4 + timeBytes.length;
        // The fixed parts come to 44 bytes; a 4-byte base id and a 19-byte time text would give
        // 67.
        byte[] nBytes = new byte[totalBytes];
        int nPos = 0;

        ByteUtils.writeLong(recordId, nBytes, nPos);
        nPos += 8;

        ByteUtils.writeInt(baseIdBytes.length, nBytes, nPos);
        nPos += 4;
        if (baseIdBytes.length > 0) {
            System.arraycopy(baseIdBytes, 0, nBytes, nPos, baseIdBytes.length);
            nPos += baseIdBytes.length;
        }

        ByteUtils.writeInt(this.getDiffType(), nBytes, nPos);
        nPos += 4;

        ByteUtils.writeDouble(this.getLatitude(), nBytes, nPos);
        nPos += 8;

        ByteUtils.writeDouble(this.getLongitude(), nBytes, nPos);
        nPos += 8;

        ByteUtils.writeDouble(this.getAltitude(), nBytes, nPos);
        nPos += 8;

        ByteUtils.writeInt(timeBytes.length, nBytes, nPos);
        nPos += 4;
        if (timeBytes.length > 0) {
            System.arraycopy(timeBytes, 0, nBytes, nPos, timeBytes.length);
            nPos += timeBytes.length;
        }

        if (nPos != totalBytes) {
            Log.d("BackupProject", this.toString() + " Backup Error: " + nPos + "-" + totalBytes);
        }

        return nBytes;
    }

    /**
     * Any exception ends reading with no report: setters already called keep their new values, and
     * later fields stay as they were.
     */
    public void fromBytes(byte[] nBytes) {
        try {
            int nPos = 0;
            recordId = ByteUtils.readLong(nBytes, nPos);
            nPos += 8;

            byte[] subBytes;
            int nSize = ByteUtils.readInt(nBytes, nPos);
            nPos += 4;
            if (nSize > 0) {
                subBytes = Arrays.copyOfRange(nBytes, nPos, nPos + nSize);
                nPos += nSize;
                this.setBaseId(new String(subBytes, "UTF-8"));
            } else {
                this.setBaseId("");
            }

            this.setDiffType(ByteUtils.readInt(nBytes, nPos));
            nPos += 4;

            this.setLatitude(ByteUtils.readDouble(nBytes, nPos));
            nPos += 8;

            this.setLongitude(ByteUtils.readDouble(nBytes, nPos));
            nPos += 8;

            this.setAltitude(ByteUtils.readDouble(nBytes, nPos));
            nPos += 8;

            nSize = ByteUtils.readInt(nBytes, nPos);
            nPos += 4;
            // A fresh tagDateTime is set even when no text was stored, so an empty field replaces
            // the previous date-time with an unparsed one.
            tagDateTime dateTime = new tagDateTime();
            if (nSize > 0) {
                subBytes = Arrays.copyOfRange(nBytes, nPos, nPos + nSize);
                nPos += nSize;
                dateTime.parse(new String(subBytes, "UTF-8"));
            }
            this.setDateTime(dateTime);

        } catch (Exception e) {

        }
    }

    /**
     * Tag that marks these bytes as a reference station insert record.
     */
    @Override
    public BackupType getDataType() {
        return BackupType.TYPE_BACKUP_REF_STATION_INFO_INSERT;
    }
}
