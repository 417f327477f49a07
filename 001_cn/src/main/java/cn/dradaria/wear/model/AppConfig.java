/*
 * Holds app-wide settings as a lazily created singleton backed by the "preference"
 * SharedPreferences file. loadPreferences copies server-driven values such as page sizes, timeouts
 * and feature flags into fields. It runs at construction and again after refreshConfig's
 * system-preference request succeeds, and getters such as getTopicSoftPageSize read those cached
 * fields. User toggles, vote values and the download thread mode are not cached: their getters and
 * setters read or write the file on every call. refreshConfig also fetches a hot-word list into
 * memory, while getDownloadThreadNumber and getDownloadTimeOut work out their values from battery
 * temperature and network type each time they are called.
 */
package cn.dradaria.wear.model;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.utils.ABTestUtil;
import cn.dradaria.wear.utils.AppConstants;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.NetworkType;

/**
 * 应用配置model
 */
public class AppConfig implements SettingsStore {
    private static final int CPU_COUNT = Runtime.getRuntime()
            .availableProcessors();
    private static AppConfig instance;
    /**
     * Reassigned by each loadPreferences. Every user-setting getter and setter goes straight
     * through it, so those values never live in fields.
     */
    private SharedPreferences preferences;
    private List<String> hotWords;
    private List<String> cdnList;
    private int timeOut = 30;
    private int flashScreenTime = 2;
    private int topicSoftNumber = -1;
    private int adItemPageSize = 10;
    private int topicSoftPageSize = 20;
    private int softEvaluatingPageSize = 20;
    private int downloadThreadNumber = 1;
    private int minUpdateNumber = 80;
    private int searchHintTime = 4000;
    private int maxSearchPage = 6;
    private int fixTopicSoftSize = 8;
    private int fixTopicSoftFetch = 50;
    private int timedRefresh = 360;
    private int adFlashScreenTime = 3;
    private int reportCacheSize = 5;
    private boolean silentDistribute = false;
    private boolean abTest = false;
    private int rankFilterRankType = 1;
    private boolean adPositionSdkAccess = false;
    private boolean scoreAccess = false;
    private boolean miArrive = false;
    private int identityType = 1;

    /**
     * Next hot-word page handed out by getHotWordPageNo. It wraps to 0 when it reaches the page
     * count.
     */
    private int hotWordPageIndex = 0;
    protected AppConfig() {
        loadPreferences();
    }

    /**
     * Overwrites the cached fields from the "preference" file. When a key is absent, the field
     * keeps its current value. refreshConfig runs this again after a successful config fetch, so
     * absent keys keep whatever the previous load set.
     */
    private void loadPreferences() {
        Application app = AppContext.getApplication();
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = app.getSharedPreferences("preference", 0);
        this.timeOut = preferences.getInt("TimeOut", this.timeOut);
        this.flashScreenTime = preferences.getInt("FlashScreenTime", this.flashScreenTime);
        this.topicSoftNumber = preferences.getInt("TopicSoftNumber", this.topicSoftNumber);

        this.adItemPageSize = preferences.getInt("AdItemPageSize", this.adItemPageSize);
        this.topicSoftPageSize = preferences.getInt("TopicSoftPageSize", this.topicSoftPageSize);
        this.softEvaluatingPageSize = preferences.getInt("SoftEvaluatingPageSize", this.softEvaluatingPageSize);
        this.downloadThreadNumber = preferences.getInt("DownloadThreadNumber", this.downloadThreadNumber);
        this.minUpdateNumber = preferences.getInt("MinUpdateNumber", this.minUpdateNumber);

        this.searchHintTime = preferences.getInt("search_hint_time", this.searchHintTime);

        this.maxSearchPage = preferences.getInt("MaxSearchPageNew", this.maxSearchPage);
        this.fixTopicSoftSize = preferences.getInt("FixTopicSoftSize", this.fixTopicSoftSize);
        this.fixTopicSoftFetch = preferences.getInt("FixTopicSoftFetch", this.fixTopicSoftFetch);

        // A non-empty value is split on commas into a fixed-size list. An empty or absent value
        // keeps the previous cdnList. Until one is loaded, cdnList stays null and
        // getCdnList falls back to AppConstants.serverUrls.
        String cdnListValue = preferences.getString("CdnList", "");
        if (!TextUtils.isEmpty(cdnListValue)) {
            cdnList = Arrays.asList(cdnListValue.split(","));
        }
        this.timedRefresh = preferences.getInt("TimedRefresh", this.timedRefresh);

        this.adFlashScreenTime = preferences.getInt("AdFlashScreenTime", this.adFlashScreenTime);

        this.reportCacheSize = preferences.getInt("ReportCacheSize", this.reportCacheSize);

        // Unlike the int fields above, this flag and the ones below use a fixed default instead of
        // the current value, so an absent key resets them rather than keeping the last load.
        // SilentDistribute is true only for a stored 1, and an absent key gives false.
        this.silentDistribute = preferences.getInt("SilentDistribute", 0) == 1;

        this.abTest = preferences.getInt("AbTest", 0) == 1;

        this.rankFilterRankType = preferences.getInt("rank_filter_rank_type", this.rankFilterRankType);

        // An absent key counts as 1, so this flag defaults to true. Any stored value other than 1
        // turns it off.
        this.adPositionSdkAccess = preferences.getInt("AdPositionSdkAccess", 1) == 1;

        // True only for a stored 2. The absent-key default 1 and a stored 1 both give false.
        this.scoreAccess = preferences.getInt("ScoreAccess", 1) == 2;

        // An absent key defaults to 1, which gives true.
        this.miArrive = preferences.getInt("MiArrive", 1) == 1;

        // The stored int is taken as is, default 1, and replaces any earlier value.
        this.identityType = preferences.getInt("IdentityType", 1);
    }

    /**
     * The first call builds the instance, which reads the preference file at once. Later calls
     * return that same object.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }

        return instance;
    }

    @Override
    public boolean isAutoUpdateOnLowTemperature() {
        // Backed by key auto_update_on_low_temperture, default true, which
        // setAutoUpdateOnLowTemperature writes.
        return preferences.getBoolean("auto_update_on_low_temperture", true);
    }

    @Override
    public boolean isAutoUpdateOnScreenOff() {
        // Backed by key auto_update_on_screen_off, default true, which setAutoUpdateOnScreenOff
        // writes.
        return preferences.getBoolean("auto_update_on_screen_off", true);
    }

    @Override
    public boolean isSilenceUpdate() {
        // Backed by key silence_update_by_user, default true, which setSilenceUpdate writes.
        return preferences.getBoolean("silence_update_by_user", true);
    }

    @Override
    public int getUserRecommendVote() {
        // Backed by key user_recommend_voted_value, default 0, which setUserRecommendVote writes.
        return preferences.getInt("user_recommend_voted_value", 0);
    }

    @Override
    public int getHotWordPageSize() {
        // Fixed at 6. getHotWordPageNo divides by it.
        return 6;
    }

    @Override
    public void setDownloadThreadMode(int mode) {
        // apply updates the in-memory values at once and writes to disk in the background, so
        // getDownloadThreadMode sees the new mode right away. The same holds for every setter
        // here. Mode 0 selects the temperature rule in getDownloadThreadNumber.
        preferences.edit().putInt("download_thread_mode", mode).apply();
    }

    @Override
    public void setTimestamp(int type, long id) {
        // There is one key per type: type 2 writes user_recommend_voted_timestamp_2, which
        // getTimestamp(2) reads back.
        preferences.edit().putLong("user_recommend_voted_timestamp_" + type, id).apply();
    }

    @Override
    public void setAutoUpdate(boolean enabled) {
        preferences.edit().putBoolean("isAutoUpdate", enabled).apply();
    }

    @Override
    public void refreshConfig() {
        // The two requests are started one after the other, and neither waits for the other's
        // result.
        RequestProxy.getInstance().requestSystemPreference(new ApiCallback() {
            @Override
            public void onSuccess(Object data, String msgId) {
                // The data argument is not read. Fields are re-read from the preference file, then
                // ABTestUtil.init runs. On error nothing is reloaded and the cached values stay.
                loadPreferences();
                ABTestUtil.init();
            }

            @Override
            public void onError(AppException e, String msgId) {

            }
        });
        // The fixed arguments 1 and 20 are passed. On error hotWords keeps its previous content.
        RequestProxy.getInstance().requestBlackList(1, 20, new ApiCallback() {
            @Override
            public void onSuccess(Object data, String msgId) {
                try {
                    // If data is not a List, the cast throws, the message is logged and hotWords
                    // stays unchanged. A null data passes the cast and sets hotWords to null,
                    // which getHotWords turns into an empty list. Element types are not checked.
                    hotWords = (List<String>)data;
                } catch (Exception e) {
                    NeoStoreLog.debug(e.getMessage());
                }
            }

            @Override
            public void onError(AppException e, String msgId) {

            }
        });
    }

    @Override
    public void setUserRecommendVote(int level) {
        preferences.edit().putInt("user_recommend_voted_value", level).apply();
    }

    @Override
    public void setSaveTraffic(boolean enabled) {
        preferences.edit().putBoolean("isSaveTraffic", enabled).apply();
    }

    @Override
    public int getTimeOutMillis() {
        // timeOut is in seconds, so the default 30 gives 30000.
        return timeOut * 1000;
    }

    @Override
    public long getTimestamp(int type) {
        // Returns 0 when no timestamp was stored for this type.
        return preferences.getLong("user_recommend_voted_timestamp_" + type, 0);
    }

    @Override
    public void setDeleteApk(boolean enabled) {
        preferences.edit().putBoolean("isDeleteApk", enabled).apply();
    }

    @Override
    public int getTopicSoftPageSize() {
        return topicSoftPageSize;
    }

    @Override
    public int getHotWordPageNo(int wordCount) {
        // Page count is wordCount divided by 6, rounded up. For example, wordCount 13 gives 3
        // pages, and successive calls return 0, 1, 2, 0. With wordCount 0, every call returns 0.
        int pageCount = 0;
        if (wordCount % getHotWordPageSize() == 0) {
            pageCount = wordCount / getHotWordPageSize();
        } else {
            pageCount = wordCount / getHotWordPageSize() + 1;
        }
        NeoStoreLog.debugWithTag("HotWord", "getHotWordPageNo:%d,%d,%d", wordCount, pageCount, hotWordPageIndex);
        if (hotWordPageIndex >= pageCount) {
            hotWordPageIndex = 0;
        }
        return hotWordPageIndex++;
    }

    @Override
    public void setReceiveMessage(boolean enabled) {
        preferences.edit().putBoolean("isReceiveMessage", enabled).apply();
    }

    @Override
    public int getSoftEvaluatingPageSize() {
        return softEvaluatingPageSize;
    }

    @Override
    public void setReceiveRecommend(boolean enabled) {
        preferences.edit().putBoolean("isReceiveRecommend", enabled).apply();
    }

    @Override
    public int getDownloadThreadNumber() {
        // Mode 0 means the thread count follows battery temperature. Any other stored mode is
        // returned as the count itself; for example, mode 2 gives 2 threads.
        if (getDownloadThreadMode() == 0) {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns
            // its last intent without subscribing to anything.
            Intent batteryStatus = AppContext.getApplication().registerReceiver(null, ifilter);
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius. A missing extra reads as -1,
            // which falls into the coolest band.
            int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            NeoStoreLog.debugWithTag("lambert", "getDownloadThreadNumber, temperature:" + temperature);
            // Below 350 (35.0 °C) gives 3 threads, above 380 gives 1, and 350 through 380
            // inclusive gives 2; for example, 365 returns 2.
            if (temperature < 350) {
                return 3;
            } else if (temperature > 380) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return getDownloadThreadMode();
        }
    }

    @Override
    public void setAutoUpdateOnLowTemperature(boolean enabled) {
        preferences.edit().putBoolean("auto_update_on_low_temperture", enabled).apply();
    }

    @Override
    public int getSearchHintTime() {
        return searchHintTime;
    }

    @Override
    public void setAutoUpdateOnScreenOff(boolean enabled) {
        preferences.edit().putBoolean("auto_update_on_screen_off", enabled).apply();
    }

    @Override
    public void setSilenceUpdate(boolean enabled) {
        preferences.edit().putBoolean("silence_update_by_user", enabled).apply();
    }

    @Override
    public boolean isAutoUpdate() {
        // Backed by key isAutoUpdate, default false, which setAutoUpdate writes.
        return preferences.getBoolean("isAutoUpdate", false);
    }

    @Override
    public boolean isSaveTraffic() {
        // Backed by key isSaveTraffic, default false, which setSaveTraffic writes.
        return preferences.getBoolean("isSaveTraffic", false);
    }

    @Override
    public boolean isDeleteApk() {
        // Backed by key isDeleteApk, default true, which setDeleteApk writes.
        return preferences.getBoolean("isDeleteApk", true);
    }

    @Override
    public boolean isReceiveMessage() {
        // Backed by key isReceiveMessage, default true, which setReceiveMessage writes.
        return preferences.getBoolean("isReceiveMessage", true);
    }

    @Override
    public boolean isReceiveRecommend() {
        // Backed by key isReceiveRecommend, default true, which setReceiveRecommend writes.
        return preferences.getBoolean("isReceiveRecommend", true);
    }

    @Override
    public int getMaxSearchPage() {
        return maxSearchPage;
    }

    @Override
    public List<String> getHotWords() {
        // Returns a new empty list when no hot words have been fetched. Otherwise it returns the
        // stored list itself, so a caller's changes affect later calls.
        if(hotWords==null){
            return new ArrayList<String>();
        }else{
            return hotWords;
        }
    }

    @Override
    public int getDownloadTimeOut() {
        NetworkType networkType = CommonUtils.getNetworkState(AppContext.getApplication());
        NeoStoreLog.debugFormat(" getDownloadTimeOut net type =  %s", networkType);
        // Returns 15000 for a 2G connection and 10000 for every other network type the helper
        // reports.
        if (networkType == NetworkType.NET_2G) {
            return 15000;
        } else {
            return 10000;
        }
    }

    @Override
    public int getFixTopicSoftFetch() {
        return fixTopicSoftFetch;
    }

    @Override
    public int getFixTopicSoftSize() {
        return fixTopicSoftSize;
    }

    @Override
    public List<String> getCdnList() {
        // A non-empty CdnList key takes priority over the built-in server URLs.
        if (cdnList == null) {
            return Arrays.asList(AppConstants.serverUrls);
        } else {
            return cdnList;
        }
    }

    @Override
    public long getAdFlashScreenTimeMillis() {
        // Multiplied in int arithmetic, then widened to long. The default 3 gives 3000.
        return adFlashScreenTime * 1000;
    }

    @Override
    public int getReportCacheSize() {
        return reportCacheSize;
    }

    @Override
    public boolean isAbTest() {
        return abTest;
    }

    @Override
    public boolean isAdPositionSdkAccess() {
        return adPositionSdkAccess;
    }

    @Override
    public boolean isScoreAccess() {
        return scoreAccess;
    }

    @Override
    public boolean isMiArrive() {
        return miArrive;
    }

    @Override
    public int getIdentityType() {
        return identityType;
    }

    @Override
    public int getDownloadThreadMode() {
        // Key download_thread_mode, default 1, written by setDownloadThreadMode. A value of 0
        // switches getDownloadThreadNumber to its temperature rule.
        return preferences.getInt("download_thread_mode", 1);
    }
}
