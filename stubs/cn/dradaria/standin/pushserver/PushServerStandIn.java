/*
 * Stand-in for the push servers (not reachable here): on 127.0.0.1 an HTTPS ticket server and a
 * TLS push socket server, with a key pair made at start by the JDK's keytool (trust store written
 * beside it). The ticket server checks the request's HMAC-SHA1 sign and hands out tickets
 * pointing at the socket server; the socket server answers Connect (with the signed ConnectAck,
 * or code 12 for an unknown ticket), Ping, SetDevice, Register, Active, alias and topic frames,
 * keeps registrations and topics, records acknowledgements, and publishes messages on request.
 */
package cn.dradaria.standin.pushserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class PushServerStandIn {
    private static final String PASSWORD = "standin";
    private final File trustStore;
    private final SSLServerSocket socketServer;
    private final HttpsServer ticketServer;
    private final Map<String, String[]> apps = new ConcurrentHashMap<String, String[]>();
    private final Map<String, String> tickets = new ConcurrentHashMap<String, String>();
    private final Map<String, String> registrations = new ConcurrentHashMap<String, String>();
    private final Map<String, String> topics = new ConcurrentHashMap<String, String>();
    private final List<Integer> received = new CopyOnWriteArrayList<Integer>();
    private final List<Long> acked = new CopyOnWriteArrayList<Long>();
    private final List<OutputStream> clients = new CopyOnWriteArrayList<OutputStream>();

    public PushServerStandIn(File dir) throws Exception {
        File keyStore = new File(dir, "push-standin.p12");
        trustStore = new File(dir, "push-standin-trust.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "push", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(keyStore), PASSWORD.toCharArray());
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("push", keys.getCertificate("push"));
        FileOutputStream out = new FileOutputStream(trustStore);
        trust.store(out, PASSWORD.toCharArray());
        out.close();
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);

        socketServer = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 10,
                InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::accept, "push-standin");
        acceptor.setDaemon(true);
        acceptor.start();

        ticketServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ticketServer.setHttpsConfigurator(new HttpsConfigurator(context));
        ticketServer.createContext("/push/ticket", exchange -> {
            byte[] answer = ticket(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        ticketServer.start();
    }

    /** The trust store (PKCS12, password "standin") holding this server's certificate. */
    public File getTrustStore() {
        return trustStore;
    }

    public String getTicketHost() {
        return "https://127.0.0.1:" + ticketServer.getAddress().getPort();
    }

    public int getSocketPort() {
        return socketServer.getLocalPort();
    }

    public void addApp(String packageName, String appId, String appKey) {
        apps.put(packageName, new String[]{appId, appKey});
    }

    /** A ticket for the package, as the ticket server would issue it. */
    public String issueTicket(String packageName) {
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, packageName);
        return ticket;
    }

    public List<Integer> getReceivedTypes() {
        return received;
    }

    public List<Long> getAckedMessageIds() {
        return acked;
    }

    public String getRegId(String packageName) {
        return registrations.get(packageName);
    }

    public String getTopics(String packageName) {
        return topics.get(packageName);
    }

    public void stop() throws Exception {
        ticketServer.stop(0);
        socketServer.close();
    }

    static String hmac(String text, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder out = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private String ticket(String body) {
        try {
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : body.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    form.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            String packageName = form.get("package");
            String[] app = apps.get(packageName);
            if (app == null || !hmac("appid=" + app[0] + "&package=" + packageName + "&time=" + form.get("time"),
                    app[1]).equals(form.get("sign"))) {
                return "{\"code\":1,\"message\":\"bad sign\"}";
            }
            return "{\"code\":0,\"response\":{\"ticket\":\"" + issueTicket(packageName)
                    + "\",\"expires_in\":3600,\"uris\":[{\"host\":\"127.0.0.1\",\"port\":" + getSocketPort() + "}]}}";
        } catch (Exception e) {
            return "{\"code\":2}";
        }
    }

    private void accept() {
        while (!socketServer.isClosed()) {
            try {
                final Socket socket = socketServer.accept();
                Thread reader = new Thread(() -> serve(socket), "push-standin-client");
                reader.setDaemon(true);
                reader.start();
            } catch (Exception e) {
                return;
            }
        }
    }

    /** Frame: type << 2 | parity in byte 0, then the body length in 3 bytes, then the body. */
    static byte[] frame(int type, ByteBuffer body) {
        body.flip();
        int length = body.remaining();
        byte[] out = new byte[length + 4];
        int parity = Integer.bitCount((type << 24) + length) % 2;
        out[0] = (byte) ((type << 2) + parity);
        out[1] = (byte) (length >> 16);
        out[2] = (byte) (length >> 8);
        out[3] = (byte) length;
        body.get(out, 4, length);
        return out;
    }

    static void putString(ByteBuffer buffer, String text) {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        buffer.putShort((short) bytes.length).put(bytes);
    }

    private static String getString(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.getShort() & 0xFFFF];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            clients.add(out);
            while (true) {
                int head = in.readUnsignedByte();
                int length = (in.readUnsignedByte() << 16) + (in.readUnsignedByte() << 8) + in.readUnsignedByte();
                byte[] body = new byte[length];
                in.readFully(body);
                int type = head >> 2;
                received.add(type);
                byte[] answer = answer(type, ByteBuffer.wrap(body));
                if (answer != null) {
                    synchronized (out) {
                        out.write(answer);
                        out.flush();
                    }
                }
            }
        } catch (Exception e) {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    private byte[] answer(int type, ByteBuffer in) throws Exception {
        ByteBuffer out = ByteBuffer.allocate(4096);
        switch (type) {
            case 1: {
                in.get();
                in.get();
                String packageName = getString(in);
                String ticket = getString(in);
                String[] app = apps.get(packageName);
                if (app == null || !packageName.equals(tickets.get(ticket))) {
                    out.put((byte) 12);
                } else {
                    out.put((byte) 0);
                    putString(out, hmac("appid=" + app[0] + "&package=" + packageName + "&ticket=" + ticket, app[1]));
                }
                return frame(2, out);
            }
            case 3:
                return frame(4, out);
            case 5:
                out.put((byte) 0);
                return frame(6, out);
            case 20: {
                String packageName = getString(in);
                getString(in);
                topics.put(packageName, getString(in));
                String regId = getString(in);
                registrations.put(packageName, regId);
                out.put((byte) 0);
                putString(out, packageName);
                putString(out, regId);
                return frame(21, out);
            }
            case 24: {
                String packageName = getString(in);
                String regId = getString(in);
                out.put((byte) (regId.equals(registrations.get(packageName)) ? 0 : 1));
                putString(out, packageName);
                return frame(25, out);
            }
            case 14:
            case 16:
            case 18: {
                int requestId = in.get() & 0xFF;
                String packageName = getString(in);
                String regId = getString(in);
                String value = getString(in);
                boolean known = regId.equals(registrations.get(packageName));
                if (known && type == 14) {
                    topics.put(packageName, value);
                }
                out.put((byte) requestId).put((byte) (known ? 0 : 1));
                putString(out, packageName);
                putString(out, value);
                return frame(type + 1, out);
            }
            case 12: {
                String packageName = getString(in);
                out.put((byte) 0);
                putString(out, packageName);
                putString(out, topics.get(packageName));
                return frame(13, out);
            }
            case 8: {
                in.get();
                int count = in.get();
                for (int i = 0; i < count; i++) {
                    acked.add(in.getLong());
                }
                return null;
            }
            case 9:
            case 11:
                in.get();
                acked.add(in.getLong());
                return null;
            default:
                return null;
        }
    }

    /** Publishes one notification message (QoS 1) to every connected client. */
    public void publish(long messageId, String packageName, String title, String content) throws Exception {
        ByteBuffer out = ByteBuffer.allocate(4096);
        out.put((byte) 1);
        out.put((byte) 1).putLong(messageId);
        putString(out, packageName);
        out.put((byte) 2);
        putString(out, title);
        putString(out, "");
        putString(out, content);
        out.put((byte) 1).put((byte) 0).put((byte) 0);
        long now = System.currentTimeMillis() / 1000;
        out.putLong(now).putLong(now + 3600).putLong(0);
        putString(out, "");
        byte[] frame = frame(7, out);
        for (OutputStream client : clients) {
            synchronized (client) {
                client.write(frame);
                client.flush();
            }
        }
    }
}
