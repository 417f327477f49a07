/*
 * Stand-in for the watch app store's servers (the store API and the APK CDN), which can't be had
 * here. A small HTTP server on 127.0.0.1: every API call is a form POST to <base>/<call> and is
 * answered {StateCode, StateMsg, Total, Data} from the catalogue (catalogue.json beside this file,
 * read from the project root)
 * and from what earlier calls stored (comments, picked gift codes and pre-registrations per user). GET /apk/<package>.apk
 * serves a package's bytes, with Range; GET /campaign/<id>.html and /appoint/<id>.html a campaign's or a
 * pre-registration's page. The program reaches it through its settings: the DEV build
 * type with the system property cn.dradaria.wear.dev_server, and the CdnList that system_preference
 * answers beside the catalogue's store settings.
 */
package cn.dradaria.standin.appstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class AppStoreServer {

    private final JSONObject catalogue;
    private final Map<Integer, List<JSONObject>> comments = new HashMap<>();
    private final Map<String, String> pickedCodes = new HashMap<>();
    /** The users (tokens) pre-registered for each appointment id. */
    private final Map<Integer, Set<String>> appointed = new HashMap<>();
    private final List<String> rangeRequests = new ArrayList<>();
    /** The form of each API call received, by call name (the last one of each name). */
    public final Map<String, Map<String, String>> lastForms = new java.util.concurrent.ConcurrentHashMap<>();
    private HttpServer server;
    /** Milliseconds the file server waits after each 4 KB it sends (0: no wait). */
    private volatile int throttleMillis;

    public AppStoreServer() {
        try {
            catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("user.dir"),
                    "stubs/appstore/cn/dradaria/standin/appstore/catalogue.json")), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("catalogue.json", e);
        }
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        return getBaseUrl();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setThrottleMillis(int millis) {
        throttleMillis = millis;
    }

    /** The Range headers the file server received, in order. */
    public synchronized List<String> getRangeRequests() {
        return new ArrayList<>(rangeRequests);
    }

    /** The bytes of a package as the file server sends them. */
    public static byte[] apkBytes(String packageName, int size) {
        byte[] data = new byte[size];
        int seed = packageName.hashCode();
        for (int i = 0; i < size; i++) {
            seed = seed * 1103515245 + 12345;
            data[i] = (byte) (seed >>> 16);
        }
        return data;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/apk/")) {
                serveApk(exchange, path.substring("/apk/".length()));
                return;
            }
            if (path.startsWith("/campaign/") || path.startsWith("/appoint/")) {
                // A campaign's or a pre-registration's page: its title and what it says.
                JSONObject item = find(path.startsWith("/campaign/") ? "campaigns" : "appointments",
                        intOf(Map.of("Id", path.replaceAll("\\D", "")), "Id"));
                send(exchange, item == null ? 404 : 200, "text/html; charset=UTF-8", item == null ? new byte[0]
                        : ("<html><body><h1>" + item.optString("Name", item.optString("ApptTitle")) + "</h1><p>"
                        + item.optString("Description", item.optString("PredictOnlineTime")) + "</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            lastForms.put(path.substring(1), form);
            JSONObject reply = answer(path.substring(1), form);
            send(exchange, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String call, Map<String, String> form) throws JSONException {
        switch (call) {
            case "soft_search_list": {
                String keyword = form.containsKey("Keyword") ? form.get("Keyword").toLowerCase(Locale.ROOT) : "";
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject app : apps()) {
                    if (app.getString("SoftName").toLowerCase(Locale.ROOT).contains(keyword)
                            || app.getString("Summary").toLowerCase(Locale.ROOT).contains(keyword)) {
                        found.add(app);
                    }
                }
                return page(softs(found), form);
            }
            case "category_soft_list":
                return page(softs(filter("Category", intOf(form, "CategoryId"))), form);
            case "wj_tag_soft_list":
                // A store tab's apps: its tag is a catalogue category (tag_list_for_wanji).
                return page(softs(filter("Category", intOf(form, "TagId"))), form);
            case "tag_soft_list": {
                // A tag's apps, the tag named by Keyword (a soft's Tags are its category's store tab).
                List<JSONObject> tagged = new ArrayList<>();
                for (JSONObject app : apps()) {
                    if (category(app.getInt("Category")).getString("Name").equals(form.get("Keyword"))) {
                        tagged.add(app);
                    }
                }
                return page(softs(tagged), form);
            }
            case "recommend_developer_soft_list": {
                // The developer's other apps.
                List<JSONObject> others = filter("DeveloperId", intOf(form, "DeveloperId"));
                others.removeAll(filter("SoftId", intOf(form, "SoftId")));
                return page(softs(others), form);
            }
            case "topic_soft_list":
                return page(softs(withTopic(intOf(form, "TopicId"))), form);
            case "rank_soft_list": {
                List<JSONObject> ranked = apps();
                ranked.sort((a, b) -> Long.compare(b.optLong("DownloadNumber"), a.optLong("DownloadNumber")));
                return page(softs(ranked), form);
            }
            case "latest_soft_detail":
            case "soft_item_full_details": {
                // A version is asked for by its SoftItemId, which is its soft's id here.
                List<JSONObject> app = filter("SoftId", intOf(form, form.containsKey("SoftId") ? "SoftId" : "SoftItemId"));
                return app.isEmpty() ? fail("no app " + form) : ok(soft(app.get(0)), 1);
            }
            case "comment_soft": {
                if (isEmpty(form.get("TokenId"))) {
                    return fail("sign in first");
                }
                JSONObject comment = new JSONObject().put("Content", form.get("Content"))
                        .put("Stars", intOf(form, "Stars")).put("Uid", form.get("TokenId"))
                        .put("VersionName", form.get("VersionName"));
                synchronized (comments) {
                    List<JSONObject> list = comments.computeIfAbsent(intOf(form, "SoftItemId"), k -> new ArrayList<>());
                    comment.put("CommentId", list.size() + 1);
                    list.add(comment);
                }
                return ok(new JSONObject().put("CommentId", comment.getInt("CommentId")), 1);
            }
            case "soft_normal_comment_list": {
                List<JSONObject> list;
                synchronized (comments) {
                    list = new ArrayList<>(comments.getOrDefault(intOf(form, "SoftItemId"), new ArrayList<>()));
                }
                return page(new JSONArray(list), form);
            }
            case "gift_code": {
                // Exchanges a gift: the user gets the next free code (the same one again later).
                String user = form.get("TokenId");
                if (isEmpty(user)) {
                    return fail("sign in first");
                }
                JSONObject gift = gift(intOf(form, "giftId"));
                if (gift == null) {
                    return fail("no gift " + form.get("giftId"));
                }
                String key = user + "/" + gift.getInt("Id");
                synchronized (pickedCodes) {
                    if (!pickedCodes.containsKey(key)) {
                        JSONArray codes = gift.getJSONArray("Codes");
                        if (countPicked(gift.getInt("Id")) >= codes.length()) {
                            return fail("no codes left");
                        }
                        pickedCodes.put(key, codes.getString(countPicked(gift.getInt("Id"))));
                    }
                    return ok(new JSONObject().put("GiftId", gift.getInt("Id")).put("Code", pickedCodes.get(key))
                            .put("GiftStatus", new JSONObject().put("Status", 4)
                                    .put("RestCount", gift.getJSONArray("Codes").length() - countPicked(gift.getInt("Id")))), 1);
                }
            }
            case "gift_list": {
                // A soft's gifts, each with its state for this user: 4 exchanged (the user holds a code),
                // 2 open to exchange, 1 supplying (no code left).
                JSONArray list = new JSONArray();
                JSONArray gifts = catalogue.getJSONArray("gifts");
                for (int i = 0; i < gifts.length(); i++) {
                    JSONObject gift = gifts.getJSONObject(i);
                    if (gift.getInt("SoftId") == intOf(form, "SoftId")) {
                        int rest;
                        boolean picked;
                        synchronized (pickedCodes) {
                            rest = gift.getJSONArray("Codes").length() - countPicked(gift.getInt("Id"));
                            picked = pickedCodes.containsKey(form.get("TokenId") + "/" + gift.getInt("Id"));
                        }
                        list.put(new JSONObject().put("GiftId", gift.getInt("Id")).put("SoftId", gift.getInt("SoftId"))
                                .put("Name", gift.getString("Name")).put("GiftStatus", new JSONObject()
                                        .put("Status", picked ? 4 : rest > 0 ? 2 : 1).put("RestCount", rest)));
                    }
                }
                return page(list, form);
            }
            case "tag_list_for_wanji": {
                JSONArray tags = new JSONArray();
                JSONArray categories = catalogue.getJSONArray("categories");
                for (int i = 0; i < categories.length(); i++) {
                    tags.put(new JSONObject().put("TagId", categories.getJSONObject(i).getInt("Id"))
                            .put("TagName", categories.getJSONObject(i).getString("Name")));
                }
                return ok(tags, tags.length());
            }
            case "topic_by_type": {
                JSONArray topics = catalogue.getJSONArray("topics");
                for (int i = 0; i < topics.length(); i++) {
                    JSONObject topic = topics.getJSONObject(i);
                    if (topic.getInt("Type") == intOf(form, "TopicType")) {
                        return ok(new JSONObject().put("TopicId", topic.getInt("Id"))
                                .put("TopicName", topic.getString("Name")).put("TopicType", topic.getInt("Type")), 1);
                    }
                }
                return fail("no topic of type " + form.get("TopicType"));
            }
            case "ad_item_list": {
                // The banner slots: one app banner (ResourceType 1 = APP_INFO) per app, most downloaded first.
                List<JSONObject> ranked = apps();
                ranked.sort((a, b) -> Long.compare(b.optLong("DownloadNumber"), a.optLong("DownloadNumber")));
                JSONArray slots = new JSONArray();
                for (JSONObject app : ranked) {
                    JSONObject banner = new JSONObject().put("BannerId", app.getInt("SoftId")).put("ResourceType", 1)
                            .put("Icon", "/banner/" + app.getString("PackageName") + ".png").put("Resource", soft(app));
                    slots.put(new JSONObject().put("ResourceType", 1).put("AdItemId", app.getInt("SoftId"))
                            .put("Title", app.getString("SoftName")).put("Resource", banner));
                }
                return page(slots, form);
            }
            case "identity_info": {
                // What the store knows of a signed-in user: a checked phone number, a checked real name.
                if (isEmpty(form.get("TokenId"))) {
                    return fail("sign in first");
                }
                JSONObject user = catalogue.getJSONObject("users").optJSONObject(form.get("TokenId"));
                return ok(new JSONObject().put("MobileIdentity", user == null ? 0 : user.optInt("MobileIdentity"))
                        .put("RealIdentity", user == null ? 0 : user.optInt("RealIdentity")), 1);
            }
            case "system_preference":
                return ok(new JSONObject(catalogue.getJSONObject("settings").toString()).put("CdnList", getBaseUrl()), 1);
            case "top_keyword_list": {
                // The search page's hot words: the apps' names, most downloaded first, games apart.
                JSONArray appWords = new JSONArray();
                JSONArray gameWords = new JSONArray();
                for (JSONObject app : byDownloads()) {
                    (category(app.getInt("Category")).optBoolean("Game") ? gameWords : appWords)
                            .put(new JSONObject().put("Keyword", app.getString("SoftName")));
                }
                return ok(new JSONObject().put("App", appWords).put("Game", gameWords), appWords.length() + gameWords.length());
            }
            case "hot_soft_list":
                return page(softs(byDownloads()), form);
            case "similar_keyword_list": {
                // Suggestions for what is typed so far: the apps whose name holds it, and their names.
                List<JSONObject> found = named(form.get("Keyword"));
                JSONArray words = new JSONArray();
                for (JSONObject app : found) {
                    words.put(app.getString("SoftName"));
                }
                return ok(new JSONObject().put("Apps", softs(found)).put("Keywords", words), found.size());
            }
            case "appoint_list_by_key_word": {
                // The pre-registrations whose title holds the keyword.
                JSONArray found = new JSONArray();
                JSONArray appointments = catalogue.getJSONArray("appointments");
                for (int i = 0; i < appointments.length(); i++) {
                    if (contains(appointments.getJSONObject(i).getString("ApptTitle"), form.get("Keyword"))) {
                        found.put(appointment(appointments.getJSONObject(i), form.get("TokenId")));
                    }
                }
                return page(found, form);
            }
            case "report_appointment":
            case "cancel_appointment": {
                // Pre-registers the user for an appointment, or cancels it; answers the new count (Num).
                if (isEmpty(form.get("TokenId"))) {
                    return fail("sign in first");
                }
                JSONArray appointments = catalogue.getJSONArray("appointments");
                for (int i = 0; i < appointments.length(); i++) {
                    JSONObject appointment = appointments.getJSONObject(i);
                    if (appointment.getInt("Id") == intOf(form, "AppointmentId")) {
                        synchronized (appointed) {
                            Set<String> users = appointed.computeIfAbsent(appointment.getInt("Id"), k -> new HashSet<>());
                            if ("report_appointment".equals(call)) {
                                users.add(form.get("TokenId"));
                            } else {
                                users.remove(form.get("TokenId"));
                            }
                        }
                        return ok(new JSONObject().put("Num", appointment(appointment, null).getInt("ApptPerson")), 1);
                    }
                }
                return fail("no appointment " + form.get("AppointmentId"));
            }
            case "related_word_list": {
                JSONArray words = new JSONArray();
                for (JSONObject app : related(form.get("Keyword"), intOf(form, "Size"))) {
                    words.put(new JSONObject().put("Name", app.getString("SoftName")).put("Score", app.getLong("DownloadNumber")));
                }
                return ok(words, words.length());
            }
            case "recommended_soft_list": {
                JSONArray recommended = softs(related(form.get("Keyword"), intOf(form, "Size")));
                return ok(recommended, recommended.length());
            }
            case "soft_activity_list": {
                // The campaigns an app takes part in.
                JSONArray found = new JSONArray();
                JSONArray campaigns = catalogue.getJSONArray("campaigns");
                for (int i = 0; i < campaigns.length(); i++) {
                    if (campaigns.getJSONObject(i).getInt("SoftId") == intOf(form, "SoftId")) {
                        found.put(campaign(campaigns.getJSONObject(i)));
                    }
                }
                return page(found, form);
            }
            case "activity_soft_list":
            case "activity_detail": {
                // A campaign's apps, or the campaign with them (SoftList).
                JSONObject campaign = find("campaigns", intOf(form, "ActivityId"));
                if (campaign == null) {
                    return fail("no campaign " + form.get("ActivityId"));
                }
                campaign = campaign(campaign);
                JSONArray softs = softs(filter("SoftId", campaign.getInt("SoftId")));
                return "activity_soft_list".equals(call) ? page(softs, form)
                        : ok(campaign.put("SoftList", softs).put("SoftTotal", softs.length()), 1);
            }
            case "soft_list_by_package_names": {
                // The store's apps among the packages named (PackageName: "a,b,").
                List<JSONObject> found = new ArrayList<>();
                for (String name : String.valueOf(form.get("PackageName")).split(",")) {
                    for (JSONObject app : apps()) {
                        if (app.getString("PackageName").equals(name)) {
                            found.add(app);
                        }
                    }
                }
                return ok(softs(found), found.size());
            }
            case "can_update_soft_list": {
                // The updates of the apps sent (Softs: PackageName, VersionCode): each newer catalogue
                // version, under its package name.
                JSONObject updates = new JSONObject();
                JSONArray installed = new JSONArray(form.containsKey("Softs") ? form.get("Softs") : "[]");
                for (int i = 0; i < installed.length(); i++) {
                    for (JSONObject app : apps()) {
                        if (app.getString("PackageName").equals(installed.getJSONObject(i).optString("PackageName"))
                                && app.getInt("VersionCode") > installed.getJSONObject(i).optInt("VersionCode")) {
                            updates.put(app.getString("PackageName"), soft(app).getJSONObject("SoftItem"));
                        }
                    }
                }
                return ok(updates, updates.length());
            }
            case "download": {
                List<JSONObject> app = filter("SoftId", intOf(form, "SoftItemId"));
                return app.isEmpty() ? fail("no app " + form.get("SoftItemId"))
                        : ok(new JSONObject().put("FileUrl", getBaseUrl() + fileUrl(app.get(0))), 1);
            }
            default:
                return fail("unknown call " + call);
        }
    }

    private int countPicked(int giftId) {
        int n = 0;
        for (String key : pickedCodes.keySet()) {
            if (key.endsWith("/" + giftId)) {
                n++;
            }
        }
        return n;
    }

    private void serveApk(HttpExchange exchange, String name) throws IOException {
        JSONObject app = null;
        for (JSONObject a : apps()) {
            if ((a.optString("PackageName") + ".apk").equals(name)) {
                app = a;
            }
        }
        if (app == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] data = apkBytes(app.optString("PackageName"), app.optInt("FileSize"));
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null) {
            synchronized (this) {
                rangeRequests.add(range);
            }
            from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            if (from >= data.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(range != null ? 206 : 200, data.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = from; i < data.length; i += 4096) {
                out.write(data, i, Math.min(4096, data.length - i));
                out.flush();
                if (throttleMillis > 0) {
                    Thread.sleep(throttleMillis);
                }
            }
        } catch (InterruptedException | IOException e) {
            // the client went away, as a paused download does
        }
    }

    private List<JSONObject> apps() {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = catalogue.optJSONArray("apps");
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    private List<JSONObject> filter(String key, int value) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject app : apps()) {
            if (app.optInt(key) == value) {
                list.add(app);
            }
        }
        return list;
    }

    private List<JSONObject> withTopic(int topicId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject app : apps()) {
            JSONArray topics = app.optJSONArray("Topics");
            for (int i = 0; topics != null && i < topics.length(); i++) {
                if (topics.optInt(i) == topicId) {
                    list.add(app);
                }
            }
        }
        return list;
    }

    private List<JSONObject> byDownloads() {
        List<JSONObject> ranked = apps();
        ranked.sort((a, b) -> Long.compare(b.optLong("DownloadNumber"), a.optLong("DownloadNumber")));
        return ranked;
    }

    private static boolean contains(String text, String keyword) {
        return keyword != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    private List<JSONObject> named(String keyword) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject app : apps()) {
            if (contains(app.getString("SoftName"), keyword)) {
                list.add(app);
            }
        }
        return list;
    }

    /** At most size (0: no limit) apps of the categories of the apps named by keyword, not those, most downloaded first. */
    private List<JSONObject> related(String keyword, int size) throws JSONException {
        List<JSONObject> found = named(keyword);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject app : byDownloads()) {
            for (JSONObject match : found) {
                if (!found.contains(app) && !list.contains(app) && app.getInt("Category") == match.getInt("Category")
                        && (size <= 0 || list.size() < size)) {
                    list.add(app);
                }
            }
        }
        return list;
    }

    private JSONObject category(int id) throws JSONException {
        JSONArray categories = catalogue.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getInt("Id") == id) {
                return categories.getJSONObject(i);
            }
        }
        return new JSONObject();
    }

    /** An appointment as sent to this user: the catalogue's count plus the users pre-registered, and whether he is (1) or not (0). */
    private JSONObject appointment(JSONObject appointment, String user) throws JSONException {
        synchronized (appointed) {
            Set<String> users = appointed.getOrDefault(appointment.getInt("Id"), new HashSet<>());
            return new JSONObject(appointment.toString()).put("ApptPerson", appointment.getInt("ApptPerson") + users.size())
                    .put("DetailSite", getBaseUrl() + appointment.getString("DetailSite"))
                    .put("AppointmentStatus", users.contains(user) ? 1 : 0);
        }
    }

    /** The catalogue's entry of this list with this Id, or null. */
    private JSONObject find(String list, int id) throws JSONException {
        JSONArray items = catalogue.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("Id") == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** A campaign as sent: its page's address is on this server. */
    private JSONObject campaign(JSONObject campaign) throws JSONException {
        return new JSONObject(campaign.toString()).put("WebUrl", getBaseUrl() + campaign.getString("WebUrl"));
    }

    private JSONObject gift(int id) {
        JSONArray gifts = catalogue.optJSONArray("gifts");
        for (int i = 0; i < gifts.length(); i++) {
            if (gifts.optJSONObject(i).optInt("Id") == id) {
                return gifts.optJSONObject(i);
            }
        }
        return null;
    }

    /** The store tab (tag) of a catalogue category, as tag_list_for_wanji lists it. */
    private JSONObject tag(int categoryId) throws JSONException {
        JSONArray categories = catalogue.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getInt("Id") == categoryId) {
                return new JSONObject().put("TagId", categoryId).put("TagName", categories.getJSONObject(i).getString("Name"));
            }
        }
        return new JSONObject();
    }

    private static String fileUrl(JSONObject app) {
        return "/apk/" + app.optString("PackageName") + ".apk";
    }

    /** An app as the store API sends it: the soft with its current version (SoftItem). */
    private JSONObject soft(JSONObject app) throws JSONException {
        JSONObject item = new JSONObject().put("SoftItemId", app.getInt("SoftId"))
                .put("VersionCode", app.getInt("VersionCode")).put("VersionName", app.getString("VersionName"))
                .put("FileSize", app.getLong("FileSize")).put("ItemName", app.getString("SoftName"))
                .put("Icon", new JSONObject().put("Px100", "/icon/" + app.getString("PackageName") + ".png"));
        // An app marked DownloadCallOnly gives its package's address only through the download call.
        if (!app.optBoolean("DownloadCallOnly")) {
            item.put("FileUrl", getBaseUrl() + fileUrl(app)).put("FileRelativeUrl", fileUrl(app));
        }
        return new JSONObject().put("SoftId", app.getInt("SoftId")).put("SoftName", app.getString("SoftName"))
                .put("PackageName", app.getString("PackageName")).put("Summary", app.getString("Summary"))
                .put("Description", app.getString("Description")).put("Developer", new JSONObject()
                        .put("DeveloperId", app.getInt("DeveloperId")).put("DeveloperName", app.getString("DeveloperName")))
                .put("Tags", new JSONArray().put(tag(app.getInt("Category"))))
                .put("DownloadNumber", app.getLong("DownloadNumber")).put("SoftItem", item);
    }

    private JSONArray softs(List<JSONObject> apps) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject app : apps) {
            array.put(soft(app));
        }
        return array;
    }

    /** The page PageNo (from 1) of PageSize items, Total being all of them. */
    private static JSONObject page(JSONArray all, Map<String, String> form) throws JSONException {
        int pageNo = Math.max(1, intOf(form, "PageNo"));
        int pageSize = intOf(form, "PageSize") > 0 ? intOf(form, "PageSize") : 20;
        JSONArray page = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.length(), pageNo * pageSize); i++) {
            page.put(all.get(i));
        }
        return ok(page, all.length());
    }

    private static JSONObject ok(Object data, int total) throws JSONException {
        return new JSONObject().put("StateCode", 1).put("StateMsg", "ok").put("Total", total).put("Data", data);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("StateCode", 0).put("StateMsg", message).put("Total", 0);
    }

    private static int intOf(Map<String, String> form, String key) {
        try {
            return Integer.parseInt(form.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
