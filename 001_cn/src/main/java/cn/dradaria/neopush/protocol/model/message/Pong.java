package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.model.ServerMessage;

import java.nio.ByteBuffer;

/**
 * The server's answer to a Ping; it carries nothing beyond the header.
 */
public class Pong extends ServerMessage {

    public Pong(ByteBuffer buffer) {
        super(buffer);
    }

    @Override
    public void parser() {
    }
}
