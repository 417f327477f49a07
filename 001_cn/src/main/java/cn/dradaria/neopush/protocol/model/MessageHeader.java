/*
 * Builds and parses the four-byte frame header. Byte 0 holds the type in its upper six bits, a
 * discard flag in bit 1 and a parity flag in bit 0, and bytes 1 to 3 hold a 24-bit big-endian
 * length. Lengths passed to the int constructors and to setMsgLength include the four header bytes
 * and are stored without them. The byte-array constructor takes the wire value as it stands.
 */
package cn.dradaria.neopush.protocol.model;

import cn.dradaria.neopush.protocol.NeoPushException;

public class MessageHeader {

    public static final int DISCONNECT = 0;
    public static final int CONNECT = 1;
    public static final int CONNACK = 2;
    public static final int PINGREQ = 3;
    public static final int PINGRESP = 4;

    public static final int SETDEVICE = 5;
    public static final int SETDEVICEACK = 6;
    public static final int PUBLISH = 7;
    public static final int PUBACK = 8;
    public static final int PUBREC = 9;
    public static final int PUBREL = 10;
    public static final int PUBCOMP = 11;

    public static final int GETSUBSCRIBE = 12;
    public static final int GETSUBACK = 13;
    public static final int SUBSCRIBE = 14;
    public static final int SUBACK = 15;
    public static final int UNSUBSCRIBE = 16;
    public static final int UNSUBACK = 17;
    public static final int SETALIAS = 18;
    public static final int SETALIASACK = 19;

    public static final int REGISTER = 20;
    public static final int REGACK = 21;
    public static final int UNREGISTER = 22;
    public static final int UNREGACK = 23;

    public static final int ACTIVE = 24;
    public static final int ACTIVEACK = 25;
    public static final int CLICK = 26;
    public static final int CLICKACK = 27;


    private int msgLength;
    private int msgType;
    private boolean isDiscard;
    private boolean parityCheck;

    public MessageHeader(int type) {
        // A length of -1 is stored as -5, so getHeadBytes throws until setMsgLength supplies a
        // real length.
        this(type, -1);
    }

    public MessageHeader(int type, int length) {
        this(type, length, false);
    }

    public MessageHeader(int type, int length, boolean isDiscard) {
        this.msgType = type;
        this.msgLength = length - 4;
        this.isDiscard = isDiscard;
    }

    public MessageHeader(byte[] headBytes) {
        this.msgLength = ((headBytes[1] & 0xFF) << 16) + ((headBytes[2] & 0xFF) << 8) + (headBytes[3] & 0xFF);
        // The parity bit is neither read nor checked here.
        this.msgType = (headBytes[0] >> 2) & 0xFF;
        this.isDiscard = ((headBytes[0] >> 1) & 0x1) > 0 ? true : false;
    }

    /**
     * Counts set bits by clearing the lowest one on each pass; zero or negative input gives 0.
     */
    private int bitCount(int n) {
        int count = 0;
        while (n > 0) {
            count++;
            n &= (n - 1);
        }
        return count;
    }

    /**
     * 奇偶校验
     */
    private boolean parityCheckout(int count) {
        return count % 2 != 0;
    }

    public byte[] getHeadBytes() throws NeoPushException {
        if (msgLength < 0 || msgType < 0) {
            throw new NeoPushException("message init error");
        }
        byte[] buffer = new byte[4];
        // Worked example: type 7 with setMsgLength(10) stores 6. 7<<24 has three set bits and 6
        // has two, five in all, so the parity bit is 1 and byte 0 is 28+1 = 29, followed by 0, 0
        // and 6.
        int count = bitCount((msgType << 24) + msgLength);
        this.parityCheck = parityCheckout(count);
        buffer[0] = (byte) (((msgType) << 2)
                + ((isDiscard) ? 2 : 0)
                + (parityCheck ? 1 : 0));
        buffer[1] = (byte) ((msgLength >> 16) & 0xFF);
        buffer[2] = (byte) ((msgLength >> 8) & 0xFF);
        buffer[3] = (byte) ((msgLength) & 0xFF);
        return buffer;
    }

    public int getMsgLength() {
        return msgLength;
    }

    public int getMsgType() {
        return msgType;
    }

    public boolean isDiscard() {
        return isDiscard;
    }

    public void setIsDiscard(boolean isDiscard) {
        this.isDiscard = isDiscard;
    }

    /**
     * Takes the full frame length including the header, so setMsgLength(4) stores a body length of
     * 0.
     */
    public void setMsgLength(int msgLength) {
        this.msgLength = msgLength - 4;
    }

}
