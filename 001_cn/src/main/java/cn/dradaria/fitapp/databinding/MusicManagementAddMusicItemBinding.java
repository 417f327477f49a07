/*
 * Binds one row of the add-local-music list to a MusicInfo and to the shared add-music view model.
 * The setters and the two observed fields, the view model's importing flag and its selectedMusic
 * map, set bits in mDirtyFlags. executeBindings then redraws only the views whose bits are set:
 * artwork, size and name from the track, enabled state and dimming from importing, and the check
 * box from whether the track's id is in selectedMusic. Checking or unchecking the box writes back
 * to selectedMusic, and that change re-checks the box on the next bind.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableArrayMap;
import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnCheckedChangeListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.music.ArtworkUtils;
import cn.dradaria.fitapp.home.settings.music.MusicManagementAddLocalMusicViewModel;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;

public class MusicManagementAddMusicItemBinding extends ViewDataBinding implements OnCheckedChangeListener.Listener {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only the underline is found by id; the other views are found through their binding tags
        // and mapped to indexes 0 to 4.
        sViewsWithIds.put(R.id.v_underline, 5);
    }

    /**
     * Bits: 0x1 importing changed, 0x2 selectedMusic changed, 0x8 musicInfo set, 0x10 viewModel
     * set, 0x20 full invalidation; 0x40 and 0x80 are set inside executeBindings for importing
     * false and true. It starts at all bits, then the constructor's invalidateAll sets it to 0x20.
     */
    private long mDirtyFlags = -1L;
    private MusicInfo musicInfo;
    private MusicManagementAddLocalMusicViewModel viewModel;

    @NonNull
    public final LinearLayout itemLayout;
    @NonNull
    public final CheckBox checkBox;
    @NonNull
    public final ImageView artwork;
    @NonNull
    public final TextView sizeText;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final View underline;
    @Nullable
    private final CompoundButton.OnCheckedChangeListener checkedListener;

    public MusicManagementAddMusicItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        // The 2 is the number of observable fields this binding tracks: index 0 for the importing
        // flag and index 1 for the selectedMusic map.
        super(bindingComponent, view, 2);
        Object[] bindings = mapBindings(bindingComponent, view, 6, sIncludes, sViewsWithIds);
        this.artwork = (ImageView) bindings[1];
        this.artwork.setTag(null);
        this.itemLayout = (LinearLayout) bindings[0];
        this.itemLayout.setTag(null);
        this.checkBox = (CheckBox) bindings[4];
        this.checkBox.setTag(null);
        this.sizeText = (TextView) bindings[3];
        this.sizeText.setTag(null);
        this.nameText = (TextView) bindings[2];
        this.nameText.setTag(null);
        this.underline = (View) bindings[5];
        setRootTag(view);
        // Source id 1 is handed back to _internalCallbackOnCheckedChanged whenever the check box
        // changes.
        checkedListener = new OnCheckedChangeListener(this, 1);
        invalidateAll();
    }

    private boolean onChangeViewModelMusicMap(ObservableArrayMap<Long, MusicInfo> map, int fieldId) {
        // Field id 0 is data binding's id for a change to the whole object, so any map change
        // marks the check state dirty.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelSelectAll(ObservableBoolean observable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void _internalCallbackOnCheckedChanged(int sourceId, CompoundButton callbackArg_0, boolean callbackArg_1) {
        boolean containsId = false;
        boolean containsIdB = false;
        MusicInfo musicInfo = this.musicInfo;
        MusicManagementAddLocalMusicViewModel viewModel = this.viewModel;
        java.lang.Long longObj = null;
        ObservableArrayMap<Long, MusicInfo> musicMap = null;

        if (callbackArg_1) {
            if (viewModel != null) {
                containsId = true;
            }
            if (containsId) {
                musicMap = viewModel.selectedMusic;
                if (musicMap != null) {
                    containsIdB = true;
                }
                if (containsIdB) {
                    if (musicInfo != null) {
                        longObj = musicInfo.getId();
                        musicMap.put(longObj, musicInfo);
                    }
                }
            }
        }

        else {
            if (viewModel != null) {
                containsId = true;
            }
            if (containsId) {
                musicMap = viewModel.selectedMusic;
                if (musicMap != null) {
                    containsIdB = true;
                }
                if (containsIdB) {
                    if (musicInfo != null) {
                        longObj = musicInfo.getId();
                        musicMap.remove(longObj);
                    }
                }
            }
        }
    }

    /**
     * Sets 0x10, which re-reads both the importing flag and the selected map, since the observed
     * objects may belong to a different view model.
     */
    public void setViewModel(@Nullable MusicManagementAddLocalMusicViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }

    /**
     * Sets 0x8, which refreshes artwork, size and name and re-checks whether the new track's id is
     * selected.
     */
    public void setMusicInfo(@Nullable MusicInfo musicInfo) {
        this.musicInfo = musicInfo;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids match the indexes passed to updateRegistration in executeBindings.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelSelectAll((ObservableBoolean) object, fieldId);
            case 1:
                return onChangeViewModelMusicMap((ObservableArrayMap<Long, MusicInfo>) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long mDirtyFlags;
        // Taking and clearing the flags under the lock lets changes made during binding set fresh
        // bits for the next pass.
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        MusicInfo musicInfo = this.musicInfo;
        MusicManagementAddLocalMusicViewModel viewModel = this.viewModel;
        byte[] data = null;
        java.lang.String formatSize = null;
        java.lang.String name = null;
        long id = 0L;

        // 0x3a covers every change that affects the check state, which needs the track id; 0x28
        // limits the text and artwork work to a new track or a full invalidation. With a null
        // track the id stays 0 and the size shown is formatSize(0).
        if ((mDirtyFlags & 0x3aL) != 0) {
            if (musicInfo != null) {
                id = musicInfo.getId();
            }
            if ((mDirtyFlags & 0x28L) != 0) {
                long size = 0L;
                if (musicInfo != null) {
                    data = musicInfo.getData();
                    size = musicInfo.getSize();
                    name = musicInfo.getName();
                }
                formatSize = SystemUtils.formatSize(size);
            }
        }

        boolean chkVal = false;
        boolean enabled = false;
        float alpha = 0f;
        if ((mDirtyFlags & 0x3bL) != 0) {
            if ((mDirtyFlags & 0x31L) != 0) {
                // Despite the variable's name, this holds viewModel.importing. When it is
                // true, the item is dimmed to 0.5 and both the row and the check box are disabled.
                ObservableBoolean selectAllBoolean = null;
                if (viewModel != null) {
                    selectAllBoolean = viewModel.importing;
                }
                // Registering index 0 subscribes to the current view model's flag and drops any
                // earlier one, so later flips arrive through onFieldChange.
                updateRegistration(0, selectAllBoolean);
                boolean selectAll = false;
                if (selectAllBoolean != null) {
                    selectAll = selectAllBoolean.get();
                }
                if ((mDirtyFlags & 0x31L) != 0) {
                    if (selectAll) {
                        mDirtyFlags |= 0x80L;
                    } else {
                        mDirtyFlags |= 0x40L;
                    }
                }
                if (selectAll) {
                    alpha = 0.5f;
                } else {
                    alpha = 1.0f;
                }
                if (!selectAll) {
                    enabled = true;
                } else {
                    enabled = false;
                }
            }

            if ((mDirtyFlags & 0x3aL) != 0) {
                ObservableArrayMap<Long, MusicInfo> musicMap = null;
                if (viewModel != null) {
                    musicMap = viewModel.selectedMusic;
                }
                // The same is done for index 1 and the map. The box is checked when the map holds
                // the track's id, and stays unchecked when there is no view model or map.
                updateRegistration(1, musicMap);

                if (musicMap != null) {
                    chkVal = musicMap.containsKey(id);
                }

            }
        }

        if ((mDirtyFlags & 0x28L) != 0) {
            ArtworkUtils.setArtwork(this.artwork, data);
            TextViewBindingAdapter.setText(this.sizeText, formatSize);
            TextViewBindingAdapter.setText(this.nameText, name);
        }
        if ((mDirtyFlags & 0x31L) != 0) {
            // setAlpha is only available from API 11, hence the build check.
            if (getBuildSdkInt() >= 11) {
                this.itemLayout.setAlpha(alpha);
            }
            this.itemLayout.setEnabled(enabled);
            this.checkBox.setEnabled(enabled);
        }
        if ((mDirtyFlags & 0x3aL) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.checkBox, chkVal);
        }
        // The listener is attached only on a full invalidation, such as the first bind, since it
        // depends on no variable.
        if ((mDirtyFlags & 0x20L) != 0) {
            CompoundButtonBindingAdapter.setListeners(this.checkBox, checkedListener, (InverseBindingListener) null);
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
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    /**
     * Accepts no variable ids; callers have to use setMusicInfo and setViewModel directly.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
