/*
 * Hosts the campaign list screen by placing a CampaignListFragment, with an empty arguments
 * bundle, in its fragment container under the tag "list".
 */
package cn.dradaria.wear.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.dradaria.wear.R;
import cn.dradaria.wear.model.CampaignNode;
import cn.dradaria.wear.presenter.BaseView;
import cn.dradaria.wear.ui.BasePullRefreshActivity;

public class CampaignListActivity extends BasePullRefreshActivity<BaseView,CampaignNode> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentManager fragmentManager;
        setContentView(R.layout.activity_campaign_list);
        setTitleRes(R.string.activity_list);




        fragmentManager = getSupportFragmentManager();
        final Bundle bundle = new Bundle();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        CampaignListFragment fragment = CampaignListFragment.newInstance(bundle);
        // replace runs on every create, so after recreation a new fragment takes the place of the
        // restored one instead of sitting beside it.
        transaction.replace(R.id.fragment_id,fragment,"list");
        transaction.commitAllowingStateLoss();
    }
}
