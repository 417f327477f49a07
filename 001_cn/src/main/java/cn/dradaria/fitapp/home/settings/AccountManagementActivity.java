/*
 * Shows the signed-in user's account profile as a list of setting rows and lets the user edit it,
 * sign out, bind third-party accounts, change the password or cancel the account. Setup builds the
 * views and subscribes to four LiveData streams of the view model (state, loading, result, retry).
 * Only then does it ask the view model to check the password state and fetch the account. Result
 * code 4 makes refreshSettingItems rebuild ten SampleRecord rows from viewModel.accountInfo and
 * preferences, and a row click is dispatched by the record's status number to a picker or a
 * password dialog. Choices from the pickers go back through the view model's cloud setters.
 * Actions that need a password first read viewModel.emptyPasswordAccount and divert to the SMS
 * code flow when it is set.
 */
package cn.dradaria.fitapp.home.settings;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.commonui.app.ProgressDialog;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.commonui.widget.DatePickerDialog;
import cn.dradaria.fitapp.commonui.widget.DatePickerView;
import cn.dradaria.fitapp.commonui.widget.NumberPickerDialog;
import cn.dradaria.fitapp.commonui.widget.NumberPickerView;
import cn.dradaria.fitapp.databinding.AccountSettingsBinding;
import cn.dradaria.fitapp.home.data.SampleRecord;
import cn.dradaria.fitapp.home.settings.bind.ThirdBindListActivity;
import cn.dradaria.fitapp.home.settings.login.LoginHomeActivity;
import cn.dradaria.fitapp.home.settings.login.SMSCodeReviewActivity;
import cn.dradaria.fitapp.home.settings.viewmodel.AccountManagementViewModel;
import cn.dradaria.fitapp.home.webview.WebViewActivity;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.NetworkUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ToastUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves both as the sign-out button's click listener and as the adapter's row click listener. All
 * account data it shows lives in the view model.
 */
public class AccountManagementActivity extends AppBaseActivity implements View.OnClickListener, AccountSettingAdapter.ItemClickListener{

    private final static String TAG = "AccountManagementActivity";
    private AccountSettingAdapter settingAdapter;
    private AccountSettingsBinding binding;
    private AccountManagementViewModel viewModel;
    private ProgressDialog loadingDialog;
    /**
     * The activity itself, set in initView. Dialogs, toasts and intents use it as their context.
     */
    private Context context;
    /**
     * Hold the value a number picker opened with, so its listener can resend that value when the
     * picker reports 0.
     */
    private String heightValue, weightValue;
    /**
     * Kept in fields so the radio listeners, built before create(), can retitle and dismiss the
     * dialog. A fresh dialog is built on every open.
     */
    private CommonAlertDialog genderDialog = null;
    private CommonAlertDialog wearHandDialog = null;
    /**
     * Row records are created on the first refresh and then reused and updated in place. Each
     * row's status number is what onItemClick dispatches on.
     */
    private SampleRecord userIdItem,birthdayItem,genderItem,wearHandItem,heightItem,weightItem;
    private SampleRecord bindAccountItem,changePasswordItem,dividerItem,cancelAccountItem;
    /**
     * Handed to the adapter. It is cleared and refilled in a fixed order on each refresh and set
     * to null in onDestroy.
     */
    private List<SampleRecord> settingItems = new ArrayList<SampleRecord>();
    /**
     * Loaded in refreshSettingItems from preferences and used for the titles of the logout and
     * binding dialogs.
     */
    private String accountPhone;
    private CommonAlertDialog emptyPasswordDialog;
    private CommonAlertDialog notConnectedDialog;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        //设置相关View init
        binding = DataBindingUtil.setContentView(this, R.layout.home_settings_account_management);
        // The binding and view model must exist before the observers and the private initView
        // below, since those use both.
        viewModel = ViewModelFactory.getViewModel(this, AccountManagementViewModel.class);
        // Lets the layout's binding expressions reach this activity.
        binding.setActivity(this);
        this.context = this;
        //loading 时
        observeLoadingState();
        observeLoading();
        observeResult();
        observeRetry();
        //标题栏初始化
        initTitleBar();
        //数据源初始化
        initView();


    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

    }

    /**
     * The type goes to the SMS screen as an extra. The empty-password prompt passes 3 and both
     * "forgot password" links pass 4.
     */
    private void gotoSMSCodeReview(int type){
        LogUtils.debug(TAG, "enter gotoSMSCodeReview()");
        Intent intent = new Intent(AccountManagementActivity.this, SMSCodeReviewActivity.class);
        intent.putExtra("SET_NEW_PASSWORD_TYPE", type);
        startActivity(intent);
    }

    /**
     * Clears any loading dialog before leaving and forwards the password the view model returned
     * under the binding screen's extra key.
     */
    private void gotoThirdBindList(String pwd) {
        dismissLoading();
        Intent intent = new Intent(context, ThirdBindListActivity.class);
        intent.putExtra("OPEN_ACCOUNT_BINDING_PASSWORD", pwd);
        startActivity(intent);
    }
    /**
     * show progress dialog
     *
     * @param message message of progress dialog
     */
    private void showLoading(String message) {
        // The dialog is built lazily once and then reused for every later loading state.
        if (null == loadingDialog) {
            loadingDialog = new ProgressDialog(context, R.style.Theme_Nubia_Dialog);
        }
        // While it is already showing, a new request does not change its message, so the first
        // message stays until it is dismissed.
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    private void observeLoading() {
        // Any posted value, whatever it is, only dismisses the loading dialog.
        viewModel.getLoadingData().observe(this, isEnable -> dismissLoading());
    }

    private void observeResult() {
        viewModel.getResultData().observe(this, new Observer<SparseArray<Object>>() {
            @Override
            public void onChanged(@Nullable SparseArray<Object> objectSparseArray) {
                // These defaults match no branch, so an empty array is logged and otherwise
                // ignored.
                int type = -1;
                Object result = "";
                // Only the last entry survives the loop. For example {2:"pw", 3:"msg"} leaves type
                // 3 and result "msg", so a toast shows and the binding screen does not open.
                for (int i = 0; i < objectSparseArray.size(); i++) {
                    type = objectSparseArray.keyAt(i);
                    result = objectSparseArray.get(type);
                }
                LogUtils.debug(TAG, " getAccountEventLiveData type : " + type);
                // Codes: 1 returns to login, 2 opens third-party binding with a String password, 3
                // toasts a String message, 4 rebuilds the rows. Any other code does nothing.
                if (type == 1) {
                    returnToLogin();
                } else if (type == 2) {
                    if (result instanceof String) {
                        gotoThirdBindList((String) result);
                    }
                } else if (type == 3) {
                    if (result instanceof String) {
                        ToastUtils.show(context, (String) result);
                    }
                } else if(type == 4){
                    refreshSettingItems();
                }
            }
        });
    }
    private void observeRetry(){
        viewModel.getRetryData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable final Integer integer) {
                // The posted value is ignored. Every emission shows the not-connected notice.
                showNotConnectedDialog();

            }
        });
    }
    private void showNotConnectedDialog() {
        // Built once and cached. The button handler dismisses it and nulls the field, so the next
        // emission builds a new one.
        if (notConnectedDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this,
                    R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.sync_manager_show_notbluttoothconnected));
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                if (notConnectedDialog != null) {
                    notConnectedDialog.dismiss();
                    notConnectedDialog = null;
                }
            });
            notConnectedDialog = builder.create();
            notConnectedDialog.setGravity(Gravity.CENTER);
            notConnectedDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            notConnectedDialog.setCanceledOnTouchOutside(false);
        }
        // Keeps repeated retry emissions from stacking the same dialog twice.
        if (!notConnectedDialog.isShowing()) {
            notConnectedDialog.show();
        }
    }

    private void observeLoadingState() {
        viewModel.getStateData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                LogUtils.debug(TAG, " getIsShowDiloag integer : " + integer);
                // A null state closes the loading dialog, and codes 1, 2 and 3 open it with their
                // own message. Any other code leaves the dialog as it is.
                if (integer == null) {
                    dismissLoading();
                } else {
                    switch (integer.intValue()) {
                        case 1:
                            showLoading(AccountManagementActivity.this.getString(R.string.nubia_loading_please_wait));
                            return;
                        case 2:
                            // Fills the tip template's placeholder with the "modify" word to form
                            // the message.
                            showLoading(String.format(AccountManagementActivity.this.getString(R.string.nubia_loading_tip_message), new Object[]{
                                    AccountManagementActivity.this.getString(R.string.nubia_loading_modify)}));
                            return;
                        case 3:
                            showLoading(AccountManagementActivity.this.getString(R.string.nubia_loading_connect_to_the_server));
                            return;
                        default:
                            return;
                    }
                }

            }
        });
    }

    private void initView() {
        settingAdapter = new AccountSettingAdapter(this);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        binding.recyclerView.setAdapter(settingAdapter);
        settingAdapter.setItemClickListener(this);
        binding.signOutButton.setVisibility(View.VISIBLE);
        // The list stays empty until the viewModel posts result code 4. The empty-password flag
        // read by onClick and onItemClick is filled by the first call here. The local copy is read
        // only when the cloud fails, so that it never replaces the cloud's profile.
        viewModel.checkEmptyPassword();
        viewModel.getAccountFromCloud();
    }

    @Override
    public void onClick(View view) {
        // Accounts flagged as having no password get the set-password prompt instead of the logout
        // dialog, which asks for the current password.
        if (view == binding.signOutButton) {
            if (viewModel.emptyPasswordAccount) {
                showEmptyPasswordDialog();
            }else {
                logout();
            }
        }
    }

    /**
     * Builds a password-confirm dialog whose OK button validates the input and asks the view model
     * to run account action 1. The dialog itself only collects and checks the password.
     */
    private void logout(){
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(context, R.style.Theme_Nubia_Dialog);
        builder.cancelable(true);
        String title = "";
        // With no stored phone, or a value that is not a phone number, the title is the plain
        // logout text. Otherwise it shows the masked phone inside full-width parentheses.
        if (TextUtils.isEmpty(accountPhone) || !SystemUtils.isPhoneNumber(accountPhone)) {
            title = this.getString(R.string.settings_logout);
        } else {
            String outPhone = SystemUtils.maskPhoneNumber(accountPhone);
            title = "（" + getString(R.string.nubia_login_phone_num) + "：" + outPhone + "）";
        }
        builder.title(title);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.logout_input_password_dialog_item, null);
        final EditText passwordEdit = (EditText) view.findViewById(R.id.logout_input_password_edt);
        // Posting defers the keyboard toggle until the edit field has been attached, so the soft
        // keyboard appears with the dialog.
        passwordEdit.post(new Runnable() {
            public void run() {
                ((InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, 2);
            }
        });
        builder.customView(view);
        TextView forgetPasswordView = (TextView) view.findViewById(R.id.logout_forget_password);
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gotoSMSCodeReview(4);
            }
        });
        builder.negativeButton(getString(R.string.cancel), R.color.color_white, new CommonAlertDialog.ButtonClickListener() {
            public void onClick() {
            }
        });
        builder.positiveButton(getString(R.string.ok), R.color.color_white, new CommonAlertDialog.ButtonClickListener() {
            public void onClick() {
                // The empty and validity checks run on the raw text, and the trimmed text is what
                // gets sent.
                String pwd = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.show(context, R.string.nubia_login_enter_password);
                    return;
                } else if (SystemUtils.isValidPassword(pwd)) {
                    // Action 1 is logout. showEditAccountCheck uses action 2 for the binding
                    // check.
                    viewModel.handleAccountAction(pwd.trim(), 1);
                    return;
                } else {
                    ToastUtils.show(context, R.string.nubia_login_input_password_tip);
                    return;
                }
            }
        });
        CommonAlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void initTitleBar() {
        View actionBar = binding.actionbar;
        if (actionBar != null) {
            // The back text view doubles as the screen title and as the back control that finishes
            // the activity.
            TextView title = actionBar.findViewById(R.id.tv_back);
            if (title != null) {
                title.setText(R.string.settings_account_management);
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AccountManagementActivity.this.finish();
                    }
                });
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog and any cached dialog still showing, so none outlives the
        // activity window.
        dismissLoading();
        if(genderDialog != null && genderDialog.isShowing())
            genderDialog.dismiss();
        if(emptyPasswordDialog != null && emptyPasswordDialog.isShowing()){
            emptyPasswordDialog.dismiss();
        }
        if(notConnectedDialog != null && notConnectedDialog.isShowing()){
            notConnectedDialog.dismiss();
        }
        if(settingItems != null){
            settingItems.clear();
            settingItems = null;
        }
    }

    /**
     * CLEAR_TASK with NEW_TASK makes the login screen the only activity in a new task. The
     * background service is then stopped.
     */
    private void returnToLogin() {
        LogUtils.error(TAG, "clearAccountInfo()");
        dismissLoading();
        Intent intent = new Intent(this, LoginHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopService(new Intent(this, FitAppService.class));
    }

    /**
     * Opens the account cancellation page in the in-app web view, with a localized title passed
     * under the web view's extra keys.
     */
    private void gotoCancelAccount(){
        Intent intent = new Intent(this, WebViewActivity.class);
        String url = "https://sdk-account.server.example/appeal/next_step.do?step=cancelAccount01";
        intent.putExtra("WEBVIEW_URL", url);
        String title = getString(R.string.settings_account_cancel);
        intent.putExtra("WEBVIEW_TITLE",title);
        startActivity(intent);
    }

    /**
     * Gender 1 is titled male and any other value female. The radio buttons are pre-checked only
     * for 1 or 2, so any other value leaves both unchecked.
     */
    private void showGenderDialog() {
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(context, R.style.Theme_Nubia_Dialog);
        builder.cancelable(true);
        int gender = viewModel.accountInfo.get().getGender();
        String generStr = gender == 1 ? getString(R.string.nubia_wear_user_male) : getString(R.string.nubia_wear_user_female);
        String title = getResources().getString(R.string.nubia_wear_user_my_gender, generStr);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.set_gender_item, null);
        final RadioButton radioButtonMale = (RadioButton) v.findViewById(R.id.set_radiogroup_one_id);
        radioButtonMale.setText(getString(R.string.nubia_wear_user_male));
        final RadioButton radioButtonfemale = (RadioButton) v.findViewById(R.id.set_radiogroup_two_id);
        radioButtonfemale.setText(getString(R.string.nubia_wear_user_female));
        if (gender == 1) {
            radioButtonMale.setChecked(true);
            radioButtonfemale.setChecked(false);
        } else if (gender == 2) {
            radioButtonMale.setChecked(false);
            radioButtonfemale.setChecked(true);
        }
        builder.titleWithColorAndSize(title, R.color.color_white_50, 12);
        builder.customView(v);
        builder.singleButton(getString(R.string.cancel), R.color.color_white, new CommonAlertDialog.ButtonClickListener() {
            @Override
            public void onClick() {

            }
        });
        // The listeners are attached after the pre-check, so pre-checking does not upload
        // anything. Only a user tap sends the choice.
        radioButtonMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    viewModel.setGenderToCloud(1);
                    String generStr = AccountManagementActivity.this.getString(R.string.nubia_wear_user_male);
                    genderDialog.setTitleText(getResources().getString(R.string.nubia_wear_user_my_gender, generStr));
                }
                // The dialog closes on any check change, not only on a new selection.
                genderDialog.dismiss();
            }
        });
        radioButtonfemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    viewModel.setGenderToCloud(2);
                    String generStr = AccountManagementActivity.this.getString(R.string.nubia_wear_user_female);
                    genderDialog.setTitleText(getResources().getString(R.string.nubia_wear_user_my_gender, generStr));
                }
                genderDialog.dismiss();
            }
        });
        genderDialog = builder.create();
        genderDialog.show();
    }

    /**
     * Reuses the gender layout. Radio one means left wrist, sent as 1, and radio two means right
     * wrist, sent as 2. The male and female variable names stay from that layout.
     */
    private void showWearHandDialog() {
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(context, R.style.Theme_Nubia_Dialog);
        builder.cancelable(true);
        int hand = viewModel.accountInfo.get().getWear_hand();
        String generStr = hand == 1 ? getString(R.string.left_wrist) : getString(R.string.right_wrist);
        String title = getResources().getString(R.string.nubia_account_setting_wear_hand_dialog_title, generStr);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.set_gender_item, null);
        final RadioButton radioButtonMale = (RadioButton) v.findViewById(R.id.set_radiogroup_one_id);
        radioButtonMale.setText(getString(R.string.left_wrist));
        final RadioButton radioButtonfemale = (RadioButton) v.findViewById(R.id.set_radiogroup_two_id);
        radioButtonfemale.setText(getString(R.string.right_wrist));
        if (hand == 1) {
            radioButtonMale.setChecked(true);
            radioButtonfemale.setChecked(false);
        } else if (hand == 2) {
            radioButtonMale.setChecked(false);
            radioButtonfemale.setChecked(true);
        }
        builder.titleWithColorAndSize(title, R.color.color_white_50, 12);
        builder.customView(v);
        builder.singleButton(getString(R.string.cancel), R.color.color_white, new CommonAlertDialog.ButtonClickListener() {
            @Override
            public void onClick() {

            }
        });
        radioButtonMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only a newly checked button uploads its value. Either way the dialog then
                // closes.
                if (b) {
                    viewModel.setWearHandToCloud(1);
                    String hand = AccountManagementActivity.this.getString(R.string.left_wrist);
                    wearHandDialog.setTitleText(getResources().getString(R.string.nubia_account_setting_wear_hand_dialog_title, hand));
                }
                wearHandDialog.dismiss();
            }
        });
        radioButtonfemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    viewModel.setWearHandToCloud(2);
                    String hand = AccountManagementActivity.this.getString(R.string.right_wrist);
                    wearHandDialog.setTitleText(getResources().getString(R.string.nubia_account_setting_wear_hand_dialog_title, hand));
                }
                wearHandDialog.dismiss();
            }
        });
        wearHandDialog = builder.create();
        wearHandDialog.show();
    }

    /**
     * Picks the picker's starting date. With no stored birthday it starts at 1990, month 0, day 1.
     * On a parse failure it falls back to today's year, month and day from the untouched calendar.
     */
    @SuppressLint("WrongConstant")
    private void showBirthdayDialog() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (!TextUtils.isEmpty(viewModel.accountInfo.get().getBirthday())) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = sdf.parse(viewModel.accountInfo.get().getBirthday());
                calendar.setTime(date);
                year = calendar.get(Calendar.YEAR);
                // Calendar months are zero-based here. For example "1995-07-20" gives year 1995,
                // month 6, day 20.
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (final ParseException e) {
                LogUtils.debug(TAG, "ParseException e : " + e.getMessage());
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            }

        } else {
            year = 1990;
            month = 0;
            day = 1;
        }
        final DatePickerDialog dialog = new DatePickerDialog(context, R.style.Theme_Nubia_Dialog, new DatePickerDialog.DateSelectListener() {
            @Override
            public void onDateSelected(DatePickerView datePicker, int year, int month, int day) {
                // The date is sent as plain concatenation without zero padding. For example picker
                // values 1995, 7, 3 give "1995-7-3".
                String selectDate = year + "-" + month + "-" + day;
                viewModel.setBirthdayToCloud(selectDate);

            }
        }, year, month, day);

        // OK makes the dialog report its current selection to the listener above. Cancel only
        // closes it.
        dialog.setPositiveButton(getString(R.string.ok), R.color.color_white, new CommonAlertDialog.ButtonClickListener() {
            @Override
            public void onClick() {
                dialog.notifyDateSelected();
            }
        });
        dialog.setNegativeButton(getString(R.string.cancel), R.color.color_white, new CommonAlertDialog.ButtonClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * An empty stored height starts the picker at 175. The picker spans 30 to 300 in cm units.
     */
    private void showHeightDialog() {
        heightValue = viewModel.accountInfo.get().getHeight();
        if (TextUtils.isEmpty(heightValue)) {
            heightValue = "175";
        }
        final NumberPickerDialog dialog = new NumberPickerDialog(context, R.style.Theme_Nubia_Dialog, new NumberPickerDialog.NumberSelectListener() {
            @Override
            public void onNumberSelected(NumberPickerView picker, int number) {
                // A picker result of 0 is treated as no selection, so the value the picker opened
                // with is sent instead. For example stored "180" and 0 sends 180.
                if (number == 0) {
                    viewModel.setHeightToCloud(Integer.valueOf(heightValue).intValue());
                } else {
                    viewModel.setHeightToCloud(number);
                }
            }
        }, 30, 300, Integer.valueOf(heightValue), R.string.cm, R.string.nubia_wear_user_my_height);

        dialog.setPositiveButton(getString(R.string.ok), R.color.color_white, new CommonAlertDialog.ButtonClickListener() {
            @Override
            public void onClick() {
                dialog.notifyNumberSelected();
            }
        });
        dialog.setNegativeButton(getString(R.string.cancel), R.color.color_white, new CommonAlertDialog.ButtonClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * An empty stored weight starts the picker at 70. The range is 3 to 300 in kilogram units, and
     * a result of 0 resends the starting value as for height.
     */
    private void showWeightDialog() {
        weightValue = viewModel.accountInfo.get().getWeight();
        if (TextUtils.isEmpty(weightValue)) {
            weightValue = "70";
        }
        final NumberPickerDialog dialog = new NumberPickerDialog(context, R.style.Theme_Nubia_Dialog, new NumberPickerDialog.NumberSelectListener() {
            @Override
            public void onNumberSelected(NumberPickerView picker, int number) {
                if (number == 0) {
                    viewModel.setWeightToCloud(Integer.valueOf(weightValue).intValue());
                } else {
                    viewModel.setWeightToCloud(number);
                }
            }
        }, 3, 300, Integer.valueOf(weightValue), R.string.kilograms, R.string.nubia_wear_user_my_weight);

        dialog.setPositiveButton(getString(R.string.ok), R.color.color_white, new CommonAlertDialog.ButtonClickListener() {
            @Override
            public void onClick() {
                dialog.notifyNumberSelected();
            }
        });
        dialog.setNegativeButton(getString(R.string.cancel), R.color.color_white, new CommonAlertDialog.ButtonClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    private void gotoChangePassword(){
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        startActivity(intent);
    }

    /**
     * Does nothing when no loading dialog exists yet or when it is hidden, so every result path
     * can call it without checks.
     */
    private void dismissLoading() {
        LogUtils.error(TAG, "dismissLoading");
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The dialog's own button closes it and opens the SMS flow with type 3. Cancel only closes the
     * dialog.
     */
    private void showEmptyPasswordDialog(){
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(context, R.style.Theme_Nubia_Dialog);
        builder.cancelable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.empty_password_dialog, null);
        builder.customView(v);
        Button btn = v.findViewById(R.id.empty_password_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is set only after create(), so the click checks it before dismissing.
                if(emptyPasswordDialog != null){
                    emptyPasswordDialog.dismiss();
                }
                gotoSMSCodeReview(3);
            }
        });
        builder.singleButton(getString(R.string.cancel), R.color.color_white, new CommonAlertDialog.ButtonClickListener() {
            public void onClick() {
            }
        });
        emptyPasswordDialog = builder.create();
        emptyPasswordDialog.setCanceledOnTouchOutside(false);
        emptyPasswordDialog.show();
    }

    /**
     * Password confirm for the binding row. A valid password goes to the view model as action 2.
     * Result code 2 in observeResult then opens the binding list with a String result.
     */
    private void showEditAccountCheck(){
        LogUtils.debug(TAG, " editAccountCheck ");
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(context, R.style.Theme_Nubia_Dialog);
        builder.cancelable(true);
        // The binding row only exists after refreshSettingItems has run, and that method has
        // already loaded accountPhone by the time this dialog can open.
        String title = getString(R.string.nubia_third_bind_input_password_tip, SystemUtils.maskPhoneNumber(accountPhone));
        builder.title(title);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.logout_input_password_dialog_item, null);
        final EditText passwordEdit = (EditText) v.findViewById(R.id.logout_input_password_edt);
        builder.customView(v);
        TextView forgetPasswordView = (TextView) v.findViewById(R.id.logout_forget_password);
        passwordEdit.post(new Runnable() {
            public void run() {
                ((InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, 2);
            }
        });
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gotoSMSCodeReview(4);
            }
        });
        builder.negativeButton(getString(R.string.cancel), R.color.color_white, new CommonAlertDialog.ButtonClickListener() {
            public void onClick() {
            }
        });
        builder.positiveButton(getString(R.string.ok), R.color.color_white, new CommonAlertDialog.ButtonClickListener() {
            public void onClick() {
                String pwd = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.show(context, R.string.nubia_login_enter_password);
                    return;
                }
                // Unlike logout, an invalid password here only shows a toast, and the input stays
                // for another try.
                if (SystemUtils.isValidPassword(pwd)) {
                    viewModel.handleAccountAction(pwd.trim(), 2);
                }else{
                    ToastUtils.show(context, R.string.nubia_login_input_password_tip);
                }
            }
        });
        CommonAlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Rebuilds all rows from the current account info. On each record, value is 2 on the ID row, 1
     * on the other rows and -1 on the divider. status is the click number that onItemClick checks,
     * dateTime holds the label and deviceId the shown value.
     */
    public void refreshSettingItems() {
        try{
            if(userIdItem == null){
                userIdItem = new SampleRecord();
            }
            String userId = PreferenceUtils.getString("USER_ID_KEY");
            // The phone is stored under a key built from the user ID plus a suffix. For example
            // user "123" reads "123USER_ACCOUNT_NUM".
            accountPhone = PreferenceUtils.getString(userId + "USER_ACCOUNT_NUM");
            //第一项记录用户 id，type=2
            userIdItem.setDeviceId(userId);
            userIdItem.setValue(2);
            userIdItem.setStatus(1);
            userIdItem.setDateTime(getString(R.string.nubia_wear_settings_digital_id));

            if(wearHandItem == null){
                wearHandItem = new SampleRecord();
            }
            wearHandItem.setValue(1);
            wearHandItem.setStatus(2);
            wearHandItem.setDateTime(getString(R.string.nubia_account_setting_wear_hand));
            // Wear hand 1 shows left wrist and any other value shows right wrist, matching the
            // dialog title's rule.
            wearHandItem.setDeviceId(viewModel.accountInfo.get().getWear_hand() == 1 ? getString(R.string.left_wrist) : getString(R.string.right_wrist));

            if(genderItem == null){
                genderItem = new SampleRecord();
            }
            genderItem.setValue(1);
            genderItem.setStatus(3);
            genderItem.setDateTime(getString(R.string.nubia_wear_settings_gender));
            // Gender 1 shows male and any other value shows female, as in showGenderDialog.
            genderItem.setDeviceId( viewModel.accountInfo.get().getGender() == 1 ? getString(R.string.nubia_wear_user_male) :
                    getString(R.string.nubia_wear_user_female));

            if(birthdayItem == null){
                birthdayItem = new SampleRecord();
            }
            birthdayItem.setValue(1);
            birthdayItem.setStatus(4);
            birthdayItem.setDeviceId(viewModel.accountInfo.get().getBirthday());
            birthdayItem.setDateTime(getString(R.string.nubia_wear_settings_birthday));

            if(heightItem == null){
                heightItem = new SampleRecord();
            }
            heightItem.setValue(1);
            heightItem.setDateTime(getString(R.string.nubia_wear_settings_height));
            heightItem.setStatus(5);
            // Height and weight are shown as the stored string followed by the unit text.
            heightItem.setDeviceId(viewModel.accountInfo.get().getHeight()+getString(R.string.cm));

            if(weightItem == null){
                weightItem = new SampleRecord();
            }
            weightItem.setValue(1);
            weightItem.setStatus(6);
            weightItem.setDateTime(getString(R.string.nubia_wear_settings_weight));
            weightItem.setDeviceId(viewModel.accountInfo.get().getWeight()+getString(R.string.kilograms));
            if(dividerItem == null){
                dividerItem = new SampleRecord();
            }
            dividerItem.setValue(-1);
            if(bindAccountItem == null){
                bindAccountItem = new SampleRecord();
            }
            bindAccountItem.setValue(1);
            bindAccountItem.setStatus(7);
            bindAccountItem.setDateTime(getString(R.string.settings_account_binding));

            if(changePasswordItem == null){
                changePasswordItem = new SampleRecord();
            }
            changePasswordItem.setValue(1);
            changePasswordItem.setStatus(8);
            changePasswordItem.setDateTime(getString(R.string.settings_change_password));
            if(cancelAccountItem == null){
                cancelAccountItem = new SampleRecord();
            }
            cancelAccountItem.setValue(1);
            cancelAccountItem.setStatus(9);
            cancelAccountItem.setDateTime(getString(R.string.settings_account_cancel));


            // The order of these adds is the order on screen. The divider separates the profile
            // rows from the account action rows.
            settingItems.clear();
            settingItems.add(userIdItem);
            settingItems.add(wearHandItem);
            settingItems.add(genderItem);
            settingItems.add(birthdayItem);
            settingItems.add(heightItem);
            settingItems.add(weightItem);
            settingItems.add(dividerItem);
            settingItems.add(bindAccountItem);
            settingItems.add(changePasswordItem);
            settingItems.add(cancelAccountItem);

            settingAdapter.setData(settingItems);
        }catch (NullPointerException e) {
            LogUtils.debug(TAG, "refreshData NullPointerException e : " + e.getMessage());
        }
    }

    @Override
    public void onItemClick(SampleRecord item) {
        // Ignores null items, taps while the activity is below STARTED (so no dialog opens in the
        // background), and rapid repeat taps.
        if(item == null){
            return;
        }
        if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)){
            return;
        }
        if (SystemUtils.isFastClick()) {
            return;
        }
        // Status 1, the ID row, matches no branch, so tapping it does nothing.
        if(4 == item.getStatus()){
            showBirthdayDialog();
        }else if(2 == item.getStatus()){
            showWearHandDialog();//佩戴方式
        }else if(3 == item.getStatus()){
            showGenderDialog();
        }else if(5 == item.getStatus()){
            showHeightDialog();
        }else if(6 == item.getStatus()){
            showWeightDialog();
        }else if(7 == item.getStatus()){
            // Binding and password change both need the current password, so accounts flagged as
            // passwordless get the set-password prompt instead.
            if(!viewModel.emptyPasswordAccount) {
                showEditAccountCheck();//绑定第三方
            }else{
                showEmptyPasswordDialog();
            }
        }else if(8 == item.getStatus()){
            if(!viewModel.emptyPasswordAccount) {
                gotoChangePassword();
            }else{
                showEmptyPasswordDialog();
            }
        }else if(9 == item.getStatus()){//注销账户
            // Cancellation needs a network connection. Without one, a toast shows through the
            // application context and no page opens.
            if(!NetworkUtils.isConnected(this)){
                ToastUtils.show(FitAppApplication.getInstance(), R.string.no_network_connected);
                return;
            }
            gotoCancelAccount();
        }
    }
}
