/*
 * Holds the views of a picture-management content layout: a root LinearLayout and an inner
 * LinearLayout, found by its fragment_content id at slot 1, that callers reach through
 * fragmentContent. No value is bound to either view. executeBindings only clears the dirty bits,
 * and setVariable accepts no ids.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.picture.PictureManagementViewModel;

public class PictureContentBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.fragment_content, 1);
    }

    // views
    public final LinearLayout fragmentContent;
    private final LinearLayout rootLayout;
    // variables
    private PictureManagementViewModel mViewModel;
    // Bit flags of the bound values that changed since the last executeBindings()
    private long mDirtyFlags = -1L;

    public PictureContentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Two slots: 0 is the root, whose tag is cleared below, and 1 is the content container
        // from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.fragmentContent = (LinearLayout) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void setViewModel(PictureManagementViewModel mViewModel) {
        // Only stores the reference; it sets no dirty bit and requests no rebind.
        this.mViewModel = mViewModel;
    }

    public void invalidateAll() {
        synchronized (this) {
            // The single full-refresh bit replaces any pending ones, so hasPendingBindings reports
            // true until the next executeBindings.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the bits is the whole binding pass, since no view depends on a value.
            long dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
