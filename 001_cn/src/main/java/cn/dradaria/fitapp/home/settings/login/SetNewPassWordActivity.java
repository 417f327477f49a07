/*
 * Collects and confirms a new password, submits it through SetNewPassWordViewModel and then
 * returns to the login screen. The phone number, verification code and passwordType arrive as
 * intent extras from the SMS step, and passwordType picks createAccount (1), resetPassword (4) or
 * setUserPassword (3). The view-model reports progress through a loading LiveData and outcomes
 * through a keyed result LiveData, which the observers turn into a progress dialog, toasts or
 * navigation. Two toggles switch each password field between masked and plain text.
 */
package cn.dradaria.fitapp.home.settings.login;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.databinding.SetNewPassWordBinding;
import cn.dradaria.fitapp.commonui.app.ProgressDialog;
import cn.dradaria.fitapp.home.settings.viewmodel.SetNewPassWordViewModel;
import cn.dradaria.fitapp.utils.ToastUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.fitapp.utils.LogUtils;

public class SetNewPassWordActivity extends AppBaseActivity implements View.OnClickListener {
    private static final String TAG = "SetNewPassWordActivity";

    private SetNewPassWordBinding binding;
    private Context context;
    private SetNewPassWordViewModel viewModel;
    private String phoneNum;
    private String loginActiveCode;
    private ProgressDialog loadingDialog;
    private int passwordType;

    private void showLoading(String text) {
        // Created once and reused; a call while it is already showing returns early so dialogs
        // don't stack.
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
        viewModel.getLoadingLiveData().observe(this, aBoolean -> {
            if (aBoolean) {
                showLoading(getString(R.string.nubia_loading_connect_to_the_server));
            } else {
                dismissLoading();
            }
        });
    }

    private void observeResult() {
        // Only the last entry of each emission is acted on; an empty one leaves eventType at -1
        // and nothing happens.
        viewModel.getResultLiveData().observe(this, events -> {
            Object title = "";
            int eventType = -1;
            for (int i = 0; i < events.size(); i++) {
                eventType = events.keyAt(i);
                title = events.get(eventType);
            }
            LogUtils.debug(TAG, " changeLoginMode type : " + eventType);
            // 5 opens login, 4 hides the dialog and toasts the message when it is a String, 1, 2
            // and 3 toast fixed password hints, and 6 toasts a reset tip before opening login too.
            if (eventType == 5) {
                goToLogin();
            } else if (eventType == 4) {
                dismissLoading();
                if (title instanceof String) {
                    ToastUtils.showToast(context, (String) title);
                }
            } else if (eventType == 1) {
                ToastUtils.showToast(context, R.string.settings_password_requirements);
            } else if (eventType == 3) {
                ToastUtils.showToast(context, R.string.nubia_login_inconsistent_password);
            } else if (eventType == 2) {
                ToastUtils.showToast(context, R.string.set_pwd_hint);
            } else if (eventType == 6) {
                // Show the reset tip, then return to the login screen as well
                ToastUtils.showToast(context, R.string.nubia_reset_login_password_tip);
                goToLogin();
            }

        });
    }

    private void initPasswordToggle() {
        binding.passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows plain text and unchecked masks it; afterwards the cursor is placed
                // at the end when the field has text.
                if (isChecked) {
                    binding.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    binding.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if (!TextUtils.isEmpty(binding.passwordEdit.getText().toString())){
                    binding.passwordEdit.setSelection(binding.passwordEdit.getText().toString().length());
                }

            }
        });

        binding.repeatPasswordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same toggle for the repeat field, so each field's visibility is set on its own.
                if (isChecked) {
                    binding.repeatPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    binding.repeatPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if (!TextUtils.isEmpty(binding.repeatPasswordEdit.getText().toString())){
                    binding.repeatPasswordEdit.setSelection(binding.repeatPasswordEdit.getText().toString().length());
                }
            }
        });

    }

    private void initActionBar() {
        // If either lookup comes back null the method returns before the title and back handler
        // are set.
        final View customTitle = binding.divider;
        if (customTitle == null) {
            return;
        }
        final TextView title = (TextView) customTitle.findViewById(R.id.tv_back);
        if (title == null) {
            return;
        }
        title.setText(R.string.nubia_third_login_set_new_password);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void dismissLoading() {
        LogUtils.error(TAG, "dismissLoading");
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    protected void goToLogin() {
        LogUtils.debug(TAG, "goTologin()");
        Intent intent = new Intent(this, LoginHomeActivity.class);
        // CLEAR_TASK with NEW_TASK clears the whole task, so back from the login screen does not
        // return into this flow.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_set_new_pass_word);
        viewModel = ViewModelFactory.getViewModel(this, SetNewPassWordViewModel.class);
        binding.setViewModel(viewModel);
        binding.setActivity(this);
        context = this;
        initActionBar();
        initPasswordToggle();
        Bundle extras = getIntent().getExtras();
        // Missing extras finish the screen before the fields are read and before the observers are
        // registered.
        if (extras == null){
            finish();
            return;
        }
        phoneNum = extras.getString("LOGIN_PHONE_NUM");
        loginActiveCode = extras.getString("LOGIN_ACTIVE_CODE");
        // getInt yields 0 when the key is absent, which matches no submit branch in onClick.
        passwordType = extras.getInt("SET_NEW_PASSWORD_TYPE");
        observeLoading();
        observeResult();
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        // Clicks that SystemUtils.isFastClick flags are dropped, so a quick double tap doesn't
        // send the request twice.
        if (SystemUtils.isFastClick()) {
            return;
        }
        // confirmButton only closes the screen; backButton is the one that submits, choosing the
        // request by passwordType.
        if (v == binding.confirmButton) {
            finish();
        } else if (v == binding.backButton) {
            if (passwordType == 1) {
                viewModel.createAccount(phoneNum, loginActiveCode);
            } else if (passwordType == 4) {
                viewModel.resetPassword(phoneNum, loginActiveCode);
            } else if (passwordType == 3) {
                // Type 3 sends only the verification code, without the phone number.
                viewModel.setUserPassword(loginActiveCode);
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-showing dialog so it isn't left attached to the destroyed activity.
        dismissLoading();
    }

}
