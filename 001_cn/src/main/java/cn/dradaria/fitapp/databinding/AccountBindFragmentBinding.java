/*
 * Binds the account-binding screen layout. The constructor resolves the root LinearLayout, the
 * action bar and the RecyclerView from a three-slot binding array keyed by sViewsWithIds, then
 * invalidates everything so a first pass is scheduled. Dirty state lives in mDirtyFlags and is
 * read and written while synchronized on the binding. executeBindings consumes and clears that
 * state without pushing any value into the views, and setVariable accepts no variable.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.viewmodel.ThirdBindListViewModel;

public class AccountBindFragmentBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.account_bind_actionbar, 1);
        sViewsWithIds.put(R.id.account_bind_recyclerview, 2);
    }

    private final LinearLayout rootLayout;

    public final View actionBar;

    public final RecyclerView recyclerView;

    private ThirdBindListViewModel viewModel;

    /**
     * Starts as -1 so every bit reads dirty until the first executeBindings clears it;
     * invalidateAll then narrows it to the single bit 2.
     */
    private long mDirtyFlags = -1L;

    public AccountBindFragmentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Three slots: 0 is the root, and 1 and 2 are filled from sViewsWithIds, so each index
        // read below must agree with that table.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.actionBar = (View) bindings[1];
        this.recyclerView = (RecyclerView) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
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
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    public void setViewModel(ThirdBindListViewModel ViewModel) {
        this.viewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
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
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
