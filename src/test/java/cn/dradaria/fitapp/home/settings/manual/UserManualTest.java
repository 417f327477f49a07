package cn.dradaria.fitapp.home.settings.manual;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.config.PermissionConstants;
import cn.dradaria.fitapp.home.settings.manual.download.ZipFileWrapper;
import cn.dradaria.fitapp.home.settings.manual.service.WearDownloadManualService;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.sync.WatchLinkTest;
import cn.dradaria.standin.manual.ManualServerStandIn;
import cn.dradaria.standin.watch.StandInWatch;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The user manual of the paired watch's model: the manual server's version is asked through the
 * download service, the zip is fetched and unpacked, and its page is shown; when the server has
 * no manual for the model the screen closes and says so; opened again after an update, it shows
 * the new manual.
 */
@RunWith(RobolectricTestRunner.class)
public class UserManualTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final StandInWatch watch = new StandInWatch();
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<FitAppService> link;
    private ServiceController<WearDownloadManualService> downloads;
    private ActivityController<WearManualActivity> screen;
    private ManualServerStandIn server;

    @Before
    public void start() throws Exception {
        // one shared storage for the test process, as on a phone: the manual's folder is fixed
        // when its class first loads; each test starts without a manual on it
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getenv("EXTERNAL_STORAGE")));
        new ZipFileWrapper().deleteRecursively(new File(PermissionConstants.manualDir));
        link = WatchLinkTest.startLink(watch);
        server = new ManualServerStandIn(data.getRoot());
        System.setProperty("cn.dradaria.fitapp.manual.host", server.getUrl());
    }

    @After
    public void stop() {
        screen.pause().stop().destroy();
        if (downloads != null) {
            downloads.destroy();
        }
        server.stop();
        link.destroy();
    }

    @Test
    public void manualOfTheWatchModelIsDownloadedAndShown() throws Exception {
        File page = serveManual("3");
        shadowOf(app).grantPermissions(PermissionConstants.PERMISSIONS);
        screen = Robolectric.buildActivity(WearManualActivity.class).setup();
        WearManualActivity manual = screen.get();
        downloadWithConsent();

        WebView web = manual.findViewById(R.id.user_manual_web_view);
        await(() -> ("file:" + page.getPath()).equals(shadowOf(web).getLastLoadedUrl()));
        assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("Wear it on the wrist"));
        assertEquals(View.VISIBLE, manual.findViewById(R.id.user_manual_show_page).getVisibility());
        assertEquals(3, ManualPrefs.getManualVersion());
    }

    /**
     * A copy left on the phone's storage is shown at once while the server's v5 is fetched; other
     * work of the app holds its shared AsyncTask queue meanwhile. Opened again in the same run, the
     * screen shows the v5 it unpacked.
     */
    @Test
    public void manualOpensAgainAfterItsUpdate() throws Exception {
        File page = serveManual("5");
        Files.createDirectories(page.getParentFile().toPath());
        Files.write(page.toPath(), "<html><body>older</body></html>".getBytes(StandardCharsets.UTF_8));
        CountDownLatch busy = new CountDownLatch(1);
        boolean[] drained = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();

        shadowOf(app).grantPermissions(PermissionConstants.PERMISSIONS);
        screen = Robolectric.buildActivity(WearManualActivity.class).setup();
        downloadWithConsent();
        await(() -> ManualPrefs.getManualVersion() == 5);
        busy.countDown();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                drained[0] = true;
                return null;
            }
        }.execute();
        await(() -> drained[0]);
        screen.pause().stop().destroy();
        runService();

        screen = Robolectric.buildActivity(WearManualActivity.class).setup();
        WebView web = screen.get().findViewById(R.id.user_manual_web_view);
        assertEquals("file:" + page.getPath(), shadowOf(web).getLastLoadedUrl());
        assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("Wear it on the wrist"));
        assertEquals(5, ManualPrefs.getManualVersion());
    }

    /** A manual zip cut short (its download broke off) is not taken as the installed manual. */
    @Test
    public void manualZipCutShortIsNotInstalled() throws Exception {
        serveManual("3");
        File zip = new File(data.getRoot(), watch.info.get("model") + "/" + watch.info.get("model") + ".zip");
        byte[] whole = Files.readAllBytes(zip.toPath());
        Files.write(zip.toPath(), java.util.Arrays.copyOf(whole, whole.length / 2));
        shadowOf(app).grantPermissions(PermissionConstants.PERMISSIONS);
        screen = Robolectric.buildActivity(WearManualActivity.class).setup();
        downloadWithConsent();
        await(() -> shadowOf(downloads.get()).isStoppedBySelf());
        assertFalse(3 == ManualPrefs.getManualVersion());
    }

    /** The server's manual of the watch's model, at this version; returns where its page is unpacked. */
    private File serveManual(String version) throws Exception {
        File model = data.newFolder(watch.info.get("model"));
        Files.write(new File(model, "version.txt").toPath(), version.getBytes(StandardCharsets.UTF_8));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(model, model.getName() + ".zip")))) {
            zip.putNextEntry(new ZipEntry(model.getName() + "/CN/index.html"));
            zip.write("<html><body>Wear it on the wrist</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        return new File(PermissionConstants.rootPath + "/" + model.getName() + "/CN/index.html");
    }

    /** The version is asked; over mobile data the screen asks first, the user goes on and the zip is fetched. */
    private void downloadWithConsent() {
        runService();
        Dialog[] ask = new Dialog[1];
        await(() -> (ask[0] = ShadowDialog.getLatestDialog()) != null && ask[0].findViewById(R.id.content_layout) != null);
        ask[0].findViewById(R.id.content_layout).performClick();
        runService();
    }

    @Test
    public void screenClosesWhenTheServerHasNoManualForTheModel() {
        screen = Robolectric.buildActivity(WearManualActivity.class).setup();
        runService();
        await(() -> screen.get().isFinishing());
        assertEquals(app.getString(R.string.user_manual_version_failed22), ShadowToast.getTextOfLatestToast());
    }

    /** The system starts the download service for the intent the screen sent, as its manifest entry allows. */
    private void runService() {
        Intent[] sent = new Intent[1];
        await(() -> (sent[0] = shadowOf(app).getNextStartedService()) != null);
        ResolveInfo target = app.getPackageManager().resolveService(sent[0], 0);
        assertEquals(WearDownloadManualService.class.getName(), target.serviceInfo.name);
        sent[0].setComponent(new ComponentName(app, target.serviceInfo.name));
        if (downloads == null) {
            downloads = Robolectric.buildService(WearDownloadManualService.class, sent[0]).create();
        }
        downloads.withIntent(sent[0]).startCommand(0, 1);
    }
}
