package cn.dradaria.wear.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.wear.model.ApkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * Looks through the shared storage for package files (.apk) whose app is not installed. The scan
 * runs on its own thread and reports to the listener on the main thread; what the last finished
 * scan found is kept for the process, so another screen can query it.
 */
public class ApkScanner {

	public interface ScanListener {
		void onApkFound(int total, ApkInfo info);

		/** total is false when the scan was paused before it had looked everywhere. */
		void onScanFinished(List<ApkInfo> infos, boolean total);
	}

	private static final List<ApkInfo> found = new ArrayList<ApkInfo>();
	private static boolean queried = false;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ScanListener listener;
	private Thread scanThread;
	private volatile boolean paused;

	public ApkScanner(Context context) {
		this.context = context;
	}

	public void setListener(ScanListener listener) {
		this.listener = listener;
	}

	public void startScan() {
		paused = false;
		scanThread = new Thread(new Runnable() {
			@Override
			public void run() {
				final List<ApkInfo> infos = new ArrayList<ApkInfo>();
				final boolean total = walk(Environment.getExternalStorageDirectory(), infos);
				if (total) {
					synchronized (found) {
						found.clear();
						found.addAll(infos);
						queried = true;
					}
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onScanFinished(infos, total);
						}
					}
				});
			}
		}, "ApkScanner");
		scanThread.start();
	}

	private boolean walk(File dir, final List<ApkInfo> infos) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return true;
		}
		for (File file : files) {
			if (paused) {
				return false;
			}
			if (file.isDirectory()) {
				if (!walk(file, infos)) {
					return false;
				}
			} else if (file.getName().toLowerCase().endsWith(".apk")
					&& ApkInfo.isNotInstalled(file.getAbsolutePath(), context)) {
				final ApkInfo info = new ApkInfo(file.getAbsolutePath(), context);
				infos.add(info);
				final int count = infos.size();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onApkFound(count, info);
						}
					}
				});
			}
		}
		return true;
	}

	public void pauseScan() {
		paused = true;
	}

	public void stopScanThread() {
		paused = true;
		if (scanThread != null) {
			scanThread.interrupt();
			scanThread = null;
		}
		listener = null;
	}

	/** Posts whether a scan has finished in this process ("scan_query_apk_already"). */
	public void postAlreadyQueried() {
		synchronized (found) {
			EventBus.getDefault().post(queried, "scan_query_apk_already");
		}
	}

	/** Posts a copy of what the last finished scan found ("scan_query_apk"). */
	public void queryApks() {
		synchronized (found) {
			EventBus.getDefault().post(new ArrayList<ApkInfo>(found), "scan_query_apk");
		}
	}

	public void deleteApk(String path) {
		synchronized (found) {
			Iterator<ApkInfo> it = found.iterator();
			while (it.hasNext()) {
				if (it.next().getPath().equalsIgnoreCase(path)) {
					it.remove();
				}
			}
		}
		new File(path).delete();
	}
}
