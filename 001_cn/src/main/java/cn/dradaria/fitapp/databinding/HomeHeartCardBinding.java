/*
 * Binds the heart-rate status card: one text view shows a target and a reached value formatted
 * into a single string. `setReachedValue` and `setTargetValue` each set a dirty bit and request a
 * rebind, and `executeBindings` rebuilds the whole string whenever either changes. A value that
 * fails the blank check is swapped for a placeholder before formatting. The card observes no
 * fields, and its view model is stored but never drives a view.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.status.model.HomeHeartCardViewModel;

public class HomeHeartCardBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private String reachedValue;
    private String targetValue;
    private HomeHeartCardViewModel viewModel;

    // views
    public final TextView valueView;
    public final TextView reachedView;
    public final TextView targetView;
    private final LinearLayout rootLayout;

    static {
        // No included layouts. The views with ids `heart_target` and `heart_reached` are found by
        // id in slots 2 and 3; the root and the value text use slots 0 and 1.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.heart_target, 2);
        sViewsWithIds.put(R.id.heart_reached, 3);
    }
    /**
     * Bit layout: 1 reachedValue, 2 targetValue, 8 full invalidate. 0x10–0x80 are set inside
     * `executeBindings` to record which blank-check branch each value took.
     */
    private long dirtyFlags = -1;

    public HomeHeartCardBinding(DataBindingComponent bindingComponent, View root) {
        // 0 observed fields, which is why `onFieldChange` always returns false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        // Views found only by id keep their own tags; only the tagged, data-bound views have their
        // tags cleared.
        this.reachedView = (TextView) bindings[3];
        this.targetView = (TextView) bindings[2];
        this.valueView = (TextView) bindings[1];
        this.valueView.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    public static HomeHeartCardBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/home_status_card_heart_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new HomeHeartCardBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    public static HomeHeartCardBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public void setViewModel(HomeHeartCardViewModel viewModel) {
        // Stores the view model without setting a dirty bit or requesting a rebind, and
        // `setVariable` does not route `viewModel` here.
        this.viewModel = viewModel;
    }
    public void setReachedValue(String reachedValue) {
        this.reachedValue = reachedValue;
        synchronized(this) {
            dirtyFlags |= 1;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    public void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
        synchronized(this) {
            dirtyFlags |= 2;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String reachedValue = this.reachedValue;
        String targetValue = this.targetValue;
        String viewValueResourcesGetStringHomeFragStatusHeartValueTargetValueReachedValue1 = null;
         String targetValueInt1 = null;

        String targetValueInt01;
        String reachedValueInt = null;
        boolean any_value0 = false;
        boolean any_target_value = false;

        // 0xb is reachedValue (1), targetValue (2) or invalidate (8). Both values are rechecked
        // together because they share one output string.
        if ((dirtyFlags & 0xbL) != 0) {

            any_value0 = cn.dradaria.fitapp.utils.SystemUtils.isNotBlank(reachedValue);
            any_target_value = cn.dradaria.fitapp.utils.SystemUtils.isNotBlank(targetValue);

            if ((dirtyFlags & 0xbL) != 0) {
                if (any_value0) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            if ((dirtyFlags & 0xbL) != 0) {
                if (any_target_value) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
        }


        if ((dirtyFlags & 0xbL) != 0) {
            // A value that SystemUtils.isNotBlank rejects shows invalid_data_place_holder
            // instead; each value falls back on its own.
            targetValueInt1 = any_target_value ? targetValue : this.valueView.getResources().getString(R.string.invalid_data_place_holder);

            reachedValueInt = any_value0 ? reachedValue : this.valueView.getResources().getString(R.string.invalid_data_place_holder);
            targetValueInt01 = targetValueInt1;

            // The target string is the first format argument and the reached string the second.
            // For example, target "120" with a blank reached value formats as "120" plus the
            // `invalid_data_place_holder` text.
            viewValueResourcesGetStringHomeFragStatusHeartValueTargetValueReachedValue1 = this.valueView.getResources().getString(R.string.home_frag_status_heart_value, targetValueInt01, reachedValueInt);
        }

        if ((dirtyFlags & 0xbL) != 0) {
            // The text is written only when one of the inputs or the invalidate bit changed, so an
            // unrelated rebind leaves the view as it is.
            TextViewBindingAdapter.setText(this.valueView, viewValueResourcesGetStringHomeFragStatusHeartValueTargetValueReachedValue1);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Only this binding's own flags count, since the card has no child bindings.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with the invalidate bit, which forces both values
                // through the formatting path on the next pass.
                dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Values are cast to `String`, so passing another type throws `ClassCastException`.
        // `viewModel` and any other id fall through to false.
        if (cn.dradaria.fitapp.BR.reachedValue == variableId) {
            setReachedValue((String) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.targetValue == variableId) {
            setTargetValue((String) variable);
            return true;
        }
        return false;
    }
}
