package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.model.ServerMessage;

import java.nio.ByteBuffer;

/**
 * Answer to Click: the request id and the return code (1 byte each).
 */
public class ClickAck extends ServerMessage {
    private int requestId;
    private int returnCode;

    public ClickAck(ByteBuffer buffer) {
        super(buffer);
    }

    @Override
    public void parser() {
        requestId = mPayload.get(4) & 0xFF;
        returnCode = mPayload.get(5) & 0xFF;
    }

    public int getRequestId() {
        return requestId;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
