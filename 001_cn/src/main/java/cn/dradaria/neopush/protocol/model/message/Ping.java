/*
 * Builds the heartbeat message with header type 3 and a fixed length of 5: the header followed by
 * the network type taken from the constants below. The constructor creates the header before
 * calling getByteLength, because that method writes into the header.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * ping消息
 *
 */
public class Ping extends ClientMessage {
	public static final int NETWORK_2G = 2;
	public static final int NETWORK_3G = 3;
	public static final int NETWORK_4G = 4;
	/**
	 * Unless the caller gives a value, the message carries NETWORK_DEFAULT (0).
	 */
	public static final int NETWORK_DEFAULT = 0;
	public static final int NETWORK_WIFI = 1;
	//联网类型
	private int network = NETWORK_DEFAULT;

	public Ping(int network) {
		this.mHeader = new MessageHeader(3);
		this.network = network;
		try {
			this.getByteLength();
		} catch (UnsupportedEncodingException e) {
			// Never happened.
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see cn.dradaria.neopush.protocol.model.ClientMessage#getByteLength()
	 */
	@Override
	protected void getByteLength() throws UnsupportedEncodingException {
		// DisConnect, which writes only the header, uses 4; one more for the network field gives
		// 5.
		mHeader.setMsgLength(5);
	}

	@Override
	public void writeBuffer(ByteBufferOutputStream os) throws IOException,
			NeoPushException {
		os.clear();
		os.write(mHeader.getHeadBytes());
		// Any int can be passed in; nothing checks it against the NETWORK_ constants.
		os.write(network);
		os.flip();
	}

}
