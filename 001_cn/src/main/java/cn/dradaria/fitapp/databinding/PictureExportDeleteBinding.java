/*
 * Drives a bottom bar with an export and a delete progress button, plus a photo grid and an
 * empty-state hint, from values set through the setters. Each setter stores its value, sets its
 * own dirty bit under a lock, notifies observers and requests a rebind. executeBindings takes and
 * clears the bits and records which side of each condition applies as higher branch bits. It
 * derives texts, colours, percentages, enabled states and visibilities, then writes only to the
 * widgets whose inputs changed. The input bits are 0x1 syncing, 0x2 total, 0x4 editing, 0x8
 * deleting, 0x10 exportedCount, 0x20 progress, 0x80 checked and 0x100 deleteProgress. 0x400 is a
 * full rebind.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.commonui.widget.NubiaDynamicLayout;
import cn.dradaria.fitapp.stickygridheaders.StickyGridHeadersGridView;

public class PictureExportDeleteBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Only rlButton has an id and no binding expression, so it is looked up into slot 5 of the six
     * slots that mapBindings fills.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.rl_button, 5);
    }
    // views
    public final NubiaDynamicLayout pbDelete;
    public final NubiaDynamicLayout pbExport;
    public final StickyGridHeadersGridView gvPhoto;
    private final LinearLayout llBottom;
    public final RelativeLayout rlButton;
    public final TextView tvEmptyHint;
    // variables
    private boolean mSyncing;
    private int mTotal;
    private boolean mEditing;
    private boolean mDeleting;
    private int mExportedCount;
    private int mProgress;
    private boolean mAllSelected;
    private boolean mChecked;
    private int mDeleteProgress;
    // runtime
    private long mDirtyFlags = -1L;

    public PictureExportDeleteBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slots 0 to 4 are tagged views whose tags are cleared after lookup, and slot 5 comes from
        // sViewsWithIds. invalidateAll then schedules the first complete pass.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.pbDelete = (NubiaDynamicLayout) bindings[4];
        this.pbDelete.setTag(null);
        this.pbExport = (NubiaDynamicLayout) bindings[3];
        this.pbExport.setTag(null);
        this.gvPhoto = (StickyGridHeadersGridView) bindings[2];
        this.gvPhoto.setTag(null);
        this.llBottom = (LinearLayout) bindings[0];
        this.llBottom.setTag(null);
        this.rlButton = (RelativeLayout) bindings[5];
        this.tvEmptyHint = (TextView) bindings[1];
        this.tvEmptyHint.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static PictureExportDeleteBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the layout tag that marks this layout. Any other tag, null included,
        // throws before a binding is built.
        if (!"layout/home_settings_picture_management_export_and_delete_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PictureExportDeleteBinding(bindingComponent, view);
    }

    public static PictureExportDeleteBinding bind(View view) {
        // Uses the process-wide default component, so only custom binding adapters need the
        // two-argument form.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x400 alone, because that bit is inside every mask tested in
                // executeBindings and so forces all widgets to refresh.
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers zero observable fields, so no field change reaches this
        // binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and zeroes the flags in one locked step, so a setter that runs during the pass
        // leaves its bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean syncing = mSyncing;
        int total = mTotal;
        boolean isEditing = mEditing;
        boolean isDeleting = mDeleting;
        int exportedCount = mExportedCount;
        int progress = mProgress;
        boolean checked = mChecked;
        int deleteProgress = mDeleteProgress;

        // bits above 0x400 record which branch of each conditional expression is in use
        if ((dirtyFlags & 0x4b3L) != 0) {
                // 0x200000 marks not syncing, and the export text relies on it. 0x20000000 is the
                // same fact for the export progress.
                if ((dirtyFlags & 0x493L) != 0) {
                    if (syncing) {
                            dirtyFlags |= 0x400000L;
                    } else {
                            dirtyFlags |= 0x200000L;
                    }
                }
                if ((dirtyFlags & 0x433L) != 0) {
                    if (syncing) {
                            dirtyFlags |= 0x40000000L;
                    } else {
                            dirtyFlags |= 0x20000000L;
                    }
                }
        }

        int deleteColor;
        int exportColor;
        boolean totalIsZero;
        if ((dirtyFlags & 0x502L) != 0) {
            totalIsZero = total == 0;
            // Only the branch bits whose guards are already set get filled here. Later blocks
            // repeat these checks once the deleting, syncing or checked branches have enabled more
            // of them.
            if ((dirtyFlags & 0x1000000000L) != 0) {
                if (totalIsZero) {
                        dirtyFlags |= 0x4000L;
                } else {
                        dirtyFlags |= 0x2000L;
                }
            }
            if ((dirtyFlags & 0x402L) != 0) {
                if (totalIsZero) {
                        dirtyFlags |= 0x40000L;
                        dirtyFlags |= 0x400000000L;
                } else {
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x200000000L;
                }
            }
            if ((dirtyFlags & 0x2000000L) != 0) {
                if (totalIsZero) {
                        dirtyFlags |= 0x1000000L;
                } else {
                        dirtyFlags |= 0x800000L;
                }
            }
            if ((dirtyFlags & 0x502L) != 0) {
                if (totalIsZero) {
                        dirtyFlags |= 0x10000000L;
                } else {
                        dirtyFlags |= 0x8000000L;
                }
            }
            if ((dirtyFlags & 0x20000000L) != 0) {
                if (totalIsZero) {
                        dirtyFlags |= 0x4000000000L;
                } else {
                        dirtyFlags |= 0x2000000000L;
                }
            }
            if ((dirtyFlags & 0x402L) != 0) {
                // A total of 0 dims both buttons with color_white_30. Any other total uses
                // text_color.
                deleteColor = totalIsZero ? getColorFromResource(pbDelete, R.color.color_white_30) : getColorFromResource(pbDelete, R.color.text_color);
                if (totalIsZero) {
                    exportColor = getColorFromResource(pbExport, R.color.color_white_30);
                } else {
                    exportColor = getColorFromResource(pbExport, R.color.text_color);
                }
            } else {
                deleteColor = 0;
                exportColor = 0;
            }
        } else {
            deleteColor = 0;
            exportColor = 0;
            totalIsZero = false;
        }

        int gvPhotoVisibility;
        int emptyHintVisibility;
        if ((dirtyFlags & 0x404L) != 0) {
            if ((dirtyFlags & 0x404L) != 0) {
                if (isEditing) {
                        dirtyFlags |= 0x10000L;
                        dirtyFlags |= 0x100000L;
                } else {
                        dirtyFlags |= 0x8000L;
                        dirtyFlags |= 0x80000L;
                }
            }
            // Editing hides the grid and shows the hint. Not editing does the reverse, so exactly
            // one of the two is visible.
            gvPhotoVisibility = isEditing ? View.GONE : View.VISIBLE;
            emptyHintVisibility = isEditing ? View.VISIBLE : View.GONE;
        } else {
            gvPhotoVisibility = 0;
            emptyHintVisibility = 0;
        }

        if ((dirtyFlags & 0x58aL) != 0) {
            if ((dirtyFlags & 0x50aL) != 0) {
                // 0x2000000 marks not deleting and selects the plain delete text. 0x4000000 marks
                // deleting and selects the progress text.
                if (isDeleting) {
                        dirtyFlags |= 0x4000000L;
                } else {
                        dirtyFlags |= 0x2000000L;
                }
            }
            if ((dirtyFlags & 0x488L) != 0) {
                if (isDeleting) {
                        dirtyFlags |= 0x100000000L;
                } else {
                        dirtyFlags |= 0x80000000L;
                }
            }
        }
        if ((dirtyFlags & 0x481L) != 0) {
            if ((dirtyFlags & 0x481L) != 0) {
                // 0x1000000000 ends up meaning checked and not syncing. That is the case where the
                // export text depends on the total.
                if (checked) {
                        dirtyFlags |= 0x1000L;
                } else {
                        dirtyFlags |= 0x800L;
                }
            }
            if ((dirtyFlags & 0x200000L) != 0) {
                if (checked) {
                        dirtyFlags |= 0x1000000000L;
                } else {
                        dirtyFlags |= 0x800000000L;
                }
            }
        }
        // Recomputes the total branch bits when only deleting or syncing changed. Example: with
        // only bit 0x8 set and deleting false, 0x2000000 was just set, and the delete text still
        // needs to know whether the total is 0.
        if ((dirtyFlags & 0x26000000L) != 0 && (dirtyFlags & 0x22000000L) != 0) {
            totalIsZero = total == 0;
            if ((dirtyFlags & 0x1000000000L) != 0) {
                if (totalIsZero) {
                        dirtyFlags |= 0x4000L;
                } else {
                        dirtyFlags |= 0x2000L;
                }
            }
            if ((dirtyFlags & 0x402L) != 0) {
                if (totalIsZero) {
                        dirtyFlags |= 0x40000L;
                        dirtyFlags |= 0x400000000L;
                } else {
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x200000000L;
                }
            }
            if ((dirtyFlags & 0x2000000L) != 0) {
                if (totalIsZero) {
                        dirtyFlags |= 0x1000000L;
                } else {
                        dirtyFlags |= 0x800000L;
                }
            }
            if ((dirtyFlags & 0x502L) != 0) {
                if (totalIsZero) {
                        dirtyFlags |= 0x10000000L;
                } else {
                        dirtyFlags |= 0x8000000L;
                }
            }
            if ((dirtyFlags & 0x20000000L) != 0) {
                if (totalIsZero) {
                        dirtyFlags |= 0x4000000000L;
                } else {
                        dirtyFlags |= 0x2000000000L;
                }
            }
        }
        // Recomputes the checked branch bits after the not-deleting (0x80000000) or not-syncing
        // (0x200000) branches were set above.
        if ((dirtyFlags & 0x80200000L) != 0) {
            if ((dirtyFlags & 0x481L) != 0) {
                if (checked) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
            if ((dirtyFlags & 0x200000L) != 0) {
                if (checked) {
                    dirtyFlags |= 0x1000000000L;
                } else {
                    dirtyFlags |= 0x800000000L;
                }
            }
        }

        String deletingText;
        if ((dirtyFlags & 0x4000000L) != 0) {
            // Formatted with deleteProgress first and total second, for example 3 and 12. It is
            // used only while deleting.
            deletingText = pbDelete.getResources().getString(R.string.deleting_picture, deleteProgress, total);
        } else {
            deletingText = null;
        }
        // Delete is enabled only when not deleting and not checked. Export is enabled only when
        // not checked and not syncing.
        boolean deleteEnabled = (dirtyFlags & 0x488L) != 0 && !isDeleting && !checked;
        boolean exportEnabled = (dirtyFlags & 0x481L) != 0 && !checked && !syncing;

        // A third pass over the total checks, for the case where the checked-and-not-syncing bit
        // was set only by the block just above.
        if ((dirtyFlags & 0x1000000000L) != 0) {
            totalIsZero = total == 0;
            if ((dirtyFlags & 0x1000000000L) != 0) {
                if (totalIsZero) {
                        dirtyFlags |= 0x4000L;
                } else {
                        dirtyFlags |= 0x2000L;
                }
            }
            if ((dirtyFlags & 0x402L) != 0) {
                if (totalIsZero) {
                        dirtyFlags |= 0x40000L;
                        dirtyFlags |= 0x400000000L;
                } else {
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x200000000L;
                }
            }
            if ((dirtyFlags & 0x2000000L) != 0) {
                if (totalIsZero) {
                        dirtyFlags |= 0x1000000L;
                } else {
                        dirtyFlags |= 0x800000L;
                }
            }
            if ((dirtyFlags & 0x502L) != 0) {
                if (totalIsZero) {
                        dirtyFlags |= 0x10000000L;
                } else {
                        dirtyFlags |= 0x8000000L;
                }
            }
            if ((dirtyFlags & 0x20000000L) != 0) {
                if (totalIsZero) {
                        dirtyFlags |= 0x4000000000L;
                } else {
                        dirtyFlags |= 0x2000000000L;
                }
            }
        }

        int exportedPercent;
        String exportText;
        if ((dirtyFlags & 0x2000002000L) != 0) {
            // The percentage is computed only when the total is known to be nonzero, so a total of
            // 0 yields 0 instead of a division by zero. Example: exportedCount 5, total 20 gives
            // 500 / 20 = 25.
            exportedPercent = (dirtyFlags & 0x2000000000L) != 0 ? exportedCount * 100 / total : 0;
            if ((dirtyFlags & 0x2000L) != 0) {
                exportText = pbExport.getResources().getString(R.string.exporting_picture, exportedCount, total);
            } else {
                exportText = null;
            }
        } else {
            exportedPercent = 0;
            exportText = null;
        }
        String deleteText = (dirtyFlags & 0x800000L) != 0
                ? pbDelete.getResources().getString(R.string.delete_picture_with_count, total) : null;
        // Same guard as above. Example: deleteProgress 3, total 12 gives 25.
        int deletePercent = (dirtyFlags & 0x8000000L) != 0 ? deleteProgress * 100 / total : 0;
        if ((dirtyFlags & 0x1000000000L) != 0) {
            if (totalIsZero) {
                exportText = pbExport.getResources().getString(R.string.exporting_picture_without_count);
            }
        } else {
            exportText = null;
        }
        if ((dirtyFlags & 0x2000000L) != 0) {
            if (totalIsZero) {
                deleteText = pbDelete.getResources().getString(R.string.deletet_picture);
            }
        } else {
            deleteText = null;
        }
        long deleteProgressFlags = dirtyFlags & 0x502L;
        if (deleteProgressFlags == 0 || totalIsZero) {
            deletePercent = 0;
        }
        long deleteTextFlags = dirtyFlags & 0x50aL;
        // Delete button text: while deleting, deleting_picture. Otherwise a total of 0 gives
        // deletet_picture, and any other total gives delete_picture_with_count with the total.
        String pbDeleteText = deleteTextFlags != 0 ? (!isDeleting ? deleteText : deletingText) : null;
        long exportProgressFlags = dirtyFlags & 0x433L;
        int exportProgress;
        // Export progress: while syncing, the raw progress value. Otherwise exportedPercent when
        // the total is nonzero, else 0.
        if (exportProgressFlags != 0) {
            if (syncing) {
                exportProgress = progress;
            } else if ((dirtyFlags & 0x20000000L) == 0 || totalIsZero) {
                exportProgress = 0;
            } else {
                exportProgress = exportedPercent;
            }
        } else {
            exportProgress = 0;
        }
        if ((dirtyFlags & 0x200000L) != 0) {
            if (!checked) {
                exportText = pbExport.getResources().getString(R.string.export_picture);
            }
        } else {
            exportText = null;
        }
        long exportTextFlags = dirtyFlags & 0x493L;
        String pbExportText;
        if (exportTextFlags != 0) {
            // Export text: syncing gives sync_picture_linking. Not checked gives export_picture.
            // Checked with total 0 gives exporting_picture_without_count. Checked with a total
            // gives exporting_picture with exportedCount and total.
            pbExportText = syncing ? pbExport.getResources().getString(R.string.sync_picture_linking) : exportText;
        } else {
            pbExportText = null;
        }

        // Each widget write runs only under its own mask, so unchanged properties are not set
        // again.
        if (deleteProgressFlags != 0) {
            pbDelete.setProgress(deletePercent);
        }
        if ((dirtyFlags & 0x402L) != 0) {
            pbDelete.setColor(deleteColor);
            this.pbExport.setColor(exportColor);
        }
        if ((dirtyFlags & 0x488L) != 0) {
            pbDelete.setEnabled(deleteEnabled);
        }
        if (deleteTextFlags != 0) {
            pbDelete.setText(pbDeleteText);
        }
        if (exportProgressFlags != 0) {
            this.pbExport.setProgress(exportProgress);
        }
        if ((dirtyFlags & 0x481L) != 0) {
            this.pbExport.setEnabled(exportEnabled);
        }
        if (exportTextFlags != 0) {
            this.pbExport.setText(pbExportText);
        }
        if ((dirtyFlags & 0x404L) != 0) {
            this.gvPhoto.setVisibility(gvPhotoVisibility);
            this.tvEmptyHint.setVisibility(emptyHintVisibility);
        }
    }
    public void setEditing(boolean editing) {
        // Every setter that is shown with a rebind uses the same steps: store the value, OR in its
        // bit under the lock, notify with the property's id, then request a rebind.
        this.mEditing = editing;
        synchronized(this) {
                mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    public void setTotal(int total) {
        this.mTotal = total;
        synchronized(this) {
                mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }
    public void setSyncing(boolean syncing) {
        this.mSyncing = syncing;
        synchronized(this) {
                mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }
    public void setAllSelected(boolean allSelected) {
        this.mAllSelected = allSelected;
    }
    public void setIsDeleting(boolean isDeleting) {
        this.mDeleting = isDeleting;
        synchronized(this) {
                mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }
    public void setExportedCount(int exportedCount) {
        this.mExportedCount = exportedCount;
        synchronized(this) {
                mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    public int getProgress() {
        return mProgress;
    }
    public void setProgress(int progress) {
        this.mProgress = progress;
        synchronized(this) {
                mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }
    public void setIsChecked(boolean isChecked) {
        this.mChecked = isChecked;
        synchronized(this) {
                mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    public void setDeleteProgress(int deleteProgress) {
        this.mDeleteProgress = deleteProgress;
        synchronized(this) {
                mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Matches the id against the eight variables handled here and unboxes the value. A null or
        // a wrongly typed value throws from the cast or the unboxing. Unmatched ids return false.
        if (cn.dradaria.fitapp.BR.editing == variableId) {
            setEditing((Boolean) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.total == variableId) {
            setTotal((Integer) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.syncing == variableId) {
            setSyncing((Boolean) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.isDeleting == variableId) {
            setIsDeleting((Boolean) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.exportedCount == variableId) {
            setExportedCount((Integer) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.progress == variableId) {
            setProgress((Integer) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.isChecked == variableId) {
            setIsChecked((Boolean) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.deleteProgress == variableId) {
            setDeleteProgress((Integer) variable);
            return true;
        }
        return false;
    }
}
