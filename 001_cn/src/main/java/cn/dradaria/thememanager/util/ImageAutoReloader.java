/*
 * Reloads images after the network comes back. Callers record image URLs and views as ImageUnits,
 * and WeakImageLoadingListener marks a unit SUCCESS or FAILED when its load finishes. register()
 * adds a ConnectivityReceiver to NetworkReceiver. On a change from disconnected to connected, the
 * receiver either notifies the attached adapter or passes the FAILED units to the ReloadListener.
 * pause() defers such a reload until resume(), and unregister() detaches the receiver and clears
 * all units.
 */
package cn.dradaria.thememanager.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageAutoReloader {
    private static final String TAG = "ImageAutoReload";
    private Context context;
    private Object adapter;
    private AdapterMode mode;

    /**
     * Last known connectivity, seeded in the constructor so that only a real change from
     * disconnected to connected triggers a reload.
     */
    private boolean connected = false;
    private List<ImageUnit> imageUnits = new ArrayList<ImageUnit>();
    private NetworkReceiver.NetworkChangeListener connectivityReceiver
            = new ConnectivityReceiver();
    /**
     * Set when the network returns while paused, so that resume() performs the deferred reload
     * once.
     */
    private boolean needReload = false;
    private boolean allowReload = true;
    private boolean receiverRegistered = false;
    private ReloadListener listener;

    public ImageAutoReloader(Context context) {
        this.context = context;
        this.adapter = null;
        this.mode = AdapterMode.NOT_USE_ADAPTER;
        connected = isNetworkConnected(this.context);
    }

    private class ConnectivityReceiver implements NetworkReceiver.NetworkChangeListener {
        @Override
        public void onNetworkChanged(Context context, Intent intent) {
            // The reloader's own context is checked rather than the one passed in.
            boolean connectedNow = isNetworkConnected(ImageAutoReloader.this.context);
            // A reload happens only on the edge where connected is false and connectedNow is true.
            // If already connected, or if the network drops, only the stored state is updated
            // below.
            if (connectedNow && !connected) {
                ThemeLog.debug(TAG, "onReceive, action = CONNECTED");
                if (allowReload) {
                    ThemeLog.debug(TAG, "need reload, can reload ,then to reload");
                    reloadImages();
                    needReload = false;
                } else {
                    ThemeLog.debug(TAG, "need reload, can not reload ,just remember");
                    needReload = true;
                }
            }
            connected = connectedNow;
        }
    }

    public enum AdapterMode {
        USE_ADAPTER,
        NOT_USE_ADAPTER
    }

    public enum LoadStatus {
        WAIT,
        SUCCESS,
        FAILED
    }

    public interface ReloadListener {
        void onImageUnitsReload(List<ImageUnit> units);
    }

    public class ImageUnit {
        public String url;
        public LoadStatus status;
        public Object tag;
        public ImageView view;

        public ImageUnit(String url, LoadStatus status, ImageView view, Object tag) {
            this.url = url;
            this.status = status;
            this.tag = tag;
            this.view = view;
        }
    }

    /**
     * Holds the reloader through a WeakReference so a pending load does not keep it from being
     * garbage collected. Each status callback first checks that the reloader still exists.
     */
    public static class WeakImageLoadingListener implements ImageLoadingListener {
        private WeakReference<ImageAutoReloader> owner;

        public WeakImageLoadingListener(ImageAutoReloader reloader) {
            owner = new WeakReference<ImageAutoReloader>(reloader);
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (owner.get() != null) {
                owner.get().updateStatus(imageUri, LoadStatus.FAILED);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            if (owner.get() == null) {
                return;
            }
            // A completed load without a bitmap counts as a failure, so the URL is among the
            // failed units at the next reload.
            if (bitmap == null) {
                owner.get().updateStatus(imageUri, LoadStatus.FAILED);
                return;
            }

            owner.get().updateStatus(imageUri, LoadStatus.SUCCESS);
            // The bitmap is set on the view here, after a cast to ImageView.
            if (view != null) {
                ((ImageView) view).setImageBitmap(bitmap);
            } else {
                ThemeLog.debug(TAG, "onLoadingComplete, view == null");
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as disconnected.
        if (cm != null) {
            NetworkInfo net = cm.getActiveNetworkInfo();
            if (net != null) {
                return net.isConnected();
            }
        }

        return false;
    }

    /**
     * Returns a new list holding the same ImageUnit objects whose status is FAILED. The list is
     * empty when none failed.
     */
    private List<ImageUnit> getFailedUnits() {
        List<ImageUnit> failedUnits = new ArrayList<ImageUnit>();
        if (imageUnits != null && imageUnits.size() > 0) {
            for (ImageUnit unit : imageUnits) {
                if (unit.status.equals(LoadStatus.FAILED)) {
                    failedUnits.add(unit);
                }
            }
        }
        return failedUnits;
    }

    private void clearUnits() {
        if (imageUnits != null && imageUnits.size() > 0) {
            imageUnits.clear();
        }
    }

    private void reloadImages() {
        // In adapter mode, status is not consulted: the adapter is told its data changed. This
        // only happens if it is a BaseAdapter or PagerAdapter; any other object is ignored.
        if (mode == AdapterMode.USE_ADAPTER) {
            ThemeLog.debug(TAG, "mAdapter.notifyDataSetChanged");
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            } else if (adapter instanceof PagerAdapter) {
                ((PagerAdapter) adapter).notifyDataSetChanged();
            }
        } else {
            List<ImageUnit> failedUnits = getFailedUnits();
            ThemeLog.debug(TAG, "reload, type = " + mode.toString());
            if (mode == AdapterMode.NOT_USE_ADAPTER) {
                if (failedUnits != null && failedUnits.size() > 0) {
                    for (ImageUnit unit : failedUnits) {
                        ThemeLog.debug(TAG, "prepare to reload: " + unit.url);
                    }
                }
                // The listener is called even with an empty list, and only if one was set.
                if (listener != null) {
                    listener.onImageUnitsReload(failedUnits);
                }
            }
        }
    }

    /**
     * Must be called for reloads to happen, and should be paired with unregister().
     */
    public void register() {
        NetworkReceiver.getInstance().addListener(connectivityReceiver);
        receiverRegistered = true;
    }

    public void setReloadListener(ReloadListener listener) {
        this.listener = listener;
    }

    public void setAdapter(Object adapter) {
        // A null adapter is ignored, and once an adapter is set there is no way back to
        // NOT_USE_ADAPTER.
        if (adapter != null) {
            this.adapter = adapter;
            this.mode = AdapterMode.USE_ADAPTER;
        }
    }

    public void addImageView(String url, ImageView view) {
        addImageUnit(url, null, view);
    }

    public void updateStatus(String url, LoadStatus status) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A null or empty url has already returned above. Every unit with a matching URL is
        // updated, and since addImageUnit keeps URLs unique, that is normally one.
        if (null != imageUnits && imageUnits.size() > 0) {
            for (ImageUnit unit : imageUnits) {
                if (unit.url.equals(url)) {
                    ThemeLog.debug(TAG, "update status: " + status.toString() + "; url = " + url);
                    unit.status = status;
                }
            }
        }else{
            ThemeLog.infoAlways(TAG, "updateStatus  mImageUnitList size is 0");
        }
    }

    public void addImageUnit(String url, Object tag, ImageView view) {
        if (null == imageUnits){
            ThemeLog.infoAlways(TAG,"addImageUnit mImageUnitList is null");
            return;
        }
        // A URL already recorded only gets its view replaced. Its status and tag stay, so a FAILED
        // unit remains FAILED.
        for (ImageUnit unit : imageUnits) {
            if (unit.url.equals(url)) {
                unit.view = view;
                return;
            }
        }
        ThemeLog.debug(TAG, "add url: " + url);
        imageUnits.add(new ImageUnit(url, LoadStatus.WAIT, view, tag));
    }

    public void unregister() {
        if (receiverRegistered) {
            NetworkReceiver.getInstance().removeListener(connectivityReceiver);
            receiverRegistered = false;
        }
        // Units are cleared even when the receiver was never registered.
        clearUnits();
    }

    /**
     * Re-enables reloads, runs a reload that was deferred while paused, then clears the flag.
     */
    public void resume() {
        this.allowReload = true;
        if (needReload) {
            ThemeLog.verbose(TAG, "resume, isNeedReload = true, reload");
            reloadImages();
            needReload = false;
        } else {
            ThemeLog.verbose(TAG, "resume, isNeedReload = false, do nothing");
        }
    }

    public void pause() {
        ThemeLog.verbose(TAG, "pause, setAllowReload(false)");
        // While this is false, a reconnect only sets needReload.
        this.allowReload = false;
    }
}
