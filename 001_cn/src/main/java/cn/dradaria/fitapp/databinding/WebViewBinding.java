/*
 * Holds references to a layout's root, an action bar view and a WebView found by view id, and
 * binds no data to them.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.dradaria.fitapp.R;

public class WebViewBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Both views are found by id alone: the action bar in slot 1 and the WebView in slot 2.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final View actionbar;
    private final RelativeLayout mboundView0;
    public final WebView webview;
    // bit set of bindings that still have to be executed
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.webview_actionbar, 1);
        sViewsWithIds.put(R.id.webview_wv, 2);
    }

    public WebViewBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 0 observable ids, since nothing is watched.
        super(bindingComponent, root, 0);
        // Three slots: the root, the action bar and the WebView.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the tag that mapBindings read for the root.
        this.mboundView0.setTag(null);
        this.actionbar = (View) bindings[1];
        this.webview = (WebView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Only this binding's own bits count, since there are no child bindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is ever registered, so every id returns false.
        switch (localFieldId) {
        default:
            return false;
        }

    }

    /**
     * There is nothing to bind, so the pass only clears the dirty bits, which lets hasPendingBindings() turn false.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 only records that a pass is owed, because executeBindings() tests no bits.
            mDirtyFlags = 0x1L;
        }
        // Schedules the pass that clears the bit.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts no variables: every id returns false.
        return false;
    }
}
