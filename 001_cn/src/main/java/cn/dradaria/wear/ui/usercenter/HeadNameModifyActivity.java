/*
 * Edits the user's nickname. The EditText is filled from the "name" intent extra, the text is
 * validated when save is clicked, and a valid name goes to a UserNameModifyPresenter. The
 * presenter answers through the LoginView callbacks: these show or dismiss a full-screen loading
 * dialog, toast a tip, or return a string as a "name" result with code 100 and finish. onCreate
 * fixes the call order: the self reference, the dialog, the presenter, the views, then the
 * prefill.
 */
package cn.dradaria.wear.ui.usercenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.presenter.PackageChangeView;
import cn.dradaria.wear.presenter.UserNameModifyPresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.EmojiCodec;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.viewinterface.LoginView;

public class HeadNameModifyActivity extends BaseFragmentActivity<PackageChangeView> implements
        View.OnClickListener, LoginView {
    private EditText nameEditText;

    private Dialog loadingDialog;
    /**
     * Self reference, set first in onCreate; createLoadingDialog uses it as the dialog's context,
     * so it must be assigned before that call.
     */
    private HeadNameModifyActivity activity;

    private void createLoadingDialog() {
        loadingDialog = new Dialog(activity, R.style.dialog_fullscreen);
        loadingDialog.setContentView(R.layout.loadding_dialog);
    }

    private void initPresenter() {
        presenter = new UserNameModifyPresenter(this);
        presenter.onAttach();
    }

    /**
     * Must run after initViews, because nameEditText is null until then. A null or empty extra
     * leaves the field as inflated; otherwise the cursor is placed after the prefilled text.
     */
    private void fillNameFromIntent() {
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        if (name != null && name.length() > 0) {
            nameEditText.setText(name);
            nameEditText.setSelection(nameEditText.getText().toString().length());
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_name_modify);
        setTitleRes(R.string.modify_name);

        findViewById(R.id.search_button).setVisibility(View.GONE);
        findViewById(R.id.bt_save).setOnClickListener(this);

        nameEditText = (EditText) findViewById(R.id.et_name);
        nameEditText.setSelection(nameEditText.getText().toString().length());
        nameEditText.requestFocus();

    }

    @Override
    public void showLoginForm() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * The string passed in becomes the "name" extra of a result with code 100. The soft keyboard
     * state is set to hidden before the activity finishes.
     */
    @Override
    public void showLoginError(String error) {
        Intent intent = new Intent();
        intent = intent.putExtra("name", error);

        setResult(100, intent);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        finish();
    }

    @Override
    public void showLoginSuccess() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showLoginTip(String tip) {
        ToastUtils.showToastText(tip, Toast.LENGTH_LONG);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.bt_save:
            // The checks run in order: network, then emptiness after trimming, then name format
            // and emoji. The first failure picks the toast message. Only a name that passes all
            // three reaches the presenter and returns without a toast. Example: "  " trims to
            // empty and shows input_name.
            int msgResId = 0;
            if (!CommonUtils.isNetworkAvailable(AppContext.getApplication())) {
                msgResId = R.string.load_no_net;
            } else {
                String nick = nameEditText.getText().toString().trim();
                if (TextUtils.isEmpty(nick)) {
                    msgResId = R.string.input_name;
                } else if (!EmojiCodec.isValidName(nick) || EmojiCodec.containsEmoji(nick)) {
                    msgResId = R.string.nick_format_error;
                } else {
                    presenter.onPackageChanged(nick);
                    return;
                }
            }

            ToastUtils.showToast(msgResId, Toast.LENGTH_LONG);
            break;

        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        createLoadingDialog();
        initPresenter();
        initViews();
        fillNameFromIntent();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-showing dialog before the window is torn down; a hidden dialog is left
        // as it is.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }
}
