/*
 * After a download finishes, the AOD file is brought into local storage. The stored AOD list is
 * queried first, and the file of any entry with the same resource id is deleted. The downloaded
 * file is then imported with metadata taken from the download bean. The import result goes to
 * ImportCallback, which inserts the imported item into the database and sets the download model's
 * status to 400 on success or 401 on an import or insert failure. onDownloadSuccess is the entry
 * point and must create that listener before the query starts.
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
import cn.dradaria.thememanager.model.data.AodStyleExtraInfoBean;
import cn.dradaria.thememanager.model.data.LocalAod;
import cn.dradaria.thememanager.model.data.LocalAodCollection;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class AodDownloadHandler {

    private static final String TAG = "AodDownloadSuccess";

    /**
     * Import listener that turns the import and database insert outcomes into status codes on the
     * download model.
     */
    private static class ImportCallback implements LocalFileManager.AodImportListener {

        /**
         * Weak reference, re-checked in every callback: once the model is garbage collected,
         * results are only logged and no status is set.
         */
        private WeakReference<DownloadModel> callbackRef;

        public ImportCallback(DownloadModel model) {
            callbackRef = new WeakReference<>(model);
        }

        @Override
        public void onImported(LocalAod aod) {
            if (callbackRef.get() != null) {
                ThemeLog.debug(TAG, "insertLocalAod " + aod.toString());
                // The model is marked 400 only after the database insert succeeds, so an imported
                // file whose row fails to insert reports 401, the same code as an import error.
                LocalDatabaseManager.getInstance().insertAodWallpaper(aod, new ResultCallback() {
                    @Override
                    public void onSuccess(Object results) {
                        if (callbackRef.get() != null) {
                            ThemeLog.debug(TAG, "load aod on insert db success ");
                            callbackRef.get().setStatus(400);
                        }
                    }

                    @Override
                    public void onError(ResultCode errorCode, String errorMsg) {
                        if (callbackRef.get() != null) {
                            ThemeLog.error(TAG, "load aod on insert db error " + errorCode);
                            callbackRef.get().setStatus(401);
                        }
                    }
                });
            } else {
                ThemeLog.error(TAG, "import aod complete ref null");
            }
        }

        @Override
        public void onError(int errorCode) {
            if (callbackRef.get() != null) {
                ThemeLog.error(TAG, "import aod error " + errorCode);
                callbackRef.get().setStatus(401);
            }
        }
    }

    /**
     * Assigned in onDownloadSuccess before the query is started, because the query callback passes
     * this field to importAod.
     */
    private LocalFileManager.AodImportListener callbackRef;

    private DownloadModel downloadTask;

    public AodDownloadHandler(DownloadModel downloadTask) {
        this.downloadTask = downloadTask;
    }

    private void importAodFromDownload(final DownloadBean downloadBean) {
        // Narrowing cast: a net id outside the int range wraps, and the wrapped value is what gets
        // compared with getAodId and stored as the resource id.
        final int resId = (int) downloadBean.getNetId();

        ThemeLog.debug(TAG, "checkAodIdAndImport  resId: " + resId);
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object results) {
                LocalAodCollection localAodCollection = (LocalAodCollection) results;
                boolean alreadyExist = false;
                String originPath = null;
                List<LocalAod> aodList = localAodCollection.getDataCollection();
                // The first entry with a matching id wins, and a null or empty list leaves
                // alreadyExist false so nothing is deleted.
                if (aodList != null && aodList.size() > 0) {
                    for (LocalAod aod : aodList) {
                        if (resId == aod.getAodId()) {
                            alreadyExist = true;
                            originPath = aod.getFilePath();
                            break;
                        }
                    }
                }
                ThemeLog.debug(TAG, "checkAodIdAndImport  alreadyExist: " + alreadyExist + ", originPath: " + originPath);

                //delete the previously stored AOD file
                if (alreadyExist && !TextUtils.isEmpty(originPath)) {
                    // Removes the file recorded for the earlier copy of this resource before the
                    // new file is imported.
                    FileManagerHelper.deleteFileOrFolder(new File(originPath));
                }

                AodStyleExtraInfoBean aodExtBean = new AodStyleExtraInfoBean();
                aodExtBean.setResId(resId);
                // The version id comes from getNetItemId, cast to int.
                aodExtBean.setResVersionId((int) downloadBean.getNetItemId());
                aodExtBean.setFileSize((long) downloadBean.getFileSize());
                aodExtBean.setFileMD5(downloadBean.getFileMd5());
                aodExtBean.setHue(downloadBean.getHue());
                aodExtBean.setAodStyle(downloadBean.getAodStyle());

                ThemeLog.debug(TAG, "checkAodIdAndImport " + downloadBean.toString());
                // The outcome arrives at the ImportCallback stored in callbackRef, not in this
                // method.
                LocalFileManager.getInstance().importAod(downloadBean.getStoreFilePath(), aodExtBean, callbackRef, false);
            }

            @Override
            public void onError(ResultCode errorCode, String errorMsg) {
                // A failed query ends the flow: no import runs and the model's status is left
                // unchanged.
                ThemeLog.warnAlways(TAG, "checkAodIdAndImport  onError code: " + (errorCode == null ? ResultCode.UNKNOWN_ERROR : errorCode));
            }
        };
        LocalDatabaseManager.getInstance().queryAodWallpapers(callback);
    }

    /**
     * A null bean is only logged; no import is attempted and the status is not set.
     */
    public void onDownloadSuccess() {
        callbackRef = new ImportCallback(downloadTask);
        DownloadBean downloadBean = downloadTask.getBean();
        if (downloadBean != null) {
            importAodFromDownload(downloadBean);
        } else {
            ThemeLog.error(TAG, "onDownloadSuccess Error, downloadBean is null!");
        }
    }
}
