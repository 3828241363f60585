/*
 * Packs a GIS layer record into one byte array and reads it back. The layout is an 8-byte record
 * id, then name, code and path as UTF-8 text, the geometry blob, two 4-byte ints for layer type
 * and style, and finally an extra blob. Each text or blob is written as a 4-byte length followed
 * by that many bytes. Because of this, toBytes and fromBytes must walk the fields in exactly the
 * same order; changing one without the other shifts every later offset.
 */
package com.melvilor.project.backup;

import android.util.Log;

import com.melvilor.base.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class GisLayerBackup implements BackupData {
    /**
     * Written first as 8 bytes; it stays -1 until it is set or read back.
     */
    public long recordId = -1;

    // 图层名称
    public String name = "";
    // 图层代码
    public String code = "";
    // 图层路径
    public String path = "";

    /**
     * Opaque bytes copied as they are; null is written as length 0 and read back as null.
     */
    public byte[] geometry = null;

    public int layerType = -1;
    public int layerStyle = -1;

    public byte[] extraData = null;

    @Override
    public byte[] toBytes() {
        byte[] nameBytes;
        byte[] pathBytes;
        byte[] codeBytes;
        // getBytes yields byte counts, not character counts: a two-character Chinese name takes 6
        // UTF-8 bytes, and that 6 is what goes into its length prefix.
        try {
            nameBytes = name.getBytes("UTF-8");
            codeBytes = code.getBytes("UTF-8");
            pathBytes = path.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this null return is not
            // expected in practice.
            return null;
        }

        byte[] geometryBytes = geometry != null ? geometry : new byte[0];
        byte[] extraBytes = extraData != null ? extraData : new byte[0];

        // 计算需要分配的总字节数
        int totalBytes = 8 + 4 + nameBytes.length + 4 + codeBytes.length + 4 + pathBytes.length + 4
                + geometryBytes.length + 4 + 4 + 4 + extraBytes.length;
        // Eight bytes for the id plus seven 4-byte slots (four lengths, type, style, extra length)
        // make 36; a two-byte name with every other field empty gives 38.
        byte[] nBytes = new byte[totalBytes];
        int nPos = 0;

        ByteUtils.writeLong(recordId, nBytes, nPos);
        nPos += 8;

        ByteUtils.writeInt(nameBytes.length, nBytes, nPos);
        nPos += 4;
        // A zero-length field writes only its length prefix and skips the copy.
        if (nameBytes.length > 0) {
            System.arraycopy(nameBytes, 0, nBytes, nPos, nameBytes.length);
            nPos += nameBytes.length;
        }

        ByteUtils.writeInt(codeBytes.length, nBytes, nPos);
        nPos += 4;
        if (codeBytes.length > 0) {
            System.arraycopy(codeBytes, 0, nBytes, nPos, codeBytes.length);
            nPos += codeBytes.length;
        }

        ByteUtils.writeInt(pathBytes.length, nBytes, nPos);
        nPos += 4;
        if (pathBytes.length > 0) {
            System.arraycopy(pathBytes, 0, nBytes, nPos, pathBytes.length);
            nPos += pathBytes.length;
        }

        ByteUtils.writeInt(geometryBytes.length, nBytes, nPos);
        nPos += 4;
        if (geometryBytes.length > 0) {
            System.arraycopy(geometryBytes, 0, nBytes, nPos, geometryBytes.length);
            nPos += geometryBytes.length;
        }

        ByteUtils.writeInt(layerType, nBytes, nPos);
        nPos += 4;

        ByteUtils.writeInt(layerStyle, nBytes, nPos);
        nPos += 4;

        ByteUtils.writeInt(extraBytes.length, nBytes, nPos);
        nPos += 4;
        if (extraBytes.length > 0) {
            System.arraycopy(extraBytes, 0, nBytes, nPos, extraBytes.length);
            nPos += extraBytes.length;
        }

        // Compares the running offset with the precomputed size; a mismatch is only logged, and
        // the array is still returned.
        if (nPos != totalBytes) {
            Log.d("BackupProject", this.toString() + " Backup Error: " + nPos + "-" + totalBytes);
        }

        return nBytes;
    }

    /**
     * Reads fields in the order toBytes wrote them. A stored length of zero or less yields "" for
     * text and null for blobs. Any exception ends reading with no report: fields read before it
     * keep their new values, and later ones keep what they had.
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
                name = new String(subBytes, "UTF-8");
            } else {
                name = "";
            }

            nSize = ByteUtils.readInt(nBytes, nPos);
            nPos += 4;
            if (nSize > 0) {
                subBytes = Arrays.copyOfRange(nBytes, nPos, nPos + nSize);
                nPos += nSize;
                code = new String(subBytes, "UTF-8");
            } else {
                code = "";
            }

            nSize = ByteUtils.readInt(nBytes, nPos);
            nPos += 4;
            if (nSize > 0) {
                subBytes = Arrays.copyOfRange(nBytes, nPos, nPos + nSize);
                nPos += nSize;
                path = new String(subBytes, "UTF-8");
            } else {
                path = "";
            }

            nSize = ByteUtils.readInt(nBytes, nPos);
            nPos += 4;
            if (nSize > 0) {
                subBytes = Arrays.copyOfRange(nBytes, nPos, nPos + nSize);
                nPos += nSize;
                geometry = subBytes;
            } else {
                geometry = null;
            }

            // Layer type and style are fixed 4-byte ints with no length prefix.
            layerType = ByteUtils.readInt(nBytes, nPos);
            nPos += 4;

            layerStyle = ByteUtils.readInt(nBytes, nPos);
            nPos += 4;

            nSize = ByteUtils.readInt(nBytes, nPos);
            nPos += 4;
            if (nSize > 0) {
                subBytes = Arrays.copyOfRange(nBytes, nPos, nPos + nSize);
                nPos += nSize;
                extraData = subBytes;
            } else {
                extraData = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Tag that marks these bytes as a GIS layer insert record.
     */
    @Override
    public BackupType getDataType() {
        return BackupType.TYPE_BACKUP_GIS_LAYER_INSERT;
    }
}
