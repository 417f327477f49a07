package cn.dradaria.thememanager.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.ui.activity.DialDetailActivity;
import cn.dradaria.thememanager.ui.activity.MyThemeActivity;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The store tab's dial page: the online list from the store, its paging and where it leads. */
@RunWith(RobolectricTestRunner.class)
public class DialOnlineFragmentTest {
    private ThemeStoreServer server;
    private FragmentActivity host;
    private DialOnlineFragment fragment;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new ThemeStoreServer(new File("stubs/cn/dradaria/standin/themestore/data"));
        System.setProperty("theme.api.dev", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = DialOnlineFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() {
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
        System.clearProperty("theme.api.dev");
        server.stop();
    }

    private ListView list() {
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private void await(int rows) throws InterruptedException {
        for (int i = 0; i < 500 && list().getAdapter().getCount() - list().getFooterViewsCount() < rows; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private View firstRow() {
        ListView list = list();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getAdapter().getView(0, null, list);
    }

    /** The store's three faces fill one row of three, in the store's order; a tap opens the detail. */
    @Test
    public void listsStoreFacesAndOpensDetail() throws Exception {
        await(1);
        ViewGroup row = (ViewGroup) firstRow();
        assertEquals(3, row.getChildCount());
        assertEquals("Ocean Blue", ((TextView) row.getChildAt(0).findViewById(R.id.grid_item_title)).getText().toString());
        assertEquals("Classic Roman", ((TextView) row.getChildAt(2).findViewById(R.id.grid_item_title)).getText().toString());

        // A second tap within half a second is ignored (CommonUtil.isFastDoubleClick, on the
        // wall clock), so the tap waits past any earlier one.
        Thread.sleep(600);
        row.getChildAt(1).findViewById(R.id.grid_item_image).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(DialDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    /** Pulling for more past the store's total ends paging: pulling stops and no row is added. */
    @Test
    public void loadMorePastTotalEndsPaging() throws Exception {
        await(1);
        PullToRefreshListView pull = (PullToRefreshListView) fragment.getView().findViewById(R.id.pull_refresh_list);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, pull.getMode());
        pull.setState(PullToRefreshBase.State.REFRESHING, true);
        for (int i = 0; i < 500 && pull.getMode() != PullToRefreshBase.Mode.DISABLED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());
        assertEquals(1, list().getAdapter().getCount() - list().getFooterViewsCount());
        assertTrue(fragment.loadingMore);
    }

    /** The drag button opens "my watch faces". */
    @Test
    public void managerButtonOpensMyFaces() {
        fragment.getView().findViewById(R.id.app_manager).performClick();
        assertEquals(MyThemeActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
