/*
 * Connects the repository interface to cloud storage: it pulls and pushes health, sport, sleep and
 * heart-rate records through SysDataManager, and moves sport trace files as zip archives through
 * FileAttachManager. Each pull query asks for one numeric record type (101 health, 102 sport, 103
 * sleep, 104 heart rate) over a compact date range, parses each item's JSON content and keeps only
 * items with a non-empty user id. Each record push wraps its list in one DataTypeList of that
 * type, keyed by ten-digit second ids, and reports back through PushCallback. Trace upload and
 * download share the temp trace folder under the app files directory. Many interface methods have
 * empty bodies or return null or false.
 */
package cn.dradaria.fitapp.home.detail.remote;

import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.cloud.account.FileAttachManager;
import cn.dradaria.fitapp.cloud.account.SysDataManager;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model.DataTypeList;
import cn.dradaria.fitapp.cloud.model.FileUploadData;
import cn.dradaria.fitapp.cloud.model.HealthDataItem;
import cn.dradaria.fitapp.cloud.model.HeartRateReportData;
import cn.dradaria.fitapp.cloud.model.HeartRateStats;
import cn.dradaria.fitapp.cloud.model.SleepCloudData;
import cn.dradaria.fitapp.cloud.model.SleepSegment;
import cn.dradaria.fitapp.cloud.model.SportCloudData;
import cn.dradaria.fitapp.cloud.model.SportReportData;
import cn.dradaria.fitapp.home.data.HealthData;
import cn.dradaria.fitapp.home.data.HeartRateDailyData;
import cn.dradaria.fitapp.home.data.HeartRateData;
import cn.dradaria.fitapp.home.data.HeartRateHourData;
import cn.dradaria.fitapp.home.data.HeartRateMonthData;
import cn.dradaria.fitapp.home.data.HeartRateWeekData;
import cn.dradaria.fitapp.home.data.HeartRateYearData;
import cn.dradaria.fitapp.home.data.SleepData;
import cn.dradaria.fitapp.home.data.SleepDailyData;
import cn.dradaria.fitapp.home.data.SleepDailyReportData;
import cn.dradaria.fitapp.home.data.SleepMonthData;
import cn.dradaria.fitapp.home.data.SleepWeekData;
import cn.dradaria.fitapp.home.data.SportData;
import cn.dradaria.fitapp.home.data.SportDailyData;
import cn.dradaria.fitapp.home.data.SportMonthData;
import cn.dradaria.fitapp.home.data.SportRecord;
import cn.dradaria.fitapp.home.data.SportWeekData;
import cn.dradaria.fitapp.home.data.SportYearData;
import cn.dradaria.fitapp.home.detail.chart.HeartRateHourDataConverter;
import cn.dradaria.fitapp.home.detail.chart.TaskExecutors;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.home.settings.music.MusicListResult;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.MusicLiveData;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.SingleLiveEvent;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.TimeUtils;
import cn.dradaria.fitapp.utils.ZipUtil;
import cn.dradaria.fitapp.wifidirect.connection.ChecksumUtils;
import cn.dradaria.fitapp.wifidirect.connection.FileUtils;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;
import cn.dradaria.fitapp.wifidirect.pack.AppInfo;
import cn.dradaria.fitapp.wifidirect.pack.DialInfo;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;
import cn.dradaria.fitapp.wifidirect.pack.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built only through getInstance, since the constructor is private; one object serves all callers
 * until disconnect clears it.
 */
public class RemoteDataSource implements SportDataRepository {

    /**
     * Created lazily by getInstance and set back to null by disconnect, so the next getInstance
     * call after a disconnect builds a new object with new clients.
     */
    private static RemoteDataSource instance;

    /**
     * Handles every record pull, push and period report call; created once per instance in the
     * constructor.
     */
    private final SysDataManager dataClient;
    /**
     * Carries the trace archive uploads and downloads; like dataClient, it lives as long as this
     * instance.
     */
    private final FileAttachManager fileClient;

    /**
     * Supplies the IO executor used for trace transfers and the pool executor used by several push
     * methods.
     */
    private TaskExecutors executors;

    private RemoteDataSource(TaskExecutors executors) {
        this.executors = executors;
        this.dataClient = new SysDataManager();
        this.fileClient = new FileAttachManager();
    }

    /**
     * The executors argument matters only on the call that creates the instance; later calls
     * return the existing object and ignore whatever executors they pass in.
     */
    public static RemoteDataSource getInstance(TaskExecutors executors) {
        if (instance == null) {
            synchronized (RemoteDataSource.class) {
                if (instance == null) {
                    instance = new RemoteDataSource(executors);
                }
            }
        }

        return instance;
    }

    /**
     * Returns null, so a caller that reads connection state from this source gets no LiveData to
     * observe.
     */
    @Override
    public MusicLiveData<SocketState> getConnectionState() {
        return null;
    }

    /**
     * Always reports not connected; isSyncing below likewise always reports false.
     */
    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void disconnect() {
        // Only drops the static reference; this object and any transfers already started keep
        // running, and the next getInstance builds a fresh one.
        instance = null;
    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean isSyncing() {
        return false;
    }

    @Override
    public void loadSportTraceData(List<SportData> data, ResultCallback callback) {

        // Work runs on the IO executor. With an empty list the task returns before any callback,
        // so the caller hears neither success nor error. With a non-empty list the wrapped
        // callback fires once per distinct fid download, not once for the whole list.
        executors.getIoExecutor().execute(() -> {
            //download file from cloud
            LogUtils.info("StateRemoteDataSource","loadSportTraceData info size = " + data.size());
            if (data.size() == 0) {
                return;
            }
            if (data.size() > 0) {
                LogUtils.info("StateRemoteDataSource","loadSportTraceData data size : " + data.size());
                downloadSportTraceFiles(data, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        LogUtils.info("StateRemoteDataSource","sport track file upload success");
                        // The caller's callback may be null; the download still runs and only logs
                        // its result.
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(int error, String message) {
                        LogUtils.error("StateRemoteDataSource","sport track file upload error, code : " + error);
                        if (callback != null) {
                            callback.onError(error, message);
                        }
                    }
                });
            }

        });
    }

    @Override
    public void uploadSportTraceData(List<SportData> data, ListCallback callback) {

        // Moves the whole zip, upload and MD5 check off the calling thread; the callback receives
        // the records with their fid filled in, or an error.
        executors.getIoExecutor().execute(() -> uploadSportTraces(data, callback));
    }

    /**
     * These period queries hand the date string and callback straight to dataClient on the
     * caller's thread; the date format and the thread the callback arrives on are decided there.
     */
    @Override
    public void getWeekSportData(String date, ResultCallback callback) {
        dataClient.getWeekSportData(date, callback);
    }

    @Override
    public void getMonthSportData(String date, ResultCallback callback) {
        dataClient.getMonthSportData(date, callback);
    }

    @Override
    public void getYearSportData(String date, ResultCallback callback) {
        dataClient.getYearSportData(date, callback);
    }

    @Override
    public void getWeekHeartData(String date, ResultCallback callback) {
        dataClient.getWeekHeartData(date, callback);
    }

    @Override
    public void getYearHeartData(String date, ResultCallback callback) {
        dataClient.getYearHeartData(date, callback);
    }

    @Override
    public void getMonthSleepData(String date, ResultCallback callback) {
        dataClient.getMonthSleepData(date, callback);
    }

    @Override
    public void getMonthHeartData(String date, ResultCallback callback) {
        dataClient.getMonthHeartData(date, callback);
    }

    @Override
    public void getWeekSleepData(String date, ResultCallback callback) {
        dataClient.getWeekSleepData(date, callback);
    }

    /**
     * Empty body: the listener is never called.
     */
    @Override
    public void applyDial(String dialName, BooleanCallback listener) {

    }

    /**
     * An empty source path fails here without touching ZipUtil; uploadSportTraces treats any false
     * result as a zip failure.
     */
    private boolean zipFolder(String sourcePath, String destPath) {
        if (TextUtils.isEmpty(sourcePath)) {
            return false;
        }
        return ZipUtil.zipFolder(sourcePath, destPath);
    }

    /**
     * 去重
     */
    public static List<SportData> removeDuplicateSports(List<SportData> sports) {

        // Works on a copy, so the caller's list keeps its duplicates. The first record for each
        // fid survives, in its original order: fids [A, B, A, C, B] become [A, B, C].
        List<SportData> result = new ArrayList<>(sports);

        // The inner loop runs from the end down to i+1, so removing index j never shifts an
        // element that still has to be checked. Trace for [A, B, A, C, B]: with i=0, index 2 (A)
        // is removed, giving [A, B, C, B]; with i=1, index 3 (B) is removed, giving [A, B, C].
        for (int i = 0; i < result.size() - 1; i++) {
            for (int j = result.size() - 1; j > i; j--) {
                if (result.get(j).getFid().equals(result.get(i).getFid())) {//remove
                    result.remove(j);
                }
            }
        }
        return result;
    }

    private void uploadSportTraces(List<SportData> data, ListCallback callback) {
        // prepareTraceZip returns null for an empty list. A folder size of 0 means no trace file
        // was copied. Both cases report success with a new empty list, not with the input records.
        final String path = prepareTraceZip(data);
        if (path == null || FileUtils.getSizeByPath(path) == 0l) {
            if (callback != null) {
                //there is no trace file, return directly
                callback.onSuccess(new ArrayList<SportData>(0));
            }
            return;
        }

        // The archive sits next to the folder it packs, as <tempTraceDir><startTime>.zip.
        final String zipFile = path + ".zip";
        if (!zipFolder(path, zipFile)) {
            LogUtils.debug("StateRemoteDataSource", "zip Sport Trace File fail");
            // On a zip failure the copied folder is left in place, and this path calls the
            // callback without the null check used elsewhere.
            callback.onError(-1, "zip Sport Trace File fail");
            return;
        }

        String userID = PreferenceUtils.getString("USER_ID_KEY");
        final FileUploadData fileUploadData = new FileUploadData();
        final File file = new File(zipFile);
        // The local MD5 is computed before the upload so it can be compared with the MD5 the
        // server echoes back in its result.
        final String localMD5 = ChecksumUtils.computeMd5(file);
        fileUploadData.setFile_name(file.getName());
        fileUploadData.setLocal_path(file.getPath());
        fileUploadData.setMd5(localMD5);
        fileUploadData.setSize(file.length());
        fileUploadData.setApp_device_id(SystemUtils.getImei());
        fileUploadData.setWatch_device_id(SocketUtils.getBondedAddress());
        fileUploadData.setUser_id(userID);

        // Both outcomes delete the archive and the copied folder, so after the call no temp copy
        // remains, whatever the MD5 result.
        fileClient.uploadFile(file, fileUploadData, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // A result that is not a FileUploadData produces no callback at all.
                if (result instanceof FileUploadData) {
                    FileUploadData fileUploadData = (FileUploadData) result;
                    String serverMD5 = fileUploadData.getMd5();
                    FileUtils.deleteFile(file);
                    FileUtils.deleteDirectoryByPath(path);
                    // Matching checksums count as success; a mismatch reports -1 even though the
                    // upload itself returned success.
                    if (localMD5.equals(serverMD5)) {
                        if (callback != null) {
                            // Every record gets the same fid because all their traces went into
                            // one archive. The caller's SportData objects are changed in place,
                            // and only when a callback is present.
                            for (SportData sportData : data) {
                                sportData.setFid(fileUploadData.getFid());
                            }
                            LogUtils.debug("StateRemoteDataSource", "sync Sport Trace success, data size: " + data.size());
                            callback.onSuccess(data);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(-1, "Sport Trace File md5 diff");
                        }
                    }
                }
            }

            @Override
            public void onError(int error, String message) {
                LogUtils.debug("StateRemoteDataSource", "sync Sport Trace error : " + error);
                // Cleanup also runs on failure, so a retry must call prepareTraceZip again to
                // rebuild the folder.
                FileUtils.deleteFile(file);
                FileUtils.deleteDirectoryByPath(path);
                if (callback != null) {
                    callback.onError(error, message);
                }
            }
        });
    }

    /**
     * Copies the trace files of the given records into a temp folder named after the
     * first record's start time and returns that folder's path.
     */
    public String prepareTraceZip(List<SportData> data) {
        if (data.size() == 0) {
            return null;
        }
        // getTempTraceDirectory already ends with a slash, so the first record's start time
        // becomes the folder name, as <filesDir>/temp/trace/<startTime>.
        String traceDir = getTempTraceDirectory() + data.get(0).getStartTime();
        for (SportData sportData : data) {
            // Records without a trace path are skipped; they still take part in the upload and
            // still receive the fid.
            if (TextUtils.isEmpty(sportData.getTraceFilePath())) {
                continue;
            }
            // The source path is taken relative to the app files directory. The destination keeps
            // only the file name, so every record's files land flat in one folder.
            String sourcePath = getFilesDirectory() + File.separator + sportData.getTraceFilePath();
            String destPath = traceDir + File.separator + FileUtils.getFileName(sportData.getTraceFilePath());
            // The checks short-circuit: the copy runs only if ensureDirectoryByPath succeeds and
            // the source size is not zero. A failure is only logged and the loop continues, so the
            // returned folder can hold fewer files than there are records, or none.
            if (FileUtils.ensureDirectoryByPath(sourcePath) && FileUtils.getSizeByPath(sourcePath) != 0L
                    && FileUtils.copyFileByPath(sourcePath, destPath)) {
                continue;
            }
            LogUtils.debug("StateRemoteDataSource", "copy file fail");
        }
        return traceDir;
    }

    @Override
    public void saveRecords(List<SportRecord> records) {

    }

    @Override
    public void addRecord(SportRecord record) {

    }

    @Override
    public void deleteRecords(List<SportRecord> records) {

    }

    /**
     * Returns null, as do the two list getters below; callers must expect null rather than an
     * empty list.
     */
    @Override
    public List<SportRecord> getPictureAndVideoRecords() {
        return null;
    }

    @Override
    public List<SportRecord> getLatestPictureAndVideoRecords() {
        return null;
    }

    @Override
    public List<SportRecord> getMusicRecords() {
        return null;
    }

    @Override
    public void queryRecordsInRange(long from, long to, ListCallback<HealthData> callback) {

        // With no callback, no request is made at all.
        if (callback == null) {
            return;
        }

        LogUtils.debug("StateRemoteDataSource", "enter loadHealthData");
        // Asks only for type 101 between the two times formatted as compact dates; the reply still
        // gets filtered by type below.
        dataClient.sysDataPull(String.valueOf(101), TimeUtils.formatCompactDateFromMillis(from), TimeUtils.formatCompactDateFromMillis(to)
                , new ResultCallback() {

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        callback.onError(errorCode, "error message : " + errorMessage);
                        LogUtils.debug("StateRemoteDataSource", "loadHealthData error [errorCode] : " + errorCode + ", [errorMessage] : " + errorMessage);
                    }

                    @Override
                    public void onSuccess(Object pullSyncDataResp) {
                        // The pull result is cast unchecked to a list of DataTypeList; any other
                        // result type would throw a ClassCastException inside this callback.
                        List<DataTypeList> list = (List<DataTypeList>) pullSyncDataResp;
                        List<HealthData> dataList = new ArrayList<>();
                        for (DataTypeList data : list) {
                            // Blocks of other types in the reply are ignored.
                            if (101 == data.getType()) {
                                List<HealthDataItem> healthDatas = data.getValue();
                                for (HealthDataItem healthData : healthDatas) {
                                    String contentJson = healthData.getContent();
                                    HealthData cloudHealthData = new HealthData();
                                    try {
                                        // An item whose content is not valid JSON is logged and
                                        // skipped. A parsed item with an empty user id is also
                                        // dropped, so the result can be shorter than the reply.
                                        cloudHealthData.parseJson(new JSONObject(contentJson));
                                        if (!TextUtils.isEmpty(cloudHealthData.getUserId())) {
                                            LogUtils.debug("StateRemoteDataSource", "loadHealthData : " + cloudHealthData.toString());
                                            dataList.add(cloudHealthData);
                                        }
                                    } catch (JSONException e) {
                                        LogUtils.info("StateRemoteDataSource", "JSONException : " + e.getMessage());
                                    }
                                }
                            }
                        }
                        // Success is reported even when nothing survived parsing, so an empty list
                        // can mean either no data or only unusable items.
                        callback.onSuccess(dataList);
                        LogUtils.debug("StateRemoteDataSource", "loadHealthData, [from] : " + TimeUtils.formatDateTime(from)
                                + ", [to] : " + TimeUtils.formatDateTime(to) + ", [result size] : " + dataList.size());
                    }

                });
    }

    /**
     * Empty body, like the query methods up to queryDataRange: the callback is never called.
     */
    @Override
    public void queryRecordsInRangeCached(long from, long to, boolean forceFetch, ListCallback<HealthData> callback) {

    }

    @Override
    public void queryDataInRange(long from, long to, boolean forceFetch, ListCallback<SportData> callback) {

    }

    @Override
    public void queryPeriodData(long from, long to, boolean forceFetch, ListCallback<SleepData> callback) {

    }

    @Override
    public void queryDataSpan(long from, long to, ListCallback<SportData> callback) {

    }

    /**
     * Follows the same pull, filter and parse steps as queryRecordsInRange, for sport records of
     * type 102.
     */
    @Override
    public void queryDataRange(long from, long to, ListCallback<SportData> callback) {

        if (callback == null) {
            return;
        }

        dataClient.sysDataPull(String.valueOf(102)
                , TimeUtils.formatCompactDateFromMillis(from), TimeUtils.formatCompactDateFromMillis(to)
                , new ResultCallback() {

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        callback.onError(errorCode, "error message : " + errorMessage);
                        LogUtils.debug("StateRemoteDataSource", "loadSportData error [errorCode] : " + errorCode + ", [errorMessage] : " + errorMessage);
                    }

                    @Override
                    public void onSuccess(Object pullSyncDataResp) {
                        List<DataTypeList> list = (List<DataTypeList>) pullSyncDataResp;
                        List<SportData> cloudDataList = new ArrayList<>();
                        for (DataTypeList data : list) {
                            if (102 == data.getType()) {
                                List<HealthDataItem> healthDatas = data.getValue();
                                for (HealthDataItem healthData : healthDatas) {
                                    String contentJson = healthData.getContent();
                                    SportData cloudSportData = new SportData();
                                    try {
                                        cloudSportData.parseJson(new JSONObject(contentJson));
                                        if (!TextUtils.isEmpty(cloudSportData.getUserId())) {
                                            cloudDataList.add(cloudSportData);
                                        }
                                    } catch (JSONException e) {
                                        LogUtils.info("StateRemoteDataSource", "JSONException : " + e.getMessage());
                                    }
                                }
                            }
                        }

                        callback.onSuccess(cloudDataList);
                        LogUtils.debug("StateRemoteDataSource", "loadSportData, [from] : " + TimeUtils.formatDateTime(from)
                                + ", [to] : " + TimeUtils.formatDateTime(to) + ", [result size] : " + cloudDataList.size());
                    }

                }
        );
    }

    /**
     * Empty body, like the paged queries and queryDetailsInRange below: their callbacks never
     * fire.
     */
    @Override
    public void querySportDataSince(long from, ListCallback<SportData> callback) {

    }

    @Override
    public void queryPagedEntries(int page, int size, boolean forceFetch, ListCallback<HeartRateDailyData> callback) {

    }

    @Override
    public void queryPagedHeart(int page, int size, boolean forceFetch, ListCallback<HeartRateHourData> callback) {

    }

    @Override
    public void queryPagedNotes(int page, int size, boolean forceFetch, ListCallback<SleepDailyData> callback) {

    }

    @Override
    public void queryPagedSport(int page, int size, boolean forceFetch, ListCallback<SportDailyData> callback) {

    }

    @Override
    public void queryDetailsInRange(long from, long to, ListCallback<HealthData> callback) {

    }

    /**
     * Follows the same pull steps for heart rate, type 104, but an item's ver decides which model
     * parses it.
     */
    @Override
    public void queryHeartRange(long from, long to, ListCallback<HeartRateHourData> callback) {

        if (callback == null) {
            return;
        }

        dataClient.sysDataPull(String.valueOf(104)
                , TimeUtils.formatCompactDateFromMillis(from), TimeUtils.formatCompactDateFromMillis(to)
                , new ResultCallback() {

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        callback.onError(errorCode, "loadHeartRateData error message : " + errorMessage);
                        LogUtils.debug("StateRemoteDataSource", "loadHeartRateData, [errorCode] : " + errorCode + ", [errorMessage] : " + errorMessage);
                    }

                    @Override
                    public void onSuccess(Object pullSyncDataResp) {
                        List<DataTypeList> list = (List<DataTypeList>) pullSyncDataResp;
                        List<HeartRateData> mHeartRateDataList = new ArrayList<HeartRateData>();
                        List<HeartRateHourData> dataHeartRate = new ArrayList();
                        for (DataTypeList data : list) {
                            LogUtils.infoLong("StateRemoteDataSource","conver() pullSyncDataResp data.getType() : " + data.getType());
                            if (104 == data.getType()) {
                                List<HealthDataItem> healthDatas = data.getValue();
                                for (HealthDataItem healthData : healthDatas) {
                                    LogUtils.infoLong("StateRemoteDataSource","conver() pullSyncDataResp item.getVer() : " + healthData.getVer());
                                    // Items with ver 0 are raw HeartRateData and are collected for
                                    // conversion; every other ver is parsed directly as hourly
                                    // data.
                                    if (healthData.getVer() == 0) {
                                        String contentJson = healthData.getContent();
                                        HeartRateData cloudHealthData = new HeartRateData();
                                        try {
                                            cloudHealthData.parseJson(new JSONObject(contentJson));
                                            if (!TextUtils.isEmpty(cloudHealthData.getUserId())) {
                                                mHeartRateDataList.add(cloudHealthData);
                                            }
                                        } catch (JSONException e) {
                                            LogUtils.info("StateRemoteDataSource","JSONException : " + e.getMessage());
                                        }
                                    } else {
                                        String contentJson = healthData.getContent();
                                        HeartRateHourData mHeartRateDayData = new HeartRateHourData();
                                        try {
                                            mHeartRateDayData.parseJson(new JSONObject(contentJson));
                                            if (!TextUtils.isEmpty(mHeartRateDayData.getUserId())) {
                                                dataHeartRate.add(mHeartRateDayData);
                                            }
                                        } catch (JSONException e) {
                                            LogUtils.info("StateRemoteDataSource","JSONException : " + e.getMessage());
                                        }
                                    }

                                }
                            }
                        }
                        if (mHeartRateDataList != null && mHeartRateDataList.size() > 0) {
                            // Converted raw readings are appended after the items that already
                            // arrived as hourly data, so the list holds hourly items first, then
                            // converted ones.
                            dataHeartRate.addAll(HeartRateHourDataConverter.transformRawData(mHeartRateDataList));
                        }

                        // Unlike the other pull queries, this one reports success without a
                        // summary log line.
                        callback.onSuccess(dataHeartRate);
                    }
                }
        );

    }

    /**
     * Follows the same pull steps for sleep records of type 103.
     */
    @Override
    public void queryPeriodRange(long from, long to, ListCallback<SleepData> callback) {

        if (callback == null) {
            return;
        }

        dataClient.sysDataPull(String.valueOf(103)
                , TimeUtils.formatCompactDateFromMillis(from), TimeUtils.formatCompactDateFromMillis(to)
                , new ResultCallback() {

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        callback.onError(errorCode, "error message : " + errorMessage);
                        LogUtils.debug("StateRemoteDataSource", "loadSleepData error [errorCode] : " + errorCode + ", [errorMessage] : " + errorMessage);
                    }

                    @Override
                    public void onSuccess(Object pullSyncDataResp) {
                        List<DataTypeList> list = (List<DataTypeList>) pullSyncDataResp;
                        List<SleepData> cloudDataList = new ArrayList<>();
                        for (DataTypeList data : list) {
                            if (103 == data.getType()) {
                                List<HealthDataItem> healthDatas = data.getValue();
                                for (HealthDataItem healthData : healthDatas) {
                                    String contentJson = healthData.getContent();
                                    SleepData cloudSleepData = new SleepData();
                                    try {
                                        cloudSleepData.parseJson(new JSONObject(contentJson));
                                        if (!TextUtils.isEmpty(cloudSleepData.getUserId())) {
                                            cloudDataList.add(cloudSleepData);
                                        }
                                    } catch (JSONException e) {
                                        LogUtils.info("StateRemoteDataSource", "JSONException : " + e.getMessage());
                                    }
                                }
                            }
                        }

                        callback.onSuccess(cloudDataList);
                        LogUtils.debug("StateRemoteDataSource", "loadSleepData, [from] : " + TimeUtils.formatDateTime(from)
                                + ", [to] : " + TimeUtils.formatDateTime(to) + ", [result size] : " + cloudDataList.size());
                    }

                }
        );
    }

    /**
     * Empty body, like the music, video and callback registrations and stopSync below; no LiveData
     * or callback passed to them gets updated.
     */
    @Override
    public void deleteMusic(String settingsKey, MediatorLiveData<Boolean> input) {

    }

    @Override
    public void loadVideoList(int id, SingleLiveEvent<ArrayList<VideoInfo>> videoList) {

    }

    @Override
    public void loadMusicList(MusicLiveData<ArrayList<MusicInfo>> currentMusic) {

    }

    @Override
    public void registerMusicControlCallback(MutableLiveData<MusicListResult> data) {

    }

    @Override
    public void registerSyncCallback(SyncCallback callback) {

    }

    @Override
    public void registerAppInfoCallback(AppInfoCallback callback) {

    }

    @Override
    public void registerDialInfoCallback(DialInfoListListener callback) {

    }

    @Override
    public void registerStringCallback(StringCallback callback) {

    }

    @Override
    public void stopSync() {

    }

    @Override
    public void saveSportDailyData(List<SportDailyData> dailyDataList, ActionCallback callback) {

        // The list is read on the pool executor, so the caller should not change it after this
        // call. An empty list still triggers one report call carrying an empty list.
        executors.getPoolExecutor().execute(() -> {
            List<SportReportData> reportList = new ArrayList<>();
            for (SportDailyData sportDailyData : dailyDataList) {
                LogUtils.debug("StateRemoteDataSource", "sportDailyData : " + sportDailyData.toString());
                SportReportData sportReportData = new SportReportData();
                sportReportData.setDate(sportDailyData.getDate());
                // Each day becomes one report of the daily type, holding only calorie, distance
                // and step count.
                sportReportData.setType(SportReportData.DAILY_TYPE);//1:day
                SportCloudData mSportData = new SportCloudData();
                mSportData.setCalorie(sportDailyData.getCalorie());
                mSportData.setDistance(sportDailyData.getDistance());
                mSportData.setStep_count(sportDailyData.getStepCount());
                sportReportData.setSport(mSportData);
                LogUtils.debug("StateRemoteDataSource", "sportReportData : " + sportReportData.toString());
                reportList.add(sportReportData);
            }

            // One report call covers the whole list, and PushCallback turns its result into the
            // caller's ActionCallback.
            dataClient.reportDailyHealthData(reportList, new PushCallback(callback, executors));
        });

    }

    @Override
    public void saveHeartRateDailyData(List<HeartRateDailyData> dailyDataList, ActionCallback callback) {

        // Copies the daily average, max, min and resting max/min into one daily-type report each,
        // and sends them all in a single call on the pool executor.
        executors.getPoolExecutor().execute(() -> {
            List<HeartRateReportData> reportDataList = new ArrayList<>();
            for (HeartRateDailyData dailyData : dailyDataList) {
                HeartRateReportData data = new HeartRateReportData();
                data.setDate(dailyData.getDate());
                data.setType(HeartRateReportData.DAILY_TYPE);
                HeartRateStats stat = new HeartRateStats();
                stat.setAvg(dailyData.getAvg());
                stat.setMax(dailyData.getMax());
                stat.setMin(dailyData.getMin());
                stat.setMax_resting(dailyData.getRestingMax());
                stat.setMin_resting(dailyData.getRestingMin());
                data.setHeart_rate(stat);
                reportDataList.add(data);
            }
            dataClient.reportDailyHeartData(reportDataList, new PushCallback(callback, executors));
        });

    }

    @Override
    public void saveHeartRateHourData(List<HeartRateHourData> dataHeartRateList, ActionCallback callback) {

        executors.getPoolExecutor().execute(() -> {
            LogUtils.info("StateRemoteDataSource", "enter syncHeartRateData ");
            List<DataTypeList> dataList = new ArrayList(1);
            DataTypeList data = new DataTypeList();
            data.setType(104);
            ArrayList<HealthDataItem> dataItemList = new ArrayList<>();
            for (HeartRateHourData hourData : dataHeartRateList) {
                HealthDataItem item = new HealthDataItem();
                item.setStatus(0);
                // The hour date is turned into text and parsed into milliseconds.
                long specificationTime = TimeUtils.parseDateHourToMillis("" + hourData.getDate());
                // Milliseconds become seconds, padded to ten digits: 1700000000000 ms gives
                // "1700000000", which serves as both data_id and attack_time.
                String id = String.format("%010d", specificationTime / 1000);
                item.setData_id(id);
                item.setAttack_time(id);
                try {
                    String contentjson = hourData.toJson().toString();
                    item.setContent(contentjson);
                    LogUtils.info("StateRemoteDataSource", "syncHeartRateData contentjson = " + contentjson);
                } catch (JSONException e) {
                    LogUtils.info("StateRemoteDataSource", "JSONException : " + e.getMessage());
                    item.setContent("");
                }
                dataItemList.add(item);
            }
            data.setValue(dataItemList);
            dataList.add(data);
            dataClient.sysDataPush(dataList, new PushCallback(callback, executors));
        });


    }

    @Override
    public void saveSleepDailyData(List<SleepDailyData> dailyDataList, ActionCallback callback) {

        executors.getPoolExecutor().execute(() -> {
            List<SleepDailyReportData> reportList = new ArrayList<>();
            for (SleepDailyData sleepDailyData : dailyDataList) {
                LogUtils.debug("StateRemoteDataSource", "syncDailySleepData sleepDailyData : " + sleepDailyData.toString());
                SleepDailyReportData reportData = new SleepDailyReportData();
                // The date is turned into a string by concatenation with an empty string, since
                // the report holds the date as text.
                reportData.setDate(sleepDailyData.getDate() + "");
                reportData.setType(SleepDailyReportData.DAILY_TYPE);//1、day
                SleepCloudData sleep = new SleepCloudData();
                sleep.setAwake(sleepDailyData.getAwakeDuration());
                sleep.setDeep(sleepDailyData.getDeepSleepDuration());
                sleep.setLight(sleepDailyData.getLightSleepDuration());
                sleep.setSleep(sleepDailyData.getSleepDuration());
                sleep.setSt(sleepDailyData.getStartTime());
                sleep.setEt(sleepDailyData.getEndTime());
                List<SleepSegment> loadDetails = new ArrayList<>();
                List<SleepSegment> details = sleepDailyData.getDetail();
                // Detail segments are copied into a new list and set only when there are some;
                // otherwise the detail is never set.
                if (details != null && details.size() > 0) {
                    loadDetails.addAll(details);
                    sleep.setDetail(loadDetails);
                }
                reportData.setSleep(sleep);
                LogUtils.debug("StateRemoteDataSource", "syncDailySleepData reportData : " + reportData.toString());

                reportList.add(reportData);
            }
            // All daily sleep reports go out in one call on the pool executor.
            dataClient.reportDailySleepData(reportList, new PushCallback(callback, executors));
        });


    }

    @Override
    public void saveSleepData(List<SleepData> dataSleepList, ActionCallback callback) {

        // Unlike the methods above, this runs on the caller's thread with no executor. Each sleep
        // record becomes a type 103 item keyed by its start time in ten-digit seconds.
        List<DataTypeList> dataList = new ArrayList(1);
        DataTypeList data = new DataTypeList();
        data.setType(103);
        ArrayList<HealthDataItem> dataItemList = new ArrayList<>();
        for (SleepData cloudSleepData : dataSleepList) {
            HealthDataItem item = new HealthDataItem();
            item.setStatus(0);
            String id = String.format("%010d", cloudSleepData.getStartTime() / 1000);
            item.setData_id(id);
            item.setAttack_time(id);
            try {
                item.setContent(cloudSleepData.toJson().toString());
            } catch (JSONException e) {
                LogUtils.info("StateRemoteDataSource", "JSONException : " + e.getMessage());
                item.setContent("");
            }
            dataItemList.add(item);
        }
        data.setValue(dataItemList);
        dataList.add(data);
        dataClient.sysDataPush(dataList, new PushCallback(callback, executors));

    }

    @Override
    public void saveSportData(List<SportData> dataList, ActionCallback callback) {

        // Also runs on the caller's thread. Each sport record becomes a type 102 item keyed by its
        // start time in seconds, so two records starting in the same second get the same id.
        List<DataTypeList> dataTypeList = new ArrayList<>(1);
        DataTypeList data = new DataTypeList();
        data.setType(102);
        ArrayList<HealthDataItem> dataItemList = new ArrayList<>();
        for (SportData cloudSportData : dataList) {
            HealthDataItem item = new HealthDataItem();
            item.setStatus(0);
            String id = String.format("%010d", cloudSportData.getStartTime() / 1000);
            item.setData_id(id);
            item.setAttack_time(id);
            try {
                item.setContent(cloudSportData.toJson().toString());
            } catch (JSONException e) {
                LogUtils.info("StateRemoteDataSource", "JSONException : " + e.getMessage());
                item.setContent("");
            }
            dataItemList.add(item);
        }
        data.setValue(dataItemList);
        dataTypeList.add(data);
        dataClient.sysDataPush(dataTypeList, new PushCallback(callback, executors));

    }

    /**
     * Empty body, like the dial and app methods and the imports below; their callbacks and
     * receivers are never called.
     */
    @Override
    public void sendDialInfos(ArrayList<DialInfo> selectedDials, DialInfoResultCallback callback) {

    }

    @Override
    public void uninstallApps(ArrayList<AppInfo> applications, MultipleAppInfoCallback callback) {

    }

    @Override
    public void deleteDials(ArrayList<String> result, DialInfoListCallback callback) {

    }

    @Override
    public void installApps(ArrayList<AppInfo> applications, MultipleAppInfoReceiver receiver) {

    }

    @Override
    public void importMusicFiles(ArrayList<String> paths, StateRepository.MusicImportState callback) {

    }

    @Override
    public void importPicturesAndVideos(ArrayList<String> paths, StateRepository.PictureImportState callback) {

    }

    @Override
    public void saveDetails(List<HealthData> dataList, ActionCallback callback) {

        // Runs on the pool executor. Each health record becomes a type 101 item keyed by its time
        // tick divided by 1000 and padded to ten digits.
        executors.getPoolExecutor().execute(() -> {
            List<DataTypeList> dataList2 = new ArrayList(1);
            DataTypeList data = new DataTypeList();
            data.setType(101);
            ArrayList<HealthDataItem> dataItemList = new ArrayList<>();
            for (HealthData cloudHealthData : dataList) {
                HealthDataItem item = new HealthDataItem();
                item.setStatus(0);
                String id = String.format("%010d", cloudHealthData.getTimeTick() / 1000);
                item.setData_id(id);
                item.setAttack_time(id);
                try {
                    item.setContent(cloudHealthData.toJson().toString());
                } catch (JSONException e) {
                    LogUtils.info("StateRemoteDataSource", "JSONException : " + e.getMessage());
                    item.setContent("");
                }
                dataItemList.add(item);
            }
            data.setValue(dataItemList);
            dataList2.add(data);
            dataClient.sysDataPush(dataList2, new PushCallback(callback, executors));
        });

    }

    /**
     * Empty body, like every saveRecord overload and deleteMediaRecord below; ActionCallbacks
     * passed to them are never called.
     */
    @Override
    public void syncPicturesAndVideos(List<VideoInfo> videoInfos, StateRepository.PictureExportState callback) {

    }

    @Override
    public void saveRecord(HeartRateWeekData messageEvent, ActionCallback callback) {

    }

    @Override
    public void saveRecord(HeartRateYearData messageEvent, ActionCallback callback) {

    }

    @Override
    public void saveRecord(SportMonthData data, ActionCallback callback) {

    }

    @Override
    public void saveRecord(SportWeekData data, ActionCallback callback) {

    }

    @Override
    public void saveRecord(SportYearData data, ActionCallback callback) {

    }

    @Override
    public void saveRecord(SleepWeekData data, ActionCallback callback) {

    }

    @Override
    public void saveRecord(SleepMonthData data, ActionCallback callback) {

    }

    @Override
    public void saveRecord(HeartRateMonthData data, ActionCallback callback) {

    }

    @Override
    public void deleteMediaRecord(String settingsKey) {

    }

    private void downloadSportTraceFiles(List<SportData> mSportDataList, ResultCallback callback) {

        // An empty list reports an error here, but loadSportTraceData has already returned before
        // calling this with an empty list.
        if (mSportDataList.size() == 0) {
            callback.onError(-1, "download data size = 0");
            return;
        }
        // Records uploaded together share one fid, because uploadSportTraces gives them the same
        // one, so removing duplicates by fid downloads each shared archive only once.
        List<SportData> mSportDataFlieList = removeDuplicateSports(mSportDataList);
        LogUtils.debug("StateRemoteDataSource", "download Sport Trace File data size : " + mSportDataFlieList.size());
        for (SportData mSportData : mSportDataFlieList) {
            // The archive is named after the start time of the first record kept for that fid,
            // inside the temp trace folder, which is created if missing.
            File zipFile = new File(getTempTraceDirectory() + mSportData.getStartTime() + ".zip");
            File traceZipFile = zipFile.getParentFile();
            if (!traceZipFile.exists()) {
                traceZipFile.mkdirs();
            }
            // Starts one download per distinct fid without waiting for the others, and each one
            // calls the callback once, on success or on error.
            fileClient.downloadFile(zipFile.getParentFile().getPath(), zipFile.getName(), mSportData.getFid(), new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    LogUtils.debug("StateRemoteDataSource", "download Sport Trace File success");
                    if (zipFile.exists()) {
                        // Unpacks into a folder named by the same start time, next to the archive.
                        ZipUtil.unzipFolder(zipFile.getAbsolutePath(), traceZipFile.getPath() + File.separator + mSportData.getStartTime());
                    } else {
                        callback.onError(-1, "download file not exists");
                        return;
                    }
                    // The archive is deleted once it has been unpacked.
                    FileUtils.deleteFile(zipFile);

                    File traceUnzip = FileUtils.toFile(traceZipFile.getPath() + File.separator + mSportData.getStartTime());
                    // If unpacking did not produce a folder, -1 is reported and nothing is copied.
                    if (!traceUnzip.isDirectory()) {
                        callback.onError(-1, "download unzip file error");
                        return;
                    }

                    // Only one level of subfolders is searched. Files lying directly in the
                    // unpacked root, or nested deeper, are not copied.
                    for (File temp : traceUnzip.listFiles()) {
                        if (temp.exists() && !temp.isFile()) {
                            for (File zipdataFile : temp.listFiles()) {
                                if (zipdataFile.exists() && !zipdataFile.isDirectory()) {
                                    // The target month folder is built from the file name's first
                                    // four characters, a dash and the next two characters: a name
                                    // starting "123456" goes into trace/1234-56. A name shorter
                                    // than six characters throws.
                                    String dir = getFilesDirectory() + File.separator + "/trace/" + zipdataFile.getName().substring(0, 4) + "-" + zipdataFile.getName().substring(4, 6);
                                    File mdir = FileUtils.toFile(dir);
                                    boolean isOk = FileUtils.ensureDirectory(mdir);
                                    if (isOk) {
                                        // The copy runs only if the folder exists or could be
                                        // created; its result is not checked.
                                        FileUtils.copyFile(zipdataFile, FileUtils.toFile(dir + File.separator + zipdataFile.getName()));
                                    }
                                }
                            }
                        }
                    }

                    // Removes only this record's unpacked folder from the temp trace folder.
                    FileUtils.deleteDirectoryByPath(traceUnzip.getPath());
                    LogUtils.debug("StateRemoteDataSource", "downloadSportTraceFile onSuccess");
                    if (callback != null) {
                        // Success passes on the download result, not the list of copied files.
                        callback.onSuccess(result);
                    }

                }

                @Override
                public void onError(int error, String message) {
                    LogUtils.debug("StateRemoteDataSource", "downloadSportTraceFile onError");
                    if (callback != null) {
                        callback.onError(error, message);
                    }
                }
            });
        }
    }

    /**
     * Turns a dataClient ResultCallback into the caller's ActionCallback. The push result is
     * discarded, and a null listener only suppresses the forwarding, never the logging.
     */
    private static class PushCallback implements ResultCallback {

        private ActionCallback listener;
        private TaskExecutors executors;

        private PushCallback(ActionCallback listener, TaskExecutors executors) {
            this.listener = listener;
            this.executors = executors;
        }

        @Override
        public void onSuccess(Object result) {
            LogUtils.info("StateRemoteDataSource","sys data push success");
            if (listener != null) {
                // ActionCallback's success carries no value, so callers learn only that the push
                // finished.
                listener.onSuccess();
            }
        }

        @Override
        public void onError(int error, String message) {
            LogUtils.info("StateRemoteDataSource","sys data push error, error code : " + error + "error message : " + message);
            if (listener != null) {
                listener.onError(error, message);
            }
        }

    }

    private File getFilesDirectory() {
        // Reached through the application singleton, so it needs the application object to exist;
        // upload source paths and downloaded trace copies are resolved against it.
        return FitAppApplication.getInstance().getFilesDir();
    }

    private String getTempTraceDirectory() {
        // Ends with a slash so callers can append a name directly, as
        // <filesDir>/temp/trace/<startTime>.zip. Upload and download share this folder.
        return getFilesDirectory() + "/temp" + "/trace/";
    }

}
