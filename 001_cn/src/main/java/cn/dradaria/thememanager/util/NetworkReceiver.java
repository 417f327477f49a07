/*
 * Tracks connectivity changes through one broadcast receiver registered on the application context
 * and resumes downloads to match. After the first broadcast, a switch to wifi resumes downloads
 * that failed on network errors, plus all downloads when the previous type was mobile. A switch to
 * mobile resumes the failed ones only when the mobile download preference is on. Every later
 * connectivity broadcast is passed to the registered listeners, and networkType keeps the last
 * seen type for getNetworkType.
 */
package cn.dradaria.thememanager.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.download.DownloadComponent;

import java.util.ArrayList;
import java.util.List;

public class NetworkReceiver {

	private static NetworkReceiver instance;
	/**
	 * Created on the first addListener; duplicates are kept, so a listener added twice is notified
	 * twice.
	 */
	private List<NetworkChangeListener> listeners;
	// 0: no network, 1: mobile, 2: wifi
	private int networkType;
	private static final String TAG = "ad";
	// the first broadcast after registering is skipped
	private static boolean ignoreNextEvent = true;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent data) {
			ThemeLog.info(TAG, data.getAction() + " net work receive");
			// Registering for CONNECTIVITY_ACTION delivers the current state at once as a sticky
			// broadcast. The flag is static and never reset, so only the first broadcast after the
			// first register call just records the network type.
			if (ignoreNextEvent){
				ignoreNextEvent = false;
				if (NetworkUtils.isWifiConnected(ThemeApplication.getApplication())) {
					networkType = 2;
				} else if (NetworkUtils.isMobileNetwork(ThemeApplication.getApplication())) {
					networkType = 1;
				}
				return;
			}
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(data.getAction())) {
				if (NetworkUtils.isWifiConnected(ThemeApplication.getApplication())) {
					// Checked before networkType is overwritten, so it sees the type from the
					// previous broadcast.
					if (networkType == 1) {
						ThemeLog.info(TAG, "net work receive net from mobile to wifi");
						DownloadComponent.getInstance(ThemeApplication
								.getApplication()).resumeAllDownloads();
					}
					networkType = 2;
					ThemeLog.info(TAG, data.getAction() + " net work receive wifi");
					DownloadComponent.getInstance(ThemeApplication
							.getApplication()).resumeNetworkErrorDownloads();
				} else if (NetworkUtils.isMobileNetwork(ThemeApplication.getApplication())) {
					networkType = 1;
					ThemeLog.info(TAG, data.getAction() + " net work receive mobile");
					if (isMobileDownloadAllowed()) {
						ThemeLog.info(TAG, "allowMobileDownload net work mobile");
						DownloadComponent.getInstance(ThemeApplication
								.getApplication()).resumeNetworkErrorDownloads();
					}
				} else {
					networkType = 0;
					ThemeLog.verbose(TAG, "net work receive mobile null");
				}
				// Listeners hear of every connectivity change, including loss of network, after
				// the downloads have been resumed.
				notifyListeners(context, data);
			}
		}

	};

	public static NetworkReceiver getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized (NetworkReceiver.class) {
			if (instance == null) {
				instance = new NetworkReceiver();
			}
		}
		return instance;
	}

	private void notifyListeners(Context context, Intent data) {
		if (listeners != null) {
			for (NetworkChangeListener listener : listeners) {
				listener.onNetworkChanged(context, data);
			}
		}
	}

	public void addListener(NetworkChangeListener listener) {

		if (listener == null) {
			return;
		}
		if (listeners == null) {
			listeners = new ArrayList<>();
		}
		listeners.add(listener);
	}

	/**
	 * Must be called before any change is seen; until then networkType stays 0.
	 */
	public void register() {
		ThemeLog.verbose(TAG, "register net work receive");
		ThemeApplication.getApplication().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void removeListener(NetworkChangeListener listener) {
		if (listener == null) {
			return;
		}
		if (listeners == null) {
			return;
		}
		// Removes one occurrence only.
		listeners.remove(listener);
	}

	public interface NetworkChangeListener {
		void onNetworkChanged(Context content, Intent data);
	}

	/**
	 * Reads the mobile download preference, which is off when never set.
	 */
	public boolean isMobileDownloadAllowed() {
		return ThemePreferences.getInstance().getBoolean(
				"mobile_download_on_off", false);
	}

	/**
	 * Can lag behind the real state, since it changes only when a broadcast arrives.
	 */
	public int getNetworkType() {
		return networkType;
	}

}
