/*
 * Stand-in for the ad SDK's ad server (an ad service, not rebuilt). A small HTTP server on
 * 127.0.0.1: the SDK reaches it when the system property "ssp.ad.host" holds its address. It holds
 * no ad inventory, so every well-formed ad request is answered "no ad" (error_code 6) and the SDK
 * takes its no-ad path; requests whose parameters don't decrypt get error_code 2. Close, error and
 * exception reports and tracker calls (/track/...) are kept in memory and answered 200; the host
 * mapping is empty.
 */
package com.zendalia.standin.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AdServer {
	private final HttpServer server;
	/** The decrypted parameters of each ad request, in order. */
	public final List<String> adRequests = Collections.synchronizedList(new ArrayList<String>());
	/** The paths of the tracker URLs called (ads may point their trackers at /track/...). */
	public final List<String> trackerHits = Collections.synchronizedList(new ArrayList<String>());
	/** The bodies of close, error and exception reports, in order. */
	public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	public AdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** What "ssp.ad.host" is to hold. */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		String answer;
		if (path.equals("/api/ad/get")) {
			String params = decrypt(query.get("cuid"), query.get("p"));
			if (params == null || !params.startsWith("{")) {
				answer = "{\"request_id\":\"" + UUID.randomUUID() + "\",\"error_code\":2}";
			} else {
				adRequests.add(params);
				answer = "{\"request_id\":\"" + UUID.randomUUID() + "\",\"error_code\":6}";
			}
		} else if (path.startsWith("/track/")) {
			trackerHits.add(path);
			answer = "{}";
		} else if (path.equals("/api/host/mapping")) {
			answer = "{\"mapping\":{},\"interval\":3600}";
		} else if (path.startsWith("/api/ad/close") || path.startsWith("/api/report/")) {
			reports.add(body);
			answer = "{\"request_id\":\"" + UUID.randomUUID() + "\",\"error_code\":0}";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** AES-128/CBC with the cuid (cut or padded with '0' to 16) as key and IV, Base64 text. */
	static String decrypt(String cuid, String data) {
		if (cuid == null || data == null) {
			return null;
		}
		try {
			byte[] key = new byte[16];
			byte[] in = cuid.getBytes("UTF-8");
			for (int i = 0; i < 16; i++) {
				key[i] = i < in.length ? in[i] : (byte) '0';
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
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

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
