/*
 * Passes the locally stored wallpaper list to a ChangeView and forwards changes of a global
 * navigation-bar setting to an optional RefreshListener. register subscribes to EventBus,
 * registers both content observers on the application context and loads the list once. Later
 * changes under the wallpaper infos URI reload it, and replies are handled on the main thread by
 * onGetLocalWallpapers; unregister removes both observers.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.LocalWallpaperCollection;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.viewinterface.ChangeView;
import cn.dradaria.thememanager.util.ThemeLog;

import java.lang.ref.WeakReference;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class WallpaperDetailPresenter implements Presenter {

    /**
     * An inner-class instance, so it holds the presenter strongly while registered, unlike
     * wallpaperObserver.
     */
    private SettingsObserver localDataObserver = new SettingsObserver(new Handler(Looper.getMainLooper()));
    private WallpaperDetailObserver wallpaperObserver = new WallpaperDetailObserver(new Handler(Looper.getMainLooper()), this);

    private ChangeView view;
    /**
     * Optional; with none set, setting changes are dropped by notifyListener.
     */
    private RefreshListener listener = null;

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Both registrations use the application context from register and unregister, so the same
     * resolver adds and removes them. Wallpaper infos are watched including descendants, the
     * settings key only at its exact URI.
     */
    private void registerObservers(Context context) {
        context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.wallpaperInfosUri),
                true, localDataObserver);
        context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("system_keys_navigationbar"),
                false, wallpaperObserver);
    }

    private void unregisterObservers(Context context) {
        context.getContentResolver().unregisterContentObserver(localDataObserver);
        context.getContentResolver().unregisterContentObserver(wallpaperObserver);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * Registered on the wallpaper infos URI, not on a setting; every change there reloads the
     * local wallpaper list.
     */
    private class SettingsObserver extends ContentObserver {
        public SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            loadLocalWallpapers();
        }
    }

    /**
     * Registered on the global setting; holds the presenter weakly, and since
     * deliverSelfNotifications returns true, self-flagged changes also reach notifyListener.
     */
    private static class WallpaperDetailObserver extends ContentObserver {

        private WeakReference<WallpaperDetailPresenter> presenterRef;

        public WallpaperDetailObserver(Handler handler, WallpaperDetailPresenter presenter) {
            super(handler);
            presenterRef = new WeakReference<WallpaperDetailPresenter>(presenter);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            ThemeLog.debug("WallpaperDetailPresenter", "onChange");
            if (presenterRef != null && presenterRef.get() != null) {
                presenterRef.get().notifyListener();
            }
        }

    }

    public WallpaperDetailPresenter(ChangeView view) {
        this.view = view;
    }

    @Override
    public void register() {
        // EventBus registration comes before loadLocalWallpapers so the subscriber exists when the
        // reply is posted.
        EventBus.getDefault().register(this);
        registerObservers(ThemeApplication.getApplication());
        loadLocalWallpapers();
    }

    /**
     * Passing null detaches the listener.
     */
    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        unregisterObservers(ThemeApplication.getApplication());
        // Cancels server requests tagged with the class name plus this instance's toString.
        ServerRequest.getInstance().cancelRequest("WallpaperDetailPresenter" + this.toString());

    }

    /**
     * Called from register and on each wallpaper-infos change; each call starts a fresh load.
     */
    public void loadLocalWallpapers() {
        LocalWallpaperCollection.loadWallpaperList("WallpaperDetailPresenter_GET_LOCAL_DATA" + this.toString());
    }

    @Subscriber(tag = "WallpaperDetailPresenter_GET_LOCAL_DATA", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetLocalWallpapers(LocalWallpaperCollection localWallpaperCollection){
        // Any null here returns silently, so the view keeps the list it was given last.
        if(view == null) return;
        if(localWallpaperCollection == null) return;
        if(localWallpaperCollection.getDataCollection() == null) return;
        ThemeLog.info("WallpaperDetailPresenter","onGetLocalWallpapers");
        view.setLocalWallpapers(localWallpaperCollection.getDataCollection());

    }

    /**
     * Failure is only logged; the view is not told and keeps its previous wallpapers.
     */
    @Subscriber(tag = "WallpaperDetailPresenter_GET_LOCAL_DATA", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetLocalWallpapersError(ResultCode rc){
        ThemeLog.infoAlways("WallpaperDetailPresenter","onGetLocalWallpapersError");
    }
}
