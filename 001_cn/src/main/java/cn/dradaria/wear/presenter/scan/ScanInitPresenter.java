/*
 * Turns one button into a start, leave or stop control for an ApkScanner, reporting progress to a
 * ProgressView and forwarding non-empty results under the scan_apk_done EventBus tag. Two flags
 * form its state: handleClick sets scanning and the finish callback clears it, while scanCompleted
 * records whether the last finish reported total.
 */
package cn.dradaria.wear.presenter.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.wear.model.ApkInfo;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.wear.utils.ApkScanner;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.viewinterface.ProgressView;

import java.util.List;

import org.simple.eventbus.EventBus;

public class ScanInitPresenter extends BasePresenter implements ApkScanner.ScanListener {

	private ProgressView view;
	private ApkScanner scanner;
	private Context context;

	private boolean scanning = false;
	private boolean scanCompleted = true;

	public ScanInitPresenter(ProgressView view, Context context) {
		this.view = view;
		this.context = context;
		scanner = new ApkScanner(this.context);
		scanner.setListener(this);
	}

	/**
	 * There are three cases. When idle after a complete scan, it starts a new scan from progress
	 * 0. When idle after a partial finish, it opens HomeActivity. While scanning, it pauses the
	 * scan and finishes the host, so context must be an Activity or the cast throws
	 * ClassCastException.
	 */
	public void handleClick() {
		if (!scanning) {
			if (scanCompleted) {
				// start
				NeoStoreLog.debugWithTag("CSCAN",
						"init fragment handleClick: mScanner.startScan");
				scanning = true;
				scanner.startScan();
				view.setProgress(0);
			} else {
				// back to first tab
				NeoStoreLog
						.debugWithTag("CSCAN",
								"init fragment handleClick: back to first tab");
				Intent intent = new Intent(context, HomeActivity.class);
				context.startActivity(intent);
			}
		} else {
			scanning = false;
			scanner.pauseScan();
			((Activity) context).finish();
		}
	}

	// interface of ScanListener
	@Override
	public void onApkFound(int total, ApkInfo info) {
		view.setProgress(total);
	}

	// interface of ScanListener
	@Override
	public void onScanFinished(List<ApkInfo> infos, boolean total) {
		NeoStoreLog.debugWithTag("CSCAN",
				"ScanInitPresenter: onScanComplete, size = " + (infos == null ? 0 : infos.size()));
		// With total false, the next click goes to HomeActivity instead of starting a new scan.
		scanCompleted = total;
		scanning = false;
		if (infos != null && infos.size() > 0) {
			EventBus.getDefault().post(infos, "scan_apk_done");
			view.setIndeterminate(total);
		} else {
			view.setProgressVisible(total);
		}
	}

	public void stopScan() {
		scanner.pauseScan();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Pauses the scan before stopping the scanner's thread.
		stopScan();
		if (scanner != null) {
			scanner.stopScanThread();
		}
	}

}
