/*
 * Shows one social account's binding state and lets the user bind or unbind it. initView reads an
 * AccountSocialData item and a non-empty binding password from the launching intent into
 * BindThirdPartyViewModel, then subscribes to the view model's LiveData. The loading state drives
 * a progress dialog, result events show toasts, a new access token opens LoginBindPhoneActivity,
 * and account-list changes and figure bitmaps refresh the screen. The bind button calls unBind or
 * startWxLogin depending on its current text. Back presses, the title tap and failed intent checks
 * all end in finishWithResult, so the caller receives the bindSuccess value under
 * BIND_ACCOUNT_STATUS_CHANGE_CODE.
 */
package cn.dradaria.fitapp.home.settings.bind;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.cloud.model.AccountSocialData;
import cn.dradaria.fitapp.cloud.model.AuthTokenData;
import cn.dradaria.fitapp.commonui.app.ProgressDialog;
import cn.dradaria.fitapp.databinding.BindThirdPartyActivityBinding;
import cn.dradaria.fitapp.home.settings.register.LoginBindPhoneActivity;
import cn.dradaria.fitapp.home.settings.viewmodel.BindThirdPartyViewModel;
import cn.dradaria.fitapp.utils.ToastUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.fitapp.utils.LogUtils;

public class BindThirdPartyActivity extends AppBaseActivity
        implements View.OnClickListener {

    private static final String TAG = "BindThirdPartyActivity";


    /**
     * Created by showLoading on first use and reused after that; it stays null until the first
     * loading event arrives.
     */
    private ProgressDialog loadingDialog;
    /**
     * Set to this activity in initView; the toasts in observeResult use it.
     */
    private Context context;


    private BindThirdPartyViewModel viewModel;
    private BindThirdPartyActivityBinding binding;

    @Override
    protected void initData(Bundle bundle) {

    }

    private void observeLoading() {
        // The observer is tied to this activity's lifecycle, so updates arrive only while it is
        // started. true shows the dialog and false hides it.
        viewModel.getLoadingState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                handleLoading(isLoading);
            }

            private void handleLoading(Boolean isLoading) {
                if (isLoading) {
                    showLoading(getString(R.string.nubia_loading_connect_to_the_server));
                } else {
                    dismissLoading();
                }
            }
        });
    }

    /**
     * Opens phone binding with the token posted by the view model. Request code 1000 is matched in
     * onActivityResult, which reloads the bind list when that screen returns with extras.
     */
    private void goToBindPhone(AuthTokenData authTokenData) {
        LogUtils.debug(TAG, "enter goToBindPhone()");
        Intent intent = new Intent(this, LoginBindPhoneActivity.class);
        intent.putExtra("social_type", 2);
        intent.putExtra("access_token",
                authTokenData.getAccess_token());
        // The unionid value travels under the key "openid".
        intent.putExtra("openid",
                authTokenData.getUnionid());
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The binding and view model must exist before loadBindAccountFromIntent and the observers below, which
        // read both.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_bind_third_party);
        viewModel = ViewModelFactory
                .getViewModel(this, BindThirdPartyViewModel.class);
        // Hands both the view model and the activity to the layout binding, so layout expressions
        // can reach either one.
        binding.setViewModel(viewModel);
        binding.setActivity(this);

        context = this;

        // loadBindAccountFromIntent may already finish the activity. The observers are still registered after it.
        loadBindAccountFromIntent();
        observeAccountListChanged();
        observeFigureBitmap();
        observeLoading();
        observeAccessToken();
        observeResult();

    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

    }


    /**
     * Sets the action bar back text to the bind title, formatted with the given account name.
     * Tapping that text leaves through finishWithResult, the same way the back key does. Nothing
     * happens if the action bar or its tv_back view is missing.
     */
    private void setBackTitle(String title) {
        if (binding.actionBar == null) {
            return;
        }

        TextView notiTextView = (TextView) binding.actionBar.findViewById(R.id.tv_back);

        if (notiTextView != null) {
            notiTextView.setText(getString(R.string.nubia_login_account_bind_title, title));
            notiTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult();
                }
            });
        }

    }


    /**
     * If the dialog is already showing, the method returns before setMessage, so the earlier
     * message stays on screen.
     */
    private void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this, R.style.Theme_Nubia_Dialog);
        }

        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    private void observeResult() {
        viewModel.getResultData().observe(this, new Observer<SparseArray<Object>>() {
            @Override
            public void onChanged(SparseArray<Object> event) {
                handleResult(event);
            }

            // Example: an event array {1: "Bound"} leaves evenType 1 and shows the toast "Bound".
            // An empty array leaves evenType -1, and the default branch does nothing. Type 1 with
            // non-String data is also ignored.
            private void handleResult(SparseArray<Object> event) {
                int evenType = -1;
                Object data = "";
                // the last entry of the event array decides the type
                for (int i = 0; i < event.size(); i++) {
                    evenType = event.keyAt(i);
                    data = event.get(evenType);
                }
                LogUtils.debug(TAG, " getThirdPartyEventLiveData type : " + evenType);
                switch (evenType) {
                case 1:
                    if (data instanceof String) {
                        ToastUtils.show(context, (String) data);
                    }
                    break;
                default:
                    break;
                }
            }
        });
    }

    private void observeAccountListChanged() {
        // Any emission, whatever its value, re-renders the bind status from viewModel.bindAccount.
        viewModel.getAccountListChanged().observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object event) {
                updateBindStatus();
            }
        });
    }

    private void observeAccessToken() {
        // Every token the view model posts opens the phone binding screen.
        viewModel.getAccessTokenData().observe(this, new Observer<AuthTokenData>() {
            @Override
            public void onChanged(AuthTokenData authTokenData) {
                handleToken(authTokenData);
            }

            private void handleToken(AuthTokenData authTokenData) {
                goToBindPhone(authTokenData);
            }
        });
    }

    private void observeFigureBitmap() {
        viewModel.getFigureBitmap().observe(this, new Observer<Bitmap>() {
            @Override
            public void onChanged(Bitmap bitmap) {
                handleBitmap(bitmap);
            }

            private void handleBitmap(Bitmap bitmap) {
                // Replaces the head icon with whatever bitmap the view model posts; a null bitmap
                // clears the icon.
                binding.headIcon.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Checks the launch extras in order: the serialized item must exist, the password must be
     * non-empty, and the cast item must be non-null. Any failure sets bindSuccess to false and
     * finishes through finishWithResult, so the caller gets RESULT_OK with false and does not
     * reload its list. On success, account type 1 or 2 sets the title (other types keep the
     * default), and the status is rendered.
     */
    private void loadBindAccountFromIntent() {
        LogUtils.debug(TAG, "enter initData()");
        Object object = getIntent().getSerializableExtra("ACCOUNTSOCIAL_ITEM_KEY");
        if (object == null) {
            LogUtils.debug(TAG, " initData() SerializableExtra is null");
            viewModel.bindSuccess.set(false);
            finishWithResult();
            return;
        }

        // The password is checked before the item is stored, so a missing password rejects the
        // launch even when the item is present.
        viewModel.code.set(getIntent().getStringExtra("OPEN_ACCOUNT_BINDING_PASSWORD"));
        if (TextUtils.isEmpty(viewModel.code.get())) {
            LogUtils.debug(TAG, " password is null");
            viewModel.bindSuccess.set(false);
            finishWithResult();
            return;
        }

        viewModel.bindAccount.set((AccountSocialData) object);
        if (viewModel.bindAccount.get() == null) {
            LogUtils.debug(TAG, " initData() accountSocialItem is null");
            viewModel.bindSuccess.set(false);
            finishWithResult();
            return;
        }


        if (viewModel.bindAccount.get().getAccount_type() == 1) {
            setBackTitle(getString(R.string.thirdparty_wb));


        } else if (viewModel.bindAccount.get().getAccount_type() == 2) {
            setBackTitle(getString(R.string.thirdparty_wx));
        }
           updateBindStatus();
    }

    /**
     * Renders the screen from viewModel.bindAccount. Account type 1 picks thirdparty_wb and
     * bind_to_weibo, type 2 picks thirdparty_wx and bind_to_weixin, and any other type leaves both
     * strings empty. Bind status 1 sets the action text to unbind_account and the label to binded.
     * Status 2 sets the bind action and unbinded. Other statuses leave the texts as they were.
     */
    private void updateBindStatus() {
        if (viewModel.bindAccount.get() == null) {
            return;
        }

        String accountName = "";
        String bindOpName = "";
        if (viewModel.bindAccount.get().getAccount_type() == 1) {
            accountName = getString(R.string.thirdparty_wb);
            bindOpName = getString(R.string.bind_to_weibo);
        } else if (viewModel.bindAccount.get().getAccount_type() == 2) {
            accountName = getString(R.string.thirdparty_wx);
            bindOpName = getString(R.string.bind_to_weixin);
        }

        if (1 == viewModel.bindAccount.get().getBind_status()) {
            // Both format arguments are the same account name.
            viewModel.unionId.set(getString(R.string.socail_unbinded_tip, accountName, accountName));
            String unbind = getString(R.string.unbind_account);
            viewModel.accessToken.set(unbind);

            binding.accountName.setText(R.string.binded);
        } else if (2 == viewModel.bindAccount.get().getBind_status()) {
            viewModel.accessToken.set(bindOpName);
            viewModel.unionId.set(getString(R.string.socail_bind_tip, accountName, accountName));

            binding.accountName.setText(R.string.unbinded);
        }

        // An empty figure clears the bitmap and shows the boy_select drawable; otherwise the view
        // model is asked to load the picture.
        if (TextUtils.isEmpty(viewModel.bindAccount.get().getFigure())) {
            binding.headIcon.setImageBitmap(null);
            binding.headIcon.setBackgroundResource(R.drawable.boy_select);
        } else {
            viewModel.loadFigureBitmap();
        }

        // This also runs after account-list changes, so it closes any dialog left over from a
        // reload.
        dismissLoading();

    }


    /**
     * Always reports RESULT_OK. The outcome is carried only by the boolean extra, which
     * ThirdBindListActivity uses to decide whether to reload its list.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("BIND_ACCOUNT_STATUS_CHANGE_CODE", viewModel.bindSuccess.get());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1000, the phone binding screen, is handled, and a return with no data or no
        // extras changes nothing. The OAuth code is only logged; the bind list is then fetched
        // again so the status can refresh.
        if (requestCode == 1000) {
            if (data == null) {
                return;
            }
            if (data.getExtras() == null) {
                return;
            }
            String oauthCode = data.getExtras().getString("LOGIN_ACCOUNT_OAUTH_CODE");
            LogUtils.debug(TAG, " onActivityResult() code  " + oauthCode);
            viewModel.getAccountBindList();
        }
    }

    /**
     * Does nothing when no dialog was created or it is already hidden, so updateBindStatus and
     * onDestroy can call it at any time.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Replaces the default finish so that a back press still returns the bindSuccess extra.
     */
    @Override
    public void onBackPressed() {
        LogUtils.debug(TAG, "enter onBackPressed()");
        finishWithResult();
    }


    /**
     * Chooses the action from the button's current text. If it equals the unbind_account string,
     * which updateBindStatus sets as the action text for bind status 1, unBind is called; any
     * other text calls startWxLogin.
     */
    @Override
    public void onClick(View v) {
        if (v == binding.bindButton) {
            String unbindOp = getString(R.string.unbind_account);
            if (unbindOp.equals(binding.bindButton.getText().toString())) {
                viewModel.unBind();
            } else {
                viewModel.startWxLogin();
            }
        }
    }

    /**
     * Dismisses the dialog so it does not outlive the activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();

    }
}
