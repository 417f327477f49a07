package cn.dradaria.wear.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import cn.dradaria.thememanager.util.LazyViewLoader;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.presenter.LifecycleObserver;

/**
 * Base for fragments whose view is built by LazyViewLoader, with this fragment as the content
 * provider. It keeps one root view across view recreation and detaches the presenter on destroy.
 */
public class BaseFragment<T extends LifecycleObserver> extends Fragment implements LazyViewLoader.ViewProvider {

    protected String tag = getClass().getSimpleName();

    protected Hook hook;

    protected View rootView;

    protected T presenter;

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // By default there is no content; subclasses override this to supply the actual layout.
        return null;
    }

    public View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new LazyViewLoader().createView(getContext(), inflater, container, savedInstanceState, this);
    }

    public void lazyLoad() {}

    public View getRootView() {
        return rootView;
    }

    /**
     * Assumes the root view is a ViewGroup, since any other view type makes the cast throw
     * ClassCastException. Returns false before a view has been created.
     */
    protected boolean hasChildViews() {
        return getRootView() != null && ((ViewGroup)getRootView()).getChildCount() > 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built only once and kept for the fragment's lifetime. Its views and
        // their state survive the fragment's view being destroyed and recreated.
        if (rootView == null) {
            rootView = createRootView(inflater, container, savedInstanceState);
        } else {
            // Reuse the cached view; detach it from its old parent first
            ViewParent parent = rootView.getParent();
            // A view can have only one parent. Returning it while still attached would make the
            // framework's addView throw IllegalStateException.
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The presenter is optional. When present, it is detached before super.onDestroy runs.
        if (presenter != null) {
            presenter.onDetach();
        }
        super.onDestroy();
    }

}
