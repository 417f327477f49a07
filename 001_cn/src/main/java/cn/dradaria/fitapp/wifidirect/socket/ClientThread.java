/*
 * Client side of the socket link. run binds a socket and connects to host:port, trying up to three
 * times, then builds a PackWriter for outgoing packs and a ReaderThread for incoming ones, and
 * bundles them with the socket in a ConnectionHolder. Incoming objects come back through
 * processObjects and outgoing ones go through dispatchPack. Both map a pack type to a handler name
 * and pass the pack to the cached handler on a separate thread that the caller joins. writer,
 * reader and connection stay null until run has connected.
 */
package cn.dradaria.fitapp.wifidirect.socket;

import android.content.Context;

import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;
import cn.dradaria.fitapp.wifidirect.handler.HandlerCache;
import cn.dradaria.fitapp.wifidirect.handler.IDataHandler;
import cn.dradaria.fitapp.wifidirect.pack.Pack;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ClientThread extends Thread implements PackListener {

    private final Context context;
    private final String host;
    private final int port;
    private final int timeout;
    private ReaderThread reader;
    private PackWriter writer;
    private WifiDirectManager.SocketStatusCallBack stateCallback;

    /**
     * Total connect attempts, counting the first one. The last failure is rethrown to run.
     */
    private final static int maxRetries = 3;



    /**
     * Created in run and replaced after each failed attempt. disconnect closes it and sets it back
     * to null, which makes a later connectWithRetry return without connecting.
     */
    private Socket socket = null;
    /**
     * Shared by both worker types to look up handlers by name.
     */
    private HandlerCache handlerCache = null;
    /**
     * Set only after a successful connect. A pack dispatched before that finds it null and is
     * skipped.
     */
    private ConnectionHolder connection = null;

    public ClientThread(Context context, String host, int port, int timeout, WifiDirectManager.SocketStatusCallBack stateCallback, WifiDirectManager.ResultHandler resultHandler) {
        this.context = context;
        this.host = host;
        this.port = port;
        this.timeout = timeout;
        this.stateCallback = stateCallback;

        handlerCache = new HandlerCache(context, resultHandler);

    }

    /**
     * Tries to connect the current socket up to maxRetries times, with a pause of about two
     * seconds between tries. Returns without connecting if socket is null, for example after
     * disconnect cleared it.
     */
    private void connectWithRetry() throws IOException {
        for (int i = 0; i < maxRetries; ++i) {
            try {
                if( socket == null) {
                    return;
                }
                socket.connect(new InetSocketAddress(host, port), timeout);
                break;
            } catch (IOException e) {
                LogUtils.error("Client", "Attempt n." + (i + 1) + "" + "connect failed. Retrying...");
                e.printStackTrace();
                // With maxRetries 3, attempts i = 0 and i = 1 retry and i = 2 rethrows, so run
                // reports a connect exception.
                if (i == maxRetries - 1) {
                    throw e;
                }
                // The failed socket is replaced by a new one, bound to an ephemeral local address
                // before the next try.
                socket = new Socket();
                socket.bind(null);
                waitBeforeRetry();
            }
        }
    }

    /**
     * Blocks the calling thread for two seconds. An interrupt ends the wait early and is only
     * logged, so the next attempt still runs.
     */
    private void waitBeforeRetry() {
        try {
            long start = System.currentTimeMillis();
            LogUtils.info("Client", "Connection timer started");
            Thread.sleep(2000);//2 second
            long elapsed = System.currentTimeMillis() - start;
            LogUtils.info("Client", "Retrying after " + elapsed + " msec");
        } catch (InterruptedException e) {
            LogUtils.error("Client", "Connection timer failed");
            e.printStackTrace();
        }
    }

    /**
     * Interrupts the reader and closes the socket. Closing the socket is what makes a reader
     * blocked in readObject fail, since the interrupt alone does not unblock a socket read. writer
     * and connection are kept, so a later sendUrgent sees a closed socket and reports
     * disconnected.
     */
    public void disconnect() {
        try {
            if (reader != null) {
                reader.interrupt();
                reader = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            LogUtils.error("server", "serverSocket.close()");
        }
    }
    /**
     * Probes the link with one byte of urgent data through the writer. Without a writer, that is
     * before run has connected, it reports disconnected straight away.
     */
    public void sendUrgent(WifiDirectManager.ConnectionCheckCallBack connectionCheckCallBack){
        if(writer != null) {
            writer.sendUrgent(connectionCheckCallBack);
        } else {
            connectionCheckCallBack.onDisconnected();
        }
    }
    /**
     * Runs an outgoing pack on a ClientPackWorker and waits for it, so the caller blocks for the
     * whole handler run. Objects that are not a Pack are dropped silently. An interrupt during the
     * wait only logs, and the worker keeps running.
     */
    public void dispatchPack(Pack.Type type, Object pack) {
        if (pack instanceof Pack) {
            ClientPackWorker worker = new ClientPackWorker(this, type, pack);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void processObjects(Socket s, Object pack) {
        LogUtils.info("Client", "processObjects object = " + pack.toString());
        if (pack instanceof Pack) {
            ClientPackReader worker = new ClientPackReader(this, pack);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the handler cache and leaves the socket and streams as they are.
     */
    public void clearHandlers() {
        if (null != handlerCache) {
            handlerCache.clearCachedHandlers();
        }
    }


    @Override
    public void run() {
        try {
            socket = new Socket();
            LogUtils.info("Client","Opening client socket");
            socket.bind(null);
            connectWithRetry();
            LogUtils.info("Client","Client socket connected.");
            writer = new PackWriter(context,socket,this);
            reader = new ReaderThread(context,socket,this,stateCallback);
            connection = new ConnectionHolder(socket, reader, writer);
            reader.start();
        } catch (IOException e) {
            LogUtils.error("Client","connect to server fail.");
            stateCallback.onDisconnected(SocketState.STATE_SOCKET_CONNECT_EXCEPTION);
            e.printStackTrace();
        }
    }

    /**
     * Runs one outgoing pack. It takes the handler from the type the caller passed and calls
     * doWork with the shared connection.
     */
    static class ClientPackWorker extends Thread {
        private final ClientThread client;
        private final Pack.Type type;
        private final Object pack;

        ClientPackWorker(ClientThread client, Pack.Type type, Object pack) {
            this.client = client;
            this.type = type;
            this.pack = pack;
        }

        @Override
        public void run() {
            LogUtils.info("Client", ((cn.dradaria.fitapp.wifidirect.pack.Pack) pack).getSessionId() + "# work thread start do work " +type.name());
            String handlerName = "";
            // A type with no case here keeps the empty name. If the cache then returns null, only
            // the two log lines run.
            switch (type) {
                case PICTURE_IN_MEMORY_FILE_TRANSFER:
                    handlerName = "PictureInMemoryFileTransfer";
                    break;
                case MUSIC_IN_MEMORY_FILE_TRANSFER:
                    handlerName = "MusicInMemoryFileTransfer";
                    break;
                case VIDEO_IN_MEMORY_FILE_TRANSFER:
                    handlerName = "VideoInMemoryFileTransfer";
                    break;
                case FILE_DISCOVERY:
                    handlerName = "FileDiscovery";
                    break;
                case FILE_TRANSFER:
                    handlerName = "FileTransfer";
                    break;
                case FILE_OPERATION:
                    handlerName = "FileOperation";
                    break;
                case APP_OPERATION:
                    handlerName = "AppOperation";
                    break;
                case THEME_OPERATION:
                    handlerName = "ThemeOperation";
                    break;
                case DIAL_OPERATION:
                    handlerName = "DialOperation";
                    break;
                case WIFI_DIRECT_OPERATION:
                    handlerName = "WiFiDirectOperator";
                    break;
                case MESSAGE:
                    handlerName = "MessageTransfer";
                    break;
            }
            IDataHandler handler = client.handlerCache.getHandlerByName(handlerName);
            if (null != handler) {
                // connection is null until run has connected, so a pack sent earlier is dropped.
                if(null != client.connection) {
                    handler.doWork(type, client.connection, pack);
                }
            }
            LogUtils.info("Client", ((cn.dradaria.fitapp.wifidirect.pack.Pack) pack).getSessionId() + "# work thread finish do work " +type.name());
        }

    }


    /**
     * Runs one incoming pack. It takes the handler from the type of the pack's own action, not
     * from a caller-given type.
     */
    static class ClientPackReader extends Thread {

        private final ClientThread client;
        private final Object pack;

        ClientPackReader(ClientThread client, Object pack) {
            this.client = client;
            this.pack = pack;
        }

        @Override
        public void run() {
            cn.dradaria.fitapp.wifidirect.pack.Pack p = (cn.dradaria.fitapp.wifidirect.pack.Pack) pack;
            LogUtils.info("Client", p.getSessionId() + "# work thread start do work " + p.getAction().name());
            String handlerName = "";
            // Same type-to-name table as ClientPackWorker. Both must change together so sending
            // and receiving reach the same handler.
            switch (p.getAction().getType()) {
                case PICTURE_IN_MEMORY_FILE_TRANSFER:
                    handlerName = "PictureInMemoryFileTransfer";
                    break;
                case MUSIC_IN_MEMORY_FILE_TRANSFER:
                    handlerName = "MusicInMemoryFileTransfer";
                    break;
                case VIDEO_IN_MEMORY_FILE_TRANSFER:
                    handlerName = "VideoInMemoryFileTransfer";
                    break;
                case FILE_DISCOVERY:
                    handlerName = "FileDiscovery";
                    break;
                case FILE_TRANSFER:
                    handlerName = "FileTransfer";
                    break;
                case FILE_OPERATION:
                    handlerName = "FileOperation";
                    break;
                case APP_OPERATION:
                    handlerName = "AppOperation";
                    break;
                case THEME_OPERATION:
                    handlerName = "ThemeOperation";
                    break;
                case DIAL_OPERATION:
                    handlerName = "DialOperation";
                    break;
                case WIFI_DIRECT_OPERATION:
                    handlerName = "WiFiDirectOperator";
                    break;
                case MESSAGE:
                    handlerName = "MessageTransfer";
                    break;
            }
            cn.dradaria.fitapp.wifidirect.handler.IDataHandler handler = client.handlerCache.getHandlerByName(handlerName);
            if (null != handler) {
                // connection is already set here, because the reader that delivers packs is
                // started only after it.
                handler.readNewPack(client.connection,pack);
            }
            LogUtils.info("Client", p.getSessionId() + "# work thread finish do work " + p.getAction().name());
        }
    }

}
