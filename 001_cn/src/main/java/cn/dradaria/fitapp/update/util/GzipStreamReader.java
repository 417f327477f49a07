/*
 * Decompresses a gzip stream to its end and returns all of its bytes.
 */
package cn.dradaria.fitapp.update.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * 
 * <pre>
 * 
 * 读取压缩流内容到字节流
 * 
 * </pre>
 */
public class GzipStreamReader implements StreamReader {

	private final static int BLOCK_SIZE = 512;

	@Override
	public byte[] readStream(InputStream istream, int length)
			throws IOException {
		// length only sets the initial capacity of the output buffer, with 512 used when it is not
		// positive. The result can be longer or shorter than length.
		if (length <= 0) {
			length = BLOCK_SIZE;
		}
		InputStream is = new GZIPInputStream(istream);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(length);
		int read;
		byte[] block = new byte[BLOCK_SIZE];
		// The loop stops only when read returns -1 at the end of the data, and each pass copies
		// just the bytes read.
		while ((read = is.read(block)) >= 0) {
			baos.write(block, 0, read);
		}
		return baos.toByteArray();
	}
}
