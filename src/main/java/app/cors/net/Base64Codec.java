/*
 * Encodes bytes as standard Base64 text. Each group of three input bytes becomes four characters,
 * and '=' pads a short final group.
 */
package app.cors.net;

/**
 * Base64编码
 */

public class Base64Codec {
    /**
     * 65 characters: indexes 0–63 are the Base64 digits and index 64 is the '=' pad.
     */
    private static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
    private static byte[] decodeTable = new byte[0x100];

    static {
        for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = -1;
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (int i = 'a'; i <= 'z'; i++) {
            decodeTable[i] = (byte) (i + 26 - 'a');
        }
        for (int i = '0'; i <= '9'; i++) {
            decodeTable[i] = (byte) (i + 52 - '0');
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
    }

    public static char[] encode(byte[] data) {
        // Rounds up to whole groups. For example, 4 bytes give (6/3)*4 = 8 characters.
        char[] out = new char[((data.length + 2) / 3) * 4];

        int i = 0, index = 0;
        while (i < data.length) {
            boolean quad = false;
            boolean trip = false;
            // The 0xFF mask stops negative bytes from sign-extending into the upper bits.
            int val = (0xFF & (int) data[i]);
            val <<= 8;
            // trip marks that a second byte exists, and quad marks that a third exists. A missing
            // byte leaves zeros in its 8 bits.
            if ((i + 1) < data.length) {
                val |= (0xFF & (int) data[i + 1]);
                trip = true;
            }
            val <<= 8;
            if ((i + 2) < data.length) {
                val |= (0xFF & (int) data[i + 2]);
                quad = true;
            }
            // Characters are filled from the last to the first, shifting 6 bits each time. For one
            // byte 0x4D, val is 0x4D0000: the first character is 0x4D0000>>18 = 19, which gives
            // 'T'; the second is (0x4D0000>>12)&0x3F = 16, which gives 'Q'. The last two are '=',
            // so the result is "TQ==".
            out[index + 3] = alphabet[(quad ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 2] = alphabet[(trip ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 1] = alphabet[val & 0x3F];
            val >>= 6;
            out[index + 0] = alphabet[val & 0x3F];
            i += 3;
            index += 4;
        }
        return out;
    }
}
