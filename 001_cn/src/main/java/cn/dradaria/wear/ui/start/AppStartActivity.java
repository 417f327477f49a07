/*
 * Launcher activity that shows an agreement dialog, then makes startup wait on runtime
 * permissions, then routes to the guide or the home screen. onCreate drops duplicate launches and
 * resets font scaling before calling showAgreement. Confirming the dialog runs checkPermissions,
 * which either calls routeOnLaunch directly or requests permissions; onRequestPermissionsResult
 * then resumes the same path. routeOnLaunch reads the stored version name and the isFirstRun flag
 * to pick the next activity, finishes this one, and schedules the init service for the next idle
 * moment.
 */
package cn.dradaria.wear.ui.start;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dradaria.wear.ActivityStackManager;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.service.InitDataService;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.PermissionMapManager;
import cn.dradaria.wear.utils.PlaceholderUtils;
import cn.dradaria.wear.utils.PreferenceUtils;
import cn.dradaria.wear.view.CtaDialog;
import cn.dradaria.wear.view.ToastUtils;

public class AppStartActivity extends FragmentActivity {
    /**
     * Permission checks begin only from the dialog's onConfirm callback, so nothing else in the
     * startup path runs until the user confirms.
     */
    private void showAgreement() {
        CtaDialog.show(this, new CtaDialog.CtaListener() {
            @Override
            public void onConfirm() {
                AppStartActivity.this.checkPermissions();
            }
        });
    }

    private void routeOnLaunch() {
        BigDataReporter.setPrivacyEnabled(true);
        BigDataReporter.startSession(getClass().getName());
        String currentVersion = CommonUtils.getAppVersionName(this);
        String oldVersion = PreferenceUtils.getNotificationString(this, "appVersionName", "");
        // A fresh install returns the default value, which differs from any non-empty version
        // name. The new name is saved at once, so the next launch of the same build sees the two
        // names as equal.
        boolean isUpdatedVersion = !TextUtils.equals(currentVersion, oldVersion);
        if (isUpdatedVersion) {
            PreferenceUtils.putNotificationString(this, "appVersionName", currentVersion);
        }
        NeoStoreLog.info("isUpdateApp:" + isUpdatedVersion + " versionNameSrc:" + oldVersion + " versionNameDst:" + currentVersion);
        // The guide shows on a first run, since isFirstRun defaults to true until
        // GuidePageActivity.finishGuide clears it. It also shows again after every version change,
        // even for users who have already completed it.
        boolean showGuide = PreferenceUtils.getNotificationFlag(this, "isFirstRun", true) || isUpdatedVersion;
        if (!showGuide) {
            // Both home routes finish this activity; only the route for models other than
            // isPptvModel asks HomeActivity for a splash through the show_splash extra.
            if (CommonUtils.isPptvModel()) {
                openHomeScreen();
            } else {
                openHomeWithSplash();
            }
        } else {
            openPhoneGuide();
            PermissionMapManager.getInstance().loadInitPermissionXml();
        }
        // The handler runs when the main thread's message queue next goes idle. Returning false
        // unregisters it, so the init service start and the placeholder call happen only once per
        // routeOnLaunch.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                AppStartActivity.this.startInitService();
                PlaceholderUtils.placeholder();
                return false;
            }
        });
    }

    private void openHomeScreen() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    private void openHomeWithSplash() {
        Intent i = new Intent(this, HomeActivity.class);
        i.putExtra("show_splash", true);
        startActivity(i);
        finish();
    }

    private void openPhoneGuide() {
        startActivity(new Intent(this, NewPhoneNecessaryActivity.class));
        finish();
    }

    private void startInitService() {
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(this, InitDataService.class);
        serviceIntent.putExtra("serviceCmd", "restorePackageInfo");
        startService(serviceIntent);
    }

    // Request code 18 asks for storage first, 19 for the remaining runtime permissions
    private void checkPermissions() {
        // A result of 0 is PackageManager.PERMISSION_GRANTED. With storage granted, the second
        // group is checked, and routeOnLaunch runs only when all four of those permissions are
        // granted too.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == 0 && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == 0 && ContextCompat.checkSelfPermission(this, "android.permission.GET_ACCOUNTS") == 0 && ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == 0) {
                routeOnLaunch();
                return;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.GET_ACCOUNTS", "android.permission.CAMERA"}, 19);
                return;
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 18);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme2);
        // Stops if the activity is already finishing. It also finishes when it is not the task
        // root, so an instance started on top of an existing task does not run the startup flow
        // again.
        if (isFinishing()) {
            return;
        }
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // Any font scale other than 1.0 replaces the whole resource configuration with defaults,
        // so this activity's text is laid out at scale 1.0.
        if (getResources().getConfiguration().fontScale != 1.0F) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
        showAgreement();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On request 18 (storage), a grant either requests group 19 and waits for that result, or
        // falls through to routeOnLaunch when group 19 is already held. Request 19 always proceeds
        // to routeOnLaunch, whatever its grant results.
        if (permissions != null) {
            switch (requestCode) {
                case 18:
                    // An empty grantResults array, which the platform delivers when the request is
                    // interrupted, is treated as a denial: a toast shows, the activity finishes
                    // and the app restarts.
                    if (grantResults.length > 0 && grantResults[0] == 0) {
                        if (!(ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == 0 && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == 0 && ContextCompat.checkSelfPermission(this, "android.permission.GET_ACCOUNTS") == 0 && ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == 0)) {
                            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.GET_ACCOUNTS", "android.permission.CAMERA"}, 19);
                            return;
                        }
                    } else {
                        ToastUtils.showToast(R.string.decline_permission, Toast.LENGTH_SHORT);
                        finish();
                        ActivityStackManager.getInstance().restartApp((Context) this);
                        return;
                    }
                    break;
                case 19:
                    break;
                default:
                    return;
            }
            routeOnLaunch();
        }
    }
}
