/*
 * Binds a layout made of one root RelativeLayout with no bound expressions: the constructor maps
 * that single view and schedules a rebind, and executeBindings only takes and clears the dirty
 * flags.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import cn.dradaria.fitapp.home.data.SampleRecord;

/**
 * 描述：空View
 */
public class AccountSettingEmptyItemBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final RelativeLayout rootLayout;
    private SampleRecord record;
    /**
     * Starts with all bits set; the constructor's invalidateAll replaces that with 2, and
     * executeBindings resets it to 0, so hasPendingBindings stays true only until the first bind
     * runs.
     */
    private long dirtyFlags = -1L;

    public AccountSettingEmptyItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 0);
        Object[] bindings = mapBindings(bindingComponent, view, 1, sIncludes, sViewsWithIds);
        rootLayout = (android.widget.RelativeLayout) bindings[0];
        rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Only stores the record; it marks nothing dirty and requests no rebind.
     */
    public void setRecord(SampleRecord record) {
        this.record = record;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {

        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2L;
        }
        requestRebind();
    }

    /**
     * Accepts no variable ids, so callers have to use setRecord directly.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
