/*
 * Mutable bundle of one peer's socket, reader thread and writer, passed to handlers as their
 * connection. ServerThread keeps one per accepted socket and empties them in closeAll. The client
 * builds one after connecting.
 */
package cn.dradaria.fitapp.wifidirect.socket;

import java.net.Socket;

public class ConnectionHolder {

    private Socket socket;
    private ReaderThread reader;
    private PackWriter writer;

    public ConnectionHolder(Socket socket, ReaderThread reader, PackWriter writer) {
        this.socket = socket;
        this.reader = reader;
        this.writer = writer;
    }

    public ReaderThread getReader() {
        return reader;
    }

    public void setReader(ReaderThread reader) {
        this.reader = reader;
    }

    public void setWriter(PackWriter writer) {
        this.writer = writer;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public PackWriter getWriter() {
        return writer;
    }
}
