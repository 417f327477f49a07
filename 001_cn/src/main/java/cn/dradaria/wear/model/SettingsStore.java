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

    void setAutoStart(boolean arg0);

    void setSyncInterval(int arg0);

    List<String> getHistoryPackages();

    boolean isLoggedIn();

    int getFontSize();

    void setAutoInstall(boolean arg0);

    int getLaunchCount();

    boolean isNotifyEnabled();

    int getUserId();

    boolean isAccessibilityOn();

    void setTimestamp(int arg0, long arg1);

    void setVibrateEnabled(boolean arg0);

    int getSyncStatus();

    int getRetryCount();

    int getVersionCode();

    void setSoundEnabled(boolean arg0);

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

    long getTimestamp(int p0);

    int getPendingCount(int p0);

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
