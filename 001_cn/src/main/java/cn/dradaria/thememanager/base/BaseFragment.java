/*
 * Fragment base that records whether it was restored from saved state and drives an
 * ImageAutoReloader through create, resume, pause and destroy. It reports page start and end to
 * StatisticsHelper on resume and pause, using the class simple name.
 */
package cn.dradaria.thememanager.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.util.ImageAutoReloader;
import cn.dradaria.thememanager.util.StatisticsHelper;

public class BaseFragment<T extends Presenter> extends BaseCacheFragment {
    protected ImageAutoReloader lifecycleHelper;
    protected T presenter;
    /**
     * True only when restored from a Bundle written by onSaveInstanceState, which always stores
     * true.
     */
    private boolean mRecreated = false;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null means BaseCacheFragment caches nothing, so subclasses that rely on its
        // caching must override this.
        return null;
    }

    public void dispatchData(Object data) {
        // Null data, or a reloader not yet created in onCreate, is silently ignored.
        if (data != null && lifecycleHelper != null) {
            lifecycleHelper.setAdapter(data);
        }
    }

    public boolean isRecreated() {
        return mRecreated;
    }

    public String getPageName() {
        // Never null; it is empty only for anonymous subclasses, whose pages are then not
        // reported.
        return getClass().getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mRecreated = savedInstanceState.getBoolean("recreate_after_apply");
        }
        if (null == lifecycleHelper) {
            // Built from the context on first create; kept as is if a subclass set one earlier.
            lifecycleHelper = new ImageAutoReloader(getContext());
        }
        lifecycleHelper.register();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != lifecycleHelper) {
            lifecycleHelper.unregister();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getPageName() != null && !TextUtils.isEmpty(getPageName())) {
            StatisticsHelper.onPageEnd(getPageName());
        }
        if (null != lifecycleHelper) {
            lifecycleHelper.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getPageName() != null && !TextUtils.isEmpty(getPageName())) {
            StatisticsHelper.onPageStart(getPageName());
        }
        if (null != lifecycleHelper) {
            lifecycleHelper.resume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written on every save, so any later onCreate that receives this Bundle sees mRecreated
        // as true.
        outState.putBoolean("recreate_after_apply", true);
    }
}
