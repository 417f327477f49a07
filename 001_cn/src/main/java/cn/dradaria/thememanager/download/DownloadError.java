/*
 * Download failure kinds: no connection, network, SD card, missing file, wrong range,
 * authorization, timeout, disconnect and deleted temp file.
 */
package cn.dradaria.thememanager.download;

public enum DownloadError {
    NO_CONNECT,
    NET_ERROR,
    NO_SD_CARD,
    SD_CARD_FULL,
    FILE_NOT_FOUND,
    FILE_RANGE_WRONG,
    AUTH_WRONG,
    UNKNOW_WRONG,
    TIMEOUT_WRONG,
	NETWORK_DISCONNECT,

	TEMP_FILE_DELETED
}
