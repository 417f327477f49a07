/*
 * Keeps one process-wide Wi-Fi Direct session to a watch and routes data to and from it. Discovery
 * is done by ServiceSearcher and pairing by WifiConnection; when the P2P group forms, a
 * ServerThread or ClientThread is started depending on whether this device owns the group. Each
 * request is given a session id, its PackListener is registered in ResultHandler, and doWork then
 * sends it to whichever socket thread is active. Reply packs come back through ResultHandler's
 * worker looper, which finds the listener by session id. An End pack removes that listener, and a
 * one-minute idle check reports an idle socket once no listeners remain.
 */
package cn.dradaria.fitapp.wifidirect;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.LongSparseArray;

import cn.dradaria.fitapp.home.detail.devicedata.WiFiDirectDataAdapter;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.wifidirect.connection.MediaPathUtils;
import cn.dradaria.fitapp.wifidirect.pack.AppChangeSync;
import cn.dradaria.fitapp.wifidirect.pack.AppInfo;
import cn.dradaria.fitapp.wifidirect.pack.DialChangeSync;
import cn.dradaria.fitapp.wifidirect.pack.DialInfo;
import cn.dradaria.fitapp.wifidirect.pack.End;
import cn.dradaria.fitapp.wifidirect.pack.FileInfo;
import cn.dradaria.fitapp.wifidirect.pack.Message;
import cn.dradaria.fitapp.wifidirect.pack.MultipleAppInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultipleDialInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultipleFileInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultipleFileInfoByFileSuffix;
import cn.dradaria.fitapp.wifidirect.pack.MultiplePictureInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultipleThemeInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultipleVideoInfo;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;
import cn.dradaria.fitapp.wifidirect.pack.Pack;
import cn.dradaria.fitapp.wifidirect.pack.PictureInfo;
import cn.dradaria.fitapp.wifidirect.pack.ThemeChangeSync;
import cn.dradaria.fitapp.wifidirect.pack.ThemeInfo;
import cn.dradaria.fitapp.wifidirect.pack.VideoInfo;
import cn.dradaria.fitapp.wifidirect.pack.WiFiDirectOperation;
import cn.dradaria.fitapp.wifidirect.socket.ClientThread;
import cn.dradaria.fitapp.wifidirect.socket.ServerThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The single enum constant gives a lazily initialised singleton. getInstance must run before any
 * other call, because it creates handler and mWifiBase, and most methods use these without a null
 * check.
 */
public enum WifiDirectManager implements WifiBase.WifiDirectCallback {

    // SINGLETON
    INSTANCE;

    public static final String TAG = "WiFiDirectManager";
    /**
     * TCP port for both roles: ServerThread listens on it as group owner, and ClientThread
     * connects to it on the group owner's address.
     */
    private final int port = 8987;
    /**
     * Passed to ClientThread as its connect timeout; the server side does not use it.
     */
    private final int SOCKET_TIMEOUT = 5000;
    private boolean isInited = false;
    private Context context = null;

    private ServerThread server = null;
    private ClientThread client = null;
    /**
     * Chooses which socket thread doWork and shutdown act on. onConnectionInfoAvailable sets it,
     * and shutdown and cleanup set it back to NONE.
     */
    private ManagerType mType = ManagerType.NONE;

    private NewWatchFoundCallBack newWatchFoundCallBack;
    private ConnectResultCallBack connectResultCallBack;
    private List<WifiP2pDevice> peers = new ArrayList<WifiP2pDevice>();
    private WifiP2pInfo mConnectionInfo;
    private SocketStatusCallBack innerSocketStatusCallBack;
    private SocketStatusCallBack clientSocketStatusCallBack;
    private SocketWorkStatusCallBack socketWorkStatusCallBack;
    /**
     * Set true and false only by innerSocketStatusCallBack, and set false by disconnectToWatch.
     */
    private boolean isSocketEstablish = false;
    /**
     * Counter behind getSessionId; each request and all of its reply packs share the value it
     * hands out.
     */
    private long sessionId = 0;
    private ResultHandler handler = null;
    private WifiBase mWifiBase = null;
    private WifiConnection mWifiConnection = null;
    private ServiceSearcher mWifiServiceSearcher = null;
    /**
     * Last device reported by gotService, used to suppress a repeated report of the same address.
     */
    private P2pServiceInfo previousDevice = null;
    /**
     * Guarded by the synchronized getter and setter. In this class only the idle notification
     * writes it (RELEASING); the other states are set by callers through setConnectionState.
     */
    private ConnectState connectState = ConnectState.RELEASED;


    /**
     * Synchronized so two first callers cannot both run init. Once isInited is true, later
     * contexts are ignored and the first one is kept for the singleton's lifetime; cleanup clears
     * isInited so the next call builds new handler and WifiBase objects.
     */
    public static  synchronized WifiDirectManager getInstance(Context context) {
        if (!INSTANCE.isInited) {
            INSTANCE.setContext(context);
            INSTANCE.init(context);
            INSTANCE.isInited = true;
        }
        return INSTANCE;
    }

    public static long getSessionIdOut() {
        return INSTANCE.getSessionId();
    }

    /**
     * Order matters: ResultHandler starts its worker looper before WifiBase can report events. The
     * socket-status callback created here is the one handed to every ServerThread and
     * ClientThread.
     */
    private void init(Context context) {
        this.context = context;
        handler = new ResultHandler();
        mWifiBase = new WifiBase(context, this);
        mWifiBase.init();
        // Wraps the caller's callback so the manager's own state is updated before the callback is
        // notified; a null clientSocketStatusCallBack only skips the notification.
        innerSocketStatusCallBack = new SocketStatusCallBack() {

            @Override
            public void onDisconnected(cn.dradaria.fitapp.wifidirect.connection.SocketState error) {
                isSocketEstablish = false;
                // Forgetting the last discovered device lets discovery report the same watch again
                // after the socket connects or drops.
                previousDevice = null;
                if (clientSocketStatusCallBack != null) {
                    clientSocketStatusCallBack.onDisconnected(error);
                }

            }

            @Override
            public void onConnected() {
                isSocketEstablish = true;
                previousDevice = null;
                if (clientSocketStatusCallBack != null) {
                    clientSocketStatusCallBack.onConnected();
                }


            }
        };
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * The stop work runs on a new thread and client is nulled there, so the caller returns at once
     * and client can still be non-null for a moment afterwards.
     */
    private void shutdownClient() {
        // clean
        Thread disconnect = new Thread() {

            @Override
            public void run() {
                if (client != null) {
                    client.disconnect();
                    client.clearHandlers();
                    client.interrupt();
                    client = null;
                }
            }
        };

        disconnect.start();
    }

    /**
     * Same background pattern as shutdownClient, but it does not call clearConnections, unlike
     * cleanupServer.
     */
    private void shutdownServer() {
        // clean
        Thread clean = new Thread() {

            @Override
            public void run() {
                if (server != null) {
                    server.closeAll();
                    server.interrupt();
                    server = null;
                }
            }
        };

        clean.start();


    }

    public interface ConnectResultCallBack {
        void onResult(boolean isSuccess);
    }

    public interface NewWatchFoundCallBack {
        void onWatchFound(P2pServiceInfo device);
    }

    public interface ConnectionCheckCallBack {
        void onConnected();

        void onDisconnected();
    }

    public abstract interface SocketStatusCallBack {

        void onDisconnected(cn.dradaria.fitapp.wifidirect.connection.SocketState error);

        void onConnected();

    }

    public interface SimpleCallBack {
        void onDone();
    }

    /**
     * Receives STATE_SOCKET_BUSY when an End pack leaves other requests pending, and
     * STATE_SOCKET_IDLE from the idle check.
     */
    public interface SocketWorkStatusCallBack {
        void onStatusChanged(SocketState state, WiFiDirectDataAdapter.ReleasableResource resource);
    }

    public enum SocketState {
        STATE_SOCKET_BUSY, STATE_SOCKET_IDLE
    }

    public enum ConnectState {
        RELEASED, RELEASING, CONNECTED, CONNECTING
    }

    enum ManagerType {
        NONE, SERVER, CLIENT
    }

    /**
     * Each request method registers its listener before dispatching, so a reply processed on the
     * worker thread always finds it. If the listener were added afterwards, an early reply would
     * go to the observeWatchEvent listener instead.
     */
    public void addWatchDial(MultipleDialInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.DIAL_OPERATION, info);
    }

    public void addWatchTheme(MultipleThemeInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.THEME_OPERATION, info);
    }

    public void applyWatchDial(DialInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.DIAL_OPERATION, info);
    }

    public void applyWatchTheme(ThemeInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.THEME_OPERATION, info);
    }

    /**
     * In server mode client is null, so this reports onDisconnected even while a server socket may
     * be up.
     */
    public void checkSocketStatus(ConnectionCheckCallBack callBack) {
        if (client != null) {
            client.sendUrgent(callBack);
        } else {
            callBack.onDisconnected();
        }

    }

    public void cleanCallBacks() {
        if (handler != null) {
            handler.clearCallBacks();
        }
    }

    /**
     * Tears down in order: socket thread, role, connection, WifiBase, then the result worker.
     * Quitting the looper drops any queued reply or idle messages, and clearing isInited makes the
     * next getInstance build everything anew.
     */
    public void cleanup() {
        if (mType == ManagerType.CLIENT) {
            cleanupClient();
        } else if (mType == ManagerType.SERVER) {
            cleanupServer();
        }
        // Reset at once, so doWork stops routing packs even before the background cleanup thread
        // has nulled client or server.
        mType = ManagerType.NONE;
        if (mWifiConnection != null) {
            mWifiConnection.stop();
        }
        if (mWifiBase != null) {
            mWifiBase.stop();
        }
        // quitWorker must come before release, because release nulls workerThread and quitWorker
        // needs it to reach the looper.
        handler.quitWorker();
        handler.release();
        isInited = false;
    }

    /**
     * Same as shutdownClient: disconnect, drop handlers and interrupt on a background thread.
     */
    public void cleanupClient() {
        // clean
        Thread clean = new Thread() {
            @Override
            public void run() {
                if (client != null) {
                    client.disconnect();
                    client.clearHandlers();
                    client.interrupt();
                    client = null;
                }
            }
        };

        clean.start();
    }

    /**
     * Unlike shutdownServer, this also calls clearConnections before the interrupt.
     */
    public void cleanupServer() {
        // clean
        Thread clean = new Thread() {
            @Override
            public void run() {
                if (server != null) {
                    server.closeAll();
                    server.clearConnections();
                    server.interrupt();
                    server = null;
                }
            }
        };

        clean.start();


    }

    /**
     * Only one WifiConnection exists at a time; an earlier one is stopped first. The result
     * arrives later through onConnectResult, and the socket threads start from
     * onConnectionInfoAvailable.
     */
    public void connectToWatch(String deviceAddress, ConnectResultCallBack connectResultCallBack) {
        if (mWifiConnection != null) {
            mWifiConnection.stop();
            mWifiConnection = null;
        }
        this.connectResultCallBack = connectResultCallBack;
        mWifiConnection = new WifiConnection(context, mWifiBase.getManager(), mWifiBase.getChannel(), this);
        mWifiConnection.start();
        mWifiConnection.connect(deviceAddress);
    }

    @Override
    public void debug(String tag, String msg) {
        LogUtils.info(TAG, tag + " : " + msg);

    }

    public void deleteMusic(MusicInfo info) {
        doWork(Pack.Type.FILE_OPERATION, info);
    }

    public void deleteMusic(MusicInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        this.deleteMusic(info);
    }

    public void deletePictures(MultipleFileInfo info) {
        doWork(Pack.Type.FILE_OPERATION, info);
    }

    public void deletePictures(MultipleFileInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        deletePictures(info);
    }

    public void deletePicturesAndVideo(MultipleFileInfo info) {
        doWork(Pack.Type.FILE_OPERATION, info);
    }

    public void deletePicturesAndVideo(MultipleFileInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        deletePicturesAndVideo(info);
    }

    public void deleteWatchDial(MultipleDialInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.DIAL_OPERATION, info);
    }

    public void deleteWatchTheme(MultipleThemeInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.THEME_OPERATION, info);
    }

    /**
     * Stops pairing and marks the socket down, but leaves any running ClientThread or ServerThread
     * alone; shutdown or cleanup stops those.
     */
    public void disconnectToWatch() {
        isSocketEstablish = false;
        if (mWifiConnection != null) {
            mWifiConnection.stop();
            mWifiConnection = null;
            previousDevice = null;
        }
    }

    /**
     * When mType is NONE or the matching thread is null, the pack is dropped without notice. Any
     * listener registered just before stays in the map, so isIdle reports false until it is
     * removed or cleared.
     */
    public void doWork(Pack.Type type, Object data) {
        if (mType == ManagerType.CLIENT) {
            if (client != null) {
                client.dispatchPack(type, data);
            }
        } else if (mType == ManagerType.SERVER) {
            if (server != null) {
                server.handlePack(type, data);
            }
        }
    }

    /**
     * Sends an empty app list with the GET_APPS_INFO_BEGIN action under a new session id; the
     * reply packs go to the given listener.
     */
    public void getAppInfo(PackListener callBack) {
        MultipleAppInfo multipleAppInfo = new MultipleAppInfo(getSessionId(), Pack.Action.GET_APPS_INFO_BEGIN);
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        multipleAppInfo.setAppInfoList(list);
        handler.addCallBack(multipleAppInfo.getSessionId(), callBack);
        doWork(Pack.Type.APP_OPERATION, multipleAppInfo);
    }

    public synchronized ConnectState getConnectionState() {
        return connectState;
    }

    public Context getContext() {
        return context;
    }

    public void getMusic(MusicInfo info) {
        doWork(Pack.Type.MUSIC_IN_MEMORY_FILE_TRANSFER, info);
    }

    public void getMusic(MusicInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        getMusic(info);
    }
    
    /**
     * No listener is registered for this session id, so replies reach only the listener set by
     * observeWatchEvent, through deliverPack.
     */
    public void getPeerFiles(String[] file_extensions){
        MultipleFileInfoByFileSuffix suffixInfo = new MultipleFileInfoByFileSuffix(
                getSessionId(), file_extensions);
        doWork(Pack.Type.FILE_TRANSFER, suffixInfo);
    }

    public void getPicture(PictureInfo info) {
        doWork(Pack.Type.PICTURE_IN_MEMORY_FILE_TRANSFER, info);
    }

    /**
     * Sends through getThumbnail, which uses the same PICTURE_IN_MEMORY_FILE_TRANSFER type as
     * getPicture(PictureInfo).
     */
    public void getPicture(PictureInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        getThumbnail(info);
    }

    public void getPictureAndVideo(MultipleVideoInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.VIDEO_IN_MEMORY_FILE_TRANSFER, info);
    }

    public void getPictureAndVideoInfo(MultipleVideoInfo info) {
        doWork(Pack.Type.FILE_DISCOVERY, info);
    }

    /**
     * Builds a MultipleVideoInfo with GET_FILE_INFO_BEGIN from the given paths and max and a null
     * last argument, then sends it as FILE_DISCOVERY.
     */
    public void getPictureAndVideoInfo(String[] paths, int max, PackListener callBack) {
        LogUtils.debug("time WiFiDirectManager","start getPictureAndVideoInfo " +System.currentTimeMillis());
        MultipleVideoInfo info = new MultipleVideoInfo(getSessionId(),
                Pack.Action.GET_FILE_INFO_BEGIN, paths, max, null);
        handler.addCallBack(info.getSessionId(), callBack);
        getPictureAndVideoInfo(info);


    }

    public void getPictureInfo(MultiplePictureInfo info) {
        doWork(Pack.Type.FILE_DISCOVERY, info);
    }

    public void getPictureInfo(String[] paths, int max, PackListener callBack) {
        MultiplePictureInfo pictureInfo = new MultiplePictureInfo(
                getSessionId(), Pack.Action.GET_FILE_INFO_BEGIN, paths, max, null);
        handler.addCallBack(pictureInfo.getSessionId(), callBack);
        getPictureInfo(pictureInfo);

    }

    public void getPictures(MultiplePictureInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.PICTURE_IN_MEMORY_FILE_TRANSFER, info);
    }

    /**
     * Post-increment returns the current value and then advances it. The check first wraps the
     * counter: at Long.MAX_VALUE it becomes 0, the call returns 0 and leaves 1, so Long.MAX_VALUE
     * itself is never handed out.
     */
    public long getSessionId() {
        sessionId = sessionId == Long.MAX_VALUE ? 0 : sessionId;
        return sessionId++;
    }

    public void getThumbnail(PictureInfo info) {
        doWork(Pack.Type.PICTURE_IN_MEMORY_FILE_TRANSFER, info);
    }

    public void getThumbnail(PictureInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        getThumbnail(info);

    }

    public void getThumbnails(MultiplePictureInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.PICTURE_IN_MEMORY_FILE_TRANSFER, info);
    }

    public void getVideo(VideoInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.VIDEO_IN_MEMORY_FILE_TRANSFER, info);
    }

    public void getWatchCurrentDial(DialInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.DIAL_OPERATION, info);
    }

    public void getWatchCurrentTheme(ThemeInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.THEME_OPERATION, info);
    }

    public void getWatchDialList(DialInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.DIAL_OPERATION, info);
    }

    public void getWatchThemeList(ThemeInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.THEME_OPERATION, info);
    }

    /**
     * Only runs when startDiscoveryService has set a callback. Repeats are compared only with the
     * single last device, case-insensitively by address, so a sequence A, A, B, A reports A, B, A.
     */
    @Override
    public void gotService(P2pServiceInfo device) {

        if (newWatchFoundCallBack != null) {
            if (previousDevice != null && previousDevice.deviceAddress.equalsIgnoreCase(device.deviceAddress)) {
                Log.w(TAG, "not match.");
                return;
            }
            this.previousDevice = device;
            LogUtils.info(TAG, "add a device name = " + device.deviceName + " address = " + device.deviceAddress);
            newWatchFoundCallBack.onWatchFound(device);
        }
    }

    public void installApp(AppInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.APP_OPERATION, info);
    }

    /**
     * Busy when any listener is pending or a connection is being made; isIdle below looks only at
     * the listeners.
     */
    public boolean isDoingWork() {
        if (handler != null) {
            if (!handler.hasNoPendingCallbacks() || getConnectionState() == ConnectState.CONNECTING) {
                return true;
            }
        }

        return false;
    }

    public boolean isIdle() {
        if (handler != null) {
            return handler.hasNoPendingCallbacks();
        }
        return true;
    }

    public boolean isSocketEstablish() {
        return isSocketEstablish;
    }

    /**
     * This listener gets every reply whose session id has no registered listener, such as replies
     * to sendMessage or getPeerFiles, and events the watch starts itself.
     */
    public void observeWatchEvent(PackListener callBack) {
        // set listener
        handler.setPackCallBack(callBack);
    }

    /**
     * Assumes connectToWatch has already stored a result callback.
     */
    @Override
    public void onConnectResult(boolean isSuccess) {
        connectResultCallBack.onResult(isSuccess);
    }

    /**
     * Group owner becomes SERVER and the other peer becomes CLIENT. If a thread for that role
     * already exists, the role is still recorded but no second thread is started. If no group has
     * formed, nothing changes.
     */
    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        if (info.groupFormed && info.isGroupOwner) {
            // The other device acts as the client. In this case,
            // you'll want to create a server thread that accepts incoming
            // connections.
            mType = ManagerType.SERVER;
            if (server != null) {
                return;
            }
            server = new ServerThread(context, port, innerSocketStatusCallBack, handler);
            server.start();
            LogUtils.info(TAG, "started server");
        } else if (info.groupFormed) {
            mType = ManagerType.CLIENT;
            if (client != null) {
                return;
            }
            // The client dials the group owner's address on the shared port, using the shared
            // status callback and result handler.
            client = new ClientThread(context, info.groupOwnerAddress.getHostAddress(), port, SOCKET_TIMEOUT,
                    innerSocketStatusCallBack, handler);
            client.start();
            LogUtils.info(TAG, "started client");

        }
    }

    @Override
    public void onWifiStateChanged(int state) {
    }


    public void releaseWiFiDirectResource(WiFiDirectOperation info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.WIFI_DIRECT_OPERATION, info);
    }

    /**
     * Like getPeerFiles, no listener is registered, so any reply goes to the observeWatchEvent
     * listener.
     */
    public void sendMessage(String message) {
        Message info = new Message(getSessionId(), message);
        doWork(Pack.Type.MESSAGE, info);
    }

    public synchronized void setConnectionState(ConnectState connectState) {
        this.connectState = connectState;
    }

    public void setSocketStatusCallBack(SocketStatusCallBack callBack) {
        clientSocketStatusCallBack = callBack;
    }

    public void setSocketWorkStatusCallBack(SocketWorkStatusCallBack callBack) {
        socketWorkStatusCallBack = callBack;
    }

    /**
     * Lighter than cleanup: only the socket thread and role are reset. WifiConnection, WifiBase
     * and the result worker stay up, and isInited stays true.
     */
    public void shutdown() {
        if (mType == ManagerType.CLIENT) {
            shutdownClient();
        } else if (mType == ManagerType.SERVER) {
            shutdownServer();
        }
        mType = ManagerType.NONE;
    }

    /**
     * Any earlier searcher has its services cleared with no listener before a new one starts, so
     * only one search runs.
     */
    public void startDiscoveryService(NewWatchFoundCallBack callBack) {
        newWatchFoundCallBack = callBack;
        if (mWifiServiceSearcher != null) {
            mWifiServiceSearcher.clearServices(null);
            mWifiServiceSearcher = null;
        }
        mWifiServiceSearcher = new ServiceSearcher(context,
                mWifiBase.getManager(), mWifiBase.getChannel(), this);
        mWifiServiceSearcher.start();
    }

    /**
     * The searcher reference is dropped at once, but previousDevice is cleared only if the clear
     * request succeeds.
     */
    public void stopDiscoveryService() {
        if (mWifiServiceSearcher != null) {
            mWifiServiceSearcher.clearServices(new WifiP2pManager.ActionListener() {

                @Override
                public void onFailure(int reason) {
                }

                @Override
                public void onSuccess() {
                    previousDevice = null;
                }

            });
            mWifiServiceSearcher = null;
        }
    }

    public void syncAppChanged(AppChangeSync info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.APP_OPERATION, info);
    }

    public void syncDialChanged(DialChangeSync info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.DIAL_OPERATION, info);
    }

    public void syncThemeChanged(ThemeChangeSync info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.THEME_OPERATION, info);
    }

    /**
     * If MediaPathUtils finds no content Uri, an empty string is sent in its place; size and
     * signature are read from the file at path.
     */
    public void transferFileByPath(String path, PackListener callBack) {
        Uri uri = MediaPathUtils.getUriByPath(context, path);
        String uriString = "";
        if (uri != null) {
            uriString = uri.toString();
        }

        String name = MediaPathUtils.getFileName(path);
        File file = new File(path);
        long size = MediaPathUtils.getFileSize(file);
        String signature = MediaPathUtils.getFileSignature(file);
        FileInfo info = new FileInfo(getSessionId(), Pack.Action.FILE_TRANSFER_BEGIN, name, path,
                uriString, size, signature);
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.FILE_TRANSFER, info);
    }

    /**
     * The given path is resolved to a file path for name, size and signature, and the unresolved
     * string goes into the FileInfo slot that transferFileByPath fills with a Uri string.
     */
    public void transferMusicFile(String path, PackListener callBack) {
        String realPath = MediaPathUtils.getPath(context, path);

        String name = MediaPathUtils.getFileName(realPath);
        File file = new File(realPath);
        long size = MediaPathUtils.getFileSize(file);
        String signature = MediaPathUtils.getFileSignature(file);
        FileInfo info = new FileInfo(getSessionId(), Pack.Action.FILE_TRANSFER_BEGIN, name, realPath,
                path, size, signature);
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.FILE_TRANSFER, info);
    }

    /**
     * Every FileInfo shares the parent session id, so replies for all files reach the one
     * listener. The list from getFileInfoList is filled in place before the single dispatch, and a
     * path with no audio Uri keeps a null Uri string.
     */
    public void transferMusicFile(ArrayList<String> paths, PackListener callBack) {
        MultipleFileInfo info = new MultipleFileInfo(getSessionId(), Pack.Action.FILE_TRANSFER_BEGIN, paths);
        List<FileInfo> files = info.getFileInfoList();
        handler.addCallBack(info.getSessionId(), callBack);
        for (String path : paths) {
            String uriString = null;
            Uri uri = MediaPathUtils.getAudioUriByPath(context, path);

            if (uri != null) {
                uriString = uri.toString();
            }
            String name = MediaPathUtils.getFileName(path);
            File file = new File(path);
            long size = MediaPathUtils.getFileSize(file);
            String signature = MediaPathUtils.getFileSignature(file);
            FileInfo fileInfo = new FileInfo(info.getSessionId(), Pack.Action.FILE_TRANSFER_BEGIN, name,
                    path, uriString, size, signature);
            files.add(fileInfo);
        }
        doWork(Pack.Type.FILE_TRANSFER, info);
    }


    /**
     * Same batching as transferMusicFile(ArrayList), but it uses the general getUriByPath lookup
     * instead of the audio lookup.
     */
    public void transferPictureAndVideoFile(ArrayList<String> paths, PackListener callBack) {
        MultipleFileInfo info = new MultipleFileInfo(getSessionId(), Pack.Action.FILE_TRANSFER_BEGIN, paths);
        List<FileInfo> files = info.getFileInfoList();
        handler.addCallBack(info.getSessionId(), callBack);
        for (String path : paths) {
            String uriString = null;
            Uri uri = MediaPathUtils.getUriByPath(context, path);
            if (uri != null) {
                uriString = uri.toString();
            }
            String name = MediaPathUtils.getFileName(path);
            File file = new File(path);
            long size = MediaPathUtils.getFileSize(file);
            String signature = MediaPathUtils.getFileSignature(file);
            FileInfo fileInfo = new FileInfo(info.getSessionId(), Pack.Action.FILE_TRANSFER_BEGIN, name,
                    path, uriString, size, signature);
            files.add(fileInfo);
        }
        doWork(Pack.Type.FILE_TRANSFER, info);

    }

    public void unInstallApp(AppInfo info, PackListener callBack) {
        handler.addCallBack(info.getSessionId(), callBack);
        doWork(Pack.Type.APP_OPERATION, info);
    }

    /**
     * Moves reply packs from the socket threads onto one HandlerThread and sends each to the
     * listener registered for its session id. It also runs the idle timer that tells
     * socketWorkStatusCallBack when no request is pending.
     */
    public class ResultHandler {
        private WorkerThread workerThread = null;
        private Handler messageHandler = null;
        /**
         * Keyed by session id and guarded by lock, because socket threads, callers and the worker
         * thread all touch it.
         */
        private LongSparseArray<PackListener> callBacks;
        private Object lock = new Object();
        private PackListener packCallBack = null;

        private ResultHandler() {
            callBacks = new LongSparseArray<PackListener>();
            startWorker();
        }

        /**
         * Drops the message if no Handler was ever made. After release has nulled workerThread, it
         * first starts a new worker, and startWorker replaces messageHandler, so the message goes
         * to the new looper.
         */
        private void sendMessage2(android.os.Message message) {
            if (messageHandler != null) {
                LogUtils.debug(TAG, "ResultHandler.handler sendMessage");
                if (workerThread == null) {
                    startWorker();
                }
                messageHandler.sendMessage(message);
            }
        }

        /**
         * Same restart rule as sendMessage2, used by sendPackDelayed and the idle timer.
         */
        private void sendMessageDelayed(android.os.Message message, long delayMillis) {
            if (messageHandler != null) {
                if (workerThread == null) {
                    startWorker();
                }
                messageHandler.sendMessageDelayed(message, delayMillis);
            }
        }

        /**
         * createHandler can run right after start because HandlerThread.getLooper blocks until the
         * thread's looper is ready.
         */
        private void startWorker() {
            workerThread = new WorkerThread("WorkerHandler");
            workerThread.start();
            workerThread.createHandler();
        }

        class WorkerThread extends HandlerThread {

            public WorkerThread(String name) {
                super(name);
            }

            /**
             * Removes any queued idle check, marks the connection RELEASING, then hands the
             * listener a DelegateListener built on this worker thread.
             */
            private void notifyIdle() {
                messageHandler.removeMessages(18);
                setConnectionState(ConnectState.RELEASING);
                if (socketWorkStatusCallBack != null)
                    socketWorkStatusCallBack.onStatusChanged(SocketState.STATE_SOCKET_IDLE, new DelegateListener(this));
            }

            private void cancelIdleTimeout() {
                messageHandler.removeMessages(18);
            }

            /**
             * Removing queued checks first keeps at most one idle check pending; it fires 60000 ms
             * later.
             */
            private void scheduleIdleTimeout() {
                messageHandler.removeMessages(18);
                android.os.Message message = android.os.Message.obtain();
                message.what = 18;
                sendMessageDelayed(message, 60000);// one minute
            }

            /**
             * Return paths decide whether the idle timer is armed. Only a break reaches
             * scheduleIdleTimeout: either an End pack leaves no listeners while
             * socketWorkStatusCallBack is set, or an idle check still finds pending listeners,
             * which re-arms it every minute until they clear.
             */
            public synchronized void createHandler() {
                // 17: a received pack, 18: idle check
                messageHandler = new Handler(getLooper(), message -> {
                        switch (message.what) {
                            case 17:
                                if (message.obj instanceof Pack) {
                                    Pack callbackResult = (Pack) message.obj;
                                    long packSessionId = callbackResult.getSessionId();
                                    LogUtils.info(TAG, "sessionId = " + packSessionId + " pack = "
                                            + callbackResult.toString());
                                    PackListener callBack;
                                    // Only the lookup is locked, so the listener's handlePack runs
                                    // outside the lock and may register or remove listeners
                                    // itself.
                                    synchronized (lock) {
                                        callBack = callBacks.get(packSessionId);
                                    }
                                    if (callBack != null) {
                                        LogUtils.info(TAG, "sessionId = " + packSessionId
                                                + " callBack = " + callBack.toString()
                                                + " pack = " + callbackResult.toString());
                                        callBack.handlePack(callbackResult);
                                        // remove listener
                                        if (callbackResult instanceof End) {
                                            LogUtils.info(TAG, "receive end sessionId = " + packSessionId);
                                            removeCallBack(packSessionId);
                                            if (socketWorkStatusCallBack != null) {
                                                LogUtils.info(TAG, "removed pack isIdle = " + hasNoPendingCallbacks());
                                                // Nothing is left pending, so the break reaches
                                                // scheduleIdleTimeout and idle is reported a minute
                                                // later unless a new request arrives first.
                                                if (hasNoPendingCallbacks()) {
                                                    break;
                                                }
                                                // Other sessions are still open, so the socket is
                                                // reported busy and no idle timer is set.
                                                socketWorkStatusCallBack.onStatusChanged(SocketState.STATE_SOCKET_BUSY,
                                                        DefaultCallback.instance);
                                            }
                                        }
                                        return true;
                                    } else {
                                        // A pack with no registered listener, such as one the
                                        // watch sent on its own, goes to the observeWatchEvent
                                        // listener.
                                        deliverPack(callbackResult);
                                    }
                                }
                                return true;
                            // If still idle a minute after being armed, the map is cleared and
                            // idle is reported.
                            case 18:
                                if (hasNoPendingCallbacks()) {
                                    LogUtils.info(TAG, "isIdle = " + true);
                                    clearCallBacks();
                                    notifyIdle();
                                    return true;
                                } else {
                                    LogUtils.info(TAG, "isIdle = " + false);
                                }
                                // Listeners are still pending, so the break re-arms the check for
                                // another minute.
                                break;
                            default:
                                return true;
                        }
                        scheduleIdleTimeout();
                        return true;
                    });
            }
        }

        public void removeCallBack(long key) {
            synchronized (lock) {
                callBacks.remove(key);
                LogUtils.info(TAG, "removed pack key = " + key);
            }
        }

        /**
         * Adding a listener cancels a pending idle check, so a new request is not reported idle. A
         * repeated session id replaces the earlier listener.
         */
        public void addCallBack(long sessionId, PackListener callBack) {
            synchronized (lock) {
                callBacks.put(sessionId, callBack);
                if (workerThread != null)
                    workerThread.cancelIdleTimeout();
                LogUtils.info(TAG, "addCallBack = " + sessionId);
            }
        }

        /**
         * Not locked; it is read on the worker thread in deliverPack.
         */
        public void setPackCallBack(PackListener callBack) {
            packCallBack = callBack;
        }

        /**
         * Called from the socket threads; the pack is handled later on the worker looper, not on
         * the caller's thread.
         */
        public void sendPack(Pack pack) {
            android.os.Message message = android.os.Message.obtain();
            message.what = 17;
            message.obj = pack;
            sendMessage2(message);
        }

        public void sendPackDelayed(Pack pack, long delay) {
            android.os.Message message = android.os.Message.obtain();
            message.what = 17;
            message.obj = pack;
            sendMessageDelayed(message, delay);
        }

        /**
         * Also called inside the worker's handler, so it must not hold other locks while taking
         * lock.
         */
        public boolean hasNoPendingCallbacks() {
            synchronized (lock) {
                LogUtils.info(TAG, "isIdle callBacks = " + callBacks.toString());
                if (callBacks.size() == 0) {
                    return true;
                }
                return false;
            }


        }

        /**
         * Drops every pending listener at once; their sessions get no further replies except
         * through deliverPack.
         */
        public void clearCallBacks() {
            synchronized (lock) {
                callBacks.clear();
                LogUtils.info(TAG, "removed remove all callback");

            }

        }

        public void deliverPack(Pack pack) {
            if (packCallBack != null) {
                packCallBack.handlePack(pack);
            }
        }

        /**
         * Looper.quit discards queued messages, so pending replies and idle checks are lost. The
         * check avoids a null looper when the thread never started or has already ended.
         */
        public void quitWorker() {
            if (workerThread != null && workerThread.getLooper() != null) {
                workerThread.getLooper().quit();
                workerThread.quit();
            }
        }

        /**
         * Nulling workerThread makes the next send or delayed send start a new worker, and it
         * stops addCallBack from cancelling the old thread's timer.
         */
        public void release() {
            synchronized (lock) {
                LogUtils.debug(TAG, "clean all callbacks");
                callBacks.clear();
                workerThread = null;
            }

        }
    }

}
