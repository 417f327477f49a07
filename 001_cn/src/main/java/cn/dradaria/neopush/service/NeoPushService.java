/*
 * Runs the push client's long-lived background service. It keeps a heartbeat over the shared
 * socket manager, reconnects with a growing back-off, stores app registrations, answers bound
 * client apps and shows due notifications from the message database. Work arrives as start-command
 * intents, and the action string picks a branch in onStartCommand. Disk-bound or slow steps are
 * handed through sendMessageToHandler to a single-thread executor that runs doSingleTask, so they
 * run one at a time in arrival order. The heartbeat is a loop over PingTask, pingTimeoutHandler,
 * heartbeatAckHandler and reconnectTimeoutHandler, which share the fields pingTask, timer,
 * isconnect, haveSendMessage, haveSendSureMsg and reConnecttime and tune the interval held by the
 * BeatHeartConfig singleton. Broadcasts forwarded as RECEVE_BROAD_CAST reach doReceive on that
 * executor, which in turn sends heartbeat, reconnect or ping-alarm intents back to a push service
 * component.
 */
package cn.dradaria.neopush.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.dradaria.neopush.PushApplication;
import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.commons.BuildConfig;
import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.commons.NeoPushSocketManager;
import cn.dradaria.neopush.commons.NetworkUtils;
import cn.dradaria.neopush.commons.PublishMessageHandler;
import cn.dradaria.neopush.configuration.Configuration;
import cn.dradaria.neopush.database.MessageDbHelper;
import cn.dradaria.neopush.protocol.model.BeatHeartConfig;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.message.Active;
import cn.dradaria.neopush.protocol.model.message.Click;
import cn.dradaria.neopush.protocol.model.message.MessageContent;
import cn.dradaria.neopush.protocol.model.message.Ping;
import cn.dradaria.neopush.protocol.model.message.RegisterMsg;
import cn.dradaria.neopush.protocol.model.message.SettingMsg;
import cn.dradaria.neopush.protocol.model.message.SubScribeMsg;
import cn.dradaria.neopush.receiver.PhoneScreenStatusReceiver;
import cn.dradaria.neopush.receiver.ShowMsgReceiver;
import cn.dradaria.neopush.sdk.NeoPushMessage;
import cn.dradaria.neopush.sdk.SDKPrefEditor;
import cn.dradaria.neopush.sdk.SDKUtils;
import cn.dradaria.neopush.service.aidl.INBPushService;
import cn.dradaria.neopush.service.aidl.IPushMessageHandler;
import cn.dradaria.neopush.timers.PingTimer;
import cn.dradaria.neopush.timers.RepingTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NeoPushService extends Service {
    /**
     * Task codes passed as the what argument of sendMessageToHandler and switched on in
     * doSingleTask; each value must stay distinct, because one switch decides which branch commits
     * an editor, unregisters a package or handles a forwarded broadcast.
     */
    public static final int SaveReginfo = 1;
    public static final int SaveActiveinfo = 2;
    public static final int SaveSetDeviceinfo = 3;
    public static final int ReceiveBroadCast = 4;
    public static final int PostDelayReconnect = 5;

    public static final int Package_Add = 6;
    public static final int Package_Replace = 7;
    public static final int Ping_Timer = 8;
    public static final int REPING_CHECK_TIMER = 9;
    public static final int SHOULD_QUERY_DATA = 10;

    /**
     * Wall-clock time of the latest onCreate, kept static so getOncreateTime can expose it;
     * doReceive uses it to ignore connectivity-driven reconnects in the first two seconds after
     * the service is created.
     */
    static long oncreateTime;
    /**
     * Static flag readable and writable only through getIsReCreate and setIsReCreate; nothing in
     * this class reads it otherwise.
     */
    private static boolean isreCreate = true;
    /**
     * In-memory mirror of the per-package registration values written to the reg_apps preferences.
     * It is updated at once on the calling thread, while the matching editor is only committed
     * later on the executor, so readers of getSaveConfig can see new values before they reach
     * disk.
     */
    final public static HashMap<String, Object> SaveConfigMap = new HashMap<String, Object>();
    /**
     * Cached notify and expiry times, in seconds, of messages not yet shown; rebuilt from the
     * database on each query in the minute-tick branch of doReceive and scanned on every tick to
     * decide whether a message is due within a minute.
     */
    public static List<HashMap> msgShowTimeList = new ArrayList<HashMap>();

    /**
     * Binder handed to every bound client; built once in the constructor so all binds share one
     * stub.
     */
    private IBinder mBinder;
    /**
     * The single outstanding heartbeat task. Every path that schedules a new one first cancels the
     * old one, so at most one ping is pending on the timer at a time.
     */
    PingTask pingTask;
    /**
     * Time of the latest RECONNECT start command, readable through getreconnectTime.
     */
    static long reconnectTime;

    String action;
    ExecutorService singleTaskExecutorService;
    // 检测数据库的控制
    boolean shouldQueryDatabase = true;
    /**
     * querytime and waitquery let doReceive put off a requested database query by one minute tick.
     * querytime goes to 1 after one deferral, and waitquery caps repeated deferrals at four in a
     * row when SHOULD_QUERY_DATA keeps resetting querytime.
     */
    int querytime = 0;
    long waitquery = 0;
    /**
     * Start time of the latest bind to a client handler in the sdkVersion -1 click path, used only
     * to log how long the bind took.
     */
    long mbindtime = 0;

    /**
     * Counts how many times each message id has been shown by the minute-tick query; once a
     * message reaches three showings it is flagged in the database instead of shown again, unless
     * an eight-hour forced query is running.
     */
    HashMap<Long, Integer> notifyids = new HashMap<Long, Integer>();
    /**
     * Set when the interval has already been cut or reset during the first timeout of a reconnect
     * series, so the cut at the third reconnect attempt (reConnecttime == 2) is skipped and the
     * interval is not shortened twice.
     */
    boolean hasadjust = false;
    /**
     * True after a first ping timeout has scheduled one confirmation ping; a second timeout while
     * it is set means the link is treated as lost and a reconnect starts.
     */
    boolean haveSendSureMsg = false;
    /**
     * Time of the last timeout that was allowed to shorten the interval while haveAcktime is set;
     * a later timeout only shortens the interval again if it comes within BeatHeartConfig's
     * timeout maximum of this one. Zero means no such timeout is on record.
     */
    long lastTimeOutTime = 0;
    /**
     * Set when an ack leaves the interval unchanged (it is already at or near the maximum, or the
     * previous round timed out). While set, a timeout only lowers the interval if it comes soon
     * after the previous one, which keeps a stable interval from being cut by one isolated
     * timeout.
     */
    boolean haveAcktime = false;
    /**
     * Number of reconnects started since the last ack or stop; it is used both as the back-off
     * step in getReconnectTime and to pick the interval-adjusting branch in pingTimeoutHandler.
     */
    int reConnecttime = 0;
    // 设置一个标志标记是否发送了心跳包
    boolean haveSendMessage = false;
    /**
     * True after an ack and false after a stop or a reconnect timeout; when false, the next ping
     * timeout skips the confirmation ping and reconnects at once.
     */
    boolean isconnect = false;
    /**
     * Runs five seconds after a USER_PRESENT broadcast and is cancelled on SCREEN_OFF, so a
     * quickly re-locked screen does not cause a reconnect. The check runs on a new thread because
     * it queries network and screen state and starts a service.
     */
    Handler userPresentReconnectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Context context = getApplicationContext();
                    boolean networkAvaliable = NetworkUtils.isNetworkAvaiable(context);
                    int networkType = NetworkUtils.getNetworkType(context);
                    // Reconnects only when a network is up and not reported as 2G; on 2G the
                    // heartbeat is stopped elsewhere, so reconnecting there would only start a
                    // socket that gets no pings.
                    if (networkAvaliable && networkType != Ping.NETWORK_2G) {
                        try {
                            // The service acts only when it runs inside the host push package, or
                            // when AppUtil says this app should not hand push over to another
                            // service; in either case the screen must still be on.
                            if ((("cn.dradaria.neopush").equals(context.getPackageName())
                                    || (!AppUtil
                                    .shouldUseNubiaPush(context) && !("cn.dradaria.neopush"
                                    .equals(context.getPackageName()))))
                                    && AppUtil.isScreenOn(context)) {
                                reconnect(context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }).start();
        }

    };

    /**
     * Maps the number of reconnects already started to the delay before the next probe ping: 3, 4,
     * 5, 6, 15, 30 minutes, then one hour from the seventh on. A count of zero or below gives 0,
     * so the ping runs at once. For example, after the second reconnect reConnecttime is 2 and the
     * probe waits 4 * 60 * 1000 = 240000 ms.
     */
    public long getReconnectTime(long count) {
        if (count == 1) {
            return 3 * 60 * 1000;
        } else if (count == 2) {
            return 4 * 60 * 1000;
        } else if (count == 3) {
            return 5 * 60 * 1000;
        } else if (count == 4) {
            return 6 * 60 * 1000;
        } else if (count == 5) {
            return 15 * 60 * 1000;
        } else if (count == 6) {
            return 30 * 60 * 1000;
        } else if (count >= 7) {
            return 60 * 60 * 1000;
        }
        return 0;
    }

    /**
     * Fires eight seconds after a reconnect if no ack has cleared it. It marks the link down and
     * schedules a probe ping after the back-off for the current reConnecttime, and that ping's own
     * timeout then leads straight to another reconnect because isconnect is false.
     */
    Handler reconnectTimeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isconnect = false;
            if (pingTask != null) {
                pingTask.cancel();
            }
            pingTask = new PingTask();
            // BEAT_HEART_STOP cancels and nulls the timer, so it is recreated lazily here; a
            // cancelled Timer rejects new tasks with IllegalStateException, which is caught
            // instead of stopping the handler.
            if (timer == null) {
                timer = new Timer();
            }
            try {
                timer.schedule(pingTask, getReconnectTime(reConnecttime));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Receives the message that PingTask posts eight seconds after each ping; acks remove it, so
     * it only runs when no ack arrived in time. The first timeout on a connected link sends one
     * confirmation ping, and a second timeout, or any timeout while disconnected, starts a
     * reconnect and may shorten the heartbeat interval.
     */
    Handler pingTimeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reconnect branch: a confirmation ping has already failed, or the link was already
            // known to be down. The flags are cleared first so the next PingTask starts a fresh
            // timeout cycle.
            if (haveSendSureMsg || (!isconnect)) {
                haveSendSureMsg = false;
                reconnectTimeoutHandler.removeCallbacksAndMessages(null);
                haveSendMessage = false;
                // Only the first reconnect of a series adjusts the interval. Later attempts just
                // back off, apart from a single extra cut at the third attempt when none was made
                // here.
                if (reConnecttime == 0) {
                    hasadjust = false;
                    // With the network up before this timeout, the interval is shortened if it is
                    // above the default and otherwise reset to the default. For example, with
                    // current 300000, default 180000 and a reduce step of 30000, the next interval
                    // becomes 270000 ms.
                    if (BeatHeartConfig.getInstance().isLastNetConnect()) {
                        BeatHeartConfig.getInstance().setLastTimeout(true);
                        if (BeatHeartConfig.getInstance().getCurrentTime() > BeatHeartConfig
                                .getInstance().getTimeDeafault()) {
                            long current = System.currentTimeMillis();
                            // When an earlier ack left the interval untouched, this timeout lowers
                            // it only if the last such timeout is within the timeout maximum; a
                            // first timeout is compared with zero, so the elapsed time is huge and
                            // nothing changes. Either way lastTimeOutTime now holds this timeout's
                            // time.
                            if (haveAcktime) {
                                String ss = "上次超时距离本次超时大于1小时，不调整时间";
                                if (current - lastTimeOutTime < BeatHeartConfig.getInstance()
                                        .getTimeOutMax()) {
                                    hasadjust = true;
                                    long time = BeatHeartConfig.getInstance().getCurrentTime()
                                            - BeatHeartConfig.getInstance().getTimeReduceDis();
                                    BeatHeartConfig.getInstance().setCurrentTime(time);
                                    ss = ("上次超时距离本次超时小于1小时，调整时间为" + BeatHeartConfig.getInstance()
                                            .getCurrentTime());
                                }
                                NeoLog.i("luzhi", ss);
                                lastTimeOutTime = current;
                            } else {
                                lastTimeOutTime = 0;
                                long time = BeatHeartConfig.getInstance().getCurrentTime()
                                        - BeatHeartConfig.getInstance().getTimeReduceDis();
                                BeatHeartConfig.getInstance().setCurrentTime(time);
                                hasadjust = true;
                            }
                            NeoLog.i("luzhi",
                                    "超时了,网络正常情况下超时！下次时间  "
                                            + BeatHeartConfig
                                            .getInstance()
                                            .getCurrentTime());
                        } else {
                            // The interval is already at or below the default, so it is pinned to
                            // the default, the timeout flag is cleared and the ack history is
                            // dropped.
                            BeatHeartConfig.getInstance().setCurrentTime(
                                    BeatHeartConfig.getInstance().getTimeDeafault());
                            BeatHeartConfig.getInstance().setLastTimeout(false);
                            lastTimeOutTime = 0;
                            haveAcktime = false;
                            hasadjust = true;

                            NeoLog.i("luzhi",
                                    "超时了,网络正常情况下超时！下次时间  "
                                            + BeatHeartConfig
                                            .getInstance()
                                            .getCurrentTime());
                        }

                    } else {
                        // The network was down before this timeout, so the timeout says nothing
                        // about the interval; it returns to the default and the state is marked as
                        // connected and not timed out.
                        BeatHeartConfig.getInstance().setLastNetConnect(true);
                        BeatHeartConfig.getInstance().setLastTimeout(false);
                        BeatHeartConfig.getInstance().setCurrentTime(
                                BeatHeartConfig.getInstance().getTimeDeafault());
                        haveAcktime = false;
                        hasadjust = true;
                        lastTimeOutTime = 0;

                        NeoLog.i("luzhi",
                                "上次网络断了，这次又超时回到初始时间  "
                                        + BeatHeartConfig
                                        .getInstance()
                                        .getCurrentTime());
                    }
                } else if (reConnecttime == 2) {
                    if (!hasadjust) {
                        long time = BeatHeartConfig.getInstance().getCurrentTime()
                                - BeatHeartConfig.getInstance().getTimeReduceDis();
                        BeatHeartConfig.getInstance().setCurrentTime(time);

                        NeoLog.i("luzhi",
                                "重连超过两次，调整时间为"
                                        + BeatHeartConfig
                                        .getInstance()
                                        .getCurrentTime());
                    }
                }
                final Context ctx = getApplicationContext();
                // The socket reconnect blocks on the network, so it runs on its own thread while
                // the handler's own thread goes on to arm the reconnect timeout.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NeoPushSocketManager.INSTANCE.reconnect(ctx);
                    }
                }).start();
                // If no ack arrives within eight seconds, reconnectTimeoutHandler schedules the
                // backed-off probe ping; an ack or a BEAT_HEART_NORMAL or BEAT_HEART_RECONNECT
                // command removes this message.
                reconnectTimeoutHandler.sendMessageDelayed(reconnectTimeoutHandler.obtainMessage(), 8000L);
                NeoLog.i("luzhi", "重连次数" + reConnecttime);
                // Incremented after the reconnect is started, so the back-off read by
                // reconnectTimeoutHandler uses the count including this attempt: 1 after the first
                // reconnect, which gives three minutes.
                reConnecttime++;
            } else {
                // First timeout on a link believed up: one extra ping is sent after
                // BeatHeartConfig's confirmation delay, and haveSendSureMsg marks that the next
                // timeout should reconnect.
                NeoLog.i("luzhi", BeatHeartConfig.getInstance().getSureMsgTime() + "后发送验证包！");
                if (pingTask != null) {
                    pingTask.cancel();
                }
                pingTask = new PingTask();
                if (timer == null) {
                    timer = new Timer();
                }
                try {
                    timer.schedule(pingTask, BeatHeartConfig.getInstance().getSureMsgTime());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                haveSendSureMsg = true;
            }

        }
    };
    /**
     * Handles an ack for a ping that was sent, posted from the BEAT_HEART_NORMAL and
     * BEAT_HEART_RECONNECT commands only while haveSendMessage is set. It resets the failure
     * state, removes any pending ping or reconnect timeout, may lengthen the interval and
     * schedules the next PingTask after the current interval.
     */
    Handler heartbeatAckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isconnect = true;
            haveSendSureMsg = false;
            reConnecttime = 0;
            haveSendMessage = false;
            // Removing the pending timeout here is what stops the eight-second ping timeout from
            // reconnecting a link that just answered.
            pingTimeoutHandler.removeCallbacksAndMessages(null);
            reconnectTimeoutHandler.removeCallbacksAndMessages(null);

            // Three cases decide the next interval: coming back from a network loss, answering
            // after a timed-out round, or a normal steady ack.
            if (!BeatHeartConfig.getInstance().isLastNetConnect()) {
                BeatHeartConfig.getInstance().setLastNetConnect(true);
                BeatHeartConfig.getInstance().setLastTimeout(false);
                // The interval grows by the add step only if it stays within the maximum. For
                // example, max 600000, current 540000 and step 60000 give 600000; on the next ack
                // the headroom is 0, so the interval stays and haveAcktime is set.
                if (BeatHeartConfig.getInstance().getmaxTime()
                        - BeatHeartConfig.getInstance().getCurrentTime() >= BeatHeartConfig
                        .getInstance().getTimeAddDis()) {
                    long time = BeatHeartConfig.getInstance().getCurrentTime()
                            + BeatHeartConfig.getInstance().getTimeAddDis();
                    BeatHeartConfig.getInstance().setCurrentTime(time);
                    haveAcktime = false;
                    lastTimeOutTime = 0;
                } else {
                    // The interval is at or near the maximum; haveAcktime makes later timeouts
                    // lower it only when they come close together.
                    haveAcktime = true;
                }

                NeoLog.i("luzhi", "上次网络断了！，现在连接正常下次时间  "
                        + BeatHeartConfig
                        .getInstance()
                        .getCurrentTime());
                if (pingTask != null) {
                    pingTask.cancel();
                }
                pingTask = new PingTask();
                if (timer == null) {
                    timer = new Timer();
                }
                try {
                    timer.schedule(pingTask, BeatHeartConfig.getInstance().getCurrentTime());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (BeatHeartConfig.getInstance().isLastTimeout()) {
                haveAcktime = true;
                NeoLog.i("luzhi",
                        "上次超时了，现在连接正常下次时间不变  "
                                + BeatHeartConfig.getInstance().getCurrentTime());
                if (pingTask != null) {
                    pingTask.cancel();
                }
                if (timer == null) {
                    timer = new Timer();
                }
                pingTask = new PingTask();
                try {
                    timer.schedule(pingTask, BeatHeartConfig.getInstance().getCurrentTime());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

            } else {

                // Normal ack after a normal round: the interval is probed upward by one add step
                // within the maximum, the same rule as after a network loss.
                BeatHeartConfig.getInstance().setLastNetConnect(true);
                BeatHeartConfig.getInstance().setLastTimeout(false);
                if (BeatHeartConfig.getInstance().getmaxTime()
                        - BeatHeartConfig.getInstance().getCurrentTime() >= BeatHeartConfig
                        .getInstance().getTimeAddDis()) {
                    long time = BeatHeartConfig.getInstance().getCurrentTime()
                            + BeatHeartConfig.getInstance().getTimeAddDis();
                    BeatHeartConfig.getInstance().setCurrentTime(time);
                    haveAcktime = false;
                    lastTimeOutTime = 0;
                } else {
                    haveAcktime = true;
                }
                NeoLog.i("luzhi", "上次没超时了，现在连接正常下次时间  "
                        + BeatHeartConfig
                        .getInstance()
                        .getCurrentTime());

                if (pingTask != null) {
                    pingTask.cancel();
                }
                pingTask = new PingTask();
                if (timer == null) {
                    timer = new Timer();
                }
                try {
                    timer.schedule(pingTask, BeatHeartConfig.getInstance().getCurrentTime());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

        }
    };
    /**
     * Timer thread that runs PingTask; set to null by the stop actions and rebuilt lazily wherever
     * a ping is scheduled.
     */
    Timer timer = new Timer();
    Timer delayReconnectTimer = new Timer();

    /**
     * The stub is created in the constructor so onBind always returns the same binder for the life
     * of this service instance.
     */
    public NeoPushService() {
        mBinder = new ServiceStub(this);
    }

    /**
     * Binder interface for client apps. It holds the service through a weak reference so a binder
     * kept by a remote process does not keep a destroyed service alive, and it returns null when
     * the service is gone or the caller fails the package check.
     */
    private class ServiceStub extends INBPushService.Stub {
        WeakReference<NeoPushService> mServices;

        ServiceStub(NeoPushService services) {
            mServices = new WeakReference<NeoPushService>(services);
        }

        @Override
        public Bundle getClickedMessage(long messageId, String packageName)
                throws RemoteException {
            NeoPushService service = mServices.get();
            if (service != null) {
                // Data is returned only when the caller's uid matches the uid of the package it
                // names, so one app cannot read another app's messages by passing that app's
                // package name.
                if (checkCallingApp(packageName))
                    return service.getClickedMessage(packageName, messageId);
            }
            return null;
        }

        @Override
        public Bundle getPassthroughMessageList(String packageName) throws RemoteException {
            NeoPushService service = mServices.get();
            if (service != null) {
                if (checkCallingApp(packageName)) {
                    return service.getPassthroughMessageList(packageName);
                }
            }
            return null;
        }
    }

    /**
     * Looks up the installed package by name and compares its uid with Binder.getCallingUid. It
     * gives false for an unknown package, because NameNotFoundException is caught, and for a uid
     * mismatch. It must run on the binder thread of the incoming call for the calling uid to be
     * the client's.
     */
    private boolean checkCallingApp(String packageName) {
        int callerUid = Binder.getCallingUid();
        NeoLog.i("zpy", "NeoPushService getClickedMessage uid=" + callerUid);
        int callerPid = Binder.getCallingPid();
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_CONFIGURATIONS);
            if (info != null && info.uid == callerUid) {
                NeoLog.i("zpy", "NeoPushService getClickedMessage info.uid=" + info.uid);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads one clicked message for the package from the message database; the result is whatever
     * MessageDbHelper returns, including null.
     */
    private Bundle getClickedMessage(String packageName, long messageId) {
        NeoLog.i("getClickedMessage packageName=" + packageName);
        Bundle data = MessageDbHelper.getClickedMessage(getApplicationContext(), packageName,
                messageId);
        return data;
    }

    /**
     * Returns the pass-through messages stored for the package as a Bundle built by
     * MessageDbHelper.
     */
    private Bundle getPassthroughMessageList(String packageName) {
        NeoLog.i("getPassthroughMessageList packageName=" + packageName);
        return MessageDbHelper.getPassThroughMessages(getApplicationContext(), packageName);
    }

    /**
     * Turns a command bundle into a protocol message and sends it over the socket. Bundles that
     * are null or lack a command are dropped; for an unknown command generateClientMessage gives
     * null, and that null is still passed to sendMessage.
     */
    private void sendCommand(Bundle data) throws RemoteException {
        if (data != null && !TextUtils.isEmpty(data.getString("command"))) {
            NeoLog.i("NeoPushService sendCommand");
            ClientMessage message = generateClientMessage(data);
            NeoPushSocketManager.INSTANCE.sendMessage(getApplicationContext(), message);
        }
    }

    /**
     * Sends an unregister_app command to this app's own NeoPushService through startService, so it
     * comes back into onStartCommand and follows the normal SEND_COMMAND path.
     */
    private void unreg(Context context, String name, String regid) {
        Context ctx = context.getApplicationContext();
        Intent regIntent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
        ComponentName component = new ComponentName(context.getPackageName(),
                "cn.dradaria.neopush.service.NeoPushService");
        regIntent.setComponent(component);

        Bundle data = new Bundle();
        data.putString("command", "unregister_app");
        data.putString("package_name", name);
        data.putString("reg_id", regid);
        regIntent.putExtras(data);
        ctx.startService(regIntent);
    }

    /**
     * Asks the push service component chosen by AppUtil to reconnect; that may be another app's
     * service, so this goes through an intent rather than calling the socket manager directly.
     */
    private void reconnect(Context context) {
        NeoLog.i("luzhi", "reconnect start service");
        Intent intent = new Intent("cn.dradaria.neopush.RECONNECT");
        ComponentName component = AppUtil.getPushServiceComponentName(context
                .getApplicationContext());
        intent.setComponent(component);
        context.startService(intent);
        NeoLog.i("luzhi", "reconnect start service end");
    }

    /**
     * Returns a request id that persists across restarts: the stored value is returned and value +
     * 1 is committed synchronously. The first call ever returns 0, then 1, and so on. The read and
     * write are not atomic, so two callers at the same time may get the same id.
     */
    private int generateRequestId() {
        SharedPreferences settings = getSharedPreferences("nubiapush_extra", MODE_PRIVATE);
        int requestId = settings.getInt("requestId", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("requestId", requestId + 1);
        editor.commit();
        NeoLog.i("generateRequestId = " + requestId);
        return requestId;
    }

    /**
     * Builds the protocol message for a command bundle. register_app and active also store the
     * app's registration data both in the reg_apps preferences and in SaveConfigMap; the other
     * commands only read fields from the bundle. An unrecognised command returns null.
     */
    private ClientMessage generateClientMessage(Bundle data) {
        String command = data.getString("command");
        if ("register_app".equals(command)) {
            String regId = SDKUtils.generateRegId(getApplicationContext(),
                    data.getString("appId"), data.getString("appKey"));

            String backPackageName = data.getString("package_name");
            NeoLog.i("luzhi", "注册id" + regId);

            // The editor is filled here but committed later on the executor (SaveReginfo), so the
            // disk write stays off the calling thread and runs in order with other saves.
            SharedPreferences.Editor editor = getSharedPreferences("reg_apps", MODE_PRIVATE).edit();
            editor.putString(backPackageName, data.getString("reg_id"));
            editor.putString(backPackageName + "_alias", data.getString("alias"));
            editor.putString(backPackageName + "_topics", data.getString("topics"));
            editor.putString(backPackageName + "_appid", data.getString("appId"));
            editor.putString(backPackageName + "_appkey", data.getString("appKey"));
            // The bundle carries the client SDK version under a key equal to the package name; it
            // is stored as package + "_SDK_Version" and later decides how clicks are delivered to
            // that app.
            editor.putInt(backPackageName + "_SDK_Version", data.getInt(backPackageName));

            // The in-memory mirror is updated right away, while the editor waits on the executor
            // queue.
            SaveConfigMap.put(backPackageName, data.getString("reg_id"));
            SaveConfigMap.put(backPackageName + "_alias", data.getString("alias"));
            SaveConfigMap.put(backPackageName + "_topics", data.getString("topics"));
            SaveConfigMap.put(backPackageName + "_appid", data.getString("appId"));
            SaveConfigMap.put(backPackageName + "_appkey", data.getString("appKey"));
            SaveConfigMap.put(backPackageName + "_SDK_Version", data.getInt(backPackageName));
            sendMessageToHandler(SaveReginfo, editor);

            ClientMessage message = new RegisterMsg.Register(data.getString("package_name"),
                    data.getString("alias"), data.getString("topics"),
                    data.getString("reg_id"), data.getString("appId"), data.getString("appKey"));
            return message;
        } else if ("unregister_app".equals(command)) {
            RegisterMsg.UnRegister unRegister = new RegisterMsg.UnRegister(data
                    .getString("package_name"), data.getString("reg_id"));
            return unRegister;
        } else if ("set_alias".equals(command)) {
            // Alias, topic and click requests carry a fresh persistent request id; register,
            // unregister, getTopics and active do not.
            return new SettingMsg.SetAlias(generateRequestId(), data.getString("package_name"),
                    data.getString("reg_id"), data.getString("alias"));
        } else if ("set_topic".equals(command)) {
            return new SubScribeMsg.SubScribe(generateRequestId(), data.getString("package_name"),
                    data.getString("reg_id"), data.getString("topics"));
        } else if ("unset_topic".equals(command)) {
            return new SubScribeMsg.UnSubscribe(generateRequestId(), data.getString("package_name"),
                    data.getString("reg_id"), data.getString("topics"));
        } else if ("send_click".equals(command)) {
            return new Click(generateRequestId(), data.getLong("message_id"));
        } else if ("getTopics".equals(command)) {
            return new SubScribeMsg.GetSubScribe(data.getString("package_name"), data.getString("reg_id"));
        } else if ("active".equals(command)) {
            // The active command always refreshes the reg id, app id, app key and SDK version.
            // Alias and topics are overwritten only when the sender's SDK version is at least 157,
            // so values saved earlier are kept for lower versions.
            String backPackageName = data.getString("package_name");
            SharedPreferences.Editor editoractive = getSharedPreferences("reg_apps", MODE_PRIVATE)
                    .edit();
            if (data.getInt(backPackageName) >= 157) {
                editoractive.putString(backPackageName + "_alias", data.getString("alias"));
                editoractive.putString(backPackageName + "_topics", data.getString("topics"));

                SaveConfigMap.put(backPackageName + "_alias", data.getString("alias"));
                SaveConfigMap.put(backPackageName + "_topics", data.getString("topics"));
            }
            SaveConfigMap.put(backPackageName, data.getString("reg_id"));
            SaveConfigMap.put(backPackageName + "_appid", data.getString("appId"));
            SaveConfigMap.put(backPackageName + "_appkey", data.getString("appKey"));
            SaveConfigMap.put(backPackageName + "_SDK_Version", data.getInt(backPackageName));

            editoractive.putString(backPackageName, data.getString("reg_id"));
            editoractive.putString(backPackageName + "_appid", data.getString("appId"));
            editoractive.putString(backPackageName + "_appkey", data.getString("appKey"));
            editoractive.putInt(backPackageName + "_SDK_Version", data.getInt(backPackageName));
            sendMessageToHandler(SaveActiveinfo, editoractive);
            ClientMessage messageactive = new Active(data.getString("package_name"),
                    data.getString("reg_id"), data.getString("appId"), data.getString("appKey"));
            return messageactive;
        }

        return null;
    }

    /**
     * Every bind returns the same stub; the caller checks happen per call inside ServiceStub.
     */
    @Override
    public IBinder onBind(Intent intent) {
        NeoLog.i("zpy", "NeoPushService onBind");
        return mBinder;
    }

    @Override
    public void onCreate() {
        // 这里判断是否要初始化异常捕获类
        super.onCreate();
        // Outside the host push package, a crash handler is installed only when this service runs
        // in a process whose name differs from the package name, and only in release builds.
        if (getPackageName() != null && !("cn.dradaria.neopush".equals(getPackageName()))) {
            if (ShouldSetUncatchHandler()) {
                if (!BuildConfig.isDebug()) {
                    NeoLog.i("luzhi", "ShouldSetUncatchHandler");
                    setUncaughtExceptionHandler();
                }
            }
        }
        // The single-thread executor must exist before any start command arrives, because
        // sendMessageToHandler drops tasks while it is null.
        singleTaskExecutorService = Executors.newSingleThreadExecutor();
        oncreateTime = System.currentTimeMillis();
        NeoLog.i("zpy", "NeoPushService onCreate packageName ="
                + getPackageName()
                + (BuildConfig.isDebug() ? " test " : " release ")
                + 160
                + " ");
        // Only the host push package loads local configuration.
        if ("cn.dradaria.neopush".equals(getPackageName())) {
            Configuration.getInstance().initLocalConfiguration(getApplicationContext());
        }
        NeoLog.i("luzhi", "registerReceiver phoneScreenStatusReceiver");
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Receivers are registered on a background thread because AppUtil's check may
                    // be slow. When this app should defer to another push service they are
                    // unregistered instead, and the exception for a receiver that was never
                    // registered is caught and ignored.
                    if ((("cn.dradaria.neopush").equals(getPackageName()) || !AppUtil
                            .shouldUseNubiaPush(getApplicationContext()))) {
                        IntentFilter screenOnOffIntentFilter = new IntentFilter();
                        screenOnOffIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                        screenOnOffIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
                        screenOnOffIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
                        screenOnOffIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                        registerReceiver(phoneScreenStatusReceiver, screenOnOffIntentFilter);
                        IntentFilter showMsg = new IntentFilter();
                        showMsg.addAction(Intent.ACTION_TIME_TICK);
                        registerReceiver(showMsgReceiver, showMsg);
                    } else {
                        unregisterReceiver(phoneScreenStatusReceiver);
                        unregisterReceiver(showMsgReceiver);
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        NeoLog.i("zpy", "NeoPushService onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        NeoLog.i("zpy", "NeoPushService onRebind");
        super.onRebind(intent);
    }

    /**
     * Unregisters the receivers, then clears every handler queue, stops the executor and cancels
     * the timers, so no queued ping, timeout or task touches the service after it is destroyed.
     * Failures are ignored so super.onDestroy always runs.
     */
    @Override
    public void onDestroy() {
        NeoLog.i("zpy", "NeoPushService onDestroy");
        NeoLog.i("luzhi", "unregisterReceiver phoneScreenStatusReceiver");
        try {
            unregisterReceiver(phoneScreenStatusReceiver);
            unregisterReceiver(showMsgReceiver);
        } catch (Exception e) {

        }
        try {
            if (heartbeatAckHandler != null) {
                heartbeatAckHandler.removeCallbacksAndMessages(null);
            }
            if (pingTimeoutHandler != null) {
                pingTimeoutHandler.removeCallbacksAndMessages(null);
            }
            if (reconnectTimeoutHandler != null) {
                reconnectTimeoutHandler.removeCallbacksAndMessages(null);
            }
            if (singleTaskExecutorService != null) {
                singleTaskExecutorService.shutdown();
            }
            if (pingTask != null) {
                pingTask.cancel();
            }
            if (timer != null) {
                timer.cancel();
            }
            if (delayReconnectTimer != null) {
                delayReconnectTimer.cancel();
            }
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    /**
     * Dispatches on the intent action. Network and socket work goes to new threads, disk and
     * package work goes to the executor, and heartbeat actions update the timers directly on the
     * main thread. A null intent does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NeoLog.i("zpy", "NeoPushService onStartCommand package=" + getPackageName());
        if (intent != null) {
            String action = intent.getAction();
            NeoLog.i("zpy", "NeoPushService onStartCommand action=" + action);
            Thread t = null;
            // Restart starts a control connection to the server on its own thread.
            if ("cn.dradaria.neopush.RESTART_PUSH_SERVICE".equals(action)) {
                t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        NeoPushSocketManager.INSTANCE.connectControlToServer(getApplicationContext());
                    }
                });
                t.start();
            } else if ("cn.dradaria.neopush.RECONNECT".equals(action)) {
                // Records when the reconnect was requested before starting it on a background
                // thread.
                reconnectTime = System.currentTimeMillis();
                t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        NeoPushSocketManager.INSTANCE.reconnect(getApplicationContext());
                    }
                });
                t.start();
            } else if ("cn.dradaria.neopush.TIMER".equals(action)) {
                // Starts RepingTask on its own thread.
                t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Context context = getApplicationContext();
                        RepingTask.getInstance().start(context);

                    }

                });

                t.start();
            } else if ("cn.dradaria.neopush.SEND_COMMAND".equals(action)) {
                try {
                    sendCommand(intent.getExtras());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else if ("BEAT_HEART_NORMAL".equals(action)) {
                reConnecttime = 0;
                if (reconnectTimeoutHandler != null) {
                    reconnectTimeoutHandler.removeCallbacksAndMessages(null);
                }
                boolean hasact = false;
                if (heartbeatAckHandler != null && haveSendMessage) {
                    heartbeatAckHandler.sendMessage(heartbeatAckHandler.obtainMessage());
                    hasact = true;
                }
                if (pingTask != null) {
                    pingTask.cancel();
                }
                if (!hasact) {
                    pingTask = new PingTask();
                    if (timer == null) {
                        timer = new Timer();
                    }
                    try {
                        timer.schedule(pingTask, BeatHeartConfig.getInstance().getCurrentTime());
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("BEAT_HEART_RECONNECT".equals(action)) {
                if (reconnectTimeoutHandler != null) {
                    reconnectTimeoutHandler.removeCallbacksAndMessages(null);
                }
                if (heartbeatAckHandler != null && haveSendMessage) {
                    heartbeatAckHandler.sendMessage(heartbeatAckHandler.obtainMessage());
                }
                if (pingTask != null) {
                    pingTask.cancel();
                }

                pingTask = new PingTask();
                if (timer == null) {
                    timer = new Timer();
                }
                try {
                    timer.schedule(pingTask, 1000);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if ("BEAT_HEART_STOP".equals(action)) {
                isconnect = false;
                reconnectTimeoutHandler.removeCallbacksAndMessages(null);
                pingTimeoutHandler.removeCallbacksAndMessages(null);
                if (timer != null) {
                    timer.cancel();
                }
                reConnecttime = 0;
                timer = null;
                haveSendMessage = false;

            } else if ("COMMAND_STOP".equals(action)) {
                reconnectTimeoutHandler.removeCallbacksAndMessages(null);
                pingTimeoutHandler.removeCallbacksAndMessages(null);
                if (timer != null) {
                    timer.cancel();
                }
                reConnecttime = 0;
                timer = null;
                haveSendMessage = false;
                NeoPushSocketManager.INSTANCE.disConnect();
                NeoPushService.this.stopSelf();
            } else if ("PING_ALARM_STOP".equals(action)) {
                new Thread() {
                    public void run() {
                        super.run();
                        NeoLog.i("luzhi", "stop_ping_alarm");
                        PingTimer.INSTACE.stopPingAlarm(getApplicationContext());
                    }
                }

                        .start();
            } else if ("PING_ALARM_START".equals(action)) {
                new Thread() {
                    public void run() {
                        super.run();
                        NeoLog.i("luzhi", "start_ping_alarm");
                        PingTimer.INSTACE.startPingAlarm(getApplicationContext(), false);
                    }
                }

                        .start();
            } else if ("CLICK_NORMAL_APP_BROADCAST".equals(action)) {
                Bundle data = intent.getExtras();
                Context context = getApplicationContext();
                Intent launchIntent = context.getPackageManager()
                        .getLaunchIntentForPackage(data.getString("package_name"));
                if (launchIntent != null) {
                    startActivity(launchIntent);
                }
                NeoLog.i("luzhi", "拉起app"
                        + data.getString("package_name") + "    " + data.getLong("message_id"));
                try {
                    sendCommand(data);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            } else if ("CLICK_SDK_APP_BROADCAST".equals(action)) {
                final Handler mhandler = new Handler();
                final long msgid = intent.getLongExtra("message_id", 0);
                final String package_name = intent.getStringExtra("package_name");
                final int subtype = intent.getIntExtra("message_sub_type", 0);
                final int msgtype = intent.getIntExtra("message_type", 0);
                final int result_code = intent.getIntExtra("result_code", 0);
                final String reason = intent.getStringExtra("reason");
                final String topics = intent.getStringExtra("topics");
                SharedPreferences appdata = getSharedPreferences("reg_apps", MODE_PRIVATE);
                int sdkVersion = appdata.getInt(package_name + "_SDK_Version", 0);
                NeoLog.i("luzhi", "sdkVersion " + sdkVersion);
                if (sdkVersion == 0) {
                    // 走老的接口
                    Intent launchIntent = new Intent("cn.dradaria.neopush.RECEIVE_MESSAGE");
                    ComponentName cpn = new ComponentName(package_name,
                            "cn.dradaria.neopush.sdk.PushMessageHandler");
                    launchIntent.setComponent(cpn);
                    Bundle bundle = new Bundle();
                    bundle.putLong("message_id", msgid);
                    bundle.putInt("message_type", msgtype);
                    bundle.putInt("message_sub_type", subtype);
                    bundle.putInt("message_type", msgtype);
                    bundle.putInt("result_code", result_code);
                    bundle.putString("reason", reason);
                    bundle.putString("topics", topics);
                    launchIntent.putExtras(bundle);
                    startService(launchIntent);

                } else if (sdkVersion == -1) {
                    Intent mintent = new Intent();
                    ComponentName componentName = new ComponentName(package_name,
                            "cn.dradaria.neopush.sdk.PushMessageHandler");
                    mintent.setComponent(componentName);
                    final ServiceConnection conn = new ServiceConnection() {

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            NeoLog.i("luzhi", "bind fail");
                        }

                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            NeoLog.i("luzhi", "bind time dis = "
                                    + (System.currentTimeMillis() - mbindtime));
                            mhandler.removeCallbacksAndMessages(null);
                            IPushMessageHandler mService = IPushMessageHandler.Stub
                                    .asInterface(service);
                            try {
                                if (mService != null) {
                                    mService.getMessage(msgid, msgtype, subtype, package_name,
                                            result_code, topics, reason);
                                }
                                NeoLog.i("luzhi", "do success");
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            try {
                                unbindService(this);
                            } catch (Exception e) {

                            }

                        }

                    };
                    try {
                        // The connection unbinds itself right after the single getMessage call.
                        bindService(mintent, conn, Context.BIND_AUTO_CREATE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mbindtime = System.currentTimeMillis();
                    mhandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                unbindService(conn);
                            } catch (Exception e) {

                            }
                            NeoLog.i("luzhi", "use old style");
                            Intent launchIntent = new Intent("cn.dradaria.neopush.RECEIVE_MESSAGE");
                            ComponentName cpn = new ComponentName(package_name,
                                    "cn.dradaria.neopush.sdk.PushMessageHandler");
                            launchIntent.setComponent(cpn);
                            Bundle bundle = new Bundle();
                            bundle.putLong("message_id", msgid);
                            bundle.putInt("message_type", msgtype);
                            bundle.putInt("message_sub_type", subtype);
                            bundle.putInt("message_type", msgtype);
                            bundle.putInt("result_code", result_code);
                            bundle.putString("reason", reason);
                            bundle.putString("topics", topics);
                            launchIntent.putExtras(bundle);
                            startService(launchIntent);
                        }
                    }, 400);

                } else {
                    Intent mintent = new Intent();
                    ComponentName componentName = new ComponentName(package_name,
                            "cn.dradaria.neopush.sdk.PushMessageHandler");
                    mintent.setComponent(componentName);
                    final long bindtime = System.currentTimeMillis();
                    final String pkg = package_name;
                    final ServiceConnection conn = new ServiceConnection() {

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            NeoLog.i("luzhi", "bind fail");
                        }

                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            NeoLog.i("luzhi", "bind time dis = "
                                    + (System.currentTimeMillis() - bindtime));
                            mhandler.removeCallbacksAndMessages(null);
                            IPushMessageHandler mService = IPushMessageHandler.Stub
                                    .asInterface(service);
                            try {
                                if (mService != null) {
                                    mService.getMessage(msgid, msgtype, subtype, pkg,
                                            result_code, topics, reason);
                                }
                                NeoLog.i("luzhi", "do success");
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            try {
                                unbindService(this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    };
                    try {
                        bindService(mintent, conn, Context.BIND_AUTO_CREATE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } else if ("PACKAGE_ADDED".equals(action)) {
                String packinfo = intent.getStringExtra("packinfo");
                sendMessageToHandler(Package_Add, packinfo);
            } else if ("PACKAGE_REPLACED".equals(action)) {
                String packinfo = intent.getStringExtra("packinfo");
                sendMessageToHandler(Package_Replace, packinfo);
            } else if ("cn.dradaria.neopush.PING_TIMER".equals(action)) {

                sendMessageToHandler(Ping_Timer, null);
            } else if ("cn.dradaria.neopush.REPING_CHECK_TIMER".equals(action)) {
                sendMessageToHandler(REPING_CHECK_TIMER, null);
            } else if ("RECEVE_BROAD_CAST".equals(action)) {
                String broadcast_action = intent.getStringExtra("BROADCAST_ACTION");
                sendMessageToHandler(ReceiveBroadCast, broadcast_action);
            } else if ("SET_ISDEBUG".equals(action)) {
                boolean isdebug = intent.getBooleanExtra("IS_DEBUG", false);
                if (SDKPrefEditor.isDebugTicket(getApplicationContext()) == null
                        || SDKPrefEditor.isDebugTicket(getApplicationContext()).equals("")) {
                    NeoPushSocketManager.INSTANCE.clearTicket(getApplicationContext());
                    MessageDbHelper.removeAllMessage(getApplicationContext());
                    SharedPreferences.Editor edit = getApplicationContext()
                            .getSharedPreferences("SetDeviceTime", MODE_PRIVATE).edit();
                    edit.putBoolean("HasSetDevice", false);
                    edit.commit();
                    NeoLog.i("luzhi", "last_info_is_null clear config");
                } else {
                    if (!SDKPrefEditor.isDebugTicket(getApplicationContext()).equals(isdebug ? "yes" : "no")) {
                        NeoPushSocketManager.INSTANCE.clearTicket(getApplicationContext());
                        MessageDbHelper.removeAllMessage(getApplicationContext());
                        SharedPreferences.Editor edit = getApplicationContext()
                                .getSharedPreferences("SetDeviceTime", MODE_PRIVATE).edit();
                        edit.putBoolean("HasSetDevice", false);
                        edit.commit();
                        NeoLog.i("luzhi", "info is change clear config");
                    }
                }
                BuildConfig.setIsDebug(isdebug);
                SDKPrefEditor.saveTicketIsDebug(getApplicationContext());
                if (AppUtil.shouldUseNubiaPush(getApplicationContext())) {
                    this.stopSelf();
                }
            } else if ("SHOULD_QUERY_DATABASE".equals(action)) {
                sendMessageToHandler(SHOULD_QUERY_DATA, null);
            }
        }
        // Whatever branch ran, the result comes from the base Service implementation.
        return super.onStartCommand(intent, 1, startId);
    }

    ShowMsgReceiver showMsgReceiver = new ShowMsgReceiver();
    PhoneScreenStatusReceiver phoneScreenStatusReceiver = new PhoneScreenStatusReceiver();

    /**
     * Queues a task code and its argument on the single-thread executor, so preference commits and
     * package handling run in order off the main thread. Exceptions are printed and swallowed so
     * one failing task does not stop the queue. The task is dropped when the executor is null.
     */
    private void sendMessageToHandler(final int what, final Object obj) {
        if (singleTaskExecutorService != null) {
            singleTaskExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        doSingleTask(what, obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Runs one queued task by code; every branch catches its own exceptions. obj must match the
     * code: a String for package and broadcast codes, a SharedPreferences.Editor for the save
     * codes.
     */
    private void doSingleTask(int what, Object obj) {
        switch (what) {
            case PostDelayReconnect:
                break;
            case Package_Replace:
                try {
                    String packInfo = (String) obj;
                    if (packInfo != null) {
                        NeoLog.i("luzhi", "替换了" + packInfo);
                        SharedPreferences reg_apps = getSharedPreferences("reg_apps",
                                MODE_PRIVATE);
                        // The package name is the text after the first colon. For example
                        // "package:com.example.app" gives "com.example.app"; without a colon
                        // indexOf returns -1, so the whole string is used.
                        String pkg = packInfo.substring(packInfo.indexOf(":") + 1, packInfo.length());
                        // An app that no longer has a handler service but still has a stored reg
                        // id after install or replace is unregistered.
                        if (!hassdk(getApplicationContext(), pkg)) {
                            String reg_id = reg_apps.getString(pkg, "");
                            if (reg_id != null && !reg_id.equals("")) {
                                NeoLog.i("luzhi", "REG_ID  " + reg_id + "  package   " + pkg);
                                unreg(getApplicationContext(), pkg, reg_id);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case Package_Add:
                try {
                    String packInfo = (String) obj;
                    if (packInfo != null) {
                        NeoLog.i("luzhi", "安装了" + packInfo);
                        SharedPreferences reg_apps = getSharedPreferences("reg_apps",
                                MODE_PRIVATE);
                        String pkg = packInfo.substring(packInfo.indexOf(":") + 1, packInfo.length());
                        if (!hassdk(getApplicationContext(), pkg)) {
                            String reg_id = reg_apps.getString(pkg, "");
                            if (reg_id != null && !reg_id.equals("")) {
                                NeoLog.i("luzhi", "REG_ID  " + reg_id + "  package   " + pkg);
                                unreg(getApplicationContext(), pkg, reg_id);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Alarm-driven ping: when the screen is off the alarm is re-armed first, then, on a
            // non-2G network, a wake lock is taken and a RECONNECT is sent to the push service
            // component.
            case Ping_Timer:
                try {
                    final Context context = getApplicationContext();
                    boolean networkAvaliable = NetworkUtils.isNetworkAvaiable(context);
                    int networkType = NetworkUtils.getNetworkType(context);
                    NeoLog.i("zpy", "PingReceiver on receive networkAvaliable = " + networkAvaliable
                            + ";networkType="
                            + networkType);
                    try {
                        // The flag passed as true only on this path is part of the PingTimer call;
                        // screen-on cases leave the alarm alone.
                        if (!AppUtil.isScreenOn(context)) {
                            PingTimer.INSTACE.startPingAlarm(context, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (networkAvaliable && networkType != Ping.NETWORK_2G) {
                        try {
                            AppUtil.acqureLock(context);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent();
                        ComponentName cn = AppUtil.getPushServiceComponentName(context);
                        intent.setComponent(cn);
                        intent.setAction("cn.dradaria.neopush.RECONNECT");
                        NeoLog.i("zpy", "reconnect");
                        context.startService(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case REPING_CHECK_TIMER:
                try {
                    RepingTask.getInstance().rePing(getApplicationContext());
                } catch (Exception e) {

                }
                break;

            // Only screen, connectivity, user-present and time-tick actions are replayed into
            // doReceive; other forwarded actions are ignored.
            case ReceiveBroadCast:
                try {
                    String action = (String) obj;
                    if (Intent.ACTION_SCREEN_ON.equals(action)
                            || Intent.ACTION_SCREEN_OFF.equals(action)
                            || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                            || Intent.ACTION_USER_PRESENT.equals(action)
                            || Intent.ACTION_TIME_TICK.equals(action)) {
                        Intent intent = new Intent();
                        intent.setAction(action);
                        doReceive(getApplicationContext(), intent);
                    }
                } catch (Exception e) {

                }
                break;
            // Forces a database query and arms its one-tick deferral on the next minute tick.
            case SHOULD_QUERY_DATA:
                shouldQueryDatabase = true;
                querytime = 0;
                break;
            // The three save codes only commit the editor that was already filled on the sending
            // thread.
            case SaveSetDeviceinfo:
                try {
                    SharedPreferences.Editor editorsetdevice = (SharedPreferences.Editor) obj;
                    editorsetdevice.commit();
                } catch (Exception e) {

                }
                break;
            case SaveActiveinfo:
                try {
                    SharedPreferences.Editor editoractive = (SharedPreferences.Editor) obj;
                    editoractive.commit();
                    NeoLog.i("luzhi", "SaveActiveinfo success");
                } catch (Exception e) {

                }
                break;
            case SaveReginfo:
                try {
                    SharedPreferences.Editor editor = (SharedPreferences.Editor) obj;
                    editor.commit();
                    NeoLog.i("luzhi", "SaveReginfo success");
                } catch (Exception e) {

                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts on forwarded system broadcasts. Screen on and off switch the heartbeat between the
     * timer and the alarm, user present arms a delayed reconnect, connectivity changes stop or
     * restart the heartbeat, and the minute tick runs upgrade checks, log upload and the scan for
     * due notifications.
     */
    private void doReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        // Screen on: the alarm is stopped, the heartbeat runs on the in-process timer, and pings
        // start at once if a non-2G network is up.
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            stopPingAlarm(context);
            NeoPushSocketManager.INSTANCE.setCurrentBeatHeartStyle("BEAT_HEART_BY_TIMER");
            boolean networkAvaliable = NetworkUtils.isNetworkAvaiable(context);
            int networkType = NetworkUtils.getNetworkType(context);
            if (networkAvaliable && networkType != Ping.NETWORK_2G) {
                StartPingService(context);
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (userPresentReconnectHandler != null) {
                userPresentReconnectHandler.removeCallbacksAndMessages(null);
            }
            StopPingService(context);
            NeoPushSocketManager.INSTANCE.setCurrentBeatHeartStyle("BEAT_HEART_BY_ALARM");
            startPingAlarm(context);
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            NeoLog.i("zpy", "ACTION_USER_PRESENT");
            if (userPresentReconnectHandler != null) {
                userPresentReconnectHandler.removeCallbacksAndMessages(null);
                userPresentReconnectHandler.sendMessageDelayed(userPresentReconnectHandler.obtainMessage(), 5000L);
            }
            if (("cn.dradaria.neopush").equals(context.getPackageName())) {
                NeoLog.i("luzhi", "当前版本V1.6.0.02271");
                PushApplication.getNewConfiguration();
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager connectMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = null;
            if (connectMgr != null) {
                mNetworkInfo = connectMgr.getActiveNetworkInfo();
            }
            // No usable network: the heartbeat is stopped and the network is marked lost, so the
            // next timeout or ack resets the interval instead of treating it as a real timeout.
            if (mNetworkInfo == null || !mNetworkInfo.isAvailable()) {
                NeoLog.i("luzhi", "net disconnect");
                BeatHeartConfig.getInstance().setLastNetConnect(false);
                Intent it = new Intent("BEAT_HEART_STOP");
                ComponentName component = AppUtil.getPushServiceComponentName(context
                        .getApplicationContext());
                it.setComponent(component);
                context.startService(it);
                try {
                    if ((("cn.dradaria.neopush").equals(context.getPackageName()) || !AppUtil
                            .shouldUseNubiaPush(context))) {
                        if (AppUtil.isScreenOn(context)) {
                            new Runnable() {

                                @Override
                                public void run() {
                                    reconnect(context);
                                }
                            }.run();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // These subtypes are the 2G radio types; on them the heartbeat is stopped just as when
            // the network is lost.
            int netType = mNetworkInfo.getSubtype();
            switch (netType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    BeatHeartConfig.getInstance().setLastNetConnect(false);
                    Intent it = new Intent("BEAT_HEART_STOP");
                    ComponentName component = AppUtil.getPushServiceComponentName(context
                            .getApplicationContext());
                    it.setComponent(component);
                    context.startService(it);
                    break;
                default:
                    // The network is marked lost even on a good connection, so the next ack takes
                    // the network-loss branch of heartbeatAckHandler.
                    BeatHeartConfig.getInstance().setLastNetConnect(false);
                    NeoLog.i("luzhi", "net connect");
                    try {
                        if ("BEAT_HEART_BY_TIMER"
                                .equals(NeoPushSocketManager.INSTANCE.getCurrentBeatHeartStyle())) {
                            StartPingService(context);
                        }
                        if ((("cn.dradaria.neopush").equals(context.getPackageName()) || !AppUtil
                                .shouldUseNubiaPush(context))) {
                            if (AppUtil.isScreenOn(context)) {
                                // Connectivity broadcasts within two seconds of onCreate do not
                                // reconnect.
                                if (!(System.currentTimeMillis() - getOncreateTime() > 2000)) {
                                    return;
                                }
                                reconnect(context);
                            }
                        }
                    } catch (Exception e) {
                        if (e != null && e.getMessage() != null) {
                            NeoLog.i("luzhi", "kill by man" + e.getMessage().toString());
                        }
                    }
                    break;
            }

        } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            if (context.getPackageName() != null) {
                if ((context.getPackageName()).equals("cn.dradaria.neopush")) {
                    checkUpgrade(context);
                }
            }
            // 判断网络状态，是否上传日志
            try {
                if (AppUtil.isCanUpload(context)
                        && NetworkUtils.getNetworkType(context) == 1) {
                    AppUtil.UploadLogs(context, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 如果有将要显示的消息
            boolean havemessage = false;
            if (msgShowTimeList != null && msgShowTimeList.size() > 0) {
                for (int i = 0; i < msgShowTimeList.size(); i++) {
                    HashMap map = msgShowTimeList.get(i);
                    long showtime = (Long) map.get("showtime");
                    long overtime = (Long) map.get("overtime");
                    // Times in the cache are in seconds, hence the division by 1000. A message
                    // counts as due when its notify time is less than a minute ahead or already
                    // passed and it has not expired. For example, showtime = now + 30 qualifies,
                    // now + 90 does not.
                    if (showtime - System.currentTimeMillis() / 1000 < 60
                            && overtime >= System.currentTimeMillis() / 1000) {
                        havemessage = true;
                        break;
                    }
                }
            }
            // 将要显示的消息逻辑
            SharedPreferences spnotnotify = getApplicationContext().getSharedPreferences(
                    "nubiapush_extra",
                    Context.MODE_PRIVATE);
            long databasetime = spnotnotify.getLong("QUERY_DATABASE_NORMAL_TIME", 0);
            long databaseFlagTime = spnotnotify.getLong("QUERY_DATABASE_FLAG_TIME", 0);
            // The database is read when a cached message is due, a query was requested, three
            // hours (10800000 ms) have passed since the last normal query, or eight hours
            // (28800000 ms) since the last forced query.
            if (havemessage || shouldQueryDatabase || (System.currentTimeMillis() - databasetime >= 10800000L)
                    || (System.currentTimeMillis() - databaseFlagTime >= 28800000L)) {
                // A requested query waits one tick first: querytime goes from 0 to 1 and this tick
                // returns, so the next tick runs the query.
                if (shouldQueryDatabase && querytime == 0 && waitquery < 4) {
                    querytime++;
                    waitquery++;
                    return;
                }
                waitquery = 0;
                boolean flag = false;
                // After eight hours the query is forced: MessageDbHelper is called with true, and
                // the repeat limit below is bypassed, so messages shown three times already can
                // appear again.
                if ((System.currentTimeMillis() - databaseFlagTime > 28800000L)) {
                    flag = true;
                }
                // The cache is rebuilt from this query's results, so expired or removed messages
                // drop out.
                if (msgShowTimeList != null) {
                    msgShowTimeList.clear();
                }
                NeoLog.i("luzhi", "QueryDatabase");
                Bundle data;
                if (flag) {
                    data = MessageDbHelper.getNotNotifyMessages(context, true);
                    SharedPreferences.Editor editor = getApplicationContext()
                            .getSharedPreferences("nubiapush_extra", MODE_PRIVATE).edit();
                    editor.putLong("QUERY_DATABASE_FLAG_TIME", System.currentTimeMillis());
                    editor.apply();
                } else {
                    data = MessageDbHelper.getNotNotifyMessages(context, false);
                    SharedPreferences.Editor editor = getApplicationContext()
                            .getSharedPreferences("nubiapush_extra", MODE_PRIVATE).edit();
                    editor.putLong("QUERY_DATABASE_NORMAL_TIME", System.currentTimeMillis());
                    editor.apply();
                }
                if (data != null) {
                    Set<String> set = data.keySet();
                    if (set != null) {
                        Iterator<String> it = set.iterator();
                        while (it.hasNext()) {
                            Bundle bundle = (Bundle) data.get(it.next());
                            if (msgShowTimeList != null && bundle != null) {
                                HashMap map = new HashMap();
                                map.put("showtime", bundle.getLong("notify_time"));
                                map.put("overtime", bundle.getLong("overdate_time"));
                                msgShowTimeList.add(map);
                            }
                            if (bundle != null
                                    && bundle.getLong("notify_time")
                                    - System.currentTimeMillis()
                                    / 1000 < 60
                                    && bundle.getLong("overdate_time") >= System.currentTimeMillis() / 1000) {
                                MessageContent message = NeoPushMessage.TransBundle(bundle);
                                NeoLog.i("luzhi", "has message");
                                // Each message id is shown at most three times by this scan,
                                // except on a forced query. Beyond that, the message is flagged in
                                // the database instead of shown.
                                if (((notifyids != null) && !notifyids.containsKey(message.messageId))
                                        || (notifyids != null && notifyids.get(message.messageId) < 3)
                                        || flag) {
                                    if (notifyids.containsKey(message.messageId)) {
                                        notifyids.put(message.messageId,
                                                notifyids.get(message.messageId) + 1);
                                    } else {
                                        notifyids.put(message.messageId, 1);
                                    }
                                    if (message != null) {
                                        NeoLog.i("luzhi", "start notify message");
                                        boolean userSound = shouldUseSoundOrVibrate(context, message);
                                        PublishMessageHandler.showMessageNotCache(context, message,
                                                userSound);
                                    }
                                } else {
                                    MessageDbHelper.updateMessageFlag(getApplicationContext(),
                                            message.messageId);
                                }
                            }
                        }
                    }
                }

                // The requested query has run; only due messages or the three- and eight-hour
                // limits trigger another.
                shouldQueryDatabase = false;

            }
        }
    }


    /**
     * Starts timer heartbeats by sending BEAT_HEART_NORMAL to the push service component.
     */
    private void StartPingService(Context context) {
        Intent intent = new Intent("BEAT_HEART_NORMAL");
        ComponentName component = AppUtil.getPushServiceComponentName(context
                .getApplicationContext());
        intent.setComponent(component);
        context.startService(intent);
    }

    /**
     * Stops timer heartbeats by sending BEAT_HEART_STOP to the push service component.
     */
    private void StopPingService(Context context) {
        Intent intent = new Intent("BEAT_HEART_STOP");
        ComponentName component = AppUtil.getPushServiceComponentName(context
                .getApplicationContext());
        intent.setComponent(component);
        context.startService(intent);
    }

    /**
     * One heartbeat: when heartbeats are enabled it arms the eight-second ping timeout, sets
     * haveSendMessage so a following BEAT_HEART_NORMAL counts as an ack, and sends a ping tagged
     * with the current network type. The timeout is armed before sending, so a fast ack always
     * finds it to remove.
     */
    class PingTask extends TimerTask {
        @Override
        public void run() {
            if (BeatHeartConfig.getInstance().isBeatHeartOn()) {
                NeoLog.i("luzhi", "开始ping  当前时间间隔！  "
                        + BeatHeartConfig.getInstance().getCurrentTime());
                pingTimeoutHandler.sendMessageDelayed(pingTimeoutHandler.obtainMessage(), 8000L);
                haveSendMessage = true;
                Ping message = new Ping(
                        NetworkUtils.getNetworkType(getApplicationContext()));
                NeoPushSocketManager.INSTANCE.sendPing(message);
            }
        }
    }

    public static boolean getIsReCreate() {
        return isreCreate;
    }

    public static void setIsReCreate(boolean flag) {
        isreCreate = flag;
        NeoLog.i("luzhi", "setIsReCreate " + flag);
    }

    /**
     * Used by doReceive's two-second guard after creation.
     */
    public static long getOncreateTime() {
        return oncreateTime;
    }

    public static long getreconnectTime() {
        return reconnectTime;
    }

    /**
     * Returns the live map, not a copy; callers see and can change the service's own entries.
     */
    public static HashMap<String, Object> getSaveConfig() {
        return SaveConfigMap;
    }

    /**
     * Returns true when the process running this code has a name different from the package name,
     * meaning the service runs in its own process. A missing process list or any exception gives
     * false.
     */
    @SuppressWarnings("deprecation")
    public boolean ShouldSetUncatchHandler() {
        try {
            ActivityManager mActivityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processList = mActivityManager
                    .getRunningAppProcesses();
            String mPackageName = this.getPackageName();
            int myPid = android.os.Process.myPid();

            if (processList != null && processList.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo info : processList) {
                    if (info.pid == myPid && !mPackageName.equals(info.processName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;

    }

    /**
     * In release builds, replaces the process-wide uncaught exception handler: it stops this
     * service, waits one second, then kills the process and exits with status 10, so a crash ends
     * the whole process.
     */
    private void setUncaughtExceptionHandler() {
        if (!BuildConfig.isDebug()) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    NeoLog.i("setUncaughtExceptionHandler ");
                    try {
                        Intent intent = new Intent(getApplicationContext(), NeoPushService.class);
                        NeoPushService.this.stopService(intent);
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        NeoLog.i("setUncaughtExceptionHandler =" + e.getMessage());
                        e.printStackTrace();
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(10);
                }
            });
        }

    }


    /**
     * Sends PING_ALARM_START to this class so the alarm is started on a background thread by
     * onStartCommand.
     */
    private void startPingAlarm(Context context) {
        Intent intent = new Intent(context, NeoPushService.class);
        intent.setAction("PING_ALARM_START");
        context.startService(intent);
    }

    /**
     * Sends PING_ALARM_STOP to this class so the alarm is stopped on a background thread by
     * onStartCommand.
     */
    private void stopPingAlarm(Context context) {
        Intent intent = new Intent(context, NeoPushService.class);
        intent.setAction("PING_ALARM_STOP");
        context.startService(intent);
    }


    /**
     * Runs at most once a day on minute ticks. The saved time is updated on a background thread,
     * and an upgrade-check broadcast is sent unless this is the first check ever.
     */
    private void checkUpgrade(final Context ctx) {

        Intent intent = null;
        try {
            final SharedPreferences sp = ctx.getSharedPreferences("nubiapush_extra",
                    Context.MODE_PRIVATE);
            long lasttime = 0;
            if (sp != null) {
                lasttime = sp.getLong("check_upgrade_time", 0);
            }
            // Math.abs lets a clock moved backwards by more than a day also trigger a check.
            if (Math.abs(System.currentTimeMillis() - lasttime) > 86400000L) {
                new Thread() {
                    public void run() {
                        super.run();

                        SharedPreferences.Editor editor = ctx.getSharedPreferences("nubiapush_extra",
                                Context.MODE_PRIVATE).edit();
                        editor.putLong("check_upgrade_time", System.currentTimeMillis());
                        editor.commit();
                        NeoLog.i("luzhi", "CHECK_UPGRADE_TIME SAVE SUCCESS");
                    }
                }.start();
                // A stored time of 0 means no check was recorded yet; that first run only saves
                // the time without broadcasting.
                if (lasttime != 0) {
                    intent = new Intent();
                    intent.setAction("cn.dradaria.neopush.CHECK_UPDATE");
                    NeoLog.i("luzhi", "send update broadcast");
                    ctx.sendBroadcast(intent);
                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * Tells whether the package declares the push message handler service by resolving an explicit
     * intent to it; a package that is not installed or has no such service gives false.
     */
    public static boolean hassdk(Context ctx, String name) {
        PackageManager pm = ctx.getPackageManager();
        Intent it = new Intent();
        NeoLog.i("luzhi", "获取service");
        it.setClassName(name, "cn.dradaria.neopush.sdk.PushMessageHandler");
        ResolveInfo rinfo = pm.resolveService(it, PackageManager.GET_INTENT_FILTERS);
        if (rinfo != null) {
            NeoLog.i("luzhi", "service名" + rinfo.serviceInfo.name
                    + "包名" + rinfo.serviceInfo.packageName);
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param ctx
     * @param message
     * @return 距上次通知超过一分钟则使用声音或者震动，否则不使用
     */
    private static boolean shouldUseSoundOrVibrate(Context ctx, MessageContent message) {
        // The last notify time is looked up by the combined notify id of package, notify id and
        // type, so separate notification slots keep separate timers. Sound or vibration is used
        // only when more than 60000 ms have passed. For example, a message 45 seconds after the
        // previous one is silent.
        long lastTime = MessageDbHelper.getLastNotifyTime(ctx, AppUtil.generateActualNotifyId(
                message.packageName, message.notifyId, message.type));
        NeoLog.i("shouldUseSoundOrVibrate lastNotifyTime=" + lastTime);
        long duration = System.currentTimeMillis() - lastTime;
        if (duration > 60 * 1000) {
            return true;
        } else {
            return false;
        }
    }


}
