/*
 * Called by ReaderThread, on its own thread, for each non-null object read.
 */
package cn.dradaria.fitapp.wifidirect.socket;

import java.net.Socket;

public interface PackListener {

    public void processObjects(Socket s, Object obj);
}
