/*
 * Links a phone number to a third-party login. The caller passes a social type, access token and
 * openid; the user requests an SMS code and submits it, and the page returns an auth code.
 * initView sets up the binding and LoginBindPhoneViewModel, reads the intent, registers an SMS
 * receiver that fills in the code, and subscribes to the view model's loading flag and result
 * events. Button clicks go to the view model, and its numbered events drive a 60-second resend
 * countdown, toasts, or finishing with RESULT_OK. onDestroy stops the timer, closes the dialog and
 * unregisters the receiver.
 */
package cn.dradaria.fitapp.home.settings.register;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.cloud.model.AuthTokenData;
import cn.dradaria.fitapp.commonui.app.ProgressDialog;
import cn.dradaria.fitapp.databinding.LoginBindPhoneActivityBinding;
import cn.dradaria.fitapp.home.settings.bind.SmsCodeListener;
import cn.dradaria.fitapp.home.settings.bind.SmsReceiver;
import cn.dradaria.fitapp.home.settings.viewmodel.LoginBindPhoneViewModel;
import cn.dradaria.fitapp.home.webview.WebViewActivity;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ToastUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;

/**
 * 绑定手机号
 */
public class LoginBindPhoneActivity extends AppBaseActivity implements android.view.View.OnClickListener,
        SmsCodeListener {

    private static final String TAG = "LoginBindPhoneActivity";


    private LoginBindPhoneViewModel viewModel;

    /**
     * Created lazily on the first showLoading and reused afterwards.
     */
    private ProgressDialog loadingDialog;

    private SmsReceiver smsReceiver;

    /**
     * Kept only so onDestroy can cancel the latest countdown; null until the first event of type
     * 1.
     */
    private CountDownTimer countDownTimer;

    private LoginBindPhoneActivityBinding binding;

    private Context mContext;

    /**
     * Stays -1 until readLoginParams runs. Values 1 and 2 choose the platform name in the bind
     * tip, and the value is passed unchanged to checkRegisterSmsCode.
     */
    private int socialType = -1;
    private String accessToken;
    private String openId;

    /**
     * 返回授权码并关闭页面
     *
     * @param data 登录信息
     */
    private void finishWithAuthCode(AuthTokenData data) {

        // With null data the page stays open and no result is set.
        if (data == null) {
            LogUtils.debug(TAG, "finishActivity loginInfoData is null");
            return;
        }
        String code = data.getAuthCode();
        LogUtils.debug(TAG, "finishActivity  code : " + code);
        Intent intent = new Intent();
        // The caller reads the code from this extra. setResult comes before finish so that the
        // result is delivered with the finish.
        intent.putExtra("LOGIN_ACCOUNT_OAUTH_CODE", code);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 显示加载框
     *
     * @param message 提示语句
     */
    private void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this, R.style.Theme_Nubia_Dialog);
        }
        // If the dialog is already visible, the new message is ignored rather than replacing the
        // one shown.
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * 初始化获取验证码按钮状态
     */
    private void initSmsButton() {
        // Puts the SMS button in its ready state: enabled, white label colour and the get-code
        // text. The countdown's onFinish restores the same state.
        viewModel.smsButtonEnabled.set(true);
        viewModel.countdown.set(mContext.getColor(R.color.color_white));
        viewModel.phoneText.set(
                mContext.getResources().getString(R.string.nubia_login_get_verification_code));
    }

    /**
     * 观察绑定手机号事件
     */
    private void observeBindResult() {
        //this 为 activity 的引用
        viewModel.getResult().observe(this, new Observer<SparseArray<Object>>() {

            /**
             * 监听绑定事件
             * @param eventsData 事件数据
             */
            private void handleLoginEvents(SparseArray<Object> eventsData) {
                // An empty event array leaves -1, which matches no branch, so nothing happens.
                int eventType = -1;
                Object eventDataObject = "";

                // SparseArray keeps its keys in ascending order and this loop keeps only the last
                // pair, so when several events arrive together only the highest type is handled;
                // for example, keys {1, 4} handle only type 4.
                for (int i = 0; i < eventsData.size(); i++) {
                    eventType = eventsData.keyAt(i);
                    eventDataObject = eventsData.get(eventType);
                }
                LogUtils.debug(TAG, " getLoginBindEventLiveData type : " + eventType);
                // 1 starts the resend countdown, 2 and 3 show fixed input errors, 4 shows a
                // message carried as a String, 5 finishes with the auth token, and 6 reports a
                // network error.
                if (eventType == 1) {
                    setDownTimer();
                } else if (eventType == 2) {
                    ToastUtils.showToast(mContext, R.string.nubia_login_the_phonenum_is_incorrect);
                } else if (eventType == 3) {
                    ToastUtils.showToast(mContext, R.string.nubia_login_enter_verification_code);
                } else if (eventType == 4) {
                    // Types 4 and 5 do nothing when the payload is not of the expected class.
                    if (eventDataObject instanceof String) {
                        ToastUtils.showToast(mContext, (String) eventDataObject);
                    }
                } else if (eventType == 5) {
                    if (eventDataObject instanceof AuthTokenData) {
                        finishWithAuthCode((AuthTokenData) eventDataObject);
                    }
                } else if (eventType == 6) {
                    ToastUtils.showToast(mContext, R.string.nubia_wear_user_my_network_exception);
                }
            }

            @Override
            public void onChanged(SparseArray<Object> eventsData) {
                handleLoginEvents(eventsData);
            }
        });
    }

    /**
     * 根据加载状态显示或隐藏加载框
     */
    private void observeLoading() {
        // Observed with this activity as lifecycle owner, so updates arrive only while it is
        // started and stop after it is destroyed.
        viewModel.getLoading().observe(this, new Observer<Boolean>() {
            /**
             * 处理加载状态
             */
            private void handleLoadingState(Boolean isLoading) {
                if (isLoading) {
                    showLoading(getString(R.string.nubia_loading_connect_to_the_server));
                } else {
                    dismissLoading();
                }
            }

            @Override
            public void onChanged(Boolean isLoading) {
                handleLoadingState(isLoading);
            }
        });
    }

    /**
     * 读取三方登录参数并初始化界面，参数缺失时关闭页面
     */
    private void readLoginParams() {
        // All three values come from the launching intent's extras under these keys.
        socialType = getIntent().getExtras().getInt("social_type");
        accessToken = getIntent().getExtras().getString("access_token");
        openId = getIntent().getExtras().getString("openid");

        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
            // finish() only schedules closing. The rest of initView still runs, so observers and
            // the SMS receiver are registered even here, and onDestroy's unregister depends on
            // that.
            finish();
            return;
        }

        // Any social type other than 1 or 2 leaves the tip empty.
        String socialName = "";
        if (1 == socialType) {
            socialName = getString(R.string.thirdparty_wb);
            // The platform name is substituted into the tip's format string before it is shown.
            socialName = getString(R.string.nubia_login_bind_phone_number_tip, socialName);
        } else if (2 == socialType) {
            socialName = getString(R.string.thirdparty_wx);
            socialName = getString(R.string.nubia_login_bind_phone_number_tip, socialName);
        }

        viewModel.smsCodeText.set(socialName);
        initAgreementText();
        initTitleBar();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // The back title is looked up inside the view bound as phoneNumDivider. If that view or
        // its tv_back child is missing, the title text and back action are not set.
        View viewTitle = binding.phoneNumDivider;
        if (null == viewTitle) {
            return;
        }
        TextView textTitle = viewTitle.findViewById(R.id.tv_back);
        if (null == textTitle) {
            return;
        }
        textTitle.setText(R.string.nubia_login_bind_phone_number);
        textTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化用户协议和隐私协议
     */
    private void initAgreementText() {
        final String agreementText = getString(R.string.nubia_user_agreement);
        final String privacyText = getString(R.string.nubia_privacy_policy);
        String agreementAndPrivacy = getString(R.string.nubia_login_agreement_and_privacy, agreementText, privacyText);

        // indexOf finds each link text inside the formatted sentence. If a translation changes the
        // words, it returns -1, setSpan throws IndexOutOfBoundsException, and the catch skips
        // setText, so agreeText keeps its layout text without links.
        final int index = agreementAndPrivacy.indexOf(agreementText);
        final int index2 = agreementAndPrivacy.indexOf(privacyText);
        SpannableString spannableStringBuilder = new SpannableString(agreementAndPrivacy);
        try {
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getColor(R.color.login_home_agreement_link_text)),
                    index, index + agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(LoginBindPhoneActivity.this, WebViewActivity.class);
                    intent.putExtra("WEBVIEW_URL", "file:///android_asset/user_agreement.html");
                    intent.putExtra("WEBVIEW_TITLE", getString(R.string.nubia_user_agreement));
                    LoginBindPhoneActivity.this.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Removes ClickableSpan's default underline so the links stand out by colour
                    // only.
                    ds.setUnderlineText(false);
                }
            }, index, index + agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getColor(R.color.login_home_agreement_link_text)),
                    index2, index2 + privacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(LoginBindPhoneActivity.this, WebViewActivity.class);
                    intent.putExtra("WEBVIEW_URL", "file:///android_asset/privacy_policy.html");
                    intent.putExtra("WEBVIEW_TITLE", getString(R.string.nubia_privacy_policy));
                    LoginBindPhoneActivity.this.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, index2, index2 + privacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            binding.agreeText.setText(spannableStringBuilder);
            // A transparent highlight hides the background flash when a link is tapped.
            binding.agreeText.setHighlightColor(getResources().getColor(android.R.color.transparent));
            // Without LinkMovementMethod the ClickableSpans would not receive taps.
            binding.agreeText.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (IndexOutOfBoundsException e) {
            LogUtils.error(TAG, "IndexOutOfBoundsException e : " + e.getMessage());
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * 自动填入收到的短信验证码
     *
     * @param code 验证码
     */
    @Override
    public void onSmsCodeReceived(String code) {
        binding.passwordEdit.setText(code);
        // Moves the cursor to the end of the filled-in code.
        binding.passwordEdit.setSelection(binding.passwordEdit.getText().toString().length());
    }

    private void registerSmsReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Listens for incoming SMS broadcasts. SmsReceiver is given this activity, which
        // implements SmsCodeListener.
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        smsReceiver = new SmsReceiver(this);
        //注册接收器
        registerReceiver(smsReceiver, intentFilter);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // binding, viewModel and mContext must be set before the calls below: readLoginParams
        // writes to the view model and binding, and initSmsButton reads mContext.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login_bind_phone);
        viewModel = ViewModelFactory.getViewModel(this,
                LoginBindPhoneViewModel.class);
        binding.setViewModel(viewModel);
        binding.setActivity(this);
        mContext = this;

        readLoginParams();
        initSmsButton();
        observeLoading();

        registerSmsReceiver();
        observeBindResult();
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while isFastClick reports a fast click, so a quick double tap does not
        // send two requests.
        if (SystemUtils.isFastClick()) {
            return;
        }
        if (v == binding.bindButton) {
            // A successful request comes back as event type 1, which starts the countdown.
            viewModel.sendSmsCode();
        } else if (v == binding.nextButton) {
            // The token, openid and type read from the intent go to the view model together with
            // the entered code.
            viewModel.checkRegisterSmsCode(accessToken, openId, socialType);
        }
    }

    /**
     * 隐藏加载框
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 验证码倒计时
     */
    public void setDownTimer() {
        LogUtils.debug(TAG, " setDownTimer ");

        // Runs for 60 s with a tick every second. Each tick shows the whole seconds left; for
        // example, millisUntilFinished 42300 gives "(42)".
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Disabling on every tick keeps the button off for the whole minute.
                viewModel.smsButtonEnabled.set(false);
                viewModel.phoneText.set(String.format(getResources().getString(
                        R.string.nubia_login_reacquire_code),
                        "(" + (int) (millisUntilFinished / 1000) + ")"));
                viewModel.countdown.set(getResources().getColor(R.color.color_white_30));
            }

            @Override
            public void onFinish() {
                // Restores the state set by initSmsButton so that a new code can be requested.
                viewModel.smsButtonEnabled.set(true);
                viewModel.phoneText.set(String.format(getResources().getString(
                        R.string.nubia_login_get_verification_code)));
                viewModel.countdown.set(getResources().getColor(R.color.color_white));
            }
        };

        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise keep writing to the view model after the
        // page is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        dismissLoading();
        // The receiver is registered in initView on every creation, even when the page finishes
        // early.
        unregisterReceiver(smsReceiver);
    }
}
