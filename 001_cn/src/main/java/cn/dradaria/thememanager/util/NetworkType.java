package cn.dradaria.thememanager.util;

/**
 * Coarse network classes, from none through cellular generations to wifi.
 */
public enum NetworkType {
	// 没有网络
	NET_INVALID,
	// 蜂窝2g
	NET_2G,
	// 蜂窝3g
	NET_3G,
	// 蜂窝4g
	NET_4G,
	// wifi网络
	NET_WIFI
}
