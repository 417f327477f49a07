/*
 * Starts and stops SecurityScanService for a scan and passes the caller's ScanCallback to it as a
 * binder. startScan wraps the callback in a ScanListenerWrapper, puts that binder into the extras
 * of the service intent and starts the service. stopScan stops the same service and clears the
 * wrapper's listener.
 */
package cn.dradaria.wear.model.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import cn.dradaria.wear.contract.scan.ScanCallback;
import cn.dradaria.wear.service.ScanListenerWrapper;
import cn.dradaria.wear.service.SecurityScanService;
import cn.dradaria.wear.utils.NeoStoreLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScanLauncher {
	private static final String TAG = "cn.dradaria.wear.model.scan.e";

	private Context context;
	private Intent serviceIntent;
	/**
	 * Holds the latest wrapper; each startScan replaces it, so stopScan clears only the most
	 * recent one.
	 */
	private ScanListenerWrapper listenerProxy;

	public ScanLauncher(Context context) {
		this.context = context;
	}

	private Intent getServiceIntent() {
		// Created once and reused, so stopService targets the same component that startScan
		// started.
		if (serviceIntent == null)
			serviceIntent = new Intent(context, SecurityScanService.class);
		return serviceIntent;
	}
	
	public void stopScan() {
        context.stopService(getServiceIntent());
        // If startScan never ran, this only stops the service because there is no proxy to clear.
        if(listenerProxy != null)
        listenerProxy.clearListener();
    }

	public void startScan(ScanCallback callback) {
		NeoStoreLog.verboseWithTag(TAG, "startScan()");
		listenerProxy = new ScanListenerWrapper(callback);
		if (listenerProxy != null) {
			NeoStoreLog.verboseWithTag(TAG, "startScan() mScanListenerProxy != null");
			getServiceIntent();
			Bundle mBundle = new Bundle();
			// From API 18 Bundle.putBinder is public; older releases call the putIBinder method by
			// reflection. Any reflection failure is printed, which leaves the bundle without the
			// binder while the service still starts.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				mBundle.putBinder("scanListenerProxy", listenerProxy);
			} else {
				NeoStoreLog.verboseWithTag(TAG, "startApkDown sdk<18");
				Class<?> bundle;
				try {
					bundle = Class.forName("android.os.Bundle");
					Method mtd;
					mtd = bundle.getMethod("putIBinder", String.class,
							IBinder.class);
					mtd.invoke(mBundle, "scanListenerProxy", listenerProxy);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			// putExtras merges into the reused intent, so each start overwrites the same key.
			serviceIntent.putExtras(mBundle);
			context.startService(serviceIntent);
		}
	}
}
