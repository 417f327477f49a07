/*
 * Binds the phone-binding screen's views to a LoginBindPhoneViewModel and a LoginBindPhoneActivity
 * in both directions. Setters and observable callbacks set bits in dirtyFlags and schedule a
 * rebind; executeBindings() takes the bits, re-reads the matching values and updates the views.
 * Four observables style bindButton and fill codeText, and two plain String fields fill phoneEdit
 * and passwordEdit. Three InverseBindingListeners copy edits back; one writes through an
 * observable, so its change comes back as a rebind. nextButton and bindButton share one click
 * handler that forwards to the activity.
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
import cn.dradaria.fitapp.home.settings.register.LoginBindPhoneActivity;
import cn.dradaria.fitapp.home.settings.viewmodel.LoginBindPhoneViewModel;

/**
 * 绑定手机
 */
public class LoginBindPhoneActivityBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps the layout IDs of untagged views to indexes 6 to 10 in the bindings array; indexes 0 to
     * 5 hold the tagged views.
     */
    private static final SparseIntArray viewIds;
    static  {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.bind_phone_actionbar, 6);
        viewIds.put(R.id.bind_phone_num_layt, 7);
        viewIds.put(R.id.bind_phone_num_view, 8);
        viewIds.put(R.id.bind_phone_password_layt, 9);
        viewIds.put(R.id.bind_phone_agree_tv, 10);
    }

    // variables
    private LoginBindPhoneViewModel viewModel;
    private LoginBindPhoneActivity activity;
    /**
     * Built on the first pass that has an activity and reused afterwards.
     */
    private LoginBindPhoneActivityBinding.LoginBindPhoneClickHandler clickHandler;

    /**
     * Bits: 0x1 countdown, 0x2 phoneText, 0x4 smsCodeText and 0x8 smsButtonEnabled (slots 0 to 3),
     * 0x10 view model set, 0x20 activity set, 0x40 full invalidation. Starting at -1 makes the
     * first pass take every branch.
     */
    private long dirtyFlags = -1;
    public final Button nextButton;
    public final View phoneNumDivider;
    public final TextView agreeText;
    public final Button bindButton;
    public final EditText phoneEdit;
    public final LinearLayout phoneNumLayout;
    public final View phoneNumView;
    public final LinearLayout passwordLayout;
    public final EditText passwordEdit;
    public final TextView codeText;
    private final RelativeLayout rootLayout;

    public LoginBindPhoneActivityBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 4 reserves observable slots 0 to 3 for updateRegistration().
        super(bindingComponent, root, 4);
        // Finds 11 views: tagged views at 0 to 5 and viewIds entries at 6 to 10; only the tagged
        // ones get their tags cleared.
        Object[] bindings = mapBindings(bindingComponent, root, 11, includes, viewIds);
        this.nextButton = (Button) bindings[5];
        this.nextButton.setTag(null);
        this.phoneNumDivider = (View) bindings[6];
        this.agreeText = (TextView) bindings[10];
        this.bindButton = (Button) bindings[4];
        this.bindButton.setTag(null);
        this.phoneEdit = (EditText) bindings[2];
        this.phoneEdit.setTag(null);
        this.phoneNumLayout = (LinearLayout) bindings[7];
        this.phoneNumView = (View) bindings[8];
        this.passwordLayout = (LinearLayout) bindings[9];
        this.passwordEdit = (EditText) bindings[3];
        this.passwordEdit.setTag(null);
        this.codeText = (TextView) bindings[1];
        this.codeText.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Queues the first full pass so every view is filled even before any variable is set.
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
        // Slots follow updateRegistration() in executeBindings(): 0 countdown, 1 phoneText, 2
        // smsCodeText, 3 smsButtonEnabled, whatever the handler names say. An unknown slot marks
        // nothing.
        switch (localFieldId) {
        case 0 :
            return onChangeViewModelTextColor((ObservableInt) obj, fieldId);
        case 1 :
            return onChangeViewModelPhone((android.databinding.ObservableField<String>) obj, fieldId);
        case 2 :
            return onChangeViewModelPassword((android.databinding.ObservableField<String>) obj, fieldId);
        case 3 :
            return onChangeViewModelButtonEnabled((ObservableBoolean) obj, fieldId);
        }
        return false;
    }
    /**
     * Each handler marks only its own slot bit, and only for field id 0, which an observable's
     * set() reports.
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
    private boolean onChangeViewModelPhone(android.databinding.ObservableField<String> viewModelPhone, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPassword(android.databinding.ObservableField<String> viewModelPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelButtonEnabled(ObservableBoolean viewModelButtonEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x20 reaches only the 0x60 branches, so only the click listeners are refreshed.
     */
    public void setActivity(LoginBindPhoneActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    /**
     * Bit 0x10 is in every model mask, so all four slots are re-registered on the new model and
     * the plain fields are read again.
     */
    public void setViewModel(LoginBindPhoneViewModel ViewModel) {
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
        int viewModelTextColorGet = 0;
        java.lang.String viewModelSmsCodeTextGet = null;
        java.lang.String viewModelPhone = null;
        java.lang.String viewModelSmsCode1 = null;
        LoginBindPhoneActivityBinding.LoginBindPhoneClickHandler activityOnClickAndroidViewViewOnClickListener = null;
        boolean viewModelButtonEnabledGet = false;
        android.databinding.ObservableField<java.lang.String> viewModelPhoneText1 = null;
        java.lang.String viewModelPhoneTextGet = null;
        android.databinding.ObservableField<java.lang.String> viewModelSmsCodeText1 = null;
        LoginBindPhoneViewModel viewModel = this.viewModel;
        LoginBindPhoneActivity activity = this.activity;
        ObservableBoolean viewModelButtonEnabled = null;
        ObservableInt viewModelTextColor = null;

        if ((dirtyFlags & 0x5f) != 0) {
            if ((dirtyFlags & 0x51) != 0) {

                    if (viewModel != null) {
                        // read viewModel.countdown
                        viewModelTextColor = viewModel.countdown;
                    }
                    // Slot 0's countdown value becomes bindButton's text color; it is 0 when the
                    // model or field is null.
                    updateRegistration(0, viewModelTextColor);


                    if (viewModelTextColor != null) {
                        // read viewModel.countdown.get
                        viewModelTextColorGet = viewModelTextColor.get();
                    }
            }
            if ((dirtyFlags & 0x52) != 0) {

                    if (viewModel != null) {
                        // read viewModel.phoneText
                        viewModelPhoneText1 = viewModel.phoneText;
                    }
                    // Slot 1's phoneText value becomes bindButton's text, null when the model or
                    // field is null.
                    updateRegistration(1, viewModelPhoneText1);


                    if (viewModelPhoneText1 != null) {
                        // read viewModel.phoneText.get
                        viewModelPhoneTextGet = viewModelPhoneText1.get();
                    }
            }
            if ((dirtyFlags & 0x54) != 0) {

                    if (viewModel != null) {
                        // read viewModel.smsCodeText
                        viewModelSmsCodeText1 = viewModel.smsCodeText;
                    }
                    // smsCodeText is both shown in codeText and written by verifyListener, so an
                    // edit to codeText marks bit 0x4 through this slot and the text is set back in
                    // a later pass.
                    updateRegistration(2, viewModelSmsCodeText1);


                    if (viewModelSmsCodeText1 != null) {
                        // read viewModel.smsCodeText.get
                        viewModelSmsCodeTextGet = viewModelSmsCodeText1.get();
                    }
            }
            if ((dirtyFlags & 0x58) != 0) {

                    if (viewModel != null) {
                        // read viewModel.smsButtonEnabled
                        viewModelButtonEnabled = viewModel.smsButtonEnabled;
                    }
                    // Slot 3's smsButtonEnabled value becomes bindButton's enabled state; it is
                    // false when missing.
                    updateRegistration(3, viewModelButtonEnabled);


                    if (viewModelButtonEnabled != null) {
                        // read viewModel.smsButtonEnabled.get
                        viewModelButtonEnabledGet = viewModelButtonEnabled.get();
                    }
            }
            // phone and smsCode are plain fields, read only when the model is set or everything is
            // invalidated; the listeners' writes to them start no pass.
            if ((dirtyFlags & 0x50) != 0) {

                    if (viewModel != null) {
                        // read viewModel.phone
                        viewModelPhone = viewModel.phone;
                        // read viewModel.smsCode
                        viewModelSmsCode1 = viewModel.smsCode;
                    }
            }
        }
        if ((dirtyFlags & 0x60) != 0) {


                if (activity != null) {
                    // read activity::onClick
                    activityOnClickAndroidViewViewOnClickListener = (((clickHandler == null) ? (clickHandler = new LoginBindPhoneActivityBinding.LoginBindPhoneClickHandler()) : clickHandler).setActivity(activity));
            }
        }
        // Both buttons share one handler, so the activity tells them apart by the view it
        // receives; a null activity clears both listeners.
        if ((dirtyFlags & 0x60) != 0) {
            this.nextButton.setOnClickListener(activityOnClickAndroidViewViewOnClickListener);
            this.bindButton.setOnClickListener(activityOnClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x58) != 0) {
            // bindButton gets its enabled state, text and text color from three separate slots, so
            // each updates alone.
            this.bindButton.setEnabled(viewModelButtonEnabledGet);
        }
        if ((dirtyFlags & 0x52) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.bindButton, viewModelPhoneTextGet);
        }
        if ((dirtyFlags & 0x51) != 0) {
            this.bindButton.setTextColor(viewModelTextColorGet);
        }
        if ((dirtyFlags & 0x50) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.phoneEdit, viewModelPhone);
            // smsCode fills passwordEdit, whatever the view's name says. On a full pass this runs
            // before the watchers are attached, so the first fill skips the inverse listeners.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.passwordEdit, viewModelSmsCode1);
        }
        // Watchers are attached only on a full pass; each listener reads the current model when it
        // fires, so a new model needs no re-attachment.
        if ((dirtyFlags & 0x40) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged phoneEditandroidTextAttrChanged = null;
            android.databinding.adapters.TextViewBindingAdapter.OnTextChanged phoneEdittextAttrChanged = null;
            android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged phoneEditandroidTextAttrChanged1 = null;
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phoneEdit, phoneEditandroidTextAttrChanged, phoneEdittextAttrChanged, phoneEditandroidTextAttrChanged1, phoneListener);
            android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged passwordEditandroidTextAttrChanged = null;
            android.databinding.adapters.TextViewBindingAdapter.OnTextChanged passwordEdittextAttrChanged = null;
            android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged passwordEditandroidTextAttrChanged1 = null;
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passwordEdit, passwordEditandroidTextAttrChanged, passwordEdittextAttrChanged, passwordEditandroidTextAttrChanged1, passwordListener);
            android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged codeTextandroidTextAttrChanged = null;
            android.databinding.adapters.TextViewBindingAdapter.OnTextChanged codeTexttextAttrChanged = null;
            android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged codeTextandroidTextAttrChanged1 = null;
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.codeText, codeTextandroidTextAttrChanged, codeTexttextAttrChanged, codeTextandroidTextAttrChanged1, verifyListener);
        }
        // Runs after codeText's watcher is attached in the same full pass, so when this changes
        // codeText's text, verifyListener fires and writes the same text into smsCodeText.
        if ((dirtyFlags & 0x54) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.codeText, viewModelSmsCodeTextGet);
        }
    }
    /**
     * Copies phoneEdit's current text into viewModel.phone; a null model drops the edit, and the
     * plain field starts no rebind.
     */
    private android.databinding.InverseBindingListener phoneListener = new android.databinding.InverseBindingListener(){
        @Override
        public void onChange() {
            // Inverse of viewModel.phone
            //         is viewModel.phone = ((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(phoneEdit);
            // viewModel
            LoginBindPhoneViewModel viewModel = LoginBindPhoneActivityBinding.this.viewModel;
            // viewModel.phone
            java.lang.String viewModelPhone = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.phone = ((java.lang.String) callbackArg_0)
            viewModelPhone = callbackArg_0;
            // viewModel != null
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModel.phone = viewModelPhone;
            }
        }
    };
    /**
     * Copies passwordEdit's text into viewModel.smsCode under the same rules as phoneListener.
     */
    private android.databinding.InverseBindingListener passwordListener = new android.databinding.InverseBindingListener(){
        @Override
        public void onChange() {
            // Inverse of viewModel.smsCode
            //         is viewModel.smsCode = ((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(passwordEdit);
            // viewModel.smsCode
            java.lang.String viewModelSmsCode = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            LoginBindPhoneViewModel viewModel = LoginBindPhoneActivityBinding.this.viewModel;


            // viewModel.smsCode = ((java.lang.String) callbackArg_0)
            viewModelSmsCode = callbackArg_0;
            // viewModel != null
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModel.smsCode = viewModelSmsCode;
            }
        }
    };
    /**
     * Writes through smsCodeText.set() rather than a plain field, so both the model and the field
     * must be non-null. The set() notifies slot 2 and can start a pass that sets codeText again.
     */
    private android.databinding.InverseBindingListener verifyListener = new android.databinding.InverseBindingListener(){
        @Override
        public void onChange() {
            // Inverse of viewModel.smsCodeText
            //         is viewModel.smsCodeText.set(((java.lang.String) callbackArg_0))
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(codeText);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.smsCodeText
            android.databinding.ObservableField<java.lang.String> viewModelSmsCodeText1 = null;
            // viewModel
            LoginBindPhoneViewModel viewModel = LoginBindPhoneActivityBinding.this.viewModel;
            // viewModel.smsCodeText != null
            boolean viewModelSmsCodeTextJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSmsCodeText1 = viewModel.smsCodeText;

                viewModelSmsCodeTextJavaLangObjectNull = (viewModelSmsCodeText1) != (null);
                if (viewModelSmsCodeTextJavaLangObjectNull) {


                    viewModelSmsCodeText1.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Forwards each click, with the clicked view, to the activity it was last given.
     */
    public static class LoginBindPhoneClickHandler implements android.view.View.OnClickListener{
        private LoginBindPhoneActivity activity;
    
        /**
         * Returns null for a null activity so no listener is installed rather than one that would
         * dereference null.
         */
        public LoginBindPhoneClickHandler setActivity(LoginBindPhoneActivity activity) {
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
            setActivity((LoginBindPhoneActivity) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((LoginBindPhoneViewModel) variable);
            return true;
        }
        return false;
    }
}
