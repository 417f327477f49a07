package cn.dradaria.neopush.protocol;

import cn.dradaria.neopush.protocol.model.ServerMessage;

/**
 * What a push connection tells its owner: opened, closed (with a cause code), a server frame,
 * a failed first connect to retry, and a screen-off disconnect it made itself.
 */
public interface ConnectionHandler {
    void onOpen();

    void onClose(int code);

    void onMessage(ServerMessage message);

    void onSendReconnect();

    void onScreenOffDisConnectByself();
}
