/*
 * Keeps the SMS code screen in step with an SMSCodeReViewModel and an SMSCodeReviewActivity. Three
 * view-model observables (countdown, smsCodeText, enabled) drive secondButton's text colour, text
 * and enabled state. The plain smsCode string is shown in phoneEdit and updated from it as the
 * user types. Bits 0x1, 0x2 and 0x4 mark those observables, 0x8 the view model, 0x10 the activity
 * and 0x20 a full rebind, and executeBindings() takes and clears them under the lock and runs only
 * the matching branches. Both buttons send clicks to the activity through one reused ClickHandler.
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
import cn.dradaria.fitapp.home.settings.login.SMSCodeReviewActivity;
import cn.dradaria.fitapp.home.settings.viewmodel.SMSCodeReViewModel;

public class SmsCodeReviewBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 4 to 10 are found only by layout id. Slots 0 to 3 are the root, phoneEdit and the two
     * buttons, whose tags the constructor clears.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * Last value passed to setViewModel. While it is null, a pass leaves secondButton disabled
     * with null text and colour 0, and gives phoneEdit null text.
     */
    private SMSCodeReViewModel viewModel;

    private SMSCodeReviewActivity activity;

    /**
     * Created on the first pass with a non-null activity and reused afterwards.
     */
    private ClickHandler clickHandler;
    
    public final Button firstButton;
    
    public final View tipDivider;
    
    public final Button secondButton;
    
    public final LinearLayout numberLayout;
    
    public final View numberDivider;
    
    public final LinearLayout passwordLayout;
    
    public final TextView tipText;
    
    public final EditText phoneEdit;
    
    public final View tipView;
    
    private final RelativeLayout rootLayout;
    
    /**
     * Filled from id-only slot 8 and never touched by executeBindings(), unlike phoneEdit, which
     * is bound both ways to viewModel.smsCode.
     */
    public final EditText codeEdit;

    // pending-change bits, one per variable or observed field
    private long mDirtyFlags = -1L;
    static {
        sViewsWithIds.put(R.id.retrieve_password_actionbar, 4);
        sViewsWithIds.put(R.id.retrieve_password_tip_tv, 5);
        sViewsWithIds.put(R.id.retrieve_password_tip_view, 6);
        sViewsWithIds.put(R.id.retrieve_password_num_layt, 7);
        sViewsWithIds.put(R.id.retrieve_phone, 8);
        sViewsWithIds.put(R.id.retrieve_password_num_view, 9);
        sViewsWithIds.put(R.id.retrieve_password_password_layt, 10);
    }

    public SmsCodeReviewBinding(DataBindingComponent bindingComponent, View root) {
        // 3 observed local fields, matching the three cases in onFieldChange and the registration
        // ids 0 to 2.
        super(bindingComponent, root, 3);
        // There are 11 slots: the root, three bound views and seven id-only views.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.firstButton = (Button) bindings[3];
        this.firstButton.setTag(null);
        this.tipDivider = (View) bindings[4];
        this.secondButton = (Button) bindings[2];
        this.secondButton.setTag(null);
        this.numberLayout = (LinearLayout) bindings[7];
        this.numberDivider = (View) bindings[9];
        this.passwordLayout = (LinearLayout) bindings[10];
        this.phoneEdit = (EditText) bindings[1];
        this.phoneEdit.setTag(null);
        this.tipText = (TextView) bindings[5];
        this.tipView = (View) bindings[6];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.codeEdit = (EditText) bindings[8];
        setRootTag(root);
        // Queues the first pass, the only kind that attaches phoneEdit's watcher, because that
        // needs bit 0x20.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Any pending bits collapse into 0x20, which every mask in executeBindings() contains.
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
     * Sets bit 0x8, which every view-model mask includes. A new model re-reads smsCode and all
     * three observables and moves their registrations.
     */
    public void setViewModel(SMSCodeReViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        // property id of the view model variable
        notifyPropertyChanged(50);
        super.requestRebind();
    }
    /**
     * Sets bit 0x10, which only the 0x30 masks test, so only the buttons' listeners change.
     */
    public void setActivity(SMSCodeReviewActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        // property id of the activity variable
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    /**
     * Returns true only when a handler below sets a bit, which makes the framework schedule a
     * rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids map to bits as 0 to 0x1, 1 to 0x2 and 2 to 0x4, and they must follow the
        // registration ids used in executeBindings().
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
     * ObservableInt.set() reports field id 0, which sets bit 0x1, so only the text-colour branch
     * reruns.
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
     * A change to smsCodeText sets bit 0x2, which refreshes only secondButton's text.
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
     * A change to enabled sets bit 0x4, which refreshes only secondButton's enabled state.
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
        // Reading and zeroing the flags under one lock lets changes made during this pass start
        // another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelPhoneNumber = null;
        SMSCodeReViewModel viewModel = this.viewModel;
        int viewModelCountdown = 0;
        String viewModelRetrievePasswordCode = null;
        boolean viewModelSmsButtonAbleClick = false;
        ClickHandler activityOnClickAndroidViewViewOnClick = null;
        SMSCodeReviewActivity activity = this.activity;

        // 0x2f is every bit except the activity bit. Each nested mask joins one field's bit with
        // 0x8 and 0x20.
        if ((dirtyFlags & 0x2fL) != 0) {
        // smsCode is a plain field, so only a new view model or a full rebind (0x28) re-reads it,
        // and later assignments do not reach phoneEdit.
        if ((dirtyFlags & 0x28L) != 0) {

                if (viewModel != null) {
                    // read viewModel.phoneNumber
                    viewModelPhoneNumber = viewModel.smsCode;
                }
        }
        if ((dirtyFlags & 0x29L) != 0) {

                ObservableInt viewModelCountdownObservable = null;
                if (viewModel != null) {
                    // read viewModel.countdown
                    viewModelCountdownObservable = viewModel.countdown;
                }
                // Registering null when there is no view model drops the listener on the previous
                // countdown.
                updateRegistration(0, viewModelCountdownObservable);
                if (viewModelCountdownObservable != null) {
                    viewModelCountdown = viewModelCountdownObservable.get();
                }
        }
        if ((dirtyFlags & 0x2aL) != 0) {

                ObservableField<String> viewModelRetrievePasswordCodeObservable = null;
                if (viewModel != null) {
                    // read viewModel.retrievePasswordCode
                    viewModelRetrievePasswordCodeObservable = viewModel.smsCodeText;
                }
                // Id 1 must match case 1 in onFieldChange, which sets bit 0x2 for this text.
                updateRegistration(1, viewModelRetrievePasswordCodeObservable);
                if (viewModelRetrievePasswordCodeObservable != null) {
                    viewModelRetrievePasswordCode = viewModelRetrievePasswordCodeObservable.get();
                }
        }
        if ((dirtyFlags & 0x2cL) != 0) {

                ObservableBoolean viewModelSmsButtonAbleClickObservable = null;
                if (viewModel != null) {
                    // read viewModel.smsButtonAbleClick
                    viewModelSmsButtonAbleClickObservable = viewModel.enabled;
                }
                // Id 2 must match case 2 in onFieldChange, which sets bit 0x4 for this flag.
                updateRegistration(2, viewModelSmsButtonAbleClickObservable);
                if (viewModelSmsButtonAbleClickObservable != null) {
                    viewModelSmsButtonAbleClick = viewModelSmsButtonAbleClickObservable.get();
                }
        }
        }
        // 0x30 is the activity bit plus full rebind. A null activity leaves the listener null.
        if ((dirtyFlags & 0x30L) != 0 && activity != null) {
                if (clickHandler == null) {
                    clickHandler = new ClickHandler();
                }
                activityOnClickAndroidViewViewOnClick = clickHandler.withActivity(activity);
        }
        // This runs even with a null listener, so clearing the activity removes clicks from both
        // buttons.
        if ((dirtyFlags & 0x30L) != 0) {
            this.firstButton.setOnClickListener(activityOnClickAndroidViewViewOnClick);
            this.secondButton.setOnClickListener(activityOnClickAndroidViewViewOnClick);
        }
        if ((dirtyFlags & 0x2cL) != 0) {
            // All three observables land on secondButton, and firstButton only gets the click
            // listener.
            this.secondButton.setEnabled(viewModelSmsButtonAbleClick);
        }
        if ((dirtyFlags & 0x2aL) != 0) {
            TextViewBindingAdapter.setText(this.secondButton, viewModelRetrievePasswordCode);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            // setTextColor takes a colour int, so the countdown value is used directly as that
            // colour, and it is 0 without a view model.
            this.secondButton.setTextColor(viewModelCountdown);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            // setText only replaces the text when the contents differ from the given value.
            TextViewBindingAdapter.setText(this.phoneEdit, viewModelPhoneNumber);
        }
        // Only a full rebind attaches the watcher, and later passes leave it in place.
        if ((dirtyFlags & 0x20L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.phoneEdit, null, null, null, phoneNumberandroidTextAttrChanged);
        }
    }
    /**
     * Copies phoneEdit's text into viewModel.smsCode on every edit, and the text is dropped while
     * there is no view model. The field is plain, so the write starts no rebind.
     */
    private InverseBindingListener phoneNumberandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.phoneNumber
            String callbackArg0 = TextViewBindingAdapter.getTextString(phoneEdit);
            // localize variables for thread safety
            // viewModel
            SMSCodeReViewModel viewModel = SmsCodeReviewBinding.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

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
        private SMSCodeReviewActivity activity;
        /**
         * Returns this handler, or null for a null activity, ready for setOnClickListener.
         */
        public ClickHandler withActivity(SMSCodeReviewActivity activity) {
            this.activity = activity;
            return activity == null ? null : this;
        }
        @Override
        public void onClick(View paramView) {
            // Both buttons share this handler, so the clicked view is the only per-click detail
            // passed on.
            this.activity.onClick(paramView);
        }
    }

    /**
     * Dispatches on the BR id and returns false for any other id. A value of the wrong type fails
     * the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((SMSCodeReViewModel) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.activity == variableId) {
            setActivity((SMSCodeReviewActivity) variable);
            return true;
        }
        return false;
    }
}
