/*
 * Hosts an AppListFragment listing apps by the same developer, using app_list_type 6 and a title
 * built from the "title" extra. The fragment is added only on a fresh start, since the fragment
 * manager restores it when the activity is recreated.
 */
package cn.dradaria.wear.ui.appdetail;

import android.os.Bundle;

import cn.dradaria.wear.ActivityStackManager;
import cn.dradaria.wear.AppListFragment;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;

public class SameDeveloperActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relevant);

		Bundle bundle = getIntent().getExtras();

		String developerName = bundle.getString("title");
		setTitle(getString(R.string.same_developer, developerName));

		bundle.putInt("app_list_type", 6);
		// On recreation the existing fragment is restored, so adding a new one would put two lists
		// in R.id.content.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content, AppListFragment.newInstance(bundle))
					.commit();
		}
		ActivityStackManager.getInstance().trimActivities(this);
	}

}
