/*
 * Finishes a wallpaper download by importing the downloaded file into local storage and the
 * wallpaper database, then reporting the outcome on the DownloadModel. onDownloadSuccess reads the
 * DownloadBean. checkAndImport then queries every stored wallpaper asynchronously, deletes the
 * file of any entry with the same id, and hands the downloaded path to LocalFileManager.
 * ImportListener inserts the imported wallpaper into the database and sets status 400 after a
 * successful insert, or 401 when the import or the insert fails. The listener holds the model only
 * weakly, so results that arrive after the model is collected are dropped.
 */
package cn.dradaria.thememanager.download.model;

import android.text.TextUtils;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.LocalWallpaperCollection;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WallpaperImporter {

    /**
     * Created anew on each onDownloadSuccess call and read later by the query callback, so it must
     * be set before checkAndImport runs.
     */
    private LocalFileManager.WallpaperImportListener importListener;

    private DownloadModel callback;

    public WallpaperImporter(DownloadModel callback) {
        this.callback = callback;
    }

    public void onDownloadSuccess() {
        // download success, ready to import wallpaper
        importListener = new ImportListener(callback);
        DownloadBean downloadBean = callback.getBean();
        if (downloadBean != null) {
            checkAndImport(downloadBean);
        } else {
            ThemeLog.infoAlways("WallpaperDownloadSuccess", "onDownloadSuccess Error, downloadBean is null!");
        }
    }

    private void checkAndImport(final DownloadBean downloadBean) {
        // Narrowing cast: an id above the int range wraps, so 4294967297L becomes 1. That int is
        // what gets compared with stored ids and passed to the import.
        final int wallpaperId = (int)(downloadBean.getNetId());
        ThemeLog.debug("WallpaperDownloadSuccess", "checkWallpaperIdAndImport wallpaperId: " + wallpaperId);
        // This local shadows the DownloadModel field. If the query fails, only a warning is
        // logged, so no import happens and no status is set.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onError(ResultCode resultCode, String msg) {
                ThemeLog.warnAlways("WallpaperDownloadSuccess", "checkWallpaperIdAndImport onError code: " + (resultCode == null ? ResultCode.UNKNOWN_ERROR : resultCode).getClass().getName());
            }

            @Override
            public void onSuccess(Object data) {
                LocalWallpaperCollection collection = (LocalWallpaperCollection) data;
                List<LocalWallpaper> list = collection.getDataCollection();
                boolean alreadyExist = false;
                String originPath = null;
                // Only the first entry with a matching id counts; a null or empty list goes
                // straight to the import.
                if (list != null && list.size() > 0) {
                    for (LocalWallpaper wallpaper : list) {
                        if (wallpaperId == wallpaper.getId()) {
                            alreadyExist = true;
                            originPath = wallpaper.getFilePath();
                            break;
                        }
                    }
                }
                ThemeLog.debug("WallpaperDownloadSuccess", "checkWallpaperIdAndImport alreadyExist: " + alreadyExist+",originPath: "+originPath);
                // The old file is removed before the import so a re-download replaces it; the old
                // database row is not touched here.
                if (alreadyExist && !TextUtils.isEmpty(originPath)) {
                    FileManagerHelper.deleteFileOrFolder(new File(originPath));
                }
                LocalFileManager.getInstance().importWallpaper(downloadBean.getStoreFilePath(), wallpaperId, importListener);
            }
        };
        LocalDatabaseManager.getInstance().queryAllWallpapers(callback);
    }

    private static class ImportListener implements LocalFileManager.WallpaperImportListener {

        /**
         * The weak reference keeps pending import and database callbacks from holding the download
         * model alive.
         */
        private WeakReference<DownloadModel> callbackRef;

        public ImportListener(DownloadModel callback) {
            callbackRef = new WeakReference<DownloadModel>(callback);
        }

        @Override
        public void onImported(final LocalWallpaper wallpaper) {
            // If the model is gone, the imported wallpaper is not written to the database either.
            if (callbackRef.get() != null) {
                List<LocalWallpaper> list = new ArrayList<LocalWallpaper>();
                list.add(wallpaper);
                LocalDatabaseManager localDatabaseManager = LocalDatabaseManager.getInstance();
                localDatabaseManager.insertLocalWallpapers(list, new ResultCallback() {
                    @Override
                    public void onError(ResultCode resultCode, String msg) {
                        if (callbackRef.get() != null) {
                            ThemeLog.verbose("WallpaperDownloadSuccess", "load wallpaper on insert db error " + resultCode);
                            callbackRef.get().setStatus(401);
                        }
                    }

                    @Override
                    public void onSuccess(Object data) {
                        if (callbackRef.get() != null) {
                            ThemeLog.verbose("WallpaperDownloadSuccess", "load wallpaper on insert db success " + data);
                            callbackRef.get().setStatus(400);
                        }
                    }
                });
            }
        }

        @Override
        public void onError(int errorCode) {
            if (callbackRef.get() != null) {
                ThemeLog.verbose("WallpaperDownloadSuccess", "import wallpaper error " + errorCode);
                callbackRef.get().setStatus(401);
            }
        }

    }
}
