/*
 * Stand-in for the theme store's API server and file host (the store API is not reachable here).
 * A small HTTP server on 127.0.0.1 that answers the form POSTs the store client makes from its own
 * catalogue (data/catalogue.json): lists with paging, details by id (is_favorite for the asking
 * user), search, rank, comments (the catalogue's "comment" entries, then those posted) and
 * favourites stored per user, payment answered unpaid; packages (data/packages/NAME, zipped at
 * start) are served under /files/NAME.zip with Range. The dev build reaches it through the setting
 * "theme.api.dev" (see ApiUrls.getBaseUrl).
 */
package cn.dradaria.standin.themestore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ThemeStoreServer implements HttpHandler {
    private static final String[] ID_KEYS = {"dial_id", "theme_id", "font_id", "aod_id", "wallpaper_id", "res_id", "id"};
    private final HttpServer server;
    private final JSONObject catalogue;
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, JSONArray> comments = new HashMap<String, JSONArray>();
    private final Map<String, Set<String>> favourites = new HashMap<String, Set<String>>();

    public ThemeStoreServer(File dataDir) throws IOException, JSONException {
        catalogue = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "catalogue.json").toPath()), "UTF-8"));
        File[] packages = new File(dataDir, "packages").listFiles();
        for (File dir : packages == null ? new File[0] : packages) {
            files.put("/files/" + dir.getName() + ".zip", zip(dir));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
    }

    public String start() {
        server.start();
        return getBaseUrl();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        addEntries(out, dir, "");
        out.close();
        return bytes.toByteArray();
    }

    private static void addEntries(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] entries = dir.listFiles();
        for (File f : entries == null ? new File[0] : entries) {
            if (f.isDirectory()) {
                addEntries(out, f, prefix + f.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                serveFile(exchange, path);
            } else {
                Map<String, String> form = parseForm(exchange.getRequestBody());
                send(exchange, 200, "application/json", answer(path, form).toString().getBytes("UTF-8"), null);
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"), null);
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        byte[] data = files.get(path);
        if (data == null) {
            send(exchange, 404, "text/plain", "no such file".getBytes("UTF-8"), null);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, "application/zip", data, null);
            return;
        }
        String[] bounds = range.substring(6).split("-", -1);
        long start = Long.parseLong(bounds[0]);
        long end = bounds[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(bounds[1]), data.length - 1);
        if (start >= data.length || start > end) {
            send(exchange, 416, "text/plain", "range not satisfiable".getBytes("UTF-8"), "bytes */" + data.length);
            return;
        }
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(data, (int) start, part, 0, part.length);
        send(exchange, 206, "application/zip", part, "bytes " + start + "-" + end + "/" + data.length);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, String contentRange)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (contentRange != null) {
            exchange.getResponseHeaders().set("Content-Range", contentRange);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** The answer to one API call, from the path's resource kind and action and the form. */
    synchronized JSONObject answer(String path, Map<String, String> form) throws JSONException {
        String[] segments = path.replaceFirst("^/", "").split("/");
        String kind = segments[0];
        String action = segments.length > 1 ? segments[segments.length - 1] : "";
        List<JSONObject> items = items(kind);
        String user = form.containsKey("token_id") ? form.get("token_id") : "guest";
        if (kind.equals("pay") || path.startsWith("/user/auth")) {
            return ok(new JSONObject().put("is_allowed", 0).put("is_trial", 0).put("pay_type", 1), 1);
        }
        if (kind.equals("comment") || kind.equals("favorite") || kind.equals("search")) {
            // These paths name the resource kind by variety_type (1 theme ... 6 dial).
            kind = kindOf(form.get("variety_type"));
            items = items(kind);
        }
        if (path.startsWith("/comment/")) {
            String key = kind + ":" + form.get("res_id");
            if (!comments.containsKey(key)) {
                // The catalogue's own comments on this resource come first; posted ones follow.
                JSONArray stored = new JSONArray();
                for (JSONObject comment : items("comment")) {
                    if (kindOf(comment.optString("variety_type")).equals(kind)
                            && comment.optString("res_id").equals(form.get("res_id"))) {
                        stored.put(comment);
                    }
                }
                comments.put(key, stored);
            }
            if (action.equals("comment")) {
                JSONObject comment = new JSONObject();
                for (Map.Entry<String, String> field : form.entrySet()) {
                    if (!field.getKey().equals("time") && !field.getKey().equals("sign")) {
                        comment.put(field.getKey(), field.getValue());
                    }
                }
                comments.get(key).put(comment);
                return ok(comment, comments.get(key).length());
            }
            return page(toList(comments.get(key)), form);
        }
        if (path.startsWith("/favorite/")) {
            Set<String> mine = favourites.get(user);
            if (mine == null) {
                favourites.put(user, mine = new LinkedHashSet<String>());
            }
            String ids = form.containsKey("res_id") ? form.get("res_id") : "";
            if (action.equals("add") || action.equals("cancel")) {
                for (String id : ids.split(",")) {
                    if (action.equals("add")) {
                        mine.add(kind + ":" + id.trim());
                    } else {
                        mine.remove(kind + ":" + id.trim());
                    }
                }
                return ok(new JSONObject(), mine.size());
            }
            List<JSONObject> saved = new ArrayList<JSONObject>();
            for (JSONObject item : items) {
                if (mine.contains(kind + ":" + item.optInt("id"))) {
                    // Each favourite names its kind and carries the resource under "res".
                    saved.add(new JSONObject().put("id", item.optInt("id"))
                            .put("variety_type", Integer.parseInt(form.get("variety_type"))).put("res", item));
                }
            }
            return page(saved, form);
        }
        int id = idOf(form);
        if (id > 0 && (action.equals("last") || action.contains("detail") || action.contains("info"))) {
            for (JSONObject item : items) {
                if (item.optInt("id") == id) {
                    Set<String> mine = favourites.get(user);
                    return ok(item.put("is_favorite", mine != null && mine.contains(kind + ":" + id) ? 1 : 0), 1);
                }
            }
            return new JSONObject().put("code", 4001).put("message", "not found");
        }
        List<JSONObject> result = new ArrayList<JSONObject>(items);
        String keyword = form.containsKey("keyword") ? form.get("keyword") : form.get("key");
        if (path.contains("search") && keyword != null) {
            // Matches the kind's own name field; each hit comes typed, and the total counts this
            // page (the client pages on while a page comes back full).
            result.clear();
            for (JSONObject item : items) {
                String name = item.optString(kind + "_name", item.optString("name", item.optString("title")));
                if (name.toLowerCase().contains(keyword.toLowerCase())) {
                    result.add(new JSONObject().put("variety_type", Integer.parseInt(form.get("variety_type")))
                            .put("resource", item));
                }
            }
            JSONObject found = page(result, form);
            return found.put("total", found.getJSONArray("data").length());
        }
        if (action.startsWith("top") || path.contains("rank")) {
            Collections.sort(result, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return b.optInt("download_num") - a.optInt("download_num");
                }
            });
        }
        return page(result, form);
    }

    private static String kindOf(String varietyType) {
        String[] kinds = {"", "theme", "ring", "font", "wallpaper", "aod", "dial"};
        try {
            return kinds[Integer.parseInt(varietyType)];
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static int idOf(Map<String, String> form) {
        for (String key : ID_KEYS) {
            if (form.containsKey(key)) {
                try {
                    return Integer.parseInt(form.get(key));
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    /** The catalogue's items of a kind, each package's url, size and MD5 taken from the served file. */
    private List<JSONObject> items(String kind) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray array = catalogue.optJSONArray(kind);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = new JSONObject(array.getJSONObject(i).toString());
            JSONObject version = item.optJSONObject(kind + "_item");
            if (version != null && version.has("package")) {
                String file = "/files/" + version.getString("package") + ".zip";
                byte[] data = files.get(file);
                version.put("file_url", getBaseUrl() + file).put("file_size", data.length).put("file_md5", md5(data));
            }
            list.add(item);
        }
        return list;
    }

    private static List<JSONObject> toList(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** page_no from 1 with page_size, or start from 0 with count; all when neither is given. */
    private static JSONObject page(List<JSONObject> items, Map<String, String> form) throws JSONException {
        int from = 0;
        int size = items.size();
        if (form.containsKey("page_no") && form.containsKey("page_size")) {
            size = Integer.parseInt(form.get("page_size"));
            from = (Math.max(1, Integer.parseInt(form.get("page_no"))) - 1) * size;
        } else if (form.containsKey("start") && form.containsKey("count")) {
            from = Integer.parseInt(form.get("start"));
            size = Integer.parseInt(form.get("count"));
        }
        JSONArray data = new JSONArray();
        for (int i = from; i < Math.min(items.size(), from + size); i++) {
            data.put(items.get(i));
        }
        return ok(data, items.size());
    }

    private static JSONObject ok(Object data, int total) throws JSONException {
        return new JSONObject().put("code", 0).put("message", "ok").put("total", total).put("data", data);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
