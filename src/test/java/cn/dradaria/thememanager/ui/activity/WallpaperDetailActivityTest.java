package cn.dradaria.thememanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.model.data.WallpaperDetailEntity;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.WallpaperDetailManager;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** One wallpaper of a subject's list, opened as the list's tap opens it: its details come from the store; a downloaded one applied. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ThemeStoreServer server;

    @Before
    public void setUp() throws Exception {
        JSONArray wallpapers = new JSONArray();
        for (int id = 1; id <= 3; id++) {
            wallpapers.put(new JSONObject().put("id", id).put("name", "Wallpaper " + id).put("thumbnail", "")
                    .put("designer", new JSONObject().put("id", 50 + id).put("designer_name", "Designer " + id)));
        }
        Files.write(new File(data.getRoot(), "catalogue.json").toPath(),
                new JSONObject().put("wallpaper", wallpapers).toString().getBytes("UTF-8"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new ThemeStoreServer(data.getRoot());
        System.setProperty("theme.api.dev", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @After
    public void tearDown() {
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
        System.clearProperty("theme.api.dev");
        server.stop();
    }

    @Test
    public void showsTappedWallpaperFromStore() throws Exception {
        Wallpaper second = new Wallpaper();
        second.setId(2);
        CommonUtil.startWallpaperSubjectDetail(RuntimeEnvironment.getApplication(), 1,
                new ArrayList<>(Arrays.asList(1, 2, 3)), 7, second);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WallpaperDetailActivity.class.getName(), intent.getComponent().getClassName());
        WallpaperDetailActivity activity = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
        TextView source = (TextView) activity.findViewById(R.id.wallpaper_source);
        String expected = activity.getString(R.string.wallpaper_source_sign) + "Designer 2";
        for (int i = 0; i < 500 && !expected.contentEquals(source.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, source.getText().toString());
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /** A downloaded wallpaper opened from "my wallpapers", apply tapped, "set as wallpaper" chosen; its file kept or gone. */
    private WallpaperDetailActivity apply(boolean fileKept) throws Exception {
        File file = data.newFile("blue_sky_1080.png");
        Bitmap image = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Stored as the download's import stores a wallpaper.
        LocalWallpaper wallpaper = new LocalWallpaper();
        wallpaper.setFilePath(file.getPath());
        wallpaper.setFileMd5(fileKept ? "b1ue5ky" : "9one5ky");
        wallpaper.setWallpaperType(2);
        LocalDatabaseManager.getInstance().insertLocalWallpapers(Collections.singletonList(wallpaper), null);
        CommonUtil.startWallpaperDetail(RuntimeEnvironment.getApplication(), new WallpaperDetailEntity(
                WallpaperDetailManager.DataType.LOCAL, 0, Collections.singletonList(wallpaper), null, 0, 0));
        WallpaperDetailActivity activity = Robolectric.buildActivity(WallpaperDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        TextView button = (TextView) activity.findViewById(R.id.btn_single);
        assertEquals(activity.getString(R.string.apply_theme), button.getText().toString());
        // The page takes the tap once the image is shown.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            idle();
            Thread.sleep(600);
            button.performClick();
        }
        if (!fileKept) {
            file.delete();
        }
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_item);
        assertEquals(activity.getString(R.string.set_wallpaper), choices.getAdapter().getItem(1).toString());
        choices.performItemClick(null, 1, 1);
        return activity;
    }

    private static String toastAfterWait(String expected) throws InterruptedException {
        for (int i = 0; i < 500 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void applySetsDownloadedWallpaperOnPhone() throws Exception {
        WallpaperDetailActivity activity = apply(true);
        String done = activity.getString(R.string.apply_theme_success);
        assertEquals(done, toastAfterWait(done));
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void wallpaperFileGoneIsNotApplied() throws Exception {
        WallpaperDetailActivity activity = apply(false);
        String failed = activity.getString(R.string.apply_theme_fail);
        assertEquals(failed, toastAfterWait(failed));
        assertNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
