/*
 * Hosts an AppListFragment under the str_recommend title, requesting list type 10 through its
 * arguments, then asks ActivityStackManager to trim activities.
 */
package cn.dradaria.wear.ui.appdetail;

import android.os.Bundle;

import cn.dradaria.wear.ActivityStackManager;
import cn.dradaria.wear.AppListFragment;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;

public class GuessYouLikeListActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relevant);
        setTitle(getString(R.string.str_recommend));
        Bundle bundle = new Bundle();
        bundle.putInt("app_list_type", 10);
        // Only added on a fresh start; after a restore the fragment manager restores the earlier
        // fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, AppListFragment.newInstance(bundle)).commit();
        }

        ActivityStackManager.getInstance().trimActivities(this);
    }
}
