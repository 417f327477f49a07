/*
 * Drives a heart-rate year screen, made of two included detail cards and a year chart, from a view
 * model's observable fields. setViewModel() sets bit 0x100. executeBindings() then reads each
 * observable the view model exposes, registers a listener on it under a fixed local id and pushes
 * the current values into the cards and the chart. When one of those observables changes,
 * onFieldChange() routes the id to a handler that sets just that observable's bit, so the next
 * pass re-reads only that value. The cards are child bindings, and pending checks, invalidation
 * and execution are passed on to them.
 */
package cn.dradaria.fitapp.databinding;

public class HeartRateYearContentBinding extends android.databinding.ViewDataBinding {
    
    /**
     * Describes the two included card layouts that mapBindings() inflates as child bindings.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    
    /**
     * Null because every view here is found through a layout tag or an include.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    
    /**
     * Set up from the card layout with the avg and resting labels on the initial pass.
     */
    public final cn.dradaria.fitapp.databinding.DetailCardBinding avgCard;
    /**
     * Set up from the same card layout with the max and min labels on the initial pass.
     */
    public final cn.dradaria.fitapp.databinding.DetailCardBinding maxCard;
    public final cn.dradaria.fitapp.home.detail.widget.HeartRateYearView yearView;
    private final android.widget.LinearLayout rootLayout;
    private cn.dradaria.fitapp.home.detail.heartrate.HeartRateYearContentViewModel viewModel;
    /**
     * Starts with every bit set. The constructor's call to invalidateAll() then replaces this with the
     * initial-binding bit alone.
     */
    private long mDirtyFlags = -1L;
    
    static {
        // Sized for the four binding slots: 0 root, 1 year view, 2 and 3 the included cards.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(4);
        // Both includes sit under the root in slot 0 and use the same card layout, which places
        // them in slots 2 and 3.
        sIncludes.setIncludes(0, 
            new String[] {"status_detail_layout_card", "status_detail_layout_card"},
            new int[] {2, 3},
            new int[] {cn.dradaria.fitapp.R.layout.status_detail_layout_card,
                cn.dradaria.fitapp.R.layout.status_detail_layout_card});
        sViewsWithIds = null;
    }
    
    public HeartRateYearContentBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // Reserves eight local observable slots, ids 0 to 7, used by updateRegistration() in
        // executeBindings().
        super(bindingComponent, root, 8);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.avgCard = ((cn.dradaria.fitapp.databinding.DetailCardBinding) bindings[2]);
        // Links the card to this binding, so the card's lifecycle follows the lifecycle of this
        // binding.
        setContainedBinding(this.avgCard);
        this.maxCard = ((cn.dradaria.fitapp.databinding.DetailCardBinding) bindings[3]);
        setContainedBinding(this.maxCard);
        this.yearView = ((cn.dradaria.fitapp.home.detail.widget.HeartRateYearView) bindings[1]);
        this.yearView.setTag(null);
        this.rootLayout = ((android.widget.LinearLayout) bindings[0]);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets 0x200 and invalidates both cards, so the first pass writes the labels and runs each
        // card's own bindings.
        invalidateAll();
    }
    @Override
    public boolean hasPendingBindings() {
        // Reads this binding's own bits under the lock; after that the cards are checked, because
        // their pending work runs inside this binding's pass.
        synchronized(this) {
                if (mDirtyFlags != 0) {
                    return true;
                }
        }
        if (avgCard.hasPendingBindings()) {
            return true;
        }
        if (maxCard.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    public void invalidateAll() {
        synchronized(this) {
            // Setting only 0x200 is enough for a full pass, because every mask tested in executeBindings()
            // includes it, e.g. 0x301 = 0x200 | 0x100 | 0x1.
            mDirtyFlags = 512L;
        }
        // Each card's own views are refreshed as part of a full rebind.
        avgCard.invalidateAll();
        maxCard.invalidateAll();
        requestRebind();
    }
    
    /**
     * Uses the default binding component; the overload below takes an explicit one.
     */
    public static HeartRateYearContentBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static HeartRateYearContentBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // The layout inflated here determines the class of the binding returned, which must match
        // this class.
        return android.databinding.DataBindingUtil.inflate(inflater, cn.dradaria.fitapp.R.layout.status_detail_fragment_heart_rate_year_content, root, attachToRoot, bindingComponent);
    }
    /**
     * Local id 1. Only field id 0 sets a bit; any other id returns false and leaves the flags
     * alone. Bit 0x2 is in none of the masks tested in executeBindings(), but a pass it triggers
     * still runs executeBindingsOn() for both cards.
     */
    private boolean onChangeAvgCard(cn.dradaria.fitapp.databinding.DetailCardBinding AvgCard, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Local id 4. Field id 0 sets 0x10, which, like 0x2, is in none of the tested masks.
     */
    private boolean onChangeMaxCard(cn.dradaria.fitapp.databinding.DetailCardBinding MaxCard, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Local id 7. Bit 0x80 is tested only by the 0x380 masks, so a dataId change re-reads dataId
     * and calls setDataId() and nothing else.
     */
    private boolean onChangeDataId(android.databinding.ObservableField<String> DataId, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Local id 0. Bit 0x1 feeds the 0x301 branch: the year data is re-read and passed to
     * setData().
     */
    private boolean onChangeViewModelData(android.databinding.ObservableField<cn.dradaria.fitapp.home.data.HeartRateYearData> ViewModelData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Reached for local id 3, which executeBindings() registers with getMaxRateText(). The 0x8 bit
     * it sets is tested by the 0x308 masks.
     */
    private boolean onChangeAvgText(android.databinding.ObservableField<CharSequence> AvgText, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Local id 6. Bit 0x40 is tested by the 0x340 masks, which read getDateRangeText().
     */
    private boolean onChangeDateRangeText(android.databinding.ObservableField<CharSequence> DateRangeText, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Reached for local id 5, which executeBindings() registers with getAvgRateText(). Bit 0x20 is
     * tested by the 0x320 masks.
     */
    private boolean onChangeMinText(android.databinding.ObservableField<CharSequence> MinText, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Reached for local id 2, which executeBindings() registers with getMinRateText(). Bit 0x4 is
     * tested by the 0x304 masks.
     */
    private boolean onChangeMaxText(android.databinding.ObservableField<CharSequence> MaxText, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // These ids must stay in step with the ids passed in executeBindings(): 0 is yearData, 2 minRateText, 3
        // maxRateText, 5 avgRateText, 6 dateRangeText and 7 dataId. Ids 1 and 4 are the two cards.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelData((android.databinding.ObservableField<cn.dradaria.fitapp.home.data.HeartRateYearData>) object, fieldId);
            case 1 :
                return onChangeAvgCard((cn.dradaria.fitapp.databinding.DetailCardBinding) object, fieldId);
            case 2 :
                return onChangeMaxText((android.databinding.ObservableField<CharSequence>) object, fieldId);
            case 3 :
                return onChangeAvgText((android.databinding.ObservableField<CharSequence>) object, fieldId);
            case 4 :
                return onChangeMaxCard((cn.dradaria.fitapp.databinding.DetailCardBinding) object, fieldId);
            case 5 :
                return onChangeMinText((android.databinding.ObservableField<CharSequence>) object, fieldId);
            case 6 :
                return onChangeDateRangeText((android.databinding.ObservableField<CharSequence>) object, fieldId);
            case 7 :
                return onChangeDataId((android.databinding.ObservableField<String>) object, fieldId);
        }
        return false;
    }
    /**
     * Bit 0x100 is in every per-observable mask, so the next pass re-reads and re-registers all
     * six observables of the new view model.
     */
    public void setViewModel(cn.dradaria.fitapp.home.detail.heartrate.HeartRateYearContentViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and then clears the bits under the lock, so a change during the pass sets fresh
        // bits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        cn.dradaria.fitapp.home.detail.heartrate.HeartRateYearContentViewModel viewModel = this.viewModel;
        java.lang.String dataId = null;
        android.databinding.ObservableField<java.lang.String> dataId1 = null;
        java.lang.CharSequence maxText = null;
        java.lang.CharSequence avgText = null;
        android.databinding.ObservableField<cn.dradaria.fitapp.home.data.HeartRateYearData> viewModelData1 = null;
        android.databinding.ObservableField<java.lang.CharSequence> minText = null;
        android.databinding.ObservableField<java.lang.CharSequence> maxText1 = null;
        android.databinding.ObservableField<java.lang.CharSequence> dateRangeText = null;
        cn.dradaria.fitapp.home.data.HeartRateYearData viewModelDataGet = null;
        android.databinding.ObservableField<java.lang.CharSequence> avgText1 = null;
        java.lang.CharSequence minText1 = null;
        java.lang.CharSequence dateRangeText1 = null;
    
        // 0x3ed is the union of the six observable bits with 0x100 and 0x200, leaving out the card
        // bits 0x2 and 0x10. For example, flags 0x80 pass this test, and only the 0x380 branch
        // inside runs.
        if ((dirtyFlags & 0x3edL) != 0) {
    
    
            if ((dirtyFlags & 0x301L) != 0) {
    
                    if (viewModel != null) {
                        // read viewModel.yearData
                        viewModelData1 = viewModel.getYearData();
                    }
                    // Registering under id 0 ties later changes of this observable to
                    // onChangeViewModelData(), which sets bit 0x1.
                    updateRegistration(0, viewModelData1);
    
                // Stays null when there is no view model or no observable, and setData() then
                // receives null.
                if (viewModelData1 != null) {
                    // read viewModel.yearData.get()
                    viewModelDataGet = viewModelData1.get();
                }
            }
            if ((dirtyFlags & 0x304L) != 0) {
    
                    if (viewModel != null) {
                        // read viewModel.minRateText
                        minText = viewModel.getMinRateText();
                    }
                    updateRegistration(2, minText);
    
                if (minText != null) {
                    // read viewModel.minRateText.get()
                    minText1 = minText.get();
                }
            }
            if ((dirtyFlags & 0x308L) != 0) {
    
                    if (viewModel != null) {
                        // read viewModel.maxRateText
                        maxText1 = viewModel.getMaxRateText();
                    }
                    updateRegistration(3, maxText1);
    
                if (maxText1 != null) {
                    // read viewModel.maxRateText.get()
                    maxText = maxText1.get();
                }
            }
            if ((dirtyFlags & 0x320L) != 0) {
    
                    if (viewModel != null) {
                        // read viewModel.avgRateText
                        avgText1 = viewModel.getAvgRateText();
                    }
                    updateRegistration(5, avgText1);
    
                if (avgText1 != null) {
                    // read viewModel.avgRateText.get()
                    avgText = avgText1.get();
                }
            }
            if ((dirtyFlags & 0x340L) != 0) {
    
                    if (viewModel != null) {
                        // read viewModel.dateRangeText
                        dateRangeText = viewModel.getDateRangeText();
                    }
                    updateRegistration(6, dateRangeText);
    
                if (dateRangeText != null) {
                    // read viewModel.dateRangeText.get()
                    dateRangeText1 = dateRangeText.get();
                }
            }
            if ((dirtyFlags & 0x380L) != 0) {
    
                    if (viewModel != null) {
                        // read viewModel.dataId
                        dataId1 = viewModel.getDataId();
                    }
                    updateRegistration(7, dataId1);
    
                if (dataId1 != null) {
                    // read viewModel.dataId.get()
                    dataId = dataId1.get();
                }
            }
        }
        // Bit 0x200 is set only by invalidateAll(), so the labels are loaded from string resources
        // once per full rebind.
        if ((dirtyFlags & 0x200L) != 0) {
    
            avgCard.setTopLabel(getRoot().getResources().getString(cn.dradaria.fitapp.R.string.heart_rate_avg));
            avgCard.setBottomLabel(getRoot().getResources().getString(cn.dradaria.fitapp.R.string.heart_rate_resting));
            maxCard.setTopLabel(getRoot().getResources().getString(cn.dradaria.fitapp.R.string.heart_rate_max));
            maxCard.setBottomLabel(getRoot().getResources().getString(cn.dradaria.fitapp.R.string.heart_rate_min));
        }
        // Each setter below uses the same mask as the branch that read its value. A value is
        // pushed only when it was read in this pass, so a null placeholder never overwrites a
        // current value.
        if ((dirtyFlags & 0x308L) != 0) {
    
            this.avgCard.setTopValue(maxText);
        }
        if ((dirtyFlags & 0x340L) != 0) {
    
            this.avgCard.setBottomValue(dateRangeText1);
        }
        if ((dirtyFlags & 0x304L) != 0) {
    
            this.maxCard.setTopValue(minText1);
        }
        if ((dirtyFlags & 0x320L) != 0) {
    
            this.maxCard.setBottomValue(avgText);
        }
        if ((dirtyFlags & 0x380L) != 0) {
    
            this.yearView.setDataId(dataId);
        }
        if ((dirtyFlags & 0x301L) != 0) {
    
            this.yearView.setData(viewModelDataGet);
        }
        // Runs after the card setters, so the new values are shown in this same pass and not one
        // frame later.
        executeBindingsOn(avgCard);
        executeBindingsOn(maxCard);
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.yearData
        flag 1 (0x2L): avgCard
        flag 2 (0x4L): viewModel.minRateText
        flag 3 (0x8L): viewModel.maxRateText
        flag 4 (0x10L): maxCard
        flag 5 (0x20L): viewModel.avgRateText
        flag 6 (0x40L): viewModel.dateRangeText
        flag 7 (0x80L): viewModel.dataId
        flag 8 (0x100L): viewModel
        flag 9 (0x200L): initial binding
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts only the view model variable; any other id returns false.
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((cn.dradaria.fitapp.home.detail.heartrate.HeartRateYearContentViewModel) variable);
            return true;
        }
        return false;
    }
}
