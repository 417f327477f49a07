/*
 * Launcher screen that either shows a full-screen splash view or goes straight to HomeActivity.
 * onCreate runs its checks in a fixed order: a duplicate-launch check, protocol handling, the
 * permission request and then the splash decision; each early return leaves the activity without
 * content. splashLoaded is written to the saved state so that a recreated instance does not show
 * the splash again. The splash listener sends countdown end and skip to goHome, while a jump only
 * finishes. Statistics page events are sent in onResume and onPause only when the protocol was
 * agreed at creation.
 */
package cn.dradaria.thememanager.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import cn.dradaria.thememanager.util.ActivityStack;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.ui.view.SplashView;
import cn.dradaria.wear.R;

public class MainActivity extends Activity {

    private static final String TAG = MainActivity.class.getSimpleName();

    private SplashView splashView;
    
    private boolean splashLoaded = false;
    private boolean statsEnabled = false;
    
    /**
     * Returns true unconditionally, so this term of the splash decision in onCreate never
     * suppresses the splash.
     */
    private boolean canShowSplash() {
        boolean result = true;

        return result;
    }

    private void showSplash(){
        splashView = new SplashView(this);
        splashView.setBackgroundResource(R.drawable.bg_splash);
        setContentView(splashView);
        // Set before the splash starts, so a state save during the countdown records the splash as
        // shown and the next instance goes home instead.
        splashLoaded = true;
        splashView.showSplash(this, new SplashView.SplashListener() {

            @Override
            public void onCountDownFinished() {
                goHome();
            }

            @Override
            public void onSplashJump() {
                // Unlike the other callbacks, a jump finishes this screen without starting
                // HomeActivity.
                finish();
            }

            @Override
            public void onSplashSkipped() {
                goHome();
            }

            @Override
            public void onSplashImageLoaded() {
            }
        });
    }

    private void goHome() {
        final Intent intent = new Intent();
        // Marks the launch as coming from this screen; finish() then takes the splash off the back
        // stack so Back from home does not return to it.
        intent.putExtra("from_main_skip", true);
        intent.setClass(MainActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private boolean isSplashEnabled() {
        // A missing key defaults to 1, so the splash is on unless the preference holds a different
        // value.
        return (1 == ThemePreferences.getInstance().getInt("isShowSplash", 1));
    }

    @Override
    public void finish() {
        ThemeLog.debug(TAG, "finish...");
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registered here and removed again in onDestroy.
        ActivityStack.getInstance().push(this);

        ThemeLog.infoAlways(TAG, "onCreate isTaskRoot = " + isTaskRoot());
        // A launcher MAIN intent arriving when this activity is not the task root means a task
        // already exists; finishing here leaves that task as it is instead of stacking a second
        // start.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String action = intent.getAction();
            ThemeLog.infoAlways(TAG, "onCreate action = " + action);
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    Intent.ACTION_MAIN.equals(action)) {
                ThemeLog.infoAlways(TAG, "onCreate isTaskRoot and launcher, so finish");
                finish();

                return;
            }
        }

        // Read before protocol handling, so the onResume and onPause statistics follow the
        // agreement state at creation, even if it changes later.
        statsEnabled = CommonUtil.hasAgreedProtocol(this);
        
        // Handle protocol check begin
        if (CommonUtil.handleProtocol(this)) {
            return;
        }
		// Handle protocol check end
		
        if (CommonUtil.checkAndRequestPermissions(this)) {
            return;
        }

        if (null != savedInstanceState) {
            // A saved state without the key counts as already shown, which sends the user home.
            splashLoaded = savedInstanceState.getBoolean("isLoadSplash", true);
        }

        // Example: not that device, preference 1, splashLoaded false, canShowSplash true gives
        // !(false||false||false||false) = true, so the splash is shown; any single true term
        // routes to goHome.
        boolean needShowSplash = !(CommonUtil.isPP5320Device() || !isSplashEnabled() || splashLoaded || !canShowSplash());
        if (needShowSplash) {
            showSplash();
        } else {
            goHome();
        }

    }

    @Override
    protected void onDestroy() {
        ThemeLog.debug(TAG, "onDestroy...");
        // Null when the splash was not shown or onCreate returned early; the countdown is
        // cancelled so it cannot call goHome after destruction.
        if (splashView != null) {
            splashView.cancelCountDown();
        }
        ActivityStack.getInstance().pop(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (statsEnabled) {
            StatisticsHelper.onPageEnd(this.getClass().getSimpleName());
            StatisticsHelper.onPause(this);
        }
    }

    // Handle the system to dynamic application permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        CommonUtil.handlePermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (statsEnabled) {
            StatisticsHelper.onPageStart(this.getClass().getSimpleName());
            StatisticsHelper.onResume(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate to keep the splash from repeating after recreation.
        outState.putBoolean("isLoadSplash", splashLoaded);
    }

}
