/*
 * Binds the WeChat login screen: an account input, a password input inside a layout whose
 * visibility follows the view model, a label showing the model's loginErrorText, and login and
 * logout buttons. The view-model and activity setters, and observable callbacks from
 * onFieldChange, OR bits into mDirtyFlags under a lock and request a rebind. executeBindings
 * snapshots and clears the flags, then updates only the views whose masks match. Data flows both
 * ways for the two inputs: model fields are pushed into the EditTexts, and inverse listeners copy
 * typed text back into the model. Clicks on both buttons go through one reused OnClickHandler to
 * the activity.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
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
import cn.dradaria.fitapp.home.settings.viewmodel.WeChatLoginViewModel;
import cn.dradaria.fitapp.home.settings.wechat.WeChatLoginActivity;

public class WeChatLoginBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    static {
        // Views from slot 7 up are located by id; slots 1 to 6 come from layout tags and have
        // their tags cleared in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.login_actionbar, 7);
        sViewsWithIds.put(R.id.wechat_account_input_rlyt, 8);
        sViewsWithIds.put(R.id.login_phone_num_lay, 9);
        sViewsWithIds.put(R.id.login_phone_num_view, 10);
        sViewsWithIds.put(R.id.login_password_split, 11);
        sViewsWithIds.put(R.id.wechat_account_manager_rlyt, 12);
        sViewsWithIds.put(R.id.wechat_account_tip, 13);
        sViewsWithIds.put(R.id.wechat_account_tip_line, 14);
        sViewsWithIds.put(R.id.wechat_account, 15);
        sViewsWithIds.put(R.id.wechat_account_llyt_line, 16);
    }

    private final RelativeLayout rootLayout;

    public final View actionBar;

    public final EditText passwordInput;

    public final EditText phoneNumInput;

    public final Button loginButton;

    public final Button logoutButton;

    public final View passwordSplit;

    public final TextView wechatAccountLabel;

    public final View phoneNumView;

    public final View wechatAccountLine;

    public final View wechatAccountTipLine;

    public final LinearLayout passwordLayout;

    public final LinearLayout phoneNumLayout;

    public final LinearLayout wechatAccountLayout;

    public final RelativeLayout wechatAccountInputLayout;

    public final RelativeLayout wechatAccountManagerLayout;

    public final TextView wechatAccountTip;

    private WeChatLoginViewModel viewModel;

    /**
     * Receives clicks from both buttons through OnClickHandler.
     */
    private WeChatLoginActivity activity;

    /**
     * Created lazily on the first pass that has an activity and reused afterwards; withActivity
     * only retargets it.
     */
    private OnClickHandler clickHandler;

    /**
     * Bits: 0x1 is loginErrorText, 0x2 is loginEnabled, 0x4 is the view model, 0x8 is the activity
     * and 0x10 is the full rebind set by invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public WeChatLoginBinding(DataBindingComponent bindingComponent, View root) {
        // Two observable slots: 0 for loginErrorText and 1 for loginEnabled, matching
        // onFieldChange.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
        this.actionBar = (View) bindings[7];
        this.loginButton = (Button) bindings[4];
        this.loginButton.setTag(null);
        this.phoneNumInput = (EditText) bindings[3];
        this.phoneNumInput.setTag(null);
        this.passwordLayout = (LinearLayout) bindings[2];
        this.passwordLayout.setTag(null);
        this.passwordSplit = (View) bindings[11];
        this.passwordInput = (EditText) bindings[1];
        this.passwordInput.setTag(null);
        this.phoneNumLayout = (LinearLayout) bindings[9];
        this.phoneNumView = (View) bindings[10];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.wechatAccountLayout = (LinearLayout) bindings[15];
        this.wechatAccountInputLayout = (RelativeLayout) bindings[8];
        this.wechatAccountLine = (View) bindings[16];
        this.wechatAccountManagerLayout = (RelativeLayout) bindings[12];
        this.wechatAccountTip = (TextView) bindings[13];
        this.wechatAccountTipLine = (View) bindings[14];
        this.wechatAccountLabel = (TextView) bindings[5];
        this.wechatAccountLabel.setTag(null);
        this.logoutButton = (Button) bindings[6];
        this.logoutButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 16;
        }
        requestRebind();
    }

    /**
     * Called when the loginEnabled observable in slot 1 changes; only fieldId 0 marks bit 0x2,
     * which re-evaluates the password layout visibility.
     */
    private boolean onChangePasswordVisible(ObservableBoolean PasswordVisible, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelTitle(ObservableField ViewModelTitle, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Marks 0x4, which lies in the 0x14, 0x15 and 0x16 masks, so account, password, error text and
     * visibility are all recomputed from the new model.
     */
    public void setViewModel(WeChatLoginViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }

    /**
     * Marks 0x8 so the click listeners are rebuilt for the new activity; a null activity leaves
     * both buttons with a null listener.
     */
    public void setActivity(WeChatLoginActivity Activity) {
        this.activity = Activity;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTitle((ObservableField) object, fieldId);
            case 1 :
                return onChangePasswordVisible((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        WeChatLoginViewModel viewModel = this.viewModel;
        WeChatLoginActivity activity = this.activity;
        String viewModelLogonAccount;
        String viewModelLogonPasswd;
        Object viewModelTitle;
        int passwordLayoutAndroidVisibility;
        // 0x17 leaves out the activity bit, so an activity-only change skips the view model reads
        // entirely.
        if ((dirtyFlags & 0x17L) != 0) {
            // account and password are plain fields, not observables, so they are pushed to the
            // inputs only when the model is set or on a full rebind, and later changes to them are
            // not picked up here.
            if ((dirtyFlags & 0x14L) != 0 && viewModel != null) {
                viewModelLogonAccount = viewModel.account;
                viewModelLogonPasswd = viewModel.password;
            } else {
                viewModelLogonAccount = null;
                viewModelLogonPasswd = null;
            }
            if ((dirtyFlags & 0x15L) != 0) {
                ObservableField viewModelTitleField = viewModel != null ? viewModel.loginErrorText : null;
                updateRegistration(0, viewModelTitleField);
                viewModelTitle = viewModelTitleField != null ? viewModelTitleField.get() : null;
            } else {
                viewModelTitle = null;
            }
            long passwordVisibleDirtyFlags = dirtyFlags & 0x16L;
            if (passwordVisibleDirtyFlags != 0) {
                // A true loginEnabled shows the password layout and false hides it with GONE; a
                // null model reads as false, so the layout is hidden.
                ObservableBoolean viewModelPasswordVisible = viewModel != null ? viewModel.loginEnabled : null;
                updateRegistration(1, viewModelPasswordVisible);
                boolean viewModelPasswordVisibleBoolean = viewModelPasswordVisible != null ? viewModelPasswordVisible.get() : false;
                if (passwordVisibleDirtyFlags != 0) {
                    dirtyFlags |= viewModelPasswordVisibleBoolean ? 0x40L : 0x20L;
                }
                passwordLayoutAndroidVisibility = viewModelPasswordVisibleBoolean ? View.VISIBLE : View.GONE;
            } else {
                // This default is never applied, because the visibility write below is guarded by
                // the same 0x16 mask.
                passwordLayoutAndroidVisibility = 0;
            }
        } else {
            viewModelLogonAccount = null;
            viewModelLogonPasswd = null;
            viewModelTitle = null;
            passwordLayoutAndroidVisibility = 0;
        }
        long activityDirtyFlags = dirtyFlags & 0x18L;
        OnClickHandler activityOnClickListener;
        // A listener is built only when the activity or full-rebind bit is set and an activity
        // exists; with a null activity the buttons get a null listener.
        if (activityDirtyFlags != 0 && activity != null) {
            OnClickHandler handler;
            if (clickHandler == null) {
                handler = new OnClickHandler();
                clickHandler = handler;
            } else {
                handler = clickHandler;
            }
            activityOnClickListener = handler.withActivity(activity);
        } else {
            activityOnClickListener = null;
        }
        if (activityDirtyFlags != 0) {
            this.loginButton.setOnClickListener(activityOnClickListener);
            this.logoutButton.setOnClickListener(activityOnClickListener);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            TextViewBindingAdapter.setText(this.phoneNumInput, viewModelLogonAccount);
            TextViewBindingAdapter.setText(this.passwordInput, viewModelLogonPasswd);
        }
        // Text watchers are attached only on a full rebind, which the constructor triggers, so the
        // inverse listeners are in place from the first pass.
        if ((dirtyFlags & 0x10L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.phoneNumInput, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, phoneNumInputandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.passwordInput, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, passwordInputAndroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x16L) != 0) {
            this.passwordLayout.setVisibility(passwordLayoutAndroidVisibility);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            // The error text value is cast to CharSequence, so it must be a CharSequence or null.
            TextViewBindingAdapter.setText(this.wechatAccountLabel, (CharSequence) viewModelTitle);
        }
    }

    /**
     * One listener is shared by the login and logout buttons, and it forwards each click, with the
     * clicked view, to the activity.
     */
    public static class OnClickHandler implements View.OnClickListener {
        private WeChatLoginActivity value;

        // Returns null when no activity is given, so the click listener gets cleared
        public OnClickHandler withActivity(WeChatLoginActivity value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // value is non-null whenever this listener is installed, because executeBindings calls
            // withActivity only with a non-null activity.
            this.value.onClick(arg0);
        }
    }
    /**
     * Field initializers run before the constructor body, so both inverse listeners exist by the
     * time the first pass attaches them. Writing the model field marks no dirty bit, so typing
     * does not cause a rebind loop.
     */
    private InverseBindingListener phoneNumInputandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.account
            String phoneNumInputText = TextViewBindingAdapter.getTextString(WeChatLoginBinding.this.phoneNumInput);
            WeChatLoginViewModel viewModel = WeChatLoginBinding.this.viewModel;
            // Edits made while no view model is set are not stored anywhere.
            if (viewModel != null) {
                viewModel.account = phoneNumInputText;
            }
        }
    };
    private InverseBindingListener passwordInputAndroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.password
            String passwordInputText = TextViewBindingAdapter.getTextString(WeChatLoginBinding.this.passwordInput);
            WeChatLoginViewModel viewModel = WeChatLoginBinding.this.viewModel;
            if (viewModel != null) {
                viewModel.password = passwordInputText;
            }
        }
    };

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // viewModel and activity are the two accepted variables; any other id returns false.
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((WeChatLoginViewModel) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.activity == variableId) {
            setActivity((WeChatLoginActivity) variable);
            return true;
        }
        return false;
    }
}
