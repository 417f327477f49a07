package com.zendalia.ssp.base.core.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.zendalia.ssp.base.core.download.bean.DownloadItem;
import com.zendalia.ssp.base.core.download.database.DownloadDBManager;
import com.zendalia.ssp.base.core.download.listener.DownloadListener;
import com.zendalia.ssp.base.core.download.listener.DownloadStateListener;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The ad APK downloads: keeps each item by URL (and in {@link DownloadDBManager}), runs a
 * {@link DownloadProcessor} per item, installs the file when done and tells the item's listener.
 */
public class DownLoadManager {
	private static DownLoadManager sInstance;
	private final Context mContext;
	private final Hashtable<String, DownloadItem> mItems = new Hashtable<String, DownloadItem>();

	private DownLoadManager(Context context) {
		mContext = context.getApplicationContext();
		init(false);
	}

	public static synchronized DownLoadManager getInstance(WeakReference<Context> context) {
		if (sInstance == null) {
			Context c = context == null ? null : context.get();
			sInstance = new DownLoadManager(c != null ? c : Utils.getContext());
		}
		return sInstance;
	}

	/**
	 * Loads the stored downloads; with resume, restarts those that were running or waiting.
	 */
	public synchronized void init(boolean resume) {
		ArrayList<DownloadItem> stored = DownloadDBManager.getInstance(mContext).query();
		if (stored == null) {
			return;
		}
		for (DownloadItem item : stored) {
			DownloadItem known = mItems.get(item.getDownLoadUrl());
			if (known == null) {
				mItems.put(item.getDownLoadUrl(), item);
				known = item;
			}
			int state = known.getCurrentState();
			if (resume && (state == DownloadItem.STATE_INTERRUPT || state == DownloadItem.STATE_WAITING)) {
				download(known);
			}
		}
	}

	public DownloadItem getDownloadItem(String url) {
		return url == null ? null : mItems.get(url);
	}

	/** Starts the download and tells the user. */
	public void downloadWithShow(DownloadItem item) {
		Utils.showToastSafe("开始下载" + (TextUtils.isEmpty(item.getDownloadName()) ? "" : " " + item.getDownloadName()));
		download(item);
	}

	public void download(final DownloadItem item) {
		if (item == null || TextUtils.isEmpty(item.getDownLoadUrl())) {
			return;
		}
		DownloadItem known = mItems.get(item.getDownLoadUrl());
		if (known != null && known.getCurrentState() == DownloadItem.STATE_DOWNLOADING) {
			return;
		}
		if (TextUtils.isEmpty(item.getSavePath())) {
			String name = TextUtils.isEmpty(item.getName()) ? Utils.getApkName(item.getDownLoadUrl()) : item.getName();
			File dir = new File(mContext.getExternalFilesDir(null), "download");
			FileUtils.createDirs(dir.getAbsolutePath());
			item.setSavePath(new File(dir, name).getAbsolutePath());
		}
		item.setCurrentState(DownloadItem.STATE_WAITING);
		mItems.put(item.getDownLoadUrl(), item);
		try {
			DownloadDBManager.getInstance(mContext).add(item);
		} catch (Exception e) {
			LogUtils.w(e);
		}
		DownloadProcessor processor = new DownloadProcessor(item);
		processor.setListener(new DownloadListener() {
			@Override
			public void onStart(DownloadItem i) {
				DownloadStateListener l = i.getListener();
				if (l != null) {
					l.onDownloadStart(i);
				}
			}

			@Override
			public void onProcessing(DownloadItem i) {
				DownloadDBManager.getInstance(mContext).update(i);
			}

			@Override
			public void onStop(DownloadItem i) {
				DownloadDBManager.getInstance(mContext).update(i);
			}

			@Override
			public void onFinish(DownloadItem i) {
				DownloadDBManager.getInstance(mContext).update(i);
				DownloadStateListener l = i.getListener();
				if (l != null) {
					l.onDownloaded(i);
				}
				installApp(i);
			}

			@Override
			public void onError(DownloadItem i, int errorCode, String errorMsg) {
				DownloadDBManager.getInstance(mContext).update(i);
				DownloadStateListener l = i.getListener();
				if (l != null) {
					l.onDownloadError(i, errorCode, errorMsg);
				}
			}
		});
		processor.process();
	}

	public void pauseDownload(DownloadItem item) {
		if (item != null) {
			item.setCurrentState(DownloadItem.STATE_PAUSE);
			DownloadDBManager.getInstance(mContext).update(item);
		}
	}

	public void cancelDownload(DownloadItem item) {
		if (item != null) {
			item.setCurrentState(DownloadItem.STATE_CANCEL);
			mItems.remove(item.getDownLoadUrl());
			DownloadDBManager.getInstance(mContext).delete(item);
			new File(item.getSavePath() == null ? "" : item.getSavePath()).delete();
		}
	}

	/** Hands the downloaded file to the system installer. */
	public void installApp(DownloadItem item) {
		if (item == null || item.getSavePath() == null || !new File(item.getSavePath()).exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(item.getSavePath())), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			LogUtils.w(e);
		}
	}

	/** A package was added: the download that carried it is done. */
	public void installedApp(String packageName) {
		for (DownloadItem item : new ArrayList<DownloadItem>(mItems.values())) {
			if (packageName != null && packageName.equals(item.getPackageName(mContext))) {
				item.setCurrentState(DownloadItem.STATE_INSTALLED);
				DownloadDBManager.getInstance(mContext).update(item);
				if (item.getListener() != null) {
					item.getListener().onInstalled(item);
				}
			}
		}
	}

	/** Starts the app's launcher activity and clears its notification; false when it can't. */
	public boolean openApp(String packageName, int notificationId) {
		if (notificationId != -1) {
			NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				nm.cancel(notificationId);
			}
		}
		Intent intent = packageName == null ? null : mContext.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		for (DownloadItem item : mItems.values()) {
			if (packageName.equals(item.getPackageName(mContext)) && item.getListener() != null) {
				item.getListener().onOpened(item);
			}
		}
		return true;
	}

	public boolean isAppInstalled(String packageName) {
		return getVersionCode(packageName) >= 0;
	}

	/** The installed version code, -1 when the package is not installed. */
	public int getVersionCode(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return -1;
		}
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
