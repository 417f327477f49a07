/*
 * Fetches or replays the host-to-IP mapping for RequestIpManager. While the stored interval has
 * not elapsed, process reloads the cached mapping string from shared preferences. Otherwise it
 * runs the base network request with a RequestIpTask. onDataReceived stores the mapping, interval
 * and request time, then loads the mapping. Error callbacks only log.
 */
package com.zendalia.ssp.base.core.request.host;

import android.content.SharedPreferences;

import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

class RequestIpProcessor extends AbsNetProcessor{

	private SharedPreferences mPreferences;

	RequestIpProcessor() {
		mPreferences = Utils.getSp();
	}

	@Override
	protected AbsNetTask createNetTask() {
		return new RequestIpTask();
	}

	/**
	 * Expects a "mapping" object and a numeric "interval". A missing field throws JSONException,
	 * which is caught, so nothing is stored or loaded.
	 */
	@Override
	public void onDataReceived(HttpResult result) throws Exception {
		try {
			JSONObject json = new JSONObject(result.getString());
			String hostKey = json.getJSONObject("mapping").toString();
			// The response interval is in seconds and is stored in milliseconds, so 3600 becomes
			// 3600000.
			long interval = json.getLong("interval") * 1000;
			// Preferences are written before the mapping is loaded, and commit writes
			// synchronously, so the next process call sees the new time and interval.
			mPreferences.edit()
					.putString(RequestIpManager.HOST_KEY, hostKey)
					.putLong(RequestIpManager.HOST_INTERVAL, interval)
					.putLong(RequestIpManager.HOST_LAST_REQUEST,
							System.currentTimeMillis()).commit();
			RequestIpManager.getInstance().setHostData(hostKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorReceived(String errorString, int errorCode) {
		LogUtils.e("----- onErrorReceived -----");
		LogUtils.e("----- eroCode : " + errorCode);
		LogUtils.e("----- eroMsg : " + errorString);
	}

	@Override
	public void onNetworkError() {
		LogUtils.e("----- onNetworkError -----");
	}
	/**
	 * Falls back to the one-day default when no interval has been stored.
	 */
	@Override
	public void process() {
		long interval = mPreferences.getLong(RequestIpManager.HOST_INTERVAL,
				RequestIpManager.HOST_DEFAULT_INTERVAL);
		// Gets the preference key of the last-request time, not the time itself. When it returns
		// false the cached mapping is reused with no network call. A null cached string is ignored
		// by setHostData.
		if (!Utils.checkIntervalTime(RequestIpManager.HOST_LAST_REQUEST,
				interval, 0)) {
			String hostkey = mPreferences.getString(RequestIpManager.HOST_KEY,
					null);
			RequestIpManager.getInstance().setHostData(hostkey);
		}else{
			super.process();
		}
	}
}
