/*
 * Binds the weekly heart-rate layout to a HeartRateWeekContentViewModel. The layout is a
 * LinearLayout with a HeartRateWeekView chart and two included DetailCardBinding cards. Five
 * observable fields are watched: the week data, plus max, min and average rate texts and a
 * date-range text. Each change reaches onFieldChange, which ORs one bit into mDirtyFlags.
 * executeBindings clears the bits atomically, re-reads only the affected fields, updates the
 * matching card value or the chart, and finally runs the cards' pending bindings. A new view model
 * (0x80) or a full rebind (0x100) forces every field to be re-read.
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
import cn.dradaria.fitapp.home.data.HeartRateWeekData;
import cn.dradaria.fitapp.home.detail.heartrate.HeartRateWeekContentViewModel;
import cn.dradaria.fitapp.home.detail.widget.HeartRateWeekView;

public class HeartRateWeekContentBinding extends ViewDataBinding {
    /**
     * Describes two card includes inside view slot 0, mapped to slots 2 and 3.
     */
    private static final IncludedLayouts includedLayouts;
    private static final SparseIntArray viewIdMap;
    public final DetailCardBinding cardBottom;
    public final DetailCardBinding cardTop;
    public final HeartRateWeekView heartRateWeekView;
    /**
     * Guarded by synchronized(this): 0x1 week data, 0x2 top card, 0x4 min text, 0x8 max text, 0x10
     * bottom card, 0x20 average text, 0x40 date-range text, 0x80 view model replaced, 0x100 full
     * rebind.
     */
    private long mDirtyFlags;
    private final LinearLayout rootLayout;
    /**
     * May be null, in which case both cards' values and the chart data are bound as null.
     */
    private HeartRateWeekContentViewModel viewModel;

    static {
        includedLayouts = new IncludedLayouts(4);
        includedLayouts.setIncludes(0, new String[] {"status_detail_layout_card",
                "status_detail_layout_card"}, new int[] {2, 3}, new int[] {R.layout.status_detail_layout_card, R.layout.status_detail_layout_card});
        viewIdMap = null;
    }

    public HeartRateWeekContentBinding(DataBindingComponent bindingComponent, View root) {
        // 7 matches local field ids 0 to 6 handled by onFieldChange.
        super(bindingComponent, root, 7);
        mDirtyFlags = -1;
        // Slots: 0 root LinearLayout, 1 week chart, 2 and 3 the included cards.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, includedLayouts, viewIdMap);
        cardTop = (DetailCardBinding)bindings[2];
        setContainedBinding(cardTop);
        cardBottom = (DetailCardBinding)bindings[3];
        setContainedBinding(cardBottom);
        heartRateWeekView = (HeartRateWeekView)bindings[1];
        // Tag cleared once mapBindings has located the view.
        heartRateWeekView.setTag(null);
        rootLayout = (LinearLayout)bindings[0];
        rootLayout.setTag(null);
        setRootTag(root);
        // Overwrites the -1 with the full-rebind bit alone and schedules the first pass.
        invalidateAll();
    }

    /**
     * Local id 2, the min-rate text field: fieldId 0 marks bit 0x4, and any other id returns
     * false.
     */
    private boolean onChangeBottomFirstText(ObservableField<CharSequence> field, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeCardBottom(DetailCardBinding CardBottom, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 16;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeCardBottomText(ObservableField<CharSequence> field, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 32;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeCardTop(DetailCardBinding CardTop, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeCardTopSecond(ObservableField<CharSequence> topSecond, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 64;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeCardTopText(ObservableField<CharSequence> field, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    /**
     * Local id 0: a new HeartRateWeekData sets 0x1, which makes the next pass re-read the field
     * and call the chart's setData.
     */
    private boolean onChangeData(ObservableField<HeartRateWeekData> data, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copying and zeroing under one lock means a field change during the pass sets a new bit
        // for a later pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CharSequence cardTopTopValue = null;
        CharSequence cardTopBottomValue = null;
        CharSequence cardBottomTopValue = null;
        ObservableField<HeartRateWeekData> data = null;
        ObservableField<CharSequence> text = null;
        CharSequence cardBottomBottomValue = null;
        // Captured once so every branch uses the same view model for the whole pass.
        HeartRateWeekContentViewModel viewModel = this.viewModel;
        HeartRateWeekData dataData = null;
        // 0x1ED is the union of read-triggering bits (0x1, 0x4, 0x8, 0x20, 0x40, 0x80, 0x100);
        // card-only bits 0x2 and 0x10 do not enter this block.
        if ((0x1EDL & dirtyFlags) != 0) {
            if ((dirtyFlags & 0x181) != 0) {
                if (viewModel != null) {
                    data = viewModel.getWeekData();
                }
                // Re-targets slot 0 to the current field, or to null with no view model, so
                // changes only from that field reach onFieldChange.
                updateRegistration(0, data);
                if (data != null) {
                    dataData = data.get();
                }
            }
            // Example: a new min-rate text gives dirtyFlags 0x4. Only 0x184 matches, so min is
            // read and placed in cardBottom's top value, while max, average, date range and chart
            // data are left alone.
            if ((dirtyFlags & 0x184) != 0) {
                if (viewModel != null) {
                    // text is shared; each branch reassigns it when a view model exists, and
                    // without one it stays null in every branch.
                    text = viewModel.getMinRateText();
                }
                updateRegistration(2, text);
                if (text != null) {
                    cardBottomTopValue = text.get();
                }
            }
            if ((dirtyFlags & 0x188) != 0) {
                if (viewModel != null) {
                    text = viewModel.getMaxRateText();
                }
                updateRegistration(3, text);
                if (text != null) {
                    cardTopTopValue = text.get();
                }
            }
            if ((dirtyFlags & 0x1A0) != 0) {
                if (viewModel != null) {
                    text = viewModel.getAvgRateText();
                }
                updateRegistration(5, text);
                if (text != null) {
                    cardBottomBottomValue = text.get();
                }
            }
            // The date-range text feeds cardTop's bottom value.
            if ((dirtyFlags & 0x1C0) != 0) {
                if (viewModel != null) {
                    text = viewModel.getDateRangeText();
                }
                updateRegistration(6, text);
                if (text != null) {
                    cardTopBottomValue = text.get();
                }
            }
        }
        // Card labels are constant and only set on a full rebind.
        if ((dirtyFlags & 0x100) != 0) {
            // Labels are looked up through the root view's resources.
            cardTop.setTopLabel(getRoot().getResources().getString(R.string.heart_rate_avg));
            cardTop.setBottomLabel(getRoot().getResources().getString(R.string.heart_rate_resting));
            cardBottom.setTopLabel(getRoot().getResources().getString(R.string.heart_rate_max));
            cardBottom.setBottomLabel(getRoot().getResources().getString(R.string.heart_rate_min));
        }
        // Setters share their read's mask, so only slots touched this pass are updated, and a
        // matched slot with no source is cleared to null.
        if ((dirtyFlags & 0x188) != 0) {
            cardTop.setTopValue(cardTopTopValue);
        }
        if ((dirtyFlags & 0x1C0) != 0) {
            cardTop.setBottomValue(cardTopBottomValue);
        }
        if ((dirtyFlags & 0x184) != 0) {
            cardBottom.setTopValue(cardBottomTopValue);
        }
        if ((dirtyFlags & 0x1A0) != 0) {
            cardBottom.setBottomValue(cardBottomBottomValue);
        }
        // The chart's data only changes when the week field or the whole view model changed.
        if ((dirtyFlags & 0x181) != 0) {
            heartRateWeekView.setData(dataData);
        }
        // Runs the cards' pending work now so the values set above take effect in this pass.
        executeBindingsOn(cardTop);
        executeBindingsOn(cardBottom);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (cardTop.hasPendingBindings()) {
            return true;
        }
        return cardBottom.hasPendingBindings();
    }

    /**
     * Assigns 0x100 because it is part of every read mask, then invalidates both cards and
     * requests a pass.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x100;
        }
        cardTop.invalidateAll();
        cardBottom.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeData((ObservableField<HeartRateWeekData>)object, fieldId);
            case 1:
                return onChangeCardTop((DetailCardBinding)object, fieldId);
            case 2:
                return onChangeBottomFirstText((ObservableField<CharSequence>)object, fieldId);
            case 3:
                return onChangeCardTopText((ObservableField<CharSequence>)object, fieldId);
            case 4:
                return onChangeCardBottom((DetailCardBinding)object, fieldId);
            case 5:
                return onChangeCardBottomText((ObservableField<CharSequence>)object, fieldId);
            case 6:
                return onChangeCardTopSecond((ObservableField<CharSequence>)object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Sets 0x80, present in all read masks, so the next pass re-fetches and re-registers all five
     * fields from the new view model.
     */
    public void setViewModel(HeartRateWeekContentViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 128;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    public static HeartRateWeekContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static HeartRateWeekContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (HeartRateWeekContentBinding)DataBindingUtil.inflate(inflater, R.layout.status_detail_fragment_heart_rate_week_content, root, attachToRoot, bindingComponent);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((HeartRateWeekContentViewModel) variable);
            return true;
        }
        return false;
    }
}
