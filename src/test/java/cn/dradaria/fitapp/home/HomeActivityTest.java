package cn.dradaria.fitapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.guide.GuideActivity;
import cn.dradaria.fitapp.home.detail.DetailScreensTest;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.home.detail.health.HealthActivity;
import cn.dradaria.fitapp.home.detail.heartrate.HeartRateActivity;
import cn.dradaria.fitapp.home.detail.sleep.SleepActivity;
import cn.dradaria.fitapp.home.store.model.HomeResourceStoreViewModel;

import cn.dradaria.fitapp.cloud.HealthCloudTest;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.sync.WatchLinkTest;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.standin.activation.ActivationReportServerStandIn;
import cn.dradaria.standin.healthcloud.HealthCloudServerStandIn;
import cn.dradaria.standin.upgrade.UpgradeServerStandIn;
import cn.dradaria.standin.watch.StandInWatch;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The home shell: its three tabs and the status cards that string/home_status_card names; the
 * status tab's battery and sync button, the watch's version on the store tab, the link service
 * started once the permission prompt is granted; what home tells the user (a watch reset to
 * factory, a watch low on space, a newer app), the marquees it hands a connected watch and its
 * activation report to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private ActivityController<HomeActivity> screen;

    /** Home is left as the user leaves it: its fragments stop the timers they started. */
    @After
    public void leaveHome() {
        screen.pause().stop().destroy();
    }

    @Test
    public void statusTabShowsTheWatchsBatteryAndItsSyncButtonSyncs() throws Exception {
        HealthCloudServerStandIn cloud = HealthCloudTest.startCloud();
        StandInWatch watch = new StandInWatch();
        ServiceController<FitAppService> service = WatchLinkTest.startLink(watch);
        try {
            long now = System.currentTimeMillis();
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date(now));
            watch.addRecord("health", steps(now - 60000L, today, 2345));
            screen = Robolectric.buildActivity(HomeActivity.class).setup();
            HomeActivity home = screen.get();
            String percent = home.getString(R.string.home_frag_status_device_percent, 55);
            WatchLinkTest.await(() -> DetailScreensTest.texts(home.findViewById(R.id.home_vp)).contains(percent));
            // home syncs on its own once the watch is there
            WatchLinkTest.await(() -> steps(cloud, today) == 2345 && Integer.valueOf(1).equals(
                    StateRepository.getInstance().getUpdateStateLive().getValue()));

            watch.addRecord("health", steps(now, today, 3456));
            home.findViewById(R.id.sync_view).performClick();
            WatchLinkTest.await(() -> steps(cloud, today) == 3456);

            // the watch's next device info moves the battery card; its version reaches the store tab
            watch.info.put("battery", "40");
            SyncManager.getInstance().sendContactsRequest();
            String lower = home.getString(R.string.home_frag_status_device_percent, 40);
            WatchLinkTest.await(() -> DetailScreensTest.texts(home.findViewById(R.id.home_vp)).contains(lower));
            ((ViewPager) home.findViewById(R.id.home_vp)).setCurrentItem(1);
            WatchLinkTest.await(() -> "2.1.0".equals(ViewModelFactory.getViewModel(home,
                    HomeResourceStoreViewModel.class).getMessage().getValue()));
        } finally {
            cloud.stop();
            service.destroy();
        }
    }

    @Test
    public void grantingThePermissionPromptStartsTheLinkService() {
        Application app = RuntimeEnvironment.getApplication();
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        assertTrue(!startedServices(app).contains(FitAppService.class.getName()));

        ShadowActivity.PermissionsRequest prompt = shadowOf(home).getLastRequestedPermission();
        shadowOf(app).grantPermissions(prompt.requestedPermissions);
        int[] granted = new int[prompt.requestedPermissions.length];
        home.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, granted);
        assertTrue(startedServices(app).contains(FitAppService.class.getName()));
    }

    private static List<String> startedServices(Application app) {
        List<String> names = new ArrayList<>();
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void aWatchResetToFactoryIsForgottenAndPairingOpens() throws Exception {
        StandInWatch watch = new StandInWatch();
        ServiceController<FitAppService> service = WatchLinkTest.startLink(watch);
        try {
            screen = Robolectric.buildActivity(HomeActivity.class).setup();
            HomeActivity home = screen.get();
            watch.sendText(new JSONObject().put("command", "account")
                    .put("data", new JSONObject().put("content", "statusreport")).toString());
            WatchLinkTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog notice = ShadowDialog.getLatestDialog();
            assertEquals(home.getString(R.string.wear_watch_factory_reset_tips_new),
                    ((TextView) notice.findViewById(R.id.tv_dialog_message)).getText().toString());
            assertEquals("", PreferenceUtils.getString("nubia_bonded_device_addr"));

            notice.findViewById(R.id.alert_dialog_positive).performClick();
            assertEquals(GuideActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertTrue(home.isFinishing());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void aConnectedWatchIsGivenTheMarquees() throws Exception {
        StandInWatch watch = new StandInWatch();
        ServiceController<FitAppService> service = WatchLinkTest.startLink(watch);
        try {
            screen = Robolectric.buildActivity(HomeActivity.class).setup();
            String text = screen.get().getString(R.string.defualt_marquee_item_01);
            WatchLinkTest.await(() -> watch.settings.containsKey("message/setmarquee")
                    && watch.settings.get("message/setmarquee").contains(text));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void aWatchLowOnSpaceIsToldOnce() throws Exception {
        StandInWatch watch = new StandInWatch();
        ServiceController<FitAppService> service = WatchLinkTest.startLink(watch);
        try {
            screen = Robolectric.buildActivity(HomeActivity.class).setup();
            HomeActivity home = screen.get();
            watch.info.put("avail", "80MB");
            SyncManager.getInstance().sendContactsRequest();
            WatchLinkTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && home.getString(R.string.nubia_wear_low_volume_tip).equals(
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title)).getText().toString()));
            Dialog tip = ShadowDialog.getLatestDialog();
            tip.findViewById(R.id.alert_dialog_positive).performClick();
            assertTrue(!tip.isShowing());

            // the next report within three days shows nothing
            SyncManager.getInstance().sendContactsRequest();
            WatchLinkTest.await(() -> watch.received.stream().filter(json -> "deviceinfo".equals(json.optString("command"))).count() >= 3);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowDialog.getLatestDialog() == tip && !tip.isShowing());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void theWatchIsReportedToTheActivationServerUntilItsPlaceIsKnown() throws Exception {
        ActivationReportServerStandIn server = new ActivationReportServerStandIn("www.vendor.example", "YOUR_ENCRYPTION_KEY");
        System.setProperty("cn.dradaria.fitapp.report.host", server.getUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        StandInWatch watch = new StandInWatch();
        watch.info.put("imei", "861234567890123");
        ServiceController<FitAppService> service = WatchLinkTest.startLink(watch);
        try {
            screen = Robolectric.buildActivity(HomeActivity.class).setup();
            WatchLinkTest.await(() -> server.reports.size() == 1);
            JSONObject report = server.reports.get(0);
            assertEquals("861234567890123", report.getString("imei"));
            assertEquals(SyncManager.getInstance().getModel(), report.getString("phone_model"));
            // the phone has no fix: the report goes without a place and the watch is not marked activated
            assertEquals("未知地理位置", report.getString("location"));
            assertTrue(!PreferenceUtils.getBoolean("WATCH_HAS_ACTIVATION861234567890123", false));

            screen.pause().resume();
            WatchLinkTest.await(() -> server.reports.size() == 2);
        } finally {
            System.clearProperty("cn.dradaria.fitapp.report.host");
            server.stop();
            service.destroy();
        }
    }

    @Test
    public void aNewerAppOnWifiIsOfferedAndLaterWaits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = Files.createTempDirectory("upgrade").toFile();
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        Files.write(new File(folder, "fitapp.apk").toPath(), "new package".getBytes("UTF-8"));
        Files.write(new File(folder, "version.json").toPath(), ("{\"version\":\"9.9\",\"version_code\":"
                + (installed + 1) + ",\"package\":\"fitapp.apk\"}").getBytes("UTF-8"));
        UpgradeServerStandIn server = new UpgradeServerStandIn(folder, "YOUR_APP_KEY", "YOUR_APP_SECRET");
        System.setProperty("cn.dradaria.upgrade.host", server.getUrl());
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        try {
            screen = Robolectric.buildActivity(HomeActivity.class).setup();
            HomeActivity home = screen.get();
            WatchLinkTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && home.getString(R.string.new_app_version).equals(
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title)).getText().toString()));

            ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_negative).performClick();
            assertTrue(PreferenceUtils.getLong("APP_UPGRADE_TIMESTAMP", 0) > 0);
        } finally {
            System.clearProperty("cn.dradaria.upgrade.host");
            server.stop();
        }
    }

    private static JSONObject steps(long time, String day, int count) throws Exception {
        return new JSONObject().put("time", time).put("time_tick", time).put("date", day)
                .put("step_count", count).put("total_calorie", 100).put("total_mileage", 1500)
                .put("hour_data", new JSONArray().put(new JSONObject().put("hour_of_day", 9).put("step_count", count)
                        .put("total_calorie", 100).put("total_mileage", 1500)))
                .put("user_id", "user-1").put("uploaded", false);
    }

    private static int steps(HealthCloudServerStandIn cloud, String day) {
        return cloud.getDays("sport").containsKey(day)
                ? cloud.getDays("sport").get(day).getAsJsonObject("sport").get("step_count").getAsInt() : 0;
    }

    @Test
    public void tabsAndStatusCards() {
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.home_vp);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(home.getString(R.string.home_frag_tab_title_personal_status), pager.getAdapter().getPageTitle(0));

        ViewGroup cards = home.findViewById(R.id.home_page_root);
        List<Object> ids = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            ids.add(cards.getChildAt(i).getTag());
        }
        assertEquals(Arrays.asList((Object[]) home.getString(R.string.home_status_card).split(",")), ids);
    }

    @Test
    public void musicImportCardShowsItsProgress() {
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        // an import of three songs to the watch, one of them through
        StateRepository.MusicImportState music = StateRepository.getInstance().getMusicImportState();
        music.getTotal().setValue(3);
        music.getImported().setValue(1);
        music.getImporting().setValue(true);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup cards = home.findViewById(R.id.home_page_root);
        String shown = DetailScreensTest.texts(cards.findViewWithTag("import_music"));
        assertTrue(shown, shown.contains(home.getString(R.string.importing_music_card, 1, 3)));
        assertTrue(shown, !shown.contains(home.getString(R.string.import_music_error_card, 0)));
        // the import ends
        music.getImporting().setValue(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachStatusCardOpensItsDetailScreen() {
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup cards = home.findViewById(R.id.home_page_root);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            cards.getChildAt(i).performClick();
            opened.add(shadowOf(home.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(Arrays.asList(HealthActivity.class.getName(), HeartRateActivity.class.getName(),
                SleepActivity.class.getName()), opened);
    }
}
