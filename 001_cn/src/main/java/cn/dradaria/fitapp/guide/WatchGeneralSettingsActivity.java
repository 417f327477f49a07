/*
 * Runs a watch setup wizard as one ViewFlipper of eight pages: wrist, gender, birthday, height,
 * weight, a password prompt, password entry and password confirmation. stepIndex names the page
 * shown, and SettingsStep maps it to an action-bar title. The next, back and cancel handlers move
 * stepIndex and flip pages, and an animation listener clears or focuses the password fields as
 * each page slides in. Finishing or skipping stores the choices locally and checks the network and
 * the watch socket. It then saves the profile to the cloud, binds the device, records its valid
 * time and sends the settings to the watch, whose replies drive three chained callbacks that end
 * on the home page.
 */
package cn.dradaria.fitapp.guide;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.calendar.CalendarFileUtils;
import cn.dradaria.fitapp.calendar.DataChangeReceived;
import cn.dradaria.fitapp.cloud.account.DeviceManager;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model.UserProfile;
import cn.dradaria.fitapp.cloud.model.ValidTimeData;
import cn.dradaria.fitapp.commonui.app.ProgressDialog;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.commonui.widget.DatePickerView;
import cn.dradaria.fitapp.commonui.widget.NumberPickerView;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.notification.NotificationGuideActivity;
import cn.dradaria.fitapp.notification.NotificationHelper;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.StateListener;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.sync.SyncMessageBuilder;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.SyncCallback;
import cn.dradaria.fitapp.utils.SyncTaskForwarder;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ToastUtils;

import java.util.Calendar;

public class WatchGeneralSettingsActivity extends AppBaseActivity {
    private static String logTag = "WatchGeneralSettingsActivity";

    /**
     * Holds one child per SettingsStep in declaration order; next and goToPreviousStep flip it in
     * step with stepIndex.
     */
    private ViewFlipper settingsFlipper;

    private int rightWristChildCount;
    private int girlChildCount;

    private TextView backTextView = null;
    private EditText inputEdit = null;

    /**
     * The pickers' change listeners are empty; their values are read only when settings are saved
     * or submitted.
     */
    private DatePickerView birthdayPicker;
    private NumberPickerView heightPicker;
    private NumberPickerView weightPicker;

    /**
     * Each selection handler flips both flippers of a pair together, so a change of wrist or
     * gender always moves both images.
     */
    private ViewFlipper leftWristFlipper = null;
    private ViewFlipper rightWristFlipper = null;
    private ViewFlipper boyFlipper = null;
    private ViewFlipper girlFlipper = null;

    private PasswordInputEdt setPasswordInput = null;
    private PasswordInputEdt confirmPasswordInput = null;

    /**
     * Created with the "account" tag in startDeviceSync; the reply chain below swaps its listener
     * at each stage so each watch reply reaches the next stage.
     */
    private SyncTaskForwarder accountSyncHelper;

    /**
     * stepIndex is the ordinal of the shown SettingsStep, from 0 to 7. wristIndex is 1 for left
     * and 2 for right, and genderIndex is 1 for man and 2 for woman, as the select handlers set
     * them.
     */
    private int stepIndex = 0;
    private int wristIndex = 1;
    private int genderIndex = 1;
    /**
     * password holds the first entry; confirmedPassword is set only when the second entry equals
     * it, and each is emptied again when its page is re-entered.
     */
    private String password = null;
    private String confirmedPassword = null;
    private ProgressDialog loadingDialog;
    private CommonAlertDialog alertDialog = null;
    private CommonAlertDialog networkAlertDialog = null;

    /**
     * Steps are looked up with values()[stepIndex], so declaration order must match the flipper's
     * child order; title is the string resource put on the action bar's back text.
     */
    enum SettingsStep {
        SET_WRIST_VIEW(0, R.string.habit_of_use),
        SET_GENDER_VIEW(1, R.string.personal_data),
        SET_BIRTHDAY_VIEW(2, R.string.personal_data),
        SET_HEIGHT_VIEW(3, R.string.personal_data),
        SET_WEIGHT_VIEW(4, R.string.personal_data),
        SET_PASSWORD_CONFIRM_VIEW(5, R.string.password_setting),
        SET_PWD_VIEW(6, R.string.create_password),
        CONFIRM_PWD_VIEW(7, R.string.create_password);
        private final int index;
        private final int title;

        SettingsStep(int index, int title) {
            this.index = index;
            this.title = title;
        }

        public int index() {
            return index;
        }

        public int title() {
            return title;
        }
    }

    /**
     * First stage after the settings message: the listener is switched to syncDataCallback before
     * "settingdone" is sent, so the next reply runs the next stage rather than this one again.
     */
    SyncCallback settingDoneCallback = new SyncCallback() {

        @Override
        public void onSyncResult(SyncManager syncManager, String message) {
            LogUtils.debug(logTag, "syncPersonDataProxy");
            accountSyncHelper.setListener(syncDataCallback);
            syncManager.sendWithCallback(SyncMessageBuilder.buildSetupWizardMessage("settingdone"),
                    distributeStateCallback);
        }

    };

    /**
     * Second stage: switches to syncCompleteCallback and then sends "synccomplete", keeping the
     * same listener-before-send order.
     */
    SyncCallback syncDataCallback = new SyncCallback() {

        @Override
        public void onSyncResult(SyncManager syncManager, String message) {

            LogUtils.debug(logTag, "syncPersonDataProxy");
            accountSyncHelper.setListener(syncCompleteCallback);
            syncManager.sendWithCallback(SyncMessageBuilder.buildSetupWizardMessage("synccomplete"),
                    distributeStateCallback);
        }

    };
    /**
     * Last stage: clears the listener and unregisters the forwarder so later account messages go
     * nowhere, then does the UI work through runOnUiThread because dialogs and activity starts
     * belong on the main thread.
     */
    SyncCallback syncCompleteCallback = new SyncCallback() {

        @Override
        public void onSyncResult(SyncManager syncManager, String message) {
            LogUtils.debug(logTag, "syncCompleteProxy");
            accountSyncHelper.setListener(null);
            syncManager.removeMsgListener(accountSyncHelper);
            runOnUiThread(() -> {
                // Marking bonded before leaving lets sendFirstConnectedMsg run its cleanup; the
                // notification guide is opened after the home page only when the notification
                // listener is not enabled.
                markGuideBonded();
                dismissLoadingDialog();
                showHomePage();
                if (!NotificationHelper.isNotificationListenerEnabled(WatchGeneralSettingsActivity.this)) {
                    showNotificationGuide();
                }
            });
        }

    };

    /**
     * Receives the send state of every wizard message; state 1 shows the Bluetooth dialog and
     * drops the loading dialog, and any other state is only logged.
     */
    StateListener distributeStateCallback = new StateListener() {

        @Override
        public void onStateChanged(int state) {

            LogUtils.error(logTag, "distributeStateCallback,onMsgState(),status=" + state);
            runOnUiThread(() -> {
                LogUtils.debug(logTag, "distributeStateCallback");
                if (1 == state) {
                    showBluetoothErrorDialog();
                    dismissLoadingDialog();
                }
            });
        }
    };

    /**
     * Shared error path for both cloud calls: nothing is shown once the activity is finishing or
     * destroyed, otherwise the loading dialog is hidden and the server's description is toasted on
     * the main thread.
     */
    private void resolveErrorCode(int errorCode, String errorDesc) {
        LogUtils.error(logTag, "resolveErrorCode errorCode : " + errorCode + " ; errorMessage : " + errorDesc);

        if (this == null || isDestroyed() || isFinishing()) {
            return;
        }

        runOnUiThread(() -> {
            dismissLoadingDialog();
            ToastUtils.show(WatchGeneralSettingsActivity.this, errorDesc);
        });
    }

    /**
     * Shows the loading dialog, which stays up across the cloud calls and the watch sync until an
     * error, a send state of 1 or the last stage dismisses it; on success msgData is passed on
     * unchanged.
     */
    private void saveUserInfoOnServer(final UserProfile accountInfo, final String msgData) {
        LogUtils.debug(logTag, "saveUserInfoOnServer");

        showLoadingDialog(getString(R.string.nubia_loading_please_wait));
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onError(int errorCode, String errorDesc) {
                resolveErrorCode(errorCode, errorDesc);
            }

            @Override
            public void onSuccess(Object txData) {
                getBoundDeviceTime(msgData);
            }
        };
        UserCenterMgr.updateAccountInfoToCloud(accountInfo, callback);

    }

    private void getBoundDeviceTime(final String msgData) {
        LogUtils.debug(logTag, "getBundDeviceTime");

        ResultCallback callback = new ResultCallback() {

            @Override
            public void onError(int errorCode, final String errorDesc) {
                resolveErrorCode(errorCode, errorDesc);
            }

            @Override
            public void onSuccess(Object txData) {

                // The success result is cast to ValidTimeData, and its valid time is stored under
                // the user id plus "SYNC_NEW_BAND_KEY" before the watch sync starts.
                ValidTimeData validTime = (ValidTimeData) txData;

                String uid = PreferenceUtils
                        .getString("USER_ID_KEY");
                long time = validTime.getValid_time();
                LogUtils.debug(logTag, "getBundDeviceTime time " + time);
                PreferenceUtils.putLong(uid + "SYNC_NEW_BAND_KEY",
                        time);
                startDeviceSync(msgData);
            }

        };

        DeviceManager.bindDevice(1, callback);
    }

    /**
     * Called by the flipper animation listener with the step being entered: false at animation
     * start resets that page, true at animation end gives the field focus and the keyboard.
     * Entering SET_PASSWORD_CONFIRM_VIEW from either side clears both fields and hides the
     * keyboard, so the user always starts the password over.
     */
    private void updateStepViews(SettingsStep step, boolean goOrBack) {
        switch (step) {
            case SET_PWD_VIEW:
                if (goOrBack) {
                    setPasswordInput.requestFocus();
                    setPasswordInput.showKeyboard();
                } else {
                    setPasswordInput.clearText();
                    // Only a non-blank value is reset to empty, which makes isStepValid fail until
                    // four characters are entered again.
                    if (SystemUtils.isNotBlank(password)) {
                        password = "";
                    }
                }
                break;

            case CONFIRM_PWD_VIEW:

                if (goOrBack) {
                    confirmPasswordInput.requestFocus();
                    confirmPasswordInput.showKeyboard();

                } else {
                    // Restores the hint text in case the mismatch or match message was left from
                    // an earlier attempt.
                    TextView textView = (TextView) findViewById(R.id.tv_confirm_pwd);
                    textView.setText(R.string.reset_4bit_numeric_password);

                    confirmPasswordInput.clearText();
                    if (SystemUtils.isNotBlank(confirmedPassword)) {
                        confirmedPassword = "";
                    }
                }
                break;
            case SET_PASSWORD_CONFIRM_VIEW:
                if (!goOrBack) {
                    setPasswordInput.hideKeyboard();
                    setPasswordInput.clearText();
                    confirmPasswordInput.clearText();
                    if (SystemUtils.isNotBlank(password)) {
                        password = "";
                    }
                    if (SystemUtils.isNotBlank(confirmedPassword)) {
                        confirmedPassword = "";
                    }
                }
                break;
        }
    }

    /**
     * Any forwarder left from an earlier attempt is unregistered first, so a retry does not leave
     * two listeners answering the same account messages; the new one starts at
     * settingDoneCallback.
     */
    private void startDeviceSync(String msgData) {

        SyncManager instance = SyncManager.getInstance();

        if (accountSyncHelper != null) {
            LogUtils.error(logTag, "saveUserInfoOnServer,removeMsgListener");
            instance.removeMsgListener(accountSyncHelper);
        }

        accountSyncHelper = new SyncTaskForwarder(instance,
                "account");
        accountSyncHelper.setListener(settingDoneCallback);
        instance.addMsgListener(accountSyncHelper);

        // The reply to this settings message triggers settingDoneCallback, and its send state goes
        // to distributeStateCallback.
        instance.sendWithCallback(SyncMessageBuilder.buildSettingMessage(msgData), distributeStateCallback);

    }

    private void showPasswordMismatch(int curIndex) {
        // Only the confirm page has a mismatch message; a failed check on SET_PWD_VIEW shows
        // nothing.
        if (SettingsStep.values()[curIndex] == SettingsStep.CONFIRM_PWD_VIEW) {
            TextView textView = (TextView) findViewById(R.id.tv_confirm_pwd);
            textView.setText(R.string.password_not_match);
        }
    }

    private void showLoadingDialog(String msg) {
        // Created once and reused; a call while it is showing returns early and keeps the current
        // message.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this, R.style.Theme_Nubia_Dialog);
        }

        if (loadingDialog.isShowing()) {
            return;
        }

        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    private void updateTitle(int titleStr) {
        if (backTextView != null) {
            backTextView.setText(titleStr);
        }
    }

    /**
     * Decrements first so the title and the animation listener see the step being entered; at step
     * 0 the activity finishes instead.
     */
    private void goToPreviousStep() {
        if (stepIndex > 0) {
            stepIndex--;
            updateTitle(SettingsStep.values()[stepIndex].title());
            settingsFlipper.setInAnimation(this,
                    R.anim.anim_watch_settings_left_come_in);
            settingsFlipper.setOutAnimation(this,
                    R.anim.anim_watch_settings_right_get_out);
            setFlipperAnimationListener();
            settingsFlipper.showPrevious();
        } else {
            finish();
        }
    }

    /**
     * Re-attached on every flip because setInAnimation loads a new Animation each time; it reads
     * stepIndex when it fires, which already holds the new step.
     */
    private void setFlipperAnimationListener() {

        settingsFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                updateStepViews(SettingsStep.values()[stepIndex], false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                updateStepViews(SettingsStep.values()[stepIndex], true);
            }
        });
    }

    /**
     * The alertDialog is built only while it is null. Later calls only show it again if it
     * is not already visible.
     */
    private void showBluetoothErrorDialog() {
        if (alertDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.cancelable(true);
            builder.title(getString(R.string.tips_bt_connect_error));

            builder.negativeButton(getString(R.string.cancel), R.color.color_white_100,
                    () -> alertDialog.dismiss());

            // Retry restarts the guide at GuideActivity in a cleared task, which discards this
            // wizard and everything entered in it.
            builder.positiveButton(getString(R.string.retry), R.color.color_white_100, () -> {
                Intent intent = new Intent(WatchGeneralSettingsActivity.this,
                        GuideActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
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

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The flag is written just before sendFirstConnectedMsg reads it back. The calendar cleanup,
     * data-change sync and connection reset run only when that read returns true.
     */
    private void markGuideBonded() {
        PreferenceUtils.putBoolean("nubia_guide_bonded", true);
        sendFirstConnectedMsg();
    }


    private void sendFirstConnectedMsg() {
        boolean bindFlag = PreferenceUtils.getBoolean(
                "nubia_guide_bonded", false);
        if (bindFlag) {
            CalendarFileUtils.deleteCalendarFiles(getApplicationContext());
            DataChangeReceived.syncIfDataChanged(getApplicationContext());
            Log.i("contacts_sync",
                    "WatchGeneralSettingsActivity,sendFirstConnectedMsg()");
            SyncManager.getInstance().resetConnection();
        }
    }

    /**
     * The cleared task means back from the home page cannot return to the wizard; the transition
     * animation is turned off.
     */
    private void showHomePage() {
        try {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } catch (ActivityNotFoundException e) {
            LogUtils.error(logTag, "showHomePage Exception : " + e.getMessage());
        }
    }

    /**
     * Any exception while starting the guide is only logged, so the move to the home page is not
     * affected.
     */
    private void showNotificationGuide() {
        try {
            Intent intent = new Intent(this, NotificationGuideActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            LogUtils.error(logTag, "showNotificationGuidActivity Exception : " + e.getMessage());
        }
    }

    /**
     * Built once: the refuse button only closes it, and the settings button exists only if
     * com.android.settings was installed when the dialog was first built, since later calls reuse
     * it.
     */
    private void showNetworkErrorDialog() {
        if (networkAlertDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.cancelable(true);
            builder.title(getString(R.string.enable_network));

            builder.negativeButton(getString(R.string.bt_dialog_btn_refuse), R.color.color_white_100,
                    () -> {
                    });

            if (SystemUtils.isPackageInstalled(this,
                    "com.android.settings")) {
                builder.positiveButton(getString(R.string.network_setting), R.color.color_white_100,
                        () -> {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                LogUtils.error(logTag,
                                        "no activity to handle intent android.provider.Settings.ACTION_SETTINGS");
                            }
                        });
            }

            networkAlertDialog = builder.create();
            networkAlertDialog.setGravity(Gravity.CENTER);
            networkAlertDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            networkAlertDialog.setCanceledOnTouchOutside(false);
        }

        if (!networkAlertDialog.isShowing()) {
            networkAlertDialog.show();
        }
    }

    /**
     * Must run after setContentView because every view is found by id; both password Next buttons
     * start disabled and dimmed until their input listeners enable them.
     */
    public void initViews() {

        settingsFlipper = (ViewFlipper) findViewById(R.id.vf_general_settings);

        leftWristFlipper = (ViewFlipper) findViewById(R.id.vf_left_wrist);
        rightWristFlipper = (ViewFlipper) findViewById(R.id.vf_right_wrist);
        rightWristChildCount = rightWristFlipper.getChildCount();

        boyFlipper = (ViewFlipper) findViewById(R.id.vf_boy);
        girlFlipper = (ViewFlipper) findViewById(R.id.vf_girl);
        girlChildCount = girlFlipper.getChildCount();

        View actionBar = findViewById(R.id.actionbar);
        if (actionBar != null) {
            backTextView = (TextView) actionBar.findViewById(R.id.tv_back);
            if(backTextView != null){
                backTextView.setText(R.string.habit_of_use);
                backTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToPreviousStep();
                    }
                });
            }
        }

        final Button setPasswordNext = (Button) findViewById(R.id.btn_set_password_next);
        setPasswordInput = (PasswordInputEdt) findViewById(R.id.setPasswordView);

        final Button confirmPasswordNext = (Button) findViewById(R.id.btn_confirm_password_next);

        setPasswordNext.setEnabled(false);
        setPasswordNext.setTextColor(getColor(R.color.color_white_30));
        confirmPasswordNext.setEnabled(false);
        confirmPasswordNext.setTextColor(getColor(R.color.color_white_30));

        // Fires when the field is full: the entry becomes password and Next is enabled; deleting a
        // digit disables Next again but leaves password as it was.
        setPasswordInput.setOnInputOverListener(new PasswordInputEdt.OnInputOverListener() {
            @Override
            public void onInputOver(String text) {
                password = text;
                setPasswordNext.setEnabled(true);
                setPasswordNext.setTextColor(getColor(R.color.color_white));
            }
        });

        setPasswordInput
                .setDelKeyEventListener(new PasswordInputEdt.OnDelKeyListener() {

                    @Override
                    public void onDelKey() {
                        setPasswordNext.setEnabled(false);
                        setPasswordNext.setTextColor(getColor(R.color.color_white_30));
                    }
                });

        confirmPasswordInput = (PasswordInputEdt) findViewById(R.id.confirmPasswordView);

        // Compares the second entry with password; confirmedPassword is set and Next enabled only
        // on a match, while a mismatch changes only the label.
        confirmPasswordInput
                .setOnInputOverListener(new PasswordInputEdt.OnInputOverListener() {
                    @Override
                    public void onInputOver(String text) {
                        if (password.equals(text)) {
                            confirmedPassword = password;
                            confirmPasswordNext.setEnabled(true);
                            confirmPasswordNext.setTextColor(getColor(R.color.color_white));
                            TextView textView = (TextView) findViewById(R.id.tv_confirm_pwd);
                            textView.setText(R.string.pwd_same);
                        } else {
                            TextView textView = (TextView) findViewById(R.id.tv_confirm_pwd);
                            textView.setText(R.string.password_not_match);
                        }

                    }
                });

        confirmPasswordInput
                .setDelKeyEventListener(new PasswordInputEdt.OnDelKeyListener() {

                    @Override
                    public void onDelKey() {
                        confirmPasswordNext.setEnabled(false);
                        confirmPasswordNext.setTextColor(getColor(R.color.color_white_30));

                        TextView textView = (TextView) findViewById(R.id.tv_confirm_pwd);
                        textView.setText(R.string.reset_4bit_numeric_password);
                    }

                });

        birthdayPicker = (DatePickerView) findViewById(R.id.dp_birthday);
        // Calendar month 0 is January, so the picker opens at 1 January 1990.
        Calendar calendar = Calendar.getInstance();
        calendar.set(1990, 0, 1);
        birthdayPicker.init(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE),
                new DatePickerView.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePickerView view, int year,
                                              int monthOfYear, int dayOfMonth) {

                    }
                });

        heightPicker = (NumberPickerView) findViewById(R.id.np_height);
        heightPicker.setUnitText(R.string.cm);

        // Height runs from 30 to 242 cm starting at 170; weight below runs from 6 to 500 kg
        // starting at 60.
        heightPicker.setRange(30, 242);
        heightPicker.setValueWithListener(170,
                new NumberPickerView.OnNumberChangedListener() {

                    @Override
                    public void onNumberChanged(NumberPickerView picker,
                                                int number) {

                    }
                });

        weightPicker = (NumberPickerView) findViewById(R.id.np_weight);
        weightPicker.setUnitText(R.string.kilograms);
        weightPicker.setRange(6, 500);
        weightPicker.setValueWithListener(60,
                new NumberPickerView.OnNumberChangedListener() {

                    @Override
                    public void onNumberChanged(NumberPickerView picker,
                                                int number) {

                    }
                });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * Builds the colon-separated watch message, then checks network and then the watch socket
     * before any cloud call; either failure shows its dialog and stops with nothing sent. goOrBack
     * false on CONFIRM_PWD_VIEW means a confirmed password is included.
     */
    public void submitSettings(SettingsStep step, boolean goOrBack) {
        StringBuilder bandInfo = new StringBuilder();
        switch (step) {
            case CONFIRM_PWD_VIEW:
                // The missing break is required: after the password prefix this case falls through
                // to append the shared fields.
                if (!goOrBack) {
                    bandInfo.append("PWD").append(":").append(confirmedPassword)
                            .append(":");
                }
            case SET_PWD_VIEW:
            case SET_PASSWORD_CONFIRM_VIEW:
                // Indices are inverted for the watch: 2 - wristIndex gives 1 for left and 0 for
                // right, and 2 - genderIndex gives 1 for man and 0 for woman. With left wrist,
                // man, 170 cm and 60 kg the message begins
                // WRIST:1:GENDER:1:HEIGHT:170:WEIGHT:60:BIRTHDAY:, then the date and UID, and a
                // confirmed 1234 adds a leading PWD:1234:.
                bandInfo.append("WRIST").append(":").append(2 - wristIndex)
                        .append(":").append("GENDER").append(":")
                        .append(2 - genderIndex)
                        .append(":").append("HEIGHT").append(":").append(heightPicker.getNumber())
                        .append(":")
                        .append("WEIGHT").append(":").append(weightPicker.getNumber()).append(":")
                        .append("BIRTHDAY").append(":").append(birthdayPicker.getYear())
                        .append("-")
                        .append(birthdayPicker.getMonth()).append("-").append(birthdayPicker.getDayOfMonth())
                        .append(":")
                        .append("UID").append(":").append(UserCenterMgr.getUserId());
                break;
            // Other steps leave the message empty but still go on to the checks and the cloud
            // save.
            default:
                break;
        }

        if (!SystemUtils.hasActiveNetwork()) {
            showNetworkErrorDialog();
            return;
        }

        if (SocketUtils.SocketState.STATE_CONNECTED.code() != SocketUtils.getState()) {
            showBluetoothErrorDialog();
            return;
        }

        // The cloud profile gets the raw indices 1 or 2, not the inverted ones sent to the watch,
        // and a birthday joined with dashes.
        UserProfile temp = new UserProfile();
        temp.setBirthday(birthdayPicker.getYear() + "-" + birthdayPicker.getMonth() + "-"
                + birthdayPicker.getDayOfMonth());
        temp.setWeight(Integer.toString(weightPicker.getNumber()));
        temp.setHeight(Integer.toString(heightPicker.getNumber()));
        temp.setGender(genderIndex);
        temp.setWear_hand(wristIndex);

        saveUserInfoOnServer(temp, bandInfo.toString());
    }

    /**
     * Gates next(): the first entry must be exactly four characters and the confirmation must
     * equal it; every other page always passes.
     */
    public boolean isStepValid(int curIndex) {
        switch (SettingsStep.values()[curIndex]) {
            case SET_PWD_VIEW:
                return password != null && password.length() == 4;

            case CONFIRM_PWD_VIEW:
                return password != null
                        && confirmedPassword != null
                        && password
                        .equals(confirmedPassword);

            default:
                return true;
        }

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.guide_activity_watch_general_settings);

        LogUtils.debug(logTag, "enter initView");

        // Stores 1 under the current user id plus "WATCH_SETTING_TYPE" each time the view is
        // built, before the views are set up.
        PreferenceUtils.putInt(UserCenterMgr.getUserId() + "WATCH_SETTING_TYPE", 1);

        initViews();
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

    }

    /**
     * Writes to userdata.xml only for the three submit steps, and any other step returns before
     * writing. The birthday is joined with colons here, unlike the dashed form sent to the cloud
     * and the watch.
     */
    public void saveSettingsLocally(SettingsStep step, boolean goOrBack) {
        PreferenceStore pref = new PreferenceStore(this,
                "userdata.xml");
        switch (step) {
            case SET_PWD_VIEW:
            case SET_PASSWORD_CONFIRM_VIEW:
                break;
            case CONFIRM_PWD_VIEW:
                if (!goOrBack) {
                    // The password is stored only when it was confirmed on the last page; the
                    // cancel and skip paths pass true and store no password.
                    pref.put("PWD", confirmedPassword);
                }
                break;
            default:
                return;
        }

        pref.put("WRIST", wristIndex);
        pref.put("GENDER", genderIndex);
        pref.put("Height", heightPicker.getNumber());
        pref.put("Weight", weightPicker.getNumber());
        pref.put(
                "BIRTHDAY",
                birthdayPicker.getYear() + ":" + birthdayPicker.getMonth()
                        + ":"
                        + birthdayPicker.getDayOfMonth());
    }

    /**
     * With no break, the confirm-page cancel runs goToPreviousStep twice, going from
     * CONFIRM_PWD_VIEW back past SET_PWD_VIEW to SET_PASSWORD_CONFIRM_VIEW; the set-page cancel
     * goes back once to the same page.
     */
    public void backToConfirmSetPasswordPage(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm_password_cancel:
                goToPreviousStep();
            case R.id.btn_set_password_cancel:
                goToPreviousStep();
                break;
            default:
                break;
        }

    }

    /**
     * The early return matters because each call flips both images; a repeat tap would flip them
     * again while genderIndex stays the same.
     */
    public void genderSelectMan(View v) {
        LogUtils.debug(logTag, "enter genderSelect genderIndex : " + genderIndex);
        if (genderIndex == 1) {
            return;
        }
        boyFlipper.showPrevious();
        girlFlipper.showPrevious();
        genderIndex = 1;
        LogUtils.debug(logTag, "change genderSelect genderIndex : " + genderIndex);
    }

    public void genderSelectWoman(View v) {
        LogUtils.debug(logTag, "enter genderSelectWoman genderIndex : " + genderIndex);
        if (genderIndex == 2) {
            return;
        }
        boyFlipper.showNext();
        girlFlipper.showNext();
        genderIndex = 2;
        LogUtils.debug(logTag, "change genderSelectWoman genderIndex : " + genderIndex);
    }

    /**
     * Maps the clicked view to the step whose data should be submitted; an unknown id leaves step
     * null, which goToMainPage ignores, and true means no password is sent or stored.
     */
    public void goToMainPage(View v) {
        SettingsStep step = null;

        switch (v.getId()) {
            case R.id.btn_confirm_password_cancel:
                step = SettingsStep.CONFIRM_PWD_VIEW;
                break;
            case R.id.btn_set_password_cancel:
                step = SettingsStep.SET_PWD_VIEW;
                break;
            case R.id.tv_confirm_set_pwd_skip:
                step = SettingsStep.SET_PASSWORD_CONFIRM_VIEW;
                break;
            default:
                break;
        }

        goToMainPage(step, true);

    }

    /**
     * The local save runs before submitSettings' checks, so the choices are kept on the phone even
     * when submission stops at a dialog.
     */
    public void goToMainPage(SettingsStep step, boolean goOrBack) {
        if (step != null) {
            saveSettingsLocally(step, goOrBack);
            submitSettings(step, goOrBack);
        }
    }

    /**
     * On the last page Next submits with goOrBack false so the confirmed password is included;
     * elsewhere it advances one page, raising stepIndex before the flip so the animation listener
     * sees the new step.
     */
    public void next(View v) {
        if (isStepValid(stepIndex)) {
            if (SettingsStep.values()[stepIndex] == SettingsStep.CONFIRM_PWD_VIEW) {
                goToMainPage(SettingsStep.CONFIRM_PWD_VIEW, false);
            } else {
                ++stepIndex;
                updateTitle(SettingsStep.values()[stepIndex].title());
                settingsFlipper
                        .setInAnimation(this,
                                R.anim.anim_watch_settings_right_come_in);
                settingsFlipper
                        .setOutAnimation(this,
                                R.anim.anim_watch_settings_left_get_out);
                setFlipperAnimationListener();
                settingsFlipper.showNext();
            }
        } else {
            // A failed check does not advance; only the confirm page shows a message.
            showPasswordMismatch(stepIndex);

        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same path as the action-bar back text, so the wizard closes only from the first
        // page.
        goToPreviousStep();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both alert dialogs are dismissed so neither stays attached to the destroyed window; the
        // loading dialog is not handled here.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (networkAlertDialog != null && networkAlertDialog.isShowing()) {
            networkAlertDialog.dismiss();
        }

    }

    public void wristSelectLeft(View v) {
        LogUtils.debug(logTag, "enter wristSelectLeft wristIndex : " + wristIndex);
        // Same early return as the gender handlers: the two wrist flippers move only on a real
        // change of side, keeping the images matched to wristIndex.
        if (wristIndex == 1) {
            return;
        }
        leftWristFlipper.showPrevious();
        rightWristFlipper.showPrevious();

        wristIndex = 1;
        LogUtils.debug(logTag, "change wristSelectLeft wristIndex : " + wristIndex);
    }

    public void wristSelectRight(View v) {
        LogUtils.debug(logTag, "wristSelectRight wristIndex : " + wristIndex);
        if (wristIndex == 2) {
            return;
        }
        leftWristFlipper.showNext();
        rightWristFlipper.showNext();
        wristIndex = 2;
        LogUtils.debug(logTag, "change wristSelectRight " + wristIndex);
    }

}
