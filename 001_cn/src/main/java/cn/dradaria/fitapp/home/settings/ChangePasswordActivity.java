package cn.dradaria.fitapp.home.settings;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.commonui.app.ProgressDialog;
import cn.dradaria.fitapp.databinding.ChangePasswordBinding;
import cn.dradaria.fitapp.home.settings.login.LoginHomeActivity;
import cn.dradaria.fitapp.home.settings.viewmodel.ChangePasswordViewModel;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ToastUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;

/**
 * Changes the account password from the old one. On success the view model signs out and the user
 * signs in again from the login entry.
 */
public class ChangePasswordActivity extends AppBaseActivity implements View.OnClickListener {
    private static final String TAG = "ChangePasswordActivity";

    private ChangePasswordBinding binding;
    private ChangePasswordViewModel viewModel;
    private ProgressDialog loadingDialog;

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_change_password);
        viewModel = ViewModelFactory.getViewModel(this, ChangePasswordViewModel.class);
        binding.setViewModel(viewModel);
        binding.setActivity(this);
        viewModel.getLoadingState().observe(this, loading -> {
            if (loading != null && loading) {
                showLoading();
            } else {
                dismissLoading();
            }
        });
        viewModel.getResultData().observe(this, this::handleResult);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        bindToggle(binding.oldPasswordTbtn, binding.oldPassword);
        bindToggle(binding.newPasswordTbtn, binding.newPassword);
        bindToggle(binding.reNewPasswordTbtn, binding.confirmPassword);
    }

    private void bindToggle(ToggleButton toggle, EditText edit) {
        toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            edit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
            edit.setSelection(edit.getText().length());
        });
    }

    private void handleResult(SparseArray<Object> result) {
        int type = result.size() > 0 ? result.keyAt(0) : -1;
        Object content = result.size() > 0 ? result.valueAt(0) : null;
        LogUtils.debug(TAG, "handleResult type : " + type);
        if (type == 1) {
            ToastUtils.showToast(this, R.string.nubia_login_enter_password);
        } else if (type == 2) {
            ToastUtils.showToast(this, R.string.set_pwd_hint);
        } else if (type == 3) {
            ToastUtils.showToast(this, R.string.nubia_login_input_password_tip);
        } else if (type == 4) {
            ToastUtils.showToast(this, R.string.nubia_login_inconsistent_password);
        } else if (type == 5) {
            dismissLoading();
            if (content instanceof String) {
                ToastUtils.showToast(this, (String) content);
            }
        } else if (type == 6) {
            ToastUtils.showToast(this, R.string.nubia_reset_login_password_tip);
            Intent intent = new Intent(this, LoginHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (SystemUtils.isFastClick()) {
            return;
        }
        if (v == binding.submitButton) {
            viewModel.submitChangePassword();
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
        dismissLoading();
    }
}
