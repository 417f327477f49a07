/*
 * Builds a tabbed screen whose pages depend on the score-access flag from ModelDelegate. With
 * access, it pages a score fragment and a campaign list fragment; without access, it shows only
 * the campaign list. The fragment list feeds a TabPagerAdapter on the ViewPager, and the tab strip
 * is bound to that pager. A tab click looks up the page fragment by its pager tag and calls
 * lazyLoad on it. After setup, an exhibition stat is reported, and a VIEW intent carrying a
 * "feature" extra can preselect a page.
 */
package cn.dradaria.wear.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.ui.activity.CampaignListFragment;
import cn.dradaria.wear.utils.NeoFragmentPagerAdapter;
import cn.dradaria.wear.utils.stat.ExhibitionStatUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.thememanager.ui.view.PagerSlidingTabStrip;
import cn.dradaria.wear.viewadapter.TabPagerAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * Tab page holding the score zone and the campaign list fragments.
 */
public class EventZoneActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private List<Fragment> fragments;
    private ScoreZoneFragment scoreFragment;
    private CampaignListFragment campaignFragment;
    /**
     * Static, so every instance shares it and each onCreate reassigns it; its length matches the
     * fragment array built in the same branch, one or two entries.
     */
    private static String[] tabTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_rank);
        setTitleRes(R.string.activity_list);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.rank_tabs);
        viewPager = (ViewPager) findViewById(R.id.rank_viewpager);

        // Exactly one of the two branches below fills this, so Arrays.asList receives either a
        // one-element or a two-element array.
        Fragment[] resource;
        // When isScoreAccess() is true both the score and campaign tabs are shown; otherwise only the
        // campaign tab is shown.
        boolean scoreAccess = ModelDelegate.getInstance().isScoreAccess();
        if (scoreAccess) {
            tabTitles = new String[] {getString(R.string.score), getString(R.string.welfare)};
            scoreFragment = ScoreZoneFragment.createEmpty();
            campaignFragment = CampaignListFragment.newInstance(null);
            resource = new Fragment[] { scoreFragment, campaignFragment };
        } else {
            //only campaign
            tabTitles = new String[] { getString(R.string.welfare) };
            campaignFragment = CampaignListFragment.newInstance(null);
            resource = new Fragment[] { campaignFragment };
        }
        fragments = Arrays.asList(resource);

        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), tabTitles, fragments));
        tabStrip.setViewPager(viewPager);

        ExhibitionStatUtils.reportExhibition(this, ExhibitionType.CAMPAIGN);

        tabStrip.setOnTabClickListener(new PagerSlidingTabStrip.TabClickListener() {
            @Override
            public void onTabClick(int position) {
                // Rebuilds the fragment tag from the pager id and the clicked position. A null
                // result means no fragment with that tag has been added yet, and the click then
                // does nothing.
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(
                        NeoFragmentPagerAdapter.makeFragmentTag(R.id.rank_viewpager, position));
                if (fragment != null) {
                    fragment.lazyLoad();
                }
            }
        });

        // Deep-link handling runs after the pager has its adapter. A missing intent, a non-VIEW
        // action, missing extras or a missing "feature" each return early and leave the pager on
        // its default page 0.
        Intent intent = getIntent();
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String feature = extras.getString("feature");
        if (feature == null) {
            return;
        }
        // "scores" selects index 0 and "campaigns" selects index 1; any other value matches no
        // case and leaves the current page as it is.
        switch (feature) {
        case "scores":
            viewPager.setCurrentItem(0);
            break;
        case "campaigns":
            viewPager.setCurrentItem(1);
            break;
        }
    }
}
