package cn.dradaria.fitapp.home.settings.manual;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.config.PermissionConstants;
import cn.dradaria.fitapp.home.settings.manual.service.WearDownloadManualService;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.sync.WatchLinkTest;
import cn.dradaria.standin.manual.ManualServerStandIn;
import cn.dradaria.standin.watch.StandInWatch;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The user manual of the paired watch's model: the manual server's version is asked through the
 * download service, the zip is fetched and unpacked, and its page is shown; when the server has
 * no manual for the model the screen closes and says so.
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
        File model = data.newFolder(watch.info.get("model"));
        Files.write(new File(model, "version.txt").toPath(), "3".getBytes(StandardCharsets.UTF_8));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(model, model.getName() + ".zip")))) {
            zip.putNextEntry(new ZipEntry(model.getName() + "/CN/index.html"));
            zip.write("<html><body>Wear it on the wrist</body></html>".getBytes(StandardCharsets.UTF_8));
        }

        shadowOf(app).grantPermissions(PermissionConstants.PERMISSIONS);
        screen = Robolectric.buildActivity(WearManualActivity.class).setup();
        WearManualActivity manual = screen.get();
        runService();
        // over mobile data the screen asks first; the user goes on
        Dialog[] ask = new Dialog[1];
        await(() -> (ask[0] = ShadowDialog.getLatestDialog()) != null && ask[0].findViewById(R.id.content_layout) != null);
        ask[0].findViewById(R.id.content_layout).performClick();
        runService();

        File page = new File(PermissionConstants.rootPath + "/" + model.getName() + "/CN/index.html");
        WebView web = manual.findViewById(R.id.user_manual_web_view);
        await(() -> ("file:" + page.getPath()).equals(shadowOf(web).getLastLoadedUrl()));
        assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("Wear it on the wrist"));
        assertEquals(View.VISIBLE, manual.findViewById(R.id.user_manual_show_page).getVisibility());
        assertEquals(3, ManualPrefs.getManualVersion());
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
