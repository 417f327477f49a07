/*
 * Stand-in for the game-content and usage-report servers of the data client (com.zendalia.data).
 * A small HTTP server on 127.0.0.1 with its own articles and videos (the table below): the client
 * reaches it when the system properties "hj.data.host" and "hj.report.host" hold its address
 * (set before com.zendalia.device.ApiUrls loads). It pages article lists by package and type,
 * answers article details with recommendations from the same game, a game's cover video, and
 * counts start and activation reports.
 */
package com.zendalia.standin.contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ContentServer {
	/** id, package, type (1 strategy, 2 review, 3 news), title, ctime (s), content. */
	private static final String[][] ARTICLES = {
			{ "101", "com.example.racer", "1", "Racer: first laps", "1700000000", "<p>Brake before the bend.</p>" },
			{ "102", "com.example.racer", "1", "Racer: drifting", "1700100000", "<p>Hold the brake and steer.</p>" },
			{ "103", "com.example.racer", "1", "Racer: all tracks", "1700200000", "<p>Twelve tracks in four cups.</p>" },
			{ "104", "com.example.racer", "2", "Racer review", "1700300000", "<p>Fast and fair.</p>" },
			{ "105", "com.example.racer", "3", "Racer 2.0 is out", "1700400000", "<p>New cars.</p>" },
			{ "201", "com.example.chess", "1", "Chess openings", "1700500000", "<p>Control the centre.</p>" },
			{ "301", "com.example.go", "1", "围棋入门", "1700600000",
					"<p>" + new String(new char[100]).replace("\0", "黑先白后，金角银边草肚皮。") + "</p>" } };
	/** package, video id, title, address. */
	private static final String[][] VIDEOS = {
			{ "com.example.racer", "v1", "Racer trailer", "http://127.0.0.1/video/racer.mp4" } };

	private final HttpServer server;
	public final AtomicInteger startReports = new AtomicInteger();
	public final AtomicInteger activations = new AtomicInteger();

	/** On the given port (0: any free one). */
	public ContentServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
		int status = 200;
		JSONObject answer = new JSONObject();
		try {
			if (path.equals("/api/article/getbypackage")) {
				List<String[]> found = new ArrayList<>();
				for (String[] a : ARTICLES) {
					if (a[1].equals(q.get("package")) && a[2].equals(q.get("type"))) {
						found.add(a);
					}
				}
				int pn = Math.max(1, Integer.parseInt(q.getOrDefault("pn", "1")));
				int rn = Math.max(1, Integer.parseInt(q.getOrDefault("rn", "10")));
				JSONArray list = new JSONArray();
				for (int i = (pn - 1) * rn; i < Math.min(found.size(), pn * rn); i++) {
					list.put(listItem(found.get(i)));
				}
				answer.put("total", found.size()).put("has_more", pn * rn < found.size())
						.put("keywords", new JSONArray()).put("list", list)
						.put("summary", new JSONObject().put("title", q.get("game_name")));
			} else if (path.equals("/api/article/getbyid")) {
				String[] a = article(q.get("id"));
				if (a == null) {
					status = 404;
					answer.put("error_code", 404).put("error_msg", "no article " + q.get("id"));
				} else {
					JSONArray rec = new JSONArray();
					for (String[] other : ARTICLES) {
						if (other[1].equals(a[1]) && !other[0].equals(a[0])) {
							rec.put(listItem(other));
						}
					}
					answer.put("info", new JSONObject().put("title", a[3]).put("content", a[5]).put("source", "stand-in")
							.put("source_url", "").put("type_tag", a[2]).put("keywords", a[1]).put("ctime", Long.parseLong(a[4]))
							.put("v_cnt", 0).put("approval_cnt", 0)).put("rec", rec).put("videoRec", new JSONArray());
				}
			} else if (path.equals("/api/video/getcoverrecbypackage")) {
				for (String[] v : VIDEOS) {
					if (v[0].equals(q.get("package"))) {
						answer.put("info", new JSONObject().put("id", v[1]).put("title", v[2]).put("video_url", v[3]));
					}
				}
				if (!answer.has("info")) {
					status = 404;
					answer.put("error_code", 404).put("error_msg", "no video for " + q.get("package"));
				}
			} else if (path.equals("/api/sdk/reportactive") || path.equals("/api/sdk/activate")) {
				(path.endsWith("activate") ? activations : startReports).incrementAndGet();
				answer.put("succ", 1).put("up_apps", 0).put("interval", 24).put("check_update_switch", 0)
						.put("open_app_switch", 0).put("new_res_interval", 24);
			} else {
				status = 404;
				answer.put("error_code", 404).put("error_msg", "unknown path");
			}
		} catch (Exception e) {
			status = 400;
			answer = new JSONObject();
		}
		byte[] bytes = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String[] article(String id) {
		for (String[] a : ARTICLES) {
			if (a[0].equals(id)) {
				return a;
			}
		}
		return null;
	}

	private static JSONObject listItem(String[] a) throws Exception {
		return new JSONObject().put("id", a[0]).put("title", a[3]).put("package_name", a[1]).put("preview", "")
				.put("ctime", Long.parseLong(a[4])).put("thumbs", new JSONArray());
	}

	private static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}
}
