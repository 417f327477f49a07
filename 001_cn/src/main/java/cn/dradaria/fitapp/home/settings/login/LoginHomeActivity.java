package cn.dradaria.fitapp.home.settings.login;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.model.AuthTokenData;
import cn.dradaria.fitapp.commonui.app.ProgressDialog;
import cn.dradaria.fitapp.databinding.LoginHomeBinding;
import cn.dradaria.fitapp.guide.GuideActivity;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.home.settings.register.LoginBindPhoneActivity;
import cn.dradaria.fitapp.home.settings.register.LoginRegisterActivity;
import cn.dradaria.fitapp.home.settings.viewmodel.LoginHomeViewModel;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;

/**
 * The sign-in entry that a signed-out user reaches from the splash: phone sign-in, register, and
 * sign-in with the messaging app when it is installed. The sign-in and register screens answer
 * RESULT_OK with LOGIN_ACCOUNT_OAUTH_CODE once the user is signed in.
 */
public class LoginHomeActivity extends AppBaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginHomeActivity";
    private static final int REQUEST_LOGIN = 1000;

    private LoginHomeBinding binding;
    private LoginHomeViewModel viewModel;
    private ProgressDialog loadingDialog;

    /**
     * Goes on as the splash does for a signed-in user: home once a watch was paired, else the
     * pairing guide.
     */
    private static void startNextScreen(Activity activity) {
        boolean bonded = PreferenceUtils.getBoolean("nubia_guide_bonded", false);
        activity.startActivity(new Intent(activity, bonded ? HomeActivity.class : GuideActivity.class));
        activity.finish();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login_home);
        viewModel = ViewModelFactory.getViewModel(this, LoginHomeViewModel.class);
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

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.refreshWxInstalled();
    }

    private void handleResult(SparseArray<Object> result) {
        int type = result.size() > 0 ? result.keyAt(0) : -1;
        LogUtils.debug(TAG, "handleResult type : " + type);
        if (type == 1) {
            dismissLoading();
            startNextScreen(this);
        } else if (type == 2) {
            // A new social account is bound to a phone number first.
            dismissLoading();
            AuthTokenData data = (AuthTokenData) result.valueAt(0);
            Intent intent = new Intent(this, LoginBindPhoneActivity.class);
            intent.putExtra("social_type", 2);
            intent.putExtra("access_token", data.getAccess_token());
            // The unionid goes under "openid", as BindThirdPartyActivity sends it.
            intent.putExtra("openid", data.getUnionid());
            startActivityForResult(intent, REQUEST_LOGIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && UserCenterMgr.isLogin()) {
            startNextScreen(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (SystemUtils.isFastClick()) {
            return;
        }
        if (v == binding.firstButton || v == binding.firstImage) {
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
        } else if (v == binding.secondButton) {
            startActivityForResult(new Intent(this, LoginRegisterActivity.class), REQUEST_LOGIN);
        } else if (v == binding.secondImage) {
            viewModel.startWeChatLogin();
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
