/*
 * Base frame for install buttons that bind to an AppListView presenter as its list header while
 * they are in a window. Subclasses read their XML attributes through initAttributes and may carry
 * a Hook for callers.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.viewinterface.InstallPresenterView;

public abstract class BaseInstallButton extends FrameLayout implements InstallPresenterView {
    protected AppListView installPresenter;

    protected Hook hook;
    protected Context context;

    public BaseInstallButton(Context context) {
        super(context);
        this.context = context;
        // Each constructor stores context before calling initAttributes, so subclasses can use it
        // there. initAttributes runs inside this constructor, before any subclass field
        // initializers.
        initAttributes(null);
    }

    public BaseInstallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(attrs);
    }

    public BaseInstallButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttributes(attrs);
    }

    /**
     * Calls onAttach, then registers this view as list header, then clears the loading flag, so
     * each attach leaves the presenter not loading.
     */
    private void attachPresenter() {
        if (installPresenter != null) {
            installPresenter.onAttach();
            installPresenter.setListHeader(this);
            installPresenter.setLoading(false);
        }
    }

    protected void initAttributes(AttributeSet attrs) {    }

    public Hook getHook() {
        return this.hook;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachPresenter();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (installPresenter != null) {
            installPresenter.onDetach();
        }
    }

    public void setHook(Hook h) {
        this.hook = h;
    }

    public void setInstallPresenter(AppListView installPresenter) {
        if (this.installPresenter != null) {
            // The old presenter is detached only if it still has this button as its list header,
            // so a presenter that moved to another view keeps running.
            if (this == this.installPresenter.getListHeader()) {
                this.installPresenter.onDetach();
            }
        }
        this.installPresenter = installPresenter;
        attachPresenter();

    }

}
