/*
 * Server side of the socket link. run accepts peers on port while fewer than seven are stored,
 * giving each a PackWriter, a ReaderThread and a ConnectionHolder kept in connections under its
 * socket. An incoming pack reaches the handler for its action type together with that peer's
 * connection. An outgoing pack from handlePack goes to the handler's doWork once per stored peer.
 * Handler calls run on a worker thread that the caller joins, and a reader that ends removes its
 * peer from the map.
 */
package cn.dradaria.fitapp.wifidirect.socket;

import android.content.Context;

import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.wifidirect.handler.HandlerCache;
import cn.dradaria.fitapp.wifidirect.handler.IDataHandler;
import cn.dradaria.fitapp.wifidirect.pack.Pack;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerThread extends Thread implements PackListener {

    private final Context context;
    private final int port;


    private ServerSocket serverSocket;
    /**
     * A concurrent map, because reader threads remove entries while run adds them and workers
     * iterate over it.
     */
    private final Map<Socket, ConnectionHolder> connections;
    /**
     * Holds only the most recently accepted peer's writer. Each accept overwrites it.
     */
    private PackWriter clientWriter;
    /**
     * Holds only the most recently accepted peer's reader. Each accept overwrites it.
     */
    private ReaderThread clientReader;
    private WifiDirectManager.SocketStatusCallBack stateCallback;

    private HandlerCache handlerCache = null;


    public ServerThread(Context context, int port, WifiDirectManager.SocketStatusCallBack stateCallback, WifiDirectManager.ResultHandler resultHandler){
        this.context = context;
        this.port = port;
        this.connections = new ConcurrentHashMap<>();
        this.stateCallback = stateCallback;

        handlerCache = new HandlerCache(context, resultHandler);

    }

    private ConnectionHolder getConnection(Socket socket){
        return connections.get(socket);
    }
    private boolean addConnection(Socket socket, ReaderThread readerThread, PackWriter writer){
        // Seven is the cap on stored peers. When full, it returns false without storing anything.
        if(connectionCount()<7){
            connections.put(socket, new ConnectionHolder(socket, readerThread, writer));
            return true;
        }
        return false;
    }
    private int connectionCount() {
        return connections.size();
    }
    /**
     * Interrupts each reader and closes each peer socket. The socket close is what makes a reader
     * blocked in readObject fail, and that reader's run then removes its entry. Entries are
     * emptied here but left in the map. Closing the server socket last makes a blocked accept
     * throw, which ends run.
     */
    public void closeAll() {

        for (Map.Entry<Socket,ConnectionHolder> c:connections.entrySet()) {
            ConnectionHolder connectionHolder = c.getValue();
            ReaderThread r = connectionHolder.getReader();
            if (r != null) {
                r.interrupt();
                connectionHolder.setReader(null);
            }
            connectionHolder.setWriter(null);
            Socket s = c.getKey();
            if(s != null) {
                try {
                    s.close();
                } catch (IOException e) {
                    LogUtils.error("server","serverSocket.close()");
                }
            }
            connectionHolder.setSocket(null);
        }

        try {
            if(serverSocket != null) {

                serverSocket.close();
                serverSocket = null;
            }
        } catch (IOException e) {
            LogUtils.error("server","serverSocket.close()");
        }
    }

    /**
     * Broadcast: the worker calls the handler's doWork for each stored connection, and this call
     * blocks until all of them are done. Objects that are not a Pack are ignored.
     */
    public void handlePack(Pack.Type type, Object pack) {
        if (pack instanceof Pack) {
            ServerPackWorker worker = new ServerPackWorker(this, type, pack);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void processObjects(Socket socket, Object pack) {
        LogUtils.info("Server", "processObjects object = " + pack.toString());
        if (pack instanceof Pack) {
            ServerPackReader worker = new ServerPackReader(this, socket, pack);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Forgets every entry and the cached handlers without closing any socket. A reader that
     * finishes later removes a key that is already gone, and that remove does nothing.
     */
    public void clearConnections() {
        connections.clear();
        if (null != handlerCache) {
            handlerCache.clearCachedHandlers();
        }
    }

    @Override
    public void run() {
        try {
            serverSocket = new ServerSocket(port);
            LogUtils.debug("Server", "Server: Socket opened");
            while(true){
                // At seven peers no accept is made. The loop repeats this check, logging each
                // time, until a reader ends and removes its peer.
                if((connectionCount()) < 7){
                    Socket currentClient = serverSocket.accept();
                    LogUtils.debug("Server", "Server: accepted");
                    clientWriter = new PackWriter(context,currentClient,this);
                    // The anonymous subclass removes the peer after the base read loop returns,
                    // whatever ended it.
                    clientReader = new ReaderThread(context,currentClient,this,stateCallback) {
                        @Override
                        public void run() {
                            super.run();
                            // the client has gone: its place is free for the next one
                            connections.remove(currentClient);
                        }
                    };
                    // Stored before the reader starts, so the first pack from this peer finds its
                    // connection in the map.
                    addConnection(currentClient,clientReader,clientWriter);
                    clientReader.start();
                }else{
                    LogUtils.error("Server","run error.");
                }
            }
        } catch (IOException e) {
            // An IOException from the server socket, such as the one caused by closeAll closing
            // it, ends the accept loop and the thread.
            e.printStackTrace();
        }
    }

    /**
     * Runs one outgoing pack. It takes the handler from the type the caller passed.
     */
    static class ServerPackWorker extends Thread {

        private final ServerThread server;
        private final Pack.Type type;
        private final Object pack;

        ServerPackWorker(ServerThread server, Pack.Type type, Object pack) {
            this.server = server;
            this.type = type;
            this.pack = pack;
        }

        @Override
        public void run() {
            LogUtils.info("Server", ((Pack) pack).getSessionId()+ "# work thread start do work " + type.name());
            String handlerName = "";
            // Only the listed types get a handler name. Any other type keeps the empty name, and a
            // null handler skips the pack.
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
                case WIFI_DIRECT_OPERATION:
                    handlerName = "WiFiDirectOperator";
                    break;
                case MESSAGE:
                    handlerName = "MessageTransfer";
                    break;
            }
            IDataHandler handler = server.handlerCache.getHandlerByName(handlerName);
            if (null != handler) {
                // doWork runs once per stored peer, in turn, on this one thread. For example,
                // three peers mean three calls, and with no peers nothing is sent.
                for (Map.Entry<Socket, ConnectionHolder> entry : server.connections.entrySet()) {
                    handler.doWork(type, entry.getValue(), pack);
                }
            }
            LogUtils.info("Server", ((Pack) pack).getSessionId()+ "# work thread finish do work " +type.name());
        }
    }

    /**
     * Handles one incoming pack for the peer whose socket delivered it, choosing the handler by
     * the action's type.
     */
    static class ServerPackReader extends Thread {

        private ServerThread server;
        private final Socket socket;
        private final Object pack;

        ServerPackReader(ServerThread server, Socket socket, Object pack) {
            this.server = server;
            this.socket = socket;
            this.pack = pack;
        }

        @Override
        public void run() {
            Pack p = (Pack)pack;
            String handlerName = "";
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
                case WIFI_DIRECT_OPERATION:
                    handlerName = "WiFiDirectOperator";
                    break;
                case MESSAGE:
                    handlerName = "MessageTransfer";
                    break;
            }
            IDataHandler handler = server.handlerCache.getHandlerByName(handlerName);
            if (null != handler) {
                // If the entry is missing, for example after clearConnections, the pack is
                // dropped.
                ConnectionHolder connection = server.getConnection(socket);
                if(null != connection) {
                    handler.readNewPack(connection,pack);
                }
            }
        }
    }
}
