package cn.dradaria.wear.ui.manage;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.DownloadStatus;
import cn.dradaria.wear.parser.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manage screen's download tab lists the downloads that the store's database holds; its update tab the updates. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerPageTest {

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void downloadTabListsTheStoredDownloads() throws Exception {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        AppDownloadTask task = ResponseParser.parseSoft(new JSONObject("{\"SoftId\": 105, \"SoftName\": \"Breath Guide\","
                + " \"PackageName\": \"com.example.breathguide\", \"SoftItem\": {\"SoftItemId\": 105, \"VersionCode\": 4,"
                + " \"VersionName\": \"1.4\", \"FileSize\": 25600}}")).getUpdateItem().bindDownloadInfo();
        task.setStatusNotify(DownloadStatus.STATUS_PAUSE, false);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://cn.dradaria.wear/download"),
                task.toContentValues());

        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        List<String> shown = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 10000;
        while (!shown.contains("Breath Guide") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            shown.clear();
            texts(manage.getWindow().getDecorView(), shown);
        }
        assertTrue(shown.contains("Breath Guide"));
    }

    @Test
    public void downloadTabDropsADownloadThatIsGone() throws Exception {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        AppDownloadTask task = ResponseParser.parseSoft(new JSONObject("{\"SoftId\": 106, \"SoftName\": \"Sleep Log\","
                + " \"PackageName\": \"com.example.sleeplog\", \"SoftItem\": {\"SoftItemId\": 106, \"VersionCode\": 2,"
                + " \"VersionName\": \"1.2\", \"FileSize\": 25600}}")).getUpdateItem().bindDownloadInfo();
        task.setStatusNotify(DownloadStatus.STATUS_PAUSE, false);
        Uri downloads = Uri.parse("content://cn.dradaria.wear/download");
        RuntimeEnvironment.getApplication().getContentResolver().insert(downloads, task.toContentValues());

        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        List<String> shown = new ArrayList<>();
        boolean removed = false;
        long deadline = System.currentTimeMillis() + 10000;
        // Once listed, the download's row goes; the tab then shows no download at all.
        while ((!removed || shown.contains("Sleep Log")) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            shown.clear();
            texts(manage.getWindow().getDecorView(), shown);
            if (!removed && shown.contains("Sleep Log")) {
                RuntimeEnvironment.getApplication().getContentResolver().delete(downloads,
                        "package_name = ?", new String[] {"com.example.sleeplog"});
                removed = true;
            }
        }
        assertTrue(removed);
        assertFalse(shown.contains("Sleep Log"));
    }

    @Test
    public void anUpdateRowRewrittenToTheInstalledVersionAndBackOffersTheUpdate() throws Exception {
        // The watch's app list rewrites Water Log's update row to the installed 1.0 (code 1) under the
        // store's version id; the next update check puts back the store's 2.0 (code 7). The row's button
        // then downloads 2.0.
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues installed = new ContentValues();
        installed.put("package_name", "com.example.waterlog");
        installed.put("app_name", "Water Log");
        installed.put("version_name", "1.0");
        installed.put("version_code", 1);
        resolver.insert(Uri.parse("content://cn.dradaria.wear/package"), installed);
        ContentValues update = new ContentValues(installed);
        update.remove("app_name");
        update.put("_name", "Water Log");
        update.put("versionId", 102);
        update.put("is_ignore", 0);
        update.put("is_compatible", 0);
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class, new Intent().putExtra("tab", 1)).setup().get();
        ListView list = manage.findViewById(R.id.soft_list);
        Uri updates = Uri.parse("content://cn.dradaria.wear/updatesofts");
        resolver.insert(updates, update);
        await(() -> list.getChildCount() == 1);
        update.put("version_name", "2.0");
        update.put("version_code", 7);
        resolver.update(updates, update, "package_name = ?", new String[] {"com.example.waterlog"});
        await(() -> list.getChildCount() == 1 && ((TextView) list.getChildAt(0).findViewById(R.id.tv_app_update_version))
                .getText().toString().endsWith("2.0"));
        list.getChildAt(0).findViewById(R.id.btn_app_install).findViewById(R.id.circularButton).performClick();
        List<String> actions = new ArrayList<>();
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            actions.add(started.getAction());
        }
        assertTrue(actions.contains("action_start_package"));
    }
}
