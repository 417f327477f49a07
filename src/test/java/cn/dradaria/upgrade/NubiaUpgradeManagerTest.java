package cn.dradaria.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import cn.dradaria.standin.upgrade.UpgradeServerStandIn;
import cn.dradaria.upgrade.api.NubiaUpdateConfiguration;
import cn.dradaria.upgrade.api.NubiaUpgradeManager;
import cn.dradaria.upgrade.api.RunMode;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.service.UpgradeService;
import cn.dradaria.upgrade.model.VersionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NubiaUpgradeManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpgradeServerStandIn server;
    private Context context;
    private int installedCode;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        installedCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        Files.write(new File(folder.getRoot(), "fitapp.apk").toPath(), "new package".getBytes("UTF-8"));
        server = new UpgradeServerStandIn(folder.getRoot(), "key", "secret");
        System.setProperty("cn.dradaria.upgrade.host", server.getUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("cn.dradaria.upgrade.host");
        server.stop();
    }

    private void serve(int versionCode) throws Exception {
        Files.write(new File(folder.getRoot(), "version.json").toPath(), ("{\"version\":\"9.9\",\"version_code\":"
                + versionCode + ",\"package\":\"fitapp.apk\"}").getBytes("UTF-8"));
    }

    private Object[] check() throws Exception {
        final Object[] result = new Object[1];
        NubiaUpgradeManager.getInstance(context, "key", "secret").getVersion(context, new IGetVersionListener() {
            public void onError(int errorCode) {
                result[0] = errorCode;
            }

            public void onGetNewVersion(VersionData data) {
                result[0] = data;
            }

            public void onGetNoVersion() {
                result[0] = "none";
            }
        });
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    /** A newer version on the server is offered; only a package with its MD5 counts as there. */
    @Test
    public void newVersionIsOfferedAndPackageMustMatchItsMd5() throws Exception {
        serve(installedCode + 1);
        VersionData data = (VersionData) check()[0];
        assertEquals("9.9", data.getVersion());
        NubiaUpgradeManager manager = NubiaUpgradeManager.getInstance(context, "key", "secret");
        assertFalse(manager.isApkExist(data));
        File saved = new File(context.getExternalFilesDir("upgrade"), data.getCheckSumNew());
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), "tampered".getBytes("UTF-8"));
        assertFalse(manager.isApkExist(data));
        Files.write(saved.toPath(), "new package".getBytes("UTF-8"));
        assertTrue(manager.isApkExist(data));
    }

    /** The same version on the server: no upgrade; no server: network error 1000. */
    @Test
    public void sameVersionMeansNoUpgradeAndNoServerMeansNetworkError() throws Exception {
        serve(installedCode);
        assertEquals("none", check()[0]);
        server.stop();
        assertEquals(1000, check()[0]);
    }

    private Object download(VersionData data) throws Exception {
        final Object[] result = new Object[1];
        NubiaUpgradeManager manager = NubiaUpgradeManager.getInstance(context, "key", "secret");
        manager.setConfiguration(new NubiaUpdateConfiguration.Builder().setAllowMobileNetwork(true)
                .setDownloadRunMode(new RunMode.ForegroundRunMode(android.R.drawable.stat_sys_download, "app"))
                .setInstallRunMode(new RunMode.ForegroundRunMode(android.R.drawable.stat_sys_download, "app"))
                .build());
        IDownLoadListener listener = new IDownLoadListener() {
            public void onStartDownload() {
            }

            public void onDownloadProgress(int progress) {
            }

            public void onDownloadComplete(String filePath) {
                result[0] = filePath;
            }

            public void onDownloadError(int errorCode) {
                result[0] = errorCode;
            }

            public void onResumeDownload() {
            }

            public void onDownloadPause() {
            }
        };
        manager.addDownLoadListener(listener);
        manager.startDownload(context, data);
        Intent started = shadowOf((Application) context).getNextStartedService();
        Robolectric.buildService(UpgradeService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 300 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    /** The service downloads the package; it is handed on only when its MD5 is the announced one
     * (a package changed after the check fails with 1005). */
    @Test
    public void downloadPassesOnlyWithTheAnnouncedMd5() throws Exception {
        serve(installedCode + 1);
        VersionData data = (VersionData) check()[0];
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        String path = (String) download(data);
        assertEquals("new package", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));

        new File(path).delete();
        Files.write(new File(folder.getRoot(), "fitapp.apk").toPath(), "changed package".getBytes("UTF-8"));
        assertEquals(1005, download(data));
    }
}
