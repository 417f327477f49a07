/*
 * Binds a SportViewModel to the outdoor-running detail layout, which holds a map, a group title
 * and six included label-pair rows. setViewModel, or a change reported by one of the view model's
 * observed fields, sets bits in mDirtyFlags and asks for a rebind. executeBindings then takes and
 * clears those bits and re-reads only the view-model values whose bits are set. It formats
 * calorie, distance, heart-rate, start-time and pace text into row titles, draws the trace on the
 * map, and then runs each row's own bindings. The fixed row labels are written only on a full
 * rebind (bit 0x400), which the constructor requests through invalidateAll.
 */
package cn.dradaria.fitapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Each row field is the binding of an included layout, so its title and value are set through that
 * binding rather than on views directly.
 */
public class OutdoorRunningSportBinding extends android.databinding.ViewDataBinding  {

    /**
     * Records which root-level slots are filled by included layouts: slots 2 to 7 all use the same
     * detail-item row layout.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Nine slots in all: 0 is the root layout, 1 the map, 2 to 7 the rows, and 8 the group
        // title.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(0, 
            new java.lang.String[] {"status_detail_layout_sport_detail_item", "status_detail_layout_sport_detail_item", "status_detail_layout_sport_detail_item", "status_detail_layout_sport_detail_item", "status_detail_layout_sport_detail_item", "status_detail_layout_sport_detail_item"},
            new int[] {2, 3, 4, 5, 6, 7},
            new int[] {cn.dradaria.fitapp.R.layout.status_detail_layout_sport_detail_item, cn.dradaria.fitapp.R.layout.status_detail_layout_sport_detail_item, cn.dradaria.fitapp.R.layout.status_detail_layout_sport_detail_item, cn.dradaria.fitapp.R.layout.status_detail_layout_sport_detail_item, cn.dradaria.fitapp.R.layout.status_detail_layout_sport_detail_item, cn.dradaria.fitapp.R.layout.status_detail_layout_sport_detail_item});
        // The group title has an id but no expression, so it is found by id and placed in slot 8.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(cn.dradaria.fitapp.R.id.group_title, 8);
    }
    // views
    public final cn.dradaria.fitapp.databinding.LabelPairBinding calorieItem;
    public final cn.dradaria.fitapp.databinding.LabelPairBinding distanceItem;
    public final TextView groupTitle;
    public final cn.dradaria.fitapp.databinding.LabelPairBinding heartRateItem;
    public final cn.dradaria.fitapp.home.detail.widget.CardMapView mapView;
    public final cn.dradaria.fitapp.databinding.LabelPairBinding paceItem;
    public final cn.dradaria.fitapp.databinding.LabelPairBinding timeItem;
    public final cn.dradaria.fitapp.databinding.LabelPairBinding durationItem;
    /**
     * Slot 0 is kept only so its binding tag can be cleared in the constructor.
     */
    private final android.widget.LinearLayout rootLayout;
    // variables
    private cn.dradaria.fitapp.home.detail.sport.SportViewModel viewModel;

    /**
     * mapBindings walks the inflated tree once and fills the slot array that the casts below read.
     * The slot indices must match sIncludes and sViewsWithIds.
     */
    public OutdoorRunningSportBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 9);
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.calorieItem = (cn.dradaria.fitapp.databinding.LabelPairBinding) bindings[7];
        // setContainedBinding ties each row binding to this parent, so rebinds and lifecycle reach
        // the rows too.
        setContainedBinding(this.calorieItem);
        this.distanceItem = (cn.dradaria.fitapp.databinding.LabelPairBinding) bindings[4];
        setContainedBinding(this.distanceItem);
        this.groupTitle = (TextView) bindings[8];
        this.heartRateItem = (cn.dradaria.fitapp.databinding.LabelPairBinding) bindings[6];
        setContainedBinding(this.heartRateItem);
        this.mapView = (cn.dradaria.fitapp.home.detail.widget.CardMapView) bindings[1];
        // Clearing the tag stops the binding tag from being matched again later; it is done only
        // for views this class binds.
        this.mapView.setTag(null);
        this.paceItem = (cn.dradaria.fitapp.databinding.LabelPairBinding) bindings[5];
        setContainedBinding(this.paceItem);
        this.timeItem = (cn.dradaria.fitapp.databinding.LabelPairBinding) bindings[3];
        setContainedBinding(this.timeItem);
        this.durationItem = (cn.dradaria.fitapp.databinding.LabelPairBinding) bindings[2];
        setContainedBinding(this.durationItem);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores this binding on the root view, so DataBindingUtil.getBinding(root) can return it.
        setRootTag(root);
        // Must come last: invalidateAll calls invalidateAll on every row field, so all of them
        // have to be assigned first.
        invalidateAll();
    }

    /**
     * Uses the process-wide default DataBindingComponent.
     */
    public static OutdoorRunningSportBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * The cast holds because the outdoor-running layout is the one bound to this class.
     */
    public static OutdoorRunningSportBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (OutdoorRunningSportBinding) android.databinding.DataBindingUtil.inflate(inflater, cn.dradaria.fitapp.R.layout.status_detail_fragment_outdoor_running_sport, root, attachToRoot, bindingComponent);
    }

    // pending-change bits; 0x400 forces a full rebind
    private long mDirtyFlags = -1;
    /**
     * mDirtyFlags starts at -1 (every bit set). The field initializer runs after super() and
     * before the constructor body, so the constructor's invalidateAll call then replaces it with
     * exactly 0x400.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A plain assignment, not an OR: 0x400 alone falls inside every mask that
                // executeBindings tests, so a full pass follows and no other bit is needed.
                mDirtyFlags = 0x400L;
        }
        // The rows are invalidated as well, so their own bindings rerun with the next pass.
        durationItem.invalidateAll();
        timeItem.invalidateAll();
        distanceItem.invalidateAll();
        paceItem.invalidateAll();
        heartRateItem.invalidateAll();
        calorieItem.invalidateAll();
        requestRebind();
    }

    /**
     * True while this binding has any uncleared bit, or while any row still has work of its own.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the same lock that executeBindings uses to snapshot and clear the bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (durationItem.hasPendingBindings()) {
            return true;
        }
        if (timeItem.hasPendingBindings()) {
            return true;
        }
        if (distanceItem.hasPendingBindings()) {
            return true;
        }
        if (paceItem.hasPendingBindings()) {
            return true;
        }
        if (heartRateItem.hasPendingBindings()) {
            return true;
        }
        if (calorieItem.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * A null view model is accepted; the next pass then uses default values, so the titles show
     * zeros, timeItem gets a null title and drawTrace receives null.
     */
    public void setViewModel(cn.dradaria.fitapp.home.detail.sport.SportViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // 0x200 lies in the masks 0x601, 0x610 and 0x700, so all three view-model reads are
            // redone and their listeners move to the new model's fields.
            mDirtyFlags |= 0x200L;
        }
        // id of the viewModel variable
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    /**
     * localFieldId is the id passed to updateRegistration. In executeBindings, 0 is the duration
     * text, 4 the sport data and 8 the pace text. Returning true tells the base class that a
     * rebind is needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTimeText((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeTimeItem((cn.dradaria.fitapp.databinding.LabelPairBinding) object, fieldId);
            case 2 :
                return onChangeHeartRateItem((cn.dradaria.fitapp.databinding.LabelPairBinding) object, fieldId);
            case 3 :
                return onChangeCalorieItem((cn.dradaria.fitapp.databinding.LabelPairBinding) object, fieldId);
            case 4 :
                return onChangeCalorieData((android.databinding.ObservableField<cn.dradaria.fitapp.home.data.SportData>) object, fieldId);
            case 5 :
                return onChangePaceItem((cn.dradaria.fitapp.databinding.LabelPairBinding) object, fieldId);
            case 6 :
                return onChangeSpeedItem((cn.dradaria.fitapp.databinding.LabelPairBinding) object, fieldId);
            case 7 :
                return onChangeDurationItem((cn.dradaria.fitapp.databinding.LabelPairBinding) object, fieldId);
            case 8 :
                return onChangePaceText((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        // Ids with no case report no change, so nothing is scheduled.
        return false;
    }
    /**
     * fieldId 0 is the whole-object change that ObservableField.set reports; property-specific ids
     * are ignored.
     */
    private boolean onChangeTimeText(android.databinding.ObservableField<java.lang.String> TimeText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTimeItem(cn.dradaria.fitapp.databinding.LabelPairBinding TimeItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 selects the sport-data block, which recomputes four row titles and redraws the map.
     */
    private boolean onChangeCalorieData(android.databinding.ObservableField<cn.dradaria.fitapp.home.data.SportData> CalorieData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHeartRateItem(cn.dradaria.fitapp.databinding.LabelPairBinding HeartRateItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x100 selects only the pace block.
     */
    private boolean onChangePaceText(android.databinding.ObservableField<java.lang.String> PaceText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCalorieItem(cn.dradaria.fitapp.databinding.LabelPairBinding CalorieItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePaceItem(cn.dradaria.fitapp.databinding.LabelPairBinding PaceItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSpeedItem(cn.dradaria.fitapp.databinding.LabelPairBinding SpeedItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDurationItem(cn.dradaria.fitapp.databinding.LabelPairBinding DurationItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * The bits are copied and zeroed under the lock, so a change that arrives during this pass
     * sets fresh bits and causes another pass instead of being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
            // A local copy, so a concurrent setViewModel cannot swap the model partway through
            // this pass.
            cn.dradaria.fitapp.home.detail.sport.SportViewModel viewModel = this.viewModel;
            java.lang.String calorieItemTitle = null;
            int calorieValueCalorie = 0;
            java.lang.String durationItemTitle = null;
            java.lang.String distanceItemTitle = null;
            long calorieValueStartTime = 0L;
            java.lang.String paceTextGet = null;
            java.lang.String timeText = null;
            float calorieValueAvgHeartRate = 0f;
            java.lang.String heartRateItemTitle = null;
            java.lang.String paceTextGetCalorieItemTitleCalorieItemTitle = null;
            int calorieValueDistance = 0;
            android.databinding.ObservableField<java.lang.String> PaceTextGetViewModel = null;
            android.databinding.ObservableField<cn.dradaria.fitapp.home.data.SportData> CalorieDataGetViewModel = null;
            android.databinding.ObservableField<java.lang.String> TimeTextGetViewModel = null;
            cn.dradaria.fitapp.home.data.SportData calorieValue = null;

        // 0x711 is the union of the three masks below; when only bits from the row handlers are
        // set, all view-model reads are skipped.
        if (((dirtyFlags & 0x711L) != 0)) {

                // 0x601 = full rebind, or new view model, or duration text changed. For example, a
                // set on the duration text sets 0x1 and runs only this read.
                if (((dirtyFlags & 0x601L) != 0)) {
                        if (viewModel != null) {
                            // read viewModel.getDurationText()
                            TimeTextGetViewModel = viewModel.getDurationText();
                        }
                        // Registration is redone on each read, so the listener follows whichever
                        // observable the current model returns; a null observable leaves slot 0
                        // with nothing to listen to.
                        updateRegistration(0, TimeTextGetViewModel);


                        if (TimeTextGetViewModel != null) {
                            // read viewModel.getDurationText().get()
                            timeText = TimeTextGetViewModel.get();
                        }
                }
                // 0x610 = full rebind, or new view model, or sport data changed.
                if (((dirtyFlags & 0x610L) != 0)) {
                        if (viewModel != null) {
                            // read viewModel.getSportData()
                            CalorieDataGetViewModel = viewModel.getSportData();
                        }
                        updateRegistration(4, CalorieDataGetViewModel);


                        if (CalorieDataGetViewModel != null) {
                            // read viewModel.getSportData().get()
                            calorieValue = CalorieDataGetViewModel.get();
                        }


                        // With no SportData, the four locals keep their zero defaults and are
                        // still formatted below.
                        if (calorieValue != null) {
                            calorieValueCalorie = calorieValue.getCalorie();
                            calorieValueStartTime = calorieValue.getStartTime();
                            calorieValueAvgHeartRate = calorieValue.getAvgHeartRate();
                            calorieValueDistance = calorieValue.getMiles();
                        }


                        // read @string/sport_calorie_format
                        java.lang.String calorieValueCalorieGetResourcesGetStringSportCalorieFormatCalorieValueCalorie = getRoot().getResources().getString(cn.dradaria.fitapp.R.string.sport_calorie_format, calorieValueCalorie);
                        // The start time, cut to minute precision by TimeUtils, becomes the
                        // durationItem title.
                        java.lang.String calorieValueStartTimeFormatDateTimeMinute = cn.dradaria.fitapp.utils.TimeUtils.formatDateTimeMinute(calorieValueStartTime);
                        // read @string/sport_heart_rate_format
                        java.lang.String calorieValueAvgHeartRateGetResourcesGetStringSportHeartRateFormatroundOfcalorieValueAvgHeartRate = getRoot().getResources().getString(cn.dradaria.fitapp.R.string.sport_heart_rate_format, (int) (calorieValueAvgHeartRate + 0.5f));
                        // read @string/sport_distance_format
                        java.lang.String distanceRoundGetResourcesGetStringSportDistanceFormatDistanceRound = getRoot().getResources().getString(cn.dradaria.fitapp.R.string.sport_distance_format, (((calorieValueDistance * 100 / 1000)) / 100.0f));

                        calorieItemTitle = calorieValueCalorieGetResourcesGetStringSportCalorieFormatCalorieValueCalorie;
                        durationItemTitle = calorieValueStartTimeFormatDateTimeMinute;
                        heartRateItemTitle = calorieValueAvgHeartRateGetResourcesGetStringSportHeartRateFormatroundOfcalorieValueAvgHeartRate;
                        distanceItemTitle = distanceRoundGetResourcesGetStringSportDistanceFormatDistanceRound;
                }
                if (((dirtyFlags & 0x700L) != 0)) {
                        if (viewModel != null) {
                            // read viewModel.getPaceText()
                            PaceTextGetViewModel = viewModel.getPaceText();
                        }
                        updateRegistration(8, PaceTextGetViewModel);


                        if (PaceTextGetViewModel != null) {
                            // read viewModel.getPaceText().get()
                            paceTextGet = PaceTextGetViewModel.get();
                        }


                        // read @string/sport_pace_format
                        java.lang.String PaceTextGetCalorieItemTitleCalorieItemTitleContextGetResourcesGetStringSportSpeedFormatPaceTextGet = getRoot().getResources().getString(cn.dradaria.fitapp.R.string.sport_pace_format, paceTextGet);

                        // The pace text goes through sport_pace_format; a null text is passed to
                        // the format as is.
                        paceTextGetCalorieItemTitleCalorieItemTitle = PaceTextGetCalorieItemTitleCalorieItemTitleContextGetResourcesGetStringSportSpeedFormatPaceTextGet;
                }
        }
        // The write gates repeat the read masks. The title locals are filled only inside their
        // matching block, so writing them under any other condition would blank the rows with
        // nulls.
        if (((dirtyFlags & 0x610L) != 0)) {

            this.calorieItem.setTitle(calorieItemTitle);
            this.distanceItem.setTitle(distanceItemTitle);
            this.heartRateItem.setTitle(heartRateItemTitle);
            // drawTrace is called with the same SportData that fed the titles, which may be null.
            cn.dradaria.fitapp.home.detail.sport.SportTraceMapHelper.drawTrace(this.mapView, calorieValue);
            this.durationItem.setTitle(durationItemTitle);
        }
        // The labels come from fixed resources, so they are written only on a full rebind, never
        // for a single field change.
        if (((dirtyFlags & 0x400L) != 0)) {

            this.calorieItem.setValue(getRoot().getResources().getString(cn.dradaria.fitapp.R.string.consume));
            this.distanceItem.setValue(getRoot().getResources().getString(cn.dradaria.fitapp.R.string.sport_mileage));
            this.timeItem.setValue(getRoot().getResources().getString(cn.dradaria.fitapp.R.string.used_time));
            this.heartRateItem.setValue(getRoot().getResources().getString(cn.dradaria.fitapp.R.string.sport_avg_heart_rate));
            this.paceItem.setValue(getRoot().getResources().getString(cn.dradaria.fitapp.R.string.sport_avg_speed));
            this.durationItem.setValue(getRoot().getResources().getString(cn.dradaria.fitapp.R.string.sport_time));
        }
        // timeItem shows the view model's duration text unchanged.
        if (((dirtyFlags & 0x601L) != 0)) {

            this.timeItem.setTitle(timeText);
        }
        if (((dirtyFlags & 0x700L) != 0)) {

            this.paceItem.setTitle(paceTextGetCalorieItemTitleCalorieItemTitle);
        }
        // The rows run after their titles and values are set, so their text views update in this
        // same pass.
        executeBindingsOn(this.durationItem);
        executeBindingsOn(this.timeItem);
        executeBindingsOn(this.distanceItem);
        executeBindingsOn(this.paceItem);
        executeBindingsOn(this.heartRateItem);
        executeBindingsOn(this.calorieItem);
    }

    /**
     * Only the viewModel id is accepted; false tells the caller that this layout has no variable
     * with that id.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((cn.dradaria.fitapp.home.detail.sport.SportViewModel) variable);
            return true;
        }
        return false;
    }
}
