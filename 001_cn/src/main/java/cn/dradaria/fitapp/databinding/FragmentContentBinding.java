/*
 * Maps a layout made of a scroll view around a linear container and exposes the container to
 * callers. The binding declares no variables. Its passes only clear the dirty flags.
 */
package cn.dradaria.fitapp.databinding;

import cn.dradaria.fitapp.R;

public class FragmentContentBinding extends android.databinding.ViewDataBinding {
    
    /**
     * Null because this layout includes no other layouts.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    
    private static final android.util.SparseIntArray sViewsWithIds;
    
    /**
     * Found through sViewsWithIds, not through a layout tag, so it gets slot 1 of the binding
     * array.
     */
    public final android.widget.LinearLayout fragmentContent;
    private final android.widget.ScrollView scrollView;
    private long mDirtyFlags = -1L;
    
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fragment_content, 1);
    }
    
    public FragmentContentBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        // Two slots: 0 is the scroll view root, 1 is the container listed in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.fragmentContent = ((android.widget.LinearLayout) bindings[1]);
        this.scrollView = ((android.widget.ScrollView) bindings[0]);
        this.scrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
                if (mDirtyFlags != 0) {
                    return true;
                }
        }
        return false;
    }
    public void invalidateAll() {
        synchronized(this) {
            // 4L is the only value ever stored here; with no variables it triggers one pass that
            // changes no view.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so every id returns false.
        switch (localFieldId) {
        }
        return false;
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Clearing the flags is the whole pass, which makes hasPendingBindings() return false
        // afterwards.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so every id is rejected.
        return false;
    }
}
