/*
 * Backs the settings screen. It asks CacheManager to compute and to clear the cache, takes both
 * results through main-thread @Subscriber methods and toggles two boolean preferences. A size
 * result must arrive before clearCache does anything, and a presenter clears at most once.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;

import cn.dradaria.thememanager.model.data.CacheManager;
import cn.dradaria.thememanager.ui.viewinterface.ProgressBarView;
import cn.dradaria.thememanager.util.ThemePreferences;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class SettingPresenter implements Presenter {
    private static final String TAG = "bn";
    private Context context;
    private ProgressBarView view = null;
    /**
     * Set when a size result arrives; clearCache is refused until then.
     */
    private boolean cacheSizeLoaded = false;
    /**
     * Set when clearing finishes and never reset, so later clearCache calls on this presenter
     * return at once.
     */
    private boolean cacheCleared = false;

    public SettingPresenter(ProgressBarView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    public void loadCacheSize(Context context) {
        view.showCacheCalculating();
        CacheManager.calculateCacheSize(context, "SettingPresenter_LOAD_CACHE_SIZE");
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public void clearCache(Context context) {
        // A clear requested while the size is still being calculated is dropped, not queued.
        if (!cacheSizeLoaded || cacheCleared) {
            return;
        }
        view.showCacheClearing();
        CacheManager.clearCache(context, "SettingPresenter_CLEAR_LOAD_CACHE_SIZE");
    }

    @Subscriber(tag = "SettingPresenter_CLEAR_LOAD_CACHE_SIZE", mode = ThreadMode.MAIN, singlePost = false)
    public void onClearDiskCache(CacheManager cacheProcess) {
        cacheCleared = true;
        view.showCacheCleared();
    }

    @Subscriber(tag = "SettingPresenter_LOAD_CACHE_SIZE", mode = ThreadMode.MAIN, singlePost = false)
    public void onGetCache(CacheManager cacheProcess) {
        cacheSizeLoaded = true;
        // The size from getCacheSizeKb is passed to the view as is.
        view.showCacheSize(cacheProcess.getCacheSizeKb());
    }

    public boolean isMobileDownloadOn() {
        // Mobile download defaults to off, and auto update defaults to on, when never set.
        return ThemePreferences.getInstance().getBoolean(
                "mobile_download_on_off", false);
    }

    public boolean isAutoUpdateOn() {
        return ThemePreferences.getInstance().getBoolean("auto_update_on_off", true);
    }

    public void toggleMobileDownload() {
        // Reads the value, flips it, writes it back and tells the view the new value. For example,
        // a stored false becomes true and the switch is set checked.
        boolean onOff = ThemePreferences.getInstance().getBoolean(
                "mobile_download_on_off", false);
        ThemePreferences.getInstance().putBoolean("mobile_download_on_off",
                !onOff);
        view.setMobileDownloadChecked(!onOff);
    }

    public void toggleAutoUpdate() {
        boolean onOff = ThemePreferences.getInstance().getBoolean("auto_update_on_off", true);
        ThemePreferences.getInstance().putBoolean("auto_update_on_off", !onOff);
        view.setAutoUpdateChecked(!onOff);
    }
}
