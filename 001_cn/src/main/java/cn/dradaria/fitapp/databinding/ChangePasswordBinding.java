/*
 * Connects a change-password layout to a view model and an activity in both directions. Setting
 * the view model copies its three strings into the three text fields, and text-change listeners
 * copy edits back into the same view-model fields. Setting the activity installs a shared click
 * handler on the submit button. Each setter sets its own dirty bit; executeBindings() clears the
 * bits under a lock and updates only the views whose masks match.
 */
package cn.dradaria.fitapp.databinding;

import cn.dradaria.fitapp.R;

public class ChangePasswordBinding extends android.databinding.ViewDataBinding {
    
    /**
     * Null because this layout includes no other layouts.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    
    /**
     * Maps view ids to array slots 5 to 13; slots 0 to 4 are the root, the three text fields and
     * the submit button, found through layout tags.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    
    public final android.view.View actionbar;
    public final android.widget.Button submitButton;
    public final android.widget.LinearLayout confirmPasswordLayout;
    public final android.widget.TextView labelConfirmText;
    public final android.view.View line;
    public final android.widget.LinearLayout newPasswordLayout;
    public final android.widget.ToggleButton newPasswordTbtn;
    public final android.widget.EditText oldPassword;
    public final android.widget.LinearLayout oldPasswordLayout;
    public final android.widget.ToggleButton oldPasswordTbtn;
    public final android.widget.ToggleButton reNewPasswordTbtn;
    public final android.widget.EditText newPassword;
    public final android.widget.EditText confirmPassword;
    private final android.widget.RelativeLayout rootLayout;
    /**
     * Held by reference. The inverse listeners below write into its fields directly, so an edit
     * changes this object at once.
     */
    private cn.dradaria.fitapp.home.settings.viewmodel.ChangePasswordViewModel viewModel;
    private cn.dradaria.fitapp.home.settings.ChangePasswordActivity activity;
    /**
     * Runs on each text change of the oldPassword field and writes the text into
     * viewModel.account. This is the same field that executeBindings() copies into oldPassword, so
     * the two directions form one round trip.
     */
    private android.databinding.InverseBindingListener oldPasswordoldPasswordandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.account
            java.lang.String viewModelAccount = android.databinding.adapters.TextViewBindingAdapter.getTextString(oldPassword);
            // When no view model is set, the typed text is read and then dropped.
            boolean viewModelJavaLangObjectNull = false;
    
    
    
            viewModelJavaLangObjectNull = (cn.dradaria.fitapp.home.settings.viewmodel.ChangePasswordViewModel) viewModel != null;
            if (viewModelJavaLangObjectNull) {
    
    
                // This is a plain field write: no dirty bit is set and no rebind is requested, so
                // typing does not trigger a pass.
                viewModel.account = ((java.lang.String) viewModelAccount);
            }
        }
    };
    /**
     * Writes the confirmPassword field's text into viewModel.password, the field that
     * executeBindings() copies back into confirmPassword.
     */
    private android.databinding.InverseBindingListener confirmPasswordconfirmPasswordandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.password
            java.lang.String viewModelPassword = android.databinding.adapters.TextViewBindingAdapter.getTextString(confirmPassword);
            boolean viewModelJavaLangObjectNull = false;
    
    
    
            viewModelJavaLangObjectNull = (cn.dradaria.fitapp.home.settings.viewmodel.ChangePasswordViewModel) viewModel != null;
            if (viewModelJavaLangObjectNull) {
    
    
                // A plain field write, as in the oldPassword listener.
                viewModel.password = ((java.lang.String) viewModelPassword);
            }
        }
    };
    /**
     * Writes the newPassword field's text into viewModel.confirmPassword, the field that
     * executeBindings() copies back into newPassword.
     */
    private android.databinding.InverseBindingListener newPasswordnewPasswordandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.confirmPassword
            java.lang.String viewModelConfirmPassword = android.databinding.adapters.TextViewBindingAdapter.getTextString(newPassword);
            boolean viewModelJavaLangObjectNull = false;
    
    
    
            viewModelJavaLangObjectNull = (cn.dradaria.fitapp.home.settings.viewmodel.ChangePasswordViewModel) viewModel != null;
            if (viewModelJavaLangObjectNull) {
    
    
                // A plain field write, as in the oldPassword listener.
                viewModel.confirmPassword = ((java.lang.String) viewModelConfirmPassword);
            }
        }
    };
    /**
     * Created on the first pass that sees a non-null activity, then reused.
     */
    private cn.dradaria.fitapp.databinding.ChangePasswordBinding.ChangePasswordClickHandler clickHandler;
    /**
     * Dirty bits: 0x1 view model, 0x2 activity, 0x4 initial pass. Starting at -1 is replaced by
     * 0x4 in the constructor.
     */
    private long mDirtyFlags = -1L;
    
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.account_change_psw_actionbar, 5);
        sViewsWithIds.put(R.id.account_change_psw_old_password_llyt, 6);
        sViewsWithIds.put(R.id.account_change_psw_old_password_tbtn, 7);
        sViewsWithIds.put(R.id.account_change_psw_new_password_llyt, 8);
        sViewsWithIds.put(R.id.account_change_psw_new_password_tbtn, 9);
        sViewsWithIds.put(R.id.account_change_psw_confirm_password_llyt, 10);
        sViewsWithIds.put(R.id.account_change_psw_label_confirm_tv, 11);
        sViewsWithIds.put(R.id.account_change_psw_re_new_password_tbtn, 12);
        sViewsWithIds.put(R.id.account_change_psw_line, 13);
    }
    
    public ChangePasswordBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        // Fills 14 slots: 0 root, 1 oldPassword, 2 confirmPassword, 3 newPassword, 4 submit
        // button, 5 to 13 from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.actionbar = (android.view.View) bindings[5];
        this.submitButton = (android.widget.Button) bindings[4];
        this.submitButton.setTag(null);
        this.confirmPasswordLayout = (android.widget.LinearLayout) bindings[10];
        this.labelConfirmText = (android.widget.TextView) bindings[11];
        this.line = (android.view.View) bindings[13];
        this.newPasswordLayout = (android.widget.LinearLayout) bindings[8];
        this.newPasswordTbtn = (android.widget.ToggleButton) bindings[9];
        this.oldPassword = (android.widget.EditText) bindings[1];
        // Clears the binding-marker tag on each bound view, leaving the tag free for other uses.
        this.oldPassword.setTag(null);
        this.oldPasswordLayout = (android.widget.LinearLayout) bindings[6];
        this.oldPasswordTbtn = (android.widget.ToggleButton) bindings[7];
        this.reNewPasswordTbtn = (android.widget.ToggleButton) bindings[12];
        this.newPassword = (android.widget.EditText) bindings[3];
        this.newPassword.setTag(null);
        this.confirmPassword = (android.widget.EditText) bindings[2];
        this.confirmPassword.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Starts the first pass, which fills the texts and attaches the text listeners.
        invalidateAll();
    }
    @Override
    public boolean hasPendingBindings() {
        // Read under the lock because setters may set bits from another thread.
        synchronized(this) {
                if (mDirtyFlags != 0) {
                    return true;
                }
        }
        return false;
    }
    public void invalidateAll() {
        synchronized(this) {
            // 0x4 matches both masks 0x5 and 0x6, so the initial pass fills the texts, sets the
            // click listener and attaches the watchers.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so every id returns false; changes reach the views
        // only through the setters.
        switch (localFieldId) {
        }
        return false;
    }
    /**
     * Only bit 0x1 is set, so the next pass rewrites the three texts and leaves the click listener
     * alone.
     */
    public void setViewModel(cn.dradaria.fitapp.home.settings.viewmodel.ChangePasswordViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }
    /**
     * Only bit 0x2 is set; for example, flags 0x2 fail the 0x5 test and pass the 0x6 test, so only
     * the submit listener is rebuilt.
     */
    public void setActivity(cn.dradaria.fitapp.home.settings.ChangePasswordActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and then clears the bits under the lock, so a setter call during the pass sets
        // fresh bits and schedules another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelAccount = null;
        cn.dradaria.fitapp.home.settings.viewmodel.ChangePasswordViewModel viewModel = this.viewModel;
        java.lang.String viewModelConfirmPassword = null;
        cn.dradaria.fitapp.databinding.ChangePasswordBinding.ChangePasswordClickHandler activityOnClickAndroidViewViewAndroidDatabindingViewDataBinding = null;
        cn.dradaria.fitapp.databinding.ChangePasswordBinding.ChangePasswordClickHandler activityOnClickAndroidViewViewAndroidDatabindingViewDataBinding1 = null;
        java.lang.String viewModelPassword = null;
        cn.dradaria.fitapp.home.settings.ChangePasswordActivity activity = this.activity;
        
        // Mask 0x5 is the view-model bit plus the initial bit.
        if ((dirtyFlags & 0x5L) != 0) {
    
    
    
            // With a null view model all three strings stay null, and null is what setText()
            // receives below.
            if (viewModel != null) {
                // read viewModel.account
                viewModelAccount = viewModel.account;
                // read viewModel.confirmPassword
                viewModelConfirmPassword = viewModel.confirmPassword;
                // read viewModel.password
                viewModelPassword = viewModel.password;
            }
        }
        // Mask 0x6 is the activity bit plus the initial bit.
        if ((dirtyFlags & 0x6L) != 0) {
    
    
    
    
            boolean activityJavaLangObjectNull = false;
    
    
    
            activityJavaLangObjectNull = (cn.dradaria.fitapp.home.settings.ChangePasswordActivity) activity != null;
            // When the activity is null, the listener stays null and the button's click listener
            // is cleared below.
            if (activityJavaLangObjectNull) {
    
    
                if (clickHandler == null) { clickHandler = new ChangePasswordClickHandler(); }
                activityOnClickAndroidViewViewAndroidDatabindingViewDataBinding = clickHandler.setActivity((cn.dradaria.fitapp.home.settings.ChangePasswordActivity) activity);
            }
            activityOnClickAndroidViewViewAndroidDatabindingViewDataBinding1 = activityOnClickAndroidViewViewAndroidDatabindingViewDataBinding;
        }
        if ((dirtyFlags & 0x6L) != 0) {
    
            // Runs under the same mask as the branch that built the listener, so it never replaces
            // a listener with a value that was not computed in this pass.
            this.submitButton.setOnClickListener(activityOnClickAndroidViewViewAndroidDatabindingViewDataBinding1);
        }
        if ((dirtyFlags & 0x5L) != 0) {
    
            // Each field gets the view-model property that its inverse listener writes back to:
            // confirmPassword and password, newPassword and confirmPassword, oldPassword and
            // account.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.confirmPassword, viewModelPassword);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.newPassword, viewModelConfirmPassword);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.oldPassword, viewModelAccount);
        }
        // Bit 0x4 is set only by invalidateAll(), so the text-change listeners are attached once, on the
        // initial pass.
        if ((dirtyFlags & 0x4L) != 0) {
    
            // Only the fourth argument, the inverse listener, is non-null, so each watcher does
            // nothing but report changes back to the view model.
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.oldPassword, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, oldPasswordoldPasswordandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.newPassword, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, newPasswordnewPasswordandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.confirmPassword, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, confirmPasswordconfirmPasswordandroidTextAttrChanged);
        }
    }
    public static class ChangePasswordClickHandler implements android.view.View.OnClickListener {
        private cn.dradaria.fitapp.home.settings.ChangePasswordActivity value;
        public ChangePasswordClickHandler setActivity(cn.dradaria.fitapp.home.settings.ChangePasswordActivity value) {
            this.value = value;
            // Returning null for a null activity lets the caller clear the button's listener in
            // one call.
            return this.value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // value is not null here: the handler is installed only when setActivity() returned
            // this.
            this.value.onClick(arg0);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): activity
        flag 2 (0x4L): initial binding
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Each known id goes to its setter and returns true; any other id returns false.
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((cn.dradaria.fitapp.home.settings.viewmodel.ChangePasswordViewModel) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.activity == variableId) {
            setActivity((cn.dradaria.fitapp.home.settings.ChangePasswordActivity) variable);
            return true;
        }
        return false;
    }
}
