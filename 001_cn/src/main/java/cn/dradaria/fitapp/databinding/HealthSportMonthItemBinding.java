/*
 * Binds one sport record into a row of the month list: a LinearLayout container whose time text is
 * formatted with formatMonthDayTime and whose type text comes from a string resource. The setters
 * store their value, set a dirty bit and request a rebind, and executeBindings rewrites the texts
 * only when the data bit or the full-rebind bit is set. Clicks on the container pass through the
 * data binding OnClickListener wrapper to _internalCallbackOnClick, which hands the current data
 * to the current listener. All access to the dirty bits is synchronized on this binding.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.data.SportData;
import cn.dradaria.fitapp.home.detail.chart.SportTextUtils;
import cn.dradaria.fitapp.home.detail.health.OnSportItemClickListener;
import cn.dradaria.fitapp.utils.TimeUtils;

public class HealthSportMonthItemBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    /**
     * Both are null because this layout has no included layouts and no views that are found only
     * by id.
     */
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViews = null;
    public final TextView dateText;
    public final TextView countText;
    // bit 0: data, bit 1: listener, bit 2: full rebind
    private long mDirtyFlags = -1;
    private SportData data;
    private OnSportItemClickListener listener;
    private final LinearLayout container;
    private final View.OnClickListener clickListener;

    public HealthSportMonthItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The 3 slots are indexed by binding tag: 0 is the container, 1 is the type text and 2 is
        // the time text.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViews);
        this.container = (LinearLayout) bindings[0];
        // Once a view has been located its tag is cleared; the root view is linked to this binding
        // by setRootTag.
        this.container.setTag(null);
        this.dateText = (TextView) bindings[2];
        this.dateText.setTag(null);
        this.countText = (TextView) bindings[1];
        this.countText.setTag(null);
        setRootTag(root);
        // The row's only click source, with id 1, calls back into this binding.
        this.clickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        // This leaves only bit 2 set; because 0x4 falls inside mask 0x5, the first pass writes the
        // texts even when no record has been set yet.
        invalidateAll();
    }

    public static HealthSportMonthItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static HealthSportMonthItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // The four-argument overload inflates the month row layout with the given component; the
        // three-argument overload supplies the default component.
        return (HealthSportMonthItemBinding)DataBindingUtil.inflate(inflater, R.layout.status_detail_layout_health_sport_month_item, root, attachToRoot, bindingComponent);
    }
    // click callback: hands the bound record to the listener, if one is set
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Both fields are read when the click happens, so a listener set after binding still
        // receives clicks; a null record is passed through unchanged.
        final SportData data = this.data;
        final OnSportItemClickListener listener = this.listener;
        boolean listenerNotNull = listener != null;
        if (listenerNotNull) {
            listener.onItemClick(data);
        }
    }
    public void setData(SportData Data) {
        this.data = Data;
        synchronized(this) {
            // Bit 0 causes the next pass to reread the record's start time and type.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        // The rebind is scheduled rather than run now, so setting data and listener together costs
        // one executeBindings pass.
        super.requestRebind();
    }
    public void setListener(OnSportItemClickListener Listener) {
        this.listener = Listener;
        synchronized(this) {
            // Bit 1 is checked by no branch of executeBindings; the listener is only consulted at
            // click time.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observable local fields (0 were passed to the constructor), so this always
        // reports that nothing changed.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock keeps bits that a concurrent setter sets
        // after this point for the following pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int dataTypeNameRes = 0;
        cn.dradaria.fitapp.home.data.SportData data = this.data;
        java.lang.String dataDate = null;
        long dataStartTime = 0L;
        java.lang.String dataType = null;

        // This block runs for bit 0 or bit 2. A null record leaves the start time at 0L and the
        // type at null, and both are still formatted and looked up.
        if ((dirtyFlags & 0x5L) != 0) {

                if (data != null) {
                    // read data.startTime
                    dataStartTime = data.getStartTime();
                    // read data.type
                    dataType = data.getType();
                }

                // read TimeUtils.formatMonthDayTime(data.startTime)
                dataDate = TimeUtils.formatMonthDayTime(dataStartTime);
                // read SportTextUtils.getSportTypeNameRes(data.type)
                dataTypeNameRes = SportTextUtils.getSportTypeNameRes(dataType);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // The click wrapper is set only on a full rebind because it does not depend on data or
            // listener values.
            this.container.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            TextViewBindingAdapter.setText(this.dateText, dataDate);
            // The type text is set by resource id, so the row shows the sport type name, not a
            // count.
            this.countText.setText(dataTypeNameRes);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This is true whenever any bit is set, including the listener bit that no view
            // depends on.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    public void invalidateAll() {
        synchronized(this) {
                // Assignment clears the other bits; bit 2 alone still rewrites both texts and the
                // click wrapper, which covers everything bits 0 and 1 would.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the data and listener variables are accepted; any other id returns false, and a
        // value of the wrong type fails at the cast.
        if (cn.dradaria.fitapp.BR.data == variableId) {
            setData((SportData) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.listener == variableId) {
            setListener((OnSportItemClickListener) variable);
            return true;
        }
        return false;
    }
}
