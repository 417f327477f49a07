/*
 * Keeps the registration screen in step with a LoginRegisterViewModel and a LoginRegisterActivity,
 * in both directions for the two edit texts. Three view-model observables (countdown, phoneText,
 * smsButtonEnabled), the two variables and a full rebind each own one dirty bit, from 0x1 to 0x20.
 * Setters and observable callbacks set bits, and executeBindings() takes and clears them under the
 * lock and runs only the branches whose masks match. loginButton takes its enabled state, text and
 * text colour from those observables. Text typed into phoneEdit and passwordEdit is copied back
 * into viewModel.phone and viewModel.smsCode by listeners that the first full pass attaches.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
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
import cn.dradaria.fitapp.home.settings.register.LoginRegisterActivity;
import cn.dradaria.fitapp.home.settings.viewmodel.LoginRegisterViewModel;

public class RegisterBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 6 to 12 hold views found only by layout id. Slots 0 to 5 hold the root and the bound
     * views, whose tags the constructor clears.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * Last value passed to setViewModel. While it is null, a pass leaves loginButton disabled with
     * null text and text colour 0, and gives both edit texts null text.
     */
    private LoginRegisterViewModel viewModel;

    private LoginRegisterActivity activity;

    /**
     * Created on the first pass with a non-null activity and reused, so a new activity only
     * changes its target.
     */
    private ClickHandler clickHandler;
    
    public final TextView agreeText;
    
    public final Button registerButton;

    public final View actionbar;
    
    public final LinearLayout bottomLayout;
    
    public final Button backButton;
    
    public final Button loginButton;
    
    public final LinearLayout passwordLayout;
    
    public final EditText phoneEdit;
    
    public final LinearLayout phoneLayout;
    
    public final EditText passwordEdit;
    
    public final View phoneDivider;
    
    public final View bottomDivider;
    
    private final RelativeLayout rootLayout;

    // pending-change bits, one per variable or observed field
    private long mDirtyFlags = -1L;
    static {
        sViewsWithIds.put(R.id.register_actionbar, 6);
        sViewsWithIds.put(R.id.register_phone_num_layt, 7);
        sViewsWithIds.put(R.id.register_phone_num_view, 8);
        sViewsWithIds.put(R.id.register_password_layt, 9);
        sViewsWithIds.put(R.id.register_verification_view, 10);
        sViewsWithIds.put(R.id.register_account_agree_tv, 11);
        sViewsWithIds.put(R.id.register_bottom_layt, 12);
    }

    public RegisterBinding(DataBindingComponent bindingComponent, View root) {
        // 3 is the number of observed local fields. It matches the three cases in onFieldChange
        // and the registration ids 0 to 2 in executeBindings().
        super(bindingComponent, root, 3);
        // There are 13 slots: the root at 0, bound views at 1 to 5 and id-only views at 6 to 12.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.agreeText = (TextView) bindings[11];
        this.registerButton = (Button) bindings[5];
        this.registerButton.setTag(null);
        this.actionbar = (View) bindings[6];
        this.bottomLayout = (LinearLayout) bindings[12];
        this.backButton = (Button) bindings[4];
        this.backButton.setTag(null);
        this.loginButton = (Button) bindings[3];
        this.loginButton.setTag(null);
        this.passwordLayout = (LinearLayout) bindings[9];
        this.phoneEdit = (EditText) bindings[1];
        this.phoneEdit.setTag(null);
        this.phoneLayout = (LinearLayout) bindings[7];
        this.passwordEdit = (EditText) bindings[2];
        this.passwordEdit.setTag(null);
        this.phoneDivider = (View) bindings[8];
        this.bottomDivider = (View) bindings[10];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Queues the first pass, which is also the pass that attaches the text watchers, because
        // only bit 0x20 does that.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // This replaces all pending bits with 0x20, which every mask in executeBindings() contains, so
                // the next pass refreshes everything and attaches the text watchers.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    /**
     * Returns true from any setter or field change until the next executeBindings() pass zeroes
     * the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets bit 0x10, which only the 0x30 masks test, so a new activity rewires the three buttons'
     * listeners and nothing else.
     */
    public void setActivity(LoginRegisterActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        // property id of the activity variable
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    /**
     * Sets bit 0x8, which is inside every view-model mask (0x28, 0x29, 0x2a, 0x2c). A new model
     * therefore re-reads all fields, moves all three registrations to its observables and rewrites
     * both edit texts.
     */
    public void setViewModel(LoginRegisterViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        // property id of the view model variable
        notifyPropertyChanged(50);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids map to bits as 0 to 0x1, 1 to 0x2 and 2 to 0x4. Changing a registration id in
        // executeBindings() without changing these cases would set the wrong bit.
        switch (localFieldId) {
            case 0 :
                return onIntChanged((ObservableInt) object, fieldId);
            case 1 :
                return onStringChanged((ObservableField<String>) object, fieldId);
            case 2 :
                return onBooleanChanged((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * ObservableInt.set() reports field id 0, which sets bit 0x1, so only the 0x29 branches rerun.
     */
    private boolean onIntChanged(ObservableInt int_, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }
    /**
     * A change to phoneText sets bit 0x2, which refreshes only loginButton's text.
     */
    private boolean onStringChanged(ObservableField<String> string, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }
    /**
     * A change to smsButtonEnabled sets bit 0x4, which refreshes only loginButton's enabled state.
     */
    private boolean onBooleanChanged(ObservableBoolean boolean_, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing the flags under one lock lets changes made during this pass start a
        // new pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelCountdown = 0;
        String viewModelSmsButtonText = null;
        LoginRegisterViewModel viewModel = this.viewModel;
        boolean viewModelSmsButtonAbleClick = false;
        String viewModelPhoneNumber = null;
        String viewModelPassword = null;
        LoginRegisterActivity activity = this.activity;
        ClickHandler activityOnClickAndroidViewViewOnClick = null;

        // 0x2f is every bit except the activity bit. Each nested mask then joins one field's own
        // bit (0x1, 0x2, 0x4, or none for the plain strings) with 0x8 and 0x20.
        if ((dirtyFlags & 0x2fL) != 0) {
        if ((dirtyFlags & 0x29L) != 0) {

                ObservableInt viewModelCountdownObservable = null;
                if (viewModel != null) {
                    // read viewModel.countdown
                    viewModelCountdownObservable = viewModel.countdown;
                }
                // Registering null when there is no view model drops the listener on the previous
                // model's countdown.
                updateRegistration(0, viewModelCountdownObservable);
                if (viewModelCountdownObservable != null) {
                    viewModelCountdown = viewModelCountdownObservable.get();
                }
        }
        if ((dirtyFlags & 0x2aL) != 0) {

                ObservableField<String> viewModelSmsButtonTextObservable = null;
                if (viewModel != null) {
                    // read viewModel.smsButtonText
                    viewModelSmsButtonTextObservable = viewModel.phoneText;
                }
                // Id 1 here must match case 1 in onFieldChange, which sets bit 0x2 for this text.
                updateRegistration(1, viewModelSmsButtonTextObservable);
                if (viewModelSmsButtonTextObservable != null) {
                    viewModelSmsButtonText = viewModelSmsButtonTextObservable.get();
                }
        }
        if ((dirtyFlags & 0x2cL) != 0) {

                ObservableBoolean viewModelSmsButtonAbleClickObservable = null;
                if (viewModel != null) {
                    // read viewModel.smsButtonAbleClick
                    viewModelSmsButtonAbleClickObservable = viewModel.smsButtonEnabled;
                }
                updateRegistration(2, viewModelSmsButtonAbleClickObservable);
                if (viewModelSmsButtonAbleClickObservable != null) {
                    viewModelSmsButtonAbleClick = viewModelSmsButtonAbleClickObservable.get();
                }
        }
        // phone and smsCode are plain fields, not observables, so only a new view model or a full
        // rebind (0x28) re-reads them. Assigning them later does not update the edit texts.
        if ((dirtyFlags & 0x28L) != 0) {

                if (viewModel != null) {
                    // read viewModel.phoneNumber
                    viewModelPhoneNumber = viewModel.phone;
                    // read viewModel.password
                    viewModelPassword = viewModel.smsCode;
                }

        }
        }
        // 0x30 is the activity bit (0x10) plus full rebind (0x20).
        if ((dirtyFlags & 0x30L) != 0 && activity != null) {
                if (clickHandler == null) {
                    clickHandler = new ClickHandler();
                }
                activityOnClickAndroidViewViewOnClick = clickHandler.withActivity(activity);
        }
        // This runs even with a null listener, so clearing the activity removes clicks from all
        // three buttons.
        if ((dirtyFlags & 0x30L) != 0) {
            this.registerButton.setOnClickListener(activityOnClickAndroidViewViewOnClick);
            this.backButton.setOnClickListener(activityOnClickAndroidViewViewOnClick);
            this.loginButton.setOnClickListener(activityOnClickAndroidViewViewOnClick);
        }
        if ((dirtyFlags & 0x2cL) != 0) {
            this.loginButton.setEnabled(viewModelSmsButtonAbleClick);
        }
        if ((dirtyFlags & 0x2aL) != 0) {
            TextViewBindingAdapter.setText(this.loginButton, viewModelSmsButtonText);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            // setTextColor takes a colour int, so the countdown value is used directly as that
            // colour, and it is 0 when there is no view model.
            this.loginButton.setTextColor(viewModelCountdown);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            // setText only replaces a view's text when the contents differ from the given value.
            TextViewBindingAdapter.setText(this.phoneEdit, viewModelPhoneNumber);
            TextViewBindingAdapter.setText(this.passwordEdit, viewModelPassword);
        }
        // Only a full rebind attaches the watchers, and later passes without 0x20 leave them in
        // place.
        if ((dirtyFlags & 0x20L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.phoneEdit, null, null, null, phoneNumberandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.passwordEdit, null, null, null, passwordandroidTextAttrChanged);
        }
    }
    /**
     * Copies phoneEdit's text into viewModel.phone on every edit, and the text is dropped while
     * there is no view model. The field is not observable, so this write starts no rebind.
     */
    private InverseBindingListener phoneNumberandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.phoneNumber
            String callbackArg0 = TextViewBindingAdapter.getTextString(phoneEdit);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            LoginRegisterViewModel viewModel = RegisterBinding.this.viewModel;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.phone = callbackArg0;
            }
        }
    };
    /**
     * Copies passwordEdit's text into viewModel.smsCode in the same way, with no effect while the
     * view model is null.
     */
    private InverseBindingListener passwordandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.password
            String callbackArg0 = TextViewBindingAdapter.getTextString(passwordEdit);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            LoginRegisterViewModel viewModel = RegisterBinding.this.viewModel;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.smsCode = callbackArg0;
            }
        }
    };
    /**
     * Forwards clicks to the last bound activity. executeBindings() installs it only when that activity is
     * non-null.
     */
    public static class ClickHandler implements android.view.View.OnClickListener{
        private LoginRegisterActivity activity;
        /**
         * Returns this handler, or null for a null activity, so the result can be passed straight
         * to setOnClickListener.
         */
        public ClickHandler withActivity(LoginRegisterActivity activity) {
            this.activity = activity;
            return activity == null ? null : this;
        }
        @Override
        public void onClick(View paramView) {
            // All three buttons share this handler, so the clicked view is the only per-click
            // detail passed on.
            this.activity.onClick(paramView);
        }
    }

    /**
     * Dispatches on the BR id and returns false for any other id. A value of the wrong type fails
     * the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (cn.dradaria.fitapp.BR.activity == variableId) {
            setActivity((LoginRegisterActivity) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((LoginRegisterViewModel) variable);
            return true;
        }
        return false;
    }
}
