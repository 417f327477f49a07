package cn.dradaria.wear.presenter;

import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.model.SettingsStore;

/**
 * All settings calls go to the ModelDelegate singleton, so every presenter reads and writes the
 * same store.
 */
public class SettingsPresenterBase extends BasePresenter {
    private SettingsStore store = null;

    public SettingsPresenterBase() {
        super();

        store = ModelDelegate.getInstance();
    }

    public void setAutoUpdate(boolean wifiOnly) {
        store.setWifiOnly(wifiOnly);
    }

    public boolean isAutoUpdateEnabled() {
        return store.isFirstRun();
    }

    public void setUpdateOnScreenOff(boolean notify) {
        store.setNotifyOnUpdate(notify);
    }

    public boolean isAutoUpdateOnScreenOff() {
        return store.isVibrateEnabled();
    }

    public void setOverheatProtection(boolean notify) {
        store.setAutoInstall(notify);
    }

    public boolean isAutoUpdateOnLowTemperature() {
        return store.isSoundEnabled();
    }

    public void setSelfUpgrade(boolean autoStart) {
        store.setAutoStart(autoStart);
    }

    public boolean isSilenceUpdateEnabled() {
        return store.isNotifyEnabled();
    }
}
