/*
 * Binds two strings onto a LinearLayout that holds two TextViews. Each setter stores its string,
 * sets its bit and requests a rebind, and executeBindings rewrites each TextView whose bit or the
 * full-invalidation bit 0x4 is set. There are no observable fields and no includes.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextPairBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;

    private static final SparseIntArray sViewsWithIds =
            null;

    private final LinearLayout rootLayout;
    public final TextView secondText;
    public final TextView firstText;

    /**
     * Bits: 0x1 second text, 0x2 first text, 0x4 full invalidation.
     */
    private long mDirtyFlags = -1;

    private String mSecondText;

    private String mFirstText;

    public TextPairBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slot 0 is the root LinearLayout, slot 1 the first TextView and slot 2 the second.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.secondText = (TextView) bindings[2];
        this.secondText.setTag(null);
        this.firstText = (TextView) bindings[1];
        this.firstText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void setSecondText(String secondText) {
        this.mSecondText = secondText;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    /**
     * No local observable slots exist, so every field notification is ignored.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public void setFirstText(String firstText) {
        this.mFirstText = firstText;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Snapshot and clear under the lock, so a setter that runs during this pass is picked
            // up by the next pass.
            mDirtyFlags = 0;
        }
        String secondText = mSecondText;
        String firstText = mFirstText;

        // Example: setFirstText alone leaves 0x2. That matches 0x6 but not 0x5, so only firstText
        // is rewritten and secondText keeps its text.
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.secondText, secondText);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.firstText, firstText);
        }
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
        synchronized(this) {
            // Only 0x4 stays set, so the first pass writes both views, with null for a string not
            // yet set.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // An unknown id returns false; a non-String value fails the cast with a
        // ClassCastException.
        if (cn.dradaria.fitapp.BR.secondText == variableId) {
            setSecondText((String) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.firstText == variableId) {
            setFirstText((String) variable);
            return true;
        }
        return false;
    }
}
