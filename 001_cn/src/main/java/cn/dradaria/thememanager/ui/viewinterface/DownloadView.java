package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.KeyWordBean;

/**
 * Download state per keyword, with path and error reporting.
 */
public interface DownloadView {

    void updateDownload(KeyWordBean keyword, boolean isDownlaodCompleted);

    void showDownloadPath(String keyword);

    void showDownloadError(String keyword);

    void hideDownload();
}
