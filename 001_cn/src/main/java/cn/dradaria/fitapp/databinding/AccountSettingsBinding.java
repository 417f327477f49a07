/*
 * Connects an account-settings layout to an activity by installing the activity as the sign-out
 * button's click target. The constructor maps the views into fields and starts a first pass.
 * setActivity() records the activity, marks a dirty bit and asks for a rebind. executeBindings()
 * then reads and clears the bits under the object's lock, and gives the button a shared click
 * handler that forwards clicks to the activity. Until an activity is set, each pass gives the
 * button a null listener.
 */
package cn.dradaria.fitapp.databinding;

import cn.dradaria.fitapp.R;

public class AccountSettingsBinding extends android.databinding.ViewDataBinding {
    
    /**
     * Null because this layout includes no other layouts.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    
    /**
     * Maps view ids to slots in the array that mapBindings() fills, so views found by id land at
     * fixed indices.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    
    public final android.view.View actionbar;
    public final android.widget.Button signOutButton;
    public final android.support.v7.widget.RecyclerView recyclerView;
    private final android.widget.RelativeLayout rootLayout;
    /**
     * Read only inside executeBindings(); a change reaches the views only after setActivity() has
     * set bit 0x1 and a pass has run.
     */
    private cn.dradaria.fitapp.home.settings.AccountManagementActivity activity;
    /**
     * Created on the first pass that sees a non-null activity, then reused, so repeated passes do
     * not allocate new listeners.
     */
    private cn.dradaria.fitapp.databinding.AccountSettingsBinding.AccountSettingsClickHandler clickHandler;
    /**
     * Starts with every bit set; the constructor's call to invalidateAll() narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;
    
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.account_settings_actionbar, 2);
        sViewsWithIds.put(R.id.account_settings_recyclerview, 3);
    }
    
    public AccountSettingsBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        // Fills a 4-slot array: slot 0 is the root and slot 1 the sign-out button, both found
        // through layout tags; slots 2 and 3 come from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.actionbar = (android.view.View) bindings[2];
        this.signOutButton = (android.widget.Button) bindings[1];
        // Clears the tag the layout used to mark this view for binding.
        this.signOutButton.setTag(null);
        this.recyclerView = (android.support.v7.widget.RecyclerView) bindings[3];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Without this call the sign-out button would get no listener until setActivity() is
        // called.
        invalidateAll();
    }
    @Override
    public boolean hasPendingBindings() {
        // Read under the lock because setters may change the bits from another thread.
        synchronized(this) {
                if (mDirtyFlags != 0) {
                    return true;
                }
        }
        return false;
    }
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x2 is the initial binding. Together with 0x1 (activity) it forms the 0x3 mask
            // tested in executeBindings().
            mDirtyFlags = 2L;
        }
        requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no local id can arrive and every call returns
        // false.
        switch (localFieldId) {
        }
        return false;
    }
    /**
     * Only the field and bit 0x1 change here; the button is updated later, on the pass that
     * requestRebind() schedules.
     */
    public void setActivity(cn.dradaria.fitapp.home.settings.AccountManagementActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and then clears the bits under the lock, so a setter call made during the pass
        // sets fresh bits and is picked up by the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        cn.dradaria.fitapp.databinding.AccountSettingsBinding.AccountSettingsClickHandler activityOnClickAndroidViewViewAndroidDatabindingViewDataBinding = null;
        cn.dradaria.fitapp.home.settings.AccountManagementActivity activity = this.activity;
        cn.dradaria.fitapp.databinding.AccountSettingsBinding.AccountSettingsClickHandler activityOnClickAndroidViewViewAndroidDatabindingViewDataBinding1 = null;
        
        // Mask 0x3 covers the activity bit and the initial bit. For example, after setActivity()
        // the flags are 0x1, 0x1 & 0x3 is non-zero, and the listener is rebuilt.
        if ((dirtyFlags & 0x3L) != 0) {
    
    
    
    
            boolean activityJavaLangObjectNull = false;
    
    
    
            activityJavaLangObjectNull = (cn.dradaria.fitapp.home.settings.AccountManagementActivity) activity != null;
            // With a null activity this branch is skipped and the button's listener is set to
            // null.
            if (activityJavaLangObjectNull) {
    
    
                if (clickHandler == null) { clickHandler = new AccountSettingsClickHandler(); }
                activityOnClickAndroidViewViewAndroidDatabindingViewDataBinding = clickHandler.setActivity((cn.dradaria.fitapp.home.settings.AccountManagementActivity) activity);
            }
            activityOnClickAndroidViewViewAndroidDatabindingViewDataBinding1 = activityOnClickAndroidViewViewAndroidDatabindingViewDataBinding;
        }
        if ((dirtyFlags & 0x3L) != 0) {
    
            this.signOutButton.setOnClickListener(activityOnClickAndroidViewViewAndroidDatabindingViewDataBinding1);
        }
    }
    public static class AccountSettingsClickHandler implements android.view.View.OnClickListener {
        private cn.dradaria.fitapp.home.settings.AccountManagementActivity value;
        public AccountSettingsClickHandler setActivity(cn.dradaria.fitapp.home.settings.AccountManagementActivity value) {
            this.value = value;
            // Returning null for a null activity lets the caller pass the result straight to
            // setOnClickListener() and clear the listener.
            return this.value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // value is not null here: the handler is installed only when setActivity() returned
            // this, which needs a non-null value.
            this.value.onClick(arg0);
        }
    }
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): initial binding
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts only the activity variable and returns false for any other id, so the caller can
        // tell that the variable was not used.
        if (cn.dradaria.fitapp.BR.activity == variableId) {
            setActivity((cn.dradaria.fitapp.home.settings.AccountManagementActivity) variable);
            return true;
        }
        return false;
    }
}
