package cn.dradaria.neopush.protocol.model;

/**
 * One push socket server named by a ticket.
 */
public class PushUri {
    private final String host;
    private final int port;

    public PushUri(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
