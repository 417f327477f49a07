package cn.dradaria.wear.utils;

/**
 *        Types of connections
 */
public enum ConnectionType {
    /**
     * No connection.
     */
    TYPE_NONE,

    /**
     * Connected to a Wi-Fi network.
     */
    TYPE_WIFI,

    /**
     * Connected to a mobile carrier.
     */
    TYPE_MOBILE
}
