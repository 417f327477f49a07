/*
 * Shows a recommended-items subject by placing MoreRecommendedFragment in R.id.content with the
 * subject id and launch intent, then titles the screen from subject_title or a default string.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.ui.fragment.MoreRecommendedFragment;
import cn.dradaria.wear.R;

public class MoreRecommendedActivity<T extends Presenter> extends BaseFragmentActivity<Presenter> {

    @Override
    public String getPageName() {
        return MoreRecommendedActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_recommended_layout);
        Intent intent = getIntent();
        // getIntent() is used without a null check; a missing subject_id extra gives subject 1.
        int subjectId = intent.getIntExtra("subject_id", 1);
        String subjectTitle = intent.getStringExtra("subject_title");
        ThemeLog.debug("MoreRecommendedActivity",
                "onCreate  subjectID: " + subjectId + ", " + subjectTitle);
        FragmentTransaction transaction =
                this.getSupportFragmentManager().beginTransaction();
        // The full intent goes to the fragment, so any other extras reach it unchanged.
        MoreRecommendedFragment fragment = MoreRecommendedFragment.newInstance(subjectId, intent);
        transaction.replace(R.id.content, fragment);
        transaction.commitAllowingStateLoss();
        // An empty or null title falls back to the more_recommended_title string.
        setTitle(TextUtils.isEmpty(subjectTitle) ? getResources().getString(R.string.more_recommended_title) : subjectTitle);
    }

}
