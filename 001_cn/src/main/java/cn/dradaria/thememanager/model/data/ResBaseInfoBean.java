/*
 * Mutable holder for a resource's id, version id, file MD5 and file size, with no validation;
 * unset values read as 0 or null.
 */
package cn.dradaria.thememanager.model.data;

public class ResBaseInfoBean {
    private int resId;
    private int resVersionId;
    private String fileMD5;
    /**
     * A long, so sizes beyond the int range fit; it stays 0 until set.
     */
    private long fileSize;

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setFileMD5(String fileMD5) {
        this.fileMD5 = fileMD5;
    }

    public void setResVersionId(int resVersionId) {
        this.resVersionId = resVersionId;
    }

    public int getResId() {
        return resId;
    }

    public int getResVersionId() {
        return resVersionId;
    }

    public String getFileMD5() {
        return fileMD5;
    }

    public long getFileSize() {
        return fileSize;
    }
}
