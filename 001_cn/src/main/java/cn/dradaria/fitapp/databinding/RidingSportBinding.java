/*
 * Binds a SportViewModel to the riding detail layout, which has the same structure as outdoor
 * running: a map, a group title and six included label-pair rows. Setting the view model, or a
 * change in its duration text, sport data or pace text, marks bits in mDirtyFlags and asks for a
 * rebind. executeBindings snapshots and clears the bits and reloads only the affected values. It
 * formats them into row titles, draws the trace, and then runs the rows' bindings. The pace row
 * here uses the speed format and the average-speed label; everything else follows the same flow.
 */
package cn.dradaria.fitapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The six row fields are bindings of an included layout; their text is set through setTitle and
 * setValue on those bindings.
 */
public class RidingSportBinding extends android.databinding.ViewDataBinding  {

    /**
     * Slots 2 to 7 are filled by six includes of the same row layout.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Nine slots: root, map, six rows and the group title.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(0, 
            new java.lang.String[] {"status_detail_layout_sport_detail_item", "status_detail_layout_sport_detail_item", "status_detail_layout_sport_detail_item", "status_detail_layout_sport_detail_item", "status_detail_layout_sport_detail_item", "status_detail_layout_sport_detail_item"},
            new int[] {2, 3, 4, 5, 6, 7},
            new int[] {cn.dradaria.fitapp.R.layout.status_detail_layout_sport_detail_item, cn.dradaria.fitapp.R.layout.status_detail_layout_sport_detail_item, cn.dradaria.fitapp.R.layout.status_detail_layout_sport_detail_item, cn.dradaria.fitapp.R.layout.status_detail_layout_sport_detail_item, cn.dradaria.fitapp.R.layout.status_detail_layout_sport_detail_item, cn.dradaria.fitapp.R.layout.status_detail_layout_sport_detail_item});
        // Slot 8 holds the group title, located by id because no expression targets it.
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
     * The root layout sits in slot 0 and is used here only to clear its tag.
     */
    private final android.widget.LinearLayout rootLayout;
    // variables
    private cn.dradaria.fitapp.home.detail.sport.SportViewModel viewModel;

    /**
     * The casts depend on the slot numbering set up in the static block.
     */
    public RidingSportBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 9);
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.calorieItem = (cn.dradaria.fitapp.databinding.LabelPairBinding) bindings[7];
        // Links each row to this parent binding, so they are rebound and released together.
        setContainedBinding(this.calorieItem);
        this.distanceItem = (cn.dradaria.fitapp.databinding.LabelPairBinding) bindings[4];
        setContainedBinding(this.distanceItem);
        this.groupTitle = (TextView) bindings[8];
        this.heartRateItem = (cn.dradaria.fitapp.databinding.LabelPairBinding) bindings[6];
        setContainedBinding(this.heartRateItem);
        this.mapView = (cn.dradaria.fitapp.home.detail.widget.CardMapView) bindings[1];
        // Removes the binding tag from views this class binds.
        this.mapView.setTag(null);
        this.paceItem = (cn.dradaria.fitapp.databinding.LabelPairBinding) bindings[5];
        setContainedBinding(this.paceItem);
        this.timeItem = (cn.dradaria.fitapp.databinding.LabelPairBinding) bindings[3];
        setContainedBinding(this.timeItem);
        this.durationItem = (cn.dradaria.fitapp.databinding.LabelPairBinding) bindings[2];
        setContainedBinding(this.durationItem);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Lets DataBindingUtil.getBinding(root) find this instance.
        setRootTag(root);
        // Called only after every row field is set, because invalidateAll invalidates each row.
        invalidateAll();
    }

    /**
     * Delegates with the default binding component.
     */
    public static RidingSportBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * The cast relies on the riding layout being bound to this class.
     */
    public static RidingSportBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (RidingSportBinding) android.databinding.DataBindingUtil.inflate(inflater, cn.dradaria.fitapp.R.layout.status_detail_fragment_riding_sport, root, attachToRoot, bindingComponent);
    }

    // pending-change bits; 0x400 forces a full rebind
    private long mDirtyFlags = -1;
    /**
     * The initial -1 is replaced by exactly 0x400 on the constructor's call, since the field
     * initializer runs before the constructor body.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x400 matches every write mask in executeBindings, so this one bit is enough for
                // a full pass.
                mDirtyFlags = 0x400L;
        }
        // The rows must rerun too, so each is invalidated.
        durationItem.invalidateAll();
        timeItem.invalidateAll();
        distanceItem.invalidateAll();
        paceItem.invalidateAll();
        heartRateItem.invalidateAll();
        calorieItem.invalidateAll();
        requestRebind();
    }

    /**
     * Checks its own bits first, under the lock, and then asks each row in turn.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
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
     * Assigning null is allowed; the next pass falls back to zeros and null titles, and drawTrace
     * receives null.
     */
    public void setViewModel(cn.dradaria.fitapp.home.detail.sport.SportViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // 0x200 is part of all three read masks (0x601, 0x610, 0x700), so every observed field
            // is reread and re-registered.
            mDirtyFlags |= 0x200L;
        }
        // id of the viewModel variable
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    /**
     * The cases follow the ids given to updateRegistration: 0 is the duration text, 4 the sport
     * data and 8 the pace text.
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
        // Unknown ids report no change, so no rebind is requested.
        return false;
    }
    /**
     * Only fieldId 0, the whole-object notification from ObservableField.set, marks bit 0x1.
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
     * Bit 0x10 reruns the sport-data block: four titles plus the map trace.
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
     * Bit 0x100 reruns only the speed title.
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
     * Takes the bits and clears them in one locked step; bits set during this pass trigger a later
     * pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
            // A local copy of the model, so all reads in this pass use the same instance.
            cn.dradaria.fitapp.home.detail.sport.SportViewModel viewModel = this.viewModel;
            cn.dradaria.fitapp.home.data.SportData calorieValue = null;
            int calorieValueCalorie = 0;
            java.lang.String distanceItemTitle = null;
            float calorieValueAvgHeartRate = 0f;
            int calorieValueDistance = 0;
            java.lang.String durationItemTitle = null;
            java.lang.String heartRateItemTitle = null;
            android.databinding.ObservableField<cn.dradaria.fitapp.home.data.SportData> CalorieDataGetViewModel = null;
            long calorieValueStartTime = 0L;
            android.databinding.ObservableField<java.lang.String> TimeTextGetViewModel = null;
            java.lang.String calorieItemTitle = null;
            java.lang.String PaceTextGet = null;
            java.lang.String paceTextGetCalorieItemTitleCalorieItemTitle = null;
            android.databinding.ObservableField<java.lang.String> PaceTextGetViewModel = null;
            java.lang.String timeTextGetViewModel = null;

        // Union of the three read masks; row-only bits skip all reads.
        if (((dirtyFlags & 0x711L) != 0)) {

                // Entered on a full rebind, a new model, or a change to the duration text (bit
                // 0x1).
                if (((dirtyFlags & 0x601L) != 0)) {
                        if (viewModel != null) {
                            // read viewModel.getDurationText()
                            TimeTextGetViewModel = viewModel.getDurationText();
                        }
                        // Re-registering on each read keeps slot 0 listening to the current
                        // model's observable; a null observable leaves nothing registered there.
                        updateRegistration(0, TimeTextGetViewModel);


                        if (TimeTextGetViewModel != null) {
                            // read viewModel.getDurationText().get()
                            timeTextGetViewModel = TimeTextGetViewModel.get();
                        }
                }
                // Entered on a full rebind, a new model, or a change to the sport data (bit 0x10).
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


                        // Without SportData, calorie, start time, heart rate and distance stay 0
                        // and are still formatted.
                        if (calorieValue != null) {
                            calorieValueCalorie = calorieValue.getCalorie();
                            calorieValueStartTime = calorieValue.getStartTime();
                            calorieValueAvgHeartRate = calorieValue.getAvgHeartRate();
                            calorieValueDistance = calorieValue.getMiles();
                        }


                        // read @string/sport_calorie_format
                        java.lang.String calorieValueCalorieGetResourcesGetStringSportCalorieFormatCalorieValueCalorie = getRoot().getResources().getString(cn.dradaria.fitapp.R.string.sport_calorie_format, calorieValueCalorie);
                        // The start time, formatted to minutes, is used as the durationItem title.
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
                // Entered on a full rebind, a new model, or a change to the pace text (bit 0x100).
                if (((dirtyFlags & 0x700L) != 0)) {
                        if (viewModel != null) {
                            // read viewModel.getPaceText()
                            PaceTextGetViewModel = viewModel.getPaceText();
                        }
                        updateRegistration(8, PaceTextGetViewModel);


                        if (PaceTextGetViewModel != null) {
                            // read viewModel.getPaceText().get()
                            PaceTextGet = PaceTextGetViewModel.get();
                        }


                        // read @string/sport_speed_format
                        java.lang.String PaceTextGetCalorieItemTitleCalorieItemTitleContextGetResourcesGetStringSportSpeedFormatPaceTextGet = getRoot().getResources().getString(cn.dradaria.fitapp.R.string.sport_speed_format, PaceTextGet);

                        paceTextGetCalorieItemTitleCalorieItemTitle = PaceTextGetCalorieItemTitleCalorieItemTitleContextGetResourcesGetStringSportSpeedFormatPaceTextGet;
                }
        }
        // Same mask as the block that fills these titles; writing outside it would push nulls into
        // the rows.
        if (((dirtyFlags & 0x610L) != 0)) {

            this.calorieItem.setTitle(calorieItemTitle);
            this.distanceItem.setTitle(distanceItemTitle);
            this.heartRateItem.setTitle(heartRateItemTitle);
            // The trace is drawn from the SportData read above, which may be null.
            cn.dradaria.fitapp.home.detail.sport.SportTraceMapHelper.drawTrace(this.mapView, calorieValue);
            this.durationItem.setTitle(durationItemTitle);
        }
        // Resource labels never change with data, so only a full rebind writes them.
        if (((dirtyFlags & 0x400L) != 0)) {

            this.calorieItem.setValue(getRoot().getResources().getString(cn.dradaria.fitapp.R.string.consume));
            this.distanceItem.setValue(getRoot().getResources().getString(cn.dradaria.fitapp.R.string.sport_mileage));
            this.timeItem.setValue(getRoot().getResources().getString(cn.dradaria.fitapp.R.string.used_time));
            this.heartRateItem.setValue(getRoot().getResources().getString(cn.dradaria.fitapp.R.string.sport_avg_heart_rate));
            // This label uses sport_average_speed, matching the speed format used for the title.
            this.paceItem.setValue(getRoot().getResources().getString(cn.dradaria.fitapp.R.string.sport_average_speed));
            this.durationItem.setValue(getRoot().getResources().getString(cn.dradaria.fitapp.R.string.sport_time));
        }
        if (((dirtyFlags & 0x601L) != 0)) {

            // The duration text is shown as received.
            this.timeItem.setTitle(timeTextGetViewModel);
        }
        if (((dirtyFlags & 0x700L) != 0)) {

            this.paceItem.setTitle(paceTextGetCalorieItemTitleCalorieItemTitle);
        }
        // Rows are flushed after the parent has set their text, so the whole screen updates in
        // this one pass.
        executeBindingsOn(this.durationItem);
        executeBindingsOn(this.timeItem);
        executeBindingsOn(this.distanceItem);
        executeBindingsOn(this.paceItem);
        executeBindingsOn(this.heartRateItem);
        executeBindingsOn(this.calorieItem);
    }

    /**
     * Returns false for any id other than viewModel, so the caller can tell that the variable is
     * not part of this layout.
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
