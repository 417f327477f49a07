/*
 * Binds the import-music status card: a progress bar showing `value` as a percentage of `max`,
 * plus an included title card fed from `viewModel.card`. Setters record dirty bits and request a
 * rebind. `executeBindings` consumes a snapshot of those bits and updates the progress bar and the
 * title model independently, then runs the title binding's own pending work. Changes reported by
 * the title binding mark this card as pending as well.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.status.model.HomeImportMusicCardViewModel;

public class HomeImportMusicCardBinding extends ViewDataBinding {

    /**
     * Slot 0 includes `home_status_card_title` and puts its binding in slot 2. No extra views are
     * looked up by id.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final ProgressBar progressBar;
    public final StatusCardTitleBinding titleBinding;
    private int max;
    private HomeImportMusicCardViewModel viewModel;
    private cn.dradaria.fitapp.home.status.model.HomeCardStatus picture;
    private int value;

    // views
    private final LinearLayout rootLayout;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, new String[]{"home_status_card_title"}, new int[]{2}, new int[]{R.layout.home_status_card_title});
        sViewsWithIds = null;
    }
    /**
     * Bit layout: 1 title changed, 2 max, 4 viewModel, 8 value, 0x20 full invalidate. 0x40 and
     * 0x80 are set only in `executeBindings` for the zero and non-zero max branches. These bits
     * differ from the export-picture card's, so masks are not interchangeable.
     */
    private long dirtyFlags = -1;

    public HomeImportMusicCardBinding(DataBindingComponent bindingComponent, View root) {
        // One observed local field: slot 0 is the included title binding.
        super(bindingComponent, root, 1);
        // Three slots: 0 root layout, 1 progress bar, 2 included title binding.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressBar = (ProgressBar) bindings[1];
        this.progressBar.setTag(null);
        this.titleBinding = (StatusCardTitleBinding) bindings[2];
        // Registers the title binding as a child of this binding.
        setContainedBinding(titleBinding);
        setRootTag(root);
        // Sets the invalidate bit so the first pass writes the progress bar and the title model.
        invalidateAll();
    }
    public static HomeImportMusicCardBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view tagged as the root of `home_status_card_import_music` is accepted; anything
        // else throws before any casting.
        if (!"layout/home_status_card_import_music_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new HomeImportMusicCardBinding(bindingComponent, view);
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
     * Field id 0 from the child sets bit 1 and returns true so a rebind is scheduled. Other ids
     * return false.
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
    /**
     * Sets bit 4, which gates only the title-model update (mask 0x24).
     */
    public void setViewModel(HomeImportMusicCardViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 4;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }
    public void setPicture(cn.dradaria.fitapp.home.status.model.HomeCardStatus picture) {
        this.picture = picture;
    }

    public int getMax() {
        return max;
    }
    public int getValue() {
        return value;
    }

    @Override
    protected void executeBindings() {
        // Snapshot and clear under the lock, so setters running during this pass mark bits for the
        // next one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int max = this.max;
        HomeImportMusicCardViewModel viewModel = this.viewModel;
        boolean _max0 = (max != 0);
        int value = this.value;
        int viewModelCardProgress100ValueProgress0 = 0;
        int intValue = 0;
        cn.dradaria.fitapp.home.status.model.HomeCardStatus viewModelCard1 = null;

        // 0x2a is max (2), value (8) or invalidate (0x20). 0x80 permits the division; 0x40 records
        // max being zero.
        if ((dirtyFlags & 0x2aL) != 0) {
            if ((dirtyFlags & 0x2aL) != 0) {
                if (_max0) {
                    dirtyFlags |= 0x80L;

                } else {
                    dirtyFlags |= 0x40L;

                }
            }
        }

        if ((dirtyFlags & 0x24L) != 0) {
            if (viewModel != null) {
                // A null view model leaves the card null, and the title binding is set to a null
                // model.
                viewModelCard1 = viewModel.card;
            }
        }
        // only set when max is non-zero, so the division is safe
        if ((dirtyFlags & 0x80L) != 0) {
            // int arithmetic with truncation. For example, value 7 and max 8 give 700 / 8 = 87.
            viewModelCardProgress100ValueProgress0 = value * 100 / max;
        }

        if ((dirtyFlags & 0x2aL) != 0) {
            // max 0 yields progress 0 instead of a division.
            intValue = _max0 ? viewModelCardProgress100ValueProgress0 : 0;
            this.progressBar.setProgress(intValue);
        }

        if ((dirtyFlags & 0x24L) != 0) {
            this.titleBinding.setModel(viewModelCard1);
        }
        // Runs the title binding's pending updates in the same pass, after its model may have been
        // replaced above.
        executeBindingsOn(titleBinding);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included title binding also keeps this card pending.
        if (titleBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            // Overwrites all pending bits with the invalidate bit, which covers every view.
            dirtyFlags = 0x20L;
        }
        // The child has its own flags and must be invalidated separately.
        titleBinding.invalidateAll();
        requestRebind();
    }

    public void setMax(int max) {
        this.max = max;
        synchronized(this) {
            dirtyFlags |= 2L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }
    public void setValue(int value) {
        this.value = value;
        synchronized(this) {
            dirtyFlags |= 8L;
        }
        // `value` and `max` must both be set before the percentage means anything; with `max`
        // still 0, any value shows 0.
        notifyPropertyChanged(18);
        super.requestRebind();
    }
    public static HomeImportMusicCardBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The `Integer` casts unbox, so a null `max` or `value` throws `NullPointerException`.
        // Unknown ids return false.
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((HomeImportMusicCardViewModel) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.max == variableId) {
            setMax((Integer) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.value == variableId) {
            setValue((Integer) variable);
            return true;
        }
        return false;
    }
}
