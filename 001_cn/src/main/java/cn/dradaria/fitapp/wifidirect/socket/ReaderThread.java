/*
 * Reads objects from one socket until the stream fails and passes each one to its PackListener on
 * this same thread. It reports onConnected on start and STATE_SOCKET_PIPE_BROKEN when the loop
 * ends, whatever the cause.
 */
package cn.dradaria.fitapp.wifidirect.socket;

import android.content.Context;

import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;
import cn.dradaria.fitapp.wifidirect.pack.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.Socket;

public class ReaderThread extends Thread {

    private final Context context;
    private final Socket socket;
    private FileInfo fileInfo = null;

    private FileOutputStream fileOutputStream = null;
    private File file = null;
    private PackListener listener = null;
    private WifiDirectManager.SocketStatusCallBack stateCallback;

    public ReaderThread(Context context, Socket socket, PackListener listener, WifiDirectManager.SocketStatusCallBack stateCallback) {
        this.context = context;
        this.socket = socket;
        this.listener = listener;
        this.stateCallback = stateCallback;
    }

    @Override
    public void run() {
        InputStream inputStream = null;
        ObjectInputStream ois = null;
        try {
            if (null != stateCallback) {
                // Fired before the stream is opened, so a failure while opening still leads to a
                // later onDisconnected.
                stateCallback.onConnected();
            }
            inputStream = socket.getInputStream();
            // The constructor blocks until the peer's stream header arrives.
            // ClassRemappingInputStream limits and remaps the classes that can be read.
            ois = new ClassRemappingInputStream(inputStream);
            // The loop has no exit of its own. It ends only when readObject throws, for example at
            // end of stream, after a local socket close or on a rejected class. interrupt() alone
            // does not end it.
            while (true) {
                Object object = ois.readObject();
                if (null != object) {
                    // processObjects blocks until the handler is done, so objects are handled one
                    // at a time in the order they arrive.
                    listener.processObjects(socket,object);
                    LogUtils.info("Reader", "onPackAvailable running");
                }
                LogUtils.info("Reader", "true running");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LogUtils.info("Reader", "finally running");
            try {
                // Closing the socket's input stream closes the socket too.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != stateCallback) {
                // Reported on every exit, including a disconnect started on this side.
                stateCallback.onDisconnected(SocketState.STATE_SOCKET_PIPE_BROKEN);
            }
        }
    }
}
