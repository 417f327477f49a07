/*
 * Keeps the views of a third-party account screen in step with a BindThirdPartyViewModel and a
 * BindThirdPartyActivity. Setters and observable change callbacks only set bits in dirtyFlags and
 * ask for a rebind. executeBindings() later takes and clears those bits, re-reads only the values
 * whose bits are set, and writes them to the views. The view model's unionId field drives the text
 * of bindStatusText and its accessToken field drives the text of bindButton, each watched through
 * observable slot 0 or 1. Clicks on bindButton reach the activity's onClick through one reused
 * BindThirdPartyClickHandler.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.bind.BindThirdPartyActivity;
import cn.dradaria.fitapp.home.settings.viewmodel.BindThirdPartyViewModel;
import cn.dradaria.fitapp.photoalbumdial.RoundImageView;

/**
 * 绑定第三方账号
 */
public class BindThirdPartyActivityBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps the layout IDs of untagged views to their indexes in the bindings array, 3 to 5 here,
     * after the bound views at 0 to 2.
     */
    private static final SparseIntArray viewIds;
    static  {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.account_bind_thrid_actionbar, 3);
        viewIds.put(R.id.bind_third_head_icon, 4);
        viewIds.put(R.id.bind_third_account_name, 5);
    }

    // variables
    private BindThirdPartyViewModel viewModel;
    private BindThirdPartyActivity activity;
    /**
     * Created on the first pass that has an activity and reused afterwards; only its activity
     * reference changes.
     */
    private BindThirdPartyActivityBinding.BindThirdPartyClickHandler clickHandler;

    /**
     * Starts with every bit set, so the first pass in executeBindings() takes every branch. Bits: 0x1
     * accountName changed, 0x2 bindStatus changed, 0x4 view model set, 0x8 activity set, 0x10 full
     * invalidation.
     */
    private long dirtyFlags = -1;
    public final View actionBar;
    public final TextView accountName;
    public final TextView bindStatusText;
    public final RoundImageView headIcon;
    public final Button bindButton;
    private final RelativeLayout rootLayout;

    public BindThirdPartyActivityBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 2 reserves the two observable slots that updateRegistration() fills in
        // executeBindings().
        super(bindingComponent, root, 2);
        // Finds 6 views: indexes 0 to 2 are the views tagged for binding in the layout, and 3 to 5
        // come from viewIds.
        Object[] bindings = mapBindings(bindingComponent, root, 6, includes, viewIds);
        this.actionBar = (View) bindings[3];
        this.accountName = (TextView) bindings[5];
        this.bindStatusText = (TextView) bindings[1];
        // Only the tagged views have their binding tags cleared once they have been found.
        this.bindStatusText.setTag(null);
        this.headIcon = (RoundImageView) bindings[4];
        this.bindButton = (Button) bindings[2];
        this.bindButton.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass fills every view even if no variable is ever
        // set.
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
            // Replaces pending bits instead of adding to them. 0x10 is part of every mask tested
            // in executeBindings(), so nothing is skipped.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }
    

    @Override
    protected boolean onFieldChange(int localFieldId, Object obj, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onChangeViewModelAccountName((android.databinding.ObservableField<String>) obj, fieldId);
        case 1 :
            return onChangeViewModelBindStatus((android.databinding.ObservableField<String>) obj, fieldId);
        }
        return false;
    }
    /**
     * An observable's set() reports field id 0; any other id is ignored, returns false and marks
     * nothing.
     */
    private boolean onChangeViewModelAccountName(android.databinding.ObservableField<String> viewModelAccountName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelBindStatus(android.databinding.ObservableField<String> viewModelBindStatus, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x8 is only in the 0x18 mask, so a new activity re-points the click listener and leaves
     * both texts alone.
     */
    public void setActivity(BindThirdPartyActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    /**
     * Bit 0x4 is in both text masks, so both observables are looked up again and re-registered on
     * the new model.
     */
    public void setViewModel(BindThirdPartyViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x4L;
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
        java.lang.String viewModelAccountNameGet = null;
        BindThirdPartyViewModel viewModel = this.viewModel;
        BindThirdPartyActivity activity = this.activity;
        BindThirdPartyActivityBinding.BindThirdPartyClickHandler activityOnClickAndroidViewViewOnClickListener = null;
        android.databinding.ObservableField<java.lang.String> viewModelAccountName = null;
        android.databinding.ObservableField<java.lang.String> viewModelBindStatus = null;
        java.lang.String viewModelBindStatusGet = null;

        if ((dirtyFlags & 0x17) != 0) {
            // 0x15 is the slot 0 bit, the view-model bit or full invalidation.
            if ((dirtyFlags & 0x15) != 0) {
                if (viewModel != null) {
                    // read viewModel.accountName
                    viewModelAccountName = viewModel.unionId;
                }
                // Moves slot 0's listener onto the current field; with a null view model the field
                // is null, the slot is emptied and the text set below is null.
                updateRegistration(0, viewModelAccountName);

                if (viewModelAccountName != null) {
                    // read viewModel.accountName.get
                    viewModelAccountNameGet = viewModelAccountName.get();
                }
            }
            // 0x16 is the slot 1 bit, the view-model bit or full invalidation; the same steps run
            // for slot 1.
            if ((dirtyFlags & 0x16) != 0) {
                if (viewModel != null) {
                    // read viewModel.bindStatus
                    viewModelBindStatus = viewModel.accessToken;
                }
                updateRegistration(1, viewModelBindStatus);

                if (viewModelBindStatus != null) {
                    // read viewModel.bindStatus.get
                    viewModelBindStatusGet = viewModelBindStatus.get();
                }
            }
        }
        // 0x18 is the activity bit or full invalidation. With a null activity the local listener
        // stays null, so bindButton's click listener is cleared below.
        if ((dirtyFlags & 0x18) != 0) {


                if (activity != null) {
                    // read activity::onClick
                    activityOnClickAndroidViewViewOnClickListener = (((clickHandler == null) ? (clickHandler = new BindThirdPartyActivityBinding.BindThirdPartyClickHandler()) : clickHandler).setActivity(activity));
            }
        }
        if ((dirtyFlags & 0x15) != 0) {
            // The unionId value goes to bindStatusText and the accessToken value goes to
            // bindButton, whatever the local names say.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.bindStatusText, viewModelAccountNameGet);
        }
        if ((dirtyFlags & 0x18) != 0) {
            this.bindButton.setOnClickListener(activityOnClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x16) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.bindButton, viewModelBindStatusGet);
        }
    }
    
    /**
     * Forwards each click, with the clicked view, to the activity's onClick.
     */
    public static class BindThirdPartyClickHandler implements android.view.View.OnClickListener{
        private BindThirdPartyActivity activity;
    
        /**
         * Returns null for a null activity so the caller installs no listener rather than one
         * whose onClick would dereference null.
         */
        public BindThirdPartyClickHandler setActivity(BindThirdPartyActivity activity) {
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
            setActivity((BindThirdPartyActivity) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((BindThirdPartyViewModel) variable);
            return true;
        }
        return false;
    }
}
