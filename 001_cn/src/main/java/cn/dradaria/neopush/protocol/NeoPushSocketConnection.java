/*
 * Maintains one TLS-over-TCP push connection. A connector thread opens a SocketChannel and builds
 * an SSL engine. It then starts a writer on its own HandlerThread, and the reader starts on a
 * single-thread executor once the handshake listener reports NOT_HANDSHAKING. Reader and writer
 * are given mMasterHandler, and each ServerMessage or ErrorMsg posted there is dispatched on the
 * master thread, which answers CONNACK, PUBLISH and PUBREL with protocol replies and hands other
 * messages to the ConnectionHandler. Lost-connection closes (codes 2, 3, 5) may queue a delayed
 * MSG_RECONNECT that starts the connector again, and disconnect tears everything down and clears
 * pending messages.
 */
package cn.dradaria.neopush.protocol;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.commons.NeoPushSocketManager;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.PushUri;
import cn.dradaria.neopush.protocol.model.ServerMessage;
import cn.dradaria.neopush.protocol.model.message.Connect;
import cn.dradaria.neopush.protocol.model.message.ConnectAck;
import cn.dradaria.neopush.protocol.model.message.ErrorMsg;
import cn.dradaria.neopush.protocol.model.message.MessageContent;
import cn.dradaria.neopush.protocol.model.message.PublishMsg;
import cn.dradaria.neopush.protocol.ssl.IHandShakeStatusListener;
import cn.dradaria.neopush.protocol.ssl.SSLHandler;
import cn.dradaria.neopush.protocol.utils.CommonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import java.security.KeyStore;

/**
 * Push notification service connection,
 * this class implements NeoPushSocket, is the core of the SDK. It will be responsible for the transfer of data
 */
public class NeoPushSocketConnection implements NeoPushSocket {

    /**
     * Message code that handleMessage treats as a retry request; it is only examined when msg.obj
     * is neither a ServerMessage nor an ErrorMsg.
     */
    private static final int MSG_RECONNECT = 1;
    private static final int MSG_CONNECT = 2;
    private static final String TAG = NeoPushSocketConnection.class.getName();
    private String mAppid;
    private String mAppkey;
    /**
     * Single-threaded, so readers submitted by createReader run one after another, a new reader
     * waiting in the queue until the previous reader's run returns.
     */
    private Executor mReaderThreadExecutor;
    /**
     * Filled lazily by initSSL from the platform default trust store and reused on every later
     * connection attempt.
     */
    private TrustManager[] trustManagers;
    private SSLHandler mSSLHandler;
    /**
     * Runs on mMasterHandlerThread, so protocol dispatch, retry counting and the delayed Connect
     * and wake-lock checks all execute serially on that one thread.
     */
    private Handler mMasterHandler;
    /**
     * Replaced on each connector run and set to null by quit; isConnected and the delayed Connect
     * check read it.
     */
    protected SocketChannel mTransportChannel;
    protected HandlerThread mWriterThread;// 实现消息的异步发送
    private NeoPushSocketWriter mWriter;
    private NeoPushSocketReader mReader;
    private ConnectionHandler mConnectionHandler;
    private SSLEngine mSslEngine;

    private PushUri mUri;
    /**
     * Kept for the delayed Connect send and for the CONNACK signature check, which reads its
     * package name and ticket.
     */
    private Connect mConnect;
    /**
     * Set true at the start of each connector run and false by disconnect; a pending retry or
     * delayed Connect send does nothing once it is false.
     */
    private boolean mActive;
    /**
     * Becomes true once the Connect message has been forwarded; scheduleReconnect only retries a
     * connection that got this far, so an attempt that never reached that point is not retried.
     */
    private boolean mPrevConnected;
    /**
     * Counts retries fired by MSG_RECONNECT; reset to 0 by a valid CONNACK and by disconnect, and
     * held below 3 by scheduleReconnect.
     */
    private int mReconnectTime = 0;
    /**
     * Initialised true and not reassigned in this class, so connector runs take the SSL writer
     * path and leave reader creation to the handshake listener.
     */
    private boolean mSslSupport = true;
    private NeoPushSocketOptions mOptions;

    /**
     * Time of the last close with code 2, 3 or 5; another such close within getConnectLostTimeDis
     * ms of it does not schedule a retry.
     */
    private long lastConnectExceptiontime = 0;
    /**
     * Counts connect failures with code 2, 3 or 5, while ConnectTime counts connector runs;
     * onConnectFail calls onSendReconnect only when both are exactly 1, that is, for a failure of
     * the very first attempt.
     */
    private long ConnectFailtime = 0;
    private long ConnectTime = 0;

    HandlerThread mMasterHandlerThread = null;

    /**
     * Passed to SSLHandler in initSSL; the reader is started over the SSL handler only when
     * NOT_HANDSHAKING is reported, not from the connector.
     */
    IHandShakeStatusListener handShakeStatusListener = new IHandShakeStatusListener() {
        @Override
        public void onHandShakeStatus(SSLEngineResult.HandshakeStatus hsResult) {
            if (hsResult == SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING) {
                NeoLog.e("PushSsl", "onHandShakeStatus " + hsResult);
                createReader(true);
            }

        }
    };

    /**
     * Starts the master thread at once so messages can be posted before any connect; the
     * connection stays inactive until a connector thread runs.
     */
    public NeoPushSocketConnection() {
        super();
        NeoLog.d(TAG, "created");
        createHandler();
        mActive = false;
        mPrevConnected = false;
        mReaderThreadExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void connect(String appid, String appkey, PushUri uri, Connect connectMsg,
                        ConnectionHandler connectionHandler) throws NeoPushException {
        connect(appid, appkey, uri, connectMsg, connectionHandler, null);
    }

    /**
     * Null options fall back to defaults. The socket work runs on a new NeoSocketConnector thread,
     * so this returns before the connection exists and failures arrive through the
     * ConnectionHandler rather than as exceptions.
     */
    @Override
    public void connect(String appid, String appkey, PushUri uri, Connect connectMsg,
                        ConnectionHandler connectionHandler, NeoPushSocketOptions options) throws NeoPushException {
        NeoLog.i("PushConn", "NeoPushSocketConnection connect");
        this.mUri = uri;
        if (options != null) {
            this.mOptions = options;
        } else {
            this.mOptions = new NeoPushSocketOptions();
        }
        this.mConnect = connectMsg;
        this.mConnectionHandler = connectionHandler;
        this.mAppid = appid;
        this.mAppkey = appkey;
        NeoSocketConnector neoSocketConnector = new NeoSocketConnector();
        neoSocketConnector.start();
    }

    /**
     * Quits any earlier looper and thread before building a new pair, so this instance leaves only
     * one master thread running; exceptions in either step are only printed.
     */
    protected void createHandler() {
        try {
            if (mMasterHandler != null) {
                if (mMasterHandler.getLooper() != null) {
                    mMasterHandler.getLooper().quit();
                }
            }

            if (mMasterHandlerThread != null) {
                mMasterHandlerThread.quit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mMasterHandlerThread = new HandlerThread("mMasterHandlerThread");
            mMasterHandlerThread.start();
            mMasterHandler = new Handler(mMasterHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // obj is tested before msg.what, so a ServerMessage or ErrorMsg is dispatched
                    // whatever its what value. CONNACK is handled without reaching onMessage,
                    // while other server messages go to the handler first and then get their
                    // protocol reply.
                    if (msg.obj instanceof ServerMessage) {
                        ServerMessage message = (ServerMessage) msg.obj;
                        NeoLog.e("PushSsl", "get ServerMessage " + message.getMessageType() +"message size" + message.getMessageLength());
                        int messageType = message.getMessageType();
                        if (messageType == MessageHeader.CONNACK) {
                            processConnectAck(message);
                        } else {
                            if (mConnectionHandler != null) {
                                mConnectionHandler.onMessage(message);
                                if (messageType == MessageHeader.PUBLISH) {// 根据QOS决定ACK的发送
                                    processPublish(message);
                                } else if (messageType == MessageHeader.PUBREL) {// 这里要回复PUBCOMP
                                    processPubRel(message);
                                }
                            } else {
                                NeoLog.d(TAG, "could not call onMessage() .. handler already NULL");
                            }
                        }
                    } else if (msg.obj instanceof ErrorMsg) {
                        ErrorMsg message = (ErrorMsg) msg.obj;
                        connectFail(message.getErrorCode());
                    } else if (msg.what == MSG_RECONNECT) {
                        // Counted even when the retry is skipped, so a retry ignored while the
                        // screen is off still uses one of the three that scheduleReconnect allows.
                        mReconnectTime++;
                        // 如果亮屏的话，重连
                        boolean screenOn = NeoPushSocketManager.INSTANCE.isScreenOn();
                        NeoLog.i("PushRetry", "NeoPushSocketConnection reconnect time " + mReconnectTime + ";screenOn=" + screenOn);
                        if (mActive && screenOn) {
                            reconnect();
                        }
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disconnect() {
        // onClose(1) runs first, while the handler is still set; 1 is not a lost-connection code,
        // so it schedules no retry. Flags and the counter are then cleared and all pending master
        // messages, including queued retries and the delayed Connect send, are dropped before quit
        // closes the I/O.
        NeoLog.i("PushConn", "close normal");
        onClose(1);
        mActive = false;
        mPrevConnected = false;
        mReconnectTime = 0;
        if (mMasterHandler != null) {
            mMasterHandler.removeCallbacksAndMessages(null);
        }
        try {
            quit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean isConnected() {
        // Reflects only the TCP channel; it can be true before the server has accepted the Connect
        // message with a CONNACK.
        return mTransportChannel != null && mTransportChannel.isConnected();
    }

    @Override
    public void sendMessage(ClientMessage message) throws NeoPushException {
        // mWriter is null before the first connector run creates it and after quit, so sending
        // then throws; otherwise the message is handed to the writer thread and this returns
        // without waiting for the write.
        if (mWriter == null) {
            throw new NeoPushException("socket writer init error ");
        }
        System.out.println("开始发送消息！");
        mWriter.forward(message);// 这里发送消息到mWriter handler里
    }

    /**
     * 校验消息是不是来自服务端的
     * @param sign 需要校验的签名值
     * @return true/false
     */
    private boolean checkoutSign(String sign){
        // Recomputes the expected signature as HMAC-SHA1, keyed with mAppkey, over appid, package
        // name and ticket, and compares it with the server's value. If the HMAC call throws, mac
        // stays null and the check fails.
        String return_sign_cal = "appid=" + mAppid + "&package=" +mConnect.getPackageName() +"&ticket="+mConnect.getTicket();
        String mac = null;
        try {
            mac = CommonUtils.getHmacSHA1(return_sign_cal, mAppkey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return sign.equals(mac);

    }

    /**
     * Only return code 0 with a matching signature opens the session and returns early. A bad
     * signature closes with 9, code 12 with 10 and any other code with 8. None of these is 2, 3 or
     * 5, so a rejected CONNACK never schedules a retry.
     */
    private void processConnectAck(ServerMessage message) {
        ConnectAck msg = (ConnectAck)message;
        int onClosCause = 0;
        switch (msg.getReturnCode()) {
            case 0:
                if (checkoutSign(msg.getReturnSign())){
                    if (mConnectionHandler != null){
                        mConnectionHandler.onOpen();
                        // A successful login resets the retry budget and cancels any retry still
                        // queued.
                        mReconnectTime = 0;
                        if (mMasterHandler != null) {
                            mMasterHandler.removeMessages(MSG_RECONNECT);
                        }
                        NeoLog.e("PushSsl","connect Success");
                    } else {
                        NeoLog.d(TAG, "could not call onMessage() .. handler already NULL");
                    }
                    return;
                } else {
                    onClosCause = 9;
                }
                break;
            case 12:
                NeoLog.e("PushSsl","returncode REJECTED_TICKET_INVAILD");
                onClosCause = 10;
                break;
            default:
                onClosCause = 8;
                break;
        }
        onClose(onClosCause);
    }

    /**
     * QoS 1 ids are batched into one PubAck sent after the loop, each QoS 2 item gets its own
     * PubRec at once, and QoS 0 items get no reply. For ids 10 (QoS 1), 11 (QoS 2) and 12 (QoS 1),
     * this sends PubRec(0, 11) and then PubAck(0, 2, {10, 12, 0}).
     */
    private void processPublish(ServerMessage message) {
        NeoLog.i("processPublish =" + System.currentTimeMillis());
        PublishMsg.Publish publish = (PublishMsg.Publish) message;
        ArrayList<MessageContent> msgs = publish.getMsgs();
        if (msgs == null || msgs.size() <= 0) {
            return;
        }

        int msgSize = msgs.size();
        NeoLog.i("processPublish msgSize" + msgSize);
        int n = 0;
        // Sized for every item, so with mixed QoS the entries past n stay 0; n gives the number of
        // filled entries.
        long[] array = new long[msgSize];
        for (int i = 0; i < msgSize; i++) {
            NeoLog.i("processPublish size index = " + i);
            MessageContent content = msgs.get(i);
            int qos = content.flag.Qos;
            long messageId = content.messageId;
            int returnCode = 0;
            if (qos == 1) {
                array[n++] = messageId;
                NeoLog.i("processPublish qos1num = " + n);
            } else if (qos == 2) {
                // A negative id is answered with return code 1 instead of 0; processPubRel applies
                // the same rule to PubComp.
                if (messageId >= 0) {
                    returnCode = 0;
                } else {
                    returnCode = 1;
                }
                PublishMsg.PubRec pubRec = new PublishMsg.PubRec(returnCode, messageId);
                try {
                    sendMessage(pubRec);
                } catch (NeoPushException e) {
                    e.printStackTrace();
                }
            }
        }
        if (n > 0) {
            PublishMsg.PubAck pubAck = new PublishMsg.PubAck(0, n, array);
            try {
                sendMessage(pubAck);
            } catch (NeoPushException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Completes the QoS 2 exchange by echoing the PubRel id in a PubComp, with return code 1 when
     * that id is negative; a send failure, such as a missing writer, is only printed.
     */
    private void processPubRel(ServerMessage message) {
        PublishMsg.PubRel pubRel = (PublishMsg.PubRel) message;
        int returnCode = 0;
        if (pubRel.getMessageId() >= 0) {
            returnCode = 0;
        } else {
            returnCode = 1;
        }
        PublishMsg.PubComp pubComp = new PublishMsg.PubComp(returnCode, pubRel.getMessageId());
        try {
            sendMessage(pubComp); // 这里回复PubComp
        } catch (NeoPushException e) {
            e.printStackTrace();
        }
    }

    private void onClose(int code) {
        NeoLog.i("PushConn", "NeoPushSocketConnection onClose " + code);
        boolean reconnecting = false;
        // Codes 2, 3 and 5 mean a lost connection. The timestamp is updated on every such close,
        // so a burst keeps moving the window. With a 10000 ms distance, closes at t and t+4000
        // schedule only for the first, and one at t+12000 is only 8000 ms after the second, so it
        // schedules nothing. When a retry was queued, the handler sees 7 instead of the original
        // code.
        if (code == 2 || code == 3 || code == 5) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastConnectExceptiontime > mOptions.getConnectLostTimeDis()){
                NeoLog.i("PushConn","begin reconnect");
                reconnecting = scheduleReconnect();
            }
            lastConnectExceptiontime = currentTime;
            NeoLog.i("PushRetry", "onClose code=" + code + ";scheduleReconnect reconnecting=" + reconnecting);
        }

        if (mConnectionHandler != null) {
            try {
                if (reconnecting){
                    mConnectionHandler.onClose(7);// 已安排重连时上报错误码7
                }
                else {
                    mConnectionHandler.onClose(code);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            NeoLog.d(TAG, "mConnectionHandler already NULL");
        }
    }

    /**
     * Reports a failed attempt with its raw code and, unlike onClose, never schedules a retry.
     */
    private void onConnectFail(int code) {
        NeoLog.i("PushRetry", "NeoPushSocketConnection onClose " + code);
        if (code == 2 || code == 3 || code == 5) {
            ConnectFailtime ++;
            if (ConnectFailtime == 1 && ConnectTime == 1){
                mConnectionHandler.onSendReconnect();
            }
        }

        if (mConnectionHandler != null) {
            try {

                mConnectionHandler.onClose(code);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            NeoLog.d(TAG, "mConnectionHandler already NULL");
        }
    }
    // 关闭一切工作函数
    private void quit() {
        // Closes reader, writer and channel in that order but leaves the master thread and its
        // queue running, which lets the connector call this before each attempt without losing
        // dispatch.
        NeoLog.i("PushConn", "quit------");
        if (mReader != null) {
            NeoLog.e("PushSsl", "reader quit------");
            try {
                mReader.quit();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        if (mWriter != null) {
            NeoLog.d("PushSsl", "mWriter already Not NULL");
            try {
                // Queued sends are discarded before the writer quits.
                mWriter.removeCallbacksAndMessages(null);
                mWriter.quit();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            mWriter = null;
        } else {
            NeoLog.d(TAG, "mWriter already NULL");
        }

        if (mTransportChannel != null) {
            try {
                // The socket is closed as well as the channel; errors are only printed and the
                // field is nulled regardless, so isConnected then returns false.
                mTransportChannel.socket().close();
                mTransportChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (mTransportChannel != null) {
                try {
                    NeoLog.i("mTransportChannel.isOpen()=" + mTransportChannel.isOpen());
                    NeoLog.i("mTransportChannel.isConnected()=" + mTransportChannel.isConnected());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            mTransportChannel = null;
        } else {
            NeoLog.d(TAG, "mTransportChannel already NULL");
        }

    }


    /**
     * A new HandlerThread is made per call, and getLooper waits for the started thread's looper,
     * so the check below normally passes. On the SSL path the writer is given mSSLHandler, which
     * initSSL must already have set.
     */
    private synchronized void createWriter(boolean useSSL) {
        mWriterThread = new HandlerThread("PushSocketWriter");
        mWriterThread.start();// 启动Writer线程,注意综合上面，Writer中的Handler的消息均在writterThread中线程顺序执行，无并发

        if (mWriterThread != null && mWriterThread.getLooper() != null) {
            mWriter = useSSL
                    ? new NeoPushSocketWriter(mWriterThread.getLooper(), mMasterHandler, mTransportChannel, mSSLHandler, mOptions)
                    : new NeoPushSocketWriter(mWriterThread.getLooper(), mMasterHandler, mTransportChannel, mOptions);
        } else {
            onClose(2);// 关闭，释放资源
        }
        NeoLog.d(TAG, "writer created and started");
    }

    private void connectFail(int errorCode) {
        onClose(errorCode);
    }

    /**
     * On the SSL path this runs from the handshake listener, otherwise straight from the
     * connector; either way the reader gets mMasterHandler and is queued on the single-thread
     * executor.
     */
    private void createReader(boolean useSSL){
        mReader = useSSL
                ? new NeoPushSocketReader(mMasterHandler, mTransportChannel, mSSLHandler, mOptions, "NeoSocketReader")
                : new NeoPushSocketReader(mMasterHandler, mTransportChannel, mOptions, "NeoSocketReader");//SocketReader表示消息读取器
        mReaderThreadExecutor.execute(mReader);
    }

    private boolean reconnect() {
        NeoLog.d("PushRetry", "NeoPushSocketConnection reconnect");
        // Returns false without starting anything when the URI lacks a host or port; otherwise a
        // fresh connector thread runs, and that thread calls quit on the old I/O first.
        if (mUri.getHost() == null || mUri.getPort() == -1) {// 至少要有服务器地址和端口号
            return false;
        }

        NeoSocketConnector neoSocketConnector = new NeoSocketConnector();
        neoSocketConnector.start();

        return true;
    }

    /**
     * A retry is queued only for an active connection that had sent Connect, with a positive
     * interval and fewer than 3 retries so far. The delay grows linearly: with 5000 ms it is 5000,
     * 10000 and 15000 ms as mReconnectTime goes 0, 1, 2. Any queued retry is removed first, so at
     * most one is pending.
     */
    protected boolean scheduleReconnect() {
        NeoLog.i("PushRetry", "scheduleReconnect mReconnectTime=" + mReconnectTime);
        int interval = mOptions.getReconnectInterval();
        boolean pending = mActive && mPrevConnected
                && interval > 0 && mReconnectTime < 3;// 只有mPrevConnected表示原来已经Connection成功
        if (pending && mMasterHandler != null) {
            mMasterHandler.removeMessages(MSG_RECONNECT);
            NeoLog.i("PushRetry", "scheduleReconnect MSG_RECONNECT");
            mMasterHandler.sendEmptyMessageDelayed(MSG_RECONNECT, interval * (mReconnectTime + 1));
        }
        return pending;
    }


    /**
     * The parameter shadows the field. Trust comes from the default trust store through init with
     * a null KeyStore, and the engine gets host and port as peer hints and runs in client mode.
     * This must run after mTransportChannel is opened, since the SSLHandler is built around it.
     */
    public void initSSL(boolean mSslSupport) throws Exception {
        SSLContext sslContext = null;
        if (mSslSupport) {
            if (trustManagers == null) {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                trustManagers = tmf.getTrustManagers();
            }
            try {
                sslContext = SSLContext.getInstance("TLS");// 设置SSL版本协议
                if (sslContext != null) {
                    sslContext.init(null, trustManagers, new SecureRandom());// 生成SSLContext
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            // If context creation failed, its exception was only printed and no engine or handler
            // is built here; the connector carries on.
            if (sslContext != null) {
                mSslEngine = sslContext.createSSLEngine(mUri.getHost(), mUri.getPort());
                mSslEngine.setUseClientMode(true);
                // From API 24 the engine checks the server certificate against the host name
                // during the handshake, using HTTPS endpoint identification.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    SSLParameters sslParameters = mSslEngine.getSSLParameters();
                    sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                    mSslEngine.setSSLParameters(sslParameters);
                }
                mSSLHandler = new SSLHandler(mSslEngine, mTransportChannel, handShakeStatusListener);
            }

        }
    }

    /**
     * Performs one full connection attempt; holding the connection's monitor keeps two attempts,
     * such as one from connect and one from reconnect, from interleaving their teardown and setup.
     */
    private class NeoSocketConnector extends Thread {

        @Override
        public void run() {
            synchronized (NeoPushSocketConnection.this) {
                mActive = true;
                Thread.currentThread().setName("SocketConnector");
                NeoLog.e(TAG, "NeoSocketConnector run");
                try {
                    // Closes any reader, writer and channel left from an earlier attempt before
                    // replacing them.
                    quit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    ConnectTime ++;
                    NeoLog.i("PushConn", "连接次数" + ConnectTime);
                    mTransportChannel = SocketChannel.open();
                    // The channel is still blocking here, which the socket adapter's connect
                    // requires; switching to non-blocking only afterwards avoids an
                    // IllegalBlockingModeException.
                    mTransportChannel.socket().connect(
                            new InetSocketAddress(mUri.getHost(), mUri.getPort()),
                            mOptions.getSocketConnectTimeout());// 超时时间设为socketConnectTimeout，另，通过configureBlocking设为非阻塞模式
                    mTransportChannel.socket().setSoTimeout(mOptions.getSocketReceiveTimeout());
                    mTransportChannel.socket().setTcpNoDelay(mOptions.getTcpNoDelay());
                    mTransportChannel.socket().setKeepAlive(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        NeoLog.i("PushConn", "android 7.0 configureBlocking false");
                        try {
                            mTransportChannel.configureBlocking(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    initSSL(mSslSupport);

                } catch (IOException e) {
                    // Any setup failure reports code 2 through onConnectFail and ends the run
                    // without creating a writer.
                    onConnectFail(2);
                    NeoLog.i("PushConn", "connect to server fail          reason:" + e.getMessage());
                    return;
                } catch (Exception e) {
                    onConnectFail(2);
                    NeoLog.i("PushConn", "connect to server error          reason:" + e.getMessage());
                    e.printStackTrace();
                    return;
                } catch (AssertionError e) {
                    // An AssertionError is only logged; unlike the exceptions above, the run
                    // continues into writer creation.
                    NeoLog.i("PushConn", "channel connect AssertionError " + e.getMessage());
                }

                createWriter(mSslSupport);

                // With SSL the reader waits for the handshake listener instead.
                if (!mSslSupport) {
                    createReader(mSslSupport);
                }

                // Clears everything still queued on the master thread, including retries left from
                // the previous connection, before posting this attempt's checks.
                if (mMasterHandler != null) {
                    mMasterHandler.removeCallbacksAndMessages(null);
                }

                if (mMasterHandler != null) {
                    // After 800 ms, Connect is sent if the channel is still connected and the
                    // attempt still active. A forwarding failure closes with 5, which may schedule
                    // a retry, while a dropped channel is reported as connect failure 2.
                    mMasterHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mTransportChannel != null && mTransportChannel.isConnected() && mActive) {
                                try {
                                    NeoLog.i("PushConn", "have connect to server, begin send connect");
                                    mWriter.forward(mConnect);
                                    mPrevConnected = true;
                                } catch (Exception e) {
                                    onClose(5);
                                }
                            } else {
                                onConnectFail(2);
                            }
                        }
                    }, 800);
                }

                // If the process holds a wake lock at connect time, it is checked again after 8 s;
                // if still held, onScreenOffDisConnectByself is called and the lock is released.
                if (AppUtil.isHasLock()) {
                    NeoLog.i("PushConn", "current process has lock");
                    if (mMasterHandler != null) {
                        mMasterHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    boolean hasWakeLock = AppUtil.isHasLock();
                                    if (hasWakeLock) {
                                        // 仍持有锁时，通知灭屏断开并释放锁
                                        mConnectionHandler.onScreenOffDisConnectByself();
                                        AppUtil.releaseLock();
                                    }

                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 8 * 1000);
                    }
                }
            }
        }
    }
}
