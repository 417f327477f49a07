/*
 * Two-step guide: the first step shows GuideTagFragment, and pressing the start button moves to
 * GuideAppFragment and asks the presenter for topic apps based on the selected topics. The
 * button's current text marks the step. A second press, skip or back all end the guide through
 * finishGuide, which opens HomeActivity and clears the isFirstRun flag.
 */
package cn.dradaria.wear.ui.start;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.presenter2.GuidePresenter;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.wear.utils.PreferenceUtils;
import cn.dradaria.wear.utils.stat.ExhibitionStatUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;

import java.util.HashMap;
import java.util.Map;

public class GuidePageActivity extends BaseFragmentActivity<GuidePresenter> {
    private TextView skipView;
    private TextView subtitleView;
    private TextView titleView;
    private Button startButton;
    private GuideTagFragment tagFragment;
    private GuideAppFragment appFragment;

    private void initViews() {
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.subtitleView = (TextView) findViewById(R.id.tv_subtitle);
        this.startButton = (Button) findViewById(R.id.start);
        this.skipView = (TextView) findViewById(R.id.tv_skip);
        this.startButton.setOnClickListener(this);
        this.skipView.setOnClickListener(this);
    }

    private void initFragments() {
        this.tagFragment = new GuideTagFragment();
        this.appFragment = new GuideAppFragment();
        showTagStep();
    }

    private void showTagStep() {
        replaceFragment(this.tagFragment);
    }

    private void showAppStep() {
        replaceFragment(this.appFragment);
    }

    /**
     * Clearing isFirstRun lets AppStartActivity route later launches past the guide while the
     * stored version name still matches.
     */
    private void finishGuide() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
        PreferenceUtils.putNotificationFlag(getApplicationContext(), "isFirstRun", false);
    }

    /**
     * Any fragment already in the container is removed before the replace. commitAllowingStateLoss
     * lets the commit go through even after the state has been saved, but that change is then not
     * kept in the saved state.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment oldFragment = manager.findFragmentById(R.id.fl_guide_content);
        if (oldFragment != null) {
            transaction.remove(oldFragment);
        }
        transaction.replace(R.id.fl_guide_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        finishGuide();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_skip:
                finishGuide();
                return;
            case R.id.start:
                // The step is recognised by comparing the button text with the first page's label,
                // so the text change below is what turns the next press into finishGuide.
                if (getString(R.string.guide_page_1_button_).equals(this.startButton.getText())) {
                    // Passes 6 and the topics selected in the tag step to the presenter before the
                    // app step is shown.
                    this.presenter.loadTopicApps(6, this.tagFragment.getSelectedTopics());
                    this.titleView.setText(R.string.guide_page_2_title);
                    this.subtitleView.setText(R.string.guide_page_2_subtitle);
                    this.startButton.setText(R.string.guide_page_2_button);
                    // Skip is hidden on the second step.
                    this.skipView.setVisibility(View.GONE);
                    showAppStep();
                    Map<String, Object> data = new HashMap<>();
                    data.put("where", "\u5f15\u5bfc\u9875_\u6807\u7b7e");
                    data.put("description", this.tagFragment.getSelectedTopics());
                    BigDataReporter.reportPositionExposure(data);
                    return;
                }
                finishGuide();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -3 is PixelFormat.TRANSLUCENT, which gives the window a translucent surface format.
        getWindow().setFormat(-3);
        setContentView(R.layout.activity_guide_page);
        initFragments();
        initViews();
        // The presenter is built after initViews because it takes startButton, which is null until
        // then.
        this.presenter = new GuidePresenter(this.startButton);
        this.presenter.onAttach();
        this.presenter.requestGuidePage();
        ExhibitionStatUtils.reportExhibition(this, ExhibitionType.GUIDE);
    }
}
