package cn.dradaria.neopush.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import cn.dradaria.neopush.protocol.model.MessageFactory;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.message.ConnectAck;
import cn.dradaria.neopush.protocol.model.message.MessageContent;
import cn.dradaria.neopush.protocol.model.message.Ping;
import cn.dradaria.neopush.protocol.model.message.PublishMsg;
import cn.dradaria.neopush.protocol.model.message.RegisterMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PushFramingTest {

    private static void string(ByteBuffer b, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        b.putShort((short) bytes.length).put(bytes);
    }

    private static ByteBuffer frame(int type, ByteBuffer body) throws Exception {
        body.flip();
        ByteBuffer out = ByteBuffer.allocate(body.remaining() + 4);
        out.put(new MessageHeader(type, body.remaining() + 4).getHeadBytes()).put(body);
        return out;
    }

    /** Client frames: header type, parity bit and length match the bytes written. */
    @Test
    public void clientFramesCarryTypeParityAndLength() throws Exception {
        ByteBufferOutputStream out = new ByteBufferOutputStream(16, 16);
        new Ping(Ping.NETWORK_WIFI).writeBuffer(out);
        // type 3, odd bit count of (3 << 24) + 1 sets the parity bit; length 1; network byte.
        assertEquals(4 * 3 + 1, out.getBuffer().get(0));
        assertEquals(1, out.getBuffer().get(3));
        assertEquals(5, out.remaining());

        new RegisterMsg.Register("cn.pkg", "alias", "[]", "reg", "id", "key").writeBuffer(out);
        byte[] head = new byte[4];
        out.getBuffer().get(head);
        MessageHeader header = new MessageHeader(head);
        assertEquals(MessageHeader.REGISTER, header.getMsgType());
        assertEquals(header.getMsgLength(), out.remaining());
    }

    /** Server frames: a publish with two messages and a connect ack with its sign are read back. */
    @Test
    public void serverFramesParse() throws Exception {
        ByteBuffer body = ByteBuffer.allocate(512);
        body.put((byte) 2);
        for (int i = 0; i < 2; i++) {
            body.put((byte) (i + 1)).putLong(100 + i);
            string(body, "cn.dradaria.fitapp");
            body.put((byte) 2);
            string(body, "title" + i);
            string(body, "desc");
            string(body, "内容");
            body.put((byte) 7).put((byte) 1).put((byte) 0);
            body.putLong(1L).putLong(2L).putLong(3L);
            string(body, "{}");
        }
        PublishMsg.Publish publish = (PublishMsg.Publish) MessageFactory.getServerMessage(
                frame(MessageHeader.PUBLISH, body));
        assertEquals(2, publish.getMessageNum());
        MessageContent second = publish.getMsgs().get(1);
        assertEquals(101, second.messageId);
        assertEquals("title1", second.title);
        assertEquals("内容", second.content);
        assertEquals(2, second.flag.Qos);
        assertEquals(3L, second.randomTime);

        ByteBuffer ack = ByteBuffer.allocate(64);
        ack.put((byte) 0);
        string(ack, "signature");
        ConnectAck connectAck = (ConnectAck) MessageFactory.getServerMessage(frame(MessageHeader.CONNACK, ack));
        assertEquals(0, connectAck.getReturnCode());
        assertEquals("signature", connectAck.getReturnSign());
        assertTrue(connectAck.getMessageType() == MessageHeader.CONNACK);
    }
}
