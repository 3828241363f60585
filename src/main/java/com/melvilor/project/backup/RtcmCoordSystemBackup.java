/*
 * Packs a coordinate system record into bytes and back. The layout is an 8-byte record id, the
 * system type as its 4-byte code, then the name and description as length-prefixed UTF-8 text.
 * toBytes and fromBytes walk the fields in the same order, so a field added to one must be added
 * to the other at the same place.
 */
package com.melvilor.project.backup;

import android.util.Log;

import com.melvilor.base.ByteUtils;
import com.melvilor.setting.coordsystem.SystemType;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class RtcmCoordSystemBackup implements BackupData {
    public long recordId = -1;

    /**
     * Defaults to the RTCM type; it is stored through getCode and restored through
     * SystemType.fromCode, so both must map the same ints.
     */
    public SystemType systemType = SystemType.SYSTEM_TYPE_RTCM;

    public String name = "";
    // 描述
    public String description = "";

    @Override
    public byte[] toBytes() {
        byte[] nameBytes;
        byte[] remarkBytes;
        try {
            nameBytes = name.getBytes("UTF-8");
            // description is already a String, so toString returns the same text.
            remarkBytes = description.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        // 计算需要分配的总字节数
        int totalBytes = 8 + 4 + 4 + nameBytes.length + 4 + remarkBytes.length;
        // The fixed part is 20 bytes (id, type code, two lengths); a 3-byte name and a 5-byte
        // description make 28.
        byte[] nBytes = new byte[totalBytes];
        int nPos = 0;

        ByteUtils.writeLong(recordId, nBytes, nPos);
        nPos += 8;

        ByteUtils.writeInt(systemType.getCode(), nBytes, nPos);
        nPos += 4;

        ByteUtils.writeInt(nameBytes.length, nBytes, nPos);
        nPos += 4;
        if (nameBytes.length > 0) {
            System.arraycopy(nameBytes, 0, nBytes, nPos, nameBytes.length);
            nPos += nameBytes.length;
        }

        ByteUtils.writeInt(remarkBytes.length, nBytes, nPos);
        nPos += 4;
        if (remarkBytes.length > 0) {
            System.arraycopy(remarkBytes, 0, nBytes, nPos, remarkBytes.length);
            nPos += remarkBytes.length;
        }

        if (nPos != totalBytes) {
            Log.d("BackupProject", this.toString() + " Backup Error: " + nPos + "-" + totalBytes);
        }

        return nBytes;
    }

    /**
     * A stored length of zero or less gives "". Any exception ends reading silently, leaving the
     * fields already read updated and the rest unchanged.
     */
    public void fromBytes(byte[] nBytes) {
        try {
            int nPos = 0;
            recordId = ByteUtils.readLong(nBytes, nPos);
            nPos += 8;

            byte[] subBytes;

            systemType = SystemType.fromCode(ByteUtils.readInt(nBytes, nPos));
            nPos += 4;

            int nSize = ByteUtils.readInt(nBytes, nPos);
            nPos += 4;
            if (nSize > 0) {
                subBytes = Arrays.copyOfRange(nBytes, nPos, nPos + nSize);
                nPos += nSize;
                name = new String(subBytes, "UTF-8");
            } else {
                name = "";
            }

            nSize = ByteUtils.readInt(nBytes, nPos);
            nPos += 4;
            if (nSize > 0) {
                subBytes = Arrays.copyOfRange(nBytes, nPos, nPos + nSize);
                nPos += nSize;
                description = new String(subBytes, "UTF-8");
            } else {
                description = "";
            }
        } catch (Exception e) {

        }
    }

    /**
     * Tag that marks these bytes as an RTCM coordinate system insert record.
     */
    @Override
    public BackupType getDataType() {
        return BackupType.TYPE_BACKUP_RTCM_COORD_SYSTEM_INSERT;
    }
}
