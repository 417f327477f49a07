/*
 * Drives a LoadView from two EventBus results: the scan_apk_done list of found APKs and the
 * scan_query_apk_already flag. The loading state is hidden when there is something to show and
 * shown otherwise.
 */
package cn.dradaria.wear.presenter.scan;

import android.content.Context;

import cn.dradaria.wear.model.ApkInfo;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.utils.ApkScanner;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.viewinterface.LoadView;

import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ScanApkPresenter extends BasePresenter {

	private LoadView view;
	private ApkScanner scanner;
	private Context context;

	public ScanApkPresenter(LoadView view, Context context) {
		this.view = view;
		this.context = context;
		scanner = new ApkScanner(this.context);
	}

	/**
	 * Stops the ApkScanner worker thread when the presenter is detached.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (scanner != null) {
			scanner.stopScanThread();
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "scan_apk_done")
	public void showScanResult(List<ApkInfo> infos) {
		// A null or empty list keeps the loading state visible.
		if (infos != null && infos.size() > 0) {
			NeoStoreLog.debugWithTag("CSCAN", "activity got scan done msg:"
					+ infos.size());
			view.hideLoad();
		} else {
			view.showLoad();
		}
	}

	public void checkAlreadyScan() {
		NeoStoreLog.debugWithTag("CSCAN", "ScanApkPresenter:checkAlreadyScan");
		// Asks the scanner to post whether a query already ran; onAlreadyScan handles the boolean
		// delivered under scan_query_apk_already.
		scanner.postAlreadyQueried();
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "scan_query_apk_already")
	public void onAlreadyScan(boolean isQueried) {
		if (isQueried) {
			view.hideLoad();
		} else {
			view.showLoad();
		}
	}
}
