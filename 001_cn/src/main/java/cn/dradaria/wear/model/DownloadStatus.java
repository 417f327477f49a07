/*
 * Enumerates the states of a download task; download table queries match them by enum name.
 */
package cn.dradaria.wear.model;

/**
 * 下载任务状态
 */
public enum DownloadStatus{
    STATUS_IDL,
    STATUS_APPOINT,
    STATUS_WAITING,
    STATUS_CONNECT,
    STATUS_DOWNLOADING,
    STATUS_PAUSE,
    STATUS_SUCCESS,
    STATUS_DISCARD,
    STATUS_IN_INSTALLTION,
    STATUS_INSTALL_FINISH
}
