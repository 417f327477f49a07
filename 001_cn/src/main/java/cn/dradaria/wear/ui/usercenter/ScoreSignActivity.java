/*
 * Hosts the score sign-in screen. The content view with R.id.content is set before
 * RecordUserScorePresenter starts. The presenter receives the "hasSigned" intent extra, which
 * defaults to false when absent, and calls back showSignInit or showWebPage. Each of these
 * replaces the content area with the matching fragment.
 */
package cn.dradaria.wear.ui.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import cn.dradaria.wear.R;
import cn.dradaria.wear.WebViewforFragment;
import cn.dradaria.wear.api2.ApiEndpoints;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.contract.lifecycle.LifecycleFocusView;
import cn.dradaria.wear.presenter.personal.RecordUserScorePresenter;
import cn.dradaria.wear.viewinterface.callback.ScoreSignCallback;

public class ScoreSignActivity extends BaseFragmentActivity<LifecycleFocusView> implements ScoreSignCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before initPresenter, because the presenter's callbacks replace
        // fragments in R.id.content.
        initContentView();
        initPresenter();
    }

    @Override
    public void showSignInit() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = ScoreSignInitFragment.newInstance(null);
        ft.replace(R.id.content, fragment);
        ft.commit();
    }

    @Override
    public void showWebPage() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Bundle arguments = new Bundle();
        // The sign-in page URL comes from ApiEndpoints and is passed under the same "web_url" key
        // that the score market web fragment uses.
        arguments.putString("web_url", ApiEndpoints.getSigninUrl());
        Fragment fragment = WebViewforFragment.newInstance(arguments);
        ft.replace(R.id.content, fragment);
        ft.commit();
    }

    private void initContentView() {
        setContentView(R.layout.activity_contain_fragment);
        setTitleRes(R.string.sign);
        searchButton = (RelativeLayout)findViewById(R.id.search_button_layout);
        searchButton.setVisibility(View.GONE);
    }

    private  void initPresenter() {
        presenter = new RecordUserScorePresenter(this);
        presenter.onAttach();
        // The presenter receives this activity and the sign-in flag, and this call alone starts
        // it.
        presenter.onWindowFocusChanged(this, getIntent().getBooleanExtra("hasSigned", false));

    }
}
