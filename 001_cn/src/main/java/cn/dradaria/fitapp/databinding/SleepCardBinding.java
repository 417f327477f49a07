/*
 * Binds the sleep card layout to two ints, hours and minutes. setHours and setMinutes, or
 * setVariable, store a value, mark a bit in mDirtyFlags and request a rebind. executeBindings
 * later turns the pending bits into the text of sleepHours and sleepMinutes. The flags are shared
 * by the setters and executeBindings under the object's lock, and a total of zero or less shows
 * the placeholder string in both views.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.status.model.HomeSleepCardViewModel;

public class SleepCardBinding extends ViewDataBinding  {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the array that mapBindings returns. Slots 1 and 2 are found by
     * their layout tags instead, and slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.heart_target, 3);
        sViewsWithIds.put(R.id.heart_unit, 4);
        sViewsWithIds.put(R.id.minute_unit, 5);
    }
    // views
    public final TextView heartTarget;
    public final TextView heartUnit;
    public final TextView sleepHours;
    private final LinearLayout rootLayout;
    public final TextView sleepMinutes;
    public final TextView minuteUnit;
    // variables
    private HomeSleepCardViewModel viewModel;
    private int hours;
    private int minutes;

    /**
     * Passes 0 observable slots to the base class, so no field listener is ever registered. Tags
     * of bound views are cleared once they are mapped, and the closing invalidateAll forces a
     * first pass that fills both texts.
     */
    public SleepCardBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.heartTarget = (TextView) bindings[3];
        this.heartUnit = (TextView) bindings[4];
        this.sleepHours = (TextView) bindings[1];
        this.sleepHours.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.sleepMinutes = (TextView) bindings[2];
        this.sleepMinutes.setTag(null);
        this.minuteUnit = (TextView) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Rejects any view not tagged as the sleep card layout, so a binding is never built over the
     * wrong view tree.
     */
    public static SleepCardBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/home_status_card_sleep_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SleepCardBinding(bindingComponent, view);
    }

    public static SleepCardBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    // Bits marking which bound values changed since the last executeBindings.
    private long mDirtyFlags = -1;

    /**
     * Bit 0x8 is part of the mask 0xd that executeBindings tests, together with the hours bit
     * (0x1) and the minutes bit (0x4).
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8;
        }
        requestRebind();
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

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only stores the model: no bit is set and executeBindings never reads it, so the views depend
     * on hours and minutes alone.
     */
    public void setViewModel(HomeSleepCardViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * The value is stored before the bit is set, so the scheduled pass reads it. Either setter
     * redraws both texts, because hasSleepData depends on the sum.
     */
    public void setHours(int hours) {
        this.hours = hours;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    /**
     * Rewrites both texts whenever hours, minutes or a full rebind is pending. Bits 0x20 and 0x80
     * record the branch with data and 0x10 and 0x40 the branch without, so the number strings are
     * built only when they are shown.
     */
    @Override
    protected void executeBindings() {
        // Copies and clears the bits under the lock, so a setter that runs during this pass leaves
        // its bit for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int hours = this.hours;
        int minutes = this.minutes;
        boolean hasSleepData = false;
        String hoursJavaLangString = null;
        String minutesJavaLangString = null;
        String sleepHoursText = null;
        String sleepMinutesText = null;
        if ((dirtyFlags & 0xdL) != 0) {
            // Plain int sum: 7 and 30 give 37 and show "7" and "30"; 0 and 0 give 0 and show the
            // placeholder twice, as do -1 and 1.
            hasSleepData = (hours + minutes) > 0;
            if (hasSleepData) {
                dirtyFlags |= 0x20L;
                dirtyFlags |= 0x80L;
            } else {
                dirtyFlags |= 0x10L;
                dirtyFlags |= 0x40L;
            }
        }
        if ((dirtyFlags & 0x20L) != 0) {
            hoursJavaLangString = String.valueOf(hours);
        }
        if ((dirtyFlags & 0x80L) != 0) {
            minutesJavaLangString = String.valueOf(minutes);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // without any recorded sleep both fields show the placeholder
            sleepHoursText = hasSleepData ? hoursJavaLangString : this.sleepHours.getResources().getString(R.string.invalid_data_place_holder);
            sleepMinutesText = hasSleepData ? minutesJavaLangString : this.sleepMinutes.getResources().getString(R.string.invalid_data_place_holder);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            TextViewBindingAdapter.setText(this.sleepHours, sleepHoursText);
            TextViewBindingAdapter.setText(this.sleepMinutes, sleepMinutesText);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The Integer is unboxed, so a null value throws. Ids other than hours and minutes return
        // false and leave the binding unchanged.
        if (cn.dradaria.fitapp.BR.hours == variableId) {
            setHours((Integer) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.minutes == variableId) {
            setMinutes((Integer) variable);
            return true;
        }
        return false;
    }
}
