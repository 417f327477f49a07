/*
 * Background service that keeps the widget in step with the download list. On construction it
 * registers for EventBus events, watches the download content URI and starts a worker thread for
 * queryHandler. Message 0 on that thread asks DownloadManager to refresh its data, and message 1
 * broadcasts the current list to ForceTouchWidget as "info_back". Every sender removes pending
 * messages of the same kind first, so bursts of changes collapse into one pending message per
 * kind. Widget taps arrive as start commands: load, exit, or pause/continue all.
 */
package cn.dradaria.wear.widget;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.DownloadStatus;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.view.ToastUtils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class WidgetService extends Service {

	/**
	 * Refreshed from DownloadManager in refreshDownloading. It chooses pause versus continue and
	 * is sent to the widget.
	 */
	private boolean hasDownloadingTask;
	private final DownloadObserver downloadObserver;
	/**
	 * Copy-on-write list, because EventBus handlers replace it on the main thread while
	 * sendDownloadInfo reads it on queryThread.
	 */
	private final CopyOnWriteArrayList<AppDownloadTask> downloadingItems;
	private final HandlerThread queryThread;
	private final QueryHandler queryHandler;
	private final ContentResolver contentResolver;

	public WidgetService() {
		NeoStoreLog.debugWithTag("WidgetService", "widget-service-WidgetService");
		EventBus.getDefault().register(this);
		downloadingItems = new CopyOnWriteArrayList<AppDownloadTask>();
		queryThread = new HandlerThread("queryDownloadWidgetService");
        queryThread.start();
        queryHandler = new QueryHandler(queryThread.getLooper());
		contentResolver = AppContext.getApplication().getContentResolver();
		downloadObserver = new DownloadObserver(new Handler());
		// Registered at construction and undone in onDestroy. The observer's Handler uses the
		// constructing thread's looper, so onChange runs there.
		contentResolver.registerContentObserver(Uri.parse("content://cn.dradaria.wear/download"), false,downloadObserver);
	}
	
	private class DownloadObserver extends ContentObserver {
    	public DownloadObserver(Handler handler) {
    		super(handler);
    	}

    	@Override
    	public void onChange(boolean selfChange,Uri uri) {
    		super.onChange(selfChange);
    		queryDownloads();
    	}
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
	    NeoStoreLog.debugWithTag("WidgetService", "widget-service-onDestroy");
		EventBus.getDefault().unregister(this);
		// Quitting the looper also drops any message still queued.
		queryHandler.removeMessages(0);
	    queryThread.quit();
		contentResolver.unregisterContentObserver(downloadObserver);
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result = super.onStartCommand(intent, flags, startId);
		// A null intent arrives when the system restarts the service after killing it, and there
		// is no action to run then.
		if (intent == null) {
			return result;
		}
        String action = intent.getAction();
        NeoStoreLog.infoWithTag("WidgetService", "widget service onStartCommand action:%s", action);
		if ("load_db_downloading".equals(action)) {
		    queryDownloads();
		} else if ("exit_service".equals(action)) {
			stopSelf();
		} else if ("click_button".equals(action)) {
			pauseOrContinueAll();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Treats a task as finished with the active list when it succeeded or is installing, or when
	 * it is waiting, appointed or paused with no bytes yet. For example, a paused task with 0
	 * bytes counts, while a paused task with 1024 bytes does not.
	 */
	private boolean isDownloadDone(AppDownloadTask downloadItem) {
		return downloadItem.getStatus() == DownloadStatus.STATUS_SUCCESS
				|| (downloadItem.getCurrentSize() == 0 && (downloadItem
						.getStatus() == DownloadStatus.STATUS_WAITING))
				|| (downloadItem.getStatus() == DownloadStatus.STATUS_IN_INSTALLTION)
				|| (downloadItem.getCurrentSize() == 0 && (downloadItem
						.getStatus() == DownloadStatus.STATUS_APPOINT))
				|| (downloadItem.getCurrentSize() == 0 && (downloadItem
						.getStatus() == DownloadStatus.STATUS_PAUSE));
	}
	
	@Subscriber(mode = ThreadMode.MAIN, tag = "download_state_changed")
	void onStatusChanged(AppDownloadTask status) {
		// A finished task changes the list, so the data is re-queried. The widget info is re-sent
		// either way.
		if (isDownloadDone(status)) {
			queryHandler.removeMessages(0);
        	queryHandler.sendEmptyMessage(0);
		}
		refreshDownloading();
	}
	
	private void queryDownloads() {
		queryHandler.removeMessages(0);
    	queryHandler.sendEmptyMessage(0);
	}
	
	@Subscriber(mode = ThreadMode.MAIN, tag = "getDownloadingData")
	void getDownloadingData(ArrayList<AppDownloadTask> downloading) {
		downloadingItems.clear();
		downloadingItems.addAll(downloading);
		refreshDownloading();
	}
	
	private void refreshDownloading() {
		// Taken from hasInstallingTask as it stands. It drives both the pause/continue choice and
		// the widget's downloading flag.
		hasDownloadingTask = DownloadManager.getInstance().hasInstallingTask();
		queryHandler.removeMessages(1);
		queryHandler.sendEmptyMessage(1);
	}
	
    /**
     * Runs on queryThread. Up to three icon URLs are sent, and "size" always carries the full
     * count, so the widget can add its "more" marker.
     */
    private void sendDownloadInfo() {
		Intent intent = new Intent();
		intent.setClass(WidgetService.this, ForceTouchWidget.class);
		intent.setAction("info_back");
		intent.putExtra("hasDownloadingTask", hasDownloadingTask);
		int size = 0;
		if (downloadingItems != null) {
			size = downloadingItems.size();
			if (size > 0) {
				ArrayList<String> iconUrls = new ArrayList<>();
				try {
					// With size 2 the icons come in list order, items 0 and 1. With size 5 they
					// are items 4, 3 and 2.
					if (size < 3) {
						for (int i = 0; i < size; i++) {
							iconUrls.add(downloadingItems.get(i).getImgUrl());
						}
					} else {
						// at most three icons, newest first
						for (int i = 0; i < 3; i++) {
							iconUrls.add(downloadingItems.get(size-i-1)
									.getImgUrl());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent.putExtra("data_icon_url", iconUrls);
			}
		}
		intent.putExtra("size", size);
		sendBroadcast(intent);
	}

	/**
	 * Handles the widget's button. A repeated quick tap is ignored. With downloading tasks, all
	 * listed items go to markTasksPending. Otherwise a network is required, with a toast and no
	 * action when it is missing, and the items go to cancelTasks.
	 */
	public void pauseOrContinueAll() {
		if (CommonUtils.isDoubleClick()) {
			return;
		}
		NeoStoreLog.debugWithTag("WidgetService", "widget-service-pauseOrContinueAll-mHasDownloadingTask:"
				+ hasDownloadingTask);
		NeoStoreLog.debugWithTag("WidgetService", "widget-service-pauseOrContinueAll-mDownloadingInstallationPackages:"
				+ downloadingItems);
		if (hasDownloadingTask) {
			DownloadManager.getInstance().markTasksPending(downloadingItems);
		} else {
			if (!CommonUtils.isNetworkAvailable(AppContext.getApplication())) {
				ToastUtils.showToast(R.string.no_net_download, Toast.LENGTH_LONG);
				return;
			}
			DownloadManager.getInstance().cancelTasks(downloadingItems);
		}
	}
	
	private class QueryHandler extends Handler {
    	public QueryHandler(Looper looper) {
			super(looper);
		}

    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		NeoStoreLog.debugWithTag("WidgetService", "widget-service-QueryDownloadHandler-handleMessage-msg:" + msg);
    		// Both kinds of work run on queryThread, off the main thread.
    		if (msg.what == 0) {
    			DownloadManager.getInstance().refreshDownloadData();
    		} else if (msg.what == 1) {
    			sendDownloadInfo();
    		}
    	}
	}

}
