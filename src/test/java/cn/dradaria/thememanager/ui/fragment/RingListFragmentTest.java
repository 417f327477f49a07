package cn.dradaria.thememanager.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.ui.activity.RingListActivity;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A ring category's list: the store's rings of that category. */
@RunWith(RobolectricTestRunner.class)
public class RingListFragmentTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ThemeStoreServer server;

    @Before
    public void setUp() throws Exception {
        JSONArray rings = new JSONArray();
        for (int id = 1; id <= 3; id++) {
            rings.put(new JSONObject().put("id", id).put("ring_id", "R" + id).put("name", "Ring " + id)
                    .put("ring_url", new File(data.getRoot(), "ring_" + id + ".aac").toURI().toString()).put("duration", 30));
        }
        Files.write(new File(data.getRoot(), "catalogue.json").toPath(),
                new JSONObject().put("ring", rings).toString().getBytes("UTF-8"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new ThemeStoreServer(data.getRoot());
        System.setProperty("theme.api.dev", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ThemePreferences.getInstance().putBoolean("has_agree_protocol", true);
    }

    @After
    public void tearDown() {
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
        System.clearProperty("theme.api.dev");
        server.stop();
    }

    private ListView listShown(RingListActivity activity) throws InterruptedException {
        ListView list = null;
        for (int i = 0; i < 500 && (list == null || list.getAdapter().getCount() - list.getFooterViewsCount() < 3); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            list = ((PullToRefreshListView) activity.findViewById(R.id.lv_category_ring)).getRefreshableView();
        }
        return list;
    }

    /** The list put on the back stack under another page and brought back shows its rings again. */
    @Test
    public void listBackFromBackStackLoadsAgain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RingListActivity.class)
                .putExtra("title", "Calm").putExtra("type", 2).putExtra("id", 7).putExtra("intent_from", "24")
                .putExtra("intent_res_set_bean", new ResSetInfoBean());
        RingListActivity activity = Robolectric.buildActivity(RingListActivity.class, intent).setup().get();
        assertEquals(3, listShown(activity).getAdapter().getCount() - 1);

        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new Fragment())
                .addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().popBackStack();
        ListView list = listShown(activity);
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("Ring 2", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_ring_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ring_empty_view).getVisibility());
    }
}
