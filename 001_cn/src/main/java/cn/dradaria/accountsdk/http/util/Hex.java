/*
 * Converts bytes to lowercase hex, two characters per byte, and back again; null input gives null.
 */
package cn.dradaria.accountsdk.http.util;

abstract class Hex {

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String toHex(byte[] data) {
        if (data == null) {
            return null;
        }
        int resultLen = data.length << 1;
        StringBuilder out = new StringBuilder(resultLen);
        for (byte b : data) {
            // The byte is promoted to int and masked first, so 0xff (-1) gives index 15 rather
            // than a negative one, producing "ff".
            out.append(HEX_DIGITS[(0xf0 & b) >> 4]);
            out.append(HEX_DIGITS[0x0f & b]);
        }
        return out.toString();
    }

    public static byte[] fromHex(String hexStr) {
        if (hexStr == null) {
            return null;
        }
        int len = hexStr.length();
        // An odd length drops the last character, so "abc" gives the single byte 0xab.
        byte[] result = new byte[len / 2];

        for (int i = 0, j = 0; i < result.length; i++, j += 2) {
            // Character.digit returns -1 for a non-hex character, and the mask turns that into
            // 0xf.
            byte in1 = (byte) (Character.digit(hexStr.charAt(j), 16) & 0x0f);           //first Hex char
            byte in2 = (byte) (Character.digit(hexStr.charAt(j + 1), 16) & 0x0f);        //second Hex char
            result[i] = (byte) ((in1 << 4) | in2);
        }
        return result;
    }
}
