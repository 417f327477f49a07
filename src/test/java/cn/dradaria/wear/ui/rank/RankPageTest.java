package cn.dradaria.wear.ui.rank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.standin.appstore.AppStoreServer;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.config.AppConfig;
import cn.dradaria.wear.viewadapter.LabelAppListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hot-search rank page that the search page opens, filled from the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RankPageTest {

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

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void hotSearchRankListsMostDownloadedFirst() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankActivity.class).putExtra("rank_type", 3);
        RankActivity activity = Robolectric.buildActivity(RankActivity.class, intent).setup().get();
        Fragment list = activity.getSupportFragmentManager().findFragmentByTag("list");
        RecyclerView recycler = findList(list.getView());
        long deadline = System.currentTimeMillis() + 10000;
        while (recycler.getAdapter().getItemCount() < 5 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        LabelAppListAdapter adapter = (LabelAppListAdapter) recycler.getAdapter();
        assertEquals("Step Duel", adapter.getAppInfo(0).getName());
        assertEquals("Pace Timer", adapter.getAppInfo(1).getName());
    }
}
