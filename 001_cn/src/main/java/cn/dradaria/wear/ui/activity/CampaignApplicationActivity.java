/*
 * Shows a campaign's app list by hosting an app-list fragment whose arguments carry list type 9,
 * plus the campaign bean and hook taken from the launching intent.
 */
package cn.dradaria.wear.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import cn.dradaria.wear.ActivityStackManager;
import cn.dradaria.wear.AppListFragment;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;

public class CampaignApplicationActivity  extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_app);
        setTitleRes(R.string.campaign_app);
        searchButton = (RelativeLayout) findViewById(R.id.search_button_layout);
        searchButton.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        bundle.putInt("app_list_type",9);
        Intent intent = getIntent();
        if(intent != null){
            bundle.putParcelable("bean",intent.getParcelableExtra("bean"));
            // hook is the inherited field; bean and hook are copied only when an intent exists.
            bundle.putParcelable("hook",hook);
        }
        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // earlier one, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            AppListFragment fragment = AppListFragment.newInstance(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_view, fragment);
            transaction.commitAllowingStateLoss();
        }

        ActivityStackManager.getInstance().trimActivities(this);
    }
}
