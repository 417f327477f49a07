/*
 * Hosts a ScoreZoneFragment in R.id.content and passes on the int extra "index" from the launching
 * Intent. The back row finishes the activity. The search button area is reused as an entry to a
 * score information page, and its icon is swapped for an instruction image. On a fresh start the
 * fragment is created and added; after recreation the one the fragment manager already restored is
 * looked up instead.
 */
package cn.dradaria.wear.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.dradaria.wear.R;
import cn.dradaria.thememanager.ui.activity.WebViewActivity;
import cn.dradaria.wear.api2.ApiEndpoints;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.utils.FragmentUtils;

public class ScoreZoneActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ScoreZoneFragment contentFragment;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.re_back:
                finish();
                break;
            case R.id.search_button_layout:
                Intent intent=new Intent();
                // WebViewActivity reads the page title and URL from these two extras.
                intent.putExtra("webview_title",getResources().getString(R.string.score_about));
                intent.putExtra("webview_load_url", ApiEndpoints.getMoreInfoUrl());
                intent.setClass(this,WebViewActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contain_fragment);
        setTitleRes(R.string.score_zone);
        ImageView tv= (ImageView) findViewById(R.id.search_button);
        tv.setImageResource(R.drawable.ns_score_instruction);
        // A non-null savedInstanceState means the fragment manager has already restored the
        // fragment, so adding a new one would stack a second copy in R.id.content.
        if (savedInstanceState != null) {
            contentFragment = (ScoreZoneFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        } else {
            // -1 when the extra is missing; the fragment then restores no list position.
            int index = getIntent().getIntExtra("index", -1);
            contentFragment = ScoreZoneFragment.newInstance(index);
            FragmentUtils.addFragment(getSupportFragmentManager(), contentFragment, R.id.content);
        }
    }
}
