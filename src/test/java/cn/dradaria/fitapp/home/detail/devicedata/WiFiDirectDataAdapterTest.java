package cn.dradaria.fitapp.home.detail.devicedata;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.detail.DetailRepositoryFactory;
import cn.dradaria.fitapp.databinding.MusicItemBinding;
import cn.dradaria.fitapp.databinding.MusicManagementAddMusicListBinding;
import cn.dradaria.fitapp.databinding.PictureExportDeleteBinding;
import cn.dradaria.fitapp.databinding.MusicManagementWatchMusicListBinding;
import cn.dradaria.fitapp.home.settings.music.MusicManagementAddLocalMusicViewModel;
import cn.dradaria.fitapp.home.settings.music.MusicManagementActivity;
import cn.dradaria.fitapp.home.settings.music.MusicManagementLocalMusicListActivity;
import cn.dradaria.fitapp.home.settings.music.MusicManagementWatchMusicListFragment.ScanState;
import cn.dradaria.fitapp.home.settings.picture.LocalPictureManager;
import cn.dradaria.fitapp.home.settings.picture.PictureManagementActivity;
import cn.dradaria.fitapp.home.settings.picture.PictureManagementShareActivity;
import cn.dradaria.fitapp.home.settings.picture.PictureManagementViewModel;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.AppConstants;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.wifidirect.WatchGroupHost;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;
import cn.dradaria.fitapp.wifidirect.pack.AppInfo;
import cn.dradaria.fitapp.wifidirect.pack.Confirm;
import cn.dradaria.fitapp.wifidirect.pack.DialInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultipleAppInfo;
import cn.dradaria.fitapp.wifidirect.pack.Pack;
import cn.dradaria.standin.mediastore.MediaStoreStandIn;
import cn.dradaria.standin.watch.StandInWatch;
import cn.dradaria.standin.watch.WifiDirectWatch;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens' Wi-Fi Direct jobs through the repository and the Wi-Fi Direct adapter, over the group
 * that the host reports formed with the stand-in watch: the watch's faces, pictures, videos and songs reach
 * the phone's screens, the phone's songs, pictures and videos reach the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiDirectDataAdapterTest {
    private final WifiDirectWatch watch = new WifiDirectWatch();
    private final StandInWatch bluetoothWatch = new StandInWatch();
    private ServiceController<FitAppService> link;
    /** The phone's shared storage, as a device names it in $EXTERNAL_STORAGE (where the picture screen keeps synced media). */
    private final File storage = new File(System.getenv("EXTERNAL_STORAGE"));

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
    }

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

    /**
     * The picture screen's sync: the watch's new pictures and videos (a video in chunks) are saved whole in the
     * export folder of the device's storage ($EXTERNAL_STORAGE, which a device sets) and shown in the screen's grid.
     */
    @Test
    public void watchPicturesAndVideosAreSyncedToThePictureScreen() throws Exception {
        ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
        linkOverBluetooth("2 GB");
        Application app = joinWatchGroup();
        File folder = new File(storage, app.getString(R.string.export_from_watch));
        for (String name : new String[]{"run.mp4", "beach.png"}) {
            new File(folder, name).delete();
        }
        byte[] clip = new byte[50 * 1024];
        new java.util.Random(7).nextBytes(clip);
        watch.clips.put("/sdcard/DCIM/Video/run.mp4", clip);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", png);
        watch.pictures.put("/sdcard/DCIM/Camera/beach.png", png.toByteArray());
        ActivityController<PictureManagementActivity> screen = Robolectric.buildActivity(PictureManagementActivity.class)
                .setup();
        PictureExportDeleteBinding page = DataBindingUtil.getBinding(screen.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content).getView());
        page.pbExport.performClick();
        StateRepository.PictureExportState state = DetailRepositoryFactory.createRepository(app).getPictureExportState();
        await(() -> Boolean.TRUE.equals(state.getFinished().getValue()));
        assertEquals(Boolean.FALSE, state.getFailed().getValue());
        await(() -> new File(folder, "run.mp4").length() == clip.length && new File(folder, "beach.png").exists());
        assertArrayEquals(clip, Files.readAllBytes(new File(folder, "run.mp4").toPath()));
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(folder, "beach.png").toPath()));
        await(() -> page.gvPhoto.getAdapter() != null && page.gvPhoto.getAdapter().getCount() == 2);
        screen.pause().stop().destroy();

        // opened again, the screen restores what it finds in that folder
        screen = Robolectric.buildActivity(PictureManagementActivity.class).setup();
        PictureExportDeleteBinding again = DataBindingUtil.getBinding(screen.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content).getView());
        await(() -> again.gvPhoto.getAdapter() != null && again.gvPhoto.getAdapter().getCount() == 2);
        screen.pause().stop().destroy();
    }

    /** A second sync fetches nothing that the first one brought, so the picture screen shows each picture once. */
    @Test
    public void aSecondSyncSkipsThePicturesAlreadySynced() throws Exception {
        ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
        linkOverBluetooth("2 GB");
        Application app = joinWatchGroup();
        File folder = new File(storage, app.getString(R.string.export_from_watch));
        new File(folder, "hill.png").delete();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", png);
        watch.pictures.put("/sdcard/DCIM/Camera/hill.png", png.toByteArray());
        ActivityController<PictureManagementActivity> screen = Robolectric.buildActivity(PictureManagementActivity.class)
                .setup();
        PictureExportDeleteBinding page = DataBindingUtil.getBinding(screen.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content).getView());
        StateRepository.PictureExportState state = DetailRepositoryFactory.createRepository(app).getPictureExportState();
        int shown = 0;
        for (int sync = 0; sync < 2; sync++) {
            state.getFinished().setValue(false);
            page.pbExport.performClick();
            await(() -> Boolean.TRUE.equals(state.getFinished().getValue()));
            // the received pictures are decoded in order on the picture manager's decode thread, then shown
            boolean[] decoded = {false};
            LocalPictureManager.getInstance(app).getDecodeHandler().post(() -> decoded[0] = true);
            await(() -> decoded[0]);
            shadowOf(Looper.getMainLooper()).idle();
            if (sync == 0) {
                await(() -> new File(folder, "hill.png").exists());
                shown = page.gvPhoto.getAdapter().getCount();
            }
        }
        assertEquals(shown, page.gvPhoto.getAdapter().getCount());
        screen.pause().stop().destroy();
    }

    /** Too little room on the phone for the watch's new media: the sync fails with the low-storage notice, nothing is saved. */
    @Test
    public void syncRefusedWhenThePhoneLacksRoom() throws Exception {
        ShadowStatFs.registerStats(storage, 100, 1, 1);
        Application app = joinWatchGroup();
        File saved = new File(storage, app.getString(R.string.export_from_watch) + "/big.mp4");
        saved.delete();
        watch.clips.put("/sdcard/DCIM/Video/big.mp4", new byte[64 * 1024]);
        StateRepository repository = DetailRepositoryFactory.createRepository(app);
        new PictureManagementViewModel(app, repository).sendVideos(null);
        await(() -> Boolean.TRUE.equals(repository.getPictureExportState().getFailed().getValue()));
        assertEquals(app.getString(R.string.low_storage_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(saved.exists());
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
        assertEquals(Boolean.FALSE, repository.getPictureExportState().getFinished().getValue());
    }

    /** The watch opens its channel a moment after its group forms: the phone's next connect attempt joins it. */
    @Test
    public void aChannelOpenedLateIsJoinedOnTheNextAttempt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        watch.hold(8987);
        WifiDirectManager manager = WifiDirectManager.getInstance(app);
        boolean[] joined = {false};
        manager.connectToWatch("02:00:00:00:00:01", ok -> joined[0] = ok);
        await(() -> joined[0]);
        try {
            reportGroupFormed(app);
            // the phone's first connect attempt finds the channel closed
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(500);
            watch.open();
            await(manager::isSocketEstablish);
        } finally {
            // no screen took the link: the phone leaves the group itself
            manager.cleanup();
        }
    }

    /** The music screen lists the songs on the watch; a song deleted there leaves the watch and the list. */
    @Test
    public void watchSongsAreListedAndDeletedOnTheMusicScreen() throws Exception {
        linkOverBluetooth("2 GB");
        joinWatchGroup();
        watch.files.put("/sdcard/phone_music/run.mp3", 3000L);
        ActivityController<MusicManagementActivity> screen = Robolectric.buildActivity(MusicManagementActivity.class)
                .setup();
        RecyclerView list = screen.get().findViewById(R.id.watch_music_list);
        MusicManagementWatchMusicListBinding page = DataBindingUtil.getBinding((View) list.getParent());
        // the scan ends and the list is drawn on the screen's frames (a 10 ms step of await's clock falls between them)
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return page.getState() == ScanState.FOUND_MUSIC && list.getChildCount() == 1;
        });
        MusicItemBinding row = DataBindingUtil.getBinding(list.getChildAt(0));
        assertEquals("run", row.nameText.getText().toString());

        ((ViewGroup) row.getRoot()).getChildAt(3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive).performClick();
        await(() -> !watch.files.containsKey("/sdcard/phone_music/run.mp3"));
        await(() -> list.getAdapter().getItemCount() == 0);
        screen.pause().stop().destroy();
    }

    /**
     * The add-music screen scans the phone's songs (the media provider), and the ones chosen reach the watch whole
     * (the watch keeps only what matches their MD5).
     */
    @Test
    public void phoneSongsAreImportedToTheWatch() throws Exception {
        linkOverBluetooth("2 GB");
        Application app = joinWatchGroup();
        File song = file(app, "walk.mp3", 300 * 1024);
        ContentValues row = new ContentValues();
        row.put("_data", song.getPath());
        row.put("title", "walk");
        row.put("_size", song.length());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        ActivityController<MusicManagementLocalMusicListActivity> screen =
                Robolectric.buildActivity(MusicManagementLocalMusicListActivity.class).setup();
        MusicManagementAddMusicListBinding[] list = {null};
        await(() -> {
            Fragment shown = screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_content);
            list[0] = shown == null || shown.getView() == null ? null : DataBindingUtil.getBinding(shown.getView());
            return list[0] instanceof MusicManagementAddMusicListBinding;
        });
        assertEquals(1, list[0].localMusicList.getAdapter().getItemCount());
        list[0].selectAllCheckBox.performClick();
        list[0].progressLayout.performClick();
        StateRepository.MusicImportState state = DetailRepositoryFactory.createRepository(app).getMusicImportState();
        await(() -> Boolean.TRUE.equals(state.getFinished().getValue()));
        assertEquals(Boolean.FALSE, state.getFailed().getValue());
        await(() -> watch.files.containsKey("/sdcard/phone_music/walk.mp3"));
        assertEquals(Long.valueOf(song.length()), watch.files.get("/sdcard/phone_music/walk.mp3"));
        screen.pause().stop().destroy();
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
        StateRepository.MusicImportState state = repository.getMusicImportState();
        await(() -> Boolean.TRUE.equals(state.getFailed().getValue()));
        assertEquals(Integer.valueOf(Confirm.ERROR_CODE_SPACE_ENOUGH), state.getErrorCode().getValue());
        assertEquals(Boolean.FALSE, state.getFinished().getValue());
        assertTrue(watch.files.isEmpty());
    }

    /** An app that cannot be sent to a watch low on space comes back as not installed, so the store can offer it again. */
    @Test
    public void anAppNotSentToAWatchLowOnSpaceComesBackFailed() throws Exception {
        linkOverBluetooth("30 MB");
        Application app = joinWatchGroup();
        File apk = file(app, "walk.apk", 1000);
        ArrayList<AppInfo> apps = new ArrayList<>(Collections.singletonList(new AppInfo(WifiDirectManager.getSessionIdOut(),
                Pack.Action.APP_INSTALL_BEGIN, "walk.apk", apk.getPath(), "", apk.length(), "", 7L, "cn.walk", "Walk", "1.0", 1, "", false)));
        MultipleAppInfo[] result = {null};
        DetailRepositoryFactory.createRepository(app).installApps(apps, answer -> result[0] = answer);
        await(() -> result[0] != null);
        assertEquals(1, result[0].getAppInfoList().size());
        assertEquals(7L, result[0].getAppInfoList().get(0).getAppId());
        assertFalse(result[0].getAppInfoList().get(0).isSuccess());
        assertFalse(watch.apps.containsKey("cn.walk"));
    }

    /** Pictures and videos shared from the gallery (the system's share intent) reach the watch's camera folders. */
    @Test
    public void galleryPicturesAndVideosAreSharedToTheWatch() throws Exception {
        linkOverBluetooth("2 GB");
        Application app = joinWatchGroup();
        File picture = file(app, "beach.jpg", 1000);
        File video = file(app, "surf.mp4", 250 * 1024);
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(
                Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(picture), Uri.fromFile(video))));
        ActivityInfo target = app.getPackageManager().resolveActivity(share, 0).activityInfo;
        assertEquals(PictureManagementShareActivity.class.getName(), target.name);
        ActivityController<PictureManagementShareActivity> screen =
                Robolectric.buildActivity(PictureManagementShareActivity.class, share).setup();
        StateRepository.PictureImportState state = DetailRepositoryFactory.createRepository(app).getPictureImportState();
        await(() -> Boolean.TRUE.equals(state.getFinished().getValue()));
        await(() -> watch.files.size() == 2);
        assertEquals(Long.valueOf(picture.length()), watch.files.get("/sdcard/DCIM/Camera/beach.jpg"));
        assertEquals(Long.valueOf(video.length()), watch.files.get("/sdcard/DCIM/Camera/Video/surf.mp4"));
        screen.pause().stop().destroy();
    }

    /**
     * Screen after screen in one run: the picture screen exports the watch's two pictures; a minute
     * without work lets the link go; the music screen then joins the watch again by itself (wakeup,
     * service discovery, connect) and lists its two songs, one is deleted there; a phone song is
     * imported and two gallery pictures are shared.
     */
    @Test
    @Config(shadows = WatchGroupHost.class)
    public void picturesThenMusicInOneRun() throws Exception {
        ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
        linkOverBluetooth("2 GB");
        WatchGroupHost.watchAddress = bluetoothWatch.p2pAddress;
        Application app = joinWatchGroup();
        File folder = new File(storage, app.getString(R.string.export_from_watch));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", png);
        for (String name : new String[]{"hill.png", "lake.png"}) {
            new File(folder, name).delete();
            watch.pictures.put("/sdcard/DCIM/Camera/" + name, png.toByteArray());
        }
        ActivityController<PictureManagementActivity> pictures = Robolectric.buildActivity(PictureManagementActivity.class)
                .setup();
        PictureExportDeleteBinding page = DataBindingUtil.getBinding(pictures.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content).getView());
        page.pbExport.performClick();
        await(() -> new File(folder, "hill.png").exists() && new File(folder, "lake.png").exists());
        pictures.pause().stop().destroy();
        for (int second = 0; second <= 60; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        await(() -> !WifiDirectManager.INSTANCE.isSocketEstablish());

        watch.files.put("/sdcard/phone_music/run.mp3", 3000L);
        watch.files.put("/sdcard/phone_music/swim.mp3", 4000L);
        ActivityController<MusicManagementActivity> music = Robolectric.buildActivity(MusicManagementActivity.class)
                .setup();
        RecyclerView list = music.get().findViewById(R.id.watch_music_list);
        MusicManagementWatchMusicListBinding songs = DataBindingUtil.getBinding((View) list.getParent());
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return songs.getState() == ScanState.FOUND_MUSIC && list.getChildCount() == 2;
        });
        MusicItemBinding row = DataBindingUtil.getBinding(list.getChildAt(0));
        String song = "/sdcard/phone_music/" + row.nameText.getText() + ".mp3";
        ((ViewGroup) row.getRoot()).getChildAt(3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive).performClick();
        await(() -> !watch.files.containsKey(song) && list.getAdapter().getItemCount() == 1);
        music.pause().stop().destroy();

        File walk = file(app, "walk.mp3", 2000);
        StateRepository repository = DetailRepositoryFactory.createRepository(app);
        new MusicManagementAddLocalMusicViewModel(app, repository).importMusic(
                new ArrayList<>(Collections.singletonList(walk.getPath())));
        await(() -> Boolean.TRUE.equals(repository.getMusicImportState().getFinished().getValue()));
        assertEquals(Long.valueOf(walk.length()), watch.files.get("/sdcard/phone_music/walk.mp3"));
        await(WifiDirectManager.INSTANCE::isIdle);

        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(
                Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(file(app, "sun.jpg", 1000)),
                        Uri.fromFile(file(app, "sea.jpg", 1200)))));
        ActivityController<PictureManagementShareActivity> shared =
                Robolectric.buildActivity(PictureManagementShareActivity.class, share).setup();
        await(() -> watch.files.containsKey("/sdcard/DCIM/Camera/sun.jpg") && watch.files.containsKey("/sdcard/DCIM/Camera/sea.jpg"));
        await(() -> Boolean.TRUE.equals(repository.getPictureImportState().getFinished().getValue()));
        shared.pause().stop().destroy();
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
        PreferenceUtils.putString("USER_ID_KEY", "user-1");
        PreferenceUtils.putBoolean("nubia_guide_bonded", true);
        PreferenceUtils.putString("nubia_bonded_device_addr", device.getAddress());
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(AppConstants.uuid));
        bluetoothWatch.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        bluetoothWatch.info.put("avail", avail);
        link = Robolectric.buildService(FitAppService.class).create().startCommand(0, 1);
        // connected (a previous test's link may have left the same free space in the singleton)
        await(() -> SocketUtils.getState() == 3 && avail.equals(SyncManager.getInstance().getAvail()));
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
        reportGroupFormed(app);
        await(manager::isSocketEstablish);
        return app;
    }

    /** The host reports the group formed, with the stand-in watch as owner on this machine. */
    private static void reportGroupFormed(Application app) throws Exception {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = false;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, network)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
    }
}
