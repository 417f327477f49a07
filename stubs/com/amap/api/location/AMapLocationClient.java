// Stand-in for the not-served AMap location SDK (com.amap.api.location), a device: the client hands
// back the location that the host's LocationManager reports. Written from the project's callers.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * startLocation looks, on a worker thread, for the newest last-known fix of the host's enabled
 * providers and its address (Geocoder), then tells the listener on the main thread, once per
 * start, unless stopLocation came first. Without a fix the listener gets an error location.
 */
public class AMapLocationClient {
    /** The error code of a location when the host reports no fix or refuses access. */
    private static final int ERROR_NO_FIX = 12;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private volatile int run;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        final int started = ++run;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                final AMapLocation location = locate();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (run == started && listener != null) {
                            listener.onLocationChanged(location);
                        }
                    }
                });
            }
        }, "AMapLocationClient");
        worker.setDaemon(true);
        worker.start();
    }

    public void stopLocation() {
        run++;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            if (manager != null) {
                for (String provider : manager.getProviders(true)) {
                    Location fix = manager.getLastKnownLocation(provider);
                    if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                        newest = fix;
                    }
                }
            }
        } catch (SecurityException e) {
            newest = null;
        }
        if (newest == null) {
            return new AMapLocation(ERROR_NO_FIX);
        }
        return new AMapLocation(newest, address(newest));
    }

    /** The address lines that the host's Geocoder gives, joined; empty when it has none. */
    private String address(Location fix) {
        try {
            List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found == null || found.isEmpty()) {
                return "";
            }
            Address a = found.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                sb.append(a.getAddressLine(i));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
