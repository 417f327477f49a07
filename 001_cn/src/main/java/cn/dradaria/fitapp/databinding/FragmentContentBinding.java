package cn.dradaria.fitapp.databinding;

import cn.dradaria.fitapp.R;

/**
 * No variables and no observed fields, hence the 0 in the constructor. The binding only exposes
 * the inner LinearLayout.
 */
public class FragmentContentBinding extends android.databinding.ViewDataBinding {
    
    private static final android.databinding.ViewDataBinding.b_2 sIncludes;
    
    private static final android.util.SparseIntArray sViewsWithIds;
    
    public final android.widget.LinearLayout fragmentContent;
    private final android.widget.ScrollView scrollView;
    private long mDirtyFlags = -1L;
    
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Maps the content id to index 1. The root scroll view is index 0, so the constructor asks
        // for 2 indexes.
        sViewsWithIds.put(R.id.fragment_content, 1);
    }
    
    public FragmentContentBinding(android.databinding.f bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = a(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.fragmentContent = ((android.widget.LinearLayout) bindings[1]);
        this.scrollView = ((android.widget.ScrollView) bindings[0]);
        this.scrollView.setTag(null);
        a(root);
        j();
    }
    @Override
    public boolean d() {
        synchronized(this) {
                if (mDirtyFlags != 0) {
                    return true;
                }
        }
        return false;
    }
    public void j() {
        synchronized(this) {
            mDirtyFlags = 4L;
        }
        f();
    }
    
    @Override
    protected boolean a(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }
    
    @Override
    protected void c() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
