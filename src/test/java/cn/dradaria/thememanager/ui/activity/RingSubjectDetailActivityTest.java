package cn.dradaria.thememanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.standin.mediastore.MediaStoreStandIn;
import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

/** A ring subject's page: the store's rings; a tap previews one ring at a time, a second tap stops it; a downloaded one set as ringtone. */
@RunWith(RobolectricTestRunner.class)
public class RingSubjectDetailActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ThemeStoreServer server;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        JSONArray rings = new JSONArray();
        for (int id = 1; id <= 3; id++) {
            // The phone's player (Robolectric's) plays the first two previews, 30 seconds each; the
            // third it can't open.
            String url = new File(data.getRoot(), "ring_" + id + ".aac").toURI().toString();
            if (id < 3) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                        new ShadowMediaPlayer.MediaInfo(30000, 0));
            }
            rings.put(new JSONObject().put("id", id).put("ring_id", "R" + id).put("name", "Ring " + id)
                    .put("ring_url", url).put("duration", 30));
        }
        Files.write(new File(data.getRoot(), "catalogue.json").toPath(),
                new JSONObject().put("ring", rings).toString().getBytes("UTF-8"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new ThemeStoreServer(data.getRoot());
        System.setProperty("theme.api.dev", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ThemePreferences.getInstance().putBoolean("has_agree_protocol", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
        System.clearProperty("theme.api.dev");
        server.stop();
    }

    private View row(int index) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private int playing(int index) {
        return row(index).findViewById(R.id.iv_ring_playing_anim).getVisibility();
    }

    private void tap(int index) {
        row(index).findViewById(R.id.cl_ring_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RingSubjectDetailActivity.class)
                .putExtra("subject_id", 4).putExtra("subject_title", "Calm rings");
        RingSubjectDetailActivity activity = Robolectric.buildActivity(RingSubjectDetailActivity.class, intent).setup().get();
        list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        for (int i = 0; i < 500 && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void previewsOneRingAtATime() throws Exception {
        open();
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("Ring 2", ((TextView) row(1).findViewById(R.id.tv_ring_title)).getText().toString());
        assertEquals(View.GONE, playing(0));

        tap(0);
        assertEquals(View.VISIBLE, playing(0));
        // Another ring stops the first and plays.
        tap(1);
        assertEquals(View.GONE, playing(0));
        assertEquals(View.VISIBLE, playing(1));
        // The playing ring tapped again stops.
        tap(1);
        assertEquals(View.GONE, playing(1));
    }

    /** A preview that plays to its end stops by itself; one the player can't open says so and plays nothing. */
    @Test
    public void previewEndsAtItsEndOrFailsToOpen() throws Exception {
        open();
        tap(0);
        assertEquals(View.VISIBLE, playing(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.GONE, playing(0));

        tap(2);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.playing_ring_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, playing(2));
    }

    /**
     * Ring n downloaded as the download stores it (ring row under its store number; the phone's media scanner
     * indexed its file), the subject page opened, its "set" button tapped and, with its file kept, "Ringtone"
     * chosen. Returns the media store's uri of the file.
     */
    private Uri setDownloadedRing(int n, boolean fileKept) throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        File file = data.newFile("Ring " + n + "_R" + n + ".aac");
        Files.write(file.toPath(), "ring bytes".getBytes("UTF-8"));
        ContentValues scanned = new ContentValues();
        scanned.put(MediaStore.Audio.Media.DATA, file.getPath());
        scanned.put(MediaStore.Audio.Media.TITLE, "Ring " + n);
        Uri audio = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, scanned);
        // The ring backup table's folder, made at the program's first start in this JVM (a phone keeps it).
        new File(FileManagerHelper.getHiddenRingtonesPath()).mkdirs();
        LocalRing ring = new LocalRing();
        ring.setResNo("R" + n);
        ring.setRingName("Ring " + n);
        ring.setRingPath(file.getPath());
        ring.setRingType(2);
        LocalDatabaseManager.getInstance().insertBackupRings(Collections.singletonList(ring), null);
        open();
        for (int i = 0; i < 500 && row(n - 1).findViewById(R.id.btn_set_ring).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, row(n - 1).findViewById(R.id.btn_set_ring).getVisibility());
        if (!fileKept) {
            file.delete();
        }
        // Taps closer than half a second apart count as one (CommonUtil.isDoubleClick).
        Thread.sleep(600);
        row(n - 1).findViewById(R.id.btn_set_ring).performClick();
        if (fileKept) {
            ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_item);
            assertEquals("Ringtone", choices.getAdapter().getItem(0).toString());
            choices.performItemClick(null, 0, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return audio;
    }

    @Test
    public void setDownloadedRingAsRingtone() throws Exception {
        Uri audio = setDownloadedRing(2, true);
        assertEquals(audio.toString(), Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.RINGTONE));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.set_ringtone_success, "Ring 2"),
                ShadowToast.getTextOfLatestToast());
    }

    /** The ring's file is gone: nothing is set, the user is told, and the ring no longer counts as downloaded. */
    @Test
    public void ringWithFileGoneIsNotSet() throws Exception {
        setDownloadedRing(1, false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.playing_ring_file_not_exist),
                ShadowToast.getTextOfLatestToast());
        assertNull(Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.RINGTONE));
        int left = 1;
        for (int i = 0; i < 500 && left > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                    Uri.parse(ThemeProvider.ringInfosUri), null, "resno = ?", new String[] {"R1"}, null);
            left = rows.getCount();
            rows.close();
        }
        assertEquals(0, left);
    }
}
