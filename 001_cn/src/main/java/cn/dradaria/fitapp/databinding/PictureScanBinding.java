/*
 * Drives the picture scan layout: a scan button, a scanning layout with an animation image, and a
 * not-found layout. setListener records the click listener as bit 0x2, and setViewModel records
 * the view model as bit 0x4. Each setter ORs its bit under the lock and requests a rebind. The
 * view model's observable scanState is watched through local field 0, so a change to it sets bit
 * 0x1 via onFieldChange. executeBindings reattaches the click handler when 0x2 or 0x8 is set, and
 * re-reads scanState to set both layouts' visibilities when 0x1, 0x4 or 0x8 is set.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.picture.PictureManagementScanFragment;
import cn.dradaria.fitapp.home.settings.picture.PictureManagementViewModel;

public class PictureScanBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The animation image is found by its iv_scan id at slot 4; the other views are reached by
        // slot, and the constructor clears their tags.
        sViewsWithIds.put(R.id.iv_scan, 4);
    }

    // views
    public final Button scanButton;
    public final ImageView scanAnimation;
    private final RelativeLayout rootLayout;
    private final LinearLayout notFoundLayout;
    public final LinearLayout scanningLayout;
    // variables
    private ScanClickListenerImpl mScanListener;
    /**
     * mScanListener is created once and then rewrapped, so the button gets the same adapter object
     * across rebinds.
     */
    private PictureManagementScanFragment.ScanClickListener mListener;
    private PictureManagementViewModel mViewModel;

    /**
     * Adapts the fragment's ScanClickListener to View.OnClickListener, forwarding the clicked
     * view.
     */
    public static class ScanClickListenerImpl implements View.OnClickListener {
        private PictureManagementScanFragment.ScanClickListener listener;

        public ScanClickListenerImpl wrap(PictureManagementScanFragment.ScanClickListener value) {
            this.listener = value;
            // Returning null for a null listener lets executeBindings remove the button's click
            // listener instead of installing one with nothing to call.
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.listener.onClick(view);
        }
    }

    public PictureScanBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observable slot, local field 0, which holds the view model's
        // scanState.
        super(bindingComponent, root, 1);
        // Five slots: 0 the root, 1 the scanning layout, 2 the not-found layout, 3 the scan
        // button, 4 the animation image.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.scanButton = (Button) bindings[3];
        this.scanButton.setTag(null);
        this.scanAnimation = (ImageView) bindings[4];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.notFoundLayout = (LinearLayout) bindings[2];
        this.notFoundLayout.setTag(null);
        this.scanningLayout = (LinearLayout) bindings[1];
        this.scanningLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static PictureScanBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws a RuntimeException naming the actual tag unless the view carries this layout's
        // tag; a null tag also fails.
        if (!"layout/home_settings_picture_management_scan_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PictureScanBinding(bindingComponent, view);
    }

    public static PictureScanBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public void setViewModel(PictureManagementViewModel mViewModel) {
        this.mViewModel = mViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }

    public void setListener(PictureManagementScanFragment.ScanClickListener mListener) {
        this.mListener = mListener;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    // Bit flags of the bound values that changed since the last executeBindings()
    private long mDirtyFlags = -1L;

    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is the full-refresh bit; both update masks, 0xa and 0xd, contain it.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    private boolean onStatusChanged(ObservableField<PictureManagementViewModel.ScanState> mViewModelScanState, int fieldId) {
        // fieldId 0 means the whole field changed, as ObservableField.set reports; any other id is
        // ignored and returns false.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return onStatusChanged((ObservableField<PictureManagementViewModel.ScanState>) object, fieldId);
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        PictureManagementScanFragment.ScanClickListener listener = this.mListener;
        PictureManagementViewModel viewModel = this.mViewModel;
        PictureManagementViewModel.ScanState scanState = null;
        ScanClickListenerImpl listenerScan;

        // With a null listener and 0xa set, listenerScan stays null and the button's click
        // listener is removed below.
        if ((dirtyFlags & 0xaL) != 0L && listener != null) {
            if (mScanListener == null) {
                mScanListener = new ScanClickListenerImpl();
            }
            listenerScan = mScanListener.wrap(listener);
        } else {
            listenerScan = null;
        }
        int visibilityScanStatusScanning = View.VISIBLE;
        int visibilityScanStatusNotFound;
        if ((dirtyFlags & 0xdL) != 0L) {
            // read viewModel.scanState
            ObservableField<PictureManagementViewModel.ScanState> scanStateField =
                    viewModel != null ? viewModel.scanState : null;
            // Moves the slot-0 observer to the current view model's scanState, or drops it when
            // there is none, so later set calls on that field arrive through onFieldChange.
            updateRegistration(0, scanStateField);
            if (scanStateField != null) {
                scanState = scanStateField.get();
            }
            // A missing view model or field leaves scanState null, which matches neither constant,
            // so both layouts become GONE.
            boolean notFound = scanState == PictureManagementViewModel.ScanState.NOT_FOUND_PICTURE;
            boolean scanning = scanState == PictureManagementViewModel.ScanState.SCANNING;
            if ((dirtyFlags & 0xdL) != 0L) {
                if (notFound) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            if ((dirtyFlags & 0xdL) != 0L) {
                if (scanning) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
            // Example: SCANNING shows scanningLayout and hides notFoundLayout; NOT_FOUND_PICTURE
            // does the reverse; any other state hides both.
            visibilityScanStatusNotFound = notFound ? View.VISIBLE : View.GONE;
            if (!scanning) {
                visibilityScanStatusScanning = View.GONE;
            }
        } else {
            visibilityScanStatusNotFound = View.VISIBLE;
        }

        if ((dirtyFlags & 0xaL) != 0L) {
            this.scanButton.setOnClickListener(listenerScan);
        }
        if ((dirtyFlags & 0xdL) != 0L) {
            this.notFoundLayout.setVisibility(visibilityScanStatusNotFound);
            this.scanningLayout.setVisibility(visibilityScanStatusScanning);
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
        // Unknown ids return false; a variable of the wrong type fails with ClassCastException.
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((PictureManagementViewModel) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.listener == variableId) {
            setListener((PictureManagementScanFragment.ScanClickListener) variable);
            return true;
        }
        return false;
    }
}
