/*
 * Decodes byte arrays as UTF-8 text and copies inclusive index ranges out of a byte array or a
 * ByteBuffer into new arrays, returning null where a check fails.
 */
package cn.dradaria.neopush.protocol.utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ByteUtils {
    public static String Bytes2String(byte[] data) {

        String strData;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run; null comes back only if it does.
            strData = new String(data, "UTF-8");
            return strData;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] trimBytes(ByteBuffer data, int begin, int end) {
        if (data == null)
            return null;

        // Both ends of the range are included, so begin 2 and end 5 give len 4 and copy indices 2
        // to 5. The absolute get leaves the buffer position unchanged, and an index outside the
        // buffer throws IndexOutOfBoundsException.
        int len = end - begin + 1;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = data.get(begin + i);
        }
        return bytes;
    }

    public static byte[] trimBytes(byte[] data, int begin, int end) {
        if (data == null)
            return null;
        // Rejects a range that is reversed or not wholly inside the array: with length 4, end 4
        // returns null, while begin 0 and end 3 copy all four bytes.
        if ((data.length <= begin) || (data.length <= end) || (end < begin) || (begin < 0)) {
            return null;
        }
        if (end < 0) {
            return null;
        }
        int len = end - begin + 1;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = data[i + begin];
        }
        return bytes;
    }
}
