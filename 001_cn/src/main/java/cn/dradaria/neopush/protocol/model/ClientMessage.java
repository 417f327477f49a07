/*
 * Abstract base for messages the client sends: each keeps a header and a payload byte array, works
 * out its sizes in getByteLength and writes itself out in writeBuffer.
 */
package cn.dradaria.neopush.protocol.model;

import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public abstract class ClientMessage {
	protected MessageHeader mHeader;
	protected byte[] mPayload;

	protected abstract void getByteLength() throws UnsupportedEncodingException,
			NeoPushException;
	public MessageHeader getMessageHeader() {
		return mHeader;
	}
	public abstract void writeBuffer(ByteBufferOutputStream bos)
			throws IOException, NeoPushException;
}
