/*
 * Listens, through one shared static receiver, for package installs, the SDK's own
 * download-control actions and connectivity changes, and turns each broadcast into a
 * DownLoadManager call. registerReceiver registers three filters and uses each static filter field
 * as a marker, so repeat calls skip filters that are already registered. unregisterReceiver clears
 * the markers and removes the receiver, so a later register starts over. onReceive moves the work
 * to the short thread pool, looks up the DownloadItem named by the download_url extra and
 * dispatches on the action string.
 */
package com.zendalia.ssp.base.core.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.zendalia.ssp.base.core.download.DownLoadManager;
import com.zendalia.ssp.base.core.download.bean.DownloadItem;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.utils.LogUtils;

import java.lang.ref.WeakReference;

public class DownloadReceiver extends BroadcastReceiver {

	public static final String PROXY_BEGIN_DOWNLOAD = "com.ssp.download.action.BEGIN_DOWNLOAD"; // 开始下载	
	public static final String PROXY_DOWNLOAD_COMPLETE = "com.ssp.download.action.DOWNLOAD_COMPLETE"; // 下载完成
	public static final String PROXY_INSTALL_COMPLETE = "com.ssp.download.action.INSTALL_COMPLETE"; // 安装成功
	public static final String PROXY_OPEN_APP = "com.ssp.download.action.OPEN_APP"; // 打开APP	
	public static final String PROXY_CANCEL_DOWNLOAD = "com.ssp.download.action.CANCEL_DOWNLOAD"; // 取消下载

	public static final String ACTION_CANCEL_DOWNLOAD = "com.ssp.download.action.ACTION_CANCEL_DOWNLOAD"; // 取消下载
	public static final String ACTION_DOWNLOAD_PAUSE = "com.ssp.download.action.ACTION_DOWNLOAD_PAUSE"; // 暂停下载
	public static final String ACTION_DOWNLOAD_CONTINUE = "com.ssp.download.action.ACTION_DOWNLOAD_CONTINUE"; // 继续下载
	public static final String ACTION_DOWNLOAD_INSTALL = "com.ssp.download.action.ACTION_DOWNLOAD_INSTALL"; // 安装
	public static final String ACTION_DOWNLOAD_OPEN = "com.ssp.download.action.ACTION_DOWNLOAD_OPEN"; // 开启
	public static final String ACTION_ERROR_DOWNLOAD = "com.ssp.download.action.ACTION_ERROR_DOWNLOAD"; // 下载出错
	public static final String DOWNLOAD_URL = "download_url"; // 下载包地址
	public static final String NOTIFICATION_ID = "notification_id"; // 通知ID
	public static final String PACKAGE_NAME = "package_name"; // 包名
	public static final String DOWNLOAD_PACKAGE = "download_package";

	/**
	 * Each field is non-null only after its filter has been registered, and registerReceiver and
	 * unregisterReceiver use them as flags.
	 */
	private static IntentFilter mPackageIntentFilter;
	private static IntentFilter mDownloadIntentFilter;
	private static IntentFilter mNetWorkChangeIntentFilter;

	/**
	 * One instance serves all three filters, so a single unregisterReceiver call removes every
	 * registration.
	 */
	private static DownloadReceiver mReceiver = new DownloadReceiver();

	public static synchronized void registerReceiver(Context context) {
		try {
			if (mPackageIntentFilter == null) {
				mPackageIntentFilter = new IntentFilter();
				// Package-added broadcasts carry a package: data URI, and a filter that declares
				// no scheme would not match them.
				mPackageIntentFilter.addDataScheme("package");
				mPackageIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
				context.registerReceiver(mReceiver, mPackageIntentFilter);
			}
			if (mDownloadIntentFilter == null) {
				mDownloadIntentFilter = new IntentFilter();				
				mDownloadIntentFilter.addAction(ACTION_DOWNLOAD_PAUSE);
				mDownloadIntentFilter.addAction(ACTION_DOWNLOAD_CONTINUE);
				mDownloadIntentFilter.addAction(ACTION_DOWNLOAD_INSTALL);
				mDownloadIntentFilter.addAction(ACTION_DOWNLOAD_OPEN);
				mDownloadIntentFilter.addAction(ACTION_CANCEL_DOWNLOAD);
				mDownloadIntentFilter.addAction(ACTION_ERROR_DOWNLOAD);
				mDownloadIntentFilter.addAction(PROXY_BEGIN_DOWNLOAD);
				mDownloadIntentFilter.addAction(PROXY_DOWNLOAD_COMPLETE);
				mDownloadIntentFilter.addAction(PROXY_INSTALL_COMPLETE);
				mDownloadIntentFilter.addAction(PROXY_OPEN_APP);
				mDownloadIntentFilter.addAction(PROXY_CANCEL_DOWNLOAD);
				// From API 33 the SDK actions are registered as not exported, so other apps cannot
				// send pause, install or cancel here; the other two filters use the older
				// overload.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					context.registerReceiver(mReceiver, mDownloadIntentFilter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					context.registerReceiver(mReceiver, mDownloadIntentFilter);
				}
			}
			
			if(mNetWorkChangeIntentFilter == null){
				mNetWorkChangeIntentFilter = new IntentFilter();
				mNetWorkChangeIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				context.registerReceiver(mReceiver, mNetWorkChangeIntentFilter);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static synchronized void unregisterReceiver(Context context) {
		try {
			if (mPackageIntentFilter != null) {
				mPackageIntentFilter = null;
			}

			if (mDownloadIntentFilter != null) {
				mDownloadIntentFilter = null;
			}
			if (mNetWorkChangeIntentFilter != null) {
				mNetWorkChangeIntentFilter = null;
			}
			// This runs even if every flag was already null; if the receiver is not registered,
			// the platform throws IllegalArgumentException, which the catch below only prints.
			context.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (context == null) {
			return;
		}
		if (intent == null) {
			return;
		}
		
		// Lookups and manager calls run on the short pool so the broadcast thread is not blocked;
		// the task captures the intent and the context.
		ThreadManager.getShortPool().execute(new Runnable(){
			@Override
			public void run() {
				// getInstance takes a WeakReference, so the context is wrapped again on each
				// broadcast.
				WeakReference<Context> mContext = new WeakReference<Context>(context);
				String action = intent.getAction();
				// Connectivity and package-added intents carry no download_url, so getDownloadItem
				// is called with null and those branches ignore the item.
				String downloadUrl = intent.getStringExtra(DownloadReceiver.DOWNLOAD_URL);				
				DownloadItem downloadItem = DownLoadManager.getInstance(mContext).getDownloadItem(downloadUrl);
				
				switch(action){
				
				case ACTION_DOWNLOAD_PAUSE :
					DownLoadManager.getInstance(mContext).pauseDownload(downloadItem);					
					break;
					
				case ACTION_DOWNLOAD_CONTINUE :
					DownLoadManager.getInstance(mContext).download(downloadItem);					
					break;
					
				case ACTION_DOWNLOAD_INSTALL :
					DownLoadManager.getInstance(mContext).installApp(downloadItem);
					break;
					
				case ACTION_DOWNLOAD_OPEN:
					String packageName = intent.getStringExtra(PACKAGE_NAME);
					// Defaults to -1 when the sender supplied no notification id.
					int notificationId = intent.getIntExtra(NOTIFICATION_ID, -1);
					DownLoadManager.getInstance(mContext).openApp(packageName,notificationId);					
					break;
					
				case ConnectivityManager.CONNECTIVITY_ACTION:
					// A connectivity change re-runs the manager's init with true.
					DownLoadManager.getInstance(mContext).init(true);					
					break;
					
				// An error broadcast is handled exactly like a user cancel.
				case ACTION_ERROR_DOWNLOAD:
				case ACTION_CANCEL_DOWNLOAD:
					DownLoadManager.getInstance(mContext).cancelDownload(downloadItem);					
					break;
					
				case Intent.ACTION_PACKAGE_ADDED:					
					// For a data URI such as package:com.example.app, this yields com.example.app.
					String pkgName = intent.getData().getSchemeSpecificPart();
					DownLoadManager.getInstance(mContext).installedApp(pkgName);					
					break;


				// These actions are registered and reach this switch, but only the log line below
				// reacts to them.
				case PROXY_BEGIN_DOWNLOAD:
				case PROXY_DOWNLOAD_COMPLETE:
				case PROXY_INSTALL_COMPLETE:
				case PROXY_OPEN_APP:
				case PROXY_CANCEL_DOWNLOAD:
					break;
				
				}
				
				LogUtils.d("DownloadReceiver Action   :  "+action);
				
			}
			
		});
		
	}



}
