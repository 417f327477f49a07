package cn.dradaria.fitapp.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import cn.dradaria.standin.upgrade.UpgradeServerStandIn;
import cn.dradaria.upgrade.service.UpgradeService;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app's self-upgrade as the home screen drives it: a newer version on the upgrade server is
 * announced, its package downloaded and handed to the installer through the app's file provider.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfUpgradeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpgradeServerStandIn server;

    @After
    public void tearDown() {
        System.clearProperty("cn.dradaria.upgrade.host");
        server.stop();
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        Files.write(new File(folder.getRoot(), "fitapp.apk").toPath(), "new package".getBytes("UTF-8"));
        Files.write(new File(folder.getRoot(), "version.json").toPath(), ("{\"version\":\"9.9\",\"version_code\":"
                + (installed + 1) + ",\"package\":\"fitapp.apk\"}").getBytes("UTF-8"));
        server = new UpgradeServerStandIn(folder.getRoot(), "YOUR_APP_KEY", "YOUR_APP_SECRET");
        System.setProperty("cn.dradaria.upgrade.host", server.getUrl());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);

        final String[] ready = new String[1];
        UpgradeManager upgrade = new UpgradeManager();
        upgrade.setListener(new UpgradeManager.UpgradeListener() {
            public void onUpgradeReady(String version) {
                ready[0] = version;
            }

            public void onUpgradeError() {
                ready[0] = "error";
            }

            public void onNoUpgrade() {
                ready[0] = "none";
            }
        });
        upgrade.checkForUpdate();
        for (int i = 0; i < 200 && ready[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("9.9", ready[0]);

        // "Upgrade" in the home screen's dialog.
        upgrade.startDownload();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UpgradeService.class, started).create().startCommand(0, 1);
        Intent install = null;
        for (int i = 0; i < 300 && install == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("cn.dradaria.fitapp.FileProvider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith(".apk"));
    }
}
