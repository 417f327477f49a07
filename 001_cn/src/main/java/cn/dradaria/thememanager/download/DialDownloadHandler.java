/*
 * After a dial download finishes, this code reads every locally stored dial, deletes the old file
 * of any dial with the same resource id, and imports the downloaded file with metadata copied from
 * the download bean. onDownloadSuccess has to run first, because it creates the import callback
 * that the asynchronous query later passes to the importer. That callback inserts the imported
 * dial into the local database and sets the download task's status to 400 on success or 401 on any
 * failure. The task is held only through a weak reference, so once it has been collected the
 * status updates are skipped.
 */
package cn.dradaria.thememanager.download;

import android.text.TextUtils;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.download.model.DownloadModel;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.data.AodExtraInfoBean;
import cn.dradaria.thememanager.model.data.LocalDial;
import cn.dradaria.thememanager.model.data.LocalDialCollection;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class DialDownloadHandler {
    /**
     * Replaced on every onDownloadSuccess call and read later inside the asynchronous query
     * callback, so it has to be assigned before checkDialIdAndImport runs.
     */
    private LocalFileManager.DialImportListener importCallback;
    private DownloadModel downloadTask;

    public DialDownloadHandler(DownloadModel downloadTask) {
        this.downloadTask = downloadTask;
    }

    private void checkDialIdAndImport(final DownloadBean downloadBean) {
        // The network id is cast to int so it can be compared with each stored dial's id and then
        // stored as the resource id of the import metadata.
        final int resId = (int) downloadBean.getNetId();
        ThemeLog.debug("DialDownloadSuccess", "checkDialIdAndImport  resId: " + resId);
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onError(ResultCode resultCode, String msg) {
                // A null result code is logged as UNKNOWN_ERROR; on a query error nothing is
                // imported and the task status is left unchanged.
                ThemeLog.warnAlways("DialDownloadSuccess", "checkDialIdAndImport  onError code: " + (resultCode == null ? ResultCode.UNKNOWN_ERROR : resultCode));
            }

            @Override
            public void onSuccess(Object obj) {
                // The query result is assumed to be a LocalDialCollection; any other type throws
                // ClassCastException here.
                LocalDialCollection collection = (LocalDialCollection) obj;
                List<LocalDial> list = collection.getDataCollection();
                boolean alreadyExist = false;
                String originPath = null;
                // A null or empty list means no existing dial, and the import still goes ahead.
                // The loop stops at the first matching id, so if ids repeat, only the first
                // match's path is used.
                if (list != null && list.size() > 0) {
                    for (LocalDial dial : list) {
                        if (resId == dial.getDialId()) {
                            alreadyExist = true;
                            originPath = dial.getFilePath();
                            break;
                        }
                    }
                }
                ThemeLog.debug("DialDownloadSuccess", "checkDialIdAndImport  alreadyExist: " + alreadyExist + ", originPath: " + originPath);
                // The old file is removed only when a match was found and it has a non-empty path,
                // for example dial 1005 stored at some path. Only the file is deleted here; the
                // database record is not touched.
                if (alreadyExist && !TextUtils.isEmpty(originPath)) {
                    File file = new File(originPath);
                    FileManagerHelper.deleteFileOrFolder(file);
                }
                // Import metadata: resource id, version id from the net item id, file size cast to
                // long, MD5 and hue, all taken from the bean.
                AodExtraInfoBean aodExtraInfoBean = new AodExtraInfoBean();
                aodExtraInfoBean.setResId(resId);
                aodExtraInfoBean.setResVersionId((int) downloadBean.getNetItemId());
                aodExtraInfoBean.setFileSize((long) downloadBean.getFileSize());
                aodExtraInfoBean.setFileMD5(downloadBean.getFileMd5());
                aodExtraInfoBean.setHue(downloadBean.getHue());

                ThemeLog.debug("DialDownloadSuccess", "checkDialIdAndImport " + downloadBean.toString());
                // The import result comes back through importCallback, which takes care of the
                // database insert and the status update.
                LocalFileManager.getInstance().importDial(downloadBean.getStoreFilePath(), aodExtraInfoBean, importCallback, false);
            }

        };
        // The query runs asynchronously, so the whole existence check and the import happen later,
        // inside the callback above.
        LocalDatabaseManager.getInstance().queryAllDials(callback);
    }

    /**
     * Must be called once the task's bean is filled in; with a null bean it only logs, and the
     * task status is not changed.
     */
    public void onDownloadSuccess() {

        importCallback = new DialImportCallback(downloadTask);
        DownloadBean downloadBean = downloadTask.getBean();
        if (downloadBean != null) {
            checkDialIdAndImport(downloadBean);
        } else {
            ThemeLog.infoAlways("DialDownloadSuccess", "onDownloadSuccess Error, downloadBean is null!");
        }

    }

    /**
     * Declared static so it keeps no reference to the handler; the download task is reached only
     * through callbackRef.
     */
    private static class DialImportCallback implements LocalFileManager.DialImportListener {

        private WeakReference<DownloadModel> callbackRef;

        public DialImportCallback(DownloadModel downloadTask) {
            callbackRef = new WeakReference<DownloadModel>(downloadTask);
        }

        @Override
        public void onError(int errorCode) {
            if (callbackRef.get() != null) {
                ThemeLog.infoAlways("DialDownloadSuccess", "import dial error " + errorCode);
                // An import failure marks the task with status 401. If the task has already been
                // collected, nothing happens.
                callbackRef.get().setStatus(401);
            }
        }

        @Override
        public void onImported(final LocalDial localDial) {
            if (callbackRef.get() != null) {
                ThemeLog.debug("DialDownloadSuccess", "insertLocalDial " + localDial.toString());
                // A successfully imported dial still has to be inserted into the database, and
                // only a successful insert marks the task 400 and shows the completion toast with
                // the dial title.
                LocalDatabaseManager.getInstance().insertDial(localDial, new ResultCallback() {

                    @Override
                    public void onError(ResultCode resultCode, String msg) {
                        // The reference is checked again because the insert finishes later, and
                        // the task may have been collected by then.
                        if (callbackRef.get() != null) {
                            ThemeLog.infoAlways("DialDownloadSuccess", "load dial on insert db error " + resultCode);
                            callbackRef.get().setStatus(401);
                        }
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        if (callbackRef.get() != null) {
                            ThemeLog.debug("DialDownloadSuccess", "load dial on insert db success ");
                            callbackRef.get().setStatus(400);
                            ToastUtils.showToast("已下载完成“" + localDial.getTitle() + "”表盘，请进入表盘详情页应用至腕机");
                        }
                    }

                });
            } else {
                ThemeLog.infoAlways("DialDownloadSuccess", "import dial complete ref null");
            }
        }

    }

}
