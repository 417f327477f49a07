/*
 * Serves multi-SIM details and eSIM profile downloads to a single client app by relaying requests
 * to a connected device through SyncManager. Binding sends "BIND" and returns a gatekeeper binder.
 * The client then asks that binder for its package binder, which is handed out only when the
 * caller's uid owns the one hard-coded package. After the client registers one callback,
 * getAttachedDeviceMultiSimInfo either answers at once or sends a request whose reply comes back
 * as event 11 from EventCenter. parseSimMessage turns that JSON reply into a cached
 * MultiSimDeviceInfo, which later queries return directly.
 */
package com.cmcc.server;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.EventListener;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.LogUtils;

import com.cmcc.server.model.MultiSimDeviceInfo;
import com.cmcc.server.model.OpenMultiSimCallback;
import com.cmcc.server.model.SimInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bound service that gives one client package multi-SIM info and eSIM profile download. Requests
 * are relayed with SyncManager.
 */
public class ICMCCRemoteService extends Service {
    private static final String TAG = "ICMCCRemoteService";

    /**
     * Gatekeeper binder. Both the package name and the caller's uid must match, and any other
     * request yields null.
     */
    private IBinder packageBinder = new IServiceBinder.Stub() {
        @Override
        public IBinder getBinderForPackage(String package_name) throws RemoteException {
            LogUtils.info(TAG, "bind package name ： " + package_name);
            // The name test ignores case, but isCallingPackage compares exactly, so only the exact
            // spelling passes both checks.
            if ("com.cmic.heduohao".equalsIgnoreCase(package_name)
                    && isCallingPackage("com.cmic.heduohao", Binder.getCallingUid())) {
                return multiSimBinder;
            }
            return null;
        }
    };
    /**
     * Multi-SIM operations. Each method works on the service's single callback field and its
     * cached deviceInfo field.
     */
    private IBinder multiSimBinder = new IOpenMultiSim.Stub() {
        @Override
        public void getAttachedDeviceMultiSimInfo() throws RemoteException {
            LogUtils.info(TAG, "getAttachedDeviceMultiSimInfo()， multiSimDeviceInfo ： " + deviceInfo);
            // Without a registered callback the call does nothing, and it does not send the device
            // request either.
            if (callback != null) {
                // state 3: socket connected
                if (3 != SocketUtils.getState()) {
                    LogUtils.info(TAG, "getAttachedDeviceMultiSimInfo()， socket not connected.");
                    // This local variable shadows the field, so the cached info is left untouched
                    // and the reply carries result code -2.
                    MultiSimDeviceInfo deviceInfo = new MultiSimDeviceInfo();
                    deviceInfo.setDeviceType(2);
                    deviceInfo.setResultCode(-2);
                    deviceInfo.setProductName("acme");
                    callback.onDeviceInfo(deviceInfo);
                } else {
                    // Nothing is cached yet, so the device is asked for its info. The answer
                    // reaches the callback later from parseSimMessage, when event 11 brings the
                    // reply.
                    if (deviceInfo == null) {
                        SyncManager.getInstance().sendSimple("BFBF");
                    } else {
                        callback.onDeviceInfo(deviceInfo);
                    }
                }
            }
        }

        @Override
        public void registerCallback(OpenMultiSimCallback callback) throws RemoteException {
            LogUtils.info(TAG, "registerCallback()");
            // Replaces any earlier callback, so only one client callback is held at a time.
            ICMCCRemoteService.this.callback = callback;
        }

        @Override
        public void downloadEsimProfile(String esimActivationCode) throws RemoteException {
            LogUtils.info(TAG, "downloadEsimProfile() activationCode"+esimActivationCode);
            if (SystemUtils.isNotBlank(esimActivationCode)) {
                String lpa = esimActivationCode.substring(0, 4);
                // The prefix check ignores case, so "lpa:" is accepted as well.
                if (SystemUtils.isNotBlank(lpa) && lpa.toUpperCase().equals("LPA:")) {
                    // The frame is "BF20", then the code's length in uppercase hex, then the code
                    // as hex from SystemUtils.stringToHex. For example, a 26-character code gives
                    // a frame starting "BF201A".
                    String message = "BF20"+Integer.toHexString(esimActivationCode.length()).toUpperCase()+SystemUtils.stringToHex(esimActivationCode).toUpperCase();
                    LogUtils.info(TAG, "message = " + message);
                    SyncManager.getInstance().sendSimple(message);
                    return;
                }
            }
            LogUtils.info(TAG, "send BF200108 to watch");
            // Sent for a blank code or for a code without the LPA: prefix.
            SyncManager.getInstance().sendSimple("BF200108");
        }

        @Override
        public void unRegisterCallback(OpenMultiSimCallback callback) throws RemoteException {
            LogUtils.info(TAG, "unRegisterCallback()");
            // Clears the stored callback whatever argument is passed.
            ICMCCRemoteService.this.callback = null;
        }
    };

    /**
     * Handles event 11 only, and the work is re-posted through FitAppApplication.post. Messages
     * without "imei" are ignored.
     */
    private EventListener eventListener = (id, args) -> FitAppApplication.post(() -> {

        if (id == 11) {
            String messageRead = (String) args[0];
            if (messageRead != null) {
                if (messageRead.contains("imei")) {
                    parseSimMessage(messageRead);
                }
            }
        }
    });
    private MultiSimDeviceInfo deviceInfo;
    private OpenMultiSimCallback callback;

    /**
     * getPackagesForUid can list several packages for a shared uid. It returns null for an unknown
     * uid, which counts as no match.
     */
    private boolean isCallingPackage(String packageName, int callingUid) {
        String[] packages = getPackageManager().getPackagesForUid(callingUid);
        if (packages == null) {
            return false;
        }
        for (String pkg : packages) {
            if (packageName.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    private void parseSimMessage(String messageRead) {
        LogUtils.debug(TAG, "messageRead " + messageRead);
        // Every reply replaces the cache with a fresh object carrying result code 1, before the
        // JSON is read.
        deviceInfo = new MultiSimDeviceInfo();
        deviceInfo.setDeviceType(2);
        deviceInfo.setResultCode(1);
        deviceInfo.setProductName("acme");
        try {
            JSONObject jsonObject = new JSONObject(messageRead);
            String eid = jsonObject.optString("eid");
            deviceInfo.setEid(eid);
            String imei = jsonObject.optString("imei");
            deviceInfo.setDeviceImei(imei);
            // getJSONArray throws when "profile" is missing, so the catch below skips the
            // callback. The optString fields fall back to an empty string instead of throwing.
            JSONArray array = jsonObject.getJSONArray("profile");
            List<SimInfo> simInfoList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String iccid = item.optString("iccid");
                String imsi = item.optString("imsi");
                String state = item.optString("state");
                SimInfo simInfo = new SimInfo();
                simInfo.setIccid(iccid);
                simInfo.setImsi(imsi);
                // Enabled for "1" or any casing of "true". A state of "0", "false" or a missing
                // state gives false.
                simInfo.setEnabled("1".equals(state) || Boolean.parseBoolean(state));
                simInfoList.add(simInfo);
            }
            deviceInfo.setSimInfoList(simInfoList);
            if (callback != null) {
                callback.onDeviceInfo(deviceInfo);
                LogUtils.info(TAG, "multiSimDeviceInfo" + deviceInfo.toString());
            }
        } catch (Exception e) {
            LogUtils.info(TAG, "Exception:" + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Tells the device that a client has bound, before the gatekeeper binder is returned.
        SyncManager.getInstance().sendSimple("BIND");
        return packageBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be registered before any device reply arrives, and onDestroy removes it.
        EventCenter.addListenerForEvent(eventListener, 11);
    }

    @Override
    public void onDestroy() {
        EventCenter.removeListener(eventListener);
        super.onDestroy();
    }
}
