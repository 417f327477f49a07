/*
 * Settings facade whose static getInstance lazily fetches the store from ModelProvider and keeps
 * it in a static field. getInstance returns that store itself, not a new ModelDelegate. Each
 * instance method only passes its call and arguments on to the static store and returns its result
 * unchanged.
 */
package cn.dradaria.wear.model;

import java.util.List;

/**
 * Implements SettingsStore by delegation, so it can stand wherever the interface is expected once
 * the store is resolved.
 */
public class ModelDelegate implements SettingsStore {

	/**
	 * Filled only by getInstance; until then it is null.
	 */
	private static SettingsStore instance;

	public static SettingsStore getInstance() {
		// Resolved once; later calls return the same store even if ModelProvider would now give
		// another.
		if (instance == null) {
			instance = ModelProvider.getInstance();
		}
		return instance;
	}

	/**
	 * This and every forwarder below dereference the static field, so a ModelDelegate used before
	 * getInstance has run throws NullPointerException.
	 */
	@Override
	public boolean isAutoUpdateOnLowTemperature() {
		return instance.isAutoUpdateOnLowTemperature();
	}

	@Override
	public boolean isAutoUpdateOnScreenOff() {
		return instance.isAutoUpdateOnScreenOff();
	}

	@Override
	public boolean isSilenceUpdate() {
		return instance.isSilenceUpdate();
	}

	@Override
	public int getUserRecommendVote() {
		return instance.getUserRecommendVote();
	}

	@Override
	public int getHotWordPageSize() {
		return instance.getHotWordPageSize();
	}

	/**
	 * The mode is written through; getDownloadThreadMode reads it back from the same store.
	 */
	@Override
	public void setDownloadThreadMode(int mode) {
		instance.setDownloadThreadMode(mode);
	}

	/**
	 * The type selects which stored timestamp is written; getTimestamp reads back by the same
	 * type.
	 */
	@Override
	public void setTimestamp(int type, long time) {
		instance.setTimestamp(type, time);
	}

	@Override
	public void setAutoUpdate(boolean enabled) {
		instance.setAutoUpdate(enabled);
	}

	@Override
	public void refreshConfig() {
		instance.refreshConfig();
	}

	@Override
	public void setSaveTraffic(boolean enabled) {
		instance.setSaveTraffic(enabled);
	}

	@Override
	public void setUserRecommendVote(int level) {
		instance.setUserRecommendVote(level);
	}

	@Override
	public int getTimeOutMillis() {
		return instance.getTimeOutMillis();
	}

	@Override
	public void setDeleteApk(boolean enabled) {
		instance.setDeleteApk(enabled);
	}

	@Override
	public long getTimestamp(int type) {
		return instance.getTimestamp(type);
	}

	@Override
	public int getTopicSoftPageSize() {
		return instance.getTopicSoftPageSize();
	}

	@Override
	public void setReceiveMessage(boolean enabled) {
		instance.setReceiveMessage(enabled);
	}

	/**
	 * The word count is passed on as given; how it maps to a page is left to the store.
	 */
	@Override
	public int getHotWordPageNo(int wordCount) {
		return instance.getHotWordPageNo(wordCount);
	}

	@Override
	public int getSoftEvaluatingPageSize() {
		return instance.getSoftEvaluatingPageSize();
	}

	@Override
	public void setReceiveRecommend(boolean enabled) {
		instance.setReceiveRecommend(enabled);
	}

	@Override
	public int getDownloadThreadNumber() {
		return instance.getDownloadThreadNumber();
	}

	@Override
	public void setAutoUpdateOnLowTemperature(boolean enabled) {
		instance.setAutoUpdateOnLowTemperature(enabled);
	}

	@Override
	public int getSearchHintTime() {
		return instance.getSearchHintTime();
	}

	@Override
	public void setAutoUpdateOnScreenOff(boolean enabled) {
		instance.setAutoUpdateOnScreenOff(enabled);
	}

	@Override
	public void setSilenceUpdate(boolean enabled) {
		instance.setSilenceUpdate(enabled);
	}

	@Override
	public boolean isAutoUpdate() {
		return instance.isAutoUpdate();
	}

	@Override
	public boolean isSaveTraffic() {
		return instance.isSaveTraffic();
	}

	@Override
	public boolean isDeleteApk() {
		return instance.isDeleteApk();
	}

	@Override
	public boolean isReceiveMessage() {
		return instance.isReceiveMessage();
	}

	@Override
	public boolean isReceiveRecommend() {
		return instance.isReceiveRecommend();
	}

	@Override
	public int getMaxSearchPage() {
		return instance.getMaxSearchPage();
	}

	@Override
	public List<String> getHotWords() {
		// The list comes back as the store returns it; no copy is made here.
		return instance.getHotWords();
	}

	@Override
	public int getDownloadTimeOut() {
		return instance.getDownloadTimeOut();
	}

	@Override
	public int getFixTopicSoftFetch() {
		return instance.getFixTopicSoftFetch();
	}

	@Override
	public int getFixTopicSoftSize() {
		return instance.getFixTopicSoftSize();
	}

	@Override
	public List<String> getCdnList() {
		return instance.getCdnList();
	}

	@Override
	public long getAdFlashScreenTimeMillis() {
		return instance.getAdFlashScreenTimeMillis();
	}

	@Override
	public int getReportCacheSize() {
		return instance.getReportCacheSize();
	}

	@Override
	public boolean isAbTest() {
		return instance.isAbTest();
	}

	@Override
	public boolean isAdPositionSdkAccess() {
		return instance.isAdPositionSdkAccess();
	}

	@Override
	public boolean isScoreAccess() {
		return instance.isScoreAccess();
	}

	@Override
	public boolean isMiArrive() {
		return instance.isMiArrive();
	}

	@Override
	public int getIdentityType() {
		return instance.getIdentityType();
	}

	@Override
	public int getDownloadThreadMode() {
		return instance.getDownloadThreadMode();
	}
}
