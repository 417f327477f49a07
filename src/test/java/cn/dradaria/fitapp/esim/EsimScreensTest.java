package cn.dradaria.fitapp.esim;

import static cn.dradaria.fitapp.home.settings.AccountProfileTest.texts;
import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.guide.ScanPairingActivity;
import cn.dradaria.fitapp.home.settings.EsimManagementActivity;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.sync.WatchLinkTest;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.standin.watch.StandInWatch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The eSIM screens with the watch: settings' eSIM page opens the offline page, whose information
 * row shows the watch's EID and IMEI and whose scan hands the scanned activation code to the
 * watch (which asks for the confirmation code); with the watch away the information page says so.
 */
@RunWith(RobolectricTestRunner.class)
public class EsimScreensTest {
    private static final String CODE = "LPA:1$smdp.example$MATCH-0001$$1";
    private final StandInWatch watch = new StandInWatch();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private ServiceController<FitAppService> service;

    @After
    public void close() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void watchInformationAndScannedCodeReachTheUser() throws Exception {
        service = WatchLinkTest.startLink(watch);
        EsimManagementActivity management = start(EsimManagementActivity.class, null);
        await(() -> received("BIND"));
        PreferenceFragment page = (PreferenceFragment) management.getFragmentManager()
                .findFragmentById(R.id.esim_management_fragment);
        ListView list = page.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == page.findPreference(management.getString(R.string.nubia_esim_open_offline))) {
                list.performItemClick(null, i, 0);
            }
        }
        EsimOfflineActivity offline = start(EsimOfflineActivity.class, next(management));

        Thread.sleep(600);
        offline.findViewById(R.id.esim_offline_get_infor_rllyt).performClick();
        EsimInformationActivity information = start(EsimInformationActivity.class, next(offline));
        TextView eid = information.findViewById(R.id.esim_title_eid_value_tv);
        await(() -> watch.info.get("eid").equals(eid.getText().toString()));
        assertEquals(watch.info.get("imei"), ((TextView) information.findViewById(R.id.esim_title_imei_value_tv)).getText().toString());
        assertEquals(information.getString(R.string.nubia_esim_get_ok),
                ((TextView) information.findViewById(R.id.esim_getinfo_status)).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Thread.sleep(600);
        offline.findViewById(R.id.esim_offline_scan_code_rllyt).performClick();
        Intent scan = next(offline);
        assertEquals(ScanPairingActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(offline).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("ZXING_RESULT", CODE));
        Dialog[] asked = new Dialog[1];
        await(() -> (asked[0] = ShadowDialog.getLatestDialog()) != null && asked[0].isShowing()
                && texts(asked[0].getWindow().getDecorView()).contains(offline.getString(R.string.nubia_confirmation_code_title)));
        editText(asked[0].getWindow().getDecorView()).setText("1234");
        asked[0].findViewById(R.id.alert_dialog_positive).performClick();
        await(() -> watch.esimProfiles.contains(CODE));
    }

    @Test
    public void informationPageSaysWhenTheWatchIsAway() {
        PreferenceUtils.putString("USER_ID_KEY", "user-1");
        EsimInformationActivity information = start(EsimInformationActivity.class, null);
        assertEquals(information.getString(R.string.nubia_esim_get_info_but_not_connected),
                ((TextView) information.findViewById(R.id.esim_getinfo_status)).getText().toString());
        assertEquals("", ((TextView) information.findViewById(R.id.esim_title_eid_value_tv)).getText().toString());
    }

    @Test
    public void watchsDismissReplyClosesTheConfirmationDialog() {
        PreferenceUtils.putString("USER_ID_KEY", "user-1");
        start(EsimInformationActivity.class, null);
        EventCenter.dispatchEvent(11, "BF200103");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        EventCenter.dispatchEvent(11, "BF2001058000");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(asked.isShowing());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private boolean received(String message) {
        for (JSONObject json : watch.received) {
            JSONObject data = json.optJSONObject("data");
            if ("esim".equals(json.optString("command")) && data != null && message.equals(data.optString("message"))) {
                return true;
            }
        }
        return false;
    }

    private static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
