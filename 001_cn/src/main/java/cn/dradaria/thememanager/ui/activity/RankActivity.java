/*
 * Shows the ranked lists of one resource type as swipeable tabs. onCreate reads the type from the
 * "varietyType" extra, sets the title, wires the views and asks a RingRankPresenter for the rank
 * types. The ResourceView callbacks below switch between the pager and the EmptyErrorView.
 * showRankTypes then builds one fragment per rank type, chosen by varietyType, and reports the
 * rank set shown first. A page-change listener reports each rank set the user switches to. The
 * presenter is registered in onCreate and unregistered in onDestroy.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.dradaria.thememanager.base.BaseFragment;
import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.model.data.RankTypeInfo;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.presenter.RingRankPresenter;
import cn.dradaria.thememanager.ui.adapter.TabPageAdapter;
import cn.dradaria.thememanager.ui.fragment.FontRankListFragment;
import cn.dradaria.thememanager.ui.fragment.RankListFragment;
import cn.dradaria.thememanager.ui.fragment.RingListFragment;
import cn.dradaria.thememanager.ui.fragment.WallpaperRankListFragment;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.view.PagerSlidingTabStrip;
import cn.dradaria.thememanager.ui.viewinterface.ResourceView;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one tab per rank type for the resource type passed in the "varietyType" extra. The tabs
 * are built in showRankTypes once the presenter returns the rank types.
 */
public class RankActivity extends BaseFragmentActivity<RingRankPresenter> implements ResourceView {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private EmptyErrorView emptyErrorView;
    /**
     * Rebuilt on each showRankTypes call. It has one slot per rank type, while fragments holds
     * only the fragments that were actually created.
     */
    private String[] tabTitles;
    private List<Fragment> fragments;
    /**
     * Set from the intent extra in onCreate and null before that. Every branch in this class
     * compares it by identity with a ResourceType constant.
     */
    private ResourceType varietyType;

    /**
     * Sends the type as its int code, which onCreate maps back with ResourceType.getType. A
     * negative code counts as a missing extra.
     */
    public static void start(Context context, ResourceType varietyType) {
        Intent intent = new Intent(context, RankActivity.class);
        intent.putExtra("varietyType", varietyType.getType());
        context.startActivity(intent);
    }

    /**
     * Sets the common where field for the current type, then reports both a click and an exposure
     * built from the same bean. A type outside the four branches sets no where field, so the
     * common fields already set stay in place.
     */
    private void reportResSetInfo(ResSetInfoBean resSetInfoBean) {
        if (varietyType == ResourceType.RINGTONE) {
            BigDataReporter.putCommonFields(BigDataReporter.buildWhereMap("16"));
        } else if (varietyType == ResourceType.WALLPAPER) {
            BigDataReporter.putCommonFields(BigDataReporter.buildWhereMap("12"));
        } else if (varietyType == ResourceType.THEME) {
            BigDataReporter.putCommonFields(BigDataReporter.buildWhereMap("4"));
        } else if (varietyType == ResourceType.FONT) {
            BigDataReporter.putCommonFields(BigDataReporter.buildWhereMap("8"));
        }
        BigDataReporter.reportResSetClick(BigDataReporter.buildResSetMap(null, resSetInfoBean));
        BigDataReporter.reportResSetExposure(BigDataReporter.buildResSetMap(null, resSetInfoBean));
    }

    /**
     * For each rank type this creates a fresh ResSetInfoBean and hands it to the fragment for
     * varietyType, and the tab title goes at the same index. Example: three ranks for WALLPAPER
     * give three WallpaperRankListFragment pages titled by getRankTypeName, and only the first
     * bean is reported here.
     */
    @Override
    public void showRankTypes(final List<RankTypeInfo> ranks) {
        tabTitles = new String[ranks.size()];
        fragments = new ArrayList<>();
        int index = 0;
        ResSetInfoBean resSetInfoBean;
        for (RankTypeInfo rankTypeInfo : ranks) {
            BaseFragment fragment = null;
            resSetInfoBean = rankTypeInfo.createResSetInfoBean();
            if (varietyType == ResourceType.RINGTONE) {
                fragment = RingListFragment.newInstance(3, rankTypeInfo.getRankType(), resSetInfoBean.getResWhere(), resSetInfoBean);
            } else if (varietyType == ResourceType.WALLPAPER) {
                fragment = WallpaperRankListFragment.newInstance(rankTypeInfo.getRankType(), resSetInfoBean);
            } else if (varietyType == ResourceType.FONT) {
                fragment = FontRankListFragment.newInstance(rankTypeInfo.getRankType(), resSetInfoBean);
            } else if (varietyType == ResourceType.THEME) {
                fragment = RankListFragment.newInstance(rankTypeInfo.getRankType(), resSetInfoBean);
            }
            // The page shown first gets no onPageSelected call, so its rank is reported here, once
            // per showRankTypes.
            if (index == 0) {
                reportResSetInfo(resSetInfoBean);
            }
            if (fragment != null) {
                tabTitles[index] = rankTypeInfo.getRankTypeName();
                fragments.add(fragment);
            }
            index++;
        }

        TabPageAdapter pagerAdapter = new TabPageAdapter(getSupportFragmentManager(), tabTitles, fragments);
        // Keeps every page alive, so swiping between tabs does not recreate the rank fragments.
        // With three tabs the limit is three.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // The listener is set on the strip rather than on the pager, because the strip is bound to
        // the pager just above. Each selection builds a new bean from ranks at that position and
        // reports it.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ResSetInfoBean resSetInfoBean = ranks.get(position).createResSetInfoBean();
                reportResSetInfo(resSetInfoBean);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Any type not matched here, including a null varietyType, falls back to the ringtone page
     * name.
     */
    @Override
    public String getPageName() {
        if (varietyType == ThemeDataTypes.ResourceType.THEME) {
            return "ThemeRank";
        } else if (varietyType == ResourceType.FONT) {
            return "FontRank";
        } else if (varietyType == ResourceType.WALLPAPER) {
            return "WallpaperRank";
        } else if (varietyType == ResourceType.RINGTONE) {
            return "RingtoneRank";
        }
        return "RingtoneRank";
    }

    /**
     * A type outside the four branches keeps the activity's default title.
     */
    public void initTitle() {
        if (varietyType == ResourceType.RINGTONE) {
            setTitle(R.string.ringtone_rank);
        } else if (varietyType == ResourceType.WALLPAPER) {
            setTitle(R.string.wallpaper_list_rank);
        } else if (varietyType == ResourceType.THEME) {
            setTitle(R.string.theme_rank);
        } else if (varietyType == ResourceType.FONT) {
            setTitle(R.string.font_list_rank);
        }
    }

    /**
     * Hides the pager and shows the empty view in state 3. Only hideLoading brings the pager back.
     */
    @Override
    public void showNoRankTypes() {
        viewPager.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(3);
    }

    @Override
    public void showLoading() {
        viewPager.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        viewPager.setVisibility(View.VISIBLE);
        emptyErrorView.setVisibility(View.GONE);
    }

    /**
     * Unlike showNoRankTypes, this leaves the pager's visibility as it is.
     */
    @Override
    public void showEmpty() {
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(1);
    }

    /**
     * Returns before inflating the layout when handleProtocol or checkAndRequestPermissions
     * returns true, or when the extra is missing. In those cases no view field is assigned and no
     * presenter is created here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (CommonUtil.handleProtocol(this)) {
            return;
        }

        if (CommonUtil.checkAndRequestPermissions(this)) {
            return;
        }

        int extraType = getIntent().getIntExtra("varietyType", -1);
        if (extraType < 0) {
            ThemeLog.warnAlways("RankActivity", "No variety type, please put extra");
            return;
        }
        setContentView(R.layout.theme_activity_rank);
        varietyType = ResourceType.getType(extraType);
        initTitle();
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_rank);
        viewPager = (ViewPager) findViewById(R.id.vp_rank);
        emptyErrorView = (EmptyErrorView) findViewById(R.id.empty_error_view);
        // The retry listener uses the presenter, which is assigned a few lines below. A tap can
        // only be dispatched after onCreate returns, so the field is set by then.
        emptyErrorView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                presenter.queryRankTypes(varietyType);
            }
        });
        // Registered before the first query, so the callbacks can reach this view.
        presenter = new RingRankPresenter(this, this);
        presenter.register();
        presenter.queryRankTypes(varietyType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the early returns in onCreate, which create no presenter.
        if (presenter != null) {
            presenter.unregister();
        }
    }
}
