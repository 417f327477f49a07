package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.FileUploadRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

/**
 * 上传文件
 */
public class UploadFileTask implements Runnable {
    private ResponseHandler service;

    private FileUploadRequest request;

    private ResultCallback callback;

    /**
     * Builds its own FitCloudImpl; run forwards the upload request and callback to uploadFile
     * without checks.
     */
    public UploadFileTask(FileUploadRequest request, ResultCallback callback) {
        service = new FitCloudImpl();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        service.uploadFile(request, callback);

    }
}
