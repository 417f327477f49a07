/*
 * Binds the monthly sleep screen: a month chart and two included duration cards, all filled from a
 * SleepMonthContentViewModel. Field changes set single bits in dirtyFlags under the object lock.
 * executeBindings() takes and clears the bits, re-reads and re-registers only the matching fields,
 * then calls the card and chart setters and flushes the cards. The chart receives both a string
 * key and a SleepMonthData object. setViewModel() sets 0x1000 and invalidateAll() sets 0x2000, and
 * every read mask holds both, so either one forces all ten fields to be read again.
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
import cn.dradaria.fitapp.home.data.SleepMonthData;
import cn.dradaria.fitapp.home.detail.sleep.SleepMonthContentViewModel;
import cn.dradaria.fitapp.home.detail.widget.SleepMonthChartView;

public class SleepMonthContentBinding extends ViewDataBinding {

    /**
     * Five bound slots: the scroll view at 0, the linear layout at 1, the month chart at 2 and the
     * two cards at 3 and 4.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(5);

    private static final SparseIntArray sViewsWithIds = null;

    private final ScrollView scrollView;

    private final LinearLayout contentLayout;

    public final SleepMonthChartView sleepChart;

    public final DurationCardBinding sleepDurationCard;

    public final DurationCardBinding sleepStageCard;

    private SleepMonthContentViewModel viewModel;

    // One bit per observed field, plus the view model (0x1000) and the first full pass (0x2000)
    private long dirtyFlags = -1;

    static {
        // Both includes sit in the linear layout at slot 1 and share one card layout, so slots 3
        // and 4 are both DurationCardBinding. Names, slots and layout ids are matched by position.
        sIncludes.setIncludes(1, new String[]{"status_detail_sleep_layout_card", "status_detail_sleep_layout_card"}, new int[]{3, 4}, new int[]{R.layout.status_detail_sleep_layout_card, R.layout.status_detail_sleep_layout_card});
    }

    public SleepMonthContentBinding(DataBindingComponent bindingComponent, View root) {

        // 12 local field slots, ids 0 to 11, matching onFieldChange and the updateRegistration ids
        // in executeBindings().
        super(bindingComponent, root, 12);

        // The array is indexed by slot number. The casts below need the layout's tags and
        // sIncludes to agree with these slots.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);

        sleepDurationCard = (DurationCardBinding) bindings[3];

        // Makes this binding each card's container, so the cards' rebind requests go through it.
        setContainedBinding(sleepDurationCard);

        sleepStageCard = (DurationCardBinding) bindings[4];

        setContainedBinding(sleepStageCard);

        scrollView = (ScrollView) bindings[0];

        scrollView.setTag(null);

        contentLayout = (LinearLayout) bindings[1];

        contentLayout.setTag(null);

        sleepChart = (SleepMonthChartView) bindings[2];

        sleepChart.setTag(null);

        setRootTag(root);

        // Overwrites the -1 start value with only 0x2000, so the first pass reads every field and
        // sets the four titles.
        invalidateAll();

    }

    public static SleepMonthContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {

        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());

    }

    public static SleepMonthContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {

        return (SleepMonthContentBinding) DataBindingUtil.inflate(inflater, R.layout.status_detail_fragment_sleep_month_content, root, attachToRoot, bindingComponent);

    }

    /**
     * Handles local id 0, which executeBindings() registers to the deep duration field. The bit, not the method
     * name, decides which setter reruns.
     */
    private boolean onStageTitleChanged(ObservableField<CharSequence> Observable, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                // Example: the deep hours field changes and sets 0x1. Next pass, 0x3fcf & 0x1 and
                // mask 0x3001 both match, so getDeepHours() is re-read under id 0 and passed to
                // sleepStageCard.setDurationValue.
                dirtyFlags |= 0x1L;

            }

            return true;

        }

        return false;

    }

    /**
     * Local ids 4 and 5 are the included cards. Their bits 0x10 and 0x20 are outside the read mask
     * 0x3fcf and every setter mask, so they only make hasPendingBindings() report pending work.
     */
    private boolean onSleepStageCardChanged(DurationCardBinding SleepStageCard, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                dirtyFlags |= 0x10L;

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
     * Local id 3 holds the month data object. Bit 0x8 reruns the chart's setData.
     */
    private boolean onSleepDataChanged(ObservableField<SleepMonthData> Observable, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                dirtyFlags |= 0x8L;

            }

            return true;

        }

        return false;

    }

    /**
     * Local id 6 is the light hours field. Bit 0x40 reruns sleepStageCard.setDeepValue.
     */
    private boolean onLightDurationChanged(ObservableField<CharSequence> Observable, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                dirtyFlags |= 0x40L;

            }

            return true;

        }

        return false;

    }

    /**
     * Local id 7 is the awake hours field. Bit 0x80 reruns sleepDurationCard.setDeepValue.
     */
    private boolean onWakingDurationChanged(ObservableField<CharSequence> Observable, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                dirtyFlags |= 0x80L;

            }

            return true;

        }

        return false;

    }

    /**
     * Local id 8 is registered in executeBindings() to the stage card's third value, so bit 0x100 reruns that
     * setter.
     */
    private boolean onDeepDurationLabelChanged(ObservableField<CharSequence> Observable, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                // Example: deep minutes change, so 0x100 is set. Mask 0x3100 matches,
                // getDeepMinutes() is read under id 8, and sleepStageCard.setLightValue receives
                // it.
                dirtyFlags |= 0x100L;

            }

            return true;

        }

        return false;

    }

    /**
     * Local id 9 is the light minutes field. Bit 0x200 reruns sleepStageCard.setWakingValue.
     */
    private boolean onDeepDurationValueChanged(ObservableField<CharSequence> Observable, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                dirtyFlags |= 0x200L;

            }

            return true;

        }

        return false;

    }

    /**
     * Local id 10 is the month key, a String. Bit 0x400 reruns the chart's setDataId.
     */
    private boolean onSleepDataIdChanged(ObservableField<String> Observable, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                dirtyFlags |= 0x400L;

            }

            return true;

        }

        return false;

    }

    /**
     * Local id 11 is the duration hours field. Bit 0x800 reruns
     * sleepDurationCard.setDurationValue.
     */
    private boolean onSleepDurationUnitChanged(ObservableField<CharSequence> Observable, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                dirtyFlags |= 0x800L;

            }

            return true;

        }

        return false;

    }

    public void setViewModel(SleepMonthContentViewModel viewModel) {

        // Set before bit 0x1000. Every read mask includes that bit, so the next pass reads and
        // re-registers all ten fields from this model, or passes null to each setter when the
        // model is null.
        this.viewModel = viewModel;

        synchronized (this) {

            dirtyFlags |= 0x1000L;

        }

        // Notifies this binding's property-change callbacks, then a rebind is scheduled rather
        // than run at once.
        notifyPropertyChanged(49);

        super.requestRebind();

    }

    @Override

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {

        // The case ids must stay equal to the updateRegistration ids in executeBindings(). Unknown ids return
        // false.
        switch (localFieldId) {

            case 0:

                // The unchecked casts hold only while each local id keeps the type registered
                // under it.
                return onStageTitleChanged((ObservableField<CharSequence>) object, fieldId);

            case 1:

                return onDurationTitleChanged((ObservableField<CharSequence>) object, fieldId);

            case 2:

                return onDurationValueChanged((ObservableField<CharSequence>) object, fieldId);

            case 3:

                return onSleepDataChanged((ObservableField<SleepMonthData>) object, fieldId);

            case 4:

                return onSleepStageCardChanged((DurationCardBinding) object, fieldId);

            case 5:

                return onSleepDurationCardChanged((DurationCardBinding) object, fieldId);

            case 6:

                return onLightDurationChanged((ObservableField<CharSequence>) object, fieldId);

            case 7:

                return onWakingDurationChanged((ObservableField<CharSequence>) object, fieldId);

            case 8:

                return onDeepDurationLabelChanged((ObservableField<CharSequence>) object, fieldId);

            case 9:

                return onDeepDurationValueChanged((ObservableField<CharSequence>) object, fieldId);

            case 10:

                return onSleepDataIdChanged((ObservableField<String>) object, fieldId);

            case 11:

                return onSleepDurationUnitChanged((ObservableField<CharSequence>) object, fieldId);

        }

        return false;

    }

    @Override

    protected void executeBindings() {

        long dirtyFlags;

        synchronized (this) {

            // Reading and clearing together under the lock means a change during the pass is kept
            // for the next one.
            dirtyFlags = this.dirtyFlags;

            this.dirtyFlags = 0;

        }

        // One copy, so a concurrent setViewModel() cannot split the pass between two models.
        final SleepMonthContentViewModel viewModel = this.viewModel;

        CharSequence sleepDuration = null;

        String dataId = null;

        CharSequence deepDuration = null;

        CharSequence durationThirdValue = null;

        CharSequence durationFourthValue = null;

        CharSequence lightDuration = null;

        CharSequence wakingDuration = null;

        CharSequence stageThirdValue = null;

        CharSequence stageFourthValue = null;

        SleepMonthData sleepData = null;

        // 0x3fcf covers every field bit plus 0x1000 and 0x2000. Card bits 0x10 and 0x20 are left
        // out, so a card-only change reads nothing.
        if ((0x3fcfL & dirtyFlags) != 0) {

            if ((dirtyFlags & 0x3001L) != 0) {

                ObservableField<CharSequence> deepDurationField = viewModel != null ? viewModel.getDeepHours() : null;

                // A fresh registration each time follows the field object the model now returns. A
                // null field clears id 0's registration and leaves deepDuration null.
                updateRegistration(0, deepDurationField);

                if (deepDurationField != null) {

                    deepDuration = deepDurationField.get();

                }

            }

            if ((dirtyFlags & 0x3002L) != 0) {

                ObservableField<CharSequence> durationThirdField = viewModel != null ? viewModel.getDurationMinutes() : null;

                updateRegistration(1, durationThirdField);

                if (durationThirdField != null) {

                    durationThirdValue = durationThirdField.get();

                }

            }

            if ((dirtyFlags & 0x3004L) != 0) {

                ObservableField<CharSequence> durationFourthField = viewModel != null ? viewModel.getAwakeMinutes() : null;

                updateRegistration(2, durationFourthField);

                if (durationFourthField != null) {

                    durationFourthValue = durationFourthField.get();

                }

            }

            if ((dirtyFlags & 0x3008L) != 0) {

                ObservableField<SleepMonthData> sleepDataField = viewModel != null ? viewModel.getMonthData() : null;

                updateRegistration(3, sleepDataField);

                if (sleepDataField != null) {

                    sleepData = sleepDataField.get();

                }

            }

            if ((dirtyFlags & 0x3040L) != 0) {

                ObservableField<CharSequence> lightDurationField = viewModel != null ? viewModel.getLightHours() : null;

                updateRegistration(6, lightDurationField);

                if (lightDurationField != null) {

                    lightDuration = lightDurationField.get();

                }

            }

            if ((dirtyFlags & 0x3080L) != 0) {

                ObservableField<CharSequence> wakingDurationField = viewModel != null ? viewModel.getAwakeHours() : null;

                updateRegistration(7, wakingDurationField);

                if (wakingDurationField != null) {

                    wakingDuration = wakingDurationField.get();

                }

            }

            if ((dirtyFlags & 0x3100L) != 0) {

                ObservableField<CharSequence> stageThirdField = viewModel != null ? viewModel.getDeepMinutes() : null;

                updateRegistration(8, stageThirdField);

                if (stageThirdField != null) {

                    stageThirdValue = stageThirdField.get();

                }

            }

            if ((dirtyFlags & 0x3200L) != 0) {

                ObservableField<CharSequence> stageFourthField = viewModel != null ? viewModel.getLightMinutes() : null;

                updateRegistration(9, stageFourthField);

                if (stageFourthField != null) {

                    stageFourthValue = stageFourthField.get();

                }

            }

            if ((dirtyFlags & 0x3400L) != 0) {

                // A null model or field leaves dataId null, and setDataId(null) still runs under
                // the same mask.
                ObservableField<String> dataIdField = viewModel != null ? viewModel.getMonthKey() : null;

                updateRegistration(10, dataIdField);

                if (dataIdField != null) {

                    dataId = dataIdField.get();

                }

            }

            if ((dirtyFlags & 0x3800L) != 0) {

                ObservableField<CharSequence> sleepDurationField = viewModel != null ? viewModel.getDurationHours() : null;

                updateRegistration(11, sleepDurationField);

                if (sleepDurationField != null) {

                    sleepDuration = sleepDurationField.get();

                }

            }

        }

        // Card titles only change on the first full pass
        if ((dirtyFlags & 0x2000L) != 0) {

            // Only two cards here, so the full pass sets four titles from the root view's
            // resources.
            sleepDurationCard.setDurationLabel(getRoot().getResources().getString(R.string.sleep_duration));

            sleepDurationCard.setWakingLabel(getRoot().getResources().getString(R.string.sleep_waking_duration));

            sleepStageCard.setDurationLabel(getRoot().getResources().getString(R.string.sleep_deep_duration));

            sleepStageCard.setWakingLabel(getRoot().getResources().getString(R.string.sleep_light_duration));

        }

        // Each setter repeats its read's mask, so a value stays unpushed unless it was just read.
        if ((dirtyFlags & 0x3800L) != 0) {

            sleepDurationCard.setDurationValue(sleepDuration);

        }

        if ((dirtyFlags & 0x3004L) != 0) {

            sleepDurationCard.setWakingValue(durationFourthValue);

        }

        if ((dirtyFlags & 0x3002L) != 0) {

            sleepDurationCard.setLightValue(durationThirdValue);

        }

        if ((dirtyFlags & 0x3080L) != 0) {

            sleepDurationCard.setDeepValue(wakingDuration);

        }

        if ((dirtyFlags & 0x3001L) != 0) {

            sleepStageCard.setDurationValue(deepDuration);

        }

        if ((dirtyFlags & 0x3200L) != 0) {

            sleepStageCard.setWakingValue(stageFourthValue);

        }

        if ((dirtyFlags & 0x3100L) != 0) {

            sleepStageCard.setLightValue(stageThirdValue);

        }

        if ((dirtyFlags & 0x3040L) != 0) {

            sleepStageCard.setDeepValue(lightDuration);

        }

        // On a full pass or a new view model both chart setters run, the id first and then the
        // data.
        if ((dirtyFlags & 0x3400L) != 0) {

            this.sleepChart.setDataId(dataId);

        }

        if ((dirtyFlags & 0x3008L) != 0) {

            this.sleepChart.setData(sleepData);

        }

        // Flushes both cards now, so the values set above reach their views in this pass.
        executeBindingsOn(sleepDurationCard);

        executeBindingsOn(sleepStageCard);

    }

    @Override

    public boolean hasPendingBindings() {

        synchronized (this) {

            // Any own bit counts, including card-only bits 0x10 and 0x20.
            if (dirtyFlags != 0) {

                return true;

            }

        }

        // Falls back to the two cards' own pending state.
        if (sleepDurationCard.hasPendingBindings()) {
            return true;
        }

        if (sleepStageCard.hasPendingBindings()) {
            return true;
        }

        return false;

    }

    public void invalidateAll() {

        synchronized (this) {

            // Assignment discards other bits safely, because 0x2000 is in every read and setter
            // mask, so the pass redoes all of them plus the titles.
            dirtyFlags = 0x2000L;

        }

        // Also makes each card redo all of its own bindings.
        sleepDurationCard.invalidateAll();

        sleepStageCard.invalidateAll();

        requestRebind();

    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the viewModel id is handled, and other ids return false. A wrong type throws
        // ClassCastException from the cast, while null goes through to setViewModel.
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((SleepMonthContentViewModel) variable);
            return true;
        }
        return false;
    }
}
