/*
 * Converts between byte arrays and hex text for AESUtil. It reads either letter case and writes
 * uppercase.
 */
package com.taltevik.b2c.util;

class HexUtil {

    private static final char HEX_CHARS[] = "0123456789ABCDEF".toCharArray();

    static byte[] hexToBytes(String hexText) {
        int len = hexText.length();
        // Each byte takes two characters, so an odd length is rejected before anything is
        // allocated.
        if (len % 2 != 0) {
            throw new IllegalArgumentException("hexBinary needs to be even-length: " + hexText);
        }
        byte[] rst = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            int h = hexCharToValue(hexText.charAt(i));
            int l = hexCharToValue(hexText.charAt(i + 1));
            if (h == -1 || l == -1) {
                throw new IllegalArgumentException("contains illegal character for hexBinary: " + hexText);
            }
            // High nibble times 16 plus low nibble: "A7" gives 10 * 16 + 7 = 167, which is stored
            // as the byte -89.
            rst[i / 2] = (byte) (h * 16 + l);
        }
        return rst;
    }

    private static int hexCharToValue(char ch) {
        if ('0' <= ch && ch <= '9') {
            return ch - '0';
        } else if ('A' <= ch && ch <= 'F') {
            return ch - 'A' + 10;
        } else if ('a' <= ch && ch <= 'f') {
            return ch - 'a' + 10;
        } else {
            return -1;
        }
    }

    static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask keeps the high nibble in 0..15 even for negative bytes. -89 (0xA7) >> 4 is
            // -6, which masks to 10 and gives 'A'.
            hex.append(HEX_CHARS[(b >> 4) & 0x0F]);
            hex.append(HEX_CHARS[b & 0x0F]);
        }
        return hex.toString();
    }

}
