package cn.dradaria.fitapp.wifidirect;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import org.robolectric.RuntimeEnvironment;

import cn.dradaria.fitapp.wifidirect.connection.SocketState;
import cn.dradaria.fitapp.wifidirect.pack.AppInfo;
import cn.dradaria.fitapp.wifidirect.pack.DialInfo;
import cn.dradaria.fitapp.wifidirect.pack.DialOperationEnd;
import cn.dradaria.fitapp.wifidirect.pack.End;
import cn.dradaria.fitapp.wifidirect.pack.MultipleAppInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultipleDialInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultiplePictureInfo;
import cn.dradaria.fitapp.wifidirect.pack.Pack;
import cn.dradaria.fitapp.wifidirect.pack.PictureInfo;
import cn.dradaria.fitapp.wifidirect.socket.ServerThread;
import cn.dradaria.standin.watch.WifiDirectWatch;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The Wi-Fi Direct channel to the stand-in watch: the phone joins the watch's group, connects to
 * the channel's port on the group owner and exchanges packs, each request answered under its
 * session id; an End pack closes the request.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDirectChannelTest {
    private final WifiDirectWatch watch = new WifiDirectWatch();
    private WifiDirectManager manager;

    @Before
    public void joinWatchGroup() throws Exception {
        watch.start(8987);
        Context context = RuntimeEnvironment.getApplication();
        manager = WifiDirectManager.getInstance(context);
        boolean[] joined = {false};
        manager.connectToWatch("02:00:00:00:00:01", ok -> joined[0] = ok);
        await(() -> joined[0]);
        // the host reports the group: formed, with the watch as owner at this machine's address
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = false;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        context.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, network)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
        await(manager::isSocketEstablish);
    }

    @After
    public void leave() throws Exception {
        manager.cleanup();
        watch.close();
    }

    private Pack request(java.util.function.Consumer<PackListener> send) {
        AtomicReference<Pack> reply = new AtomicReference<>();
        send.accept(reply::set);
        await(() -> reply.get() != null);
        return reply.get();
    }

    private DialInfo dial(Pack.Action action, String name) {
        return new DialInfo(manager.getSessionId(), action, "name", "path", "uri", 0L, "md5", name);
    }

    private List<String> names(Pack pack) {
        List<String> names = new ArrayList<>();
        for (DialInfo d : ((MultipleDialInfo) pack).getDialInfoList()) {
            names.add(d.getDialName());
        }
        return names;
    }

    @Test
    public void appliedDialBecomesCurrentAndEndsTheRequest() {
        Pack reply = request(l -> manager.applyWatchDial(dial(Pack.Action.APPLY_DIAL_BEGIN, "sport"), l));
        assertTrue(((DialOperationEnd) reply).isSuccess());
        await(manager::isIdle);
        Pack current = request(l -> manager.getWatchCurrentDial(dial(Pack.Action.GET_CURRENT_DIAL_INFO_BEGIN, ""), l));
        assertEquals("sport", names(current).get(0));
    }

    @Test
    public void unknownDialIsRefused() {
        Pack reply = request(l -> manager.applyWatchDial(dial(Pack.Action.APPLY_DIAL_BEGIN, "missing"), l));
        assertFalse(((DialOperationEnd) reply).isSuccess());
        assertEquals("classic", watch.currentDial);
    }

    @Test
    public void watchPicturesAreListed() {
        watch.pictures.put("/sdcard/DCIM/run.jpg", new byte[]{1, 2, 3});
        Pack reply = request(l -> manager.getPictureInfo(new String[]{"image/jpeg"}, 1000, l));
        assertEquals(Pack.Action.GET_FILE_INFO_END, reply.getAction());
        List<PictureInfo> pictures = ((MultiplePictureInfo) ((End) reply).getResult()).getPictureInfoList();
        assertEquals("run.jpg", pictures.get(0).getName());
        assertEquals(3, pictures.get(0).getSize());
    }

    @Test
    public void askedPicturesComeWithTheirBytesThenTheEnd() {
        watch.pictures.put("/sdcard/DCIM/run.jpg", new byte[]{1, 2, 3});
        long session = manager.getSessionId();
        ArrayList<PictureInfo> asked = new ArrayList<>();
        asked.add(new PictureInfo(session, Pack.Action.PICTURE_IN_MEMORY_FILE_TRANSFER_BEGIN, 1, "run.jpg",
                "/sdcard/DCIM/run.jpg", "", 1, 3, "", false, 0, 0, null));
        asked.add(new PictureInfo(session, Pack.Action.PICTURE_IN_MEMORY_FILE_TRANSFER_BEGIN, 1, "gone.jpg",
                "/sdcard/DCIM/gone.jpg", "", 2, 3, "", false, 0, 0, null));
        List<Pack> packs = new java.util.concurrent.CopyOnWriteArrayList<>();
        manager.getPictures(new MultiplePictureInfo(session, Pack.Action.PICTURE_IN_MEMORY_FILE_TRANSFER_BEGIN,
                null, -1, asked), packs::add);
        await(() -> !packs.isEmpty() && packs.get(packs.size() - 1) instanceof End);
        assertEquals(2, packs.size());
        assertTrue(java.util.Arrays.equals(new byte[]{1, 2, 3}, ((PictureInfo) packs.get(0)).getData()));
        await(manager::isIdle);
    }

    @Test
    public void watchAppsAreListed() {
        Pack reply = request(l -> manager.getAppInfo(l));
        List<String> packages = new ArrayList<>();
        for (AppInfo app : ((MultipleAppInfo) reply).getAppInfoList()) {
            packages.add(app.getPkgName());
        }
        assertEquals(new ArrayList<>(watch.apps.keySet()), packages);
    }

    @Test
    public void groupOwnerTakesTheWatchAgainAfterSevenVisits() throws Exception {
        // the phone as group owner: a watch that came and went seven times still gets in the eighth time
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        AtomicInteger connected = new AtomicInteger();
        AtomicInteger disconnected = new AtomicInteger();
        ServerThread server = new ServerThread(RuntimeEnvironment.getApplication(), port,
                new WifiDirectManager.SocketStatusCallBack() {
                    @Override
                    public void onDisconnected(SocketState error) {
                        disconnected.incrementAndGet();
                    }

                    @Override
                    public void onConnected() {
                        connected.incrementAndGet();
                    }
                }, null);
        server.start();
        try {
            for (int visit = 1; visit <= 8; visit++) {
                Socket[] watchSide = {null};
                await(() -> {
                    try {
                        watchSide[0] = new Socket("127.0.0.1", port);
                        return true;
                    } catch (IOException notListeningYet) {
                        return false;
                    }
                });
                int taken = visit;
                await(() -> connected.get() == taken);
                watchSide[0].close();
                await(() -> disconnected.get() == taken);
            }
        } finally {
            server.closeAll();
            server.interrupt();
        }
    }
}
