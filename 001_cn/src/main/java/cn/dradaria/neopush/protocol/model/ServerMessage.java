package cn.dradaria.neopush.protocol.model;

import java.nio.ByteBuffer;

/**
 * A frame from the push server: the 4-byte header, then the payload that parser() reads with
 * absolute offsets (the first payload byte is at 4).
 */
public abstract class ServerMessage {
    protected ByteBuffer mPayload;
    protected MessageHeader mHeader;

    public ServerMessage(ByteBuffer buffer) {
        mPayload = buffer;
        mHeader = new MessageHeader(new byte[]{buffer.get(0), buffer.get(1), buffer.get(2), buffer.get(3)});
        parser();
    }

    public abstract void parser();

    public MessageHeader getMessageHeader() {
        return mHeader;
    }

    public int getMessageType() {
        return mHeader.getMsgType();
    }

    public int getMessageLength() {
        return mHeader.getMsgLength();
    }

    /**
     * The length-prefixed string at offset; returns the offset after it through next[0].
     */
    protected String readString(int offset, int[] next) {
        int length = ((mPayload.get(offset) << 8) & 0xFF00) + (mPayload.get(offset + 1) & 0x00FF);
        next[0] = offset + 2 + length;
        return new VariableData(cn.dradaria.neopush.protocol.utils.ByteUtils.trimBytes(mPayload,
                offset, offset + 1 + length)).getData();
    }
}
