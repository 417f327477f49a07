package cn.dradaria.wear.ui.appdetail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import cn.dradaria.standin.appstore.AppStoreServer;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.AppDetailActivity;
import cn.dradaria.wear.R;
import cn.dradaria.wear.WifiLimitActivity;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.config.AppConfig;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.model.handler.InsertHandler;
import cn.dradaria.wear.parser.ResponseParser;
import cn.dradaria.wear.service.DownloadService;
import cn.dradaria.wear.ui.start.NewPhoneNecessaryActivity;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wearstore.model.WearAppInfo;
import cn.dradaria.wearstore.model.AppListMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Install on the detail page: on Wi-Fi the APK comes from the stand-in's file host, the button follows
 * the download and the package goes to the watch; on mobile data the download asks first.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallFlowTest {

    private AppStoreServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppStoreServer();
        System.setProperty("cn.dradaria.wear.dev_server", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
    }

    /** Opens the detail page of a store app as a list row does, once its button offers to install. */
    public static AppDetailActivity openDetail(int softId) throws Exception {
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
                CommonRouteActivityUtils.createAppDetailIntent(RuntimeEnvironment.getApplication(), ResponseParser.parseSoft(
                        new JSONObject("{\"SoftId\": " + softId + ", \"SoftItem\": {\"SoftItemId\": " + softId + "}}"))
                        .getAppInfo(), null)).setup().get();
        TextView install = detail.findViewById(R.id.btn_install).findViewById(R.id.tv_install);
        long deadline = System.currentTimeMillis() + 10000;
        while (!detail.getString(R.string.app_install).contentEquals(install.getText())
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return detail;
    }

    /** The system runs the download service that the store starts. */
    public static void runStartedService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started != null && DownloadService.class.getName().equals(started.getComponent().getClassName())) {
            Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        }
    }

    /** The app of that package in the watch transfers sent (as a store install), or null. */
    private static WearAppInfo installed(List<Intent> sent, String packageName) {
        for (Intent intent : sent) {
            if ("STORE INSTALL".equals(intent.getSerializableExtra("type") + " " + intent.getSerializableExtra("action"))) {
                for (WearAppInfo app : ((AppListMessage) intent.getSerializableExtra("apps")).getAppInfoList()) {
                    if (packageName.equals(app.getPkgName())) {
                        return app;
                    }
                }
            }
        }
        return null;
    }

    /** Puts the phone on Wi-Fi and returns the watch transfers that the store sends from now on. */
    private static List<Intent> onWifiWatchingTransfers() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final List<Intent> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("android.intent.action.WEAR_TRANSFER"));
        return sent;
    }

    /** Runs the store until the condition holds (at most 15 s). */
    private static void runUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedService();
            Thread.sleep(10);
        }
    }

    @Test
    public void aTapWhileDownloadingPausesAndTheNextResumesWithRange() throws Exception {
        final List<Intent> sent = onWifiWatchingTransfers();
        AppDetailActivity detail = openDetail(104);
        final TextView install = detail.findViewById(R.id.btn_install).findViewById(R.id.tv_install);
        server.setThrottleMillis(300);
        detail.findViewById(R.id.btn_install).performClick();
        // The button takes a tap a second after the last one.
        final long tapped = System.currentTimeMillis();
        runUntil(() -> System.currentTimeMillis() - tapped > 1100);
        assertTrue(install.getText().toString().endsWith("%"));
        detail.findViewById(R.id.btn_install).performClick();
        runUntil(() -> System.currentTimeMillis() - tapped > 2300);
        assertTrue(!install.getText().toString().endsWith("%"));
        server.setThrottleMillis(0);
        detail.findViewById(R.id.btn_install).performClick();
        runUntil(() -> installed(sent, "com.example.stepduel") != null);
        // One download, resumed from where the pause left it; no second one from the start.
        assertEquals(1, server.getRangeRequests().size());
        assertTrue(server.getRangeRequests().get(0).matches("bytes=[1-9]\\d*-"));
        assertArrayEquals(AppStoreServer.apkBytes("com.example.stepduel", 51200),
                Files.readAllBytes(new File(installed(sent, "com.example.stepduel").getPath()).toPath()));
    }

    @Test
    public void onMobileDataTheDownloadAsksFirst() throws Exception {
        AppDetailActivity detail = openDetail(101);
        detail.findViewById(R.id.btn_install).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WifiLimitActivity.class.getName(), asked.getComponent().getClassName());
        assertTrue(server.getRangeRequests().isEmpty());
    }

    @Test
    public void installDownloadsTheApkAndHandsItToTheWatch() throws Exception {
        List<Intent> sent = onWifiWatchingTransfers();
        AppDetailActivity detail = openDetail(102);
        TextView install = detail.findViewById(R.id.btn_install).findViewById(R.id.tv_install);
        Set<String> states = new LinkedHashSet<>();
        // Slow enough that a loaded machine still sees the progress between two looper runs.
        server.setThrottleMillis(150);
        detail.findViewById(R.id.btn_install).performClick();
        long deadline = System.currentTimeMillis() + 15000;
        while (installed(sent, "com.example.waterlog") == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedService();
            states.add(install.getText().toString().replaceAll("\\d+%", "n%"));
            Thread.sleep(10);
        }
        WearAppInfo app = installed(sent, "com.example.waterlog");
        assertArrayEquals(AppStoreServer.apkBytes("com.example.waterlog", 30720),
                Files.readAllBytes(new File(app.getPath()).toPath()));
        // The button went through the download's progress to installing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(states.contains("n%"));
        assertEquals(detail.getString(R.string.app_installing), install.getText().toString());
    }

    @Test
    public void aVersionWithoutItsAddressAsksTheDownloadCallForIt() throws Exception {
        // Breath Guide's detail carries no package address: the download call gives it, and the install goes on.
        final List<Intent> sent = onWifiWatchingTransfers();
        AppDetailActivity detail = openDetail(105);
        detail.findViewById(R.id.btn_install).performClick();
        runUntil(() -> installed(sent, "com.example.breathguide") != null);
        assertArrayEquals(AppStoreServer.apkBytes("com.example.breathguide", 25600),
                Files.readAllBytes(new File(installed(sent, "com.example.breathguide").getPath()).toPath()));
    }

    @Test
    public void theAppsChosenOnTheNewPhoneScreenReachTheWatch() throws Exception {
        final List<Intent> sent = onWifiWatchingTransfers();
        // The download records' handler exists on the main thread, as once a store page has bound a download.
        InsertHandler.getInstance();
        NewPhoneNecessaryActivity screen = Robolectric.buildActivity(NewPhoneNecessaryActivity.class).setup().get();
        // The store answers the new-phone topic with its apps, all ticked: here the stand-in's "Daily helpers".
        RequestProxy.getInstance().requestTopicAppList(null, 12, "", 1, Integer.MAX_VALUE, "request_get_new_phone_topic_soft");
        final ViewPager pages = screen.findViewById(R.id.viewpager);
        runUntil(() -> pages.getChildCount() > 0);
        // The user unticks Water Log (the other cases install it) and installs the rest.
        GridView grid = (GridView) pages.getChildAt(0);
        for (int i = 0; i < grid.getCount(); i++) {
            if ("com.example.waterlog".equals(((AppInfoBean) grid.getItemAtPosition(i)).getPackageName())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        screen.findViewById(R.id.btn_install_all).performClick();
        runUntil(() -> installed(sent, "com.example.tideclock") != null);
        assertTrue(installed(sent, "com.example.tideclock") != null);
    }
}
