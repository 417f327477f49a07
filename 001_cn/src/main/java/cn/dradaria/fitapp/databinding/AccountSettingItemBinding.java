/*
 * Binds one list row to a SampleRecord. The record's device id and date-time become the title and
 * subtitle texts, its value decides whether the icon shows, and its status decides whether the
 * badge shows. A tap on the row is passed to the click listener together with the current record.
 * The setters only store a variable, mark a bit in mDirtyFlags and request a rebind;
 * executeBindings later reads and clears those bits and updates only the views whose inputs
 * changed. Bit 1 is the listener, bit 2 the item and bit 4 a full rebind, so mask 6 means item or
 * full rebind.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.home.data.SampleRecord;
import cn.dradaria.fitapp.home.settings.AccountSettingAdapter;

/**
 * Implements the generated click-listener callback, so mCallback1, created with source id 1,
 * routes row taps into _internalCallbackOnClick.
 */
public class AccountSettingItemBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds = null;
    public final View badgeView;
    public final ImageView iconImage;
    private AccountSettingAdapter.ItemClickListener mItemClickListener;
    private final View.OnClickListener mCallback1;
    /**
     * Pending-change bits. Every set and every read-and-clear happens under synchronized (this),
     * so a setter on another thread cannot lose a bit between executeBindings reading it and
     * zeroing it.
     */
    private long mDirtyFlags;
    private SampleRecord mItem;
    private final RelativeLayout rootLayout;
    public final TextView subtitleText;
    public final TextView titleText;

    static {
        sIncludes = null;
    }

    public AccountSettingItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Starting at -1 marks every bit dirty until invalidateAll below narrows the flags to the
        // full-rebind bit 4.
        this.mDirtyFlags = -1;
        // Five bound views: index 0 is the root layout, and 1 to 4 are the title, subtitle, icon
        // and badge. No views are looked up by id because sViewsWithIds is null.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.titleText = (TextView) bindings[1];
        // Clearing the tag removes the marker that mapBindings used to find this view.
        this.titleText.setTag(null);
        this.iconImage = (ImageView) bindings[3];
        this.iconImage.setTag(null);
        this.badgeView = (View) bindings[4];
        this.badgeView.setTag(null);
        this.subtitleText = (TextView) bindings[2];
        this.subtitleText.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // One listener object is built here and reused; it is attached to the root layout only
        // during a full rebind.
        this.mCallback1 = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        // Reads the item and listener at click time rather than at bind time, so a listener set
        // after the last rebind still gets the tap. With no listener the tap is ignored, and the
        // item passed on may be null.
        SampleRecord item = this.mItem;
        AccountSettingAdapter.ItemClickListener itemClickListener = this.mItemClickListener;
        boolean hasListener = itemClickListener != null;
        if (hasListener) {
            itemClickListener.onItemClick(item);
        }
    }

    public void setItem(SampleRecord item) {
        this.mItem = item;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(1);
        // requestRebind schedules executeBindings rather than running it, so several setter calls
        // in a row collapse into one pass.
        super.requestRebind();
    }

    public void setItemClickListener(AccountSettingAdapter.ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        // Setting the listener marks bit 1, but no view update in executeBindings depends on that
        // bit; the new listener takes effect through the click callback.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        String itemDeviceIdAndroidxDatabindingViewDataBinding;
        int itemValueInt;
        String itemDateTimeAndroidxDatabindingViewDataBinding;
        int itemStatusInt;
        boolean itemStatusInt1EAndroidxDatabindingViewGone;
        boolean androidxDatabindingViewGone;
        long dirtyFlags = 0;
        // Taking the snapshot and zeroing the flags together means changes that arrive during this
        // pass set fresh bits and trigger another pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        AccountSettingAdapter.ItemClickListener itemClickListener = this.mItemClickListener;
        SampleRecord item = this.mItem;
        if ((dirtyFlags & 6) != 0) {
            // A null item binds as null texts with status 0 and value 0, which shows the badge and
            // hides the icon.
            if (item != null) {
                itemDateTimeAndroidxDatabindingViewDataBinding = item.getDateTime();
                itemDeviceIdAndroidxDatabindingViewDataBinding = item.getDeviceId();
                itemStatusInt = item.getStatus();
                itemValueInt = item.getValue();
            } else {
                itemDeviceIdAndroidxDatabindingViewDataBinding = null;
                itemDateTimeAndroidxDatabindingViewDataBinding = null;
                itemStatusInt = 0;
                itemValueInt = 0;
            }

            if (itemStatusInt == -1) {
                itemStatusInt1EAndroidxDatabindingViewGone = true;
            } else {
                itemStatusInt1EAndroidxDatabindingViewGone = false;
            }
            if (itemValueInt == 1) {
                androidxDatabindingViewGone = true;
            } else {
                androidxDatabindingViewGone = false;
            }

            if ((dirtyFlags & 6) != 0) {
                if (itemStatusInt1EAndroidxDatabindingViewGone) {
                    dirtyFlags |= 64;
                } else {
                    dirtyFlags |= 32;
                }
            }

            if ((dirtyFlags & 6) != 0) {
                if (androidxDatabindingViewGone) {
                    dirtyFlags |= 16;
                } else {
                    dirtyFlags |= 8;
                }
            }

        } else {
            itemStatusInt1EAndroidxDatabindingViewGone = false;
            androidxDatabindingViewGone = false;
            itemDeviceIdAndroidxDatabindingViewDataBinding = null;
            itemDateTimeAndroidxDatabindingViewDataBinding = null;
            itemStatusInt = 0;
            itemValueInt = 0;
        }
        // The click listener is attached only on a full rebind (bit 4), which the constructor's
        // invalidateAll requests.
        if ((dirtyFlags & 4) != 0) {
            this.rootLayout.setOnClickListener(this.mCallback1);
        }
        if ((dirtyFlags & 6) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, itemDeviceIdAndroidxDatabindingViewDataBinding);
            // Icon is shown only when the value is 1
            int iconVisibility = androidxDatabindingViewGone ? 0 : 8;
            this.iconImage.setVisibility(iconVisibility);
            // Badge is hidden when the status is -1
            int badgeVisibility = itemStatusInt1EAndroidxDatabindingViewGone ? 8 : 0;
            this.badgeView.setVisibility(badgeVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, itemDateTimeAndroidxDatabindingViewDataBinding);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigning instead of OR-ing is enough here, because both masks in executeBindings (6
            // and 4) include bit 4, so every branch runs.
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Lets generic code set variables by BR id. An unknown id returns false, and a value of
        // the wrong type fails with a ClassCastException in the cast.
        if (cn.dradaria.fitapp.BR.item == variableId) {
            setItem((SampleRecord) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.itemClickListener == variableId) {
            setItemClickListener((AccountSettingAdapter.ItemClickListener) variable);
            return true;
        }
        return false;
    }
}
