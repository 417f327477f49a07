package cn.dradaria.standin.watch;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the watch (a device, not rebuilt), on the Bluetooth side: it sits behind the
 * RFCOMM socket that the host hands the program, reads the program's frames, acknowledges each
 * one with a "commonreply" under the same id, and answers from its own state: device info,
 * settings and setup steps, contacts, files and health records. Its own frames carry id -1, one
 * frame per write with a short pause, because the program reads 990-byte chunks.
 */
public class StandInWatch {
    /** Device info as the watch reports it ("avail" is "<value> <unit>"). */
    public final Map<String, String> info = new ConcurrentHashMap<>();
    /** The data last sent under each command and type the watch keeps as a setting. */
    public final Map<String, String> settings = new ConcurrentHashMap<>();
    /** Every text message received, in order. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    /** Files received as photo, mp3 or bin frames, by name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Contacts stored from contact packets. */
    public final List<JSONObject> contacts = new CopyOnWriteArrayList<>();
    /** Health records by kind ("sport", "heart_rate", "sleep", "health"), each with a "time". */
    public final Map<String, List<JSONObject>> records = new ConcurrentHashMap<>();
    /** Media on the watch that thumbnails can be asked for, by file id. */
    public final Map<Integer, byte[]> media = new ConcurrentHashMap<>();
    /** eSIM activation codes of the profiles downloaded, and the one waiting for its confirmation code. */
    public final List<String> esimProfiles = new CopyOnWriteArrayList<>();
    private volatile String esimPending;
    /** Frames to leave unanswered, as a busy watch does; counts down per frame. */
    public volatile int framesToIgnore;
    /** Wi-Fi Direct address the watch reports on a wakeup. */
    public volatile String p2pAddress = "02:00:00:00:00:01";
    /** Whether the watch uses the phone's network over Bluetooth. */
    public volatile boolean btNetShared = true;

    private OutputStream out;
    private Thread reader;

    public StandInWatch() {
        info.put("battery", "80");
        info.put("version", "2.1.0");
        info.put("sn", "SW0000000001");
        info.put("name", "Stand-in watch");
        info.put("avail", "2 GB");
        info.put("model", "SW100");
        info.put("romversion", "SW100_V2.1.0");
        info.put("productmodel", "SW100");
        info.put("imei", "860000000000001");
        info.put("eid", "89049032000000000000000000000001");
        info.put("countrycode", "CN");
        info.put("isinternational", "0");
        info.put("internationalversion", "");
    }

    /** Starts serving the program over the given stream pair, until the input ends. */
    public synchronized void attach(InputStream fromPhone, OutputStream toPhone) {
        out = toPhone;
        reader = new Thread(() -> {
            try {
                while (true) {
                    Frames.Frame frame = Frames.read(fromPhone);
                    if (framesToIgnore > 0) {
                        framesToIgnore--;
                        continue;
                    }
                    send("text", frame.id, "", new JSONObject().put("command", "commonreply").toString());
                    handle(frame);
                }
            } catch (Exception e) {
                // the link is gone
            }
        }, "StandInWatch");
        reader.setDaemon(true);
        reader.start();
    }

    /** The watch goes out of range: it stops reading and answering, and its end of the link dies. */
    public void leave() {
        reader.interrupt();
    }

    /** Sends a message of the watch's own (id -1), such as a ring request. */
    public void sendText(String json) throws IOException {
        send("text", -1, "", json);
    }

    private synchronized void send(String type, int id, String name, String payload) throws IOException {
        send(type, id, name, payload.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void send(String type, int id, String name, byte[] payload) throws IOException {
        out.write(Frames.encode(type, id, name, payload));
        out.flush();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handle(Frames.Frame frame) throws Exception {
        switch (frame.type) {
            case "text":
                handleText(new JSONObject(frame.text()));
                break;
            case "contact":
                handleContact(frame.text());
                break;
            default:
                files.put(frame.name, frame.payload);
                reply("message", new JSONObject().put("type", "binrecvfilesuccess").put("filename", frame.name));
                break;
        }
    }

    private void handleText(JSONObject json) throws Exception {
        received.add(json);
        String command = json.optString("command");
        JSONObject data = json.optJSONObject("data");
        String type = data != null ? data.optString("type") : "";
        switch (command) {
            case "deviceinfo":
                send("text", -1, "", new JSONObject().put("command", "deviceinfo")
                        .put("data", new JSONObject(new LinkedHashMap<String, Object>(info))).toString());
                break;
            case "wifimanager":
                if ("wakeup".equals(type)) {
                    reply("wifimanager", new JSONObject().put("type", "wakeupreply").put("result", p2pAddress));
                }
                break;
            case "sports":
                replyRecords(json, data, "sports", type);
                break;
            case "sportsble":
                if ("heart_rate".equals(type)) {
                    // the newer watch first tells how many detail entries the range holds
                    JSONObject size = new JSONObject().put("size", inRange("heart_rate_detail", data).length());
                    reply("sportsble", new JSONObject().put("type", "heart_ratereply").put("sessionid", json.optString("sessionid"))
                            .put("heart_rate_size", new JSONArray().put(size).toString()));
                } else {
                    replyRecords(json, data, "sportsble", type);
                }
                break;
            case "filetransferbinary":
                replyThumbnail(data);
                break;
            case "esim":
                handleEsim(data.optString("message"));
                break;
            case "account":
                // the watch keeps the settings or setup step it was sent, then answers that step
                settings.put(command + "/" + type, data.toString());
                reply("account", new JSONObject().put("type", "setupwizard")
                        .put("msg", "setupwizard".equals(type) ? data.optString("msg") : type));
                break;
            case "message":
                if ("ring".equals(type)) {
                    // the phone was found: the watch stops ringing it and says so
                    reply("message", new JSONObject().put("type", "ringreply"));
                }
                if ("setmarquee".equals(type)) {
                    // the watch shows the marquee texts it was sent and tells which it now holds
                    settings.put("message/setmarquee", data.toString());
                    reply("message", new JSONObject().put("type", "setmarqueereply")
                            .put("marquee", new JSONObject(settings.get("message/setmarquee")).optString("marquee")));
                    break;
                }
                if ("factoryreset".equals(type)) {
                    // the watch wipes what it keeps and says so
                    settings.clear();
                    contacts.clear();
                    records.clear();
                    files.clear();
                    reply("message", new JSONObject().put("type", "factoryresetreply"));
                    break;
                }
                if ("setbtnet".equals(type)) {
                    // 1 switches its use of the phone's Bluetooth network; 0 asks, 2 tells the screen's last state
                    if (data.optInt("actiontype") == 1) {
                        btNetShared = data.optBoolean("switchstate");
                    }
                    if (data.optInt("actiontype") != 2) {
                        reply("message", new JSONObject().put("type", "setbtnetreply")
                                .put("switchresult", btNetShared ? "connect" : "disconnect"));
                    }
                }
                // and keeps the message like any other
            default:
                // Everything else the watch keeps, so that a later query shows it.
                settings.put(type.isEmpty() ? command : command + "/" + type,
                        data != null ? data.toString() : json.optString("data"));
                break;
        }
    }

    private void reply(String command, JSONObject data) throws IOException {
        try {
            send("text", -1, "", new JSONObject().put("command", command).put("data", data).toString());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** Answers a health request with the stored records of its kind inside its time range. */
    private void replyRecords(JSONObject json, JSONObject data, String command, String kind) throws Exception {
        JSONArray list = inRange(kind, data);
        int offset = data.optInt("offset", 0);
        int length = data.optInt("length", list.length());
        JSONArray page = new JSONArray();
        for (int i = offset; i < Math.min(list.length(), offset + length); i++) {
            page.put(list.get(i));
        }
        String key = kind.endsWith("_detail") ? kind + "_" : kind;
        JSONObject reply = new JSONObject().put("type", kind + "reply")
                .put("sessionid", json.optString("sessionid")).put(key + "data", page.toString());
        reply(command, reply);
    }

    /** The stored records of a kind inside the request's time range; detail entries as "time value type". */
    private JSONArray inRange(String kind, JSONObject data) {
        long start = data.optLong("starttime");
        long end = data.optLong("endtime");
        JSONArray list = new JSONArray();
        List<JSONObject> stored = records.get(kind);
        if (stored != null) {
            for (JSONObject r : stored) {
                long t = r.optLong("time");
                if (t >= start && t <= end) {
                    list.put(kind.endsWith("_detail") ? t + " " + r.optInt("value") + " " + r.optInt("type") : r);
                }
            }
        }
        return list;
    }

    /** A thumbnail request gets the file count and digests, then the bytes as a commonfile frame. */
    private void replyThumbnail(JSONObject data) throws Exception {
        String name = data.optString("filename");
        byte[] bytes = media.get(data.optInt("fileid"));
        JSONArray digests = new JSONArray();
        if (bytes != null) {
            StringBuilder md5 = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                md5.append(String.format("%02x", b));
            }
            digests.put(new JSONObject().put("a", bytes.length).put("b", md5.toString()));
        }
        reply("filetransferbinary", new JSONObject().put("type", "fileinforeply").put("function", "mediathumbnail")
                .put("filecount", digests.length()).put("filedigest", digests.toString()));
        if (bytes != null) {
            send("commonfile", -1, name, bytes);
        }
    }

    /**
     * "BFBF" asks for the EID and IMEI. "BF20", the code's length in hex and the code's characters
     * in hex download a profile; a code whose fifth "$" field is 1 waits for its confirmation code
     * ("BF2001058" ...), which the watch asks for with "BF200103". A profile held already is
     * answered "BF200100".
     */
    private void handleEsim(String message) throws Exception {
        if ("BFBF".equals(message)) {
            // Its profiles: the stand-in numbers the downloaded ones in order; the first is enabled.
            JSONArray profiles = new JSONArray();
            for (int i = 0; i < esimProfiles.size(); i++) {
                profiles.put(new JSONObject().put("iccid", String.format("8986%016d", i + 1))
                        .put("imsi", String.format("46000%010d", i + 1)).put("state", i == 0 ? "1" : "0"));
            }
            reply("esim", new JSONObject().put("type", "all").put("message", new JSONObject()
                    .put("eid", info.get("eid")).put("imei", info.get("imei")).put("profile", profiles).toString()));
        } else if (message.startsWith("BF2001058") && esimPending != null) {
            esimProfiles.add(esimPending);
            esimPending = null;
        } else if (message.startsWith("BF20") && !message.startsWith("BF2001")) {
            String body = message.substring(4);
            for (int digits = 1; digits <= 3; digits++) {
                if (body.length() - digits == 2 * Integer.parseInt(body.substring(0, digits), 16)) {
                    StringBuilder code = new StringBuilder();
                    for (int i = digits; i < body.length(); i += 2) {
                        code.append((char) Integer.parseInt(body.substring(i, i + 2), 16));
                    }
                    String[] fields = code.toString().split("\\$", -1);
                    if (esimProfiles.contains(code.toString())) {
                        reply("esim", new JSONObject().put("type", "esim").put("message", "BF200100"));
                    } else if (fields.length > 4 && "1".equals(fields[4])) {
                        esimPending = code.toString();
                        reply("esim", new JSONObject().put("type", "esim").put("message", "BF200103"));
                    } else {
                        esimProfiles.add(code.toString());
                    }
                    return;
                }
            }
        }
    }

    private void handleContact(String body) throws Exception {
        if (body.startsWith("sync_clear")) {
            contacts.clear();
        } else if (body.startsWith("sync_begin")) {
            contacts.clear();
            send("text", -1, "", new JSONObject().put("command", "contact").put("sync_ready", "1").toString());
        } else if (body.startsWith("[")) {
            JSONArray packet = new JSONArray(body);
            for (int i = 0; i < packet.length(); i++) {
                contacts.add(packet.getJSONObject(i));
            }
            send("text", -1, "", new JSONObject().put("command", "contact").put("sync_insert_progress", "100").toString());
        }
    }

    /** Kept records of one kind, for the program to fetch. */
    public void addRecord(String kind, JSONObject record) {
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(record);
    }
}
