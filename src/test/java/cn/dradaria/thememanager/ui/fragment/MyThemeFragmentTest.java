package cn.dradaria.thememanager.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.ThemeDescription;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.activity.MyThemeFromSettingActivity;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** "My themes", the first tab of the local resources page: the themes kept on the phone, from the local table. */
@RunWith(RobolectricTestRunner.class)
public class MyThemeFragmentTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private MyThemeFromSettingActivity activity;
    private MyThemeFragment fragment;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(ThemeProvider.class, "cn.dradaria.wear.thememanager");
        RuntimeEnvironment.getApplication().getContentResolver().delete(Uri.parse(ThemeProvider.themeInfosUri), null, null);
        RuntimeEnvironment.getApplication().getContentResolver().delete(Uri.parse(ThemeProvider.downloadUri), null, null);
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        ThemePreferences.getInstance().putBoolean("has_agree_protocol", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the local resources page and waits for the theme tab's grid to hold the given count. */
    private GridView open(int count) throws InterruptedException {
        activity = Robolectric.buildActivity(MyThemeFromSettingActivity.class).setup().get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            fragment = f instanceof MyThemeFragment ? (MyThemeFragment) f : fragment;
        }
        GridView grid = null;
        for (int i = 0; i < 300 && (grid == null || grid.getAdapter() == null || grid.getAdapter().getCount() < count); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            View refresh = fragment.getView().findViewById(R.id.refresh_gridview);
            grid = refresh == null ? null : ((PullToRefreshGridView) refresh).getRefreshableView();
        }
        return grid;
    }

    @Test
    public void listsLocalThemes() throws Exception {
        LocalTheme theme = new LocalTheme();
        theme.setThemeInfosPath("/sdcard/theme_8");
        ThemeDescription description = new ThemeDescription();
        description.setTitle("Autumn");
        description.setTitleCn("Autumn");
        theme.setDescriptionXML(description);
        LocalDatabaseManager.getInstance().insertImportedTheme(theme, null);
        GridView grid = open(1);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Autumn", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.title)).getText().toString());
    }

    /** A picked file that is no theme is refused with its reason, and the list stays as it was. */
    @Test
    public void importOfNonThemeFileFails() throws Exception {
        File picked = data.newFile("notes.zip");
        Files.write(picked.toPath(), "not a theme".getBytes("UTF-8"));
        GridView grid = open(0);
        // The import button (past the repeat-tap guard's half second) opens the phone's file
        // chooser; the user picks the file.
        Thread.sleep(600);
        fragment.getView().findViewById(R.id.load_theme_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.load_fail_invalid_theme),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid.getAdapter().getCount());
    }
}
