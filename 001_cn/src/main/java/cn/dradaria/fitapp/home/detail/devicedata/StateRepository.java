/*
 * Routes fitness data between local, cloud and device SportDataRepository sources behind a lazily
 * built singleton. It keeps health, sleep and sport records in memory caches keyed by time, and
 * publishes today's figures and screen states as LiveData. Most range reads try the cache, then
 * the local source, then the cloud, and they cache and save what the cloud or the watch returns.
 * Most upload methods flag local rows as uploaded, send them to the cloud, and write them back
 * locally only after the cloud reports success. Device requests add a SyncTaskForwarder to
 * SyncManager before sending, and EventCenter event 15 drives the thumbnail list.
 */
package cn.dradaria.fitapp.home.detail.devicedata;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model.SleepSegment;
import cn.dradaria.fitapp.filetransfer.FileInfo;
import cn.dradaria.fitapp.home.data.DailyHeartRateData;
import cn.dradaria.fitapp.home.data.HealthData;
import cn.dradaria.fitapp.home.data.HeartRateDailyData;
import cn.dradaria.fitapp.home.data.HeartRateHourData;
import cn.dradaria.fitapp.home.data.HeartRateMonthData;
import cn.dradaria.fitapp.home.data.HeartRateWeekData;
import cn.dradaria.fitapp.home.data.HeartRateYearData;
import cn.dradaria.fitapp.home.data.Record;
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
import cn.dradaria.fitapp.home.detail.chart.HeartRateHourDataConverter;
import cn.dradaria.fitapp.home.settings.music.MusicListResult;
import cn.dradaria.fitapp.home.settings.picture.PictureItem;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.sync.SyncMessageBuilder;
import cn.dradaria.fitapp.utils.CryptoUtils;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.EventListener;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.MusicLiveData;
import cn.dradaria.fitapp.utils.SingleLiveEvent;
import cn.dradaria.fitapp.utils.SyncTaskForwarder;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.TimeUtils;
import cn.dradaria.fitapp.wifidirect.connection.FileUtils;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;
import cn.dradaria.fitapp.wifidirect.pack.AppInfo;
import cn.dradaria.fitapp.wifidirect.pack.DialInfo;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;
import cn.dradaria.fitapp.wifidirect.pack.PictureInfo;
import cn.dradaria.fitapp.wifidirect.pack.VideoInfo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一管理数据和状态，并负责数据同步业务
 * 1、写入手环的数据和信息；
 * 2、写入或更新内存和数据库中的数据；
 * 3、更新界面视图状态；
 * 4、从本地或云端读取数据；
 * 5、从手环拉取数据；
 */
public class StateRepository {
    private static final String TAG = "StateRepository";
    /**
     * 一天的毫秒数
     */
    private static long oneDayMillis = 24 * 3600 * 1000;
    /**
     * Volatile so the double-checked lock in the three-argument getInstance hands other threads a
     * fully built object. destroyDataSource sets it back to null. After that the no-argument
     * getInstance returns null until the three-argument form runs again.
     */
    private static volatile StateRepository instance; // 内存中的单例对象
    static int count = 0;
    /**
     * The three sources share one interface but play different roles. Reads start at localSource
     * and fall back to cloudSource. deviceSource serves the watch-facing methods. Upload methods
     * send to cloudSource and then write back through localSource.
     */
    private SportDataRepository localSource; // 本地数据仓库
    private SportDataRepository cloudSource; // 云端数据仓库
    private SportDataRepository deviceSource; // 手环设备数据仓库
    private SyncManager syncManager; // Wifi 同步消息管理
    private SyncTaskForwarder deviceInfoRequest; // 同步设备信息转发请求
    private SyncTaskForwarder sportsRequest; // 同步运动数据转发请求
    /**
     * Created with false on the first getLoadingLive call. The event 15 handler posts true when
     * the reported picture count is nonzero and false when it is zero.
     */
    private MutableLiveData<Boolean> loadingLive; // 数据加载状态
    /**
     * todayStepsLive, lastValuesLive and zoneLive are filled by the refreshToday methods after
     * cache or heart-rate updates. clearCaches sets all three to null, so observers of an old
     * instance receive nothing further and must fetch the new object from its getter.
     */
    private MutableLiveData<Integer> todayStepsLive; // 当日最新的步数
    private MutableLiveData<String[]> lastValuesLive; // 最新的心跳数据
    /**
     * Holds a millisecond total (end minus start, summed over the night's cached sleep records)
     * cast to int.
     */
    private MutableLiveData<Integer> zoneLive; // 当日睡眠时长
    /**
     * healthCache is keyed by HealthData.getTimeTick, while sleepCache and sportCache are keyed by
     * record start time. A second record with the same key replaces the first. The cache and query
     * helpers lock on the map object itself.
     */
    private Map<Long, HealthData> healthCache = new HashMap<>(); // 运动数据缓存
    private Map<Long, SleepData> sleepCache = new HashMap<>(); // 睡眠数据缓存
    private Map<Long, SportData> sportCache = new HashMap<>(); // 运动轨迹数据缓存
    /**
     * Created only by getMusicLive. refreshMusicList hands this field to deviceSource only when it
     * is non-null, so it does nothing until getMusicLive has run.
     */
    private MutableLiveData<MusicListResult> musicLive;
    /**
     * The export, share, import and load state holders are built on first request by their
     * getters. resetPictureExportState and resetMusicImportState drop theirs, so the next getter
     * returns a fresh object with initial values.
     */
    private PictureExportState pictureExportState;
    private ShareState shareState;
    /**
     * Starts as an empty list posted on creation. The event 15 handler replaces it with filtered
     * and newly downloaded thumbnails.
     */
    private MutableLiveData<ArrayList<PictureItem>> thumbnailsLive; //相册缩略图列表
    /**
     * Starts at -1 when first requested. setUpdateDeviceDataState posts a new value only when it
     * differs from the current one.
     */
    private MutableLiveData<Integer> updateStateLive; //设备更新状态
    private MusicImportState musicImportState;
    private PictureImportState pictureImportState;
    /**
     * Filled by localSource.loadMusicList. clearMusicInfo empties its list and drops the LiveData,
     * so the next getter creates a new one.
     */
    private MusicLiveData<ArrayList<MusicInfo>> musicInfoLive;
    /**
     * Handed to deviceSource.deleteMusic as the target for delete results. It exists only after
     * getMusicDeletedLive has run.
     */
    private MediatorLiveData<Boolean> musicDeletedLive;
    private LoadState loadState;

    /**
     * Handles EventCenter event 15, the only event registerMessageListener adds it for. All work
     * is reposted through FitAppApplication.post. payload[0] must be an Integer count and
     * payload[1] a List<FileInfo>, or the casts throw. The count is capped at 4, and that many
     * entries from the end of the list are shown as thumbnails. Held thumbnails are reused by
     * digest and the rest are requested from the watch.
     */
    private final EventListener messageListener = (eventId, payload) -> {
        FitAppApplication.post(() -> {
            // 手环返回的图片列表
            if (eventId == 15) {
                // Removes and re-adds this listener for event 15. Because removal comes first,
                // handling repeated events never leaves it registered twice.
                registerMessageListener();
                final int responseCode = (int) payload[0];
                final List<FileInfo> rcdPaths = (List<FileInfo>) payload[1];
                LogUtils.error(TAG, "count:" + responseCode);
                // Caps the count at 4: a reported 7 becomes 4, while a reported 3 stays 3. A zero
                // or negative count passes through unchanged and ends the handler just below,
                // after the loading flag is posted. The flag is false for 0 and true for a
                // negative value.
                final int finalCount = responseCode > 4 ? 4 : responseCode;
                getLoadingLive().postValue(finalCount != 0 ? Boolean.TRUE : Boolean.FALSE);
                if (finalCount <= 0) {
                    return;
                }
                // Before new thumbnails are looked up, updateThumbnailList drops held ones whose
                // names no longer match any digest the watch reported.
                ArrayList<PictureItem> thumbnailInfoArrayList;
                //更新本地缓存显示
                updateThumbnailList(rcdPaths);

                thumbnailInfoArrayList = new ArrayList<>();
                // Walks the last finalCount entries: with 10 files and finalCount 4, i runs 6 to
                // 9. rcdPaths must hold at least finalCount entries for the start index to be
                // valid.
                for (int i = rcdPaths.size() - finalCount; i < rcdPaths.size(); i++) {
                    // A thumbnail already held under the same name is reused instead of fetched
                    // again. findThumbnail compares the file digest with PictureInfo names.
                    PictureItem pictureInfo = findThumbnail(rcdPaths.get(i).getDigest());
                    if (pictureInfo != null) {
                        thumbnailInfoArrayList.add(pictureInfo);
                    } else {
                        // Asks the watch for the file by digest and size. The lambda runs when the
                        // bytes arrive, possibly after later loop passes have already put cached
                        // items into the same shared list.
                        syncManager.sendFile(rcdPaths.get(i).getDigest(), rcdPaths.get(i).getSize(), (type, fileName, fileContent) -> {
                            LogUtils.error(TAG, "type:" + type + ",fileName:" + fileName + ",fileContent:" + fileContent.length);

                            // A delivery with no file name adds nothing and posts nothing.
                            if (fileName == null) {
                                return;
                            }
                            //是否已经显示在缩略图中
                            boolean isRepeated = false;
                            // Skips a file whose name is already in this event's list, so a
                            // repeated delivery adds nothing.
                            for (PictureItem pictureInfo1 : thumbnailInfoArrayList) {
                                if (fileName.equals(pictureInfo1.getPictureInfo().getName())) {
                                    isRepeated = true;
                                    break;
                                }
                            }

                            LogUtils.error(TAG, "isRepeated" + isRepeated + ",finalCount=" + finalCount
                                    + ",thumbnailInfoArrayList.size()=" + thumbnailInfoArrayList.size());
                            if (!isRepeated) {
                                // Once the list holds finalCount items no more are added, so the
                                // posted list never grows past the capped count.
                                if (finalCount == thumbnailInfoArrayList.size()) {
                                    return;
                                }
                                // Decodes the whole byte array. BitmapFactory returns null for
                                // bytes it cannot decode, and the item is still added with that
                                // null bitmap and the raw bytes.
                                Bitmap bitmap = BitmapFactory.decodeByteArray(fileContent, 0, fileContent.length);
                                //将图片转bitmap，再封装到图片信息类当中，图片信息类描述该图片的属性（如大小，名字......）
                                PictureInfo newInfo = new PictureInfo(-1, null, 1, fileName, "", "", 0, 0, "", true, 0, 0, fileContent);
                                PictureItem thumbnailInfo = new PictureItem(newInfo, bitmap);
                                thumbnailInfoArrayList.add(thumbnailInfo);

                                // Sorts by PictureItem's own ordering and posts the same list
                                // object each time. Each post therefore carries every item
                                // gathered so far for this event, cached hits included.
                                Collections.sort(thumbnailInfoArrayList);
                                getThumbnailsLive().postValue(thumbnailInfoArrayList);
                            }
                        });
                    }
                }
            }
        });
    };

    /**
     * The initial empty list goes through postValue, so getValue returns null until the main
     * thread applies it. findThumbnail and updateThumbnailList treat that null as no thumbnails.
     */
    public MutableLiveData<ArrayList<PictureItem>> getThumbnailsLive() {
        if (thumbnailsLive == null) {
            thumbnailsLive = new MutableLiveData<>();
            ArrayList<PictureItem> al = new ArrayList<>();
            thumbnailsLive.postValue(al);
            return thumbnailsLive;
        }
        return thumbnailsLive;
    }

    /**
     * The first call creates the LiveData and posts -1. Because the value is posted, getValue can
     * still be null right after creation.
     */
    public MutableLiveData<Integer> getUpdateStateLive() {
        if (updateStateLive == null) {
            updateStateLive = new MutableLiveData<>();
            updateStateLive.postValue(-1);
        }
        return updateStateLive;
    }

    /**
     * 私有构造程序，生成唯一的单例对象
     * @param localSource
     * @param deviceSource
     * @param cloudSource
     */
    private StateRepository(SportDataRepository localSource,
                            SportDataRepository deviceSource,
                            SportDataRepository cloudSource) {
        // Stores the three sources, takes the SyncManager singleton and registers the event 15
        // listener. Thumbnail events are therefore handled from construction until
        // destroyDataSource removes the listener.
        this.localSource = localSource;
        this.deviceSource = deviceSource;
        this.cloudSource = cloudSource;
        syncManager = SyncManager.getInstance();
        registerMessageListener();
    }

    /**
     * Returns whatever the three-argument overload built. Returns null before that call and after
     * destroyDataSource.
     */
    public static StateRepository getInstance() {
        return instance;
    }

    /**
     * Double-checked locking on the class. Only the first call's sources are used; later calls
     * return the existing instance and ignore their arguments.
     */
    public static StateRepository getInstance(SportDataRepository localSource,
                                              SportDataRepository deviceSource,
                                              SportDataRepository cloudSource) {
        if (instance == null) {
            synchronized (StateRepository.class) {
                if (instance == null) {
                    instance = new StateRepository(localSource, deviceSource, cloudSource);
                }
            }
        }
        return instance;
    }

    /**
     * WiFi直连状态
     *
     * @return
     */
    public MusicLiveData<SocketState> getWifiDirectState() {
        // Connection state comes from deviceSource. Callers observe the returned MusicLiveData for
        // changes rather than polling isWifiDirectConnected.
        return deviceSource.getConnectionState();
    }

    public boolean isWifiDirectConnected() {
        return deviceSource.isConnected();
    }

    /**
     * Media and music record lists are read straight from localSource, with no caching in this
     * class.
     */
    public List<SportRecord> getPictureAndVideoRecords() {
        return localSource.getPictureAndVideoRecords();
    }

    public List<SportRecord> getLatestPictureAndVideoRecords() {
        return localSource.getLatestPictureAndVideoRecords();
    }

    public List<SportRecord> getMusicRecords() {
        return localSource.getMusicRecords();
    }

    /**
     * Reports busy when deviceSource says a sync is running. startDeviceSync and stopDeviceSync
     * drive that state.
     */
    public boolean isDeviceBusy() {
        return deviceSource.isSyncing();
    }

    /**
     * Posts only when the new state differs from the current value. Because values are posted, two
     * quick calls with the same state can both post. With value -1, calling with 2 twice before
     * the main thread runs sees -1 both times and posts 2 twice.
     */
    public void setUpdateDeviceDataState(int state) {
        LogUtils.info(TAG, "set Update Device Data State : " + state);
        if (getUpdateStateLive().getValue() == null || getUpdateStateLive().getValue() != state) {
            updateStateLive.postValue(state);
        }
    }

    public void loadVideoList(int method, SingleLiveEvent<ArrayList<VideoInfo>> result) {
        // The watch's video list arrives in the given SingleLiveEvent, according to the method
        // code passed in.
        deviceSource.loadVideoList(method, result);
    }

    /**
     * Queries hourly heart data from the watch and hands the caller the rows split into per-day
     * summaries. It then stores the raw hourly rows locally and refreshes today's heart range.
     */
    public void loadHeartRateFromDevice(final long fromTime, final long toTime,
                                        final SportDataRepository.ListCallback<DailyHeartRateData> callback) {
        LogUtils.debug(TAG, "loadHeartRateDataFromDevice from : " + fromTime + " : to : " + toTime);
        deviceSource.queryHeartRange(fromTime, toTime, new SportDataRepository.ListCallback<HeartRateHourData>() {
            @Override
            public void onSuccess(List<HeartRateHourData> dataList) {
                final List<DailyHeartRateData> converted = HeartRateHourDataConverter.splitByDay(dataList);
                if (callback != null) {
                    callback.onSuccess(converted);
                }
                // The save comes before refreshTodayHeartRate, which reads today's hours back from
                // localSource rather than from dataList.
                localSource.saveHeartRateHourData(dataList, null);
                // 更新最新心跳数据缓存
                refreshTodayHeartRate();
            }

            @Override
            public void onError(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }

    public void querySportDataSince(long timestamp,
                                    final SportDataRepository.ListCallback<SportData> callback) {
        // Goes straight to localSource, with no cache or cloud fallback.
        localSource.querySportDataSince(timestamp, callback);
    }

    /**
     * Posts the battery value SyncManager already holds, then asks the watch for fresh device
     * info. The deviceinfo forwarder is built on the first call and kept until
     * unregisterDeviceInfo. Its lambda captures that first call's LiveData, so later calls only
     * resend the request and replies still land in the first LiveData.
     */
    public void loadBatteryLevel(final MutableLiveData<Integer> livedata) {
        livedata.postValue(SyncManager.getInstance().getBattery());
        if (deviceInfoRequest == null) {
            deviceInfoRequest = new SyncTaskForwarder(syncManager, "deviceinfo");
            deviceInfoRequest.setListener((type, msg) -> {
                if (SystemUtils.isNotBlank(msg)) {
                    try {
                        // Expects a reply whose data object has an int battery field. A missing
                        // field or bad JSON is printed and no value is posted.
                        JSONObject root = new JSONObject(msg);
                        JSONObject data = root.getJSONObject("data");
                        int level = data.getInt("battery");
                        livedata.postValue(level);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            syncManager.addMsgListener(deviceInfoRequest);
        }
        // The request is sent on every call, whether or not the forwarder was just created.
        syncManager.send(SyncMessageBuilder.buildDeviceInfoMessage());
    }

    public void addRecord(SportRecord record) {
        // Writes to localSource only; the memory caches are not updated.
        localSource.addRecord(record);
    }

    public void registerAppInfoCallback(SportDataRepository.AppInfoCallback callback) {
        // The register methods hand their callbacks to deviceSource; this class keeps no reference
        // to them.
        deviceSource.registerAppInfoCallback(callback);
    }

    public void registerStringCallback(SportDataRepository.StringCallback callback) {
        deviceSource.registerStringCallback(callback);
    }

    public void registerDialInfoCallback(SportDataRepository.DialInfoListListener callback) {
        deviceSource.registerDialInfoCallback(callback);
    }

    public void registerSyncCallback(SportDataRepository.SyncCallback callback) {
        deviceSource.registerSyncCallback(callback);
    }

    /**
     * Removes a forwarder such as the one returned by observeWifiState. A null task, or a null
     * SyncManager, is ignored.
     */
    public void unregisterTask(SyncTaskForwarder task) {
        if(syncManager != null) {
            if (task != null) {
                syncManager.removeMsgListener(task);
            }
        }
    }

    /**
     * Asks the watch whether its WiFi is enabled, but only when SocketUtils.getState() returns 3.
     * Any other state posts false without sending. A reply posts true for enable and false for
     * disable; other state strings post nothing.
     */
    public void queryWifiState(SingleLiveEvent<Boolean> wifiState) {
        int socketState = SocketUtils.getState();
        if(socketState == 3) {
            // Each query builds its own one-shot forwarder on the wifimanager channel.
            final SyncTaskForwarder forwarder = new SyncTaskForwarder(syncManager, "wifimanager");
            forwarder.setListener((type, msg) -> {
                if(SystemUtils.isNotBlank(msg)) {
                    try {
                        JSONObject rootObj = new JSONObject(msg);
                        JSONObject dataObj = rootObj.getJSONObject("data");
                        String messageType = dataObj.getString("type");
                        String state = dataObj.getString("state");
                        if(SystemUtils.isNotBlank(messageType) && SystemUtils.isNotBlank(state) &&
                                messageType.equalsIgnoreCase("wifistatereply")) {
                            if(state.equalsIgnoreCase("enable")) {
                                wifiState.postValue(true);
                            } else if(state.equalsIgnoreCase("disable")) {
                                wifiState.postValue(false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Removal sits outside the JSON handling. The first wifimanager message of any
                // type, parsable or not, therefore ends this query.
                syncManager.removeMsgListener(forwarder);
            });
            syncManager.addMsgListener(forwarder);
            syncManager.send(SyncMessageBuilder.buildWifiStateQuery());
        } else {
            wifiState.postValue(false);
        }
    }

    public void deleteMusic(String filePath) {
        // musicDeletedLive is passed as it stands and stays null until getMusicDeletedLive has run.
        deviceSource.deleteMusic(filePath, this.musicDeletedLive);
    }

    /**
     * Can report twice on success: first with the local month data, then with the cloud result,
     * which is also saved locally. A local error skips the first report and goes straight to the
     * cloud. Callers must accept one or two onSuccess calls, or an onSuccess followed by an
     * onError from the cloud.
     */
    public void loadSportMonthData(final String month, final ResultCallback callback) {
        LogUtils.debug(TAG, "enter loadDailySportData month : " + month);
        localSource.getMonthSportData(month, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                loadSportMonthFromNetwork(month, callback);
            }

            @Override
            public void onError(int errCode, String msg) {
                loadSportMonthFromNetwork(month, callback);
            }
        });
    }

    public void applyDial(String dialName, SportDataRepository.BooleanCallback callback) {
        deviceSource.applyDial(dialName, callback);
    }

    /**
     * Sends an encrypted account pair to the watch and reports through mResultLive. It posts 2
     * when either account is empty or the reply is empty, of another type or unparsable. It posts
     * -1 when SocketUtils.getState() is not 3, and 1 when the reply type is transferaccountreply.
     */
    public void transferWeChatAccount(String aliasAccount, String realAccount, MusicLiveData<Integer> mResultLive) {
        if (TextUtils.isEmpty(aliasAccount) || TextUtils.isEmpty(realAccount)) {
            mResultLive.postValue(2);
            return;
        }
        int state = SocketUtils.getState();
        if (3 == state) {
            final SyncTaskForwarder forwarder = new SyncTaskForwarder(syncManager, "wechatlogin");
            forwarder.setListener((type, msg) -> {
                LogUtils.debug(TAG, " transferWeChatAccount msg : " + msg);
                // An empty reply returns before the forwarder removes itself. The forwarder then
                // stays registered and also handles the next message on its channel.
                if (TextUtils.isEmpty(msg)) {
                    mResultLive.postValue(2);
                    return;
                }

                try {
                    JSONObject msgJson = new JSONObject(msg);

                    JSONObject data = msgJson.getJSONObject("data");
                    String messageType = data.getString("type");
                    LogUtils.debug(TAG, " transferWeChatAccount type : " + messageType);

                    mResultLive.postValue("transferaccountreply".equals(messageType) ? 1 : 2);

                } catch (JSONException e) {
                    LogUtils.error(TAG, " transferWeChatAccount e : " + e.getMessage());
                    mResultLive.postValue(2);
                }

                syncManager.removeMsgListener(forwarder);
            });

            syncManager.addMsgListener(forwarder);

            try {
                // Both accounts are encrypted from getBytes() in the platform default charset. If
                // encryption throws, 2 is posted, but the forwarder has already been added and
                // stays until a reply arrives.
                syncManager.send(SyncMessageBuilder.buildTransferAccountRequest(CryptoUtils.encrypt(aliasAccount.getBytes()), CryptoUtils.encrypt(realAccount.getBytes())));
            } catch (Exception e) {
                LogUtils.error(TAG, " Exception e : " + e.getMessage());
                mResultLive.postValue(2);
            }

        } else {
            mResultLive.postValue(-1);
        }
    }

    public void importMusicFiles(ArrayList<String> list) {
        // Progress goes into the lazily created MusicImportState, which observers take from
        // getMusicImportState. Calling resetMusicImportState between imports gives the next import
        // fresh values.
        deviceSource.importMusicFiles(list, getMusicImportState());
    }

    public void sendDialInfos(ArrayList<DialInfo> dialInfos,
                              SportDataRepository.DialInfoResultCallback callback) {
        // Dial and app install, uninstall, apply and delete requests go to deviceSource unchanged.
        // Their results come back only through the given callbacks.
        deviceSource.sendDialInfos(dialInfos, callback);
    }

    public void uninstallApps(ArrayList<AppInfo> appInfos,
                              SportDataRepository.MultipleAppInfoCallback callback) {
        deviceSource.uninstallApps(appInfos, callback);
    }

    public void deleteDials(ArrayList<String> names,
                            SportDataRepository.DialInfoListCallback callback) {
        deviceSource.deleteDials(names, callback);
    }

    public void installApps(
            ArrayList<AppInfo> appInfos, SportDataRepository.MultipleAppInfoReceiver callback) {
        deviceSource.installApps(appInfos, callback);
    }

    /**
     * 重新加载指定日期的所有数据，从缓存、本地或者远程获取数据
     *
     * @param date 刷新日期
     */
    public void refreshAll(Date date) {
        // The four loaders run for their side effects only: filling the caches, saving to the
        // local source and updating today's LiveData values. The empty callbacks discard their
        // results.
        loadDailySportOfDay(date, new SportDataRepository.ListCallback<HealthData>() {
            @Override
            public void onSuccess(List<HealthData> dataList) {

            }

            @Override
            public void onError(int errCode, String msg) {

            }
        });

        loadHeartRateOfDay(date, new SportDataRepository.ListCallback<DailyHeartRateData>() {
            @Override
            public void onSuccess(List<DailyHeartRateData> dataList) {

            }

            @Override
            public void onError(int errCode, String msg) {

            }
        });
        loadSleepOfDay(date, new SportDataRepository.ListCallback<SleepData>() {
            @Override
            public void onSuccess(List<SleepData> dataList) {

            }

            @Override
            public void onError(int errCode, String msg) {

            }
        });
        loadSportOfDay(date, new SportDataRepository.ListCallback<SportData>() {
            @Override
            public void onSuccess(List<SportData> dataList) {

            }

            @Override
            public void onError(int errCode, String msg) {

            }
        });
    }

    public void loadHeartRateOfDay(Date date, SportDataRepository.ListCallback<DailyHeartRateData> callback) {
        // Covers the calendar day from TimeUtils.getDayStartMillis to getDayEndMillis of the given
        // date, then uses the local-then-cloud heart-rate read.
        long start = TimeUtils.getDayStartMillis(date);
        long end = TimeUtils.getDayEndMillis(date);
        loadHeartRateData(start, end, callback);
    }

    /**
     * 把本地的运动数据同步到云端
     *
     * @param fromDate 数据起始日期
     * @param toDate 数据结束日期
     * @param callback 同步结果回调
     */
    public void syncHealthRange(Date fromDate, Date toDate, final SportDataRepository.ActionCallback callback) {
        // Uploads local health records in the range. Records not from today are flagged uploaded
        // before the cloud call, while today's stay unflagged. Today's records are therefore
        // included again on the next sync.
        long fromTime = fromDate.getTime();
        long toTime = toDate.getTime();
        localSource.queryRecordsInRangeCached(fromTime, toTime,false,
                new SportDataRepository.ListCallback<HealthData>() {
                    @Override
                    public void onSuccess(List<HealthData> info) {
                        // With no callback nothing is uploaded at all; the method does not just
                        // skip reporting.
                        if (callback == null) {
                            return;
                        }
                        if (info.size() == 0) {
                            callback.onSuccess();
                            return;
                        }
                        // 非当天的数据标记为已上传
                        List<HealthData> syncRecords = new ArrayList<>(info);
                        // syncRecords is a new list over the same objects, so the flags set here
                        // also appear on info. Those flagged objects are what the local save
                        // writes after cloud success.
                        for (HealthData data : syncRecords) {
                            if (!TimeUtils.isTodayMillis(data.getTimestamp())) {
                                data.setUploaded(true);
                            }
                        }
                        // 开始同步
                        cloudSource.saveDetails(syncRecords, new SportDataRepository.ActionCallback() {
                            @Override
                            public void onSuccess() {
                                localSource.saveDetails(info, null);
                                callback.onSuccess();
                            }

                            @Override
                            public void onError(int errCode, String msg) {
                                callback.onError(errCode, msg);
                            }
                        });
                    }

                    // A local query error stops here, and callback is not called.
                    @Override
                    public void onError(int errCode, String msg) {

                    }
                });
    }

    public void syncPicturesAndVideos(List<VideoInfo> result) {
        // Export progress and state go into the lazily created PictureExportState.
        deviceSource.syncPicturesAndVideos(result, getPictureExportState());
    }

    public void loadSportTraceData(List<SportData> sports, ResultCallback callback) {
        // Only records whose trace path survives filterUnsyncedTracks are passed to the cloud; an
        // empty filtered list is still passed on.
        List<SportData> sportDataList = filterUnsyncedTracks(sports);
        cloudSource.loadSportTraceData(sportDataList, callback);
    }

    public void setWifiEnabled(
            boolean enable, final SingleLiveEvent<Boolean> resultLive) {
        // Unlike queryWifiState, this does not check SocketUtils.getState() first. The forwarder
        // handles the first wifimanager message and removes itself.
        final SyncTaskForwarder forwarder = new SyncTaskForwarder(syncManager, "wifimanager");
        forwarder.setListener((type, msg) -> {
            if(SystemUtils.isNotBlank(msg)) {
                try {
                    JSONObject rootObj = new JSONObject(msg);
                    JSONObject dataObj = rootObj.getJSONObject("data");
                    String messageType = dataObj.getString("type");
                    String result = dataObj.getString("result");
                    if(SystemUtils.isNotBlank(messageType) &&
                            SystemUtils.isNotBlank(result) &&
                            (messageType.equalsIgnoreCase("openwifireply") ||
                            messageType.equalsIgnoreCase("closewifireply"))) {
                        // Posts true or false from the result string of an openwifireply or
                        // closewifireply. Any other type or result posts nothing but still ends
                        // the forwarder.
                        if(result.equalsIgnoreCase("true")) {
                            resultLive.postValue(true);
                        } else if(result.equalsIgnoreCase("false")) {
                            resultLive.postValue(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            syncManager.removeMsgListener(forwarder);
        });
        syncManager.addMsgListener(forwarder);
        syncManager.send(SyncMessageBuilder.buildWifiToggleMessage(enable));
    }

    /**
     * Unlike the one-shot queries, this forwarder stays registered and posts on every statenotify
     * message. The caller keeps the returned forwarder and passes it to unregisterTask to stop.
     */
    public SyncTaskForwarder observeWifiState(final SingleLiveEvent<Boolean> wifiState) {
        final SyncTaskForwarder forwarder = new SyncTaskForwarder(syncManager, "wifimanager");
        forwarder.setListener((type, msg) -> {
            if(SystemUtils.isNotBlank(msg)) {
                try {
                    JSONObject rootObj = new JSONObject(msg);
                    JSONObject dataObj = rootObj.getJSONObject("data");
                    String messageType = dataObj.getString("type");
                    String state = dataObj.getString("state");
                    if(SystemUtils.isNotBlank(messageType) &&
                            SystemUtils.isNotBlank(state) &&
                            messageType.equalsIgnoreCase("statenotify")) {
                        if(state.equalsIgnoreCase("enable")) {
                            wifiState.postValue(true);
                        } else if(state.equalsIgnoreCase("disable")) {
                            wifiState.postValue(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        syncManager.addMsgListener(forwarder);
        return forwarder;
    }

    /**
     * 销毁所有持有的资源
     */
    public void destroyDataSource() {
        // Clears caches and LiveData fields, disconnects all three sources, removes the event
        // listener and drops the singleton. The next three-argument getInstance then builds a new
        // instance.
        LogUtils.debug(TAG, "destroyDataSource");
        clearCaches();
        localSource.disconnect();
        deviceSource.disconnect();
        cloudSource.disconnect();
        EventCenter.removeListener(messageListener);
        instance = null;
    }

    /**
     * 获取指定日期范围内的心率数据
     * @param startTime
     * @param endTime
     * @param callback
     */
    public void loadHeartRateData(final long startTime, final long endTime,
                                  final SportDataRepository.ListCallback<DailyHeartRateData> callback) {
        LogUtils.debug(TAG, "loadHeartRateData(from : " + startTime + ", to : " + endTime + ", callback : " + callback + ")");
        // Reads hourly heart data from localSource and falls back to the cloud when the result is
        // null, empty or an error. Local hits also refresh today's heart range and are split into
        // per-day summaries before reaching the callback.
        localSource.queryHeartRange(startTime, endTime,
                new SportDataRepository.ListCallback<HeartRateHourData>() {
                    @Override
                    public void onSuccess(List<HeartRateHourData> info) {
                        if (info == null || info.size() == 0) {
                            LogUtils.debug(TAG, "localDataSource.onDataLoaded: info.size()==0");
                            loadHeartRateFromNetwork(startTime, endTime, callback);
                        } else {
                            LogUtils.debug(TAG, "localDataSource.onDataLoaded: " + info.size());
                            refreshTodayHeartRate();
                            if (callback != null) {
                                callback.onSuccess(HeartRateHourDataConverter.splitByDay(info));
                            }
                        }
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        LogUtils.debug(TAG, "localDataSource.onLoadError(errCode : " + errCode + ", msg : " +msg + ")");
                        loadHeartRateFromNetwork(startTime, endTime, callback);
                    }
                });
    }

    /**
     * Asks the watch for device info and posts its version string. Each call adds its own one-shot
     * forwarder, unlike the shared forwarder in loadBatteryLevel.
     */
    public void loadDeviceVersion(final MutableLiveData<String> liveData) {
        final SyncTaskForwarder forwarder = new SyncTaskForwarder(syncManager, "deviceinfo");
        forwarder.setListener((type, msg) -> {
            if (SystemUtils.isNotBlank(msg)) {
                try {
                    JSONObject root = new JSONObject(msg);
                    JSONObject data = root.getJSONObject("data");
                    String version = data.getString("version");
                    liveData.postValue(version);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The forwarder is removed after the first deviceinfo message, whether or not it
            // parsed.
            syncManager.removeMsgListener(forwarder);
        });
        syncManager.addMsgListener(forwarder);
        syncManager.send(SyncMessageBuilder.buildDeviceInfoMessage());
    }

    /**
     * 清除指定的缓存数据
     *
     * @param key 缓存标识
     */
    public void deleteMediaRecord(String key) {
        // Deletes the media record under key from localSource; the memory maps are not touched.
        localSource.deleteMediaRecord(key);
    }

    /**
     * Same two-step pattern as the month load: local week data first, then the cloud result, which
     * is also saved locally.
     */
    public void loadSportWeekData(final String week, final ResultCallback callback) {
        LogUtils.debug(TAG, "enter loadDailySportData month : " + week);
        localSource.getWeekSportData(week, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                loadSportWeekFromNetwork(week, callback);
            }

            @Override
            public void onError(int errCode, String msg) {
                loadSportWeekFromNetwork(week, callback);
            }
        });
    }

    public void importPicturesAndVideos(ArrayList<String> list) {
        // Import progress goes into the lazily created PictureImportState.
        deviceSource.importPicturesAndVideos(list, getPictureImportState());
    }

    /**
     * 从本地构建指定日期的运动数据
     * @param date 查询日期
     * @param callback 查询结果回调
     */
    public void loadDailySportOfDay(Date date, SportDataRepository.ListCallback<HealthData> callback) {
        // Covers the calendar day and goes through the cache-first path of queryDailySportRange.
        long start = TimeUtils.getDayStartMillis(date);
        long end = TimeUtils.getDayEndMillis(date);
        queryDailySportRange(start, end, callback);
    }

    /**
     * 同步指定时间范围内的小时心率数据到云端
     *
     * @param from 数据起始日期
     * @param to 数据结束日期
     * @param callback 同步结果回调
     */
    public void syncHeartRateHourData(Date from, Date to, final SportDataRepository.ActionCallback callback) {
        // The hour stamps come from TimeUtils.formatCompactDateHourFromMillis and are parsed with
        // Integer.valueOf. They must be all digits and fit in an int, or NumberFormatException is
        // thrown before any query.
        int fromTime = Integer.valueOf(TimeUtils.formatCompactDateHourFromMillis(from.getTime()));
        int toTime = Integer.valueOf(TimeUtils.formatCompactDateHourFromMillis(to.getTime()));
        LogUtils.debug(TAG, "loadHeartRateHourDataByUpload toTime : " + toTime + " ; toTime : " + toTime);
        // 读取数据为同步云端做准备
        localSource.queryPagedHeart(fromTime, toTime, false, new SportDataRepository.ListCallback<HeartRateHourData>() {
            @Override
            public void onSuccess(List<HeartRateHourData> info) {
                if (callback == null) {
                    return;
                }
                LogUtils.debug(TAG, "loadHeartRateHourDataByUpload onDataLoaded");
                if (info.size() == 0) {
                    LogUtils.debug(TAG, "loadHeartRateHourDataByUpload onDataLoaded info.size() == 0");
                    callback.onSuccess();
                    return;
                }
                // 标记为已上传
                for (HeartRateHourData data : info) {
                    // Flags are set on the same objects sent to the cloud and later written
                    // locally. If the cloud call fails, they stay flagged in memory but are not
                    // saved.
                    data.setUploaded(1);
                    LogUtils.debug(TAG, "syncHeartRateDataToCloud data : " + data.toString());
                }
                // 开始同步
                cloudSource.saveHeartRateHourData(info, new SportDataRepository.ActionCallback() {
                    @Override
                    public void onSuccess() {
                        LogUtils.debug(TAG, "localDataSource.syncHeartRateData");
                        localSource.saveHeartRateHourData(info, null);
                        callback.onSuccess();
                    }
                    @Override
                    public void onError(int errCode, String msg) {
                        callback.onError(errCode, msg);
                    }
                });
            }
            @Override
            public void onError(int errCode, String msg) {
                callback.onError(errCode, msg);
            }
        });
    }

    /**
     * 删除指定的运动数据
     * @param sportRecord
     */
    public void deleteRecords(List<SportRecord> sportRecord) {
        // Deletes from localSource only. Copies in the memory maps stay until clearCaches.
        localSource.deleteRecords(sportRecord);
    }

    /**
     * Removing and nulling the forwarder lets the next loadBatteryLevel build a new one, bound to
     * that call's LiveData.
     */
    public void unregisterDeviceInfo() {
        if(syncManager != null) {
            if (deviceInfoRequest != null) {
                syncManager.removeMsgListener(deviceInfoRequest);
                deviceInfoRequest = null;
            }
        }
    }

    /**
     * 从手环获取指定日期范围内的数据，并保存到本地
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @param callback 结果回调
     */
    public void loadDailySportRange(final long startTime, final long endTime,
                                    final SportDataRepository.ListCallback<HealthData> callback) {
        // Watch data is cached and passed to the caller before it is saved locally. No
        // current-user filter is applied on this path.
        deviceSource.queryRecordsInRange(startTime, endTime, new SportDataRepository.ListCallback<HealthData>() {
            @Override
            public void onSuccess(List<HealthData> info) {
                cacheHealthData(info);
                if (callback != null) {
                    callback.onSuccess(info);
                }
                localSource.saveDetails(info, null);
            }

            @Override
            public void onError(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }

    /**
     * Same pattern as loadBatteryLevel. One sports forwarder is built on the first call and kept
     * until unregisterSportGoal, posting into the first call's LiveData. The goal request is sent
     * on every call.
     */
    public void observeSportGoal(final MutableLiveData<Integer> stepGoal) {
        if(sportsRequest == null ) {
            sportsRequest = new SyncTaskForwarder(syncManager, "sports");
            sportsRequest.setListener((type, msg) -> {
                if(SystemUtils.isNotBlank(msg)) {
                    try {
                        JSONObject rootObj = new JSONObject(msg);
                        JSONObject dataObj = rootObj.getJSONObject("data");
                        String messageType = dataObj.getString("type");
                        String goalType = dataObj.getString("goaltype");
                        int goal = dataObj.getInt("goal");
                        // Posts the goal only for a walk goal greater than zero in a
                        // sportgoalnotify or sportgoalreply message. Missing fields throw
                        // JSONException, which is logged, and the message is skipped.
                        if(SystemUtils.isNotBlank(messageType) &&
                                SystemUtils.isNotBlank(goalType) &&
                                (messageType.equalsIgnoreCase("sportgoalnotify") ||
                                        messageType.equalsIgnoreCase("sportgoalreply")) &&
                                goalType.equalsIgnoreCase("walk") &&
                                goal > 0) {
                            stepGoal.postValue(goal);
                        }
                    } catch (JSONException e) {
                        LogUtils.info(TAG, "ignore this data!");
                    }
                }
            });
            syncManager.addMsgListener(sportsRequest);
        }
        syncManager.send(SyncMessageBuilder.buildSportGoalMessage());
    }

    /**
     * Asks the watch for its stored account. It posts a fixed error marker when
     * SocketUtils.getState() is not 3, or when the reply is empty, of another type, or fails to
     * parse or decrypt. It posts a separate no-account marker when the reply carries no account,
     * and otherwise the decrypted account.
     */
    public void getWeChatAccount(SingleLiveEvent<String> wechatAccountLive) {
        LogUtils.debug(TAG, " enter getWeChatAccount msg ");
        int state = SocketUtils.getState();
        if (3 != state) {
            wechatAccountLive.postValue("nubia_account_get_error");
            return;
        }

        final SyncTaskForwarder forwarder = new SyncTaskForwarder(syncManager, "wechatlogin");
        forwarder.setListener((type, msg) -> {
            LogUtils.debug(TAG, " getWeChatAccount msg : " + msg);
            if (TextUtils.isEmpty(msg)) {
                wechatAccountLive.postValue("nubia_account_get_error");
                return;
            }

            try {
                JSONObject msgJson = new JSONObject(msg);

                JSONObject data = msgJson.getJSONObject("data");
                String messageType = data.getString("type");
                String account = null;
                if (data.has("account")) {
                    account = data.getString("account");
                }
                LogUtils.debug(TAG, " getWeChatAccount type : " + messageType);

                // The account arrives as a hex string, which is turned into bytes with
                // CryptoUtils.hexToBytes and then decrypted.
                wechatAccountLive.postValue("getwechataccountreply".equals(messageType)
                        ? (TextUtils.isEmpty(account)
                        ? "nubia_not_has_account"
                        : CryptoUtils.decrypt(CryptoUtils.hexToBytes(account)))
                        : "nubia_account_get_error");

            } catch (JSONException e) {
                wechatAccountLive.postValue("nubia_account_get_error");
                LogUtils.error(TAG, " getWeChatAccount e : " + e.getMessage());
            } catch (Exception e) {
                // This branch covers failures from hex conversion or decryption, which are not
                // JSON errors.
                wechatAccountLive.postValue("nubia_account_get_error");
                LogUtils.error(TAG, " getWeChatAccount e : " + e.getMessage());
            }

            // Removal is skipped when the reply is empty, because that branch returns first.
            syncManager.removeMsgListener(forwarder);
        });

        syncManager.addMsgListener(forwarder);
        syncManager.send(SyncMessageBuilder.buildWechatAccountRequest());
    }

    /**
     * Local year sport data first, then the cloud result, which is also saved locally; the caller
     * may get two reports.
     */
    public void loadSportYearData(final String year, final ResultCallback callback) {
        LogUtils.debug(TAG, "enter loadYearSportData year : " + year);
        localSource.getYearSportData(year, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                loadSportYearFromNetwork(year, callback);
            }

            @Override
            public void onError(int errCode, String msg) {
                loadSportYearFromNetwork(year, callback);
            }
        });
    }

    /**
     * 从本地构建指定日期的睡眠数据
     * @param date 待查询日期
     * @param callback 查询结果回调
     */
    public void loadSleepOfDay(Date date, SportDataRepository.ListCallback<SleepData> callback) {
        // The window runs from TimeUtils.getPreviousDayCutoffMillis to getMorningMillis of the
        // date. A night's sleep is therefore looked up under the day it ends on.
        long start = TimeUtils.getPreviousDayCutoffMillis(date);
        long end = TimeUtils.getMorningMillis(date);
        loadSleepData(start, end, callback);
    }

    /**
     * 同步指定时间范围内的睡眠数据到云端
     *
     * @param from 数据起始日期
     * @param to 数据结束日期
     * @param callback 同步结果回调
     */
    public void syncSleepRange(Date from, Date to, final SportDataRepository.ActionCallback callback) {
        // Uploads local sleep records in the range. Unlike syncHealthRange, every record is
        // flagged uploaded, today's included.
        long fromTime = from.getTime();
        long toTime = to.getTime();
        localSource.queryPeriodData(fromTime, toTime, false,
                new SportDataRepository.ListCallback<SleepData>() {
                    @Override
                    public void onSuccess(List<SleepData> info) {
                        if (callback == null) {
                            return;
                        }
                        if (info.size() == 0) {
                            callback.onSuccess();
                            return;
                        }
                        // 标记为已上传
                        List<SleepData> syncRecords = new ArrayList<>(info);
                        for (SleepData data : syncRecords) {
                            data.setUploaded(true);
                        }
                        // 开始同步
                        cloudSource.saveSleepData(syncRecords, new SportDataRepository.ActionCallback() {
                            @Override
                            public void onSuccess() {
                                // Writes info, which holds the same flagged objects as
                                // syncRecords.
                                localSource.saveSleepData(info, null);
                                callback.onSuccess();
                            }

                            @Override
                            public void onError(int errCode, String msg) {
                                callback.onError(errCode, msg);
                            }
                        });
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        callback.onError(errCode, msg);
                    }
                });
    }

    /**
     * 保存运动数据
     *
     * @param records
     */
    public void saveRecords(List<SportRecord> records) {
        // Writes to localSource only; the memory caches are not updated.
        localSource.saveRecords(records);
    }

    public String getDeviceAddress() {
        return syncManager.getName();
    }

    public String getDeviceName() {
        return syncManager.getName();
    }

    /**
     * 从本地构建指定日期范围内的运动数据
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param callback 查询结果回调
     */
    public void queryDailySportRange(final long startTime, final long endTime, SportDataRepository.ListCallback<HealthData> callback) {
        // 读取缓存数据
        List<HealthData> result = queryHealthCache(startTime, endTime);
        // Cache first. A non-empty cache result is returned only when callback is non-null. With a
        // null callback the local query still runs and refreshes the cache.
        if (result.size() != 0 && callback != null) {
            callback.onSuccess(result);
            return;
        }
        // 读取本地数据并缓存
        localSource.queryRecordsInRange(startTime, endTime, new SportDataRepository.ListCallback<HealthData>() {
            @Override
            public void onSuccess(List<HealthData> info) {
                // 本地数据为空时从网络拉取
                if (info.size() == 0) {
                    // An empty local result or a local error goes to the cloud, where only
                    // current-user records are cached, saved and returned.
                    loadHealthRangeFromNetwork(startTime, endTime, callback);
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(info);
                }

                // Caching happens after the callback and also refreshes today's step count.
                cacheHealthData(info);
            }

            @Override
            public void onError(int errCode, String msg) {
                loadHealthRangeFromNetwork(startTime, endTime, callback);
            }
        });
    }

    /**
     * Asks the watch to delete its stored account. It posts 2 when SocketUtils.getState() is not
     * 3, or when the reply is empty or unparsable. For the delete reply type it posts 1 when
     * result is success and 2 otherwise. Other reply types post nothing.
     */
    public void deleteWeChatAccount(SingleLiveEvent<Integer> mResultLive) {
        int state = SocketUtils.getState();
        if (3 != state) {
            mResultLive.postValue(2);
            return;
        }

        final SyncTaskForwarder forwarder = new SyncTaskForwarder(syncManager, "wechatlogin");
        forwarder.setListener((type, msg) -> {
            LogUtils.debug(TAG, " deleteWeChatAccount msg : " + msg);
            if (TextUtils.isEmpty(msg)) {
                mResultLive.postValue(2);
                return;
            }

            try {
                JSONObject msgJson = new JSONObject(msg);
                JSONObject data = msgJson.getJSONObject("data");
                String messageType = data.getString("type");
                String result = data.getString("result");
                LogUtils.debug(TAG, " deleteWeChatAccount type : " + messageType);

                if ("deletewechataccountreply".equals(messageType)) {
                    mResultLive.postValue("success".equals(result) ? 1 : 2);
                }

            } catch (JSONException e) {
                LogUtils.error(TAG, " deleteWeChatAccount e : " + e.getMessage());
                mResultLive.postValue(2);
            }

            syncManager.removeMsgListener(forwarder);
        });

        syncManager.addMsgListener(forwarder);
        syncManager.send(SyncMessageBuilder.buildDeleteWechatAccountRequest());
    }

    /**
     * Local week heart data first, then the cloud result, which is also saved locally; the caller
     * may get two reports.
     */
    public void loadHeartRateWeekData(final String week, final ResultCallback callback) {

        LogUtils.debug(TAG, "enter loadWeekHeartRateData week : " + week);
        localSource.getWeekHeartData(week, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                loadHeartRateWeekFromNetwork(week, callback);
            }

            @Override
            public void onError(int errCode, String msg) {
                loadHeartRateWeekFromNetwork(week, callback);
            }
        });
    }

    /**
     * Uses the cache-first sport range read for the calendar day, then passes the same records to
     * loadSportTraceData.
     */
    public void loadSportOfDay(Date date, final SportDataRepository.ListCallback<SportData> callback) {
        long start = TimeUtils.getDayStartMillis(date);
        long end = TimeUtils.getDayEndMillis(date);
        loadSportRange(start, end, new SportDataRepository.ListCallback<SportData>() {
            @Override
            public void onSuccess(List<SportData> info) {
                if (callback != null) {
                    callback.onSuccess(info);
                }
                // Traces are handed to loadSportTraceData after the callback, with no result
                // callback.
                loadSportTraceData(info, null);
            }

            @Override
            public void onError(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }

    /**
     * 同步指定时间范围内的运动数据到云端
     *
     * @param from 数据起始日期
     * @param to 数据结束日期
     * @param callback 同步结果回调
     */
    public void syncSportDataRange(Date from, Date to, SportDataRepository.ActionCallback callback) {
        // Uploads only when the list is non-empty and its last record has a non-negative end time;
        // otherwise it reports success and sends nothing. All records are flagged, and after cloud
        // success the flagged list is written locally.
        long fromTime = from.getTime();
        long toTime = to.getTime();
        localSource.queryDataInRange(fromTime, toTime,
            false, new SportDataRepository.ListCallback<SportData>() {
                @Override
                public void onSuccess(List<SportData> info) {
                    if (callback == null) {
                        return;
                    }
                    if (isSportDataEmpty(info)) {
                        callback.onSuccess();
                        return;
                    }
                    List<SportData> syncRecords = copyMarkedSportData(info);
                    cloudSource.saveSportData(syncRecords, new SportDataRepository.ActionCallback() {
                        @Override
                        public void onSuccess() {
                            localSource.saveSportData(syncRecords, null);
                            callback.onSuccess();
                        }

                        @Override
                        public void onError(int errCode, String msg) {
                            callback.onError(errCode, msg);
                        }
                    });
                }

                @Override
                public void onError(int errCode, String msg) {
                    if (callback != null) {
                        callback.onError(errCode, msg);
                    }
                }
            });
    }

    /**
     * 按天汇总心率数据并保存
     *
     * @param dailyHearRateDatas 待汇总的小时心率数据
     */
    public void syncDailyHeartRate(List<HeartRateHourData> dailyHearRateDatas) {
        // Builds one HeartRateDailyData per day from hourly rows and saves them locally with
        // uploaded 0. Days whose device id is set but differs from SocketUtils.getBondedAddress()
        // are skipped. Days with no device id take the bonded address.
        LogUtils.debug(TAG, "enter syncDailyHearRateData");
        if (dailyHearRateDatas == null || dailyHearRateDatas.size() == 0) {
            LogUtils.debug(TAG, "syncDailyHearRateData is null");
            return;
        }
        // 计算每日数据
        List<DailyHeartRateData> dailyHeartRateDatas = HeartRateHourDataConverter.splitByDay(dailyHearRateDatas);
        if (dailyHeartRateDatas == null || dailyHeartRateDatas.size() == 0) {
            LogUtils.debug(TAG, "syncDailyHearRateData dailyHearRateDatas is null");
            return;
        }
        List<HeartRateDailyData> heartRateDailyDataList = new ArrayList<>();

        for (int index = 0; index < dailyHeartRateDatas.size(); ++index) {
            HeartRateDailyData heartRateDailyData = new HeartRateDailyData();
            DailyHeartRateData hearRateData = dailyHeartRateDatas.get(index);
            LogUtils.debug(TAG, "syncDailyHearRateData dailyHearRateData : " + hearRateData.toString());
            if (!TextUtils.isEmpty(hearRateData.getDeviceId())) {
                if (!hearRateData.getDeviceId().equals(SocketUtils.getBondedAddress())) {
                    LogUtils.debug(TAG, "syncDailyHearRateData dailyHearRateData deviceId different ");
                    continue;
                }
            }

            heartRateDailyData.setMax(hearRateData.getMax());
            heartRateDailyData.setMin(hearRateData.getMin());
            // Resting max and min both take the single resting average, or 0 when that average is
            // zero or negative. A resting average of 58 gives 58 in both fields.
            if (hearRateData.getRestingAvg() <= 0) {
                heartRateDailyData.setRestingMax(0);
                heartRateDailyData.setRestingMin(0);
            } else {
                heartRateDailyData.setRestingMax(hearRateData.getRestingAvg());
                heartRateDailyData.setRestingMin(hearRateData.getRestingAvg());
            }
            heartRateDailyData.setAvg(hearRateData.getAvg());
            heartRateDailyData.setUserId(hearRateData.getUserId());
            heartRateDailyData.setDeviceId(TextUtils.isEmpty(hearRateData.getDeviceId()) ? SocketUtils.getBondedAddress() : hearRateData.getDeviceId());
            // The day key is the compact date string parsed as an int, so it must be all digits.
            heartRateDailyData.setDate(Integer.valueOf(TimeUtils.formatCompactDateFromMillis(hearRateData.getTimeStamp())));
            heartRateDailyData.setUploaded(0);

            LogUtils.debug(TAG, "syncDailyHearRateData heartRateDailyData : " + heartRateDailyData.toString());
            heartRateDailyDataList.add(heartRateDailyData);
        }

        // 更新天心率数据
        localSource.saveHeartRateDailyData(heartRateDailyDataList, null);
    }

    /**
     * 从手环拉取指定时间范围内的睡眠数据，缓存并保存到本地
     *
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @param callback 查询结果回调
     */
    public void loadSleepRangeFromDevice(final long startTime, final long endTime,
                                         final SportDataRepository.ListCallback<SleepData> callback) {
        // Watch sleep data is cached for the current user only, but passed to the caller and saved
        // locally in full.
        deviceSource.queryPeriodRange(startTime, endTime, new SportDataRepository.ListCallback<SleepData>() {
            @Override
            public void onSuccess(List<SleepData> info) {
                cacheSleepData(info);
                if (callback != null) {
                    callback.onSuccess(info);
                }
                localSource.saveSleepData(info, null);
            }

            @Override
            public void onError(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }

    public void loadHeartRateMonthData(final String month, final ResultCallback callback) {
        LogUtils.debug(TAG, "enter loadMonthHeartRateData month : " + month);
        // Local month heart data first, then loadHealthFromNetwork, which fetches month heart data
        // from the cloud and saves it.
        localSource.getMonthHeartData(month, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                loadHealthFromNetwork(month, callback);
            }

            @Override
            public void onError(int errCode, String msg) {
                loadHealthFromNetwork(month, callback);
            }
        });
    }

    /**
     * 把已完成的运动轨迹数据同步到云端
     *
     * @param from 数据起始日期
     * @param to 数据结束日期
     * @param callback 同步结果回调
     */
    public void syncSportTraceData(Date from, Date to, final SportDataRepository.ActionCallback callback) {
        // With no callback nothing is queried or uploaded.
        if (callback == null) {
            return;
        }
        localSource.queryDataSpan(from.getTime(), to.getTime(), new SportDataRepository.ListCallback<SportData>() {
            @Override
            public void onSuccess(List<SportData> info) {
                // Uploads only when the range has records and the last one has a non-negative end
                // time. Otherwise it logs the record count and reports success.
                if (info.size() != 0 && info.get(info.size() - 1).getEndTime() >= 0) {
                    if (isSportDataEmpty(info)) {
                        LogUtils.info(TAG, "sync sport track file size = 0");
                        callback.onSuccess();
                        return;
                    }
                    cloudSource.uploadSportTraceData(info, new SportDataRepository.ListCallback() {
                        @Override
                        public void onSuccess(List result) {
                            // A null cloud result is reported as error -1. A non-empty result list
                            // is saved locally before success is reported.
                            if (result == null) {
                                callback.onError(-1, "sync sport trace data result is null");
                                return;
                            }
                            if (result.size() != 0) {
                                localSource.saveSportData(result, null);
                            }
                            callback.onSuccess();
                        }

                        @Override
                        public void onError(int errCode, String msg) {
                            LogUtils.info(TAG, "syncSportTraceData onLoadError err code : " + errCode);
                            callback.onError(errCode, msg);
                        }
                    });
                    return;
                }
                LogUtils.info(TAG, "sport not completed, data size: " + info.size());
                callback.onSuccess();
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.onError(errCode, msg);
            }
        });
    }

    /**
     * Local year heart data first, then the cloud result, which is also saved locally.
     */
    public void loadHeartRateYearData(final String year, final ResultCallback callback) {
        LogUtils.debug(TAG, "enter loadYearHeartRateData year : " + year);
        localSource.getYearHeartData(year, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                loadHeartRateYearFromNetwork(year, callback);
            }

            @Override
            public void onError(int errCode, String msg) {
                loadHeartRateYearFromNetwork(year, callback);
            }
        });
    }

    /**
     * 同步指定日期范围内的每日运动数据到云端
     *
     * @param from 数据起始日期
     * @param to 数据结束日期
     * @param callback 同步结果回调
     */
    public void syncSportDailyData(Date from, Date to, final SportDataRepository.ActionCallback callback) {
        // Bounds are compact date strings parsed as ints, so the paged query takes day keys rather
        // than millisecond times.
        int fromDate = Integer.valueOf(TimeUtils.formatCompactDateFromMillis(from.getTime()));
        int toDate = Integer.valueOf(TimeUtils.formatCompactDateFromMillis(to.getTime()));
        LogUtils.debug(TAG, "syncSportDailyDataToCloud fromTime : " + fromDate + " ; toTime : " + toDate);
        localSource.queryPagedSport(fromDate, toDate, false, new SportDataRepository.ListCallback<SportDailyData>() {
            @Override
            public void onSuccess(List<SportDailyData> info) {
                if (callback == null) {
                    return;
                }
                if (info.size() == 0) {
                    callback.onSuccess();
                    return;
                }
                // 标记为已上传
                List<SportDailyData> syncRecords = markSportSynced(info);
                // markSportSynced flags each row uploaded 1 in a new list over the same objects.
                // After cloud success those rows are written locally.
                cloudSource.saveSportDailyData(syncRecords, new SportDataRepository.ActionCallback() {
                    @Override
                    public void onSuccess() {
                        localSource.saveSportDailyData(syncRecords, null);
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        callback.onError(errCode, msg);
                    }
                });
            }

            @Override
            public void onError(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }

    /**
     * Local month sleep data first, then the cloud result, which is also saved locally.
     */
    public void loadSleepMonthData(final String month, final ResultCallback callback) {
        LogUtils.debug(TAG, "enter loadMonthSleepData month : " + month);
        localSource.getMonthSleepData(month, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                loadMonthSleepFromNetwork(month, callback);
            }

            @Override
            public void onError(int errCode, String msg) {
                loadMonthSleepFromNetwork(month, callback);
            }
        });
    }

    /**
     * 同步指定日期范围内的每日睡眠数据到云端
     *
     * @param from 数据起始日期
     * @param to 数据结束日期
     * @param callback 同步结果回调
     */
    public void syncSleepDailyData(Date from, Date to, final SportDataRepository.ActionCallback callback) {
        // Same day-key bounds and flag-send-save order as syncSportDailyData, for daily sleep
        // rows.
        int fromDate = Integer.valueOf(TimeUtils.formatCompactDateFromMillis(from.getTime()));
        int toDate = Integer.valueOf(TimeUtils.formatCompactDateFromMillis(to.getTime()));
        localSource.queryPagedNotes(fromDate, toDate, false, new SportDataRepository.ListCallback<SleepDailyData>() {
            @Override
            public void onSuccess(List<SleepDailyData> info) {
                if (callback == null) {
                    return;
                }
                if (info.size() == 0) {
                    callback.onSuccess();
                    return;
                }
                // 标记为已上传
                List<SleepDailyData> syncRecords = markSleepSynced(info);
                cloudSource.saveSleepDailyData(syncRecords, new SportDataRepository.ActionCallback() {
                    @Override
                    public void onSuccess() {
                        localSource.saveSleepDailyData(syncRecords, null);
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        callback.onError(errCode, msg);
                    }
                });
            }

            @Override
            public void onError(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }

    /**
     * Local week sleep data first, then the cloud result, which is also saved locally.
     */
    public void loadSleepWeekData(final String week, final ResultCallback callback) {
        LogUtils.debug(TAG, "enter loadWeekSleepData month : " + week);
        localSource.getWeekSleepData(week, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                loadWeekSleepFromNetwork(week, callback);
            }

            @Override
            public void onError(int errCode, String msg) {
                loadWeekSleepFromNetwork(week, callback);
            }
        });
    }

    /**
     * 同步指定日期范围内的每日心率数据到云端
     *
     * @param from 起始日期
     * @param to 终止日期
     * @param callback 同步结果回调
     */
    public void syncHeartRateDailyData(Date from, Date to, final SportDataRepository.ActionCallback callback) {
        // Same day-key bounds and flag-send-save order as syncSportDailyData, for daily heart-rate
        // rows.
        int fromDate = Integer.valueOf(TimeUtils.formatCompactDateFromMillis(from.getTime()));
        int toDate = Integer.valueOf(TimeUtils.formatCompactDateFromMillis(to.getTime()));
        // 读取数据准备上传
        localSource.queryPagedEntries(fromDate, toDate, false, new SportDataRepository.ListCallback<HeartRateDailyData>() {
            @Override
            public void onSuccess(List<HeartRateDailyData> info) {
                if (callback == null) {
                    return;
                }
                if (info.size() == 0) {
                    callback.onSuccess();
                    return;
                }
                // 标记为已上传
                List<HeartRateDailyData> syncRecords = markHeartRateSynced(info);
                // 开始同步
                cloudSource.saveHeartRateDailyData(syncRecords, new SportDataRepository.ActionCallback() {
                    @Override
                    public void onSuccess() {
                        localSource.saveHeartRateDailyData(syncRecords, null);
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        callback.onError(errCode, msg);
                    }
                });
            }

            @Override
            public void onError(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }

    /**
     * Built with setValue on its LiveData, so the first call must run on the main thread.
     */
    public MusicImportState getMusicImportState() {
        if (musicImportState == null) {
            musicImportState = new MusicImportState();
        }
        return musicImportState;
    }

    /**
     * The callback receives null on both branches; the list is never handed back. When hours
     * exist, syncDailyHeartRate builds and saves per-day summaries. A local error is only logged,
     * and callback is not called.
     */
    public void loadDailyHeartRateData(long from, long to, SportDataRepository.ListCallback<HeartRateHourData> callback) {
        LogUtils.debug(TAG, "loadDailyHeartRateData(from : " + from + ", to : " + to);
        localSource.queryHeartRange(from, to, new SportDataRepository.ListCallback<HeartRateHourData>() {
            @Override
            public void onSuccess(List<HeartRateHourData> info) {
                if (info == null || info.size() == 0) {
                    LogUtils.debug(TAG, "loadDailyHeartRateData.onDataLoaded not has data ");
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    syncDailyHeartRate(info);
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                LogUtils.debug(TAG, "localDataSource.onLoadError(errCode : " + errCode + ", msg : " +msg + ")");
            }
        });
    }

    /**
     * The next getMusicImportState then builds a fresh state with initial values.
     */
    public void resetMusicImportState() {
        this.musicImportState = null;
    }

    /**
     * Unlike queryDailySportRange, no cache is read. The local list goes to the callback even when
     * empty, and a non-empty list is also condensed into per-day rows by syncDailySportData. A
     * local error goes to the cloud, whose result is cached and saved but not condensed.
     */
    public void loadDailySportData(final long startTime, final long endTime,
                                   final SportDataRepository.ListCallback<HealthData> callback) {
        LogUtils.debug(TAG, "enter loadDailySportData from : " + startTime + " ; to : " + endTime);
        localSource.queryDetailsInRange(startTime, endTime,
                new SportDataRepository.ListCallback<HealthData>() {
                    @Override
                    public void onSuccess(List<HealthData> info) {
                        if (info.size() == 0) {
                            LogUtils.debug(TAG, "loadDailySportData info size = 0");
                            if (callback != null) {
                                callback.onSuccess(info);
                            }
                        } else {
                            if (callback != null) {
                                callback.onSuccess(info);
                            }
                            LogUtils.debug(TAG, "loadDailySportData");
                            syncDailySportData(info);
                        }
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        loadHealthRangeFromNetwork(startTime, endTime, callback);
                    }
                });
    }

    public void loadMusicList() {
        // Results land in the lazily created musicInfoLive.
        localSource.loadMusicList(getMusicInfoLive());
    }

    /**
     * An empty local result is reported as null, and callback must be non-null in that case. A
     * non-empty result is passed on and condensed into per-day sleep rows by syncDailySleepData.
     */
    public void loadDailySleepData(long startTime, long endTime, final SportDataRepository.ListCallback<SleepData> callback) {
        LogUtils.debug(TAG, "loadDailySleepData(from : " + startTime + ", to : " + endTime);
        localSource.queryPeriodRange(startTime, endTime, new SportDataRepository.ListCallback<SleepData>() {
            @Override
            public void onSuccess(List<SleepData> info) {
                if (info.size() == 0) {
                    callback.onSuccess(null);
                } else {
                    if (callback != null) {
                        callback.onSuccess(info);
                    }
                    syncDailySleepData(info);
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }

    public MusicLiveData<ArrayList<MusicInfo>> getMusicInfoLive() {
        if (musicInfoLive == null) {
            musicInfoLive = new MusicLiveData<>();
        }
        return musicInfoLive;
    }

    /**
     * Clears the list and drops the LiveData only when it holds a value. A LiveData with no value
     * yet is kept.
     */
    public void clearMusicInfo() {
        if (musicInfoLive != null) {
            if (musicInfoLive.getValue() != null) {
                musicInfoLive.getValue().clear();
                musicInfoLive = null;
            }
        }
    }

    public ShareState getShareState() {
        if (shareState == null) {
            shareState = new ShareState();
        }
        return shareState;
    }

    public PictureImportState getPictureImportState() {
        if (pictureImportState == null) {
            pictureImportState = new PictureImportState();
        }
        return pictureImportState;
    }

    /**
     * Built with setValue on its LiveData, so the first call must run on the main thread.
     */
    public LoadState getLoadState() {
        if (loadState == null) {
            loadState = new LoadState();
        }
        return this.loadState;
    }

    public PictureExportState getPictureExportState() {
        if (pictureExportState == null) {
            pictureExportState = new PictureExportState();
        }
        return pictureExportState;
    }

    /**
     * 重置界面状态
     */
    public void resetPictureExportState() {
        pictureExportState = null;
    }

    /**
     * Starts a watch sync through deviceSource; isDeviceBusy reports whether one is running.
     */
    public void startDeviceSync() {
        deviceSource.refresh();
    }

    public void stopDeviceSync() {
        deviceSource.stopSync();
    }

    /** 反注册运动目标消息通知 */
    public void unregisterSportGoal() {
        if(syncManager != null) {
            if (sportsRequest != null) {
                syncManager.removeMsgListener(sportsRequest);
                sportsRequest = null;
            }
        }
    }

    /**
     * 删除所有内存缓存数据
     */
    public void clearCaches() {
        // Clears the three maps and nulls four LiveData fields. The getters recreate them, so
        // existing observers must observe the new objects to see later values.
        healthCache.clear();
        sleepCache.clear();
        sportCache.clear();
        todayStepsLive = null;
        lastValuesLive = null;
        zoneLive = null;
        thumbnailsLive = null;
    }

    /**
     * @return 数据加载状态
     */
    public MutableLiveData<Boolean> getLoadingLive() {
        if (loadingLive == null) {
            loadingLive = new MutableLiveData<>();
            loadingLive.postValue(false);
        }
        return loadingLive;
    }

    /**
     * @return 当日最新的步数
     */
    public MutableLiveData<Integer> getTodayStepsLive() {
        if (todayStepsLive == null) {
            todayStepsLive = new MutableLiveData<>();
        }
        return todayStepsLive;
    }

    /**
     * @return 心率变化范围
     */
    public MutableLiveData<String[]> getLastValuesLive() {
        if (lastValuesLive == null) {
            lastValuesLive = new MutableLiveData<>();
        }
        return lastValuesLive;
    }
    /**
     * @return 最新的睡眠时长
     */
    public MutableLiveData<Integer> getZoneLive() {
        if (zoneLive == null) {
            zoneLive = new MutableLiveData<>();
        }
        return zoneLive;
    }

    /**
     * Cloud month sport data reaches the caller, then is flagged uploaded 1 and saved locally. The
     * save runs only when a callback exists and data is non-null. data must be a SportMonthData,
     * or the cast throws after the callback has run.
     */
    private void loadSportMonthFromNetwork(String month, ResultCallback callback) {
        LogUtils.debug(TAG, "enter loadSportMonthDataFromNetwork");
        cloudSource.getMonthSportData(month, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                LogUtils.debug(TAG, "loadSportMonthDataFromNetwork onSuccess");
                if (callback != null) {
                    callback.onSuccess(data);
                    if(data != null){
                        SportMonthData ret = (SportMonthData)data;
                        ret.setUploaded(1);
                        localSource.saveRecord(ret, null);
                    }
                }
            }
            @Override
            public void onError(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }
    /**
     * 从云端拉取睡眠数据，缓存并保存到本地
     * @param start 数据起始时间
     * @param end 数据结束时间
     * @param callback 拉取结果回调
     */
    private void loadSleepRangeFromNetwork(final long start, final long end,
                                           final SportDataRepository.ListCallback<SleepData> callback) {
        // Keeps only the current user's cloud records and trims them to those overlapping the
        // range. It caches and saves them, then answers from the cache, so the answer also
        // includes matching records cached earlier.
        cloudSource.queryPeriodRange(start, end, new SportDataRepository.ListCallback<SleepData>() {
            @Override
            public void onSuccess(List<SleepData> info) {
                // 保存当前用户在时间范围内的网络数据
                List<SleepData> syncable = filterSleepSyncable(info);
                if (syncable.size() > 0) {
                    List<SleepData> filtered = filterSleepByRange(start, end, syncable);
                    cacheSleepData(filtered);
                    localSource.saveSleepData(filtered, null);
                }
                // 返回查询结果
                if (callback != null) {
                    callback.onSuccess(loadSleepFromCache(start, end));
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }
    private void loadSportWeekFromNetwork(String week, ResultCallback callback) {
        LogUtils.debug(TAG, "enter loadSportWeekDataFromNetwork");
        // Same pattern as loadSportMonthFromNetwork for week data; data must be a SportWeekData.
        cloudSource.getWeekSportData(week, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                LogUtils.debug(TAG, "loadSportWeekDataFromNetwork onSuccess");
                if (callback != null) {
                    callback.onSuccess(data);
                    if(data != null){
                        SportWeekData ret = (SportWeekData)data;
                        ret.setUploaded(1);
                        localSource.saveRecord(ret, null);
                    }
                }
            }
            @Override
            public void onError(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }
    private void loadSportYearFromNetwork(String year, ResultCallback callback) {
        LogUtils.debug(TAG, "enter loadSportYearDataFromNetwork");
        // Same pattern as loadSportMonthFromNetwork for year data; data must be a SportYearData.
        cloudSource.getYearSportData(year, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                LogUtils.debug(TAG, "loadSportYearDataFromNetwork onSuccess");
                if (callback != null) {
                    callback.onSuccess(data);
                    if(data != null){
                        SportYearData ret = (SportYearData)data;
                        ret.setUploaded(1);
                        localSource.saveRecord(ret, null);
                    }
                }
            }
            @Override
            public void onError(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }
    private void loadSportRangeFromNetwork(final long start, final long end,
                                           final SportDataRepository.ListCallback<SportData> callback) {
        // The caller and the cache get only current-user records, but localSource.saveSportData
        // receives the full cloud list.
        cloudSource.queryDataRange(start, end, new SportDataRepository.ListCallback<SportData>() {
            @Override
            public void onSuccess(List<SportData> info) {
                List<SportData> syncable = filterSportSyncable(info);
                cacheSportData(syncable);
                if (callback != null) {
                    callback.onSuccess(syncable);
                }
                localSource.saveSportData(info, null);
            }

            @Override
            public void onError(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }
    private void loadHeartRateYearFromNetwork(String year, ResultCallback callback) {
        LogUtils.debug(TAG, "enter remote loadHeartRateYearDataFromNetwork");
        // Same pattern as loadSportMonthFromNetwork; data must be a HeartRateYearData.
        cloudSource.getYearHeartData(year, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                LogUtils.debug(TAG, "remote loadHealthDataFromNetwork");
                if (callback != null) {
                    callback.onSuccess(data);
                    if(data != null){
                        HeartRateYearData ret = (HeartRateYearData)data;
                        ret.setUploaded(1);
                        localSource.saveRecord(ret, null);
                    }
                }
            }
            @Override
            public void onError(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }
    private void loadHeartRateWeekFromNetwork(String week, ResultCallback callback) {
        LogUtils.debug(TAG, "enter remote loadHeartRateWeekDataFromNetwork");
        // Same pattern as loadSportMonthFromNetwork; data must be a HeartRateWeekData.
        cloudSource.getWeekHeartData(week, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                LogUtils.debug(TAG, "remote loadHealthDataFromNetwork");
                if (callback != null) {
                    callback.onSuccess(data);
                    if(data != null){
                        HeartRateWeekData ret = (HeartRateWeekData)data;
                        ret.setUploaded(1);
                        localSource.saveRecord(ret, null);
                    }
                }
            }
            @Override
            public void onError(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }
    private void loadWeekSleepFromNetwork(String week, ResultCallback callback) {
        LogUtils.debug(TAG, "enter remote loadWeekSleepDataFromNetwork");
        // Same pattern as loadSportMonthFromNetwork; data must be a SleepWeekData.
        cloudSource.getWeekSleepData(week, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                LogUtils.debug(TAG, "remote loadWeekSleepDataFromNetwork");
                if (callback != null) {
                    callback.onSuccess(data);
                    if(data != null){
                        SleepWeekData ret = (SleepWeekData)data;
                        ret.setUploaded(1);
                        localSource.saveRecord(ret, null);
                    }
                }
            }
            @Override
            public void onError(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }
    private void loadMonthSleepFromNetwork(String month, ResultCallback callback) {
        LogUtils.debug(TAG, "enter remote loadMonthSleepDataFromNetwork");
        // Same pattern as loadSportMonthFromNetwork; data must be a SleepMonthData.
        cloudSource.getMonthSleepData(month, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                LogUtils.debug(TAG, "remote loadMonthSleepDataFromNetwork");
                if (callback != null) {
                    callback.onSuccess(data);
                    if(data != null){
                        SleepMonthData ret = (SleepMonthData)data;
                        ret.setUploaded(1);
                        localSource.saveRecord(ret, null);
                    }
                }
            }
            @Override
            public void onError(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }
    private void loadHeartRateFromNetwork(final long start, final long end,
                                          final SportDataRepository.ListCallback<DailyHeartRateData> callback) {
        // Cloud hours are split per day for the caller and saved locally in full. A refresh of
        // today's heart range from localSource follows.
        cloudSource.queryHeartRange(start, end, new SportDataRepository.ListCallback<HeartRateHourData>() {
            @Override
            public void onSuccess(List<HeartRateHourData> info) {
                final List<DailyHeartRateData> converted = HeartRateHourDataConverter.splitByDay(info);
                if (callback != null) {
                    callback.onSuccess(converted);
                }
                localSource.saveHeartRateHourData(info, null);
                // 更新缓存
                refreshTodayHeartRate();
            }

            @Override
            public void onError(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }
    /**
     * 缓存当前用户的睡眠数据，并重新计算当日睡眠时长
     *
     * @param list 缓存的睡眠数据
     */
    private void cacheSleepData(List<SleepData> list) {
        // Only records whose user id equals the signed-in user's are cached. Today's sleep total
        // is recomputed after the lock is released.
        synchronized (sleepCache) {
            for (SleepData record : list) {
                if (!isSelfDevice(record)) {
                    continue;
                }
                sleepCache.put(record.getStartTime(), record);
            }
        }
        // 读取睡眠缓存计算当日睡眠时长
        refreshTodaySleepTotal();
    }

    /**
     * 缓存当前用户的运动数据
     *
     * @param traces 缓存的运动数据
     */
    private void cacheSportData(List<SportData> traces) {
        synchronized (sportCache) {
            for (SportData record : traces) {
                if (!isSelfDevice(record)) {
                    continue;
                }
                // 缓存待访问数据
                sportCache.put(record.getStartTime(), record);
            }
        }
    }

    /**
     * 缓存健康数据
     *
     * @param list 缓存的健康数据
     */
    private void cacheHealthData(List<HealthData> list) {
        // Unlike sleep and sport, health records are cached without a user check. The cloud path
        // filters before calling this.
        synchronized (healthCache) {
            for (HealthData data : list) {
                healthCache.put(data.getTimeTick(), data);
            }
        }
        refreshTodaySummary();
    }

    /**
     * 从缓存中查询运动数据
     *
     * @param from 开始时间
     * @param to 结束时间
     * @return 查询结果
     */
    private List<HealthData> queryHealthCache(long from, long to) {
        // Both bounds are inclusive, and the list follows HashMap iteration order rather than time
        // order. For from 1000 and to 2000, keys 1000 and 2000 are included and 2001 is not.
        synchronized (healthCache) {
            List<HealthData> list = new ArrayList<>();
            Set<Long> keySet = healthCache.keySet();

            for (Long key : keySet) {
                if (key >= from && key <= to) {
                    list.add(healthCache.get(key));
                }
            }

            LogUtils.debug(TAG, "loadHealthDataFromCache, [from] : " + TimeUtils.formatDateTime(from)
                    + ", [to] : " + TimeUtils.formatDateTime(to) + ", [result size] : " + list.size());

            return list;
        }
    }

    /**
     * 从缓存中查询睡眠数据
     *
     * @param from 开始时间
     * @param to 结束时间
     * @return 查询结果
     */
    private List<SleepData> loadSleepFromCache(long from, long to) {
        synchronized (sleepCache) {
            // Matches by overlap rather than by start time, so a record that began before from but
            // ends inside the window is returned.
            List<SleepData> list = filterSleepByRange(from, to, sleepCache.values());
            LogUtils.debug(TAG, "loadSleepDataFromCache, [from] : " + TimeUtils.formatDateTime(from)
                    + ", [to] : " + TimeUtils.formatDateTime(to) + ", [result size] : " + list.size());
            return list;
        }
    }

    /**
     * Returns the first held thumbnail whose PictureInfo name equals name. Returns null when name
     * is null or no thumbnails are held.
     */
    private PictureItem findThumbnail(String name) {
        ArrayList<PictureItem> thumbnailInfoArrayList = getThumbnailsLive().getValue();
        if (name == null || thumbnailInfoArrayList == null) {
            return null;
        }

        if (thumbnailInfoArrayList.size() == 0) {
            return null;
        }
        for (PictureItem fileInfo : thumbnailInfoArrayList) {
            if (name.equals(fileInfo.getPictureInfo().getName())) {
                LogUtils.error(TAG, "hadReceivedPic,picName=" + name);
                return fileInfo;
            }
        }
        return null;
    }

    /**
     * 从缓存读取指定时间范围内的运动轨迹
     *
     * @param from 开始时间
     * @param to 结束时间
     * @return 查询结果
     */
    private List<SportData> loadSportFromCache(long from, long to) {
        // Like the health cache, both bounds on the start-time key are inclusive, and order
        // follows the map.
        synchronized (sportCache) {
            List<SportData> list = new ArrayList<>();
            Set<Long> keySet = sportCache.keySet();

            for (Long key : keySet) {
                if (key >= from && key <= to) {
                    list.add(sportCache.get(key));
                }
            }

            LogUtils.debug(TAG, "loadSportDataFromCache, [from] : " + TimeUtils.formatDateTime(from)
                    + ", [to] : " + TimeUtils.formatDateTime(to) + ", [result size] : " + list);

            return list;
        }
    }

    /**
     * 从网络拉取运动数据，缓存并保存到本地
     *
     * @param from 开始日期
     * @param to 结束日期
     * @param callback 查询回调
     */
    private void loadHealthRangeFromNetwork(final long from, final long to, final SportDataRepository.ListCallback<HealthData> callback) {
        // Only current-user records are cached, saved and returned. On this path the local save
        // runs before the callback.
        cloudSource.queryRecordsInRange(from, to, new SportDataRepository.ListCallback<HealthData>() {
            @Override
            public void onSuccess(List<HealthData> info) {
                List<HealthData> syncable = filterHealthSyncable(info);
                cacheHealthData(syncable);
                localSource.saveDetails(syncable, null);
                if (callback != null) {
                    callback.onSuccess(syncable);
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }

    private void loadHealthFromNetwork(String month, ResultCallback callback) {
        LogUtils.debug(TAG, "enter remote loadHealthDataFromNetwork");
        // Fetches month heart data for loadHeartRateMonthData; data must be a HeartRateMonthData.
        cloudSource.getMonthHeartData(month, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                LogUtils.debug(TAG, "remote loadHealthDataFromNetwork");
                if (callback != null) {
                    callback.onSuccess(data);
                    if(data != null){
                        HeartRateMonthData ret = (HeartRateMonthData)data;
                        ret.setUploaded(1);
                        localSource.saveRecord(ret, null);
                    }
                }
            }
            @Override
            public void onError(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }

    /**
     * 根据缓存更新当日最新步数
     */
    private void refreshTodaySummary() {
        // Called after the health cache's lock is released and takes it again through
        // queryHealthCache.
        Date today = new Date();
        List<HealthData> list = queryHealthCache(TimeUtils.getDayStartMillis(today), TimeUtils.getDayEndMillis(today));
        // The step count of the last cached record for today goes into todayStepsLive, or 0 when
        // the cache has nothing for today.
        getTodayStepsLive().postValue(getLatestValue(list));
    }

    /**
     * 从最新的心跳数据更新当日数据状态
     */
    private void refreshTodayHeartRate() {
        // Today's hours come from localSource, not a cache. Nothing is posted when there are none,
        // so lastValuesLive keeps its previous value.
        long startTime = TimeUtils.getDayStartMillis(new Date());
        long endTime = TimeUtils.getDayEndMillis(new Date());

        LogUtils.debug(TAG, "refreshTodayHeartRateData dayStart: "
                + startTime + " ; dayEnd : " + endTime);
        localSource.queryHeartRange(startTime, endTime, new SportDataRepository.ListCallback<HeartRateHourData>() {
            @Override
            public void onSuccess(List<HeartRateHourData> info) {
                if (info == null || info.size() == 0) {
                    LogUtils.debug(TAG, "refreshTodayHeartRateData.onDataLoaded size = 0 ");
                } else {
                    LogUtils.debug(TAG, "refreshTodayHeartRateData.onDataLoaded: " + info.size());
                    List<DailyHeartRateData> converted = HeartRateHourDataConverter.splitByDay(info);
                    getLastValuesLive().postValue(getLatestBodyValues(converted));
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                LogUtils.debug(TAG,"localDataSource.onLoadError(errCode : " + errCode + ", msg : " + msg + ")");
            }
        });
    }

    /**
     * 根据缓存计算当日睡眠时长
     */
    private void refreshTodaySleepTotal() {
        // Reads the sleep cache for the night ending this morning and posts the summed durations
        // in milliseconds, or 0 when nothing is cached. Records at 23:00–03:00 and 03:30–07:00
        // give 14,400,000 + 12,600,000 = 27,000,000.
        Date today = new Date();
        List<SleepData> list = loadSleepFromCache(TimeUtils.getPreviousDayCutoffMillis(today), TimeUtils.getMorningMillis(today));
        int total = 0;
        if (list.size() != 0) {
            if (list.size() <= 1) {
                getZoneLive().postValue((int) (list.get(0).getEndTime() - list.get(0).getStartTime()));
                return;
            }
            list.sort(Record.TIME_ORDER);
            for (SleepData record : list) {
                // The compound assignment narrows the sum back to int at each step, which holds
                // totals up to about 24.8 days of milliseconds.
                total += record.getEndTime() - record.getStartTime();
            }
            getZoneLive().postValue(total);
        } else {
            getZoneLive().postValue(total);
        }
    }

    /**
     * 获取对应用户的最新数据
     *
     * @param info 运动数据
     * @return 最新的运动步数
     */
    private int getLatestValue(List<HealthData> info) {
        // Sorts the caller's list in place by Record.TIME_ORDER and returns the step count of the
        // element last in that order. An empty list gives 0.
        if (info.size() > 0) {
            if (info.size() > 1) {
                info.sort(Record.TIME_ORDER);
            }
            int lastIndex = info.size() - 1;
            return info.get(lastIndex).getStepCount();
        }
        return 0;
    }

    /**
     * 获取最新的心跳数据
     *
     * @param dailyHearRateDatas 最新的心跳数据
     * @return 心跳上下限
     */
    private String[] getLatestBodyValues(List<DailyHeartRateData> dailyHearRateDatas) {
        // Sorts the given list in place by BY_TIME_COMPARATOR and returns the last day's min and
        // max as strings, in that order. An empty list gives an array of two nulls.
        String[] lastValues = new String[2];
        final int size = dailyHearRateDatas.size();
        if (size == 0) {
            return lastValues;
        }
        dailyHearRateDatas.sort(DailyHeartRateData.BY_TIME_COMPARATOR);
        final DailyHeartRateData lastRecord = dailyHearRateDatas.get(size - 1);
        lastValues[0] = String.valueOf(lastRecord.getMin());
        lastValues[1] = String.valueOf(lastRecord.getMax());
        return lastValues;
    }

    /**
     * 过滤出当前用户的运动数据
     *
     * @param info 原有运动数据
     * @return 过滤后的数据
     */
    private List<HealthData> filterHealthSyncable(List<HealthData> info) {
        // Keeps records whose isCurrentUser is true. The sleep and sport versions below do the
        // same for their types.
        List<HealthData> result = new ArrayList<>();
        for (HealthData data : info) {
            if (data.isCurrentUser()) {
                result.add(data);
            }
        }
        return result;
    }

    private List<SleepData> filterSleepSyncable(List<SleepData> info) {
        List<SleepData> result = new ArrayList<>();
        for (SleepData data : info) {
            if (data.isCurrentUser()) {
                result.add(data);
            }
        }
        return result;
    }

    private List<SportData> filterSportSyncable(List<SportData> info) {
        List<SportData> result = new ArrayList<>();
        for (SportData data : info) {
            if (data.isCurrentUser()) {
                result.add(data);
            }
        }
        return result;
    }

    /**
     * 更新同步的图片的缩略图
     *
     * @param rcdPaths 从手环上获取的图片名列表
     */
    private void updateThumbnailList(List<FileInfo> rcdPaths) {
        // Keeps held thumbnails whose name matches any reported digest and posts them as a new
        // list. Nothing is posted when the reported list is empty or the held value is null or
        // empty.
        ArrayList<PictureItem> thumbnailInfoArrayList = getThumbnailsLive().getValue();
        if (rcdPaths == null || rcdPaths.size() == 0 || thumbnailInfoArrayList == null) {
            return;
        }

        if (thumbnailInfoArrayList.size() == 0) {
            return;
        }

        ArrayList<PictureItem> list = new ArrayList<>();
        for (PictureItem thumbnailInfo : thumbnailInfoArrayList) {
            boolean needAdd = false;
            String pictureName = thumbnailInfo.getPictureInfo().getName();
            for (FileInfo fileInfo : rcdPaths) {
                if (pictureName.equals(fileInfo.getDigest())) {
                    needAdd = true;
                    break;
                }
            }
            if (needAdd) {
                list.add(thumbnailInfo);
            }
        }

        getThumbnailsLive().postValue(list);
    }

    /**
     * 按天取最新的运动数据，生成每日运动数据并保存
     *
     * @param info 待同步的运动数据
     */
    private void syncDailySportData(List<HealthData> info) {
        LogUtils.debug(TAG, "enter syncDailySportData");
        if (info == null || info.size() == 0) {
            LogUtils.debug(TAG, "syncDailySportData is null");
            return;
        }
        LogUtils.debug(TAG, "start syncDailySportData");
        // Keeps, for each compact day key, the record with the largest time tick. For ticks at
        // 09:00 and 21:00 on one day, the 21:00 record wins.
        Map<Integer, HealthData> resultMap = new HashMap<>();

        for (int index = 0; index < info.size(); ++index) {
            HealthData healthData = info.get(index);
            int date = Integer.valueOf(TimeUtils.formatCompactDateFromMillis(healthData.getTimeTick()));
            // 同一天中取最新的数据
            if (!resultMap.containsKey(date) || resultMap.get(date).getTimeTick() < healthData.getTimeTick()) {
                resultMap.put(date, healthData);
            }
        }

        List<HealthData> healthDataList = new ArrayList<>();
        for (Map.Entry<Integer, HealthData> set : resultMap.entrySet()) {
            healthDataList.add(set.getValue());
        }
        List<SportDailyData> sportDailyDataList = new ArrayList<>();
        for (int index = 0; index < healthDataList.size(); ++index) {
            HealthData healthData = healthDataList.get(index);
            // Rows from another device are skipped; rows with no device id are kept and given the
            // bonded address.
            if (!TextUtils.isEmpty(healthData.getDeviceId())) {
                if (!healthData.getDeviceId().equals(SocketUtils.getBondedAddress())) {
                    LogUtils.debug(TAG, "syncDailySportData healthData deviceId different ");
                    continue;
                }
            }
            LogUtils.debug(TAG, "syncDailySportData healthData : " + healthData.toString());
            SportDailyData sportDailyData = new SportDailyData();
            sportDailyData.setDeviceId(TextUtils.isEmpty(healthData.getDeviceId()) ? SocketUtils.getBondedAddress() : healthData.getDeviceId());
            sportDailyData.setUserId(healthData.getUserId());
            sportDailyData.setDate(Integer.valueOf(TimeUtils.formatCompactDateFromMillis(healthData.getTimeTick())));
            sportDailyData.setStepCount(healthData.getStepCount());
            // Mileage is divided by 1000 as a float: 5230 becomes 5.23.
            sportDailyData.setDistance(healthData.getMileage() / 1000.0f);
            sportDailyData.setCalorie(healthData.getCalorie());
            // Rows start at uploaded 0, the value syncSportDailyData sets to 1 when it sends them.
            sportDailyData.setUploaded(0);
            LogUtils.debug(TAG, "syncDailySportData sportDailyData : " + sportDailyData.toString());
            sportDailyDataList.add(sportDailyData);
        }
        localSource.saveSportDailyData(sportDailyDataList, null);
    }

    /**
     * 从睡眠记录中构造每日睡眠数据
     *
     * @param info
     */
    private void syncDailySleepData(List<SleepData> info) {
        LogUtils.debug(TAG, "enter syncDailySleepData");
        if (info == null || info.size() == 0) {
            LogUtils.debug(TAG, "syncDailySleepData is null");
            return;
        }

        // Groups records from the bonded device, or with no device id, under a compact day key
        // chosen from their start and end times of day. Each group is merged into one record and
        // turned into a SleepDailyData row that is saved locally.
        Map<Integer, List<SleepData>> tmpMap = new HashMap<>();

        for (int index = 0; index < info.size(); ++index) {
            SleepData sleepData = info.get(index);
            if (!TextUtils.isEmpty(sleepData.getDeviceId())) {
                if (!sleepData.getDeviceId().equals(SocketUtils.getBondedAddress())) {
                    LogUtils.debug(TAG, "syncDailySleepData sleepData deviceId different ");
                    continue;
                }
            }
            long startMillis = sleepData.getStartTime();
            long endMillis = sleepData.getEndTime();

            // Formatting to HH:mm:ss and parsing back gives Dates that keep only the time of day,
            // on 1 January 1970 in the default zone. TimeUtils' night and early-morning checks
            // therefore see the clock time alone.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String startString = sdf.format(new Date(startMillis));
            String endString = sdf.format(new Date(endMillis));
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
            Date startDate;
            Date endDate;
            try {
                startDate = sdf2.parse(startString);
                endDate = sdf2.parse(endString);
            } catch (ParseException e) {
                LogUtils.debug(TAG, "syncDailySleepData ParseException error continue : " + e.getMessage());
                continue;
            }

            // 根据入睡和醒来的时刻确定睡眠归属的日期
            Date date;
            int start;
            // The checks run in order and the first match picks the day. A night start counts
            // toward the next day, and an early-morning start toward the start day. The same two
            // checks are then made on the end time. Finally, a span from the start day's cutoff
            // past the end day's morning counts toward the end day. Records matching none are
            // skipped.
            if (TimeUtils.isNightTime(startDate)) {
                date = TimeUtils.getNextDay(new Date(startMillis));
                start = Integer.valueOf(TimeUtils.formatCompactDate(date));
            } else if (TimeUtils.isEarlyMorning(startDate)) {
                start = Integer.valueOf(TimeUtils.formatCompactDate(new Date(startMillis)));
            } else if (TimeUtils.isNightTime(endDate)) {
                date = TimeUtils.getNextDay(new Date(endMillis));
                start = Integer.valueOf(TimeUtils.formatCompactDate(date));
            } else if (TimeUtils.isEarlyMorning(endDate)) {
                date = new Date(endMillis);
                start = Integer.valueOf(TimeUtils.formatCompactDate(date));
            } else if (startMillis <= TimeUtils.getDayCutoffMillis(new Date(startMillis))
                        && endMillis >= TimeUtils.getMorningMillis(new Date(endMillis))
                        && TimeUtils.getDayCutoffMillis(new Date(startMillis)) < TimeUtils.getMorningMillis(new Date(endMillis))) {
                date = new Date(endMillis);
                start = Integer.valueOf(TimeUtils.formatCompactDate(date));
            } else {
                LogUtils.debug(TAG, "syncDailySleepData date error continue");
                continue;
            }
            LogUtils.debug(TAG, "start date : " + start);
            List<SleepData> tmpList;
            // Appends to the day's list, creating it when absent, and put stores that list back
            // under the key.
            if (tmpMap.containsKey(start)) {
                tmpList = tmpMap.get(start);
                if (tmpList == null) {
                    tmpList = new ArrayList<>();
                }
            } else {
                tmpList = new ArrayList<>();
            }
            tmpList.add(sleepData);
            tmpMap.put(start, tmpList);
        }

        Map<Integer, SleepData> sleepDataMap = new HashMap<>();
        for (Map.Entry<Integer, List<SleepData>> var : tmpMap.entrySet()) {
            // mergeSleepRecords sorts each group in place before merging.
            SleepData sleepData = mergeSleepRecords(var.getValue());
            sleepDataMap.put(var.getKey(), sleepData);
        }

        List<SleepDailyData> sleepDailyDataList = new ArrayList<>();
        for (Map.Entry<Integer, SleepData> var : sleepDataMap.entrySet()) {
            SleepData sleepData = var.getValue();
            int date = var.getKey();
            long beginTime = sleepData.getStartTime();
            long endTime = sleepData.getEndTime();
            SleepDailyData sleepDailyNew = new SleepDailyData();
            sleepDailyNew.setStartTime(beginTime);
            sleepDailyNew.setEndTime(endTime);
            // Segments are converted and set before computeDurations is called on the row.
            sleepDailyNew.setDetail(convertSleepStages(sleepData));
            sleepDailyNew.computeDurations();
            sleepDailyNew.setDeviceId(TextUtils.isEmpty(sleepData.getDeviceId()) ? SocketUtils.getBondedAddress() : sleepData.getDeviceId());
            // A missing device id falls back to the bonded address, and a missing user id to the
            // signed-in user.
            sleepDailyNew.setUserId(TextUtils.isEmpty(sleepData.getUserId()) ? UserCenterMgr.getUserId() : sleepData.getUserId());
            sleepDailyNew.setDate(date);
            LogUtils.debug(TAG, " syncDailySleepData sleepDailyNew : " + sleepDailyNew.toString());
            sleepDailyDataList.add(sleepDailyNew);
        }

        // The daily rows go through localSource.saveSleepDailyData, the same call the upload path makes
        // after a cloud success.
        localSource.saveSleepDailyData(sleepDailyDataList, null);
    }

    /**
     * 获取指定日期范围内的睡眠数据
     *
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @param callback 结果回调
     */
    public void loadSleepData(final long startTime, final long endTime, final SportDataRepository.ListCallback<SleepData> callback) {
        LogUtils.debug(TAG, "loadSleepData(from : " + startTime + ", to : " + endTime + ", callback : " + callback + ")");
        // 读取本地睡眠数据缓存
        List<SleepData> list = loadSleepFromCache(startTime, endTime);
        // Cache first, then localSource, then the cloud, as in queryDailySportRange. A null
        // callback skips the cache answer and still runs the local query.
        if (list.size() != 0 && callback != null) {
            callback.onSuccess(list);
            return;
        }
        // 读取本地的睡眠数据
        localSource.queryPeriodRange(startTime, endTime,
                new SportDataRepository.ListCallback<SleepData>() {
                    @Override
                    public void onSuccess(List<SleepData> info) {
                        if (info.size() == 0) {
                            loadSleepRangeFromNetwork(startTime, endTime, callback);
                            return;
                        }
                        if (callback != null) {
                            callback.onSuccess(info);
                        }

                        cacheSleepData(info);
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        loadSleepRangeFromNetwork(startTime, endTime, callback);
                    }
                });
    }

    /**
     * 获取指定日期范围内的运动轨迹数据
     *
     * @param startTime 起始时间
     * @param endTime 终止时间
     * @param callback 数据查询结果回调
     */
    public void loadSportRange(final long startTime, final long endTime, final SportDataRepository.ListCallback<SportData> callback) {
        // 读取运动数据缓存
        List<SportData> list = loadSportFromCache(startTime, endTime);
        // Same cache, local, cloud order as loadSleepData, with the cache matched by start time
        // rather than overlap.
        if (list.size() != 0 && callback != null) {
            callback.onSuccess(list);
            return;
        }
        // 读取本地的运动数据
        localSource.queryDataRange(startTime, endTime, new SportDataRepository.ListCallback<SportData>() {
            @Override
            public void onSuccess(List<SportData> info) {
                if (info.size() == 0) {
                    loadSportRangeFromNetwork(startTime, endTime, callback);
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(info);
                }

                cacheSportData(info);
            }

            @Override
            public void onError(int errCode, String msg) {
                loadSportRangeFromNetwork(startTime, endTime, callback);
            }
        });
    }

    /**
     * 从手环查询指定日期范围内的运动数据，缓存并保存到本地
     *
     * @param startDate 数据起始日期
     * @param endDate 数据结束日期
     * @param callback 查询结果回调
     */
    public void loadSportRangeFromDevice(final long startDate, final long endDate, final SportDataRepository.ListCallback<SportData> callback) {
        deviceSource.queryDataRange(startDate, endDate, new SportDataRepository.ListCallback<SportData>() {
            @Override
            public void onSuccess(List<SportData> info) {
                // Caching keeps only the current user's records, while the caller gets all of
                // them. An empty list is not saved.
                cacheSportData(info);
                if (callback != null) {
                    callback.onSuccess(info);
                }
                if(info.size()>0){
                    localSource.saveSportData(info, null);
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        });
    }

    public void refreshMusicList() {
        // Registers musicLive with deviceSource for music control results, but only after
        // getMusicLive has created it.
        if(musicLive != null) {
            deviceSource.registerMusicControlCallback(musicLive);
        }
    }

    public MutableLiveData<MusicListResult> getMusicLive() {
        if (musicLive == null) {
            musicLive = new MutableLiveData<>();
        }
        return musicLive;
    }

    /**
     * Loading status for a load or delete screen. The constructor uses setValue, so the first
     * getLoadState call must run on the main thread. The delete-named getters return the same
     * objects as the load-named ones, so getDeleting and getLoading are one LiveData, and
     * getDeleteTotal and getErrorCount are another.
     */
    public class LoadState {
        private MusicLiveData<Boolean> loading = new MusicLiveData<>();
        private MusicLiveData<Boolean> success;
        private MediatorLiveData<Integer> loadCount;
        private MediatorLiveData<Integer> errorCount;
        private MusicLiveData<Boolean> failed;

        private LoadState() {
            loading.setValue(false);
            success = new MusicLiveData<>();
            success.setValue(false);
            failed = new MusicLiveData<>();
            failed.setValue(false);
            loadCount = new MediatorLiveData<>();
            loadCount.setValue(0);
            errorCount = new MediatorLiveData<>();
            errorCount.setValue(0);
        }

        public MusicLiveData<Boolean> getLoading() {
            return loading;
        }

        public MusicLiveData<Boolean> getSuccess() {
            return success;
        }

        public MediatorLiveData<Integer> getLoadCount() {
            return loadCount;
        }

        public MediatorLiveData<Integer> getErrorCount() {
            return errorCount;
        }

        // Names under which the picture delete screen uses these fields.
        public MusicLiveData<Boolean> getDeleting() {
            return loading;
        }

        public MusicLiveData<Boolean> getDeleteDone() {
            return success;
        }

        public MediatorLiveData<Integer> getDeleteProgress() {
            return loadCount;
        }

        public MediatorLiveData<Integer> getDeleteTotal() {
            return errorCount;
        }
    }

    /**
     * Several getter names return one LiveData. getLoading, getSyncing, getExportingLive and
     * getTransferring share one flag, and getRefreshing, getFailed and getTransferFailed share
     * another. getWifiDirect, getFinished and getTransferDone share a third. The counters are
     * shared the same way: getProgress, getExported and getExportedCount, and also getCount,
     * getTotal and getTotalCount. A post through one name is seen through all the others.
     */
    public class PictureExportState {
        private MediatorLiveData<Integer> progress;
        private MediatorLiveData<Integer> count;
        private MediatorLiveData<Boolean> loading = new MediatorLiveData<>();
        private MediatorLiveData<Boolean> refreshing;
        private MediatorLiveData<Boolean> connected;
        private MediatorLiveData<Boolean> wifiDirect;
        private MediatorLiveData<ArrayList<VideoInfo>> videos;
        private MediatorLiveData<ArrayList<SportRecord>> recordList;

        /**
         * All initial values go through setValue, so the first getPictureExportState call must run on the
         * main thread. Flags start false, counters 0 and lists null.
         */
        private PictureExportState() {
            loading.setValue(false);
            refreshing = new MediatorLiveData<>();
            refreshing.setValue(false);
            connected = new MediatorLiveData<>();
            connected.setValue(false);
            progress = new MediatorLiveData<>();
            progress.setValue(0);
            count = new MediatorLiveData<>();
            count.setValue(0);
            videos = new MediatorLiveData<>();
            videos.setValue(null);
            wifiDirect = new MediatorLiveData<>();
            wifiDirect.setValue(false);
            recordList = new MediatorLiveData<>();
            recordList.setValue(null);
        }

        public MediatorLiveData<Boolean> getLoading() {
            return loading;
        }

        public MediatorLiveData<Boolean> getRefreshing() {
            return refreshing;
        }

        public MediatorLiveData<Boolean> getConnected() {
            return connected;
        }

        public MediatorLiveData<Boolean> getWifiDirect() {
            return wifiDirect;
        }

        public MediatorLiveData<Integer> getProgress() {
            return progress;
        }

        public MediatorLiveData<Integer> getCount() {
            return count;
        }

        public MediatorLiveData<ArrayList<SportRecord>> getRecordList() {
            return recordList;
        }

        // Names under which the picture export (WiFiDirectDataAdapter) and its screens use these fields.
        public MediatorLiveData<Integer> getTotal() {
            return count;
        }

        public MediatorLiveData<Integer> getExported() {
            return progress;
        }

        public MediatorLiveData<Boolean> getSyncing() {
            return loading;
        }

        public MediatorLiveData<Boolean> getFailed() {
            return refreshing;
        }

        public MediatorLiveData<Boolean> getFinished() {
            return wifiDirect;
        }

        public MediatorLiveData<Boolean> getConnectedLiveData() {
            return connected;
        }

        // Names under which the picture management screens use these fields. linking is set while
        // the screen connects to the watch before an export; paused while an export waits.
        private final MediatorLiveData<Boolean> linking = new MediatorLiveData<>();
        private final MediatorLiveData<Boolean> paused = new MediatorLiveData<>();

        {
            // Instance initializers run before the constructor body, so linking and paused also
            // start false through setValue on the main thread.
            linking.setValue(false);
            paused.setValue(false);
        }

        public MediatorLiveData<Boolean> getExportingLive() {
            return loading;
        }

        public MediatorLiveData<Boolean> getTransferring() {
            return loading;
        }

        public MediatorLiveData<Boolean> getLinking() {
            return linking;
        }

        public MediatorLiveData<Boolean> getConnecting() {
            return linking;
        }

        public MediatorLiveData<Boolean> getPausedLive() {
            return paused;
        }

        public MediatorLiveData<Integer> getExportedCount() {
            return progress;
        }

        public MediatorLiveData<Integer> getTotalCount() {
            return count;
        }

        public MediatorLiveData<Boolean> getTransferDone() {
            return wifiDirect;
        }

        public MediatorLiveData<Boolean> getTransferFailed() {
            return refreshing;
        }

        public MediatorLiveData<ArrayList<SportRecord>> getLiveData() {
            return recordList;
        }
    }

    /**
     * Holds a tag, a label and a map of app lists. It starts with two empty strings and a null
     * map, set with setValue, so the first getShareState must run on the main thread.
     */
    public class ShareState {
        private MediatorLiveData<String> tag = new MediatorLiveData<>();
        private MediatorLiveData<String> label;
        private MediatorLiveData<HashMap<String, ArrayList<AppInfo>>> appInfoMap;

        private ShareState() {
            tag.setValue("");
            label = new MediatorLiveData<>();
            label.setValue("");
            appInfoMap = new MediatorLiveData<>();
            appInfoMap.setValue(null);
        }

        public MediatorLiveData<String> getTag() {
            return tag;
        }

        public MediatorLiveData<String> getLabel() {
            return label;
        }

        public MediatorLiveData<HashMap<String, ArrayList<AppInfo>>> getAppInfoMap() {
            return appInfoMap;
        }
    }

    /**
     * Getters map onto fields as follows: getTotal and getCount return stepTotal, and getImported
     * and getProgress return calorieTotal. getErrorCode returns distanceTotal, getFailed returns
     * visible, and getFinished returns enabled. getImporting, getLoading and getImportingLive all
     * return busy, and getConnectedLive returns ready.
     */
    public class PictureImportState {

        private MediatorLiveData<Boolean> enabled = new MediatorLiveData<>();
        private MediatorLiveData<Boolean> visible;
        private MediatorLiveData<Boolean> ready;
        private MediatorLiveData<Boolean> busy;
        private MediatorLiveData<Integer> stepTotal;
        private MediatorLiveData<Integer> calorieTotal;
        private MediatorLiveData<Integer> distanceTotal;

        /**
         * The initial values use setValue, so the first getPictureImportState call must run on the main
         * thread. ready starts true and the others false or 0.
         */
        private PictureImportState() {
            enabled.setValue(false);
            visible = new MediatorLiveData<>();
            visible.setValue(false);
            ready = new MediatorLiveData<>();
            ready.setValue(true);
            busy = new MediatorLiveData<>();
            busy.setValue(false);
            stepTotal = new MediatorLiveData<>();
            stepTotal.setValue(0);
            calorieTotal = new MediatorLiveData<>();
            calorieTotal.setValue(0);
            distanceTotal = new MediatorLiveData<>();
            distanceTotal.setValue(0);
        }

        public MediatorLiveData<Boolean> getVisible() {
            return visible;
        }

        public MediatorLiveData<Boolean> getBusy() {
            return busy;
        }

        public MediatorLiveData<Boolean> getEnabled() {
            return enabled;
        }

        public MediatorLiveData<Integer> getStepTotal() {
            return stepTotal;
        }

        public MediatorLiveData<Integer> getCalorieTotal() {
            return calorieTotal;
        }

        public MediatorLiveData<Integer> getDistanceTotal() {
            return distanceTotal;
        }

        // Names under which the picture import (WiFiDirectDataAdapter) and its screens use these fields.
        public MediatorLiveData<Integer> getTotal() {
            return stepTotal;
        }

        public MediatorLiveData<Integer> getCount() {
            return stepTotal;
        }

        public MediatorLiveData<Integer> getImported() {
            return calorieTotal;
        }

        public MediatorLiveData<Integer> getProgress() {
            return calorieTotal;
        }

        public MediatorLiveData<Integer> getErrorCode() {
            return distanceTotal;
        }

        public MediatorLiveData<Boolean> getImporting() {
            return busy;
        }

        public MediatorLiveData<Boolean> getLoading() {
            return busy;
        }

        public MediatorLiveData<Boolean> getFailed() {
            return visible;
        }

        public MediatorLiveData<Boolean> getFinished() {
            return enabled;
        }

        // Names under which the settings tab uses these fields.
        public MediatorLiveData<Boolean> getImportingLive() {
            return busy;
        }

        public MediatorLiveData<Boolean> getConnectedLive() {
            return ready;
        }
    }

    /**
     * getTotal and getMaxLive return end. getImported, getImportedCount, getValueLive, setStart
     * and setImportedCount all use start. getErrorCode returns selected, getFailed with
     * setInterrupted and setStopRequested share visible, and getFinished and setFinished share
     * enabled. getState, getReady and getConnectedLive share ready. The setters use setValue and
     * must run on the main thread.
     */
    public class MusicImportState {

        private MediatorLiveData<Boolean> enabled = new MediatorLiveData<>();
        private MediatorLiveData<Boolean> visible;
        private MediatorLiveData<Boolean> ready;
        private MediatorLiveData<Boolean> busy;
        private MediatorLiveData<Integer> start;
        private MediatorLiveData<Integer> end;
        private MediatorLiveData<Integer> selected;

        /**
         * The initial values use setValue, so the first getMusicImportState call must run on the main
         * thread.
         */
        private MusicImportState() {
            enabled.setValue(false);
            visible = new MediatorLiveData<>();
            visible.setValue(false);
            ready = new MediatorLiveData<>();
            ready.setValue(true);
            busy = new MediatorLiveData<>();
            busy.setValue(false);
            start = new MediatorLiveData<>();
            start.setValue(0);
            end = new MediatorLiveData<>();
            end.setValue(0);
            selected = new MediatorLiveData<>();
            selected.setValue(0);
        }

        public MediatorLiveData<Boolean> getVisible() {
            return visible;
        }

        public void setStart(int start) {
            this.start.setValue(start);
        }

        public void setEnabled(boolean enabled) {
            this.enabled.setValue(enabled);
        }

        public MediatorLiveData<Boolean> getBusy() {
            return busy;
        }

        public void setVisible(boolean visible) {
            this.visible.setValue(visible);
        }

        public MediatorLiveData<Boolean> getEnabled() {
            return enabled;
        }

        public MediatorLiveData<Integer> getStart() {
            return start;
        }

        public MediatorLiveData<Integer> getEnd() {
            return end;
        }

        public MediatorLiveData<Integer> getSelected() {
            return selected;
        }

        // Names under which the music import (WiFiDirectDataAdapter) and its screens use these fields.
        public MediatorLiveData<Integer> getTotal() {
            return end;
        }

        public MediatorLiveData<Integer> getMaxLive() {
            return end;
        }

        public MediatorLiveData<Integer> getImported() {
            return start;
        }

        public MediatorLiveData<Integer> getImportedCount() {
            return start;
        }

        public MediatorLiveData<Integer> getValueLive() {
            return start;
        }

        public MediatorLiveData<Integer> getErrorCode() {
            return selected;
        }

        public MediatorLiveData<Boolean> getImporting() {
            return busy;
        }

        public MediatorLiveData<Boolean> getFailed() {
            return visible;
        }

        public MediatorLiveData<Boolean> getFinished() {
            return enabled;
        }

        public MediatorLiveData<Boolean> getState() {
            return ready;
        }

        // Names under which the settings tab and the music screens use these fields. A stop
        // request and an interruption both end the import as failed.
        public MediatorLiveData<Boolean> getImportingLive() {
            return busy;
        }

        public MediatorLiveData<Boolean> getConnectedLive() {
            return ready;
        }

        public MediatorLiveData<Boolean> getReady() {
            return ready;
        }

        public void setReady(boolean ready) {
            this.ready.setValue(ready);
        }

        public void setBusy(boolean busy) {
            this.busy.setValue(busy);
        }

        public void setImportedCount(int importedCount) {
            this.start.setValue(importedCount);
        }

        public void setInterrupted(boolean interrupted) {
            this.visible.setValue(interrupted);
        }

        public void setStopRequested(boolean stopRequested) {
            this.visible.setValue(stopRequested);
        }

        public void setFinished(boolean finished) {
            this.enabled.setValue(finished);
        }
    }

    public LiveData<Boolean> getMusicDeletedLive() {
        // Created on first call. deleteMusic passes whatever this field holds at that moment.
        if(musicDeletedLive == null) {
            musicDeletedLive = new MediatorLiveData<>();
        }
        return musicDeletedLive;
    }

    private boolean isSelfDevice(Record record) {
        // Compares user ids with the signed-in user; a null id on either side makes the record
        // count as not the user's. The device id is not checked.
        return UserCenterMgr.getUserId() != null && record.getUserId() != null
                && UserCenterMgr.getUserId().equals(record.getUserId());
    }

    private List<SleepData> filterSleepByRange(long start,
                                               long end, Collection<SleepData> values) {
        List<SleepData> filter = new ArrayList<>();
        for (SleepData sleepData : values) {
            long startTime = sleepData.getStartTime();
            long endTime = sleepData.getEndTime();
            // A record matches when its start or end lies inside the inclusive window, or when it
            // spans the whole window. For a 22:00–08:00 window, a 21:00–23:00 record matches and
            // an 08:30–09:00 record does not.
            if (((startTime >= start && startTime <= end)
                    || (endTime >= start && endTime <= end)
                    || (startTime <= start && endTime >= end))) {
                filter.add(sleepData);
            }
        }
        return filter;
    }
    private boolean isSportDataEmpty(List<SportData> info) {
        // An empty list counts as empty. A non-empty list also counts as empty when its last
        // record's end time is negative, such as -1.
        if (info.size() != 0) {
            // 最后一条运动数据未完成时不做同步
            return info.get(info.size() - 1).getEndTime() < 0;
        }
        return true;
    }
    private List<SportData> copyMarkedSportData(List<SportData> info) {
        // A new list over the same objects, each flagged uploaded true, so the caller's list sees
        // the flags as well.
        List<SportData> result = new ArrayList<>(info);
        for (SportData sportData : result) {
            sportData.setUploaded(true);
        }
        return result;
    }
    /**
     * Merges a day's records into one that runs from the first start to the last record's end,
     * taking its ids from the first record. Gaps between records become awake stages, and each
     * record's own stages follow it. Records at 23:00–02:00 and 02:30–06:00 merge into 23:00–06:00
     * with an awake stage from 02:00 to 02:30. Null or empty input gives null.
     */
    private SleepData mergeSleepRecords(List<SleepData> records) {
        if (records == null || records.size() == 0) {
            return null;
        }
        SleepData result;
        if (records.size() > 1) {
            records.sort(Record.TIME_ORDER);
            result = new SleepData(records.get(0).getStartTime());
            result.setEndTime(records.get(records.size() - 1).getEndTime());
            result.setDeviceId(records.get(0).getDeviceId());
            result.setUserId(records.get(0).getUserId());
            // lastTime starts at 0, so no gap stage is added before the first record.
            long lastTime = 0;
            for (SleepData sleepData : records) {
                // 两段睡眠之间的间隔记为清醒
                if (lastTime > 0) {
                    SleepData.SleepStage sleepStage = new SleepData.SleepStage();
                    sleepStage.setStage("awake");
                    sleepStage.setStartTime(lastTime);
                    sleepStage.setEndTime(sleepData.getStartTime());
                    result.getDetail().add(sleepStage);
                }
                lastTime = sleepData.getEndTime();
                mergeSleepStages(result, sleepData);
            }
        } else {
            result = new SleepData(records.get(0).getStartTime());
            result.setEndTime(records.get(0).getEndTime());
            result.setDeviceId(records.get(0).getDeviceId());
            result.setUserId(records.get(0).getUserId());
            mergeSleepStages(result, records.get(0));
        }
        return result;
    }
    private void mergeSleepStages(SleepData result, SleepData sleepData) {
        // Copies each stage into result and turns awake into light. Awake stages in a merged
        // record therefore come only from gaps between records.
        for (SleepData.SleepStage sleepStage : sleepData.getDetail()) {
            SleepData.SleepStage filteredStage = new SleepData.SleepStage();
            String stage = sleepStage.getStage();
            if ("awake".equals(stage)) {
                stage = "light";
            }
            filteredStage.setStage(stage);
            filteredStage.setStartTime(sleepStage.getStartTime());
            filteredStage.setEndTime(sleepStage.getEndTime());
            result.getDetail().add(filteredStage);
        }
    }
    /**
     * These three helpers flag rows uploaded 1 in a new list that holds the same objects.
     */
    private List<SportDailyData> markSportSynced(List<SportDailyData> info) {
        List<SportDailyData> result = new ArrayList<>(info);
        for (SportDailyData record : result) {
            record.setUploaded(1);
        }
        return result;
    }
    private List<SleepDailyData> markSleepSynced(List<SleepDailyData> info) {
        List<SleepDailyData> result = new ArrayList<>(info);
        for (SleepDailyData record : result) {
            record.setUploaded(1);
        }
        return result;
    }
    private List<HeartRateDailyData> markHeartRateSynced(List<HeartRateDailyData> info) {
        List<HeartRateDailyData> result = new ArrayList<>(info);
        for (HeartRateDailyData record : result) {
            record.setUploaded(1);
        }
        return result;
    }
    /**
     * Maps stage names to segment types: awake 1, deep 2, light 3. Any other name leaves the type
     * at SleepSegment's default. A null detail list gives an empty result.
     */
    private List<SleepSegment> convertSleepStages(SleepData sleepData) {
        List<SleepSegment> sleepSegmentList = new ArrayList<>();
        if (sleepData.getDetail() != null) {
            for (int index = 0; index < sleepData.getDetail().size(); ++index) {
                SleepSegment sleepSegment = new SleepSegment();
                sleepSegment.setSt(sleepData.getDetail().get(index).getStartTime());
                sleepSegment.setEt(sleepData.getDetail().get(index).getEndTime());
                if ("awake".equals(sleepData.getDetail().get(index).getStage())) {
                    sleepSegment.setType(1);
                } else if ("deep".equals(sleepData.getDetail().get(index).getStage())) {
                    sleepSegment.setType(2);
                } else if ("light".equals(sleepData.getDetail().get(index).getStage())) {
                    sleepSegment.setType(3);
                }

                sleepSegmentList.add(sleepSegment);
            }
        }
        return sleepSegmentList;
    }
    /**
     * Records without a trace path are skipped. The path is resolved under the app's files
     * directory, and a record is kept only when FileUtils.ensureDirectoryByPath returns false.
     */
    private List<SportData> filterUnsyncedTracks(List<SportData> resultList) {
        List<SportData> list = new ArrayList<>();
        for (SportData data : resultList) {
            String filepath = data.getTraceFilePath();
            if (TextUtils.isEmpty(filepath)) {
                continue;
            }
            // The relative trace path is joined under the app's getFilesDir before the check.
            filepath = FitAppApplication.getInstance().getFilesDir() + File.separator + filepath;
            if (!FileUtils.ensureDirectoryByPath(filepath)) {
                list.add(data);
            }
        }
        return list;
    }

    /**
     * 注册手环消息监听
     */
    private void registerMessageListener() {
        // Removing first keeps a single registration however often this runs.
        EventCenter.removeListener(messageListener);
        EventCenter.addListenerForEvent(messageListener, 15);
    }


}
