/*
 * Drives the SMS verification step of a password flow: the user requests a code for a phone
 * number, enters it, and on success moves on to SetNewPassWordActivity. Button clicks call
 * sendSmsCode or verifySmsCode on SMSCodeReViewModel, which reports back through a loading
 * LiveData and a result LiveData of keyed events. The result observer starts a 60-second resend
 * countdown, shows toasts or launches the next screen. A broadcast receiver for incoming SMS fills
 * the code field through onSmsCodeReceived. The phone number comes from preferences when one is
 * stored and otherwise from the editable codeEdit field, and passwordType from the launching
 * intent is passed on unchanged.
 */
package cn.dradaria.fitapp.home.settings.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.databinding.SmsCodeReviewBinding;
import cn.dradaria.fitapp.commonui.app.ProgressDialog;
import cn.dradaria.fitapp.home.settings.bind.SmsReceiver;
import cn.dradaria.fitapp.home.settings.bind.SmsCodeListener;
import cn.dradaria.fitapp.home.settings.viewmodel.SMSCodeReViewModel;
import cn.dradaria.fitapp.utils.ToastUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;

public class SMSCodeReviewActivity extends AppBaseActivity implements View.OnClickListener, SmsCodeListener {
    private static final String TAG = "SMSCodeReviewActivity";
    private SmsCodeReviewBinding binding;
    private Context context;
    private String phoneNum;
    private SmsReceiver smsReceiver;
    private int passwordType;
    private CountDownTimer countDownTimer;
    private SMSCodeReViewModel viewModel;
    private ProgressDialog loadingDialog;

    private void initPhoneNumber() {
        // The stored number is looked up under a key made of the saved USER_ID_KEY value followed
        // by USER_ACCOUNT_NUM, so each user id has its own entry.
        phoneNum = PreferenceUtils.getString(PreferenceUtils.getString("USER_ID_KEY") + "USER_ACCOUNT_NUM");
        // With a stored number the field only shows it masked as a hint and is disabled, which
        // makes onClick keep phoneNum as loaded; without one the field is enabled for typing.
        if (!TextUtils.isEmpty(phoneNum)) {
            binding.codeEdit.setHint(SystemUtils.maskPhoneNumber(phoneNum));
            binding.codeEdit.setHintTextColor(getResources().getColor(R.color.color_white_90));
            binding.codeEdit.setEnabled(false);
        } else {
            binding.codeEdit.setHint(getString(R.string.nubia_login_enter_phone_num));
            binding.codeEdit.setEnabled(true);
            binding.codeEdit.setHintTextColor(getResources().getColor(R.color.pwd_hint_color));
        }
        // Resets the view-model's bound button state to enabled, with the white colour and the
        // get-code label.
        viewModel.enabled.set(true);
        viewModel.countdown.set(context.getColor(R.color.color_white));
        viewModel.smsCodeText.set(context.getResources()
                .getString(R.string.nubia_login_get_verification_code));
    }

    private void showLoading(String text) {
        // The dialog is created once and then reused; a call while it is already showing does
        // nothing, so repeated loading events don't stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context,
                    R.style.Theme_Nubia_Dialog);
        }
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.setMessage(text);
        loadingDialog.setCancelable(true);
        loadingDialog.show();

    }

    private void observeLoading() {
        viewModel.getLoading().observe(this, aBoolean -> {
            if (aBoolean) {
                showLoading(getString(R.string.nubia_loading_connect_to_the_server));
            } else {
                dismissLoading();
            }
        });
    }

    private void observeResult() {
        // Each emission is a keyed collection; only the last entry's key and value survive the
        // loop, and an empty one leaves eventType at -1, which matches no branch.
        viewModel.getResult().observe(this, events -> {
            Object title = "";
            int eventType = -1;
            for (int i = 0; i < events.size(); i++) {
                eventType = events.keyAt(i);
                title = events.get(eventType);
            }
            LogUtils.debug(TAG, "registerViewModelEvent type :" + eventType);
            // Event 1 starts the resend countdown, 2 toasts the supplied message only when it is a
            // String, 3, 4, 6 and 7 toast fixed messages, and 5 moves on to the new-password
            // screen.
            if (eventType == 1) {
                startCountDown();
            } else if (eventType == 2) {
                if (title instanceof String) {
                    ToastUtils.showToast(context, (String) title);
                }
            } else if (eventType == 6) {
                ToastUtils.showToast(context, R.string.nubia_wear_user_my_network_exception);
            } else if (eventType == 4) {
                ToastUtils.showToast(context, R.string.nubia_login_the_phonenum_is_incorrect);
            } else if (eventType == 7) {
                ToastUtils.showToast(context, R.string.nubia_login_enter_phone_num);
            } else if (eventType == 3) {
                ToastUtils.showToast(context, R.string.nubia_login_enter_verification_code);
            } else if (eventType == 5) {
                goToSetNewPassword();
            }

        });
    }

    private void initActionBar() {

        // Either lookup can come back null; in that case the method returns before the title text,
        // tip text or back handler is set.
        final View customTitle = binding.tipDivider;
        if (customTitle == null) {
            return;
        }
        final TextView title = (TextView) customTitle.findViewById(R.id.tv_back);
        if (title == null) {
            return;
        }
        // Only types 3 and 4 change the texts; any other type keeps the layout's defaults.
        if (passwordType == 3) {
            title.setText(R.string.nubia_third_login_set_new_password);
            binding.tipText.setText(R.string.nubia_login_settings_via_by_sms_verification);
        } else if (passwordType == 4) {
            title.setText(R.string.nubia_login_retrieve_password);
            binding.tipText.setText(R.string.nubia_login_retrieve_by_sms_verification);
        }
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void startCountDown() {
        // Counts 60 seconds in 1-second ticks; the label shows whole seconds by integer division,
        // e.g. 59500 ms left gives (59). The button stays disabled until onFinish re-enables it.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                binding.secondButton.setEnabled(false);
                binding.secondButton.setText(String.format(getResources().getString(R.string.nubia_login_reacquire_code), "(" + millisUntilFinished / 1000 + ")"));
                binding.secondButton.setTextColor(getResources().getColor(R.color.color_white_30));
            }

            @Override
            public void onFinish() {
                binding.secondButton.setEnabled(true);
                binding.secondButton.setText(R.string.nubia_login_get_verification_code);
                binding.secondButton.setTextColor(getResources().getColor(R.color.color_white));
            }
        };
        countDownTimer.start();
    }

    private void registerSmsReceiver() {
        IntentFilter smsReceiverFilter = new IntentFilter();
        // The receiver gets this activity as its SmsCodeListener, so incoming codes arrive in
        // onSmsCodeReceived; onDestroy unregisters it.
        smsReceiverFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        smsReceiver = new SmsReceiver(this);
        registerReceiver(smsReceiver, smsReceiverFilter);
    }

    private void goToSetNewPassword() {
        Intent intent = new Intent(this, SetNewPassWordActivity.class);
        // No stored number means the user typed it, so the field text is used instead.
        if (TextUtils.isEmpty(phoneNum)) {
            phoneNum = binding.codeEdit.getText().toString();
        }

        intent.putExtra("LOGIN_PHONE_NUM", phoneNum);
        // Prefers the code held by the view-model and falls back to the field text when that is
        // empty.
        if (TextUtils.isEmpty(viewModel.smsCode)) {
            intent.putExtra("LOGIN_ACTIVE_CODE", binding.codeEdit.getText());
        } else {
            intent.putExtra("LOGIN_ACTIVE_CODE", viewModel.smsCode);
        }
        intent.putExtra("SET_NEW_PASSWORD_TYPE", passwordType);
        startActivity(intent);
        // Finishing takes this screen off the back stack once the next one is started.
        finish();
    }

    private void dismissLoading() {
        LogUtils.error(TAG, "dismissLoading");
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onSmsCodeReceived(String smsCode) {
        if (binding.phoneEdit == null) {
            return;
        }
        // Fills the field with the received code and places the cursor at its end.
        binding.phoneEdit.setText(smsCode);
        binding.phoneEdit.setSelection(binding.phoneEdit.getText().toString().length());

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_retrieve_password);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_retrieve_password);
        viewModel = ViewModelFactory.getViewModel(this, SMSCodeReViewModel.class);
        context = this;
        binding.setViewModel(viewModel);
        binding.setActivity(this);
        observeResult();
        observeLoading();
        // The receiver is registered before the extras check, so it exists for onDestroy to
        // unregister even when the activity finishes early for missing extras.
        registerSmsReceiver();
        Bundle extras = getIntent().getExtras();
        if (extras == null){
            finish();
            return;
        }
        // getInt returns 0 when the key is absent, which neither initActionBar branch handles.
        passwordType = extras.getInt("SET_NEW_PASSWORD_TYPE");
        initActionBar();
        initPhoneNumber();
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        if (v == binding.secondButton) {
            // While the field is editable (no stored number), phoneNum is read from it on every
            // click, so later edits to the field are picked up.
            if (binding.codeEdit.isEnabled()) {
                phoneNum = binding.codeEdit.getText().toString();
            }
            viewModel.sendSmsCode(phoneNum, passwordType);
        } else if (v == binding.firstButton) {
            // Verification reads the number by the same rule before calling verifySmsCode.
            if (binding.codeEdit.isEnabled()) {
                phoneNum = binding.codeEdit.getText().toString();
            }
            viewModel.verifySmsCode(phoneNum, passwordType);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null unless a countdown was started; cancelling keeps ticks from touching
        // the destroyed views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        dismissLoading();
        unregisterReceiver(smsReceiver);
    }
}
