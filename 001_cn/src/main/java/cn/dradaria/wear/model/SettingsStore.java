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

    boolean isDownloadOnlyWifi();

    void clearCache();

    int getCacheSize();

    void setAutoStart(boolean enabled);

    void setSyncInterval(int interval);

    List<String> getHistoryPackages();

    boolean isLoggedIn();

    int getFontSize();

    void setAutoInstall(boolean enabled);

    int getLaunchCount();

    boolean isNotifyEnabled();

    int getUserId();

    boolean isAccessibilityOn();

    void setTimestamp(int type, long time);

    void setVibrateEnabled(boolean enabled);

    int getSyncStatus();

    int getRetryCount();

    int getVersionCode();

    void setSoundEnabled(boolean enabled);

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

    void setWifiOnly(boolean wifiOnly);

    void setNotifyLevel(int level);

    void setNotifyEnabled(boolean enabled);

    void setAutoSync(boolean enabled);

    void setNotifyOnUpdate(boolean enabled);

    boolean isDebugMode();

    long getLastSyncTime();
}
