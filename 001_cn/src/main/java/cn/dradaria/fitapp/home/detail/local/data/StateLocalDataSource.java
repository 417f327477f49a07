/*
 * Stores and reads health, sport, heart rate and sleep records in local DAOs, and writes sport
 * trace files under a trace directory, on behalf of SportDataRepository callers. Each asynchronous
 * method posts a task to the disk executor from TaskExecutors. The task takes the lock on the
 * StateLocalDataSource class object, so tasks run one at a time, and callbacks fire on that
 * executor thread while the lock is still held. Most queries are scoped by the user id from
 * UserCenterMgr, and many also by the bonded device address from SocketUtils. The picture, video
 * and music record methods call homeRecordDao directly on the caller's thread, with no executor
 * and no lock. A single shared instance is built by getInstance and dropped by disconnect.
 */
package cn.dradaria.fitapp.home.detail.local.data;

import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.home.data.HealthData;
import cn.dradaria.fitapp.home.data.HeartRateDailyData;
import cn.dradaria.fitapp.home.data.HeartRateData;
import cn.dradaria.fitapp.home.data.HeartRateHourData;
import cn.dradaria.fitapp.home.data.HeartRateMonthData;
import cn.dradaria.fitapp.home.data.HeartRateWeekData;
import cn.dradaria.fitapp.home.data.HeartRateYearData;
import cn.dradaria.fitapp.home.data.SleepDailyData;
import cn.dradaria.fitapp.home.data.SleepData;
import cn.dradaria.fitapp.home.data.SleepMonthData;
import cn.dradaria.fitapp.home.data.SleepWeekData;
import cn.dradaria.fitapp.home.data.SportData;
import cn.dradaria.fitapp.home.data.SportMonthData;
import cn.dradaria.fitapp.home.data.SportRecord;
import cn.dradaria.fitapp.home.data.SportDailyData;
import cn.dradaria.fitapp.home.data.SportWeekData;
import cn.dradaria.fitapp.home.data.SportYearData;
import cn.dradaria.fitapp.home.data.TraceData;
import cn.dradaria.fitapp.home.db.dao.ActivityDailyDao;
import cn.dradaria.fitapp.home.db.dao.DataRecordDao;
import cn.dradaria.fitapp.home.db.dao.HeartRateDao;
import cn.dradaria.fitapp.home.db.dao.HeartRateDetailDao;
import cn.dradaria.fitapp.home.db.dao.HeartRateMonthDao;
import cn.dradaria.fitapp.home.db.dao.HeartRateWeekDao;
import cn.dradaria.fitapp.home.db.dao.HeartRateYearDao;
import cn.dradaria.fitapp.home.db.dao.HomeRecordDao;
import cn.dradaria.fitapp.home.db.dao.RecordDao;
import cn.dradaria.fitapp.home.db.dao.SleepDailyDao;
import cn.dradaria.fitapp.home.db.dao.SleepMonthDao;
import cn.dradaria.fitapp.home.db.dao.SleepWeekDao;
import cn.dradaria.fitapp.home.db.dao.SportDailyDao;
import cn.dradaria.fitapp.home.db.dao.SportDataDao;
import cn.dradaria.fitapp.home.db.dao.SportMonthDao;
import cn.dradaria.fitapp.home.db.dao.SportWeekDao;
import cn.dradaria.fitapp.home.db.dao.StepDataDao;
import cn.dradaria.fitapp.home.detail.chart.HeartRateHourDataConverter;
import cn.dradaria.fitapp.utils.CryptoUtils;
import cn.dradaria.fitapp.home.detail.chart.TaskExecutors;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository.AppInfoCallback;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository.ActionCallback;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository.BooleanCallback;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository.DialInfoListCallback;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository.DialInfoListListener;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository.DialInfoResultCallback;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository.ListCallback;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository.MultipleAppInfoCallback;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository.MultipleAppInfoReceiver;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository.StringCallback;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository.SyncCallback;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository.MusicImportState;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository.PictureImportState;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository.PictureExportState;
import cn.dradaria.fitapp.home.settings.music.MusicListResult;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.MusicLiveData;
import cn.dradaria.fitapp.utils.MusicUtils;
import cn.dradaria.fitapp.utils.SingleLiveEvent;
import cn.dradaria.fitapp.utils.TimeUtils;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;
import cn.dradaria.fitapp.wifidirect.connection.FileUtils;
import cn.dradaria.fitapp.wifidirect.pack.AppInfo;
import cn.dradaria.fitapp.wifidirect.pack.DialInfo;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;
import cn.dradaria.fitapp.wifidirect.pack.VideoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class StateLocalDataSource implements SportDataRepository {
    /**
     * Log tag passed to the LogUtils calls in this class.
     */
    private final static String TAG = "StateLocalDataSource";
    /**
     * The '/' in the pattern makes each formatted value a month folder plus a file stem, for
     * example "<yyyy-MM>/<yyyyMMdd_HHmmss>". It uses the device's default time zone.
     * SimpleDateFormat is not thread-safe; it is only used inside the class lock in
     * saveSportData.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM/yyyyMMdd_HHmmss", Locale.US);
    /**
     * Application context, used by loadMusicList and by queryDataSpan to find the app files
     * directory.
     */
    private Context context;
    /**
     * Supplies the disk executor that runs every asynchronous query and save in this class.
     */
    private TaskExecutors executor;
    private DataRecordDao dataRecordDao;
    private SportDailyDao sportDailyDao;
    private SportMonthDao sportMonthDao;
    private RecordDao recordDao;
    private SportWeekDao sportWeekDao;
    private HeartRateDao heartRateDao;
    private StepDataDao stepDataDao;
    private HeartRateWeekDao heartRateWeekDao;
    private HeartRateMonthDao heartRateMonthDao;
    private HeartRateYearDao heartRateYearDao;
    private ActivityDailyDao activityDailyDao;
    private SleepDailyDao sleepDailyDao;
    private SleepWeekDao sleepWeekDao;
    private SleepMonthDao sleepMonthDao;
    private SportDataDao sportDataDao;
    private HeartRateDetailDao heartRateDetailDao;
    /**
     * Root folder for trace files: saveSportData writes relative "trace/..." paths under it, and
     * querySportDataSince resolves the stored path against it.
     */
    private File traceDir;

    /**
     * Holds the picture, video and music records; unlike the other DAOs it is called synchronously
     * on the caller's thread, outside the class lock.
     */
    private HomeRecordDao homeRecordDao;


    /**
     * Private so that getInstance is the only way to build the object; it only stores the
     * references it is given and opens nothing itself.
     */
    private StateLocalDataSource(Context context, TaskExecutors executor, File traceDir,
                                DataRecordDao dataRecordDao,
                                SportDailyDao sportDailyDao,
                                SportMonthDao sportMonthDao,
                                RecordDao recordDao,
                                SportWeekDao sportWeekDao,
                                HeartRateDao heartRateDao,
                                StepDataDao stepDataDao,
                                HeartRateWeekDao heartRateWeekDao,
                                HeartRateMonthDao heartRateMonthDao,
                                HeartRateYearDao heartRateYearDao,
                                ActivityDailyDao activityDailyDao,
                                SleepDailyDao sleepDailyDao,
                                SleepWeekDao sleepWeekDao,
                                SleepMonthDao sleepMonthDao,
                                SportDataDao sportDataDao,
                                HomeRecordDao homeRecordDao,
                                HeartRateDetailDao heartRateDetailDao) {
        this.context = context;
        this.executor = executor;
        this.dataRecordDao = dataRecordDao;
        this.sportDailyDao = sportDailyDao;
        this.sportMonthDao = sportMonthDao;
        this.recordDao = recordDao;
        this.sportWeekDao = sportWeekDao;
        this.heartRateDao = heartRateDao;
        this.stepDataDao = stepDataDao;
        this.heartRateWeekDao = heartRateWeekDao;
        this.heartRateMonthDao = heartRateMonthDao;
        this.heartRateYearDao = heartRateYearDao;
        this.activityDailyDao = activityDailyDao;
        this.sleepDailyDao = sleepDailyDao;
        this.sleepWeekDao = sleepWeekDao;
        this.sleepMonthDao = sleepMonthDao;
        this.sportDataDao = sportDataDao;
        this.homeRecordDao = homeRecordDao;
        this.traceDir = traceDir;
        this.heartRateDetailDao = heartRateDetailDao;
    }

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object, as double-checked locking needs under the Java memory model; disconnect
     * writes null here.
     */
    private static volatile StateLocalDataSource instance = null;

    /**
     * The arguments are used only when no instance exists, that is on the first call or after
     * disconnect; every other call returns the existing object and ignores the DAOs, executor and
     * directory passed in.
     */
    public static StateLocalDataSource getInstance(Context context, TaskExecutors executor, File traceDir,
                                                  DataRecordDao dataRecordDao,
                                                  SportDailyDao sportDailyDao,
                                                  SportMonthDao sportMonthDao,
                                                  RecordDao recordDao,
                                                  SportWeekDao sportWeekDao,
                                                  HeartRateDao heartRateDao,
                                                  StepDataDao stepDataDao,
                                                  HeartRateWeekDao heartRateWeekDao,
                                                  HeartRateMonthDao heartRateMonthDao,
                                                  HeartRateYearDao heartRateYearDao,
                                                  ActivityDailyDao activityDailyDao,
                                                  SleepDailyDao sleepDailyDao,
                                                  SleepWeekDao sleepWeekDao,
                                                  SleepMonthDao sleepMonthDao,
                                                  SportDataDao sportDataDao,
                                                  HomeRecordDao homeRecordDao,
                                                  HeartRateDetailDao heartRateDetailDao) {
        // The unlocked check skips the monitor once the instance exists; the lock is the same
        // class monitor the disk tasks hold, so a first call can wait behind a running query.
        if (instance == null) {
            synchronized (StateLocalDataSource.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (instance == null) {
                    instance = new StateLocalDataSource(context, executor, traceDir,
                            dataRecordDao,
                            sportDailyDao,
                            sportMonthDao,
                            recordDao,
                            sportWeekDao,
                            heartRateDao,
                            stepDataDao,
                            heartRateWeekDao,
                            heartRateMonthDao,
                            heartRateYearDao,
                            activityDailyDao,
                            sleepDailyDao,
                            sleepWeekDao,
                            sleepMonthDao,
                            sportDataDao,
                            homeRecordDao,
                            heartRateDetailDao);
                }
            }
        }
        return instance;
    }

    /**
     * Keeps only records whose device id is non-empty and equals the bonded address; records with
     * an empty id are dropped, and the input list is left unchanged. Example: bonded "A" and ids
     * [A, B, ""] give [A]. If the bonded address is null, String.equals(null) is false, so nothing
     * is kept.
     */
    private List<HealthData> filterByCurrentUser(List<HealthData> dataSet) {
        List<HealthData> result = new ArrayList<>();
        for (HealthData data : dataSet) {
            if (!TextUtils.isEmpty(data.getDeviceId())
                    && data.getDeviceId().equals(SocketUtils.getBondedAddress())) {
                result.add(data);
            }
        }
        return result;
    }

    /**
     * Like filterByCurrentUser, but a record with an empty device id is stamped with the bonded
     * address and kept, which changes that record object in the caller's list. Example: bonded "A"
     * and ids [A, B, ""] give two records, both now with id A; B is dropped.
     */
    private List<HealthData> filterOrAssignUser(List<HealthData> dataSet) {
        List<HealthData> result = new ArrayList<>();
        for (HealthData data : dataSet) {
            if (TextUtils.isEmpty(data.getDeviceId())) {
                data.setDeviceId(SocketUtils.getBondedAddress());
            } else {
                if (!data.getDeviceId().equals(SocketUtils.getBondedAddress())) {
                    continue;
                }
            }
            result.add(data);
        }
        return result;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void refresh() {

    }

    /**
     * Reads one page of daily sport rows for the current user and bonded device, handing startPage
     * and requestNum straight to the DAO and mapping shouldUpload to 1 or 0. The query runs even
     * when callback is null; a null result is reported as onError(-1), and an empty list counts as
     * success.
     */
    @Override
    public void queryPagedSport(int startPage, int requestNum, boolean shouldUpload, ListCallback<SportDailyData> callback) {
        // Pattern shared by the async methods: work leaves the caller's thread, and the class lock
        // serializes it against every other task and against instance creation.
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                List<SportDailyData> result = sportDailyDao.getSportDailies(
                        UserCenterMgr.getUserId(), SocketUtils.getBondedAddress(), startPage, requestNum, shouldUpload ? 1 : 0);
                LogUtils.debug(TAG, "loadSportDailyDataByUpload, [from] : " + startPage + ", [to] : " + requestNum);
                if (callback == null) return;
                if (result == null) {
                    LogUtils.debug(TAG, "loadSportDataByUpload error.");
                    callback.onError(-1, "error in local data source");
                } else {
                    LogUtils.debug(TAG, "loadSportDailyDataByUpload [result size] : " + result.size());
                    callback.onSuccess(result);
                }
            }
        });
    }

    @Override
    public void loadVideoList(int limit, SingleLiveEvent<ArrayList<VideoInfo>> videoLive) {

    }

    /**
     * Loads health records for the user between from and to, then prefers those from the bonded
     * device. Device filtering is a preference, not a rule: when no record matches, the caller
     * gets the full list, including records from other devices or with no device id.
     */
    @Override
    public void queryRecordsInRange(long from, long to, ListCallback<HealthData> callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                List<HealthData> result = dataRecordDao.queryBetween(UserCenterMgr.getUserId(), from, to);
                List<HealthData> preferred = filterByCurrentUser(result);
                // Example: 5 records, none from the bonded device, so filtering leaves 0 and all 5
                // are returned; with 2 matching, only those 2 are returned.
                if (preferred.size() == 0) preferred = result;
                LogUtils.debug(TAG, "loadHealthData, [from] : "
                        + TimeUtils.formatDateTime(from) + ", [to] : " + TimeUtils.formatDateTime(to));
                if (callback == null) return;
                if (preferred == null) {
                    LogUtils.debug(TAG, "loadHealthData error.");
                    callback.onError(-1, "error in local data source");
                } else {
                    LogUtils.debug(TAG, "loadHealthData [result size] : " + preferred.size());
                    callback.onSuccess(preferred);
                }
            }
        });
    }

    /**
     * Filters by user, time range and the upload flag (1 or 0) but not by device. A null result is
     * reported as onError with code 1, where most other queries here use -1.
     */
    @Override
    public void queryRecordsInRangeCached(long startTime, long endTime, boolean shouldUpload, ListCallback<HealthData> callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                final List<HealthData> result = dataRecordDao.queryBetweenByType(UserCenterMgr.getUserId(), startTime, endTime, shouldUpload ? 1 : 0);
                LogUtils.debug(TAG, "loadHealthDataByUpload, [from] : "
                        + TimeUtils.formatDateTime(startTime) + ", [to] : " + TimeUtils.formatDateTime(endTime)+", [result size] : " + result.size());
                if (callback == null) return;
                if (result == null) {
                    callback.onError(1, "db database is null");
                    LogUtils.debug(TAG, "loadHealthDataByUpload error.");
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Fetches at most one sport record for the user and start time. Unlike the other queries, a
     * null callback returns before any task is posted. When the record has a trace path and the
     * file exists under traceDir, the points are loaded into it. A missing file still gives
     * success, just without trace points. A record found is wrapped in a one-element list; no
     * record gives onError(-1).
     */
    @Override
    public void querySportDataSince(long from, ListCallback<SportData> callback) {
        if(callback == null) return;
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                final SportData sportData = sportDataDao.queryOne(UserCenterMgr.getUserId(), from);
                if (sportData != null) {
                    String sportDataTracePath = sportData.getTraceFilePath();
                    if (!TextUtils.isEmpty(sportDataTracePath)) {
                        File traceFile = new File(traceDir, sportDataTracePath);
                        if (traceFile.exists()) {
                            sportData.loadTrace(traceFile);
                            LogUtils.debug(TAG, "loadSportData tracePtSize = " + sportData.getTrace().getPoints().size());
                        }
                    }
                }
                if (sportData == null) {
                    callback.onError(-1, "load error from local source");
                    LogUtils.debug(TAG, "loadSportDataById error.");
                } else {
                    List<SportData> result = new ArrayList<>(1);
                    result.add(sportData);
                    callback.onSuccess(result);
                }
            }
        });
    }

    @Override
    public void registerMusicControlCallback(MutableLiveData<MusicListResult> musicList) {

    }

    /**
     * A null item skips the insert, but the callback still gets onSuccess. No error path exists,
     * so the callback cannot tell a stored row from a skipped one. The other single-item
     * saveRecord overloads follow the same rule.
     */
    @Override
    public void saveRecord(HeartRateMonthData item, ActionCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                if (item != null) {
                    LogUtils.debug(TAG, "syncMonthHeartRateData");
                    heartRateMonthDao.insert(item);
                }
                if(callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void saveRecord(HeartRateWeekData item, ActionCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                if (item != null) {
                    LogUtils.debug(TAG, "syncWeekHeartRateData");
                    heartRateWeekDao.insert(item);
                }
                if(callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void saveRecord(HeartRateYearData item, ActionCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                if (item != null) {
                    LogUtils.debug(TAG, "syncYearHeartRateData");
                    heartRateYearDao.insert(item);
                }
                if(callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Inserts on the caller's thread without the class lock, so it is not ordered against the
     * disk-executor tasks.
     */
    @Override
    public void addRecord(SportRecord record) {
        homeRecordDao.insertOne(record);
    }

    @Override
    public void saveRecord(SleepMonthData item, ActionCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                if (item != null) {
                    sleepMonthDao.insertSleepMonth(item);
                }
                if(callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void saveRecord(SleepWeekData item, ActionCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                if (item != null) {
                    sleepWeekDao.insertSleepWeek(item);
                }
                if(callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void saveRecord(SportMonthData item, ActionCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                if (item != null) {
                    // SportMonthData goes to recordDao. getMonthSportData reads it back from there.
                    recordDao.insert(item);
                }
                if(callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void saveRecord(SportWeekData item, ActionCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                if (item != null) {
                    // SportWeekData goes to sportMonthDao. getWeekSportData reads it back from
                    // there.
                    sportMonthDao.insert(item);
                }
                if(callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void saveRecord(SportYearData item, ActionCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                if (item != null) {
                    // SportYearData goes to sportWeekDao. getYearSportData reads it back from there.
                    sportWeekDao.insert(item);
                }
                if(callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void registerAppInfoCallback(AppInfoCallback callback) {

    }

    @Override
    public void registerDialInfoCallback(DialInfoListListener listener) {

    }

    @Override
    public void registerStringCallback(StringCallback callback) {

    }

    @Override
    public void registerSyncCallback(SyncCallback callback) {

    }

    /**
     * Delegates to MusicUtils with the stored context; the result is delivered through musicLive,
     * not through a callback.
     */
    @Override
    public void loadMusicList(MusicLiveData<ArrayList<MusicInfo>> musicLive) {
        MusicUtils.loadMusicList(context, musicLive);
    }

    /**
     * Synchronous delete on the caller's thread, outside the class lock.
     */
    @Override
    public void deleteMediaRecord(String key) {
        homeRecordDao.deleteByKey(key);
    }

    @Override
    public void deleteMusic(String name, MediatorLiveData<Boolean> callback) {

    }

    /**
     * The key must be a non-empty decimal integer string. It is parsed with Integer.valueOf and
     * matched, with the user and bonded device, against rows that saveRecord(SportWeekData)
     * stored. A null or empty key gives onError(-1). A key that does not parse makes
     * Integer.valueOf throw inside the task, so no callback fires. A missing row reaches onSuccess
     * as null.
     */
    @Override
    public void getWeekSportData(String key, ResultCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                if (TextUtils.isEmpty(key)) {
                    if (callback != null) callback.onError(-1, "weekDate error in");
                    return;
                }

                SportWeekData result = sportMonthDao.findByDateAndUser(UserCenterMgr.getUserId(), SocketUtils.getBondedAddress(),
                        Integer.valueOf(key));
                if (callback != null) callback.onSuccess(result);
            }
        });
    }

    @Override
    public void applyDial(String value, BooleanCallback callback) {

    }

    @Override
    public void sendDialInfos(ArrayList<DialInfo> dialInfos, DialInfoResultCallback callback) {

    }

    @Override
    public void uninstallApps(ArrayList<AppInfo> appInfos, MultipleAppInfoCallback callback) {

    }

    @Override
    public void deleteDials(ArrayList<String> names, DialInfoListCallback callback) {

    }

    @Override
    public void installApps(ArrayList<AppInfo> info, MultipleAppInfoReceiver callback) {

    }

    @Override
    public void importMusicFiles(ArrayList<String> names, MusicImportState callback) {

    }

    @Override
    public void importPicturesAndVideos(ArrayList<String> names, PictureImportState callback) {

    }

    /**
     * Bulk insert on the caller's thread, outside the class lock.
     */
    @Override
    public void saveRecords(List<SportRecord> records) {
        homeRecordDao.insertAll(records);
    }

    @Override
    public void uploadSportTraceData(List<SportData> data, ListCallback dataCallback) {

    }

    @Override
    public void syncPicturesAndVideos(List<VideoInfo> infos, PictureExportState callback) {

    }

    /**
     * The list must be non-null, since size() is called on it. An empty list skips the insert but
     * still reports onSuccess.
     */
    @Override
    public void saveDetails(List<HealthData> item, ActionCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                if (item.size() != 0) {
                    dataRecordDao.insertAll(item);
                }
                if(callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void loadSportTraceData(List<SportData> data, ResultCallback callback) {

    }

    @Override
    public void stopSync() {

    }

    /**
     * Bulk delete on the caller's thread, outside the class lock.
     */
    @Override
    public void deleteRecords(List<SportRecord> records) {
        homeRecordDao.deleteAll(records);
    }

    /**
     * Same contract as saveDetails: a non-null list is required, and an empty one is a successful
     * no-op.
     */
    @Override
    public void saveSportDailyData(List<SportDailyData> item, ActionCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                if (item.size() != 0) {
                    sportDailyDao.insertSportDailies(item);
                }
                if(callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Key rules match getWeekSportData; a missing month row reaches onSuccess as null rather than
     * onError.
     */
    @Override
    public void getMonthSportData(String key, ResultCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                if (TextUtils.isEmpty(key)) {
                    if (callback != null) callback.onError(-1, "monthDate error in");
                    return;
                }

                SportMonthData result = recordDao.queryRecord(UserCenterMgr.getUserId(), SocketUtils.getBondedAddress(),
                        Integer.valueOf(key));
                if (callback != null) callback.onSuccess(result);
            }
        });
    }

    /**
     * Pages daily heart rate rows from stepDataDao, the DAO saveHeartRateDailyData writes to,
     * scoped by user, bonded device and upload flag; a null result gives onError(-1).
     */
    @Override
    public void queryPagedEntries(int startPage, int requestNum, boolean shouldUpload, ListCallback<HeartRateDailyData> callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                List<HeartRateDailyData> result = stepDataDao.query(
                        UserCenterMgr.getUserId(), SocketUtils.getBondedAddress(), startPage, requestNum, shouldUpload ? 1 : 0);
                LogUtils.debug( TAG, "loadHeartRateDialyDataByUpload, [from] : " + startPage + ", [to] : " + requestNum);
                if (callback == null) return;
                if (result == null) {
                    LogUtils.debug( TAG, "loadHeartRateDialyDataByUpload error.");
                    callback.onError(-1, "error in local data source");
                } else {
                    LogUtils.debug( TAG, "loadHeartRateDialyDataByUpload [result size] : " + result.size());
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Same flow as queryRecordsInRange, but with filterOrAssignUser. Records with no device id are
     * returned as belonging to the bonded device. The change is only in memory, since nothing is
     * written back here. When nothing survives filtering, the unfiltered list is returned.
     */
    @Override
    public void queryDetailsInRange(long from, long to, ListCallback<HealthData> callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                List<HealthData> result = dataRecordDao.queryBetween(UserCenterMgr.getUserId(), from, to);
                List<HealthData> preferred = filterOrAssignUser(result);
                if (preferred.size() == 0) preferred = result;
                LogUtils.debug(TAG, "loadHealthDataIgnore, [from] : "
                        + TimeUtils.formatDateTime(from) + ", [to] : " + TimeUtils.formatDateTime(to));
                if (callback == null) return;
                if (preferred == null) {
                    LogUtils.debug(TAG, "loadHealthDataIgnore error.");
                    callback.onError(-1, "error in local data source");
                } else {
                    LogUtils.debug(TAG, "loadHealthDataIgnore [result size] : " + preferred.size());
                    callback.onSuccess(preferred);
                }
            }
        });
    }

    /**
     * Sport records for the user in the time range with the given upload flag, without device
     * filtering; a null result gives onError(-1).
     */
    @Override
    public void queryDataInRange(long startTime, long endTime, boolean shouldUpload, ListCallback<SportData> callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                final List<SportData> result = sportDataDao.queryBetweenByType(UserCenterMgr.getUserId(), startTime, endTime, shouldUpload ? 1 : 0);
                LogUtils.debug(TAG, "loadSportDataByUpload, [from] : "
                        + TimeUtils.formatDateTime(startTime) + ", [to] : " + TimeUtils.formatDateTime(endTime));
                if (callback == null) return;
                if (result == null) {
                    callback.onError(-1, "error in local data source");
                    LogUtils.debug(TAG, "loadSportDataByUpload error.");
                } else {
                    LogUtils.debug(TAG, "loadSportDailyDataByUpload [result size] : " + result.size());
                    callback.onSuccess(result);
                }
            }
        });
    }

    @Override
    public MusicLiveData<SocketState> getConnectionState() {
        return null;
    }

    /**
     * Pages stored hourly heart rate rows, the ones saveHeartRateHourData inserts, for the user,
     * bonded device and upload flag.
     */
    @Override
    public void queryPagedHeart(int startPage, int requestNum, boolean shouldUpload, ListCallback<HeartRateHourData> callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                List<HeartRateHourData> result = heartRateDetailDao.queryDetailsFiltered(
                        UserCenterMgr.getUserId(), SocketUtils.getBondedAddress(), startPage, requestNum, shouldUpload ? 1 : 0);
                LogUtils.debug(TAG, "loadHeartRateHourDataByUpload, [from] : " + startPage + ", [to] : " + requestNum);
                if (callback == null) return;
                if (result == null) {
                    LogUtils.debug(TAG, "loadHeartRateHourDataByUpload error.");
                    callback.onError(-1, "error in local data source");
                } else {
                    LogUtils.debug(TAG, "loadHeartRateHourDataByUpload [result size] : " + result.size());
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Here an empty list is treated as a failure: both null and zero rows give onError(1), while
     * one or more rows give onSuccess.
     */
    @Override
    public void queryDataRange(long from, long to, ListCallback<SportData> callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                List<SportData> result = sportDataDao.queryInRange(UserCenterMgr.getUserId(), from, to);
                LogUtils.debug(TAG, "loadSportData, [from] : "
                        + TimeUtils.formatDateTime(from) + ", [to] : " + TimeUtils.formatDateTime(to) + ", [result size] : " + result.size());
                if (callback == null) return;
                if (result != null && result.size() != 0) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(1, "error in local data source");
                    LogUtils.debug(TAG, "loadSportData error.");
                }
            }
        });
    }

    /**
     * Sleep records from activityDailyDao for the user, time range and upload flag, with no device
     * filter; null gives onError(1).
     */
    @Override
    public void queryPeriodData(long startTime, long endTime, boolean shouldUpload, ListCallback<SleepData> callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                final List<SleepData> result = activityDailyDao.getInRangeByUserAndKind(UserCenterMgr.getUserId(), startTime, endTime, shouldUpload ? 1 : 0);
                LogUtils.debug(TAG, "loadSleepDataByUpload, [from] : "
                        + TimeUtils.formatDateTime(startTime) + ", [to] : " + TimeUtils.formatDateTime(endTime) + ", [result size] : " + result.size());
                if (callback == null) return;
                if (result == null) {
                    callback.onError(1, "db database is null");
                    LogUtils.debug(TAG, "loadSleepDataByUpload error.");
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Same key rules as getWeekSportData; reads the rows saveRecord(SportYearData) stored, and a
     * missing row reaches onSuccess as null.
     */
    @Override
    public void getYearSportData(String key, ResultCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                if (TextUtils.isEmpty(key)) {
                    if (callback != null) callback.onError(-1, "yearDate error in");
                    return;
                }

                SportYearData result = sportWeekDao.findByDateAndUser(UserCenterMgr.getUserId(), SocketUtils.getBondedAddress(),
                        Integer.valueOf(key));
                if (callback != null) callback.onSuccess(result);
            }
        });
    }

    /**
     * For each record with trace points, builds "trace/" plus the formatted start time plus
     * ".txt", for example "trace/<yyyy-MM>/<yyyyMMdd_HHmmss>.txt". It writes the points there and
     * stores the path, MD5 and byte size on the record. It then inserts every record in the list,
     * whether or not its trace write failed. Two records that start in the same second map to the
     * same file, so the later one overwrites the earlier. The list must be non-null.
     */
    @Override
    public void saveSportData(List<SportData> data, ActionCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                // Holds only the most recent trace write failure; earlier failures in the same
                // batch are overwritten, and any failure turns the final report into onError(-4).
                Exception err = null;
                if (data.size() != 0) {
                    for (SportData sportData : data) {
                        final List<TraceData.TracePoint> tracePointList = sportData.getTrace().getPoints();
                        // Records with no trace points keep their existing trace path, MD5 and
                        // size, and no file is written for them.
                        if (tracePointList != null && tracePointList.size() != 0) {
                            final Date date = new Date(sportData.getStartTime());
                            sportData.setTraceFilePath("trace/" + dateFormat.format(date) + ".txt");
                            String sportDataTracePath = sportData.getTraceFilePath();
                            File traceFile = new File(traceDir, sportDataTracePath);
                            // An existing file is only logged; FileOutputStream then truncates it
                            // and writes the new points from the start.
                            if (traceFile.exists()) {
                                LogUtils.debug(TAG, "trace File is exist.");
                            }
                            File parentFile = traceFile.getParentFile();
                            // Creates the month folder, such as "trace/<yyyy-MM>", the first time
                            // a trace for that month is written.
                            if (!parentFile.exists()) {
                                parentFile.mkdirs();
                            }

                            // The digest stream hashes exactly the bytes passed through to the
                            // file, so the stored MD5 matches the file contents. The stream is
                            // closed even if a write throws.
                            try (DigestOutputStream digest = new DigestOutputStream(new FileOutputStream(traceFile), MessageDigest.getInstance("md5"))) { //use try-with-resources feature
                                for (TraceData.TracePoint point : tracePointList) {
                                    // Each point's toString() is written as UTF-8 with no
                                    // separator between points, so a reader must be able to split
                                    // the concatenated text.
                                    digest.write(point.toString().getBytes(StandardCharsets.UTF_8));
                                }
                                // The digest is hex-encoded with CryptoUtils, and the size is read
                                // from the file just written.
                                sportData.setTraceFileMd5(CryptoUtils.bytesToHex(digest.getMessageDigest().digest()));
                                sportData.setTraceFileSize(traceFile.length());
                            } catch (IOException | NoSuchAlgorithmException e) {
                                err = e;
                                e.printStackTrace();
                            }
                        }
                    }
                    // Inserted after all trace files are handled, so the stored rows carry the
                    // trace path, MD5 and size set above.
                    for (SportData entry : data) {
                        sportDataDao.insert(entry);
                    }
                }
                if (callback != null) {
                    if (err != null) {
                        callback.onError(-4, err.getMessage());
                        LogUtils.debug(TAG, "syncSportData error.");
                    } else {
                        callback.onSuccess();
                    }
                }
            }
        });
    }

    /**
     * Pages daily sleep rows for the user, bonded device and upload flag; a null result gives
     * onError(-1), and an empty list gives success.
     */
    @Override
    public void queryPagedNotes(int startPage, int requestNum, boolean shouldUpload, ListCallback<SleepDailyData> callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                LogUtils.debug(TAG, "loadSleepDataByUpload, [from] : " + startPage + ", [to] : " + requestNum);
                List<SleepDailyData> result = sleepDailyDao.getInRange(UserCenterMgr.getUserId(),
                        SocketUtils.getBondedAddress(), startPage, requestNum, shouldUpload ? 1 : 0);
                if (callback == null) return;
                if (result == null) {
                    LogUtils.debug(TAG, "loadSleepDailyDataByUpload error.");
                    callback.onError(-1, "error in local data source");
                } else {
                    LogUtils.debug(TAG, "loadSleepDailyDataByUpload [result size] : " + result.size());
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Loads sport records in the range, then removes those with no trace path or whose trace file
     * size, under the app files directory, is 0. An empty list after filtering is still passed to
     * onSuccess. Example: 3 records, one with an empty path and one pointing at an empty file,
     * leave 1.
     */
    @Override
    public void queryDataSpan(long from, long to, ListCallback<SportData> callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                List<SportData> result = sportDataDao.queryInRange(UserCenterMgr.getUserId(), from, to);
                LogUtils.debug(TAG, "loadSportDataEmptyFit, [from] : "
                        + TimeUtils.formatDateTime(from) + ", [to] : " + TimeUtils.formatDateTime(to) +", [result size] : " + result.size());
                // Iterator.remove is used because removing from the list inside a for-each loop
                // would throw ConcurrentModificationException.
                for(Iterator<SportData> it = result.iterator(); it.hasNext(); ){
                    SportData data = it.next();
                    if (TextUtils.isEmpty(data.getTraceFilePath())
                            || FileUtils.getSizeByPath(context.getFilesDir() + File.separator + data.getTraceFilePath()) == 0) {
                        LogUtils.info(TAG, "sport track file path or size is empty");
                        it.remove();
                    }
                }
                if (callback == null) return;
                if (result == null) {
                    callback.onError(1, "error in local data source");
                    LogUtils.debug(TAG, "loadSportDataEmptyFit error.");
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Key rules match the sport getters. The query runs before the null-callback check, so a null
     * callback still costs a read. A missing row reaches onSuccess as null.
     */
    @Override
    public void getWeekHeartData(String key, ResultCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                if (TextUtils.isEmpty(key)) {
                    if (callback != null) callback.onError(-1, "weekDate error in");
                    return;
                }

                HeartRateWeekData result = heartRateWeekDao.queryByDate(UserCenterMgr.getUserId(),
                        SocketUtils.getBondedAddress(), Integer.valueOf(key));
                if (callback == null) return;
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Unlike the other list saves, this one accepts a null list: null and empty both skip the
     * insert and still report onSuccess.
     */
    @Override
    public void saveHeartRateHourData(List<HeartRateHourData> item, ActionCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                if (item != null && item.size() != 0) {
                    LogUtils.debug(TAG, "syncHeartRateData, [data size] : " + item.size());
                    heartRateDetailDao.insertDetails(item);
                }
                if(callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Merges two sources of hourly heart rate for the range. The first is raw samples from
     * heartRateDao, which the converter buckets into hours. The second is stored hourly rows from
     * heartRateDetailDao, looked up by compact date-hour ints built from from and to. The callback
     * is called without a null check.
     */
    @Override
    public void queryHeartRange(long from, long to, ListCallback<HeartRateHourData> callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                List<HeartRateData> orginList = heartRateDao.queryByTimeRange(UserCenterMgr.getUserId(), from, to);
                int fromTime = TimeUtils.getCompactDateHourInt(from);
                int toTime = TimeUtils.getCompactDateHourInt(to);
                LogUtils.debug(TAG, "loadHeartRateData fromTime : " + fromTime + " ; toTime : " + toTime);

                // The converter output is later extended in place with the stored details before
                // merging.
                List<HeartRateHourData> resultList = HeartRateHourDataConverter.transformRawData(orginList);
                List<HeartRateHourData> details = heartRateDetailDao.queryDetails(
                        UserCenterMgr.getUserId(), SocketUtils.getBondedAddress(), fromTime, toTime);

                int orginSize = 0;
                int hourDataSize = 0;
                if (resultList != null && resultList.size() != 0) {
                    orginSize = resultList.size();
                }
                if (details != null && details.size() != 0) {
                    hourDataSize = details.size();
                }

                LogUtils.debug(TAG, "loadHeartRateData  orginSize : " + orginSize + " ; hourDataSize : " + hourDataSize);

                List<HeartRateHourData> merges = null;
                // Cases: both sources empty give onSuccess(null), not an empty list or an error;
                // only stored rows give those rows as they are; only raw samples give the
                // converted list; both concatenate raw before stored and let mergeByKey combine
                // entries that share a key.
                if (orginSize == 0) {
                    if (hourDataSize == 0) {
                        callback.onSuccess(null);
                        return;
                    }
                    merges = details;
                } else {
                    if (hourDataSize == 0) {
                        callback.onSuccess(resultList);
                        return;
                    }
                    resultList.addAll(details);
                    merges = HeartRateHourDataConverter.mergeByKey(resultList);
                }

                callback.onSuccess(merges);
            }
        });
    }

    @Override
    public void getMonthHeartData(String key, ResultCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                if (TextUtils.isEmpty(key)) {
                    if (callback != null) callback.onError(-1, "monthDate error in");
                    return;
                }

                HeartRateMonthData result = heartRateMonthDao.queryByDate(UserCenterMgr.getUserId(),
                        SocketUtils.getBondedAddress(), Integer.valueOf(key));
                if (callback == null) return;
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Passes the list to the DAO with no null or empty check, unlike the other list saves;
     * onSuccess follows whenever a callback is given.
     */
    @Override
    public void saveHeartRateDailyData(List<HeartRateDailyData> data, ActionCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                stepDataDao.insert(data);
                if(callback == null) return;
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public boolean isSyncing() {
        return false;
    }

    /**
     * Only clears the shared reference, so the next getInstance builds a fresh object from its
     * arguments. Holders of this object can keep using it, and its executor and DAOs are left
     * open.
     */
    @Override
    public void disconnect() {
        instance = null;
    }

    @Override
    public void getYearHeartData(String key, ResultCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                if (TextUtils.isEmpty(key)) {
                    if (callback != null) callback.onError(-1, "yearDate error in");
                    return;
                }

                HeartRateYearData result = heartRateYearDao.queryByDate(UserCenterMgr.getUserId(),
                        SocketUtils.getBondedAddress(), Integer.valueOf(key));
                if (callback == null) return;
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Sleep records for the user in the range, without an upload-flag or device filter; null gives
     * onError(-1).
     */
    @Override
    public void queryPeriodRange(long from, long to, ListCallback<SleepData> callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                List<SleepData> result = activityDailyDao.getInRangeByUser(UserCenterMgr.getUserId(), from, to);
                LogUtils.debug(TAG, "loadSleepData, [from] : "
                        + TimeUtils.formatDateTime(from) + ", [to] : " + TimeUtils.formatDateTime(to));
                if (callback == null) return;
                if (result == null) {
                    LogUtils.debug(TAG, "loadSleepData error.");
                    callback.onError(-1, "error in local data source");
                } else {
                    LogUtils.debug(TAG, "loadSleepData [result size] : " + result.size());
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * A non-null list is required; an empty one skips the insert and still reports onSuccess.
     */
    @Override
    public void saveSleepData(List<SleepData> item, ActionCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                if (item.size() != 0) {
                    activityDailyDao.insertAll(item);
                }
                if(callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Synchronous read of all home records on the caller's thread; it is not confined to the disk
     * executor and takes no lock.
     */
    @Override
    public List<SportRecord> getPictureAndVideoRecords() {
        return homeRecordDao.getAll();
    }

    /**
     * Unlike the sport week getter, a missing row is reported as onError(-1) instead of
     * onSuccess(null). An empty key also gives onError(-1).
     */
    @Override
    public void getWeekSleepData(String key, ResultCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                if (TextUtils.isEmpty(key)) {
                    if (callback != null) callback.onError(-1, "monthDate error in");
                    return;
                }

                SleepWeekData result = sleepWeekDao.getSleepWeek(UserCenterMgr.getUserId(), SocketUtils.getBondedAddress(),
                        Integer.valueOf(key));
                if (callback == null) return;
                if (result == null) {
                    callback.onError(-1, "error in local data source");
                    LogUtils.debug(TAG, "loadWeekSleepData error.");
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * A non-null list is required; an empty one skips the insert and still reports onSuccess.
     */
    @Override
    public void saveSleepDailyData(List<SleepDailyData> item, ActionCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                if (item.size() != 0) {
                    sleepDailyDao.insertAll(item);
                }
                if(callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Same records as getPictureAndVideoRecords but through getAllSorted, so the order comes from
     * that DAO query; it also runs synchronously.
     */
    @Override
    public List<SportRecord> getLatestPictureAndVideoRecords() {
        return homeRecordDao.getAllSorted();
    }

    /**
     * Key handling matches the other getters: empty gives onError(-1), and a non-numeric key makes
     * Integer.valueOf throw inside the task with no callback.
     */
    @Override
    public void getMonthSleepData(String key, ResultCallback callback) {
        executor.getDiskExecutor().execute(() -> {
            synchronized (StateLocalDataSource.class) {
                if (TextUtils.isEmpty(key)) {
                    if (callback != null) callback.onError(-1, "monthDate error in");
                    return;
                }

                SleepMonthData result = sleepMonthDao.getSleepMonth(UserCenterMgr.getUserId(), SocketUtils.getBondedAddress(),
                        Integer.valueOf(key));
                if (callback == null) return;
                // A missing month row is reported through onError(-1), the same as getWeekSleepData.
                if (result == null) {
                    callback.onError(-1, "error in local data source");
                    LogUtils.debug(TAG, "loadMonthSleepData error.");
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Synchronous read of the home records whose kind is 2, on the caller's thread.
     */
    @Override
    public List<SportRecord> getMusicRecords() {
        return homeRecordDao.getByKind(2);
    }
}
