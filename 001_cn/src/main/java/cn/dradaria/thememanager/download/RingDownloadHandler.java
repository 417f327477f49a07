/*
 * Registers a downloaded ringtone once its file is on disk. onDownloadSuccess asks the
 * MediaScanner to scan the stored file. This class is the scanner's listener, so it receives
 * onScanCompleted, reads the file's duration from the media provider, and inserts a LocalRing
 * built from the download bean into the database. The insert result sets status 400 or 401 on the
 * DownloadModel. The constructor wires this object to the scanner, so the scan started by
 * onDownloadSuccess reports back to the same instance.
 */
package cn.dradaria.thememanager.download;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.download.model.DownloadModel;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.MediaScanner;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;

public class RingDownloadHandler implements MediaScanner.ScanListener {

    private Context context;
    private MediaScanner mediaScanner;
    private DownloadModel downloadTask;

    public RingDownloadHandler(DownloadModel task) {
        this.downloadTask = task;
        // The application context backs both the scanner and the content resolver query in
        // onScanCompleted.
        context = ThemeApplication.getApplication();
        mediaScanner = new MediaScanner(context);
        mediaScanner.setScanListener(this);
    }

    public void onDownloadSuccess() {
        ThemeLog.debug("RingDownloadSuccess", "onDownloadSuccess");
        DownloadBean bean = this.downloadTask.getBean();
        if (bean != null) {
            String path = bean.getStoreFilePath();
            ThemeLog.debug("RingDownloadSuccess", "onDownloadSuccess path: " + path);
            // A null or empty path starts no scan, and the task status is then left as it was.
            if (mediaScanner != null && !TextUtils.isEmpty(path)) {
                ThemeLog.debug("RingDownloadSuccess", "RingDownloadSuccess mScanner.scanFile: " + path);
                mediaScanner.scanFile(path);
            }
        } else {
            ThemeLog.infoAlways("RingDownloadSuccess", "onDownloadSuccess Error, downloadBean is null!");
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        ThemeLog.debug("RingDownloadSuccess", "[onScanCompleted] ring path: " + path);
        long ringDuration = 0;
        String[] columns = new String[]{
                "_id",
                "_size",
                "duration"
        };
        // The scanner's uri is queried to read the stored duration; a failed query leaves
        // ringDuration at 0.
        Cursor cursor = context.getContentResolver().query(
                uri, columns, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String durationStr = cursor.getString(cursor.getColumnIndexOrThrow(
                        "duration"));
                // Duration is read as text and parsed. A null column makes parseLong throw
                // NumberFormatException, which is caught below.
                ringDuration = Long.parseLong(durationStr);
            }
        } catch (Exception e) {
            // the duration stays 0 when it cannot be read
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ThemeLog.debug("RingDownloadSuccess", uri.toString() + ", ringDuration: " + ringDuration);
        // The row is built from the import time and the bean fields. The bean's title is stored as
        // the singer and the ring type is fixed at 2.
        long importTime = FileManagerHelper.getCurrentTime();
        DownloadBean beans = this.downloadTask.getBean();
        LocalRing ring = new LocalRing();
        ring.setResNo(beans.getFileMd5());
        ring.setRingDuration(ringDuration);
        ring.setRingName(beans.getFileName());
        ring.setRingPath(beans.getStoreFilePath());
        ring.setRingSinger(beans.getTitle());
        ring.setRingSize((long) beans.getFileSize());
        ring.setRingType(2);
        ring.setImportTime(importTime);
        // insertBackupRings takes a list, so the single ring is wrapped in a one-element list.
        ArrayList<LocalRing> rings = new ArrayList<LocalRing>();
        rings.add(ring);
        LocalDatabaseManager.getInstance().insertBackupRings(rings, new ResultCallback() {
            @Override
            public void onError(ResultCode errorCode, String message) {
                if (downloadTask != null) {
                    ThemeLog.infoAlways("RingDownloadSuccess", "onScanCompleted"
                            + " insertBackupRings error " + errorCode);
                    // A failed insert marks the task 401; 400 is set only once the row is written.
                    downloadTask.setStatus(401);
                }
            }

            @Override
            public void onSuccess(Object data) {
                if (downloadTask != null) {
                    ThemeLog.verbose("RingDownloadSuccess", "onScanCompleted "
                            + "  insertBackupRings success " + data);
                    downloadTask.setStatus(400);
                }
            }
        });
    }

}
