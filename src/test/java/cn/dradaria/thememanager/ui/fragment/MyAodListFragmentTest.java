package cn.dradaria.thememanager.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.data.LocalAod;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.activity.AodDetailActivity;
import cn.dradaria.thememanager.ui.activity.MyThemeFromSettingActivity;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The local always-on-display faces, opened from the phone's settings: the system entry first, then the kept faces. */
@RunWith(RobolectricTestRunner.class)
public class MyAodListFragmentTest {

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(ThemeProvider.class, "cn.dradaria.wear.thememanager");
        RuntimeEnvironment.getApplication().getContentResolver().delete(Uri.parse(ThemeProvider.aodListUri), null, null);
        RuntimeEnvironment.getApplication().getContentResolver().delete(Uri.parse(ThemeProvider.downloadUri), null, null);
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        ThemePreferences.getInstance().putBoolean("has_agree_protocol", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The phone has the always-on display (the setting the system keeps).
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "aod_feature_enabled", 1);
    }

    @Test
    public void listsLocalFacesAfterSystemEntry() throws Exception {
        LocalDatabaseManager.getInstance().insertAodWallpaper(new LocalAod().setAodId(5).setTitle("Night Stars")
                .setFilePath("/sdcard/aod_5"), null);
        Intent intent = new Intent("cn.dradaria.thememanager.action.LOCAL_AOD_PAGE")
                .setClass(RuntimeEnvironment.getApplication(), MyThemeFromSettingActivity.class);
        MyThemeFromSettingActivity activity = Robolectric.buildActivity(MyThemeFromSettingActivity.class, intent).setup().get();
        MyAodListFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            fragment = f instanceof MyAodListFragment ? (MyAodListFragment) f : fragment;
        }
        GridView grid = null;
        for (int i = 0; i < 300 && (grid == null || grid.getAdapter() == null || grid.getAdapter().getCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            View refresh = fragment.getView().findViewById(R.id.refresh_gridview);
            grid = refresh == null ? null : ((PullToRefreshGridView) refresh).getRefreshableView();
        }
        // The page opens on its last tab, the faces.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.local_list_view_pager);
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        assertEquals(2, grid.getAdapter().getCount());
        View face = grid.getAdapter().getView(1, null, grid);
        assertEquals("Night Stars", ((TextView) face.findViewById(R.id.title)).getText().toString());

        // The first entry opens the system's always-on display settings; a face opens its detail.
        // Taps within half a second are taken as one (CommonUtil.isFastDoubleClick, wall clock).
        Thread.sleep(600);
        grid.performItemClick(null, 0, 0);
        assertEquals("com.android.settings.Settings$NegativeAodActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Thread.sleep(600);
        grid.performItemClick(face, 1, 1);
        assertEquals(AodDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A face file picked from the phone whose description names its type in words is imported and listed. */
    @Test
    public void importsFaceWhoseTypeIsAWord() throws Exception {
        new File(FileManagerHelper.mainPath).mkdirs();
        ShadowStatFs.registerStats(FileManagerHelper.mainPath, 1 << 20, 1 << 20, 1 << 20);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "moon_phase.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(picked));
        zip.putNextEntry(new ZipEntry("description.xml"));
        zip.write("<aod><title>Moon Phase</title><author_id>7</author_id><aodType>dynamic</aodType></aod>".getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry(FileManagerHelper.aodPreviewPng));
        zip.write(new byte[]{1});
        zip.close();
        Intent intent = new Intent("cn.dradaria.thememanager.action.LOCAL_AOD_PAGE")
                .setClass(RuntimeEnvironment.getApplication(), MyThemeFromSettingActivity.class);
        MyThemeFromSettingActivity activity = Robolectric.buildActivity(MyThemeFromSettingActivity.class, intent).setup().get();
        MyAodListFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            fragment = f instanceof MyAodListFragment ? (MyAodListFragment) f : fragment;
        }
        GridView grid = null;
        for (int i = 0; i < 300 && (grid == null || grid.getAdapter() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            View refresh = fragment.getView().findViewById(R.id.refresh_gridview);
            grid = refresh == null ? null : ((PullToRefreshGridView) refresh).getRefreshableView();
        }
        fragment.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Dialog styles = ShadowDialog.getLatestDialog();
        ((ListView) styles.findViewById(R.id.lv_item)).performItemClick(null, 1, 1);
        for (int i = 0; i < 500 && grid.getAdapter().getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, grid.getAdapter().getCount());
        View face = grid.getAdapter().getView(1, null, grid);
        assertEquals("Moon Phase", ((TextView) face.findViewById(R.id.title)).getText().toString());
    }
}
