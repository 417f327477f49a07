/*
 * Hosts the score market. ScoreMarketPresenter first triggers showLoading, which places the init
 * fragment, and then showMessage, which replaces it with a web fragment for the given URL. The
 * activity forwards activity results and the back key to that web fragment. It finishes itself on
 * pause unless it is waiting for a result from an activity it started.
 */
package cn.dradaria.wear.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.contract.lifecycle.LifecycleResumeView;
import cn.dradaria.wear.presenter.personal.ScoreMarketPresenter;
import cn.dradaria.wear.viewinterface.callback.ScoreMarketView;

public class ScoreMarketActivity extends BaseFragmentActivity<LifecycleResumeView> implements ScoreMarketView {

    /**
     * Set only by showMessage. It stays null while the init fragment is shown, so results and back
     * presses fall through to the default handling then.
     */
    private ScoreMarketFragment fragment;

    /**
     * True while an activity started for a result has not yet returned it.
     */
    private boolean awaitingResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null instead of savedInstanceState, so the superclass restores no saved
        // fragments. The presenter rebuilds the content each time.
        super.onCreate(null);
        initContentView();
        initPresenter();
    }

    private void initContentView() {
        setContentView(R.layout.activity_contain_fragment);
        setTitleRes(R.string.score_market);
        searchButton = (RelativeLayout)findViewById(R.id.search_button_layout);
        searchButton.setVisibility(View.GONE);
    }

    private void initPresenter() {
        presenter = new ScoreMarketPresenter(this);
        presenter.onAttach();
        presenter.onResume();
    }

    @Override
    public void showLoading() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = ScoreMarketInitFragment.newInstance(null);
        ft.replace(R.id.content, fragment);
        ft.commit();
    }

    @Override
    public void showMessage(String url) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Bundle arguments = new Bundle();
        arguments.putString("web_url", url);
        fragment = ScoreMarketFragment.newInstance(arguments);
        ft.replace(R.id.content, fragment);
        ft.commit();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Negative request codes return no result, so only codes of 0 or more mark the activity as
        // waiting. Otherwise onPause would not finish it.
        if(requestCode >= 0){
            awaitingResult = true;
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared before forwarding, so the next pause can finish the activity again. The result
        // goes straight to the web fragment.
        awaitingResult = false;
        if(fragment != null){
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web page's history. Only when it cannot go back does the key reach
        // the default handling.
        if(fragment != null && keyCode == KeyEvent.KEYCODE_BACK){
            if(fragment.canGoBack()){
                fragment.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The activity finishes whenever it is paused, unless it waits for a result, so leaving it ends it.
        if(!awaitingResult){
            finish();
        }
    }
}
