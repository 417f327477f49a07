/*
 * Declares the operations used for sport, heart-rate and sleep records and for the wearable link:
 * paged and ranged queries, saves, deletes, and dial, app, music, picture and video transfers.
 * Most results come back asynchronously, through the nested callback types or the LiveData holders
 * passed in. A few, such as isConnected, isSyncing and the record-list getters, return their
 * answer directly. The import and export methods take state types nested in StateRepository, so
 * implementations are tied to that type.
 */
package cn.dradaria.fitapp.home.detail.devicedata;

import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.home.data.HeartRateDailyData;
import cn.dradaria.fitapp.home.data.HeartRateHourData;
import cn.dradaria.fitapp.home.data.HeartRateMonthData;
import cn.dradaria.fitapp.home.data.HeartRateWeekData;
import cn.dradaria.fitapp.home.data.HeartRateYearData;
import cn.dradaria.fitapp.home.data.HealthData;
import cn.dradaria.fitapp.home.data.SleepData;
import cn.dradaria.fitapp.home.data.SleepDailyData;
import cn.dradaria.fitapp.home.data.SleepMonthData;
import cn.dradaria.fitapp.home.data.SleepWeekData;
import cn.dradaria.fitapp.home.data.SportData;
import cn.dradaria.fitapp.home.data.SportDailyData;
import cn.dradaria.fitapp.home.data.SportMonthData;
import cn.dradaria.fitapp.home.data.SportRecord;
import cn.dradaria.fitapp.home.data.SportWeekData;
import cn.dradaria.fitapp.home.data.SportYearData;
import cn.dradaria.fitapp.home.settings.music.MusicListResult;
import cn.dradaria.fitapp.utils.MusicLiveData;
import cn.dradaria.fitapp.utils.SingleLiveEvent;
import cn.dradaria.fitapp.wifidirect.pack.AppInfo;
import cn.dradaria.fitapp.wifidirect.pack.DialInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultipleAppInfo;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;
import cn.dradaria.fitapp.wifidirect.pack.VideoInfo;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;

import java.util.ArrayList;
import java.util.List;

public interface SportDataRepository {
    /**
     * The same page, pageSize and forceRefresh shape recurs in queryPagedEntries, queryPagedHeart
     * and queryPagedNotes, each typed to its own record class.
     */
    void queryPagedSport(int page, int pageSize, boolean forceRefresh, ListCallback<SportDailyData> callback);


    /**
     * Results are posted to the SingleLiveEvent passed in rather than returned.
     */
    void loadVideoList(final int uiPage, final SingleLiveEvent<ArrayList<VideoInfo>> response);

    void queryRecordsInRange(long startDate, long endDate, ListCallback<HealthData> callback);

    /**
     * Differs from queryRecordsInRange only by the forceRefresh flag; both take long start and end
     * bounds and report HealthData lists.
     */
    void queryRecordsInRangeCached(long startDate, long endDate, boolean forceRefresh, ListCallback<HealthData> callback);

    void querySportDataSince(long startTime, ListCallback<SportData> callback);

    /**
     * The caller passes in the LiveData that receives music control results and observes it,
     * instead of getting a return value.
     */
    void registerMusicControlCallback(MutableLiveData<MusicListResult> control);


    /**
     * 保存记录
     */
    void saveRecord(HeartRateMonthData data, ActionCallback callback);

    /**
     * 保存记录
     */
    void saveRecord(HeartRateWeekData data, ActionCallback callback);

    /**
     * 保存记录
     */
    void saveRecord(HeartRateYearData data, ActionCallback callback);

    /**
     * 添加记录
     */
    void addRecord(final SportRecord record);


    /**
     * The saveRecord overloads are chosen at compile time by the argument's static type, so the
     * caller must hold the concrete period type.
     */
    void saveRecord(SleepMonthData data, ActionCallback callback);

    void saveRecord(SleepWeekData data, ActionCallback callback);

    void saveRecord(SportMonthData data, ActionCallback callback);

    void saveRecord(SportWeekData data, ActionCallback callback);

    void saveRecord(SportYearData data, ActionCallback callback);

    /**
     * 注册应用信息回调监听
     */
    void registerAppInfoCallback(AppInfoCallback responseListener);

    /**
     * 注册字符串类型回调监听
     */
    void registerStringCallback(StringCallback responseListener);

    /**
     * 注册表盘信息列表回调监听
     */
    void registerDialInfoCallback(DialInfoListListener responseListener);

    /**
     * 注册同步状态回调监听
     */
    void registerSyncCallback(SyncCallback callback);


    void loadMusicList(final MusicLiveData<ArrayList<MusicInfo>> response);

    void deleteMediaRecord(String pathOnWear);

    void deleteMusic(String filePath, MediatorLiveData<Boolean> response);

    /**
     * The get…Data methods take the date as a String and answer through the untyped
     * ResultCallback, unlike the range queries, which take long bounds and typed ListCallbacks.
     */
    void getWeekSportData(String date, ResultCallback resultCallback);

    void applyDial(String dialName, BooleanCallback callback);

    void sendDialInfos(ArrayList<DialInfo> localDialInfos, DialInfoResultCallback listener);

    void uninstallApps(ArrayList<AppInfo> appInfos, MultipleAppInfoCallback response);

    void deleteDials(ArrayList<String> selections, DialInfoListCallback callback);

    void installApps(ArrayList<AppInfo> appInfos, MultipleAppInfoReceiver responseListener);

    /**
     * Progress and outcome go to the StateRepository state object passed in, not to a callback
     * declared in this interface.
     */
    void importMusicFiles(ArrayList<String> paths, StateRepository.MusicImportState callback);

    void importPicturesAndVideos(ArrayList<String> paths, StateRepository.PictureImportState callback);

    void saveRecords(List<SportRecord> result);

    void loadSportTraceData(final List<SportData> sportDataList, ResultCallback callback);

    void uploadSportTraceData(final List<SportData> sportDataList, ListCallback callback);

    void saveDetails(final List<HealthData> result, ActionCallback callback);

    void syncPicturesAndVideos(List<VideoInfo> videoInfos, StateRepository.PictureExportState background);

    void stopSync();

    void queryPagedEntries(int page, int pageSize, boolean forceRefresh, ListCallback<HeartRateDailyData> callback);

    void queryDetailsInRange(long startTime, long endTime, ListCallback<HealthData> callback);

    void queryDataInRange(long startDate, long endDate, boolean forceRefresh, ListCallback<SportData> callback);

    void getMonthSportData(String date, ResultCallback resultCallback);

    void deleteRecords(List<SportRecord> deleteList);

    void saveSportDailyData(final List<SportDailyData> sportEntryList, ActionCallback callback);

    /**
     * Returns an observable holder of the socket state, whereas isConnected gives a single answer
     * at the moment of the call.
     */
    MusicLiveData<SocketState> getConnectionState();

    void queryPagedHeart(int page, int pageSize, boolean forceRefresh, ListCallback<HeartRateHourData> callback);

    void queryDataRange(long start, long end, ListCallback<SportData> callback);

    void queryPeriodData(long startTime, long endTime, boolean forceRefresh, ListCallback<SleepData> callback);

    void getYearSportData(String date, ResultCallback resultCallback);

    void saveSportData(final List<SportData> sportDataList, ActionCallback callback);

    boolean isConnected();

    void queryPagedNotes(int page, int pageSize, boolean forceRefresh, ListCallback<SleepDailyData> callback);

    void queryDataSpan(long from, long to, ListCallback<SportData> callback);

    void getWeekHeartData(String date, ResultCallback resultCallback);

    void saveHeartRateHourData(final List<HeartRateHourData> heartRateList, ActionCallback callback);

    boolean isSyncing();

    void queryHeartRange(long from, long to, ListCallback<HeartRateHourData> callback);

    void getMonthHeartData(String date, ResultCallback resultCallback);

    void saveHeartRateDailyData(final List<HeartRateDailyData> entryList, ActionCallback callback);

    void disconnect();

    void queryPeriodRange(long startTime, long endTime, ListCallback<SleepData> callback);

    void getYearHeartData(String date, ResultCallback resultCallback);

    void saveSleepData(final List<SleepData> sleepDataList, ActionCallback callback);

    /**
     * These getters hand back their lists directly instead of through a callback.
     */
    List<SportRecord> getPictureAndVideoRecords();

    void getWeekSleepData(String date, ResultCallback resultCallback);

    void saveSleepDailyData(final List<SleepDailyData> sleepEntryList, ActionCallback callback);

    List<SportRecord> getLatestPictureAndVideoRecords();

    void getMonthSleepData(String date, ResultCallback resultCallback);

    List<SportRecord> getMusicRecords();

    void refresh();


    /**
     * DialInfoResultCallback, DialInfoListListener and DialInfoListCallback share one method shape
     * but are distinct types, so an implementation of one cannot be passed where another is
     * required.
     */
    interface DialInfoResultCallback {
        void onResult(ArrayList<DialInfo> localDialInfos);
    }

    interface DialInfoListListener {
        void onResult(ArrayList<DialInfo> dialInfos);
    }

    interface AppInfoCallback {
        void onResult(ArrayList<AppInfo> appInfos);
    }

    interface StringCallback {
        void onResult(String result);
    }

    /**
     * Has the same shape as ActionCallback but is a separate type, taken only by
     * registerSyncCallback.
     */
    interface SyncCallback {
        void onSuccess();

        void onError(int errorCode, String errorMessage);
    }

    /**
     * A raw ListCallback, as taken by uploadSportTraceData, loses the element type, so its list is
     * unchecked.
     */
    interface ListCallback<T> {
        void onSuccess(List<T> data);

        void onError(int errorCode, String errorMessage);
    }

    interface ActionCallback {
        void onSuccess();

        void onError(int errorCode, String errorMessage);
    }

    interface DialInfoListCallback {
        void onResult(ArrayList<DialInfo> dialInfos);
    }

    /**
     * MultipleAppInfoReceiver goes with installApps and MultipleAppInfoCallback with
     * uninstallApps; both receive a MultipleAppInfo, but neither can stand in for the other.
     */
    interface MultipleAppInfoReceiver {
        void onResult(MultipleAppInfo appInfo);
    }

    interface MultipleAppInfoCallback {
        void onResult(MultipleAppInfo appInfo);
    }

    /**
     * Taken by applyDial to report a single boolean outcome.
     */
    interface BooleanCallback {
        void onResult(boolean b);
    }
}
