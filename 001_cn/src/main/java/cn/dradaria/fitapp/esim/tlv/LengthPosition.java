package cn.dradaria.fitapp.esim.tlv;

/**
 * A parsed TLV length and the hex position just after the length field.
 */
public class LengthPosition {
    private final int length;
    private final int position;

    public LengthPosition(int length, int position) {
        this.length = length;
        this.position = position;
    }

    public int getLength() {
        return length;
    }

    public int getPosition() {
        return position;
    }
}
