/*
 * Receives PackageInstaller status intents for the DELETE_PACKAGE action and records the package
 * through CommonUtils.recordUninstall whenever the uninstall did not succeed.
 */
package cn.dradaria.wear.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.text.TextUtils;

import cn.dradaria.wear.utils.CommonUtils;

public class IntentSenderService extends IntentService {
    public IntentSenderService() {
        super("IntentSenderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (TextUtils.equals("DELETE_PACKAGE", action)) {
                // -2 is the fallback when no status extra is present, and it is also treated as a
                // failure.
                int result = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -2);
                String pkgName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
                if (result != PackageInstaller.STATUS_SUCCESS) {
                    CommonUtils.recordUninstall(pkgName);
                }
            }
        }
    }
}
