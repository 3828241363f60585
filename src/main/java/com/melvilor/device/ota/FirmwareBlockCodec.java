package com.melvilor.device.ota;

import com.melvilor.base.ByteUtils;

/**
 * The frames of the BLE flash updater. Each frame starts with its operation code; addresses and
 * counts are little-endian. A data frame is [op][address:4][length:1][data], sized so that a frame
 * fits one write of the default ATT MTU (20 bytes).
 */
public class FirmwareBlockCodec {
    static final byte OP_STATUS = 0x01;
    static final byte OP_ERASE = 0x02;
    static final byte OP_WRITE = 0x03;
    static final byte OP_VERIFY = 0x04;
    static final byte OP_START = 0x05;

    static final int HEADER_SIZE = 6;
    static final int MAX_DATA = 20 - HEADER_SIZE;

    public static byte[] encodeStatusQuery() {
        return new byte[] { OP_STATUS };
    }

    /**
     * Erases blockCount blocks from address on.
     */
    public static byte[] encodeWrite(int address, int blockCount) {
        byte[] frame = new byte[9];
        frame[0] = OP_ERASE;
        ByteUtils.writeInt(address, frame, 1);
        ByteUtils.writeInt(blockCount, frame, 5);
        return frame;
    }

    public static byte[] encodeStart() {
        return new byte[] { OP_START };
    }

    public static int sendBlockLength(byte[] firmware, int offset) {
        return Math.min(MAX_DATA, firmware.length - offset);
    }

    public static byte[] sendBlock(int address, byte[] firmware, int offset) {
        return dataFrame(OP_WRITE, address, firmware, offset, sendBlockLength(firmware, offset));
    }

    public static int verifyBlockLength(byte[] firmware, int offset) {
        return sendBlockLength(firmware, offset);
    }

    public static byte[] verifyBlock(int address, byte[] firmware, int offset) {
        return dataFrame(OP_VERIFY, address, firmware, offset, verifyBlockLength(firmware, offset));
    }

    private static byte[] dataFrame(byte op, int address, byte[] firmware, int offset, int length) {
        byte[] frame = new byte[HEADER_SIZE + length];
        frame[0] = op;
        ByteUtils.writeInt(address, frame, 1);
        frame[5] = (byte) length;
        System.arraycopy(firmware, offset, frame, HEADER_SIZE, length);
        return frame;
    }
}
