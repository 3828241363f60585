package com.melvilor.device.ota;

import com.melvilor.base.ByteUtils;

/**
 * The receiver's answers to the frames of FirmwareBlockCodec, read back from the characteristic.
 * A result is [op][code], code 0 meaning done; the image information is
 * [op][type][start address:4][block size:4].
 */
public class OtaParser {

    /**
     * Null when the answer is not an image report or names no known image type.
     */
    public static ImageInfo parseImageInfo(byte[] data) {
        if (data == null || data.length < 10 || data[0] != FirmwareBlockCodec.OP_STATUS) {
            return null;
        }

        ImageType[] types = ImageType.values();
        int type = data[1] & 0xff;
        if (type >= types.length) {
            return null;
        }

        ImageInfo info = new ImageInfo();
        info.setType(types[type]);
        info.setStartAddress(ByteUtils.readInt(data, 2));
        info.setBlockSize(ByteUtils.readInt(data, 6));
        return info;
    }

    /**
     * The result of an erase.
     */
    public static boolean parseBlock(byte[] data) {
        return isDone(data, FirmwareBlockCodec.OP_ERASE);
    }

    /**
     * The result of the check of the whole image.
     */
    public static boolean parseStatus(byte[] data) {
        return isDone(data, FirmwareBlockCodec.OP_VERIFY);
    }

    private static boolean isDone(byte[] data, byte op) {
        return data != null && data.length >= 2 && data[0] == op && data[1] == 0;
    }
}
