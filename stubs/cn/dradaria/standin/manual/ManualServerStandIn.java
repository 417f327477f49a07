/*
 * Stand-in for the user manual server: a local HTTP server on 127.0.0.1 serving the manuals of its
 * own data folder, one folder per watch model ("<name>/version.txt" with the version number and
 * "<name>/<name>.zip" with the pages). The version query (a form POST with name, device and
 * uiVersion) is answered with the XML the manual screen reads: code 1 and the model's version,
 * size and zip address, or code 0 when the folder has no manual for that name. The zip is served
 * under /zip/<name>.
 */
package cn.dradaria.standin.manual;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ManualServerStandIn {
    private final HttpServer server;
    private final File dataDir;

    public ManualServerStandIn(File dataDir) throws Exception {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/userManual/getUserManualDataV1.action", this::checkVersion);
        server.createContext("/zip/", this::serveZip);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void checkVersion(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(read(exchange.getRequestBody()), "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String name = form.get("name");
        File zip = name == null || name.contains("/") || name.contains("..")
                ? null : new File(new File(dataDir, name), name + ".zip");
        File version = zip == null ? null : new File(zip.getParentFile(), "version.txt");
        StringBuilder xml = new StringBuilder("<manual>");
        if (zip != null && zip.isFile() && version.isFile()) {
            xml.append("<code>1</code>")
                    .append("<version>").append(new String(Files.readAllBytes(version.toPath()), "UTF-8").trim()).append("</version>")
                    .append("<update_date>").append(zip.lastModified()).append("</update_date>")
                    .append("<file_size>").append(zip.length()).append("</file_size>")
                    .append("<zip_file>").append(getUrl()).append("/zip/").append(name).append("</zip_file>");
        } else {
            xml.append("<code>0</code>");
        }
        xml.append("</manual>");
        send(exchange, 200, "text/xml", xml.toString().getBytes("UTF-8"));
    }

    private void serveZip(HttpExchange exchange) throws java.io.IOException {
        String name = exchange.getRequestURI().getPath().substring("/zip/".length());
        File zip = new File(new File(dataDir, name), name + ".zip");
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !zip.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/zip", Files.readAllBytes(zip.toPath()));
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
