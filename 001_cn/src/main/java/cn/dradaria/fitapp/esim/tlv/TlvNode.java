/*
 * Base of the TLV nodes: it holds the tag and builds the wire form from the tag, a BER length and
 * the value that each subclass supplies.
 */
package cn.dradaria.fitapp.esim.tlv;

public abstract class TlvNode {

    protected final byte[] tag;

    protected TlvNode(final byte[] tag) {
        this.tag = tag;
    }

    public abstract int getValueLength();

    protected abstract String describe(String prefix);

    public abstract byte[] getValue();

    public byte[] getTag() {
        return tag;
    }

    /**
     * For example, tag 5A with a 200-byte value encodes as 5A 81 C8 followed by the 200 value
     * bytes.
     */
    public byte[] encode() {
        return new ByteArrayBuilder(getTag())
                .append(TlvUtil.encodeLength(getValueLength()))
                .append(getValue())
                .toByteArray();
    }

    @Override
    public String toString() {
        return describe("");
    }

}
