package cn.dradaria.thememanager.download.model;

/**
 * Bus event of a download's status change ("GET_DOWNLOAD_STATUS"), told apart by its url.
 */
public class DownloadStatusEvent {
    private String url;
    private int status;

    public DownloadStatusEvent(String url, int status) {
        this.url = url;
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusCode() {
        return status;
    }
}
