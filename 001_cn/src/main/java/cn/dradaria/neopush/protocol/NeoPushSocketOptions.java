package cn.dradaria.neopush.protocol;

/**
 * Socket settings of a push connection (times in milliseconds, sizes in bytes).
 */
public class NeoPushSocketOptions {
    private int maxPayloadSize = 64 * 1024;
    private int maxAllocateSize = 1024 * 1024;
    private int socketConnectTimeout = 15 * 1000;
    private int socketReceiveTimeout = 0;
    private boolean tcpNoDelay = true;
    private int reconnectInterval = 5 * 1000;
    private long connectLostTimeDis = 60 * 1000;

    public int getMaxPayloadSize() {
        return maxPayloadSize;
    }

    public int getMaxAllocatesize() {
        return maxAllocateSize;
    }

    public int getSocketConnectTimeout() {
        return socketConnectTimeout;
    }

    public int getSocketReceiveTimeout() {
        return socketReceiveTimeout;
    }

    public boolean getTcpNoDelay() {
        return tcpNoDelay;
    }

    public int getReconnectInterval() {
        return reconnectInterval;
    }

    public long getConnectLostTimeDis() {
        return connectLostTimeDis;
    }
}
