/*
 * Stand-in for the self-upgrade server: a local HTTP server on 127.0.0.1 serving the version
 * file and the package of its own data folder ("version.json": version, version_code, package
 * file name). A version check (sealed with the app key and secret: AES-CBC, key = MD5(secret),
 * IV = MD5(appkey), Base64) is answered with an update when the folder's version_code is newer
 * than the caller's; the package is served as "application/ausp" with its MD5 as checksum.
 */
package cn.dradaria.standin.upgrade;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UpgradeServerStandIn {
    private final HttpServer server;
    private final File dataDir;
    private final String appKey;
    private final String secret;

    public UpgradeServerStandIn(File dataDir, String appKey, String secret) throws Exception {
        this.dataDir = dataDir;
        this.appKey = appKey;
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upgrade/", this::checkVersion);
        server.createContext("/package/", this::servePackage);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private Cipher cipher(int mode) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(md5.digest(secret.getBytes("UTF-8")), "AES"),
                new IvParameterSpec(md5.digest(appKey.getBytes("UTF-8"))));
        return cipher;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder out = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void checkVersion(HttpExchange exchange) {
        try {
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : new String(read(exchange.getRequestBody()), "UTF-8").split("&")) {
                int i = pair.indexOf('=');
                form.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
            String data = form.get("data");
            if (!appKey.equals(form.get("appkey")) || !md5((appKey + data + secret).getBytes("UTF-8")).equals(form.get("sign"))) {
                exchange.sendResponseHeaders(403, -1);
                exchange.close();
                return;
            }
            JSONObject request = new JSONObject(new String(
                    cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(data)), "UTF-8"));
            JSONObject version = new JSONObject(new String(
                    Files.readAllBytes(new File(dataDir, "version.json").toPath()), "UTF-8"));
            JSONObject answer = new JSONObject().put("code", 0);
            JSONObject info = new JSONObject();
            boolean update = version.getInt("version_code") > request.getInt("version_code");
            info.put("update", update);
            if (update) {
                File apk = new File(dataDir, version.getString("package"));
                info.put("version", version.getString("version"));
                info.put("apk_url", getUrl() + "/package/" + apk.getName());
                info.put("checksum_new", md5(Files.readAllBytes(apk.toPath())));
                info.put("from_version_code", String.valueOf(request.getInt("version_code")));
                info.put("to_version_code", String.valueOf(version.getInt("version_code")));
                info.put("file_size", apk.length());
            }
            answer.put("data", info);
            byte[] sealed = Base64.getEncoder().encode(
                    cipher(Cipher.ENCRYPT_MODE).doFinal(answer.toString().getBytes("UTF-8")));
            exchange.sendResponseHeaders(200, sealed.length);
            OutputStream out = exchange.getResponseBody();
            out.write(sealed);
            out.close();
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
            exchange.close();
        }
    }

    private void servePackage(HttpExchange exchange) {
        try {
            String name = new File(exchange.getRequestURI().getPath()).getName();
            File apk = new File(dataDir, name);
            if (!apk.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] bytes = Files.readAllBytes(apk.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/ausp");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            exchange.close();
        }
    }
}
