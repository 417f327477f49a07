package cn.dradaria.fitapp.esim.tlv;

/**
 * Byte array checks of the TLV builder.
 */
public final class ByteArrays {

    public static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }
}
