/*
 * Shows a splash screen and, after a one-second delay, sends the user to the next screen. The
 * choice is made in SplashHandler, not in the activity. initView posts a delayed message to that
 * handler. When the message arrives, the handler checks login state first and then a stored
 * preference flag. The result picks the login, guide or home screen. Each of these routes starts
 * the target activity with a fade transition and finishes the splash.
 */
package cn.dradaria.fitapp.home.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.guide.GuideActivity;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.home.settings.login.LoginHomeActivity;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;

import java.lang.ref.WeakReference;

/**
 * Of the three lifecycle hooks, only initView does work here; initData and initListener are empty.
 */
public class SplashActivity extends AppBaseActivity {
  private SplashHandler splashHandler;

  @Override
  protected void initData(Bundle savedInstanceState) {

  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
    isSplash = true;
    splashHandler = new SplashHandler(this);
    // The handler never reads msg.what, so the value 0 only matters as the message being posted;
    // the 1000 ms delay is how long the splash stays on screen.
    splashHandler.sendEmptyMessageDelayed(0, 1000);
  }

  @Override
  protected void initListener(Bundle savedInstanceState) {

  }

  private void goToNextScreen() {
    // Guide or home is chosen by this stored flag: a stored false, or no stored value at all
    // (default false), leads to the guide; only a stored true goes to home.
    boolean isFirstStartAPP = PreferenceUtils.getBoolean("nubia_guide_bonded", false);
    if(!isFirstStartAPP) {
      goToGuide();
    } else {
      goToHome();
    }
  }

  private void goToHome() {
    Intent mainIntent = new Intent(SplashActivity.this, HomeActivity.class);
    SplashActivity.this.startActivity(mainIntent);
    // The transition override is applied right after startActivity so the fade covers this switch;
    // finish then removes the splash, so Back from the next screen does not return here.
    SplashActivity.this.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
    SplashActivity.this.finish();
  }

  private void goToGuide() {
    Intent mainIntent = new Intent(SplashActivity.this, GuideActivity.class);
    SplashActivity.this.startActivity(mainIntent);
    SplashActivity.this.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
    SplashActivity.this.finish();
  }

  private void goToLogin() {
    Intent mainIntent = new Intent(SplashActivity.this, LoginHomeActivity.class);
    SplashActivity.this.startActivity(mainIntent);
    SplashActivity.this.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
    SplashActivity.this.finish();
  }

  /**
   * Static nested class with a weak reference, so a delayed message still queued does not keep a
   * destroyed SplashActivity alive; a cleared reference makes handleMessage do nothing.
   */
  private static class SplashHandler extends android.os.Handler {
    private WeakReference<SplashActivity> activityRef = null;

    private SplashHandler(SplashActivity activity) {
      activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      SplashActivity activity = activityRef.get();
      if (activity != null) {
        // Skips routing when the splash is already finishing, so no second screen is started, for
        // example if it was closed during the one-second delay.
        if (activity.isFinishing()) {
          return;
        }
        // Login is checked before the guide flag: a user who is not logged in goes to login
        // whatever the flag holds.
        if (UserCenterMgr.isLogin()) {
          activity.goToNextScreen();
          LogUtils.debug("SplashActivity", "isAccountLogined has login");
        } else {
          LogUtils.debug("SplashActivity", "isAccountLogined to login");
          activity.goToLogin();
        }
      }
    }
  }

}
