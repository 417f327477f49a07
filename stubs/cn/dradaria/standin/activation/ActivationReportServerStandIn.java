/*
 * Stand-in for the watch activation-report server: a local HTTP server on 127.0.0.1 taking the
 * form POST /mobile/report.zte. Its "data" field is opened with the salt and key it is given
 * (AES-CBC, key = MD5(key), IV = MD5(salt), Base64), and a report with an IMEI is kept and
 * answered {"result":0}; a body that does not open, or has no IMEI, is answered {"result":1}.
 */
package cn.dradaria.standin.activation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ActivationReportServerStandIn {
    private final HttpServer server;
    private final String salt;
    private final String key;
    /** The reports received, in order. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    public ActivationReportServerStandIn(String salt, String key) throws Exception {
        this.salt = salt;
        this.key = key;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mobile/report.zte", this::report);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void report(HttpExchange exchange) throws java.io.IOException {
        int result = 1;
        try {
            String data = null;
            for (String pair : read(exchange.getRequestBody()).split("&")) {
                if (pair.startsWith("data=")) {
                    data = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5.digest(key.getBytes("UTF-8")), "AES"),
                    new IvParameterSpec(md5.digest(salt.getBytes("UTF-8"))));
            JSONObject report = new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(data)), "UTF-8"));
            if (!report.optString("imei").isEmpty()) {
                reports.add(report);
                result = 0;
            }
        } catch (Exception e) {
            result = 1;
        }
        byte[] body = ("{\"result\":" + result + "}").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), "UTF-8");
    }
}
