/*
 * Concatenates byte arrays lazily. Appended arrays are kept as chunks, and toByteArray copies the
 * starting array and then each chunk, in order, into one array of the summed length. It then keeps
 * that result as the new starting array.
 */
package cn.dradaria.fitapp.esim.tlv;

import java.util.LinkedList;
import java.util.List;

public class ByteArrayBuilder {

    private byte[] data;

    private int length;

    private List<byte[]> chunks;

    public ByteArrayBuilder() {

    }

    /**
     * An empty start array leaves data unset and length at 0.
     */
    public ByteArrayBuilder(final byte... data) {
        if (ByteArrays.isEmpty(data)) {
            return;
        }

        this.data = data;
        length = data.length;
    }

    private void ensureChunks() {
        if (chunks == null) {
            chunks = new LinkedList<byte[]>();
        }
    }

    private void clearChunks() {
        chunks = null;
    }

    public ByteArrayBuilder append(final byte... bytes) {
        if (ByteArrays.isEmpty(bytes)) {
            return this;
        }

        ensureChunks();

        // The array is kept by reference, so changes made to it before toByteArray show up in the
        // merged result.
        chunks.add(bytes);
        length += bytes.length;

        return this;
    }

    public byte[] toByteArray() {
        if (chunks == null) {
            return (data != null) ? data : new byte[0];
        }

        final byte[] result = new byte[length];
        int pos = 0;

        if (data != null) {
            System.arraycopy(data, 0, result, 0, data.length);
            pos += data.length;
        }

        for (final byte[] chunk : chunks) {
            System.arraycopy(chunk, 0, result, pos, chunk.length);
            pos += chunk.length;
        }

        // Dropping the chunks after the merge lets a later append start a fresh chunk list on top
        // of the merged data, so repeated calls stay consistent.
        clearChunks();

        return (data = result);
    }

}
