/*
 * Keeps the login screen's views in step with a LoginViewModel and a LoginActivity, and copies
 * text typed into three EditTexts back into the view model. Setters and observable callbacks only
 * set bits in dirtyFlags and schedule a rebind; executeBindings() takes the bits, re-reads only
 * the values whose masks match, and updates the views. Four observables (countdown, smsCodeText,
 * smsLoginMode, passwordVisible) style signInButton and switch between the password and SMS
 * layouts. Three plain String fields fill the EditTexts. One reused LoginClickHandler sends clicks
 * from four views to the activity, and three InverseBindingListeners write edits back.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.login.LoginActivity;
import cn.dradaria.fitapp.home.settings.viewmodel.LoginViewModel;

/**
 * 登录页面
 */
public class LoginActivityBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps the layout IDs of untagged views to indexes 10 to 15 in the bindings array; indexes 0
     * to 9 hold the views tagged for binding.
     */
    private static final SparseIntArray viewIds;
    static  {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.login_actionbar, 10);
        viewIds.put(R.id.login_phone_num_layt, 11);
        viewIds.put(R.id.login_phone_num_view, 12);
        viewIds.put(R.id.login_password_or_sms_layt, 13);
        viewIds.put(R.id.login_verification_view, 14);
        viewIds.put(R.id.login_account_agree_tv, 15);
    }

    // variables
    private LoginViewModel viewModel;
    private LoginActivity activity;
    /**
     * Created on the first pass that has an activity and then reused; only its activity reference
     * is replaced.
     */
    private LoginActivityBinding.LoginClickHandler clickHandler;

    /**
     * Bits: 0x1 countdown, 0x2 smsCodeText, 0x4 smsLoginMode and 0x8 passwordVisible (slots 0 to
     * 3), 0x10 view model set, 0x20 activity set, 0x40 full invalidation. Starting at -1 makes the
     * first pass take every branch.
     */
    private long dirtyFlags = -1;
    public final TextView agreeText;
    public final View actionBarDivider;
    public final Button registerButton;
    public final Button loginButton;
    public final Button signInButton;
    public final TextView switchModeText;
    public final EditText accountEdit;
    public final LinearLayout passwordLayout;
    public final LinearLayout passwordOrSmsLayout;
    public final EditText passwordEdit;
    public final LinearLayout phoneNumLayout;
    public final View phoneNumView;
    public final EditText smsCodeEdit;
    public final LinearLayout smsLayout;
    public final View verificationView;
    private final RelativeLayout rootLayout;

    public LoginActivityBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 4 reserves observable slots 0 to 3, which updateRegistration() fills in
        // executeBindings().
        super(bindingComponent, root, 4);
        // Finds 16 views: tagged views at 0 to 9 and viewIds entries at 10 to 15. Only the tagged
        // ones have their tags cleared below.
        Object[] bindings = mapBindings(bindingComponent, root, 16, includes, viewIds);
        this.agreeText = (TextView) bindings[15];
        this.actionBarDivider = (View) bindings[10];
        this.registerButton = (Button) bindings[9];
        this.registerButton.setTag(null);
        this.loginButton = (Button) bindings[4];
        this.loginButton.setTag(null);
        this.signInButton = (Button) bindings[7];
        this.signInButton.setTag(null);
        this.switchModeText = (TextView) bindings[8];
        this.switchModeText.setTag(null);
        this.accountEdit = (EditText) bindings[3];
        this.accountEdit.setTag(null);
        this.passwordLayout = (LinearLayout) bindings[2];
        this.passwordLayout.setTag(null);
        this.passwordOrSmsLayout = (LinearLayout) bindings[13];
        this.passwordEdit = (EditText) bindings[1];
        this.passwordEdit.setTag(null);
        this.phoneNumLayout = (LinearLayout) bindings[11];
        this.phoneNumView = (View) bindings[12];
        this.smsCodeEdit = (EditText) bindings[6];
        this.smsCodeEdit.setTag(null);
        this.smsLayout = (LinearLayout) bindings[5];
        this.smsLayout.setTag(null);
        this.verificationView = (View) bindings[14];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Queues the first full pass; until it runs, hasPendingBindings() returns true.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            // 0x40 alone is enough: it is in every mask in executeBindings(), and it is the only bit that
            // attaches the text listeners.
            dirtyFlags = 0x40L;
        }
        requestRebind();
    }
    

    @Override
    protected boolean onFieldChange(int localFieldId, Object obj, int fieldId) {
        // Slots follow the registrations in executeBindings(): 0 countdown, 1 smsCodeText, 2 smsLoginMode, 3
        // passwordVisible, whatever the handler names say. An unknown slot marks nothing.
        switch (localFieldId) {
        case 0 :
            return onChangeViewModelTextColor((ObservableInt) obj, fieldId);
        case 1 :
            return onChangeViewModelPassword((android.databinding.ObservableField<String>) obj, fieldId);
        case 2 :
            return onChangeViewModelUseSms((ObservableBoolean) obj, fieldId);
        case 3 :
            return onChangeViewModelEnabled((ObservableBoolean) obj, fieldId);
        }
        return false;
    }
    /**
     * Each of the four change handlers marks only its own slot bit, and only for field id 0, the
     * id an observable's set() reports.
     */
    private boolean onChangeViewModelTextColor(ObservableInt viewModelTextColor, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPassword(android.databinding.ObservableField<String> viewModelPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelUseSms(ObservableBoolean viewModelUseSms, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelEnabled(ObservableBoolean viewModelEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x20 is only in the 0x60 masks, so a new activity re-points the click handler and
     * touches no text, color or visibility.
     */
    public void setActivity(LoginActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    /**
     * Bit 0x10 is in every view-model mask (0x50 to 0x58), so all four observables are
     * re-registered on the new model and the three plain fields are read again.
     */
    public void setViewModel(LoginViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LoginViewModel viewModel = this.viewModel;
        LoginActivity activity = this.activity;
        int viewModelTextColorGet = 0;
        java.lang.String viewModelPassword = null;
        boolean viewModelUseSmsGet = false;
        java.lang.String viewModelAccountNumber = null;
        java.lang.String viewModelAccount = null;
        java.lang.String viewModelUseSmsGetJavaLangStringViewModelSignInWithSms = null;
        ObservableInt viewModelTextColor = null;
        android.databinding.ObservableField<java.lang.String> viewModelPassword1 = null;
        java.lang.String viewModelPasswordText = null;
        boolean viewModelEnabledGet = false;
        LoginActivityBinding.LoginClickHandler activityOnClickAndroidViewViewOnClickListener = null;
        ObservableBoolean viewModelUseSms = null;
        ObservableBoolean viewModelEnabled = null;
        int viewModelUseSmsGetViewGONEViewVISIBLE = 0;
        int viewModelUseSmsGetViewVISIBLEViewGONE = 0;

        // 0x5f covers the four slot bits, the view-model bit and full invalidation; the 0x60
        // branches below do not need the model.
        if ((dirtyFlags & 0x5f) != 0) {


                // 0x50 is only the view-model bit or full invalidation. accountNumber, password
                // and account are plain Strings with no listener, so a new value in them reaches
                // the EditTexts only when the model is set again or invalidateAll() runs.
                if ((dirtyFlags & 0x50) != 0) {

                        if (viewModel != null) {
                            // read viewModel.accountNumber
                            viewModelAccountNumber = viewModel.accountNumber;
                            // read viewModel.password
                            viewModelPassword = viewModel.password;
                            // read viewModel.account
                            viewModelAccount = viewModel.account;
                        }
                }
                if ((dirtyFlags & 0x51) != 0) {

                        if (viewModel != null) {
                            // read viewModel.countdown
                            viewModelTextColor = viewModel.countdown;
                        }
                        // Slot 0 now follows the current countdown; with a null model the slot is
                        // emptied and the text color stays 0.
                        updateRegistration(0, viewModelTextColor);


                        if (viewModelTextColor != null) {
                            // read viewModel.countdown.get
                            viewModelTextColorGet = viewModelTextColor.get();
                        }
                }
                if ((dirtyFlags & 0x52) != 0) {

                        if (viewModel != null) {
                            // read viewModel.smsCodeText
                            viewModelPassword1 = viewModel.smsCodeText;
                        }
                        // Slot 1 follows smsCodeText, whose value becomes signInButton's text; it
                        // is null when the model or field is null.
                        updateRegistration(1, viewModelPassword1);


                        if (viewModelPassword1 != null) {
                            // read viewModel.smsCodeText.get
                            viewModelPasswordText = viewModelPassword1.get();
                        }
                }
                // smsLoginMode picks the layout. When it is true, passwordLayout is VISIBLE (0),
                // smsLayout is GONE (8) and switchModeText shows the first of the two strings;
                // false flips all three. A null model or field counts as false.
                if ((dirtyFlags & 0x54) != 0) {

                        if (viewModel != null) {
                            // read viewModel.smsLoginMode
                            viewModelUseSms = viewModel.smsLoginMode;
                        }
                        updateRegistration(2, viewModelUseSms);


                        if (viewModelUseSms != null) {
                            // read viewModel.smsLoginMode.get
                            viewModelUseSmsGet = viewModelUseSms.get();
                        }

                        if((dirtyFlags & 0x54) != 0) {
                            if(viewModelUseSmsGet) {
                                    dirtyFlags |= 0x100L;
                                    dirtyFlags |= 0x400L;
                            }
                            else {
                                    dirtyFlags |= 0x80L;
                                    dirtyFlags |= 0x200L;
                            }
                        }
                        if((dirtyFlags & 0x54) != 0) {
                            if(viewModelUseSmsGet) {
                                    dirtyFlags |= 0x1000L;
                            }
                            else {
                                    dirtyFlags |= 0x800L;
                            }
                        }

                        // read viewModel.smsLoginMode.get ? 0 : 8
                        viewModelUseSmsGetViewVISIBLEViewGONE = ((viewModelUseSmsGet) ? (0) : (8));
                        // read viewModel.smsLoginMode.get ? @string/nubia_login_sign_in_with_sms : @string/nubia_login_sign_in_with_password
                        viewModelUseSmsGetJavaLangStringViewModelSignInWithSms = ((viewModelUseSmsGet) ? (switchModeText.getResources().getString(R.string.nubia_login_sign_in_with_sms)) : (switchModeText.getResources().getString(R.string.nubia_login_sign_in_with_password)));
                        // read viewModel.smsLoginMode.get ? 8 : 0
                        viewModelUseSmsGetViewGONEViewVISIBLE = ((viewModelUseSmsGet) ? (8) : (0));
                }
                if ((dirtyFlags & 0x58) != 0) {

                        if (viewModel != null) {
                            // read viewModel.passwordVisible
                            viewModelEnabled = viewModel.passwordVisible;
                        }
                        // Slot 3's passwordVisible value becomes signInButton's enabled state; it
                        // is false when the model or field is null.
                        updateRegistration(3, viewModelEnabled);


                        if (viewModelEnabled != null) {
                            // read viewModel.passwordVisible.get
                            viewModelEnabledGet = viewModelEnabled.get();
                        }
                }
        }
        // With a null activity the listener stays null, and the four views below lose their click
        // listener.
        if ((dirtyFlags & 0x60) != 0) {


                if (activity != null) {
                    // read activity::onClick
                    activityOnClickAndroidViewViewOnClickListener = (((clickHandler == null) ? (clickHandler = new LoginActivityBinding.LoginClickHandler()) : clickHandler).setActivity(activity));
            }
        }
        if ((dirtyFlags & 0x60) != 0) {
            // registerButton, loginButton, signInButton and switchModeText share one handler, so
            // the activity tells them apart only by the view passed to onClick.
            this.registerButton.setOnClickListener(activityOnClickAndroidViewViewOnClickListener);
            this.loginButton.setOnClickListener(activityOnClickAndroidViewViewOnClickListener);
            this.signInButton.setOnClickListener(activityOnClickAndroidViewViewOnClickListener);
            this.switchModeText.setOnClickListener(activityOnClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x58) != 0) {
            // signInButton takes its enabled state, text and text color from three separate slots,
            // so each one updates without the others.
            this.signInButton.setEnabled(viewModelEnabledGet);
        }
        if ((dirtyFlags & 0x52) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.signInButton, viewModelPasswordText);
        }
        if ((dirtyFlags & 0x51) != 0) {
            this.signInButton.setTextColor(viewModelTextColorGet);
        }
        if ((dirtyFlags & 0x54) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.switchModeText, viewModelUseSmsGetJavaLangStringViewModelSignInWithSms);
            this.passwordLayout.setVisibility(viewModelUseSmsGetViewVISIBLEViewGONE);
            this.smsLayout.setVisibility(viewModelUseSmsGetViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x50) != 0) {
            // accountNumber fills accountEdit, password fills passwordEdit and account fills
            // smsCodeEdit. On a full pass this runs before the watchers are attached below, so the
            // first fill does not go through the inverse listeners.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.accountEdit, viewModelAccountNumber);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.passwordEdit, viewModelPassword);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.smsCodeEdit, viewModelAccount);
        }
        // Only bit 0x40 attaches the watchers. Setting a new model does not re-attach them,
        // because each listener reads the model field each time it fires. The null arguments leave
        // only the inverse listener to call.
        if ((dirtyFlags & 0x40) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.accountEdit, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, accountListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passwordEdit, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passwordListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.smsCodeEdit, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, smsListener);
        }
    }
    /**
     * After an edit, copies accountEdit's current text into viewModel.accountNumber; a null model
     * drops the edit. The field is a plain String, so the write triggers no rebind and cannot echo
     * back into the EditText.
     */
    private android.databinding.InverseBindingListener accountListener = new android.databinding.InverseBindingListener(){
        @Override
        public void onChange() {
            // Inverse of viewModel.accountNumber
            //         is viewModel.accountNumber = ((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(accountEdit);
            // viewModel
            LoginViewModel viewModel = LoginActivityBinding.this.viewModel;
            // viewModel.accountNumber
            java.lang.String viewModelAccountNumber = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.accountNumber = ((java.lang.String) callbackArg_0)
            viewModelAccountNumber = callbackArg_0;
            // viewModel != null
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModel.accountNumber = viewModelAccountNumber;
            }
        }
    };
    /**
     * Copies passwordEdit's text into viewModel.password under the same rules: a null model drops
     * it and the plain field starts no rebind.
     */
    private android.databinding.InverseBindingListener passwordListener = new android.databinding.InverseBindingListener(){
        @Override
        public void onChange() {
            // Inverse of viewModel.password
            //         is viewModel.password = ((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(passwordEdit);
            // viewModel.password
            java.lang.String viewModelPassword = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            LoginViewModel viewModel = LoginActivityBinding.this.viewModel;


            // viewModel.password = ((java.lang.String) callbackArg_0)
            viewModelPassword = callbackArg_0;
            // viewModel != null
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModel.password = viewModelPassword;
            }
        }
    };
    /**
     * Reads smsCodeEdit's current text as a String each time it fires, using whichever model is
     * set at that moment.
     */
    private android.databinding.InverseBindingListener smsListener = new android.databinding.InverseBindingListener(){
        @Override
        public void onChange() {
            // Inverse of viewModel.account
            //         is viewModel.account = ((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(smsCodeEdit);
            // viewModel.account
            java.lang.String viewModelAccount = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            LoginViewModel viewModel = LoginActivityBinding.this.viewModel;


            // viewModel.account = ((java.lang.String) callbackArg_0)
            viewModelAccount = callbackArg_0;
            // viewModel != null
            viewModelJavaLangObjectNull = (viewModel) != (null);
            // smsCodeEdit text goes into viewModel.account, the same field executeBindings() copies into
            // smsCodeEdit, under the same null rule.
            if (viewModelJavaLangObjectNull) {

                viewModel.account = viewModelAccount;
            }
        }
    };
  
    /**
     * Re-pointed to the current activity on each pass with bit 0x20 or 0x40; onClick passes the
     * clicked view on unchanged.
     */
    public static class LoginClickHandler implements android.view.View.OnClickListener{
        private LoginActivity activity;
    
        /**
         * Returns null for a null activity, so the caller installs no listener at all.
         */
        public LoginClickHandler setActivity(LoginActivity activity) {
            this.activity = activity;
            return activity == null ? null : this;
            
        }
        @Override
        public void onClick(android.view.View view) {
            this.activity.onClick(view);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (cn.dradaria.fitapp.BR.activity == variableId) {
            setActivity((LoginActivity) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((LoginViewModel) variable);
            return true;
        }
        return false;
    }
}
