/*
 * Shows two wallpaper ranking tabs in a pager linked to a tab strip. Each tab is a
 * WallpaperRankListFragment built with rank type 1 or 2 and a matching resource-set descriptor.
 * Selecting a tab sends a click report, the common fields and an exposure report for that tab's
 * resource set, all under the same "12" value that createResSet records as its where field.
 */
package cn.dradaria.thememanager.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.ui.adapter.TabPageAdapter;
import cn.dradaria.thememanager.ui.fragment.WallpaperRankListFragment;
import cn.dradaria.thememanager.ui.view.PagerSlidingTabStrip;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WallpaperRankActivity extends BaseFragmentActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private String[] tabTitles;
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rank_activity_layout);
        // The titles must exist before createResSet runs, because it reads the tab name by
        // position.
        tabTitles = new String[]{getResources().getString(R.string.rank_hot_toplist_title), getResources().getString(R.string.rank_hot_newlist_title)};
        fragments = new ArrayList<>();
        // Rank type 1 pairs with position 0 and rank type 2 with position 1.
        WallpaperRankListFragment rankListFragment1 = WallpaperRankListFragment.newInstance(1, createResSet(0));
        WallpaperRankListFragment rankListFragment2 = WallpaperRankListFragment.newInstance(2, createResSet(1));
        fragments.add(rankListFragment1);
        fragments.add(rankListFragment2);
        tabStrip = (PagerSlidingTabStrip)findViewById(R.id.tab_rank);
        viewPager =(ViewPager)findViewById(R.id.vp_rank);
        TabPageAdapter adapter = new TabPageAdapter(getSupportFragmentManager(), tabTitles, fragments);
        // A limit equal to the tab count keeps both fragments alive, so switching tabs does not
        // rebuild the lists.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The descriptor is rebuilt from the position each time a tab is selected, and the
                // same object feeds both the click and the exposure reports.
                ResSetInfoBean resSetInfoBean = createResSet(position);
                BigDataReporter.reportResSetClick(BigDataReporter.buildResSetMap(null, resSetInfoBean));
                BigDataReporter.putCommonFields(BigDataReporter.putWhereMap((Map)null, "12"));
                BigDataReporter.reportResSetExposure(BigDataReporter.buildResSetMap(null, resSetInfoBean));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public String getPageName() {
        return "WallpaperRank";
    }

    /**
     * Builds the analytics descriptor for a tab. For example, position 0 gives id 1 with the first
     * title, and position 1 gives id 2. A position beyond the titles throws
     * ArrayIndexOutOfBoundsException.
     */
    private ResSetInfoBean createResSet(int position){
        ResSetInfoBean resSetInfoBean = new ResSetInfoBean();
        resSetInfoBean.setResSetId(position + 1);
        resSetInfoBean.setResSetType(ThemeDataTypes.ResourceType.WALLPAPER.getType());
        resSetInfoBean.setResSetCategory("rank");
        resSetInfoBean.setResSetName(tabTitles[position]);
        resSetInfoBean.setPosition(position);
        resSetInfoBean.setResWhere("12");
        return resSetInfoBean;
    }

}
