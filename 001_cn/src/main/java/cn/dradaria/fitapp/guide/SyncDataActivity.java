/*
 * Last guide step: it checks Bluetooth and the device socket, then sends the wear hand, gender,
 * birthday, height, weight, user ID and stored PWD to the watch as one setting message, behind a
 * 10-second progress animation. initView sets WATCH_SETTING_TYPE, wires the finish button and
 * calls checkSyncPrerequisites. That method shows a Bluetooth or connection dialog, or sends
 * "settingdone", starts the animation and sends the settings. When the animation ends, the socket
 * is checked again before "synccomplete" goes out. The finish button then opens HomeActivity in a
 * cleared task.
 */
package cn.dradaria.fitapp.guide;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.home.detail.devicedata.PreloadAllSportDataTask;
import cn.dradaria.fitapp.notification.NotificationGuideActivity;
import cn.dradaria.fitapp.notification.NotificationHelper;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.sync.SyncMessageBuilder;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <pre>
 *     desc   : 发送设置
 * </pre>
 */
public class SyncDataActivity extends AppBaseActivity {

    /**
     * Shared by the prerequisite check, the animation end and the finish button; created on first
     * need and reused afterwards.
     */
    private CommonAlertDialog alertDialog = null;
    private CommonAlertDialog bluetoothOffDialog = null;
    private SyncDataView syncView;

    /**
     * A single thread, so preload tasks submitted here run one at a time, in order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Settings are sent and the animation started only with Bluetooth on and the socket in
     * STATE_CONNECTED. In every other case a dialog is shown, and nothing in this activity runs
     * the check again.
     */
    private void checkSyncPrerequisites() {

        if (!BluetoothHelper.getInstance().isEnabled()) {
            // 蓝牙未开启, 显示开启蓝牙对话框
            showBluetoothDialog();
        } else {
            if (SocketUtils.SocketState.STATE_CONNECTED.code() != SocketUtils.getState()) {
                showConnectErrorDialog();
            } else {
                sendSettingsToDevice();
            }
        }

        // Runs after whichever branch was taken, so the preload is queued even when Bluetooth is
        // off or the socket is down.
        runBackgroundTask();
    }

    private void showConnectErrorDialog() {
        if (alertDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.cancelable(true);
            builder.title(getString(R.string.tips_bt_connect_error));
            builder.negativeButton(getString(R.string.cancel), R.color.color_white_100, () -> {
                alertDialog.dismiss();
            });

            // Retry does not reconnect here. It restarts GuideActivity in a new, cleared task,
            // dropping this screen and the guide stack beneath it so the flow starts over. Cancel
            // only dismisses.
            builder.positiveButton(getString(R.string.retry), R.color.color_white_100, () -> {
                Intent guide = new Intent(SyncDataActivity.this, GuideActivity.class);
                guide.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(guide);
            });

            alertDialog = builder.create();
            alertDialog.setGravity(Gravity.CENTER);
            alertDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            alertDialog.setCanceledOnTouchOutside(false);
        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    private void runBackgroundTask() {
        executor.execute(new PreloadAllSportDataTask());
    }

    /**
     * 发送设置到表盘.
     */
    private void sendSettingsToDevice() {
        // Nothing at all is sent when getIntent returns null.
        Intent intent = getIntent();
        if (null != intent) {
            SyncManager syncManager = SyncManager.getInstance();
            // 先发送settingdone 命令
            syncManager.sendCommand("settingdone");

            // 开始同步动画
            startSyncAnimation(syncManager);

            //1)WRIST:佩戴手
            //2)GENDER:性别
            //3)BIRTHDAY:生日
            //4)HEIGHT:身高
            //5)WEIGHT:体重
            //6)UID:登录用户ID
            //7)PWD:密码
            StringBuilder syncData = new StringBuilder();

            // The extra defaults to 1, so only an explicit -1 drops the field. The sent value is 2
            // minus it: 1 gives "WRIST:1", 0 gives "WRIST:2" and 2 gives "WRIST:0". Each later
            // field starts with ':', so the pairs form one colon-joined list.
            int hand = intent.getIntExtra("wearHand", 1);
            if (hand != -1) {
                syncData.append("WRIST:" + (2 - hand));
            }

            // Same mapping as the wrist: gender 1 yields ":GENDER:1", and 0 yields ":GENDER:2".
            int gender = intent.getIntExtra("gender", 1);
            if (gender != -1) {
                syncData.append(":GENDER:" + (2 - gender));
            }

            String birthday = intent.getStringExtra("birthday");
            // A null or empty birthday is left out; any other value is appended exactly as
            // received.
            if (!TextUtils.isEmpty(birthday)) {
                syncData.append(":BIRTHDAY:" + birthday);
            }

            // A missing height reaches Integer.parseInt as null and throws NumberFormatException,
            // as non-integer text does. The exception is logged and only this field is skipped.
            // For example, "170" appends ":HEIGHT:170".
            try {
                String heightStr = intent.getStringExtra("height");
                int height = Integer.parseInt(heightStr);
                if (height != -1) {
                    syncData.append(":HEIGHT:" + height);
                }
            } catch (NumberFormatException e) {
                LogUtils.error("SyncDataActivity", e.getMessage());
            }

            // Same rule as height: "65" appends ":WEIGHT:65", and a missing or non-integer value
            // is logged and left out without stopping the other fields.
            try {
                String weightStr = intent.getStringExtra("weight");
                int weight = Integer.parseInt(weightStr);
                if (weight != -1) {
                    syncData.append(":WEIGHT:" + weight);
                }
            } catch (NumberFormatException e) {
                LogUtils.error("SyncDataActivity", e.getMessage());
            }

            // 设置用户ID.
            syncData.append(":UID:" + UserCenterMgr.getUserId());
            // PWD is read from the "userdata.xml" store with -1 as default and cast to Integer; a
            // result of -1 appends nothing.
            PreferenceStore preferenceStore = new PreferenceStore(this, "userdata.xml");
            int pwdValue = (Integer) preferenceStore.get("PWD", -1);
            if (pwdValue != -1) {
                syncData.append(":PWD:" + pwdValue);
            }

            if (syncData.length() > 0) {
                // The whole list goes out as one setting message, for example
                // "WRIST:1:GENDER:2:HEIGHT:170:UID:" followed by the user ID.
                syncManager.send(SyncMessageBuilder.buildSettingMessage(syncData.toString()));
            }
        }
    }

    /**
     * 显示开启通知 对话框
     */
    private void showNotificationGuide() {
        // Any exception while starting the notification guide is logged and ignored, leaving the
        // already started move to HomeActivity in place.
        try {
            Intent intent = new Intent(this, NotificationGuideActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            LogUtils.error("SyncDataActivity", "showNotificationGuidActivity Exception : " + e.getMessage());
        }
    }

    /**
     * 显示提示打开蓝牙对话框
     */
    private void showBluetoothDialog() {
        // Uses the same build-once, show-if-hidden pattern as the connection dialog. Enabling
        // Bluetooth from here does not lead this activity to send the settings afterwards.
        if (null == bluetoothOffDialog) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.cancelable(true);
            builder.title(getString(R.string.bt_dialog_message_enable));
            builder.negativeButton(getString(R.string.bt_dialog_btn_refuse), R.color.color_white_100, () -> {});
            builder.positiveButton(getString(R.string.bt_dialog_btn_enable), R.color.color_white_100, () -> BluetoothHelper.getInstance().enableWithTip());
            bluetoothOffDialog = builder.create();
            bluetoothOffDialog.setGravity(Gravity.CENTER);
            bluetoothOffDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            bluetoothOffDialog.setCanceledOnTouchOutside(false);
        }
        if (!bluetoothOffDialog.isShowing()) {
            bluetoothOffDialog.show();
        }
    }


    /**
     * 设置标题栏的标题和返回按钮
     */
    public void initActionBar() {
        View mActionBar = findViewById(R.id.actionbar);
        if (mActionBar != null) {
            TextView mTitle = mActionBar.findViewById(R.id.tv_back);
            if (mTitle != null) {
                mTitle.setText(R.string.sync_data);
                mTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Drives the percent display from 0 to 100 linearly over 10 000 ms, about one step per 100 ms,
     * so 5 s in it shows 50. The value follows elapsed time, not bytes sent.
     */
    public void startSyncAnimation(SyncManager syncManager) {
        ValueAnimator mValueAnimator = ObjectAnimator.ofInt(0, 100);
        mValueAnimator.setDuration(10000);
        mValueAnimator.setEvaluator(new IntEvaluator());
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int value = (int) animation.getAnimatedValue();
                syncView.setPercent(value);
            }
        });

        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible and starts spinning when the animation starts, not when
                // the screen is created.
                syncView.setVisibility(View.VISIBLE);
                syncView.startRotation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //动画结束的时候执行
                // A screen left during the 10 s animation shows no dialog and sends nothing.
                if (isDestroyed()) {
                    return;
                }
                // The finish state is shown even when the socket has dropped; in that case the
                // connection dialog appears over it and "synccomplete" is not sent.
                syncView.showFinishState();
                if (SocketUtils.SocketState.STATE_CONNECTED.code() != SocketUtils.getState()) {
                    showConnectErrorDialog();
                } else {
                    // 发送配置完毕
                    syncManager.sendCommand("synccomplete");
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                //动画取消的时候执行
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                //动画重复的时候执行
            }
        });
        mValueAnimator.start();//开启动画
    }

    /**
     * initialize the view references
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.guide_activity_sync_data);
        // The key starts with the current user ID, so each user keeps a separate value.
        PreferenceUtils.putInt(UserCenterMgr.getUserId() + "WATCH_SETTING_TYPE", 2);

        initActionBar();
        syncView = findViewById(R.id.syncDataView);
        // The finish button checks the socket again. If it is disconnected, the connection dialog
        // appears and nothing is saved. Otherwise the guide-bonded flag is stored as true and
        // HomeActivity is opened. If notification listener access is off, the notification guide
        // is started as well.
        syncView.setAfterSyncCompleteAction(() -> {
            // 这个地方处理直接回到主页面.
            if (SocketUtils.SocketState.STATE_CONNECTED.code() != SocketUtils.getState()) {
                showConnectErrorDialog();
            } else {
                PreferenceUtils.putBoolean("nubia_guide_bonded", true);
                goToMainPage();
                if (!NotificationHelper.isNotificationListenerEnabled(this)) {
                    showNotificationGuide();
                }
            }

        });

        // Runs last, after syncView is assigned, because the send path starts an animation whose
        // callbacks update syncView.
        checkSyncPrerequisites();
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

    }

    public void goToMainPage() {
        try {
            Intent intent = new Intent(this, HomeActivity.class);
            // NEW_TASK with CLEAR_TASK removes this activity and the guide screens below it,
            // leaving HomeActivity as the task root.
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.error("SyncDataActivity", "goToMainPage Exception : " + e.getMessage());
        }
    }


    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed so their windows do not outlive the destroyed activity.
        super.onDestroy();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (bluetoothOffDialog != null && bluetoothOffDialog.isShowing()) {
            bluetoothOffDialog.dismiss();
        }
    }

}
