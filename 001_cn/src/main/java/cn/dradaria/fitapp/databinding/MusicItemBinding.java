package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.music.ArtworkUtils;
import cn.dradaria.fitapp.home.settings.music.MusicItemClickListener;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;

public class MusicItemBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The four views listed here carry ids but no expressions, so they take slots 6 to 9 and keep
     * their tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ImageView icon;
    public final RelativeLayout container;
    public final ImageView thumbnail;
    public final LinearLayout rootLayout;
    public final ProgressBar progressBar;
    public final TextView sizeText;
    public final TextView nameText;
    public final LinearLayout titleAndSummary;
    public final View underline;
    private boolean selected;
    private MusicItemClickListener listener;
    private MusicInfo musicInfo;
    private final LinearLayout mboundView4;
    /**
     * A generated click wrapper with source id 1 that routes clicks to _internalCallbackOnClick;
     * it is attached once and reads the fields at click time.
     */
    private final View.OnClickListener mCallback1;
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.content, 6);
        sViewsWithIds.put(R.id.title_and_summary, 7);
        sViewsWithIds.put(R.id.progress, 8);
        sViewsWithIds.put(R.id.v_underline, 9);
    }

    public MusicItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Ten slots: 0 to 5 are the tagged bound views and 6 to 9 are the id-only views registered
        // above.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.icon = (ImageView) bindings[5];
        this.icon.setTag(null);
        this.container = (RelativeLayout) bindings[6];
        this.thumbnail = (ImageView) bindings[1];
        this.thumbnail.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.mboundView4 = (LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.progressBar = (ProgressBar) bindings[8];
        this.sizeText = (TextView) bindings[3];
        this.sizeText.setTag(null);
        this.nameText = (TextView) bindings[2];
        this.nameText.setTag(null);
        this.titleAndSummary = (LinearLayout) bindings[7];
        this.underline = (View) bindings[9];
        setRootTag(root);
        mCallback1 = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    /**
     * Reads listener and musicInfo when the click happens rather than at bind time, so a later
     * setListener or setMusicInfo takes effect without a rebind; with no listener the click is
     * ignored.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // musicInfo
        MusicInfo musicInfo1 = musicInfo;
        // listener
        MusicItemClickListener listener1 = listener;
        // listener != null
        boolean listener1JavaLangObjectNull = false;


        listener1JavaLangObjectNull = (listener1) != (null);
        if (listener1JavaLangObjectNull) {


            listener1.onItemClick(callbackArg_0, musicInfo1);
        }
    }

    /**
     * Bit 0x1 is not tested in executeBindings, because the click callback reads this field
     * directly.
     */
    public void setListener(MusicItemClickListener listener) {
        this.listener = listener;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    public void setMusicInfo(MusicInfo musicInfo) {
        this.musicInfo = musicInfo;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        long musicInfoSize = 0;
        byte[] musicInfoData = null;
        java.lang.String SystemUtils2FormatSizeMusicInfoSize = null;
        java.lang.String musicInfoName = null;
        boolean itemEnabled = false;
        Drawable iconDrawable = null;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        MusicInfo musicInfo1 = this.musicInfo;
        boolean selected1 = this.selected;

        // With a null MusicInfo, data and name stay null and size stays 0, and formatSize still
        // runs on that 0.
        if ((dirtyFlags & 0x12L) != 0) {

            if (musicInfo1 != null) {
                musicInfoData = musicInfo1.getData();
                musicInfoSize = musicInfo1.getSize();
                musicInfoName = musicInfo1.getName();
            }
            SystemUtils2FormatSizeMusicInfoSize = SystemUtils.formatSize((musicInfoSize));
        }

        if ((dirtyFlags & 0x18L) != 0) {

            if ((dirtyFlags & 0x18L) != 0) {
                if (selected1) {
                    // These bits only record the branch taken in the local copy; nothing later in
                    // this method reads them.
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }

            // Example: selected true gives music_delete_grey and a disabled mboundView4, so the
            // row stops accepting clicks; false gives music_delete_normal and enables it again.
            itemEnabled = !selected1;
            iconDrawable = getDrawableFromResource(this.icon, selected1
                    ? R.drawable.music_delete_grey : R.drawable.music_delete_normal);
        }

        if ((dirtyFlags & 0x18L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.icon, iconDrawable);
            this.mboundView4.setEnabled(itemEnabled);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            ArtworkUtils.setArtwork(this.thumbnail, musicInfoData);
            TextViewBindingAdapter.setText(this.sizeText, SystemUtils2FormatSizeMusicInfoSize);
            TextViewBindingAdapter.setText(this.nameText, musicInfoName);
        }
        // Only a full invalidation, such as the constructor's, attaches the callback; it never
        // needs replacing because it reads the fields itself.
        if ((dirtyFlags & 0x10L) != 0) {
            this.mboundView4.setOnClickListener(this.mCallback1);
        }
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

    public void invalidateAll() {
        synchronized (this) {
            // Sets only the full-invalidation bit; every group's mask includes 0x10, so all views
            // are refreshed.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (cn.dradaria.fitapp.BR.listener == variableId) {
            setListener((MusicItemClickListener) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.musicInfo == variableId) {
            setMusicInfo((MusicInfo) variable);
            return true;
        }
        if (cn.dradaria.fitapp.BR.selected == variableId) {
            // The value is unboxed, so it has to be a non-null Boolean.
            setSelected((Boolean) variable);
            return true;
        }
        return false;
    }
}
