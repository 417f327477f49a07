/*
 * Callback for a task's status changes and its progress values.
 */
package cn.dradaria.wear.model;

public interface TaskListener {
    void onTaskChanged(DownloadStatus status);

    void onProgress(int taskStatus, long progress);
}
