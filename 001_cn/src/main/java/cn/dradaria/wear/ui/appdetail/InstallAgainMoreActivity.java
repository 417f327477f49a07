/*
 * Hosts an AppListFragment built from the launching intent's extras, with app_list_type set to 3,
 * under the install_again_more_title title.
 */
package cn.dradaria.wear.ui.appdetail;

import android.os.Bundle;

import cn.dradaria.wear.ActivityStackManager;
import cn.dradaria.wear.AppListFragment;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;

public class InstallAgainMoreActivity extends BaseFragmentActivity{
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relevant);
        setTitle(this.getString(R.string.install_again_more_title));
        Bundle bundle = getIntent().getExtras();
        bundle.putInt("app_list_type", 3);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding again would put a second copy on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content, AppListFragment.newInstance(bundle)).commit();
        }
		ActivityStackManager.getInstance().trimActivities(this);
    }
}
