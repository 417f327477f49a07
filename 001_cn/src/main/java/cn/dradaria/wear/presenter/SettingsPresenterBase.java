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

    public void setWifiOnly(boolean wifiOnly) {
        store.setWifiOnly(wifiOnly);
    }

    public boolean isFirstRun() {
        return store.isFirstRun();
    }

    public void setNotifyOnUpdate(boolean notify) {
        store.setNotifyOnUpdate(notify);
    }

    public boolean isVibrateEnabled() {
        return store.isVibrateEnabled();
    }

    public void setAutoInstall(boolean notify) {
        store.setAutoInstall(notify);
    }

    public boolean isSoundEnabled() {
        return store.isSoundEnabled();
    }

    public void setAutoStart(boolean autoStart) {
        store.setAutoStart(autoStart);
    }

    public boolean isNotifyEnabled() {
        return store.isNotifyEnabled();
    }
}
