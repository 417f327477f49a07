/*
 * Keeps the list of found APK files for a RecommendView. The scanner listener adds new entries,
 * installs and removals edit the list, and every change is shown through showResult. showResult
 * drops entries whose file is gone and replaces results with a fresh synchronized list of the ones
 * that remain. When not scanning and there is nothing to show, it posts an empty scan_apk_done
 * list instead of updating the view.
 */
package cn.dradaria.wear.presenter.scan;

import android.content.Context;
import android.widget.Toast;

import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.scan.ScanResultView;
import cn.dradaria.wear.model.ApkInfo;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.utils.ApkScanner;
import cn.dradaria.wear.utils.InstallUtil;
import cn.dradaria.wear.viewinterface.RecommendView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ScanResultPresenter extends BasePresenter implements
		ScanResultView {

	private RecommendView view;
	private ApkScanner scanner;
	private Context context;

	private boolean loaded;
	private List<ApkInfo> results;
	private boolean scanning = false;

	public ScanResultPresenter(RecommendView view, Context context) {
		this.view = view;
		this.context = context;
		scanner = new ApkScanner(this.context);
		results = Collections.synchronizedList(new ArrayList<ApkInfo>());
		scanner.setListener(new ApkScanner.ScanListener() {
			@Override
			public void onScanFinished(List<ApkInfo> infos, boolean total) {
				// Finishing only clears the scanning flag and pauses the scanner; the collected
				// list is left as it is.
				stopScanning();
			}

			@Override
			public void onApkFound(int total, ApkInfo info) {
				// contains() is checked first, so an APK reported twice appears only once.
				if (!results.contains(info)) {
					results.add(info);
					showResult(results);
				}
			}
		});
	}

	private void stopScanning() {
		scanning = false;
		scanner.pauseScan();
	}

	private boolean isScanning() {
		return scanning;
	}

	public void clearResults() {
		// Shows loading, empties the list and asks the scanner to query APKs again.
		view.showRecommendLoading();
		results.clear();
		scanner.queryApks();
	}

	@Override
	public void showScanResult(ApkInfo info) {
		final String path = info.getPath();
		File f = new File(info.getPath());
		// An existing file is handed to the installer along with its package name. For a missing
		// file, the entry is removed, its path is passed to deleteApk and a not_exist toast is
		// shown.
		if (f.exists()) {
			InstallUtil.installApk(path, new InstallUtil.InstallListener() {
			}, false, info.getPackageName());
		} else {
			removeScanResult(info);
			Toast.makeText(context, R.string.not_exist, Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void installItems(List<ApkInfo> items) {
		loaded = true;
		if (items != null) {
			for (ApkInfo item : items) {
				showScanResult(item);
			}
		}
	}

	@Override
	public void removeScanResult(ApkInfo info) {
		// Removes the entry, asks the scanner to delete its file, then refreshes the view through
		// showResult.
		if (results != null) {
			results.remove(info);
		}
		scanner.deleteApk(info.getPath());
		showResult(results);
	}

	public void removeItems(List<ApkInfo> items) {
		if (items != null) {
			for (ApkInfo item : items) {
				removeScanResult(item);
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		stopScanning();
		if (scanner != null) {
			scanner.stopScanThread();
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "app_install_update")
	public void deleteApk(String packageName) {
		if (results != null) {
			// Drops every entry whose package name matches case-insensitively, deleting each file.
			// Removal goes through the iterator so the loop does not throw
			// ConcurrentModificationException.
			Iterator<ApkInfo> it = results.iterator();
			while (it.hasNext()) {
				ApkInfo apkInfo = it.next();
				if (apkInfo.getPackageName().equalsIgnoreCase(packageName)) {
					it.remove();
					scanner.deleteApk(apkInfo.getPath());
				}
			}
		}
		showResult(results);
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "scan_query_apk")
	public void showResult(List<ApkInfo> searchResults) {
		// An empty result while idle is announced on scan_apk_done and leaves the view unchanged.
		if (!isScanning()) {
			if (searchResults == null || searchResults.size() == 0) {
				EventBus.getDefault().post(new ArrayList<ApkInfo>(),
						"scan_apk_done");
				return;
			}
		}
		// Example: of three entries where one file was deleted from storage, two remain, and those
		// two become the new results.
		List<ApkInfo> finalResults = new ArrayList<ApkInfo>();
		for (ApkInfo info : searchResults) {
			File f = new File(info.getPath());
			if (!f.exists()) {
				continue;
			}
			finalResults.add(info);
		}
		results = Collections.synchronizedList(finalResults);
		view.showRecommendCampaigns(results);
	}

}
