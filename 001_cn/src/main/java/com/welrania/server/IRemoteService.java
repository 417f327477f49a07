/*
 * Bound service that bridges a client app and device data arriving through SyncManager and
 * EventCenter. onBind returns a ServiceBinder whose getService hands out the OpenEUICC binder for
 * one accepted name; the client registers an OpenMultiSimCallback, then sync and
 * sendActivationCode send command strings through SyncManager. Replies arrive as event 11 carrying
 * a JSON string, which handleMessage parses into a cached MultiSimDeviceInfo and pushes to the
 * callback. The callback and cached info are shared between the Binder methods and the handler
 * posted through FitAppApplication.post.
 */
package com.welrania.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.EventListener;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;

import com.cmcc.server.model.MultiSimDeviceInfo;
import com.cmcc.server.model.SimInfo;
import com.cmcc.server.model.OpenMultiSimCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IRemoteService extends Service {

    /**
     * Set by the first onBind, so the initial request is sent once per service instance.
     */
    private boolean initialized = false;
    private OpenMultiSimCallback callback;
    private MultiSimDeviceInfo deviceInfo;


    /**
     * Entry binder returned from onBind; any name other than the single accepted one returns null,
     * which the caller receives as a null binder.
     */
    private IBinder serviceBinder = new ServiceBinder.Stub() {
        @Override
        public IBinder getService(String serviceName) throws RemoteException {
            if ("com.sinovatech.unicom.ui".equals(serviceName)) {
                return openEuiccBinder;
            }
            return null;
        }
    };

    private EventListener messageListener = new EventListener() {
        @Override
        public void onEvent(int event, Object... args) {
            // Handling is deferred through FitAppApplication.post; only event 11 whose first
            // argument is a String containing "imei" reaches handleMessage.
            FitAppApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (event == 11) {
                        String message = (String) args[0];
                        if (message!=null && message.contains("imei")) handleMessage(message);
                    }
                }
            });
        }
    };




    private IBinder openEuiccBinder = new OpenEUICC.Stub() {
        @Override
        public void sync() throws RemoteException {
            // With no registered callback nothing happens. With cached info it is delivered at
            // once; otherwise the same request as init is sent again, and the answer arrives later
            // through handleMessage.
            if (callback!=null) {
                if (deviceInfo!=null) {
                    callback.onDeviceInfo(deviceInfo);
                } else {
                    // 去获取手机数据
                    String code  = "BFBF";
                    SyncManager.getInstance().sendSimple(code);
                }
            }
        }

        @Override
        public void registerCallback(OpenMultiSimCallback callback) throws RemoteException {
            // Only one callback is held; a new registration replaces the previous one.
            IRemoteService.this.callback = callback;
        }

        @Override
        public void unregisterCallback(OpenMultiSimCallback callback) throws RemoteException {
            // Clears the stored callback whatever argument is passed.
            IRemoteService.this.callback = null;
        }

        @Override
        public void sendActivationCode(String activationCode) throws RemoteException {
            LogUtils.info("activationCode", activationCode);
            if (activationCode == null) return;
            // The length is the character count in hex without padding, so a 3-character code
            // gives "3" and a 16-character code gives "10"; the command is "BF20", then that
            // length, then the upper-cased output of SystemUtils.stringToHex.
            String len = Integer.toHexString(activationCode.length());
            String str = SystemUtils.stringToHex(activationCode);
            String code = "BF20"+len.toUpperCase() + str.toUpperCase();
            SyncManager.getInstance().sendSimple(code);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Both branches return the same binder; only the first bind triggers init.
        if (initialized) return serviceBinder;
        init();
        return serviceBinder;
    }


    private void init() {
        LogUtils.debug("IRemoteService", "init");
        initialized = true;
        // 获取eid, iccid, imsi ,imei
        String code  = "BFBF";
        SyncManager.getInstance().sendSimple(code);
    }


    private void handleMessage(String message) {
        LogUtils.debug("IRemoteService", "messageRead " + message);
        // Each message replaces the cached object; device type 2, result code 1 and the product
        // name are fixed values, not taken from the JSON.
        deviceInfo = new MultiSimDeviceInfo();
        deviceInfo.setDeviceType(2);
        deviceInfo.setResultCode(1); // 固定
        deviceInfo.setProductName("example_test");
        try {
            // optString yields "" for missing keys, but getJSONArray throws if "profile" is absent
            // or not an array; the catch below then leaves deviceInfo holding the fields set so
            // far with no SIM list, and the callback is not called.
            JSONObject jsonObject = new JSONObject(message);

            String deviceImei = jsonObject.optString("imei");
            String eid = jsonObject.optString("eid");
            deviceInfo.setEid(eid);

            deviceInfo.setDeviceImei(deviceImei);
            JSONArray profileJsonArray = jsonObject.getJSONArray("profile");
            List<SimInfo> odlList = new ArrayList<>();
            for (int i = 0; i < profileJsonArray.length(); i++) {
                JSONObject itemJSONObject = profileJsonArray.getJSONObject(i);
                String iccid = itemJSONObject.optString("iccid");
                String imsi = itemJSONObject.optString("imsi");

                // Only ICCID and IMSI are copied, so enabled stays at its default false for every
                // entry.
                SimInfo simInfo = new SimInfo();
                simInfo.setIccid(iccid);//设置ICCID
                simInfo.setImsi(imsi);//设置IMSI
                odlList.add(simInfo);
            }
            deviceInfo.setSimInfoList(odlList);
            // A RemoteException from the callback is caught by the handler below as well.
            if (callback!=null) callback.onDeviceInfo(deviceInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The listener is registered for event 11 only while the service exists; onDestroy removes
        // it.
        EventCenter.addListenerForEvent(messageListener, 11);
    }

    @Override
    public void onDestroy() {
        EventCenter.removeListener(messageListener);
        super.onDestroy();
    }
}
