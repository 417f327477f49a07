package cn.dradaria.fitapp.home.detail;

import android.os.Bundle;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;

/**
 * Activity with a title bar whose text comes from getTitleRes(). Tapping the title
 * acts as back navigation. Subclasses only need to supply that string resource.
 */
public abstract class AppBarActivity extends AppBaseActivity {

    protected TextView titleView;

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
    }

    /**
     * String resource id shown in the app bar title.
     */
    public abstract int getTitleRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or titleView is null and setText throws.
        setContentView(R.layout.status_detail_activity_app_bar);
        titleView = findViewById(R.id.app_bar_title);
        titleView.setText(getTitleRes());
        titleView.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // setTitle can run before onCreate assigns titleView. In that case only the framework
        // title changes.
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

}
