/*
 * Shows every rank list of one app category as swipeable tabs. onCreate reads the category and an
 * optional preselected rank id from one of two sources: a VIEW intent whose extras carry feature
 * "multi_rank" and numbers as strings, or plain extras. It then builds one AppListFragment per
 * rank name from RankUtils, each with its own hook from the subclass's createHook, and opens on
 * the requested rank's tab. A click on a tab asks that page's fragment to lazyLoad.
 */
package cn.dradaria.wear.ui.rank;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.dradaria.wear.AppListFragment;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppType;
import cn.dradaria.wear.utils.NeoFragmentPagerAdapter;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.RankUtils;
import cn.dradaria.wear.utils.stat.ExhibitionStatUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.thememanager.ui.view.PagerSlidingTabStrip;
import cn.dradaria.wear.viewadapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class NeoMultiRankActivity extends BaseFragmentActivity {
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;

	/**
	 * Called once per tab with that tab's own rank id, not the rank requested by the intent; the
	 * result travels to the fragment as the "hook" parcelable.
	 */
	protected abstract Hook createHook(AppType type, int rankType);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_rank);

		final Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		AppType categoryType = AppType.ALL;
		// -1 means no rank was requested, so the pager is left on its first page (see the check
		// further down).
		int rankType = -1;
		NeoStoreLog.debugWithTag(tag, "show all rank:" + intent.getAction());
		if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getExtras() != null
				&& "multi_rank".equals(intent.getExtras().getString("feature"))) {
			Bundle bundle = intent.getExtras();
			NeoStoreLog.debugWithTag(tag, "show all rank, parameters:" + bundle);
			try {
				// "appType" "0" maps to APP, "1" to GAME and any other number to ALL; a missing or
				// non-numeric string makes parseInt throw and lands in the catch.
				int type = Integer.parseInt(bundle.getString("appType"));
				if (type == 0) {
					categoryType = AppType.APP;
				} else if (type == 1) {
					categoryType = AppType.GAME;
				} else {
					categoryType = AppType.ALL;
				}
				rankType = Integer.parseInt(bundle.getString("rankType"));
			} catch (Exception e) {
				e.printStackTrace();
				finish();
				// After a parse failure the activity is already finishing, and setup below
				// continues with rank 1 as the preselected tab.
				rankType = 1;
			}
		} else {
			// Without the deep link the category arrives as a serialized AppType under "type" (ALL
			// when absent) and the rank as an int, -1 when absent.
			AppType extraType = (AppType) getIntent().getSerializableExtra("type");
			if (extraType != null) {
				categoryType = extraType;
			}
			rankType = getIntent().getIntExtra("rankType", -1);
		}
		
		setTitleRes(categoryType == AppType.APP ? R.string.rank_type_app :
			(categoryType == AppType.GAME ? R.string.rank_type_game : R.string.rank_type_all));
		NeoStoreLog.infoWithTag(tag, "lambert onCreate(), showTotalRank" + categoryType.getType() + ", " + rankType);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.rank_tabs);
		viewPager = (ViewPager) findViewById(R.id.rank_viewpager);
		// The same name array later gives the tab titles, so fragment i and title i always refer
		// to the same rank.
		final int typeCount = RankUtils.getTypeNames(categoryType.getType()).length;
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		for (int i = 0; i < typeCount; i++) {
			Bundle bundle = new Bundle();
			// Tab position i is turned into a rank id here; indexOfRank further down does the
			// reverse mapping for the requested rank.
			int rankId = RankUtils.getRankId(categoryType.getType(), i);
			bundle.putSerializable("categoryType", categoryType);
			bundle.putInt("rankType", rankId);
			bundle.putParcelable("hook", createHook(categoryType, rankId));
			fragmentList.add(AppListFragment.newInstance(bundle));
		}
		TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), RankUtils.getTypeNames(categoryType.getType()), fragmentList);		 
		viewPager.setAdapter(tabPagerAdapter);
		tabStrip.setViewPager(viewPager);
		if(rankType != -1){
			int pagerPosition = RankUtils.indexOfRank(categoryType.getType(), rankType);
			viewPager.setCurrentItem(pagerPosition);
		}
		ExhibitionStatUtils.reportExhibition(this, ExhibitionType.RANK);
		
		tabStrip.setOnTabClickListener(new PagerSlidingTabStrip.TabClickListener(){

			@Override
			public void onTabClick(int pos) {
				// The fragment is found by the tag makeFragmentTag builds from the pager id and
				// tab position; if nothing is registered under that tag, the click does nothing.
				BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(NeoFragmentPagerAdapter.makeFragmentTag(R.id.rank_viewpager, pos));
				if (baseFragment != null) {
					baseFragment.lazyLoad();
				}
			}
			
		});
	}

}
