/*
 * Binds the picture status card: an included title card plus a picture grid. The only data binding
 * is the title model, taken from `viewModel.card` when the view model is set or the card is
 * invalidated. The grid is only exposed as a field for callers to fill. Title-binding changes mark
 * this card pending, and `executeBindings` finishes by running the title binding's own updates.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.status.model.HomePictureCardViewModel;

public class HomePictureCardBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final GridView pictureGrid;
    public final StatusCardTitleBinding titleBinding;
    private HomePictureCardViewModel viewModel;
    private cn.dradaria.fitapp.home.status.model.HomeCardStatus picture;

    // views
    private final LinearLayout rootLayout;

    static {
        // Slot 0 includes `home_status_card_title` as slot 1. The grid, with id `gv_picture`, is
        // found by id in slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, new String[]{"home_status_card_title"}, new int[]{1}, new int[]{R.layout.home_status_card_title});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.gv_picture, 2);
    }
    /**
     * Bit layout: 1 title changed, 2 viewModel, 8 full invalidate. The initial -1 is replaced by
     * the constructor's `invalidateAll`.
     */
    private long dirtyFlags = -1;

    public HomePictureCardBinding(DataBindingComponent bindingComponent, View root) {
        // One observed local field: slot 0 is the included title binding.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        // The grid is looked up by id, so its tag is left as is; only the tagged root has its tag
        // cleared.
        this.pictureGrid = (GridView) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleBinding = (StatusCardTitleBinding) bindings[1];
        setContainedBinding(titleBinding);
        setRootTag(root);
        invalidateAll();
    }
    public static HomePictureCardBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws unless the view carries the `home_status_card_picture` root tag.
        if (!"layout/home_status_card_picture_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new HomePictureCardBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch(localFieldId) {
            case 0:
                return onTitleChanged((StatusCardTitleBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 from the child sets bit 1 and returns true to schedule a rebind. Other ids return
     * false.
     */
    private boolean onTitleChanged(StatusCardTitleBinding titleBinding, int fieldId) {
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
    public static HomePictureCardBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public void setViewModel(HomePictureCardViewModel viewModel) {
        this.viewModel = viewModel;
        // Sets bit 2, which together with invalidate (mask 0xa) drives the title-model update.
        synchronized(this) {
            dirtyFlags |= 2;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }
    public void setPicture(cn.dradaria.fitapp.home.status.model.HomeCardStatus picture) {
        this.picture = picture;
    }

    @Override
    protected void executeBindings() {
        // Flags are taken and zeroed atomically, so concurrent setters are not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        HomePictureCardViewModel viewModel = this.viewModel;
        cn.dradaria.fitapp.home.status.model.HomeCardStatus viewModelCard1 = null;

        // 0xa is viewModel (2) or invalidate (8). With a null view model, the title gets a null
        // model.
        if ((dirtyFlags & 0xaL) != 0) {
            if (viewModel != null) {
                viewModelCard1 = viewModel.card;
            }
        }
        if ((dirtyFlags & 0xaL) != 0) {
            this.titleBinding.setModel(viewModelCard1);
        }
        // Applies the child's pending bindings immediately after its model is set.
        executeBindingsOn(titleBinding);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (titleBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
                // Replaces pending bits with the invalidate bit, which re-pushes the title model.
                dirtyFlags = 0x8L;
        }
        // The included binding keeps its own flags and is invalidated separately.
        titleBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only `viewModel` is accepted; every other id returns false.
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((HomePictureCardViewModel) variable);
            return true;
        }
        return false;
    }
}
