package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.TitleBarView;
import cn.dradaria.fitapp.home.settings.music.MusicManagementActivity;
import cn.dradaria.fitapp.home.settings.music.MusicManagementViewModel;

public class MusicManagementBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final LinearLayout contentLayout;
    public final LinearLayout footerLayout;
    public final TitleBarView titleBar;
    private boolean showFooter;
    private MusicManagementViewModel mViewModel;
    private MusicManagementActivity.MusicManagementHandler mListener;
    private final LinearLayout bodyLayout;
    private final RelativeLayout headerLayout;
    private final TextView titleText;
    private boolean selectionMode;
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.fragment_content, 5);
    }

    public MusicManagementBinding(DataBindingComponent bindingComponent, View root) {
        // The 2 is the number of observed local fields, matching the registration slots 0 and 1
        // used in executeBindings.
        super(bindingComponent, root, 2);
        // Six slots: 0 to 4 are tagged bound views, and slot 5 is contentLayout, found by its id.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.contentLayout = (LinearLayout) bindings[5];
        this.footerLayout = (LinearLayout) bindings[2];
        this.footerLayout.setTag(null);
        this.bodyLayout = (LinearLayout) bindings[0];
        this.bodyLayout.setTag(null);
        this.headerLayout = (RelativeLayout) bindings[3];
        this.headerLayout.setTag(null);
        this.titleText = (TextView) bindings[4];
        this.titleText.setTag(null);
        this.titleBar = (TitleBarView) bindings[1];
        this.titleBar.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    private boolean onTitleChanged(ObservableField<String> Title, int fieldId) {
        // Only a notification with field id 0 marks the title dirty; other ids return false and
        // cause no rebind.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onSubtitleChanged(ObservableField<String> Subtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Only stored; it sets no dirty bit and executeBindings never reads it.
     */
    public void setListener(MusicManagementActivity.MusicManagementHandler listener) {
        this.mListener = listener;
    }

    public void setViewModel(MusicManagementViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Slot 0 was registered to the title field and slot 1 to deviceNameSummary, so the
                // slot number picks the handler.
                return onTitleChanged((ObservableField<String>) object, fieldId);
            case 1:
                return onSubtitleChanged((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    /**
     * Stored only; no bit is set and no view here depends on it.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        String MusicManagementViewModelTitleGet = null;
        int viewModelShowFooter = 0;
        String MusicManagementViewModelSubtitleGet = null;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        MusicManagementViewModel viewModel = this.mViewModel;
        boolean footerShown = this.showFooter;

        if ((dirtyFlags & 0x4bL) != 0) {

            // 0x49 covers the title bit, a new view model or a full invalidation, so swapping
            // models rereads the title even if the field itself never notified.
            if ((dirtyFlags & 0x49L) != 0) {
                ObservableField<String> viewModelTitle = null;
                if (viewModel != null) {
                    viewModelTitle = viewModel.title;
                }
                // Moves the change listener from the previous field to this one; a null model or
                // field leaves slot 0 observing nothing and the text null.
                updateRegistration(0, viewModelTitle);

                if (viewModelTitle != null) {
                    // read viewModel.title.get()
                    MusicManagementViewModelTitleGet = viewModelTitle.get();
                }
            }
            if ((dirtyFlags & 0x4aL) != 0) {
                ObservableField<String> viewModelSubtitle = null;
                if (viewModel != null) {
                    // The subtitle is taken from deviceNameSummary and ends up as the titleBar
                    // text.
                    viewModelSubtitle = viewModel.deviceNameSummary;
                }
                updateRegistration(1, viewModelSubtitle);

                if (viewModelSubtitle != null) {
                    // read viewModel.deviceNameSummary.get()
                    MusicManagementViewModelSubtitleGet = viewModelSubtitle.get();
                }
            }
        }

        if ((dirtyFlags & 0x50L) != 0) {
            if ((dirtyFlags & 0x50L) != 0) {
                if (footerShown) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
            // Example: setShowFooter(false) sets 0x10, so this pass hides footerLayout with GONE;
            // true makes it VISIBLE.
            viewModelShowFooter = footerShown ? View.VISIBLE : View.GONE;
        }


        if ((dirtyFlags & 0x50L) != 0) {

            this.footerLayout.setVisibility(viewModelShowFooter);
        }

        if ((dirtyFlags & 0x40L) != 0) {

            // Runs only on a full invalidation and leaves the header with no click listener.
            this.headerLayout.setOnClickListener((View.OnClickListener) null);
        }

        if ((dirtyFlags & 0x49L) != 0) {

            TextViewBindingAdapter.setText(this.titleText, MusicManagementViewModelTitleGet);
        }

        if ((dirtyFlags & 0x4aL) != 0) {

            this.titleBar.setText(MusicManagementViewModelSubtitleGet);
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
            // Sets only the full bit; every mask tested in executeBindings includes 0x40, so all
            // views are rebound.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((MusicManagementViewModel) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.showFooter == variableId) {
            // The value is unboxed, so it must be a non-null Boolean; setVariable routes neither
            // the listener nor the selection mode.
            setShowFooter((Boolean) variable);
            return true;
        }
        return false;
    }
}
