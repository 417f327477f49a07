/*
 * Keeps one shared map from host name to a list of IP strings, filled from a JSON object whose
 * keys are hosts and whose values are arrays of strings. requestIp starts a RequestIpProcessor,
 * which either replays the cached mapping or fetches a new one, and in both cases passes the JSON
 * text to setHostData. getIpList then reads the map, which has no synchronization of its own.
 */
package com.zendalia.ssp.base.core.request.host;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestIpManager {

	private static RequestIpManager mInstance;
	static final String HOST_KEY = "host_key";
	static final String HOST_LAST_REQUEST = "host_last_request";
	static final String HOST_INTERVAL = "host_interval";
	/**
	 * 1000 * 60 * 60 * 24 is one day in milliseconds, used when no interval has been stored yet.
	 */
	static final long HOST_DEFAULT_INTERVAL = 1000 * 60 * 60 * 24; // 86400000;

	/**
	 * host对应的IP地址
	 */
	private Map<String, ArrayList<String>> mHostMap;

	private RequestIpManager() {
		mHostMap = new HashMap<String, ArrayList<String>>();
	}

	public static synchronized RequestIpManager getInstance() {
		if (mInstance == null) {
			mInstance = new RequestIpManager();
		}
		return mInstance;
	}

	/**
	 * Returns null for a host that no mapping has listed.
	 */
	public ArrayList<String> getIpList(final String host) {
		return mHostMap.get(host);
	}

	public void requestIp() {
		RequestIpProcessor processor = new RequestIpProcessor();
		processor.process();
	}

	/**
	 * Null or empty input leaves the map unchanged. Each key replaces its earlier list, and hosts
	 * missing from new data keep their old lists. On malformed JSON, entries put before the bad
	 * one stay. For example, {"h":["x","y"]} maps h to a two-element list.
	 */
	void setHostData(String data) {
		if (TextUtils.isEmpty(data)) {
			return;
		}

		JSONObject json;
		try {
			json = new JSONObject(data);
			Iterator<?> itKeys = json.keys();
			while (itKeys.hasNext()) {
				ArrayList<String> ips = new ArrayList<String>();
				String url = (String) itKeys.next();
				JSONArray itValues = json.getJSONArray(url);
				for(int i=0;i<itValues.length();i++){
					ips.add(itValues.getString(i));
				}
				mHostMap.put(url, ips);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
