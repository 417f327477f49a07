/*
 * Hosts a single FontRankListFragment in the content container of the rank layout. The activity
 * keeps no state of its own and only supplies a fixed page name.
 */
package cn.dradaria.thememanager.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.ui.fragment.FontRankListFragment;
import cn.dradaria.wear.R;

public class FontRankActivity<T extends Presenter> extends BaseFragmentActivity<Presenter> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rank_activity_layout);
        FragmentManager mgr = getSupportFragmentManager();
        FragmentTransaction transaction = mgr.beginTransaction();
        // The popular font ranking (rank type 3, the list's own default), with no resource set.
        FontRankListFragment rankFragment = FontRankListFragment.newInstance(3, null);
        // When the activity is recreated, replace swaps any restored fragment for a fresh one
        // instead of adding a second one.
        transaction.replace(R.id.content, rankFragment);
        // commitAllowingStateLoss lets the transaction commit even if state was already saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        // A fixed string, unlike the font list screens, which return their class's simple name.
        return "FontRank";
    }

}
