package cn.dradaria.fitapp.home.store;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.widget.TextView;

import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.standin.appstore.AppStoreServer;
import cn.dradaria.standin.watch.StandInWatch;
import cn.dradaria.standin.watch.WifiDirectWatch;
import cn.dradaria.wear.AppDetailActivity;
import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;
import cn.dradaria.wear.ui.appdetail.InstallFlowTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The app store's install through the store tab's bridge: the downloaded package crosses the Wi-Fi
 * Direct channel, the stand-in watch installs it, and the install button follows the watch's answer.
 * (Its own class: the host forms the Wi-Fi Direct group once per test process, see WatchStoreBridgeTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class StoreInstallBridgeTest {
    private final StandInWatch watch = new StandInWatch();
    private final WifiDirectWatch wifiWatch = new WifiDirectWatch();
    private final AppStoreServer server = new AppStoreServer();
    private ServiceController<FitAppService> link;
    private ActivityController<HomeActivity> home;

    @Before
    public void watchLinkedAndHomeOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.setProperty("cn.dradaria.wear.dev_server", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        BluetoothDevice device = WatchStoreBridgeTest.pairWatch(app);
        link = WatchStoreBridgeTest.linkAndJoinGroup(app, device, watch, wifiWatch);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
    }

    @After
    public void leave() throws Exception {
        home.pause().stop().destroy();
        link.destroy();
        wifiWatch.close();
        server.stop();
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
    }

    @Test
    public void installedAppLandsOnTheWatchAndTheButtonFollows() throws Exception {
        AppDetailActivity detail = InstallFlowTest.openDetail(102);
        TextView install = detail.findViewById(R.id.btn_install).findViewById(R.id.tv_install);
        detail.findViewById(R.id.btn_install).performClick();
        await(() -> {
            InstallFlowTest.runStartedService();
            return wifiWatch.apps.containsKey("com.example.waterlog")
                    && !detail.getString(R.string.app_installing).contentEquals(install.getText());
        });
        assertEquals(Long.valueOf(30720), wifiWatch.files.get("/sdcard/phone_apk/com.example.waterlog_7.apk"));
        // The install carries the store's version of it, 2.0 (code 7), which the watch then answers.
        assertEquals("2.0", wifiWatch.versionNames.get("com.example.waterlog"));
        assertEquals(Integer.valueOf(7), wifiWatch.versionCodes.get("com.example.waterlog"));
        assertEquals(detail.getString(R.string.app_open), install.getText().toString());
    }
}
