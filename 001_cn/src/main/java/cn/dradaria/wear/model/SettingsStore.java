package cn.dradaria.wear.model;

import java.util.List;

/**
 * Settings access. Only some values have setters here; others, such as getUserId and
 * getSyncStatus, can only be read through this interface.
 */
public interface SettingsStore {
    boolean isFirstRun();
    void setFirstRun(boolean value);

    int getThemeId();
    void setThemeId(int themeId);

    boolean isDarkMode();
    void setDarkMode(boolean darkMode);

    boolean isAutoUpdate();
    void setAutoUpdate(boolean enabled);

    boolean isDownloadOnlyWifi();
    void setDownloadOnlyWifi(boolean wifiOnly);

    void clearCache();

    long getCacheSize();

    boolean isAutoSync();

    void setAutoStart(boolean arg0);

    void setSyncInterval(int arg0);

    int getSyncInterval();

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
}
