package cn.dradaria.neopush.protocol.ssl;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;

/**
 * TLS over the push socket channel (blocking or not): the first write runs the client handshake
 * and then tells the listener, writes seal frames, reads open them. Writes and reads may run on
 * two threads; each side keeps its own buffers.
 */
public class SSLHandler {
    private static final long HANDSHAKE_TIMEOUT = 15 * 1000;
    private final SSLEngine engine;
    private final SocketChannel channel;
    private final IHandShakeStatusListener listener;
    private final ByteBuffer netIn;
    private final ByteBuffer netOut;
    private final ByteBuffer appIn;
    private volatile boolean handshakeDone;

    public SSLHandler(SSLEngine engine, SocketChannel channel, IHandShakeStatusListener listener) {
        this.engine = engine;
        this.channel = channel;
        this.listener = listener;
        int packet = engine.getSession().getPacketBufferSize();
        netIn = ByteBuffer.allocate(packet);
        netOut = ByteBuffer.allocate(packet);
        appIn = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
    }

    private void writeFully(ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            if (channel.write(buffer) == 0) {
                pause();
            }
        }
    }

    private static void pause() throws IOException {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IOException("interrupted");
        }
    }

    private void handshake() throws IOException {
        engine.beginHandshake();
        HandshakeStatus status = engine.getHandshakeStatus();
        long deadline = System.currentTimeMillis() + HANDSHAKE_TIMEOUT;
        ByteBuffer empty = ByteBuffer.allocate(0);
        while (status != HandshakeStatus.FINISHED && status != HandshakeStatus.NOT_HANDSHAKING) {
            if (System.currentTimeMillis() > deadline) {
                throw new SocketTimeoutException("handshake timeout");
            }
            if (status == HandshakeStatus.NEED_WRAP) {
                netOut.clear();
                SSLEngineResult result = engine.wrap(empty, netOut);
                netOut.flip();
                writeFully(netOut);
                status = result.getHandshakeStatus();
            } else if (status == HandshakeStatus.NEED_TASK) {
                Runnable task;
                while ((task = engine.getDelegatedTask()) != null) {
                    task.run();
                }
                status = engine.getHandshakeStatus();
            } else {
                netIn.flip();
                SSLEngineResult result = engine.unwrap(netIn, appIn);
                netIn.compact();
                status = result.getHandshakeStatus();
                if (result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                    int read = channel.read(netIn);
                    if (read < 0) {
                        throw new EOFException("closed during handshake");
                    } else if (read == 0) {
                        pause();
                    }
                }
            }
        }
        handshakeDone = true;
        listener.onHandShakeStatus(HandshakeStatus.NOT_HANDSHAKING);
    }

    /**
     * Seals the bytes of src and sends them; returns how many plain bytes were taken.
     */
    public int doWrite(ByteBuffer src) throws IOException {
        synchronized (netOut) {
            if (!handshakeDone) {
                handshake();
            }
            netOut.clear();
            SSLEngineResult result = engine.wrap(src, netOut);
            netOut.flip();
            writeFully(netOut);
            return result.bytesConsumed();
        }
    }

    /**
     * Reads what the channel has, opens it into dst and returns the plain byte count (0 when
     * nothing came, -1 at the end of the stream).
     */
    public int doRead(ByteBuffer dst) throws IOException {
        int read = channel.read(netIn);
        if (read < 0 && netIn.position() == 0 && appIn.position() == 0) {
            return -1;
        }
        netIn.flip();
        while (netIn.hasRemaining()) {
            SSLEngineResult result = engine.unwrap(netIn, appIn);
            if (result.getStatus() != SSLEngineResult.Status.OK) {
                if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
                    netIn.clear();
                    return -1;
                }
                break;
            }
        }
        netIn.compact();
        appIn.flip();
        int count = Math.min(appIn.remaining(), dst.remaining());
        for (int i = 0; i < count; i++) {
            dst.put(appIn.get());
        }
        appIn.compact();
        if (count == 0) {
            if (read < 0) {
                return -1;
            }
            pause();
        }
        return count;
    }
}
