/*
 * Plain holder for a download's target path, size and progress value; it only stores what callers
 * set and does no checks of its own.
 */
package cn.dradaria.wear.model;

public class DownloadInfo {
    private long size;

    private String path;

    private int progress;

    public String getPath() {
        return path;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getProgress() {
        return progress;
    }


}
