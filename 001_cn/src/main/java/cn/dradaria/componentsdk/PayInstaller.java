package cn.dradaria.componentsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import cn.dradaria.componentsdk.callback.Callback;
import cn.dradaria.componentsdk.ui.CheckActivity;
import cn.dradaria.componentsdk.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs the secure payment plug-in (an APK in the app's assets) when the payment app is
 * missing, then pays the waiting order.
 */
public class PayInstaller {
    static Context context;
    static PayInstaller current;

    final String logTag = "PayInstaller";
    final String apkFileName = "securepay.apk";
    final Callback callback;
    final InstallHandler handler;
    UpgradeCountDownTimer countDownTimer;
    private final Activity activity;
    private ProgressDialog progress;
    private BroadcastReceiver upgradeReceiver;

    PayInstaller(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        context = activity.getApplicationContext();
        handler = new InstallHandler(this, Looper.getMainLooper());
    }

    void check() {
        current = this;
        handler.sendEmptyMessage(1);
    }

    void showInstallConfirm() {
        new AlertDialog.Builder(activity)
                .setMessage("Install the secure payment component to pay?")
                .setPositiveButton(android.R.string.ok, new InstallConfirmClickListener(this))
                .setNegativeButton(android.R.string.cancel, new DismissClickListener(this))
                .setOnKeyListener(new SwallowKeyListener(this))
                .setOnCancelListener(null)
                .show();
    }

    /**
     * Copies the plug-in out of the assets and asks for the storage permission; without the
     * plug-in the payment fails.
     */
    void startInstall() {
        File target = new File(Environment.getExternalStorageDirectory(), apkFileName);
        try {
            InputStream in = context.getAssets().open(apkFileName);
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            AppLog.error(logTag, "no payment component: " + e.getMessage());
            ComponentRouter.dispatch(-104, "payment component unavailable");
            finishInstall();
            return;
        }
        activity.startActivity(new Intent(activity, CheckActivity.class));
    }

    void installNow() {
        handler.sendEmptyMessage(2);
        new Thread(new SilentInstallTask(this)).start();
    }

    void showProgress(String message) {
        hideProgress();
        progress = ProgressDialog.show(activity, null, message, true, false);
    }

    void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    void notifyCallback(Callback callback) {
        ComponentRouter.setCallback(callback);
        PaymentSdk.resume();
    }

    void finishInstall() {
        current = null;
        new Thread(new DeleteFileTask(this)).start();
    }

    /**
     * Waits for the payment app to be replaced; the count-down reports a failure meanwhile.
     */
    void prepareUpgrade() {
        upgradeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getData() != null
                        && PaymentSdk.PAY_PACKAGE.equals(intent.getData().getSchemeSpecificPart())) {
                    handler.sendEmptyMessage(7);
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        context.registerReceiver(upgradeReceiver, filter);
    }

    void cancelUpgradeTimer() {
        countDownTimer = null;
        if (upgradeReceiver != null) {
            context.unregisterReceiver(upgradeReceiver);
            upgradeReceiver = null;
        }
    }
}
