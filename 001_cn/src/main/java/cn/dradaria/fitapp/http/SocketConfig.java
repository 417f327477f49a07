/*
 * Holds the settings SocketClient reads: target host and port, optional proxy type, host and port,
 * the request text to send, an id echoed in events, and a tls flag. Instances come only from
 * Builder, because the constructor is private, yet the fields are public and can still be changed
 * after building.
 */
package cn.dradaria.fitapp.http;

public class SocketConfig {
    public String proxyType;
    public String proxyHost;
    public int proxyPort;
    public int timeout;
    public String host;
    public int port;
    public String head;
    public int socketId;
    /**
     * SocketClient.run treats 1 as TLS and any other value as plain.
     */
    public int tls = 0;

    private SocketConfig(String proxyType, String proxyHost, int proxyPort, int timeout, String host, int port, String head, int socketId, int tls) {
        this.proxyType = proxyType;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.timeout = timeout;
        this.host = host;
        this.port = port;
        this.head = head;
        this.socketId = socketId;
        this.tls = tls;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mProxy_Type: ").append(proxyType);
        sb.append(", mProxy_host: ").append(proxyHost);
        sb.append(", mProxy_port: ").append(proxyPort);
        sb.append(", mTimeout: ").append(timeout);
        sb.append(", mHost: ").append(host);
        sb.append(", mPort: ").append(port);
        sb.append(", mHead: ").append(head);
        sb.append(", mSocketID: ").append(socketId);
        return sb.toString();
    }

    /**
     * Each setter returns this, so calls chain. Fields that are never set keep Java defaults, null
     * for strings and 0 for ints, and build passes them through unchanged.
     */
    public static class Builder {
        private String proxyType;
        private String proxyHost;
        private int proxyPort;
        private int timeout;
        private String host;
        private int port;
        private String head;
        private int socketId;
        private int tls;

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        /**
         * Copies the builder's current values, so later setter calls do not change configs that
         * were already built, and the same builder can make several of them.
         */
        public SocketConfig build() {
            return new SocketConfig(proxyType, proxyHost, proxyPort, timeout, host, port, head, socketId, tls);
        }

        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        public Builder setHead(String head) {
            this.head = head;
            return this;
        }

        public Builder setSocketId(int socketId) {
            this.socketId = socketId;
            return this;
        }

        public Builder setTls(int tls) {
            this.tls = tls;
            return this;
        }
    }
}
