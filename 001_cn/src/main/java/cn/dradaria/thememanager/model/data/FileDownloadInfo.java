/*
 * Holds the state of one file download as plain fields: status code, total size, local path,
 * progress, retry count, name, checksum and a float ratio. Each field has only a getter and a
 * setter, so no value is checked, derived or kept in step with another here; callers fill it and
 * read it.
 */
package cn.dradaria.thememanager.model.data;

public class FileDownloadInfo {

    /**
     * Set and read independently of progressPercent and totalBytes; nothing in this class derives
     * one of them from the others.
     */
    private float ratio;
    private int statusCode; // 返回状态码
    private long totalBytes; // 总字节
    private String localPath; //文件存储路径
    private int progressPercent; // 进度百分比
    private int retryCount; // 重试次数
    private String fileName; // 文件名称
    private String checksum; // 文件checksum

    public int getStatusCode() {
        return statusCode;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    public void setProgressPercent(int progressPercent) {
        this.progressPercent = progressPercent;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getFileName() {
        return fileName;
    }

    public String getChecksum() {
        return checksum;
    }

    public float getRatio() {
        return ratio;
    }

}
