/*
 * Binds the home status page header to three inputs: a socket `syncStatus`, a battery-style
 * `percent`, and a view model whose observable `statusText` is watched for changes. A sync code of
 * 3 shows the detail views and "connecting" icons; any other code, including a missing status,
 * hides them and shows "disconnect" icons. The percent is formatted into two labels, and the
 * status text is copied to two name views. Each setter or observed change sets a dirty bit and
 * requests a rebind. `executeBindings` then works through these bits in a fixed order: it reads
 * the inputs, chooses a branch, loads drawables and finally writes only the affected views.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.status.model.HomeStatusViewModel;

public class HomeStatusCardPageBinding extends ViewDataBinding {

    /**
     * No included layouts. Layout ids `app_bar` through `home_page_root` map to slots 13–18; these
     * views are only exposed, not bound to data.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final AppBarLayout appBarLayout;
    public final ImageView deviceIcon;
    public final TextView deviceName;
    public final TextView percentText;
    public final ImageView secondaryIcon;
    public final ImageView tertiaryIcon;
    public final TextView summaryText;
    public final LinearLayout homePageRoot;
    public final RelativeLayout imageViewLayout;
    public final RelativeLayout contentLayout;
    public final ImageView syncView;
    public final CollapsingToolbarLayout toolbarLayout;
    private cn.dradaria.fitapp.sync.SocketUtils.SocketState syncStatus;
    private int percent;
    private HomeStatusViewModel viewModel;

    // views
    private final RelativeLayout rootLayout;
    private final TextView captionText;
    private final TextView percentLabel;
    private final TextView unitText;
    private final TextView deviceNameText;
    private final ImageView statusImage;
    private final TextView summaryLabel;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_bar, 13);
        sViewsWithIds.put(R.id.toolbar_layout, 14);
        sViewsWithIds.put(R.id.rllyt_view, 15);
        sViewsWithIds.put(R.id.image_view_rlyt, 16);
        sViewsWithIds.put(R.id.sync_view, 17);
        sViewsWithIds.put(R.id.home_page_root, 18);
    }
    /**
     * Bit layout: 1 `statusText` changed, 2 syncStatus, 4 percent, 8 viewModel, 0x10 full
     * invalidate. Bits from 0x20 up to 0x10000 are set only during `executeBindings` to record the
     * branches taken.
     */
    private long dirtyFlags = -1;

    public HomeStatusCardPageBinding(DataBindingComponent bindingComponent, View root) {
        // One observed local field: slot 0 is the view model's `statusText` `ObservableField`.
        super(bindingComponent, root, 1);
        // 19 slots: 0 root, 1–12 the data-bound views, 13–18 the id-only layout views.
        final Object[] bindings = mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds);
        this.appBarLayout = (AppBarLayout) bindings[13];
        this.deviceIcon = (ImageView) bindings[2];
        this.deviceIcon.setTag(null);
        this.deviceName = (TextView) bindings[1];
        this.deviceName.setTag(null);
        this.percentText = (TextView) bindings[6];
        this.percentText.setTag(null);
        this.secondaryIcon = (ImageView) bindings[5];
        this.secondaryIcon.setTag(null);
        this.tertiaryIcon = (ImageView) bindings[11];
        this.tertiaryIcon.setTag(null);
        this.summaryText = (TextView) bindings[3];
        this.summaryText.setTag(null);
        this.homePageRoot = (LinearLayout) bindings[18];
        this.imageViewLayout = (RelativeLayout) bindings[16];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.captionText = (TextView) bindings[10];
        this.captionText.setTag(null);
        this.percentLabel = (TextView) bindings[12];
        this.percentLabel.setTag(null);
        this.unitText = (TextView) bindings[4];
        this.unitText.setTag(null);
        this.deviceNameText = (TextView) bindings[7];
        this.deviceNameText.setTag(null);
        this.statusImage = (ImageView) bindings[8];
        this.statusImage.setTag(null);
        this.summaryLabel = (TextView) bindings[9];
        this.summaryLabel.setTag(null);
        this.contentLayout = (RelativeLayout) bindings[15];
        this.syncView = (ImageView) bindings[17];
        this.toolbarLayout = (CollapsingToolbarLayout) bindings[14];
        setRootTag(root);
        invalidateAll();
    }
    public static HomeStatusCardPageBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/home_status_card_page_0".equals(view.getTag())) {
            // Throws unless the view carries the `home_status_card_page` root tag.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new HomeStatusCardPageBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch(localFieldId) {
            case 0:
                return onNameChanged((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 from the observed `statusText` sets bit 1 and returns true, so a text change
     * triggers a rebind of the two name views.
     */
    private boolean onNameChanged(ObservableField<String> name, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 1;
                }
                return true;
            }
        }
        return false;
    }
    public static HomeStatusCardPageBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public void setViewModel(HomeStatusViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // Sets bit 8. The status text is then re-read and re-observed through the 0x19 mask.
            dirtyFlags |= 8;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }
    public void setSyncStatus(cn.dradaria.fitapp.sync.SocketUtils.SocketState syncStatus) {
        this.syncStatus = syncStatus;
        synchronized(this) {
            // Sets bit 2, which drives icons, visibility and summaries through the 0x12 mask.
            dirtyFlags |= 2;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }
    public void setPercent(int percent) {
        this.percent = percent;
        synchronized(this) {
            // Sets bit 4, which reformats both percent labels through the 0x14 mask.
            dirtyFlags |= 4;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and zeroed under the lock. Bits added below go only into the local
        // copy.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        cn.dradaria.fitapp.sync.SocketUtils.SocketState syncStatus = this.syncStatus;
        int percent = this.percent;
        HomeStatusViewModel viewModel = this.viewModel;
        int code = 0;
        int syncStatusSummary = 0;
        int syncStatusSummary1 = 0;
        boolean syncStatusCodeEqualsTRUE0 = false;
        int viewDisconnectedInt0VISIBLE1 = 0;

        // 0x12 is syncStatus (2) or invalidate (0x10). When `syncStatus` is null, `code` stays 0
        // and the page takes the non-3 path.
        if ((dirtyFlags & 0x12L) != 0) {
            if (syncStatus != null) {
                // read syncStatus.summary
                syncStatusSummary1 = syncStatus.summary();
                syncStatusSummary = syncStatus.summary();
                // read syncStatus.code
                code = syncStatus.code();
            }

            // Only code 3 counts as the "connecting" state here.
            if (code == 3) {
                syncStatusCodeEqualsTRUE0 = true;
            }

            if ((dirtyFlags & 0x12L) != 0) {
                // Code 3 sets 0x400, 0x1000 and 0x10000. Any other code sets 0x200, 0x800 and
                // 0x8000, and 0x800 and 0x8000 gate the "disconnect" drawable loads below.
                if (syncStatusCodeEqualsTRUE0) {
                    dirtyFlags |= 0x400L;
                    dirtyFlags |= 0x1000L;
                    dirtyFlags |= 0x10000L;
                } else {
                    dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x800L;
                    dirtyFlags |= 0x8000L;
                }
            }
            // 0 and 8 are `View.VISIBLE` and `View.GONE`. Code 3 shows the detail views; every
            // other code hides them.
            viewDisconnectedInt0VISIBLE1 = syncStatusCodeEqualsTRUE0 ? 0 : 8;
        }

        String intValueProgress012 = null;
        String percentLabelText = null;
        if ((dirtyFlags & 0x14L) != 0) {
            // Both labels use the same `home_frag_status_device_percent` format. For example,
            // percent 42 is passed as the format argument to each.
            intValueProgress012 = this.percentText.getResources().getString(R.string.home_frag_status_device_percent, percent);
            percentLabelText = this.percentLabel.getResources().getString(R.string.home_frag_status_device_percent, percent);
        }

        boolean syncStatusCode0Or1 = false;
        String viewModelStatusText = null;
        // 0x19 is statusText (1), viewModel (8) or invalidate (0x10).
        if ((dirtyFlags & 0x19L) != 0) {
            ObservableField<String> viewModelStatusTextField = null;
            if (viewModel != null) {
                viewModelStatusTextField = viewModel.statusText;
            }
            // Re-points observation at the current view model's field, so later `set` calls on it
            // arrive through `onFieldChange`. A null field clears the observation.
            updateRegistration(0, viewModelStatusTextField);
            if (viewModelStatusTextField != null) {
                // read viewModel.statusText
                viewModelStatusText = viewModelStatusTextField.get();
            }
        }

        boolean syncStatusCode3EqualsFALSE2 = false;
        // This block runs only when the non-3 branch set 0x800 or 0x8000. It re-reads the code and
        // splits it into 0 (0x40) and other values (0x20).
        if ((dirtyFlags & 0x8800L) != 0) {
            if (syncStatus != null) {
                // read syncStatus.code
                code = syncStatus.code();
            }
            if (code == 0) {
                syncStatusCode3EqualsFALSE2 = true;
            }
            if ((dirtyFlags & 0x8800L) != 0) {
                if (syncStatusCode3EqualsFALSE2) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
        }

        // Code 1 takes the 0x20 branch and is treated like code 0 below.
        if ((dirtyFlags & 0x20L) != 0 && code == 1) {
            syncStatusCode0Or1 = true;
        }

        Drawable iconViewValueB0 = null;
        Drawable viewDisconnectedInt0B5 = null;
        if ((dirtyFlags & 0x8800L) != 0) {
            if (syncStatusCode3EqualsFALSE2) {
                syncStatusCode0Or1 = true;
            }
            // 0x100/0x80 and 0x4000/0x2000 record the 0-or-1 split. No later step here reads them,
            // so codes 0, 1 and others all end with the same drawables.
            if ((dirtyFlags & 0x800L) != 0) {
                if (syncStatusCode0Or1) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x8000L) != 0) {
                if (syncStatusCode0Or1) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
            if ((dirtyFlags & 0x800L) != 0) {
                // Both status images get the "disconnect" drawable whenever the code is not 3.
                iconViewValueB0 = getDrawableFromResource(statusImage, R.drawable.disconnect);
            }
            if ((dirtyFlags & 0x8000L) != 0) {
                viewDisconnectedInt0B5 = getDrawableFromResource(deviceIcon, R.drawable.disconnect);
            }
        }

        Drawable statusImageDrawable = null;
        Drawable deviceIconDrawable = null;
        if ((dirtyFlags & 0x12L) != 0) {
            // Code 3 loads "connecting" for both images. Otherwise the drawables prepared above
            // are used, and they stay null unless the non-3 bits were set.
            statusImageDrawable = syncStatusCodeEqualsTRUE0 ? getDrawableFromResource(statusImage, R.drawable.connecting) : iconViewValueB0;
            deviceIconDrawable = syncStatusCodeEqualsTRUE0 ? getDrawableFromResource(deviceIcon, R.drawable.connecting) : viewDisconnectedInt0B5;
        }

        if ((dirtyFlags & 0x12L) != 0) {
            // All views driven by the sync status are written together under one mask, so a rebind
            // never shows icons and visibility from different states.
            ImageViewBindingAdapter.setImageDrawable(this.deviceIcon, deviceIconDrawable);
            this.percentText.setVisibility(viewDisconnectedInt0VISIBLE1);
            this.secondaryIcon.setVisibility(viewDisconnectedInt0VISIBLE1);
            this.tertiaryIcon.setVisibility(viewDisconnectedInt0VISIBLE1);
            // `summary()` is an int passed to `TextView.setText(int)`, which treats it as a string
            // resource id.
            this.summaryText.setText(syncStatusSummary);
            this.captionText.setVisibility(viewDisconnectedInt0VISIBLE1);
            this.percentLabel.setVisibility(viewDisconnectedInt0VISIBLE1);
            this.unitText.setVisibility(viewDisconnectedInt0VISIBLE1);
            ImageViewBindingAdapter.setImageDrawable(this.statusImage, statusImageDrawable);
            this.summaryLabel.setText(syncStatusSummary1);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // Both name views show the same observed status text, and become null when the view
            // model or its field is null.
            TextViewBindingAdapter.setText(this.deviceName, viewModelStatusText);
            TextViewBindingAdapter.setText(this.deviceNameText, viewModelStatusText);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            // Written only when percent or the invalidate bit changed, so a rebind caused only by
            // the sync status leaves the labels alone.
            TextViewBindingAdapter.setText(this.percentText, intValueProgress012);
            TextViewBindingAdapter.setText(this.percentLabel, percentLabelText);
        }

    }

    @Override
    public boolean hasPendingBindings() {
        // Only this binding's own flags count, since the page has no child bindings.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
                // Replaces pending bits with the invalidate bit (0x10), which is part of all three
                // output masks, so every bound view is rewritten.
                dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Casts follow each setter's type. A null `percent` throws `NullPointerException` when it
        // is unboxed, and unknown ids return false.
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((HomeStatusViewModel) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.syncStatus == variableId) {
            setSyncStatus((cn.dradaria.fitapp.sync.SocketUtils.SocketState) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.percent == variableId) {
            setPercent((Integer) variable);
            return true;
        }
        return false;
    }
}
