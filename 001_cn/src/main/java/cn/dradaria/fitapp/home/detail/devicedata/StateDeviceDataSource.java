/*
 * Keeps a single, app-wide bridge between the repository interface and a connected device. Sport,
 * heart rate, health and sleep queries each store their callback in a field and send a range
 * request through SyncManager on the disk executor. The matching reply comes back later as
 * EventCenter event 12, is parsed from JSON and goes to the stored callback, which is then
 * cleared. Media, music, dial and app operations, and the connection status queries, are passed
 * straight to one WiFiDirectDataAdapter built in the constructor. The wake-up query instead uses a
 * one-shot message listener on SyncManager.
 */
package cn.dradaria.fitapp.home.detail.devicedata;

import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.home.data.HealthData;
import cn.dradaria.fitapp.home.data.HeartRateDailyData;
import cn.dradaria.fitapp.home.data.HeartRateData;
import cn.dradaria.fitapp.home.data.HeartRateDataReq;
import cn.dradaria.fitapp.home.data.HeartRateHourData;
import cn.dradaria.fitapp.home.data.HeartRateMonthData;
import cn.dradaria.fitapp.home.data.HeartRateWeekData;
import cn.dradaria.fitapp.home.data.HeartRateYearData;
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
import cn.dradaria.fitapp.home.data.TraceData;
import cn.dradaria.fitapp.home.detail.chart.HeartRateHourDataConverter;
import cn.dradaria.fitapp.home.detail.chart.TaskExecutors;
import cn.dradaria.fitapp.home.detail.heartrate.HeartRateSyncHandler;
import cn.dradaria.fitapp.home.settings.music.MusicListResult;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.StateListener;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.sync.SyncMessageBuilder;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.EventListener;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.MusicLiveData;
import cn.dradaria.fitapp.utils.SingleLiveEvent;
import cn.dradaria.fitapp.utils.SyncTaskForwarder;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ThreadPoolUtil;
import cn.dradaria.fitapp.utils.TimeUtils;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;
import cn.dradaria.fitapp.wifidirect.pack.AppInfo;
import cn.dradaria.fitapp.wifidirect.pack.DialInfo;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;
import cn.dradaria.fitapp.wifidirect.pack.VideoInfo;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateDeviceDataSource implements SportDataRepository {

    private static final String TAG = "StateDeviceDataSource";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance; disconnect resets it to null so the next getInstance builds a new one.
     */
    private static volatile StateDeviceDataSource INSTANCE = null;
    private TaskExecutors mExecutors;
    private Context mContext;
    private SyncManager syncManager;
    /**
     * One pending callback per data kind. A query stores it, and it is cleared after a result or a
     * state-1 failure is delivered, so each request reports at most once, and a newer query of the
     * same kind replaces an older one still waiting.
     */
    private ListCallback<SportData> mSportCallback;
    private ListCallback<HeartRateHourData> mHeartRateCallback;
    private ListCallback<HealthData> mHealthCallback;
    private ListCallback<SleepData> mSleepCallback;
    /**
     * Range of the latest heart rate query, kept because the repeat-data reply does not carry it
     * and parseHeartRateRepeatData copies it into the request object.
     */
    private long fromTime;
    private long toTime;
    private WiFiDirectDataAdapter adapter;

    /**
     * The listener is registered before the adapter exists; that is workable because the listener
     * only reads mExecutors, which is already set, and its work runs later when an event arrives.
     */
    private StateDeviceDataSource(Context context, TaskExecutors taskExecutors) {
        mExecutors = taskExecutors;
        mContext = context.getApplicationContext();
        syncManager = SyncManager.getInstance();
        registerDeviceListener();
        adapter = new WiFiDirectDataAdapter(mContext, this);
    }

    /**
     * Only the first call uses its arguments; later calls return the existing instance and ignore
     * the context and executors passed in.
     */
    public static StateDeviceDataSource getInstance(Context context, TaskExecutors taskExecutors) {
        if (INSTANCE == null) {
            synchronized (StateDeviceDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new StateDeviceDataSource(context.getApplicationContext(), taskExecutors);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void uploadSportTraceData(List<SportData> detailData, SportDataRepository.ListCallback callback) {

    }

    /**
     * Turns each record's running totals into per-hour amounts, in place. Worked example:
     * cumulative steps 100, 250, 400 become 100, 150, 150. Each record's hour list must hold at
     * least one entry, since the first is read unconditionally. A null list is returned unchanged,
     * so callers can still tell a parse failure apart.
     */
    private List<HealthData> computeDeltas(List<HealthData> data) {
        if (data == null) {
            return data;
        }
        for (HealthData healthData : data) {
            int size = healthData.getHourDataList().size();
            List<HealthData.HourlyData> hourlyDataList = new ArrayList<>(size);
            List<HealthData.HourlyData> originalList = healthData.getHourDataList();
            // the first entry is kept as it is
            hourlyDataList.add(originalList.get(0));
            // With a single entry the new list holds just that original entry.
            if (originalList.size() > 1) {
                for (int i = 1; i < size; i++) {
                    // Fresh objects are built, so only calorie, step count, mileage and hour of
                    // day carry over to the later hours; the first hour keeps the original object
                    // with all its fields.
                    HealthData.HourlyData hourlyData = new HealthData.HourlyData();
                    // hourly value = accumulated value minus the previous accumulated value
                    hourlyData.setCalorie(originalList.get(i).getCalorie() - originalList.get(i-1).getCalorie());
                    hourlyData.setStepCount(originalList.get(i).getStepCount() - originalList.get(i-1).getStepCount());
                    hourlyData.setMileage(originalList.get(i).getMileage() - originalList.get(i-1).getMileage());
                    // the hour number of the day
                    hourlyData.setHourOfDay(originalList.get(i).getHourOfDay());
                    hourlyDataList.add(hourlyData);
                }
            }
            // The records themselves are modified and the same list is returned, not a copy.
            healthData.setHourDataList(hourlyDataList);
        }
        return data;
    }

    @Override
    public void queryDataSpan(long from, long to, ListCallback<SportData> callback) {
    }

    @Override
    public void getWeekHeartData(String date, ResultCallback callback) {
    }

    @Override
    public void queryDataInRange(long from, long to, boolean onlyShowValidSport, ListCallback<SportData> callback) {
    }

    @Override
    public void queryDataRange(long from, long to, ListCallback<SportData> callback) {
        // The stored callback is the only link to the reply; the result itself comes through event
        // 12 and handleSportData, not through this call.
        mSportCallback = callback;
        LogUtils.debug(TAG, "loadSportData, [from] : " + TimeUtils.formatDateTime(from) + " [to] : " + TimeUtils.formatDateTime(to));
        // The start time doubles as the request tag. Sending runs on the disk executor so the
        // caller's thread is not blocked.
        mExecutors.getDiskExecutor().execute(() -> syncManager.sendRangeWithCallback("sport", from, to,
                String.valueOf(from), state -> {
                    // Only state 1 is acted on, as a failure; any other state is ignored here and
                    // the callback waits for the data event.
                    if (1 == state) {
                        LogUtils.debug(TAG, "loadSportData callback state : " + state);
                        if (mSportCallback != null) {
                            mSportCallback.onError(state, "load Sport Data error state : " + state);
                            mSportCallback = null;
                        }
                    }
                }));
    }

    @Override
    public void queryHeartRange(long from, long to, ListCallback<HeartRateHourData> callback) {
        mHeartRateCallback = callback;
        // Stored before sending, since a reply may reach parseHeartRateRepeatData on another
        // thread.
        fromTime = from;
        toTime = to;
        LogUtils.debug(TAG, "loadHeartRateData, [from] : " + TimeUtils.formatDateTime(from) + " [to] : " + TimeUtils.formatDateTime(to));
        String version = SyncManager.getInstance().getVersion();
        LogUtils.debug(TAG, "loadHeartRateData version state : " + version);
        // The device version decides how the request is sent: supported versions use
        // sendRangeByTime, others fall back to sendRangeWithCallback. The failure handling is the
        // same on both paths.
        if (SystemUtils.isVersionSupported(version)) {
            mExecutors.getDiskExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    syncManager.sendRangeByTime("heart_rate", from, to, String.valueOf(from), new StateListener() {

                        @Override
                        public void onStateChanged(int state) {
                            if (1 == state) {
                                LogUtils.debug(TAG, "loadHeartRateData sendSportsNewMsg callback " +
                                        "state : " + state);
                                if (mHeartRateCallback != null) {
                                    mHeartRateCallback.onError(state, "load Heart Rate Data error state : " + state);
                                    mHeartRateCallback = null;
                                }
                            }
                        }

                    });
                }

            });
        } else {
            // Same request shape as the sport, health and sleep queries, only with the
            // "heart_rate" key.
            mExecutors.getDiskExecutor().execute(() -> syncManager.sendRangeWithCallback("heart_rate", from, to,
                    String.valueOf(from), state -> {
                        if (1 == state) {
                            LogUtils.debug(TAG, "loadHeartRateData sendSportsMsg callback state : " + state);
                            if (mHeartRateCallback != null) {
                                mHeartRateCallback.onError(state, "load Heart Rate Data error state : " + state);
                                mHeartRateCallback = null;
                            }
                        }
                    }));
        }
    }

    @Override
    public void queryRecordsInRangeCached(long from, long to, boolean onlyValid, ListCallback<HealthData> callback) {
    }

    @Override
    public void queryRecordsInRange(long from, long to, ListCallback<HealthData> callback) {
        // Replies for "health" are turned from running totals into hourly amounts in
        // handleHealthData before the callback sees them.
        mHealthCallback = callback;
        LogUtils.debug(TAG, "loadHealthData, [from] : " + TimeUtils.formatDateTime(from) + " [to] : " + TimeUtils.formatDateTime(to));
        mExecutors.getDiskExecutor().execute(() -> syncManager.sendRangeWithCallback("health", from, to,
                String.valueOf(from), state -> {
                    if (1 == state) {
                        LogUtils.debug(TAG, "loadHealthData callback state : " + state);
                        if (mHealthCallback != null) {
                            mHealthCallback.onError(state, "load Health Data error state : " + state);
                            mHealthCallback = null;
                        }
                    }
                }));
    }

    @Override
    public void queryPeriodRange(long from, long to, ListCallback<SleepData> callback) {
        // Replies arrive under a key containing "sleep" and are handled by handleSleepData.
        mSleepCallback = callback;
        LogUtils.debug(TAG, "loadSleepData, [from] : " + TimeUtils.formatDateTime(from) + " [to] : " + TimeUtils.formatDateTime(to));
        mExecutors.getDiskExecutor().execute(() -> syncManager.sendRangeWithCallback("sleep", from, to,
                String.valueOf(from), state -> {
                    if (1 == state) {
                        LogUtils.debug(TAG, "loadSleepData callback state : " + state);
                        if (mSleepCallback != null) {
                            mSleepCallback.onError(state, "load Sleep Data error state : " + state);
                            mSleepCallback = null;
                        }
                    }
                }));
    }

    @Override
    public void loadVideoList(int ref, SingleLiveEvent<ArrayList<VideoInfo>> events) {
        // Loading and delivery into the event are done entirely by the adapter.
        adapter.loadPictureAndVideoThumbnails(ref, events);
    }

    @Override
    public void registerMusicControlCallback(MutableLiveData<MusicListResult> liveData){
        adapter.fetchMusic(liveData);
    }

    public void queryWakeupResult(WiFiDirectDataAdapter.AddressCallback callback){

        // Watches messages on the "wifimanager" channel. The listener removes itself after its
        // first call, so each query handles one reply.
        SyncTaskForwarder listener = new SyncTaskForwarder(syncManager, "wifimanager");
        listener.setListener((result,response) -> {
            // Stays empty unless the reply parses and its type matches, so the callback always
            // gets a non-null string.
            String address = "";
            try {
                if (SystemUtils.isNotBlank(response)) {
                    JSONObject jRoot = new JSONObject(response);
                    JSONObject jData = jRoot.getJSONObject("data");
                    String type = jData.getString("type");
                    // The type match ignores case, so "WakeupReply" is accepted too. Any other
                    // type leaves the address empty.
                    if (SystemUtils.isNotBlank(type)
                            && type.equalsIgnoreCase("wakeupreply")) {
                        address = jData.getString("result");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even when the JSON failed to parse, so the caller is always answered once a
            // message arrives.
            callback.onAddress(address);
            syncManager.removeMsgListener(listener);
        });
        // The listener is attached before the wake-up message is sent, so a fast reply cannot
        // arrive before anything is listening.
        syncManager.addMsgListener(listener);
        syncManager.send(SyncMessageBuilder.buildWakeupMessage());
    }

    @Override
    public void registerAppInfoCallback(AppInfoCallback callback) {
        // This and the next three registrations pass the callback to the adapter, which fetches
        // the data and reports through it.
        adapter.fetchAppInfo(callback);
    }
    @Override
    public void registerStringCallback(StringCallback callback) {
        adapter.fetchDialName(callback);
    }

    @Override
    public void registerDialInfoCallback(DialInfoListListener callback) {
        adapter.fetchDialList(callback);
    }

    @Override
    public void registerSyncCallback(SyncCallback callback) {
        adapter.syncPictures(callback);
    }

    @Override
    public void loadMusicList(MusicLiveData<ArrayList<MusicInfo>> liveData) {

    }

    @Override
    public void deleteMediaRecord(String data) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void saveHeartRateDailyData(List<HeartRateDailyData> entries, ActionCallback callback) {

    }

    @Override
    public void queryPagedEntries(int offset, int pageSize, boolean onlyValid, ListCallback<HeartRateDailyData> callback) {

    }

    @Override
    public void saveSportDailyData(List<SportDailyData> dailyData, ActionCallback callback) {

    }

    @Override
    public void saveDetails(List<HealthData> healthData, ActionCallback callback) {

    }

    @Override
    public void queryDetailsInRange(long from, long to, ListCallback<HealthData> callback) {

    }

    @Override
    public void queryPeriodData(long from, long to, boolean onlyValid, ListCallback<SleepData> callback) {

    }

    @Override
    public void saveSleepData(List<SleepData> sleepData, ActionCallback callback) {

    }

    @Override
    public void queryPagedNotes(int offset, int pageSize, boolean onlyValid, ListCallback<SleepDailyData> callback) {

    }

    @Override
    public void saveSleepDailyData(List<SleepDailyData> notes, ActionCallback callback) {

    }

    @Override
    public void querySportDataSince(long since, ListCallback<SportData> callback) {

    }

    @Override
    public void queryPagedSport(int offset, int pageSize, boolean onlyValid, ListCallback<SportDailyData> callback) {

    }

    @Override
    public void queryPagedHeart(int offset, int pageSize, boolean onlyValid, ListCallback<HeartRateHourData> callback) {

    }

    @Override
    public void saveRecords(List<SportRecord> records) {

    }

    @Override
    public List<SportRecord> getMusicRecords() {
        return null;
    }

    @Override
    public void saveRecord(HeartRateWeekData weekData, ActionCallback callback) {

    }

    @Override
    public void saveRecord(HeartRateMonthData monthData, ActionCallback callback) {

    }

    @Override
    public void saveRecord(HeartRateYearData yearData, ActionCallback callback) {

    }

    @Override
    public void saveRecord(SleepWeekData weekData, ActionCallback callback) {

    }

    @Override
    public void saveRecord(SleepMonthData monthData, ActionCallback callback) {

    }

    @Override
    public void saveRecord(SportWeekData weekData, ActionCallback callback) {

    }

    @Override
    public void saveRecord(SportMonthData monthData, ActionCallback callback) {

    }

    @Override
    public void saveRecord(SportYearData yearData, ActionCallback callback) {

    }

    @Override
    public List<SportRecord> getLatestPictureAndVideoRecords() {
        return null;
    }

    @Override
    public List<SportRecord> getPictureAndVideoRecords() {
        return null;
    }

    @Override
    public void addRecord(SportRecord record) {

    }

    @Override
    public void deleteRecords(List<SportRecord> records) {

    }

    @Override
    public void getYearSportData(String date, ResultCallback callback) {

    }

    @Override
    public void getWeekSleepData(String date, ResultCallback callback) {

    }

    @Override
    public void loadSportTraceData(List<SportData> data, ResultCallback callback) {

    }

    @Override
    public void getWeekSportData(String date, ResultCallback callback) {

    }

    @Override
    public void getMonthSportData(String date, ResultCallback callback) {

    }

    @Override
    public void getMonthSleepData(String date,ResultCallback callback) {

    }

    @Override
    public void getYearHeartData(String date, ResultCallback callback) {

    }

    @Override
    public void getMonthHeartData(String date, ResultCallback callback) {

    }

    @Override
    public void disconnect(){
        // Closes the adapter and drops the singleton. Any later getInstance call builds a new
        // instance with a fresh adapter.
        releaseAdapter();
        INSTANCE = null;
    }

    @Override
    public void syncPicturesAndVideos(List<VideoInfo> videoInfos, StateRepository.PictureExportState callback){
        adapter.syncPicturesAndVideos(callback);
    }

    @Override
    public void sendDialInfos(final ArrayList<DialInfo> dialInfos, DialInfoResultCallback callback) {
        // The dial, app, music and picture operations below only forward their arguments to the
        // adapter, which owns the transfer and reports through the given callback or receiver.
        adapter.sendDialInfos(dialInfos, callback);
    }

    @Override
    public void uninstallApps(final ArrayList<AppInfo> appInfos, MultipleAppInfoCallback callback) {
        adapter.uninstallApps(appInfos, callback);
    }

    @Override
    public void deleteDials(final ArrayList<String> name, DialInfoListCallback callback) {
        adapter.deleteDials(name, callback);
    }

    @Override
    public void installApps(final ArrayList<AppInfo> appInfos, MultipleAppInfoReceiver receiver){
        adapter.installApps(appInfos, receiver);
    }

    @Override
    public void importMusicFiles(final ArrayList<String> paths, StateRepository.MusicImportState callback) {
        adapter.importMusicFiles(paths, callback);
    }

    @Override
    public void importPicturesAndVideos(final ArrayList<String> paths, StateRepository.PictureImportState callback) {
        adapter.importPicturesAndVideos(paths, callback);
    }

    @Override
    public void applyDial(String dialName, BooleanCallback callback) {
        adapter.applyDial(dialName, callback);
    }

    @Override
    public void deleteMusic(String path, MediatorLiveData<Boolean> liveData){
        adapter.deleteMusic(path, liveData);
    }

    @Override
    public MusicLiveData<SocketState> getConnectionState(){
        // The adapter owns this connection state; observers of the returned object see its
        // updates.
        return adapter.getStateLive();
    }

    @Override
    public void saveSportData(List<SportData> data, ActionCallback callback) {

    }

    @Override
    public void saveHeartRateHourData(List<HeartRateHourData> data, ActionCallback callback) {

    }

    @Override
    public boolean isConnected(){
        // Connection and busy status both come from the adapter, not from SyncManager.
        return adapter.isSocketEstablished();
    }

    @Override
    public boolean isSyncing(){
        return adapter.isWorking();
    }

    @Override
    public void stopSync(){
        // Closes the adapter but keeps it and the singleton, unlike disconnect.
        adapter.close();
    }

    /**
     * The null check covers a call made before the constructor has assigned the adapter.
     */
    public void releaseAdapter(){
        if (adapter != null){
            adapter.close();
        }
    }

    private void handleSportData(String sportStr) {
        // parseSportList returns a list even when the JSON is bad, so a malformed reply reaches
        // onSuccess as a partial or empty list.
        List<SportData> datas = parseSportList(sportStr);
        LogUtils.debug(TAG, "receive sport data, " +
                "[data size] : " + datas.size());
        // With no pending request the parsed data is dropped.
        if (mSportCallback == null) {
            return;
        }
        if (datas == null) {
            mSportCallback.onError(-3, "error in device data source");
        } else {
            mSportCallback.onSuccess(datas);
        }
        // Cleared after reporting so a later sport event with no new query is not delivered to the
        // same caller.
        mSportCallback = null;
    }

    private List<SportData> parseSportList(String sportStr) {
        List<SportData> datas = new ArrayList<>();
        // One converter serves every point in this reply; it is set to read plain GPS coordinates.
        CoordinateConverter converter = new CoordinateConverter(mContext).from(CoordinateConverter.CoordType.GPS);
        try {
            JSONArray jsonArray = new JSONArray(sportStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SportData data = new SportData();
                try {
                    data.parseJson(jsonObject);
                    // Records under 300000 ms are skipped before any ids are set or the trace is
                    // converted.
                    if (data.getDuration() < 300 * 1000) {
                        // duration less than five minutes, discard and don't save
                        continue;
                    }

                    data.setUserId(UserCenterMgr.getUserId());
                    data.setDeviceId(SocketUtils.getBondedAddress());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // if json parse failed, continue to next record
                    continue;
                }

                datas.add(data);

                // Trace points store degrees times 1E6 as ints. Worked example: latitude 39908000
                // becomes 39.908 degrees, is converted, and the result is scaled back by 1E6.
                List<TraceData.TracePoint> points = data.getTrace().getPoints();
                for (TraceData.TracePoint point : points) {
                    // convert lat and lng in point
                    com.amap.api.maps.model.LatLng source =
                            new com.amap.api.maps.model.LatLng(((double) point.getLatitude()) * 1E-6,
                                    ((double) point.getLongitude()) * 1E-6);
                    com.amap.api.maps.model.LatLng target = converter.coord(source).convert();
                    // save convert result
                    point.setLatitude((int) (target.latitude * 1E6));
                    point.setLongitude((int) (target.longitude * 1E6));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    private void handleHeartRateData(String heartRateStr) {
        LogUtils.debug(TAG,
                "processHeartRateData heart old data, jsonStr : " + heartRateStr);
        // Called for replies whose key contains "heart_rate" but not "heart_rate_ble"; the payload
        // is logged in full before parsing.
        List<HeartRateHourData> datas = parseHeartRateList(heartRateStr);

        if (mHeartRateCallback == null) {
            return;
        }
        // parseHeartRateList returns an empty list on bad JSON, so a malformed reply is reported
        // as a success with no data.
        if (datas == null) {
            mHeartRateCallback.onError(-3, "error in device data source");
        } else {
            mHeartRateCallback.onSuccess(datas);
        }
        mHeartRateCallback = null;
    }

    /**
     * Raw samples are parsed, stamped with the current user id and bonded device address, then
     * grouped into hourly entries by HeartRateHourDataConverter. Any JSONException drops every
     * sample and returns an empty list.
     */
    private List<HeartRateHourData> parseHeartRateList(String heartRateStr) {
        List<HeartRateData> heartDatas = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(heartRateStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HeartRateData heartRateData = new HeartRateData();
                heartRateData.parseJson(jsonObject);

                heartRateData.setUserId(UserCenterMgr.getUserId());
                heartRateData.setDeviceId(SocketUtils.getBondedAddress());
                heartDatas.add(heartRateData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }

        return HeartRateHourDataConverter.transformRawData(heartDatas);
    }

    /**
     * Handles the reply that only tells how many heart rate samples the device holds, not the
     * samples themselves.
     */
    private void handleHeartRateRepeatData(String heartRateStr) {
        LogUtils.debug(TAG,
                "processHeartRateDataRepeate heart data, jsonStr : " + heartRateStr);
        HeartRateDataReq heartRateDataReq = parseHeartRateRepeatData(heartRateStr);

        if (mHeartRateCallback == null) {
            return;
        }
        if (heartRateDataReq == null) {
            LogUtils.debug(TAG, "processHeartRateDataRepeate heart data error in");
            mHeartRateCallback.onError(-3, "error in device data source");
        } else {
            // A size of 0 ends the request with onSuccess(null); a caller must accept a null list
            // here.
            if (heartRateDataReq.getHeartRateSize() == 0) {
                mHeartRateCallback.onSuccess(null);
            } else {
                // A non-zero size starts HeartRateSyncHandler on the shared thread pool, which
                // receives the request and the pending callback; the field is not cleared on this
                // path.
                ThreadPoolUtil.execute(new HeartRateSyncHandler(heartRateDataReq, mHeartRateCallback, mExecutors));
            }
        }
    }

    private HeartRateDataReq parseHeartRateRepeatData(String heartRateStr) {
        LogUtils.debug(TAG, "parseHeartRateDataRepeate str : " + heartRateStr);
        HeartRateDataReq heartRateDataReq = new HeartRateDataReq();
        try {
            // Expects something like {"heart_rate_size":"[{\"size\":24}]"}, which yields a size of
            // 24.
            JSONObject jsonObject = new JSONObject(heartRateStr);
            // The time range comes from the last queryHeartRange call, not from the reply.
            heartRateDataReq.setStartTime(fromTime);
            heartRateDataReq.setEndTime(toTime);
            if (jsonObject.has("heart_rate_size")) {
                String heartRateSize = jsonObject.getString("heart_rate_size");
                // The value is read as a string and parsed again as an array. Only the first
                // element's "size" is used.
                JSONArray jsonArray = new JSONArray(heartRateSize);
                if (jsonArray != null && jsonArray.length() != 0) {
                    JSONObject heartJson = (JSONObject) jsonArray.get(0);
                    if (heartJson.has("size")) {
                        heartRateDataReq.setHeartRateSize(heartJson.getInt("size"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            LogUtils.debug(TAG, "parseHeartRateDataRepeate e : " + e.getMessage());
            // Null here makes handleHeartRateRepeatData report error -3.
            return null;
        }
        return heartRateDataReq;
    }

    private void handleSleepData(String sleepStr) {
        List<SleepData> sleepDatas = parseSleepList(sleepStr);

        // Unlike the sport path, a null list is possible here, so the size log guards against it.
        LogUtils.debug(TAG, "receive sleep data, " +
                "[data size] : " + (sleepDatas == null ? 0 : sleepDatas.size()));
        if (mSleepCallback == null) {
            return;
        }
        if (sleepDatas == null) {
            mSleepCallback.onError(-3, "error in device data source");
        } else {
            mSleepCallback.onSuccess(sleepDatas);
        }
        mSleepCallback = null;
    }

    /**
     * Any JSONException discards the whole reply and returns null, which becomes error -3; no
     * partial list is returned.
     */
    private List<SleepData> parseSleepList(String sleepStr) {
        List<SleepData> sleepDatas = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(sleepStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SleepData data = new SleepData();
                data.parseJson(jsonObject);

                data.setUserId(UserCenterMgr.getUserId());
                data.setDeviceId(SocketUtils.getBondedAddress());
                sleepDatas.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return sleepDatas;
    }

    private void handleHealthData(String healthStr) {
        // The running totals from the device are turned into hourly amounts before the callback
        // sees them.
        List<HealthData> healthDatas = parseHealthList(healthStr);
        // A null parse result passes through computeDeltas unchanged and is then reported as an
        // error.
        healthDatas = computeDeltas(healthDatas);

        LogUtils.debug(TAG, "receive health data, " +
                "[data size] : " + (healthDatas == null ? 0 : healthDatas.size()));
        if (mHealthCallback == null) {
            return;
        }
        if (healthDatas == null) {
            mHealthCallback.onError(-3, "error in device data source");
        } else {
            mHealthCallback.onSuccess(healthDatas);
        }
        mHealthCallback = null;
    }

    /**
     * Returns null on any JSON error, so a single bad record discards the whole reply. Each record
     * is stamped with the current user id and bonded device address.
     */
    public List<HealthData> parseHealthList(String healthStr) {
        List<HealthData> healthDatas = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(healthStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HealthData data = new HealthData();
                data.parseJson(jsonObject);

                data.setUserId(UserCenterMgr.getUserId());
                data.setDeviceId(SocketUtils.getBondedAddress());
                healthDatas.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return healthDatas;
    }

    // event 12 delivers data synced from the device: key in params[0], payload in params[2]
    private EventListener mDeviceListener = new EventListener() {
        @Override
        public void onEvent(int eventType, Object... params) {
            // Only event 12 carries device data; other event types are ignored.
            if (eventType == 12) {
                if (params == null) {
                    return;
                }
                // The key is read from params[0] and the payload from params[2], so fewer than
                // three entries cannot be handled.
                if (params.length < 3) {
                    return;
                }

                // Parsing and callbacks run on the disk executor, so they never run on the thread
                // that posted the event.
                mExecutors.getDiskExecutor().execute(() -> {
                    String key = String.valueOf(params[0]);
                    LogUtils.debug(TAG, "receive sport data, " +
                            "[key] : " + key);

                    // Non-string payloads are dropped, so String.valueOf below always sees the
                    // original string.
                    if (!(params[2] instanceof String)) {
                        LogUtils.debug(TAG, "params[2] params not String , return ");
                        return;
                    }

                    // Keys are matched by substring, and each branch also needs its callback to be
                    // waiting. A key whose own callback is null still falls through to the checks
                    // that follow, but it is ignored unless its text also matches one of them.
                    if (key.contains("health") && mHealthCallback != null) {
                        handleHealthData(String.valueOf(params[2]));
                    } else if (key.contains("sleep") && mSleepCallback != null) {
                        handleSleepData(String.valueOf(params[2]));
                    }
                    // make sure 'ble' is before the 'heart_rate'
                    else if (key.contains("heart_rate_ble") && !TextUtils.isEmpty(String.valueOf(params[2])) && !String.valueOf(params[2]).contains("heart_rate_detail") && mHeartRateCallback != null) {
                        // An empty payload, or one containing "heart_rate_detail", is skipped on
                        // both heart rate branches.
                        handleHeartRateRepeatData(String.valueOf(params[2]));
                    } else if (key.contains("heart_rate") && !TextUtils.isEmpty(String.valueOf(params[2])) && !String.valueOf(params[2]).contains("heart_rate_detail") && mHeartRateCallback != null) {
                        handleHeartRateData(String.valueOf(params[2]));
                    } else if (key.contains("sport") && mSportCallback != null) {
                        handleSportData(String.valueOf(params[2]));
                    }
                });
            }
        }
    };

    private void registerDeviceListener() {
        LogUtils.debug(TAG, "add Device Listener.");
        // Registered once per instance from the constructor, for event 12 only.
        EventCenter.addListenerForEvent(mDeviceListener, 12);
    }

}
