/*
 * Binds the footer of the add-local-music screen: a progress layout that serves as the import
 * button, and a select-all check box. Its inputs are selectAll, importing, progress, importedCount
 * and totalCount, plus the view model's observed selectedMusic map. Each setter or map change sets
 * a low bit in mDirtyFlags. executeBindings then sets higher branch bits for the boolean outcomes
 * it evaluates, and later steps test those bits to decide which texts, colors and states to
 * recompute and which views to write. The list and export views are mapped but not bound here.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableArrayMap;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.commonui.widget.NubiaDynamicLayout;
import cn.dradaria.fitapp.home.settings.music.MusicManagementAddLocalMusicViewModel;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;

public class MusicManagementAddMusicListBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // These two views are found by id, so their tags are not cleared; the others are found
        // through binding tags.
        sViewsWithIds.put(R.id.local_music_list, 3);
        sViewsWithIds.put(R.id.ll_export, 4);
    }

    /**
     * Low bits: 0x1 map changed, 0x2 selectAll, 0x4 importing, 0x8 progress, 0x10 viewModel, 0x20
     * importedCount, 0x40 totalCount, 0x80 full invalidation. Bits from 0x100 upward are set only
     * inside executeBindings to record branch results, such as 0x4000 and 0x8000 for selectAll
     * false and true.
     */
    private long mDirtyFlags = -1L;
    private boolean selectAll;
    private boolean importing;
    private int progress;
    private int importedCount;
    private int totalCount;
    private MusicManagementAddLocalMusicViewModel viewModel;

    @NonNull
    public final LinearLayout exportLayout;
    @NonNull
    public final NubiaDynamicLayout progressLayout;
    @NonNull
    public final CheckBox selectAllCheckBox;
    @NonNull
    public final RecyclerView localMusicList;
    @NonNull
    private final RelativeLayout rootLayout;

    public MusicManagementAddMusicListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 1);
        Object[] bindings = mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds);
        this.progressLayout = (NubiaDynamicLayout) bindings[1];
        this.progressLayout.setTag(null);
        this.selectAllCheckBox = (CheckBox) bindings[2];
        this.selectAllCheckBox.setTag(null);
        this.exportLayout = (LinearLayout) bindings[4];
        this.localMusicList = (RecyclerView) bindings[3];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @NonNull
    public static MusicManagementAddMusicListBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The view must carry this layout tag; any other view fails at once with an exception that
        // names the tag it had.
        if (!"layout/home_settings_music_management_add_music_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }

        return new MusicManagementAddMusicListBinding(bindingComponent, view);

    }

    @NonNull
    public static MusicManagementAddMusicListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());

    }

    /**
     * Field id 0 means the whole map changed; it sets bit 0x1, which refreshes the select-all
     * check, the empty-selection look and the counts.
     */
    private boolean onChangeViewModelMusicMap(ObservableArrayMap<Long, MusicInfo> map, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    public boolean isImporting() {
        return importing;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Sets 0x10 so that executeBindings registers the new view model's selectedMusic map.
     * setVariable has no branch for the view model, so this setter has to be called directly.
     */
    public void setViewModel(@Nullable MusicManagementAddLocalMusicViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
        synchronized (this) {
            mDirtyFlags |= (long) 0x2L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModelMusicMap((ObservableArrayMap<Long, MusicInfo>) object, fieldId);
        }
        return false;
    }

    public boolean getImporting() {
        return importing;
    }

    public void setImporting(boolean importing) {
        this.importing = importing;
        synchronized (this) {
            mDirtyFlags |= (long) 0x4L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        synchronized (this) {
            mDirtyFlags |= (long) 0x8L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long mDirtyFlags;
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        boolean selectAll = this.selectAll;
        boolean importing = this.importing;
        int progress = this.progress;
        MusicManagementAddLocalMusicViewModel viewModel = this.viewModel;
        int importedCount = this.importedCount;
        int totalCount = this.totalCount;

        // First, resolve which selectAll branch applies: 0x4000 or 0x8000 for the text path, and
        // 0x10000 or 0x20000 for the progress path.
        if ((mDirtyFlags & 0xbfL) != 0) {
            if ((mDirtyFlags & 0xb7L) != 0) {
                if (selectAll) {
                    mDirtyFlags |= 0x8000L;
                } else {
                    mDirtyFlags |= 0x4000L;
                }
            }
            if ((mDirtyFlags & 0xbfL) != 0) {
                if (selectAll) {
                    mDirtyFlags |= 0x20000L;
                } else {
                    mDirtyFlags |= 0x10000L;
                }
            }
        }

        // Then split the selectAll-false branches by importing; for example, selectAll false with
        // importing true sets 0x80000, which selects the importing text below.
        if ((mDirtyFlags & 0x97L) != 0) {
            if ((mDirtyFlags & 0x10000L) != 0) {
                if (importing) {
                    mDirtyFlags |= 0x800L;
                } else {
                    mDirtyFlags |= 0x400L;
                }
            }
            if ((mDirtyFlags & 0x4000L) != 0) {
                if (importing) {
                    mDirtyFlags |= 0x80000L;
                } else {
                    mDirtyFlags |= 0x40000L;
                }
            }
            if ((mDirtyFlags & 0x97L) != 0) {
                if (importing) {
                    mDirtyFlags |= 0x2000000L;
                } else {
                    mDirtyFlags |= 0x1000000L;
                }
            }
            if ((mDirtyFlags & 0x86L) != 0) {
                if (importing) {
                    mDirtyFlags |= 0x20000000L;
                } else {
                    mDirtyFlags |= 0x10000000L;
                }
            }
        }

        ObservableArrayMap<Long, MusicInfo> musicMap;
        float alphaValue;
        boolean allSelected;
        int textColor;
        int musicCount;
        boolean isNoMusic;
        // Reads the selected count from the map. allSelected compares it with totalCount, so 5
        // selected of 5 checks the select-all box; with no map the count is 0, which matches a
        // totalCount of 0. An empty selection dims the button to alpha 0.3 and uses the faded text
        // color.
        if ((mDirtyFlags & 0xd1L) != 0) {
            if (viewModel != null) {
                musicMap = viewModel.selectedMusic;
            } else {
                musicMap = null;
            }
            updateRegistration(0, musicMap);
            if (musicMap != null) {
                musicCount = musicMap.size();
            } else {
                musicCount = 0;
            }
            allSelected = musicCount == totalCount;
            if ((mDirtyFlags & 0x91L) != 0) {
                isNoMusic = musicCount == 0;
                if ((mDirtyFlags & 0x91L) != 0) {
                    if (isNoMusic) {
                        mDirtyFlags |= 0x200L;
                        mDirtyFlags |= 0x200000L;
                    } else {
                        mDirtyFlags |= 0x100L;
                        mDirtyFlags |= 0x100000L;
                    }
                }

                if ((mDirtyFlags & 0x800L) != 0) {
                    if (isNoMusic) {
                        mDirtyFlags |= 0x2000L;
                    } else {
                        mDirtyFlags |= 0x1000L;
                    }
                }

                if ((mDirtyFlags & 0x40000L) != 0) {
                    if (isNoMusic) {
                        mDirtyFlags |= 0x800000L;
                    } else {
                        mDirtyFlags |= 0x400000L;
                    }
                }

                if (isNoMusic) {
                    textColor = getColorFromResource(this.progressLayout, R.color.color_white_30);
                } else {
                    textColor = getColorFromResource(this.progressLayout, R.color.text_color);
                }
                alphaValue = isNoMusic ? 0.3f : 1f;
            } else {
                alphaValue = 0f;
                textColor = 0;
                isNoMusic = false;
            }
        } else {
            musicMap = null;
            alphaValue = 0f;
            allSelected = false;
            textColor = 0;
            musicCount = 0;
            isNoMusic = false;
        }

        // Repeats the importing split for passes where the block above was skipped, such as when
        // only importedCount or progress changed: those inputs set the selectAll branch bits but
        // fall outside mask 0x97.
        if ((mDirtyFlags & 0x14000L) != 0) {
            if ((mDirtyFlags & 0x10000L) != 0) {
                if (importing) {
                    mDirtyFlags |= 0x800L;
                } else {
                    mDirtyFlags |= 0x400L;
                }
            }
            if ((mDirtyFlags & 0x4000L) != 0) {
                if (importing) {
                    mDirtyFlags |= 0x80000L;
                } else {
                    mDirtyFlags |= 0x40000L;
                }
            }
            if ((mDirtyFlags & 0x97L) != 0) {
                if (importing) {
                    mDirtyFlags |= 0x2000000L;
                } else {
                    mDirtyFlags |= 0x1000000L;
                }
            }
            if ((mDirtyFlags & 0x86L) != 0) {
                if (importing) {
                    mDirtyFlags |= 0x20000000L;
                } else {
                    mDirtyFlags |= 0x10000000L;
                }
            }
        }

        // When an importing or not-importing branch was taken, this re-reads the selected count so
        // the import texts and percentage have it even if 0xd1 was not dirty, and derives the
        // empty-selection branch bits from it.
        if ((mDirtyFlags & 0x10c0800L) != 0) {
            if (viewModel != null) {
                musicMap = viewModel.selectedMusic;
            }
            updateRegistration(0, musicMap);

            if (musicMap != null) {
                musicCount = musicMap.size();
            }

            if ((mDirtyFlags & 0x1040800L) != 0) {
                isNoMusic = musicCount == 0;
                if ((mDirtyFlags & 0x91L) != 0) {
                    if (isNoMusic) {
                        mDirtyFlags |= 0x200L;
                        mDirtyFlags |= 0x200000L;
                    } else {
                        mDirtyFlags |= 0x100L;
                        mDirtyFlags |= 0x100000L;
                    }
                }

                if ((mDirtyFlags & 0x800L) != 0) {
                    if (isNoMusic) {
                        mDirtyFlags |= 0x2000L;
                    } else {
                        mDirtyFlags |= 0x1000L;
                    }
                }

                if ((mDirtyFlags & 0x40000L) != 0) {
                    if (isNoMusic) {
                        mDirtyFlags |= 0x800000L;
                    } else {
                        mDirtyFlags |= 0x400000L;
                    }
                }
            }
        }

        String importingText;
        // Importing with selectAll false: the text comes from importing_music, with importedCount
        // and the selected count.
        if ((mDirtyFlags & 0x80000L) != 0) {
            importingText = this.progressLayout.getResources()
                    .getString(R.string.importing_music, importedCount, musicCount);
        } else {
            importingText = null;
        }

        // The select-all box is enabled only while not importing and with selectAll false.
        boolean checkBoxEnabled = (mDirtyFlags & 0x86L) != 0 && (importing ? false : !selectAll);

        // The button is disabled while importing or when nothing is selected; layoutEnabled below
        // also requires selectAll to be false.
        long enableDirty = mDirtyFlags & 0x97L;
        boolean layoutDisabled;
        if (enableDirty != 0) {
            if (importing) {
                layoutDisabled = true;
            } else {
                layoutDisabled = isNoMusic;
            }
            if (enableDirty != 0) {
                mDirtyFlags |= layoutDisabled ? 0x8000000L : 0x4000000L;
            }
        } else {
            layoutDisabled = false;
        }

        String importText;
        if ((mDirtyFlags & 0x400000L) != 0) {
            importText = this.progressLayout.getResources().getString(R.string.import_music_with_count, musicCount);
        } else {
            importText = null;
        }

        // Percentage of the selection already imported: importedCount 3 of 12 selected gives 3 *
        // 100 / 12 = 25, and integer division rounds down. The checks that follow reset it to 0
        // unless importing is on, selectAll is false and the selection is not empty.
        int progressPercent = (mDirtyFlags & 0x1000L) != 0 ? importedCount * 100 / musicCount : 0;
        boolean layoutEnabled = enableDirty != 0 ? (layoutDisabled ? false : !selectAll) : false;
        if ((mDirtyFlags & 0x800L) == 0 || isNoMusic) {
            progressPercent = 0;
        }

        // Not importing with selectAll false: the text is import_music when nothing is selected,
        // otherwise the count text built just above.
        if ((mDirtyFlags & 0x40000L) != 0) {
            if (isNoMusic) {
                importText = this.progressLayout.getResources().getString(R.string.import_music);
            }
        } else {
            importText = null;
        }

        if ((mDirtyFlags & 0x10000L) == 0 || !importing) {
            progressPercent = 0;
        }

        // Outside the selectAll-false branch the text is cleared; inside it, the import text
        // replaces the importing text whenever not importing.
        if ((mDirtyFlags & 0x4000L) != 0) {
            if (!importing) {
                importingText = importText;
            }
        } else {
            importingText = null;
        }

        long textDirty = mDirtyFlags & 0xb7L;
        // selectAll true overrides both texts with sync_picture_linking.
        String progressText = textDirty != 0
                ? (selectAll ? this.progressLayout.getResources().getString(R.string.sync_picture_linking) : importingText)
                : null;
        long progressDirty = mDirtyFlags & 0xbfL;
        // With selectAll true the bar shows the progress variable as given; otherwise it shows the
        // computed percentage.
        int progressValue = progressDirty != 0 ? (!selectAll ? progressPercent : progress) : 0;

        // Each view property is written only when its inputs' bits are dirty, so properties that
        // did not change are left alone.
        if (progressDirty != 0) {
            this.progressLayout.setProgress(progressValue);
        }

        if ((mDirtyFlags & 0x91L) != 0) {
            this.progressLayout.setColor(textColor);
            NubiaDynamicLayout.applyAlpha(this.progressLayout, alphaValue);
        }

        if (enableDirty != 0) {
            this.progressLayout.setEnabled(layoutEnabled);
        }

        if (textDirty != 0) {
            this.progressLayout.setText(progressText);
        }

        if ((mDirtyFlags & 0x86L) != 0) {
            this.selectAllCheckBox.setEnabled(checkBoxEnabled);
        }

        // The checked state follows allSelected; this binding attaches no change listener to the
        // box.
        if ((mDirtyFlags & 0xd1L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.selectAllCheckBox, allSelected);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A full invalidation sets only 0x80, which each of the low-bit masks in
            // executeBindings contains, so the next bind evaluates and writes everything.
            mDirtyFlags = (long) 0x80L;
        }
        requestRebind();
    }

    /**
     * Sets 0x20, which feeds the progress and text steps (masks 0xbf and 0xb7) but not the check
     * box or the colors.
     */
    public void setImportedCount(int importedCount) {
        this.importedCount = importedCount;
        synchronized (this) {
            mDirtyFlags |= (long) 0x20L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    /**
     * Sets 0x40, which under the masks in executeBindings only re-evaluates whether the select-all
     * box is checked.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        synchronized (this) {
            mDirtyFlags |= (long) 0x40L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Routes the five layout variables by their BR ids to their setters, unboxing each value;
        // any other id, the view model included, returns false.
        if (cn.dradaria.fitapp.BR.selectAll == variableId) {
            setSelectAll((Boolean) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.importing == variableId) {
            setImporting((Boolean) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.progress == variableId) {
            setProgress((Integer) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.importedCount == variableId) {
            setImportedCount((Integer) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.totalCount == variableId) {
            setTotalCount((Integer) variable);
            return true;
        }
        return false;
    }
}
