/*
 * Runs the account registration screen: a phone number field, an SMS code field, a send-code
 * button with a 60-second countdown, and clickable agreement and privacy links. Button taps in
 * onClick go to LoginRegisterViewModel, which reports back through a LiveData of SparseArray
 * messages; handleLoginState maps each integer key to a UI action such as starting the countdown,
 * showing or hiding the loading dialog, or leaving the screen. The countdown writes into the view
 * model's observable fields (smsButtonEnabled, phoneText, countdown), which the bound layout
 * reads. Two text watchers keep the register button disabled until both fields hold text. initView
 * must run before anything else, since every later step uses binding, viewModel and context.
 */
package cn.dradaria.fitapp.home.settings.register;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.cloud.model.AuthTokenData;
import cn.dradaria.fitapp.commonui.app.ProgressDialog;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.databinding.RegisterBinding;
import cn.dradaria.fitapp.home.settings.bind.SmsCodeListener;
import cn.dradaria.fitapp.home.settings.bind.SmsReceiver;
import cn.dradaria.fitapp.home.settings.login.SMSCodeReviewActivity;
import cn.dradaria.fitapp.home.settings.login.SetNewPassWordActivity;
import cn.dradaria.fitapp.home.settings.viewmodel.LoginRegisterViewModel;
import cn.dradaria.fitapp.home.webview.WebViewActivity;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ToastUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;

/**
 * Registration screen that also implements SmsCodeListener, so a code read from an incoming SMS
 * can be typed into the code field for the user.
 */
public class LoginRegisterActivity extends AppBaseActivity implements View.OnClickListener, SmsCodeListener {
    private static final String TAG = "LoginRegisterActivity";
    private Context context;
    private LoginRegisterViewModel viewModel;
    private RegisterBinding binding;
    /**
     * The most recent countdown started by setDownTimer; resetSmsButton and onDestroy cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Created on first use by showLoadingDialog and then reused, so one dialog instance serves all
     * loading states.
     */
    private ProgressDialog loadingDialog;
    /**
     * phoneFilled and codeFilled are updated by the two text watchers and read together by
     * updateLoginButton.
     */
    private boolean phoneFilled = false;
    private boolean codeFilled = false;
    /**
     * Registered in initView and unregistered in onDestroy; the null check there covers a destroy
     * before registration.
     */
    private SmsReceiver smsReceiver;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Binds the layout first; every later step reads views through binding or writes to
        // viewModel, so this order must hold.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_register);
        viewModel = ViewModelFactory.getViewModel(this, LoginRegisterViewModel.class);
        binding.setViewModel(viewModel);
        binding.setActivity(this);
        context = this;
        initActionBar();
        // The receiver listens for incoming SMS broadcasts for as long as the activity lives, not
        // only while it is visible.
        registerSmsReceiver();
        initAgreementText();
        observeRegisterResult();
        initInputState();
    }

    /**
     * Puts the send-code button and the register button in their starting state, then attaches the
     * watchers that re-enable registration later.
     */
    private void initInputState() {
        viewModel.smsButtonEnabled.set(true);
        viewModel.countdown.set(context.getColor(R.color.color_white));
        viewModel.phoneText.set(context.getResources().getString(R.string.nubia_login_get_verification_code));
        // Registration stays disabled until updateLoginButton sees text in both fields.
        binding.registerButton.setEnabled(false);
        binding.registerButton.setTextColor(context.getColor(R.color.color_white_30));
        binding.phoneEdit.addTextChangedListener(phoneTextWatcher);
        // The field named passwordEdit holds the SMS code on this screen; onSmsCodeReceived also
        // writes into it.
        binding.passwordEdit.addTextChangedListener(codeTextWatcher);
    }

    private void observeRegisterResult() {
        // Observing with this activity as lifecycle owner means results reach the UI only while
        // the screen is active, and the observer is removed when it is destroyed.
        viewModel.getResult().observe(this, new Observer<SparseArray<Object>>() {
            @Override
            public void onChanged(SparseArray<Object> val) {
                handleLoginState((SparseArray<Object>) val);
            }

            // Reads the message type from the array's key and its payload from the value. When the
            // array is empty, type stays -1, and -1 or any key without a branch (7, for example)
            // does nothing.
            public void handleLoginState(SparseArray<Object> msgContent) {
                int type = -1;
                Object content = "";
                // The loop keeps only the last pair, and SparseArray keys are sorted ascending, so
                // with keys 2 and 4 present only type 4 is handled.
                for (int i = 0; i < msgContent.size(); i++) {
                    type = msgContent.keyAt(i);
                    content = msgContent.get(type);
                }
                LogUtils.debug(TAG, " changeLoginMode type : " + type);
                if (type == 1) {
                    setDownTimer();
                } else if (type == 2) {
                    showLoadingDialog(getString(R.string.nubia_loading_connect_to_the_server));
                } else if (type == 3) {
                    dismissLoadingDialog();
                } else if (type == 4) {
                    // The instanceof check means a payload that is null or of another type is
                    // ignored instead of failing a cast.
                    if (content instanceof AuthTokenData) {
                        saveLoginInfo((AuthTokenData) content);
                    }
                } else if (type == 5) {
                    // The countdown is cancelled before the dialog opens, so the send-code button
                    // is usable again right away.
                    resetSmsButton();
                    showAccountRegisteredDialog();
                } else if (type == 6) {
                    ToastUtils.showToast(context, R.string.nubia_wear_user_my_network_exception);
                } else if (type == 8) {
                    dismissLoadingDialog();
                    if (content instanceof String) {
                        ToastUtils.showToast(context, (String) content);
                    }
                } else if (type == 10) {
                    ToastUtils.showToast(context, R.string.nubia_login_enter_phone_num);
                } else if (type == 11) {
                    ToastUtils.showToast(context, R.string.nubia_login_enter_verification_code);
                } else if (type == 9) {
                    ToastUtils.showToast(context, R.string.nubia_login_the_phonenum_is_incorrect);
                } else if (type == 12) {
                    // Takes the phone and code from the view model, not from the edit fields.
                    gotoSetNewPassword(viewModel.phone, viewModel.smsCode);
                } else if (type == 13) {
                    // Turns off the send-code button and dims it without starting a countdown, so
                    // onFinish never re-enables it.
                    viewModel.smsButtonEnabled.set(false);
                    viewModel.countdown.set(getResources().getColor(R.color.color_white_30));
                }
            }

        });
    }

    /**
     * Builds the agreement sentence from a format string and makes each inserted title a colored,
     * clickable link that opens a local HTML page.
     */
    private void initAgreementText() {
        String userAgreement = getString(R.string.nubia_user_agreement);
        String privacyPolicy = getString(R.string.nubia_privacy_policy);
        String agreementAndPrivacy = getString(R.string.nubia_login_agreement_and_privacy, userAgreement, privacyPolicy);
        // indexOf finds the first occurrence of each title. If a title is missing, the index is -1
        // and setSpan throws; the catch below logs it and the text view is left unset.
        int agreementIndex = agreementAndPrivacy.indexOf(userAgreement);
        int privacyIndex = agreementAndPrivacy.indexOf(privacyPolicy);
        SpannableString spannableString = new SpannableString(agreementAndPrivacy);
        try {
            // The start and end bounds for each link come from the title's index plus its length:
            // a title found at index 8 with length 4 covers characters 8 to 12.
            spannableString.setSpan(new ForegroundColorSpan(getColor(R.color.login_home_agreement_link_text)), agreementIndex, agreementIndex + userAgreement.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(LoginRegisterActivity.this, WebViewActivity.class);
                    //跳转到webview浏览器
                    intent.putExtra("WEBVIEW_URL", "file:///android_asset/user_agreement.html");
                    intent.putExtra("WEBVIEW_TITLE", getString(R.string.nubia_user_agreement));
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Removes the default link underline, so the links show only by their color
                    // span.
                    ds.setUnderlineText(false);
                }
            }, agreementIndex, agreementIndex + userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getColor(R.color.login_home_agreement_link_text)), privacyIndex, privacyIndex + privacyPolicy.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    //跳转到webview浏览器
                    Intent intent = new Intent(LoginRegisterActivity.this, WebViewActivity.class);
                    intent.putExtra("WEBVIEW_URL", "file:///android_asset/privacy_policy.html");
                    intent.putExtra("WEBVIEW_TITLE", getString(R.string.nubia_privacy_policy));
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, privacyIndex, privacyIndex + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            binding.agreeText.setText(spannableString);
            // A transparent highlight color hides the tap highlight that LinkMovementMethod would
            // otherwise paint on a link.
            binding.agreeText.setHighlightColor(getResources().getColor(android.R.color.transparent));
            // Without LinkMovementMethod the ClickableSpans would not receive taps.
            binding.agreeText.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (IndexOutOfBoundsException e) {
            LogUtils.error(TAG, "IndexOutOfBoundsException e : " + e.getMessage());
        }
    }

    /**
     * Shown when registration reports the number is already registered. The user can log in with a
     * password in the dialog, or follow the forgot-password link.
     */
    private void showAccountRegisteredDialog() {
        String userPhoneNum = viewModel.phone;
        final CommonAlertDialog dialog;
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(context, R.style.Theme_Nubia_Dialog);
        builder.cancelable(false);
        // The phone number in the title is masked by SystemUtils.maskPhoneNumber before display.
        builder.title(getString(R.string.nubia_login_account_has_registered, SystemUtils.maskPhoneNumber(userPhoneNum)));
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View contentView = layoutInflater.inflate(R.layout.logout_input_password_dialog_item, null);
        EditText editText = contentView.findViewById(R.id.logout_input_password_edt);
        builder.customView(contentView);
        TextView textView = (TextView) contentView.findViewById(R.id.logout_forget_password);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page type 4 is passed unchanged to SMSCodeReviewActivity as
                // SET_NEW_PASSWORD_TYPE.
                gotoSmsCodeReview(4);
            }
        });
        // The cancel listener has an empty body.
        builder.negativeButton(getString(R.string.cancel), R.color.color_white, new CommonAlertDialog.ButtonClickListener() {
            @Override
            public void onClick() {

            }
        });
        builder.positiveButton(getString(R.string.ok), R.color.color_white, new CommonAlertDialog.ButtonClickListener() {
            @Override
            public void onClick() {
                // The password is checked for emptiness first and then against
                // SystemUtils.isValidPassword, with a different toast for each failure, before any
                // login request is sent.
                String password = editText.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(context, R.string.nubia_login_enter_password);
                    return;
                }
                if (!SystemUtils.isValidPassword(password)) {
                    ToastUtils.showToast(context, R.string.nubia_login_input_password_tip);
                    return;
                }
                // The login result comes back through the same LiveData; a type 4 message carrying
                // AuthTokenData then ends the screen.
                viewModel.login(password);
            }
        });
        dialog = builder.create();
        // With cancelable off and outside touches ignored, the dialog is closed through its own
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Labels the back text view inside the bottom layout and makes it close the screen, skipping
     * quietly if either view is missing.
     */
    private void initActionBar() {
        View rootView = binding.bottomLayout;
        if (rootView == null) {
            return;
        }
        TextView textView = rootView.findViewById(R.id.tv_back);
        if (textView == null) {
            return;
        }
        textView.setText(R.string.nubia_registered_account);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void registerSmsReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        smsReceiver = new SmsReceiver(this);
        registerReceiver(smsReceiver, intentFilter);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

    }

    /**
     * If the dialog is already showing, it returns without changing the message, so a second
     * loading message does not replace the first.
     */
    private void showLoadingDialog(String loadingMessage) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context, R.style.Theme_Nubia_Dialog);
        }
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.setMessage(loadingMessage);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Cleans up after the framework call: stops the countdown so it no longer writes to the
        // view model, unregisters the SMS receiver, and closes any open loading dialog.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }

        this.dismissLoadingDialog();
    }

    /**
     * Counts down 60 seconds with one tick per second. Each tick keeps the send-code button
     * disabled and shows the remaining seconds; onFinish restores the button.
     */
    public void setDownTimer() {
        LogUtils.debug(TAG, " setDownTimer ");
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                viewModel.smsButtonEnabled.set(false);
                // Integer division truncates, so 45500 ms remaining shows as "(45)".
                viewModel.phoneText.set(String.format(getResources().getString(R.string.nubia_login_reacquire_code), "(" + (int) (millisUntilFinished / 1000) + ")"));
                viewModel.countdown.set(getResources().getColor(R.color.color_white_30));
            }

            @Override
            public void onFinish() {
                viewModel.smsButtonEnabled.set(true);
                // Uses the same text and color as resetSmsButton, so both paths leave the button
                // in the same state.
                viewModel.phoneText.set(String.format(getResources().getString(R.string.nubia_login_get_verification_code)));
                viewModel.countdown.set(getResources().getColor(R.color.color_white));
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onSmsCodeReceived(String smsCode) {
        // Moves the cursor to the end of the filled-in code; setText also fires codeTextWatcher,
        // which can enable the register button.
        binding.passwordEdit.setText(smsCode);
        binding.passwordEdit.setSelection(binding.passwordEdit.getText().toString().length());
    }

    /**
     * Sends the SMS code request, starts registration verification, or closes the screen,
     * depending on which bound view was tapped.
     */
    @Override
    public void onClick(View v) {
        // Returns early while SystemUtils.isFastClick() reports true, so rapid taps do not send
        // repeated requests.
        if (SystemUtils.isFastClick()) {
            return;
        }
        if (v == binding.loginButton) {
            // The view named loginButton is the one that sends the SMS code.
            viewModel.sendSmsCode();
        } else if (v == binding.registerButton) {
            viewModel.verifyRegisterCode();
        } else if (v == binding.backButton) {
            finish();
        }
    }

    /**
     * Stops any running countdown and restores the send-code button's enabled state, text and
     * color.
     */
    private void resetSmsButton() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        viewModel.smsButtonEnabled.set(true);
        viewModel.phoneText.set(String.format(getResources().getString(R.string.nubia_login_get_verification_code)));
        viewModel.countdown.set(getResources().getColor(R.color.color_white));
    }


    /**
     * Returns the auth code to the caller under LOGIN_ACCOUNT_OAUTH_CODE with RESULT_OK and closes
     * the screen. A null token only logs and leaves the screen open.
     */
    private void saveLoginInfo(AuthTokenData loginInfoData) {
        if (loginInfoData == null) {
            LogUtils.debug(TAG, "saveUserInfo loginInfoData is null");
            return;
        }
        String unionId = loginInfoData.getAuthCode();
        Intent intent = new Intent();
        intent.putExtra("LOGIN_ACCOUNT_OAUTH_CODE", unionId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Hides any loading dialog, opens the new-password screen with type 1 and the phone and code,
     * and finishes this screen so it does not stay on the back stack.
     */
    private void gotoSetNewPassword(String phone, String smsCode) {
        dismissLoadingDialog();
        Intent intent = new Intent(LoginRegisterActivity.this, SetNewPassWordActivity.class);
        intent.putExtra("LOGIN_PHONE_NUM", phone);
        intent.putExtra("LOGIN_ACTIVE_CODE", smsCode);
        intent.putExtra("SET_NEW_PASSWORD_TYPE", 1);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the SMS code review screen without finishing this one, so the user comes back here
     * afterwards.
     */
    private void gotoSmsCodeReview(int pageType) {
        LogUtils.debug(TAG, "enter gotoSMSCodeReview()");
        Intent smsCodeIntent = new Intent(this, SMSCodeReviewActivity.class);
        smsCodeIntent.putExtra("SET_NEW_PASSWORD_TYPE", pageType);
        startActivity(smsCodeIntent);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A field is filled only when it is non-null and non-empty; whitespace counts as text. Each
     * change re-evaluates the register button.
     */
    public TextWatcher phoneTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            if (s != null && !TextUtils.isEmpty(s.toString())) {
                phoneFilled = true;
            } else {
                phoneFilled = false;
            }
            updateLoginButton();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Same rule as phoneTextWatcher, applied to the SMS code field.
     */
    public TextWatcher codeTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            if (s != null && !TextUtils.isEmpty(s.toString())) {
                codeFilled = true;
            } else {
                codeFilled = false;
            }
            updateLoginButton();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Enables the register button at full white only when both flags are true; otherwise it is
     * disabled and shown in the dimmed color.
     */
    private void updateLoginButton() {
        if (phoneFilled && codeFilled) {
            binding.registerButton.setEnabled(true);
            binding.registerButton.setTextColor(context.getColor(R.color.color_white));
        } else {
            binding.registerButton.setEnabled(false);
            binding.registerButton.setTextColor(context.getColor(R.color.color_white_30));
        }
    }
}
