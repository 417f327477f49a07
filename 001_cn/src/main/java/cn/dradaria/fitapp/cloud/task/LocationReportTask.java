/*
 * Gets one battery-saving location fix and reports its address, with device identifiers from the
 * sync manager, to a report server as one encrypted form field. run starts the location client,
 * and the listener stops it after the first non-null result. The listener then hands the address
 * to a new thread, because reportAddress posts over HTTP and waits for the body. A result code of
 * 0 with an address gives onSuccess, and 0 without one gives onError(13). A result of 12 gives
 * onError(12), and every other outcome, including an empty IMEI, calls no callback.
 */
package cn.dradaria.fitapp.cloud.task;

import android.text.TextUtils;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.cloud.model2.ReportResponse;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.http.HttpManager;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.BodyEncryptor;
import cn.dradaria.fitapp.utils.LogUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LocationReportTask implements Runnable {

	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	/**
	 * Called from the reporting thread started by the listener, not from the thread that ran run.
	 */
	private ResultCallback callback;

	public LocationReportTask(ResultCallback callback) {
		this.callback = callback;
	}

	/**
	 * A null location ends the listener call without a report or a callback.
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location == null) {
				LogUtils.debug("WatchActivationTask", "reportAddress location is null ");
				return;
			}
			LogUtils.debug("WatchActivationTask", "reportAddress location.getErrorCode() : " + location.getErrorCode());
			final String addr = location.getAddress();
			LogUtils.debug("WatchActivationTask", "reportAddress location.getAddress() : " + addr);
			// Stopping the client here keeps the task to a single report, alongside the
			// once-location option set in startLocation.
			stopLocation();
			// requestPostPlain returns the response body directly, so the network call waits for
			// it and is moved onto its own thread.
			new Thread(() -> reportAddress(addr)).start();
		}
	};

	/**
	 * Builds a fresh client on each call. The protocol setter is static, so the HTTPS choice is
	 * not tied to this client's option object.
	 */
	private void startLocation() {
		// 初始化client
		locationClient = new AMapLocationClient(FitAppApplication.getInstance().getApplicationContext());
		// 初始化定位参数
		locationOption = new AMapLocationClientOption();
		// 设置是否只定位一次
		locationOption.setOnceLocation(true);
		// 设置定位模式为省电模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		// 设置定位请求协议为HTTPS
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
		locationOption.setKillProcess(true);
		locationOption.setOffset(true);
		// 给定位客户端对象设置定位参数
		locationClient.setLocationOption(locationOption);
		// 设置定位监听并启动定位
		locationClient.setLocationListener(locationListener);
		locationClient.startLocation();
	}

	private void stopLocation() {
		// 停止定位
		locationClient.stopLocation();
	}

	private void reportAddress(String address) {
		LogUtils.debug("WatchActivationTask", "reportAddress : " + address);
		// Taken before the fallback text is filled in, so a report sent with the fallback location
		// still ends in onError(13) rather than onSuccess.
		boolean isHasAddress = !TextUtils.isEmpty(address);
		HttpManager httpManger = new HttpManager();
		Gson gson = new Gson();
		SyncManager mSyncManager = SyncManager.getInstance();
		String watchRom = mSyncManager.getRomVersion();
		String watchSoftRom = mSyncManager.getVersion();
		String mode = mSyncManager.getModel();
		String imei = mSyncManager.getImei();
		// Without an IMEI no request is built and the callback is never called.
		if (TextUtils.isEmpty(imei)) {
			LogUtils.debug("WatchActivationTask", "reportAddress imei is null ,dont report Address ");
			return;
		}
		LogUtils.debug("WatchActivationTask", "reportAddress imei is : " + imei + " ; watchRom : " + watchRom + " ; watchSoftRom : " + watchSoftRom + " ; mode : " + mode);

		Map<String, Object> requestData = new HashMap<>();
		requestData.put("imei", imei);
		requestData.put("phone_model", mode);
		requestData.put("soft_version", watchSoftRom);
		requestData.put("rom_version", watchRom);
		// A null or empty address is replaced by fixed fallback text, so the server always
		// receives a location field.
		requestData.put("location", TextUtils.isEmpty(address) ? "未知地理位置" : address);

		JSONObject json = new JSONObject(requestData);
		BodyEncryptor mBodyEncryptor = new BodyEncryptor();
		String encryptBody = mBodyEncryptor.encrypt("www.vendor.example", "YOUR_ENCRYPTION_KEY",
				json.toString());
		LogUtils.debug("WatchActivationTask", "reportAddress registerToServer -> register encrypt body = " + encryptBody);

		Map<String, String> params = new HashMap<>();
		params.put("data", encryptBody);
		// The host can be overridden through a JVM system property, and the path is appended to
		// whichever host is used.
		String reportResponse = httpManger.requestPostPlain(System.getProperty("cn.dradaria.fitapp.report.host", "http://report.server.example") + "/mobile/report.zte", params);
		try {
			// Gson returns null for a null or empty body, which ends the task with no callback; a
			// malformed body throws and is only logged.
			ReportResponse report = gson.fromJson(reportResponse, ReportResponse.class);
			LogUtils.debug("WatchActivationTask", "reportAddress response : " + reportResponse);
			if (report == null) {
				return;
			} else if (report.getResult() == 0) {
				LogUtils.debug("WatchActivationTask", "reportAddress success isHasAddress : " + isHasAddress);
				if (isHasAddress) {
					callback.onSuccess(null);
				} else {
					callback.onError(13, null);
				}
			} else if (report.getResult() == 12) {
				callback.onError(12, null);
			} else {
				LogUtils.error("WatchActivationTask", "reportAddress error");
			}
		} catch (Exception e) {
			LogUtils.error("WatchActivationTask", "reportAddress e : " + e.getMessage());
		}
	}

	@Override
	public void run() {
		startLocation();
	}
}
