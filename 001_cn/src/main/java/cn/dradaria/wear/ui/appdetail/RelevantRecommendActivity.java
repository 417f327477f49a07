/*
 * Hosts an AppListFragment for related recommendations: the intent extras, including the "id" sent
 * by RecommendTabFragment, become the fragment's arguments with app_list_type set to 4, and the
 * activity stack is then trimmed.
 */
package cn.dradaria.wear.ui.appdetail;

import android.os.Bundle;

import cn.dradaria.wear.ActivityStackManager;
import cn.dradaria.wear.AppListFragment;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;

public class RelevantRecommendActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relevant);

		setTitleRes(R.string.relate_recommend);

		// The extras bundle itself is modified and handed to the fragment, so it must be present
		// in the intent.
		Bundle bundle = getIntent().getExtras();
		bundle.putInt("app_list_type", 4);
		getSupportFragmentManager().beginTransaction().add( R.id.content, AppListFragment.newInstance(bundle))
				.commit();
		ActivityStackManager.getInstance().trimActivities(this);
	}

}
