package cn.dradaria.neopush.protocol;

import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.PushUri;
import cn.dradaria.neopush.protocol.model.message.Connect;

/**
 * A connection to one push socket server.
 */
public interface NeoPushSocket {
    void connect(String appid, String appkey, PushUri uri, Connect connectMsg,
            ConnectionHandler connectionHandler) throws NeoPushException;

    void connect(String appid, String appkey, PushUri uri, Connect connectMsg,
            ConnectionHandler connectionHandler, NeoPushSocketOptions options) throws NeoPushException;

    void disconnect();

    boolean isConnected();

    void sendMessage(ClientMessage message) throws NeoPushException;
}
