/*
 * Runs one app package download from start to finished file, keeps its state in a content-provider
 * table, and tells listeners about each change. start() chooses one of four paths: fetch app info
 * when there is neither an app id nor a URL, fetch a fresh URL from the server, read patch or
 * full-package URLs from the local update table, or start the file downloader at once. The inner
 * downloader listener writes progress, speed and state back into the task's fields, saves them
 * and, on success, passes the task to the installer and the reporting helpers. When a URL fails,
 * the code retries with a relative path, either on its own or joined to each host prefix from
 * getCdnList. The mutable fields are shared by the caller's thread, background threads and the
 * downloader callbacks.
 */
package cn.dradaria.wear.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dradaria.wear.AnalyticsHelper;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.api.FileDownloader;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.api.VolleyClient;
import cn.dradaria.wear.data.DownloadUrl;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.model.handler.InsertHandler;
import cn.dradaria.wear.third.ThirdResultSender;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.FileUtils;
import cn.dradaria.wear.utils.LuckReporter;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.PackageUtils;
import cn.dradaria.wear.utils.ReportHelper;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.utils.thread.BackgroundThread;
import cn.dradaria.wear.utils.thread.FixedThreadPool;
import cn.dradaria.wear.utils.tencent.TencentAppTracker;
import cn.dradaria.wear.view.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.simple.eventbus.EventBus;

/**
 * One instance per download, cached and replaced through DownloadManager. Its table row is keyed
 * by getRequestId() together with packageName.
 */
public class AppDownloadTask {

    /**
     * Row id of a task loaded from the table; -1 means none, and reset() sets it back to -1.
     * startController treats any other value as a sign that this run may continue an earlier
     * download.
     */
    private long id = -1;
    /**
     * An appId of 0 combined with an empty download URL makes start() fetch app info by package
     * name first.
     */
    private int appId;
    private String signature;
    /**
     * Byte size of the file being fetched, which is the patch size for a patch download. Every
     * progress callback with a positive total overwrites it.
     */
    private long totalSize;
    private long currentSize;
    /**
     * Percent from 0 to 100, computed in onProgress from downloaded and total bytes.
     */
    private int progress;
    private String downloadUrl = "";// 当前下载的连接
    private String fileOriginalUrl = "";// 全量包的地址
    private String fileRelativeUrl = "";
    /**
     * Target file set by prepareFilePath; deleteTempFiles removes it together with the same path
     * plus ".tmp".
     */
    private String filePath = "";
    private String packageName;
    private String md5;
    private String imgUrl;
    private int versionCode;
    private String versionName;
    private String appName;
    private PatchType packageType = PatchType.WHOLE_PACKAGE;
    private DownloadStatus status = DownloadStatus.STATUS_IDL;
    private boolean autoUpdate;
    /**
     * Together with id, this and startInAppoint decide whether startController reports a continued
     * download or a new one.
     */
    private boolean hasDownloaded = false;
    private boolean startInAppoint;
    /**
     * Set by cancel() and by pause() before a URL is known, and cleared when a new app-info or URL
     * request begins. The URL response starts the download only while it is false.
     */
    private boolean cancelled;
    private boolean mustUninstall;
    private String refer;
    private String extra;
    private String checkSum;
    private String source;
    /**
     * 0 when an installed copy is being updated and 1 otherwise, as set in requestDownloadUrl and
     * startController. It is saved as the "is_update" column.
     */
    private int updateType = 1;
    /**
     * Filled by fromCursor from the "update_time" column.
     */
    private long fileSize;
    /**
     * Smoothed download speed in bytes per second; 0 until the first sample.
     */
    private long downloadSpeed;
    private String external;
    private String expansionInfo;
    /**
     * Set only by the ERROR_WHEN_DOWNLOADING branch of onError, or from outside through
     * setDownloadError.
     */
    private boolean downloadError;
    private boolean needAddInfo;//需要添加info字段
    private long totalFullSize;
    /**
     * 0 means unset; getRequestId then falls back to appId.
     */
    private int requestId;
    private String adId;
    /**
     * Holds the keys "Id", "WebUrl", "Type", "Status" and "IsNeedReport"; fromCursor,
     * updateFromVersion and toContentValues all use these keys.
     */
    private Bundle activityBundle = new Bundle();
    private int naturalAdFlag;
    private String downloadProperty;
    private int signatureType;

    /**
     * Serves as the key, with packageName, for every insert, update and delete on the download
     * table. For example, appId 42 with requestId 0 gives 42, and requestId 7 gives 7 whatever the
     * appId.
     */
    public int getRequestId() {
        if (requestId == 0) {
            return appId;
        } else {
            return requestId;
        }
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int id) {
        appId = id;
    }

    public String getDownloadProperty() {
        // Returns extra when the property is null or empty. Because toContentValues saves the
        // result of this getter, the "download_property" column holds extra in that case.
        NeoStoreLog.debugWithTag("getDownloadProperty mDownloadProperty; %S", downloadProperty);
        if(TextUtils.isEmpty(downloadProperty)) {
            NeoStoreLog.debugWithTag("getDownloadProperty mExtra; %S", extra);
            return  extra;
        }
        return downloadProperty;
    }

    public void setDownloadProperty(String downloadProperty) {
        this.downloadProperty = downloadProperty;
    }

    public int getUpdateType() {
        return updateType;
    }


    /**
     * Every read and write is synchronized on the set itself. requestAppInfo also locks another
     * task's set to move its listeners over to this task.
     */
    private HashSet<TaskListener> listeners = new HashSet<TaskListener>();

    /**
     * Shared handler that carries every insert, update and delete of the download table, each
     * passed the request id and this task.
     */
    private InsertHandler downloadDao = InsertHandler.getInstance();
    /**
     * Created on first use by getStatusNotifier, then reused for the life of the task.
     */
    private TaskInstaller statusNotifier;
    /**
     * Last redirect target reported by the downloader; it is only logged and returned by its
     * getter.
     */
    private String redirectUrl;

    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * Writes the full record to the row matching the request id and package name. On success,
     * progress and current size are zeroed before the values are built, so both the task and the
     * stored row show 0 once the file is complete.
     */
    private synchronized void saveStatus(AppDownloadTask task) {
        // 下载完成后，把进度和已下载大小置为0
        if (status == DownloadStatus.STATUS_SUCCESS) {
            progress = 0;
            currentSize = 0;
        }
        ContentValues values = task.toContentValues();
        downloadDao.startUpdate(getRequestId(), task,
                Uri.parse("content://cn.dradaria.wear/download"), values, "request_id =? and package_name =?",
                new String[]{
                        String.valueOf(getRequestId()), packageName
                });


    }

    /**
     * Writes only progress, current size and total size to the same row that saveStatus targets.
     * onProgress calls it on every callback with a positive total.
     */
    private synchronized void saveProgress(AppDownloadTask task) {
        ContentValues values = toProgressValues();
        downloadDao.startUpdate(getRequestId(), task,
                Uri.parse("content://cn.dradaria.wear/download"), values, "request_id =? and package_name =?",
                new String[]{
                        String.valueOf(getRequestId()), packageName
                });
    }

    /**
     * Inserts the full record. It runs each time a download is started, from start(),
     * ensureUrlAndStart, the URL response and startAppoint.
     */
    private void insertRecord(AppDownloadTask task) {
        ContentValues values = task.toContentValues();
        downloadDao.startInsert(task.getRequestId(), task,
                Uri.parse("content://cn.dradaria.wear/download"), values);
    }

    /**
     * Deletes by the given task's request id and package name, so it reaches the same row the
     * update methods write.
     */
    private synchronized void deleteRecord(AppDownloadTask task) {
        downloadDao.startDelete(task.getRequestId(), task,
                Uri.parse("content://cn.dradaria.wear/download"), "request_id =? and package_name =?",
                new String[]{
                        String.valueOf(task.getRequestId()), task.getPackageName()
                });
    }


    public void setMustUninstall(boolean mustUninstall) {
        this.mustUninstall = mustUninstall;
    }

    /**
     * True when the must-uninstall flag is set, or when the install state is
     * STATUS_ILLEGAL_APPLICATION. Checking the state may first load it through getInstallState.
     */
    public boolean needsUninstall() {
        return mustUninstall || getInstallState() == UpdateStatus.STATUS_ILLEGAL_APPLICATION;
    }


    public void setNaturalAdFlag(int naturalAdFlag) {
        this.naturalAdFlag = naturalAdFlag;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    void setStartInAppoint(boolean value) {
        startInAppoint = value;
    }

    /**
     * The listener set is a HashSet, so adding a listener twice keeps a single entry.
     */
    void addListener(TaskListener listener) {
        synchronized (listeners) {
            if (listeners != null) {
                listeners.add(listener);
            }
        }

    }

    void removeListener(TaskListener listener) {
        synchronized (listeners) {
            if (listeners != null) {
                listeners.remove(listener);
            }
        }

    }

    boolean isUrlEmpty(String url) {
        // Treats the four-letter text "null" like null or "", so a field holding that text counts
        // as having no URL.
        return TextUtils.isEmpty(url) || "null".equals(url);
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getSource() {
        // Falls back to the built-in default source name when source is empty. That default
        // decides the file names in getApkPath and getPatchPath, and whether updateFromVersion
        // replaces the download URL.
        if(TextUtils.isEmpty(source)){
            return "nubiaStore";
        } else {
            return source;
        }
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setExternal(String external) {
        this.external = external;
    }

    public String getExternal() {
        return external;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isValid() {
        // A task needs both a package name and an app name to count as valid.
        return !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(appName);
    }

    public static AppDownloadTask fromCursor(Cursor c) {
        // Rebuilds a task from one download-table row, reading each column by name. The "status"
        // and "package_type" columns must hold enum constant names as toContentValues writes them,
        // or valueOf throws. Flags stored as 1 become true and any other value false.
        int idColumn = c.getColumnIndex("_id");
        int id = c.getInt(idColumn);

        idColumn = c.getColumnIndex("app_id");
        int appIdValue = c.getInt(idColumn);

        idColumn = c.getColumnIndex("app_name");
        String appNameValue = c.getString(idColumn);

        idColumn = c.getColumnIndex("package_name");
        String packageNameValue = c.getString(idColumn);

        idColumn = c.getColumnIndex("file_path");
        String filePathValue = c.getString(idColumn);

        idColumn = c.getColumnIndex("extra");
        String extraValue = c.getString(idColumn);

        idColumn = c.getColumnIndex("total_size");
        long totalSize = c.getLong(idColumn);

        idColumn = c.getColumnIndex("total_full_size");
        long totalFullSizeValue = c.getLong(idColumn);

        idColumn = c.getColumnIndex("current_size");
        long currentSize = c.getLong(idColumn);

        idColumn = c.getColumnIndex("status");
        String statusValue = c.getString(idColumn);

        idColumn = c.getColumnIndex("progress");
        int progressValue = c.getInt(idColumn);

        idColumn = c.getColumnIndex("download_url");
        String downloadUrlValue = c.getString(idColumn);

        idColumn = c.getColumnIndex("img_url");
        String imgUrlValue = c.getString(idColumn);

        idColumn = c.getColumnIndex("version_code");
        int versionCodeValue = c.getInt(idColumn);

        idColumn = c.getColumnIndex("version_name");
        String versionNameValue = c.getString(idColumn);

        idColumn = c.getColumnIndex("MD5");
        String md5 = c.getString(idColumn);

        idColumn = c.getColumnIndex("check_sum");
        String checkSumValue = c.getString(idColumn);

        idColumn = c.getColumnIndex("update_time");
        // The file size comes from "update_time", which toContentValues fills with the current
        // time in milliseconds; Long.valueOf throws if the column is null or not numeric.
        String filzeSizeValue = c.getString(idColumn);

        idColumn = c.getColumnIndex("package_type");
        String packageTypeValue = c.getString(idColumn);

        idColumn = c.getColumnIndex("is_auto_update");
        int autoUpdateFlag = c.getInt(idColumn);

        idColumn = c.getColumnIndex("signature");
        String signature = c.getString(idColumn);

        idColumn = c.getColumnIndex("source");
        String sourceValue = c.getString(idColumn);

        idColumn = c.getColumnIndex("is_update");
        int updateTypeValue = c.getInt(idColumn);

        idColumn = c.getColumnIndex("expansion_info");
        String expansionInfoValue = c.getString(idColumn);

        idColumn = c.getColumnIndex("file_origin_url");
        String fileOriginUrlValue = c.getString(idColumn);

        idColumn = c.getColumnIndex("file_relative_url");
        String fileRelativeUrlValue = c.getString(idColumn);

        idColumn = c.getColumnIndex("need_add_info");
        int needAddInfoFlag = c.getInt(idColumn);

        idColumn = c.getColumnIndex("external");
        String external = c.getString(idColumn);

        idColumn = c.getColumnIndex("request_id");
        int requestIdValue = c.getInt(idColumn);

        idColumn = c.getColumnIndex("refer");
        String referValue = c.getString(idColumn);

        idColumn = c.getColumnIndex("is_must_uninstall");
        int mustUninstallFlag = c.getInt(idColumn);


        idColumn = c.getColumnIndex("adId");
        String adId = c.getString(idColumn);

        idColumn = c.getColumnIndex("natural_ad_flag");
        int naturalAdFlag =  c.getInt(idColumn);

        idColumn = c.getColumnIndex("download_property");
        String downloadProperty = c.getString(idColumn);

        AppDownloadTask task = new AppDownloadTask();

        task.setId(id);
        task.setExtra(extraValue);
        task.setAppName(appNameValue);
        task.setAppId(appIdValue);
        task.setPackageName(packageNameValue);
        task.setVersionCode(versionCodeValue);
        task.setVersionName(versionNameValue);
        task.setDownloadUrl(downloadUrlValue);
        task.setTotalSize(totalSize);
        task.setCurrentSize(currentSize);
        task.setProgress(progressValue);
        task.setImgUrl(imgUrlValue);
        // setMd5Value, unlike setMd5, also stores null or empty values, so the stored MD5 is
        // restored exactly.
        task.setMd5Value(md5);
        task.setCheckSum(checkSumValue);
        task.setFilePath(filePathValue);
        // Sets the status without notifying listeners or writing to the table, since the row
        // already holds this value.
        task.setStatusDirect(DownloadStatus.valueOf(statusValue));
        task.setFileSize(Long.valueOf(filzeSizeValue));
        task.setPackageType(PatchType.valueOf(packageTypeValue));
        task.setSource(sourceValue);
        task.setFileOriginalUrl(fileOriginUrlValue);
        task.setFileRelativeUrl(fileRelativeUrlValue);
        task.setDownloadProperty(downloadProperty);

        if (needAddInfoFlag == 1) {
            task.setNeedAddInfo(true);
        } else {
            task.setNeedAddInfo(false);
        }

        if (autoUpdateFlag == 1) {
            task.setAutoUpdate(true);
        } else {
            task.setAutoUpdate(false);
        }

        if (mustUninstallFlag == 1) {
            task.setMustUninstall(true);
        } else {
            task.setMustUninstall(false);
        }

        task.setSignature(signature);
        task.setUpdateType(updateTypeValue);
        task.setExternal(external);
        task.setExpansionInfo(expansionInfoValue);
        // The activity columns are copied into a new bundle under the keys toContentValues reads.
        // A clone of it then replaces the task's default empty bundle.
        Bundle bundle = new Bundle();
        idColumn = c.getColumnIndex("activity_id");
        bundle.putInt("Id", c.getInt(idColumn));
        idColumn = c.getColumnIndex("activity_web_url");
        bundle.putString("WebUrl", c.getString(idColumn));
        idColumn = c.getColumnIndex("activity_style_type");
        bundle.putInt("Type", c.getInt(idColumn));
        idColumn = c.getColumnIndex("activity_status");
        bundle.putInt("Status", c.getInt(idColumn));
        idColumn = c.getColumnIndex("activity_need_report");
        bundle.putInt("IsNeedReport", c.getInt(idColumn));
        task.activityBundle = (Bundle) bundle.clone();
        // totalFullSize has no setter, so it is assigned directly.
        task.totalFullSize = totalFullSizeValue;
        task.setRequestId(requestIdValue);
        task.setRefer(referValue);
        task.setAdId(adId);
        task.setNaturalAdFlag(naturalAdFlag);
        task.setDownloadProperty(downloadProperty);
        return task;
    }

    /**
     * Cached install state; null until getInstallState or loadInstallState runs.
     */
    private UpdateStatus mUpdateStatus;
    /**
     * Filled on first use by ensureDownloadDir.
     */
    private String downloadDir;

    /**
     * One listener per task. createUrlController passes it to each controller it creates, and
     * every callback updates this task's fields.
     */
    private final FileDownloader.Listener downloadListener = new FileDownloader.Listener() {

        // Baseline time and byte count for speed sampling, set when the task object is created and
        // moved forward at each sample.
        private long mLastSampleTime = System.currentTimeMillis();
        private long mLastBytes = currentSize;

        @Override
        public void onProgress(long totalBytes, long downloadedBytes) {
            // A callback with no known total (0 or less) changes nothing except resetting
            // retryIndex.
            if (totalBytes > 0) {
                long now = System.currentTimeMillis();
                long nDeltaTime = now - mLastSampleTime;
                totalSize = totalBytes;
                // A new speed sample is taken at most once per second, or on every callback while
                // no speed is known yet. Bytes per millisecond are computed with integer division
                // and then scaled to bytes per second, and each sample is averaged with the
                // previous speed. Example: 3,000,000 bytes over 1,500 ms gives 2,000, then
                // 2,000,000 B/s; with a previous speed of 1,000,000 the stored speed becomes
                // 1,500,000.
                if (downloadSpeed == 0 || nDeltaTime >= 1000) {
                    // If the clock did not move forward, 1,000 ms is used so the division below
                    // never divides by zero or a negative number.
                    if (nDeltaTime <= 0) {
                        nDeltaTime = 1000;
                    }
                    long nDeltaBytes = downloadedBytes - mLastBytes;
                    // A drop in the downloaded count would give a negative delta; it is clamped to
                    // 0, so such a sample counts as no bytes.
                    if (nDeltaBytes <= 0) {
                        nDeltaBytes = 0;
                    }
                    mLastBytes = downloadedBytes;
                    long nSpeed = nDeltaBytes / nDeltaTime;
                    nSpeed *= 1000;
                    if (downloadSpeed != 0) {
                        nSpeed = (downloadSpeed + nSpeed) / 2;
                    }
                    downloadSpeed = nSpeed;
                    mLastSampleTime = now;
                }
                // The multiplication uses a long (100L), so large byte counts do not overflow int.
                // For example, 250 of 1,000 bytes gives 25.
                progress = (int) (100L * downloadedBytes / totalBytes);
                currentSize = downloadedBytes;
                // Progress is saved before listeners are told, so a listener that reads the table
                // sees the new values.
                saveProgress(AppDownloadTask.this);
                notifyProgress(progress, downloadSpeed);
                NeoStoreLog.debugWithTag("InstallationPackage", "%s progress changed and progress is %s", appName, progress);
            }
            // Any progress resets the fallback position, so a later error starts the fallback URLs
            // again from the first one.
            retryIndex = 0;
        }

        @Override
        public void onStateChanged(int state) {
            // Unknown state codes become STATUS_IDL through statusFromCode.
            status = statusFromCode(state);

            NeoStoreLog.infoWithTag("mPackageName:%s, onStateChange %s download status changed to %s ", packageName, appName, status);

            if (status == DownloadStatus.STATUS_SUCCESS) {
                // On success the row is saved (which zeroes progress), then
                // notifyDownloadStatus(true) passes the task to the installer. The reporting calls
                // below run on a pool thread instead of in this callback.
                saveStatus(AppDownloadTask.this);
                notifyDownloadStatus(true);
                LuckReporter.reportLuckOrActivity(expansionInfo, 2, packageName, activityBundle);

                FixedThreadPool.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("downloaded", appName);
                        Map<String, String> sourceMap = new HashMap<>();
                        sourceMap.put("source", getSource());
                        AnalyticsHelper.trackEventWithValues(AppContext.getApplication(),
                                "downloaded", map);
                        // 上报下载完成
                        ReportHelper.reportDownloadSuccess(extra, appId, updateType, totalSize, getDownloadProperty(), sourceMap);
                        TencentAppTracker.trackDownload(packageName, getExternal());
                        CommonUtils.scanMediaFile(filePath);
                        // 3000 is the result code sent here for a finished download; the failure
                        // paths in this class send 3001.
                        ThirdResultSender.sendDownloadResult(refer, 3000,
                                packageName);
                        AdManagerProxy.onCommonAdDownloadComplete(source, adId, packageName);
                    }
                });
            } else {
                // Every other state is saved to the table and sent to listeners and the event bus.
                setStatusAndNotify(status);
            }

        }

        @Override
        public void onRedirect(String url) {
            redirectUrl = url;
            NeoStoreLog.infoWithTag("InstallationPackage", "mPackageName:%s,all redirect url is %s", packageName, redirectUrl);
        }

        @Override
        public void onError(FileDownloader.DownloadError error, String message) {
            NeoStoreLog.infoWithTag("InstallationPackage", "mPackageName:%s,downloadError code is "
                            + "%s and message is %s ", packageName,
                    error, message);
            // NET_ERROR, FILE_NOT_FOUND and ERROR_DOWNLOAD first try the next fallback URL. If one
            // was started they return at once, skipping the retryIndex reset and the failure
            // reports below. Only when no fallback remains is the task saved as paused.
            switch (error) {
                case NO_CONNECT:
                    // Only a toast is shown; the status is not changed here.
                    ToastUtils.showToast(R.string.no_net_download,
                            Toast.LENGTH_LONG);
                    break;

                case NET_ERROR:
                    if (retryNextUrl()) {
                        return;
                    } else {
                        setStatusAndNotify(DownloadStatus.STATUS_PAUSE);
                    }
                    break;
                case NO_SD_CARD:
                    // Storage errors show a toast and send failure code 3001 but do not change the
                    // status here.
                    ToastUtils.showToast(R.string.download_no_sdcard,
                            Toast.LENGTH_LONG);
                    ThirdResultSender.sendDownloadResult(refer, 3001,
                            packageName);
                    break;
                case SD_CARD_FULL:
                    ToastUtils.showToast(R.string.download_no_space,
                            Toast.LENGTH_LONG);
                    ThirdResultSender.sendDownloadResult(refer, 3001,
                            packageName);
                    break;
                case FILE_NOT_FOUND:
                	if(retryNextUrl()) {
                		return;
                	} else {
                		setStatusAndNotify(DownloadStatus.STATUS_PAUSE);
                	}
                	// Reached only after the task has been paused because no fallback URL
                	// remained.
                	HashMap<String, String> map = new HashMap<String, String>();
                    map.put("download_res_error", appName);
                    AnalyticsHelper.trackEventWithValues(AppContext.getApplication(),
                            "event_download_error", map);
                    ThirdResultSender.sendDownloadResult(refer, 3001,
                            packageName);
                    break;
                case FILE_RANGE_WRONG:
                    // Deletes the partial files and runs start() again, so the download restarts
                    // from an empty file. The failure reports below still run.
                    deleteTempFiles();
                    start();
                    break;
                case ERROR_DOWNLOAD:
                    if(retryNextUrl()) {
                		return;
                	} else {
                		setStatusAndNotify(DownloadStatus.STATUS_PAUSE);
                	}

                    ToastUtils.showToast(R.string.no_net_download,
                            Toast.LENGTH_LONG);
                    break;
                case ERROR_WHEN_DOWNLOADING:
                	// Only sets the flag; status and fallback URLs are left alone.
                	downloadError = true;
                    break;
                default:
                    break;
            }
            
            // Runs for every error not handled by a fallback URL. Both a failure and a pause are
            // reported, and the fallback list starts over next time.
            retryIndex = 0;
            Map<String, String> dataInfo = new HashMap<String, String>();
            dataInfo.put("source", getSource());
            ReportHelper.reportDownloadFailure(extra, appId, updateType, message,
            		dataInfo);
            ReportHelper.reportDownloadPause(appId, updateType);
            BigDataReporter.reportDownloadPause(getDownloadProperty(), updateType, false); //失败的暂停
        }
    };

    public void setFileRelativeUrl(String fileRelativeUrl) {
        // Empty values are ignored, so a missing server field never erases a known fallback path;
        // setFileOriginalUrl below works the same way.
        if (!TextUtils.isEmpty(fileRelativeUrl)) {
            this.fileRelativeUrl = fileRelativeUrl;
        }
    }

    public void setFileOriginalUrl(String fileOriginalUrl) {
        if (!TextUtils.isEmpty(fileOriginalUrl)) {
            this.fileOriginalUrl = fileOriginalUrl;
        }
    }

    void setTotalSize(long size) {
        totalSize = size;
    }

    public void setExpansionInfo(String expansionInfo) {
        this.expansionInfo = expansionInfo;
    }

    public String getExpansionInfo() {
        return this.expansionInfo;
    }

    void updateFromVersion(VersionBean version) {
        // Merges server version info into the task without disturbing a download in progress.
        // Setters called here ignore empty signature, URLs, app name and image, so missing server
        // fields keep the stored values.
        logState("updateInstallPackageInfo(VersionBean)");
        setCheckSum(version.getCheckSum());
        long totalSize = version.getSize();
        // Total size and MD5 are replaced only while isIdle(); a running task just has a zero
        // total filled from version.getSize() below.
        if (isIdle()) {//正在下载过程中，绝不能重置任何总大小和md5
            this.totalSize = version.getTotalSize();
            setMd5(version.getMd5());
        }
        setTotalSizeIfZero(totalSize);
        setSignature(version.getSignature());
        setFileRelativeUrl(version.getFileRelativeUrl());
        setFileOriginalUrl(version.getDownloadUrl());
        // Extra, source, ad id and external are replaced when the task is idle, or when both ad
        // ids are non-null and differ. External is replaced only when the version's external flag
        // is not 0.
        if (isIdle() || (version.getAdId() != null && adId != null && !TextUtils.equals(version.getAdId(), adId))) {
            setExtra(version.getExtra());
            setSource(version.getSource());
            adId = version.getAdId();
            if (version.getExternalFlag() != 0) {
                setExternal(version.getExternalValue());
            }
        }
        // For the default source the current download URL stays, and the server URL only goes into
        // fileOriginalUrl through the line above.
        if (!TextUtils.equals(version.getSource(), "nubiaStore")) {
            //非默认渠道的下载任务，直接使用接口返回的下载链接
            setDownloadUrl(version.getDownloadUrl());
        }
        setAppName(version.getAppName());
        // Any exception while reading the image URL, such as a null image object, is caught and
        // the old image URL is kept.
        try {
            setImgUrl(version.getImage().getUrl());
        }catch (Exception e){

        }
        if (version.getExpansionBean() != null) {
            setExpansionInfo(String.valueOf(version.getExpansionBean().getId()));
        }
        // A signature type of 0 counts as not supplied, so the previous value is kept.
        if (version.getSignatureType() != 0) {
            setSignatureType(version.getSignatureType());
        }
        // Activity fields overwrite the matching bundle keys; with no activity the bundle is left
        // as it was.
        if (version.getActivity() != null) {
            activityBundle.putInt("Id", version.getActivity().getId());
            activityBundle.putString("WebUrl", version.getActivity().getWebUrl());
            activityBundle.putInt("Type", version.getActivity().getType());
            activityBundle.putInt("Status", version.getActivity().getStatus());
            activityBundle.putInt("IsNeedReport", version.getActivity().isNeedReport());
        }
        setNaturalAdFlag(version.getNaturalAdFlag());
        setDownloadProperty(version.getDownloadProperty());

    }

    /**
     * Listeners run on the thread that delivered the progress, while the set's lock is held.
     */
    private void notifyProgress(int progress, long downloadSpeed) {
        synchronized (listeners) {
            for (TaskListener l : listeners) {
                l.onProgress(progress, downloadSpeed);
            }
        }
    }

    /**
     * For example, package "com.example.app" with version 12 gives dir/com.example.app_12.apk for
     * the default source and dir/com.example.app_12_abc.apk for source "abc". Each source
     * therefore keeps its own file.
     */
    public String getApkPath() {
        ensureDownloadDir();
        if (TextUtils.equals(getSource(), "nubiaStore")) {
            return downloadDir + "/" + packageName + "_" + versionCode
                    + ".apk";
        } else {
            return downloadDir + "/" + packageName + "_" + versionCode + "_"
                    + getSource() + ".apk";
        }
    }

    /**
     * Uses the same naming as getApkPath but ends in ".patch", so a patch and a full package of
     * the same version have different files.
     */
    public String getPatchPath() {
        ensureDownloadDir();
        if (TextUtils.equals(getSource(), "nubiaStore")) {
            return downloadDir + "/" + packageName + "_" + versionCode
                    + ".patch";
        } else {
            return downloadDir + "/" + packageName + "_" + versionCode + "_"
                    + getSource() + ".patch";
        }
    }

    /**
     * The directory is looked up once per task, on first use, and then reused.
     */
    private void ensureDownloadDir() {
        if (TextUtils.isEmpty(downloadDir)) {
            downloadDir = FileUtils.getCacheDirectory(
                    AppContext.getApplication(), "nubiaStore/apk");
        }
    }

    public DownloadStatus getStatus() {
        return status;
    }

    /**
     * Covers a finished download and the two install phases that follow it.
     */
    public boolean isDownloaded() {
        return (status == DownloadStatus.STATUS_SUCCESS
                || status == DownloadStatus.STATUS_IN_INSTALLTION
                || status == DownloadStatus.STATUS_INSTALL_FINISH);
    }

    public boolean isDownloading() {
        // Only the three states in which the downloader is waiting, connecting or receiving data.
        return (status == DownloadStatus.STATUS_WAITING
                || status == DownloadStatus.STATUS_CONNECT
                || status == DownloadStatus.STATUS_DOWNLOADING);
    }

    public boolean isInstalling() {
        // Same as isDownloading, plus STATUS_IN_INSTALLTION.
        return (status == DownloadStatus.STATUS_WAITING
                || status == DownloadStatus.STATUS_CONNECT
                || status == DownloadStatus.STATUS_DOWNLOADING || status == DownloadStatus.STATUS_IN_INSTALLTION);
    }

    public boolean isActive() {
        // Anything not idle, finished, installed or discarded: download states, pause, install in
        // progress and appointment.
        return (status == DownloadStatus.STATUS_WAITING
                || status == DownloadStatus.STATUS_CONNECT
                || status == DownloadStatus.STATUS_DOWNLOADING
                || status == DownloadStatus.STATUS_PAUSE || status == DownloadStatus.STATUS_IN_INSTALLTION || status == DownloadStatus.STATUS_APPOINT);
    }

    public boolean isRunning() {
        // Like isDownloading but also counts an appointment; pause is not included.
        return (status == DownloadStatus.STATUS_WAITING
                || status == DownloadStatus.STATUS_CONNECT
                || status == DownloadStatus.STATUS_DOWNLOADING || status == DownloadStatus.STATUS_APPOINT);
    }

    public boolean isPausable() {
        // Also counts an idle task that already has bytes, that is, one reloaded or reset with
        // currentSize above 0.
        return (status == DownloadStatus.STATUS_WAITING
                || status == DownloadStatus.STATUS_CONNECT
                || status == DownloadStatus.STATUS_DOWNLOADING || status == DownloadStatus.STATUS_APPOINT
                || status == DownloadStatus.STATUS_PAUSE || (status == DownloadStatus.STATUS_IDL && currentSize > 0));
    }

    /**
     * 任务是否尚未开始下载，或已丢弃，或已完成但本地文件已不存在
     */
    public boolean isIdle() {
        // hasLocalFile checks both the APK and patch paths. An idle task with partial data is not
        // idle here, which is also how isPausable separates the two.
        return status == DownloadStatus.STATUS_DISCARD
                || (status == DownloadStatus.STATUS_IDL && currentSize == 0)
                || (status == DownloadStatus.STATUS_SUCCESS && !hasLocalFile());
    }

    public UpdateStatus loadInstallState() {
        // Always queries the package state again and replaces the cached value.
        mUpdateStatus = PackageUtils.getInstallStatus(packageName,
                versionCode, signatureType, signature);
        return mUpdateStatus;
    }

    public UpdateStatus getInstallState() {
        // The first call caches the state; later installs or removals are only seen after
        // loadInstallState runs again.
        if (mUpdateStatus == null) {
            mUpdateStatus = loadInstallState();
        }
        return mUpdateStatus;
    }

    public boolean isNeedGetDownloadUrl() {
        // Side effect: a patch task whose app is not installed becomes a whole-package task. Its
        // temp files are deleted and reset() clears the URL, id and progress. The result is true
        // only when needAddInfo is set and no URL is held.
        if (getInstallState() == UpdateStatus.STATUS_NO_INSTALLED
                && packageType == PatchType.BSDIFF_PACKAGE) {
            deleteTempFiles();
            packageType = PatchType.WHOLE_PACKAGE;
            reset();
        }

        boolean isNeed = needAddInfo && isUrlEmpty(downloadUrl);
        NeoStoreLog.infoWithTag("InstallationPackage",
                "isNeedGetDownloadUrl is:%s", isNeed);

        return isNeed;
    }

    public void startAppoint() {
        // Status goes to STATUS_APPOINT without a row update, then the full record is inserted.
        setStatusNotify(DownloadStatus.STATUS_APPOINT, false);
        insertRecord(this) ;
    }

    public void cancel() {
        // The flag stops a pending URL response from starting the download. Network requests
        // tagged with toString() are cancelled only while no URL is held.
        cancelled = true;
        if (isUrlEmpty(downloadUrl)) {
            VolleyClient.getInstance().getRequestQueue().cancelAll(toString());
        }
        deleteTempFiles();
        deleteRecord(this);
        // Checked after the row is deleted but before reset(), so the status in effect when cancel
        // was called decides whether a cancel is reported.
        if (isPausable()) {
            ReportHelper.reportDownloadCancel(appId, updateType);
        }
        reset();
    }

    public void discard() {
        // Listeners are told about STATUS_DISCARD, but the table is not updated here.
        // createController finds the controller for the current file and URL, or creates one, and
        // then discards it.
        setStatusNotify(DownloadStatus.STATUS_DISCARD, false);

        createController().discard();
    }

    public void reset() {
        // Clears only id, progress, current size, auto-update, status and URL. Package, version,
        // sizes, file path and fallback URLs are kept.
        id = -1;
        progress = 0;
        currentSize = 0;
        autoUpdate = false;
        status = DownloadStatus.STATUS_IDL;

        downloadUrl = "";
    }

    public boolean hasLocalFile() {
        // Both paths are checked whatever the package type, so a leftover file of either kind
        // counts.
        return new File(getApkPath()).exists()
                || new File(getPatchPath()).exists();
    }

    private void updateFileUrlFromDb() {
        // Only for an app that needs updating: reads the update-table row for this package and
        // version on a new cached thread pool. The full-package URL, size, MD5 and checksum are
        // always refreshed. If several rows match, the last one wins. onPostExecute runs on the
        // main thread; other install states go straight to ensureUrlAndStart.
        NeoStoreLog.infoWithTag("InstallationPackage",
                "updateFileUrl app status = %s ", getInstallState());
        if (getInstallState() == UpdateStatus.STATUS_NEED_UPDATE) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {

                    Cursor cursor = null;
                    try {
                        String selection = "package_name =? and "
                                + "version_code =?";
                        String[] selectionArgs = new String[]{packageName,
                                String.valueOf(versionCode)};

                        cursor = AppContext
                                .getApplication()
                                .getContentResolver()
                                .query(Uri
                                        .parse("content://cn.dradaria.wear/updatesofts"),
                                        null, selection, selectionArgs, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                int columnIndex = cursor
                                        .getColumnIndex("package_type");
                                int type = cursor.getInt(columnIndex);

                                columnIndex = cursor
                                        .getColumnIndex("patch_url");
                                String pathDownloadUrl = cursor
                                        .getString(columnIndex);

                                columnIndex = cursor
                                        .getColumnIndex("apk_url");
                                String apkDownloadUrl = cursor
                                        .getString(columnIndex);

                                NeoStoreLog
                                        .infoWithTag("InstallationPackage",
                                                "mPackageName:%s,updateFileUrl type = %s  pathDownloadUrl = %s apkDownloadUrl= %s",
                                                packageName,
                                                type, pathDownloadUrl, apkDownloadUrl);

                                // Always set to the APK URL, so ensureUrlAndStart can fall back to
                                // the full package when the chosen URL is empty.
                                fileOriginalUrl = apkDownloadUrl;

                                columnIndex = cursor
                                        .getColumnIndex("file_size");
                                totalFullSize = cursor.getLong(columnIndex);

                                columnIndex = cursor
                                        .getColumnIndex("package_md5");
                                md5 = cursor.getString(columnIndex);

                                columnIndex = cursor
                                        .getColumnIndex("check_sum");
                                checkSum = cursor.getString(columnIndex);

                                // Type 1 means a patch: the patch URL and patch size are used. Any
                                // other value uses the APK URL and keeps the current total size.
                                if (type == 1) {
                                    columnIndex = cursor
                                            .getColumnIndex("file_patch_size");
                                    long sizePatch = cursor
                                            .getLong(columnIndex);

                                    downloadUrl = pathDownloadUrl;
                                    totalSize = sizePatch;
                                    setPackageType(PatchType.BSDIFF_PACKAGE);
                                } else {
                                    downloadUrl = apkDownloadUrl;
                                    setPackageType(PatchType.WHOLE_PACKAGE);
                                }

                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                    ensureUrlAndStart();
                }

            }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{});
        } else {
            ensureUrlAndStart();
        }
    }

    private void requestAppInfo() {
        // Used when start() has neither an app id nor a URL. Status shows STATUS_CONNECT without a
        // row update, and the app info is requested by package name.
        logState("updateAppInfo()");

        cancelled = false;

        setStatusNotify(DownloadStatus.STATUS_CONNECT, false);

        ApiCallback apiCallback = new ApiCallback() {

            @Override
            public void onSuccess(Object result, String tag) {
                // No result means the app is gone: the task leaves the manager and the table, and
                // failure code 3001 is sent.
                if (result == null) {
                    ToastUtils.showToastText(AppContext.getResources().getString(
                            R.string.no_resources, appName), Toast.LENGTH_LONG);
                    DownloadManager.getInstance().removeTask(
                            AppDownloadTask.this);
                    deleteRecord(AppDownloadTask.this);
                    ThirdResultSender.sendDownloadResult(refer, 3001,
                            packageName);
                } else {
                    // A non-null result is cast to ModuleInfo; a result of any other type throws
                    // here.
                    VersionBean version = ((ModuleInfo) result).getInfo()
                            .getAppInfo().getVersion();
                    appId = version.getAppId();
                    setVersionName(version.getVersionName());
                    setVersionCode(version.getVersionCode());
                    totalSize = version.getSize();
                    updateFromVersion(version);
                    // The manager may already cache another task for the same version, package and
                    // source. Its listeners are moved to this task and its own set is cleared
                    // while its lock is held.
                    AppDownloadTask task = DownloadManager.getInstance()
                            .getTask(versionCode, packageName, getSource());// 把之前的task的listeners先去除，然后放到新的task中
                    if (task != null && task != AppDownloadTask.this) {
                        synchronized (task.listeners) {
                            for (TaskListener l : task.listeners) {
                                addListener(l);
                            }
                            task.listeners.clear();
                        }

                    }
                    DownloadManager.getInstance().replaceCachedTask(
                            AppDownloadTask.this);// 放到缓存中
                    // Runs start() again with the new app id. As long as the version gave a
                    // non-zero id, start() does not come back to this method.
                    start();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("start_download", refer);
                    AnalyticsHelper.trackEventWithValues(AppContext.getApplication(),
                            "third_download_manager", map);
                }
            }

            @Override
            public void onError(AppException error, String tag) {
                // On a failed request the task is saved as STATUS_APPOINT.
                setStatusNotify(DownloadStatus.STATUS_APPOINT, true);
            }
        };
        AppStoreModel.getInstance().getHelper()
                .requestAppInfoByPackage(packageName, apiCallback,
                        "");
    }

    private void ensureUrlAndStart() {
        // Falls back to the full-package URL first and asks the server only if that is empty too.
        // Otherwise it starts the download and inserts the record.
        logState("ensureUrlStart()");

        if (isUrlEmpty(downloadUrl)) {
            downloadUrl = fileOriginalUrl;
        }

        if (isUrlEmpty(downloadUrl)) {
            requestDownloadUrl();
        } else {
            startController();
            insertRecord(this);
        }
    }

    private void requestDownloadUrl() {
        // Status shows STATUS_CONNECT and cancelled is cleared before the request, so a later
        // cancel() or pause() can still stop the response from starting the download.
        logState("getDownloadUrl()");

        cancelled = false;
        setStatusNotify(DownloadStatus.STATUS_CONNECT, false);

        BackgroundThread thread = new BackgroundThread(new Runnable() {
            @Override
            public void run() {
                // If the package table has a row for this package, updateType becomes 0 and its
                // checksum and version code are sent. Otherwise 1, an empty checksum and version 0
                // are sent.
                updateType = 1;

                String selection = "package_name =?";
                String[] selectionArgs = new String[]{packageName};

                Cursor cursor = AppContext
                        .getApplication()
                        .getContentResolver()
                        .query(Uri.parse("content://cn.dradaria.wear/package"), null,
                                selection, selectionArgs, null);

                String checksum = "";
                int versionCode = 0;
                if (cursor != null && cursor.moveToFirst()) {
                    checksum = cursor.getString(cursor
                            .getColumnIndexOrThrow("check_sum"));
                    versionCode = cursor.getInt(cursor
                            .getColumnIndexOrThrow("version_code"));
                    updateType = 0;
                }

                if (cursor != null) {
                    cursor.close();
                }

                // The request is tagged with toString(), the same tag cancel() and pause() use to
                // drop pending requests.
                RequestProxy.getInstance().requestSoftDownloadUrl(appId, versionCode, checksum, updateType, 0, 0, new ApiCallback() {

                    @Override
                    public void onError(AppException error, String tag) {
                        // A failed request removes the task from the manager and sets it idle
                        // without a row update.
                        ToastUtils.showToast(R.string.connect_failed,
                                Toast.LENGTH_LONG);
                        DownloadManager.getInstance().removeTask(
                                AppDownloadTask.this);
                        setStatusNotify(DownloadStatus.STATUS_IDL, false);

                        HashMap<String, String> map = new HashMap<String, String>();
                        String tmpString = appName;
                        if (error != null) {
                            tmpString = appName + "exception "
                                    + error.getMessage();
                        }

                        map.put("download_connect_error", tmpString);
                        AnalyticsHelper.trackEventWithValues(
                                AppContext.getApplication(),
                                "event_download_error", map);
                    }

                    @Override
                    public void onSuccess(Object result, String tag) {
                        // URL, MD5, checksum, package type (1 means patch) and signature are
                        // replaced even if the task was cancelled meanwhile. The download starts
                        // only when not cancelled and the URL is not empty, after restoreTask has
                        // put the task back in the manager.
                        if (result != null) {
                            DownloadUrl durl = (DownloadUrl) result;
                            downloadUrl = durl.getDownloadUrl();
                            fileOriginalUrl = durl.getFileOriginalUrl();
                            md5 = durl.getMd5();
                            checkSum = durl.getCheckSum();
                            packageType = durl.getPackageType() == 1 ? PatchType.BSDIFF_PACKAGE
                                    : PatchType.WHOLE_PACKAGE;
                            signature = durl.getSignature();
                            if (!cancelled && !TextUtils.isEmpty(downloadUrl)) {
                                DownloadManager.getInstance().restoreTask(
                                        AppDownloadTask.this);
                                startController();
                                insertRecord(AppDownloadTask.this);
                            }
                        }
                    }

                }, toString());
            }
        });

        thread.start();
    }

    public void notifyStatus(boolean installing, boolean notify,
                             boolean isAutoUpdate) {
        // Passes the flags to the task's single installer object.
        getStatusNotifier().install(installing, notify, isAutoUpdate);
    }

    TaskInstaller getStatusNotifier() {

        // Created on first call and reused, so all install notices for this task go through one
        // object.
        if (statusNotifier == null) {
            statusNotifier = new TaskInstaller(this);
        }
        return statusNotifier;
    }

    public void setStatusNotify(DownloadStatus newStatus, boolean saveToDb) {
        // The status is set first, so listeners and event-bus subscribers read the new value
        // through getStatus(). Listeners are called while the set's lock is held.
        status = newStatus;
        synchronized (listeners) {
            for (TaskListener l : listeners) {
                l.onTaskChanged(newStatus);
            }
        }
        // Subscribers get this task under the "download_state_changed" tag for every status change
        // made through this method.
        EventBus.getDefault().post(this,
                "download_state_changed");
        if (saveToDb) {
            saveStatus(this);
        }

    }

    void setStatusAndNotify(DownloadStatus newStatus) {
        // Same as setStatusNotify but always writes the full record to the table.
        setStatusNotify(newStatus, true);

    }

    private void logState(String step) {
        // Logs the step name with all three URLs and the needAddInfo flag.
        NeoStoreLog.infoWithTag("InstallationPackage",
                "\u3010%s\u3011:mPackageName = %s,mFileUrl = %s mFileOriginalUrl = %s mFileRelativeUrl = %s mNeedAddInfoForUrl = %s ",
                step, packageName, downloadUrl, fileOriginalUrl, fileRelativeUrl, needAddInfo);
    }

    public void prepareFilePath() {
        // Must run before createController, because controllers are found and created by file
        // path; startController calls it first.
        ensureDownloadDir();
        filePath = packageType == PatchType.WHOLE_PACKAGE ? getApkPath()
                : getPatchPath();
    }

    /**
     * Only written through setReplace.
     */
    private boolean replace;

    /**
     * Position in the fallback URL list. It is reset to 0 by any progress callback and by every
     * error not handled by a fallback.
     */
    private int retryIndex;

    private FileDownloader.Controller createController() {
        // Uses the current downloadUrl; fallback attempts call createUrlController directly with
        // their own URL.
        NeoStoreLog.infoWithTag("InstallationPackage", "mPackageName:%s,ensureController:url is mFileUrl", packageName);
        return createUrlController(downloadUrl);
    }

    FileDownloader.Controller createUrlController(
            String url) {
        NeoStoreLog.infoWithTag("InstallationPackage", "mPackageName:%s,ensureController:url is %s", packageName, url);

        // Reuses a controller registered for this file path and URL, or registers one with this
        // task's listener. Each call pushes the current total size and auto-update flag to the
        // controller.
        FileDownloader.Controller controller = RequestProxy.getInstance()
                .getRequestQueue()
                .findController(filePath, url);
        if (controller == null) {
            controller = RequestProxy.getInstance()
                    .getRequestQueue()
                    .addController(filePath, url, totalSize, downloadListener);
        }
        controller.setSize(totalSize);
        controller.setAutoUpdate(isAutoUpdate());
        return controller;
    }

    // 依次尝试备用下载地址，没有可用地址时返回false
    private boolean retryNextUrl() {
        if (!TextUtils.isEmpty(fileRelativeUrl)) {
            String url;
            if (fileRelativeUrl.startsWith("http://")) {
                if (retryIndex >= 1) {
                    return false;
                }
                NeoStoreLog.infoWithTag("InstallationPackage", "mPackageName:%s,ensureController:url is mFileRelativeUrl", packageName);
                url = fileRelativeUrl;
            } else {
            	List<String> urls = ModelDelegate.getInstance().getCdnList();
            	int count = urls.size();
            	if (retryIndex >= count) {
                    return false;
                }
                url = urls.get(retryIndex) + fileRelativeUrl;
                NeoStoreLog.infoWithTag("InstallationPackage", "mPackageName:%s,ensureController:url is fileRetryUrl" + packageName);
            }
            createUrlController(url).start();
            retryIndex = retryIndex + 1;
            return true;
        }
        return false;
    }

    private void startController() {
        // Prepares the file path, starts the controller for the current URL, then reports the
        // start as either a continued download or a new one.
        logState("startController()");

        prepareFilePath();

        createController().start();

        NeoStoreLog
                .infoWithTag("InstallationPackage",
                        "mPackageName:%s,startController report mId = %s and  mHasDownloaded = %s and mStartInAppoint = %s",
                        packageName, id, startInAppoint, hasDownloaded);
        NeoStoreLog.debugWithTag("InstallationPackage", "mPackageName:"+packageName+",startController, current size:" + getCurrentSize() +", source:"+getSource());

        // 这一次到底是不是属于续传的行为
        if (id != -1 && (!startInAppoint)
                && !(hasDownloaded && getCurrentSize() == 0)) {
            // Counted as a continuation when the task has a stored row id, was not started from an
            // appointment, and is not a previous completion (hasDownloaded) now at 0 bytes.
            ReportHelper.reportDownloadContinue(appId, updateType);
            BigDataReporter.reportDownloadStatus(getDownloadProperty(), updateType, true);
        } else {
        	// For a new start, updateType is taken again from the install state, and both flags
        	// are cleared so the next start can count as a continuation.
        	updateType = getInstallState() == UpdateStatus.STATUS_NEED_UPDATE ? 0 : 1;//重新赋值
            ReportHelper.reportDownloadAction(extra, appId, updateType);
            BigDataReporter.reportDownloadAction(getDownloadProperty(), updateType, source);
            AdManagerProxy.onCommonAdDownloadStart(source, adId, packageName, getDownloadProperty());
            startInAppoint = false;
            hasDownloaded = false;
        }
        TencentAppTracker.trackClick(packageName, 900,
                getExternal());
    }

    public void start() {
        logState("start()");
        // Set without notifying listeners or writing the row; later steps announce STATUS_CONNECT
        // or the downloader's own states.
        status = DownloadStatus.STATUS_WAITING;

        // Branches in order: fetch app info, fetch a fresh URL, look up stored update URLs, or
        // start at once when a URL is already held. Only the last branch inserts the record here;
        // the others insert it later, once they have a URL and start.
        if (appId == 0 && isUrlEmpty(downloadUrl)) {
            requestAppInfo();
            return;
        }

        if (isNeedGetDownloadUrl()) {
            // 需要获取最新的downloadurl
            requestDownloadUrl();
        } else {
        	if (isUrlEmpty(downloadUrl)) {
        		updateFileUrlFromDb();
            } else {
            	startController();
                insertRecord(this);
            }
        }
    }

    public void pause(boolean paused) {

        // A download has begun only when both a file path and a URL exist; then its controller is
        // paused. Otherwise pending app-info or URL requests are dropped and cancelled stops a
        // late response from starting.
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(downloadUrl)) {
            //the task has started
            //暂停仅对于暂停正在下载的任务
            createController().pause();

        } else {
            cancelled = true;
            VolleyClient.getInstance().getRequestQueue().cancelAll(toString());
        }

        // The pause is always saved and reported, whichever branch ran above.
        setStatusAndNotify(DownloadStatus.STATUS_PAUSE);
        ReportHelper.reportDownloadPause(appId, updateType);
        BigDataReporter.reportDownloadPause(getDownloadProperty(), updateType, paused);
    }

    private void deleteTempFiles() {
        // Skipped while the task is being installed. An empty filePath means prepareFilePath never
        // ran, so there is nothing to delete.
        if (!TextUtils.isEmpty(filePath)
                && status != DownloadStatus.STATUS_IN_INSTALLTION) {
            deleteFile(filePath);
            deleteFile(filePath + ".tmp");
        }
    }

    private DownloadStatus statusFromCode(int code) {
        // Maps downloader codes 0 to 7 to statuses in order; any other code becomes STATUS_IDL.
        DownloadStatus status = DownloadStatus.STATUS_IDL;
        switch (code) {
            case 0:
                status = DownloadStatus.STATUS_IDL;
                break;
            case 1:
                status = DownloadStatus.STATUS_WAITING;
                break;
            case 2:
                status = DownloadStatus.STATUS_CONNECT;
                break;
            case 3:
                status = DownloadStatus.STATUS_DOWNLOADING;
                break;
            case 4:
                status = DownloadStatus.STATUS_PAUSE;
                break;
            case 5:
                status = DownloadStatus.STATUS_SUCCESS;
                break;
            case 6:
                status = DownloadStatus.STATUS_DISCARD;
                break;
            case 7:
                status = DownloadStatus.STATUS_APPOINT;
                break;
        }

        return status;
    }

    private void deleteFile(String filePath) {
        // The result of delete() is ignored, so a missing file is not an error.
        File file = new File(filePath);
        file.delete();
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        // Empty values are ignored, so the previous image URL is kept.
        if (!TextUtils.isEmpty(imgUrl)) {
            this.imgUrl = imgUrl;
        }
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        if (!TextUtils.isEmpty(appName)) {
            this.appName = appName;
        }
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getTotalFullSize() {
        return totalFullSize;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        // Empty values are ignored; fromCursor uses setMd5Value when it has to store the value
        // exactly.
        if (!TextUtils.isEmpty(md5)) {
            this.md5 = md5;
        }
    }

    public void setMd5Value(String md5Value) {
        md5 = md5Value;
    }

    public String getCheckSumValue() {
        return checkSum;
    }

    public void setCheckSum(String md5Value) {
        // Stores the value as given, including null or empty.
        checkSum = md5Value;
    }

    public PatchType getPackageType() {
        return packageType;
    }

    public void setPackageType(PatchType packageType) {
        this.packageType = packageType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    /** The download replaces the installed package (app type "replace"). */
    public void setReplace(boolean replace) {
        this.replace = replace;
    }

    public void setAutoUpdate(boolean b) {
        autoUpdate = b;
    }

    public void setStatusDirect(DownloadStatus stat) {
        // Changes the status without notifying listeners or writing the row.
        status = stat;
    }

    public void setTotalSizeIfZero(long size) {
        // Fills the total only while it is unknown (0); a known size is never overwritten here.
        if (totalSize == 0) {
            totalSize = size;
        }
    }

    public ContentValues toProgressValues() {
        // Holds only the columns that change during a transfer; saveProgress writes it on every
        // progress callback.
        ContentValues values = new ContentValues();
        values.put("progress", progress);
        values.put("current_size", currentSize);
        values.put("total_size", totalSize);
        return values;
    }

    public ContentValues toContentValues() {
        // Keys match the columns that fromCursor reads back. Status and package type are stored as
        // enum names, and flags as 1 or 0.
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("app_name", appName);
        values.put("version_code", versionCode);
        values.put("version_name", versionName);
        values.put("package_name", packageName);
        values.put("MD5", md5);
        values.put("check_sum", checkSum);
        values.put("package_type", packageType.name());
        values.put("download_url", downloadUrl);
        values.put("progress", progress);
        values.put("file_path", filePath);
        values.put("extra", extra);
        values.put("img_url", imgUrl);
        values.put("status", status.name());
        values.put("total_size", totalSize);
        values.put("current_size", currentSize);
        // Current time in milliseconds; fromCursor reads this column back as the file size.
        values.put("update_time", String.valueOf(System.currentTimeMillis()));
        values.put("signature", signature);
        values.put("source", getSource());
        values.put("file_origin_url", fileOriginalUrl);
        values.put("file_relative_url", fileRelativeUrl);
        if (needAddInfo) {
            values.put("need_add_info", 1);
        } else {
            values.put("need_add_info", 0);
        }

        if (autoUpdate) {
            values.put("is_auto_update", 1);
        } else {
            values.put("is_auto_update", 0);
        }

        if (mustUninstall) {
        	values.put("is_must_uninstall", 1);
        } else {
        	values.put("is_must_uninstall", 0);
        }
        values.put("is_update", updateType);
        values.put("external", getExternal());
        values.put("expansion_info", expansionInfo);
        values.put("total_full_size", totalFullSize);
        values.put("refer", refer);
        values.put("request_id", getRequestId());
        values.put("adId", adId);
        // Bundle.getInt gives 0 and getString gives null for a missing key, so a task without
        // activity data stores zeros and null.
        values.put("activity_id",
                activityBundle.getInt("Id"));
        values.put("activity_web_url",
                activityBundle.getString("WebUrl"));
        values.put("activity_style_type",
                activityBundle.getInt("Type"));
        values.put("activity_status",
                activityBundle.getInt("Status"));
        values.put("activity_need_report",
                activityBundle.getInt("IsNeedReport"));
        values.put("natural_ad_flag",
                naturalAdFlag);
        // Stores extra when the property is empty, as getDownloadProperty does.
        values.put("download_property", getDownloadProperty());
        return values;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setSignature(String signature) {
        // Empty values are ignored; the URL response in requestDownloadUrl assigns the field
        // directly and can store any value.
        if (!TextUtils.isEmpty(signature)) {
            this.signature = signature;
        }
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void notifyDownloadStatus(boolean isArouse) {
        // Always asks the installer to notify, with the task's own auto-update flag.
        notifyStatus(isArouse, true, isAutoUpdate());
    }

    public String getFileOriginalUrl() {
        return fileOriginalUrl;
    }

    public void setNeedAddInfo(boolean needAddInfo) {
        this.needAddInfo = needAddInfo;
    }

    public boolean isDownloadError() {
        return downloadError;
    }

    public void setDownloadError(boolean downloadError) {
        this.downloadError = downloadError;
    }

    public void setHasDownloaded(boolean hasDownloaded) {
        // Read by startController; true at 0 current bytes makes the next start count as a new
        // download.
        this.hasDownloaded = hasDownloaded;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public Bundle getActivityBundle() {
        return activityBundle;
    }

    public void setSignatureType(int signatureType) {
        this.signatureType = signatureType;
    }

}
