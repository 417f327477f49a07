package cn.dradaria.upgrade.model;

/**
 * The upgrade server's answer to a version check.
 */
public class VersionData {
    boolean update;
    String version;
    String apkUrl;
    String checkSumNew;
    String checkSumPatch;
    String fromVersionCode;
    String toVersionCode;
    String description;
    long fileSize;

    public VersionData(boolean update, String version, String apkUrl, String checkSumNew,
            String checkSumPatch, String fromVersionCode, String toVersionCode,
            String description, long fileSize) {
        this.update = update;
        this.version = version;
        this.apkUrl = apkUrl;
        this.checkSumNew = checkSumNew;
        this.checkSumPatch = checkSumPatch;
        this.fromVersionCode = fromVersionCode;
        this.toVersionCode = toVersionCode;
        this.description = description;
        this.fileSize = fileSize;
    }

    public boolean isUpdate() {
        return update;
    }

    public String getVersion() {
        return version;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getCheckSumNew() {
        return checkSumNew;
    }

    public String getCheckSumPatch() {
        return checkSumPatch;
    }

    public String getFromVersionCode() {
        return fromVersionCode;
    }

    public String getToVersionCode() {
        return toVersionCode;
    }

    public long getFileSize() {
        return fileSize;
    }

    @Override
    public String toString() {
        return "VersionData{update=" + update + ", version=" + version + ", apkUrl=" + apkUrl
                + ", checkSumNew=" + checkSumNew + ", toVersionCode=" + toVersionCode
                + ", description=" + description + "}";
    }
}
