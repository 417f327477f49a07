/*
 * Builds the disconnect message, which is only a header with type 0 and length 4. Nothing varies,
 * so getByteLength does nothing and writeBuffer writes the header alone.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * disconnect message.
 */
public class DisConnect extends ClientMessage {
	/**
	 * Four is the length of a message that carries only the header bytes.
	 */
	private int length = 4;
	private int type = 0;

	public DisConnect() {
		mHeader = new MessageHeader(type, length);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see cn.dradaria.neopush.protocol.model.ClientMessage#getByteLength()
	 */
	@Override
	protected void getByteLength() throws UnsupportedEncodingException {
	}

	@Override
	public void writeBuffer(ByteBufferOutputStream os) throws IOException,
			NeoPushException {
		os.clear();
		os.write(mHeader.getHeadBytes());
		os.flip();
	}
}
