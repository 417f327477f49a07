/*
 * Drives a share and import page with three alternative panels (guide, preempted and import) and
 * the progress bars, title, status views and buttons inside them. Six setters (count, loading,
 * listener, done, progress and page state) each OR their own bit into mDirtyFlags: 0x2, 0x4, 0x8,
 * 0x10, 0x40 and 0x80. Each then notifies observers and requests a rebind. invalidateAll sets
 * 0x100, which every view-update mask contains. executeBindings snapshots and clears the bits,
 * turns loading and done into further branch bits, and from them picks the visible panel, which
 * progress bars, status views and buttons show, and the title text.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.picture.PictureManagementLocalPictureShareFragment;
import cn.dradaria.fitapp.home.settings.picture.PictureManagementViewModel;

public class PictureShareBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The guide image, guide message and preempted image are found by id at slots 13, 14 and
        // 15 and keep their tags; the constructor clears the tags of the other mapped views.
        sViewsWithIds.put(R.id.guidePic, 13);
        sViewsWithIds.put(R.id.guideMsg, 14);
        sViewsWithIds.put(R.id.preemptedPic, 15);
    }

    // views
    public final ImageView importImage;
    public final Button primaryButton;
    public final TextView statusText;
    public final TextView guideMessage;
    public final ImageView guideImage;
    public final TextView titleText;
    public final TextView subtitleText;
    private final RelativeLayout rootLayout;
    private final RelativeLayout guideLayout;
    private final RelativeLayout preemptedLayout;
    private final Button secondaryButton;
    private final RelativeLayout importLayout;
    public final Button tertiaryButton;
    public final ImageView preemptedImage;
    public final ProgressBar sendProgress;
    public final ProgressBar importProgress;

    // Bit flags of the bound values that changed since the last executeBindings()
    private long mDirtyFlags = -1L;
    // variables
    private PictureManagementLocalPictureShareFragment.BackClickHandler mListener;
    private int mCount;
    /**
     * Both click adapters are created on first use and then rewrapped on each rebind that touches
     * the listener.
     */
    private PrimaryClickListener mPrimaryListener;
    private SecondaryClickListener mSecondaryListener;

    /**
     * Routes a click to the handler's onBackClick; executeBindings installs the same instance on
     * both the primary and the tertiary button.
     */
    public static class PrimaryClickListener implements View.OnClickListener {
        private PictureManagementLocalPictureShareFragment.BackClickHandler listener;

        public PrimaryClickListener wrap(PictureManagementLocalPictureShareFragment.BackClickHandler value) {
            this.listener = value;
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.listener.onBackClick(view);
        }
    }

    /**
     * Routes a click to the handler's onCloseClick; only the secondary button uses it.
     */
    public static class SecondaryClickListener implements View.OnClickListener {
        private PictureManagementLocalPictureShareFragment.BackClickHandler listener;

        public SecondaryClickListener wrap(PictureManagementLocalPictureShareFragment.BackClickHandler value) {
            this.listener = value;
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.listener.onCloseClick(view);
        }
    }

    public PictureShareBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Sixteen slots, from 0 for the root up to 15 for the preempted image.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.importImage = (ImageView) bindings[8];
        this.importImage.setTag(null);
        this.primaryButton = (Button) bindings[10];
        this.primaryButton.setTag(null);
        this.statusText = (TextView) bindings[9];
        this.statusText.setTag(null);
        this.guideMessage = (TextView) bindings[14];
        this.guideImage = (ImageView) bindings[13];
        this.titleText = (TextView) bindings[7];
        this.titleText.setTag(null);
        this.subtitleText = (TextView) bindings[4];
        this.subtitleText.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.guideLayout = (RelativeLayout) bindings[1];
        this.guideLayout.setTag(null);
        this.preemptedLayout = (RelativeLayout) bindings[11];
        this.preemptedLayout.setTag(null);
        this.secondaryButton = (Button) bindings[2];
        this.secondaryButton.setTag(null);
        this.importLayout = (RelativeLayout) bindings[3];
        this.importLayout.setTag(null);
        this.tertiaryButton = (Button) bindings[12];
        this.tertiaryButton.setTag(null);
        this.preemptedImage = (ImageView) bindings[15];
        this.sendProgress = (ProgressBar) bindings[5];
        this.sendProgress.setTag(null);
        this.importProgress = (ProgressBar) bindings[6];
        this.importProgress.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static PictureShareBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view without this layout's tag, a null tag included, gets a RuntimeException naming
        // the tag it carries.
        if (!"layout/home_settings_picture_management_local_picture_share_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PictureShareBinding(bindingComponent, view);
    }

    public static PictureShareBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    // fields
    private int mProgress;
    private boolean mSharing;
    private boolean mDone;
    private PictureManagementViewModel mViewModel;
    private boolean mLoading;
    private PictureManagementLocalPictureShareFragment.ShareMode mPageState;

    public int getCount() {
        return this.mCount;
    }

    /**
     * Bit 0x8 makes executeBindings rewrap the handler for all three buttons.
     */
    public void setListener(PictureManagementLocalPictureShareFragment.BackClickHandler mListener) {
        this.mListener = mListener;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    public PictureManagementLocalPictureShareFragment.ShareMode getPageState() {
        return this.mPageState;
    }

    /**
     * Bit 0x80 drives the panel visibilities; a null mode matches no constant and hides all three
     * panels.
     */
    public void setPageState(PictureManagementLocalPictureShareFragment.ShareMode mPageState) {
        this.mPageState = mPageState;
        synchronized (this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    /**
     * Only stores the reference; no bit is set and no rebind is requested.
     */
    public void setViewModel(PictureManagementViewModel mViewModel) {
        this.mViewModel = mViewModel;
    }

    /**
     * Stores the flag in mSharing without marking anything dirty.
     */
    public void setSelectMode(boolean mSharing) {
        this.mSharing = mSharing;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Bit 0x2: the count feeds the sending title and the check for whether any items are counted
     * yet.
     */
    public void setCount(int count) {
        this.mCount = count;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }

    /**
     * Bit 0x4: loading decides between the sending state and the preparing or import-done state.
     */
    public void setLoading(boolean mLoading) {
        this.mLoading = mLoading;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    /**
     * Bit 0x40: the progress appears only in the sending title, as its first number.
     */
    public void setProgress(int progress) {
        this.mProgress = progress;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    /**
     * Bit 0x10: done shows the status image and text, hides the title and subtitle, and picks the
     * import_done title when not loading.
     */
    public void setDone(boolean done) {
        this.mDone = done;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        int count = this.mCount;
        boolean loading = this.mLoading;
        PictureManagementLocalPictureShareFragment.BackClickHandler listener = this.mListener;
        boolean done = this.mDone;
        int progress = this.mProgress;
        PictureManagementLocalPictureShareFragment.ShareMode pageState = this.mPageState;

        int importProgressVisibility;
        // 0x156 covers count, loading, done, progress and full refresh, the inputs of the title.
        // Loading sets 0x400, 0x10000, 0x4000 and 0x1000000; not loading sets 0x200, 0x8000,
        // 0x2000 and 0x800000. Later blocks test these bits instead of re-reading loading.
        if ((dirtyFlags & 0x156L) != 0L) {
            if ((dirtyFlags & 0x114L) != 0L) {
                if (loading) {
                    dirtyFlags = dirtyFlags | 0x400L | 0x10000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x200L | 0x8000L;
                }
            }
            if ((dirtyFlags & 0x156L) != 0L) {
                if (loading) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
            if ((dirtyFlags & 0x104L) != 0L) {
                dirtyFlags |= loading ? 0x1000000L : 0x800000L;
            }
            // The import progress bar is visible while loading and GONE otherwise; when 0x104 is
            // clear the value is not applied.
            if ((dirtyFlags & 0x104L) != 0L && !loading) {
                importProgressVisibility = View.GONE;
            } else {
                importProgressVisibility = View.VISIBLE;
            }
        } else {
            importProgressVisibility = View.VISIBLE;
        }

        PrimaryClickListener listenerPrimary;
        SecondaryClickListener listenerSecondary;
        // A null handler with 0x108 set leaves both adapters null, which clears the click
        // listeners on all three buttons.
        if ((dirtyFlags & 0x108L) != 0L && listener != null) {
            if (mPrimaryListener == null) {
                mPrimaryListener = new PrimaryClickListener();
            }
            listenerPrimary = mPrimaryListener.wrap(listener);
            if (mSecondaryListener == null) {
                mSecondaryListener = new SecondaryClickListener();
            }
            listenerSecondary = mSecondaryListener.wrap(listener);
        } else {
            listenerPrimary = null;
            listenerSecondary = null;
        }

        int doneVisibility;
        int pendingVisibility;
        if ((dirtyFlags & 0x110L) != 0L) {
            if ((dirtyFlags & 0x8110L) != 0L) {
                dirtyFlags |= done ? 0x1000L : 0x800L;
            }
            if ((dirtyFlags & 0x2000L) != 0L) {
                dirtyFlags |= done ? 0x400000L : 0x200000L;
            }
            if ((dirtyFlags & 0x310L) != 0L) {
                dirtyFlags |= done ? 0x10000000L : 0x8000000L;
            }
            // Done shows importImage and statusText and hides titleText and subtitleText; not done
            // does the reverse.
            doneVisibility = done ? View.VISIBLE : View.GONE;
            pendingVisibility = done ? View.GONE : View.VISIBLE;
        } else {
            // 0 equals View.VISIBLE. These placeholders are either not applied or recomputed in
            // the 0xa200 block before the button and send-progress visibilities read them.
            doneVisibility = 0;
            pendingVisibility = 0;
        }

        int guideVisibility;
        int preemptedVisibility;
        int importVisibility;
        if ((dirtyFlags & 0x180L) != 0L) {
            // At most one panel is visible; a null mode, or any constant other than these three,
            // shows none.
            boolean isGuide = pageState == PictureManagementLocalPictureShareFragment.ShareMode.GUIDE;
            boolean isPreempted = pageState == PictureManagementLocalPictureShareFragment.ShareMode.PREEMPTED;
            boolean isImport = pageState == PictureManagementLocalPictureShareFragment.ShareMode.IMPORT;
            if ((dirtyFlags & 0x180L) != 0L) {
                dirtyFlags |= isGuide ? 0x100000L : 0x80000L;
            }
            if ((dirtyFlags & 0x180L) != 0L) {
                dirtyFlags |= isPreempted ? 0x4000000L : 0x2000000L;
            }
            if ((dirtyFlags & 0x180L) != 0L) {
                dirtyFlags |= isImport ? 0x40000L : 0x20000L;
            }
            guideVisibility = isGuide ? View.VISIBLE : View.GONE;
            preemptedVisibility = isPreempted ? View.VISIBLE : View.GONE;
            importVisibility = isImport ? View.VISIBLE : View.GONE;
        } else {
            guideVisibility = 0;
            preemptedVisibility = 0;
            importVisibility = 0;
        }

        boolean hasCount;
        // 0x4000 means loading; hasCount separates a positive count (0x40000000) from a count of
        // zero or less (0x20000000).
        if ((dirtyFlags & 0x4000L) != 0L) {
            hasCount = count > 0;
            dirtyFlags |= hasCount ? 0x40000000L : 0x20000000L;
        } else {
            hasCount = false;
        }

        String state;
        // 0xa200 groups the not-loading bits. The done-based visibilities are recomputed here for
        // a rebind where only loading changed: the done block above was skipped, yet the primary
        // button and send progress below still need them.
        if ((dirtyFlags & 0xa200L) != 0L) {
            if ((dirtyFlags & 0x8110L) != 0L) {
                dirtyFlags |= done ? 0x1000L : 0x800L;
            }
            if ((dirtyFlags & 0x2000L) != 0L) {
                dirtyFlags |= done ? 0x400000L : 0x200000L;
            }
            if ((dirtyFlags & 0x310L) != 0L) {
                dirtyFlags |= done ? 0x10000000L : 0x8000000L;
            }
            if ((dirtyFlags & 0x8000L) != 0L) {
                doneVisibility = done ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x2000L) != 0L) {
                // When not loading, the title reads import_done once done is set and preparing
                // before that.
                state = done ? titleText.getResources().getString(R.string.import_done)
                        : titleText.getResources().getString(R.string.preparing);
            } else {
                state = null;
            }
            if ((dirtyFlags & 0x200L) != 0L) {
                pendingVisibility = done ? View.GONE : View.VISIBLE;
            }
        } else {
            state = null;
        }

        int sendProgressVisibility;
        int primaryButtonVisibility;
        if ((dirtyFlags & 0x114L) != 0L) {
            // While loading, both the send progress bar and the primary button are GONE. Otherwise
            // the progress shows until done and the button once done: for example, loading false
            // and done true give sendProgress GONE and primaryButton VISIBLE.
            sendProgressVisibility = loading ? View.GONE : pendingVisibility;
            primaryButtonVisibility = loading ? View.GONE : doneVisibility;
        } else {
            sendProgressVisibility = 0;
            primaryButtonVisibility = 0;
        }

        String sendingText;
        // Example: loading with progress 2 and count 5 gives the sending text formatted with 2 and
        // 5; with count 0 the preparing text replaces it.
        if ((dirtyFlags & 0x40000000L) != 0L) {
            sendingText = titleText.getResources().getString(R.string.sending, progress, count);
        } else {
            sendingText = null;
        }
        if ((dirtyFlags & 0x4000L) != 0L) {
            if (!hasCount) {
                sendingText = titleText.getResources().getString(R.string.preparing);
            }
        } else {
            // When not loading, sendingText is not used, because the title then takes state.
            sendingText = null;
        }
        String titleValue = (dirtyFlags & 0x156L) != 0L ? (loading ? sendingText : state) : null;

        if ((dirtyFlags & 0x110L) != 0L) {
            importImage.setVisibility(doneVisibility);
            statusText.setVisibility(doneVisibility);
            titleText.setVisibility(pendingVisibility);
            subtitleText.setVisibility(pendingVisibility);
        }
        if ((dirtyFlags & 0x108L) != 0L) {
            this.primaryButton.setOnClickListener(listenerPrimary);
            this.secondaryButton.setOnClickListener(listenerSecondary);
            // The tertiary button shares the primary adapter, so it also calls onBackClick.
            this.tertiaryButton.setOnClickListener(listenerPrimary);
        }
        if ((dirtyFlags & 0x114L) != 0L) {
            this.primaryButton.setVisibility(primaryButtonVisibility);
            this.sendProgress.setVisibility(sendProgressVisibility);
        }
        if ((dirtyFlags & 0x156L) != 0L) {
            TextViewBindingAdapter.setText(titleText, titleValue);
        }
        if ((dirtyFlags & 0x180L) != 0L) {
            guideLayout.setVisibility(guideVisibility);
            preemptedLayout.setVisibility(preemptedVisibility);
            importLayout.setVisibility(importVisibility);
        }
        // The import progress bar depends on loading alone, so it is updated only for 0x4 or full
        // refresh.
        if ((dirtyFlags & 0x104L) != 0L) {
            this.importProgress.setVisibility(importProgressVisibility);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Full refresh: 0x100 is part of every view-update mask, so the next pass rebuilds all
            // views.
            mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Unknown ids return false. Count, loading, progress and done are unboxed, so a null
        // variable throws NullPointerException, and a value of the wrong type throws
        // ClassCastException.
        if (cn.dradaria.fitapp.BR.listener == variableId) {
            setListener((PictureManagementLocalPictureShareFragment.BackClickHandler) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.pageState == variableId) {
            setPageState((PictureManagementLocalPictureShareFragment.ShareMode) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.count == variableId) {
            setCount((Integer) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.loading == variableId) {
            setLoading((Boolean) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.progress == variableId) {
            setProgress((Integer) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.done == variableId) {
            setDone((Boolean) variable);
            return true;
        }
        return false;
    }
}
