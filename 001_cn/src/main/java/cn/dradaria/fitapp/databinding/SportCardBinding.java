/*
 * Binds the step card: target, steps, progress and a view model come in through setters or
 * setVariable. Each setter marks its own bit in mDirtyFlags and requests a rebind. executeBindings
 * then writes the target text, the step text, the progress bar and the model of the included title
 * row. That row has its own StatusCardTitleBinding in observable slot 0, and invalidateAll,
 * hasPendingBindings and executeBindings all pass through to it, so both update in one pass. A
 * target or step count of zero or less shows a placeholder instead of the number.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.commonui.widget.CircleProgressBar;
import cn.dradaria.fitapp.home.status.model.HomeCardStatus;
import cn.dradaria.fitapp.home.status.model.HomeSportCardViewModel;

public class SportCardBinding extends ViewDataBinding  {

    /**
     * The root (slot 0) includes the title layout, whose binding lands in slot 4. The step label
     * view is found by id into slot 5.
     */
    private static final IncludedLayouts sIncludes = new IncludedLayouts(6);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sIncludes.setIncludes(0, new String[] {"home_status_card_title"}, new int[] {4}, new int[] {R.layout.home_status_card_title});
        sViewsWithIds.put(R.id.today_sport_step, 5);
    }
    // views
    public final TextView targetText;
    public final TextView stepsText;
    private final LinearLayout rootLayout;
    public final CircleProgressBar progressBar;
    public final StatusCardTitleBinding titleBinding;
    public final TextView todaySportStep;
    // variables
    private HomeCardStatus cardModel;
    private HomeSportCardViewModel viewModel;
    private int target;
    private int steps;
    private int progress;

    /**
     * One observable slot is reserved for the included binding. setContainedBinding links the
     * child to this binding, so a rebind the child requests is routed here.
     */
    public SportCardBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.targetText = (TextView) bindings[3];
        this.targetText.setTag(null);
        this.stepsText = (TextView) bindings[2];
        this.stepsText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressBar = (CircleProgressBar) bindings[1];
        this.progressBar.setTag(null);
        this.titleBinding = (StatusCardTitleBinding) bindings[4];
        setContainedBinding(this.titleBinding);
        this.todaySportStep = (TextView) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    public static SportCardBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/home_status_card_sport_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SportCardBinding(bindingComponent, view);
    }

    public static SportCardBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    // Bits marking which bound values changed since the last executeBindings.
    private long mDirtyFlags = -1;

    /**
     * Bit 0x40 is part of every mask in executeBindings (0x42, 0x44, 0x48 and 0x50), so all views
     * are rewritten; the child is invalidated as well.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x40;
        }
        titleBinding.invalidateAll();
        requestRebind();
    }

    /**
     * Pending work in the title binding counts too, because it is only run from this binding's
     * executeBindings.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (titleBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTitleBinding((StatusCardTitleBinding) object, fieldId);
        }
        return false;
    }

    /**
     * Only field id 0, a whole-object change, marks bit 0x1. No mask in executeBindings tests 0x1,
     * yet the pass it triggers still reaches the child through executeBindingsOn.
     */
    private boolean onChangeTitleBinding(StatusCardTitleBinding TitleBinding, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    /**
     * Only stores the value: no bit is set, and executeBindings takes the title model from
     * viewModel.card instead.
     */
    public void setCardModel(HomeCardStatus cardModel) {
        this.cardModel = cardModel;
    }

    /**
     * Bit 0x4 makes the next pass read viewModel.card again and hand it to the title binding.
     */
    public void setViewModel(HomeSportCardViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }

    /**
     * Bits: target 0x2, steps 0x8, progress 0x10. Each setter stores the value, marks its bit and
     * then requests the rebind.
     */
    public void setTarget(int target) {
        this.target = target;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(43);
        super.requestRebind();
    }

    public void setSteps(int steps) {
        this.steps = steps;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    /**
     * Reads each field into a local once the bits are taken, then applies each part only if its
     * mask matches. The branch bits 0x80 and 0x100 for the target, and 0x200 and 0x400 for the
     * steps, decide whether a number string is built.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int target = this.target;
        HomeSportCardViewModel viewModel = this.viewModel;
        int steps = this.steps;
        int progress = this.progress;
        boolean hasTarget = false;
        boolean hasSteps = false;
        HomeCardStatus viewModelCard = null;
        String targetJavaLangString = null;
        String stepsJavaLangString = null;
        String targetJavaLangStringViewModelTar = null;
        String stepsJavaLangStringViewModelStep = null;
        // A target of 8000 passes "8000" as the argument of home_frag_status_sport_target. A
        // target of 0 or less passes the placeholder string into the same format.
        if ((dirtyFlags & 0x42L) != 0) {
            hasTarget = target > 0;
            if (hasTarget) {
                dirtyFlags |= 0x100L;
            } else {
                dirtyFlags |= 0x80L;
            }
        }
        // A null view model leaves viewModelCard null, and that null is what the title binding
        // receives as its model.
        if ((dirtyFlags & 0x44L) != 0) {
            if (viewModel != null) {
                viewModelCard = viewModel.card;
            }
        }
        // Steps of 0 or less show only the placeholder. Steps of 4200 show "4200" with no further
        // formatting.
        if ((dirtyFlags & 0x48L) != 0) {
            hasSteps = steps > 0;
            if (hasSteps) {
                dirtyFlags |= 0x400L;
            } else {
                dirtyFlags |= 0x200L;
            }
        }
        if ((dirtyFlags & 0x400L) != 0) {
            stepsJavaLangString = String.valueOf(steps);
        }
        if ((dirtyFlags & 0x100L) != 0) {
            targetJavaLangString = String.valueOf(target);
        }
        if ((dirtyFlags & 0x42L) != 0) {
            String targetValue = hasTarget ? targetJavaLangString : this.targetText.getResources().getString(R.string.invalid_data_place_holder);
            targetJavaLangStringViewModelTar = this.targetText.getResources().getString(R.string.home_frag_status_sport_target, targetValue);
        }
        if ((dirtyFlags & 0x48L) != 0) {
            stepsJavaLangStringViewModelStep = hasSteps ? stepsJavaLangString : this.stepsText.getResources().getString(R.string.invalid_data_place_holder);
        }
        if ((dirtyFlags & 0x42L) != 0) {
            TextViewBindingAdapter.setText(this.targetText, targetJavaLangStringViewModelTar);
        }
        if ((dirtyFlags & 0x48L) != 0) {
            TextViewBindingAdapter.setText(this.stepsText, stepsJavaLangStringViewModelStep);
        }
        // Progress goes to the bar unchanged, with no range check at this point.
        if ((dirtyFlags & 0x50L) != 0) {
            this.progressBar.setProgress(progress);
        }
        if ((dirtyFlags & 0x44L) != 0) {
            this.titleBinding.setModel(viewModelCard);
        }
        // Runs the title binding's pending work after its model has been set, so the header and
        // this card change in the same pass.
        executeBindingsOn(this.titleBinding);
    }

    /**
     * Returns the last value given to setTarget, whether or not it has been drawn yet.
     */
    public int getTarget() {
        return target;
    }

    /**
     * Returns the last value given to setSteps, whether or not it has been drawn yet.
     */
    public int getSteps() {
        return steps;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (cn.dradaria.fitapp.BR.viewModel == variableId) {
            setViewModel((HomeSportCardViewModel) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.target == variableId) {
            setTarget((Integer) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.steps == variableId) {
            setSteps((Integer) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.progress == variableId) {
            setProgress((Integer) variable);
            return true;
        }
        return false;
    }
}
