/*
 * Turns three values, a count, a done number and an exporting flag, into the export button's text,
 * text colour and enabled state and the check box's enabled state on the photo export screen.
 * Changes are kept as bits in mDirtyFlags under the binding's lock. The constructor maps the views
 * and calls invalidateAll, which sets the full-refresh bit 0x10 and schedules a rebind.
 * executeBindings then takes and clears the bits, derives branch bits from the values, and updates
 * only the views whose masks are hit.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.stickygridheaders.StickyGridHeadersGridView;

public class ExportPhotoBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the photo grid and the export row by id to slots 3 and 4; these two keep their tags,
     * while the constructor clears the tags of the button, the check box and the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.gv_photo, 3);
        sViewsWithIds.put(R.id.ll_export, 4);
    }

    // views
    public final Button exportButton;
    public final CheckBox checkBox;
    public final StickyGridHeadersGridView photoGrid;
    public final LinearLayout exportLayout;
    private final RelativeLayout rootLayout;

    // Bit flags of the bound values that changed since the last executeBindings()
    private long mDirtyFlags = -1L;

    public ExportPhotoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.exportButton = (Button) bindings[1];
        this.exportButton.setTag(null);
        this.checkBox = (CheckBox) bindings[2];
        this.checkBox.setTag(null);
        this.photoGrid = (StickyGridHeadersGridView) bindings[3];
        this.exportLayout = (LinearLayout) bindings[4];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the initial all-ones mask with 0x10 so the first pass computes every view from
        // the current values.
        invalidateAll();
    }

    // fields
    private int mCount;
    private int mDone;
    private boolean mExporting;

    public void invalidateAll() {
        synchronized (this) {
            // Assignment, not OR: any pending bits give way to 0x10, which each of the four
            // view-update masks in executeBindings (0x11, 0x19, 0x1b, 0x18) contains.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The bits are read and cleared under one lock, so a change recorded while the views
            // are being updated lands in a fresh mask and causes another pass instead of being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        int count = this.mCount;
        int done = this.mDone;
        boolean exporting = this.mExporting;
        boolean countIsZero;
        int textColorButtonExport;
        // Colour branch: a zero count gives the dimmed color_white_30, and any other count gives
        // text_color.
        if ((dirtyFlags & 0x11L) != 0L) {
            countIsZero = count == 0;
            if ((dirtyFlags & 0x200L) != 0L) {
                if (countIsZero) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
            if ((dirtyFlags & 0x11L) != 0L) {
                if (countIsZero) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
            textColorButtonExport = getColorFromResource(exportButton,
                    countIsZero ? R.color.color_white_30 : R.color.text_color);
        } else {
            countIsZero = false;
            textColorButtonExport = 0;
        }

        boolean enabled1;
        // 0x400 marks exporting and 0x200 not exporting; 0x100 and 0x80 mirror enabled1 being true
        // or false. Later steps test these bits instead of re-reading the flags.
        if ((dirtyFlags & 0x1bL) != 0L) {
            if ((dirtyFlags & 0x1bL) != 0L) {
                if (exporting) {
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
            if ((dirtyFlags & 0x19L) != 0L) {
                enabled1 = !exporting;
                if ((dirtyFlags & 0x19L) != 0L) {
                    if (enabled1) {
                        dirtyFlags |= 0x100L;
                    } else {
                        dirtyFlags |= 0x80L;
                    }
                }
            } else {
                enabled1 = false;
            }
        } else {
            enabled1 = false;
        }

        boolean exportingWithCount;
        if ((dirtyFlags & 0x680L) != 0L) {
            // 0x80 is set only while exporting, so this is true only for an export with a nonzero
            // count.
            exportingWithCount = (dirtyFlags & 0x80L) != 0L && count != 0;
            if ((dirtyFlags & 0x200L) != 0L) {
                countIsZero = count == 0;
                if (countIsZero) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
                if ((dirtyFlags & 0x11L) != 0L) {
                    dirtyFlags |= countIsZero ? 0x1000L : 0x800L;
                }
            }
        } else {
            exportingWithCount = false;
        }
        String exportingText = (dirtyFlags & 0x400L) != 0L
                ? exportButton.getResources().getString(R.string.exporting_picture, done, count)
                : null;
        // Example: exporting with count 3 leaves the button enabled through exportingWithCount;
        // exporting with count 0 disables it; not exporting enables it whatever the count.
        boolean enabled2 = (dirtyFlags & 0x19L) != 0L && (enabled1 || exportingWithCount);
        String exportText = (dirtyFlags & 0x20L) != 0L
                ? exportButton.getResources().getString(R.string.export_picture_with_count, count)
                : null;
        // With count 0, the plain export_picture text replaces the counted one; when 0x200 is
        // clear the export is running and exportText is not used.
        if ((dirtyFlags & 0x200L) != 0L) {
            if (countIsZero) {
                exportText = exportButton.getResources().getString(R.string.export_picture);
            }
        } else {
            exportText = null;
        }
        String textButtonExport;
        if ((dirtyFlags & 0x1bL) != 0L) {
            // Example: not exporting with count 4 gives export_picture_with_count formatted with
            // 4; exporting with done 1 and count 4 gives exporting_picture formatted with 1 and 4.
            textButtonExport = exporting ? exportingText : exportText;
        } else {
            textButtonExport = null;
        }

        if ((dirtyFlags & 0x11L) != 0L) {
            this.exportButton.setTextColor(textColorButtonExport);
        }
        if ((dirtyFlags & 0x19L) != 0L) {
            this.exportButton.setEnabled(enabled2);
        }
        if ((dirtyFlags & 0x1bL) != 0L) {
            TextViewBindingAdapter.setText(this.exportButton, textButtonExport);
        }
        // The check box follows enabled1 alone, so it stays disabled for the whole export; 0x18
        // lies inside 0x19, so enabled1 has been computed whenever this runs.
        if ((dirtyFlags & 0x18L) != 0L) {
            this.checkBox.setEnabled(enabled1);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
