package cn.dradaria.fitapp.home.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.sync.WatchLinkTest;
import cn.dradaria.fitapp.update.PersistData;
import cn.dradaria.fitapp.utils.AppConstants;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.standin.devicemanagement.DmServerStandIn;
import cn.dradaria.standin.watch.StandInWatch;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Device management's firmware check, from the version row through UpdateManager's state machine
 * and the SyncML session to the DM stand-in: a newer version in the server's data gives code 5
 * (the new-version dialog), the same version code 4 (latest).
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareCheckTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final StandInWatch watch = new StandInWatch();
    private ServiceController<FitAppService> service;
    private DmServerStandIn dm;

    @Before
    public void setUp() throws Exception {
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
        watch.info.put("model", "W1");
        watch.info.put("internationalversion", "V1.0");
        service = Robolectric.buildService(FitAppService.class).create().startCommand(0, 1);
        // this test's watch has been asked for its info: the link is up (the model alone may be a last test's)
        WatchLinkTest.await(() -> !watch.received.isEmpty() && "W1".equals(SyncManager.getInstance().getModel()));

        File model = folder.newFolder("W1");
        // a package larger than the 36 bytes that the check takes off the descriptor's size
        Files.write(new File(model, "W1.pkg").toPath(), new byte[1024]);
        dm = new DmServerStandIn(folder.getRoot(), "fota", "secret");
        // a user-set DM server: the check keeps this address and signs with this account
        app.getSharedPreferences("vdmc", Context.MODE_PRIVATE).edit()
                .putString("SrvAddr", dm.getUrl() + "/dm").putString("UserName", "fota")
                .putString("Password", "secret").putString("CONFIGURATIONS_CHANGE_SOURCE", "USER").commit();
        app.getSharedPreferences("vdmcs", Context.MODE_PRIVATE).edit().putString("entries", "vdmc").commit();
        ShadowStatFs.registerStats("/storage/sdcard0/", 1000, 1000, 1000);
        ShadowStatFs.registerStats(new File("/data"), 1000, 1000, 1000);
    }

    @After
    public void tearDown() {
        dm.stop();
        service.destroy();
    }

    @Test
    public void versionRowReportsNewAndLatestFirmware() throws Exception {
        File version = new File(folder.getRoot(), "W1/version.txt");
        Files.write(version.toPath(), "V1.1".getBytes("UTF-8"));
        DeviceManagementActivity screen = Robolectric.buildActivity(DeviceManagementActivity.class).setup().get();
        screen.findViewById(R.id.device_current_version_rlyt).performClick();
        WatchLinkTest.await(() -> PersistData.getInstance(screen).getStatus() == 5);
        WatchLinkTest.await(() -> screen.findViewById(R.id.device_current_version_rlyt).isEnabled());

        Files.write(version.toPath(), "V1.0".getBytes("UTF-8"));
        screen.findViewById(R.id.device_current_version_rlyt).performClick();
        WatchLinkTest.await(() -> PersistData.getInstance(screen).getStatus() == 4);
        WatchLinkTest.await(() -> screen.findViewById(R.id.device_current_version_rlyt).isEnabled());
        assertEquals("V1.0", SyncManager.getInstance().getInternationalVersion());
    }

    @Test
    public void headerRejectedByTheServerFailsTheCheck() throws Exception {
        // a DM server that challenges a session's first message and fails the signed one (500)
        Set<String> challenged = new HashSet<>();
        HttpServer rejecting = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        rejecting.createContext("/dm", exchange -> {
            String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            String session = body.split("<SessionID>")[1].split("</SessionID>")[0];
            String msgId = body.split("<MsgID>")[1].split("</MsgID>")[0];
            byte[] reply = ("<SyncML><SyncHdr><SessionID>" + session + "</SessionID><MsgID>" + msgId
                    + "</MsgID></SyncHdr><SyncBody><Status><CmdID>1</CmdID><MsgRef>" + msgId
                    + "</MsgRef><CmdRef>0</CmdRef><Cmd>SyncHdr</Cmd>" + (challenged.add(session)
                    ? "<Chal><Meta><NextNonce>bm9uY2U=</NextNonce></Meta></Chal><Data>401</Data>" : "<Data>500</Data>")
                    + "</Status><Final/></SyncBody></SyncML>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        rejecting.start();
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("vdmc", Context.MODE_PRIVATE).edit()
                    .putString("SrvAddr", "http://127.0.0.1:" + rejecting.getAddress().getPort() + "/dm").commit();
            ActivityController<DeviceManagementActivity> page = Robolectric.buildActivity(DeviceManagementActivity.class).setup();
            DeviceManagementActivity screen = page.get();
            screen.findViewById(R.id.device_current_version_rlyt).performClick();
            WatchLinkTest.await(() -> screen.findViewById(R.id.device_current_version_rlyt).isEnabled());
            int status = PersistData.getInstance(screen).getStatus();
            page.destroy();
            // 13: the check failed; 4 would tell the user the watch is up to date
            assertEquals(13, status);
        } finally {
            rejecting.stop(0);
        }
    }
    @Test
    public void laterReplyRejectedByTheServerFailsTheCheck() throws Exception {
        Files.write(new File(folder.getRoot(), "W1/version.txt").toPath(), "V1.1".getBytes("UTF-8"));
        // between the app and the DM server: fails (500) the header of the reply that names the new package,
        // the reply's commands kept
        HttpServer rejecting = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        rejecting.createContext("/dm", exchange -> {
            byte[] body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().getBytes("UTF-8");
            java.net.HttpURLConnection dmCall = (java.net.HttpURLConnection) new java.net.URL(dm.getUrl() + "/dm").openConnection();
            dmCall.setDoOutput(true);
            exchange.getRequestHeaders().forEach((name, values) -> dmCall.setRequestProperty(name, values.get(0)));
            dmCall.getOutputStream().write(body);
            String reply = new Scanner(dmCall.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            if (new String(body, "UTF-8").contains("<Results>")) {
                reply = reply.replace("<Data>212</Data>", "<Data>500</Data>");
            }
            byte[] bytes = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        rejecting.start();
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("vdmc", Context.MODE_PRIVATE).edit()
                    .putString("SrvAddr", "http://127.0.0.1:" + rejecting.getAddress().getPort() + "/dm").commit();
            DeviceManagementActivity screen = Robolectric.buildActivity(DeviceManagementActivity.class).setup().get();
            screen.findViewById(R.id.device_current_version_rlyt).performClick();
            WatchLinkTest.await(() -> screen.findViewById(R.id.device_current_version_rlyt).isEnabled());
            // 13: the check failed; 5 would offer the package of a rejected exchange
            assertEquals(13, PersistData.getInstance(screen).getStatus());
        } finally {
            rejecting.stop(0);
        }
    }
}
