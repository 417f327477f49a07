package cn.dradaria.thememanager.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.ui.activity.ThemeFirstSubjectActivity;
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

/** The list of theme subjects: each cell shows a subject's banner and its name. */
@RunWith(RobolectricTestRunner.class)
public class FirstSubjectAdapterTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ThemeStoreServer server;

    @Before
    public void setUp() throws Exception {
        JSONArray subjects = new JSONArray().put(new JSONObject().put("id", 7).put("subject_name", "Night skies")
                .put("summary", "Dark faces").put("variety_type", 1).put("description", "https://example.com/subject/7"));
        Files.write(new File(data.getRoot(), "catalogue.json").toPath(),
                new JSONObject().put("subject", subjects).toString().getBytes("UTF-8"));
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

    @Test
    public void cellShowsSubjectName() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeFirstSubjectActivity.class)
                .putExtra("subjectResType", 1);
        ThemeFirstSubjectActivity activity = Robolectric.buildActivity(ThemeFirstSubjectActivity.class, intent)
                .setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.first_subject_listview)).getRefreshableView();
        TextView title = null;
        for (int i = 0; i < 300 && title == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            title = (TextView) list.findViewById(R.id.subject_title);
        }
        assertEquals("Night skies", title.getText().toString());
    }
}
