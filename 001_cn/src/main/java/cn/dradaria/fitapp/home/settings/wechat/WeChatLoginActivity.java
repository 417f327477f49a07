/*
 * Hosts a WeChat account form backed by WeChatLoginViewModel through data binding. On start it
 * shows a loading dialog and asks the view model for the account; the reply string chooses between
 * the input form and the account manager layout. Logging in submits the form, and clearing the
 * account goes through a confirmation dialog. Each reply dismisses the loading dialog before
 * toasting, switching layout or finishing. Any socket state other than connected closes the
 * screen.
 */
package cn.dradaria.fitapp.home.settings.wechat;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.commonui.app.ProgressDialog;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.databinding.WeChatLoginBinding;
import cn.dradaria.fitapp.home.settings.viewmodel.WeChatLoginViewModel;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ThreadPoolUtil;
import cn.dradaria.fitapp.utils.ToastUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;

public class WeChatLoginActivity extends AppBaseActivity {

    private static final String TAG = "WeChatLoginActivity";

    private WeChatLoginBinding binding;
    private WeChatLoginViewModel viewModel;
    private Context context;
    private CommonAlertDialog alertDialog;
    /**
     * Set by the text watchers; updateLoginButton needs both true, plus the view model's
     * loginEnabled.
     */
    private boolean phoneFilled = false;
    private boolean passwordFilled = false;
    private ProgressDialog loadingDialog;

    public TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            phoneFilled = !(s == null || TextUtils.isEmpty(s.toString()));
            updateLoginButton();
        }
    };
    public TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            passwordFilled = !(s == null || TextUtils.isEmpty(s.toString()));
            updateLoginButton();
        }
    };

    /**
     * true shows the input form and hides the manager layout, false does the reverse, so exactly
     * one of the two is visible afterwards.
     */
    private void refreshView(boolean isShowInput) {
        LogUtils.debug(TAG, " refreshView isShowInput : " + isShowInput);
        if (isShowInput) {
            binding.wechatAccountInputLayout.setVisibility(View.VISIBLE);
            binding.wechatAccountManagerLayout.setVisibility(View.GONE);
        } else {
            binding.wechatAccountInputLayout.setVisibility(View.GONE);
            binding.wechatAccountManagerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog is created once and reused; if it is already showing, the new message is ignored,
     * so a login started while the connecting message is still up keeps that text.
     */
    private void showLoading(String message) {
        if (null == loadingDialog) {
            loadingDialog = new ProgressDialog(this, R.style.Theme_Nubia_Dialog);
        }
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    @Override
    protected void initData(Bundle parmasBundle) {

    }

    final void onLoginResult(SparseArray result) {
        LogUtils.debug(TAG, " getLoginViewEvent type : " + -1);
    }

    /**
     * All observers are registered before startAccountQuery starts the account query whose
     * reply comes back through getErrorMessage.
     */
    @Override
    protected void initView(Bundle parmasBundle) {
        binding = DataBindingUtil.setContentView(this, R.layout.wechat_login);
        viewModel = ViewModelFactory.getViewModel(this, WeChatLoginViewModel.class);
        binding.setViewModel(viewModel);
        binding.setActivity(this);
        context = this;
        initActionBar();
        observeLoginResult();
        observeLoginEvent();
        observeConnectState();
        observeLoginError();
        bindInputWatchers();
        startAccountQuery();
    }

    private void startAccountQuery() {
        showLoading(getResources().getString(R.string.connecting));
        // The loading dialog stays up until observeLoginError or observeLoginEvent dismisses it.
        viewModel.observeErrorMessage();


    }

    private void observeLoginEvent() {
        // null only closes dialogs; 1 asks for the account again, leaving the loading dialog up
        // until observeLoginError receives the reply; any other value toasts a broken connection.
        viewModel.getLoginEvent().observe(this, integer -> {
            if (integer == null) {
                dismissDialogs();
            } else if (integer == 1) {
                viewModel.observeErrorMessage();
            } else {
                ToastUtils.show(context, getResources().getString(R.string.connection_break));
                dismissDialogs();
            }
        });
    }

    @Override
    protected void initListener(Bundle parmasBundle) {
        // Each socket state change also sends a contacts request on the thread pool, whether
        // connected or not.
        SocketUtils.getStateLiveData().observe(this, state ->
        {
            ThreadPoolUtil.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            SyncManager.getInstance().sendContactsRequest();
                                        }
                                    }
            );
            // A non-null state is used as an ordinal of SocketState, so it must lie within
            // values(); null is read as STATE_NONE.
            SocketUtils.SocketState connectState = state != null
                    ? SocketUtils.SocketState.values()[state]
                    : SocketUtils.SocketState.STATE_NONE;
            runOnUiThread(() -> {
                LogUtils.debug(TAG,
                        "initData socketutils connectstatus : "
                                + connectState);
                // Anything but STATE_CONNECTED, STATE_NONE included, closes both dialogs and
                // finishes the screen.
                if (connectState != SocketUtils.SocketState.STATE_CONNECTED) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    dismissDialogs();
                    finish();
                }
            });
        });
    }

    public void onClick(View v) {
        // isFastClick filters repeated taps before any dialog is shown or request sent.
        if (SystemUtils
                .isFastClick()) {
            return;
        }
        if (v == binding.loginButton) {
            hideKeyboard();
            showLoading(getString(R.string.wear_watch_account_in_transit));
            // Result codes from the view model's field checks arrive through the result event
            // observed in observeLoginResult.
            viewModel.submit();
        } else if (v == binding.logoutButton) {
                showClearAccountDialog();
        }
    }

    private void observeLoginError() {
        // Dialogs close first for every reply. The account-get-error string toasts and finishes;
        // the no-account string shows the input form; any other value, null included, becomes
        // loginErrorText and the manager layout is shown.
        viewModel.getErrorMessage().observe(this, s -> {
            boolean showNoAccount = false;
            dismissDialogs();
            if ("nubia_account_get_error".equals(s)) {
                ToastUtils.show(WeChatLoginActivity.this,
                        getResources().getString(R.string.connection_break));
                finish();
                return;
            } else if ("nubia_account_get_error".equals(s)) {
                ToastUtils.show(WeChatLoginActivity.this,
                        getResources().getString(R.string.connection_break));
                finish();
                return;
            } else if ("nubia_not_has_account".equals(s)) {
                showNoAccount = true;
            } else {
                viewModel.loginErrorText.set(s);
            }
            refreshView(showNoAccount);
        });
    }

    private void observeConnectState() {
        // Dialogs close even for null; 1 finishes the screen, and other values toast a broken
        // connection and keep it open.
        viewModel.getConnectState().observe(this, integer -> {
            dismissDialogs();
            if (integer == null) {
                return;
            }
            if (integer == 1) {
                finish();
            } else {
                ToastUtils.show(context, getResources().getString(R.string.connection_break));
            }
        });
    }

    private void bindInputWatchers() {
        // The button starts disabled and dimmed until both watchers report text.
        binding.loginButton.setEnabled(false);
        binding.loginButton.setTextColor(context.getColor(R.color.color_white_30));
        binding.passwordInput.addTextChangedListener(phoneWatcher);
        binding.phoneNumInput.addTextChangedListener(passwordWatcher);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(binding.loginButton.getWindowToken(), 0);
    }

    private void observeLoginResult() {
        // Result codes from submit's checks arrive at onLoginResult.
        viewModel.getResultLiveData().observe(this, this::onLoginResult);
    }

    private void initActionBar() {
        View actionBar = binding.actionBar;
        if (actionBar == null) {
            return;
        }
        TextView tvBack = actionBar.findViewById(R.id.tv_back);

        if (tvBack == null) {
            return;
        }
        tvBack.setText(R.string.wechat_login_management_actionbar_title);
        tvBack.setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps no dialog attached to a destroyed activity.
        dismissDialogs();
    }

    private void dismissDialogs() {
        // Null-safe, and only showing dialogs are dismissed, so it can be called any number of
        // times.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    private void updateLoginButton() {
        // For example, text in both fields with loginEnabled true enables the button in full
        // white; clearing either field returns it to the dimmed state.
        if (phoneFilled && viewModel.loginEnabled.get() && passwordFilled) {
            binding.loginButton.setEnabled(true);
            binding.loginButton.setTextColor(context.getColor(R.color.color_white));
        } else {
            binding.loginButton.setEnabled(false);
            binding.loginButton.setTextColor(context.getColor(R.color.color_white_30));
        }
    }

    private void showClearAccountDialog() {
        CommonAlertDialog.Builder builder =
                new CommonAlertDialog.Builder(WeChatLoginActivity.this,
                        R.style.Theme_Nubia_Dialog);
        builder.cancelable(true);

        builder.title(getString(R.string.wear_watch_account_clean_tip));

        View myDialog = LayoutInflater.from(WeChatLoginActivity.this).inflate(R.layout.content_dialog_item, null);
        TextView txtContent = myDialog.findViewById(R.id.tv_content);
        LinearLayout contentLayout = (LinearLayout) myDialog.findViewById(R.id.content_layout);
        txtContent.setText(R.string.wear_watch_account_do_clear);
        builder.customView(myDialog);

        // Confirming shows the deleting message, starts the clear through observeConnectState,
        // whose reply closes the loading dialog, and dismisses this dialog.
        contentLayout.setOnClickListener(v -> {
            showLoading(getString(R.string.wear_watch_account_in_delete));
            viewModel.observeConnectState();
            alertDialog.dismiss();

        });
        builder.singleButton(getString(R.string.cancel),
                R.color.color_white_100,
                () -> alertDialog.dismiss());
        alertDialog = builder.create();
        // Touching outside does not close it; the user picks the content row or cancel.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }
}
