/*
 * Runs a security scan for a remote client and reports back over a binder. onStartCommand reads
 * the client's ScanListener binder from the intent extras. A background thread then creates the
 * scanners named in the ScannerList preference and wires scanListener to them, which forwards each
 * progress, package, result and error event to the remote listener. With no scanner configured,
 * the client at once gets full progress and an empty result, and onDestroy stops any running
 * scanner.
 */
package cn.dradaria.wear.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.dradaria.wear.contract.scan.ScanCallback;
import cn.dradaria.wear.contract.scan.ScanController;
import cn.dradaria.wear.model.scan.NBScanResult;
import cn.dradaria.wear.model.scan.VirusScanner;
import cn.dradaria.wear.utils.thread.BackgroundThread;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SecurityScanService extends Service {

    private ScanController scanner;

    private ScanListener listener;

    private static final String className = "cn.dradaria.wear.service.SecurityScanService";

    /**
     * Each forward catches any exception, so a failed call to the listener does not interrupt the
     * scan callbacks.
     */
    private ScanCallback scanListener = new ScanCallback() {

        @Override
        public void onScanProgress(double progress) {
            try {
                listener.onProgress(progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onScanDevice(String packageName) {
            try {
                listener.onScanStart(packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onScanFinished(List<NBScanResult> homeKeyWifiApInfos) {
            try {
                listener.onResult(homeKeyWifiApInfos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onScanError(String error) {
            try {
                listener.onError(error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (scanner != null) {
            scanner.stopScan();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Bundle.getBinder exists from API 18; older releases reach getIBinder through
            // reflection. Any reflection failure leaves listener as it was.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                listener = ScanListener.ScanListenerStub.asInterface(
                        bundle.getBinder("scanListenerProxy"));
            } else {
                // Below API 18 the binder is read through reflection
                try {
                    Class<?> bundleClass = Class.forName("android.os.Bundle");
                    Method func = bundleClass.getMethod("getIBinder", String.class);
                    IBinder binder = (IBinder) func.invoke(bundle,
                            "scanListenerProxy");
                    listener = ScanListener.ScanListenerStub.asInterface(binder);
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
        }

        super.onStartCommand(intent, flags, startId);

        // With no listener there is nobody to report to, so no scan starts, though the service
        // stays sticky.
        if(listener == null) {
            return START_STICKY;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // ScannerList is a comma-separated preference. Only entries equal to the one name
                // checked below create a VirusScanner, and each such entry replaces the previous
                // scanner.
                String scanners = getSharedPreferences("preference",
                        MODE_PRIVATE).getString("ScannerList", "");
                if (!TextUtils.isEmpty(scanners)) {
                    String[] scanner_arr = scanners.split(",");
                    if (scanner_arr != null && scanner_arr.length > 0) {
                        for (String scan_item : scanner_arr) {
                            if (TextUtils.equals(scan_item, "ali")) {
                                scanner = new VirusScanner(SecurityScanService.this);
                                scanner.setScanCallback(scanListener);
                                scanner.startScan();
                            }
                        }
                    }
                }
                // A scanner left from an earlier start also passes this check, and then only has
                // the callback reattached.
                if (scanner != null) {
                    scanner.setScanCallback(scanListener);
                } else {
                    // Progress 1.0 and an empty list tell the client that the scan finished with
                    // nothing to report.
                    try {
                        listener.onProgress(1.0);
                        listener.onResult(new ArrayList<NBScanResult>());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        new BackgroundThread(runnable).start();
        return Service.START_STICKY;
    }


}
