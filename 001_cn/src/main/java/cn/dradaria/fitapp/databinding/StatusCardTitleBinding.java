/*
 * Binds the header row of a status card to a HomeCardStatus model whose parts are observables.
 * setModel marks bit 0x80 and asks for a rebind. executeBindings then reads each observable of the
 * model, registers a listener on it in its own slot from 0 to 6, and writes the three text views.
 * When a registered observable changes later, onFieldChange sends its slot to a handler that sets
 * one dirty bit, so the next pass redoes only the views that depend on it. A containing binding
 * such as SportCardBinding sets the model and runs this binding through executeBindingsOn.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.home.status.model.HomeCardStatus;

public class StatusCardTitleBinding extends ViewDataBinding  {

    /**
     * With no includes and no id lookups, all four views are found by their layout tags.
     */
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    public final TextView subtitleText;
    public final TextView titleText;
    private final RelativeLayout rootLayout;
    public final TextView valueText;
    // variables
    private HomeCardStatus model;

    /**
     * Seven observable slots, one for each observable the model exposes. View slots: 0 root, 1
     * valueText, 2 titleText, 3 subtitleText.
     */
    public StatusCardTitleBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 7);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.subtitleText = (TextView) bindings[3];
        this.subtitleText.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.valueText = (TextView) bindings[1];
        this.valueText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    // Bits marking which bound values changed since the last executeBindings.
    private long mDirtyFlags = -1;

    /**
     * Bit 0x100 is in every mask of executeBindings, so each view is rewritten from the current
     * model.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x100;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Slot numbers match the updateRegistration calls in executeBindings: 0 error flag, 1 icon, 2
     * value color, 3 error text, 4 subtitle flag, 5 title, 6 subtitle. The casts are unchecked and
     * rely on each slot holding the type registered for it there.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModelFlag((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeModelIcon((ObservableField<Drawable>) object, fieldId);
            case 2 :
                return onChangeModelValueColor((ObservableInt) object, fieldId);
            case 3 :
                return onChangeModelTitle((ObservableField<String>) object, fieldId);
            case 4 :
                return onChangeModelVisible((ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeModelValue((ObservableField<String>) object, fieldId);
            case 6 :
                return onChangeModelSubtitle((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    /**
     * Each handler reacts only to field id 0, the id that an observable's set() reports for a
     * whole-value change. It marks one bit, 0x1 to 0x40 in slot order; other ids return false and
     * cause no rebind.
     */
    private boolean onChangeModelFlag(ObservableBoolean Model, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeModelIcon(ObservableField<Drawable> Model, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeModelValueColor(ObservableInt Model, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeModelTitle(ObservableField<String> Model, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeModelVisible(ObservableBoolean Model, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeModelValue(ObservableField<String> Model, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeModelSubtitle(ObservableField<String> Model, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
        }
        return false;
    }

    /**
     * Bit 0x80 is in every mask, so a new model, or null, makes every observable be read and
     * registered again.
     */
    public void setModel(HomeCardStatus model) {
        this.model = model;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    /**
     * Masks: 0x189 error flag and text, 0x181 title visibility, 0x182 icon, 0x184 color, 0x1d0
     * subtitle flag and text, 0x190 subtitle visibility, 0x1a0 value. Each mask also holds 0x80
     * and 0x100, so a new model or a full rebind reaches every view.
     */
    @Override
    protected void executeBindings() {
        // Takes and clears the bits under the lock; a change that arrives during the pass sets a
        // bit for the next one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        HomeCardStatus model = this.model;
        int subtitleVisibility = 0;
        int titleVisibility = 0;
        boolean titleVisible = false;
        boolean subtitleVisible = false;
        Drawable modelIcon = null;
        String modelValue = null;
        int modelValueColor = 0;
        if ((dirtyFlags & 0x1ffL) != 0) {
            if ((dirtyFlags & 0x189L) != 0) {
                ObservableBoolean modelTitleVisible = null;
                // A null model leaves every observable null, so both flags read false and both
                // text views end up empty and GONE, the icon is removed, and the color is 0.
                if (model != null) {
                    modelTitleVisible = model.getErrorVisible();
                }
                updateRegistration(0, modelTitleVisible);
                if (modelTitleVisible != null) {
                    titleVisible = modelTitleVisible.get();
                }
                // Bit 0x1000 asks for the error text to be read below. While the flag is false
                // that text is not read and titleText is cleared.
                if (titleVisible) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
                if ((dirtyFlags & 0x181L) != 0) {
                    if (titleVisible) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                    }
                }
                // GONE only when the flag or the model changed and the flag is false. If only the
                // error text changed (bit 0x8) with the flag true, 0x189 matches and the text is
                // rewritten, but 0x181 does not, so the visibility is left as it is.
                titleVisibility = ((dirtyFlags & 0x181L) != 0 && !titleVisible) ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 0x182L) != 0) {
                ObservableField<Drawable> modelIconField = null;
                if (model != null) {
                    modelIconField = model.getIcon();
                }
                updateRegistration(1, modelIconField);
                if (modelIconField != null) {
                    modelIcon = modelIconField.get();
                }
            }
            if ((dirtyFlags & 0x184L) != 0) {
                ObservableInt modelValueColorField = null;
                if (model != null) {
                    // The value color comes from getColor2. With no model or field it stays 0,
                    // which is a fully transparent color.
                    modelValueColorField = model.getColor2();
                }
                updateRegistration(2, modelValueColorField);
                if (modelValueColorField != null) {
                    modelValueColor = modelValueColorField.get();
                }
            }
            // Same pattern as the error flag: 0x4000 asks for the subtitle string to be read
            // below, and 0x190 limits the visibility change to flag or model changes.
            if ((dirtyFlags & 0x1d0L) != 0) {
                ObservableBoolean modelSubtitleVisible = null;
                if (model != null) {
                    modelSubtitleVisible = model.getSubtitleVisible();
                }
                updateRegistration(4, modelSubtitleVisible);
                if (modelSubtitleVisible != null) {
                    subtitleVisible = modelSubtitleVisible.get();
                }
                if ((dirtyFlags & 0x190L) != 0) {
                    if (subtitleVisible) {
                        dirtyFlags |= 0x400L;
                    } else {
                        dirtyFlags |= 0x200L;
                    }
                }
                if ((dirtyFlags & 0x1d0L) != 0) {
                    if (subtitleVisible) {
                        dirtyFlags |= 0x4000L;
                    } else {
                        dirtyFlags |= 0x2000L;
                    }
                }
                if ((dirtyFlags & 0x190L) != 0) {
                    subtitleVisibility = subtitleVisible ? View.VISIBLE : View.GONE;
                }
            }
            if ((dirtyFlags & 0x1a0L) != 0) {
                ObservableField<String> modelValueField = null;
                if (model != null) {
                    // valueText shows the model's getTitle value, registered in slot 5.
                    modelValueField = model.getTitle();
                }
                updateRegistration(5, modelValueField);
                if (modelValueField != null) {
                    modelValue = modelValueField.get();
                }
            }
        }
        String modelTitle = null;
        // The error text is registered in slot 3 and read only when the error flag is true. For
        // example, a true flag with text "Sync failed" puts that string in titleText; a false flag
        // leaves titleText empty and GONE.
        if ((dirtyFlags & 0x1000L) != 0) {
            ObservableField<String> modelTitleField = null;
            if (model != null) {
                modelTitleField = model.getErrorText();
            }
            updateRegistration(3, modelTitleField);
            if (modelTitleField != null) {
                modelTitle = modelTitleField.get();
            }
        }
        String modelSubtitle = null;
        // The subtitle string is registered in slot 6 and read only while the subtitle flag is
        // true, so a hidden subtitle is written as null.
        if ((dirtyFlags & 0x4000L) != 0) {
            ObservableField<String> modelSubtitleField = null;
            if (model != null) {
                modelSubtitleField = model.getSubtitle();
            }
            updateRegistration(6, modelSubtitleField);
            if (modelSubtitleField != null) {
                modelSubtitle = modelSubtitleField.get();
            }
        }
        // hidden texts are cleared instead of showing stale values
        String titleTextValue = ((dirtyFlags & 0x189L) != 0 && titleVisible) ? modelTitle : null;
        String subtitleTextValue = ((dirtyFlags & 0x1d0L) != 0 && subtitleVisible) ? modelSubtitle : null;
        if ((dirtyFlags & 0x1d0L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, subtitleTextValue);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            this.subtitleText.setVisibility(subtitleVisibility);
        }
        if ((dirtyFlags & 0x189L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, titleTextValue);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            this.titleText.setVisibility(titleVisibility);
        }
        // setDrawableStart puts the icon at the start edge of valueText, and a null icon removes
        // it.
        if ((dirtyFlags & 0x182L) != 0) {
            TextViewBindingAdapter.setDrawableStart(this.valueText, modelIcon);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            TextViewBindingAdapter.setText(this.valueText, modelValue);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            this.valueText.setTextColor(modelValueColor);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (cn.dradaria.fitapp.BR.model == variableId) {
            setModel((HomeCardStatus) variable);
            return true;
        }
        return false;
    }
}
