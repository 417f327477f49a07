package cn.dradaria.wearstore.model;

import cn.dradaria.fitapp.wifidirect.pack.FileInfo;

import java.io.Serializable;

/**
 * A store file (app or dial package) that goes to the watch over Wi-Fi Direct: the transfer's
 * FileInfo, with the system type in the uri field and no session or action of its own yet.
 */
public class AppLog extends FileInfo implements Serializable {
    private static final long serialVersionUID = 6177304187302418271L;

    public AppLog() {
        this(null, null, null, 0L, null);
    }

    public AppLog(String fileName, String localPath, String systemType, Long fileSize, String fileMD5) {
        super(0, null, fileName, localPath, systemType, fileSize == null ? 0 : fileSize, fileMD5);
    }
}
