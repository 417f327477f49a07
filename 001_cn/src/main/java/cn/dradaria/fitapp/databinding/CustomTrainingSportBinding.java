/*
 * Binds a sport view model to four label/value rows, each an included LabelPairBinding inside a
 * vertical root layout. setViewModel(), or a change in a watched observable, sets bits in
 * mDirtyFlags and schedules a pass. executeBindings() then takes and clears those bits, rereads
 * only the values whose masks they hit, writes titles into the four child bindings and runs the
 * children's own passes. The duration text feeds the used-time row, while the sport data's
 * calorie, start time and average heart rate feed the other three rows. Every method that writes
 * mDirtyFlags does so under a lock on this binding.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.data.SportData;
import cn.dradaria.fitapp.home.detail.sport.SportViewModel;
import cn.dradaria.fitapp.utils.TimeUtils;

/**
 * Bits of mDirtyFlags: 1 duration text (id 0), 2 durationItem, 4 usedTimeItem, 8 sport data (id
 * 3), 16 calorieItem, 32 heartRateItem, 64 view model, 128 full rebind from invalidateAll.
 */
public class CustomTrainingSportBinding extends ViewDataBinding {
    /**
     * Describes the four included row layouts under view 0; the 5 is the total slot count, the
     * root plus four rows.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(5);
    /**
     * Each row is a child binding in its own slot (duration 1, used time 2, heart rate 3, calorie
     * 4). This binding writes its title, and on a full rebind its value, then runs it.
     */
    public final LabelPairBinding calorieItem;
    public final LabelPairBinding durationItem;
    public final LabelPairBinding heartRateItem;
    private final LinearLayout mRoot;
    public final LabelPairBinding usedTimeItem;
    /**
     * Held only here; executeBindings() copies it into a local once per pass.
     */
    private SportViewModel viewModel;
    // bit set of bindings that still have to be executed
    private long mDirtyFlags = -1;

    /**
     * Null because no view in this layout is picked up by id alone.
     */
    private static final SparseIntArray sViewsWithIds = null;

    static {
        // Places four copies of the same row layout in slots 1 to 4 under the root at slot 0. The
        // slot order decides which array index each field reads in the constructor.
        sIncludes.setIncludes(0, new String[]{"status_detail_layout_sport_detail_item", "status_detail_layout_sport_detail_item",
                "status_detail_layout_sport_detail_item", "status_detail_layout_sport_detail_item"},
                new int[]{1, 2, 3, 4},
                new int[]{R.layout.status_detail_layout_sport_detail_item,
                R.layout.status_detail_layout_sport_detail_item, R.layout.status_detail_layout_sport_detail_item,
                R.layout.status_detail_layout_sport_detail_item});
    }

    public CustomTrainingSportBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 6 is the number of local observable ids, 0 to 5, that onFieldChange() can receive.
        super(bindingComponent, root, 6);
        // Walks the view tree once and fills a 5-slot array: slot 0 is the root layout and slots 1
        // to 4 are the row bindings.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mRoot = (LinearLayout) bindings[0];
        // Clears the tag that mapBindings read to find the root.
        this.mRoot.setTag(null);
        this.calorieItem = (LabelPairBinding) bindings[4];
        // Each row is registered as a contained binding, so rebind requests from the row go
        // through this binding. Assignment order differs from slot order, but each field reads its
        // own slot.
        setContainedBinding(this.calorieItem);
        this.usedTimeItem = (LabelPairBinding) bindings[2];
        setContainedBinding(this.usedTimeItem);
        this.heartRateItem = (LabelPairBinding) bindings[3];
        setContainedBinding(this.heartRateItem);
        this.durationItem = (LabelPairBinding) bindings[1];
        setContainedBinding(this.durationItem);
        // Stores this binding on the root view so the view can be mapped back to it.
        setRootTag(root);
        // Replaces the all-bits start value -1 with 128 and schedules the first full pass, which
        // writes the fixed labels.
        invalidateAll();
    }

    public static CustomTrainingSportBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static CustomTrainingSportBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates the layout through DataBindingUtil, which builds the binding; the cast holds
        // only if that layout maps to this class.
        return (CustomTrainingSportBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.status_detail_fragment_custom_training_sport, root, attachToRoot, bindingComponent);
    }

    /**
     * Handles id 0, which executeBindings() registers for getDurationText(). Only field id 0 sets
     * bit 1; any other id returns false, so no pass is requested.
     */
    private boolean onChangeViewModelTitle(android.databinding.ObservableField<String> viewModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Bits 2, 4, 16 and 32 are tested by no mask in executeBindings(); they only keep hasPendingBindings() true until the next
     * pass clears them.
     */
    private boolean onChangeDurationItem(LabelPairBinding durationItem2, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeUsedTimeItem(LabelPairBinding usedTimeItem2, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles id 3, registered for getSportData(). Bit 8 makes the next pass reread calorie, start
     * time and heart rate and rewrite three row titles.
     */
    private boolean onChangeViewModelSportData(android.databinding.ObservableField<SportData> viewModelSportData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeCalorieItem(LabelPairBinding calorieItem2, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 16;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeHeartRateItem(LabelPairBinding heartRateItem2, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 32;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 64 makes executeBindings() reread both values; a null view model binds a null used-time title, 0
     * calorie, heart rate 0 and start time 0.
     */
    public void setViewModel(SportViewModel ViewModel) {
        // Assigned before the dirty bit is set, so the pass that the bit triggers reads the new
        // model.
        this.viewModel = ViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 64;
        }
        // Notifies this binding's property listeners, then schedules a pass.
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads its own bits under the same lock the writers use. When they are zero, each row is
        // still checked, so a row with pending work keeps this true.
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.durationItem.hasPendingBindings()) {
            return true;
        }
        if (this.usedTimeItem.hasPendingBindings()) {
            return true;
        }
        if (this.heartRateItem.hasPendingBindings()) {
            return true;
        }
        if (this.calorieItem.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Case numbers must equal the ids passed next to each value in executeBindings().
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0:
            return onChangeViewModelTitle((android.databinding.ObservableField<String>) object, fieldId);
        case 1:
            return onChangeDurationItem((LabelPairBinding) object, fieldId);
        case 2:
            return onChangeUsedTimeItem((LabelPairBinding) object, fieldId);
        case 3:
            return onChangeViewModelSportData((android.databinding.ObservableField<SportData>) object, fieldId);
        case 4:
            return onChangeCalorieItem((LabelPairBinding) object, fieldId);
        case 5:
            return onChangeHeartRateItem((LabelPairBinding) object, fieldId);
        // Unknown ids return false, which tells the library that nothing changed.
        default:
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits in one locked step. A change that arrives while the pass runs
        // sets fresh bits, so it is handled by the next pass instead of being wiped.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String durationItemTitle = null;
        String usedTimeItemTitle = null;
        SportData viewModelSportDataGet = null;
        String heartRateFormatted = null;
        String calorieFormatted = null;
        // Read once, so the whole pass works on one model even if setViewModel() runs meanwhile.
        SportViewModel viewModel2 = this.viewModel;
        android.databinding.ObservableField<SportData> viewModelSportData = null;
        android.databinding.ObservableField<String> viewModelDurationText = null;
        // 201 is 128|64|8|1, so only a full rebind, a new view model, sport data or duration text
        // lead to any reading; bits 2, 4, 16 and 32 alone skip it.
        if ((201 & dirtyFlags) != 0) {
            // 193 is 128|64|1. Example: with only bit 8 set, 8 & 193 = 0, so the duration text is
            // neither reread nor written this pass.
            if ((dirtyFlags & 193) != 0) {
                if (viewModel2 != null) {
                    viewModelDurationText = viewModel2.getDurationText();
                }
                // Moves the id-0 listener to the current observable, or drops it when that is
                // null, so later changes reach onChangeViewModelTitle().
                updateRegistration(0, viewModelDurationText);
                if (viewModelDurationText != null) {
                    usedTimeItemTitle = viewModelDurationText.get();
                }
            }
            // 200 is 128|64|8, the same mask that guards the three title writes below.
            if ((dirtyFlags & 200) != 0) {
                if (viewModel2 != null) {
                    viewModelSportData = viewModel2.getSportData();
                }
                updateRegistration(3, viewModelSportData);
                if (viewModelSportData != null) {
                    viewModelSportDataGet = viewModelSportData.get();
                }
                // These defaults stand when the model, its observable or the SportData value is
                // null.
                int sportDataCalorie = 0;
                long sportDataStartTime = 0;
                float sportDataAvgHeartRate = 0.0f;
                if (viewModelSportDataGet != null) {
                    sportDataCalorie = viewModelSportDataGet.getCalorie();
                    sportDataStartTime = viewModelSportDataGet.getStartTime();
                    sportDataAvgHeartRate = viewModelSportDataGet.getAvgHeartRate();
                }
                // Formats calorie through a string resource; for example, calorie 250 is passed as
                // the argument 250.
                calorieFormatted = getRoot().getResources().getString(R.string.sport_calorie_format, Integer.valueOf(sportDataCalorie));
                // The duration row's title is the start time formatted by TimeUtils, not a length
                // of time.
                durationItemTitle = TimeUtils.formatDateTimeMinute(sportDataStartTime);
                // Adding 0.5 before the int cast rounds a non-negative rate half up: 72.5 gives 73
                // and 72.4 gives 72.
                heartRateFormatted = getRoot().getResources().getString(R.string.sport_heart_rate_format, Integer.valueOf((int) ((sportDataAvgHeartRate + 0.5f))));
            }
        }
        // The three sport-data titles are rewritten together, even when only the view model
        // changed.
        if ((200 & dirtyFlags) != 0) {
            this.calorieItem.setTitle(calorieFormatted);
            this.heartRateItem.setTitle(heartRateFormatted);
            this.durationItem.setTitle(durationItemTitle);
        }
        // The labels are fixed strings, so they are set only on the full rebind from invalidateAll.
        if ((128 & dirtyFlags) != 0) {
            this.calorieItem.setValue(getRoot().getResources().getString(R.string.consume));
            this.usedTimeItem.setValue(getRoot().getResources().getString(R.string.used_time));
            this.heartRateItem.setValue(getRoot().getResources().getString(R.string.sport_avg_heart_rate));
            this.durationItem.setValue(getRoot().getResources().getString(R.string.sport_time));
        }
        // Written under the same mask 193 as its read, so a null title is written when the model
        // or its text is null.
        if ((193 & dirtyFlags) != 0) {
            this.usedTimeItem.setTitle(usedTimeItemTitle);
        }
        // Runs each row's pending bindings now, after its title and value were set above, so the
        // rows show this pass's values without waiting for a later frame.
        executeBindingsOn(this.durationItem);
        executeBindingsOn(this.usedTimeItem);
        executeBindingsOn(this.heartRateItem);
        executeBindingsOn(this.calorieItem);
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of OR-ing: 128 is in every mask above, so the full pass covers any
            // bits this discards.
            this.mDirtyFlags = 128;
        }
        // The rows are invalidated too, so their own passes redo everything.
        this.durationItem.invalidateAll();
        this.usedTimeItem.invalidateAll();
        this.heartRateItem.invalidateAll();
        this.calorieItem.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the viewModel variable is accepted; other ids return false, and a value of the
        // wrong type fails the cast with ClassCastException.
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((SportViewModel) variable);
            return true;
        }
        return false;
    }
}
