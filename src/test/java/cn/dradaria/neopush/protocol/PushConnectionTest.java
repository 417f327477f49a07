package cn.dradaria.neopush.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.PushUri;
import cn.dradaria.neopush.protocol.model.ServerMessage;
import cn.dradaria.neopush.protocol.model.message.Connect;
import cn.dradaria.neopush.protocol.model.message.Ping;
import cn.dradaria.neopush.protocol.model.message.PublishMsg;
import cn.dradaria.neopush.protocol.model.message.RegisterMsg;
import cn.dradaria.standin.pushserver.PushServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushConnectionTest {
    private static final String PKG = "cn.dradaria.fitapp";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PushServerStandIn server;
    private NeoPushSocketConnection connection;
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

    private final ConnectionHandler handler = new ConnectionHandler() {
        public void onOpen() {
            events.add("open");
        }

        public void onClose(int code) {
            events.add("close " + code);
        }

        public void onMessage(ServerMessage message) {
            events.add(message);
        }

        public void onSendReconnect() {
        }

        public void onScreenOffDisConnectByself() {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new PushServerStandIn(folder.getRoot());
        server.addApp(PKG, "app1", "key1");
        System.setProperty("javax.net.ssl.trustStore", server.getTrustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @After
    public void tearDown() throws Exception {
        if (connection != null) {
            connection.disconnect();
        }
        server.stop();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    private void connect(String appKey, String ticket) throws Exception {
        Connect connect = new Connect.Builder().setProtocolVersion(20).setPackageName(PKG)
                .setTicket(ticket).setDeviceId("device1").builder();
        connection = new NeoPushSocketConnection();
        connection.connect("app1", appKey, new PushUri("127.0.0.1", server.getSocketPort()), connect, handler);
    }

    /** The next event; the simulated clock moves on while waiting, so the connection's
     * delayed steps run. */
    private Object next() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Object event = events.poll(100, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    private ServerMessage nextMessage(int type) throws InterruptedException {
        Object event;
        while ((event = next()) != null) {
            if (event instanceof ServerMessage && ((ServerMessage) event).getMessageType() == type) {
                return (ServerMessage) event;
            }
        }
        throw new AssertionError("no message of type " + type);
    }

    /** Over TLS: the signed ConnectAck opens the link; ping, register and a published message
     * (acknowledged by the client) go through. */
    @Test
    public void signedConnectOpensAndFramesFlow() throws Exception {
        connect("key1", server.issueTicket(PKG));
        assertEquals("open", next());

        connection.sendMessage(new Ping(Ping.NETWORK_WIFI));
        nextMessage(MessageHeader.PINGRESP);

        connection.sendMessage(new RegisterMsg.Register(PKG, "alias", "[\"news\"]", "reg1", "app1", "key1"));
        RegisterMsg.RegAck ack = (RegisterMsg.RegAck) nextMessage(MessageHeader.REGACK);
        assertEquals("reg1", ack.getRegId());
        assertEquals("[\"news\"]", server.getTopics(PKG));

        server.publish(77L, PKG, "Hello", "Body");
        PublishMsg.Publish publish = (PublishMsg.Publish) nextMessage(MessageHeader.PUBLISH);
        assertEquals("Hello", publish.getMsgs().get(0).title);
        for (int i = 0; i < 100 && server.getAckedMessageIds().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(server.getAckedMessageIds().contains(77L));
    }

    /** A ConnectAck signed with another key closes with 9; an unknown ticket with 10. */
    @Test
    public void badSignAndBadTicketClose() throws Exception {
        connect("other-key", server.issueTicket(PKG));
        assertEquals("close 9", next());
        connection.disconnect();
        events.clear();
        connect("key1", "no-such-ticket");
        assertEquals("close 10", next());
    }

    /** A server that does not answer: the failed connect is reported once. */
    @Test
    public void refusedConnectClosesOnce() throws Exception {
        java.net.ServerSocket gone = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = gone.getLocalPort();
        gone.close();
        Connect connect = new Connect.Builder().setProtocolVersion(20).setPackageName(PKG)
                .setTicket(server.issueTicket(PKG)).setDeviceId("device1").builder();
        connection = new NeoPushSocketConnection();
        connection.connect("app1", "key1", new PushUri("127.0.0.1", port), connect, handler);
        assertEquals("close 2", next());
        Object more = null;
        for (int i = 0; i < 30 && more == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            more = events.poll(100, TimeUnit.MILLISECONDS);
        }
        assertNull(more);
    }
}
