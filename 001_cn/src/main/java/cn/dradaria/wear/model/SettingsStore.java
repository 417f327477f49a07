package cn.dradaria.wear.model;

import java.util.List;

/**
 * Settings access. Only some values have setters here; others, such as getSoftEvaluatingPageSize
 * and getTopicSoftPageSize, can only be read through this interface.
 */
public interface SettingsStore {
    boolean isAutoUpdate();

    int getThemeId();

    boolean isReceiveMessage();

    boolean isDeleteApk();

    void clearCache();

    int getCacheSize();

    void setSilenceUpdate(boolean enabled);

    void setSyncInterval(int interval);

    List<String> getHistoryPackages();

    boolean isSaveTraffic();

    int getFontSize();

    void setAutoUpdateOnLowTemperature(boolean enabled);

    int getLaunchCount();

    boolean isSilenceUpdate();

    int getSoftEvaluatingPageSize();

    boolean isAccessibilityOn();

    void setTimestamp(int type, long time);

    void setSaveTraffic(boolean enabled);

    int getTopicSoftPageSize();

    int getRetryCount();

    int getVersionCode();

    void setReceiveRecommend(boolean enabled);

    boolean isNightMode();

    int getSortOrder();

    boolean isAutoUpdateOnLowTemperature();

    int getPageSize();

    boolean isShowIcon();

    int getLimit();

    boolean isCompact();

    List<String> getFavoritePackages();

    int getLastVersion();

    int getMaxItems();

    long getTimestamp(int type);

    int getHotWordPageNo(int count);

    int getLayoutMode();

    boolean isAutoUpdateOnScreenOff();

    void setAutoUpdate(boolean enabled);

    void setNotifyLevel(int level);

    void setDeleteApk(boolean enabled);

    void setReceiveMessage(boolean enabled);

    void setAutoUpdateOnScreenOff(boolean enabled);

    boolean isReceiveRecommend();

    long getLastSyncTime();
}
