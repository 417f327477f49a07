/*
 * Holds the views of the picture detail layout, a RelativeLayout root and a ViewPager found by its
 * vp_picture id at slot 1, and binds no values to them. The static bind methods first check that a
 * view carries this layout's tag and only then wrap it. The constructor maps the views and calls
 * invalidateAll. The bit that invalidateAll sets is cleared by the next executeBindings without
 * touching any view.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import cn.dradaria.fitapp.R;

public class PictureDetailBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.vp_picture, 1);
    }

    // views
    public final ViewPager picturePager;
    private final RelativeLayout rootLayout;
    // Bit flags of the bound values that changed since the last executeBindings()
    private long mDirtyFlags = -1L;

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    public PictureDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Two slots: the root at 0, whose tag is cleared, and the pager at 1.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.picturePager = (ViewPager) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    public static PictureDetailBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view from another layout, or one whose tag is null, fails the equals check and gets a
        // RuntimeException naming the tag it actually carries.
        if (!"layout/home_settings_show_picture_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PictureDetailBinding(bindingComponent, view);
    }

    public static PictureDetailBinding bind(View view) {
        // Same check, using the application-wide default binding component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings, and after each invalidateAll
            // until the next pass.
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
