package cn.dradaria.thememanager.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.delete.DeleteManager;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.DialDetailModel;
import cn.dradaria.thememanager.model.data.LocalDial;
import cn.dradaria.thememanager.model.data.LocalDialCollection;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialDownloadJobTest {
    private ThemeStoreServer server;
    private Object result;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's storage and device id, and the download service that the system binds.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Robolectric.setupContentProvider(ThemeProvider.class, "cn.dradaria.wear.thememanager");
        // The store's database outlives a test (one helper per process): the phone keeps no face yet.
        app.getContentResolver().delete(Uri.parse(ThemeProvider.dialListUri), null, null);
        app.getContentResolver().delete(Uri.parse(ThemeProvider.downloadUri), null, null);
        server = new ThemeStoreServer(new File("stubs/cn/dradaria/standin/themestore/data"));
        System.setProperty("theme.api.dev", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        AppContext.getInstance().init(app);
        new File(FileManagerHelper.mainPath).mkdirs();
        ShadowStatFs.registerStats(FileManagerHelper.mainPath, 1 << 20, 1 << 20, 1 << 20);
    }

    @After
    public void tearDown() {
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
        System.clearProperty("theme.api.dev");
        server.stop();
    }

    private void idleUntil(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 600 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private int storedDials(int dialId) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(ThemeProvider.dialListUri),
                null, "dial_id = ?", new String[]{String.valueOf(dialId)}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Detail -> download through the download service (its notification names the face) -> import -> stored -> delete. */
    @Test
    public void detailDownloadImport() throws Exception {
        final boolean[] done = {false};
        ServerRequest.getInstance().getDialInfo(null, 3, new ResultCallback() {
            public void onSuccess(Object data) {
                result = data;
                done[0] = true;
            }

            public void onError(ResultCode code, String message) {
                result = code;
                done[0] = true;
            }
        }, "detail");
        idleUntil(done);
        DialDetailModel detail = (DialDetailModel) result;

        Application app = RuntimeEnvironment.getApplication();
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.get().onBind(null));
        DownloadComponent.getInstance(app).addDownload(DownloadUtil.createDownloadBean(detail.getDialInfo()));
        done[0] = false;
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedService() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        for (int i = 0; i < 600 && storedDials(3) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, storedDials(3));
        // The download's own row keeps the face's name, for the service to show after a restart.
        Cursor row = app.getContentResolver().query(Uri.parse(ThemeProvider.downloadUri), new String[]{"title"}, "net_id = 3", null, null);
        assertTrue(row.moveToFirst());
        assertEquals("Classic Roman", row.getString(0));
        row.close();

        // The finished download's notification names the face; its click opens the dial's detail screen.
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(
                android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification note = null;
        for (int i = 0; i < 600 && (note = shadowOf(nm).getNotification(app.getPackageName(), 20)) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Classic Roman downloaded", note.extras.getString(android.app.Notification.EXTRA_TEXT));
        note.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(cn.dradaria.thememanager.ui.activity.DialDetailActivity.class.getName(),
                opened.getComponent().getClassName());
        cn.dradaria.thememanager.model.data.DialDetailIntentData opens =
                (cn.dradaria.thememanager.model.data.DialDetailIntentData) opened.getSerializableExtra("DialDetailIntentData");
        assertEquals(3, opens.getDialId());
        assertEquals("Classic Roman", opens.getDialName());

        // Delete: the row and the imported files go.
        final LocalDial[] dial = new LocalDial[1];
        done[0] = false;
        LocalDatabaseManager.getInstance().queryAllDials(new ResultCallback() {
            public void onSuccess(Object data) {
                for (LocalDial d : ((LocalDialCollection) data).getDataCollection()) {
                    if (d.getDialId() == 3) {
                        dial[0] = d;
                    }
                }
                done[0] = true;
            }

            public void onError(ResultCode code, String message) {
                done[0] = true;
            }
        });
        idleUntil(done);
        assertTrue(new File(dial[0].getFilePath()).exists());
        done[0] = false;
        List<Object> dials = new ArrayList<Object>();
        dials.add(dial[0]);
        DeleteManager.getInstance(app).deleteDialList(dials, new DeleteManager.DeleteListener() {
            public void onProgress(int total, int progress) {
            }

            public void onComplete() {
                done[0] = true;
            }

            public void onEmpty() {
                done[0] = true;
            }
        });
        idleUntil(done);
        assertEquals(0, storedDials(3));
        assertFalse(new File(dial[0].getFilePath()).exists());
    }
}
