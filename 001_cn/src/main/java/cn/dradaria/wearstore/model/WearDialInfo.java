/*
 * Describes one watch dial as file details in AppLog plus a dial name. creatDialInfo maps a
 * LocalDial to a package file named dial.zip inside the dial's folder, with the LocalDial's name
 * as dialName. For example, a file path of /a/b gives the local path /a/b/dial.zip, with a null
 * system type.
 */
package cn.dradaria.wearstore.model;

import cn.dradaria.thememanager.model.data.LocalDial;

import java.io.Serializable;

public class WearDialInfo extends AppLog implements Serializable {
    private static final long serialVersionUID = -8832102386477039134L;

    private String dialName;

    public WearDialInfo() {
    }

    /**
     * Uses fileName as the dial name, with null path, type and MD5 and a size of 0.
     */
    public WearDialInfo(String fileName) {
        this(fileName, null, null, 0L, null, fileName);
        this.dialName = fileName;
    }

    public WearDialInfo(String fileName, String localPath, String systemType, Long fileSize, String fileMD5, String themeName) {
        super(fileName, localPath, systemType, fileSize, fileMD5);
        this.dialName = themeName;
    }

    public static WearDialInfo creatDialInfo(LocalDial localDial) {
        return new WearDialInfo(
                "dial.zip",
                localDial.getFilePath() + "/dial.zip",
                null,
                localDial.getFileSize(),
                localDial.getFileMD5(),
                localDial.getName());
    }

    public String getDialName() {
        return this.dialName;
    }

    public void setDialName(String dialName) {
        this.dialName = dialName;
    }

    @Override
    public String toString() {
        // Dial name first, then AppLog's own toString; sendAddDials logs this text for the first
        // dial.
        return "DialInfo{dialName='" + this.dialName + "'}'" + super.toString();
    }
}
