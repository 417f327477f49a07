package cn.dradaria.wear.model;

import java.util.List;

/**
 * Settings access. Only some values have setters here; others, such as getUserId and
 * getSyncStatus, can only be read through this interface.
 */
public interface SettingsStore {
    boolean isFirstRun();

    int getThemeId();

    boolean isAutoUpdate();

    boolean isDeleteApk();

    void clearCache();

    int getCacheSize();

    void setSilenceUpdate(boolean enabled);

    void setSyncInterval(int interval);

    List<String> getHistoryPackages();

    boolean isLoggedIn();

    int getFontSize();

    void setAutoUpdateOnLowTemperature(boolean enabled);

    int getLaunchCount();

    boolean isSilenceUpdate();

    int getUserId();

    boolean isAccessibilityOn();

    void setTimestamp(int type, long time);

    void setSaveTraffic(boolean enabled);

    int getSyncStatus();

    int getRetryCount();

    int getVersionCode();

    void setReceiveRecommend(boolean enabled);

    boolean isNightMode();

    int getSortOrder();

    boolean isSoundEnabled();

    int getPageSize();

    boolean isShowIcon();

    int getLimit();

    boolean isCompact();

    List<String> getFavoritePackages();

    int getLastVersion();

    int getMaxItems();

    long getTimestamp(int type);

    int getPendingCount(int count);

    int getLayoutMode();

    boolean isVibrateEnabled();

    void setAutoUpdate(boolean enabled);

    void setNotifyLevel(int level);

    void setDeleteApk(boolean enabled);

    void setReceiveMessage(boolean enabled);

    void setAutoUpdateOnScreenOff(boolean enabled);

    boolean isReceiveRecommend();

    long getLastSyncTime();
}
