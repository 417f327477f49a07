/*
 * Stand-in for the messaging app's sign-in server (a sign-in service, not rebuilt): a local HTTP
 * server on 127.0.0.1 that exchanges an authorization code for an access token, as the program's
 * token request (FitCloudImpl.getWxAccessToken, form field "code") asks. It hands out the codes
 * itself (authorize, what the messaging app does when its user agrees); each code is good once
 * and answers that user's openid and unionid. An unknown or used code gets errcode 40029.
 */
package cn.dradaria.standin.socialauth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SocialAuthServerStandIn {
    private final HttpServer server;
    /** Codes handed out and not used yet: code -> unionid. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private int issued;

    public SocialAuthServerStandIn() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sns/oauth2/access_token", this::token);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The user agreed to sign in to the program: a new code for that user. */
    public synchronized String authorize(String unionId) {
        String code = "code-" + (++issued) + "-" + Integer.toHexString(unionId.hashCode());
        codes.put(code, unionId);
        return code;
    }

    private void token(HttpExchange exchange) throws java.io.IOException {
        String code = null;
        for (String pair : new String(read(exchange.getRequestBody()), "UTF-8").split("&")) {
            if (pair.startsWith("code=")) {
                code = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        String unionId = code == null ? null : codes.remove(code);
        String body = unionId == null ? "{\"errcode\":40029,\"errmsg\":\"invalid code\"}"
                : "{\"access_token\":\"at-" + code + "\",\"expires_in\":\"7200\",\"openid\":\"open-" + unionId
                + "\",\"unionid\":\"" + unionId + "\"}";
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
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
