package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.marquee.ExpandGridView;
import cn.dradaria.fitapp.home.settings.marquee.MarqueeViewModel;

/**
 * Binding of fragment_marquee_list: the edit and cancel buttons over the saved and the local
 * marquee grids. Its one variable, viewModel, drives no view of its own.
 */
public class FragmentMarqueeListBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout rootLayout;
    public final TextView editButton;
    public final TextView cancelButton;
    public final ExpandGridView marqueeListView;
    public final ExpandGridView localMarqueeListView;

    private long mDirtyFlags = -1;
    private MarqueeViewModel mViewModel;

    public FragmentMarqueeListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slots: 0 is the root, 1 edit, 2 cancel, 3 saved grid, 4 local grid.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.editButton = (TextView) bindings[1];
        this.editButton.setTag(null);
        this.cancelButton = (TextView) bindings[2];
        this.cancelButton.setTag(null);
        this.marqueeListView = (ExpandGridView) bindings[3];
        this.marqueeListView.setTag(null);
        this.localMarqueeListView = (ExpandGridView) bindings[4];
        this.localMarqueeListView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static FragmentMarqueeListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_marquee_list, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    public void setViewModel(MarqueeViewModel viewModel) {
        this.mViewModel = viewModel;
        notifyPropertyChanged(cn.dradaria.fitapp.BR.viewModel);
    }

    public MarqueeViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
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
