/*
 * AppCompat activity base that installs a custom action bar view with a back area and a title. It
 * tracks itself in ActivityStack and ties an ImageAutoReloader and a BannerPresenter to create,
 * resume, pause and destroy. Statistics are gated on CommonUtil.hasAgreedProtocol, cached once
 * true, and the resume-side reports wait for the first idle moment of the main looper. Saved state
 * is marked so isRecreated can tell a restore from a fresh start. Permission results are forwarded
 * to CommonUtil, and both the Up menu item and the custom back area lead to onBackPressed.
 */
package cn.dradaria.thememanager.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.presenter.BannerPresenter;
import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.ui.activity.HomeActivity;
import cn.dradaria.thememanager.ui.viewinterface.MarkerView;
import cn.dradaria.thememanager.util.ActivityStack;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageAutoReloader;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.wear.R;

public class BaseFragmentActivity<T extends Presenter> extends AppCompatActivity implements MarkerView {
    protected ImageAutoReloader lifecycleHelper;
    protected T presenter;
    private BannerPresenter statisticsHelper;
    private ImageView backButton;
    private TextView titleView;
    /**
     * Set from the saved Bundle in onCreate; true after any restore, because onSaveInstanceState
     * always writes true.
     */
    private boolean recreated = false;

    /**
     * Empty by default, which skips page start and end but not the generic resume and pause
     * reports.
     */
    public String getPageName() {
        return "";
    }

    /**
     * Return false to keep the platform action bar as it is and skip the custom view.
     */
    protected boolean shouldShowActionBar() {
        return true;
    }

    /**
     * Values of 0 or below, including this default of -1, leave the title taken from getTitle().
     */
    protected int getTitleResId() {
        return -1;
    }

    @Override
    public void onBackPressed() {
        // With start_home_page=true, this finishes all activities above an existing HomeActivity,
        // or else launches HomeActivity in a cleared new task and finishes every tracked activity.
        // This activity is finished in all cases.
        if (getIntent() != null && getIntent().getBooleanExtra("start_home_page", false)) {
            if (ActivityStack.getInstance().hasHomeActivity()) {
                ActivityStack.getInstance().finishAllExceptHome();
            } else {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(this, HomeActivity.class);
                startActivity(intent);
                ActivityStack.getInstance().finishAll();
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            recreated = savedInstanceState.getBoolean("recreate_after_apply");
        }
        // Runs before any subclass onCreate body. titleView stays null when there is no support
        // action bar or shouldShowActionBar is false, which makes setTitle, setTitleTextColor and
        // setBackIcon no-ops.
        initActionBar();
        ActivityStack.getInstance().push(this);
        if (null == lifecycleHelper) {
            lifecycleHelper = new ImageAutoReloader(this);
        }
        lifecycleHelper.register();
        statisticsHelper = new BannerPresenter(this);
    }

    @Override
    protected void onDestroy() {
        if (null != presenter) {
            presenter.unregister();
        }
        ActivityStack.getInstance().pop(this);
        if (null != lifecycleHelper) {
            lifecycleHelper.unregister();
        }
        ImageLoaderHelper.getInstance().clearMemoryCache();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only item id 16908332 is handled here, routed to onBackPressed and consumed; every other
        // item goes to the superclass.
        if (item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    /**
     * Protected and latching: it is re-queried on each pause and resume until agreement is
     * reported true, then kept.
     */
    protected boolean mStatisticsEnabled = false;

    @Override
    protected void onPause() {
        super.onPause();
        if (!mStatisticsEnabled) {
            mStatisticsEnabled = CommonUtil.hasAgreedProtocol(this);
        }
        if (mStatisticsEnabled) {
            if (getPageName() != null && !TextUtils.isEmpty(getPageName())) {
                StatisticsHelper.onPageEnd(getPageName());
            }
            StatisticsHelper.onPause(this);
        }
        if (null != lifecycleHelper) {
            lifecycleHelper.pause();
        }
        if (statisticsHelper != null) {
            statisticsHelper.unregister();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonUtil.handlePermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mStatisticsEnabled) {
            mStatisticsEnabled = CommonUtil.hasAgreedProtocol(this);
        }
        // Runs once when the main queue next goes idle rather than inline. Returning false removes
        // the handler after that run, and a new handler is added on every resume, so each resume
        // reports once. mStatisticsEnabled is read when the handler runs, not when it is queued.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (mStatisticsEnabled) {
                    if (getPageName() != null && !TextUtils.isEmpty(getPageName())) {
                        StatisticsHelper.onPageStart(getPageName());
                    }
                    StatisticsHelper.onResume(getApplicationContext());
                }
                return false;
            }
        });

        if (null != lifecycleHelper) {
            lifecycleHelper.resume();
        }

        if (statisticsHelper != null) {
            statisticsHelper.register();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("recreate_after_apply", true);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && shouldShowActionBar()) {
            // An elevation of 0 removes the action bar shadow.
            actionBar.setElevation(0);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            // setDisplayOptions replaces every display option with the value 16, so it overrides
            // the two setters above.
            actionBar.setDisplayOptions(16);
            View actionBarView = LayoutInflater.from(this).inflate(R.layout.view_action_bar, null);
            LinearLayout actionBarBack = (LinearLayout) actionBarView.findViewById(R.id.ll_action_bar);
            backButton = (ImageView) actionBarView.findViewById(R.id.btn_back);
            titleView = (TextView) actionBarView.findViewById(R.id.tv_title);
            // The title starts from the activity title; a positive getTitleResId then replaces it,
            // while 0 or -1 keeps the getTitle() text.
            titleView.setText(getTitle());
            int titleResId = getTitleResId();
            if (titleResId > 0) {
                titleView.setText(titleResId);
            }
            // The whole back container is clickable, not only the icon.
            actionBarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            actionBar.setCustomView(actionBarView);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only the custom title view is updated and super is not called, so the activity's own
        // title, and any later getTitle(), stay unchanged.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void attachAdapter(BaseAdapter adapter) {
        // Ignored for a null adapter, or before onCreate has built the reloader.
        if (adapter != null && lifecycleHelper != null) {
            lifecycleHelper.setAdapter(adapter);
        }
    }

    public boolean isRecreated() {
        return recreated;
    }

    public void setTitleTextColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public void hideActionBar() {
        // Works even when the custom view was skipped, as long as a support action bar exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void setBackIcon(int mBackIconId) {
        if (backButton != null) {
            backButton.setImageResource(mBackIconId);
        }
    }
}
