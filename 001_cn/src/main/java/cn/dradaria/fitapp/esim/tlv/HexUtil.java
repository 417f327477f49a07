/*
 * Converts between byte arrays, hex strings and ints for the TLV code, with big-endian byte order
 * throughout.
 */
package cn.dradaria.fitapp.esim.tlv;

public class HexUtil {

    protected final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Two upper-case digits per byte, high nibble first; masking with 0xff keeps negative bytes in
     * range, so -1 becomes FF.
     */
    public static String bytesToHex(final byte[] byteArray) {
        char[] hexChars = new char[byteArray.length * 2];
        for (int i = 0; i < byteArray.length; i++) {
            final int aByteInt = byteArray[i] & 0xff;
            hexChars[i * 2] = HEX_DIGITS[aByteInt >>> 4];
            hexChars[i * 2 + 1] = HEX_DIGITS[aByteInt & 0xf];
        }
        return new String(hexChars);
    }

    private static boolean isHexDigit(final char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    /**
     * The byte count is i / 0xff + 1, and the bytes are written big-endian. So 3 gives 03, 300
     * gives 01 2C, and 1000 gives four bytes, 00 00 03 E8.
     */
    public static byte[] intToBytes(final int i) {
        final int byteLength = i / 0xff + 1;

        byte[] intBytes = new byte[byteLength];
        for (int j = 0; j < byteLength; j++) {
            intBytes[j] = (byte) ((i >> ((byteLength - 1 - j) * 8)) & 0xff);
        }

        return intBytes;
    }


    /**
     * Odd-length input or any non-hex character throws IllegalArgumentException; both letter cases
     * are accepted, so 0a2C gives 0A 2C.
     */
    public static byte[] hexToBytes(final String hexString) {

        if (hexString.length() < 0 || (hexString.length() % 2 != 0)) {
            throw new IllegalArgumentException("Invalid hex String length");
        }

        final byte[] hexCharsasBytes = new byte[hexString.length() / 2];

        for (int i = 0; i < hexString.length(); i += 2) {
            final char c1 = hexString.charAt(i);
            final char c2 = hexString.charAt(i + 1);
            if (!isHexDigit(c1) || !isHexDigit(c2)) {
                throw new IllegalArgumentException("Invalid hex String format");
            }

            hexCharsasBytes[i / 2] = (byte) ((Character.digit(c1, 16) << 4) + Character.digit(c2, 16));
        }

        return hexCharsasBytes;
    }

    /**
     * Reads up to four bytes big-endian as unsigned values, so 01 2C gives 300. An empty array
     * gives 0, and more than four bytes throws.
     */
    public static int bytesToInt(byte... bytes) {
        if (bytes.length > 4) {
            throw new IllegalArgumentException("Expected max 4 bytes for int, got " + bytes.length);
        }

        int val = 0;
        for (byte value : bytes) {
            val = val << 8 | value & 0xFF;
        }
        return val;
    }

    /**
     * Empty input throws. The loop runs length / 2 times, so an odd trailing character is ignored;
     * for example, abc gives the single byte AB.
     */
    public static byte[] parseHex(String hexString) {
        if (hexString.isEmpty()) {
            throw new IllegalArgumentException("this hexString must not be empty");
        }
        hexString = hexString.toLowerCase();
        byte[] result = new byte[hexString.length() / 2];

        for (int i = 0, j = 0; i < result.length; i++) {
            byte high = (byte) (Character.digit(hexString.charAt(j), 16) & 0xff);
            j++;
            byte low = (byte) (Character.digit(hexString.charAt(j), 16) & 0xff);
            j++;
            result[i] = (byte) (high << 4 | low);
        }
        return result;
    }
}
