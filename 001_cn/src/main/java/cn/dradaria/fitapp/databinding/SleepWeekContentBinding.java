/*
 * Binds a weekly sleep screen: a scroll view holding a week chart and two included DurationCard
 * panels, all fed from one SleepWeekContentViewModel. Calling setViewModel, or a change in any of
 * the model's nine observable fields, sets a bit in mDirtyFlags. executeBindings then re-reads
 * only the affected fields, re-registers a listener on each field it reads, and pushes the values
 * into the panels' setters and into the chart. It ends by running both panels' own bindings in the
 * same pass, and hasPendingBindings and invalidateAll also reach into both panels.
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
import android.widget.ScrollView;

import cn.dradaria.fitapp.BR;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.data.SleepWeekData;
import cn.dradaria.fitapp.home.detail.sleep.SleepWeekContentViewModel;
import cn.dradaria.fitapp.home.detail.widget.SleepWeekChartView;

public class SleepWeekContentBinding extends ViewDataBinding {
    /**
     * Five binding slots. setIncludes below attaches the two included card layouts under slot 1,
     * the content LinearLayout, as slots 3 and 4.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            new ViewDataBinding.IncludedLayouts(5);

    private static final SparseIntArray sViewsWithIds;

    static {
        // Both includes use the same card layout but get separate DurationCardBinding objects. The
        // three arrays are read position by position, so entry i of the names, slots and layouts
        // must describe the same include.
        sIncludes.setIncludes(1, new String[]{"status_detail_sleep_layout_card", "status_detail_sleep_layout_card"},
                new int[]{3, 4},
                new int[]{R.layout.status_detail_sleep_layout_card, R.layout.status_detail_sleep_layout_card});
        // No views are mapped by id alone; every mapped view is either tagged or included.
        sViewsWithIds = null;
    }

    /**
     * Shows total sleep and waking figures. Its labels are set in executeBindings only on full
     * invalidation.
     */
    public final DurationCardBinding sleepTimePanel;
    /**
     * Shows the deep and light sleep figures.
     */
    public final DurationCardBinding sleepStagePanel;
    public final SleepWeekChartView weekChart;
    private final ScrollView scrollRoot;
    private final LinearLayout contentLayout;

    /**
     * Bits 0x1 to 0x400 track local slots 0 to 10 as dispatched by onFieldChange, 0x800 marks the
     * view model and 0x1000 marks full invalidation.
     */
    private long mDirtyFlags = -1;

    private SleepWeekContentViewModel viewModel;

    public SleepWeekContentBinding(DataBindingComponent bindingComponent, View root) {
        // 11 is the number of local observable slots. It must exceed the highest index used with
        // updateRegistration and onFieldChange, which is 10.
        super(bindingComponent, root, 11);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.sleepTimePanel = (DurationCardBinding) bindings[3];
        // Makes this binding the panel's container, so the panel's rebind requests are routed
        // through this binding.
        setContainedBinding(this.sleepTimePanel);
        this.sleepStagePanel = (DurationCardBinding) bindings[4];
        setContainedBinding(this.sleepStagePanel);
        this.scrollRoot = (ScrollView) bindings[0];
        this.scrollRoot.setTag(null);
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.weekChart = (SleepWeekChartView) bindings[2];
        this.weekChart.setTag(null);
        setRootTag(root);
        // Leaves only the full-invalidation bit set and invalidates both panels, so the first pass
        // sets the fixed labels and reads every view-model field.
        invalidateAll();
    }

    public static SleepWeekContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses whatever DataBindingComponent is installed as the default.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static SleepWeekContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the sleep week layout and returns the binding built for it;
        // with attachToRoot false the returned root is not added to root.
        return DataBindingUtil.inflate(inflater, R.layout.status_detail_fragment_sleep_week_content, root, attachToRoot, bindingComponent);
    }

    /**
     * Each handler below reacts only to BR._all, the id an ObservableField reports when set() is
     * called on it. Any other id returns false, so no rebind is requested.
     */
    private boolean onDeepSleepTextChanged(ObservableField<CharSequence> DeepSleepText, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    // Handler names do not match what the slots hold. This one marks 0x1, the bit
                    // for slot 0, which executeBindings registers to getDeepSleepHours, so go by
                    // the slot number, not the method name.
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onStagePanelChanged(DurationCardBinding stagePanel, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onTimePanelChanged(DurationCardBinding timePanel, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onLightSleepTextChanged(ObservableField<CharSequence> LightSleepText, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    // Slot 1, which executeBindings registers to getAwakeHours.
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onWakingTextChanged(ObservableField<CharSequence> WakingText, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    // Slot 2, registered to getSleepMinutes.
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onSleepDataChanged(ObservableField<SleepWeekData> sleepData, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    // Slot 3, registered to getSleepData; its bit drives the chart.
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onTotalTimeChanged(ObservableField<CharSequence> TotalTime, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    // Slot 6, registered to getLightSleepMinutes.
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onDeepTimeChanged(ObservableField<CharSequence> DeepTime, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    // Slot 7, registered to getAwakeMinutes.
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onLightTimeChanged(ObservableField<CharSequence> LightTime, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    // Slot 8, registered to getLightSleepHours.
                    mDirtyFlags |= 0x100L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onSleepLabelChanged(ObservableField<CharSequence> SleepLabel, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    // Slot 9, registered to getDeepSleepMinutes.
                    mDirtyFlags |= 0x200L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onWeekLabelChanged(ObservableField<CharSequence> WeekLabel, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    // Slot 10, registered to getSleepHours.
                    mDirtyFlags |= 0x400L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The cases must match the slot numbers passed to updateRegistration. The unchecked casts
        // rely on each slot only ever holding the type registered for it.
        switch (localFieldId) {
            case 0 :
                return onDeepSleepTextChanged((ObservableField<CharSequence>) object, fieldId);
            case 1 :
                return onLightSleepTextChanged((ObservableField<CharSequence>) object, fieldId);
            case 2 :
                return onWakingTextChanged((ObservableField<CharSequence>) object, fieldId);
            case 3 :
                return onSleepDataChanged((ObservableField<SleepWeekData>) object, fieldId);
            case 4 :
                return onStagePanelChanged((DurationCardBinding) object, fieldId);
            case 5 :
                return onTimePanelChanged((DurationCardBinding) object, fieldId);
            case 6 :
                return onTotalTimeChanged((ObservableField<CharSequence>) object, fieldId);
            case 7 :
                return onDeepTimeChanged((ObservableField<CharSequence>) object, fieldId);
            case 8 :
                return onLightTimeChanged((ObservableField<CharSequence>) object, fieldId);
            case 9 :
                return onSleepLabelChanged((ObservableField<CharSequence>) object, fieldId);
            case 10 :
                return onWeekLabelChanged((ObservableField<CharSequence>) object, fieldId);
        }
        return false;
    }

    /**
     * Sets variable <code>viewModel</code> to <code>viewModel</code>.
     */

    public void setViewModel(SleepWeekContentViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // 0x800 is part of every inner mask, so a new view model, or null, makes the next pass
            // re-read and re-register all nine fields.
            mDirtyFlags |= 0x800L;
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
        // With a null view model every field lookup below yields null, so registrations are
        // dropped and the panels and chart receive null.
        SleepWeekContentViewModel viewModel = this.viewModel;
        CharSequence sleepHours = null;
        CharSequence sleepMinutes = null;
        CharSequence awakeHours = null;
        CharSequence awakeMinutes = null;
        CharSequence deepSleepHours = null;
        CharSequence deepSleepMinutes = null;
        CharSequence lightSleepHours = null;
        CharSequence lightSleepMinutes = null;
        SleepWeekData sleepData = null;

        // 0x1fcf is the union of the nine per-field masks below, so the whole read phase is
        // skipped when none of them is dirty.
        if ((dirtyFlags & 0x1fcfL) != 0) {
            // Each inner mask is one field's bit plus 0x800 and 0x1000. Example: if only the
            // awake-minutes field changes, onFieldChange(7) sets 0x80. Of the inner masks only
            // 0x1880 matches, so only that field is re-read and only sleepTimePanel.setWakingValue
            // runs below.
            if ((dirtyFlags & 0x1801L) != 0) {
                ObservableField<CharSequence> deepSleepHoursField = null;
                if (viewModel != null) {
                    deepSleepHoursField = viewModel.getDeepSleepHours();
                }
                // updateRegistration moves slot 0's listener to the field returned now, or removes
                // it when the field is null, so later set() calls on it come back as
                // onFieldChange(0, ...).
                updateRegistration(0, deepSleepHoursField);
                if (deepSleepHoursField != null) {
                    deepSleepHours = deepSleepHoursField.get();
                }
            }
            if ((dirtyFlags & 0x1802L) != 0) {
                ObservableField<CharSequence> awakeHoursField = null;
                if (viewModel != null) {
                    awakeHoursField = viewModel.getAwakeHours();
                }
                updateRegistration(1, awakeHoursField);
                if (awakeHoursField != null) {
                    awakeHours = awakeHoursField.get();
                }
            }
            if ((dirtyFlags & 0x1804L) != 0) {
                ObservableField<CharSequence> sleepMinutesField = null;
                if (viewModel != null) {
                    sleepMinutesField = viewModel.getSleepMinutes();
                }
                updateRegistration(2, sleepMinutesField);
                if (sleepMinutesField != null) {
                    sleepMinutes = sleepMinutesField.get();
                }
            }
            if ((dirtyFlags & 0x1808L) != 0) {
                ObservableField<SleepWeekData> sleepDataField = null;
                if (viewModel != null) {
                    sleepDataField = viewModel.getSleepData();
                }
                updateRegistration(3, sleepDataField);
                if (sleepDataField != null) {
                    sleepData = sleepDataField.get();
                }
            }
            if ((dirtyFlags & 0x1840L) != 0) {
                ObservableField<CharSequence> lightSleepMinutesField = null;
                if (viewModel != null) {
                    lightSleepMinutesField = viewModel.getLightSleepMinutes();
                }
                updateRegistration(6, lightSleepMinutesField);
                if (lightSleepMinutesField != null) {
                    lightSleepMinutes = lightSleepMinutesField.get();
                }
            }
            if ((dirtyFlags & 0x1880L) != 0) {
                ObservableField<CharSequence> awakeMinutesField = null;
                if (viewModel != null) {
                    awakeMinutesField = viewModel.getAwakeMinutes();
                }
                updateRegistration(7, awakeMinutesField);
                if (awakeMinutesField != null) {
                    awakeMinutes = awakeMinutesField.get();
                }
            }
            if ((dirtyFlags & 0x1900L) != 0) {
                ObservableField<CharSequence> lightSleepHoursField = null;
                if (viewModel != null) {
                    lightSleepHoursField = viewModel.getLightSleepHours();
                }
                updateRegistration(8, lightSleepHoursField);
                if (lightSleepHoursField != null) {
                    lightSleepHours = lightSleepHoursField.get();
                }
            }
            if ((dirtyFlags & 0x1a00L) != 0) {
                ObservableField<CharSequence> deepSleepMinutesField = null;
                if (viewModel != null) {
                    deepSleepMinutesField = viewModel.getDeepSleepMinutes();
                }
                updateRegistration(9, deepSleepMinutesField);
                if (deepSleepMinutesField != null) {
                    deepSleepMinutes = deepSleepMinutesField.get();
                }
            }
            if ((dirtyFlags & 0x1c00L) != 0) {
                ObservableField<CharSequence> sleepHoursField = null;
                if (viewModel != null) {
                    sleepHoursField = viewModel.getSleepHours();
                }
                updateRegistration(10, sleepHoursField);
                if (sleepHoursField != null) {
                    sleepHours = sleepHoursField.get();
                }
            }
        }
        if ((dirtyFlags & 0x1000L) != 0) {
            // fixed card labels, set only on a full invalidation
            sleepTimePanel.setDurationLabel(getRoot().getResources().getString(R.string.sleep_duration));
            sleepTimePanel.setWakingLabel(getRoot().getResources().getString(R.string.sleep_waking_duration));
            sleepStagePanel.setDurationLabel(getRoot().getResources().getString(R.string.sleep_deep_duration));
            sleepStagePanel.setWakingLabel(getRoot().getResources().getString(R.string.sleep_light_duration));
        }
        // The write masks repeat the read masks above, so each setter runs only when its local was
        // just read. Otherwise the local would still be null here and would blank the panel text.
        if ((dirtyFlags & 0x1c00L) != 0) {
            // sleepTimePanel's duration and light slots get the sleep hours and minutes; its deep
            // and waking slots get the awake hours and minutes.
            sleepTimePanel.setDurationValue(sleepHours);
        }
        if ((dirtyFlags & 0x1804L) != 0) {
            sleepTimePanel.setLightValue(sleepMinutes);
        }
        if ((dirtyFlags & 0x1802L) != 0) {
            sleepTimePanel.setDeepValue(awakeHours);
        }
        if ((dirtyFlags & 0x1880L) != 0) {
            sleepTimePanel.setWakingValue(awakeMinutes);
        }
        if ((dirtyFlags & 0x1801L) != 0) {
            // sleepStagePanel gets the deep-sleep hours and minutes, then the light-sleep hours
            // and minutes, in the same slot order.
            sleepStagePanel.setDurationValue(deepSleepHours);
        }
        if ((dirtyFlags & 0x1a00L) != 0) {
            sleepStagePanel.setLightValue(deepSleepMinutes);
        }
        if ((dirtyFlags & 0x1900L) != 0) {
            sleepStagePanel.setDeepValue(lightSleepHours);
        }
        if ((dirtyFlags & 0x1840L) != 0) {
            sleepStagePanel.setWakingValue(lightSleepMinutes);
        }
        if ((dirtyFlags & 0x1808L) != 0) {
            // The chart receives the SleepWeekData object itself, which is null when the view
            // model or its field is null.
            weekChart.setData(sleepData);
        }
        // The panel setters only mark the panels dirty and request rebinds. Running the panels'
        // bindings here applies those values in this same pass.
        executeBindingsOn(sleepTimePanel);
        executeBindingsOn(sleepStagePanel);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Dirty panels count as pending even when this binding's own flags are clear.
        if (sleepTimePanel.hasPendingBindings()) {
            return true;
        }
        if (sleepStagePanel.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1000L;
        }
        // The panels are invalidated too, so their labels and values are all rewritten together
        // with this binding.
        sleepTimePanel.invalidateAll();
        sleepStagePanel.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the viewModel variable is declared; any other id returns false.
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((SleepWeekContentViewModel) variable);
            return true;
        }
        return false;
    }
}
