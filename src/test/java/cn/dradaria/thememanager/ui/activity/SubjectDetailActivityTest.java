package cn.dradaria.thememanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.model.data.Subject;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

/** A theme subject opened from its banner or card: 100 themes a page, three a row, the next page on each pull, then its end. */
@RunWith(RobolectricTestRunner.class)
public class SubjectDetailActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ThemeStoreServer server;

    @Before
    public void setUp() throws Exception {
        JSONArray themes = new JSONArray();
        for (int id = 1; id <= 130; id++) {
            themes.put(new JSONObject().put("id", id).put("theme_name", "Theme " + id).put("stars", 4)
                    .put("theme_item", new JSONObject().put("id", 1000 + id).put("version_name", "1.0")));
        }
        Files.write(new File(data.getRoot(), "catalogue.json").toPath(),
                new JSONObject().put("theme", themes).toString().getBytes("UTF-8"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new ThemeStoreServer(data.getRoot());
        System.setProperty("theme.api.dev", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The user has accepted the store's agreement, as AgreementActivity records it.
        ThemePreferences.getInstance().putBoolean("has_agree_protocol", true);
    }

    @After
    public void tearDown() {
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
        System.clearProperty("theme.api.dev");
        server.stop();
    }

    /** Theme rows, without the subject header and the list's footers. */
    private static int rows(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void await(PullToRefreshListView pull, int rows, PullToRefreshBase.Mode mode) throws InterruptedException {
        for (int i = 0, settled = 0; i < 500 && settled < 30; i++) {
            settled = rows(pull) < rows || pull.getMode() != mode ? 0 : settled + 1;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void pagesThroughSubjectToItsEnd() throws Exception {
        Subject subject = new Subject();
        subject.setId(7);
        subject.setTitle("Night skies");
        subject.setType(ThemeDataTypes.ResourceType.THEME);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtil.jumpToSubjectDetail(from, subject, "2", null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SubjectDetailActivity.class.getName(), intent.getComponent().getClassName());
        SubjectDetailActivity activity = Robolectric.buildActivity(SubjectDetailActivity.class, intent).setup().get();
        assertEquals("Night skies", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
        await(pull, 34, PullToRefreshBase.Mode.PULL_FROM_END);
        assertEquals(34, rows(pull));
        pull.setState(PullToRefreshBase.State.REFRESHING, true);
        await(pull, 44, PullToRefreshBase.Mode.PULL_FROM_END);
        assertEquals(44, rows(pull));
        // Nothing after the last page: paging stops.
        pull.setState(PullToRefreshBase.State.REFRESHING, true);
        await(pull, 44, PullToRefreshBase.Mode.DISABLED);
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());
        assertEquals(44, rows(pull));
    }
}
