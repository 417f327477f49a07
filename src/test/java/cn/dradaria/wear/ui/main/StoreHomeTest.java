package cn.dradaria.wear.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.standin.appstore.AppStoreServer;
import cn.dradaria.thememanager.ui.view.NoScrollViewPager;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.AppDetailActivity;
import cn.dradaria.wear.SubjectDetailActivityImage;
import cn.dradaria.wear.config.AppConfig;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.view.bannerview.EnableChildScrollViewPager;
import cn.dradaria.wear.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The store tab of home: its store page shows a tab per category that the stand-in lists, after its
 * home tab, and the stand-in's app banners, a tap on one opening that app's detail page; the home
 * lists its two topics (topic_by_type -4, -5) with the apps of each (topic_soft_list).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreHomeTest {

    private AppStoreServer server;
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new AppStoreServer();
        System.setProperty("cn.dradaria.wear.dev_server", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
    }

    private static void texts(View view, List<String> out) {
        texts(view, out, true);
    }

    private static void texts(View view, List<String> out, boolean attached) {
        if (attached ? !view.isShown() : view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out, attached);
            }
        }
    }

    private static ListView findHomeList(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            for (int i = 0; i < ((ListView) view).getAdapter().getCount(); i++) {
                if (((ListView) view).getAdapter().getItem(i) instanceof TopicModel) {
                    return (ListView) view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findHomeList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ViewPager findBannerPager(View view) {
        if (view instanceof EnableChildScrollViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findBannerPager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void storeTabShowsTheCategoriesAndTheAppBanners() throws Exception {
        PreferenceUtils.putString("USER_ID_KEY", "13800138000");
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        ViewPager pager = home.findViewById(cn.dradaria.fitapp.R.id.home_vp);
        pager.setCurrentItem(1);
        List<String> shown = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 10000;
        while (!shown.contains("Games") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            shown.clear();
            texts(home.getWindow().getDecorView(), shown);
        }
        int first = shown.lastIndexOf("Sport");
        assertEquals(Arrays.asList("首页", "Sport", "Health", "Games"), shown.subList(first - 1, first + 3));

        // The banner row shows the stand-in's app banners (5, with a copy at each end for the loop);
        // the first is the most downloaded app, and a tap opens its detail page.
        final ViewPager banners = findBannerPager(home.getWindow().getDecorView());
        while ((banners.getAdapter() == null || banners.getAdapter().getCount() < 7)
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(7, banners.getAdapter().getCount());
        while (shadowOf(home).getNextStartedActivity() != null) {
            // home's own start-up requests
        }
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (banners.getChildAt(i).getLeft()
                    == banners.getCurrentItem() * (banners.getWidth() + banners.getPageMargin())) {
                banners.getChildAt(i).performClick();
            }
        }
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(104, ((AppInfoBean) detail.getParcelableExtra("app_detail")).getSoftId());

        // Below the banners, the home's first topic (type -4) and second (type -5) each give a title row
        // and a row per app that the stand-in lists under them.
        ListView list = findHomeList(home.getWindow().getDecorView());
        while ((list == null || list.getAdapter().getCount() < 7) && System.currentTimeMillis() < deadline + 10000) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            list = findHomeList(home.getWindow().getDecorView());
        }
        assertNotNull("the home lists no topic", list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), rows, false);
        }
        for (String name : Arrays.asList("Get moving", "Step Duel", "Pace Timer", "Daily helpers", "Tide Clock")) {
            assertTrue(name + " in " + rows, rows.contains(name));
        }
    }

    /** The store page's tab pager: the one whose first tab is the store's home tab. */
    private static NoScrollViewPager findStorePager(View view) {
        if (view instanceof NoScrollViewPager && ((NoScrollViewPager) view).getAdapter() != null
                && "首页".equals(((NoScrollViewPager) view).getAdapter().getPageTitle(0))) {
            return (NoScrollViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NoScrollViewPager found = findStorePager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aCategoryTabListsTheAppsOfItsTag() throws Exception {
        PreferenceUtils.putString("USER_ID_KEY", "13800138000");
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        ((ViewPager) home.findViewById(cn.dradaria.fitapp.R.id.home_vp)).setCurrentItem(1);
        NoScrollViewPager pages = null;
        long deadline = System.currentTimeMillis() + 10000;
        while ((pages = findStorePager(home.getWindow().getDecorView())) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A tap on the "Sport" tab (catalogue category 1) lists Pace Timer and Tide Clock, not the other tags' apps.
        ViewGroup strip = ((ViewGroup) pages.getParent()).findViewById(cn.dradaria.wear.R.id.home_tabs);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(1).performClick();
        List<String> rows = new ArrayList<>();
        while (!rows.contains("Tide Clock") && System.currentTimeMillis() < deadline + 10000) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            rows.clear();
            View page = ((Fragment) pages.getAdapter().instantiateItem(pages, 1)).getView();
            ListView list = page == null ? null : findHomeList(page);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                texts(list.getAdapter().getView(i, null, list), rows, false);
            }
        }
        assertEquals(1, pages.getCurrentItem());
        // The strip marks the tab of the page shown.
        assertTrue(((ViewGroup) ((ViewGroup) strip.getChildAt(0)).getChildAt(1)).getChildAt(0).isSelected());
        assertTrue(rows.toString(), rows.contains("Pace Timer") && rows.contains("Tide Clock"));
        assertFalse(rows.toString(), rows.contains("Water Log") || rows.contains("Step Duel"));
    }

    @Test
    public void aTopicPageRowShowsTheAppsDownloadCount() throws Exception {
        // The "Get moving" topic (11) lists Pace Timer first: downloaded 1200 times, version 1.2.
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        TopicBean topic = new TopicBean();
        topic.setId(11);
        topic.setAppTopic(true);
        SubjectDetailActivityImage page = Robolectric.buildActivity(SubjectDetailActivityImage.class,
                new Intent().putExtra("topic_bean", topic)).setup().get();
        ListView list = ((PullToRefreshListView) page.findViewById(cn.dradaria.wear.R.id.pull_app_list)).getRefreshableView();
        long deadline = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getCount() <= list.getHeaderViewsCount() + list.getFooterViewsCount()
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Pace Timer", ((TextView) row.findViewById(cn.dradaria.wear.R.id.tv_app_list_name)).getText().toString());
        assertEquals("1200", ((TextView) row.findViewById(cn.dradaria.wear.R.id.tv_app_list_download_number)).getText().toString());
    }
}
