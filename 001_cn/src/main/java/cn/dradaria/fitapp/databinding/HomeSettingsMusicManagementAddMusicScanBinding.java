/*
 * Binds the music-scan screen layout to a scan state and a click handler. contentLayout is shown
 * only while the state is SCANNING, and the layout held in mboundView2 only while it is
 * NOT_FOUND_MUSIC. actionButton forwards clicks to the handler's onScanClick. setState and
 * setListener store their value, set a dirty bit and request a rebind, and executeBindings later
 * takes a snapshot of the bits and updates only the views whose inputs changed. Bit 0x1 is the
 * state, 0x2 the listener and 0x8 a full invalidation, so the masks 0x9 and 0xA each mean "this
 * input or everything".
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.music.MusicManagementAddLocalMusicViewModel;
import cn.dradaria.fitapp.home.settings.music.MusicManagementLocalMusicScanFragment;

public class HomeSettingsMusicManagementAddMusicScanBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no binding expression; iv_scan is stored at slot 4 of the bindings
     * array, while slots 0 to 3 are found through their layout tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final Button actionButton;
    public final LinearLayout contentLayout;
    public final ImageView scanIcon;
    private MusicManagementLocalMusicScanFragment.ScanState mState;
    private MusicManagementLocalMusicScanFragment.ScanClickHandler mListener;
    private MusicManagementAddLocalMusicViewModel mViewModel;
    private final RelativeLayout mboundView0;
    private final LinearLayout mboundView2;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x8 before
     * any binding runs.
     */
    private long mDirtyFlags = -1L;
    /**
     * Created on the first bind that has a non-null listener and reused afterwards, so a rebind
     * does not allocate a new click wrapper.
     */
    private ScanClickListener mListenerOnScanClickAndroidViewViewOnClickListener;

    static {
        sViewsWithIds.put(R.id.iv_scan, 4);
    }

    public HomeSettingsMusicManagementAddMusicScanBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots: indexes 0 to 3 are the tagged bound views and index 4 is scanIcon, found by
        // id; the tags are cleared below once the views are mapped.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.actionButton = (Button) bindings[3];
        this.actionButton.setTag(null);
        this.scanIcon = (ImageView) bindings[4];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings applies both the visibilities and
        // the click listener.
        invalidateAll();
    }

    public static HomeSettingsMusicManagementAddMusicScanBinding bindView(View view, DataBindingComponent bindingComponent) {
        // Only a view inflated from this layout carries this tag; any other view, including one
        // with no tag, raises a RuntimeException.
        if ("layout/home_settings_music_management_add_music_scan_0".equals(view.getTag())) {
            return new HomeSettingsMusicManagementAddMusicScanBinding(bindingComponent, view);
        }
        throw new RuntimeException(
                "view tag isn't correct on view:" + view.getTag()
        );
    }

    public static HomeSettingsMusicManagementAddMusicScanBinding bind(View view) {
        return bindView(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Only stores the model; no dirty bit is set and executeBindings never reads it, so no view
     * changes.
     */
    public void setViewModel(MusicManagementAddLocalMusicViewModel viewModel) {
        this.mViewModel = viewModel;
    }

    public void setListener(MusicManagementLocalMusicScanFragment.ScanClickHandler listener) {
        this.mListener = listener;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    public void setState(MusicManagementLocalMusicScanFragment.ScanState State) {
        this.mState = State;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    /**
     * No observable fields are registered (the constructor passes 0), so there is never a field
     * change to react to.
     */
    @Override

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        int contentVisibility = 0;
        int notFoundVisibility = 0;
        // Copying and clearing the bits under the lock means a setter called during binding sets
        // fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        MusicManagementLocalMusicScanFragment.ScanState state = this.mState;
        MusicManagementLocalMusicScanFragment.ScanClickHandler listener = this.mListener;
        boolean stateScanning = false;
        boolean stateNotFoundMusic = false;
        ScanClickListener mListenerOnScanClickAndroidViewViewOnClickListener1 = null;

        if ((dirtyFlags & 0x9L) != 0) {

            // A null state leaves both flags false, so contentLayout and mboundView2 both end up
            // GONE.
            if (state != null) {
                stateScanning = state == MusicManagementLocalMusicScanFragment.ScanState.SCANNING;
                stateNotFoundMusic = state == MusicManagementLocalMusicScanFragment.ScanState.NOT_FOUND_MUSIC;
            }
            if ((dirtyFlags & 0x9L) != 0) {
                if (stateScanning) {
                    // These branch bits mark only the local copy; the later checks in this method
                    // test just the 0x9 and 0xA masks.
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            if ((dirtyFlags & 0x9L) != 0) {
                if (stateNotFoundMusic) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }


            // Example: NOT_FOUND_MUSIC gives contentLayout GONE and mboundView2 VISIBLE, and
            // SCANNING gives the reverse.
            contentVisibility = stateScanning ? View.VISIBLE : View.GONE;
            notFoundVisibility = stateNotFoundMusic ? View.VISIBLE : View.GONE;
        }


        // With a null listener the wrapper stays null, and the block below then clears the
        // button's click listener.
        if (((dirtyFlags & 0xAL) != 0) && (listener != null)) {

            if (mListenerOnScanClickAndroidViewViewOnClickListener == null) {
                mListenerOnScanClickAndroidViewViewOnClickListener1 = new ScanClickListener();
                mListenerOnScanClickAndroidViewViewOnClickListener = mListenerOnScanClickAndroidViewViewOnClickListener1;
            } else {
                mListenerOnScanClickAndroidViewViewOnClickListener1 = mListenerOnScanClickAndroidViewViewOnClickListener;
            }

            // For a non-null handler setListener returns the wrapper itself, so this keeps the
            // same object.
            mListenerOnScanClickAndroidViewViewOnClickListener1 = mListenerOnScanClickAndroidViewViewOnClickListener1.setListener(listener);
        }

        if ((dirtyFlags & 0xAL) != 0) {

            this.actionButton.setOnClickListener(mListenerOnScanClickAndroidViewViewOnClickListener1);
        }

        if ((dirtyFlags & 0x9L) != 0) {

            this.mboundView2.setVisibility(notFoundVisibility);
            this.contentLayout.setVisibility(contentVisibility);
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
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    public static class ScanClickListener implements View.OnClickListener {
        private MusicManagementLocalMusicScanFragment.ScanClickHandler listener;

        public ScanClickListener setListener(MusicManagementLocalMusicScanFragment.ScanClickHandler listener) {
            this.listener = listener;
            // Returning null for a null handler lets the caller attach no listener at all, rather
            // than one that would call through null.
            return listener == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Runs only while the wrapper is attached, and it is attached only after a non-null
            // handler was set.
            this.listener.onScanClick(arg0);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Dispatches on the generated variable ids; the view model is not among them, and unknown
        // ids return false.
        if (cn.dradaria.fitapp.BR.listener == variableId) {
            setListener((MusicManagementLocalMusicScanFragment.ScanClickHandler) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.state == variableId) {
            setState((MusicManagementLocalMusicScanFragment.ScanState) variable);
            return true;
        }
        return false;
    }
}
