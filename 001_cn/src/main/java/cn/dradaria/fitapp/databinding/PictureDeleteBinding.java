/*
 * Drives a delete button and a select-all checkbox from three private values: a selected count, an
 * all-selected flag and a total. The fields mark what has changed in a dirty-bit word.
 * executeBindings takes that word under a lock and clears it. It then works out the button's text,
 * text colour and enabled state, and writes only to the widgets whose inputs are flagged. Bit 0x20
 * is a full rebind, and it is part of every mask that executeBindings tests.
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

public class PictureDeleteBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views that carry no binding expression to their slots in the array that
     * mapBindings fills, so gvPhoto lands in slot 3 and llExport in slot 4.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.gv_photo, 3);
        sViewsWithIds.put(R.id.ll_export, 4);
    }
    // views
    public final Button btnDelete;
    public final CheckBox cbSelectAll;
    public final StickyGridHeadersGridView gvPhoto;
    public final LinearLayout llExport;
    private final RelativeLayout rlRoot;
    // variables
    private int mCount;
    private boolean mAllSelected;
    private int mTotal;
    // runtime
    private long mDirtyFlags = -1L;

    /**
     * mapBindings fills five slots: 0 to 2 come from tagged views and 3 to 4 from sViewsWithIds.
     * The tags are cleared after lookup, and invalidateAll schedules the first full bind.
     */
    public PictureDeleteBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.btnDelete = (Button) bindings[1];
        this.btnDelete.setTag(null);
        this.cbSelectAll = (CheckBox) bindings[2];
        this.cbSelectAll.setTag(null);
        this.gvPhoto = (StickyGridHeadersGridView) bindings[3];
        this.llExport = (LinearLayout) bindings[4];
        this.rlRoot = (RelativeLayout) bindings[0];
        this.rlRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x20 alone already matches every mask in
                // executeBindings and forces every widget to be rewritten.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads under the same lock that executeBindings uses to take and clear the flags, so
            // it never sees a half-updated word.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers zero observable fields, so there is no field change to react
        // to here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Swaps the flags out to zero in one locked step. A change flagged while this method runs
        // stays set for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int count = mCount;
        boolean allSelected = mAllSelected;
        int total = mTotal;
        int btnDeleteTextColor;
        boolean countIsZero;

        // bits above 0x20 record which branch of each conditional expression is in use
        if ((dirtyFlags & 0x21L) != 0) {
            // 0x21 covers count changes and full rebinds. Example: count 0 picks color_white_30
            // for the text, and count 3 picks text_color.
            countIsZero = count == 0;
            if ((dirtyFlags & 0x21L) != 0) {
                if (countIsZero) {
                        dirtyFlags |= 0x80L;
                } else {
                        dirtyFlags |= 0x40L;
                }
            }
            if ((dirtyFlags & 0x400L) != 0) {
                if (countIsZero) {
                        dirtyFlags |= 0x200L;
                } else {
                        dirtyFlags |= 0x100L;
                }
            }
            btnDeleteTextColor = countIsZero ? getColorFromResource(btnDelete, R.color.color_white_30) : getColorFromResource(btnDelete, R.color.text_color);
        } else {
            btnDeleteTextColor = 0;
            countIsZero = false;
        }

        boolean enabled;
        // 0x2b covers allSelected changes. The branch bit 0x800 means all selected and 0x400 means
        // not, and the text choice below depends on it.
        if ((dirtyFlags & 0x2bL) != 0) {
            if ((dirtyFlags & 0x2bL) != 0) {
                if (allSelected) {
                        dirtyFlags |= 0x800L;
                } else {
                        dirtyFlags |= 0x400L;
                }
            }
            if ((dirtyFlags & 0x22L) != 0) {
                // The button and the checkbox are both disabled while everything is selected:
                // allSelected true gives enabled false.
                enabled = !allSelected;
            } else {
                enabled = false;
            }
        } else {
            enabled = false;
        }

        // Computes countIsZero when only allSelected changed, because the not-all-selected branch
        // (0x400) needs the count to choose its text even though 0x21 is clear.
        if ((dirtyFlags & 0xc00L) != 0 && (dirtyFlags & 0x400L) != 0) {
            countIsZero = count == 0;
            if ((dirtyFlags & 0x21L) != 0) {
                if (countIsZero) {
                        dirtyFlags |= 0x80L;
                } else {
                        dirtyFlags |= 0x40L;
                }
            }
            if ((dirtyFlags & 0x400L) != 0) {
                if (countIsZero) {
                        dirtyFlags |= 0x200L;
                } else {
                        dirtyFlags |= 0x100L;
                }
            }
        }

        // Formatted with total first and count second. It is only used when all items are
        // selected.
        String deletingText = (dirtyFlags & 0x800L) != 0
                ? btnDelete.getResources().getString(R.string.deleting_picture, total, count) : null;
        String deleteText = (dirtyFlags & 0x100L) != 0
                ? btnDelete.getResources().getString(R.string.delete_picture_with_count, count) : null;
        if ((dirtyFlags & 0x400L) != 0) {
            if (countIsZero) {
                deleteText = btnDelete.getResources().getString(R.string.deletet_picture);
            }
        } else {
            deleteText = null;
        }
        // Text priority: all selected gives deleting_picture; otherwise count 0 gives
        // deletet_picture; otherwise delete_picture_with_count. Example: count 3, total 10, not
        // all selected gives delete_picture_with_count formatted with 3.
        long textFlags = dirtyFlags & 0x2bL;
        if (textFlags != 0) {
            if (allSelected) {
                deleteText = deletingText;
            }
        } else {
            deleteText = null;
        }

        // Each setter below runs only when its own mask is flagged, so an unchanged widget is not
        // touched.
        if ((dirtyFlags & 0x21L) != 0) {
            this.btnDelete.setTextColor(btnDeleteTextColor);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            this.btnDelete.setEnabled(enabled);
            this.cbSelectAll.setEnabled(enabled);
        }
        if (textFlags != 0) {
            TextViewBindingAdapter.setText(this.btnDelete, deleteText);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, so this binding accepts no variable through the generic
        // path.
        return false;
    }
}
