package cn.dradaria.fitapp.home.detail.devicedata;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Environment;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.detail.DetailRepositoryFactory;
import cn.dradaria.fitapp.home.settings.music.LocalMusicManager;
import cn.dradaria.fitapp.home.settings.music.MusicListResult;
import cn.dradaria.fitapp.home.settings.music.MusicManagementAddLocalMusicViewModel;
import cn.dradaria.fitapp.home.settings.music.MusicManagementViewModel;
import cn.dradaria.fitapp.home.settings.picture.LocalPictureManager;
import cn.dradaria.fitapp.home.settings.picture.PictureManagementViewModel;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.sync.SyncManager2;
import cn.dradaria.fitapp.utils.AppConstants;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;
import cn.dradaria.fitapp.wifidirect.pack.Confirm;
import cn.dradaria.fitapp.wifidirect.pack.DialInfo;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;
import cn.dradaria.standin.watch.StandInWatch;
import cn.dradaria.standin.watch.WifiDirectWatch;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The screens' Wi-Fi Direct jobs through the repository and the Wi-Fi Direct adapter, over the group
 * that the host reports formed with the stand-in watch: the watch's faces, videos and songs reach the
 * phone, the phone's songs, pictures and videos reach the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiDirectDataAdapterTest {
    private final WifiDirectWatch watch = new WifiDirectWatch();
    private final StandInWatch bluetoothWatch = new StandInWatch();
    private ServiceController<FitAppService> link;

    @After
    public void leave() throws Exception {
        // the closed adapter stays the manager's socket listener; the next test's join would replay its request
        WifiDirectManager.INSTANCE.setSocketStatusCallBack(null);
        if (link != null) {
            link.destroy();
        }
        // the program's teardown (FitAppService.onDestroy): the adapter closes the group and the manager
        DetailRepositoryFactory.createRepository(RuntimeEnvironment.getApplication()).destroyDataSource();
        watch.close();
    }

    @Test
    public void theWatchFacesAreListedOverWifiDirect() throws Exception {
        Application app = joinWatchGroup();
        List<String> names = new ArrayList<>();
        boolean[] answered = {false};
        DetailRepositoryFactory.createRepository(app).registerDialInfoCallback(dials -> {
            for (DialInfo dial : dials) {
                names.add(dial.getDialName());
            }
            answered[0] = true;
        });
        await(() -> answered[0]);
        assertEquals(watch.dials, names);
    }

    /** The watch's new videos reach the phone's picture screen in chunks and are saved whole. */
    @Test
    public void watchVideosAreSyncedToThePhone() throws Exception {
        Application app = joinWatchGroup();
        byte[] clip = new byte[50 * 1024];
        new java.util.Random(7).nextBytes(clip);
        watch.clips.put("/sdcard/DCIM/Video/run.mp4", clip);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        StateRepository repository = DetailRepositoryFactory.createRepository(app);
        PictureManagementViewModel screen = new PictureManagementViewModel(app, repository);
        LocalPictureManager.getInstance(app).setPictureViewModel(screen);
        screen.sendVideos(null);
        StateRepository.ViewState state = repository.getViewState();
        await(() -> Boolean.TRUE.equals(state.getFinished().getValue()));
        assertEquals(Boolean.FALSE, state.getFailed().getValue());
        File saved = new File(Environment.getExternalStorageDirectory(),
                app.getString(R.string.export_from_watch) + "/run.mp4");
        await(() -> saved.length() == clip.length);
        assertArrayEquals(clip, Files.readAllBytes(saved.toPath()));
    }

    /** The watch going out of range during a sync: the screens get the broken link and the request is dropped. */
    @Test
    public void aLinkBrokenMidSyncIsReported() throws Exception {
        Application app = joinWatchGroup();
        StateRepository repository = DetailRepositoryFactory.createRepository(app);
        boolean[] listed = {false};
        repository.registerDialInfoCallback(dials -> listed[0] = true);
        await(() -> listed[0]);
        watch.outOfRange = true;
        new PictureManagementViewModel(app, repository).sendVideos(null);
        await(() -> repository.getWifiDirectState().getValue() == SocketState.STATE_SOCKET_PIPE_BROKEN);
        assertFalse(WifiDirectManager.INSTANCE.isSocketEstablish());
        assertTrue(WifiDirectManager.INSTANCE.isIdle());
        assertEquals(Boolean.FALSE, repository.getViewState().getFinished().getValue());
    }

    /** The music screen lists the songs on the watch; a song deleted there leaves the watch. */
    @Test
    public void watchSongsAreListedAndDeleted() throws Exception {
        Application app = joinWatchGroup();
        watch.files.put("/sdcard/phone_music/run.mp3", 3000L);
        StateRepository repository = DetailRepositoryFactory.createRepository(app);
        MusicManagementViewModel screen = new MusicManagementViewModel(app, repository);
        LocalMusicManager.getInstance(app).init(screen);
        LiveData<MusicListResult> shown = repository.getMusicLive();
        screen.refreshDevice();
        await(() -> shown.getValue() != null);
        assertEquals(MusicListResult.Source.SOURCE_WATCH, shown.getValue().getSource());
        List<String> songs = new ArrayList<>();
        for (MusicInfo song : shown.getValue().getMusicList()) {
            songs.add(song.getName() + " " + song.getPath());
        }
        assertEquals(Collections.singletonList("run /sdcard/phone_music/run.mp3"), songs);

        screen.setDeviceName("/sdcard/phone_music/run.mp3");
        await(() -> repository.getWifiStateLive().getValue() != null);
        assertEquals(Boolean.TRUE, repository.getWifiStateLive().getValue());
        assertFalse(watch.files.containsKey("/sdcard/phone_music/run.mp3"));
    }

    /** Songs chosen on the phone reach the watch whole (the watch keeps only what matches their MD5). */
    @Test
    public void phoneSongsAreImportedToTheWatch() throws Exception {
        linkOverBluetooth("2 GB");
        Application app = joinWatchGroup();
        File song = file(app, "walk.mp3", 300 * 1024);
        StateRepository repository = DetailRepositoryFactory.createRepository(app);
        new MusicManagementAddLocalMusicViewModel(app, repository).importMusic(
                new ArrayList<>(Collections.singletonList(song.getPath())));
        StateRepository.ChartState state = repository.getChartState();
        await(() -> Boolean.TRUE.equals(state.getFinished().getValue()));
        assertEquals(Boolean.FALSE, state.getFailed().getValue());
        await(() -> watch.files.containsKey("/sdcard/phone_music/walk.mp3"));
        assertEquals(Long.valueOf(song.length()), watch.files.get("/sdcard/phone_music/walk.mp3"));
    }

    /** With the watch reporting under 50 MB free, the phone sends nothing and the import fails for lack of space. */
    @Test
    public void songsAreNotSentToAWatchLowOnSpace() throws Exception {
        linkOverBluetooth("30 MB");
        Application app = joinWatchGroup();
        File song = file(app, "walk.mp3", 1000);
        StateRepository repository = DetailRepositoryFactory.createRepository(app);
        new MusicManagementAddLocalMusicViewModel(app, repository).importMusic(
                new ArrayList<>(Collections.singletonList(song.getPath())));
        StateRepository.ChartState state = repository.getChartState();
        await(() -> Boolean.TRUE.equals(state.getFailed().getValue()));
        assertEquals(Integer.valueOf(Confirm.ERROR_CODE_SPACE_ENOUGH), state.getErrorCode().getValue());
        assertEquals(Boolean.FALSE, state.getFinished().getValue());
        assertTrue(watch.files.isEmpty());
    }

    /** Pictures and videos shared from the phone reach the watch's camera folders. */
    @Test
    public void phonePicturesAndVideosAreSharedToTheWatch() throws Exception {
        linkOverBluetooth("2 GB");
        Application app = joinWatchGroup();
        File picture = file(app, "beach.jpg", 1000);
        File video = file(app, "surf.mp4", 250 * 1024);
        StateRepository repository = DetailRepositoryFactory.createRepository(app);
        new PictureManagementViewModel(app, repository).shareFiles(
                new ArrayList<>(java.util.Arrays.asList(picture.getPath(), video.getPath())));
        StateRepository.SummaryState state = repository.getSummaryState();
        await(() -> Boolean.TRUE.equals(state.getFinished().getValue()));
        await(() -> watch.files.size() == 2);
        assertEquals(Long.valueOf(picture.length()), watch.files.get("/sdcard/DCIM/Camera/beach.jpg"));
        assertEquals(Long.valueOf(video.length()), watch.files.get("/sdcard/DCIM/Camera/Video/surf.mp4"));
    }

    /** The link service's Bluetooth link to the same watch, which reports its free space in its device info. */
    private void linkOverBluetooth(String avail) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        for (BluetoothAdapter adapter : new BluetoothAdapter[]{BluetoothAdapter.getDefaultAdapter(),
                BluetoothHelper.getInstance().getAdapter()}) {
            shadowOf(adapter).setEnabled(true);
            shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        }
        PreferenceUtils.init(app);
        PreferenceUtils.putString2("USER_ID_KEY", "user-1");
        PreferenceUtils.putBoolean2("nubia_guide_bonded", true);
        PreferenceUtils.putString2("nubia_bonded_device_addr", device.getAddress());
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(AppConstants.uuid));
        bluetoothWatch.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        bluetoothWatch.info.put("avail", avail);
        link = Robolectric.buildService(FitAppService.class).create().startCommand(0, 1);
        await(() -> avail.equals(SyncManager2.getInstance().getAvail()));
    }

    private static File file(Application app, String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        new java.util.Random(size).nextBytes(bytes);
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Joins the group that the host reports formed, with the stand-in watch as owner on this machine. */
    private Application joinWatchGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.init(app);
        for (BluetoothAdapter adapter : new BluetoothAdapter[]{BluetoothAdapter.getDefaultAdapter(),
                BluetoothHelper.getInstance().getAdapter()}) {
            shadowOf(adapter).setEnabled(true);
        }
        watch.start(8987);
        WifiDirectManager manager = WifiDirectManager.getInstance(app);
        boolean[] joined = {false};
        manager.connectToWatch("02:00:00:00:00:01", ok -> joined[0] = ok);
        await(() -> joined[0]);
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = false;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, network)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
        await(manager::isSocketEstablish);
        return app;
    }
}
