/*
 * Encodes ints and BER-style lengths as bytes and prints bytes as hex for the TLV nodes.
 */
package cn.dradaria.fitapp.esim.tlv;

public final class TlvUtil {

    /**
     * Lower-case, two digits per byte with a leading zero below 0x10, so 0A FF gives 0aff; null or
     * empty input throws.
     */
    public static String toHexString(final byte[] byteArray) {
        if (byteArray == null || byteArray.length < 1) {
            throw new IllegalArgumentException("this byteArray must not be null or empty");
        }
        final StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < byteArray.length; i++) {
            if ((byteArray[i] & 0xff) < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(0xFF & byteArray[i]));
        }
        return hexString.toString().toLowerCase();
    }

    /**
     * Always four bytes, big-endian, whatever the value; 300 gives 00 00 01 2C.
     */
    public static byte[] encodeEmpty(final int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * Drops leading zero bytes but keeps at least one, so 300 gives 01 2C and 0 gives 00.
     */
    public static byte[] toMinimalBytes(final int value) {
        byte[] bytes = encodeEmpty(value);
        int byteLength = byteLength(value);
        byte[] result = new byte[byteLength];
        System.arraycopy(bytes, 4 - byteLength, result, 0, byteLength);
        return result;
    }

    /**
     * Counts the significant bytes from the top, so any negative value gives 4.
     */
    public static int byteLength(final int value) {
        if ((value & 0xFF000000) != 0) return 4;
        if ((value & 0x00FF0000) != 0) return 3;
        if ((value & 0x0000FF00) != 0) return 2;
        return 1;
    }

    /**
     * Short form covers 0 to 127, so 5 gives 05. Larger values use the long form: 200 gives 81 C8
     * and 300 gives 82 01 2C.
     */
    public static byte[] encodeLength(final int length) {
        final int lenOfLength = byteLength(length);
        if (lenOfLength == 1 && length <= 0x7F) {
            return new byte[]{(byte) (length)};
        }

        // Long form: first byte is 0x80 plus the number of length bytes that follow
        byte[] result = new byte[]{(byte) (0x80 | lenOfLength)};

        return new ByteArrayBuilder(result).append(toMinimalBytes(length)).toByteArray();
    }

}
