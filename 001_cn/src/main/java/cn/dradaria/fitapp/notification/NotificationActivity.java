/*
 * Hosts the notification settings fragment and gates it on notification-listener access. When
 * access is missing, onCreate opens the access settings and sets permissionRequested, so the
 * onStart that follows the request does not finish the activity. If access is still missing on a
 * later onStart, the page closes. Once access is granted, onStart registers this activity as the
 * fragment's AllowStateListener and asks it to refresh; the fragment then shows or hides the
 * loading view through onAllowStateChanged.
 */
package cn.dradaria.fitapp.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;

/**
 * Notification setting page contains a PreferenceFragment which lists all
 * user-selected and disable apps.
 */
public class NotificationActivity extends AppBaseActivity
        implements NotificationFragment.AllowStateListener {

    private boolean permissionRequested = false;
    private View loadingView;
    private NotificationFragment fragment;

    private void initActionBar() {
        View actionbar = findViewById(R.id.actionbar);
        if (actionbar != null) {
            TextView tvBack = (TextView) actionbar.findViewById(R.id.tv_back);
            if (tvBack != null) {
                tvBack.setText(R.string.settings_notification_management);
                tvBack.setOnClickListener(v -> finish());
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // nothing to do
    }

    @Override
    public void onAllowStateChanged(boolean enabled) {
        // The fragment passes true to show the loading view and false to hide it.
        loadingView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.notification_activity);

        initActionBar();
        loadingView = findViewById(R.id.loading_container);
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
            toStartPermission();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fragment != null) {
            // Detaching the listener stops the fragment from calling back into this destroyed
            // activity.
            fragment.setListener(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (NotificationHelper.isNotificationListenerEnabled(this)) {
            permissionRequested = false;

            // The fragment is looked up again on each start and given this activity as its
            // listener before the refresh, so the loading callbacks reach the current instance.
            fragment = (NotificationFragment) getFragmentManager()
                    .findFragmentById(R.id.notification_content);
            fragment.setListener(this);
            // Rebuild widget states every time
            fragment.refreshLists();
        } else {
            // Without access, the first onStart after a request only clears the flag; any later
            // one closes the page.
            if (!permissionRequested) {
                finish();
            } else {
                permissionRequested = false;
            }
        }
    }

    public void toStartPermission() {
        NotificationHelper.openNotificationAccessSettings();
    }

}
