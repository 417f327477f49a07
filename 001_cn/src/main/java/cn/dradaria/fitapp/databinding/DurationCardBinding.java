/*
 * Binds six text values, two labels and four values, onto a card layout with a divider. Setters
 * mark a bit and request a rebind, and executeBindings clears the flags and rewrites only the
 * TextViews whose bit, or the full-invalidation bit 0x40, is set. SleepWeekContentBinding includes
 * two of these cards, drives them through the public setters and then calls executeBindingsOn for
 * them. No observable fields are registered, so nothing here reacts to data changes by itself.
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

public class DurationCardBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The divider's id maps to slot 7, the last of the eight slots passed to mapBindings. It
        // has no binding expression.
        sViewsWithIds.put(R.id.card_divider_horizontal, 7);
    }

    public final View divider;
    public final TextView durationLabelView;
    public final TextView wakingLabelView;
    private final RelativeLayout rootLayout;
    /**
     * The four value views are private; only the two label views and the divider are exposed to
     * callers.
     */
    private final TextView durationValueView;
    private final TextView lightValueView;
    private final TextView deepValueView;
    private final TextView wakingValueView;

    /**
     * Bits: 0x1 duration value, 0x2 waking value, 0x4 duration label, 0x8 deep value, 0x10 waking
     * label, 0x20 light value, 0x40 full invalidation. They do not follow setter order, so check
     * this list before adding a variable.
     */
    private long mDirtyFlags = -1;

    private String mDurationLabel;

    private CharSequence mDeepValue;

    /**
     * Holds the value passed to setWakingValue; executeBindings shows it in wakingValueView.
     */
    private CharSequence mWakingValue1Text;

    private CharSequence mDurationValue;

    private String mWakingLabel;

    private CharSequence mLightValue;

    public DurationCardBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slot layout: 0 root, 1 duration label, 2 duration value, 3 light value, 4 waking label,
        // 5 deep value, 6 waking value, 7 divider.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.divider = (View) bindings[7];
        this.durationLabelView = (TextView) bindings[1];
        this.durationLabelView.setTag(null);
        this.wakingLabelView = (TextView) bindings[4];
        this.wakingLabelView.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.durationValueView = (TextView) bindings[2];
        this.durationValueView.setTag(null);
        this.lightValueView = (TextView) bindings[3];
        this.lightValueView.setTag(null);
        this.deepValueView = (TextView) bindings[5];
        this.deepValueView.setTag(null);
        this.wakingValueView = (TextView) bindings[6];
        this.wakingValueView.setTag(null);
        setRootTag(root);
        // Leaves only 0x40 set, so the first pass writes all six views with whatever the fields
        // hold, which is null for anything not yet set.
        invalidateAll();
    }

    public void setDurationLabel(String durationLabel) {
        this.mDurationLabel = durationLabel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    public void setWakingLabel(String wakingLabel) {
        this.mWakingLabel = wakingLabel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }

    public void setLightValue(CharSequence lightValue) {
        this.mLightValue = lightValue;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    public void setDeepValue(CharSequence deepValue) {
        this.mDeepValue = deepValue;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    public void setWakingValue(CharSequence wakingValue) {
        this.mWakingValue1Text = wakingValue;
        synchronized(this) {
            // Bit 0x2 appears only in mask 0x42 below, so this setter on its own rewrites just
            // wakingValueView.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }

    public void setDurationValue(CharSequence durationValue) {
        this.mDurationValue = durationValue;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The empty switch always falls through to false, because no local observable slots exist.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Snapshot and clear under the lock, so a setter that runs during this pass leaves its
            // bit for the next pass.
            mDirtyFlags = 0;
        }
        CharSequence durationValue = mDurationValue;
        CharSequence wakingText = mWakingValue1Text;
        String durationLabel = mDurationLabel;
        CharSequence deepValue = mDeepValue;
        String wakingLabel = mWakingLabel;
        CharSequence lightValue = mLightValue;

        // Each mask pairs one variable bit with 0x40. Example: after setDeepValue and
        // setLightValue the flags are 0x28. That matches 0x48 and 0x60 only, so just deepValueView
        // and lightValueView are rewritten.
        if ((dirtyFlags & 0x44L) != 0) {
            TextViewBindingAdapter.setText(this.durationLabelView, durationLabel);
        }
        if ((dirtyFlags & 0x50L) != 0) {
            TextViewBindingAdapter.setText(this.wakingLabelView, wakingLabel);
        }
        if ((dirtyFlags & 0x41L) != 0) {
            TextViewBindingAdapter.setText(this.durationValueView, durationValue);
        }
        if ((dirtyFlags & 0x60L) != 0) {
            TextViewBindingAdapter.setText(this.lightValueView, lightValue);
        }
        if ((dirtyFlags & 0x48L) != 0) {
            TextViewBindingAdapter.setText(this.deepValueView, deepValue);
        }
        if ((dirtyFlags & 0x42L) != 0) {
            TextViewBindingAdapter.setText(this.wakingValueView, wakingText);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means a write is still owed to one of the views.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The BR ids are checked one at a time. An unmatched id returns false, and a value of the
        // wrong type throws a ClassCastException at the cast.
        if (cn.dradaria.fitapp.BR.durationLabel == variableId) {
            setDurationLabel((String) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.wakingLabel == variableId) {
            setWakingLabel((String) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.lightValue == variableId) {
            setLightValue((CharSequence) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.deepValue == variableId) {
            setDeepValue((CharSequence) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.wakingValue == variableId) {
            setWakingValue((CharSequence) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.durationValue == variableId) {
            setDurationValue((CharSequence) variable);
            return true;
        }
        return false;
    }
}
