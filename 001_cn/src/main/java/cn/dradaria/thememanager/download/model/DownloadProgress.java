package cn.dradaria.thememanager.download.model;

/**
 * Bus event of a download's progress ("GET_DOWNLOAD_PROGRESS"), told apart by its url.
 */
public class DownloadProgress {
    private long totalSize;
    private long currentSize;
    private float speed;
    private String url;

    public DownloadProgress(long totalSize, long currentSize, float speed, String url) {
        this.totalSize = totalSize;
        this.currentSize = currentSize;
        this.speed = speed;
        this.url = url;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getTotal() {
        return totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public long getReceived() {
        return currentSize;
    }

    public long getDownloaded() {
        return currentSize;
    }

    public float getSpeed() {
        return speed;
    }

    public String getUrl() {
        return url;
    }
}
