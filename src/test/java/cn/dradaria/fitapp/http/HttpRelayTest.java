package cn.dradaria.fitapp.http;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.AppConstants;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.standin.watch.StandInWatch;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The phone as the watch's way to the web: a "postdata" request from the watch is sent by the link
 * service to the named host, and the answer goes back to the watch under the same socket id.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRelayTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final StandInWatch watch = new StandInWatch();
    private ServiceController<FitAppService> service;
    private HttpServer web;

    @Before
    public void connectWatch() throws Exception {
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/weather", exchange -> {
            byte[] body = ("sunny " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        web.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        for (BluetoothAdapter adapter : new BluetoothAdapter[]{BluetoothAdapter.getDefaultAdapter(),
                BluetoothHelper.getInstance().getAdapter()}) {
            shadowOf(adapter).setEnabled(true);
            shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        }
        PreferenceUtils.putString("USER_ID_KEY", "user-1");
        PreferenceUtils.putBoolean("nubia_guide_bonded", true);
        PreferenceUtils.putString("nubia_bonded_device_addr", ADDRESS);
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(AppConstants.uuid));
        watch.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        watch.info.put("battery", "55");
        service = Robolectric.buildService(FitAppService.class).create().startCommand(0, 1);
        await(() -> SyncManager.getInstance().getBattery() == 55);
    }

    @After
    public void disconnect() {
        service.destroy();
        web.stop(0);
    }

    @Test
    public void watchRequestIsRelayedAndAnswered() throws Exception {
        int port = web.getAddress().getPort();
        JSONObject request = new JSONObject().put("host", "127.0.0.1").put("port", port).put("socketID", 5)
                .put("tls", 0).put("timeout", 3000)
                .put("head", "GET /weather HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\nConnection: close\r\n\r\n");
        watch.sendText(new JSONObject().put("command", "postdata").put("data", request.toString()).toString());
        await(() -> watch.settings.containsKey("postdata/postdata"));
        JSONObject answer = new JSONObject(watch.settings.get("postdata/postdata"));
        assertEquals(5, answer.getInt("socketID"));
        String http = answer.getString("httpdata");
        assertTrue(http, http.startsWith("HTTP/1.1 200"));
        assertTrue(http, http.contains("\r\n\r\nsunny GET"));
    }
}
