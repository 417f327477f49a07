package cn.dradaria.fitapp.home.store;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;

import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.standin.watch.StandInWatch;
import cn.dradaria.standin.watch.WifiDirectWatch;
import cn.dradaria.thememanager.download.DownloadService;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.data.DialDetailIntentData;
import cn.dradaria.thememanager.model.data.DialDetailModel;
import cn.dradaria.thememanager.model.data.LocalDial;
import cn.dradaria.thememanager.model.data.LocalDialCollection;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.activity.DialDetailActivity;
import cn.dradaria.thememanager.ui.activity.MyThemeActivity;
import cn.dradaria.thememanager.ui.view.DownloadButton;
import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * A store face from its detail page onto the watch: Download, then Apply, which sends the imported
 * face through the store tab's bridge to the stand-in watch and makes it the watch's face; the face in
 * use is not deleted; "my watch faces" deletes a face from the watch and drops one the watch no longer has. (One test: it forms the
 * Wi-Fi Direct group, one per test process, as WatchStoreBridgeTest explains.)
 */
@RunWith(RobolectricTestRunner.class)
public class StoreFaceOnWatchTest {
    private final StandInWatch watch = new StandInWatch();
    private final WifiDirectWatch wifiWatch = new WifiDirectWatch();
    private Application app;
    private ThemeStoreServer server;
    private ServiceController<FitAppService> link;
    private ActivityController<HomeActivity> home;
    private ActivityController<DialDetailActivity> detail;
    private ServiceController<DownloadService> service;
    private Object result;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BluetoothDevice device = WatchStoreBridgeTest.pairWatch(app);
        server = new ThemeStoreServer(new File("stubs/cn/dradaria/standin/themestore/data"));
        System.setProperty("theme.api.dev", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The watch is linked and the phone is in its Wi-Fi Direct group; home opens on its store tab.
        link = WatchStoreBridgeTest.linkAndJoinGroup(app, device, watch, wifiWatch);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        app.getContentResolver().delete(Uri.parse(ThemeProvider.dialListUri), null, null);
        new File(FileManagerHelper.mainPath).mkdirs();
        ShadowStatFs.registerStats(FileManagerHelper.mainPath, 1 << 20, 1 << 20, 1 << 20);
        service = Robolectric.buildService(DownloadService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.get().onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        if (detail != null) {
            detail.pause().stop().destroy();
        }
        home.pause().stop().destroy();
        link.destroy();
        wifiWatch.close();
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
        System.clearProperty("theme.api.dev");
        server.stop();
    }

    private String buttonText() {
        return ((DownloadButton) detail.get().findViewById(R.id.single_button)).getText().toString();
    }

    private int storedFace() {
        return storedFace(3);
    }

    private int storedFace(int dialId) {
        Cursor c = app.getContentResolver().query(Uri.parse(ThemeProvider.dialListUri), null, "dial_id = ?",
                new String[]{String.valueOf(dialId)}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void downloadedFaceIsAppliedOnWatchAndFollowsIt() throws Exception {
        ServerRequest.getInstance().getDialInfo(null, 3, new ResultCallback() {
            public void onSuccess(Object data) {
                result = data;
            }

            public void onError(ResultCode code, String message) {
                result = code;
            }
        }, "test");
        await(() -> result != null);
        Intent intent = new Intent(app, DialDetailActivity.class).putExtra("DialDetailIntentData",
                new DialDetailIntentData(((DialDetailModel) result).getDialInfo(), ThemeDataTypes.ThemeSource.ONLINE));
        detail = Robolectric.buildActivity(DialDetailActivity.class, intent).setup();
        await(() -> app.getString(R.string.download_theme).equals(buttonText()));
        detail.get().findViewById(R.id.single_button).performClick();
        await(() -> shadowOf(app).peekNextStartedService() != null);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        await(() -> app.getString(R.string.apply_theme).equals(buttonText()));
        // the page reloads the imported face from the phone's list before Apply can send it
        await(() -> storedFace() == 1);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        detail.get().findViewById(R.id.single_button).performClick();
        await(() -> app.getString(R.string.wss_apply_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(wifiWatch.dials.contains(wifiWatch.currentDial));
        assertEquals(3, wifiWatch.dials.size());

        // Opened again from "my watch faces", the face in use on the watch is not deleted.
        LocalDial[] face = new LocalDial[1];
        LocalDatabaseManager.getInstance().queryAllDials(new ResultCallback() {
            public void onSuccess(Object data) {
                face[0] = ((LocalDialCollection) data).getDataCollection().get(0);
            }

            public void onError(ResultCode code, String message) {
            }
        });
        await(() -> face[0] != null);
        DialDetailActivity.start(detail.get(), ThemeDataTypes.ThemeSource.DOWNLOAD, face[0]);
        ActivityController<DialDetailActivity> mine = Robolectric.buildActivity(DialDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ArrayList<View> delete = new ArrayList<View>();
        mine.get().getWindow().getDecorView().findViewsWithText(delete, app.getString(R.string.delete),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        delete.get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        await(() -> app.getString(R.string.wws_delete_using_dial_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, wifiWatch.dials.size());
        assertEquals(1, storedFace());
        mine.pause().stop().destroy();

        // "My watch faces": a face the phone sent earlier ("sport") is deleted in selection mode from the watch
        // and the phone; the face the user changed and removed on the watch itself is dropped on the next pull.
        File sport = new File(app.getFilesDir(), "dial_8");
        sport.mkdirs();
        LocalDial sent = new LocalDial().setDialId(8).setTitle("Sport").setFilePath(sport.getPath());
        sent.setName("sport");
        sent.setTransferred(true);
        LocalDatabaseManager.getInstance().insertDial(sent, null);
        await(() -> storedFace(8) == 1);
        wifiWatch.currentDial = "classic";
        wifiWatch.dials.remove(face[0].getName());
        ActivityController<MyThemeActivity> faces = Robolectric.buildActivity(MyThemeActivity.class).setup();
        PullToRefreshGridView refresh = faces.get().findViewById(R.id.refresh_gridview);
        GridView grid = refresh.getRefreshableView();
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        int at = 0;
        while (!(grid.getAdapter().getItem(at) instanceof LocalDial)
                || !"sport".equals(((LocalDial) grid.getAdapter().getItem(at)).getName())) {
            at++;
        }
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(at, null, grid), at, 0);
        delete.clear();
        faces.get().getWindow().getDecorView().findViewsWithText(delete, app.getString(R.string.delete),
                View.FIND_VIEWS_WITH_TEXT);
        delete.get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        await(() -> storedFace(8) == 0);
        assertEquals(Collections.singletonList("classic"), wifiWatch.dials);
        assertFalse(sport.exists());

        refresh.setState(PullToRefreshBase.State.REFRESHING);
        await(() -> storedFace() == 0);
        await(() -> grid.getAdapter().getCount() == 0);
        faces.pause().stop().destroy();
    }
}
