package cn.dradaria.standin.watch;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the watch (a device, not rebuilt): the link framing as the watch speaks it.
 * A frame is bytes 00..05, the payload length (big-endian int), the type byte four times
 * (0 text, 1 photo, 2 mp3, 3 bin, 4 contact, 5 commonfile), the packet id, then for file types
 * a 110-byte name field (length byte, name), then the payload.
 */
public final class Frames {
    static final String[] TYPES = {"text", "photo", "mp3", "bin", "contact", "commonfile"};

    /** One decoded frame. */
    public static final class Frame {
        public final String type;
        public final int id;
        public final String name;
        public final byte[] payload;

        Frame(String type, int id, String name, byte[] payload) {
            this.type = type;
            this.id = id;
            this.name = name;
            this.payload = payload;
        }

        public String text() {
            return new String(payload, StandardCharsets.UTF_8);
        }
    }

    private Frames() {
    }

    static boolean hasName(int type) {
        return type != 0 && type != 4;
    }

    public static byte[] encode(String type, int id, String name, byte[] payload) {
        int code = java.util.Arrays.asList(TYPES).indexOf(type);
        ByteBuffer b = ByteBuffer.allocate(18 + (hasName(code) ? 110 : 0) + payload.length);
        b.put(new byte[]{0, 1, 2, 3, 4, 5}).putInt(payload.length);
        b.put(new byte[]{(byte) code, (byte) code, (byte) code, (byte) code}).putInt(id);
        if (hasName(code)) {
            byte[] n = name.getBytes(StandardCharsets.UTF_8);
            byte[] field = new byte[110];
            field[0] = (byte) n.length;
            System.arraycopy(n, 0, field, 1, n.length);
            b.put(field);
        }
        return b.put(payload).array();
    }

    /** Reads one frame; throws IOException on a bad header or the end of the stream. */
    public static Frame read(InputStream in) throws IOException {
        DataInputStream d = new DataInputStream(in);
        byte[] head = new byte[18];
        d.readFully(head);
        for (int i = 0; i < 6; i++) {
            if (head[i] != i) {
                throw new IOException("bad frame header");
            }
        }
        ByteBuffer b = ByteBuffer.wrap(head, 6, 12);
        int length = b.getInt();
        int code = head[10];
        b.position(14);
        int id = b.getInt();
        String name = "";
        if (hasName(code)) {
            byte[] field = new byte[110];
            d.readFully(field);
            name = new String(field, 1, field[0] & 0xff, StandardCharsets.UTF_8);
        }
        byte[] payload = new byte[length];
        d.readFully(payload);
        return new Frame(code >= 0 && code < TYPES.length ? TYPES[code] : "text", id, name, payload);
    }
}
