/*
 * Stand-in for the device-management (firmware) server, a host that commands other machines and
 * is not rebuilt: a local HTTP server on 127.0.0.1 that holds a SyncML DM session with the
 * program's firmware check. It challenges an unsigned or wrongly signed message (status 401 with
 * a fresh nonce; the HMAC is checked with the account given to it), asks for the watch's firmware
 * version (Get), compares the reported version with its own data folder ("<model>/version.txt",
 * "<model>/<model>.pkg") and answers with a Replace carrying the download descriptor's address,
 * or an empty one when the watch is current; once the new address is taken, it sends the Exec that
 * starts the update, and the Exec's status ends the session. The descriptor (/dd/<model>) and the package
 * (/pkg/<model>) come from the same folder.
 */
package cn.dradaria.standin.devicemanagement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DmServerStandIn {
    private final HttpServer server;
    private final File dataDir;
    private final String userName;
    private final String password;
    private final SecureRandom random = new SecureRandom();
    /** Per session id: the nonce the next message must be signed with, and the watch's model. */
    private final Map<String, String> nonces = new HashMap<>();
    private final Map<String, String> models = new HashMap<>();

    public DmServerStandIn(File dataDir, String userName, String password) throws Exception {
        this.dataDir = dataDir;
        this.userName = userName;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dm", this::session);
        server.createContext("/dd/", this::descriptor);
        server.createContext("/pkg/", this::pkg);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void session(HttpExchange exchange) throws java.io.IOException {
        String body = new String(read(exchange.getRequestBody()), "UTF-8");
        String session = tag(body, "SessionID");
        String msgId = tag(body, "MsgID");
        String mod = item(body, "./DevInfo/Mod");
        if (mod != null) {
            models.put(session, mod);
        }
        StringBuilder reply = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SyncML xmlns=\"SYNCML:SYNCML1.2\"><SyncHdr><VerDTD>1.2</VerDTD><VerProto>DM/1.2</VerProto>")
                .append("<SessionID>").append(session).append("</SessionID><MsgID>").append(msgId).append("</MsgID>")
                .append("<Target><LocURI>").append(tag(String.valueOf(tag(body, "Source")), "LocURI")).append("</LocURI></Target>")
                .append("<Source><LocURI>").append(getUrl()).append("/dm</LocURI></Source></SyncHdr><SyncBody>");
        String nonce = nonces.get(session);
        boolean signed = nonce != null && mac(body, nonce).equals(macOf(exchange.getRequestHeaders().getFirst("x-syncml-hmac")));
        String next = Base64.getEncoder().encodeToString(random.generateSeed(12));
        nonces.put(session, next);
        reply.append("<Status><CmdID>1</CmdID><MsgRef>").append(msgId).append("</MsgRef><CmdRef>0</CmdRef><Cmd>SyncHdr</Cmd>")
                .append("<Chal><Meta><Type xmlns=\"syncml:metinf\">syncml:auth-MAC</Type><Format xmlns=\"syncml:metinf\">b64</Format>")
                .append("<NextNonce xmlns=\"syncml:metinf\">").append(next).append("</NextNonce></Meta></Chal>")
                .append("<Data>").append(signed ? 212 : 401).append("</Data></Status>");
        if (signed && body.contains("<Cmd>Exec</Cmd>")) {
            // the watch took the update command: nothing more to ask, the session ends
        } else if (signed && results(body) == null && body.contains("<Cmd>Replace</Cmd>")) {
            reply.append("<Exec><CmdID>2</CmdID><Correlator>").append(session).append("</Correlator>")
                    .append("<Item><Target><LocURI>./FwUpdate/DownloadAndUpdate</LocURI></Target></Item></Exec>");
        } else if (signed) {
            String version = results(body);
            if (version == null) {
                reply.append("<Get><CmdID>2</CmdID><Item><Target><LocURI>./DevDetail/FwV</LocURI></Target></Item></Get>");
            } else {
                String model = models.get(session);
                String url = model != null && newer(model, version) ? getUrl() + "/dd/" + model : "";
                reply.append("<Replace><CmdID>2</CmdID><Item><Target><LocURI>./FwUpdate/PkgURL</LocURI></Target>")
                        .append("<Data>").append(url).append("</Data></Item></Replace>");
            }
        }
        reply.append("<Final/></SyncBody></SyncML>");
        send(exchange, 200, "application/vnd.syncml.dm+xml", reply.toString().getBytes("UTF-8"));
    }

    private boolean newer(String model, String version) throws java.io.IOException {
        File file = new File(new File(dataDir, model), "version.txt");
        return file.isFile() && new String(Files.readAllBytes(file.toPath()), "UTF-8").trim().compareTo(version.trim()) > 0;
    }

    private void descriptor(HttpExchange exchange) throws java.io.IOException {
        String model = exchange.getRequestURI().getPath().substring("/dd/".length());
        File pkg = new File(new File(dataDir, model), model + ".pkg");
        File version = new File(pkg.getParentFile(), "version.txt");
        if (model.contains("..") || !pkg.isFile() || !version.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] data = Files.readAllBytes(pkg.toPath());
        String v = new String(Files.readAllBytes(version.toPath()), "UTF-8").trim();
        String md5 = hex(digest(data));
        String param = Base64.getEncoder().encodeToString(("{\"objectHeaderDigest\":\"" + md5
                + "\",\"objectContentDigest\":\"" + md5 + "\",\"objectDownloadVerifyURI\":\"" + getUrl() + "/dm\"}")
                .getBytes("UTF-8"));
        String dd = "<media xmlns=\"http://www.openmobilealliance.org/xmlns/dd\"><size>" + data.length + "</size>"
                + "<objectURI>" + getUrl() + "/pkg/" + model + "</objectURI><type>application/octet-stream</type>"
                + "<name>" + model + "_" + v + "</name><DDVersion>" + v + "</DDVersion><vendor>" + model + "</vendor>"
                + "<description>" + model + " " + v + "</description><installNotifyURI>" + getUrl() + "/dm</installNotifyURI>"
                + "<installParam>" + param + "</installParam></media>";
        send(exchange, 200, "application/vnd.oma.dd+xml", dd.getBytes("UTF-8"));
    }

    private void pkg(HttpExchange exchange) throws java.io.IOException {
        String model = exchange.getRequestURI().getPath().substring("/pkg/".length());
        File pkg = new File(new File(dataDir, model), model + ".pkg");
        if (model.contains("..") || !pkg.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(pkg.toPath()));
    }

    /** The reported value of the Results that answers the server's Get, or null. */
    private static String results(String body) {
        int start = body.indexOf("<Results>");
        return start < 0 ? null : tag(body.substring(start), "Data");
    }

    /** The Data of the Replace item whose Source LocURI is uri, or null. */
    private static String item(String body, String uri) {
        int at = body.indexOf("<LocURI>" + uri + "</LocURI>");
        return at < 0 ? null : tag(body.substring(at), "Data");
    }

    private static String tag(String text, String name) {
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static String macOf(String header) {
        if (header == null) {
            return "";
        }
        int at = header.indexOf("mac=");
        return at < 0 ? "" : header.substring(at + 4).trim();
    }

    /** B64(MD5(B64(MD5(user:password)) ":" nonce ":" B64(MD5(body)))), the nonce decoded. */
    private String mac(String body, String nonce) throws java.io.IOException {
        Base64.Encoder b64 = Base64.getEncoder();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(b64.encode(digest((userName + ":" + password).getBytes("UTF-8"))));
        all.write(':');
        all.write(Base64.getDecoder().decode(nonce));
        all.write(':');
        all.write(b64.encode(digest(body.getBytes("UTF-8"))));
        return b64.encodeToString(digest(all.toByteArray()));
    }

    private static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (byte b : data) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
