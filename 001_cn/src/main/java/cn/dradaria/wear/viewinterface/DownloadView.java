/*
 * Download display: the task as an AppListSource, and one call per state from pending to finished.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.adapter.AppListSource;

public interface DownloadView {
    void setDownloadTask(AppListSource item);

    void showPending();

    void showDownloading();

    void showPaused();

    void showInstalling();

    void showFinished();
}
