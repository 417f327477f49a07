/*
 * Shows a single rank list in one AppListFragment. The category and rank id come either from a
 * VIEW intent with feature "rank", whose extras hold numbers as strings, or from plain extras
 * "type" and "rank_type". The rank id sets the title and goes, with the category, to the fragment
 * placed in R.id.fragment_id.
 */
package cn.dradaria.wear.ui.rank;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.dradaria.wear.AppListFragment;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.model.AppType;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.RankUtils;
import cn.dradaria.wear.utils.stat.ExhibitionStatUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;

public class RankActivity extends BaseFragmentActivity {

	/**
	 * called when create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);
		final Intent intent = getIntent();

		if (intent == null) {
			finish();
		}

		Bundle bundle = intent.getExtras();
		AppType categoryType = AppType.ALL;
		// Stays 0 when the deep link's numbers fail to parse, and is still used for the title and
		// fragment afterwards.
		int rankType = 0;
		if (Intent.ACTION_VIEW.equals(intent.getAction())
				&& "rank".equals(intent.getStringExtra("feature"))) {
			bundle = intent.getExtras();
			try {
				// Same mapping as the multi-rank screen: "0" is APP, "1" is GAME, any other number
				// is ALL.
				int type = Integer.parseInt(bundle.getString("appType"));
				if (type == 0) {
					categoryType = AppType.APP;
				} else if (type == 1) {
					categoryType = AppType.GAME;
				} else {
					categoryType = AppType.ALL;
				}
				rankType = Integer.parseInt(bundle.getString("rankType"));
				NeoStoreLog.debugWithTag("lambert", "rankType:" + rankType);
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		} else if (bundle != null) {
			AppType type = (AppType) bundle.getSerializable("type");
			if (type != null) {
				categoryType = type;
			}
			// getInt yields 0 when "rank_type" is absent.
			rankType = bundle.getInt("rank_type");
		} else {
			finish();
		}

		setTitle(RankUtils.getRankName(rankType));

		ExhibitionStatUtils.reportExhibition(this, ExhibitionType.RANK);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		String tag = "list";
		Bundle newBundle = new Bundle();
		newBundle.putSerializable("categoryType", categoryType);
		newBundle.putInt("rankType", rankType);
		AppListFragment newFragment = AppListFragment.newInstance(newBundle);

		ft.replace(R.id.fragment_id, newFragment, tag);

		// commitAllowingStateLoss lets the replace go through even after state has been saved, at
		// the risk of that transaction being lost on restore.
		ft.commitAllowingStateLoss();

	}
}
