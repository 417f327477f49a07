/*
 * Binds four text values onto a card layout that has two label/value rows and a divider between
 * them. Each setter stores its value, sets its own bit in mDirtyFlags and asks for a rebind.
 * executeBindings later takes a snapshot of the flags, clears them and writes only the TextViews
 * whose bit, or the full-invalidation bit 0x10, is set. The card registers no observable fields,
 * so it changes only when a setter, setVariable or invalidateAll is called, for example by an
 * enclosing binding.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;

public class DetailCardBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;

    /**
     * Maps the divider's resource id to slot 5 of the bindings array, so mapBindings finds that
     * view by id even though no expression binds it.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.card_divider_horizontal, 5);
    }

    public final View divider;
    public final TextView topLabel;
    public final TextView topValue;
    public final TextView bottomLabel;
    public final TextView bottomValue;
    private final RelativeLayout rootLayout;

    /**
     * Bit set of pending updates: 0x1 top label, 0x2 top value, 0x4 bottom value, 0x8 bottom
     * label, 0x10 everything. Every read and write of it below takes the lock on this.
     */
    private long mDirtyFlags = -1;

    private String mTopLabel;

    private CharSequence mTopValue;

    private CharSequence mBottomValue;

    private String mBottomLabel;

    public DetailCardBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slots 0 to 4 come from the layout's binding tags (0 is the root, 1 to 4 are the text
        // views) and slot 5 comes from sViewsWithIds. The size 6 must cover the highest index.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.divider = (View) bindings[5];
        this.topLabel = (TextView) bindings[1];
        // Clearing the tag removes the marker that mapBindings used to find this view.
        this.topLabel.setTag(null);
        this.topValue = (TextView) bindings[2];
        this.topValue.setTag(null);
        this.bottomLabel = (TextView) bindings[3];
        this.bottomLabel.setTag(null);
        this.bottomValue = (TextView) bindings[4];
        this.bottomValue.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the initial -1 with only the full-invalidation bit, so the first
        // executeBindings fills all four TextViews.
        invalidateAll();
    }

    public void setTopLabel(String topLabel) {
        this.mTopLabel = topLabel;
        synchronized(this) {
            // Example: after setTopLabel alone the flags are 0x1. That matches mask 0x11 but not
            // 0x12, 0x18 or 0x14, so only topLabel is rewritten.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    public void setTopValue(CharSequence topValue) {
        this.mTopValue = topValue;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }
    public void setBottomValue(CharSequence bottomValue) {
        this.mBottomValue = bottomValue;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }
    public void setBottomLabel(String bottomLabel) {
        this.mBottomLabel = bottomLabel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the superclass was given a count of 0), so no
        // change notification is ever handled here.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and zeroing the flags under the lock means a setter that runs during the
            // writes below sets a fresh bit, and the next pass picks it up.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String topLabel = mTopLabel;
        CharSequence topValue = mTopValue;
        CharSequence bottomValue = mBottomValue;
        String bottomLabel = mBottomLabel;

        // Each mask is the variable's own bit ORed with 0x10, so a full invalidation rewrites
        // every view.
        if ((dirtyFlags & 0x11L) != 0) {
            TextViewBindingAdapter.setText(this.topLabel, topLabel);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            TextViewBindingAdapter.setText(this.topValue, topValue);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            TextViewBindingAdapter.setText(this.bottomLabel, bottomLabel);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            TextViewBindingAdapter.setText(this.bottomValue, bottomValue);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays pending while any dirty bit is set; only executeBindings clears them.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for an id this card does not declare. A value of the wrong type fails the
        // cast with a ClassCastException.
        if (cn.dradaria.fitapp.BR.topLabel == variableId) {
            setTopLabel((String) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.topValue == variableId) {
            setTopValue((CharSequence) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.bottomValue == variableId) {
            setBottomValue((CharSequence) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.bottomLabel == variableId) {
            setBottomLabel((String) variable);
            return true;
        }
        return false;
    }
}
