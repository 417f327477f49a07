/*
 * Passes automatic update settings straight through to the SettingsStore from ModelDelegate, with
 * no caching. Each getter reads the store on every call.
 */
package cn.dradaria.wear.presenter;

import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.model.SettingsStore;

public class SettingsPresenterBase extends BasePresenter {
    private SettingsStore store = null;

    public SettingsPresenterBase() {
        super();

        store = ModelDelegate.getInstance();
    }

    public void setAutoUpdate(boolean enabled) {
        store.setAutoUpdate(enabled);
    }

    public boolean isAutoUpdateEnabled() {
        return store.isAutoUpdate();
    }

    public void setUpdateOnScreenOff(boolean enabled) {
        store.setAutoUpdateOnScreenOff(enabled);
    }

    public boolean isAutoUpdateOnScreenOff() {
        return store.isAutoUpdateOnScreenOff();
    }

    /**
     * Overheat protection is stored as the low-temperature auto-update flag.
     */
    public void setOverheatProtection(boolean enabled) {
        store.setAutoUpdateOnLowTemperature(enabled);
    }

    public boolean isAutoUpdateOnLowTemperature() {
        return store.isAutoUpdateOnLowTemperature();
    }

    /**
     * Self upgrade is stored as the silence update flag.
     */
    public void setSelfUpgrade(boolean enabled) {
        store.setSilenceUpdate(enabled);
    }

    public boolean isSilenceUpdateEnabled() {
        return store.isSilenceUpdate();
    }
}
