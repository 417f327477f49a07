package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.commonui.widget.NubiaDynamicLayout;
import cn.dradaria.fitapp.home.settings.music.MusicManagementViewModel;
import cn.dradaria.fitapp.home.settings.music.MusicManagementWatchMusicListFragment;

public class MusicManagementWatchMusicListBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Serves both as the state-dependent label with progress and as the target of the clear click.
     */
    public final NubiaDynamicLayout dynamicLayout;
    public final LinearLayout buttonLayout;
    public final TextView titleText;
    public final TextView scanButton;
    public final RecyclerView musicList;
    private MusicManagementWatchMusicListFragment.ScanState mState;
    private boolean mScanning;
    private int mProgress;
    private boolean mLocked;
    private MusicManagementWatchMusicListFragment.ClickHandler mListener;
    private MusicManagementViewModel mViewModel;
    private final LinearLayout headerLayout;
    private long mDirtyFlags = -1L;
    /**
     * Both wrappers are created the first time they are needed and reused across rebinds.
     */
    private WatchMusicClickListener mListenerOnScanClickAndroidViewViewOnClickListener;
    private WatchMusicSecondaryClickListener mListenerOnClearClickAndroidViewViewOnClickListener;

    static {
        sViewsWithIds.put(R.id.title, 3);
        sViewsWithIds.put(R.id.watch_music_list, 4);
        sViewsWithIds.put(R.id.rl_button, 5);
    }

    public MusicManagementWatchMusicListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots: 0 to 2 are tagged bound views, and 3 to 5 are the title, list and button row,
        // found by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.dynamicLayout = (NubiaDynamicLayout) bindings[2];
        this.dynamicLayout.setTag(null);
        this.headerLayout = (LinearLayout) bindings[0];
        this.headerLayout.setTag(null);
        this.buttonLayout = (LinearLayout) bindings[5];
        this.titleText = (TextView) bindings[3];
        this.scanButton = (TextView) bindings[1];
        this.scanButton.setTag(null);
        this.musicList = (RecyclerView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    public static MusicManagementWatchMusicListBinding bindView(View view, DataBindingComponent bindingComponent) {
        if ("layout/home_settings_music_management_watch_music_list_0".equals(view.getTag())) {
            return new MusicManagementWatchMusicListBinding(bindingComponent, view);
        }
        throw new RuntimeException(
                "view tag isn't correct on view:" + view.getTag()
        );
    }

    public static MusicManagementWatchMusicListBinding bind(View view) {
        return bindView(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Only stored; no dirty bit is set and executeBindings never reads it.
     */
    public void setViewModel(MusicManagementViewModel viewModel) {
        this.mViewModel = viewModel;
    }

    public void setListener(MusicManagementWatchMusicListFragment.ClickHandler listener) {
        this.mListener = listener;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    public void setState(MusicManagementWatchMusicListFragment.ScanState State) {
        this.mState = State;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    /**
     * This flag and a SCANNING state are combined in executeBindings, so either one alone dims and
     * disables the controls.
     */
    public void setScanning(boolean scanning) {
        this.mScanning = scanning;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }

    public void setLocked(boolean locked) {
        this.mLocked = locked;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        String dynamicLayoutStringValue = null;
        boolean stateScanning = false;
        boolean notLocked = false;
        boolean secondaryClickable = false;
        boolean enabled = false;
        float alpha = 0.0F;
        WatchMusicClickListener mListenerOnScanClickAndroidViewViewOnClickListener1 = null;
        WatchMusicSecondaryClickListener mListenerOnClearClickAndroidViewViewOnClickListener1 = null;
        WatchMusicSecondaryClickListener dynamicLayoutClickListener = null;

        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Taking and clearing the bits under the lock keeps a setter that runs during binding
            // from being lost; it sets new bits for the next pass.
            this.mDirtyFlags = 0;
        }
        MusicManagementWatchMusicListFragment.ScanState state = this.mState;
        boolean scanning = this.mScanning;
        MusicManagementWatchMusicListFragment.ClickHandler listener = this.mListener;
        int progress = this.mProgress;
        boolean locked = this.mLocked;

        if ((dirtyFlags & 0x67L) != 0) {
            // Compared by identity, so a null state counts as not scanning; this block is skipped
            // when only progress changed.
            stateScanning = state == MusicManagementWatchMusicListFragment.ScanState.SCANNING;
            if ((dirtyFlags & 0x41L) != 0) {
                if (stateScanning) {
                    // These branch bits only mark the local copy; of all such bits set in this
                    // method, only 0x10000 and 0x4000 are read again.
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x63L) != 0) {
                if (stateScanning) {
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
            if ((dirtyFlags & 0x65L) != 0) {
                if (stateScanning) {
                    dirtyFlags |= 0x40000L;
                } else {
                    dirtyFlags |= 0x20000L;
                }
            }


            // The text is resolved only when the state or everything changed; otherwise it stays
            // null, and the text is not set below either.
            dynamicLayoutStringValue = (dirtyFlags & 0x41L) != 0 ? stateScanning
                    ? dynamicLayout.getResources().getString(R.string.music_scanning)
                    :
                    dynamicLayout.getResources().getString(R.string.add_music)
                    : null;
        }

        if ((dirtyFlags & 0x64L) != 0) {

            // Taken from the stored lock flag before it is widened by scanning below, so the scan
            // button's listener ignores scanning.
            notLocked = !locked;
            if ((dirtyFlags & 0x64L) != 0) {
                if (notLocked) {
                    dirtyFlags |= 0x10000L;
                } else {
                    dirtyFlags |= 0x8000L;
                }
            }
        }


        // 0x10000 is set only when locked is false and group 0x64 is dirty, so a locked view never
        // gets a fresh scan wrapper.
        if (((dirtyFlags & 0x10000L) != 0) && (listener != null)) {

            if (mListenerOnScanClickAndroidViewViewOnClickListener == null) {
                mListenerOnScanClickAndroidViewViewOnClickListener1 = new WatchMusicClickListener();
                mListenerOnScanClickAndroidViewViewOnClickListener = mListenerOnScanClickAndroidViewViewOnClickListener1;
            } else {
                mListenerOnScanClickAndroidViewViewOnClickListener1 = mListenerOnScanClickAndroidViewViewOnClickListener;
            }

            mListenerOnScanClickAndroidViewViewOnClickListener1 = mListenerOnScanClickAndroidViewViewOnClickListener1.setListener(listener);
        }

        // When none of the state, scanning, lock or full bits is set, the derived scanning value
        // is forced false, but the blocks that use it are then skipped too.
        if ((dirtyFlags & 0x63L) != 0) {
            // a scanning state counts as scanning
            if (stateScanning) {
                scanning = true;
            }
            if ((dirtyFlags & 0x63L) != 0) {
                if (scanning) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
        } else {
            scanning = false;
        }

        // Clears the local wrapper while locked, so binding while locked removes the scan button's
        // click handler; when unlocked with a null handler the wrapper is already null.
        if ((dirtyFlags & 0x64L) == 0 || !notLocked) {
            mListenerOnScanClickAndroidViewViewOnClickListener1 = null;
        }

        if ((dirtyFlags & 0x65L) != 0) {
            // Uses only the stored lock and the state, not the scanning flag: a SCANNING state or
            // the lock removes the clear click, while mScanning alone keeps it.
            secondaryClickable = !stateScanning && !locked;
            if ((dirtyFlags & 0x65L) != 0) {
                if (secondaryClickable) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
        }


        // 0x4000 is set only when secondaryClickable is true, so the clear wrapper exists only for
        // an unlocked, non-scanning state with a non-null handler.
        if (((dirtyFlags & 0x4000L) != 0) && (listener != null)) {

            if (mListenerOnClearClickAndroidViewViewOnClickListener == null) {
                mListenerOnClearClickAndroidViewViewOnClickListener1 = new WatchMusicSecondaryClickListener();
                mListenerOnClearClickAndroidViewViewOnClickListener = mListenerOnClearClickAndroidViewViewOnClickListener1;
            } else {
                mListenerOnClearClickAndroidViewViewOnClickListener1 = mListenerOnClearClickAndroidViewViewOnClickListener;
            }

            mListenerOnClearClickAndroidViewViewOnClickListener1 = mListenerOnClearClickAndroidViewViewOnClickListener1.setListener(listener);
        }

        // Example: locked false, mScanning false, state SCANNING → scanning true → locked true →
        // enabled false and alpha 0.5; with neither the flags nor the state, enabled is true and
        // alpha 1.0.
        if ((dirtyFlags & 0x63L) != 0) {
            // the buttons are dimmed and disabled while scanning or locked
            if (scanning) {
                locked = true;
            }
            if ((dirtyFlags & 0x63L) != 0) {
                if (locked) {
                    dirtyFlags |= 0x100000L;
                } else {
                    dirtyFlags |= 0x80000L;
                }
            }
            enabled = !locked;
            alpha = locked ? 0.5F : 1.0F;
        }

        if ((dirtyFlags & 0x65L) != 0 && secondaryClickable) {
            dynamicLayoutClickListener = mListenerOnClearClickAndroidViewViewOnClickListener1;
        }

        if ((dirtyFlags & 0x63L) != 0) {
            // View.setAlpha exists only from API 11, so older platforms keep full opacity while
            // still being disabled.
            if (getBuildSdkInt() >= 11) {

                this.dynamicLayout.setAlpha(alpha);

                this.scanButton.setAlpha(alpha);
            }

            this.dynamicLayout.setEnabled(enabled);
            this.scanButton.setEnabled(enabled);
        }

        // 0x50 is progress or everything, so a progress update touches no other view.
        if ((dirtyFlags & 0x50L) != 0) {

            this.dynamicLayout.setProgress(progress);
        }

        if ((dirtyFlags & 0x65L) != 0) {

            // Receives null whenever the clear action is not allowed, which removes any earlier
            // listener.
            dynamicLayout.setOnClickListener(dynamicLayoutClickListener);
        }

        if ((dirtyFlags & 0x41L) != 0) {

            this.dynamicLayout.setText(dynamicLayoutStringValue);
        }

        if ((dirtyFlags & 0x64L) != 0) {

            // While scanning but unlocked, the button keeps its listener but is disabled above, so
            // it does not fire.
            scanButton.setOnClickListener(mListenerOnScanClickAndroidViewViewOnClickListener1);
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
            // Sets only 0x40; every mask in executeBindings includes it, so the first pass derives
            // and applies all values.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    /**
     * These return the last values given to the setters, not the derived scanning or lock values.
     */
    public MusicManagementWatchMusicListFragment.ScanState getState() {
        return mState;
    }

    public int getProgress() {
        return mProgress;
    }
    public static class WatchMusicClickListener implements View.OnClickListener {
        private MusicManagementWatchMusicListFragment.ClickHandler listener;

        public WatchMusicClickListener setListener(MusicManagementWatchMusicListFragment.ClickHandler listener) {
            this.listener = listener;
            // A null handler yields null, so the caller attaches no listener.
            return listener == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.listener.onScanClick(arg0);
        }
    }

    public static class WatchMusicSecondaryClickListener implements View.OnClickListener {
        private MusicManagementWatchMusicListFragment.ClickHandler listener;

        public WatchMusicSecondaryClickListener setListener(MusicManagementWatchMusicListFragment.ClickHandler listener) {
            this.listener = listener;
            return listener == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Forwards to onClearClick, the action dynamicLayout triggers; the scan wrapper above
            // forwards to onScanClick.
            this.listener.onClearClick(arg0);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (cn.dradaria.fitapp.BR.listener == variableId) {
            setListener((MusicManagementWatchMusicListFragment.ClickHandler) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.state == variableId) {
            setState((MusicManagementWatchMusicListFragment.ScanState) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.scanning == variableId) {
            setScanning((Boolean) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.progress == variableId) {
            // The values are unboxed, so progress and the boolean flags must be non-null; the view
            // model has no variable id here, and unknown ids return false.
            setProgress((Integer) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.locked == variableId) {
            setLocked((Boolean) variable);
            return true;
        }
        return false;
    }
}
