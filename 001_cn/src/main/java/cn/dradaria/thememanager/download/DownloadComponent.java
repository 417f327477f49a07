/*
 * This code is a single process-wide download front end. It talks to a bound download service
 * through IDownloadService and forwards that service's progress and error events to callbacks
 * registered for each URL. getInstance lazily creates the ServiceDownloadComponent subclass with
 * double-checked locking. The ServiceConnection stores the binder proxy in service and registers
 * serviceCallback, and it clears service again on disconnect. Callers check service for null to
 * choose between a remote call and local work. The listener map is touched only under the instance
 * lock, and dispatching iterates over a copy.
 */
package cn.dradaria.thememanager.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DownloadComponent {
    private static DownloadComponent instance;
    protected IDownloadService service;
    protected String themesDirectory;
    protected String ringtonesDirectory;
    protected String fontsDirectory;
    protected String wallpapersDirectory;
    protected String aodDirectory;
    protected String dialDirectory;
    /**
     * Maps each URL to its callbacks. A listener appears at most once per URL, and a URL whose
     * list becomes empty is removed from the map.
     */
    protected Map<String, List<DownloadCallback>> listenersByUrl  ;
    protected Context context;
    /**
     * Receives events from the remote service and passes them to the listeners registered for the
     * event's URL.
     */
    private IUIDownloadListener.IUIDownloadListenerStub serviceCallback = new IUIDownloadListener.IUIDownloadListenerStub() {
        @Override
        public void onProgress(String url, float percent, float segmentSpeed, long productId) throws RemoteException {
            dispatchProgress(url, percent, segmentSpeed, productId);
        }

        @Override
        public void onError(String url, int status) throws RemoteException {
            dispatchStatus(url, status);
        }
    };

    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ThemeLog.verbose("DownloadComponent", "download onServiceConnected");
            service = IDownloadService.IDownloadServiceStub.asInterface(binder);
            try {
                // A failed registration is only printed; service stays set, so later calls still
                // go to the remote service even though it will send no events back.
                service.registerListener(serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            ThemeLog.verbose("DownloadComponent", "download onServiceDisconnected");
        }
    };
    
    protected DownloadComponent(Context context) {
    	listenersByUrl = new HashMap<>();
        // The application context is stored so the singleton does not keep an Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The first check avoids taking the lock once the instance exists; the second check, inside
     * the lock, keeps two racing threads from both creating an instance.
     */
    public static DownloadComponent getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (DownloadComponent.class) {
            if (instance == null) {
                instance = new ServiceDownloadComponent(context.getApplicationContext());
            }
        }
        return instance;
    }

    public abstract void addDownload(Object o);

    public abstract List<DownloadBean> getDownloads();

    public abstract void resumeNetworkErrorDownloads();

    public abstract void resumePausedBySystemDownloads();

    public abstract void resumeDownloadBean(Object o);

    public abstract void pauseDownloadBean(Object o);

    public abstract void pauseDownload(String url);

    /**
     * Creates the list on the first registration for a URL. Adding the same listener again for
     * that URL does nothing.
     */
    public synchronized void addListener(DownloadCallback listener, String url) {
        if (listenersByUrl.get(url) == null) {
            List<DownloadCallback> listeners = new ArrayList<DownloadCallback>();
            listeners.add(listener);
            listenersByUrl.put(url, listeners);
        } else if (listenersByUrl.get(url).indexOf(listener) < 0) {
            listenersByUrl.get(url).add(listener);
        }
    }

    /**
     * Works on a snapshot, so a callback can add or remove listeners while the loop runs without
     * causing a ConcurrentModificationException, and the lock is not held while callbacks run.
     */
    protected void dispatchStatus(String url, int status) {
        List<DownloadCallback> listeners = snapshotListeners(url);
        if (listeners != null) {
            for (DownloadCallback listener : listeners) {
                listener.onError(url, status);
            }
        }
    }

    /**
     * Returns null when nobody listens to the URL, otherwise a copy taken under the lock.
     */
    private synchronized List<DownloadCallback> snapshotListeners(String url) {
        List<DownloadCallback> listeners = listenersByUrl.get(url);
        return listeners == null ? null : new ArrayList<DownloadCallback>(listeners);
    }

    protected void dispatchProgress(String url, float percent, float segmentSpeed, long productId) {
        List<DownloadCallback> listeners = snapshotListeners(url);
        if (listeners != null) {
            for (DownloadCallback listener : listeners) {
                listener.onProgress(url, percent, segmentSpeed, productId);
            }
        }
    }

    /**
     * When unbound, the status comes from DownloadUtil by URL; when the remote call fails, 0 is
     * returned.
     */
    public int getTaskStatus(String url) {
        if (service == null) {
            return DownloadUtil.queryThemeIdByUrl(url, context);
        } else {
            try {
                return service.getDownloadState(url);
            } catch (RemoteException e) {
                return 0;
            }
        }
    }

    /**
     * Removing the last listener of a URL removes its key, which keeps addListener's null check
     * valid.
     */
    public synchronized void removeListener(DownloadCallback listener, String url) {
        if (listenersByUrl.get(url) != null) {
            listenersByUrl.get(url).remove(listener);
            if (listenersByUrl.get(url).size() == 0) {
                listenersByUrl.remove(url);
            }
        }
    }

    /**
     * Does nothing when the service is not bound; a failed remote call is only printed.
     */
    public void resumeAllDownloads() {
        if (service != null) {
            try {
                service.cancelAll();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } 
    }

    public abstract void deleteDownload(Object o);
}
