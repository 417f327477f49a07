/*
 * Gives every activity built on it a shared lifecycle: onCreate registers it with
 * ActivityStackManager, reads an optional "hook" Parcelable extra and forces the font scale back
 * to default, and onStart wires the title, back and search views once. onResume and onPause open
 * and close analytics sessions keyed by class name, and onDestroy unregisters the activity and
 * detaches the presenter. A static counter shared by all subclasses tracks how many are started,
 * to log when none are.
 */
package cn.dradaria.wear.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.ActivityStackManager;
import cn.dradaria.wear.AnalyticsHelper;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.api.VolleyClient;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.presenter.LifecycleObserver;
import cn.dradaria.wear.ui.search.SearchActivity;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.Startup;

import java.util.HashMap;

public class BaseFragmentActivity<T extends LifecycleObserver> extends FragmentActivity implements View.OnClickListener {

    protected String tag = getClass().getSimpleName();

    private TextView titleView;

    protected RelativeLayout searchButton;

    private RelativeLayout backButton;

    private static int activeCount = 0;

    private String title;

    private boolean destroyed;

    protected Hook hook;

    protected T presenter;

    /**
     * Only stores the text; it reaches the screen in onStart, so it must be set before the first
     * onStart to be shown.
     */
    protected void setTitleRes(int res) {
        title = getString(res);
    }

    /**
     * Hands the object's toString() to VolleyClient's setTag; called with this from onCreate and
     * onResume.
     */
    protected void logInfo(Object object) {
        VolleyClient.getInstance().setTag((Object) object.toString());
    }

    /**
     * Hands the object's toString() to VolleyClient's addRequest; called with this from onDestroy.
     */
    protected void logError(Object object) {
        VolleyClient.getInstance().addRequest(object.toString());
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    protected void initStatusBar() {
        Startup.init(this);
    }

    /**
     * Reports the flag set in onDestroy rather than the framework's state; it turns true only
     * after super.onDestroy has returned.
     */
    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * A search click records a "search" analytics event before opening SearchActivity; other view
     * ids are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.re_back) {
            finish();
        } else if (v.getId() == R.id.search_button_layout) {
            HashMap<String, String> attrs = new HashMap<>();
            attrs.put("search", AnalyticsHelper.searchLabel2);
            AnalyticsHelper.trackEventWithValues(this, "search", attrs);
            final Intent intent = new Intent();
            intent.setClass(this, SearchActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NeoStoreLog.debugWithTag(tag, getClass().getSimpleName() + "onCreate");
        ActivityStackManager.getInstance().pushActivity(this);
        logInfo(this);
        // Null when the starting intent has no "hook" extra; here it is only logged.
        hook = getIntent().getParcelableExtra("hook");
        if (hook != null) {
            NeoStoreLog.debugWithTag(tag, "hook info:%s", hook.toString());
        } else {
            NeoStoreLog.debugWithTag(tag, "hook info: null");
        }

        // 防止应用字体大小修改
        if (getResources().getConfiguration().fontScale != 1) {
            // A default Configuration has fontScale 1, so a user setting such as 1.3 is undone and
            // text keeps its designed size.
            Configuration config = new Configuration();
            config.setToDefaults();
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NeoStoreLog.debugWithTag(tag, getClass().getSimpleName() + "onDestory");
        destroyed = true;
        logError(this);
        ActivityStackManager.getInstance().popActivity(this);
        if (presenter != null) {
            presenter.onDetach();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NeoStoreLog.debugWithTag(tag, getClass().getSimpleName() + "onPause");
        AnalyticsHelper.trackPause(this);
        BigDataReporter.endSession(this.getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        logInfo(this);
        AnalyticsHelper.trackResume(this);
        BigDataReporter.startSession(this.getClass().getName());
        NeoStoreLog.debugWithTag(tag, getClass().getSimpleName() + "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        NeoStoreLog.debugWithTag(tag, getClass().getSimpleName() + "onStart");
        // Each onStart adds one and each onStop takes one away; going from A to B gives 1, then 2
        // when B starts, then 1 when A stops, so the count reaches 0 only when no activity is
        // started.
        activeCount++;
        // Views are looked up once and cached; a layout without these ids skips the setup, and a
        // title set after the view is found is not applied.
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.title);
            if (titleView != null) {
                titleView.setText(title);
            }
        }

        if (backButton == null) {
            backButton = (RelativeLayout) findViewById(R.id.re_back);
            if (backButton != null) {
                backButton.setOnClickListener(this);
            }
        }

        if (searchButton == null) {
            searchButton = (RelativeLayout) this.findViewById(R.id.search_button_layout);
            if (searchButton != null) {
                searchButton.setOnClickListener(this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        NeoStoreLog.debugWithTag(tag, getClass().getSimpleName() + "onStop");
        // The guard keeps the counter from going negative if onStop runs without a matching
        // onStart.
        if (activeCount > 0) {
            activeCount--;
        }
        if (activeCount == 0) {
            NeoStoreLog.debug("app in background");
        }
    }

}
