/*
 * Runnable that downloads a file through the cloud service; run forwards the FileDownloadRequest
 * and callback to downloadFile unchanged, and each call of run issues another download.
 */
package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.FileDownloadRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

public class DownloadFileTask implements Runnable {
    private ResponseHandler service;

    private FileDownloadRequest request;

    private ResultCallback callback;

    public DownloadFileTask(FileDownloadRequest request, ResultCallback callback) {
        service = new FitCloudImpl();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        service.downloadFile(request, callback);
    }
}
