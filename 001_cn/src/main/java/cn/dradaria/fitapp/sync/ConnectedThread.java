/*
 * Runs the receive loop for one connected Bluetooth socket and writes outgoing messages on it.
 * run() opens both streams, registers writeListener with the MessageDistributor, then reads the
 * input in chunks of up to 990 bytes. Each chunk either starts a new message (handleHeader) or
 * continues the one held in receiveBuffer. Bytes past the end of a message are kept in
 * pendingBytes and placed before the next chunk. A completed message goes to dispatchData, and a
 * read or write failure closes the socket through cancel() and cancels the distributor.
 */
package cn.dradaria.fitapp.sync;

import android.bluetooth.BluetoothSocket;

import cn.dradaria.fitapp.utils.CryptoUtils;
import cn.dradaria.fitapp.sync.message.SyncMessage;
import cn.dradaria.fitapp.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConnectedThread extends Thread {

    /**
     * Holds the message being reassembled: id, type (name), declared length, bytes received so far
     * (priority), file name (tag), the data array and the completion flag. The one instance is
     * reused for every message.
     */
    private SyncMessage receiveBuffer;
    private MessageDistributor dispatcher;
    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Tail bytes from the last chunk that belong to the next message; null when nothing is kept.
     */
    private byte[] pendingBytes;

    public ConnectedThread(BluetoothSocket conSocket, MessageDistributor distributor) {
        receiveBuffer = new SyncMessage();
        LogUtils.debug("ConnectedThread", "create ConnectedThread: ");
        socket = conSocket;
        dispatcher = distributor;
    }

    /**
     * Runs once a message is complete. onReply gets the id before the type is checked, so an
     * unknown type still reaches onReply and is then only logged. File types are saved under the
     * file name stored as the tag.
     */
    private void dispatchData(String type, byte[] data) {
        dispatcher.onReply(receiveBuffer.getId());
        LogUtils.error("ConnectedThread", "dataDistribution  type:" + type);
        if (type.equals("text")) {
            SyncUtils.sendText(data);
        } else if (type.equals("mp3") || type.equals("photo") || type.equals("bin") || type.equals("commonfile")) {
            SyncUtils.saveFile(type, receiveBuffer.getTag(), data);
        } else {
            LogUtils.error("ConnectedThread", "msg recv invalid type:" + type);
        }
    }

    /**
     * A declared length below the bytes already received, or one the heap cannot hold, becomes an
     * IllegalArgumentException, which ends the receive loop through run()'s general catch.
     */
    private static byte[] allocateBuffer(int totalLength, int received) {
        if (totalLength < received) {
            throw new IllegalArgumentException("msg recv invalid length:" + totalLength);
        }
        try {
            return new byte[totalLength];
        } catch (OutOfMemoryError e) {
            throw new IllegalArgumentException("msg recv length too large:" + totalLength);
        }
    }

    /**
     * Starts a new message from a chunk that passed the header check. Text and file types differ
     * only in the extractPayload flag and the tag (empty for text, the parsed file name
     * otherwise). If the payload already covers the declared length the message is dispatched at
     * once; otherwise it is copied to the front of a full-length array that later chunks fill. An
     * unknown type returns early, keeping no tail and leaving receiveBuffer partly updated.
     */
    private void handleHeader(byte[] header) {
        int totalLength = SyncUtils.parseLength(header);
        String type = SyncUtils.parseType(header);
        receiveBuffer.setId(SyncUtils.parseId(header));
        receiveBuffer.setName(type);
        receiveBuffer.setLength(totalLength);
        receiveBuffer.setFlag(false);
        if (type.equals("text")) {
            byte[] body = SyncUtils.extractPayload(header, false);
            receiveBuffer.setPriority(body.length);
            receiveBuffer.setTag("");
            if (totalLength == body.length) {
                receiveBuffer.setFlag(true);
                receiveBuffer.setData(body);
                dispatchData(type, body);
            } else {
                byte[] buffer = allocateBuffer(totalLength, body.length);
                System.arraycopy(body, 0, buffer, 0, body.length);
                receiveBuffer.setData(buffer);
            }
        } else if (type.equals("mp3") || type.equals("photo") || type.equals("bin") || type.equals("commonfile")) {
            byte[] body = SyncUtils.extractPayload(header, true);
            receiveBuffer.setPriority(body.length);
            receiveBuffer.setTag(SyncUtils.parseFileName(header));
            if (totalLength == body.length) {
                receiveBuffer.setFlag(true);
                receiveBuffer.setData(body);
                dispatchData(type, body);
            } else {
                byte[] buffer = allocateBuffer(totalLength, body.length);
                System.arraycopy(body, 0, buffer, 0, body.length);
                receiveBuffer.setData(buffer);
            }
        } else {
            LogUtils.error("ConnectedThread", "msg recv invalid type:" + type);
            return;
        }
        // Bytes past a complete frame begin the next message; they are kept for the next read.
        int frameEnd = (type.equals("text") ? 18 : 128) + totalLength;
        // frameEnd counts 18 bytes ahead of a text payload and 128 ahead of a file payload.
        // Example: text with totalLength 20 in a 50-byte chunk gives frameEnd 38, so 12 bytes are
        // kept. No tail is kept while the message is still incomplete.
        if (receiveBuffer.getPriority() == totalLength && header.length > frameEnd) {
            pendingBytes = new byte[header.length - frameEnd];
            System.arraycopy(header, frameEnd, pendingBytes, 0, pendingBytes.length);
        }
    }

    // A kept tail that already holds a whole header is handled before the next read.
    private boolean hasPendingHeader() {
        // A file header also needs at least 128 bytes. When this holds, run() sets read to 0 and
        // processes the tail alone.
        return pendingBytes != null && pendingBytes.length >= 18 && SyncUtils.hasValidHeader(pendingBytes)
                && (SyncUtils.parseType(pendingBytes).equals("text") || pendingBytes.length >= 128);
    }

    /**
     * Takes the id and priority from the outgoing message and hands all three to dispatcher.send.
     */
    public void routeMessage(byte[] message) {
        int idx = SyncUtils.parseId(message);
        int priority = SyncUtils.parsePriority(message);
        this.dispatcher.send(idx, priority, message);
    }

    /**
     * True from the point run() has opened the output stream until cancel() clears it.
     */
    public boolean isConnected() {
        if (socket != null && outputStream != null) {
            return true;
        }
        return false;
    }

    /**
     * Each message is written whole; the payload is extracted only for the log line, and contact
     * payloads are not logged. A write failure reports disconnect code -1 and cancels the
     * distributor.
     */
    private MessageDistributor.MessageListener writeListener = new MessageDistributor.MessageListener() {
        @Override
        public void onMessage(byte[] message) {
            try {
                LogUtils.info("ConnectedThread", "sendMessageHandler, mmOutStream=" + outputStream);
                if (outputStream != null) {
                    String type = SyncUtils.parseType(message);
                    byte[] payload = SyncUtils.extractPayload(message, type.equals("text") || type.equals("contact") ? false : true);
                    if (!type.equals("contact")) {
                        LogUtils.debug("ConnectedThread", "phone-->watch:id=" + SyncUtils.parseId(message) + "data=" + new String(payload));
                    }
                    outputStream.write(message);
                }
                LogUtils.error("ConnectedThread", "write done");
            } catch (IOException e) {
                LogUtils.error("ConnectedThread", "Exception during write");
                e.printStackTrace();
                SocketUtils.onDisconnected(-1);
                dispatcher.cancel();
            }
        }
    };

    /**
     * Nulling socket lets the error paths in run() skip a second cleanup. If any close throws, the
     * later closes and the nulling are skipped.
     */
    public void cancel() {
        LogUtils.debug("ConnectedThread", "cancel " + this);
        try {
            if (socket != null) {
                socket.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            socket = null;
            outputStream = null;
        } catch (IOException e) {
            LogUtils.error("ConnectedThread", "close() of connect socket failed" + e);
        }
    }

    @Override
    public void run() {
        LogUtils.info("ConnectedThread", "BEGIN mConnectedThread");
        synchronized (this) {
            try {
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();

                dispatcher.setListener(writeListener);
                SocketUtils.setState(SocketUtils.SocketState.STATE_CONNECTED.code());
                LogUtils.info("ConnectedThread", "ConnectedThread, mmOutStream = " + outputStream);
            } catch (IOException e) {
                cancel();
                e.printStackTrace();
                LogUtils.error("ConnectedThread", "sockets error");
                SocketUtils.onConnectFail();
                dispatcher.cancel();
            }

            try {
                int read;
                byte[] buffer = new byte[990];
                byte[] nextBuffer;
                // A -1 from the stream ends the loop; read 0 means no socket read happened this
                // pass.
                while ((read = hasPendingHeader() ? 0 : inputStream.read(buffer)) != -1) {
                    int nextLength = 0;
                    if (pendingBytes != null) {
                        nextLength = pendingBytes.length;
                        LogUtils.debug("ConnectedThread", "nextBufferLength=" + nextLength + ",nextBuffer=" + CryptoUtils.bytesToHex(pendingBytes));
                    }
                    // Bytes left over from the previous read come first
                    nextBuffer = new byte[read + nextLength];
                    // Both branches clear pendingBytes so handleHeader or the code below can store
                    // a fresh tail.
                    if (nextLength > 0) {
                        System.arraycopy(pendingBytes, 0, nextBuffer, 0, nextLength);
                        pendingBytes = null;
                        System.arraycopy(buffer, 0, nextBuffer, nextLength, read);
                    } else {
                        pendingBytes = null;
                        System.arraycopy(buffer, 0, nextBuffer, 0, read);
                    }

                    // A chunk that passes the header check starts a new message even if the
                    // current one is unfinished; anything else continues receiveBuffer.
                    if (SyncUtils.hasValidHeader(nextBuffer)) {
                        LogUtils.debug("ConnectedThread", "watch-->phone:head message,id=" + SyncUtils.parseId(nextBuffer));
                        handleHeader(nextBuffer);
                    } else {
                        // copyLength is the part still missing, capped at the chunk size. Example:
                        // length 1000, 600 received, a 500-byte chunk gives copyLength 400, keeps
                        // 100 bytes as the next tail, and reaching 1000 triggers dispatch.
                        int copyLength = receiveBuffer.getLength() - receiveBuffer.getPriority();
                        LogUtils.debug("ConnectedThread", "watch-->phone:not head message,id=" + receiveBuffer.getId() + ",had received length:" + receiveBuffer.getPriority() + ",current buffer length:" + nextBuffer.length + ",nextLength:" + copyLength + ",message length:" + receiveBuffer.getLength());

                        if (copyLength >= nextBuffer.length) {
                            copyLength = nextBuffer.length;
                        }

                        System.arraycopy(nextBuffer, 0, receiveBuffer.getData(), receiveBuffer.getPriority(), copyLength);
                        if (copyLength < nextBuffer.length) {
                            pendingBytes = new byte[nextBuffer.length - copyLength];
                            System.arraycopy(nextBuffer, copyLength, pendingBytes, 0, nextBuffer.length - copyLength);
                        }
                        receiveBuffer.setPriority(receiveBuffer.getPriority() + copyLength);
                        if (receiveBuffer.getPriority() == receiveBuffer.getLength()) {
                            LogUtils.debug("ConnectedThread", "watch-->phone:receive all . id=" + receiveBuffer.getId());
                            receiveBuffer.setFlag(true);
                            dispatchData(receiveBuffer.getName(), receiveBuffer.getData());
                        }
                    }
                }
            } catch (IOException e2) {
                // Cleanup and the disconnected state happen only if cancel() has not already
                // cleared the socket.
                LogUtils.error("ConnectedThread", "IOException : " + e2);
                if (socket != null) {
                    cancel();
                    SocketUtils.setState(SocketUtils.SocketState.STATE_DISCONNECT.code());
                    dispatcher.cancel();
                }
            } catch (Exception e3) {
                // Other failures, such as allocateBuffer's exception, close the connection without
                // setting a state.
                LogUtils.error("ConnectedThread", "inStream read " + e3);
                if (socket != null) {
                    cancel();
                    dispatcher.cancel();
                }
            }
        }
        LogUtils.info("ConnectedThread", "END mConnectedThread");
    }
}
