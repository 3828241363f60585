/*
 * Packs a GNSS position record into bytes and back. Record id and timestamp are 8-byte longs, the
 * point type is its 4-byte int value, and a length-prefixed data blob follows, so the total is 24
 * bytes plus the blob.
 */
package com.melvilor.project.backup;

import android.util.Log;

import com.melvilor.base.ByteUtils;
import com.melvilor.base.PointType;

import java.util.Arrays;

public class GnssPositionBackup implements BackupData {
    public long recordId = -1;
    public long timestamp = -1;
    public PointType pointType = PointType.POINT_TYPE_SURVEY;
    public byte[] data = null;

    @Override
    public byte[] toBytes() {
        // Without a data blob no bytes are produced and null is returned.
        if (data == null) {
            return null;
        }

        // 计算需要分配的总字节数
        int totalBytes = 8 + 8
                + 4 + 4 + data.length;
        byte[] nBytes = new byte[totalBytes];
        int nPos = 0;

        ByteUtils.writeLong(recordId, nBytes, nPos);
        nPos += 8;
        ByteUtils.writeLong(timestamp, nBytes, nPos);
        nPos += 8;

        ByteUtils.writeInt(pointType.getValue(), nBytes, nPos);
        nPos += 4;

        ByteUtils.writeInt(data.length, nBytes, nPos);
        nPos += 4;
        if (data.length > 0) {
            System.arraycopy(data, 0, nBytes, nPos, data.length);
            nPos += data.length;
        }

        if (nPos != totalBytes) {
            Log.d("BackupProject", this.toString() + " Backup Error: " + nPos + "-" + totalBytes);
        }

        return nBytes;
    }

    public void fromBytes(byte[] nBytes) {
        try {
            int nPos = 0;
            recordId = ByteUtils.readLong(nBytes, nPos);
            nPos += 8;
            timestamp = ByteUtils.readLong(nBytes, nPos);
            nPos += 8;

            // The point type is stored through getValue and restored through PointType.fromValue,
            // so both must map the same ints.
            pointType = PointType.fromValue(ByteUtils.readInt(nBytes, nPos));
            nPos += 4;

            int nSize = ByteUtils.readInt(nBytes, nPos);
            nPos += 4;
            if (nSize > 0) {
                // The blob is copied out only when the stored length is positive.
                data = Arrays.copyOfRange(nBytes, nPos, nPos + nSize);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Tag that marks these bytes as a GNSS position insert record.
     */
    @Override
    public BackupType getDataType() {
        return BackupType.TYPE_BACKUP_GNSS_POSITION_INSERT;
    }
}
