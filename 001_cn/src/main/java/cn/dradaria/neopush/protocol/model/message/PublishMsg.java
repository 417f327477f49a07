package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.Flag;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.ServerMessage;
import cn.dradaria.neopush.protocol.model.VariableData;
import cn.dradaria.neopush.protocol.utils.ByteUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 与发布消息相关的报文类集合类，包含 <br>
 * 1. {@code Publish message} 发布消息。 <br>
 * 2. {@code PubAck message} 消息确认应答。 <br>
 * 3. {@code PubRec message} 发布消息收到应答。 <br>
 * 4. {@code PubRel message} 发布消息释放。 <br>
 * 5. {@code PubComp message} 消息完成应答。
 *
 */
public class PublishMsg {

	/**
	 * Publish message class.
	 */
	public static class Publish extends ServerMessage {
		public static final int PASS_THROUGH_MESSAGE = 1;
		public static final int DEFAULT_NOTIFICATION_MESSAGE = 2;
		public static final int NOTIFICATION_WEB_MESSAGE = 3;
		public static final int NOTIFICATION_DOWNLOAD_MESSAGE = 4;
		public static final int NOTIFICATION_LAUNCH_APP = 5;
		public static final int NOTIFICATION_LAUNCH_ACTIVITY = 6;

		public final static int NOTIFY_TYPE_LIGHT = 1;
		public final static int NOTIFY_TYPE_SOUND = 2;
		public final static int NOTIFY_TYPE_VIBRATE = 4;
		public static final int NOTIFY_TYPE_BRIGHT_SCREEN = 8;
		/**
		 * message number
		 */
		private int messageNum;
		/**
		 * message content list
		 */
		private ArrayList<MessageContent> msgs;

		/**
		 * A constructor which constructs Publish object from server with given
		 * ByteBuffer
		 *
		 * @param buffer : the ByteBuffer which is converted from inputStream
		 */
		public Publish(ByteBuffer buffer) {
			super(buffer);
		}

		/**
		 * get the message number
		 *
		 * @return {@code Integer} message number
		 */
		public int getMessageNum() {
			return messageNum;
		}

		/**
		 * get message content
		 *
		 * @return {@code ArrayList<MessageContent>}
		 */
		public ArrayList<MessageContent> getMsgs() {
			return msgs;
		}

		/**
		 * message parser which parse the ByteBuffer to Publish Message
		 */
		@Override
		public void parser() {

			// The count sits at byte 4, right after the header, and is read as a signed byte.
			messageNum = mPayload.get(4);
			msgs = new ArrayList<MessageContent>(messageNum);

			// messageLength is a running read offset, not a length; the first message starts at 5.
			// Each later offset depends on the earlier reads, so their order must follow the wire
			// order.
			int messageLength = 5;
			// Per message: flag 1, id 8, package name, type 1, title, description, content,
			// notifyId 1, notifyType 1, trigger 1, showtime 8, overDatetime 8, randomTime 8,
			// extra. Each string is a 2-byte big-endian length and then its bytes. With all
			// strings empty, a message takes 47 bytes.
			for (int i = 0; i < messageNum; i++) {
				MessageContent msg = new MessageContent();
				msg.flag = new Flag(mPayload.get(messageLength++));
				msg.messageId = mPayload.getLong(messageLength);
				messageLength += 8;
				int packageNameLength = ((mPayload.get(messageLength++) << 8) & 0xFF00)
						+ (mPayload.get(messageLength++) & 0x00FF);
				// The offset is already past the prefix, so the slice starts 2 back to include it.
				// With the prefix at 14 and 15 and length 3, the slice is 14 to 18 and the offset
				// ends at 19.
				byte[] packageNameBytes = ByteUtils.trimBytes(mPayload,
						messageLength - 2, messageLength + packageNameLength
								- 1);
				msg.packageName = new VariableData(packageNameBytes).getData();
				messageLength += packageNameLength;
				// type
				msg.type = mPayload.get(messageLength++) & 0x00FF;
				// title
				int titleLength = ((mPayload.get(messageLength++) << 8) & 0xFF00)
						+ (mPayload.get(messageLength++) & 0x00FF);
				byte[] titleBytes = ByteUtils.trimBytes(mPayload,
						messageLength - 2, messageLength + titleLength - 1);
				msg.title = new VariableData(titleBytes).getData();
				messageLength += titleLength;
				// description
				int descriptionLength = ((mPayload.get(messageLength++) << 8) & 0xFF00)
						+ (mPayload.get(messageLength++) & 0x00FF);
				byte[] descriptionBytes = ByteUtils.trimBytes(mPayload,
						messageLength - 2, messageLength + descriptionLength - 1);
				msg.description = new VariableData(descriptionBytes).getData();
				messageLength += descriptionLength;
				// content
				int contentLength = ((mPayload.get(messageLength++) << 8) & 0xFF00)
						+ (mPayload.get(messageLength++) & 0x00FF);
				byte[] contentBytes = ByteUtils.trimBytes(mPayload,
						messageLength - 2, messageLength + contentLength - 1);
				msg.content = new VariableData(contentBytes).getData();
				messageLength += contentLength;
				// notifyId
				msg.notifyId = mPayload.get(messageLength++);
				msg.notifyType = mPayload.get(messageLength++);
				msg.trigger = mPayload.get(messageLength++);

				// Absolute getLong does not move the buffer position, so the offset is advanced by
				// hand.
				msg.showtime = mPayload.getLong(messageLength);
				messageLength+=8;

				msg.overDatetime = mPayload.getLong(messageLength);
				messageLength+=8;

				msg.randomTime = mPayload.getLong(messageLength);
				messageLength+=8;

				int extraLength = ((mPayload.get(messageLength++)<<8)&0xFF00)
						+ (mPayload.get(messageLength++)&0x00FF);
				byte[] extraBytes = ByteUtils.trimBytes(mPayload, messageLength - 2, messageLength + extraLength -1);
				msg.extra = new VariableData(extraBytes).getData();
				messageLength += extraLength;


				msgs.add(msg);
			}

		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "Publish{" + "messageNum=" + messageNum;
			                                                                             
		}
	}

	/**
	 * PubAck message class.
	 */
	public static class PubAck extends ClientMessage {
		private int returnCode; // 返回状态
		private long[] messageIds; // 消息id集合
		private int messageNum; // 消息数量

		/**
		 * PubAck message constructor
		 *
		 * @param returnCode 返回状态
		 * @param msgNum     消息数量
		 * @param messageIds 消息ID集合
		 */
		public PubAck(int returnCode, int msgNum, long[] messageIds) {
			// messageIds must hold at least msgNum entries, because writeBuffer reads exactly that
			// many. The length is 4 header + return code + count + 8 per id, so 2 ids give 22.
			this.returnCode = returnCode;
			this.messageNum = msgNum;
			this.messageIds = messageIds;
			this.mHeader = new MessageHeader(8,
					6 + messageNum * 8);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see
		 * cn.dradaria.neopush.protocol.model.ClientMessage#getByteLength()
		 */
		@Override
		protected void getByteLength() throws UnsupportedEncodingException,
				NeoPushException {
			// nothing to do here.
		}

		@Override
		public void writeBuffer(ByteBufferOutputStream os) throws IOException,
				NeoPushException {
			os.clear();
			os.write(mHeader.getHeadBytes());
			// returnCode and messageNum take one byte each in the length.
			os.write(returnCode);
			os.write(messageNum);
			for (int i = 0; i < messageNum; i++) {
				os.write(messageIds[i]);
			}
			os.flip();
		}

	}

	/**
	 * PubComp message class
	 */
	public static class PubComp extends ClientMessage {
		private int returnCode; // return code
		private long messageId; // message id

		/**
		 * PubComp message constructor
		 *
		 * @param returnCode ： need return
		 * @param msgID      ： pub message id
		 */
		public PubComp(int returnCode, long msgID) {
			this.returnCode = returnCode;
			this.messageId = msgID;
			// 13 = 4 header + 1 return code + 8 message id, under type 11.
			this.mHeader = new MessageHeader(11, 13);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see
		 * cn.dradaria.neopush.protocol.model.ClientMessage#getByteLength()
		 */
		@Override
		protected void getByteLength() throws UnsupportedEncodingException,
				NeoPushException {
			// nothing to do here.
		}

		@Override
		public void writeBuffer(ByteBufferOutputStream os) throws IOException,
				NeoPushException {
			os.clear();
			os.write(mHeader.getHeadBytes());
			os.write(returnCode);
			os.write(messageId);
			os.flip();
		}

	}

	/**
	 * PubRec message class
	 */
	public static class PubRec extends ClientMessage {
		private int returnCode; // return code
		private long messageId; // message id

		/**
		 * PubRec message constructor
		 *
		 * @param returnCode ： need return
		 * @param msgID      ： pub message id
		 */
		public PubRec(int returnCode, long msgID) {
			this.returnCode = returnCode;
			this.messageId = msgID;
			// Same 13-byte layout as PubComp, under type 9.
			this.mHeader = new MessageHeader(9, 13);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see
		 * cn.dradaria.neopush.protocol.model.ClientMessage#getByteLength()
		 */
		@Override
		protected void getByteLength() throws UnsupportedEncodingException,
				NeoPushException {
			// nothing to do here.
		}

		@Override
		public void writeBuffer(ByteBufferOutputStream os) throws IOException,
				NeoPushException {
			os.clear();
			os.write(mHeader.getHeadBytes());
			os.write(returnCode);
			os.write(messageId);
			os.flip();
		}

	}

	/**
	 * PubRel message class
	 */
	public static class PubRel extends ServerMessage {
		private int returnCode; // return code
		private long messageId; // message id

		/**
		 * PubRel message constructor
		 *
		 * @param buffer ： {@code ByteBuffer} object
		 */
		public PubRel(ByteBuffer buffer) {
			super(buffer);
		}

		public long getMessageId() {
			return messageId;
		}

		public int getReturnCode() {
			return returnCode;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see cn.dradaria.neopush.protocol.model.ServerMessage#parser()
		 */
		@Override
		public void parser() {
			// The return code is at byte 4 and read signed; the 8-byte message id fills bytes 5 to
			// 12.
			returnCode = mPayload.get(4);
			messageId = mPayload.getLong(5);
		}
	}
}
