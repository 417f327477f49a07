/*
 * Keeps the login home screen's views in step with a LoginHomeViewModel and a LoginHomeActivity.
 * Setters and the observable callback only set bits in mDirtyFlags and ask for a rebind.
 * executeBindings() later takes and clears those bits under the lock and updates just the views
 * whose masks match. The view model's wxInstalled boolean decides whether topLayout and
 * secondImage are shown. The activity becomes the click target of both buttons and both images
 * through one reused ClickHandler.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.login.LoginHomeActivity;
import cn.dradaria.fitapp.home.settings.viewmodel.LoginHomeViewModel;

/**
 * Binds the login home layout to a LoginHomeViewModel and a LoginHomeActivity. The dirty bits are
 * 0x1 for viewModel.wxInstalled, 0x2 for viewModel, 0x4 for activity and 0x8 for a full rebind.
 */
public class LoginHomeBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views listed here are looked up by layout id and stored in the given slot of the array
     * mapBindings returns, and the constructor reads slots 6 to 8 back. Slots 0 to 5 hold the root
     * and the bound views, whose tags the constructor clears after lookup.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * Last value passed to setViewModel. While it is null, executeBindings() treats wxInstalled as
     * false and hides topLayout and secondImage.
     */
    private LoginHomeViewModel viewModel;

    /**
     * Last value passed to setActivity. While it is null, the four clickable views get a null
     * click listener.
     */
    private LoginHomeActivity activity;

    /**
     * Created on the first pass that has a non-null activity and reused afterwards, so later
     * rebinds retarget it instead of allocating a new listener.
     */
    private ClickHandler clickHandler;

    // pending-change bits, one per variable or observed field
    private long mDirtyFlags = -1L;
    
    public final ImageView guideImage;
    
    public final Button firstButton;
    
    public final Button secondButton;
    
    public final RelativeLayout topLayout;
    
    public final LinearLayout bottomLayout;
    
    public final ImageView firstImage;
    
    public final ImageView secondImage;
    
    public final LinearLayout loginLayout;
    
    private final ScrollView scrollView;

    static {
        sViewsWithIds.put(R.id.iv_guide, 6);
        sViewsWithIds.put(R.id.login_llyt, 7);
        sViewsWithIds.put(R.id.login_home_third_tip, 8);
    }

    public LoginHomeBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 is the number of observed local fields. It must match the single case in
        // onFieldChange and the id 0 used by updateRegistration in executeBindings().
        super(bindingComponent, root, 1);
        // There are 9 slots: the root at 0, bound views at 1 to 5 and id-only views at 6 to 8.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.guideImage = (ImageView) bindings[6];
        this.firstButton = (Button) bindings[1];
        this.firstButton.setTag(null);
        this.secondButton = (Button) bindings[2];
        this.secondButton.setTag(null);
        this.topLayout = (RelativeLayout) bindings[3];
        this.topLayout.setTag(null);
        this.bottomLayout = (LinearLayout) bindings[8];
        this.firstImage = (ImageView) bindings[5];
        this.firstImage.setTag(null);
        this.secondImage = (ImageView) bindings[4];
        this.secondImage.setTag(null);
        this.loginLayout = (LinearLayout) bindings[7];
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first pass sets visibility and listeners even if no
        // setter is ever called.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so any pending bits collapse into 0x8, which every
                // mask in executeBindings() contains.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    /**
     * Returns true from any setter or field change until the executeBindings() pass that zeroes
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
     * Sets bit 0x4, which only the 0xc masks test. A new activity therefore rewires the click
     * listeners without recomputing visibility.
     */
    public void setActivity(LoginHomeActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // property id of the activity variable
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    /**
     * Sets bit 0x2, which is inside the 0xb mask. The next pass re-reads wxInstalled from the new
     * model and moves the observer registration to that model's field.
     */
    public void setViewModel(LoginHomeViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // property id of the view model variable
        notifyPropertyChanged(50);
        super.requestRebind();
    }

    /**
     * Local id 0 is viewModel.wxInstalled as registered in executeBindings(). Returning true
     * reports that a bit was set and a rebind is needed, and any other id is ignored.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onBooleanChanged((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * ObservableBoolean.set() reports field id 0, which sets bit 0x1, so only the visibility
     * branch reruns.
     */
    private boolean onBooleanChanged(ObservableBoolean boolean_, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing the flags in one locked step means a change arriving during this
        // pass sets fresh bits and leads to another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelUnableClik = false;
        // The locals fix one snapshot of both variables for the rest of the pass.
        LoginHomeActivity activity = this.activity;
        LoginHomeViewModel viewModel = this.viewModel;
        ClickHandler activityOnClickAndroidViewViewOnClick = null;
        int rootLoginHomeWechatLoginUnableRootLoginHomeWechatLoginVISIBLE1RootLoginHomeWechatLoginGONE = 0;

        // 0xb combines wxInstalled (0x1), viewModel (0x2) and full rebind (0x8), so a pass caused
        // only by the activity bit (0x4) skips this block.
        if ((dirtyFlags & 0xbL) != 0) {
                ObservableBoolean viewModelUnableClikObservable = null;
                if (viewModel != null) {
                    // read viewModel.wxInstalled
                    viewModelUnableClikObservable = viewModel.wxInstalled;
                }
                // Registering null when there is no view model drops the listener on the
                // previously watched wxInstalled, so a replaced model stops driving this binding.
                updateRegistration(0, viewModelUnableClikObservable);
                if (viewModelUnableClikObservable != null) {
                    viewModelUnableClik = viewModelUnableClikObservable.get();
                }
            if ((dirtyFlags & 0xbL) != 0) {
                // For example, wxInstalled true gives View.VISIBLE, and false or a missing view
                // model gives View.GONE.
                if(viewModelUnableClik) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read viewModel.wxInstalled ? View.VISIBLE : View.GONE
                rootLoginHomeWechatLoginUnableRootLoginHomeWechatLoginVISIBLE1RootLoginHomeWechatLoginGONE = viewModelUnableClik ? View.VISIBLE : View.GONE;
        }
        // 0xc is the activity bit (0x4) plus full rebind (0x8).
        if ((dirtyFlags & 0xcL) != 0 && activity != null) {
                if (clickHandler == null) {
                    clickHandler = new ClickHandler();
                }
                activityOnClickAndroidViewViewOnClick = clickHandler.withActivity(activity);
        }
        // This runs even when activity is null, so clearing the activity removes the listener from
        // all four views.
        if ((dirtyFlags & 0xcL) != 0) {
            this.firstButton.setOnClickListener(activityOnClickAndroidViewViewOnClick);
            this.secondButton.setOnClickListener(activityOnClickAndroidViewViewOnClick);
            this.firstImage.setOnClickListener(activityOnClickAndroidViewViewOnClick);
            this.secondImage.setOnClickListener(activityOnClickAndroidViewViewOnClick);
        }
        // Both views take the same value, so they are shown or hidden together.
        if ((dirtyFlags & 0xbL) != 0) {
            this.topLayout.setVisibility(rootLoginHomeWechatLoginUnableRootLoginHomeWechatLoginVISIBLE1RootLoginHomeWechatLoginGONE);
            this.secondImage.setVisibility(rootLoginHomeWechatLoginUnableRootLoginHomeWechatLoginVISIBLE1RootLoginHomeWechatLoginGONE);
        }
    }
    /**
     * Forwards clicks to the last bound activity. executeBindings() installs it only when that activity is
     * non-null.
     */
    public static class ClickHandler implements android.view.View.OnClickListener{
        private LoginHomeActivity activity;
        /**
         * Returns this handler, or null for a null activity, so the result can go straight to
         * setOnClickListener.
         */
        public ClickHandler withActivity(LoginHomeActivity activity) {
            this.activity = activity;
            return activity == null ? null : this;
        }
        @Override
        public void onClick(View paramView) {
            // All four views share this handler, so the clicked view is the only per-click detail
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
            setActivity((LoginHomeActivity) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((LoginHomeViewModel) variable);
            return true;
        }
        return false;
    }
}
