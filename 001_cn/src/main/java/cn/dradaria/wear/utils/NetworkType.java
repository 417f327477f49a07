package cn.dradaria.wear.utils;

/**
 * Reordering these constants changes their ordinal values.
 */
public enum NetworkType {
    NET_INVALID, //无网络
    NET_2G, //2G移动网络
    NET_3G, //3G移动网络
    NET_4G, //4G移动网络
    NET_WIFI //WIFI网络
}
