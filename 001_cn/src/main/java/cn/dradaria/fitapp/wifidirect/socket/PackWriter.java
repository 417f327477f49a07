/*
 * Writes serialized objects to one socket through a single ObjectOutputStream opened in the
 * constructor. It also offers a one-byte urgent-data probe of the link. A failed open or write
 * closes the streams while this writer stays in use, so later writes also fail and return false.
 */
package cn.dradaria.fitapp.wifidirect.socket;

import android.content.Context;

import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;

import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;

public class PackWriter {


    private final Context context;
    private final Socket socket;
    private OutputStream outputStream;
    private ObjectOutputStream objectOutputStream;
    private PackListener listener = null;

    public PackWriter(Context context, Socket socket, PackListener listener) {
        this.context = context;
        this.socket = socket;
        this.listener = listener;
        openStreams();
    }

    /**
     * Constructing the ObjectOutputStream writes the stream header at once. The peer's
     * ObjectInputStream constructor blocks until that header arrives.
     */
    private void openStreams() {
        try {
            outputStream = socket.getOutputStream();
            objectOutputStream = new ObjectOutputStream(outputStream);
            LogUtils.info("Writer", "init " );
        } catch (Exception e) {
            closeStreams();
            e.printStackTrace();
        }
    }

    /**
     * Closing a socket's output stream also closes the socket, so any failure that reaches here
     * ends the whole connection.
     */
    private void closeStreams() {
        try {
            if(outputStream != null) {
                outputStream.close();
            }
            if(objectOutputStream != null) {
                objectOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void sendUrgent(WifiDirectManager.ConnectionCheckCallBack connectionCheckCallBack){
        if(socket != null) {
            try {
                if (socket != null && !socket.isClosed() && socket.isConnected()) {
                    // The byte value is not read back here. The probe only checks whether sending
                    // throws, which counts as disconnected.
                    socket.sendUrgentData(0xFF);
                    connectionCheckCallBack.onConnected();
                } else {
                    connectionCheckCallBack.onDisconnected();
                }
            } catch (Exception e) {
                connectionCheckCallBack.onDisconnected();
            }
        } else {
            connectionCheckCallBack.onDisconnected();
        }
    }

    /**
     * Returns true once the object is written. reset after each write clears the handle table, so
     * a later write of the same object sends its current state rather than a back-reference, and
     * the table does not grow over a long session.
     */
    public boolean writeObject(Object object) {
        boolean result = false;
        try {
            objectOutputStream.writeObject(object);
            objectOutputStream.reset();
            result = true;
        } catch (Exception e) {
            LogUtils.info("Writer", "writeObjectData exception "+e.getMessage());
            closeStreams();
            e.printStackTrace();
            result = false;
        } finally {
            LogUtils.info("Writer", "finally running");
        }
        return result;
    }

}
