package cn.dradaria.fitapp.cloud.account;

import cn.dradaria.fitapp.cloud.base.FileDownloadRequest;
import cn.dradaria.fitapp.cloud.base.FileUploadRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model.FileUploadData;
import cn.dradaria.fitapp.cloud.task.DownloadFileTask;
import cn.dradaria.fitapp.cloud.task.UploadFileTask;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.ThreadPoolUtil;

import java.io.File;

/**
 * Packs file transfer parameters into request objects and queues them through
 * ThreadPoolUtil.execute. The outcome comes back only through the callback.
 */
public class FileAttachManager {

    /**
     * upload a file to the cloud
     * 
     * @param file the large file
     * @param fileInfo the large file info
     * @param callback the callback of the async server request
     */
    public void uploadFile(File file, FileUploadData fileInfo, ResultCallback callback) {
        LogUtils.debug("FileAttachMgr", "enter uploadFile()");
        FileUploadRequest request = new FileUploadRequest();
        request.setFile(file);
        request.setAttachInfo(fileInfo);

        // fileInfo must not be null, because its file name is read here on the caller's thread
        // before anything is queued.
        request.setFileName(fileInfo.getFile_name());

        ThreadPoolUtil.execute(new UploadFileTask(request, callback));
    }

    /**
     * download a file from the cloud
     * 
     * @param savePath the save path of the large file
     * @param fileName the large file name
     * @param url the large file url
     * @param callback the callback of the async server request
     */
    public void downloadFile(String savePath, String fileName, String url, ResultCallback
            callback) {
        LogUtils.debug("FileAttachMgr", "enter downloadFile() savePath = " + savePath + ", " +
                "fileName = " + fileName);
        // The url, name and path are passed on exactly as given; none of them is checked here.
        FileDownloadRequest request = new FileDownloadRequest();
        request.setUrl(url);
        request.setFileName(fileName);
        request.setSavePath(savePath);
        ThreadPoolUtil.execute(new DownloadFileTask(request, callback));
    }

}
