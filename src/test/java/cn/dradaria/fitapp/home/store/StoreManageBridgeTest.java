package cn.dradaria.fitapp.home.store;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.standin.appstore.AppStoreServer;
import cn.dradaria.standin.watch.StandInWatch;
import cn.dradaria.standin.watch.WifiDirectWatch;
import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;
import cn.dradaria.wear.service.CheckUpdateService;
import cn.dradaria.wear.ui.appdetail.InstallFlowTest;
import cn.dradaria.wear.ui.manage.ManageActivity;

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

/**
 * The manage screen through the store tab's bridge: it asks the watch for its apps; the update tab lists
 * those the store has newer versions of, the installed tab those the store knows. (Its own class: the
 * host forms the Wi-Fi Direct group once per test process, see WatchStoreBridgeTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class StoreManageBridgeTest {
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
    public void manageListsTheWatchsStoreAppsAndTheirUpdatesAndUninstallsOne() throws Exception {
        // The watch holds Water Log at 1.0 (code 1) and Step Duel at the store's 3.1 (code 12), and its own
        // Weather; the store has Water Log at 2.0 (code 7). The update tab checks (CheckUpdateService: the
        // watch's app list, then can_update_soft_list) and lists Water Log alone, from the installed version.
        wifiWatch.apps.put("com.example.waterlog", "Water Log");
        wifiWatch.versionNames.put("com.example.waterlog", "1.0");
        wifiWatch.versionCodes.put("com.example.waterlog", 1);
        wifiWatch.apps.put("com.example.stepduel", "Step Duel");
        wifiWatch.versionNames.put("com.example.stepduel", "3.1");
        wifiWatch.versionCodes.put("com.example.stepduel", 12);
        ActivityController<ManageActivity> manage = Robolectric.buildActivity(ManageActivity.class,
                new Intent().putExtra("tab", 1)).setup();
        ListView list = manage.get().findViewById(R.id.soft_list);
        String[] shown = new String[1];
        await(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null && CheckUpdateService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(CheckUpdateService.class, started).create().startCommand(0, 1);
            }
            if (list.getAdapter() == null || list.getAdapter().getCount() != 1 || list.getChildCount() != 1) {
                return false;
            }
            View row = list.getChildAt(0);
            shown[0] = ((TextView) row.findViewById(R.id.tv_app_list_name)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.tv_app_update_version)).getText();
            return shown[0].endsWith("2.0") && !shown[0].contains("null");
        });
        assertEquals("Water Log: 1.0  →  2.0", shown[0]);
        assertEquals(manage.get().getString(R.string.wait_update_count, 1),
                ((TextView) manage.get().findViewById(R.id.tv_update_count)).getText().toString());
        // The shown row's button offers the update; its tap downloads 2.0 and installs it on the watch.
        TextView update = list.getChildAt(0).findViewById(R.id.btn_app_install).findViewById(R.id.circularButton);
        assertEquals(manage.get().getString(R.string.app_update), update.getText().toString());
        update.performClick();
        await(() -> {
            InstallFlowTest.runStartedService();
            return Integer.valueOf(7).equals(wifiWatch.versionCodes.get("com.example.waterlog"));
        });
        assertEquals("2.0", wifiWatch.versionNames.get("com.example.waterlog"));
        // The installed tab: the watch's apps that the store knows (soft_list_by_package_names).
        ListView installed = manage.get().findViewById(R.id.all_app_list);
        await(() -> installed.getAdapter() != null && installed.getAdapter().getCount() == 2);
        View waterLog = null;
        for (int i = 0; i < installed.getAdapter().getCount(); i++) {
            View row = installed.getAdapter().getView(i, null, installed);
            if ("Water Log".contentEquals(((TextView) row.findViewById(R.id.tv_app_list_name)).getText())) {
                waterLog = row;
            }
        }
        // Its uninstall button, confirmed, removes the app from the watch, and the row from the tab.
        waterLog.findViewById(R.id.btn_uninstall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        await(() -> !wifiWatch.apps.containsKey("com.example.waterlog") && installed.getAdapter().getCount() == 1);
        assertEquals("Step Duel", ((TextView) installed.getAdapter().getView(0, null, installed)
                .findViewById(R.id.tv_app_list_name)).getText().toString());
        manage.pause().stop().destroy();
    }

    @Test
    public void installedTabInBatchModeTakesTheNextAppList() throws Exception {
        // A long press turns the installed tab to batch mode; the update check that the screen started
        // then asks the watch for its apps again (now with Step Duel), before any row is tapped.
        wifiWatch.apps.put("com.example.waterlog", "Water Log");
        wifiWatch.versionNames.put("com.example.waterlog", "1.0");
        wifiWatch.versionCodes.put("com.example.waterlog", 1);
        ActivityController<ManageActivity> manage = Robolectric.buildActivity(ManageActivity.class,
                new Intent().putExtra("tab", 2)).setup();
        ListView installed = manage.get().findViewById(R.id.all_app_list);
        await(() -> installed.getAdapter() != null && installed.getAdapter().getCount() == 1);
        installed.getOnItemLongClickListener().onItemLongClick(installed, installed.getAdapter().getView(0, null, installed), 0, 0);
        wifiWatch.apps.put("com.example.stepduel", "Step Duel");
        wifiWatch.versionNames.put("com.example.stepduel", "3.1");
        wifiWatch.versionCodes.put("com.example.stepduel", 12);
        await(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null && CheckUpdateService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(CheckUpdateService.class, started).create().startCommand(0, 1);
            }
            return installed.getAdapter().getCount() == 2;
        });
        assertEquals(View.VISIBLE, manage.get().findViewById(R.id.chk_box_select_all).getVisibility());
        manage.pause().stop().destroy();
    }
}
