/*
 * A TLV node holding a raw byte value. Its length, text form, equality and hash all come from the
 * tag and value arrays.
 */
package cn.dradaria.fitapp.esim.tlv;

import java.util.Arrays;

public class TlvLeaf extends TlvNode {

    private final byte[] value;

    public TlvLeaf(byte[] tag, byte... value) {
        super(tag);
        this.value = value;
    }

    @Override
    public int getValueLength() {
        // Value length in bytes, which encode() turns into the BER length field.
        return getValue().length;
    }

    /**
     * Renders one line as tag : length : value in lower-case hex, so a one-byte value 03 shows
     * length 01; an empty tag or value makes toHexString throw IllegalArgumentException.
     */
    @Override
    protected String describe(String prefix) {

        StringBuilder builder = new StringBuilder();
        builder.append("\n");
        builder.append(prefix).append(TlvUtil.toHexString(getTag()));
        builder.append(" : ").append(TlvUtil.toHexString(TlvUtil.encodeLength(getValueLength())));

        builder.append(" : ").append(TlvUtil.toHexString(value));


        return builder.toString();
    }

    @Override
    public byte[] getValue() {
        return value;
    }

    /**
     * Compares array contents rather than references, so leaves built from equal byte arrays are
     * equal, and hashCode hashes the same arrays to stay consistent with this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TlvLeaf tlvLeaf = (TlvLeaf) o;
        return Arrays.equals(tag, tlvLeaf.tag) &&
                Arrays.equals(value, tlvLeaf.value);

    }

    @Override
    public int hashCode() {
        int result = (tag != null ? Arrays.hashCode(tag) : 0);
        result = 31 * result + (value != null ? Arrays.hashCode(value) : 0);
        return result;
    }

}
