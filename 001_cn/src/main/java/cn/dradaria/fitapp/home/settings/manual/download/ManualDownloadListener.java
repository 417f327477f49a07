package cn.dradaria.fitapp.home.settings.manual.download;

/**
 * Report status of Manual Download
 */

public interface ManualDownloadListener {

    /**
     * Last step is successfully done
     */
    void onSuccess();

    /**
     * Report current progress
     * @param progress current progress
     */
    void onProgress(int progress);

    /**
     * Download failed
     */
    void onFailure();

}
