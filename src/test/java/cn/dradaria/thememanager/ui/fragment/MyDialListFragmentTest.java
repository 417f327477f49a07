package cn.dradaria.thememanager.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.data.LocalDial;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.activity.DialDetailActivity;
import cn.dradaria.thememanager.ui.activity.MyThemeActivity;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** "My watch faces": the faces kept on the phone, listed from the local table, each opening its detail. */
@RunWith(RobolectricTestRunner.class)
public class MyDialListFragmentTest {

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(ThemeProvider.class, "cn.dradaria.wear.thememanager");
        // The store's database outlives a test (one helper per process): the phone keeps no face yet.
        RuntimeEnvironment.getApplication().getContentResolver().delete(Uri.parse(ThemeProvider.dialListUri), null, null);
        RuntimeEnvironment.getApplication().getContentResolver().delete(Uri.parse(ThemeProvider.downloadUri), null, null);
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void listsLocalFacesAndOpensDetail() throws Exception {
        LocalDial dial = new LocalDial().setDialId(3).setTitle("Classic Roman").setFilePath("/sdcard/dial_3");
        LocalDatabaseManager.getInstance().insertDial(dial, null);
        MyThemeActivity activity = Robolectric.buildActivity(MyThemeActivity.class).setup().get();
        GridView grid = null;
        for (int i = 0; i < 300 && (grid == null || grid.getAdapter() == null || grid.getAdapter().getCount() < 1); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) activity.findViewById(R.id.refresh_gridview)).getRefreshableView();
        }
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Classic Roman", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.title)).getText().toString());

        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    /** Selection mode (long press), delete, confirm: a face kept only on the phone leaves the list, its row and files. */
    @Test
    public void deleteInSelectionModeRemovesFace() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dial_4");
        folder.mkdirs();
        new FileOutputStream(new File(folder, "dial.zip")).close();
        LocalDatabaseManager.getInstance().insertDial(
                new LocalDial().setDialId(4).setTitle("Harbor").setFilePath(folder.getPath()), null);
        MyThemeActivity activity = Robolectric.buildActivity(MyThemeActivity.class).setup().get();
        GridView grid = null;
        for (int i = 0; i < 300 && (grid == null || grid.getAdapter() == null || grid.getAdapter().getCount() < 1); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) activity.findViewById(R.id.refresh_gridview)).getRefreshableView();
        }
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
        ArrayList<View> delete = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(delete, activity.getString(R.string.delete), View.FIND_VIEWS_WITH_TEXT);
        delete.get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        for (int i = 0; i < 300 && grid.getAdapter().getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, grid.getAdapter().getCount());
        assertFalse(folder.exists());
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(ThemeProvider.dialListUri),
                null, "dial_id = 4", null, null);
        assertEquals(0, c.getCount());
        c.close();
    }
}
