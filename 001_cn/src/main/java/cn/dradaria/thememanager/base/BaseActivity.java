/*
 * Base for plain activities. It registers each instance with ActivityStack, makes the status bar
 * transparent, and ties an ImageAutoReloader and a BannerPresenter to the lifecycle: register on
 * create, resume and register on resume, pause and unregister on pause, unregister on destroy.
 * Statistics are sent only once CommonUtil.hasAgreedProtocol reports true, and that result is
 * cached in mStatisticsEnabled. Back navigation can route to HomeActivity when the launching
 * intent asks for it. Subclasses name their page through getPageName and may set presenter, which
 * is unregistered on destroy.
 */
package cn.dradaria.thememanager.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.dradaria.thememanager.presenter.BannerPresenter;
import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.ui.activity.HomeActivity;
import cn.dradaria.thememanager.ui.viewinterface.MarkerView;
import cn.dradaria.thememanager.util.ActivityStack;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageAutoReloader;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.StatisticsHelper;

public class BaseActivity<T extends Presenter> extends Activity implements MarkerView {
    protected ImageAutoReloader lifecycleHelper;
    protected T presenter;
    private BannerPresenter statisticsHelper;

    /**
     * Empty by default, so page start and end events are skipped while the generic onPause and
     * onResume statistics calls still run.
     */
    public String getPageName() {
        return "";
    }

    @Override
    public void onBackPressed() {
        // This only applies when the launching intent carries start_home_page=true. If a
        // HomeActivity is already on the stack, everything above it is finished; otherwise a new
        // home task is started with NEW_TASK and CLEAR_TASK and every tracked activity is
        // finished. In every case this activity finishes afterwards.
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
        // Pushed here and popped in onDestroy, which keeps ActivityStack in step for the checks in
        // onBackPressed.
        ActivityStack.getInstance().push(this);

        // Created only if a subclass has not already assigned one before calling super.onCreate.
        if (null == lifecycleHelper) {
            lifecycleHelper = new ImageAutoReloader(this);
        }
        setTransparentStatusBar();
        lifecycleHelper.register();
        statisticsHelper = new BannerPresenter(this);
    }

    @Override
    protected void onDestroy() {
        if (null != presenter) {
            presenter.unregister();
        }
        ActivityStack.getInstance().pop(this);
        lifecycleHelper.unregister();
        ImageLoaderHelper.getInstance().clearMemoryCache();
        super.onDestroy();
    }

    /**
     * Latches: it stays false and is re-queried on every pause and resume until agreement is
     * reported, after which it is never checked again.
     */
    private boolean mStatisticsEnabled = false;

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
        lifecycleHelper.pause();
        statisticsHelper.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mStatisticsEnabled) {
            mStatisticsEnabled = CommonUtil.hasAgreedProtocol(this);
        }
        if (mStatisticsEnabled) {
            if (getPageName() != null && !TextUtils.isEmpty(getPageName())) {
                StatisticsHelper.onPageStart(getPageName());
            }
            StatisticsHelper.onResume(this);
        }

        lifecycleHelper.resume();
        statisticsHelper.register();
    }

    private void setTransparentStatusBar() {
        // These window calls need API 21; on older devices the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN lets content draw behind the now transparent status bar, so
            // content starts under it.
            w.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
