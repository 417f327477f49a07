package cn.dradaria.fitapp.cloud.account;

import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.base.BoundDeviceRequest;
import cn.dradaria.fitapp.cloud.base.BoundInfoRequest;
import cn.dradaria.fitapp.cloud.base.UnboundDeviceRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model.BoundTypeData;
import cn.dradaria.fitapp.cloud.model.DeviceInfo;
import cn.dradaria.fitapp.cloud.task.BindDeviceTask;
import cn.dradaria.fitapp.cloud.task.DeviceDetailTask;
import cn.dradaria.fitapp.cloud.task.UnbindDeviceTask;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.ThreadPoolUtil;

/**
 * Static entry points that build cloud account requests for the bonded watch and hand each to
 * ThreadPoolUtil.execute. The methods return void, so the server's answer reaches the caller only
 * through the callback.
 */
public class DeviceManager {

    /**
     * bind the connected watch to the cloud account
     * 
     * @param boundType the bound type
     * @param resultCallback the callback of the async server request
     */
    public static void bindDevice(int boundType, ResultCallback resultCallback) {
        LogUtils.debug("DeviceMgr", "boundDevice");
        BoundDeviceRequest request = new BoundDeviceRequest();

        DeviceInfo deviceInfo = new DeviceInfo();
        BoundTypeData boundTypeData = new BoundTypeData();

        SyncManager syncManager = SyncManager.getInstance();

        // The bonded address is sent as the device id. Bind and unbind both read it at call time,
        // so they name the same watch while the bond is unchanged.
        String macAddr = SocketUtils.getBondedAddress();
        deviceInfo.setDevice_id(macAddr);
        // A null or empty serial or model is replaced by "0", so neither field is sent empty. The
        // software version gets no such fallback.
        deviceInfo.setSn(TextUtils.isEmpty(syncManager.getSn()) ? "0" : syncManager.getSn());
        deviceInfo.setModel(TextUtils.isEmpty(syncManager.getModel()) ? "0" : syncManager.getModel());
        deviceInfo.setSoft_version(syncManager.getVersion());
        deviceInfo.setVendor("nubia");

        boundTypeData.setWatch_device(deviceInfo);
        boundTypeData.setBound_type(boundType);

        request.setData(boundTypeData);

        ThreadPoolUtil.execute(new BindDeviceTask(request, resultCallback));
    }

    /**
     * unbind the connected watch from the cloud account
     * 
     * @param callback the callback of the async server request
     */
    public static void unbindDevice(ResultCallback callback) {
        LogUtils.debug("DeviceMgr", "unBoundDevice");
        UnboundDeviceRequest unbindDeviceRequest = new UnboundDeviceRequest();
        String macAddr = SocketUtils.getBondedAddress();
        unbindDeviceRequest.setDeviceId(macAddr);
        ThreadPoolUtil.execute(new UnbindDeviceTask(unbindDeviceRequest, callback));
    }

    /**
     * query the bound status from the cloud
     * 
     * @param callback the callback of the async server request
     */
    public static void getBoundInfo(ResultCallback callback) {
        LogUtils.debug("DeviceMgr", "getDeviceBoundInfo");
        // The request has no fields, so this query sends no client-side parameters.
        BoundInfoRequest request = new BoundInfoRequest();
        ThreadPoolUtil.execute(new DeviceDetailTask(request, callback));
    }

}
