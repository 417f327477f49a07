/*
 * Picks the server-message class for a received frame from the type in its first byte and hands it
 * the whole buffer to parse.
 */
package cn.dradaria.neopush.protocol.model;

import cn.dradaria.neopush.protocol.model.message.ActiveAck;
import cn.dradaria.neopush.protocol.model.message.ClickAck;
import cn.dradaria.neopush.protocol.model.message.ConnectAck;
import cn.dradaria.neopush.protocol.model.message.Pong;
import cn.dradaria.neopush.protocol.model.message.PublishMsg;
import cn.dradaria.neopush.protocol.model.message.RegisterMsg;
import cn.dradaria.neopush.protocol.model.message.SettingMsg;
import cn.dradaria.neopush.protocol.model.message.SubScribeMsg;

import java.nio.ByteBuffer;

public class MessageFactory {

	public static ServerMessage getServerMessage(ByteBuffer buf) {

		// The absolute get(0) leaves the buffer's position where it was. The type is the top six
		// bits, so 0x1D (type 7 with the parity bit set) shifts to 7, PUBLISH. The & 0xFF keeps
		// the result non-negative when the first byte is negative.
		int msgType = (buf.get(0) >> 2) & 0xFF;
		if (msgType == MessageHeader.CONNACK) {
			return new ConnectAck(buf);
		}
		if (msgType == MessageHeader.PINGRESP) {
			return new Pong(buf);
		}

		if (msgType == MessageHeader.SETDEVICEACK) {
			return new SettingMsg.SetDeviceAck(buf);
		}

		if (msgType == MessageHeader.PUBREL) {
			return new PublishMsg.PubRel(buf);
		}

		if (msgType == MessageHeader.PUBLISH) {
			return new PublishMsg.Publish(buf);
		}

		if (msgType == MessageHeader.SETALIASACK) {
			return new SettingMsg.SetAliasAck(buf);
		}

		if (msgType == MessageHeader.SUBACK) {
			return new SubScribeMsg.SubAck(buf);
		}

		if (msgType == MessageHeader.UNSUBACK) {
			return new SubScribeMsg.UnSubAck(buf);
		}

		if (msgType == MessageHeader.GETSUBACK) {
			return new SubScribeMsg.GetSubAck(buf);
		}

		if (msgType == MessageHeader.REGACK) {
			return new RegisterMsg.RegAck(buf);
		}

		if (msgType == MessageHeader.UNREGACK) {
			return new RegisterMsg.UnRegAck(buf);
		}

		if (msgType == MessageHeader.ACTIVEACK) {
			return new ActiveAck(buf);
		}
		if (msgType == MessageHeader.CLICKACK) {
			return new ClickAck(buf);
		}

		// Types the client itself sends, such as CONNECT, and acknowledgements not listed above,
		// such as PUBACK, yield null, so callers must handle null.
		return null;
	}
}
