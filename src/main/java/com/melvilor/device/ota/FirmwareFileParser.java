package com.melvilor.device.ota;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Reads a firmware file into the bytes to flash: a plain binary as it is, an Intel HEX file as the
 * image from its lowest address on, gaps filled with 0xFF (erased flash).
 */
public class FirmwareFileParser {

    public static ByteBuffer parseBin(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return ByteBuffer.wrap(out.toByteArray());
        }
    }

    public static ByteBuffer parseHex(File file) throws IOException {
        byte[] image = new byte[0];
        int lowest = -1;
        int highest = 0;
        int base = 0;

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                byte[] record = parseRecord(line);
                if (record == null) {
                    continue;
                }
                int length = record[0] & 0xff;
                int address = ((record[1] & 0xff) << 8) | (record[2] & 0xff);
                int type = record[3] & 0xff;

                if (type == 0x00) {
                    int start = base + address;
                    if (lowest < 0) {
                        lowest = start;
                    }
                    if (start < lowest) {
                        // an earlier record: move what was read so far up
                        byte[] moved = filled(highest - start);
                        System.arraycopy(image, 0, moved, lowest - start, highest - lowest);
                        image = moved;
                        lowest = start;
                    }
                    if (start + length > highest) {
                        byte[] grown = filled(start + length - lowest);
                        System.arraycopy(image, 0, grown, 0, Math.max(0, highest - lowest));
                        image = grown;
                        highest = start + length;
                    }
                    System.arraycopy(record, 4, image, start - lowest, length);
                } else if (type == 0x01) {
                    break;
                } else if (type == 0x02) {
                    base = (((record[4] & 0xff) << 8) | (record[5] & 0xff)) << 4;
                } else if (type == 0x04) {
                    base = (((record[4] & 0xff) << 8) | (record[5] & 0xff)) << 16;
                }
            }
        }

        if (lowest < 0) {
            throw new IOException("No data in " + file.getName());
        }
        return ByteBuffer.wrap(image);
    }

    /**
     * The flash address of the first data record of an Intel HEX file.
     */
    public static int parseEraseAddress(File file) throws IOException {
        int base = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                byte[] record = parseRecord(line);
                if (record == null) {
                    continue;
                }
                int type = record[3] & 0xff;
                if (type == 0x00) {
                    return base + (((record[1] & 0xff) << 8) | (record[2] & 0xff));
                } else if (type == 0x02) {
                    base = (((record[4] & 0xff) << 8) | (record[5] & 0xff)) << 4;
                } else if (type == 0x04) {
                    base = (((record[4] & 0xff) << 8) | (record[5] & 0xff)) << 16;
                }
            }
        }
        throw new IOException("No data in " + file.getName());
    }

    /**
     * The bytes of one ":llaaaatt...cc" line; null for a line that is not a record. A record whose
     * checksum does not add up makes the file unusable.
     */
    private static byte[] parseRecord(String line) throws IOException {
        line = line.trim();
        if (!line.startsWith(":") || line.length() < 11 || (line.length() % 2) == 0) {
            return null;
        }

        byte[] record = new byte[(line.length() - 1) / 2];
        int sum = 0;
        for (int i = 0; i < record.length; i++) {
            record[i] = (byte) Integer.parseInt(line.substring(1 + i * 2, 3 + i * 2), 16);
            sum += record[i] & 0xff;
        }
        if ((sum & 0xff) != 0 || (record[0] & 0xff) + 5 != record.length) {
            throw new IOException("Bad record: " + line);
        }
        return record;
    }

    private static byte[] filled(int size) {
        byte[] data = new byte[size];
        Arrays.fill(data, (byte) 0xFF);
        return data;
    }
}
