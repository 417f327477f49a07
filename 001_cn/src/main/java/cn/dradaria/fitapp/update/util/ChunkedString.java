package cn.dradaria.fitapp.update.util;

/**
 * A piece of a SyncML message as text: the whole response, or the body of one element that
 * XmlUtil cut out of it.
 */
public class ChunkedString {

    private final String value;

    public ChunkedString(String value) {
        this.value = value == null ? "" : value;
    }

    public int length() {
        return value.length();
    }

    @Override
    public String toString() {
        return value;
    }
}
