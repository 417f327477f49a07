package cn.dradaria.fitapp.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.detail.health.HealthActivity;
import cn.dradaria.fitapp.home.detail.heartrate.HeartRateActivity;
import cn.dradaria.fitapp.home.detail.sleep.SleepActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The home shell shows its three tabs, and the status tab lists the cards that
 * string/home_status_card names, in that order.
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
