package cn.dradaria.thememanager.download;

/**
 * Reports progress and failure of a download request, identified by the tag it was started with.
 */
public interface DownloadCallback {

    /**
     * Download progress.
     *
     * @param tag         Download request identifier.
     * @param currentSize Current download size.
     * @param totalSize   The total size.
     * @param speed       Download speed.
     */
    void onProgress(String tag, float currentSize, float totalSize, long speed);
    /**
     * Error message when request fails.
     *
     * @param tag  Download request identifier.
     * @param resultCode error code.
     */
    void onError(String tag, int resultCode);

}
