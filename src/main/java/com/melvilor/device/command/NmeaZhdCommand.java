/*
 * Wraps bytes handed to processData into framed packets. Incoming data is queued in a ByteQueue,
 * up to 1024 bytes are read out per call, and buildFrame adds a header, a length, a type byte, an
 * XOR checksum and CR LF. It reports the NMEA_ZHD command type and turns isSpecialMode on.
 */
package com.melvilor.device.command;

import com.melvilor.base.ByteQueue;

public class NmeaZhdCommand extends BatteryStatusCommand {
    protected ByteQueue buffer = new ByteQueue();

    /**
     * XOR of the first len bytes; buildFrame passes 7 + nSize, so the checksum covers the marker,
     * length, type byte and payload.
     */
    private byte xorChecksum(byte[] data, int len) {
        byte checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum ^= data[i];
        }
        return checksum;
    }

    @Override
    public byte[] processData(byte[] buf, int nSize) {
        if (nSize > 0) {
            buffer.append(buf, nSize);
        }

        // A call with nSize 0 still frames whatever the queue already holds.
        if (buffer.size() > 0) {
            nSize = buffer.size();
            // Caps one frame's payload at 1024 bytes.
            if(nSize >= 1024){
                nSize = 1024;
            }
            byte[] data = new byte[nSize];

            if (buffer.read(data, nSize) > 0) {
                return buildFrame(data, nSize);
            }
        }

        // An empty queue, or a read that yields nothing, gives an empty array rather than null.
        return new byte[0];
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_NMEA_ZHD;
    }

    protected byte[] buildFrame(byte[] data, int nSize) {
        if (null == data || nSize <= 0) {
            return null;
        }

        byte[] buffer = new byte[nSize + 10];
        buffer[0] = '$';
        buffer[1] = '$';
        buffer[2] = 'G';
        buffer[3] = 'I';
        // The length field counts payload plus type byte, low byte first: for nSize 3 it is 4,
        // written as 4 then 0, and the whole frame is 13 bytes.
        buffer[4] = (byte) ((nSize + 1) & 0xFF);
        buffer[5] = (byte) (((nSize + 1) >> 8) & 0xFF);
        buffer[6] = 2;

        System.arraycopy(data, 0, buffer, 7, nSize);

        buffer[nSize + 7] = xorChecksum(buffer, 7 + nSize);

        buffer[nSize + 8] = 0x0D;
        buffer[nSize + 9] = 0x0A;

        return buffer;
    }


    @Override
    public boolean isSpecialMode() {
        return true;
    }
}
