package cn.dradaria.fitapp.esim.tlv;

/**
 * One parsed tag-length-value entry, with the tag and value as hex text and the length in bytes.
 */
public class TlvItem {
    private final String tag;
    private final int length;
    private final String value;

    public TlvItem(String tag, int length, String value) {
        this.tag = tag;
        this.length = length;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public int getLength() {
        return length;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return tag + ":" + length + ":" + value;
    }
}
