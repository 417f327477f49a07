/*
 * Stand-in for the device's account app (cn.dradaria.accounts, a sign-in service, not rebuilt)
 * and its OAuth server: the app's NBService binder hands out the authorization service, which
 * answers requestAuth with the signed-in user's access token (none while nobody is signed in);
 * the OAuth server on 127.0.0.1 trades a token it issued for an authorization code at
 * POST /oauth2/code ({code:0, response:{code, state}}; 3011 for an unknown token).
 */
package cn.dradaria.standin.account;

import android.os.Bundle;
import android.os.IBinder;

import cn.dradaria.binder.IBinderService;
import cn.dradaria.oauthsdk.aidl.IOAuthAccountService;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountAppStandIn {
    private final HttpServer server;
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private volatile String signedInUser;

    public AccountAppStandIn() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/oauth2/code", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : bytes.toString("UTF-8").split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    form.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            String user = tokens.get(String.valueOf(form.get("access_token")));
            String answer = user == null ? "{\"code\":3011,\"message\":\"invalid token\"}"
                    : "{\"code\":0,\"response\":{\"code\":\"" + UUID.randomUUID() + "\",\"state\":\""
                            + form.get("state") + "\"}}";
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void signIn(String user) {
        signedInUser = user;
    }

    public void stop() {
        server.stop(0);
    }

    /** The binder the account app's NBService returns. */
    public IBinder binder() {
        final IOAuthAccountService.Stub auth = new IOAuthAccountService.Stub() {
            @Override
            public void requestAuth(Bundle request, Bundle result) {
                String user = signedInUser;
                if (user != null && request != null && request.getString("client_id") != null) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, user);
                    result.putString("oauth_access_token", token);
                }
            }

            @Override
            public void requestWebSynUrl(Bundle request, Bundle result) {
                if (signedInUser != null && request != null) {
                    result.putString("syn_url", request.getString("web_url"));
                } else {
                    result.putString("error", "not signed in");
                }
            }
        };
        return new IBinderService.Stub() {
            @Override
            public IBinder queryService(int serviceId) {
                return serviceId == 0 ? auth : null;
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
    }
}
