package cn.dradaria.fitapp.home.settings.login;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.View;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.cloud.model.AuthTokenData;
import cn.dradaria.fitapp.commonui.app.ProgressDialog;
import cn.dradaria.fitapp.databinding.LoginActivityBinding;
import cn.dradaria.fitapp.home.settings.register.LoginRegisterActivity;
import cn.dradaria.fitapp.home.settings.viewmodel.LoginViewModel;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ToastUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;

/**
 * Phone sign-in with a password or an SMS code. On success it answers its caller RESULT_OK with
 * LOGIN_ACCOUNT_OAUTH_CODE, as the register screen does.
 */
public class LoginActivity extends AppBaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    private static final int REQUEST_REGISTER = 1000;

    private LoginActivityBinding binding;
    private LoginViewModel viewModel;
    private CountDownTimer countDownTimer;
    private ProgressDialog loadingDialog;

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login);
        viewModel = ViewModelFactory.getViewModel(this, LoginViewModel.class);
        resetSmsButton();
        binding.setViewModel(viewModel);
        binding.setActivity(this);
        viewModel.getLoading().observe(this, loading -> {
            if (loading != null && loading) {
                showLoading();
            } else {
                dismissLoading();
            }
        });
        viewModel.getResult().observe(this, this::handleResult);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
    }

    private void handleResult(SparseArray<Object> result) {
        int type = result.size() > 0 ? result.keyAt(0) : -1;
        Object content = result.size() > 0 ? result.valueAt(0) : null;
        LogUtils.debug(TAG, "handleResult type : " + type);
        if (type == 1) {
            startCountdown();
        } else if (type == 2) {
            finishWithAuthCode((AuthTokenData) content);
        } else if (type == 3) {
            ToastUtils.showToast(this, R.string.nubia_login_the_phonenum_is_incorrect);
        } else if (type == 4) {
            ToastUtils.showToast(this, R.string.nubia_login_enter_phone_num);
        } else if (type == 5) {
            ToastUtils.showToast(this, R.string.nubia_login_enter_verification_code);
        } else if (type == 6) {
            ToastUtils.showToast(this, R.string.nubia_login_enter_password);
        } else if (type == 7) {
            ToastUtils.showToast(this, R.string.nubia_login_input_password_tip);
        } else if (type == 8) {
            ToastUtils.showToast(this, R.string.nubia_wear_user_my_network_exception);
        } else if ((type == 9 || type == 10) && content instanceof String) {
            resetSmsButton();
            ToastUtils.showToast(this, (String) content);
        }
    }

    private void finishWithAuthCode(AuthTokenData data) {
        Intent intent = new Intent();
        intent.putExtra("LOGIN_ACCOUNT_OAUTH_CODE", data.getAuthCode());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void startCountdown() {
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                viewModel.passwordVisible.set(false);
                viewModel.smsCodeText.set(String.format(getString(R.string.nubia_login_reacquire_code),
                        "(" + (int) (millisUntilFinished / 1000) + ")"));
                viewModel.countdown.set(getColor(R.color.color_white_30));
            }

            @Override
            public void onFinish() {
                resetSmsButton();
            }
        };
        countDownTimer.start();
    }

    private void resetSmsButton() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        viewModel.passwordVisible.set(true);
        viewModel.smsCodeText.set(getString(R.string.nubia_login_get_verification_code));
        viewModel.countdown.set(getColor(R.color.color_white));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (SystemUtils.isFastClick()) {
            return;
        }
        if (v == binding.loginButton) {
            viewModel.login();
        } else if (v == binding.signInButton) {
            viewModel.sendSmsCode();
        } else if (v == binding.switchModeText) {
            viewModel.toggleLoginMode();
        } else if (v == binding.registerButton) {
            startActivityForResult(new Intent(this, LoginRegisterActivity.class), REQUEST_REGISTER);
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this, R.style.Theme_Nubia_Dialog);
        }
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.setMessage(getString(R.string.nubia_loading_connect_to_the_server));
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        dismissLoading();
    }
}
