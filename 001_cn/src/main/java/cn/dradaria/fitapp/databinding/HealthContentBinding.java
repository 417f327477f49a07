/*
 * Binds a daily health view model to a step histogram, a sport count text, a sport list and an
 * included card showing calorie and distance values. setViewModel(), or a change in any of five
 * watched observables, sets a bit in mDirtyFlags and schedules a pass. executeBindings() takes and
 * clears the bits, rereads each value whose mask they hit and writes it to its view. Each value
 * has its own bit, and the view model bit 32 and full-rebind bit 64 are in every mask, so a new
 * model or a full rebind rereads all five. The card gets its labels only on the full rebind, and
 * its own pass runs at the end of every pass.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.data.HealthData;
import cn.dradaria.fitapp.home.data.SportData;
import cn.dradaria.fitapp.home.detail.health.HealthContentViewModel;
import cn.dradaria.fitapp.home.detail.health.SportListBindings;
import cn.dradaria.fitapp.home.detail.widget.StepHistogramView;

/**
 * Bits of mDirtyFlags: 1 calorie text (id 0), 2 daily data (id 1), 4 sport list (id 2), 8 distance
 * text (id 3), 16 data id (id 4), 32 view model, 64 full rebind from invalidateAll.
 */
public class HealthContentBinding extends ViewDataBinding {
    /**
     * One included layout, the card, sits at slot 4 under the root; 6 is the total slot count.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(6);
    /**
     * groupTitle is found by its id alone, in slot 5, and nothing is bound to it.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final TextView groupTitle;
    public final StepHistogramView histogram;
    private final LinearLayout mRoot;
    // bit set of bindings that still have to be executed
    private long mDirtyFlags = -1;
    public final RecyclerView recyclerView;
    public final TextView sportTimes;
    /**
     * Private child binding that receives labels and values here and is run at the end of each
     * pass.
     */
    private final DetailCardBinding cardLayout;
    private HealthContentViewModel viewModel;

    static {
        sIncludes.setIncludes(0, new String[]{"status_detail_layout_card"}, new int[]{4}, new int[]{R.layout.status_detail_layout_card});
        sViewsWithIds.put(R.id.group_title, 5);
    }

    public HealthContentBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 5 is the number of local observable ids, 0 to 4.
        super(bindingComponent, root, 5);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.groupTitle = (TextView) bindings[5];
        this.sportTimes = (TextView) bindings[2];
        // The tags that mapBindings read for slots 1 to 3 and 0 are cleared; groupTitle's is left
        // alone.
        this.sportTimes.setTag(null);
        this.recyclerView = (RecyclerView) bindings[3];
        this.recyclerView.setTag(null);
        this.histogram = (StepHistogramView) bindings[1];
        this.histogram.setTag(null);
        this.mRoot = (LinearLayout) bindings[0];
        this.mRoot.setTag(null);
        this.cardLayout = (DetailCardBinding) bindings[4];
        // Registered as contained, so the card's rebind requests go through this binding.
        setContainedBinding(this.cardLayout);
        setRootTag(root);
        // Sets bit 64 and schedules the first pass.
        invalidateAll();
    }

    public static HealthContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static HealthContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates the day layout through DataBindingUtil; the cast holds only if that layout maps
        // to this class.
        return (HealthContentBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.status_detail_fragment_health_content, root, attachToRoot, bindingComponent);
    }

    /**
     * This handles id 0, which executeBindings() registers for getCalorieText(), whatever the method name says.
     */
    private boolean onChangeViewModelCardTitle(android.databinding.ObservableField<CharSequence> viewModelCardTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles id 2, the sport list. A list notification with field id 0 sets bit 4, which recounts
     * the list and rebinds it.
     */
    private boolean onChangeViewModelSports(android.databinding.ObservableList<SportData> viewModelSports, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles id 1, the daily data drawn by the histogram.
     */
    private boolean onChangeViewModelData(android.databinding.ObservableField<HealthData> observableHealthData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles id 3, which executeBindings() registers for getDistanceText(); bit 8 rewrites the
     * card's bottom value.
     */
    private boolean onChangeViewModelCardSubtitle(android.databinding.ObservableField<CharSequence> viewModelCardSubtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles id 4, the data id; bit 16 passes it to the histogram again.
     */
    private boolean onChangeViewModelDataId(android.databinding.ObservableField<Long> viewModelDataId, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 16;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 32 makes executeBindings() reread all five values; with a null view model the texts stay null, the
     * sport count is 0 and null reaches the list binder.
     */
    public void setViewModel(HealthContentViewModel ViewModel) {
        // Set before the bit, so the scheduled pass sees the new model.
        this.viewModel = ViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 32;
        }
        // Notifies this binding's property listeners, then schedules a pass.
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while its own bits are set or the card still has pending work.
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.cardLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0:
            return onChangeViewModelCardTitle((android.databinding.ObservableField<CharSequence>) object, fieldId);
        case 1:
            return onChangeViewModelData((android.databinding.ObservableField<HealthData>) object, fieldId);
        case 2:
            return onChangeViewModelSports((android.databinding.ObservableList<SportData>) object, fieldId);
        case 3:
            return onChangeViewModelCardSubtitle((android.databinding.ObservableField<CharSequence>) object, fieldId);
        case 4:
            return onChangeViewModelDataId((android.databinding.ObservableField<Long>) object, fieldId);
        // Unknown ids return false, so no pass is requested.
        default:
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock; changes during the pass set new bits for the next
        // pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String sportTimesResourcesGetStringStateHealthSportTimesSportSportListSize = null;
        CharSequence viewModelDistanceTextGet = null;
        CharSequence viewModelCalorieTextGet = null;
        HealthData viewModelDailyDataGet = null;
        int sportsSize = 0;
        // Stays 0 when the data id is not reread, but then the histogram is not written either,
        // because the read and the write share mask 112.
        long viewModelDataIdGet = 0;
        // Read once, so the whole pass uses one model.
        HealthContentViewModel viewModel2 = this.viewModel;
        android.databinding.ObservableList<SportData> viewModelSports = null;
        android.databinding.ObservableField<CharSequence> viewModelDistanceText = null;
        android.databinding.ObservableField<CharSequence> viewModelCalorieText = null;
        android.databinding.ObservableField<HealthData> viewModelDailyData = null;
        android.databinding.ObservableField<Long> viewModelDataId = null;
        // 127 covers all seven bits, so any pending bit leads into the reads below.
        if ((127 & dirtyFlags) != 0) {
            // Each mask is 96 plus one value bit: 97 calorie, 98 daily data, 100 list, 104
            // distance, 112 data id. Example: with only bit 4 set, 4 & 98 = 0, so the histogram
            // data is left alone while the count and list are rebound.
            if ((dirtyFlags & 97) != 0) {
                if (viewModel2 != null) {
                    viewModelCalorieText = viewModel2.getCalorieText();
                }
                // Moves the id-0 listener to the current observable, or drops it when that is
                // null.
                updateRegistration(0, viewModelCalorieText);
                if (viewModelCalorieText != null) {
                    viewModelCalorieTextGet = viewModelCalorieText.get();
                }
            }
            if ((dirtyFlags & 98) != 0) {
                if (viewModel2 != null) {
                    viewModelDailyData = viewModel2.getDailyData();
                }
                updateRegistration(1, viewModelDailyData);
                if (viewModelDailyData != null) {
                    viewModelDailyDataGet = viewModelDailyData.get();
                }
            }
            if ((dirtyFlags & 100) != 0) {
                if (viewModel2 != null) {
                    viewModelSports = viewModel2.getSportDataList();
                }
                updateRegistration(2, viewModelSports);
                if (viewModelSports != null) {
                    sportsSize = viewModelSports.size();
                }
                // Formats the count through a string resource; a null model or list gives 0, and
                // three sports pass the argument 3.
                sportTimesResourcesGetStringStateHealthSportTimesSportSportListSize = this.sportTimes.getResources().getString(R.string.state_health_sport_times, Integer.valueOf(sportsSize));
            }
            if ((dirtyFlags & 104) != 0) {
                if (viewModel2 != null) {
                    viewModelDistanceText = viewModel2.getDistanceText();
                }
                updateRegistration(3, viewModelDistanceText);
                if (viewModelDistanceText != null) {
                    viewModelDistanceTextGet = viewModelDistanceText.get();
                }
            }
            if ((dirtyFlags & 112) != 0) {
                if (viewModel2 != null) {
                    viewModelDataId = viewModel2.getDataId();
                }
                updateRegistration(4, viewModelDataId);
                // safeUnbox turns a missing observable or a null Long into 0.
                viewModelDataIdGet = ViewDataBinding.safeUnbox(viewModelDataId != null ? viewModelDataId.get() : null);
            }
        }
        if ((dirtyFlags & 100) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.sportTimes, sportTimesResourcesGetStringStateHealthSportTimesSportSportListSize);
            // The list itself, possibly null, goes to the list binder under the same mask as the
            // count text.
            SportListBindings.bindSportList(this.recyclerView, viewModelSports);
        }
        if ((dirtyFlags & 112) != 0) {
            // The data id reaches the histogram before its data in the same pass.
            this.histogram.setDataId(viewModelDataIdGet);
        }
        if ((dirtyFlags & 98) != 0) {
            // Null is passed when the model, the observable or its value is null.
            this.histogram.setData(viewModelDailyDataGet);
        }
        if ((64 & dirtyFlags) != 0) {
            // Fixed labels, written only on the full rebind.
            this.cardLayout.setTopLabel(getRoot().getResources().getString(R.string.sport_calorie_consumption));
            this.cardLayout.setBottomLabel(getRoot().getResources().getString(R.string.sport_distance));
        }
        if ((dirtyFlags & 97) != 0) {
            // Each card value is written under the same mask as its read, so null reaches the card
            // when the model has no text.
            this.cardLayout.setTopValue(viewModelCalorieTextGet);
        }
        if ((dirtyFlags & 104) != 0) {
            this.cardLayout.setBottomValue(viewModelDistanceTextGet);
        }
        // Runs the card's pending bindings now, after its labels and values were set.
        executeBindingsOn(this.cardLayout);
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigning 64 instead of OR-ing is enough, because 64 is in every mask.
            this.mDirtyFlags = 64;
        }
        // The card is invalidated too, so its own pass redoes everything.
        this.cardLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only viewModel is accepted; other ids return false, and a value of the wrong type fails
        // the cast.
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((HealthContentViewModel) variable);
            return true;
        }
        return false;
    }
}
