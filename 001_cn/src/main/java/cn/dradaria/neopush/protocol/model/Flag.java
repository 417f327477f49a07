package cn.dradaria.neopush.protocol.model;

/**
 * The flag byte of a published message; its low two bits are the QoS (0, 1 or 2).
 */
public class Flag {
    public int Qos;

    public Flag(byte flag) {
        Qos = flag & 0x03;
    }

    @Override
    public String toString() {
        return "Flag{Qos=" + Qos + "}";
    }
}
