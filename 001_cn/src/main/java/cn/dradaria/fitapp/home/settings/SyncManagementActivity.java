/*
 * Screen from which the user starts contact and calendar sync, showing each row's progress with a
 * spinning icon and a result label. A click checks the needed read permission and then Bluetooth
 * before starting the sync. Progress, results and failures come back as Messages to a SyncHandler,
 * which calls the view helpers on its looper thread. The syncing flag is shared by these helpers:
 * it blocks a second contact sync and decides whether an end event from EventCenter resets the
 * views. ContactManager's static progress lets a reopened screen resume showing a sync that is
 * already running.
 */
package cn.dradaria.fitapp.home.settings;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.contact.ContactManager;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.calendar.DataChangeReceived;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.EventListener;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PermissionUtils;

import java.lang.ref.WeakReference;

public class SyncManagementActivity extends AppBaseActivity implements View.OnClickListener {
    /**
     * Event code this screen listens for on EventCenter; it is registered in initData and removed
     * in onDestroy.
     */
    private static final int EVENT_DATA_CHANGE = 2;
    /**
     * Message codes handled by SyncHandler; MESSAGE_SYNC_PROGRESS carries the percent in arg1.
     */
    private static final int MESSAGE_SYNC_PROGRESS = 1000;
    private static final int MESSAGE_SYNC_ENDED = 1001;
    private static final int MESSAGE_FINISH_CONTACTS_SYNC = 1002;

    /**
     * SyncHandler treats 88 and 90 as a completed calendar sync and 91 as a failed one, and
     * answers 89 by hiding calendar progress and opening the not-connected dialog.
     */
    private static final int MESSAGE_NO_BLUETOOTH = 89;
    private static final int MESSAGE_FIND_STATUS = 88;
    private static final int MESSAGE_RECEIVE_STATUS = 90;
    private static final int MESSAGE_FIND_STATUS_FAIL = 91;

    private SyncHandler handler;
    /**
     * Built lazily by showNotConnectedDialog and set back to null when its button dismisses it or
     * when the activity is destroyed.
     */
    private CommonAlertDialog syncDialog = null;
    private TextView contactsCompleteText;
    private TextView calendarCompleteText;
    private ImageView contactsProgressIcon;
    private ImageView calendarProgressIcon;
    private TextView contactsProgressText;
    /**
     * 是否正在同步
     */
    private boolean syncing = false;

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (eventListener != null) {
            EventCenter.addListenerForEvent(eventListener, EVENT_DATA_CHANGE);
        }
    }

    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(int eventCode, Object... params) {
            if (eventCode == EVENT_DATA_CHANGE) {
                // The cast unboxes params[0], so it must be a non-null Integer.
                int state = (int) params[0];
                LogUtils.info("WTest", "[onEvent] " + "state= " + String.valueOf(state));
                // Only state 5 ends the contact sync, and it is handed to the handler so that
                // handleSyncEnded runs on the handler's thread.
                if (state == 5) {
                    handler.sendEmptyMessage(MESSAGE_FINISH_CONTACTS_SYNC);
                }
            }

        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sync_management);
        // The back label also shows the screen title and closes the screen.
        TextView backTv = (TextView) findViewById(R.id.tv_back);
        if (backTv != null) {
            backTv.setText(R.string.settings_sync_management);
            backTv.setOnClickListener((v) -> {
                finish();//跳转到上一个页面并关闭当前界面
            });
        }
        // Both rows go to onClick, which tells them apart by view id.
        findViewById(R.id.contacts_sync_view).setOnClickListener(this);
        findViewById(R.id.calendar_sync_view).setOnClickListener(this);
        contactsProgressIcon = (ImageView) findViewById(R.id.contacts_sync_progress);
        calendarProgressIcon = (ImageView) findViewById(R.id.calender_sync_iv_progress);
        contactsCompleteText = (TextView) findViewById(R.id.contacts_sync_tv_complete);
        calendarCompleteText = (TextView) findViewById(R.id.calender_sync_tv_complete);
        contactsProgressText = (TextView) findViewById(R.id.contacts_sync_progress_tv);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        // The handler must exist before it is given to ContactManager below and before onClick or
        // updateProgress post to it.
        handler = new SyncHandler(this);

        // When ContactManager reports a sync in progress and SyncManager is connected, the row is
        // restored: showContactsSyncing sets 0%, then updateProgress replaces it with the stored
        // value, for example 40%.
        if(ContactManager.isInProgress()&& SyncManager.getInstance().isConnected()) {
            showContactsSyncing();
            updateProgress(ContactManager.syncProgress);
        }

        // Hands the handler to ContactManager as its progress target; startManualSync receives it
        // again when a manual sync starts.
        ContactManager.getInstance().setProgressHandler(handler);
    }



    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.contacts_sync_view:
                // Without the read permission, only the permission dialog is shown. With it, sync
                // starts only while DataChangeReceived reports Bluetooth connected; otherwise
                // MESSAGE_NO_BLUETOOTH is posted.
                if (!PermissionUtils.hasPermission(SyncManagementActivity.this, Manifest.permission.READ_CONTACTS)) {
                    showPermissionDialog(
                            getString(R.string.nubia_permissions_of_contacts), false
                    );
                } else {
                    if(DataChangeReceived.isBluetoothConnected()){
                        startContactsSync();
                    }else{
                        // Posted for the contacts row too, so this path also hides the calendar
                        // progress views before showing the dialog.
                        handler.sendEmptyMessage(MESSAGE_NO_BLUETOOTH);
                    }

                }
                break;
            case R.id.calendar_sync_view:
                // Same checks as the contacts row, using the calendar read permission instead.
                if (!PermissionUtils.hasPermission(SyncManagementActivity.this, Manifest.permission.READ_CALENDAR)) {
                    showPermissionDialog(
                            getString(R.string.nubia_permissions_of_calendar), false
                    );
                } else {
                    if(DataChangeReceived.isBluetoothConnected()){
                        startCalendarSync();
                    }else{
                        handler.sendEmptyMessage(MESSAGE_NO_BLUETOOTH);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static and holding only a weak reference, so queued or delayed messages do not keep a
     * destroyed activity reachable.
     */
    private static class SyncHandler extends Handler {
        private WeakReference<SyncManagementActivity> activityRef = null;

        private SyncHandler(SyncManagementActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SyncManagementActivity activity = activityRef.get();

            // Messages that arrive after the activity is collected or while it is finishing are
            // dropped, so no view is touched.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_SYNC_PROGRESS:
                    activity.updateProgress(msg.arg1);
                    break;
                case MESSAGE_FIND_STATUS:
                    activity.showSyncResult(activity.calendarProgressIcon,
                            activity.calendarCompleteText, true);
                    break;
                case MESSAGE_RECEIVE_STATUS:
                    activity.showSyncResult(activity.calendarProgressIcon,
                            activity.calendarCompleteText, true);
                    break;
                case MESSAGE_FIND_STATUS_FAIL://find status : fail
                    activity.showSyncResult(activity.calendarProgressIcon,
                            activity.calendarCompleteText, false);
                    break;
                case MESSAGE_NO_BLUETOOTH:
                    activity.hideCalendarProgress();
                    activity.showNotConnectedDialog();
                    break;
                // The contacts row ends as failed: finishContactsSync(false) stops the spinner and
                // shows the failed text.
                case MESSAGE_SYNC_ENDED:
                    activity.finishContactsSync(false);
                    return;
                // Posted by onEvent for state 5; handleSyncEnded acts only if a contact sync is
                // marked as running.
                case MESSAGE_FINISH_CONTACTS_SYNC:
                    activity.handleSyncEnded();
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * First makes the progress views visible, in case the sync began without showContactsSyncing.
     * At 100, completion is posted 200 ms later so "100%" stays on screen briefly, and onDestroy
     * removes that post if the screen closes first.
     */
    private void updateProgress(int progress) {
        ensureSyncingViews();

        if (contactsProgressText != null) {
            // For example, progress 42 gives the text "42%".
            contactsProgressText.setText(String.valueOf(progress + "%"));
            if (progress == 100) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishContactsSync(true);
                    }
                },200);
            }

        }
    }

    /**
     * Used for calendar: the label passed in stays hidden while the icon spins, and showSyncResult
     * later shows it with the result.
     */
    private void showSyncing(ImageView progressIcon, TextView progressText) {
        if (progressIcon != null) {
            progressIcon.setVisibility(View.VISIBLE);
            startRotation(progressIcon);
        }
        if (progressText != null) {
            progressText.setVisibility(View.GONE);
        }
    }

    /**
     * Stops and hides the spinner, then shows the label with the complete or failed string.
     */
    private void showSyncResult(ImageView progressIcon, TextView progressText, boolean success) {
        if (progressIcon != null) {
            stopRotation(progressIcon);
            progressIcon.setVisibility(View.GONE);
        }
        if (progressText != null) {
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(success ? R.string.sync_manager_complete : R.string.sync_manager_failed);
        }
    }

    /**
     * Clearing syncing allows startContactsSync to start a new manual sync.
     */
    private void finishContactsSync(boolean success) {
        syncing = false;
        // Stopping before hiding cancels the endless animator instead of leaving it running on an
        // invisible view.
        stopRotation(contactsProgressIcon);
        if (contactsProgressIcon != null) {
            contactsProgressIcon.setVisibility(View.GONE);
        }
        if (contactsProgressText != null) {
            contactsProgressText.setVisibility(View.GONE);
        }
        if (contactsCompleteText != null) {
            contactsCompleteText.setVisibility(View.VISIBLE);
            contactsCompleteText.setText(success ? R.string.sync_manager_complete : R.string.sync_manager_failed);
        }
    }

    /**
     * Spins a view once every 500 ms, linearly and without end, until stopRotation cancels it. The
     * animator is kept in the view's tag, so the tag must not be used for anything else on these
     * icons.
     */
    private void startRotation(View target) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", 0.0F, 360f);
        animator.setDuration(500L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        // Any animator already in the tag is cancelled before being replaced; otherwise it would
        // keep running with no reference left to stop it.
        stopRotation(target);
        target.setTag(animator);
        animator.start();
    }

    private void stopRotation(View target) {
        // Does nothing for a null view or for a tag that holds no animator, so it can be called
        // repeatedly or before any rotation has started.
        if (target != null && target.getTag() instanceof ObjectAnimator) {
            ((ObjectAnimator) target.getTag()).cancel();
            target.setTag(null);
        }
    }


    private void startContactsSync() {
        // A tap does nothing while this screen marks a sync as running or ContactManager reports
        // one.
        if (syncing || ContactManager.isInProgress()) {
            return;
        }

        // The row switches to 0% before the request, so the first progress message updates a
        // counter that is already visible.
        showContactsSyncing();
        ContactManager.getInstance().startManualSync(handler);
    }

    private void startCalendarSync() {
        // Calendar has no running-sync check, so each tap shows the spinner and calls
        // sendCalendarFile again.
        showSyncing(calendarProgressIcon, calendarCompleteText);
        DataChangeReceived.sendCalendarFile(this, handler);
    }

    /**
     * Hides the calendar spinner and label without showing any result.
     */
    private void hideCalendarProgress() {
        stopRotation(calendarProgressIcon);
        if (calendarProgressIcon != null) {
            calendarProgressIcon.setVisibility(View.GONE);
        }
        if (calendarCompleteText != null) {
            calendarCompleteText.setVisibility(View.GONE);
        }
    }

    private void showNotConnectedDialog() {
        // The dialog is built once and reused while it exists; its button dismisses it and clears
        // the field, so the next call builds a new one.
        if (syncDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.sync_manager_show_notbluttoothconnected));
            // Back and outside touches do not close it; only the button does.
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () ->{
                if (syncDialog != null) {
                    syncDialog.dismiss();
                    syncDialog = null;
                }
            });
            syncDialog = builder.create();
            syncDialog.setGravity(Gravity.CENTER);
            syncDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            syncDialog.setCanceledOnTouchOutside(false);
        }
        // Prevents a second show when several no-Bluetooth or sync-ended messages arrive while the
        // dialog is open.
        if(!syncDialog.isShowing()) {
            syncDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the endlessly repeating animators, then removes pending messages along with the
        // delayed completion runnable so none of them runs after destruction.
        stopRotation(contactsProgressIcon);
        stopRotation(calendarProgressIcon);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (eventListener != null) {
            EventCenter.removeListener(eventListener);
        }
        super.onDestroy();
        if (syncDialog != null) {
            if (syncDialog.isShowing()) {
                syncDialog.dismiss();
            }
            syncDialog = null;
        }
    }

    private void showContactsSyncing() {
        // Marks the sync as running and resets the row to a spinning icon, 0% and no result label.
        syncing = true;
        if (contactsProgressIcon != null) {
            contactsProgressIcon.setVisibility(View.VISIBLE);
            startRotation(contactsProgressIcon);
        }
        if (contactsProgressText != null) {
            contactsProgressText.setVisibility(View.VISIBLE);
            contactsProgressText.setText(String.valueOf("0%"));
        }
        if (contactsCompleteText != null) {
            contactsCompleteText.setVisibility(View.GONE);
        }
    }

    /**
     * The visibility checks keep an icon that is already spinning from being restarted on every
     * progress message.
     */
    private void ensureSyncingViews() {
        if (!syncing) {
            syncing = true;
        }
        if (contactsProgressIcon != null && contactsProgressIcon.getVisibility() != View.VISIBLE) {
            contactsProgressIcon.setVisibility(View.VISIBLE);
            startRotation(contactsProgressIcon);
        }
        if (contactsProgressText != null && contactsProgressText.getVisibility() != View.VISIBLE) {
            contactsProgressText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the static progress that initListener reads, together with the local flag.
     */
    private void resetSyncState() {
        ContactManager.syncProgress = 0;
        syncing = false;
    }

    private void hideContactsViews() {
        stopRotation(contactsProgressIcon);
        if (contactsProgressIcon != null) {
            contactsProgressIcon.setVisibility(View.GONE);
        }
        if (contactsProgressText != null) {
            contactsProgressText.setVisibility(View.GONE);
        }
        if (contactsCompleteText != null) {
            contactsCompleteText.setVisibility(View.GONE);
        }
    }

    /**
     * When no sync is marked as running it does nothing. Otherwise it clears the state, hides
     * every contact view with no result label, and shows the not-connected dialog.
     */
    private void handleSyncEnded() {
        if (syncing) {
            resetSyncState();
            hideContactsViews();
            showNotConnectedDialog();
        }
    }
}
