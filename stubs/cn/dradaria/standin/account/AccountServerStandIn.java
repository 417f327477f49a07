/*
 * Stand-in for the account server (a sign-in service, not rebuilt): a local HTTP server on
 * 127.0.0.1 that opens the sealed ".zte" requests of the account SDK (AES-CBC, key = client
 * secret, IV = client id, each padded to 16 characters), keeps its own accounts and answers
 * {code, message, response} sealed the same way. Code 0 = done, 1 = unknown account.
 */
package cn.dradaria.standin.account;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AccountServerStandIn {
    private final HttpServer server;
    private final String key;
    private final String iv;
    private final Set<String> accounts = new HashSet<String>();

    public AccountServerStandIn(String clientId, String clientSecret) throws Exception {
        key = pad(clientSecret);
        iv = pad(clientId);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void addAccount(String username) {
        accounts.add(username);
    }

    public void stop() {
        server.stop(0);
    }

    private static String pad(String text) {
        return text.length() >= 16 ? text.substring(0, 16)
                : text + "0000000000000000".substring(text.length());
    }

    private byte[] crypt(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
        return cipher.doFinal(data);
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                        URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    private void handle(HttpExchange exchange) {
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            Map<String, String> outer = form(bytes.toString("UTF-8"));
            String sealed = outer.get("format_data_result");
            String json;
            if (sealed == null) {
                json = "{\"code\":2,\"message\":\"not sealed\"}";
            } else {
                Map<String, String> params = form(new String(crypt(Cipher.DECRYPT_MODE, hex(sealed)), "UTF-8"));
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/profile/is_exist.zte")) {
                    boolean exists = accounts.contains(params.get("username"));
                    json = "{\"code\":" + (exists ? 0 : 1) + ",\"message\":\"\",\"response\":{\"exist\":"
                            + exists + "}}";
                } else {
                    json = "{\"code\":404,\"message\":\"" + path + "\"}";
                }
            }
            String stamped = String.format("%08d", System.currentTimeMillis() / 1000 % 100000000) + json;
            byte[] answer = toHex(crypt(Cipher.ENCRYPT_MODE, stamped.getBytes("UTF-8"))).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
            exchange.close();
        }
    }

    private static byte[] hex(String text) {
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static String toHex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
