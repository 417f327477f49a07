/*
 * Connects wear-store broadcasts to the watch connection and the resource-store view model. A
 * local receiver takes WEAR_TRANSFER intents and hands each one to a one-second connect poll. The
 * poll checks hotspot, airplane mode, Bluetooth, Wi-Fi and the share socket state before it
 * releases them. A 2.5-second task timer then drains the queued intents into
 * HomeResourceStoreViewModel calls. Each callback result is converted from AppInfo/DialInfo into
 * WearAppInfo/WearDialInfo and sent back as a WEAR_TRANSFER_RESULT broadcast, while LiveData
 * observers push state changes out as WEAR_EVENT broadcasts. Registration happens in onViewCreated
 * and teardown in onDestroyView, which stops both timers and marks the fragment destroyed so that
 * no more dialogs are built.
 */
package cn.dradaria.fitapp.home.store;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.home.store.model.HomeResourceStoreViewModel;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.update.util.StringUtil;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.fitapp.wifidirect.connection.MediaPathUtils;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.wifidirect.pack.AppInfo;
import cn.dradaria.fitapp.wifidirect.pack.DialInfo;
import cn.dradaria.fitapp.wifidirect.pack.Pack;
import cn.dradaria.wear.ui.main.HomeFragment;
import cn.dradaria.wearstore.WearTransferReceiver.TransferAction;
import cn.dradaria.wearstore.WearTransferReceiver.TransferType;
import cn.dradaria.wearstore.WearTransferReceiver.WearEvent;
import cn.dradaria.wearstore.model.WearAppInfo;
import cn.dradaria.wearstore.model.AppListMessage;
import cn.dradaria.wearstore.model.WearDialInfo;
import cn.dradaria.wearstore.model.DialListMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Every outgoing intent passes through sendWearBroadcast, and every incoming WEAR_TRANSFER intent
 * passes first through the connect poll and then through the task queue.
 */
public class WatchResourceStoreFragment extends HomeFragment {

    private static final String TAG = "WatchResourceStoreFragment";

    /**
     * Recreated on each registerWearReceiver call and removed in unregisterWearReceiver, so the
     * field only holds the latest instance.
     */
    private WearReceiver receiver;

    /**
     * Set in onAttach from the attaching context. It is the lifecycle owner for most observers and
     * the Context for the system checks in the connect poll.
     */
    private HomeActivity homeActivity;
    /**
     * Stays null until registerWearReceiver runs, and until then sendWearBroadcast drops every
     * intent. It is not cleared on unregister, so broadcasts can still be sent after the receiver
     * is removed.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Fetched in onCreateView, so it is null before the view is created; setUserVisibleHint relies
     * on isResumed to avoid touching it too early.
     */
    private HomeResourceStoreViewModel viewModel;

    /**
     * Bounded to 50 intents. put in enqueueTask waits while it is full. The timer thread is the
     * only taker and checks the size first, so its take returns at once.
     */
    private BlockingQueue<Intent> taskQueue = new ArrayBlockingQueue<>(50);

    /**
     * Non-null while the drain timer exists; startTaskTimer creates it and stopTaskTimer cancels
     * and clears it.
     */
    private Timer taskTimer;
    /**
     * Idle ticks allowed before the drain timer stops itself. With 5 and the post-increment test,
     * idle ticks with old counts 0 to 5 pass and the seventh (old count 6 > 5) stops the timer,
     * about 15 s after the first idle tick at the 2.5 s period.
     */
    private final int taskLimit = 5;
    /**
     * Counts ticks that found the queue empty. Only stopTaskTimer resets it, so idle ticks add up
     * over the timer's life rather than having to come in a row.
     */
    private int taskIdleCount = 0;

    /**
     * Set by unregisterWearReceiver and cleared by registerWearReceiver; the dialog methods refuse
     * to build a dialog while it is true.
     */
    private boolean destroyed = false;

    private CommonAlertDialog bluetoothDialog = null;
    /**
     * Shared by the hotspot dialog and the Bluetooth/WLAN dialog. While either one exists, a
     * request for the other falls back to a toast. Its button handler clears the field so that a
     * later request can build a dialog again.
     */
    private CommonAlertDialog networkDialog = null;
    private CommonAlertDialog wifiDialog = null;

    private CommonAlertDialog wearDialog = null;
    private CommonAlertDialog hotspotDialog = null;
    /**
     * Non-null from creation until its button is pressed, which keeps at most one version-mismatch
     * dialog at a time.
     */
    private CommonAlertDialog versionDialog = null;

    /**
     * Deferred work that runs once the connect poll sees the share connection ready;
     * startConnectTimer chains several of these into one.
     */
    interface ConnectAction {
        void execute();
    }

    /**
     * Package names expected in the watch's app list. handleStoreAction removes each package the
     * watch reports, and any left over cause the fixed default list to be appended. Removals
     * persist for the fragment's life, so later lists are checked against the reduced set.
     */
    private Set<String> builtinPackages = new HashSet<String>() {
        {
            add("cn.dradaria.wear.calendar");
            add("cn.dradaria.wear.compass");
            add("cn.dradaria.wear.musicplayer");
            add("cn.dradaria.wear.weather");
            add("cn.dradaria.wear.clock");
        }
    };

    /**
     * Written by the connect poll thread on each tick from SystemUtils.isWifiEnabled.
     */
    private boolean wifiConnected = false;
    /**
     * Set on each poll tick from BluetoothHelper.isEnabled(); the share socket state is read
     * separately through SocketUtils.getState().
     */
    private boolean socketConnected = false;
    /**
     * Connect attempts left for the current poll, counted down in the poll and reset to 10 by
     * stopConnectTimer.
     */
    private int connectRetries = 10;

    /**
     * Null whenever no poll is running. startConnectTimer only schedules a poll when it is null,
     * and stopConnectTimer cancels and clears it.
     */
    private Timer connectTimer = null;
    private TimerTask connectTimerTask = null;
    /**
     * Chain of actions waiting for the connection. stopConnectTimer clears it on success and on
     * failure, so actions still waiting when the poll gives up are dropped.
     */
    private ConnectAction pendingConnectAction = null;
    /**
     * Keeps observeViewModel to one run per fragment instance. registerWearReceiver runs again
     * each time the view is recreated, and a second set of observers would send each WEAR_EVENT
     * broadcast twice.
     */
    private boolean observersAdded = false;

    /**
     * Starts a one-second poll that waits until Bluetooth, Wi-Fi and the share socket are all up
     * before running the pending actions. It only starts a poll when none is running. While a poll
     * is already active, later calls add their connectAction to the pending actions, which run in
     * call order once the poll succeeds.
     */
    private synchronized void startConnectTimer(ConnectAction connectAction) {
        // The chain is extended before the timer check, so a call made while a poll runs only adds
        // to the chain. Example: calls with A and then B before success leave a chain that runs A
        // and then B, because the new lambda calls the captured previous first.
        ConnectAction previous = pendingConnectAction;
        pendingConnectAction = (previous == null) ? connectAction : () -> {
            previous.execute();
            connectAction.execute();
        };
        if (connectTimer == null) {
            LogUtils.info(TAG, "new connect timer");
            connectTimer = new Timer();
            // connectTimerTask is cleared along with connectTimer in stopConnectTimer, so each new
            // Timer gets a freshly built task.
            if (connectTimerTask == null) {
                LogUtils.info(TAG, "new connect timer task");
                connectTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Runnable action;
                        // The checks run in this order on each tick: an enabled hotspot ends the
                        // poll first, then airplane mode, and only then are Bluetooth, Wi-Fi and
                        // the socket examined.
                        if (MediaPathUtils.isHotspotEnabled(homeActivity)) {
                            stopConnectTimer();
                            action = () -> showTurnOffHotspotDialog();
                        } else if (SystemUtils.isAirplaneModeOn(homeActivity)) {
                            // Airplane mode also ends the poll, and it reuses the Bluetooth/WLAN
                            // dialog rather than having one of its own.
                            stopConnectTimer();
                            action = () -> showTurnOnBluetoothDialog();
                        } else {
                            // When Bluetooth is off, ensureConnected asks for it to be enabled and
                            // the poll keeps ticking. No retry is used while it stays off, because
                            // the retry block requires socketConnected.
                            socketConnected = BluetoothHelper.getInstance().isEnabled();
                            if (!socketConnected) {
                                ensureConnected();
                            }
                            wifiConnected = SystemUtils.isWifiEnabled(homeActivity);
                            // enableWifi is only tried when Wi-Fi is off. If it returns false, the
                            // poll stops and the Bluetooth/WLAN dialog is shown.
                            if (wifiConnected || SystemUtils.enableWifi(homeActivity)) {
                                // Socket state 3 is the only state the poll accepts as ready; any
                                // other value while Bluetooth is on costs one retry and one
                                // connect request.
                                if (socketConnected && SocketUtils.getState() != 3) {
                                    // The post-decrement compares the old value. Starting from 10,
                                    // the ticks with 10 down to 1 each send a request, so ten
                                    // attempts are made and the eleventh tick (old value 0) gives
                                    // up, about 10 s after the first tick.
                                    if ((connectRetries--) > 0) {
                                        requestShareConnection();
                                    } else {
                                        stopConnectTimer();
                                        // On give-up a message is shown on the phone and
                                        // PIPE_BROKEN is broadcast, which broadcastConnectionState
                                        // turns into SOCKET_DISCONNECTED.
                                        action = () -> {
                                            showTurnOnWearBluetoothMessage();
                                            broadcastConnectionState(SocketState.STATE_SOCKET_PIPE_BROKEN);
                                        };
                                        FitAppApplication.post(action);
                                        // Returns at once because this branch has already posted
                                        // its action; falling through would post it a second time
                                        // at the end of run.
                                        return;
                                    }
                                }
                                // Only this branch runs the pending actions. If state 3 already holds
                                // on the first tick, the actions run with no connect attempt and no
                                // retry used.
                                if (socketConnected && wifiConnected && SocketUtils.getState() == 3) {
                                    ConnectAction pending;
                                    // Reading the chain and stopping the poll happen under the
                                    // same monitor that startConnectTimer holds. A concurrent call
                                    // therefore cannot append an action between the two steps and
                                    // have it wiped by stopConnectTimer; it starts a fresh poll
                                    // instead.
                                    synchronized (WatchResourceStoreFragment.this) {
                                        pending = pendingConnectAction;
                                        stopConnectTimer();
                                    }
                                    if (pending != null) {
                                        // The chain is handed to FitAppApplication.postDelayed
                                        // with a 500 ms delay instead of running inside this tick.
                                        FitAppApplication.postDelayed(pending::execute, 500L);
                                    }
                                }
                                // While the connection is not ready, the tick ends here without
                                // posting anything and the next tick checks again.
                                return;
                            } else {
                                stopConnectTimer();
                                action = () -> showTurnOnBluetoothDialog();
                            }
                        }
                        // Reached only from the hotspot, airplane-mode and Wi-Fi failure branches,
                        // each of which set action and stopped the poll.
                        FitAppApplication.post(action);
                    }
                };
            }

            // The task runs at once and then every 1000 ms. A cancelled TimerTask cannot be
            // scheduled again, which is why stopConnectTimer nulls it so that a new one is built
            // next time.
            if (connectTimer != null && connectTimerTask != null) {
                LogUtils.info(TAG, "connect timer schedule");
                connectTimer.schedule(connectTimerTask, 0, 1000);
            }
        }
    }

    /**
     * Turns view-model LiveData into WEAR_EVENT broadcasts, ignoring null values throughout. Every
     * observer except the message observer uses homeActivity as its lifecycle owner, so those
     * follow the activity's lifecycle rather than this fragment's.
     */
    private void observeViewModel(HomeResourceStoreViewModel viewModel) {
        // Each of the three loading-state observers forwards a non-null value unchanged as the
        // "theme" extra, with type THEME and action DELETE.
        viewModel.getDialsLoadingState().observe(homeActivity, result -> {
            if (result != null) {
                Intent intent = new Intent("android.intent.action.WEAR_EVENT");
                intent.putExtra("type", TransferType.THEME);
                intent.putExtra("action", TransferAction.DELETE);
                intent.putExtra("theme", result);
                sendWearBroadcast(intent);
            }
        });
        viewModel.getAppsLoadingState().observe(homeActivity, result -> {
            if (result != null) {
                Intent intent = new Intent("android.intent.action.WEAR_EVENT");
                intent.putExtra("type", TransferType.THEME);
                intent.putExtra("action", TransferAction.DELETE);
                intent.putExtra("theme", result);
                sendWearBroadcast(intent);
            }
        });
        viewModel.getThemesLoadingState().observe(homeActivity, result -> {
            if (result != null) {
                Intent intent = new Intent("android.intent.action.WEAR_EVENT");
                intent.putExtra("type", TransferType.THEME);
                intent.putExtra("action", TransferAction.DELETE);
                intent.putExtra("theme", result);
                sendWearBroadcast(intent);
            }
        });
        // Read from the field, which registerWearReceiver also passes in as the parameter, so both
        // refer to the same view model.
        StateRepository.ShareState shareState = this.viewModel.getShareState();
        // The map holds up to three lists, keyed "added", "deleted" and "updated". Each non-empty
        // list becomes its own STORE_APP_CHANGED broadcast with action ADD, DELETE or UPDATE.
        // Example: 2 added, none deleted and 1 updated gives two broadcasts, the first carrying 2
        // WearAppInfo and the second carrying 1.
        shareState.getAppInfoMap().observe(homeActivity, result -> {
            if (result != null) {
                Intent intent = new Intent("android.intent.action.WEAR_EVENT");
                intent.putExtra("event", WearEvent.STORE_APP_CHANGED);
                ArrayList<AppInfo> updated = result.get("added");
                if (updated != null && updated.size() > 0) {
                    intent.putExtra("action", TransferAction.ADD);
                    ArrayList<WearAppInfo> list = new ArrayList<>();
                    for (AppInfo appInfo : updated) {
                        // Only the eight constructor fields are copied; checksum, app id and label
                        // are not carried into these change events.
                        WearAppInfo appInfo2 =
                                new WearAppInfo(
                                        appInfo.getName(),
                                        appInfo.getPath(),
                                        appInfo.getUri(),
                                        appInfo.getSize(),
                                        appInfo.getMd5(),
                                        appInfo.getPkgName(),
                                        appInfo.getVersionName(),
                                        appInfo.getVersionCode());
                        list.add(appInfo2);
                    }
                    intent.putExtra("result", list);
                    sendWearBroadcast(intent);
                }
                updated = result.get("deleted");
                if (updated != null && updated.size() > 0) {
                    // Each later list gets a new Intent carrying only its own action and list.
                    intent = new Intent("android.intent.action.WEAR_EVENT");
                    intent.putExtra("event", WearEvent.STORE_APP_CHANGED);
                    intent.putExtra("action", TransferAction.DELETE);
                    ArrayList<WearAppInfo> list = new ArrayList<>();
                    for (AppInfo appInfo : updated) {
                        WearAppInfo appInfo2 =
                                new WearAppInfo(
                                        appInfo.getName(),
                                        appInfo.getPath(),
                                        appInfo.getUri(),
                                        appInfo.getSize(),
                                        appInfo.getMd5(),
                                        appInfo.getPkgName(),
                                        appInfo.getVersionName(),
                                        appInfo.getVersionCode());
                        list.add(appInfo2);
                    }
                    intent.putExtra("result", list);
                    sendWearBroadcast(intent);
                }
                updated = result.get("updated");
                if (updated != null && updated.size() > 0) {
                    intent = new Intent("android.intent.action.WEAR_EVENT");
                    intent.putExtra("event", WearEvent.STORE_APP_CHANGED);
                    intent.putExtra("action", TransferAction.UPDATE);
                    ArrayList<WearAppInfo> list = new ArrayList<>();
                    for (AppInfo appInfo : updated) {
                        WearAppInfo appInfo2 =
                                new WearAppInfo(
                                        appInfo.getName(),
                                        appInfo.getPath(),
                                        appInfo.getUri(),
                                        appInfo.getSize(),
                                        appInfo.getMd5(),
                                        appInfo.getPkgName(),
                                        appInfo.getVersionName(),
                                        appInfo.getVersionCode());
                        list.add(appInfo2);
                    }
                    intent.putExtra("result", list);
                    sendWearBroadcast(intent);
                }
            }
        });
        // The tag value is sent as the current dial with DIAL_CHANGED, and the label value below
        // is sent as the current theme with THEME_CHANGED.
        shareState.getTag().observe(homeActivity, result -> {
            if (result != null) {
                Intent intent = new Intent("android.intent.action.WEAR_EVENT");
                intent.putExtra("event", WearEvent.DIAL_CHANGED);
                intent.putExtra("current", result);
                sendWearBroadcast(intent);
            }
        });
        shareState.getLabel().observe(homeActivity, result -> {
            if (result != null) {
                Intent intent = new Intent("android.intent.action.WEAR_EVENT");
                intent.putExtra("event", WearEvent.THEME_CHANGED);
                intent.putExtra("current", result);
                sendWearBroadcast(intent);
            }
        });
        // Connection states go through broadcastConnectionState, so only the established state and
        // the five failure states reach listeners.
        viewModel.getWifiDirectState().observe(homeActivity, result -> {
            if (result != null) {
                broadcastConnectionState(result);
            }
        });
        // Uses this fragment as the lifecycle owner. When SystemUtils finds a supported version in
        // a non-blank message, the version-mismatch dialog opens with that version.
        viewModel.getMessage().observe(this, msg -> {
            if (SystemUtils.isNotBlank(msg)) {
                String supportedVersion = SystemUtils.getSupportedVersion(msg);
                if (SystemUtils.isNotBlank(supportedVersion)) {
                    showVersionMismatchDialog(supportedVersion);
                }
            }
        });
    }

    /**
     * Called from the connect-poll chain once the connection is ready. put waits while all 50
     * slots are taken and holds this fragment's monitor meanwhile. If interrupted, the intent is
     * not queued and only the stack trace is printed.
     */
    private synchronized void enqueueTask(Intent intent) {
        try {
            LogUtils.info(TAG, "add a new task");
            taskQueue.put(intent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a SocketState to at most one WEAR_EVENT: STATE_SOCKET_PIPE_ESTABLISHMENT gives
     * SOCKET_CONNECTED, the five listed failure states give SOCKET_DISCONNECTED, and any other
     * state sends nothing.
     */
    private void broadcastConnectionState(SocketState result) {
        Intent intent;
        if (result == SocketState.STATE_SOCKET_PIPE_ESTABLISHMENT) {
            intent = new Intent("android.intent.action.WEAR_EVENT");
            intent.putExtra("event", WearEvent.SOCKET_CONNECTED);
            sendWearBroadcast(intent);
        } else if (result == SocketState.STATE_SOCKET_PIPE_BROKEN
                || result == SocketState.STATE_SOCKET_CONNECT_TO_WATCH_FAIL
                || result == SocketState.STATE_SOCKET_CREATE_ACCESS_POINT_FAIL
                || result == SocketState.STATE_SOCKET_NOT_FOUND_SERVICE
                || result == SocketState.STATE_SOCKET_CONNECT_EXCEPTION) {
            intent = new Intent("android.intent.action.WEAR_EVENT");
            intent.putExtra("event", WearEvent.SOCKET_DISCONNECTED);
            sendWearBroadcast(intent);
        }
    }

    /**
     * Returns the saved bonded watch address, or an empty string when none was saved;
     * requestShareConnection treats empty as having no device.
     */
    public static String getBondedDeviceAddress() {
        return PreferenceUtils.getString("nubia_bonded_device_addr", "");
    }

    /**
     * Routes a dequeued intent by its action, compared case-insensitively. An intent with no
     * action or with another action is ignored.
     */
    private void dispatchWork(Intent intent) {
        Log.i(TAG, "start do work 2");
        String action = intent.getAction();
        if (action != null) {
            if (action.equalsIgnoreCase("android.intent.action.WEAR_TRANSFER")) {
                dispatchTransfer(intent);
            } else if (action.equalsIgnoreCase("android.intent.action.WEAR_EVENT")) {
                dispatchEvent(intent);
            }
        }
    }

    /**
     * Picks the handler by the "type" extra, and a missing extra is only logged. A non-null extra
     * must be a TransferType, since the cast accepts no other Serializable.
     */
    private void dispatchTransfer(Intent intent) {
        Serializable typeObj = intent.getSerializableExtra("type");
        if (typeObj != null) {
            TransferType type = (TransferType) typeObj;
            switch (type) {
                case DIAL:
                    handleDialAction(intent);
                    break;
                case THEME:
                    handleThemeAction(intent);
                    break;
                case STORE:
                    handleStoreAction(intent);
                    break;
                default:
                    break;
            }
        } else {
            LogUtils.error(TAG, "type = null !!!");
        }
    }

    /**
     * Appends a fixed set of thirteen entries, each with empty path, uri and md5, size 0, version
     * code 0 and checksum "1".
     */
    private void addDefaultApps(ArrayList<WearAppInfo> appInfoList) {
        WearAppInfo appInfo = new WearAppInfo("语音", "", "", 0L, "", "cn.dradaria.voiceassist",
                "V1.0.38.0513", 0);
        appInfo.setCheckSum("1");
        appInfoList.add(appInfo);

        WearAppInfo calendar = new WearAppInfo("日历", "", "", 0L, "",
                "cn.dradaria.wear.calendar", "V1.0.37.0328", 0);
        calendar.setCheckSum("1");
        appInfoList.add(calendar);
        WearAppInfo compass = new WearAppInfo("指南针", "", "", 0L, "",
                "cn.dradaria.wear.compass", "V1.0.0.0911", 0);
        compass.setCheckSum("1");
        appInfoList.add(compass);
        WearAppInfo music = new WearAppInfo("音乐", "", "", 0L, "",
                "cn.dradaria.wear.musicplayer", "V1.0.27.0522", 0);
        music.setCheckSum("1");
        appInfoList.add(music);
        WearAppInfo weather = new WearAppInfo("天气", "", "", 0L, "",
                "cn.dradaria.wear.weather", "V1.0.22.0524", 0);
        weather.setCheckSum("1");
        appInfoList.add(weather);

        WearAppInfo pay = new WearAppInfo("支付宝", "", "", 0L, "",
                "com.eg.android.AlipayGphone", "10.3.0.112811", 0);
        pay.setCheckSum("1");
        appInfoList.add(pay);
        WearAppInfo xx3 = new WearAppInfo("消消星星乐", "", "", 0L, "",
                "com.pfu.xx3star.nbash", "1.1.7", 0);
        xx3.setCheckSum("1");
        appInfoList.add(xx3);
        WearAppInfo map = new WearAppInfo("搜狗地图", "", "", 0L, "",
                "com.sogou.map.android.maps", "3.0.4", 0);
        map.setCheckSum("1");
        appInfoList.add(map);
        WearAppInfo sinput = new WearAppInfo("SogouInput", "", "", 0L, "",
                "com.sohu.inputmethod.sogou.nubia.watch", "1.0.27.500755",
                0);
        sinput.setCheckSum("1");
        appInfoList.add(sinput);
        WearAppInfo wechat = new WearAppInfo("微信", "", "", 0L, "", "com.tencent.mm", "7.0.0", 0);
        wechat.setCheckSum("1");
        appInfoList.add(wechat);
        WearAppInfo qq = new WearAppInfo("QQ", "", "", 0L, "", "com.tencent.qqlite", "1.0.0", 0);
        qq.setCheckSum("1");
        appInfoList.add(qq);
        WearAppInfo yuedong = new WearAppInfo("悦动圈", "", "", 0L, "", "com.yuedong.health", "1.0.5", 0);
        yuedong.setCheckSum("1");
        appInfoList.add(yuedong);
        WearAppInfo clock = new WearAppInfo("WearClock", "", "", 0L, "", "cn.dradaria.wear.clock", "1.1", 0);
        clock.setCheckSum("1");
        appInfoList.add(clock);
    }

    /**
     * Same dispatch by the "type" extra as dispatchTransfer, applied to WEAR_EVENT intents.
     */
    private void dispatchEvent(Intent intent) {
        Serializable typeObj = intent.getSerializableExtra("type");
        if (typeObj != null) {
            TransferType type = (TransferType) typeObj;
            switch (type) {
                case DIAL:
                    checkDialEvent(intent);
                    break;
                case THEME:
                    checkThemeEvent(intent);
                    break;
                case STORE:
                    checkStoreEvent(intent);
                    break;
                default:
                    break;
            }
        } else {
            LogUtils.error(TAG, "type = null !!!");
        }
    }

    /**
     * Shows a long toast when the activity is known and otherwise logs the text as an error.
     */
    private void showMessage(String message) {
        if (homeActivity != null) {
            Toast.makeText(homeActivity, message, Toast.LENGTH_LONG).show();
        } else {
            LogUtils.error(TAG, "message:" + message);
        }
    }

    /**
     * Handles STORE requests. Each case converts between WearAppInfo and AppInfo and answers with
     * a WEAR_TRANSFER_RESULT broadcast of type STORE from inside the view-model callback. A
     * missing "action" extra is only logged.
     */
    private void handleStoreAction(Intent intent) {
        Serializable actionObj = intent.getSerializableExtra("action");
        if (actionObj != null) {
            TransferAction action = (TransferAction) actionObj;
            switch (action) {
                case GET_LIST:
                    viewModel.requestAppList(
                            appInfoList -> {
                                ArrayList<WearAppInfo> appInfo2List = new ArrayList<>();
                                for (AppInfo appInfo : appInfoList) {
                                    WearAppInfo appInfo2 =
                                            new WearAppInfo(
                                                    appInfo.getName(),
                                                    appInfo.getPath(),
                                                    appInfo.getUri(),
                                                    appInfo.getSize(),
                                                    appInfo.getMd5(),
                                                    appInfo.getPkgName(),
                                                    appInfo.getVersionName(),
                                                    appInfo.getVersionCode());
                                    // A blank checksum from the watch is sent as "0", so the field
                                    // is never blank in the reply; the default entries use "1".
                                    String checkSum = appInfo.getCheckSum();
                                    if (!SystemUtils.isNotBlank(checkSum)) {
                                        checkSum = "0";
                                    }
                                    appInfo2.setCheckSum(checkSum);
                                    appInfo2List.add(appInfo2);
                                    // Removing the package from the shared set marks it as
                                    // reported, and the removal holds for later lists too.
                                    builtinPackages.remove(appInfo.getPkgName());
                                }
                                LogUtils.info(TAG, "list from watch");
                                String msg;
                                // If any built-in package has not been reported, the list is
                                // logged as coming from a low watch version and the fixed defaults
                                // are appended. Example: a list with only calendar and clock
                                // leaves three packages in the set, so the thirteen defaults
                                // follow the two watch entries.
                                if (builtinPackages.size() > 0) {
                                    addDefaultApps(appInfo2List);
                                    msg = "low watch version";
                                } else {
                                    msg = "high watch version";
                                }
                                LogUtils.info(TAG, msg);
                                LogUtils.info(TAG, "result list from watch and phone");
                                // The GET_LIST reply uses session id 0, while the install and
                                // uninstall replies carry the session id from their callbacks.
                                AppListMessage message = new AppListMessage(0L, null);
                                message.setAppInfoList(appInfo2List);
                                Intent i =
                                        new Intent("android.intent.action.WEAR_TRANSFER_RESULT");
                                i.putExtra(
                                        "type",
                                        TransferType.STORE);
                                i.putExtra(
                                        "action", TransferAction.GET_LIST);
                                i.putExtra("result", message);
                                sendWearBroadcast(i);
                            });
                    break;
                // INSTALL and UPDATE share this path. Every entry becomes an APP_INSTALL_BEGIN
                // AppInfo under one session id read once for the batch, and the reply is always
                // tagged INSTALL.
                case INSTALL:
                case UPDATE:
                    Log.i(TAG, "start INSTALL, UPDATE");
                    Serializable appListObj =
                            intent.getSerializableExtra("apps");
                    // Only an AppListMessage in "apps" is handled; anything else, including a
                    // missing extra, ends the case without a reply.
                    if (appListObj instanceof AppListMessage) {
                        Log.i(TAG, "start INSTALL, UPDATE 2");
                        ArrayList<WearAppInfo> appInfoList =
                                ((AppListMessage) appListObj).getAppInfoList();
                        ArrayList<AppInfo> list = new ArrayList<>();
                        long sessionId = WifiDirectManager.getSessionIdOut();
                        for (WearAppInfo appInfo2 : appInfoList) {
                            AppInfo appInfo =
                                    new AppInfo(
                                            sessionId,
                                            Pack.Action.APP_INSTALL_BEGIN,
                                            appInfo2.getName(),
                                            appInfo2.getPath(),
                                            appInfo2.getUri(),
                                            appInfo2.getSize(),
                                            appInfo2.getMd5(),
                                            appInfo2.getAppId(),
                                            appInfo2.getPkgName(),
                                            appInfo2.getLabelName(),
                                            appInfo2.getVersionName(),
                                            appInfo2.getVersionCode(),
                                            appInfo2.getCheckSum(),
                                            appInfo2.isResult());
                            list.add(appInfo);
                            Log.i(TAG, "app will to install " + appInfo2.getPkgName());
                        }
                        viewModel.installApps(
                                list,
                                multipleAppInfo -> {
                                    Log.i(TAG, "app to installed return");
                                    ArrayList<AppInfo> appInfoList1 =
                                            multipleAppInfo.getAppInfoList();
                                    ArrayList<WearAppInfo> appInfoList2 = new ArrayList<>();
                                    for (AppInfo appInfo : appInfoList1) {
                                        WearAppInfo appInfo2 =
                                                new WearAppInfo(
                                                        appInfo.getName(),
                                                        appInfo.getPath(),
                                                        appInfo.getUri(),
                                                        appInfo.getSize(),
                                                        appInfo.getMd5(),
                                                        appInfo.getPkgName(),
                                                        appInfo.getVersionName(),
                                                        appInfo.getVersionCode());
                                        // Unlike the GET_LIST reply, the install and uninstall
                                        // replies also carry app id, label and the per-app success
                                        // flag; the checksum is not copied back.
                                        appInfo2.setAppId(appInfo.getAppId());
                                        appInfo2.setLabelName(appInfo.getLabelName());
                                        appInfo2.setResult(appInfo.isSuccess());
                                        appInfoList2.add(appInfo2);
                                        Log.i(
                                                TAG,
                                                "app to installed " + appInfo.getPkgName());
                                    }
                                    AppListMessage message =
                                            new AppListMessage(
                                                    multipleAppInfo.getSessionId(), null);
                                    message.setAppInfoList(appInfoList2);
                                    Intent i =
                                            new Intent(
                                                    "android.intent.action.WEAR_TRANSFER_RESULT");
                                    i.putExtra(
                                            "type",
                                            TransferType.STORE);
                                    i.putExtra(
                                            "action",
                                            TransferAction.INSTALL);
                                    i.putExtra("result", message);
                                    LogUtils.info(
                                            TAG,
                                            "send INSTALL result broadcast sdkList size = "
                                                    + appInfoList2.size());
                                    sendWearBroadcast(i);
                                });
                    }
                    break;
                case UNINSTALL:
                    // Reuses the variable declared in the INSTALL case, since that declaration is
                    // in scope for the rest of the switch block.
                    appListObj = intent.getSerializableExtra("apps");
                    if (appListObj instanceof AppListMessage) {
                        ArrayList<WearAppInfo> appInfoList =
                                ((AppListMessage) appListObj).getAppInfoList();
                        LogUtils.error(
                                TAG,
                                "UNINSTALL start appListToUninstall size = " + appInfoList.size());
                        ArrayList<AppInfo> appInfos = new ArrayList<>();
                        for (WearAppInfo appInfo2 : appInfoList) {
                            // Here the session id is fetched for each entry instead of once for
                            // the batch, and each entry is marked APP_UNINSTALL_BEGIN.
                            AppInfo appInfo =
                                    new AppInfo(
                                            WifiDirectManager.getSessionIdOut(),
                                            Pack.Action.APP_UNINSTALL_BEGIN,
                                            appInfo2.getName(),
                                            appInfo2.getPath(),
                                            appInfo2.getUri(),
                                            appInfo2.getSize(),
                                            appInfo2.getMd5(),
                                            appInfo2.getAppId(),
                                            appInfo2.getPkgName(),
                                            appInfo2.getLabelName(),
                                            appInfo2.getVersionName(),
                                            appInfo2.getVersionCode(),
                                            appInfo2.getCheckSum(),
                                            appInfo2.isResult());
                            appInfos.add(appInfo);
                            LogUtils.error(
                                    TAG, "UNINSTALL start appListToUninstall add one");
                        }
                        viewModel.uninstallApps(
                                appInfos,
                                multipleAppInfo -> {
                                    ArrayList<AppInfo> appInfoList1 =
                                            multipleAppInfo.getAppInfoList();
                                    ArrayList<WearAppInfo> appInfoList2 = new ArrayList<>();
                                    for (AppInfo appInfo : appInfoList1) {
                                        WearAppInfo appInfo2 =
                                                new WearAppInfo(
                                                        appInfo.getName(),
                                                        appInfo.getPath(),
                                                        appInfo.getUri(),
                                                        appInfo.getSize(),
                                                        appInfo.getMd5(),
                                                        appInfo.getPkgName(),
                                                        appInfo.getVersionName(),
                                                        appInfo.getVersionCode());
                                        appInfo2.setAppId(appInfo.getAppId());
                                        appInfo2.setLabelName(appInfo.getLabelName());
                                        appInfo2.setResult(appInfo.isSuccess());
                                        LogUtils.error(
                                                TAG, "UNINSTALL result add one item");
                                        appInfoList2.add(appInfo2);
                                    }
                                    AppListMessage message =
                                            new AppListMessage(
                                                    multipleAppInfo.getSessionId(), null);
                                    message.setAppInfoList(appInfoList2);
                                    LogUtils.error(
                                            TAG,
                                            "UNINSTALL result sdkList size "
                                                    + appInfoList2.size());
                                    Intent i =
                                            new Intent(
                                                    "android.intent.action.WEAR_TRANSFER_RESULT");
                                    i.putExtra(
                                            "type",
                                            TransferType.STORE);
                                    i.putExtra(
                                            "action",
                                            TransferAction.UNINSTALL);
                                    i.putExtra("result", message);
                                    sendWearBroadcast(i);
                                });
                    }
                    break;
                default:
                    break;
            }
        } else {
            LogUtils.error(TAG, "action = null !!!");
        }
    }

    /**
     * Builds the dialog only when none exists, an activity is attached and the fragment is not
     * destroyed. If any check fails nothing is shown at all, unlike the network dialogs, which
     * fall back to a toast.
     */
    private void showVersionMismatchDialog(String wearVersion) {
        FragmentActivity activity = getActivity();
        boolean showDialog = true;
        if (versionDialog != null || activity == null || destroyed) {
            showDialog = false;
        }
        if (showDialog) {
            CommonAlertDialog.Builder builder =
                    new CommonAlertDialog.Builder(activity, R.style.Theme_Nubia_Dialog);
            // wifidirect_version_mismatch is used as a format string, and wearVersion fills its
            // placeholder.
            String message =
                    String.format(getString(R.string.wifidirect_version_mismatch), wearVersion);
            builder.title(message);
            builder.cancelable(false);
            builder.singleButton(
                    getString(R.string.iknow),
                    R.color.color_white_100,
                    () -> {
                        if (versionDialog != null) {
                            versionDialog.dismiss();
                            versionDialog = null;
                            // The status page is only brought back when this fragment is
                            // resumed and visible to the user.
                            if (isResumed() && getUserVisibleHint()) {
                                homeActivity.showStatusPage();
                            }
                        }
                    });
            versionDialog = builder.create();
            versionDialog.setGravity(Gravity.CENTER);
            versionDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            versionDialog.setCanceledOnTouchOutside(false);
        }
        // When showDialog is true, versionDialog was just assigned above, so it is non-null here.
        if (showDialog && !versionDialog.isShowing()) {
            versionDialog.show();
        }
    }

    /**
     * Handles DIAL requests. ADD and DELETE need a DialListMessage in "dials", while APPLY,
     * GET_CURRENT and GET_LIST do not. Each case replies with a WEAR_TRANSFER_RESULT of type DIAL
     * carrying the same action.
     */
    private void handleDialAction(Intent intent) {
        Serializable actionObj = intent.getSerializableExtra("action");
        if (actionObj != null) {
            TransferAction action = (TransferAction) actionObj;
            switch (action) {
                case ADD:
                    Serializable dialsObj = intent.getSerializableExtra("dials");
                    if (dialsObj instanceof DialListMessage) {
                        ArrayList<WearDialInfo> dialInfo2List =
                                ((DialListMessage) dialsObj).getDialInfoList();
                        ArrayList<DialInfo> list = new ArrayList<>();
                        // One session id, read once, is shared by every dial in the batch, and
                        // each dial is marked ADD_DIAL_BEGIN.
                        long sessionId = WifiDirectManager.getSessionIdOut();
                        for (WearDialInfo dialInfo2 : dialInfo2List) {
                            DialInfo dialInfo = new DialInfo(sessionId, Pack.Action.ADD_DIAL_BEGIN,
                                    dialInfo2.getName(), dialInfo2.getPath(), dialInfo2.getUri(), dialInfo2.getSize(), dialInfo2.getMd5(), dialInfo2.getDialName());
                            list.add(dialInfo);
                        }
                        // The callback's DialInfo list is converted back into WearDialInfo with
                        // the same six fields before it is sent.
                        viewModel.sendDials(list, infos -> {
                            ArrayList<WearDialInfo> sentDials = new ArrayList<>();
                            for (DialInfo info : infos) {
                                WearDialInfo dialInfo2 =
                                        new WearDialInfo(
                                                info.getName(),
                                                info.getPath(),
                                                info.getUri(),
                                                info.getSize(),
                                                info.getMd5(),
                                                info.getDialName());
                                sentDials.add(dialInfo2);
                            }
                            DialListMessage result = new DialListMessage();
                            result.setDialInfoList(sentDials);
                            Intent i =
                                    new Intent("android.intent.action.WEAR_TRANSFER_RESULT");
                            i.putExtra("type", TransferType.DIAL);
                            i.putExtra("action", TransferAction.ADD);
                            i.putExtra("result", result);
                            sendWearBroadcast(i);
                        });
                    }
                    break;
                case APPLY:
                    // name is null when the extra is absent, and it is passed on to applyDial
                    // as is.
                    String name = intent.getStringExtra("name");
                    viewModel.applyDial(
                            name,
                            dialInfo -> {
                                Intent i =
                                        new Intent("android.intent.action.WEAR_TRANSFER_RESULT");
                                i.putExtra("type", TransferType.DIAL);
                                i.putExtra("action", TransferAction.APPLY);
                                // The callback's value is put into the reply as it is, without
                                // conversion to WearDialInfo.
                                i.putExtra("result", dialInfo);
                                sendWearBroadcast(i);
                            });
                    break;
                case DELETE:
                    dialsObj = intent.getSerializableExtra("dials");
                    if (dialsObj instanceof DialListMessage) {
                        ArrayList<WearDialInfo> dialInfo2List =
                                ((DialListMessage) dialsObj).getDialInfoList();
                        // Dials are deleted by dial name; getDialName is the only field read from
                        // each entry.
                        ArrayList<String> ids = new ArrayList<>();
                        for (WearDialInfo dialInfo2 : dialInfo2List) {
                            ids.add(dialInfo2.getDialName());
                        }
                        viewModel.deleteDials(
                                ids,
                                dialInfoList -> {
                                    ArrayList<WearDialInfo> list = new ArrayList<>();
                                    for (DialInfo info : dialInfoList) {
                                        WearDialInfo dialInfo2 =
                                                new WearDialInfo(
                                                        info.getName(),
                                                        info.getPath(),
                                                        info.getUri(),
                                                        info.getSize(),
                                                        info.getMd5(),
                                                        info.getDialName());
                                        list.add(dialInfo2);
                                    }
                                    DialListMessage result = new DialListMessage(0L, null);
                                    result.setDialInfoList(list);
                                    Intent i =
                                            new Intent("android.intent.action.WEAR_TRANSFER_RESULT");
                                    i.putExtra("type", TransferType.DIAL);
                                    i.putExtra("action", TransferAction.DELETE);
                                    i.putExtra("result", result);
                                    sendWearBroadcast(i);
                                });
                    }
                    break;
                case GET_CURRENT:
                    viewModel.requestCurrentDial(
                            summary -> {
                                Intent i =
                                        new Intent("android.intent.action.WEAR_TRANSFER_RESULT");
                                i.putExtra("type", TransferType.DIAL);
                                i.putExtra("action", TransferAction.GET_CURRENT);
                                // The summary from the callback goes into the reply unchanged.
                                i.putExtra("result", summary);
                                sendWearBroadcast(i);
                            });
                    break;
                case GET_LIST:
                    viewModel.requestDialList(
                            dialInfoList -> {
                                ArrayList<WearDialInfo> list = new ArrayList<>();
                                for (DialInfo info : dialInfoList) {
                                    WearDialInfo dialInfo2 =
                                            new WearDialInfo(
                                                    info.getName(),
                                                    info.getPath(),
                                                    info.getUri(),
                                                    info.getSize(),
                                                    info.getMd5(),
                                                    info.getDialName());
                                    list.add(dialInfo2);
                                }
                                DialListMessage result = new DialListMessage();
                                result.setDialInfoList(list);
                                Intent i =
                                        new Intent("android.intent.action.WEAR_TRANSFER_RESULT");
                                i.putExtra("type", TransferType.DIAL);
                                i.putExtra("action", TransferAction.GET_LIST);
                                i.putExtra("result", result);
                                sendWearBroadcast(i);
                            });
                    break;
                default:
                    break;
            }
        } else {
            LogUtils.error(TAG, "action = null !!!");
        }
    }

    private void handleThemeAction(Intent intent) {
        Serializable actionObj = intent.getSerializableExtra("action");
        if (actionObj != null) {
            TransferAction action = (TransferAction) actionObj;
            switch (action) {
                case ADD:
                    break;
                case APPLY:
                    String name = intent.getStringExtra("name");
                    break;
                case GET_CURRENT:
                    break;
                case GET_LIST:
                    break;
                case DELETE:
                    break;
                default:
                    break;
            }
        } else {
            LogUtils.error(TAG, "action = null !!!");
        }
    }

    private void checkStoreEvent(Intent startIntent) {
        Serializable eventObj = startIntent.getSerializableExtra("event");
        if (eventObj != null) {
            WearEvent event = (WearEvent) eventObj;
            switch (event) {
                case SOCKET_CONNECTED:
                    break;
                case SOCKET_DISCONNECTED:
                    break;
                case THEME_CHANGED:
                    break;
                case DIAL_CHANGED:
                    break;
                default:
                    break;
            }
        } else {
            LogUtils.error(TAG, "event = null !!!");
        }
    }

    private void checkDialEvent(Intent startIntent) {
        Serializable eventObj = startIntent.getSerializableExtra("event");
        if (eventObj != null) {
            WearEvent event = (WearEvent) eventObj;
            switch (event) {
                case SOCKET_CONNECTED:
                    break;
                case SOCKET_DISCONNECTED:
                    break;
                case THEME_CHANGED:
                    break;
                case DIAL_CHANGED:
                    break;
                default:
                    break;
            }
        } else {
            LogUtils.error(TAG, "event = null !!!");
        }
    }

    private void checkThemeEvent(Intent startIntent) {
        Serializable eventObj = startIntent.getSerializableExtra("event");
        if (eventObj != null) {
            WearEvent event = (WearEvent) eventObj;
            switch (event) {
                case SOCKET_CONNECTED:
                    break;
                case SOCKET_DISCONNECTED:
                    break;
                case THEME_CHANGED:
                    break;
                case DIAL_CHANGED:
                    break;
                default:
                    break;
            }
        } else {
            LogUtils.error(TAG, "event = null !!!");
        }
    }

    /**
     * Drains the queue one intent every 2.5 s, starting immediately. An intent is only taken while
     * viewModel.isDeviceBusy() is false; otherwise the tick is skipped and the intent stays queued.
     * Later calls while the timer exists do nothing.
     */
    private synchronized void startTaskTimer() {
        if (taskTimer == null) {
            LogUtils.info(TAG, "new task timer");
            taskTimer = new Timer();
            taskTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                // Only an empty queue counts as idle. A busy device does not, so a
                                // long busy spell never stops the timer.
                                if (taskQueue.size() > 0) {
                                    if (!viewModel.isDeviceBusy()) {
                                        Intent startIntent = taskQueue.take();
                                        LogUtils.info(TAG, "take a work to do");
                                        // dispatchWork runs on the timer thread, so the view-model
                                        // requests start from there. Each tick handles at most one
                                        // intent, which gives at most one request every 2.5 s.
                                        dispatchWork(startIntent);
                                    } else {
                                        LogUtils.info(TAG, "busy now ...");
                                    }
                                } else if ((taskIdleCount++) > taskLimit) {
                                    LogUtils.info(TAG, "stop do work");
                                    // Stopping from inside run is allowed. stopTaskTimer cancels
                                    // this Timer and resets the idle count, and the next queued
                                    // task starts a new timer through startTaskTimer.
                                    stopTaskTimer();
                                }
                            } catch (InterruptedException e) {
                                LogUtils.info(TAG, "work InterruptedException " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    },
                    0,
                    2500);
        }
    }

    /**
     * Logs the action and any type, action or event extras of an outgoing broadcast. Each extra is
     * cast to its enum, so an extra of another type would throw.
     */
    private void logIntent(Intent intent) {
        LogUtils.info(TAG, "already send action = " + intent.getAction());
        Serializable typeObj = intent.getSerializableExtra("type");
        if (typeObj != null) {
            TransferType typeValue = (TransferType) typeObj;
            LogUtils.info(TAG, "type = " + typeValue);
        }
        Serializable actionObj = intent.getSerializableExtra("action");
        if (actionObj != null) {
            TransferAction actionValue = (TransferAction) actionObj;
            LogUtils.info(TAG, "action = " + actionValue);
        }
        Serializable eventObj = intent.getSerializableExtra("event");
        if (eventObj != null) {
            WearEvent eventValue = (WearEvent) eventObj;
            LogUtils.info(TAG, "event = " + eventValue);
        }
    }

    /**
     * Cancels and clears the drain timer and resets the idle count. taskQueue is left as it is, so
     * intents still queued are handled when startTaskTimer runs again.
     */
    private synchronized void stopTaskTimer() {
        LogUtils.info(TAG, "stop task timer");
        if (taskTimer != null) {
            taskTimer.cancel();
            taskTimer = null;
        }
        taskIdleCount = 0;
    }

    /**
     * Every exit of the poll, success or failure, comes through here. Both the Timer and the
     * TimerTask are cancelled and cleared, retries go back to 10 and the pending chain is
     * discarded.
     */
    private synchronized void stopConnectTimer() {
        LogUtils.info(TAG, "stop connect timer");
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
        if (connectTimerTask != null) {
            connectTimerTask.cancel();
            connectTimerTask = null;
        }
        connectRetries = 10;
        pendingConnectAction = null;
    }

    /**
     * Asks SyncManager to connect to the saved bonded device with the "share" argument, and does
     * nothing when no address is saved. The poll calls it once per tick until the socket state
     * reaches 3 or the retries run out.
     */
    private void requestShareConnection() {
        String address = getBondedDeviceAddress();
        if (!StringUtil.isNullOrEmpty(address)) {
            BluetoothDevice device =
                    BluetoothHelper.getInstance().getAdapter().getRemoteDevice(address);
            if (device != null) {
                SyncManager.getInstance().connect(device, "share");
            }
        }
    }

    /**
     * Asks for Bluetooth through enableSilently when it is off. The result is not awaited; the
     * next poll tick reads the state again.
     */
    private void ensureConnected() {
        BluetoothHelper helper = BluetoothHelper.getInstance();
        if (!helper.isEnabled()) {
            helper.enableSilently();
        }
    }

    /**
     * Builds the hotspot dialog through networkDialog. If a dialog already exists, no activity is
     * attached or the fragment is destroyed, the same text appears as a toast instead, or in the
     * log when homeActivity is null.
     */
    private void showTurnOffHotspotDialog() {
        boolean showDialog = true;
        FragmentActivity activity = getActivity();
        if (networkDialog != null || activity == null || destroyed) {
            showDialog = false;
        }
        if (showDialog) {
            CommonAlertDialog.Builder builder =
                    new CommonAlertDialog.Builder(activity, R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.turn_off_hotspot));
            builder.cancelable(false);
            builder.singleButton(
                    getString(R.string.iknow),
                    R.color.color_white_100,
                    () -> {
                        // Clearing the field lets the next hotspot or Bluetooth request build a
                        // fresh dialog.
                        networkDialog.dismiss();
                        networkDialog = null;
                    });
            networkDialog = builder.create();
            networkDialog.setGravity(Gravity.CENTER);
            networkDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            networkDialog.setCanceledOnTouchOutside(false);
        }
        if (showDialog && !networkDialog.isShowing()) {
            networkDialog.show();
        } else {
            showMessage(getString(R.string.turn_off_hotspot));
        }
    }

    /**
     * Follows the same flow as showTurnOffHotspotDialog with the turn_on_bluetooth_wlan text. The
     * poll uses it for airplane mode and for Wi-Fi that could not be enabled.
     */
    private void showTurnOnBluetoothDialog() {
        boolean showDialog = true;
        FragmentActivity activity = getActivity();
        if (networkDialog != null || activity == null || destroyed) {
            showDialog = false;
        }
        if (showDialog) {
            CommonAlertDialog.Builder builder =
                    new CommonAlertDialog.Builder(activity, R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.turn_on_bluetooth_wlan));
            builder.cancelable(false);
            builder.singleButton(
                    getString(R.string.iknow),
                    R.color.color_white_100,
                    () -> {
                        // Clearing the shared field lets the next network request build a dialog
                        // instead of falling back to a toast.
                        networkDialog.dismiss();
                        networkDialog = null;
                    });
            networkDialog = builder.create();
            networkDialog.setGravity(Gravity.CENTER);
            networkDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            networkDialog.setCanceledOnTouchOutside(false);
        }
        if (showDialog && !networkDialog.isShowing()) {
            networkDialog.show();
        } else {
            showMessage(getString(R.string.turn_on_bluetooth_wlan));
        }
    }

    /**
     * Shown as a toast when the poll runs out of connect retries.
     */
    private void showTurnOnWearBluetoothMessage() {
        String message = getString(R.string.turn_on_wearable_phone_bluetooth);
        showMessage(message);
    }

    /**
     * Does no work on an intent itself. Each WEAR_TRANSFER intent is wrapped in an action that
     * enqueues it and starts the drain timer, and that action goes to startConnectTimer, so a
     * request is only queued after the connection poll succeeds.
     */
    private class WearReceiver extends BroadcastReceiver {

        /**
         * Set from the constructor; the enclosing fragment is also reachable directly, as the
         * startConnectTimer call shows.
         */
        WatchResourceStoreFragment fragment;

        public WearReceiver(WatchResourceStoreFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // The filter registered in registerWearReceiver only admits WEAR_TRANSFER, and
                // this check repeats the match case-insensitively.
                if (action.equalsIgnoreCase("android.intent.action.WEAR_TRANSFER")) {
                    startConnectTimer(
                            () -> {
                                fragment.enqueueTask(intent);
                                fragment.startTaskTimer();
                            });
                }
            }
        }
    }

    /**
     * Called from onViewCreated. It adds the observers once per instance and registers a new
     * receiver. It then broadcasts the current connection state so listeners start in step; a null
     * state is reported as PIPE_BROKEN, which becomes SOCKET_DISCONNECTED.
     */
    public void registerWearReceiver() {
        destroyed = false;
        if (!observersAdded) {
            observersAdded = true;
            observeViewModel(viewModel);
        }
        // getActivity must be non-null here, which holds when this is called from onViewCreated.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.WEAR_TRANSFER");
        receiver = new WearReceiver(this);
        broadcastManager.registerReceiver(receiver, filter);
        SocketState value = viewModel.getWifiDirectState().getValue();
        broadcastConnectionState((value == null) ? SocketState.STATE_SOCKET_PIPE_BROKEN : value);
    }

    /**
     * Every outgoing intent is logged here before it is sent. Before the first
     * registerWearReceiver the manager is null and the intent is dropped silently.
     */
    public void sendWearBroadcast(Intent intent) {
        if (broadcastManager != null) {
            logIntent(intent);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Marks the fragment destroyed so that dialogs are refused, removes the receiver and stops
     * both timers, which discards any pending connect actions.
     */
    protected void unregisterWearReceiver() {
        destroyed = true;
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
        stopConnectTimer();
        stopTaskTimer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity; the cast throws for any other context.
        homeActivity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The view model must exist before onViewCreated, since registerWearReceiver and the
        // observers read it.
        viewModel = ViewModelFactory.getViewModel(homeActivity, HomeResourceStoreViewModel.class);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerWearReceiver in onViewCreated, giving one receiver registration per
        // view lifetime.
        unregisterWearReceiver();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogUtils.info(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        registerWearReceiver();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isResumed check also keeps viewModel from being used when the hint arrives before
        // onCreateView has set it.
        if (isResumed() && getUserVisibleHint()) {
            viewModel.loadMessage();
        }
    }
}
