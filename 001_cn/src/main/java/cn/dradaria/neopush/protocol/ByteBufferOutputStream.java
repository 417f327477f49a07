package cn.dradaria.neopush.protocol;

import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * The frame being written: bytes go in after clear(), flip() readies them for the channel.
 * write(int) puts one byte, write(long) eight bytes big-endian; the buffer grows as needed.
 */
public class ByteBufferOutputStream extends OutputStream {
    private final int growSize;
    private ByteBuffer buffer;

    public ByteBufferOutputStream(int initialSize, int growSize) {
        this.growSize = growSize;
        buffer = ByteBuffer.allocate(initialSize);
    }

    private void ensure(int more) {
        if (buffer.remaining() < more) {
            ByteBuffer bigger = ByteBuffer.allocate(buffer.capacity() + Math.max(more, growSize));
            buffer.flip();
            bigger.put(buffer);
            buffer = bigger;
        }
    }

    @Override
    public void write(int b) {
        ensure(1);
        buffer.put((byte) b);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) {
        ensure(length);
        buffer.put(bytes, offset, length);
    }

    public void write(long value) {
        ensure(8);
        buffer.putLong(value);
    }

    public void clear() {
        buffer.clear();
    }

    public void flip() {
        buffer.flip();
    }

    public int remaining() {
        return buffer.remaining();
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }
}
