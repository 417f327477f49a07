/*
 * Binds a screen's title bar text and the visibility of its main flipper to an editing flag and to
 * two observable fields of a view model, the title and the picture count. It also routes four
 * click sources to an ActionHandler. Setters and observed-field changes set dirty bits under a
 * lock and request a rebind. executeBindings takes the bits, re-registers the two fields so that
 * later changes come back through onFieldChange, and writes only the affected views. The click
 * listeners read the current handler when a click happens, so they are attached only once, on a
 * full rebind.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.TitleBarView;
import cn.dradaria.fitapp.home.settings.picture.PictureManagementActivity;
import cn.dradaria.fitapp.home.settings.picture.PictureManagementActivity.ActionHandler;
import cn.dradaria.fitapp.home.settings.picture.PictureManagementViewModel;

public class PictureManagementBinding extends ViewDataBinding implements OnClickListener.Listener {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // vfAction and fragment_content have no binding expressions, so they are looked up by id
        // into slots 7 and 8 of the nine slots.
        sViewsWithIds.put(R.id.vf_action, 7);
        sViewsWithIds.put(R.id.fragment_content, 8);
    }
    // views
    private final TextView tvSelectAll;
    private final TextView tvUnselectAll;
    private final TextView tvExport;
    public final TextView tvCount;
    public final LinearLayout llFragmentContent;
    private final LinearLayout llRoot;
    public final TitleBarView titleBar;
    public final ViewFlipper vfAction;
    public final ViewFlipper vfMain;
    // variables
    private PictureManagementViewModel mViewModel;
    private ActionHandler mListener;
    private boolean mIsEditing;
    // listeners
    private final View.OnClickListener mSelectAllListener;
    private final View.OnClickListener mBackListener;
    private final View.OnClickListener mExportListener;
    private final View.OnClickListener mUnselectAllListener;
    // runtime
    private long mDirtyFlags = -1L;

    public PictureManagementBinding(DataBindingComponent bindingComponent, View root) {
        // The 2 reserves the two observed-field slots that updateRegistration uses: 0 for the
        // title and 1 for the picture count.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.tvCount = (TextView) bindings[2];
        this.tvCount.setTag(null);
        this.llFragmentContent = (LinearLayout) bindings[8];
        this.llRoot = (LinearLayout) bindings[0];
        this.llRoot.setTag(null);
        this.tvSelectAll = (TextView) bindings[4];
        this.tvSelectAll.setTag(null);
        this.tvUnselectAll = (TextView) bindings[5];
        this.tvUnselectAll.setTag(null);
        this.tvExport = (TextView) bindings[6];
        this.tvExport.setTag(null);
        this.titleBar = (TitleBarView) bindings[1];
        this.titleBar.setTag(null);
        this.vfAction = (ViewFlipper) bindings[7];
        this.vfMain = (ViewFlipper) bindings[3];
        this.vfMain.setTag(null);
        setRootTag(root);
        // listeners
        mSelectAllListener = new OnClickListener(this, 2);
        mBackListener = new OnClickListener(this, 1);
        mExportListener = new OnClickListener(this, 4);
        mUnselectAllListener = new OnClickListener(this, 3);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that was passed to updateRegistration, so slot 0 always carries
        // the title field and slot 1 the count field.
        switch (localFieldId) {
            case 0 :
                return onTitleChanged((ObservableField<String>) object, fieldId);
            case 1 :
                return onSelectedCountChanged((ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onTitleChanged(ObservableField<String> title, int fieldId) {
        // Field id 0 is the whole-value change that an observable field reports. Returning true
        // tells the base class to schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onSelectedCountChanged(ObservableInt selectedCount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the flags in one locked step, so a change flagged during the pass
            // survives to the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final ActionHandler listener = mListener;
        boolean isEditing = mIsEditing;
        final PictureManagementViewModel viewModel = mViewModel;
        ObservableInt selectedCount = null;
        int vfMainVisibility = 0;
        String title;
        boolean hasSelection;

        if ((dirtyFlags & 0x3bL) != 0) {

            // 0x31 covers a title change, a new view model or a full rebind. A null view model or
            // a null field gives a null title.
            if ((dirtyFlags & 0x31L) != 0) {
                ObservableField<String> titleField;
                if (viewModel != null) {
                    titleField = viewModel.title;
                } else {
                    titleField = null;
                }
                // Registering on every pass moves the listener to the current view model's field,
                // and a null field drops the old registration.
                updateRegistration(0, titleField);
                if (titleField != null) {
                    title = titleField.get();
                } else {
                    title = null;
                }
            } else {
                title = null;
            }

            if ((dirtyFlags & 0x3aL) != 0) {
                if (viewModel != null) {
                    selectedCount = viewModel.pictureCount;
                }
                updateRegistration(1, selectedCount);
                // A null count field counts as 0. Example: a pictureCount holding 4 gives
                // hasSelection true and branch bit 0x200.
                hasSelection = (selectedCount != null ? selectedCount.get() : 0) != 0;
                dirtyFlags |= hasSelection ? 0x200L : 0x100L;
            } else {
                hasSelection = false;
            }
        } else {
            title = null;
            hasSelection = false;
        }

        if ((dirtyFlags & 0x3aL) != 0) {
            // the flipper is only shown while editing with a non-empty selection
            if (!hasSelection) {
                isEditing = false;
            }
            dirtyFlags |= isEditing ? 0x80L : 0x40L;
            if (!isEditing) {
                vfMainVisibility = View.GONE;
            }
        }
        // Only a full rebind attaches the listeners. They are final and look up mListener at click
        // time, so a later setListener needs no re-attach.
        if ((dirtyFlags & 0x20L) != 0) {
            this.tvCount.setOnClickListener(mBackListener);
            this.tvSelectAll.setOnClickListener(mSelectAllListener);
            this.tvUnselectAll.setOnClickListener(mUnselectAllListener);
            this.tvExport.setOnClickListener(mExportListener);
        }
        // A null title is passed on as is when there is no view model.
        if ((dirtyFlags & 0x31L) != 0) {
            this.titleBar.setText(title);
        }
        if ((dirtyFlags & 0x3aL) != 0) {
            // vfMain is visible only when editing and the count is nonzero. Example: editing true
            // with count 0 gives GONE.
            this.vfMain.setVisibility(vfMainVisibility);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // Each case reads mListener once and ignores the click when it is null. sourceId 1 leaves
        // select mode, and 2 and 3 request select-all and unselect-all.
        switch(sourceId) {
            case 1: {
                final ActionHandler listener = mListener;
                // listener != null
                boolean listenerJavaLangObjectNull = false;

                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {

                    listener.onSelectModeChanged(false);
                }
                break;
            }
            case 2: {
                final ActionHandler listener1 = mListener;
                // listener != null
                boolean listenerJavaLangObjectNull1 = false;

                listenerJavaLangObjectNull1 = (listener1) != (null);
                if (listenerJavaLangObjectNull1) {

                    listener1.onActionSelected(PictureManagementViewModel.SelectionMode.SELECT_ALL);
                }
                break;
            }
            case 3: {
                final ActionHandler listener2 = mListener;
                // listener != null
                boolean listenerJavaLangObjectNull2 = false;

                listenerJavaLangObjectNull2 = (listener2) != (null);
                if (listenerJavaLangObjectNull2) {

                    listener2.onActionSelected(PictureManagementViewModel.SelectionMode.UNSELECT_ALL);
                }
                break;
            }
            case 4: {
                final ActionHandler listener3 = mListener;
                // listener != null
                boolean listenerJavaLangObjectNull3 = false;

                listenerJavaLangObjectNull3 = (listener3) != (null);
                if (listenerJavaLangObjectNull3) {

                    listener3.onActionSelected(PictureManagementViewModel.SelectionMode.SELECT_ALL);
                }
                break;
            }
        }
    }
    public void setListener(ActionHandler listener) {
        // Sets only the listener bit. Nothing in executeBindings writes a view for it, because the
        // click callbacks read the field directly.
        this.mListener = listener;
        synchronized(this) {
                mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    public void setViewModel(PictureManagementViewModel viewModel) {
        // A new view model sets 0x10, which is in both the title mask 0x31 and the count mask
        // 0x3a, so both registrations are redone on the next pass.
        this.mViewModel = viewModel;
        synchronized(this) {
                mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }
    public void setIsEditing(boolean isEditing) {
        this.mIsEditing = isEditing;
        synchronized(this) {
                mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Handles three ids. A wrong type throws ClassCastException, a null Boolean throws on
        // unboxing, and other ids return false.
        if (cn.dradaria.fitapp.BR.listener == variableId) {
            setListener((ActionHandler) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((PictureManagementViewModel) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.isEditing == variableId) {
            setIsEditing((Boolean) variable);
            return true;
        }
        return false;
    }
}
