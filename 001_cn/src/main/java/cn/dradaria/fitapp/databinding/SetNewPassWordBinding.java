/*
 * Keeps the set-new-password screen's two edit texts in step with a SetNewPassWordViewModel, and
 * sends back and confirm clicks to a SetNewPassWordActivity. No observables are registered, so
 * three dirty bits suffice: 0x1 for the view model, 0x2 for the activity and 0x4 for a full
 * rebind. The view model's password and confirmPassword strings reach the edit texts only when the
 * view model is set or everything is invalidated. Edits flow back into those two fields through
 * listeners attached on the first full pass.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.login.SetNewPassWordActivity;
import cn.dradaria.fitapp.home.settings.viewmodel.SetNewPassWordViewModel;

public class SetNewPassWordBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 5 to 13 hold views found only by layout id, and the constructor reads them back from
     * those slots. Slots 0 to 4 hold the root, both edit texts and both buttons.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * Read only when bit 0x1 or 0x4 is set. Its fields are plain strings, so changing them on the
     * model reaches the views only after another setViewModel or invalidateAll.
     */
    private SetNewPassWordViewModel viewModel;

    private SetNewPassWordActivity activity;

    /**
     * Created on the first pass with a non-null activity and reused afterwards.
     */
    private ClickHandler clickHandler;
    
    public final TextView tipText;
    
    public final Button backButton;
    
    public final Button confirmButton;
    
    public final View divider;
    
    public final ToggleButton passwordToggle;
    
    public final LinearLayout bottomLayout;
    
    public final View repeatDivider;
    
    public final EditText passwordEdit;
    
    public final LinearLayout passwordLayout;
    
    public final ToggleButton repeatPasswordToggle;
    
    public final View passwordDivider;
    
    public final EditText repeatPasswordEdit;
    
    private final RelativeLayout rootLayout;
    
    public final LinearLayout repeatLayout;

    // pending-change bits, one per variable
    private long mDirtyFlags = -1L;
    static {
        sViewsWithIds.put(R.id.set_new_passwrd_actionbar, 5);
        sViewsWithIds.put(R.id.set_new_passwrd_layt, 6);
        sViewsWithIds.put(R.id.set_new_passwrd_display, 7);
        sViewsWithIds.put(R.id.set_new_passwrd_view1, 8);
        sViewsWithIds.put(R.id.set_repasswrd_layt, 9);
        sViewsWithIds.put(R.id.set_re_passwrd_display, 10);
        sViewsWithIds.put(R.id.set_new_passwrd_view2, 11);
        sViewsWithIds.put(R.id.register_phone_num_tip, 12);
        sViewsWithIds.put(R.id.set_new_passwrd_bottom_layt, 13);
    }

    public SetNewPassWordBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observed local fields, which is why onFieldChange handles no ids.
        super(bindingComponent, root, 0);
        // There are 14 slots: the root, four bound views and nine id-only views.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.tipText = (TextView) bindings[12];
        this.backButton = (Button) bindings[4];
        this.backButton.setTag(null);
        this.confirmButton = (Button) bindings[3];
        this.confirmButton.setTag(null);
        this.divider = (View) bindings[5];
        this.passwordToggle = (ToggleButton) bindings[7];
        this.bottomLayout = (LinearLayout) bindings[13];
        this.repeatDivider = (View) bindings[11];
        this.passwordEdit = (EditText) bindings[1];
        this.passwordEdit.setTag(null);
        this.passwordLayout = (LinearLayout) bindings[6];
        this.repeatPasswordToggle = (ToggleButton) bindings[10];
        this.passwordDivider = (View) bindings[8];
        this.repeatPasswordEdit = (EditText) bindings[2];
        this.repeatPasswordEdit.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.repeatLayout = (LinearLayout) bindings[9];
        setRootTag(root);
        // Queues the first pass, which is the pass that attaches the text watchers, because only
        // bit 0x4 does that.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Pending bits collapse into 0x4, which every mask in executeBindings() contains.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Returns true from any setter until the next executeBindings() pass zeroes the flags.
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
     * Sets bit 0x2, which only the 0x6 masks test, so a new activity rewires the two buttons
     * without touching the edit texts.
     */
    public void setActivity(SetNewPassWordActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // property id of the activity variable
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    /**
     * Sets bit 0x1, which only the 0x5 masks test.
     */
    public void setViewModel(SetNewPassWordViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // property id of the view model variable
        notifyPropertyChanged(50);
        super.requestRebind();
    }

    /**
     * executeBindings() registers no observables, so this returns false for every id.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing the flags under one lock lets changes made during the pass start
        // another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelPassword = null;
        String viewModelRepeatPassword = null;
        SetNewPassWordViewModel viewModel = this.viewModel;
        ClickHandler activityOnClickAndroidViewViewOnClick = null;
        SetNewPassWordActivity activity = this.activity;

        // For example, setViewModel alone leaves 0x1, which 0x5 matches and 0x6 does not, so the
        // edit texts are rewritten and the click listeners stay as they were.
        if ((dirtyFlags & 0x5L) != 0) {

                // With a null view model both strings stay null, and both edit texts get null
                // text.
                if (viewModel != null) {
                    // read viewModel.password
                    viewModelPassword = viewModel.password;
                    // read viewModel.repeatPassword
                    viewModelRepeatPassword = viewModel.confirmPassword;
                }
        }
        // 0x6 is the activity bit plus full rebind. A null activity leaves the listener null.
        if ((dirtyFlags & 0x6L) != 0 && activity != null) {
                if (clickHandler == null) {
                    clickHandler = new ClickHandler();
                }
                activityOnClickAndroidViewViewOnClick = clickHandler.withActivity(activity);
        }
        // This runs even when the listener is null, so clearing the activity removes clicks from
        // both buttons.
        if ((dirtyFlags & 0x6L) != 0) {
            this.backButton.setOnClickListener(activityOnClickAndroidViewViewOnClick);
            this.confirmButton.setOnClickListener(activityOnClickAndroidViewViewOnClick);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // setText only replaces a view's text when the contents differ from the given value.
            TextViewBindingAdapter.setText(this.passwordEdit, viewModelPassword);
            TextViewBindingAdapter.setText(this.repeatPasswordEdit, viewModelRepeatPassword);
        }
        // Only a full rebind attaches the watchers, and later passes leave them in place.
        if ((dirtyFlags & 0x4L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.passwordEdit, null, null, null, passwordandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.repeatPasswordEdit, null, null, null, repeatPasswordandroidTextAttrChanged);
        }
    }
    /**
     * Copies passwordEdit's text into viewModel.password on every edit, and the text is dropped
     * while there is no view model. The field is plain, so the write starts no rebind.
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
            SetNewPassWordViewModel viewModel = SetNewPassWordBinding.this.viewModel;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.password = callbackArg0;
            }
        }
    };
    /**
     * Copies repeatPasswordEdit's text into viewModel.confirmPassword in the same way.
     */
    private InverseBindingListener repeatPasswordandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.repeatPassword
            String callbackArg0 = TextViewBindingAdapter.getTextString(repeatPasswordEdit);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            SetNewPassWordViewModel viewModel = SetNewPassWordBinding.this.viewModel;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.confirmPassword = callbackArg0;
            }
        }
    };
    /**
     * Forwards clicks to the last bound activity. executeBindings() installs it only when that activity is
     * non-null.
     */
    public static class ClickHandler implements android.view.View.OnClickListener{
        private SetNewPassWordActivity activity;
        /**
         * Returns this handler, or null for a null activity, ready for setOnClickListener.
         */
        public ClickHandler withActivity(SetNewPassWordActivity activity) {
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
        if (cn.dradaria.fitapp.BR.activity == variableId) {
            setActivity((SetNewPassWordActivity) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((SetNewPassWordViewModel) variable);
            return true;
        }
        return false;
    }
}
