/*
 * Fills the walking-sport detail screen from a SportViewModel: six included label/value rows, a
 * map card showing the trace and a group title. The constructor maps nine binding slots, registers
 * the six row bindings as contained bindings and invalidates everything. Setting the view model,
 * or a change in its duration-text or SportData observable reported through onFieldChange, sets
 * bits in mDirtyFlags and requests a rebind. executeBindings then reads both observables and
 * registers listeners on them. It formats steps, calories, start time, distance and heart rate,
 * draws the trace, writes the static titles on a full rebind, and finally executes each row's own
 * bindings.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.data.SportData;
import cn.dradaria.fitapp.home.detail.sport.SportTraceMapHelper;
import cn.dradaria.fitapp.home.detail.sport.SportViewModel;
import cn.dradaria.fitapp.home.detail.widget.CardMapView;
import cn.dradaria.fitapp.utils.TimeUtils;

public class WalkingSportFragmentBinding extends ViewDataBinding {
    /**
     * mapBindings uses this table to build LabelPairBinding objects for slots 2 to 7 instead of
     * plain views.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    private static final SparseIntArray sViewsWithIds;

    static {
        // Nine bound slots (0–8). Index 0 includes the same item layout six times, as bindings
        // 2–7, so every item is a LabelPairBinding.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(
            0,
            new String[] {
                "status_detail_layout_sport_detail_item",
                "status_detail_layout_sport_detail_item",
                "status_detail_layout_sport_detail_item",
                "status_detail_layout_sport_detail_item",
                "status_detail_layout_sport_detail_item",
                "status_detail_layout_sport_detail_item"
            },
            new int[] {
                2,
                3,
                4,
                5,
                6,
                7
            },
            new int[] {
                R.layout.status_detail_layout_sport_detail_item,
                R.layout.status_detail_layout_sport_detail_item,
                R.layout.status_detail_layout_sport_detail_item,
                R.layout.status_detail_layout_sport_detail_item,
                R.layout.status_detail_layout_sport_detail_item,
                R.layout.status_detail_layout_sport_detail_item
            }
        );
        sViewsWithIds = new SparseIntArray();
        // The group title is the only view located by id; the map view in slot 1 is found through
        // its layout tag.
        sViewsWithIds.put(R.id.group_title, 8);
    }

    private final LinearLayout rootLayout;

    public final LabelPairBinding timeItem;

    public final LabelPairBinding usedTimeItem;

    public final LabelPairBinding stepItem;

    public final LabelPairBinding mileageItem;

    public final LabelPairBinding heartRateItem;

    public final LabelPairBinding consumeItem;

    public final CardMapView mapView;

    public final TextView groupTitle;

    private SportViewModel viewModel;

    /**
     * Bit layout: 0x1 is the duration field and 0x8 is the SportData field. 0x2, 0x4 and 0x10 to
     * 0x80 are the six rows, 0x100 is the view model and 0x200 is a full rebind. The field starts
     * as -1 so the first pass sees every bit.
     */
    private long mDirtyFlags = -1L;

    public WalkingSportFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // The third argument reserves eight observable slots, matching the local ids 0 to 7
        // handled in onFieldChange.
        super(bindingComponent, root, 8);
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.groupTitle = (TextView) bindings[8];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Each included row is registered with setContainedBinding, so a rebind requested by a row
        // is routed through this binding.
        this.consumeItem = (LabelPairBinding) bindings[7];
        setContainedBinding(this.consumeItem);
        this.mileageItem = (LabelPairBinding) bindings[5];
        setContainedBinding(this.mileageItem);
        this.usedTimeItem = (LabelPairBinding) bindings[3];
        setContainedBinding(this.usedTimeItem);
        this.heartRateItem = (LabelPairBinding) bindings[6];
        setContainedBinding(this.heartRateItem);
        this.mapView = (CardMapView) bindings[1];
        this.mapView.setTag(null);
        this.stepItem = (LabelPairBinding) bindings[4];
        setContainedBinding(this.stepItem);
        this.timeItem = (LabelPairBinding) bindings[2];
        setContainedBinding(this.timeItem);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Reports pending work if this binding or any of the six rows has dirty state, since the rows
     * are executed from this binding's pass.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (timeItem.hasPendingBindings()) {
            return true;
        }
        if (usedTimeItem.hasPendingBindings()) {
            return true;
        }
        if (stepItem.hasPendingBindings()) {
            return true;
        }
        if (mileageItem.hasPendingBindings()) {
            return true;
        }
        if (heartRateItem.hasPendingBindings()) {
            return true;
        }
        if (consumeItem.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // 512 is bit 0x200, the only bit that also writes the six static row titles; the rows
            // are invalidated too so each one redraws its own views.
            mDirtyFlags = 512;
        }
        timeItem.invalidateAll();
        usedTimeItem.invalidateAll();
        stepItem.invalidateAll();
        mileageItem.invalidateAll();
        heartRateItem.invalidateAll();
        consumeItem.invalidateAll();
        requestRebind();
    }

    /**
     * Observable callback for local slot 0, the duration text field. Only fieldId 0 counts as a
     * change, and any other property id returns false and schedules nothing. The handlers below
     * follow the same pattern, each setting its own bit.
     */
    private boolean onChangeViewModelTitle(ObservableField<String> ViewModelTitle, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeTimeItem(LabelPairBinding TimeItem, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 3 is the SportData field, and its bit 0x8 drives the row values and the map trace.
     */
    private boolean onChangeViewModelData(ObservableField<SportData> ViewModelData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeStepItem(LabelPairBinding StepItem, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeHeartRateItem(LabelPairBinding HeartRateItem, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeUsedTimeItem(LabelPairBinding UsedTimeItem, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeMileageItem(LabelPairBinding MileageItem, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeConsumeItem(LabelPairBinding ConsumeItem, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Marks 0x100, which is inside both the 0x301 and 0x308 masks, so both observables are re-read
     * and re-registered against the new model.
     */
    public void setViewModel(SportViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    /**
     * Routes local slot ids to handlers, so the slot numbers must agree with the ids passed to
     * updateRegistration in executeBindings: 0 for the duration field and 3 for SportData.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTitle((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeTimeItem((LabelPairBinding) object, fieldId);
            case 2 :
                return onChangeStepItem((LabelPairBinding) object, fieldId);
            case 3 :
                return onChangeViewModelData((ObservableField<SportData>) object, fieldId);
            case 4 :
                return onChangeHeartRateItem((LabelPairBinding) object, fieldId);
            case 5 :
                return onChangeUsedTimeItem((LabelPairBinding) object, fieldId);
            case 6 :
                return onChangeMileageItem((LabelPairBinding) object, fieldId);
            case 7 :
                return onChangeConsumeItem((LabelPairBinding) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SportViewModel viewModel = this.viewModel;
        String consumeItemValue = null;
        SportData viewModelData = null;
        String mileageItemValue;
        String stepItemValue;
        String timeItemValue;
        String viewModelTitle;
        String heartRateItemValue;
        // 0x309 covers the duration field, the data field, the view model and a full rebind, so a
        // change that touched only a row bit skips all value computation.
        if ((dirtyFlags & 0x309L) != 0) {
            if ((dirtyFlags & 0x301L) != 0) {
                // A null view model yields a null field, and updateRegistration with null drops
                // any earlier listener for slot 0, so no stale observer is kept.
                ObservableField<String> viewModelTitleField = viewModel != null ? viewModel.getDurationText() : null;
                updateRegistration(0, viewModelTitleField);
                viewModelTitle = viewModelTitleField != null ? viewModelTitleField.get() : null;
            } else {
                viewModelTitle = null;
            }
            if ((dirtyFlags & 0x308L) != 0) {
                ObservableField<SportData> viewModelDataField = viewModel != null ? viewModel.getSportData() : null;
                updateRegistration(3, viewModelDataField);
                if (viewModelDataField != null) {
                    viewModelData = viewModelDataField.get();
                }
                long viewModelDataGetStartTime;
                float viewModelDataGetAvgHeartRate;
                int viewModelDataGetStepCount;
                int viewModelDataGetCalorie;
                int viewModelDataGetMileage;
                // With no data, every metric falls back to zero, so the step, calorie, distance
                // and heart-rate strings are built from 0.
                if (viewModelData != null) {
                    viewModelDataGetStepCount = viewModelData.getStepCount();
                    viewModelDataGetCalorie = viewModelData.getCalorie();
                    viewModelDataGetStartTime = viewModelData.getStartTime();
                    viewModelDataGetAvgHeartRate = viewModelData.getAvgHeartRate();
                    viewModelDataGetMileage = viewModelData.getMiles();
                } else {
                    viewModelDataGetStartTime = 0L;
                    viewModelDataGetAvgHeartRate = 0f;
                    viewModelDataGetStepCount = 0;
                    viewModelDataGetCalorie = 0;
                    viewModelDataGetMileage = 0;
                }
                stepItemValue = getRoot().getResources().getString(R.string.sport_steps_format, viewModelDataGetStepCount);
                consumeItemValue = getRoot().getResources().getString(R.string.sport_calorie_format, viewModelDataGetCalorie);
                timeItemValue = TimeUtils.formatDateTimeMinute(viewModelDataGetStartTime);
                // Mileage in hundredths of a kilometre, truncated to two decimals
                int mileageHundredths = viewModelDataGetMileage * 100 / 1000;
                // Adding 0.5 before the cast rounds half up for non-negative rates: 72.5 becomes
                // 73 and 72.4 becomes 72.
                heartRateItemValue = getRoot().getResources().getString(R.string.sport_heart_rate_format, (int) (viewModelDataGetAvgHeartRate + 0.5f));
                mileageItemValue = getRoot().getResources().getString(R.string.sport_distance_format, mileageHundredths / 100f);
            } else {
                viewModelData = null;
                mileageItemValue = null;
                stepItemValue = null;
                timeItemValue = null;
                heartRateItemValue = null;
            }
        } else {
            viewModelData = null;
            mileageItemValue = null;
            stepItemValue = null;
            timeItemValue = null;
            viewModelTitle = null;
            heartRateItemValue = null;
        }
        // Row values and the map trace are refreshed together whenever the data, the view model or
        // a full rebind is pending; the map receives viewModelData even when it is null.
        if ((dirtyFlags & 0x308L) != 0) {
            this.consumeItem.setValue(consumeItemValue);
            this.mileageItem.setValue(mileageItemValue);
            this.heartRateItem.setValue(heartRateItemValue);
            SportTraceMapHelper.drawTrace(mapView, viewModelData);
            this.stepItem.setValue(stepItemValue);
            this.timeItem.setValue(timeItemValue);
        }
        // Titles come from fixed string resources, so they are written only on a full rebind, not
        // on data changes.
        if ((dirtyFlags & 0x200L) != 0) {
            this.consumeItem.setTitle(getRoot().getResources().getString(R.string.consume));
            this.mileageItem.setTitle(getRoot().getResources().getString(R.string.sport_mileage));
            this.usedTimeItem.setTitle(getRoot().getResources().getString(R.string.used_time));
            this.heartRateItem.setTitle(getRoot().getResources().getString(R.string.sport_avg_heart_rate));
            this.stepItem.setTitle(getRoot().getResources().getString(R.string.step_number));
            this.timeItem.setTitle(getRoot().getResources().getString(R.string.sport_time));
        }
        // The used-time row is fed by the duration field rather than by SportData, so it has its
        // own mask 0x301.
        if ((dirtyFlags & 0x301L) != 0) {
            this.usedTimeItem.setValue(viewModelTitle);
        }
        // Runs the rows after their setValue and setTitle calls so the new strings reach their
        // views in this same pass.
        executeBindingsOn(timeItem);
        executeBindingsOn(usedTimeItem);
        executeBindingsOn(stepItem);
        executeBindingsOn(mileageItem);
        executeBindingsOn(heartRateItem);
        executeBindingsOn(consumeItem);
    }

    /**
     * Inflates with the default DataBindingComponent.
     */
    public static WalkingSportFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates the walking-sport layout through DataBindingUtil and casts the result, so the
     * layout must be the one this binding class is generated for.
     */
    public static WalkingSportFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (WalkingSportFragmentBinding) DataBindingUtil.inflate(inflater, R.layout.status_detail_fragment_walking_sport, root, attachToRoot, bindingComponent);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the viewModel variable is accepted; any other id returns false.
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((SportViewModel) variable);
            return true;
        }
        return false;
    }
}
