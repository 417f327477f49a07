/*
 * Binds a sleep detail screen: a scroll view whose linear layout holds a chart view and three
 * included card bindings, all fed from a SleepContentViewModel. Each change handler only sets one
 * bit in dirtyFlags under the object lock. executeBindings() later takes and clears those bits,
 * re-reads and re-registers just the fields whose masks match, and pushes the values into the
 * chart and the card bindings before flushing the cards. setViewModel() and invalidateAll() set
 * bits that every read mask contains, so either one makes every field be read again. The ids
 * passed to updateRegistration must stay in step with the cases in onFieldChange().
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

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.data.SleepData;
import cn.dradaria.fitapp.home.detail.sleep.SleepContentViewModel;
import cn.dradaria.fitapp.home.detail.widget.SleepChartView;

/**
 * Data binding for the sleep detail content: a chart and three included cards whose values come
 * from the ObservableFields of a SleepContentViewModel. Each observed field maps to one local id
 * and one dirty bit, and executeBindings() re-reads a field only when its own bit, the view model bit or the
 * full-pass bit is set.
 */
public class SleepContentBinding extends ViewDataBinding {

    /**
     * Six bound slots: the scroll view at 0, the linear layout at 1, the chart at 2 and the three
     * included cards at 3 to 5. mapBindings below fills an array of this size.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(6);

    /**
     * Null, so mapBindings finds views only through their binding tags and the includes; every
     * view taken in the constructor comes from those slots.
     */
    private static final SparseIntArray sViewsWithIds = null;

    private final ScrollView scrollView;

    private final LinearLayout contentLayout;

    /**
     * Receives the SleepData object through setData whenever bit 0x8, the view model bit or the
     * full-pass bit is set.
     */
    public final SleepChartView sleepChart;

    /**
     * Receives the view model's duration hours, duration minutes, awake hours and awake minutes,
     * under bits 0x2000, 0x2, 0x200 and 0x4.
     */
    public final DurationCardBinding sleepDurationCard;

    /**
     * Receives deep hours, light minutes, deep minutes and light hours, under bits 0x1, 0x1000,
     * 0x800 and 0x100.
     */
    public final DurationCardBinding sleepStageCard;

    /**
     * Receives the start time as its top value under bit 0x10 and the end time as its bottom value
     * under bit 0x80.
     */
    public final DetailCardBinding sleepTimeCard;

    /**
     * Copied into a local at the start of executeBindings(). It may be null, and then every field
     * read there yields null.
     */
    private SleepContentViewModel viewModel;

    // One bit per observed field, plus the view model (0x4000) and the first full pass (0x8000)
    private long dirtyFlags = -1;

    static {
        // The linear layout at slot 1 contains the three includes. Names, slots and layout
        // resources line up by position, so slots 3 and 4 become DurationCardBinding and slot 5 a
        // DetailCardBinding.
        sIncludes.setIncludes(1, new String[]{"status_detail_sleep_layout_card", "status_detail_sleep_layout_card", "status_detail_layout_card"}, new int[]{3, 4, 5}, new int[]{R.layout.status_detail_sleep_layout_card, R.layout.status_detail_sleep_layout_card, R.layout.status_detail_layout_card});
    }

    public SleepContentBinding(DataBindingComponent bindingComponent, View root) {

        // 14 local field slots, for ids 0 to 13. onFieldChange and the updateRegistration calls in
        // executeBindings() must use the same numbering.
        super(bindingComponent, root, 14);

        // The returned array is indexed by slot number. Each cast below relies on its slot holding
        // that type, so a change to the layout's tags or include order must be made here and in
        // sIncludes together.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);

        sleepDurationCard = (DurationCardBinding) bindings[3];

        // Makes this binding the card's container, so the card's own rebind requests are routed
        // through this binding.
        setContainedBinding(sleepDurationCard);

        sleepStageCard = (DurationCardBinding) bindings[4];

        setContainedBinding(sleepStageCard);

        sleepTimeCard = (DetailCardBinding) bindings[5];

        setContainedBinding(sleepTimeCard);

        scrollView = (ScrollView) bindings[0];

        // Clears the tag that mapBindings used to locate this view.
        scrollView.setTag(null);

        contentLayout = (LinearLayout) bindings[1];

        contentLayout.setTag(null);

        this.sleepChart = (SleepChartView) bindings[2];

        this.sleepChart.setTag(null);

        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);

        // Replaces the -1 start value with only the full-pass bit, so the first executeBindings() reads every
        // field and sets the titles.
        invalidateAll();

    }

    public static SleepContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {

        // Delegates to the four-argument overload, passing the default component set through
        // DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());

    }

    public static SleepContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {

        // DataBindingUtil inflates the layout and creates the binding registered for it. The cast
        // holds only while this layout resource maps to SleepContentBinding.
        return (SleepContentBinding) DataBindingUtil.inflate(inflater, R.layout.status_detail_fragment_sleep_content, root, attachToRoot, bindingComponent);

    }

    /**
     * Handles local id 0, which executeBindings() registers to the view model's deep duration field. Only the
     * local id and the bit it sets matter here, not the method name. Any fieldId other than 0 is
     * reported as unhandled.
     */
    private boolean onStageTitleChanged(ObservableField<CharSequence> Observable, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                // Example: the deep hours field changes, so this sets 0x1. On the next pass 0xfb9f
                // & 0x1 is non-zero and mask 0xc001 matches. getDeepHours() is re-read and
                // re-registered under id 0, and sleepStageCard.setDurationValue receives it. Every
                // other read and setter is skipped.
                dirtyFlags |= 0x1L;

            }

            return true;

        }

        return false;

    }

    /**
     * Local id 10 is the included time card. Its bit 0x400 is in neither the read mask 0xfb9f nor
     * any setter mask. A change here makes hasPendingBindings() report pending work, but executeBindings() re-reads and re-sets
     * nothing for it.
     */
    private boolean onSleepTimeCardChanged(DetailCardBinding SleepTimeCard, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                dirtyFlags |= 0x400L;

            }

            return true;

        }

        return false;

    }

    /**
     * Local id 5 is the sleep duration card. Bit 0x20 lies outside the read mask 0xfb9f and every
     * setter mask, so it only shows up as pending work.
     */
    private boolean onSleepDurationCardChanged(DurationCardBinding SleepDurationCard, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                dirtyFlags |= 0x20L;

            }

            return true;

        }

        return false;

    }

    /**
     * Local id 1 is the duration minutes field. Bit 0x2 reruns sleepDurationCard.setLightValue.
     */
    private boolean onDurationTitleChanged(ObservableField<CharSequence> Observable, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                dirtyFlags |= 0x2L;

            }

            return true;

        }

        return false;

    }

    /**
     * Local id 6 is the sleep stage card. Bit 0x40 is outside every mask in executeBindings(), so
     * it only counts as pending work.
     */
    private boolean onSleepStageCardChanged(DurationCardBinding SleepStageCard, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                dirtyFlags |= 0x40L;

            }

            return true;

        }

        return false;

    }

    /**
     * Local id 2 is the awake minutes field. Bit 0x4 reruns sleepDurationCard.setWakingValue.
     */
    private boolean onDurationValueChanged(ObservableField<CharSequence> Observable, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                dirtyFlags |= 0x4L;

            }

            return true;

        }

        return false;

    }

    /**
     * Local id 3 holds a SleepData object, not text. Bit 0x8 reruns the chart's setData.
     */
    private boolean onSleepDataChanged(ObservableField<SleepData> Observable, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                dirtyFlags |= 0x8L;

            }

            return true;

        }

        return false;

    }

    /**
     * Local id 4 is the start time field. Bit 0x10 reruns the time card's setTopValue.
     */
    private boolean onSleepTimeValueChanged(ObservableField<CharSequence> Observable, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                dirtyFlags |= 0x10L;

            }

            return true;

        }

        return false;

    }

    /**
     * Local id 7 is the end time field. Bit 0x80 reruns the time card's setBottomValue.
     */
    private boolean onSleepTimeLabelChanged(ObservableField<CharSequence> Observable, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                dirtyFlags |= 0x80L;

            }

            return true;

        }

        return false;

    }

    /**
     * Local id 8 is the field that executeBindings() registers under 8 (light duration), so bit 0x100 drives the
     * sleep stage card's second value.
     */
    private boolean onWakingDurationChanged(ObservableField<CharSequence> Observable, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                dirtyFlags |= 0x100L;

            }

            return true;

        }

        return false;

    }

    /**
     * Local id 9 is the field that executeBindings() registers under 9 (waking duration), so bit 0x200 drives
     * the sleep duration card's second value.
     */
    private boolean onDeepDurationChanged(ObservableField<CharSequence> Observable, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                dirtyFlags |= 0x200L;

            }

            return true;

        }

        return false;

    }

    /**
     * Local id 11 is the deep minutes field. Bit 0x800 reruns sleepStageCard.setLightValue.
     */
    private boolean onLightDurationChanged(ObservableField<CharSequence> Observable, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                dirtyFlags |= 0x800L;

            }

            return true;

        }

        return false;

    }

    /**
     * Local id 12 is the light minutes field. Bit 0x1000 reruns sleepStageCard.setWakingValue.
     */
    private boolean onDeepDurationValueChanged(ObservableField<CharSequence> Observable, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                dirtyFlags |= 0x1000L;

            }

            return true;

        }

        return false;

    }

    /**
     * Local id 13 is the duration hours field. Bit 0x2000 reruns
     * sleepDurationCard.setDurationValue.
     */
    private boolean onSleepDurationValueChanged(ObservableField<CharSequence> Observable, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                dirtyFlags |= 0x2000L;

            }

            return true;

        }

        return false;

    }

    public void setViewModel(SleepContentViewModel viewModel) {

        // The variable is stored before bit 0x4000 is set. Every read mask contains 0x4000, so the
        // next pass reads all eleven fields from the new model and moves each registration to
        // them. With null, every read and every setter gets null.
        this.viewModel = viewModel;

        synchronized (this) {

            dirtyFlags |= 0x4000L;

        }

        // Notifies property-change callbacks registered on this binding before the rebind is
        // requested.
        notifyPropertyChanged(49);

        // Schedules executeBindings() instead of running it now, so several setter calls before
        // the next frame share one pass.
        super.requestRebind();

    }

    @Override

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {

        // The cases must match the ids given to updateRegistration in executeBindings(). An unknown id returns
        // false and marks nothing.
        switch (localFieldId) {

            case 0:

                // Each cast is unchecked and must match the type of the object registered under
                // that local id.
                return onStageTitleChanged((ObservableField<CharSequence>) object, fieldId);

            case 1:

                return onDurationTitleChanged((ObservableField<CharSequence>) object, fieldId);

            case 2:

                return onDurationValueChanged((ObservableField<CharSequence>) object, fieldId);

            case 3:

                return onSleepDataChanged((ObservableField<SleepData>) object, fieldId);

            case 4:

                return onSleepTimeValueChanged((ObservableField<CharSequence>) object, fieldId);

            case 5:

                return onSleepDurationCardChanged((DurationCardBinding) object, fieldId);

            case 6:

                return onSleepStageCardChanged((DurationCardBinding) object, fieldId);

            case 7:

                return onSleepTimeLabelChanged((ObservableField<CharSequence>) object, fieldId);

            case 8:

                return onWakingDurationChanged((ObservableField<CharSequence>) object, fieldId);

            case 9:

                return onDeepDurationChanged((ObservableField<CharSequence>) object, fieldId);

            case 10:

                return onSleepTimeCardChanged((DetailCardBinding) object, fieldId);

            case 11:

                return onLightDurationChanged((ObservableField<CharSequence>) object, fieldId);

            case 12:

                return onDeepDurationValueChanged((ObservableField<CharSequence>) object, fieldId);

            case 13:

                return onSleepDurationValueChanged((ObservableField<CharSequence>) object, fieldId);

        }

        return false;

    }

    @Override

    protected void executeBindings() {

        long dirtyFlags;

        // Takes the bits and clears them in one locked step. A handler that fires during the pass
        // sets bits for the following pass instead of having them wiped by a clear at the end.
        synchronized (this) {

            dirtyFlags = this.dirtyFlags;

            this.dirtyFlags = 0;

        }

        // A single read keeps the whole pass on one view model even if setViewModel() runs
        // meanwhile.
        final SleepContentViewModel viewModel = this.viewModel;

        // Each local stays null unless its read block runs. Every setter below uses the same mask
        // as its read, so a null reaching a setter means the field or the view model was null.
        CharSequence sleepDuration = null;

        CharSequence wakingDuration = null;

        CharSequence durationThirdValue = null;

        CharSequence durationFourthValue = null;

        CharSequence deepDuration = null;

        CharSequence lightDuration = null;

        CharSequence stageThirdValue = null;

        CharSequence stageFourthValue = null;

        CharSequence sleepingTime = null;

        CharSequence wakeUpTime = null;

        SleepData sleepData = null;

        // 0xfb9f is the union of every field bit read here plus 0x4000 and 0x8000. It leaves out
        // card bits 0x20, 0x40 and 0x400, so a pass woken only by a card skips every read.
        if ((0xfb9fL & dirtyFlags) != 0) {

            if ((dirtyFlags & 0xc001L) != 0) {

                ObservableField<CharSequence> deepDurationField = viewModel != null ? viewModel.getDeepHours() : null;

                // Registering on each read keeps the listener on whatever field object the view
                // model returns now. A null field clears the registration for id 0.
                updateRegistration(0, deepDurationField);

                if (deepDurationField != null) {

                    deepDuration = deepDurationField.get();

                }

            }

            if ((dirtyFlags & 0xc002L) != 0) {

                ObservableField<CharSequence> durationThirdField = viewModel != null ? viewModel.getDurationMinutes() : null;

                updateRegistration(1, durationThirdField);

                if (durationThirdField != null) {

                    durationThirdValue = durationThirdField.get();

                }

            }

            if ((dirtyFlags & 0xc004L) != 0) {

                ObservableField<CharSequence> durationFourthField = viewModel != null ? viewModel.getAwakeMinutes() : null;

                updateRegistration(2, durationFourthField);

                if (durationFourthField != null) {

                    durationFourthValue = durationFourthField.get();

                }

            }

            if ((dirtyFlags & 0xc008L) != 0) {

                ObservableField<SleepData> sleepDataField = viewModel != null ? viewModel.getSleepData() : null;

                updateRegistration(3, sleepDataField);

                if (sleepDataField != null) {

                    sleepData = sleepDataField.get();

                }

            }

            if ((dirtyFlags & 0xc010L) != 0) {

                ObservableField<CharSequence> sleepingTimeField = viewModel != null ? viewModel.getStartTime() : null;

                updateRegistration(4, sleepingTimeField);

                if (sleepingTimeField != null) {

                    sleepingTime = sleepingTimeField.get();

                }

            }

            if ((dirtyFlags & 0xc080L) != 0) {

                ObservableField<CharSequence> wakeUpTimeField = viewModel != null ? viewModel.getEndTime() : null;

                updateRegistration(7, wakeUpTimeField);

                if (wakeUpTimeField != null) {

                    wakeUpTime = wakeUpTimeField.get();

                }

            }

            if ((dirtyFlags & 0xc100L) != 0) {

                ObservableField<CharSequence> lightDurationField = viewModel != null ? viewModel.getLightHours() : null;

                updateRegistration(8, lightDurationField);

                if (lightDurationField != null) {

                    lightDuration = lightDurationField.get();

                }

            }

            if ((dirtyFlags & 0xc200L) != 0) {

                ObservableField<CharSequence> wakingDurationField = viewModel != null ? viewModel.getAwakeHours() : null;

                updateRegistration(9, wakingDurationField);

                if (wakingDurationField != null) {

                    wakingDuration = wakingDurationField.get();

                }

            }

            if ((dirtyFlags & 0xc800L) != 0) {

                ObservableField<CharSequence> stageThirdField = viewModel != null ? viewModel.getDeepMinutes() : null;

                updateRegistration(11, stageThirdField);

                if (stageThirdField != null) {

                    stageThirdValue = stageThirdField.get();

                }

            }

            // 0xd000 is the full-pass bit 0x8000, the view model bit 0x4000 and this field's bit
            // 0x1000.
            if ((dirtyFlags & 0xd000L) != 0) {

                ObservableField<CharSequence> stageFourthField = viewModel != null ? viewModel.getLightMinutes() : null;

                updateRegistration(12, stageFourthField);

                if (stageFourthField != null) {

                    stageFourthValue = stageFourthField.get();

                }

            }

            // 0xe000 combines 0x8000, 0x4000 and this field's bit 0x2000.
            if ((dirtyFlags & 0xe000L) != 0) {

                ObservableField<CharSequence> sleepDurationField = viewModel != null ? viewModel.getDurationHours() : null;

                updateRegistration(13, sleepDurationField);

                if (sleepDurationField != null) {

                    sleepDuration = sleepDurationField.get();

                }

            }

        }

        // Card titles only change on the first full pass
        if ((dirtyFlags & 0x8000L) != 0) {

            // Titles are looked up through the root view's resources at the time of the full pass.
            sleepDurationCard.setDurationLabel(getRoot().getResources().getString(R.string.sleep_duration));

            sleepDurationCard.setWakingLabel(getRoot().getResources().getString(R.string.sleep_waking_duration));

            sleepStageCard.setDurationLabel(getRoot().getResources().getString(R.string.sleep_deep_duration));

            sleepStageCard.setWakingLabel(getRoot().getResources().getString(R.string.sleep_light_duration));

            sleepTimeCard.setTopLabel(getRoot().getResources().getString(R.string.sleep_sleeping_time));

            sleepTimeCard.setBottomLabel(getRoot().getResources().getString(R.string.sleep_wake_up_time));

        }

        // Setters run only after all reads, each under the same mask as the read that produced its
        // value.
        if ((dirtyFlags & 0xe000L) != 0) {

            sleepDurationCard.setDurationValue(sleepDuration);

        }

        if ((dirtyFlags & 0xc004L) != 0) {

            sleepDurationCard.setWakingValue(durationFourthValue);

        }

        if ((dirtyFlags & 0xc002L) != 0) {

            sleepDurationCard.setLightValue(durationThirdValue);

        }

        if ((dirtyFlags & 0xc200L) != 0) {

            // The duration card's deep slot receives the view model's awake hours, registered
            // under id 9.
            sleepDurationCard.setDeepValue(wakingDuration);

        }

        if ((dirtyFlags & 0xc001L) != 0) {

            sleepStageCard.setDurationValue(deepDuration);

        }

        if ((dirtyFlags & 0xd000L) != 0) {

            sleepStageCard.setWakingValue(stageFourthValue);

        }

        if ((dirtyFlags & 0xc800L) != 0) {

            sleepStageCard.setLightValue(stageThirdValue);

        }

        if ((dirtyFlags & 0xc100L) != 0) {

            sleepStageCard.setDeepValue(lightDuration);

        }

        if ((dirtyFlags & 0xc010L) != 0) {

            sleepTimeCard.setTopValue(sleepingTime);

        }

        if ((dirtyFlags & 0xc080L) != 0) {

            sleepTimeCard.setBottomValue(wakeUpTime);

        }

        if ((dirtyFlags & 0xc008L) != 0) {

            this.sleepChart.setData(sleepData);

        }

        // Runs each card's pending bindings now, so the values set above reach the card views in
        // this same pass.
        executeBindingsOn(sleepDurationCard);

        executeBindingsOn(sleepStageCard);

        executeBindingsOn(sleepTimeCard);

    }

    @Override

    public boolean hasPendingBindings() {

        synchronized (this) {

            // Any own bit counts as pending, card-only bits 0x20, 0x40 and 0x400 included.
            if (dirtyFlags != 0) {

                return true;

            }

        }

        // Otherwise defers to the cards, so pending work in a card alone still reports true.
        if (sleepDurationCard.hasPendingBindings()) {
            return true;
        }

        if (sleepStageCard.hasPendingBindings()) {
            return true;
        }

        if (sleepTimeCard.hasPendingBindings()) {
            return true;
        }

        return false;

    }

    public void invalidateAll() {

        synchronized (this) {

            // Assigning instead of OR-ing drops other set bits. Nothing is lost, because 0x8000 is
            // in every read and setter mask, so the pass redoes all of them plus the titles.
            dirtyFlags = 0x8000L;

        }

        // The cards are invalidated too, so each one also redoes its full set of bindings.
        sleepDurationCard.invalidateAll();

        sleepStageCard.invalidateAll();

        sleepTimeCard.invalidateAll();

        requestRebind();

    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the viewModel variable id is accepted, and any other id returns false. Null is
        // passed through, while a value of another type fails the cast with ClassCastException.
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((SleepContentViewModel) variable);
            return true;
        }
        return false;
    }
}
