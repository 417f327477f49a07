/*
 * Draws a sport trace on a map view from the observable SportData of a SportViewModel. Setting the
 * view model, a set() on its sport-data field, or a full invalidation marks mDirtyFlags.
 * executeBindings then re-registers the listener on the field, reads its value and passes the map
 * view and that value to SportTraceMapHelper.drawTrace. The map view is the layout's root and its
 * only bound view.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.BR;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.data.SportData;
import cn.dradaria.fitapp.home.detail.sport.SportTraceMapHelper;
import cn.dradaria.fitapp.home.detail.sport.SportViewModel;

import com.amap.api.maps.MapView;

public class SportTraceBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;

    private static final SparseIntArray sViewsWithIds;

    static {
        // No views are looked up by id alone.
        sViewsWithIds = null;
    }

    public final MapView mapView;

    /**
     * Bits: 0x1 the sport-data field in local slot 0, 0x2 the view model, 0x4 full invalidation.
     */
    private long mDirtyFlags = -1;

    private SportViewModel viewModel;

    public SportTraceBinding(DataBindingComponent bindingComponent, View root) {
        // One observable slot, index 0, which holds the sport-data field.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.mapView = (MapView) bindings[0];
        this.mapView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static SportTraceBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static SportTraceBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Inflates the sport trace layout and returns the binding DataBindingUtil creates for it.
        return DataBindingUtil.inflate(inflater, R.layout.status_detail_fragment_sport_trace, root, attachToRoot, bindingComponent);
    }

    private boolean onSportDataChanged(ObservableField<SportData> sportData, int fieldId) {
        switch (fieldId) {
            // Only BR._all, the id an ObservableField reports on set(), marks the field dirty.
            // Other ids return false and request no rebind.
            case BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onSportDataChanged((ObservableField<SportData>) object, fieldId);
        }
        return false;
    }

    /**
     * Sets variable <code>viewModel</code> to <code>viewModel</code>.
     */

    public void setViewModel(SportViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x2 lies inside mask 0x7, so the next pass fetches the field from the new view
            // model.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SportData viewModelShowSportTraceSportDataGet = null;
        ObservableField<SportData> ShowSportTraceSportDataGet = null;

        // Every defined bit lies inside 0x7, so any pending change re-reads the field and calls
        // drawTrace again.
        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    ShowSportTraceSportDataGet = viewModel.getSportData();
                }

                // Moves slot 0's listener to the current field, or drops it when the view model or
                // its field is null.
                updateRegistration(0, ShowSportTraceSportDataGet);

                if (ShowSportTraceSportDataGet != null) {
                    viewModelShowSportTraceSportDataGet = ShowSportTraceSportDataGet.get();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

                // drawTrace is called even when the data is null, as happens after
                // setViewModel(null).
                SportTraceMapHelper.drawTrace(this.mapView, viewModelShowSportTraceSportDataGet);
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
        synchronized(this) {
            mDirtyFlags = 0x4L;
        }
        // Only 0x4 stays set, so the first pass after construction draws once with whatever the
        // view model currently provides.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only viewModel is declared; any other id returns false.
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((SportViewModel) variable);
            return true;
        }
        return false;
    }
}
