/*
 * Packs a polyline node into bytes, using the getters of the tagPolylineItem it extends. The
 * layout is an 8-byte record id, the node name, mileage, input type, and the start point's name
 * with its north, east and height. The same fields follow for the end point, then azimuth, length
 * and height difference. Names are 4-byte length-prefixed UTF-8 text, doubles take 8 bytes and
 * ints take 4.
 */
package com.melvilor.project.backup;

import android.util.Log;

import com.melvilor.base.ByteUtils;
import com.melvilor.lineroadlib.tagPolylineItem;

import java.io.UnsupportedEncodingException;

public class PolylineNodeBackup extends tagPolylineItem implements BackupData {
    public long recordId = -1;

    @Override
    public byte[] toBytes() {
        byte[] nameBytes;
        byte[] startNameBytes;
        byte[] endNameBytes;
        try {
            nameBytes = getName().getBytes("UTF-8");
            startNameBytes = getStartName().getBytes("UTF-8");
            endNameBytes = getEndName().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        // 计算需要分配的总字节数
        int totalBytes = 8 + 4 + nameBytes.length + 8
                + 4 + 4 + startNameBytes.length + 8 + 8 + 8
                + 4 + endNameBytes.length + 8 + 8 + 8
                + 8 + 8 + 8;
        // The fixed parts come to 104 bytes: one long, four 4-byte ints or lengths, and ten
        // doubles. A 3-byte name with empty start and end names gives 107.
        byte[] nBytes = new byte[totalBytes];
        int nPos = 0;

        ByteUtils.writeLong(recordId, nBytes, nPos);
        nPos += 8;

        ByteUtils.writeInt(nameBytes.length, nBytes, nPos);
        nPos += 4;
        if (nameBytes.length > 0) {
            System.arraycopy(nameBytes, 0, nBytes, nPos, nameBytes.length);
            nPos += nameBytes.length;
        }

        ByteUtils.writeDouble(getMileage(), nBytes, nPos);
        nPos += 8;

        // The input type is stored as its getValue int, a fixed 4 bytes with no prefix.
        ByteUtils.writeInt(getInputType().getValue(), nBytes, nPos);
        nPos += 4;

        ByteUtils.writeInt(startNameBytes.length, nBytes, nPos);
        nPos += 4;
        if (startNameBytes.length > 0) {
            System.arraycopy(startNameBytes, 0, nBytes, nPos, startNameBytes.length);
            nPos += startNameBytes.length;
        }


        ByteUtils.writeDouble(getStartNorth(), nBytes, nPos);
        nPos += 8;
        ByteUtils.writeDouble(getStartEast(), nBytes, nPos);
        nPos += 8;
        ByteUtils.writeDouble(getStartHeight(), nBytes, nPos);
        nPos += 8;

        ByteUtils.writeInt(endNameBytes.length, nBytes, nPos);
        nPos += 4;
        if (endNameBytes.length > 0) {
            System.arraycopy(endNameBytes, 0, nBytes, nPos, endNameBytes.length);
            nPos += endNameBytes.length;
        }

        ByteUtils.writeDouble(getEndNorth(), nBytes, nPos);
        nPos += 8;
        ByteUtils.writeDouble(getEndEast(), nBytes, nPos);
        nPos += 8;
        ByteUtils.writeDouble(getEndHeight(), nBytes, nPos);
        nPos += 8;

        // The three trailing doubles have no prefix, so their order is part of the layout.
        ByteUtils.writeDouble(getAzimuth(), nBytes, nPos);
        nPos += 8;
        ByteUtils.writeDouble(getLength(), nBytes, nPos);
        nPos += 8;
        ByteUtils.writeDouble(getHeightDiff(), nBytes, nPos);
        nPos += 8;

        if (nPos != totalBytes) {
            Log.d("BackupProject", this.toString() + " Backup Error: " + nPos + "-" + totalBytes);
        }

        return nBytes;
    }

    /**
     * Tag that marks these bytes as a polyline node insert record.
     */
    @Override
    public BackupType getDataType() {
        return BackupType.TYPE_BACKUP_POLYLINE_NODE_INSERT;
    }
}
