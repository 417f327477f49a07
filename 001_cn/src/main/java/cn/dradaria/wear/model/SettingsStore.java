/*
 * Read and write access to app settings covering updates, downloads, messages, search, hot words,
 * ads and timestamps. No defaults or storage rules are fixed here.
 */
package cn.dradaria.wear.model;

import java.util.List;

/**
 * Settings access. Only some values have setters here; others, such as getSoftEvaluatingPageSize
 * and getTopicSoftPageSize, can only be read through this interface.
 */
public interface SettingsStore {
    boolean isAutoUpdate();

    int getDownloadThreadMode();

    boolean isReceiveMessage();

    boolean isDeleteApk();

    void refreshConfig();

    int getDownloadTimeOut();

    void setSilenceUpdate(boolean enabled);

    void setDownloadThreadMode(int mode);

    List<String> getHotWords();

    boolean isSaveTraffic();

    int getMaxSearchPage();

    void setAutoUpdateOnLowTemperature(boolean enabled);

    int getSearchHintTime();

    boolean isSilenceUpdate();

    int getSoftEvaluatingPageSize();

    boolean isAbTest();

    /**
     * Timestamps are stored under an int type key; this interface defines no values for that key.
     */
    void setTimestamp(int type, long time);

    void setSaveTraffic(boolean enabled);

    int getTopicSoftPageSize();

    int getFixTopicSoftFetch();

    int getDownloadThreadNumber();

    void setReceiveRecommend(boolean enabled);

    boolean isAdPositionSdkAccess();

    int getReportCacheSize();

    boolean isAutoUpdateOnLowTemperature();

    int getUserRecommendVote();

    boolean isMiArrive();

    int getFixTopicSoftSize();

    boolean isScoreAccess();

    List<String> getCdnList();

    int getTimeOutMillis();

    int getHotWordPageSize();

    long getTimestamp(int type);

    /**
     * Maps a hot-word count to the page index to show; the rule for picking the page lives in the
     * implementation.
     */
    int getHotWordPageNo(int wordCount);

    int getIdentityType();

    boolean isAutoUpdateOnScreenOff();

    void setAutoUpdate(boolean enabled);

    void setUserRecommendVote(int level);

    void setDeleteApk(boolean enabled);

    void setReceiveMessage(boolean enabled);

    void setAutoUpdateOnScreenOff(boolean enabled);

    boolean isReceiveRecommend();

    long getAdFlashScreenTimeMillis();
}
