package cn.dradaria.thememanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.model.data.CommentableResource;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A theme's comments: "more" under the detail's top comments opens the list, 10 a page, then its end. */
@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ThemeStoreServer server;

    @Before
    public void setUp() throws Exception {
        JSONArray comments = new JSONArray();
        for (int i = 1; i <= 15; i++) {
            comments.put(new JSONObject().put("comment_id", i).put("variety_type", 1).put("res_id", 1)
                    .put("res_item_id", 11).put("stars", 5).put("content", "Comment " + i)
                    .put("user", new JSONObject().put("user_id", i).put("user_nick", "User " + i)));
        }
        JSONArray themes = new JSONArray().put(new JSONObject().put("id", 1).put("theme_name", "Free Sky")
                .put("stars", 4).put("theme_item", new JSONObject().put("id", 11).put("version_name", "1.0")));
        Files.write(new File(data.getRoot(), "catalogue.json").toPath(), new JSONObject().put("theme", themes)
                .put("comment", comments).toString().getBytes("UTF-8"));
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

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    private static int rows(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void await(PullToRefreshListView pull, int rows, PullToRefreshBase.Mode mode) throws InterruptedException {
        for (int i = 0, settled = 0; i < 500 && settled < 30; i++) {
            settled = rows(pull) < rows || pull.getMode() != mode ? 0 : settled + 1;
            idle();
        }
    }

    /** A theme nobody has reviewed: the list says "no review" and still offers to write one. */
    @Test
    public void themeWithoutCommentsSaysNoReview() throws Exception {
        CommentableResource resource = new CommentableResource().setResId(5).setResItemId(51);
        CommentListActivity activity = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra("commentParams", resource.setVarietyType(1))).setup().get();
        EmptyErrorView empty = (EmptyErrorView) activity.findViewById(R.id.error_view);
        for (int i = 0; i < 500 && empty.getState() != 3; i++) {
            idle();
        }
        assertEquals(3, empty.getState());
        assertTrue(activity.findViewById(R.id.btn_comment).isShown());
    }

    /** The open list handed another theme: its comments are the other theme's, here none. */
    @Test
    public void listReusedForAnotherThemeShowsThatThemesComments() throws Exception {
        ActivityController<CommentListActivity> controller = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra("commentParams", new CommentableResource().setResId(1).setResItemId(11).setVarietyType(1))).setup();
        PullToRefreshListView pull = (PullToRefreshListView) controller.get().findViewById(R.id.lv_comment);
        await(pull, 10, PullToRefreshBase.Mode.PULL_FROM_END);
        assertEquals(10, rows(pull));
        controller.newIntent(new Intent().putExtra("commentParams", new CommentableResource().setResId(5).setResItemId(51).setVarietyType(1)));
        EmptyErrorView empty = (EmptyErrorView) controller.get().findViewById(R.id.error_view);
        for (int i = 0; i < 500 && empty.getState() != 3; i++) {
            idle();
        }
        assertEquals(3, empty.getState());
    }

    @Test
    public void moreOpensPagedCommentsToTheirEnd() throws Exception {
        ThemeBean theme = new ThemeBean();
        theme.setID(1);
        CommonUtil.startThemeDetailWithSource(RuntimeEnvironment.getApplication(), theme, 0, 0,
                ThemeDataTypes.ThemeSource.ONLINE, null);
        ThemeDetailActivity detail = Robolectric.buildActivity(ThemeDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        View more = null;
        for (int i = 0; i < 500 && (more == null || !more.isShown()); i++) {
            idle();
            more = detail.findViewById(R.id.tv_more_comment);
        }
        more.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), intent.getComponent().getClassName());

        CommentListActivity activity = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.lv_comment);
        await(pull, 10, PullToRefreshBase.Mode.PULL_FROM_END);
        assertEquals(10, rows(pull));
        pull.setState(PullToRefreshBase.State.REFRESHING, true);
        await(pull, 15, PullToRefreshBase.Mode.PULL_FROM_END);
        assertEquals(15, rows(pull));
        // The page after the last is empty: paging stops under a "no more reviews" line.
        pull.setState(PullToRefreshBase.State.REFRESHING, true);
        await(pull, 15, PullToRefreshBase.Mode.DISABLED);
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());
        assertEquals(15, rows(pull));
        ListView list = pull.getRefreshableView();
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(activity.getString(R.string.no_more_reviews),
                ((TextView) footer.findViewById(R.id.tv_line_id)).getText().toString());
    }
}
