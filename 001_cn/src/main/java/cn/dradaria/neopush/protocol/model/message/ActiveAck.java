package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.model.ServerMessage;

import java.nio.ByteBuffer;

/**
 * Answer to Active: return code (1 byte), then the package name.
 */
public class ActiveAck extends ServerMessage {
    private int returnCode;
    private String packageName;

    public ActiveAck(ByteBuffer buffer) {
        super(buffer);
    }

    @Override
    public void parser() {
        returnCode = mPayload.get(4) & 0xFF;
        packageName = readString(5, new int[1]);
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getPackageName() {
        return packageName;
    }
}
