/*
 * Binds a screen whose title bar text follows the title observable of a
 * MusicManagementAddLocalMusicViewModel. Setting the view model marks bit 2, a change to the title
 * marks bit 1 through onFieldChange, and invalidateAll marks bit 4. Any of these makes
 * executeBindings re-read the title, re-register the observable and push the text into the title
 * bar. The content layout is looked up by id and carries no binding.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.TitleBarView;
import cn.dradaria.fitapp.home.settings.music.MusicManagementAddLocalMusicViewModel;

public class MusicAddLocalMusicBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final LinearLayout contentLayout;
    private long mDirtyFlags;
    private final LinearLayout rootLayout;
    public final TitleBarView titleBar;
    private MusicManagementAddLocalMusicViewModel viewModel;

    static {
        sIncludes = null;
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // The content layout is located by resource id at index 2, while the root and title bar
        // (indexes 0 and 1) are located by their binding tags.
        sparseIntArray.put(R.id.fragment_content, 2);
    }

    public MusicAddLocalMusicBinding(DataBindingComponent bindingComponent, View root) {
        // One local field id, 0, used for the title observable.
        super(bindingComponent, root, 1);
        this.mDirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.contentLayout = (LinearLayout) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleBar = (TitleBarView) bindings[1];
        this.titleBar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    private boolean onChangeTitle(ObservableField<String> object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    public void setViewModel(MusicManagementAddLocalMusicViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeTitle((ObservableField) object, fieldId);
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        String viewModelTitleAndroidxDatabindingViewDataBinding = null;
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        MusicManagementAddLocalMusicViewModel viewModel = this.viewModel;
        if ((dirtyFlags & 7) != 0) {
            ObservableField<String> observableTitle;
            if (viewModel != null) {
                // The title is read from the view model's public field rather than from a getter.
                // If that field is replaced, the change is seen only when the view model is set
                // again or another rebind runs.
                observableTitle = viewModel.title;
            } else {
                observableTitle = null;
            }
            // Registering with null when no view model is set drops the listener on any earlier
            // title observable.
            updateRegistration(0, observableTitle);
            if (observableTitle != null) {
                viewModelTitleAndroidxDatabindingViewDataBinding = observableTitle.get();
            } else {
                viewModelTitleAndroidxDatabindingViewDataBinding = null;
            }
        }
        if ((dirtyFlags & 7) != 0) {
            // With no view model or no title value, null is passed to the title bar.
            this.titleBar.setText(viewModelTitleAndroidxDatabindingViewDataBinding);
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
            // Bit 4 lies inside mask 7, so a full rebind always refreshes the title.
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((MusicManagementAddLocalMusicViewModel) variable);
            return true;
        }
        return false;
    }
}
