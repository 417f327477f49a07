/*
 * Handles the trial alarm. Each delivery marks the trial-end notice as shown, re-arms the
 * one-minute check through TrialAlarmManager, and opens TrialEndActivity with the stored trial
 * entry.
 */
package cn.dradaria.thememanager.model.business.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.data.ResourceEntry;
import cn.dradaria.thememanager.ui.activity.TrialEndActivity;
import cn.dradaria.thememanager.util.ThemeLog;

public class TrialAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "TrialAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            ThemeLog.debug(TAG, "onReceive");
            TrialManager.markTrialEndShown();
            // 下次再做判断
            TrialAlarmManager.getInstance().scheduleCheck();
            startTrialEndActivity();
        }

    }

    private void startTrialEndActivity() {
        ResourceEntry trialData = TrialManager.getTrialData();
        // With no stored trial data the activity is not opened, though the check alarm set above
        // stays armed.
        if (trialData == null) {
            ThemeLog.infoAlways(TAG, "startTrialEnd error trialdata is null");
            return;
        }
        ThemeLog.debug(TAG, "startTrialEnd trialData " + trialData.toString());
        Intent intent = new Intent();
        intent.setClass(ThemeApplication.getApplication(), TrialEndActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("trialData", trialData);
        ThemeApplication.getApplication().startActivity(intent);
    }
}
