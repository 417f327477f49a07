/*
 * Builds the push-click message with header type 26: a request id byte, a count byte, then each
 * message id. The public constructor wraps a single id in an array. The length must be computed
 * before the header is built, because the header takes mLength as an argument.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * push消息点击
 *
 *
 */
public class Click extends ClientMessage {

	private int requestId = 0;
	private long[] messageId;
	private int messageNum = 0;
	private int mLength;

	public Click(int requestId, long msgId) {
		this(requestId, new long[] { msgId }, 1);
	}

	private Click(int requestId, long[] msgIds, int msgNum) {
		this.requestId = requestId;
		this.messageId = msgIds;
		NeoLog.i("Click messageId=" + msgIds);
		NeoLog.i("Click requestId=" + requestId);
		this.messageNum = msgNum;
		try {
			getByteLength();
		} catch (UnsupportedEncodingException e) {
			// Never happened.
			e.printStackTrace();
		} catch (NeoPushException e) {
			// Never happened.
			e.printStackTrace();
		}
		// For one id, mLength = 1 * 8 + 6 = 14, so the header is created with that length.
		mHeader = new MessageHeader(26, mLength);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see cn.dradaria.neopush.protocol.model.ClientMessage#getByteLength()
	 */
	@Override
	protected void getByteLength() throws UnsupportedEncodingException,
			NeoPushException {
		// Counts 8 bytes per id plus 6 fixed bytes, and uses the array length rather than
		// messageNum.
		mLength = messageId.length * 8 + 6;

	}

	/**
	 * @return the messageId
	 */
	public long[] getMessageId() {
		return messageId;
	}

	/**
	 * @return the messageNum
	 */
	public int getMessageNum() {
		return messageNum;
	}

	/**
	 * @return the requestId
	 */
	public int getRequestId() {
		return requestId;
	}

	@Override
	public void writeBuffer(ByteBufferOutputStream os) throws IOException,
			NeoPushException {
		os.clear();
		os.write(mHeader.getHeadBytes());
		// Only the low byte of requestId and of messageNum goes out; for example, 300 becomes 44.
		os.write(requestId & 0xFF);
		os.write(messageNum & 0xFF);
		for (int i = 0; i < messageId.length; i++) {
			os.write(messageId[i]);
		}
		os.flip();
	}

}
