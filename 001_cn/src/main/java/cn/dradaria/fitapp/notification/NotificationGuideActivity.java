/*
 * Opens no layout: it either forwards to NotificationActivity or sends the user to grant
 * notification-listener access. When access is missing, onCreate opens the access settings and
 * sets permissionRequested, so the onStart right after it returns early and keeps the activity
 * alive. A later onStart with access granted starts NotificationActivity and then finishes. Every
 * other path ends with finish.
 */
package cn.dradaria.fitapp.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.dradaria.fitapp.base.AppBaseActivity;

public class NotificationGuideActivity extends AppBaseActivity {

    private boolean permissionRequested = false;

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ask for notification access if it is not granted yet
        if (!NotificationHelper.isNotificationListenerEnabled(this)) {
            permissionRequested = true;
            NotificationHelper.openNotificationAccessSettings();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (NotificationHelper.isNotificationListenerEnabled(this)) {
            permissionRequested = false;
            // Jump to notification activity directly
            Intent i = new Intent(NotificationGuideActivity.this, NotificationActivity.class);
            startActivity(i);
        } else if (permissionRequested) {
            permissionRequested = false;
            return;
        }

        finish();
    }

    /**
     * Opens the same access settings screen that onCreate opens.
     */
    public void toStartPermission(View v) {
        NotificationHelper.openNotificationAccessSettings();
    }

}
