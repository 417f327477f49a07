/*
 * Keeps one process-wide wrapper around the default BluetoothAdapter. Building it registers a
 * broadcast receiver that watches adapter state and clears the shared offSignal event when
 * Bluetooth turns off. pair() turns an address into a device and registers bondReceiver for
 * pairing and bond-state broadcasts. Only then does it start bonding, so the callback hears the
 * result. That receiver removes itself once a bond completes. The remaining methods switch the
 * adapter on, restart discovery, cancel a bond and list bonded devices.
 */
package cn.dradaria.fitapp.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothHelper {
    /**
     * Created lazily by getInstance; releaseInstance sets it back to null, so the next getInstance
     * builds a fresh helper and registers a new state receiver.
     */
    public static BluetoothHelper instance;

    private Context context;
    /**
     * Static, so it is shared by every helper instance and outlives releaseInstance.
     */
    private static SingleLiveEvent<Void> offSignal = new SingleLiveEvent<>();

    private PairingCallback pairingCallback;

    public interface PairingCallback{
        void onBonded(BluetoothDevice device);
    }

    private BluetoothAdapter adapter;

    private BluetoothDevice pendingDevice = null;

    /**
     * Registered by pair(). It unregisters itself only on a BOND_BONDED change while the adapter
     * lists at least one bonded device; every other case just logs or returns.
     */
    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            String state;
            switch (action){
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    // The device comes from the broadcast and is not compared with pendingDevice,
                    // so a bond change on any device takes these branches.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    switch (device.getBondState()){
                        case BluetoothDevice.BOND_BONDING:
                            state = "BOND_BONDING";
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            // If the bonded list is empty, the callback is skipped and the
                            // receiver stays registered for later broadcasts.
                            if(getBondedDevices().size()>0){
                                if(pairingCallback!=null){
                                    pairingCallback.onBonded(device);
                                }
                                BluetoothHelper.this.context.unregisterReceiver(bondReceiver);
                            }
                            // Returning here skips the debug log at the end, which only the
                            // bonding, none and pairing-request states reach.
                            return;
                        case BluetoothDevice.BOND_NONE:
                            state = "BOND_NONE";
                            break;
                        default:
                            return;
                    }
                    break;
                case BluetoothDevice.ACTION_PAIRING_REQUEST:
                    state = "PAIRING";
                    break;
                default:
                    return;
            }
            LogUtils.debug("BlueToothUtils",state);
        }
    };



    private BroadcastReceiver stateReceiver;

    //单例模式
    private BluetoothHelper(){
        // Registrations go through the application context; setContext replaces it for later
        // register and unregister calls.
        context = FitAppApplication.getInstance();
        // getDefaultAdapter returns null on hardware without Bluetooth, and the adapter calls
        // below then throw NullPointerException.
        adapter = BluetoothAdapter.getDefaultAdapter();
        registerStateReceiver();
    }

    public static BluetoothHelper getInstance(){
        if(instance == null){
            // The second null check inside the class lock stops two threads that both saw null
            // from building two helpers.
            synchronized (BluetoothHelper.class){
                if(instance == null){
                    instance = new BluetoothHelper();
                }
            }
        }
        return instance;
    }

    private void showToast(String msg) {
        SystemUtils.showToast(msg);
    }

    /**
     * 释放单例对象。释放内部引用对象
     */
    public static void releaseInstance() {
        if(instance != null) {
            instance.unregisterStateReceiver();
            instance = null;
        }
    }

    /**
     * 注册 系统广播，监听蓝牙状态的改变
     */
    private synchronized void registerStateReceiver() {
        if(context != null) {
            stateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The literal strings equal BluetoothAdapter.EXTRA_STATE and
                    // ACTION_STATE_CHANGED. A missing extra yields Integer.MIN_VALUE, which never
                    // matches STATE_OFF, so that broadcast is ignored; turning on and intermediate
                    // states are ignored too.
                    int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0x80000000);
                    if(state == BluetoothAdapter.STATE_OFF) {
                        offSignal.clear();
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
            // A failed registration is only printed. stateReceiver stays set, and a later
            // unregister attempt is absorbed by that method's own catch.
            try {
                context.registerReceiver(stateReceiver, intentFilter);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Starts bonding through reflection and reports nothing back: failures are printed, and
     * success shows up only as bond-state broadcasts to bondReceiver.
     */
    public void createBond(BluetoothDevice device) {
        try {
            Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
            createBondMethod.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void pair(String address,PairingCallback callback){
        // A null or empty address is logged and ignored, and the callback is not stored.
        if (address != null && !TextUtils.isEmpty(address)) {
            pairingCallback = callback;
            // getRemoteDevice throws IllegalArgumentException for a malformed address, before any
            // receiver is registered.
            pendingDevice = BluetoothHelper.getInstance().getAdapter().getRemoteDevice(address);
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            // Registering before createBond means the first BOND_BONDING broadcast can't arrive
            // ahead of the receiver.
            context.registerReceiver(bondReceiver, filter);
            createBond(pendingDevice);

        } else {
            LogUtils.error("BlueToothUtils", "get a empty address");

        }
    }

    public boolean cancelBond(BluetoothDevice btDevice) {
        //调用反射取消配对
        Boolean result = null;
        try {
            // Yields false when the reflected call gives null or fails with one of the three
            // caught exceptions; other runtime exceptions propagate to the caller.
            result = (Boolean) btDevice.getClass().getMethod("cancelBondProcess").invoke(btDevice);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return result != null && result;
    }

    /**
     * 解注册 系统蓝牙状态改变广播
     */
    public synchronized void unregisterStateReceiver() {
        // Does nothing when registration never ran or the context is null.
        if(stateReceiver != null && context != null) {
            try {
                context.unregisterReceiver(stateReceiver);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 获取蓝牙 被关闭的 事件 ,用户订阅
     */
    public SingleLiveEvent<Void> getOffSignal() {
        return offSignal;
    }

    /**
     * @return 返回 蓝牙适配器
     */
    public BluetoothAdapter getAdapter() {
        return adapter;
    }

    /**
     * @return 返回 蓝牙是否启用
     */
    public boolean isEnabled() {
        if(adapter.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 开始搜索蓝牙设备
     */
    public void startScan() {
        // An ongoing discovery is cancelled first so a new scan always restarts; the result of
        // startDiscovery is not checked.
        if(adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        adapter.startDiscovery();
        LogUtils.error("BlueToothUtils", "正在搜索...");
    }

    /**
     * @return 返回 以实现绑定设备的 集合
     */
    public List<BluetoothDevice> getBondedDevices() {
        // Copies the adapter's bonded set into a new list and logs each name; an empty set gives
        // an empty list.
        List<BluetoothDevice> devices = new ArrayList<>();
        Set<BluetoothDevice> devs = adapter.getBondedDevices();
        if(devs.size() > 0) {
            for(BluetoothDevice dev : devs) {
                devices.add(dev);
                LogUtils.error("BlueToothUtils", "BondedDevice:" + dev.getName());
            }
        }
        return devices;
    }

    /**
     * 打开蓝牙
     */
    public void enableWithTip() {
        String msg;
        if(!adapter.isEnabled()) {
            // enable() only requests the switch and returns before the adapter is on, so the toast
            // reflects the request rather than the final state.
            adapter.enable();
            msg = FitAppApplication.getInstance().getString(R.string.nubia_open_bluetooth_tip);
        } else {
            msg = FitAppApplication.getInstance().getString(R.string.nubia_has_open_bluetooth_tip);
        }
        showToast(msg);
    }
    /**
     * 打开蓝牙
     */
    public void enableSilently() {
        // Same check as enableWithTip, but the outcome goes to the info log instead of a toast.
        String tip = "";
        if(!adapter.isEnabled()){
            adapter.enable();
            tip = "opened bluetooth";
        }else{
            tip = "bluetooth already opened";
        }
        LogUtils.info("BlueToothUtils", tip);
    }
}
