package cn.dradaria.upgrade.http;

public interface IDownLoadListener {
    void onStartDownload();

    void onDownloadProgress(int progress);

    void onDownloadComplete(String filePath);

    void onDownloadError(int errorCode);

    void onResumeDownload();

    void onDownloadPause();
}
