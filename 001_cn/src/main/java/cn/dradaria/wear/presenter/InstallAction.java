/*
 * Lists an app's install and download states, grouped as before, during and after download, with a
 * check for waiting states.
 */
package cn.dradaria.wear.presenter;

public enum InstallAction {
    UNINSTALL, INSTALL_UPDATE_ILLEGAL, INSTALL_UPDATE, INSTALL_NEWEST,
    DOWNLOAD_IDL, DOWNLOAD_APPOINT, DOWNLOAD_WAIT, DOWNLOAD_CONNECT, // 下载前
    DOWNLOADING, DOWNLOAD_PAUSE, // 下载
    DOWNLOAD_COMPLETE, INSTALLING, // 下载后
    DOWNLOAD_DELETE;

    /**
     * True only for DOWNLOAD_WAIT, DOWNLOAD_CONNECT and INSTALLING; any other state, or null,
     * gives false.
     */
    public static final boolean isAppWaitStatus(InstallAction action) {
        return action == DOWNLOAD_WAIT || action == DOWNLOAD_CONNECT
                || action == INSTALLING;
    }
}
