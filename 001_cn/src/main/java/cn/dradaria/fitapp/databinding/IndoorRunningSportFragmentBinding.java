/*
 * Binds the indoor-running detail screen. Six copies of one included label/value layout show start
 * time, used time, distance, average speed (pace), heart rate and calorie, all taken from a
 * SportViewModel. The view model exposes three observables: duration text, sport data and pace
 * text. executeBindings registers each one under its own local field id, so a change reaches
 * onFieldChange, which sets a dirty bit and asks for a rebind. Bits 1, 16 and 256 stand for those
 * observables, 512 for the view model and 1024 for a full rebind, while 2, 4, 8, 32, 64 and 128
 * belong to the item bindings. Every pass ends by executing the six item bindings, so their views
 * update in the same pass.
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

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.data.SportData;
import cn.dradaria.fitapp.home.detail.sport.SportViewModel;
import cn.dradaria.fitapp.utils.TimeUtils;

public class IndoorRunningSportFragmentBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds = null;
    public final LabelPairBinding avgSpeedItem;
    public final LabelPairBinding calorieItem;
    public final LabelPairBinding distanceItem;
    public final LabelPairBinding heartRateItem;
    private long mDirtyFlags;
    private final LinearLayout rootLayout;
    public final LabelPairBinding timeItem;
    public final LabelPairBinding usedTimeItem;
    private SportViewModel viewModel;

    static {
        // Seven binding slots in total: the root at index 0 and the six included items at indexes
        // 1 to 6. All six come from the same item layout, so each item is told apart only by its
        // index.
        ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes = includes;
        includes.setIncludes(0, new String[]{"status_detail_layout_sport_detail_item",
                        "status_detail_layout_sport_detail_item",
                        "status_detail_layout_sport_detail_item",
                        "status_detail_layout_sport_detail_item",
                        "status_detail_layout_sport_detail_item",
                        "status_detail_layout_sport_detail_item"},
                        new int[]{1, 2, 3, 4, 5, 6},
                        new int[]{R.layout.status_detail_layout_sport_detail_item,
                                R.layout.status_detail_layout_sport_detail_item,
                                R.layout.status_detail_layout_sport_detail_item,
                                R.layout.status_detail_layout_sport_detail_item,
                                R.layout.status_detail_layout_sport_detail_item,
                                R.layout.status_detail_layout_sport_detail_item});
    }

    public IndoorRunningSportFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // Nine local field ids, 0 to 8, matching the cases handled in onFieldChange.
        super(bindingComponent, root, 9);
        this.mDirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // The index order here must agree with sIncludes: 1 time, 2 used time, 3 distance, 4
        // average speed, 5 heart rate, 6 calorie. A mismatch would put values under the wrong
        // titles.
        this.calorieItem = (LabelPairBinding) bindings[6];
        // Registering the item as a contained binding routes any rebind the item requests through
        // this binding.
        setContainedBinding(this.calorieItem);
        this.distanceItem = (LabelPairBinding) bindings[3];
        setContainedBinding(this.distanceItem);
        this.usedTimeItem = (LabelPairBinding) bindings[2];
        setContainedBinding(this.usedTimeItem);
        this.heartRateItem = (LabelPairBinding) bindings[5];
        setContainedBinding(this.heartRateItem);
        this.avgSpeedItem = (LabelPairBinding) bindings[4];
        setContainedBinding(this.avgSpeedItem);
        this.timeItem = (LabelPairBinding) bindings[1];
        setContainedBinding(this.timeItem);
        setRootTag(root);
        invalidateAll();
    }

    public static IndoorRunningSportFragmentBinding inflate(LayoutInflater inflater, ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static IndoorRunningSportFragmentBinding inflate(LayoutInflater inflater, ViewGroup root,
            boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (IndoorRunningSportFragmentBinding) DataBindingUtil.inflate(inflater, R.layout.status_detail_fragment_indoor_running_sport, root, attachToRoot, bindingComponent);
    }

    /**
     * Each onChange handler reacts only to fieldId 0, the whole-object change. Any other property
     * id returns false, so no rebind is requested.
     */
    private boolean onChangeUsedTime(ObservableField<String> object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    /**
     * The item bindings mark their own bits (2, 4, 8, 32, 64, 128), but no mask in executeBindings
     * tests those bits. The items are refreshed instead by executeBindingsOn at the end of every
     * pass.
     */
    private boolean onChangeTimeItem(LabelPairBinding object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
    }

    private boolean onChangeSportData(ObservableField<SportData> object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 16;
        }
        return true;
    }

    private boolean onChangeUsedTimeItem(LabelPairBinding object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        return true;
    }

    private boolean onChangePace(ObservableField<String> object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 256;
        }
        return true;
    }

    private boolean onChangeDistanceItem(LabelPairBinding object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 8;
        }
        return true;
    }

    private boolean onChangeHeartRateItem(LabelPairBinding object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 32;
        }
        return true;
    }

    private boolean onChangeAvgSpeedItem(LabelPairBinding object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 64;
        }
        return true;
    }

    private boolean onChangeCalorieItem(LabelPairBinding object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 128;
        }
        return true;
    }

    public void setViewModel(SportViewModel viewModel) {
        // Bit 512 is part of every value mask, so a new view model makes the next pass re-read and
        // re-register all three observables.
        this.viewModel = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 512;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Maps each local field id to its source. Ids 0 (duration text), 4 (sport data) and 8
        // (pace text) come from the updateRegistration calls in executeBindings; ids 1 to 3 and 5
        // to 7 are treated as the six items; any other id returns false.
        switch (localFieldId) {
            case 0:
                return onChangeUsedTime((ObservableField) object, fieldId);
            case 1:
                return onChangeTimeItem((LabelPairBinding) object, fieldId);
            case 2:
                return onChangeUsedTimeItem((LabelPairBinding) object, fieldId);
            case 3:
                return onChangeDistanceItem((LabelPairBinding) object, fieldId);
            case 4:
                return onChangeSportData((ObservableField) object, fieldId);
            case 5:
                return onChangeHeartRateItem((LabelPairBinding) object, fieldId);
            case 6:
                return onChangeAvgSpeedItem((LabelPairBinding) object, fieldId);
            case 7:
                return onChangeCalorieItem((LabelPairBinding) object, fieldId);
            case 8:
                return onChangePace((ObservableField) object, fieldId);
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        String calorieText;
        String timeText;
        String usedTimeText;
        String heartRateText;
        String distanceText;
        String paceText;
        long dirtyFlags = 0;
        // Reading and zeroing under the lock means a change that arrives while views are being set
        // leaves its own bit for the next pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        SportViewModel viewModel = this.viewModel;
        // 1809 is the union of the three value masks below (1537, 1552, 1792). Each of those
        // includes 512 and 1024, plus its own observable bit: 1, 16 or 256.
        if ((dirtyFlags & 1809) != 0) {
            if ((dirtyFlags & 1537) != 0) {
                ObservableField<String> observableDuration;
                if (viewModel != null) {
                    observableDuration = viewModel.getDurationText();
                } else {
                    observableDuration = null;
                }
                // Re-registering on each evaluation moves the listener to whichever observable the
                // current view model returns, and registering null drops the old registration.
                updateRegistration(0, observableDuration);
                if (observableDuration != null) {
                    usedTimeText = observableDuration.get();
                } else {
                    usedTimeText = null;
                }
            } else {
                usedTimeText = null;
            }
            if ((dirtyFlags & 1552) != 0) {
                ObservableField<SportData> observableSportData;
                if (viewModel != null) {
                    observableSportData = viewModel.getSportData();
                } else {
                    observableSportData = null;
                }
                updateRegistration(4, observableSportData);
                SportData sportData;
                if (observableSportData != null) {
                    sportData = observableSportData.get();
                } else {
                    sportData = null;
                }
                long startTime;
                int mileage;
                int calorie;
                float avgHeartRateF;
                // Without sport data every value falls back to zero, so the formats are still
                // filled: zeros for calorie, distance and heart rate, and startTime 0 for the
                // time.
                if (sportData != null) {
                    calorie = sportData.getCalorie();
                    startTime = sportData.getStartTime();
                    avgHeartRateF = sportData.getAvgHeartRate();
                    mileage = sportData.getMiles();
                } else {
                    startTime = 0;
                    mileage = 0;
                    calorie = 0;
                    avgHeartRateF = 0.0f;
                }
                calorieText = getRoot().getResources().getString(R.string.sport_calorie_format, new Object[]{Integer.valueOf(calorie)});
                timeText = TimeUtils.formatHourMinute(startTime);
                // Distance in hundredths, shown with two decimals
                int distance = (mileage * 100) / 1000;
                // Adding 0.5 before the int cast rounds a non-negative average to the nearest
                // whole number: 72.5 becomes 73.0 and then 73, while 72.4 becomes 72.9 and then
                // 72.
                heartRateText = getRoot().getResources().getString(R.string.sport_heart_rate_format, new Object[]{Integer.valueOf((int) (0.5f + avgHeartRateF))});
                // Integer division truncates. Mileage 1234 gives 123400 / 1000 = 123, shown as
                // 1.23, and 1239 also gives 1.23 rather than rounding up.
                distanceText = getRoot().getResources().getString(R.string.sport_distance_format, new Object[]{Float.valueOf(((float) distance) / 100.0f)});
            } else {
                calorieText = null;
                timeText = null;
                heartRateText = null;
                distanceText = null;
            }
            if ((dirtyFlags & 1792) != 0) {
                ObservableField<String> observablePace;
                if (viewModel != null) {
                    observablePace = viewModel.getPaceText();
                } else {
                    observablePace = null;
                }
                updateRegistration(8, observablePace);
                // Unlike the other values, the pace always goes through sport_pace_format, even
                // when the view model or observable is null; in that case the format argument is
                // null.
                String pace = observablePace != null ? observablePace.get() : null;
                paceText = getRoot().getResources().getString(R.string.sport_pace_format, new Object[]{pace});
            } else {
                paceText = null;
            }
        } else {
            calorieText = null;
            timeText = null;
            usedTimeText = null;
            heartRateText = null;
            distanceText = null;
            paceText = null;
        }
        // Start time, distance, heart rate and calorie all come from the one SportData object, so
        // they are set together under its mask 1552.
        if ((dirtyFlags & 1552) != 0) {
            this.calorieItem.setValue(calorieText);
            this.distanceItem.setValue(distanceText);
            this.heartRateItem.setValue(heartRateText);
            this.timeItem.setValue(timeText);
        }
        // Titles are fixed and only bound on a full rebind
        if ((dirtyFlags & 1024) != 0) {
            this.calorieItem.setTitle(getRoot().getResources().getString(R.string.consume));
            this.distanceItem.setTitle(getRoot().getResources().getString(R.string.sport_mileage));
            this.usedTimeItem.setTitle(getRoot().getResources().getString(R.string.used_time));
            this.heartRateItem.setTitle(getRoot().getResources().getString(R.string.sport_avg_heart_rate));
            this.avgSpeedItem.setTitle(getRoot().getResources().getString(R.string.sport_avg_speed));
            this.timeItem.setTitle(getRoot().getResources().getString(R.string.sport_time));
        }
        // Used time and average speed are set separately from the sport-data items because they
        // come from separate observables with their own bits.
        if ((dirtyFlags & 1537) != 0) {
            this.usedTimeItem.setValue(usedTimeText);
        }
        if ((dirtyFlags & 1792) != 0) {
            this.avgSpeedItem.setValue(paceText);
        }
        // Runs each item's pending bindings now, after its value and title were set above, so the
        // item views reflect them in this pass.
        executeBindingsOn(this.timeItem);
        executeBindingsOn(this.usedTimeItem);
        executeBindingsOn(this.distanceItem);
        executeBindingsOn(this.avgSpeedItem);
        executeBindingsOn(this.heartRateItem);
        executeBindingsOn(this.calorieItem);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in any item counts as pending for this screen, since this binding's
        // executeBindings is what flushes the items.
        if (this.timeItem.hasPendingBindings() || this.usedTimeItem.hasPendingBindings() || this.distanceItem.hasPendingBindings() || this.avgSpeedItem.hasPendingBindings() || this.heartRateItem.hasPendingBindings() || this.calorieItem.hasPendingBindings()) {
            return true;
        } else {
            return false;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 1024 alone gives a full rebind because every mask in executeBindings includes
            // it. The items are invalidated too, so their own views are rebuilt.
            this.mDirtyFlags = 1024;
        }
        this.timeItem.invalidateAll();
        this.usedTimeItem.invalidateAll();
        this.distanceItem.invalidateAll();
        this.avgSpeedItem.invalidateAll();
        this.heartRateItem.invalidateAll();
        this.calorieItem.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((SportViewModel) variable);
            return true;
        }
        return false;
    }
}
