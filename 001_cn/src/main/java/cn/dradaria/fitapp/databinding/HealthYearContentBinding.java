/*
 * Binds a HealthYearContentViewModel into the yearly health section: a year histogram, a text with
 * the number of sport records, a RecyclerView of those records, and an included card with average
 * calorie and distance values. Five observables from the view model (calorie text, year data,
 * record list, distance text, year) are registered as local fields 0 to 4, and each one has its
 * own dirty bit. executeBindings rereads only the observables whose bit, the view model bit or the
 * full-rebind bit is set, and writes only the views they feed. The year string and the year data
 * both go to the histogram, and when both are dirty the id is set before the data. The included
 * card is filled and then flushed at the end of each pass.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.data.SportData;
import cn.dradaria.fitapp.home.data.SportYearData;
import cn.dradaria.fitapp.home.detail.health.HealthYearContentViewModel;
import cn.dradaria.fitapp.home.detail.health.SportMonthListBindings;
import cn.dradaria.fitapp.home.detail.widget.StepYearHistogramView;

public class HealthYearContentBinding extends ViewDataBinding {
    /**
     * There are six slots; the root in slot 0 includes the card layout, whose binding is placed in
     * slot 4.
     */
    private static final IncludedLayouts sIncludes = new IncludedLayouts(6);
    private static final SparseIntArray sViews;

    static {
        sIncludes.setIncludes(0, new String[]{"status_detail_layout_card"}, new int[]{4}, new int[]{R.layout.status_detail_layout_card});
        sViews = new SparseIntArray();
        // The title view is found by id into slot 5 and is never written by this binding.
        sViews.put(R.id.group_title, 5);
    }

    public final TextView groupTitle;
    public final TextView timesText;
    public final RecyclerView recyclerView;
    public final StepYearHistogramView histogram;
    // bits 0-4: observed view model fields, bit 5: view model, bit 6: full rebind
    private long mDirtyFlags = -1;
    private HealthYearContentViewModel mViewModel;
    private final DetailCardBinding mboundView4;
    private final LinearLayout container;

    public HealthYearContentBinding(DataBindingComponent bindingComponent, View root) {
        // 5 observable local fields can be registered, one for each case of onFieldChange.
        super(bindingComponent, root, 5);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViews);
        this.groupTitle = (TextView) bindings[5];
        this.timesText = (TextView) bindings[2];
        this.timesText.setTag(null);
        this.recyclerView = (RecyclerView) bindings[3];
        this.recyclerView.setTag(null);
        this.histogram = (StepYearHistogramView) bindings[1];
        this.histogram.setTag(null);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.mboundView4 = (DetailCardBinding) bindings[4];
        // The card becomes a child binding, so its rebind requests are routed through this
        // binding.
        setContainedBinding(mboundView4);
        setRootTag(root);
        invalidateAll();
    }

    public static HealthYearContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static HealthYearContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (HealthYearContentBinding) DataBindingUtil.inflate(inflater, R.layout.status_detail_fragment_health_year_content, root, attachToRoot, bindingComponent);
    }

    /**
     * This handles local field 0, registered on the calorie text. Only the whole-object change,
     * fieldId 0, sets bit 0, and returning true tells the base class to request a rebind.
     */
    private boolean onChangeViewModelSummary(android.databinding.ObservableField<CharSequence> ViewModelSummary, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    /**
     * This handles local field 2, the record list; list changes arrive here with fieldId 0 and set
     * bit 2, which refreshes the count text and the RecyclerView.
     */
    private boolean onChangeViewModelRecords(android.databinding.ObservableList<SportData> ViewModelRecords, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
        }
        return false;
    }

    /**
     * This handles local field 1, the year data; bit 1 feeds only histogram.setData.
     */
    private boolean onChangeViewModelData(android.databinding.ObservableField<SportYearData> ViewModelData, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }

    /**
     * This handles local field 3, the distance text; bit 3 feeds only the card's bottom value.
     */
    private boolean onChangeViewModelUnit(android.databinding.ObservableField<CharSequence> ViewModelUnit, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
        }
        return false;
    }

    /**
     * This handles local field 4, the year string; bit 4 feeds only histogram.setDataId.
     */
    private boolean onChangeViewModelDataId(android.databinding.ObservableField<String> ViewModelDataId, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
        }
        return false;
    }

    public void setViewModel(HealthYearContentViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Bit 5 is part of all five field masks, so a new view model makes every observable be
            // reread and re-registered.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The case number is the slot given to updateRegistration in executeBindings: 0 is the
        // calorie text, 1 the year data, 2 the record list, 3 the distance text and 4 the year.
        // The slot, not the handler's name, picks the bit.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelSummary((android.databinding.ObservableField<CharSequence>) object, fieldId);
            case 1:
                return onChangeViewModelData((android.databinding.ObservableField<SportYearData>) object, fieldId);
            case 2:
                return onChangeViewModelRecords((android.databinding.ObservableList<SportData>) object, fieldId);
            case 3:
                return onChangeViewModelUnit((android.databinding.ObservableField<CharSequence>) object, fieldId);
            case 4:
                return onChangeViewModelDataId((android.databinding.ObservableField<String>) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are snapshotted and cleared atomically, so changes that arrive while views are
        // being written set bits for the following pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence viewModelCalorieTextGet = null;
        android.databinding.ObservableField<CharSequence> viewModelCalorieText = null;
        java.lang.String timesTextAndroidStringStateHealthSportTimestimesText = null;
        cn.dradaria.fitapp.home.detail.health.HealthYearContentViewModel viewModel = mViewModel;
        android.databinding.ObservableList<SportData> viewModelSportDataList = null;
        int viewModelSportDataListSize = 0;
        android.databinding.ObservableField<SportYearData> viewModelYearData = null;
        SportYearData viewModelYearDataGet = null;
        android.databinding.ObservableField<CharSequence> viewModelDistanceText = null;
        android.databinding.ObservableField<String> viewModelYear = null;
        java.lang.String viewModelYearGet = null;
        java.lang.CharSequence viewModelDistanceTextGet = null;

        // 0x7F covers bits 0 to 6; each inner block then checks its own mask, made of its field
        // bit plus 0x60.
        if ((dirtyFlags & 0x7FL) != 0) {


            // 0x61 is the calorie text (bit 0), the view model (bit 5) and full rebind (bit 6).
            // Example: a change to the year alone gives flags 0x10, and only mask 0x70 matches, so
            // no text is reread.
            if ((dirtyFlags & 0x61L) != 0) {

                // read viewModel.calorieText == null ? (CharSequence) null : viewModel.calorieText.get()
                if (viewModel != null) {
                    viewModelCalorieText = viewModel.getCalorieText();
                }
                // Re-registering slot 0 moves the listener to the observable of the current view
                // model, and removes it when that observable is null.
                updateRegistration(0, viewModelCalorieText);
                viewModelCalorieTextGet = (viewModelCalorieText != null) ? viewModelCalorieText.get() : null;
            }
            if ((dirtyFlags & 0x62L) != 0) {

                // read viewModel.yearData == null ? (SportYearData) null : viewModel.yearData.get()
                if (viewModel != null) {
                    viewModelYearData = viewModel.getYearData();
                }
                updateRegistration(1, viewModelYearData);
                viewModelYearDataGet = (viewModelYearData != null) ? viewModelYearData.get() : null;
            }
            if ((dirtyFlags & 0x64L) != 0) {

                if (viewModel != null) {
                    viewModelSportDataList = viewModel.getSportDataList();
                }
                updateRegistration(2, viewModelSportDataList);
                // read viewModel.sportDataList != null ? viewModel.sportDataList.size() : 0
                viewModelSportDataListSize = (viewModelSportDataList != null) ? viewModelSportDataList.size() : 0;

                // The record count fills the string's format argument; a null view model or list
                // gives 0.
                timesTextAndroidStringStateHealthSportTimestimesText = timesText.getResources().getString(R.string.state_health_sport_times, viewModelSportDataListSize);
            }
            if ((dirtyFlags & 0x68L) != 0) {

                // read viewModel.distanceText == null ? (CharSequence) null : viewModel.distanceText.get()
                if (viewModel != null) {
                    viewModelDistanceText = viewModel.getDistanceText();
                }
                updateRegistration(3, viewModelDistanceText);
                viewModelDistanceTextGet = (viewModelDistanceText != null) ? viewModelDistanceText.get() : null;
            }
            // 0x70 is the year (bit 4) plus the view model and full-rebind bits.
            if ((dirtyFlags & 0x70L) != 0) {

                // read viewModel.year == null ? (String) null : viewModel.year.get()
                if (viewModel != null) {
                    viewModelYear = viewModel.getYear();
                }
                updateRegistration(4, viewModelYear);
                // When the year observable is null, viewModelYearGet stays null and the histogram
                // receives a null id.
                if (viewModelYear != null) {
                    viewModelYearGet = viewModelYear.get();
                }
            }
        }
        if ((dirtyFlags & 0x64L) != 0) {

            TextViewBindingAdapter.setText(this.timesText, timesTextAndroidStringStateHealthSportTimestimesText);
            SportMonthListBindings.bindSportMonthList(this.recyclerView, viewModelSportDataList);
        }
        // The card labels are constant resources, so only the full-rebind bit that invalidateAll
        // sets writes them.
        if ((dirtyFlags & 0x40L) != 0) {

            mboundView4.setTopLabel(getRoot().getResources().getString(R.string.sport_average_calorie_consumption));
            mboundView4.setBottomLabel(getRoot().getResources().getString(R.string.sport_average_distance));
        }
        if ((dirtyFlags & 0x61L) != 0) {

            mboundView4.setTopValue(viewModelCalorieTextGet);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            mboundView4.setBottomValue(viewModelDistanceTextGet);
        }
        // This runs before the data block, so when a new view model sets bit 5, the histogram
        // receives its id first and its year data second.
        if ((dirtyFlags & 0x70L) != 0) {

            this.histogram.setDataId(viewModelYearGet);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            this.histogram.setData(viewModelYearDataGet);
        }
        // This flushes the values just set on the card, so it updates within this pass.
        executeBindingsOn(mboundView4);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The included card's own pending bindings also make this binding pending.
        if (mboundView4.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 6 is contained in every mask, so the next pass rereads everything; invalidating
            // the card makes it rewrite its views too.
            mDirtyFlags = 0x40L;
        }
        mboundView4.invalidateAll();
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // viewModel is the only variable this layout declares; other ids return false, and a value
        // of the wrong type fails at the cast.
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((HealthYearContentViewModel) variable);
            return true;
        }
        return false;
    }
}
