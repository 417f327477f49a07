/*
 * Same lifecycle as the typed data fragment base, but holding an ExposureCache: it is created in
 * onCreate, recreated in onCreateView if missing, and cleared in onDestroy. requestData passes a
 * ResWhereBean built from the URL to checkCacheAndExposure.
 */
package cn.dradaria.thememanager.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.util.ExposureCache;

public class BaseFragmentBigDataObj<U extends Presenter> extends BaseFragment<U> {

    //大数据添加
    public ExposureCache dataTracker; //大数据监听器

    /**
     * Does nothing while dataTracker is null.
     */
    protected final void requestData(String url) {

        //创建请求资源bean
        ResWhereBean mResWhereBean = new ResWhereBean(url);

        if (dataTracker != null) {
            dataTracker.checkCacheAndExposure(mResWhereBean);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //生成大数据提供器
        dataTracker = new ExposureCache();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Subclasses that override onCreateView without calling super skip this fallback and
        // depend on onCreate having created the tracker.
        if (dataTracker == null) {// 生成大数据提供器
            dataTracker = new ExposureCache();
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        //清除缓存
        if (dataTracker != null) {
            dataTracker.clearCache();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only calls super, so BaseFragment still writes the recreate flag.
        super.onSaveInstanceState(outState);
    }
}
