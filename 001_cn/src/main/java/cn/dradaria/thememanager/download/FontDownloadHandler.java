/*
 * Imports a downloaded font into the local font store and reports the result as a status on the
 * DownloadModel it was built with. onDownloadSuccess creates the import listener and then queries
 * every known font. The query callback deletes the files of any installed font with the same font
 * id, then hands the downloaded file to LocalFileManager.importFont. The listener inserts the
 * imported font into the database. The result of the import or the insert sets status 400 or 401
 * on the task. onDownloadSuccess must come first, because it sets the listener that the query
 * callback passes on.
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
import cn.dradaria.thememanager.model.data.FileDownloadInfo;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalFontCollection;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FontDownloadHandler {

    /**
     * Created in onDownloadSuccess just before the font query is issued, so it is in place when
     * the query callback hands it to importFont.
     */
    private LocalFileManager.FontImportListener importListener;
    private DownloadModel downloadTask;

    public FontDownloadHandler(DownloadModel task) {
        this.downloadTask = task;
    }

    /**
     * Checks whether a font with the bean's network id is already installed, then imports the
     * downloaded file. The work is asynchronous: this method only issues queryAllFonts, and the
     * rest runs in the callback.
     */
    private void checkFontIdAndImport(final DownloadBean bean) {
        // The long network id is narrowed to int to compare with LocalFont.getFontId, keeping only
        // its low 32 bits, so 4294967301 becomes 5.
        final int fontId = (int) bean.getNetId();
        ThemeLog.debug("FontDownloadSuccess", "checkFontIdAndImport "
                + " fontId: " + fontId);
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onError(ResultCode errorCode, String message) {
                // A query failure is only logged: nothing is imported and the task status is left
                // as it was.
                ThemeLog.warnAlways("FontDownloadSuccess",
                        "checkFontIdAndImport  onError code: "
                                + (errorCode == null ? ResultCode.UNKNOWN_ERROR : errorCode)
                                .getClass().getName());
            }

            @Override
            public void onSuccess(Object data) {
                // The data is cast without a check, so the query must deliver a
                // LocalFontCollection here.
                LocalFontCollection localFontCollection = (LocalFontCollection) data;
                List<LocalFont> localFonts = localFontCollection.getDataCollection();
                boolean alreadyExist = false;
                String origFontPath = null;
                LocalFont localFont;
                // A null or empty list means no font is installed yet, so alreadyExist stays false
                // and nothing is deleted.
                if (localFonts != null && localFonts.size() > 0) {

                    for (Iterator ite = localFonts.iterator(); ite.hasNext(); ) {
                        localFont = (LocalFont) ite.next();
                        // The first installed font with the same id wins, and its info path is
                        // what gets removed below.
                        if (fontId == localFont.getFontId()) {
                            alreadyExist = true;
                            origFontPath = localFont.getFontInfosPath();
                            break;
                        }
                    }
                }

                ThemeLog.debug("FontDownloadSuccess", "checkFontIdAndImport "
                        + " alreadyExist: " + alreadyExist
                        + ", originPath: " + origFontPath);
                // Deletion needs both a match and a non-empty path. A match with an empty path is
                // imported without removing anything.
                if (alreadyExist && !TextUtils.isEmpty(origFontPath)) {
                    // delete the existing font files first
                    FileManagerHelper.deleteFileOrFolder(new File(origFontPath));
                }
                // The bean's MD5, font id, item id, size, pay type, price, thumbnail and hue are
                // carried to importFont in this object. The float size is truncated to long.
                FileDownloadInfo fileDownloadInfo = new FileDownloadInfo();
                fileDownloadInfo.setLocalPath(bean.getFileMd5());
                ThemeLog.verbose("FontDownloadSuccess", "download file md5: " + bean.getFileMd5()
                        + ", fontId: " + fontId);
                fileDownloadInfo.setStatusCode(fontId);
                fileDownloadInfo.setProgressPercent((int) bean.getNetItemId());
                fileDownloadInfo.setTotalBytes((long) bean.getFileSize());
                fileDownloadInfo.setRetryCount(bean.getPayType());
                fileDownloadInfo.setFileName(bean.getPrice());
                fileDownloadInfo.setChecksum(bean.getThumbnail());
                fileDownloadInfo.setRatio(bean.getHue());
                // importListener receives the import result and moves the task status. The
                // trailing false is passed through unchanged.
                LocalFileManager.getInstance().importFont(bean.getStoreFilePath(),
                        fileDownloadInfo, importListener, false);
            }

        };
        LocalDatabaseManager.getInstance().queryAllFonts(callback);
    }

    /**
     * Entry point once the file is on disk. Without a bean nothing is imported and the task status
     * is not touched.
     */
    public void onDownloadSuccess() {
        // A fresh listener is built on each call, bound to the task this handler holds.
        importListener = new FontImportResultListener(downloadTask);
        DownloadBean bean = this.downloadTask.getBean();
        if (bean != null) {
            checkFontIdAndImport(bean);
        } else {
            ThemeLog.infoAlways("FontDownloadSuccess", "onDownloadSuccess Error, " + "downloadBean is null!");
        }
    }

    /**
     * Holds the task through a WeakReference so that a pending import or database insert does not
     * keep the DownloadModel alive. Once the task is collected, every callback here does nothing.
     */
    private static class FontImportResultListener implements LocalFileManager.FontImportListener {
        private WeakReference<DownloadModel> taskRef;

        public FontImportResultListener(DownloadModel task) {
            taskRef = new WeakReference<DownloadModel>(task);
        }

        @Override
        public void onError(int error) {
            if (taskRef.get() != null) {
                ThemeLog.verbose("FontDownloadSuccess", "import font error " + error);
                // An import failure marks the task 401, the same code that a failed database
                // insert uses.
                taskRef.get().setStatus(401);
            }
        }

        @Override
        public void onImported(LocalFont font) {
            if (taskRef.get() != null) {
                ThemeLog.verbose("FontDownloadSuccess", "import font complete md5 " + font.getFileMD5());
                // insertImportedFonts takes a list, so the single imported font is wrapped in a
                // one-element list.
                ArrayList<LocalFont> fonts = new ArrayList<LocalFont>();
                fonts.add(font);
                LocalDatabaseManager.getInstance().insertImportedFonts(fonts, new ResultCallback() {

                    @Override
                    public void onError(ResultCode errorCode, String message) {
                        if (taskRef.get() != null) {
                            ThemeLog.verbose("FontDownloadSuccess", "load font on insert db error " + errorCode);
                            taskRef.get().setStatus(401);
                        }
                    }

                    @Override
                    public void onSuccess(Object data) {
                        if (taskRef.get() != null) {
                            ThemeLog.verbose("FontDownloadSuccess", "load font on insert db success " + data);
                            // 400 is set only after the row is written, so the task does not
                            // report success while the font is still absent from the database.
                            taskRef.get().setStatus(400);
                        }
                    }

                });
            } else {
                // The task is gone, so the imported font is never inserted into the database and
                // no status is set.
                ThemeLog.verbose("FontDownloadSuccess", "import font complete mref null");
            }
        }
    }
}
