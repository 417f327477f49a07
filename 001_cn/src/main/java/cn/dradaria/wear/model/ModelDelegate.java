package cn.dradaria.wear.model;

import java.util.List;

/**
 * Forwards every SettingsStore call to the shared static instance.
 */
public class ModelDelegate implements SettingsStore {

	/**
	 * Filled only by getInstance. The forwarding methods read it directly, so they throw
	 * NullPointerException until getInstance has run once.
	 */
	private static SettingsStore instance;

	/**
	 * The first call caches the store. Later calls return that store without asking ModelProvider
	 * again.
	 */
	public static SettingsStore getInstance() {
		if (instance == null) {
			// This stores the AppConfig store, not a ModelDelegate. The forwarding methods
			// therefore run only on ModelDelegate objects created with new.
			instance = ModelProvider.getInstance();
		}
		return instance;
	}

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
	public int getPageSize() {
		return instance.getPageSize();
	}

	@Override
	public int getMaxItems() {
		return instance.getMaxItems();
	}

	@Override
	public void setSyncInterval(int minutes) {
		instance.setSyncInterval(minutes);
	}

	@Override
	public void setTimestamp(int type, long time) {
		instance.setTimestamp(type, time);
	}

	@Override
	public void setAutoUpdate(boolean enabled) {
		instance.setAutoUpdate(enabled);
	}

	@Override
	public void clearCache() {
		instance.clearCache();
	}

	@Override
	public void setSaveTraffic(boolean enabled) {
		instance.setSaveTraffic(enabled);
	}

	@Override
	public void setNotifyLevel(int level) {
		instance.setNotifyLevel(level);
	}

	@Override
	public int getLastVersion() {
		return instance.getLastVersion();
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

	@Override
	public int getHotWordPageNo(int type) {
		return instance.getHotWordPageNo(type);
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
	public int getVersionCode() {
		return instance.getVersionCode();
	}

	@Override
	public void setAutoUpdateOnLowTemperature(boolean enabled) {
		instance.setAutoUpdateOnLowTemperature(enabled);
	}

	@Override
	public int getLaunchCount() {
		return instance.getLaunchCount();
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
	public int getFontSize() {
		return instance.getFontSize();
	}

	@Override
	public List<String> getHistoryPackages() {
		return instance.getHistoryPackages();
	}

	@Override
	public int getCacheSize() {
		return instance.getCacheSize();
	}

	@Override
	public int getRetryCount() {
		return instance.getRetryCount();
	}

	@Override
	public int getLimit() {
		return instance.getLimit();
	}

	@Override
	public List<String> getFavoritePackages() {
		return instance.getFavoritePackages();
	}

	@Override
	public long getLastSyncTime() {
		return instance.getLastSyncTime();
	}

	@Override
	public int getSortOrder() {
		return instance.getSortOrder();
	}

	@Override
	public boolean isAccessibilityOn() {
		return instance.isAccessibilityOn();
	}

	@Override
	public boolean isNightMode() {
		return instance.isNightMode();
	}

	@Override
	public boolean isCompact() {
		return instance.isCompact();
	}

	@Override
	public boolean isShowIcon() {
		return instance.isShowIcon();
	}

	@Override
	public int getLayoutMode() {
		return instance.getLayoutMode();
	}

	@Override
	public int getThemeId() {
		return instance.getThemeId();
	}
}
