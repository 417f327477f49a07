/*
 * Binds a list screen to a MarqueeViewModel. An observable list of MarqueeData feeds the ListView
 * through MarqueeListUtils.updateAdapterData, and an observable boolean shows or hides the empty
 * hint. Both observables are registered during executeBindings, so later changes arrive in
 * onFieldChange, set bit 1 (empty state) or bit 2 (list) and request a rebind. Bit 4 marks a new
 * view model and bit 8 a full rebind, so mask 13 drives the hint and mask 14 drives the list. The
 * buttons, checkbox and flipper carry no bindings and are only exposed as public fields.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.marquee.MarqueeListUtils;
import cn.dradaria.fitapp.home.settings.marquee.MarqueeViewModel;
import cn.dradaria.fitapp.home.settings.marquee.entity.MarqueeData;

public class MarqueeSettingsFragmentBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final ViewFlipper buttonContainer;
    public final ImageButton cancelButton;
    public final Button deleteButton;
    public final TextView emptyHint;
    private long mDirtyFlags;
    public final ListView marqueeList;
    public final CheckBox multipleSelectCheckBox;
    public final Button newMarqueeButton;
    public final RelativeLayout rootLayout;
    private MarqueeViewModel viewModel;

    static {
        sIncludes = null;
        // Views with no binding expression are found by resource id and placed at indexes 3 to 7.
        // Indexes 0 to 2 (root, list, empty hint) are found by their binding tags instead.
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.button_contain, 3);
        sViewsWithIds.put(R.id.new_marquee_bt, 4);
        sViewsWithIds.put(R.id.cancel_bt, 5);
        sViewsWithIds.put(R.id.delete_marquee_bt, 6);
        sViewsWithIds.put(R.id.multiple_select_bt, 7);
    }

    public MarqueeSettingsFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // Two local field ids: 0 for the empty-state observable and 1 for the item list.
        super(bindingComponent, root, 2);
        this.mDirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.buttonContainer = (ViewFlipper) bindings[3];
        this.cancelButton = (ImageButton) bindings[5];
        this.deleteButton = (Button) bindings[6];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.marqueeList = (ListView) bindings[1];
        this.marqueeList.setTag(null);
        this.multipleSelectCheckBox = (CheckBox) bindings[7];
        this.newMarqueeButton = (Button) bindings[4];
        this.emptyHint = (TextView) bindings[2];
        this.emptyHint.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static MarqueeSettingsFragmentBinding inflate(LayoutInflater inflater, ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static MarqueeSettingsFragmentBinding inflate(LayoutInflater inflater, ViewGroup root,
            boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (MarqueeSettingsFragmentBinding) DataBindingUtil.inflate(inflater,
                R.layout.home_settings_marquee_fragment, root, attachToRoot, bindingComponent);
    }

    private boolean onChangeEmptyVisible(ObservableBoolean object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    /**
     * Any list change reported with fieldId 0 marks bit 2, which re-runs updateAdapterData on the
     * next pass.
     */
    private boolean onChangeMarqueeList(android.databinding.ObservableList<MarqueeData> object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
    }

    public void setViewModel(MarqueeViewModel viewModel) {
        // Bit 4 is in both masks, so a new view model re-reads the empty state and the list and
        // moves both registrations to its observables.
        this.viewModel = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeEmptyVisible((ObservableBoolean) object, fieldId);
            case 1:
                return onChangeMarqueeList((android.databinding.ObservableList) object, fieldId);
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        boolean emptyVisible;
        // Starts at VISIBLE (0). It is assigned only when mask 13 is set and used only under that
        // same mask.
        int emptyHintVMEmptyVisibleAndroidxDatabindingViewGone = 0;
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        MarqueeViewModel viewModel = this.viewModel;
        // Stays null when mask 14 is clear, but then it is not passed on, because the adapter
        // update is guarded by the same mask. It is also null whenever the view model is null.
        android.databinding.ObservableList<MarqueeData> observableItems = null;
        if ((dirtyFlags & 15) != 0) {
            if ((dirtyFlags & 13) != 0) {
                ObservableBoolean observableEmptyVisible;
                if (viewModel != null) {
                    observableEmptyVisible = viewModel.getEmptyState();
                } else {
                    observableEmptyVisible = null;
                }
                updateRegistration(0, observableEmptyVisible);
                // A null view model or observable counts as not empty, which hides the hint: true
                // gives 0 (VISIBLE) and false gives 8 (GONE).
                if (observableEmptyVisible != null) {
                    emptyVisible = observableEmptyVisible.get();
                } else {
                    emptyVisible = false;
                }
                if ((dirtyFlags & 13) != 0) {
                    if (emptyVisible) {
                        dirtyFlags |= 32;
                    } else {
                        dirtyFlags |= 16;
                    }
                }
                if (emptyVisible) {
                    emptyHintVMEmptyVisibleAndroidxDatabindingViewGone = 0;
                } else {
                    emptyHintVMEmptyVisibleAndroidxDatabindingViewGone = 8;
                }
            }
            if ((dirtyFlags & 14) != 0) {
                if (viewModel != null) {
                    observableItems = viewModel.getItems();
                }
                // Registering null when there is no view model drops any listener on the previous
                // list.
                updateRegistration(1, observableItems);
            }
        }
        if ((dirtyFlags & 14) != 0) {
            // Runs for a list change, a new view model or a full rebind, and passes null when no
            // view model is set.
            MarqueeListUtils.updateAdapterData(this.marqueeList, observableItems);
        }
        if ((dirtyFlags & 13) != 0) {
            this.emptyHint.setVisibility(emptyHintVMEmptyVisibleAndroidxDatabindingViewGone);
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
            // Bit 8 is in every mask, so one full rebind refreshes both the list and the hint.
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((MarqueeViewModel) variable);
            return true;
        }
        return false;
    }
}
