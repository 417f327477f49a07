/*
 * Stand-in for the health cloud (FitCloudImpl's host): a local HTTP server on 127.0.0.1 that
 * takes the program's form posts, keeps what it is sent and answers {code, message, data} from
 * that state: /sync/push.do stores items by type and id, /sync/pull.do returns the stored items of
 * a type between two days, /report/push/{sport,heart,sleep}/daily.do store day reports, and
 * /report/pull/.../{week,month,year}.do add those days up; /device/* keeps the bound watch and
 * /files/* the uploaded files, /user/{update,detail}.do the profile. The program is pointed at it
 * with the system property cn.dradaria.fitapp.cloud.host = getUrl().
 */
package cn.dradaria.standin.healthcloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HealthCloudServerStandIn {
    private final HttpServer server;
    /** data_type -> data_id -> item, as pushed through /sync/push.do. */
    private final Map<Integer, TreeMap<String, JsonObject>> items = new HashMap<>();
    /** "sport" / "heart" / "sleep" -> yyyyMMdd -> the pushed day report. */
    private final Map<String, TreeMap<String, JsonObject>> days = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private JsonObject boundWatch;
    private long boundTime;
    /** The account's profile, as last sent through /user/update.do. */
    private JsonObject profile;

    /** Listens on the given port of 127.0.0.1; 0 takes a free one. */
    public HealthCloudServerStandIn(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The day reports of one kind ("sport", "heart", "sleep") received so far, by day. */
    public synchronized Map<String, JsonObject> getDays(String kind) {
        return new TreeMap<>(days.computeIfAbsent(kind, k -> new TreeMap<>()));
    }

    /** The items of one sync data type received so far, by id. */
    public synchronized Map<String, JsonObject> getItems(int dataType) {
        return new TreeMap<>(items.computeIfAbsent(dataType, k -> new TreeMap<>()));
    }

    private void handle(HttpExchange exchange) {
        try {
            byte[] body = read(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] reply;
            if (path.equals("/files/download.do")) {
                byte[] file = files.get(form(body).get("fid"));
                if (file == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                reply = file;
            } else if (type != null && type.startsWith("multipart/form-data")) {
                reply = upload(body, type.substring(type.indexOf("boundary=") + 9)).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                reply = answer(path, form(body)).toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized JsonObject answer(String path, Map<String, String> form) throws Exception {
        if (path.equals("/sync/push.do")) {
            for (JsonElement group : parse(decode(form.get("data"))).getAsJsonArray()) {
                int dataType = group.getAsJsonObject().get("data_type").getAsInt();
                TreeMap<String, JsonObject> stored = items.computeIfAbsent(dataType, k -> new TreeMap<>());
                for (JsonElement item : group.getAsJsonObject().getAsJsonArray("value")) {
                    stored.put(item.getAsJsonObject().get("data_id").getAsString(), item.getAsJsonObject());
                }
            }
            return reply(0, null);
        }
        if (path.equals("/sync/pull.do")) {
            int dataType = Integer.parseInt(form.get("data_type"));
            long from = day(form.get("st")).getTimeInMillis() / 1000;
            Calendar end = day(form.get("et"));
            end.add(Calendar.DAY_OF_MONTH, 1);
            JsonArray value = new JsonArray();
            for (JsonObject item : items.computeIfAbsent(dataType, k -> new TreeMap<>()).values()) {
                long time = Long.parseLong(item.get("attack_time").getAsString());
                if (time >= from && time < end.getTimeInMillis() / 1000) {
                    value.add(item);
                }
            }
            JsonObject group = new JsonObject();
            group.addProperty("data_type", dataType);
            group.add("value", value);
            JsonArray data = new JsonArray();
            data.add(group);
            return reply(0, data);
        }
        if (path.startsWith("/report/push/") && path.endsWith("/daily.do")) {
            String kind = path.split("/")[3];
            for (JsonElement record : parse(decode(form.get("data"))).getAsJsonArray()) {
                days.computeIfAbsent(kind, k -> new TreeMap<>())
                        .put(record.getAsJsonObject().get("date").getAsString(), record.getAsJsonObject());
            }
            return reply(0, null);
        }
        if (path.startsWith("/report/pull/")) {
            String[] parts = path.split("/");
            return reply(0, report(parts[3], parts[4].replace(".do", ""), form.get("date")));
        }
        if (path.equals("/device/bound.do")) {
            boundWatch = parse(form.get("data")).getAsJsonObject().getAsJsonObject("watch_device");
            boundTime = System.currentTimeMillis();
            JsonObject data = new JsonObject();
            data.addProperty("valid_time", boundTime);
            return reply(0, data);
        }
        if (path.equals("/device/unbound.do")) {
            boundWatch = null;
            return reply(0, null);
        }
        if (path.equals("/user/update.do")) {
            profile = parse(form.get("data")).getAsJsonObject();
            return reply(0, null);
        }
        if (path.equals("/user/detail.do")) {
            return reply(0, profile);
        }
        if (path.equals("/device/detail.do")) {
            JsonObject data = new JsonObject();
            data.addProperty("is_bound", boundWatch == null ? 0 : 1);
            data.addProperty("valid_time", boundTime);
            if (boundWatch != null) {
                data.add("watch_device", boundWatch);
            }
            return reply(0, data);
        }
        return reply(1000, null);
    }

    /**
     * Adds up the stored day reports of one kind over the week starting at date (yyyyMMdd), the
     * month (yyyyMM) or the year (yyyy); the detail lists days, or months for a year.
     */
    private JsonObject report(String kind, String period, String date) throws Exception {
        int type = period.equals("week") ? 2 : period.equals("month") ? 3 : 4;
        TreeMap<String, JsonObject> stored = days.computeIfAbsent(kind, k -> new TreeMap<>());
        TreeMap<String, List<JsonObject>> buckets = new TreeMap<>();
        if (type == 2) {
            Calendar day = day(date);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            for (int i = 0; i < 7; i++) {
                String key = format.format(day.getTime());
                if (stored.containsKey(key)) {
                    buckets.computeIfAbsent(key, k -> new ArrayList<>()).add(stored.get(key));
                }
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            for (Map.Entry<String, JsonObject> e : stored.entrySet()) {
                if (e.getKey().startsWith(date)) {
                    String key = type == 4 ? e.getKey().substring(0, 6) : e.getKey();
                    buckets.computeIfAbsent(key, k -> new ArrayList<>()).add(e.getValue());
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("date", Integer.parseInt(date));
        data.addProperty("type", type);
        JsonArray detail = new JsonArray();
        if (kind.equals("sport")) {
            long steps = 0, calorie = 0;
            double distance = 0;
            for (Map.Entry<String, List<JsonObject>> bucket : buckets.entrySet()) {
                long bucketSteps = 0;
                for (JsonObject record : bucket.getValue()) {
                    JsonObject sport = record.getAsJsonObject("sport");
                    bucketSteps += sport.get("step_count").getAsLong();
                    calorie += sport.get("calorie").getAsLong();
                    distance += sport.get("distance").getAsDouble();
                }
                steps += bucketSteps;
                JsonObject entry = new JsonObject();
                entry.addProperty("key", bucket.getKey());
                entry.addProperty("value", bucketSteps);
                detail.add(entry);
            }
            JsonObject sport = new JsonObject();
            sport.addProperty("step_count", steps);
            sport.addProperty("calorie", calorie);
            sport.addProperty("distance", distance);
            sport.add("step_count_detail", detail);
            data.add("sport", sport);
        } else if (kind.equals("heart")) {
            int min = 0, max = 0, restingMin = 0, restingMax = 0, count = 0;
            long avgSum = 0;
            for (Map.Entry<String, List<JsonObject>> bucket : buckets.entrySet()) {
                int bucketMin = 0, bucketMax = 0;
                for (JsonObject record : bucket.getValue()) {
                    JsonObject heart = record.getAsJsonObject("heart_rate");
                    bucketMin = smaller(bucketMin, heart.get("min").getAsInt());
                    bucketMax = Math.max(bucketMax, heart.get("max").getAsInt());
                    restingMin = smaller(restingMin, heart.get("min_resting").getAsInt());
                    restingMax = Math.max(restingMax, heart.get("max_resting").getAsInt());
                    avgSum += heart.get("avg").getAsInt();
                    count++;
                }
                min = smaller(min, bucketMin);
                max = Math.max(max, bucketMax);
                JsonObject entry = new JsonObject();
                entry.addProperty("key", bucket.getKey());
                entry.addProperty("min", bucketMin);
                entry.addProperty("max", bucketMax);
                detail.add(entry);
            }
            JsonObject heart = new JsonObject();
            heart.addProperty("min", min);
            heart.addProperty("max", max);
            heart.addProperty("avg", count == 0 ? 0 : avgSum / count);
            heart.addProperty("min_resting", restingMin);
            heart.addProperty("max_resting", restingMax);
            heart.add("detail", detail);
            data.add("heart_rate", heart);
        } else {
            String[] fields = {"sleep", "awake", "deep", "light"};
            long[] totals = new long[4];
            for (Map.Entry<String, List<JsonObject>> bucket : buckets.entrySet()) {
                for (JsonObject record : bucket.getValue()) {
                    JsonObject sleep = record.getAsJsonObject("sleep");
                    JsonObject entry = new JsonObject();
                    entry.addProperty("date", record.get("date").getAsString());
                    entry.add("st", sleep.get("st"));
                    entry.add("et", sleep.get("et"));
                    for (int i = 0; i < fields.length; i++) {
                        totals[i] += sleep.get(fields[i]).getAsLong();
                        entry.add(fields[i], sleep.get(fields[i]));
                    }
                    if (sleep.has("detail")) {
                        entry.add("detail", sleep.get("detail"));
                    }
                    detail.add(entry);
                }
            }
            JsonObject sleep = new JsonObject();
            for (int i = 0; i < fields.length; i++) {
                sleep.addProperty(fields[i], totals[i]);
            }
            sleep.add("detail", detail);
            data.add("sleep", sleep);
        }
        return data;
    }

    private JsonObject upload(byte[] body, String boundary) {
        String fid = "f" + (files.size() + 1);
        byte[] marker = ("\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
        byte[] end = ("\r\n--" + boundary + "--").getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, marker, 0) + marker.length;
        int stop = indexOf(body, end, start);
        byte[] file = new byte[stop - start];
        System.arraycopy(body, start, file, 0, file.length);
        synchronized (this) {
            files.put(fid, file);
        }
        JsonObject data = new JsonObject();
        data.addProperty("fid", fid);
        data.addProperty("size", file.length);
        // the MD5 of what arrived, which the phone checks against its own
        StringBuilder md5 = new StringBuilder();
        try {
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(file)) {
                md5.append(String.format("%02x", b));
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        data.addProperty("md5", md5.toString());
        return reply(0, data);
    }

    private static int smaller(int current, int value) {
        return current == 0 || (value > 0 && value < current) ? value : current;
    }

    private static JsonObject reply(int code, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", code == 0 ? "ok" : "unknown path");
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static Calendar day(String yyyyMMdd) throws Exception {
        Calendar day = Calendar.getInstance();
        day.setTime(new SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd));
        return day;
    }

    private static JsonElement parse(String json) {
        return new JsonParser().parse(json);
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(byte[] body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
