/*
 * Keeps one process-wide control connection to the push server and routes what it receives. A
 * connect first needs a ticket, taken from memory, from preferences, or fetched over HTTP with an
 * HMAC-SHA1 signed request, and then opens the socket to a URI listed in that ticket. Every
 * connect goes through the four-argument connect, which queues the work on a single-thread
 * executor; HTTP ticket results go through the same executor, so they run in order. The connection
 * callback keeps the connected flag up to date, sends the one pending message once the socket
 * opens, and clears tickets after certain close codes. Incoming server messages are handed to
 * command and publish handlers, and heartbeat state is passed to the push service as intents.
 * Depending on AppUtil's mode check, it connects with the BuildConfig control credentials and a
 * fixed package name, or with the app's own credentials (the integrated mode).
 */
package cn.dradaria.neopush.commons;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.neopush.protocol.ConnectionHandler;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.NeoPushSocket;
import cn.dradaria.neopush.protocol.NeoPushSocketConnection;
import cn.dradaria.neopush.protocol.NeoPushSocketOptions;
import cn.dradaria.neopush.protocol.http.HttpRequestListener;
import cn.dradaria.neopush.protocol.http.HttpUtils;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.ServerMessage;
import cn.dradaria.neopush.protocol.model.Ticket;
import cn.dradaria.neopush.protocol.model.message.Active;
import cn.dradaria.neopush.protocol.model.message.ActiveAck;
import cn.dradaria.neopush.protocol.model.message.Connect;
import cn.dradaria.neopush.protocol.model.message.Ping;
import cn.dradaria.neopush.protocol.model.message.PublishMsg;
import cn.dradaria.neopush.protocol.model.message.RegisterMsg;
import cn.dradaria.neopush.protocol.model.message.SettingMsg;
import cn.dradaria.neopush.protocol.model.message.SubScribeMsg;
import cn.dradaria.neopush.protocol.utils.CommonUtils;
import cn.dradaria.neopush.sdk.SDKPrefEditor;
import cn.dradaria.neopush.service.NeoPushService;
import cn.dradaria.neopush.timers.PingTimer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 维护控制通道
 */
public enum NeoPushSocketManager {
    /*
     * 只有一个实例
     */
    INSTANCE;

    private static final String TAG = "NeoPushSocketManager";
    /**
     * Created once in the constructor and reused; each connect disconnects it before starting
     * again.
     */
    private NeoPushSocket mNeoPushSocket;
    private NeoPushSocketOptions mOptions;
    private Context mContext;
    private Ticket mTicket;
    /**
     * At most one message waits here for the next onOpen, and a newer one overwrites it.
     */
    private ClientMessage mUnsendMessage;
    /**
     * Set true only in onOpen, and false in onClose and disConnect; the public sendMessage uses it
     * to choose between sending now and queueing.
     */
    private boolean bConnected = false;
    /**
     * Holds either BEAT_HEART_BY_TIMER or BEAT_HEART_BY_ALARM, because the setter rejects any
     * other value and the getter overwrites it from the screen state.
     */
    private String CurrentBeatHeartStyle = "BEAT_HEART_BY_TIMER";

    private String mAppId;
    private String mAppkey;
    private String mPackageName;
    private int mUriIndex;
    private long mTicketTime;

    /**
     * Recomputes the style from the screen state on every call; notifyReceivePongMsg and
     * SendReconnect read the field directly, so they see whatever the last getter or setter call
     * left there.
     */
    public String getCurrentBeatHeartStyle() {
        if (AppUtil.isScreenOn(mContext))
            CurrentBeatHeartStyle = "BEAT_HEART_BY_TIMER";
        else
            CurrentBeatHeartStyle = "BEAT_HEART_BY_ALARM";
        return CurrentBeatHeartStyle;
    }

    // 注册下在时需要用
    private String mCurrentRegId;

    private int closeNum = 0;
    private int openNum = 0;
    boolean firstonopen = false;
    /**
     * Counts closes with codes 9 or 10; only the first two reconnect at once, and nothing in this
     * class resets the count.
     */
    int ticketInvaliadCount = 0;
    int CannotConnectCount = 0;
    /**
     * Caps re-registration after a failed Active ack at three attempts.
     */
    int activeFailCount = 0;

    /**
     * Connect attempts and ticket HTTP results run one at a time on this worker, in the order they
     * were submitted.
     */
    ExecutorService singleExecutorService = Executors.newSingleThreadExecutor();

    /* 连接相关的回调处理 */
    private ConnectionHandler callback = new ConnectionHandler() {
        @Override
        public void onClose(int code) {
            // 这里断开连接的回调，可以做一些重连接操作了..
            closeNum++;
            // Close codes 2, 3, 5, 6 and 8 add to a persisted can-not-connect count. Once that
            // count exceeds 4 and the network is up, the cached ticket is cleared so the next
            // connect fetches a new one; for example, the fifth such close clears it.
            if (code == 2 || code == 3 || code == 5 || code == 6 || code == 8) {
                AppUtil.addCanNotConnect(mContext);
            }
            if (AppUtil.getCanNotConnect(mContext) > 4) {
                if (NetworkUtils.isNetworkAvaiable(mContext)) {
                    NeoLog.i("luzhi", "clear ticket by connect error");
                    SDKPrefEditor.clearTicket(mContext);
                }
            }
            // Codes 9 and 10 drop both the stored ticket and the in-memory ticket; while
            // ticketInvaliadCount is 2 or less, the manager reconnects at once, and after that the
            // connection stays down.
            if (code == 10 || code == 9)
                SDKPrefEditor.clearTicket(mContext);
            NeoLog.i("luzhi", "SocketManager listenning onClose = " + code);
            bConnected = false;
            if (code == 10 || code == 9) {
                ticketInvaliadCount++;
                NeoLog.i("onClose CLOSE_TICKET_INVAILD");
                mTicket = null;
                if (ticketInvaliadCount <= 2) {
                    NeoLog.i("luzhi", "ticket invalid reconnect");
                    SDKPrefEditor.clearTicket(mContext);
                    reconnect(mContext);
                }
            }
        }

        @Override
        public void onOpen() {
            // A successful open resets the persisted count that onClose uses to decide when to
            // clear the ticket.
            AppUtil.clearCanNotConnect(mContext);
            firstonopen = true;
            openNum++;
            // The time since the service's last reconnect request is only logged.
            long reconnectTime = System.currentTimeMillis() - NeoPushService.getreconnectTime();
            NeoLog.i("zpy", "onOpen" + openNum + "   " + reconnectTime);
            bConnected = true;
            long now = System.currentTimeMillis();
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                    "SetDeviceTime", Context.MODE_PRIVATE);
            long lastTime = sharedPreferences.getLong("LastDeviceTime", 0);
            boolean hasSend = sharedPreferences.getBoolean("HasSetDevice", false);
            // SetDevice goes out if more than 86,400,000 ms (24 hours) have passed since
            // LastDeviceTime, if HasSetDevice is false, or if the service was recreated; with
            // nothing stored, lastTime defaults to 0, so the check passes.
            if (now - lastTime > 1000 * 60 * 60 * 24 || !hasSend || NeoPushService.getIsReCreate()) {
                setDevice();
                NeoLog.i("luzhi", "setDevice");
            }
            // The pending message, for example the Register that started this connect, is sent now
            // that the socket is open, then cleared so it is sent only once.
            if (mUnsendMessage != null) {
                NeoLog.i("luzhi", "send unSendMessage");
                sendMessage(mUnsendMessage);
                mUnsendMessage = null;
            }
            // Tells the service the heartbeat is healthy only on a connected, non-2G network in
            // timer style; calling getCurrentBeatHeartStyle here also refreshes the field that
            // notifyReceivePongMsg checks.
            boolean isNetworkConnected = NetworkUtils.isNetworkAvaiable(mContext);
            int networkType = NetworkUtils.getNetworkType(mContext);
            if (isNetworkConnected
                    && networkType != Ping.NETWORK_2G
                    && "BEAT_HEART_BY_TIMER".equals(getCurrentBeatHeartStyle())) // 如果是灭屏重连，就不进行广播
                notifyReceivePongMsg();
        }

        @Override
        public void onScreenOffDisConnectByself() {
            
            // The socket asks for this, but the manager disconnects only if the screen is still
            // off; if the screen has come back on, the connection stays.
            if(!AppUtil.isScreenOn(mContext)){
                NeoLog.i("luzhi", "disconnect in screenoff");
                disConnect();
            }

        }

        @Override
        public void onMessage(ServerMessage message) {
            NeoLog.i("luzhi","receve messagetime = "+(System.currentTimeMillis()-NeoPushService.getreconnectTime()));
            NeoLog.i("zpy","onMessage消息类型" +message.getMessageType() + "   消息长度" + message.getMessageLength());
            // Every server message goes to onReceiveNewMsg; the timing above is only logged.
            onReceiveNewMsg(message);
        }

        @Override
        public void onSendReconnect() {
            // A heartbeat failure reported by the socket is passed on as a reconnect request to
            // the service.
            SendReconnect();
        }

    };

    /**
     * When AppUtil's ROM check is false, the screen is reported as on without asking; before any
     * context is set, the answer is false.
     */
    public boolean isScreenOn() {
        if (mContext != null) {
            if(!AppUtil.isNubiaRom(mContext))
                return true;
            return AppUtil.isScreenOn(mContext);
        } else {
            return false;
        }
    }

    /**
     * Runs once, when the single enum constant is created.
     */
    private NeoPushSocketManager() {
        mNeoPushSocket = new NeoPushSocketConnection();
    }

    /**
     * Writes the app credentials to a multi-process preferences file with commit, so the write
     * finishes before connecting continues.
     */
    private static void saveAppInfo(Context context, String appId, String appKey, String packageName){
        SharedPreferences preferences = context.getSharedPreferences("save_ticket_info", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("client_appid", appId);
        editor.putString("client_appkey", appKey);
        editor.putString("client_packname", packageName);
        editor.commit();
    }

    /**
     * Stores the context right away and queues the real connect on the single worker. If appid,
     * appkey or the package name is empty, nothing connects and no error is reported.
     */
    private void connect(final Context context, final String appid, final String appkey,
            final String packName) {
        mContext = context;
        try {
            singleExecutorService.execute(new Runnable() {

                @Override
                public void run() {
                    if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(appkey)
                            && !TextUtils.isEmpty(packName)) {
                        NeoLog.i("luzhi", "begin connect " + appid + "  " + packName );
                        connect(context, appid, appkey, packName, null);
                    }
                }
            });
        } catch (Exception e) {
            NeoLog.i("luzhi", "error occur");
        }
    }

    /**
     * Runs only on the worker thread. It disconnects any open socket, resets the URI index to 0,
     * and then chooses a path: a valid in-memory ticket connects at once, a stored ticket that has
     * not expired is parsed and used, and otherwise a new ticket is requested.
     */
    private void connect(Context context, String appid, String appkey, String packName,
            NeoPushSocketOptions options) {
        NeoLog.i("luzhi", "NeoPushSocketManager connect appId=" + appid);
        NeoLog.i("luzhi", "NeoPushSocketManager connect packName=" + packName);
        //集成模式下保存app信息
        if(!AppUtil.shouldUseNubiaPush(context)){
            saveAppInfo(context, appid, appkey, packName);
        }
        // Any pending reping check alarm is stopped because a fresh connection is starting.
        PingTimer.INSTACE.stopRepingCheckAlarm(context);
        NeoLog.i("luzhi","disconnect before connect");
        mContext = context;
        disConnect();
        
        mOptions = options;
        mAppId = appid;
        mPackageName = packName;
        mAppkey = appkey;
        mUriIndex = 0;
        mTicketTime = SDKPrefEditor.getTicketTime(context);
        // A ticket has expired when expiresIn (in seconds) times 1000 plus the saved ticket time
        // is earlier than now; with expiresIn 3600 and a ticket time of 1,000,000 ms, it is valid
        // until 4,600,000 ms.
        if (mTicket == null
                || mTicket.getExpiresIn() * 1000 + mTicketTime < System.currentTimeMillis()) {
            if(mTicket != null && mTicket.getExpiresIn() * 1000 + mTicketTime < System.currentTimeMillis())
                SDKPrefEditor.clearTicket(mContext);
            String ticketJson = SDKPrefEditor.getTicket(mContext);
            if (ticketJson != null && !ticketJson.equals("")) {
                NeoLog.i("luzhi","ticket is not null");
                try {
                    mTicket = new Ticket(ticketJson);
                    // If the stored ticket has also expired, the ticket time is set to now before
                    // the request, so the new ticket's lifetime counts from the moment it was
                    // requested.
                    if (mTicket.getExpiresIn() * 1000 + mTicketTime < System.currentTimeMillis()) {
                        mTicketTime = System.currentTimeMillis();
                        SDKPrefEditor.saveTicketTime(context, mTicketTime);
                        getTicket(appid, appkey, mTicketTime, packName);
                    } else {
                        connectToPushSocketServer();
                    }
                } catch (NeoPushException e) {
                    SDKPrefEditor.clearTicket(context);
                    e.printStackTrace();
                } 
            } else {
                NeoLog.i("luzhi","ticket is null");
                mTicketTime = System.currentTimeMillis();
                SDKPrefEditor.saveTicketTime(context, mTicketTime);
                getTicket(appid, appkey, mTicketTime, packName);
            }
        } else {
            connectToPushSocketServer();
        }
    }

    /**
     * mTicket must already be set. The socket connects only when the ticket code is 0 and the
     * ticket lists a URI at mUriIndex; otherwise the stored ticket is cleared so the next connect
     * fetches one. The outcome arrives later through callback, not as a return value.
     */
    private void connectToPushSocketServer() {
        NeoLog.i("luzhi"," socketManager  connectToPushSocketServer");
        if (mTicket.getCode() == 0 && mTicket.getUris() != null && mUriIndex < mTicket.getUris().size()) {
            try {
                NeoLog.i("luzhi","begin socketconnection connect");
                mNeoPushSocket.connect(mAppId, mAppkey, mTicket.getUris().get(mUriIndex), createConnect(),
                        callback, mOptions);
            } catch (NeoPushException e) {
                NeoLog.e( "llxie", "NeoPushException e " + e.getMessage());
                e.printStackTrace();
            }
            
        } else {
            NeoLog.i("luzhi","ticket get fail  return " + mTicket.getCode() + " " + mUriIndex);
            SDKPrefEditor.clearTicket(mContext);
        }
        
    }

    /** 创建Connect消息 */
    private Connect createConnect() {
        Connect.Builder builder = new Connect.Builder();
        Map<String, Double> location = AppUtil.getLocation(mContext);
        // The handshake is built from the current ticket, IP, network type and device id. The
        // package name is the fixed control name in control mode, and the caller's own package in
        // integrated mode.
        builder.setProtocolVersion(20)
                .setPackageName(
                        AppUtil.shouldUseNubiaPush(mContext) ? "cn.dradaria.neopush" : mContext
                                .getPackageName()).setTicket(mTicket.getTicket())
                .setIp(AppUtil.getIpAddress(mContext))
                .setNetwork(NetworkUtils.getNetworkType(mContext));

        // With no saved device id, a newly generated one is sent and HasSetDevice is set to false,
        // which makes the next onOpen send SetDevice.
        if (!AppUtil.isHasDeviceID(mContext))
        {
            NeoLog.i("luzhi","not have deviceid ,should setdevices");
            builder.setDeviceId(AppUtil.getDeviceId(mContext));
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                    "SetDeviceTime", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("HasSetDevice", false);
            editor.commit();
        } else {
            NeoLog.i("luzhi","have deviceid ");
            builder.setDeviceId(AppUtil.getHasSavedDeviceID(mContext));
        }
        // Coordinates are multiplied by 100 and truncated to int, so a latitude of 31.2345 is sent
        // as 3123.
        if (location != null)
            builder.setLatitude((int) (location.get("latitude") * 100)).setLongitude(
                    (int) (location.get("longitude") * 100));
        NeoLog.e("createConnect ="+builder.toString());
        return builder.builder();
    }

    /**
     * Clears the flag right away instead of waiting for onClose, so messages sent after this call
     * are queued.
     */
    public void disConnect() {
        if (mNeoPushSocket != null) {
            mNeoPushSocket.disconnect();
        }
        bConnected = false;
    }

    public boolean isConnect() {
        return bConnected;
    }

    /**
     * The next connect uses this ticket unless it has expired against the saved ticket time.
     */
    public void changeTicket(Ticket ticket) {
        this.mTicket = ticket;
    }

    /**
     * Errors are only logged, so a failed ticket fetch leaves the connection down until another
     * call connects.
     */
    HttpRequestListener requestListener = new HttpRequestListener() {
        public void onStart() {

        }

        public void onError(int code) {
            NeoLog.i("zpy","getTicket error=" + code);
        }

        public void onComplete(final String result) {
            // Parsing, saving and connecting are posted to the same worker as connect, so this
            // step stays in order with other connect attempts; a response that fails to parse is
            // dropped.
            singleExecutorService.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        mTicket = new Ticket(result);
                        SDKPrefEditor.saveTicket(mContext, result);
                        connectToPushSocketServer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }
    };

    /* 通过网络获取ticket */
    private void getTicket(String appid, String appkey, long time, String packageName) {

        // The signature is HMAC-SHA1 of appid, package and time, keyed by appkey; appid a, package
        // p and time 5 sign the string appid=a&package=p&time=5. If signing throws, sign stays
        // null and the request is still sent.
        String sign = null;
        String src = "appid="+ appid+ "&package="+ packageName+ "&time="+ time;
        try {
            sign = CommonUtils.getHmacSHA1(src, appkey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NeoLog.i("luzhi",
                "getTicket  " + src +"        sign=" + sign);

        String deviceId = null;
        String deviceManufature = null;
        String deviceModel = null;
        String imei = null;
        final String uiVersion = AppUtil.getUiVersion();
        String apkVersion = null;
        final String internalVersion = AppUtil.getDeviceInternal();
        
        // The device id is chosen the same way as in createConnect: a newly generated id if none
        // is saved, otherwise the saved one.
        if (!AppUtil.isHasDeviceID(mContext)) {
            deviceId = AppUtil.getDeviceId(mContext);
        } else {
            deviceId = AppUtil.getHasSavedDeviceID(mContext);
        }
        
        deviceManufature = AppUtil.getDeviceManufature();
        deviceModel = AppUtil.getDeviceModel();
        imei = AppUtil.getImei(mContext);

        // The app's version name is sent only in control mode; in integrated mode, or if the
        // package lookup fails, an empty string is sent.
        try {
            if(AppUtil.shouldUseNubiaPush(mContext))
                apkVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            else
                apkVersion = "";
        } catch (PackageManager.NameNotFoundException e) {
            apkVersion = "";
            e.printStackTrace();
        }
        NeoLog.i("luzhi","软件版本号  " + internalVersion); 
        // The response comes back through requestListener.
        HttpUtils.reqeustTicketPost(time, sign, packageName, deviceId, deviceManufature, deviceModel, imei,uiVersion, internalVersion, apkVersion, requestListener);
    }
    
    /**
     * 告诉Service，可以给MainActivity发消息了
     */
    private void notifyReceivePongMsg() {

        // Reads the field, not the getter, so it depends on the caller having refreshed the style
        // just before. The BEAT_HEART_NORMAL intent tells the service the heartbeat is healthy, so
        // it does not drop and rebuild the link.
        if ("BEAT_HEART_BY_TIMER".equals(CurrentBeatHeartStyle)) {
            // 通知Service,已收到服务器的Pong消息,
            // 用于通知心跳已正常,避免主动断链接,重新重链
            Intent sdkIntent = new Intent("BEAT_HEART_NORMAL");
            sdkIntent.setComponent(AppUtil.getPushServiceComponentName(mContext
                    .getApplicationContext()));
            mContext.startService(sdkIntent);
        }

    }
    /**
     * 告诉Service心跳异常，需要立刻进行重连
     */
    public void SendReconnect() {

        // Only in timer style does a heartbeat failure become a BEAT_HEART_RECONNECT request to
        // the service; in alarm style it is dropped here.
        if ("BEAT_HEART_BY_TIMER".equals(CurrentBeatHeartStyle)) {
            Intent sdkIntent = new Intent("BEAT_HEART_RECONNECT");
            sdkIntent.setComponent(AppUtil.getPushServiceComponentName(mContext
                    .getApplicationContext()));
            mContext.startService(sdkIntent);
        }

    }

    /* 接收服务器下发的新消息处理 */
    private void onReceiveNewMsg(ServerMessage message) {
        // A null message is ignored.
        if (message == null) {
            return;
        }
        NeoLog.i("NeoPushSocketManager onReceiveNewMsg="+ message.getMessageType());
        int type = message.getMessageType();
        Exception e;
        int sdkV;
        HashMap<String, Object> saved_config;
        switch (type) {
            // Once registration is acknowledged, Active sends the regId from the last Register
            // that went through the public sendMessage.
            case MessageHeader.REGACK:// 注册消息响应
                RegisterMsg.RegAck regack = (RegisterMsg.RegAck) message;
                NeoLog.i("luzhi","receive REGACK return_code=" + regack.getReturnCode());
                CommandMessageHandler.onRegisterAck(mContext, regack);
                // 收到注册消息后发Active消息
                sendActive(regack.getPackageName());
                break;
            case MessageHeader.PUBLISH:// 接收推送消息
                try {
                    NeoLog.i("luzhi","receive publish");
                    PublishMsg.Publish publish = (PublishMsg.Publish) message;
                    PublishMessageHandler.handlePublishMessage(mContext, publish);
                } catch (Exception e1) {
                    e = e1;
                    
                }
                
                break;
            case MessageHeader.UNREGACK:
                RegisterMsg.UnRegAck unregack = (RegisterMsg.UnRegAck) message;
                NeoLog.i("luzhi","receive unREGACK");
                CommandMessageHandler.onUnRegisterAck(mContext, unregack);
                break;
            case MessageHeader.SETALIASACK:
                SettingMsg.SetAliasAck setaliasack = (SettingMsg.SetAliasAck) message;
                NeoLog.i("luzhi","receive SetAliasAck return_code=" + setaliasack.getReturnCode());
                CommandMessageHandler.onSetAliasAck(mContext, setaliasack);
                break;
            case MessageHeader.SETDEVICEACK:
                SettingMsg.SetDeviceAck setDeviceAck = (SettingMsg.SetDeviceAck) message;
                NeoLog.i("luzhi","receive SETDEVICEACK return_code=" + setDeviceAck.getReturnCode());
                CommandMessageHandler.onSetDeviceAck(mContext, setDeviceAck);
                break;
            case MessageHeader.ACTIVEACK:
                try {
                    ActiveAck activeack = (ActiveAck) message;
                    int code = activeack.getReturnCode();
                    String packageName = activeack.getPackageName();
                    saved_config =NeoPushService.getSaveConfig();
                    sdkV = (Integer) saved_config.get(packageName+"_SDK_Version");
                    NeoLog.i("luzhi", "get sdk version=" + sdkV);
                    // For SDK version 157 or above, return codes 8, 9 or 10 trigger
                    // re-registration while fewer than three attempts have been made; with
                    // activeFailCount at 2 one more attempt runs, and at 3 the ack goes to
                    // onActiveAck instead.
                    if ((sdkV >= 157) && (code == 8 || code == 9 || code == 10)
                            && (activeFailCount < 3)) {
                        NeoLog.i("luzhi", "receive active error");
                        activeFailCount++;
                        if (saved_config != null && !saved_config.isEmpty()) {
                            String regId = (String) saved_config.get(packageName);
                            String savedAlias = (String) saved_config.get(packageName+"_alias");
                            String savedTopics = (String) saved_config.get(packageName+"_topics");
                            String appid = (String) saved_config.get(packageName+"_appid");
                            String appkey = (String) saved_config.get(packageName+"_appkey");
                            // The register_app command goes to the service only if the regId,
                            // appid and appkey are all saved; on this retry path, the ack is never
                            // passed to onActiveAck.
                            if (!TextUtils.isEmpty(regId) && !TextUtils.isEmpty(appid)
                                    && !TextUtils.isEmpty(appkey)) {
                                NeoLog.i("luzhi", "active fail rereg regid= " + regId + "   " + appid);
                                Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
                                intent.setComponent(AppUtil
                                        .getPushServiceComponentName(mContext
                                                .getApplicationContext()));
                                Bundle extras = new Bundle();
                                extras.putString("command", "register_app");
                                extras.putString("appId", appid);
                                extras.putString("appKey", appkey);
                                extras.putString("package_name", packageName);
                                extras.putString("reg_id", regId);
                                extras.putString("alias", savedAlias);
                                extras.putInt(packageName, sdkV);
                                extras.putString("topics", savedTopics);
                                intent.putExtras(extras);
                                mContext.startService(intent);
                                break;
                            }
                        }
                        break;
                    } 
                    
                    NeoLog.i("luzhi", "receive ACTIVEACK return_code="
                            + activeack.getReturnCode());
                    CommandMessageHandler.onActiveAck(mContext, activeack);
                } catch (Exception e1) {
                    e = e1;
                }

                break;
            case MessageHeader.SUBACK:
                SubScribeMsg.SubAck suback = (SubScribeMsg.SubAck) message;
                NeoLog.i("luzhi","receive SubScribeMsg return_code=" + suback.getReturnCode());
                CommandMessageHandler.onSetTopicAck(mContext, suback);
                break;
            case MessageHeader.GETSUBACK:// 主题订阅反馈
                SubScribeMsg.GetSubAck getsubAck = (SubScribeMsg.GetSubAck) message;
                NeoLog.i("luzhi","receive GETSUBACK");
                CommandMessageHandler.onGetTopicsAck(mContext, getsubAck);
                break;

            case MessageHeader.UNSUBACK:
                SubScribeMsg.UnSubAck unSuback = (SubScribeMsg.UnSubAck) message;
                NeoLog.i("luzhi","receive UNSUBACK");
                CommandMessageHandler.onUnsetTopicAck(mContext, unSuback);
                break;
            case MessageHeader.PINGRESP:
                System.out.println("收到ping");
                boolean isNetworkConnected = NetworkUtils.isNetworkAvaiable(mContext);
                int networkType = NetworkUtils.getNetworkType(mContext);
                // A pong repeats the check from onOpen, reporting a healthy heartbeat only on a
                // connected, non-2G network in timer style.
                if (isNetworkConnected
                        && networkType != Ping.NETWORK_2G
                        && "BEAT_HEART_BY_TIMER".equals(getCurrentBeatHeartStyle())) // 如果是灭屏重连，就不进行广播
                    notifyReceivePongMsg();
                break;
            default:
                break;
        }
    }

    /* 向服务器发送客户端注册后生成的regId */
    private void sendActive(String packageName) {
        // Nothing is sent if the package name or the last regId is empty.
        NeoLog.i("NeoPushSocketManager sendActive");

        NeoLog.i("NeoPushSocketManager packageName=" + packageName);
        NeoLog.i("NeoPushSocketManager mCurrentRegId=" + mCurrentRegId);
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(mCurrentRegId)) {
            Active active = new Active(packageName, mCurrentRegId);
            sendMessage(active);
        }

    }

    private void setDevice() {
        NeoLog.i("NeoPushSocketManager setDevice");
        String uiVersion = AppUtil.getUiVersion();
        String nubiaId = String.valueOf(AppUtil.getNubiaId(mContext));
        String manufacture = AppUtil.getDeviceManufature();
        String model = AppUtil.getDeviceModel();

        // When no IMEIs are listed, the single value from getImei is added so the list has at
        // least one entry.
        List<String> imeis = AppUtil.getAllImei(mContext);
        if (imeis.size() == 0)
            imeis.add(AppUtil.getImei(mContext));
        String MEID = AppUtil.getMEID(mContext);
        String internalV = AppUtil.getDeviceInternal();

        SettingMsg.SetDevice setDevice = new SettingMsg.SetDevice(uiVersion , nubiaId, manufacture, model, imeis, MEID, internalV);
         sendMessage(setDevice);
    }

    /**
     * Sends without checking the connected flag; a NeoPushException is only logged, and the
     * message is not queued for later.
     */
    private void sendMessage(ClientMessage message) {
        try {
            NeoLog.i("luzhi" , " sendMessage type=" + message.getMessageHeader().getMsgType());
            mNeoPushSocket.sendMessage(message);
            NeoLog.i("luzhi" , " sendMessage end");
        } catch (NeoPushException e) {
            NeoLog.i("luzhi" , " sendMessage exeption");
            e.printStackTrace();
        }

    }

    /**
     * Skips the pending-message path; any exception, not just a NeoPushException, is logged and
     * the ping is dropped.
     */
    public void sendPing(Ping ping) {
        try {
            NeoLog.i("NeoPushSocketManager sendMessage type=" + ping.getMessageHeader().getMsgType());
            mNeoPushSocket.sendMessage(ping);
            NeoLog.i("NeoPushSocketManager sendMessage end");
        } catch (Exception e) {
            NeoLog.i("NeoPushSocketManager sendMessage exeption");
            e.printStackTrace();
        }

    }

    /**
     * Clears both the in-memory and the stored copy, so the next connect has to fetch a new
     * ticket.
     */
    public void clearTicket(Context context) {
        mTicket = null;
        SDKPrefEditor.clearTicket(context);
    }

    /**
     * A null context or message is ignored. A Register always starts a fresh connect with itself
     * as the pending message, even when already connected, so it goes out in onOpen. Other
     * messages are sent at once when connected; otherwise they become the pending message and
     * start a connect, with credentials chosen from the message type and the mode.
     */
    public void sendMessage(Context context, ClientMessage message) {
        if (context == null || message == null) {
            return;
        }
        //注册本地推送
        if (message instanceof RegisterMsg.Register) {

            RegisterMsg.Register register = (RegisterMsg.Register) message;

            // Kept for sendActive, which runs when the REGACK arrives.
            mCurrentRegId = register.getRegId();

            mContext = context;
            mUnsendMessage = register;

            // 集成模式,需重新进行连接
            if (!AppUtil.shouldUseNubiaPush(context)) {
                NeoLog.i("luzhi", "registe");
                connect(context, register.getAppId(), register.getAppKey(),
                        register.getPackageName());
            } else {
                connect(context, BuildConfig.CONTROL_APP_ID, BuildConfig.CONTROL_APP_KEY,
                        "cn.dradaria.neopush");
            }
            return;
        }
        else {
            mContext = context;
            if (bConnected) {
                sendMessage(message);
                // After a message of type 3 is sent, the reping check alarm starts; the next
                // connect stops it again.
                if (message.getMessageHeader().getMsgType() == 3){
                    PingTimer.INSTACE.startRepingCheckAlarm(context.getApplicationContext());
                }
            } else {
                NeoLog.i("luzhi connect before sendMessage");
                mUnsendMessage = message;
                
                if (!AppUtil.shouldUseNubiaPush(context)) {
                    if (message instanceof RegisterMsg.Register) {
                        RegisterMsg.Register register = (RegisterMsg.Register) message;
                        connect(context, register.getAppId(), register.getAppKey(),
                                register.getPackageName());
                    }else if (message instanceof Active) {
                        Active active = (Active) message;
                        NeoLog.i("luzhi","active "+active.getAppID());
                        connect(context, active.getAppID(), active.getAppKey(),
                                active.getPackageName());
                    }
                    else if (context.getPackageName() != null && context.getPackageName().equals("cn.dradaria.neopush")) {
                        NeoLog.i("luzhi","connect to neopush");
                        connect(context, BuildConfig.CONTROL_APP_ID, BuildConfig.CONTROL_APP_KEY,
                                "cn.dradaria.neopush");
                    } else {
                        // Missing credentials are loaded from AppUtil once and kept in the fields,
                        // where reconnect can reuse them.
                        if(mAppId == null || mAppkey == null || mPackageName == null)
                        {
                        mAppId = AppUtil.getAppID(context);
                        mAppkey = AppUtil.getAppKey(context);
                        mPackageName = AppUtil.getAppPackName(context);
                        NeoLog.i("luzhi","get appinfo "+mAppId+" "+mPackageName);
                        }
                        connect(context, mAppId, mAppkey, mPackageName);
                    }
                } else {
                    connect(context, BuildConfig.CONTROL_APP_ID, BuildConfig.CONTROL_APP_KEY,
                            "cn.dradaria.neopush");
                }
            }
        }
    }

    /**
     * Does nothing in integrated mode.
     */
    public void connectControlToServer(Context context) {
        if (AppUtil.shouldUseNubiaPush(context)) {
            mContext = context;
            connect(mContext, BuildConfig.CONTROL_APP_ID, BuildConfig.CONTROL_APP_KEY,
                    "cn.dradaria.neopush");
        }
    }
    

    /**
     * Chooses credentials the same way sendMessage does for a plain message: the control
     * constants, or the cached app credentials, loaded from AppUtil if any of them is null.
     * onClose calls this for close codes 9 and 10.
     */
    public void reconnect(Context context){
        NeoLog.i("reconnect");
        mContext = context;
        String appid;
        String appKey;
        String packName;
        if (AppUtil.shouldUseNubiaPush(context)) {
               appid = BuildConfig.CONTROL_APP_ID;
               appKey = BuildConfig.CONTROL_APP_KEY;
               packName = "cn.dradaria.neopush";
        }
        else
        {
            if(mAppId == null || mAppkey == null || mPackageName == null)
            {
            mAppId = AppUtil.getAppID(context);
            mAppkey = AppUtil.getAppKey(context);
            mPackageName = AppUtil.getAppPackName(context);
            NeoLog.i("luzhi","get appinfo "+mAppId+" "+mPackageName);
            }
            appid = mAppId;
            appKey = mAppkey;
            packName = mPackageName;
        }
        connect(context, appid, appKey, packName);
    }
    
    /**
     * Other values are ignored, and the next call to getCurrentBeatHeartStyle overwrites what is
     * set here from the screen state.
     */
    public void setCurrentBeatHeartStyle(String style) {
        if ("BEAT_HEART_BY_ALARM".equals(style)
                || "BEAT_HEART_BY_TIMER".equals(style))
            CurrentBeatHeartStyle = style;
    }

}
