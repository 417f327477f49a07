package cn.dradaria.wear.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.ui.view.NoScrollViewPager;
import cn.dradaria.thememanager.ui.view.PagerSlidingTabStrip;
import cn.dradaria.wear.viewadapter.TabPagerAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The store's tab row: one tab per title of the pager, a tap turns the page, a swipe does not. */
@RunWith(RobolectricTestRunner.class)
public class StoreTabsTest {

    @Test
    public void tabTapTurnsThePageThatSwipesCannot() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        PagerSlidingTabStrip tabStrip = new PagerSlidingTabStrip(activity);
        NoScrollViewPager viewPager = new NoScrollViewPager(activity);
        viewPager.setId(android.R.id.tabcontent);
        root.addView(tabStrip);
        root.addView(viewPager, new LinearLayout.LayoutParams(480, 800));
        activity.setContentView(root);

        viewPager.setNoScroll(true);
        viewPager.setAdapter(new TabPagerAdapter(activity.getSupportFragmentManager(),
                new String[]{"Home", "Games", "Tools"},
                Arrays.<Fragment>asList(new Fragment(), new Fragment(), new Fragment())));
        tabStrip.setTabTextMaxEms(6);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTabTextSizeOfSelected(16);

        LinearLayout tabs = (LinearLayout) tabStrip.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        TextView games = (TextView) ((LinearLayout) tabs.getChildAt(1)).getChildAt(0);
        assertEquals("Games", games.getText().toString());

        long now = SystemClock.uptimeMillis();
        assertFalse(viewPager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 300, 0)));
        assertEquals(0, viewPager.getCurrentItem());

        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, viewPager.getCurrentItem());
        TextView tools = (TextView) ((LinearLayout) tabs.getChildAt(2)).getChildAt(0);
        assertTrue(tools.isSelected());
    }
}
